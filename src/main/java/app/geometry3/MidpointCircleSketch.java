/*
 * Draws a circle from a given centre S and radius r, with an optional point P. The values come
 * from the task or from a default layout. initShapes fills the centre, P, the radius and a point
 * on the circle for the radius segment. initTask turns these into shapes, so initShapes has to run
 * first.
 */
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
 * Widok interaktywny tabeli Równanie okręgu o danym środku i promieniu
 */
public class MidpointCircleSketch extends BaseShapeView {

    private PointShape midpointLabel;

    private PointShape pointBLabel;

    private CircleShape equationLabel;

    private SegmentShape radiusSegment;

    /**
     * The circle's centre S, in view coordinates once initShapes has run.
     */
    private PointF center2; // dane: S(x, y)
    private PointF pointB; // dane: P(x, y)

    private PointF pointOnCircle;

    /**
     * Gives the draw rule for P. It is false when the task has no value for P.
     */
    private boolean pointBVisible;

    private float radius; // r

    public MidpointCircleSketch(Context context) {
        super(context);
    }

    private void initPositions() {
        pointBVisible = true;
        // Default layout: radius height / 3, with P placed 1.5 r to the right of S and r above it.
        // With a height of 600 px, r is 200 px and P sits at S + (300, −200).
        radius = getHeight() / 3f;
        center2 = new PointF(center.x, center.y);
        pointOnCircle = new PointF(center2.x + radius, center2.y);
        pointB = new PointF(center2.x + radius * 1.5f, center2.y - radius);
    }

    private void updatePositions() {
        // P is optional. When it is missing, P is placed on S, so it adds nothing to the bounds
        // that normalization fits.
        pointBVisible = task.hasValue(PointB.ordinal());
        double midpointX = task.getCellValue(MidpointX.ordinal()).getValue();
        double midpointY = task.getCellValue(MidpointY.ordinal()).getValue();
        center2 = new PointF((float) midpointX, (float) midpointY);
        if (pointBVisible) {
            double pointBX = task.getCellValue(PointBX.ordinal()).getValue();
            double pointBY = task.getCellValue(PointBY.ordinal()).getValue();
            pointB = new PointF((float) pointBX, (float) pointBY);
        }
        else {
            pointB = new PointF(center2.x, center2.y);
        }
        radius = (float) task.getCellValue(Radius.ordinal()).getValue();

        // The four extreme points are normalized along with S and P at 0.8, so that the whole
        // circle fits in the view.
        PointF top = new PointF(center2.x, center2.y + radius);
        PointF bottom = new PointF(center2.x, center2.y - radius);
        PointF left = new PointF(center2.x - radius, center2.y);
        PointF right = new PointF(center2.x + radius, center2.y);

        normalizePoints(0.8f, center2, pointB, top, bottom, left, right);

        // promień po normalizacji
        radius = PointMath.distance(center2, top);
        // promień wykorzystany dla segmentu promienia
        pointOnCircle = new PointF(center2.x - radius, center2.y);
    }

    @Override
    protected void initShapes() {
        if (!hasTask) {
            initPositions();
        }
        else {
            updatePositions();
        }
    }

    @Override
    protected void initTask() {
        int id = Midpoint.ordinal();
        midpointLabel = PointShape.createPoint(id, "S", center2);
        midpointLabel.setMargin(ChartPaints.scale(23));

        id = PointB.ordinal();
        pointBLabel = PointShape.createPoint(id, "P", pointB);
        pointBLabel.setLineWidth(ChartPaints.scale(15));
        pointBLabel.setMargin(ChartPaints.scale(5));
        pointBLabel.setAnchor(PointAnchor.Third);
        pointBLabel.setDrawRule(() -> isPointBVisible());

        id = StandardFormEquation.ordinal();
        equationLabel = CircleShape.createCircle(id, "k", center2, radius);

        id = Radius.ordinal();
        // The radius segment's visibility rule holds only when there is no task, so it is hidden
        // whenever task data drives the sketch.
        radiusSegment = SegmentShape.createTypedSegment(id, "r", center2, pointOnCircle, SegmentType.InternalSegment);
        radiusSegment.setVisibilityRule(() -> isNotPreview());

        addShapes(midpointLabel, equationLabel, radiusSegment, pointBLabel);
    }


    @Override
    protected void drawFallback() {
        // The circle is drawn first, then the radius, with the points last so that they stay on
        // top.
        renderer.draw(equationLabel);
        renderer.draw(radiusSegment);
        renderer.draw(midpointLabel);
        renderer.draw(pointBLabel);
    }

    private boolean isPointBVisible() {
        return pointBVisible;
    }

    /**
     * Returns true only when there is no task, in the default layout.
     */
    private boolean isNotPreview() {
        return !hasTask;
    }
}
