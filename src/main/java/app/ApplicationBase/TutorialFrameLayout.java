/*
 * Paints a dark overlay across this layout, beneath its own children, and cuts transparent holes
 * in it so content behind the layout shows through. There is a round hole at a highlighted point,
 * with optional label text on an underline, and a rectangular hole over a hint box with a dashed
 * arrow and caption. setHighlight, setHint and setHintBox store positions, rebuild the paths they
 * need and call invalidate; onDraw then paints from those fields. hitTest uses the square built by
 * setHighlight, so setHighlight must run before the first hitTest.
 */
package app.ApplicationBase;

import static app.formula.ChartPaints.density;
import static app.formula.ChartPaints.scale;
import static app.formula.ThemeColors.largeSize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import main.common.mathlab.R;

public class TutorialFrameLayout extends FrameLayout
{
    /**
     * Radius of the round hole; setHighlight builds targetRect as the square of side 2 *
     * circleRadius centred on the point.
     */
    private static final float circleRadius = scale(27);
    /**
     * The stroke is centred on its path, so onDraw grows the hint rect by strokeInset (half of
     * strokeWidth) before stroking. The stroke then spans from the box edge outward by strokeWidth
     * and never covers the cleared hole.
     */
    private static final float strokeWidth = 2 * largeSize;
    private static final float strokeInset = 1 * largeSize;
    private Paint clearPaint;
    private Paint strokePaint;

    /**
     * Negative coordinates mean no highlight: onDraw draws the circle and label only when both are
     * >= 0, so a point left of or above the view is never shown.
     */
    private float targetX = -1;
    private float targetY = -1;
    private String pointText;
    private RectF targetRect;
    private Path pointPath;
    private Paint pointPaint;
    private Paint textPaint;
    private String hintText;
    private Path hintPath;
    private RectF hintRect;
    private Paint hintTextPaint;
    private Paint arrowPaint;
    private Path arrowPath;
    /**
     * The caption and arrow go below the box only when this is true and the hint is not
     * highlighted.
     */
    private boolean hintBelow = false;
    private int overlayColor = Color.parseColor("#D9000000");
    private Paint insetPaint;
    /**
     * When true, the hint switches to accent colours, keeps its caption above the box, skips the
     * dimming fill and counts as a target in hitTest.
     */
    private boolean hintHighlighted = false;

