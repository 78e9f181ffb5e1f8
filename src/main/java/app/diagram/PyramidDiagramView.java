/*
 * Draws a pyramid with a six-vertex base in an oblique view and highlights one selected quantity
 * with paints, arcs and letter labels. onSizeChanged works out every coordinate from the view size
 * and screen density. It builds the base rectangle, the base vertices, the apex and the helper
 * paths, and gets angle sweeps by passing measured pixel lengths to a triangle solver.
 * setFocusVariableType picks the quantity and triggers a redraw, after which onDraw hands off to
 * drawDiagram to paint it. All of this state lives in fields, so drawDiagram relies on
 * onSizeChanged having run first: apexPoint and the paths are null until then.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.PyramidQuantity;
import app.triangle2.ShapeType;
import app.triangle2.TriangleProperty;
import app.triangle2.TriangleSolver2;
import math.ChartBase;
import math.MathUtils;
import math.TrigFunction;

/**
 * Displays a 3D visualisation of a right pyramid.
 */
public class PyramidDiagramView extends BaseShapeView {
    // --- Drawing Tools ---
    protected Paint paintEdge;
    protected Paint paintHighlight;
    protected Paint paintAngle;
    protected Paint paintDashed;
    protected Paint paintText;
    protected Paint paintFill;
    protected Paint paintLine;
    protected Paint paintArc;

    /**
     * Stays null until setFocusVariableType is called. With null, every focus comparison in
     * drawDiagram is false, so only the default outline, base diagonal, height line and "a" labels
     * are drawn.
     */
    private PyramidQuantity focusVariable;

    // --- Layout Metrics ---
    protected final float density;

    // Outline, base and faces
    protected Rect baseBounds;
    Path pathOutline;
    Path pathBaseFace;
    Path pathLeftFace;
    Path pathRightFace;

    // Edges
    Path pathSideEdge;
    Path pathApexToBaseEdge;
    Path pathFrontEdge;
    Path pathFrontRightEdge;
    Path pathLateralEdgeLeft;
    Path pathLateralEdgeRight;
    Path pathLeftEdge;
    Path pathRightEdge;

    // Measurement helpers
    Path pathHeightLine;
    Path pathSideLength;
    Path pathSideRight;
    Path pathLateralHeight;
    Path pathApexAngle;
    Path pathBaseSpan;
    Path pathLateralEdge;
    Path pathCrossSection;
    Path pathCrossSectionEdges;
    Path pathBaseDiagonal;
    Path pathAltitude;
    Path pathShiftedDiagonal;

    // Apex and reference points
    Point apexPoint;
    /**
     * Horizontal unit for the base vertices, and also the pixel length of the front base edge (F1
     * to F2). It is derived from edgeHeight in onSizeChanged.
     */
    float halfEdgeX;
    /**
     * Vertical half-depth of the base before flattening. It is set equal to insetPx.
     */
    float edgeHeight;
    float leftSideLength;
    float rightSideLength;
    float angleStartDeg;
    float angleSweepA;
    float angleSweepB;
    float angleGammaA;
    float angleSweepC;
    float angleEpsilonSweep;
    float angleSweepD;
    float arcCenterX;
    float arcCenterY;
    float arcCenterXB;
    float arcCenterYB;
    float apexYOffset;
    /**
     * One rectangle reused for each highlighted angle. drawDiagram resets it on every draw before
     * any drawArc call.
     */
    protected RectF angleArcBounds = new RectF();
    protected RectF arcBoundsB = new RectF();
    protected RectF arcBoundsC = new RectF();
    protected RectF arcBoundsD = new RectF();

    // --- Dimension Variables ---
    private int padding;
    float lengthBaseDiagonal;
    float lengthQ;
    float lengthP;
    int insetPx;
    double sideOffsetX;
    double apexHeightDelta;
    double diagonalLength;
    double sideLengthB;
    double sideLengthC;
    double sideEdgeLength;
    double baseSpanLength;
    double slantHeight;

