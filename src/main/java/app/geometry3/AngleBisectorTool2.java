/*
 * Builds two lines k and l, the arc α between them, a point A and two bisector lines m1 and m2,
 * either from a task's line values or, when no task is set, from a fixed sample pair. initShapes
 * works out endpoint pairs, arc angles and the parallelFlag, intersectFlag and show fields.
 * initTask reads those fields to create and add the shapes, so initShapes must run before it. The
 * draw rules are method references that read the same fields each time they are asked.
 * drawFallback draws the lines, the bisectors and the point label, but not the arc.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry2.ElementType;

import geometry3.AngleMarker;
import geometry3.BaseShapeView;
import geometry3.Line;

import shapes.ArcShape;
import shapes.LineAnchor;
import shapes.LineShape;
import shapes.LineStyle;
import shapes.PointShape;
import shapes.PointSize;

public final class AngleBisectorTool2 extends BaseShapeView {
    private LineShape lineAB;
    private LineShape lineAC;
    private LineShape bisectorOne;
    private LineShape bisectorTwo;
    private PointShape pointLabel;
    private ArcShape angleArc;
    /**
     * Endpoint pairs from clipSegment, filled by initShapes and handed to LineShape.createLine in
     * initTask.
     */
    private Pair lineABPoints;
    private Pair lineACPoints;
    /**
     * Arc start and sweep from AngleMarker, used for both the arc and the bisector direction; they
     * stay 0 when only one line is present or both lines take the first-value branch.
     */
    private float startAngle;
    private float sweepAngle;
    private Pair bisectorOnePoints;
    private Pair bisectorTwoPoints;

    public AngleBisectorTool2(Context context) {
        super(context);
    }

    /**
     * Set when both lines take the same first value at midX, or when the two sampled lines are
     * equal; initTask then draws l wider, and A and both bisectors are hidden.
     */
    boolean parallelFlag = false;
    /**
     * True when the lines have no single crossing: when both take the first-value branch, when
     * AngleMarker reports no intersection, or when the slopes match. It hides the arc and keeps
     * the bisectors at the center.
     */
    private boolean intersectFlag = false;

    /**
     * Draw rule for point A and part of both bisector rules: A shows only while neither flag is
     * set.
     */
    private boolean isNeitherFlagged() {
        return !parallelFlag && !intersectFlag;
    }

    /**
     * Constant rule passed to setVisibilityRule for point A; it never changes at runtime.
     */
    private static boolean isPointALabelHidden() {
        return false;
    }

    private static boolean isPointALabelFlipped() {
        return false;
    }

    /**
     * Both default to true, so the no-task sample draws both lines; with a task, initShapes
     * overwrites them from task.hasValue.
     */
    private boolean showLineAB = true;
    private boolean showLineAC = true;

    private boolean isLineABShown() {
        return showLineAB;
    }

    private boolean isLineACShown() {
        return showLineAC;
    }

    private boolean isNotIntersecting() {
        return !intersectFlag;
    }

    private static boolean isAngleArcHidden() {
        return false;
    }

    private static boolean isAngleArcFlipped() {
        return false;
    }

    private boolean isBisectorOneShown() {
        // m1 needs both lines present and neither flag set; m2 uses the same test.
        return showLineAB && showLineAC && isNeitherFlagged();
    }

    /**
     * Both bisectors use the same rule, so they show only when k and l both exist and meet at one point.
     */
    private boolean isBisectorTwoShown() {
        return showLineAB && showLineAC && isNeitherFlagged();
    }

    @Override
    protected void initShapes() {
        // A null task takes the sample branch, which uses fixed coordinates instead of task
        // values.
        if (task != null) {
            // The view's center x is the x at which the task's lines are sampled, together with
            // midX + 5 further on.
            double midX = center.x;

            showLineAC = task.hasValue(ElementType.LineAC.ordinal());
            showLineAB = task.hasValue(ElementType.LineAB.ordinal());

            PointF lineABStart = null;
            PointF lineABEnd = null;
            PointF lineACStart = null;
            PointF lineACEnd = null;
            if (showLineAB && showLineAC) {
                Pair lineABSlope = task.getPair(ElementType.LineAB.ordinal(), midX);
                Pair lineACSlope = task.getPair(ElementType.LineAC.ordinal(), midX);
                // A null second value sends a line to the first-value branch, where it is drawn as
                // a vertical segment; if both lines take it, their first values only decide which
                // one is drawn on the left.
                if (lineABSlope.second == null && lineACSlope.second == null) {
                    float yAB = ((Double) lineABSlope.first).floatValue();
                    float yAC = ((Double) task.getPair(ElementType.LineAC.ordinal(), midX).first).floatValue();
                    // Two such lines cannot meet at one point, so the arc and the bisectors are
                    // turned off.
                    intersectFlag = true;
                    // The smaller first value goes on the left. For example, k at 2 and l at 5 put
                    // k at center.x - minSide/3.5 and l at center.x + minSide/3.5, each 30 scaled
                    // units above and below center.y.
                    if (yAB < yAC) {
                        lineABStart = new PointF(center.x - minSide / 3.5f, center.y - ChartPaints.scale(30));
                        lineABEnd = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(30));
                        lineACStart = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(30));
                        lineACEnd = new PointF(center.x + minSide / 3.5f, center.y + ChartPaints.scale(30));
                    } else if (yAB > yAC) {
                        lineACStart = new PointF(center.x - minSide / 3.5f, center.y - ChartPaints.scale(30));
                        lineACEnd = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(30));
                        lineABStart = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(30));
                        lineABEnd = new PointF(center.x + minSide / 3.5f, center.y + ChartPaints.scale(30));
                    } else {
                        // Equal first values mean one line: both endpoint pairs share the same two
                        // PointF objects at the center, and initTask widens l so it stays visible.
                        parallelFlag = true;
                        lineABStart = new PointF(center.x, center.y - ChartPaints.scale(30));
                        lineABEnd = new PointF(center.x, center.y + ChartPaints.scale(30));
                        lineACStart = lineABStart;
                        lineACEnd = lineABEnd;
                    }
                } else {
                    // Only k takes the first-value branch: k is drawn vertically through the
                    // center, and l is sampled at midX and midX + 5 to get a second point for its
                    // direction.
                    if (lineABSlope.second == null) {
                        lineABStart = new PointF(center.x, center.y - ChartPaints.scale(30));
                        lineABEnd = new PointF(center.x, center.y + ChartPaints.scale(30));
                        Line lineAB = Line.fromPoints(lineABStart, lineABEnd);
                        PointF pointOnAC = new PointF((float) midX, ((Double) lineACSlope.second).floatValue());
                        double nextX = midX + 5.0;
                        PointF pointOnAC2 = new PointF((float) nextX, ((Double) task.getPair(ElementType.LineAC.ordinal(), nextX).second).floatValue());
                        Line lineAC2 = Line.fromPoints(pointOnAC, pointOnAC2);
                        // y values go to scaleSegmentCoords negated, the same way in every branch
                        // that samples a line.
                        Pair clipped = scaleSegmentCoords(pointOnAC.x, -pointOnAC.y, pointOnAC2.x, -pointOnAC2.y);
                        lineACStart = (PointF) clipped.first;
                        lineACEnd = (PointF) clipped.second;
                        AngleMarker am = new AngleMarker(lineAB, lineAC2);
                        startAngle = am.getStartAngle();
                        sweepAngle = am.getSweepAngle();
                        intersectFlag = am.isNoIntersection();
                    } else if (lineACSlope.second == null) {
                        lineACStart = new PointF(center.x, center.y - ChartPaints.scale(30));
                        lineACEnd = new PointF(center.x, center.y + ChartPaints.scale(30));
                        Line lineAC = Line.fromPoints(lineACStart, lineACEnd);
                        PointF pointOnAB = new PointF((float) midX, ((Double) lineABSlope.second).floatValue());
                        double nextX = midX + 5.0;
                        PointF pointOnAB2 = new PointF((float) nextX, ((Double) task.getPair(ElementType.LineAB.ordinal(), nextX).second).floatValue());
                        Line lineAB2 = Line.fromPoints(pointOnAB, pointOnAB2);
                        Pair clipped = scaleSegmentCoords(pointOnAB.x, -pointOnAB.y, pointOnAB2.x, -pointOnAB2.y);
                        lineABStart = (PointF) clipped.first;
                        lineABEnd = (PointF) clipped.second;
                        AngleMarker am = new AngleMarker(lineAB2, lineAC);
                        startAngle = am.getStartAngle();
                        sweepAngle = am.getSweepAngle();
                    } else {
                        // Both lines are sampled at the same two x values, x1 = midX and x2 = midX
                        // + 5, so their Line objects can be compared directly.
                        double x1 = midX;
                        PointF pointOnABStart = new PointF((float) x1, ((Double) lineABSlope.second).floatValue());
                        double x2 = midX + 5.0;
                        PointF pointOnABEnd = new PointF((float) x2, ((Double) task.getPair(ElementType.LineAB.ordinal(), x2).second).floatValue());
                        Line lineAB2 = Line.fromPoints(pointOnABStart, pointOnABEnd);
                        Pair clipped = scaleSegmentCoords(pointOnABStart.x, -pointOnABStart.y, pointOnABEnd.x, -pointOnABEnd.y);
                        lineABStart = (PointF) clipped.first;
                        lineABEnd = (PointF) clipped.second;
                        // From here lineABSlope holds l's values, not k's; the variable is reused
                        // for the two samples of l.
                        lineABSlope = task.getPair(ElementType.LineAC.ordinal(), x1);
                        PointF pointOnACStart = new PointF((float) x1, ((Double) lineABSlope.second).floatValue());
                        lineABSlope = task.getPair(ElementType.LineAC.ordinal(), x2);
                        PointF pointOnACEnd = new PointF((float) x2, ((Double) lineABSlope.second).floatValue());
                        Line lineAC2 = Line.fromPoints(pointOnACStart, pointOnACEnd);
                        Pair clipped2 = scaleSegmentCoords(pointOnACStart.x, -pointOnACStart.y, pointOnACEnd.x, -pointOnACEnd.y);
                        lineACStart = (PointF) clipped2.first;
                        lineACEnd = (PointF) clipped2.second;
                        AngleMarker am = new AngleMarker(lineAB2, lineAC2);
                        intersectFlag = am.isNoIntersection();
                        startAngle = am.getStartAngle();
                        sweepAngle = am.getSweepAngle();
                        // Equal lines set parallelFlag. Lines with the exactly equal slope
                        // (compared with ==) but different positions get shiftEndpoints, and
                        // intersectFlag is forced true so no arc or bisector is drawn.
                        if (lineAB2.equals(lineAC2)) {
                            parallelFlag = true;
                        } else if (lineAB2.getSlope() == lineAC2.getSlope()) {
                            shiftEndpoints(lineABStart, lineABEnd, lineACStart, lineACEnd, lineAB2, lineAC2);
                            intersectFlag = true;
                        }
                    }
                }
                // Clipping runs after every branch above, so the branches only need to fill the
                // four endpoint variables.
                lineABPoints = clipSegment(lineABStart, lineABEnd);
                lineACPoints = clipSegment(lineACStart, lineACEnd);
            } else if (showLineAB) {
                Pair lineABSlope = task.getPair(ElementType.LineAB.ordinal(), midX);
                if (lineABSlope.second == null) {
                    lineABStart = new PointF(center.x, center.y - ChartPaints.scale(30));
                    lineABEnd = new PointF(center.x, center.y + ChartPaints.scale(30));
                } else {
                    PointF pointAB = new PointF((float) midX, ((Double) lineABSlope.second).floatValue());
                    double nextX = midX + 5.0;
                    PointF pointAB2 = new PointF((float) nextX, ((Double) task.getPair(ElementType.LineAB.ordinal(), nextX).second).floatValue());
                    Pair clipped = scaleSegmentCoords(pointAB.x, -pointAB.y, pointAB2.x, -pointAB2.y);
                    lineABStart = (PointF) clipped.first;
                    lineABEnd = (PointF) clipped.second;
                }
                lineABPoints = clipSegment(lineABStart, lineABEnd);
                // With only k present, l's pair is a zero-length segment at k's start; lineAC is
                // hidden anyway because showLineAC is false.
                lineACPoints = clipSegment(lineABStart, lineABStart);
            } else if (showLineAC) {
                Pair lineACSlope = task.getPair(ElementType.LineAC.ordinal(), midX);
                if (lineACSlope.second == null) {
                    lineACStart = new PointF(center.x, center.y - ChartPaints.scale(30));
                    lineACEnd = new PointF(center.x, center.y + ChartPaints.scale(30));
                } else {
                    PointF pointAC = new PointF((float) midX, ((Double) lineACSlope.second).floatValue());
                    double nextX = midX + 5.0;
                    PointF pointAC2 = new PointF((float) nextX, ((Double) task.getPair(ElementType.LineAC.ordinal(), nextX).second).floatValue());
                    Pair clipped = scaleSegmentCoords(pointAC.x, -pointAC.y, pointAC2.x, -pointAC2.y);
                    lineACStart = (PointF) clipped.first;
                    lineACEnd = (PointF) clipped.second;
                }
                // With only l present, both pairs come from l's segment; lineAB is hidden because
                // showLineAB is false.
                lineABPoints = clipSegment(lineACStart, lineACEnd);
                lineACPoints = clipSegment(lineACStart, lineACEnd);
            }

            // By default both bisectors collapse to the center point; they are replaced only when
            // both lines exist and cross at one point.
            bisectorOnePoints = bisectorTwoPoints = new Pair(center, center);
            if (showLineAB && showLineAC && !intersectFlag) {
                int radius = ChartPaints.scale(40);
                // The bisector points halfway through the arc. For example, start 30 and sweep 60
                // give 60°, which is π/3 radians, so the end lies 40 scaled units from the center
                // at (cos, sin) = (0.5, 0.866).
                float angleDegrees = startAngle + sweepAngle / 2;
                double armLength = radius;
                double angleRadians = Math.PI * 2 * (angleDegrees / 360);
                PointF bisectorPointEnd = new PointF((float) (center.x + armLength * Math.cos(angleRadians)), (float) (center.y + armLength * Math.sin(angleRadians)));
                bisectorOnePoints = clipSegment(center, bisectorPointEnd);
                // Both bisectors start from the same center-based arm; m1 comes from clipSegment
                // and m2 from clipSegmentY, which also takes the center.
                bisectorTwoPoints = clipSegmentY(center, bisectorPointEnd, center);
            }
        } else {
            // Sample pair of lines shown when no task is set
            PointF lineOneStart = new PointF(10.0f, 7.0f);
            PointF lineOneEnd = new PointF(20.0f, 14.0f);
            PointF lineTwoStart = new PointF(1.0f, -2.0f);
            PointF lineTwoEnd = new PointF(2.0f, -4.0f);
            // The sample lines have slopes 7/10 = 0.7 and (-4 + 2)/(2 - 1) = -2, so they are not
            // parallel and the arc and bisectors have an angle to show.
            Line lineOne = Line.fromPoints(lineOneStart, lineOneEnd);
            Line lineTwo = Line.fromPoints(lineTwoStart, lineTwoEnd);
            AngleMarker am = new AngleMarker(lineOne, lineTwo);
            startAngle = am.getStartAngle();
            sweepAngle = am.getSweepAngle();
            Pair clippedOne = scaleSegmentCoords(lineOneStart.x, -lineOneStart.y, lineOneEnd.x, -lineOneEnd.y);
            Pair clippedTwo = scaleSegmentCoords(lineTwoStart.x, -lineTwoStart.y, lineTwoEnd.x, -lineTwoEnd.y);
            lineABPoints = clipSegment((PointF) clippedOne.first, (PointF) clippedOne.second);
            lineACPoints = clipSegment((PointF) clippedTwo.first, (PointF) clippedTwo.second);
            // In the sample, the bisector end comes from AngleMarker.getLabelPoint instead of the
            // cosine and sine step used with a task.
            PointF bisectorPointEnd = am.getLabelPoint(center);
            bisectorOnePoints = clipSegment(center, bisectorPointEnd);
            bisectorTwoPoints = clipSegmentY(center, bisectorPointEnd, center);
        }
    }

    @Override
    protected void initTask() {
        // Every shape here is built from fields set by initShapes; the rules are stored as
        // references and checked later, not evaluated now.
        pointLabel = PointShape.createPoint(ElementType.PointA.ordinal(), "A", center);
        pointLabel.setDrawRule(this::isNeitherFlagged);
        pointLabel.setSize(PointSize.Small);
        pointLabel.setVisibilityRule(AngleBisectorTool2::isPointALabelHidden);
        pointLabel.setEditRule(AngleBisectorTool2::isPointALabelFlipped);
        lineAB = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", lineABPoints);
        lineAB.setDrawRule(this::isLineABShown);
        lineAC = LineShape.createLine(ElementType.LineAC.ordinal(), "l", "", lineACPoints);
        lineAC.setDrawRule(this::isLineACShown);
        // A parallelFlag line pair shares one position, so l is drawn with a wide stroke to stay
        // visible over k.
        if (parallelFlag) lineAC.setLineWidth(ChartPaints.scale(30));
        // createArc takes the sweep before the start angle.
        angleArc = ArcShape.createArc(ElementType.AngleBetweenLines.ordinal(), "\u03B1", center, sweepAngle, startAngle);
        angleArc.setDrawRule(this::isNotIntersecting);
        angleArc.setVisibilityRule(AngleBisectorTool2::isAngleArcHidden);
        angleArc.setEditRule(AngleBisectorTool2::isAngleArcFlipped);
        bisectorOne = LineShape.createLine(ElementType.LineAngleBisector.ordinal(), "m", "1", bisectorOnePoints);
        bisectorOne.setDrawRule(this::isBisectorOneShown);
        // The two bisectors share the same element id and base label and differ only in the second
        // label and anchor.
        bisectorOne.setAnchor(LineAnchor.Second);
        bisectorOne.setLineStyle(LineStyle.Linear);
        bisectorTwo = LineShape.createLine(ElementType.LineAngleBisector.ordinal(), "m", "2", bisectorTwoPoints);
        bisectorTwo.setDrawRule(this::isBisectorTwoShown);
        bisectorTwo.setAnchor(LineAnchor.Third);
        bisectorTwo.setLineStyle(LineStyle.Linear);
        // Shapes are added one at a time in this order; drawFallback uses a different order and
        // leaves out the arc.
        addShapes(pointLabel);
        addShapes(lineAB);
        addShapes(lineAC);
        addShapes(angleArc);
        addShapes(bisectorOne);
        addShapes(bisectorTwo);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(lineAB);
        renderer.draw(lineAC);
        renderer.draw(bisectorOne);
        renderer.draw(bisectorTwo);
        renderer.draw(pointLabel);
    }
}
