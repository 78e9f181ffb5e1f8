/*
 * Tests the cube solver by typing one ShapeProperty cell and reading the others as markup with
 * exact roots and fractions. The volume and the inradius also work as inputs, a zero edge is
 * refused, and the cube drawn by TetrahedronView is checked for painted pixels.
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

import app.diagram.TetrahedronView;

/** The cube: a typed edge gives volume, areas, diagonals and both spheres, with the cube drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CubeCalculatorTest {

    @Test
    public void edgeGivesVolumeAreaDiagonalsAndSpheresWithTheCubeDrawn() {
        CubeCalculator cube = new CubeCalculator();
        assertNull(type(cube, ShapeProperty.SideLength.ordinal(), "3"));
        assertEquals("27", text(cube, ShapeProperty.Volume.ordinal()));
        assertEquals("54", text(cube, ShapeProperty.Area.ordinal()));
        // For a = 3 the space diagonal is a√3 and the face diagonal is a√2.
        assertEquals("3<sqrt>3<\\sqrt>", text(cube, ShapeProperty.SpaceDiagonal.ordinal()));
        assertEquals("3<sqrt>2<\\sqrt>", text(cube, ShapeProperty.FaceDiagonal.ordinal()));
        // The inradius is a/2 = 3/2, and the circumradius is a√3/2 = (3/2)√3.
        assertEquals("<fraction><counter>3<\\counter><denominator>2<\\denominator><\\fraction>", text(cube, ShapeProperty.Inradius.ordinal()));
        assertEquals("<fraction><counter>3<\\counter><denominator>2<\\denominator><\\fraction><sqrt>3<\\sqrt>", text(cube, ShapeProperty.Circumradius.ordinal()));
        // The circumsphere volume is 4/3·π·R³ with R = (3/2)√3. R³ = (81/8)√3, and times 4/3 that
        // gives (27/2)√3·π.
        assertEquals("<fraction><counter>27<\\counter><denominator>2<\\denominator><\\fraction><sqrt>3<\\sqrt>*π", text(cube, ShapeProperty.CircumsphereVolume.ordinal()));
        // The base perimeter is the square face's 4·3 = 12.
        assertEquals("12", text(cube, ShapeProperty.PerimeterBase.ordinal()));
        assertTrue(cube.getCalculations(ShapeProperty.Volume.ordinal()).size() > 0);
        assertTrue(drawnPixels(new TetrahedronView(RuntimeEnvironment.getApplication(), cube)) > 100);
    }

    @Test
    public void aVolumeOrTheInsphereGivesTheEdgeBack() {
        CubeCalculator cube = new CubeCalculator();
        assertNull(type(cube, ShapeProperty.Volume.ordinal(), "27"));
        assertEquals("3", text(cube, ShapeProperty.SideLength.ordinal()));
        assertEquals("54", text(cube, ShapeProperty.Area.ordinal()));

        CubeCalculator fromSphere = new CubeCalculator();
        // An inradius of 2 gives the edge 2·2 = 4 and the volume 4³ = 64.
        assertNull(type(fromSphere, ShapeProperty.Inradius.ordinal(), "2"));
        assertEquals("4", text(fromSphere, ShapeProperty.SideLength.ordinal()));
        assertEquals("64", text(fromSphere, ShapeProperty.Volume.ordinal()));
    }

    @Test
    public void aNonPositiveEdgeIsRefused() {
        CubeCalculator cube = new CubeCalculator();
        assertTrue(type(cube, ShapeProperty.SideLength.ordinal(), "0").hasErrors());
        assertNull(cube.getCellValue(ShapeProperty.SideLength.ordinal()));
        assertNull(cube.getCellValue(ShapeProperty.Volume.ordinal()));
    }
}
