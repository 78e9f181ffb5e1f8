/*
 * Checks the quadratic-function sheet. Coefficients or roots are typed as keypad tokens, then the
 * discriminant, the roots, the vertex coordinates p and q and the last lines of titled sections
 * are read back. Sections are found by their Polish titles, so a changed title makes lastLine fail
 * with an AssertionError naming the title.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.Diagnostics;
import math.ExpressionParser;
import math.LineList;
import math.MathLine;
import math.MathNode;

/**
 * Coefficients typed into the quadratic-function sheet give its discriminant, roots, vertex and
 * the other forms, as the sheet's sections show them.
 */
@RunWith(RobolectricTestRunner.class)
public class QuadraticFunctionTest {

    /**
     * Each string is one token, so −3 is passed as "-", "3".
     */
    private static Diagnostics type(QuadraticFunction f, EquationVariable cell, String... tokens) {
        return f.evaluate(cell.ordinal(), new ExpressionParser(tokens).parse(f.hasCalculations()));
    }

    /**
     * Fills a, b and c in that order on a new standard-form sheet and asserts that each is
     * accepted.
     */
    private static QuadraticFunction standard(String[] a, String[] b, String[] c) {
        QuadraticFunction f = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        assertNull(type(f, EquationVariable.CoefficientA, a));
        assertNull(type(f, EquationVariable.CoefficientB, b));
        assertNull(type(f, EquationVariable.CoefficientC, c));
        return f;
    }

    private static double value(QuadraticFunction f, EquationVariable cell) {
        MathNode node = f.getCellValue(cell.ordinal());
        assertNotNull(cell + " not computed", node);
        return node.getValue();
    }

    /** The last line of the section with the given title. */
    private static String lastLine(QuadraticFunction f, String title) {
        for (Object o : f.getBlockedIds()) {
            LineList section = (LineList) o;
            if (section.getTitle().equals(title)) {
                Object last = section.getItems().get(section.getItems().size() - 1);
                // Arrays.toString joins the parts with ", ", so the pattern removes colour tags
                // together with their neighbouring separators, leaving the plain parts in
                // brackets.
                return Arrays.toString(((MathLine) last).getParts()).replaceAll("<color>, <colorN>, -?\\d+, <\\\\colorN>, |, <\\\\color>", "");
            }
        }
        throw new AssertionError("no section " + title);
    }

    @Test
    public void rootsVertexAndFactoredFormFromTheCoefficients() {
        QuadraticFunction f = standard(new String[]{"1"}, new String[]{"-", "3"}, new String[]{"2"});
        // For x² − 3x + 2, Δ = 9 − 8 = 1; the roots (3 ± 1) / 2 give 2 then 1, p = 3 / 2 and q =
        // −Δ / 4 = −0.25.
        assertEquals(1, value(f, EquationVariable.Discriminant), 1e-12);
        assertEquals(2, value(f, EquationVariable.Root1), 1e-12);
        assertEquals(1, value(f, EquationVariable.Root2), 1e-12);
        assertEquals(1.5, value(f, EquationVariable.CoefficientP), 1e-12);
        assertEquals(-0.25, value(f, EquationVariable.CoefficientQ), 1e-12);
        assertEquals("[f, (, x, ),   =  , (, x, -, 2, ), *, (, x, -, 1, )]", lastLine(f, "Postać iloczynowa"));
    }

    @Test
    public void zeroDiscriminantGivesOneDoubleRootAndNegativeGivesNone() {
        QuadraticFunction f = standard(new String[]{"1"}, new String[]{"-", "2"}, new String[]{"1"});
        // x² − 2x + 1 has Δ = 0, so its one root 1 fills Root1 only and the factored form is a
        // square.
        assertEquals(0, value(f, EquationVariable.Discriminant), 1e-12);
        assertEquals(1, value(f, EquationVariable.Root1), 1e-12);
        assertNull(f.getCellValue(EquationVariable.Root2.ordinal()));
        assertEquals("[f, (, x, ),   =  , (, x, -, 1, ), <pow>, 2, <\\pow>]", lastLine(f, "Postać iloczynowa"));

        f = standard(new String[]{"1"}, new String[]{"0"}, new String[]{"1"});
        // x² + 1 has Δ = 0 − 4 = −4, so both root cells stay empty while the vertex (0, 1) is
        // still derived.
        assertEquals(-4, value(f, EquationVariable.Discriminant), 1e-12);
        assertNull(f.getCellValue(EquationVariable.Root1.ordinal()));
        assertNull(f.getCellValue(EquationVariable.Root2.ordinal()));
        assertEquals("[Brak pierwiastków rzeczywistych]", lastLine(f, "Pierwiastki"));
        assertEquals(0, value(f, EquationVariable.CoefficientP), 1e-12);
        assertEquals(1, value(f, EquationVariable.CoefficientQ), 1e-12);
    }

    @Test
    public void coefficientsFollowFromTheFactoredForm() {
        QuadraticFunction f = new QuadraticFunction(QuadraticFunction.FunctionForm.Factored);
        type(f, EquationVariable.CoefficientA, "2");
        type(f, EquationVariable.Root1, "1");
        type(f, EquationVariable.Root2, "3");
        // 2(x − 1)(x − 3) expands to 2x² − 8x + 6; the vertex lies midway between the roots at p =
        // 2, with q = 2 · 1 · (−1) = −2.
        assertEquals(-8, value(f, EquationVariable.CoefficientB), 1e-12);
        assertEquals(6, value(f, EquationVariable.CoefficientC), 1e-12);
        assertEquals(2, value(f, EquationVariable.CoefficientP), 1e-12);
        assertEquals(-2, value(f, EquationVariable.CoefficientQ), 1e-12);
    }

    @Test
    public void zeroLeadingCoefficientIsRejected() {
        QuadraticFunction f = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        Diagnostics d = type(f, EquationVariable.CoefficientA, "0");
        // The null check comes first, so a sheet that accepts a = 0 fails the assertion instead of
        // throwing.
        assertTrue(d != null && d.hasErrors());
    }
}
