package geometry2;

import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.Relation;
import geometry.Equation;
import geometry.EquationSolver;
import geometry.LineGeometrySolver;
import geometry.LinearForm;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprUtils;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import math.TextFormatter;

import java.util.ArrayList;
import app.formula.ArgumentSlot;
import app.formula.SolverSettings;
import app.math.units.TheoremKind;
import app.math.units.TheoremText;
import geometry.TermTriple;
import math.ExprTags;
import math.Fraction;
import math.LineType;
import math.TextValue;
import solver.IntersectionSolver;

/**
 * Constructs various geometric solutions.
 */
public class AnnulusFigure extends LineGeometrySolver {
  /** Active construction mode. */
  private final ConstructionType mode;
  /** Factory for figures and formulas. */
  private final GeometryFormulas figureFactory;
  /** Equation of line AB. */
  private Equation lineAB;
  /** Equation of the bisector of segment AB. */
  private Equation bisectorLine;
  /** Equation of the line perpendicular to AB. */
  private Equation perpendicularLineAB;
  /** Equation of the line parallel to AB. */
  private Equation parallelLineAB;
  /** Equation of the reflected line AB. */
  private Equation lineABReflected;
  /** Equation of line AC. */
  private Equation lineAC;
  private Equation angleLineA;
  /** Equation of the bisector of the angle between two lines. */
  private Equation lineAngleBisector;
  /** X coordinate of point A. */
  private MathNode pointAX;
  /** Y coordinate of point A. */
  private MathNode pointAY;
  /** X coordinate of point B. */
  private MathNode pointBX;
  /** Y coordinate of point B. */
  private MathNode pointBY;
  private MathNode lengthAB;
  /** X coordinate of point C. */
  private MathNode pointCX;
  /** Y coordinate of point C. */
  private MathNode pointCY;
  /** Y coordinate of the midpoint. */
  private MathNode midpointY;
  private MathNode angle;
  /** X coordinate of the midpoint. */
  private MathNode midpointX;
  private MathNode distanceBetweenLines;
  private ElementType selectedElement;
  /** X coordinate of point Z. */
  private MathNode pointZX;
  /** Distance from point Z to line AB. */
  private MathNode distanceFromPointZToLineAB;
  /** Y coordinate of point Z. */
  private MathNode pointZY;

