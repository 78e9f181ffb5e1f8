/*
 * Draws a laid-out math expression onto a Canvas for a host View. update stores the cursor and
 * simple-mode flags and builds the ExpressionLayout from either an EquationEditor or a token
 * array. While the layout is wider than maxWidth, update rebuilds it with a growing step index,
 * then sets the view's bottom padding and minimum height and asks for a redraw. draw walks the
 * layout's node tree depth-first and picks a drawing for each element type, shifting every x
 * coordinate by a left offset. draw reads cursorVisible, which only update sets, so update is
 * expected to run first.
 */
package NaN.ExpressionPresentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.formula.ChartPaints;
import app.formula.FontStyle;
import app.formula.ThemeColors;

import formula2.ColumnElement;
import formula2.LabelElement;
import formula2.LayoutElement;

import formula.EquationEditor;

import java.util.List;

public class ExpressionDrawer {
	private Context context;
	private Paint linePaint;
	private Paint boxPaint;
	private final Paint borderPaint;
	private Paint textPaint;
	private boolean hasCursor = false;
	private int horizontalPadding = ChartPaints.scale(5);
	private int verticalPadding = ChartPaints.scale(2);
	/**
	 * Set by update to the truncated layout height plus the view's bottom padding plus 5, and
	 * returned by getHeight.
	 */
	int height;
	private ExpressionLayout layout;
	private Boolean cursorVisible;
	private View view;
	private String[] expression;
	private boolean simpleMode = false;
	/**
	 * Bottom padding last added for a multi-line layout; it is subtracted before the new amount is
	 * added, so repeated updates do not pile it up.
	 */
	private int multiLineExtra = 0;

	public ExpressionDrawer(Context c, View v) {
		context = c;
		view = v;
		linePaint = ChartPaints.createThinStrokePaint();
		boxPaint = ChartPaints.createFillPaint();
		borderPaint = ChartPaints.createDashedGrayPaint();
		layout = new ExpressionLayout(context, textPaint);
	}

