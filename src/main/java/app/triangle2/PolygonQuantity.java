/*
 * Enumerates eight polygon quantities: side, height, area, perimeter, two diagonals and two
 * angles.
 */
package app.triangle2;

public enum PolygonQuantity {
    Side,
    Height,
    Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
    Beta
}
