/*
 * Draws an ellipse with its semi-axes a and b as labelled lines from the centre.
 * setFocusVariableType stores an EllipseParameter by ordinal and invalidates the view. Each draw
 * then rebuilds the layout from the current size and highlights the outline, the filled area or
 * one axis.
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
import app.triangle2.EllipseParameter;

public class EllipseView extends BaseShapeView {
    /**
     * Pixels per dp, used to turn the 10 dp inset and the 5 dp label lift into pixels.
     */
    protected final float density;
    protected Paint strokePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint outlinePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint15 = ChartPaints.createCenteredTextPaint();
    protected Paint fillPaint = ChartPaints.createFillPaint();
    private EllipseParameter mode;
    private int margin = 6;
    protected Rect bounds = new Rect();
    protected RectF boundsF = new RectF();

    public EllipseView(Context context, DiagramModel diagramModel) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
    }

    // Draws the ellipse with its semi-axes a and b
    private void drawEllipse(Canvas canvas) {
        int cx = getWidth();
        int cy = getHeight();
        int height = Math.min(cx, cy);
        int width = Math.min(cx, cy);
        int offset = (int) (10 * density);
        int advance = ChartPaints.scale(20);
        // Starts from a square of the smaller view side, centred and inset by offset on every
        // side, then pushes left and right outward by advance. For a 400x300 view at density 2 the
        // side is 300 and the offset is 20, so top is 20, bottom is 280, left is 70 - advance and
        // right is 330 + advance.
        bounds.set(
                (cx - width) / 2 + offset - advance,
                (cy - height) / 2 + offset,
                (cx - width) / 2 + width - offset + advance,
                (cy - height) / 2 + height - offset);

        boundsF.set(bounds);

        // Integer halves of the box locate its centre: halfA is the horizontal radius a and halfB
        // the vertical radius b.
        int halfA = (bounds.right - bounds.left) / 2;
        int halfB = (bounds.bottom - bounds.top) / 2;

        canvas.drawOval(boundsF, outlinePaint);
        canvas.drawOval(boundsF, strokePaint);
        //Draw circumference
        if (mode == EllipseParameter.Perimeter) {
            canvas.drawOval(boundsF, highlightPaint);
        }
        // The fill goes first and the thick outline after it, so the outline stays visible on top
        // of the fill.
        if (mode == EllipseParameter.Area) {
            canvas.drawOval(boundsF, fillPaint);
            canvas.drawOval(boundsF, highlightPaint);
        }

        // Both axis paths start at the centre: b runs up to the top edge and a runs right to the
        // right edge. Each label follows its path, lifted 5 dp off the line.
        Path pathB = new Path();
        pathB.moveTo(bounds.left + halfA, bounds.bottom - halfB);
        pathB.lineTo(bounds.left + halfA, bounds.top);
        if (mode == EllipseParameter.SemiMinorAxis) {
            canvas.drawPath(pathB, highlightPaint);
        } else {
            canvas.drawPath(pathB, strokePaint);
        }
        canvas.drawTextOnPath("b", pathB, 0, -5 * density, labelPaint15);

        Path pathA = new Path();
        pathA.moveTo(bounds.left + halfA, bounds.bottom - halfB);
        pathA.lineTo(bounds.right, bounds.bottom - halfB);
        if (mode == EllipseParameter.SemiMajorAxis) {
            canvas.drawPath(pathA, highlightPaint);
        } else {
            canvas.drawPath(pathA, strokePaint);
        }
        canvas.drawTextOnPath("a", pathA, 0, -5 * density, labelPaint15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawEllipse(canvas);
    }

    @Override
    public void setFocusVariableType(int focusVariableType) {
        // An ordinal outside EllipseParameter.values() throws ArrayIndexOutOfBoundsException;
        // invalidate schedules a redraw in the new mode.
        mode = EllipseParameter.values()[focusVariableType];
        invalidate();
    }
}
