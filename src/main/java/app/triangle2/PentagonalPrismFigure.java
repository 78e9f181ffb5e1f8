/*
 * Models a right prism with regular pentagonal bases as linked cells (edge, height, base and face
 * measures, diagonals, their angles, volume and total area), each able to be computed from others.
 * A typed value enters through evaluate, which validates it with evaluateCell and stores it
 * through a setter. recalculate then sweeps canDerive again and again until no further cell can be
 * filled. Each derivation either applies a prism formula directly or hands known values to one of
 * three nested solvers: a pentagon for the base, a rectangle for a lateral face, and a right
 * triangle of height, base diagonal and space diagonal. The solver's formula sheet and steps are
 * then copied into this figure's calculation for the target cell.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;

/**
 * Works on state inherited from AbstractFormula: the cellTable, the inputIds and outputIds index
 * lists, and the calculation helpers that open, fill and close a step sheet per cell index.
 */
public class PentagonalPrismFigure extends AbstractFormula
{
  /**
   * Each MathNode field holds the current expression of one cell, or null while that cell is
   * unknown. The derive methods and evaluateCell test these nulls to decide what can be computed
   * or checked.
   */
  private MathNode faceDiagonalAndHeightAngle;
  /**
   * The ensure methods create the nested solvers on first use and then reuse them. Every later
   * ensure call clears the solver, so each derivation starts from an empty nested state.
   */
  private PentagonFigure baseSolver;
  /**
   * Stands for one lateral face: the rectangle's SideA is the base edge and its SideB the prism
   * height.
   */
  private RectangleSolver lateralSolver;
  /**
   * Right triangle whose legs are the height and a base diagonal and whose hypotenuse is the space
   * diagonal, as linked in ensureTriangleSolver.
   */
  private TriangleSolver2 triangleSolver;
  private MathNode sideLength;
  private MathNode height;
  private MathNode volume;
  private MathNode spaceDiagonal;
  private MathNode faceDiagonal;
  private MathNode faceArea;
  private MathNode baseDiagonal;
  private MathNode baseArea;
  private MathNode spaceDiagonalAndBaseAngle;
  private MathNode spaceDiagonalAndHeightAngle;
  private MathNode faceDiagonalAndBaseAngle;
  /**
   * Formula texts and step builders for the prism's own equations, built in the constructor from
   * the same table and label map as this figure.
   */
  private PrismFormulas2 formulas;
  
  public PentagonalPrismFigure()
  {
    // Delegates to the two-argument constructor with the default definitions and labels supplied
    // by PrismFormulas2.
    this(PrismFormulas2.createDefinitions(), PrismFormulas2.createLabels());
  }

public static String getShortName()
  {
    // Returns the localized short name looked up by its message key.
    return Messages.get("Gran. praw. pięciokątny");
  }

  private void ensureBaseSolver()
  {
    // The first call builds the pentagon solver. Later calls only clear it, so values from an
    // earlier derivation do not carry into the next.
    if (baseSolver == null) {
      ArgumentTable formulas = PentagonFormulas.createFormulas();
      // Puts this figure's cellTable entries for edge length, base area and base diagonal at the
      // pentagon table's Side, Area and Diagonal indices. This links the nested solver's three
      // cells to these prism cells.
      formulas.copyToIndex(Measure.Side.ordinal(), cellTable.getEntry(FocusVariable.SideLength.ordinal()));
      formulas.copyToIndex(Measure.Area.ordinal(), cellTable.getEntry(FocusVariable.BaseArea.ordinal()));
      formulas.copyToIndex(Measure.Diagonal.ordinal(), cellTable.getEntry(FocusVariable.BaseDiagonal.ordinal()));
      baseSolver = new PentagonFigure(formulas);
    }
    else {
      baseSolver.clear();
    }
  }

  private void ensureLateralSolver()
  {
    if (lateralSolver == null) {
      // Same pattern for a lateral face. The rectangle's SideA is the base edge and SideB the
      // height; face area, face diagonal and the diagonal's two angles map onto Area, Diagonal,
      // Alpha and Beta.
      ArgumentTable formulas = RectangleTask.buildTable();
      formulas.copyToIndex(ParallelogramQuantity.SideA.ordinal(), cellTable.getEntry(FocusVariable.SideLength.ordinal()));
      formulas.copyToIndex(ParallelogramQuantity.SideB.ordinal(), cellTable.getEntry(FocusVariable.Height.ordinal()));
      formulas.copyToIndex(ParallelogramQuantity.Area.ordinal(), cellTable.getEntry(FocusVariable.FaceArea.ordinal()));
      formulas.copyToIndex(ParallelogramQuantity.Diagonal.ordinal(), cellTable.getEntry(FocusVariable.FaceDiagonal.ordinal()));
      formulas.copyToIndex(ParallelogramQuantity.Alpha.ordinal(), cellTable.getEntry(FocusVariable.FaceDiagonalAndBaseAngle.ordinal()));
      formulas.copyToIndex(ParallelogramQuantity.Beta.ordinal(), cellTable.getEntry(FocusVariable.FaceDiagonalAndHeightAngle.ordinal()));
      lateralSolver = new RectangleSolver(formulas);
    }
    else {
      lateralSolver.clear();
    }
  }

