package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.formula.ChartPaints;

/**
 * Draws points and labels at a position. Shifts are to define the position of
 * text.
 */
public abstract class LabelPainter {

	static public void drawDot(PointF position, Canvas canvas, Paint pointPaint,
			float pointRadius) {
		canvas.drawCircle(position.x, position.y, pointRadius, pointPaint);
	}

	/**
	 * A yShift of zero means the default, which puts the text 12 scaled pixels above the point, so
	 * an explicit zero shift is impossible.
	 */
	static public void drawLabel(String label, PointF position, Canvas canvas,
			int xShift, int yShift, Paint textPaint) {
		// place the text above the point with constant distance
		// for default shift
		if (yShift == 0) {
			// 12 pixel above point, no shift
			yShift = -ChartPaints.scale(12);
		}
		float textx = position.x + xShift;
		float texty = position.y + yShift;

		// The baseline is clamped at the top edge so text above the view is not lost; the x
		// position is not clamped.
		if (texty < 0) {
			texty = 0;
		}
		canvas.drawText(label, textx, texty, textPaint);
	}

	/**
	 * Any yShift given by the caller is replaced here: 24 scaled pixels below, or 8 below and 15
	 * to the left when the anchor is within 25 scaled pixels horizontally.
	 */
	static public void drawAutoLabel(String label, PointF position, Canvas canvas,
			PointF anchor, Paint textPaint) {
		int xShift = 0;
		int yShift = ChartPaints.scale(24);

		// For example, at a scale of 1, a point at x=100 with an anchor at x=110 is 10 apart, so
		// the text goes to (85, y+8).
		if (Math.abs(position.x - anchor.x) < ChartPaints.scale(25)) {
			// anchor.x is close to point.x, move text 15 pixel to left and 8 pixel
			// down
			xShift = ChartPaints.scale(-15);
			yShift = ChartPaints.scale(8);
		} else {
			xShift = 0;
		}
		LabelPainter.drawLabel(label, position, canvas, xShift, yShift,
				textPaint);
	}

	/**
	 * Same as drawPathLabelsOffset with the text starting at the beginning of the path.
	 */
	static public void drawPathLabels(String label, String text,
			PointF pointPosition, PointF endPosition, Path path, Canvas canvas,
			Paint labelPaint, Paint textPaint) {
		drawPathLabelsOffset(label, text, pointPosition, endPosition, path, canvas,
				labelPaint, textPaint, 0);

	}

	/**
	 * Draws the label and the optional extra text along the path, starting at
	 * the given offset.
	 * 
	 * @param label
	 *            the main label
	 * @param text
	 *            extra text, drawn after the label if not null
	 * @param pointPosition
	 *            start position
	 * @param endPosition
	 *            arrow tip position
	 * @param namePaint
	 *            paint of the label
	 * @param textPaint
	 *            paint of the extra text
	 * @param offset
	 *            offset of text at path
	 */
	static public void drawPathLabelsOffset(String label, String text,
			PointF pointPosition, PointF endPosition, Path path, Canvas canvas,
			Paint namePaint, Paint textPaint, float offset) {

		canvas.drawTextOnPath(label, path, offset,
				-ChartPaints.scale(6), namePaint);
		// The extra text starts where the label ends, measured with the label paint, and sits one
		// scaled pixel lower than the label.
		if (text != null) {
			canvas.drawTextOnPath(text, path,
					offset + namePaint.measureText(label),
					-ChartPaints.scale(5), textPaint);
		}
	}

}
