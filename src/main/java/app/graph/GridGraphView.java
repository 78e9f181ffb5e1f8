package app.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.formula.ChartPaints;
import app.formula.ThemeColors;

import geometry.QuadraticFunction;

/**
 * Draws a quadratic curve on centred axes, choosing a tick unit so the given spans fit the view.
 */
public class GridGraphView extends View  {

    Paint paint;
    Path path;

    private double curveA;
    private double curveB;
    private double curveC;
    private double xSpan;
    private double ySpan;
    private double xOffset;
    private double minY;
    private double maxY;

    public GridGraphView(Context context, double curveA, double curveB, double curveC, double xSpan, double ySpan, double xOffset, double minY, double maxY) {
        super(context);

        this.curveA = curveA;
        this.curveB = curveB;
        this.curveC = curveC;
        this.xSpan= xSpan;
        this.ySpan= ySpan;
        this.xOffset= xOffset;
        this.minY= minY;
        this.maxY= maxY;

        initPaints();

        this.setBackgroundColor(ThemeColors.getWhiteColor());
    }

    /**
     * Screen scale: spacing is pixels between ticks and unit is the value step per tick, so pixels
     * per unit = spacing / unit.
     */
    private class Scale {

        private int spacing;
        private int unit;

        public Scale() {
            spacing = 0;
            unit = 1;
        }

        public int getUnit() {
            return unit;
        }

        public int getSpacing() {
            return spacing;
        }

        public double getPixelsPerUnit() {
            return ((double)spacing / (double)unit);
        }

        public void setUnit(int u) {
            unit = u;
        }

        public void setSpacing(int p) {
            spacing = p;
        }
    }

    // enlarges the unit until the tick spacing is wide enough for the available size
    @SuppressWarnings("deprecation")
    private Scale fitScale(int w, int h, int l, int t, double xspan, double yspan, Scale scale) {

        final int sz = Math.min(h, w);
        final int zpc = sz < 400 ? 2 : (sz < 500 ? 3 : 4);
        // the spacing stays below sz / 8 whatever the unit, so the target is kept under that bound
        final int need = Math.min(zpc * 10, Math.max(1, (sz - 1) / 8));

        // The 4 * unit term reserves four ticks of headroom beyond the span on each side; the
        // integer division truncates toward zero.
        scale.setSpacing(Math.min((w * scale.getUnit() - (l * 2)) / (((int)Math.round(xspan) + (scale.getUnit() * 4)) * 2),
                (h * scale.getUnit() - (t * 2)) / (((int)Math.round(yspan) + (scale.getUnit() * 4)) * 2)));

        if (scale.getSpacing() < need && sz > need * 8) {
            if (scale.getSpacing() < zpc * 2) {
                scale.setUnit(scale.getUnit() * 10);
            } else if (scale.getSpacing() < zpc * 5) {
                scale.setUnit(scale.getUnit() * 5);
            } else {
                scale.setUnit(scale.getUnit() * 2);
            }
            return fitScale(w, h, l, t, xspan, yspan, scale);
        }

        if (scale.getSpacing() < 1) {
            scale.setSpacing(1);
        }

        return scale;
    }

    private float toScreenX (float ox, Scale s, double x) {
        // The product goes through a decimal string before becoming a float; a NaN or infinite
        // product yields NaN or an infinity rather than throwing.
        return ox + Float.valueOf(Double.toString(x * s.getPixelsPerUnit()));
    }

    private float toScreenY (float oy, Scale s, double y) {
        return oy - Float.valueOf(Double.toString(y * s.getPixelsPerUnit()));
    }

    private void initPaints() {
        paint = new Paint();
        path  = new Path();

        paint.setStyle(Paint.Style.STROKE);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) { // Override the onDraw() Method

        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true); // set anti alias so it smooths

        // Get the width of this view in pixels
        int w = getWidth();
        // Get the height of this view in pixels
        int h = getHeight();

        // margin around the axes
        int t = Math.round(Math.min(w, h) * 0.02f);

        // center
        float xc = w / 2f;
        float yc = h / 2f;

        // -----------------
        // Draw the y - axis
        // -----------------

        // Initialize the path
        path.reset();
        // Set color of the paint
        paint.setColor(Color.WHITE);
        // Set stroke width of the paint
        paint.setStrokeWidth(1f);
        // Set the starting position of the path
        // (starting position will be (xc,t))
        path.moveTo(xc, t);
        // Draw a line from the starting / previous position
        // to the new (xc,h-t) position
        path.lineTo(xc, h - t);
        // Draw the path on canvas
        canvas.drawPath(path, paint);

