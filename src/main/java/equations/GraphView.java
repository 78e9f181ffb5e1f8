/*
 * Plots two straight lines, each given as slope and intercept, on centred axes with a numbered
 * grid, and marks where they cross. onDraw draws the axes and arrowheads, derives the data extent
 * from the lines' axis intercepts and their intersection, and passes it to fitScale, which picks a
 * grid step in pixels and the data units that step spans. pixelX and pixelY use that scale's ratio
 * to place values. drawFunction traces each line outward from x = 0, and then the tick marks,
 * labels and a dashed guide to the intersection follow. One Path and one Paint are reused for
 * every stroke, so each step resets the path and sets the colour, width and style it needs.
 */
package equations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.formula.ChartPaints;
import app.formula.ThemeColors;
import math.MathUtils;

public class GraphView extends View {
    /**
     * Pairs the pixel width of one grid step with the number of data units that step covers;
     * getRatio is pixels per unit, so a step of 41 with multiplier 20 gives 2.05.
     */
    private class GridScale {
        /**
         * Starts at 1 and is changed only in fitScale, by factors of 10, 5 or 2, so labels count
         * in those units.
         */
        private int multiplier = 1;
        private int step = 0;

        public int getMultiplier() {
            return this.multiplier;
        }

        public int getStep() {
            return this.step;
        }

        public double getRatio() {
            return ((double) this.step) / ((double) this.multiplier);
        }

        public void setMultiplier(int multiplier2) {
            this.multiplier = multiplier2;
        }

        public void setStep(int step2) {
            this.step = step2;
        }
    }

    /**
     * Coefficients of y = slope·x + intercept; a slope for which MathUtils.isOverflow holds marks
     * a vertical line, and its intercept is then the line's x position.
     */
    private double firstIntercept;
    private double firstSlope;
    private double secondIntercept;
    private double secondSlope;
    /**
     * Reused for all strokes and text, so every drawing step resets the path before adding to it.
     */
    Path path;
    Paint paint;
    DashPathEffect dashEffect;

    public GraphView(Context context, double firstSlope2, double firstIntercept2, double secondSlope2, double secondIntercept2) {
        super(context);
        this.firstSlope = firstSlope2;
        this.firstIntercept = firstIntercept2;
        this.secondSlope = secondSlope2;
        this.secondIntercept = secondIntercept2;
        // Paint, path and dash effect must exist before onDraw runs; they are created once here.
        initPaints();
        setBackgroundColor(ThemeColors.getBlueAccent());
    }

    // Raises the label multiplier until one grid step is wide enough for the view size.
    private GridScale fitScale(int width, int height, int offsetX, int offsetY, double maxX, double maxY, GridScale scale) {
        double scaleX;
        double scaleY;
        int minStep = 2;
        int shortSide = Math.min(height, width);
        // Larger views demand a larger minimum step: a short side below 400 px uses 2, below 500
        // px uses 3, and otherwise 4.
        if (shortSide < 400) {
            minStep = 2;
        } else if (shortSide < 500) {
            minStep = 3;
        } else {
            minStep = 4;
        }
        int multiplier = scale.getMultiplier();
        int roundedMaxX = ((int) Math.round(maxX)) + (multiplier * 2);
        // The available pixels, scaled by the multiplier, are divided over the half-axis plus two
        // steps of margin; the int division truncates before the cast. Example: usable 576 px,
        // offset 12, maxX 3 and multiplier 1 give (576 − 24) / (5·2) = 55; maxY 2 gives 552 / 8 =
        // 69, so the step is 55.
        scaleX = (double) (((width * multiplier) - (offsetX * 2)) / (roundedMaxX * 2));
        scaleY = (double) (((height * multiplier) - (offsetY * 2)) / ((((int) Math.round(maxY)) + (multiplier * 2)) * 2));
        scale.setStep((int) Math.max(1.0d, Math.min(scaleX, scaleY)));
        // Any step below ten times minStep makes the multiplier grow and the fit run again; the
        // recursion ends once each step spans at least that many pixels, or the most the short
        // side allows, since the step stays below a quarter of it.
        if (scale.getStep() < Math.min(minStep * 10, (shortSide - 1) / 4)) {
            // Smaller steps make the multiplier jump further. With maxX 100 and maxY 50 on 576 px,
            // step 2 gives ×10. Then step 23, below 40 but not below 20, gives ×2 for a multiplier
            // of 20. The third pass yields step 41 and stops.
            if (scale.getStep() < minStep * 2) {
                scale.setMultiplier(scale.getMultiplier() * 10);
            } else if (scale.getStep() < minStep * 5) {
                scale.setMultiplier(scale.getMultiplier() * 5);
            } else {
                scale.setMultiplier(scale.getMultiplier() * 2);
            }
            return fitScale(width, height, offsetX, offsetY, maxX, maxY, scale);
        }
        return scale;
    }

