/*
 * Keeps one symbolic value per length unit and fills in every unit it can from the ones the user
 * has entered. Input arrives through evaluate, which checks linked input with checkCell and then
 * calls the matching setter, and each setter passes the new and previous value to updateValue.
 * recalculate first drops earlier results with resetSheets, then repeats passes over the units in
 * a fixed order, letting computeUnit derive each unknown unit from the first known one by
 * multiplying with a FractionExpression factor, until a pass derives nothing. The per-unit fields
 * are shared state read by getCellValue and the getters, and valuesOf formats results at ten
 * decimal places before restoring the previous global setting.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Converter zależności między jednostkami długości.
 */
public class LengthConverter extends AbstractUnitModel {
    /**
     * One field per unit, selected by LengthUnit ordinal in every switch below; each holds the
     * entered expression, a derived expression, the NaN symbol after an arithmetic failure, or
     * null when nothing is known for that unit.
     */
    MathNode millimetres;
    MathNode centymetres;
    MathNode decimetres;
    MathNode metres;
    MathNode kilometres;
    MathNode inches;
    MathNode feet;
    MathNode yards;
    MathNode miles;
    MathNode leagues;
    MathNode cables;
    MathNode nauticalMiles;
    MathNode nauticalLeagues;
    /**
     * Built in the three-argument constructor from the same table and names that are stored in the
     * inherited cellTable and names fields.
     */
    private LengthUnits settings;

    /**
     * Konstruktor z domyślnymi ustawieniami.
     */
    public LengthConverter() {
        // Uses the table from LengthUnits.unitConfig() and then, through the next constructor, the
        // default names, so every constructor ends in the three-argument one.
        this(LengthUnits.unitConfig());
    }

    /**
     * Konstruktor z podaniem ustawień.
     */
    public LengthConverter(ArgumentTable table) {
        // Adds the default column names from LengthUnits.unitNames() and delegates, so a caller
        // with a custom table still gets the standard unit names.
        this(table, LengthUnits.unitNames());
    }

    /**
     * Konstruktor z podaniem ustawień i nazw kolumn.
     */
    public LengthConverter(ArgumentTable table, LinkedHashMap names) {
        // cellTable is read later by evaluateCell through getTokens, so it has to be set here
        // before any cell is validated.
        super();
        this.cellTable = table;
        this.names = names;
        this.settings = new LengthUnits(table, names);
    }

    /**
     * Produces the row values at ten decimal places and always passes true for isCellResult to the
     * base class, whatever the caller passed in.
     */
    @Override
    public ArrayList valuesOf(int index, boolean isCellResult) {
        // MathUtils.getDecimals and setDecimals are called on the class, so the precision is
        // static state; the old value is saved so the temporary change can be undone.
        int precision = MathUtils.getDecimals();
        try {
            // Ten decimals apply only while super.valuesOf runs; the finally block below puts the
            // saved precision back.
            MathUtils.setDecimals(10);
            return super.valuesOf(index, true);
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on both a normal return and an exception, so a failure inside super.valuesOf
            // never leaves the global precision at ten places.
            MathUtils.setDecimals(precision);
        }
    }

    /**
     * The previous node is read before the assignment so updateValue receives both the new and the
     * old decimetre value together with the Decymetr ordinal as the cell index.
     */
    public void setDecimetres(MathNode decimetres) {
        MathNode oldValue = this.decimetres;
        this.decimetres = decimetres;
        updateValue(LengthUnit.Decymetr.ordinal(), this.decimetres, oldValue);
    }

    /**
     * Same pattern as the other setters: capture the old yard value, store the new one, then
     * report both under the Jard ordinal.
     */
    public void setYards(MathNode yards) {
        MathNode oldValue = this.yards;
        this.yards = yards;
        updateValue(LengthUnit.Jard.ordinal(), this.yards, oldValue);
    }

    /**
     * Routes input for one cell to its setter. Input that isValidLink accepts is first checked
     * with checkCell, and diagnostics holding errors are returned without storing anything; other
     * input is stored without that check. A successful store returns null, not an empty
     * Diagnostics, so callers have to read null as success.
     */
    @Override
    public Diagnostics evaluate(int cellIndex, MathNode input) {
        // An index outside the LengthUnit constants throws ArrayIndexOutOfBoundsException here,
        // before any field or diagnostics are touched.
        LengthUnit cell = LengthUnit.values()[cellIndex];
        if (isValidLink(input)) {
            Diagnostics diagnostics = checkCell(cellIndex, input);
            if (diagnostics.hasErrors())
                return diagnostics;
        }
        // Each case goes through the setter rather than assigning the field, so updateValue sees
        // the change; setCell is the path that assigns without it.
        switch (cell) {
            case Milimetr:
                this.setMillimetres(input);
                break;
            case Centymetr:
                this.setCentimetres(input);
                break;
            case Decymetr:
                this.setDecimetres(input);
                break;
            case Metr:
                this.setMetres(input);
                break;
            case Kilometr:
                this.setKilometres(input);
                break;
            case Cal:
                this.setInches(input);
                break;
            case Stopa:
                this.setFeet(input);
                break;
            case Jard:
                this.setYards(input);
                break;
            case Mila:
                this.setMiles(input);
                break;
            case Liga:
                this.setLeagues(input);
                break;
            case Kabel:
                this.setCables(input);
                break;
            case MilaMorska:
                this.setNauticalMiles(input);
                break;
            case LigaMorska:
                this.setNauticalLeagues(input);
                break;
        }
        // Reached after every case, and also for a constant with no case, which stores nothing.
        return null;
    }

