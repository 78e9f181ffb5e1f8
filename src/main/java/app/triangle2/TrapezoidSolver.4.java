package app.triangle2;
import java.util.ArrayList;
import java.util.Arrays;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import math.MathNode;
import math.MathLine;
import math.FractionExpression;
import math.CompositeExpression;

/*
梯形求解器。
梯形的变量：
上下底为 sideA、sideB，腰为 sideC，高为 height。
对角线为 diagonal1、diagonal2。
垂足到顶点的距离为 segmentX、segmentY。
 */
public class TrapezoidSolver extends TriangleBase {

    private TrapezoidFormulas2 shape;

    private TriangleFormulas2 altCalculator2;
    /**
     * One right-triangle solver for each diagonal/base pair. Each is created by its matching build
     * method just before use.
     */
    private TriangleSolver2 diag1SideATriangle;
    private TriangleSolver2 diag1SideBTriangle;
    private TriangleSolver2 diag2SideATriangle;
    private TriangleSolver2 diag2SideBTriangle;

    /**
     * Trapezoid quantities. sideA and sideB are the bases, sideC is the leg, and segmentX and
     * segmentY are the distances from the feet of the heights to the vertices.
     */
    private MathNode sideA, sideB, sideC, diagonal1, diagonal2, height, segmentX, segmentY;

    private ShapeType trapezoidType;

