/*
 * Checks the geometric series sheet by typing values into its cells and reading the cells it
 * derives. Each value is a token list parsed the way the keypad builds it. The sums checked here
 * fit S = a / (1 − q): 2 and 1/2 give 4, and the sum with either a or q gives back the other. A
 * ratio of 1 or −2 is refused with errors.
 */
package app.geometric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.CalcSheetBase;
import app.formula.Diagnostics;
import app.sequence.SequenceFactory;
import app.sequence.SequenceType;
import math.ExpressionParser;

@RunWith(RobolectricTestRunner.class)
public class GeometricSeriesTest {

    /**
     * Tokens for 1/2 in the parser's fraction markup: the counter holds the numerator, and each
     * closing tag starts with a backslash.
     */
    private static final String[] HALF = {"<fraction>", "<counter>", "1", "<\\counter>", "<denominator>", "2", "<\\denominator>", "<\\fraction>"};

    /**
     * Parses the tokens with the sheet's own calculations flag and evaluates them into the cell at
     * the parameter's ordinal. The tests read a null result as an accepted value and a non-null
     * one as diagnostics.
     */
    private static Diagnostics type(CalcSheetBase sheet, GeometricSeriesParameter cell, String... tokens) {
        return sheet.evaluate(cell.ordinal(), new ExpressionParser(tokens).parse(sheet.hasCalculations()));
    }

    @Test
    public void sumOfTheSeriesFromFirstTermAndRatio() {
        CalcSheetBase sheet = SequenceFactory.create(SequenceType.GeometricSeries);
        assertNull(type(sheet, GeometricSeriesParameter.InitialValue, "2"));
        assertNull(type(sheet, GeometricSeriesParameter.Ratio, HALF));
        // 2 / (1 − 1/2) = 4, which is shown as the single string "4".
        assertArrayEquals(new String[]{"4"}, sheet.getCellValue(GeometricSeriesParameter.Sum.ordinal()).toStrings());
    }

    @Test
    public void ratioAndFirstTermFollowFromTheSum() {
        CalcSheetBase sheet = new GeometricSeries();
        type(sheet, GeometricSeriesParameter.Sum, "4");
        type(sheet, GeometricSeriesParameter.InitialValue, "2");
        // With S = 4 and a = 2, the ratio is q = 1 − 2/4 = 0.5. It is compared as a double within
        // 1e-12.
        assertEquals(0.5, sheet.getCellValue(GeometricSeriesParameter.Ratio.ordinal()).getValue(), 1e-12);

        sheet = new GeometricSeries();
        type(sheet, GeometricSeriesParameter.Sum, "4");
        type(sheet, GeometricSeriesParameter.Ratio, HALF);
        // a = 4 · (1 − 1/2) = 2.
        assertEquals(2, sheet.getCellValue(GeometricSeriesParameter.InitialValue.ordinal()).getValue(), 1e-12);
    }

    @Test
    public void ratioMustLieBetweenMinusOneAndOne() {
        CalcSheetBase sheet = new GeometricSeries();
        Diagnostics one = type(sheet, GeometricSeriesParameter.Ratio, "1");
        // The bound itself is excluded: at q = 1 the divisor 1 − q would be zero.
        assertTrue(one != null && one.hasErrors());
        // The minus sign and the 2 are separate tokens, as the keypad would enter them.
        Diagnostics minusTwo = type(sheet, GeometricSeriesParameter.Ratio, "-", "2");
        assertTrue(minusTwo != null && minusTwo.hasErrors());
    }
}
