/*
 * Draws a circle with triangles set inside it: a radius out to the right edge, a triangle from the
 * centre to the circle's bottom and right points, and a smaller shaded triangle cut off by a line
 * from the centre to the middle of the chord. onSizeChanged lays out a square area and rebuilds
 * every path, and drawFigure, called from onDraw, paints them along with an angle wedge and
 * optional letter labels. Which labels appear is fixed at construction from the hint.
 * setFocusVariableType can later change the circle's paint and asks for a redraw.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.diagram.DiagramView;
import app.formula.ChartPaints;
import app.math.units.Hint;
import app.triangle2.CircleQuantity2;
import app.triangle2.TriangleProperty;

public class TriangleView extends DiagramView {

    /**
     * Radius of the angle wedge in pixels, 20 dp, set in onSizeChanged.
     */
    private int arcRadius;
    private Path pathHorizontal;
    /**
     * Half the side of the drawing square, which is also the circle's radius and the offset from
     * bounds.left and bounds.top to the centre.
     */
    private int halfSize;
    private Path pathBaseline;
    private Path pathTriangleA;
    private Path pathDiagonal;
    private Path pathTriangleB;
    private Path pathBottom;
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int strokeWidth = 6;
    private final boolean showSideB;
    private final boolean showHeightA;
    private final boolean showSideA;
    private final boolean showAlpha;
    /**
     * Null until setFocusVariableType is first called; drawFigure then treats it like any value
     * other than Perimeter.
     */
    private CircleQuantity2 focusType;
    /**
     * Square drawing area set in onSizeChanged; every point of the figure is derived from it.
     */
    protected Rect bounds;
    protected RectF arcBounds;

    public TriangleView(Context context, Hint hint) {
        super(context, hint);
        // The four label flags are read once here and stay fixed for the life of the view.
        this.showSideB = hint.matches(TriangleProperty.SideB.ordinal());
        this.showHeightA = hint.matches(TriangleProperty.HeightA.ordinal());
        this.showSideA = hint.matches(TriangleProperty.SideA.ordinal());
        this.showAlpha = hint.matches(TriangleProperty.Alpha.ordinal());
        this.bounds = new Rect();
        this.arcBounds = new RectF();
    }

    /**
     * Paints from the bounds, sizes and paths that onSizeChanged stored, so a size change has to
     * happen before the first draw.
     */
    private void drawFigure(Canvas canvas) {
        Rect bounds1;
        Rect bounds2;
        int left1 = this.bounds.left;
        int halfSize1 = this.halfSize;
        int top = this.bounds.top;
        canvas.drawCircle(halfSize1 + left1, halfSize1 + top, halfSize1, this.textPaint);
        int halfSize2 = this.halfSize / 2;
        int r = this.halfSize;
        // The second circle is filled only when the focus is Perimeter; otherwise it repeats the
        // outline.
        if (this.focusType == CircleQuantity2.Perimeter) {
            bounds2 = this.bounds;
            canvas.drawCircle(r + bounds2.left, r + bounds2.top, r, this.fillPaint);
        } else {
            bounds2 = this.bounds;
            canvas.drawCircle(r + bounds2.left, r + bounds2.top, r, this.textPaint);
        }
        Rect bounds3 = this.bounds;
        int half = this.halfSize;
        int top2 = bounds3.top;
        canvas.drawPoint(half + bounds3.left, half + top2, this.textPaint);
        canvas.drawPath(this.pathHorizontal, this.textPaint);
        canvas.drawPath(this.pathTriangleA, this.textPaint);
        // The small triangle gets its edge first and its fill on top.
        canvas.drawPath(this.pathTriangleB, this.edgePaint);
        canvas.drawPath(this.pathTriangleB, this.fillPaint);
        RectF rectF = this.arcBounds;
        Rect bounds4 = this.bounds;
        int left3 = bounds4.left;
        int half2 = this.halfSize;
        int radius = this.arcRadius;
        int top3 = bounds4.top;
        // The wedge's oval is a square of side twice arcRadius around the centre; with centre
        // (200,150) and arcRadius 40 it runs from (160,110) to (240,190).
        rectF.set((left3 + half2) - radius, (top3 + half2) - radius, left3 + half2 + radius, top3 + half2 + radius);
        if (this.showAlpha) {
            // Android arc angles run clockwise from the positive x axis, so the 0 to 45 degree
            // wedge lies between the horizontal radius and the diagonal, whose end is offset
            // equally right and down from the centre.
            canvas.drawArc(this.arcBounds, 0.0f, 45.0f, true, this.fillPaint);
            Rect bounds = this.bounds;
            // The three labels share one x position but are raised by decreasing scaled offsets,
            // stacking α above a bar above 2.
            canvas.drawText("α", bounds.left + this.halfSize + (this.arcRadius / 3), (bounds.top + this.halfSize + (this.arcRadius / 2)) - ChartPaints.scale(28), this.labelPaint);
            Rect bounds5 = this.bounds;
            canvas.drawText("_", bounds5.left + this.halfSize + (this.arcRadius / 3), (bounds5.top + this.halfSize + (this.arcRadius / 2)) - ChartPaints.scale(26), this.labelPaint);
            Rect bounds6 = this.bounds;
            canvas.drawText("2", bounds6.left + this.halfSize + (this.arcRadius / 3), (bounds6.top + this.halfSize + (this.arcRadius / 2)) - ChartPaints.scale(14), this.labelPaint);
        } else {
            canvas.drawArc(this.arcBounds, 0.0f, 45.0f, true, this.textPaint);
        }
        Path path = new Path();
        Rect bounds7 = this.bounds;
        int left2 = bounds7.left;
        int halfSize3 = this.halfSize;
        int bottom = bounds7.bottom;
        path.moveTo(left2 + halfSize3, bottom);
        bounds1 = this.bounds;
        path.lineTo(bounds1.right, bounds1.top + this.halfSize);
        if (this.showSideB) {
            // A negative vertical offset puts the text above the horizontal radius.
            canvas.drawTextOnPath("r", this.pathHorizontal, 0.0f, this.density * (-5.0f), this.outlinePaint);
        }
        if (this.showHeightA) {
            canvas.drawTextOnPath("a", this.pathDiagonal, ChartPaints.scale(5), ChartPaints.scale(10), this.outlinePaint);
        }
        if (this.showSideA) {
            // The c, bar and 2 are stacked the same way as the angle label, along the chord from
            // the bottom point to the right point.
            canvas.drawTextOnPath("c", this.pathBottom, ChartPaints.scale(15), ChartPaints.scale(-16), this.outlinePaint);
            canvas.drawTextOnPath("_", this.pathBottom, ChartPaints.scale(15), ChartPaints.scale(-14), this.outlinePaint);
            canvas.drawTextOnPath("2", this.pathBottom, ChartPaints.scale(15), ChartPaints.scale(-3), this.outlinePaint);
        }
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFigure(canvas);
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int w2 = getWidth();
        int h2 = getHeight();
        int size = Math.min(w2, h2);
        // The inherited size field serves as the inset on every side of the square.
        int pad = this.size;
        this.arcRadius = (int) (this.density * 20.0f);
        // Centred square of side "size", inset by the padding
        this.bounds.set(((w2 - size) / 2) + pad, ((h2 - size) / 2) + pad, ((w2 - size) / 2) + size - pad, ((h2 - size) / 2) + size - pad);
        Rect bounds = this.bounds;
        int right = bounds.right;
        int left = bounds.left;
        // With a 400 by 300 view and padding 10, size is 300 and bounds become (60,10)-(340,290),
        // so halfSize is 140 and the centre is (200,150).
        this.halfSize = (right - left) / 2;
        this.pathHorizontal = new Path();
        this.pathHorizontal.moveTo(left + this.halfSize, this.bounds.top + this.halfSize);
        Path path = this.pathHorizontal;
        Rect bounds2 = this.bounds;
        path.lineTo(bounds2.right, bounds2.top + this.halfSize);
        this.pathBaseline = new Path();
        this.pathBaseline.moveTo(this.bounds.left, this.halfSize + this.bounds.top);
        Path path2 = this.pathBaseline;
        Rect bounds12 = this.bounds;
        path2.lineTo(bounds12.right, bounds12.top + this.halfSize);
        // Triangle from the centre down to the bottom of the circle, across to its right point and
        // back.
        this.pathTriangleA = new Path();
        this.pathTriangleA.moveTo(this.halfSize + bounds.left, this.halfSize + bounds.top);
        Path path3 = this.pathTriangleA;
        Rect bounds3 = this.bounds;
        path3.lineTo(bounds3.left + this.halfSize, bounds3.bottom);
        Path path4 = this.pathTriangleA;
        Rect bounds4 = this.bounds;
        path4.lineTo(bounds4.right, bounds4.top + this.halfSize);
        this.pathTriangleA.close();
        this.pathDiagonal = new Path();
        this.pathDiagonal.moveTo(this.halfSize + bounds.left, this.halfSize + bounds.top);
        // Ends at the midpoint of the chord in pathBottom: with halfSize 140 and centre (200,150)
        // that is (270,220), halfway between (200,290) and (340,150).
        this.pathDiagonal.lineTo(this.bounds.right - (this.halfSize / 2), this.bounds.bottom - (this.halfSize / 2));
        // The part of pathTriangleA between the diagonal and the horizontal radius: centre, chord
        // midpoint and right point.
        this.pathTriangleB = new Path();
        Path path5 = this.pathTriangleB;
        Rect bounds5 = this.bounds;
        path5.moveTo(bounds5.left + this.halfSize, bounds5.top + this.halfSize);
        Path path6 = this.pathTriangleB;
        Rect bounds6 = this.bounds;
        path6.lineTo(bounds6.right - (this.halfSize / 2), bounds6.bottom - (this.halfSize / 2));
        Path path7 = this.pathTriangleB;
        Rect bounds7 = this.bounds;
        path7.lineTo(bounds7.right, bounds7.top + this.halfSize);
        this.pathTriangleB.close();
        this.pathBottom = new Path();
        Path path8 = this.pathBottom;
        Rect bounds8 = this.bounds;
        path8.moveTo(bounds8.left + this.halfSize, bounds8.bottom);
        Path path9 = this.pathBottom;
        Rect bounds9 = this.bounds;
        path9.lineTo(bounds9.right, bounds9.top + this.halfSize);
    }

    @Override // app.diagram.DiagramView
    public void setFocusVariableType(int focusVariableType) {
        // The int is a CircleQuantity2 ordinal; a value outside its range throws
        // ArrayIndexOutOfBoundsException before focusType changes, and invalidate then schedules a
        // redraw so the new paint shows.
        this.focusType = CircleQuantity2.values()[focusVariableType];
        invalidate();
    }
}
