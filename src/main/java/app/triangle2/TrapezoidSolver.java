package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import app.formula.FormatState;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import geometry.EquationSolver;
import geometry.EquationVariable;
import geometry.QuadraticFunction;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprTags;
import math.Formulas;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import math.TrigFunction;
import static app.triangle2.QuadrilateralProperty.Alpha;
import static app.triangle2.QuadrilateralProperty.Beta;
import static app.triangle2.QuadrilateralProperty.Diagonal1;
import static app.triangle2.QuadrilateralProperty.Diagonal2;
import static app.triangle2.QuadrilateralProperty.Height;
import static app.triangle2.QuadrilateralProperty.SideC;
import static app.triangle2.QuadrilateralProperty.SideD;

public class TrapezoidSolver extends AbstractFormula {
    private TrapezoidFormulas2 shape;
    private TriangleFormulas2 altCalculator2;
    private TriangleKind kind2;
    private MathNode diagonal1;
    private MathNode diagonal2;
    private MathNode alpha;
    private MathNode beta;
    private MathNode segmentX;
    private MathNode segmentY;
    private ShapeType trapezoidType;
    private TrapezoidFormulas2 altCalculator;
    private TriangleFormulas2 alphaSolution;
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
    private MathNode sideA;
    private MathNode sideB;
    private MathNode height;
    private MathNode sideC;
    private QuadrilateralProperty currentSide;
    private TriangleSolver2 alphaTriangle;
    private TriangleSolver2 betaTriangle;
    private MathNode sideD;
    private TrapezoidFormulas2 alternativeShape;