	/**
	 * Draws each element and then recurses into its children, so children are painted over their
	 * parent; left is added to every x coordinate but never to y.
	 */
	private void drawElements(Canvas canvas, int left, List l) {
		LayoutElement element;
		for (Object e : l) {
			element = (LayoutElement) e;
			switch (element.getType()) {
				case Default:
					canvas.drawText(element.getText(), left + element.getStart().x, element.getStart().y, element.getPaint());
					break;
				case Fraction:
					// The fraction bar sits two thirds of the text size below the element's y; for
					// example, a text size of 30 gives a bar 20 px lower.
					canvas.drawLine(left + element.getStart().x,
							element.getStart().y + (element.getPaint().getTextSize() / 3) * 2,
							left + element.getEnd().x,
							element.getEnd().y + (element.getPaint().getTextSize() / 3) * 2,
							linePaint);
					break;
				// A matrix gets two vertical lines of the element's height, at its start x and its
				// end x.
				case Matrix:
					float topX = left + element.getStart().x;
					float topY = element.getStart().y;
					float bottomX = left + element.getStart().x;
					float bottomY = element.getStart().y + element.getHeight();
					canvas.drawLine(topX, topY, bottomX, bottomY, linePaint);
					topX = left + element.getEnd().x;
					topY = element.getStart().y;
					bottomX = left + element.getEnd().x;
					bottomY = element.getStart().y + element.getHeight();
					canvas.drawLine(topX, topY, bottomX, bottomY, linePaint);
					break;
				// The radical is four strokes scaled by density: a top bar from 15dp right of
				// start to 3dp left of end, a tick down from 2dp to 7dp at the right end, a long
				// diagonal down to 8dp ending 5 px above the bottom, and a short stroke from 5dp
				// at mid-height to that same bottom point.
				case Sqrt:

					float startX = left + element.getStart().x + (15 * ChartPaints.density);
					float startY = element.getStart().y + (2 * ChartPaints.density);
					float finishX = left + element.getEnd().x - (3 * ChartPaints.density);
					float finishY = element.getStart().y + (2 * ChartPaints.density);
					canvas.drawLine(startX, startY, finishX, finishY, linePaint);

					startX = left + element.getEnd().x - (3 * ChartPaints.density);
					startY = element.getStart().y + (2 * ChartPaints.density);
					finishX = left + element.getEnd().x - (3 * ChartPaints.density);
					finishY = element.getStart().y + (7 * ChartPaints.density);
					canvas.drawLine(startX, startY, finishX, finishY, linePaint);

					canvas.drawLine(left + element.getStart().x + (15 * ChartPaints.density), element.getStart().y + (2 * ChartPaints.density),
							left + element.getStart().x + (8 * ChartPaints.density), element.getStart().y + element.getHeight() - 5, linePaint);

					canvas.drawLine(left + element.getStart().x + (5 * ChartPaints.density), element.getStart().y + element.getHeight() / 2.0F, left + element.getStart().x + (8 * ChartPaints.density),
							element.getStart().y + element.getHeight() - 5, linePaint);
					// A single index digit from 3 to 9 goes into the notch at 5dp. Any other index
					// except "2" starts 1dp left of the element to leave room, and an index of "2"
					// is never drawn.
					if (element.getRootIndex().length() == 1 && "3456789".contains(element.getRootIndex())) {
						canvas.drawText(element.getRootIndex(), left + element.getStart().x + (5 * ChartPaints.density), element.getStart().y + element.getHeight() / 2.0F - 3, element.getPaint());
					} else {
						if (!element.getRootIndex().equals("2")) {
							canvas.drawText(element.getRootIndex(), left + element.getStart().x - (1 * ChartPaints.density), element.getStart().y + element.getHeight() / 2.0F - 3, element.getPaint());
						}
					}
					break;
				case Col:
					ColumnElement c = (ColumnElement) element;
					// The separator runs horizontalPadding to the left of the column and extends
					// verticalPadding past its bottom.
					if (c.hasSeparator()) {
						canvas.drawLine(left + element.getStart().x - horizontalPadding, element.getStart().y, left + element.getStart().x - horizontalPadding, element.getStart().y + element.getHeight() + verticalPadding, linePaint);
					}

					break;
				// The optional label is drawn 5dp above the line's start point.
				case HLine:
					canvas.drawLine(left + element.getStart().x, element.getStart().y, left + element.getEnd().x, element.getEnd().y, linePaint);
					LabelElement line = (LabelElement) element;
					if (line.getLabel() != null) {
						canvas.drawText(line.getLabel(), left + element.getStart().x, element.getStart().y - (5 * ChartPaints.density), element.getPaint());
					}

					break;
				// Left brace: two vertical halves with a 4dp gap around mid-height, joined by two
				// strokes to a point 2dp further left.
				case Equations:

					canvas.drawLine(left + element.getStart().x, element.getStart().y, left + element.getStart().x, element.getStart().y + element.getHeight() / 2.0F - (2 * ChartPaints.density), linePaint);
					canvas.drawLine(left + element.getStart().x, element.getStart().y + element.getHeight() / 2.0F + (2 * ChartPaints.density), left + element.getStart().x, element.getStart().y + element.getHeight(), linePaint);

					canvas.drawLine(left + element.getStart().x, element.getStart().y + element.getHeight() / 2.0F - (2 * ChartPaints.density), left + element.getStart().x - 2 * ChartPaints.density, element.getStart().y + element.getHeight() / 2.0F,
							linePaint);
					canvas.drawLine(left + element.getStart().x - 2 * ChartPaints.density, element.getStart().y + element.getHeight() / 2.0F, left + element.getStart().x, element.getStart().y + element.getHeight() / 2.0F + (2 * ChartPaints.density),
							linePaint);
					break;
				// The cursor box is inset 2 scaled px on each side and runs from height minus 3
				// above the baseline to 4 below; it is filled, then given a dashed border, and
				// only then is the text drawn over it.
				case CurrentPos:

					if (cursorVisible) {
						RectF rect = new RectF(left + element.getStart().x + ChartPaints.scale(2),
								element.getStart().y - element.getHeight() + ChartPaints.scale(3),

								left + element.getEnd().x - ChartPaints.scale(2),
								element.getStart().y + ChartPaints.scale(4));

						canvas.drawRect(rect, boxPaint);
						canvas.drawRect(rect, borderPaint);

						canvas.drawText(element.getText(), left + element.getStart().x + ChartPaints.scale(1), element.getStart().y - ChartPaints.scale(1), element.getPaint());
					}
					break;
			}

			drawElements(canvas, left, element.getChildren());

		}
	}

