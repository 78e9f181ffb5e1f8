/*
 * Draws a pointer shape as its line path followed by an open arrow head at the end point, both in
 * the pointer paint.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.formula.ChartPaints;
import geometry3.PaintPalette;
import geometry3.StyleKey;
import shapes.PointerShape;
import shapes.Shape;
import shapes.ShapeKind;

final class PointerRenderer extends ShapeRenderer {

	private void drawArrowHead(Paint paint, Canvas canvas, float x1, float y1, float x2,
						float y2) {
		int len = ChartPaints.scale(15);
		float[] p1 = new float[4];
		p1[0] = x2 - len;
		p1[1] = y2;
		p1[2] = x2;
		p1[3] = y2;
		float[] p2 = { x2, y2, x2, y2 + len };
		Matrix matrix = new Matrix();
		// The line angle in degrees, with y pointing down as on the canvas; when start equals end,
		// atan2(0, 0) is 0 and the head is drawn as for a rightward line. Adding 45 turns the two
		// perpendicular barbs so they point back from the tip.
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
		if (shape.getShapeKind() != ShapeKind.Pointer)
			return;
		PointerShape ps = (PointerShape) shape;
		canvas.drawPath(ps.getLinePath(), paints.getPaint(StyleKey.Pointer));
		drawArrowHead(paints.getPaint(StyleKey.Pointer), canvas,
				ps.getStart().x, ps.getStart().y, ps.getEnd().x, ps.getEnd().y);
	}
}
