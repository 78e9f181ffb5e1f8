/*
 * Models a kite whose nine values (two sides, two diagonals, area, perimeter and three angles) are
 * stored by ParallelogramProperty ordinal, and derives whichever values follow from those entered.
 * Entry goes through evaluate, which runs the inherited processCell and then a setter;
 * evaluateCell builds a Range of allowed values from the kite's geometric limits and from a
 * TriangleSolver2 fed the other known values. Many rules work on half of the kite, a triangle with
 * sides SideA, SideB and Diagonal2, so halveIfDiagonal and doubleIfHalved convert Diagonal1, Area,
 * Alpha and Beta between kite and half-triangle measures. recalculate repeatedly calls tryDerive,
 * which picks one derive method per property and records formula lines through the helper.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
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
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.TrigFunction;
import math.ExprTags;

/**
 * Holds the seven local values in fields; Area lives in the inherited outputValue and Perimeter in
 * inputValue, so every switch here maps those two properties to the superclass members instead of
 * a local field.
 */
public class KiteFigure extends AbstractFormula
{

  /**
   * Whole-kite angle; halveIfDiagonal hands half of it to the half triangle, where it becomes that
   * triangle's Beta.
   */
  private MathNode alpha;
  private MathNode beta;
  /**
   * Whole-kite diagonal; half of it is the height of the half triangle on its side c.
   */
  private MathNode diagonal1;
  /**
   * Used unhalved as side c of the half triangle, since both halves share this diagonal.
   */
  private MathNode diagonal2;
  /**
   * Carried over unchanged, because the half triangle keeps the same angle Gamma.
   */
  private MathNode gamma;
  /**
   * Builds the formula lines shown in calculations and in getFlaggedList; it is bound to the same
   * cell table and names as this figure.
   */
  private ParallelogramFormulas2 helper;
  private MathNode sideA;
  private MathNode sideB;
  /**
   * Created on the first call to buildSolver and reused, after clear(), by every later
   * triangle-based derivation.
   */
  private TriangleSolver2 solver;

  public KiteFigure()
  {
    // Starts from the shared parallelogram definitions table, then chains to the labelled
    // constructor.
    this(ParallelogramFormulas2.createDefinitions());
  }

  public KiteFigure(ArgumentTable cellTable)
  {
    this(cellTable, ParallelogramFormulas2.getLabels());
  }

  /**
   * Assigns the inherited table and names before creating the helper, so the helper sees the same
   * cells this figure edits.
   */
  public KiteFigure(ArgumentTable cellTable, LinkedHashMap names)
  {
    this.cellTable = cellTable;
    this.names = names;
    helper = new ParallelogramFormulas2(cellTable, names);
  }

  public static String getTitle5()
  {
    // The title is looked up as a message key through Messages.
    return Messages.get("Deltoid");
  }

