package solver;

import geometry.Equation;
import geometry.EquationFormatter;
import math.CompositeExpression;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;

/**
 * Brings a line's equation to general form A·x + B·y + C = 0 and keeps the coefficients A, B and
 * C. With a step list and a formatter it writes the general form into the steps (the line id
 * that callers pass names the line in their own steps). The line is
 * valid when A and B are not both zero.
 */
public class IntersectionSolver {

    private final Equation line;
    private final LineList steps;
    private final EquationFormatter formatter;

    private MathNode a, b, c;
    private boolean valid;

    public IntersectionSolver(Equation line, LineList steps, EquationFormatter formatter) {
        this(line, steps, formatter, -1);
    }

    public IntersectionSolver(Equation line, LineList steps, EquationFormatter formatter, int lineId) {
        this.line = line;
        this.steps = steps;
        this.formatter = formatter;
    }

    public void solve() {
        prepare(false, false);
    }

    /**
     * Finds A, B and C. With normalized, all three are divided by the first of A and B that is not
     * zero, so parallel lines get equal A and B; with negated, all three change sign.
     */
    public void prepare(boolean normalized, boolean negated) {
        valid = false;
        a = b = c = null;
        if (line == null || !line.hasBothSides()) return;
        MathNode f = CompositeExpression.subtract(line.getLhs().clone(), line.getRhs().clone());
        c = valueAt(f, 0, 0);
        a = CompositeExpression.subtract(valueAt(f, 1, 0), c.clone());
        a.reset();
        b = CompositeExpression.subtract(valueAt(f, 0, 1), c.clone());
        b.reset();
        valid = !(MathUtils.nearlyEquals(a.getValue(), 0) && MathUtils.nearlyEquals(b.getValue(), 0));
        if (!valid) return;
        if (normalized) {
            MathNode lead = MathUtils.nearlyEquals(a.getValue(), 0) ? b : a;
            a = divided(a, lead);
            b = divided(b, lead);
            c = divided(c, lead);
        }
        if (negated) {
            a = negatedOf(a);
            b = negatedOf(b);
            c = negatedOf(c);
        }
        if (steps != null && formatter != null) {
            steps.addItem(new MathLine(formatter.equate(getGeneralForm().toStrings(), new String[] { "0" })));
        }
    }

    /** The left side of A·x + B·y + C = 0 with the coefficients found. */
    private MathNode getGeneralForm() {
        CompositeExpression sum = new CompositeExpression(CompositeExpression.productOf(a.clone(), new Symbol("x")),
                CompositeExpression.Operator.Addition);
        sum.appendTerm(CompositeExpression.productOf(b.clone(), new Symbol("y")));
        sum.appendTerm(c.clone());
        return sum;
    }

    private static MathNode valueAt(MathNode f, long x, long y) {
        MathNode v = f.clone().substitute("x", new FractionExpression(x)).substitute("y", new FractionExpression(y));
        v.reset();
        return v;
    }

    private static MathNode divided(MathNode n, MathNode by) {
        MathNode q = CompositeExpression.quotient(n.clone(), by.clone());
        q.reset();
        return q;
    }

    private static MathNode negatedOf(MathNode n) {
        MathNode m = CompositeExpression.negatedCopy(n);
        m.reset();
        return m;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isSolved() {
        return valid;
    }

    public boolean isSolvable() {
        return valid;
    }

    public boolean hasSolution() {
        return valid;
    }

    public MathNode getA() {
        return a;
    }

    public MathNode getB() {
        return b;
    }

    public MathNode getC() {
        return c;
    }

    public MathNode getCoefficientA() {
        return a;
    }

    public MathNode getCoefficientB() {
        return b;
    }

    public MathNode getCoefficientC() {
        return c;
    }

    public MathNode getCoefX() {
        return a;
    }

    public MathNode getCoefY() {
        return b;
    }

    public MathNode getConstant() {
        return c;
    }

    public MathNode getFirst() {
        return a;
    }

    public MathNode getSecond() {
        return b;
    }

    public MathNode getThird() {
        return c;
    }
}
