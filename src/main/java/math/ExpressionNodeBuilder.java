package math;

import app.formula.ArgumentTable;

/**
 * The token builder of ExpressionFormatter under the name that some formula classes use.
 */
public class ExpressionNodeBuilder extends ExpressionBuilder {

    /**
     * Extends ExpressionBuilder, so any change there reaches this class too.
     */
    public ExpressionNodeBuilder(ArgumentTable options) {
        super(options);
    }
}
