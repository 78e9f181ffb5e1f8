/*
 * Drives a prism figure from ShapeFactory through TriangleSolverTest's helpers. type enters a
 * value into a cell by its GeometryQuantity ordinal and returns null when the value is accepted or
 * a Diagnostics when it is refused. text reads a result as it is shown. Each test builds its own
 * figure, and results are read right after typing, with no separate solve call.
 */
package app.triangle2;

import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.Diagnostics;

/**
 * The triangular prism: three base edges and the height give base area, volume and area; an edge
 * its base triangle can't have is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TriangularPrismTest {

    @Test
    public void threeBaseEdgesAndHeightGiveVolumeAndArea() {
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.UnregularTriangularPrism);
        assertNull(type(prism, GeometryQuantity.SideLengthA.ordinal(), "3"));
        assertNull(type(prism, GeometryQuantity.SideLengthB.ordinal(), "4"));
        assertNull(type(prism, GeometryQuantity.SideLengthC.ordinal(), "5"));
        assertNull(type(prism, GeometryQuantity.Height.ordinal(), "10"));
        // The edges 3, 4, 5 form a right triangle, so the base area is 3·4/2 = 6, the volume is
        // 6·10 = 60, and the area is 2·6 plus perimeter 12 times height 10, which is 132.
        assertEquals("6", text(prism, GeometryQuantity.BaseArea.ordinal()));
        assertEquals("60", text(prism, GeometryQuantity.Volume.ordinal()));
        assertEquals("132", text(prism, GeometryQuantity.Area.ordinal()));
    }

    @Test
    public void aThirdBaseEdgeBreakingTheTriangleInequalityIsRefused() {
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.UnregularTriangularPrism);
        assertNull(type(prism, GeometryQuantity.SideLengthA.ordinal(), "3"));
        assertNull(type(prism, GeometryQuantity.SideLengthB.ordinal(), "4"));
        // With a = 3 and b = 4 the third edge must stay below 3 + 4 = 7, so 8 is refused with that
        // bound in the message, and no base area follows.
        Diagnostics refused = type(prism, GeometryQuantity.SideLengthC.ordinal(), "8");
        assertTrue(refused.hasErrors());
        assertEquals("Wartość musi być mniejsza niż 7", refused.joinMessages());
        assertNull(prism.getCellValue(GeometryQuantity.BaseArea.ordinal()));
    }

    /**
     * The base heights from an edge and the base area, and the base angles from the three edges
     * (they stayed empty; α of the base 6, 3, 4 is obtuse).
     */
    @Test
    public void theBaseEdgesGiveTheBaseHeightsAndAngles() {
        AbstractFormula prism = ShapeFactory.createFigure(ShapeType.UnregularTriangularPrism);
        assertNull(type(prism, GeometryQuantity.SideLengthA.ordinal(), "5"));
        assertNull(type(prism, GeometryQuantity.SideLengthB.ordinal(), "5"));
        assertNull(type(prism, GeometryQuantity.SideLengthC.ordinal(), "6"));
        assertNull(type(prism, GeometryQuantity.Height.ordinal(), "2.5"));
        // Heron's formula for 5, 5, 6 gives s = 8 and area √(8·3·3·2) = 12, so the height on a 5
        // edge is 2·12/5 = 4.8 and on the 6 edge 24/6 = 4.
        assertEquals(4.8, prism.getCellValue(GeometryQuantity.BaseHeightA.ordinal()).getValue(), 1e-9);
        assertEquals(4.8, prism.getCellValue(GeometryQuantity.BaseHeightB.ordinal()).getValue(), 1e-9);
        assertEquals("4", text(prism, GeometryQuantity.BaseHeightC.ordinal()));
        // cos α = (5² + 6² − 5²)/(2·5·6) = 0.6 gives 53.1301°, and cos γ = (5² + 5² − 6²)/(2·5·5)
        // = 0.28 gives 73.7398°.
        assertEquals("53.1301", text(prism, GeometryQuantity.BaseAlpha.ordinal()));
        assertEquals("73.7398", text(prism, GeometryQuantity.BaseGamma.ordinal()));

        AbstractFormula obtuse = ShapeFactory.createFigure(ShapeType.UnregularTriangularPrism);
        assertNull(type(obtuse, GeometryQuantity.SideLengthA.ordinal(), "6"));
        assertNull(type(obtuse, GeometryQuantity.SideLengthB.ordinal(), "3"));
        assertNull(type(obtuse, GeometryQuantity.SideLengthC.ordinal(), "4"));
        // For a = 6, b = 3, c = 4, cos α = (9 + 16 − 36)/24 = −11/24, so α is 117.2796°, and it is
        // computed without any height typed.
        assertEquals("117.2796", text(obtuse, GeometryQuantity.BaseAlpha.ordinal()));
    }
}
