/*
 * Holds one symbolic value per energy unit and fills in the missing ones by multiplying a known
 * value by a fixed fraction. A value enters through evaluate, which may first check it with
 * checkCell, then passes through a setter that reports old and new values to updateValue.
 * recalculate clears previously derived outputs, then repeatedly asks deriveValue for each unit
 * not yet known and marks every success as an output, until a whole pass derives nothing. The
 * inherited inputIds and outputIds lists of ordinals are the shared state that decides which units
 * count as known, and EnergyUnit ordinals index every column.
 */
package app.units2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import i18n.Messages;

public class EnergyUnits extends AbstractUnitModel {

   /**
    * One expression per energy column, null while that unit has no value; getCellValue, setCell
    * and resetSheets pick among them by EnergyUnit ordinal.
    */
   MathNode joule;
   MathNode kilojoule;
   MathNode kilogramometer;
   MathNode wattHour;
   MathNode kilowattHour;
   MathNode calorie;
   MathNode kilocalorie;
   MathNode btu;

   /**
    * Built in the constructor from the very same table and name map that this model stores.
    */
   private EnergyUnits2 unitTable;

   /**
    * Takes the default argument table from EnergyUnits2.unitConfig, then gets the default names
    * through the next constructor.
    */
   public EnergyUnits() {
      this(EnergyUnits2.unitConfig());
   }

   /**
    * Pairs a caller's table with the default unit names from EnergyUnits2.unitNames.
    */
   public EnergyUnits(ArgumentTable table) {
      this(table, EnergyUnits2.unitNames());
   }

   public EnergyUnits(ArgumentTable table, LinkedHashMap names) {
      // The inherited fields are filled before unitTable is built, and EnergyUnits2 receives the
      // same table and names references.
      cellTable = table;
      this.names = names;
      unitTable = new EnergyUnits2(table, names);
   }

   @Override
   public String getTitle() {
      // The title is the translation of a fixed key, looked up again on each call.
      return Messages.translate("Energia");
   }

   public void setBtu(MathNode n) {
      // The previous value is kept so updateValue receives both the old and the new expression for
      // the BTU column.
      MathNode old = btu;
      btu = n;
      updateValue(EnergyUnit.BTU.ordinal(), btu, old);
   }

   public MathNode getBtu() {
      return btu;
   }

   @Override
   public MathNode getCellValue(int u) {
      // Maps a column ordinal to its field; an ordinal outside EnergyUnit throws
      // ArrayIndexOutOfBoundsException from values(), and a unit with no value yet returns null.
      switch (EnergyUnit.values()[u]) {
         case Joul:
            return getJoule();
         case Kilojoul:
            return getKilojoule();
         case Kilogramometr:
            return getKilogramometer();
         case Watogodzina:
            return getWattHour();
         case Kilowatogodzina:
            return getKilowattHour();
         case Kalorie:
            return getCalorie();
         case KiloKalorie:
            return getKilocalorie();
         case BTU:
            return getBtu();
      }
      // Reached only when the constant has no case above.
      return null;
   }

   public MathNode getJoule() {
      return joule;
   }

   public MathNode getCalorie() {
      return calorie;
   }

   public MathNode getKilogramometer() {
      return kilogramometer;
   }

   public MathNode getKilojoule() {
      return kilojoule;
   }

   public MathNode getKilocalorie() {
      return kilocalorie;
   }

   public MathNode getKilowattHour() {

      return kilowattHour;
   }

   public MathNode getWattHour() {
      return wattHour;
   }

   @Override
   public void clear() {
      // Drops inputs and derived values alike before the inherited clear runs, whereas resetSheets
      // nulls only the outputs.
      joule = null;
      kilojoule = null;
      kilogramometer = null;
      wattHour = null;
      kilowattHour = null;
      calorie = null;
      kilocalorie = null;
      btu = null;
      super.clear();
   }

