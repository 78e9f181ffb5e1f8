/*
 * Solves a spherical zone, the band of a sphere between two parallel planes, from known subsets of
 * seven quantities: sphere radius R, larger and smaller base radii a and b, height h, total
 * surface area S, volume V and lateral zone area Z. evaluate checks an entered cell through
 * evaluateCell and stores it with the matching setter. recalculate then repeatedly asks
 * canCalculate about each unknown quantity, and canCalculate dispatches to one compute or solve
 * method that builds the result as a symbolic CompositeExpression tree. Each of those methods logs
 * a derivation between beginCalculation and endCalculation. The MathNode fields, plus the
 * inherited outputValue holding S, are the state every method reads and writes.
 */
package shapes;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.triangle2.AbstractFormula;
import app.triangle2.GeometryQuantity2;
import app.triangle2.SphereSegmentFormulas;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import i18n.Messages;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.PiTerm;
import math.Range;

/**
 * Inherits the cell bookkeeping used throughout (inputIds, outputIds, cellTable, names,
 * outputValue, the calculation log and validateRange). Every quantity is addressed by its
 * GeometryQuantity2 ordinal, and the same ordinal serves as the cell id in evaluate, setCell and
 * getCellValue.
 */
public class ShapeFactorySphericalSegment extends AbstractFormula {
   /**
    * Sphere radius R. evaluateCell uses it as an upper limit for the height and both base radii,
    * and several derivations take square roots of R² minus a squared base radius.
    */
   private MathNode radius;
   /**
    * Radius b of the smaller base disc. evaluateCell caps it by R and by the larger base radius.
    */
   private MathNode radiusSmall;
   /**
    * Radius a of the larger base disc. It is never below b in the limits evaluateCell applies, and
    * it must not exceed R.
    */
   private MathNode radiusLarge;
   /**
    * Height h, the distance between the two base planes.
    */
   private MathNode height;
   /**
    * Volume V. It is written directly by computeVolume, through setVolume when entered, and
    * through setCell by resetSheets.
    */
   private MathNode volume;
   /**
    * Lateral zone area Z = 2πRh, which excludes both base discs. The total area S adds πa² and πb²
    * to it.
    */
   private MathNode areaOfZone;
   /**
    * Supplies the general, with-values and result formula trees for the derivation log and for
    * getFlaggedList. It is built from the same cell table and name map as this instance.
    */
   private SphereSegmentFormulas model;

   /**
    * Chains through createVariables and then the table constructor, so all three constructors end
    * in the one that assigns cellTable, names and model.
    */
   public ShapeFactorySphericalSegment() {
      this(SphereSegmentFormulas.createVariables());
   }

   /**
    * Static, so the title can be read without an instance; getTitle delegates here. The key passes
    * through Messages.get for localisation.
    */
   public static String getTitle6() {
      return Messages.get("Warstwa kulista");
   }

