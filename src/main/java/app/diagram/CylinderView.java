/*
 * Draws a labeled cylinder diagram on an Android view: a rectangle for the side with flattened
 * ellipses for the two caps, plus a diagonal b, radius r, height h, angle α and, on request, a
 * diameter d. onSizeChanged computes the layout fields (bounds, widths, angle sweep), and onDraw
 * reads them on every pass through drawShape, so a view must be sized before it draws
 * meaningfully. setFocusVariableType picks one SolidQuantity to emphasise and triggers a redraw.
 * drawShape paints the base figure first and then restrokes or fills the chosen part on top.
 * bottomOval is shared scratch geometry, rewritten several times within one drawShape call.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.SolidQuantity;
import math.MathUtils;
import math.TrigFunction;

public class CylinderView extends BaseShapeView {
    protected Paint innerPaint = ChartPaints.createThinPrimaryStrokePaint();

    protected Paint outlinePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint fillPaint = ChartPaints.createMediumStrokePaint();
    protected Paint dimensionPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint9 =  ChartPaints.createCenteredTextPaint();
    protected Paint highlightPaint = ChartPaints.createHighlightFillPaint();
    protected Paint linePaint7 = ChartPaints.createDashedPrimaryPaint();
    protected Paint angleHighlightPaint = ChartPaints.createThickDashedSeriesPaint();

    /**
     * Horizontal distance from bounds.left to the vertical axis line; onSizeChanged sets it to
     * half the rectangle width, so before the first sizing it is 0.
     */
    private float centerOffset = 0f;
    /**
     * Screen density multiplier used to turn dp sizes into pixels, e.g. with density 2.0 the 20*dp
     * cap half-height becomes 40 px; getContext() is usable here because field initializers run
     * after super(context).
     */
    protected final float dp = getContext().getResources().getDisplayMetrics().density;
    /**
     * Stays null until setFocusVariableType is called; with null no emphasis branch in drawShape
     * matches and only the plain figure is drawn.
     */
    private SolidQuantity focusVariable;

    protected Rect bounds;
    protected RectF bottomOval;
    protected RectF topOval;

    float rectHeight;
    float angleSweep;
    float baseLength;
    int viewWidth, viewHeight;
    float markerSize, labelSize;
    private  int padding = 6;
    public CylinderView(Context context, DiagramModel model) {
        super(context);

        centerOffset *= dp;
        bounds = new Rect();
        bottomOval = new RectF();
        topOval = new RectF();
    }

    private void drawShape(Canvas canvas) {


        //Outline
        Path outline = new Path();
        outline.moveTo(bounds.left, bounds.top);
        outline.lineTo(bounds.right, bounds.top);
        outline.lineTo(bounds.right, bounds.bottom);
        outline.lineTo(bounds.left, bounds.bottom);
        outline.close();


        canvas.drawPath(outline, outlinePaint);

        // Caps are ellipses spanning the full rectangle width and 40dp tall, centred on the bottom
        // and top edges; this reset must run on every draw because bottomOval is overwritten
        // further down and would otherwise keep the small marker rectangle from the previous pass.
        bottomOval.set(bounds.left, bounds.bottom-20*dp, bounds.right, bounds.bottom+20*dp);
        topOval.set(bounds.left, bounds.top-20*dp, bounds.right, bounds.top+20*dp);


        canvas.drawOval(bottomOval, outlinePaint);
        canvas.drawOval(bottomOval, innerPaint);

        canvas.drawOval(topOval, outlinePaint);
        canvas.drawOval(topOval, innerPaint);


        Path leftEdge = new Path();
        leftEdge.moveTo(bounds.left, bounds.bottom);
        leftEdge.lineTo(bounds.left, bounds.top);

        canvas.drawPath(leftEdge, innerPaint);

        Path rightEdge = new Path();
        rightEdge.moveTo(bounds.right, bounds.top);
        rightEdge.lineTo(bounds.right, bounds.bottom);


        canvas.drawPath(rightEdge, innerPaint);

        Path topEdge = new Path();
        topEdge.moveTo(bounds.left, bounds.top);
        topEdge.lineTo(bounds.right, bounds.top);

        canvas.drawPath(topEdge, linePaint7);

        // At most one branch of this chain runs per draw; each fills with highlightPaint first and
        // strokes afterwards, so outlines are painted over the fill.
        if(focusVariable == SolidQuantity.AreaCrossSection) {
            canvas.drawPath(outline, highlightPaint);
            canvas.drawPath(outline, dimensionPaint);
            // The caps are restroked after the rectangle fill so their outlines are painted over
            // it.
            canvas.drawOval(bottomOval, innerPaint);
            canvas.drawOval(topOval, innerPaint);
        }

        else if(focusVariable == SolidQuantity.PerimeterBase) {
            canvas.drawOval(bottomOval, dimensionPaint);
        }


        else if(focusVariable == SolidQuantity.AreaBase) {
            canvas.drawOval(bottomOval, highlightPaint);
            canvas.drawOval(bottomOval, dimensionPaint);
        }
        else if(focusVariable == SolidQuantity.Area || focusVariable == SolidQuantity.Volume) {
            canvas.drawOval(bottomOval, highlightPaint);
            canvas.drawOval(topOval, highlightPaint);
            canvas.drawPath(outline, highlightPaint);
            canvas.drawOval(bottomOval, dimensionPaint);
            canvas.drawOval(topOval, dimensionPaint);
            canvas.drawPath(leftEdge, dimensionPaint);
            canvas.drawPath(rightEdge, dimensionPaint);
            canvas.drawPath(topEdge, linePaint7);
        }
        else if(focusVariable == SolidQuantity.AreaLateral) {
            canvas.drawOval(bottomOval, highlightPaint);

            canvas.drawPath(outline, highlightPaint);
            canvas.drawOval(bottomOval, innerPaint);
            canvas.drawOval(topOval, dimensionPaint);
            canvas.drawOval(topOval, outlinePaint);
            canvas.drawOval(bottomOval, dimensionPaint);
            canvas.drawPath(leftEdge, dimensionPaint);
            canvas.drawPath(rightEdge, dimensionPaint);
            canvas.drawPath(topEdge, linePaint7);
        }


        Path bottomEdge = new Path();
        bottomEdge.moveTo(bounds.left, bounds.bottom);
        bottomEdge.lineTo(bounds.right, bounds.bottom);

        canvas.drawPath(bottomEdge, linePaint7);


        // bottomOval now becomes the bounding square of the angle marker at the bottom-right
        // corner, with a radius of markerSize.
        bottomOval.set(bounds.right - markerSize, bounds.bottom - markerSize, bounds.right + markerSize, bounds.bottom + markerSize);


        // The arc starts pointing left (180°) and sweeps clockwise, which is upward on screen, by
        // angleSweep toward the diagonal that runs to the top-left corner.
        if(focusVariable == SolidQuantity.AngleCrossSection)
            canvas.drawArc(bottomOval, 180f, angleSweep, true, angleHighlightPaint);
        else
            canvas.drawArc(bottomOval, 180f, angleSweep, true, linePaint7);


        bottomOval.set(bounds.left + centerOffset - markerSize, bounds.top - markerSize, bounds.left + centerOffset + markerSize, bounds.top + markerSize);

        Path centerLine = new Path();
        centerLine.moveTo(bounds.left + centerOffset, bounds.bottom);
        centerLine.lineTo(bounds.left + centerOffset, bounds.top);
        canvas.drawPath(centerLine, linePaint7);


        bottomOval.set(bounds.left + centerOffset - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + centerOffset + markerSize / 2, bounds.bottom + markerSize / 2);

        // Runs from the left edge to the horizontal centre, since right - baseLength/2 equals left
        // + baseLength/2.
        Path radiusLine = new Path();
        radiusLine.moveTo(bounds.left, bounds.bottom);
        radiusLine.lineTo(bounds.right - baseLength/2, bounds.bottom);



        if (focusVariable == SolidQuantity.Radius) {
            canvas.drawPath(radiusLine, dimensionPaint);
            // Tick marks are ±5 raw pixels, not scaled by dp.
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, dimensionPaint);
            canvas.drawLine(bounds.right - baseLength / 2, bounds.bottom - 5, bounds.right - baseLength / 2, bounds.bottom + 5, dimensionPaint);


        }

        Path diagonal = new Path();
        diagonal.moveTo(bounds.left, bounds.top);
        diagonal.lineTo(bounds.right, bounds.bottom);

        if (focusVariable == SolidQuantity.DiagonalCrossSection)
            canvas.drawPath(diagonal, angleHighlightPaint);
        else
            canvas.drawPath(diagonal, linePaint7);
        // The label sits 20dp along the diagonal and 5dp above it, because a negative vertical
        // offset moves text above a left-to-right path.
        canvas.drawTextOnPath("b", diagonal, 20*dp, -5*dp, labelPaint9);

        // With Diameter focus the r label is skipped: "d" is drawn on a path with the same start
        // point and offset, so the two labels would overlap.
        if (focusVariable != SolidQuantity.Diameter)
            canvas.drawTextOnPath("r", radiusLine, 0, -5*dp, labelPaint9);


        Path heightLine = new Path();
        heightLine.moveTo(bounds.left, bounds.bottom);
        heightLine.lineTo(bounds.left, bounds.top);


        canvas.drawTextOnPath("h", centerLine, 0, -5*dp, labelPaint9);

        if (focusVariable == SolidQuantity.Height) {
            canvas.drawPath(centerLine, angleHighlightPaint);
            canvas.drawLine(bounds.left + centerOffset - 5, bounds.top, bounds.left + centerOffset + 5, bounds.top, dimensionPaint);
            canvas.drawLine(bounds.left + centerOffset - 5, bounds.bottom, bounds.left + centerOffset + 5, bounds.bottom, dimensionPaint);
        }

         // Places α just left of and above the bottom-right corner where the angle arc is drawn.
         canvas.drawText("\u03B1",  bounds.right - labelSize / 2, bounds.bottom - labelSize / 8, labelPaint);


        if (focusVariable == SolidQuantity.Diameter) {

            // heightLine is reused for the full bottom edge, which serves as the diameter segment.
            heightLine = new Path();
            heightLine.moveTo(bounds.left, bounds.bottom);
            heightLine.lineTo(bounds.right, bounds.bottom);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, dimensionPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, dimensionPaint);

            canvas.drawPath(heightLine, angleHighlightPaint);
            canvas.drawTextOnPath("d", heightLine, 0, -5*dp, labelPaint9);
        }

        // Clears whichever path heightLine refers to at this point, the height path or the
        // diameter path.
        heightLine.reset();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawShape(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The layout uses the largest centred square; for a 400×600 px view with dp 1, dim is 400
        // and the square's top starts 100 px down.
        int dim = Math.min(viewWidth, viewHeight);

        int EDGE_MARGIN = (int) (25 * dp);
        markerSize = 30 * dp;

        int rectThickness = ChartPaints.scale(5);
        labelSize = 30 * dp;

        // The square is inset by EDGE_MARGIN on every side and widened by rectThickness on the
        // left and right; in the example above this gives top 125, bottom 475, left 25 - t, right
        // 375 + t, where t is rectThickness.
        bounds.set((viewWidth - dim) / 2 + EDGE_MARGIN - rectThickness,
                (viewHeight - dim) / 2 + EDGE_MARGIN,
                (viewWidth - dim) / 2 + dim - EDGE_MARGIN + rectThickness,
                (viewHeight - dim) / 2 + dim - EDGE_MARGIN);

        // This value is replaced at the start of every drawShape call before it is drawn.
        bottomOval.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);
        baseLength = bounds.right - bounds.left;
        centerOffset = baseLength / 2;
        rectHeight = bounds.bottom - bounds.top;

        // Uses the height-to-width ratio of the rectangle (350 / (350 + 2t) in the example), which
        // is the slope of the diagonal, so the corner arc follows the diagonal's angle to the
        // bottom edge.
        angleSweep = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, rectHeight / baseLength);

    }

    @Override
    public void setFocusVariableType(int entityID) {
        // The integer is an ordinal of SolidQuantity; a negative or too-large value throws
        // ArrayIndexOutOfBoundsException before the view is redrawn.
        focusVariable = SolidQuantity.values()[entityID];
        // Schedules onDraw so the new emphasis appears.
        invalidate();

    }

}
