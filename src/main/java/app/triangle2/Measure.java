/*
 * Lists six measure kinds: side, area, perimeter, diagonal, inradius and circumradius.
 */
package app.triangle2;

public enum Measure {
	Side,
	Area,
	Perimeter,
	Diagonal,
	Inradius,
	Circumradius,
}
