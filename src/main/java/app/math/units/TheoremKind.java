/*
 * Theorem and property kinds that TheoremText turns into translated descriptions, and that hint
 * builders take as varargs.
 */
package app.math.units;

public enum TheoremKind {

	PythagoreanTheorem, 
	HalfEquilateralTriangle, 
	HalfSquareTriangle, 
	IsoscelesTriangle, 
	TrigonometricFunction, 
	MediansInTriangleDivisionProperty,
	HeightsInTriangularPyramidDivisionProperty,
	DiagonalsInRhombusArePerpendicularAndBisectProperty,
	DiagonalsInRhombusBisectsOppositeAnglesProperty,
	DiagonalsInParallelogramAreBisectProperty,
	CosineTheorem,
	DistanceBeetweenTwoPoints,
	
	;
	
}