   @Override
   protected void recalculate() {

      // Nulls every previously derived field, so a former output is recomputed from the current
      // inputs instead of being kept.
      resetSheets();
      boolean changed = true;
      // cv is the working set of known ordinals: a copy of inputs plus outputs, so appending to it
      // never changes the inherited lists.
      ArrayList<Integer> cv = (ArrayList<Integer>) inputIds.clone();
      cv.addAll((ArrayList<Integer>) outputIds.clone());
      // Each pass tries every unit once; any success sets changed and forces another pass, and the
      // loop ends after a pass that derives nothing.
      while (changed) {
         changed = false;
         // A unit derived earlier in a pass is not in cv yet, so within a pass every source is an
         // input or an output from an earlier pass. Example: with only the Kilojoul ordinal in cv,
         // pass one derives all seven other units from kilojoule, because each chain below has a
         // Kilojoul branch and nothing else matches.
         EnergyUnit us = EnergyUnit.Joul;
         if (deriveValue(us, cv)) {
            markOutput(us.ordinal());
            changed = true;
         }

         us = EnergyUnit.Kilojoul;
         if (deriveValue(us, cv)) {
            markOutput(us.ordinal());
            changed = true;
         }

         us = EnergyUnit.Kilogramometr;
         if (deriveValue(us, cv)) {
            markOutput(us.ordinal());
            changed = true;
         }
         us = EnergyUnit.Watogodzina;
         if (deriveValue(us, cv)) {
            markOutput(us.ordinal());
            changed = true;
         }

         us = EnergyUnit.Kilowatogodzina;
         if (deriveValue(us, cv)) {
            markOutput(us.ordinal());
            changed = true;
         }
         us = EnergyUnit.Kalorie;
         if (deriveValue(us, cv)) {
            markOutput(us.ordinal());
            changed = true;
         }

         us = EnergyUnit.KiloKalorie;
         if (deriveValue(us, cv)) {
            markOutput(us.ordinal());
            changed = true;
         }
         us = EnergyUnit.BTU;
         if (deriveValue(us, cv)) {
            markOutput(us.ordinal());
            changed = true;
         }
         // The loop can stop only once this copy brings every unit derived above into cv, since a
         // unit missing from cv is tried again next pass; repeated entries leave the contains
         // checks unchanged.
         cv.addAll((ArrayList<Integer>) outputIds.clone());
      }
   }

