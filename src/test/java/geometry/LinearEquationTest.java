/*
 * Tests of equation and inequality solving in x. Each case parses keypad tokens for both sides
 * with ExpressionParser and hands them, with a Relation, to an EquationTask through createLink,
 * which must return null. The result is then read in one of two ways: as a number from
 * getSolution, or as the tokens of the lines in the LineList that getBlockedIds holds first.
 * createLink has to run before either read, because the solution exists only after it. The cases
 * cover linear and quadratic equations, inequalities, fractions and a parameter k.
 */
package geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.Relation;
import math.ExprTags;
import math.ExpressionParser;
import math.LineList;
import math.MathLine;
import math.MathNode;

/**
 * An equation or inequality in x typed into the equation sheet (EquationTask) is solved by
 * EquationSolver; the first section of the sheet holds the solution line.
 */
@RunWith(RobolectricTestRunner.class)
public class LinearEquationTest {

    /**
     * The exponent opens with P and closes with PE, so "x", P, "2", PE is x squared.
     */
    private static final String P = ExprTags.powStart, PE = ExprTags.powEnd;

    /**
     * Builds one side from its tokens; a single token such as "7" is a whole side.
     */
    private static MathNode typed(String... tokens) {
        return new ExpressionParser(tokens).parse(false);
    }

    private static EquationTask solve(Relation relation, String[] left, String[] right) {
        // The grade here has no parameter; the k tests build their own task with
        // FirstAndSecondGradeWithParameter.
        EquationTask task = new EquationTask(EquationGrade.FirstAndSecondGrade, relation);
        // A null return from createLink is the success condition; any other return fails the test
        // before a solution is read.
        assertNull(task.createLink(typed(left), typed(right), relation));
        return task;
    }

    private static String[] solutionLine(EquationTask task) {
        // The solution is the first blocked entry, cast to LineList; only its first line is
        // returned, so the multi-line parametric results are read by loops in those tests.
        LineList solution = (LineList) task.getBlockedIds().get(0);
        return ((MathLine) solution.getItems().get(0)).getParts();
    }

    @Test
    public void linearEquationIsSolvedForX() {
        // 2x + 3 = 7 gives 2x = 4, so x = 2, checked both as a value within 1e-12 and as the
        // tokens x, " = ", 2.
        EquationTask task = solve(Relation.Equal, new String[]{"2", "x", "+", "3"}, new String[]{"7"});
        assertEquals(2, task.getSolution().getValue(), 1e-12);
        assertArrayEquals(new String[]{"x", " = ", "2"}, solutionLine(task));
    }

    @Test
    public void dividingByANegativeCoefficientTurnsTheInequality() {
        // −2x > 4 divided by −2 turns to x < −2, so the interval is (−∞, −2); the two single-space
        // tokens separate its ends.
        EquationTask task = solve(Relation.GreaterThan, new String[]{"-", "2", "x"}, new String[]{"4"});
        assertEquals("[x, ∈, (, -∞,  ,  , -, 2, )]", Arrays.toString(solutionLine(task)));
    }

    @Test
    public void contradictionHasNoSolutionAndIdentityHoldsForAllX() {
        // x + 1 = x reduces to 1 = 0, which has no solution (∅); 2x = 2x reduces to 0 = 0, which
        // holds for every real x (ℝ).
        assertEquals("[x, ∈, ∅]", Arrays.toString(solutionLine(solve(Relation.Equal, new String[]{"x", "+", "1"}, new String[]{"x"}))));
        assertEquals("[x, ∈, ℝ]", Arrays.toString(solutionLine(solve(Relation.Equal, new String[]{"2", "x"}, new String[]{"2", "x"}))));
    }

