package app.triangle2;

import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kite as ShapeFactory opens it: typed diagonals give the area, typed sides the perimeter. */
@RunWith(RobolectricTestRunner.class)
public class KiteFigureTest {

    @Test
    public void diagonalsGiveTheAreaAndSidesThePerimeter() {
        // The kite is reached through ShapeFactory and uses ParallelogramProperty cells.
        AbstractFormula kite = ShapeFactory.createFigure(ShapeType.Kite);
        assertNull(type(kite, ParallelogramProperty.Diagonal1.ordinal(), "6"));
        assertNull(type(kite, ParallelogramProperty.Diagonal2.ordinal(), "8"));
        // Area d₁·d₂/2 = 6·8/2 = 24.
        assertEquals("24", text(kite, ParallelogramProperty.Area.ordinal()));
        assertTrue(kite.getCalculations(ParallelogramProperty.Area.ordinal()).size() > 0);

        AbstractFormula sides = ShapeFactory.createFigure(ShapeType.Kite);
        assertNull(type(sides, ParallelogramProperty.SideA.ordinal(), "5"));
        assertNull(type(sides, ParallelogramProperty.SideB.ordinal(), "7"));
        // Perimeter 2(a + b) = 2(5 + 7) = 24.
        assertEquals("24", text(sides, ParallelogramProperty.Perimeter.ordinal()));
    }

    /** The angle between the sides comes from the half-triangle a, b, d₂ (law of cosines). */
    @Test
    public void sidesAndTheSecondDiagonalGiveTheAngleBetweenTheSides() {
        AbstractFormula kite = ShapeFactory.createFigure(ShapeType.Kite);
        assertNull(type(kite, ParallelogramProperty.SideA.ordinal(), "3"));
        assertNull(type(kite, ParallelogramProperty.SideB.ordinal(), "4"));
        // The half-triangle holds d₂ below a + b; within it the value is taken.
        assertTrue(type(kite, ParallelogramProperty.Diagonal2.ordinal(), "7").hasErrors());
        assertNull(type(kite, ParallelogramProperty.Diagonal2.ordinal(), "5"));
        // 3² + 4² = 5², so the law of cosines gives 90°.
        assertEquals(90, kite.getCellValue(ParallelogramProperty.Gamma.ordinal()).getValue(), 1e-9);
        assertTrue(kite.getCalculations(ParallelogramProperty.Gamma.ordinal()).size() > 0);
    }

    /** A perimeter over a side found as a decimal shows as a decimal (it read 9999999802778689/500000000000000). */
    @Test
    public void aPerimeterOverADecimalSideShowsAsADecimal() {
        AbstractFormula kite = ShapeFactory.createFigure(ShapeType.Kite);
        assertNull(type(kite, ParallelogramProperty.Diagonal1.ordinal(), "8"));
        assertNull(type(kite, ParallelogramProperty.Diagonal2.ordinal(), "6"));
        assertNull(type(kite, ParallelogramProperty.SideA.ordinal(), "5"));
        // 20 = 2(5 + 5) only shows if the derived side prints as a decimal and not as a long
        // fraction.
        assertEquals("20", text(kite, ParallelogramProperty.Perimeter.ordinal()));
    }

    /** A perimeter below 4·√area is no kite's (with an area of 16 a perimeter of 10 was taken). */
    @Test
    public void aPerimeterBelowFourRootsOfTheAreaIsRefused() {
        AbstractFormula kite = ShapeFactory.createFigure(ShapeType.Kite);
        assertNull(type(kite, ParallelogramProperty.Area.ordinal(), "16"));
        // 4·√16 = 16: a perimeter of 10 falls below it, while 16, the bound itself, is taken.
        assertTrue(type(kite, ParallelogramProperty.Perimeter.ordinal(), "10").hasErrors());
        assertNull(type(kite, ParallelogramProperty.Perimeter.ordinal(), "16"));
    }
}
