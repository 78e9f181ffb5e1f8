/*
 * Draws two lines k and l, with handles A and C and a distance segment d between them. When one
 * line is a constant task cell, it also draws a third line, a second distance and a second A
 * handle. initShapes() sets the line end points, the anchor points and the flags coincident,
 * hasSecondLine and selectedLine, using the task's sampled values or, with no task, a fixed layout
 * around the view center. initTask() builds the shapes from those fields, so initShapes() must run
 * first. drawFallback() then draws the same shapes.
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
import shapes.PointShape;
import shapes.PointSize;
import shapes.SegmentShape;

/**
 * View with the lines k and l and the distance between them. When one of the
 * lines is a constant cell, a third line with a second distance is added.
 */
public final class DualLineView extends BaseShapeView {
    // Layout state, recomputed in initShapes().
    private Pair firstLinePair, secondLinePair, thirdLinePair;

    /**
     * A sits on line k and C on line l. pointAReflectedHandle is created only when hasSecondLine
     * is set.
     */
    private PointShape pointAHandle, pointCHandle, pointAReflectedHandle;
    private LineShape firstLineLabel, secondLineLabel, thirdLineLabel;
    /**
     * firstDistanceHandle joins pointOnLineAB and pointOnLineAC. secondDistanceHandle joins
     * centerPoint and rightPoint and exists only with hasSecondLine.
     */
    private SegmentShape firstDistanceHandle, secondDistanceHandle;

    /**
     * Anchor points of handles A and C, which are also the end points of distance d. initTask()
     * passes them to the shapes.
     */
    private PointF pointOnLineAB;
    private PointF pointOnLineAC;
    /**
     * These are set only in the constant-cell branches of initShapes(), which are the same
     * branches that set hasSecondLine, so they are set whenever the second distance is built.
     */
    private PointF centerPoint;
    private PointF rightPoint;

    /**
     * Set when the task's two lines have equal values or Line.equals reports them equal. Every
     * draw rule below then returns false, and line l gets a wider stroke.
     */
    private boolean coincident = false;
    /**
     * Set when LineAB or LineAC is a constant cell. It gates the third line, the second distance
     * and the second A handle in all three overridden methods.
     */
    private boolean hasSecondLine = false;
    /**
     * Chooses which constant line the third line repeats, and with it the id and letter used in
     * initTask().
     */
    private ElementType selectedLine = ElementType.LineAB;

    public DualLineView(Context context) { super(context); }

    /** Default layout used when no task is bound. */
    private void computeHandles() {
        // With screen y growing downward, A is upper left, B upper right, C lower right and D
        // lower left. AB and DC both span minSide/3.5 + minSide/2.5 across and rise by scale(20),
        // so k and l come out parallel, with k above.
        var endA = new PointF(
                center.x - minSide / 2.5f,
                center.y - ChartPaints.scale(30)
        );
        var endB = new PointF(
                center.x + minSide / 3.5f,
                center.y - ChartPaints.scale(50)
        );
        var endC = new PointF(
                center.x + minSide / 2.5f,
                center.y + ChartPaints.scale(30)
        );
        var endD = new PointF(
                center.x - minSide / 3.5f,
                center.y + ChartPaints.scale(50)
        );

        // A and C come from perpendicularIntersection() of each line with the view center.
        pointOnLineAB = perpendicularIntersection(endA, endB, center);
        pointOnLineAC = perpendicularIntersection(endC, endD, center);

        // Line l is passed to clipSegment() as D, then C.
        firstLinePair = clipSegment(endA, endB);
        secondLinePair = clipSegment(endD, endC);
    }

    /**
     * Rules for the shapes created in initTask().
     */
    private static boolean isHandleLocked() { return false; }
    private static boolean isHandleHidden() { return false; }
    /**
     * The draw rules below all return !coincident, while the static visibility and edit rules
     * always return false.
     */
    private boolean isHandleEnabled() { return !coincident; }

    private static boolean isLabelLocked() { return false; }
    private static boolean isLabelHidden() { return false; }
    private boolean isLabelEnabled() { return !coincident; }

    private boolean isDistanceEnabled() { return !coincident; }

    private static boolean isReflectedLocked() { return false; }
    private static boolean isReflectedHidden() { return false; }
    private boolean isReflectedEnabled() { return !coincident; }

