/*
 * Enumerates shape and topic kinds, grouped by blank lines: quadrilaterals, triangles and
 * trapezoids; round plane figures; regular polygons; the kite; round solids; prisms and pyramids;
 * theorem and trigonometry topics; and finally Sale on its own.
 */
package app.triangle2;

public enum ShapeType
{
	Square,
	Rectangle,
	Rhombus,
	Parallelogram,
	Triangle,
	EquilateralTriangle,
	IsoscelesTriangle,
	RightTriangle,
	HalfEquilateralTriangle,
	HalfSquareTriangle,
	Trapezoid,
	RightTrapezoid,
	IsoscelesTrapezoid,

	Circle,
	Annulus,
	Ellipse,

    Pentagon,
    Hexagon,
    Octagon,
    Dodecagon,

    Kite,

	Sphere,
	SphericalWedge,
	SphericalSegment,
	Cylinder,
	Tube,
	Cone,
	TruncatedCone,
	Barrel,

	Cube,
	SquarePrism,
	Cuboid,
    TriangularPrism,
	UnregularTriangularPrism,
	PentagonalPrism,
	HexagonPrism,
	Tetrahedron,
	SquarePyramid,
	TriangularPyramid,
	HexagonPyramid,

	PythagoreanTheorem,
	ThalesTheorem,
	Trigonometry,
	CosineTheorem,
	SineTheorem,

	Sale
}
