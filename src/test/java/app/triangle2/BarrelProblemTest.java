/*
 * Tests the barrel solver with the type and text helpers and drawnPixels. Radii or diameters and a
 * height are typed into BarrelProperty cells, both volumes are read back as exact markup, and the
 * CylinderDiagramView drawing is checked for painted pixels.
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

import app.diagram.CylinderDiagramView;

/** The barrel: typed radii and height give both volumes with steps, and the barrel drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BarrelProblemTest {

    @Test
    public void radiiAndHeightGiveBothVolumesWithTheBarrelDrawn() {
        BarrelProblem barrel = new BarrelProblem();
        assertNull(type(barrel, BarrelProperty.RadiusSmall.ordinal(), "2"));
        assertNull(type(barrel, BarrelProperty.RadiusLarge.ordinal(), "3"));
        assertNull(type(barrel, BarrelProperty.Height.ordinal(), "6"));
        // 44π matches πh/3·(2R² + r²) = 2π·(18 + 4).
        assertEquals("44π", text(barrel, BarrelProperty.VolumeFromEllipse.ordinal()));
        // 216/5·π matches πh/15·(8R² + 4Rr + 3r²) = (2π/5)·(72 + 24 + 12). The result is kept as a
        // fraction rather than as 43.2.
        assertEquals("<fraction><counter>216<\\counter><denominator>5<\\denominator><\\fraction>π",
                text(barrel, BarrelProperty.VolumeFromParabola.ordinal()));
        // The large diameter is derived as 2R = 6.
        assertEquals("6", text(barrel, BarrelProperty.DiameterLarge.ordinal()));
        assertTrue(barrel.getCalculations(BarrelProperty.VolumeFromEllipse.ordinal()).size() > 0);
        assertTrue(drawnPixels(new CylinderDiagramView(RuntimeEnvironment.getApplication(), barrel)) > 100);
    }

    @Test
    public void diametersGiveTheSameVolume() {
        BarrelProblem barrel = new BarrelProblem();
        assertNull(type(barrel, BarrelProperty.DiameterSmall.ordinal(), "4"));
        assertNull(type(barrel, BarrelProperty.DiameterLarge.ordinal(), "6"));
        assertNull(type(barrel, BarrelProperty.Height.ordinal(), "6"));
        // Diameters 4 and 6 are the radii 2 and 3 of the first test, so the volume is again 44π,
        // and R comes back as 3.
        assertEquals("44π", text(barrel, BarrelProperty.VolumeFromEllipse.ordinal()));
        assertEquals("3", text(barrel, BarrelProperty.RadiusLarge.ordinal()));
    }

    @Test
    public void aNonPositiveHeightIsRefused() {
        BarrelProblem barrel = new BarrelProblem();
        assertTrue(type(barrel, BarrelProperty.Height.ordinal(), "0").hasErrors());
        assertNull(barrel.getCellValue(BarrelProperty.Height.ordinal()));
    }
}
