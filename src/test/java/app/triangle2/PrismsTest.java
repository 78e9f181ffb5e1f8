package app.triangle2;

import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prisms, the cuboid and the cylinder: typed edges (or radius) and height give the rest. */
@RunWith(RobolectricTestRunner.class)
public class PrismsTest {

    private static double value(AbstractFormula figure, int cell) {
        text(figure, cell);
        return figure.getCellValue(cell).getValue();
    }

    @Test
    public void cuboidFromThreeEdgesGivesVolumeAndSpaceDiagonal() {
        CuboidProblem cuboid = new CuboidProblem();
        assertNull(type(cuboid, CuboidProperty.SideA.ordinal(), "2"));
        assertNull(type(cuboid, CuboidProperty.SideB.ordinal(), "3"));
        assertNull(type(cuboid, CuboidProperty.Height.ordinal(), "6"));
        assertEquals("36", text(cuboid, CuboidProperty.Volume.ordinal()));
        assertEquals("7", text(cuboid, CuboidProperty.SpaceDiagonal.ordinal()));
        assertEquals("72", text(cuboid, CuboidProperty.Area.ordinal()));
    }

    @Test
    public void squarePrismFromEdgeAndHeight() {
        SquarePrismSolver prism = new SquarePrismSolver();
        assertNull(type(prism, PolyhedronProperty.SideLength.ordinal(), "3"));
        assertNull(type(prism, PolyhedronProperty.Height.ordinal(), "4"));
        assertEquals("36", text(prism, PolyhedronProperty.Volume.ordinal()));
        assertEquals("66", text(prism, PolyhedronProperty.Area.ordinal()));
        assertEquals(Math.sqrt(34), value(prism, PolyhedronProperty.SpaceDiagonal.ordinal()), 1e-9);
        assertEquals(Math.toDegrees(Math.atan(4 / Math.sqrt(18))), value(prism, PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal()), 1e-3);

        SquarePrismSolver fromAngle = new SquarePrismSolver();
        assertNull(type(fromAngle, PolyhedronProperty.Height.ordinal(), "4"));
        assertNull(type(fromAngle, PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal(), "30"));
        assertEquals(8, value(fromAngle, PolyhedronProperty.SpaceDiagonal.ordinal()), 1e-9);
        assertEquals(4 * Math.sqrt(3), value(fromAngle, PolyhedronProperty.BaseDiagonal.ordinal()), 1e-9);
        assertEquals(2 * Math.sqrt(6), value(fromAngle, PolyhedronProperty.SideLength.ordinal()), 1e-9);
    }

    @Test
    public void triangularPrismFromEdgeAndHeight() {
        TriangularPrismSolver prism = new TriangularPrismSolver();
        assertNull(type(prism, CuboidQuantity.SideLength.ordinal(), "2"));
        assertNull(type(prism, CuboidQuantity.Height.ordinal(), "5"));
        assertEquals(5 * Math.sqrt(3), value(prism, CuboidQuantity.Volume.ordinal()), 1e-9);
        assertEquals(2 * Math.sqrt(3) + 30, value(prism, CuboidQuantity.Area.ordinal()), 1e-9);
        assertEquals(Math.sqrt(28), value(prism, CuboidQuantity.SpaceDiagonal.ordinal()), 1e-9);

        TriangularPrismSolver fromPerimeter = new TriangularPrismSolver();
        assertNull(type(fromPerimeter, CuboidQuantity.BasePerimeter.ordinal(), "6"));
        assertNull(type(fromPerimeter, CuboidQuantity.Height.ordinal(), "5"));
        assertEquals("2", text(fromPerimeter, CuboidQuantity.SideLength.ordinal()));
        assertEquals(5 * Math.sqrt(3), value(fromPerimeter, CuboidQuantity.Volume.ordinal()), 1e-9);
    }

    @Test
    public void hexagonalPrismFromEdgeAndHeight() {
        HexagonPrismCalculator prism = new HexagonPrismCalculator();
        assertNull(type(prism, CubeQuantity.SideLength.ordinal(), "2"));
        assertNull(type(prism, CubeQuantity.Height.ordinal(), "5"));
        assertEquals(30 * Math.sqrt(3), value(prism, CubeQuantity.Volume.ordinal()), 1e-9);
        assertEquals(12 * Math.sqrt(3) + 60, value(prism, CubeQuantity.Area.ordinal()), 1e-9);
        assertEquals(Math.sqrt(41), value(prism, CubeQuantity.SpaceDiagonal.ordinal()), 1e-9);
    }

    @Test
    public void pentagonalPrismFromEdgeAndHeight() {
        PentagonalPrismFigure prism = new PentagonalPrismFigure();
        assertNull(type(prism, FocusVariable.SideLength.ordinal(), "2"));
        assertNull(type(prism, FocusVariable.Height.ordinal(), "3"));
        double base = Math.sqrt(25 + 10 * Math.sqrt(5));
        assertEquals(base, value(prism, FocusVariable.BaseArea.ordinal()), 1e-9);
        assertEquals(3 * base, value(prism, FocusVariable.Volume.ordinal()), 1e-9);
        assertEquals(2 * base + 30, value(prism, FocusVariable.Area.ordinal()), 1e-9);
        double diagonal = 1 + Math.sqrt(5);
        assertEquals(Math.sqrt(9 + diagonal * diagonal), value(prism, FocusVariable.SpaceDiagonal.ordinal()), 1e-9);
    }

    @Test
    public void cylinderFromRadiusAndHeight() {
        Cylinder cylinder = new Cylinder();
        assertNull(type(cylinder, SolidQuantity.Radius.ordinal(), "2"));
        assertNull(type(cylinder, SolidQuantity.Height.ordinal(), "5"));
        assertEquals(20 * Math.PI, value(cylinder, SolidQuantity.Volume.ordinal()), 1e-9);
        assertEquals(28 * Math.PI, value(cylinder, SolidQuantity.Area.ordinal()), 1e-9);
    }
}
