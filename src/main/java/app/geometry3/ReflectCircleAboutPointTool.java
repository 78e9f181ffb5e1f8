/*
 * Draws a circle k centred at S and its image k' under reflection through a point A, with labels
 * for S, S' and A and a radius segment r. initShapes fills the shared points and the radius. It
 * takes them either from a fixed layout around the view centre or from task coordinates. initTask
 * then builds every shape on those same PointF objects, so it relies on initShapes having run
 * first. drawFallback draws the two circles, then the radius, then the three point labels.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;

import app.formula.ChartPaints;
import geometry.GeometryProperty;
import geometry3.BaseShapeView;
import math.PointMath;
import shapes.CircleShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.SegmentShape;
import shapes.SegmentType;

public class ReflectCircleAboutPointTool extends BaseShapeView {
    private PointF midpoint, pointA, pointB, radiusEnd;
    private float radius;
    private PointShape pointLabelS, midpointLabel, pointBLabel;
    private CircleShape standardFormEquation, reflectedEquation;
    private SegmentShape radiusSegment;

    public ReflectCircleAboutPointTool(Context c) { super(c); }

    private void computeDefaultCircle() {
        pointA = center;
        // The radius is a third of the view height, and the centres sit 1.5 radii left and right
        // of the centre and scale(15) below and above it, so S' is exactly the reflection of S
        // through A. For height 300 and s = ChartPaints.scale(15): the radius is 100, S = (cx -
        // 150, cy + s), S' = (cx + 150, cy - s) and the radius end is (cx - 50, cy + s).
        float marginX = getHeight() / 3f;
        radius = marginX;
        midpoint = new PointF(center.x - marginX / 2f * 3, center.y + ChartPaints.scale(15));
        pointB = new PointF(center.x + marginX / 2f * 3, center.y - ChartPaints.scale(15));
        radiusEnd = new PointF(midpoint.x + marginX, midpoint.y);
    }

    private void computeFromPoints() {
        // Until the task holds a value for S', the default layout is used. Once it does, the
        // midpoint, A and B coefficients are all read with getValue and must be present.
        if (!task.hasValue(GeometryProperty.PointB.ordinal())) {
            computeDefaultCircle();
            return;
        }
        double midpointX = task.getCoefficientAt(GeometryProperty.MidpointX.ordinal()).getValue();
        double midpointY = task.getCoefficientAt(GeometryProperty.MidpointY.ordinal()).getValue();
        double pointAX = task.getCoefficientAt(GeometryProperty.PointAX.ordinal()).getValue();
        double pointAY = task.getCoefficientAt(GeometryProperty.PointAY.ordinal()).getValue();
        double pointBX = task.getCoefficientAt(GeometryProperty.PointBX.ordinal()).getValue();
        double pointBY = task.getCoefficientAt(GeometryProperty.PointBY.ordinal()).getValue();
        this.midpoint = new PointF((float) midpointX, (float) midpointY);
        this.pointA = new PointF((float) pointAX, (float) pointAY);
        this.pointB = new PointF((float) pointBX, (float) pointBY);
        // An explicit Radius coefficient wins; otherwise the radius is the centre distance divided
        // by 2.5, so centres 10 units apart give a radius of 4.
        if (task.getCoefficientAt(GeometryProperty.Radius.ordinal()) != null) {
            this.radius = (float) task.getCoefficientAt(GeometryProperty.Radius.ordinal()).getValue();
        } else this.radius = PointMath.distance(midpoint, pointB) / 2.5f;
        // Points on both circles, normalized together with the centers
        PointF midpointOnAbove = new PointF(midpoint.x, midpoint.y + radius), midpointOnBottom = new PointF(midpoint.x, midpoint.y - radius), midpointOnLeft = new PointF(midpoint.x - radius, midpoint.y), midpointOnRight = new PointF(midpoint.x + radius, midpoint.y);
        // Four rim points per circle go through normalization together with the centres, so the
        // circle size is mapped with the same call as the positions.
        PointF pointBOnAbove = new PointF(pointB.x, pointB.y + radius), pointBOnBottom = new PointF(pointB.x, pointB.y - radius), pointBOnLeft = new PointF(pointB.x - radius, pointB.y), pointBOnRight = new PointF(pointB.x + radius, pointB.y);
        normalizePointsDefault(midpoint, pointA, pointB, midpointOnAbove, midpointOnBottom, pointBOnAbove, pointBOnBottom, midpointOnLeft, midpointOnRight, pointBOnLeft, pointBOnRight);
        // The radius is measured again after normalization, from S to its upper rim point, so it
        // is in the same units as the normalized centres; radiusEnd then lies one radius to the
        // right of S.
        this.radius = PointMath.distance(midpoint, midpointOnAbove);
        this.radiusEnd = new PointF(midpoint.x + radius, midpoint.y);
    }

    private static boolean isStandardEquationVisible() { return true; }
    private static boolean isReflectedEquationVisible() { return true; }
    /**
     * The radius segment is hidden when variableType is the Diameter element, and with a task it
     * also stays hidden until the task holds a Radius value.
     */
    private boolean isRadiusVisible() {
        return variableType != GeometryProperty.Diameter.ordinal() && (
                task == null || task.hasValue(GeometryProperty.Radius.ordinal()));
    }
    private static boolean isRadiusLabelVisible() { return true; }

    @Override
    protected void initShapes() {
        if (!hasTask) {                          // standalone
            computeDefaultCircle();
            return;
        }                                          // has task
        computeFromPoints();
    }

    @Override
    protected void initTask() {
        midpointLabel = PointShape.createPoint(GeometryProperty.Midpoint.ordinal(), "S", this.midpoint);
        pointBLabel = PointShape.createPoint(GeometryProperty.PointB.ordinal(), "S\'", this.pointB);
        pointBLabel.setAnchor(PointAnchor.Second);
        pointLabelS = PointShape.createPoint(GeometryProperty.PointA.ordinal(), "A", this.pointA);
        pointLabelS.setAnchor(PointAnchor.Third);
        // Both circles use the same radius, since a point reflection moves the centre but keeps
        // the size.
        standardFormEquation = CircleShape.createCircle(GeometryProperty.StandardFormEquation.ordinal(), "k", this.midpoint, this.radius);
        standardFormEquation.setLockRule(ReflectCircleAboutPointTool::isStandardEquationVisible);
        reflectedEquation = CircleShape.createCircle(GeometryProperty.ReflectedStandardFormEquation.ordinal(), "k\'", this.pointB, this.radius);
        reflectedEquation.setLockRule(ReflectCircleAboutPointTool::isReflectedEquationVisible);
        radiusSegment = SegmentShape.createTypedSegment(GeometryProperty.Radius.ordinal(), "r", this.midpoint, this.radiusEnd, SegmentType.InternalSegment);
        // The draw rule is passed as a method reference rather than a fixed boolean, so the shape
        // can query variableType and the task when it asks.
        radiusSegment.setDrawRule(this::isRadiusVisible);
        radiusSegment.setLockRule(ReflectCircleAboutPointTool::isRadiusLabelVisible);

        addShapes(
                midpointLabel,
                standardFormEquation,
                radiusSegment,
                reflectedEquation,
                pointBLabel,
                pointLabelS
        );
    }

    @Override
    protected void drawFallback() {
        renderer.draw(standardFormEquation);
        renderer.draw(reflectedEquation);
        renderer.draw(radiusSegment);
        renderer.draw(midpointLabel);
        renderer.draw(pointBLabel);
        renderer.draw(pointLabelS);
    }
}
