/*
 * Draws a circle through points A and B with centre S, using data from the task or a default
 * layout. mode selects the output. In mode 0 only a "no preview" text is shown. In mode 1 one
 * circle is shown. In mode 2 a second circle is added around a midpoint read from linked cells.
 * initShapes sets mode, the points and the radius. initTask then builds shapes for that mode, and
 * drawFallback branches on the same mode. The other shapes switch between equation, perimeter,
 * area, radius and diameter according to variableType.
 */
package app.geometry3;

import static geometry.GeometryProperty.*;

import android.content.Context;
import android.graphics.PointF;

import app.formula.ChartPaints;

import geometry.GeometryProperty;

import geometry3.BaseShapeView;

import i18n.Messages;

import math.PointMath;

import shapes.CircleShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.SegmentShape;
import shapes.SegmentType;
import shapes.TextShape;

/**
 * Widok interaktywny tabeli Równanie okręgu przechodzącego przez dwa punkty
 */
public class CircleThroughPointsSketch extends BaseShapeView {

    /**
     * 0 means the equation cell is a matrix, and only a text is drawn. 1 means one circle. 2 means
     * the equation cell is constant, and a preview circle is added.
     */
    private int mode  =  0;

    private PointShape midpointLabel;

    private PointShape midpointPreviewLabel;

    private PointShape pointALabel;

    private PointShape pointBLabel;

    private CircleShape equationLabelM;

    private CircleShape equationLabelN;

    private CircleShape perimeterLabel;

    private CircleShape areaLabel;

    private SegmentShape radiusSegment;

    private SegmentShape diameterSegment;


    private PointF pointA;
    private PointF pointB;

    private PointF pointRight;
    private PointF pointLeft;

    private TextShape noPreviewText;

    /**
     * Set when point A or point B is missing. It hides the midpoint label and makes the equation's
     * lock rule false.
     */
    private boolean degenerate = false;

    /** Środek S(x,y) */
    private PointF midpoint;
    /** Podgląd środka */
    private PointF midpointPreview;


    private float radius;

    public CircleThroughPointsSketch(Context context) {
        super(context);
    }

    /**
     * Default layout with A at the top and B at the bottom of a vertical diameter. With a height
     * of 500 px, the radius is 200 px. midpoint and midpointPreview both refer to the center
     * object.
     */
    private void initPoints() {
        mode = 1;
        midpoint = center;
        midpointPreview = midpoint;
        radius = getHeight() / 2.5f;
        pointA = new PointF(center.x, center.y - radius); // na górze
        pointB = new PointF(center.x, center.y + radius); // na dole
        pointRight = new PointF(center.x + radius, center.y);
        pointLeft = new PointF(center.x - radius, center.y);
    }

    /**
     * Dane: A(x, y) i B(x, y), Równanie: szukamy S(x, y)
     */
    private void updatePoints() {
        boolean pointADefined = task.hasValue(GeometryProperty.PointA.ordinal());
        // B only counts as defined when A is defined too, so a missing A always leads to the
        // default layout.
        boolean pointBDefined = pointADefined && task.hasValue(GeometryProperty.PointB.ordinal());
        if (pointADefined && pointBDefined) {
            // A matrix equation gives mode 0 and returns early. Fields from the default layout are
            // left as they were, and initTask then creates only the text.
            if (task.isMatrix(GeometryProperty.StandardFormEquation.ordinal())) {
                mode = 0;
                return;
            }
            double xm = task.getCellValue(GeometryProperty.MidpointX.ordinal()).getValue();
            double ym = task.getCellValue(GeometryProperty.MidpointY.ordinal()).getValue();

            double xA = task.getCellValue(GeometryProperty.PointAX.ordinal()).getValue();
            double yA = task.getCellValue(GeometryProperty.PointAY.ordinal()).getValue();

            double xB = task.getCellValue(GeometryProperty.PointBX.ordinal()).getValue();
            double yB = task.getCellValue(GeometryProperty.PointBY.ordinal()).getValue();

            midpoint = new PointF((float)xm, (float)ym);
            midpointPreview = midpoint;
            pointA = new PointF((float)xA, (float)yA);
            pointB = new PointF((float)xB, (float)yB);
            // First radius, from A to S in task coordinates. The points it is measured between get
            // scaled together below.
            radius = PointMath.distance(pointA, midpoint);
            pointRight = new PointF(midpoint.x + radius, midpoint.y); // w prawo
            pointLeft = new PointF(midpoint.x - radius, midpoint.y); // w lewo

            // Points on the top, bottom, left and right of the circle are included so that
            // normalization fits the whole circle into the view, not just A, B and S.
            PointF pointTop = new PointF(midpoint.x, midpoint.y  + radius); // na górze
            PointF pointBottom = new PointF(midpoint.x, midpoint.y - radius); // na dole

            if (task.isConstantCell(GeometryProperty.StandardFormEquation.ordinal())) {
                mode = 2;
                double xM = task.getLinkedCell(GeometryProperty.MidpointX.ordinal()).getValue();
                double yM = task.getLinkedCell(GeometryProperty.MidpointY.ordinal()).getValue();
                // The preview centre comes from linked cells and keeps the same radius. Its top
                // and bottom points are included in normalization so that both circles share one
                // scale and both fit.
                midpointPreview = new PointF((float)xM, (float)yM);

                PointF pointTopPreview = new PointF(midpointPreview.x, midpointPreview.y  + radius); // na górze
                PointF pointBottomPreview = new PointF(midpointPreview.x, midpointPreview.y - radius); // na dole

                PointF[] points = new PointF[]{midpoint, pointA, pointB, pointRight, pointTop,
                        pointBottom, pointLeft, midpointPreview, pointTopPreview, pointBottomPreview};

                normalizePoints(0.75f,points);
            }
            else {
                mode = 1;
                // przesuń i skaluj aby zmieściło się na widoku
                normalizePoints(0.75f, midpoint, pointA, pointB, pointRight, pointTop, pointBottom, pointLeft);
            }
            // The radius is measured again from the normalized A and S, so it matches the scaled
            // points.
            radius = PointMath.distance(pointA, midpoint);
        }
        else {
            // degenerate case handling
            degenerate = true;
            // A missing point falls back to the default layout while degenerate stays true.
            initPoints();
        }

    }