    /**
     * Reports a cable change under the Kabel ordinal, with the previous node read before it is
     * overwritten.
     */
    public void setCables(MathNode cables) {
        MathNode oldValue = this.cables;
        this.cables = cables;
        updateValue(LengthUnit.Kabel.ordinal(), this.cables, oldValue);
    }

    /**
     * Writes a unit field directly: unlike evaluate and the setters it neither validates the input
     * nor calls updateValue, so no change is reported.
     */
    @Override
    public void setCell(int cellIndex, MathNode input) {
        // An index outside the LengthUnit constants throws here and leaves all fields unchanged.
        LengthUnit cell = LengthUnit.values()[cellIndex];
        switch (cell) {
            case Milimetr:
                this.millimetres = input;
                break;
            case Centymetr:
                this.centymetres = input;
                break;
            case Decymetr:
                this.decimetres = input;
                break;
            case Metr:
                this.metres = input;
                break;
            case Kilometr:
                this.kilometres = input;
                break;
            case Cal:
                this.inches = input;
                break;
            case Stopa:
                this.feet = input;
                break;
            case Jard:
                this.yards = input;
                break;
            case Mila:
                this.miles = input;
                break;
            case Liga:
                this.leagues = input;
                break;
            case Kabel:
                this.cables = input;
                break;
            case MilaMorska:
                this.nauticalMiles = input;
                break;
            case LigaMorska:
                this.nauticalLeagues = input;
                break;
        }
    }

    /**
     * Stores kilometres and reports the new and previous node under the Kilometr ordinal.
     */
    public void setKilometres(MathNode kilometres) {
        MathNode oldValue = this.kilometres;
        this.kilometres = kilometres;
        updateValue(LengthUnit.Kilometr.ordinal(), this.kilometres, oldValue);
    }

    /**
     * Stores leagues and reports the change under the Liga ordinal; the old node must be captured
     * first or updateValue would receive the new one twice.
     */
    public void setLeagues(MathNode leagues) {
        MathNode oldValue = this.leagues;
        this.leagues = leagues;
        updateValue(LengthUnit.Liga.ordinal(), this.leagues, oldValue);
    }

    /**
     * Stores nautical leagues and reports the change under the LigaMorska ordinal.
     */
    public void setNauticalLeagues(MathNode nauticalLeagues) {
        MathNode oldValue = this.nauticalLeagues;
        this.nauticalLeagues = nauticalLeagues;
        updateValue(LengthUnit.LigaMorska.ordinal(), this.nauticalLeagues, oldValue);
    }

    /**
     * Stores metres and reports the change under the Metr ordinal.
     */
    public void setMetres(MathNode metres) {
        MathNode oldValue = this.metres;
        this.metres = metres;
        updateValue(LengthUnit.Metr.ordinal(), this.metres, oldValue);
    }

    /**
     * Stores miles and reports the change under the Mila ordinal.
     */
    public void setMiles(MathNode miles) {
        MathNode oldValue = this.miles;
        this.miles = miles;
        updateValue(LengthUnit.Mila.ordinal(), this.miles, oldValue);
    }

    /**
     * Stores nautical miles and reports the change under the MilaMorska ordinal.
     */
    public void setNauticalMiles(MathNode nauticalMiles) {
        MathNode oldValue = this.nauticalMiles;
        this.nauticalMiles = nauticalMiles;
        updateValue(LengthUnit.MilaMorska.ordinal(), this.nauticalMiles, oldValue);
    }

    /**
     * Stores millimetres and reports the change under the Milimetr ordinal.
     */
    public void setMillimetres(MathNode millimetres) {
        MathNode oldValue = this.millimetres;
        this.millimetres = millimetres;
        updateValue(LengthUnit.Milimetr.ordinal(), this.millimetres, oldValue);
    }