        // the arrow head
        // Initialize the path
        path.reset();
        // Set color of the paint
        paint.setColor(Color.WHITE);
        // Set stroke width of the paint
        paint.setStrokeWidth(1f);
        // Set the starting position of the path
        // (starting position will be (xc-t/2,t+t))
        path.moveTo(xc - t/2f, t + t);
        // Draw a line from the starting / previous position
        // to the new (xc,t) position
        path.lineTo(xc, t);
        // Draw a line from the starting / previous position
        // to the (xc+t/2, t+t) position
        path.lineTo(xc + t/2f, t + t);
        // Draw the path on canvas
        canvas.drawPath(path, paint);

        // ----------------
        // Draw the x - axis
        // ----------------

        // Initialize the path
        path.reset();
        // Set color of the paint
        paint.setColor(Color.WHITE);
        // Set stroke width of the paint
        paint.setStrokeWidth(1f);
        // Set the starting position of the path
        // (starting position will be (t,yc))
        path.moveTo(t, yc);
        // Draw a line from the starting / previous position
        // to the new (w-t,yc) position
        path.lineTo(w - t, yc);
        // Draw the path on canvas
        canvas.drawPath(path, paint);

        // the arrow head
        // Initialize the path
        path.reset();

        // Set color of the paint
        paint.setColor(Color.WHITE);
        // Set stroke width of the paint
        paint.setStrokeWidth(1f);
        // Set the starting position of the path
        // (starting position will be
        // (w-t-t,yc-t/2))
        path.moveTo(w - t - t, yc - t/2f);
        // Draw a line from the starting / previous position
        // to the new (w-t,yc) position
        path.lineTo(w - t, yc);
        // Draw a line from the starting / previous position
        // to the (w-t-t, yc+t/2) position
        path.lineTo(w - t - t, yc + t/2f);
        // Draw the path on canvas
        canvas.drawPath(path, paint);

        // drawing area and the extents that must fit on each axis

        final int lw = w - (t * 2);
        final int lh = h - (t * 2);

        final double lx = this.xSpan;
        final double ly = this.ySpan;

        final double xo = this.xOffset;

        // The vertical extent to fit is the largest magnitude among ySpan, curveC and curveA.
        final double cr = Math.max(Math.max(Math.abs(ly), Math.abs(this.curveC)), Math.abs(this.curveA));

        // With a negative xOffset only xSpan sizes the horizontal scale; otherwise minY and maxY
        // also count, with NaN treated as 0.
        final double lf = xo < 0 ? Math.abs(lx) : Math.max(Math.abs(lx), Math.max(Math.abs(Double.isNaN(minY)?0:minY), Math.abs(Double.isNaN(maxY)?0:maxY)));

        Scale scale = fitScale(lw, lh, t, t, lf, cr, new Scale());

        // -------------------------------
        // Draw the Curve (to the right)
        // -------------------------------

        // Initialize the path
        path.reset();

        // Set color of the paint
        paint.setColor(Color.parseColor("#FFAB40"));
        // Set stroke width of the paint
        paint.setStrokeWidth(3f);

        final int dx = 2;
        int xr = dx;

        // The curve starts at (xSpan, ySpan) in graph units and is drawn outward from there in
        // both directions.
        final float origin = toScreenX(xc, scale, lx);
        final float originY = toScreenY(yc, scale, ly);

        // initialize canvas for the function
        path.moveTo(origin, originY);

        // The right half advances 2 px per step until the right margin is reached, or until a
        // point would leave the vertical margins; that point is not drawn.
        boolean draw = origin + xr < (w - t);

        while (draw) {
            final float cx = xr + origin;
            // The screen x is converted back to graph units around the centre before the function
            // is evaluated, so the curve is always plotted against the axes.
            final float cy = toScreenY(yc, scale, QuadraticFunction.valueAt(this.curveA, this.curveB, this.curveC, ((cx - xc) / scale.getPixelsPerUnit())));

            if (cy < t || cy > (h - t)) {
                draw = false;
            } else {
                // Draw a line from the starting / previous position to the new position
                path.lineTo(cx, cy);
                // Advance by dx for the next iteration
                xr += dx;
                draw = origin + xr < (w - t);
            }
        }
        // Draw the path on canvas
        canvas.drawPath(path, paint);

        // ----------------
        // Draw the Curve (to the left)
        // ----------------

        // Initialize the path
        path.reset();

