/*
 * Draws a triangular pyramid on an Android canvas and highlights the parts tied to a chosen
 * property. The constructor reads the problem type and the label flags from the hint.
 * onSizeChanged fits the figure into a centred square and builds every point, path, length and
 * angle once per size. onDraw calls the base view and then drawDiagram, which paints the outline
 * and overlays the pieces picked by the current mode and problem type. setFocusVariableType
 * changes the mode and asks for a redraw; drawing relies on the geometry from onSizeChanged, so
 * that method has to run before the first draw.
 */
package pyramid;

import app.diagram.DiagramView;
import app.diagram.GeometryUtils;
import app.math.units.Hint;
import app.triangle2.ProblemType;
import app.triangle2.PyramidProperty;
import app.triangle2.TriangleProperty;
import math.MathUtils;
import math.TrigFunction;
import app.formula.ChartPaints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class PyramidView extends DiagramView {
    private final Paint highlightPaint = ChartPaints.createHighlightFillPaint();
    /**
     * Read in a field initializer, which Java runs after super(context, hint) returns, so
     * getContext() already has the context here; every dp size below is multiplied by it.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int strokeWidth = 6;

    /**
     * Problem type picked by the hint id; it decides which enum the show flags are matched against
     * and which extra triangle drawDiagram overlays at the end.
     */
    private final ProblemType type4;
    /**
     * Label flags fixed in the constructor and read only by the type-specific blocks at the end of
     * drawDiagram.
     */
    private final boolean showLateralHeight;
    private final boolean showLateralEdge;
    private final boolean showSideA;
    private final boolean showHeight;
    private final boolean showAngleA;
    private final boolean showAngleB;
    private final boolean showBaseHeightOneThird;
    private final boolean showBaseHeightTwoThirds;
    /**
     * Property in focus, set by setFocusVariableType; it stays null until then, and because
     * drawDiagram only compares it with ==, nothing mode-specific is drawn in that state.
     */
    private PyramidProperty mode;

    /**
     * Square drawing area from onSizeChanged; every vertex of the figure is an offset from its
     * edges.
     */
    protected Rect bounds;
    /**
     * Shared by every arc: drawDiagram re-centres it on the vertex being marked right before each
     * drawArc call.
     */
    protected RectF arcBounds;
    float arcRadius;

    /**
     * Midpoint of the front base edge, between (left − offsetPx/2, bottom − offsetPx/2) and
     * (right, bottom); centre of the arc for the angle between the lateral height and the base.
     */
    private Point apex;

    /**
     * Paths rebuilt in onSizeChanged; facePath, faceHalfPath, the two third-triangles and
     * crossSectionPath are closed, the rest are single open segments or polylines.
     */
    private Path heightLabelPath;
    private Path sideAPath;
    private Path faceHalfPath;
    private Path oneThirdTrianglePath;
    private Path twoThirdsTrianglePath;

    /**
     * 40 dp in pixels, set in onSizeChanged. The top vertex sits 1.5·offsetPx right of and
     * offsetPx above the bounds' top-left, the back vertex offsetPx right of and 1.5·offsetPx
     * above the bottom-right. As an int, offsetPx / 2 is integer division everywhere it appears,
     * so paths and drawLine calls hit the same pixels.
     */
    int offsetPx;

    Path facePath;
    Path heightPath;
    Path lateralEdgePath;
    Path baseEdgePath;
    Path baseHeightPath;
    Path oneThirdHeightPath;
    Path twoThirdsHeightPath;
    Path lateralHeightPath;
    Path sideEdgePath;

    /**
     * Screen distances in pixels between points of the drawn figure, fed to the law of cosines in
     * onSizeChanged.
     */
    float heightSegmentLength;
    float baseSideLength;
    float lateralEdgeLength;
    float sideLength;
    /**
     * Arc angles in degrees for Canvas.drawArc, where 0 points right and positive angles turn
     * clockwise because y grows downward.
     */
    float sweepAngleLateralEdge;
    float baseAngle;
    float faceAngle;
    float sweepAngleBase;
    float startAngleBase;
    float facePathLength;
    float lateralAngleStart;
    float faceStartAngle;
    float angleLateralHeight;
    Path crossSectionPath;
    Path crossSectionLinePath;

    public PyramidView(Context context, Hint hint) {
        super(context, hint);

        // values()[id] throws ArrayIndexOutOfBoundsException when the hint id is outside
        // ProblemType.
        type4 = ProblemType.values()[hint.getId()];

        // The half-triangle problem matches its flags against TriangleProperty ordinals, the
        // others against PyramidProperty ordinals; flags a branch cannot show are pinned to false
        // so each final field is assigned exactly once.
        if(type4 == ProblemType.TriangularPyramidFaceIsoscelesHalfTriangle){
            showSideA = hint.matches(TriangleProperty.SideA.ordinal());
            showHeight = hint.matches(TriangleProperty.HeightA.ordinal());
            showLateralEdge = hint.matches(TriangleProperty.SideB.ordinal());
            showLateralHeight = hint.matches(TriangleProperty.SideC.ordinal());
            showAngleA = hint.matches(TriangleProperty.Alpha.ordinal());
            showAngleB = hint.matches(TriangleProperty.Beta.ordinal());
            showBaseHeightOneThird = false;
            showBaseHeightTwoThirds = false;
        } else {
            showSideA = false;
            showBaseHeightTwoThirds = hint.matches(PyramidProperty.BaseHeightTwoThirds.ordinal());
            showBaseHeightOneThird = hint.matches(PyramidProperty.BaseHeightOneThird.ordinal());
            showLateralEdge = hint.matches(PyramidProperty.LateralEdge.ordinal());
            showHeight = hint.matches(PyramidProperty.Height.ordinal());
            showLateralHeight = hint.matches(PyramidProperty.LateralHeight.ordinal());
            showAngleA = hint.matches(PyramidProperty.AngleLateralEdgeAndBase.ordinal());
            showAngleB = hint.matches(PyramidProperty.AngleLateralHeightAndBase.ordinal());
        }

        bounds = new Rect();
        arcBounds = new RectF();
        arcRadius = 20 * density;
    }

    /**
     * Paints in layers, later calls covering earlier ones: the outline first, then the part for
     * the current mode, then the fixed overlay for the problem type.
     */
    private void drawDiagram(Canvas canvas) {

        // For area and volume the outline goes in accentPaint then fillPaint and the base diagonal
        // from the front-left to the back vertex uses markerPaint; every other mode draws the
        // outline in textPaint and that diagonal in hintPaint.
        if(mode == PyramidProperty.Area || mode == PyramidProperty.Volume) {
            canvas.drawPath(sideEdgePath, accentPaint);
            canvas.drawPath(sideEdgePath, fillPaint);
            canvas.drawPath(baseEdgePath, accentPaint);
            canvas.drawPath(baseEdgePath, fillPaint);
            canvas.drawLine(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx,
                    bounds.right, bounds.bottom, fillPaint);
            canvas.drawLine(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, markerPaint);
        } else {
            canvas.drawPath(sideEdgePath, textPaint);
            canvas.drawPath(baseEdgePath, textPaint);
            canvas.drawLine(bounds.left + 1.5f * offsetPx, bounds.top -
                    offsetPx, bounds.right, bounds.bottom, textPaint);
            canvas.drawLine(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, hintPaint);
        }

        // Cross-section: the triangle from the front-edge midpoint through the top vertex to the
        // back vertex, with the edge from the top vertex to the front-right vertex redrawn over
        // it.
        if(mode == PyramidProperty.AreaCrossSection){
            canvas.drawPath(crossSectionPath, accentPaint);
            canvas.drawPath(crossSectionPath, fillPaint);
            canvas.drawPath(crossSectionLinePath, textPaint);
        }

        // Base area tints the visible base edges, redraws the edge from the top vertex to the
        // front-right vertex and marks the base diagonal.
        if(mode == PyramidProperty.BaseArea){
            canvas.drawPath(baseEdgePath, accentPaint);
            canvas.drawPath(baseEdgePath, fillPaint);
            canvas.drawLine(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx,
                    bounds.right, bounds.bottom, textPaint);
            canvas.drawLine(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, markerPaint);
        }

        if(mode == PyramidProperty.BasePerimeter){
            canvas.drawPath(baseEdgePath, fillPaint);
            canvas.drawLine(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, fillPaint);
        }

        // facePath is the closed front face: front-left vertex, top vertex, front-right vertex.
        if(mode == PyramidProperty.FaceArea){
            canvas.drawPath(facePath, accentPaint);
            canvas.drawPath(facePath, fillPaint);
            canvas.drawLine(bounds.left  - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, hintPaint);
        }

        // The two cross-section types draw their own triangles at the end, so the height and the
        // base segment from the midpoint to the back vertex are drawn faintly here only for other
        // types, unless the mode focuses on them.
        if(mode == PyramidProperty.Height){
            canvas.drawPath(heightPath, markerPaint);
        } else if(type4 != ProblemType.TriangularPyramidCrossSectionOneThirdsRightTriangle
        && type4 != ProblemType.TriangularPyramidCrossSectionTwoThirdsRightTriangle){
            canvas.drawPath(heightPath, hintPaint);
        }

        if(mode == PyramidProperty.BaseHeight){
            canvas.drawPath(baseHeightPath, markerPaint);
        }else if(type4 != ProblemType.TriangularPyramidCrossSectionOneThirdsRightTriangle
        && type4 != ProblemType.TriangularPyramidCrossSectionTwoThirdsRightTriangle){
            canvas.drawPath(baseHeightPath, hintPaint);
        }

        Path path = new Path();
        path.moveTo(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2);
        path.lineTo(bounds.right, bounds.bottom);

        // Side length marks the front base edge only.
        if(mode == PyramidProperty.SideLength){
            canvas.drawLine(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right, bounds.bottom, fillPaint);
        }

        // Lateral edge marks the line from the top vertex to the back vertex.
        if(mode == PyramidProperty.LateralEdge){
            canvas.drawLine(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, fillPaint);
        }

        // The base segment is split at apex1: the first third carries the y label, the remaining
        // two thirds the x label.
        if(mode == PyramidProperty.BaseHeightOneThird){
            canvas.drawPath(oneThirdHeightPath, fillPaint);
            canvas.drawTextOnPath("y", oneThirdHeightPath, 0, -5 * density, outlinePaint);
        } else if(mode == PyramidProperty.BaseHeightTwoThirds){
            canvas.drawPath(twoThirdsHeightPath, fillPaint);
            canvas.drawTextOnPath("x", twoThirdsHeightPath, 0, -5 * density, outlinePaint);
        }

        path.reset();
        if(mode == PyramidProperty.AngleLateralEdgeAndBase) {
            arcBounds.set(bounds.right + offsetPx - arcRadius, bounds.bottom - 1.5f * offsetPx - arcRadius,
                    bounds.right + offsetPx + arcRadius, bounds.bottom - 1.5f * offsetPx + arcRadius);
            // The start, 90 + lateralAngleStart = 180 − baseAngle, points from the back vertex to
            // the front-edge midpoint; the sweep turns clockwise to the edge rising to the top
            // vertex.
            canvas.drawArc(arcBounds, lateralAngleStart + 90, sweepAngleLateralEdge, true, markerPaint);
        }else if(mode == PyramidProperty.AngleLateralHeightAndBase){
            arcBounds.set(apex.x - arcRadius, apex.y - arcRadius,
                    apex.x + arcRadius, apex.y + arcRadius);
            // −baseAngle points from the midpoint to the back vertex, so starting
            // angleLateralHeight earlier makes the wedge run from the segment up to the top vertex
            // round to the base segment.
            canvas.drawArc(arcBounds, -baseAngle - angleLateralHeight, angleLateralHeight, true, markerPaint);
        }else if(mode == PyramidProperty.AngleBaseAndLateralEdges){
            // Centred on the back vertex: startAngleBase = 33.69 gives a start of 123.69°, the
            // direction down-left to the front-right vertex, and sweepAngleBase turns clockwise
            // from there to the edge to the top vertex.
            arcBounds.set(bounds.right + offsetPx - arcRadius, bounds.bottom - 1.5f * offsetPx - arcRadius,
                    bounds.right + offsetPx + arcRadius, bounds.bottom - 1.5f * offsetPx + arcRadius);
            canvas.drawArc(arcBounds, startAngleBase + 90, sweepAngleBase, true, markerPaint);
        }else if(mode == PyramidProperty.AngleLateralEdges){
            arcBounds.set(bounds.left + 1.5f * offsetPx - arcRadius, bounds.top - offsetPx - arcRadius,
                    bounds.left + 1.5f * offsetPx + arcRadius, bounds.top - offsetPx + arcRadius);
            // Centred on the top vertex, starting along the edge to the back vertex and turning
            // clockwise by faceAngle to the edge down to the front-right vertex.
            canvas.drawArc(arcBounds, faceStartAngle, faceAngle, true, markerPaint);
        }

        // Half-triangle problem: shades the triangle of the top vertex, the back vertex and the
        // midpoint of the back base edge, and labels its sides on request.
        if(type4 == ProblemType.TriangularPyramidFaceIsoscelesHalfTriangle){
            canvas.drawPath(faceHalfPath, highlightPaint);
            canvas.drawPath(faceHalfPath, fillPaint);
            canvas.drawLine(bounds.left  - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, hintPaint);
            canvas.drawPath(baseHeightPath, hintPaint);
            if(showLateralEdge) canvas.drawTextOnPath("b", lateralEdgePath, 0, -5 * density, outlinePaint);
            if(showHeight) canvas.drawTextOnPath("h₁", heightLabelPath, 0, 12 * density, outlinePaint);
            if(showSideA) {
                // The three glyphs share a horizontal offset and stack at vertical offsets 12, 14
                // and 25 dp, so a, a bar and 2 read as a fraction.
                canvas.drawTextOnPath("a",sideAPath, ChartPaints.scale(0), 12 * density, outlinePaint);
                canvas.drawTextOnPath("_",sideAPath, ChartPaints.scale(0), 14 * density, outlinePaint);
                canvas.drawTextOnPath("2",sideAPath, ChartPaints.scale(0), 25 * density, outlinePaint);
            }
            if(showAngleB){
                arcBounds.set(bounds.right + offsetPx - arcRadius, bounds.bottom - 1.5f * offsetPx - arcRadius,
                        bounds.right + offsetPx + arcRadius, bounds.bottom - 1.5f * offsetPx + arcRadius);
                canvas.drawArc(arcBounds, startAngleBase + 90, sweepAngleBase, true, markerPaint);
                canvas.drawText("γ", arcBounds.centerX() - 10f * density, arcBounds.centerY() + 5f * density, labelPaint);
            }
            if(showAngleA){
                arcBounds.set(bounds.left + 1.5f * offsetPx - arcRadius, bounds.top - offsetPx - arcRadius,
                        bounds.left + 1.5f * offsetPx + arcRadius, bounds.top - offsetPx + arcRadius);
                // Sweeps half of faceAngle plus one degree from the edge to the back vertex; a 40°
                // faceAngle gives a 21° wedge, labelled with the same stacked-fraction layout as
                // side a.
                canvas.drawArc(arcBounds, faceStartAngle, 1f + faceAngle / 2f, true, markerPaint);
                canvas.drawText("δ", arcBounds.right + ChartPaints.scale(7), arcBounds.bottom - ChartPaints.scale(10), labelPaint);
                canvas.drawText("_", arcBounds.right + ChartPaints.scale(7), arcBounds.bottom - ChartPaints.scale(8), labelPaint);
                canvas.drawText("2", arcBounds.right + ChartPaints.scale(7), arcBounds.bottom - ChartPaints.scale(-3), labelPaint);
            }
        }

        // One-third problem: shades the triangle from the front-edge midpoint up to the top vertex
        // and down to apex1, whose sides are the lateral height, the height and the first third of
        // the base segment.
        if(type4 == ProblemType.TriangularPyramidCrossSectionOneThirdsRightTriangle) {
            canvas.drawPath(oneThirdTrianglePath, highlightPaint);
            canvas.drawPath(oneThirdTrianglePath, markerPaint);
            canvas.drawLine(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, hintPaint);
            canvas.drawPath(twoThirdsHeightPath, hintPaint);
            if(showHeight) canvas.drawTextOnPath("H", heightPath, 0, -5 * density, outlinePaint);
            if(showLateralHeight) canvas.drawTextOnPath("h₁", lateralHeightPath, 0, -5 * density, outlinePaint);
            if(showBaseHeightOneThird) canvas.drawTextOnPath("y", oneThirdHeightPath, 0, 10 * density, outlinePaint);
            if(showAngleB) {
                arcBounds.set(apex.x - arcRadius, apex.y - arcRadius,
                        apex.x + arcRadius, apex.y + arcRadius);
                canvas.drawArc(arcBounds, -baseAngle - angleLateralHeight, angleLateralHeight, true, markerPaint);
                canvas.drawText("β", arcBounds.centerX() - 10f * density, arcBounds.centerY() + 10f * density, labelPaint);
            }
        }

        // Two-thirds problem: shades the triangle of the top vertex, apex1 and the back vertex,
        // made of the height, the last two thirds of the base segment and the lateral edge, which
        // is then redrawn with fillPaint.
        if(type4 == ProblemType.TriangularPyramidCrossSectionTwoThirdsRightTriangle) {
            canvas.drawPath(twoThirdsTrianglePath, highlightPaint);
            canvas.drawPath(twoThirdsTrianglePath, markerPaint);
            canvas.drawLine(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2,
                    bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx, hintPaint);
            canvas.drawPath(lateralEdgePath, fillPaint);
            canvas.drawPath(facePath, textPaint);
            canvas.drawPath(oneThirdHeightPath, hintPaint);
            if(showLateralEdge) canvas.drawTextOnPath("b", lateralEdgePath, 0, -5 * density, outlinePaint);
            if(showHeight) canvas.drawTextOnPath("H", heightPath, 0, 12 * density, outlinePaint);
            if(showBaseHeightTwoThirds) canvas.drawTextOnPath("x", twoThirdsHeightPath, 0, 10 * density, outlinePaint);
            if(showAngleA) {
                arcBounds.set(bounds.right + offsetPx - arcRadius, bounds.bottom - 1.5f * offsetPx - arcRadius,
                        bounds.right + offsetPx + arcRadius, bounds.bottom - 1.5f * offsetPx + arcRadius);
                canvas.drawArc(arcBounds, lateralAngleStart + 90, sweepAngleLateralEdge, true, markerPaint);
                canvas.drawText("α", arcBounds.centerX() - 10f * density, arcBounds.centerY(), labelPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas){

        // The base view paints first so the diagram lands on top of it.
        super.onDraw(canvas);
        drawDiagram(canvas);

    }

    /**
     * Rebuilds all geometry on every resize; drawDiagram reads only what this method stores, so a
     * new size needs no other update.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = getWidth();
        // The usable height drops by ChartPaints.scale(5); size, the smaller side, makes the
        // drawing square and centres it in the view.
        int height = getHeight() - ChartPaints.scale(5);
        int size = Math.min(width, height);
        int padding = (int) (density * 10);
        offsetPx = (int) (density * 40);
        int imagePadding = (int) (density * 15);
        // The square is inset by padding on each side, with offsetPx more taken from the top and
        // right so the top vertex and back vertex still land padding inside it. Example: a 400 ×
        // 400 area at density 2 gives padding 20, offsetPx 80 and bounds (20, 100, 300, 380), so
        // the top vertex is (140, 20) and the back vertex (380, 260).
        bounds.set(
                (width - size) / 2 + padding,
                (height - size) / 2 + padding + offsetPx,
                (width - size) / 2 + size - padding - offsetPx,
                (height - size) / 2 + size - padding);
        arcBounds.set(bounds.right - imagePadding, bounds.bottom - imagePadding,
                bounds.right + imagePadding, bounds.bottom + imagePadding);

        baseEdgePath = new Path();
        baseEdgePath.moveTo(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2);
        baseEdgePath.lineTo(bounds.right, bounds.bottom);
        baseEdgePath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx);

        // Outer lateral edges from the front-left vertex up to the top vertex and down to the back
        // vertex; the edge from the top vertex to the front-right vertex is a separate drawLine in
        // drawDiagram.
        sideEdgePath = new Path();
        sideEdgePath.moveTo(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2);
        sideEdgePath.lineTo(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx);
        sideEdgePath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx);

        facePath = new Path();
        facePath.moveTo(bounds.left - offsetPx / 2, bounds.bottom - offsetPx / 2);
        facePath.lineTo(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx);
        facePath.lineTo(bounds.right, bounds.bottom);
        facePath.close();

        // Half of the back face: top vertex, back vertex and pt, the midpoint of the back base
        // edge; heightLabelPath and sideAPath reuse pt to place their labels.
        faceHalfPath = new Path();
        faceHalfPath.moveTo(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx);
        faceHalfPath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx);
        Point pt = GeometryUtils.midpoint(new Point(bounds.right + offsetPx,
                        (int) (bounds.bottom - 1.5f * offsetPx)),
                        new Point(bounds.right, bounds.bottom));
        faceHalfPath.lineTo(pt.x, pt.y);
        faceHalfPath.close();

        heightLabelPath = new Path();
        heightLabelPath.moveTo(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx);
        heightLabelPath.lineTo(pt.x, pt.y);

        sideAPath = new Path();
        sideAPath.moveTo(pt.x, pt.y);
        sideAPath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx);

        apex = new Point();
        // In the example x = −20 + (300 + 20)/2 = 140 and y = 380 − 20 = 360, halfway between
        // bottom − offsetPx/2 and bottom.
        apex.set(bounds.left - offsetPx / 2 + (bounds.right - (bounds.left - offsetPx / 2)) / 2,
                bounds.bottom - offsetPx / 4);

        // Point one third of the way from the base midpoint towards the back vertex
        Point apex1 = new Point();
        // In the example apex1 = (140 + 240/3, 360 − 100/3) = (220, 326): x uses int division and
        // the cast truncates y.
        apex1.set(apex.x + (bounds.right + offsetPx - apex.x) / 3,
                (int) (apex.y - (apex.y - (bounds.bottom - 1.5f * offsetPx))/3f));

        // The height runs from the top vertex to apex1, so its foot sits one third along the base
        // segment from the front edge.
        heightPath = new Path();
        heightPath.moveTo(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx);
        heightPath.lineTo(apex1.x, apex1.y);

        crossSectionLinePath = new Path();
        crossSectionLinePath.moveTo(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx);
        crossSectionLinePath.lineTo(bounds.right, bounds.bottom);

        // Distance from the top vertex to the front-right vertex.
        heightSegmentLength = (float) Math.sqrt(
                (bounds.right - bounds.left - 1.5f * offsetPx) * (bounds.right - bounds.left - 1.5f * offsetPx)+
                (bounds.bottom - bounds.top + offsetPx) * (bounds.bottom - bounds.top + offsetPx));
        // Back base edge: offsetPx across and 1.5·offsetPx up, so √3.25·offsetPx ≈ 1.80·offsetPx,
        // about 144 px in the example.
        baseSideLength = (float) Math.sqrt(
                (offsetPx) * (offsetPx) +
                        (bounds.bottom - bounds.bottom + 1.5f * offsetPx) * (bounds.bottom - bounds.bottom + 1.5f * offsetPx));

        lateralEdgePath = new Path();
        lateralEdgePath.moveTo(bounds.left + 1.5f * offsetPx, bounds.top - offsetPx);
        lateralEdgePath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx);

        // Distance from the top vertex to the back vertex, 339 px in the example.
        lateralEdgeLength = (float) Math.sqrt(
                (bounds.right + offsetPx - bounds.left - 1.5f * offsetPx) *
                    (bounds.right + offsetPx - bounds.left - 1.5f * offsetPx) +
                (bounds.bottom - 1.5f * offsetPx - bounds.top + offsetPx) *
                        (bounds.bottom - 1.5f * offsetPx -bounds.top + offsetPx));

        // The two pieces of the base segment split at apex1, about 87 and 173 px in the example.
        oneThirdHeightPath = new Path();
        oneThirdHeightPath.moveTo(apex.x, apex.y);
        oneThirdHeightPath.lineTo(apex1.x, apex1.y);

        twoThirdsHeightPath = new Path();
        twoThirdsHeightPath.moveTo(apex1.x, apex1.y);
        twoThirdsHeightPath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f*offsetPx);

        lateralHeightPath = new Path();
        lateralHeightPath.moveTo(apex.x, apex.y);
        lateralHeightPath.lineTo(bounds.left + 1.5f*offsetPx, bounds.top - offsetPx);

        oneThirdTrianglePath = new Path();
        oneThirdTrianglePath.moveTo(apex.x, apex.y);
        oneThirdTrianglePath.lineTo(bounds.left + 1.5f*offsetPx, bounds.top-offsetPx);
        oneThirdTrianglePath.lineTo(apex1.x, apex1.y);
        oneThirdTrianglePath.close();

        twoThirdsTrianglePath = new Path();
        twoThirdsTrianglePath.moveTo(bounds.left + 1.5f*offsetPx, bounds.top-offsetPx);
        twoThirdsTrianglePath.lineTo(apex1.x, apex1.y);
        twoThirdsTrianglePath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f*offsetPx);
        twoThirdsTrianglePath.close();

        // Distance from the front-edge midpoint to the top vertex, 340 px in the example.
        sideLength = (float) Math.sqrt(
                (bounds.left + 1.5f*offsetPx - apex.x) * (bounds.left + 1.5f*offsetPx - apex.x) +
                (bounds.top-offsetPx - apex.y) * (bounds.top-offsetPx - apex.y));

        baseHeightPath = new Path();
        baseHeightPath.moveTo(apex.x, apex.y);
        baseHeightPath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f * offsetPx);

        // Distance from the front-edge midpoint to the back vertex, 260 px in the example.
        facePathLength = (float) Math.sqrt(
                (bounds.right + offsetPx - apex.x) * (bounds.right + offsetPx - apex.x) +
                (bounds.bottom - 1.5f*offsetPx - apex.y) * (bounds.bottom - 1.5f*offsetPx - apex.y));

        crossSectionPath = new Path();
        crossSectionPath.moveTo(apex.x, apex.y);
        crossSectionPath.lineTo(bounds.left + 1.5f*offsetPx, bounds.top - offsetPx);
        crossSectionPath.lineTo(bounds.right + offsetPx, bounds.bottom - 1.5f *offsetPx);
        crossSectionPath.close();

        // Angles from the law of cosines, in degrees
        sweepAngleLateralEdge = (float) Math.toDegrees(Math.acos((facePathLength * facePathLength + lateralEdgeLength * lateralEdgeLength - sideLength * sideLength)/(2 * facePathLength * lateralEdgeLength)));
        // Angle at the front-edge midpoint between the segments to the back vertex and to the top
        // vertex; in the example cos = (260² + 340² − 339.4²)/(2·340·260) ≈ 0.385, about 67.4°.
        angleLateralHeight = (float) Math.toDegrees(Math.acos((facePathLength * facePathLength + sideLength * sideLength - lateralEdgeLength * lateralEdgeLength)/(2 * sideLength * facePathLength)));

        // Angle of the base segment against the horizontal, from its run over its rise;
        // drawDiagram uses it as degrees, and the example's 240/100 = 2.4 gives about 22.6°.
        baseAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Ctg,
                (bounds.right + offsetPx - apex.x) / (apex.y - bounds.bottom + 1.5f * offsetPx));

        // drawDiagram adds 90, turning this into 180 − baseAngle, the direction from the back
        // vertex to the front-edge midpoint.
        lateralAngleStart = 90 - baseAngle;
        // Angle at the top vertex between the edges to the front-right and back vertices; the next
        // line gives the angle at the back vertex between the edges to the front-right and top
        // vertices.
        faceAngle = (float) Math.toDegrees(Math.acos((heightSegmentLength * heightSegmentLength + lateralEdgeLength * lateralEdgeLength - baseSideLength * baseSideLength)/(2 * heightSegmentLength * lateralEdgeLength)));
        sweepAngleBase = (float) Math.toDegrees(Math.acos((baseSideLength * baseSideLength + lateralEdgeLength * lateralEdgeLength - heightSegmentLength * heightSegmentLength)/(2 * baseSideLength * lateralEdgeLength)));

        // tan⁻¹(1.5) ≈ 56.31 is the slope of the back base edge, fixed by the 1 : 1.5 offsets
        // whatever the size; 90 minus it is 33.69.
        startAngleBase = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Tg,
                (1.5f * offsetPx)/(offsetPx));
        startAngleBase = 90 - startAngleBase;
        // Direction from the top vertex to the back vertex, clockwise from the right; the
        // example's (260 − 20)/(380 − 140) = 1 gives 45°.
        faceStartAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Tg,
                (bounds.bottom - 1.5f * offsetPx - bounds.top + offsetPx) / (bounds.right + offsetPx - bounds.left - 1.5f * offsetPx));

    }

    /**
     * Ordinal lookup into PyramidProperty, so an id past its end throws; invalidate schedules
     * onDraw to show the new focus.
     */
    @Override
    public void setFocusVariableType(int id) {
        mode = PyramidProperty.values()[id];
        invalidate();
    }
}
