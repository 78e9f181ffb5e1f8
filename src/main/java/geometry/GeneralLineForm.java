package geometry;

import math.CompositeExpression;
import math.MathNode;
import math.Symbol;

/**
 * The left side A·x + B·y + C of a line in general form A·x + B·y + C = 0.
 */
public class GeneralLineForm {

    private final MathNode expression;

    public GeneralLineForm(MathNode a, MathNode b, MathNode c, Symbol x, Symbol y) {
        // For a=2, b=-3, c=5 the expression stands for 2·x + (-3)·y + 5.
        expression = CompositeExpression.sumOf(CompositeExpression.multiply(a, x),
                CompositeExpression.multiply(b, y), c);
    }

    public MathNode getExpression() {
        return expression;
    }
}
