/*
 * Draws a line shape by picking one paint from its line style, movable flag and anchor, then
 * stroking the line path with it. Dark theme adds a dashed overlay, and a visible line gets its
 * label and sub-text along the same path.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.formula.ThemeColors;
import geometry3.PaintPalette;
import geometry3.StyleKey;
import shapes.LineAnchor;
import shapes.LineShape;
import shapes.LineStyle;
import shapes.Shape;
import shapes.ShapeKind;

final class LineRenderer extends ShapeRenderer {

	@Override
	public void draw(Canvas canvas, PaintPalette paints, Shape shape) {
		if (!shape.isDrawable())
			return;
		if (shape.getShapeKind() != ShapeKind.Line)
			return;
		LineShape line = (LineShape) shape;
		if (line.isMovable()) {
			if (line.getLineStyle() == LineStyle.Dashed) {
				canvas.drawPath(line.getLinePath(), paints.getPaint(StyleKey.SelectedDashed));
			} else {
				canvas.drawPath(line.getLinePath(), paints.getPaint(StyleKey.SelectedLinear));
			}
		} else {
			// Start from the base dashed or linear paint and replace it only when the anchor is
			// Second or Third; any other anchor keeps the base paint.
			Paint p= null;
			if (line.getLineStyle() == LineStyle.Dashed) {
				p= paints.getPaint(StyleKey.Dashed);
				if (line.getAnchor() == LineAnchor.Second) {
					p= paints.getPaint(StyleKey.DashedSecond);
				} else if (line.getAnchor() == LineAnchor.Third) {
					p= paints.getPaint(StyleKey.DashedThird);
				}
			} else {
				p= paints.getPaint(StyleKey.Linear);
				if (line.getAnchor() == LineAnchor.Second) {
					p = paints.getPaint(StyleKey.LinearSecond);
				} else if (line.getAnchor() == LineAnchor.Third) {
					p= paints.getPaint(StyleKey.LinearThird);
				}
			}
			canvas.drawPath(line.getLinePath(), p);
		}
		if (ThemeColors.useDarkTheme)
			canvas.drawPath(line.getPath(), paints.getPaint(StyleKey.Dashed));
		if (line.isVisible()) {
			// The line width is the offset along the path, so the label starts that far from the
			// path start and the extra text follows right after the label's measured width.
			LabelPainter.drawPathLabelsOffset(line.getLabel(), line.getText(),
					line.getStart(), line.getEnd(), line.getLinePath(), canvas,
					paints.getPaint(StyleKey.LineText),
					paints.getPaint(StyleKey.SubLineText), line.getLineWidth());
		}

	}

}
