/*
 * Draws a four-sided pyramid with its base in oblique projection and highlights the measurement
 * named by the focused property. onSizeChanged fits a square drawing area into the view and
 * derives every vertex from it and a density-scaled offset. It then builds the paths, measures the
 * projected segments and turns them into arc angles. onDraw passes the canvas to drawFigure, which
 * only reads those precomputed fields, so geometry must be built by a size change before any
 * drawing. setFocusVariableType picks the property and asks for a redraw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import math.MathUtils;
import math.TrigFunction;
import app.triangle2.DiagramModel;
import app.triangle2.PyramidProperty;

public class PyramidView4 extends BaseShapeView {
    /**
     * The plain paints draw the figure when nothing is focused. The highlight, highlight-fill and
     * active paints mark the focused element, and the dim paint draws hidden or unfocused lines.
     */
    protected Paint linePaint10 = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint accentPaint = ChartPaints.createMediumStrokePaint();
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint highlightFillPaint = ChartPaints.createHighlightFillPaint();
    protected Paint dimPaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint activePaint = ChartPaints.createThickDashedSeriesPaint();

    /**
     * Pixels per density-independent pixel. Every offset, radius and text shift below is
     * multiplied by it, so the figure keeps its proportions across screens.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int defaultWidth = 6;
    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();
    /**
     * Radius in pixels of the angle wedges drawn in drawFigure, about 20 dp.
     */
    float arcRadius = 20 * density;

    /**
     * All these paths are built in onSizeChanged; drawFigure only draws them and never changes
     * them.
     */
    Path basePath, heightPath, diagonalPath, lateralHeightPath, baseHeightPath, lateralEdgePath, baseHeightOneThirdPath, baseHeightTwoThirdsPath, leftFacePath, faceAreaPath, crossSectionPath;

    private Point apex;
    /**
     * Segment lengths in pixels, measured on the projected drawing rather than on the solid. They
     * are used only as inputs to the law-of-cosines angles.
     */
    float baseHeightLength, lateralHeightLength, baseEdgeLength, lateralEdgeLength, baseHalfEdgeLength;
    int offset;
    /**
     * Angles in degrees, each used as a start angle or a sweep for Canvas.drawArc.
     */
    float angleLateralEdgeAndBase, angleLateralHeightAndBase, baseAngleCotangent, lateralAngleComplement, baseAngleComplement, angleBaseAndLateralEdges, angleLateralEdgesBase, angleLateralEdges;

    /**
     * Null until setFocusVariableType runs. Until then every comparison in drawFigure fails, so
     * the figure is drawn with the plain paints and no angle wedge.
     */
    private PyramidProperty focusVariableType;


    public PyramidView4(Context context, DiagramModel variableModel) {
        super(context);

    }


    /**
     * Paints in layers: faces and base first, each filled before it is outlined so the stroke
     * stays on top. Then come the heights, the edge labels, optional edge highlights and at most
     * one angle wedge. Later draws cover earlier ones, which is why a focused base or
     * cross-section is painted after the default faces.
     */
    private void drawFigure(Canvas canvas) {
        if (focusVariableType == PyramidProperty.Area || focusVariableType == PyramidProperty.Volume) {
            canvas.drawPath(leftFacePath, highlightFillPaint);
            canvas.drawPath(leftFacePath, highlightPaint);
            canvas.drawPath(basePath, highlightFillPaint);
            canvas.drawPath(basePath, highlightPaint);

            // Front-right edge, from the top vertex (left + 1.5·offset, top - offset) to the base
            // corner at (right, bottom).
            canvas.drawLine(bounds.left + 1.5f * offset, bounds.top - offset, bounds.right, bounds.bottom, highlightPaint);
            // Back base edge, from the front-left corner to the rear corner.
            canvas.drawLine(bounds.left - offset / 2, bounds.bottom - offset / 2, bounds.right + offset, bounds.bottom - 1.5f * offset, activePaint);
        } else {
            canvas.drawPath(leftFacePath, fillPaint);
            canvas.drawPath(leftFacePath, linePaint10);
            canvas.drawPath(basePath, fillPaint);
            canvas.drawPath(basePath, linePaint10);

            canvas.drawLine(bounds.left + 1.5f * offset, bounds.top - offset, bounds.right, bounds.bottom, linePaint10);
            canvas.drawLine(bounds.left - offset / 2, bounds.bottom - offset / 2, bounds.right + offset, bounds.bottom - 1.5f * offset, dimPaint);
        }
        if (focusVariableType == PyramidProperty.AreaCrossSection) {
            canvas.drawPath(crossSectionPath, highlightFillPaint);
            canvas.drawPath(crossSectionPath, highlightPaint);
            canvas.drawPath(diagonalPath, linePaint10);
        }
        if (focusVariableType == PyramidProperty.BaseArea) {
            canvas.drawPath(basePath, highlightFillPaint);
            canvas.drawPath(basePath, highlightPaint);

            canvas.drawLine(bounds.left + 1.5f * offset, bounds.top - offset, bounds.right, bounds.bottom, linePaint10);
            canvas.drawLine(bounds.left - offset / 2, bounds.bottom - offset / 2, bounds.right + offset, bounds.bottom - 1.5f * offset, activePaint);
        }
        if (focusVariableType == PyramidProperty.BasePerimeter) {
            canvas.drawPath(basePath, highlightPaint);

            canvas.drawLine(bounds.left - offset / 2, bounds.bottom - offset / 2, bounds.right + offset, bounds.bottom - 1.5f * offset, highlightPaint);
        }
        if (focusVariableType == PyramidProperty.FaceArea) {
            canvas.drawPath(faceAreaPath, highlightFillPaint);
            canvas.drawPath(faceAreaPath, highlightPaint);

            canvas.drawLine(bounds.left - offset / 2, bounds.bottom - offset / 2, bounds.right + offset, bounds.bottom - 1.5f * offset, dimPaint);
        }
        // Focus only swaps the paint, so the height, lateral height and base height lines and
        // their labels are drawn in every state.
        if (focusVariableType == PyramidProperty.Height)
            canvas.drawPath(heightPath, activePaint);
        else
            canvas.drawPath(heightPath, dimPaint);
        // The label follows the height path's slope, and the vertical offset keeps it off the
        // stroke.
        canvas.drawTextOnPath("H", heightPath, 0, 10 * density, textPaint);
        if (focusVariableType == PyramidProperty.LateralHeight)
            canvas.drawPath(lateralHeightPath, activePaint);
        else
            canvas.drawPath(lateralHeightPath, dimPaint);
        canvas.drawTextOnPath("h₁", lateralHeightPath, -20 * density, -3 * density, textPaint);
        if (focusVariableType == PyramidProperty.BaseHeight)
            canvas.drawPath(baseHeightPath, activePaint);
        else
            canvas.drawPath(baseHeightPath, dimPaint);

        // This temporary path only places the "a" label along the front base edge; the edge itself
        // comes from the face and base paths.
        Path sidePath = new Path();
        sidePath.moveTo(bounds.left - offset / 2, bounds.bottom - offset / 2);
        sidePath.lineTo(bounds.right, bounds.bottom);
        if (focusVariableType == PyramidProperty.SideLength)
            canvas.drawLine(bounds.left - offset / 2, bounds.bottom - offset / 2, bounds.right, bounds.bottom, highlightPaint);
        canvas.drawTextOnPath("a", sidePath, 0, 12 * density, textPaint);

        Path rightPath = new Path();
        rightPath.moveTo(bounds.right, bounds.bottom);
        rightPath.lineTo(bounds.right + offset, bounds.bottom - 1.5f * offset);
        canvas.drawTextOnPath("a", rightPath, 0, 12 * density, textPaint);

        // Runs along the edge from the top vertex to the rear corner; the negative offset puts "b"
        // above that edge.
        Path topPath = new Path();
        topPath.moveTo(bounds.left + 1.5f * offset, bounds.top - offset);
        topPath.lineTo(bounds.right + offset, bounds.bottom - 1.5f * offset);
        canvas.drawTextOnPath("b", topPath, 0, -5 * density, textPaint);

        if (focusVariableType == PyramidProperty.LateralEdge)
            canvas.drawLine(bounds.left + 1.5f * offset, bounds.top - offset, bounds.right + offset, bounds.bottom - 1.5f * offset, highlightPaint);
        // Highlighting either third of the base height replaces the usual "h" label with "y" or
        // "x", so only one label ever sits on that segment.
        if (focusVariableType == PyramidProperty.BaseHeightOneThird) {
            canvas.drawPath(baseHeightOneThirdPath, highlightPaint);
            canvas.drawTextOnPath("y", baseHeightOneThirdPath, 0, -5 * density, textPaint);
        } else if (focusVariableType == PyramidProperty.BaseHeightTwoThirds) {
            canvas.drawPath(baseHeightTwoThirdsPath, highlightPaint);
            canvas.drawTextOnPath("x", baseHeightTwoThirdsPath, 0, -5 * density, textPaint);
        } else
            canvas.drawTextOnPath("h", baseHeightPath, -10 * density, -2 * density, textPaint);

        topPath.reset();
        if (focusVariableType == PyramidProperty.AngleLateralEdgeAndBase) {
            // Canvas angles grow clockwise from the positive x axis with y pointing down, so 90 is
            // straight down. The start turns further by lateralAngleComplement, and useCenter true
            // closes the sweep into a wedge at the rear corner.
            arcBounds.set(bounds.right + offset - arcRadius, bounds.bottom - 1.5f * offset - arcRadius, bounds.right + offset + arcRadius, bounds.bottom - 1.5f * offset + arcRadius);
            canvas.drawArc(arcBounds, 90 + lateralAngleComplement, angleLateralEdgeAndBase, true, activePaint);
        } else if (focusVariableType == PyramidProperty.AngleLateralHeightAndBase) {
            arcBounds.set(apex.x - arcRadius, apex.y - arcRadius, apex.x + arcRadius, apex.y + arcRadius);
            // Start is chosen so that the sweep of angleLateralHeightAndBase ends exactly at
            // -baseAngleCotangent. The wedge is centred on the front-edge midpoint.
            canvas.drawArc(arcBounds, -baseAngleCotangent - angleLateralHeightAndBase, angleLateralHeightAndBase, true, activePaint);
        } else if (focusVariableType == PyramidProperty.AngleBaseAndLateralEdges) {
            arcBounds.set(bounds.right + offset - arcRadius, bounds.bottom - 1.5f * offset - arcRadius, bounds.right + offset + arcRadius, bounds.bottom - 1.5f * offset + arcRadius);
            canvas.drawArc(arcBounds, 90 + baseAngleComplement, angleBaseAndLateralEdges, true, activePaint);
        } else if (focusVariableType == PyramidProperty.AngleLateralEdges) {
            // Wedge centred on the top vertex, starting at angleLateralEdges and sweeping the
            // angle between the two lateral edges.
            arcBounds.set(bounds.left + 1.5f * offset - arcRadius, bounds.top - offset - arcRadius, bounds.left + 1.5f * offset + arcRadius, bounds.top - offset + arcRadius);
            canvas.drawArc(arcBounds, angleLateralEdges, angleLateralEdgesBase, true, activePaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent draws first, so the pyramid lies on top of anything BaseShapeView paints.
        super.onDraw(canvas);
        drawFigure(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        int w = getWidth();
        // The usable height is reduced by ChartPaints.scale(5) before the square side is chosen.
        int h = getHeight() - ChartPaints.scale(5);
        int size = Math.min(w, h);
        int offw = (int) (density * 10);
        offset = (int) (density * 40);
        int arcWidth = (int) (density * 15);
        // Example: w 600, h 500, density 1 gives size 500, offw 10, offset 40 and bounds left 60,
        // top 50, right 500, bottom 490. The top edge is pushed down and the right edge pulled in
        // by offset, leaving room for the top vertex and rear corner, which sit outside bounds.
        bounds.set((w - size) / 2 + offw, (h - size) / 2 + offw + offset, (w - size) / 2 + size - offw - offset, (h - size) / 2 + size - offw);
        arcBounds.set(bounds.right - arcWidth, bounds.bottom - arcWidth, bounds.right + arcWidth, bounds.bottom + arcWidth);
        basePath = new Path();
        basePath.moveTo(bounds.left - offset / 2, bounds.bottom - offset / 2);
        basePath.lineTo(bounds.right, bounds.bottom);
        basePath.lineTo(bounds.right + offset, bounds.bottom - 1.5f * offset);

        leftFacePath = new Path();
        leftFacePath.moveTo(bounds.left - offset / 2, bounds.bottom - offset / 2);
        leftFacePath.lineTo(bounds.left + 1.5f * offset, bounds.top - offset);
        leftFacePath.lineTo(bounds.right + offset, bounds.bottom - 1.5f * offset);

        faceAreaPath = new Path();
        faceAreaPath.moveTo(bounds.left - offset / 2, bounds.bottom - offset / 2);
        faceAreaPath.lineTo(bounds.left + 1.5f * offset, bounds.top - offset);
        faceAreaPath.lineTo(bounds.right, bounds.bottom);
        faceAreaPath.close();

        apex = new Point();
        // Midpoint of the front base edge, halfway between the front-left corner (left - offset/2,
        // bottom - offset/2) and (right, bottom). offset/2 is integer division, so an odd offset
        // loses half a pixel. With the example numbers the point is (270, 480).
        apex.set(bounds.left - offset / 2 + (bounds.right - (bounds.left - offset / 2)) / 2, bounds.bottom - offset / 4);

        Point basePoint1 = new Point();
        // One third of the way from that midpoint to the rear corner (540, 430). In the example
        // this gives (360, 463) after the int cast; the height line drops from the top vertex to
        // this point.
        basePoint1.set(apex.x + (bounds.right + offset - apex.x) / 3, (int) (apex.y - (apex.y - (bounds.bottom - 1.5f * offset)) / 3));

        heightPath = new Path();
        heightPath.moveTo(bounds.left + 1.5f * offset, bounds.top - offset);
        heightPath.lineTo(basePoint1.x, basePoint1.y);

        diagonalPath = new Path();
        diagonalPath.moveTo(bounds.left + 1.5f * offset, bounds.top - offset);
        diagonalPath.lineTo(bounds.right, bounds.bottom);
        // Distance from the top vertex to (right, bottom), the third side of the triangle used for
        // angleLateralEdgesBase.
        baseEdgeLength = (float) Math.sqrt((bounds.right - bounds.left - 1.5f * offset) * (bounds.right - bounds.left - 1.5f * offset) + (bounds.bottom - bounds.top + offset) * (bounds.bottom - bounds.top + offset));
        // The bottom terms cancel, leaving sqrt(offset² + (1.5·offset)²), the length of the right
        // base edge. For offset 40 that is sqrt(5200), about 72.1.
        baseHalfEdgeLength = (float) Math.sqrt((offset) * (offset) + (bounds.bottom - bounds.bottom + 1.5f * offset) * (bounds.bottom - bounds.bottom + 1.5f * offset));

        lateralEdgePath = new Path();
        lateralEdgePath.moveTo(bounds.left + 1.5f * offset, bounds.top - offset);
        lateralEdgePath.lineTo(bounds.right + offset, bounds.bottom - 1.5f * offset);
        // Length of the edge from the top vertex to the rear corner.
        lateralEdgeLength = (float) Math.sqrt((bounds.right + offset - bounds.left - 1.5f * offset) * (bounds.right + offset - bounds.left - 1.5f * offset) + (bounds.bottom - 1.5f * offset - bounds.top + offset) * (bounds.bottom - 1.5f * offset - bounds.top + offset));

        baseHeightOneThirdPath = new Path();
        baseHeightOneThirdPath.moveTo(apex.x, apex.y);
        baseHeightOneThirdPath.lineTo(basePoint1.x, basePoint1.y);

        baseHeightTwoThirdsPath = new Path();
        baseHeightTwoThirdsPath.moveTo(basePoint1.x, basePoint1.y);
        baseHeightTwoThirdsPath.lineTo(bounds.right + offset, bounds.bottom - 1.5f * offset);

        lateralHeightPath = new Path();
        lateralHeightPath.moveTo(apex.x, apex.y);
        lateralHeightPath.lineTo(bounds.left + 1.5f * offset, bounds.top - offset);
        lateralHeightLength = (float) Math.sqrt((bounds.left + 1.5f * offset - apex.x) * (bounds.left + 1.5f * offset - apex.x) + (bounds.top - offset - apex.y) * (bounds.top - offset - apex.y));

        baseHeightPath = new Path();
        baseHeightPath.moveTo(apex.x, apex.y);
        baseHeightPath.lineTo(bounds.right + offset, bounds.bottom - 1.5f * offset);
        baseHeightLength = (float) Math.sqrt((bounds.right + offset - apex.x) * (bounds.right + offset - apex.x) + (bounds.bottom - 1.5f * offset - apex.y) * (bounds.bottom - 1.5f * offset - apex.y));

        crossSectionPath = new Path();
        crossSectionPath.moveTo(apex.x, apex.y);
        crossSectionPath.lineTo(bounds.left + 1.5f * offset, bounds.top - offset);
        crossSectionPath.lineTo(bounds.right + offset, bounds.bottom - 1.5f * offset);
        crossSectionPath.close();



        // angles in degrees from the side lengths, by the law of cosines
        angleLateralEdgeAndBase = (float) Math.toDegrees(Math.acos((baseHeightLength * baseHeightLength + lateralEdgeLength * lateralEdgeLength - lateralHeightLength * lateralHeightLength) / (2 * baseHeightLength * lateralEdgeLength)));
        // acos returns radians in [0, π], so after toDegrees these angles lie between 0 and 180.
        angleLateralHeightAndBase = (float) Math.toDegrees(Math.acos((baseHeightLength * baseHeightLength + lateralHeightLength * lateralHeightLength - lateralEdgeLength * lateralEdgeLength) / (2 * lateralHeightLength * baseHeightLength)));
        // The argument is horizontal run over vertical rise from the front-edge midpoint to the
        // rear corner. The result is treated as degrees here: it is subtracted from 90 and passed
        // as an arc angle.
        baseAngleCotangent = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Ctg, (bounds.right + offset - apex.x) / (apex.y - bounds.bottom + 1.5f * offset));
        lateralAngleComplement = 90 - baseAngleCotangent;

        angleLateralEdgesBase = (float) Math.toDegrees(Math.acos((baseEdgeLength * baseEdgeLength + lateralEdgeLength * lateralEdgeLength - baseHalfEdgeLength * baseHalfEdgeLength) / (2 * baseEdgeLength * lateralEdgeLength)));
        angleBaseAndLateralEdges = (float) Math.toDegrees(Math.acos((baseHalfEdgeLength * baseHalfEdgeLength + lateralEdgeLength * lateralEdgeLength - baseEdgeLength * baseEdgeLength) / (2 * baseHalfEdgeLength * lateralEdgeLength)));
        // 1.5f * offset / offset is always 1.5, so this value does not depend on the view size.
        baseAngleComplement = 90 - (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, 1.5f * offset / offset);
        // The argument is vertical over horizontal extent of the edge from the top vertex to the
        // rear corner. The result serves as the start angle of the wedge between the lateral
        // edges.
        angleLateralEdges = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, (bounds.bottom - 1.5f * offset - bounds.top + offset) / (bounds.right + offset - bounds.left - 1.5f * offset));
    }


    @Override
    public void setFocusVariableType(int ordinal) {
        // The ordinal indexes PyramidProperty.values(), so callers must use that enum's order. A
        // value outside 0 to length - 1 throws ArrayIndexOutOfBoundsException. invalidate
        // schedules onDraw so the new focus appears.
        focusVariableType =  PyramidProperty.values()[ordinal];
        invalidate();
    }
}
