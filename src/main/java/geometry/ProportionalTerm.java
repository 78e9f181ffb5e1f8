/*
 * Splits an expression into the coefficient of a first variable, the coefficient of a second
 * variable and a constant, and can rebuild the expression from those parts. One constructor reads
 * the parts from an expression through recalculate; the other takes the parts and builds the
 * expression through combine. isProportionalTo compares two such terms part by part, with null
 * parts counted as zero. The setters change parts without touching base.
 */
package geometry;

import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Symbol;

public class ProportionalTerm {

	/**
	 * Expression the parts were read from, or the one combine last built.
	 */
	private MathNode base;
	private Symbol firstVariable, secondVariable;
	/**
	 * Package-visible parts; for a non-null base, recalculate never leaves them null.
	 */
	MathNode firstCoefficient;
	MathNode secondCoefficient;
	MathNode constant;

	public ProportionalTerm( MathNode expression, Symbol first, Symbol second ) {
		this.base = expression;
		firstVariable = first;
		secondVariable = second;
		recalculate( false );
	}
	
	/**
	 * Takes the ratio m from the first coefficients, or from the second ones when both first ones
	 * are zero, then requires each other part to equal the other term's part times m. A part that
	 * is zero on one side only makes the result false. Example: 2x+4y+6 against x+2y+3 gives m=2,
	 * then 4=2*2 and 6=3*2, so true.
	 */
	public boolean isProportionalTo( ProportionalTerm term ) {
		double mCoeff = firstCoefficient == null ? 0 : firstCoefficient.getValue();
		double mOCoeff = term.getFirstCoefficient() == null ? 0 : term.getFirstCoefficient().getValue();
		
		if ((MathUtils.nearlyEquals(mCoeff, 0) && !MathUtils.nearlyEquals(mOCoeff, 0)) || (!MathUtils.nearlyEquals(mCoeff, 0) && MathUtils.nearlyEquals(mOCoeff, 0)))
			return false;
		
		double m = 0;
		if (!MathUtils.nearlyEquals(mCoeff, 0) && !MathUtils.nearlyEquals(mOCoeff, 0))
			m = mCoeff / mOCoeff;
		
		double nCoeff = secondCoefficient == null ? 0 : secondCoefficient.getValue();
		double nOCoeff = term.getSecondCoefficient() == null ? 0 : term.getSecondCoefficient().getValue();
		
		if ((MathUtils.nearlyEquals(nCoeff, 0) && !MathUtils.nearlyEquals(nOCoeff, 0)) || (!MathUtils.nearlyEquals(nCoeff, 0) && MathUtils.nearlyEquals(nOCoeff, 0)))
			return false;
		
		// With both first coefficients zero, m comes from the second ones; if those are zero too,
		// m stays 0 and only two zero constants pass the last check.
		if (MathUtils.nearlyEquals(m, 0)) {
			if (!MathUtils.nearlyEquals(nCoeff, 0) && !MathUtils.nearlyEquals(nOCoeff, 0))
				m = nCoeff / nOCoeff;
		} else {
			if (!MathUtils.nearlyEquals(nCoeff, nOCoeff * m))
				return false;
		}
		
		double cCoeff = constant == null ? 0 : constant.getValue();
		double cOCoeff = term.getConstantTerm() == null ? 0 : term.getConstantTerm().getValue();
		
		if ((MathUtils.nearlyEquals(cCoeff, 0) && !MathUtils.nearlyEquals(cOCoeff, 0)) || (!MathUtils.nearlyEquals(cCoeff, 0) && MathUtils.nearlyEquals(cOCoeff, 0)))
			return false;
		
		return MathUtils.nearlyEquals(cCoeff, cOCoeff * m);
	}

	public MathNode getFirstCoefficient( ) {
		return firstCoefficient;
	}

	public MathNode getSecondCoefficient( ) {
		return secondCoefficient;
	}

	public MathNode getConstantTerm( ) {
		return constant;
	}
	
	public MathNode getBaseExpression( ) {
		return base;
	}

