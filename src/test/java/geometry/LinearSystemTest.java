/*
 * Checks the two-equation system sheet. Six coefficients go in row by row in CELLS order, then the
 * solution cells and the step sections are read back. The first blocked section holds the
 * substitution steps and the second the steps with opposite coefficients. Each is a LineList whose
 * last line carries the outcome.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.CalcSheetBase;
import equations.EquationDimension;
import equations.SolverFactory;
import math.ExpressionParser;
import math.LineList;
import math.MathLine;

/**
 * Coefficients of a system of two linear equations, typed into the sheet that the equations'
 * SolverFactory makes, are solved by substitution.
 */
@RunWith(RobolectricTestRunner.class)
public class LinearSystemTest {

    /**
     * The order matches the arguments of system: a1, b1, c1, then a2, b2, c2.
     */
    private static final TermType[] CELLS = {TermType.CoefficientX1, TermType.CoefficientY1, TermType.Constant1,
            TermType.CoefficientX2, TermType.CoefficientY2, TermType.Constant2};

    /** a1·x + b1·y = c1, a2·x + b2·y = c2, each value one keypad token. */
    private static CalcSheetBase system(String... values) {
        CalcSheetBase sheet = SolverFactory.createSolver(EquationDimension.TwoDimensional);
        for (int i = 0; i < CELLS.length; i++) {
            // A leading minus becomes its own token, so "-1" is typed as "-" followed by "1"; each
            // value must be one number, and at least six must be passed.
            String[] tokens = values[i].startsWith("-") ? new String[]{"-", values[i].substring(1)} : new String[]{values[i]};
            assertNull(sheet.evaluate(CELLS[i].ordinal(), new ExpressionParser(tokens).parse(sheet.hasCalculations())));
        }
        return sheet;
    }

    private static String lastSubstitutionLine(CalcSheetBase sheet) {
        // The first blocked section is cast to a LineList; Arrays.toString wraps the last line's
        // parts in brackets, so a line with one part reads "[text]".
        LineList substitution = (LineList) sheet.getBlockedIds().get(0);
        return Arrays.toString(((MathLine) substitution.getItems().get(substitution.getItems().size() - 1)).getParts());
    }

    @Test
    public void systemOfTwoEquationsIsSolved() {
        // x + y = 5 and x − y = 1 add to 2x = 6, so x = 3 and then y = 2.
        CalcSheetBase sheet = system("1", "1", "5", "1", "-1", "1");
        assertEquals(3, sheet.getCellValue(TermType.ResultX.ordinal()).getValue(), 1e-12);
        assertEquals(2, sheet.getCellValue(TermType.ResultY.ordinal()).getValue(), 1e-12);
    }

    @Test
    public void parallelEquationsHaveNoSolutionAndEqualOnesInfinitelyMany() {
        // Doubling x + y = 1 gives 2x + 2y = 2, which contradicts 3, so no solution is stored;
        // with 2 on the right the two equations coincide.
        CalcSheetBase inconsistent = system("1", "1", "1", "2", "2", "3");
        assertNull(inconsistent.getCellValue(TermType.ResultX.ordinal()));
        assertEquals("[Brak rozwiązań]", lastSubstitutionLine(inconsistent));

        CalcSheetBase dependent = system("1", "1", "1", "2", "2", "2");
        assertNull(dependent.getCellValue(TermType.ResultX.ordinal()));
        assertEquals("[Nieskończenie wiele rozwiązań]", lastSubstitutionLine(dependent));
    }

    private static String oppositeCoefficientsSteps(CalcSheetBase sheet) {
        LineList opposite = (LineList) sheet.getBlockedIds().get(1);
        StringBuilder text = new StringBuilder();
        // Each line's parts are joined and closed with '|', so the test can search the whole
        // section as one string.
        for (Object line : opposite.getItems()) text.append(String.join("", ((MathLine) line).getParts())).append('|');
        return text.toString();
    }

    @Test
    public void anEquationWithoutOneUnknownIsNeverMultipliedByZeroToEliminate() {
        // 2x = 4 and x + 3y = 5: the second equation is multiplied by −2, not by 0
        String steps = oppositeCoefficientsSteps(system("2", "0", "4", "1", "3", "5"));
        // Multiplying x + 3y = 5 by −2 gives −2x − 6y = −10, which cancels 2x; a factor of 0 would
        // cancel nothing.
        assertTrue(steps, steps.contains("//*(-2)") && !steps.contains("//*0"));
        // x + 2y = 3 and 2x = 4: the first equation is multiplied by −2
        steps = oppositeCoefficientsSteps(system("1", "2", "3", "2", "0", "4"));
        // −2 · (x + 2y = 3) gives −2x − 4y = −6, which cancels against 2x = 4.
        assertTrue(steps, steps.contains("//*(-2)") && !steps.contains("//*0"));
        // x + 2y = 3 and y = 1
        steps = oppositeCoefficientsSteps(system("1", "2", "3", "0", "1", "1"));
        // −2 · (y = 1) gives −2y = −2, which cancels the 2y of the first equation.
        assertTrue(steps, steps.contains("//*(-2)") && !steps.contains("//*0"));
    }
}
