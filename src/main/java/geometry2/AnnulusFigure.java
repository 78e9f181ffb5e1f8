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
  private ConstructionElement selectedElement;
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
  public void validateLines(ConstructionElement result,
          ConstructionElement first, ConstructionElement second) {
    // Both elements are looked up by ordinal, so the ordinal of each ConstructionElement must
    // match its figure index.
    Equation firstEquation = findFigureByIndex(first.ordinal());
    Equation secondEquation = findFigureByIndex(second.ordinal());

    boolean firstLine = CollinearityChecker.isLine(firstEquation);
    boolean secondLine = CollinearityChecker.isLine(secondEquation);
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
        labels.getName(first.ordinal()),
        labels.getName(second.ordinal())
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
            labels.getName(first.ordinal()),
            labels.getName(second.ordinal()),
            new String[]{direction}
            ));
        } else {
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s są równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
            labels.getName(first.ordinal()),
            labels.getName(second.ordinal())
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
            labels.getName(first.ordinal()),
            labels.getName(second.ordinal()),
            new String[]{direction1},
            new String[]{direction2}
            ));
        } else {
          // Both lines are oblique here. The condition a·b = -1 is shown, first with symbols and
          // then with the actual slope values.
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"),
            labels.getName(first.ordinal()),
            labels.getName(second.ordinal())
            ));
          MathNode product = CompositeExpression.differenceOf(
              new Symbol("a", labels.getAltName(axSlot)),
              new Symbol("b", labels.getAltName(bySlot)));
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
          labels.getName(first.ordinal()),
          labels.getName(second.ordinal())
          ));
        MathNode product = CompositeExpression.differenceOf(
            new Symbol("a", labels.getAltName(axSlot)),
            new Symbol("b", labels.getAltName(bySlot)));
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
    ConstructionElement item = ConstructionElement.values()[index];
    Diagnostics result = new Diagnostics(index, labels.getName(index));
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
            ConstructionElement.PointA.ordinal(),
            ConstructionElement.PointB.ordinal(),
            ConstructionElement.Midpoint.ordinal()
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
              ConstructionElement.Midpoint.ordinal()
            );
            solverHelper.addPointPair(result, bisectorLine,
              ConstructionElement.PointA.ordinal(),
              ConstructionElement.PointB.ordinal()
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
            ConstructionElement.PointZ.ordinal()
          );
          solverHelper.addLinePair(result, perpendicularLineAB, lineAB, parallelLineAB);
          solverHelper.addRelation(result, perpendicularLineAB, bisectorLine);
        }
        return result;

      case ParallelLineAB:
        if (solverHelper.checkFigure(result, parallelLineAB)) {
          solverHelper.addPoints(result,
            parallelLineAB,
            ConstructionElement.PointZ.ordinal()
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
}
