package math;

/**
 * FractionExpression under the name that the pyramid diagram uses for its measured lengths.
 */
public class ChartBase extends FractionExpression {

    /**
     * Gives the same result as fromFloat(x). The return type is FractionExpression, not ChartBase.
     */
    public static FractionExpression valueOf(float x) {
        return fromFloat(x);
    }
}
