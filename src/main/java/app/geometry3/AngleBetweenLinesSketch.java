/*
 * Draws two lines, k and l, and the angle α between them, using line data from the task or a fixed
 * example when there is no task. initShapes works out each line's two endpoints in view
 * coordinates, the angle's start and sweep, and the flags for parallel, coincident and undefined
 * lines. It stores these in fields. initTask then reads those fields to build the point, line and
 * arc shapes, so initShapes has to run first. Each shape's draw rule is a lambda that reads the
 * flags each time it is checked, not a value copied when the shape is created.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry2.ElementType;

import geometry3.AngleMarker;
import geometry3.BaseShapeView;
import geometry3.Line;

import shapes.ArcShape;
import shapes.LineShape;
import shapes.PointShape;

/**
 * Widok interaktywny tabeli Kąt między prostymi
 */
public final class AngleBetweenLinesSketch extends BaseShapeView {

    private PointShape pointALabel;

    private LineShape lineABLabel;
    private LineShape lineACLabel;

    /**
     * Arc drawn at the view centre to mark the angle. Its draw rule hides it whenever the lines
     * are parallel.
     */
    private ArcShape angleLabel;

    /**
     * Sweep of the angle marker, taken from AngleMarker.getSweepAngle().
     */
    private float angleMeasure;
    /**
     * Holds AngleMarker.getStartAngle(), not a length, and is passed to ArcShape.createArc as the
     * arc's start.
     */
    private float arcRadius;

    private Pair lineABPoints;
    private Pair lineACPoints;
    /**
     * Set when both lines are vertical at the same position or when Line.equals reports the two
     * lines equal. It hides point A and widens line l.
     */
    boolean linesCoincide = false;


    /**
     * Hides both the angle arc and point A.
     */
    private boolean linesParallel = false;
    /**
     * Copied from whether the task defines each line. These flags drive the lines' draw rules.
     */
    private boolean lineABVisible = true;
    private boolean lineACVisible = true;


    public AngleBetweenLinesSketch(Context context) {
        super(context);
    }

