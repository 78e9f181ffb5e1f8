/*
 * Draws a circle from a midpoint S and a point A on its edge, as separate outlined, filled, radius
 * and diameter shapes whose visibility depends on which property variableType selects. initShapes
 * fills the shared PointF and radius fields, either from a default layout or from task cell
 * values. initTask must run after it, because it builds every shape from those fields. The
 * diameter runs from A to A's point reflection through S, and drawFallback paints the circles
 * first, then the segments, then the points.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;

import app.formula.ChartPaints;

import geometry.GeometryProperty;

import geometry3.BaseShapeView;

import math.PointMath;

import shapes.CircleShape;
import shapes.PointShape;
import shapes.SegmentShape;
import shapes.SegmentType;

public class CircleInfoTool extends BaseShapeView {

    /**
     * pointAReflected is A mirrored through the midpoint, so the segment from it to pointA is a
     * diameter.
     */
    private PointF midpoint, pointA, pointAReflected;
    private PointShape midpointObject, pointAObject;
    private CircleShape standardFormObject, perimeterObject, areaObject;
    private SegmentShape radiusSegment, diameterSegment;
    private float radius;

    public CircleInfoTool(Context context) {
        super(context);
    }

    private void initHandlePoints()
    {
        midpoint = center;
        // Without a task the radius is the height divided by 2.5, e.g. 400 px tall gives 160 px,
        // and A and its reflection sit that far right and left of center.
        radius = getHeight() / 2.5f;
        pointA = new PointF(center.x + radius, center.y);
        pointAReflected = new PointF(center.x - radius, center.y);
    }

    private void updateFromCoordinates()
    {
        double xMid = task.getCellValue(GeometryProperty.MidpointX.ordinal()).getValue();
        double yMid = task.getCellValue(GeometryProperty.MidpointY.ordinal()).getValue();

        double xA = task.getCellValue(GeometryProperty.PointAX.ordinal()).getValue();
        double yA = task.getCellValue(GeometryProperty.PointAY.ordinal()).getValue();

        midpoint = new PointF((float)xMid, (float)yMid);
        pointA = new PointF((float)xA, (float)yA);
        // Point reflection through the midpoint: with S at (1, 2) and A at (4, 2) this gives (-2,
        // 2).
        pointAReflected = new PointF((midpoint.x * 2.0f) - pointA.x, (midpoint.y * 2.0f) - pointA.y);

        radius = PointMath.distance(pointA, midpoint);

        // The points directly above and below S at the radius are passed along, so normalizePoints
        // receives the circle's vertical extent as well as the diameter endpoints.
        PointF topEdge = new PointF(midpoint.x, midpoint.y + radius);
        PointF bottomEdge = new PointF(midpoint.x, midpoint.y - radius);
        normalizePoints(0.8f, midpoint, pointA, pointAReflected, topEdge, bottomEdge);

        // Measured again after normalization, so the radius matches the normalized pointA and
        // midpoint rather than the raw task coordinates.
        radius = PointMath.distance(pointA, midpoint);
    }

    /**
     * The draw rules split by variableType: the standard-form circle shows in every mode except
     * Perimeter, the perimeter and area circles only in their own mode, the radius segment in
     * every mode except Diameter, and the diameter segment only in Diameter mode.
     */
    private boolean isStandardFormVisible() { return variableType != GeometryProperty.Perimeter.ordinal(); }
    /**
     * Every lock rule returns true whatever the mode.
     */
    private static boolean alwaysTrueStandardForm() { return true; }

    private boolean isPerimeterMode() { return variableType == GeometryProperty.Perimeter.ordinal(); }
    private static boolean alwaysTruePerimeter() { return true; }

    private boolean isAreaMode() { return variableType == GeometryProperty.Area.ordinal(); }
    private static boolean alwaysTrueArea() { return true; }

    private boolean isNotDiameterMode() { return variableType != GeometryProperty.Diameter.ordinal(); }
    private static boolean alwaysTrueRadius() { return true; }

    private boolean isDiameterMode() { return variableType == GeometryProperty.Diameter.ordinal(); }
    private static boolean alwaysTrueDiameter() { return true; }

    @Override
    protected void initShapes()
    {
        // hasTask chooses between the default handle layout and positions read from the task
        // cells.
        if (!hasTask) initHandlePoints();
        else updateFromCoordinates();
    }

    @Override
    protected void initTask()
    {
        // Every shape below takes the points and radius set by initShapes, so these must already
        // be assigned when this runs.
        midpointObject = PointShape.createPoint(GeometryProperty.Midpoint.ordinal(), "S", midpoint);
        pointAObject = PointShape.createPointWithAnchor(GeometryProperty.PointA.ordinal(), "A", pointA, midpoint);
        pointAObject.setLineWidth(ChartPaints.scale(10));
        pointAObject.setMargin(ChartPaints.scale(0));

        standardFormObject = CircleShape.createCircle(GeometryProperty.StandardFormEquation.ordinal(), "k", midpoint, radius);
        standardFormObject.setDrawRule(() -> isStandardFormVisible());
        standardFormObject.setLockRule(() -> alwaysTrueStandardForm());

        perimeterObject = CircleShape.createCircle(GeometryProperty.Perimeter.ordinal(), "P", midpoint, radius);
        perimeterObject.setDrawRule(() -> isPerimeterMode());
        perimeterObject.setLockRule(() -> alwaysTruePerimeter());

        areaObject = CircleShape.createCircleWithFill(GeometryProperty.Area.ordinal(), "A", midpoint, radius, true);
        areaObject.setDrawRule(() -> isAreaMode());
        areaObject.setLockRule(() -> alwaysTrueArea());

        radiusSegment = SegmentShape.createTypedSegment(GeometryProperty.Radius.ordinal(), "r", midpoint, pointA, SegmentType.InternalSegment);
        radiusSegment.setDrawRule(() -> isNotDiameterMode());
        radiusSegment.setLockRule(() -> alwaysTrueRadius());

        diameterSegment = SegmentShape.createTypedSegment(GeometryProperty.Diameter.ordinal(), "d", pointAReflected, pointA, SegmentType.InternalSegment);
        diameterSegment.setDrawRule(() -> isDiameterMode());
        diameterSegment.setMargin(ChartPaints.scale(20));
        // The diameter gets a margin of 20 scaled and a line width of scale(-20).
        diameterSegment.setLineWidth(ChartPaints.scale(-20));
        diameterSegment.setLockRule(() -> alwaysTrueDiameter());

        addShapes(midpointObject, pointAObject, standardFormObject, perimeterObject, radiusSegment, areaObject, diameterSegment);
    }

    @Override
    protected void drawFallback()
    {
        // Circles are drawn before segments and points, so S and A are painted after the filled
        // area circle.
        renderer.draw(standardFormObject);
        renderer.draw(perimeterObject);
        renderer.draw(areaObject);
        renderer.draw(radiusSegment);
        renderer.draw(diameterSegment);
        renderer.draw(midpointObject);
        renderer.draw(pointAObject);
    }
}
