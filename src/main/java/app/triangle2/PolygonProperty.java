/*
 * Enumerates polygon quantities: side, area, perimeter, long and short diagonals, and two radii.
 */
package app.triangle2;

public enum PolygonProperty
{
    Side,
    Area,
    Perimeter,
    DiagonalLong,
    DiagonalShort,
    Inradius,
    Circumradius;
}