    /**
     * Stores feet and reports the change under the Stopa ordinal.
     */
    public void setFeet(MathNode feet) {
        MathNode oldValue = this.feet;
        this.feet = feet;
        updateValue(LengthUnit.Stopa.ordinal(), this.feet, oldValue);
    }

    /**
     * Stosuje definicje i oblicza wartości.
     */
    @Override
    protected void recalculate() {
        // Records whether the current pass derived at least one unit; the do-while repeats passes
        // while it is true, because a unit derived in one pass can serve as a source only from the
        // next pass on.
        boolean success;
        // resetSheets runs before the known-id list is built.
        resetSheets();
        // Despite its name, the list holds ordinals of units that already have values: the input
        // ids plus whatever outputIds holds after resetSheets. computeUnit skips every unit in it
        // and takes sources only from it. Cloning keeps the later addAll calls from growing
        // inputIds itself, and the casts assume both lists hold Integer ordinals.
        ArrayList<Integer> unprocessed = (ArrayList<Integer>) inputIds.clone();
        unprocessed.addAll((ArrayList<Integer>) outputIds.clone());
        do {
            success = false;
            // Units are tried in ordinal order within a pass. Example: with only metres entered
            // and no outputs left, the first pass derives all twelve other units straight from
            // metres, because a unit derived earlier in the same pass is not yet in the list and
            // cannot be a source until the list is extended at the end of the pass.
            LengthUnit unit = LengthUnit.Milimetr;
            if (computeUnit(unit, unprocessed)) {
                // Called only when computeUnit returned true, which includes the case where the
                // value became the NaN symbol after an arithmetic failure.
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Centymetr;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Decymetr;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Metr;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Kilometr;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Cal;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Stopa;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Jard;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Mila;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Liga;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.Kabel;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.MilaMorska;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            unit = LengthUnit.LigaMorska;
            if (computeUnit(unit, unprocessed)) {
                markOutput(unit.ordinal());
                success = true;
            }
            
            // Appends the current outputIds, so units marked during this pass count as known on
            // the next one; repeated ordinals do no harm because the list is only queried with
            // contains.
            unprocessed.addAll((ArrayList<Integer>) outputIds.clone());
        } while (success);
    }
    
    /**
     * Czyści wartości.
     */
    @Override
    public void clear() {
        // Drops every unit value, entered and derived alike, whereas resetSheets nulls only the
        // units listed in outputIds; the base clear runs once all thirteen fields are null.
        this.millimetres = null;
        this.centymetres = null;
        this.decimetres = null;
        this.metres = null;
        this.kilometres = null;
        this.inches = null;
        this.feet = null;
        this.yards = null;
        this.miles = null;
        this.leagues = null;
        this.cables = null;
        this.nauticalMiles = null;
        this.nauticalLeagues = null;
        super.clear();
    }


    /**
     * Wylicza jednostkę z pierwszej znanej jednostki; false, gdy jednostka jest już znana.
     */
    private boolean computeUnit(LengthUnit unit, ArrayList<Integer> unproc) {
        // A unit already in the list is never overwritten here, which is what keeps entered values
        // intact while everything else is derived from them.
        if (unproc.contains(unit.ordinal())) {
            return false;
        }
        // Each case tries its sources in a fixed order and multiplies the first known one by a
        // FractionExpression built as numerator and denominator (one argument means a whole
        // number), so the earliest source in the chain wins even when another is also known. If no
        // source is known the field keeps its current value, and the result is just whether the
        // field is non-null.
        switch (unit) {
            case Milimetr:
                try {
                    // Example: with centimetres known, 3 cm gives 3 × 10 = 30 mm.
                    if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        millimetres = CompositeExpression.multiply(centymetres, new FractionExpression(10L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        millimetres = CompositeExpression.multiply(decimetres, new FractionExpression(100L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        millimetres = CompositeExpression.multiply(metres, new FractionExpression(1000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        millimetres = CompositeExpression.multiply(kilometres, new FractionExpression(1000000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        // 254/10 is 25.4 mm per inch, so 2 in gives 50.8 mm.
                        millimetres = CompositeExpression.multiply(inches, new FractionExpression(254L, 10L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        millimetres = CompositeExpression.multiply(feet, new FractionExpression(3048L, 10L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        millimetres = CompositeExpression.multiply(yards, new FractionExpression(9144L, 10L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        // From miles on the factors are whole millimetres: 1609344 per mile and
                        // three times that, 4828032, per league.
                        millimetres = CompositeExpression.multiply(miles, new FractionExpression(1609344L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        millimetres = CompositeExpression.multiply(leagues, new FractionExpression(4828032L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        millimetres = CompositeExpression.multiply(cables, new FractionExpression(185200L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        millimetres = CompositeExpression.multiply(nauticalMiles, new FractionExpression(1852000L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        millimetres = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(5556000L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    // The NaN symbol is non-null, so a failed multiplication still makes this
                    // method return true and the unit is marked as an output like any derived
                    // value.
                    millimetres = new Symbol("NaN");
                }
                // True when a source produced a value, or when no source matched and the field was
                // already non-null.
                return millimetres != null;
            case Centymetr:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // Millimetres come first in this chain, so with both millimetres and
                        // metres known the result is millimetres × 1/10: 25 mm gives 2.5 cm.
                        centymetres = CompositeExpression.multiply(millimetres, new FractionExpression(1L, 10L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        centymetres = CompositeExpression.multiply(decimetres, new FractionExpression(10L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        centymetres = CompositeExpression.multiply(metres, new FractionExpression(100L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        centymetres = CompositeExpression.multiply(kilometres, new FractionExpression(100000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        // 254/100 is 2.54 cm per inch, so 10 in gives 25.4 cm.
                        centymetres = CompositeExpression.multiply(inches, new FractionExpression(254L, 100L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        centymetres = CompositeExpression.multiply(feet, new FractionExpression(3048L, 100L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        centymetres = CompositeExpression.multiply(yards, new FractionExpression(9144L, 100L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        centymetres = CompositeExpression.multiply(miles, new FractionExpression(1609344L, 10L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        centymetres = CompositeExpression.multiply(leagues, new FractionExpression(4828032L, 10L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // A cable is 18520 cm here and a nautical mile 185200 cm, ten cables; a
                        // nautical league is 555600 cm.
                        centymetres = CompositeExpression.multiply(cables, new FractionExpression(18520L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        centymetres = CompositeExpression.multiply(nauticalMiles, new FractionExpression(185200L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        centymetres = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(555600L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    centymetres = new Symbol("NaN");
                }
                return centymetres != null;
            case Decymetr:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 1/100 turns 450 mm into 4.5 dm.
                        decimetres = CompositeExpression.multiply(millimetres, new FractionExpression(1L, 100L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        decimetres = CompositeExpression.multiply(centymetres, new FractionExpression(1L, 10L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        decimetres = CompositeExpression.multiply(metres, new FractionExpression(10L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        decimetres = CompositeExpression.multiply(kilometres, new FractionExpression(10000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        // 254/1000 is 0.254 dm per inch; feet and yards follow with 3.048 and
                        // 9.144.
                        decimetres = CompositeExpression.multiply(inches, new FractionExpression(254L, 1000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        decimetres = CompositeExpression.multiply(feet, new FractionExpression(3048L, 1000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        decimetres = CompositeExpression.multiply(yards, new FractionExpression(9144L, 1000L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        decimetres = CompositeExpression.multiply(miles, new FractionExpression(1609344L, 100L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        decimetres = CompositeExpression.multiply(leagues, new FractionExpression(4828032L, 100L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // The nautical factors are whole decimetres: 1852 per cable, 18520 per
                        // nautical mile and 55560, three nautical miles, per nautical league.
                        decimetres = CompositeExpression.multiply(cables, new FractionExpression(1852L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        decimetres = CompositeExpression.multiply(nauticalMiles, new FractionExpression(18520L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        decimetres = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(55560L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    decimetres = new Symbol("NaN");
                }
                return decimetres != null;
            case Metr:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 1/1000 turns 1500 mm into 1.5 m.
                        metres = CompositeExpression.multiply(millimetres, new FractionExpression(1L, 1000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        metres = CompositeExpression.multiply(centymetres, new FractionExpression(1L, 100L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        metres = CompositeExpression.multiply(decimetres, new FractionExpression(1L, 10L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        metres = CompositeExpression.multiply(kilometres, new FractionExpression(1000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        metres = CompositeExpression.multiply(inches, new FractionExpression(254L, 10000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        metres = CompositeExpression.multiply(feet, new FractionExpression(3048L, 10000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        metres = CompositeExpression.multiply(yards, new FractionExpression(9144L, 10000L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        // 1609344/1000 is 1609.344 m per mile, and leagues use three times that,
                        // 4828.032.
                        metres = CompositeExpression.multiply(miles, new FractionExpression(1609344L, 1000L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        metres = CompositeExpression.multiply(leagues, new FractionExpression(4828032L, 1000L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // 1852/10 is 185.2 m per cable, while nautical miles and nautical leagues
                        // use the whole numbers 1852 and 5556.
                        metres = CompositeExpression.multiply(cables, new FractionExpression(1852L, 10L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        metres = CompositeExpression.multiply(nauticalMiles, new FractionExpression(1852L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        metres = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(5556L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    metres = new Symbol("NaN");
                }
                return metres != null;
            case Kilometr:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 1/1000000 turns 2500000 mm into 2.5 km.
                        kilometres = CompositeExpression.multiply(millimetres, new FractionExpression(1L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        kilometres = CompositeExpression.multiply(centymetres, new FractionExpression(1L, 100000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        kilometres = CompositeExpression.multiply(decimetres, new FractionExpression(1L, 10000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        kilometres = CompositeExpression.multiply(metres, new FractionExpression(1L, 1000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        kilometres = CompositeExpression.multiply(inches, new FractionExpression(254L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        kilometres = CompositeExpression.multiply(feet, new FractionExpression(3048L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        kilometres = CompositeExpression.multiply(yards, new FractionExpression(9144L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        kilometres = CompositeExpression.multiply(miles, new FractionExpression(1609344L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        kilometres = CompositeExpression.multiply(leagues, new FractionExpression(4828032L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // 1852/10000 is 0.1852 km per cable.
                        kilometres = CompositeExpression.multiply(cables, new FractionExpression(1852L, 10000L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        kilometres = CompositeExpression.multiply(nauticalMiles, new FractionExpression(1852L, 1000L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        kilometres = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(5556L, 1000L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    kilometres = new Symbol("NaN");
                }
                return kilometres != null;
            case Cal:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // Metric-to-inch factors are decimals cut to the digits shown: 3937/100000
                        // turns 100 mm into 3.937 in, while centimetres, decimetres and metres use
                        // 0.39370079 per cm scaled by ten per step.
                        inches = CompositeExpression.multiply(millimetres, new FractionExpression(3937L, 100000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        inches = CompositeExpression.multiply(centymetres, new FractionExpression(39370079L, 100000000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        inches = CompositeExpression.multiply(decimetres, new FractionExpression(39370079L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        inches = CompositeExpression.multiply(metres, new FractionExpression(39370079L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        // 393700788/10000 is 39370.0788 in per kilometre.
                        inches = CompositeExpression.multiply(kilometres, new FractionExpression(393700788L, 10000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        // Imperial sources use whole factors: 12 in per foot, 36 per yard, 63360
                        // per mile and 190080 per league.
                        inches = CompositeExpression.multiply(feet, new FractionExpression(12L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        inches = CompositeExpression.multiply(yards, new FractionExpression(36L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        inches = CompositeExpression.multiply(miles, new FractionExpression(63360L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        inches = CompositeExpression.multiply(leagues, new FractionExpression(190080L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // 729133858/100000 is 7291.33858 in per cable, and the nautical mile
                        // factor below is ten times that.
                        inches = CompositeExpression.multiply(cables, new FractionExpression(729133858L, 100000L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        inches = CompositeExpression.multiply(nauticalMiles, new FractionExpression(729133858L, 10000L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        // 2187401574 is above Integer.MAX_VALUE, so this literal relies on its L
                        // suffix to compile as a long.
                        inches = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(2187401574L, 10000L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    inches = new Symbol("NaN");
                }
                return inches != null;
            case Stopa:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 3281/1000000 ft per mm, so 1000 mm gives 3.281 ft.
                        feet = CompositeExpression.multiply(millimetres, new FractionExpression(3281L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        feet = CompositeExpression.multiply(centymetres, new FractionExpression(32808L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        feet = CompositeExpression.multiply(decimetres, new FractionExpression(328084L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        // 328084/100000 is 3.28084 ft per metre, so 2 m gives 6.56168 ft.
                        feet = CompositeExpression.multiply(metres, new FractionExpression(328084L, 100000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        feet = CompositeExpression.multiply(kilometres, new FractionExpression(32808399L, 10000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        // In this chain Jard is checked before Cal, unlike the ordinal order, so
                        // with both yards and inches known feet come from yards × 3.
                        feet = CompositeExpression.multiply(yards, new FractionExpression(3L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        feet = CompositeExpression.multiply(inches, new FractionExpression(1L, 12L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        feet = CompositeExpression.multiply(miles, new FractionExpression(5280L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        feet = CompositeExpression.multiply(leagues, new FractionExpression(15840L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // 607611549/1000000 is 607.611549 ft per cable; nautical miles use ten
                        // times that and nautical leagues 1822834646/100000.
                        feet = CompositeExpression.multiply(cables, new FractionExpression(607611549L, 1000000L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        feet = CompositeExpression.multiply(nauticalMiles, new FractionExpression(607611549L, 100000L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        feet = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(1822834646L, 100000L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    feet = new Symbol("NaN");
                }
                return feet != null;
            case Jard:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 1094/1000000 yd per mm, so 1000 mm gives 1.094 yd.
                        yards = CompositeExpression.multiply(millimetres, new FractionExpression(1094L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        yards = CompositeExpression.multiply(centymetres, new FractionExpression(10936L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        yards = CompositeExpression.multiply(decimetres, new FractionExpression(109361L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        // 1093613/1000000 is 1.093613 yd per metre; kilometres use 1093.613298.
                        yards = CompositeExpression.multiply(metres, new FractionExpression(1093613L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        yards = CompositeExpression.multiply(kilometres, new FractionExpression(1093613298L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        // 1/3 keeps feet-to-yards exact: 7 ft gives 7/3 yd.
                        yards = CompositeExpression.multiply(feet, new FractionExpression(1L, 3L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        // 27778/1000000 is 0.027778 yd per inch; as in the feet chain, Stopa is
                        // tried before Cal here.
                        yards = CompositeExpression.multiply(inches, new FractionExpression(27778L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        // 1760 yd per mile and 5280 per league, three miles.
                        yards = CompositeExpression.multiply(miles, new FractionExpression(1760L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        yards = CompositeExpression.multiply(leagues, new FractionExpression(5280L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // 202537183/1000000 is 202.537183 yd per cable, and nautical miles use
                        // 2025.371829.
                        yards = CompositeExpression.multiply(cables, new FractionExpression(202537183L, 1000000L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        yards = CompositeExpression.multiply(nauticalMiles, new FractionExpression(2025371829L, 1000000L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        // A nautical league becomes 607611549/100000 = 6076.11549 yd.
                        yards = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(607611549L, 100000L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    yards = new Symbol("NaN");
                }
                return yards != null;
            case Mila:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 621/1000000000 mi per mm, so 1000000 mm gives 0.621 mi; centimetres,
                        // decimetres and metres scale the same 621 by powers of ten.
                        miles = CompositeExpression.multiply(millimetres, new FractionExpression(621L, 1000000000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        miles = CompositeExpression.multiply(centymetres, new FractionExpression(621L, 100000000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        miles = CompositeExpression.multiply(decimetres, new FractionExpression(621L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        miles = CompositeExpression.multiply(metres, new FractionExpression(621L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        // 621371/1000000 is 0.621371 mi per kilometre.
                        miles = CompositeExpression.multiply(kilometres, new FractionExpression(621371L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        // 568/1000000 mi per yard, so 1000 yd gives 0.568 mi.
                        miles = CompositeExpression.multiply(yards, new FractionExpression(568L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        miles = CompositeExpression.multiply(inches, new FractionExpression(16L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        miles = CompositeExpression.multiply(feet, new FractionExpression(189L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        // Three miles per league, matching the exact 1/3 used in the league chain.
                        miles = CompositeExpression.multiply(leagues, new FractionExpression(3L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // 115078/1000000 is 0.115078 mi per cable, and a nautical mile is ten
                        // times that.
                        miles = CompositeExpression.multiply(cables, new FractionExpression(115078L, 1000000L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        miles = CompositeExpression.multiply(nauticalMiles, new FractionExpression(115078L, 100000L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        miles = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(3452338L, 1000000L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    miles = new Symbol("NaN");
                }
                return miles != null;
            case Liga:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 207/1000000000 leagues per mm, so 1000000 mm gives 0.207 leagues.
                        leagues = CompositeExpression.multiply(millimetres, new FractionExpression(207L, 1000000000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        leagues = CompositeExpression.multiply(centymetres, new FractionExpression(207L, 100000000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        leagues = CompositeExpression.multiply(decimetres, new FractionExpression(207L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        leagues = CompositeExpression.multiply(metres, new FractionExpression(207L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        leagues = CompositeExpression.multiply(kilometres, new FractionExpression(207124L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        leagues = CompositeExpression.multiply(yards, new FractionExpression(189L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        leagues = CompositeExpression.multiply(inches, new FractionExpression(53L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        leagues = CompositeExpression.multiply(feet, new FractionExpression(63L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        // 1/3 league per mile keeps this pair exact: 6 mi gives 2 leagues.
                        leagues = CompositeExpression.multiply(miles, new FractionExpression(1L, 3L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // 38359/1000000 leagues per cable; nautical miles use 0.383593 and
                        // nautical leagues 1.150779.
                        leagues = CompositeExpression.multiply(cables, new FractionExpression(38359L, 1000000L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        leagues = CompositeExpression.multiply(nauticalMiles, new FractionExpression(383593L, 1000000L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        leagues = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(1150779L, 1000000L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    leagues = new Symbol("NaN");
                }
                return leagues != null;
            case Kabel:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // The first known source decides the result. If millimetres and nautical
                        // miles are both known, the cable value comes from the 54/10000000 mm
                        // factor, not from the exact ×10.
                        cables = CompositeExpression.multiply(millimetres, new FractionExpression(54L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        cables = CompositeExpression.multiply(centymetres, new FractionExpression(54L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        cables = CompositeExpression.multiply(decimetres, new FractionExpression(54L, 100000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        cables = CompositeExpression.multiply(metres, new FractionExpression(54L, 10000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        // 5399568/1000000 is 5.399568 cables per kilometre, while the smaller
                        // metric units use 54 over a power of ten.
                        cables = CompositeExpression.multiply(kilometres, new FractionExpression(5399568L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        // Jard is checked before Cal and Stopa in this chain too.
                        cables = CompositeExpression.multiply(yards, new FractionExpression(4937L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        cables = CompositeExpression.multiply(inches, new FractionExpression(137L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        cables = CompositeExpression.multiply(feet, new FractionExpression(1646L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        // Liga is tried before Mila here, the reverse of their ordinal order, so
                        // with both known the cable value comes from leagues.
                        cables = CompositeExpression.multiply(leagues, new FractionExpression(26069287L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        cables = CompositeExpression.multiply(miles, new FractionExpression(8689762L, 1000000L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        // The nautical relations are exact: 10 cables per nautical mile and 30 per
                        // nautical league, so 2 nautical miles give 20 cables.
                        cables = CompositeExpression.multiply(nauticalMiles, new FractionExpression(10L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        cables = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(30L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    cables = new Symbol("NaN");
                }
                return cables != null;
            case MilaMorska:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 54/100000000 nautical miles per mm, so 1000000 mm gives 0.54.
                        nauticalMiles = CompositeExpression.multiply(millimetres, new FractionExpression(54L, 100000000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(centymetres, new FractionExpression(54L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(decimetres, new FractionExpression(54L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(metres, new FractionExpression(54L, 100000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(kilometres, new FractionExpression(5399568L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(yards, new FractionExpression(4937L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(inches, new FractionExpression(137L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(feet, new FractionExpression(1646L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(leagues, new FractionExpression(26069287L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(miles, new FractionExpression(8689762L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // 1/10 and 3 below are exact: 25 cables give 2.5 nautical miles and 2
                        // nautical leagues give 6.
                        nauticalMiles = CompositeExpression.multiply(cables, new FractionExpression(1L, 10L));
                    } else if (unproc.contains(LengthUnit.LigaMorska.ordinal())) {
                        nauticalMiles = CompositeExpression.multiply(nauticalLeagues, new FractionExpression(3L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    nauticalMiles = new Symbol("NaN");
                }
                return nauticalMiles != null;
            case LigaMorska:
                try {
                    if (unproc.contains(LengthUnit.Milimetr.ordinal())) {
                        // 18/100000000 nautical leagues per mm, so 1000000 mm gives 0.18.
                        nauticalLeagues = CompositeExpression.multiply(millimetres, new FractionExpression(18L, 100000000L));
                    } else if (unproc.contains(LengthUnit.Centymetr.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(centymetres, new FractionExpression(18L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Decymetr.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(decimetres, new FractionExpression(18L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Metr.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(metres, new FractionExpression(18L, 100000L));
                    } else if (unproc.contains(LengthUnit.Kilometr.ordinal())) {
                        // 179986/1000000 is 0.179986 nautical leagues per kilometre.
                        nauticalLeagues = CompositeExpression.multiply(kilometres, new FractionExpression(179986L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Jard.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(yards, new FractionExpression(165L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Cal.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(inches, new FractionExpression(46L, 10000000L));
                    } else if (unproc.contains(LengthUnit.Stopa.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(feet, new FractionExpression(55L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Liga.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(leagues, new FractionExpression(868976L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Mila.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(miles, new FractionExpression(289659L, 1000000L));
                    } else if (unproc.contains(LengthUnit.Kabel.ordinal())) {
                        // Exact fractions 1/30 and 1/3: 60 cables or 6 nautical miles both give 2
                        // nautical leagues.
                        nauticalLeagues = CompositeExpression.multiply(cables, new FractionExpression(1L, 30L));
                    } else if (unproc.contains(LengthUnit.MilaMorska.ordinal())) {
                        nauticalLeagues = CompositeExpression.multiply(nauticalMiles, new FractionExpression(1L, 3L));
                    }
                } catch (ArithmeticException e) { // arithmetic error - invalid values
                    nauticalLeagues = new Symbol("NaN");
                }
                return nauticalLeagues != null;
            // Only reached for a LengthUnit constant with no case above; returning false keeps
            // recalculate from marking it.
            default:
                return false;
        }
    }

    /**
     * Validates one entered value: it builds a Diagnostics for the cell's tokens, answers an
     * overflowing value with a single error, and otherwise hands the value's range to
     * validateRange.
     */
    @Override
    protected Diagnostics evaluateCell(int index, MathNode input) {
        LengthUnit unit = LengthUnit.values()[index];
        Diagnostics message = new Diagnostics(index, cellTable.getTokens(index));
        // getValue is called on input directly, so input must not be null here.
        Range range = new Range(input.getValue());
        // Overflow returns at once with one error and skips the range check entirely.
        if (MathUtils.isOverflow(range.getValue())) {
            message.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return message;
        }
        // For zero or a negative value the lower bound is pinned to 0.0 and flagged as set before
        // validation; an input of -5 reaches validateRange with lower bound 0.0.
        if (range.getValue() <= 0.0) {
            range.setLowerBound(0.0);
            range.setLowerSet(true);
        }
        // The same Diagnostics object goes to validateRange and is returned afterwards in every
        // case, with or without errors.
        validateRange(message, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        return message;
    }

    /**
     * Each getter returns the stored node as it is: an entered value, a derived expression, the
     * NaN symbol, or null when the unit is unknown.
     */
    public MathNode getInches() {
        return inches;
    }

    public MathNode getCentimetres() {
        return centymetres;
    }

    public MathNode getDecimetres() {
        return decimetres;
    }

    public MathNode getYards() {
        return yards;
    }

    public MathNode getCables() {
        return cables;
    }

    public MathNode getKilometres() {
        return kilometres;
    }

    public MathNode getLeagues() {
        return leagues;
    }

    public MathNode getNauticalLeagues() {
        return nauticalLeagues;
    }

    public MathNode getMetres() {
        return metres;
    }

    public MathNode getMiles() {
        return miles;
    }

    /**
     * Nulls the field of every unit listed in outputIds, so values computed earlier are dropped
     * while the other fields keep theirs; recalculate relies on this before it rebuilds its list.
     */
    @Override
    public void resetSheets() {
        // The cast assumes outputIds holds Integer ordinals, and each must be a valid LengthUnit
        // index or values()[cell] throws.
        for (Integer cell : (ArrayList<Integer>) outputIds) {
            LengthUnit unit = LengthUnit.values()[cell];
            switch (unit) {
                case Milimetr:
                    this.millimetres = null;
                    break;
                case Centymetr:
                    this.centymetres = null;
                    break;
                case Decymetr:
                    this.decimetres = null;
                    break;
                case Metr:
                    this.metres = null;
                    break;
                case Kilometr:
                    this.kilometres = null;
                    break;
                case Cal:
                    this.inches = null;
                    break;
                case Stopa:
                    this.feet = null;
                    break;
                case Jard:
                    this.yards = null;
                    break;
                case Mila:
                    this.miles = null;
                    break;
                case Liga:
                    this.leagues = null;
                    break;
                case Kabel:
                    this.cables = null;
                    break;
                case MilaMorska:
                    this.nauticalMiles = null;
                    break;
                case LigaMorska:
                    this.nauticalLeagues = null;
                    break;
            }
        }
        // Called after the loop has already read outputIds, so whatever the base reset does to
        // that list does not change which fields were nulled.
        super.resetSheets();
    }

    public MathNode getNauticalMiles() {
        return nauticalMiles;
    }

    public MathNode getMillimetres() {
        return millimetres;
    }

    public MathNode getFeet() {
        return feet;
    }

    @Override
    public String getTitle() {
        // The title is passed through Messages.translate rather than returned as a fixed string.
        return Messages.translate("Długość");
    }

    /**
     * Maps an ordinal to the matching getter; an out-of-range index throws at values()[index], and
     * null means the unit has no value or no case.
     */
    @Override
    public MathNode getCellValue(int index) {
        LengthUnit cell = LengthUnit.values()[index];
        switch (cell) {
            case Milimetr:
                return this.getMillimetres();
            case Centymetr:
                return this.getCentimetres();
            case Decymetr:
                return this.getDecimetres();
            case Metr:
                return this.getMetres();
            case Kilometr:
                return this.getKilometres();
            case Cal:
                return this.getInches();
            case Stopa:
                return this.getFeet();
            case Jard:
                return this.getYards();
            case Mila:
                return this.getMiles();
            case Liga:
                return this.getLeagues();
            case Kabel:
                return this.getCables();
            case MilaMorska:
                return this.getNauticalMiles();
            case LigaMorska:
                return this.getNauticalLeagues();
        }
        return null;
    }

    /**
     * Stores inches and reports the new and previous node under the Cal ordinal, reading the old
     * value before the assignment.
     */
    public void setInches(MathNode inches) {
        MathNode oldValue = this.inches;
        this.inches = inches;
        updateValue(LengthUnit.Cal.ordinal(), this.inches, oldValue);
    }

    /**
     * Stores centimetres and reports the change under the Centymetr ordinal; the old node is taken
     * from the field before it is replaced.
     */
    public void setCentimetres(MathNode centimetres) {
        MathNode oldValue = this.centymetres;
        this.centymetres = centimetres;
        updateValue(LengthUnit.Centymetr.ordinal(), this.centymetres, oldValue);
    }
}
