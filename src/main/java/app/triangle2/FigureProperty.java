/*
 * Declares seven constants naming figure measurements, from side to circumradius.
 */
package app.triangle2;

public enum FigureProperty {
	
	Side,
	Area,
	Perimeter,
	Diagonal,
	Span,
	Inradius,
	Circumradius;
	
}
