/*
 * Chooses which diagram view draws the figure for a solution hint. createView turns the hint's id
 * into a ProblemType by its ordinal position and switches on it. Each group of problem types maps
 * onto one view class, which is built with the same context and hint. Several target classes share
 * the simple name TriangleView or PyramidView in different packages, so they are written fully
 * qualified, and a wrong package draws a different figure. A problem type with no case gets null,
 * so callers must handle a missing view.
 */
package app.solution2;

import android.content.Context;

import app.figure.ConeFigureView;
import app.diagram.DiagramView;
import app.geometry4.TrapezoidView;
import ui.diagram.SolidDiagramView;
import app.kite.KiteGeometryView;
import app.math.units.Hint;
import geometry.rhombus.RhombusTriangleView;
import app.triangle.RightTriangleView;
import app.triangle.TriangleView2;
import app.triangle2.ProblemType;

/**
 * Declares no instance members; its only member is the static createView.
 */
public abstract class FormulaViewFactory {

    /**
     * Returns a new view for the hint's problem type, or null when that type has no case below.
     */
    public static DiagramView createView(Context context, Hint hint)
    {
        // The id must be a ProblemType ordinal: an id of 3 picks the fourth constant, and a
        // negative id or one not below the number of constants throws
        // ArrayIndexOutOfBoundsException. Reordering or inserting enum constants changes which
        // type every stored id maps to.
        ProblemType id = ProblemType.values()[hint.getId()];

        // Each group of case labels falls through to a single return, so supporting a new problem
        // type with an existing figure needs only one more case label in that group.
        switch (id)
        {
            case IsoscelesTriangleByHeightBAndAlpha:
            case IsoscelesTriangleByHeightBAndBeta:
            case IsoscelesByMediaAndHeight:
            case IsoscelesByHalfTriangle: {

                // Fully qualified because app.figure, app.drawing, app.diagram.triangle and
                // app.view.figure each have a TriangleView as well; this is the app.triangle one.
                return new app.triangle.TriangleView(context, hint);
            }

            case RightTriangleByMedianA:
            case RightTriangleByMedianB:
            case RightTriangleByHeightAndBeta:
            case RightTriangleByHeightAndAlpha:
            case RightTriangleByInradiusAndAlpha:
            case RightTriangleByInradiusAndBeta:
            {

                return new RightTriangleView(context, hint);
            }


            case TriangularPyramidCrossSectionTwoThirdsRightTriangle:
            case TriangularPyramidCrossSectionOneThirdsRightTriangle:
            case TriangularPyramidFaceIsoscelesHalfTriangle:
            {
                // This is pyramid.PyramidView, distinct from the app.pyramid2 and app.pyramid
                // classes used for prisms further down.
                return new pyramid.PyramidView(context, hint);
            }

            // Cone cases use the cone cross-section TriangleView, not the isosceles one above.
            case ConeByIsoscelesHalfTriangle: {
                return new app.figure.TriangleView(context, hint);
            }

            case CircleSectorIsoscelesHalfTriangle: {

                // A third TriangleView, from app.drawing, used only for the circle sector case.
                return new app.drawing.TriangleView(context, hint);
            }

            case SquarePyramidCrossSectionByEdgesIsoscelesHalfTriangle:
            case SquarePyramidCrossSectionIsoscelesHalfTriangle:
            case SquarePyramidFaceIsoscelesHalfTriangle:{

                // Square pyramid cross-sections and faces share SquarePyramidView.
                return new ui.pyramid.SquarePyramidView(context, hint);
            }

            case HexagonPyramidCrossSectionByEdgesIsoscelesHalfTriangle:
            case HexagonPyramidCrossSectionIsoscelesHalfTriangle:

            case HexagonPyramidFaceIsoscelesHalfTriangle:
            {
                // All three hexagonal pyramid cases, including the face case after the blank line,
                // reach PyramidSectionView.
                return new geometry.view.PyramidSectionView(context, hint);
            }

            case TrapezoidRightTriangleDiagonal1AndHeightAndSideA:
            case TrapezoidRightTriangleDiagonal1AndHeightAndSideB:
            case TrapezoidRightTriangleDiagonal2AndHeightAndSideA:
            case TrapezoidRightTriangleDiagonal2AndHeightAndSideB:
            case TrapezoidTriangleDiagonal1AndSides:
            case TrapezoidTriangleDiagonal2AndSides:
            case TrapezoidRightTriangleHeightAndSideC:
            case TrapezoidRightTriangleHeightAndSideD:
            case TrapezoidRightTriangleHeightAndSideDAndSegmentX:
            case TrapezoidTriangleDiagonal2AndSidesBAndD :
            case TrapezoidTriangleDiagonal1AndSidesBAndC:
            {

                // General trapezoid cases use app.geometry4.TrapezoidDiagramView, while the right
                // and isosceles trapezoid groups below use TrapezoidView and TriangleDiagramView
                // from the same package.
                return new app.geometry4.TrapezoidDiagramView(context, hint);
            }

            case RightTrapezoidRightTriangleHeightAndSideD:
            case RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA:
            case RightTrapezoidRightTriangleDiagonal1AndHeightAndSideB:
            case RightTrapezoidRightTriangleDiagonal2AndHeightAndSideA:
            case RightTrapezoidRightTriangleDiagonal2AndHeightAndSideB:
            case RightTrapezoidTriangleDiagonal1AndSides:
            {
                return new TrapezoidView(context, hint);
            }

            case IsoscelesTrapezoidRightTriangleHeightAndSideC:
            case IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA:
            case IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideB:
            case IsoscelesTrapezoidTriangleDiagonal1AndSides:
            case IsoscelesTrapezoidTriangleDiagonal1AndSidesBAndC:
            {
                return new app.geometry4.TriangleDiagramView(context, hint);
            }

            case ParallelogramTriangleDiagonal2AndSides :
            case ParallelogramTriangleDiagonal1AndSides :
            case ParallelogramRightTriangleHeightAAndDiagonal2 :
            case ParallelogramRightTriangleHeightAAndDiagonal1:
            case ParallelogramRightTriangleHeightBAndDiagonal2:
            case ParallelogramRightTriangleHeightBAndDiagonal1:
            case ParallelogramRightTriangleHeightAAndSideBAndAlpha:
            case ParallelogramRightTriangleHeightBAndSideAAndAlpha: {

                // Parallelogram cases use triangle.view.TriangleDiagramView, not the same-named
                // app.geometry4 class used for isosceles trapezoids.
                return new triangle.view.TriangleDiagramView(context, hint);
            }

            case ParallelogramRightTriangleHeightAAndSideBOutside:
            case ParallelogramRightTriangleHeightBAndSideAOutside:
            case ParallelogramTriangleDiagonalsAndSideA:
            case ParallelogramTriangleDiagonalsAndSideB:
            {

                // Returns the same view class as the group above, so both parallelogram groups get
                // the same kind of view.
                return new triangle.view.TriangleDiagramView(context, hint);
            }



            case RhombusRightTriangleHeightAndSide:
            case RhombusRightTriangleSideAndDiagonals:
            case RhombusRightTriangleHeightAndDiagonal1:
            case RhombusRightTriangleHeightAndDiagonal2:
            // No braces here, but the return still ends the group, so nothing falls through into
            // the general triangle cases.
            return new RhombusTriangleView(context, hint);




            case TriangleByHeightASideCAndBeta:
            case TriangleByHeightBSideAAndGamma:
            case TriangleByHeightBSideCAndAlpha:
            case TriangleByHeightCSideAAndBeta:
            case TriangleByHeightCSideBAndAlpha:
            case TriangleByHeightASideBAndGamma:
            {

                // General triangle cases given a height, a side and an angle share TriangleView2.
                return new TriangleView2(context, hint);
            }

            case TriangularPrismRightTriangleDiagonalAndHeight:
            {

                // Each prism case from here on has its own view class: app.pyramid2.PyramidView
                // here, then ConeFigureView, two more TriangleView packages,
                // app.pyramid.PyramidView and SolidDiagramView.
                return new app.pyramid2.PyramidView(context, hint);
            }

            case TruncatedConeIsoscelesTrapezoidRightTriangleHeightAndLateralHeight:
            {
                return new ConeFigureView(context, hint);
            }
            case SquarePrismRightTriangleDiagonalAndHeightAndBaseDiagonal: {

                return new app.diagram.triangle.TriangleView(context, hint);
            }
            case CuboidRightTriangleDiagonalAndHeightAndBaseDiagonal: {

                return new app.view.figure.TriangleView(context, hint);
            }
            case PentagonalPrismRightTriangleDiagonalAndHeightAndBaseDiagonal: {

                return new app.pyramid.PyramidView(context, hint);
            }
            case HexagonPrismRightTriangleDiagonalAndHeightAndBaseDiagonal:
            {

                return new SolidDiagramView(context, hint);
            }
            case KiteHalfTriangle:

            case KiteRightTriangleSideAAndDiagonalSegments:
            case KiteRightTriangleSideBAndDiagonalSegments:

            {
                // All three kite cases, including the half-triangle one, return KiteGeometryView.
                return new KiteGeometryView(context, hint);
            }


        }

        // Reached only when no case matched, because every case returns.
        return null;
    }
}
