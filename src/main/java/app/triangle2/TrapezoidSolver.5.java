package app.triangle2;
import app.formula.Diagnostics;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import math.CompositeExpression;
import math.Formulas;
import math.MathLine;
import math.MathNode;
import math.TrigFunction;
import java.util.ArrayList;
import java.util.Arrays;

public class TrapezoidSolver extends AbstractFormula {
    private ShapeType trapezoidType;
    private QuadrilateralProperty currentSide;
    private TrapezoidFormulas shape;
    private TriangleFormulas2 altCalculator2;
    private TriangleSolver2 alphaTriangle;
    private TriangleSolver2 betaTriangle;
    private TriangleFormulas2 alphaSolution;
    private MathNode sideA;
    private MathNode sideB;
    private MathNode sideC;
    private MathNode sideD;
    private MathNode diagonal1;
    private MathNode diagonal2;
    private MathNode alpha;
    private MathNode beta;
    private MathNode height;
    private MathNode segmentX;
    private MathNode segmentY;

    @Override
    public Diagnostics evaluate(int cellIndex, MathNode input) {
        // The cell index is read as an ordinal of QuadrilateralProperty. An index outside that
        // range throws before any state changes.
        QuadrilateralProperty property = QuadrilateralProperty.values()[cellIndex];
        // The cell is refreshed and checked only while no side is being solved. During a solve,
        // the value is stored without checks.
        if (currentSide == null) {
            refreshCell(cellIndex);
            Diagnostics diagnostics = processCell(cellIndex, input);
            // On errors the input is not stored, and the diagnostics are returned to the caller.
            if (diagnostics.hasErrors()) {
                return diagnostics;
            }
        }
        switch (property) {
            case SideA: setSideA(input); break;
            case SideB: setSideB(input); break;
            case SideC: setSideC(input); break;
            case SideD: setSideD(input); break;
            case Diagonal1: setDiagonal1(input); break;
            case Diagonal2: setDiagonal2(input); break;
            case Alpha: setAlpha(input); break;
            case Beta: setBeta(input); break;
            case Area: setCenter(input); break;
            case Perimeter: setOrigin(input); break;
            case Height: setHeight(input); break;
            case SegmentX: setSegmentX(input); break;
            case SegmentY: setSegmentY(input); break;
        }
        return null;
    }

