/*
 * Draws an arc shape as a filled wedge, with a highlighted paint when the shape reports itself
 * hittable. In dark theme it adds a dashed outline of its path, and when visible it writes the
 * label along the arc path.
 */
package app.render;

import android.graphics.Canvas;

import app.formula.ThemeColors;
import geometry3.PaintPalette;
import geometry3.StyleKey;
import shapes.ArcShape;
import shapes.Shape;
import shapes.ShapeKind;

final class ArcRenderer extends ShapeRenderer {

	@Override
	public void draw(Canvas canvas, PaintPalette paints, Shape shape) {
		if (!shape.isDrawable())
			return;
		if (shape.getShapeKind() != ShapeKind.Arc)
			return;
		ArcShape arcShape = (ArcShape) shape;

		// The true useCenter argument joins both arc ends to the centre of the bounds, so either
		// branch draws a pie wedge rather than a bare curve.
		if (arcShape.isHittable()) {
			canvas.drawArc(arcShape.getOuterBounds(), arcShape.getStartAngle(),
					arcShape.getSweepAngle(), true, paints.getPaint(StyleKey.ArcSelected));
		} else {
			canvas.drawArc(arcShape.getOuterBounds(), arcShape.getStartAngle(),
					arcShape.getSweepAngle(), true, paints.getPaint(StyleKey.Arc));
		}
		if (ThemeColors.useDarkTheme)
			canvas.drawPath(arcShape.getPath(), paints.getPaint(StyleKey.Dashed));
		if (arcShape.isVisible()) {
			canvas.drawTextOnPath(arcShape.getLabel(), arcShape.getArcPath(),
					arcShape.getLineWidth(), arcShape.getMargin(),
					paints.getPaint(StyleKey.ArcText));
		}
	}
}
