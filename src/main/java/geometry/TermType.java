/*
 * Names each term slot for three numbered equations: x, y, z coefficients, constants, result
 * terms, and left and right sides.
 */
package geometry;

public enum TermType {
    CoefficientX1, CoefficientX2, CoefficientX3,
    CoefficientY1, CoefficientY2, CoefficientY3,
    CoefficientZ1, CoefficientZ2, CoefficientZ3,
    Constant1, Constant2, Constant3,
    ResultX, ResultY, ResultZ,
    LeftSideEquation1, RightSideEquation1, LeftSideEquation2, RightSideEquation2,
    LeftSideEquation3, RightSideEquation3
}
