/*
 * Enumerates fifteen named quantities: lengths, heights, areas, volume, space, face and base
 * diagonals, and angles between diagonal pairs.
 */
package app.triangle2;

public enum FocusVariable {
    SideLength, Height, Area, Volume, SpaceDiagonal,
    FaceDiagonal, FaceArea, BaseDiagonal, BaseArea,
    SpaceDiagonalAndBaseAngle, SpaceDiagonalAndHeightAngle, SpaceDiagonalAndFaceDiagonalAngle,
    FaceDiagonalAndBaseDiagonalAngle, FaceDiagonalAndBaseAngle, FaceDiagonalAndHeightAngle
}
