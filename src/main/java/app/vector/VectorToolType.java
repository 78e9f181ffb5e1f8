/*
 * Eight vector tools: four operations, each in a two- and a three-dimensional form, which
 * VectorToolFactory maps to exercises.
 */
package app.vector;

public enum VectorToolType {
    VectorGeneralTwoDimensional,
    VectorLengthTwoDimensional,
    VectorScalarProductTwoDimensional,
    VectorSumAndDifferenceTwoDimensional,
    VectorGeneralThreeDimensional,
    VectorLengthThreeDimensional,
    VectorScalarProductThreeDimensional,
    VectorSumAndDifferenceThreeDimensional;
}