   /**
    * Returns false at once for a unit already in u. Otherwise it uses the first known source in
    * its case's branch order, stores source times factor in the unit's field and returns whether
    * that field is non-null. With no known source, no branch runs and the field keeps what it
    * held. An ArithmeticException stores the symbol NaN, which is non-null, so the unit still
    * counts as derived and gets marked.
    */
   private boolean deriveValue(EnergyUnit us, ArrayList u) {
      if (u.contains(us.ordinal())) {
         return false;
      }
      // Brak wyznaczenia jednostki, wyznacz wartość jednostki.
      switch (us) {
         case Joul:
            try {
               // Factors convert into joules, e.g. 2 kJ times 1000 gives 2000, and 1 kgm times
               // 980665/100000 gives 9.80665.
               if (u.contains(EnergyUnit.Kilojoul.ordinal())) {
                  joule = CompositeExpression.multiply(kilojoule,
                          new FractionExpression(1000));
               } else if (u.contains(EnergyUnit.Kilogramometr.ordinal())) {
                  joule = CompositeExpression.multiply(kilogramometer,
                          new FractionExpression(980665, 100000));
               } else if (u.contains(EnergyUnit.Watogodzina.ordinal())) {
                  joule = CompositeExpression.multiply(wattHour,
                          new FractionExpression(3600));
               } else if (u.contains(EnergyUnit.Kilowatogodzina.ordinal())) {
                  // 2 kWh times 3600000 gives 7200000 in the joule field.
                  joule = CompositeExpression.multiply(kilowattHour,
                          new FractionExpression(3600000));
               } else if (u.contains(EnergyUnit.Kalorie.ordinal())) {
                  joule = CompositeExpression.multiply(calorie,
                          new FractionExpression(41868, 10000));
               } else if (u.contains(EnergyUnit.KiloKalorie.ordinal())) {
                  joule = CompositeExpression.multiply(kilocalorie,
                          new FractionExpression(41868, 10));
               } else if (u.contains(EnergyUnit.BTU.ordinal())) {
                  // The L suffixes make the literals long; 1 BTU times 1055055853/1000000 gives
                  // 1055.055853.
                  joule = CompositeExpression.multiply(btu,
                          new FractionExpression(1055055853L, 1000000L));
               }
            } catch (ArithmeticException e) {
               joule = new Symbol("NaN");
            }
            return joule != null;
         case Kilojoul:
            try {
               if (u.contains(EnergyUnit.Joul.ordinal())) {
                  // From joules the factor is 1/1000, so 1500 becomes 1.5 in the kilojoule field.
                  kilojoule = CompositeExpression.multiply(joule,
                          new FractionExpression(1, 1000));
               } else if (u.contains(EnergyUnit.Kilogramometr.ordinal())) {
                  kilojoule = CompositeExpression.multiply(kilogramometer,
                          new FractionExpression(9807, 1000000));
               } else if (u.contains(EnergyUnit.Watogodzina.ordinal())) {
                  kilojoule = CompositeExpression.multiply(wattHour,
                          new FractionExpression(36, 10));
               } else if (u.contains(EnergyUnit.Kilowatogodzina.ordinal())) {
                  kilojoule = CompositeExpression.multiply(kilowattHour,
                          new FractionExpression(3600));
               } else if (u.contains(EnergyUnit.Kalorie.ordinal())) {
                  kilojoule = CompositeExpression.multiply(calorie,
                          new FractionExpression(4187, 1000000));
               } else if (u.contains(EnergyUnit.KiloKalorie.ordinal())) {
                  kilojoule = CompositeExpression.multiply(kilocalorie,
                          new FractionExpression(4187, 1000));
               } else if (u.contains(EnergyUnit.BTU.ordinal())) {
                  kilojoule = CompositeExpression.multiply(btu,
                          new FractionExpression(1055056, 1000000));
               }
            } catch (ArithmeticException e) {
               kilojoule = new Symbol("NaN");
            }
            return kilojoule != null;
         case Kilogramometr:
            try {
               if (u.contains(EnergyUnit.Joul.ordinal())) {
                  // 10 in the joule field times 101972/1000000 gives 1.01972 kilogramometer.
                  kilogramometer = CompositeExpression.multiply(joule,
                          new FractionExpression(101972, 1000000));
               } else if (u.contains(EnergyUnit.Kilojoul.ordinal())) {
                  kilogramometer
                          = CompositeExpression.multiply(kilojoule,
                                  new FractionExpression(101971621, 1000000));
               } else if (u.contains(EnergyUnit.Watogodzina.ordinal())) {
                  kilogramometer
                          = CompositeExpression.multiply(wattHour,
                                  new FractionExpression(367097837, 1000000));
               } else if (u.contains(EnergyUnit.Kilowatogodzina.ordinal())) {
                  kilogramometer
                          = CompositeExpression.multiply(kilowattHour,
                                  new FractionExpression(367097837, 1000));
               } else if (u.contains(EnergyUnit.Kalorie.ordinal())) {
                  kilogramometer = CompositeExpression.multiply(calorie,
                          new FractionExpression(426935, 1000000));
               } else if (u.contains(EnergyUnit.KiloKalorie.ordinal())) {
                  kilogramometer = CompositeExpression.multiply(kilocalorie,
                          new FractionExpression(426934784, 1000000));
               } else if (u.contains(EnergyUnit.BTU.ordinal())) {
                  kilogramometer = CompositeExpression.multiply(btu,
                          new FractionExpression(107585756, 1000000));
               }
            } catch (ArithmeticException e) {
               kilogramometer = new Symbol("NaN");
            }
            return kilogramometer != null;
         case Watogodzina:
            try {
               if (u.contains(EnergyUnit.Joul.ordinal())) {
                  // 1000 in the joule field times 278/1000000 gives 0.278 in wattHour.
                  wattHour = CompositeExpression.multiply(joule,
                          new FractionExpression(278, 1000000));
               } else if (u.contains(EnergyUnit.Kilojoul.ordinal())) {
                  wattHour = CompositeExpression.multiply(kilojoule,
                          new FractionExpression(277778, 1000000));
               } else if (u.contains(EnergyUnit.Kilogramometr.ordinal())) {
                  wattHour = CompositeExpression.multiply(kilogramometer,
                          new FractionExpression(2724, 1000000));
               } else if (u.contains(EnergyUnit.Kilowatogodzina.ordinal())) {
                  // A kilowatt-hour value is scaled up by 1000, so 0.5 becomes 500.
                  wattHour = CompositeExpression.multiply(kilowattHour,
                          new FractionExpression(1000));
               } else if (u.contains(EnergyUnit.Kalorie.ordinal())) {
                  wattHour = CompositeExpression.multiply(calorie,
                          new FractionExpression(1163, 1000000));
               } else if (u.contains(EnergyUnit.KiloKalorie.ordinal())) {
                  wattHour = CompositeExpression.multiply(kilocalorie,
                          new FractionExpression(1163, 1000));
               } else if (u.contains(EnergyUnit.BTU.ordinal())) {
                  wattHour = CompositeExpression.multiply(btu,
                          new FractionExpression(293071, 1000000));
               }
            } catch (ArithmeticException e) {
               wattHour = new Symbol("NaN");
            }
            return wattHour != null;
         case Kilowatogodzina:
            try {
               if (u.contains(EnergyUnit.Joul.ordinal())) {
                  // The L suffix is needed because 1000000000000 does not fit in an int.
                  kilowattHour = CompositeExpression.multiply(joule,
                          new FractionExpression(277778, 1000000000000L));
               } else if (u.contains(EnergyUnit.Kilojoul.ordinal())) {
                  kilowattHour = CompositeExpression.multiply(kilojoule,
                          new FractionExpression(278, 1000000));
               } else if (u.contains(EnergyUnit.Kilogramometr.ordinal())) {
                  kilowattHour = CompositeExpression.multiply(kilogramometer,
                          new FractionExpression(2724069, 1000000000000L));
               } else if (u.contains(EnergyUnit.Watogodzina.ordinal())) {
                  // The inverse of the wattHour case, dividing by 1000: 2500 becomes 2.5.
                  kilowattHour = CompositeExpression.multiply(wattHour,
                          new FractionExpression(1, 1000));
               } else if (u.contains(EnergyUnit.Kalorie.ordinal())) {
                  kilowattHour = CompositeExpression.multiply(calorie,
                          new FractionExpression(1163, 1000000000));
               } else if (u.contains(EnergyUnit.KiloKalorie.ordinal())) {
                  kilowattHour = CompositeExpression.multiply(kilocalorie,
                          new FractionExpression(1163, 1000000));
               } else if (u.contains(EnergyUnit.BTU.ordinal())) {
                  kilowattHour = CompositeExpression.multiply(btu,
                          new FractionExpression(293, 1000000));
               }
            } catch (ArithmeticException e) {
               kilowattHour = new Symbol("NaN");
            }
            return kilowattHour != null;
         case Kalorie:
            try {
               // This chain tests Kilojoul before Joul, so when both are known the kilojoule value
               // is the source: 1 times 238845897/1000000 gives 238.845897.
               if (u.contains(EnergyUnit.Kilojoul.ordinal())) {
                  calorie = CompositeExpression.multiply(kilojoule,
                          new FractionExpression(238845897, 1000000));
               } else if (u.contains(EnergyUnit.Kilogramometr.ordinal())) {
                  calorie = CompositeExpression.multiply(kilogramometer,
                          new FractionExpression(2342278, 1000000));
               } else if (u.contains(EnergyUnit.Watogodzina.ordinal())) {
                  calorie = CompositeExpression.multiply(wattHour,
                          new FractionExpression(859845228, 1000000));
               } else if (u.contains(EnergyUnit.Kilowatogodzina.ordinal())) {
                  calorie = CompositeExpression.multiply(kilowattHour,
                          new FractionExpression(859845228, 1000));
               } else if (u.contains(EnergyUnit.Joul.ordinal())) {
                  calorie = CompositeExpression.multiply(joule,
                          new FractionExpression(238846, 1000000));
               } else if (u.contains(EnergyUnit.KiloKalorie.ordinal())) {
                  // 2 in the kilocalorie field times 1000 gives 2000 in calorie.
                  calorie = CompositeExpression.multiply(kilocalorie,
                          new FractionExpression(1000));
               } else if (u.contains(EnergyUnit.BTU.ordinal())) {
                  calorie = CompositeExpression.multiply(btu,
                          new FractionExpression(251995761, 1000000));
               }
            } catch (ArithmeticException e) {
               calorie = new Symbol("NaN");
            }
            return calorie != null;
         case KiloKalorie:
            try {
               // Kilojoul is again preferred over Joul; from calorie the factor is 1/1000.
               if (u.contains(EnergyUnit.Kilojoul.ordinal())) {
                  kilocalorie = CompositeExpression.multiply(kilojoule,
                          new FractionExpression(238846, 1000000));
               } else if (u.contains(EnergyUnit.Kilogramometr.ordinal())) {
                  kilocalorie = CompositeExpression.multiply(kilogramometer,
                          new FractionExpression(2342, 1000000));
               } else if (u.contains(EnergyUnit.Watogodzina.ordinal())) {
                  kilocalorie = CompositeExpression.multiply(wattHour,
                          new FractionExpression(859845, 1000000));
               } else if (u.contains(EnergyUnit.Kilowatogodzina.ordinal())) {
                  kilocalorie = CompositeExpression.multiply(kilowattHour,
                          new FractionExpression(859845228, 1000000));
               } else if (u.contains(EnergyUnit.Joul.ordinal())) {
                  kilocalorie = CompositeExpression.multiply(joule,
                          new FractionExpression(239, 1000000));
               } else if (u.contains(EnergyUnit.Kalorie.ordinal())) {
                  kilocalorie = CompositeExpression.multiply(calorie,
                          new FractionExpression(1, 1000));
               } else if (u.contains(EnergyUnit.BTU.ordinal())) {
                  kilocalorie = CompositeExpression.multiply(btu,
                          new FractionExpression(251996, 1000000));
               }
            } catch (ArithmeticException e) {
               kilocalorie = new Symbol("NaN");
            }
            return kilocalorie != null;
         case BTU:
            try {
               // 1 in the kilojoule field times 947817/1000000 gives 0.947817; Joul is tried only
               // after Kilojoul, Kilogramometr, Watogodzina and Kilowatogodzina.
               if (u.contains(EnergyUnit.Kilojoul.ordinal())) {
                  btu = CompositeExpression.multiply(kilojoule,
                          new FractionExpression(947817, 1000000));
               } else if (u.contains(EnergyUnit.Kilogramometr.ordinal())) {
                  btu = CompositeExpression.multiply(kilogramometer,
                          new FractionExpression(9295, 1000000));
               } else if (u.contains(EnergyUnit.Watogodzina.ordinal())) {
                  btu = CompositeExpression.multiply(wattHour,
                          new FractionExpression(3412142, 1000000));
               } else if (u.contains(EnergyUnit.Kilowatogodzina.ordinal())) {
                  btu = CompositeExpression.multiply(kilowattHour,
                          new FractionExpression(3412142, 1000));
               } else if (u.contains(EnergyUnit.Joul.ordinal())) {
                  btu = CompositeExpression.multiply(joule,
                          new FractionExpression(948, 1000000));
               } else if (u.contains(EnergyUnit.Kalorie.ordinal())) {
                  btu = CompositeExpression.multiply(calorie,
                          new FractionExpression(3968, 1000000));
               } else if (u.contains(EnergyUnit.KiloKalorie.ordinal())) {
                  btu = CompositeExpression.multiply(kilocalorie,
                          new FractionExpression(3968321, 1000000));
               }
            } catch (ArithmeticException e) {
               btu = new Symbol("NaN");
            }
            return btu != null;
      }
      // Reached only when us matches no case above.
      return false;
   }

