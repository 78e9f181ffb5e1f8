/*
 * Shows a point S, its image S' and a line m, with circle k around S, circle k' of the same radius
 * around S', and a radius segment r from S. initShapes sets the coordinates, the radius and the
 * end pair of m, either from defaults sized by the view height or from task cells. initTask builds
 * the shapes from those fields, so it must come after initShapes. The rules for the circles and
 * for r are supplied as small predicate methods.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import geometry.GeometryProperty;

import geometry3.BaseShapeView;

import math.PointMath;

import shapes.CircleShape;
import shapes.LineShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.SegmentShape;
import shapes.SegmentType;

public class MidpointLineTool extends BaseShapeView
{
    private PointShape midpointPoint;
    private CircleShape standardFormEquation;
    private LineShape bisectorLine;
    private PointShape reflectedPoint;
    private SegmentShape radiusCircle;

    private CircleShape reflectedEquation;

    private PointF midpoint;
    private PointF pointB;
    private PointF circlePoint;
    /**
     * Shared by both circles; circlePoint is the far end of r, one radius to the right of S.
     */
    private float radius;

    private Pair lineEndpoints;

    public MidpointLineTool(Context context)
    {
        super(context);
    }

    private void setDefaultGeometry()
    {
        // The default m is vertical through center, since the clip is given center and a point one
        // unit above it. With a height of 600, l is 200, so S sits 300 left of center, S' 300
        // right, and r ends 200 right of S.
        lineEndpoints = clipSegment(center, new PointF(center.x, center.y - 1));
        float l = getHeight() / 3f;
        radius = l;
        midpoint = new PointF(center.x - l * 1.5f, center.y);
        pointB = new PointF(center.x + l * 1.5f, center.y);
        circlePoint = new PointF(midpoint.x + l, midpoint.y);
    }

    private void loadFromConstruction()
    {
        // Without a description for m in the task, the defaults are used even though a task
        // exists.
        if(task.getCellDesc(GeometryProperty.BisectorLine.ordinal()) == null)
        {
            setDefaultGeometry();
            return;
        }

        // These four coordinate cells must be present, as getValue is called on them directly.
        double xm = task.getCellValue(GeometryProperty.MidpointX.ordinal()).getValue();
        double ym = task.getCellValue(GeometryProperty.MidpointY.ordinal()).getValue();
        double xb = task.getCellValue(GeometryProperty.PointBX.ordinal()).getValue();
        double yb = task.getCellValue(GeometryProperty.PointBY.ordinal()).getValue();

        midpoint = new PointF((float) xm, (float) ym);
        pointB = new PointF((float) xb, (float) yb);

        // The radius cell is optional; without it the radius is the distance from S to S' over
        // 2.5, so a distance of 10 gives 4.
        if(task.getCellValue(GeometryProperty.Radius.ordinal()) != null)
            radius = (float) task.getCellValue(GeometryProperty.Radius.ordinal()).getValue();
        else
            radius = PointMath.distance(midpoint, pointB) / 2.5f;

        // Points one radius above, below, left and right of S and of S' are normalized together
        // with S and S'. The radius is then re-measured from S to topH, so the circles follow the
        // scale the normalize call leaves the points in.
        PointF topH = new PointF(midpoint.x, midpoint.y + radius);
        PointF bottomH = new PointF(midpoint.x, midpoint.y - radius);
        PointF leftV = new PointF(midpoint.x - radius, midpoint.y);
        PointF rightV = new PointF(midpoint.x + radius, midpoint.y);

        PointF top2H = new PointF(pointB.x, pointB.y + radius);
        PointF bottom2H = new PointF(pointB.x, pointB.y - radius);
        PointF left2V = new PointF(pointB.x - radius, pointB.y);
        PointF right2V = new PointF(pointB.x + radius, pointB.y);

        normalizePointsDefault(midpoint, pointB, topH, bottomH, top2H, bottom2H, leftV, rightV, left2V, right2V);

        radius = PointMath.distance(midpoint, topH);
        circlePoint = new PointF(midpoint.x + radius, midpoint.y);

        // A null second value marks a vertical m in task data; it is drawn vertically through
        // center here.
        Pair bisector = task.getPair(GeometryProperty.BisectorLine.ordinal(), center.x);
        if(bisector.second == null)
        {
            lineEndpoints = clipSegment(center, new PointF(center.x, center.y - 1));
        }
        else
        {
            // The equation of m is sampled at x = center.x and center.x + 1, and its y values are
            // negated before scaleSegment, as the other tools do with task y values. The scaled
            // pair is then clipped.
            Pair bisector2 = task.getPair(GeometryProperty.BisectorLine.ordinal(), center.x + 1);
            lineEndpoints = scaleSegment(new PointF(center.x, -((Double) bisector.second).floatValue()), new PointF(center.x + 1, -((Double) bisector2.second).floatValue()));
            lineEndpoints = clipSegment((PointF) lineEndpoints.first, (PointF) lineEndpoints.second);
        }
    }

    /**
     * Constant lock rules for k, k' and r; each returns true on every call.
     */
    private static boolean isStandardVisible()
    {
        return true;
    }

    private static boolean isReflectedVisible()
    {
        return true;
    }

    /**
     * Draw rule for r: true only without a task and when variableType is not the Diameter
     * property, so it returns false whenever a task is set.
     */
    private boolean isRadiusApplicable()
    {
        return variableType != GeometryProperty.Diameter.ordinal() && task == null;
    }

    private static boolean isCircleVisible()
    {
        return true;
    }

    @Override
    protected void initShapes()
    {
        if(!hasTask)
        {
            setDefaultGeometry();
        }
        else
        {
            loadFromConstruction();
        }
    }

    @Override
    protected void initTask()
    {
        midpointPoint = PointShape.createPoint(GeometryProperty.Midpoint.ordinal(), "S", midpoint);

        reflectedPoint = PointShape.createPoint(GeometryProperty.PointB.ordinal(), "S'", pointB);
        reflectedPoint.setAnchor(PointAnchor.Second);


        bisectorLine = LineShape.createLine(GeometryProperty.BisectorLine.ordinal(), "m", "", lineEndpoints);
        standardFormEquation = CircleShape.createCircle(GeometryProperty.StandardFormEquation.ordinal(), "k", midpoint, radius);
        standardFormEquation.setLockRule(MidpointLineTool::isStandardVisible);

        reflectedEquation = CircleShape.createCircle(GeometryProperty.ReflectedStandardFormEquation.ordinal(), "k'", pointB, radius);
        reflectedEquation.setLockRule(MidpointLineTool::isReflectedVisible);

        // r runs from S to circlePoint as an internal segment, using this instance's draw rule and
        // a constant lock rule.
        radiusCircle = SegmentShape.createTypedSegment(GeometryProperty.Radius.ordinal(), "r", midpoint, circlePoint, SegmentType.InternalSegment);
        radiusCircle.setDrawRule(this::isRadiusApplicable);
        radiusCircle.setLockRule(MidpointLineTool::isCircleVisible);

        addShapes(midpointPoint, standardFormEquation, radiusCircle, reflectedEquation, reflectedPoint, bisectorLine);
    }

    @Override
    protected void drawFallback()
    {
        // Circles and r are drawn first, then the points and m.
        renderer.draw(standardFormEquation);
        renderer.draw(reflectedEquation);
        renderer.draw(radiusCircle);

        renderer.draw(midpointPoint);
        renderer.draw(reflectedPoint);
        renderer.draw(bisectorLine);
    }
}
