/*
 * Draws a cuboid in oblique projection and emphasizes one selected quantity: an edge, a diagonal,
 * a face, or an angle at the back bottom-right corner. onSizeChanged sizes the front rectangle and
 * shifts a copy up and right by offset to form the back face. It also builds the face, edge and
 * diagonal paths and the two corner angles, which drawDiagram reads while adding only local label
 * paths. setFocusVariableType picks the CuboidProperty by ordinal and requests a redraw, and
 * drawDiagram then chooses a paint for each shape from that mode.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import app.formula.ChartPaints;
import app.triangle2.CuboidProperty;
import app.triangle2.DiagramModel;
import math.MathUtils;
import math.TrigFunction;

public class SolidDiagramView extends BaseShapeView {

    protected Paint edgePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint hiddenEdgePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint dimensionPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint7 = ChartPaints.createCenteredTextPaint();
    protected Paint areaFillPaint = ChartPaints.createAreaFillPaint();
    protected Paint anglePaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint highlightPaint = ChartPaints.createThickDashedSeriesPaint();
    /**
     * Display density, used to turn the dp sizes of the offset, the corner boxes and the label
     * offsets into pixels.
     */
    protected final float density;
    private int padding = 6;

    /**
     * Front face rectangle in pixels; every back-face vertex is a front vertex moved by (+offset,
     * -offset).
     */
    protected Rect bounds = new Rect();
    protected RectF rightCornerBox = new RectF();
    protected RectF leftCornerBox = new RectF();
    /**
     * Square of side 2 * cornerBoxSize centred on the back bottom-right corner, where both angle
     * wedges are drawn.
     */
    protected RectF apexBox = new RectF();
    protected RectF spareBox = new RectF();
    double width, height, spaceDiagonalLength, faceDiagonalLength, baseDiagonalLength;
    /**
     * Angles in degrees as they appear on screen, set in onSizeChanged and used as drawArc start
     * and sweep values.
     */
    float spaceAngle, spaceComplementAngle, alphaAngle, betaAngle;
    // Depth shift of the oblique projection of the cuboid
    int offset;

    /**
     * topFace and rightFace are closed parallelograms; frontFace is an open polyline along the
     * back-left vertical and back-bottom edges, and leftEdge joins the two bottom-left corners.
     */
    Path topFace, frontFace, rightFace, leftEdge;
    Path spaceDiagonal, faceADiagonal, baseDiagonal, baseFace, faceBDiagonal, faceBFace;

    /**
     * Null until setFocusVariableType runs; drawDiagram then takes its general branch and
     * highlights nothing.
     */
    private CuboidProperty mode;

    public SolidDiagramView(Context context, DiagramModel model) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
    }

    private void drawDiagram(Canvas canvas) {
        // Area and Volume fill the three visible faces and redraw the back edges with the
        // highlight paint, so the whole solid stands out.
        if (mode == CuboidProperty.Area || mode == CuboidProperty.Volume) {
            canvas.drawRect(bounds, areaFillPaint);
            canvas.drawRect(bounds, dimensionPaint);
            canvas.drawPath(topFace, areaFillPaint);
            canvas.drawPath(topFace, dimensionPaint);
            canvas.drawPath(rightFace, areaFillPaint);
            canvas.drawPath(rightFace, dimensionPaint);
            canvas.drawPath(frontFace, highlightPaint);
            canvas.drawPath(leftEdge, highlightPaint);
            // The wedges meet at 270 - betaAngle: the first sweeps alphaAngle from the
            // base-diagonal direction up to the space diagonal, and the second sweeps betaAngle
            // from there to 270, straight up.
            canvas.drawArc(apexBox, 270 - betaAngle - alphaAngle, alphaAngle, true, anglePaint);
            canvas.drawArc(apexBox, 270 - betaAngle, betaAngle, true, anglePaint);
        } else {
            // Each visible face gets hiddenEdgePaint first and then edgePaint, so edgePaint ends
            // up on top.
            canvas.drawPath(topFace, hiddenEdgePaint);
            canvas.drawPath(topFace, edgePaint);
            canvas.drawPath(rightFace, hiddenEdgePaint);
            canvas.drawPath(rightFace, edgePaint);
            if (mode == CuboidProperty.FaceAArea) {
                canvas.drawRect(bounds, areaFillPaint);
                canvas.drawRect(bounds, dimensionPaint);
            } else {
                canvas.drawRect(bounds, hiddenEdgePaint);
                canvas.drawRect(bounds, edgePaint);
            }
            if (mode == CuboidProperty.BaseArea) {
                // The base fill covers the bottom edge of the front rectangle, so the rectangle
                // outline is redrawn and that edge is then emphasized; this order must be kept.
                canvas.drawPath(baseFace, areaFillPaint);
                canvas.drawPath(baseFace, dimensionPaint);
                canvas.drawRect(bounds, edgePaint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, dimensionPaint);
            }
            if (mode == CuboidProperty.FaceBArea) {
                canvas.drawPath(faceBFace, areaFillPaint);
                canvas.drawPath(faceBFace, dimensionPaint);
            }
            canvas.drawPath(frontFace, anglePaint);
            canvas.drawPath(leftEdge, anglePaint);
            canvas.drawArc(apexBox, 270 - betaAngle - alphaAngle, alphaAngle, true, anglePaint);
            canvas.drawArc(apexBox, 270 - betaAngle, betaAngle, true, anglePaint);
        }
        CuboidProperty angleMode = mode;
        if (angleMode == CuboidProperty.SpaceDiagonalAndBaseAngle) {
            canvas.drawArc(apexBox, 270 - betaAngle - alphaAngle, alphaAngle, true, highlightPaint);
            // Labels are drawn beside the apex, scaled by density so they clear the wedge at any
            // screen size.
            canvas.drawText("\u03B1", bounds.right + offset - 15 * density, bounds.bottom - offset, labelPaint);
        } else if (angleMode == CuboidProperty.SpaceDiagonalAndHeightAngle) {
            canvas.drawArc(apexBox, 270 - betaAngle, betaAngle, true, highlightPaint);
            canvas.drawText("\u03B2", bounds.right + offset - 10 * density, bounds.bottom - offset - 10 * density, labelPaint);
        }
        // Each diagonal gets the highlight paint and a subscripted label only when it is the
        // selected quantity, and the dashed angle paint otherwise.
        if (mode == CuboidProperty.BaseDiagonal) {
            canvas.drawPath(baseDiagonal, highlightPaint);
            canvas.drawTextOnPath("d\u2081", baseDiagonal, 0, -5 * density, labelPaint7);
        } else {
            canvas.drawPath(baseDiagonal, anglePaint);
        }
        if (mode == CuboidProperty.SpaceDiagonal) {
            canvas.drawPath(spaceDiagonal, highlightPaint);
        } else {
            canvas.drawPath(spaceDiagonal, anglePaint);
        }
        // The space diagonal's label is drawn in every mode, unlike the other diagonal labels.
        canvas.drawTextOnPath("d", spaceDiagonal, 0, -5 * density, labelPaint7);
        if (mode == CuboidProperty.FaceADiagonal) {
            canvas.drawPath(faceADiagonal, highlightPaint);
            canvas.drawTextOnPath("d\u2082", faceADiagonal, 0, -5 * density, labelPaint7);
        } else {
            canvas.drawPath(faceADiagonal, anglePaint);
        }
        if (mode == CuboidProperty.FaceBDiagonal) {
            canvas.drawPath(faceBDiagonal, highlightPaint);
            canvas.drawTextOnPath("d\u2083", faceBDiagonal, 0, -5 * density, labelPaint7);
        } else {
            canvas.drawPath(faceBDiagonal, anglePaint);
        }
        // Runs along the front bottom edge only to place the "a" label; a negative vOffset lifts
        // the text off the line.
        Path path = new Path();
        path.moveTo(bounds.left, bounds.bottom);
        path.lineTo(bounds.right, bounds.bottom);
        if (mode == CuboidProperty.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, dimensionPaint);
            // End ticks are 5 raw pixels each way and are not scaled by density.
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, dimensionPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, dimensionPaint);
        } else if (mode == CuboidProperty.SideB) {
            canvas.drawLine(bounds.right, bounds.bottom, bounds.right + offset, bounds.bottom - offset, dimensionPaint);
        }
        canvas.drawTextOnPath("a", path, 0, -5 * density, labelPaint7);
        // Path along the bottom-right depth edge, used only to place "b" 16 dp off that edge.
        path = new Path();
        path.moveTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.right + offset, bounds.bottom - offset);
        canvas.drawTextOnPath("b", path, 0, 16 * density, labelPaint7);
        // Back-right vertical edge, drawn upward; it positions "c" and is itself stroked when
        // Height is selected.
        path = new Path();
        path.moveTo(bounds.right + offset, bounds.bottom - offset);
        path.lineTo(bounds.right + offset, bounds.top - offset);
        canvas.drawTextOnPath("c", path, 0, 13 * density, labelPaint7);
        if (mode == CuboidProperty.Height) {
            canvas.drawPath(path, dimensionPaint);
            canvas.drawLine(bounds.right + offset - 5, bounds.top - offset, bounds.right + offset + 5, bounds.top - offset, dimensionPaint);
            canvas.drawLine(bounds.right + offset - 5, bounds.bottom - offset, bounds.right + offset + 5, bounds.bottom - offset, dimensionPaint);
        }
        path.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first, so the cuboid is painted over whatever it paints.
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int w2 = getWidth(), h2 = getHeight();
        int minDim = Math.min(w2, h2);
        int triangleGap = size;
        // For example, density 2 gives 60 px and density 3 gives 90 px; below 2 a smaller factor
        // is used, so density 1.5 gives (int) 37.5 = 37 px.
        offset = (int) (30 * density);
        if (density < 2) offset = (int) (25 * density);
        int cornerBoxSize = (int) (23 * density);
        // Keeps the solid inside the centred minDim square inset by size. The left edge sits
        // offset/4 further in, and the right edge moves in by offset + offset/4 so that the back
        // face at right + offset leaves the same offset/4 margin. The top moves down by offset so
        // that top - offset lands on the inset line.
        bounds.set((w2 - minDim) / 2 + triangleGap + (offset / 4), (h2 - minDim) / 2 + triangleGap + offset,
                (w2 - minDim) / 2 + minDim - triangleGap - offset - (offset / 4), (h2 - minDim) / 2 + minDim - triangleGap);
        rightCornerBox.set(bounds.right - cornerBoxSize, bounds.bottom - cornerBoxSize, bounds.right + cornerBoxSize, bounds.bottom + cornerBoxSize);

        topFace = new Path();
        topFace.moveTo(bounds.left, bounds.top);
        topFace.lineTo(bounds.left + offset, bounds.top - offset);
        topFace.lineTo(bounds.right + offset, bounds.top - offset);
        topFace.lineTo(bounds.right, bounds.top);
        topFace.close();

        rightFace = new Path();
        rightFace.moveTo(bounds.right, bounds.top);
        rightFace.lineTo(bounds.right + offset, bounds.top - offset);
        rightFace.lineTo(bounds.right + offset, bounds.bottom - offset);
        rightFace.lineTo(bounds.right, bounds.bottom);
        rightFace.close();

        frontFace = new Path();
        frontFace.moveTo(bounds.left + offset, bounds.top - offset);
        frontFace.lineTo(bounds.left + offset, bounds.bottom - offset);
        frontFace.lineTo(bounds.right + offset, bounds.bottom - offset);

        leftEdge = new Path();
        leftEdge.moveTo(bounds.left + offset, bounds.bottom - offset);
        leftEdge.lineTo(bounds.left, bounds.bottom);

        spaceDiagonal = new Path();
        spaceDiagonal.moveTo(bounds.left, bounds.top);
        spaceDiagonal.lineTo(bounds.right + offset, bounds.bottom - offset);

        faceADiagonal = new Path();
        faceADiagonal.moveTo(bounds.left, bounds.top);
        faceADiagonal.lineTo(bounds.right, bounds.bottom);

        baseFace = new Path();
        baseFace.moveTo(bounds.left, bounds.bottom);
        baseFace.lineTo(bounds.left + offset, bounds.bottom - offset);
        baseFace.lineTo(bounds.right + offset, bounds.bottom - offset);
        baseFace.lineTo(bounds.right, bounds.bottom);
        baseFace.close();

        baseDiagonal = new Path();
        baseDiagonal.moveTo(bounds.left, bounds.bottom);
        baseDiagonal.lineTo(bounds.right + offset, bounds.bottom - offset);

        // Widths and heights are taken in double to avoid int overflow when they are squared.
        width = (double) bounds.right - (double) bounds.left;
        height = (double) bounds.bottom - (double) bounds.top;
        spaceDiagonalLength = Math.sqrt(width * width + height * height);
        spaceAngle = (float) Math.toDegrees(Math.acos(width / spaceDiagonalLength));
        // Replaces the acos value from the line above with the result of MathUtils.inverseTrig for
        // the same cosine ratio.
        spaceAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, width / spaceDiagonalLength);
        spaceComplementAngle = 90 - spaceAngle;

        rightCornerBox.set(bounds.right - cornerBoxSize, bounds.bottom - cornerBoxSize,
                bounds.right + cornerBoxSize, bounds.bottom + cornerBoxSize);
        leftCornerBox.set(bounds.left - cornerBoxSize, bounds.top - cornerBoxSize,
                bounds.left + cornerBoxSize, bounds.top + cornerBoxSize);
        // On-screen distance from the front bottom-left corner to the back bottom-right corner,
        // which is the length of the baseDiagonal path.
        faceDiagonalLength = Math.sqrt((bounds.right + offset - bounds.left) * (bounds.right + offset - bounds.left) + offset * offset);
        apexBox.set(bounds.right + offset - cornerBoxSize, bounds.bottom - offset - cornerBoxSize,
                bounds.right + offset + cornerBoxSize, bounds.bottom - offset + cornerBoxSize);
        // On-screen distance from the front top-left corner to the back bottom-right corner, which
        // is the length of the spaceDiagonal path.
        baseDiagonalLength = Math.sqrt((bounds.right + offset - bounds.left) * (bounds.right + offset - bounds.left)
                + (bounds.bottom - offset - bounds.top) * (bounds.bottom - offset - bounds.top));
        // Law of cosines for the angles at the far bottom corner
        alphaAngle = (float) Math.toDegrees(Math.acos((baseDiagonalLength * baseDiagonalLength + faceDiagonalLength * faceDiagonalLength - height * height) / (2 * baseDiagonalLength * faceDiagonalLength)));
        // This is the triangle's angle at the front top-left corner between the diagonal and the
        // left edge. The left edge is parallel to the vertical through the apex, so it equals the
        // apex angle between the space diagonal and straight up, which is the betaAngle wedge.
        betaAngle = (float) Math.toDegrees(Math.acos((baseDiagonalLength * baseDiagonalLength + height * height - faceDiagonalLength * faceDiagonalLength) / (2 * baseDiagonalLength * height)));

        // Diagonal of the right face, running from the front bottom-right corner to the back
        // top-right corner.
        faceBDiagonal = new Path();
        faceBDiagonal.moveTo(bounds.right, bounds.bottom);
        faceBDiagonal.lineTo(bounds.right + offset, bounds.top - offset);

        // Covers the same region as rightFace with its vertices in a different order; it is filled
        // only for FaceBArea.
        faceBFace = new Path();
        faceBFace.moveTo(bounds.right, bounds.bottom);
        faceBFace.lineTo(bounds.right + offset, bounds.bottom - offset);
        faceBFace.lineTo(bounds.right + offset, bounds.top - offset);
        faceBFace.lineTo(bounds.right, bounds.top);
        faceBFace.close();
    }

    @Override
    public void setFocusVariableType(int focusVariableIndex) {
        // Maps an index to a mode by enum ordinal; any index outside 0 to values().length - 1
        // throws ArrayIndexOutOfBoundsException.
        mode = CuboidProperty.values()[focusVariableIndex];
        // The mode only affects drawing, so a redraw is requested without rebuilding the paths.
        invalidate();
    }
}
