/*
 * Lays out a line k, its image l under point reflection through the view center, and a vector u
 * from a point A to a point C, then registers them as shapes. initShapes computes all coordinates,
 * either from a fixed default layout or from the values the task returns for each line. It also
 * sets the coincident flag when the two lines match, and initTask must follow because it reads
 * those fields. When coincident is set, the draw rules hide both points and the vector, and l is
 * given a wider line.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry2.ElementType;

import geometry3.BaseShapeView;
import geometry3.Line;

import shapes.LineShape;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.PointSize;
import shapes.VectorShape;

public final class ReflectedLineTool extends BaseShapeView {

    /**
     * vectorStart and vectorEnd become the positions of points A and C and the ends of vector u.
     */
    private PointF vectorStart, vectorEnd;
    private PointShape pointAObject, pointAReflectedObject;
    private Pair lineAbPoints, lineReflectedPoints;
    private LineShape lineAbObject, lineReflectedObject;
    private VectorShape vectorObject;

    /**
     * Set in initShapes when the two lines coincide; read by the draw rules and by initTask.
     */
    boolean coincident = false;



    public ReflectedLineTool(Context context) {
        super(context);

    }




    // HELPER FUNCTION FOR +SET RULE OF A POINT, LINE

    private static boolean isPointAHidden() { return false; }
    /**
     * The visibility and edit rules return false for both points, while the draw rules and
     * isVectorVisible return the negation of coincident.
     */
    private static boolean isPointAReflectedHidden() { return false; }
    private boolean isNotCoincidentA() { return !coincident; }

    private static boolean isLineAbHidden() { return false; }
    private static boolean isLineReflectedHidden() { return false; }
    private boolean isNotCoincidentB() { return !coincident; }

    private boolean isVectorVisible() { return !coincident; }






    @Override
    protected void initShapes()
    {
        if (task != null)
        {
            PointF a1, a2, a3, a4;

            // LineAB is sampled at the center x; when the pair's second value is null, the first
            // values of both lines are compared instead.
            Pair pointA = task.getPair(ElementType.LineAB.ordinal(), center.x);

            // Pair values are cast straight to Double. In this branch a1 and a2 share an x, so k
            // is drawn vertical: left of center when aY < bY, right when aY > bY, and through
            // center when they are equal, which marks the lines as coincident.
            if (pointA.second == null) {
                float aY = ((Double) pointA.first).floatValue();
                float bY = ((Double) task.getPair(ElementType.LineABReflected.ordinal(), center.x).first).floatValue();
                if      (aY < bY) { a1 = new PointF(center.x - (minSide / 3.5f), center.y - ChartPaints.scale(30)); a2 = new PointF(center.x - (minSide / 3.5f), center.y - ChartPaints.scale(50)); vectorStart = a1; vectorEnd = new PointF(center.x + (minSide / 3.5f), center.y + ChartPaints.scale(30)); }
                else if (aY > bY) { a1 = new PointF(center.x + minSide / 3.5f, center.y + ChartPaints.scale(30)); a2 = new PointF(center.x + (minSide / 3.5f), center.y + ChartPaints.scale(50)); vectorStart = a1; vectorEnd = a1; }


                else { coincident = true; a1 = new PointF(center.x, center.y - ChartPaints.scale(30)); a2 = new PointF(center.x, center.y - ChartPaints.scale(50)); }
                // The vector starts at a1 and runs horizontally by twice minSide / 3.5 toward the
                // far side of center: with center.x 500 and minSide 700, an a1.x of 300 gives an
                // end x of 700, while a coincident a1.x of 500 is not less than center.x and gives
                // 100.
                vectorStart = a1;
                vectorEnd = new PointF(a1.x < center.x ? a1.x + minSide / 3.5f * 2.0f : a1.x - minSide / 3.5f * 2.0f, a1.y);
                // a3 and a4 are a1 and a2 reflected through the center, e.g. center (500, 400) and
                // a1 (300, 370) give (700, 430).
                a3 = new PointF((center.x * 2.0f) - a1.x, (center.y * 2.0f) - a1.y);
                a4 = new PointF((center.x * 2.0f) - a2.x, (center.y * 2.0f) - a2.y);
            }
            else
            {
                // A second sample 5 units to the right gives the two points needed to build lineA.
                Pair nextPoints = task.getPair(ElementType.LineAB.ordinal(), center.x + 5.0);
                PointF pA = new PointF(center.x, ((Double) pointA.second).floatValue());
                PointF pB = new PointF((float)(center.x + 5.0), ((Double) nextPoints.second).floatValue());

                Line lineA = Line.fromPoints(pA, pB);

                // The y values are negated before being scaled into view coordinates.
                Pair pointsA = scaleSegmentCoords(pA.x, -pA.y, pB.x, -pB.y);

                a1 = (PointF)pointsA.first;
                a2 = (PointF)pointsA.second;

                Pair pointReflectedA = task.getPair(ElementType.LineABReflected.ordinal(), center.x);
                Pair nextPointReflectedA = task.getPair(ElementType.LineABReflected.ordinal(), center.x + 5.0);
                PointF pAreflected = new PointF(center.x, ((Double) pointReflectedA.second).floatValue());
                PointF pBreflected = new PointF((float)(center.x + 5.0), ((Double) nextPointReflectedA.second).floatValue());

                Line lineB = Line.fromPoints(pAreflected, pBreflected);

                Pair pointsB = scaleSegmentCoords(pAreflected.x, -pAreflected.y, pBreflected.x, -pBreflected.y);

                PointF reflectedStart = (PointF)pointsB.first;
                PointF reflectedEnd = (PointF)pointsB.second;

                // Re-shape line
                if (!lineA.equals(lineB)) shiftEndpointsBy(a1, a2, reflectedStart, reflectedEnd, lineA, lineB, 25);
                else
                {
                    // Coincident
                    coincident = true;
                }

                // Differing lines have had their endpoints shifted by 25, while equal lines set
                // coincident instead. a3 and a4 are reflections of a1 and a2, so l is drawn from k
                // alone, and reflectedStart and reflectedEnd only place the vector's end.
                a3 = new PointF((center.x * 2.0f) - a1.x, (center.y * 2.0f) - a1.y);
                a4 = new PointF((center.x * 2.0f) - a2.x, (center.y * 2.0f) - a2.y);

                // Rebuilt from the possibly shifted endpoints, so the vector positions follow
                // them.
                lineA = Line.fromPoints(a1, a2);
                Line shiftedLineB = Line.fromPoints(reflectedStart, reflectedEnd);

                // A horizontal k gets a vertical vector at center.x, running from k's y to the
                // reflected line's y.
                if (lineA.getSlope() == 0f)
                {
                    vectorStart = new PointF(center.x, a1.y);
                    vectorEnd = new PointF(center.x, reflectedStart.y);
                }
                else {

                    // Only the signs of u's components are used here: they choose the shift, the
                    // offset side and the zero special cases.
                    double ux = task.getCellValue(ElementType.VectorUX.ordinal()).getValue();
                    double uy = task.getCellValue(ElementType.VectorUY.ordinal()).getValue();

                    vectorStart = new PointF(center.x, lineA.yForX(center.x));

                    float offset = ChartPaints.scale(20);

                    // If k leaves the view at center.x, the start moves to where k crosses
                    // center.y.
                    if (vectorStart.y < 0 || vectorStart.y > viewHeight) {

                        vectorStart = new PointF(lineA.xForY(center.y), center.y);

                        // A vertical u (ux is 0) spans the full view height at center.x, from
                        // viewHeight to 0 when uy > 0, and from 0 to viewHeight otherwise.
                        if (ux == 0) { // Parallel to y-axis

                            if (uy > 0) { vectorStart = new PointF(center.x, viewHeight); vectorEnd = new PointF(center.x, 0); }

                            else { vectorStart = new PointF(center.x, 0); vectorEnd = new PointF(center.x, viewHeight); }
                        }
                        else
                        {
                            // Upward
                            if (uy > 0) vectorEnd = new PointF(shiftedLineB.xForY(vectorStart.y - offset), vectorStart.y - offset);

                                // Horizontal vector
                            else if (uy == 0) vectorEnd = new PointF(shiftedLineB.xForY(vectorStart.y), vectorStart.y);

                            // Downward
                            else vectorEnd = new PointF(shiftedLineB.xForY(vectorStart.y + offset), vectorStart.y + offset);
                        }
                    }
                    else {

                        int adjustment;
                        // shift is 20 scaled in the direction of ux's sign and stays 0 when ux is
                        // 0; then a non-zero uy places the end on the reflected line at the
                        // start's own x.
                        float shift = 0;

                        if (ux > 0) {

                            // Right
                            adjustment = ChartPaints.scale(20);
                            shift = (float)adjustment;
                        }
                        else if (ux < 0) {

                            adjustment = -ChartPaints.scale(20);
                            shift = (float)adjustment;
                        }

                        // When uy is 0, the end is found on the reflected line at the start's
                        // height, giving a horizontal vector.
                        if (uy != 0) vectorEnd = new PointF(vectorStart.x + shift, shiftedLineB.yForX(vectorStart.x + shift));
                        else vectorEnd = new PointF(shiftedLineB.xForY(vectorStart.y), vectorStart.y);
                    }

                    // Detect x-value offsets
                    if (vectorStart.x < 0) { float newX = ChartPaints.scale(30); vectorStart.set(newX, lineA.yForX(newX)); vectorEnd.set(viewWidth - newX, shiftedLineB.yForX(viewWidth - newX)); }
                    // With the line above, a start left of the view is moved to x = 30 scaled on
                    // k, with the end at viewWidth minus that on the reflected line; a start right
                    // of the view mirrors this.
                    if (vectorStart.x > viewWidth) { float newX = ChartPaints.scale(30); vectorEnd.set(newX, shiftedLineB.yForX(newX)); vectorStart.set(viewWidth - newX, lineA.yForX(viewWidth - newX)); }
                }
            }

            // l goes from a4 to a3: since a3 - a4 equals a2 - a1, l keeps k's direction.
            lineAbPoints = clipSegment(a1, a2);
            lineReflectedPoints = clipSegment(a4, a3);
        }
        else
        {
            // Without a task a fixed layout is used: a3 and a4 are again the reflections of a1 and
            // a2 through center, and u runs from a1 to its reflection a3.
            PointF a1 = new PointF(center.x - minSide / 2.5f, center.y - ChartPaints.scale(30));
            PointF a2 = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(50));
            PointF a3 = new PointF(center.x + minSide / 2.5f, center.y + ChartPaints.scale(30));
            PointF a4 = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(50));
            vectorStart = a1;
            vectorEnd = a3;
            lineAbPoints = clipSegment(a1, a2);
            lineReflectedPoints = clipSegment(a4, a3);
        }
    }

    @Override
    protected void initTask()
    {
        // Point A sits at the vector's start and C at its end.
        pointAObject = PointShape.createPoint(ElementType.PointA.ordinal(), "A", vectorStart);
        pointAObject.setVisibilityRule(() -> isPointAHidden());
        pointAObject.setSize(PointSize.Small);
        pointAObject.setEditRule(() -> isPointAReflectedHidden());
        pointAObject.setDrawRule(() -> isNotCoincidentA());

        pointAReflectedObject = PointShape.createPoint(ElementType.PointAReflected.ordinal(), "C", vectorEnd);
        pointAReflectedObject.setVisibilityRule(() -> isLineAbHidden());
        pointAReflectedObject.setAnchor(PointAnchor.Second);
        pointAReflectedObject.setSize(PointSize.Small);
        pointAReflectedObject.setEditRule(() -> isLineReflectedHidden());
        pointAReflectedObject.setDrawRule(() -> isNotCoincidentB());

        lineAbObject = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", lineAbPoints);
        lineReflectedObject = LineShape.createLine(ElementType.LineABReflected.ordinal(), "l", "", lineReflectedPoints);
        // When the lines coincide, l gets a line width of 30 scaled.
        if (coincident) lineReflectedObject.setLineWidth(ChartPaints.scale(30));

        // u is built from the same start and end points given to A and C.
        vectorObject = VectorShape.createVector(ElementType.VectorU.ordinal(), "u", "", new Pair<>(vectorStart, vectorEnd));
        vectorObject.setDrawRule(() -> isVectorVisible());

        addShapes(pointAObject);
        addShapes(pointAReflectedObject);
        addShapes(lineAbObject);
        addShapes(lineReflectedObject);
        addShapes(vectorObject);
    }

    @Override
    protected void drawFallback()
    {
        // Lines are drawn first, then the vector, then the points.
        renderer.draw(lineAbObject);
        renderer.draw(lineReflectedObject);
        renderer.draw(vectorObject);
        renderer.draw(pointAObject);
        renderer.draw(pointAReflectedObject);
    }

}