    // Finds a length of the right triangle at angle alpha or beta from another length and that angle.
    public void solveTrigonometric(QuadrilateralProperty expected, QuadrilateralProperty side) {
        QuadrilateralProperty triangle;
        if (expected == QuadrilateralProperty.SideC || expected == QuadrilateralProperty.SegmentX
                || side == QuadrilateralProperty.SideC || side == QuadrilateralProperty.SegmentX) {
            triangle = QuadrilateralProperty.Alpha;
        }
        else {
            triangle = QuadrilateralProperty.Beta;
        }
        (triangle == QuadrilateralProperty.Alpha ? alpha : beta).setAngle(true);
        TrigFunction.TrigKind trigFunction = null;
        // Height is the leg opposite the angle, the slanted side is the hypotenuse, and the
        // segment is the adjacent leg. Sin links the opposite leg and the hypotenuse, cos links
        // the adjacent leg and the hypotenuse, and tg and ctg link the two legs.
        if ((expected == QuadrilateralProperty.SideC && side == QuadrilateralProperty.Height)
                || (expected == QuadrilateralProperty.SideD && side == QuadrilateralProperty.Height)
                || (expected == QuadrilateralProperty.Height && side == QuadrilateralProperty.SideC)
                || (expected == QuadrilateralProperty.Height && side == QuadrilateralProperty.SideD)) {
            trigFunction = TrigFunction.TrigKind.Sin;
        } else if ((expected == QuadrilateralProperty.SideD && side == QuadrilateralProperty.SegmentY)
                || (expected == QuadrilateralProperty.SideC && side == QuadrilateralProperty.SegmentX)
                || (expected == QuadrilateralProperty.SegmentX && side == QuadrilateralProperty.SideC)
                || (expected == QuadrilateralProperty.SegmentY && side == QuadrilateralProperty.SideD)) {
            trigFunction = TrigFunction.TrigKind.Cos;
        } else if ((expected == QuadrilateralProperty.Height && side == QuadrilateralProperty.SegmentX)
                || (expected == QuadrilateralProperty.Height && side == QuadrilateralProperty.SegmentY)) {
            trigFunction = TrigFunction.TrigKind.Tg;
        }
        else if ((expected == QuadrilateralProperty.SegmentX && side == QuadrilateralProperty.Height)
                || (expected == QuadrilateralProperty.SegmentY && side == QuadrilateralProperty.Height)) {
            trigFunction = TrigFunction.TrigKind.Ctg;
        }
        // If the given property has no stored value, the whole calculation below is skipped and no
        // cell changes.
        MathNode sideValue = null;
        switch (side) {
            case SideC:
                sideValue = sideC;
                break;
            case SideD:
                sideValue = sideD;
                break;
            case Height:
                sideValue = height;
                break;
            case SegmentX:
                sideValue = segmentX;
                break;
            case SegmentY:
                sideValue = segmentY;
                break;
        }
        ProblemType rightTriangleTrapezoidProblem = null;
        if (triangle == QuadrilateralProperty.Alpha) {
            if (trapezoidType == ShapeType.Trapezoid) {
                rightTriangleTrapezoidProblem = ProblemType.TrapezoidRightTriangleHeightAndSideC;
            } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                rightTriangleTrapezoidProblem = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
            }
        } else if (triangle == QuadrilateralProperty.Beta) {
            if (trapezoidType == ShapeType.Trapezoid) {
                rightTriangleTrapezoidProblem = ProblemType.TrapezoidRightTriangleHeightAndSideD;
            } else if (trapezoidType == ShapeType.RightTrapezoid) {
                rightTriangleTrapezoidProblem = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
            } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                rightTriangleTrapezoidProblem = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
            }
        }
        MathNode result = null;
        // Work is recorded under the expected property's ordinal, and the result is written to
        // that same cell.
        if (sideValue != null) {
            int currentIndex = expected.ordinal();
            beginCalculation(currentIndex);
            TriangleFormulas2 formulas = buildSolutionFor(triangle);
            // Finding a hypotenuse (SideC or SideD) needs division; finding a leg (height or
            // segment) multiplies the known length by the trig value.
            if (expected == QuadrilateralProperty.SideC || expected == QuadrilateralProperty.SideD) {
                this.getCalculations(currentIndex).add(new MathLine(this.withTitle(
                        formulas.sideFromAngleDefault(findSideIndex(triangle, side),
                                findSideIndex(triangle, triangle)),
                        formulas.getTitle())));
                // The inputs are the known length and the triangle's angle, in that order, which
                // matches the hint's input list.
                calculateInputs(currentIndex, new int[]{side.ordinal(), triangle.ordinal()});
                if (rightTriangleTrapezoidProblem != null) {
                    Hint hint = HintFactory.createDefaultHint(adjustResult(rightTriangleTrapezoidProblem).ordinal(),
                            new ArrayList<>(Arrays.asList(resolveIndex(side.ordinal()), resolveIndex(triangle.ordinal()))),
                            new ArrayList<>(Arrays.asList(resolveIndex(currentIndex))),
                            TheoremKind.TrigonometricFunction);
                    // The hint goes to position 0 so it reads before the titled formula that was
                    // added first.
                    this.getCalculations(currentIndex).insert(0, new MathLine(hint));
                }
                this.getCalculations(currentIndex).add(
                        new MathLine(formulas.sideFromAngleHinted(
                                findSideIndex(triangle, side), findSideIndex(triangle, triangle), sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta))));
                this.getCalculations(currentIndex).add(
                        new MathLine(formulas.sideFromAngle(
                                findSideIndex(triangle, side), findSideIndex(triangle, triangle), sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta), true))
                );
                // A leg is found by dividing the known length by the trig value of the angle,
                // while the branch below multiplies instead; which of sin or cos applies comes
                // from the pair matched above.
                result = Formulas.divideByFunction(sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta), trigFunction);
                this.getCalculations(currentIndex).add(new MathLine(this.shape.resultFormula(currentIndex, result)));
            }
            else {
                this.getCalculations(currentIndex).add(new MathLine(this.withTitle(
                        formulas.trigRelationDefault(findSideIndex(triangle, expected), trigFunction),
                        formulas.getTitle())));
                calculateInputs(currentIndex, new int[]{side.ordinal(), triangle.ordinal()});
                if (rightTriangleTrapezoidProblem != null) {
                    Hint hint = HintFactory.createDefaultHint(adjustResult(rightTriangleTrapezoidProblem).ordinal(),
                            new ArrayList<>(Arrays.asList(resolveIndex(side.ordinal()), resolveIndex(triangle.ordinal()))),
                            new ArrayList<>(Arrays.asList(resolveIndex(currentIndex))),
                            TheoremKind.TrigonometricFunction);
                    // Inserted at the front for the same reason as in the side branch, ahead of
                    // the titled relation.
                    this.getCalculations(currentIndex).insert(0, new MathLine(hint));
                }
                this.getCalculations(currentIndex).add(
                        new MathLine(formulas.trigRelationHinted(
                                findSideIndex(triangle, expected), trigFunction, sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta))));
                this.getCalculations(currentIndex).add(
                        new MathLine(formulas.trigRelation(
                                findSideIndex(triangle, expected), trigFunction, sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta), true))
                );
                // The angle is copied before conversion to radians so the stored alpha or beta
                // cell keeps its value in degrees, and the converted copy is marked as an angle
                // again before it goes into the trig function.
                CompositeExpression angle = TrigFunction.degreesToRadians((triangle == QuadrilateralProperty.Alpha ? alpha : beta).clone());
                angle.setAngle(true);
                result = CompositeExpression.multiply(sideValue, new TrigFunction(trigFunction, angle));
                this.getCalculations(currentIndex).add(new MathLine(this.shape.resultFormula(currentIndex, result)));
            }
            setCell(currentIndex, result);
            endCalculation(currentIndex);
        }
    }

    /**
     * The old value is kept so that updateValue gets both the previous and the new node. A null
     * clears the cell without being marked as an angle.
     */
    public void setAlpha(MathNode alpha) {
        MathNode oldAlpha = this.alpha;
        this.alpha = alpha;
        if (alpha != null) {
            this.alpha.setAngle(true);
        }
        this.updateValue(QuadrilateralProperty.Alpha.ordinal(), this.alpha, oldAlpha);
    }

    @Override
    public void setCell(int cellIndex, MathNode value) {
        QuadrilateralProperty side = QuadrilateralProperty.values()[cellIndex];
        switch (side) {
            case SideA: sideA = value; break;
            case SideB: sideB = value; break;
            case SideC: sideC = value; break;
            case SideD: sideD = value; break;
            case Diagonal1: diagonal1 = value; break;
            case Diagonal2: diagonal2 = value; break;
            case Alpha: alpha = value; break;
            case Beta: beta = value; break;
            case Area: outputValue = value; break;
            case Perimeter: inputValue = value; break;
            case Height: height = value; break;
            case SegmentX: segmentX = value; break;
            case SegmentY: segmentY = value; break;
        }
    }

    /**
     * When side1 and side2 differ, side1 is a leg found from the hypotenuse side2 and the other
     * leg, as a square root of a difference. When they are equal, the hypotenuse is found from
     * height and the segment, as a square root of a sum of squares.
     */
    public void solveRightTriangle(QuadrilateralProperty side1, QuadrilateralProperty side2) {
        QuadrilateralProperty height;
        QuadrilateralProperty difference;
        // For example, side1 = SegmentX and side2 = SideC reads height from cell SideC and
        // difference from Height, which gives sqrt(c² − h²).
        if (side1 != side2) {
            height = side2;
            if (side2 == QuadrilateralProperty.SideC) {
                difference = QuadrilateralProperty.Height;
                // When Height itself is the unknown, the segment on the same side of the trapezoid
                // is taken as the known leg.
                if (side1 == QuadrilateralProperty.Height) {
                    difference = QuadrilateralProperty.SegmentX;
                }
            } else if (side2 == QuadrilateralProperty.SideD) {
                difference = QuadrilateralProperty.Height;
                if (side1 == QuadrilateralProperty.Height) {
                    difference = QuadrilateralProperty.SegmentY;
                }
            } else {
                difference = null;
            }
        } else {
            // Equal arguments mean the hypotenuse is wanted. SideC pairs with SegmentX and SideD
            // with SegmentY, both together with the height.
            height = QuadrilateralProperty.Height;
            difference = side2 == QuadrilateralProperty.SideC ?
                    QuadrilateralProperty.SegmentX :
                    QuadrilateralProperty.SegmentY;
        }
        MathNode heightValue = getCellValue(height.ordinal());
        MathNode diffValue = getCellValue(difference.ordinal());
        ProblemType rightTriangleTrapezoidProblem = null;
        // A Height unknown on the SideC side gets the NotSupported problem kind, and that kind
        // still produces a hint.
        if (side2 == QuadrilateralProperty.SideC) {
            if (side1 == QuadrilateralProperty.Height) {
                rightTriangleTrapezoidProblem = ProblemType.NotSupported;
            } else {
                if (trapezoidType == ShapeType.Trapezoid) {
                    rightTriangleTrapezoidProblem = ProblemType.TrapezoidRightTriangleHeightAndSideC;
                } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                    rightTriangleTrapezoidProblem = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
                }
            }
        } else if (side2 == QuadrilateralProperty.SideD) {
            if (trapezoidType == ShapeType.Trapezoid) {
                rightTriangleTrapezoidProblem = ProblemType.TrapezoidRightTriangleHeightAndSideD;
            } else if (trapezoidType == ShapeType.RightTrapezoid) {
                rightTriangleTrapezoidProblem = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
            } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                rightTriangleTrapezoidProblem = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
            }
        }
        // Nothing is computed unless both known lengths are stored.
        if (heightValue != null && diffValue != null) {
            int currentIndex = side1.ordinal();
            beginCalculation(currentIndex);
            MathNode result;
            // SideC belongs to the triangle at alpha and SideD to the triangle at beta, the same
            // split used in solveTrigonometric.
            QuadrilateralProperty triangle = side2 == QuadrilateralProperty.SideC ? QuadrilateralProperty.Alpha : QuadrilateralProperty.Beta;
            TriangleFormulas2 formulas = buildSolutionFor(triangle);
            if (side2 != side1) {
                this.getCalculations(currentIndex).add(
                        new MathLine(this.withTitle(
                                formulas.legDifferenceDefault(findSideIndex(triangle, side1)),
                                formulas.getTitle())));
                calculateInputs(currentIndex, new int[]{height.ordinal(), difference.ordinal()});
                if (rightTriangleTrapezoidProblem != null) {
                    Hint hint = HintFactory.createDefaultHint(adjustResult(rightTriangleTrapezoidProblem).ordinal(),
                            new ArrayList<>(Arrays.asList(resolveIndex(height.ordinal()), resolveIndex(difference.ordinal()))),
                            new ArrayList<>(Arrays.asList(resolveIndex(currentIndex))),
                            TheoremKind.PythagoreanTheorem);
                    // The theorem hint is put first, ahead of the titled equation that is already
                    // in the list.
                    this.getCalculations(currentIndex).insert(0, new MathLine(hint));
                }
                this.getCalculations(currentIndex).add(
                        new MathLine(formulas.legDifference(findSideIndex(triangle, side1), diffValue, heightValue)));
                // For example, with hypotenuse 5 and leg 3 the remaining leg is sqrt(25 − 9) = 4.
                result = Formulas.differenceQuotient(heightValue, diffValue);
                this.getCalculations(currentIndex).add(new MathLine(this.shape.resultFormula(currentIndex, result)));
            } else {
                this.getCalculations(currentIndex).add(
                        new MathLine(this.withTitle(
                                formulas.legSquaresEquationDefault(),
                                formulas.getTitle())));
                calculateInputs(currentIndex, new int[]{height.ordinal(), difference.ordinal()});
                if (rightTriangleTrapezoidProblem != null) {
                    Hint hint = HintFactory.createDefaultHint(adjustResult(rightTriangleTrapezoidProblem).ordinal(),
                            new ArrayList<>(Arrays.asList(resolveIndex(height.ordinal()), resolveIndex(difference.ordinal()))),
                            new ArrayList<>(Arrays.asList(resolveIndex(currentIndex))),
                            TheoremKind.PythagoreanTheorem);
                    // Same ordering rule: the hint always comes first in the calculation list.
                    this.getCalculations(currentIndex).insert(0, new MathLine(hint));
                }
                this.getCalculations(currentIndex).add(
                        new MathLine(formulas.legSquaresEquation(heightValue, diffValue)));
                // For example, with height 4 and segment 3 the hypotenuse is sqrt(16 + 9) = 5.
                result = Formulas.sumOfSquares(heightValue, diffValue);
                this.getCalculations(currentIndex).add(new MathLine(this.shape.resultFormula(currentIndex, result)));
            }
            setCell(currentIndex, result);
            endCalculation(currentIndex);
        }
    }

    /**
     * The triangle formed by SideA, SideC and Diagonal2 has angle alpha between SideA and SideC.
     * The triangle formed by SideA, SideD and Diagonal1 has angle beta. Any two of its sides plus
     * the angle give the third side.
     */
    public void solveTriangleWithAlpha(QuadrilateralProperty side1, QuadrilateralProperty side2) {
        MathNode triangleValue2;
        MathNode triangleValue1;
        QuadrilateralProperty triangleVal2;
        QuadrilateralProperty triangleVal1;
        ProblemType problemType = null;
        // The two known sides are the ones of the triangle that are not side1. An unknown outside
        // this triangle leaves both null, and nothing is solved.
        if (side2 == QuadrilateralProperty.Alpha) {
            if (side1 == QuadrilateralProperty.Diagonal2) {
                triangleValue1 = this.sideA;
                triangleVal1 = QuadrilateralProperty.SideA;
                triangleValue2 = this.sideC;
                triangleVal2 = QuadrilateralProperty.SideC;
            } else if (side1 == QuadrilateralProperty.SideA) {
                triangleValue1 = diagonal2;
                triangleVal1 = QuadrilateralProperty.Diagonal2;
                triangleValue2 = this.sideC;
                triangleVal2 = QuadrilateralProperty.SideC;
            } else if (side1 == QuadrilateralProperty.SideC) {
                triangleValue1 = this.sideA;
                triangleVal1 = QuadrilateralProperty.SideA;
                triangleValue2 = this.diagonal2;
                triangleVal2 = QuadrilateralProperty.Diagonal2;
            } else {
                triangleVal1 = null;
                triangleValue1 = null;
                triangleVal2 = null;
                triangleValue2 = null;
            }
            // All three inputs must be present. Otherwise no cell is touched and no calculation is
            // started.
            if (triangleValue1 != null && triangleValue2 != null && alpha != null) {
                TriangleProperty triangle1, triangle2, expected;
                triangle1 = mapAltSide(triangleVal1);
                triangle2 = mapAltSide(triangleVal2);
                expected = mapAltSide(side1);
                // The helper triangle at alpha is built, with its own property mapping
                // (mapAltSide), before it is configured.
                buildSecondTriangle();
                problemType = ProblemType.TrapezoidTriangleDiagonal2AndSides;
                alphaTriangle.setConstruction(problemType);
                alphaTriangle.setCurrentProperty(expected);
                alphaTriangle.setAutoRecalc(false);
                // Auto-recalculation is off while the two lengths are fed in, so the helper
                // triangle solves only once, after the third input, the angle, is set.
                alphaTriangle.evaluate(triangle1.ordinal(), triangleValue1);
                alphaTriangle.evaluate(triangle2.ordinal(), triangleValue2);
                // Turning auto-recalculation back on before passing the angle makes this last
                // evaluate trigger the solve for the expected property.
                alphaTriangle.setAutoRecalc(true);
                alphaTriangle.evaluate(mapAltSide(QuadrilateralProperty.Alpha).ordinal(), alpha);
                // Results are copied back only when the helper triangle produced a value for the
                // expected property.
                if (alphaTriangle.getCellValue(expected.ordinal()) != null) {
                    int currentIndex = side1.ordinal();
                    beginCalculation(currentIndex);
                    // The helper's lists are expanded before its formula sheet and steps are
                    // copied into this solver's calculation.
                    alphaTriangle.expandLists(expected.ordinal());
                    appendPart(currentIndex, alphaTriangle.getFormulaSheet(expected.ordinal()));
                    // A sheet with only one line shows no working steps, so the hint and the
                    // helper's step list are added only when there is more than one line.
                    if (alphaTriangle.getCalculations(expected.ordinal()).size() > 1) {
                        calculateInputs(currentIndex, new int[]{triangleVal1.ordinal(), triangleVal2.ordinal(), QuadrilateralProperty.Alpha.ordinal()});
                        if (problemType != null) {
                            Hint hint = HintFactory.createDefaultHint(adjustResult(problemType).ordinal(),
                                    new ArrayList<>(Arrays.asList(resolveIndex(triangleVal1.ordinal()), resolveIndex(triangleVal2.ordinal()), resolveIndex(QuadrilateralProperty.Alpha.ordinal()))),
                                    new ArrayList<>(Arrays.asList(resolveIndex(currentIndex))),
                                    TheoremKind.CosineTheorem);
                            // Inserted at index 0 before the helper triangle's steps are appended,
                            // so the hint comes first and the steps follow it.
                            this.getCalculations(currentIndex).insert(0, new MathLine(hint));
                        }
                        // The helper's steps are appended from index 0, so every one of them is
                        // copied after the hint.
                        appendList(currentIndex, alphaTriangle.getCalculations(expected.ordinal()), 0);
                    }
                    // The value stored is the helper triangle's cell, under this solver's index
                    // for side1.
                    setCell(currentIndex, alphaTriangle.getCellValue(expected.ordinal()));
                    endCalculation(currentIndex);
                }
            }
        } else if (side2 == QuadrilateralProperty.Beta) {
            if (side1 == QuadrilateralProperty.Diagonal1) {
                triangleValue1 = this.sideA;
                triangleVal1 = QuadrilateralProperty.SideA;
                triangleValue2 = this.sideD;
                triangleVal2 = QuadrilateralProperty.SideD;
            } else if (side1 == QuadrilateralProperty.SideA) {
                triangleValue1 = diagonal1;
                triangleVal1 = QuadrilateralProperty.Diagonal1;
                triangleValue2 = this.sideD;
                triangleVal2 = QuadrilateralProperty.SideD;
            } else if (side1 == QuadrilateralProperty.SideD) {
                triangleValue1 = this.sideA;
                triangleVal1 = QuadrilateralProperty.SideA;
                triangleValue2 = this.diagonal1;
                triangleVal2 = QuadrilateralProperty.Diagonal1;
            } else {
                triangleVal1 = null;
                triangleValue1 = null;
                triangleVal2 = null;
                triangleValue2 = null;
            }
            if (triangleValue1 != null && triangleValue2 != null && beta != null) {
                TriangleProperty triangle1, triangle2, expected;
                // The beta triangle maps its properties with mapIsoscelesSide, not mapAltSide, so
                // both the inputs and the expected property use that mapping.
                triangle1 = mapIsoscelesSide(triangleVal1);
                triangle2 = mapIsoscelesSide(triangleVal2);
                expected = mapIsoscelesSide(side1);
                buildFirstTriangle();
                // The problem kind depends on the trapezoid type, and a type not listed here
                // leaves it null.
                if (trapezoidType == ShapeType.Trapezoid) {
                    problemType = ProblemType.TrapezoidTriangleDiagonal1AndSides;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    problemType = ProblemType.RightTrapezoidTriangleDiagonal1AndSides;
                } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                    problemType = ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSides;
                }
                betaTriangle.setConstruction(problemType);
                betaTriangle.setCurrentProperty(expected);
                betaTriangle.setAutoRecalc(false);
                // Same order as the alpha branch: the two lengths are fed with recalculation off,
                // and only setting beta triggers the solve.
                betaTriangle.evaluate(triangle1.ordinal(), triangleValue1);
                betaTriangle.evaluate(triangle2.ordinal(), triangleValue2);
                betaTriangle.setAutoRecalc(true);
                betaTriangle.evaluate(mapIsoscelesSide(QuadrilateralProperty.Beta).ordinal(), beta);
                if (betaTriangle.getCellValue(expected.ordinal()) != null) {
                    int currentIndex = side1.ordinal();
                    beginCalculation(currentIndex);
                    betaTriangle.expandLists(expected.ordinal());
                    appendPart(currentIndex, betaTriangle.getFormulaSheet(expected.ordinal()));
                    if (betaTriangle.getCalculations(expected.ordinal()).size() > 1) {
                        calculateInputs(currentIndex, new int[]{triangleVal1.ordinal(), triangleVal2.ordinal(), QuadrilateralProperty.Beta.ordinal()});
                        Hint hint = HintFactory.createDefaultHint(adjustResult(problemType).ordinal(),
                                new ArrayList<>(Arrays.asList(resolveIndex(triangleVal1.ordinal()), resolveIndex(triangleVal2.ordinal()), resolveIndex(QuadrilateralProperty.Beta.ordinal()))),
                                new ArrayList<>(Arrays.asList(resolveIndex(currentIndex))),
                                TheoremKind.CosineTheorem);
                        this.getCalculations(currentIndex).insert(0, new MathLine(hint));
                        appendList(currentIndex, betaTriangle.getCalculations(expected.ordinal()), 0);
                    }
                    // The solved value from the helper triangle is stored under side1's ordinal in
                    // this solver.
                    setCell(currentIndex, betaTriangle.getCellValue(expected.ordinal()));
                    endCalculation(currentIndex);
                }
            }
        }
    }

    /**
     * Mirrors setAlpha: the new value is marked as an angle when it is not null, and updateValue
     * gets both the new and old nodes.
     */
    public void setBeta(MathNode beta) {
        MathNode oldBeta = this.beta;
        this.beta = beta;
        if (beta != null) {
            this.beta.setAngle(true);
        }
        this.updateValue(QuadrilateralProperty.Beta.ordinal(), this.beta, oldBeta);
    }
}
