package math;

/**
 * FractionExpression under the name that some figure views use (Constant.fromFloat).
 */
public class Constant extends FractionExpression {
}
