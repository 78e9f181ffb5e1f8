/*
 * Quantities a vector task can ask for on vectors u and v.
 */
package geometry;

public enum VectorQuantity
{
	UxCoordinate,
	UyCoordinate,
	UzCoordinate,
	ULength,
	
	VxCoordinate,
	VyCoordinate,
	VzCoordinate,
	VLength,
	
	UVSum,
	UVDifference,
	AngleBetweenUAndV,
	UVScalarProduct,
	UVCrossProduct
}
