/*
 * Draws a rectangle fitted to the view with its rising diagonal, a right-angle marker, the arcs
 * for the two angles the diagonal forms, and the labels a, b, d, α and β. setFocusVariableType
 * stores a ParallelogramQuantity and requests a redraw; onDraw then calls drawCircle, which
 * overlays the matching element in tickPaint. boundsF is a shared scratch rectangle, so each arc
 * must follow the set call that centres it on its corner.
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
import app.triangle2.ParallelogramQuantity;
import math.MathUtils;
import math.TrigFunction;

public class CircleView2 extends BaseShapeView {


    protected final float density;
    protected Paint strokePaint = ChartPaints.primaryStroke();
    protected Paint fillPaint = ChartPaints.primaryText();
    protected Paint arcPaint = ChartPaints.primaryMediumStroke();
    protected Paint tickPaint = ChartPaints.tick();
    protected Paint labelPaint26 = ChartPaints.label();
    protected Paint highlightPaint = ChartPaints.primaryStrokeLight();
    /**
     * Quantity to highlight; null until setFocusVariableType runs, so no highlight branch matches.
     */
    private ParallelogramQuantity side;
    private int tickLength = 6;

    protected Rect bounds = new Rect();
    protected RectF boundsF = new RectF();

    public CircleView2(
            Context context,
            DiagramModel dataModel
    ) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
    }

    private void drawCircle(Canvas canvas) {
        final float density = this.density;
        final int actualWidth = getWidth();
        final int actualHeight = getHeight();
        // The figure fits the centred square of side smallestSize, inset by size on every side and
        // widened by textPadding on the left and right.
        final int smallestSize = Math.min(actualWidth, actualHeight);
        final int size = this.size;
        final float textSize = 40f * density;
        final int textPadding = ChartPaints.scale(30);
        float minSize = this.minSize;
        // For an 800 by 600 view with size 40 and textPadding 60, smallestSize is 600, so bounds
        // becomes left 80, top 40, right 720, bottom 560.
        bounds.set(
                (actualWidth - smallestSize) / 2 + size - textPadding,
                (actualHeight - smallestSize) / 2 + size,
                (actualWidth - smallestSize) / 2 + smallestSize - size + textPadding,
                (actualHeight - smallestSize) / 2 + smallestSize - size
        );
        boundsF.set(
                bounds.right - minSize,
                bounds.bottom - minSize,
                bounds.right + minSize,
                bounds.bottom + minSize
        );
        float a = bounds.right - bounds.left;
        float b = bounds.bottom - bounds.top;
        // The angle between base and diagonal comes from the tangent b / a and is passed to
        // drawArc as degrees; in the example b / a is 520 / 640.
        var angle = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, b / a);
        canvas.drawRect(bounds, fillPaint);
        canvas.drawRect(bounds, strokePaint); // Ограничительная рамка со сплошным контуром
        if (side == ParallelogramQuantity.Area) {
            canvas.drawRect(bounds, highlightPaint);
            canvas.drawRect(bounds, tickPaint);
        }

        // Canvas angles run clockwise from the positive x axis, so 180 to 270 is the quarter
        // inside the rectangle at the bottom-right corner.
        canvas.drawArc(boundsF, 180f, 90f, true, arcPaint);
        boundsF.set(
                bounds.left - minSize,
                bounds.bottom - minSize,
                bounds.left + minSize,
                bounds.bottom + minSize
        );
        // From 360 - angle to 360 spans the α wedge between the diagonal and the base.
        canvas.drawArc(boundsF, 360f - (float) angle, (float) angle, true, strokePaint);
        boundsF.set(
                bounds.right - minSize,
                bounds.top - minSize,
                bounds.right + minSize,
                bounds.top + minSize
        );
        // At the top-right corner the diagonal leaves at 180 - angle, so starting straight down at
        // 90 and sweeping 90 - angle marks β.
        canvas.drawArc(boundsF, 90f, 90f - (float) angle, false, strokePaint);


        if (side == ParallelogramQuantity.Diagonal) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, tickPaint);
            canvas.drawLine(bounds.right - 5, bounds.top - 5, bounds.right + 5, bounds.top + 5, tickPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 5, bounds.left + 5, bounds.bottom + 5, tickPaint);
        } else {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, strokePaint);
        }


        var hypot = new Path();
        hypot.moveTo(bounds.left, bounds.bottom);
        hypot.lineTo(bounds.right, bounds.top);
        canvas.drawTextOnPath("d", hypot, 0f, -5f * density, labelPaint26);

        var base = new Path();
        base.moveTo(bounds.left, bounds.bottom);
        base.lineTo(bounds.right, bounds.bottom);
        // Side focus draws that side in tickPaint with end ticks of 5 pixels each way, not scaled
        // by density.
        if (side == ParallelogramQuantity.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, tickPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, tickPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, tickPaint);
        }
        if (side == ParallelogramQuantity.SideB) {
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, tickPaint);
            canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, tickPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, tickPaint);
        }

        canvas.drawTextOnPath("a", base, 0f, -5f * density, labelPaint26);
        var column = new Path();
        column.moveTo(bounds.left, bounds.bottom);
        column.lineTo(bounds.left, bounds.top);
        canvas.drawTextOnPath("b", column, 0f, -5f * density, labelPaint26);

        // Re-centred on the bottom-left corner, because the β arc left boundsF at the top-right.
        boundsF.set(
                bounds.left - minSize,
                bounds.bottom - minSize,
                bounds.left + minSize,
                bounds.bottom + minSize
        );
        if (side == ParallelogramQuantity.Alpha) {
            canvas.drawArc(boundsF, 360f - (float) angle, (float) angle, true, tickPaint);
        }

        boundsF.set(
                bounds.right - minSize,
                bounds.top - minSize,
                bounds.right + minSize,
                bounds.top + minSize
        );
        if (side == ParallelogramQuantity.Beta) {
            canvas.drawArc(boundsF, 90f, 90f - (float) angle, true, tickPaint);
        }

        // Drawn after the diagonal and labels so the outline stays on top.
        if (side == ParallelogramQuantity.Perimeter || side == ParallelogramQuantity.Area) {
            canvas.drawRect(bounds, tickPaint);
        }

        canvas.drawText("α", bounds.left + textSize / 2, bounds.bottom - 5, labelPaint);
        canvas.drawText("β", bounds.right - textSize / 4, bounds.top + textSize - 10f * density, labelPaint);
        column.reset();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCircle(canvas);
    }

    @Override
    public void setFocusVariableType(int ctrlID) {
        // ctrlID indexes ParallelogramQuantity.values(), so a value outside 0 to the constant
        // count minus 1 throws ArrayIndexOutOfBoundsException; invalidate schedules onDraw with
        // the new focus.
        this.side = ParallelogramQuantity.values()[ctrlID];

        invalidate();
    }
}
