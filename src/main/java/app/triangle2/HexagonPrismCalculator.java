/*
 * Solves a right prism with a regular hexagonal base: any mix of entered lengths, areas, volume
 * and angles is widened into every quantity that can be reached from them, and each result comes
 * with worked steps. evaluate validates a value through evaluateCell and stores it with a setter,
 * and recalculate then calls canDerive for each target until a full pass adds nothing. canDerive
 * picks a rule and calls a solve method. Some solve methods build closed-form expressions
 * themselves; the others pass the work to a cached hexagon solver, a rectangle solver for one
 * lateral face, or a right-triangle solver made of the height, the base's long diagonal and the
 * space diagonal.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import i18n.Messages;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;

public class HexagonPrismCalculator extends AbstractFormula
{
   /**
    * Each MathNode field holds the current value of one quantity, and null means unknown.
    * baseSolver is the hexagon-base helper; it is created lazily by resetBaseSolver and only
    * cleared after that.
    */
   private MathNode faceDiagonalAndHeightAngleValue;   private RegularHexagon baseSolver;
   /**
    * Lateral rectangle helper. Its SideA is the base edge and its SideB is the prism height, as
    * set up in resetLateralSolver and toLateralFaceType.
    */
   private RectangleSolver lateralSolver;
   /**
    * Right-triangle helper whose legs are the height (SideA) and the base long diagonal (SideB),
    * with the space diagonal as hypotenuse (SideC).
    */
   private TriangleSolver2 diagonalSolver;
   private MathNode sideLength;
   private MathNode height;
   private MathNode volume;
   private MathNode spaceDiagonal;
   private MathNode faceDiagonal;
   private MathNode faceArea;
   /**
    * The total surface area has no field here. It lives in the inherited outputValue, which is
    * written through setCenter and read through getPivot.
    */
   private MathNode baseDiagonal;   private MathNode baseArea;
   private MathNode spaceDiagonalAndBaseAngle;
   private MathNode spaceDiagonalAndHeightAngle;
   private MathNode faceDiagonalAndBaseAngle;
   /**
    * Produces the textual step lines for the closed-form formulas. It is assigned only in the
    * two-argument constructor, which every construction path reaches.
    */
   private PrismHintProvider formulaProvider;

   public HexagonPrismCalculator()
   {
      // Delegates to the full constructor with the provider's default argument table and label
      // map, so formulaProvider is always initialised.
      this(PrismHintProvider.createSymbolTable(), PrismHintProvider.getQuantityLabels());
   }

   /**
    * Maps a prism quantity onto the matching property of one lateral rectangle. Quantities that do
    * not lie on that face, such as SpaceDiagonal or Volume, return null, so callers that call
    * ordinal() on the result must pass only the six labels listed.
    */
   private ParallelogramQuantity toLateralFaceType(CubeQuantity label)
   {
      switch(label)
      {
          case SideLength: return ParallelogramQuantity.SideA;
          case Height: return ParallelogramQuantity.SideB;
          case FaceDiagonal: return ParallelogramQuantity.Diagonal;
          case FaceArea: return ParallelogramQuantity.Area;
          case FaceDiagonalAndBaseAngle: return ParallelogramQuantity.Alpha;
          case FaceDiagonalAndHeightAngle: return ParallelogramQuantity.Beta;
          default: return null;
      }
   }

   /**
    * Maps a prism quantity onto the right triangle formed by the height, the base long diagonal
    * and the space diagonal. The angle the space diagonal makes with the base is Alpha and the
    * angle it makes with the height is Beta. Anything else, including SideLength, returns null.
    */
   private TriangleProperty toDiagonalFaceType(CubeQuantity label)
   {
      switch(label)
      {

         case SpaceDiagonal: return TriangleProperty.SideC;
         case Height: return TriangleProperty.SideA;
         case BaseDiagonal: return TriangleProperty.SideB;
         case SpaceDiagonalAndBaseAngle: return TriangleProperty.Alpha;
         case SpaceDiagonalAndHeightAngle: return TriangleProperty.Beta;
         default: return null;
      }
   }

   /**
    * Short localized caption, looked up through Messages by its key string.
    */
   public static String getShortTitle()
   {
      return Messages.get("Gran. praw. sze\u015bciok\u0105tny");
   }
   /**
    * Builds the hexagon solver once, on the first call, and only clears it on later calls, so old
    * results do not leak into the next derivation. The first build fills the hexagon's Side, Area
    * and DiagonalLong slots from this calculator's table entries for SideLength, BaseArea and
    * BaseDiagonal. Every solve method that uses baseSolver calls this first.
    */
   private void resetBaseSolver()
   {
      ArgumentTable arr;
      if(baseSolver!=null) baseSolver.clear();
      else
      {
         arr = RegularHexagonFormulas.createVariables();
         arr.copyToIndex(PolygonProperty.Side.ordinal(), cellTable.toNode(CubeQuantity.SideLength.ordinal()));
         arr.copyToIndex(PolygonProperty.Area.ordinal(), cellTable.toNode(CubeQuantity.BaseArea.ordinal()));
         arr.copyToIndex(PolygonProperty.DiagonalLong.ordinal(), cellTable.toNode(CubeQuantity.BaseDiagonal.ordinal()));
         baseSolver = new RegularHexagon(arr);
      }

   }

   /**
    * Same lazy build-or-clear pattern for the lateral rectangle. Six rectangle slots are seeded
    * from the prism table: edge, height, face area, face diagonal and the two face-diagonal
    * angles. This matches the mapping in toLateralFaceType.
    */
   private void resetLateralSolver()
   {
      ArgumentTable arr;
      if(lateralSolver!=null) lateralSolver.clear();
      else
      {
         arr= RectangleTask.buildTable();
         arr.copyToIndex(ParallelogramQuantity.SideA.ordinal(), cellTable.toNode(CubeQuantity.SideLength.ordinal()));
         arr.copyToIndex(ParallelogramQuantity.SideB.ordinal(), cellTable.toNode(CubeQuantity.Height.ordinal()));
         arr.copyToIndex(ParallelogramQuantity.Area.ordinal(), cellTable.toNode(CubeQuantity.FaceArea.ordinal()));
         arr.copyToIndex(ParallelogramQuantity.Diagonal.ordinal(), cellTable.toNode(CubeQuantity.FaceDiagonal.ordinal()));
         arr.copyToIndex(ParallelogramQuantity.Alpha.ordinal(), cellTable.toNode(CubeQuantity.FaceDiagonalAndBaseAngle.ordinal()));
         arr.copyToIndex(ParallelogramQuantity.Beta.ordinal(), cellTable.toNode(CubeQuantity.FaceDiagonalAndHeightAngle.ordinal()));
         lateralSolver = new RectangleSolver(arr);

      }

   }

   /**
    * Lazy build-or-clear for the diagonal right triangle. The table comes from a triangle
    * definition keyed on Gamma. The triangle is tagged with this solid kind and with the
    * construction that HintFactory also uses in solveSpaceDiagonalTriple.
    */
   private void resetDiagonalSolver()
   {
      ArgumentTable arr;
      if(diagonalSolver !=null) diagonalSolver.clear();
      else
      {
         arr = TriangleFormulas2.buildDefinition(TriangleProperty.Gamma, true);
         arr.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.toNode(CubeQuantity.Height.ordinal()));
         arr.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.toNode(CubeQuantity.BaseDiagonal.ordinal()));
         arr.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.toNode(CubeQuantity.SpaceDiagonal.ordinal()));
         arr.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.toNode(CubeQuantity.SpaceDiagonalAndBaseAngle.ordinal()));
         arr.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.toNode(CubeQuantity.SpaceDiagonalAndHeightAngle.ordinal()));
         diagonalSolver = new TriangleSolver2(ShapeType.RightTriangle, arr);
         diagonalSolver.setLinkage(getSolidKind());
         diagonalSolver.setConstruction(ProblemType.HexagonPrismRightTriangleDiagonalAndHeightAndBaseDiagonal);
      }

   }

   // Computes the target from the already known quantities; returns true when it was derived.
   private boolean canDerive(CubeQuantity target, ArrayList available)
   {
      // Each rule below assigns other inside the second contains() call. Because &&
      // short-circuits, when a body runs other holds the second quantity of the pair, and some
      // calls pass it on as an argument.
      CubeQuantity other;
      // An already known target is never recomputed. A false result here is what tells recalculate
      // that nothing changed for this target.
      if(available.contains(target.ordinal())) return false;
      switch(target)
      {
        // Rules are tried top to bottom and the first matching pair wins. For example, with
        // BaseDiagonal and Height known, the first line fires with other = Height, and Height = 3
        // with BaseDiagonal = 4 gives a space diagonal of 5 by Pythagoras.
        case SpaceDiagonal:
        {
            if(available.contains((other = CubeQuantity.BaseDiagonal).ordinal()) && available.contains((other = CubeQuantity.Height).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonal,other, CubeQuantity.BaseDiagonal); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonal,other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonal,other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.BaseDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonal,other, CubeQuantity.BaseDiagonal); return true;}
            if(available.contains((other = CubeQuantity.BaseDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonal,other, CubeQuantity.BaseDiagonal); return true;}
            break;
        }
        // Single-input rules through the hexagon solver come first, because base diagonal or base
        // area alone fixes the edge. Then the volume rule is tried, then the lateral-rectangle
        // pairs.
        case SideLength:
        {
            if(available.contains(CubeQuantity.BaseDiagonal.ordinal())){  solveSideFromBaseDiagonal(); return true;}
            if(available.contains(CubeQuantity.BaseArea.ordinal())){  solveSideFromBaseArea(); return true;}
            // This rule passes Height as the given value, so solveVolumeFromBase reads height and
            // volume to recover the edge.
            if(available.contains(CubeQuantity.Volume.ordinal()) && available.contains(CubeQuantity.Height.ordinal())) {solveVolumeFromBase(CubeQuantity.SideLength, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceArea).ordinal())){ solveFaceValue(CubeQuantity.SideLength,CubeQuantity.Height,CubeQuantity.FaceArea); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonal).ordinal())){ solveFaceValue(CubeQuantity.SideLength,CubeQuantity.Height,CubeQuantity.FaceDiagonal); return true;}
            if(available.contains((other = CubeQuantity.FaceDiagonal).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndBaseAngle).ordinal())){ solveFaceValue(CubeQuantity.SideLength,CubeQuantity.FaceDiagonal,CubeQuantity.FaceDiagonalAndBaseAngle); return true;}
            if(available.contains((other = CubeQuantity.FaceDiagonal).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndHeightAngle).ordinal())){ solveFaceValue(CubeQuantity.SideLength,CubeQuantity.FaceDiagonal,CubeQuantity.FaceDiagonalAndHeightAngle); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndBaseAngle).ordinal())){ solveFaceValue(CubeQuantity.SideLength,CubeQuantity.Height,CubeQuantity.FaceDiagonalAndBaseAngle); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndHeightAngle).ordinal())){ solveFaceValue(CubeQuantity.SideLength,CubeQuantity.Height,CubeQuantity.FaceDiagonalAndHeightAngle); return true;}
            break;
        }
        // The height is reached from volume, from the lateral rectangle, from the diagonal
        // triangle, and finally from total area together with the edge.
        case Height:
        {
            // With Volume and BaseArea known, solveVolumeFromBase divides volume by base area. For
            // example, V = 20 and B = 10 give a height of 2.
            if(available.contains((other = CubeQuantity.Volume).ordinal()) && available.contains((other = CubeQuantity.BaseArea).ordinal())) {solveVolumeFromBase(CubeQuantity.Height, CubeQuantity.BaseArea); return true;}
            if(available.contains(CubeQuantity.Volume.ordinal()) && available.contains((other = CubeQuantity.SideLength).ordinal())) {solveVolumeFromBase(CubeQuantity.Height,CubeQuantity.SideLength); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains((other = CubeQuantity.FaceArea).ordinal())){ solveFaceValue(CubeQuantity.Height,CubeQuantity.SideLength,CubeQuantity.FaceArea); return true;}
            if(available.contains(CubeQuantity.SideLength.ordinal()) && available.contains((other = CubeQuantity.FaceDiagonal).ordinal())){ solveFaceValue(CubeQuantity.Height,CubeQuantity.SideLength,CubeQuantity.FaceDiagonal); return true;}
            if(available.contains((other = CubeQuantity.BaseDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonal).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.Height,other, CubeQuantity.BaseDiagonal); return true;}
            if(available.contains((other = CubeQuantity.SpaceDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.Height,other, CubeQuantity.SpaceDiagonal); return true;}
            if(available.contains((other = CubeQuantity.SpaceDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.Height,other, CubeQuantity.SpaceDiagonal); return true;}
            if(available.contains((other = CubeQuantity.BaseDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.Height,other, CubeQuantity.BaseDiagonal); return true;}
            if(available.contains((other = CubeQuantity.BaseDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.Height,other, CubeQuantity.BaseDiagonal); return true;}
            if(available.contains((other = CubeQuantity.FaceDiagonal).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndBaseAngle).ordinal())){ solveFaceValue(CubeQuantity.Height,CubeQuantity.FaceDiagonal,CubeQuantity.FaceDiagonalAndBaseAngle); return true;}
            if(available.contains((other = CubeQuantity.FaceDiagonal).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndHeightAngle).ordinal())){ solveFaceValue(CubeQuantity.Height,CubeQuantity.FaceDiagonal,CubeQuantity.FaceDiagonalAndHeightAngle); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndBaseAngle).ordinal())){ solveFaceValue(CubeQuantity.Height,CubeQuantity.SideLength,CubeQuantity.FaceDiagonalAndBaseAngle); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndHeightAngle).ordinal())){ solveFaceValue(CubeQuantity.Height,CubeQuantity.SideLength,CubeQuantity.FaceDiagonalAndHeightAngle); return true;}
            // Last resort for the height: the total-area formula solved for h in
            // solveHeightFromAreaAndSide.
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains(CubeQuantity.Area.ordinal())){ solveHeightFromAreaAndSide(); return true;}
            break;
        }
        // The total area comes either from edge and height, or from the base area plus the lateral
        // face area.
        case Area:
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains(CubeQuantity.Height.ordinal())){ solveAreaFromSideAndHeight(); return true;}
            if(available.contains((other = CubeQuantity.FaceArea).ordinal()) && available.contains(CubeQuantity.BaseArea.ordinal())){ solveAreaFromBaseAndFaceArea(); return true;}
            break;
        // other is the quantity that solveVolume multiplies by the height: either the base area or
        // the edge.
        case Volume:
        {
            if(available.contains((other = CubeQuantity.BaseArea).ordinal()) && available.contains(CubeQuantity.Height.ordinal())){ solveVolume(other); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains(CubeQuantity.Height.ordinal())){ solveVolume(other); return true;}
            break;
        }
        // Every face-diagonal rule goes through the lateral rectangle, with the two known face
        // quantities passed in the order they are fed to the solver.
        case FaceDiagonal:
        {
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains((other = CubeQuantity.Height).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonal,CubeQuantity.SideLength,CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains((other = CubeQuantity.FaceArea).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonal,CubeQuantity.SideLength,CubeQuantity.FaceArea); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceArea).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonal,CubeQuantity.Height,CubeQuantity.FaceArea); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndBaseAngle).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonal,CubeQuantity.Height,CubeQuantity.FaceDiagonalAndBaseAngle); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndHeightAngle).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonal,CubeQuantity.Height,CubeQuantity.FaceDiagonalAndHeightAngle); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndBaseAngle).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonal,CubeQuantity.SideLength,CubeQuantity.FaceDiagonalAndBaseAngle); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonalAndHeightAngle).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonal,CubeQuantity.SideLength,CubeQuantity.FaceDiagonalAndHeightAngle); return true;}
            break;
        }
        // The face area comes from the rectangle's sides, or from subtracting the two bases from
        // the total area.
        case FaceArea:
        {
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains((other = CubeQuantity.Height).ordinal())){solveFaceValue(CubeQuantity.FaceArea,CubeQuantity.SideLength,CubeQuantity.Height); return true;}
            if(available.contains(CubeQuantity.Area.ordinal()) && available.contains(CubeQuantity.BaseArea.ordinal())){solveFaceAreaFromAreaAndBaseArea(); return true;}
            break;
        }
        // The edge alone fixes the long diagonal through the hexagon solver. Otherwise the
        // diagonal triangle is used with the height or the space diagonal as one of its two
        // inputs.
        case BaseDiagonal:
        {
            if(available.contains(CubeQuantity.SideLength.ordinal())){ solveBaseDiagonalFromSide(); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonal).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.BaseDiagonal,other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.BaseDiagonal,other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.BaseDiagonal,other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.SpaceDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.BaseDiagonal,other, CubeQuantity.SpaceDiagonal); return true;}
            if(available.contains((other = CubeQuantity.SpaceDiagonal).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.BaseDiagonal,other, CubeQuantity.SpaceDiagonal); return true;}
            break;
        }
        // Rules for the base area, in order: the hexagon solver from the edge, then volume divided
        // by height, then the total area less six lateral faces.
        case BaseArea:
            if(available.contains(CubeQuantity.SideLength.ordinal())){  solveBaseAreaFromSide(); return true;}
            if(available.contains(CubeQuantity.Volume.ordinal()) && available.contains((other = CubeQuantity.Height).ordinal())){solveVolumeFromBase(CubeQuantity.BaseArea,other); return true;}
            if(available.contains(CubeQuantity.Area.ordinal()) && available.contains(CubeQuantity.FaceArea.ordinal())){solveBaseAreaFromAreaAndFaceArea(); return true;}
            break;
        // When the other acute angle of the diagonal triangle is known, one angle gives the other.
        // After that, any two of its sides are used.
        case SpaceDiagonalAndBaseAngle:
        {
            if(available.contains((other = CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal())){solveSpaceDiagonalAngle(CubeQuantity.SpaceDiagonalAndBaseAngle,other); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonal).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonalAndBaseAngle, other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains(CubeQuantity.BaseDiagonal.ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonalAndBaseAngle, CubeQuantity.Height,CubeQuantity.BaseDiagonal); return true;}
            if(available.contains((other = CubeQuantity.SpaceDiagonal).ordinal()) && available.contains(CubeQuantity.BaseDiagonal.ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonalAndBaseAngle, other ,CubeQuantity.BaseDiagonal); return true;}

            break;
        }
        // Mirror image of the previous case, with the roles of the two space-diagonal angles
        // swapped.
        case SpaceDiagonalAndHeightAngle:
        {
            if(available.contains((other = CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal())){solveSpaceDiagonalAngle(CubeQuantity.SpaceDiagonalAndHeightAngle,other); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.SpaceDiagonal).ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonalAndHeightAngle,other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains(CubeQuantity.BaseDiagonal.ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonalAndHeightAngle,CubeQuantity.Height,CubeQuantity.BaseDiagonal); return true;}
            if(available.contains((other = CubeQuantity.SpaceDiagonal).ordinal()) && available.contains(CubeQuantity.BaseDiagonal.ordinal())){solveSpaceDiagonalTriple(CubeQuantity.SpaceDiagonalAndHeightAngle,other, CubeQuantity.BaseDiagonal); return true;}
            break;
        }
        // Face-diagonal angles are handled like the space-diagonal ones, but on the lateral
        // rectangle: from the companion angle, or from two of its sides or its diagonal.
        case FaceDiagonalAndBaseAngle:
        {
            if(available.contains((other = CubeQuantity.FaceDiagonalAndHeightAngle).ordinal())){solveFaceDiagonalAngle(CubeQuantity.FaceDiagonalAndBaseAngle,other); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonal).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonalAndBaseAngle,other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains(CubeQuantity.Height.ordinal())){solveFaceValue(CubeQuantity.FaceDiagonalAndBaseAngle,CubeQuantity.Height,other); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains(CubeQuantity.FaceDiagonal.ordinal())){solveFaceValue(CubeQuantity.FaceDiagonalAndBaseAngle,CubeQuantity.FaceDiagonal,other); return true;}
            break;
        }
        case FaceDiagonalAndHeightAngle:
        {
            if(available.contains((other = CubeQuantity.FaceDiagonalAndBaseAngle).ordinal())){solveFaceDiagonalAngle(CubeQuantity.FaceDiagonalAndHeightAngle,other); return true;}
            if(available.contains((other = CubeQuantity.Height).ordinal()) && available.contains((other = CubeQuantity.FaceDiagonal).ordinal())){solveFaceValue(CubeQuantity.FaceDiagonalAndHeightAngle,other, CubeQuantity.Height); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains(CubeQuantity.Height.ordinal())){solveFaceValue(CubeQuantity.FaceDiagonalAndHeightAngle,CubeQuantity.Height,other); return true;}
            if(available.contains((other = CubeQuantity.SideLength).ordinal()) && available.contains(CubeQuantity.FaceDiagonal.ordinal())){solveFaceValue(CubeQuantity.FaceDiagonalAndHeightAngle,CubeQuantity.FaceDiagonal,other); return true;}
            break;
        }
        default: break;
       }
        // Reached when the target has no rule, or when no pair of known quantities matched.
        return false;
   }

   @Override
   public Diagnostics evaluate(int index, MathNode expr)
   {
      // index is taken as a CubeQuantity ordinal; the array lookup throws for an index outside the
      // enum.
      CubeQuantity label = CubeQuantity.values()[index];
      // The cell is refreshed before processCell so the check sees the current state. Any error
      // diagnostics are returned at once, and then the value is not stored.
      refreshCell(index);
      Diagnostics outcome = processCell(index, expr);
      if(outcome.hasErrors()) return outcome;
      // Every accepted value goes through its public setter, so updateValue is told the old and
      // new node. Area is routed to setCenter because it is stored in outputValue.
      switch(label)
      {
         case SpaceDiagonal:                setSpaceDiagonal(expr);break;
         case SideLength:               setSideLength(expr);break;
         case Height:               setHeight(expr);break;
         case Area:           setCenter(expr);break;
         case Volume:               setVolume(expr);break;
         case FaceDiagonal:              setFaceDiagonal(expr);break;
         case FaceArea:             setFaceArea(expr);break;
         case BaseDiagonal:              setBaseDiagonal(expr);break;
         case BaseArea:               setBaseArea(expr);break;
         case SpaceDiagonalAndBaseAngle: setSpaceDiagonalAndBaseAngle(expr);break;
         case SpaceDiagonalAndHeightAngle: setSpaceDiagonalAndHeightAngle(expr);break;
         case FaceDiagonalAndBaseAngle:   setFaceDiagonalAndBaseAngle(expr);break;
         case FaceDiagonalAndHeightAngle:   setFaceDiagonalAndHeightAngle(expr);break;
         default: break;
      }
      // Once a value has been accepted and stored, the caller gets null rather than a Diagnostics
      // object.
      return null;
   }

   public MathNode getBaseArea()
   {
      return baseArea;
   }

   /**
    * Raw assignment without updateValue. The solve methods use this to store derived results, so
    * storing a result does not trigger the change handling that the public setters invoke.
    */
   @Override
   public void setCell(int index, MathNode val)
   {
      switch(CubeQuantity.values()[index])
      {

          case SpaceDiagonal: spaceDiagonal = val; break;
          case SideLength: sideLength = val; break;
          case Height: height = val; break;
          // The total area shares the inherited outputValue slot with setCenter and getPivot.
          case Area: this.outputValue = val; break;
          case Volume: volume = val; break;
          case FaceDiagonal: this.faceDiagonal = val; break;
          case FaceArea: this.faceArea = val; break;
          case BaseDiagonal: baseDiagonal = val; break;
          case BaseArea: baseArea = val; break;
          case SpaceDiagonalAndBaseAngle: spaceDiagonalAndBaseAngle = val; break;
          case SpaceDiagonalAndHeightAngle: spaceDiagonalAndHeightAngle = val; break;
          case FaceDiagonalAndBaseAngle: faceDiagonalAndBaseAngle = val; break;
          case FaceDiagonalAndHeightAngle: faceDiagonalAndHeightAngleValue = val; break;
          default: break;
      }
   }

   public MathNode getBaseDiagonal()
   {
      return baseDiagonal;
   }

   public MathNode getFaceArea()
   {
      return faceArea;
   }

   public MathNode getFaceDiagonal()
   {
      return faceDiagonal;
   }

   public MathNode getFaceDiagonalAndBaseAngle()
   {
      return faceDiagonalAndBaseAngle;
   }

   public MathNode getFaceDiagonalAndHeightAngle()
   {
      return faceDiagonalAndHeightAngleValue;
   }

   public MathNode getHeight()
   {
      return height;
   }

   /**
    * Used by resetDiagonalSolver to link the triangle helper to this solid.
    */
   public ShapeType getSolidKind()
   {
      return ShapeType.HexagonPrism;
   }

   public MathNode getSideLength()
   {
      return sideLength;
   }

   public MathNode getSpaceDiagonal()
   {
      return spaceDiagonal;
   }

   public MathNode getSpaceDiagonalAndBaseAngle()
   {
      return spaceDiagonalAndBaseAngle;
   }

   public MathNode getSpaceDiagonalAndHeightAngle()
   {
      return spaceDiagonalAndHeightAngle;
   }

   public MathNode getVolume()
   {
      return volume;
   }

   /**
    * All setters follow the same pattern: keep the previous node, assign the new one, then hand
    * index, new and old to updateValue so the base class can react to the change.
    */
   public void setBaseArea(MathNode value)
   {
      MathNode old = baseArea;
      baseArea = value;
      updateValue(CubeQuantity.BaseArea.ordinal(), baseArea, old);
   }

   public void setBaseDiagonal(MathNode value)
   {
      MathNode old = baseDiagonal;
      baseDiagonal = value;
      updateValue(CubeQuantity.BaseDiagonal.ordinal(), baseDiagonal, old);
   }

   public void setFaceArea(MathNode value)
   {
      MathNode old = faceArea;
      faceArea = value;
      updateValue(CubeQuantity.FaceArea.ordinal(), faceArea, old);
   }

   public void setFaceDiagonal(MathNode value)
   {
      MathNode old = faceDiagonal;
      faceDiagonal = value;
      updateValue(CubeQuantity.FaceDiagonal.ordinal(), faceDiagonal, old);
   }

   public void setFaceDiagonalAndBaseAngle(MathNode value)
   {
      MathNode old = faceDiagonalAndBaseAngle;
      faceDiagonalAndBaseAngle = value;
      // Angle nodes are marked editable before the change is reported. This is done for the
      // face-diagonal and space-diagonal angles only.
      if(value!=null) value.setEditable(true);
      updateValue(CubeQuantity.FaceDiagonalAndBaseAngle.ordinal(), faceDiagonalAndBaseAngle, old);
   }

   public void setFaceDiagonalAndHeightAngle(MathNode value)
   {
      MathNode old = faceDiagonalAndHeightAngleValue;
      faceDiagonalAndHeightAngleValue = value;
      if(value!=null) value.setEditable(true);
      updateValue(CubeQuantity.FaceDiagonalAndHeightAngle.ordinal(), faceDiagonalAndHeightAngleValue, old);
   }

   public void setHeight(MathNode value)
   {
      MathNode old = height;
      height = value;
      updateValue(CubeQuantity.Height.ordinal(), height, old);
   }

   public void setSideLength(MathNode value)
   {
      MathNode old = sideLength;
      sideLength = value;
      updateValue(CubeQuantity.SideLength.ordinal(), sideLength, old);
   }

   // Repeats the derivation passes until no further quantity can be computed.
   @Override
   protected void recalculate()
   {
      ArrayList available;
      boolean changed;
      // onInit runs before the known-index list is built, so it sees the state left by the last
      // evaluation.
      onInit();
      // available holds Integer ordinals from both inputs and outputs. canDerive tests it with
      // contains(target.ordinal()), which boxes the int. The lists are cloned so that adding to
      // available leaves inputIds and outputIds unchanged.
      available = (ArrayList)inputIds.clone();
      available.addAll((ArrayList)outputIds.clone());
      // Within one pass, results are not added to available until the end, so a target derived
      // early in the pass does not feed later checks until the next pass. For example, with
      // BaseDiagonal and Height given, pass one derives SideLength, SpaceDiagonal and both
      // space-diagonal angles. Pass two adds BaseArea, Area, Volume, FaceDiagonal, the face angles
      // and FaceArea.
      do
      {
         changed = false;
         if (canDerive(CubeQuantity.SideLength, available)) {
             markOutput(CubeQuantity.SideLength.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.BaseDiagonal, available)) {
             markOutput(CubeQuantity.BaseDiagonal.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.BaseArea, available)) {
             markOutput(CubeQuantity.BaseArea.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.Height, available)) {
             markOutput(CubeQuantity.Height.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.SpaceDiagonal, available)) {
             markOutput(CubeQuantity.SpaceDiagonal.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.SpaceDiagonalAndBaseAngle, available)) {
             markOutput(CubeQuantity.SpaceDiagonalAndBaseAngle.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.SpaceDiagonalAndHeightAngle, available)) {
             markOutput(CubeQuantity.SpaceDiagonalAndHeightAngle.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.Area, available)) {
             markOutput(CubeQuantity.Area.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.Volume, available)) {
             markOutput(CubeQuantity.Volume.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.FaceDiagonal, available)) {
             markOutput(CubeQuantity.FaceDiagonal.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.FaceDiagonalAndBaseAngle, available)) {
             markOutput(CubeQuantity.FaceDiagonalAndBaseAngle.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.FaceDiagonalAndHeightAngle, available)) {
             markOutput(CubeQuantity.FaceDiagonalAndHeightAngle.ordinal());
             changed = true;
         }
         if (canDerive(CubeQuantity.FaceArea, available)) {
             markOutput(CubeQuantity.FaceArea.ordinal());
             changed = true;
         }
         // Adding outputIds back makes canDerive skip targets derived in this pass on the next
         // one. Duplicates in the list do not affect contains, and a pass with no success ends the
         // loop.
         available.addAll((ArrayList) outputIds.clone());
      } while(changed);
   }

   public void setSpaceDiagonal(MathNode value)
   {
      MathNode old = spaceDiagonal;
      spaceDiagonal = value;
      updateValue(CubeQuantity.SpaceDiagonal.ordinal(), spaceDiagonal, old);
   }

   public void setSpaceDiagonalAndBaseAngle(MathNode value)
   {
      MathNode old = spaceDiagonalAndBaseAngle;
      spaceDiagonalAndBaseAngle = value;
      if(value!=null) value.setEditable(true);
      updateValue(CubeQuantity.SpaceDiagonalAndBaseAngle.ordinal(), spaceDiagonalAndBaseAngle, old);
   }

   @Override
   public void clear()
   {
      baseArea = null;
      sideLength = null;
      height = null;
      spaceDiagonal = null;
      volume = null;
      faceDiagonal = null;
      faceArea = null;
      baseDiagonal = null;
      spaceDiagonalAndBaseAngle = null;
      spaceDiagonalAndHeightAngle = null;
      faceDiagonalAndBaseAngle = null;
      faceDiagonalAndHeightAngleValue = null;
      super.clear();
   }

   public void setSpaceDiagonalAndHeightAngle(MathNode value)
   {
      MathNode old = spaceDiagonalAndHeightAngle;
      spaceDiagonalAndHeightAngle = value;
      if(value!=null) value.setEditable(true);
      updateValue(CubeQuantity.SpaceDiagonalAndHeightAngle.ordinal(), spaceDiagonalAndHeightAngle, old);
   }

   public void setVolume(MathNode value)
   {
      MathNode old = volume;
      volume = value;
      updateValue(CubeQuantity.Volume.ordinal(), volume, old);
   }

   @Override
   protected Diagnostics evaluateCell(int index, MathNode value)
   {
      // Checks a proposed value without storing it. The value becomes a Range, the range is
      // narrowed against quantities already known, and validateRange records any bound the value
      // breaks.
      CubeQuantity label = CubeQuantity.values()[index];
      TriangleSolver2 solver;
      Diagnostics out;
      Range range;
      RectangleSolver lateral;
      MathNode others;
      double other;
      // The diagnostics are created up front, so a null value returns them with nothing added.
      out = new Diagnostics(index, cellTable.describe(index));
      if(value!=null)
      {
         range = new Range(value.getValue());
         // NaN and infinite values get an error and skip every range check.
         if(Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) out.add(new Diagnostic( Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
         else
         {
            // A value of zero or below records a lower bound of 0 as set, so validateRange can
            // report it.
            if(range.getValue()<= 0){ range.setLowerBound(0); range.setLowerSet(true);}
            switch(label)
            {
               // A throwaway right triangle is loaded with the currently known diagonal-triangle
               // values, nulls included. The cached diagonalSolver is left untouched. The triangle
               // then narrows the range for the space diagonal.
               case  SpaceDiagonal:
               {
                  if(baseDiagonal!=null || height!=null || spaceDiagonalAndBaseAngle!=null || spaceDiagonalAndHeightAngle!=null)
                  {
                     solver = new TriangleSolver2(ShapeType.RightTriangle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.Height).ordinal(), height);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                     solver.buildConstraint(toDiagonalFaceType(label).ordinal(), value, range);
                  }
               }break;
               // The diagonal triangle has no edge slot, so the edge is doubled into a long base
               // diagonal (a regular hexagon's long diagonal is twice its edge) and constrained in
               // that form.
               case  SideLength:
               {
                  if(height!=null || spaceDiagonal!=null || spaceDiagonalAndBaseAngle!=null || spaceDiagonalAndHeightAngle!=null)
                  {
                     solver = new TriangleSolver2(ShapeType.RightTriangle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.Height).ordinal(), height);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                     others = CompositeExpression.multiply(value, new FractionExpression(2));
                     // The range temporarily carries the doubled value. Afterwards the original
                     // value is restored and the bounds are halved back. For example, a triangle
                     // bound of 10 on the diagonal becomes 5 on the edge. Double.MAX_VALUE marks
                     // an unbounded top and a lower bound of 0 is left alone.
                     range.setValue(others.getValue());
                     solver.buildConstraint(toDiagonalFaceType(CubeQuantity.BaseDiagonal).ordinal(), others, range);
                     range.setValue(value.getValue());
                     if(range.getUpperBound()<Double.MAX_VALUE ) range.setUpperBound(range.getUpperBound()/2.0);
                     if(range.getLowerBound()>0) range.setLowerBound(range.getLowerBound()/2.0);
                  }
                  // The same range is then narrowed further by a throwaway lateral rectangle
                  // holding the face values, with the edge as its SideA.
                  if(height!=null || faceDiagonal!=null || faceArea!=null || faceDiagonalAndBaseAngle!=null || faceDiagonalAndHeightAngleValue!=null)
                  {
                     lateral = new RectangleSolver();
                     lateral.setCell(toLateralFaceType(CubeQuantity.Height).ordinal(), height);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceArea).ordinal(), faceArea);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngleValue);
                     lateral.applyConstraints(toLateralFaceType(label).ordinal(), value, range);
                  }
                  // The edge is capped by the total area alone: a height of zero leaves 3√3·a² =
                  // A, so a = sqrt(A·√3/9). For A = 9 this is sqrt(1.732) ≈ 1.316. The bound is
                  // recorded only when the value reaches it and no tighter upper bound exists.
                  if(this.outputValue !=null)
                  {
                     if(range.getValue()>=(other = MathUtils.pow((this.outputValue.getValue()*MathUtils.pow(3, .5)/9.0), .5)) && range.getUpperBound()>=other)
                     {
                        range.setUpperBound(other);
                        range.setUpperSet(true);
                     }
                  }
               }break;
               // The height appears on both the lateral rectangle and the diagonal triangle, so it
               // is checked against each, in that order.
               case  Height:
               {
                  if(sideLength!=null || faceDiagonal!=null || faceArea!=null || faceDiagonalAndBaseAngle!=null || faceDiagonalAndHeightAngleValue!=null)
                  {
                     lateral = new RectangleSolver();
                     lateral.setCell(toLateralFaceType(CubeQuantity.SideLength).ordinal(), sideLength);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceArea).ordinal(), faceArea);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngleValue);
                     lateral.applyConstraints(toLateralFaceType(label).ordinal(), value, range);
                  }
                  if(baseDiagonal!=null || spaceDiagonal!=null || spaceDiagonalAndBaseAngle!=null || spaceDiagonalAndHeightAngle!=null)
                  {
                     solver = new TriangleSolver2(ShapeType.RightTriangle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                     solver.buildConstraint(toDiagonalFaceType(label).ordinal(), value, range);

                  }
               }break;
               // The total area must reach each known part: twice the base area, six face areas,
               // or the two bases 3√3·a². For example, B = 10 gives 20, F = 4 gives 24, and a = 2
               // gives about 20.78. A bound is recorded only when the value falls at or below it.
               case  Area:
               {
                  if(baseArea!=null){ if(range.getValue()<=(other = (baseArea.getValue()*2.0)) && range.getLowerBound()<=other){ range.setLowerBound(other);  range.setLowerSet(true);}}
                  if(faceArea!=null){ if(range.getValue()<=(other = (faceArea.getValue()*6.0)) && range.getLowerBound()<=other){ range.setLowerBound(other);  range.setLowerSet(true);}}
                  if(sideLength!=null) {if(range.getValue()<=(other = (MathUtils.pow(sideLength.getValue(), 2.0) * MathUtils.pow(3, .5) * 3.0)) && range.getLowerBound()<=other){ range.setLowerBound(other);  range.setLowerSet(true);}}

               }break;
               // The face diagonal is checked on a lateral rectangle filled with the other face
               // values.
               case FaceDiagonal:
               {
                  if(height!=null || sideLength!=null || faceArea!=null || faceDiagonalAndBaseAngle!=null || faceDiagonalAndHeightAngleValue!=null)
                  {
                     lateral = new RectangleSolver();
                     lateral.setCell(toLateralFaceType(CubeQuantity.SideLength).ordinal(), sideLength);
                     lateral.setCell(toLateralFaceType(CubeQuantity.Height).ordinal(), height);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceArea).ordinal(), faceArea);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngleValue);
                     lateral.applyConstraints(toLateralFaceType(label).ordinal(), value, range);

                  }
               }break;
               // The face area is checked on the rectangle and then capped at A/6, since six faces
               // cannot exceed the whole surface. For example, A = 30 gives 5.
               case FaceArea:
               {
                  if(height!=null || faceDiagonal!=null || sideLength!=null || faceDiagonalAndBaseAngle!=null || faceDiagonalAndHeightAngleValue!=null)
                  {
                     lateral = new RectangleSolver();
                     lateral.setCell(toLateralFaceType(CubeQuantity.SideLength).ordinal(), sideLength);
                     lateral.setCell(toLateralFaceType(CubeQuantity.Height).ordinal(), height);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngleValue);
                     lateral.applyConstraints(toLateralFaceType(label).ordinal(), value, range);
                  }
                  if(this.outputValue !=null){ if(range.getValue()>=(other = (this.outputValue.getValue()/6.0)) && range.getUpperBound()>=other){ range.setUpperBound(other);  range.setUpperSet(true);}}


               }break;
               // The long base diagonal is a leg of the diagonal triangle and is checked there.
               case BaseDiagonal:
               {
                  if(height!=null || spaceDiagonal!=null || spaceDiagonalAndBaseAngle!=null || spaceDiagonalAndHeightAngle!=null)
                  {
                     solver = new TriangleSolver2(ShapeType.RightTriangle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.Height).ordinal(), height);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                     solver.buildConstraint(toDiagonalFaceType(label).ordinal(), value, range);

                  }
               }break;
               // The base area is turned into a base-diagonal expression built from the value, √3
               // and 8/9, and that expression is checked on the triangle. Afterwards the value is
               // restored and the diagonal bounds d are mapped back to areas as d²·√3·3/8, the
               // area of a regular hexagon with long diagonal d. For example, d = 4 gives about
               // 10.39.
               case BaseArea:
               {
                  if(height!=null || spaceDiagonal!=null || spaceDiagonalAndBaseAngle!=null || spaceDiagonalAndHeightAngle!=null)
                  {
                     solver = new TriangleSolver2(ShapeType.RightTriangle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.Height).ordinal(), height);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                     others = CompositeExpression.divide(CompositeExpression.multiply(value, MathUtils.createSquareRoot(3, 1), new FractionExpression(8, 9)), new Fraction(1, 2));
                     range.setValue(others.getValue());
                     solver.buildConstraint(toDiagonalFaceType(CubeQuantity.BaseDiagonal).ordinal(), others, range);
                     range.setValue(value.getValue());
                     if(range.getUpperBound()<Double.MAX_VALUE ) range.setUpperBound(MathUtils.pow(range.getUpperBound(), 2.0) * MathUtils.pow(3, .5) * 3.0 / 8.0);
                     if(range.getLowerBound()>0) range.setLowerBound(MathUtils.pow(range.getLowerBound(), 2.0) * MathUtils.pow(3, .5) * 3.0 / 8.0);
                  }
                  // The base area is also capped at half the total area, since two bases cannot
                  // exceed the whole surface. For example, A = 30 gives 15.
                  if(this.outputValue !=null){ if(range.getValue()>=(other = (this.outputValue.getValue()/2.0)) && range.getUpperBound()>=other){ range.setUpperBound(other);  range.setUpperSet(true);}}

               }break;
               case SpaceDiagonalAndBaseAngle:
               {

                  // Each angle of the diagonal triangle is capped at 90 when the value reaches it.
                  // The triangle check follows with the companion angle included.
                  if(range.getValue()>=(other = (90.0)) && range.getUpperBound()>=other){ range.setUpperBound(other);  range.setUpperSet(true);}
                  if(baseDiagonal!=null || spaceDiagonal!=null || height!=null || spaceDiagonalAndHeightAngle!=null)
                  {
                     solver = new TriangleSolver2(ShapeType.RightTriangle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.Height).ordinal(), height);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                     solver.buildConstraint(toDiagonalFaceType(label).ordinal(), value, range);

                  }
               }break;
               case SpaceDiagonalAndHeightAngle:
               {
                  // Same cap at 90 and triangle check for the space diagonal's angle with the
                  // height.
                  if(range.getValue()>=(other = (90.0)) && range.getUpperBound()>=other){ range.setUpperBound(other);  range.setUpperSet(true);}
                  if(baseDiagonal!=null || spaceDiagonal!=null || spaceDiagonalAndBaseAngle!=null || height!=null)
                  {
                     solver = new TriangleSolver2(ShapeType.RightTriangle);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.BaseDiagonal).ordinal(), baseDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.Height).ordinal(), height);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                     solver.setCell(toDiagonalFaceType(CubeQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                     solver.buildConstraint(toDiagonalFaceType(label).ordinal(), value, range);

                  }
               }break;
               case FaceDiagonalAndBaseAngle:
               {
                  // Face-diagonal angles are capped at 90 in the same way, then checked on the
                  // lateral rectangle together with the companion angle.
                  if(range.getValue()>=(other = (90.0)) && range.getUpperBound()>=other){ range.setUpperBound(other);  range.setUpperSet(true);}
                  if(height!=null || faceDiagonal!=null || faceArea!=null || sideLength!=null || faceDiagonalAndHeightAngleValue!=null)
                  {
                     lateral = new RectangleSolver();
                     lateral.setCell(toLateralFaceType(CubeQuantity.SideLength).ordinal(), sideLength);
                     lateral.setCell(toLateralFaceType(CubeQuantity.Height).ordinal(), height);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceArea).ordinal(), faceArea);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngleValue);
                     lateral.applyConstraints(toLateralFaceType(label).ordinal(), value, range);
                  }
               }break;
               case FaceDiagonalAndHeightAngle:
               {
                  // Mirror of the previous case, with the companion face angle loaded instead.
                  if(range.getValue()>=(other = (90.0)) && range.getUpperBound()>=other){ range.setUpperBound(other);  range.setUpperSet(true);}
                  if(height!=null || faceDiagonal!=null || faceArea!=null || faceDiagonalAndBaseAngle!=null || sideLength!=null)
                  {
                     lateral = new RectangleSolver();
                     lateral.setCell(toLateralFaceType(CubeQuantity.SideLength).ordinal(), sideLength);
                     lateral.setCell(toLateralFaceType(CubeQuantity.Height).ordinal(), height);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceArea).ordinal(), faceArea);
                     lateral.setCell(toLateralFaceType(CubeQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                     lateral.applyConstraints(toLateralFaceType(label).ordinal(), value, range);
                  }
               }break;


            } validateRange(out, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
         }
      }
      return out;
   }

   @Override
   public ArrayList getFlaggedList()
   {
      // Builds the reference formula sheet. Each LineList is one titled section of formula lines:
      // volume, total area, base area, lateral area and supplementary formulas.
      ArrayList result = new ArrayList();
      LineList temp;
      temp = new LineList();
      temp.setTitle( Messages.get("Obj"+ "\u0119"+ "to"+ "\u015B"+ "\u0107"));
      temp.append(new MathLine(formulaProvider.volumeFromBaseSteps()));
      temp.append(new MathLine(formulaProvider.volumeFromSideSteps()));
      result.add(temp);
      temp = new LineList();
      temp.setTitle( Messages.get("Pole powierzchni"));
      temp.append(new MathLine(formulaProvider.areaSteps()));
      temp.append(new MathLine(formulaProvider.areaFromSideSteps()));
      result.add(temp);
      temp = new LineList();
      temp.setTitle( Messages.get("Pole podstawy"));
      // resetBaseSolver must run before baseSolver is read, because on a fresh calculator the
      // field is still null.
      resetBaseSolver();
      temp.append(new MathLine(resolveDependencies(baseSolver.getFormulas().areaFormula(), baseSolver.getCellTable())));
      result.add(temp);
      temp = new LineList();
      temp.setTitle( Messages.get("Pole powierzchni bocznej"));
      // The lateral rectangle's formulas come from its step provider. The first line is added with
      // an extra argument of 1, and it is followed by the formulas for each of its two sides.
      resetLateralSolver();
      temp.append(new MathLine(resolveDependencies(lateralSolver.getSteps().sideAProduct(), lateralSolver.getCellTable()),1));
      temp.append(new MathLine(resolveDependencies(lateralSolver.getSteps().side(ParallelogramQuantity.SideA.ordinal()), lateralSolver.getCellTable())));
      temp.append(new MathLine(resolveDependencies(lateralSolver.getSteps().side(ParallelogramQuantity.SideB.ordinal()), lateralSolver.getCellTable())));
      result.add(temp);
      temp = new LineList();
      temp.setTitle( Messages.get("Wzory uzupe"+ "\u0142"+ "niaj"+ "\u0105"+ "ce"));
      temp.append(new MathLine(formulaProvider.sideFromVolumeSteps()));
      temp.append(new MathLine(formulaProvider.heightFromVolumeSteps()));
      temp.append(new MathLine(formulaProvider.heightFromAreaSteps()));
      result.add(temp);
      return result;
   }

   /**
    * Base area from total and face area: B = (A − 6F)/2. For example, A ≈ 32.78 and F = 2 give
    * (32.78 − 12)/2 ≈ 10.39.
    */
   public void solveBaseAreaFromAreaAndFaceArea()
   {
      int index;
      if(this.outputValue !=null && faceArea!=null)
      {
         index =  CubeQuantity.BaseArea.ordinal();
         // All closed-form solvers keep this order: open the calculation, add the general formula,
         // list the inputs, add the substituted formula, compute, add the result, then close.
         beginCalculation(index);
         getCalculations(index).addItem( new MathLine(formulaProvider.baseAreaSteps()));
         calculateInputs(index, new int[]{ CubeQuantity.Area.ordinal(),CubeQuantity.FaceArea.ordinal()});
         getCalculations(index).addItem( new MathLine(formulaProvider.baseAreaSteps(this.outputValue, faceArea)));
         baseArea =CompositeExpression.multiply(
                 baseArea = CompositeExpression.add(this.outputValue, CompositeExpression.multiply(faceArea, new FractionExpression(-6))), new FractionExpression(1, 2));
         getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index, baseArea)));
         endCalculation(index);
      }
   }

   /**
    * Total area as two bases plus six lateral faces: A = 2B + 6F. For example, B ≈ 10.39 and F = 2
    * give ≈ 32.78.
    */
   public void solveAreaFromBaseAndFaceArea()
   {
      int index;
      if(baseArea!=null && faceArea!=null)
      {
         index =  CubeQuantity.Area.ordinal();
         beginCalculation(index);
         getCalculations(index).addItem( new MathLine(formulaProvider.areaSteps()));
         calculateInputs(index, new int[]{ CubeQuantity.BaseArea.ordinal(),CubeQuantity.FaceArea.ordinal()});
         getCalculations(index).addItem( new MathLine(formulaProvider.areaSteps(baseArea, faceArea)));
         this.outputValue = CompositeExpression.add(CompositeExpression.multiply(baseArea, new FractionExpression(2)), CompositeExpression.multiply(faceArea, new FractionExpression(6)));
         getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index, this.outputValue)));
         endCalculation(index);
      }
   }

   /**
    * Total area from edge and height. The first term combines the edge with 3 and √3 for the two
    * hexagonal bases, and the second is six faces of edge × height. For example, a = 2 and h = 1
    * give about 20.78 + 12 = 32.78.
    */
   public void solveAreaFromSideAndHeight()
   {
      int index;
      if(sideLength!=null && height!=null)
      {
         index =  CubeQuantity.Area.ordinal();
         beginCalculation(index);
         getCalculations(index).addItem( new MathLine(formulaProvider.areaFromSideSteps()));
         calculateInputs(index, new int[]{ CubeQuantity.SideLength.ordinal(),CubeQuantity.Height.ordinal()});
         getCalculations(index).addItem( new MathLine(formulaProvider.areaFromSideSteps(sideLength, height)));
         this.outputValue = CompositeExpression.add(
                 CompositeExpression.multiply(
                  CompositeExpression.divide(sideLength, new Fraction(2)),new FractionExpression(3), MathUtils.createSquareRoot(3, 1)),
                  CompositeExpression.multiply(sideLength, height,new FractionExpression(6)));
         getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index, this.outputValue)));
         endCalculation(index);
      }
   }

   /**
    * The old total area is captured before super.setCenter runs, so updateValue receives the
    * previous node and whatever super.setCenter left in outputValue.
    */
   @Override
   public void setCenter(MathNode center)
   {
      MathNode old = this.outputValue;
      super.setCenter(center);
      updateValue(CubeQuantity.Area.ordinal(), this.outputValue, old);
   }

   /**
    * Base area from the edge, through the hexagon solver. It is focused on Area and given the
    * edge, and the result is copied in only if the solver produced it, along with its formula
    * sheet and its calculation list.
    */
   public void solveBaseAreaFromSide()
   {
      int index;
      if(sideLength!=null)
      {
         // The null check after resetBaseSolver guards the delegated path. Every later call on
         // baseSolver depends on it.
         resetBaseSolver();
         if(baseSolver!=null)
         {
            index = CubeQuantity.BaseArea.ordinal();
            baseSolver.setFocus(PolygonProperty.Area);
            baseSolver.evaluate(PolygonProperty.Side.ordinal(), sideLength);
            if(baseSolver.getCellValue(PolygonProperty.Area.ordinal())!=null)
            {
               beginCalculation(index);
               baseSolver.expandLists(PolygonProperty.Area.ordinal());
               appendPart(index, baseSolver.getFormulaSheet(PolygonProperty.Area.ordinal()));
               calculateInputs(index, new int[]{ CubeQuantity.SideLength.ordinal()});
               setCell(index, baseSolver.getCellValue(PolygonProperty.Area.ordinal()));
               appendList(index, baseSolver.getCalculations(PolygonProperty.Area.ordinal()), 0);
               endCalculation(index);
            }
         }
      }
   }

   /**
    * Long base diagonal from the edge, through the hexagon solver, following the same focus,
    * evaluate, copy pattern as solveBaseAreaFromSide.
    */
   public void solveBaseDiagonalFromSide()
   {
      int index;
      if(sideLength!=null)
      {
         resetBaseSolver();
         if(baseSolver!=null)
         {
            index = CubeQuantity.BaseDiagonal.ordinal();
            baseSolver.setFocus(PolygonProperty.DiagonalLong);
            baseSolver.evaluate(PolygonProperty.Side.ordinal(), sideLength);
            if(baseSolver.getCellValue(PolygonProperty.DiagonalLong.ordinal())!=null)
            {
               beginCalculation(index);
               baseSolver.expandLists(PolygonProperty.DiagonalLong.ordinal());
               appendPart(index, baseSolver.getFormulaSheet(PolygonProperty.DiagonalLong.ordinal()));
               calculateInputs(index, new int[]{ CubeQuantity.SideLength.ordinal()});
               setCell(index, baseSolver.getCellValue(PolygonProperty.DiagonalLong.ordinal()));
               appendList(index, baseSolver.getCalculations(PolygonProperty.DiagonalLong.ordinal()), 0);
               endCalculation(index);
            }
         }
      }
   }

   /**
    * Face area from total and base area: F = (A − 2B)/6. For example, A ≈ 32.78 and B ≈ 10.39 give
    * about 12/6 = 2.
    */
   public void solveFaceAreaFromAreaAndBaseArea()
   {
      int index;
      if(this.outputValue !=null && baseArea!=null)
      {
         index = CubeQuantity.FaceArea.ordinal();
         beginCalculation(index);
         getCalculations(index).addItem( new MathLine(formulaProvider.faceAreaSteps()));
         calculateInputs(index, new int[]{ CubeQuantity.Area.ordinal(),CubeQuantity.BaseArea.ordinal()});
         getCalculations(index).addItem( new MathLine(formulaProvider.faceAreaSteps(this.outputValue, baseArea)));
         faceArea =CompositeExpression.multiply(
                 faceArea = CompositeExpression.add(this.outputValue, CompositeExpression.multiply(baseArea, new FractionExpression(-2))), new FractionExpression(1, 6));
         getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index, faceArea)));
         endCalculation(index);
      }      
   }

   /**
    * Solves A = 3√3·a² + 6·a·h for h, giving h = A/(6a) − (√3/2)·a. For example, a = 2 and A ≈
    * 32.78 give 32.78/12 − 1.732 ≈ 2.732 − 1.732 = 1.
    */
   public void solveHeightFromAreaAndSide()
   {
      int index;
      CompositeExpression temp;
      if(sideLength!=null && this.outputValue !=null)
      {
         index =  CubeQuantity.Height.ordinal();
         beginCalculation(index);
         getCalculations(index).addItem( new MathLine(formulaProvider.heightFromAreaSteps()));
         calculateInputs(index, new int[]{ CubeQuantity.Area.ordinal(),CubeQuantity.SideLength.ordinal()});
         getCalculations(index).addItem( new MathLine(formulaProvider.heightFromAreaSteps(this.outputValue, sideLength)));
         // The quotient A/(6a) is built from a clone of outputValue, so the stored area node is
         // not nested inside the new height expression.
         temp = new CompositeExpression((this.outputValue.clone()), CompositeExpression.Operator.Division);
         temp.addTerm(CompositeExpression.multiply(sideLength, new FractionExpression(6)));
         temp.reset();
         height = CompositeExpression.add(temp, CompositeExpression.multiply(sideLength, new FractionExpression(-1, 2), MathUtils.createSquareRoot(3, 1)));
         getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index, height)));
         endCalculation(index);
      }
   }

   /**
    * Edge from the base area, through the hexagon solver focused on Side.
    */
   public void solveSideFromBaseArea()
   {
      int index;
      if(baseArea!=null)
      {
         resetBaseSolver();
         if(baseSolver!=null)
         {
            index = CubeQuantity.SideLength.ordinal();
            baseSolver.setFocus(PolygonProperty.Side);
            baseSolver.evaluate(PolygonProperty.Area.ordinal(), baseArea);
            if(baseSolver.getCellValue(PolygonProperty.Side.ordinal())!=null)
            {
               beginCalculation(index);
               baseSolver.expandLists(PolygonProperty.Side.ordinal());
               appendPart(index, baseSolver.getFormulaSheet(PolygonProperty.Side.ordinal()));
               calculateInputs(index, new int[]{ CubeQuantity.BaseArea.ordinal()});
               setCell(index, baseSolver.getCellValue(PolygonProperty.Side.ordinal()));
               appendList(index, baseSolver.getCalculations(PolygonProperty.Side.ordinal()), 0);
               endCalculation(index);
            }
         }
      }
   }

   /**
    * Edge from the long base diagonal, through the hexagon solver focused on Side.
    */
   public void solveSideFromBaseDiagonal()
   {
      int index;
      if(baseDiagonal!=null)
      {
         resetBaseSolver();
         if(baseSolver!=null)
         {
            index = CubeQuantity.SideLength.ordinal();
            baseSolver.setFocus(PolygonProperty.Side);
            baseSolver.evaluate(PolygonProperty.DiagonalLong.ordinal(), baseDiagonal);
            if(baseSolver.getCellValue(PolygonProperty.Side.ordinal())!=null)
            {
               beginCalculation(index);
               baseSolver.expandLists(PolygonProperty.Side.ordinal());
               appendPart(index, baseSolver.getFormulaSheet(PolygonProperty.Side.ordinal()));
               calculateInputs(index, new int[]{ CubeQuantity.BaseDiagonal.ordinal()});
               setCell(index, baseSolver.getCellValue(PolygonProperty.Side.ordinal()));
               appendList(index, baseSolver.getCalculations(PolygonProperty.Side.ordinal()), 0);
               endCalculation(index);
            }
         }
      }
   }

   /**
    * Fills one lateral-rectangle quantity from two others. All three labels must be ones that
    * toLateralFaceType maps; any other label yields null, and the ordinal() call on it would
    * throw.
    */
   public void solveFaceValue(CubeQuantity target, CubeQuantity labelA, CubeQuantity labelB)
   {
      ParallelogramQuantity alpha, beta, centerProperty;
      int index;
      MathNode c1,c2;
      c1 = getCellValue(labelA.ordinal());
      c2 = getCellValue(labelB.ordinal());
      if(c1!=null && c2!=null)
      {
         resetLateralSolver();
         if(lateralSolver!=null)
         {
            index = target.ordinal();
            alpha = toLateralFaceType(labelA);
            beta = toLateralFaceType(labelB);
            centerProperty = toLateralFaceType(target);
            // Auto-recalculation is off while the first value goes in and back on for the second.
            // The rectangle then solves once, with both inputs present.
            lateralSolver.setAutoRecalc(false);
            lateralSolver.evaluate(alpha.ordinal(), c1);
            lateralSolver.setAutoRecalc(true);
            lateralSolver.evaluate(beta.ordinal(), c2);
            // Nothing is recorded if the rectangle could not reach the target from these two
            // inputs.
            if(lateralSolver.getCellValue(centerProperty.ordinal())!=null)
            {
               beginCalculation(index);
               lateralSolver.expandLists(centerProperty.ordinal());
               appendPart(index, lateralSolver.getFormulaSheet(centerProperty.ordinal()));
               calculateInputs(index, new int[]{labelA.ordinal(), labelB.ordinal()});
               setCell(index, lateralSolver.getCellValue(centerProperty.ordinal()));
               appendList(index, lateralSolver.getCalculations(centerProperty.ordinal()), 0);
               endCalculation(index);
            }
         }
      }
   }

   @Override
   public void resetSheets()
   {
      // Every derived value is wiped before the base class resets its sheets, so only entered
      // values survive.
      for(Integer entry:(ArrayList< Integer>)outputIds) setCell(entry, null);
      super.resetSheets();
   }

   @Override
   public String getTitle()
   {
      return Messages.get("Graniastos\u0142up prawid\u0142owy sze\u015bciok\u0105tny");
   }

   /**
    * Gets one acute angle of the diagonal triangle from the other. The solver is told which
    * property is wanted before the known angle is evaluated.
    */
   public void solveSpaceDiagonalAngle(CubeQuantity target, CubeQuantity label)
   {
      MathNode c1;
      int index;
      TriangleProperty alpha, centerProperty;
      c1 = getCellValue(label.ordinal());
      if(c1!=null)
      {
         resetDiagonalSolver();
         if(diagonalSolver !=null)
         {
            index = target.ordinal();
            alpha = toDiagonalFaceType(label);
            centerProperty = toDiagonalFaceType(target);
            diagonalSolver.setCurrentProperty(centerProperty);
            diagonalSolver.evaluate(alpha.ordinal(), c1);
            if(diagonalSolver.getCellValue(centerProperty.ordinal())!=null)
            {
               beginCalculation(index);
               diagonalSolver.expandLists(centerProperty.ordinal());
               appendPart(index, diagonalSolver.getFormulaSheet(centerProperty.ordinal()));
               calculateInputs(index, new int[]{label.ordinal()});
               setCell(index, diagonalSolver.getCellValue(centerProperty.ordinal()));
               appendList(index, diagonalSolver.getCalculations(centerProperty.ordinal()), 0);
               endCalculation(index);
            }
         }
      }
   }

   /**
    * Fills one diagonal-triangle quantity from two others, and puts a theorem hint at the head of
    * the step list.
    */
   public void solveSpaceDiagonalTriple(CubeQuantity target, CubeQuantity labelA, CubeQuantity labelB)
   {
      Hint hint;
      TheoremKind kind = TheoremKind.PythagoreanTheorem;
      MathNode c1, c2;
      int index;
      TriangleProperty alpha, beta, centerProperty;

      c1 = getCellValue(labelA.ordinal());
      c2 = getCellValue(labelB.ordinal());
      if(c1!=null && c2!=null)
      {
         resetDiagonalSolver();
         if(diagonalSolver !=null)
         {
            index = target.ordinal();
            alpha = toDiagonalFaceType(labelA);
            beta = toDiagonalFaceType(labelB);
            centerProperty = toDiagonalFaceType(target);
            // The hint is Pythagorean when only sides are involved. It becomes a trigonometric
            // hint when either space-diagonal angle is the target or an input.
            if(target == CubeQuantity.SpaceDiagonalAndHeightAngle || labelA == CubeQuantity.SpaceDiagonalAndHeightAngle || labelB == CubeQuantity.SpaceDiagonalAndHeightAngle) kind = TheoremKind.TrigonometricFunction;
            else if(target == CubeQuantity.SpaceDiagonalAndBaseAngle || labelA == CubeQuantity.SpaceDiagonalAndBaseAngle || labelB == CubeQuantity.SpaceDiagonalAndBaseAngle) kind = TheoremKind.TrigonometricFunction;
            diagonalSolver.setCurrentProperty(centerProperty);
            // Auto-recalculation is off for the first input and on for the second, as in
            // solveFaceValue, so the triangle solves once with both legs or angles present.
            diagonalSolver.setAutoRecalc(false);
            diagonalSolver.evaluate(alpha.ordinal(), c1);
            diagonalSolver.setAutoRecalc(true);
            diagonalSolver.evaluate(beta.ordinal(), c2);
            if(diagonalSolver.getCellValue(centerProperty.ordinal())!=null)
            {
               beginCalculation(index);
               diagonalSolver.expandLists(centerProperty.ordinal());
               appendPart(index, diagonalSolver.getFormulaSheet(centerProperty.ordinal()));
               calculateInputs(index, new int[]{labelA.ordinal(), labelB.ordinal()});
               hint = HintFactory.createDefaultHint(ProblemType.HexagonPrismRightTriangleDiagonalAndHeightAndBaseDiagonal.ordinal(),
                       new ArrayList<>(Arrays.asList( labelA.ordinal(), labelB.ordinal())),
                       new ArrayList<>(Arrays.asList(index)),
                       kind);
               // The hint is inserted at position 0 so it heads the steps, ahead of the input list
               // and the triangle's own calculations appended below.
               getCalculations(index).insertItem(0, new MathLine(hint));
               setCell(index, diagonalSolver.getCellValue(centerProperty.ordinal()));
               appendList(index, diagonalSolver.getCalculations(centerProperty.ordinal()), 0);
               endCalculation(index);
            }
         }
      }
   }

   @Override
   public MathNode getCellValue(int i)
   {
      // The inverse of setCell. The total area is read through getPivot because it is stored in
      // outputValue.
      switch(CubeQuantity.values()[i])
      {
          case SpaceDiagonal: return getSpaceDiagonal();
          case SideLength: return getSideLength();
          case Height: return getHeight();
          case Area: return getPivot();
          case Volume: return getVolume();
          case FaceDiagonal: return getFaceDiagonal();
          case FaceArea: return getFaceArea();
          case BaseDiagonal: return getBaseDiagonal();
          case BaseArea: return getBaseArea();
          case SpaceDiagonalAndBaseAngle: return getSpaceDiagonalAndBaseAngle();
          case SpaceDiagonalAndHeightAngle: return getSpaceDiagonalAndHeightAngle();
          case FaceDiagonalAndBaseAngle: return getFaceDiagonalAndBaseAngle();
          case FaceDiagonalAndHeightAngle: return getFaceDiagonalAndHeightAngle();
          default: return null;
      }
   }

   /**
    * Recovers one factor of a volume. given decides which known node sits beside the volume in
    * temp, and target decides the branch.
    */
   public void solveVolumeFromBase(CubeQuantity target, CubeQuantity given)
   {
      int index;
      MathNode temp;
      CompositeExpression food;
      if(given ==  CubeQuantity.SideLength) temp = sideLength;
      else if(given ==  CubeQuantity.Height) temp = height;
      else temp = baseArea;
      if(temp!=null && volume !=null)
      {
         index = target.ordinal();
         beginCalculation(index);
         // The edge branch builds its expression from the volume, 2, √3, 9 and the height. For
         // this branch canDerive passes Height as given, so temp is also the height.
         if(target == CubeQuantity.SideLength)
         {
            getCalculations(index).addItem( new MathLine(formulaProvider.sideFromVolumeSteps()));
            calculateInputs(index, new int[]{ given.ordinal(),CubeQuantity.Volume.ordinal()});
            getCalculations(index).addItem( new MathLine(formulaProvider.sideFromVolumeSteps(volume, temp)));
            food = new CompositeExpression(CompositeExpression.multiply(volume, new FractionExpression(2), MathUtils.createSquareRoot(3, 1)), CompositeExpression.Operator.Division, new Fraction(1, 2));
            food.addTerm(CompositeExpression.multiply(height, new FractionExpression(9)));
            food.reset();
         }
         else if(given == CubeQuantity.SideLength && target == CubeQuantity.Height)
         {
            getCalculations(index).addItem( new MathLine(formulaProvider.heightFromVolumeSteps()));
            calculateInputs(index, new int[]{ given.ordinal(),CubeQuantity.Volume.ordinal()});
            getCalculations(index).addItem( new MathLine(formulaProvider.heightFromVolumeSteps(volume, temp)));
            food = new CompositeExpression(CompositeExpression.multiply(volume, new FractionExpression(2),MathUtils.createSquareRoot(3,1)), CompositeExpression.Operator.Division);
            food.addTerm(CompositeExpression.multiply(CompositeExpression.divide(sideLength, new Fraction(2)), new FractionExpression(9)));
            food.reset();
         }
         else
         {
            getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index)));
            calculateInputs(index, new int[]{ given.ordinal(),CubeQuantity.Volume.ordinal()});
            getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index, volume, temp)));
            food = new CompositeExpression(volume.clone(), CompositeExpression.Operator.Division);
            food.addTerm(temp.clone());
            food.reset();
         }
         // Unlike solveVolume, the result here is stored through setCell by index, so the same
         // code serves edge, height and base area.
         setCell(index, food);
         getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index, food)));
         endCalculation(index);
      }
   }

   /**
    * Volume as base times height. Any quantity other than SideLength is treated as the base area.
    */
   public void solveVolume(CubeQuantity quantity)
   {
      MathNode given;
      int index;
      if(quantity ==  CubeQuantity.SideLength) given = sideLength;
      else  given = baseArea;
      if(given!=null && height!=null)
      {
         index =  CubeQuantity.Volume.ordinal();
         beginCalculation(index);
         if(quantity ==  CubeQuantity.SideLength)
         {
            getCalculations(index).addItem( new MathLine(formulaProvider.volumeFromSideSteps()));
            calculateInputs(index, new int[]{ quantity.ordinal(),CubeQuantity.Height.ordinal()});
            getCalculations(index).addItem( new MathLine(formulaProvider.volumeFromSideSteps(given, height)));
            // From the edge, the volume is (3√3/2)·a²·h. For example, a = 2 and h = 1 give about
            // 10.39.
            volume = CompositeExpression.multiply(
                    CompositeExpression.multiply(
                            CompositeExpression.divide(given, new Fraction(2)),new FractionExpression(3, 2), MathUtils.createSquareRoot(3, 1)),
                            height);
         }
         else
         {
            getCalculations(index).addItem( new MathLine(formulaProvider.volumeFromBaseSteps()));
            calculateInputs(index, new int[]{ quantity.ordinal(),CubeQuantity.Height.ordinal()});
            getCalculations(index).addItem( new MathLine(formulaProvider.volumeFromBaseSteps(given, height)));
            // From the base area, the volume is the plain product B·h. For example, B = 10 and h =
            // 2 give 20.
            volume = CompositeExpression.multiply(given, height);
         }
         getCalculations(index).addItem( new MathLine(formulaProvider.solutionFor(index, volume)));
         endCalculation(index);
      }
   }

   /**
    * Gets one face-diagonal angle from the other through the lateral rectangle. When the given
    * angle was itself derived, its steps are copied into the rectangle first, so the combined step
    * list stays continuous.
    */
   public void solveFaceDiagonalAngle(CubeQuantity target, CubeQuantity label)
   {
      MathNode c1;
      int index;
      ParallelogramQuantity alpha;
      ParallelogramQuantity centerProperty;
      c1 = getCellValue(label.ordinal());
      if(c1!=null)
      {
         resetLateralSolver();
         if(lateralSolver!=null)
         {
            index = target.ordinal();
            alpha = toLateralFaceType(label);
            centerProperty = toLateralFaceType(target);
            // A derived angle passes its own calculation steps on to the lateral solver.
            if(!inputIds.contains(label.ordinal()))
            {
               lateralSolver.beginCalculation(alpha.ordinal());
               lateralSolver.appendList(alpha.ordinal(), getCalculations(label.ordinal()), 0);
               lateralSolver.endCalculation(alpha.ordinal());
            }
            // The known angle is evaluated only after any carried-over steps are in place, so the
            // rectangle's output can build on them.
            lateralSolver.evaluate(alpha.ordinal(), c1);
            if(lateralSolver.getCellValue(centerProperty.ordinal())!=null)
            {
               beginCalculation(index);
               lateralSolver.expandLists(centerProperty.ordinal());
               appendPart(index, lateralSolver.getFormulaSheet(centerProperty.ordinal()));
               calculateInputs(index, new int[]{label.ordinal()});
               setCell(index, lateralSolver.getCellValue(centerProperty.ordinal()));
               appendList(index, lateralSolver.getCalculations(centerProperty.ordinal()), 0);
               endCalculation(index);
            }
         }
      }
   }

   /**
    * cellTable and names are set before the hint provider is built, because the provider is
    * constructed from them. allowSingleInput lets a lone value such as an edge start a derivation.
    */
   public HexagonPrismCalculator(ArgumentTable cellTable, LinkedHashMap names)
   {
      this.cellTable = cellTable;
      this.names = names;
      formulaProvider = new PrismHintProvider(this.cellTable, names);
      this.allowSingleInput = true;
   }
}
