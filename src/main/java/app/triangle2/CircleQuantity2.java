/*
 * Ten circle quantities as constants; each ordinal follows declaration order.
 */
package app.triangle2;

public enum CircleQuantity2 {
  Radius,
  Diameter,
  Area,
  Perimeter,
  Alpha,
  Arc,
  Sector,
  Segment,
  Chord,
  Apothem
}
