package math;

import app.formula.ArgumentTable;

/**
 * The token builder of ExpressionFormatter under the name that some formula classes use.
 */
public class FormulaBuilder extends ExpressionBuilder {

    /**
     * Extends ExpressionBuilder, so any change there reaches this class too.
     */
    public FormulaBuilder(ArgumentTable options) {
        super(options);
    }
}
