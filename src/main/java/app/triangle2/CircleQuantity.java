/*
 * Lists the measurable quantities of a circle and its segment.
 */
package app.triangle2;

public enum CircleQuantity {
  RadiusLarge,
  RadiusSmall,
  Width,
  Area,
  Perimeter,
  SegmentAlpha,
  SegmentArea,
  SegmentPerimeter,
}
