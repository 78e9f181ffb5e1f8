/*
 * Shows a circle with center S and points A, B and C, and draws the standard-form circle,
 * perimeter, area, radius or diameter depending on variableType. initShapes fills the center,
 * points and radius, either around the view center or from task cells. initTask builds every shape
 * from those fields, so it depends on initShapes having run first. The draw rules compare
 * variableType each time they are called, and the lock rules always return true.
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

public class CircleMeasureTool extends BaseShapeView {
    private CircleShape standardFormObject;
    private SegmentShape diameterObject;
    private SegmentShape radiusObject;
    private CircleShape perimeterObject;
    private CircleShape areaObject;
    private PointShape pointALabel;
    private PointF pointA;
    private PointShape midpointLabel;
    private PointF center4;
    private PointF pointB;
    private PointF pointC;
    private PointShape pointBLabel;
    private PointShape pointCLabel;
    private float radius;
    /**
     * A mirrored through the center; it is the far end of the diameter segment.
     */
    private PointF reflectedA;

    public CircleMeasureTool(Context context) {
        super(context);
    }

    /**
     * Default layout around the view center. For example, a height of 500 gives radius 200, A at x
     * + 200, B at x - 200 and C at y + 200; B is A mirrored through the center, so it doubles as
     * reflectedA.
     */
    private void initDefaultGeometry() {
        center4 = center;
        radius = getHeight() / 2.5f;
        pointA = new PointF(center.x + radius, center.y);
        pointB = new PointF(center.x - radius, center.y);
        pointC = new PointF(center.x, center.y + radius);
        reflectedA = pointB;
    }

    /**
     * Reads the center and A, B and C from eight task cells, derives reflectedA as 2·center − A,
     * and takes the radius as |A − center|. For example, center (1, 2) and A (4, 2) give
     * reflectedA (−2, 2) and radius 3.
     */
    private void updateFromConstruction() {
        double x1 = task.getCellValue(GeometryProperty.MidpointX.ordinal()).getValue();
        double y1 = task.getCellValue(GeometryProperty.MidpointY.ordinal()).getValue();
        double x2 = task.getCellValue(GeometryProperty.PointAX.ordinal()).getValue();
        double y2 = task.getCellValue(GeometryProperty.PointAY.ordinal()).getValue();
        double x3 = task.getCellValue(GeometryProperty.PointBX.ordinal()).getValue();
        double y3 = task.getCellValue(GeometryProperty.PointBY.ordinal()).getValue();
        double x4 = task.getCellValue(GeometryProperty.PointCX.ordinal()).getValue();
        double y4 = task.getCellValue(GeometryProperty.PointCY.ordinal()).getValue();
        center4 = new PointF((float) x1, (float) y1);
        pointA = new PointF((float) x2, (float) y2);
        pointB = new PointF((float) x3, (float) y3);
        pointC = new PointF((float) x4, (float) y4);
        reflectedA = new PointF(center4.x * 2 - pointA.x, center4.y * 2 - pointA.y);
        radius = PointMath.distance(pointA, center4);
        // D and E, at the top and bottom of the circle, are not stored; they are passed to
        // normalizePoints with the other points.
        PointF pointD = new PointF(center4.x, center4.y + radius);
        PointF pointE = new PointF(center4.x, center4.y - radius);
        normalizePoints(0.75f, center4, pointA, pointB, pointC, pointD, pointE, reflectedA);
        // The radius is measured again after normalizePoints, so it matches the point positions
        // that call leaves.
        radius = PointMath.distance(pointA, center4);
    }

    /**
     * The standard-form circle uses this rule, so it is drawn in every mode except perimeter and
     * never together with the perimeter circle.
     */
    private boolean isNotPerimeterMode() {
        return variableType != GeometryProperty.Perimeter.ordinal();
    }

    private static boolean isStandardFormEnabled() {
        return true;
    }

    private boolean isPerimeterMode() {
        return variableType == GeometryProperty.Perimeter.ordinal();
    }

    private static boolean isPerimeterEnabled() {
        return true;
    }

    private boolean isAreaMode() {
        return variableType == GeometryProperty.Area.ordinal();
    }

    private static boolean isAreaEnabled() {
        return true;
    }

    /**
     * The radius segment uses this rule, so radius and diameter are never drawn together.
     */
    private boolean isNotDiameterMode() {
        return variableType != GeometryProperty.Diameter.ordinal();
    }

    private static boolean isRadiusEnabled() {
        return true;
    }

    private boolean isDiameterMode() {
        return variableType == GeometryProperty.Diameter.ordinal();
    }

    private static boolean isDiameterEnabled() {
        return true;
    }

    @Override
    protected void initShapes() {
        // hasTask chooses between the default layout and the task's cell values.
        if (!hasTask) initDefaultGeometry();
        else updateFromConstruction();
    }

    @Override
    protected void initTask() {
        midpointLabel = PointShape.createPoint(GeometryProperty.Midpoint.ordinal(), "S", center4);
        pointALabel = PointShape.createPoint(GeometryProperty.PointA.ordinal(), "A", pointA);
        pointALabel.setLineWidth(ChartPaints.scale(10));
        pointALabel.setMargin(ChartPaints.scale(0));
        pointBLabel = PointShape.createPoint(GeometryProperty.PointB.ordinal(), "B", pointB);
        pointBLabel.setAnchor(PointAnchor.Second);
        pointBLabel.setLineWidth(ChartPaints.scale(-13));
        pointBLabel.setMargin(ChartPaints.scale(2));
        pointCLabel = PointShape.createPoint(GeometryProperty.PointC.ordinal(), "C", pointC);
        pointCLabel.setAnchor(PointAnchor.Third);
        standardFormObject = CircleShape.createCircle(GeometryProperty.StandardFormEquation.ordinal(), "k", center4, radius);
        standardFormObject.setDrawRule(this::isNotPerimeterMode);
        standardFormObject.setLockRule(CircleMeasureTool::isStandardFormEnabled);
        perimeterObject = CircleShape.createCircle(GeometryProperty.Perimeter.ordinal(), "P", center4, radius);
        perimeterObject.setDrawRule(this::isPerimeterMode);
        perimeterObject.setLockRule(CircleMeasureTool::isPerimeterEnabled);
        // The area circle is the only filled circle; the other two circles share its center and
        // radius.
        areaObject = CircleShape.createCircleWithFill(GeometryProperty.Area.ordinal(), "A", center4, radius, true);
        areaObject.setDrawRule(this::isAreaMode);
        areaObject.setLockRule(CircleMeasureTool::isAreaEnabled);
        radiusObject = SegmentShape.createTypedSegment(GeometryProperty.Radius.ordinal(), "r", center4, pointA, SegmentType.InternalSegment);
        radiusObject.setDrawRule(this::isNotDiameterMode);
        radiusObject.setLockRule(CircleMeasureTool::isRadiusEnabled);
        // The diameter runs from reflectedA to A, so it passes through the center.
        diameterObject = SegmentShape.createTypedSegment(GeometryProperty.Diameter.ordinal(), "d", reflectedA, pointA, SegmentType.InternalSegment);
        diameterObject.setDrawRule(this::isDiameterMode);
        diameterObject.setMargin(ChartPaints.scale(20));
        diameterObject.setLineWidth(ChartPaints.scale(-20));
        diameterObject.setLockRule(CircleMeasureTool::isDiameterEnabled);
        // All nine shapes are registered in one call, and drawFallback draws the same nine.
        addShapes(midpointLabel, pointALabel, standardFormObject, perimeterObject, radiusObject, areaObject, diameterObject, pointBLabel, pointCLabel);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(standardFormObject);
        renderer.draw(perimeterObject);
        renderer.draw(areaObject);
        renderer.draw(radiusObject);
        renderer.draw(diameterObject);
        renderer.draw(midpointLabel);
        renderer.draw(pointALabel);
        renderer.draw(pointBLabel);
        renderer.draw(pointCLabel);
    }
}
