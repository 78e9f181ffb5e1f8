/*
 * Maps a ShapeType constant to a newly constructed calculator object returned as an
 * AbstractFormula, so each call gets its own instance. Related variants share one class: the seven
 * triangle cases and the two right-triangle cases all build TriangleSolver2 with the shape passed
 * through, and the right and isosceles trapezoids pass their shape to TrapezoidSolver.
 */
package app.triangle2;

import figures.RhombusFigure;
import shapes.ShapeFactorySphericalSegment;

public abstract class ShapeFactory
{
  /**
   * Switching on a null shape throws NullPointerException, and a constant with no case returns
   * null, so callers must check the result.
   */
  public static AbstractFormula createFigure (ShapeType shape) {
    switch (shape) {
    case Annulus: return new AnnulusFigure();
    case Circle: return new CircleSolver();
    case Ellipse: return new EllipseFigure();
    case Pentagon: return new PentagonFigure();
    case Square: return new SquareFigure();
    case Rectangle: return new RectangleSolver();
    case Rhombus: return new RhombusFigure();
    case Triangle:
    case CosineTheorem:
    case SineTheorem:
    case EquilateralTriangle:
    case IsoscelesTriangle:
    case HalfEquilateralTriangle:
    // The constructor receives the shape, so these stacked cases produce the same class and differ
    // only by that argument.
    case HalfSquareTriangle: return new TriangleSolver2(shape);
    case RightTriangle:
    case PythagoreanTheorem: return new TriangleSolver2(shape);
    case Parallelogram: return new ParallelogramSolver();
    case Trapezoid: return new TrapezoidSolver();
    // Only the right and isosceles trapezoids pass the shape; plain Trapezoid uses the no-argument
    // constructor.
    case RightTrapezoid: return new TrapezoidSolver(shape);
    case IsoscelesTrapezoid: return new TrapezoidSolver(shape);
    case Kite: return new KiteFigure();

    case TruncatedCone: return new ConeCalculator();

    case Hexagon: return new RegularHexagon();
    case Octagon: return new TriangleCalculator();
    case Dodecagon: return new DodecagonFigure();

    case Cuboid: return new CuboidProblem();
    case Cube: return new CubeCalculator();
    case HexagonPrism: return new HexagonPrismCalculator();
    case PentagonalPrism: return new PentagonalPrismFigure();
    case SquarePrism: return new SquarePrismSolver();
    case TriangularPrism: return new TriangularPrismSolver();
    case UnregularTriangularPrism: return new TriangularPrism();

    case HexagonPyramid: return new HexagonalPyramidSolver();
    case Tetrahedron: return new RegularTetrahedron();
    case SquarePyramid: return new SquarePyramidSolver();
    case TriangularPyramid: return new ShapeFactoryTriangularPyramid();

    case Cone: return new ConeCalculator2();
    case Cylinder: return new Cylinder();
    case Sphere: return new SphereCalculator();
    case Trigonometry: return new TrigonometryExercise();

    case Barrel: return new BarrelProblem();
    case ThalesTheorem: return new ThalesTheorem();

    case SphericalSegment: return new ShapeFactorySphericalSegment();
    case SphericalWedge: return new SphericalWedge();
    }
    // Reached only for a constant that has no case above, because the switch has no default
    // branch.
    return null;
  }
}
