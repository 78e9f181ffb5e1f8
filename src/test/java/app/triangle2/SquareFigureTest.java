/*
 * Checks SquareFigure by typing a side or a diagonal through TriangleSolverTest's helpers and
 * reading the other cells back; exact values come back as the solver's tagged text.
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

/** The square: a typed side gives the other quantities with their steps. */
@RunWith(RobolectricTestRunner.class)
public class SquareFigureTest {

    @Test
    public void sideGivesAreaPerimeterDiagonalAndRadii() {
        SquareFigure square = new SquareFigure();
        // Side 3 gives area 9, perimeter 4·3 = 12, diagonal 3√2 and inradius 3/2, the last two in
        // the sqrt and fraction tag forms.
        assertNull(type(square, SquareQuantity.Side.ordinal(), "3"));
        assertEquals("9", text(square, SquareQuantity.Area.ordinal()));
        assertEquals("12", text(square, SquareQuantity.Perimeter.ordinal()));
        assertEquals("3<sqrt>2<\\sqrt>", text(square, SquareQuantity.Diagonal.ordinal()));
        assertEquals("<fraction><counter>3<\\counter><denominator>2<\\denominator><\\fraction>",
                text(square, SquareQuantity.Inradius.ordinal()));
        assertTrue(square.getCalculations(SquareQuantity.Area.ordinal()).size() > 0);
    }

    @Test
    public void aDiagonalGivesTheSideBack() {
        SquareFigure square = new SquareFigure();
        // Diagonal 4 gives side 4/√2 = 2√2, which is irrational and so compared numerically, and
        // area d²/2 = 8.
        assertNull(type(square, SquareQuantity.Diagonal.ordinal(), "4"));
        assertEquals("8", text(square, SquareQuantity.Area.ordinal()));
        assertEquals(2 * Math.sqrt(2), square.getCellValue(SquareQuantity.Side.ordinal()).getValue(), 1e-9);
    }

    @Test
    public void aNonPositiveSideIsRefused() {
        SquareFigure square = new SquareFigure();
        // A refused side leaves both its own cell and the derived area empty.
        assertTrue(type(square, SquareQuantity.Side.ordinal(), "0").hasErrors());
        assertNull(square.getCellValue(SquareQuantity.Side.ordinal()));
        assertNull(square.getCellValue(SquareQuantity.Area.ordinal()));
    }
}
