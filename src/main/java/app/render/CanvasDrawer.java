package app.render;

import android.graphics.Canvas;

import geometry3.PaintPalette;
import shapes.Shape;

/**
 * Evaluates the kind of the given shape and delegates drawing of the shape to
 * the specific shape rendering class.
 * 
 * The canvas has to be set before draw() is called.
 */
public final class CanvasDrawer implements ShapeDrawer {
	/**
	 * Renderers are created again for every draw call; they get the same palette each time.
	 */
	PaintPalette palette;
	RendererFactory factory;
	Canvas canvas;

	public CanvasDrawer() {
		super();
		palette= PaintPalette.createPalette();
		factory= new RendererFactory();
	}

	@Override
	public void draw(Shape shape) {
		ShapeRenderer renderer= factory.createRenderer(shape.getShapeKind());
		renderer.draw(canvas, palette, shape);
	}

	public void setCanvas(Canvas canvas) {
		this.canvas= canvas;
	}

}
