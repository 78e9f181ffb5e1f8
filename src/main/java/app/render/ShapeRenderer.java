/*
 * Base for per-kind renderers, each drawing one shape with shared paints.
 */
package app.render;

import android.graphics.Canvas;

import geometry3.PaintPalette;
import shapes.Shape;

abstract class ShapeRenderer {
	public abstract void draw(Canvas canvas, PaintPalette paints, Shape shape);
}