    @Test
    public void quadraticEquationGivesTwoOneOrNoRoots() {
        // x² − 5x + 6 has Δ = 25 − 24 = 1, so the roots are (5 ± 1)/2, listed in ascending order
        // as {2, 3}.
        assertEquals("[x, ∈, {, 2,  ,  , 3, }]", Arrays.toString(solutionLine(
                solve(Relation.Equal, new String[]{"x", P, "2", PE, "-", "5", "x", "+", "6"}, new String[]{"0"}))));
        // With Δ = 4 − 4 = 0 the single root 1 is written as x = 1 rather than as a set.
        assertEquals("[x,  = , 1]", Arrays.toString(solutionLine(
                solve(Relation.Equal, new String[]{"x", P, "2", PE, "-", "2", "x", "+", "1"}, new String[]{"0"}))));
        // x² = −1 has no real root, so the set is empty.
        assertEquals("[x, ∈, ∅]", Arrays.toString(solutionLine(
                solve(Relation.Equal, new String[]{"x", P, "2", PE}, new String[]{"-", "1"}))));
    }

    @Test
    public void differenceOfSquaresSplitsIntoLinearFactors() {
        // x² = 4 becomes (x − 2)(x + 2) = 0, with the roots listed as {−2, 2}.
        assertEquals("[x, ∈, {, -, 2,  ,  , 2, }]", Arrays.toString(solutionLine(
                solve(Relation.Equal, new String[]{"x", P, "2", PE}, new String[]{"4"}))));
    }

    @Test
    public void withoutAConstantTheVariableIsFactoredOut() {
        // x² + 3x = 0 → x(x + 3) = 0
        assertEquals("[x, ∈, {, -, 3,  ,  , 0, }]", Arrays.toString(solutionLine(
                solve(Relation.Equal, new String[]{"x", P, "2", PE, "+", "3", "x"}, new String[]{"0"}))));
    }

    @Test
    public void aParameterInTheCoefficientSplitsTheSolutionIntoCases() {
        // k·x = 2: no solution for k = 0, x = 2/k otherwise
        EquationTask task = new EquationTask(EquationGrade.FirstAndSecondGradeWithParameter, Relation.Equal);
        // The parameter grade lets createLink accept k as a symbol beside x.
        assertNull(task.createLink(typed("k", "x"), typed("2"), Relation.Equal));
        LineList solution = (LineList) task.getBlockedIds().get(0);
        StringBuilder text = new StringBuilder();
        // Each line's parts are joined with no separator and closed by '|', so the expected string
        // below shows four lines: two case headers, each followed by its answer.
        for (Object line : solution.getItems()) text.append(String.join("", ((MathLine) line).getParts())).append('|');
        // With k = 0 the equation reads 0 = 2, hence ∅; otherwise the answer is the fraction 2
        // over k, written with fraction tags.
        assertEquals("Dla k = 0|x∈∅|Dla k ≠ 0|x = <fraction><counter>2<\\counter><denominator>k<\\denominator><\\fraction>|",
                text.toString());
    }

    @Test
    public void aParameterTermOnBothSidesIsMovedToTheLeft() {
        // 2x + 2 = kx → (2 − k)x = −2: kx − kx cancels, x = −2/(2 − k) for k ≠ 2
        EquationTask task = new EquationTask(EquationGrade.FirstAndSecondGradeWithParameter, Relation.Equal);
        assertNull(task.createLink(typed("2", "x", "+", "2"), typed("k", "x"), Relation.Equal));
        LineList solution = (LineList) task.getBlockedIds().get(0);
        StringBuilder text = new StringBuilder();
        for (Object line : solution.getItems()) text.append(String.join("", ((MathLine) line).getParts())).append('|');
        // The minus stands before the fraction tag rather than inside its numerator, and the
        // denominator is the case's excluded expression 2−k.
        assertEquals("Dla k = 2|x∈∅|Dla k ≠ 2|x = -<fraction><counter>2<\\counter><denominator>2-k<\\denominator><\\fraction>|",
                text.toString());
    }

    /**
     * Wraps numerator and denominator token arrays into a fraction token sequence.
     */
    private static String[] fraction(String[] numerator, String... denominator) {
        return ExprTags.wrapFraction(numerator, denominator);
    }

