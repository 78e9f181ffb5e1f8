/*
 * Builds the diagram view for a shape type: each handled ShapeType is paired with one concrete
 * diagram view, created from the caller's context and model and wrapped in a TaskVisualizationView
 * that also receives the type's ordinal. A new pair of views is constructed on every call, and
 * nothing is cached or shared between calls. Any type the switch does not handle falls through to
 * null, so callers have to check the result.
 */
package app.diagram;

import android.content.Context;
import android.view.View;

import app.triangle2.DiagramModel;
import app.triangle2.ShapeType;
import geometry3.TaskVisualizationView;

/**
 * Declared abstract and holding just one static method, so it is used without creating instances.
 */
public abstract class ShapeViewFactory {

    /**
     * Returns the wrapper, not the inner view; a null type makes the enum switch throw
     * NullPointerException before any view is built.
     */
    public static View createShapeView(ShapeType type, Context context, DiagramModel model, boolean isArrowVisible) {

        // Pairing is by case label, not by declaration order, so reordering ShapeType constants
        // keeps every pairing while changing the ordinal given to the wrapper.
        switch (type) {
            // Every branch has the same form: inner view from context and model, then the wrapper
            // with context, that view and type.ordinal().
            case Ellipse:
                return new TaskVisualizationView(context, new EllipseView(context, model), type.ordinal());
            case Square:
                return new TaskVisualizationView(context, new TriangleRadiiView(context, model), type.ordinal());
            case Rhombus:
                return new TaskVisualizationView(context, new TriangleView(context, model), type.ordinal());
            case Rectangle:
                return new TaskVisualizationView(context, new CircleView2(context, model), type.ordinal());
            case IsoscelesTrapezoid:
                return new TaskVisualizationView(context, new TriangleView6(context, model), type.ordinal());
            case RightTrapezoid:
                return new TaskVisualizationView(context, new TriangleDiagramView(context, model), type.ordinal());
            case Parallelogram:
                return new TaskVisualizationView(context, new TriangleView9(context, model), type.ordinal());
            case Trapezoid:
                return new TaskVisualizationView(context, new TrigTriangleView(context, model), type.ordinal());
            case Annulus:
                return new TaskVisualizationView(context, new RadiiView(context, model), type.ordinal());
            case Circle:
                return new TaskVisualizationView(context, new CircleView(context, model), type.ordinal());
            case SquarePrism:
                return new TaskVisualizationView(context, new PyramidView2(context, model), type.ordinal());
            case TriangularPrism:
                return new TaskVisualizationView(context, new TriangularPrismView(context, model), type.ordinal());
            case TriangularPyramid:
                return new TaskVisualizationView(context, new PyramidView4(context, model), type.ordinal());
            case UnregularTriangularPrism:
                return new TaskVisualizationView(context, new TriangleView8(context, model), type.ordinal());
            case Barrel:
                return new TaskVisualizationView(context, new CylinderDiagramView(context, model), type.ordinal());
            // PentagonalPrismView's constructor reads only display density, so its paths exist
            // only after the view receives a size.
            case PentagonalPrism:
                return new TaskVisualizationView(context, new PentagonalPrismView(context, model), type.ordinal());
            case Trigonometry:
                return new TaskVisualizationView(context, new UnitCircleView(context, model), type.ordinal());
            // CosineTheorem and SineTheorem share a view class, yet each call gets its own
            // instance, and the ordinal handed to the wrapper still differs between them.
            case CosineTheorem:
                return new TaskVisualizationView(context, new TriangleView4(context, model), type.ordinal());
            case SineTheorem:
                return new TaskVisualizationView(context, new TriangleView4(context, model), type.ordinal());
            case ThalesTheorem:
                return new TaskVisualizationView(context, new ConstructionDiagramView(context, model), type.ordinal());
            case PythagoreanTheorem:
                return new TaskVisualizationView(context, new TriangleView10(context, model), type.ordinal());
            case Cylinder:
                return new TaskVisualizationView(context, new CylinderView(context, model), type.ordinal());
            case Sphere:
                return new TaskVisualizationView(context, new SphereView(context, model), type.ordinal());
            case Cone:
                return new TaskVisualizationView(context, new ConeView(context, model), type.ordinal());
            case Cube:
                return new TaskVisualizationView(context, new TetrahedronView(context, model), type.ordinal());
            case Tetrahedron:
                return new TaskVisualizationView(context, new TetrahedronView2(context, model), type.ordinal());
            case Cuboid:
                return new TaskVisualizationView(context, new SolidDiagramView(context, model), type.ordinal());
            case IsoscelesTriangle:
                return new TaskVisualizationView(context, new TriangleView7(context, model), type.ordinal());
            case RightTriangle:
                return new TaskVisualizationView(context, new TriangleView3(context, model), type.ordinal());
            case HalfEquilateralTriangle:
                return new TaskVisualizationView(context, new TriangleView2(context, model), type.ordinal());
            case Triangle:
                return new TaskVisualizationView(context, new TriangleView5(context, model), type.ordinal());
            case EquilateralTriangle:
                return new TaskVisualizationView(context, new EquilateralDiagramView(context, model), type.ordinal());
            case Kite:
                return new TaskVisualizationView(context, new PentagonView(context, model), type.ordinal());
            case Pentagon:
                return new TaskVisualizationView(context, new PentagonView2(context, model), type.ordinal());
            case Hexagon:
                return new TaskVisualizationView(context, new HexagonView(context, model), type.ordinal());
            case Dodecagon:
                return new TaskVisualizationView(context, new PolygonDiagramView(context, model), type.ordinal());
            case Octagon:
                return new TaskVisualizationView(context, new PolygonFigureView(context, model), type.ordinal());
            case SphericalWedge:
                return new TaskVisualizationView(context, new SphereView2(context, model), type.ordinal());
            case SphericalSegment:
                return new TaskVisualizationView(context, new ConeView2(context, model), type.ordinal());
            case TruncatedCone:
                return new TaskVisualizationView(context, new SolidFigureView(context, model), type.ordinal());
            case SquarePyramid:
                return new TaskVisualizationView(context, new PyramidView(context, model), type.ordinal());
            case HexagonPrism:
                return new TaskVisualizationView(context, new PyramidView3(context, model), type.ordinal());
            case HexagonPyramid:
                return new TaskVisualizationView(context, new PyramidDiagramView(context, model), type.ordinal());
        }

        // Reached only for a type with no case above; the caller gets null rather than an
        // exception.
        return null;
    }

}
