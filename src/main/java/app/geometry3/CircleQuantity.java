package app.geometry3;

import android.content.Context;
import android.graphics.PointF;

import geometry2.ElementType;

import geometry3.AngleMarker;
import geometry3.BaseShapeView;
import geometry3.Line;

import shapes.ArcShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.SegmentShape;

/**
 * Preview of the angle between three points: the arms AB and AC from the vertex A and the angle
 * α marked between them.
 */
public class CircleQuantity extends BaseShapeView {
    private PointF a, b, c;
    private float startAngle, sweepAngle;

    private PointShape pointAObject, pointBObject, pointCObject;
    private SegmentShape armAB, armAC;
    private ArcShape angleArc;

    public CircleQuantity(Context context) {
        super(context);
    }

    @Override
    protected void initShapes() {
        a = new PointF(1, 1);
        b = new PointF(9, 3);
        // From A the arms point along (8, 2) and (4, 7), about 46 degrees apart, so the arc has
        // room between them.
        c = new PointF(5, 8);
        // The marker works on the task-space directions, before the points are moved into view.
        AngleMarker marker = new AngleMarker(Line.fromPoints(a, b), Line.fromPoints(a, c));
        startAngle = marker.getStartAngle();
        sweepAngle = marker.getSweepAngle();
        // Must follow the marker, since the angles come from the task-space points; the shapes
        // built in initTask take a, b and c as this call leaves them.
        normalizePointsDefault(a, b, c);
    }

    @Override
    protected void initTask() {
        pointAObject = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", a, b);
        pointAObject.setAnchor(PointAnchor.Second);
        pointBObject = PointShape.createPointWithAnchor(ElementType.PointB.ordinal(), "B", b, a);
        pointCObject = PointShape.createPointWithAnchor(ElementType.PointC.ordinal(), "C", c, a);
        // Id -1 and an empty label make the arms plain drawing aids with no task property.
        armAB = SegmentShape.createSegment(-1, "", a, b);
        armAC = SegmentShape.createSegment(-1, "", a, c);
        angleArc = ArcShape.createArc(ElementType.AngleBetweenLines.ordinal(), "α", a, startAngle, sweepAngle);
        addShapes(angleArc, armAB, armAC, pointAObject, pointBObject, pointCObject);
    }

    @Override
    protected void drawFallback() {
        // The arc is drawn first, so the arms and points come after it.
        renderer.draw(angleArc);
        renderer.draw(armAB);
        renderer.draw(armAC);
        renderer.draw(pointAObject);
        renderer.draw(pointBObject);
        renderer.draw(pointCObject);
    }
}