        // Set color of the paint
        paint.setColor(Color.parseColor("#FFAB40"));
        // Set stroke width of the paint
        paint.setStrokeWidth(3f);

        int xl = -dx;

        // initialize canvas for the function
        // Set the starting position of the path
        // (starting position will be (origin, originY))
        path.moveTo(origin, originY);

        // The left half mirrors the right one, stepping -2 px from the same start point as a
        // separate path.
        boolean drawNext = origin + xl > t;
        while (drawNext) {
            final float cx = xl + origin;
            final float cy = toScreenY(yc, scale, QuadraticFunction.valueAt(this.curveA, this.curveB, this.curveC, ((cx - xc) / scale.getPixelsPerUnit())));

            if (cy < t || cy > (h - t)) {
                drawNext = false;
            } else {
                // Draw a line from the starting / previous position
                // to the new (cx,cy) position
                path.lineTo(cx, cy);
                // Advance by dx for the next iteration
                xl -= dx;
                drawNext = (origin + xl) > t;
            }
        }
        // Draw the path on canvas
        canvas.drawPath(path, paint);

        // the different values on the x & y axis

        final int tickSize = 9;
        // Tick lengths and label text scale with ChartPaints.density, so they keep the same
        // physical size across screens.
        final float tickHalf =  ChartPaints.density * tickSize * 0.5f;
        final float tickMinus =  tickHalf - 1f;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(ChartPaints.density * tickSize); //converteer naar DP!

        int i = 1;
        int sf = 1;

        // If a negative label is wider than one tick spacing, the labels alternate between two
        // heights so neighbours do not overlap.
        boolean skip =  (paint.measureText(String.valueOf(-scale.getUnit())) > scale.getSpacing());
        float oa = sf * (ChartPaints.density * tickSize) * 1.5F;

        // Ticks are added in pairs on each side until they reach half the drawing width less one
        // margin.
        while ((i * scale.getSpacing()) < ((lw - t) / 2)) {

            path.reset();
            paint.setStyle(Paint.Style.STROKE);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1.0F);

            path.moveTo(xc + (i * scale.getSpacing()), yc - tickMinus);
            path.lineTo(xc + (i * scale.getSpacing()), yc + tickMinus);
            canvas.drawPath(path, paint);

            path.reset();

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1F);

            path.moveTo(xc - (i * scale.getSpacing()), yc - tickMinus);
            path.lineTo(xc - (i * scale.getSpacing()),  yc + tickMinus);
            canvas.drawPath(path, paint);

            path.reset();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(ChartPaints.density * tickSize);

            // When alternating, odd ticks get offset 1 and even ticks get offset 2, in steps of
            // 1.5 text heights below the axis.
            sf = skip ? (2 - (i%2)) : 1;
            oa = sf * (ChartPaints.density * tickSize) * 1.5F;

            // x-axis unit values
            canvas.drawText(String.valueOf(i * scale.getUnit()),
                    (xc + (i * scale.getSpacing()))-(paint.measureText(String.valueOf(i * scale.getUnit()))*0.5F),
                    yc + oa, paint);
            // negative side below x-axis
            canvas.drawText(String.valueOf(-i * scale.getUnit()),
                    (xc - (i * scale.getSpacing()))-(paint.measureText(String.valueOf(-i * scale.getUnit()))*0.5F),
                    yc + oa, paint);

            i++;
        }

        i = 1;
        // The y ticks use the same spacing as the x ticks, so one unit is equally long on both
        // axes.
        while ((i * scale.getSpacing()) < ((lh - t) / 2)) {

            path.reset();
            paint.setStyle(Paint.Style.STROKE);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1F);

            path.moveTo(xc - tickMinus , yc + (i * scale.getSpacing()));
            path.lineTo(xc + tickMinus, yc + (i * scale.getSpacing()));
            canvas.drawPath(path, paint);

            path.reset();

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1F);

            path.moveTo(xc - tickMinus, yc - (i * scale.getSpacing()));
            path.lineTo(xc + tickMinus,  yc - (i * scale.getSpacing()));
            canvas.drawPath(path, paint);

            path.reset();

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(ChartPaints.density * tickSize);

            // y-axis unit values
            canvas.drawText(String.valueOf(-i * scale.getUnit()), xc + (tickMinus * 1.5F), yc + (i * scale.getSpacing()) + (tickHalf - 2F), paint);

            canvas.drawText(String.valueOf(i * scale.getUnit()), xc + (tickMinus * 1.5F), yc - (i * scale.getSpacing()) + (tickHalf - 2F), paint);

            i++;
        }
    }
}
