/*
 * Names the cuboid quantities: sides, height, areas, volume, diagonals and two angles.
 */
package app.triangle2;

public enum CuboidProperty
{
	SideA,
	SideB,
	Height,
	Area,
	Volume,
	SpaceDiagonal,
	FaceADiagonal,
	FaceAArea,
	FaceBDiagonal,
	FaceBArea,
	BaseDiagonal,
	BaseArea,
	SpaceDiagonalAndBaseAngle,
	SpaceDiagonalAndHeightAngle
}