  /**
   * Compares two line equations and prepares the calculations describing
   * their mutual position.
   *
   * @param result element receiving the result
   * @param first first element to compare
   * @param second second element to compare
   */
  public void validateLines(ElementType result,
          ElementType first, ElementType second) {
    // Both elements are looked up by ordinal, so the ordinal of each ElementType must
    // match its figure index.
    Equation firstEquation = findFigureByIndex(first.ordinal());
    Equation secondEquation = findFigureByIndex(second.ordinal());

    boolean firstLine = lineRelations.isDefined(firstEquation);
    boolean secondLine = lineRelations.isDefined(secondEquation);
    // If either figure is not a line, the method returns before beginCalculation, so no
    // calculation block is opened for the result.
    if (!firstLine || !secondLine) {
      return;
    }
    int targetIndex = result.ordinal();
    beginCalculation(targetIndex);
    LineList calculations = getCalculations(targetIndex);
    // These complement slots supply the labels for the slope symbols a and b used in the parallel
    // and perpendicular formulas below.
    int axSlot = figureFactory.getComplement(first.ordinal());
    int bySlot = figureFactory.getComplement(second.ordinal());

    calculateInputs(targetIndex, new int[]{first.ordinal(), second.ordinal()});
    // The solver works on cloned sides, so solving cannot alter the stored figure equation.
    Equation firstCopy = new Equation(
            firstEquation.getLhs().clone(),
            firstEquation.getRhs().clone(),
            firstEquation.getOperator()
    );
    MathNode firstCombined = CompositeExpression.combineSides(firstCopy.getLhs(), firstCopy.getRhs());
    boolean hasY1 = ExprUtils.containsVariable(firstCombined, "y");
    boolean hasX1 = ExprUtils.containsVariable(firstCombined, "x");

    // The flag is true when the line has no y. Such a line, for example x = 4, is solved for x
    // instead of y.
    EquationSolver firstSolver = EquationSolver.createPair(
            firstCopy.getLhs(),
            firstCopy.getRhs(),
            !hasY1
    );
    // Only the list at index 1 is used later. It is expected to hold the final solved form of the
    // equation.
    ArrayList<LineList> firstSteps = firstSolver.buildSolution();
    Equation firstSolved = new Equation(
            new Symbol(firstSolver.getVariables().getName(), firstSolver.getVariables().getNumber()),
            firstSolver.getSimplified(),
            Relation.Equal
    );
    Equation secondCopy = new Equation(
            secondEquation.getLhs().clone(),
            secondEquation.getRhs().clone(),
            secondEquation.getOperator()
    );
    MathNode secondCombined = CompositeExpression.combineSides(secondCopy.getLhs(), secondCopy.getRhs());
    boolean hasY2 = ExprUtils.containsVariable(secondCombined, "y");
    boolean hasX2 = ExprUtils.containsVariable(secondCombined, "x");

    EquationSolver secondSolver = EquationSolver.createPair(
            secondCopy.getLhs(),
            secondCopy.getRhs(),
            !hasY2
    );
    ArrayList<LineList> secondSteps = secondSolver.buildSolution();
    Equation secondSolved = new Equation(
            new Symbol(secondSolver.getVariables().getName(), secondSolver.getVariables().getNumber()),
            secondSolver.getSimplified(),
            Relation.Equal
    );
    // A slope exists only for equations solved for y. For an x = c line it stays null.
    LinearForm firstSlope = null;
    if (hasY1) {
      firstSlope = new LinearForm(
              firstSolved.getRhs().clone(),
              new Symbol("x")
      );
      // If there is no x term, the slope is zero. For example, y = 3 gives coefficient 0.
      if (firstSlope.getCoefficient() == null) {
        firstSlope.setCoefficient(new FractionExpression(0L));
      }
    }
    LinearForm secondSlope = null;
    if (hasY2) {
      secondSlope = new LinearForm(
              secondSolved.getRhs().clone(),
              new Symbol("x")
      );
      if (secondSlope.getCoefficient() == null) {
        secondSlope.setCoefficient(new FractionExpression(0L));
      }
    }
    boolean sameLine = false;
    boolean parallelLines = false;
    boolean perpendicularLines = false;
    // This branch is taken when some x and some y appear across the two lines. Otherwise both
    // lines are of the form x = c, or both are y = b, and only their constants are compared.
    if ((hasY1 || hasY2) && (hasX1 || hasX2)) {
      // This is false only when one line has just x and the other has just y, for example x = 2
      // and y = 5. Those lines are always perpendicular.
      if ((hasY1 || hasX2) && (hasX1 || hasY2)) {
        // Slopes are compared only when both lines have both variables. Any other mix leaves all
        // three flags false, and the lines are reported as intersecting.
        if (hasX1 && hasY1 && hasX2 && hasY2) {
          if (firstSlope.getCoefficient() != null && secondSlope.getCoefficient() != null) {
            // The comparison uses nearlyEquals, so slopes that differ only by floating-point error
            // count as equal.
            if (MathUtils.nearlyEquals(
                    firstSlope.getCoefficient().getValue(),
                    secondSlope.getCoefficient().getValue())) {
              // Equal slopes mean the same line when both constants are missing or both are nearly
              // equal. For example, y = 2x + 1 and y = 2x + 1 are the same line, while y = 2x + 1
              // and y = 2x + 3 are parallel.
              if ((firstSlope.getConstantTerm() == null && secondSlope.getConstantTerm() == null)
                  || (firstSlope.getConstantTerm() != null && secondSlope.getConstantTerm() != null
                  && MathUtils.nearlyEquals(
                          firstSlope.getConstantTerm().getValue(),
                          secondSlope.getConstantTerm().getValue()))) {
                sameLine = true;
              } else {
                parallelLines = true;
              }
            } else if (MathUtils.nearlyEquals(
                    firstSlope.getCoefficient().getValue() * secondSlope.getCoefficient().getValue(),
                    -1.0)) {
              perpendicularLines = true;
            }
          }
        }
      } else {
        perpendicularLines = true;
      }
    } else {
      // Both lines here are x = c, or both are y = b. Equal constants mean the same line. For
      // example, x = 2 and x = 5 are parallel.
      if (!MathUtils.nearlyEquals(firstSolved.getRhs().getValue(), secondSolved.getRhs().getValue())) {
        parallelLines = true;
      } else {
        sameLine = true;
      }
    }
    calculateInputs(targetIndex, new int[]{first.ordinal(), second.ordinal()});
    // The solved forms of both inputs are shown first, labelled with their alternative names. The
    // last line of each is fixed.
    firstSteps.get(1).getItem(0).setAltLabel((String) altLabels.get(first.ordinal()));
    firstSteps.get(1).peekLast().setFixed(true);
    calculations.appendList(firstSteps.get(1));
    secondSteps.get(1).getItem(0).setAltLabel((String) altLabels.get(second.ordinal()));
    secondSteps.get(1).peekLast().setFixed(true);
    calculations.appendList(secondSteps.get(1));

    // Every branch below stores its relation symbol in the result cell and also appends it as the
    // final calculation line.
    if (sameLine) {
      addExplanation(targetIndex, new TextFormatter().format(
        Messages.text("Proste %s i %s mają takie same równania, więc się pokrywają"),
        cellTable.getTokens(first.ordinal()),
        cellTable.getTokens(second.ordinal())
        ));
      Symbol relationSymbol = new Symbol(
        "sl",
        new String[]{Messages.text("Proste się pokrywają")}
      );
      setCell(targetIndex, relationSymbol);
      calculations.addItem(new MathLine(relationSymbol.toStrings()));
    } else {
      if (parallelLines) {
        // This is the axis-aligned case, reached only from the constants comparison above. Here no
        // slope formula is shown. The form is taken from the first line because both lines share
        // it.
        if ((!hasY1 && !hasY2) || (!hasX1 && !hasX2)) {
          String direction = "x=c";
          if (hasY1) {
            direction = "y=b";
          }
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s są w postaci %s, więc są równoległe, ale się nie pokrywają"),
            cellTable.getTokens(first.ordinal()),
            cellTable.getTokens(second.ordinal()),
            new String[]{direction}
            ));
        } else {
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s są równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
            cellTable.getTokens(first.ordinal()),
            cellTable.getTokens(second.ordinal())
            ));
          calculations.addItem(
            new MathLine(figureFactory.buildParallelRelation(axSlot, bySlot)));
        }

        Symbol relationSymbol = new Symbol(
          "sl",
          new String[]{Messages.text("Proste są równoległe")}
        );
        setCell(targetIndex, relationSymbol);
        calculations.addItem(new MathLine(relationSymbol.toStrings()));
      } else if (perpendicularLines) {
        // One line is x = c and the other is y = b. No slopes exist, so perpendicularity is stated
        // from the forms alone.
        if ((!hasY1 && !hasX2) || (!hasX1 && !hasY2)) {
          // The form label for each line follows from whether that line has a y.
          String direction1 = "x=c";
          if (hasY1) {
            direction1 = "y=b";
          }
          String direction2 = "x=c";
          if (hasY2) {
            direction2 = "y=b";
          }
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s są w postaci %s oraz %s, więc są do siebie prostopadłe"),
            cellTable.getTokens(first.ordinal()),
            cellTable.getTokens(second.ordinal()),
            new String[]{direction1},
            new String[]{direction2}
            ));
        } else {
          // Both lines are oblique here. The condition a·b = -1 is shown, first with symbols and
          // then with the actual slope values.
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"),
            cellTable.getTokens(first.ordinal()),
            cellTable.getTokens(second.ordinal())
            ));
          MathNode product = CompositeExpression.differenceOf(
              new Symbol("a", cellTable.getTokens(axSlot)),
              new Symbol("b", cellTable.getTokens(bySlot)));
          calculations.addItem(
            new MathLine(figureFactory.buildTermLine(product.toStrings(), new FractionExpression(-1L))));

          CompositeExpression productTerm = new CompositeExpression(
            firstSlope.getCoefficient(), CompositeExpression.Operator.Multiplication);
          productTerm.multiplyBy(secondSlope.getCoefficient());
          calculations.addItem(
            new MathLine(figureFactory.buildTermLine(productTerm.toStrings(), new FractionExpression(-1L))));
          addNote(targetIndex,
            new TextFormatter().format(
              Messages.text("Warunek prostopadłości prostych jest spełniony")
              ));
        }

        Symbol relationSymbol = new Symbol(
          "sl",
          new String[]{Messages.text("Proste są prostopadłe")}
        );
        setCell(targetIndex, relationSymbol);
        calculations.addItem(new MathLine(relationSymbol.toStrings()));
      } else {
        addExplanation(targetIndex, new TextFormatter().format(
          Messages.text("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"),
          cellTable.getTokens(first.ordinal()),
          cellTable.getTokens(second.ordinal())
          ));
        MathNode product = CompositeExpression.differenceOf(
            new Symbol("a", cellTable.getTokens(axSlot)),
            new Symbol("b", cellTable.getTokens(bySlot)));
        calculations.addItem(
          new MathLine(figureFactory.buildTermLine(product.toStrings(), new FractionExpression(-1L))));

        CompositeExpression productTerm = new CompositeExpression(
          firstSlope.getCoefficient(), CompositeExpression.Operator.Multiplication);
        productTerm.multiplyBy(secondSlope.getCoefficient());
        // Same display as the perpendicular case, but the slope product is compared to -1 with
        // NotEqual.
        calculations.addItem(
          new MathLine(figureFactory.buildTermLineWithComparison(productTerm.toStrings(), new FractionExpression(-1L), null, false, Relation.NotEqual)));
        addNote(targetIndex,
          new TextFormatter().format(
            Messages.text("Warunek prostopadłości prostych nie jest spełniony, więc proste przecinają się pod kątem innym niż 90 stopni")
            ));
        Symbol relationSymbol = new Symbol(
          "sl",
          new String[]{Messages.text("Proste się przecinają")}
        );
        setCell(targetIndex, relationSymbol);
        calculations.addItem(new MathLine(relationSymbol.toStrings()));
      }
    }
    // This closes the block opened by beginCalculation. It is reached on every path after the
    // early return.
    endCalculation(targetIndex);
  }

  /**
   * Checks one entered value against the other known values for the current mode. Diagnostics are
   * collected in result instead of being thrown. Most cases return directly, and only cases that
   * break reach the range check at the end.
   */
  @Override
  protected Diagnostics validate(int index, MathNode value) {
    ElementType item = ElementType.values()[index];
    Diagnostics result = new Diagnostics(index, cellTable.getTokens(index));
    Range range = new Range(value.getValue());
    // The empty-composite and overflow checks apply only to non-function elements.
    if (!isFunction(index)) {
      // An empty composite skips the overflow check and the switch. It is rejected only when it is
      // not positive.
      if (CompositeExpression.isEmptyComposite(value)) {
        if (!ExprUtils.isPositive(value)) {
          result.add(new Diagnostic(Diagnostic.Severity.Error, Messages.text(
              "Niepoprawna wartość")));
        }
        return result;
      }
      // An overflowing numeric value is rejected before any consistency checks are run.
      if (MathUtils.isOverflow(range.getValue())) {
        result.add(new Diagnostic(Diagnostic.Severity.Error,
            Messages.text("Niepoprawna wartość")));
        return result;
      }
    }
    switch (item) {
      // For a coordinate, the partner coordinate is taken from the stored fields and the new value
      // replaces its own field. tryPair checks against a second point, and the fallback pair is
      // tried only when the first pair returns false.
      case MidpointX:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.tryPair(result, value, midpointY, pointAX, pointAY)) {
            solverHelper.tryPair(result, value, midpointY, pointBX, pointBY);
          }
        }
        // When reflecting a line about a point, the midpoint is not tied to line AB, the bisector
        // or the parallel line.
        if (mode != ConstructionType.ReflectLineAboutPoint) {
          solverHelper.applyLine(result, value, midpointY, lineAB, bisectorLine);
          solverHelper.applyReflection(result, value, midpointY, parallelLineAB);
        }
        return result;

      case MidpointY:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.tryPair(result, midpointX, value, pointAX, pointAY)) {
            solverHelper.tryPair(result, midpointX, value, pointBX, pointBY);
          }
        }
        if (mode != ConstructionType.ReflectLineAboutPoint) {
          solverHelper.applyLine(result, midpointX, value, lineAB, bisectorLine);
          solverHelper.applyReflection(result, midpointX, value, parallelLineAB);
        }
        return result;

      case PointAX:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.tryPair(result, value, pointAY, pointBX, pointBY)) {
            solverHelper.tryPair(result, value, pointAY, midpointX, midpointY);
          }
        } else if (mode == ConstructionType.AngleValue
            || mode == ConstructionType.AngleBisector) {
          if (!solverHelper.tryPair(result, value, pointAY, pointBX, pointBY)) {
            solverHelper.tryPair(result, value, pointAY, pointCX, pointCY);
          }
          solverHelper.applyAngle(result, value, pointAY, pointBX, pointBY, pointCX, pointCY);
        }
        solverHelper.applyLine(result, value, pointAY, lineAB);
        // When reflecting a point about a line, the reflection check against the parallel line and
        // bisector is skipped for A and B.
        if (mode != ConstructionType.ReflectPointAboutLine) {
          solverHelper.applyReflection(result, value, pointAY, parallelLineAB, bisectorLine);
        }
        return result;

      case PointAY:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.tryPair(result, pointAX, value, pointBX, pointBY)) {
            solverHelper.tryPair(result, pointAX, value, midpointX, midpointY);
          }
        } else if (mode == ConstructionType.AngleValue
            || mode == ConstructionType.AngleBisector) {
          if (!solverHelper.tryPair(result, pointAX, value, pointBX, pointBY)) {
            solverHelper.tryPair(result, pointAX, value, pointCX, pointCY);
          }
          solverHelper.applyAngle(result, pointAX, value, pointBX, pointBY, pointCX, pointCY);
        }
        solverHelper.applyLine(result, pointAX, value, lineAB);
        if (mode != ConstructionType.ReflectPointAboutLine) {
          solverHelper.applyReflection(result, pointAX, value, parallelLineAB, bisectorLine);
        }
        return result;

      case PointBX:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.tryPair(result, value, pointBY, pointAX, pointAY)) {
            solverHelper.tryPair(result, value, pointBY, midpointX, midpointY);
          }
        } else if (mode == ConstructionType.AngleBisector
            || mode == ConstructionType.AngleValue) {
          if (!solverHelper.tryPair(result, value, pointBY, pointAX, pointAY)) {
            solverHelper.tryPair(result, value, pointBY, pointCX, pointCY);
          }
          solverHelper.applyAngle(result, pointAX, pointAY, value, pointBY, pointCX, pointCY);
        }
        solverHelper.applyLine(result, value, pointBY, lineAB);
        if (mode != ConstructionType.ReflectPointAboutLine) {
          solverHelper.applyReflection(result, value, pointBY, parallelLineAB, bisectorLine);
        }
        return result;

      case PointBY:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.tryPair(result, pointBX, value, pointAX, pointAY)) {
            solverHelper.tryPair(result, pointBX, value, midpointX, midpointY);
          }
        } else if (mode == ConstructionType.AngleBisector
            || mode == ConstructionType.AngleValue) {
          if (!solverHelper.tryPair(result, pointBX, value, pointAX, pointAY)) {
            solverHelper.tryPair(result, pointBX, value, pointCX, pointCY);
          }
          solverHelper.applyAngle(result, pointAX, pointAY, pointBX, value, pointCX, pointCY);
        }
        solverHelper.applyLine(result, pointBX, value, lineAB);
        if (mode != ConstructionType.ReflectPointAboutLine) {
          solverHelper.applyReflection(result, pointBX, value, parallelLineAB, bisectorLine);
        }
        return result;

      case PointCX:
        if (mode == ConstructionType.AngleBisector
            || mode == ConstructionType.AngleValue) {
          if (!solverHelper.tryPair(result, value, pointCY, pointAX, pointAY)) {
            solverHelper.tryPair(result, value, pointCY, pointBX, pointBY);
          }
          solverHelper.applyAngle(result, pointAX, pointAY, pointBX, pointBY, value, pointCY);
        }
        return result;

      case PointCY:
        if (mode == ConstructionType.AngleBisector
            || mode == ConstructionType.AngleValue) {
          if (!solverHelper.tryPair(result, pointCX, value, pointAX, pointAY)) {
            solverHelper.tryPair(result, pointCX, value, pointBX, pointBY);
          }
          solverHelper.applyAngle(result, pointAX, pointAY, pointBX, pointBY, pointCX, value);
        }
        return result;

      case AngleBetweenLines:
        // The angle between lines must lie in [0, 90]. For example, 120 sets the upper bound to 90
        // with upperSet false, and then breaks to validateRange. In-range values return without a
        // range check.
        if (MathUtils.less(range.getValue(), 0.0)) {
          range.setLowerBound(0.0);
          range.setLowerSet(false);
        } else if (MathUtils.greater(range.getValue(), 90.0)) {
          range.setUpperBound(90.0);
          range.setUpperSet(false);
        } else {
          return result;
        }
        break;

      case DistanceBetweenLines:
        // A distance below zero gets lower bound 0 before the range check. Any other value returns
        // unchecked.
        if (MathUtils.less(range.getValue(), 0.0)) {
          range.setLowerBound(0.0);
          range.setLowerSet(false);
        } else {
          return result;
        }
        break;

      case DistanceFromPointZToLineAB:
        solverHelper.applyDistance(result, value, pointZX, pointZY, lineAB);
        return result;

      case PointZX:
        // Point Z is checked against the parallel and perpendicular lines, and against its stored
        // distance to AB.
        solverHelper.applyLine(result, value, pointZY, parallelLineAB, perpendicularLineAB);
        solverHelper.applyDistance(result, distanceFromPointZToLineAB, value, pointZY, lineAB);
        return result;

      case PointZY:
        solverHelper.applyLine(result, pointZX, value, parallelLineAB, perpendicularLineAB);
        solverHelper.applyDistance(result, distanceFromPointZToLineAB, pointZX, value, lineAB);
        return result;

      case LengthAB:
        // If tryLength can verify the length from the points or the midpoint, the method returns.
        // Otherwise it falls through to validateRange with whatever bounds tryLength set on range.
        if (solverHelper.tryLength(range,
            pointAX,
            pointAY,
            pointBX,
            pointBY,
            midpointX,
            midpointY)) {
          return result;
        }
        break;

      case LineAB:
        // If the line itself fails checkFigure, the relation checks are skipped.
        if (!solverHelper.checkFigure(result, lineAB)) {
          return result;
        }
        if (mode != ConstructionType.ReflectLineAboutPoint) {
          solverHelper.addPoints(result,
            lineAB,
            ElementType.PointA.ordinal(),
            ElementType.PointB.ordinal(),
            ElementType.Midpoint.ordinal()
          );
        }
        if (mode != ConstructionType.ReflectLineAboutLine) {
          solverHelper.addLinePair(result, lineAB, bisectorLine, perpendicularLineAB);
        }
        // The parallel line and the point Z distance are checked in every mode. The LineAC
        // relation depends on the mode.
        solverHelper.addRelation(result, lineAB, parallelLineAB);
        solverHelper.applyDistance(result, distanceFromPointZToLineAB,
          pointZX, pointZY, lineAB);
        if (mode == ConstructionType.AngleBisectorOfTwoLines) {
          solverHelper.addBisectorLine(result, lineAB, lineAC);
        } else if (mode == ConstructionType.TwoLinesDistance) {
          solverHelper.addRelation(result, lineAB, lineAC);
        }
        return result;

      case BisectorAB:
        // The bisector is related to points A and B as a pair, since it passes through neither of
        // them.
        if (solverHelper.checkFigure(result, bisectorLine)) {
          if (mode != ConstructionType.ReflectPointAboutLine) {
            solverHelper.addPoints(result,
              bisectorLine,
              ElementType.Midpoint.ordinal()
            );
            solverHelper.addPointPair(result, bisectorLine,
              ElementType.PointA.ordinal(),
              ElementType.PointB.ordinal()
            );
          }
          if (mode != ConstructionType.ReflectLineAboutLine) {
            solverHelper.addLinePair(result, bisectorLine, lineAB, parallelLineAB);
          }
          solverHelper.addRelation(result, bisectorLine, perpendicularLineAB);
        }
        return result;

      case PerpendicularLineAB:
        if (solverHelper.checkFigure(result, perpendicularLineAB)) {
          solverHelper.addPoints(result,
            perpendicularLineAB,
            ElementType.PointZ.ordinal()
          );
          solverHelper.addLinePair(result, perpendicularLineAB, lineAB, parallelLineAB);
          solverHelper.addRelation(result, perpendicularLineAB, bisectorLine);
        }
        return result;

      case ParallelLineAB:
        if (solverHelper.checkFigure(result, parallelLineAB)) {
          solverHelper.addPoints(result,
            parallelLineAB,
            ElementType.PointZ.ordinal()
          );
          solverHelper.addLinePair(result,
            parallelLineAB, bisectorLine, perpendicularLineAB);
          solverHelper.addRelation(result, parallelLineAB, lineAB);
        }
        return result;

      case LineABReflected:
        // The reflected line and the angle bisector line only get a figure check, with no
        // cross-checks.
        solverHelper.checkFigure(result, lineABReflected);
        return result;

      case LineAC:
        solverHelper.checkFigure(result, lineAC);
        // Unlike LineAB, the relation checks here still run even when checkFigure fails.
        if (mode == ConstructionType.AngleBisectorOfTwoLines) {
          solverHelper.addBisectorLine(result, lineAC, lineAB);
        } else if (mode == ConstructionType.TwoLinesDistance) {
          solverHelper.addRelation(result, lineAC, lineAB);
        }
        return result;

      case LineAngleBisector:
        solverHelper.checkFigure(result, lineAngleBisector);
        return result;

      default:
        return result;
    }
    // This is reached only through the break statements of AngleBetweenLines, DistanceBetweenLines
    // and LengthAB.
    validateRange(result,
      range.getLowerBound(), range.getLowerSet(),
      range.getUpperBound(), range.getUpperSet());
    return result;
  }

	private MathNode cachedPointAY;

	private MathNode cachedPointBY;

	private MathNode distanceValue;

	private MathNode angleBetweenLines;

	private MathNode lengthValue;

	private MathNode midpointValue;

	private MathNode vectorValue;

	private final FormulaBuilder formulas;

	private Equation equationX;
	private Equation bisector;

	public void solveShiftedLine(ElementType shiftedLine, ElementType shiftedLine1, ElementType vector) {
		TermTriple tri;
		Equation eq;
		tri=getConstraint(vector.ordinal());
		eq=findFigureByIndex(shiftedLine1.ordinal());
		if(eq==null||!eq.hasBothSides()||tri==null||!tri.isComplete(true))
			return;
		int idx=shiftedLine.ordinal();
		Relation rel;
		Symbol sy;
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);
		Equation translated;
		translated=new Equation(eq.getLhs().clone(), eq.getRhs().clone(), eq.getOperator());
		MathNode difference=CompositeExpression.subtract(translated.getLhs(), translated.getRhs());
		// Checked on lhs - rhs so a variable counts wherever it appears. No y means a vertical
		// line x = c; the pair solver is then asked to solve for x instead of y.
		boolean hasY=ExprUtils.containsVariable(difference, "y");
		boolean hasX=ExprUtils.containsVariable(difference, "x");

		EquationSolver ex;
		// Solves the original line for its primary variable. The resulting steps in ar.get(1) are
		// shown before the translation.
		ex=EquationSolver.createPair(translated.getLhs(), translated.getRhs(), !hasY);
		ArrayList ar;
		ar=ex.buildSolution();

		Equation eq1;
		// Takes the relation from the original equation. Both single-variable branches reuse rel,
		// so they always store an equality.
		eq1=new Equation(new Symbol(ex.getVariables().getPrimaryName(), ex.getVariables().getTokens()), ex.getSimplified(), rel=Relation.Equal);

		if(hasY) {
			if(hasX) {
				calc.addItem(new MathLine(formulas.translationHeader(idx, vector.ordinal())));
				calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
				((LineList)ar.get(1)).getItem(0).setAltLabel((String)names.get(shiftedLine1.ordinal()));
				calc.appendList((LineList)ar.get(1));
				calc.addItem(new MathLine(formulas.equation(new String[] {"f(x)"}, eq1.getRhs().toStrings())));
				calc.addItem(new MathLine(formulas.translationFormula(idx, vector.ordinal(), tri.getFirst(), tri.getSecond())));
				MathNode main;
				// A zero horizontal shift (a simple first component) leaves f(x) unchanged;
				// otherwise x is replaced by x - p, so f(x) becomes f(x - p).
				if(tri.getFirst().isSimple())
					main=eq1.getRhs();
				else
					main=eq1.getRhs().substitute("x", CompositeExpression.subtract(new Symbol("x"), tri.getFirst()));
				// The vertical component is added only when it is not simple, which avoids showing
				// a "+ 0" step.
				if(!tri.getSecond().isSimple()) {
					CompositeExpression sum=new CompositeExpression(main.clone(), CompositeExpression.Operator.Addition);
					sum.addOperand(tri.getSecond().clone());
					calc.addItem(new MathLine(formulas.equationWith(new String[] {"g(x)"}, sum)));
					// reset is called after the "g(x) = f(x - p) + q" line is added, so the
					// unsimplified form is shown first.
					sum.reset();
					main=sum;
				}
				calc.addItem(new MathLine(formulas.equationWith(new String[] {"g(x)"}, main)));
				eq1.setRhs(main);
				storeLine(idx, eq1);
				calc.addItem(new MathLine(formulas.equation(eq1.getLhs().toStrings(), eq1.getRhs().toStrings()), LineType.Result));
			}
			else {
				sy=new Symbol("y");
				calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
				calc.appendList((LineList)ar.get(1));
				setDisplayType(idx, new TextFormatter().format(Messages.translate("R\u00f3wnanie obrazu prostej %s przy przesuni\u0119ciu o wektor %s"), new String[] {"y=b"}, cellTable.getLabel(vector.ordinal())));
				// For a horizontal line y = b, only the vertical component q moves the line. With
				// b = 2 and q = -5, the image is y = -3.
				MathNode main=CompositeExpression.add(new Symbol("b"), new Symbol("q", cellTable.getLabel(formulas.vectorYIndex(vector.ordinal()))));
				calc.addItem(new MathLine(formulas.equationWith(sy.toStrings(), main)));
				MathNode shifted=main.substitute("b", eq1.getRhs().clone()).substitute("q", tri.getSecond().clone());
				calc.addItem(new MathLine(formulas.equationWith(sy.toStrings(), shifted)));
				shifted.reset();
				Equation result=new Equation(sy, shifted, rel);
				storeLine(idx, result);
				calc.addItem(new MathLine(formulas.equation(result.getLhs().toStrings(), result.getRhs().toStrings()), LineType.Result));
			}
		}
		else {
			sy=new Symbol("x");
			calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
			calc.appendList((LineList)ar.get(1));
			setDisplayType(idx, new TextFormatter().format(Messages.translate("R\u00f3wnanie obrazu prostej %s przy przesuni\u0119ciu o wektor %s"), new String[] {"x=c"}, cellTable.getLabel(vector.ordinal())));
			// For a vertical line x = c, only the horizontal component p matters. With c = 1 and p
			// = 4, the image is x = 5.
			MathNode main=CompositeExpression.add(new Symbol("c"), new Symbol("p", cellTable.getLabel(formulas.vectorXIndex(vector.ordinal()))));
			calc.addItem(new MathLine(formulas.equationWith(sy.toStrings(), main)));
			MathNode shifted=main.substitute("c", eq1.getRhs().clone()).substitute("p", tri.getFirst().clone());
			calc.addItem(new MathLine(formulas.equationWith(sy.toStrings(), shifted)));
			shifted.reset();
			Equation result=new Equation(sy, shifted, rel);
			storeLine(idx, result);
			calc.addItem(new MathLine(formulas.equation(result.getLhs().toStrings(), result.getRhs().toStrings()), LineType.Result));
		}
		endCalculation(idx);
	}

	@Override
	public Equation getCellDesc(int index) {
		return findFigureByIndex(index);
	}

	public void solveMidpoint(ElementType midpoint) {

		// Midpoint x uses the endpoints' x cells, and every other midpoint kind uses their y
		// cells.
		ElementType coordA=midpoint==ElementType.MidpointX?ElementType.PointAX:ElementType.PointAY;
		ElementType coordB=midpoint==ElementType.MidpointX?ElementType.PointBX:ElementType.PointBY;

		MathNode a, b, midpointCoord;

		a=getCellValue(coordA.ordinal());
		b=getCellValue(coordB.ordinal());

		if(b==null||a==null)
			return;

		int idx;

		idx=formulas.pointIndex(midpoint.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calc.addItem(new MathLine(formulas.midpointFormula(midpoint.ordinal())));

		collectInputs(idx, new int[] {coordA.ordinal(), coordB.ordinal()}, true);

		calc.addItem(new MathLine(formulas.midpointSubstitution(midpoint.ordinal(), a, b)));

		// Midpoint coordinate is (a + b) * 1/2. With a = 2 and b = 6, this gives 4.
		midpointCoord=CompositeExpression.multiply(CompositeExpression.add(a, b), new FractionExpression(1L, 2L));
		setCell(midpoint.ordinal(), midpointCoord);

		calc.addItem(new MathLine(formulas
				.valueLine(midpoint.ordinal(), midpointCoord), LineType.Result));

		endCalculation(idx);
	}

	@Override
	public ArrayList getFlaggedList() {
		ArrayList array;
		LineList lList;

		array=new ArrayList<>();

		lList=new LineList();

		Symbol b=new Symbol("b");
		// This b carries subscript 1 for the perpendicular and parallel forms, while bPlain is
		// used in the slope-intercept form.
		b.setAliases(new String[] {"b", ExprTags.subStart, "1", ExprTags.subEnd});
		Symbol bPlain=new Symbol("b");
		bPlain.setAliases(new String[] {"b"});
		Symbol x=new Symbol("x");
		x.setAliases(new String[] {"x"});
		Symbol y=new Symbol("y");
		y.setAliases(new String[] {"y"});

		lList.setTitle(Messages.translate("Prosta"));
		lList
				.append(new MathLine(formulas.slopeInterceptForm(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, bPlain, x, y), Messages.translate("Posta\u0107 kierunkowa")));
		lList
				.append(new MathLine(formulas.perpendicularLine(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, b, x, y), Messages.translate("Prosta prostopad\u0142a")));
		lList
				.append(new MathLine(formulas.parallelLine(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, b, x, y), Messages.translate("Prosta r\u00f3wnoleg\u0142a")));
		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Odleg\u0142o\u015b\u0107 punktu od prostej"));
		lList
				.append(new MathLine(formulas
						.distancePointToLine(
								ElementType.DistanceFromPointZToLineAB.ordinal(),
								ElementType.LineAB.ordinal(),
								ElementType.PointZ.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Odleg\u0142o\u015b\u0107 mi\u0119dzy dwoma punktami"));
		lList
				.append(new MathLine(formulas.distanceBetweenPoints(ElementType.PointA
						.ordinal(), ElementType.PointB.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("R\u00f3wnanie prostej przechodz\u0105cej przez 2 punkty"));
		lList
				.append(new MathLine(formulas.lineThroughPoints(ElementType.PointA.ordinal(), ElementType.PointB.ordinal())));

		array.add(lList);

		// The angle-between-lines formula is left out in AngleValue mode.
		if (mode!=ConstructionType.AngleValue) {
			lList=new LineList();
			lList.setTitle(Messages.translate("K\u0105t mi\u0119dzy prostymi"));
			lList
					.append(new MathLine(formulas
							.angleBetweenLinesFormula(
									ElementType.AngleBetweenLines
											.ordinal(), ElementType.LineABCoefficientA
											.ordinal(), ElementType.LineACCoefficientA
											.ordinal())));
			array.add(lList);
		}

		lList=new LineList();
		lList.setTitle(Messages.translate("\u015arodek odcinka"));
		lList
				.append(new MathLine(formulas
						.midpointOfSegment(ElementType.Midpoint.ordinal(), ElementType.PointA
								.ordinal(), ElementType.PointB.ordinal()), 1));
		lList
				.append(new MathLine(formulas.endpointFromMidpoint(ElementType.PointA.ordinal(), ElementType.Midpoint.ordinal(),
						ElementType.PointB.ordinal())));
		lList
				.append(new MathLine(formulas.endpointFromMidpoint(ElementType.PointB.ordinal(), ElementType.Midpoint.ordinal(),
						ElementType.PointA.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Przesuni\u0119cie o wektor"));
		lList
				.append(new MathLine(formulas.translationHeader(
						ElementType.LineAB.ordinal(), ElementType.VectorU
								.ordinal())));
		lList
				.append(new MathLine(formulas
						.vectorFromPoints(
								ElementType.VectorU.ordinal(),
								ElementType.PointA.ordinal(),
								ElementType.PointB.ordinal())));

		array.add(lList);

		return array;
	}

	public void solveAbsoluteValueDistance(ElementType pointAX, ElementType lineAB) {

		Equation lineEq;
		MathNode other, distance;

		lineEq=findFigureByIndex(lineAB.ordinal());
		ElementType distanceElement=ElementType.DistanceFromPointZToLineAB;
		distance=getCellValue(distanceElement.ordinal());
		int otherIdx=formulas.otherCoordinateIndex(pointAX.ordinal());
		int pointIdx=formulas.pointIndex(pointAX.ordinal());
		other=getCellValue(otherIdx);

		// Needs a defined line, the point's other coordinate and the given distance; otherwise
		// nothing is calculated.
		if (!lineChecker.isDefined(lineEq)||other==null||distance==null)
			return;

		int idx;

		idx=formulas.pointIndex(pointAX.ordinal());
		beginCalculation(idx);

		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] {lineAB.ordinal(), otherIdx, distanceElement.ordinal()});

		boolean swpD;
		swpD=isPointXCoordinate(pointAX.ordinal());

		ArgumentSlot ar;
		ar=new ArgumentSlot();
		// Only the unknown coordinate is a variable: x when the target is an x coordinate, y
		// otherwise. The other coordinate enters as its known value.
		ar.setTokens(new String[] {swpD?"x":"y"});
		Symbol variable=new Symbol(ar.getPrimaryName(), ar.getTokens());
		MathNode xValue=swpD?variable:other;
		MathNode yValue=swpD?other:variable;

		IntersectionSolver solver;
		solver=new IntersectionSolver(lineEq, calc, formulas);
		solver.solve();
		if(solver.isSolved()) {
			// |A*x + B*y + C| / sqrt(A^2 + B^2) = d
			MathNode numerator=CompositeExpression.sumOf(CompositeExpression.multiply(solver.getCoefficientA(), xValue), CompositeExpression.multiply(solver.getCoefficientB(), yValue), solver.getCoefficientC());
			CompositeExpression denominator=new CompositeExpression(CompositeExpression.power(solver.getCoefficientA(), new Fraction(2L)), CompositeExpression.Operator.Addition);
			denominator.addOperand(CompositeExpression.power(solver.getCoefficientB(), new Fraction(2L)));
			denominator.reset();
			denominator.setExponent(new Fraction(1L, 2L));
			String[] distanceFormula=ExprTags.fraction(ExprTags.absolute(numerator.toStrings()), denominator.toStrings());
			CompositeExpression quotient=CompositeExpression.divide(numerator, denominator);
			String[] quotientStrings=quotient.toStrings();
			// Negated distance for the second branch. With d = 3, the two equations are N/D = 3
			// and N/D = -3.
			MathNode negated=CompositeExpression.negate(distance);
			// The line shown first is the symbolic distance formula; the substituted version with
			// the known coordinate and the line's coefficients follows.
			calc.addItem(new MathLine(formulas.distancePointToLine(distanceElement.ordinal(), lineAB.ordinal(), pointIdx)));
			calc.addItem(new MathLine(formulas.distancePointToLineWith(distanceElement.ordinal(), lineAB.ordinal(), pointIdx, xValue, yValue, solver.getCoefficientA(), solver.getCoefficientB(), solver.getCoefficientC(), null)));
			calc.addItem(new MathLine(formulas.namedValue(distanceElement.ordinal(), distanceFormula)));
			calc.addItem(new MathLine(formulas.equationWithValue(distanceFormula, distance, null, false)));
			setText(idx, Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
			calc.addItem(new MathLine(formulas.equationWithValue(quotientStrings, distance, null, false)));
			calc.addItem(new MathLine(formulas.equationWithValue(quotientStrings, negated, null, false)));
			calc.addItem(new MathLine(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
			calc.beginSection();
			Relation rel;
			// The first branch gets clones because quotient and distance are reused by the second
			// branch below.
			EquationSolver solver1=new EquationSolver(quotient.clone(), distance.clone(), rel=Relation.Equal);
			solver1.setVariables(ar);
			calc.appendList((LineList)solver1.buildSolution().get(1));
			if(solver1.hasSolution()) {
				MathNode result=solver1.getSimplified();
				calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), result)));
				calc.addItem(new MathLine(formulas.pointLine(idx, swpD?result:other, swpD?other:result), LineType.Result));
				// The first root goes through setCell; the second root is added with setValue, and
				// the other coordinate is stored again alongside it, so both candidate points
				// carry a full coordinate pair.
				setCell(pointAX.ordinal(), result);
			}
			calc.endSection();
			calc.addItem(new MathLine(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
			calc.beginSection();
			EquationSolver solver2=new EquationSolver(quotient, negated, rel);
			solver2.setVariables(ar);
			calc.appendList((LineList)solver2.buildSolution().get(1));
			if(solver2.hasSolution()) {
				MathNode result=solver2.getSimplified();
				calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), result)));
				calc.addItem(new MathLine(formulas.pointLine(idx, swpD?result:other, swpD?other:result), LineType.Result));
				setValue(pointAX.ordinal(), result);
				// Cloned so the second candidate point does not share the node already stored for
				// the first.
				setValue(otherIdx, other.clone());
			}
			calc.endSection();
		}

		endCalculation(idx);
	}

	public void solveLineThroughPoint(ElementType pointAX,
			ElementType lineAB) {
		Equation lineEq;
		MathNode y, x, lhs, rhs;
		String s;

		lineEq=findFigureByIndex(lineAB.ordinal());
		int otherIdx=formulas.otherCoordinateIndex(pointAX.ordinal());
		y=getCellValue(otherIdx);
		boolean sp;
		sp=isPointXCoordinate(pointAX.ordinal());

		// The line must both be defined and allow the requested coordinate to be found before any
		// calculation starts.
		if (!(sp?lineChecker.isXCoordinateValid(lineEq):lineChecker.isYCoordinateValid(lineEq))||!lineChecker.isDefined(lineEq))
			return;

		if(y==null)
			return;

		int idx;

		idx=formulas.pointIndex(pointAX.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] {lineAB.ordinal(), otherIdx});

		s=sp?"y":"x";
		// The known coordinate is substituted on both sides of clones, so the stored line equation
		// stays unchanged.
		lhs=lineEq.getLhs().clone().substitute(s, y);
		rhs=lineEq.getRhs().clone().substitute(s, y);
		calc.addItem(new MathLine(formulas.equation(lineEq.getLhs().toStrings(), lineEq.getRhs().toStrings())));

		EquationSolver ex;
		ex=EquationSolver.createPair(lhs, rhs, sp);
		ArrayList ar;
		ar=ex.buildSolution();
		TextValue txt=new TextFormatter().format(Messages.translate("Wstawiamy do r\u00f3wnania podan\u0105 wsp\u00f3\u0142rz\u0119dn\u0105 punktu %s"), new String[][] {cellTable.getLabel(idx)});

		((MathLine)((LineList)ar.get(1)).getItems().get(0)).setSecondValue(txt);
		calc.appendList((LineList)ar.get(1));
		if(ex.hasSolution()) {
			x=ex.getSimplified();
			calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), x)));
			// The point line gets the solved value on its own axis and the known value on the
			// other.
			calc.addItem(new MathLine(formulas.pointLine(idx, sp?x:y, !sp?x:y), LineType.Result));
		}else if(ex.isUnsolvable()){
			x=new Symbol("NaN", new String[] {Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")});
		}else{
			x=new Symbol("0s", new String[] {Messages.translate("Brak rozwi\u0105za\u0144")});
			markNoSolution(idx);
		}

		setCell(pointAX.ordinal(), x);
		endCalculation(idx);
	}

	public void setAngleLine(MathNode valueRhs) {
		MathNode swp;

		swp=angleBetweenLines;
		angleBetweenLines=valueRhs;
		// The new angle value is marked editable before updateValue receives it together with the
		// old value.
		if(valueRhs!=null)
			valueRhs.setEditable(true);
		updateValue(ElementType.AngleBetweenLines.ordinal(), angleBetweenLines, swp);
	}

	public void solveMidpointCoordinate(ElementType pointAX) {

		ElementType b=ElementType.PointAX;
		ElementType x;
		MathNode valB, valA, eval;

		// Maps the unknown endpoint coordinate to the opposite endpoint's coordinate on the same
		// axis and to the matching midpoint coordinate.
		if(pointAX==ElementType.PointAX) {
			b=ElementType.PointBX;
			x=ElementType.MidpointX;
		}
		else if(pointAX==ElementType.PointAY) {
			b=ElementType.PointBY;
			x=ElementType.MidpointY;
		}
		else if(pointAX==ElementType.PointBX) {
			x=ElementType.MidpointX;
		}
		else {
			x=ElementType.MidpointY;
			b=ElementType.PointAY;
		}
		valA=getCellValue(b.ordinal());
		valB=getCellValue(x.ordinal());

		if(valA==null||valB==null)
			return;

		int idx;

		idx=formulas.pointIndex(pointAX.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calc.addItem(new MathLine(formulas.endpointFormula(pointAX.ordinal())));
		collectInputs(idx, new int[] {x.ordinal(), b.ordinal()}, true);

		calc.addItem(new MathLine(formulas.endpointSubstitution(pointAX.ordinal(), valB, valA)));

		// Endpoint from midpoint: 2m - other. With m = 4 and other = 6, this gives 2.
		eval=CompositeExpression.subtract(CompositeExpression
						.multiply(valB, new FractionExpression(2L)), valA);

		setCell(pointAX.ordinal(), eval);

		calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), eval), LineType.Result));
		endCalculation(idx);
	}

	public void setBisector(MathNode rhs) {
		MathNode itmpRhs;

		itmpRhs=bisector.getRhs();
		bisector.setRhs(rhs);
		updateValue(ElementType.BisectorAB.ordinal(), bisector.getRhs(), itmpRhs);
	}

	public void solveLengthDistance(ElementType pointAX) {

		ElementType lineAB;
		int idx;
		MathNode val, dis;
		// The known endpoint is the opposite point: A coordinates use point B, and B coordinates
		// use point A.
		lineAB=(pointAX!=ElementType.PointAX&&pointAX!=ElementType.PointAY)?ElementType.PointA:ElementType.PointB;

		int otherIdx=formulas.otherCoordinateIndex(pointAX.ordinal());
		dis=getCellValue(otherIdx);
		ElementType length=ElementType.LengthAB;
		val=getCellValue(length.ordinal());

		// Requires both coordinates of the known point, the unknown point's other coordinate and
		// the segment length.
		if(!hasBothValues(lineAB.ordinal())||dis==null||
				val==null)
			return;

		idx=formulas.pointIndex(pointAX.ordinal());
		ArgumentSlot ar=new ArgumentSlot();
		int firstPoint, secondPoint;
		MathNode firstX, firstY, secondX, secondY;

		// the unknown coordinate enters the distance formula as a variable
		if(pointAX==ElementType.PointAX) {
			ar.setTokens(new String[] {"x"});
			firstX=new Symbol("x");
			secondX=getFirstLineValue(lineAB.ordinal());
			secondY=getSecondLineValue(lineAB.ordinal());
			secondPoint=lineAB.ordinal();
			firstY=dis;
			firstPoint=idx;
		}
		else if(pointAX!=ElementType.PointAY) {
			if(pointAX==ElementType.PointBX) {
				ar.setTokens(new String[] {"x"});
				firstX=getFirstLineValue(lineAB.ordinal());
				firstY=getSecondLineValue(lineAB.ordinal());
				firstPoint=lineAB.ordinal();
				secondY=dis;
				secondX=new Symbol("x");
				secondPoint=idx;
			}
			else {
				ar.setTokens(new String[] {"y"});
				firstX=getFirstLineValue(lineAB.ordinal());
				firstY=getSecondLineValue(lineAB.ordinal());
				firstPoint=lineAB.ordinal();
				secondX=dis;
				secondY=new Symbol("y");
				secondPoint=idx;
			}
		}
		else {
			ar.setTokens(new String[] {"y"});
			firstY=new Symbol("y");
			secondX=getFirstLineValue(lineAB.ordinal());
			secondY=getSecondLineValue(lineAB.ordinal());
			secondPoint=lineAB.ordinal();
			firstX=dis;
			firstPoint=idx;
		}

		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] { lineAB.ordinal(), otherIdx, length.ordinal() });

		boolean sp;
		sp=isPointXCoordinate(pointAX.ordinal());

		addPart(idx, new MathLine(formulas.distanceFormula(firstPoint, secondPoint, null, null, null,
			null, null, false)));
		setSuffix(idx, TheoremText.describeTheorem(TheoremKind.DistanceBeetweenTwoPoints));
		setText(idx, Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punkt\u00f3w i d\u0142ugo\u015b\u0107 odcinka"));

		EquationSolver ex;
		ex=EquationSolver.fromExpression(formulas.distanceFormula(firstPoint, secondPoint, firstX, firstY, secondX, secondY, val, false).getExpression(), new SolverSettings());
		ex.setVariables(ar);
		calc.appendList((LineList)ex.buildSolution().get(1));
		boolean solved=ex.hasSolution();
		MathNode second=null;
		MathNode first;
		if(solved) {
			first=ex.getSimplified();
			calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), first)));
			calc.addItem(new MathLine(formulas.pointLine(idx, sp?first:dis, sp?dis:first), LineType.Result));
		}
		else if(ex.isUnsolvable()&&ex.isAlternativeEmpty()&&ex.getAlternative().isList()&&ex.getAlternative().getItems().size()==2) {
			calc.addItem(new MathLine(sums.twoSolutionsHeader(), LineType.Text));
			first=(MathNode)ex.getAlternative().getItems().get(0);
			calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), first)));
			LineType type;
			calc.addItem(new MathLine(formulas.pointLine(idx, sp?first:dis, sp?dis:first), type=LineType.Result));
			second=(MathNode)ex.getAlternative().getItems().get(1);
			calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), second)));
			calc.addItem(new MathLine(formulas.pointLine(idx, sp?second:dis, sp?dis:second), type));
		}
		else if(ex.isUnsolvable()) {
			// "NaN" and "0s" are marker symbols for infinitely many solutions and no solution;
			// each is labelled with a translated text.
			first=new Symbol("NaN", new String[] {Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")});
			markInfiniteSolutions(idx);
		}
		else {
			first=new Symbol("0s", new String[] {Messages.translate("Brak rozwi\u0105za\u0144")});
			markNoSolution(idx);
		}
		// The first root goes through setCell. A second root is added with setValue, and the other
		// coordinate is stored again alongside it, so that candidate point also has a full pair.
		setCell(pointAX.ordinal(), first);
		if(second!=null) {
			setValue(pointAX.ordinal(), second);
			setValue(formulas.otherCoordinateIndex(pointAX.ordinal()), dis.clone());
		}
		endCalculation(idx);
	}
}
