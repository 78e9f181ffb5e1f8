package app.triangle2;

import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import geometry.QuadraticFunction;
import math.CompositeExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.TrigFunction;

public class TrapezoidSolver extends AbstractFormula {
    private enum TriangleKind {
        Right,
        Isosceles
    }

    private TrapezoidFormulas2 shape;

    private TriangleFormulas2 altCalculator2;

    private TriangleFormulas2 auxiliaryE;
    private TriangleKind kind2;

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

    private ShapeType trapezoidType;

    @Override
    protected Diagnostics applyConstraint(int property, MathNode value, Range range, boolean save) {
        QuadrilateralProperty var = QuadrilateralProperty.values()[property];
        Diagnostics r = new Diagnostics(property, Conversions.labelOf(property));

        if (value != null) {
            // NaN or infinite input is reported at once, and no bound is touched or saved.
            if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
                r.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            } else {
                // The property is saved before any check, so it is recorded even when the value
                // later fails validation.
                if (save) saveProperty(property);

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
                            t2.constrainAngle(TriangleProperty.Beta.ordinal(), value, range);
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
                            t2.constrainAngle(TriangleProperty.Beta.ordinal(), value, range);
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
                            t3.constrainHeight(TriangleProperty.HeightA, value, range);
                        }

                        if (this.sideA != null || this.diagonal2 != null || this.sideC != null || this.alpha != null) {
                            TriangleSolver2 t4 = new TriangleSolver2(ShapeType.Triangle);
                            t4.setCell(TriangleProperty.SideA.ordinal(), this.sideA);
                            t4.setCell(TriangleProperty.SideB.ordinal(), this.diagonal2);
                            t4.setCell(TriangleProperty.SideC.ordinal(), this.sideC);
                            t4.setCell(TriangleProperty.Beta.ordinal(), this.alpha);

                            t4.constrainHeight(TriangleProperty.HeightA, value, range);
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
}
