/*
 * One shape kind per subclass, returned by its getShapeKind override.
 */
package shapes;

public enum ShapeKind {
  Arc, Segment, Line, Point, Vector, Pointer, Text, Circle;
}
