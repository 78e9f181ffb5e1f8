package math;

import app.formula.ArgumentTable;

/**
 * The token builder of ExpressionFormatter under the name that the formula classes use.
 */
public class ExpressionBuilder extends ExpressionFormatter {

    /**
     * options goes unchanged to ExpressionFormatter; this class adds no behaviour.
     */
    public ExpressionBuilder(ArgumentTable options) {
        super(options);
    }
}
