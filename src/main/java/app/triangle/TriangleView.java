/*
 * Draws an isosceles triangle diagram, choosing which sub-triangle to shade and which labels,
 * angle arcs and right-angle marks to draw from the problem type and flags carried by the hint.
 * Every length, angle, point and path is computed in onSizeChanged from the view size. onDraw then
 * calls drawDiagram, which only reads those fields. setFocusVariableType picks the property to
 * highlight and calls invalidate to request a redraw. Drawing needs onSizeChanged to have run
 * first, because the paths and points stay null until then.
 */
package app.triangle;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.FractionExpression;
import math.Formulas;
import math.MathUtils;
import math.TrigFunction;

import app.triangle2.ProblemType;
import app.triangle2.TriangleProperty;

import app.math.units.Hint;

/**
 * Triangle diagram visualization.
 */
public class TriangleView extends DiagramView {

    /**
     * sideA and sideB are the left and right slanted side lengths, and height is the vertical
     * distance from the base to the apex. heightToSideA and heightToSideB are the altitudes
     * dropped onto those two sides; all of these are set in onSizeChanged.
     */
    float baseWidth, sideA, sideB, height, heightToSideA, heightToSideB;
    /**
     * handleSize serves as the arc radius for the angle marks, and labelOffset shifts the alpha
     * label down from the apex.
     */
    float handleSize, labelOffset;
    int visualOffset;
    /**
     * Each of these closed paths outlines either the whole triangle or the sub-triangle that one
     * problem type shades.
     */
    Path pathIsoMedia, pathHalfTriangle, pathOutline, pathBetaTriangle, pathAlphaTriangle;
    int viewWidth, viewHeight;
    /**
     * pointP is the foot of the perpendicular from the bottom-right corner to the left side, and
     * pointQ is the midpoint of the left side. pointO is derived from BP and betaAngle.
     */
    PointF pointP, pointQ, pointO;
    /**
     * The angles are in degrees: gammaAngle is 180 minus the other two, and all three feed
     * Canvas.drawArc start and sweep angles.
     */
    float alphaAngle, betaAngle, gammaAngle;
    private Path pathH2;
    /**
     * This is the horizontal distance from the bottom-left corner to the apex. It is 0 until
     * onSizeChanged sets it to half the base width, which places the apex over the base midpoint.
     */
    private float additionalOffset = 0;

    /**
     * focusVariable stays null until setFocusVariableType is called; while null, none of the
     * highlight branches in drawDiagram match.
     */
    private TriangleProperty focusVariable;

    /**
     * Field initializers run after the super constructor returns, so getContext() already has a
     * value here.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;


    private int minHandle = 6;

    ProblemType triangleType;
    boolean showSideA, showMedianA, showHeightA, showHeightB, showSideB, showAlpha, showBeta;

    /**
     * hint.getId() is used as an ordinal into ProblemType.values(), so an id outside that range
     * throws ArrayIndexOutOfBoundsException. Each show flag is true when the hint matches the
     * ordinal of its TriangleProperty.
     */
    public TriangleView(Context context, Hint hint) {
        super(context, hint);
        this.triangleType = ProblemType.values()[hint.getId()];
        this.showSideA = hint.matches(TriangleProperty.SideA.ordinal());
        this.showMedianA = hint.matches(TriangleProperty.MedianA.ordinal());
        this.showHeightA = hint.matches(TriangleProperty.HeightA.ordinal());
        this.showHeightB = hint.matches(TriangleProperty.HeightB.ordinal());
        this.showSideB = hint.matches(TriangleProperty.SideB.ordinal());
        this.showAlpha = hint.matches(TriangleProperty.Alpha.ordinal());
        this.showBeta = hint.matches(TriangleProperty.Beta.ordinal());

        visualOffset = ChartPaints.scale(23);
        additionalOffset = additionalOffset * density;
        pathBounds = new Rect();
        handleRect = new RectF();
    }

    /**
     * pathBounds is the triangle's bounding box. Its bottom corners are the base vertices and the
     * apex is at (left + additionalOffset, top).
     */
    protected Rect pathBounds;
    /**
     * handleRect is one shared oval, reset before most arcs. A branch that draws without resetting
     * it uses whatever the last set call left there.
     */
    protected RectF handleRect;