   /**
    * Like setBtu, each setter from here keeps the old value so updateValue receives it along with
    * the new one for that unit's ordinal.
    */
   public void setWattHour(MathNode n) {
      MathNode old = wattHour;
      wattHour = n;
      updateValue(EnergyUnit.Watogodzina.ordinal(), wattHour, old);
   }

   public void setKilowattHour(MathNode n) {
      MathNode old = kilowattHour;
      kilowattHour = n;
      updateValue(EnergyUnit.Kilowatogodzina.ordinal(), kilowattHour, old);
   }

   public void setJoule(MathNode n) {
      MathNode old = joule;
      joule = n;
      updateValue(EnergyUnit.Joul.ordinal(), joule, old);
   }

   public void setKilojoule(MathNode n) {
      MathNode old = kilojoule;
      kilojoule = n;
      updateValue(EnergyUnit.Kilojoul.ordinal(), kilojoule, old);
   }

   public void setKilogramometer(MathNode n) {
      MathNode old = kilogramometer;
      kilogramometer = n;
      updateValue(EnergyUnit.Kilogramometr.ordinal(), kilogramometer, old);
   }

   public void setCalorie(MathNode n) {
      MathNode old = calorie;
      calorie = n;
      updateValue(EnergyUnit.Kalorie.ordinal(), calorie, old);
   }

