/*
 * Checks the line rules directly on IntersectionSolver and GeometryCalculator, with each line
 * built as an Equation of two parsed sides. IntersectionSolver must be solved before its
 * coefficients or its validity are read. prepare then rescales the coefficients that the getters
 * return.
 */
package geometry2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.Relation;
import geometry.Equation;
import math.ExpressionParser;
import math.MathNode;
import solver.IntersectionSolver;

/**
 * The line rules that the analytic-geometry constructions rest on: a line's general form, parallel
 * and perpendicular lines, a point on a line and the two distance formulas.
 */
@RunWith(RobolectricTestRunner.class)
public class LineRulesTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own calculator.
     */
    private final GeometryCalculator calculator = new GeometryCalculator();

    private static MathNode typed(String tokens) {
        return new ExpressionParser(tokens.split(" ")).parse(false);
    }

    private static Equation line(String lhs, String rhs) {
        return new Equation(typed(lhs), typed(rhs), Relation.Equal);
    }

    private static String text(MathNode node) {
        return String.join("", node.toStrings());
    }

    @Test
    public void generalFormOfATypedLine() {
        // Only one line is given; the other two arguments are null.
        IntersectionSolver solver = new IntersectionSolver(line("y", "2 x + 3"), null, null);
        solver.solve();
        assertTrue(solver.isValid());
        // y = 2x + 3 comes out as −2x + y − 3 = 0, so A = −2, B = 1 and C = −3 render as integer
        // text.
        assertArrayEquals(new String[] { "-2", "1", "-3" },
                new String[] { text(solver.getA()), text(solver.getB()), text(solver.getC()) });

        // normalised on A: x - y/2 + 3/2; negated: -x + y/2 - 3/2
        solver.prepare(true, true);
        assertEquals(-1, solver.getA().getValue(), 1e-12);
        assertEquals(0.5, solver.getB().getValue(), 1e-12);
        assertEquals(-1.5, solver.getC().getValue(), 1e-12);
    }

    @Test
    public void equationWithoutXAndYIsNoLine() {
        IntersectionSolver solver = new IntersectionSolver(line("0 x", "2"), null, null);
        solver.solve();
        // 0x = 2 has neither x nor y, so the solver marks it invalid.
        assertFalse(solver.isValid());
    }

    @Test
    public void parallelAndPerpendicularLines() {
        // 4x − 2y + 1 = 0 has slope 4 / 2 = 2, the same as y = 2x + 3, while y = 3x has slope 3.
        assertTrue(calculator.areLinesParallel(line("y", "2 x + 3"), line("4 x - 2 y + 1", "0")));
        assertFalse(calculator.areLinesParallel(line("y", "2 x + 3"), line("y", "3 x")));
        // two vertical lines
        assertTrue(calculator.areLinesParallel(line("x", "3"), line("2 x", "7")));
        // x + 2y = 5 has slope −1/2, and 2 · (−1/2) = −1.
        assertTrue(calculator.areLinesPerpendicular(line("y", "2 x + 3"), line("x + 2 y", "5")));
        assertFalse(calculator.areLinesPerpendicular(line("y", "2 x + 3"), line("y", "2 x")));
    }

    @Test
    public void pointOnALine() {
        // 2 · 1 + 3 = 5, so (1, 5) lies on the line and (1, 4) does not.
        assertTrue(calculator.isPointOnLine(line("y", "2 x + 3"), typed("1"), typed("5")));
        assertFalse(calculator.isPointOnLine(line("y", "2 x + 3"), typed("1"), typed("4")));
    }

    @Test
    public void distancesAreExactFractions() {
        // point (1, 5) from 3x + 4y + 5 = 0: |3 + 20 + 5| / 5
        MathNode d = calculator.computeAngleBisector(typed("1"), typed("5"), typed("3"), typed("4"), typed("5"));
        // The arguments are x, y, A, B and C; √(3² + 4²) = 5 is the denominator, and 28 must stay
        // in the rendered text.
        d.reset();
        assertEquals(28 / 5.0, d.getValue(), 1e-12);
        assertTrue(text(d).contains("28"));

        // a negative numerator is taken by its absolute value: (1, -5) gives |3 - 20 + 5| / 5
        d = calculator.computeAngleBisector(typed("1"), typed("- 5"), typed("3"), typed("4"), typed("5"));
        d.reset();
        // 3 · 1 + 4 · (−5) + 5 = −12, whose absolute value gives 12 / 5.
        assertEquals(12 / 5.0, d.getValue(), 1e-12);

        // 3x + 4y + 1 = 0 and 3x + 4y + 5 = 0 lie |1 - 5| / 5 apart
        d = calculator.computeSumPoint(typed("3"), typed("4"), typed("1"), typed("5"));
        d.reset();
        // The arguments are A, B and the two constants, and |1 − 5| / 5 = 0.8.
        assertEquals(0.8, d.getValue(), 1e-12);
    }
}
