/*
 * Lists triangle properties: sides, perimeter, area, heights, angles with their sines and cosines,
 * radii, medians, two side C segments, and Unknown.
 */
package app.triangle2;

public enum TriangleProperty {
	SideA, 
	SideB, 
	SideC, 
	Perimeter, 
	Area, 
	HeightA, 
	HeightB, 
	HeightC, 
	
	Alpha, 
	Beta, 
	Gamma, 
	
	HalfPerimeter, 
	Inradius, 
	Circumradius, 
	
	SineAlpha, 
	SineBeta, 
	SineGamma, 
	
	CosineAlpha, 
	CosineBeta, 
	CosineGamma, 
	
	MedianA,
	MedianB, 
	MedianC, 
	
	SideCSegmentToSideA, 
	SideCSegmentToSideB, 
	Unknown;
	
	
}
