/*
 * Draws a right triangle fitted to the view, with the right angle at the bottom-left, legs
 * labelled a and b and hypotenuse c. setFocusVariableType stores a TriangleProperty and requests a
 * redraw; onDraw then calls drawTriangle, which redraws the figure and traces the matching side in
 * tickPaint with end ticks.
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
import app.triangle2.TriangleProperty;

public class TriangleView10 extends BaseShapeView {

    protected final float density;
    protected Paint strokePaint = ChartPaints.primaryStroke();
    protected Paint fillPaint = ChartPaints.primaryText();
    protected Paint arcPaint = ChartPaints.primaryMediumStroke();
    protected Paint tickPaint = ChartPaints.tick();
    protected Paint labelPaint25 = ChartPaints.label();
    protected Paint highlightPaint = ChartPaints.primaryStrokeLight();
    private TriangleProperty side;
    private int tickLength = 6;

    protected Rect bounds = new Rect();
    protected RectF boundsF = new RectF();

    public TriangleView10(
            Context context,
            DiagramModel dataModel
    ) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
    }

    private void drawTriangle(Canvas canvas) {
        final float density = this.density;
        final int actualWidth = getWidth();
        // Five scaled units are taken off the height before fitting, which leaves a strip below
        // the figure.
        final int actualHeight = getHeight() - (ChartPaints.scale(5));
        final int smallestSize = Math.min(actualWidth, actualHeight);
        final int size = this.size;
        final float textSize = 20f * density;
        final int textPadding = ChartPaints.scale(30);
        // Bounds are the centred square of side smallestSize, inset by size and widened by
        // textPadding on the left and right; the legs lie along the left and bottom edges.
        bounds.set(
                (actualWidth - smallestSize) / 2 + size - textPadding,
                (actualHeight - smallestSize) / 2 + size,
                (actualWidth - smallestSize) / 2 + smallestSize - size + textPadding,
                (actualHeight - smallestSize) / 2 + smallestSize - size
        );
        boundsF.set(
                bounds.left - textSize / 2,
                bounds.bottom - textSize / 2,
                bounds.left + textSize / 2,
                bounds.bottom + textSize / 2
        );

        // Vertices run top-left, bottom-right, bottom-left; close adds the left leg.
        var triangle = new Path();
        triangle.moveTo(bounds.left, bounds.top);
        triangle.lineTo(bounds.right, bounds.bottom);
        triangle.lineTo(bounds.left, bounds.bottom);
        triangle.close();

        // Filled first and stroked second so the fill does not cover the outline.
        canvas.drawPath(triangle, fillPaint);
        canvas.drawPath(triangle, strokePaint);

        var base = new Path();
        base.moveTo(bounds.left, bounds.bottom);
        base.lineTo(bounds.right, bounds.bottom);

        // SideA and SideB mark the legs with end ticks of 5 pixels each way, perpendicular to the
        // leg and not scaled by density.
        if (side == TriangleProperty.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, tickPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, tickPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, tickPaint);
        }
        if (side == TriangleProperty.SideB) {
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, tickPaint);
            canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, tickPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, tickPaint);
        }
        // The hypotenuse ticks are short slanted strokes, 2 pixels across and 3 pixels vertically
        // each way, crossing the line at each end.
        if (side == TriangleProperty.SideC) {
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, tickPaint);
            canvas.drawLine(bounds.left - 2, bounds.top + 3, bounds.left + 2, bounds.top - 3, tickPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, tickPaint);
        }

        // Each label is laid on a path along its side and shifted 5 dp off the line so it clears
        // the stroke.
        canvas.drawTextOnPath("a", base, 0f, -5f * density, labelPaint25);
        var column = new Path();
        column.moveTo(bounds.left, bounds.bottom);
        column.lineTo(bounds.left, bounds.top);
        canvas.drawTextOnPath("b", column, 0f, -5f * density, labelPaint25);
        var hypot = new Path();
        hypot.moveTo(bounds.left, bounds.top);
        hypot.lineTo(bounds.right, bounds.bottom);

        canvas.drawTextOnPath("c", hypot, 0f, -5f * density, labelPaint25);

        hypot.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTriangle(canvas);
    }

    @Override
    public void setFocusVariableType(int ctrlID) {
        // ctrlID indexes TriangleProperty.values(), so an out-of-range value throws
        // ArrayIndexOutOfBoundsException; before any call side is null and no side is highlighted.
        this.side = TriangleProperty.values()[ctrlID];

        invalidate();
    }
}
