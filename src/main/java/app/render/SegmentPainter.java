/*
 * Draws segment shapes onto a canvas held in a field, which setCanvas must fill before any
 * drawing. The segment whose id equals the active type is stroked with the thick selected paint,
 * others with the thin line paint, and every segment gets its label along its path.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.formula.ChartPaints;
import shapes.SegmentShape;

public class SegmentPainter  {
	private Paint linePaint = ChartPaints.createThinPrimaryStrokePaint();
	Canvas canvas;
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint selectedPaint;
	{
		fillPaint = ChartPaints.createLargePrimaryTextPaint();

		strokePaint = ChartPaints.createMediumStrokePaint();

		selectedPaint = ChartPaints.createThickStrokePaint();

	}
	/**
	 * Id of the segment drawn with the selected paint.
	 */
	private int activeType;
	public SegmentPainter() {
		super();
	}

	public void drawSegment(SegmentShape segment) {
		drawSegmentOptions(segment, true);
	}

	public void drawSegmentOptions(SegmentShape segment, boolean drawPath) {
		if (drawPath) {
			Paint paint = linePaint;
			if (segment.getId() == activeType) {
				paint = selectedPaint;
			}
			canvas.drawPath(segment.getLinePath(), paint);

		}

		canvas.drawTextOnPath(segment.getLabel(), segment.getLinePath(),
				segment.getLineWidth(), segment.getMargin(), textPaint);
	}

	private Paint textPaint = ChartPaints.createCenteredTextPaint();

	private Paint labelPaint = ChartPaints.createLabelPaint();

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;

	}

	public void setActiveType(int activeType2) {
		this.activeType = activeType2;
	}
}
