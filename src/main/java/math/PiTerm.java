/*
 * Represents pi raised to a rational exponent held in coefficient, evaluated as Math.PI to that
 * power. Its add method combines factors by adding exponents and its divide method builds sums.
 * Both rely on negate to split an exponent into a whole pi power and a proper remainder. These
 * operations change this term's exponent, and often the terms of the argument, in place, and they
 * return null when this term alone now holds the result. getChildren renders π with power or root
 * tags, or the formatted number when the flag set through setEditable is on, and then wraps it in
 * color tags.
 */
package math;

import app.formula.PlotColor;
import java.util.ArrayList;

public class PiTerm implements MathNode, Cloneable {

    /**
     * Set by setEditable and reported by isRoot. When true, rendering shows the decimal value
     * instead of π.
     */
    private boolean hidden;
    private PlotColor colorInfo;
    /**
     * This is the exponent of pi, not a multiplier: getValue raises pi to this power, so 1/2 gives
     * about 1.7725 and 0 gives 1.
     */
    private Fraction coefficient;

    public PiTerm() {
	// Defaults to pi to the first power.
	this(new Fraction(1));
    }
    
    /**
     * Builds mn × this. When the exponent numerator is 0, pi to that power is 1, so mn is returned
     * unchanged.
     */
    private MathNode wrapInProduct(MathNode mn) {
		if (coefficient.getNumerator() == 0)
			return mn;
		if (coefficient.toDouble() > 0) {
			CompositeExpression div = new CompositeExpression(mn, CompositeExpression.Operator.Multiplication);
			div.addTerm(this);
			return div;
		} else {
				CompositeExpression div = new CompositeExpression(mn, CompositeExpression.Operator.Multiplication);
				div.addTerm(this);
				return div;
			}	
	
    }
    @Override
    public MathNode clone() {
	try {
		// super.clone shares field references, so the exponent is swapped for coefficient.clone();
		// colorInfo is still shared with the original.
		PiTerm term =  (PiTerm)super.clone();
		term.setRange(coefficient.clone());
		return term;
    }
	catch (CloneNotSupportedException ex) {
	    System.out.println("Cloning not allowed.");
	}
	return null;
    }
    
    @Override
    public void reset () {
    	coefficient.simplify();
    }

    @Override
    public String [] toStrings()  {
    	// The list from getChildren holds only strings, so it converts directly to a String array.
    	ArrayList tmp = getChildren();
    	String newStrings[] = new String[tmp.size()];
    	tmp.toArray(newStrings);
    	return newStrings;
    }
    
    // Moves the whole part of the exponent into a separate pi term;
    // a negative fractional exponent is turned into a division.
    @Override
    public MathNode negate() {
    	// Simplifies first so that the whole-part split below works on reduced numbers.
    	this.reset();
    	MathNode mn = null;
    	CompositeExpression comp = null;
    	long a = MathUtils.abs(coefficient.getNumerator()), b = MathUtils.abs(coefficient.getDenominator());
    	// Example 7/3: the new term gets exponent 2 and this keeps 1/3. For -7/3 the parts are -2
    	// and -1/3, with the sign applied to both. An exponent with denominator 1 is never split,
    	// and with no negative remainder null is returned, e.g. for 2/3 or 5.
    	if (a > b && coefficient.getDenominator() > 1) { 
    		mn = new PiTerm();
    		long sign = 1;
    		if (coefficient.getNumerator() < 0)
    			sign = -1;
    		mn.setRange(new Fraction( sign*(MathUtils.abs(coefficient.getNumerator())/ coefficient.getDenominator())) );
    		coefficient.setNumerator(sign*(MathUtils.abs(coefficient.getNumerator()) % coefficient.getDenominator()));
    	}
    	// A negative proper remainder is made positive by adding 1 and dividing by one more power
    	// of pi. Example -1/2: this returns 1 ÷ π and this term becomes 1/2, since π^(-1/2) =
    	// π^(1/2)/π. For -7/3 the whole part -2 is flipped to 2 and raised to 3, giving 1 ÷ π^3
    	// while this term holds 2/3.
    	if (coefficient.toDouble() < 0 && coefficient.getDenominator() > 1) {
        	if (mn != null) {
        		if (mn.getFraction().toDouble() < 0) {
	        		comp = new CompositeExpression(new FractionExpression(1), CompositeExpression.Operator.Division);
	        		mn.clear2();
	        		mn.getFraction().add(new Fraction(1));
	        		comp.addTerm(mn);
        		}
        	} else {
        		comp = new CompositeExpression(new FractionExpression(1), CompositeExpression.Operator.Division);
        		comp.addTerm(new PiTerm());
        	}
        	coefficient.add(new Fraction(1));
        	mn = comp;
    	}

    	return mn;
    }
    
