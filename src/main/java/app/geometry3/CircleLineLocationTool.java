package app.geometry3;

import static geometry.GeometryProperty.*;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry3.BaseShapeView;

import shapes.CircleShape;
import shapes.LineShape;
import shapes.PointShape;

/**
 * Preview of the position of a line against a circle: the circle o with centre S and the line k
 * cutting it.
 */
public class CircleLineLocationTool extends BaseShapeView {
    private PointF centerS;
    private float radius;
    private Pair lineEnds;

    private PointShape midpointLabel;
    private CircleShape circleLabel;
    private LineShape lineLabel;

    public CircleLineLocationTool(Context context) {
        super(context);
    }

    @Override
    protected void initShapes() {
        // A third of the height makes the diameter two thirds of the view height; a 600 px tall
        // view gives a radius of 200.
        radius = getHeight() / 3f;
        centerS = new PointF(center.x, center.y);
        // A line through the circle at half the radius from its centre.
        PointF start = new PointF(centerS.x - 2 * radius, centerS.y + radius);
        PointF end = new PointF(centerS.x + 2 * radius, centerS.y - radius / 2f);
        // The ends sit two radii left and right of S, so before clipping they reach past the
        // circle on both sides.
        lineEnds = clipSegment(start, end);
    }

    @Override
    protected void initTask() {
        midpointLabel = PointShape.createPoint(Midpoint.ordinal(), "S", centerS);
        midpointLabel.setMargin(ChartPaints.scale(23));
        circleLabel = CircleShape.createCircle(StandardFormEquation.ordinal(), "o", centerS, radius);
        lineLabel = LineShape.createLine(RandomLine.ordinal(), "k", "", lineEnds);
        addShapes(midpointLabel, circleLabel, lineLabel);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(circleLabel);
        renderer.draw(lineLabel);
        renderer.draw(midpointLabel);
    }
}
