/*
 * Draws a regular octagon centred in the view and marks its diagonal, side, span, inradius and
 * circumradius, highlighting whichever one matches the selected TriangleQuantity. onSizeChanged
 * fits the octagon into the largest centred square inset by a 15 dp margin. It then builds every
 * path from that square, so it must run before the first onDraw. setFocusVariableType stores the
 * chosen quantity and invalidates the view. drawFigure then picks the accent or plain paint for
 * each element from that stored value.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.TriangleQuantity;

public class PolygonFigureView extends BaseShapeView {
    protected Paint outlinePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint accentPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint areaPaint = ChartPaints.createAreaPaint();
    /**
     * Display density converts the dp sizes used below into pixels.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    protected Rect bounds;
    /**
     * A square of side pointSize centred on the bottom-left corner of bounds, recomputed on every
     * size change.
     */
    protected RectF pointBounds;

    float pointSize;
    float markerSize;

    int viewWidth, viewHeight;
    private TriangleQuantity variable;
    private Path polygonPath, spanPath, sideSidePath, diagonalPath;
    private Path inradiusPath, circumradiusPath;
    PointF center;
    /**
     * Octagon measurements in pixels, filled in by onSizeChanged.
     */
    float sideLength, circumradius, inradius;

    private int margin = 50;

    public PolygonFigureView(Context context, DiagramModel model) {
        super(context);

        // Compound assignment narrows back to int, so at density 2.625 the value 50 becomes 131.
        margin *= density;
        bounds = new Rect();
        pointBounds = new RectF();
    }

    private void drawFigure(Canvas canvas) {
        // For Area the octagon is tinted and outlined with the accent paint instead of the plain
        // fill and outline.
        if (variable == TriangleQuantity.Area) {
            canvas.drawPath(polygonPath, areaPaint);
            canvas.drawPath(polygonPath, accentPaint);
        } else {
            canvas.drawPath(polygonPath, fillPaint);
            canvas.drawPath(polygonPath, outlinePaint);
        }
        // For Perimeter the accent outline is drawn over the outline already drawn above.
        if (variable == TriangleQuantity.Perimeter) {
            canvas.drawPath(polygonPath, accentPaint);
        }

        if (variable == TriangleQuantity.Diagonal) {
            canvas.drawPath(diagonalPath, accentPaint);
        } else {
            canvas.drawPath(diagonalPath, outlinePaint);
        }
        // The "d" label is drawn whatever is selected, shifted back along the diagonal and off the
        // line.
        canvas.drawTextOnPath("d", diagonalPath, ChartPaints.scale(-20), ChartPaints.scale(-5), textPaint);

        if (variable == TriangleQuantity.Side) {
            canvas.drawPath(sideSidePath, accentPaint);
        }
        canvas.drawTextOnPath("a", sideSidePath, 0, ChartPaints.scale(-5), textPaint);


        // When either radius is selected, its circle and radius line replace the span line, so the
        // span and its "S" label are not drawn.
        if (variable == TriangleQuantity.Inradius) {
            canvas.drawPath(inradiusPath, accentPaint);
            // The circle is pulled in by one scaled unit so its stroke does not sit exactly on the
            // octagon's sides. The circumradius circle below is pushed out by the same amount past
            // the vertices.
            canvas.drawCircle(center.x, center.y, inradius - ChartPaints.scale(1), accentPaint);
            canvas.drawTextOnPath("r", inradiusPath, 0, ChartPaints.scale(-5), textPaint);
        } else if (variable == TriangleQuantity.Circumradius) {
            canvas.drawPath(circumradiusPath, accentPaint);
            canvas.drawCircle(center.x, center.y, circumradius + ChartPaints.scale(1), accentPaint);
            canvas.drawTextOnPath("R", circumradiusPath, 0, ChartPaints.scale(-5), textPaint);
        } else {
            if (variable == TriangleQuantity.Span) {
                canvas.drawPath(spanPath, accentPaint);
            } else {
                canvas.drawPath(spanPath, outlinePaint);
            }
            canvas.drawTextOnPath("S", spanPath, ChartPaints.scale(-30), ChartPaints.scale(-5), textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawFigure(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Example: a 1080×720 view at density 2.625 gives margin 39, so bounds are 219,39 to
        // 861,681, a 642 px square.
        int size = Math.min(viewWidth, viewHeight);
        int margin = (int) (15f*density);

        pointSize = 20f*density;
        markerSize = 30f*density;

        bounds.set(margin + (viewWidth - size) / 2, margin + (viewHeight - size) / 2,
                size - margin + (viewWidth - size) / 2, size - margin + (viewHeight - size) / 2);
        pointBounds.set(bounds.left - pointSize / 2f, bounds.bottom - pointSize / 2f,
                bounds.left + pointSize / 2f, bounds.bottom + pointSize / 2f);

        // Regular octagon fitted to the square bounds
        inradius = bounds.width() / 2;
        // The width is halved in int arithmetic, so 642 gives an inradius of 321. The side of a
        // regular octagon is 2r(√2−1), so r = 100 gives about 82.84.
        sideLength = (float) (inradius * 2.0 * (Math.sqrt(2) - 1.0));
        // The circumradius is side × √((2+√2)/2), about 1.3066 × side; a side of 82.84 gives about
        // 108.24.
        circumradius = (float) (sideLength * Math.sqrt((2 + Math.sqrt(2)) / 2.0));

        center = new PointF(bounds.left + (bounds.right - bounds.left) / 2,
                bounds.top + (bounds.bottom - bounds.top) / 2);

        polygonPath = new Path();
        {
            // The vertices run clockwise from the top edge. Each flat side lies on an edge of
            // bounds, centred on that edge and one side-length long.
            polygonPath.moveTo(center.x - sideLength / 2f, bounds.top);
            polygonPath.lineTo(center.x + sideLength / 2f, bounds.top);
            polygonPath.lineTo(bounds.right, center.y - sideLength / 2f);
            polygonPath.lineTo(bounds.right, center.y + sideLength / 2f);
            polygonPath.lineTo(center.x + sideLength / 2f, bounds.bottom);
            polygonPath.lineTo(center.x - sideLength / 2f, bounds.bottom);
            polygonPath.lineTo(bounds.left, center.y + sideLength / 2f);
            polygonPath.lineTo(bounds.left, center.y - sideLength / 2f);
            polygonPath.close();
        }

        diagonalPath = new Path();
        {
            // The diagonal runs from the top-left vertex to the opposite bottom-right vertex.
            diagonalPath.moveTo(center.x - sideLength / 2f, bounds.top);
            diagonalPath.lineTo(center.x + sideLength / 2f, bounds.bottom);
        }

        spanPath = new Path();
        {
            // The span crosses the centre between the midpoints of the left and right sides, so
            // its length equals the bounds width.
            spanPath.moveTo(bounds.left, center.y);
            spanPath.lineTo(bounds.right, center.y);
        }

        sideSidePath = new Path();
        {
            sideSidePath.moveTo(center.x - sideLength / 2f, bounds.bottom);
            sideSidePath.lineTo(center.x + sideLength / 2f, bounds.bottom);
        }

        inradiusPath = new Path();
        {
            // Runs from the centre to the midpoint of the right side, so its length is the
            // inradius.
            inradiusPath.moveTo(center.x, center.y);
            inradiusPath.lineTo(bounds.right, center.y);
        }

        circumradiusPath = new Path();
        {
            // Runs from the centre to the upper vertex of the right side. Its length is √(r² +
            // (side/2)²), which matches circumradius: √(100² + 41.42²) ≈ 108.24.
            circumradiusPath.moveTo(center.x, center.y);
            circumradiusPath.lineTo(bounds.right, center.y - sideLength / 2f);
        }

    }

    @Override
    public void setFocusVariableType(int variableId) {
        // variableId is used as an ordinal, so an out-of-range value throws. Until the first call
        // variable is null, no highlight branch matches, and the plain drawing with the span line
        // is shown.
        this.variable = TriangleQuantity.values()[variableId];
        this.invalidate();
    }
}
