/*
 * Tests the ring solver through the shared helpers, addressing cells by CircleQuantity ordinals. A
 * null from type means the value was accepted, and a result with hasErrors means it was refused.
 * text reads a cell as markup, getCellValue reads it as a number, and drawnPixels above 100 shows
 * that the figure was painted.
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

/** The ring (ShapeType.Annulus): its radii give its width, area, perimeter and a segment's measures, and it is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnnulusFigureTest {

    @Test
    public void radiiAndAngleGiveWidthAreaPerimeterAndSegment() {
        AbstractFormula ring = new AnnulusFigure();
        assertNull(type(ring, CircleQuantity.RadiusLarge.ordinal(), "3"));
        assertNull(type(ring, CircleQuantity.RadiusSmall.ordinal(), "1"));
        // Width is R − r = 3 − 1 = 2.
        assertEquals("2", text(ring, CircleQuantity.Width.ordinal()));
        // The area is π(R² − r²) = π(9 − 1), kept as the multiple 8π.
        assertEquals("8π", text(ring, CircleQuantity.Area.ordinal()));
        // The perimeter adds both circles, 2π·3 + 2π·1 = 8π, and is compared as a number within
        // 1e-9.
        assertEquals(8 * Math.PI, ring.getCellValue(CircleQuantity.Perimeter.ordinal()).getValue(), 1e-9);
        assertNull(type(ring, CircleQuantity.SegmentAlpha.ordinal(), "90"));
        // A 90° segment is 90/360 of the area, so 8π/4 = 2π.
        assertEquals(2 * Math.PI, ring.getCellValue(CircleQuantity.SegmentArea.ordinal()).getValue(), 1e-9);
        // The segment's boundary is a quarter of each circle, 6π/4 + 2π/4 = 2π, plus two radial
        // cuts each the width 2, giving 2π + 4.
        assertEquals(2 * Math.PI + 4, ring.getCellValue(CircleQuantity.SegmentPerimeter.ordinal()).getValue(), 1e-9);
        assertTrue(ring.getCalculations(CircleQuantity.Area.ordinal()).size() >= 3);
        assertTrue(drawnPixels(ShapeViewFactory.createShapeView(ShapeType.Annulus, RuntimeEnvironment.getApplication(), ring, false)) > 100);
    }

    @Test
    public void areaAndWidthGiveTheRadiiAndAnInnerRadiusNotBelowTheOuterIsRefused() {
        AbstractFormula ring = new AnnulusFigure();
        // The area 8π is typed as the two parts 8 and π.
        assertNull(type(ring, CircleQuantity.Area.ordinal(), "8", "π"));
        assertNull(type(ring, CircleQuantity.Width.ordinal(), "2"));
        // R² − r² = 8 and R − r = 2 give R + r = 4, so R = 3 and r = 1.
        assertEquals(3, ring.getCellValue(CircleQuantity.RadiusLarge.ordinal()).getValue(), 1e-9);
        assertEquals(1, ring.getCellValue(CircleQuantity.RadiusSmall.ordinal()).getValue(), 1e-9);

        AbstractFormula other = new AnnulusFigure();
        assertNull(type(other, CircleQuantity.RadiusLarge.ordinal(), "3"));
        // An inner radius of 4 against an outer radius of 3 is refused, and no area is derived
        // from the pair.
        assertTrue(type(other, CircleQuantity.RadiusSmall.ordinal(), "4").hasErrors());
        assertNull(other.getCellValue(CircleQuantity.Area.ordinal()));
    }

    /** The segment's area formula closes its fraction's numerator, so α stands over 360 (the page drew α beside an empty fraction). */
    @Test
    public void theSegmentsAreaFormulaPutsTheAngleOverThreeHundredSixty() {
        AbstractFormula ring = new AnnulusFigure();
        assertNull(type(ring, CircleQuantity.RadiusLarge.ordinal(), "5"));
        assertNull(type(ring, CircleQuantity.RadiusSmall.ordinal(), "3"));
        assertNull(type(ring, CircleQuantity.SegmentAlpha.ordinal(), "90"));
        String lines = steps(ring, CircleQuantity.SegmentArea.ordinal());
        assertTrue(lines, lines.contains("<fraction><counter>90<\\counter><denominator>360<\\denominator><\\fraction>"));
    }

    /** A perimeter or area the outer circle cannot hold is refused (R = 5, Obw = 16 gave r = 8/π − 5 below zero). */
    @Test
    public void aPerimeterOrAreaTheOuterCircleCannotHoldIsRefused() {
        AbstractFormula ring = new AnnulusFigure();
        assertNull(type(ring, CircleQuantity.RadiusLarge.ordinal(), "5"));
        // With R = 5, a perimeter of 16 would need 2πr = 16 − 10π, which is below zero, so the
        // value is refused and r stays empty.
        assertTrue(type(ring, CircleQuantity.Perimeter.ordinal(), "16").hasErrors());
        assertNull(ring.getCellValue(CircleQuantity.RadiusSmall.ordinal()));
        // An area of 100 is more than the outer disc's 25π ≈ 78.5, so it is refused too.
        assertTrue(type(ring, CircleQuantity.Area.ordinal(), "100").hasErrors());
        assertNull(type(ring, CircleQuantity.Perimeter.ordinal(), "16", "π"));
        // 16π − 2π·5 = 6π = 2πr, so r = 3.
        assertEquals(3, ring.getCellValue(CircleQuantity.RadiusSmall.ordinal()).getValue(), 1e-9);
    }
}
