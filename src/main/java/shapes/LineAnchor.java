/*
 * Three anchor choices for a LineShape, which createLine sets to First.
 */
package shapes;

public enum LineAnchor {
  First, Second, Third;
}