    // --- Initial Layout Constants ---
    float arcRadius = 20 * getContext().getResources().getDisplayMetrics().density;
    /**
     * Added once to the y of the side vertices and twice to the y of the back vertices, so each
     * depth step of the base becomes edgeHeight - labelOffsetInit instead of edgeHeight. This
     * flattens the hexagon vertically.
     */
    float labelOffsetInit = ChartPaints.dpToPx(10);
    /**
     * Initializes the view and prepares drawing resources.
     *
     * @param context Application or activity context.
     * @param model  Diagram model; not used by this view.
     */
    public PyramidDiagramView(Context context, DiagramModel model) {
        // The paints come from shared factories. The constructor builds no geometry, because
        // nothing is known about the size until onSizeChanged.
        super(context);
        paintEdge = ChartPaints.edgePaint();
        paintHighlight = ChartPaints.highlightPaint();
        paintAngle = ChartPaints.anglePaint();
        paintDashed = ChartPaints.dashedPaint();
        paintText = ChartPaints.textPaint();
        paintFill = ChartPaints.fillPaint();
        paintLine = ChartPaints.linePaint();
        paintArc = ChartPaints.arcPaint();
        density = context.getResources().getDisplayMetrics().density;
        padding = 6;
        baseBounds = new Rect();
    }
    /**
     * Draws the pyramid edges and quantity-dependent markers.
     */
    private void drawDiagram(Canvas canvas) {
        // Body and base.
        if (focusVariable == PyramidQuantity.Area ||
                focusVariable == PyramidQuantity.Volume) {
            canvas.drawPath(pathBaseFace, paintFill);
            canvas.drawPath(pathApexToBaseEdge, paintFill);
            canvas.drawPath(pathLeftEdge, paintFill);
            canvas.drawPath(pathRightEdge, paintFill);
            canvas.drawPath(pathLateralEdgeLeft, paintDashed);
            canvas.drawPath(pathLateralEdgeRight, paintDashed);
            canvas.drawPath(pathLeftFace, paintArc);
            canvas.drawPath(pathRightFace, paintDashed);
            canvas.drawPath(pathApexToBaseEdge, paintDashed);
            canvas.drawPath(pathFrontRightEdge,paintArc);
            canvas.drawPath(pathFrontEdge,paintArc);
        } else {
            // In the default case the outlines are highlighted, and the back lateral edges to K1
            // and K2 use the plain line paint.
            canvas.drawPath(pathBaseFace, paintHighlight);
            canvas.drawPath(pathApexToBaseEdge, paintHighlight);
            canvas.drawPath(pathLeftEdge, paintHighlight);
            canvas.drawPath(pathRightEdge, paintHighlight);
            canvas.drawPath(pathFrontRightEdge,paintLine);
            canvas.drawPath(pathFrontEdge,paintLine);
            // For base area the base is filled and then dashed. Any other quantity instead draws
            // the back half (pathLeftFace) and the front half (pathRightFace) of the base outline.
            if (focusVariable == PyramidQuantity.BaseArea){
                canvas.drawPath(pathBaseFace, paintFill);
                canvas.drawPath(pathBaseFace, paintDashed);
            }
            else {
                canvas.drawPath(pathLeftFace, paintLine);
                canvas.drawPath(pathRightFace, paintEdge);
            }
            canvas.drawPath(pathLateralEdgeLeft, paintEdge);
            canvas.drawPath(pathLateralEdgeRight, paintEdge);
            canvas.drawPath(pathApexToBaseEdge, paintEdge);
            // With base area in focus, the front base edge F1-F2 is also dashed.
            if (focusVariable == PyramidQuantity.BaseArea){
                {
                    canvas.drawPath(pathSideLength, paintDashed);
                }
            }
        }
        // Face area fills the front triangle (apex, F2, F1) and dashes it. This runs after the
        // if/else above, so it paints over what that block drew.
        if (focusVariable ==PyramidQuantity.FaceArea){
            canvas.drawPath(pathApexToBaseEdge, paintFill);
            canvas.drawPath(pathApexToBaseEdge, paintDashed);
        }
        // Angles and arcs.
        angleArcBounds.set(
                apexPoint.x - arcRadius,
                baseBounds.top - insetPx - arcRadius,
                apexPoint.x + arcRadius,
                baseBounds.top - insetPx + arcRadius);

        // Alpha is the angle at the apex between the two lines to the edge midpoints. The arc
        // starts at angleStartDeg, which is the direction from the apex down to the F2-R midpoint
        // in canvas angles (y grows downward), and sweeps clockwise by angleSweepA toward the
        // Lv-K1 midpoint.
        if (focusVariable == PyramidQuantity.AngleApex) {
            canvas.drawPath(pathLateralHeight, paintLine);
            canvas.drawPath(pathApexAngle, paintLine);
            canvas.drawArc(angleArcBounds, angleStartDeg, angleSweepA, true, paintArc);
            // The label sits 18 dp below the apex, inside the opening of the arc.
            canvas.drawText("α", angleArcBounds.centerX(), angleArcBounds.centerY() + 18 * density, paintText);
        } else if (focusVariable == PyramidQuantity.AngleCrossSection) {
            // Beta is measured at the F2-R midpoint (arcCenterXB, arcCenterYB), between the
            // lateral height and the base span.
            angleArcBounds.set(
                    arcCenterXB - arcRadius,
                    arcCenterYB - arcRadius,
                    arcCenterXB + arcRadius,
                    arcCenterYB + arcRadius);
            canvas.drawPath(pathBaseSpan, paintLine);
            canvas.drawPath(pathLateralHeight, paintLine);
            // The start angle simplifies to 180 + angleStartDeg - angleSweepC, so the arc ends at
            // 180 + angleStartDeg, which points back up toward the apex. Example: with
            // angleStartDeg 60 and angleSweepC 50, it sweeps from 190 to 240 degrees.
            canvas.drawArc(angleArcBounds, 180 + (90 - angleSweepC - (90 - angleStartDeg)), angleSweepC, true, paintArc);
            canvas.drawText("β", angleArcBounds.centerX() - 10 * density, angleArcBounds.centerY() - 7 * density, paintText);
        } else if (focusVariable == PyramidQuantity.AngleBaseAndLateralEdges) {
            // Gamma is centred on the front-left base vertex F1 at (left + halfEdgeX, bottom).
            angleArcBounds.set(
                    baseBounds.left + halfEdgeX - arcRadius,
                    baseBounds.bottom - arcRadius,
                    baseBounds.left + halfEdgeX + arcRadius,
                    baseBounds.bottom + arcRadius);
            // Starting at -gamma and sweeping +gamma ends at 0 degrees, the +x direction along the
            // front edge toward F2. The arc therefore opens upward toward the apex.
            canvas.drawArc(angleArcBounds, -angleGammaA, angleGammaA, true, paintArc);
            canvas.drawText("γ", angleArcBounds.centerX() + 10 * density, angleArcBounds.centerY() - 7 * density, paintText);
        } else if (focusVariable == PyramidQuantity.AngleLateralEdges) {
            // The apex angle between the lateral edges to F1 and F2 is centred on the apex.
            angleArcBounds.set(
                    apexPoint.x - arcRadius,
                    apexPoint.y - arcRadius,
                    apexPoint.x + arcRadius,
                    apexPoint.y + arcRadius);
            // Starting at (180 - sweep) / 2 places the arc symmetrically about 90 degrees, which
            // is straight down. The apex x lies halfway between F1 and F2. Example: a sweep of 40
            // gives 70 to 110 degrees.
            canvas.drawArc(angleArcBounds, (180 - angleSweepB)/2, angleSweepB, true, paintArc);
        } else if (focusVariable == PyramidQuantity.AngleLateralEdgeAndBase) {
            // Epsilon is centred on the left base vertex Lv, which lies on the same y as R.
            angleArcBounds.set(
                    baseBounds.left + .5f*halfEdgeX  - arcRadius,
                    baseBounds.bottom - edgeHeight + labelOffsetInit - arcRadius,
                    baseBounds.left + .5f*halfEdgeX + arcRadius,
                    baseBounds.bottom - edgeHeight + labelOffsetInit  + arcRadius);
            // The arc runs from -epsilon up to 0 degrees, the horizontal base diagonal toward R,
            // so it opens toward the lateral edge to the apex.
            canvas.drawArc(angleArcBounds, -angleEpsilonSweep, angleEpsilonSweep, true, paintArc);
            canvas.drawText("ε", angleArcBounds.centerX() + 10 * density, angleArcBounds.centerY() - 5 * density, paintText);
        }else if (focusVariable == PyramidQuantity.AngleOppositeLateralEdges) {
            // The angle between the opposite lateral edges (apex to Lv and apex to R) is centred
            // on the apex.
            angleArcBounds.set(
                    apexPoint.x - arcRadius,
                    apexPoint.y - arcRadius,
                    apexPoint.x + arcRadius,
                    apexPoint.y + arcRadius);
            // Uses the same (180 - sweep) / 2 start as above, so the arc is centred on straight
            // down.
            canvas.drawArc(angleArcBounds, (180 - angleSweepD)/2, angleSweepD, true, paintArc);
        }

        // Cross-sections and edges.
        if (focusVariable == PyramidQuantity.AreaCrossSection) {
            canvas.drawPath(pathCrossSection, paintFill);
            canvas.drawPath(pathCrossSection, paintDashed);
            canvas.drawPath(pathApexToBaseEdge, paintEdge);
        }
        // The diagonal cross-section (Lv, R, apex) is filled and dashed, and the back lateral
        // edges and the back base half are drawn over it.
        if (focusVariable == PyramidQuantity.AreaCrossSectionByEdges) {
            canvas.drawPath(pathCrossSectionEdges, paintFill);
            canvas.drawPath(pathCrossSectionEdges, paintDashed);
            canvas.drawPath(pathApexToBaseEdge, paintEdge);
            canvas.drawPath(pathFrontRightEdge,paintLine);
            canvas.drawPath(pathFrontEdge,paintLine);
            canvas.drawPath(pathLeftFace,paintLine);
        }

        // Base diagonal.
        if (focusVariable == PyramidQuantity.BaseDiagonal) {

            canvas.drawPath(pathBaseDiagonal, paintArc);

            // A negative vOffset places the text above the path. hOffset 0 puts it at the path
            // start, Lv.
            canvas.drawTextOnPath("d",
                    pathBaseDiagonal,
                    0,
                    -5*density,
                    paintText);
        } else {
            canvas.drawPath(pathBaseDiagonal, paintLine);
        }

        // Base edge.
        if (focusVariable == PyramidQuantity.SideLength){
            canvas.drawPath(pathSideLength, paintDashed);
        }
        // A positive vOffset of 12 dp puts each "a" below its edge: F1-F2 here, and F2-R in the
        // next call.
        canvas.drawTextOnPath("a",
                pathSideLength,
                0,
                12*density,
                paintText);
        canvas.drawTextOnPath("a",
                pathSideRight,
                0,
                12*density,
                paintText);

        // Height line.
        if (focusVariable == PyramidQuantity.Height) {

            canvas.drawPath(pathHeightLine, paintArc);

            canvas.drawTextOnPath("H",
                    pathHeightLine,
                    0,
                    -5*density,
                    paintText);
        } else {
            canvas.drawPath(pathHeightLine, paintLine);
        }

        // Lateral height.
        if (focusVariable == PyramidQuantity.LateralHeight) {
            canvas.drawPath(pathLateralHeight, paintArc);
            canvas.drawTextOnPath("h₁",
                    pathLateralHeight,
                    0,
                    -5*density,
                    paintText);
        }

        // Base span.
        if (focusVariable == PyramidQuantity.BaseSpan) {
            canvas.drawPath(pathBaseSpan, paintArc);
            canvas.drawTextOnPath("S",
                    pathBaseSpan,
                    0,
                    -5*density,
                    paintText);
        }

        // Lateral edge
        if (focusVariable == PyramidQuantity.LateralEdge) {
            // pathLateralEdge is the same Path object as pathLateralEdgeRight, so this dashes the
            // apex-to-R edge.
            canvas.drawPath(pathLateralEdge, paintDashed);
            canvas.drawTextOnPath("b",
                    pathLateralEdge,
                    0,
                    -5*density,
                    paintText);
        }
    }

