/*
 * Fifteen cube quantities: edge, height, areas, volume, three diagonals and six angles between
 * them; ordinals follow declaration order.
 */
package app.triangle2;

public enum CubeQuantity {
  SideLength,
  Height,
  Area,
  Volume,
  SpaceDiagonal,
  FaceDiagonal,
  FaceArea,
  BaseDiagonal,
  BaseArea,
  SpaceDiagonalAndBaseAngle,
  SpaceDiagonalAndHeightAngle,
  SpaceDiagonalAndFaceDiagonalAngle,
  FaceDiagonalAndBaseDiagonalAngle,
  FaceDiagonalAndBaseAngle,
  FaceDiagonalAndHeightAngle
}
