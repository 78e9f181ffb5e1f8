package app.geometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import math.MathNode;

@RunWith(RobolectricTestRunner.class)
public class GeometricSequenceTest {

    private static Diagnostics type(CalcSheetBase sheet, SequenceTermRatio cell, String... tokens) {
        return sheet.evaluate(cell.ordinal(), new ExpressionParser(tokens).parse(sheet.hasCalculations()));
    }

    private static double value(CalcSheetBase sheet, SequenceTermRatio cell) {
        MathNode node = sheet.getCellValue(cell.ordinal());
        assertNotNull(cell + " not derived", node);
        return node.getValue();
    }

    @Test
    public void termAndSumFromFirstTermRatioAndIndex() {
        CalcSheetBase sheet = SequenceFactory.create(SequenceType.GeometricProgression);
        assertNull(type(sheet, SequenceTermRatio.InitialValue, "3"));
        assertNull(type(sheet, SequenceTermRatio.Ratio, "2"));
        assertNull(type(sheet, SequenceTermRatio.NthIndex, "5"));
        assertEquals(48, value(sheet, SequenceTermRatio.NthValue), 1e-9);
        assertEquals(93, value(sheet, SequenceTermRatio.Sum), 1e-9);
        assertNotNull(sheet.getCellValue(SequenceTermRatio.GeneralFormula.ordinal()));
    }

    @Test
    public void ratioOneSumsAsTimesN() {
        CalcSheetBase sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.InitialValue, "3");
        type(sheet, SequenceTermRatio.Ratio, "1");
        type(sheet, SequenceTermRatio.NthIndex, "4");
        assertEquals(12, value(sheet, SequenceTermRatio.Sum), 1e-9);
        assertEquals(3, value(sheet, SequenceTermRatio.NthValue), 1e-9);
    }

    @Test
    public void ratioIsTheRealRootOfTheQuotient() {
        CalcSheetBase sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.InitialValue, "3");
        type(sheet, SequenceTermRatio.NthValue, "48");
        type(sheet, SequenceTermRatio.NthIndex, "5");
        assertEquals(2, value(sheet, SequenceTermRatio.Ratio), 1e-9);

        // an odd root keeps the sign: q³ = -8 gives q = -2
        sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.InitialValue, "1");
        type(sheet, SequenceTermRatio.NthValue, "-", "8");
        type(sheet, SequenceTermRatio.NthIndex, "4");
        assertEquals(-2, value(sheet, SequenceTermRatio.Ratio), 1e-9);

        // an even root of a negative quotient has no real ratio
        sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.InitialValue, "1");
        type(sheet, SequenceTermRatio.NthValue, "-", "9");
        type(sheet, SequenceTermRatio.NthIndex, "3");
        assertNull(sheet.getCellValue(SequenceTermRatio.Ratio.ordinal()));
    }

    @Test
    public void indexAndFirstTermAreSolvedBack() {
        CalcSheetBase sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.InitialValue, "3");
        type(sheet, SequenceTermRatio.Ratio, "2");
        type(sheet, SequenceTermRatio.NthValue, "48");
        assertEquals(5, value(sheet, SequenceTermRatio.NthIndex), 1e-9);

        sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.Sum, "45");
        type(sheet, SequenceTermRatio.Ratio, "2");
        type(sheet, SequenceTermRatio.NthIndex, "4");
        assertEquals(3, value(sheet, SequenceTermRatio.InitialValue), 1e-9);
    }

    @Test
    public void twoTermsGiveRatioAndFirstTerm() {
        CalcSheetBase sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.MthIndex, "2");
        type(sheet, SequenceTermRatio.MthValue, "6");
        type(sheet, SequenceTermRatio.NthIndex, "5");
        type(sheet, SequenceTermRatio.NthValue, "48");
        assertEquals(2, value(sheet, SequenceTermRatio.Ratio), 1e-9);
        assertEquals(3, value(sheet, SequenceTermRatio.InitialValue), 1e-9);
        assertEquals(93, value(sheet, SequenceTermRatio.Sum), 1e-9);
    }

    @Test
    public void zeroRatioAndFractionalIndexAreRejected() {
        CalcSheetBase sheet = new GeometricSeriesSolver();
        Diagnostics ratio = type(sheet, SequenceTermRatio.Ratio, "0");
        assertTrue(ratio != null && ratio.hasErrors());
        Diagnostics index = type(sheet, SequenceTermRatio.NthIndex, "<fraction>", "<counter>", "5", "<\\counter>", "<denominator>", "2", "<\\denominator>", "<\\fraction>");
        assertTrue(index != null && index.hasErrors());
    }

    @Test
    public void aRatioLeavesTheTypedTermsAsTyped() {
        // a₁ = 6 and a₃ = 5 give q = √(5/6); a₁ and a₃ stayed 1/6 and 5/6 after the division
        CalcSheetBase sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.InitialValue, "6");
        type(sheet, SequenceTermRatio.NthIndex, "3");
        type(sheet, SequenceTermRatio.NthValue, "5");
        assertEquals(Math.sqrt(5.0 / 6), value(sheet, SequenceTermRatio.Ratio), 1e-9);
        assertEquals(6, value(sheet, SequenceTermRatio.InitialValue), 1e-9);
        assertEquals(5, value(sheet, SequenceTermRatio.NthValue), 1e-9);

        // a₂ = 6, then a₄ typed 5 on the way to 54: q = 3, not √54 from a₂ left at 1
        sheet = new GeometricSeriesSolver();
        type(sheet, SequenceTermRatio.NthIndex, "2");
        type(sheet, SequenceTermRatio.NthValue, "6");
        type(sheet, SequenceTermRatio.MthIndex, "4");
        type(sheet, SequenceTermRatio.MthValue, "5");
        type(sheet, SequenceTermRatio.MthValue, "54");
        assertEquals(3, value(sheet, SequenceTermRatio.Ratio), 1e-9);
    }
}
