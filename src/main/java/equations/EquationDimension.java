/*
 * Two system sizes, two or three unknowns, used for entries and solvers.
 */
package equations;

public enum EquationDimension {
    TwoDimensional,
    ThreeDimensional
}