	/**
	 * The gray line color is set only here, when simpleMode is on, and it stays on the shared
	 * linePaint.
	 */
	public void draw(Canvas canvas) {

		List nodes = layout.getNodes();
		if (simpleMode) {
			linePaint.setColor(ThemeColors.getGrayColor());
		}
		drawElements(canvas, 0, nodes);

	}

	/**
	 * When there is no layout, this returns 0 instead of failing.
	 */
	public float getLayoutHeight() {
		if (layout != null) {
			return layout.getHeight();
		}
		return 0;
	}

	public float getLayoutWidth() {
		if (layout != null) {
			return layout.getWidth();
		}
		return 0;
	}

	public ExpressionLayout getLayout() {
		return layout;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Coordinates go to the layout without any offset, which matches draw passing a left of 0.
	 */
	public void handleTouch(int x, int y) {
		layout.selectAt(x, y);
	}

	public void setExpression(String[] expr, int maxWidth, FontStyle fontStyle, Boolean cursorVisible) {
		setExpression(expr, maxWidth, fontStyle, cursorVisible, null);
	}

	public void setExpression(String[] expr, int maxWidth, FontStyle fontStyle, Boolean cursorVisible, EquationEditor editorData) {
		update(expr, maxWidth, fontStyle, cursorVisible, editorData, false);
	}

	/**
	 * The color and caret flags are handed to the layout before it builds, so they apply to this
	 * build.
	 */
	public void update(String[] expr, int maxWidth, FontStyle fontStyle, Boolean cursorVisible, EquationEditor editorData, boolean simpleMode) {
		this.cursorVisible = cursorVisible;
		expression = expr;
		this.simpleMode = simpleMode;

		layout.setColored(simpleMode);

		layout.setShowCaret(this.cursorVisible);

		if (editorData != null) {
			layout.setExpression(editorData, fontStyle);
		} else {
			layout.setTokens(expression, fontStyle);
		}

		// Rebuild with smaller steps until the expression fits the available width.
		int fontSz = 10;
		// fontSz caps the retries: 10, or 12 for Big. Step i starts at 0 and the loop stops at the
		// first fit, so if nothing fits, the build with i = fontSz - 1 stands.
		if (fontStyle == FontStyle.Big) {
			fontSz = 12;
		}

		for (int i = 0; i < fontSz; i++) {
			if (layout.getWidth() > maxWidth) {
				if (editorData != null) {
					layout.buildExpression(editorData, fontStyle, i);
				} else {
					layout.buildFromTokens(expression, fontStyle, i);
				}

			} else {
				break;
			}
		}
		if (layout.isMultiLine()) {

			// A multi-line layout gets 5 scaled pixels of extra bottom padding, added only once
			// across repeated updates.
			int extra = ChartPaints.scale(5);
			// Example: with bottom padding 20 and an extra of 10 added last time, this gives 20 -
			// 10 + 10 = 20, so the padding stays the same.
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() - multiLineExtra + extra);
			multiLineExtra = extra;

		}
		height = (int) layout.getHeight() + view.getPaddingBottom()+5;
		view.setMinimumHeight(height);

		// Full alpha makes the caret visible straight after an update, since the blink task may
		// have left it hidden.
		if (layout.hasCursor()) {
			layout.getCursorPaint().setAlpha(255);
		}

		// invalidate repaints, and forceLayout marks the view for re-measurement so onMeasure
		// picks up the new height.
		view.invalidate();
		view.forceLayout();

	}

}
