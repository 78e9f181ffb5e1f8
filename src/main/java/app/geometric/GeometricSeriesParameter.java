/*
 * Ordinals 0, 1, 2 serve as the cell ids for the sheet and its formulas.
 */
package app.geometric;

public enum GeometricSeriesParameter {
    InitialValue,
    Ratio,
    Sum
}