  /**
   * Builds the triangle solver for half of the kite, or resets it if it already exists.
   */
  private void buildSolver()
  {
    // Builds the half-triangle solver only once; later calls just clear the existing solver, so
    // the slot wiring below runs a single time per figure. Callers call this before each solver
    // run so that no values are left over from the previous derivation.
    TriangleSolver2 sv = this.solver;
    if (sv == null) {
      ArgumentTable argumentTable = TriangleFormulas4.generalProblem(true);

      // Sides a and b and Diagonal2 map one to one onto triangle sides A, B and C, so their kite
      // slots are copied directly.
      argumentTable.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(ParallelogramProperty.SideA.ordinal()));
      argumentTable.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(ParallelogramProperty.SideB.ordinal()));
      argumentTable.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(ParallelogramProperty.Diagonal2.ordinal()));

      ArgumentTable diagonal1Table = new ArgumentTable();

      diagonal1Table.putCopy(0, cellTable.getSlot(ParallelogramProperty.Diagonal1.ordinal()));
      ArithmeticFormatter diagonal1Formatter = new ArithmeticFormatter(diagonal1Table);
      // Triangle HeightC gets an expression built from the Diagonal1 slot, tagged with the
      // Diagonal1 ordinal as its source; the same pattern follows for Area and both angles.
      argumentTable.putIndexed(TriangleProperty.HeightC.ordinal(), diagonal1Formatter.formatRoot(), new int[] { ParallelogramProperty.Diagonal1.ordinal() });

      ArgumentTable areaTable = new ArgumentTable();

      areaTable.putCopy(0, cellTable.getSlot(ParallelogramProperty.Area.ordinal()));
      ArithmeticFormatter areaFormatter = new ArithmeticFormatter(areaTable);
      argumentTable.putIndexed(TriangleProperty.Area.ordinal(), areaFormatter.formatRoot(), new int[] { ParallelogramProperty.Area.ordinal() });

      ArgumentTable betaTable = new ArgumentTable();

      betaTable.putCopy(0, cellTable.getSlot(ParallelogramProperty.Beta.ordinal()));
      ArithmeticFormatter betaFormatter = new ArithmeticFormatter(betaTable);
      // Kite Beta feeds triangle Alpha, and kite Alpha feeds triangle Beta below, matching the
      // swap in toShapeVar.
      argumentTable.putIndexed(TriangleProperty.Alpha.ordinal(), betaFormatter.formatRoot(), new int[] { ParallelogramProperty.Beta.ordinal() });

      ArgumentTable alphaTable = new ArgumentTable();

      alphaTable.putCopy(0, cellTable.getSlot(ParallelogramProperty.Alpha.ordinal()));
      ArithmeticFormatter alphaFormatter = new ArithmeticFormatter(alphaTable);
      argumentTable.putIndexed(TriangleProperty.Beta.ordinal(), alphaFormatter.formatRoot(), new int[] { ParallelogramProperty.Alpha.ordinal() });
      argumentTable.copyToIndex(TriangleProperty.Gamma.ordinal(), cellTable.getSlot(ParallelogramProperty.Gamma.ordinal()));

      solver = new TriangleSolver2(ShapeType.Triangle, argumentTable);
      // The solver is linked to the kite kind returned by getKind.
      solver.setLinkage(getKind());
    } else
      sv.clear();

  }

  /**
   * Chooses the first rule for id whose inputs are all in derived, a list of boxed property
   * ordinals, and runs its derive method. The branch order inside each case sets the priority when
   * several rules apply. A true result only means that a rule was chosen; the result does not
   * check whether the called method actually stored a value.
   */
  private boolean tryDerive(ParallelogramProperty id, ArrayList derived)
  {
    boolean result = false;
    // A property that is already known is never derived again, which is what lets recalculate
    // stop.
    if (derived.contains(id.ordinal()))
      return result;

    switch (id) {
    case SideB:
      // Area with Gamma and the other side gives this side as Area/(SideA·sin Gamma); for example,
      // 24/(6·0.8) = 5.
      if ((derived.contains(ParallelogramProperty.Area.ordinal())) && (derived.contains(ParallelogramProperty.Gamma.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal()))) {
        deriveSide(id);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Beta.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal1.ordinal()))) {
        deriveSideFromTriangle(id, ParallelogramProperty.Diagonal1, ParallelogramProperty.Beta);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Alpha.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal2.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.Alpha, ParallelogramProperty.SideA, ParallelogramProperty.Diagonal2);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Beta.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal2.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.Beta, ParallelogramProperty.SideA, ParallelogramProperty.Diagonal2);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Gamma.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal2.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.Gamma, ParallelogramProperty.SideA, ParallelogramProperty.Diagonal2);
        result = true;
      }
      break;
    case SideA:
      if ((derived.contains(ParallelogramProperty.Area.ordinal())) && (derived.contains(ParallelogramProperty.Gamma.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        deriveSide(id);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Alpha.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal1.ordinal()))) {
        deriveSideFromTriangle(id, ParallelogramProperty.Diagonal1, ParallelogramProperty.Alpha);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Alpha.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal2.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.Alpha, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal2);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Beta.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal2.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.Beta, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal2);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Gamma.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal2.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.Gamma, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal2);
        result = true;
      }
      break;
    case Diagonal1:
      // Area and one diagonal give the other by 2·Area/d. Otherwise three sides of the half
      // triangle give its height, and a side with its matching angle gives Diagonal1 through the
      // right-triangle construction.
      if ((derived.contains(ParallelogramProperty.Diagonal2.ordinal())) && (derived.contains(ParallelogramProperty.Area.ordinal()))) {
        deriveDiagonalFromArea(id);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Diagonal2.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.SideA, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal2);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Alpha.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal()))) {
        deriveSideFromTriangle(id, ParallelogramProperty.SideA, ParallelogramProperty.Alpha);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Beta.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        deriveSideFromTriangle(id, ParallelogramProperty.SideB, ParallelogramProperty.Beta);
        result = true;
      }
      break;
    case Diagonal2:
      // Diagonal2 is side c of the half triangle, so besides the area rule it comes from both
      // sides plus either Diagonal1 or Gamma.
      if ((derived.contains(ParallelogramProperty.Diagonal1.ordinal())) && (derived.contains(ParallelogramProperty.Area.ordinal()))) {
        deriveDiagonalFromArea(id);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Diagonal1.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.SideA, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal1);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Gamma.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.SideA, ParallelogramProperty.SideB, ParallelogramProperty.Gamma);
        result = true;
      }
      break;
    case Area:
      // Diagonals come first (d1·d2/2), then the two-sides-and-Gamma sine form, then the three
      // sides of the half triangle.
      if ((derived.contains(ParallelogramProperty.Diagonal1.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal2.ordinal()))) {
        deriveArea();
        result = true;
      } else if ((derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal())) && (derived.contains(ParallelogramProperty.Gamma.ordinal()))) {
        deriveAreaFromSides();
        result = true;
      } else if ((derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal2.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.SideA, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal2);
        result = true;
      }
      break;
    case Perimeter:
      // Perimeter has a single rule, 2·(SideA + SideB); it has no half-triangle counterpart.
      if ((derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        derivePerimeter();
        result = true;
      }
      break;
    case Alpha:
      // The angle sum comes before any triangle rule, so two known angles always fix the third
      // without the solver.
      if ((derived.contains(ParallelogramProperty.Beta.ordinal())) && (derived.contains(ParallelogramProperty.Gamma.ordinal()))) {
        deriveAngleSum(id);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal1.ordinal()))) {
        deriveSideFromTriangle(id, ParallelogramProperty.Diagonal1, ParallelogramProperty.SideA);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Diagonal2.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.SideA, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal2);
        result = true;
      }
      break;
    case Beta:
      if ((derived.contains(ParallelogramProperty.Alpha.ordinal())) && (derived.contains(ParallelogramProperty.Gamma.ordinal()))) {
        deriveAngleSum(id);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.SideB.ordinal())) && (derived.contains(ParallelogramProperty.Diagonal1.ordinal()))) {
        deriveSideFromTriangle(id, ParallelogramProperty.Diagonal1, ParallelogramProperty.SideB);
        result = true;
      } else if ((derived.contains(ParallelogramProperty.Diagonal2.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.SideA, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal2);
        result = true;
      }
      break;
    case Gamma:
      // Gamma first uses the angle sum, then Area = SideA·SideB·sin Gamma, then the three sides of
      // the half triangle.
      if ((derived.contains(ParallelogramProperty.Alpha.ordinal())) && (derived.contains(ParallelogramProperty.Beta.ordinal()))) {
        deriveAngleSum(id);
        result = true;
      }
      else if ((derived.contains(ParallelogramProperty.Area.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal())))
      {
        deriveAngleFromArea();
        result = true;
      }
      else if ((derived.contains(ParallelogramProperty.Diagonal2.ordinal())) && (derived.contains(ParallelogramProperty.SideA.ordinal())) && (derived.contains(ParallelogramProperty.SideB.ordinal()))) {
        deriveAngleFromTriangle(id, ParallelogramProperty.SideA, ParallelogramProperty.SideB, ParallelogramProperty.Diagonal2);
        result = true;
      }
      break;
    default:
      break;
    }

    return result;
  }

  /**
   * Names the half-triangle property that stands for each kite property. Perimeter maps to null,
   * so callers must not pass it.
   */
  private TriangleProperty toShapeVar(ParallelogramProperty id)
  {
    switch (id) {
    case SideB:
      return TriangleProperty.SideB;
    case SideA:
      return TriangleProperty.SideA;
    case Diagonal1:
      // Half of Diagonal1 is the height on side c, as set up in buildSolver.
      return TriangleProperty.HeightC;
    case Diagonal2:
      return TriangleProperty.SideC;
    case Area:
      return TriangleProperty.Area;
    // The kite's Alpha and Beta become the triangle's Beta and Alpha respectively.
    case Alpha:
      return TriangleProperty.Beta;
    case Beta:
      return TriangleProperty.Alpha;
    case Gamma:
      return TriangleProperty.Gamma;
    default:
      break;
    }
    return null;
  }

  public MathNode getDiagonal2()
  {
    return diagonal2;
  }

  /**
   * Returns processCell's diagnostics when they contain errors and leaves the stored value
   * untouched; on success it stores the value through the matching setter and returns null, not an
   * empty Diagnostics.
   */
  @Override
  public Diagnostics evaluate(int index, MathNode value)
  {
    Diagnostics errors = null;
    ParallelogramProperty id = ParallelogramProperty.values()[index];
    // refreshCell runs before the check, so processCell works on the refreshed cell.
    refreshCell(index);

    errors = processCell(index, value);
    if (errors.hasErrors())
      return errors;
    switch (id) {
    case SideB:
      setSideB(value);
      break;
    case SideA:
      setSideA(value);
      break;
    case Diagonal1:
      setDiagonal1(value);
      break;
    case Diagonal2:
      setDiagonal2(value);
      break;
    // Area and Perimeter go through the overridden inherited setters setCenter and setOrigin,
    // which also report the change through updateValue.
    case Area:
      setCenter(value);
      break;
    case Perimeter:
      setOrigin(value);
      break;
    case Alpha:
      setAlpha(value);
      break;
    case Beta:
      setBeta(value);
      break;
    case Gamma:
      setGamma(value);
      break;
    default:
      break;
    }
    return null;
  }

  public MathNode getGamma()
  {
    return gamma;
  }

  /**
   * Stores a value directly, with no updateValue call and no editable flag; the derive methods and
   * resetSheets use it to write results.
   */
  @Override
  public void setCell(int i, MathNode newValue)
  {
    ParallelogramProperty id = ParallelogramProperty.values()[i];
    switch (id) {
    case SideB:
      sideB = newValue;
      break;
    case SideA:
      sideA = newValue;
      break;
    case Diagonal1:
      diagonal1 = newValue;
      break;
    case Diagonal2:
      diagonal2 = newValue;
      break;
    case Area:
      // Area is kept in the inherited outputValue field and Perimeter in inputValue.
      outputValue = newValue;
      break;
    case Perimeter:
      inputValue = newValue;
      break;
    case Alpha:
      alpha = newValue;
      break;
    case Beta:
      beta = newValue;
      break;
    case Gamma:
      gamma = newValue;
      break;
    default:
      break;
    }
  }

  /**
   * Passed to the solver as its linkage in buildSolver.
   */
  public ShapeType getKind()
  {
    return ShapeType.Kite;
  }

  public MathNode getSideA()
  {
    return sideA;
  }

  public MathNode getSideB()
  {
    return sideB;
  }

  /**
   * Returns the half-triangle measure of a kite value; for example, a Diagonal1 of 10 comes back
   * as 5, while sides, Diagonal2 and Gamma come back unchanged. Null stays null.
   */
  public MathNode getValueOf(ParallelogramProperty id)
  {
    return halveIfDiagonal(id, getCellValue(id.ordinal()));
  }

  // Widens bounds computed for the half triangle back to the whole kite.
  public void scaleBounds(ParallelogramProperty id, Range range)
  {
    // Only the four properties that halveIfDiagonal halves are scaled; for example, a
    // half-triangle upper bound of 4 on Diagonal1 becomes 8.
    switch (id) {
    case Diagonal1:
    case Area:
    case Alpha:
    case Beta:
      // An upper bound still at Double.MAX_VALUE means no limit was set, and doubling it would
      // overflow to infinity.
      if (range.getUpperBound() < 1.7976931348623157E+308D)
        range.setUpperBound(range.getUpperBound() * 2.0D);
      // A lower bound of zero or less is left alone, since doubling gives no tighter limit.
      if (range.getLowerBound() > 0.0D) {
        range.setLowerBound(range.getLowerBound() * 2.0D);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Angles are marked editable before they are stored; the side and diagonal setters do not do
   * this.
   */
  public void setAlpha(MathNode newValue)
  {
    MathNode oldValue = alpha;
    alpha = newValue;

    if (newValue != null) newValue.setEditable(true);
    updateValue(ParallelogramProperty.Alpha.ordinal(), alpha, oldValue);
  }

  public void setBeta(MathNode newValue)
  {
    MathNode oldValue = beta;
    beta = newValue;

    if (newValue != null) newValue.setEditable(true);
    updateValue(ParallelogramProperty.Beta.ordinal(), beta, oldValue);
  }

  /**
   * Reports both the new and the old value to updateValue, so the superclass can compare them.
   */
  public void setDiagonal1(MathNode newValue)
  {
    MathNode oldValue = diagonal1;
    diagonal1 = newValue;

    updateValue(ParallelogramProperty.Diagonal1.ordinal(), diagonal1, oldValue);
  }

  public void setDiagonal2(MathNode newValue)
  {
    MathNode oldValue = diagonal2;
    diagonal2 = newValue;

    updateValue(ParallelogramProperty.Diagonal2.ordinal(), diagonal2, oldValue);
  }

  public void setGamma(MathNode newValue)
  {
    MathNode oldValue = gamma;
    gamma = newValue;

    if (newValue != null) newValue.setEditable(true);
    updateValue(ParallelogramProperty.Gamma.ordinal(), gamma, oldValue);
  }

  public void setSideA(MathNode newValue)
  {
    MathNode oldValue = sideA;
    sideA = newValue;

    updateValue(ParallelogramProperty.SideA.ordinal(), sideA, oldValue);
  }

  public void setSideB(MathNode newValue)
  {
    MathNode oldValue = sideB;
    sideB = newValue;

    updateValue(ParallelogramProperty.SideB.ordinal(), sideB, oldValue);
  }

  /**
   * Converts value to the half triangle, asks sv for the allowed range of the matching triangle
   * property, then restores the whole-kite value and widens the bounds to kite scale. It is never
   * called for Perimeter, which toShapeVar maps to null.
   */
  public void applyTriangle(ParallelogramProperty constrainIndex, TriangleSolver2 sv, Range binding, MathNode value, boolean doConstrain)
  {
    // Example: a Diagonal1 of 10 becomes a height of 5, so binding holds 5 while sv works on it.
    MathNode generatedValue = halveIfDiagonal(constrainIndex, value);

    binding.setValue(generatedValue.getValue());

    // Sides (SideA, SideB, Diagonal2) use constrainSide; evaluateCell passes false for the other
    // properties, which go through buildConstraint by triangle ordinal.
    if (doConstrain)
      sv.constrainSide(toShapeVar(constrainIndex), generatedValue, binding);
    else {
      sv.buildConstraint(toShapeVar(constrainIndex).ordinal(), generatedValue, binding);
    }
    // The binding gets the whole-kite value back before scaling, because scaleBounds doubles only
    // the bounds and not the value.
    binding.setValue(value.getValue());

    scaleBounds(constrainIndex, binding);
  }

  @Override
  public void setOrigin(MathNode newValue)
  {
    MathNode oldValue = inputValue;
    // The superclass stores the value in inputValue. oldValue has to be captured before that call.
    super.setOrigin(newValue);
    // updateValue receives inputValue as set by the superclass, together with the value captured
    // before the call.
    updateValue(ParallelogramProperty.Perimeter.ordinal(), inputValue, oldValue);
  }

  /**
   * Fills in every value that the known ones imply by running passes over all nine properties
   * until a pass derives nothing. onInit runs first, and the starting set is the current input and
   * output ids.
   */
  @Override
  protected void recalculate()
  {
    onInit();
    boolean updated = false;
    // Clones are used so that adding ids to active never changes the inherited inputIds and
    // outputIds lists.
    ArrayList active = (ArrayList)inputIds.clone();
    active.addAll((ArrayList)outputIds.clone());
    // Within a pass a value found earlier is not yet in active, so rules needing it wait for the
    // next pass. Example: from SideA, Diagonal1 and Diagonal2, pass 1 gives Area and Alpha, pass 2
    // gives SideB, pass 3 gives Perimeter, Gamma and Beta, and pass 4 finds nothing and ends the
    // loop.
    do {
      updated = false;
      ParallelogramProperty id = ParallelogramProperty.SideA;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }
      id = ParallelogramProperty.SideB;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }
      id = ParallelogramProperty.Diagonal1;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }
      id = ParallelogramProperty.Diagonal2;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }
      id = ParallelogramProperty.Area;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }
      id = ParallelogramProperty.Perimeter;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }
      id = ParallelogramProperty.Gamma;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }
      id = ParallelogramProperty.Alpha;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }
      id = ParallelogramProperty.Beta;
      if (tryDerive(id, active)) {
        markOutput(id.ordinal());
        updated = true;
      }

      // Duplicates may build up in active; this is harmless because it is only queried with
      // contains.
      active.addAll((ArrayList)outputIds.clone());
    }
    while (updated);
  }

  /**
   * Clears the local fields only; Area and Perimeter sit in inherited fields, so any reset of
   * those is left to super.clear().
   */
  @Override
  public void clear()
  {
    sideA = null;
    sideB = null;
    diagonal1 = null;
    diagonal2 = null;
    alpha = null;
    beta = null;
    gamma = null;

    super.clear();
  }

  /**
   * Checks one entered value and returns its diagnostics. A Range starts at the value, and each
   * applicable limit is written into its bounds only when the value is at or beyond that limit, so
   * a value that lies within every limit leaves the range unchanged. validateRange then reports
   * what was collected.
   */
  @Override
  protected Diagnostics evaluateCell(int i, MathNode value)
  {
    ParallelogramProperty id = ParallelogramProperty.values()[i];
    // Diagnostics are tied to cell i and its tokens; with a null value the method returns them
    // empty.
    Diagnostics errors = new Diagnostics(i, cellTable.getTokens(i));

    if (value != null) {
      Range range = new Range(value.getValue());
      TriangleSolver2 sv;
      // NaN or infinite input is rejected at once and no range checks run.
      if ((Double.isNaN(range.getValue())) || (Double.isInfinite(range.getValue())))
      {
        errors.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
      } else {
        // A value of zero or below gets a lower bound of 0 with the set flag on. Across this
        // method the flag is true where the limit was tested with greaterOrEqual or lessOrEqual,
        // and false where it was tested with a strict comparison.
        if (range.getValue() <= 0.0D) {
          range.setLowerBound(0.0D);
          range.setLowerSet(true);
        }
        // Each case asks the triangle solver only when at least one other value that maps onto the
        // half triangle is set. The case's own field and Perimeter are left out of that test.
        switch (id) {
        case SideB:
          // A fresh solver receives every other kite value as half-triangle cells, so the range of
          // this value takes all known values into account.
          if ((sideA != null) || (outputValue != null) || (diagonal1 != null) || (diagonal2 != null) || (alpha != null) || (beta != null) || (gamma != null))
          {
            sv = new TriangleSolver2(ShapeType.Triangle);

            sv.setCell(toShapeVar(ParallelogramProperty.SideA).ordinal(), getValueOf(ParallelogramProperty.SideA));
            sv.setCell(toShapeVar(ParallelogramProperty.Area).ordinal(), getValueOf(ParallelogramProperty.Area));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal1).ordinal(), getValueOf(ParallelogramProperty.Diagonal1));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal2).ordinal(), getValueOf(ParallelogramProperty.Diagonal2));
            sv.setCell(toShapeVar(ParallelogramProperty.Alpha).ordinal(), getValueOf(ParallelogramProperty.Alpha));
            sv.setCell(toShapeVar(ParallelogramProperty.Beta).ordinal(), getValueOf(ParallelogramProperty.Beta));
            sv.setCell(toShapeVar(ParallelogramProperty.Gamma).ordinal(), getValueOf(ParallelogramProperty.Gamma));

            applyTriangle(id, sv, range, value, true);
          }

          // Since Perimeter = 2·(SideA + SideB), each side must stay under Perimeter/2; for
          // example, a perimeter of 20 caps a side at 10, so an entered 12 gets an upper bound of
          // 10.
          if (inputValue != null) {
            double ub = inputValue.getValue() / 2.0D;
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          // Half of Diagonal1 is the height on side c of the half triangle, and neither other side
          // can be shorter than that height; for example, Diagonal1 = 8 requires a side of at
          // least 4.
          if (diagonal1 != null) {
            double lb = diagonal1.getValue() / 2.0D;
            if ((MathUtils.lessOrEqual(range.getValue(), lb)) && (MathUtils.lessOrEqual(range.getLowerBound(), lb)))
            {
              range.setLowerBound(lb);
              range.setLowerSet(true);
            }
          }
          break;
        case SideA:
          if ((sideB != null) || (outputValue != null) || (diagonal1 != null) || (diagonal2 != null) || (alpha != null) || (beta != null) || (gamma != null))
          {
            sv = new TriangleSolver2(ShapeType.Triangle);

            sv.setCell(toShapeVar(ParallelogramProperty.SideB).ordinal(), getValueOf(ParallelogramProperty.SideB));
            sv.setCell(toShapeVar(ParallelogramProperty.Area).ordinal(), getValueOf(ParallelogramProperty.Area));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal1).ordinal(), getValueOf(ParallelogramProperty.Diagonal1));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal2).ordinal(), getValueOf(ParallelogramProperty.Diagonal2));
            sv.setCell(toShapeVar(ParallelogramProperty.Alpha).ordinal(), getValueOf(ParallelogramProperty.Alpha));
            sv.setCell(toShapeVar(ParallelogramProperty.Beta).ordinal(), getValueOf(ParallelogramProperty.Beta));
            sv.setCell(toShapeVar(ParallelogramProperty.Gamma).ordinal(), getValueOf(ParallelogramProperty.Gamma));

            applyTriangle(id, sv, range, value, true);
          }

          if (inputValue != null) {
            double ub = inputValue.getValue() / 2.0D;
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          if (diagonal1 != null) {
            double lb = diagonal1.getValue() / 2.0D;
            if ((MathUtils.lessOrEqual(range.getValue(), lb)) && (MathUtils.lessOrEqual(range.getLowerBound(), lb)))
            {
              range.setLowerBound(lb);
              range.setLowerSet(true);
            }
          }
          break;
        case Diagonal1:
          if ((sideA != null) || (sideB != null) || (outputValue != null) || (diagonal2 != null) || (alpha != null) || (beta != null) || (gamma != null))
          {
            sv = new TriangleSolver2(ShapeType.Triangle);

            sv.setCell(toShapeVar(ParallelogramProperty.SideA).ordinal(), getValueOf(ParallelogramProperty.SideA));
            sv.setCell(toShapeVar(ParallelogramProperty.SideB).ordinal(), getValueOf(ParallelogramProperty.SideB));
            sv.setCell(toShapeVar(ParallelogramProperty.Area).ordinal(), getValueOf(ParallelogramProperty.Area));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal2).ordinal(), getValueOf(ParallelogramProperty.Diagonal2));
            sv.setCell(toShapeVar(ParallelogramProperty.Alpha).ordinal(), getValueOf(ParallelogramProperty.Alpha));
            sv.setCell(toShapeVar(ParallelogramProperty.Beta).ordinal(), getValueOf(ParallelogramProperty.Beta));
            sv.setCell(toShapeVar(ParallelogramProperty.Gamma).ordinal(), getValueOf(ParallelogramProperty.Gamma));

            // Diagonal1 maps to the triangle height, so its range is built with buildConstraint
            // instead of constrainSide.
            applyTriangle(id, sv, range, value, false);
          }

          // With Diagonal2 and Perimeter both known, Diagonal1 must lie strictly between these two
          // bounds; for example, Perimeter 20 and Diagonal2 6 give an upper bound of sqrt(100 −
          // 36) = 8 and a lower bound of sqrt(400 − 240)/2 ≈ 6.32.
          if ((diagonal2 != null) && (inputValue != null)) {
            double ub = MathUtils.pow(MathUtils.pow(inputValue.getValue(), 2.0D) * 0.25D - MathUtils.pow(diagonal2.getValue(), 2.0D), 0.5D);
            if ((range.getValue() > ub) && (range.getUpperBound() > ub)) {
              range.setUpperBound(ub);
              range.setUpperSet(false);
            }
            double lb = MathUtils.pow(MathUtils.pow(inputValue.getValue(), 2.0D) - inputValue.getValue() * 2.0D * diagonal2.getValue(), 0.5D) * 0.5D;
            if ((range.getValue() < lb) && (range.getLowerBound() < lb)) {
              range.setLowerBound(lb);
              range.setLowerSet(false);
            }
          } else if (inputValue != null) {
            // With only the perimeter known, Diagonal1 is capped at half of it, the same limit a
            // single side gets.
            double ub = inputValue.getValue() / 2.0D;
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          // Each side caps Diagonal1 at twice its length; for example, SideA = 5 limits Diagonal1
          // to 10.
          if (sideA != null) {
            double ub = sideA.getValue() * 2.0D;
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          if (sideB != null) {
            double ub = sideB.getValue() * 2.0D;
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          break;
        case Diagonal2:
          // Diagonal2 is side c of the half triangle, so its solver range comes from
          // constrainSide.
          if ((sideA != null) || (sideB != null) || (outputValue != null) || (diagonal1 != null) || (alpha != null) || (beta != null) || (gamma != null))
          {
            sv = new TriangleSolver2(ShapeType.Triangle);

            sv.setCell(toShapeVar(ParallelogramProperty.SideA).ordinal(), getValueOf(ParallelogramProperty.SideA));
            sv.setCell(toShapeVar(ParallelogramProperty.SideB).ordinal(), getValueOf(ParallelogramProperty.SideB));
            sv.setCell(toShapeVar(ParallelogramProperty.Area).ordinal(), getValueOf(ParallelogramProperty.Area));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal1).ordinal(), getValueOf(ParallelogramProperty.Diagonal1));
            sv.setCell(toShapeVar(ParallelogramProperty.Alpha).ordinal(), getValueOf(ParallelogramProperty.Alpha));
            sv.setCell(toShapeVar(ParallelogramProperty.Beta).ordinal(), getValueOf(ParallelogramProperty.Beta));
            sv.setCell(toShapeVar(ParallelogramProperty.Gamma).ordinal(), getValueOf(ParallelogramProperty.Gamma));

            applyTriangle(id, sv, range, value, true);
          }

          // Same formulas as for Diagonal1 with the diagonals swapped; for example, Perimeter 20
          // and Diagonal1 8 give an upper bound of sqrt(100 − 64) = 6.
          if ((diagonal1 != null) && (inputValue != null)) {
            double ub = MathUtils.pow(MathUtils.pow(inputValue.getValue(), 2.0D) * 0.25D - MathUtils.pow(diagonal1.getValue(), 2.0D), 0.5D);
            if ((range.getValue() > ub) && (range.getUpperBound() > ub)) {
              range.setUpperBound(ub);
              range.setUpperSet(false);
            }
            double lb = MathUtils.pow(MathUtils.pow(inputValue.getValue(), 2.0D) - inputValue.getValue() * 2.0D * diagonal1.getValue(), 0.5D) * 0.5D;
            if ((range.getValue() < lb) && (range.getLowerBound() < lb)) {
              range.setLowerBound(lb);
              range.setLowerSet(false);
            }
          } else if (inputValue != null) {
            double ub = inputValue.getValue() / 2.0D;
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          break;
        case Area:
          // Area is evaluated here, so outputValue is not part of the test; Perimeter has no
          // triangle counterpart and is left out as well.
          if ((sideA != null) || (sideB != null) || (diagonal1 != null) || (diagonal2 != null) || (alpha != null) || (beta != null) || (gamma != null))
          {
            sv = new TriangleSolver2(ShapeType.Triangle);

            sv.setCell(toShapeVar(ParallelogramProperty.SideA).ordinal(), getValueOf(ParallelogramProperty.SideA));
            sv.setCell(toShapeVar(ParallelogramProperty.SideB).ordinal(), getValueOf(ParallelogramProperty.SideB));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal1).ordinal(), getValueOf(ParallelogramProperty.Diagonal1));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal2).ordinal(), getValueOf(ParallelogramProperty.Diagonal2));
            sv.setCell(toShapeVar(ParallelogramProperty.Alpha).ordinal(), getValueOf(ParallelogramProperty.Alpha));
            sv.setCell(toShapeVar(ParallelogramProperty.Beta).ordinal(), getValueOf(ParallelogramProperty.Beta));
            sv.setCell(toShapeVar(ParallelogramProperty.Gamma).ordinal(), getValueOf(ParallelogramProperty.Gamma));

            applyTriangle(id, sv, range, value, false);
          }

          // Area must stay strictly under (Perimeter/4)², the square with that perimeter; for
          // example, a perimeter of 20 caps the area at 25.
          if (inputValue != null) {
            double ub = MathUtils.pow(inputValue.getValue() / 4.0D, 2.0D);
            if ((range.getValue() > ub) && (range.getUpperBound() > ub)) {
              range.setUpperBound(ub);
              range.setUpperSet(false);
            }
          }
          break;
        case Perimeter:
          if (outputValue != null) {
            // Lower bound 4·sqrt(Area). For example, an area of 16 gives a perimeter above 16.
            double lb = MathUtils.pow(outputValue.getValue(), 0.5D) * 4.0D;
            if ((range.getValue() < lb) && (range.getLowerBound() < lb)) {
              range.setLowerBound(lb);
              range.setLowerSet(false);
            }
          }

          // Perimeter = 2·(SideA + SideB) is never less than twice either side; for example, SideA
          // = 7 needs a perimeter of at least 14.
          if (sideA != null) {
            double lb = sideA.getValue() * 2.0D;
            if ((MathUtils.lessOrEqual(range.getValue(), lb)) && (MathUtils.lessOrEqual(range.getLowerBound(), lb)))
            {
              range.setLowerBound(lb);
              range.setLowerSet(true);
            }
          }
          if (sideB != null) {
            double lb = sideB.getValue() * 2.0D;
            if ((MathUtils.lessOrEqual(range.getValue(), lb)) && (MathUtils.lessOrEqual(range.getLowerBound(), lb)))
            {
              range.setLowerBound(lb);
              range.setLowerSet(true);
            }
          }
          // With both diagonals, the strict lower bound is the rhombus perimeter 4·sqrt((d1/2)² +
          // (d2/2)²); for example, d1 = 6 and d2 = 8 give 4·5 = 20.
          if ((diagonal1 != null) && (diagonal2 != null)) {
            double lb = MathUtils.pow(MathUtils.pow(diagonal1.getValue() / 2.0D, 2.0D) + MathUtils.pow(diagonal2.getValue() / 2.0D, 2.0D), 0.5D) * 4.0D;
            if ((range.getValue() < lb) && (range.getLowerBound() < lb)) {
              range.setLowerBound(lb);
              range.setLowerSet(false);
            }
            double ub = 0.0D;
            // The upper bound uses the shorter diagonal plus twice sqrt((shorter/2)² + longer²);
            // for example, 6 and 8 give 6 + 2·sqrt(9 + 64) ≈ 23.09.
            if (diagonal1.getValue() < diagonal2.getValue()) {
              ub = diagonal1.getValue() + 2.0D * MathUtils.pow(MathUtils.pow(diagonal1.getValue() / 2.0D, 2.0D) + MathUtils.pow(diagonal2.getValue(), 2.0D), 0.5D);
            }
            else
            {
              ub = diagonal2.getValue() + 2.0D * MathUtils.pow(MathUtils.pow(diagonal1.getValue(), 2.0D) + MathUtils.pow(diagonal2.getValue() / 2.0D, 2.0D), 0.5D);
            }if ((range.getValue() > ub) && (range.getUpperBound() > ub)) {
              range.setUpperBound(ub);
              range.setUpperSet(false);
            }
          } else if (diagonal1 != null) {
            // With only one diagonal known, the perimeter must be at least twice it; for example,
            // a diagonal of 9 needs a perimeter of at least 18.
            double lb = diagonal1.getValue() * 2.0D;
            if ((MathUtils.lessOrEqual(range.getValue(), lb)) && (MathUtils.lessOrEqual(range.getLowerBound(), lb)))
            {
              range.setLowerBound(lb);
              range.setLowerSet(true);
            }
          } else if (diagonal2 != null) {
            double lb = diagonal2.getValue() * 2.0D;
            if ((MathUtils.lessOrEqual(range.getValue(), lb)) && (MathUtils.lessOrEqual(range.getLowerBound(), lb)))
            {
              range.setLowerBound(lb);
              range.setLowerSet(true);
            }
          }
          break;
        case Alpha:
          if ((sideA != null) || (sideB != null) || (outputValue != null) || (diagonal1 != null) || (diagonal2 != null) || (beta != null) || (gamma != null))
          {
            sv = new TriangleSolver2(ShapeType.Triangle);

            sv.setCell(toShapeVar(ParallelogramProperty.SideA).ordinal(), getValueOf(ParallelogramProperty.SideA));
            sv.setCell(toShapeVar(ParallelogramProperty.SideB).ordinal(), getValueOf(ParallelogramProperty.SideB));
            sv.setCell(toShapeVar(ParallelogramProperty.Area).ordinal(), getValueOf(ParallelogramProperty.Area));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal1).ordinal(), getValueOf(ParallelogramProperty.Diagonal1));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal2).ordinal(), getValueOf(ParallelogramProperty.Diagonal2));
            sv.setCell(toShapeVar(ParallelogramProperty.Beta).ordinal(), getValueOf(ParallelogramProperty.Beta));
            sv.setCell(toShapeVar(ParallelogramProperty.Gamma).ordinal(), getValueOf(ParallelogramProperty.Gamma));

            applyTriangle(id, sv, range, value, false);
          }

          // Alpha is capped at 180 degrees, inclusive, before the angle-sum limit is applied.
          if ((range.getValue() >= 180.0D) && (range.getUpperBound() >= 180.0D))
          {
            range.setUpperBound(180.0D);
            range.setUpperSet(true);
          }
          // From Alpha + Beta + 2·Gamma = 360, with a missing angle counted as 0; for example,
          // Beta 100 and Gamma 70 cap Alpha at 360 − 100 − 140 = 120.
          if ((beta != null) || (gamma != null)) {
            double ub = 360.0D - (beta != null ? beta.getValue() : 0.0D);
            ub -= (gamma != null ? gamma.getValue() * 2.0D : 0.0D);
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          break;
        case Beta:
          if ((sideA != null) || (sideB != null) || (outputValue != null) || (diagonal1 != null) || (diagonal2 != null) || (alpha != null) || (gamma != null))
          {
            sv = new TriangleSolver2(ShapeType.Triangle);

            sv.setCell(toShapeVar(ParallelogramProperty.SideA).ordinal(), getValueOf(ParallelogramProperty.SideA));
            sv.setCell(toShapeVar(ParallelogramProperty.SideB).ordinal(), getValueOf(ParallelogramProperty.SideB));
            sv.setCell(toShapeVar(ParallelogramProperty.Area).ordinal(), getValueOf(ParallelogramProperty.Area));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal1).ordinal(), getValueOf(ParallelogramProperty.Diagonal1));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal2).ordinal(), getValueOf(ParallelogramProperty.Diagonal2));
            sv.setCell(toShapeVar(ParallelogramProperty.Alpha).ordinal(), getValueOf(ParallelogramProperty.Alpha));
            sv.setCell(toShapeVar(ParallelogramProperty.Gamma).ordinal(), getValueOf(ParallelogramProperty.Gamma));

            applyTriangle(id, sv, range, value, false);
          }

          if ((range.getValue() >= 180.0D) && (range.getUpperBound() >= 180.0D))
          {
            range.setUpperBound(180.0D);
            range.setUpperSet(true);
          }
          // Mirrors the Alpha case: for example, Alpha 120 and Gamma 70 cap Beta at 360 − 120 −
          // 140 = 100.
          if ((alpha != null) || (gamma != null)) {
            double ub = 360.0D - (alpha != null ? alpha.getValue() : 0.0D);
            ub -= (gamma != null ? gamma.getValue() * 2.0D : 0.0D);
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          break;
        case Gamma:
          if ((sideA != null) || (sideB != null) || (outputValue != null) || (diagonal1 != null) || (diagonal2 != null) || (alpha != null) || (beta != null))
          {
            sv = new TriangleSolver2(ShapeType.Triangle);

            sv.setCell(toShapeVar(ParallelogramProperty.SideA).ordinal(), getValueOf(ParallelogramProperty.SideA));
            sv.setCell(toShapeVar(ParallelogramProperty.SideB).ordinal(), getValueOf(ParallelogramProperty.SideB));
            sv.setCell(toShapeVar(ParallelogramProperty.Area).ordinal(), getValueOf(ParallelogramProperty.Area));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal1).ordinal(), getValueOf(ParallelogramProperty.Diagonal1));
            sv.setCell(toShapeVar(ParallelogramProperty.Diagonal2).ordinal(), getValueOf(ParallelogramProperty.Diagonal2));
            sv.setCell(toShapeVar(ParallelogramProperty.Alpha).ordinal(), getValueOf(ParallelogramProperty.Alpha));
            sv.setCell(toShapeVar(ParallelogramProperty.Beta).ordinal(), getValueOf(ParallelogramProperty.Beta));

            applyTriangle(id, sv, range, value, false);
          }

          if ((range.getValue() >= 180.0D) && (range.getUpperBound() >= 180.0D))
          {
            range.setUpperBound(180.0D);
            range.setUpperSet(true);
          }
          // Gamma appears twice in the sum, so the remainder is halved; for example, Alpha 120 and
          // Beta 100 cap Gamma at (360 − 220)/2 = 70.
          if ((alpha != null) || (beta != null)) {
            double ub = 360.0D - (alpha != null ? alpha.getValue() : 0.0D);
            ub -= (beta != null ? beta.getValue() : 0.0D);
            ub /= 2.0D;
            if ((MathUtils.greaterOrEqual(range.getValue(), ub)) && (MathUtils.greaterOrEqual(range.getUpperBound(), ub)))
            {
              range.setUpperBound(ub);
              range.setUpperSet(true);
            }
          }
          break;
        default:
          break;
        }
        // Runs once per valid value, after whichever case applied, and turns the collected bounds
        // and set flags into entries in errors.
        validateRange(errors, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
      }
    }
    return errors;
  }

  /**
   * Returns two titled groups of formula lines: the basic area, area-by-sine and perimeter
   * formulas, then the supplementary diagonal and side formulas. The titles are message keys.
   */
  @Override
  public ArrayList getFlaggedList() {
    ArrayList result = new ArrayList<>();

    LineList ll = new LineList();

    ll.setTitle(Messages.get("Wzory podstawowe"));

    ll.append(new MathLine(helper.getAreaFormula()));
    ll.append(new MathLine(helper.getAreaSineFormula(), 1));
    ll.append(new MathLine(helper.getPerimeterFormula()));

    result.add(ll);

    // A fresh LineList is needed because the first one has already been added to the result.
    ll = new LineList();

    ll.setTitle(Messages.get("Wzory uzupełniające"));

    ll.append(new MathLine(helper.getDiagonalFormula(ParallelogramProperty.Diagonal1.ordinal())));
    ll.append(new MathLine(helper.getDiagonalFormula(ParallelogramProperty.Diagonal2.ordinal()), 1));
    ll.append(new MathLine(helper.getOtherSideFormula(ParallelogramProperty.SideA.ordinal())));
    ll.append(new MathLine(helper.getOtherSideFormula(ParallelogramProperty.SideB.ordinal()), 1));
    ll.append(new MathLine(helper.getSideFormula(ParallelogramProperty.SideA.ordinal())));
    ll.append(new MathLine(helper.getSideFormula(ParallelogramProperty.SideB.ordinal())));

    result.add(ll);

    return result;
  }

  /**
   * Finds one angle from the other two through Alpha + Beta + 2·Gamma = 360; only Alpha, Beta and
   * Gamma are valid arguments, which is all tryDerive passes.
   */
  public void deriveAngleSum(ParallelogramProperty result)
  {
    ParallelogramProperty c = ParallelogramProperty.Alpha;
    ParallelogramProperty d = null;
    // For Alpha the operands are Beta and Gamma; Beta keeps the default c = Alpha with d = Gamma;
    // Gamma uses Alpha and Beta.
    if (result.equals(ParallelogramProperty.Alpha)) {
      c = ParallelogramProperty.Beta;
      d = ParallelogramProperty.Gamma;
    } else if (result.equals(ParallelogramProperty.Beta)) {
      d = ParallelogramProperty.Gamma;
    } else if (result.equals(ParallelogramProperty.Gamma)) {
      d = ParallelogramProperty.Beta;
    } else {
      c = null;
    }

    // If either operand is null, nothing is calculated and no cell is set.
    MathNode val1 = getCellValue(c.ordinal());
    MathNode val2 = getCellValue(d.ordinal());

    if ((val1 != null) && (val2 != null)) {
      int resultInd = result.ordinal();

      beginCalculation(resultInd);

      getCalculations(resultInd).addItem(new MathLine(helper.getAngleFormula(resultInd)));
      calculateInputs(resultInd, new int[] { c.ordinal(), d.ordinal() });

      getCalculations(resultInd).addItem(new MathLine(helper.buildAngleFormula(resultInd, val1, val2)));

      MathNode m;
      // Gamma = 180 − Alpha/2 − Beta/2; for example, Alpha 120 and Beta 100 give 180 − 60 − 50 =
      // 70.
      if (result == ParallelogramProperty.Gamma) {
        MathNode m0 = CompositeExpression.multiply(val1, new FractionExpression(-1L, 2L));
        MathNode m1 = CompositeExpression.multiply(val2, new FractionExpression(-1L, 2L));
        MathNode sum = CompositeExpression.add(m0, m1);
        m = CompositeExpression.add(new FractionExpression(180L), sum);
        m.setEditable(true);
      } else {
        // Alpha or Beta = 360 − other − 2·Gamma; for example, Beta 100 and Gamma 70 give Alpha =
        // 360 − 100 − 140 = 120.
        MathNode m0 = CompositeExpression.multiply(val1, new FractionExpression(-1L));
        MathNode m1 = CompositeExpression.multiply(val2, new FractionExpression(-2L));
        MathNode sum = CompositeExpression.add(m0, m1);
        m = CompositeExpression.add(new FractionExpression(360L), sum);
        m.setEditable(true);
      }
      getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, m)));
      // Stored with setCell after the formula lines, inside the begin/end calculation bracket for
      // this result.
      setCell(resultInd, m);

      endCalculation(resultInd);
    }
  }

  /**
   * Area = Diagonal1·Diagonal2/2; for example, 6 and 8 give 24. The result is written straight
   * into outputValue, not through setCell.
   */
  public void deriveArea() {
    if ((diagonal1 != null) && (diagonal2 != null)) {
      int resultInd = ParallelogramProperty.Area.ordinal();

      beginCalculation(resultInd);

      getCalculations(resultInd).addItem(new MathLine(helper.getAreaFormula()));
      calculateInputs(resultInd, new int[] { ParallelogramProperty.Diagonal1.ordinal(), ParallelogramProperty.Diagonal2.ordinal() });

      getCalculations(resultInd).addItem(new MathLine(helper.buildAreaFormula(diagonal1, diagonal2)));

      outputValue = CompositeExpression.multiply(CompositeExpression.multiply(diagonal1, diagonal2), new FractionExpression(1L, 2L));

      getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, outputValue)));

      endCalculation(resultInd);
    }
  }

  /**
   * Captures the old area before the superclass replaces outputValue, so that updateValue can
   * compare the two.
   */
  @Override
  public void setCenter(MathNode newValue)
  {
    MathNode oldValue = outputValue;
    super.setCenter(newValue);
    updateValue(ParallelogramProperty.Area.ordinal(), outputValue, oldValue);
  }

  /**
   * The kite is two triangles with sides SideA and SideB and angle Gamma between them, so Area =
   * SideA·SideB·sin Gamma; for example, 5·6·sin 90° = 30.
   */
  public void deriveAreaFromSides() {
    if ((sideA != null) && (sideB != null) && (gamma != null)) {
      int resultInd = ParallelogramProperty.Area.ordinal();

      beginCalculation(resultInd);

      getCalculations(resultInd).addItem(new MathLine(helper.getAreaSineFormula()));
      calculateInputs(resultInd, new int[] { ParallelogramProperty.SideA.ordinal(), ParallelogramProperty.SideB.ordinal(), ParallelogramProperty.Gamma.ordinal() });

      getCalculations(resultInd).addItem(new MathLine(helper.buildAreaSineFormula(sideA, sideB, gamma, false)));

      getCalculations(resultInd).addItem(new MathLine(helper.buildAreaSineFormula(sideA, sideB, gamma, true)));

      // Gamma is stored in degrees; a clone is converted to radians for the sine, so the stored
      // field is not passed into the new expression.
      CompositeExpression m = TrigFunction.degreesToRadians(gamma.clone());
      m.setEditable(true);
      TrigFunction f = new TrigFunction(TrigFunction.TrigKind.Sin, m);
      outputValue = CompositeExpression.multiply(CompositeExpression.multiply(sideA, sideB), f);

      getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, outputValue)));

      endCalculation(resultInd);
    }
  }

  /**
   * The known diagonal defaults to Diagonal1 and becomes Diagonal2 when Diagonal1 is the result;
   * the result is 2·Area/known, for example 2·24/8 = 6.
   */
  public void deriveDiagonalFromArea(ParallelogramProperty result) {
    ParallelogramProperty c = ParallelogramProperty.Diagonal1;
    if (result.equals(ParallelogramProperty.Diagonal1)) {
      c = ParallelogramProperty.Diagonal2;
    }

    MathNode val = getCellValue(c.ordinal());

    if ((outputValue != null) && (val != null)) {
      int resultInd = result.ordinal();

      beginCalculation(resultInd);

      getCalculations(resultInd).addItem(new MathLine(helper.getDiagonalFormula(resultInd)));
      calculateInputs(resultInd, new int[] { ParallelogramProperty.Area.ordinal(), c.ordinal() });

      getCalculations(resultInd).addItem(new MathLine(helper.buildDiagonalFormula(resultInd, outputValue, val)));

      // normalize runs once the divisor has been added, and the expression is stored with setCell
      // before its formatted line is recorded.
      CompositeExpression m = new CompositeExpression(CompositeExpression.multiply(outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
      m.addOperand(val.clone());
      m.normalize();

      setCell(resultInd, m);

      getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, m)));

      endCalculation(resultInd);
    }
  }

  /**
   * Inverts Area = SideA·SideB·sin Gamma; for example, Area 24 with sides 5 and 6 gives sin Gamma
   * = 0.8, about 53.13 degrees.
   */
  public void deriveAngleFromArea() {
    if ((sideA != null) && (sideB != null) && (outputValue != null)) {
      int resultInd = ParallelogramProperty.Gamma.ordinal();

      beginCalculation(resultInd);

      getCalculations(resultInd).addItem(new MathLine(helper.getGammaFormula()));
      calculateInputs(resultInd, new int[] { ParallelogramProperty.Area.ordinal(), ParallelogramProperty.SideA.ordinal(), ParallelogramProperty.SideB.ordinal() });

      getCalculations(resultInd).addItem(new MathLine(helper.buildGammaFormula(outputValue, sideA, sideB)));

      CompositeExpression ratio = new CompositeExpression(outputValue.clone(), CompositeExpression.Operator.Division);
      ratio.addOperand(CompositeExpression.multiply(sideA, sideB));
      ratio.normalize();

      getCalculations(resultInd).addItem(new MathLine(helper.formatTermLabeled(resultInd, ratio, ExprTags.sinName)));

      // Math.asin yields at most 90 degrees, so this rule gives the acute angle; a ratio above 1
      // makes Math.asin return NaN.
      MathNode m = FractionExpression.fromDouble(MathUtils.radiansToDegrees(Math.asin(ratio.getValue())));
      m.setEditable(true);

      setCell(resultInd, m);

      getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, m)));

      endCalculation(resultInd);
    }
  }

  /**
   * Perimeter = 2·(SideA + SideB), written straight into inputValue; for example, sides 5 and 6
   * give 22.
   */
  public void derivePerimeter() {
    if ((sideA != null) && (sideB != null)) {
      int resultInd = ParallelogramProperty.Perimeter.ordinal();

      beginCalculation(resultInd);

      getCalculations(resultInd).addItem(new MathLine(helper.getPerimeterFormula()));
      calculateInputs(resultInd, new int[] { ParallelogramProperty.SideA.ordinal(), ParallelogramProperty.SideB.ordinal() });

      getCalculations(resultInd).addItem(new MathLine(helper.buildPerimeterFormula(sideA, sideB)));

      inputValue = CompositeExpression.multiply(CompositeExpression.add(sideA, sideB), new FractionExpression(2L));

      getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, inputValue)));

      endCalculation(resultInd);
    }
  }

  /**
   * Inverts the sine area formula: the side equals Area/(other side·sin Gamma). The other side
   * defaults to SideA and becomes SideB when SideA is the result.
   */
  public void deriveSide(ParallelogramProperty result) {
    ParallelogramProperty c = ParallelogramProperty.SideA;
    if (result.equals(ParallelogramProperty.SideA)) {
      c = ParallelogramProperty.SideB;
    }

    MathNode b = getCellValue(c.ordinal());

    if ((outputValue != null) && (b != null) && (gamma != null)) {
      int resultInd = result.ordinal();

      beginCalculation(resultInd);

      getCalculations(resultInd).addItem(new MathLine(helper.getSideFormula(resultInd)));
      calculateInputs(resultInd, new int[] { ParallelogramProperty.Area.ordinal(), c.ordinal(), ParallelogramProperty.Gamma.ordinal() });

      getCalculations(resultInd).addItem(new MathLine(helper.buildSideFormula(resultInd, outputValue, b, gamma, false)));

      getCalculations(resultInd).addItem(new MathLine(helper.buildSideFormula(resultInd, outputValue, b, gamma, true)));

      CompositeExpression m = TrigFunction.degreesToRadians(gamma.clone());
      m.setEditable(true);
      TrigFunction f = new TrigFunction(TrigFunction.TrigKind.Sin, m);
      // The area is cloned as the dividend; for example, Area 24, other side 6 and Gamma 53.13
      // give 24/4.8 = 5.
      CompositeExpression quotient = new CompositeExpression(outputValue.clone(), CompositeExpression.Operator.Division);
      quotient.addOperand(CompositeExpression.multiply(b, f));
      quotient.normalize();
      setCell(resultInd, quotient);

      getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, quotient)));

      endCalculation(resultInd);
    }
  }

  /**
   * Solves the right-triangle construction from one side-like and one angle-like value, both
   * converted to half-triangle measures, then doubles the result back where needed. Each call from
   * tryDerive involves Alpha or Beta, which picks the SideA or SideB construction.
   */
  public void deriveSideFromTriangle(ParallelogramProperty result, ParallelogramProperty sideVar, ParallelogramProperty angleVar) {
    MathNode a = getValueOf(sideVar);
    MathNode b = getValueOf(angleVar);

    if ((a != null) && (b != null)) {
      // Creates the solver on first use, otherwise clears it, so no values from an earlier
      // derivation remain.
      buildSolver();

      if (solver != null) {
        int resultInd = result.ordinal();

        TriangleProperty vars1 = toShapeVar(sideVar);
        TriangleProperty vars2 = toShapeVar(angleVar);
        TriangleProperty vr = toShapeVar(result);
        ProblemType problem = null;
        // Alpha takes priority; the construction stays null only when neither Alpha nor Beta takes
        // part.
        if ((sideVar.equals(ParallelogramProperty.Alpha)) || (angleVar.equals(ParallelogramProperty.Alpha)) || (result.equals(ParallelogramProperty.Alpha)))
        {
          problem = ProblemType.KiteRightTriangleSideAAndDiagonalSegments;
        } else if ((!sideVar.equals(ParallelogramProperty.Beta)) && (!angleVar.equals(ParallelogramProperty.Beta)) && (!result.equals(ParallelogramProperty.Beta)))
        {
          problem = null;
        }
        else problem = ProblemType.KiteRightTriangleSideBAndDiagonalSegments;

        solver.setConstruction(problem);

        solver.setCurrentProperty(vr);

        // Auto-recalculation is off for the first input and switched back on before the second, so
        // the last evaluate call is the one made with auto-recalculation on.
        solver.setAutoRecalc(false);

        solver.evaluate(vars1.ordinal(), a);
        solver.setAutoRecalc(true);
        solver.evaluate(vars2.ordinal(), b);

        // If the solver produced no value, nothing is recorded and the kite cell stays unset.
        if (solver.getCellValue(vr.ordinal()) != null) {
          beginCalculation(resultInd);

          solver.expandLists(vr.ordinal());

          appendPart(resultInd, solver.getFormulaSheet(vr.ordinal()));

          calculateInputs(resultInd, new int[] { sideVar.ordinal(), angleVar.ordinal() });

          insertPart(resultInd, solver.getFirstPart(vr.ordinal()));

          // The triangle's result is doubled back to kite scale for Diagonal1, Area, Alpha and
          // Beta before it is stored.
          setCell(resultInd, doubleIfHalved(result, solver.getCellValue(vr.ordinal())));

          appendList(resultInd, solver.getCalculations(vr.ordinal()), 0);

          getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, getCellValue(resultInd))));

          endCalculation(resultInd);
        }
      }
    }
  }

  /**
   * Solves the half triangle from three known values; Gamma, Alpha or Beta selects the
   * half-triangle construction, and a pure Diagonal2 result uses the SideB construction with the
   * SideA one as linkage. For Diagonal1 or Area from sides only, the construction is left null.
   */
  public void deriveAngleFromTriangle(ParallelogramProperty result, ParallelogramProperty var1, ParallelogramProperty var2, ParallelogramProperty var3)
  {
    MathNode a = getValueOf(var1);
    MathNode b = getValueOf(var2);
    MathNode c = getValueOf(var3);

    if ((a != null) && (b != null) && (c != null)) {
      buildSolver();

      if (solver != null) {
        int resultInd = result.ordinal();

        TriangleProperty vars1 = toShapeVar(var1);
        TriangleProperty vars2 = toShapeVar(var2);
        TriangleProperty vars3 = toShapeVar(var3);
        TriangleProperty vr = toShapeVar(result);
        ProblemType problem = null;
        ProblemType linkage = null;
        // Angles are tested in the order Gamma, Alpha, Beta, but each of them leads to the same
        // construction.
        if ((var1.equals(ParallelogramProperty.Gamma)) || (var2.equals(ParallelogramProperty.Gamma)) || (var3.equals(ParallelogramProperty.Gamma)) || (result.equals(ParallelogramProperty.Gamma)))
        {
          problem = ProblemType.KiteHalfTriangle;
        } else if ((var1.equals(ParallelogramProperty.Alpha)) || (var2.equals(ParallelogramProperty.Alpha)) || (var3.equals(ParallelogramProperty.Alpha)) || (result.equals(ParallelogramProperty.Alpha)))
        {
          problem = ProblemType.KiteHalfTriangle;
        } else if ((var1.equals(ParallelogramProperty.Beta)) || (var2.equals(ParallelogramProperty.Beta)) || (var3.equals(ParallelogramProperty.Beta)) || (result.equals(ParallelogramProperty.Beta)))
        {
          problem = ProblemType.KiteHalfTriangle;
        } else if (result.equals(ParallelogramProperty.Diagonal2)) {
          problem = ProblemType.KiteRightTriangleSideBAndDiagonalSegments;
          linkage = ProblemType.KiteRightTriangleSideAAndDiagonalSegments;
        }

        solver.setConstruction(problem);

        solver.setLinkage(linkage);

        solver.setCurrentProperty(vr);

        // Auto-recalculation is off for the first two evaluate calls and on for the third, which
        // carries the last known value.
        solver.setAutoRecalc(false);

        solver.evaluate(vars1.ordinal(), a);
        solver.evaluate(vars2.ordinal(), b);
        solver.setAutoRecalc(true);
        solver.evaluate(vars3.ordinal(), c);

        if (solver.getCellValue(vr.ordinal()) != null) {
          beginCalculation(resultInd);

          solver.expandLists(vr.ordinal());

          // Only the half-triangle construction gets a cosine-theorem hint, inserted at the top of
          // the calculation and built from kite ordinals; the other path attaches the solver's
          // formula sheet after the inputs.
          if (problem == ProblemType.KiteHalfTriangle) {
            appendPart(resultInd, solver.getFormulaSheet(vr.ordinal()));

            calculateInputs(resultInd, new int[] { var1.ordinal(), var2.ordinal(), var3.ordinal() });

            ArrayList vars = new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(var1.ordinal()), Integer.valueOf(var2.ordinal()), Integer.valueOf(var3.ordinal()) }));

            ArrayList results = new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(resultInd) }));

            Hint hint = HintFactory.createDefaultHint(problem.ordinal(), vars, results, TheoremKind.CosineTheorem);

            getCalculations(resultInd).insertItem(0, new MathLine(hint));
          } else {
            calculateInputs(resultInd, new int[] { var1.ordinal(), var2.ordinal(), var3.ordinal() });

            addFormulaSheet(resultInd, solver.getFormulaSheet(vr.ordinal()));
          }

          // Example: sides 5 and 5 with Diagonal2 = 6 give a triangle height of 4, stored as
          // Diagonal1 = 8.
          setCell(resultInd, doubleIfHalved(result, solver.getCellValue(vr.ordinal())));

          appendList(resultInd, solver.getCalculations(vr.ordinal()), 0);

          getCalculations(resultInd).addItem(new MathLine(helper.formatTerm(resultInd, getCellValue(resultInd))));

          endCalculation(resultInd);
        }
      }
    }
  }

  // Converts a value measured on the half triangle back to the whole kite.
  public MathNode doubleIfHalved(ParallelogramProperty result, MathNode angle)
  {
    MathNode min = angle;

    if (min != null) {
      switch (result) {
      case Diagonal1:
      case Area:
      case Alpha:
      case Beta:
        // Example: a half-triangle area of 12 becomes a kite area of 24; sides, Diagonal2 and
        // Gamma pass through unchanged.
        min = CompositeExpression.multiply(min, new FractionExpression(2L));
        break;
      default:
        break;
      }

    }

    return min;
  }

  /**
   * Sets every derived output cell to null through setCell, leaving entered inputs in place,
   * before the superclass resets its own sheets.
   */
  @Override
  public void resetSheets()
  {
    Iterator ig = outputIds.iterator();
    while (ig.hasNext()) {
      int num = ((Integer)ig.next()).intValue();
      setCell(num, null);
    }

    super.resetSheets();
  }

  // Converts a whole-kite value to the matching value of the half triangle.
  public MathNode halveIfDiagonal(ParallelogramProperty id, MathNode a) {
    MathNode s = a;
    if (s != null) {
      switch (id) {
      case Diagonal1:
      case Area:
      case Alpha:
      case Beta:
        // Example: a kite Alpha of 120 becomes 60 for the half triangle, where it is read as Beta.
        s = CompositeExpression.multiply(s, new FractionExpression(1L, 2L));
        break;
      default:
        break;
      }

    }

    return s;
  }

  @Override
  public String getTitle()
  {
    return getTitle5();
  }

  public MathNode getAlpha()
  {
    return alpha;
  }

  /**
   * Reads a value by ordinal; Area and Perimeter are read through the inherited getPivot and
   * getStart getters instead of a local field.
   */
  @Override
  public MathNode getCellValue(int i)
  {
    ParallelogramProperty id = ParallelogramProperty.values()[i];
    switch (id) {
    case SideB:
      return getSideB();
    case SideA:
      return getSideA();
    case Diagonal1:
      return getDiagonal1();
    case Diagonal2:
      return getDiagonal2();
    case Area:
      return getPivot();
    case Perimeter:
      return getStart();
    case Alpha:
      return getAlpha();
    case Beta:
      return getBeta();
    case Gamma:
      return getGamma();
    default:
      break;
    }
    return null;
  }

  public MathNode getBeta()
  {
    return beta;
  }

  public MathNode getDiagonal1()
  {
    return diagonal1;
  }
}