   // Runs the matching calculation if q is unknown and its inputs are in ids.
   private boolean canCalculate(GeometryQuantity2 q, ArrayList<Integer> ids) {
      // A quantity already in ids is either entered or already derived, and is never recomputed.
      // This early false is what lets recalculate's loop stop once nothing new can be reached.
      if (ids.contains(q.ordinal())) {
         return false;
      } else {
         // In each case the branches are tried top to bottom and the first one whose inputs are
         // all listed is chosen. The method then returns true even if the called method finds one
         // of its fields null and records nothing, because presence in ids is checked, not the
         // field values.
         switch (q) {
            case Height:
               // Height from zone area and sphere radius: h = Z/(2πR). For example, Z = 10π and R
               // = 5 give h = 1. This branch is tried before any formula that uses the base radii.
               if (ids.contains(GeometryQuantity2.Radius.ordinal()) && ids.contains(GeometryQuantity2.AreaOfZone.ordinal())) {
                  solveRadiusFromAreaOfZone(q);
                  return true;
               } else if (ids.contains(GeometryQuantity2.RadiusLarge.ordinal()) && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Radius.ordinal())
                  && !ids.contains(GeometryQuantity2.Area.ordinal())) {
                  // With a, b and R but no total area, h comes from the radii alone. When S is
                  // also listed, the next branch solves from the area instead, so whether Area is
                  // known changes which formula is used.
                  this.computeHeightFromRadii();
                  return true;
               } else if (ids.contains(GeometryQuantity2.RadiusLarge.ordinal()) && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Radius.ordinal()) && ids.contains(GeometryQuantity2.Area.ordinal())) {
                  solveHeightFromArea(q);
                  return true;
               } else {
                  return false;
               }
            case Radius:
               // Radius from zone area and height: R = Z/(2πh). It takes precedence over the
               // base-radius formulas below.
               if (ids.contains(GeometryQuantity2.Height.ordinal()) && ids.contains(GeometryQuantity2.AreaOfZone.ordinal())) {
                  solveRadiusFromAreaOfZone(q);
                  return true;
               } else if (ids.contains(GeometryQuantity2.RadiusLarge.ordinal()) && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Area.ordinal()) && ids.contains(GeometryQuantity2.Height.ordinal())) {
                  // Here solveHeightFromArea solves for R rather than h, dividing S − πa² − πb² by
                  // 2πh.
                  solveHeightFromArea(q);
                  return true;
               } else if (ids.contains(GeometryQuantity2.RadiusLarge.ordinal()) && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal())) {
                  // R from both base radii and the height, used when neither Z nor S is available
                  // for this quantity.
                  this.computeRadiusFromHeight();
                  return true;
               } else {
                  return false;
               }
            case RadiusLarge:
               // The RadiusLarge and RadiusSmall cases mirror each other. Volume comes first, then
               // the cap formulas from R, h and the other base (split on whether S is known), then
               // total area with zone area.
               if (ids.contains(GeometryQuantity2.Volume.ordinal())
                  && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal())) {
                  // solveRadiusFromVolume works out from q itself which base radius is the other
                  // input.
                  this.solveRadiusFromVolume(q);
                  return true;
               } else if (ids.contains(GeometryQuantity2.Radius.ordinal()) && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal()) && !ids.contains(GeometryQuantity2.Area.ordinal())) {
                  this.computeRadiusLargeFromCap();
                  return true;
               } else if (ids.contains(GeometryQuantity2.Radius.ordinal()) && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal()) && ids.contains(GeometryQuantity2.Area.ordinal())) {
                  this.solveRadiusFromAreaHeight(q);
                  return true;
               } else if (ids.contains(GeometryQuantity2.AreaOfZone.ordinal())
                  && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Area.ordinal())) {
                  // S minus Z leaves the two base discs, so knowing one base radius yields the
                  // other.
                  this.solveRadiusFromArea(q);
                  return true;
               } else {
                  return false;
               }
            case RadiusSmall:
               if (ids.contains(GeometryQuantity2.Volume.ordinal())
                  && ids.contains(GeometryQuantity2.RadiusLarge.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal())) {
                  this.solveRadiusFromVolume(q);
                  return true;
               } else if (ids.contains(GeometryQuantity2.Radius.ordinal()) && ids.contains(GeometryQuantity2.RadiusLarge.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal()) && !ids.contains(GeometryQuantity2.Area.ordinal())) {
                  this.computeRadiusSmallFromCap();
                  return true;
               } else if (ids.contains(GeometryQuantity2.Radius.ordinal()) && ids.contains(GeometryQuantity2.RadiusLarge.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal()) && ids.contains(GeometryQuantity2.Area.ordinal())) {
                  this.solveRadiusFromAreaHeight(q);
                  return true;
               } else if (ids.contains(GeometryQuantity2.AreaOfZone.ordinal())
                  && ids.contains(GeometryQuantity2.RadiusLarge.ordinal())
                  && ids.contains(GeometryQuantity2.Area.ordinal())) {
                  this.solveRadiusFromArea(q);
                  return true;
               } else {
                  return false;
               }
            case Area:
               // Total area is built from the zone area when it is known. Otherwise it is built
               // from R and h, which needs all four of a, b, R and h.
               if (ids.contains(GeometryQuantity2.RadiusLarge.ordinal())
                  && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.AreaOfZone.ordinal())) {
                  this.computeAreaFromZone();
                  return true;
               } else if (ids.contains(GeometryQuantity2.RadiusLarge.ordinal())
                  && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Radius.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal())) {
                  this.computeAreaFromSegment();
                  return true;
               } else {
                  return false;
               }
            case Volume:
               // Volume depends only on the base radii and the height, never on R.
               if (ids.contains(GeometryQuantity2.RadiusLarge.ordinal())
                  && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Height.ordinal())) {
                  this.computeVolume();
                  return true;
               }

               return false;
            case AreaOfZone:
               // Zone area is 2πRh when R and h are known; otherwise it is total area minus both
               // base discs.
               if (ids.contains(GeometryQuantity2.Radius.ordinal()) && ids.contains(GeometryQuantity2.Height.ordinal())) {
                  this.computeAreaOfZoneFromRadius();
                  return true;
               } else if (ids.contains(GeometryQuantity2.RadiusLarge.ordinal())
                  && ids.contains(GeometryQuantity2.RadiusSmall.ordinal())
                  && ids.contains(GeometryQuantity2.Area.ordinal())) {
                  this.computeAreaOfZoneFromArea();
                  return true;
               } else {
                  return false;
               }
            // Any other GeometryQuantity2 constant is never derived here.
            default:
               return false;
         }
      }
   }

   public MathNode getHeight() {
      return this.height;
   }

   @Override
   public Diagnostics evaluate(int id, MathNode node) {
      // Maps the cell index to its quantity. An id outside the enum's range throws
      // ArrayIndexOutOfBoundsException before anything else runs.
      GeometryQuantity2 q = GeometryQuantity2.values()[id];
      // Only a node accepted by isValidLink is checked: the cell is refreshed, then processCell
      // validates it, and any error is returned without storing the value. A node that isn't a
      // valid link skips these checks and is stored as given.
      if (this.isValidLink(node)) {
         this.refreshCell(id);
         Diagnostics diagnostics = this.processCell(id, node);
         if (diagnostics.hasErrors()) {
            return diagnostics;
         }
      }

      // Each quantity goes through its setter, so updateValue sees both old and new nodes. Total
      // area goes through setCenter because it lives in the inherited outputValue. A null return
      // means no diagnostics to report.
      switch (q) {
         case Height:
            this.setHeight(node);
            return null;
         case Radius:
            this.setRadius(node);
            return null;
         case RadiusLarge:
            this.setRadiusLarge(node);
            return null;
         case RadiusSmall:
            this.setRadiusSmall(node);
            return null;
         case Area:
            this.setCenter(node);
            return null;
         case Volume:
            this.setVolume(node);
            return null;
         case AreaOfZone:
            this.setAreaOfZone(node);
            return null;
         default:
            return null;
      }
   }

   public MathNode getRadiusLarge() {
      return this.radiusLarge;
   }

   @Override
   public void setCell(int id, MathNode value) {
      // Writes a raw field without calling updateValue, unlike the public setters. The solve
      // methods and resetSheets write through here, so their values skip that notification path.
      GeometryQuantity2 q = GeometryQuantity2.values()[id];
      switch (q) {
         case Height:
            this.height = value;
            break;
         case Radius:
            this.radius = value;
            break;
         case RadiusLarge:
            this.radiusLarge = value;
            break;
         case RadiusSmall:
            this.radiusSmall = value;
            break;
         // Total area has no field of its own in this class; it shares the inherited outputValue.
         case Area:
            this.outputValue = value;
            break;
         case Volume:
            this.volume = value;
            break;
         // There is no default branch, so a quantity other than these seven is silently ignored.
         case AreaOfZone:
            this.areaOfZone = value;
      }
   }

   public MathNode getRadiusSmall() {
      return this.radiusSmall;
   }

   public MathNode getVolume() {
      return this.volume;
   }

   public void setAreaOfZone(MathNode value) {
      // The previous node is captured before the field is overwritten so updateValue can compare
      // old and new for this ordinal. The other setters, and setCenter, follow the same
      // capture-then-update order.
      MathNode oldValue = this.areaOfZone;
      this.areaOfZone = value;
      this.updateValue(GeometryQuantity2.AreaOfZone.ordinal(), this.areaOfZone, oldValue);
   }

   public void setHeight(MathNode value) {
      MathNode oldValue = this.height;
      this.height = value;
      this.updateValue(GeometryQuantity2.Height.ordinal(), this.height, oldValue);
   }

   public void setRadiusLarge(MathNode value) {
      MathNode oldValue = this.radiusLarge;
      this.radiusLarge = value;
      this.updateValue(GeometryQuantity2.RadiusLarge.ordinal(), this.radiusLarge, oldValue);
   }

   public void setRadiusSmall(MathNode value) {
      MathNode oldValue = this.radiusSmall;
      this.radiusSmall = value;
      this.updateValue(GeometryQuantity2.RadiusSmall.ordinal(), this.radiusSmall, oldValue);
   }

   public void setVolume(MathNode value) {
      MathNode oldValue = this.volume;
      this.volume = value;
      this.updateValue(GeometryQuantity2.Volume.ordinal(), this.volume, oldValue);
   }

   @Override
   protected void recalculate() {
      // onInit is called before the known ids are gathered, so each recalculation starts from it.
      this.onInit();
      // calculated starts as every input id plus every id already marked as output. Because it is
      // a copy, adding to it never alters inputIds or outputIds.
      ArrayList<Integer> calculated = (ArrayList<Integer>)this.inputIds.clone();
      calculated.addAll((ArrayList<Integer>)this.outputIds.clone());

      // Repeat until no further quantity can be derived from the known ones.
      boolean processed;
      do {
         processed = false;
         // The order Radius, RadiusSmall, RadiusLarge, Height, Area, Volume, AreaOfZone decides
         // which quantity is tried first. An id marked during a pass joins calculated only at the
         // pass-end addAll, so it can feed only the next pass. For example, with a, b and h
         // entered, a first pass can reach R and V, while S and Z wait for a later pass because
         // their branches need R.
         if (this.canCalculate(GeometryQuantity2.Radius, calculated)) {
            this.markOutput(GeometryQuantity2.Radius.ordinal());
            processed = true;
         }

         if (this.canCalculate(GeometryQuantity2.RadiusSmall, calculated)) {
            this.markOutput(GeometryQuantity2.RadiusSmall.ordinal());
            processed = true;
         }

         if (this.canCalculate(GeometryQuantity2.RadiusLarge, calculated)) {
            this.markOutput(GeometryQuantity2.RadiusLarge.ordinal());
            processed = true;
         }

         if (this.canCalculate(GeometryQuantity2.Height, calculated)) {
            this.markOutput(GeometryQuantity2.Height.ordinal());
            processed = true;
         }

         if (this.canCalculate(GeometryQuantity2.Area, calculated)) {
            this.markOutput(GeometryQuantity2.Area.ordinal());
            processed = true;
         }

         if (this.canCalculate(GeometryQuantity2.Volume, calculated)) {
            this.markOutput(GeometryQuantity2.Volume.ordinal());
            processed = true;
         }

         if (this.canCalculate(GeometryQuantity2.AreaOfZone, calculated)) {
            this.markOutput(GeometryQuantity2.AreaOfZone.ordinal());
            processed = true;
         }

         // This addAll is the only way calculated grows. Ids already present are appended again
         // each pass, which leaves contains unaffected.
         calculated.addAll((ArrayList<Integer>)this.outputIds.clone());
      } while (processed);
   }

   @Override
   public void clear() {
      // Nulls the six fields declared here before the inherited clear runs. Total area, held in
      // outputValue, is not reset by this method itself.
      this.radius = null;
      this.radiusSmall = null;
      this.radiusLarge = null;
      this.height = null;
      this.volume = null;
      this.areaOfZone = null;
      super.clear();
   }

   public void setRadius(MathNode value) {
      MathNode oldValue = this.radius;
      this.radius = value;
      this.updateValue(GeometryQuantity2.Radius.ordinal(), this.radius, oldValue);
   }

   // Narrows the allowed range of the entered value using the other known quantities.
   @Override
   protected Diagnostics evaluateCell(int id, MathNode node) {
      GeometryQuantity2 q = GeometryQuantity2.values()[id];
      // Diagnostics are labelled with the cell's name as cellTable reports it.
      Diagnostics diagnostics = new Diagnostics(id, this.cellTable.getName(id));
      Range range = new Range(node.getValue());
      // An overflowing value is rejected at once with a single error, and none of the range checks
      // below run.
      if (MathUtils.isOverflow(range.getValue())) {
         diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
         return diagnostics;
      } else {
         // A zero or negative entry gets a lower bound of 0, so the range handed to validateRange
         // starts at zero.
         if (range.getValue() <= 0.0) {
            range.setLowerBound(0.0);
            range.setLowerSet(true);
         }

         double R;
         // Each check below tightens a bound only when the entered value already reaches or passes
         // the limit and the current bound is also past it, so a value inside every limit leaves
         // the range as built. Checks using greaterOrEqual or lessOrEqual store their bound with
         // flag true; strict greater or less checks use false.
         switch (q) {
            case Height:
               // Height may not exceed R, nor the larger base radius a in the next check.
               if (this.radius != null) {
                  R = this.radius.getValue();
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }

               if (this.radiusLarge != null) {
                  R = this.radiusLarge.getValue();
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }

               if (this.radiusLarge != null && this.areaOfZone != null) {
                  // Limit Z/(2πa). For example, Z = 10π and a = 4 give 1.25. For a positive Z, a
                  // zero a makes the quotient infinite, so the check never fires.
                  R = this.areaOfZone.getValue() / (2.0 * this.radiusLarge.getValue() * 3.141592653589793);
                  if (MathUtils.greater(range.getValue(), R) && MathUtils.greater(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(false);
                  }
               }

               if (this.radiusSmall != null && this.areaOfZone != null) {
                  // The same quotient for the smaller base, Z/(2πb), stored with the inclusive
                  // flag.
                  R = this.areaOfZone.getValue() / (2.0 * this.radiusSmall.getValue() * 3.141592653589793);
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }

               if (this.areaOfZone != null) {
                  // Limit sqrt(Z/(2π)), with 6.283185307179586 being 2π. Z = 10π gives √5 ≈ 2.236.
                  R = MathUtils.pow(this.areaOfZone.getValue() / 6.283185307179586, 0.5);
                  if (MathUtils.greater(range.getValue(), R) && MathUtils.greater(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(false);
                  }
               }

               if (this.radius != null && this.radiusSmall != null) {
                  // Limit sqrt(R² − b²), the distance from the centre to the smaller base. R = 5
                  // and b = 3 give 4.
                  R = MathUtils.pow(
                     MathUtils.pow(this.radius.getValue(), 2.0) - MathUtils.pow(this.radiusSmall.getValue(), 2.0),
                     0.5
                  );
                  if (MathUtils.greater(range.getValue(), R) && MathUtils.greater(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(false);
                  }
               }

               if (this.radius != null && this.radiusLarge != null) {
                  // Limit R − sqrt(R² − a²). R = 5 and a = 4 give 5 − 3 = 2.
                  R = this.radius.getValue()
                     - MathUtils.pow(
                        MathUtils.pow(this.radius.getValue(), 2.0) - MathUtils.pow(this.radiusLarge.getValue(), 2.0), 0.5
                     );
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }
               break;
            case Radius:
               // The sphere radius must be at least b, strictly above a in the next check, and at
               // least h.
               if (this.radiusSmall != null) {
                  R = this.radiusSmall.getValue();
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }

               if (this.radiusLarge != null) {
                  R = this.radiusLarge.getValue();
                  if (MathUtils.less(range.getValue(), R) && MathUtils.less(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(false);
                  }
               }

               if (this.height != null) {
                  R = this.height.getValue();
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }

               if (this.areaOfZone != null) {
                  // Lower bound sqrt(Z/(2π)), the same expression that caps the height.
                  R = MathUtils.pow(this.areaOfZone.getValue() / 6.283185307179586, 0.5);
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }

               if (this.volume != null) {
                  // Lower bound cbrt(3V/(2π)), the radius of a hemisphere with volume V. V =
                  // 250π/3 gives cbrt(125) = 5.
                  R = MathUtils.pow(3.0 * this.volume.getValue() / 6.283185307179586, 0.3333333333333333);
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }

               if (this.radiusSmall != null && this.height != null) {
                  // Strict lower bound sqrt(b² + h²). b = 3 and h = 1 give √10 ≈ 3.162.
                  R = MathUtils.pow(MathUtils.pow(this.radiusSmall.getValue(), 2.0) + MathUtils.pow(this.height.getValue(), 2.0), 0.5);
                  if (MathUtils.less(range.getValue(), R) && MathUtils.less(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(false);
                  }
               }

               if (this.radiusLarge != null && this.height != null) {
                  // The one upper bound for R: (a² + h²)/(2h). a = 4 and h = 1 give 17/2 = 8.5.
                  R = (MathUtils.pow(this.radiusLarge.getValue(), 2.0) + MathUtils.pow(this.height.getValue(), 2.0))
                     / (2.0 * this.height.getValue());
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }
               break;
            case RadiusLarge:
               // The larger base radius is capped strictly by R and bounded below by b and by h.
               if (this.radius != null) {
                  R = this.radius.getValue();
                  if (MathUtils.greater(range.getValue(), R) && MathUtils.greater(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(false);
                  }
               }

               if (this.radiusSmall != null) {
                  R = this.radiusSmall.getValue();
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }

               if (this.height != null) {
                  R = this.height.getValue();
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }

               if (this.height != null && this.areaOfZone != null) {
                  // Upper bound Z/(2πh). Z = 10π and h = 1 give 5.
                  R = this.areaOfZone.getValue() / (2.0 * this.height.getValue() * 3.141592653589793);
                  if (MathUtils.greater(range.getValue(), R) && MathUtils.greater(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(false);
                  }
               }

               if (this.radius != null && this.height != null) {
                  // Lower bound sqrt(2Rh − h²). R = 5 and h = 1 give sqrt(9) = 3.
                  R = MathUtils.pow(
                     2.0 * this.radius.getValue() * this.height.getValue() - MathUtils.pow(this.height.getValue(), 2.0), 0.5
                  );
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }
               break;
            case RadiusSmall:
               // The smaller base radius is capped inclusively by R and by a.
               if (this.radius != null) {
                  R = this.radius.getValue();
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }

               if (this.radiusLarge != null) {
                  R = this.radiusLarge.getValue();
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }

               if (this.height != null && this.areaOfZone != null) {
                  // Upper bound Z/(2πh), the expression RadiusLarge uses, but inclusive here.
                  R = this.areaOfZone.getValue() / (2.0 * this.height.getValue() * 3.141592653589793);
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }

               if (this.radius != null && this.height != null) {
                  // Strict upper bound sqrt(R² − h²). R = 5 and h = 1 give √24 ≈ 4.899.
                  R = MathUtils.pow(MathUtils.pow(this.radius.getValue(), 2.0) - MathUtils.pow(this.height.getValue(), 2.0), 0.5);
                  if (MathUtils.greater(range.getValue(), R) && MathUtils.greater(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(false);
                  }
               }
               break;
            case Area:
               if (this.radius != null) {
                  // Upper bound 3πR². R = 5 gives 75π.
                  R = 3.0 * MathUtils.pow(this.radius.getValue(), 2.0) * 3.141592653589793;
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }

               // The lower bound is built from whatever is known: Z, or 2πh² when only h is known,
               // plus πa² plus πb². Without a, the small disc counts twice (n = 2), so b² also
               // covers the missing larger base. For example, Z = 10π, a = 4 and b = 3 give 35π,
               // while b = 3 alone gives 18π.
               if (this.areaOfZone != null || this.radiusLarge != null || this.radiusSmall != null || this.height != null) {
                  double largeBase = this.radiusLarge != null ? MathUtils.pow(this.radiusLarge.getValue(), 2.0) * 3.141592653589793 : 0.0;
                  double n = (double)(this.radiusLarge != null ? 1 : 2);
                  double smallBase = this.radiusSmall != null ? n * MathUtils.pow(this.radiusSmall.getValue(), 2.0) * 3.141592653589793 : 0.0;
                  double zone = this.areaOfZone != null ? this.areaOfZone.getValue() : (this.height != null ? 2.0 * MathUtils.pow(this.height.getValue(), 2.0) * 3.141592653589793 : 0.0);
                  double S = zone + largeBase + smallBase;
                  if (MathUtils.lessOrEqual(range.getValue(), S) && MathUtils.lessOrEqual(range.getLowerBound(), S)) {
                     range.setLowerBound(S);
                     range.setLowerSet(true);
                  }
               }
               break;
            case Volume:
               if (this.radius != null) {
                  // Upper bound 2πR³/3, the hemisphere volume. R = 5 gives 250π/3.
                  R = 2.0 * MathUtils.pow(this.radius.getValue(), 3.0) * 3.141592653589793 / 3.0;
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }
               break;
            case AreaOfZone:
               if (this.radius != null) {
                  // Upper bound 2πR², the hemisphere's curved area. R = 5 gives 50π.
                  R = 2.0 * MathUtils.pow(this.radius.getValue(), 2.0) * 3.141592653589793;
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }

               if (this.radiusLarge != null && this.height != null) {
                  // Strict lower bound 2πah. a = 4 and h = 1 give 8π. The next two checks use 2πbh
                  // and 2πh², both inclusive.
                  R = 2.0 * this.radiusLarge.getValue() * this.height.getValue() * 3.141592653589793;
                  if (MathUtils.less(range.getValue(), R) && MathUtils.less(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(false);
                  }
               }

               if (this.radiusSmall != null && this.height != null) {
                  R = 2.0 * this.radiusSmall.getValue() * this.height.getValue() * 3.141592653589793;
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }

               if (this.height != null) {
                  R = 2.0 * MathUtils.pow(this.height.getValue(), 2.0) * 3.141592653589793;
                  if (MathUtils.lessOrEqual(range.getValue(), R) && MathUtils.lessOrEqual(range.getLowerBound(), R)) {
                     range.setLowerBound(R);
                     range.setLowerSet(true);
                  }
               }

               // With total area known, Z is at most S − πa² − n·πb², where n = 2 when a is
               // unknown. S = 35π, a = 4 and b = 3 give 10π.
               if (this.outputValue != null) {
                  double largeBase = this.radiusLarge != null ? MathUtils.pow(this.radiusLarge.getValue(), 2.0) * 3.141592653589793 : 0.0;
                  double n = (double)(this.radiusLarge != null ? 1 : 2);
                  double smallBase = this.radiusSmall != null ? n * MathUtils.pow(this.radiusSmall.getValue(), 2.0) * 3.141592653589793 : 0.0;
                  R = this.outputValue.getValue() - largeBase - smallBase;
                  if (MathUtils.greaterOrEqual(range.getValue(), R) && MathUtils.greaterOrEqual(range.getUpperBound(), R)) {
                     range.setUpperBound(R);
                     range.setUpperSet(true);
                  }
               }
         }

         // The gathered bounds and flags go to validateRange, which fills diagnostics. The
         // diagnostics are returned whether or not a bound was tightened.
         this.validateRange(diagnostics, range.getLowerBound(), range.getLowerSet(), range.getUpperBound(), range.getUpperSet());
         return diagnostics;
      }
   }

   @Override
   public ArrayList<Object> getFlaggedList() {
      // Builds four titled groups of formula lines from model: volume, surface area, zone area and
      // supplementary rearrangements. None of these calls pass current cell values.
      ArrayList<Object> flaggedList = new ArrayList<Object>();
      LineList lineVolume = new LineList();
      lineVolume.setTitle(Messages.get("Obj\u0119to\u015b\u0107"));
      lineVolume.append(new MathLine(this.model.volumeFormula()));
      flaggedList.add(lineVolume);
      LineList lineBaseArea = new LineList();
      lineBaseArea.setTitle(Messages.get("Pole powierzchni"));
      lineBaseArea.append(new MathLine(this.model.areaFormula()));
      lineBaseArea.append(new MathLine(this.model.areaOfZoneFormula()));
      flaggedList.add(lineBaseArea);
      LineList lineArea = new LineList();
      lineArea.setTitle(Messages.get("Pole pasa sferycznego"));
      lineArea.append(new MathLine(this.model.zoneAreaFormula()));
      lineArea.append(new MathLine(this.model.areaFromZoneFormula()));
      flaggedList.add(lineArea);
      LineList lineFormulas = new LineList();
      lineFormulas.setTitle(Messages.get("Wzory uzupe\u0142niaj\u0105ce"));
      // In turn for R, h, a and b: the general formula, then the forms solved from zone area,
      // total area or volume. These are the same variants that canCalculate dispatches to.
      lineFormulas.append(new MathLine(this.model.radiusFormula()));
      lineFormulas.append(new MathLine(this.model.solveZoneVariable(GeometryQuantity2.Radius.ordinal())));
      lineFormulas.append(new MathLine(this.model.solveAreaVariable(GeometryQuantity2.Radius.ordinal()), 1));
      lineFormulas.append(new MathLine(this.model.heightFormula()));
      lineFormulas.append(new MathLine(this.model.solveZoneVariable(GeometryQuantity2.Height.ordinal())));
      lineFormulas.append(new MathLine(this.model.solveAreaVariable(GeometryQuantity2.Height.ordinal()), 1));
      lineFormulas.append(new MathLine(this.model.radiusLargeFormula()));
      lineFormulas.append(new MathLine(this.model.solveRadiusFormula(GeometryQuantity2.RadiusLarge.ordinal())));
      lineFormulas.append(new MathLine(this.model.solveBaseFromAreas(GeometryQuantity2.RadiusLarge.ordinal())));
      lineFormulas.append(new MathLine(this.model.solveForVolumeTerm(GeometryQuantity2.RadiusLarge.ordinal()), 1));
      lineFormulas.append(new MathLine(this.model.radiusSmallFormula()));
      lineFormulas.append(new MathLine(this.model.solveRadiusFormula(GeometryQuantity2.RadiusSmall.ordinal())));
      lineFormulas.append(new MathLine(this.model.solveBaseFromAreas(GeometryQuantity2.RadiusSmall.ordinal())));
      lineFormulas.append(new MathLine(this.model.solveForVolumeTerm(GeometryQuantity2.RadiusSmall.ordinal())));
      flaggedList.add(lineFormulas);
      return flaggedList;
   }

   /**
    * Total area S = 2πRh + πa² + πb². R = 5, h = 1, a = 4 and b = 3 give 10π + 16π + 9π = 35π.
    */
   public void computeAreaFromSegment() {
      // Does nothing unless all four inputs are non-null, even when canCalculate has already
      // chosen this branch.
      if (this.radius != null && this.radiusSmall != null && this.radiusLarge != null && this.height != null) {
         int id = GeometryQuantity2.Area.ordinal();
         // Log order shared by every compute and solve method: begin, general formula, input
         // values, formula with numbers, the result built from the fields, result line, end.
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.areaFormula()));
         this.calculateInputs(
            id,
            new int[]{
               GeometryQuantity2.Radius.ordinal(),
               GeometryQuantity2.RadiusLarge.ordinal(),
               GeometryQuantity2.RadiusSmall.ordinal(),
               GeometryQuantity2.Height.ordinal()
            }
         );
         this.getCalculations(id)
            .addItem(new MathLine(this.model.areaFormulaWithValues(this.radius, this.radiusLarge, this.radiusSmall, this.height)));
         MathNode areaLargeBase = CompositeExpression.multiply(CompositeExpression.power(this.radiusLarge, new Fraction(2L)), new PiTerm());
         MathNode areaSmallBase = CompositeExpression.multiply(CompositeExpression.power(this.radiusSmall, new Fraction(2L)), new PiTerm());
         MathNode areaOfZone = CompositeExpression.multiplyAll(
            this.radius, this.height, CompositeExpression.multiply(new FractionExpression(2L), new PiTerm())
         );
         // Assigned straight to outputValue, bypassing setCenter and therefore updateValue.
         this.outputValue = CompositeExpression.sumAll(areaOfZone, areaLargeBase, areaSmallBase);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, this.outputValue)));
         this.endCalculation(id);
      }
   }

   public MathNode getRadius() {
      return this.radius;
   }

   public void computeAreaFromZone() {
      // S = Z + πa² + πb², using the known zone area instead of 2πRh.
      if (this.areaOfZone != null && this.radiusSmall != null && this.radiusLarge != null) {
         int id = GeometryQuantity2.Area.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.areaOfZoneFormula()));
         this.calculateInputs(
            id, new int[]{GeometryQuantity2.AreaOfZone.ordinal(), GeometryQuantity2.RadiusLarge.ordinal(), GeometryQuantity2.RadiusSmall.ordinal()}
         );
         this.getCalculations(id).addItem(new MathLine(this.model.areaOfZoneFormulaWithValues(this.areaOfZone, this.radiusLarge, this.radiusSmall)));
         MathNode areaLargeBase = CompositeExpression.multiply(CompositeExpression.power(this.radiusLarge, new Fraction(2L)), new PiTerm());
         MathNode areaSmallBase = CompositeExpression.multiply(CompositeExpression.power(this.radiusSmall, new Fraction(2L)), new PiTerm());
         this.outputValue = CompositeExpression.sumAll(this.areaOfZone, areaLargeBase, areaSmallBase);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, this.outputValue)));
         this.endCalculation(id);
      }
   }

   @Override
   public void setCenter(MathNode value) {
      MathNode oldValue = this.outputValue;
      super.setCenter(value);
      this.updateValue(GeometryQuantity2.Area.ordinal(), this.outputValue, oldValue);
   }

   public void computeAreaOfZoneFromArea() {
      // Z = S − πa² − πb², built by negating both disc terms and summing. 35π − 16π − 9π = 10π.
      if (this.outputValue != null && this.radiusSmall != null && this.radiusLarge != null) {
         int id = GeometryQuantity2.AreaOfZone.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.areaFromZoneFormula()));
         this.calculateInputs(
            id, new int[]{GeometryQuantity2.Area.ordinal(), GeometryQuantity2.RadiusLarge.ordinal(), GeometryQuantity2.RadiusSmall.ordinal()}
         );
         this.getCalculations(id).addItem(new MathLine(this.model.areaFromZoneWithValues(this.outputValue, this.radiusLarge, this.radiusSmall)));
         MathNode areaLargeBase = CompositeExpression.negate(
            CompositeExpression.multiply(CompositeExpression.power(this.radiusLarge, new Fraction(2L)), new PiTerm())
         );
         MathNode areaSmallBase = CompositeExpression.negate(
            CompositeExpression.multiply(CompositeExpression.power(this.radiusSmall, new Fraction(2L)), new PiTerm())
         );
         this.areaOfZone = CompositeExpression.sumAll(this.outputValue, areaLargeBase, areaSmallBase);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, this.areaOfZone)));
         this.endCalculation(id);
      }
   }

   public void computeAreaOfZoneFromRadius() {
      // Z = 2πRh. R = 5 and h = 1 give 10π. The result is stored straight into the field.
      if (this.radius != null && this.height != null) {
         int id = GeometryQuantity2.AreaOfZone.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.zoneAreaFormula()));
         this.calculateInputs(id, new int[]{GeometryQuantity2.Radius.ordinal(), GeometryQuantity2.Height.ordinal()});
         this.getCalculations(id).addItem(new MathLine(this.model.zoneAreaWithValues(this.radius, this.height)));
         this.areaOfZone = CompositeExpression.multiplyAll(
            this.radius, this.height, CompositeExpression.multiply(new FractionExpression(2L), new PiTerm())
         );
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, this.areaOfZone)));
         this.endCalculation(id);
      }
   }

   /**
    * Solves one base radius from S, Z and the other base radius. q = RadiusLarge uses RadiusSmall
    * as the other input; any other q uses RadiusLarge.
    */
   public void solveRadiusFromArea(GeometryQuantity2 q) {
      GeometryQuantity2 s = GeometryQuantity2.RadiusLarge;
      if (q == GeometryQuantity2.RadiusLarge) {
         s = GeometryQuantity2.RadiusSmall;
      }

      int radiusId = s.ordinal();
      // This local radius is the other base radius read by ordinal, not the sphere radius field.
      MathNode radius = this.getCellValue(radiusId);
      if (this.outputValue != null && radius != null && this.areaOfZone != null) {
         int id = q.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.solveRadiusFormula(id)));
         this.calculateInputs(id, new int[]{GeometryQuantity2.Area.ordinal(), radiusId, GeometryQuantity2.AreaOfZone.ordinal()});
         this.getCalculations(id).addItem(new MathLine(this.model.solveRadiusFormulaWithValues(id, this.outputValue, this.areaOfZone, radius)));
         MathNode areaSectorInverted = CompositeExpression.negate(
            CompositeExpression.multiply(CompositeExpression.power(radius, new Fraction(2L)), new PiTerm())
         );
         // Quotient (S − Z − π·other²)/π with exponent 1/2, π being added as the divisor term. S =
         // 35π, Z = 10π and other b = 3 give sqrt(16) = 4.
         CompositeExpression expression = new CompositeExpression(
            CompositeExpression.sumAll(this.outputValue, CompositeExpression.negate(this.areaOfZone), areaSectorInverted),
            CompositeExpression.Operator.Division,
            new Fraction(1L, 2L)
         );
         expression.addTerm(new PiTerm());
         expression.reset();
         // Written through setCell, so no updateValue call is made.
         this.setCell(id, expression);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, expression)));
         this.endCalculation(id);
      }
   }

   /**
    * Same base-radius solve as solveRadiusFromArea, but with 2πRh taking the place of a known Z.
    * It needs S, R, h and the other base radius.
    */
   public void solveRadiusFromAreaHeight(GeometryQuantity2 q) {
      GeometryQuantity2 s = GeometryQuantity2.RadiusLarge;
      if (q == GeometryQuantity2.RadiusLarge) {
         s = GeometryQuantity2.RadiusSmall;
      }

      int radiusId = s.ordinal();
      MathNode radius = this.getCellValue(radiusId);
      if (this.outputValue != null && radius != null && this.height != null && this.radius != null) {
         int id = q.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.solveBaseFromAreas(id)));
         this.calculateInputs(
            id, new int[]{GeometryQuantity2.Area.ordinal(), radiusId, GeometryQuantity2.Height.ordinal(), GeometryQuantity2.Radius.ordinal()}
         );
         this.getCalculations(id).addItem(new MathLine(this.model.solveBaseFromAreasWithValues(id, this.outputValue, this.radius, this.height, radius)));
         MathNode areaSmallBase = CompositeExpression.negate(
            CompositeExpression.multiply(CompositeExpression.power(radius, new Fraction(2L)), new PiTerm())
         );
         MathNode areaOfZone = CompositeExpression.negate(
            CompositeExpression.multiplyAll(this.radius, this.height, CompositeExpression.multiply(new FractionExpression(2L), new PiTerm()))
         );
         // sqrt((S − 2πRh − π·other²)/π). S = 35π, R = 5, h = 1 and other b = 3 give sqrt(35 − 10
         // − 9) = 4.
         CompositeExpression expression = new CompositeExpression(
            CompositeExpression.sumAll(this.outputValue, areaOfZone, areaSmallBase), CompositeExpression.Operator.Division, new Fraction(1L, 2L)
         );
         expression.addTerm(new PiTerm());
         expression.reset();
         this.setCell(id, expression);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, expression)));
         this.endCalculation(id);
      }
   }

   /**
    * Inverts V = πh/6·(3a² + 3b² + h²) for one base radius. The other base is chosen from q as in
    * solveRadiusFromArea.
    */
   public void solveRadiusFromVolume(GeometryQuantity2 q) {
      GeometryQuantity2 s = GeometryQuantity2.RadiusLarge;
      if (q == GeometryQuantity2.RadiusLarge) {
         s = GeometryQuantity2.RadiusSmall;
      }

      int radiusId = s.ordinal();
      MathNode radius = this.getCellValue(radiusId);
      if (this.volume != null && radius != null && this.height != null) {
         int id = q.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.solveForVolumeTerm(id)));
         this.calculateInputs(id, new int[]{GeometryQuantity2.Volume.ordinal(), radiusId, GeometryQuantity2.Height.ordinal()});
         this.getCalculations(id).addItem(new MathLine(this.model.solveForVolumeTermWithValues(id, this.volume, this.height, radius)));
         MathNode radiusSquare = CompositeExpression.power(radius, new Fraction(2L));
         MathNode heightSquare = CompositeExpression.power(this.height, new Fraction(2L));
         CompositeExpression expression = new CompositeExpression(
            CompositeExpression.multiply(this.volume, new FractionExpression(2L)), CompositeExpression.Operator.Division
         );
         expression.addTerm(CompositeExpression.multiply(this.height, new PiTerm()));
         expression.reset();
         // r = sqrt(2V/(πh) − other² − h²/3). V = 38π/3, h = 1 and b = 3 give 76/3 − 9 − 1/3 = 16,
         // so r = 4.
         MathNode term = CompositeExpression.sumAll(
            expression,
            CompositeExpression.negate(radiusSquare),
            CompositeExpression.negate(CompositeExpression.multiply(heightSquare, new FractionExpression(1L, 3L)))
         );
         MathNode result = CompositeExpression.power(term, new Fraction(1L, 2L));
         this.setCell(id, result);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, result)));
         this.endCalculation(id);
      }
   }

   /**
    * h = sqrt(R² − b²) − sqrt(R² − a²), the difference of the centre-to-base distances measured on
    * one side of the centre. R = 5, a = 4 and b = 3 give 4 − 3 = 1.
    */
   public void computeHeightFromRadii() {
      if (this.radius != null && this.radiusLarge != null && this.radiusSmall != null) {
         int id = GeometryQuantity2.Height.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.heightFormula()));
         this.calculateInputs(
            id,
            new int[]{GeometryQuantity2.Radius.ordinal(), GeometryQuantity2.RadiusLarge.ordinal(), GeometryQuantity2.RadiusSmall.ordinal()}
         );
         this.getCalculations(id).addItem(new MathLine(this.model.heightFormulaWithValues(this.radius, this.radiusLarge, this.radiusSmall)));
         MathNode radiusLargeSq = CompositeExpression.negate(CompositeExpression.power(this.radiusLarge, new Fraction(2L)));
         MathNode radiusSmallSq = CompositeExpression.negate(CompositeExpression.power(this.radiusSmall, new Fraction(2L)));
         MathNode radiusSq = CompositeExpression.power(this.radius, new Fraction(2L));
         MathNode result = CompositeExpression.add(
            CompositeExpression.power(CompositeExpression.add(radiusSq, radiusSmallSq), new Fraction(1L, 2L)),
            CompositeExpression.negate(CompositeExpression.power(CompositeExpression.add(radiusSq, radiusLargeSq), new Fraction(1L, 2L)))
         );
         this.setCell(id, result);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, result)));
         this.endCalculation(id);
      }
   }

   /**
    * R = sqrt(a² + ((a² − b² − h²)/(2h))²). a = 4, b = 3 and h = 1 give 6/2 = 3, then 16 + 9 = 25,
    * so R = 5.
    */
   public void computeRadiusFromHeight() {
      if (this.height != null && this.radiusLarge != null && this.radiusSmall != null) {
         int id = GeometryQuantity2.Radius.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.radiusFormula()));
         this.calculateInputs(
            id,
            new int[]{GeometryQuantity2.Height.ordinal(), GeometryQuantity2.RadiusLarge.ordinal(), GeometryQuantity2.RadiusSmall.ordinal()}
         );
         this.getCalculations(id).addItem(new MathLine(this.model.radiusFormulaWithValues(this.radiusLarge, this.radiusSmall, this.height)));
         MathNode radiusLargeSq = CompositeExpression.power(this.radiusLarge, new Fraction(2L));
         MathNode radiusSmallSq = CompositeExpression.negate(CompositeExpression.power(this.radiusSmall, new Fraction(2L)));
         MathNode heightSq = CompositeExpression.negate(CompositeExpression.power(this.height, new Fraction(2L)));
         // Fraction(2) squares the quotient, and the divisor 2h is added as its term before reset.
         CompositeExpression expression = new CompositeExpression(
            CompositeExpression.sumAll(radiusLargeSq, radiusSmallSq, heightSq), CompositeExpression.Operator.Division, new Fraction(2L)
         );
         expression.addTerm(CompositeExpression.multiply(new FractionExpression(2L), this.height));
         expression.reset();
         MathNode result = CompositeExpression.power(CompositeExpression.add(radiusLargeSq, expression), new Fraction(1L, 2L));
         this.setCell(id, result);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, result)));
         this.endCalculation(id);
      }
   }

   /**
    * a = sqrt(b² − h² + 2h·sqrt(R² − b²)). R = 5, b = 3 and h = 1 give sqrt(9 − 1 + 8) = 4.
    */
   public void computeRadiusLargeFromCap() {
      int radiusId = GeometryQuantity2.RadiusSmall.ordinal();
      // b is read through getCellValue by ordinal, which returns the radiusSmall field.
      MathNode radius = this.getCellValue(radiusId);
      if (this.radius != null && radius != null && this.height != null) {
         int id = GeometryQuantity2.RadiusLarge.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.radiusLargeFormula()));
         this.calculateInputs(id, new int[]{GeometryQuantity2.Radius.ordinal(), radiusId, GeometryQuantity2.Height.ordinal()});
         this.getCalculations(id).addItem(new MathLine(this.model.radiusLargeFormulaWithValues(this.radius, radius, this.height)));
         MathNode radiusSmallSq = CompositeExpression.power(radius, new Fraction(2L));
         MathNode heightSq = CompositeExpression.negate(CompositeExpression.power(this.height, new Fraction(2L)));
         MathNode radiusDiff = CompositeExpression.power(
            CompositeExpression.add(CompositeExpression.power(this.radius, new Fraction(2L)), CompositeExpression.negate(radiusSmallSq)),
            new Fraction(1L, 2L)
         );
         MathNode result = CompositeExpression.power(
            CompositeExpression.sumAll(
               radiusSmallSq, heightSq, CompositeExpression.multiplyAll(new FractionExpression(2L), this.height, radiusDiff)
            ),
            new Fraction(1L, 2L)
         );
         this.setCell(id, result);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, result)));
         this.endCalculation(id);
      }
   }

   /**
    * V = πh/6·(3a² + 3b² + h²). a = 4, b = 3 and h = 1 give π/6·76 = 38π/3. The result is assigned
    * straight to the field.
    */
   public void computeVolume() {
      if (this.radiusLarge != null && this.radiusSmall != null && this.height != null) {
         int id = GeometryQuantity2.Volume.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.volumeFormula()));
         this.calculateInputs(
            id,
            new int[]{GeometryQuantity2.Height.ordinal(), GeometryQuantity2.RadiusLarge.ordinal(), GeometryQuantity2.RadiusSmall.ordinal()}
         );
         this.getCalculations(id).addItem(new MathLine(this.model.volumeFormulaWithValues(this.radiusLarge, this.radiusSmall, this.height)));
         MathNode radiusLargeSquare = CompositeExpression.power(this.radiusLarge, new Fraction(2L));
         MathNode radiusSmallSquare = CompositeExpression.power(this.radiusSmall, new Fraction(2L));
         MathNode heightSquare = CompositeExpression.power(this.height, new Fraction(2L));
         this.volume = CompositeExpression.multiplyAll(
            CompositeExpression.sumAll(
               CompositeExpression.multiply(new FractionExpression(3L), radiusLargeSquare),
               CompositeExpression.multiply(new FractionExpression(3L), radiusSmallSquare),
               heightSquare
            ),
            CompositeExpression.multiply(this.height, new FractionExpression(1L, 6L)),
            new PiTerm()
         );
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, this.volume)));
         this.endCalculation(id);
      }
   }

   public MathNode getAreaOfZone() {
      return this.areaOfZone;
   }

   /**
    * Solves q, Height or Radius, from Z = 2πRh by dividing Z by 2π times the other one. q = Radius
    * divides by 2πh; any other q divides by 2πR. Z = 10π and R = 5 give h = 1.
    */
   public void solveRadiusFromAreaOfZone(GeometryQuantity2 q) {
      GeometryQuantity2 s = GeometryQuantity2.Radius;
      if (q == GeometryQuantity2.Radius) {
         s = GeometryQuantity2.Height;
      }

      int otherId = s.ordinal();
      MathNode other = this.getCellValue(otherId);
      if (this.areaOfZone != null && other != null) {
         int id = q.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.solveZoneVariable(id)));
         this.calculateInputs(id, new int[]{GeometryQuantity2.AreaOfZone.ordinal(), otherId});
         this.getCalculations(id).addItem(new MathLine(this.model.solveZoneVariableWithValues(id, this.areaOfZone, other)));
         // The numerator is a clone of areaOfZone rather than the field's node itself.
         CompositeExpression expression = new CompositeExpression(this.areaOfZone.clone(), CompositeExpression.Operator.Division);
         expression.addTerm(CompositeExpression.multiplyAll(other, new FractionExpression(2L), new PiTerm()));
         expression.reset();
         this.setCell(id, expression);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, expression)));
         this.endCalculation(id);
      }
   }

   /**
    * b = sqrt(a² − h² − 2h·sqrt(R² − a²)). R = 5, a = 4 and h = 1 give sqrt(16 − 1 − 6) = 3.
    */
   public void computeRadiusSmallFromCap() {
      int radiusLargeId = GeometryQuantity2.RadiusLarge.ordinal();
      MathNode radiusLarge = this.getCellValue(radiusLargeId);
      if (this.radius != null && radiusLarge != null && this.height != null) {
         int id = GeometryQuantity2.RadiusSmall.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.radiusSmallFormula()));
         this.calculateInputs(id, new int[]{GeometryQuantity2.Radius.ordinal(), radiusLargeId, GeometryQuantity2.Height.ordinal()});
         this.getCalculations(id).addItem(new MathLine(this.model.radiusSmallFormulaWithValues(this.radius, radiusLarge, this.height)));
         MathNode radiusLargeSq = CompositeExpression.power(radiusLarge, new Fraction(2L));
         MathNode heightSq = CompositeExpression.negate(CompositeExpression.power(this.height, new Fraction(2L)));
         MathNode sqrtTerm = CompositeExpression.power(
            CompositeExpression.add(CompositeExpression.power(this.radius, new Fraction(2L)), CompositeExpression.negate(radiusLargeSq)),
            new Fraction(1L, 2L)
         );
         MathNode result = CompositeExpression.power(
            CompositeExpression.sumAll(
               radiusLargeSq, heightSq, CompositeExpression.negate(CompositeExpression.multiplyAll(new FractionExpression(2L), this.height, sqrtTerm))
            ),
            new Fraction(1L, 2L)
         );
         this.setCell(id, result);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, result)));
         this.endCalculation(id);
      }
   }

   @Override
   public void resetSheets() {
      // Empties only the derived cells, through setCell, so entered inputs keep their values. The
      // inherited reset runs afterwards.
      for (Integer id : (ArrayList<Integer>)this.outputIds) {
         this.setCell(id, null);
      }

      super.resetSheets();
   }

   @Override
   public String getTitle() {
      return getTitle6();
   }

   public void solveHeightFromArea(GeometryQuantity2 q) {
      // Solves q, Height or Radius, from S = 2πRh + πa² + πb² as (S − πa² − πb²)/(2π·other). q =
      // Radius divides by 2πh; any other q divides by 2πR.
      GeometryQuantity2 s = GeometryQuantity2.Radius;
      if (q == GeometryQuantity2.Radius) {
         s = GeometryQuantity2.Height;
      }

      int otherId = s.ordinal();
      MathNode other = this.getCellValue(otherId);
      // Both base radii are required because their discs are subtracted. S = 35π, a = 4, b = 3 and
      // R = 5 give 10π/(10π) = 1.
      if (this.outputValue != null && other != null && this.radiusLarge != null && this.radiusSmall != null) {
         int id = q.ordinal();
         this.beginCalculation(id);
         this.getCalculations(id).addItem(new MathLine(this.model.solveAreaVariable(id)));
         this.calculateInputs(
            id, new int[]{GeometryQuantity2.Area.ordinal(), otherId, GeometryQuantity2.RadiusLarge.ordinal(), GeometryQuantity2.RadiusSmall.ordinal()}
         );
         this.getCalculations(id)
            .addItem(
               new MathLine(this.model.solveAreaVariableWithValues(id, this.outputValue, this.radiusLarge, this.radiusSmall, other))
            );
         MathNode radiusLargeSq = CompositeExpression.negate(
            CompositeExpression.multiply(CompositeExpression.power(this.radiusLarge, new Fraction(2L)), new PiTerm())
         );
         MathNode radiusSmallSq = CompositeExpression.negate(
            CompositeExpression.multiply(CompositeExpression.power(this.radiusSmall, new Fraction(2L)), new PiTerm())
         );
         CompositeExpression expression = new CompositeExpression(
            CompositeExpression.sumAll(this.outputValue, radiusLargeSq, radiusSmallSq), CompositeExpression.Operator.Division
         );
         expression.addTerm(CompositeExpression.multiplyAll(other, new FractionExpression(2L), new PiTerm()));
         expression.reset();
         this.setCell(id, expression);
         this.getCalculations(id).addItem(new MathLine(this.model.resultFormula(id, expression)));
         this.endCalculation(id);
      }
   }

   @Override
   public MathNode getCellValue(int id) {
      // Reads a quantity by ordinal. Area comes from the inherited getPivot rather than a field
      // here, and a quantity outside these seven yields null.
      GeometryQuantity2 q = GeometryQuantity2.values()[id];
      switch (q) {
         case Height:
            return this.getHeight();
         case Radius:
            return this.getRadius();
         case RadiusLarge:
            return this.getRadiusLarge();
         case RadiusSmall:
            return this.getRadiusSmall();
         case Area:
            return this.getPivot();
         case Volume:
            return this.getVolume();
         case AreaOfZone:
            return this.getAreaOfZone();
         default:
            return null;
      }
   }

   public ShapeFactorySphericalSegment(ArgumentTable cellTable) {
      // Uses the default labels from SphereSegmentFormulas as the name map.
      this(cellTable, SphereSegmentFormulas.getLabels());
   }

   public ShapeFactorySphericalSegment(ArgumentTable cellTable, LinkedHashMap names) {
      this.cellTable = cellTable;
      this.names = names;
      // model is created from the same table and name map just stored on this instance.
      this.model = new SphereSegmentFormulas(cellTable, names);
   }
}