    @Override
    protected void initShapes() {

        // Only a bound task uses the sampled layout; otherwise computeHandles() supplies the fixed
        // one.
        if (task != null) {
            // The view's center x doubles as the sample x passed to task.getPair().
            double value = center.x;

            var pairAB = task.getPair(ElementType.LineAB.ordinal(), value);

            // End points of the three lines before clipping.
            PointF firstStart, firstEnd;
            PointF secondStart, secondEnd;
            PointF thirdStart, thirdEnd;

            if (pairAB.second == null) {
                // No second value: the lines are drawn vertically.
                if (task.isConstantCell(ElementType.LineAB.ordinal())) {
                    // Constant LineAB gives three vertical lines at center.x - minSide/3.5,
                    // center.x and center.x + minSide/3.5. k goes through the left one, l through
                    // the center and the repeated line through the right one. Each second point
                    // lies one pixel away and only gives the direction.
                    hasSecondLine = true;
                    selectedLine = ElementType.LineAB;

                    pointOnLineAB = new PointF(center.x - minSide / 3.5f, center.y);
                    pointOnLineAC = new PointF(center.x, center.y);
                    centerPoint = new PointF(center.x, center.y);
                    rightPoint = new PointF(center.x + minSide / 3.5f, center.y);

                    firstStart = pointOnLineAB;
                    firstEnd = new PointF(pointOnLineAB.x, pointOnLineAB.y + 1.0f);
                    secondStart = center;
                    secondEnd = new PointF(center.x, center.y - 1.0f);
                    thirdStart = rightPoint;
                    thirdEnd = new PointF(rightPoint.x, rightPoint.y + 1.0f);

                } else if (task.isConstantCell(ElementType.LineAC.ordinal())) {
                    // Constant LineAC uses the same points, but k passes through the center and l
                    // through the left point.
                    hasSecondLine = true;
                    selectedLine = ElementType.LineAC;
                    pointOnLineAB = new PointF(center.x - minSide / 3.5f, center.y);
                    pointOnLineAC = new PointF(center.x, center.y);

                    centerPoint = new PointF(center.x, center.y);
                    rightPoint = new PointF(center.x + minSide / 3.5f, center.y);

                    firstStart = center;
                    firstEnd = new PointF(center.x, center.y - 1.0f);
                    secondStart = pointOnLineAB;
                    secondEnd = new PointF(pointOnLineAB.x, pointOnLineAB.y + 1.0f);
                    thirdStart = rightPoint;
                    thirdEnd = new PointF(rightPoint.x, rightPoint.y + 1.0f);

                } else {
                    // With neither line constant, the line with the smaller first value goes on
                    // the left. For example, valueAB 2 and valueAC 5 put k at center.x -
                    // minSide/3.5 and l at center.x + minSide/3.5. Values 5 and 2 swap the lines,
                    // but A stays left and C right.
                    var valueAB = ((Double) pairAB.first).floatValue();
                    var valueAC = ((Double) task.getPair(ElementType.LineAC.ordinal(), value).first).floatValue();

                    if (valueAB < valueAC) {
                        pointOnLineAB = new PointF(center.x - minSide / 3.5f, center.y);
                        pointOnLineAC = new PointF(center.x + minSide / 3.5f, center.y);

                        firstStart = pointOnLineAB;
                        firstEnd = new PointF(pointOnLineAB.x, pointOnLineAB.y + 1.0f);

                        secondStart = pointOnLineAC;
                        secondEnd = new PointF(pointOnLineAC.x, pointOnLineAC.y + 1.0f);
                    } else if (valueAB > valueAC) {
                        pointOnLineAB = new PointF(center.x - minSide / 3.5f, center.y);
                        pointOnLineAC = new PointF(center.x + minSide / 3.5f, center.y);

                        secondStart = pointOnLineAB;
                        secondEnd = new PointF(pointOnLineAB.x, pointOnLineAB.y + 1.0f);

                        firstStart = pointOnLineAC;
                        firstEnd = new PointF(pointOnLineAC.x, pointOnLineAC.y + 1.0f);
                    } else {
                        // Equal values put both lines through center.x, with A at the center and C
                        // one pixel above it.
                        coincident = true;
                        pointOnLineAB = center;
                        pointOnLineAC = new PointF(center.x, center.y - 1.0f);

                        firstStart = pointOnLineAB;
                        firstEnd = new PointF(pointOnLineAB.x, pointOnLineAB.y + 2.0f);

                        secondStart = pointOnLineAC;
                        secondEnd = new PointF(pointOnLineAC.x, pointOnLineAC.y + 2.0f);
                    }

                    // This branch does not set hasSecondLine, so the null third end points are not
                    // clipped.
                    thirdEnd = null;
                    thirdStart = null;
                }
            } else {
                // Sample both lines at value and value + 5 and map the samples
                // to view coordinates.
                var startBD = (float) value;
                // Each line is sampled at x = value and x = value + 5. With center.x 400, for
                // example, the samples are at 400 and 405, and pair.second gives each y.
                var nextBD = value + 5.0;

                var vertexA = new PointF(startBD, ((Double) pairAB.second).floatValue());
                var vertexC = new PointF(
                        (float) nextBD,
                        ((Double) task.getPair(
                                ElementType.LineAB.ordinal(),
                                nextBD
                        ).second).floatValue()
                );

                // Built from the unscaled samples; used for the equality test and for
                // shiftEndpointsBy().
                var lineAB = Line.fromPoints(vertexA, vertexC);
                // y is negated before scaleSegmentCoords(), since screen y grows downward. The
                // result's first and second become the end points.
                var segmentBCvalues = scaleSegmentCoords(
                        vertexA.x,
                        -vertexA.y,
                        vertexC.x,
                        -vertexC.y
                );

                var endA = segmentBCvalues.first;
                var endB = segmentBCvalues.second;

                var vertexAC = new PointF(
                        startBD,
                        ((Double) task.getPair(
                                ElementType.LineAC.ordinal(),
                                value
                        ).second).floatValue()
                );

                var vertexC2 = new PointF(
                        (float) nextBD,
                        ((Double) task.getPair(
                                ElementType.LineAC.ordinal(),
                                nextBD
                        ).second).floatValue()
                );

                var lineAC = Line.fromPoints(vertexAC, vertexC2);
                var segmentCvalues = scaleSegmentCoords(
                        vertexAC.x,
                        -vertexAC.y,
                        vertexC2.x,
                        -vertexC2.y
                );

                var endC = segmentCvalues.first;
                var endD = segmentCvalues.second;

                PointF endBC = null;
                PointF endCD = null;

                // Either line being constant turns on the third line. Otherwise endBC and endCD
                // stay null.
                if (task.isConstantCell(ElementType.LineAB.ordinal()) || task.isConstantCell(ElementType.LineAC.ordinal())) {
                    hasSecondLine = true;
                    // Copies of endC and endD taken before the end points are shifted.
                    endBC = new PointF(endC.x, endC.y);
                    endCD = new PointF(endD.x, endD.y);
                }

                // The end points go to shiftEndpointsBy() with 18 only when the lines differ.
                // Equal lines keep their end points.
                if (!lineAB.equals(lineAC)) {
                    shiftEndpointsBy(endA, endB, endC, endD, lineAB, lineAC, 18);
                } else coincident = true;

                // A and C are recomputed from the possibly shifted end points and the view center.
                pointOnLineAB = perpendicularIntersection(endA, endB, center);
                pointOnLineAC = perpendicularIntersection(endC, endD, center);

                // Constant LineAB: k is the shifted AB, l is the unshifted copy of AC, and the
                // third line is the shifted AC. C moves to the view center, and the second
                // distance runs from the center to C's former point.
                if (task.isConstantCell(ElementType.LineAB.ordinal())) {
                    selectedLine = ElementType.LineAB;

                    centerPoint = new PointF(center.x, center.y);
                    rightPoint = pointOnLineAC;
                    pointOnLineAC = center;

                    firstStart = endA;
                    firstEnd = endB;
                    secondStart = new PointF(endBC.x, endBC.y);
                    secondEnd = new PointF(endCD.x, endCD.y);
                    thirdStart = endC;
                    thirdEnd = endD;
                } else if (task.isConstantCell(ElementType.LineAC.ordinal())) {
                    // Constant LineAC: k is the unshifted copy of AC, l is the shifted AC, and the
                    // third line is the shifted AB. C and the second distance are set as in the
                    // LineAB case.
                    selectedLine = ElementType.LineAC;

                    centerPoint = new PointF(center.x, center.y);
                    rightPoint = pointOnLineAC;
                    pointOnLineAC = center;

                    firstStart = new PointF(endBC.x, endBC.y);
                    firstEnd = new PointF(endCD.x, endCD.y);
                    secondStart = endC;
                    secondEnd = endD;
                    thirdStart = endA;
                    thirdEnd = endB;
                } else {
                    // No constant line: k and l are the two shifted lines, and the third end
                    // points are the null copies.
                    firstStart = endA;
                    firstEnd = endB;
                    secondStart = endC;
                    secondEnd = endD;
                    thirdStart = endBC;
                    thirdEnd = endCD;
                }
            }

            firstLinePair = clipSegment(firstStart, firstEnd);
            secondLinePair = clipSegment(secondStart, secondEnd);
            // thirdLinePair is computed only here, so it stays unset unless hasSecondLine is set.
            if (hasSecondLine) {
                thirdLinePair = clipSegment(thirdStart, thirdEnd);
            }
        } else {
            computeHandles();
        }
    }

