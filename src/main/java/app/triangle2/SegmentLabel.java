/*
 * Six segment letters whose ordinals key the labels and argument tables.
 */
package app.triangle2;

public enum SegmentLabel
{
	A,
	B,
	C,
	D,
	E,
	F
}
