package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import geometry2.ElementType;

import geometry3.BaseShapeView;

import shapes.LineShape;
import shapes.PointAnchor;
import shapes.PointShape;

/**
 * Preview of the position of a point against a line: the line k and the point Z beside it.
 */
public class PointLineLocationTool extends BaseShapeView {
    private Pair lineEnds;
    private PointF pointZ;

    private LineShape lineK;
    private PointShape pointZObject;

    public PointLineLocationTool(Context context) {
        super(context);
    }

    @Override
    protected void initShapes() {
        // y is negated to go from upward task coordinates to downward view coordinates.
        Pair<PointF, PointF> ends = scaleSegment(new PointF(2f, -6f), new PointF(10f, -2f));
        // Z is set in view units from the centre, not scaled like the line: minSide / 8 to the
        // right and minSide / 4 up, since view y grows downward; minSide 800 gives 100 and 200.
        pointZ = new PointF(center.x + minSide / 8f, center.y - minSide / 4f);
        lineEnds = clipSegment(ends.first, ends.second);
    }

    @Override
    protected void initTask() {
        lineK = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", lineEnds);
        pointZObject = PointShape.createPoint(ElementType.PointZ.ordinal(), "Z", pointZ);
        pointZObject.setAnchor(PointAnchor.Third);
        addShapes(lineK, pointZObject);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(lineK);
        renderer.draw(pointZObject);
    }
}
