/*
 * Draws a circle k centred at S, its translate k' centred at S', the vector u from S to S' and a
 * radius segment r. initShapes fills the shared centres and radius. It uses a fixed layout, or
 * task coordinates once the task has a value for u. initTask builds shapes on those same PointF
 * objects afterwards, so it depends on initShapes having run. Both circles use one radius, since a
 * translation keeps the size.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;
import geometry.GeometryProperty;
import geometry3.BaseShapeView;
import math.PointMath;
import shapes.CircleShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.SegmentShape;
import shapes.SegmentType;
import shapes.VectorShape;

public class TranslateCircleByVectorTool extends BaseShapeView {
    private PointF midpoint, pointB, radiusEnd;
    private float radius;
    private PointShape midpointLabel, pointBLabel;
    private CircleShape standardFormEquation, reflectedEquation;
    private SegmentShape radiusSegment;
    private VectorShape vectorLabel;

    public TranslateCircleByVectorTool(Context c) { super(c); }

    private void computeDefaultCircle() {
        // The radius is a third of the view height. For height 300 and s = ChartPaints.scale(15),
        // the radius is 100, S = (cx - 150, cy + s) and S' = (cx + 150, cy - s), so u = (300,
        // -2s). Here the radius end lies to the left of S, while the task branch puts it to the
        // right.
        float marginX = getHeight() / 3f;
        radius = marginX;
        midpoint = new PointF(center.x - marginX / 2f * 3, center.y + ChartPaints.scale(15));
        pointB = new PointF(center.x + marginX / 2f * 3, center.y - ChartPaints.scale(15));
        radiusEnd = new PointF(midpoint.x - marginX, midpoint.y);
    }

    private void computeFromVector() {
        // Without a value for u, the default layout is used. With one, the Midpoint and PointB
        // coefficients must exist; the locals named pointAX and pointAY hold the coordinates of S.
        if (!task.hasValue(GeometryProperty.VectorU.ordinal())) {
            computeDefaultCircle();
            return;
        }
        double pointAX = task.getCoefficientAt(GeometryProperty.MidpointX.ordinal()).getValue();
        double pointAY = task.getCoefficientAt(GeometryProperty.MidpointY.ordinal()).getValue();
        double pointBX = task.getCoefficientAt(GeometryProperty.PointBX.ordinal()).getValue();
        double pointBY = task.getCoefficientAt(GeometryProperty.PointBY.ordinal()).getValue();
        this.midpoint = new PointF((float) pointAX, (float) pointAY);
        this.pointB = new PointF((float) pointBX, (float) pointBY);
        // An explicit Radius coefficient wins; otherwise the radius is the centre distance divided
        // by 2.5, so a distance of 10 gives 4.
        if (task.getCoefficientAt(GeometryProperty.Radius.ordinal()) != null) {
            this.radius = (float) task.getCoefficientAt(GeometryProperty.Radius.ordinal()).getValue();
        } else this.radius = PointMath.distance(midpoint, pointB) / 2.5f;
        // Points on both circles, normalized together with the centers
        PointF
                midpointOnAbove = new PointF(midpoint.x, midpoint.y + radius),
                midpointOnBottom = new PointF(midpoint.x, midpoint.y - radius),
                midpointOnLeft = new PointF(midpoint.x - radius, midpoint.y),
                midpointOnRight = new PointF(midpoint.x + radius, midpoint.y);
        PointF
                pointBOnAbove = new PointF(pointB.x, pointB.y + radius),
                pointBOnBottom = new PointF(pointB.x, pointB.y - radius),
                pointBOnLeft = new PointF(pointB.x - radius, pointB.y),
                pointBOnRight = new PointF(pointB.x + radius, pointB.y);
        // The rim points are normalized with the centres so the radius is mapped the same way as
        // the positions. The radius is then measured again from S to its upper rim point.
        normalizePointsDefault(
                midpoint, pointB,
                midpointOnAbove, midpointOnBottom,
                pointBOnAbove, pointBOnBottom,
                midpointOnLeft, midpointOnRight,
                pointBOnLeft, pointBOnRight);
        this.radius = PointMath.distance(midpoint, midpointOnAbove);
        this.radiusEnd = new PointF(midpoint.x + radius, midpoint.y);
    }

    private static boolean isStandardEquationVisible() { return true; }
    private static boolean isReflectedEquationVisible() { return true; }
    /**
     * Whenever a task is set the radius segment is hidden, and it is also hidden for the Diameter
     * element.
     */
    private boolean isRadiusVisible () {
        return variableType != GeometryProperty.Diameter.ordinal() && !hasTask;
    }
    private static boolean isRadiusLabelVisible() { return true; }

    @Override
    protected void initShapes() {
        if (!hasTask) {                          // standalone
            computeDefaultCircle();
            return;
        }                                          // has task
        computeFromVector();
    }

    @Override
    protected void initTask() {
        midpointLabel = PointShape.createPoint(GeometryProperty.Midpoint.ordinal(), "S", this.midpoint);
        pointBLabel = PointShape.createPoint(GeometryProperty.PointB.ordinal(), "S\'", this.pointB);
        pointBLabel.setAnchor(PointAnchor.Second);
        // u is built on the same PointF objects as S and S', and runs from S to S'.
        vectorLabel = VectorShape.createVector(
                GeometryProperty.VectorU.ordinal(), "u", "", new Pair<>(this.midpoint, this.pointB));
        standardFormEquation = CircleShape.createCircle(GeometryProperty.StandardFormEquation.ordinal(), "k", this.midpoint, this.radius);
        standardFormEquation.setLockRule(TranslateCircleByVectorTool::isStandardEquationVisible);
        reflectedEquation = CircleShape.createCircle(GeometryProperty.ReflectedStandardFormEquation.ordinal(), "k\'", pointB, radius);
        reflectedEquation.setLockRule(TranslateCircleByVectorTool::isReflectedEquationVisible);
        radiusSegment = SegmentShape.createTypedSegment(GeometryProperty.Radius.ordinal(), "r", this.midpoint, this.radiusEnd, SegmentType.InternalSegment);
        radiusSegment.setDrawRule(this::isRadiusVisible);
        radiusSegment.setLockRule(TranslateCircleByVectorTool::isRadiusLabelVisible);
        addShapes(
                midpointLabel,
                standardFormEquation,
                radiusSegment,
                reflectedEquation,
                pointBLabel,
                vectorLabel
        );
    }

    @Override
    protected void drawFallback() {
        // The circles come first, and the vector is drawn last, after the point labels.
        renderer.draw(standardFormEquation);
        renderer.draw(reflectedEquation);
        renderer.draw(radiusSegment);
        renderer.draw(midpointLabel);
        renderer.draw(pointBLabel);
        renderer.draw(vectorLabel);
    }
}