    /**
     * Draws the view using current geometry values.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing depends on onSizeChanged having built the paths and apexPoint.
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    /**
     * Recalculates pyramid geometry and layout paths.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int viewW = getWidth();
        // Reserves 5 dp of height at the bottom before the drawing square is fitted.
        int viewH = getHeight() - ChartPaints.dpToPx(5);
        // The drawing fits in the largest square that the view allows, centred by the (view -
        // squareSize) / 2 terms below.
        int squareSize = Math.min(viewW, viewH);
        int margin = (int) (10 * density);
        int effectiveStrokeW;
        // Screens with density below 2 get 30 dp, others 35 dp. Example: density 2 gives 70 px,
        // density 1.5 gives 45 px.
        if(density<2)
            effectiveStrokeW = (int) (30 * density);
        else
            effectiveStrokeW = (int) (35 * density);

        //all quantites relative to fixed value
        insetPx = effectiveStrokeW;
        int arcRadiusPx = (int) (23 * density);

        // Insets the centred square. The left gets margin + stroke/4, the top gets margin + stroke
        // to leave room for the apex, the right gets margin + 1.25 stroke, and the bottom gets the
        // margin only. Example: 600x590 available, density 2 (margin 20, stroke 70) gives left
        // 5+20+17=42, top 90, right 5+590-20-70-17=488, bottom 570.
        baseBounds.set(
                (viewW - squareSize) / 2 + margin + effectiveStrokeW / 4,
                (viewH - squareSize) / 2 + margin + effectiveStrokeW,
                (viewW - squareSize) / 2 + squareSize - margin - effectiveStrokeW - effectiveStrokeW / 4,
                (viewH - squareSize) / 2 + squareSize - margin);

        pathOutline = new Path();
        pathOutline.moveTo(baseBounds.left, baseBounds.bottom);
        pathOutline.lineTo(baseBounds.left + insetPx, baseBounds.bottom - insetPx);
        pathOutline.lineTo(baseBounds.right + insetPx, baseBounds.bottom - insetPx);
        pathOutline.lineTo(baseBounds.right, baseBounds.bottom);
        pathOutline.close();

        edgeHeight = insetPx;
        // halfEdgeX = 2e/√3 makes e equal to √3/2·halfEdgeX, the half-height of a regular hexagon
        // with side halfEdgeX. Example: edgeHeight 70 gives halfEdgeX ≈ 80.83.
        halfEdgeX = (float) (2 * edgeHeight / Math.sqrt(3));
        float face_offset_x = ChartPaints.dpToPx(7);
        apexPoint = new Point();
        // The apex x is left + 1.5·halfEdgeX, the middle of F1 and F2. The apex y is insetPx above
        // baseBounds.top, so with the example numbers it lands at 90 - 70 = 20. Point truncates
        // both to int.
        apexPoint.x = (int) (baseBounds.left + halfEdgeX + halfEdgeX / 2);
        apexPoint.y = baseBounds.top - insetPx;

        // The base hexagon runs K1 (back-left), K2 (back-right), R (right), F2 (front-right), F1
        // (front-left), Lv (left). The back row is shifted right by face_offset_x, and it and the
        // side row are lifted by the flattened depth steps.
        pathBaseFace = new Path();
        pathBaseFace.moveTo(baseBounds.left + halfEdgeX + face_offset_x, baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit);
        pathBaseFace.lineTo(baseBounds.left + 2 * halfEdgeX + face_offset_x, baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit);
        pathBaseFace.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathBaseFace.lineTo(baseBounds.left + 2 * halfEdgeX, baseBounds.bottom);
        pathBaseFace.lineTo(baseBounds.left + halfEdgeX, baseBounds.bottom);
        pathBaseFace.lineTo(baseBounds.left + .5f * halfEdgeX, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathBaseFace.close();

        // An open polyline Lv→K1→K2→R for the back half of the base outline.
        pathLeftFace = new Path();
        pathLeftFace.moveTo(baseBounds.left + .5f * halfEdgeX, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathLeftFace.lineTo(baseBounds.left + halfEdgeX + face_offset_x, baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit);
        pathLeftFace.lineTo(baseBounds.left + 2 * halfEdgeX + face_offset_x, baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit);
        pathLeftFace.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);

        // An open polyline R→F2→F1→Lv for the front half of the base outline.
        pathRightFace = new Path();
        pathRightFace.moveTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathRightFace.lineTo(baseBounds.left + 2 * halfEdgeX, baseBounds.bottom);
        pathRightFace.lineTo(baseBounds.left + halfEdgeX, baseBounds.bottom);
        pathRightFace.lineTo(baseBounds.left + .5f * halfEdgeX, baseBounds.bottom - edgeHeight + labelOffsetInit);

        float effectiveFaceStroke = ChartPaints.dpToPx(2);

        pathSideEdge = new Path();
        pathSideEdge.moveTo(baseBounds.left + halfEdgeX + face_offset_x, labelOffsetInit + effectiveFaceStroke);
        pathSideEdge.lineTo(baseBounds.left + 2 * halfEdgeX + face_offset_x, labelOffsetInit + effectiveFaceStroke);
        pathSideEdge.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, edgeHeight + effectiveFaceStroke);
        pathSideEdge.lineTo(baseBounds.left + 2 * halfEdgeX, 2 * edgeHeight + effectiveFaceStroke - labelOffsetInit);
        pathSideEdge.lineTo(baseBounds.left + halfEdgeX, 2 * edgeHeight + effectiveFaceStroke - labelOffsetInit);
        pathSideEdge.lineTo(baseBounds.left + .5f * halfEdgeX, edgeHeight + effectiveFaceStroke);
        pathSideEdge.close();

        // The closed front face triangle apex, F2, F1. It is used for several fills and outlines
        // in drawDiagram.
        pathApexToBaseEdge = new Path();
        pathApexToBaseEdge.moveTo(apexPoint.x, apexPoint.y);
        pathApexToBaseEdge.lineTo(baseBounds.left + 2 * halfEdgeX, baseBounds.bottom);
        pathApexToBaseEdge.lineTo(baseBounds.left + halfEdgeX, baseBounds.bottom);
        pathApexToBaseEdge.close();

        // pathFrontEdge runs from the apex to K1, and pathFrontRightEdge from the apex to K2.
        pathFrontEdge = new Path();
        pathFrontEdge.moveTo(apexPoint.x, apexPoint.y);
        pathFrontEdge.lineTo(baseBounds.left + halfEdgeX + face_offset_x, baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit);

        pathFrontRightEdge = new Path();
        pathFrontRightEdge.moveTo(apexPoint.x, apexPoint.y);
        pathFrontRightEdge.lineTo(baseBounds.left + 2 * halfEdgeX + face_offset_x, baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit);

        // Lateral edges from the apex to Lv and to R. Their pixel lengths feed the epsilon and
        // opposite-edge angle solver below.
        pathLateralEdgeLeft = new Path();
        pathLateralEdgeLeft.moveTo(apexPoint.x, apexPoint.y);
        pathLateralEdgeLeft.lineTo(baseBounds.left + .5f * halfEdgeX, baseBounds.bottom - edgeHeight + labelOffsetInit);

        pathLateralEdgeRight = new Path();
        pathLateralEdgeRight.moveTo(apexPoint.x, apexPoint.y);
        pathLateralEdgeRight.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);

        // forceClosed false measures the open segment only, giving the plain apex-to-vertex
        // distance.
        PathMeasure measure = new PathMeasure(pathLateralEdgeLeft , false);
        lengthQ = measure.getLength();

        measure.setPath(pathLateralEdgeRight , false);
        lengthP = measure.getLength();


        // Two-segment outlines apex→Lv→F1 and apex→R→F2, filled or highlighted as the left and
        // right face borders.
        pathLeftEdge = new Path();
        pathLeftEdge.moveTo(apexPoint.x, apexPoint.y);
        pathLeftEdge.lineTo(baseBounds.left + .5f * halfEdgeX, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathLeftEdge.lineTo(baseBounds.left + halfEdgeX, baseBounds.bottom);

        pathRightEdge = new Path();
        pathRightEdge.moveTo(apexPoint.x, apexPoint.y);
        pathRightEdge.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathRightEdge.lineTo(baseBounds.left + 2 * halfEdgeX, baseBounds.bottom);

        pathLateralEdge = pathLateralEdgeRight;

        // Drops vertically from the apex to the y of Lv and R, the middle row of the base.
        // apexHeightDelta keeps its length.
        pathHeightLine = new Path();
        pathHeightLine.moveTo(apexPoint.x, apexPoint.y);
        pathHeightLine.lineTo(apexPoint.x, baseBounds.bottom - edgeHeight + labelOffsetInit);

        apexHeightDelta = baseBounds.bottom - edgeHeight + labelOffsetInit - apexPoint.y;

        pathSideLength = new Path();
        pathSideLength.moveTo(baseBounds.left + halfEdgeX, baseBounds.bottom);
        pathSideLength.lineTo(baseBounds.left + 2 * halfEdgeX, baseBounds.bottom);
        // Pixel distances from the apex to F1 and to F2. Together with halfEdgeX (F1-F2), they
        // form the triangle behind gamma and the lateral edge angle.
        leftSideLength = (float) Math.sqrt((baseBounds.left + halfEdgeX - apexPoint.x)*(baseBounds.left + halfEdgeX - apexPoint.x) + (baseBounds.bottom - apexPoint.y)*(baseBounds.bottom - apexPoint.y));
        rightSideLength = (float) Math.sqrt((baseBounds.left + 2*halfEdgeX - apexPoint.x)*(baseBounds.left + 2*halfEdgeX - apexPoint.x) + (baseBounds.bottom - apexPoint.y)*(baseBounds.bottom - apexPoint.y));

        pathSideRight= new Path();
        pathSideRight.moveTo(baseBounds.left + 2 * halfEdgeX, baseBounds.bottom);
        pathSideRight.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);

        // From the apex to the midpoint of edge F2-R. Each coordinate is the average of the two
        // endpoints, written as start + (end - start) / 2.
        pathLateralHeight = new Path();
        pathLateralHeight.moveTo(apexPoint.x, apexPoint.y);
        pathLateralHeight.lineTo(baseBounds.left + 2 * halfEdgeX + ((baseBounds.left + 2.5f * halfEdgeX + face_offset_x - (baseBounds.left + 2 * halfEdgeX))) / 2,
                baseBounds.bottom - ((baseBounds.bottom - (baseBounds.bottom - edgeHeight + labelOffsetInit))) / 2);

        // From the apex to the midpoint of edge Lv-K1, with the same averaging.
        pathApexAngle = new Path();
        pathApexAngle.moveTo(apexPoint.x, apexPoint.y);
        pathApexAngle.lineTo(baseBounds.left + .5f * halfEdgeX + ((baseBounds.left + halfEdgeX + face_offset_x - (baseBounds.left + .5f * halfEdgeX))) / 2,
                baseBounds.bottom - edgeHeight + labelOffsetInit - ((baseBounds.bottom - edgeHeight + labelOffsetInit - (baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit)) / 2));


        // Joins the Lv-K1 midpoint to the F2-R midpoint. These two points are saved next as
        // (arcCenterX, arcCenterY) and (arcCenterXB, arcCenterYB).
        pathBaseSpan = new Path();
        pathBaseSpan.moveTo(baseBounds.left + .5f * halfEdgeX + ((baseBounds.left + halfEdgeX + face_offset_x - (baseBounds.left + .5f * halfEdgeX))) / 2,
                baseBounds.bottom - edgeHeight + labelOffsetInit - ((baseBounds.bottom - edgeHeight + labelOffsetInit - (baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit)) / 2));
        pathBaseSpan.lineTo(baseBounds.left + 2 * halfEdgeX + ((baseBounds.left + 2.5f * halfEdgeX + face_offset_x - (baseBounds.left + 2 * halfEdgeX))) / 2,
                baseBounds.bottom - ((baseBounds.bottom - (baseBounds.bottom - edgeHeight + labelOffsetInit))) / 2);

        arcCenterX = baseBounds.left + .5f * halfEdgeX + ((baseBounds.left + halfEdgeX + face_offset_x - (baseBounds.left + .5f * halfEdgeX))) / 2;
        arcCenterY = baseBounds.bottom - edgeHeight + labelOffsetInit - ((baseBounds.bottom - edgeHeight + labelOffsetInit - (baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit)) / 2);

        arcCenterXB = baseBounds.left + 2 * halfEdgeX + ((baseBounds.left + 2.5f * halfEdgeX + face_offset_x - (baseBounds.left + 2 * halfEdgeX))) / 2;
        arcCenterYB = baseBounds.bottom - ((baseBounds.bottom - (baseBounds.bottom - edgeHeight + labelOffsetInit)) / 2);

        // The three sides of the triangle apex, M1 (Lv-K1 midpoint), M2 (F2-R midpoint): apex-M2,
        // M1-M2 and apex-M1.
        diagonalLength = Math.sqrt((arcCenterXB - apexPoint.x) * (arcCenterXB - apexPoint.x) + (arcCenterYB - apexPoint.y) * (arcCenterYB - apexPoint.y));

        sideLengthB = Math.sqrt((arcCenterX - arcCenterXB) * (arcCenterX - arcCenterXB) + (arcCenterY - arcCenterYB) * (arcCenterY - arcCenterYB));
        sideLengthC = Math.sqrt((arcCenterX - apexPoint.x) * (arcCenterX - apexPoint.x) + (arcCenterY - apexPoint.y) * (arcCenterY - apexPoint.y));

        apexYOffset = arcCenterYB - apexPoint.y;

        // The vertical drop from the apex to M2 divided by their distance is at most 1, so the
        // inverse sine has a valid input. Its result is the downward canvas angle of apex→M2 and
        // is used as a drawArc angle, which Canvas takes in degrees.
        double argasin = apexYOffset / diagonalLength;
        angleStartDeg = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, argasin);

        // The three pixel sides go into the solver. The angle read from getBeta becomes alpha's
        // sweep at the apex, and the one from getGamma becomes beta's sweep at M2.
        TriangleSolver2 solverG = new TriangleSolver2(ShapeType.Triangle);
        solverG.setCell(TriangleProperty.SideA.ordinal(), ChartBase.valueOf((float)diagonalLength));
        solverG.setCell(TriangleProperty.SideB.ordinal(), ChartBase.valueOf((float) sideLengthB));
        solverG.setCell(TriangleProperty.SideC.ordinal(), ChartBase.valueOf((float) sideLengthC));
        solverG.deriveAngleFromSides(TriangleProperty.Beta);
        solverG.deriveAngleFromSides(TriangleProperty.Gamma);
        angleSweepA  =(float)  solverG.getBeta().getValue();
        angleSweepC  = (float) solverG.getGamma().getValue();

        // The closed triangle M1, M2, apex, used for the AreaCrossSection fill.
        pathCrossSection = new Path();
        pathCrossSection.moveTo(baseBounds.left + .5f * halfEdgeX + ((baseBounds.left + halfEdgeX + face_offset_x - (baseBounds.left + .5f * halfEdgeX))) / 2,
                baseBounds.bottom - edgeHeight + labelOffsetInit - ((baseBounds.bottom - edgeHeight + labelOffsetInit - (baseBounds.bottom - 2 * edgeHeight + 2 * labelOffsetInit)) / 2));
        pathCrossSection.lineTo(baseBounds.left + 2 * halfEdgeX + ((baseBounds.left + 2.5f * halfEdgeX + face_offset_x - (baseBounds.left + 2 * halfEdgeX))) / 2,
                baseBounds.bottom - ((baseBounds.bottom - (baseBounds.bottom - edgeHeight + labelOffsetInit)) / 2));
        pathCrossSection.lineTo(apexPoint.x, apexPoint.y);
        pathCrossSection.close();

        pathShiftedDiagonal = new Path();
        pathShiftedDiagonal.moveTo(baseBounds.left + .5f * halfEdgeX, edgeHeight + effectiveFaceStroke);
        pathShiftedDiagonal.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);

        // Horizontal, from Lv to R, because both share the middle-row y. Its length is the third
        // side for solverD.
        pathBaseDiagonal = new Path();
        pathBaseDiagonal.moveTo(baseBounds.left + .5f * halfEdgeX, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathBaseDiagonal.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);

        measure.setPath(pathBaseDiagonal , false);
        lengthBaseDiagonal = measure.getLength();

        // The closed triangle Lv, R, apex, used for the AreaCrossSectionByEdges fill.
        pathCrossSectionEdges = new Path();
        pathCrossSectionEdges.moveTo(baseBounds.left + .5f * halfEdgeX, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathCrossSectionEdges.lineTo(baseBounds.left + 2.5f * halfEdgeX + face_offset_x, baseBounds.bottom - edgeHeight + labelOffsetInit);
        pathCrossSectionEdges.lineTo(apexPoint.x, apexPoint.y);
        pathCrossSectionEdges.close();

        pathAltitude = new Path();
        pathAltitude.moveTo(baseBounds.left + halfEdgeX , 2 * edgeHeight + effectiveFaceStroke - labelOffsetInit);
        pathAltitude.lineTo(baseBounds.left + 2 * halfEdgeX, baseBounds.bottom);

        arcBoundsC.set(
                baseBounds.left + 2.5f * halfEdgeX + face_offset_x - arcRadiusPx,
                baseBounds.bottom - edgeHeight + labelOffsetInit - arcRadiusPx,
                baseBounds.left + 2.5f * halfEdgeX + face_offset_x + arcRadiusPx,
                baseBounds.bottom - edgeHeight + labelOffsetInit + arcRadiusPx);

        // drawDiagram overwrites angleArcBounds before it draws any arc.
        angleArcBounds.set(
                baseBounds.left + 2 * halfEdgeX - arcRadiusPx,
                baseBounds.bottom - arcRadiusPx,
                baseBounds.left + 2 * halfEdgeX + arcRadiusPx,
                baseBounds.bottom + arcRadiusPx);

        // The length from the apex foot to the middle row, combined with a horizontal run of
        // halfEdgeX.
        sideOffsetX = halfEdgeX;
        sideEdgeLength = Math.sqrt(sideOffsetX * sideOffsetX + apexHeightDelta * apexHeightDelta);

        // The sides are apex-F1, apex-F2 and F1-F2. The getBeta result feeds gamma's sweep at F1,
        // and the getGamma result feeds the apex sweep between those edges.
        TriangleSolver2 solverB = new TriangleSolver2(ShapeType.Triangle);
        solverB.setCell(TriangleProperty.SideA.ordinal(), ChartBase.valueOf(leftSideLength));
        solverB.setCell(TriangleProperty.SideB.ordinal(), ChartBase.valueOf(rightSideLength));
        solverB.setCell(TriangleProperty.SideC.ordinal(), ChartBase.valueOf((float) sideOffsetX));
        solverB.deriveAngleFromSides(TriangleProperty.Beta);
        solverB.deriveAngleFromSides(TriangleProperty.Gamma);
        angleGammaA  =(float)  solverB.getBeta().getValue();
        angleSweepB  = (float) solverB.getGamma().getValue();

        // The sides are apex-Lv, apex-R and Lv-R. The getBeta result feeds epsilon at Lv, and the
        // getGamma result feeds the apex sweep between the opposite lateral edges.
        TriangleSolver2 solverD = new TriangleSolver2(ShapeType.Triangle);
        solverD.setCell(TriangleProperty.SideA.ordinal(), ChartBase.valueOf(lengthQ));
        solverD.setCell(TriangleProperty.SideB.ordinal(), ChartBase.valueOf(lengthP));
        solverD.setCell(TriangleProperty.SideC.ordinal(), ChartBase.valueOf(lengthBaseDiagonal));
        solverD.deriveAngleFromSides(TriangleProperty.Beta);
        solverD.deriveAngleFromSides(TriangleProperty.Gamma);
        angleEpsilonSweep  =(float)  solverD.getBeta().getValue();
        angleSweepD  = (float) solverD.getGamma().getValue();

        arcBoundsB.set(
                baseBounds.left + halfEdgeX - arcRadiusPx,
                effectiveFaceStroke + 2 * edgeHeight - labelOffsetInit - arcRadiusPx,
                baseBounds.left  + halfEdgeX + arcRadiusPx,
                effectiveFaceStroke + 2 * edgeHeight - labelOffsetInit + arcRadiusPx);


        // The hypotenuse of a horizontal run of 2·halfEdgeX + face_offset_x and a vertical rise of
        // bottom - 2·edgeHeight + labelOffsetInit - effectiveFaceStroke.
        slantHeight= Math.sqrt( (halfEdgeX*2+face_offset_x) *
                (halfEdgeX*2+face_offset_x) +
                (baseBounds.bottom - 2 * edgeHeight+ labelOffsetInit - effectiveFaceStroke)*
                        (baseBounds.bottom - 2 * edgeHeight+ labelOffsetInit - effectiveFaceStroke));

        // The square root of a square is the absolute value, so this equals |2·halfEdgeX +
        // face_offset_x|.
        baseSpanLength =Math.sqrt( (halfEdgeX*2+face_offset_x) *
                (halfEdgeX*2+face_offset_x));
    }
    /**
     * Sets which pyramid quantity should be highlighted.
     *
     * @param vIndex Zero based index of {@link PyramidQuantity#values()}.
     */
    @Override
    public void setFocusVariableType(int vIndex) {
        // vIndex must lie within 0..values().length - 1. Anything outside that range throws
        // ArrayIndexOutOfBoundsException before focusVariable changes.
        PyramidQuantity[] values = PyramidQuantity.values();
        focusVariable = values[vIndex];
        // Schedules onDraw, so the new highlight appears without rebuilding any geometry.
        invalidate();
    }
}