    @Override
    protected void initTask() {
        (pointAHandle = PointShape.createPoint(ElementType.PointA.ordinal(), "A", pointOnLineAB)).setVisibilityRule(() -> isHandleLocked());
        pointAHandle.setSize(PointSize.Small);
        // The visibility and edit rules of A and C return false, and their draw rules follow
        // !coincident.
        pointAHandle.setEditRule(() -> isHandleHidden());
        pointAHandle.setDrawRule(() -> isHandleEnabled());

        (pointCHandle = PointShape.createPoint(ElementType.PointAReflected.ordinal(), "C", pointOnLineAC)).setVisibilityRule(() -> isLabelLocked());
        pointCHandle.setSize(PointSize.Small);
        pointCHandle.setEditRule(() -> isLabelHidden());
        pointCHandle.setDrawRule(() -> isLabelEnabled());

        // k always takes the LineAB id and l the LineAC id, whichever side initShapes() put them
        // on.
        firstLineLabel = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", firstLinePair);
        secondLineLabel = LineShape.createLine(ElementType.LineAC.ordinal(), "l", "", secondLinePair);

        // Coincident lines: line 𝑙 is drawn with a wider stroke.
        if (coincident) secondLineLabel.setLineWidth(ChartPaints.scale(30));

        // Distance between the two lines; drawn only when they do not coincide.
        (firstDistanceHandle = SegmentShape.createSegment(ElementType.DistanceBetweenLines.ordinal(),"d", pointOnLineAB, pointOnLineAC)).setDrawRule(() -> isDistanceEnabled());

        // Third line, second distance and second point exist only when one of
        // the lines is a constant cell (hasSecondLine == true).
        if (hasSecondLine) {
            // The repeated line takes selectedLine's id and its letter: l for LineAC, k otherwise.
            thirdLineLabel = LineShape.createLine(selectedLine.ordinal(), selectedLine == ElementType.LineAC ? "l" : "k", "", thirdLinePair);
            // Shares the DistanceBetweenLines id with the first distance but runs from centerPoint
            // to rightPoint.
            secondDistanceHandle = SegmentShape.createSegment(ElementType.DistanceBetweenLines.ordinal(),"d", centerPoint, rightPoint);

            (pointAReflectedHandle = PointShape.createPoint(ElementType.PointA.ordinal(),"A", rightPoint)).setVisibilityRule(() -> isReflectedLocked());
            pointAReflectedHandle.setSize(PointSize.Small);
            pointAReflectedHandle.setEditRule(() -> isReflectedHidden());
            pointAReflectedHandle.setDrawRule(() -> isReflectedEnabled());

            // The third-line shapes are registered before the common shapes.
            addShapes(thirdLineLabel, secondDistanceHandle, pointAReflectedHandle);
        }

        addShapes(pointAHandle);
        addShapes(pointCHandle);
        addShapes(firstLineLabel);
        addShapes(secondLineLabel);
        addShapes(firstDistanceHandle);
    }

    @Override
    protected void drawFallback() {
        // The lines are drawn first, then the optional third-line group, then distance d and
        // handles A and C.
        renderer.draw(firstLineLabel);
        renderer.draw(secondLineLabel);
        if (hasSecondLine) {
            renderer.draw(thirdLineLabel);
            renderer.draw(secondDistanceHandle);
            renderer.draw(pointAReflectedHandle);
        }
        renderer.draw(firstDistanceHandle);
        renderer.draw(pointAHandle);
        renderer.draw(pointCHandle);
    }
}
