/*
 * Draws a vector shape as its line path and an arrow head at the end point, both in the selected
 * vector paint when movable and the plain vector paint otherwise. It then adds a dashed overlay in
 * dark theme and the label, with optional extra text, along the path.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.formula.ChartPaints;
import app.formula.ThemeColors;
import geometry3.PaintPalette;
import geometry3.StyleKey;
import shapes.Shape;
import shapes.ShapeKind;
import shapes.VectorShape;

final class VectorRenderer extends ShapeRenderer {

	private void drawArrowHead(Paint paint, Canvas canvas, float x1, float y1, float x2,
	                    float y2) {
		int len = ChartPaints.scale(10);
		float[] p1 = new float[4];
		p1[0] = x2 - len;
		p1[1] = y2;
		p1[2] = x2;
		p1[3] = y2;
		// The barbs start as offsets (-len, 0) and (0, len) from the tip, 90 degrees apart with
		// their bisector at 135 degrees. Rotating by the line angle plus 45 turns that bisector
		// back along the line. For a rightward vector deg is 0, so the barbs end about 0.7 times
		// len behind the tip, one above and one below.
		float[] p2 = { x2, y2, x2, y2 + len };
		Matrix matrix = new Matrix();
		double deg = Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI;
		matrix.setRotate((float) (deg + 45), x2, y2);
		matrix.mapPoints(p1);
		matrix.mapPoints(p2);
		canvas.drawLine(p1[0], p1[1], p1[2], p1[3], paint);
		canvas.drawLine(p2[0], p2[1], p2[2], p2[3], paint);
	}

	@Override
	public void draw(Canvas canvas, PaintPalette paints, Shape shape) {
		if (!shape.isDrawable())
			return;
		if (shape.getShapeKind() != ShapeKind.Vector)
			return;
		VectorShape vectorShape = (VectorShape) shape;
		int drawSize = ChartPaints.scale(10);
		int textSize = ChartPaints.scale(6);

		if (vectorShape.isMovable()) {
			canvas.drawPath(vectorShape.getLinePath(), paints.getPaint(StyleKey.SelectedVector));
			drawArrowHead(paints.getPaint(StyleKey.SelectedVector), canvas,
					vectorShape.getStart().x, vectorShape.getStart().y, vectorShape.getEnd().x,
					vectorShape.getEnd().y);
		} else {
			canvas.drawPath(vectorShape.getLinePath(), paints.getPaint(StyleKey.Vector));
			drawArrowHead(paints.getPaint(StyleKey.Vector), canvas, vectorShape.getStart().x,
					vectorShape.getStart().y, vectorShape.getEnd().x, vectorShape.getEnd().y);
		}
		if (ThemeColors.useDarkTheme)
			canvas.drawPath(vectorShape.getPath(), paints.getPaint(StyleKey.Dashed));

		if (vectorShape.isVisible()) {
			LabelPainter.drawPathLabels(vectorShape.getLabel(),
					vectorShape.getText(), vectorShape.getStart(),
					vectorShape.getEnd(), vectorShape.getLinePath(), canvas,
					paints.getPaint(StyleKey.VectorText),
					paints.getPaint(StyleKey.SubVectorText));
		}
	}

}
