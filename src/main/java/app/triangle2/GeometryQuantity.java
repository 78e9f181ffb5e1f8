/*
 * Declares fixed-order constants for side, height, area, volume, base and angle quantities.
 */
package app.triangle2;

public enum GeometryQuantity
{
	SideLengthA, SideLengthB, SideLengthC, Height, Area, Volume,

	FaceArea, BaseArea, BaseHeightA, BaseHeightB, BaseHeightC,

	BaseAlpha, BaseBeta, BaseGamma,
}
