/*
 * Two stroke styles for a LineShape, which starts as Dashed.
 */
package shapes;

public enum LineStyle {
  Dashed, Linear;
}