    @Override
    public void clear2() {
    	// Negates the exponent in place, turning pi^a into pi^-a; add uses it so a divisor's
    	// exponent can be summed.
    	coefficient.multiply(new Fraction(-1));
    	
    }

    @Override
    public double getValue() {
	return MathUtils.pow(Math.PI, coefficient.toDouble());
    }

    @Override
    public void setRange(Fraction coeff) {
	this.coefficient = coeff;
    }

    @Override
    public Fraction getFraction() {
    	return coefficient;
    }
    
    @Override
    public MathNode add(MathNode rhs) {
    	// Combines this with rhs as a product of pi powers. It returns rhs itself for a trivial
    	// wrapper, null when rhs is worth 1 (this is unchanged and represents the product), and
    	// rhs when this is worth 1 or rhs is zero. Otherwise it returns a new or reshaped node.
    	// Example π^(2/3) with π^(2/3): the exponent 4/3 splits into π and π^(1/3), returned as π
    	// × π^(1/3).
    	CompositeExpression div;
    	if (ExprUtils.isTrivialWrapper(rhs))
    		return rhs;
    	if (MathUtils.nearlyEquals(rhs.getValue(), 1)) {
    		return null;
    	}
    	else if (MathUtils.nearlyEquals(this.getValue(), 1) || rhs.isZero()) {
        	// A trig argument is first passed through its own negate, and a non-null result
        	// replaces it.
        	if (rhs instanceof TrigFunction) {
       			MathNode mn = rhs.negate();
       			if (mn != null) 
       				return mn;
       		}  
    		return rhs;
    	} else if (rhs instanceof PiTerm) {
    		// Exponents are summed in place, then negate pulls out any whole part.
    		coefficient.add(rhs.getFraction());
    		MathNode ret = this.negate();
    		if (ret != null)  {
    			if (!MathUtils.nearlyEquals(this.getValue(), 1)) {
        			if (ret instanceof CompositeExpression) {
        				CompositeExpression comp = (CompositeExpression)ret;
        				// When negate produced 1 ÷ π^n, this term replaces the 1, so the result is
        				// π^r ÷ π^n rather than a product containing a division.
        				if (comp.getOperator() == CompositeExpression.Operator.Division && 
        						comp.getTermCount() > 0 && MathUtils.nearlyEquals(comp.getTerm(0).getValue(), 1)) {
        					comp.getTerms().set(0, this);
        					return comp;
        				}
        			}
    				div = new CompositeExpression(ret, CompositeExpression.Operator.Multiplication);
    				ret = div;
    				div.addTerm(this); 
    			}
    		}
    		else 
    			ret = null;
    		// Null means this term alone holds the summed exponent.
    		return ret;
    	} else if (rhs instanceof CompositeExpression) { 
    		CompositeExpression comp = (CompositeExpression)rhs;
    		// A single-term composite around a pi term is treated like a bare pi term.
    		if (comp.getTermCount() == 1 && comp.getTerm(0) instanceof PiTerm) {
    			coefficient.add(comp.getTerm(0).getFraction());
        		MathNode ret = this.negate();
        		if (ret != null) {
        			if (!MathUtils.nearlyEquals(this.getValue(), 1)) {
	        			if (ret instanceof CompositeExpression) {
	        				CompositeExpression comp2 = (CompositeExpression)ret;
	        				if (comp2.getOperator() == CompositeExpression.Operator.Division && 
	        						comp2.getTermCount() > 0 && MathUtils.nearlyEquals(comp2.getTerm(0).getValue(), 1)) {
	        					comp2.getTerms().set(0, this);
	        					return comp2;
	        				}
	        			}
	        			div = new CompositeExpression(ret, CompositeExpression.Operator.Multiplication);
	        			ret = div;
	        			div.addTerm(this);
        			}
        			
        		}
        		return ret;    			
    		} else if (comp.getOperator() == CompositeExpression.Operator.Division && comp.getTermCount() > 0) {
    			// Only a two-term division whose divisor is a pi term, or whose fraction equals
    			// this exponent, is merged; anything else is wrapped as a product.
    			if (!(comp.getTerm(0) != null && comp.getTermCount() == 2 && comp.getTerm(1) != null && 
    					(comp.getFraction().equals(this.getFraction()) || comp.getTerm(1) instanceof PiTerm)))
    				return wrapInProduct(rhs);
    			else if (comp.getTerm(1) instanceof PiTerm) {
    				MathNode ret = null;
    				if (comp.getTerm(0) instanceof PiTerm) {
    					// A pi dividend is folded into this exponent and left as 1, so this term
    					// now carries the numerator's power.
    					this.coefficient.add(comp.getTerm(0).getFraction());
    					comp.getTerms().set(0, new FractionExpression(new Fraction(1)));
    				}
    				PiTerm divPi = (PiTerm)comp.getTerm(1);
    				// Negating the divisor's exponent and adding it gives this + dividend -
    				// divisor in one exponent; the divisor term is changed in place. Example: π
    				// multiplied by π ÷ π^(1/2) gives 1 + 1 - 1/2 = 3/2.
    				divPi.clear2();
    				this.coefficient.add(divPi.getFraction());
    				ret = this.negate();
    				if (ret != null) {
    					if (!MathUtils.nearlyEquals(this.getValue(), 1)) {
    						CompositeExpression comp2;
    						if (ret instanceof CompositeExpression
    								&& (comp2 = (CompositeExpression)ret).getOperator() == CompositeExpression.Operator.Division
    								&& comp2.getTermCount() > 0 && MathUtils.nearlyEquals(comp2.getTerm(0).getValue(), 1)) {
    							comp2.getTerms().set(0, this);
    							ret = comp2;
    						} else {
    							div = new CompositeExpression(ret, CompositeExpression.Operator.Multiplication);
    							ret = div;
    							div.addTerm(this);
    						}    					
    					}
    				}
    				else {
    					ret = this;
    				}
    				// An exponent of 0 drops the divisor. A negative exponent is flipped and
    				// becomes the new divisor. A positive one removes the divisor and is merged
    				// with the dividend.
    				if (ret.getFraction().getNumerator() == 0 ) {
    					comp.removeTerm(1);
    				}
    				else if (ret.getFraction().toDouble() < 0) {
    					ret.clear2();
    					comp.getTerms().set(1, ret);
    				}    					
    				else {
    					comp.removeTerm(1);
    					MathNode div1;
    					if (!comp.getTerm(0).getFraction().equals(this.getFraction())) { // not same range as term0
    						if (MathUtils.nearlyEquals(rhs.getValue(), 1))
    							return ret;
    						div1 = new CompositeExpression(rhs, CompositeExpression.Operator.Multiplication);
    						((CompositeExpression)div1).addTerm(ret);
    						return div1;
    					} else {
    						div1 = ret.add(comp.getTerm(0));
    						if (div1 != comp.getTerm(0) && div1 != ret)
    							ret = div1;
    						else if (div1 == comp.getTerm(0))
    							ret = comp.getTerm(0);
    						if (ret != null)
    							comp.getTerms().set(0,ret);
    						else
    							comp.getTerms().clear();
    					}
    				}
	    			comp.reset();
	    			return comp;
    				
    			} else
    			{
    				// The divisor is not a pi term, so this merges into the dividend only; null
    				// from add means this term itself becomes the dividend.
    				MathNode ret = this.add(comp.getTerm(0));
        			if (ret == null)
        				ret = this;
        			if (ret != comp.getTerm(0))
        				comp.getTerms().set(0,ret);
        			comp.reset();
        			return comp;
    				
    	    		}
    			
    		} else if (comp.getFraction().equals(this.coefficient) && 
    				comp.getOperator() == CompositeExpression.Operator.Multiplication) {
    			// multiplication but not a division
    			int maxi = comp.getTermCount();
    			MathNode tmp;
    			for (int i=0; i<maxi; ++i) {
    				// Only the first term whose fraction equals this exponent is merged, and a
    				// result worth 1 is removed from the product.
    				if (comp.getTerm(i).getFraction().equals(this.coefficient)) {
    					tmp = this.add(comp.getTerm(i));
    					if ( tmp != comp.getTerm(i) && tmp != this)
    						tmp = tmp;
    					else if (tmp == comp.getTerm(i))
    						tmp = comp.getTerm(i);
    					if (tmp == null) 
    						tmp = this;
    					if (MathUtils.nearlyEquals(tmp.getValue(), 1)) {
    						comp.removeTerm(i);
    					}
    					else
    						comp.getTerms().set(i, tmp);
    	    			comp.reset();
    	    			return comp;
    					
    				}
    			}
    			tmp =  wrapInProduct(rhs);
    			return tmp;
    		} else if (comp.getFraction().equals(this.coefficient) && 
    				comp.getOperator() == CompositeExpression.Operator.Addition) {
    			// Distributes over a sum. This exponent and the sum's fraction are set to 1 while
    			// each term is combined with a clone of this; the sum's fraction is then restored,
    			// but this term keeps exponent 1.
    			Fraction f = comp.getFraction().clone();
    			this.setRange(new Fraction(1));
    			comp.setRange(new Fraction(1));
    			int maxi = comp.getTermCount();
    			MathNode tmp, tmp2;
    			for (int i=0; i<maxi; ++i) {
					tmp = comp.getTerm(i);
					tmp2 = tmp.add(this.clone());
					if (tmp2 != null) {
						if (MathUtils.nearlyEquals(tmp.getValue(), 1)) { // had multiplication
							if (!MathUtils.nearlyEquals(tmp2.getValue(), 1)) 
								comp.getTerms().set(i, tmp2);
	    				}
						else if (!MathUtils.nearlyEquals(tmp2.getValue(), 1) && tmp2 != tmp) 
							comp.getTerms().set(i, tmp2);
					}
    			}
    			comp.setRange(f);
    			comp.reset();
    			return comp;     				
    		}
    		
    	}
    	
    	return wrapInProduct(rhs);
    	
    }



