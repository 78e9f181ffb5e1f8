/*
 * Builds RhombusFigure directly and types diagonals, a side, or both. The tests check the derived
 * cells, that refused inputs leave their cells empty, and the worked angle lines that steps
 * returns.
 */
package app.triangle2;

import static app.triangle2.TriangleSolverTest.steps;
import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import figures.RhombusFigure;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rhombus: typed diagonals give the side, area and perimeter with their steps. */
@RunWith(RobolectricTestRunner.class)
public class RhombusFigureTest {

    /**
     * Diagonals 8 and 6: area 8·6/2 = 24, side √(4² + 3²) = 5 from the half-diagonals, perimeter
     * 4·5 = 20.
     */
    @Test
    public void diagonalsGiveSideAreaAndPerimeter() {
        RhombusFigure rhombus = new RhombusFigure();
        assertNull(type(rhombus, PolygonQuantity.Diagonal1.ordinal(), "8"));
        assertNull(type(rhombus, PolygonQuantity.Diagonal2.ordinal(), "6"));
        assertEquals("24", text(rhombus, PolygonQuantity.Area.ordinal()));
        assertEquals(5, rhombus.getCellValue(PolygonQuantity.Side.ordinal()).getValue(), 1e-9);
        assertEquals(20, rhombus.getCellValue(PolygonQuantity.Perimeter.ordinal()).getValue(), 1e-9);
        assertTrue(rhombus.getCalculations(PolygonQuantity.Side.ordinal()).size() > 0);
    }

    /**
     * A side of 0 is refused and its cell stays empty. With d₁ = 6, a d₂ of 8 exceeds it and is
     * refused, so no area can follow.
     */
    @Test
    public void aNonPositiveSideOrASecondDiagonalLongerThanTheFirstIsRefused() {
        RhombusFigure rhombus = new RhombusFigure();
        assertTrue(type(rhombus, PolygonQuantity.Side.ordinal(), "0").hasErrors());
        assertNull(rhombus.getCellValue(PolygonQuantity.Side.ordinal()));
        assertNull(type(rhombus, PolygonQuantity.Diagonal1.ordinal(), "6"));
        assertTrue(type(rhombus, PolygonQuantity.Diagonal2.ordinal(), "8").hasErrors());
        assertNull(rhombus.getCellValue(PolygonQuantity.Area.ordinal()));
    }

    /** The angle from the side and a diagonal: cos(α/2) = (d₁/2)/a with the values put in (it read 'α/2 = *' and 'arccos(α/2) = 4/5'). */
    @Test
    public void theAngleFromTheSideAndADiagonalShowsItsCosine() {
        // Side 5 and d₁ = 8 give cos(α/2) = 4/5. The expected text is the formula line with the
        // values put in, then the same cosine with two spaces around the equals sign and the
        // decimal 0.8, each line ending in a newline.
        RhombusFigure rhombus = new RhombusFigure();
        assertNull(type(rhombus, PolygonQuantity.Side.ordinal(), "5"));
        assertNull(type(rhombus, PolygonQuantity.Diagonal1.ordinal(), "8"));
        String lines = steps(rhombus, PolygonQuantity.Alpha.ordinal());
        String cosine = "cos<fraction><counter>α<\\counter><denominator>2<\\denominator><\\fraction>";
        String fourFifths = "<fraction><counter>4<\\counter><denominator>5<\\denominator><\\fraction>";
        assertTrue(lines, lines.contains(cosine + " = " + fourFifths + "\n" + cosine + "  =  " + fourFifths + " = 0.8\n"));
    }
}
