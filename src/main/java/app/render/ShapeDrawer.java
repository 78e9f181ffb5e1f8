/*
 * Single entry point for drawing any shape, whatever its kind.
 */
package app.render;

import shapes.Shape;

public interface ShapeDrawer {
	public void draw(Shape shape);
}
