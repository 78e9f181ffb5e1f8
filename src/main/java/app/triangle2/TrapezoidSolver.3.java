package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import geometry.QuadraticFunction;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathLine;
import math.MathNode;

public class TrapezoidSolver extends AbstractFormula {

    private TrapezoidFormulas2 altCalculator;
    private TrapezoidFormulas2 shape;
    private TriangleFormulas2 alphaSolution;
    private TriangleFormulas2 altCalculator2;
    private TriangleFormulas2 auxiliaryE;
    private ShapeType kind;
    private ProblemType forcedResult;
    private LinkedHashMap cache;

    private TriangleSolver2 diag1SideATriangle;
    private TriangleSolver2 diag1SideBTriangle;
    private TriangleSolver2 diag2SideATriangle;

    private TriangleSolver2 diag2SideBTriangle;
    private TriangleSolver2 diagonalSolverAlpha;
    private TriangleSolver2 diagonalSolverBeta;


    private TriangleKind kind2;

    private MathNode sideA;
    private MathNode sideB;
    private MathNode alpha;
    private MathNode height;
    private MathNode segmentX;
    private ShapeType trapezoidType;

    // ------------------------ naming ------------------------

    private TriangleProperty mapFirstDiagonalSide(QuadrilateralProperty side) {
        switch (side) {
            case SideB:
                return TriangleProperty.SideB;
            case SideC:
                return TriangleProperty.SideC;
            case Diagonal1:
                return TriangleProperty.SideA;
            case Alpha:
                return TriangleProperty.Alpha;
            default:
                return null;
        }
    }

    // Collects the results once the problem counts as solved.
    private boolean completeIfSolved(boolean solved, ArrayList results) {
        if (!solved) {
            solved = isSolved();
        }
        if (solved) {
            collectResults(results);
        }
        return solved;
    }

    private TriangleProperty mapIsoscelesSide(QuadrilateralProperty side) {
        switch (side) {
            case SideA:
                return TriangleProperty.SideA;
            case SideC:
            case SideD:
                return TriangleProperty.SideC;
            case Diagonal1:
                return TriangleProperty.SideB;
            case Beta:
                return TriangleProperty.Beta;
            case Height:
                return TriangleProperty.HeightA;
            default:
                return null;
        }
    }

    private TriangleProperty mapDiagonalSide(QuadrilateralProperty side) {
        switch (side) {
            case SideB:
                return TriangleProperty.SideB;
            case SideD:
                return TriangleProperty.SideC;
            case Diagonal2:
                return TriangleProperty.SideA;
            case Beta:
                return TriangleProperty.Alpha;
            default:
                return null;
        }
    }

    private TriangleProperty mapSecondIsoscelesSide(QuadrilateralProperty side) {
        switch (side) {
            case SideA:
                return TriangleProperty.SideA;
            case SideC:
                return TriangleProperty.SideC;
            case Diagonal2:
                return TriangleProperty.SideB;
            case Alpha:
                return TriangleProperty.Beta;
            case Height:
                return TriangleProperty.HeightA;
            default:
                return null;
        }
    }

    /**
     * Returns the TriangleProperty ordinal of the right triangle cut off at the given base angle,
     * or -1 when the side does not belong to that triangle. Any angle other than Alpha selects the
     * Beta-side triangle.
     */
    private int mapRightTriangleIndex(QuadrilateralProperty angle, QuadrilateralProperty side) {
        if (angle == QuadrilateralProperty.Alpha) {
            switch (side) {
                case SideC:
                    return TriangleProperty.SideC.ordinal();
                case Alpha:
                    return TriangleProperty.Alpha.ordinal();
                case Height:
                    return TriangleProperty.SideA.ordinal();
                case SegmentX:
                    return TriangleProperty.SideB.ordinal();
                default:
                    return -1;
            }
        }
        switch (side) {
            case SideD:
                return TriangleProperty.SideC.ordinal();
            case Beta:
                return TriangleProperty.Alpha.ordinal();
            case Height:
                return TriangleProperty.SideA.ordinal();
            case SegmentY:
                return TriangleProperty.SideB.ordinal();
            default:
                return -1;
        }
    }

