/*
 * Holds one equation term: a coefficient node, its numeric value, and its product with a variable
 * symbol. configure chooses the symbol name "x", "y" or "z" from the term type, builds a Symbol
 * whose aliases are the labels, then calls setValue. setValue uses that symbol, so configure must
 * run before it; the no-arg constructor leaves every field unset until then.
 */
package geometry;

import math.CompositeExpression;
import math.MathNode;
import math.Symbol;

public class EquationTerm {

    private TermType type;
    private MathNode value;
    private double numericValue;
    private String[] labels;
    private String variable;
    private MathNode result;
    private Symbol expression;

    public EquationTerm () { }

    public EquationTerm (TermType type, MathNode value, String[] labels) {
        configure(type, value, labels);
    }

    public MathNode getValue() {
        return value;
    }

    public double getNumericValue() {
        return numericValue;
    }

    public MathNode getResult() {
        return result;
    }

    public Symbol getDescription() {
        return expression;
    }

    /**
     * Returns the same array that configure passed to the symbol as its aliases.
     */
    public String[] getExpressionLines() {
        return labels;
    }

    public String getSymbolName() {
        return variable;
    }

    public void configure(TermType type, MathNode value, String[] labels) {
        this.type = type;
        this.labels = labels;

        // X coefficients use "x", Y coefficients "y", everything else "z"
        String var = "z";

        // Only the three X and three Y coefficient types change the name; constants, result and
        // side types all keep "z".
        if (type == TermType.CoefficientX1 || type == TermType.CoefficientX2 ||
                type == TermType.CoefficientX3) var = "x";
        if (type == TermType.CoefficientY1 || type == TermType.CoefficientY2 ||
                type == TermType.CoefficientY3) var = "y";
        variable = var;

        expression = new Symbol(var);
        expression.setAliases(this.labels);

        setValue(value);
    }

    public boolean isX() {
        return type == TermType.CoefficientX1 || type == TermType.CoefficientX2 ||
                type == TermType.CoefficientX3;
    }

    public boolean isY() {
        return type == TermType.CoefficientY1 || type == TermType.CoefficientY2 ||
                type == TermType.CoefficientY3;
    }

    public void setValue(MathNode value) {
        this.value = value;
        // numericValue is read once here and refreshed only by another setValue call.
        numericValue = value.getValue();
        // combine the coefficient with the variable symbol
        result = CompositeExpression.multiply(value, expression);
    }
}