   public void setKilocalorie(MathNode n) {
      MathNode old = kilocalorie;
      kilocalorie = n;
      updateValue(EnergyUnit.KiloKalorie.ordinal(), kilocalorie, old);
   }

   @Override
   public void setCell(int col, MathNode n) {
      // Writes the field directly without updateValue, unlike the setters, so no old value is
      // reported; an ordinal outside EnergyUnit throws from values(), and the switch has no
      // fallback.
      switch (EnergyUnit.values()[col]) {
         case Joul:
            joule = n;
            return;
         case Kilojoul:
            kilojoule = n;
            return;
         case Kilogramometr:
            kilogramometer = n;
            return;
         case Watogodzina:
            wattHour = n;
            return;
         case Kilowatogodzina:
            kilowattHour = n;
            return;
         case Kalorie:
            calorie = n;
            return;
         case KiloKalorie:
            kilocalorie = n;
            return;
         case BTU:
            btu = n;
            return;
      }
   }

   @Override
   public void resetSheets() {
      // Only units listed in outputIds are nulled, so input values survive; the inherited reset
      // runs after this loop has read outputIds.
      for (int ui : (ArrayList<Integer>) outputIds) {
         EnergyUnit eu = EnergyUnit.values()[ui];
         switch (eu) {
            case Joul:
               joule = null;
               break;
            case Kilojoul:
               kilojoule = null;
               break;
            case Kilogramometr:
               kilogramometer = null;
               break;
            case Watogodzina:
               wattHour = null;
               break;
            case Kilowatogodzina:
               kilowattHour = null;
               break;
            case Kalorie:
               calorie = null;
               break;
            case KiloKalorie:
               kilocalorie = null;
               break;
            case BTU:
               btu = null;
               break;
         }
      }
      super.resetSheets();
   }

