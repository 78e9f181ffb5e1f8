/*
 * Draws one circle of fixed size at the view centre, with its centre S, radius r and diameter d.
 * The chosen variableType decides which of these shapes is drawn. initShapes only sets the
 * geometry, and initTask builds the shapes from it, so initShapes has to run first. No task values
 * are read, so the sketch looks the same for any input except for which shapes are drawn.
 */
package app.geometry3;

import static geometry.GeometryProperty.*;

import android.content.Context;
import android.graphics.PointF;

import app.formula.ChartPaints;

import geometry3.BaseShapeView;

import shapes.CircleShape;
import shapes.PointShape;
import shapes.SegmentShape;
import shapes.SegmentType;

/**
 * Widok interaktywny tabeli Przeliczenie między promieniem, średnicą i polem koła
 */
public class CircleMeasuresSketch extends BaseShapeView {

    private CircleShape equationLabel;
    private PointShape centerLabel;
    private SegmentShape radiusSegment;
    private CircleShape perimeterLabel;
    private CircleShape areaLabel;
    private SegmentShape diameterSegment;

    /**
     * Points to the same PointF object as center, not a copy.
     */
    private PointF center3;

    private float radiusLength;

    private PointF pointRight;
    private PointF pointLeft;

    public CircleMeasuresSketch(Context context) {
        super(context);
    }

    private void initPoints() {
        center3 = center;
        // A radius of height / 2.5 gives a diameter of 0.8 of the height. With a height of 500 px,
        // the radius is 200 px and 50 px is left above and below.
        radiusLength = getHeight() / 2.5f;
        pointRight = new PointF(center.x + radiusLength, center.y);
        pointLeft = new PointF(center.x - radiusLength, center.y);
    }

    @Override
    protected void initShapes() {
        initPoints();
    }

    /**
     * The equation circle is drawn except in perimeter mode, and the perimeter circle only in
     * perimeter mode. In area mode, both the equation circle and the filled area circle are drawn.
     */
    private boolean isNotPerimeterMode() {
        return variableType != Perimeter.ordinal();
    }
    /**
     * Lock rules that always return true, for every shape that has one.
     */
    private static boolean alwaysVisibleEquation() {
        return true;
    }

    private boolean isPerimeterMode() {
        return variableType == Perimeter.ordinal();
    }

    private static boolean alwaysVisiblePerimeter() {
        return true;
    }

    private boolean isAreaMode() {
        return variableType == Area.ordinal();
    }

    private static boolean alwaysVisibleArea() {
        return true;
    }

    /**
     * The radius and diameter segments exclude each other: exactly one of them is drawn for any
     * variableType.
     */
    private boolean isNotDiameterMode() {
        return variableType != Diameter.ordinal();
    }

    private static boolean alwaysVisibleRadius() {
        return true;
    }

    private boolean isDiameterMode() {
        return variableType == Diameter.ordinal();
    }
    private static boolean alwaysVisibleDiameter() {
        return true;
    }

    @Override
    protected void initTask() {
        // The centre point has no draw rule and is added to every sketch.
        centerLabel = PointShape.createPoint(Midpoint.ordinal(), "S", center3);

        equationLabel = CircleShape.createCircle(StandardFormEquation.ordinal(), "k", center3, radiusLength);
        equationLabel.setDrawRule(() -> isNotPerimeterMode());
        equationLabel.setLockRule(() -> alwaysVisibleEquation());

        perimeterLabel = CircleShape.createCircle(Perimeter.ordinal(), "P", center3, radiusLength);
        perimeterLabel.setDrawRule(() -> isPerimeterMode());
        perimeterLabel.setLockRule(() -> alwaysVisiblePerimeter());

        areaLabel = CircleShape.createCircleWithFill(Area.ordinal(),"A", center3, radiusLength, true);
        areaLabel.setDrawRule(() -> isAreaMode());
        areaLabel.setLockRule(() -> alwaysVisibleArea());

        radiusSegment = SegmentShape.createTypedSegment(Radius.ordinal(), "r", center3, pointRight, SegmentType.InternalSegment);
        radiusSegment.setDrawRule(() -> isNotDiameterMode());
        radiusSegment.setLockRule(() -> alwaysVisibleRadius());

        // The diameter runs from pointLeft to pointRight through the centre.
        diameterSegment = SegmentShape.createTypedSegment(Diameter.ordinal(), "d", pointLeft, pointRight, SegmentType.InternalSegment);
        diameterSegment.setDrawRule(() -> isDiameterMode());
        diameterSegment.setMargin(ChartPaints.scale(20));
        diameterSegment.setLineWidth(ChartPaints.scale(-20));
        diameterSegment.setLockRule(() -> alwaysVisibleDiameter());

        addShapes(centerLabel, equationLabel, perimeterLabel, radiusSegment, areaLabel, diameterSegment);
    }

    @Override
    protected void drawFallback() {

        // Circles are drawn first, then the segments, and the centre point last so that it stays
        // on top.
        renderer.draw(equationLabel);
        renderer.draw(perimeterLabel);
        renderer.draw(areaLabel);
        renderer.draw(radiusSegment);
        renderer.draw(diameterSegment);
        renderer.draw(centerLabel);

    }

}