    private int mapBetaTriangleIndex(QuadrilateralProperty side) {
        switch (side) {
            case SideD:
                return TriangleProperty.SideC.ordinal();
            case Beta:
                return TriangleProperty.Alpha.ordinal();
            case Height:
                return TriangleProperty.SideA.ordinal();
            default:
                return -1;
        }
    }

    /**
     * These getters return null unless the shape is a Trapezoid, which only the right-trapezoid
     * branch of setShape creates.
     */
    private QuadrilateralProperty getSideOne() {
        if (shape instanceof Trapezoid) {
            return ((Trapezoid) shape).getHeightSide();
        }
        return null;
    }

    private QuadrilateralProperty getSideTwo() {
        if (shape instanceof Trapezoid) {
            return ((Trapezoid) shape).getLegSide();
        }
        return null;
    }

    private QuadrilateralProperty getSideThree() {
        if (shape instanceof Trapezoid) {
            return ((Trapezoid) shape).getThirdSide();
        }
        return null;
    }

    /**
     * A forced result always wins, whatever the shape kind. Otherwise the cache maps a result's
     * ordinal to the ordinal of its replacement, and results missing from the cache pass through
     * unchanged.
     */
    private ProblemType adjustResult(ProblemType result) {
        if (kind != null && kind != ShapeType.Trapezoid) {
            if (forcedResult != null) {
                return forcedResult;
            } else if (cache != null) {
                if (cache.containsKey(result.ordinal())) {
                    // The cached value is read as an ordinal, so it has to be a valid index into
                    // ProblemType.values().
                    return ProblemType.values()[(int) cache.get(result.ordinal())];
                }
                return result;
            } else {
                // For any kind other than a plain trapezoid, having neither a forced result nor a
                // cache means the problem is reported as not supported, while a plain trapezoid
                // keeps its own result.
                return ProblemType.NotSupported;
            }
        }
        if (forcedResult != null) {
            return forcedResult;
        }
        if (cache != null) {
            if (cache.containsKey(result.ordinal())) {
                return ProblemType.values()[(int) cache.get(result.ordinal())];
            }
            return result;
        }
        return result;
    }

