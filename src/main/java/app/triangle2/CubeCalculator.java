/*
 * Solves a cube: from whichever of its eleven quantities have been entered, it derives the rest
 * and records a worked calculation for each derived value. Each quantity lives in its own field,
 * except Area and PerimeterBase, which sit in the inherited outputValue and inputValue.
 * recalculate repeatedly asks canDerive whether each target can be filled from the quantities
 * already known, and canDerive calls the matching derive method. Some derive methods compute the
 * result here with CompositeExpression. Face quantities are delegated to a square solver and
 * sphere quantities to two sphere solvers, whose formula sheets and steps are then spliced into
 * this calculator's own sheet. evaluate validates user input through evaluateCell before storing
 * it with the property's setter.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FormatState;
import i18n.Messages;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;

/**
 * The fields declared below are indexed by ShapeProperty ordinals in setCell and getCellValue.
 * Area and PerimeterBase have no field of their own and use the inherited outputValue and
 * inputValue instead.
 */
public class CubeCalculator extends AbstractFormula{
   private MathNode sideLength, volume;
   private MathNode spaceDiagonal, faceDiagonal, faceArea;
   private MathNode inradius, circumradius;
   private MathNode insphereVolume, circumsphereVolume;
   /**
    * Helper solvers are created lazily by the reset methods and reused afterwards. Their argument
    * tables share entries with this calculator's cellTable.
    */
   private SquareFigure faceSolver;
   private SphereCalculator insphereSolver, circumsphereSolver;
   /**
    * Supplies every formula line, substitution line and term formatter used in the worked
    * calculations. It is built from the same cellTable and labels as this calculator.
    */
   private SolidFormulas formulas;

   /**
    * Uses the default solid formula table, and through the one-argument constructor the default
    * labels.
    */
   public CubeCalculator() {
      this(SolidFormulas.buildFormulaTable());
   }

   /**
    * Maps a cube property onto the matching cell of the circumsphere solver. Only Circumradius and
    * CircumsphereVolume have a mapping; any other property yields null.
    */
   private SphereQuantity circumsphereKey(ShapeProperty source) {
      switch (source) {
         case Circumradius:
            return SphereQuantity.Radius;
         case CircumsphereVolume:
            return SphereQuantity.Volume;
      }
      return null;
   }

   /**
    * Same mapping as circumsphereKey, but for the insphere solver: Inradius maps to the radius and
    * InsphereVolume to the volume; anything else gives null.
    */
   private SphereQuantity insphereKey(ShapeProperty source) {
      switch (source) {
         case Inradius:
            return SphereQuantity.Radius;
         case InsphereVolume:
            return SphereQuantity.Volume;
      }
      return null;
   }

   /**
    * On first use, builds the sphere solver's table and puts the cube's Circumradius and
    * CircumsphereVolume arguments into the radius and volume slots. Later calls only clear the
    * existing solver, so values left by an earlier derivation do not leak into the next one.
    */
   private void resetCircumsphereSolver() {
      if (circumsphereSolver == null) {
         ArgumentTable cellTable = SphereFormulas.createVariables();
         // Copying this calculator's arguments in makes the sphere solver's formulas show the
         // cube's labels rather than generic sphere labels.
         cellTable.copyToIndex(SphereQuantity.Radius.ordinal(), this.cellTable.getArgument(ShapeProperty.Circumradius.ordinal()));
         cellTable.copyToIndex(SphereQuantity.Volume.ordinal(), this.cellTable.getArgument(ShapeProperty.CircumsphereVolume.ordinal()));
         circumsphereSolver = new SphereCalculator(cellTable);
      } else {
         circumsphereSolver.clear();
      }
   }

   /**
    * Mirror of resetCircumsphereSolver for the inscribed sphere, wiring Inradius and
    * InsphereVolume into the sphere table.
    */
   private void resetInsphereSolver() {
      if (insphereSolver == null) {
         ArgumentTable cellTable = SphereFormulas.createVariables();
         cellTable.copyToIndex(SphereQuantity.Radius.ordinal(), this.cellTable.getArgument(ShapeProperty.Inradius.ordinal()));
         cellTable.copyToIndex(SphereQuantity.Volume.ordinal(), this.cellTable.getArgument(ShapeProperty.InsphereVolume.ordinal()));
         insphereSolver = new SphereCalculator(cellTable);
      } else {
         insphereSolver.clear();
      }
   }

   /**
    * Builds or clears the square solver used for one face. The face's side, area and diagonal
    * slots are tied to the cube's SideLength, FaceArea and FaceDiagonal arguments. The face
    * perimeter slot keeps the square table's own argument.
    */
   private void resetFaceSolver() {
      if (faceSolver == null) {
         ArgumentTable cellTable = SquareFormulas.buildTable();
         cellTable.copyToIndex(SquareQuantity.Side.ordinal(), this.cellTable.getArgument(ShapeProperty.SideLength.ordinal()));
         cellTable.copyToIndex(SquareQuantity.Area.ordinal(), this.cellTable.getArgument(ShapeProperty.FaceArea.ordinal()));
         cellTable.copyToIndex(SquareQuantity.Diagonal.ordinal(), this.cellTable.getArgument(ShapeProperty.FaceDiagonal.ordinal()));
         faceSolver = new SquareFigure(cellTable);
      } else {
         faceSolver.clear();
      }
   }

