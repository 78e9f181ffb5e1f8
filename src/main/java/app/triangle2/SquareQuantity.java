/*
 * Six square quantities: side, diagonal, area, perimeter and two radii.
 */
package app.triangle2;

public enum SquareQuantity {
  Side,
  Diagonal,
  Area,
  Perimeter,
  Inradius,
  Circumradius
}
