package math;

import app.formula.ArgumentTable;

/**
 * The token builder of ExpressionFormatter under the name that some formula classes use.
 */
public class ExpressionGenerator extends ExpressionBuilder {

    /**
     * Extends ExpressionBuilder, so any change there reaches this class too.
     */
    public ExpressionGenerator(ArgumentTable options) {
        super(options);
    }
}
