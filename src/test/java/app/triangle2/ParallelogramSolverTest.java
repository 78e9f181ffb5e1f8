/*
 * Builds ParallelogramSolver directly, types cells through the shared type helper, and checks the
 * derived cells both as shown text and as numeric values to 1e-9. The first test also draws the
 * solved figure through ShapeViewFactory. The other two type an angle that is refused and check
 * that the angle, and every cell built on it, is left empty, while cells that need only the sides
 * keep their values.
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

/** The parallelogram (ShapeType.Parallelogram): two sides and an angle give the rest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ParallelogramSolverTest {

    /**
     * Reads the numeric value of one cell. getCellValue gives null for an empty cell, so this
     * would throw there; the tests call getCellValue directly where an empty cell is expected.
     */
    private static double value(AbstractFormula figure, QuadrilateralProperty2 property) {
        return figure.getCellValue(property.ordinal()).getValue();
    }

    /**
     * With a = 3, b = 4 and α = 60°: perimeter 2(3 + 4) = 14, β = 180 − 60 = 120, area a·b·sin α =
     * 12·√3/2 = 6√3, heights area/a = 2√3 and area/b = 1.5√3, and diagonals √(9 + 16 ± 2·12·cos
     * 60°) = √37 and √13.
     */
    @Test
    public void sidesAndAngleGiveAreaPerimeterHeightsAndDiagonals() {
        AbstractFormula parallelogram = new ParallelogramSolver();
        assertNull(type(parallelogram, QuadrilateralProperty2.SideA.ordinal(), "3"));
        assertNull(type(parallelogram, QuadrilateralProperty2.SideB.ordinal(), "4"));
        assertNull(type(parallelogram, QuadrilateralProperty2.Alpha.ordinal(), "60"));
        assertEquals("14", text(parallelogram, QuadrilateralProperty2.Perimeter.ordinal()));
        assertEquals("120", text(parallelogram, QuadrilateralProperty2.Beta.ordinal()));
        assertEquals(6 * Math.sqrt(3), value(parallelogram, QuadrilateralProperty2.Area), 1e-9);
        assertEquals(2 * Math.sqrt(3), value(parallelogram, QuadrilateralProperty2.HeightA), 1e-9);
        assertEquals(1.5 * Math.sqrt(3), value(parallelogram, QuadrilateralProperty2.HeightB), 1e-9);
        assertEquals(Math.sqrt(37), value(parallelogram, QuadrilateralProperty2.Diagonal1), 1e-9);
        assertEquals(Math.sqrt(13), value(parallelogram, QuadrilateralProperty2.Diagonal2), 1e-9);
        // At least three worked steps must be kept for the height on side a.
        assertTrue(parallelogram.getCalculations(QuadrilateralProperty2.HeightA.ordinal()).size() >= 3);
        // The solved figure must leave more than 100 pixels, as counted by drawnPixels, in the
        // view ShapeViewFactory opens for it.
        assertTrue(drawnPixels(ShapeViewFactory.createShapeView(ShapeType.Parallelogram, RuntimeEnvironment.getApplication(), parallelogram, false)) > 100);
    }

    /**
     * The parallelogram law d₁² + d₂² = 2(a² + b²) = 50 with d₂ = 3 gives d₁ = √41. An α of 180°
     * is then refused, and the angle cell stays empty.
     */
    @Test
    public void sidesAndOneDiagonalGiveTheOtherAndAStraightAngleIsRefused() {
        AbstractFormula parallelogram = new ParallelogramSolver();
        assertNull(type(parallelogram, QuadrilateralProperty2.SideA.ordinal(), "3"));
        assertNull(type(parallelogram, QuadrilateralProperty2.SideB.ordinal(), "4"));
        assertNull(type(parallelogram, QuadrilateralProperty2.Diagonal2.ordinal(), "3"));
        assertEquals(Math.sqrt(41), value(parallelogram, QuadrilateralProperty2.Diagonal1), 1e-9);
        assertTrue(type(parallelogram, QuadrilateralProperty2.Alpha.ordinal(), "180").hasErrors());
        assertNull(parallelogram.getCellValue(QuadrilateralProperty2.Alpha.ordinal()));
    }

    /**
     * α typed key by key as 2, 20, 200: the refused 200 feeds nothing (β, the heights, the area
     * and the diagonals were still those of α = 20, which stayed in its cell while the figure was
     * recalculated without it).
     */
    @Test
    public void aRefusedAngleFeedsNothing() {
        AbstractFormula parallelogram = new ParallelogramSolver();
        assertNull(type(parallelogram, QuadrilateralProperty2.SideA.ordinal(), "3"));
        assertNull(type(parallelogram, QuadrilateralProperty2.SideB.ordinal(), "4"));
        // α = 20 is taken first, so β, γ, the area, the heights and the diagonals are all derived
        // before the refusal.
        assertNull(type(parallelogram, QuadrilateralProperty2.Alpha.ordinal(), "20"));
        assertTrue(type(parallelogram, QuadrilateralProperty2.Alpha.ordinal(), "200").hasErrors());
        // Each cell that depends on α, α itself included, must be empty after the refusal; the
        // property name labels any cell that fails.
        for (QuadrilateralProperty2 property : new QuadrilateralProperty2[]{QuadrilateralProperty2.Alpha, QuadrilateralProperty2.Beta,
                QuadrilateralProperty2.Gamma, QuadrilateralProperty2.Area, QuadrilateralProperty2.HeightA, QuadrilateralProperty2.Diagonal1}) {
            assertNull(property.toString(), parallelogram.getCellValue(property.ordinal()));
        }
        // The perimeter needs only the sides, so 2(3 + 4) = 14 survives the refusal.
        assertEquals("14", text(parallelogram, QuadrilateralProperty2.Perimeter.ordinal()));
    }
}