    /**
     * Layers are drawn in a fixed order: the outline first, then the focus highlight, then the
     * shading, marks and labels for the problem type. Later draws paint over earlier ones.
     */
    private void drawDiagram(Canvas canvas) {
        float arcRadius = handleSize;
        MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, sideA / baseWidth);

        canvas.drawPath(pathOutline, linePaint);
        if (focusVariable == TriangleProperty.Area) {
            canvas.drawPath(pathOutline, accentPaint);
            canvas.drawPath(pathOutline, fillPaint);
        }

        // This vertical from the base midpoint to the apex is both the height and the median from
        // the apex, because the apex sits above the midpoint.
        Path h = new Path(); // base height



        h.moveTo(pathBounds.left + additionalOffset, pathBounds.bottom);
        h.lineTo(pathBounds.left + additionalOffset, pathBounds.top);
        canvas.drawPath(h, linePaint);

        handleRect.set(pathBounds.left + additionalOffset - handleSize / 2, pathBounds.bottom - handleSize / 2, pathBounds.left + additionalOffset + handleSize / 2, pathBounds.bottom + handleSize / 2);
        // This square around pointP overrides the previous set call. The two HeightB problem-type
        // branches draw their right-angle mark with it before resetting handleRect, so this line
        // must stay ahead of them.
        handleRect.set(pointP.x - handleSize / 2, pointP.y - handleSize / 2, pointP.x + handleSize / 2, pointP.y + handleSize / 2);

        Path baseLine = new Path();
        // A focused base is painted with fillPaint and capped by 10-pixel vertical ticks at both
        // ends.
        if (focusVariable == TriangleProperty.SideA) {
            canvas.drawLine(pathBounds.left, pathBounds.bottom, pathBounds.right, pathBounds.bottom, fillPaint);
            canvas.drawLine(pathBounds.right, pathBounds.bottom - 5, pathBounds.right, pathBounds.bottom + 5, fillPaint);
            canvas.drawLine(pathBounds.left, pathBounds.bottom - 5, pathBounds.left, pathBounds.bottom + 5, fillPaint);
        }
        else if (focusVariable == TriangleProperty.SideB) {
            canvas.drawLine(pathBounds.left + additionalOffset, pathBounds.top, pathBounds.left, pathBounds.bottom, fillPaint);
            canvas.drawLine(pathBounds.left + additionalOffset - 5, pathBounds.top - 2, pathBounds.left + additionalOffset + 5, pathBounds.top + 2, fillPaint);
            canvas.drawLine(pathBounds.left - 5, pathBounds.bottom - 2, pathBounds.left + 5, pathBounds.bottom + 2, fillPaint);
            canvas.drawLine(pathBounds.left + additionalOffset, pathBounds.top, pathBounds.right, pathBounds.bottom, fillPaint);
            canvas.drawLine(pathBounds.left + additionalOffset - 2, pathBounds.top + 3, pathBounds.left + additionalOffset + 2, pathBounds.top - 3, fillPaint);
            canvas.drawLine(pathBounds.right - 2, pathBounds.bottom + 3, pathBounds.right + 2, pathBounds.bottom - 3, fillPaint);
        }
        else if (focusVariable == TriangleProperty.SideC) {
            canvas.drawLine(pathBounds.left + additionalOffset, pathBounds.top, pathBounds.right, pathBounds.bottom, fillPaint);
            canvas.drawLine(pathBounds.left + additionalOffset - 2, pathBounds.top + 3, pathBounds.left + additionalOffset + 2, pathBounds.top - 3, fillPaint);
            canvas.drawLine(pathBounds.right - 2, pathBounds.bottom + 3, pathBounds.right + 2, pathBounds.bottom - 3, fillPaint);
        }
        else if (focusVariable == TriangleProperty.HeightB) {
            canvas.drawLine(pathBounds.right, pathBounds.bottom, pointP.x, pointP.y, fillPaint);
        }
        else if (focusVariable == TriangleProperty.MedianA || focusVariable == TriangleProperty.HeightA) {
            canvas.drawLine(pathBounds.left + additionalOffset, pathBounds.top, pathBounds.left + additionalOffset, pathBounds.bottom, fillPaint);
            canvas.drawLine(pathBounds.left + additionalOffset - 5, pathBounds.top, pathBounds.left + additionalOffset + 5, pathBounds.top, fillPaint);
            canvas.drawLine(pathBounds.left + additionalOffset - 5, pathBounds.bottom, pathBounds.left + additionalOffset + 5, pathBounds.bottom, fillPaint);
        }
        baseLine.moveTo(pathBounds.left, pathBounds.bottom);
        baseLine.lineTo(pathBounds.right, pathBounds.bottom);

