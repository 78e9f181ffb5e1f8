/*
 * Names quadrilateral quantities: four sides, height, area, perimeter, diagonals, angles and
 * segments.
 */
package app.triangle2;

public enum QuadrilateralProperty
{
    SideA,
    SideB,
    SideC,
    SideD,
    Height,
	Area,
	Perimeter,
	Diagonal1,
	Diagonal2,
	Alpha,
	Beta,
	SegmentX,
    SegmentY
}