    // 以对角线为斜边的直角三角形，用勾股定理求梯形的条件 given
    public void deriveRightTriangleRelation(QuadrilateralProperty given, QuadrilateralProperty target, QuadrilateralProperty base) {
        // The ordinal of the given property is used as the cell index for every reset, formula,
        // source, step and value written back by this method.
        int gi = given.ordinal();

        // 求解所依据的三个梯形条件
        QuadrilateralProperty firstSource = null, secondSource = null, thirdSource = null;
        // 直角三角形中两条已知边和所求的边
        TriangleSide baseSide = null, targetSide = null, markedSide = null;
        MathNode baseSolverP = null, targetSolverP = null;
        TriangleSolver2 solver2 = null;
        ProblemType problemType = null;
        if (target == QuadrilateralProperty.Diagonal1 && base == QuadrilateralProperty.SideA) {
            secondSource = QuadrilateralProperty.SideA;
            // Isosceles trapezoids use segmentX on both sides. The other types use segmentY for
            // the triangle on sideA under diagonal1.
            MathNode segment = trapezoidType != ShapeType.IsoscelesTrapezoid ? segmentY : segmentX;
            if (given == QuadrilateralProperty.Diagonal1) {
                // In a right trapezoid the leg sideC is perpendicular to the bases, so it serves
                // as the height.
                firstSource = trapezoidType != ShapeType.RightTrapezoid ? QuadrilateralProperty.Height : QuadrilateralProperty.SideC;
                thirdSource = trapezoidType != ShapeType.IsoscelesTrapezoid ? QuadrilateralProperty.SegmentY : QuadrilateralProperty.SegmentX;
                baseSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                // Roles in the right triangle: SideC is the hypotenuse (the diagonal), while SideA
                // and SideB are the legs. markedSide is the side being solved for.
                baseSide = TriangleSide.SideA;
                // Horizontal leg = sideA − segment, written as sideA + segment·(−1). For example,
                // sideA = 10 and a segment of 3 give a leg of 7.
                targetSolverP = CompositeExpression.add(sideA, CompositeExpression.multiply(segment, new FractionExpression(-1L)));
                targetSide = TriangleSide.SideB;
                markedSide = TriangleSide.SideC;
            } else if (given == QuadrilateralProperty.Height
                    || trapezoidType == ShapeType.RightTrapezoid && given == QuadrilateralProperty.SideC) {
                firstSource = QuadrilateralProperty.Diagonal1;
                thirdSource = trapezoidType != ShapeType.IsoscelesTrapezoid ? QuadrilateralProperty.SegmentY : QuadrilateralProperty.SegmentX;
                baseSolverP = diagonal1;
                baseSide = TriangleSide.SideC;
                targetSolverP = CompositeExpression.add(sideA, CompositeExpression.multiply(segment, new FractionExpression(-1L)));
                targetSide = TriangleSide.SideB;
                markedSide = TriangleSide.SideA;
            } else if (given == QuadrilateralProperty.SegmentY
                    || trapezoidType == ShapeType.IsoscelesTrapezoid && given == QuadrilateralProperty.SegmentX
                    || given == QuadrilateralProperty.SideA) {
                // When a base or a segment is the given, the horizontal leg is the unknown, and it
                // is later converted back to the trapezoid value.
                firstSource = trapezoidType == ShapeType.RightTrapezoid ? QuadrilateralProperty.SideC : QuadrilateralProperty.Height;
                if (given == QuadrilateralProperty.SideA) {
                    // With SideA given, the segment replaces SideA as a source, because SideA is
                    // now the property being derived.
                    secondSource = trapezoidType == ShapeType.IsoscelesTrapezoid ? QuadrilateralProperty.SegmentX : QuadrilateralProperty.SegmentY;
                }
                thirdSource = QuadrilateralProperty.Diagonal1;
                baseSolverP = diagonal1;
                baseSide = TriangleSide.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                targetSide = TriangleSide.SideA;
                markedSide = TriangleSide.SideB;
            }

            if (baseSolverP != null && targetSolverP != null) {
                buildDiag1SideATriangle();
                solver2 = diag1SideATriangle;
                // The problem type follows the trapezoid kind. An unlisted kind leaves it null,
                // which skips the hint.
                if (trapezoidType == ShapeType.Trapezoid) {
                    problemType = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    problemType = ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                    problemType = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                }
            }
        } else if (target == QuadrilateralProperty.Diagonal1 && base == QuadrilateralProperty.SideB) {
            secondSource = QuadrilateralProperty.SideB;
            if (given == QuadrilateralProperty.Diagonal1) {
                firstSource = trapezoidType != ShapeType.RightTrapezoid ? QuadrilateralProperty.Height : QuadrilateralProperty.SideC;
                thirdSource = QuadrilateralProperty.SegmentX;
                baseSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                baseSide = TriangleSide.SideA;
                // For a non-right trapezoid, the horizontal leg under diagonal1 over sideB extends
                // past the base by segmentX. For a right trapezoid it is sideB alone.
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? CompositeExpression.add(sideB, segmentX) : sideB;
                targetSide = TriangleSide.SideB;
                markedSide = TriangleSide.SideC;
            } else if (given == QuadrilateralProperty.Height
                    || trapezoidType == ShapeType.RightTrapezoid && given == QuadrilateralProperty.SideC) {
                firstSource = QuadrilateralProperty.Diagonal1;
                thirdSource = QuadrilateralProperty.SegmentX;
                baseSolverP = diagonal1;
                baseSide = TriangleSide.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? CompositeExpression.add(sideB, segmentX) : sideB;
                targetSide = TriangleSide.SideB;
                markedSide = TriangleSide.SideA;
            } else if (given == QuadrilateralProperty.SegmentX && trapezoidType != ShapeType.RightTrapezoid
                    || given == QuadrilateralProperty.SideB) {
                firstSource = QuadrilateralProperty.Diagonal1;
                if (given == QuadrilateralProperty.SideB) {
                    secondSource = QuadrilateralProperty.SegmentX;
                }
                thirdSource = trapezoidType == ShapeType.RightTrapezoid ? QuadrilateralProperty.SideC : QuadrilateralProperty.Height;
                baseSolverP = diagonal1;
                baseSide = TriangleSide.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                targetSide = TriangleSide.SideA;
                markedSide = TriangleSide.SideB;
            }
            if (baseSolverP != null && targetSolverP != null) {
                buildDiag1SideBTriangle();
                solver2 = diag1SideBTriangle;

                if (trapezoidType == ShapeType.Trapezoid) {
                    problemType = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideB;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    problemType = ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideB;
                } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                    problemType = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideB;
                }
            }
        } else if (target == QuadrilateralProperty.Diagonal2 && base == QuadrilateralProperty.SideA) {
            // Diagonal2 is the default first source. The branch for a given Diagonal2 overrides it
            // with the height or leg.
            firstSource = QuadrilateralProperty.Diagonal2;
            secondSource = QuadrilateralProperty.SideA;
            if (given == QuadrilateralProperty.Diagonal2) {
                firstSource = trapezoidType != ShapeType.RightTrapezoid ? QuadrilateralProperty.Height : QuadrilateralProperty.SideC;
                thirdSource = QuadrilateralProperty.SegmentX;
                baseSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                baseSide = TriangleSide.SideA;
                // For a right trapezoid the perpendicular leg stands at this end of sideA, so the
                // horizontal leg is the whole of sideA.
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid
                        ? CompositeExpression.add(sideA, CompositeExpression.multiply(segmentX, new FractionExpression(-1L)))
                        : sideA;
                targetSide = TriangleSide.SideB;
                markedSide = TriangleSide.SideC;
            } else if (given == QuadrilateralProperty.Height
                    || trapezoidType == ShapeType.RightTrapezoid && given == QuadrilateralProperty.SideC) {
                thirdSource = QuadrilateralProperty.SegmentX;
                baseSolverP = diagonal2;
                baseSide = TriangleSide.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid
                        ? CompositeExpression.add(sideA, CompositeExpression.multiply(segmentX, new FractionExpression(-1L)))
                        : sideA;
                targetSide = TriangleSide.SideB;
                markedSide = TriangleSide.SideA;
            } else if (given == QuadrilateralProperty.SegmentX && trapezoidType != ShapeType.RightTrapezoid
                    || given == QuadrilateralProperty.SideA) {
                if (given == QuadrilateralProperty.SideA) {
                    secondSource = QuadrilateralProperty.SegmentX;
                }
                thirdSource = trapezoidType != ShapeType.RightTrapezoid ? QuadrilateralProperty.Height : QuadrilateralProperty.SideC;
                baseSolverP = diagonal2;
                baseSide = TriangleSide.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                targetSide = TriangleSide.SideA;
                markedSide = TriangleSide.SideB;
            }
            if (baseSolverP != null && targetSolverP != null) {
                buildDiag2SideATriangle();
                solver2 = diag2SideATriangle;
                if (trapezoidType == ShapeType.Trapezoid) {
                    problemType = ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    problemType = ProblemType.RightTrapezoidRightTriangleDiagonal2AndHeightAndSideA;
                }
            }
        } else if (target == QuadrilateralProperty.Diagonal2 && base == QuadrilateralProperty.SideB) {
            firstSource = QuadrilateralProperty.Diagonal2;
            secondSource = QuadrilateralProperty.SideB;
            if (given == QuadrilateralProperty.Diagonal2) {
                firstSource = trapezoidType != ShapeType.RightTrapezoid ? QuadrilateralProperty.Height : QuadrilateralProperty.SideC;
                thirdSource = QuadrilateralProperty.SegmentY;
                baseSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                baseSide = TriangleSide.SideA;
                // The horizontal leg under diagonal2 over sideB is sideB + segmentY for every
                // trapezoid type.
                targetSolverP = CompositeExpression.add(sideB, segmentY);
                targetSide = TriangleSide.SideB;
                markedSide = TriangleSide.SideC;
            } else if (given == QuadrilateralProperty.Height
                    || trapezoidType == ShapeType.RightTrapezoid && given == QuadrilateralProperty.SideC) {
                thirdSource = QuadrilateralProperty.SegmentY;
                baseSolverP = diagonal2;
                baseSide = TriangleSide.SideC;
                targetSolverP = CompositeExpression.add(sideB, segmentY);
                targetSide = TriangleSide.SideB;
                markedSide = TriangleSide.SideA;
            } else if (given == QuadrilateralProperty.SegmentY || given == QuadrilateralProperty.SideB) {
                // With SegmentY or SideB given, the diagonal, the height or leg, and the other
                // base part are the sources. Diagonal2 is listed third here rather than first.
                firstSource = trapezoidType == ShapeType.RightTrapezoid ? QuadrilateralProperty.SideC : QuadrilateralProperty.Height;
                if (given == QuadrilateralProperty.SideB) {
                    secondSource = QuadrilateralProperty.SegmentY;
                }
                thirdSource = QuadrilateralProperty.Diagonal2;
                baseSolverP = diagonal2;
                baseSide = TriangleSide.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                targetSide = TriangleSide.SideA;
                markedSide = TriangleSide.SideB;
            }
            if (baseSolverP != null && targetSolverP != null) {
                buildDiag2SideBTriangle();
                solver2 = diag2SideBTriangle;

                if (trapezoidType == ShapeType.Trapezoid) {
                    problemType = ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideB;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    problemType = ProblemType.RightTrapezoidRightTriangleDiagonal2AndHeightAndSideB;
                }
            }
        }
        // solver2 stays null when the target/base pair or the given property matches no branch, so
        // unsupported combinations write nothing.
        if (solver2 != null) {
            solver2.setProblemType(problemType);
            solver2.setUnknownSide(markedSide);
            // The base value is stored unmarked and the target value marked, so the solver can
            // tell which input was supplied here. The order of these calls keeps that flag paired
            // with the right side.
            solver2.setInputMarked(false);
            // Both inputs are set by ordinal of TriangleSide. This assumes those ordinals match
            // the solver's side indices.
            solver2.setValue(baseSide.ordinal(), baseSolverP);
            solver2.setInputMarked(true);
            solver2.setValue(targetSide.ordinal(), targetSolverP);
            // Everything below runs only if the triangle solver managed to derive the marked side
            // from the two values just set. Otherwise the cell for the given property is left
            // untouched.
            if (solver2.getValue(markedSide.ordinal()) != null) {
                resetCell(gi);
                solver2.buildSteps(markedSide.ordinal());
                setFormula(gi, solver2.getFormula(markedSide.ordinal()));
                MathNode mathNode = solver2.getValue(markedSide.ordinal());
                // Sources and the Pythagorean hint are recorded only when the solver produced more
                // than one step. A single-step result gets just the formula and value.
                if (solver2.getSteps(markedSide.ordinal()).size() > 1) {
                    setSources(gi, new int[]{firstSource.ordinal(), secondSource.ordinal(), thirdSource.ordinal()});
                    // For the Diagonal2 triangles no problem type is assigned to isosceles
                    // trapezoids, so problemType stays null and no hint line is added.
                    if (problemType != null) {
                        Hint hint = HintFactory.createDefaultHint(adjustResult(problemType).ordinal(),
                                new ArrayList<>(Arrays.asList(
                                        resolveIndex(firstSource.ordinal()),
                                        resolveIndex(secondSource.ordinal()),
                                        resolveIndex(thirdSource.ordinal()))),
                                new ArrayList<>(Arrays.asList(resolveIndex(gi))),
                                TheoremKind.PythagoreanTheorem);
                        // The hint goes at index 0 so it comes before the solver steps appended
                        // next.
                        getSteps(gi).insert(0, new MathLine(hint));
                    }
                    U_appendSteps(gi, solver2, markedSide);
                }
                // 把直角三角形的边换算回梯形的条件
                if (target == QuadrilateralProperty.Diagonal2 && base == QuadrilateralProperty.SideB) {
                    if (given == QuadrilateralProperty.SegmentY) {
                        mathNode = CompositeExpression.subtract(mathNode, sideB);
                        getSteps(gi).add(new MathLine(shape.equation(given.ordinal(), mathNode)));
                    } else if (given == QuadrilateralProperty.SideB) {
                        mathNode = CompositeExpression.subtract(mathNode, segmentY);
                        getSteps(gi).add(new MathLine(shape.equation(given.ordinal(), mathNode)));
                    }
                } else if (target == QuadrilateralProperty.Diagonal2 && base == QuadrilateralProperty.SideA && trapezoidType != ShapeType.RightTrapezoid) {
                    if (given == QuadrilateralProperty.SegmentX) {
                        // Here the leg is sideA − segmentX, so segmentX = sideA − leg. For
                        // example, sideA = 10 and a leg of 6 give segmentX = 4. With given SideA
                        // the relation is reversed: sideA = segmentX + leg.
                        mathNode = CompositeExpression.subtract(sideA, mathNode);
                        getSteps(gi).add(new MathLine(shape.equation(given.ordinal(), mathNode)));
                    } else if (given == QuadrilateralProperty.SideA) {
                        mathNode = CompositeExpression.add(segmentX, mathNode);
                        getSteps(gi).add(new MathLine(shape.equation(given.ordinal(), mathNode)));
                    }
                } else if (target == QuadrilateralProperty.Diagonal1 && base == QuadrilateralProperty.SideB && trapezoidType != ShapeType.RightTrapezoid) {
                    if (given == QuadrilateralProperty.SegmentX) {
                        mathNode = CompositeExpression.subtract(mathNode, sideB);
                        getSteps(gi).add(new MathLine(shape.equation(given.ordinal(), mathNode)));
                    } else if (given == QuadrilateralProperty.SideB) {
                        mathNode = CompositeExpression.subtract(mathNode, segmentX);
                        getSteps(gi).add(new MathLine(shape.equation(given.ordinal(), mathNode)));
                    }
                } else if (target == QuadrilateralProperty.Diagonal1 && base == QuadrilateralProperty.SideA) {
                    // In isosceles trapezoids both foot segments are segmentX, so SegmentX takes
                    // the place of SegmentY in this triangle.
                    if (given == QuadrilateralProperty.SegmentY
                            || given == QuadrilateralProperty.SegmentX && trapezoidType == ShapeType.IsoscelesTrapezoid) {
                        mathNode = CompositeExpression.subtract(sideA, mathNode);
                        getSteps(gi).add(new MathLine(shape.equation(given.ordinal(), mathNode)));
                    } else if (given == QuadrilateralProperty.SideA) {
                        mathNode = CompositeExpression.add(trapezoidType != ShapeType.IsoscelesTrapezoid ? segmentY : segmentX, mathNode);
                        getSteps(gi).add(new MathLine(shape.equation(given.ordinal(), mathNode)));
                    }
                }
                // The value is stored whether or not extra steps were written.
                setCell(gi, mathNode);
                finishCell(gi);
            }
        }
    }
}
