/*
 * Seven parallelogram quantities: two sides, a diagonal, area, perimeter and two angles.
 */
package app.triangle2;

public enum ParallelogramQuantity {
  SideA,
  SideB,
  Diagonal,
  Area,
  Perimeter,
  Alpha,
  Beta
}
