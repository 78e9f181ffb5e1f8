package app.geometry3;

import static geometry.GeometryProperty.*;

import android.content.Context;
import android.graphics.PointF;

import app.formula.ChartPaints;

import geometry3.BaseShapeView;

import math.PointMath;

import shapes.CircleShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.SegmentShape;
import shapes.SegmentType;

/**
 * View with the two circles k and l, their radii and the point P.
 */
public class CircleEquationView extends BaseShapeView {
    // Layout state. Recomputed in either layoutDefault() (no-task path)
    // or layoutFromValues() (task path).
    private float radius, secondRadius;
    private PointF pointA, midpoint, pointB;
    private PointF radiusEndpoint, secondRadiusEndpoint;
    private PointF reflectedPointA;

    // Flags driving several rules; recomputed from task.hasValue() in
    // layoutFromValues().
    private boolean hasMidpoint = true;
    private boolean hasPointB = true;

    // Mode of point A: 0 = matrix, 1 = free, 2 = constant cell (with a linked
    // reflected point), -10 = scalar cell.
    private int pointAMode = 0;

    private PointShape pointAHandle;
    private CircleShape standardFormEquation;
    private CircleShape reflectedEquation;
    private SegmentShape radiusControl;
    private SegmentShape secondRadiusControl;
    private PointShape pointPHandle;
    private PointShape midpointHandle;
    private PointShape pointBHandle;

    public CircleEquationView(Context context) {
        super(context);
    }

    /**
     * Default layout: computed from the view size when no task is bound or
     * a circle is missing.
     * <ul>
     *   <li>When both circles are active: circle k left of the view center
     *       with radius = height/3, circle l right of it with radius =
     *       height/2.5; point A is free (mode 1) and sits on the view center.</li>
     *   <li>Otherwise: both circles sit on the view center with radius =
     *       height/2.5 and point A is in mode 0.</li>
     * </ul>
     */
    private void layoutDefault() {
        // With height 300 the first radius is 100 and the second is 120.
        radius = getHeight() / 3.0f;
        secondRadius = getHeight() / 2.5f;

        // P and its reflection share one object with the center, so both show the same point.
        reflectedPointA = pointA = center;

        if (hasPointB && hasMidpoint) {
            pointAMode = 1;
            // Circle k left of the view center, circle l right of it.
            midpoint = new PointF(center.x - radius, center.y);
            pointB = new PointF(center.x + secondRadius, center.y);
        } else {
            // With only one circle both circles get the larger radius, height/2.5, and share the
            // view center.
            radius = secondRadius;

            // Both centers sit on the view center.
            midpoint = pointB = center;

            pointAMode = 0;
        }
        // The radius endpoint of k points left and that of l points right, so the two radius
        // segments do not overlap.
        radiusEndpoint = new PointF(midpoint.x - radius, midpoint.y);
        secondRadiusEndpoint = new PointF(pointB.x + secondRadius, pointB.y);
    }

    /**
     * Layout from the bound task's cells; falls back to layoutDefault() when
     * one of the circles is missing.
     */
    private void layoutFromValues() {
        // A circle counts as present only when both its center and its radius cells have values.
        hasMidpoint = task.hasValue(Midpoint.ordinal()) && task.hasValue(Radius.ordinal());
        hasPointB = task.hasValue(PointB.ordinal()) && task.hasValue(RadiusOfSecondCircle.ordinal());

        // Determine initial pointAMode.
        pointAMode = 1;
        if (task.isMatrix(PointA.ordinal())) {
            pointAMode = 0;
        } else if (task.isConstantCell(PointA.ordinal())) {
            pointAMode = 2;
        } else if (task.isScalar(PointA.ordinal())) {
            pointAMode = -10;
        }

        if (hasMidpoint && hasPointB) {
            // Centers and radii come from the task cells.
            var sx = task.getCellValue(MidpointX.ordinal()).getValue();
            var sy = task.getCellValue(MidpointY.ordinal()).getValue();
            var pbx = task.getCellValue(PointBX.ordinal()).getValue();
            var pby = task.getCellValue(PointBY.ordinal()).getValue();
            midpoint = new PointF((float) sx, (float) sy);
            pointB = new PointF((float) pbx, (float) pby);
            radius = (float) task.getCellValue(Radius.ordinal()).getValue();
            secondRadius = (float) task.getCellValue(RadiusOfSecondCircle.ordinal()).getValue();

            if (pointAMode == 1) {
                // P and its reflection share the coordinates from the task.
                var px = task.getCellValue(PointAX.ordinal()).getValue();
                var py = task.getCellValue(PointAY.ordinal()).getValue();
                pointA = new PointF((float) px, (float) py);
                reflectedPointA = new PointF(pointA.x, pointA.y);
            } else if (pointAMode == 2) {
                // P gets its coordinates from the task; the reflection gets
                // its coordinates from the linked cells.
                var pax = task.getCellValue(PointAX.ordinal()).getValue();
                var pay = task.getCellValue(PointAY.ordinal()).getValue();
                pointA = new PointF((float) pax, (float) pay);
                var rpx = task.getLinkedCell(PointAX.ordinal()).getValue();
                var rpy = task.getLinkedCell(PointAY.ordinal()).getValue();
                reflectedPointA = new PointF((float) rpx, (float) rpy);
            } else {
                // Otherwise P and its reflection sit on the midpoint.
                reflectedPointA = new PointF(midpoint.x, midpoint.y);
                pointA = new PointF(midpoint.x, midpoint.y);
            }

            // Fit the points into the view.
            var circleTop = new PointF(midpoint.x, midpoint.y + radius);
            var circleBottom = new PointF(midpoint.x, midpoint.y - radius);
            var circleLeft = new PointF(midpoint.x - radius, midpoint.y);
            var circleRight = new PointF(midpoint.x + radius, midpoint.y);
            var secondCircleTop = new PointF(pointB.x, pointB.y + secondRadius);
            var secondCircleBottom = new PointF(pointB.x, pointB.y - secondRadius);
            var secondCircleLeft = new PointF(pointB.x - secondRadius, pointB.y);
            var secondCircleRight = new PointF(pointB.x + secondRadius, pointB.y);
            // Fits all listed points into 90% of the view. The radii are measured again afterwards
            // because fitting changes the scale.
            normalizePoints(0.9f, midpoint, pointA, pointB, circleTop, circleBottom,
                    secondCircleTop, secondCircleBottom, circleLeft, circleRight,
                    secondCircleLeft, secondCircleRight, reflectedPointA);

            // Radii and endpoints recomputed from the fitted points.
            radius = PointMath.distance(midpoint, circleTop);
            secondRadius = PointMath.distance(pointB, secondCircleTop);
            radiusEndpoint = new PointF(midpoint.x - radius, midpoint.y);
            // After fitting, the second radius segment points towards smaller y, while the first
            // still points left.
            secondRadiusEndpoint = new PointF(pointB.x, pointB.y - secondRadius);
        } else {
            layoutDefault();
        }
    }