    public TutorialFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private void initPaints()
    {
        // A ViewGroup skips onDraw by default; without this, no overlay would be painted.
        setWillNotDraw(false);
        // Drawing into its own layer lets CLEAR erase only this view's overlay pixels, so content
        // behind the view shows through the holes.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.clearPaint = new Paint();
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.strokePaint = new Paint();
        // The colour is only the starting value; onDraw resets it every frame from
        // hintHighlighted.
        this.strokePaint.setColor(getResources().getColor(R.color.colorPrimary));
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(strokeWidth);

        this.insetPaint = new Paint();
        this.insetPaint.setColor(Color.parseColor("#33000000"));
        this.insetPaint.setAntiAlias(true);
        this.insetPaint.setStyle(Paint.Style.FILL);

        this.hintTextPaint = new Paint();
        this.hintTextPaint.setTextAlign(Paint.Align.CENTER);
        this.hintTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
        this.hintTextPaint.setAntiAlias(true);
        this.hintTextPaint.setTextSize(16 * density);

        this.textPaint = new Paint();
        // With drawTextOnPath, right alignment makes the label end where pointPath ends.
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setColor(getResources().getColor(R.color.colorAccent));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(20 * density);

        pointPaint = new Paint();
        pointPaint.setColor(getResources().getColor(R.color.colorAccent));
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect effect = new DashPathEffect(new float[] {8 * density, 6 * density}, 1);
        pointPaint.setStrokeWidth(strokeWidth);

        arrowPaint = new Paint();
        arrowPaint.setColor(getResources().getColor(R.color.colorPrimary));
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        // The dashed effect is applied to arrowPaint, so the arrow chevron is drawn dashed.
        effect = new DashPathEffect(new float[] {8 * density, 6 * density}, 1);
        arrowPaint.setPathEffect(effect);
        arrowPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Touches are tested against the square around the circle, so its corners count as hits too.
     * Example: point (100, 200) with radius r accepts any x in [100-r, 100+r] and any y in [200-r,
     * 200+r].
     */
    public boolean hitTest(MotionEvent event)
    {
        boolean hit = targetRect.contains(event.getX(), event.getY());

        if (!hit && hintHighlighted) {
            hit = hintRect.contains(event.getX(), event.getY());
        }

        return hit;
    }

    /**
     * Only the point coordinates are reset, which makes onDraw skip the circle and label; the hint
     * box stays as it is.
     */
    public void clearHighlight()
    {
        this.targetX = -1;
        this.targetY = -1;

        invalidate();
    }

    /**
     * The label path starts 5 scaled units right of the circle and runs for 1.4 times the text
     * width. Example: text 50 px wide gives a path from right+scale(5) to right+70. When text is
     * null, the old path is kept but onDraw does not draw it.
     */
    public void setHighlight(float x, float y, String text)
    {
        this.pointText = text;

        this.targetX = x;
        this.targetY = y;

        targetRect = new RectF(targetX - circleRadius, targetY - circleRadius, targetX + circleRadius, targetY + circleRadius);

        if (pointText != null) {
            float width = textPaint.measureText(pointText);

            pointPath = new Path();
            pointPath.moveTo(targetRect.right + scale(5), y);
            pointPath.lineTo(targetRect.right + width * 1.4f, y);
        }

        invalidate();
    }

    public void setHint(float x, float y, int width, int height, String text, boolean below)
    {
        setHintBox(x, y, width, height, text, below, false);
    }

    /**
     * A zero width or height gives an empty rect, which onDraw skips. Each path sits 30 scaled
     * units beyond the box edge. The arrow is a chevron from points 5 units off the two corners to
     * the box centre at 30 units out.
     */
    public void setHintBox(float x, float y, int width, int height, String text, boolean below, boolean highlight)
    {
        hintBelow = below;
        hintHighlighted = highlight;
        hintText = text;

        hintRect = new RectF(x, y, x + width, y + height);

        if (hintText != null)
        {
            hintPath = new Path();
            arrowPath = new Path();

            if (hintBelow && !hintHighlighted) {
                hintPath.moveTo(hintRect.left, hintRect.bottom + scale(30));
                hintPath.lineTo(hintRect.right, hintRect.bottom + scale(30));

                arrowPath.moveTo(hintRect.left, hintRect.bottom + scale(5));
                arrowPath.lineTo(hintRect.centerX(), hintRect.bottom + scale(30));
                arrowPath.lineTo(hintRect.right, hintRect.bottom + scale(5));
            }
            else {
                hintPath.moveTo(hintRect.left, hintRect.top - scale(30));
                hintPath.lineTo(hintRect.right, hintRect.top - scale(30));

                arrowPath.moveTo(hintRect.left, hintRect.top - scale(5));
                arrowPath.lineTo(hintRect.centerX(), hintRect.top - scale(30));
                arrowPath.lineTo(hintRect.right, hintRect.top - scale(5));
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The overlay must be painted first so the later CLEAR draws have something to cut
        // through.
        canvas.drawColor(overlayColor);

        if (targetX >= 0 && targetY >= 0) {
            if (pointText != null) {
                // A negative vertical offset lifts the label scale(8) above its underline.
                canvas.drawTextOnPath(pointText, pointPath, 0, -scale(8), textPaint);
                canvas.drawPath(pointPath, pointPaint);
            }

            canvas.drawCircle(targetX, targetY, circleRadius, clearPaint);
        }

        if (hintRect != null && !hintRect.isEmpty())
        {
            // The paints are shared across frames and hintHighlighted can change between
            // setHintBox calls, so colours are chosen again on every draw.
            if (hintHighlighted) {
                strokePaint.setColor(getResources().getColor(R.color.colorAccent));
                hintTextPaint.setColor(getResources().getColor(R.color.colorAccent));
                arrowPaint.setColor(getResources().getColor(R.color.colorAccent));
            }
            else {
                strokePaint.setColor(getResources().getColor(R.color.colorPrimary));
                hintTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
                arrowPaint.setColor(getResources().getColor(R.color.colorPrimary));
            }
            if (hintText != null) {
                // The caption is pushed 15 scaled units beyond the arrow tip, away from the box:
                // positive when drawn below, negative when drawn above.
                canvas.drawTextOnPath(hintText, hintPath, 0, hintBelow && !hintHighlighted ? scale(15) : -scale(15), hintTextPaint);
                canvas.drawPath(arrowPath, arrowPaint);
            }

            canvas.drawRect(hintRect, clearPaint);

            // hintRect is the stored field that hitTest and later frames use, so it is shrunk back
            // after stroking. Without the restore, it would grow by strokeInset on every side each
            // frame.
            hintRect.inset(-strokeInset, -strokeInset);
            canvas.drawRect(hintRect, strokePaint);
            hintRect.inset(strokeInset, strokeInset);

            // Dims a box that is not highlighted with a translucent fill over the cleared hole.
            if (!hintHighlighted) {
                canvas.drawRect(hintRect, insetPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean performContextClick(float x, float y) {
        return super.performContextClick(x, y);
    }
}
