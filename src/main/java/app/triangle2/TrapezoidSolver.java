package app.triangle2;

import static app.triangle2.QuadrilateralProperty.Alpha;
import static app.triangle2.QuadrilateralProperty.Beta;
import static app.triangle2.QuadrilateralProperty.Diagonal1;
import static app.triangle2.QuadrilateralProperty.Diagonal2;
import static app.triangle2.QuadrilateralProperty.Height;
import static app.triangle2.QuadrilateralProperty.SideC;
import static app.triangle2.QuadrilateralProperty.SideD;

import java.util.ArrayList;
import math.FractionExpression;
import math.MathLine;
import math.MathNode;

/**
 * Derives trapezoid properties from the right or isosceles shape constraints. Each derived value
 * is recorded as an output with its own calculation lines.
 */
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

    private enum TriangleKind {
        Right,
        Isosceles
    }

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
                        setLeft(Height.ordinal(), getCellValue(SideC.ordinal()));
                        // The index is added to knownVals right away so that later checks in this
                        // pass see it as known. The caller's list is changed in place.
                        knownVals.add(Height.ordinal());
                        markOutput(Height.ordinal());
                        beginCalculation(Height.ordinal());
                        // The calculation shows a first line naming the equal property, then a
                        // line with the value. The value is read back through getCellValue after
                        // setLeft, so setLeft must run before this line.
                        getCalculations(Height.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(Height.ordinal()), SideC.ordinal()), 0, 1));
                        getCalculations(Height.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(Height.ordinal()), getCellValue(Height.ordinal())), 0, 1));
                        endCalculation(Height.ordinal());
                    } else if (knownVals.contains(Height.ordinal()) && !knownVals.contains(SideC.ordinal())) {
                        setLeft(SideC.ordinal(), getCellValue(Height.ordinal()));
                        knownVals.add(SideC.ordinal());
                        markOutput(SideC.ordinal());
                        beginCalculation(SideC.ordinal());
                        getCalculations(SideC.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(SideC.ordinal()), Height.ordinal()), 0, 1));
                        getCalculations(SideC.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(SideC.ordinal()), getCellValue(SideC.ordinal())), 0, 1));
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
                        getCalculations(QuadrilateralProperty.SegmentX.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(QuadrilateralProperty.SegmentX.ordinal()), getCellValue(QuadrilateralProperty.SegmentX.ordinal())), 0, 1));
                        endCalculation(QuadrilateralProperty.SegmentX.ordinal());
                    }
                    if (!knownVals.contains(QuadrilateralProperty.Alpha.ordinal())) {
                        // The angle is stored as 90. The number implies degrees, so 90 marks the
                        // right angle at the perpendicular leg.
                        alpha = new FractionExpression(90L);
                        knownVals.add(QuadrilateralProperty.Alpha.ordinal());
                        markOutput(QuadrilateralProperty.Alpha.ordinal());
                        beginCalculation(QuadrilateralProperty.Alpha.ordinal());
                        getCalculations(QuadrilateralProperty.Alpha.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(QuadrilateralProperty.Alpha.ordinal()), getCellValue(QuadrilateralProperty.Alpha.ordinal())), 0, 1));
                        endCalculation(QuadrilateralProperty.Alpha.ordinal());
                    }
                } else if (((Trapezoid) shape).getVariant() == QuadrilateralProperty.Beta) {
                    if (knownVals.contains(SideD.ordinal()) && !knownVals.contains(Height.ordinal())) {
                        setLeft(Height.ordinal(), getCellValue(SideD.ordinal()));
                        knownVals.add(Height.ordinal());
                        markOutput(Height.ordinal());
                        beginCalculation(Height.ordinal());
                        getCalculations(Height.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(Height.ordinal()), SideD.ordinal()), 0, 1));
                        getCalculations(Height.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(Height.ordinal()), getCellValue(Height.ordinal())), 0, 1));
                        endCalculation(Height.ordinal());
                    } else if (knownVals.contains(Height.ordinal()) && !knownVals.contains(SideD.ordinal())) {
                        setLeft(SideD.ordinal(), getCellValue(Height.ordinal()));
                        knownVals.add(SideD.ordinal());
                        markOutput(SideD.ordinal());
                        beginCalculation(SideD.ordinal());
                        getCalculations(SideD.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(SideD.ordinal()), Height.ordinal()), 0, 1));
                        getCalculations(SideD.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(SideD.ordinal()), getCellValue(SideD.ordinal())), 0, 1));
                        endCalculation(SideD.ordinal());
                    }
                    if (!knownVals.contains(QuadrilateralProperty.SegmentY.ordinal())) {
                        segmentY = new FractionExpression(0L);
                        knownVals.add(QuadrilateralProperty.SegmentY.ordinal());
                        markOutput(QuadrilateralProperty.SegmentY.ordinal());
                        beginCalculation(QuadrilateralProperty.SegmentY.ordinal());
                        getCalculations(QuadrilateralProperty.SegmentY.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(QuadrilateralProperty.SegmentY.ordinal()), getCellValue(QuadrilateralProperty.SegmentY.ordinal())), 0, 1));
                        endCalculation(QuadrilateralProperty.SegmentY.ordinal());
                    }
                    if (!knownVals.contains(QuadrilateralProperty.Beta.ordinal())) {
                        beta = new FractionExpression(90L);
                        knownVals.add(QuadrilateralProperty.Beta.ordinal());
                        markOutput(QuadrilateralProperty.Beta.ordinal());
                        beginCalculation(QuadrilateralProperty.Beta.ordinal());
                        getCalculations(QuadrilateralProperty.Beta.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(QuadrilateralProperty.Beta.ordinal()), getCellValue(QuadrilateralProperty.Beta.ordinal())), 0, 1));
                        endCalculation(QuadrilateralProperty.Beta.ordinal());
                    }
                }
            } else if (kind2 == TriangleKind.Isosceles && shape instanceof TrapezoidFormulas) {
                // The four pairs are independent of one another, so their order does not matter.
                // Within a pair, the first branch wins only when one side is known and the other
                // is not.
                if (knownVals.contains(Diagonal1.ordinal()) && !knownVals.contains(Diagonal2.ordinal())) {
                    setLeft(Diagonal2.ordinal(), getCellValue(Diagonal1.ordinal()));
                    knownVals.add(Diagonal2.ordinal());
                    markOutput(Diagonal2.ordinal());
                    beginCalculation(Diagonal2.ordinal());
                    getCalculations(Diagonal2.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(Diagonal2.ordinal()), Diagonal1.ordinal()), 0, 1));
                    getCalculations(Diagonal2.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(Diagonal2.ordinal()), getCellValue(Diagonal2.ordinal())), 0, 1));
                    endCalculation(Diagonal2.ordinal());
                } else if (knownVals.contains(Diagonal2.ordinal()) && !knownVals.contains(Diagonal1.ordinal())) {
                    setLeft(Diagonal1.ordinal(), getCellValue(Diagonal2.ordinal()));
                    knownVals.add(Diagonal1.ordinal());
                    markOutput(Diagonal1.ordinal());
                    beginCalculation(Diagonal1.ordinal());
                    getCalculations(Diagonal1.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(Diagonal1.ordinal()), Diagonal2.ordinal()), 0, 1));
                    getCalculations(Diagonal1.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(Diagonal1.ordinal()), getCellValue(Diagonal1.ordinal())), 0, 1));
                    endCalculation(Diagonal1.ordinal());
                }
                if (knownVals.contains(SideC.ordinal()) && !knownVals.contains(SideD.ordinal())) {
                    setLeft(SideD.ordinal(), getCellValue(SideC.ordinal()));
                    knownVals.add(SideD.ordinal());
                    markOutput(SideD.ordinal());
                    beginCalculation(SideD.ordinal());
                    getCalculations(SideD.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(SideD.ordinal()), SideC.ordinal()), 0, 1));
                    getCalculations(SideD.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(SideD.ordinal()), getCellValue(SideD.ordinal())), 0, 1));
                    endCalculation(SideD.ordinal());
                } else if (knownVals.contains(SideD.ordinal()) && !knownVals.contains(SideC.ordinal())) {
                    setLeft(SideC.ordinal(), getCellValue(SideD.ordinal()));
                    knownVals.add(SideC.ordinal());
                    markOutput(SideC.ordinal());
                    beginCalculation(SideC.ordinal());
                    getCalculations(SideC.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(SideC.ordinal()), SideD.ordinal()), 0, 1));
                    getCalculations(SideC.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(SideC.ordinal()), getCellValue(SideC.ordinal())), 0, 1));
                    endCalculation(SideC.ordinal());
                }
                if (knownVals.contains(Alpha.ordinal()) && !knownVals.contains(Beta.ordinal())) {
                    setLeft(Beta.ordinal(), getCellValue(Alpha.ordinal()));
                    knownVals.add(Beta.ordinal());
                    markOutput(Beta.ordinal());
                    beginCalculation(Beta.ordinal());
                    getCalculations(Beta.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(Beta.ordinal()), Alpha.ordinal()), 0, 1));
                    getCalculations(Beta.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(Beta.ordinal()), getCellValue(Beta.ordinal())), 0, 1));
                    endCalculation(Beta.ordinal());
                } else if (knownVals.contains(Beta.ordinal()) && !knownVals.contains(Alpha.ordinal())) {
                    setLeft(Alpha.ordinal(), getCellValue(Beta.ordinal()));
                    knownVals.add(Alpha.ordinal());
                    markOutput(Alpha.ordinal());
                    beginCalculation(Alpha.ordinal());
                    getCalculations(Alpha.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(Alpha.ordinal()), Beta.ordinal()), 0, 1));
                    getCalculations(Alpha.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(Alpha.ordinal()), getCellValue(Alpha.ordinal())), 0, 1));
                    endCalculation(Alpha.ordinal());
                }
                // When both segments are known they stay as given, even if they differ. The same
                // holds for every pair in this block.
                if (knownVals.contains(QuadrilateralProperty.SegmentX.ordinal()) && !knownVals.contains(QuadrilateralProperty.SegmentY.ordinal())) {
                    setLeft(QuadrilateralProperty.SegmentY.ordinal(), getCellValue(QuadrilateralProperty.SegmentX.ordinal()));
                    knownVals.add(QuadrilateralProperty.SegmentY.ordinal());
                    markOutput(QuadrilateralProperty.SegmentY.ordinal());
                    beginCalculation(QuadrilateralProperty.SegmentY.ordinal());
                    getCalculations(QuadrilateralProperty.SegmentY.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(QuadrilateralProperty.SegmentY.ordinal()), QuadrilateralProperty.SegmentX.ordinal()), 0, 1));
                    getCalculations(QuadrilateralProperty.SegmentY.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(QuadrilateralProperty.SegmentY.ordinal()), getCellValue(QuadrilateralProperty.SegmentY.ordinal())), 0, 1));
                    endCalculation(QuadrilateralProperty.SegmentY.ordinal());
                } else if (knownVals.contains(QuadrilateralProperty.SegmentY.ordinal()) && !knownVals.contains(QuadrilateralProperty.SegmentX.ordinal())) {
                    setLeft(QuadrilateralProperty.SegmentX.ordinal(), getCellValue(QuadrilateralProperty.SegmentY.ordinal()));
                    knownVals.add(QuadrilateralProperty.SegmentX.ordinal());
                    markOutput(QuadrilateralProperty.SegmentX.ordinal());
                    beginCalculation(QuadrilateralProperty.SegmentX.ordinal());
                    getCalculations(QuadrilateralProperty.SegmentX.ordinal()).addLine(new MathLine(shape.equalToProperty(IndexUtil.symbolOf(QuadrilateralProperty.SegmentX.ordinal()), QuadrilateralProperty.SegmentY.ordinal()), 0, 1));
                    getCalculations(QuadrilateralProperty.SegmentX.ordinal()).addLine(new MathLine(shape.equalToValue(IndexUtil.symbolOf(QuadrilateralProperty.SegmentX.ordinal()), getCellValue(QuadrilateralProperty.SegmentX.ordinal())), 0, 1));
                    endCalculation(QuadrilateralProperty.SegmentX.ordinal());
                }
            }
        }
    }

}
