/*
 * Maps relation operator symbols to Relation values and their display symbols.
 */
package app.formula;

public abstract class OperatorUtils {

    /**
     * Any text other than the five symbols, including "≠", maps to NotEqual. A null op throws.
     */
    public static Relation parseOperator(String op) {
        if(op.equals("≤"))
            return Relation.LessThanOrEqual;
        else if(op.equals("≥"))
            return Relation.GreaterThanOrEqual;
        else if(op.equals("="))
            return Relation.Equal;
        else if(op.equals("<"))
            return Relation.LessThan;
        else if(op.equals(">"))
            return Relation.GreaterThan;
        else
            return Relation.NotEqual;
    }

    public static String operatorSymbol(String op) {
        return ExpressionFormatter.relationSymbol(parseOperator(op));
    }

}