  private void ensureTriangleSolver()
  {
    if (triangleSolver == null) {
      // The triangle table is built around Gamma with the flag true. Its cells are then linked:
      // SideA to the height, SideB to the base diagonal, SideC to the space diagonal, and Alpha
      // and Beta to the space diagonal's angles with the base and with the height.
      ArgumentTable formulas = TriangleFormulas2.buildDefinition(TriangleProperty.Gamma, true);
      formulas.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getEntry(FocusVariable.Height.ordinal()));
      formulas.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getEntry(FocusVariable.BaseDiagonal.ordinal()));
      formulas.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getEntry(FocusVariable.SpaceDiagonal.ordinal()));
      formulas.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.getEntry(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal()));
      formulas.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.getEntry(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal()));
      triangleSolver = new TriangleSolver2(ShapeType.RightTriangle, formulas);
      // Linkage and construction are set only when the solver is created; the clear() path below
      // does not set them again.
      triangleSolver.setLinkage(getShapeKind());
      triangleSolver.setConstruction(ProblemType.PentagonalPrismRightTriangleDiagonalAndHeightAndBaseDiagonal);
    }
    else {
      triangleSolver.clear();
    }
  }

  /**
   * Maps a prism cell to the quantity it plays in the lateral-face rectangle. Only the six face
   * cells have a mapping and any other key returns null. Every caller calls ordinal() on the
   * result at once, so passing another key ends in a NullPointerException.
   */
  private ParallelogramQuantity toLateralKey(FocusVariable key)
  {
    switch (key)
    {
    case SideLength:

      return ParallelogramQuantity.SideA;
    case Height:

      return ParallelogramQuantity.SideB;
    case FaceDiagonal:

      return ParallelogramQuantity.Diagonal;
    case FaceArea:

      return ParallelogramQuantity.Area;
    case FaceDiagonalAndBaseAngle:

      return ParallelogramQuantity.Alpha;
    case FaceDiagonalAndHeightAngle:

      return ParallelogramQuantity.Beta;
    }
    return null;
  }

  /**
   * Maps a prism cell to its role in the right triangle. Height is in both this mapping and the
   * face mapping, because it is a leg here and a side of the face. Keys outside these five return
   * null, with the same NullPointerException at the ordinal() calls as in toLateralKey.
   */
  private TriangleProperty toTriangleKey(FocusVariable key)
  {
    switch (key)
    {
    case SpaceDiagonal:

      return TriangleProperty.SideC;
    case SpaceDiagonalAndBaseAngle:

      return TriangleProperty.Alpha;
    case SpaceDiagonalAndHeightAngle:

      return TriangleProperty.Beta;
    case BaseDiagonal:

      return TriangleProperty.SideB;
    case Height:

      return TriangleProperty.SideA;
    }
    return null;
  }

  /**
   * Tries to compute one cell from the cells whose indices are listed in input, and runs that
   * computation itself as a side effect. It returns false at once if the cell is already listed.
   * Otherwise the branches for the cell are tried top to bottom, and the first whose inputs are
   * all listed runs and returns true, so branch order is order of preference. The true result
   * depends only on the listed indices, not on whether the called method produced a value.
   */
  private boolean canDerive(FocusVariable key, ArrayList<Integer> input)
  {
    if (input.contains(Integer.valueOf(key.ordinal()))) {
      return false;
    }
    switch (key)
    {
    // Single-input routes come first, because a regular pentagon's edge follows from its diagonal
    // or its area alone, through the pentagon solver.
    case SideLength:

      if (input.contains(FocusVariable.BaseDiagonal.ordinal())) {
        deriveSideFromBaseDiagonal();
        return true;
      }
      if (input.contains(FocusVariable.BaseArea.ordinal())) {
        deriveSideFromBaseArea();
        return true;
      }
      // Volume with height gives the edge by inverting V = s²·k·h/4 in deriveFromVolume, where k
      // is PentagonFigure.areaTerm().
      if ((input.contains(FocusVariable.Volume.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        deriveFromVolume(FocusVariable.SideLength, FocusVariable.Height);
        return true;
      }
      // The remaining edge routes all go through the lateral face, where the edge is SideA and any
      // two other face quantities fix it.
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceArea.ordinal()))) {
        computeLateralFromTriple(FocusVariable.SideLength, FocusVariable.Height, FocusVariable.FaceArea);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceDiagonal.ordinal()))) {
        computeLateralFromTriple(FocusVariable.SideLength, FocusVariable.Height, FocusVariable.FaceDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.FaceDiagonal.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndBaseAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.SideLength, FocusVariable.FaceDiagonal, FocusVariable.FaceDiagonalAndBaseAngle);
        return true;
      }
      if ((input.contains(FocusVariable.FaceDiagonal.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndHeightAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.SideLength, FocusVariable.FaceDiagonal, FocusVariable.FaceDiagonalAndHeightAngle);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndBaseAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.SideLength, FocusVariable.Height, FocusVariable.FaceDiagonalAndBaseAngle);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndHeightAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.SideLength, FocusVariable.Height, FocusVariable.FaceDiagonalAndHeightAngle);
        return true;
      }
      break;
    case Height:

      // Height has the most routes. Tried in order, these are volume over base area or edge, the
      // face rectangle (height as SideB), the triangle (height as SideA), and finally total area
      // with the edge.
      if ((input.contains(FocusVariable.Volume.ordinal())) && (input.contains(FocusVariable.BaseArea.ordinal()))) {
        deriveFromVolume(FocusVariable.Height, FocusVariable.BaseArea);
        return true;
      }
      if ((input.contains(FocusVariable.Volume.ordinal())) && (input.contains(FocusVariable.SideLength.ordinal()))) {
        deriveFromVolume(FocusVariable.Height, FocusVariable.SideLength);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceArea.ordinal()))) {
        computeLateralFromTriple(FocusVariable.Height, FocusVariable.SideLength, FocusVariable.FaceArea);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceDiagonal.ordinal()))) {
        computeLateralFromTriple(FocusVariable.Height, FocusVariable.SideLength, FocusVariable.FaceDiagonal);
        return true;
      }
      // The order of primary and secondary only decides which value is fed to the triangle solver
      // first and how the inputs are listed in the step sheet. It does not change the result.
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonal.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.Height, FocusVariable.SpaceDiagonal, FocusVariable.BaseDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.SpaceDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.Height, FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.SpaceDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.SpaceDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.Height, FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.SpaceDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.Height, FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.BaseDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.Height, FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.BaseDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.FaceDiagonal.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndBaseAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.Height, FocusVariable.FaceDiagonal, FocusVariable.FaceDiagonalAndBaseAngle);
        return true;
      }
      if ((input.contains(FocusVariable.FaceDiagonal.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndHeightAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.Height, FocusVariable.FaceDiagonal, FocusVariable.FaceDiagonalAndHeightAngle);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndBaseAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.Height, FocusVariable.SideLength, FocusVariable.FaceDiagonalAndBaseAngle);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndHeightAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.Height, FocusVariable.SideLength, FocusVariable.FaceDiagonalAndHeightAngle);
        return true;
      }
      // Tried last; it uses the closed-form inversion in computeHeightFromSideAndArea instead of a
      // nested solver.
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.Area.ordinal()))) {
        computeHeightFromSideAndArea();
        return true;
      }
      break;
    case Area:

      // Total area is only computed directly, either from edge and height or as 2·B + 5·F; no
      // route goes through a nested solver.
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeAreaFromSideAndHeight();
        return true;
      }
      if ((input.contains(FocusVariable.FaceArea.ordinal())) && (input.contains(FocusVariable.BaseArea.ordinal()))) {
        computeAreaFromBaseAndFaceArea();
        return true;
      }
      break;
    case Volume:

      // When both the base area and the edge are listed, the base-area form B·h wins because it is
      // tested first.
      if ((input.contains(FocusVariable.BaseArea.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeVolume(FocusVariable.BaseArea);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeVolume(FocusVariable.SideLength);
        return true;
      }
      break;
    case SpaceDiagonal:

      // The space diagonal is the triangle's hypotenuse. It needs two of height, base diagonal and
      // the two space-diagonal angles.
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonal, FocusVariable.Height, FocusVariable.BaseDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonal, FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonal, FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonal, FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.BaseDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonal, FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.BaseDiagonal);
        return true;
      }
      break;
    case FaceDiagonal:

      // The face diagonal comes only from the face rectangle, using two of edge, height, face area
      // and the two face angles.
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonal, FocusVariable.SideLength, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceArea.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonal, FocusVariable.SideLength, FocusVariable.FaceArea);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceArea.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonal, FocusVariable.Height, FocusVariable.FaceArea);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndBaseAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonal, FocusVariable.Height, FocusVariable.FaceDiagonalAndBaseAngle);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndHeightAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonal, FocusVariable.Height, FocusVariable.FaceDiagonalAndHeightAngle);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndBaseAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonal, FocusVariable.SideLength, FocusVariable.FaceDiagonalAndBaseAngle);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceDiagonalAndHeightAngle.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonal, FocusVariable.SideLength, FocusVariable.FaceDiagonalAndHeightAngle);
        return true;
      }
      break;
    case FaceArea:

      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceArea, FocusVariable.SideLength, FocusVariable.Height);
        return true;
      }
      // From total area minus both bases: F = (A − 2B)/5.
      if ((input.contains(FocusVariable.Area.ordinal())) && (input.contains(FocusVariable.BaseArea.ordinal()))) {
        computeFaceAreaFromAreaAndBase();
        return true;
      }
      break;
    case BaseDiagonal:

      // When the edge is listed the pentagon solver gives the diagonal directly; the triangle
      // routes are used only without it.
      if (input.contains(FocusVariable.SideLength.ordinal())) {
        deriveBaseDiagonalFromSide();
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.SpaceDiagonal.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.BaseDiagonal, FocusVariable.SpaceDiagonal, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.BaseDiagonal, FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.BaseDiagonal, FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.SpaceDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.BaseDiagonal, FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.SpaceDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.SpaceDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.BaseDiagonal, FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.SpaceDiagonal);
        return true;
      }
      break;
    case BaseArea:

      // Base area is tried from the edge through the pentagon, then as V/h, then as (A − 5F)/2.
      if (input.contains(FocusVariable.SideLength.ordinal())) {
        deriveBaseAreaFromSide();
        return true;
      }
      if ((input.contains(FocusVariable.Volume.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        deriveFromVolume(FocusVariable.BaseArea, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.Area.ordinal())) && (input.contains(FocusVariable.FaceArea.ordinal()))) {
        computeBaseAreaFromAreaAndFace();
        return true;
      }
      break;
    case SpaceDiagonalAndBaseAngle:

      // The two space-diagonal angles determine each other with no length known, so this route
      // needs only the other angle.
      if (input.contains(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
        deriveTriangleFromPair(FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.SpaceDiagonalAndHeightAngle);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.SpaceDiagonal.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.SpaceDiagonal, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.Height, FocusVariable.BaseDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonal.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonalAndBaseAngle, FocusVariable.SpaceDiagonal, FocusVariable.BaseDiagonal);
        return true;
      }
      break;
    case SpaceDiagonalAndHeightAngle:

      if (input.contains(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
        deriveTriangleFromPair(FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.SpaceDiagonalAndBaseAngle);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.SpaceDiagonal.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.SpaceDiagonal, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.Height, FocusVariable.BaseDiagonal);
        return true;
      }
      if ((input.contains(FocusVariable.BaseDiagonal.ordinal())) && (input.contains(FocusVariable.SpaceDiagonal.ordinal()))) {
        computeTriangleFromTriple(FocusVariable.SpaceDiagonalAndHeightAngle, FocusVariable.SpaceDiagonal, FocusVariable.BaseDiagonal);
        return true;
      }
      break;
    case FaceDiagonalAndBaseAngle:

      // The two face-diagonal angles likewise determine each other through the face rectangle
      // alone.
      if (input.contains(FocusVariable.FaceDiagonalAndHeightAngle.ordinal())) {
        deriveLateralFromPair(FocusVariable.FaceDiagonalAndBaseAngle, FocusVariable.FaceDiagonalAndHeightAngle);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceDiagonal.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonalAndBaseAngle, FocusVariable.FaceDiagonal, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonalAndBaseAngle, FocusVariable.Height, FocusVariable.SideLength);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceDiagonal.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonalAndBaseAngle, FocusVariable.FaceDiagonal, FocusVariable.SideLength);
        return true;
      }
      break;
    case FaceDiagonalAndHeightAngle:

      if (input.contains(FocusVariable.FaceDiagonalAndBaseAngle.ordinal())) {
        deriveLateralFromPair(FocusVariable.FaceDiagonalAndHeightAngle, FocusVariable.FaceDiagonalAndBaseAngle);
        return true;
      }
      if ((input.contains(FocusVariable.Height.ordinal())) && (input.contains(FocusVariable.FaceDiagonal.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonalAndHeightAngle, FocusVariable.FaceDiagonal, FocusVariable.Height);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.Height.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonalAndHeightAngle, FocusVariable.Height, FocusVariable.SideLength);
        return true;
      }
      if ((input.contains(FocusVariable.SideLength.ordinal())) && (input.contains(FocusVariable.FaceDiagonal.ordinal()))) {
        computeLateralFromTriple(FocusVariable.FaceDiagonalAndHeightAngle, FocusVariable.FaceDiagonal, FocusVariable.SideLength);
        return true;
      }
      break;
    }

    // Reached when the cell has no route or no route's inputs are all listed.
    return false;
  }

  /**
   * Entry point for a value typed into a cell. If processCell reports errors, that log is returned
   * and nothing is stored. Otherwise the value goes through the cell's setter and the method
   * returns null, so a caller gets diagnostics back only when the entry was rejected.
   */
  @Override
  public Diagnostics evaluate(int cellId, MathNode value)
  {
    // The order of values() is the cell numbering. The same ordinal indexes cellTable, inputIds
    // and outputIds throughout this class, and an id outside that range throws
    // ArrayIndexOutOfBoundsException.
    FocusVariable key = FocusVariable.values()[cellId];

    refreshCell(cellId);

    Diagnostics log = processCell(cellId, value);

    if (log.hasErrors()) {
      return log;
    }

    switch (key)
    {
    case FaceArea:

      setFaceArea(value);
      break;
    case Area:

      // The total area has no field of its own. setCenter stores it and reports the change through
      // updateValue.
      setCenter(value);
      break;
    case Volume:

      setVolume(value);
      break;
    case SideLength:

      setSideLength(value);
      break;
    case FaceDiagonal:

      setFaceDiagonal(value);
      break;
    case Height:

      setHeight(value);
      break;
    case SpaceDiagonal:

      setSpaceDiagonal(value);
      break;
    case BaseArea:

      setBaseArea(value);
      break;
    case BaseDiagonal:

      setBaseDiagonal(value);
      break;
    case FaceDiagonalAndBaseAngle:

      setFaceDiagonalAndBaseAngle(value);
      break;
    case FaceDiagonalAndHeightAngle:

      setFaceDiagonalAndHeightAngle(value);
      break;
    case SpaceDiagonalAndBaseAngle:

      setSpaceDiagonalAndBaseAngle(value);
      break;
    case SpaceDiagonalAndHeightAngle:

      setSpaceDiagonalAndHeightAngle(value);
      break;
    }
    return null;
  }

  public MathNode getBaseArea()
  {
    return baseArea;
  }

  /**
   * Writes a value straight into the cell's field, with no updateValue call and no editable flag.
   * The derive methods store their results this way, while evaluate goes through the setters.
   */
  @Override
  public void setCell(int id, MathNode value)
  {
    FocusVariable key = FocusVariable.values()[id];
    switch (key)
    {
    case SpaceDiagonal:
    	spaceDiagonal = value;
      break;
    case SideLength:

      sideLength = value;
      break;
    case Height:

      height = value;
      break;
    case Area:

    	// The total area is kept in the inherited outputValue field, which getCellValue reads
    	// back through getCenter.
    	outputValue = value;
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
    case BaseDiagonal:

      baseDiagonal = value;
      break;
    case BaseArea:

      baseArea = value;
      break;
    case FaceDiagonalAndBaseAngle:

      faceDiagonalAndBaseAngle = value;
      break;
    case FaceDiagonalAndHeightAngle:

      faceDiagonalAndHeightAngle = value;
      break;
    case SpaceDiagonalAndBaseAngle:

      spaceDiagonalAndBaseAngle = value;
      break;
    case SpaceDiagonalAndHeightAngle:

      spaceDiagonalAndHeightAngle = value;
    }
  }

  /**
   * Plain accessors, each returning null while its cell is unknown.
   */
  public MathNode getBaseDiagonal() {
    return baseDiagonal;
  }

  public MathNode getFaceArea() {
    return faceArea;
  }

  public MathNode getFaceDiagonal() {
    return faceDiagonal;
  }

  public MathNode getFaceDiagonalAndBaseAngle() {
    return faceDiagonalAndBaseAngle;
  }

  public MathNode getFaceDiagonalAndHeightAngle() {
    return faceDiagonalAndHeightAngle;
  }

  public MathNode getHeight()
  {
    return height;
  }

  /**
   * The shape kind that ensureTriangleSolver passes to the nested triangle as its linkage.
   */
  public ShapeType getShapeKind() {
    return ShapeType.PentagonalPrism;
  }

  public MathNode getSideLength()
  {
    return sideLength;
  }

  public MathNode getSpaceDiagonal() {
    return spaceDiagonal;
  }

  public MathNode getSpaceDiagonalAndBaseAngle() {
    return spaceDiagonalAndBaseAngle;
  }

  public MathNode getSpaceDiagonalAndHeightAngle() {
    return spaceDiagonalAndHeightAngle;
  }

  public MathNode getVolume()
  {
    return volume;
  }

  /**
   * Each setter keeps the previous value and passes both the new and the old one to updateValue
   * under the cell's index, so the base class sees the change as a pair.
   */
  public void setBaseArea(MathNode mathnode)
  {
    MathNode a = baseArea;
    baseArea = mathnode;
    updateValue(FocusVariable.BaseArea.ordinal(), baseArea, a);
  }

  public void setBaseDiagonal(MathNode mathnode)
  {
    MathNode a = baseDiagonal;
    baseDiagonal = mathnode;
    updateValue(FocusVariable.BaseDiagonal.ordinal(), baseDiagonal, a);
  }

  public void setFaceArea(MathNode infovalue)
  {
    MathNode mathnode = faceArea;
    faceArea = infovalue;
    updateValue(FocusVariable.FaceArea.ordinal(), faceArea, mathnode);
  }

  public void setFaceDiagonal(MathNode mathnode)
  {
    MathNode a = faceDiagonal;
    faceDiagonal = mathnode;
    updateValue(FocusVariable.FaceDiagonal.ordinal(), faceDiagonal, a);
  }

  /**
   * The four angle setters also mark a non-null node editable before reporting it; the length,
   * area and volume setters do not.
   */
  public void setFaceDiagonalAndBaseAngle(MathNode mathnode)
  {
    MathNode a = faceDiagonalAndBaseAngle;
    faceDiagonalAndBaseAngle = mathnode;
    if (mathnode != null) mathnode.setEditable(true);
    updateValue(FocusVariable.FaceDiagonalAndBaseAngle.ordinal(), faceDiagonalAndBaseAngle, a);
  }

  public void setFaceDiagonalAndHeightAngle(MathNode mathnode) {
    MathNode a = faceDiagonalAndHeightAngle;
    faceDiagonalAndHeightAngle = mathnode;
    if (mathnode != null) mathnode.setEditable(true);
    updateValue(FocusVariable.FaceDiagonalAndHeightAngle.ordinal(), faceDiagonalAndHeightAngle, a);
  }

  public void setHeight(MathNode mathnode)
  {
    MathNode a = height;
    height = mathnode;
    updateValue(FocusVariable.Height.ordinal(), height, a);
  }

  public void setSideLength(MathNode a)
  {
    MathNode b = sideLength;
    sideLength = a;
    updateValue(FocusVariable.SideLength.ordinal(), a, b);
  }

  /**
   * Fills every cell reachable from the current inputs by a fixed-point sweep. nodes starts as the
   * input and output indices, and each pass asks canDerive about every cell in a fixed order and
   * marks each success as output. Because nodes changes only between passes, a cell derived in one
   * pass counts as known to the others only from the next pass on.
   */
  @Override
  protected void recalculate()
  {
    onInit();
    // Copies are taken so the sweep never changes inputIds or outputIds themselves. Duplicates
    // that build up in nodes do no harm, because canDerive only tests contains.
    ArrayList<Integer> nodes = (ArrayList)inputIds.clone();
    nodes.addAll((ArrayList)outputIds.clone());
    // The update clause runs after each pass and appends another copy of outputIds to nodes.
    for (; ; nodes.addAll((ArrayList)outputIds.clone())) {
      boolean flag = false;

      // Base measures come first, then height, the triangle cells, volume and area, and the face
      // cells. This order sets the order in which results and their step sheets are produced
      // within a pass.
      if (canDerive(FocusVariable.SideLength, nodes))
      {
        flag = true;
        markOutput(FocusVariable.SideLength.ordinal());
      }

      if (canDerive(FocusVariable.BaseDiagonal, nodes))
      {
        flag = true;
        markOutput(FocusVariable.BaseDiagonal.ordinal());
      }

      if (canDerive(FocusVariable.BaseArea, nodes))
      {
        flag = true;
        markOutput(FocusVariable.BaseArea.ordinal());
      }

      if (canDerive(FocusVariable.Height, nodes))
      {
        flag = true;
        markOutput(FocusVariable.Height.ordinal());
      }

      if (canDerive(FocusVariable.SpaceDiagonal, nodes))
      {
        flag = true;
        markOutput(FocusVariable.SpaceDiagonal.ordinal());
      }

      if (canDerive(FocusVariable.SpaceDiagonalAndBaseAngle, nodes))
      {
        flag = true;
        markOutput(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal());
      }

      if (canDerive(FocusVariable.SpaceDiagonalAndHeightAngle, nodes))
      {
        flag = true;
        markOutput(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal());
      }

      if (canDerive(FocusVariable.Area, nodes))
      {
        flag = true;
        markOutput(FocusVariable.Area.ordinal());
      }

      if (canDerive(FocusVariable.Volume, nodes))
      {
        flag = true;
        markOutput(FocusVariable.Volume.ordinal());
      }

      if (canDerive(FocusVariable.FaceDiagonal, nodes))
      {
        flag = true;
        markOutput(FocusVariable.FaceDiagonal.ordinal());
      }

      if (canDerive(FocusVariable.FaceDiagonalAndBaseAngle, nodes))
      {
        flag = true;
        markOutput(FocusVariable.FaceDiagonalAndBaseAngle.ordinal());
      }

      if (canDerive(FocusVariable.FaceDiagonalAndHeightAngle, nodes))
      {
        flag = true;
        markOutput(FocusVariable.FaceDiagonalAndHeightAngle.ordinal());
      }

      if (canDerive(FocusVariable.FaceArea, nodes))
      {
        flag = true;
        markOutput(FocusVariable.FaceArea.ordinal());
      }

      // The loop ends only through this break, after a pass in which all thirteen canDerive calls
      // returned false.
      if (!flag) break;
    }
  }

  public void setSpaceDiagonal(MathNode mathnode) {
    MathNode a = spaceDiagonal;
    spaceDiagonal = mathnode;
    updateValue(FocusVariable.SpaceDiagonal.ordinal(), spaceDiagonal, a);
  }

  public void setSpaceDiagonalAndBaseAngle(MathNode mathnode)
  {
    MathNode a = spaceDiagonalAndBaseAngle;
    spaceDiagonalAndBaseAngle = mathnode;
    if (mathnode != null) mathnode.setEditable(true);
    updateValue(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal(), spaceDiagonalAndBaseAngle, a);
  }

  @Override
  public void clear() {
    sideLength = null;
    height = null;
    spaceDiagonal = null;
    volume = null;
    faceDiagonal = null;
    faceArea = null;
    baseDiagonal = null;
    baseArea = null;
    spaceDiagonalAndBaseAngle = null;
    spaceDiagonalAndHeightAngle = null;
    faceDiagonalAndBaseAngle = null;
    faceDiagonalAndHeightAngle = null;
    super.clear();
  }

  public void setSpaceDiagonalAndHeightAngle(MathNode mathnode)
  {
    MathNode a = spaceDiagonalAndHeightAngle;
    spaceDiagonalAndHeightAngle = mathnode;
    if (mathnode != null) mathnode.setEditable(true);
    updateValue(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal(), spaceDiagonalAndHeightAngle, a);
  }

  public void setVolume(MathNode mathnode)
  {
    MathNode a = volume;
    volume = mathnode;
    updateValue(FocusVariable.Volume.ordinal(), volume, a);
  }

  /**
   * Checks a proposed value against the cells already known and returns diagnostics labelled with
   * the cell's label; a null value gives an empty report. NaN or infinite values give an error and
   * skip all range checks. Otherwise a Range built from the value is narrowed by the rules for the
   * cell and handed to validateRange. The solvers used here are fresh instances, separate from the
   * cached ones, so a check leaves derivation state alone.
   */
  @Override
  protected Diagnostics evaluateCell(int cellId, MathNode value)
  {
    FocusVariable cellType = FocusVariable.values()[cellId];
    Diagnostics m1 = new Diagnostics(cellId, cellTable.getLabel(cellId));
    if (value != null) {
      Range infointerval = new Range(value.getValue());
      if ((Double.isNaN(infointerval.getValue())) || (Double.isInfinite(infointerval.getValue()))) {
        m1.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
      }
      else
      {
        // A value at or below zero gets an explicit lower bound of zero, so validateRange sees a
        // set bound that the value does not exceed.
        if (infointerval.getValue() <= 0.0D) {
          infointerval.setLowerBound(0.0D);
          infointerval.setLowerSet(true);
        }

        switch (cellType)
        {
        case SpaceDiagonal:

          // Each solver check runs only if at least one related value is known. Unknown ones are
          // passed as null, and buildConstraint receives the range for the cell under test.
          if ((baseDiagonal != null) || (height != null) || (spaceDiagonalAndBaseAngle != null) || (spaceDiagonalAndHeightAngle != null)) {
            TriangleSolver2 triangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.BaseDiagonal).ordinal(), baseDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.Height).ordinal(), height);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
            triangleSolver.buildConstraint(toTriangleKey(cellType).ordinal(), value, infointerval);
          }
          break;
        case SideLength:

          // the side is checked as the base diagonal, then the bounds are scaled back to a side
          if ((height != null) || (spaceDiagonal != null) || (spaceDiagonalAndBaseAngle != null) || (spaceDiagonalAndHeightAngle != null)) {
            TriangleSolver2 triangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.Height).ordinal(), height);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);

            // The edge is turned into the base diagonal, s·(1 + √5)/2, because the triangle has
            // the base diagonal and not the edge as a leg. For s = 2 that is about 3.236.
            MathNode f1 = CompositeExpression.multiply(
              CompositeExpression.multiply(value, new FractionExpression(1L, 2L)), 
              CompositeExpression.add(MathUtils.createSquareRoot(5L, 1L), new FractionExpression(1L)));
            infointerval.setValue(f1.getValue());
            triangleSolver.buildConstraint(toTriangleKey(FocusVariable.BaseDiagonal).ordinal(), f1, infointerval);
            // The value is restored to the edge, and finite bounds set in diagonal units are
            // scaled by 2/(√5 + 1) ≈ 0.618 back to edge units, so an upper bound of 8.09 becomes
            // about 5.0. Double.MAX_VALUE marks no upper bound and is left unchanged, as is a
            // lower bound of zero.
            infointerval.setValue(value.getValue());
            if (infointerval.getUpperBound() < 1.7976931348623157E+308D) {
              infointerval.setUpperBound(infointerval.getUpperBound() * 2.0D / (MathUtils.pow(5.0D, 0.5D) + 1.0D));
            }
            if (infointerval.getLowerBound() > 0.0D) {
              infointerval.setLowerBound(infointerval.getLowerBound() * 2.0D / 
                (MathUtils.pow(5.0D, 0.5D) + 1.0D));
            }
          }

          // The edge is then checked as the rectangle's SideA. The range already carries any bound
          // the triangle check left.
          if ((height != null) || (faceDiagonal != null) || (faceArea != null) || (faceDiagonalAndBaseAngle != null) || (faceDiagonalAndHeightAngle != null)) {
            RectangleSolver rectangleSolver = new RectangleSolver();
            rectangleSolver.setCell(toLateralKey(FocusVariable.Height).ordinal(), height);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonal).ordinal(), faceDiagonal);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceArea).ordinal(), faceArea);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
            rectangleSolver.applyConstraints(toLateralKey(cellType).ordinal(), value, infointerval);
          }

          // both pentagonal bases together cannot exceed the total area
          if (outputValue != null) {
            // d1 is the edge at which the two bases use up the whole area. Solving s²·√(25 +
            // 10√5)/2 = A gives s = √(2A/√(25 + 10√5)). For A = 100, √(25 + 10√5) ≈ 6.882 and d1 ≈
            // 5.391.
            double d1 = MathUtils.pow(outputValue.getValue() * 2.0D / 
              MathUtils.pow(MathUtils.pow(5.0D, 0.5D) * 10.0D + 25.0D, 0.5D), 0.5D);
            // Like every cap in this method, it applies only when the value reaches the limit and
            // no tighter upper bound is already set.
            if ((infointerval.getValue() >= d1) && (infointerval.getUpperBound() >= d1)) {
              infointerval.setUpperBound(d1);
              infointerval.setUpperSet(true);
            }
          }
          break;
        case Height:

          // Height is checked twice: as the rectangle's SideB against the face values, then as the
          // triangle's SideA against the diagonals and angles.
          if ((sideLength != null) || (faceDiagonal != null) || (faceArea != null) || (faceDiagonalAndBaseAngle != null) || (faceDiagonalAndHeightAngle != null)) {
            RectangleSolver rectangleSolver = new RectangleSolver();
            rectangleSolver.setCell(toLateralKey(FocusVariable.SideLength).ordinal(), sideLength);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonal).ordinal(), faceDiagonal);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceArea).ordinal(), faceArea);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
            rectangleSolver.applyConstraints(toLateralKey(cellType).ordinal(), value, infointerval);
          }

          if ((baseDiagonal != null) || (spaceDiagonal != null) || (spaceDiagonalAndBaseAngle != null) || (spaceDiagonalAndHeightAngle != null)) {
            TriangleSolver2 triangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.BaseDiagonal).ordinal(), baseDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
            triangleSolver.buildConstraint(toTriangleKey(cellType).ordinal(), value, infointerval);
          }
          break;
        case Area:

          // The total area must be at least each part the known values fix: twice the base area,
          // five face areas, or two bases from the edge, s²·√(25 + 10√5)/2, which is about 13.76
          // for s = 2. A lower bound is raised only when the value is at or below it and no higher
          // bound is already set.
          if (baseArea != null) {
            double d2 = baseArea.getValue() * 2.0D;
            if ((infointerval.getValue() <= d2) && (infointerval.getLowerBound() <= d2)) {
              infointerval.setLowerBound(d2);
              infointerval.setLowerSet(true);
            }
          }

          if (faceArea != null) {
            double d2 = faceArea.getValue() * 5.0D;
            if ((infointerval.getValue() <= d2) && (infointerval.getLowerBound() <= d2)) {
              infointerval.setLowerBound(d2);
              infointerval.setLowerSet(true);
            }
          }
          if (sideLength != null) {
            double d2 = MathUtils.pow(sideLength.getValue(), 2.0D) * 
              MathUtils.pow(MathUtils.pow(5.0D, 0.5D) * 10.0D + 25.0D, 0.5D) / 2.0D;
            if ((infointerval.getValue() <= d2) && (infointerval.getLowerBound() <= d2)) {
              infointerval.setLowerBound(d2);
              infointerval.setLowerSet(true);
            }
          }
          break;
        case FaceDiagonal:

          // The face diagonal is checked only against the face rectangle; the triangle cells do
          // not involve it.
          if ((height != null) || (sideLength != null) || (faceArea != null) || (faceDiagonalAndBaseAngle != null) || (faceDiagonalAndHeightAngle != null)) {
            RectangleSolver rectangleSolver = new RectangleSolver();
            rectangleSolver.setCell(toLateralKey(FocusVariable.SideLength).ordinal(), sideLength);
            rectangleSolver.setCell(toLateralKey(FocusVariable.Height).ordinal(), height);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceArea).ordinal(), faceArea);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
            rectangleSolver.applyConstraints(toLateralKey(cellType).ordinal(), value, infointerval);
          }
          break;
        case FaceArea:

          if ((height != null) || (faceDiagonal != null) || (sideLength != null) || (faceDiagonalAndBaseAngle != null) || (faceDiagonalAndHeightAngle != null)) {
            RectangleSolver rectangleSolver = new RectangleSolver();
            rectangleSolver.setCell(toLateralKey(FocusVariable.SideLength).ordinal(), sideLength);
            rectangleSolver.setCell(toLateralKey(FocusVariable.Height).ordinal(), height);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonal).ordinal(), faceDiagonal);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
            rectangleSolver.applyConstraints(toLateralKey(cellType).ordinal(), value, infointerval);
          }

          // Five faces cannot exceed the total area, so a face area above A/5 (20 for A = 100)
          // gets that upper bound.
          if (outputValue != null) {
            double d2 = outputValue.getValue() / 5.0D;
            if ((infointerval.getValue() >= d2) && (infointerval.getUpperBound() >= d2)) {
              infointerval.setUpperBound(d2);
              infointerval.setUpperSet(true);
            }
          }
          break;
        case BaseDiagonal:

          // The base diagonal is a leg of the triangle and is checked there directly, with no
          // conversion.
          if ((height != null) || (spaceDiagonal != null) || (spaceDiagonalAndBaseAngle != null) || (spaceDiagonalAndHeightAngle != null)) {
            TriangleSolver2 triangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.Height).ordinal(), height);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
            triangleSolver.buildConstraint(toTriangleKey(cellType).ordinal(), value, infointerval);
          }
          break;
        case BaseArea:

          // the base area is checked as the base diagonal, then the bounds are converted back to an area
          if ((height != null) || (spaceDiagonal != null) || (spaceDiagonalAndBaseAngle != null) || (spaceDiagonalAndHeightAngle != null)) {
            TriangleSolver2 triangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.Height).ordinal(), height);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);

            // The base area is turned into the pentagon diagonal so the right-triangle check can
            // run on it. The result is the square root of the area times 2·(3+√5), divided by
            // PentagonFigure.areaTerm().
            MathNode f1 = CompositeExpression.power(
              CompositeExpression.divide(
              CompositeExpression.product(value, new FractionExpression(2L), 
              CompositeExpression.add(new FractionExpression(3L), 
              MathUtils.createSquareRoot(5L, 1L))), 
              PentagonFigure.areaTerm()), 
              new Fraction(1L, 2L));
            infointerval.setValue(f1.getValue());
            triangleSolver.buildConstraint(toTriangleKey(FocusVariable.BaseDiagonal).ordinal(), f1, infointerval);
            infointerval.setValue(value.getValue());
            // Bounds are turned back from diagonal to area. With s = 2d/(1 + √5), s² = d²·(3 −
            // √5)/2, and the pentagon area s²·√(25 + 10√5)/4 becomes d²·(3 − √5)·√(25 + 10√5)/8. A
            // diagonal of 3.236 gives about 6.882, the area of a pentagon with edge 2.
            // Double.MAX_VALUE is skipped, since squaring that marker would not keep it.
            if (infointerval.getUpperBound() < 1.7976931348623157E+308D) {
              infointerval.setUpperBound(MathUtils.pow(infointerval.getUpperBound(), 2.0D) * (
                3.0D - MathUtils.pow(5.0D, 0.5D)) * 
                MathUtils.pow(
                MathUtils.pow(5.0D, 0.5D) * 10.0D + 25.0D, 0.5D) / 
                8.0D);
            }
            if (infointerval.getLowerBound() > 0.0D) {
              infointerval.setLowerBound(MathUtils.pow(infointerval.getLowerBound(), 2.0D) * (
                3.0D - MathUtils.pow(5.0D, 0.5D)) * 
                MathUtils.pow(
                MathUtils.pow(5.0D, 0.5D) * 10.0D + 25.0D, 0.5D) / 
                8.0D);
            }
          }

          // Two bases cannot exceed the total area, so the base area gets the upper bound A/2, for
          // example 50 for A = 100.
          if (outputValue != null) {
            double d2 = outputValue.getValue() / 2.0D;
            if ((infointerval.getValue() >= d2) && (infointerval.getUpperBound() >= d2)) {
              infointerval.setUpperBound(d2);
              infointerval.setUpperSet(true);
            }
          }
          break;
        case SpaceDiagonalAndBaseAngle:

          // Angles are in degrees and capped at 90, since a right triangle's other angles stay
          // below it. The cap applies only when the value reaches 90 and no lower cap is set.
          if ((infointerval.getValue() >= 90.0D) && (infointerval.getUpperBound() >= 90.0D)) {
            infointerval.setUpperBound(90.0D);
            infointerval.setUpperSet(true);
          }
          // The other space-diagonal angle is passed in as well, because the two angles constrain
          // each other.
          if ((baseDiagonal != null) || (spaceDiagonal != null) || (height != null) || (spaceDiagonalAndHeightAngle != null)) {
            TriangleSolver2 triangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.BaseDiagonal).ordinal(), baseDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.Height).ordinal(), height);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
            triangleSolver.buildConstraint(toTriangleKey(cellType).ordinal(), value, infointerval);
          }
          break;
        case SpaceDiagonalAndHeightAngle:

          if ((infointerval.getValue() >= 90.0D) && (infointerval.getUpperBound() >= 90.0D)) {
            infointerval.setUpperBound(90.0D);
            infointerval.setUpperSet(true);
          }
          if ((baseDiagonal != null) || (spaceDiagonal != null) || (spaceDiagonalAndBaseAngle != null) || (height != null)) {
            TriangleSolver2 triangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
            triangleSolver.setCell(toTriangleKey(FocusVariable.BaseDiagonal).ordinal(), baseDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.Height).ordinal(), height);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonal).ordinal(), spaceDiagonal);
            triangleSolver.setCell(toTriangleKey(FocusVariable.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
            triangleSolver.buildConstraint(toTriangleKey(cellType).ordinal(), value, infointerval);
          }
          break;
        case FaceDiagonalAndBaseAngle:

          // The face-diagonal angles get the same 90° cap and are then checked against the face
          // rectangle.
          if ((infointerval.getValue() >= 90.0D) && (infointerval.getUpperBound() >= 90.0D)) {
            infointerval.setUpperBound(90.0D);
            infointerval.setUpperSet(true);
          }
          if ((height != null) || (faceDiagonal != null) || (faceArea != null) || (sideLength != null) || (faceDiagonalAndHeightAngle != null)) {
            RectangleSolver rectangleSolver = new RectangleSolver();
            rectangleSolver.setCell(toLateralKey(FocusVariable.SideLength).ordinal(), sideLength);
            rectangleSolver.setCell(toLateralKey(FocusVariable.Height).ordinal(), height);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonal).ordinal(), faceDiagonal);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceArea).ordinal(), faceArea);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
            rectangleSolver.applyConstraints(toLateralKey(cellType).ordinal(), value, infointerval);
          }
          break;
        case FaceDiagonalAndHeightAngle:

          if ((infointerval.getValue() >= 90.0D) && (infointerval.getUpperBound() >= 90.0D)) {
            infointerval.setUpperBound(90.0D);
            infointerval.setUpperSet(true);
          }
          if ((height != null) || (faceDiagonal != null) || (faceArea != null) || (faceDiagonalAndBaseAngle != null) || (sideLength != null)) {
            RectangleSolver rectangleSolver = new RectangleSolver();
            rectangleSolver.setCell(toLateralKey(FocusVariable.SideLength).ordinal(), sideLength);
            rectangleSolver.setCell(toLateralKey(FocusVariable.Height).ordinal(), height);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonal).ordinal(), faceDiagonal);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceArea).ordinal(), faceArea);
            rectangleSolver.setCell(toLateralKey(FocusVariable.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
            rectangleSolver.applyConstraints(toLateralKey(cellType).ordinal(), value, infointerval);
          }
          break;
        }
        // Every cell's checks end here, and validateRange turns the range and whichever bounds
        // were set into diagnostics.
        validateRange(m1, infointerval.getLowerBound(), infointerval.isLowerSet(), infointerval
          .getUpperBound(), infointerval.isUpperSet());
      }
    }
    return m1;
  }

  /**
   * Builds the reference formula groups shown for this figure, in this order: volume, total area,
   * base area, lateral face and supplementary formulas. The base and lateral groups take their
   * formulas from the nested solvers, with dependencies resolved against those solvers' tables.
   * Calling the ensure methods here clears any nested solver that already exists.
   */
  @Override
  public ArrayList getFlaggedList() {
    ArrayList list = new ArrayList();

    LineList volumeList = new LineList();
    volumeList.setTitle(Messages.get("Objętość"));
    volumeList.append(new MathLine(formulas.getVolumeFormula()));
    volumeList.append(new MathLine(formulas.getVolumeFromSideFormula()));

    list.add(volumeList);

    LineList surfaceList = new LineList();
    surfaceList.setTitle(Messages.get("Pole powierzchni"));
    surfaceList.append(new MathLine(formulas.getAreaFormula()));
    surfaceList.append(new MathLine(formulas.getAreaFromSideFormula()));

    list.add(surfaceList);

    LineList baseList = new LineList();
    baseList.setTitle(Messages.get("Pole podstawy"));
    ensureBaseSolver();
    baseList.append(
      new MathLine(
      resolveDependencies(baseSolver
      .getFormulas().areaFromSide(), baseSolver
      .getCellTable())));

    list.add(baseList);

    LineList lateralList = new LineList();
    lateralList.setTitle(Messages.get("Pole powierzchni bocznej"));
    ensureLateralSolver();
    // The first lateral line is built with the extra argument 1, which the other lines here do not
    // pass. It is followed by the formulas for SideA and SideB.
    lateralList.append(
      new MathLine(
      resolveDependencies(
      lateralSolver.getSteps().sideAProduct(), 
      lateralSolver.getCellTable()), 1));

    lateralList.append(
      new MathLine(
      resolveDependencies(
      lateralSolver.getSteps().side(ParallelogramQuantity.SideA.ordinal()), 
      lateralSolver.getCellTable())));

    lateralList.append(
      new MathLine(
      resolveDependencies(
      lateralSolver.getSteps().side(ParallelogramQuantity.SideB.ordinal()), 
      lateralSolver.getCellTable())));
    list.add(lateralList);

    LineList extraList = new LineList();
    extraList.setTitle(Messages.get("Wzory uzupełniające"));
    extraList.append(new MathLine(formulas.getSideLengthFormula()));
    extraList.append(new MathLine(formulas.getHeightFromVolumeFormula()));
    extraList.append(new MathLine(formulas.getHeightFormula()));
    list.add(extraList);

    return list;
  }

  /**
   * Total area from its parts: A = 2·B + 5·F, one rectangle per pentagon edge. For B = 10 and F =
   * 6, A = 50. The result goes straight into outputValue, without setCenter or updateValue.
   */
  public void computeAreaFromBaseAndFaceArea()
  {
    if ((baseArea == null) || (faceArea == null)) {
      return;
    }
    int index = FocusVariable.Area.ordinal();
    // Every direct computation keeps the same order: begin the sheet, add the general formula, the
    // inputs, the substituted formula and the result, then end the sheet.
    beginCalculation(index);
    getCalculations(index).addItem(new MathLine(formulas.getAreaFormula()));
    calculateInputs(index, new int[] { 
      FocusVariable.BaseArea.ordinal(), 
      FocusVariable.FaceArea.ordinal() });

    getCalculations(index).addItem(new MathLine(formulas.buildAreaFormula(baseArea, faceArea)));
    outputValue = CompositeExpression.add(
      CompositeExpression.multiply(baseArea, 
      new FractionExpression(2L)), 
      CompositeExpression.multiply(faceArea, 
      new FractionExpression(5L)));

    getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, outputValue)));
    endCalculation(index);
  }

  /**
   * Needs both edge and height; if either is missing it returns before beginCalculation and leaves
   * no step sheet.
   */
  public void computeAreaFromSideAndHeight()
  {
    if ((sideLength == null) || (height == null)) {
      return;
    }
    int index = FocusVariable.Area.ordinal();
    beginCalculation(index);
    getCalculations(index).addItem(new MathLine(formulas.getAreaFromSideFormula()));
    calculateInputs(index, new int[] { 
      FocusVariable.SideLength.ordinal(), 
      FocusVariable.Height.ordinal() });

    getCalculations(index).addItem(new MathLine(formulas.buildAreaFromSideFormula(sideLength, height)));
    // The total area is two bases plus five faces of s·h. The two bases are s²/2 times
    // PentagonFigure.areaTerm().
    MathNode f = CompositeExpression.add(
      CompositeExpression.multiply(
      CompositeExpression.multiply(
      CompositeExpression.power(sideLength, new Fraction(2L)), 
      new FractionExpression(1L, 2L)), 
      PentagonFigure.areaTerm()), 
      CompositeExpression.product(sideLength, height, new FractionExpression(5L)));

    outputValue = f;
    getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, f)));
    endCalculation(index);
  }

  /**
   * Reads the old total area before super.setCenter replaces it, so updateValue gets both the new
   * and the previous value.
   */
  @Override
  public void setCenter(MathNode infovalue)
  {
    MathNode mathnode = outputValue;
    super.setCenter(infovalue);
    updateValue(FocusVariable.Area.ordinal(), outputValue, mathnode);
  }

  /**
   * Base area from total and face area, B = (A − 5F)/2, built in two steps. For A = 50 and F = 6
   * this gives (50 − 30)/2 = 10. The field is assigned directly, bypassing setBaseArea.
   */
  public void computeBaseAreaFromAreaAndFace()
  {
    if ((outputValue == null) || (faceArea == null)) {
      return;
    }
    int iteration = FocusVariable.BaseArea.ordinal();
    beginCalculation(iteration);
    getCalculations(iteration).addItem(new MathLine(formulas.getBaseAreaFormula()));
    calculateInputs(iteration, new int[] { 
      FocusVariable.Area.ordinal(), 
      FocusVariable.FaceArea.ordinal() });

    getCalculations(iteration).addItem(new MathLine(formulas.buildBaseAreaFormula(outputValue, faceArea)));

    baseArea = CompositeExpression.add(outputValue, 
      CompositeExpression.multiply(faceArea, new FractionExpression(-5L)));

    baseArea = CompositeExpression.multiply(baseArea, 
      new FractionExpression(1L, 2L));

    getCalculations(iteration).addItem(new MathLine(formulas.formatTerm(iteration, baseArea)));
    endCalculation(iteration);
  }

  /**
   * Feeds the edge into the pentagon solver's Side cell. If the solver produced an area, its
   * formula sheet, the input list, the value and the solver's steps are copied into this figure's
   * BaseArea sheet. If the solver gives no area, nothing is recorded.
   */
  public void deriveBaseAreaFromSide()
  {
    if (sideLength == null) {
      return;
    }
    ensureBaseSolver();
    if (baseSolver == null) {
      return;
    }
    int index = FocusVariable.BaseArea.ordinal();
    baseSolver.evaluate(Measure.Side.ordinal(), 
      sideLength);

    if (baseSolver.getCellValue(Measure.Area.ordinal()) != null) {
      beginCalculation(index);
      baseSolver.expandLists(Measure.Area.ordinal());
      appendPart(index, baseSolver
        .getFormulaSheet(Measure.Area.ordinal()));

      calculateInputs(index, new int[] { FocusVariable.SideLength.ordinal() });
      // setCell stores the result without updateValue, as happens for every value derived through
      // a nested solver.
      setCell(index, baseSolver
        .getCellValue(Measure.Area.ordinal()));

      appendList(index, baseSolver
        .getCalculations(Measure.Area.ordinal()), 0);
      endCalculation(index);
    }
  }

  /**
   * Same pattern as deriveBaseAreaFromSide, reading the pentagon's Diagonal cell instead of Area.
   */
  public void deriveBaseDiagonalFromSide()
  {
    if (sideLength == null) {
      return;
    }
    ensureBaseSolver();
    if (baseSolver == null) {
      return;
    }
    int index = FocusVariable.BaseDiagonal.ordinal();
    baseSolver.evaluate(Measure.Side.ordinal(), 
      sideLength);

    if (baseSolver.getCellValue(Measure.Diagonal.ordinal()) != null) {
      beginCalculation(index);
      baseSolver.expandLists(Measure.Diagonal.ordinal());
      appendPart(index, baseSolver
        .getFormulaSheet(Measure.Diagonal.ordinal()));

      calculateInputs(index, new int[] { FocusVariable.SideLength.ordinal() });
      setCell(index, baseSolver
        .getCellValue(Measure.Diagonal.ordinal()));

      appendList(index, baseSolver
        .getCalculations(Measure.Diagonal.ordinal()), 0);
      endCalculation(index);
    }
  }

  /**
   * Face area from total and base area, F = (A − 2B)/5. For A = 50 and B = 10 this gives 6, the
   * inverse of computeAreaFromBaseAndFaceArea.
   */
  public void computeFaceAreaFromAreaAndBase()
  {
    if ((outputValue == null) || (baseArea == null)) {
      return;
    }
    int iteration = FocusVariable.FaceArea.ordinal();
    beginCalculation(iteration);
    getCalculations(iteration).addItem(new MathLine(formulas.getFaceAreaFormula()));
    calculateInputs(iteration, new int[] { 
      FocusVariable.Area.ordinal(), 
      FocusVariable.BaseArea.ordinal() });

    getCalculations(iteration).addItem(new MathLine(formulas.buildFaceAreaFormula(outputValue, baseArea)));
    faceArea = CompositeExpression.add(
      outputValue, 
      CompositeExpression.multiply(baseArea, 
      new FractionExpression(-2L)));

    faceArea = CompositeExpression.multiply(faceArea, 
      new FractionExpression(1L, 5L));

    getCalculations(iteration).addItem(new MathLine(formulas.formatTerm(iteration, faceArea)));
    endCalculation(iteration);
  }

  /**
   * This solves A = s²·k/2 + 5·s·h for h, giving h = (2A − s²·k)/(10s), where k is
   * PentagonFigure.areaTerm().
   */
  public void computeHeightFromSideAndArea()
  {
    MathNode f = null;
    if ((sideLength == null) || (outputValue == null)) {
      return;
    }
    int index = FocusVariable.Height.ordinal();
    beginCalculation(index);
    getCalculations(index).addItem(new MathLine(formulas.getHeightFormula()));
    calculateInputs(index, new int[] { 
      FocusVariable.Area.ordinal(), 
      FocusVariable.SideLength.ordinal() });

    getCalculations(index).addItem(new MathLine(formulas.buildHeightFromAreaFormula(outputValue, sideLength)));

    // f1 = s²·k is twice the two-base term. Subtracting it from 2A leaves 10·s·h.
    MathNode f1 = CompositeExpression.multiply(
      CompositeExpression.power(sideLength, new Fraction(2L)), 
      PentagonFigure.areaTerm());

    f = CompositeExpression.add(
      CompositeExpression.multiply(outputValue, new FractionExpression(
      2L)), 
      CompositeExpression.negate(f1));

    // The quotient is a Division node with 2A − s²·k as its first operand and 10·s added as its
    // second. reset() is called once both operands are in place, the same order deriveFromVolume
    // uses.
    CompositeExpression f2 = new CompositeExpression(
      f, 
      CompositeExpression.Operator.Division);

    f2.addOperand(
      CompositeExpression.multiply(sideLength, 
      new FractionExpression(10L)));

    f2.reset();
    f = f2;

    // Assigned to the field directly, not through setCell or setHeight.
    height = f;
    getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, height)));
    endCalculation(index);
  }

  /**
   * With the side, the volume is s²/4 times PentagonFigure.areaTerm() times h; with the base area it is
   * B·h. The source selects both the formula and the steps shown.
   */
  public void computeVolume(FocusVariable sourceId)
  {
    MathNode f = null;
    // Any source other than SideLength reads baseArea, so the else branch is the B·h form. For B =
    // 12 and h = 5 the volume is 60.
    f = sourceId == FocusVariable.SideLength ? 
      sideLength : 
      baseArea;

    if ((f == null) || (height == null)) {
      return;
    }
    int index = FocusVariable.Volume.ordinal();
    beginCalculation(index);
    if (sourceId == FocusVariable.SideLength) {
      getCalculations(index).addItem(new MathLine(formulas.getVolumeFromSideFormula()));
      calculateInputs(index, new int[] { 
        sourceId.ordinal(), 
        FocusVariable.Height.ordinal() });

      getCalculations(index).addItem(new MathLine(formulas.buildVolumeFromSideFormula(f, height)));
      volume = CompositeExpression.multiply(
        CompositeExpression.multiply(
        CompositeExpression.multiply(
        CompositeExpression.power(f, new Fraction(2L)), 
        new FractionExpression(1L, 4L)), 
        PentagonFigure.areaTerm()), 
        height);
    }
    else {
      getCalculations(index).addItem(new MathLine(formulas.getVolumeFormula()));
      calculateInputs(index, new int[] { 
        sourceId.ordinal(), 
        FocusVariable.Height.ordinal() });

      getCalculations(index).addItem(new MathLine(formulas.buildVolumeFormula(f, height)));
      volume = CompositeExpression.multiply(f, height);
    }
    getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, volume)));
    endCalculation(index);
  }

  /**
   * Inverse of deriveBaseAreaFromSide: the base area goes into the pentagon's Area cell and the
   * edge is read back from Side.
   */
  public void deriveSideFromBaseArea()
  {
    if (baseArea == null) {
      return;
    }
    ensureBaseSolver();
    if (baseSolver == null) {
      return;
    }
    int index = FocusVariable.SideLength.ordinal();
    baseSolver.evaluate(Measure.Area.ordinal(), 
      baseArea);

    if (baseSolver.getCellValue(Measure.Side.ordinal()) != null) {
      beginCalculation(index);
      baseSolver.expandLists(Measure.Side.ordinal());
      appendPart(index, baseSolver
        .getFormulaSheet(Measure.Side.ordinal()));

      calculateInputs(index, new int[] { FocusVariable.BaseArea.ordinal() });
      setCell(index, baseSolver
        .getCellValue(Measure.Side.ordinal()));

      appendList(index, baseSolver
        .getCalculations(Measure.Side.ordinal()), 0);
      endCalculation(index);
    }
  }

  /**
   * Same as deriveSideFromBaseArea, but the known value enters through the pentagon's Diagonal
   * cell.
   */
  public void deriveSideFromBaseDiagonal()
  {
    if (baseDiagonal == null) {
      return;
    }
    ensureBaseSolver();
    if (baseSolver == null) {
      return;
    }
    int index = FocusVariable.SideLength.ordinal();
    baseSolver.evaluate(Measure.Diagonal.ordinal(), 
      baseDiagonal);

    if (baseSolver.getCellValue(Measure.Side.ordinal()) != null) {
      beginCalculation(index);
      baseSolver.expandLists(Measure.Side.ordinal());
      appendPart(index, baseSolver
        .getFormulaSheet(Measure.Side.ordinal()));

      calculateInputs(index, new int[] { FocusVariable.BaseDiagonal.ordinal() });
      setCell(index, baseSolver
        .getCellValue(Measure.Side.ordinal()));

      appendList(index, baseSolver
        .getCalculations(Measure.Side.ordinal()), 0);
      endCalculation(index);
    }
  }

  /**
   * Gets one face angle from the other through the face rectangle. The source must already have a
   * value, and both keys must be face cells for the mapping calls to succeed.
   */
  public void deriveLateralFromPair(FocusVariable targetId, FocusVariable sourceId)
  {
    MathNode f = getCellValue(sourceId.ordinal());
    if (f == null) {
      return;
    }
    ensureLateralSolver();
    if (lateralSolver == null) {
      return;
    }
    int index = targetId.ordinal();
    ParallelogramQuantity measure = toLateralKey(sourceId);
    ParallelogramQuantity measure1 = toLateralKey(targetId);

    // a derived source brings its own calculation steps into the face solver
    if (!inputIds.contains(sourceId.ordinal())) {
      lateralSolver.beginCalculation(measure.ordinal());
      lateralSolver.appendList(measure.ordinal(), getCalculations(sourceId.ordinal()), 0);
      lateralSolver.endCalculation(measure.ordinal());
    }
    // The known angle is evaluated only after its own steps are attached. The target's sheet,
    // value and steps are copied back only if the solver produced the target.
    lateralSolver.evaluate(measure.ordinal(), f);
    if (lateralSolver.getCellValue(measure1.ordinal()) != null) {
      beginCalculation(index);
      lateralSolver.expandLists(measure1.ordinal());
      appendPart(index, lateralSolver.getFormulaSheet(measure1.ordinal()));
      calculateInputs(index, new int[] { sourceId.ordinal() });
      setCell(index, lateralSolver.getCellValue(measure1.ordinal()));
      appendList(index, lateralSolver.getCalculations(measure1.ordinal()), 0);
      endCalculation(index);
    }
  }

  /**
   * Computes a face cell from two other face cells. Both values are fed into the cleared rectangle
   * solver. If it yields the target, its sheet, value and steps are copied into this figure's
   * sheet, with primary and secondary listed as inputs. Unlike deriveLateralFromPair, this does
   * not copy the steps of derived inputs into the nested solver.
   */
  public void computeLateralFromTriple(FocusVariable outputId, FocusVariable primary, FocusVariable secondary)
  {
    MathNode f = getCellValue(primary.ordinal());
    MathNode f1 = getCellValue(secondary.ordinal());
    if ((f == null) || (f1 == null)) {
      return;
    }
    ensureLateralSolver();
    if (lateralSolver == null) {
      return;
    }
    int index = outputId.ordinal();
    ParallelogramQuantity measure = toLateralKey(primary);
    ParallelogramQuantity measure1 = toLateralKey(secondary);
    ParallelogramQuantity measure2 = toLateralKey(outputId);
    lateralSolver.evaluate(measure.ordinal(), f);
    lateralSolver.evaluate(measure1.ordinal(), f1);
    if (lateralSolver.getCellValue(measure2.ordinal()) != null) {
      beginCalculation(index);
      lateralSolver.expandLists(measure2.ordinal());
      appendPart(index, lateralSolver.getFormulaSheet(measure2.ordinal()));
      calculateInputs(index, new int[] { primary.ordinal(), secondary.ordinal() });
      setCell(index, lateralSolver.getCellValue(measure2.ordinal()));
      appendList(index, lateralSolver.getCalculations(measure2.ordinal()), 0);
      endCalculation(index);
    }
  }

  /**
   * Gets one space-diagonal angle from the other through the triangle solver. The target is set
   * with setCurrentProperty before the source is evaluated, the same order
   * computeTriangleFromTriple uses.
   */
  public void deriveTriangleFromPair(FocusVariable targetId, FocusVariable sourceId)
  {
    MathNode f = getCellValue(sourceId.ordinal());
    if (f == null) {
      return;
    }
    ensureTriangleSolver();
    if (triangleSolver == null) {
      return;
    }
    int index = targetId.ordinal();
    TriangleProperty property = toTriangleKey(sourceId);

    TriangleProperty property1 = toTriangleKey(targetId);

    triangleSolver.setCurrentProperty(property1);
    triangleSolver.evaluate(property.ordinal(), f);

    if (triangleSolver.getCellValue(property1.ordinal()) != null) {
      beginCalculation(index);
      triangleSolver.expandLists(property1.ordinal());
      appendPart(index, triangleSolver.getFormulaSheet(property1.ordinal()));
      calculateInputs(index, new int[] { sourceId.ordinal() });
      setCell(index, triangleSolver.getCellValue(property1.ordinal()));
      appendList(index, triangleSolver.getCalculations(property1.ordinal()), 0);
      endCalculation(index);
    }
  }

  /**
   * Computes a triangle cell from two others. Both values are fed into the cleared triangle solver
   * with the target set as its current property. If the solver yields the target, its sheet, value
   * and steps are copied, headed by a hint line.
   */
  public void computeTriangleFromTriple(FocusVariable outputId, FocusVariable primary, FocusVariable secondary)
  {
    MathNode f = getCellValue(primary.ordinal());
    MathNode f1 = getCellValue(secondary.ordinal());

    if ((f == null) || (f1 == null)) {
      return;
    }
    ensureTriangleSolver();
    if (triangleSolver == null) {
      return;
    }
    int index = outputId.ordinal();
    TriangleProperty property = toTriangleKey(primary);
    TriangleProperty property1 = toTriangleKey(secondary);
    TriangleProperty property2 = toTriangleKey(outputId);
    // The hint names the theorem: Pythagorean when all three cells are lengths, trigonometric when
    // any is a space-diagonal angle. So Height from SpaceDiagonal and BaseDiagonal is Pythagorean,
    // while Height from SpaceDiagonal and SpaceDiagonalAndBaseAngle is trigonometric.
    TheoremKind theorem = TheoremKind.PythagoreanTheorem;
    if ((outputId == FocusVariable.SpaceDiagonalAndHeightAngle) || (primary == FocusVariable.SpaceDiagonalAndHeightAngle) || (secondary == FocusVariable.SpaceDiagonalAndHeightAngle))
    {
      theorem = TheoremKind.TrigonometricFunction;
    }
    else if ((outputId == FocusVariable.SpaceDiagonalAndBaseAngle) || (primary == FocusVariable.SpaceDiagonalAndBaseAngle) || (secondary == FocusVariable.SpaceDiagonalAndBaseAngle))
    {
      theorem = TheoremKind.TrigonometricFunction;
    }

    triangleSolver.setCurrentProperty(property2);
    triangleSolver.evaluate(property.ordinal(), f);
    triangleSolver.evaluate(property1.ordinal(), f1);
    if (triangleSolver.getCellValue(property2.ordinal()) != null) {
      beginCalculation(index);
      triangleSolver.expandLists(property2.ordinal());
      appendPart(index, triangleSolver.getFormulaSheet(property2.ordinal()));
      calculateInputs(index, new int[] { primary.ordinal(), secondary.ordinal() });

      // The hint lists primary and secondary as inputs and the target as its output, under this
      // prism's right-triangle construction.
      Hint task = 
        HintFactory.createDefaultHint(ProblemType.PentagonalPrismRightTriangleDiagonalAndHeightAndBaseDiagonal.ordinal(), 
        new ArrayList(Arrays.asList(new Integer[] { 
        Integer.valueOf(primary.ordinal()), 
        Integer.valueOf(secondary.ordinal()) })), 
        new ArrayList(Arrays.asList(new Integer[] { 
        Integer.valueOf(index) })), 
        theorem);

      // Inserted at index 0 of the target's calculation list, ahead of any items already there.
      getCalculations(index).insertItem(0, new MathLine(task));
      setCell(index, triangleSolver.getCellValue(property2.ordinal()));
      appendList(index, triangleSolver.getCalculations(property2.ordinal()), 0);
      endCalculation(index);
    }
  }

  /**
   * Reads a cell by its FocusVariable ordinal through the matching getter; an id outside values()
   * throws ArrayIndexOutOfBoundsException. The triple and pair derivations read their inputs
   * through this.
   */
  @Override
  public MathNode getCellValue(int type)
  {
    FocusVariable key = FocusVariable.values()[type];
    switch (key)
    {
    case SpaceDiagonal:

      return getSpaceDiagonal();
    case SideLength:

      return getSideLength();
    case Height:

      return getHeight();
    case Area:

      return getCenter();
    case Volume:

      return getVolume();
    case FaceDiagonal:

      return getFaceDiagonal();
    case FaceArea:

      return getFaceArea();
    case BaseDiagonal:

      return getBaseDiagonal();
    case BaseArea:

      return getBaseArea();
    case SpaceDiagonalAndBaseAngle:

      return getSpaceDiagonalAndBaseAngle();
    case SpaceDiagonalAndHeightAngle:

      return getSpaceDiagonalAndHeightAngle();
    case FaceDiagonalAndBaseAngle:

      return getFaceDiagonalAndBaseAngle();
    case FaceDiagonalAndHeightAngle:

      return getFaceDiagonalAndHeightAngle();
    }
    return null;
  }

  /**
   * Derives a cell from the volume and one other cell. The source picks the field: SideLength,
   * Height, or baseArea for anything else. If that field or the volume is null, it returns before
   * starting a calculation. One of three formulas follows, chosen by target and source.
   */
  public void deriveFromVolume(FocusVariable targetId, FocusVariable sourceId)
  {
    MathNode f = null;
    if (sourceId == FocusVariable.SideLength) {
      f = sideLength;
    } else if (sourceId == FocusVariable.Height) {
      f = height;
    } else {
      f = baseArea;
    }
    if ((f == null) || (volume == null)) {
      return;
    }
    int index = targetId.ordinal();
    beginCalculation(index);
    CompositeExpression f1;
    // Solving V = s²·k·h/4 for the edge gives √(4V/(k·h)). The node divides 4V by h·k and carries
    // Fraction(1, 2) as its third constructor argument. It reads the height field directly, which
    // matches canDerive calling this only with Height as source.
    if (targetId == FocusVariable.SideLength) {
      getCalculations(index).addItem(new MathLine(formulas.getSideLengthFormula()));
      calculateInputs(index, new int[] { 
        sourceId.ordinal(), 
        FocusVariable.Volume.ordinal() });

      getCalculations(index).addItem(new MathLine(formulas.buildSideLengthFormula(volume, f)));
      f1 = new CompositeExpression(
        CompositeExpression.multiply(volume, 
        new FractionExpression(4L)), 
        CompositeExpression.Operator.Division, 
        new Fraction(1L, 2L));

      f1.addOperand(
        CompositeExpression.multiply(height, 
        PentagonFigure.areaTerm()));

      f1.reset();
    } else {
      // Height from volume and edge: h = 4V/(s²·k).
      if ((sourceId == FocusVariable.SideLength) && (targetId == FocusVariable.Height)) {
        getCalculations(index).addItem(new MathLine(formulas.getHeightFromVolumeFormula()));
        calculateInputs(index, new int[] { 
          sourceId.ordinal(), 
          FocusVariable.Volume.ordinal() });

        getCalculations(index).addItem(new MathLine(formulas.buildHeightFromVolumeFormula(volume, f)));
        f1 = new CompositeExpression(
          CompositeExpression.multiply(volume, 
          new FractionExpression(4L)), 
          CompositeExpression.Operator.Division);

        f1.addOperand(
          CompositeExpression.multiply(
          CompositeExpression.power(sideLength, 
          new Fraction(2L)), 
          PentagonFigure.areaTerm()));

        f1.reset();
      } else {
        // The remaining cases are a plain quotient V/f: height from base area, or base area from
        // height. For V = 60 and B = 12 this gives h = 5. The formula text is looked up by the
        // target index, and the new node holds clones of volume and f.
        getCalculations(index).addItem(new MathLine(formulas.getFormula(index)));
        calculateInputs(index, new int[] { sourceId.ordinal(), FocusVariable.Volume.ordinal() });

        getCalculations(index).addItem(new MathLine(formulas.buildFormula(index, volume, f)));

        f1 = new CompositeExpression(volume.clone(), 
          CompositeExpression.Operator.Division);

        f1.addOperand(f.clone());
        f1.reset();
      }
    }
    // All three results are stored with setCell, without updateValue.
    setCell(index, f1);
    getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, f1)));
    endCalculation(index);
  }

  /**
   * Nulls every index in outputIds through setCell before the base class resets its sheets. Cells
   * that are only inputs keep their values.
   */
  @Override
  public void resetSheets()
  {
    Iterator iterator = outputIds.iterator();

    while (iterator.hasNext()) {
      Integer integer = (Integer)iterator.next();
      setCell(integer.intValue(), null);
    }

    super.resetSheets();
  }

  @Override
  public String getTitle()
  {
    return Messages.get("Graniastosłup prawidłowy pięciokątny");
  }

  /**
   * Wires the figure to the given cell table and label map, and builds PrismFormulas2 over the
   * same pair so the prism formulas use this figure's table.
   */
  public PentagonalPrismFigure(ArgumentTable linkage, LinkedHashMap variableMap)
  {
    cellTable = linkage;
    names = variableMap;
 
    formulas = new PrismFormulas2(linkage, variableMap);
    allowSingleInput = true;
  }
}