    @Override
    protected void initShapes() {
        if (task != null) {
            // kąt między prostymi

            double x0 = center.x;

            // Either line may be undefined. Each case below fills both point fields so that
            // initTask never works with an unset pair.
            boolean lineABDefined = task.hasValue(ElementType.LineAB.ordinal());
            boolean lineACDefined = task.hasValue(ElementType.LineAC.ordinal());

            lineABVisible = lineABDefined;
            lineACVisible = lineACDefined;

            if (lineABDefined && lineACDefined) {
                // Samples each line at the view centre's x. A null second value marks a vertical
                // line, which is drawn at a fixed place rather than from its coordinates.
                Pair<Double, Double> pointBCoords = task.getPair(ElementType.LineAB.ordinal(), x0);
                Pair<Double, Double> pointCCoords = task.getPair(ElementType.LineAC.ordinal(), x0);
                PointF pointLineAB1;
                PointF pointLineAB2;
                PointF pointLineAC1;
                PointF pointLineAC2;

                // Two vertical lines are always parallel. They are drawn as two upright segments
                // 2·scale(30) long at centre.x ± minSide/3.5. With minSide 350, that puts them 100
                // px left and right of centre.
                if (pointBCoords.second == null && pointCCoords.second == null) {

                    // proste pionowe
                    float y0 = (float) pointBCoords.first.doubleValue();
                    float y1 = (float) ((Double) task.getPair(ElementType.LineAC.ordinal(), x0).first).doubleValue();
                    linesParallel = true;


                    // The line whose first value is smaller goes on the left, so the on-screen
                    // order follows the data.
                    if (y0 < y1) {
                        // przesuń do lewej
                        pointLineAB1 = new PointF(center.x - minSide / 3.5f, center.y - ChartPaints.scale(30));
                        pointLineAB2 = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(30));

                        pointLineAC1 = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(30));
                        pointLineAC2 = new PointF(center.x + minSide / 3.5f, center.y + ChartPaints.scale(30));

                    }
                    else if (y0 > y1) {
                        // przesuń do prawej
                        pointLineAC1 = new PointF(center.x - minSide / 3.5f, center.y - ChartPaints.scale(30));
                        pointLineAC2 = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(30));

                        pointLineAB1 = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(30));
                        pointLineAB2 = new PointF(center.x +  minSide / 3.5f, center.y + ChartPaints.scale(30));
                    }
                    else {
                        // pokryte
                        linesCoincide = true;

                        pointLineAB1 = new PointF(center.x, center.y - ChartPaints.scale(30));
                        pointLineAB2 = new PointF(center.x, center.y + ChartPaints.scale(30));
                        pointLineAC1 = null;
                        pointLineAC2 = null;
                    }

                }
                else {


                    Line line1;
                    Line line2;

                    Pair<PointF, PointF> linePoints;

                    // Only k is vertical. k is drawn upright at the centre, and l is sampled at x0
                    // and x0 + 5 to get two points on it.
                    if (pointBCoords.second == null) {
                        pointLineAB1 = new PointF(center.x, center.y - ChartPaints.scale(30));
                        pointLineAB2 = new PointF(center.x, center.y + ChartPaints.scale(30));

                        line1 = Line.fromPoints(pointLineAB1, pointLineAB2);
                        pointLineAC1 = new PointF((float) x0, (float) pointCCoords.second.doubleValue());
                        pointLineAC2 =  new PointF((float) (x0 + 5), (float) ((Double) task.getPair(ElementType.LineAC.ordinal(), x0 + 5).second).doubleValue());

                        line2 = Line.fromPoints(pointLineAC1, pointLineAC2);

                        // The y values are negated before scaling, so the y axis is flipped
                        // between task coordinates and the view.
                        linePoints = scaleSegmentCoords(pointLineAC1.x, -pointLineAC1.y, pointLineAC2.x, -pointLineAC2.y);
                        pointLineAC1= linePoints.first;
                        pointLineAC2 = linePoints.second;

                        // The marker uses line1 and line2, which were built before scaling. The
                        // angle therefore comes from the lines as the task defines them.
                        AngleMarker angleMarker = new AngleMarker(line1, line2);

                        angleMeasure = angleMarker.getSweepAngle();
                        arcRadius = angleMarker.getStartAngle();
                        linesParallel = angleMarker.isNoIntersection();

                    }
                    else if (pointCCoords.second == null) {

                        pointLineAC1 = new PointF(center.x, center.y - ChartPaints.scale(30));
                        pointLineAC2 = new PointF(center.x, center.y + ChartPaints.scale(30));

                        line1 = Line.fromPoints(pointLineAC1, pointLineAC2);
                        pointLineAB1 = new PointF((float) x0, (float) pointBCoords.second.doubleValue());
                        pointLineAB2 =  new PointF((float) (x0 + 5), (float) ((Double) task.getPair(ElementType.LineAB.ordinal(), x0 + 5).second).doubleValue());

                        line2 = Line.fromPoints(pointLineAB1, pointLineAB2);

                        linePoints = scaleSegmentCoords(pointLineAB1.x, -pointLineAB1.y, pointLineAB2.x, -pointLineAB2.y);
                        pointLineAB1 = linePoints.first;
                        pointLineAB2 = linePoints.second;

                        // Here line2 is k and line1 is l, so the marker still gets k first, as in
                        // the other branches.
                        AngleMarker angleMarker = new AngleMarker(line2, line1);

                        angleMeasure = angleMarker.getSweepAngle();
                        arcRadius = angleMarker.getStartAngle();

                    }
                    else {
                        // General case: both lines are sampled at x0 and x0 + 5, and each pair is
                        // scaled into the view on its own.
                        pointLineAB1 = new PointF((float) x0, (float) pointBCoords.second.doubleValue());
                        pointLineAB2 =  new PointF((float) (x0 + 5), (float) ((Double) task.getPair(ElementType.LineAB.ordinal(), x0 + 5).second).doubleValue());

                        line1 = Line.fromPoints(pointLineAB1, pointLineAB2);

                        linePoints = scaleSegmentCoords(pointLineAB1.x, -pointLineAB1.y, pointLineAB2.x, -pointLineAB2.y);
                        pointLineAB1 = linePoints.first;
                        pointLineAB2 = linePoints.second;

                        pointLineAC1 = new PointF((float) x0, (float) ((Double) task.getPair(ElementType.LineAC.ordinal(), x0).second).doubleValue());
                        pointLineAC2 =  new PointF((float) (x0 + 5), (float) ((Double) task.getPair(ElementType.LineAC.ordinal(), x0 + 5).second).doubleValue());

                        line2 = Line.fromPoints(pointLineAC1, pointLineAC2);

                        linePoints = scaleSegmentCoords(pointLineAC1.x, -pointLineAC1.y, pointLineAC2.x, -pointLineAC2.y);
                        pointLineAC1= linePoints.first;
                        pointLineAC2 = linePoints.second;

                        AngleMarker angleMarker = new AngleMarker(line1, line2);
                        linesParallel = angleMarker.isNoIntersection();
                        angleMeasure = angleMarker.getSweepAngle();
                        arcRadius = angleMarker.getStartAngle();

                        // Line.equals is tested before the slopes, so equal lines are marked
                        // coincident and not moved apart.
                        if (line1.equals(line2)) {
                            linesCoincide = true;
                        }
                        else if (line1.getSlope() == line2.getSlope()) {
                            shiftEndpoints(pointLineAB1, pointLineAB2, pointLineAC1, pointLineAC2, line1, line2);
                            linesParallel = true;
                        }
                    }

                }

                // The clipped pairs are what LineShape.createLine receives in initTask.
                lineABPoints = clipSegment(pointLineAB1, pointLineAB2);
                lineACPoints = clipSegment(pointLineAC1, pointLineAC2);

            }
            else if (lineABDefined) {
                Pair<Double, Double> pointBCoords = task.getPair(ElementType.LineAB.ordinal(), x0);
                PointF pointLineAB1;
                PointF pointLineAB2;
                if (pointBCoords.second == null) {
                    pointLineAB1 = new PointF(center.x, center.y - ChartPaints.scale(30));
                    pointLineAB2 = new PointF(center.x, center.y + ChartPaints.scale(30));
                }
                else {
                    pointLineAB1 = new PointF((float) x0, (float) pointBCoords.second.doubleValue());
                    pointLineAB2 =  new PointF((float) (x0 + 5), (float) ((Double) task.getPair(ElementType.LineAB.ordinal(), x0 + 5).second).doubleValue());
                    Pair<PointF, PointF> linePoints = scaleSegmentCoords(pointLineAB1.x, -pointLineAB1.y, pointLineAB2.x, -pointLineAB2.y);
                    pointLineAB1 = linePoints.first;
                    pointLineAB2 = linePoints.second;
                }

                lineABPoints = clipSegment(pointLineAB1, pointLineAB2);
                lineACPoints = clipSegment(pointLineAB1, pointLineAB1);

            }
            else if (lineACDefined) {
                Pair<Double, Double> pointCCoords = task.getPair(ElementType.LineAC.ordinal(), x0);
                PointF pointLineAC1;
                PointF pointLineAC2;
                if (pointCCoords.second == null) {
                    pointLineAC1 = new PointF(center.x, center.y - ChartPaints.scale(30));
                    pointLineAC2 = new PointF(center.x, center.y + ChartPaints.scale(30));
                }
                else {
                    pointLineAC1 = new PointF((float) x0, (float) pointCCoords.second.doubleValue());
                    pointLineAC2 =  new PointF((float) (x0 + 5), (float) ((Double) task.getPair(ElementType.LineAC.ordinal(), x0 + 5).second).doubleValue());
                    Pair<PointF, PointF> linePoints = scaleSegmentCoords(pointLineAC1.x, -pointLineAC1.y, pointLineAC2.x, -pointLineAC2.y);
                    pointLineAC1 = linePoints.first;
                    pointLineAC2 = linePoints.second;
                }

                lineABPoints = clipSegment(pointLineAC1, pointLineAC2);
                lineACPoints = clipSegment(pointLineAC1, pointLineAC2);

            }
        }
        else {

            // Example without a task: k passes through (10, 7) and (20, 14), with slope 0.7. l
            // passes through (1, −2) and (2, −4), with slope −2.
            PointF pointA = new PointF(10, 7);
            PointF pointB = new PointF(20, 14);

            PointF pointC = new PointF(1, -2);
            PointF pointD = new PointF(2, -4);


            Line lineAB = Line.fromPoints(pointA, pointB);
            Line lineAC = Line.fromPoints(pointC, pointD);

            // The angle is measured on the unscaled lines before their points are moved into the
            // view.
            AngleMarker angleMarker = new AngleMarker(lineAB, lineAC);

            angleMeasure = angleMarker.getSweepAngle();
            arcRadius = angleMarker.getStartAngle();


            Pair<PointF, PointF> result = scaleSegmentCoords(pointA.x, -pointA.y, pointB.x, -pointB.y);

            pointA = result.first;
            pointB = result.second;

            result = scaleSegmentCoords(pointC.x, -pointC.y, pointD.x, -pointD.y);
            pointC = result.first;
            pointD = result.second;


            Pair<PointF, PointF> pair = clipSegment(pointA, pointB);
            lineABPoints = pair;

            pair = clipSegment(pointC, pointD);
            lineACPoints = pair;

        }

    }

    @Override
    protected void initTask() {

        // Point A sits at the view centre, where the arc is also drawn. It is shown only when the
        // lines neither coincide nor are parallel.
        pointALabel = PointShape.createPoint(ElementType.PointA.ordinal(), "A", center);
        pointALabel.setDrawRule(() -> isAngleVisible());
        pointALabel.setLineWidth(ChartPaints.scale(-18));
        pointALabel.setMargin(ChartPaints.scale(8));

        lineABLabel = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", lineABPoints);
        lineABLabel.setDrawRule(() -> isLineABVisible());

        lineACLabel = LineShape.createLine(ElementType.LineAC.ordinal(), "l", "", lineACPoints);
        lineACLabel.setDrawRule(() -> isLineACVisible());

        // When the lines coincide, l gets the line width scale(30) rather than the default.
        if (linesCoincide) {
            lineACLabel.setLineWidth(ChartPaints.scale(30));
        }

        // Centre, start (arcRadius) and sweep (angleMeasure) all come from initShapes.
        angleLabel = ArcShape.createArc(ElementType.AngleBetweenLines.ordinal(), "α", center, arcRadius, angleMeasure);
        angleLabel.setDrawRule(() -> isNotParallel());

        addShapes(pointALabel);
        addShapes(lineABLabel);
        addShapes(lineACLabel);
        addShapes(angleLabel);

    }

    @Override
    protected void drawFallback() {

        // The arc is drawn first, and point A last, so the point and its label end up on top of
        // the lines.
        renderer.draw(angleLabel);
        renderer.draw(lineABLabel);
        renderer.draw(lineACLabel);
        renderer.draw(pointALabel);

    }

    /**
     * Gives the draw rule for point A. It is false for both coincident and parallel lines.
     */
    private boolean isAngleVisible() {
        return  !linesCoincide && !linesParallel;
    }
    private boolean isLineABVisible() {
        return  lineABVisible;
    }
    private boolean isLineACVisible() {
        return  lineACVisible;
    }
    /**
     * Gives the draw rule for the arc. Unlike isAngleVisible, it ignores linesCoincide.
     */
    private boolean isNotParallel() {
        return !linesParallel;
    }

}
