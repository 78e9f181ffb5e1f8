/*
 * Turns a VectorToolType into a new VectorExercise: the operation named in the constant picks the
 * VectorMode, and the second constructor argument is false for the two-dimensional constants and
 * true for the three-dimensional ones. Each call builds a fresh exercise.
 */
package app.vector;

import app.formula.CalcSheetBase;

import geometry.VectorExercise;

public abstract class VectorToolFactory {
    
    public static CalcSheetBase createTool(VectorToolType toolType) {
        // A null toolType throws NullPointerException here; the default null is returned only for
        // a constant without a case, and all eight current constants have one.
        switch (toolType) {
            case VectorGeneralTwoDimensional:
                return new VectorExercise(VectorExercise.VectorMode.General, false);
            case VectorLengthTwoDimensional:
                return new VectorExercise(VectorExercise.VectorMode.Length, false);
            case VectorSumAndDifferenceTwoDimensional:
                return new VectorExercise(VectorExercise.VectorMode.SumAndDifference, false);
            case VectorScalarProductTwoDimensional:
                return new VectorExercise(VectorExercise.VectorMode.ScalarProduct, false);
            case VectorGeneralThreeDimensional:
                return new VectorExercise(VectorExercise.VectorMode.General, true);
            case VectorLengthThreeDimensional:
                return new VectorExercise(VectorExercise.VectorMode.Length, true);
            case VectorSumAndDifferenceThreeDimensional:
                return new VectorExercise(VectorExercise.VectorMode.SumAndDifference, true);
            case VectorScalarProductThreeDimensional:
                return new VectorExercise(VectorExercise.VectorMode.ScalarProduct, true);
            default:
                return null;
        }
    }
    
}
