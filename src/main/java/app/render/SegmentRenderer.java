/*
 * Draws a segment shape's line path in the selected or plain segment paint, depending on whether
 * it is movable. It adds a dashed path overlay in dark theme and writes the label along the line
 * path when visible.
 */
package app.render;

import android.graphics.Canvas;

import app.formula.ThemeColors;
import geometry3.PaintPalette;
import geometry3.StyleKey;
import shapes.SegmentShape;
import shapes.Shape;
import shapes.ShapeKind;

final class SegmentRenderer extends ShapeRenderer {

	@Override
	public void draw(Canvas canvas, PaintPalette paints, Shape shape) {
		if (!shape.isDrawable())
			return;
		if (shape.getShapeKind() != ShapeKind.Segment)
			return;
		SegmentShape segment = (SegmentShape) shape;
		if (segment.isMovable()) {
			canvas.drawPath(segment.getLinePath(), paints.getPaint(StyleKey.SelectedSegment));
		} else {
			canvas.drawPath(segment.getLinePath(), paints.getPaint(StyleKey.Segment));
		}
		if (ThemeColors.useDarkTheme)
			canvas.drawPath(segment.getPath(), paints.getPaint(StyleKey.Dashed));
		// Line width and margin become the horizontal and vertical text offsets on the path.
		if (segment.isVisible())
			canvas.drawTextOnPath(segment.getLabel(), segment.getLinePath(),
					segment.getLineWidth(), segment.getMargin(),
					paints.getPaint(StyleKey.Text));
	}

}
