/*
 * Names geometry quantities as enum keys: points and their coordinates, circle measures, roots,
 * line coefficients and equations, and vector parts.
 */
package geometry;

/**
 * Enum-based geometry property keys.
 */
public enum GeometryProperty {

	/**
	 * The constants carry no data, so their order alone fixes their ordinals, and inserting one
	 * shifts every later ordinal.
	 */
	CoefficientA, CoefficientB, Radius, Diameter, Area, Perimeter, Root0, Root1, Root2,
	PointX, PointY, PointA, PointAX, PointAY, PointB, PointBX, PointBY,
	MidpointFromCoefficients, Midpoint, MidpointX, MidpointY, PointC, PointCX, PointCY,
	CoefficientGeneralA, CoefficientGeneralB, CoefficientGeneralC, GeneralFormEquation, StandardFormEquation,
	ReflectedStandardFormEquation, TangentLine, TangentLineCoefficientA, RandomLine, RandomLineCoefficientA,
	BisectorLine, BisectorLineCoefficientA, VectorU, VectorUX, VectorUY,
	DescriptiveCondition, RadiusOfSecondCircle, DistanceBetweenTwoCenters

}
