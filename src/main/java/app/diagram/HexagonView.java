/*
 * Draws a flat-topped regular hexagon and overlays marks for the PolygonProperty in focus: an
 * accented fill or outline, an inscribed or circumscribed circle with its radius, the bottom side,
 * or one of two diagonals. onSizeChanged fits a centred square into the view and derives from it
 * the half-height and side length that drawHexagon uses for every vertex, so it has to run before
 * the first draw. setFocusVariableType maps a position to a PolygonProperty and requests a redraw.
 * Until it is called the focus is null, so only the plain hexagon and its labels are drawn.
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
import app.triangle2.PolygonProperty;

public class HexagonView extends BaseShapeView {

    /**
     * Null until setFocusVariableType runs, and then no focus branch in drawHexagon matches.
     */
    private PolygonProperty focusType;
    /**
     * Side length a of the hexagon, and also the horizontal step between vertex columns.
     */
    float sideSpan;
    /**
     * Holds half the bounds height, which is the distance from the centre to the flat top and
     * bottom sides; the Inradius circle is drawn with this radius.
     */
    float circumradius, strokeWidth;
    int viewWidth, viewHeight;
    float edgeLength;
    protected Paint edgePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint gridPaint = ChartPaints.createMediumStrokePaint();
    protected Paint accentPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint fillAccentPaint = ChartPaints.createFillAccentPaint();
    private int sizeLimit = 50;
    /**
     * Field initializers run after the super constructor, so getContext() is already usable here;
     * the value converts dp to pixels.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Allocated once and reset in place on every size change.
     */
    protected Rect bounds;
    protected RectF arcBounds;



    public HexagonView(Context context, DiagramModel type) {
        super(context);
        // Converts the 50 dp default to pixels, e.g. 100 at density 2.
        this.sizeLimit = (int)(sizeLimit * density);
        bounds = new Rect();
        arcBounds = new RectF();
    }

    /**
     * Vertices run clockwise from the top-left at x offsets s, 2s, 2.5s, 2s, s, 0.5s from
     * bounds.left. Because onSizeChanged moves left back by s/2, the leftmost vertex lands on the
     * square's original left edge.
     */
    private void drawHexagon(Canvas canvas){
        Path hexagonPath = new Path();
        hexagonPath.moveTo(bounds.left + sideSpan, bounds.top );
        hexagonPath.lineTo(bounds.left + sideSpan *2, bounds.top );
        hexagonPath.lineTo(bounds.left + sideSpan *2.5f, bounds.top + circumradius);
        hexagonPath.lineTo(bounds.left + sideSpan *2, bounds.top + circumradius * 2);
        hexagonPath.lineTo(bounds.left + sideSpan, bounds.top + circumradius * 2);
        hexagonPath.lineTo(bounds.left + sideSpan *0.5f, bounds.top + circumradius);
        hexagonPath.close();
        if(focusType == PolygonProperty.Area){
            canvas.drawPath(hexagonPath, fillAccentPaint);
            canvas.drawPath(hexagonPath, accentPaint);
        } else {
            canvas.drawPath(hexagonPath, fillPaint);
            canvas.drawPath(hexagonPath, edgePaint);
        }
        // Drawn after the normal fill and edge, so the thick stroke sits on top of them.
        if (focusType == PolygonProperty.Perimeter) {
            canvas.drawPath(hexagonPath, accentPaint);
        }

        // The centre is (left + 1.5s, top + c). A circle of radius c touches all six sides, and
        // the radius line runs left to right from that circle to the centre, with 5-pixel tick
        // marks at both ends.
        if (focusType == PolygonProperty.Inradius){
            canvas.drawCircle(bounds.left + sideSpan + sideSpan * 0.5f,
                    bounds.top + circumradius, circumradius, accentPaint);
            Path linePath = new Path();
            linePath.moveTo(bounds.left + sideSpan + sideSpan * 0.5f - circumradius, bounds.top + circumradius);
            linePath.lineTo(bounds.left + sideSpan + sideSpan * 0.5f, bounds.top + circumradius);
            canvas.drawPath(linePath, accentPaint);
            canvas.drawLine(bounds.left + sideSpan + sideSpan * 0.5f - circumradius, bounds.top + circumradius - 5,
                    bounds.left + sideSpan + sideSpan * 0.5f - circumradius, bounds.top + circumradius + 5, accentPaint);
            canvas.drawLine(bounds.left + sideSpan + sideSpan * 0.5f, bounds.top + circumradius - 5,
                    bounds.left + sideSpan + sideSpan * 0.5f, bounds.top + circumradius + 5, accentPaint);
            // Because the path runs left to right, the negative vertical offset puts the label
            // above the line.
            canvas.drawTextOnPath("r", linePath, 0, density * -5, textPaint);
        }

        // The middle vertices lie at 0.5s and 2.5s, which is s away from the centre at 1.5s, so s
        // is the radius through every vertex.
        if (focusType == PolygonProperty.Circumradius){
            canvas.drawCircle(bounds.left + sideSpan + sideSpan * 0.5f,
                    bounds.top + circumradius, sideSpan, accentPaint);
            Path linePath = new Path();
            linePath.moveTo(bounds.left + sideSpan + sideSpan * 0.5f - sideSpan, bounds.top + circumradius);
            linePath.lineTo(bounds.left + sideSpan + sideSpan * 0.5f, bounds.top + circumradius);
            canvas.drawPath(linePath, accentPaint);
            canvas.drawLine(bounds.left + sideSpan + sideSpan * 0.5f - sideSpan, bounds.top + circumradius - 5,
                    bounds.left + sideSpan + sideSpan * 0.5f - sideSpan, bounds.top + circumradius + 5, accentPaint);
            canvas.drawLine(bounds.left + sideSpan + sideSpan * 0.5f, bounds.top + circumradius - 5,
                    bounds.left + sideSpan + sideSpan * 0.5f, bounds.top + circumradius + 5, accentPaint);
            canvas.drawTextOnPath("R", linePath, 0, density * -5, textPaint);
        }

        // The bottom edge carries the "a" label under every focus, but gets tick marks only for
        // Side.
        Path sidePath = new Path();
        sidePath.moveTo(bounds.left + sideSpan, bounds.top + circumradius * 2);
        sidePath.lineTo(bounds.left + sideSpan*2, bounds.top + circumradius * 2);
        if (focusType == PolygonProperty.Side) {
            canvas.drawPath(sidePath, accentPaint);
            canvas.drawLine(bounds.left + sideSpan, bounds.top + circumradius * 2 - 5,
                    bounds.left + sideSpan, bounds.top + circumradius * 2 + 5, accentPaint);
            canvas.drawLine(bounds.left + sideSpan * 2, bounds.top + circumradius * 2 - 5,
                    bounds.left + sideSpan * 2, bounds.top + circumradius * 2 + 5, accentPaint);
        }
        canvas.drawTextOnPath("a", sidePath, 0, density * -5, textPaint);

        // Runs from the top-left vertex to the bottom-right vertex through the centre, which gives
        // the long diagonal 2s.
        Path diagonalPath1 = new Path();
        diagonalPath1.moveTo(bounds.left + sideSpan, bounds.top );
        diagonalPath1.lineTo(bounds.left + sideSpan*2, bounds.top + circumradius * 2);
        if (focusType == PolygonProperty.DiagonalLong) {
            canvas.drawPath(diagonalPath1, accentPaint);
        } else {
            canvas.drawPath(diagonalPath1, edgePaint);
        }
        canvas.drawTextOnPath("d₁", diagonalPath1, 0, density * -5, textPaint);

        // Runs from the top-left vertex to the right middle vertex: dx = 1.5s and dy = c =
        // (√3/2)s, so its length is √3·s.
        Path diagonalPath2 = new Path();
        diagonalPath2.moveTo(bounds.left + sideSpan, bounds.top );
        diagonalPath2.lineTo(bounds.left + sideSpan * 2.5f, bounds.top + circumradius);
        if (focusType == PolygonProperty.DiagonalShort) {
            canvas.drawPath(diagonalPath2, accentPaint);
        } else {
            canvas.drawPath(diagonalPath2, edgePaint);
        }

        canvas.drawTextOnPath("d₂", diagonalPath2, 0, density * -5, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base drawing goes first so the hexagon is painted over it.
        super.onDraw(canvas);
        drawHexagon(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Calculate dimensions
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The square is centred on the longer axis, e.g. a 1080×800 view gives min 800 and a
        // 140-pixel horizontal margin.
        int min = Math.min(viewWidth, viewHeight);
        int padding = size * 3;

        // This and edgeLength are fixed dp sizes converted to pixels.
        strokeWidth = 20 * density;
        edgeLength = 30 * density;
        bounds.set((viewWidth - min) / 2 + padding,
                (viewHeight - min) / 2 + padding,
                (viewWidth - min) / 2 + min - padding,
                (viewHeight - min) / 2 + min - padding);

        // A strokeWidth-sized square centred on the bottom-left corner, taken before bounds.left
        // is shifted.
        arcBounds.set(bounds.left - strokeWidth/2, bounds.bottom - strokeWidth/2,
                bounds.left + strokeWidth/2, bounds.bottom + strokeWidth/2);

        // Integer division truncates odd heights. For example, a height of 200 gives c = 100 and s
        // = 200/√3 ≈ 115.47.
        circumradius =  (bounds.height()/2);
        // solve the side length from the height across the flat sides
        sideSpan = (float) ((2 * circumradius) / Math.sqrt(3));
        //set bounds to contain all vertices
        bounds.left -= sideSpan/2;
        bounds.height();

    }

    @Override
    public void setFocusVariableType(int pos){
        // pos must be a valid PolygonProperty ordinal, otherwise values()[pos] throws
        // ArrayIndexOutOfBoundsException. invalidate() schedules onDraw with the new focus.
        focusType = PolygonProperty.values()[pos];
        invalidate();
    }
}