    /**
     * Maps a data x to a screen x relative to the origin; the product passes through a decimal
     * string to become a float.
     */
    private float pixelX(float originX, GridScale scale, double xValue) {
        return originX + Float.valueOf(Double.toString(xValue * scale.getRatio())).floatValue();
    }

    /**
     * Screen y grows downward, so the scaled data y is subtracted from the origin.
     */
    private float pixelY(float originY, GridScale scale, double yValue) {
        return originY - Float.valueOf(Double.toString(yValue * scale.getRatio())).floatValue();
    }

    /**
     * Traces one line by sampling every 2 pixels and converting each screen column back to a data
     * x with the scale's ratio. The caller's colour and width apply to the right-hand half; the
     * left-hand half is drawn in amber at 3 px.
     */
    private void drawFunction(Canvas canvas, float originX, float originY, GridScale scale, int width, int height, int offsetX, int offsetY, double slope, double intercept) {
        // An overflowing slope stands for a vertical line at x = intercept.
        if (MathUtils.isOverflow(slope)) {
            float x = pixelX(originX, scale, intercept);
            this.path.moveTo(x, (float) offsetY);
            this.path.lineTo(x, (float) (height - offsetY));
            canvas.drawPath(this.path, this.paint);
            return;
        }
        float x0 = pixelX(originX, scale, 0.0d);
        float y0 = pixelY(originY, scale, intercept);
        this.path.moveTo(x0, y0);
        // In the rightward trace, each pass samples two pixels further right. It stops at the
        // right margin or at the first sample above or below the vertical band, so only the
        // stretch of line joined to its y-intercept is drawn.
        boolean withinBounds = x0 + 2.0f < ((float) (width - offsetX));
        int k = 2;
        while (withinBounds) {
            float x2 = x0 + ((float) k);
            // With origin 300 and ratio 55, the column 2 px right of x0 maps back to data x 2/55 ≈
            // 0.036.
            float y2 = pixelY(originY, scale, evaluateLine(slope, intercept, ((double) (x2 - originX)) / scale.getRatio()));
            if (y2 < ((float) offsetY) || y2 > ((float) (height - offsetY))) {
                withinBounds = false;
            } else {
                this.path.lineTo(x2, y2);
                k += 2;
                withinBounds = x0 + ((float) k) < ((float) (width - offsetX));
            }
        }
        canvas.drawPath(this.path, this.paint);
        // The right-hand path is drawn before the reset, so the leftward trace starts a fresh path
        // from the same y-intercept point.
        this.path.reset();
        this.paint.setColor(ThemeColors.getAmberColor());
        this.paint.setStrokeWidth(3.0f);
        this.path.moveTo(x0, y0);
        // The leftward trace mirrors the rightward one, stepping by −2 px until the left margin or
        // the band edge.
        boolean withinBounds2 = x0 + -2.0f > ((float) offsetX);
        int k2 = -2;
        while (withinBounds2) {
            float x22 = x0 + ((float) k2);
            float y22 = pixelY(originY, scale, evaluateLine(slope, intercept, ((double) (x22 - originX)) / scale.getRatio()));
            if (y22 < ((float) offsetY) || y22 > ((float) (height - offsetY))) {
                withinBounds2 = false;
            } else {
                this.path.lineTo(x22, y22);
                k2 -= 2;
                withinBounds2 = x0 + ((float) k2) > ((float) offsetX);
            }
        }
        canvas.drawPath(this.path, this.paint);
    }

