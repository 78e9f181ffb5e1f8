/*
 * Declares fourteen constants naming cuboid measures and diagonal-angle pairs; declaration order
 * fixes each constant's ordinal.
 */
package app.triangle2;

public enum CuboidQuantity {
    SideLength,
    Height,
    Area,
    Volume,
    SpaceDiagonal,
    FaceDiagonal,
    FaceArea,
    BaseHeight,
    BaseArea,
    BasePerimeter,
    SpaceDiagonalAndBaseAngle,
    SpaceDiagonalAndHeightAngle,
    FaceDiagonalAndBaseAngle,
    FaceDiagonalAndHeightAngle;

}
