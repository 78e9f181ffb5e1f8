/*
 * Draws a point shape as a dot sized by its point size, coloured by movable flag and anchor, and
 * then adds its label when visible.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.formula.ChartPaints;
import app.formula.ThemeColors;
import geometry3.PaintPalette;
import geometry3.StyleKey;
import shapes.PointShape;
import shapes.PointSize;
import shapes.Shape;
import shapes.ShapeKind;

final class PointRenderer extends ShapeRenderer {

	/**
	 * RendererFactory returns a new renderer for each draw call from CanvasDrawer, so each point
	 * drawn that way starts from density times 5, for example 10 at density 2.
	 */
	private float pointRadius = ChartPaints.density * 5;

	@Override
	public void draw(Canvas canvas, PaintPalette paints, Shape shape) {
		if (!shape.isDrawable())
			return;
		if (shape.getShapeKind() != ShapeKind.Point)
			return;
		PointShape pointShape = (PointShape) shape;
		if (pointShape.getSize() == PointSize.Small) {
			pointRadius = ChartPaints.scale(3);
		}
		if (pointShape.isMovable()) {
			LabelPainter.drawDot(pointShape.getCenter(), canvas,
					paints.getPaint(StyleKey.SelectedPoint), pointRadius);
		} else {

			Paint paint= paints.getPaint(StyleKey.Point);
			// Anchors other than Second and Third fall through and keep the plain point paint.
			switch (pointShape.getAnchor()) {
				case Second:
					paint= paints.getPaint(StyleKey.AlternativePoint);
					break;
				case Third:
					paint= paints.getPaint(StyleKey.Alternative2Point);
					break;
			}
			LabelPainter.drawDot(pointShape.getCenter(), canvas,
					paint, pointRadius);
		}
		if (ThemeColors.useDarkTheme)
			canvas.drawPath(pointShape.getPath(), paints.getPaint(StyleKey.Dashed));
		if (pointShape.isVisible()) {
			// With an anchor point the label is placed automatically. Without one, line width and
			// margin serve as x and y shifts, and a margin of 0 puts the text a scaled 12 above
			// the centre.
			if (pointShape.getAnchorPoint() != null) {
				LabelPainter.drawAutoLabel(pointShape.getLabel(),
						pointShape.getCenter(), canvas, pointShape.getAnchorPoint(),
						paints.getPaint(StyleKey.Text));
			} else {
				LabelPainter.drawLabel(pointShape.getLabel(),
						pointShape.getCenter(), canvas, pointShape.getLineWidth(),
						pointShape.getMargin(), paints.getPaint(StyleKey.Text));
			}
		}
	}

}
