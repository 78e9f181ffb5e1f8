package app.triangle2;

import java.util.ArrayList;
import math.MathNode;
import math.MathUtils;

/**
 * Picks, for one still-unknown quadrilateral property, the first rule whose inputs are all present
 * and runs the matching solve step. The inputs are a list of property ordinals. The shape flags
 * kind2 and trapezoidType gate which rules apply.
 */
public class TrapezoidSolver extends AbstractFormula {
    private TriangleKind kind2;
    private MathNode segmentX, segmentY;
    private ShapeType trapezoidType;

    private enum TriangleKind { Right, Isosceles }

    // Rule matching that, given the set of known quadrilateral properties, picks the next solving step.
    private boolean deduceFact(QuadrilateralProperty property, ArrayList conditions) {
        // An ordinal already in the list counts as known, so nothing is solved again. This check
        // is what lets a caller keep calling until every property reports false.
        if (conditions.contains(property.ordinal())) {
            return false;
        }
        // Within each case the rules are tried top to bottom and the first match wins. Reordering
        // them changes which formula produces a value when several could apply, so floating-point
        // results may differ slightly.
        switch (property) {
            case SideA:
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()))
                {
                    solveIsoscelesSide(QuadrilateralProperty.SideA);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()))
                {
                    solveFromSide(QuadrilateralProperty.SideA);
                    return true;
                }

                // Unlike the other rules, this one reads knownValues for Height and Diagonal1, not
                // the conditions argument. It can therefore fire on facts the caller did not pass
                // in. The same holds for the matching rule under SideB.
                if (trapezoidType == ShapeType.IsoscelesTrapezoid && knownValues.contains(QuadrilateralProperty.Height.ordinal()) && knownValues.contains(QuadrilateralProperty.Diagonal1.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideA);
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal())
                )
                {
                    solveIsoscelesSide2(QuadrilateralProperty.SideA);
                    return true;
                }

                if (kind2 == TriangleKind.Right &&
                        conditions.contains(QuadrilateralProperty.SideB.ordinal()) &&
                        ((getSideThree() == QuadrilateralProperty.Alpha && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())) ||
                                (getSideThree() == QuadrilateralProperty.Beta && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))))
                {

                    solveRightSide(QuadrilateralProperty.SideA);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())
                )
                {
                    solveLinearSide(QuadrilateralProperty.SideA);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal())
                )
                {
                    solveHeight(QuadrilateralProperty.SideA);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()))
                {
                    fillTriangle(QuadrilateralProperty.SideA,QuadrilateralProperty.Diagonal2);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    fillTriangle(QuadrilateralProperty.SideA,QuadrilateralProperty.Diagonal1);
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    fillTriangle(QuadrilateralProperty.SideA,QuadrilateralProperty.Diagonal1);
                    return true;
                }

                // In a RightTrapezoid, SideC stands in for Height and the SegmentX requirement is
                // dropped. This relaxation recurs in every rule below built the same way.
                if ((conditions.contains(QuadrilateralProperty.Height.ordinal()) || (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal())))
                        && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal())
                        && (conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) || trapezoidType == ShapeType.RightTrapezoid)
                )
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideA);
                    return true;
                }

                if ((conditions.contains(QuadrilateralProperty.Height.ordinal()) || (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal())))
                        && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())
                )
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideA);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal()))
                {
                    solveTriangleWithAlpha(QuadrilateralProperty.SideA,QuadrilateralProperty.Beta);
                    return true;
                }

                // The Alpha-based rules are skipped for RightTrapezoid. Those shapes reach the
                // side through the rules guarded on trapezoidType above.
                if (trapezoidType != ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()))
                {
                    solveTriangleWithAlpha(QuadrilateralProperty.SideA,QuadrilateralProperty.Alpha);
                    return true;
                }
                // No SideA rule matched. Control falls to the shared return false after the
                // switch.
                break;
            case SideB:
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()))
                {
                    solveIsoscelesSide(QuadrilateralProperty.SideB);
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))
                {
                    solveIsoscelesSideB();

                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()))
                {
                    solveFromSide(QuadrilateralProperty.SideB);
                    return true;
                }

                if (trapezoidType == ShapeType.IsoscelesTrapezoid && knownValues.contains(QuadrilateralProperty.Height.ordinal()) && knownValues.contains(QuadrilateralProperty.Diagonal1.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideB);
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal())
                )
                {
                    solveIsoscelesSide2(QuadrilateralProperty.SideB);
                    return true;
                }

                if (kind2 == TriangleKind.Right &&
                        conditions.contains(QuadrilateralProperty.SideA.ordinal()) &&
                        ((getSideThree() == QuadrilateralProperty.Alpha && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())) ||
                                (getSideThree() == QuadrilateralProperty.Beta && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))))
                {

                    solveRightSide(QuadrilateralProperty.SideB);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())
                )
                {
                    solveLinearSide(QuadrilateralProperty.SideB);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.SideA.ordinal())
                )
                {
                    solveHeight(QuadrilateralProperty.SideB);
                    return true;
                }

                if ((conditions.contains(QuadrilateralProperty.Height.ordinal()) || (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal())))
                        && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal())
                        && (conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) || trapezoidType == ShapeType.RightTrapezoid))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideB);
                    return true;
                }

                if ((conditions.contains(QuadrilateralProperty.Height.ordinal()) || (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal())))
                        && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())
                )
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideB);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()))
                {
                    solveDiagonal(property, QuadrilateralProperty.Beta, QuadrilateralProperty.SideD, QuadrilateralProperty.Beta, QuadrilateralProperty.Diagonal2);
                    return true;
                }

                if (trapezoidType != ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    solveDiagonal(property, QuadrilateralProperty.Alpha, QuadrilateralProperty.SideC, QuadrilateralProperty.Alpha, QuadrilateralProperty.Diagonal1);
                    return true;
                }

                break;
            case SideC:
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()))
                {
                    solveIsoscelesSide(QuadrilateralProperty.SideC);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()))
                {
                    solveFromSide(QuadrilateralProperty.SideC);
                    return true;
                }

                // The nearlyEquals guard keeps the right-triangle step from running when SegmentX
                // is close to zero. Leaving it out would let the step run on a degenerate
                // triangle. The same guard appears wherever SegmentX or SegmentY feeds
                // solveRightTriangle or solveTrigonometric for a side or Height.
                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) && segmentX != null && !MathUtils.nearlyEquals(segmentX.getValue(), 0.0))
                {
                    solveRightTriangle(QuadrilateralProperty.SideC, QuadrilateralProperty.SideC);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal())
                )
                {
                    solveTrigonometric(QuadrilateralProperty.SideC, QuadrilateralProperty.Height);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()) && segmentX != null && !MathUtils.nearlyEquals(segmentX.getValue(), 0.0))
                {
                    solveTrigonometric(QuadrilateralProperty.SideC, QuadrilateralProperty.SegmentX);
                    return true;
                }

                if (trapezoidType != ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()))
                {
                    solveTriangleWithAlpha(QuadrilateralProperty.SideC,QuadrilateralProperty.Alpha);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()))
                {
                    fillTriangle(QuadrilateralProperty.SideC,QuadrilateralProperty.Diagonal2);
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    fillTriangle(QuadrilateralProperty.SideC, QuadrilateralProperty.Diagonal1);
                    return true;
                }

                if (trapezoidType != ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    solveDiagonal(property, QuadrilateralProperty.Alpha, QuadrilateralProperty.SideB, QuadrilateralProperty.Alpha, QuadrilateralProperty.Diagonal1);
                    return true;
                }

                // Only the side that getSideOne() names can be solved here. The rule needs
                // Perimeter, Area and the getSideTwo() side to be known.
                if (kind2 == TriangleKind.Right &&
                        property == getSideOne() &&
                        conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) &&
                        conditions.contains(QuadrilateralProperty.Area.ordinal()) &&
                        conditions.contains(getSideTwo().ordinal())
                )
                {
                    solveRightTrapezoid();
                    // This is the only rule whose success depends on the result. It returns true
                    // only if solveRightTrapezoid actually stored a value for the property, so a
                    // caller sees false when that step produced nothing.
                    return getCellValue(property.ordinal()) != null;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()))
                {
                    solveIsoscelesSideC();
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()))
                {
                    solveSideCD(property);
                    return true;
                }

                if (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideA);
                    return true;
                }

                if (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideB);
                    return true;
                }

                if (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideA);
                    return true;
                }

                if (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideB);
                    return true;
                }
                break;
            case SideD:
                // For an isosceles shape with SideA, SideB and Perimeter known, SideD is
                // deliberately not solved here and false is returned. Later rules in this case are
                // not tried.
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()))
                {
                    return false;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()))
                {
                    solveFromSide(QuadrilateralProperty.SideD);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) && segmentY != null && !MathUtils.nearlyEquals(segmentY.getValue(), 0.0))
                {
                    solveRightTriangle(QuadrilateralProperty.SideD, QuadrilateralProperty.SideD);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal())
                )
                {
                    solveTrigonometric(QuadrilateralProperty.SideD, QuadrilateralProperty.Height);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal()) && segmentY != null && !MathUtils.nearlyEquals(segmentY.getValue(), 0.0))
                {
                    solveTrigonometric(QuadrilateralProperty.SideD, QuadrilateralProperty.SegmentY);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal()))
                {
                    solveTriangleWithAlpha(QuadrilateralProperty.SideD,QuadrilateralProperty.Beta);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    fillTriangle(QuadrilateralProperty.SideD,QuadrilateralProperty.Diagonal1);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()))
                {
                    solveDiagonal(property, QuadrilateralProperty.Beta, QuadrilateralProperty.SideB, QuadrilateralProperty.Beta, QuadrilateralProperty.Diagonal2);
                    return true;
                }

                if (kind2 == TriangleKind.Right &&
                        property == getSideOne() &&
                        conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) &&
                        conditions.contains(QuadrilateralProperty.Area.ordinal()) &&
                        conditions.contains(getSideTwo().ordinal()))
                {
                    // Unlike the SideC twin above, this returns true without checking that a value
                    // was stored.
                    solveRightTrapezoid();
                    return true;
                }

                // kind2.Isosceles reads the enum constant through the field. It compares the same
                // as TriangleKind.Isosceles, and evaluating it does not throw when kind2 is null.
                // The effect is an early false, so solveSideCD is never reached for isosceles
                // shapes.
                if (kind2 == kind2.Isosceles && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()))
                {
                    return false;
                }

                if (conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()))
                {
                    solveSideCD(property);
                    return true;
                }
                break;
            case Diagonal1:
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal()))
                {
                    solveTriangleWithAlpha(QuadrilateralProperty.Diagonal1,QuadrilateralProperty.Beta);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && (
                        conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) ||
                                (trapezoidType == ShapeType.IsoscelesTrapezoid && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))) &&
                        (conditions.contains(QuadrilateralProperty.Height.ordinal()) ||
                                (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal())))
                )
                {
                    // The target and the first argument are the same here, unlike the side-solving
                    // calls that pass the diagonal separately. The helper evidently distinguishes
                    // solving the hypotenuse from solving a leg by this pair.
                    deriveRightTriangleRelation(QuadrilateralProperty.Diagonal1, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideA);
                    return true;
                }


                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && (
                        conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) || trapezoidType == ShapeType.RightTrapezoid) &&
                        (conditions.contains(QuadrilateralProperty.Height.ordinal()) ||
                                (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal()))))
                {
                    deriveRightTriangleRelation(QuadrilateralProperty.Diagonal1, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideB);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal())
                )
                {
                    fillTriangle(QuadrilateralProperty.Diagonal1, QuadrilateralProperty.Diagonal1);
                    return true;
                }
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()))
                {
                    fillTriangle(QuadrilateralProperty.Diagonal1, QuadrilateralProperty.Diagonal1);
                    return true;
                }

                if (trapezoidType != ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()))
                {
                    // The argument order differs from the SideB and SideC callers. This variant
                    // passes SideB and SideC as the known pair and Alpha last.
                    solveDiagonal(property, QuadrilateralProperty.Alpha,
                            QuadrilateralProperty.SideB, QuadrilateralProperty.SideC, QuadrilateralProperty.Alpha);
                    return true;
                }
                break;

            case Diagonal2:

                if (trapezoidType != ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()))
                {
                    solveTriangleWithAlpha(QuadrilateralProperty.Diagonal2,QuadrilateralProperty.Alpha);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && (
                        conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) || trapezoidType == ShapeType.RightTrapezoid) &&
                        (conditions.contains(QuadrilateralProperty.Height.ordinal()) ||
                                (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal()))))
                {
                    deriveRightTriangleRelation(QuadrilateralProperty.Diagonal2, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideA);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) && (
                        conditions.contains(QuadrilateralProperty.Height.ordinal()) ||
                                (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal()))))
                {
                    deriveRightTriangleRelation(QuadrilateralProperty.Diagonal2, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideB);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal())
                )
                {
                    fillTriangle(QuadrilateralProperty.Diagonal2, QuadrilateralProperty.Diagonal2);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()))
                {
                    solveDiagonal(property, QuadrilateralProperty.Beta,
                            QuadrilateralProperty.SideB, QuadrilateralProperty.Beta, QuadrilateralProperty.SideD);
                    return true;
                }
                break;
            case Area:
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal())
                )
                {
                    calculateAreaFromSidesAndHeight();
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()))
                {
                    calculateIsoscelesArea();
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()))
                {
                    calculateAreaFromFourSides();
                    return true;
                }
                break;
            case Perimeter:
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal())
                )
                {
                    solveIsoscelesTriangle();
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal())
                )
                {
                    solveQuadrilateral();
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()))
                {
                    solveIsoscelesHeight();
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal())
                        && conditions.contains(QuadrilateralProperty.SideD.ordinal()))
                {
                    solveHeightFromSides();
                    return true;
                }
                break;
            case Alpha:

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal())
                )
                {
                    computeTrigRelation(QuadrilateralProperty.Alpha, QuadrilateralProperty.Height, QuadrilateralProperty.SideC);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal())
                )
                {
                    computeTrigRelation(QuadrilateralProperty.Alpha, QuadrilateralProperty.SegmentX, QuadrilateralProperty.SideC);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal())
                )
                {
                    computeTrigRelation(QuadrilateralProperty.Alpha, QuadrilateralProperty.Height, QuadrilateralProperty.SegmentX);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()))
                {
                    solveQuantity(QuadrilateralProperty.Alpha);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    solveDiagonal(property, QuadrilateralProperty.Alpha,QuadrilateralProperty.SideB,QuadrilateralProperty.SideC
                            ,QuadrilateralProperty.Diagonal1);
                    return true;
                }
                break;
            case Beta:

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal())
                )
                {
                    computeTrigRelation(QuadrilateralProperty.Beta, QuadrilateralProperty.Height, QuadrilateralProperty.SideD);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())
                )
                {
                    computeTrigRelation(QuadrilateralProperty.Beta, QuadrilateralProperty.SegmentY, QuadrilateralProperty.SideD);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())
                )
                {
                    computeTrigRelation(QuadrilateralProperty.Beta, QuadrilateralProperty.Height, QuadrilateralProperty.SegmentY);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    solveQuantity(QuadrilateralProperty.Beta);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()))
                {
                    solveDiagonal(property, QuadrilateralProperty.Beta,QuadrilateralProperty.SideB,QuadrilateralProperty.SideD
                            ,QuadrilateralProperty.Diagonal2);
                    return true;
                }
                break;
            case SegmentX:
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal())
                )
                {
                    solveIsoscelesSide2(QuadrilateralProperty.SegmentX);
                    return true;
                }
                if (kind2 == TriangleKind.Right && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal())
                )
                {
                    // With SideA and SideB known in a Right shape, SegmentX is solvable only when
                    // getSideThree() is Beta. Otherwise the method stops with false and does not
                    // try the general rules below.
                    if (getSideThree() == QuadrilateralProperty.Beta)
                    {
                        solveRightSide(QuadrilateralProperty.SegmentX);
                        return true;
                    }
                    // Returning here blocks solveLinearSide and the others for this combination,
                    // even if SegmentY is also known.
                    return false;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal())
                )
                {
                    solveLinearSide(QuadrilateralProperty.SegmentX);
                    return true;
                }


                if (conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal())
                )
                {
                    solveRightTriangle(QuadrilateralProperty.SegmentX, QuadrilateralProperty.SideC);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal())
                )
                {
                    solveTrigonometric(QuadrilateralProperty.SegmentX, QuadrilateralProperty.SideC);
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal())
                )
                {
                    solveTrigonometric(QuadrilateralProperty.SegmentX, QuadrilateralProperty.Height);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal())
                )
                {
                    solveScalene();
                    return true;
                }

                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal())
                )
                {
                    solveSegmentX();
                    return true;
                }
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal())&& conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    solveSegmentFromSide(QuadrilateralProperty.SideA);
                    return true;
                }
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal())&& conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()))
                {
                    solveSegmentFromSide(QuadrilateralProperty.SideB);
                    return true;
                }
                if (trapezoidType != ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal()) && conditions.contains(QuadrilateralProperty.SideA.ordinal())) {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideA);
                    return true;
                }

                // The nested check on SideB only narrows the rule. When SideB is absent, control
                // continues to the isosceles SideA rule below.
                if (trapezoidType != ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal())) {
                    if (conditions.contains(QuadrilateralProperty.SideB.ordinal())) {
                        deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideB);
                        return true;
                    }
                }
                if (trapezoidType == ShapeType.IsoscelesTrapezoid && conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal()) &&
                        conditions.contains(QuadrilateralProperty.SideA.ordinal())) {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideA);
                    return true;
                }
                break;
            case SegmentY:
                // For an isosceles shape with SideA and SideB known, SegmentY is never solved and
                // false is returned at once.
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal())
                )
                {
                    return false;
                }
                if (kind2 == TriangleKind.Right && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal())
                )
                {
                    // This mirrors the SegmentX case, but the right-angle side must be Alpha for
                    // SegmentY to be solvable.
                    if (getSideThree() == QuadrilateralProperty.Alpha)
                    {
                        solveRightSide(QuadrilateralProperty.SegmentY);
                        return true;
                    }
                    return false;
                }
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal())
                )
                {
                    solveLinearSide(QuadrilateralProperty.SegmentY);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Height.ordinal())
                )
                {
                    solveRightTriangle(QuadrilateralProperty.SegmentY, QuadrilateralProperty.SideD);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal())
                )
                {
                    solveTrigonometric(QuadrilateralProperty.SegmentY, QuadrilateralProperty.SideD);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal())
                )
                {
                    solveTrigonometric(QuadrilateralProperty.SegmentY, QuadrilateralProperty.Height);
                    return true;
                }
                // In a RightTrapezoid, SideC substitutes for Height, as in the Diagonal rules. The
                // nested ifs fall through to the next rule when Diagonal2 or SideB is missing.
                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) || (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal()))) {
                    if (conditions.contains(QuadrilateralProperty.Diagonal2.ordinal())) {
                        if (conditions.contains(QuadrilateralProperty.SideB.ordinal())) {
                            deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideB);
                            return true;
                        }
                    }
                }
                if (conditions.contains(QuadrilateralProperty.Height.ordinal()) || (trapezoidType == ShapeType.RightTrapezoid && conditions.contains(QuadrilateralProperty.SideC.ordinal()))) {
                    if (conditions.contains(QuadrilateralProperty.Diagonal1.ordinal())) {
                        if (conditions.contains(QuadrilateralProperty.SideA.ordinal())) {
                            deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideA);
                            return true;
                        }
                    }
                }
                break;
            case Height:
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal())
                )
                {
                    // Height from SideA, SideB and Area is tried first, ahead of every
                    // right-triangle route.
                    applyRatioRule();
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) && segmentX != null && !MathUtils.nearlyEquals(segmentX.getValue(), 0.0))
                {
                    solveRightTriangle(QuadrilateralProperty.Height, QuadrilateralProperty.SideC);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) && segmentY != null && !MathUtils.nearlyEquals(segmentY.getValue(), 0.0))
                {
                    solveRightTriangle(QuadrilateralProperty.Height, QuadrilateralProperty.SideD);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal())
                )
                {
                    solveTrigonometric(QuadrilateralProperty.Height, QuadrilateralProperty.SideC);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) && conditions.contains(QuadrilateralProperty.Alpha.ordinal()) && segmentX != null && !MathUtils.nearlyEquals(segmentX.getValue(), 0.0))
                {
                    solveTrigonometric(QuadrilateralProperty.Height, QuadrilateralProperty.SegmentX);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal())
                )
                {
                    solveTrigonometric(QuadrilateralProperty.Height, QuadrilateralProperty.SideD);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) && conditions.contains(QuadrilateralProperty.Beta.ordinal()) && segmentY != null && !MathUtils.nearlyEquals(segmentY.getValue(), 0.0)
                )
                {
                    solveTrigonometric(QuadrilateralProperty.Height, QuadrilateralProperty.SegmentY);
                    return true;
                }
                // SegmentX stands in for SegmentY only in an IsoscelesTrapezoid, where both
                // offsets are equal in length.
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && (conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) || (trapezoidType == ShapeType.IsoscelesTrapezoid
                        && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal())
                )
                {
                    deriveRightTriangleRelation(QuadrilateralProperty.Height, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideA);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && (conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) || trapezoidType == ShapeType.RightTrapezoid) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal())
                )
                {
                    deriveRightTriangleRelation(QuadrilateralProperty.Height, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideB);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && (conditions.contains(QuadrilateralProperty.SegmentX.ordinal()) || trapezoidType == ShapeType.RightTrapezoid) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal())
                )
                {
                    deriveRightTriangleRelation(QuadrilateralProperty.Height, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideA);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentY.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal())
                )
                {
                    deriveRightTriangleRelation(QuadrilateralProperty.Height, QuadrilateralProperty.Diagonal2, QuadrilateralProperty.SideB);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal2.ordinal())
                )
                {
                    fillTriangle(QuadrilateralProperty.Height, QuadrilateralProperty.Diagonal2);
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal()) && conditions.contains(QuadrilateralProperty.Diagonal1.ordinal())
                )
                {
                    fillTriangle(QuadrilateralProperty.Height, QuadrilateralProperty.Diagonal1);
                    return true;
                }
                // Height from Perimeter, Area and SideC for an isosceles shape. The general
                // four-side variant follows and additionally needs SideD.
                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal())
                )
                {
                    applyRatioFromProduct();
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal())
                )
                {
                    applySumFromRatio();
                    return true;
                }
                break;
        }
        // Reached when the property has no case or no rule matched. The caller should read false
        // as "nothing deduced this pass."
        return false;
    }

}
