/*
 * Maps a shape kind to a new renderer instance on every call, so renderers share no state between
 * draws; kinds without a case yield null.
 */
package app.render;

import shapes.ShapeKind;

final class RendererFactory {

	public ShapeRenderer createRenderer(ShapeKind kind) {
		switch (kind) {
		case Arc:
			return new ArcRenderer();
		case Segment:
			return new SegmentRenderer();
		case Circle:
			return new CircleRenderer();
		case Line:
			return new LineRenderer();
		case Point:
			return new PointRenderer();
		case Vector:
			return new VectorRenderer();
		case Pointer:
			return new PointerRenderer();
		case Text:
			return new TextRenderer();
		default:
			return null;
		}

	}
}