    private boolean isMidpointEnabled() { return hasMidpoint; }
    private boolean isMidpointLocked() { return !hasTask; }
    private boolean isPointBEnabled() { return hasPointB; }
    private boolean isRadiusLocked() { return !hasTask; }
    private boolean isSecondRadiusEnabled() { return hasPointB; }
    private boolean isSecondRadiusLocked() { return !hasTask; }

    private boolean isPointAMovable() { return pointAMode > 0; }
    private boolean isPointAReflected() { return pointAMode == 2; }

    private boolean isEquationEnabled() { return hasMidpoint; }
    private boolean isReflectedEquationEnabled() { return hasPointB; }

    private boolean isRadiusEnabled() { return hasMidpoint; }
    private boolean isRadiusFrozen() { return !hasTask; }

    @Override
    protected void initShapes() {
        // Without a task both circles are always shown, so the two-circle default layout is used.
        if (!hasTask) {
            hasMidpoint = true;
            hasPointB = true;
            layoutDefault();
        } else {
            layoutFromValues();
        }
    }

    @Override
    protected void initTask() {

        (midpointHandle = PointShape.createPoint(Midpoint.ordinal(), "S", midpoint)).setDrawRule(() -> isMidpointEnabled());
        midpointHandle.setMargin(ChartPaints.scale(23));
        midpointHandle.setVisibilityRule(() -> isMidpointLocked());

        (pointBHandle = PointShape.createPoint(PointB.ordinal(), "S₂", pointB)).setAnchor(PointAnchor.Second);
        pointBHandle.setDrawRule(() -> isSecondRadiusEnabled());
        pointBHandle.setLineWidth(ChartPaints.scale(15));
        pointBHandle.setVisibilityRule(() -> isSecondRadiusLocked());

        (pointAHandle = PointShape.createPoint(PointA.ordinal(), "P", pointA)).setLineWidth(ChartPaints.scale(15));
        pointAHandle.setMargin(ChartPaints.scale(5));
        pointAHandle.setAnchor(PointAnchor.Third);
        pointAHandle.setDrawRule(() -> isPointAMovable());

        // Reflected handle (point P at the reflected position).
        (pointPHandle = PointShape.createPoint(PointA.ordinal(), "P", reflectedPointA)).setLineWidth(ChartPaints.scale(15));
        pointPHandle.setMargin(ChartPaints.scale(5));
        pointPHandle.setAnchor(PointAnchor.Third);
        pointPHandle.setDrawRule(() -> isPointAReflected());

        (standardFormEquation = CircleShape.createCircle(StandardFormEquation.ordinal(), "k", midpoint, radius)).setDrawRule(() -> isEquationEnabled());
        (reflectedEquation = CircleShape.createCircle(ReflectedStandardFormEquation.ordinal(), "l", pointB, secondRadius)).setDrawRule(() -> isReflectedEquationEnabled());

        (radiusControl = SegmentShape.createTypedSegment(Radius.ordinal(), "r", midpoint, radiusEndpoint, SegmentType.InternalSegment)).setDrawRule(() -> isRadiusEnabled());
        radiusControl.setVisibilityRule(() -> isRadiusFrozen());

        (secondRadiusControl = SegmentShape.createTypedSegment(RadiusOfSecondCircle.ordinal(), "r₂", pointB, secondRadiusEndpoint, SegmentType.InternalSegment)).setMargin(ChartPaints.scale(15));
        secondRadiusControl.setDrawRule(() -> isPointBEnabled());
        secondRadiusControl.setVisibilityRule(() -> isRadiusLocked());

        addShapes(midpointHandle, standardFormEquation, radiusControl, reflectedEquation, pointBHandle, pointAHandle, secondRadiusControl, pointPHandle);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(standardFormEquation);
        renderer.draw(reflectedEquation);
        renderer.draw(radiusControl);
        renderer.draw(secondRadiusControl);
        renderer.draw(midpointHandle);
        renderer.draw(pointBHandle);
        renderer.draw(pointAHandle);
        renderer.draw(pointPHandle);
    }
}