    @Override
    protected void initShapes() {
        if (!hasTask) {
            initPoints();
        }
        else {
            updatePoints();
        }
    }

    @Override
    protected void initTask() {
        // In mode 0 every other shape field stays unset. drawFallback checks the same mode, so it
        // draws only this text.
        if (mode == 0) {
            noPreviewText = TextShape.createText(Messages.localize("Brak dostępnego podglądu"), center);
            return;
        }
        midpointLabel = PointShape.createPoint(Midpoint.ordinal(), "S", midpoint);
        midpointLabel.setDrawRule(() -> isMidpointVisible());

        // Shares the Midpoint id with midpointLabel but sits at the preview centre. It is drawn
        // only in mode 2.
        midpointPreviewLabel = PointShape.createPoint(Midpoint.ordinal(),"S", midpointPreview);
        midpointPreviewLabel.setDrawRule(() -> isDoublePreview());

        pointALabel = PointShape.createPoint(PointA.ordinal(), "A", pointA);
        pointALabel.setMargin(ChartPaints.scale(25));

        pointBLabel = PointShape.createPoint(PointB.ordinal(), "B", pointB);
        pointBLabel.setAnchor(PointAnchor.Second);

        equationLabelM = CircleShape.createCircle(StandardFormEquation.ordinal(), "k", midpoint, radius);
        equationLabelM.setDrawRule(() -> isNotPerimeterMode());
        equationLabelM.setLockRule(() -> isEquationVisible());

        // The second circle uses the preview centre and the same radius. It is drawn and locked
        // only in mode 2.
        equationLabelN = CircleShape.createCircle(StandardFormEquation.ordinal(), "k", midpointPreview, radius);
        equationLabelN.setDrawRule(() -> isDoublePreviewMidpoint());
        equationLabelN.setLockRule(() -> isDoublePreviewEquation());

        perimeterLabel = CircleShape.createCircle(Perimeter.ordinal(), "P", midpoint, radius);
        perimeterLabel.setDrawRule(() -> isPerimeterMode());
        perimeterLabel.setLockRule(() -> alwaysVisiblePerimeter());

        areaLabel = CircleShape.createCircleWithFill(Area.ordinal(), "A",
                midpoint, radius, true);
        areaLabel.setDrawRule(() -> isAreaMode());
        areaLabel.setLockRule(() -> alwaysVisibleArea());

        radiusSegment = SegmentShape.createTypedSegment(Radius.ordinal(), "r", midpoint,
                pointRight, SegmentType.InternalSegment);
        radiusSegment.setDrawRule(() -> isNotDiameterMode());
        radiusSegment.setLockRule(() -> alwaysVisibleRadius());

        // The diameter runs from pointLeft to pointRight through the main centre, never the
        // preview centre.
        diameterSegment = SegmentShape.createTypedSegment(Diameter.ordinal(), "d", pointLeft,
                pointRight, SegmentType.InternalSegment);
        diameterSegment.setDrawRule(() -> isDiameterMode());
        diameterSegment.setMargin(ChartPaints.scale(20));
        diameterSegment.setLineWidth(ChartPaints.scale(-20));
        diameterSegment.setLockRule(() -> alwaysVisibleDiameter());

        addShapes(midpointLabel, pointALabel, equationLabelM, perimeterLabel,
                radiusSegment, areaLabel, diameterSegment, pointBLabel, equationLabelN, midpointPreviewLabel);
    }

    @Override
    protected void drawFallback() {

        if (mode == 0) {
            renderer.draw(noPreviewText);
        }
        else {
            // The circles are drawn first and points A and B last, so the labels stay on top.
            renderer.draw(equationLabelM);
            renderer.draw(equationLabelN);
            renderer.draw(perimeterLabel);
            renderer.draw(areaLabel);
            renderer.draw(radiusSegment);
            renderer.draw(diameterSegment);
            renderer.draw(midpointLabel);
            renderer.draw(midpointPreviewLabel);
            renderer.draw(pointALabel);
            renderer.draw(pointBLabel);
        }
    }

    private boolean isMidpointVisible() {
        return !degenerate;
    }

    private boolean isDoublePreview() {
        return mode == 2;
    }

    /**
     * The radius and diameter segments exclude each other, according to variableType.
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

    /**
     * The main equation circle is drawn except in perimeter mode, and is locked only when the
     * points were defined.
     */
    private boolean isNotPerimeterMode() {
        return variableType != Perimeter.ordinal();
    }
    private boolean isEquationVisible() {
        return !degenerate;
    }
    private boolean isDoublePreviewMidpoint()
    {
        return mode == 2;
    }
    private boolean isDoublePreviewEquation() {
        return  mode == 2;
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

}
