package app.triangle2;

import static app.triangle2.TriangleSolverTest.steps;
import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trapezoid as ShapeFactory opens it: typed bases and height give the area, with steps. */
@RunWith(RobolectricTestRunner.class)
public class TrapezoidSolverTest {

    @Test
    public void basesAndHeightGiveTheArea() {
        // Built through ShapeFactory so the figure has the cells that screen opens.
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.Trapezoid);
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "6"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "3"));
        assertNull(type(trapezoid, QuadrilateralProperty.Height.ordinal(), "4"));
        // (6 + 3)·4 / 2 = 18.
        assertEquals("18", text(trapezoid, QuadrilateralProperty.Area.ordinal()));
        assertTrue(trapezoid.getCalculations(QuadrilateralProperty.Area.ordinal()).size() > 0);
    }

    /** h = 2P / (a + b): an area of 18 over the bases 6 and 3 stands 4 high. */
    @Test
    public void areaAndBasesGiveTheHeight() {
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.Trapezoid);
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "6"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "3"));
        assertNull(type(trapezoid, QuadrilateralProperty.Area.ordinal(), "18"));
        assertEquals("4", text(trapezoid, QuadrilateralProperty.Height.ordinal()));
    }

    /** The right trapezoid's diagonal over the short base: √(c² + b²) through its right triangle. */
    @Test
    public void aRightTrapezoidsDiagonalComesFromItsRightTriangle() {
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.RightTrapezoid);
        // In the right trapezoid the leg c = 4 stands as the height. The diagonal is √(4² + 3²) =
        // 5 and the area (10 + 3)·4 / 2 = 26.
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "10"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "3"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideC.ordinal(), "4"));
        assertEquals("5", text(trapezoid, QuadrilateralProperty.Diagonal1.ordinal()));
        assertEquals("26", text(trapezoid, QuadrilateralProperty.Area.ordinal()));
    }

    /** The isosceles trapezoid's bases and leg: the foot segment (a − b)/2, then the height and area. */
    @Test
    public void anIsoscelesTrapezoidsSidesGiveItsSegmentHeightAndArea() {
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.IsoscelesTrapezoid);
        // Bases 10 and 4 with leg 5: x = (10 − 4)/2 = 3, h = √(25 − 9) = 4, area 14·4/2 = 28,
        // perimeter 10 + 4 + 5 + 5 = 24.
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "10"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "4"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideC.ordinal(), "5"));
        assertEquals("3", text(trapezoid, QuadrilateralProperty.SegmentX.ordinal()));
        assertEquals("4", text(trapezoid, QuadrilateralProperty.Height.ordinal()));
        assertEquals("28", text(trapezoid, QuadrilateralProperty.Area.ordinal()));
        assertEquals("24", text(trapezoid, QuadrilateralProperty.Perimeter.ordinal()));
    }

    /** The four sides of a trapezoid: its foot segments, height and area. */
    @Test
    public void fourSidesGiveTheSegmentsHeightAndArea() {
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.Trapezoid);
        // The same sides as the isosceles case, typed as a general trapezoid, give the same foot
        // segment 3 and area 28.
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "10"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "4"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideC.ordinal(), "5"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideD.ordinal(), "5"));
        assertEquals(3, trapezoid.getCellValue(QuadrilateralProperty.SegmentY.ordinal()).getValue(), 1e-9);
        assertEquals(28, trapezoid.getCellValue(QuadrilateralProperty.Area.ordinal()).getValue(), 1e-9);
    }

    /** A diagonal from the base, the leg and the angle between them (its triangle's law of cosines). */
    @Test
    public void baseLegAndAngleGiveTheDiagonal() {
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.Trapezoid);
        // √(8² + 5² − 2·8·5·cos 60) = √49 = 7.
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "8"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideD.ordinal(), "5"));
        assertNull(type(trapezoid, QuadrilateralProperty.Beta.ordinal(), "60"));
        assertEquals("7", text(trapezoid, QuadrilateralProperty.Diagonal1.ordinal()));
    }

    /** The second diagonal from the base, the leg c and the height (its triangle gave no side from a height). */
    @Test
    public void baseLegAndHeightGiveTheSecondDiagonal() {
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.Trapezoid);
        // The foot of leg c is √(25 − 16) = 3. The second diagonal is √(4² + (12.5 − 3)²) =
        // √106.25.
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "12.5"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "5.5"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideC.ordinal(), "5"));
        assertNull(type(trapezoid, QuadrilateralProperty.Height.ordinal(), "4"));
        assertEquals(Math.sqrt(106.25), trapezoid.getCellValue(QuadrilateralProperty.Diagonal2.ordinal()).getValue(), 1e-9);
    }

    /** The isosceles trapezoid's diagonal from a, c and the computed α (√65) shows as a decimal, not 806225754444611/10¹⁴. */
    @Test
    public void theDiagonalFromAComputedAngleShowsAsADecimal() {
        // With cos α = 3/5: √(100 + 25 − 2·10·5·0.6) = √65 ≈ 8.0623, shown to four decimals.
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.IsoscelesTrapezoid);
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "10"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "4"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideC.ordinal(), "5"));
        assertEquals("8.0623", text(trapezoid, QuadrilateralProperty.Diagonal2.ordinal()));
    }

    /** The angle from the foot segment and the leg: cos α = x/c, then with the values put in (both read 'α = *'). */
    @Test
    public void theAngleFromTheSegmentAndLegShowsItsCosine() {
        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.IsoscelesTrapezoid);
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "10"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "4"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideC.ordinal(), "5"));
        // Each step line ends in '\n', so the contains checks match whole lines.
        String lines = steps(trapezoid, QuadrilateralProperty.Alpha.ordinal());
        assertTrue(lines, lines.contains("cosα = <fraction><counter>x<\\counter><denominator>c<\\denominator><\\fraction>\n"));
        assertTrue(lines, lines.contains("cosα = <fraction><counter>3<\\counter><denominator>5<\\denominator><\\fraction>\n"));
    }
}