   /**
    * Returns true when it has run a derivation for target from some quantity in known, a list of
    * ShapeProperty ordinals. The branches are tried in the order written, so the first available
    * source wins. For example, when both PerimeterBase and Volume are known, SideLength comes from
    * the perimeter. Because the derive methods are called here, this check has side effects.
    */
   private boolean canDerive(ShapeProperty target, ArrayList known) {
      // A target that is already known, whether entered or derived in an earlier pass, is never
      // derived again. Without this check, recalculate could overwrite inputs.
      if (known.contains(target.ordinal())) return false;
      switch (target) {
         case SpaceDiagonal:
            if (known.contains(ShapeProperty.SideLength.ordinal())) {
               deriveSpaceDiagonalFromSide();
               return true;
            }
            if (known.contains(ShapeProperty.Circumradius.ordinal())) {
               // With SpaceDiagonal as its target, deriveEdgeFromRadius reads Circumradius and
               // doubles it. For example, R = √3 gives a diagonal of 2√3.
               deriveEdgeFromRadius(target);
               return true;
            }
            break;
         // SideLength is the hub from which Area, PerimeterBase, Volume and the face quantities
         // are derived. For that reason it has the most sources, and the checks run from
         // PerimeterBase down to Circumradius.
         case SideLength:
            if (known.contains(ShapeProperty.PerimeterBase.ordinal())) {
               deriveSideFromPerimeter();
               return true;
            }
            else if (known.contains(ShapeProperty.SpaceDiagonal.ordinal())) {
               deriveSideFromSpaceDiagonal();
               return true;
            }
            else if (known.contains(ShapeProperty.Area.ordinal())) {
               deriveSideFromArea();
               return true;
            }
            else if (known.contains(ShapeProperty.Volume.ordinal())) {
               deriveSideFromVolume();
               return true;
            }
            else if (known.contains(ShapeProperty.FaceDiagonal.ordinal())) {
               deriveSideFromFaceDiagonal();
               return true;
            }
            else if (known.contains(ShapeProperty.FaceArea.ordinal())) {
               deriveSideFromFaceArea();
               return true;
            }
            else if (known.contains(ShapeProperty.Inradius.ordinal())) {
               // With SideLength as its target, deriveEdgeFromRadius reads Inradius and doubles
               // it, so r = 1 gives a side of 2.
               deriveEdgeFromRadius(target);
               return true;
            }
            else if (known.contains(ShapeProperty.Circumradius.ordinal())) {
               deriveSideFromCircumradius();
               return true;
            }
            break;
         case Area:
            if (known.contains(ShapeProperty.SideLength.ordinal())) {
               deriveAreaFromSide();
               return true;
            }
            break;
         case PerimeterBase:
            if (known.contains(ShapeProperty.SideLength.ordinal())) {
               derivePerimeterFromSide();
               return true;
            }
            break;
         case Volume:
            if (known.contains(ShapeProperty.SideLength.ordinal())) {
               deriveVolumeFromSide();
               return true;
            }
            break;
         case FaceDiagonal:
            if (known.contains(ShapeProperty.SideLength.ordinal())) {
               deriveFaceDiagonalFromSide();
               return true;
            }
            break;
         case FaceArea:
            if (known.contains(ShapeProperty.SideLength.ordinal())) {
               deriveFaceAreaFromSide();
               return true;
            }
            break;
         // Circumradius prefers Inradius, then SpaceDiagonal (halved), then SideLength, and falls
         // back to the sphere solver only when just CircumsphereVolume is known.
         case Circumradius:
            if (known.contains(ShapeProperty.Inradius.ordinal())) {
               deriveCircumradiusFromInradius();
               return true;
            } else if (known.contains(ShapeProperty.SpaceDiagonal.ordinal())) {
               deriveRadiusFromEdge(target);
               return true;
            } else if (known.contains(ShapeProperty.SideLength.ordinal())) {
               deriveCircumradiusFromSide();
               return true;
            } else if (known.contains(ShapeProperty.CircumsphereVolume.ordinal())) {
               deriveCircumsphereFrom(target, ShapeProperty.CircumsphereVolume);
               return true;
            }
            break;
         // For Inradius, deriveRadiusFromEdge picks SideLength as the source and halves it.
         case Inradius:
            if (known.contains(ShapeProperty.Circumradius.ordinal())) {
               deriveInradiusFromCircumradius();
               return true;
            } else if (known.contains(ShapeProperty.SideLength.ordinal())) {
               deriveRadiusFromEdge(target);
               return true;
            } else if (known.contains(ShapeProperty.InsphereVolume.ordinal())) {
               deriveInsphereFrom(target, ShapeProperty.InsphereVolume);
               return true;
            }
            break;
         case CircumsphereVolume:
            if (known.contains(ShapeProperty.InsphereVolume.ordinal())) {
               deriveCircumsphereVolumeFromInsphere();
               return true;
            } else if (known.contains(ShapeProperty.Circumradius.ordinal())) {
               deriveCircumsphereFrom(target, ShapeProperty.Circumradius);
               return true;
            }
            break;
         case InsphereVolume:
            if (known.contains(ShapeProperty.CircumsphereVolume.ordinal())) {
               deriveInsphereVolumeFromCircumsphere();
               return true;
            } else if (known.contains(ShapeProperty.Inradius.ordinal())) {
               deriveInsphereFrom(target, ShapeProperty.Inradius);
               return true;
            }
            break;
      }
      // Reached when the target has no source among the known quantities on this pass. It may
      // still succeed on a later pass, once more quantities are known.
      return false;
   }

   /**
    * Hands the face diagonal to the square solver, then copies that solver's side value, formula
    * sheet and steps into this calculator's SideLength sheet. The perimeter, face area and face
    * diagonal derivations below follow the same sequence.
    */
   public void deriveSideFromFaceDiagonal() {
      if (faceDiagonal != null) {
         resetFaceSolver();
         if (faceSolver != null) {
            int destId = ShapeProperty.SideLength.ordinal();
            // Evaluating the diagonal slot makes the square solver fill its own side cell, which
            // is read back below.
            faceSolver.evaluate(SquareQuantity.Diagonal.ordinal(), faceDiagonal);
            SquareQuantity sideQty = SquareQuantity.Side;
            // If the square solver produced no side, for example because it rejected the input,
            // the method returns before beginCalculation. No sheet is then opened for SideLength.
            if (faceSolver.getCellValue(sideQty.ordinal()) == null) {
               return;
            }
            // beginCalculation must come before the formula sheet and steps are appended, and
            // endCalculation must close them. The sub-solver's steps are appended after the value
            // is stored with setCell.
            beginCalculation(destId);
            faceSolver.expandLists(sideQty.ordinal());
            appendPart(destId, faceSolver.getFormulaSheet(sideQty.ordinal()));
            calculateInputs(destId, new int[] { ShapeProperty.FaceDiagonal.ordinal() });
            setCell(destId, faceSolver.getCellValue(sideQty.ordinal()));
            appendList(destId, faceSolver.getCalculations(sideQty.ordinal()), 0);
            endCalculation(destId);
         }
      }
   }