   @Override
   protected Diagnostics evaluateCell(int u, MathNode n) {
      EnergyUnit us = EnergyUnit.values()[u];
      // Diagnostics are tagged with the column and its tokens from cellTable, so any message can
      // refer to that column.
      Diagnostics ds = new Diagnostics(u, cellTable.getTokens(u));
      Range range = new Range(n.getValue());
      // An overflowing value gives a single error and returns before any range check.
      if (MathUtils.isOverflow(range.getValue())) {
         ds.add(new Diagnostic(Diagnostic.Severity.Error,
                 Messages.translate("Niepoprawna wartość")));
         return ds;
      }
      // A zero or negative value gets lower bound 0, marked as set, before validateRange; e.g. -5
      // produces bound 0 with the flag true, while a positive value keeps the bounds Range built.
      if (range.getValue() <= 0) {
         range.setLowerBound(0);
         range.setLowerSet(true);
      }
      validateRange(ds, range.getLowerBound(), range.isLowerSet(),
              range.getUpperBound(), range.isUpperSet());
      return ds;
   }

   /**
    * Routes the value through the matching setter and returns null; a value that evaluateCell
    * refuses is not set, and its diagnostics are returned.
    */
   @Override
   public Diagnostics evaluate(int col, MathNode n) {
      EnergyUnit us = EnergyUnit.values()[col];
      // The check runs only for values isValidLink accepts; any other value goes straight to its
      // setter, and a check with only non-error diagnostics also lets the value through.
      if (isValidLink(n)) {
         Diagnostics diagnostics = checkCell(col, n);
         if (diagnostics.hasErrors())
            return diagnostics;
      }

      switch (us) {
         case Joul:
            setJoule(n);
            break;
         case Kilojoul:
            setKilojoule(n);
            break;
         case Kilogramometr:
            setKilogramometer(n);
            break;
         case Watogodzina:
            setWattHour(n);
            break;
         case Kilowatogodzina:
            setKilowattHour(n);
            break;
         case Kalorie:
            setCalorie(n);
            break;
         case KiloKalorie:
            setKilocalorie(n);
            break;
         case BTU:
            setBtu(n);
            break;
      }
      return null;
   }

   @Override
   public ArrayList valuesOf(int index, boolean number) {
      // The current decimal count is saved so it can be restored; the inherited valuesOf then runs
      // with 10 decimals and with number always true, whatever the caller passed.
      int d = MathUtils.getDecimals();
      try {
         MathUtils.setDecimals(10);
         return super.valuesOf(index, true);
      } catch (Exception e) {
         // Rethrows unchanged, and the finally block restores the saved decimal count whether the
         // call returns or throws.
         throw e;
      } finally {
         MathUtils.setDecimals(d);
      }
   }
}