    /**
     * The auxiliary triangle's base leg is (SideB + SegmentX) − SideA. Its vertical leg is SideC
     * in a right trapezoid, where that leg is the height, and the Height slot otherwise.
     */
    private TriangleFormulas2 buildSideBSolution() {
        ArgumentTable args = new ArgumentTable();
        args.putCopy(0, shape.termAt(QuadrilateralProperty.SideB.ordinal()));
        args.putCopy(1, shape.termAt(QuadrilateralProperty.SegmentX.ordinal()));
        String[] tokens = new ArithmeticFormatter(args).formatSumOf(null);
        args = new ArgumentTable();
        args.putTokens(0, tokens);
        args.putCopy(1, shape.termAt(QuadrilateralProperty.SideA.ordinal()));
        tokens = new ArithmeticFormatter(args).formatDifference();
        args = TriangleFormulas4.generalProblem(true);
        // A right trapezoid has its leg SideC perpendicular to the bases, so that leg stands in
        // for the height in every right triangle built here.
        if (trapezoidType == ShapeType.RightTrapezoid) {
            args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
        } else {
            args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Height.ordinal()));
        }
        args.putIndexed(TriangleProperty.SideB.ordinal(), tokens, QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SegmentX.ordinal());
        args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.SideD.ordinal()));
        args.copyToIndex(TriangleProperty.Alpha.ordinal(), table.getSlot(QuadrilateralProperty.Beta.ordinal()));
        auxiliaryE = new TriangleFormulas2(args);
        return auxiliaryE;
    }

    private TriangleFormulas2 buildSolutionFor(QuadrilateralProperty side) {
        ArgumentTable args;
        // The right triangle at alpha has legs height and SegmentX and hypotenuse SideC. Its other
        // acute angle is stored as 90 − Alpha; for example, Alpha 60 gives Beta 30.
        if (side == QuadrilateralProperty.Alpha) {
            args = new ArgumentTable();
            args.putCopy(1, table.getSlot(QuadrilateralProperty.Alpha.ordinal()));
            ArithmeticFormatter calculator = new ArithmeticFormatter(args);
            args = TriangleFormulas4.generalProblem(true);
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            args.copyToIndex(TriangleProperty.SideB.ordinal(), table.getSlot(QuadrilateralProperty.SegmentX.ordinal()));
            args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
            args.copyToIndex(TriangleProperty.Alpha.ordinal(), table.getSlot(QuadrilateralProperty.Alpha.ordinal()));
            String[] tokens = calculator.buildDifference(null, new FractionExpression(90L));
            args.putIndexed(TriangleProperty.Beta.ordinal(), tokens, QuadrilateralProperty.Alpha.ordinal());

            alphaSolution = new TriangleFormulas2(args);
            return alphaSolution;
        } else {
            args = new ArgumentTable();
            args.putCopy(1, table.getSlot(QuadrilateralProperty.Beta.ordinal()));
            ArithmeticFormatter calculator = new ArithmeticFormatter(args);
            args = TriangleFormulas4.generalProblem(true);
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            args.copyToIndex(TriangleProperty.SideB.ordinal(), table.getSlot(QuadrilateralProperty.SegmentY.ordinal()));
            args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.SideD.ordinal()));
            args.copyToIndex(TriangleProperty.Alpha.ordinal(), table.getSlot(QuadrilateralProperty.Beta.ordinal()));
            String[] tokens = calculator.buildDifference(null, new FractionExpression(90L));
            args.putIndexed(TriangleProperty.Beta.ordinal(), tokens, QuadrilateralProperty.Beta.ordinal());

            altCalculator2 = new TriangleFormulas2(args);
            return altCalculator2;
        }

    }

    // ------------------------ height ----------------------

    private void solveHeight() {
        // Runs only when the output value and both sides are known; otherwise no calculation step
        // is opened for Height at all.
        if (outputValue != null && sideA != null && sideB != null) {
            int index = QuadrilateralProperty.Height.ordinal();

            // Every step between beginCalculation and endCalculation is recorded against the
            // Height slot, so the formula, the inputs, the substitution and the result line appear
            // in that order.
            beginCalculation(index);
            getCalculations(index).add(new MathLine(shape.getHeightFormula()));
            calculateInputs(index, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.Area.ordinal()});
            getCalculations(index).add(new MathLine(shape.getHeightSubstitution(outputValue, sideA, sideB)));

            MathNode side3 = CompositeExpression.divide(sideA, sideB);
            // Height = outputValue² / (sideA / sideB), built as one division node with the
            // quotient appended as its second term; e.g. outputValue 6, sideA 12, sideB 3 gives 36
            // / 4 = 9. The node is reset after the term is added so it is evaluated with both
            // operands in place.
            height = new CompositeExpression(CompositeExpression.power(outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
            ((CompositeExpression) height).addTerm(side3);
            height.reset();

            getCalculations(index).add(new MathLine(shape.formatTerm(index, height)));

            endCalculation(index);
        }
    }

    // ------------------------ misc ----------------------
    private int resolveIndex(int orig) {
        // When the slot carries an index list, the first entry replaces the index passed in; an
        // absent slot, a null list or an empty list keeps the index unchanged.
        if (table.getSlot(orig) != null && table.getSlot(orig).getIndexList() != null && table.getSlot(orig).getIndexList().size() > 0) {
            return (int) table.getSlot(orig).getIndexList().get(0);
        } else {
            return orig;
        }
    }

    private QuadraticFunction createSegmentResult(int index, MathNode h, MathNode diag, MathNode area2) {
        QuadraticFunction result = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        // The function's output is labelled with the tokens of the given table slot, so callers
        // pick which quadrilateral property the roots stand for.
        result.getFormatter().setTokens(table.getSlot(index));
        result.setCoefficientA(new FractionExpression(1L));
        // The linear coefficient is area2 divided by the negated height, giving x² − (area2 / h)·x
        // + diag²; with area2 20, h 4 and diag 3 the function is x² − 5x + 9.
        result.setCoefficientB(CompositeExpression.divide(area2, CompositeExpression.negate(h)));
        result.setCoefficientC(CompositeExpression.power(diag, new FractionExpression(2L)));
        return result;
    }

    /**
     * The table has to be set before the shape is built because every shape constructor reads it.
     * altCalculator ends up pointing at the same shape object.
     */
    private void setShape(ArgumentTable args) {
        table = args;
        switch (trapezoidType) {
            case Trapezoid:
                shape = new TrapezoidFormulas2(table);
                kind2 = null;
                break;
            case RightTrapezoid:
                // A right trapezoid fixes alpha at 90 and segmentX at 0, since the leg at alpha is
                // the height and projects to nothing on the base.
                shape = new Trapezoid(QuadrilateralProperty.Alpha, table);
                alpha = new FractionExpression(90L);
                segmentX = new FractionExpression(0L);
                kind2 = TriangleKind.Right;
                break;
            case IsoscelesTrapezoid:
                shape = new TrapezoidFormulas(table);
                kind2 = TriangleKind.Isosceles;
                break;
        }
        altCalculator = shape;

    }

    private enum TriangleKind {
        Right, Isosceles
    }

    private static LinkedHashMap createMap(ShapeType kind) {
        LinkedHashMap map = null;
        // A kind outside the three trapezoid types leaves the map null.
        switch (kind) {
            case Trapezoid:
                map = TrapezoidFormulas2.labelsByVariable();
                break;
            case RightTrapezoid:
                map = Trapezoid.buildLabels(QuadrilateralProperty.Alpha);
                break;
            case IsoscelesTrapezoid:
                map = TrapezoidFormulas.labelsByVariable();
                break;

        }
        return map;
    }

    /**
     * Builds the right triangle whose hypotenuse is Diagonal1 and whose base is a segment minus
     * SideA. The isosceles case uses SegmentX and the other kinds use SegmentY. On later calls the
     * existing solver is cleared rather than rebuilt.
     */
    private void buildRightTriangleM() {
        if (diag1SideATriangle == null) {
            ArgumentTable args = new ArgumentTable();
            if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                args.putCopy(0, shape.termAt(QuadrilateralProperty.SegmentX.ordinal()));
            } else {
                args.putCopy(0, shape.termAt(QuadrilateralProperty.SegmentY.ordinal()));
            }
            args.putCopy(1, shape.termAt(QuadrilateralProperty.SideA.ordinal()));
            String[] expression = new ArithmeticFormatter(args).formatDifference();

            args = TriangleFormulas4.generalProblem(true);
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            args.putIndexed(TriangleProperty.SideB.ordinal(), expression, QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SegmentY.ordinal());
            args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.Diagonal1.ordinal()));
            diag1SideATriangle = new TriangleSolver2(ShapeType.RightTriangle, args);
            diag1SideATriangle.setLinkage(getShape());

        } else {
            diag1SideATriangle.clear();
        }
    }

    private void buildTriangleN() {
        if (diag1SideBTriangle == null) {
            ArgumentTable args = new ArgumentTable();
            args.putCopy(0, shape.termAt(QuadrilateralProperty.SideB.ordinal()));
            args.putCopy(1, shape.termAt(QuadrilateralProperty.SegmentX.ordinal()));
            ArithmeticFormatter formatter = new ArithmeticFormatter(args);

            args = TriangleFormulas4.generalProblem(true);
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            // In a right trapezoid the foot of Diagonal1's triangle lies along SideB itself, so
            // SideB is copied directly instead of SideB + SegmentX.
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideB.ordinal(), table.getSlot(QuadrilateralProperty.SideB.ordinal()));
            } else {
                args.putIndexed(TriangleProperty.SideB.ordinal(), formatter.formatSumOf(null), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SegmentX.ordinal());
            }
            args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.Diagonal1.ordinal()));
            diag1SideBTriangle = new TriangleSolver2(ShapeType.RightTriangle, args);
            diag1SideBTriangle.setLinkage(getShape());
        } else {
            diag1SideBTriangle.clear();
        }
    }

    private void buildTriangleO() {
        if (diag2SideATriangle == null) {
            ArgumentTable args = new ArgumentTable();
            args.putCopy(0, shape.termAt(QuadrilateralProperty.SegmentX.ordinal()));
            args.putCopy(1, shape.termAt(QuadrilateralProperty.SideA.ordinal()));
            ArithmeticFormatter formatter = new ArithmeticFormatter(args);

            args = TriangleFormulas4.generalProblem(true);
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            // In a right trapezoid SegmentX is 0, so the base leg reduces to SideA alone.
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideB.ordinal(), this.table.getSlot(QuadrilateralProperty.SideA.ordinal()));
            } else {
                args.putIndexed(TriangleProperty.SideB.ordinal(), formatter.formatDifference(), QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SegmentX.ordinal());
            }
            args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.Diagonal2.ordinal()));
            diag2SideATriangle = new TriangleSolver2(ShapeType.RightTriangle, args);
            diag2SideATriangle.setLinkage(getShape());
        } else {
            diag2SideATriangle.clear();
        }
    }

    private void buildTriangleP() {
        if (diag2SideBTriangle == null) {
            ArgumentTable args = new ArgumentTable();
            args.putCopy(0, shape.termAt(QuadrilateralProperty.SideB.ordinal()));
            args.putCopy(1, shape.termAt(QuadrilateralProperty.SegmentY.ordinal()));
            String[] expression = new ArithmeticFormatter(args).formatSumOf(null);

            args = TriangleFormulas4.generalProblem(true);
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            args.putIndexed(TriangleProperty.SideB.ordinal(), expression, QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SegmentY.ordinal());
            args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.Diagonal2.ordinal()));
            diag2SideBTriangle = new TriangleSolver2(ShapeType.RightTriangle, args);
            diag2SideBTriangle.setLinkage(getShape());
        } else {
            diag2SideBTriangle.clear();
        }
    }

    /**
     * The triangle formed by Diagonal1, SideB and SideC has its angle opposite the diagonal equal
     * to 180 − Alpha, the co-interior angle between the parallel sides; for example, Alpha 70
     * gives 110.
     */
    private void buildTriangleQ() {
        if (diagonalSolverAlpha == null) {
            ArgumentTable args = new ArgumentTable();
            args.putCopy(0, table.getSlot(QuadrilateralProperty.Alpha.ordinal()));
            ArithmeticFormatter calculator = new ArithmeticFormatter(args);
            args = TriangleFormulas4.generalProblem(true);
            args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Diagonal1.ordinal()));
            args.copyToIndex(TriangleProperty.SideB.ordinal(), table.getSlot(QuadrilateralProperty.SideB.ordinal()));
            args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.SideC.ordinal()));
            String[] tokens = calculator.buildDifference(new FractionExpression(180L), null);
            args.putIndexed(TriangleProperty.Alpha.ordinal(), tokens, QuadrilateralProperty.Alpha.ordinal());

            diagonalSolverAlpha = new TriangleSolver2(ShapeType.Triangle, args);
            diagonalSolverAlpha.setLinkage(trapezoidType);
        } else {
            diagonalSolverAlpha.clear();
        }
    }

    /**
     * This triangle mirrors the one above on the Beta side: Diagonal2 is opposite the angle 180 −
     * Beta, between SideB and SideD.
     */
    private void buildTriangleR() {
        if (diagonalSolverBeta == null) {
            ArgumentTable args = new ArgumentTable();
            args.putCopy(0, table.getSlot(QuadrilateralProperty.Beta.ordinal()));
            ArithmeticFormatter calculator = new ArithmeticFormatter(args);
            args = TriangleFormulas4.generalProblem(true);
            args.copyToIndex(TriangleProperty.SideA.ordinal(), table.getSlot(QuadrilateralProperty.Diagonal2.ordinal()));
            args.copyToIndex(TriangleProperty.SideB.ordinal(), table.getSlot(QuadrilateralProperty.SideB.ordinal()));
            args.copyToIndex(TriangleProperty.SideC.ordinal(), table.getSlot(QuadrilateralProperty.SideD.ordinal()));
            String[] tokens = calculator.buildDifference(new FractionExpression(180L), null);
            args.putIndexed(TriangleProperty.Alpha.ordinal(), tokens, QuadrilateralProperty.Beta.ordinal());

            diagonalSolverBeta = new TriangleSolver2(ShapeType.Triangle, args);
            diagonalSolverBeta.setLinkage(trapezoidType);
        } else {
            diagonalSolverBeta.clear();
        }
    }
}
