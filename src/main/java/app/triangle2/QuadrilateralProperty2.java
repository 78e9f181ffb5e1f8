/*
 * Declares eleven constants naming quadrilateral sides, heights, area, perimeter, diagonals and
 * angles.
 */
package app.triangle2;

public enum QuadrilateralProperty2 {
	
	SideA,
	SideB,
	HeightA,
	HeightB,
	Area,
	Perimeter,
	Diagonal1,
	Diagonal2,
	Alpha,
	Beta,
	Gamma;
	
}