    @Override
    public MathNode multiply(Fraction frac) {
	// Scales the exponent, so multiplying by 2 squares the value; null means no new node is
	// needed.
	coefficient.multiply(frac);
	return null;
    }

    @Override
    public MathNode divide(MathNode rhs) {
    	// Builds sums. A trivial wrapper is returned as is, a pi term with a nearly equal exponent
    	// gives 2 × this, and any other pi term gives rhs + this.
    	if (ExprUtils.isTrivialWrapper(rhs))
    		return rhs;
    	else if (rhs instanceof PiTerm) {
    		PiTerm piTmp = (PiTerm)rhs;
    		if (MathUtils.nearlyEquals(coefficient.toDouble(), piTmp.getFraction().toDouble()))  {
    			CompositeExpression div = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Multiplication);
    			div.addTerm((MathNode)this);
    			return div;
    		} else {
    			CompositeExpression div = new CompositeExpression(rhs, CompositeExpression.Operator.Addition);
    			div.addTerm((MathNode)this);
    			return div;    	    	
    		}
    	} else if (rhs instanceof CompositeExpression) {
    		double valTmp = getValue();
    		CompositeExpression comp = (CompositeExpression)rhs;
    		// A composite that evaluates to the same number as this is reshaped. If mergeConstants
    		// returns a constant, that constant gets divide with 1 and comp is returned. Otherwise
    		// a product gains a factor 2, and any other composite is wrapped as 2 × comp.
    		if (MathUtils.nearlyEquals(valTmp, comp.evaluate())) {
    			FractionExpression fracExpr = comp.mergeConstants();
    			if (fracExpr != null) 
    				fracExpr.divide(new FractionExpression(new Fraction(1)));
    			else if (comp.getOperator() == CompositeExpression.Operator.Multiplication)
    				comp.addTerm(new FractionExpression(new Fraction(2)));
    			else {
    				CompositeExpression prod = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Multiplication);
    				prod.addTerm(comp);
    				return prod;
    			}
    			return comp;
    		} 
    	}

    	// Fallback for every remaining case: a new sum with rhs first and this second.
    	CompositeExpression div = new CompositeExpression(rhs, CompositeExpression.Operator.Addition);
    	div.addTerm((MathNode)this);
    	return div;
    }

    @Override
    public ArrayList getChildren() {
	
	ArrayList tmpStrs = new ArrayList();
	// When visible, π is followed by power or root tags from addPowerTags; when hidden, the
	// decimal string from toString is used.
	if (!hidden) {
		tmpStrs.add(ExprTags.piSymbol);
	    	ExprTags.addPowerTags(this, tmpStrs);	
    	} else 
    		tmpStrs.add(toString());
	// Color tags go on last so they enclose the power and root tags.
	PlotColor colorInfo = this.colorInfo;
	if (colorInfo != null) {
	    ExprTags.addColorTags(colorInfo, tmpStrs);
	}
	
	return tmpStrs;
    }

    @Override
    public void setEditable(boolean edit) {
	hidden = edit;
    }

    @Override
    public boolean isRoot() {
	return hidden;
    }

    @Override
    public double evaluate() {
	return getValue();
    }

    @Override
    public String toString() {
	return MathUtils.format(getValue());
    }

    @Override
    public boolean isNumber() {
	return coefficient.needsSimplify();
    }

    @Override
    public boolean isZero() {
    	// Pi raised to any finite power is positive, so this term is never zero.
    	return false;
    }
    @Override
    public MathNode substitute(String var, MathNode val) {
	// The term has no variables, so substitution returns this same instance.
	return this;
    }

    @Override
    public void accept(PlotColor colorInfo) {
	this.colorInfo = colorInfo;
    }

    /**
     * Like setRange, this keeps the given Fraction by reference as the exponent.
     */
    public PiTerm(Fraction coeff) {
	this.coefficient = coeff;
    }

}
