/*
 * Draws a circle shape. A movable circle gets the selected stroke paint, with an inner fill first
 * when it is filled, and other circles get the plain circle paint; dark theme adds a dashed path
 * on top.
 */
package app.render;

import android.graphics.Canvas;

import app.formula.ThemeColors;
import geometry3.PaintPalette;
import geometry3.StyleKey;
import shapes.CircleShape;
import shapes.Shape;
import shapes.ShapeKind;

final class CircleRenderer extends ShapeRenderer {

	@Override
	public void draw(Canvas canvas, PaintPalette paints, Shape shape) {
		if (!shape.isDrawable())
			return;
		if (shape.getShapeKind() != ShapeKind.Circle)
			return;
		CircleShape circle = (CircleShape) shape;
		if (circle.isMovable()) {
			// The fill is drawn before the outline so the outline stays visible over it.
			if (circle.isFilled()) { // draw inner color
				canvas.drawCircle(circle.getCenter().x, circle.getCenter().y,
						circle.getRadius(), paints.getPaint(StyleKey.CircleInnerSelected));
			}
			// draw circle
			canvas.drawCircle(circle.getCenter().x, circle.getCenter().y,
					circle.getRadius(), paints.getPaint(StyleKey.CircleSelected));
		} else {
			// draw circle
			canvas.drawCircle(circle.getCenter().x, circle.getCenter().y,
					circle.getRadius(), paints.getPaint(StyleKey.Circle));
		}
		if (ThemeColors.useDarkTheme)
			canvas.drawPath(circle.getPath(), paints.getPaint(StyleKey.Dashed));
	}
}
