/*
 * Builds RectangleSolver directly and checks the cells that two typed sides derive, then solves
 * the sides back from perimeter and area. The first test also draws the figure through
 * ShapeViewFactory.
 */
package app.triangle2;

import static app.triangle2.SphereCalculatorTest.drawnPixels;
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

/** The rectangle as ShapeFactory opens it: two sides give the rest; perimeter and area give the sides. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RectangleSolverTest {

    /**
     * Sides 3 and 4 give area 12, perimeter 2·7 = 14 and diagonal √(9 + 16) = 5. α and β are
     * checked only as a sum of 90, so which angle is which is not pinned.
     */
    @Test
    public void twoSidesGiveAreaPerimeterDiagonalAndAngles() {
        AbstractFormula rectangle = new RectangleSolver();
        assertNull(type(rectangle, ParallelogramQuantity.SideA.ordinal(), "3"));
        assertNull(type(rectangle, ParallelogramQuantity.SideB.ordinal(), "4"));
        assertEquals("12", text(rectangle, ParallelogramQuantity.Area.ordinal()));
        assertEquals("14", text(rectangle, ParallelogramQuantity.Perimeter.ordinal()));
        assertEquals("5", text(rectangle, ParallelogramQuantity.Diagonal.ordinal()));
        assertEquals(90, rectangle.getCellValue(ParallelogramQuantity.Alpha.ordinal()).getValue()
                + rectangle.getCellValue(ParallelogramQuantity.Beta.ordinal()).getValue(), 1e-9);
        assertTrue(rectangle.getCalculations(ParallelogramQuantity.Diagonal.ordinal()).size() > 0);
        assertTrue(drawnPixels(ShapeViewFactory.createShapeView(ShapeType.Rectangle, RuntimeEnvironment.getApplication(), rectangle, false)) > 100);
    }

    /**
     * a + b = 14/2 = 7 and a·b = 12 make t² − 7t + 12 = 0, with roots 3 and 4. The test checks
     * only sum and product, so either side may take either root.
     */
    @Test
    public void perimeterAndAreaGiveTheSidesThroughTheQuadratic() {
        AbstractFormula rectangle = new RectangleSolver();
        assertNull(type(rectangle, ParallelogramQuantity.Perimeter.ordinal(), "14"));
        assertNull(type(rectangle, ParallelogramQuantity.Area.ordinal(), "12"));
        double a = rectangle.getCellValue(ParallelogramQuantity.SideA.ordinal()).getValue();
        double b = rectangle.getCellValue(ParallelogramQuantity.SideB.ordinal()).getValue();
        assertEquals(7, a + b, 1e-9);
        assertEquals(12, a * b, 1e-9);
        // More than three worked steps must be kept for side a.
        assertTrue(rectangle.getCalculations(ParallelogramQuantity.SideA.ordinal()).size() > 3);
    }
}