    /**
     * Joins token arrays in order, so that a fraction can be followed by further tokens such as
     * "+", "1".
     */
    private static String[] join(String[]... parts) {
        java.util.ArrayList<String> tokens = new java.util.ArrayList<>();
        for (String[] part : parts) tokens.addAll(Arrays.asList(part));
        return tokens.toArray(new String[0]);
    }

    /**
     * Fractions are cleared by the shape of each side: one quotient on each side is
     * cross-multiplied, sums of fractions are multiplied by the lcm of their denominators, and a
     * quotient by the parameter is multiplied by it.
     */
    @Test
    public void fractionsAreClearedByCrossMultiplicationOrByTheLcmOfTheDenominators() {
        // (x + 1)/2 = (x − 1)/3 cross-multiplies to 3x + 3 = 2x − 2, giving x = −5.
        assertEquals("[x,  = , -, 5]", Arrays.toString(solutionLine(solve(Relation.Equal,
                fraction(new String[]{"x", "+", "1"}, "2"), fraction(new String[]{"x", "-", "1"}, "3")))));
        // x/2 + 1 = x/3 + 2 → 6(x/2 + 1) = 6(x/3 + 2)
        EquationTask sums = solve(Relation.Equal, join(fraction(new String[]{"x"}, "2"), new String[]{"+", "1"}),
                join(fraction(new String[]{"x"}, "3"), new String[]{"+", "2"}));
        // 6(x/2 + 1) = 6(x/3 + 2) becomes 3x + 6 = 2x + 12, so x = 6.
        assertEquals(6, sums.getSolution().getValue(), 1e-12);
        // x/2 + x/3 = 5 multiplied by lcm 6 gives 3x + 2x = 30, so x = 6.
        assertEquals(6, solve(Relation.Equal, join(fraction(new String[]{"x"}, "2"), new String[]{"+"}, fraction(new String[]{"x"}, "3")),
                new String[]{"5"}).getSolution().getValue(), 1e-12);

        EquationTask task = new EquationTask(EquationGrade.FirstAndSecondGradeWithParameter, Relation.Equal);
        // (x + 1)/k = 2 multiplied by k gives x + 1 = 2k; only the first solution line is checked.
        assertNull(task.createLink(typed(fraction(new String[]{"x", "+", "1"}, "k")), typed("2"), Relation.Equal));
        assertEquals("[x,  = , 2, k, -, 1]", Arrays.toString(solutionLine(task)));
    }

    @Test
    public void aNonStrictInequalityAgainstTheParabolasOpeningHoldsOnlyAtItsVertex() {
        // x² − 2x + 1 = (x − 1)² is never negative, so ≤ 0 holds only where it equals 0, at x = 1.
        assertEquals("[x,  = , 1]", Arrays.toString(solutionLine(
                solve(Relation.LessThanOrEqual, new String[]{"x", P, "2", PE, "-", "2", "x", "+", "1"}, new String[]{"0"}))));
        // x² ≤ 0 likewise holds only at x = 0, shown as one value rather than an interval.
        assertEquals("[x,  = , 0]", Arrays.toString(solutionLine(
                solve(Relation.LessThanOrEqual, new String[]{"x", P, "2", PE}, new String[]{"0"}))));
    }

    @Test
    public void aParametricInequalityWhoseCoefficientsZerosAreNotFoundIsReportedUnsolved() {
        // x/k < 2: 1/k = 0 is not solved, so the sheet says so instead of showing "Warunki"
        EquationTask task = new EquationTask(EquationGrade.FirstAndSecondGradeWithParameter, Relation.LessThan);
        assertNull(task.createLink(typed(fraction(new String[]{"x"}, "k")), typed("2"), Relation.LessThan));
        // The unsolved case shows up in two places: the joined tokens of getSolution give the full
        // message, and the first sheet line carries the shorter one.
        assertEquals("Dla tego przypadku nie udało się rozwiązać", String.join("", task.getSolution().toStrings()));
        assertEquals("[Nie udało się rozwiązać]", Arrays.toString(solutionLine(task)));
    }
}