	/**
	 * Null coefficients or constant become zero fractions. The constant is what remains after
	 * removing the first variable and then the second; the flag is passed unchanged to each
	 * extraction.
	 */
	public void recalculate( boolean isSubtraction ) {
		if ( base != null ) {
			firstCoefficient = CompositeExpression.coefficientOf( base, firstVariable, isSubtraction );
			if ( firstCoefficient == null )
				firstCoefficient = new FractionExpression( 0 );

			secondCoefficient = CompositeExpression.coefficientOf( base, secondVariable, isSubtraction );
			if ( secondCoefficient == null )
				secondCoefficient = new FractionExpression( 0 );

			constant = CompositeExpression.withoutVariable( base, firstVariable.getName(), isSubtraction );
			// The second removal runs only when the first left something; null after either step
			// becomes zero.
			if ( constant != null )
				constant = CompositeExpression.withoutVariable( constant, secondVariable.getName(), isSubtraction );
			if ( constant == null )
				constant = new FractionExpression( 0 );
		}
	}

	/**
	 * Each nonzero coefficient becomes coefficient times its variable, or the bare variable when
	 * it is 1, and these and a nonzero constant are joined in one Addition. Example: parts 1, 0
	 * and -5 give an Addition of the first variable and -5; all-zero parts give the fraction 0.
	 */
	public void combine() {
		MathNode mA = null;
		if (firstCoefficient != null && !firstCoefficient.isZero()) {
			if (!MathUtils.nearlyEquals(firstCoefficient.getValue(), 1)) {
				CompositeExpression product = new CompositeExpression(firstCoefficient.clone(), CompositeExpression.Operator.Multiplication);
				product.addOperand(firstVariable.clone());
				mA = product;
			}
			else
				mA = firstVariable.clone();
		}
		
		MathNode nB = null;
		if (secondCoefficient != null && !secondCoefficient.isZero()) {
			if (!MathUtils.nearlyEquals(secondCoefficient.getValue(), 1)) {
				CompositeExpression product = new CompositeExpression(secondCoefficient.clone(), CompositeExpression.Operator.Multiplication);
				product.addOperand(secondVariable.clone());
				nB = product;
			}
			else
				nB = secondVariable.clone();
			
			// nB is built from clones already, so it is added without another clone.
			if (mA == null)
				mA = nB;
			else {
				// A product or bare variable is wrapped in a new Addition, so later terms become
				// its siblings rather than factors.
				if (!(mA instanceof CompositeExpression) || ((CompositeExpression)mA).getOperator() != CompositeExpression.Operator.Addition)
					mA = new CompositeExpression(mA, CompositeExpression.Operator.Addition);
				((CompositeExpression)mA).addOperand(nB);
			}
		}
		
		if (constant != null && !constant.isZero()) {
			if (mA == null)
				mA = constant.clone();
			else {
				if (!(mA instanceof CompositeExpression) || ((CompositeExpression)mA).getOperator() != CompositeExpression.Operator.Addition)
					mA = new CompositeExpression(mA, CompositeExpression.Operator.Addition);
				((CompositeExpression)mA).addOperand(constant.clone());
			}
		}
		
		base = mA == null ? new FractionExpression(0) : mA;
	}

	/**
	 * Base stays as it was until combine is called.
	 */
	public void setFirstCoefficient( MathNode firstCoefficient ) {
		this.firstCoefficient = firstCoefficient;
	}

	public void setSecondCoefficient( MathNode secondCoefficient ) {
		this.secondCoefficient = secondCoefficient;
	}

	public void setConstantTerm( MathNode constant ) {
		this.constant = constant;
	}

	/**
	 * base is built by combine from the given parts; recalculate is not run.
	 */
	public ProportionalTerm( MathNode firstCoefficient, MathNode secondCoefficient, MathNode constant, Symbol firstVariable, Symbol secondVariable ) {
		this.firstCoefficient = firstCoefficient;
		this.secondCoefficient = secondCoefficient;
		this.constant = constant;
		this.firstVariable = firstVariable;
		this.secondVariable = secondVariable;

		combine();
	}

}