        Path sideAPath = new Path(); // side a
        sideAPath.moveTo(pathBounds.left, pathBounds.bottom);
        sideAPath.lineTo(pathBounds.left + additionalOffset, pathBounds.top);

        Path sideBPath = new Path(); // side b
        sideBPath.moveTo(pathBounds.left + additionalOffset, pathBounds.top);

        sideBPath.lineTo(pathBounds.right, pathBounds.bottom);

        if (focusVariable == TriangleProperty.MedianA)
            canvas.drawTextOnPath("m\u2081", h, -20 * density, -8 * density, outlinePaint);

        // Perimeter and Area both shade the whole outline with fillPaint.
        if (focusVariable == TriangleProperty.Perimeter || focusVariable == TriangleProperty.Area)   canvas.drawPath(pathOutline, fillPaint);

        // This branch shades the triangle formed by the base midpoint, the point one third of the
        // height above it and the bottom-right corner. It then writes fractions as three stacked
        // strings: numerator, a "_" bar, and denominator.
        if (triangleType == ProblemType.IsoscelesByMediaAndHeight) {
            canvas.drawPath(pathIsoMedia, edgePaint);





            handleRect.set(pathBounds.left - arcRadius, pathBounds.bottom - arcRadius, pathBounds.left + arcRadius, pathBounds.bottom + arcRadius);
            // Canvas arc angles run clockwise from +x with y pointing down. The range from 360 -
            // alphaAngle to 360 therefore covers the bottom-left base angle above the base.
            canvas.drawArc(handleRect, 360 - alphaAngle, alphaAngle, true, linePaint);
            handleRect.set(pathBounds.left + additionalOffset - arcRadius, pathBounds.top - arcRadius, pathBounds.left + additionalOffset + arcRadius, pathBounds.top + arcRadius);
            // The right side leaves the apex at betaAngle degrees and the left side at 180 -
            // alphaAngle. Sweeping gammaAngle from betaAngle covers the apex angle exactly; with
            // alpha = beta ≈ 60.3, the arc runs from 60.3 to 119.7.
            canvas.drawArc(handleRect, betaAngle, gammaAngle, true, linePaint);
            handleRect.set(pathBounds.left + additionalOffset - arcRadius / 2, pathBounds.bottom - arcRadius / 2, pathBounds.left + additionalOffset + arcRadius / 2, pathBounds.bottom + arcRadius / 2);
            // The quadrant from 270 to 360 lies above the right half of the base, so it forms the
            // right-angle mark at the foot of the height. The dot drawn below sits inside it.
            canvas.drawArc(handleRect, 270,90, true, linePaint);


            canvas.drawPoint(pathBounds.left + additionalOffset + arcRadius / 6, pathBounds.bottom - arcRadius / 6, linePaint);

            // This segment from the midpoint of the left side to the bottom-right corner is the
            // median labelled m₂. It carries the 2/3 fraction.
            Path sideBpath = new Path();
            sideBpath.moveTo(pointQ.x, pointQ.y);
            sideBpath.lineTo(pathBounds.right, pathBounds.bottom);
            canvas.drawPath(sideBpath, linePaint);
            canvas.drawPath(pathIsoMedia, fillPaint);
            Path basePath = new Path();
            basePath.moveTo(pathBounds.left + additionalOffset, pathBounds.bottom);
            basePath.lineTo(pathBounds.right, pathBounds.bottom);

            // The label a/2 is built by offsetting each piece perpendicular to the base: 9 dp for
            // "a", 11 dp for the bar and 23 dp for "2".
            canvas.drawTextOnPath("a", basePath, 0, 9 * density, outlinePaint);
            canvas.drawTextOnPath("_", basePath, 0, 11 * density, outlinePaint);
            canvas.drawTextOnPath("2", basePath, 0, 23 * density, outlinePaint);
            canvas.drawTextOnPath("2",  sideBpath, 0, -16 * density, outlinePaint);
            canvas.drawTextOnPath("_",  sideBpath, 0, -14 * density, outlinePaint);
            canvas.drawTextOnPath("3",  sideBpath, 0, -2 * density, outlinePaint);
            canvas.drawTextOnPath("m\u2082",  sideBpath, 12 * density, -10 * density, outlinePaint);
            // sideBPath is reused as the full base so the m₁/3 label can sit just left of its
            // start.
            sideBPath = new Path();
            sideBPath.moveTo(pathBounds.left, pathBounds.bottom);
            sideBPath.lineTo(pathBounds.right, pathBounds.bottom);
            canvas.drawTextOnPath("m\u2081", sideBPath, -13 * density, -22 * density, outlinePaint);
            canvas.drawTextOnPath("___", sideBPath, -13 * density, -18 * density, outlinePaint);
            canvas.drawTextOnPath("3", sideBPath, -11 * density, -6 * density, outlinePaint);
        }
        else if (triangleType == ProblemType.IsoscelesByHalfTriangle) {
            // This branch shades the right half of the triangle, between the height and the right
            // side.
            canvas.drawPath(pathHalfTriangle, edgePaint);

            handleRect.set(pathBounds.right - arcRadius, pathBounds.bottom - arcRadius, pathBounds.right + arcRadius, pathBounds.bottom + arcRadius);
            // The arc starts at 180, pointing left along the base, and sweeps betaAngle up to the
            // right side; with beta ≈ 60.3 it ends at 240.3.
            canvas.drawArc(handleRect, 180, betaAngle, true, linePaint);
            handleRect.set(pathBounds.left + additionalOffset - arcRadius, pathBounds.top - arcRadius, pathBounds.left + additionalOffset + arcRadius, pathBounds.top + arcRadius);
            // The arc spans from 90 - gammaAngle/2 to 90, which points straight down. That is the
            // half apex angle between the right side and the height.
            canvas.drawArc(handleRect, 90 - gammaAngle / 2, gammaAngle / 2, true, linePaint);
            handleRect.set(pathBounds.left + additionalOffset - arcRadius / 2, pathBounds.bottom - arcRadius / 2, pathBounds.left + additionalOffset + arcRadius / 2, pathBounds.bottom + arcRadius / 2);
            canvas.drawArc(handleRect, 270,90, true, linePaint);


            canvas.drawPoint(pathBounds.left + additionalOffset + arcRadius / 6, pathBounds.bottom - arcRadius / 6, linePaint);

            canvas.drawPath(pathHalfTriangle, fillPaint);


            if (showSideA) {
                sideBPath = new Path();
                sideBPath.moveTo(pathBounds.left + additionalOffset, pathBounds.bottom);
                sideBPath.lineTo(pathBounds.right, pathBounds.bottom);
                canvas.drawTextOnPath("a", sideBPath, 0, 9 * density, outlinePaint);
                canvas.drawTextOnPath("_", sideBPath, 0, 11 *  density, outlinePaint);
                canvas.drawTextOnPath("2", sideBPath, 0, 23 *  density, outlinePaint);

            }

            if (showSideB) {
                sideBPath = new Path();
                sideBPath.moveTo(pathBounds.left + additionalOffset, pathBounds.top);
                sideBPath.lineTo(pathBounds.right, pathBounds.bottom);
                canvas.drawTextOnPath("b", sideBPath, 0, -5 * density, outlinePaint);
            }

            if (showHeightA)
                canvas.drawTextOnPath("h", h, -5 * density, -5 * density, outlinePaint);

            if (showMedianA)
                canvas.drawTextOnPath("m\u2081", h, -5 * density, -8 * density, outlinePaint);

            if (showBeta)
                canvas.drawText("\u03b2", pathBounds.right - 15 * density, pathBounds.bottom - 4 * density, textPaint);

            if (showAlpha) {
                // The alpha label and its "_" and "2" pieces are stacked at growing y offsets
                // below the apex, forming a fraction over 2.
                canvas.drawText("\u03b1", pathBounds.left + additionalOffset + 10 * density, pathBounds.top + labelOffset / 2 + 3 * density, textPaint);
                canvas.drawText("_", pathBounds.left + additionalOffset + 10 * density, pathBounds.top + labelOffset / 2 + 5 * density, textPaint);
                canvas.drawText("2", pathBounds.left + additionalOffset + 10 * density, pathBounds.top + labelOffset / 2 + 18 * density, textPaint);
            }
        }
        else if (triangleType == ProblemType.IsoscelesTriangleByHeightBAndBeta) {
            // With handleRect still around pointP, this quarter arc starting at 90 - alphaAngle
            // draws the right-angle mark where h₂ meets the left side.
            canvas.drawArc(handleRect, 90 - alphaAngle, 90, true, linePaint);
            canvas.drawPoint(pointP.x + handleSize / 8, pointP.y + handleSize / 4, linePaint);

            handleRect.set(pathBounds.left + additionalOffset - handleSize / 2, pathBounds.bottom - handleSize / 2, pathBounds.left + additionalOffset + handleSize / 2, pathBounds.bottom + handleSize / 2);

            canvas.drawArc(handleRect, 270,90, true, linePaint);
            canvas.drawPoint(pathBounds.left + additionalOffset + arcRadius / 6, pathBounds.bottom - arcRadius / 6, linePaint);

            // This branch shades the triangle formed by the bottom-left corner, pointP and the
            // bottom-right corner, with h₂ as one of its sides.
            canvas.drawPath(pathBetaTriangle, edgePaint);
            canvas.drawPath(pathBetaTriangle, fillPaint);

            canvas.drawPath(h, linePaint);
            handleRect.set(pathBounds.left + additionalOffset - handleSize / 2, pathBounds.bottom - handleSize / 2, pathBounds.left + additionalOffset + handleSize / 2, pathBounds.bottom + handleSize / 2);

            canvas.drawArc(handleRect, 270,90, true, linePaint);
            canvas.drawPoint(pathBounds.left + additionalOffset + arcRadius / 6, pathBounds.bottom - arcRadius / 6, linePaint);

            if (showSideA) {
                sideBPath = new Path();
                sideBPath.moveTo(pathBounds.left, pathBounds.bottom);
                sideBPath.lineTo(pathBounds.right, pathBounds.bottom);
                canvas.drawTextOnPath("a", sideBPath, 0, 9 * density, outlinePaint);
            }


            if (showHeightB) {
                canvas.drawTextOnPath("h\u2082", pathH2, -5 * density, -5 * density, outlinePaint);
            }
            if (showBeta) {
                // The beta mark is drawn at the bottom-left corner with markerPaint, reusing the
                // base-angle arc from the median branch.
                handleRect.set(pathBounds.left - arcRadius, pathBounds.bottom - arcRadius, pathBounds.left + arcRadius, pathBounds.bottom + arcRadius);
                canvas.drawArc(handleRect, 360 - alphaAngle, alphaAngle, true, markerPaint);
                canvas.drawText("\u03b2", handleRect.centerX() + 13 * density, handleRect.centerY() - 3 * density, textPaint);
            }
        }
        else if (triangleType == ProblemType.IsoscelesTriangleByHeightBAndAlpha) {
            // As in the previous branch, the right-angle mark at pointP depends on handleRect
            // still holding the square set before the highlights.
            canvas.drawArc(handleRect, 90 - alphaAngle, 90, true, linePaint);
            canvas.drawPoint(pointP.x + handleSize / 8, pointP.y + handleSize / 4, linePaint);

            handleRect.set(pathBounds.left + additionalOffset - handleSize / 2, pathBounds.bottom - handleSize / 2, pathBounds.left + additionalOffset + handleSize / 2, pathBounds.bottom + handleSize / 2);

            canvas.drawArc(handleRect, 270,90, true, linePaint);
            canvas.drawPoint(pathBounds.left + additionalOffset + arcRadius / 6, pathBounds.bottom - arcRadius / 6, linePaint);

            // This branch shades the triangle formed by pointP, the apex and the bottom-right
            // corner, the part of the triangle above h₂.
            canvas.drawPath(pathAlphaTriangle, edgePaint);
            canvas.drawPath(pathAlphaTriangle, fillPaint);

            canvas.drawPath(h, linePaint);
            handleRect.set(pathBounds.left + additionalOffset - handleSize / 2, pathBounds.bottom - handleSize / 2, pathBounds.left + additionalOffset + handleSize / 2, pathBounds.bottom + handleSize / 2);

            canvas.drawArc(handleRect, 270,90, true, linePaint);
            canvas.drawPoint(pathBounds.left + additionalOffset + arcRadius / 6, pathBounds.bottom - arcRadius / 6, linePaint);

            if (showSideB) {
                sideBPath = new Path();
                sideBPath.moveTo(pathBounds.left + additionalOffset, pathBounds.top);
                sideBPath.lineTo(pathBounds.right, pathBounds.bottom);
                canvas.drawTextOnPath("b", sideBPath, 0, -5 * density, outlinePaint);
            }

            if (showHeightB) {
                canvas.drawTextOnPath("h\u2082", pathH2, -5 * density, -5 * density, outlinePaint);
            }
            if (showAlpha) {
                handleRect.set(pathBounds.left + additionalOffset - arcRadius, pathBounds.top - arcRadius, pathBounds.left + additionalOffset + arcRadius, pathBounds.top + arcRadius);
                // This reuses the apex arc from betaAngle sweeping gammaAngle, but in markerPaint,
                // and places α below the apex.
                canvas.drawArc(handleRect, betaAngle, gammaAngle, true, markerPaint);
                canvas.drawText("\u03b1", handleRect.centerX() - 5 * density, handleRect.centerY() + 20 * density, textPaint);
            }
        }
        // sideBPath may have been replaced by a label path in any branch; it is cleared here after
        // every draw.
        sideBPath.reset();
    }


    /**
     * The base view draws first, then the triangle on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        int sz = Math.min(viewWidth, viewHeight);
        handleSize = 25 * density;
        int horizontal_offset = ChartPaints.scale(30);
        labelOffset = 60 * density;
        // These are integer coordinates. For a 400×300 view with visualOffset 23 and
        // horizontal_offset 30, sz is 300 and the bounds are left 43, top 2, right 357, bottom
        // 277.
        pathBounds.set((viewWidth - sz) / 2 + visualOffset - horizontal_offset,
                (viewHeight - sz) / 2 + 2, (viewWidth - sz) / 2 + sz - visualOffset + horizontal_offset,
                (viewHeight - sz) / 2 + sz - visualOffset);
        handleRect.set(pathBounds.left - handleSize / 2, pathBounds.bottom - handleSize / 2, pathBounds.left + handleSize / 2, pathBounds.bottom + handleSize / 2);

        // In that example baseWidth is 314, additionalOffset is 157 (apex at x 200) and height is
        // 275.
        baseWidth = pathBounds.right - pathBounds.left;
        additionalOffset = baseWidth / 2;

        height = pathBounds.bottom - pathBounds.top;
        // The base is split exactly in half, so sideA and sideB are equal. In the example both are
        // √(157² + 275²) ≈ 316.7.
        sideA = (float) Math.sqrt(additionalOffset * additionalOffset + (pathBounds.bottom - pathBounds.top) * (pathBounds.bottom - pathBounds.top));
        sideB = (float) Math.sqrt((baseWidth - additionalOffset) * (baseWidth - additionalOffset) + (pathBounds.bottom - pathBounds.top) * (pathBounds.bottom - pathBounds.top));

        // Each base angle has sine height/side; with 275/316.7 this gives about 60.3°, which
        // leaves gamma about 59.4°.
        alphaAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / sideA);
        betaAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / sideB);
        gammaAngle = 180 - betaAngle - alphaAngle;

        // The value baseWidth × height is twice the area, and dividing twice the area by a side
        // gives the altitude to that side. In the example 86350 / 316.7 ≈ 272.7.
        float sa = baseWidth * height / 2 * 2;
        heightToSideA = sa / sideA;
        heightToSideB = sa / sideB;

        // AP is found by Pythagoras with sideA as the hypotenuse from the bottom-left corner to
        // the apex. It is the apex's distance to the foot of heightToSideB on the right side, so
        // BP is the remaining distance from the bottom-right corner.
        float AP = (float) Math.sqrt(sideA * sideA - heightToSideB * heightToSideB);
        float BP = sideB - AP;
        double abs = Formulas.applyFunction(FractionExpression.fromFloat(BP), FractionExpression.fromFloat(betaAngle), TrigFunction.TrigKind.Sin).getValue();
        double ord = Formulas.applyFunction(FractionExpression.fromFloat(BP), FractionExpression.fromFloat(betaAngle), TrigFunction.TrigKind.Cos).getValue();

        pointO = new PointF((float) (pathBounds.right - ord), (float) (pathBounds.bottom - abs));


        // MB is the apex's distance to the foot of heightToSideA on the left side, so BM measures
        // from the bottom-left corner. In the example √(316.7² − 272.7²) ≈ 161.0, so BM ≈ 155.7.
        float MB = (float) Math.sqrt(sideB * sideB - heightToSideA * heightToSideA);
        float BM = sideA - MB;
        abs = Formulas.applyFunction(FractionExpression.fromFloat(BM), FractionExpression.fromFloat(alphaAngle), TrigFunction.TrigKind.Sin).getValue();
        ord = Formulas.applyFunction(FractionExpression.fromFloat(BM), FractionExpression.fromFloat(alphaAngle), TrigFunction.TrigKind.Cos).getValue();

        // pointP is offset right and up from the bottom-left corner by values Formulas derives
        // from BM and alphaAngle using cosine and sine.
        pointP = new PointF((float) (pathBounds.left + ord), (float) (pathBounds.bottom - abs));

        // pointQ is the midpoint of the left side. Its y uses integer division, so in the example
        // (277 + 2) / 2 gives 139.
        pointQ = new PointF((pathBounds.left + pathBounds.left + additionalOffset) / 2, (pathBounds.bottom + pathBounds.top) / 2);

        pathIsoMedia = new Path();

        pathIsoMedia.moveTo(pathBounds.left + additionalOffset, pathBounds.bottom);
        // One third of the height above the base midpoint is where the triangle's medians cross,
        // because the median from the apex is the vertical.
        pathIsoMedia.lineTo(pathBounds.left + additionalOffset, pathBounds.bottom - height / 3);
        pathIsoMedia.lineTo(pathBounds.right, pathBounds.bottom);
        pathIsoMedia.close();

        pathHalfTriangle = new Path();

        pathHalfTriangle.moveTo(pathBounds.left + additionalOffset, pathBounds.bottom);
        pathHalfTriangle.lineTo(pathBounds.left + additionalOffset, pathBounds.top);
        pathHalfTriangle.lineTo(pathBounds.right, pathBounds.bottom);
        pathHalfTriangle.close();

        pathBetaTriangle = new Path();

        // pathBetaTriangle is cut off by h₂ and contains the bottom-left angle.
        pathBetaTriangle.moveTo(pathBounds.left, pathBounds.bottom);
        pathBetaTriangle.lineTo(pointP.x, pointP.y);
        pathBetaTriangle.lineTo(pathBounds.right, pathBounds.bottom);
        pathBetaTriangle.close();

        pathAlphaTriangle = new Path();
        // pathAlphaTriangle is the remaining part above h₂ and contains the apex angle.
        pathAlphaTriangle.moveTo(pointP.x, pointP.y);
        pathAlphaTriangle.lineTo(pathBounds.left + additionalOffset, pathBounds.top);
        pathAlphaTriangle.lineTo(pathBounds.right, pathBounds.bottom);
        pathAlphaTriangle.close();

        pathOutline = new Path();
        // pathOutline is the whole triangle, traced apex, bottom-right, bottom-left.
        pathOutline.moveTo(pathBounds.left + additionalOffset, pathBounds.top);
        pathOutline.lineTo(pathBounds.right, pathBounds.bottom);
        pathOutline.lineTo(pathBounds.left, pathBounds.bottom);
        pathOutline.close();

        pathH2 = new Path(); // height from the bottom right vertex to the left side

        pathH2.moveTo(pointP.x, pointP.y);
        pathH2.lineTo(pathBounds.right, pathBounds.bottom);
    }

    @Override
    public void setFocusVariableType(int i) {
        // The argument is an ordinal into TriangleProperty.values(), so an out-of-range value
        // throws. invalidate schedules the redraw that applies the new highlight.
        this.focusVariable = TriangleProperty.values()[i];
        invalidate();
    }
}
