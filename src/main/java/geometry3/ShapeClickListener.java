package geometry3;

/**
 * Listener for a tap on a shape view; the views take it through setOnBaseShapeViewClick.
 */
public interface ShapeClickListener {
}
