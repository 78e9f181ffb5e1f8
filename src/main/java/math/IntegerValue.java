package math;

/**
 * A whole number, the FractionExpression n/1, under the name that some solvers use.
 */
public class IntegerValue extends FractionExpression {

    /**
     * super(n) gives the fraction n/1; for n=7 that is 7/1.
     */
    public IntegerValue(long n) {
        super(n);
    }
}
