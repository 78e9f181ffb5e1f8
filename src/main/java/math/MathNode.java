/*
 * The common interface of expression nodes. It offers numeric value and fraction access,
 * arithmetic that returns a MathNode, substitution of a named constant, token output for display,
 * and a visitor hook that takes a PlotColor. The default methods map other names onto toStrings
 * and reset.
 */
package math;

import app.formula.PlotColor;

import java.util.ArrayList;

public interface MathNode {

    public Fraction getFraction();

    public double evaluate();

    public double getValue();

    public boolean isZero();
    
    public void setRange(Fraction value);

    public MathNode add(MathNode term);

    public MathNode multiply(Fraction by);

    public MathNode divide(MathNode by);
    
    public MathNode substitute(String constant, MathNode expression);

    public boolean isRoot();

    public boolean isNumber();

    public void clear2();

    public void accept(PlotColor visitor);

    public MathNode negate();

    /**
     * ExpressionFormatter reads each returned child as a String token and removes the first entry
     * from this list when it folds a double minus.
     */
    public ArrayList getChildren();

    public String[] toStrings();

    public void setEditable(boolean value);

    public MathNode clone();

    public void reset();

    // The tokens and the simplification under the names that some callers use.
    default String[] toTokens() {
        return toStrings();
    }

    default String[] getTokens() {
        return toStrings();
    }

    default String[] render() {
        return toStrings();
    }

    default void simplify() {
        reset();
    }

    default void normalize() {
        reset();
    }
}
