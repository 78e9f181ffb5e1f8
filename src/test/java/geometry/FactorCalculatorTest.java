/*
 * Checks the GCD and LCM sheet. Three whole numbers are typed, one token each, into the cells of a
 * new FactorCalculator, and each pairwise result and the result for all three are read back as
 * numbers. A returned Diagnostics of null means the sheet took the input; one with errors means it
 * refused it.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.Diagnostics;
import math.ExpressionParser;
import math.MathNode;

/**
 * Whole numbers typed into the GCD/LCM sheet give the results for each pair and for all three.
 */
@RunWith(RobolectricTestRunner.class)
public class FactorCalculatorTest {

    /**
     * The value becomes a single token, so only one-token entries such as "12" can be typed this
     * way; the parse flag comes from the sheet itself.
     */
    private static Diagnostics type(FactorCalculator sheet, EllipseFigure cell, String value) {
        return sheet.evaluate(cell.ordinal(), new ExpressionParser(new String[]{value}).parse(sheet.hasCalculations()));
    }

    private static double value(FactorCalculator sheet, EllipseFigure cell) {
        MathNode node = sheet.getCellValue(cell.ordinal());
        assertNotNull(cell + " not computed", node);
        return node.getValue();
    }

    /**
     * Each call makes a fresh sheet and asserts that all three entries are accepted before any
     * result is read.
     */
    private static FactorCalculator typed(FactorCalculator.Mode mode, String a, String b, String c) {
        FactorCalculator sheet = new FactorCalculator(mode);
        assertNull(type(sheet, EllipseFigure.Number1, a));
        assertNull(type(sheet, EllipseFigure.Number2, b));
        assertNull(type(sheet, EllipseFigure.Number3, c));
        return sheet;
    }

    @Test
    public void greatestCommonDivisorOfPairsAndOfAllThree() {
        // 12 = 2²·3, 18 = 2·3² and 30 = 2·3·5 share only 2·3, so every pair and the triple give 6.
        FactorCalculator sheet = typed(FactorCalculator.Mode.Gcd, "12", "18", "30");
        assertEquals(6, value(sheet, EllipseFigure.Result1And2), 1e-12);
        assertEquals(6, value(sheet, EllipseFigure.Result1And3), 1e-12);
        assertEquals(6, value(sheet, EllipseFigure.Result2And3), 1e-12);
        assertEquals(6, value(sheet, EllipseFigure.Result1And2And3), 1e-12);
    }

    @Test
    public void leastCommonMultipleOfPairsAndOfAllThree() {
        FactorCalculator sheet = typed(FactorCalculator.Mode.Lcm, "4", "6", "10");
        // lcm(4, 6) = 12, lcm(4, 10) = 20, lcm(6, 10) = 30, and lcm(12, 10) = 60 for all three.
        assertEquals(12, value(sheet, EllipseFigure.Result1And2), 1e-12);
        assertEquals(20, value(sheet, EllipseFigure.Result1And3), 1e-12);
        assertEquals(30, value(sheet, EllipseFigure.Result2And3), 1e-12);
        assertEquals(60, value(sheet, EllipseFigure.Result1And2And3), 1e-12);
    }

    @Test
    public void coprimeNumbersHaveDivisorOneAndProductMultiple() {
        FactorCalculator gcd = typed(FactorCalculator.Mode.Gcd, "7", "9", "1");
        assertEquals(1, value(gcd, EllipseFigure.Result1And2), 1e-12);
        FactorCalculator lcm = typed(FactorCalculator.Mode.Lcm, "7", "9", "1");
        // 7 and 9 share no factor, so their divisor is 1 and their multiple is 7 · 9 = 63.
        assertEquals(63, value(lcm, EllipseFigure.Result1And2), 1e-12);
    }

    @Test
    public void onlyWholeNumbersFromOneAreAccepted() {
        FactorCalculator sheet = new FactorCalculator(FactorCalculator.Mode.Gcd);
        Diagnostics zero = type(sheet, EllipseFigure.Number1, "0");
        // The null check comes first so that a sheet which accepts zero fails the assertion
        // instead of throwing on hasErrors.
        assertTrue(zero != null && zero.hasErrors());
    }
}
