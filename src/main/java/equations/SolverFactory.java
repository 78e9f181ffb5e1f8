/*
 * Maps an EquationDimension to an EquationSolver3, passing true only for three unknowns.
 */
package equations;

import app.formula.CalcSheetBase;
import geometry.EquationSolver3;

public abstract class SolverFactory {
    public static CalcSheetBase createSolver(EquationDimension dimension) {
        switch (dimension) {
            case TwoDimensional:
                return new EquationSolver3(false);
            case ThreeDimensional:
                return new EquationSolver3(true);
        }
        // Reached only for a constant without a case, which yields null.
        return null;
    }
}
