/*
 * Ordinals of these constants key the tables and formulas in TriangleFormulas3, so reordering
 * changes those keys.
 */
package app.triangle2;

public enum TriangleQuantity {

	Side,
	Area,
			
	Perimeter,
			
	Diagonal, 
	Span,
	
	Inradius, 
	Circumradius;
}
