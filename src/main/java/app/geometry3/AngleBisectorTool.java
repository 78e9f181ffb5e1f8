/*
 * Sets up a triangle A, B, C and a line m through A and a point p taken from an angle marker on
 * lines AB and AC, then builds and draws the shapes. initShapes fills the coordinates from fixed
 * defaults or from six task cells. initTask turns those fields into point, segment and line
 * shapes, so it needs initShapes to have run first. The end points of m come from one of two clip
 * helpers, chosen by comparing the angles p makes with B and with C.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import geometry2.ElementType;

import geometry3.AngleMarker;
import geometry3.BaseShapeView;
import geometry3.Line;
import geometry3.TriangleAngle;

import shapes.LineAnchor;
import shapes.LineShape;
import shapes.LineStyle;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.SegmentShape;

public class AngleBisectorTool extends BaseShapeView
{
    private SegmentShape lineAB;
    private SegmentShape lineAC;
    private LineShape bisector;

    private PointShape pointAObject;
    private PointShape pointBObject;
    private PointShape pointCObject;

    /**
     * Raw lines AB and AC, used here only to build the angle marker.
     */
    private Line lineAC2;
    private Line lineAB2;
    private AngleMarker marker;

    private PointF a;
    private PointF b;
    private PointF c;
    /**
     * Second point of m, read from the marker's label point relative to A.
     */
    private PointF p;
    private Pair bisectorEnds;

    public AngleBisectorTool(Context context)
    {
        super(context);
    }

    /**
     * Fixed triangle used when there is no task; it always takes the two-point clip, with no angle
     * test.
     */
    private void setDefaultTriangle()
    {
        a = new PointF(1, 1);
        b = new PointF(6, 3);
        c = new PointF(10, -1);

        lineAB2 = Line.fromPoints(a, b);
        lineAC2 = Line.fromPoints(a, c);

        normalizePointsDefault(a, b, c);

        marker = new AngleMarker(lineAB2, lineAC2);
        p = marker.getLabelPoint(a);
        bisectorEnds = clipSegment(a, p);
    }

    private void loadTriangle()
    {
        // All six coordinate cells must be present, since getValue is called on each result
        // directly.
        double x1 = task.getCellValue(ElementType.PointAX.ordinal()).getValue();
        double y1 = task.getCellValue(ElementType.PointAY.ordinal()).getValue();
        double x2 = task.getCellValue(ElementType.PointBX.ordinal()).getValue();
        double y2 = task.getCellValue(ElementType.PointBY.ordinal()).getValue();
        double x3 = task.getCellValue(ElementType.PointCX.ordinal()).getValue();
        double y3 = task.getCellValue(ElementType.PointCY.ordinal()).getValue();

        a = new PointF((float) x1, (float) y1);
        b = new PointF((float) x2, (float) y2);
        c = new PointF((float) x3, (float) y3);

        lineAB2 = Line.fromPoints(a, b);
        lineAC2 = Line.fromPoints(a, c);

        normalizePointsDefault(a, b, c);

        marker = new AngleMarker(lineAB2, lineAC2);
        // Example of the test below: if p makes 30 with AB and 30 with AC, the difference is 0 and
        // the two-point clip is used; 25 and 115 differ by 90, over 45, so the clip through A is
        // used.
        p = marker.getLabelPoint(a);

        // The marker bisects the acute angle of the two lines. When that is not BAC (BAC obtuse, or
        // right and the marker took the other right angle), p makes unequal angles with AB and AC
        // and the bisector is clipped with clipSegmentY through A instead of the two-point clip.
        if (Math.abs(TriangleAngle.fromPoints(a, b, p).getAngle() - TriangleAngle.fromPoints(a, c, p).getAngle()) > 45)
            bisectorEnds = clipSegmentY(a, p, a);
        else
            bisectorEnds = clipSegment(a, p);
    }

    /**
     * Constant edit rule for side AB that returns false on every call; isSecondRayHidden does the
     * same for AC.
     */
    private static boolean isFirstRayHidden()
    {
        return false;
    }

    private static boolean isSecondRayHidden()
    {
        return false;
    }

    @Override
    protected void initShapes()
    {
        if(!hasTask)
        {
            setDefaultTriangle();
        }
        else
        {
            loadTriangle();
        }
    }

    @Override
    protected void initTask()
    {
        // Each point is given a neighbouring vertex as its second point: A pairs with B, and both
        // B and C pair with A.
        pointAObject = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", a, b);
        pointAObject.setAnchor(PointAnchor.Second);
        pointBObject = PointShape.createPointWithAnchor(ElementType.PointB.ordinal(), "B", b, a);
        pointCObject = PointShape.createPointWithAnchor(ElementType.PointC.ordinal(), "C", c, a);

        // The sides use id -1 and an empty label, while the points and m carry element ids.
        lineAB = SegmentShape.createSegment(-1, "", a, b);
        lineAB.setEditRule(AngleBisectorTool::isFirstRayHidden);

        lineAC = SegmentShape.createSegment(-1, "", a, c);
        lineAC.setEditRule(AngleBisectorTool::isSecondRayHidden);

        bisector = LineShape.createLine(ElementType.LineAngleBisector.ordinal(), "m", "", bisectorEnds);
        bisector.setLineStyle(LineStyle.Linear);
        bisector.setAnchor(LineAnchor.Second);

        addShapes(pointAObject, pointBObject, pointCObject, lineAB, lineAC, bisector);
    }

    @Override
    protected void drawFallback()
    {
        // Lines are drawn before the points, so each point is painted over the line ends that meet
        // at it.
        renderer.draw(lineAB);
        renderer.draw(lineAC);
        renderer.draw(bisector);

        renderer.draw(pointAObject);
        renderer.draw(pointBObject);
        renderer.draw(pointCObject);
    }
}
