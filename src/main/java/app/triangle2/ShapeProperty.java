/*
 * Names side, area, volume, diagonal, radius and sphere-volume quantities as constants.
 */
package app.triangle2;

public enum ShapeProperty
{
	SideLength,
	Area,
	Volume,
	PerimeterBase,
	SpaceDiagonal,
	FaceDiagonal,
	FaceArea,
	Inradius,
	Circumradius,
	InsphereVolume,
	CircumsphereVolume,
}
