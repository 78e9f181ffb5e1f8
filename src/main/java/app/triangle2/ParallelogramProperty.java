/*
 * Names parallelogram quantities; ParallelogramFormulas2 uses each ordinal as its key.
 */
package app.triangle2;

public enum ParallelogramProperty
{
	SideA,
	SideB,
	Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
	Beta,
	Gamma
}
