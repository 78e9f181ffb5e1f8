package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import geometry2.ElementType;

import geometry3.BaseShapeView;

import shapes.LineShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.SegmentShape;
import shapes.SegmentType;

/**
 * Preview of the distance from a point to a line: the line k, the point Z off it and the
 * perpendicular segment d from Z to k.
 */
public class ShapeFactoryTrigonometry extends BaseShapeView {
    private Pair lineEnds;
    private PointF pointZ, foot;

    private LineShape lineK;
    private PointShape pointZObject;
    private SegmentShape distance;

    public ShapeFactoryTrigonometry(Context context) {
        super(context);
    }

    @Override
    protected void initShapes() {
        // y is negated to go from upward task coordinates to downward view coordinates.
        Pair<PointF, PointF> ends = scaleSegment(new PointF(2f, -2f), new PointF(10f, -6f));
        // Z is set in view units: minSide / 6 left of the centre and minSide / 4 above it; minSide
        // 600 gives 100 and 150.
        pointZ = new PointF(center.x - minSide / 6f, center.y - minSide / 4f);
        // The foot is taken from the scaled ends, before clipSegment, as the perpendicular from Z
        // to the line through them.
        foot = perpendicularIntersection(ends.first, ends.second, pointZ);
        lineEnds = clipSegment(ends.first, ends.second);
    }

    @Override
    protected void initTask() {
        lineK = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", lineEnds);
        pointZObject = PointShape.createPointWithAnchor(ElementType.PointZ.ordinal(), "Z", pointZ, foot);
        pointZObject.setAnchor(PointAnchor.Second);
        distance = SegmentShape.createTypedSegment(ElementType.DistanceFromPointZToLineAB.ordinal(), "d", pointZ, foot, SegmentType.InternalSegment);
        addShapes(lineK, distance, pointZObject);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(lineK);
        renderer.draw(distance);
        renderer.draw(pointZObject);
    }
}
