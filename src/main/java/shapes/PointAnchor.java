/*
 * Anchor choices for a PointShape, which every new point starts at First.
 */
package shapes;

public enum PointAnchor {
  First, Second, Third;
}
