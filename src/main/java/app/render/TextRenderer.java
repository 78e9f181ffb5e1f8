/*
 * Draws a text shape at its position, drawing the dashed path overlay first in dark theme so the
 * text sits on top.
 */
package app.render;

import android.graphics.Canvas;

import app.formula.ChartPaints;
import app.formula.ThemeColors;
import geometry3.PaintPalette;
import geometry3.StyleKey;
import shapes.Shape;
import shapes.ShapeKind;
import shapes.TextShape;

final class TextRenderer extends ShapeRenderer {
	private float textSize = ChartPaints.density * 5;

	@Override
	public void draw(Canvas canvas, PaintPalette paints, Shape shape) {
		if (!shape.isDrawable())
			return;
		if (shape.getShapeKind() != ShapeKind.Text)
			return;
		TextShape text = (TextShape) shape;
		if (ThemeColors.useDarkTheme)
			canvas.drawPath(text.getPath(), paints.getPaint(StyleKey.Dashed));
		// A margin of 0 places the text a scaled 12 above the position, and a negative result is
		// clamped to the top edge.
		LabelPainter.drawLabel(text.getText(), text.getPosition(), canvas,
				text.getLineWidth(), text.getMargin(),
				paints.getPaint(StyleKey.Text));

	}

}
