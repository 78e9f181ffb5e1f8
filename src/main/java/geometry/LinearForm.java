package geometry;

import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Symbol;

/**
 * Represents a linear expression in the form of {@code a * x + b}
 * @see {@link ProportionalTerm}
 */
public class LinearForm {

	/**
	 * Source expression that can be replaced with {@code a * x + b}
	 */
	private MathNode	expression;
	/**
	 * X multiplier
	 */
	private MathNode	coefficient;
	/**
	 * Term not multiplied with X
	 */
	private MathNode	constant;
	/**
	 * Variable used as X
	 */
	private Symbol		variable;

	/**
	 * Creates new instance of class
	 * @param expression Expression that will converted to linear form
	 * @param variable Variable to base conversion on
	 */
	public LinearForm(MathNode expression, Symbol variable) {
		this.expression = expression;
		this.variable = variable;
		recalculate(false);
	}

	/**
	 * Builds the quotient of the negated constant term and the X multiplier
	 * @return Built expression, zero without a constant term, null without an X multiplier
	 */
	public MathNode getRoot() {
		// A simple coefficient is treated as no x term, so no quotient exists; for 2x + 6 the
		// result is -6 / 2, simplified by reset.
		if (coefficient == null || coefficient.isZero())
			return null;
		
		// With a simple or missing constant the root of a x is zero.
		if (constant == null || constant.isZero())
			return new FractionExpression(0);
		
		CompositeExpression root = CompositeExpression.divide(CompositeExpression.negate(constant), coefficient.clone());
		root.reset();
		
		return root;
	}

	/**
	 * Gets current X multiplier
	 * @return X multiplier of current expression
	 */
	public MathNode getCoefficient( ) {
		return coefficient;
	}
	
	/**
	 * Gets source expression
	 * @return Source expression passed to constructor
	 */
	public MathNode getBase( ) {
		return expression;
	}

	/**
	 * Gets non X-multiplied term
	 * @return Non X-multiplied term of current expression
	 */
	public MathNode getConstantTerm( ) {
		return constant;
	}

	/**
	 * Checks if given linear expression is equivalent when multiplied by any non-zero value
	 * @return True if given expression is equivalent, false if not
	 */
	public boolean isProportionalTo( LinearForm term ) {
		// Compares the roots -b/a: 2x + 4 and 3x + 6 both give 2 and are proportional; two forms
		// without constants are too.
		if (coefficient == null || term.getCoefficient() == null)
			return false;
		
		if (constant == null && term.getConstantTerm() == null)
			return true;
		
		if (constant == null || term.getConstantTerm() == null)
			return false;
		
		return MathUtils.nearlyEquals(constant.getValue() / coefficient.getValue(), term.getConstantTerm().getValue() / term.getCoefficient().getValue());
	}
	
	@Override
	public boolean equals( Object o ) {
		// Both terms must be present on both forms; a missing term makes forms unequal even to
		// themselves.
		if (!(o instanceof LinearForm) || o == null)
			return false;
		
		LinearForm lf = (LinearForm)o;
		if (coefficient == null || constant == null || lf.getCoefficient() == null || lf.getConstantTerm() == null)
			return false;
		
		return MathUtils.nearlyEquals(coefficient.getValue(), lf.getCoefficient().getValue()) && MathUtils.nearlyEquals(constant.getValue(), lf.getConstantTerm().getValue());
	}

	/**
	 * Swaps current expression with equivalent simplified expression
	 * @see {@link MathNode#reset()}
	 */
	public void simplify( ) {
		expression.reset();
	}

	/**
	 * Extracts {@code a * x} and {@code b} terms from source expression
	 * @param discardVariable Whether to omit current X variable
	 */
	public void recalculate( boolean discardVariable ) {
		if (expression != null) {
			// coefficientOf and withoutVariable are given the same flag so both terms are read the
			// same way.
			coefficient = CompositeExpression.coefficientOf(expression, variable, discardVariable);
			constant = CompositeExpression.withoutVariable(expression, variable.getName(), discardVariable);
		}
	}

	/**
	 * Replaces current expression by recombining {@code a * x} and {@code b} terms into one expression
	 */
	public void combine( ) {
		MathNode ax = null;
		if (coefficient != null) {
			// A coefficient of 1 gives bare x rather than 1 * x.
			if (!MathUtils.nearlyEquals(coefficient.getValue(), 1)) {
				CompositeExpression product = new CompositeExpression(coefficient.clone(), CompositeExpression.Operator.Multiplication);
				product.addOperand(variable.clone());
				ax = product;
			}
			else
				ax = variable.clone();
		}
		
		if (constant != null) {
			if (ax == null)
				ax = constant.clone();
			else {
				// Reuses an existing sum so terms are added flat instead of nesting sums.
				if (!(ax instanceof CompositeExpression) || ((CompositeExpression)ax).getOperator() != CompositeExpression.Operator.Addition)
					ax = new CompositeExpression(ax, CompositeExpression.Operator.Addition);
				((CompositeExpression)ax).addOperand(constant.clone());
			}
		}
		
		// With neither term present the expression becomes 0 rather than null.
		expression = ax == null ? new FractionExpression(0) : ax;
	}
	
	/**
	 * Sets new X multiplier
	 * @param coefficient New X multiplier
	 */
	public void setCoefficient( MathNode coefficient ) {
		this.coefficient = coefficient;
	}

	/**
	 * Sets new expression
	 * @param expression New expression
	 */
	public void setExpression( MathNode expression ) {
		this.expression = expression;
	}

	/**
	 * Sets new constant term
	 * @param constant New constant term
	 */
	public void setConstant( MathNode constant ) {
		this.constant = constant;
	}
	
}
