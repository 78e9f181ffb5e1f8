/*
 * Opens each prism, the cuboid and the cylinder through ShapeFactory, types edges or radius and
 * height with the shared type helper, and checks the derived cells as shown text, as values to
 * 1e-9, or as the worked lines steps returns. Each figure numbers its cells by its own property
 * enum, so each test indexes cells with that figure's enum. Most tests end by drawing the solved
 * figure through assertDrawn.
 */
package app.triangle2;

import static app.triangle2.SphereCalculatorTest.drawnPixels;
import static app.triangle2.TriangleSolverTest.steps;
import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.diagram.ShapeViewFactory;

/**
 * The prisms, the cuboid and the cylinder, opened through ShapeFactory as the figure screens open
 * them: typed edges (or radius) and height give the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrismsTest {

    // The figure drawn by the view its screen opens for it.
    private static void assertDrawn(ShapeType type, AbstractFormula figure) {
        // The figure counts as drawn when drawnPixels finds more than 100 pixels in the view
        // opened for its type.
        assertTrue(drawnPixels(ShapeViewFactory.createShapeView(type, RuntimeEnvironment.getApplication(), figure, false)) > 100);
    }

    /**
     * Fetches the cell's text and drops it before reading the numeric value, so each value read
     * here goes through text first. An empty cell would throw on getValue.
     */
    private static double value(AbstractFormula figure, int cell) {
        text(figure, cell);
        return figure.getCellValue(cell).getValue();
    }

    /**
     * Edges 2 and 3 with height 6: volume 2·3·6 = 36, space diagonal √(4 + 9 + 36) = 7, total area
     * 2(6 + 12 + 18) = 72.
     */
    @Test
    public void cuboidFromThreeEdgesGivesVolumeAndSpaceDiagonal() {
        AbstractFormula cuboid = ShapeFactory.createFigure(ShapeType.Cuboid);
        assertNull(type(cuboid, CuboidProperty.SideA.ordinal(), "2"));
        assertNull(type(cuboid, CuboidProperty.SideB.ordinal(), "3"));
        assertNull(type(cuboid, CuboidProperty.Height.ordinal(), "6"));
        assertEquals("36", text(cuboid, CuboidProperty.Volume.ordinal()));
        assertEquals("7", text(cuboid, CuboidProperty.SpaceDiagonal.ordinal()));
        assertEquals("72", text(cuboid, CuboidProperty.Area.ordinal()));
        assertDrawn(ShapeType.Cuboid, cuboid);
    }

    /**
     * Edge 3 and height 4: volume 9·4 = 36, area 2·9 + 4·3·4 = 66, space diagonal √(9 + 9 + 16) =
     * √34. Its angle with the base is atan(4/√18), where √18 is the base diagonal, and that angle
     * is held only to 1e-3.
     */
    @Test
    public void squarePrismFromEdgeAndHeight() {
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.SquarePrism);
        assertNull(type(prism, PolyhedronProperty.SideLength.ordinal(), "3"));
        assertNull(type(prism, PolyhedronProperty.Height.ordinal(), "4"));
        assertEquals("36", text(prism, PolyhedronProperty.Volume.ordinal()));
        assertEquals("66", text(prism, PolyhedronProperty.Area.ordinal()));
        assertEquals(Math.sqrt(34), value(prism, PolyhedronProperty.SpaceDiagonal.ordinal()), 1e-9);
        assertEquals(Math.toDegrees(Math.atan(4 / Math.sqrt(18))), value(prism, PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal()), 1e-3);

        // From height 4 and a 30° angle alone: space diagonal 4/sin 30° = 8, base diagonal 4/tan
        // 30° = 4√3, edge 4√3/√2 = 2√6.
        AbstractFormula fromAngle = ShapeFactory.createFigure(ShapeType.SquarePrism);
        assertNull(type(fromAngle, PolyhedronProperty.Height.ordinal(), "4"));
        assertNull(type(fromAngle, PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal(), "30"));
        assertEquals(8, value(fromAngle, PolyhedronProperty.SpaceDiagonal.ordinal()), 1e-9);
        assertEquals(4 * Math.sqrt(3), value(fromAngle, PolyhedronProperty.BaseDiagonal.ordinal()), 1e-9);
        assertEquals(2 * Math.sqrt(6), value(fromAngle, PolyhedronProperty.SideLength.ordinal()), 1e-9);
        // The view drawn is that of the first prism, typed from edge and height.
        assertDrawn(ShapeType.SquarePrism, prism);
    }

    /**
     * Edge 2 and height 5: base area √3/4·4 = √3, volume 5√3, total area 2√3 + 3·2·5. The
     * SpaceDiagonal cell, √(3 + 25) = √28, pairs the height with the base triangle's height √3
     * rather than with the edge.
     */
    @Test
    public void triangularPrismFromEdgeAndHeight() {
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.TriangularPrism);
        assertNull(type(prism, CuboidQuantity.SideLength.ordinal(), "2"));
        assertNull(type(prism, CuboidQuantity.Height.ordinal(), "5"));
        assertEquals(5 * Math.sqrt(3), value(prism, CuboidQuantity.Volume.ordinal()), 1e-9);
        assertEquals(2 * Math.sqrt(3) + 30, value(prism, CuboidQuantity.Area.ordinal()), 1e-9);
        assertEquals(Math.sqrt(28), value(prism, CuboidQuantity.SpaceDiagonal.ordinal()), 1e-9);

        // A base perimeter of 6 gives the edge 6/3 = 2, and so the same volume.
        AbstractFormula fromPerimeter = ShapeFactory.createFigure(ShapeType.TriangularPrism);
        assertNull(type(fromPerimeter, CuboidQuantity.BasePerimeter.ordinal(), "6"));
        assertNull(type(fromPerimeter, CuboidQuantity.Height.ordinal(), "5"));
        assertEquals("2", text(fromPerimeter, CuboidQuantity.SideLength.ordinal()));
        assertEquals(5 * Math.sqrt(3), value(fromPerimeter, CuboidQuantity.Volume.ordinal()), 1e-9);
        assertDrawn(ShapeType.TriangularPrism, prism);
    }

    /** The total area S caps the edge at √(2S/√3), not √(S/2): S = 50 takes the edge 6 (it said the edge must stay below 5). */
    @Test
    public void triangularPrismTakesAnEdgeItsTotalAreaAllows() {
        // With area 50 and edge 6, the two bases take 2·√3/4·36 = 18√3 ≈ 31.18 and the three side
        // faces take 18·H, so H = (50 − 18√3)/18 ≈ 1.05. The cap √(2·50/√3) ≈ 7.6 lets the edge 6
        // through.
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.TriangularPrism);
        assertNull(type(prism, CuboidQuantity.Area.ordinal(), "50"));
        assertNull(type(prism, CuboidQuantity.SideLength.ordinal(), "6"));
        assertEquals((50 - 18 * Math.sqrt(3)) / 18, value(prism, CuboidQuantity.Height.ordinal()), 1e-9);
    }

    /**
     * Edge 2 and height 5: base 6·√3/4·4 = 6√3, volume 30√3, area 12√3 + 6·2·5. The space diagonal
     * √(4² + 5²) = √41 runs across the long base diagonal 2a = 4.
     */
    @Test
    public void hexagonalPrismFromEdgeAndHeight() {
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.HexagonPrism);
        assertNull(type(prism, CubeQuantity.SideLength.ordinal(), "2"));
        assertNull(type(prism, CubeQuantity.Height.ordinal(), "5"));
        assertEquals(30 * Math.sqrt(3), value(prism, CubeQuantity.Volume.ordinal()), 1e-9);
        assertEquals(12 * Math.sqrt(3) + 60, value(prism, CubeQuantity.Area.ordinal()), 1e-9);
        assertEquals(Math.sqrt(41), value(prism, CubeQuantity.SpaceDiagonal.ordinal()), 1e-9);
        assertDrawn(ShapeType.HexagonPrism, prism);
    }

    /**
     * Edge 2 and height 3: base area (a²/4)·√(25 + 10√5) = √(25 + 10√5), and the five side faces
     * take 5·2·3 = 30. The pentagon's diagonal a(1 + √5)/2 = 1 + √5 lies under the space diagonal.
     */
    @Test
    public void pentagonalPrismFromEdgeAndHeight() {
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.PentagonalPrism);
        assertNull(type(prism, FocusVariable.SideLength.ordinal(), "2"));
        assertNull(type(prism, FocusVariable.Height.ordinal(), "3"));
        double base = Math.sqrt(25 + 10 * Math.sqrt(5));
        assertEquals(base, value(prism, FocusVariable.BaseArea.ordinal()), 1e-9);
        assertEquals(3 * base, value(prism, FocusVariable.Volume.ordinal()), 1e-9);
        assertEquals(2 * base + 30, value(prism, FocusVariable.Area.ordinal()), 1e-9);
        double diagonal = 1 + Math.sqrt(5);
        assertEquals(Math.sqrt(9 + diagonal * diagonal), value(prism, FocusVariable.SpaceDiagonal.ordinal()), 1e-9);
        assertDrawn(ShapeType.PentagonalPrism, prism);
    }

    /** The square prism's base perimeter is worked under its own name, O₁, not the square's Obw. */
    @Test
    public void theSquarePrismsBasePerimeterKeepsItsName() {
        // The base perimeter step must read O₁ = 4*3 on its own line, and no line may mention Obw.
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.SquarePrism);
        assertNull(type(prism, PolyhedronProperty.SideLength.ordinal(), "3"));
        String lines = steps(prism, PolyhedronProperty.BasePerimeter.ordinal());
        assertTrue(lines, lines.contains("O₁ = 4*3\n") && !lines.contains("Obw"));
    }

    /** The pentagonal prism's volume formula squares its edge (the page showed 'V = a' alone: a root index opened where a power is meant). */
    @Test
    public void thePentagonalPrismsVolumeFormulaSquaresItsEdge() {
        // The volume step is matched in the markup that steps returns, with the edge raised to the
        // power 2 inside the fraction's numerator.
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.PentagonalPrism);
        assertNull(type(prism, FocusVariable.SideLength.ordinal(), "2"));
        assertNull(type(prism, FocusVariable.Height.ordinal(), "5"));
        String lines = steps(prism, FocusVariable.Volume.ordinal());
        assertTrue(lines, lines.contains("V = <fraction><counter>a<pow>2<\\pow>*<sqrt>25+10<sqrt>5<\\sqrt><\\sqrt>"));
    }

    @Test
    public void cylinderFromRadiusAndHeight() {
        // Radius 2 and height 5: volume π·4·5 = 20π, total area 2π·4 + 2π·2·5 = 28π.
        AbstractFormula cylinder = ShapeFactory.createFigure(ShapeType.Cylinder);
        assertNull(type(cylinder, SolidQuantity.Radius.ordinal(), "2"));
        assertNull(type(cylinder, SolidQuantity.Height.ordinal(), "5"));
        assertEquals(20 * Math.PI, value(cylinder, SolidQuantity.Volume.ordinal()), 1e-9);
        assertEquals(28 * Math.PI, value(cylinder, SolidQuantity.Area.ordinal()), 1e-9);
        assertDrawn(ShapeType.Cylinder, cylinder);
    }
}
