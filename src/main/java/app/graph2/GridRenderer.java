/*
 * Draws a plot of one straight line on an Android Canvas. drawGrid strokes two white axes through
 * the centre with arrowheads, then asks fitScale for a tick spacing that fits where the line
 * crosses the axes. It then lets drawCurve trace the line in amber and draws numbered ticks on
 * both axes. One Paint and one Path, made by init or passed to setup, are reused for every stroke,
 * so one of those must run before drawing. In the Fraction from fitScale the numerator is pixels
 * per tick and the denominator is units per tick.
 */
package app.graph2;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import app.formula.ChartPaints;
import app.formula.Fraction;
import app.formula.ThemeColors;

import math.MathUtils;

public class GridRenderer {
    /**
     * Shared by all drawing; each stroke resets path and re-sets the style, color and width it
     * needs, since earlier strokes leave the paint changed.
     */
    DashPathEffect dashEffect;
    Paint paint;
    Path path;

    // Enlarges the unit step until the tick spacing is wide enough for the view size.
    private Fraction fitScale(int width, int height, int padding, int reservedSpace, double x, double y, Fraction scale) {
        // The shorter side picks a tolerance of 2 below 400 px, 3 below 500 px and 4 otherwise; it
        // sets the minimum spacing and the step bands below.
        int levelTolerance;
        int minSize = Math.min(height, width);
        if (minSize < 400) {
            levelTolerance = 2;
        } else levelTolerance = minSize < 500 ? 3 : 4;
        // Pixels per tick are chosen so that about half of each usable span holds the axis
        // crossing plus two more ticks, and the tighter axis wins. Example: sides 576, padding 12,
        // x 100, y 0 and denominator 1 give 552/204, so the numerator is 2.
        double fitted = Math.min((width * (double) scale.getDenominator() - padding * 2) / ((scale.getDenominator() * 2.0d + Math.round(x)) * 2), (height * (double) scale.getDenominator() - reservedSpace * 2) / ((scale.getDenominator() * 2.0d + Math.round(y)) * 2));
        scale.setNumerator((int) fitted);

        // Ticks are too dense, so units per tick rise by 10, 5 or 2 and the fit is retried.
        // Continuing the example: 2 is below 8, so denominator 10 gives 23. 23 is not below 20, so
        // denominator 20 gives 41, which meets min(40, 143) and is returned.
        if (scale.getNumerator() < Math.min(levelTolerance  * 10, (minSize - 1) / 4)) {
            // Stops before another multiply by 10 could overflow the int denominator, keeping at
            // least one pixel per tick so the tick loops in drawGrid advance.
            if (scale.getDenominator() > Integer.MAX_VALUE / 10) {
                scale.setNumerator(Math.max(scale.getNumerator(), 1));
                return scale;
            }
            if (scale.getNumerator() < 2  * levelTolerance) {
                scale.setDenominator(10 * scale.getDenominator());
            } else
                if (scale.getNumerator() < 5 * levelTolerance) {
                scale.setDenominator(5 * scale.getDenominator());
            } else {
                scale.setDenominator(2 * scale.getDenominator());
            }
            return fitScale(width, height, padding, reservedSpace, x, y, scale);
        }
        return scale;
    }

    /**
     * Returns slope times x plus constant, or just the constant when MathUtils.isOverflow flags
     * the slope.
     */
    private double valueAt(double y, double constant, double x) {
        if (MathUtils.isOverflow(y)) {
            return constant;
        }
        return (y * x) + constant;
    }

    /**
     * Converts units to pixels with scale.getValue() and adds them; the product is parsed to float
     * from its decimal text rather than cast. subtractScaled does the same but subtracts, because
     * screen y grows downward.
     */
    private float addScaled(float x, Fraction scale, double x1) {
        return x + Float.valueOf(Double.toString(x1 * scale.getValue()));
    }

    private float subtractScaled(float y, Fraction scale, double y1) {
        return y - Float.valueOf(Double.toString(y1 * scale.getValue()));
    }

