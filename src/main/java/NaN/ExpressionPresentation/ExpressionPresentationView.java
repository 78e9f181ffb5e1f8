/*
 * A custom View that shows an expression through an ExpressionDrawer. The shorter setExpression
 * overloads fill in defaults (screen width, no cursor, no editor, simple mode off) and pass them
 * to the six-argument version. That version updates the drawer and starts or stops a runnable that
 * blinks the cursor every 400 ms. onMeasure takes its height from the drawer, and touches reach
 * the drawer only while the cursor is enabled.
 */
package NaN.ExpressionPresentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.formula.ChartPaints;
import app.formula.FontStyle;

import formula.EquationEditor;

public class ExpressionPresentationView extends View {

	private Boolean touchEnabled = false;
	private ExpressionDrawer drawer;
	private Rect bounds;

	private int currentMode = 1;

	public ExpressionPresentationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		drawer = new ExpressionDrawer(context, this);
		bounds = new Rect();
	}

	public void setExpression(String[] expr, FontStyle fontStyle) {
		setExpression(expr, fontStyle, false, (ChartPaints.getDisplayMetrics()).widthPixels);
	}

	public void setExpression(String[] expr, FontStyle fontStyle, Boolean cursorVisible) {
		setExpression(expr, fontStyle, cursorVisible, (ChartPaints.getDisplayMetrics()).widthPixels);

	}

	public void setExpression(String[] expr, FontStyle fontStyle, Boolean cursorVisible, int maxWidth) {
		setExpression(expr, fontStyle, cursorVisible, maxWidth, null, false);
	}

	public void setExpression(String[] expr, FontStyle fontStyle, Boolean cursorVisible, int maxWidth, EquationEditor editorData) {
		setExpression(expr, fontStyle, cursorVisible, maxWidth, editorData, false);
	}

	/**
	 * Records whether blinkTask is scheduled, so repeated setExpression calls do not start a
	 * second blink chain.
	 */
	private boolean posting;

	public void setExpression(String[] expr, FontStyle fontStyle, Boolean cursorVisible, int maxWidth, EquationEditor editorData, boolean simpleMode) {
		// Touch handling is enabled exactly when a cursor is shown.
		this.touchEnabled = cursorVisible;
		drawer.update(expr, maxWidth, fontStyle, cursorVisible, editorData, simpleMode);
		if (!cursorVisible) {
			removeCallbacks(blinkTask);
			posting = false;
		} else {
			// Blinking runs only when the built layout actually contains a cursor.
			if (drawer.getLayout().hasCursor()) {
				if (!posting) {
					post(blinkTask);
					posting = true;
				}
			} else {
				removeCallbacks(blinkTask);
				posting = false;
			}
		}
	}

	// Toggles the cursor paint between visible and invisible to make it blink.
	private Runnable blinkTask = new Runnable() {
		@Override
		public void run() {
			// Returning here also skips the repost, which ends the blink chain.
			if (drawer.getLayout().getCursorPaint() == null) {
				return;
			}

			if (drawer.getLayout().getCursorPaint().getAlpha() == 255) {
				drawer.getLayout().getCursorPaint().setAlpha(0);
			} else {
				drawer.getLayout().getCursorPaint().setAlpha(255);
			}
			invalidate();
			// Reposting itself every 400 ms gives 400 ms shown and 400 ms hidden.
			postDelayed(this, 400);
		}
	};

	/**
	 * Adds the same 3 scaled px that onMeasure adds.
	 */
	public int getRealHeight() {
		return drawer.getHeight() + ChartPaints.scale(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawer.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height comes from the drawer's last update plus 3 scaled px, not from
		// heightMeasureSpec.
		setMeasuredDimension(widthMeasureSpec, drawer.getHeight() + ChartPaints.scale(3));
	}

	/**
	 * Returning false on ACTION_DOWN means Android sends no later events of that gesture, so in
	 * effect only presses select.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!touchEnabled) {
			return false;
		}

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			drawer.handleTouch(x, y);
		}
		invalidate();
		return false;
	}
}