   /**
    * Side equals the space diagonal times √3/3. For example, d = 3√3 gives 3√3·√3 = 9, and 9·1/3 =
    * 3. The product is built in two multiplications and then formatted as the final step.
    */
   public void deriveSideFromSpaceDiagonal() {
      if (spaceDiagonal != null) {
         int destId = ShapeProperty.SideLength.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.sideFromSpaceDiagonalFormula()));
         calculateInputs(destId, new int[] { ShapeProperty.SpaceDiagonal.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.sideFromSpaceDiagonalSubstitution(spaceDiagonal)));
         MathNode sqrtTerm = MathUtils.createSquareRoot(3, 1);
         sideLength = CompositeExpression.multiply(spaceDiagonal, sqrtTerm);
         sideLength = CompositeExpression.multiply(sideLength, new FractionExpression(1, 3));
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, sideLength)));
         endCalculation(destId);
      }
   }

   /**
    * Validates a non-null value first and returns the diagnostics when they contain errors. It
    * then stores the value through the property's setter and returns null. A null value skips
    * validation, so it reaches the setter and clears the cell.
    */
   @Override
   public Diagnostics evaluate(int cellId, MathNode value) {
      ShapeProperty target = ShapeProperty.values()[cellId];
      if (isValidLink(value)) {
         refreshCell(cellId);
         Diagnostics diag = processCell(cellId, value);
         if (diag.hasErrors()) return diag;
      }
      // Each case routes to the public setter rather than setCell, so that updateValue receives
      // the old and new values.
      switch (target) {
         case SpaceDiagonal:
            setSpaceDiagonal(value);
            return null;
         case SideLength:
            setSideLength(value);
            return null;
         case Area:
            // Area is stored through the inherited setCenter, which this class overrides to report
            // the change.
            setCenter(value);
            return null;
         case PerimeterBase:
            // PerimeterBase is stored through the inherited setOrigin, also overridden to report
            // the change.
            setOrigin(value);
            return null;
         case Volume:
            setVolume(value);
            return null;
         case FaceDiagonal:
            setFaceDiagonal(value);
            return null;
         case FaceArea:
            setFaceArea(value);
            return null;
         case Circumradius:
            setCircumradius(value);
            return null;
         case Inradius:
            setInradius(value);
            return null;
         case CircumsphereVolume:
            setCircumsphereVolume(value);
            return null;
         case InsphereVolume:
            setInsphereVolume(value);
            return null;
      }
      return null;
   }

   /**
    * Side is the volume raised to the power 1/3, kept as an exact expression. For example, 27
    * gives 3 and 2 gives the cube root of 2.
    */
   public void deriveSideFromVolume() {
      if (volume != null) {
         int destId = ShapeProperty.SideLength.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.sideFromVolumeFormula()));
         calculateInputs(destId, new int[] { ShapeProperty.Volume.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.sideFromVolumeSubstitution(volume)));
         sideLength = CompositeExpression.power(volume, new Fraction(1, 3));
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, sideLength)));
         endCalculation(destId);
      }
   }

   /**
    * Stores a value without calling updateValue. The derive methods use it to store a computed
    * result, and resetSheets uses it to null derived cells. Setters remain the path for user
    * edits.
    */
   @Override
   public void setCell(int cellId, MathNode value) {
      ShapeProperty targetRacer = ShapeProperty.values()[cellId];
      switch (targetRacer) {
         case SpaceDiagonal:
            spaceDiagonal = value;
            break;
         case SideLength:
            sideLength = value;
            break;
         case Area:
            outputValue = value;
            break;
         case PerimeterBase:
            inputValue = value;
            break;
         case Volume:
            volume = value;
            break;
         case FaceDiagonal:
            faceDiagonal = value;
            break;
         case FaceArea:
            faceArea = value;
            break;
         case Circumradius:
            circumradius = value;
            break;
         case Inradius:
            inradius = value;
            break;
         case CircumsphereVolume:
            circumsphereVolume = value;
            break;
         case InsphereVolume:
            insphereVolume = value;
            break;
      }
   }

   /**
    * Space diagonal equals side times √3. For example, a side of 2 gives 2√3. The three recorded
    * lines are the formula, the substituted values and the formatted result.
    */
   public void deriveSpaceDiagonalFromSide() {
      if (sideLength != null) {
         int destId = ShapeProperty.SpaceDiagonal.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.spaceDiagonalFormula()));
         calculateInputs(destId, new int[] { ShapeProperty.SideLength.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.spaceDiagonalSubstitution(sideLength)));
         
         MathNode sqrtTerm = MathUtils.createSquareRoot(3, 1);
         spaceDiagonal = CompositeExpression.multiply(sideLength, sqrtTerm);
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, spaceDiagonal)));
         endCalculation(destId);
      }
   }

   @Override
   public boolean allowsConstants() {
      return true;
   }

   /**
    * Delegates between Circumradius and CircumsphereVolume through the circumsphere solver. Both
    * arguments must be one of these two properties, otherwise circumsphereKey returns null and
    * srcKey.ordinal() fails. canDerive calls it with one of each.
    */
   public void deriveCircumsphereFrom(ShapeProperty target, ShapeProperty source) {
      MathNode sourceValue = getCellValue(source.ordinal());
      if (sourceValue != null) {
         resetCircumsphereSolver();
         if (circumsphereSolver != null) {
            int destId = target.ordinal();
            SphereQuantity dstKey = circumsphereKey(target);
            SphereQuantity srcKey = circumsphereKey(source);
            // The target is set before evaluate so that the sphere solver's evaluation is tied to
            // dstKey. The result is read from dstKey's cell right after.
            circumsphereSolver.setForcedTarget(dstKey);
            circumsphereSolver.evaluate(srcKey.ordinal(), sourceValue);
            // When the solver yields nothing for the target, the method stops without opening a
            // sheet for destId.
            if (circumsphereSolver.getCellValue(dstKey.ordinal()) == null) {
               return;
            }
            beginCalculation(destId);
            circumsphereSolver.expandLists(dstKey.ordinal());
            appendPart(destId, circumsphereSolver.getFormulaSheet(dstKey.ordinal()));
            calculateInputs(destId, new int[] { source.ordinal() });
            setCell(destId, circumsphereSolver.getCellValue(dstKey.ordinal()));
            appendList(destId, circumsphereSolver.getCalculations(dstKey.ordinal()), 0);
            endCalculation(destId);
         }
      }
   }

   /**
    * Insphere counterpart of deriveCircumsphereFrom: it moves between Inradius and InsphereVolume,
    * and only those two properties give non-null keys.
    */
   public void deriveInsphereFrom(ShapeProperty target, ShapeProperty source) {
      MathNode sourceValue = getCellValue(source.ordinal());
      if (sourceValue != null) {
         resetInsphereSolver();
         if (insphereSolver != null) {
            int destId = target.ordinal();
            SphereQuantity dstKey = insphereKey(target);
            SphereQuantity srcKey = insphereKey(source);
            insphereSolver.setForcedTarget(dstKey);
            insphereSolver.evaluate(srcKey.ordinal(), sourceValue);
            if (insphereSolver.getCellValue(dstKey.ordinal()) == null) {
               return;
            }
            beginCalculation(destId);
            insphereSolver.expandLists(dstKey.ordinal());
            appendPart(destId, insphereSolver.getFormulaSheet(dstKey.ordinal()));
            calculateInputs(destId, new int[] { source.ordinal() });
            setCell(destId, insphereSolver.getCellValue(dstKey.ordinal()));
            appendList(destId, insphereSolver.getCalculations(dstKey.ordinal()), 0);
            endCalculation(destId);
         }
      }
   }

   /**
    * Volume equals side cubed. For example, a side of 2 gives 8.
    */
   public void deriveVolumeFromSide() {
      if (sideLength != null) {
         int destId = ShapeProperty.Volume.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.volumeFormula()));
         calculateInputs(destId, new int[] { ShapeProperty.SideLength.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.volumeSubstitution(sideLength)));
         volume = CompositeExpression.power(sideLength, new Fraction(3));
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, volume)));
         endCalculation(destId);
      }
   }

   /**
    * Plain getters; getCellValue dispatches to them by ShapeProperty.
    */
   public MathNode getCircumradius() {
      return circumradius;
   }

   public MathNode getCircumsphereVolume() {
      return circumsphereVolume;
   }

   public MathNode getFaceArea() {
      return faceArea;
   }

   public MathNode getFaceDiagonal() {
      return faceDiagonal;
   }

   public MathNode getInradius() {
      return inradius;
   }

   public MathNode getInsphereVolume() {
      return insphereVolume;
   }

   public MathNode getSideLength() {
      return sideLength;
   }

   /**
    * Any non-null value counts as a link, so evaluate validates every non-null input and never
    * validates null.
    */
   @Override
   protected boolean isValidLink(MathNode value) {
      return (value != null);
   }

   public MathNode getSpaceDiagonal() {
      return spaceDiagonal;
   }

   public MathNode getVolume() {
      return volume;
   }

   /**
    * Each setter keeps the previous value so that updateValue receives both the new and old values
    * for the cell.
    */
   public void setCircumradius(MathNode circumradius) {
      MathNode oldValue = this.circumradius;
      this.circumradius = circumradius;
      updateValue(ShapeProperty.Circumradius.ordinal(), this.circumradius, oldValue);
   }

   public void setCircumsphereVolume(MathNode circumsphereVolume) {
      MathNode oldValue = this.circumsphereVolume;
      this.circumsphereVolume = circumsphereVolume;
      updateValue(ShapeProperty.CircumsphereVolume.ordinal(), this.circumsphereVolume, oldValue);
   }

   public void setFaceArea(MathNode faceArea) {
      MathNode oldValue = this.faceArea;
      this.faceArea = faceArea;
      updateValue(ShapeProperty.FaceArea.ordinal(), this.faceArea, oldValue);
   }

   public void setFaceDiagonal(MathNode faceDiagonal) {
      MathNode oldValue = this.faceDiagonal;
      this.faceDiagonal = faceDiagonal;
      updateValue(ShapeProperty.FaceDiagonal.ordinal(), this.faceDiagonal, oldValue);
   }

   public void setInradius(MathNode inradius) {
      MathNode oldValue = this.inradius;
      this.inradius = inradius;
      updateValue(ShapeProperty.Inradius.ordinal(), this.inradius, oldValue);
   }

   /**
    * The inherited setOrigin writes inputValue. The old value is captured before the call so that
    * the PerimeterBase change can be reported.
    */
   @Override
   public void setOrigin(MathNode origin) {
      MathNode oldValue = inputValue;
      super.setOrigin(origin);
      updateValue(ShapeProperty.PerimeterBase.ordinal(), inputValue, oldValue);
   }

   public void setInsphereVolume(MathNode insphereVolume) {
      MathNode oldValue = this.insphereVolume;
      this.insphereVolume = insphereVolume;
      updateValue(ShapeProperty.InsphereVolume.ordinal(), this.insphereVolume, oldValue);
   }

   /**
    * Fixed-point loop. Each pass tries all eleven targets in a fixed order, and the loop repeats
    * while any pass derives something. refs starts as the entered inputs plus the current outputs.
    * For example, with only Volume entered, the first pass derives SideLength. The second pass
    * derives SpaceDiagonal, Area, PerimeterBase, the face quantities, Inradius and Circumradius.
    * The third pass reaches the sphere volumes.
    */
   @Override
   @SuppressWarnings("unchecked")
   protected void recalculate() {
      onInit();
      boolean result;
      // The raw lists are cloned so that adding to refs leaves inputIds and outputIds unchanged.
      ArrayList refs = (ArrayList)inputIds.clone();
      refs.addAll((ArrayList)outputIds.clone());
      // keep deriving until a full pass adds no new quantity
      do {
         result = false;
         // SideLength is tried first because most other targets depend on it.
         ShapeProperty target = ShapeProperty.SideLength;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.SpaceDiagonal;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.Area;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.PerimeterBase;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.Volume;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.FaceDiagonal;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.FaceArea;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.Inradius;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.Circumradius;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.InsphereVolume;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         target = ShapeProperty.CircumsphereVolume;
         if (canDerive(target, refs)) {
            markOutput(target.ordinal());
            result = true;
         }
         // Targets marked during this pass reach refs only through this end-of-pass copy. A
         // quantity derived mid-pass therefore becomes a source only on the next pass. Duplicate
         // entries are harmless because refs is only queried with contains.
         refs.addAll((ArrayList)outputIds.clone());
      } while (result);
   }

   public void setSideLength(MathNode sideLength) {
      MathNode oldValue = this.sideLength;
      this.sideLength = sideLength;
      updateValue(ShapeProperty.SideLength.ordinal(), this.sideLength, oldValue);
   }

   public void setSpaceDiagonal(MathNode spaceDiagonal) {
      MathNode oldValue = this.spaceDiagonal;
      this.spaceDiagonal = spaceDiagonal;
      updateValue(ShapeProperty.SpaceDiagonal.ordinal(), this.spaceDiagonal, oldValue);
   }

   /**
    * Nulls every quantity held in this class's own fields; super.clear handles the inherited
    * state.
    */
   @Override
   public void clear() {
      sideLength = spaceDiagonal = volume = faceDiagonal = faceArea = inradius = circumradius = insphereVolume = circumsphereVolume = null;
      super.clear();
   }

   public void setVolume(MathNode volume) {
      MathNode oldValue = this.volume;
      this.volume = volume;
      updateValue(ShapeProperty.Volume.ordinal(), this.volume, oldValue);
   }

   /**
    * Produces the diagnostics for one entered value. A symbolic value is only checked for
    * positivity. A numeric value is checked for overflow and then against the allowed range.
    */
   @Override
   protected Diagnostics evaluateCell(int cellId, MathNode value) {
      Diagnostics diag = new Diagnostics(cellId, cellTable.getLabel(cellId));
      Range range = new Range(value.getValue());
      // A symbolic expression returns right after its positivity check and never reaches the
      // numeric checks.
      if (CompositeExpression.isSymbolic(value)) {
         if (!ExprUtils.isPositive(value))
            diag.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
         return diag;
      }
      // An overflowing numeric value is rejected with an error before any range check.
      if (MathUtils.isOverflow(range.getValue())) {
         diag.add(new Diagnostic(Diagnostic.Severity.Error,
                                 Messages.get("Niepoprawna wartość")));
         return diag;
      }
      // For a value of zero or less, the range's lower bound is set to 0 and marked as set, so
      // validateRange checks against a bound of 0 rather than the range built from the value.
      if (range.getValue() <= 0.0d) {
         range.setLowerBound(0.0d);
         range.setLowerSet(true);
      }
      validateRange(diag,
                    range.getLowerBound(),
                    range.isLowerSet(),
                    range.getUpperBound(),
                    range.isUpperSet());
      return diag;
   }

   /**
    * Builds the reference sheet of cube formulas as five titled groups: basic formulas, face,
    * inscribed sphere, circumscribed sphere and supplementary formulas. The face and sphere lines
    * come from the helper solvers and are resolved against their tables, so they show cube labels.
    */
   @Override
   public ArrayList getFlaggedList() {
      FormatState afterExpr;
      ArrayList result = new ArrayList();
      LineList bob = new LineList();
      bob.setTitle(Messages.get("Wzory podstawowe"));
      bob.append(new MathLine(formulas.volumeFormula()));
      bob.append(new MathLine(formulas.areaFormula()));
      bob.append(new MathLine(formulas.spaceDiagonalFormula()));
      result.add(bob);
      // faceSolver is dereferenced right after, so it must exist; the reset creates it on first
      // use. On later calls the reset clears any values it holds.
      resetFaceSolver();
      bob = new LineList();
      bob.setTitle(Messages.get("Ściana"));
      afterExpr = faceSolver.getFormulas().perimeterBySideFormula();
      // Resolving against the face solver's table makes the square formulas read in terms of the
      // shared cube arguments.
      afterExpr = resolveDependencies(afterExpr, faceSolver.getCellTable());
      bob.append(new MathLine(afterExpr));
      afterExpr = faceSolver.getFormulas().areaBySideFormula();
      afterExpr = resolveDependencies(afterExpr, faceSolver.getCellTable());
      bob.append(new MathLine(afterExpr));
      afterExpr = faceSolver.getFormulas().diagonalBySideFormula();
      afterExpr = resolveDependencies(afterExpr, faceSolver.getCellTable());
      bob.append(new MathLine(afterExpr, 1));
      afterExpr = faceSolver.getFormulas().sideByPerimeterFormula();
      afterExpr = resolveDependencies(afterExpr, faceSolver.getCellTable());
      bob.append(new MathLine(afterExpr));
      afterExpr = faceSolver.getFormulas().sideByAreaFormula();
      afterExpr = resolveDependencies(afterExpr, faceSolver.getCellTable());
      bob.append(new MathLine(afterExpr));
      afterExpr = faceSolver.getFormulas().sideByDiagonalFormula();
      afterExpr = resolveDependencies(afterExpr, faceSolver.getCellTable());
      bob.append(new MathLine(afterExpr));
      result.add(bob);
      bob = new LineList();
      // insphereSolver is used just below, so it is created or cleared first.
      resetInsphereSolver();
      bob.setTitle(Messages.get("Kula wpisana"));
      bob.append(new MathLine(formulas.radiusFromEdgeFormula(ShapeProperty.Inradius.ordinal())));
      bob.append(new MathLine(formulas.inradiusFromCircumradiusFormula()));
      afterExpr = insphereSolver.getSteps().sphereVolumeFromRadius();
      afterExpr = resolveDependencies(afterExpr, insphereSolver.getCellTable());
      bob.append(new MathLine(afterExpr, 1));
      afterExpr = insphereSolver.getSteps().radiusFromVolume();
      afterExpr = resolveDependencies(afterExpr, insphereSolver.getCellTable());
      bob.append(new MathLine(afterExpr));
      bob.append(new MathLine(formulas.insphereVolumeFromCircumsphereFormula(), 1));
      bob.append(new MathLine(formulas.edgeFromRadiusFormula(ShapeProperty.SideLength.ordinal())));
      result.add(bob);
      bob = new LineList();
      // Same for circumsphereSolver before its steps are read.
      resetCircumsphereSolver();
      bob.setTitle(Messages.get("Kula opisana"));
      bob.append(new MathLine(formulas.radiusFromEdgeFormula(ShapeProperty.Circumradius.ordinal())));
      bob.append(new MathLine(formulas.circumradiusFromSideFormula()));
      bob.append(new MathLine(formulas.circumradiusFromInradiusFormula()));
      afterExpr = circumsphereSolver.getSteps().sphereVolumeFromRadius();
      afterExpr = resolveDependencies(afterExpr, circumsphereSolver.getCellTable());
      bob.append(new MathLine(afterExpr, 1));
      afterExpr = circumsphereSolver.getSteps().radiusFromVolume();
      afterExpr = resolveDependencies(afterExpr, circumsphereSolver.getCellTable());
      bob.append(new MathLine(afterExpr));
      bob.append(new MathLine(formulas.circumsphereVolumeFromInsphereFormula(), 1));
      bob.append(new MathLine(formulas.edgeFromRadiusFormula(ShapeProperty.SpaceDiagonal.ordinal())));
      bob.append(new MathLine(formulas.sideFromCircumradiusFormula()));
      result.add(bob);
      // The last group lists the formulas that give the side from volume, area and space diagonal.
      bob = new LineList();
      bob.setTitle(Messages.get("Wzory uzupełniające"));
      bob.append(new MathLine(formulas.sideFromVolumeFormula()));
      bob.append(new MathLine(formulas.sideFromAreaFormula()));
      bob.append(new MathLine(formulas.sideFromSpaceDiagonalFormula()));
      result.add(bob);
      return result;
   }

   /**
    * Area equals six times the side squared. For example, a side of 2 gives 4·6 = 24. The result
    * is stored in outputValue, the Area slot.
    */
   public void deriveAreaFromSide() {
      if (sideLength != null) {
         int destId = ShapeProperty.Area.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.areaFormula()));
         calculateInputs(destId, new int[] { ShapeProperty.SideLength.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.areaSubstitution(sideLength)));
         
         MathNode expr = CompositeExpression.power(sideLength, new Fraction(2));
         outputValue = CompositeExpression.multiply(expr, new FractionExpression(6));
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, outputValue)));
         endCalculation(destId);
      }
   }

   /**
    * Reuses the square solver on one face: the side goes in, the face perimeter comes out and is
    * stored as PerimeterBase.
    */
   public void derivePerimeterFromSide() {
      if (sideLength != null) {
         resetFaceSolver();
         if (faceSolver != null) {
            int destId = ShapeProperty.PerimeterBase.ordinal();
            faceSolver.evaluate(SquareQuantity.Side.ordinal(), sideLength);
            SquareQuantity perQty = SquareQuantity.Perimeter;
            if (faceSolver.getCellValue(perQty.ordinal()) == null) {
               return;
            }
            beginCalculation(destId);
            faceSolver.expandLists(perQty.ordinal());
            appendPart(destId, faceSolver.getFormulaSheet(perQty.ordinal()));
            calculateInputs(destId, new int[] { ShapeProperty.SideLength.ordinal() });
            setCell(destId, faceSolver.getCellValue(perQty.ordinal()));
            appendList(destId, faceSolver.getCalculations(perQty.ordinal()), 0);
            endCalculation(destId);
         }
      }
   }

   /**
    * Mirror of setOrigin: it captures outputValue before the inherited setter replaces it, then
    * reports the Area change.
    */
   @Override
   public void setCenter(MathNode center) {
      MathNode oldValue = outputValue;
      super.setCenter(center);
      updateValue(ShapeProperty.Area.ordinal(), outputValue, oldValue);
   }

   /**
    * Circumradius equals inradius times √3. For example, r = 1 gives √3.
    */
   public void deriveCircumradiusFromInradius() {
      ShapeProperty target = ShapeProperty.Circumradius;
      ShapeProperty source = ShapeProperty.Inradius;
      MathNode value = getCellValue(source.ordinal());
      if (value != null) {
         int destId = target.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.circumradiusFromInradiusFormula()));
         calculateInputs(destId, new int[] { source.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.circumradiusFromInradiusSubstitution(value)));
         
         MathNode sqrtTerm = MathUtils.createSquareRoot(3, 1);
         value = CompositeExpression.multiply(value, sqrtTerm);
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, value)));
         setCell(destId, value);
         endCalculation(destId);
      }
   }

   /**
    * Circumradius equals side times ½·√3. For example, a side of 2 gives √3.
    */
   public void deriveCircumradiusFromSide() {
      ShapeProperty target = ShapeProperty.Circumradius;
      ShapeProperty source = ShapeProperty.SideLength;
      MathNode value = getCellValue(source.ordinal());
      if (value != null) {
         int destId = target.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.circumradiusFromSideFormula()));
         calculateInputs(destId, new int[] { source.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.circumradiusFromSideSubstitution(value)));

         MathNode sqrtTerm = MathUtils.createSquareRoot(3, 1);
         value = CompositeExpression.multiplyAll(value, new FractionExpression(1, 2), sqrtTerm);
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, value)));
         setCell(destId, value);
         endCalculation(destId);
      }
   }

   /**
    * The volume ratio is (√3)³ = 3√3, so the circumsphere volume is the insphere volume times 3√3.
    * For example, 4π/3 becomes 4√3π.
    */
   public void deriveCircumsphereVolumeFromInsphere() {
      ShapeProperty target = ShapeProperty.CircumsphereVolume;
      ShapeProperty source = ShapeProperty.InsphereVolume;
      MathNode value = getCellValue(source.ordinal());
      if (value != null) {
         int destId = target.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.circumsphereVolumeFromInsphereFormula()));
         calculateInputs(destId, new int[] { source.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.circumsphereVolumeFromInsphereSubstitution(value)));

         MathNode sqrtTerm = MathUtils.createSquareRoot(3, 1);
         value = CompositeExpression.multiplyAll(value, new FractionExpression(3), sqrtTerm);
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, value)));
         setCell(destId, value);
         endCalculation(destId);
      }
   }

   /**
    * Same square-solver sequence as the perimeter case, but it reads the solver's area cell into
    * FaceArea.
    */
   public void deriveFaceAreaFromSide() {
      if (sideLength != null) {
         resetFaceSolver();
         if (faceSolver != null) {
            int destId = ShapeProperty.FaceArea.ordinal();
            faceSolver.evaluate(SquareQuantity.Side.ordinal(), sideLength);
            SquareQuantity areaQty = SquareQuantity.Area;
            if (faceSolver.getCellValue(areaQty.ordinal()) == null) {
               return;
            }
            beginCalculation(destId);
            faceSolver.expandLists(areaQty.ordinal());
            appendPart(destId, faceSolver.getFormulaSheet(areaQty.ordinal()));
            calculateInputs(destId, new int[] { ShapeProperty.SideLength.ordinal() });
            setCell(destId, faceSolver.getCellValue(areaQty.ordinal()));
            appendList(destId, faceSolver.getCalculations(areaQty.ordinal()), 0);
            endCalculation(destId);
         }
      }
   }

   /**
    * Same again, reading the square solver's diagonal cell into FaceDiagonal.
    */
   public void deriveFaceDiagonalFromSide() {
      if (sideLength != null) {
         resetFaceSolver();
         if (faceSolver != null) {
            int destId = ShapeProperty.FaceDiagonal.ordinal();
            faceSolver.evaluate(SquareQuantity.Side.ordinal(), sideLength);
            SquareQuantity diagQty = SquareQuantity.Diagonal;
            if (faceSolver.getCellValue(diagQty.ordinal()) == null) {
               return;
            }
            beginCalculation(destId);
            faceSolver.expandLists(diagQty.ordinal());
            appendPart(destId, faceSolver.getFormulaSheet(diagQty.ordinal()));
            calculateInputs(destId, new int[] { ShapeProperty.SideLength.ordinal() });
            setCell(destId, faceSolver.getCellValue(diagQty.ordinal()));
            appendList(destId, faceSolver.getCalculations(diagQty.ordinal()), 0);
            endCalculation(destId);
         }
      }
   }

   /**
    * Inradius equals circumradius times √3/3. For example, R = √3 gives 3/3 = 1.
    */
   public void deriveInradiusFromCircumradius() {
      ShapeProperty target = ShapeProperty.Inradius;
      ShapeProperty source = ShapeProperty.Circumradius;
      MathNode value = getCellValue(source.ordinal());
      if (value != null) {
         int destId = target.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.inradiusFromCircumradiusFormula()));
         calculateInputs(destId, new int[] { source.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.inradiusFromCircumradiusSubstitution(value)));

         MathNode sqrtTerm = MathUtils.createSquareRoot(3, 1);
         value = CompositeExpression.multiplyAll(value, new FractionExpression(1, 3), sqrtTerm);
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, value)));
         setCell(destId, value);
         endCalculation(destId);
      }
   }

   /**
    * Insphere volume equals circumsphere volume times √3/9, the inverse of 3√3. For example, 4√3π
    * gives 12π/9 = 4π/3.
    */
   public void deriveInsphereVolumeFromCircumsphere() {
      ShapeProperty target = ShapeProperty.InsphereVolume;
      ShapeProperty source = ShapeProperty.CircumsphereVolume;
      MathNode value = getCellValue(source.ordinal());
      if (value != null) {
         int destId = target.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.insphereVolumeFromCircumsphereFormula()));
         calculateInputs(destId, new int[] { source.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.insphereVolumeFromCircumsphereSubstitution(value)));

         MathNode sqrtTerm = MathUtils.createSquareRoot(3, 1);
         value = CompositeExpression.multiplyAll(value, new FractionExpression(1, 9), sqrtTerm);
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, value)));
         setCell(destId, value);
         endCalculation(destId);
      }
   }

   /**
    * Halves an edge-like length to get a radius. Inradius comes from SideLength, and any other
    * target, in practice Circumradius, comes from SpaceDiagonal. For example, a side of 2 gives r
    * = 1.
    */
   public void deriveRadiusFromEdge(ShapeProperty target) {
      ShapeProperty source;
      if (target == ShapeProperty.Inradius) {
         source = ShapeProperty.SideLength;
      } else {
         source = ShapeProperty.SpaceDiagonal;
      }
      MathNode value = getCellValue(source.ordinal());
      if (value != null) {
         int destId = target.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.radiusFromEdgeFormula(destId)));
         calculateInputs(destId, new int[] { source.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.radiusFromEdgeSubstitution(destId, value)));
         value = CompositeExpression.multiply(value, new FractionExpression(1, 2));
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, value)));
         setCell(destId, value);
         endCalculation(destId);
      }
   }

   /**
    * Before the inherited reset, every derived cell is nulled, so the next recalculate starts from
    * the entered values alone.
    */
   @Override
   public void resetSheets() {
      for (Integer dstId : (ArrayList<Integer>)outputIds) {
         setCell(dstId.intValue(), null);
      }
      super.resetSheets();
   }

   /**
    * Inverse of deriveRadiusFromEdge: it doubles a radius. SideLength comes from Inradius, and any
    * other target, in practice SpaceDiagonal, comes from Circumradius.
    */
   public void deriveEdgeFromRadius(ShapeProperty target) {
      ShapeProperty source;
      if (target == ShapeProperty.SideLength) {
         source = ShapeProperty.Inradius;
      } else {
         source = ShapeProperty.Circumradius;
      }
      MathNode value = getCellValue(source.ordinal());
      if (value != null) {
         int destId = target.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.edgeFromRadiusFormula(destId)));
         calculateInputs(destId, new int[] { source.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.edgeFromRadiusSubstitution(destId, value)));
         value = CompositeExpression.multiply(value, new FractionExpression(2));
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, value)));
         setCell(destId, value);
         endCalculation(destId);
      }
   }

   /**
    * The title comes from the message lookup rather than a fixed literal.
    */
   @Override
   public String getTitle() {
      return Messages.get("Sześcian");
   }

   /**
    * Side equals circumradius times ⅔·√3. For example, R = √3 gives ⅔·3 = 2.
    */
   public void deriveSideFromCircumradius() {
      ShapeProperty target = ShapeProperty.SideLength;
      ShapeProperty source = ShapeProperty.Circumradius;
      MathNode value = getCellValue(source.ordinal());
      if (value != null) {
         int destId = target.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.sideFromCircumradiusFormula()));
         calculateInputs(destId, new int[] { source.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.sideFromCircumradiusSubstitution(value)));

         MathNode sqrtTerm = MathUtils.createSquareRoot(3, 1);
         value = CompositeExpression.multiplyAll(value, new FractionExpression(2, 3), sqrtTerm);
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, value)));
         setCell(destId, value);
         endCalculation(destId);
      }
   }

   /**
    * Reads Area from outputValue and records the formula and substitution lines before building
    * the side expression from it. The result is stored in sideLength directly rather than through
    * setCell.
    */
   public void deriveSideFromArea() {
      if (outputValue != null) {
         int destId = ShapeProperty.SideLength.ordinal();
         beginCalculation(destId);
         getCalculations(destId).addItem(new MathLine(formulas.sideFromAreaFormula()));
         calculateInputs(destId, new int[] { ShapeProperty.Area.ordinal() });
         getCalculations(destId).addItem(new MathLine(formulas.sideFromAreaSubstitution(outputValue)));
         CompositeExpression quotient = new CompositeExpression(outputValue.clone(), CompositeExpression.Operator.Division, new Fraction(1, 2));
         sideLength = quotient;
         quotient.addOperand(new FractionExpression(6));
         sideLength.reset();
         getCalculations(destId).addItem(new MathLine(formulas.formatTerm(destId, sideLength)));
         endCalculation(destId);
      }
   }

   /**
    * Maps a ShapeProperty ordinal to its getter. Area and PerimeterBase use the inherited
    * getCenter and getOrigin.
    */
   @Override
   public MathNode getCellValue(int cellId) {
      ShapeProperty targetRacer = ShapeProperty.values()[cellId];
      switch (targetRacer) {
         case SpaceDiagonal:
            return getSpaceDiagonal();
         case SideLength:
            return getSideLength();
         case Area:
            return getCenter();
         case PerimeterBase:
            return getOrigin();
         case Volume:
            return getVolume();
         case FaceDiagonal:
            return getFaceDiagonal();
         case FaceArea:
            return getFaceArea();
         case Circumradius:
            return getCircumradius();
         case Inradius:
            return getInradius();
         case CircumsphereVolume:
            return getCircumsphereVolume();
         case InsphereVolume:
            return getInsphereVolume();
      }
      return null;
   }

   /**
    * PerimeterBase, held in inputValue, is fed to the square solver's perimeter cell, and the face
    * side it yields becomes SideLength.
    */
   public void deriveSideFromPerimeter() {
      if (inputValue != null) {
         resetFaceSolver();
         if (faceSolver != null) {
            int destId = ShapeProperty.SideLength.ordinal();
            faceSolver.evaluate(SquareQuantity.Perimeter.ordinal(), inputValue);
            SquareQuantity sideQty = SquareQuantity.Side;
            if (faceSolver.getCellValue(sideQty.ordinal()) == null) {
               return;
            }
            beginCalculation(destId);
            faceSolver.expandLists(sideQty.ordinal());
            appendPart(destId, faceSolver.getFormulaSheet(sideQty.ordinal()));
            calculateInputs(destId, new int[] { ShapeProperty.PerimeterBase.ordinal() });
            setCell(destId, faceSolver.getCellValue(sideQty.ordinal()));
            appendList(destId, faceSolver.getCalculations(sideQty.ordinal()), 0);
            endCalculation(destId);
         }
      }
   }

   /**
    * FaceArea is fed to the square solver's area cell, and the side it yields becomes SideLength.
    */
   public void deriveSideFromFaceArea() {
      if (faceArea != null) {
         resetFaceSolver();
         if (faceSolver != null) {
            int destId = ShapeProperty.SideLength.ordinal();
            faceSolver.evaluate(SquareQuantity.Area.ordinal(), faceArea);
            SquareQuantity sideQty = SquareQuantity.Side;
            if (faceSolver.getCellValue(sideQty.ordinal()) == null) {
               return;
            }
            beginCalculation(destId);
            faceSolver.expandLists(sideQty.ordinal());
            appendPart(destId, faceSolver.getFormulaSheet(sideQty.ordinal()));
            calculateInputs(destId, new int[] { ShapeProperty.FaceArea.ordinal() });
            setCell(destId, faceSolver.getCellValue(sideQty.ordinal()));
            appendList(destId, faceSolver.getCalculations(sideQty.ordinal()), 0);
            endCalculation(destId);
         }
      }
   }

   /**
    * Uses the default labels from SolidFormulas.
    */
   public CubeCalculator(ArgumentTable cellTable) {
      this(cellTable, SolidFormulas.getLabels());
   }

   /**
    * Sets the shared table and labels before building formulas, since SolidFormulas is created
    * from both.
    */
   public CubeCalculator(ArgumentTable cellTable, LinkedHashMap labels) {
      this.cellTable = cellTable;
      this.names = labels;
      this.formulas = new SolidFormulas(cellTable, labels);
   }
}
