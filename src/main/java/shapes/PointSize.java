/*
 * Two size options for a PointShape, which starts at Normal.
 */
package shapes;

public enum PointSize {
  Small, Normal;
}
