package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import geometry2.ElementType;

import geometry3.BaseShapeView;

import shapes.LineShape;

/**
 * Preview of the mutual position of two lines: the lines k and l crossing.
 */
public class LineLineLocationTool extends BaseShapeView {
    private Pair lineKEnds, lineLEnds;

    private LineShape lineK, lineL;

    public LineLineLocationTool(Context context) {
        super(context);
    }

    @Override
    protected void initShapes() {
        // y is negated to go from upward task coordinates to downward view coordinates.
        Pair<PointF, PointF> k = scaleSegmentCoords(2, -2, 10, -7);
        // In task coordinates k runs from (2, 2) to (10, 7) and l from (2, 8) to (10, 3); they
        // cross at (6.8, 5), inside both.
        Pair<PointF, PointF> l = scaleSegmentCoords(2, -8, 10, -3);
        lineKEnds = clipSegment(k.first, k.second);
        lineLEnds = clipSegment(l.first, l.second);
    }

    @Override
    protected void initTask() {
        lineK = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", lineKEnds);
        lineL = LineShape.createLine(ElementType.LineAC.ordinal(), "l", "", lineLEnds);
        addShapes(lineK, lineL);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(lineK);
        renderer.draw(lineL);
    }
}
