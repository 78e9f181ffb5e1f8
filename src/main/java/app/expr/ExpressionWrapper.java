/*
 * Presents an Equation as an Expression element. The left value, right value and relational
 * operator are read from the stored equation on each call, so nothing is copied at construction;
 * the label is null when the one-argument constructor is used.
 */
package app.expr;

import app.formula.Relation;
import geometry.Equation;
import math.MathNode;

public class ExpressionWrapper implements Presentation {

    private final Equation equation;

    private final String label;

    public ExpressionWrapper(Equation equation) {
        this(equation, null);
    }

    public MathNode getLeftValue() {
        return equation.getLhs();
    }

    @Override
    public ElementType getType() {
        return ElementType.Expression;
    }

    public MathNode getRightValue() {
        return equation.getRhs();
    }

    public Relation getExtra() {
        return equation.getOperator();
    }

    public ExpressionWrapper(Equation equation, String label) {
        this.equation = equation;
        this.label = label;
    }
}