    /**
     * For an overflowing slope the result is the intercept instead of slope·x + intercept.
     */
    private double evaluateLine(double slope2, double intercept2, double x) {
        if (MathUtils.isOverflow(slope2)) {
            return intercept2;
        }
        return (slope2 * x) + intercept2;
    }

    private void initPaints() {
        this.paint = new Paint();
        this.path = new Path();
        this.paint.setStyle(Paint.Style.STROKE);
        // A dash pattern of 3 px on and 3 px off, applied only to the intersection guide.
        this.dashEffect = new DashPathEffect(new float[]{3.0f, 3.0f}, 0.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float tickMarkOffset;
        super.onDraw(canvas);
        // The previous frame ends with FILL style and possibly the dash effect. Both are reset
        // here, or this frame's axes would be filled or dashed.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setPathEffect(null);
        this.paint.setAntiAlias(true);
        int width = getWidth();
        int height = getHeight();
        // The margin is 2% of the short side: a 600×600 view gets offset 12, origin (300, 300) and
        // a usable area of 576×576.
        int offset = Math.round(((float) Math.min(width, height)) * 0.02f);
        float originX = ((float) width) / 2.0f;
        float originY = ((float) height) / 2.0f;
        this.path.reset();
        // -1 is opaque white as an ARGB int.
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(1.0f);
        this.path.moveTo(originX, (float) offset);
        this.path.lineTo(originX, (float) (height - offset));
        canvas.drawPath(this.path, this.paint);
        this.path.reset();
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(1.0f);
        // Arrowhead at the top end of the vertical axis, half an offset wide on each side.
        this.path.moveTo(originX - (((float) offset) / 2.0f), (float) (offset * 2));
        this.path.lineTo(originX, (float) offset);
        this.path.lineTo(((float) offset) / 2.0f + originX, (float) (offset * 2));
        canvas.drawPath(this.path, this.paint);
        this.path.reset();
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(1.0f);
        this.path.moveTo((float) offset, originY);
        this.path.lineTo((float) (width - offset), originY);
        canvas.drawPath(this.path, this.paint);
        this.path.reset();
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(1.0f);
        // Arrowhead at the right end of the horizontal axis.
        this.path.moveTo((float) (width - offset - offset), originY - (((float) offset) / 2.0f));
        this.path.lineTo((float) (width - offset), originY);
        this.path.lineTo((float) (width - offset - offset), ((float) offset) / 2.0f + originY);
        canvas.drawPath(this.path, this.paint);
        int usableWidth = width - (offset * 2);
        int usableHeight = height - (offset * 2);
        // The horizontal extent is the larger |x| at which either line meets the x-axis, or a
        // vertical line's position. A near-zero slope never crosses the x-axis, so it adds
        // nothing.
        double maxX = 0.0d;
        if (MathUtils.isOverflow(this.firstSlope)) {
            maxX = Math.max(Math.abs(this.firstIntercept), 0.0d);
        } else if (!MathUtils.nearlyEquals(this.firstSlope, 0.0d)) {
            maxX = Math.max(Math.abs((-this.firstIntercept) / this.firstSlope), 0.0d);
        }
        if (MathUtils.isOverflow(this.secondSlope)) {
            maxX = Math.max(Math.abs(this.secondIntercept), maxX);
        } else if (!MathUtils.nearlyEquals(this.secondSlope, 0.0d)) {
            maxX = Math.max(Math.abs((-this.secondIntercept) / this.secondSlope), maxX);
        }
        // The vertical extent starts from the two y-intercepts.
        double maxY2 = Math.max(Math.max(Math.abs(this.firstIntercept), Math.abs(this.secondIntercept)), 0.0d);
        double intersectionX = Double.NaN;
        double intersectionY = Double.NaN;
        // The intersection is found unless both lines are vertical. It stays NaN when two
        // non-vertical slopes are nearly equal. For example, y = x + 1 and y = −x + 3 meet at x =
        // (3 − 1) / (1 − (−1)) = 1, y = 2.
        if (!MathUtils.isOverflow(this.firstSlope) || !MathUtils.isOverflow(this.secondSlope)) {
            if (MathUtils.isOverflow(this.firstSlope) && !MathUtils.isOverflow(this.secondSlope)) {
                intersectionX = this.firstIntercept;
                intersectionY = (this.secondSlope * intersectionX) + this.secondIntercept;
            } else if (!MathUtils.isOverflow(this.firstSlope) && MathUtils.isOverflow(this.secondSlope)) {
                intersectionX = this.secondIntercept;
                intersectionY = (this.firstSlope * intersectionX) + this.firstIntercept;
            } else if (!MathUtils.nearlyEquals(this.firstSlope, this.secondSlope)) {
                intersectionX = (this.secondIntercept - this.firstIntercept) / (this.firstSlope - this.secondSlope);
                intersectionY = (this.firstSlope * intersectionX) + this.firstIntercept;
            }
            // Widening both extents by the intersection keeps the crossing point inside the grid.
            if (!MathUtils.isOverflow(intersectionX) && !MathUtils.isOverflow(intersectionY)) {
                maxX = Math.max(Math.abs(intersectionX), maxX);
                maxY2 = Math.max(Math.abs(intersectionY), maxY2);
            }
        }
        // The usable size already excludes both margins, and fitScale subtracts the offsets again.
        GridScale scale = fitScale(usableWidth, usableHeight, offset, offset, maxX, maxY2, new GridScale());
        this.path.reset();
        // The right-hand halves of both lines use this amber 3 px stroke; drawFunction sets the
        // same stroke for the left halves.
        this.paint.setColor(ThemeColors.getAmberColor());
        this.paint.setStrokeWidth(3.0f);
        drawFunction(canvas, originX, originY, scale, width, height, offset, offset, this.firstSlope, this.firstIntercept);
        drawFunction(canvas, originX, originY, scale, width, height, offset, offset, this.secondSlope, this.secondIntercept);
        float textSize = ChartPaints.density * 9.0f;
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize(textSize);
        // When labels are wider than a grid step, they alternate between two rows.
        boolean rotateLabels = ((double) this.paint.measureText(String.valueOf(-scale.getMultiplier()))) > ((double) scale.getStep());
        // Tick marks reach halfLabel − 1 px to each side of their axis.
        float halfLabel = textSize * 0.5f;
        float textYOffset = halfLabel - 1.0f;
        int textOffset = 1;
        // Ticks sit at whole multiples of the step outward from the origin, while they stay under
        // half the usable width less one offset. With step 55 and width 576 the limit is 282,
        // which gives ticks at ±55 through ±275 labelled ±1 through ±5.
        for (int i = 1; scale.getStep() * i < (usableWidth - offset) / 2; i++) {
            this.path.reset();
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(-1);
            this.paint.setStrokeWidth(1.0f);
            this.path.moveTo(((float) (scale.getStep() * i)) + originX, originY - textYOffset);
            this.path.lineTo(((float) (scale.getStep() * i)) + originX, originY + textYOffset);
            canvas.drawPath(this.path, this.paint);
            this.path.reset();
            this.paint.setColor(-1);
            this.paint.setStrokeWidth(1.0f);
            this.path.moveTo(originX - ((float) (scale.getStep() * i)), originY - textYOffset);
            this.path.lineTo(originX - ((float) (scale.getStep() * i)), originY + textYOffset);
            canvas.drawPath(this.path, this.paint);
            this.path.reset();
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(-1);
            this.paint.setTextSize(textSize);
            if (rotateLabels) {
                // Odd i uses the first row and even i the second, so neighbouring labels sit 1.5
                // and 3 text sizes below the axis; without alternation every label stays in the
                // first row.
                textOffset = 2 - (i % 2);
            }
            // Each label is centred on its tick by subtracting half its measured width.
            canvas.drawText(String.valueOf(scale.getMultiplier() * i), (((float) (scale.getStep() * i)) + originX) - (this.paint.measureText(String.valueOf(scale.getMultiplier() * i)) * 0.5f), (((float) textOffset) * textSize * 1.5f) + originY, this.paint);
            canvas.drawText(String.valueOf((-i) * scale.getMultiplier()), (originX - ((float) (scale.getStep() * i))) - (this.paint.measureText(String.valueOf(scale.getMultiplier() * (-i))) * 0.5f), (((float) textOffset) * textSize * 1.5f) + originY, this.paint);
        }
        // Vertical ticks follow the same limit against the usable height. Labels below the origin
        // are negative because screen y grows downward.
        for (int i2 = 1; scale.getStep() * i2 < (usableHeight - offset) / 2; i2++) {
            this.path.reset();
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(-1);
            this.paint.setStrokeWidth(1.0f);
            this.path.moveTo(originX - textYOffset, ((float) (scale.getStep() * i2)) + originY);
            this.path.lineTo(textYOffset + originX, ((float) (scale.getStep() * i2)) + originY);
            canvas.drawPath(this.path, this.paint);
            this.path.reset();
            this.paint.setColor(-1);
            this.paint.setStrokeWidth(1.0f);
            this.path.moveTo(originX - textYOffset, originY - ((float) (scale.getStep() * i2)));
            this.path.lineTo(originX + textYOffset, originY - ((float) (scale.getStep() * i2)));
            canvas.drawPath(this.path, this.paint);
            this.path.reset();
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTextSize(textSize);
            tickMarkOffset = halfLabel - 2.0f;
            // Labels sit to the right of the axis at 1.5 times the tick half-length, nudged down
            // by halfLabel − 2 px.
            canvas.drawText(String.valueOf((-i2) * scale.getMultiplier()), (1.5f * textYOffset) + originX, ((float) (scale.getStep() * i2)) + originY + tickMarkOffset, this.paint);
            canvas.drawText(String.valueOf(scale.getMultiplier() * i2), originX + (1.5f * textYOffset), (originY - ((float) (scale.getStep() * i2))) + tickMarkOffset, this.paint);
        }
        // The dashed guide is skipped when either coordinate is near zero, where a leg would lie
        // on an axis or have no length.
        if (!MathUtils.isOverflow(intersectionX) && !MathUtils.isOverflow(intersectionY) && !MathUtils.nearlyEquals(intersectionX, 0.0d) && !MathUtils.nearlyEquals(intersectionY, 0.0d)) {
            this.path.reset();
            this.paint.setColor(ThemeColors.getAmberColor());
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setPathEffect(this.dashEffect);
            this.paint.setStrokeWidth(1.0f);
            float ix = pixelX(originX, scale, intersectionX);
            float iy = pixelY(originY, scale, intersectionY);
            float ox = pixelX(originX, scale, 0.0d);
            float oy = pixelY(originY, scale, 0.0d);
            // The dashed path runs from the y-axis across to the intersection, then to the x-axis.
            this.path.moveTo(ox, iy);
            this.path.lineTo(ix, iy);
            this.path.lineTo(ix, oy);
            canvas.drawPath(this.path, this.paint);
        }
    }
}
