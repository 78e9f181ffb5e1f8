/*
 * Quantities a geometry task can ask for: line coefficients, points and their coordinates,
 * distances, and a free form.
 */
package geometry;

public enum GeometryQuantity {
	CoefficientA,
	CoefficientB,
	Root0,
	PointX,
	PointY,
	PointA,
	PointAX,
	PointAY,
	PointB,
	PointBX,
	PointBY,
	Midpoint,
	MidpointX,
	MidpointY,
	CoefficientGeneralA,
	CoefficientGeneralB,
	CoefficientGeneralC,
	PointYValue,
	DistanceFromPointToLine,
	DistanceBetweenTwoPoints,
	FreeForm
}
