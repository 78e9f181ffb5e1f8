/*
 * Results of classifyTriangle, chosen by comparing squared sides.
 */
package math;

public enum TriangleType{
	Right, Obtuse, Acute;
}