    public void drawGrid(Canvas canvas, int width, int height, double x, double y) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setAntiAlias(true);
        // The margin is 2% of the shorter side, rounded, e.g. 12 px for 600 by 1000. The white
        // axes (color -1) stop one margin from the edges, each with an arrowhead one margin long.
        int marginValue = Math.round(Math.min(width, height) * 0.02f);
        float midX = width / 2.0f;
        float midY = height / 2.0f;
        path.reset();
        paint.setColor(-1);
        paint.setStrokeWidth(1.0f);
        path.moveTo(midX, marginValue);
        path.lineTo(midX, height - marginValue);
        canvas.drawPath(path, paint);
        path.reset();
        paint.setColor(-1);
        paint.setStrokeWidth(1.0f);
        path.moveTo(midX - (marginValue / 2.0f), (marginValue * 2.0f) + 0.0f);
        path.lineTo(midX, marginValue);
        path.lineTo((marginValue / 2.0f) + midX, (marginValue * 2.0f) + 0.0f);
        canvas.drawPath(path, paint);
        path.reset();
        paint.setColor(-1);
        paint.setStrokeWidth(1.0f);
        path.moveTo(marginValue, midY);
        path.lineTo(width - marginValue, midY);
        canvas.drawPath(path, paint);
        path.reset();
        paint.setColor(-1);
        paint.setStrokeWidth(1.0f);
        path.moveTo((width - marginValue) - marginValue, midY - (marginValue / 2.0f));
        path.lineTo(width - marginValue, midY);
        path.lineTo((width - marginValue) - marginValue, (marginValue / 2.0f) + midY);
        canvas.drawPath(path, paint);
        int innerWidth = width - (marginValue * 2);
        int innerHeight = height - (marginValue * 2);
        // The x range given to fitScale is the magnitude of the x-axis crossing -y/x, so x 2 and y
        // -6 give 3. It is |y| when the slope is flagged and drawCurve draws a vertical line, and
        // 0 for a near-zero slope; the y range is |y|.
        double slopeMagnitude = MathUtils.isOverflow(x) ? Math.max(Math.abs(y), 0.0d) : !MathUtils.nearlyEquals(x, 0.0d) ? Math.max(Math.abs((-y) / x), 0.0d) : 0.0d;
        Fraction fitScale = fitScale(innerWidth, innerHeight, marginValue, marginValue, slopeMagnitude, Math.max(Math.abs(y), 0.0d), new Fraction());
        path.reset();
        paint.setColor(ThemeColors.getAmberColor());
        paint.setStrokeWidth(4.0f);
        drawCurve(canvas, midX, midY, fitScale, width, height, marginValue, marginValue, x, y);
        float textSize = ChartPaints.density * 9.0f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        // If the label for -denominator is wider than one tick spacing, x labels alternate between
        // one and two rows below the axis, with odd ticks on the first row.
        boolean staggerLabels = paint.measureText(String.valueOf(-fitScale.getDenominator())) > ((float) fitScale.getNumerator());
        float label_half = (textSize) * 0.5f;
        float tick_half = label_half - 1.0f;
        int staggerOffset = 1;
        // Ticks sit at plus and minus numerator times i pixels, labelled with denominator times i,
        // while they stay inside half the inner width less a margin. Inner width 576, margin 12
        // and numerator 41 give ticks 1 to 6, since 287 is not below 282.
        for (int toggle_idx = 1; (fitScale.getNumerator() * toggle_idx) < (innerWidth - marginValue) / 2; toggle_idx++) {
            path.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(-1);
            paint.setStrokeWidth(1.0f);
            path.moveTo(midX + (fitScale.getNumerator() * toggle_idx), midY - tick_half);
            path.lineTo(midX + (fitScale.getNumerator() * toggle_idx), midY + tick_half);
            canvas.drawPath(path, paint);
            path.reset();
            paint.setColor(-1);
            paint.setStrokeWidth(1.0f);
            path.moveTo(midX - (fitScale.getNumerator() * toggle_idx), midY - tick_half);
            path.lineTo(midX - (fitScale.getNumerator() * toggle_idx), midY + tick_half);
            canvas.drawPath(path, paint);
            path.reset();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(-1);
            paint.setTextSize(textSize);
            int labelOffset = staggerLabels ? 2 - (toggle_idx % 2) : staggerOffset;
            canvas.drawText(String.valueOf(fitScale.getDenominator() * toggle_idx), (midX + (fitScale.getNumerator() * toggle_idx)) - (0.5f * paint.measureText(String.valueOf(fitScale.getDenominator() * toggle_idx))), midY + (labelOffset * textSize * 1.5f), paint);
            canvas.drawText(String.valueOf((-toggle_idx) * fitScale.getDenominator()), (midX - (fitScale.getNumerator() * toggle_idx)) - (0.5f * paint.measureText(String.valueOf((-toggle_idx) * fitScale.getDenominator()))), midY + (labelOffset * textSize * 1.5f), paint);
        }
        // Screen y grows downward, so ticks below the centre get negative labels, placed right of
        // the axis and lowered by about half the text size.
        for (int showOffset = 1; showOffset * fitScale.getNumerator() < (innerHeight - marginValue) / 2; showOffset++) {
            path.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(-1);
            paint.setStrokeWidth(1.0f);
            path.moveTo(midX - tick_half, midY + (fitScale.getNumerator() * showOffset));
            path.lineTo(midX + tick_half, midY + (fitScale.getNumerator() * showOffset));
            canvas.drawPath(path, paint);
            path.reset();
            paint.setColor(-1);
            paint.setStrokeWidth(1.0f);
            path.moveTo(midX - tick_half, midY - (fitScale.getNumerator() * showOffset));
            path.lineTo(midX + tick_half, midY - (fitScale.getNumerator() * showOffset));
            canvas.drawPath(path, paint);
            path.reset();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            canvas.drawText(String.valueOf((-showOffset) * fitScale.getDenominator()), midX + (tick_half * 1.5f), (midY + (fitScale.getNumerator() * showOffset)) + (label_half - 2.0f), paint);
            canvas.drawText(String.valueOf(showOffset * fitScale.getDenominator()), midX + (1.5f * tick_half), (midY - (fitScale.getNumerator() * showOffset)) + (label_half - 2.0f), paint);
        }
    }

    // Draws the line from its axis crossing to the right, then to the left, until it leaves the drawable area.
    public void drawCurve(Canvas canvas, float midX, float midY, Fraction scale, int width, int height, int marginValue, int padding, double slope, double offset) {
        // A flagged slope is drawn as a vertical line offset units right of the centre, spanning
        // the height less padding.
        if (MathUtils.isOverflow(slope)) {
            float lineX = addScaled(midX, scale, offset);
            path.moveTo(lineX, padding);
            path.lineTo(lineX, height - padding);
            canvas.drawPath(path, paint);
            return;
        }
        float startX = addScaled(midX, scale, 0.0d);
        float startY = subtractScaled(midY, scale, offset);
        path.moveTo(startX, startY);
        int px = 2;
        boolean inRangeRight = (startX + 2.0f) < width - marginValue;
        while (inRangeRight) {
            float currentX = startX + px;
            double xOffset = currentX - midX;
            double scaleValue = scale.getValue();
            Double.isNaN(xOffset);
            float currentY = subtractScaled(midY, scale, valueAt(slope, offset, xOffset / scaleValue));
            // Ends this half once the point leaves the band from padding to height minus padding,
            // so steep lines stop where they exit.
            if (currentY < padding || currentY > height - padding) {
                break;
            }
            path.lineTo(currentX, currentY);
            px += 2;
            inRangeRight = (startX + ((float) px)) < ((float) (width - marginValue));
        }
        canvas.drawPath(path, paint);
        // The right half is stroked first; the path then restarts at the y-axis crossing for the
        // left half, in the same amber 4 px stroke.
        path.reset();
        paint.setColor(ThemeColors.getAmberColor());
        paint.setStrokeWidth(4.0f);
        path.moveTo(startX, startY);
        boolean inRangeLeft = (startX + -2.0f) > ((float) marginValue);
        int px2 = -2;
        while (inRangeLeft) {
            float currentX2 = startX + px2;
            double xOffset2 = currentX2 - midX;
            double scaleValue = scale.getValue();
            Double.isNaN(xOffset2);
            float currentY2 = subtractScaled(midY, scale, valueAt(slope, offset, xOffset2 / scaleValue));
            if (currentY2 < padding || currentY2 > height - padding) {
                break;
            }
            path.lineTo(currentX2, currentY2);
            px2 -= 2;
            inRangeLeft = (startX + ((float) px2)) > ((float) marginValue);
        }
        canvas.drawPath(path, paint);
    }

    public void init() {
        setup(new Paint(), new Path());
    }

    public void setup(Paint paint, Path path) {
        this.paint = paint;
        this.path = path;
        this.paint.setStyle(Paint.Style.STROKE);
        this.dashEffect = new DashPathEffect(new float[]{3.0f, 3.0f}, 0.0f);
    }
}