    // Fills in the values implied by a right or an isosceles trapezoid.
    private void propagateConstraints(ArrayList<Integer> knownVals) {
        {
            // The right-trapezoid rules apply only when the shape is a Trapezoid, because the
            // variant that says which leg is perpendicular comes from that class. If it is any
            // other TrapezoidFormulas2, nothing is derived here.
            if (kind2 == TriangleKind.Right && shape instanceof Trapezoid) {
                // With variant Alpha the perpendicular leg is side c. That leg equals the height,
                // the segment next to it is zero, and alpha is 90 degrees.
                if (((Trapezoid) shape).getVariant() == QuadrilateralProperty.Alpha) {
                    // Copies only in the direction where one value is known and the other is not.
                    // If both are known, neither is overwritten, so a user value that disagrees is
                    // left as it was.
                    if (knownVals.contains(SideC.ordinal()) && !knownVals.contains(Height.ordinal())) {
                        setCell(Height.ordinal(), getCellValue(SideC.ordinal()));
                        // The index is added to knownVals right away so that later checks in this
                        // pass see it as known. The caller's list is changed in place.
                        knownVals.add(Height.ordinal());
                        markOutput(Height.ordinal());
                        beginCalculation(Height.ordinal());
                        // The calculation shows a first line naming the equal property, then a
                        // line with the value. The value is read back through getCellValue after
                        // setLeft, so setLeft must run before this line.
                        getCalculations(Height.ordinal()).addLine(new MathLine(shape.formatTermAt(Height.ordinal(), SideC.ordinal()), 0, 1));
                        getCalculations(Height.ordinal()).addLine(new MathLine(shape.formatTerm(Height.ordinal(), getCellValue(Height.ordinal())), 0, 1));
                        endCalculation(Height.ordinal());
                    } else if (knownVals.contains(Height.ordinal()) && !knownVals.contains(SideC.ordinal())) {
                        setCell(SideC.ordinal(), getCellValue(Height.ordinal()));
                        knownVals.add(SideC.ordinal());
                        markOutput(SideC.ordinal());
                        beginCalculation(SideC.ordinal());
                        getCalculations(SideC.ordinal()).addLine(new MathLine(shape.formatTermAt(SideC.ordinal(), Height.ordinal()), 0, 1));
                        getCalculations(SideC.ordinal()).addLine(new MathLine(shape.formatTerm(SideC.ordinal(), getCellValue(SideC.ordinal())), 0, 1));
                        endCalculation(SideC.ordinal());
                    }
                    // The segment is always zero here, whatever else is known. A known segment is
                    // kept and never compared with zero.
                    if (!knownVals.contains(QuadrilateralProperty.SegmentX.ordinal())) {
                        // The segment is assigned to the field and not through setLeft. The value
                        // line below then reads it through getCellValue, which must return this
                        // field for the same index.
                        segmentX = new FractionExpression(0L);
                        knownVals.add(QuadrilateralProperty.SegmentX.ordinal());
                        markOutput(QuadrilateralProperty.SegmentX.ordinal());
                        beginCalculation(QuadrilateralProperty.SegmentX.ordinal());
                        getCalculations(QuadrilateralProperty.SegmentX.ordinal()).addLine(new MathLine(shape.formatTerm(QuadrilateralProperty.SegmentX.ordinal(), getCellValue(QuadrilateralProperty.SegmentX.ordinal())), 0, 1));
                        endCalculation(QuadrilateralProperty.SegmentX.ordinal());
                    }
                    if (!knownVals.contains(QuadrilateralProperty.Alpha.ordinal())) {
                        // The angle is stored as 90. The number implies degrees, so 90 marks the
                        // right angle at the perpendicular leg.
                        alpha = new FractionExpression(90L);
                        knownVals.add(QuadrilateralProperty.Alpha.ordinal());
                        markOutput(QuadrilateralProperty.Alpha.ordinal());
                        beginCalculation(QuadrilateralProperty.Alpha.ordinal());
                        getCalculations(QuadrilateralProperty.Alpha.ordinal()).addLine(new MathLine(shape.formatTerm(QuadrilateralProperty.Alpha.ordinal(), getCellValue(QuadrilateralProperty.Alpha.ordinal())), 0, 1));
                        endCalculation(QuadrilateralProperty.Alpha.ordinal());
                    }
                } else if (((Trapezoid) shape).getVariant() == QuadrilateralProperty.Beta) {
                    if (knownVals.contains(SideD.ordinal()) && !knownVals.contains(Height.ordinal())) {
                        setCell(Height.ordinal(), getCellValue(SideD.ordinal()));
                        knownVals.add(Height.ordinal());
                        markOutput(Height.ordinal());
                        beginCalculation(Height.ordinal());
                        getCalculations(Height.ordinal()).addLine(new MathLine(shape.formatTermAt(Height.ordinal(), SideD.ordinal()), 0, 1));
                        getCalculations(Height.ordinal()).addLine(new MathLine(shape.formatTerm(Height.ordinal(), getCellValue(Height.ordinal())), 0, 1));
                        endCalculation(Height.ordinal());
                    } else if (knownVals.contains(Height.ordinal()) && !knownVals.contains(SideD.ordinal())) {
                        setCell(SideD.ordinal(), getCellValue(Height.ordinal()));
                        knownVals.add(SideD.ordinal());
                        markOutput(SideD.ordinal());
                        beginCalculation(SideD.ordinal());
                        getCalculations(SideD.ordinal()).addLine(new MathLine(shape.formatTermAt(SideD.ordinal(), Height.ordinal()), 0, 1));
                        getCalculations(SideD.ordinal()).addLine(new MathLine(shape.formatTerm(SideD.ordinal(), getCellValue(SideD.ordinal())), 0, 1));
                        endCalculation(SideD.ordinal());
                    }
                    if (!knownVals.contains(QuadrilateralProperty.SegmentY.ordinal())) {
                        segmentY = new FractionExpression(0L);
                        knownVals.add(QuadrilateralProperty.SegmentY.ordinal());
                        markOutput(QuadrilateralProperty.SegmentY.ordinal());
                        beginCalculation(QuadrilateralProperty.SegmentY.ordinal());
                        getCalculations(QuadrilateralProperty.SegmentY.ordinal()).addLine(new MathLine(shape.formatTerm(QuadrilateralProperty.SegmentY.ordinal(), getCellValue(QuadrilateralProperty.SegmentY.ordinal())), 0, 1));
                        endCalculation(QuadrilateralProperty.SegmentY.ordinal());
                    }
                    if (!knownVals.contains(QuadrilateralProperty.Beta.ordinal())) {
                        beta = new FractionExpression(90L);
                        knownVals.add(QuadrilateralProperty.Beta.ordinal());
                        markOutput(QuadrilateralProperty.Beta.ordinal());
                        beginCalculation(QuadrilateralProperty.Beta.ordinal());
                        getCalculations(QuadrilateralProperty.Beta.ordinal()).addLine(new MathLine(shape.formatTerm(QuadrilateralProperty.Beta.ordinal(), getCellValue(QuadrilateralProperty.Beta.ordinal())), 0, 1));
                        endCalculation(QuadrilateralProperty.Beta.ordinal());
                    }
                }
            } else if (kind2 == TriangleKind.Isosceles && shape instanceof TrapezoidFormulas) {
                // The four pairs are independent of one another, so their order does not matter.
                // Within a pair, the first branch wins only when one side is known and the other
                // is not.
                if (knownVals.contains(Diagonal1.ordinal()) && !knownVals.contains(Diagonal2.ordinal())) {
                    setCell(Diagonal2.ordinal(), getCellValue(Diagonal1.ordinal()));
                    knownVals.add(Diagonal2.ordinal());
                    markOutput(Diagonal2.ordinal());
                    beginCalculation(Diagonal2.ordinal());
                    getCalculations(Diagonal2.ordinal()).addLine(new MathLine(shape.formatTermAt(Diagonal2.ordinal(), Diagonal1.ordinal()), 0, 1));
                    getCalculations(Diagonal2.ordinal()).addLine(new MathLine(shape.formatTerm(Diagonal2.ordinal(), getCellValue(Diagonal2.ordinal())), 0, 1));
                    endCalculation(Diagonal2.ordinal());
                } else if (knownVals.contains(Diagonal2.ordinal()) && !knownVals.contains(Diagonal1.ordinal())) {
                    setCell(Diagonal1.ordinal(), getCellValue(Diagonal2.ordinal()));
                    knownVals.add(Diagonal1.ordinal());
                    markOutput(Diagonal1.ordinal());
                    beginCalculation(Diagonal1.ordinal());
                    getCalculations(Diagonal1.ordinal()).addLine(new MathLine(shape.formatTermAt(Diagonal1.ordinal(), Diagonal2.ordinal()), 0, 1));
                    getCalculations(Diagonal1.ordinal()).addLine(new MathLine(shape.formatTerm(Diagonal1.ordinal(), getCellValue(Diagonal1.ordinal())), 0, 1));
                    endCalculation(Diagonal1.ordinal());
                }
                if (knownVals.contains(SideC.ordinal()) && !knownVals.contains(SideD.ordinal())) {
                    setCell(SideD.ordinal(), getCellValue(SideC.ordinal()));
                    knownVals.add(SideD.ordinal());
                    markOutput(SideD.ordinal());
                    beginCalculation(SideD.ordinal());
                    getCalculations(SideD.ordinal()).addLine(new MathLine(shape.formatTermAt(SideD.ordinal(), SideC.ordinal()), 0, 1));
                    getCalculations(SideD.ordinal()).addLine(new MathLine(shape.formatTerm(SideD.ordinal(), getCellValue(SideD.ordinal())), 0, 1));
                    endCalculation(SideD.ordinal());
                } else if (knownVals.contains(SideD.ordinal()) && !knownVals.contains(SideC.ordinal())) {
                    setCell(SideC.ordinal(), getCellValue(SideD.ordinal()));
                    knownVals.add(SideC.ordinal());
                    markOutput(SideC.ordinal());
                    beginCalculation(SideC.ordinal());
                    getCalculations(SideC.ordinal()).addLine(new MathLine(shape.formatTermAt(SideC.ordinal(), SideD.ordinal()), 0, 1));
                    getCalculations(SideC.ordinal()).addLine(new MathLine(shape.formatTerm(SideC.ordinal(), getCellValue(SideC.ordinal())), 0, 1));
                    endCalculation(SideC.ordinal());
                }
                if (knownVals.contains(Alpha.ordinal()) && !knownVals.contains(Beta.ordinal())) {
                    setCell(Beta.ordinal(), getCellValue(Alpha.ordinal()));
                    knownVals.add(Beta.ordinal());
                    markOutput(Beta.ordinal());
                    beginCalculation(Beta.ordinal());
                    getCalculations(Beta.ordinal()).addLine(new MathLine(shape.formatTermAt(Beta.ordinal(), Alpha.ordinal()), 0, 1));
                    getCalculations(Beta.ordinal()).addLine(new MathLine(shape.formatTerm(Beta.ordinal(), getCellValue(Beta.ordinal())), 0, 1));
                    endCalculation(Beta.ordinal());
                } else if (knownVals.contains(Beta.ordinal()) && !knownVals.contains(Alpha.ordinal())) {
                    setCell(Alpha.ordinal(), getCellValue(Beta.ordinal()));
                    knownVals.add(Alpha.ordinal());
                    markOutput(Alpha.ordinal());
                    beginCalculation(Alpha.ordinal());
                    getCalculations(Alpha.ordinal()).addLine(new MathLine(shape.formatTermAt(Alpha.ordinal(), Beta.ordinal()), 0, 1));
                    getCalculations(Alpha.ordinal()).addLine(new MathLine(shape.formatTerm(Alpha.ordinal(), getCellValue(Alpha.ordinal())), 0, 1));
                    endCalculation(Alpha.ordinal());
                }
                // When both segments are known they stay as given, even if they differ. The same
                // holds for every pair in this block.
                if (knownVals.contains(QuadrilateralProperty.SegmentX.ordinal()) && !knownVals.contains(QuadrilateralProperty.SegmentY.ordinal())) {
                    setCell(QuadrilateralProperty.SegmentY.ordinal(), getCellValue(QuadrilateralProperty.SegmentX.ordinal()));
                    knownVals.add(QuadrilateralProperty.SegmentY.ordinal());
                    markOutput(QuadrilateralProperty.SegmentY.ordinal());
                    beginCalculation(QuadrilateralProperty.SegmentY.ordinal());
                    getCalculations(QuadrilateralProperty.SegmentY.ordinal()).addLine(new MathLine(shape.formatTermAt(QuadrilateralProperty.SegmentY.ordinal(), QuadrilateralProperty.SegmentX.ordinal()), 0, 1));
                    getCalculations(QuadrilateralProperty.SegmentY.ordinal()).addLine(new MathLine(shape.formatTerm(QuadrilateralProperty.SegmentY.ordinal(), getCellValue(QuadrilateralProperty.SegmentY.ordinal())), 0, 1));
                    endCalculation(QuadrilateralProperty.SegmentY.ordinal());
                } else if (knownVals.contains(QuadrilateralProperty.SegmentY.ordinal()) && !knownVals.contains(QuadrilateralProperty.SegmentX.ordinal())) {
                    setCell(QuadrilateralProperty.SegmentX.ordinal(), getCellValue(QuadrilateralProperty.SegmentY.ordinal()));
                    knownVals.add(QuadrilateralProperty.SegmentX.ordinal());
                    markOutput(QuadrilateralProperty.SegmentX.ordinal());
                    beginCalculation(QuadrilateralProperty.SegmentX.ordinal());
                    getCalculations(QuadrilateralProperty.SegmentX.ordinal()).addLine(new MathLine(shape.formatTermAt(QuadrilateralProperty.SegmentX.ordinal(), QuadrilateralProperty.SegmentY.ordinal()), 0, 1));
                    getCalculations(QuadrilateralProperty.SegmentX.ordinal()).addLine(new MathLine(shape.formatTerm(QuadrilateralProperty.SegmentX.ordinal(), getCellValue(QuadrilateralProperty.SegmentX.ordinal())), 0, 1));
                    endCalculation(QuadrilateralProperty.SegmentX.ordinal());
                }
            }
        }
    }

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
                if (trapezoidType == ShapeType.IsoscelesTrapezoid && inputIds.contains(QuadrilateralProperty.Height.ordinal()) && inputIds.contains(QuadrilateralProperty.Diagonal1.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideA);
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideB.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal())
                )
                {
                    solveIsoscelesSide1(QuadrilateralProperty.SideA);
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

                if (trapezoidType == ShapeType.IsoscelesTrapezoid && inputIds.contains(QuadrilateralProperty.Height.ordinal()) && inputIds.contains(QuadrilateralProperty.Diagonal1.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal()))
                {
                    deriveRightTriangleRelation(property, QuadrilateralProperty.Diagonal1, QuadrilateralProperty.SideB);
                    return true;
                }

                if (kind2 == TriangleKind.Isosceles && conditions.contains(QuadrilateralProperty.SideA.ordinal()) && conditions.contains(QuadrilateralProperty.SegmentX.ordinal())
                )
                {
                    solveIsoscelesSide1(QuadrilateralProperty.SideB);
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
                    calculate(QuadrilateralProperty.Alpha);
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
                    calculate(QuadrilateralProperty.Beta);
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
                    solveIsoscelesSide1(QuadrilateralProperty.SegmentX);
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
                    solveHeight();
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
                    calculateIsoscelesHeight();
                    return true;
                }
                if (conditions.contains(QuadrilateralProperty.Perimeter.ordinal()) && conditions.contains(QuadrilateralProperty.Area.ordinal()) && conditions.contains(QuadrilateralProperty.SideC.ordinal()) && conditions.contains(QuadrilateralProperty.SideD.ordinal())
                )
                {
                    calculateHeightFromFourSides();
                    return true;
                }
                break;
        }
        // Reached when the property has no case or no rule matched. The caller should read false
        // as "nothing deduced this pass."
        return false;
    }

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

    /**
     * The right and isosceles trapezoids carry values implied by their kind (a leg equal to the
     * height, equal legs), which propagateConstraints adds to what is known.
     */
    private boolean isSolved() {
        return kind2 != null;
    }

    // Collects the results once the problem counts as solved.
    private boolean completeIfSolved(boolean solved, ArrayList results) {
        if (!solved) {
            solved = isSolved();
        }
        if (solved) {
            propagateConstraints(results);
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
            return ((Trapezoid) shape).getVariant();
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
            args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
        } else {
            args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
        }
        args.putIndexed(TriangleProperty.SideB.ordinal(), tokens, QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SegmentX.ordinal());
        args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideD.ordinal()));
        args.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.getSlot(QuadrilateralProperty.Beta.ordinal()));
        auxiliaryE = new TriangleFormulas2(args);
        return auxiliaryE;
    }

    private TriangleFormulas2 buildSolutionFor(QuadrilateralProperty side) {
        ArgumentTable args;
        // The right triangle at alpha has legs height and SegmentX and hypotenuse SideC. Its other
        // acute angle is stored as 90 − Alpha; for example, Alpha 60 gives Beta 30.
        if (side == QuadrilateralProperty.Alpha) {
            args = new ArgumentTable();
            args.putCopy(1, cellTable.getSlot(QuadrilateralProperty.Alpha.ordinal()));
            ArithmeticFormatter calculator = new ArithmeticFormatter(args);
            args = TriangleFormulas4.generalProblem(true);
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            args.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(QuadrilateralProperty.SegmentX.ordinal()));
            args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            args.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.getSlot(QuadrilateralProperty.Alpha.ordinal()));
            String[] tokens = calculator.buildDifference(null, new FractionExpression(90L));
            args.putIndexed(TriangleProperty.Beta.ordinal(), tokens, QuadrilateralProperty.Alpha.ordinal());

            alphaSolution = new TriangleFormulas2(args);
            return alphaSolution;
        } else {
            args = new ArgumentTable();
            args.putCopy(1, cellTable.getSlot(QuadrilateralProperty.Beta.ordinal()));
            ArithmeticFormatter calculator = new ArithmeticFormatter(args);
            args = TriangleFormulas4.generalProblem(true);
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            args.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(QuadrilateralProperty.SegmentY.ordinal()));
            args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideD.ordinal()));
            args.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.getSlot(QuadrilateralProperty.Beta.ordinal()));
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
            getCalculations(index).add(new MathLine(shape.heightFromAreaAndBasesDefault()));
            calculateInputs(index, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.Area.ordinal()});
            getCalculations(index).add(new MathLine(shape.heightFromAreaAndBases(outputValue, sideA, sideB)));

            MathNode side3 = CompositeExpression.add(sideA, sideB);
            // Height = 2·outputValue / (sideA + sideB), built as one division node with the
            // sum appended as its second term; e.g. outputValue 18, sideA 6, sideB 3 gives 36
            // / 9 = 4. The node is reset after the term is added so it is evaluated with both
            // operands in place.
            height = new CompositeExpression(CompositeExpression.multiply(outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
            ((CompositeExpression) height).addTerm(side3);
            height.reset();

            getCalculations(index).add(new MathLine(shape.formatTerm(index, height)));

            endCalculation(index);
        }
    }

    // ------------------------ misc ----------------------
    // The formula of a part triangle, labelled with that triangle's name.
    private FormatState withTitle(FormatState formula, String title) {
        formula.setLeftText(title);
        return formula;
    }

    private int resolveIndex(int orig) {
        // When the slot carries an index list, the first entry replaces the index passed in; an
        // absent slot, a null list or an empty list keeps the index unchanged.
        if (cellTable.getSlot(orig) != null && cellTable.getSlot(orig).getIndexList() != null && cellTable.getSlot(orig).getIndexList().size() > 0) {
            return (int) cellTable.getSlot(orig).getIndexList().get(0);
        } else {
            return orig;
        }
    }

    private QuadraticFunction createSegmentResult(int index, MathNode h, MathNode diag, MathNode area2) {
        QuadraticFunction result = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        // The function's output is labelled with the tokens of the given table slot, so callers
        // pick which quadrilateral property the roots stand for.
        result.updateFormatting(cellTable.getSlot(index));
        result.setCoefficientA(new FractionExpression(1L));
        // The linear coefficient is area2 divided by the negated height, giving x² − (area2 / h)·x
        // + diag²; with area2 20, h 4 and diag 3 the function is x² − 5x + 9.
        result.setCoefficientB(CompositeExpression.divide(area2, CompositeExpression.negate(h)));
        result.setCoefficientC(CompositeExpression.power(diag, new Fraction(2L)));
        return result;
    }

    /**
     * The table has to be set before the shape is built because every shape constructor reads it.
     * altCalculator ends up pointing at the same shape object.
     */
    private void setShape(ArgumentTable args) {
        cellTable = args;
        switch (trapezoidType) {
            case Trapezoid:
                shape = new TrapezoidFormulas2(cellTable);
                kind2 = null;
                break;
            case RightTrapezoid:
                // A right trapezoid fixes alpha at 90 and segmentX at 0, since the leg at alpha is
                // the height and projects to nothing on the base.
                shape = new Trapezoid(QuadrilateralProperty.Alpha, cellTable);
                alpha = new FractionExpression(90L);
                segmentX = new FractionExpression(0L);
                kind2 = TriangleKind.Right;
                break;
            case IsoscelesTrapezoid:
                shape = new TrapezoidFormulas(cellTable);
                kind2 = TriangleKind.Isosceles;
                break;
        }
        altCalculator = shape;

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
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            args.putIndexed(TriangleProperty.SideB.ordinal(), expression, QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SegmentY.ordinal());
            args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.Diagonal1.ordinal()));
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
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            // In a right trapezoid the foot of Diagonal1's triangle lies along SideB itself, so
            // SideB is copied directly instead of SideB + SegmentX.
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideB.ordinal()));
            } else {
                args.putIndexed(TriangleProperty.SideB.ordinal(), formatter.formatSumOf(null), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SegmentX.ordinal());
            }
            args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.Diagonal1.ordinal()));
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
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            // In a right trapezoid SegmentX is 0, so the base leg reduces to SideA alone.
            if (trapezoidType == ShapeType.RightTrapezoid) {
                args.copyToIndex(TriangleProperty.SideB.ordinal(), this.cellTable.getSlot(QuadrilateralProperty.SideA.ordinal()));
            } else {
                args.putIndexed(TriangleProperty.SideB.ordinal(), formatter.formatDifference(), QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SegmentX.ordinal());
            }
            args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.Diagonal2.ordinal()));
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
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            args.putIndexed(TriangleProperty.SideB.ordinal(), expression, QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SegmentY.ordinal());
            args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.Diagonal2.ordinal()));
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
            args.putCopy(0, cellTable.getSlot(QuadrilateralProperty.Alpha.ordinal()));
            ArithmeticFormatter calculator = new ArithmeticFormatter(args);
            args = TriangleFormulas4.generalProblem(true);
            args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Diagonal1.ordinal()));
            args.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideB.ordinal()));
            args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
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
            args.putCopy(0, cellTable.getSlot(QuadrilateralProperty.Beta.ordinal()));
            ArithmeticFormatter calculator = new ArithmeticFormatter(args);
            args = TriangleFormulas4.generalProblem(true);
            args.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Diagonal2.ordinal()));
            args.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideB.ordinal()));
            args.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideD.ordinal()));
            String[] tokens = calculator.buildDifference(new FractionExpression(180L), null);
            args.putIndexed(TriangleProperty.Alpha.ordinal(), tokens, QuadrilateralProperty.Beta.ordinal());

            diagonalSolverBeta = new TriangleSolver2(ShapeType.Triangle, args);
            diagonalSolverBeta.setLinkage(trapezoidType);
        } else {
            diagonalSolverBeta.clear();
        }
    }

    /**
     * Solves key1 through the triangle cut off by the diagonal key2 and copies the result into this figure.
     */
    private void fillTriangle(QuadrilateralProperty key1, QuadrilateralProperty key2) {
        int keyIndex = key1.ordinal();
        QuadrilateralProperty trapezProp1;
        QuadrilateralProperty trapezProp2;
        QuadrilateralProperty trapezProp3;
        ProblemType construction = null;
        ProblemType type = null;

        TriangleProperty prop1;
        TriangleProperty prop2;
        TriangleProperty prop3;
        MathNode value1;
        MathNode value2;
        MathNode value3;

        TriangleSolver2 solver = null;
        TriangleProperty p = null;

        if (key2 == QuadrilateralProperty.Diagonal1) {
            if (key1 == QuadrilateralProperty.Diagonal1) {
                trapezProp1 = QuadrilateralProperty.Height;
                trapezProp2 = QuadrilateralProperty.SideA;
                // In the isosceles case side c takes the place of side d as the third side of this
                // triangle; the same swap is made in buildFirstTriangle.
                if (kind2 != TriangleKind.Isosceles) {
                    trapezProp3 = QuadrilateralProperty.SideD;
                } else {
                    trapezProp3 = QuadrilateralProperty.SideC;
                }

                if (trapezoidType == ShapeType.Trapezoid) {
                    construction = ProblemType.TrapezoidRightTriangleHeightAndSideD;
                    type = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    construction = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
                    type = ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                    construction = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
                    type = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                }

            } else if (key1 == QuadrilateralProperty.Height) {
                trapezProp1 = QuadrilateralProperty.Diagonal1;
                trapezProp2 = QuadrilateralProperty.SideA;
                if (kind2 != TriangleKind.Isosceles) {
                    trapezProp3 = QuadrilateralProperty.SideD;
                } else {
                    trapezProp3 = QuadrilateralProperty.SideC;
                }
                // Height only sets a construction; type stays null, unlike the other keys, which
                // set both.
                if (trapezoidType == ShapeType.Trapezoid) {
                    construction = ProblemType.TrapezoidTriangleDiagonal1AndSides;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    construction = ProblemType.RightTrapezoidTriangleDiagonal1AndSides;
                } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                    construction = ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSides;
                }
            } else if (key1 == QuadrilateralProperty.SideA) {
                trapezProp1 = QuadrilateralProperty.Diagonal1;
                trapezProp2 = QuadrilateralProperty.Height;
                if (kind2 != TriangleKind.Isosceles) {
                    trapezProp3 = QuadrilateralProperty.SideD;
                } else {
                    trapezProp3 = QuadrilateralProperty.SideC;
                }

                if (trapezoidType == ShapeType.Trapezoid) {
                    construction = ProblemType.TrapezoidRightTriangleHeightAndSideD;
                    type = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    construction = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
                    type = ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                    construction = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
                    type = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                }

            } else if (key1 == QuadrilateralProperty.SideD
                    || (kind2 == TriangleKind.Isosceles && key1 == QuadrilateralProperty.SideC)) {
                trapezProp1 = QuadrilateralProperty.Diagonal1;
                trapezProp2 = QuadrilateralProperty.SideA;
                trapezProp3 = QuadrilateralProperty.Height;
                // These defaults are overwritten by every shapeType branch below and stay only
                // when shapeType is none of the three trapezoid types.
                construction = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                type = ProblemType.TrapezoidRightTriangleHeightAndSideD;
                if (trapezoidType == ShapeType.Trapezoid) {
                    construction = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                    type = ProblemType.TrapezoidRightTriangleHeightAndSideD;
                } else if (trapezoidType == ShapeType.RightTrapezoid) {
                    construction = ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                    type = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
                } else if (trapezoidType == ShapeType.IsoscelesTrapezoid) {
                    construction = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
                    type = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
                }

            } else {
                trapezProp1 = null;
                trapezProp2 = null;
                trapezProp3 = null;
            }

            // Each trapezoid property is converted to the matching property of the betaTriangle
            // before it is used to index that solver.
            prop1 = mapIsoscelesSide(trapezProp1);
            prop2 = mapIsoscelesSide(trapezProp2);
            prop3 = mapIsoscelesSide(trapezProp3);
            p = mapIsoscelesSide(key1);

            // If key1 matched no branch above, the trapezProp fields are null and this dereference
            // throws, so callers must pass only the keys listed for Diagonal1.
            value1 = getCellValue(trapezProp1.ordinal());
            value2 = getCellValue(trapezProp2.ordinal());
            value3 = getCellValue(trapezProp3.ordinal());
            if (value1 != null && value2 != null && value3 != null) {
                // The triangle is built or cleared only once all three inputs are known, so old
                // values never mix with the new ones.
                buildFirstTriangle();
                {
                    solver = betaTriangle;
                }
            } else {
                return;
            }
        } else if (key2 == QuadrilateralProperty.Diagonal2) {
            if (key1 == QuadrilateralProperty.Diagonal2) {
                trapezProp1 = QuadrilateralProperty.Height;
                trapezProp2 = QuadrilateralProperty.SideA;
                trapezProp3 = QuadrilateralProperty.SideC;
                construction = ProblemType.TrapezoidRightTriangleHeightAndSideC;
                type = ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA;
            } else if (key1 == QuadrilateralProperty.Height) {
                trapezProp1 = QuadrilateralProperty.Diagonal2;
                trapezProp2 = QuadrilateralProperty.SideA;
                trapezProp3 = QuadrilateralProperty.SideC;
                construction = ProblemType.TrapezoidTriangleDiagonal2AndSides;
            } else if (key1 == QuadrilateralProperty.SideA) {
                trapezProp1 = QuadrilateralProperty.Diagonal2;
                trapezProp2 = QuadrilateralProperty.Height;
                trapezProp3 = QuadrilateralProperty.SideC;
                construction = ProblemType.TrapezoidRightTriangleHeightAndSideC;
                type = ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA;
            } else if (key1 == QuadrilateralProperty.SideC) {
                trapezProp1 = QuadrilateralProperty.Diagonal2;
                trapezProp2 = QuadrilateralProperty.SideA;
                trapezProp3 = QuadrilateralProperty.Height;
                construction = ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA;
                type = ProblemType.TrapezoidRightTriangleHeightAndSideC;
            } else {
                trapezProp1 = null;
                trapezProp2 = null;
                trapezProp3 = null;
            }

            // The Diagonal2 triangle uses a different property mapping from the Diagonal1
            // triangle.
            prop1 = mapSecondIsoscelesSide(trapezProp1);
            prop2 = mapSecondIsoscelesSide(trapezProp2);
            prop3 = mapSecondIsoscelesSide(trapezProp3);
            p = mapSecondIsoscelesSide(key1);
            // Same rule as the Diagonal1 path: key1 must be Diagonal2, Height, SideA or SideC, or
            // trapezProp1 is null here.
            value1 = getCellValue(trapezProp1.ordinal());
            value2 = getCellValue(trapezProp2.ordinal());
            value3 = getCellValue(trapezProp3.ordinal());

            if (value1 != null && value2 != null && value3 != null) {
                buildSecondTriangle();
                {
                    solver = alphaTriangle;
                }
            } else {
                return;
            }

        } else {
            // Only the two diagonals can serve as key2; any other value leaves the figure
            // untouched.
            return;
        }

        if (solver != null) {
            solver.setConstruction(construction);
            solver.setLinkage(type);
            solver.setCurrentProperty(p);
            // Auto-recalculation stays off while the first two inputs go in, so the solver runs
            // once, after the third value, with all three known.
            solver.setAutoRecalc(false);
            solver.evaluate(prop1.ordinal(), value1);
            solver.evaluate(prop2.ordinal(), value2);
            solver.setAutoRecalc(true);
            solver.evaluate(prop3.ordinal(), value3);
            // The figure cell is written only when the triangle produced a value for p; otherwise
            // this figure is left unchanged and no calculation is opened.
            if (solver.getCellValue(p.ordinal()) != null) {
                beginCalculation(keyIndex);
                // A single calculation step is copied by value only; the solver's steps and
                // formula sheet are merged into this figure's record only when there is more than
                // one.
                if (solver.getCalculations(p.ordinal()).size() > 1) {
                    solver.expandLists(p.ordinal());
                    // For Height the solver's formula sheet goes before the input calculations;
                    // for every other key the inputs come first and the sheet is added after them.
                    if (key1 == QuadrilateralProperty.Height) {
                        appendPart(keyIndex, solver.getFormulaSheet(p.ordinal()));
                        calculateInputs(keyIndex, new int[] { trapezProp1.ordinal(), trapezProp2.ordinal(), trapezProp3.ordinal() });
                    } else {
                        calculateInputs(keyIndex, new int[] { trapezProp1.ordinal(), trapezProp2.ordinal(), trapezProp3.ordinal() });
                        addFormulaSheet(keyIndex, solver.getFormulaSheet(p.ordinal()));
                    }
                    appendList(keyIndex, solver.getCalculations(p.ordinal()), 0);
                }
                setCell(keyIndex, solver.getCellValue(p.ordinal()));
                endCalculation(keyIndex);
            }
        }
    }

    /**
     * Creates or resets the triangle on side a and the first diagonal.
     */
    private void buildFirstTriangle() {
        // The solver is created on first use and later only cleared, so its table, linkage and
        // label are set up only once.
        if (betaTriangle == null) {
            ArgumentTable table = TriangleFormulas4.generalProblem(true);
            table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideA.ordinal()));
            table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(QuadrilateralProperty.Diagonal1.ordinal()));
            // Side c of the triangle is the trapezoid's side d, or side c in the isosceles case,
            // matching the choice made in fillTriangle.
            if (kind2 != TriangleKind.Isosceles) {
                table.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideD.ordinal()));
            } else {
                table.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            }
            // The triangle's angle beta is tied to the trapezoid's beta here, while
            // buildSecondTriangle ties it to alpha.
            table.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.getSlot(QuadrilateralProperty.Beta.ordinal()));
            // In a right trapezoid side c is taken as the triangle's height on side a instead of
            // the Height property.
            if (trapezoidType == ShapeType.RightTrapezoid) {
                table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            // The triangle's area is labelled P₁; buildSecondTriangle uses the same label.
            table.putTokens(TriangleProperty.Area.ordinal(), new String[] { Messages.format("P₁") });

            betaTriangle = new TriangleSolver2(ShapeType.Triangle, table);
            betaTriangle.setLinkage(getShape());
            betaTriangle.setConstruction(ProblemType.TrapezoidTriangleDiagonal1AndSides);
            betaTriangle.setLabel(cellTable.getLabel(QuadrilateralProperty.SegmentY.ordinal()));
        } else {
            betaTriangle.clear();
        }
    }

    /**
     * Creates or resets the triangle on side a and the second diagonal.
     */
    private void buildSecondTriangle() {
        // Created on first use and only cleared afterwards; unlike betaTriangle this solver gets
        // no label.
        if (alphaTriangle == null) {
            ArgumentTable table = TriangleFormulas4.generalProblem(true);
            table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideA.ordinal()));
            table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(QuadrilateralProperty.Diagonal2.ordinal()));
            table.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            table.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.getSlot(QuadrilateralProperty.Alpha.ordinal()));
            // As in buildFirstTriangle, a right trapezoid uses side c as the height on side a.
            if (trapezoidType == ShapeType.RightTrapezoid) {
                table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getSlot(QuadrilateralProperty.SideC.ordinal()));
            } else {
                table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getSlot(QuadrilateralProperty.Height.ordinal()));
            }
            table.putTokens(TriangleProperty.Area.ordinal(), new String[] { Messages.format("P₁") });

            alphaTriangle = new TriangleSolver2(ShapeType.Triangle, table);
            alphaTriangle.setLinkage(getShape());
            alphaTriangle.setConstruction(ProblemType.TrapezoidTriangleDiagonal2AndSides);
        } else {
            alphaTriangle.clear();
        }
    }

    // 以对角线为斜边的直角三角形，用勾股定理求梯形的条件 given
    public void deriveRightTriangleRelation(QuadrilateralProperty given, QuadrilateralProperty target, QuadrilateralProperty base) {
        // The ordinal of the given property is used as the cell index for every reset, formula,
        // source, step and value written back by this method.
        int gi = given.ordinal();

        // 求解所依据的三个梯形条件
        QuadrilateralProperty firstSource = null, secondSource = null, thirdSource = null;
        // 直角三角形中两条已知边和所求的边
        TriangleProperty baseSide = null, targetSide = null, markedSide = null;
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
                baseSide = TriangleProperty.SideA;
                // Horizontal leg = sideA − segment, written as sideA + segment·(−1). For example,
                // sideA = 10 and a segment of 3 give a leg of 7.
                targetSolverP = CompositeExpression.add(sideA, CompositeExpression.multiply(segment, new FractionExpression(-1L)));
                targetSide = TriangleProperty.SideB;
                markedSide = TriangleProperty.SideC;
            } else if (given == QuadrilateralProperty.Height
                    || trapezoidType == ShapeType.RightTrapezoid && given == QuadrilateralProperty.SideC) {
                firstSource = QuadrilateralProperty.Diagonal1;
                thirdSource = trapezoidType != ShapeType.IsoscelesTrapezoid ? QuadrilateralProperty.SegmentY : QuadrilateralProperty.SegmentX;
                baseSolverP = diagonal1;
                baseSide = TriangleProperty.SideC;
                targetSolverP = CompositeExpression.add(sideA, CompositeExpression.multiply(segment, new FractionExpression(-1L)));
                targetSide = TriangleProperty.SideB;
                markedSide = TriangleProperty.SideA;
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
                baseSide = TriangleProperty.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                targetSide = TriangleProperty.SideA;
                markedSide = TriangleProperty.SideB;
            }

            if (baseSolverP != null && targetSolverP != null) {
                buildRightTriangleM();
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
                baseSide = TriangleProperty.SideA;
                // For a non-right trapezoid, the horizontal leg under diagonal1 over sideB extends
                // past the base by segmentX. For a right trapezoid it is sideB alone.
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? CompositeExpression.add(sideB, segmentX) : sideB;
                targetSide = TriangleProperty.SideB;
                markedSide = TriangleProperty.SideC;
            } else if (given == QuadrilateralProperty.Height
                    || trapezoidType == ShapeType.RightTrapezoid && given == QuadrilateralProperty.SideC) {
                firstSource = QuadrilateralProperty.Diagonal1;
                thirdSource = QuadrilateralProperty.SegmentX;
                baseSolverP = diagonal1;
                baseSide = TriangleProperty.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? CompositeExpression.add(sideB, segmentX) : sideB;
                targetSide = TriangleProperty.SideB;
                markedSide = TriangleProperty.SideA;
            } else if (given == QuadrilateralProperty.SegmentX && trapezoidType != ShapeType.RightTrapezoid
                    || given == QuadrilateralProperty.SideB) {
                firstSource = QuadrilateralProperty.Diagonal1;
                if (given == QuadrilateralProperty.SideB) {
                    secondSource = QuadrilateralProperty.SegmentX;
                }
                thirdSource = trapezoidType == ShapeType.RightTrapezoid ? QuadrilateralProperty.SideC : QuadrilateralProperty.Height;
                baseSolverP = diagonal1;
                baseSide = TriangleProperty.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                targetSide = TriangleProperty.SideA;
                markedSide = TriangleProperty.SideB;
            }
            if (baseSolverP != null && targetSolverP != null) {
                buildTriangleN();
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
                baseSide = TriangleProperty.SideA;
                // For a right trapezoid the perpendicular leg stands at this end of sideA, so the
                // horizontal leg is the whole of sideA.
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid
                        ? CompositeExpression.add(sideA, CompositeExpression.multiply(segmentX, new FractionExpression(-1L)))
                        : sideA;
                targetSide = TriangleProperty.SideB;
                markedSide = TriangleProperty.SideC;
            } else if (given == QuadrilateralProperty.Height
                    || trapezoidType == ShapeType.RightTrapezoid && given == QuadrilateralProperty.SideC) {
                thirdSource = QuadrilateralProperty.SegmentX;
                baseSolverP = diagonal2;
                baseSide = TriangleProperty.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid
                        ? CompositeExpression.add(sideA, CompositeExpression.multiply(segmentX, new FractionExpression(-1L)))
                        : sideA;
                targetSide = TriangleProperty.SideB;
                markedSide = TriangleProperty.SideA;
            } else if (given == QuadrilateralProperty.SegmentX && trapezoidType != ShapeType.RightTrapezoid
                    || given == QuadrilateralProperty.SideA) {
                if (given == QuadrilateralProperty.SideA) {
                    secondSource = QuadrilateralProperty.SegmentX;
                }
                thirdSource = trapezoidType != ShapeType.RightTrapezoid ? QuadrilateralProperty.Height : QuadrilateralProperty.SideC;
                baseSolverP = diagonal2;
                baseSide = TriangleProperty.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                targetSide = TriangleProperty.SideA;
                markedSide = TriangleProperty.SideB;
            }
            if (baseSolverP != null && targetSolverP != null) {
                buildTriangleO();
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
                baseSide = TriangleProperty.SideA;
                // The horizontal leg under diagonal2 over sideB is sideB + segmentY for every
                // trapezoid type.
                targetSolverP = CompositeExpression.add(sideB, segmentY);
                targetSide = TriangleProperty.SideB;
                markedSide = TriangleProperty.SideC;
            } else if (given == QuadrilateralProperty.Height
                    || trapezoidType == ShapeType.RightTrapezoid && given == QuadrilateralProperty.SideC) {
                thirdSource = QuadrilateralProperty.SegmentY;
                baseSolverP = diagonal2;
                baseSide = TriangleProperty.SideC;
                targetSolverP = CompositeExpression.add(sideB, segmentY);
                targetSide = TriangleProperty.SideB;
                markedSide = TriangleProperty.SideA;
            } else if (given == QuadrilateralProperty.SegmentY || given == QuadrilateralProperty.SideB) {
                // With SegmentY or SideB given, the diagonal, the height or leg, and the other
                // base part are the sources. Diagonal2 is listed third here rather than first.
                firstSource = trapezoidType == ShapeType.RightTrapezoid ? QuadrilateralProperty.SideC : QuadrilateralProperty.Height;
                if (given == QuadrilateralProperty.SideB) {
                    secondSource = QuadrilateralProperty.SegmentY;
                }
                thirdSource = QuadrilateralProperty.Diagonal2;
                baseSolverP = diagonal2;
                baseSide = TriangleProperty.SideC;
                targetSolverP = trapezoidType != ShapeType.RightTrapezoid ? height : sideC;
                targetSide = TriangleProperty.SideA;
                markedSide = TriangleProperty.SideB;
            }
            if (baseSolverP != null && targetSolverP != null) {
                buildTriangleP();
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
            solver2.setConstruction(problemType);
            solver2.setCurrentProperty(markedSide);
            // The triangle is solved once, when the second of the two values goes in.
            solver2.setAutoRecalc(false);
            // Both inputs are set by ordinal of TriangleProperty. This assumes those ordinals match
            // the solver's side indices.
            solver2.evaluate(baseSide.ordinal(), baseSolverP);
            solver2.setAutoRecalc(true);
            solver2.evaluate(targetSide.ordinal(), targetSolverP);
            // Everything below runs only if the triangle solver managed to derive the marked side
            // from the two values just set. Otherwise the cell for the given property is left
            // untouched.
            if (solver2.getCellValue(markedSide.ordinal()) != null) {
                beginCalculation(gi);
                solver2.expandLists(markedSide.ordinal());
                appendPart(gi, solver2.getFormulaSheet(markedSide.ordinal()));
                MathNode mathNode = solver2.getCellValue(markedSide.ordinal());
                // Sources and the Pythagorean hint are recorded only when the solver produced more
                // than one step. A single-step result gets just the formula and value.
                if (solver2.getSteps(markedSide.ordinal()).size() > 1) {
                    calculateInputs(gi, new int[]{firstSource.ordinal(), secondSource.ordinal(), thirdSource.ordinal()});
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
                    appendList(gi, solver2.getCalculations(markedSide.ordinal()), 0);
                }
                // 把直角三角形的边换算回梯形的条件
                if (target == QuadrilateralProperty.Diagonal2 && base == QuadrilateralProperty.SideB) {
                    if (given == QuadrilateralProperty.SegmentY) {
                        mathNode = CompositeExpression.subtract(mathNode, sideB);
                        getSteps(gi).add(new MathLine(shape.formatTerm(given.ordinal(), mathNode)));
                    } else if (given == QuadrilateralProperty.SideB) {
                        mathNode = CompositeExpression.subtract(mathNode, segmentY);
                        getSteps(gi).add(new MathLine(shape.formatTerm(given.ordinal(), mathNode)));
                    }
                } else if (target == QuadrilateralProperty.Diagonal2 && base == QuadrilateralProperty.SideA && trapezoidType != ShapeType.RightTrapezoid) {
                    if (given == QuadrilateralProperty.SegmentX) {
                        // Here the leg is sideA − segmentX, so segmentX = sideA − leg. For
                        // example, sideA = 10 and a leg of 6 give segmentX = 4. With given SideA
                        // the relation is reversed: sideA = segmentX + leg.
                        mathNode = CompositeExpression.subtract(sideA, mathNode);
                        getSteps(gi).add(new MathLine(shape.formatTerm(given.ordinal(), mathNode)));
                    } else if (given == QuadrilateralProperty.SideA) {
                        mathNode = CompositeExpression.add(segmentX, mathNode);
                        getSteps(gi).add(new MathLine(shape.formatTerm(given.ordinal(), mathNode)));
                    }
                } else if (target == QuadrilateralProperty.Diagonal1 && base == QuadrilateralProperty.SideB && trapezoidType != ShapeType.RightTrapezoid) {
                    if (given == QuadrilateralProperty.SegmentX) {
                        mathNode = CompositeExpression.subtract(mathNode, sideB);
                        getSteps(gi).add(new MathLine(shape.formatTerm(given.ordinal(), mathNode)));
                    } else if (given == QuadrilateralProperty.SideB) {
                        mathNode = CompositeExpression.subtract(mathNode, segmentX);
                        getSteps(gi).add(new MathLine(shape.formatTerm(given.ordinal(), mathNode)));
                    }
                } else if (target == QuadrilateralProperty.Diagonal1 && base == QuadrilateralProperty.SideA) {
                    // In isosceles trapezoids both foot segments are segmentX, so SegmentX takes
                    // the place of SegmentY in this triangle.
                    if (given == QuadrilateralProperty.SegmentY
                            || given == QuadrilateralProperty.SegmentX && trapezoidType == ShapeType.IsoscelesTrapezoid) {
                        mathNode = CompositeExpression.subtract(sideA, mathNode);
                        getSteps(gi).add(new MathLine(shape.formatTerm(given.ordinal(), mathNode)));
                    } else if (given == QuadrilateralProperty.SideA) {
                        mathNode = CompositeExpression.add(trapezoidType != ShapeType.IsoscelesTrapezoid ? segmentY : segmentX, mathNode);
                        getSteps(gi).add(new MathLine(shape.formatTerm(given.ordinal(), mathNode)));
                    }
                }
                // The value is stored whether or not extra steps were written.
                setCell(gi, mathNode);
                endCalculation(gi);
            }
        }
    }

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
        (triangle == QuadrilateralProperty.Alpha ? alpha : beta).setEditable(true);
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
                        formulas.sideByTrigRelationAt(mapRightTriangleIndex(triangle, side),
                                mapRightTriangleIndex(triangle, triangle)),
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
                        new MathLine(formulas.sideByTrigRelationWithHints(
                                mapRightTriangleIndex(triangle, side), mapRightTriangleIndex(triangle, triangle), sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta))));
                this.getCalculations(currentIndex).add(
                        new MathLine(formulas.sideByTrigRelation(
                                mapRightTriangleIndex(triangle, side), mapRightTriangleIndex(triangle, triangle), sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta), true))
                );
                // A leg is found by dividing the known length by the trig value of the angle,
                // while the branch below multiplies instead; which of sin or cos applies comes
                // from the pair matched above.
                result = Formulas.divideByFunction(sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta), trigFunction);
                this.getCalculations(currentIndex).add(new MathLine(this.shape.formatTerm(currentIndex, result)));
            }
            else {
                this.getCalculations(currentIndex).add(new MathLine(this.withTitle(
                        formulas.trigRelationDefault(mapRightTriangleIndex(triangle, expected), trigFunction),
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
                                mapRightTriangleIndex(triangle, expected), trigFunction, sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta))));
                this.getCalculations(currentIndex).add(
                        new MathLine(formulas.trigRelation(
                                mapRightTriangleIndex(triangle, expected), trigFunction, sideValue, (triangle == QuadrilateralProperty.Alpha ? alpha : beta), true))
                );
                // The angle is copied before conversion to radians so the stored alpha or beta
                // cell keeps its value in degrees, and the converted copy is marked as an angle
                // again before it goes into the trig function.
                CompositeExpression angle = TrigFunction.degreesToRadians((triangle == QuadrilateralProperty.Alpha ? alpha : beta).clone());
                angle.setEditable(true);
                result = CompositeExpression.multiply(sideValue, new TrigFunction(trigFunction, angle));
                this.getCalculations(currentIndex).add(new MathLine(this.shape.formatTerm(currentIndex, result)));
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
            this.alpha.setEditable(true);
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
                                formulas.legDifferenceDefault(mapRightTriangleIndex(triangle, side1)),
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
                        new MathLine(formulas.legDifference(mapRightTriangleIndex(triangle, side1), diffValue, heightValue)));
                // For example, with hypotenuse 5 and leg 3 the remaining leg is sqrt(25 − 9) = 4.
                result = Formulas.differenceQuotient(heightValue, diffValue);
                this.getCalculations(currentIndex).add(new MathLine(this.shape.formatTerm(currentIndex, result)));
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
                this.getCalculations(currentIndex).add(new MathLine(this.shape.formatTerm(currentIndex, result)));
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
                triangle1 = mapSecondIsoscelesSide(triangleVal1);
                triangle2 = mapSecondIsoscelesSide(triangleVal2);
                expected = mapSecondIsoscelesSide(side1);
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
                alphaTriangle.evaluate(mapSecondIsoscelesSide(QuadrilateralProperty.Alpha).ordinal(), alpha);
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
            this.beta.setEditable(true);
        }
        this.updateValue(QuadrilateralProperty.Beta.ordinal(), this.beta, oldBeta);
    }

    /**
     * The map is stored by reference, not copied.
     */
    public void setResults(LinkedHashMap map) {
        this.cache = map;
    }

    /**
     * Runs only for an isosceles shape once area, height and leg c are known. Otherwise nothing is
     * recorded.
     */
    public void solveIsoscelesHeight() {
        if (kind2 == TriangleKind.Isosceles && shape instanceof TrapezoidFormulas && outputValue != null && height != null && sideC != null) {
            TrapezoidFormulas calc = (TrapezoidFormulas) shape;
            QuadrilateralProperty output = QuadrilateralProperty.Perimeter;
            int idx = output.ordinal();
            beginCalculation(idx);

            getCalculations(idx).addItem(new MathLine(calc.perimeterFormula()));
            calculateInputs(idx, new int[]{QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
            getCalculations(idx).addItem(new MathLine(calc.perimeterFormulaWith(outputValue, height, sideC)));

            // P = 2S / h + 2c
            CompositeExpression expr = new CompositeExpression(CompositeExpression.multiply(outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
            // A clone of height goes into the expression, so the stored height node itself is not
            // placed in the tree.
            expr.addTerm(height.clone());
            expr.reset();
            inputValue = CompositeExpression.sum(expr, CompositeExpression.multiply(new FractionExpression(2L), sideC));
            getCalculations(idx).addItem(new MathLine(shape.formatTerm(idx, inputValue)));

            endCalculation(idx);
        }
    }

    /**
     * The previous value is passed along so updateValue can compare the old and new diagonal.
     */
    public void setDiagonal1(MathNode d1) {
        MathNode before = diagonal1;
        diagonal1 = d1;
        updateValue(QuadrilateralProperty.Diagonal1.ordinal(), diagonal1, before);
    }

    /**
     * Runs only when area, height and both legs are present. It uses the general trapezoid
     * formulas.
     */
    public void solveHeightFromSides() {
        if (outputValue != null && height != null && sideC != null && sideD != null) {
            QuadrilateralProperty output = QuadrilateralProperty.Perimeter;
            int idx = output.ordinal();
            beginCalculation(idx);

            getCalculations(idx).addItem(new MathLine(shape.perimeterFromAreaHeightDefault()));
            calculateInputs(idx, new int[]{QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
            getCalculations(idx).addItem(new MathLine(shape.perimeterFromAreaHeightAndSides(outputValue, height, sideC, sideD)));

            // P = 2S / h + c + d
            CompositeExpression expr = new CompositeExpression(CompositeExpression.multiply(outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
            expr.addTerm(height.clone());
            expr.reset();
            inputValue = CompositeExpression.addTerms(expr, sideC, sideD);
            getCalculations(idx).addItem(new MathLine(shape.formatTerm(idx, inputValue)));

            endCalculation(idx);
        }
    }

    public void setDiagonal2(MathNode d2) {
        MathNode before = diagonal2;
        diagonal2 = d2;
        updateValue(QuadrilateralProperty.Diagonal2.ordinal(), diagonal2, before);
    }

    /**
     * Perimeter is the plain sum of the four sides. For example, 10 + 4 + 5 + 5 = 24.
     */
    public void solveQuadrilateral() {
        if (sideA != null && sideB != null && sideC != null && sideD != null) {
            QuadrilateralProperty output = QuadrilateralProperty.Perimeter;
            int idx = output.ordinal();
            beginCalculation(idx);

            getCalculations(idx).addItem(new MathLine(shape.perimeterFromSidesDefault()));
            calculateInputs(idx, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
            getCalculations(idx).addItem(new MathLine(shape.perimeterFromSides(sideA, sideB, sideC, sideD)));

            inputValue = CompositeExpression.sum(CompositeExpression.sum(sideA, sideB), CompositeExpression.sum(sideC, sideD));
            getCalculations(idx).addItem(new MathLine(shape.formatTerm(idx, inputValue)));

            endCalculation(idx);
        }
    }

    /**
     * The isosceles perimeter is a + b + 2c, since both legs equal c. For example, 10 + 4 + 2·5 =
     * 24.
     */
    public void solveIsoscelesTriangle() {
        if (kind2 == TriangleKind.Isosceles && shape instanceof TrapezoidFormulas && sideA != null && sideB != null && sideC != null) {
            TrapezoidFormulas calc = (TrapezoidFormulas) shape;
            QuadrilateralProperty output = QuadrilateralProperty.Perimeter;
            int idx = output.ordinal();
            beginCalculation(idx);

            getCalculations(idx).addItem(new MathLine(calc.sideAFormula()));
            calculateInputs(idx, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SideC.ordinal()});
            getCalculations(idx).addItem(new MathLine(calc.sideAFormulaWith(sideA, sideB, sideC)));

            inputValue = CompositeExpression.sum(CompositeExpression.sum(sideA, sideB), CompositeExpression.multiply(sideC, new FractionExpression(2L)));
            getCalculations(idx).addItem(new MathLine(shape.formatTerm(idx, inputValue)));

            endCalculation(idx);
        }
    }

    /**
     * The previous height is passed to updateValue together with the new one.
     */
    public void setHeight(MathNode h) {
        MathNode before = height;
        height = h;
        updateValue(QuadrilateralProperty.Height.ordinal(), height, before);
    }

    /**
     * Needs both bases and both base angles. Otherwise no SegmentX step is opened.
     */
    public void solveSegmentX() {
        if (sideA != null && sideB != null && alpha != null && beta != null) {
            QuadrilateralProperty output = QuadrilateralProperty.SegmentX;
            int idx = output.ordinal();
            beginCalculation(idx);
            TriangleFormulas2 aEngine = buildSolutionFor(QuadrilateralProperty.Alpha);
            ProblemType hintProblem = adjustResult(ProblemType.TrapezoidRightTriangleHeightAndSideC);
            Hint hint = HintFactory.createDefaultHint(hintProblem.ordinal(),
                    new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.SegmentX.ordinal()), resolveIndex(QuadrilateralProperty.Alpha.ordinal()))),
                    new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal()))),
                    TheoremKind.TrigonometricFunction);
            // The first hint goes to the top of the step list, ahead of the input lines.
            getCalculations(idx).insertItem(0, new MathLine(hint));

            calculateInputs(idx, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.Alpha.ordinal(), QuadrilateralProperty.Beta.ordinal()});

            getCalculations(idx).addItem(new MathLine(resolveDependencies(aEngine.trigRelationDefault(mapRightTriangleIndex(QuadrilateralProperty.Alpha, QuadrilateralProperty.Height), TrigFunction.TrigKind.Tg), aEngine.getModel())));

            // The step just added is also copied to the formula sheet, taken as the last item of
            // the calculation list.
            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));


            ProblemType hintProblem1 = adjustResult(ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX);
            Hint hint1 = HintFactory.createDefaultHint(hintProblem1.ordinal(),
                    new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.SegmentX.ordinal()), resolveIndex(QuadrilateralProperty.SideA.ordinal()), resolveIndex(QuadrilateralProperty.SideB.ordinal()), resolveIndex(QuadrilateralProperty.Beta.ordinal()))),
                    new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal()))),
                    TheoremKind.TrigonometricFunction);
            // Appended after the alpha-triangle line so the beta-triangle hint introduces its own
            // relation.
            getCalculations(idx).insertItem(getCalculations(idx).size(), new MathLine(hint1));

            TriangleFormulas2 bEngine = buildSideBSolution();
            getCalculations(idx).addItem(new MathLine(resolveDependencies(bEngine.trigRelationDefault(mapBetaTriangleIndex(QuadrilateralProperty.Height), TrigFunction.TrigKind.Tg), bEngine.getModel())));

            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            // The two leg projections are rebuilt here as equation systems. Their right-hand sides
            // are shown side by side to justify equating the two heights.
            EquationSolver solverA = EquationSolver.fromSystem(aEngine.trigRelationDefault(mapRightTriangleIndex(QuadrilateralProperty.Alpha, QuadrilateralProperty.Height), TrigFunction.TrigKind.Tg).getLines(), aEngine);
            EquationSolver solverB = EquationSolver.fromSystem(bEngine.trigRelationDefault(mapBetaTriangleIndex(QuadrilateralProperty.Height), TrigFunction.TrigKind.Tg).getLines(), bEngine);
            getCalculations(idx).addItem(new MathLine(shape.appendValue(solverA.getInitialRight().toStrings(), solverB.getInitialRight())));


            getCalculations(idx).addItem(new MathLine(shape.segmentXDefault()));

            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            getCalculations(idx).addItem(new MathLine(shape.segmentXFromAngles(sideA, sideB, alpha, beta)));

            // x = (a - b) * tg(beta) / (tg(alpha) + tg(beta))
            MathNode differenceAB = CompositeExpression.sum(sideA, CompositeExpression.multiply(sideB, new FractionExpression(-1L)));
            // Alpha and beta are held in degrees, so both pass through degreesToRadians before the
            // tangent is built.
            CompositeExpression alphaRad = TrigFunction.degreesToRadians(alpha);
            TrigFunction cotgA = new TrigFunction(TrigFunction.TrigKind.Tg, alphaRad);
            CompositeExpression betaRad = TrigFunction.degreesToRadians(beta);
            TrigFunction cotgB = new TrigFunction(TrigFunction.TrigKind.Tg, betaRad);
            MathNode numerator1 = CompositeExpression.multiply(differenceAB, cotgB);

            segmentX = new CompositeExpression(numerator1, CompositeExpression.Operator.Division);
            ((CompositeExpression) segmentX).addTerm(CompositeExpression.sum(cotgA, cotgB));
            ((CompositeExpression) segmentX).reset();

            getCalculations(idx).addItem(new MathLine(shape.formatTerm(idx, segmentX)));

            endCalculation(idx);
        }
    }

    /**
     * Setting segmentX here records the change through updateValue. The solve methods assign the
     * field directly.
     */
    public void setSegmentX(MathNode x) {
        MathNode before = segmentX;
        segmentX = x;
        updateValue(QuadrilateralProperty.SegmentX.ordinal(), segmentX, before);
    }

    public void solveSegmentFromSide(QuadrilateralProperty segment) {
        if (kind2 == TriangleKind.Isosceles && shape instanceof TrapezoidFormulas) {
            TrapezoidFormulas helper = (TrapezoidFormulas) shape;
            boolean hasInputs = false;
            MathNode reference;
            // Any segment other than SideA is taken as side B for the reference base.
            if (segment == QuadrilateralProperty.SideA) {
                reference = sideA;
            } else {
                reference = sideB;
            }

            if (reference != null && sideC != null && diagonal1 != null) {
                hasInputs = true;
            }

            // Without the chosen base, sideC and diagonal1, the method returns before
            // beginCalculation, so no step is opened for SegmentX.
            if (!hasInputs) {
                return;
            }
            QuadrilateralProperty output = QuadrilateralProperty.SegmentX;
            int idx = output.ordinal();
            beginCalculation(idx);
            TriangleFormulas2 diag2Engine = buildSolutionFor(QuadrilateralProperty.Beta);
            TriangleFormulas2 heightEngine = null;
            ProblemType formulaSelection = null;
            ProblemType hintId = null;
            // Only SideA and SideB select a height triangle and hint ids. The height steps below
            // depend on heightEngine being set here.
            if (segment == QuadrilateralProperty.SideA) {
                buildTriangleO();
                heightEngine = (TriangleFormulas2) diag2SideATriangle.getSolver();
                formulaSelection = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
                hintId = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
            } else if (segment == QuadrilateralProperty.SideB) {
                buildTriangleN();
                heightEngine = (TriangleFormulas2) diag1SideBTriangle.getSolver();
                formulaSelection = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
                hintId = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideB;
            }

            if (formulaSelection != null) {
                Hint hint = HintFactory.createDefaultHint(adjustResult(formulaSelection).ordinal(),
                        new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.SegmentX.ordinal()), resolveIndex(QuadrilateralProperty.SideC.ordinal()))),
                        new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal()))),
                        TheoremKind.PythagoreanTheorem);
                // The hint is inserted at index 0 so it heads the step list, before the input
                // lines that calculateInputs adds next.
                getCalculations(idx).insertItem(0, new MathLine(hint));
            }

            calculateInputs(idx, new int[]{segment.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.Diagonal1.ordinal()});

            getCalculations(idx).addItem(new MathLine(resolveDependencies(diag2Engine.legProjectionDefault(mapRightTriangleIndex(QuadrilateralProperty.Beta, QuadrilateralProperty.Height)), diag2Engine.getModel())));
            // The formula sheet reuses the last calculation line, so it must be read right after
            // that line is added.
            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            if (hintId != null) {
                Hint hint = HintFactory.createDefaultHint(adjustResult(hintId).ordinal(),
                        new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.SegmentX.ordinal()), resolveIndex(QuadrilateralProperty.Diagonal1.ordinal()), resolveIndex(segment.ordinal()))),
                        new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal()))),
                        TheoremKind.PythagoreanTheorem);
                // Inserting at size() appends, so this second hint follows the first triangle's
                // lines.
                getCalculations(idx).insertItem(getCalculations(idx).size(), new MathLine(hint));
            }

            getCalculations(idx).addItem(new MathLine(resolveDependencies(heightEngine.legProjectionDefault(TriangleProperty.SideA.ordinal()), heightEngine.getModel())));
            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            EquationSolver solverDiag2 = EquationSolver.fromSystem(diag2Engine.legProjectionDefault(mapRightTriangleIndex(QuadrilateralProperty.Beta, QuadrilateralProperty.Height)).getLines(), diag2Engine);
            EquationSolver solverDiag1 = EquationSolver.fromSystem(heightEngine.legProjectionDefault(TriangleProperty.SideA.ordinal()).getLines(), heightEngine);
            getCalculations(idx).addItem(new MathLine(shape.appendValue(solverDiag2.getInitialRight().toStrings(), solverDiag1.getInitialRight())));

            getCalculations(idx).addItem(new MathLine(helper.segmentXFormula(segment.ordinal())));
            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            getCalculations(idx).addItem(new MathLine(helper.segmentXFormulaWith(segment.ordinal(), reference, sideC, diagonal1)));

            // side A: x = (a² + c² - d1²) / (2a); side B: x = (d1² - c² - b²) / (2b)
            MathNode sideNode;
            if (segment == QuadrilateralProperty.SideA) {
                sideNode = new CompositeExpression(CompositeExpression.square(sideA, new Fraction(2L)), CompositeExpression.Operator.Addition);
                ((CompositeExpression) sideNode).addTerm(CompositeExpression.square(sideC, new Fraction(2L)));
                ((CompositeExpression) sideNode).addTerm(CompositeExpression.multiply(CompositeExpression.square(diagonal1, new Fraction(2L)), new FractionExpression(-1L)));
                ((CompositeExpression) sideNode).reset();
            } else {
                sideNode = new CompositeExpression(CompositeExpression.square(diagonal1, new Fraction(2L)), CompositeExpression.Operator.Addition);
                ((CompositeExpression) sideNode).addTerm(CompositeExpression.multiply(CompositeExpression.square(sideC, new Fraction(2L)), new FractionExpression(-1L)));
                ((CompositeExpression) sideNode).addTerm(CompositeExpression.multiply(CompositeExpression.square(sideB, new Fraction(2L)), new FractionExpression(-1L)));
                ((CompositeExpression) sideNode).reset();
            }

            // The divisor is 2 times the base chosen by segment, so this base must be nonzero.
            segmentX = new CompositeExpression(sideNode, CompositeExpression.Operator.Division);
            ((CompositeExpression) segmentX).addTerm(CompositeExpression.multiply(reference, new FractionExpression(2L)));
            ((CompositeExpression) segmentX).reset();
            getCalculations(idx).addItem(new MathLine(shape.formatTerm(idx, segmentX)));

            endCalculation(idx);
        }
    }

    public void setSegmentY(MathNode y) {
        MathNode before = segmentY;
        segmentY = y;
        updateValue(QuadrilateralProperty.SegmentY.ordinal(), segmentY, before);
    }


    /**
     * Derives segment x from all four sides by writing the height twice, once through triangle Q
     * at alpha and once through triangle R, and equating the two expressions. Does nothing unless
     * sideA, sideB, sideC and sideD are all set.
     */
    public void solveScalene() {

        if (this.sideA == null ||
                this.sideB == null || this.sideC == null ||
                this.sideD == null) {
            return;
        } else {

            int targetIndex = QuadrilateralProperty.SegmentX.ordinal();
            this.beginCalculation(targetIndex);

            // triangle Q lies at angle alpha
            TriangleFormulas2 shapeFormulasAlpha =
                    this.buildSolutionFor(QuadrilateralProperty.Alpha);

            // hint for triangle Q
            int hintKindQ = this.adjustResult(ProblemType.TrapezoidRightTriangleHeightAndSideC).ordinal();
            ArrayList<Integer> indicesQIncognita = new ArrayList<>(
                    Arrays.asList(
                            resolveIndex(QuadrilateralProperty.SegmentX.ordinal()),
                            resolveIndex(QuadrilateralProperty.SideC.ordinal())));
            ArrayList<Integer> indicesQSource = new ArrayList<>(
                    Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal())));
            Hint hintQ = HintFactory.createDefaultHint(
                    hintKindQ, indicesQIncognita, indicesQSource, TheoremKind.PythagoreanTheorem);
            // The hint for triangle Q goes in at position 0, so it heads the calculation list
            // ahead of the given sides listed next.
            this.getCalculations(targetIndex).insertItem(0, new MathLine(hintQ));

            // list the given sides
            int[] calculationOrder_shape = {
                    QuadrilateralProperty.SideA.ordinal(),
                    QuadrilateralProperty.SideB.ordinal(),
                    QuadrilateralProperty.SideC.ordinal(),
                    QuadrilateralProperty.SideD.ordinal()};
            this.calculateInputs(targetIndex, calculationOrder_shape);

            // height expressed through triangle Q
            MathLine oppositeLegPiQLine = new MathLine(
                     this.resolveDependencies(
                             shapeFormulasAlpha.legProjectionDefault(this.mapRightTriangleIndex(
                                     QuadrilateralProperty.Alpha, QuadrilateralProperty.Height)),
                             shapeFormulasAlpha.getModel()));
            this.getCalculations(targetIndex).addItem(oppositeLegPiQLine);

            // The line just added is also copied into the formula sheet; this relies on addItem
            // appending at the end of the list.
            this.getFormulaSheet(targetIndex).addItem(
                    this.getCalculations(targetIndex).getItem(
                            this.getCalculations(targetIndex).size() -1));

            // hint for triangle R
            int hintKindR = this.adjustResult(ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX).ordinal();
            ArrayList<Integer> indicesRIncognita = new ArrayList<>(
                    Arrays.asList(
                            resolveIndex(QuadrilateralProperty.SegmentX.ordinal()),
                            resolveIndex(QuadrilateralProperty.SideA.ordinal()),
                            resolveIndex(QuadrilateralProperty.SideB.ordinal()),
                            resolveIndex(QuadrilateralProperty.SideD.ordinal())));
            ArrayList<Integer> indicesRSource = new ArrayList<>(
                    Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal())));
            Hint hintR = HintFactory.createDefaultHint(
                    hintKindR, indicesRIncognita, indicesRSource, TheoremKind.PythagoreanTheorem);
            // Inserting at size() appends the hint for triangle R after the height line for
            // triangle Q, keeping the two triangles in order.
            this.getCalculations(targetIndex).insertItem(this.getCalculations(targetIndex).size(),  new MathLine(hintR));

            TriangleFormulas2 shapeFormulasBeta = this.buildSideBSolution();

            // height expressed through triangle R
            MathLine oppositeLegPiRLine = new MathLine(
                    this.resolveDependencies(
                            shapeFormulasBeta.legProjectionDefault(this.mapBetaTriangleIndex(QuadrilateralProperty.Height)),
                             shapeFormulasBeta.getModel()));
            this.getCalculations(targetIndex).addItem(oppositeLegPiRLine);

            this.getFormulaSheet(targetIndex).addItem(
                    this.getCalculations(targetIndex).getItem(
                            this.getCalculations(targetIndex).size() -1));

            // Both height expressions are passed to the solver, and their initial right sides are
            // then equated in the next line.
            EquationSolver trigQ = EquationSolver.fromSystem(
                    shapeFormulasAlpha.legProjectionDefault(this.mapRightTriangleIndex(
                            QuadrilateralProperty.Alpha, QuadrilateralProperty.Height)).getLines(),
                    shapeFormulasAlpha);
            EquationSolver trigR = EquationSolver.fromSystem(
                    shapeFormulasBeta.legProjectionDefault(this.mapBetaTriangleIndex(QuadrilateralProperty.Height)).getLines(),
                    shapeFormulasBeta);

            // equate both height expressions
            this.getCalculations(targetIndex).addItem(
                    new MathLine(shape.appendValue(
                            trigQ.getInitialRight().toStrings(),
                            trigR.getInitialRight())));

            // general formula for segment x
            this.getCalculations(targetIndex).addItem(
                new MathLine(this.shape.segmentXDefaultSides()));

            this.getFormulaSheet(targetIndex).addItem(
                    this.getCalculations(targetIndex).getItem(
                            this.getCalculations(targetIndex).size() -1));


            // substitute values in formula
            this.getCalculations(targetIndex).addItem(
                    new MathLine(this.shape.segmentXFromSides(
                            this.sideA, this.sideB, this.sideC, this.sideD)));

            // x = ((a - b)^2 + c^2 - d^2) / (2 * (a - b))
            MathNode difference = CompositeExpression.sum(
                    this.sideA,
                    CompositeExpression.product(this.sideB, new FractionExpression(-1L)));
            // The exponent is a Fraction, not a FractionExpression like the factors.
            MathNode term1 = CompositeExpression.power(difference, new Fraction(2L));
            CompositeExpression ratio = new CompositeExpression(
                    term1, CompositeExpression.Operator.Addition);

            // Numerator becomes (a - b)^2 + c^2 - d^2; with a=10, b=4, c=5, d=5 it is 36 + 25 - 25
            // = 36.
            ratio.addTerm(
                    CompositeExpression.power(this.sideC, new Fraction(2L)));

            ratio.addTerm(
                    CompositeExpression.product(
                            CompositeExpression.power(this.sideD, new Fraction(2L)),
                            new FractionExpression(-1L)));
            ratio.reset();

            // Division node whose divisor is added next, so x = 36 / (2 * 6) = 3 for the example
            // values.
            CompositeExpression ratio2 = new CompositeExpression(
                    ratio, CompositeExpression.Operator.Division);
            // segmentX is assigned before the divisor is added; it refers to the same object, so
            // the later addTerm still lands in the stored value.
            this.segmentX = ratio2;

            ratio2.addTerm(
                    CompositeExpression.product(difference, new FractionExpression(2L)));

            // Reset runs only after the divisor is added so the full quotient is normalised, not
            // the numerator alone.
            this.segmentX.reset();

            this.getCalculations(targetIndex).addItem(
                    new MathLine(shape.formatTerm(targetIndex, this.segmentX)));

            this.endCalculation(targetIndex);
        }
    }

    public void setSideA(MathNode sideA) {
        MathNode oldValue = this.sideA;
        this.sideA = sideA;
        this.updateValue(
                QuadrilateralProperty.SideA.ordinal(),
                this.sideA,
                oldValue);
    }

    /**
     * Computes base b of an isosceles trapezoid from perimeter, leg c and segment x. Returns
     * without output unless the kind is isosceles, the formulas object is a TrapezoidFormulas, and
     * perimeter, x and c are all set.
     */
    public void solveIsoscelesSideB() {
        if (this.kind2 != TriangleKind.Isosceles ||
                ((shape instanceof TrapezoidFormulas) == false)) {
            return;
        }
        TrapezoidFormulas shapeFormulas = (TrapezoidFormulas) this.shape;
        if (this.inputValue == null || this.segmentX == null ||
                this.sideC == null) {
            return;
        }

        int targetIndex = QuadrilateralProperty.SideB.ordinal();
        this.beginCalculation(targetIndex);

        // sideB = (perimeter - 2 * sideC - 2 * x) / 2
        this.getCalculations(targetIndex).addItem(
                new MathLine(shapeFormulas.sideBFormula()));

        // list the given values
        int[] calculationOrder_shapeBeta = {
                QuadrilateralProperty.SideC.ordinal(),
                QuadrilateralProperty.SegmentX.ordinal(),
                QuadrilateralProperty.Perimeter.ordinal()
        };
        this.calculateInputs(targetIndex, calculationOrder_shapeBeta);

        // append initial result formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shapeFormulas.sideBFormulaWith(this.inputValue, this.sideC, this.segmentX)));

        // The perimeter is cloned so the sum built here does not change the stored input node.
        CompositeExpression operation1 = new CompositeExpression(
                this.inputValue.clone(),
                CompositeExpression.Operator.Addition);
        operation1.addTerm(CompositeExpression.product(this.sideC, new FractionExpression(-2L)));
        operation1.addTerm(CompositeExpression.product(this.segmentX, new FractionExpression(-2L)));

        // halve the result
        MathNode ratio = CompositeExpression.product(
                operation1, new FractionExpression(1L, 2L));
        this.getCalculations(targetIndex).addItem(new MathLine(shape.formatTerm(targetIndex, ratio)));
        // Unlike the other solvers, this result is stored without a reset.
        this.setCell(targetIndex, ratio);


        this.endCalculation(targetIndex);
    }

    public void setSideB(MathNode sideB) {
        MathNode oldValue = this.sideB;
        this.sideB = sideB;
        this.updateValue(
                QuadrilateralProperty.SideB.ordinal(),
                this.sideB,
                oldValue);
    }

    /**
     * Computes one side as perimeter minus the other three. Only SideA to SideD are meaningful;
     * any other kind leaves the three helper kinds null, and the ordinal() calls below then throw
     * a NullPointerException.
     */
    public void solveFromSide(QuadrilateralProperty sideKind) {

        QuadrilateralProperty sideKind1 = null;
        QuadrilateralProperty sideKind2 = null;
        QuadrilateralProperty sideKind3 = null;

        switch (sideKind) {
            default:
                break;

            case SideA:
                sideKind1 = QuadrilateralProperty.SideB;
                sideKind2 = QuadrilateralProperty.SideC;
                sideKind3 = QuadrilateralProperty.SideD;
                break;

            case SideB:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideC;
                sideKind3 = QuadrilateralProperty.SideD;
                break;

            case SideC:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideB;
                sideKind3 = QuadrilateralProperty.SideD;
                break;

            case SideD:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideB;
                sideKind3 = QuadrilateralProperty.SideC;
                break;
        }

        MathNode value1 = this.getCellValue(sideKind1.ordinal());
        MathNode value2 = this.getCellValue(sideKind2.ordinal());
        MathNode value3 = this.getCellValue(sideKind3.ordinal());

        // Returns without starting a calculation when the perimeter or any of the three other
        // sides is missing.
        if (this.inputValue == null || value1 == null ||
                value2 == null || value3 == null) {
            return;
        }

        int targetIndex = sideKind.ordinal();
        this.beginCalculation(targetIndex);

        // side = perimeter - the other three sides
        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.sideFromSidesDefault(targetIndex)));

        // list the given values
        int[] calculationOrder_shapeBeta = {
                sideKind1.ordinal(),
                sideKind2.ordinal(),
                sideKind3.ordinal(),
                QuadrilateralProperty.Perimeter.ordinal()
        };
        this.calculateInputs(targetIndex, calculationOrder_shapeBeta);

        // append initial result formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.sideFromSides(
                targetIndex, this.inputValue, value1, value2, value3)));

        // Example: perimeter 30 with sides 10, 4, 5 gives 30 - 10 - 4 - 5 = 11.
        CompositeExpression result = new CompositeExpression(
                inputValue.clone(),
                CompositeExpression.Operator.Addition);

        result.addTerm(CompositeExpression.product(
                value1, new FractionExpression(-1L)));

        result.addTerm(CompositeExpression.product(
                value2, new FractionExpression(-1L)));

        result.addTerm(CompositeExpression.product(
                value3, new FractionExpression(-1L)));
        result.reset();

        this.getCalculations(targetIndex).addItem(
                new MathLine(this.shape.formatTerm(targetIndex, result)));

        this.setCell(targetIndex, result);
        this.endCalculation(targetIndex);
    }

    public void setSideC(MathNode sideC) {
        MathNode oldValue = this.sideC;
        this.sideC = sideC;
        this.updateValue(
                QuadrilateralProperty.SideC.ordinal(),
                this.sideC,
                oldValue);
    }

    /**
     * Computes one side of an isosceles trapezoid from the perimeter and two other sides; for a
     * base the second value is a leg counted twice, for a leg the two values are the bases. As in
     * solveFromSide, a kind outside SideA to SideD leads to a NullPointerException.
     */
    public void solveIsoscelesSide(QuadrilateralProperty sideKind) {
        if (this.kind2 != TriangleKind.Isosceles ||
                ((shape instanceof TrapezoidFormulas) == false)) {
            return;
        }
        TrapezoidFormulas shapeFormulas = (TrapezoidFormulas) this.shape;

        QuadrilateralProperty sideKind1 = null;
        QuadrilateralProperty sideKind2 = null;

        switch (sideKind) {
            default:
                break;

            case SideA:
                sideKind1 = QuadrilateralProperty.SideB;
                sideKind2 = QuadrilateralProperty.SideC;
                break;

            case SideB:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideC;
                break;

            case SideC:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideB;
                break;

            case SideD:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideB;
                break;
        }

        MathNode value1 = this.getCellValue(sideKind1.ordinal());
        MathNode value2 = this.getCellValue(sideKind2.ordinal());

        if (this.inputValue == null || value1 == null ||
                value2 == null) {
            return;
        }

        int targetIndex = sideKind.ordinal();
        this.beginCalculation(targetIndex);

        // append solution formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shapeFormulas.sideFromSidesDefault(targetIndex)));

        // list the given values
        int[] calculationOrder_shapeBeta = {
                sideKind1.ordinal(),
                sideKind2.ordinal(),
                QuadrilateralProperty.Perimeter.ordinal()
        };
        this.calculateInputs(targetIndex, calculationOrder_shapeBeta);

        // append initial result formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shapeFormulas.otherSideFormulaWith(targetIndex, this.inputValue, value1, value2)));

        CompositeExpression result = new CompositeExpression(
                inputValue.clone(),
                CompositeExpression.Operator.Addition);
        result.addTerm(CompositeExpression.product(
                value1, new FractionExpression(-1L)));

        MathNode sumSides;
        // Legs c and d are equal, so either one is half of what the bases leave; perimeter 30 with
        // bases 10 and 4 gives (30 - 10 - 4) / 2 = 8.
        if (sideKind == QuadrilateralProperty.SideC ||
                sideKind == QuadrilateralProperty.SideD) {
            // leg = (perimeter - sideA - sideB) / 2
            result.addTerm(CompositeExpression.product(
                    value2, new FractionExpression(-1L)));

            sumSides = CompositeExpression.product(
                    result, new FractionExpression(1L, 2L));
        } else {
            // base = perimeter - other base - 2 * leg
            result.addTerm(CompositeExpression.product(
                    value2, new FractionExpression(-2L)));

            sumSides = result;
            // Only the base branch resets the sum; the leg branch wraps it in a product without
            // one.
            result.reset();
        }

        this.getCalculations(targetIndex).addItem(
                new MathLine(this.shape.formatTerm(targetIndex, sumSides)));

        this.setCell(targetIndex, sumSides);
        this.endCalculation(targetIndex);
    }

    public void setSideD(MathNode sideD) {
        MathNode oldValue = this.sideD;
        this.sideD = sideD;
        this.updateValue(
                QuadrilateralProperty.SideD.ordinal(),
                this.sideD,
                oldValue);
    }

    /**
     * Computes one base from area, height and the other base. Any kind other than SideA uses SideA
     * as the other base.
     */
    public void solveHeight(QuadrilateralProperty sideKind) {

        // the other base
        QuadrilateralProperty sideKind1 = QuadrilateralProperty.SideA;
        if (sideKind == QuadrilateralProperty.SideA) {
            sideKind1 = QuadrilateralProperty.SideB;
        }
        MathNode value1 = this.getCellValue(sideKind1.ordinal());

        // Here outputValue holds the area; nothing is written unless area, the other base and the
        // height are set.
        if (this.outputValue == null || value1 == null ||
                this.height == null) {
            return;
        }

        int targetIndex = sideKind.ordinal();
        this.beginCalculation(targetIndex);

        // base = 2 * area / height - other base
        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.oppositeSideFormulaDefault(targetIndex)));

        // list the given values
        int[] calculationOrder_shapeBeta = {
                sideKind1.ordinal(),
                QuadrilateralProperty.Height.ordinal(),
                QuadrilateralProperty.Area.ordinal()
        };
        this.calculateInputs(targetIndex, calculationOrder_shapeBeta);

        // append initial result formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.oppositeSideFormula(
                targetIndex, this.outputValue, this.height, value1)));

        // Example: area 42, height 6, other base 10 gives 2 * 42 / 6 - 10 = 4.
        CompositeExpression oppositeSideNumerator = new CompositeExpression(
               CompositeExpression.product(
                outputValue, new FractionExpression(2L)),
               CompositeExpression.Operator.Division);

        // The height is cloned before it becomes the divisor so the stored height node is not
        // taken into this expression.
        MathNode heightClone = this.height.clone();
        oppositeSideNumerator.addTerm(heightClone);
        oppositeSideNumerator.reset();

        MathNode oppositeSide = CompositeExpression.sum(
                oppositeSideNumerator,
                CompositeExpression.product(
                        value1, new FractionExpression(-1L)));

        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.formatTerm(targetIndex, oppositeSide)));

        this.setCell(targetIndex, oppositeSide);
        this.endCalculation(targetIndex);
    }

    public void setCurrentSide(QuadrilateralProperty side) {
        this.currentSide = side;
    }

    /**
     * Solves a diagonal quantity through the triangle bounded by that diagonal: incognita1 Alpha
     * uses triangle Q, Beta uses triangle R, and any other value does nothing. Trapezoid angles
     * alpha and beta enter the triangle as 180 minus the angle.
     */
    public void solveDiagonal(QuadrilateralProperty tiPart,
                              QuadrilateralProperty incognita1,
                              QuadrilateralProperty sideFront,
                              QuadrilateralProperty sidePivot1,
                              QuadrilateralProperty sidePivot2) {

        int targetIndex = tiPart.ordinal();
        MathNode segmentX = this.getCellValue(sideFront.ordinal());

        // The supplement is built before the null check below, so a missing angle becomes 180 plus
        // the negation of null inside the sum rather than null.
        if (sideFront == QuadrilateralProperty.Alpha ||
                sideFront == QuadrilateralProperty.Beta) {
            // the triangle uses the supplement of the trapezoid angle
            segmentX = CompositeExpression.sum(new FractionExpression(180L),
                    CompositeExpression.negative(segmentX));
            segmentX.setEditable(true);
        }

        MathNode parameter1 = this.getCellValue(sidePivot1.ordinal());

        if (sidePivot1 == QuadrilateralProperty.Alpha ||
                sidePivot1 == QuadrilateralProperty.Beta) {
            // the triangle uses the supplement of the trapezoid angle
            parameter1 = CompositeExpression.sum(new FractionExpression(180L),
                    CompositeExpression.negative(parameter1));
            parameter1.setEditable(true);
        }

        MathNode parameter3 = this.getCellValue(sidePivot2.ordinal());

        if (sidePivot2 == QuadrilateralProperty.Alpha ||
                sidePivot2 == QuadrilateralProperty.Beta) {
            // the triangle uses the supplement of the trapezoid angle
            parameter3 = CompositeExpression.sum(new FractionExpression(180L),
                    CompositeExpression.negative(parameter3));
            parameter3.setEditable(true);
        }

        ProblemType problemType_trigonometry = null;

        // Returns before building the triangle if any of the three given values is missing.
        if (incognita1 == QuadrilateralProperty.Alpha) {
            if (segmentX == null || parameter1 == null ||
                    parameter3 == null) {
                return;
            }

            // Only the plain and isosceles types get a hint here; other types leave the problem
            // type null and no hint is inserted.
            if (this.trapezoidType == ShapeType.Trapezoid) {
                problemType_trigonometry = ProblemType.TrapezoidTriangleDiagonal1AndSidesBAndC;
            } else if (this.trapezoidType == ShapeType.IsoscelesTrapezoid) {
                problemType_trigonometry = ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSidesBAndC;
            }

            // solve the triangle formed by the first diagonal
            this.buildTriangleQ();
            TriangleProperty triangleTarget = this.mapFirstDiagonalSide(tiPart);
            this.diagonalSolverAlpha.setCurrentProperty(triangleTarget);

            // recalculate only once all parameters are set
            this.diagonalSolverAlpha.setAutoRecalc(false);
            this.diagonalSolverAlpha.evaluate(
                    this.mapFirstDiagonalSide(sideFront).ordinal(), segmentX);
            this.diagonalSolverAlpha.evaluate(
                    this.mapFirstDiagonalSide(sidePivot1).ordinal(), parameter1);
            this.diagonalSolverAlpha.setAutoRecalc(true);
            this.diagonalSolverAlpha.evaluate(
                    this.mapFirstDiagonalSide(sidePivot2).ordinal(), parameter3);

            // Stops without beginning a calculation when the triangle cannot deliver the target
            // value.
            if (this.diagonalSolverAlpha.getCellValue(triangleTarget.ordinal()) ==
                    null) {
                return;
            }

            this.beginCalculation(targetIndex);

            // take over the triangle's formula sheet and calculations
            this.diagonalSolverAlpha.expandLists(triangleTarget.ordinal());
            this.appendPart(targetIndex,
                    this.diagonalSolverAlpha.getFormulaSheet(
                            triangleTarget.ordinal()));

            // Given values and the hint are added only when the triangle produced more than one
            // calculation line.
            if (this.diagonalSolverAlpha.getCalculations(
                    triangleTarget.ordinal()).size() > 1) {
                int[] calculationOrder_left = {
                        sideFront.ordinal(),
                        sidePivot1.ordinal(),
                        sidePivot2.ordinal()};
                this.calculateInputs(targetIndex, calculationOrder_left);

                if (problemType_trigonometry != null) {
                    problemType_trigonometry = this.adjustResult(problemType_trigonometry);

                    ArrayList<Integer> trapezoidTrigIncognitaIndices = new ArrayList<>(
                            Arrays.asList(
                                    resolveIndex(sideFront.ordinal()),
                                    resolveIndex(sidePivot1.ordinal()),
                                    resolveIndex(sidePivot2.ordinal())));
                    int k = problemType_trigonometry.ordinal();

                    ArrayList<Integer> trapezoidTrigSourceIndices = new ArrayList<>(
                            Arrays.asList(
                                    resolveIndex(targetIndex)));
                    Hint trapezoidHintTD = HintFactory.createDefaultHint(
                            k, trapezoidTrigIncognitaIndices, trapezoidTrigSourceIndices, TheoremKind.CosineTheorem);
                    // The hint is inserted at position 0, so it comes before the given values just
                    // listed.
                    this.getCalculations(targetIndex).insertItem(0, new MathLine(trapezoidHintTD));
                }

                LineList oldList = this.diagonalSolverAlpha.getCalculations(
                        triangleTarget.ordinal());
                // The triangle's calculation lines follow the given values and the hint.
                this.appendList(targetIndex, oldList, 0);
            }

            MathNode result = this.diagonalSolverAlpha.getCellValue(triangleTarget.ordinal());
            // The target index is compared against a TriangleProperty ordinal, not a
            // QuadrilateralProperty one; only then is the result turned back into a trapezoid
            // angle as 180 minus it, e.g. 180 - 110 = 70.
            if (targetIndex == TriangleProperty.Alpha.ordinal()) {
                // 180 - triangle angle
                result = CompositeExpression.sum(new FractionExpression(180L),
                        CompositeExpression.negative(result));
                result.setEditable(true);
            }
            this.setCell(targetIndex, result);

            this.getCalculations(targetIndex).addItem(
                    new MathLine(this.shape.formatTerm(targetIndex, result)));

            this.endCalculation(targetIndex);
        } else if (incognita1 == QuadrilateralProperty.Beta) {
            if (segmentX == null || parameter1 == null ||
                    parameter3 == null) {
                return;
            }

            // Only the plain and right trapezoid types get a hint here; the isosceles type has
            // none in this branch.
            if (this.trapezoidType == ShapeType.Trapezoid) {
                problemType_trigonometry = ProblemType.TrapezoidTriangleDiagonal2AndSidesBAndD;
            } else if (this.trapezoidType == ShapeType.RightTrapezoid) {
                problemType_trigonometry = ProblemType.RightTrapezoidTriangleDiagonal2AndSidesBAndC;
            }

            // solve the triangle formed by the second diagonal
            this.buildTriangleR();
            TriangleProperty triangleTarget = this.mapDiagonalSide(tiPart);
            this.diagonalSolverBeta.setCurrentProperty(triangleTarget);

            // recalculate only once all parameters are set
            this.diagonalSolverBeta.setAutoRecalc(false);
            this.diagonalSolverBeta.evaluate(
                    this.mapDiagonalSide(sideFront).ordinal(), segmentX);
            this.diagonalSolverBeta.evaluate(
                    this.mapDiagonalSide(sidePivot1).ordinal(), parameter1);
            this.diagonalSolverBeta.setAutoRecalc(true);
            this.diagonalSolverBeta.evaluate(
                    this.mapDiagonalSide(sidePivot2).ordinal(), parameter3);

            if (this.diagonalSolverBeta.getCellValue(triangleTarget.ordinal()) ==
                    null) {
                return;
            }

            this.beginCalculation(targetIndex);

            // take over the triangle's formula sheet and calculations
            this.diagonalSolverBeta.expandLists(triangleTarget.ordinal());
            this.appendPart(targetIndex,
                    this.diagonalSolverBeta.getFormulaSheet(
                            triangleTarget.ordinal()));

            if (this.diagonalSolverBeta.getCalculations(
                    triangleTarget.ordinal()).size() > 1) {
                int[] calculationOrder_left = {
                        sideFront.ordinal(),
                        sidePivot1.ordinal(),
                        sidePivot2.ordinal()};
                this.calculateInputs(targetIndex, calculationOrder_left);

                if (problemType_trigonometry != null) {
                    problemType_trigonometry = this.adjustResult(problemType_trigonometry);

                    ArrayList<Integer> trapezoidTrigIncognitaIndices = new ArrayList<>(
                            Arrays.asList(
                                    resolveIndex(sideFront.ordinal()),
                                    resolveIndex(sidePivot1.ordinal()),
                                    resolveIndex(sidePivot2.ordinal())));
                    int k = problemType_trigonometry.ordinal();

                    ArrayList<Integer> trapezoidTrigSourceIndices = new ArrayList<>(
                            Arrays.asList(
                                    resolveIndex(targetIndex)));
                    Hint trapezoidHintTB = HintFactory.createDefaultHint(
                            k, trapezoidTrigIncognitaIndices, trapezoidTrigSourceIndices, TheoremKind.CosineTheorem);
                    this.getCalculations(targetIndex).insertItem(0, new MathLine(trapezoidHintTB));
                }

                LineList oldList = this.diagonalSolverBeta.getCalculations(
                        triangleTarget.ordinal());
                this.appendList(targetIndex, oldList, 0);
            }

            MathNode result = this.diagonalSolverBeta.getCellValue(triangleTarget.ordinal());
            // As in the alpha branch, the comparison uses a TriangleProperty ordinal before taking
            // 180 minus the triangle angle.
            if (targetIndex == TriangleProperty.Beta.ordinal()) {
                // 180 - triangle angle
                result = CompositeExpression.sum(new FractionExpression(180L),
                        CompositeExpression.negative(result));
                result.setEditable(true);
            }
            this.setCell(targetIndex, result);

            this.getCalculations(targetIndex).addItem(
                    new MathLine(this.shape.formatTerm(targetIndex, result)));

            this.endCalculation(targetIndex);
        }
    }

    /**
     * Delegates to applyConstraint with the flag set to true.
     */
    protected Diagnostics applyDefaultConstraint(int index, MathNode node, Range range) {
        return this.applyConstraint(index, node, range, true);
    }

    protected Diagnostics applyConstraint(int property, MathNode value, Range range, boolean save) {
        QuadrilateralProperty var = QuadrilateralProperty.values()[property];
        Diagnostics r = new Diagnostics(property, cellTable.getTokens(property));

        if (value != null) {
            // NaN or infinite input is reported at once, and no bound is touched or saved.
            if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
                r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            } else {
                // The property is saved before any check, so it is recorded even when the value
                // later fails validation.
                if (save) setCurrentSide(var);

                // Every length and angle must be positive. Only the two base projections may be
                // zero, because a leg may stand vertical.
                if (range.getValue() <= 0.0 &&
                        var != QuadrilateralProperty.SegmentX &&
                        var != QuadrilateralProperty.SegmentY) {
                    range.setLowerBound(0.0);
                    range.setLowerSet(true);
                } else if (range.getValue() < 0.0) {
                    range.setLowerBound(0.0);
                    range.setLowerSet(false);
                }

                switch (var) {
                    case SideA -> {
                        // The longer base must exceed the shorter base plus both projections; any
                        // missing part counts as zero. Example: sideB 4, segmentX 2, segmentY 1
                        // requires sideA above 7.
                        if (this.sideB != null || this.segmentX != null || this.segmentY != null) {
                            double sum = 0.0;
                            sum += this.sideB != null ? this.sideB.getValue() : 0.0;
                            sum += this.segmentX != null ? this.segmentX.getValue() : 0.0;
                            sum += this.segmentY != null ? this.segmentY.getValue() : 0.0;

                            if (range.getValue() <= sum && range.getLowerBound() <= sum) {
                                range.setLowerBound(sum);
                                range.setLowerSet(true);
                            }
                        }

                        // inputValue is used as the perimeter here: a single base can be no more
                        // than half of it.
                        if (this.inputValue != null) {
                            double area = this.inputValue.getValue() / 2.0;

                            if (range.getValue() >= area && range.getUpperBound() >= area) {
                                range.setUpperBound(area);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideB != null && this.sideC != null && this.sideD != null) {
                            double max = (this.sideB.getValue() + this.sideC.getValue()) + this.sideD.getValue();

                            if (range.getValue() >= max && range.getUpperBound() >= max) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }

                            // The two legs differ in horizontal reach by at most sqrt(|sideD^2 -
                            // sideC^2|), so sideA must exceed sideB by that. Example: sideB 4,
                            // sideC 3, sideD 5 gives 4 + 4 = 8.
                            double lowerBound0 = MathUtils.pow(this.sideD.getValue(), 2) - MathUtils.pow(this.sideC.getValue(), 2);
                            double min = this.sideB.getValue() + MathUtils.pow(Math.abs(lowerBound0), 0.5);

                            if (range.getValue() < min && range.getLowerBound() < min) {
                                range.setLowerBound(min);
                                range.setLowerSet(false);
                            }
                        }

                        if (this.outputValue != null && this.height != null) {
                            // outputValue is used as the area. With area = (a + b) * h / 2, sideA
                            // is at most 2 * area / h, reached when b = 0, and at least area / h,
                            // reached when b = a.
                            double inverseArea = (2.0 * this.outputValue.getValue()) / this.height.getValue();

                            if (range.getValue() >= inverseArea && range.getUpperBound() >= inverseArea) {
                                range.setUpperBound(inverseArea);
                                range.setUpperSet(true);
                            }

                            double min = this.outputValue.getValue() / this.height.getValue();

                            if (range.getValue() <= min && range.getLowerBound() <= min) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }

                        // The triangle here is sideA, diagonal2 and sideC, with height as its
                        // height over sideA and alpha as its angle at the shared vertex. The
                        // solver narrows the range first, then the Pythagorean limits below
                        // tighten it further.
                        if (this.sideC != null && (this.diagonal2 != null || this.height != null || this.alpha != null)) {
                            TriangleSolver2 t = new TriangleSolver2(ShapeType.Triangle);
                            t.setCell(TriangleProperty.SideC.ordinal(), this.sideC);
                            t.setCell(TriangleProperty.SideB.ordinal(), this.diagonal2);
                            t.setCell(TriangleProperty.HeightA.ordinal(), this.height);
                            t.setCell(TriangleProperty.Beta.ordinal(), this.alpha);
                            t.constrainSide(TriangleProperty.SideA, value, range);

                            if (this.sideC != null && this.diagonal2 != null) {
                                // When diagonal2 exceeds sideC, the base must exceed sqrt(d2^2 -
                                // c^2), reached only with a right angle at the foot. The reversed
                                // difference gives an inclusive floor instead.
                                double c = MathUtils.pow(this.diagonal2.getValue(), 2) - MathUtils.pow(this.sideC.getValue(), 2);

                                if (c > 0.0) {
                                    double min = MathUtils.pow(c, 0.5);
                                    if (MathUtils.less(range.getValue(), min) && MathUtils.less(range.getLowerBound(), min)) {
                                        range.setLowerBound(min);
                                        range.setLowerSet(false);
                                    }
                                }

                                c = MathUtils.pow(this.sideC.getValue(), 2) - MathUtils.pow(this.diagonal2.getValue(), 2);

                                if (c > 0) {
                                    double max = MathUtils.pow(c, 0.5);
                                    if (MathUtils.lessOrEqual(range.getValue(), max) && MathUtils.lessOrEqual(range.getLowerBound(), max)) {
                                        range.setLowerBound(max);
                                        range.setLowerSet(true);
                                    }
                                }
                            }
                        }

                        // This is the mirror of the triangle above: sideA, diagonal1 and sideD,
                        // with beta as the angle.
                        if (this.sideD != null && (this.diagonal1 != null || this.height != null || this.beta != null)) {
                            TriangleSolver2 t = new TriangleSolver2(ShapeType.Triangle);
                            t.setCell(TriangleProperty.SideC.ordinal(), this.sideD);
                            t.setCell(TriangleProperty.SideB.ordinal(), this.diagonal1);
                            t.setCell(TriangleProperty.HeightA.ordinal(), this.height);
                            t.setCell(TriangleProperty.Beta.ordinal(), this.beta);
                            t.constrainSide(TriangleProperty.SideA, value, range);

                            if (this.sideD != null && this.diagonal1 != null) {
                                double c = MathUtils.pow(this.diagonal1.getValue(), 2) - MathUtils.pow(this.sideD.getValue(), 2);

                                if (c > 0) {
                                    double min = MathUtils.pow(c, 0.5);

                                    if (MathUtils.less(range.getValue(), min) && MathUtils.less(range.getLowerBound(), min)) {
                                        range.setLowerBound(min);
                                        range.setLowerSet(false);
                                    }
                                }

                                c = MathUtils.pow(this.sideD.getValue(), 2) - MathUtils.pow(this.diagonal1.getValue(), 2);

                                if (c > 0) {
                                    double max = MathUtils.pow(c, 0.5);
                                    if (MathUtils.lessOrEqual(range.getValue(), max) && MathUtils.lessOrEqual(range.getLowerBound(), max)) {
                                        range.setLowerBound(max);
                                        range.setLowerSet(true);
                                    }
                                }
                            }
                        }

                        // An isosceles trapezoid projects both legs by segmentX, so sideA is at
                        // least twice it.
                        if (this.segmentX != null && this.kind2 == TriangleKind.Isosceles) {
                            double x2 = this.segmentX.getValue() * 2.0;
                            if (MathUtils.lessOrEqual(range.getValue(), x2) && MathUtils.lessOrEqual(range.getLowerBound(), x2)) {
                                range.setLowerBound(x2);
                                range.setLowerSet(true);
                            }
                        }

                        // The horizontal reach of a diagonal is sqrt(d^2 - h^2), and sideA must be
                        // longer than it. pow with a negative argument is passed through
                        // unchecked.
                        if (this.height != null && this.diagonal1 != null) {
                            double c = MathUtils.pow(this.diagonal1.getValue(), 2) - MathUtils.pow(this.height.getValue(), 2);
                            double min = MathUtils.pow(c, 0.5);

                            if (MathUtils.less(range.getValue(), min) && MathUtils.less(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(false);
                            }
                        }

                        if (this.height != null && this.diagonal2 != null) {
                            double c = MathUtils.pow(this.diagonal2.getValue(), 2) - MathUtils.pow(this.height.getValue(), 2);
                            double min = MathUtils.pow(c, 0.5);

                            if (MathUtils.less(range.getValue(), min) && MathUtils.less(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(false);
                            }
                        }
                    }
                    case SideB -> {
                        if (this.sideA != null) {
                            double y = this.sideA.getValue();
                            // The shorter base is what is left of sideA after both projections are
                            // removed. Example: 10 - 2 - 1 gives a cap of 7.
                            y -= this.segmentX != null ? this.segmentX.getValue() : 0.0;
                            y -= this.segmentY != null ? this.segmentY.getValue() : 0.0;

                            if (range.getValue() >= y && range.getUpperBound() >= y) {
                                range.setUpperBound(y);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.inputValue != null) {
                            double y = this.inputValue.getValue() / 2.0;
                            if (range.getValue() >= y && range.getUpperBound() >= y) {
                                range.setUpperBound(y);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideA != null && this.sideC != null && this.sideD != null) {
                            // The floor is sideA - (sideC + sideD): sideB must close the gap that
                            // the two legs cannot span.
                            double y = this.sideA.getValue() - (this.sideC.getValue() + this.sideD.getValue());
                            if (range.getValue() <= y && range.getLowerBound() <= y) {
                                range.setLowerBound(y);
                                range.setLowerSet(true);
                            }

                            double c = MathUtils.pow(this.sideD.getValue(), 2) - MathUtils.pow(this.sideC.getValue(), 2);
                            // This mirrors the sideA floor: sideB stays strictly below sideA -
                            // sqrt(|d^2 - c^2|).
                            double max = this.sideA.getValue() - MathUtils.pow(Math.abs(c), 0.5);

                            if (range.getValue() > max && range.getUpperBound() > max) {
                                range.setUpperBound(max);
                                range.setUpperSet(false);
                            }
                        }

                        if (this.outputValue != null && this.height != null) {
                            // With area = (a + b) * h / 2 and b <= a, b is at most area / h.
                            double x = this.outputValue.getValue() / this.height.getValue();

                            if (range.getValue() >= x && range.getUpperBound() >= x) {
                                range.setUpperBound(x);
                                range.setUpperSet(true);
                            }
                        }

                        // A diagonal spans sideB plus one projection, so sideB cannot exceed
                        // diagonal1 - segmentX.
                        if (this.diagonal1 != null) {
                            double x = this.diagonal1.getValue();
                            x -= this.segmentX != null ? this.segmentX.getValue() : 0.0;

                            if (MathUtils.greaterOrEqual(range.getValue(), x) && MathUtils.greaterOrEqual(range.getUpperBound(), x)) {
                                range.setUpperBound(x);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.diagonal2 != null) {
                            double z = this.diagonal2.getValue();
                            z -= this.segmentY != null ? this.segmentY.getValue() : 0.0;

                            if (MathUtils.greaterOrEqual(range.getValue(), z) && MathUtils.greaterOrEqual(range.getUpperBound(), z)) {
                                range.setUpperBound(z);
                                range.setUpperSet(true);
                            }
                        }

                        // sideB cannot exceed the horizontal reach sqrt(d^2 - h^2) of either
                        // diagonal.
                        if (this.height != null && this.diagonal1 != null) {
                            double c = MathUtils.pow(this.diagonal1.getValue(), 2.0) - MathUtils.pow(this.height.getValue(), 2.0);
                            double max = MathUtils.pow(c, 0.5);

                            if (MathUtils.greater(range.getValue(), max) && MathUtils.greater(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(false);
                            }
                        }

                        if (this.height != null && this.diagonal2 != null) {
                            double c = MathUtils.pow(this.diagonal2.getValue(), 2.0) - MathUtils.pow(this.height.getValue(), 2.0);
                            double max = MathUtils.pow(c, 0.5);

                            if (MathUtils.greater(range.getValue(), max) && MathUtils.greater(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(false);
                            }
                        }

                        // Triangle inequality between diagonal1, sideB and sideC: sideB >= d1 - c,
                        // and sideB is below sqrt(d1^2 - c^2). With only the diagonal known, sideB
                        // is capped at the diagonal.
                        if (this.sideC != null || this.diagonal1 != null) {
                            if (this.sideC != null && this.diagonal1 != null) {
                                double x = this.diagonal1.getValue() - this.sideC.getValue();

                                if (MathUtils.lessOrEqual(range.getValue(), x) && MathUtils.lessOrEqual(range.getLowerBound(), x)) {
                                    range.setLowerBound(x);
                                    range.setLowerSet(true);
                                }

                                double z = MathUtils.pow(this.diagonal1.getValue(), 2.0) - MathUtils.pow(this.sideC.getValue(), 2.0);
                                double max = MathUtils.pow(z, 0.5);

                                if (MathUtils.greater(range.getValue(), max) && MathUtils.greater(range.getUpperBound(), max)) {
                                    range.setUpperBound(max);
                                    range.setUpperSet(false);
                                }
                            } else if (this.diagonal1 != null) {
                                double m = this.diagonal1.getValue();

                                if (MathUtils.greaterOrEqual(range.getValue(), m) && MathUtils.greaterOrEqual(range.getUpperBound(), m)) {
                                    range.setUpperBound(m);
                                    range.setUpperSet(true);
                                }
                            }
                        }

                        // This is the same pair of limits, applied to diagonal2 and sideD.
                        if (this.sideD != null || this.diagonal2 != null) {
                            if (this.sideD != null && this.diagonal2 != null) {
                                double b = this.diagonal2.getValue() - this.sideD.getValue();
                                if (MathUtils.lessOrEqual(range.getValue(), b) && MathUtils.lessOrEqual(range.getLowerBound(), b)) {
                                    range.setLowerBound(b);
                                    range.setLowerSet(true);
                                }

                                double c = MathUtils.pow(this.diagonal2.getValue(), 2.0) - MathUtils.pow(this.sideD.getValue(), 2.0);
                                double max = MathUtils.pow(c, 0.5);

                                if (MathUtils.greater(range.getValue(), max) && MathUtils.greater(range.getUpperBound(), max)) {
                                    range.setUpperBound(max);
                                    range.setUpperSet(false);
                                }
                            } else if (this.diagonal2 != null) {
                                double m = this.diagonal2.getValue();

                                if (MathUtils.greaterOrEqual(range.getValue(), m) && MathUtils.greaterOrEqual(range.getUpperBound(), m)) {
                                    range.setUpperBound(m);
                                    range.setUpperSet(true);
                                }
                            }
                        }
                    }
                    case SideC -> {
                        // The isosceles trapezoid's equal legs reach over a - b together, so each
                        // is longer than (a - b) / 2.
                        if (this.trapezoidType == ShapeType.IsoscelesTrapezoid && this.sideA != null && this.sideB != null) {
                            double x = (this.sideA.getValue() - this.sideB.getValue()) / 2.0;
                            if (range.getValue() <= x && range.getLowerBound() <= x) {
                                range.setLowerBound(x);
                                range.setLowerSet(true);
                            }
                        }

                        if (this.sideA != null && this.sideB != null && this.sideD != null) {
                            // A leg must cover the part of sideA not covered by sideB and the
                            // other leg.
                            double x = this.sideA.getValue() - (this.sideB.getValue() + this.sideD.getValue());
                            if (range.getValue() <= x && range.getLowerBound() <= x) {
                                range.setLowerBound(x);
                                range.setLowerSet(true);
                            }

                            // The vertical gap is bounded by the other leg, so this leg lies
                            // between sqrt(d^2 - (a-b)^2) and sqrt(d^2 + (a-b)^2). Example: d 5,
                            // a-b 3 gives a range of (4, ~5.83).
                            double z = MathUtils.pow(MathUtils.pow(this.sideD.getValue(), 2) - MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2), 0.5);

                            if (range.getValue() < z && range.getLowerBound() < z) {
                                range.setLowerBound(z);
                                range.setLowerSet(false);
                            }

                            double w = MathUtils.pow(MathUtils.pow(this.sideD.getValue(), 2) + MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2), 0.5);

                            if (range.getValue() > w && range.getUpperBound() > w) {
                                range.setUpperBound(w);
                                range.setUpperSet(false);
                            }
                        } else if (this.sideA != null && this.sideB != null && this.height != null) {
                            // With only the height known, the leg is capped at sqrt(h^2 +
                            // (a-b)^2), which is the case where the whole base difference lies
                            // under this leg.
                            double z = MathUtils.pow(MathUtils.pow(this.height.getValue(), 2) + MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2), 0.5);
                            if (MathUtils.greater(range.getValue(), z) && MathUtils.greater(range.getUpperBound(), z)) {
                                range.setUpperBound(z);
                                range.setUpperSet(false);
                            }
                        }

                        // When the opposite leg is vertical (segmentY is zero, sideD equals the
                        // height, or beta is 90), that leg equals the height, and this slanted leg
                        // is at least as long.
                        if (this.height != null && this.segmentY != null && MathUtils.nearlyEquals(this.segmentY.getValue(), 0.0) ||
                                this.sideD != null && this.height != null && MathUtils.nearlyEquals(this.sideD.getValue(), this.height.getValue()) ||
                                this.sideD != null && this.segmentY != null && MathUtils.nearlyEquals(this.segmentY.getValue(), 0.0) ||
                                this.height != null && this.beta != null && MathUtils.nearlyEquals(this.beta.getValue(), 90.0) ||
                                this.sideD != null && this.beta != null && MathUtils.nearlyEquals(this.beta.getValue(), 90.0)) {
                            // Any branch that passes has a height or a sideD, so the fallback to
                            // sideD never hits null.
                            double x = this.height != null ? this.height.getValue() : this.sideD.getValue();
                            if (range.getValue() <= x && range.getLowerBound() <= x) {
                                range.setLowerBound(x);
                                range.setLowerSet(true);
                            }
                        }

                        // A zero segmentX makes sideC vertical, so it must strictly exceed the
                        // height. Otherwise sideC is the hypotenuse of the right triangle made by
                        // the height and segmentX.
                        if (this.height != null && this.segmentX != null && MathUtils.nearlyEquals(this.segmentX.getValue(), 0.0)) {
                            double z = this.height.getValue();
                            if (range.getValue() < z && range.getLowerBound() < z) {
                                range.setLowerBound(z);
                                range.setLowerSet(false);
                            }
                        } else if (this.height != null || this.segmentX != null) {
                            if (this.segmentX == null || (this.segmentX != null && !MathUtils.nearlyEquals(this.segmentX.getValue(), 0.0))) {
                                TriangleSolver2 t = new TriangleSolver2(ShapeType.RightTriangle);
                                t.setCell(TriangleProperty.SideA.ordinal(), this.height);
                                t.setCell(TriangleProperty.SideB.ordinal(), this.segmentX);
                                t.constrainSide(TriangleProperty.SideC, value, range);
                            }
                        }

                        // The triangle is sideA, diagonal2 and sideC, constrained on sideC; alpha
                        // is placed as the solver's Beta angle.
                        if (this.sideA != null || this.diagonal2 != null || this.height != null || this.alpha != null) {
                            TriangleSolver2 t = new TriangleSolver2(ShapeType.Triangle);
                            t.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t.setCell(TriangleProperty.SideB.ordinal(), this.diagonal2);
                            t.setCell(TriangleProperty.HeightA.ordinal(), this.height);
                            t.setCell(TriangleProperty.Beta.ordinal(), this.alpha);

                            t.constrainSide(TriangleProperty.SideC, value, range);

                            if (this.sideA != null && this.diagonal2 != null) {
                                double w = MathUtils.pow(MathUtils.pow(this.sideA.getValue(), 2.0) + MathUtils.pow(this.diagonal2.getValue(), 2.0), 0.5);
                                if (MathUtils.greaterOrEqual(range.getValue(), w) && MathUtils.greaterOrEqual(range.getUpperBound(), w)) {
                                    range.setUpperBound(w);
                                    range.setUpperSet(true);
                                }

                                double c = MathUtils.pow(this.diagonal2.getValue(), 2.0) - MathUtils.pow(this.sideA.getValue(), 2.0);
                                if (c > 0) {
                                    double min = MathUtils.pow(c, 0.5);

                                    if (MathUtils.less(range.getValue(), min) && MathUtils.less(range.getLowerBound(), min)) {
                                        range.setLowerBound(min);
                                        range.setLowerSet(false);
                                    }
                                }
                            }
                        }

                        if (this.sideB != null || this.diagonal1 != null) {
                            if (this.sideB != null && this.diagonal1 != null) {
                                double y = this.diagonal1.getValue() - this.sideB.getValue();

                                if (MathUtils.lessOrEqual(range.getValue(), y) && MathUtils.lessOrEqual(range.getLowerBound(), y)) {
                                    range.setLowerBound(y);
                                    range.setLowerSet(true);
                                }

                                double z = MathUtils.pow(MathUtils.pow(this.diagonal1.getValue(), 2.0) - MathUtils.pow(this.sideB.getValue(), 2.0), 0.5);

                                if (MathUtils.greater(range.getValue(), z) && MathUtils.greater(range.getUpperBound(), z)) {
                                    range.setUpperBound(z);
                                    range.setUpperSet(false);
                                }
                            } else if (this.diagonal1 != null) {
                                double x = this.diagonal1.getValue();

                                if (MathUtils.greaterOrEqual(range.getValue(), x) && MathUtils.greaterOrEqual(range.getUpperBound(), x)) {
                                    range.setUpperBound(x);
                                    range.setUpperSet(true);
                                }
                            }
                        }

                        // For the right kind, which leg is perpendicular depends on the variant:
                        // an Alpha variant caps sideC at sideD, and the other variant makes sideD
                        // the floor.
                        if (this.kind2 == TriangleKind.Right && this.sideD != null) {
                            // This cast assumes shape is a Trapezoid whenever kind2 is Right.
                            Trapezoid trapezoid = (Trapezoid) this.shape;

                            double x = this.sideD.getValue();

                            if (trapezoid.getVariant() == QuadrilateralProperty.Alpha) {
                                if (MathUtils.greaterOrEqual(range.getValue(), x) && MathUtils.greaterOrEqual(range.getUpperBound(), x)) {
                                    range.setUpperBound(x);
                                    range.setUpperSet(true);
                                }
                            } else {
                                if (MathUtils.lessOrEqual(range.getValue(), x) && MathUtils.lessOrEqual(range.getLowerBound(), x)) {
                                    range.setLowerBound(x);
                                    range.setLowerSet(true);
                                }
                            }
                        }

                        if (this.inputValue != null) {
                            double x = this.inputValue.getValue() / 2.0;

                            if (range.getValue() >= x && range.getUpperBound() >= x) {
                                range.setUpperBound(x);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.inputValue != null && this.outputValue != null) {
                            if (this.height != null) {
                                // Perimeter minus the bases implied by area, 2 * area / h, minus
                                // one leg taken as the height, gives the most room left for sideC.
                                double y1 = this.inputValue.getValue() - 2.0 * this.outputValue.getValue() / this.height.getValue() - this.height.getValue();

                                if (MathUtils.greaterOrEqual(range.getValue(), y1) && MathUtils.greaterOrEqual(range.getUpperBound(), y1)) {
                                    range.setUpperBound(y1);
                                    range.setUpperSet(true);
                                }
                            } else if (this.sideD != null) {
                                // range.getValue() is used as the candidate sideC. The implied
                                // height 2 * area / (P - d - c) must be positive, and no greater
                                // than either leg.
                                double y = (2.0 * this.outputValue.getValue()) / (this.inputValue.getValue() - this.sideD.getValue() - range.getValue());

                                if (MathUtils.lessOrEqual(y, 0.0) || MathUtils.less(range.getValue(), y)) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                } else if (MathUtils.less(this.sideD.getValue(), y)) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            } else if (this.kind2 == TriangleKind.Right && property == getSideOne().ordinal()) {
                                // With the right kind and sideC as the perpendicular leg, sideC is
                                // the height. The bases then sum to 2 * area / c, and what remains
                                // of the perimeter must be positive and at least c.
                                double y2 = this.inputValue.getValue() - ((2.0 * this.outputValue.getValue()) / range.getValue()) - range.getValue();

                                if (MathUtils.lessOrEqual(y2, 0.0) || MathUtils.greater(range.getValue(), y2)) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            } else if (this.kind2 == TriangleKind.Right && property == getSideTwo().ordinal()) {
                                // When sideC is the slanted leg, the quadratic from perimeter,
                                // area and this value has real roots only if its discriminant is
                                // non-negative.
                                QuadraticFunction t = createSegmentResult(property, this.inputValue, this.outputValue, value);

                                if (t.isDiscriminantNegative()) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            }
                        }
                    }
                    case SideD -> {
                        if (this.sideA != null && this.sideB != null && this.sideC != null) {
                            double x = this.sideA.getValue() - (this.sideB.getValue() + this.sideC.getValue());

                            if (range.getValue() <= x && range.getLowerBound() <= x) {
                                range.setLowerBound(x);
                                range.setLowerSet(true);
                            }

                            // This mirrors the sideC bounds with sideC as the other leg: sideD
                            // lies between sqrt(c^2 - (a-b)^2) and sqrt(c^2 + (a-b)^2).
                            double c = MathUtils.pow(this.sideC.getValue(), 2.0) - MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2.0);
                            double min = MathUtils.pow(c, 0.5);

                            if (range.getValue() < min && range.getLowerBound() < min) {
                                range.setLowerBound(min);
                                range.setLowerSet(false);
                            }

                            double z = MathUtils.pow(MathUtils.pow(this.sideC.getValue(), 2.0) + MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2.0), 0.5);
                            if (range.getValue() > z && range.getUpperBound() > z) {
                                range.setUpperBound(z);
                                range.setUpperSet(false);
                            }
                        } else if (this.sideA != null && this.sideB != null && this.height != null) {
                            double z = MathUtils.pow(MathUtils.pow(this.height.getValue(), 2.0) + MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2.0), 0.5);

                            if (MathUtils.greater(range.getValue(), z) && MathUtils.greater(range.getUpperBound(), z)) {
                                range.setUpperBound(z);
                                range.setUpperSet(false);
                            }
                        }

                        // This mirrors sideC: if the left leg is vertical, sideD is at least the
                        // height.
                        if (this.height != null && this.segmentX != null && MathUtils.nearlyEquals(this.segmentX.getValue(), 0.0) ||
                                this.sideC != null && this.height != null && MathUtils.nearlyEquals(this.sideC.getValue(), this.height.getValue()) ||
                                this.sideC != null && this.segmentX != null && MathUtils.nearlyEquals(this.segmentX.getValue(), 0.0) ||
                                this.height != null && this.alpha != null && MathUtils.nearlyEquals(this.alpha.getValue(), 90.0) ||
                                this.sideC != null && this.alpha != null && MathUtils.nearlyEquals(this.alpha.getValue(), 90.0)) {

                            double x = this.height != null ? this.height.getValue() : this.sideC.getValue();

                            if (range.getValue() <= x && range.getLowerBound() <= x) {
                                range.setLowerBound(x);
                                range.setLowerSet(true);
                            }
                        }

                        if (this.height != null && this.segmentY != null && MathUtils.nearlyEquals(this.segmentY.getValue(), 0.0)) {
                            double y = this.height.getValue();
                            if (range.getValue() < y && range.getLowerBound() < y) {
                                range.setLowerBound(y);
                                range.setLowerSet(false);
                            }
                        } else if (this.height != null || this.segmentY != null) {
                            if (this.segmentY == null || (this.segmentY != null && !MathUtils.nearlyEquals(this.segmentY.getValue(), 0.0))) {
                                TriangleSolver2 t = new TriangleSolver2(ShapeType.RightTriangle);
                                t.setCell(TriangleProperty.SideA.ordinal(), this.height);
                                t.setCell(TriangleProperty.SideB.ordinal(), this.segmentY);
                                t.constrainSide(TriangleProperty.SideC, value, range);
                            }
                        }

                        if (this.sideA != null || this.diagonal1 != null || this.height != null || this.beta != null) {
                            TriangleSolver2 t = new TriangleSolver2(ShapeType.Triangle);
                            t.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t.setCell(TriangleProperty.SideB.ordinal(), this.diagonal1);
                            t.setCell(TriangleProperty.HeightA.ordinal(), this.height);
                            t.setCell(TriangleProperty.Beta.ordinal(), this.beta);
                            t.constrainSide(TriangleProperty.SideC, value, range);

                            if (this.sideA != null && this.diagonal1 != null) {
                                double w = MathUtils.pow(MathUtils.pow(this.sideA.getValue(), 2.0) + MathUtils.pow(this.diagonal1.getValue(), 2.0), 0.5);
                                if (MathUtils.greaterOrEqual(range.getValue(), w) && MathUtils.greaterOrEqual(range.getUpperBound(), w)) {
                                    range.setUpperBound(w);
                                    range.setUpperSet(true);
                                }

                                double c = MathUtils.pow(this.diagonal1.getValue(), 2.0) - MathUtils.pow(this.sideA.getValue(), 2.0);
                                if (c > 0) {
                                    double min = MathUtils.pow(c, 0.5);

                                    if (MathUtils.less(range.getValue(), min) && MathUtils.less(range.getLowerBound(), min)) {
                                        range.setLowerBound(min);
                                        range.setLowerSet(false);
                                    }
                                }
                            }
                        }

                        if (this.sideB != null || this.diagonal2 != null) {
                            if (this.sideB != null && this.diagonal2 != null) {
                                double y = this.diagonal2.getValue() - this.sideB.getValue();

                                if (MathUtils.lessOrEqual(range.getValue(), y) && MathUtils.lessOrEqual(range.getLowerBound(), y)) {
                                    range.setLowerBound(y);
                                    range.setLowerSet(true);
                                }

                                double z = MathUtils.pow(MathUtils.pow(this.diagonal2.getValue(), 2.0) - MathUtils.pow(this.sideB.getValue(), 2.0), 0.5);

                                if (MathUtils.greater(range.getValue(), z) && MathUtils.greater(range.getUpperBound(), z)) {
                                    range.setUpperBound(z);
                                    range.setUpperSet(false);
                                }
                            } else if (this.diagonal2 != null) {
                                double b = this.diagonal2.getValue();

                                if (MathUtils.greaterOrEqual(range.getValue(), b) && MathUtils.greaterOrEqual(range.getUpperBound(), b)) {
                                    range.setUpperBound(b);
                                    range.setUpperSet(true);
                                }
                            }
                        }

                        if (this.kind2 == TriangleKind.Right && this.sideC != null) {
                            Trapezoid trapezoid = (Trapezoid) this.shape;

                            double t = this.sideC.getValue();

                            if (trapezoid.getVariant() == QuadrilateralProperty.Beta) {
                                if (MathUtils.greaterOrEqual(range.getValue(), t) && MathUtils.greaterOrEqual(range.getUpperBound(), t)) {
                                    range.setUpperBound(t);
                                    range.setUpperSet(true);
                                }
                            } else {
                                if (MathUtils.lessOrEqual(range.getValue(), t) && MathUtils.lessOrEqual(range.getLowerBound(), t)) {
                                    range.setLowerBound(t);
                                    range.setLowerSet(true);
                                }
                            }
                        }

                        if (this.inputValue != null) {
                            double x3 = this.inputValue.getValue() / 2.0;
                            if (range.getValue() >= x3 && range.getUpperBound() >= x3) {
                                range.setUpperBound(x3);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.inputValue != null && this.outputValue != null) {
                            if (this.height != null) {
                                double x = this.inputValue.getValue() - 2.0 * this.outputValue.getValue() / this.height.getValue() - this.height.getValue();

                                if (MathUtils.greaterOrEqual(range.getValue(), x) && MathUtils.greaterOrEqual(range.getUpperBound(), x)) {
                                    range.setUpperBound(x);
                                    range.setUpperSet(true);
                                }
                            } else if (this.sideC != null) {
                                // This is the same implied-height test as for sideC, using
                                // range.getValue() as the candidate sideD.
                                double y = (2.0 * this.outputValue.getValue()) / (this.inputValue.getValue() - this.sideC.getValue() - range.getValue());

                                if (MathUtils.lessOrEqual(y, 0.0) || MathUtils.less(range.getValue(), y)) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                } else if (MathUtils.less(this.sideC.getValue(), y)) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            } else if (this.kind2 == TriangleKind.Right && property == getSideOne().ordinal()) {
                                double z = this.inputValue.getValue() - ((2.0 * this.outputValue.getValue()) / range.getValue()) - range.getValue();

                                if (MathUtils.lessOrEqual(z, 0.0) || MathUtils.greater(range.getValue(), z)) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            } else if (this.kind2 == TriangleKind.Right && property == getSideTwo().ordinal()) {
                                QuadraticFunction t = createSegmentResult(property, this.inputValue, this.outputValue, value);

                                if (t.isDiscriminantNegative()) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            }
                        }
                    }
                    case Diagonal1 -> {
                        if (this.sideA != null || this.sideD != null || this.height != null || this.beta != null) {
                            // The triangle here is sideA, diagonal1 and sideD, constrained on
                            // diagonal1.
                            TriangleSolver2 t2 = new TriangleSolver2(ShapeType.Triangle);
                            t2.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t2.setCell(TriangleProperty.SideC.ordinal(), this.sideD);
                            t2.setCell(TriangleProperty.HeightA.ordinal(), this.height);
                            t2.setCell(TriangleProperty.Beta.ordinal(), this.beta);
                            t2.constrainSide(TriangleProperty.SideB, value, range);

                            if (this.sideA != null && this.sideD != null) {
                                // The diagonal is below sqrt(a^2 + d^2), the limit reached with a
                                // right angle at the leg's foot. It is at least sqrt(d^2 - a^2)
                                // when the leg is longer.
                                double w = MathUtils.pow(MathUtils.pow(this.sideA.getValue(), 2.0) + MathUtils.pow(this.sideD.getValue(), 2.0), 0.5);
                                if (MathUtils.greater(range.getValue(), w) && MathUtils.greater(range.getUpperBound(), w)) {
                                    range.setUpperBound(w);
                                    range.setUpperSet(false);
                                }

                                double c = MathUtils.pow(this.sideD.getValue(), 2.0) - MathUtils.pow(this.sideA.getValue(), 2.0);
                                if (c > 0) {
                                    double max = MathUtils.pow(c, 0.5);
                                    if (MathUtils.lessOrEqual(range.getValue(), max) && MathUtils.lessOrEqual(range.getLowerBound(), max)) {
                                        range.setLowerBound(max);
                                        range.setLowerSet(true);
                                    }
                                }
                            }

                            if (this.sideA != null && this.height != null) {
                                double w = MathUtils.pow(MathUtils.pow(this.height.getValue(), 2.0) + MathUtils.pow(this.sideA.getValue(), 2.0), 0.5);
                                if (MathUtils.greater(range.getValue(), w) && MathUtils.greater(range.getUpperBound(), w)) {
                                    range.setUpperBound(w);
                                    range.setUpperSet(false);
                                }
                            }
                        }

                        if (this.sideB != null || this.sideC != null) {
                            if (this.sideB != null && this.sideC != null) {
                                // The diagonal is at most sideB + sideC by the triangle
                                // inequality, and above sqrt(b^2 + c^2).
                                double x = this.sideB.getValue() + this.sideC.getValue();

                                if (MathUtils.greaterOrEqual(range.getValue(), x) && MathUtils.greaterOrEqual(range.getUpperBound(), x)) {
                                    range.setUpperBound(x);
                                    range.setUpperSet(true);
                                }

                                double z = MathUtils.pow(MathUtils.pow(this.sideB.getValue(), 2) + MathUtils.pow(this.sideC.getValue(), 2), 0.5);

                                if (MathUtils.less(range.getValue(), z) && MathUtils.less(range.getLowerBound(), z)) {
                                    range.setLowerBound(z);
                                    range.setLowerSet(false);
                                }
                            } else {
                                double x2 = this.sideB != null ? this.sideB.getValue() : 0.0;
                                double y2 = this.sideC != null ? this.sideC.getValue() : 0.0;

                                // With only one of sideB or sideC known, the diagonal is at least
                                // that length; the missing one counts as zero.
                                double max = Math.max(x2, y2);

                                if (MathUtils.lessOrEqual(range.getValue(), max) && MathUtils.lessOrEqual(range.getLowerBound(), max)) {
                                    range.setLowerBound(max);
                                    range.setLowerSet(true);
                                }
                            }
                        }

                        if (this.inputValue != null) {
                            // The diagonal is at most half the perimeter.
                            double y = this.inputValue.getValue() * 0.5;

                            if (MathUtils.greaterOrEqual(range.getValue(), y) && MathUtils.greaterOrEqual(range.getUpperBound(), y)) {
                                range.setUpperBound(y);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideB != null || this.segmentX != null) {
                            // diagonal1 spans at least sideB plus segmentX horizontally.
                            double x = this.sideB != null ? this.sideB.getValue() : 0.0;
                            x += this.segmentX != null ? this.segmentX.getValue() : 0.0;

                            if (MathUtils.lessOrEqual(range.getValue(), x) && MathUtils.lessOrEqual(range.getLowerBound(), x)) {
                                range.setLowerBound(x);
                                range.setLowerSet(true);
                            }
                        }

                        if (this.sideB != null && this.height != null) {
                            double x = MathUtils.pow(MathUtils.pow(this.height.getValue(), 2) + MathUtils.pow(this.sideB.getValue(), 2), 0.5);

                            if (MathUtils.less(range.getValue(), x) && MathUtils.less(range.getLowerBound(), x)) {
                                range.setLowerBound(x);
                                range.setLowerSet(false);
                            }
                        }
                    }
                    case Diagonal2 -> {
                        if (this.sideA != null || this.sideC != null || this.height != null || this.alpha != null) {
                            TriangleSolver2 t2 = new TriangleSolver2(ShapeType.Triangle);
                            t2.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t2.setCell(TriangleProperty.SideC.ordinal(), this.sideC);
                            t2.setCell(TriangleProperty.HeightA.ordinal(), this.height);
                            t2.setCell(TriangleProperty.Beta.ordinal(), this.alpha);
                            t2.constrainSide(TriangleProperty.SideB, value, range);

                            if (this.sideA != null && this.sideC != null) {
                                double max = MathUtils.pow(MathUtils.pow(this.sideA.getValue(), 2.0) + MathUtils.pow(this.sideC.getValue(), 2.0), 0.5);

                                if (MathUtils.greater(range.getValue(), max) && MathUtils.greater(range.getUpperBound(), max)) {
                                    range.setUpperBound(max);
                                    range.setUpperSet(false);
                                }

                                double w = MathUtils.pow(this.sideC.getValue(), 2.0) - MathUtils.pow(this.sideA.getValue(), 2.0);

                                if (w > 0.0) {
                                    double min = MathUtils.pow(w, 0.5);
                                    if (MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                        range.setLowerBound(min);
                                        range.setLowerSet(true);
                                    }
                                }
                            }

                            if (this.sideA != null && this.height != null) {
                                double y = MathUtils.pow(MathUtils.pow(this.height.getValue(), 2.0) + MathUtils.pow(this.sideA.getValue(), 2.0), 0.5);

                                if (MathUtils.greater(range.getValue(), y) && MathUtils.greater(range.getUpperBound(), y)) {
                                    range.setUpperBound(y);
                                    range.setUpperSet(false);
                                }
                            }
                        }

                        if (this.sideB != null || this.sideD != null) {
                            if (this.sideB != null && this.sideD != null) {
                                double y = this.sideB.getValue() + this.sideD.getValue();

                                if (MathUtils.greaterOrEqual(range.getValue(), y) && MathUtils.greaterOrEqual(range.getUpperBound(), y)) {
                                    range.setUpperBound(y);
                                    range.setUpperSet(true);
                                }

                                double x = MathUtils.pow(MathUtils.pow(this.sideB.getValue(), 2.0) + MathUtils.pow(this.sideD.getValue(), 2.0), 0.5);

                                if (MathUtils.less(range.getValue(), x) && MathUtils.less(range.getLowerBound(), x)) {
                                    range.setLowerBound(x);
                                    range.setLowerSet(false);
                                }
                            } else {
                                double y = this.sideB != null ? this.sideB.getValue() : 0.0;
                                double w = this.sideD != null ? this.sideD.getValue() : 0.0;

                                double max = Math.max(y, w);

                                if (MathUtils.lessOrEqual(range.getValue(), max) && MathUtils.lessOrEqual(range.getLowerBound(), max)) {
                                    range.setLowerBound(max);
                                    range.setLowerSet(true);
                                }
                            }
                        }

                        if (this.inputValue != null) {
                            double y3 = this.inputValue.getValue() * 0.5;

                            if (MathUtils.greaterOrEqual(range.getValue(), y3) && MathUtils.greaterOrEqual(range.getUpperBound(), y3)) {
                                range.setUpperBound(y3);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideB != null || this.segmentY != null) {
                            double y2 = this.sideB != null ? this.sideB.getValue() : 0.0;
                            y2 += this.segmentY != null ? this.segmentY.getValue() : 0.0;

                            if (MathUtils.lessOrEqual(range.getValue(), y2) && MathUtils.lessOrEqual(range.getLowerBound(), y2)) {
                                range.setLowerBound(y2);
                                range.setLowerSet(true);
                            }
                        }

                        if (this.sideB != null && this.height != null) {
                            double z = MathUtils.pow(MathUtils.pow(this.height.getValue(), 2) + MathUtils.pow(this.sideB.getValue(), 2), 0.5);

                            if (MathUtils.less(range.getValue(), z) && MathUtils.less(range.getLowerBound(), z)) {
                                range.setLowerBound(z);
                                range.setLowerSet(false);
                            }
                        }
                    }
                    case Area -> {
                        if (this.sideB != null && this.height != null) {
                            // Area is at least h * b, because a >= b.
                            double z = this.height.getValue() * this.sideB.getValue();

                            if (range.getValue() <= z && range.getLowerBound() <= z) {
                                range.setLowerBound(z);
                                range.setLowerSet(true);
                            }
                        }

                        if (this.sideA != null && this.height != null) {
                            // Area is at least h * a / 2, which is where sideB shrinks to zero.
                            double d = this.height.getValue() * (this.sideA.getValue() / 2.0);

                            if (range.getValue() <= d && range.getLowerBound() <= d) {
                                range.setLowerBound(d);
                                range.setLowerSet(true);
                            }
                        }

                        if (this.sideA != null && (this.height != null || this.sideC != null || this.sideD != null)) {
                            // Without a height, the shorter leg is the largest height possible. f
                            // is the mean base, or sideA alone when sideB is unknown.
                            double m = this.height != null ? this.height.getValue() : CompositeExpression.min(this.sideC, this.sideD).getValue();
                            double f = this.sideB != null ? ((this.sideA.getValue() + this.sideB.getValue()) / 2.0) : this.sideA.getValue();
                            double area = m * f;

                            if (range.getValue() > area && range.getUpperBound() > area) {
                                range.setUpperBound(area);
                                range.setUpperSet(false);
                            }
                        }

                        if (this.inputValue != null && this.height != null) {
                            // The largest area for the perimeter is h/2 times the perimeter left
                            // after the legs. The isosceles kind takes both legs as the height;
                            // otherwise an unknown leg falls back to the height.
                            double maxBase1 = (this.height.getValue() * 1.0 / 2.0 * (this.kind2 == TriangleKind.Isosceles ?
                                    (this.inputValue.getValue() - this.height.getValue() * 2.0) :
                                    (this.inputValue.getValue() - (this.sideC != null ? this.sideC.getValue() : this.height.getValue()) - (this.sideD != null ? this.sideD.getValue() : this.height.getValue()))));

                            if (MathUtils.greaterOrEqual(range.getValue(), maxBase1) && MathUtils.greaterOrEqual(range.getUpperBound(), maxBase1)) {
                                range.setUpperBound(maxBase1);
                                range.setUpperSet(true);
                            }

                            if (this.kind2 == TriangleKind.Right && property == getSideTwo().ordinal()) {
                                QuadraticFunction t = createSegmentResult(property, this.inputValue, this.outputValue, value);

                                if (t.isDiscriminantNegative()) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            }
                        }

                        // Here the candidate area is fed to the quadratic together with the
                        // perimeter and the second side.
                        if (this.kind2 == TriangleKind.Right && this.inputValue != null && this.getCellValue(getSideTwo().ordinal()) != null) {
                            QuadraticFunction t = createSegmentResult(property, this.inputValue, value, this.getCellValue(getSideTwo().ordinal()));

                            if (t.isDiscriminantNegative()) {
                                r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                            }
                        }
                    }
                    case Perimeter -> {
                        double perimeterFromOtherSides = 0.0;

                        // When sideA is unknown, sideB counts twice, since sideA >= sideB. Each
                        // unknown leg falls back to the height, because a leg is never shorter
                        // than the height.
                        perimeterFromOtherSides += this.sideB != null ? (this.sideA == null ? this.sideB.getValue() * 2.0 : this.sideB.getValue()) : 0.0;
                        perimeterFromOtherSides += this.sideA != null ? this.sideA.getValue() : 0.0;
                        perimeterFromOtherSides += this.sideC != null || this.height != null ? (this.sideC != null ? this.sideC.getValue() : this.height.getValue()) : 0.0;
                        perimeterFromOtherSides += this.sideD != null || this.height != null ? (this.sideD != null ? this.sideD.getValue() : this.height.getValue()) : 0.0;

                        // perimeterFromOtherSides > 0 keeps the bound from being set when nothing
                        // is known.
                        if (perimeterFromOtherSides > 0.0 && range.getValue() <= perimeterFromOtherSides && range.getLowerBound() <= perimeterFromOtherSides) {
                            range.setLowerBound(perimeterFromOtherSides);
                            range.setLowerSet(true);
                        }

                        if (this.sideA != null && this.sideB != null && this.height != null) {
                            // With the two legs summing to 2 * sqrt((a-b)^2 + h^2) this gives the
                            // cap, which is exclusive only when the bases are nearly equal.
                            double maxPossiblePerimeter = this.sideA.getValue() + this.sideB.getValue() + 2.0 * MathUtils.pow(MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2) + MathUtils.pow(this.height.getValue(), 2), 0.5);

                            if (MathUtils.nearlyEquals(this.sideA.getValue(), this.sideB.getValue())) {
                                if (range.getValue() > maxPossiblePerimeter && range.getUpperBound() > maxPossiblePerimeter) {
                                    range.setUpperBound(maxPossiblePerimeter);
                                    range.setUpperSet(false);
                                }
                            } else {
                                if (range.getValue() >= maxPossiblePerimeter && range.getUpperBound() >= maxPossiblePerimeter) {
                                    range.setUpperBound(maxPossiblePerimeter);
                                    range.setUpperSet(true);
                                }
                            }
                        }

                        if (this.diagonal1 != null) {
                            // A diagonal and its sub-path give a perimeter of at least twice the
                            // diagonal.
                            double moreThanDoubled = this.diagonal1.getValue() * 2.0;
                            if (MathUtils.lessOrEqual(range.getValue(), moreThanDoubled) && MathUtils.lessOrEqual(range.getLowerBound(), moreThanDoubled)) {
                                range.setLowerBound(moreThanDoubled);
                                range.setLowerSet(true);
                            }
                        }

                        if (this.diagonal2 != null) {
                            double moreThanDoubled = this.diagonal2.getValue() * 2.0;
                            if (MathUtils.lessOrEqual(range.getValue(), moreThanDoubled) && MathUtils.lessOrEqual(range.getLowerBound(), moreThanDoubled)) {
                                range.setLowerBound(moreThanDoubled);
                                range.setLowerSet(true);
                            }
                        }

                        if (this.outputValue != null && this.height != null) {
                            // The bases are 2 * area / h, plus the two legs, or the height as
                            // fallback. This acts as a lower bound on the perimeter.
                            double maxPerimeter = ((this.kind2 == TriangleKind.Isosceles ?
                                    (this.outputValue.getValue() * 2.0) / this.height.getValue() + this.height.getValue() * 2.0 :
                                    (this.outputValue.getValue() * 2.0) / this.height.getValue() + (this.sideC != null ? this.sideC.getValue() : this.height.getValue()) + (this.sideD != null ? this.sideD.getValue() : this.height.getValue())));

                            if (MathUtils.lessOrEqual(range.getValue(), maxPerimeter) && MathUtils.lessOrEqual(range.getLowerBound(), maxPerimeter)) {
                                range.setLowerBound(maxPerimeter);
                                range.setLowerSet(true);
                            }
                        }

                        // Here the candidate perimeter is fed to the quadratic with the known area
                        // and second side.
                        if (this.kind2 == TriangleKind.Right && this.outputValue != null && this.getCellValue(getSideTwo().ordinal()) != null) {
                            QuadraticFunction t = createSegmentResult(property, value, this.outputValue, this.getCellValue(getSideTwo().ordinal()));

                            if (t.isDiscriminantNegative()) {
                                r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                            }
                        }
                    }
                    case Alpha -> {
                        // In this trapezoid a base angle is never more than 90 degrees.
                        if (range.getValue() > 90.0 && range.getUpperBound() > 90.0) {
                            range.setUpperBound(90.0);
                            range.setUpperSet(false);
                        }

                        // An isosceles trapezoid may be a rectangle, so 90 itself is allowed.
                        if (this.trapezoidType == ShapeType.IsoscelesTrapezoid && MathUtils.nearlyEquals(range.getValue(), 90.0) && range.getUpperBound() >= 90.0) {
                            range.setUpperBound(90.0);
                            range.setUpperSet(true);
                        }

                        if (this.beta != null && MathUtils.nearlyEquals(this.beta.getValue(), 90.0) ||
                                this.segmentY != null && MathUtils.nearlyEquals(this.segmentY.getValue(), 0.0) ||
                                this.sideD != null && this.height != null && MathUtils.nearlyEquals(this.sideD.getValue(), this.height.getValue())) {
                            if (range.getValue() >= 90.0 && range.getUpperBound() >= 90.0) {
                                range.setUpperBound(90.0);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideA != null && this.sideB != null && this.height != null) {
                            double min = 0.0;
                            // The horizontal run under the left leg is segmentX when known,
                            // otherwise the whole difference of the bases. Example: sideA 10,
                            // sideB 4, height 6 gives s 6, atan(6/6) 45, so alpha is bounded below
                            // at 45.
                            double s = this.segmentX != null ? this.segmentX.getValue() : this.sideA.getValue() - this.sideB.getValue();

                            if (!MathUtils.nearlyEquals(s, 0.0)) {
                                min = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, this.height.getValue() / s);
                            } else if (MathUtils.nearlyEquals(s, 0.0)) {
                                min = 90.0;
                            }

                            if (range.getValue() <= min && range.getLowerBound() <= min) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }

                        // The triangle is sideA, sideC and diagonal2; alpha is constrained as the
                        // solver's Beta angle.
                        if (this.sideA != null || this.sideC != null || this.height != null || this.diagonal2 != null) {
                            TriangleSolver2 t2 = new TriangleSolver2(ShapeType.Triangle);
                            t2.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t2.setCell(TriangleProperty.SideC.ordinal(), this.sideC);
                            t2.setCell(TriangleProperty.HeightA.ordinal(), this.height);
                            t2.setCell(TriangleProperty.SideB.ordinal(), this.diagonal2);
                            t2.buildConstraint(TriangleProperty.Beta.ordinal(), value, range);
                        }
                    }
                    case Beta -> {
                        if (range.getValue() > 90.0 && range.getUpperBound() > 90.0) {
                            range.setUpperBound(90.0);
                            range.setUpperSet(false);
                        }

                        if (this.trapezoidType == ShapeType.IsoscelesTrapezoid && MathUtils.nearlyEquals(range.getValue(), 90.0) && range.getUpperBound() >= 90.0) {
                            range.setUpperBound(90.0);
                            range.setUpperSet(true);
                        }

                        boolean maximumBoundExceeded = this.alpha != null && MathUtils.nearlyEquals(this.alpha.getValue(), 90.0) ||
                                this.segmentX != null && MathUtils.nearlyEquals(this.segmentX.getValue(), 0.0) ||
                                this.sideC != null && this.height != null && MathUtils.nearlyEquals(this.sideC.getValue(), this.height.getValue());

                        if (maximumBoundExceeded) {
                            if (range.getValue() >= 90.0 && range.getUpperBound() >= 90.0) {
                                range.setUpperBound(90.0);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideA != null && this.sideB != null && this.height != null) {
                            double min = 0.0;
                            // This mirrors the alpha case on the right leg, using segmentY as the
                            // run under sideD.
                            double s = this.segmentY != null ? this.segmentY.getValue() : this.sideA.getValue() - this.sideB.getValue();

                            if (!MathUtils.nearlyEquals(s, 0.0)) {
                                min = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, this.height.getValue() / s);
                            } else if (MathUtils.nearlyEquals(s, 0.0)) {
                                min = 90.0;
                            }

                            if (range.getValue() <= min && range.getLowerBound() <= min) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }

                        // The triangle is sideA, sideD and diagonal1; beta is constrained as the
                        // solver's Beta angle.
                        if (this.sideA != null || this.sideD != null || this.height != null || this.diagonal1 != null) {
                            TriangleSolver2 t2 = new TriangleSolver2(ShapeType.Triangle);
                            t2.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t2.setCell(TriangleProperty.SideC.ordinal(), this.sideD);
                            t2.setCell(TriangleProperty.HeightA.ordinal(), this.height);
                            t2.setCell(TriangleProperty.SideB.ordinal(), this.diagonal1);
                            t2.buildConstraint(TriangleProperty.Beta.ordinal(), value, range);
                        }
                    }
                    case Height -> {
                        // Equal legs cap the height at the leg length. Note that this check
                        // compares the lower bound, not the upper bound.
                        if (this.sideC != null && this.sideD != null && MathUtils.nearlyEquals(this.sideC.getValue(), this.sideD.getValue())) {
                            double currentMax;

                            if (range.getValue() >= (currentMax = this.sideC.getValue()) && range.getLowerBound() >= currentMax) {
                                range.setUpperBound(currentMax);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideA != null && this.sideB != null) {
                            if (this.sideC != null) {
                                // The height is at least sqrt(leg^2 - (a-b)^2), the case where all
                                // of a - b lies under that leg. sideC takes priority over sideD.
                                double min = MathUtils.pow(MathUtils.pow(this.sideC.getValue(), 2.0) - MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2.0), 0.5);
                                if (MathUtils.less(range.getValue(), min) && MathUtils.less(range.getLowerBound(), min)) {
                                    range.setLowerBound(min);
                                    range.setLowerSet(false);
                                }
                            } else if (this.sideD != null) {
                                double min = MathUtils.pow(MathUtils.pow(this.sideD.getValue(), 2.0) - MathUtils.pow(this.sideA.getValue() - this.sideB.getValue(), 2.0), 0.5);
                                if (MathUtils.less(range.getValue(), min) && MathUtils.less(range.getLowerBound(), min)) {
                                    range.setLowerBound(min);
                                    range.setLowerSet(false);
                                }
                            }
                        }

                        // A zero segmentX makes sideC the height, so the height stays below sideC.
                        // Otherwise the right-triangle solver bounds the height from sideC and
                        // segmentX.
                        if (this.sideC != null && this.segmentX != null && MathUtils.nearlyEquals(this.segmentX.getValue(), 0.0)) {
                            double z = this.sideC.getValue();
                            if (range.getValue() > z && range.getLowerBound() > z) {
                                range.setUpperBound(z);
                                range.setUpperSet(false);
                            }
                        } else if (this.sideC != null || this.segmentX != null) {
                            if (this.segmentX == null || (this.segmentX != null && !MathUtils.nearlyEquals(this.segmentX.getValue(), 0.0))) {
                                TriangleSolver2 t2 = new TriangleSolver2(ShapeType.RightTriangle);
                                t2.setCell(TriangleProperty.SideC.ordinal(), this.sideC);
                                t2.setCell(TriangleProperty.SideB.ordinal(), this.segmentX);
                                t2.constrainSide(TriangleProperty.SideA, value, range);
                            }
                        }

                        if (this.sideD != null && this.segmentY != null && MathUtils.nearlyEquals(this.segmentY.getValue(), 0.0)) {
                            double x = this.sideD.getValue();
                            if (range.getValue() > x && range.getLowerBound() > x) {
                                range.setUpperBound(x);
                                range.setUpperSet(false);
                            }
                        } else if (this.sideD != null || this.segmentY != null) {
                            if (this.segmentY == null || (this.segmentY != null && !MathUtils.nearlyEquals(this.segmentY.getValue(), 0.0))) {
                                TriangleSolver2 t2 = new TriangleSolver2(ShapeType.RightTriangle);
                                t2.setCell(TriangleProperty.SideC.ordinal(), this.sideD);
                                t2.setCell(TriangleProperty.SideB.ordinal(), this.segmentY);
                                t2.constrainSide(TriangleProperty.SideA, value, range);
                            }
                        }

                        // These two triangle solvers bound the height over sideA, one for each
                        // diagonal.
                        if (this.sideA != null || this.diagonal1 != null || this.sideD != null || this.beta != null) {
                            TriangleSolver2 t3 = new TriangleSolver2(ShapeType.Triangle);
                            t3.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t3.setCell(TriangleProperty.SideB.ordinal(), this.diagonal1);
                            t3.setCell(TriangleProperty.SideC.ordinal(), this.sideD);
                            t3.setCell(TriangleProperty.Beta.ordinal(), this.beta);
                            t3.constrainHeightRange(TriangleProperty.HeightA, value, range);
                        }

                        if (this.sideA != null || this.diagonal2 != null || this.sideC != null || this.alpha != null) {
                            TriangleSolver2 t4 = new TriangleSolver2(ShapeType.Triangle);
                            t4.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t4.setCell(TriangleProperty.SideB.ordinal(), this.diagonal2);
                            t4.setCell(TriangleProperty.SideC.ordinal(), this.sideC);
                            t4.setCell(TriangleProperty.Beta.ordinal(), this.alpha);

                            t4.constrainHeightRange(TriangleProperty.HeightA, value, range);
                        }

                        if (this.sideB != null && this.outputValue != null) {
                            // Since area >= h * b, h is at most area / b. Example: area 20, sideB
                            // 4 gives h <= 5.
                            double min = this.outputValue.getValue() / this.sideB.getValue();

                            if (MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideA != null && this.outputValue != null) {
                            // Since area >= h * a / 2, h is at most 2 * area / a.
                            double max = this.outputValue.getValue() / (this.sideA.getValue() / 2.0);

                            if (MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }

                        if (this.sideA != null && (this.outputValue != null || this.sideC != null || this.sideD != null)) {
                            // Without an area, the longer leg stands in for the numerator, divided
                            // by the mean base or by sideA.
                            double minimum = (this.outputValue != null ? this.outputValue.getValue() : CompositeExpression.max(this.sideC, this.sideD).getValue()) /
                                    (this.sideB != null ? (this.sideA.getValue() + this.sideB.getValue()) / 2.0 : this.sideA.getValue());

                            if (range.getValue() < minimum && range.getLowerBound() < minimum) {
                                range.setLowerBound(minimum);
                                range.setLowerSet(false);
                            }
                        }

                        if (this.inputValue != null && this.outputValue != null) {
                            // The smallest height is twice the area over the perimeter, or over
                            // the perimeter less the known legs.
                            double minimumHeight = (this.kind2 == TriangleKind.Isosceles ?
                                    (2.0 * this.outputValue.getValue()) / this.inputValue.getValue() :
                                    (2.0 * this.outputValue.getValue()) / (this.inputValue.getValue() - (this.sideC != null ? this.sideC.getValue() : 0.0) - (this.sideD != null ? this.sideD.getValue() : 0.0)));

                            if (MathUtils.lessOrEqual(range.getValue(), minimumHeight) && MathUtils.lessOrEqual(range.getLowerBound(), minimumHeight)) {
                                range.setLowerBound(minimumHeight);
                                range.setLowerSet(true);
                            }

                            if (this.sideC != null) {
                                // range.getValue() is used as the candidate height; the leftover
                                // after the bases and the leg must stay positive and reach the
                                // height.
                                double z = this.inputValue.getValue() - ((2.0 * this.outputValue.getValue()) / range.getValue()) - this.sideC.getValue();

                                if (MathUtils.lessOrEqual(z, 0.0) || MathUtils.greater(range.getValue(), z)) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            } else if (this.sideD != null) {
                                double z = this.inputValue.getValue() - ((2.0 * this.outputValue.getValue()) / range.getValue()) - this.sideD.getValue();

                                if (MathUtils.lessOrEqual(z, 0.0) || MathUtils.greater(range.getValue(), z)) {
                                    r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                                }
                            }
                        }

                        if (this.sideA != null && this.diagonal1 != null) {
                            // A diagonal has horizontal reach of at least a, so h > sqrt(d^2 -
                            // a^2). Its reach over b gives the cap h < sqrt(d^2 - b^2).
                            double s = MathUtils.pow(MathUtils.pow(this.diagonal1.getValue(), 2) - MathUtils.pow(this.sideA.getValue(), 2), 0.5);
                            if (MathUtils.less(range.getValue(), s) && MathUtils.less(range.getLowerBound(), s)) {
                                range.setLowerBound(s);
                                range.setLowerSet(false);
                            }
                        }

                        if (this.sideA != null && this.diagonal2 != null) {
                            double s = MathUtils.pow(MathUtils.pow(this.diagonal2.getValue(), 2) - MathUtils.pow(this.sideA.getValue(), 2), 0.5);
                            if (MathUtils.less(range.getValue(), s) && MathUtils.less(range.getLowerBound(), s)) {
                                range.setLowerBound(s);
                                range.setLowerSet(false);
                            }
                        }

                        if (this.sideB != null && this.diagonal1 != null) {
                            double s = MathUtils.pow(MathUtils.pow(this.diagonal1.getValue(), 2) - MathUtils.pow(this.sideB.getValue(), 2), 0.5);
                            if (MathUtils.greater(range.getValue(), s) && MathUtils.greater(range.getUpperBound(), s)) {
                                range.setUpperBound(s);
                                range.setUpperSet(false);
                            }
                        }

                        if (this.sideB != null && this.diagonal2 != null) {
                            double s = MathUtils.pow(MathUtils.pow(this.diagonal2.getValue(), 2) - MathUtils.pow(this.sideB.getValue(), 2), 0.5);
                            if (MathUtils.greater(range.getValue(), s) && MathUtils.greater(range.getUpperBound(), s)) {
                                range.setUpperBound(s);
                                range.setUpperSet(false);
                            }
                        }
                    }
                    case SegmentX -> {
                        // segmentX is the base of the right triangle with the height and sideC as
                        // hypotenuse.
                        if (this.height != null || this.sideC != null) {
                            TriangleSolver2 t = new TriangleSolver2(ShapeType.RightTriangle);
                            t.setCell(TriangleProperty.SideA.ordinal(), this.height);
                            t.setCell(TriangleProperty.SideC.ordinal(), this.sideC);
                            t.constrainSide(TriangleProperty.SideB, value, range);
                        }

                        // A zero segmentX is allowed only if segmentY is zero too. The inclusive
                        // zero bound applies only in that case.
                        if (MathUtils.nearlyEquals(range.getValue(), 0.0) && range.getLowerBound() <= 0.0 &&
                                this.segmentY != null && MathUtils.nearlyEquals(this.segmentY.getValue(), 0.0)) {
                            range.setLowerBound(0.0);
                            range.setLowerSet(true);
                        }

                        if (this.sideA != null) {
                            double y = 0.0;
                            y += sideB != null ? sideB.getValue() : 0.0;
                            y += this.segmentY != null ? this.segmentY.getValue() : 0.0;

                            double leftoverSum = 0.0;

                            if (this.kind2 != TriangleKind.Isosceles) {
                                leftoverSum += this.sideA.getValue() - y;
                            } else {
                                // both legs project onto the longer base by the same length
                                leftoverSum += (this.sideA.getValue() - y) / 2.0;
                            }

                            // When sideB is known the leftover is an exact remainder that segmentX
                            // must stay strictly below, so the bound is exclusive; otherwise sideB
                            // may shrink to zero and the leftover becomes an inclusive cap.
                            if (this.sideB != null) {
                                if (MathUtils.greater(range.getValue(), leftoverSum) && MathUtils.greater(range.getUpperBound(), leftoverSum)) {
                                    range.setUpperBound(leftoverSum);
                                    range.setUpperSet(false);
                                }
                            } else {
                                if (MathUtils.greaterOrEqual(range.getValue(), leftoverSum) && MathUtils.greaterOrEqual(range.getUpperBound(), leftoverSum)) {
                                    range.setUpperBound(leftoverSum);
                                    range.setUpperSet(true);
                                }
                            }
                        }

                        // When sideC is longer than sideD, segmentX must exceed sqrt(c^2 - d^2).
                        if (this.sideC != null && this.sideD != null) {
                            double minimum = MathUtils.pow(this.sideC.getValue(), 2.0) - MathUtils.pow(this.sideD.getValue(), 2.0);

                            if (minimum > 0.0) {
                                minimum = MathUtils.pow(minimum, 0.5);

                                if (range.getValue() < minimum && range.getLowerBound() < minimum) {
                                    range.setLowerBound(minimum);
                                    range.setLowerSet(false);
                                }
                            }
                        }

                        if (this.diagonal1 != null) {
                            double x1 = 0.0;
                            x1 += this.sideB != null ? this.sideB.getValue() : 0.0;

                            // segmentX is at most diagonal1 minus sideB.
                            x1 = this.diagonal1.getValue() - x1;

                            if (MathUtils.greaterOrEqual(range.getValue(), x1) && MathUtils.greaterOrEqual(range.getUpperBound(), x1)) {
                                range.setUpperBound(x1);
                                range.setUpperSet(true);
                            }

                            if (this.height != null) {
                                // segmentX is at most the diagonal's horizontal reach, sqrt(d^2 -
                                // h^2).
                                double x = MathUtils.pow(MathUtils.pow(this.diagonal1.getValue(), 2.0) - MathUtils.pow(this.height.getValue(), 2.0), 0.5);

                                if (MathUtils.greaterOrEqual(range.getValue(), x) && MathUtils.greaterOrEqual(range.getUpperBound(), x)) {
                                    range.setUpperBound(x);
                                    range.setUpperSet(true);
                                }
                            }
                        }
                    }
                    case SegmentY -> {
                        if (this.height != null || this.sideD != null) {
                            TriangleSolver2 t = new TriangleSolver2(ShapeType.RightTriangle);
                            t.setCell(TriangleProperty.SideA.ordinal(), this.height);
                            t.setCell(TriangleProperty.SideC.ordinal(), this.sideD);
                            t.constrainSide(TriangleProperty.SideB, value, range);
                        }

                        if (MathUtils.nearlyEquals(range.getValue(), 0.0) && range.getLowerBound() <= 0.0 &&
                                this.segmentX != null && MathUtils.nearlyEquals(this.segmentX.getValue(), 0.0)) {
                            range.setLowerBound(0.0);
                            range.setLowerSet(true);
                        }

                        if (this.sideA != null) {
                            double y = 0.0;
                            y += sideB != null ? sideB.getValue() : 0.0;
                            y += this.segmentX != null ? this.segmentX.getValue() : 0.0;

                            double leftoverSum = 0.0;

                            // Unlike segmentX, the isosceles halving is never applied here, so
                            // segmentY is capped by the full leftover of sideA.
                            leftoverSum += this.sideA.getValue() - y;

                            // As with segmentX, a known sideB makes the cap exclusive, while
                            // without sideB the cap is inclusive.
                            if (this.sideB != null) {
                                if (MathUtils.greater(range.getValue(), leftoverSum) && MathUtils.greater(range.getUpperBound(), leftoverSum)) {
                                    range.setUpperBound(leftoverSum);
                                    range.setUpperSet(false);
                                }
                            } else {
                                if (MathUtils.greaterOrEqual(range.getValue(), leftoverSum) && MathUtils.greaterOrEqual(range.getUpperBound(), leftoverSum)) {
                                    range.setUpperBound(leftoverSum);
                                    range.setUpperSet(true);
                                }
                            }
                        }

                        if (this.sideC != null && this.sideD != null) {
                            double minimum = MathUtils.pow(this.sideD.getValue(), 2.0) - MathUtils.pow(this.sideC.getValue(), 2.0);

                            if (minimum > 0.0) {
                                minimum = MathUtils.pow(minimum, 0.5);

                                if (range.getValue() < minimum && range.getLowerBound() < minimum) {
                                    range.setLowerBound(minimum);
                                    range.setLowerSet(false);
                                }
                            }
                        }

                        if (this.diagonal2 != null) {
                            double y1 = 0.0;
                            y1 += this.sideB != null ? this.sideB.getValue() : 0.0;

                            y1 = this.diagonal2.getValue() - y1;

                            if (MathUtils.greaterOrEqual(range.getValue(), y1) && MathUtils.greaterOrEqual(range.getUpperBound(), y1)) {
                                range.setUpperBound(y1);
                                range.setUpperSet(true);
                            }

                            if (this.height != null) {
                                double y = MathUtils.pow(MathUtils.pow(this.diagonal2.getValue(), 2.0) - MathUtils.pow(this.height.getValue(), 2.0), 0.5);

                                if (MathUtils.greaterOrEqual(range.getValue(), y) && MathUtils.greaterOrEqual(range.getUpperBound(), y)) {
                                    range.setUpperBound(y);
                                    range.setUpperSet(true);
                                }
                            }
                        }
                    }
                }

                // Only the bounds are validated here; any errors added above stay in r.
                validateRange(r, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
            }
        }

        return r;
    }

    public ShapeType getShape() {
        return  this.trapezoidType;
    }

    @Override
    public void clear() {
        sideA = null;
        sideB = null;
        sideC = null;
        sideD = null;
        diagonal1 = null;
        diagonal2 = null;
        outputValue = null;
        inputValue = null;
        // For a right trapezoid, alpha and segmentX are kept across a clear, because the right
        // angle belongs to the shape and not to the user's input.
        if ( this.trapezoidType !=  ShapeType.RightTrapezoid ) alpha = null;
        beta = null;
        height = null;
        if ( this.trapezoidType != ShapeType.RightTrapezoid ) segmentX = null;
        segmentY = null;
        currentSide = null;
        super.clear();
    }

    /**
     * Picks the formula set for the values known so far. A right trapezoid always keeps its set
     * and returns true. A general trapezoid is checked for signs of a special case: equal base
     * angles, equal legs, equal projections or equal diagonals select the isosceles set, and a
     * right angle, a leg equal to the height or a zero projection selects the right set. The first
     * match wins, so the isosceles checks take priority over the right-angle checks.
     */
    public boolean selectAlternative() {
        if ( this.trapezoidType == ShapeType.RightTrapezoid ) return true;
        if ( this.trapezoidType == ShapeType.Trapezoid) {
            this.kind2 = null;
            // Equal angles count as isosceles only if both are nonzero; otherwise two zero angles
            // would be read as a special shape.
            if ( alpha != null && beta != null && MathUtils.nearlyEquals( alpha.getValue(), beta.getValue() ) && !MathUtils.nearlyEquals( alpha.getValue(), 0.0 ) && !MathUtils.nearlyEquals( beta.getValue(), 0.0 ) ) {
                this.kind2 = TriangleKind.Isosceles;
                shape = new TrapezoidFormulas( TrapezoidFormulas.buildTable(true) );
                return true;
            }
            if ( sideC != null && sideD != null && MathUtils.nearlyEquals( sideC.getValue(), sideD.getValue() ) ) {
                this.kind2 = TriangleKind.Isosceles;
                shape = new TrapezoidFormulas( TrapezoidFormulas.buildTable(true) );
                return true;
            }
            if ( segmentX != null && segmentY != null && MathUtils.nearlyEquals( segmentX.getValue(), segmentY.getValue() ) ) {
                this.kind2 = TriangleKind.Isosceles;
                shape = new TrapezoidFormulas( TrapezoidFormulas.buildTable(true) );
                return true;
            }
            if ( diagonal1 != null && diagonal2 != null && MathUtils.nearlyEquals( diagonal1.getValue(), diagonal2.getValue() ) ) {
                this.kind2 = TriangleKind.Isosceles;
                shape = new TrapezoidFormulas( TrapezoidFormulas.buildTable(true) );
                return true;
            }
            // A 90-degree beta, a leg d equal to the height, or a zero segmentY all mean the right
            // angle is at beta.
            if ( beta != null && MathUtils.nearlyEquals( beta.getValue(), 90.0 ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Beta, Trapezoid.buildTable(QuadrilateralProperty.Beta, true) );
                return true;
            }
            if ( sideD != null && height != null && MathUtils.nearlyEquals( sideD.getValue(), height.getValue() ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Beta, Trapezoid.buildTable(QuadrilateralProperty.Beta, true) );
                return true;
            }
            if ( segmentY != null && MathUtils.nearlyEquals( segmentY.getValue(), 0.0 ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Beta, Trapezoid.buildTable(QuadrilateralProperty.Beta, true) );
                return true;
            }
            // The same three signs on the alpha side, using leg c and segmentX, put the right
            // angle at alpha.
            if ( alpha != null && MathUtils.nearlyEquals( alpha.getValue(), 90.0 ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Alpha, Trapezoid.buildTable(QuadrilateralProperty.Alpha, true) );
                return true;
            }
            if ( sideC != null && height != null && MathUtils.nearlyEquals( sideC.getValue(), height.getValue() ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Alpha, Trapezoid.buildTable(QuadrilateralProperty.Alpha, true) );
                return true;
            }
            if ( segmentX != null && MathUtils.nearlyEquals( segmentX.getValue(), 0.0 ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Alpha, Trapezoid.buildTable(QuadrilateralProperty.Alpha, true) );
                return true;
            }

            // If nothing matched and a special-case set is still installed from an earlier call,
            // the general formulas come back. Otherwise shape is left as it is. Returns false in
            // both cases.
            if ( shape instanceof Trapezoid || shape instanceof TrapezoidFormulas ) {
                // powrot do wzorów niezależnych od kształtu
                shape = altCalculator;
            }
        }
        return false;
    }

    public MathNode getAlpha() {
        return alpha;
    }

    public MathNode getBeta() {
        return beta;
    }

    public MathNode getDiagonal1() {
        return diagonal1;
    }

    public MathNode getDiagonal2() {
        return diagonal2;
    }

    public MathNode getHeight() {
        return height;
    }

    public MathNode getSegmentX() {
        return segmentX;
    }

    public MathNode getSegmentY() {
        return segmentY;
    }

    @Override
    public void setOrigin(MathNode origin) {
        // The old value is read before super.setOrigin replaces inputValue, so updateValue can
        // compare the old and new values of the Perimeter cell.
        MathNode old = inputValue;
        super.setOrigin(origin);
        updateValue( QuadrilateralProperty.Perimeter.ordinal(), inputValue, old );
    }

    @Override
    public void setCenter(MathNode value) {
        // The old value is read before super.setInitialValueAlt replaces initialValueAlt, so
        // updateValue gets the previous value of the Area cell.
        MathNode old = outputValue;
        super.setCenter(value);
        updateValue( QuadrilateralProperty.Area.ordinal(), outputValue, old );
    }

    @Override
    protected void recalculate() {
        onInit();
        // inputIds and outputIds are cloned so that growing the working list never changes the
        // solver's own input and output lists.
        ArrayList inputValues = (ArrayList) inputIds.clone();
        inputValues.addAll( (ArrayList) outputIds.clone() );
        boolean rec = false,  cont, outFound = false;
        do {
            rec = completeIfSolved( rec, inputValues );
            cont = false;
            // Each pass first retries the property the caller asked for; once it is derived,
            // outFound stays true for the rest of the call, no other property is tried and cont
            // stays false, so the loop ends after that pass.
            if ( currentSide != null && deduceFact( currentSide, inputValues ) ) { // obliczenie wybranej wielkości kończy pętlę
                markOutput( currentSide.ordinal() );
                outFound = true;
            }
            // Every property is tried once per pass in a fixed order, with refreshIfChanged
            // between attempts so a value derived earlier in the pass can feed the next attempt.
            // Passes repeat while at least one property was derived, and stop at the first pass
            // that derives nothing.
            if ( !outFound ) { // obliczaj pozostałe wartości, dopóki którąś udaje się obliczyć
                if ( deduceFact( QuadrilateralProperty.Alpha, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.Alpha.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Beta, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.Beta.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SideA, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SideA.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SideB, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SideB.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SideC, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SideC.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SideD, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SideD.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SegmentX, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SegmentX.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SegmentY, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SegmentY.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Area, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.Area.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Perimeter, inputValues) ) { cont = true; markOutput( QuadrilateralProperty.Perimeter.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Height, inputValues) ) { cont = true; markOutput( QuadrilateralProperty.Height.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Diagonal1, inputValues) ) { cont = true; markOutput( QuadrilateralProperty.Diagonal1.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Diagonal2, inputValues) ) { cont = true; markOutput( QuadrilateralProperty.Diagonal2.ordinal() ); }
                rec = completeIfSolved( rec, inputValues );
                // Properties derived in this pass are added to the known set so that the next pass
                // can use them as inputs. The same ids may be added more than once.
                inputValues.addAll( (ArrayList) outputIds.clone() );
            }
        } while ( cont );
    }

    public MathNode getSideA() {
        return sideA;
    }

    public MathNode getSideB() {
        return sideB;
    }

    /**
     * Builds the lists of formulas to show. The shape-specific sets are listed only when the shape
     * type and the installed formula object agree. In every other case the general altCalculator
     * formulas are shown.
     */
    @Override
    public ArrayList getFlaggedList(){
        ArrayList chapters = new ArrayList<>();
        LineList list;
        if ( this.trapezoidType == ShapeType.RightTrapezoid && shape instanceof Trapezoid ) {
            list = new LineList();
            list.setTitle( Messages.translate("Wzory podstawowe") );
            list.append( new MathLine( shape.areaFromBasesDefault() ) );
            list.append( new MathLine( shape.perimeterFromSidesDefault() ) );
            chapters.add( list );

            list = new LineList();
            list.setTitle( Messages.translate("Wzory uzupełniające") );
            final Trapezoid rect = (Trapezoid) shape;
            list.append( new MathLine( rect.relationFor( QuadrilateralProperty.SideA.ordinal() ) ) );
            list.append( new MathLine( rect.relationFor( QuadrilateralProperty.SideB.ordinal() ) ) );
            // For a right trapezoid, only the projection on the side away from the right angle is
            // listed, since the other projection is zero.
            if ( rect.getVariant() == QuadrilateralProperty.Alpha )
                list.append( new MathLine( rect.relationFor( QuadrilateralProperty.SegmentY.ordinal() ), 1 ) );
            else
                list.append( new MathLine( rect.relationFor( QuadrilateralProperty.SegmentX.ordinal() ), 1 ) );
            list.append( new MathLine( rect.perimeterFormula() ) );
            chapters.add( list );
        }
        else if ( this.trapezoidType == ShapeType.IsoscelesTrapezoid && shape instanceof TrapezoidFormulas ){
            list = new LineList();
            list.setTitle( Messages.translate("Wzory podstawowe") );
            list.append( new MathLine( shape.areaFromBasesDefault() ) );
            list.append( new MathLine( shape.perimeterFromSidesDefault() ) );
            chapters.add( list );

            list = new LineList();
            list.setTitle( Messages.translate("Wzory uzupełniające") );
            final TrapezoidFormulas itr = (TrapezoidFormulas) shape;
            list.append( new MathLine( itr.formulaForIndex( QuadrilateralProperty.SideA.ordinal() ) ) );
            list.append( new MathLine( itr.formulaForIndex( QuadrilateralProperty.SideB.ordinal() ) ) );
            list.append( new MathLine( itr.formulaForIndex( QuadrilateralProperty.SegmentX.ordinal() ), 1 ) );
            list.append( new MathLine( itr.perimeterFormula() ) );
            chapters.add( list );
        }
        else {
            list = new LineList();
            list.setTitle( Messages.translate("Wzory podstawowe") );
            list.append( new MathLine( altCalculator.areaFromBasesDefault() ) );
            list.append( new MathLine( altCalculator.perimeterFromSidesDefault() ) );
            chapters.add( list );

            list = new LineList();
            list.setTitle( Messages.translate("Wzory uzupełniające") );
            list.append( new MathLine( altCalculator.perimeterFromAreaHeightDefault() ) );
            chapters.add( list );
        }

        return chapters;
    }

    @Override
    protected Diagnostics evaluateCell(int id, MathNode node) {
        // A given value is checked against a range holding only its own value. A null node gets no
        // range.
        return applyConstraint( id, node, node != null ? new Range( node.getValue() ) : null, false );
    }

    /**
     * Finds angle beta from the triangle made of sides a, d and diagonal 1, or angle alpha from
     * the triangle made of sides a, c and diagonal 2. It returns without a result if any of the
     * three inputs is missing, or if the triangle solver cannot produce the angle.
     */
    public void calculate( QuadrilateralProperty unknown ) {
        if ( unknown == QuadrilateralProperty.Beta ){
            if ( sideA == null || sideD == null || diagonal1 == null ) return;
            buildFirstTriangle();
            betaTriangle.setConstruction( null );
            ProblemType problemType = null;
            if ( trapezoidType == ShapeType.Trapezoid ) problemType = ProblemType.TrapezoidTriangleDiagonal1AndSides;
            else if ( trapezoidType == ShapeType.RightTrapezoid ) problemType = ProblemType.RightTrapezoidTriangleDiagonal1AndSides;
            else if ( trapezoidType == ShapeType.IsoscelesTrapezoid ) problemType = ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSides;
            int sidePos = QuadrilateralProperty.Beta.ordinal();
            TriangleProperty property = mapIsoscelesSide( unknown );
            betaTriangle.setCurrentProperty( property );
            // Auto-recalculation is off while the first two sides are entered, and turned back on
            // before the third. The triangle is then solved once, after all three values are
            // present.
            betaTriangle.setAutoRecalc( false );

            betaTriangle.evaluate( mapIsoscelesSide( QuadrilateralProperty.SideD ).ordinal(), sideD );
            betaTriangle.evaluate( mapIsoscelesSide( QuadrilateralProperty.SideA ).ordinal(), sideA );

            betaTriangle.setAutoRecalc( true );
            betaTriangle.evaluate( mapIsoscelesSide( QuadrilateralProperty.Diagonal1 ).ordinal(), diagonal1 );

            // If the triangle gives no value for the angle, the method returns before
            // beginCalculation, so no half-written calculation is left behind.
            if (  betaTriangle.getCellValue( property.ordinal() ) == null ) return;

            beginCalculation( sidePos );

            // The derivation steps, the inputs and the hint are copied only when the triangle
            // produced more than one calculation line. Either way the value is stored.
            if ( betaTriangle.getCalculations( property.ordinal() ).size() > 1 ){
                betaTriangle.expandLists( property.ordinal() );
                appendPart( sidePos, betaTriangle.getFormulaSheet( property.ordinal() ) );

                calculateInputs( sidePos, new int[]{
                    QuadrilateralProperty.SideA.ordinal(),
                    QuadrilateralProperty.SideD.ordinal(),
                    QuadrilateralProperty.Diagonal1.ordinal() }
                );

                // Only the three trapezoid types have a problem type, so for any other shape no
                // hint is added.
                if ( problemType != null ){
                    Hint trig = HintFactory.createDefaultHint( adjustResult( problemType ).ordinal(), new ArrayList<>( Arrays.asList(
                            resolveIndex( QuadrilateralProperty.SideA.ordinal() ),
                            resolveIndex( QuadrilateralProperty.SideD.ordinal() ),
                            resolveIndex( QuadrilateralProperty.Diagonal1.ordinal() )
                    ) ),  new ArrayList<>( Arrays.asList(
                            resolveIndex( sidePos )
                    ) ), TheoremKind.CosineTheorem );

                    // The hint goes in at the top of the list, above the steps already added for
                    // this cell.
                    getCalculations( sidePos ).insertItem( 0, new MathLine( trig ) );
                }

                appendList( sidePos, betaTriangle.getCalculations( property.ordinal() ), 0 );
            }
            setCell( sidePos,  betaTriangle.getCellValue( property.ordinal() ) );

            endCalculation( sidePos );
        }
        else if ( unknown == QuadrilateralProperty.Alpha ){
            if ( sideA == null || sideC == null || diagonal2 == null ) return;
            buildSecondTriangle();
            alphaTriangle.setConstruction( null );
            int diagonalPos = QuadrilateralProperty.Alpha.ordinal();
            TriangleProperty property = mapSecondIsoscelesSide( unknown );
            alphaTriangle.setCurrentProperty( property  );
            alphaTriangle.setAutoRecalc( false );

            alphaTriangle.evaluate( mapSecondIsoscelesSide( QuadrilateralProperty.SideC ).ordinal(), sideC );
            alphaTriangle.evaluate( mapSecondIsoscelesSide( QuadrilateralProperty.SideA ).ordinal(), sideA );

            alphaTriangle.setAutoRecalc( true );
            alphaTriangle.evaluate( mapSecondIsoscelesSide( QuadrilateralProperty.Diagonal2 ).ordinal(), diagonal2 );

            if (  alphaTriangle.getCellValue( property.ordinal() ) == null ) return;

            beginCalculation( diagonalPos );

            if ( alphaTriangle.getCalculations( property.ordinal() ).size() > 1 ){
                alphaTriangle.expandLists( property.ordinal() );
                appendPart( diagonalPos, alphaTriangle.getFormulaSheet( property.ordinal() ) );

                calculateInputs( diagonalPos, new int[]{
                    QuadrilateralProperty.SideA.ordinal(),
                    QuadrilateralProperty.SideC.ordinal(),
                    QuadrilateralProperty.Diagonal2.ordinal() }
                );

                // Unlike the beta branch, this hint always uses the general-trapezoid problem
                // type, whatever the shape type is.
                Hint trig = HintFactory.createDefaultHint( adjustResult( ProblemType.TrapezoidTriangleDiagonal2AndSides ).ordinal(), new ArrayList<>( Arrays.asList(
                        resolveIndex( QuadrilateralProperty.SideA.ordinal() ),
                        resolveIndex( QuadrilateralProperty.SideC.ordinal() ),
                        resolveIndex( QuadrilateralProperty.Diagonal2.ordinal() )
                ) ),  new ArrayList<>( Arrays.asList(
                        resolveIndex( diagonalPos )
                ) ), TheoremKind.CosineTheorem );

                getCalculations( diagonalPos ).insertItem( 0, new MathLine( trig ) );

                appendList( diagonalPos, alphaTriangle.getCalculations( property.ordinal() ), 0 );
            }
            setCell( diagonalPos,  alphaTriangle.getCellValue( property.ordinal() ) );

            endCalculation( diagonalPos );
        }
    }

    /**
     * Finds an angle of unknown from the ratio aValue / bValue through the inverse trig function.
     * Height over a leg uses sine, a projection over its leg uses cosine, and height over a
     * projection uses tangent. Example: height 3 over leg c = 6 gives 0.5, and the inverse sine of
     * 0.5 is 30 degrees. Pairs that match no case leave both values null, and the method returns
     * without writing anything.
     */
    public void computeTrigRelation( QuadrilateralProperty unknown, QuadrilateralProperty a, QuadrilateralProperty b ){
        TrigFunction.TrigKind function = null;
        String functionParam = null;
        MathNode aValue = null;
        MathNode bValue = null;
        ProblemType problemType = null;

        if ( ( b == QuadrilateralProperty.SideC && a == QuadrilateralProperty.Height ) ||
                ( b == QuadrilateralProperty.SideD && a == QuadrilateralProperty.Height )
        ){
            function = TrigFunction.TrigKind.Sin;
            functionParam = ExprTags.sinName;
            aValue = height;
            bValue = b == QuadrilateralProperty.SideC ? sideC : sideD;
        }
        else if ( b == QuadrilateralProperty.SideC && a == QuadrilateralProperty.SegmentX ||
                ( b == QuadrilateralProperty.SideD && a == QuadrilateralProperty.SegmentY )
        ){
            function = TrigFunction.TrigKind.Cos;
            functionParam = ExprTags.cosName;
            aValue = a == QuadrilateralProperty.SegmentX ? segmentX : segmentY;
            bValue = b == QuadrilateralProperty.SideC ? sideC : sideD;
        }
        else if ( ( b == QuadrilateralProperty.SegmentX && a == QuadrilateralProperty.Height ) ||
                ( b == QuadrilateralProperty.SegmentY && a == QuadrilateralProperty.Height )
        ){
            function = TrigFunction.TrigKind.Tg;
            functionParam = ExprTags.tgName;
            aValue = height;
            bValue = b == QuadrilateralProperty.SegmentX ? segmentX : segmentY;
        }

        // Legs c and segmentX pick the problem types for side C, and legs d and segmentY pick
        // those for side D. A right trapezoid has a problem type only on the D side. An isosceles
        // trapezoid uses the side-C problem type in both branches.
        if ( b == QuadrilateralProperty.SideC || b == QuadrilateralProperty.SegmentX ){
            if ( trapezoidType == ShapeType.Trapezoid )
                problemType = ProblemType.TrapezoidRightTriangleHeightAndSideC;
            else if ( trapezoidType == ShapeType.IsoscelesTrapezoid )
                problemType = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
        }

        else if ( b == QuadrilateralProperty.SideD || b == QuadrilateralProperty.SegmentY ){
            if ( trapezoidType == ShapeType.Trapezoid )
                problemType = ProblemType.TrapezoidRightTriangleHeightAndSideD;
            else if ( trapezoidType == ShapeType.RightTrapezoid )
                problemType = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
            else if ( trapezoidType == ShapeType.IsoscelesTrapezoid )
                problemType = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
        }

        // This check runs after the problem type is chosen but before any calculation is started,
        // so a missing operand leaves the cell and its calculation list untouched.
        if ( aValue == null || bValue == null )
            return;

        final int sidePos = unknown.ordinal();
        beginCalculation( sidePos );
        TriangleFormulas2 calc = this.buildSolutionFor( unknown );
        getCalculations( sidePos ).addItem( new MathLine( resolveDependencies( calc.trigFunctionDefault( mapRightTriangleIndex( unknown, unknown ), function ), calc.getModel() ) ) );

        calculateInputs( sidePos, new int[]{ a.ordinal(), b.ordinal() });

        if ( problemType != null ){
            Hint trig = HintFactory.createDefaultHint( adjustResult( problemType ).ordinal(), new ArrayList<>( Arrays.asList(
                    resolveIndex( a.ordinal() ),
                    resolveIndex( b.ordinal() )
            ) ),  new ArrayList<>( Arrays.asList(
                    resolveIndex( unknown.ordinal() )
            ) ), TheoremKind.TrigonometricFunction );

            getCalculations( sidePos ).insertItem( 0, new MathLine( trig ) );
        }

        getCalculations( sidePos ).addItem( new MathLine( calc.trigFunction( mapRightTriangleIndex( unknown, unknown), function, aValue, bValue ) ) );
        // The ratio is built from clones, so the division expression does not share nodes with the
        // stored height, side or segment values.
        CompositeExpression betaDivexpr = new CompositeExpression( aValue.clone(), CompositeExpression.Operator.Division );
        betaDivexpr.addOperand( bValue.clone() );
        betaDivexpr.reset();
        getCalculations( sidePos ).addItem( new MathLine( calc.formatTermLabeled( mapRightTriangleIndex( unknown, unknown ), betaDivexpr, functionParam ) ) );

        // The numeric result is wrapped as a fraction and marked editable, so it can be stored in
        // the cell like a value the user entered.
        MathNode result = FractionExpression.fromDouble( MathUtils.inverseTrig( function, betaDivexpr.getValue() ) );
        result.setEditable( true );
        getCalculations( sidePos ).addItem( new MathLine( shape.formatTerm( sidePos, result ) ) );
        setCell( sidePos, result );

        endCalculation( sidePos );
    }

    /**
     * Stores a value given by the user and records its index as an input only once, even if it is
     * given again. A null node is stored but never recorded as an input.
     */
    public void setGiven( int index, MathNode node ){
        setCell( index, node );
        if ( node != null && !inputIds.contains( index ) )
            inputIds.add( Integer.valueOf( index ) );
    }

    public MathNode getSideC() {
        return this.sideC;
    }

    public MathNode getSideD() {
        return this.sideD;
    }

    @Override
    public MathNode getCellValue(int index) {
        // The index is an ordinal of QuadrilateralProperty. A value outside that range throws an
        // ArrayIndexOutOfBoundsException instead of reaching the default branch.
        switch (QuadrilateralProperty.values()[index]) {
            case SideA:
                return getSideA();
            case SideB:
                return getSideB();
            case SideC:
                return getSideC();
            case SideD:
                return getSideD();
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
            case Height:
                return getHeight();
            case SegmentX:
                return getSegmentX();
            case SegmentY:
                return getSegmentY();
            default:
                return null;
        }
    }

    /**
     * inputValue holds the Perimeter column, as the inputs listed below show. Nothing is done
     * unless the perimeter, height, SideC and SideD are all present.
     */
    public void calculateAreaFromFourSides() {
        if (this.inputValue == null || this.height == null || this.sideC == null || this.sideD == null) {
            return;
        }
        int column = QuadrilateralProperty.Area.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(this.shape.areaFromHeightAndSidesDefault()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
        getCalculations(column).add(new MathLine(this.shape.areaFromHeightAndSides(this.inputValue, this.height, this.sideC, this.sideD)));
        // The perimeter less both slanted sides is the sum of the bases, then multiplied by half
        // the height.
        MathNode arg = CompositeExpression.subtract(CompositeExpression.subtract(this.inputValue, this.sideC), this.sideD);
        MathNode result = CompositeExpression.productOf3(this.height, arg, new FractionExpression(1L, 2L));
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * Area = (a + b)·h/2. For example, a = 6, b = 4, h = 3 gives 10·1.5 = 15. The value goes into
     * initialValueAlt, the field behind the Area column, without a setCell call.
     */
    public void calculateAreaFromSidesAndHeight() {
        if (this.sideA == null || this.sideB == null || this.height == null) {
            return;
        }
        int column = QuadrilateralProperty.Area.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(this.shape.areaFromBasesDefault()));
        calculateInputs(column, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.Height.ordinal()});
        getCalculations(column).add(new MathLine(this.shape.areaFromBases(this.sideA, this.sideB, this.height)));
        MathNode sum = CompositeExpression.sum(this.sideA, this.sideB);
        this.outputValue = CompositeExpression.multiply(sum, CompositeExpression.multiply(this.height, new FractionExpression(1L, 2L)));
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, this.outputValue)));
        endCalculation(column);
    }

    /**
     * Isosceles only: both legs equal c, so the two bases together are P − 2c.
     */
    public void calculateIsoscelesArea() {
        if (this.kind2 != TriangleKind.Isosceles || !(this.shape instanceof TrapezoidFormulas) || this.inputValue == null || this.height == null || this.sideC == null) {
            return;
        }
        TrapezoidFormulas shape3 = (TrapezoidFormulas) this.shape;
        int column = QuadrilateralProperty.Area.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(shape3.areaFormula()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.SideC.ordinal()});
        getCalculations(column).add(new MathLine(shape3.areaFormulaWith(this.inputValue, this.height, this.sideC)));
        // −2c is added to the perimeter to give the sum of the bases. For example, P = 20 and c =
        // 5 give 10, and with h = 4 the area is 20.
        MathNode sum = CompositeExpression.multiply(new FractionExpression(-2L), this.sideC);
        MathNode arg = CompositeExpression.sum(this.inputValue, sum);
        MathNode result = CompositeExpression.productOf3(this.height, arg, new FractionExpression(1L, 2L));
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * initialValueAlt is the area. The height is 2A divided by the expression built from P, c² and
     * d².
     */
    public void calculateHeightFromFourSides() {
        if (this.inputValue == null || this.outputValue == null || this.sideC == null || this.sideD == null) {
            return;
        }
        int column = QuadrilateralProperty.Height.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(this.shape.heightFromAreaAndSidesDefault()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
        getCalculations(column).add(new MathLine(this.shape.heightFromAreaPerimeterSides(this.inputValue, this.outputValue, this.sideC, this.sideD)));
        MathNode arg = CompositeExpression.subtract(CompositeExpression.subtract(this.inputValue, this.sideC), this.sideD);
        // Building the node with the Division operator and then adding the divisor yields
        // numerator/divisor. reset is called once the operands are in place.
        CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(this.outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        result.addTerm(arg);
        result.reset();
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * Isosceles height h = 2A/(P − 2c). For example, A = 20, P = 20, c = 5 gives 40/10 = 4.
     */
    public void calculateIsoscelesHeight() {
        if (this.kind2 != TriangleKind.Isosceles || !(this.shape instanceof TrapezoidFormulas) || this.inputValue == null || this.outputValue == null || this.sideC == null) {
            return;
        }
        TrapezoidFormulas shape3 = (TrapezoidFormulas) this.shape;
        int column = QuadrilateralProperty.Height.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(shape3.heightFormula()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.SideC.ordinal()});
        getCalculations(column).add(new MathLine(shape3.heightFormulaWith(this.inputValue, this.outputValue, this.sideC)));
        MathNode sum = CompositeExpression.multiply(new FractionExpression(-2L), this.sideC);
        MathNode arg = CompositeExpression.sum(this.inputValue, sum);
        CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(this.outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        result.addTerm(arg);
        result.reset();
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * Solves SideC or SideD from the area, height, perimeter and the other slanted side. Any
     * argument other than SideC is treated as SideD's partner being SideC.
     */
    public void solveSideCD(QuadrilateralProperty property) {
        // the other slanted side
        QuadrilateralProperty property2this = property == QuadrilateralProperty.SideC ? QuadrilateralProperty.SideD : QuadrilateralProperty.SideC;
        MathNode sideOther = getCellValue(property2this.ordinal());
        if (this.outputValue == null || this.height == null || this.inputValue == null || sideOther == null) {
            return;
        }
        int column = property.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(this.shape.sideFromPerimeterDefault(column)));
        calculateInputs(column, new int[]{QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.Perimeter.ordinal(), property2this.ordinal()});
        getCalculations(column).add(new MathLine(this.shape.sideFromPerimeterAndArea(column, this.inputValue, this.outputValue, this.height, sideOther)));
        // 2A/h is the sum of the two bases. For example, A = 20, h = 4 gives 10. It is taken
        // from the perimeter below together with the other side.
        CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(this.outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        result.addTerm(this.height.clone());
        result.reset();
        MathNode f4 = CompositeExpression.subtract(CompositeExpression.subtract(this.inputValue, result), sideOther);
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, f4)));
        setCell(column, f4);
        endCalculation(column);
    }

    /**
     * Solves one of SideA, SideB, SegmentX or SegmentY from the other three. Any other property
     * leaves property2 null, so the ordinal calls below throw a NullPointerException.
     */
    public void solveLinearSide(QuadrilateralProperty property) {
        QuadrilateralProperty property2;
        QuadrilateralProperty property3;
        QuadrilateralProperty property4;
        switch (property) {
            case SideA:
                property2 = QuadrilateralProperty.SideB;
                property3 = QuadrilateralProperty.SegmentX;
                property4 = QuadrilateralProperty.SegmentY;
                break;
            case SideB:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SegmentX;
                property4 = QuadrilateralProperty.SegmentY;
                break;
            case SegmentX:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SideB;
                property4 = QuadrilateralProperty.SegmentY;
                break;
            case SegmentY:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SideB;
                property4 = QuadrilateralProperty.SegmentX;
                break;
            default:
                property2 = null;
                property3 = null;
                property4 = null;
                break;
        }
        MathNode valueA = getCellValue(property2.ordinal());
        MathNode valueB = getCellValue(property3.ordinal());
        MathNode valueC = getCellValue(property4.ordinal());
        if (valueA == null || valueB == null || valueC == null) {
            return;
        }
        int column = property.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(this.shape.baseOrSegmentFormulaDefault(column)));
        calculateInputs(column, new int[]{property2.ordinal(), property3.ordinal(), property4.ordinal()});
        getCalculations(column).add(new MathLine(this.shape.baseOrSegmentFormula(column, valueA, valueB, valueC)));
        // SideA is the sum of the other three; every other target is the first value minus the
        // other two. For example, a = 10, b = 4, x = 2 gives y = 10 − 4 − 2 = 4, and a = b + x + y
        // = 4 + 2 + 4 = 10.
        CompositeExpression f = new CompositeExpression(valueA.clone(), CompositeExpression.Operator.Addition);
        if (property == QuadrilateralProperty.SideA) {
            f.addTerm(valueB.clone());
            f.addTerm(valueC.clone());
        } else {
            MathNode y2 = CompositeExpression.multiply(valueB, new FractionExpression(-1L));
            f.addTerm(y2);
            MathNode z2 = CompositeExpression.multiply(valueC, new FractionExpression(-1L));
            f.addTerm(z2);
        }
        f.reset();
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, f)));
        setCell(column, f);
        endCalculation(column);
    }

    /**
     * Solves one of SideA, SideB or SegmentX for the isosceles case from the other two. Any other
     * property throws a NullPointerException at the ordinal calls below.
     */
    public void solveIsoscelesSide1(QuadrilateralProperty property) {
        QuadrilateralProperty property3;
        QuadrilateralProperty property4;
        if (this.kind2 != TriangleKind.Isosceles || !(this.shape instanceof TrapezoidFormulas)) {
            return;
        }
        TrapezoidFormulas shape3 = (TrapezoidFormulas) this.shape;
        switch (property) {
            case SideA:
                property3 = QuadrilateralProperty.SideB;
                property4 = QuadrilateralProperty.SegmentX;
                break;
            case SideB:
                property3 = QuadrilateralProperty.SideA;
                property4 = QuadrilateralProperty.SegmentX;
                break;
            case SegmentX:
                property3 = QuadrilateralProperty.SideA;
                property4 = QuadrilateralProperty.SideB;
                break;
            default:
                property3 = null;
                property4 = null;
                break;
        }
        MathNode sideX = getCellValue(property3.ordinal());
        MathNode valueY = getCellValue(property4.ordinal());
        if (sideX == null || valueY == null) {
            return;
        }
        int column = property.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(shape3.formulaForIndex(column)));
        calculateInputs(column, new int[]{property3.ordinal(), property4.ordinal()});
        getCalculations(column).add(new MathLine(shape3.formulaForIndexWith(column, sideX, valueY)));
        // result starts as the same object as f, so the terms added to f below also land in
        // result. Only the SegmentX branch wraps it in a new product.
        CompositeExpression f = new CompositeExpression(sideX.clone(), CompositeExpression.Operator.Addition);
        MathNode result = f;
        // SideA = b + 2x, SideB = a − 2x, SegmentX = (a − b)/2. For example, a = 10, b = 4 gives x
        // = 3, and back again 4 + 2·3 = 10.
        if (property == QuadrilateralProperty.SideA) {
            MathNode y2 = CompositeExpression.multiply(valueY, new FractionExpression(2L));
            f.addTerm(y2);
        } else if (property == QuadrilateralProperty.SideB) {
            MathNode y3 = CompositeExpression.multiply(valueY, new FractionExpression(-2L));
            f.addTerm(y3);
        } else {
            MathNode z2 = CompositeExpression.multiply(valueY, new FractionExpression(-1L));
            f.addTerm(z2);
            result = CompositeExpression.multiply(result, new FractionExpression(1L, 2L));
        }
        result.reset();
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * Solves the side given by getSideOne() from the perimeter, the area and one known side by
     * building a quadratic. It only runs for the right kind with a Trapezoid shape.
     */
    public void solveRightTrapezoid() {
        if (this.kind2 != TriangleKind.Right || !(this.shape instanceof Trapezoid)) {
            return;
        }
        Trapezoid shape3 = (Trapezoid) this.shape;
        QuadrilateralProperty modeProperty = shape3.getLegSide();
        MathNode valueSide3 = getCellValue(modeProperty.ordinal());
        if (this.inputValue == null || this.outputValue == null || valueSide3 == null) {
            return;
        }
        int column = getSideOne().ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(shape3.perimeterFormula()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Area.ordinal(), modeProperty.ordinal()});
        // A symbolic h, aliased to the height column of the argument table, is used so the
        // displayed line reads P = 2A/h + h + known side before any number is substituted.
        Symbol sy = new Symbol("h");
        sy.setAliases(this.cellTable.getResolvedTokens(shape3.getHeightSide().ordinal()));
        CompositeExpression product = new CompositeExpression(CompositeExpression.multiply(this.outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        product.addTerm(sy.clone());
        CompositeExpression sum = new CompositeExpression(product, CompositeExpression.Operator.Addition);
        sum.addTerm(sy.clone());
        sum.addTerm(valueSide3.clone());
        sum.simplifyShallow();
        getCalculations(column).add(new MathLine(this.shape.appendValue(this.inputValue.toStrings(), sum)));
        QuadraticFunction result = createSegmentResult(column, this.inputValue, this.outputValue, valueSide3);
        getCalculations(column).add(result.buildZeroEquation());
        appendList(column, result.getSheet(EquationVariable.Discriminant.ordinal(), true), 0);
        appendList(column, result.getSheet(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
        // keep a positive root that is shorter than the known side
        MathNode valid = null;
        // Each discriminant case prints different parts of the quadratic. Only the last branch
        // checks a root against the known side; the zero-discriminant branch keeps its one root
        // whenever it is above zero.
        if (result.isDiscriminantNegative()) {
            appendList(column, result.getSheet(EquationVariable.Root1.ordinal(), true), 0);
        } else if (result.isDiscriminantZero()) {
            appendList(column, result.getSheet(EquationVariable.Root0.ordinal(), true), 0);
            if (result.getRoot1().getValue() > 0.0d) {
                valid = result.getRoot1();
            }
        } else {
            appendList(column, result.getSheet(EquationVariable.Root1.ordinal(), true), 0);
            appendList(column, result.getSheet(EquationVariable.Root2.ordinal(), true), 0);
            double r1 = result.getRoot1().getValue();
            if (r1 > 0.0d && MathUtils.less(r1, valueSide3.getValue())) {
                valid = result.getRoot1();
            } else {
                double r2 = result.getRoot2().getValue();
                if (r2 > 0.0d && MathUtils.less(r2, valueSide3.getValue())) {
                    valid = result.getRoot2();
                }
            }
        }
        // If no root qualifies, the cell is left unset and the calculation is closed with only the
        // intermediate steps shown.
        if (valid != null) {
            setCell(column, valid);
            getCalculations(column).add(new MathLine(this.shape.formatTerm(column, valid), 0, 0, FontStyle.NormalBold));
        }
        endCalculation(column);
    }

    /**
     * Isosceles leg from the area, height and perimeter: the fraction 2A/h is squared, added to P,
     * and the sum is halved.
     */
    public void solveIsoscelesSideC() {
        if (this.kind2 != TriangleKind.Isosceles || !(this.shape instanceof TrapezoidFormulas)) {
            return;
        }
        TrapezoidFormulas shape3 = (TrapezoidFormulas) this.shape;
        if (this.outputValue == null || this.height == null || this.inputValue == null) {
            return;
        }
        int column = QuadrilateralProperty.SideC.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(shape3.sideCFormula(column)));
        calculateInputs(column, new int[]{QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.Perimeter.ordinal()});
        getCalculations(column).add(new MathLine(shape3.sideCFormulaWith(this.inputValue, this.outputValue, this.height)));
        // For example, A = 20, h = 4 gives 2A/h = 10, which is squared to 100 before being added
        // to the perimeter.
        CompositeExpression fraction = new CompositeExpression(CompositeExpression.multiply(this.outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        fraction.addTerm(this.height.clone());
        fraction.reset();
        MathNode product = CompositeExpression.square(fraction);
        MathNode sum = CompositeExpression.sum(this.inputValue, product);
        MathNode f4 = CompositeExpression.multiply(sum, new FractionExpression(1L, 2L));
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, f4)));
        setCell(column, f4);
        endCalculation(column);
    }

    /**
     * Solves SideA, SideB, SegmentX or SegmentY of a right trapezoid from two values. For SideA
     * and SideB, the Alpha variant of the shape picks SegmentY and any other variant picks
     * SegmentX. Other properties throw a NullPointerException at the ordinal calls below.
     */
    public void solveRightSide(QuadrilateralProperty property) {
        QuadrilateralProperty property2;
        QuadrilateralProperty property3;
        if (this.kind2 != TriangleKind.Right || !(this.shape instanceof Trapezoid)) {
            return;
        }
        Trapezoid shape3 = (Trapezoid) this.shape;
        switch (property) {
            case SideA:
                property2 = QuadrilateralProperty.SideB;
                if (shape3.getVariant() == QuadrilateralProperty.Alpha) {
                    property3 = QuadrilateralProperty.SegmentY;
                } else {
                    property3 = QuadrilateralProperty.SegmentX;
                }
                break;
            case SideB:
                property2 = QuadrilateralProperty.SideA;
                if (shape3.getVariant() == QuadrilateralProperty.Alpha) {
                    property3 = QuadrilateralProperty.SegmentY;
                } else {
                    property3 = QuadrilateralProperty.SegmentX;
                }
                break;
            case SegmentX:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SideB;
                break;
            case SegmentY:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SideB;
                break;
            default:
                property2 = null;
                property3 = null;
                break;
        }
        MathNode valueA = getCellValue(property2.ordinal());
        MathNode valueB = getCellValue(property3.ordinal());
        if (valueA == null || valueB == null) {
            return;
        }
        int column = property.ordinal();
        beginCalculation(column);
        getCalculations(column).add(new MathLine(shape3.relationFor(column)));
        calculateInputs(column, new int[]{property2.ordinal(), property3.ordinal()});
        getCalculations(column).add(new MathLine(shape3.buildRelation(column, valueA, valueB)));
        // SideA = other base + segment; every other target is the first value minus the second.
        // For example, b = 4 and a segment of 3 give a = 7.
        CompositeExpression f = new CompositeExpression(valueA.clone(), CompositeExpression.Operator.Addition);
        if (property == QuadrilateralProperty.SideA) {
            f.addTerm(valueB.clone());
        } else {
            MathNode y2 = CompositeExpression.multiply(valueB, new FractionExpression(-1L));
            f.addTerm(y2);
        }
        f.reset();
        getCalculations(column).add(new MathLine(this.shape.formatTerm(column, f)));
        setCell(column, f);
        endCalculation(column);
    }

    /**
     * Clears the field behind every column listed as an output before the base reset, so a
     * previously derived value is not taken as an input on the next solve. outputIds must be an
     * ArrayList, or the cast throws.
     */
    @Override
    public void resetSheets() {
        Iterator<Integer> it = ((ArrayList<Integer>) this.outputIds).iterator();
        while (it.hasNext()) {
            int id = it.next().intValue();
            QuadrilateralProperty p = QuadrilateralProperty.values()[id];
            switch (p) {
                case SideA:
                    this.sideA = null;
                    break;
                case SideB:
                    this.sideB = null;
                    break;
                case SideC:
                    this.sideC = null;
                    break;
                case SideD:
                    this.sideD = null;
                    break;
                case Diagonal1:
                    this.diagonal1 = null;
                    break;
                case Diagonal2:
                    this.diagonal2 = null;
                    break;
                case Area:
                    this.outputValue = null;
                    break;
                case Perimeter:
                    this.inputValue = null;
                    break;
                case Alpha:
                    this.alpha = null;
                    break;
                case Beta:
                    this.beta = null;
                    break;
                case Height:
                    this.height = null;
                    break;
                case SegmentX:
                    this.segmentX = null;
                    break;
                case SegmentY:
                    this.segmentY = null;
                    break;
                default:
                    break;
            }
        }
        super.resetSheets();
    }

    /**
     * The plain trapezoid, as ShapeFactory opens it.
     */
    public TrapezoidSolver() {
        this(ShapeType.Trapezoid);
    }

    public TrapezoidSolver(ShapeType trapezoidType) {
        this.trapezoidType = trapezoidType;
        ArgumentTable table = null;
        switch (trapezoidType) {
            case Trapezoid:
                table = TrapezoidFormulas2.createVariables();
                break;
            case RightTrapezoid:
                table = Trapezoid.buildTable(QuadrilateralProperty.Alpha, true);
                break;
            case IsoscelesTrapezoid:
                table = TrapezoidFormulas.buildTable(true);
                break;
            default:
                table = null;
                break;
        }
        setShape(table);
        this.names = createMap(trapezoidType);
    }

    public TrapezoidSolver(ShapeType trapezoidType, ArgumentTable table) {
        this(trapezoidType, table, createMap(trapezoidType));
    }

    /**
     * The names map is taken as given; the two-argument constructor builds it from the figure
     * type.
     */
    public TrapezoidSolver(ShapeType trapezoidType, ArgumentTable table, LinkedHashMap names) {
        this.trapezoidType = trapezoidType;
        setShape(table);
        this.names = names;
    }

    @Override
    public String getTitle() {
        // The strings are message keys passed to Messages.translate. Any type other than the right
        // and isosceles ones falls back to the plain trapezoid title.
        if (this.trapezoidType == ShapeType.RightTrapezoid) {
            return Messages.translate("Trapez prostok\u0105tny");
        }
        if (this.trapezoidType == ShapeType.IsoscelesTrapezoid) {
            return Messages.translate("Trapez r\u00f3wnoramienny");
        }
        return Messages.translate("Trapez");
    }

    /**
     * Selects the right-angled or isosceles solving paths; methods for one kind return at once for
     * the other.
     */
    private enum TriangleKind {
        Right,
        Isosceles
    }
}
