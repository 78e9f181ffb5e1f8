/*
 * Shows a line k, its mirror line l through the midpoint S at the view center, a point A and its
 * image C, and a pointer from A to C. initShapes works out A, C and the two segment pairs, from
 * the task's line values or from fixed sample positions. initTask creates the shapes from those
 * fields. The flat field, set when the two lines coincide, hides A, C and the pointer and draws l
 * wider.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry2.ElementType;

import geometry3.BaseShapeView;
import geometry3.Line;

import shapes.LineShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.PointSize;
import shapes.PointerShape;

public final class ReflectionTool extends BaseShapeView {
    private PointShape labelMidpoint;
    private PointShape labelA;
    private PointShape labelC;
    private LineShape lineAB;
    private LineShape lineABReflected;
    private PointerShape yzSegment;
    private PointF anchorPoint;
    /**
     * Point reflection of anchorPoint through the view center; it becomes label C and the
     * pointer's end.
     */
    private PointF reflectedPoint;
    private Pair segmentA;
    private Pair segmentB;

    public ReflectionTool(Context context) {
        super(context);
    }

    private static boolean isLabelAHidden() {
        return false;
    }

    private static boolean isLabelAFlipped() {
        return false;
    }

    /**
     * Set in the first-value branch when both first values are equal, and in the sampled branch
     * when the two lines are equal.
     */
    boolean flat = false;

    private boolean isNotFlat() {
        return !flat;
    }

    private static boolean isLabelCHidden() {
        return false;
    }

    private static boolean isLabelCFlipped() {
        return false;
    }

    private boolean isLabelCNotFlat() {
        return !flat;
    }

    private boolean isYZNotFlat() {
        return !flat;
    }

    @Override
    protected void initShapes() {
        if (task != null) {
            // Unlike the center-based sampling elsewhere, the sample x comes from the task's
            // MidpointX cell.
            double midX = task.getCellValue(ElementType.MidpointX.ordinal()).getValue();
            Pair lineAValues = task.getPair(ElementType.LineAB.ordinal(), midX);
            PointF secondaryPoint;
            // A null second value gives the first-value branch: k is drawn vertically, and
            // comparing its first value with l's picks the side. The smaller value puts A to the
            // left of center and above it.
            if (lineAValues.second == null) {
                float yA = ((Double) lineAValues.first).floatValue();
                float yReflected = ((Double) task.getPair(ElementType.LineABReflected.ordinal(), midX).first).floatValue();
                if (yA < yReflected) {
                    anchorPoint = new PointF(center.x - minSide / 3.5f, center.y - ChartPaints.scale(30));
                    secondaryPoint = new PointF(center.x - minSide / 3.5f, center.y - ChartPaints.scale(50));
                } else if (yA > yReflected) {
                    anchorPoint = new PointF(center.x + minSide / 3.5f, center.y + ChartPaints.scale(30));
                    secondaryPoint = new PointF(center.x + minSide / 3.5f, center.y + ChartPaints.scale(50));
                } else {
                    flat = true;
                    anchorPoint = new PointF(center.x, center.y - ChartPaints.scale(30));
                    secondaryPoint = new PointF(center.x, center.y - ChartPaints.scale(50));
                }
            } else {
                // k and l are sampled at midX and midX + 5, then scaled with negated y values.
                double x1 = midX;
                anchorPoint = new PointF((float) midX, ((Double) lineAValues.second).floatValue());
                double x2 = midX + 5.0;
                PointF rightPoint = new PointF((float) x2, ((Double) task.getPair(ElementType.LineAB.ordinal(), x2).second).floatValue());
                Line line = Line.fromPoints(anchorPoint, rightPoint);
                Pair clipped = scaleSegmentCoords(anchorPoint.x, -anchorPoint.y, rightPoint.x, -rightPoint.y);
                anchorPoint = (PointF) clipped.first;
                secondaryPoint = (PointF) clipped.second;
                Pair reflectedLineY = task.getPair(ElementType.LineABReflected.ordinal(), x1);
                PointF reflectedPoint1 = new PointF((float) x1, ((Double) reflectedLineY.second).floatValue());
                Pair reflectedLineY2 = task.getPair(ElementType.LineABReflected.ordinal(), x2);
                PointF reflectedPoint2 = new PointF((float) x2, ((Double) reflectedLineY2.second).floatValue());
                Line reflectedLine = Line.fromPoints(reflectedPoint1, reflectedPoint2);
                Pair clipped2 = scaleSegmentCoords(reflectedPoint1.x, -reflectedPoint1.y, reflectedPoint2.x, -reflectedPoint2.y);
                PointF p3 = (PointF) clipped2.first;
                PointF p4 = (PointF) clipped2.second;
                // p3 and p4 are used only here; segment l is rebuilt below by reflecting k's
                // endpoints, not from p3 and p4.
                if (!line.equals(reflectedLine)) {
                    shiftEndpoints(anchorPoint, secondaryPoint, p3, p4, line, reflectedLine);
                } else {
                    flat = true;
                }
            }
            // Reflection through the center is 2·center − p. For example, center (200, 300) and A
            // (150, 270) give C (250, 330).
            reflectedPoint = new PointF(center.x * 2 - anchorPoint.x,
                    center.y * 2 - anchorPoint.y);
            PointF midReflected = new PointF(center.x * 2 - secondaryPoint.x,
                    center.y * 2 - secondaryPoint.y);
            segmentA = clipSegment(anchorPoint, secondaryPoint);
            // The reflected endpoints go in swapped order, so reflectedPoint is the second end of
            // segment l, matching anchorPoint being the first end of k.
            segmentB = clipSegment(midReflected, reflectedPoint);
        } else {
            // The sample points keep point symmetry through the center: p3 mirrors anchorPoint and
            // p4 mirrors p2, so C and line l are exact images of A and k.
            anchorPoint = new PointF(center.x - minSide / 2.5f, center.y - ChartPaints.scale(30));
            PointF p2 = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(50));
            PointF p3 = new PointF(center.x + minSide / 2.5f, center.y + ChartPaints.scale(30));
            PointF p4 = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(50));
            reflectedPoint = p3;
            segmentA = clipSegment(anchorPoint, p2);
            segmentB = clipSegment(p4, p3);
        }
    }

    @Override
    protected void initTask() {
        labelMidpoint = PointShape.createPoint(ElementType.Midpoint.ordinal(), "S", center);
        labelMidpoint.setAnchor(PointAnchor.Third);
        labelA = PointShape.createPoint(ElementType.PointA.ordinal(), "A", anchorPoint);
        labelA.setVisibilityRule(ReflectionTool::isLabelAHidden);
        labelA.setSize(PointSize.Small);
        labelA.setEditRule(ReflectionTool::isLabelAFlipped);
        labelA.setDrawRule(this::isNotFlat);
        labelC = PointShape.createPoint(ElementType.PointAReflected.ordinal(), "C", reflectedPoint);
        labelC.setVisibilityRule(ReflectionTool::isLabelCHidden);
        labelC.setAnchor(PointAnchor.Second);
        labelC.setSize(PointSize.Small);
        labelC.setEditRule(ReflectionTool::isLabelCFlipped);
        labelC.setDrawRule(this::isLabelCNotFlat);
        lineAB = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", segmentA);
        lineABReflected = LineShape.createLine(ElementType.LineABReflected.ordinal(), "l", "", segmentB);
        // When flat is set, k and l cover each other, so l is drawn wider to stay visible.
        if (flat)
            lineABReflected.setLineWidth(ChartPaints.scale(30));
        // The pointer joins A to its image C and is hidden while flat is set.
        yzSegment = PointerShape.createPointer(new Pair<>(anchorPoint, reflectedPoint));
        yzSegment.setDrawRule(this::isYZNotFlat);
        addShapes(labelA);
        addShapes(labelC);
        addShapes(labelMidpoint);
        addShapes(lineAB);
        addShapes(lineABReflected);
        addShapes(yzSegment);
    }

    @Override
    protected void drawFallback() {
        // Draws all six shapes added in initTask, starting with the pointer.
        renderer.draw(yzSegment);
        renderer.draw(lineAB);
        renderer.draw(lineABReflected);
        renderer.draw(labelA);
        renderer.draw(labelC);
        renderer.draw(labelMidpoint);
    }
}
