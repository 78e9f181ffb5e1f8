package nan.ApplicationBase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.formula.ChartPaints;

/**
 * Overlay of the quick tutorial: dims the screen but for a highlighted circle (the key to tap)
 * and a hint rectangle (the row it acts on), each with an optional text.
 */
public class TutorialFrameLayout extends FrameLayout {

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean highlighted;
    private float highlightX;
    private float highlightY;
    private String highlightText;

    private RectF hint;
    private String hintText;
    private boolean hintBelow;
    private boolean hintBox;

    public TutorialFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default. Without this call the overlay would draw nothing.
        setWillNotDraw(false);
        // Alpha 160 of 255 dims the screen to about 63% black, so it stays visible underneath.
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(ChartPaints.scale(2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ChartPaints.scale(16));
        boxPaint.setColor(Color.argb(230, 21, 101, 192));
    }

    /**
     * hitTest uses the same radius as the drawn circle, so a touch inside the white frame counts
     * as a hit.
     */
    private float radius() {
        return ChartPaints.scale(28);
    }

    /** Highlights the circle around (x, y), with a text above it. */
    public void setHighlight(float x, float y, String text) {
        highlighted = true;
        highlightX = x;
        highlightY = y;
        highlightText = text;
        invalidate();
    }

    public void clearHighlight() {
        highlighted = false;
        highlightText = null;
        invalidate();
    }

    /** Frames the rectangle at (x, y) of the given size, with a text below it or, when below is false, above it. */
    public void setHint(float x, float y, float width, float height, String text, boolean below) {
        hint = new RectF(x, y, x + width, y + height);
        hintText = text;
        hintBelow = below;
        hintBox = false;
        invalidate();
    }

    /** As setHint, the text drawn on a filled box; highlight keeps or clears the circle. */
    public void setHintBox(float x, float y, float width, float height, String text, boolean below, boolean highlight) {
        // setHint resets hintBox to false, so the flag must be set after that call.
        setHint(x, y, width, height, text, below);
        hintBox = true;
        if (!highlight) {
            clearHighlight();
        }
    }

    /** True when the touch falls inside the highlighted circle. */
    public boolean hitTest(MotionEvent event) {
        if (!highlighted) {
            return false;
        }
        float dx = event.getX() - highlightX;
        float dy = event.getY() - highlightY;
        // Compares squared distances to avoid a square root. If the radius scales to 56, a touch
        // 40 right and 40 down gives 3200 > 3136, which is outside.
        return dx * dx + dy * dy <= radius() * radius();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path dim = new Path();
        // EVEN_ODD turns the circle and the hint rectangle into undimmed holes in the full-screen
        // rectangle. Where the two overlap, the area is dimmed again.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (highlighted) {
            dim.addCircle(highlightX, highlightY, radius(), Path.Direction.CW);
        }
        if (hint != null) {
            dim.addRect(hint, Path.Direction.CW);
        }
        canvas.drawPath(dim, dimPaint);
        if (highlighted) {
            canvas.drawCircle(highlightX, highlightY, radius(), framePaint);
            if (highlightText != null) {
                // Clamped at 0, so a text centred near the left edge still starts on screen.
                canvas.drawText(highlightText, Math.max(0, highlightX - textPaint.measureText(highlightText) / 2),
                        highlightY - radius() - ChartPaints.scale(8), textPaint);
            }
        }
        if (hint != null) {
            canvas.drawRect(hint, framePaint);
            if (hintText != null) {
                // drawText places the baseline and the glyphs rise above it. So text below sits 24
                // scaled units under the frame, and text above sits 12 over it.
                float textY = hintBelow ? hint.bottom + ChartPaints.scale(24) : hint.top - ChartPaints.scale(12);
                if (hintBox) {
                    float pad = ChartPaints.scale(8);
                    // The box covers the text height above the baseline plus pad on each side. Its
                    // width is the text width plus 2·pad.
                    canvas.drawRect(hint.left, textY - textPaint.getTextSize() - pad, hint.left + textPaint.measureText(hintText) + 2 * pad,
                            textY + pad, boxPaint);
                    canvas.drawText(hintText, hint.left + pad, textY, textPaint);
                } else {
                    canvas.drawText(hintText, hint.left, textY, textPaint);
                }
            }
        }
    }
}
