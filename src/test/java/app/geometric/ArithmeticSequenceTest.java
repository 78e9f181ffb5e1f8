package app.geometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.CalcSheetBase;
import app.formula.Diagnostics;
import app.sequence.SequenceFactory;
import app.sequence.SequenceType;
import math.ExpressionParser;
import math.MathNode;

/**
 * Values typed into the arithmetic-progression sheets that SequenceFactory makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ArithmeticSequenceTest {

    private static Diagnostics type(CalcSheetBase sheet, SequenceTerm cell, String... tokens) {
        return sheet.evaluate(cell.ordinal(), new ExpressionParser(tokens).parse(sheet.hasCalculations()));
    }

    private static double value(CalcSheetBase sheet, SequenceTerm cell) {
        MathNode node = sheet.getCellValue(cell.ordinal());
        assertNotNull(cell + " not derived", node);
        return node.getValue();
    }

    @Test
    public void termSumAndGeneralFormulaFromFirstTermDifferenceAndIndex() {
        CalcSheetBase sheet = SequenceFactory.create(SequenceType.ArithmeticProgression);
        assertNull(type(sheet, SequenceTerm.InitialValue, "1"));
        assertNull(type(sheet, SequenceTerm.Difference, "2"));
        assertNull(type(sheet, SequenceTerm.NthIndex, "4"));
        assertEquals(7, value(sheet, SequenceTerm.NthValue), 1e-12);
        assertEquals(16, value(sheet, SequenceTerm.Sum), 1e-12);
        assertEquals("[2, n, -, 1]", Arrays.toString(sheet.getCellValue(SequenceTerm.GeneralFormula.ordinal()).toStrings()));
    }

    @Test
    public void termCountFromTheSumIsAPositiveWholeRootOfAQuadratic() {
        CalcSheetBase sheet = SequenceFactory.create(SequenceType.ArithmeticProgression);
        type(sheet, SequenceTerm.InitialValue, "1");
        type(sheet, SequenceTerm.Difference, "2");
        type(sheet, SequenceTerm.Sum, "16");
        assertEquals(4, value(sheet, SequenceTerm.NthIndex), 1e-12);

        // 1 + 3 + 5 + ... never sums to 15, so n stays open
        sheet = SequenceFactory.create(SequenceType.ArithmeticProgression);
        type(sheet, SequenceTerm.InitialValue, "1");
        type(sheet, SequenceTerm.Difference, "2");
        type(sheet, SequenceTerm.Sum, "15");
        assertNull(sheet.getCellValue(SequenceTerm.NthIndex.ordinal()));
    }

    /** A new first term is checked against the typed values, not against a_n left from the old one. */
    @Test
    public void changingTheFirstTermRecomputesTheDerivedTerm() {
        CalcSheetBase sheet = SequenceFactory.create(SequenceType.ArithmeticProgression);
        type(sheet, SequenceTerm.InitialValue, "1");
        type(sheet, SequenceTerm.Difference, "3");
        type(sheet, SequenceTerm.NthIndex, "4");
        assertEquals(10, value(sheet, SequenceTerm.NthValue), 1e-12);
        assertNull(type(sheet, SequenceTerm.InitialValue, "2"));
        assertEquals(11, value(sheet, SequenceTerm.NthValue), 1e-12);
    }

    @Test
    public void zeroDifferenceKeepsEveryTermEqual() {
        CalcSheetBase sheet = SequenceFactory.create(SequenceType.ArithmeticProgression);
        type(sheet, SequenceTerm.InitialValue, "5");
        type(sheet, SequenceTerm.Difference, "0");
        type(sheet, SequenceTerm.NthIndex, "3");
        assertEquals(5, value(sheet, SequenceTerm.NthValue), 1e-12);
        assertEquals(15, value(sheet, SequenceTerm.Sum), 1e-12);
    }

    @Test
    public void twoTermsGiveFirstTermAndDifference() {
        CalcSheetBase sheet = SequenceFactory.create(SequenceType.ArithmeticProgressionTwoNumbers);
        type(sheet, SequenceTerm.NthIndex, "2");
        type(sheet, SequenceTerm.NthValue, "5");
        type(sheet, SequenceTerm.MthIndex, "5");
        type(sheet, SequenceTerm.MthValue, "14");
        assertEquals(2, value(sheet, SequenceTerm.InitialValue), 1e-12);
        assertEquals(3, value(sheet, SequenceTerm.Difference), 1e-12);
    }

    @Test
    public void fractionalIndexIsRejected() {
        CalcSheetBase sheet = SequenceFactory.create(SequenceType.ArithmeticProgression);
        Diagnostics d = type(sheet, SequenceTerm.NthIndex, "<fraction>", "<counter>", "1", "<\\counter>", "<denominator>", "2", "<\\denominator>", "<\\fraction>");
        assertTrue(d != null && d.hasErrors());
    }
}
