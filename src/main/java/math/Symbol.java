/*
 * A named variable with a Fraction coefficient that add, negate, multiply and clear2 change in
 * place, so a Symbol placed in several expressions shares those changes. add folds like-named
 * symbols by summing coefficients, then calls negate to split the sum into a whole part and a
 * remainder and rebuilds a Multiplication or Division CompositeExpression from the pieces; other
 * shapes fall back to productWith. A zero coefficient shows as getValue returning 1, which add
 * tests with nearlyEquals.
 */
package math;

import app.formula.PlotColor;
import java.util.ArrayList;
import java.util.Arrays;
import math.CompositeExpression.Operator;

public class Symbol implements MathNode, Cloneable {
	private String name;
	/**
	 * Coefficient; setRange stores the given Fraction itself, so in-place changes are shared with
	 * any other holder.
	 */
	private Fraction number;
	private String aliases[];
	private PlotColor context;
	/**
	 * Set by setEditable and read by isRoot; when true getChildren omits power tags.
	 */
	private boolean hidden;
	
	/**
	 * Builds a Multiplication of this and other, or returns other alone for a zero-numerator
	 * coefficient. A Symbol argument goes after this; any other node goes first, whatever the
	 * coefficient's sign.
	 */
	private MathNode productWith(MathNode other) {
        if (number.getNumerator() == 0) {
            return other;
        }

        if (other instanceof Symbol) {
            CompositeExpression output = new CompositeExpression(this, Operator.Multiplication);
            output.addTerm(other);
            return output;
        }

        if (number.toDouble() > 0) {
            CompositeExpression output = new CompositeExpression(other, Operator.Multiplication);
            output.addTerm(this);
            return output;
        } else {
            CompositeExpression output = new CompositeExpression(other, Operator.Multiplication);
            output.addTerm(this);
            return output;
        }
    }
	
	public static boolean isNaN(MathNode expr) {
		return expr instanceof Symbol && ((Symbol)expr).getName().equals("NaN"); 
	}

	/**
	 * Coefficient defaults to 1 and aliases stay null, so getChildren shows the name.
	 */
	public Symbol(String name) {
		this(name, new Fraction(1)); 
	}
	
	public Symbol(String name, Fraction number) {
		this.name = name;
		this.number = number;
	}

	public Symbol(String name, String[] aliases) {
		this(name, aliases, new Fraction(1)); 
	}
	
	public Symbol(String name, String[] aliases, Fraction number) {
		this.name = name;
		this.aliases = aliases;
		this.number = number;
	}

	public String getName() {
		return name;
	}
	
	public void setAliases(String[] aliases) {
		this.aliases = aliases; 
	}

	/**
	 * Leaves coefficients unchanged: a like-named symbol with a nearly equal coefficient yields 2
	 * times this, otherwise an Addition whose first term is other when swap is true.
	 */
	public MathNode addWith(MathNode other, boolean swap) {
		if(ExprUtils.isTrivialWrapper(other)) {
			return other; 
		}
		
		if (other instanceof Symbol) {
            Symbol symbol = (Symbol) other;
            if (symbol.getName().equals(name) && MathUtils.nearlyEquals(this.number.toDouble(), symbol.getFraction().toDouble())) {
                CompositeExpression mult = new CompositeExpression(new FractionExpression(2), Operator.Multiplication);
                mult.addTerm(this);
                return mult;
            } else {
                CompositeExpression temporary = new CompositeExpression(swap ? other : this, Operator.Addition);
                temporary.addTerm(swap ? this : other);
                return temporary;
            }
        }
		
		if(other instanceof CompositeExpression)
		{
			CompositeExpression comp = (CompositeExpression)other;
			// check single term
			if(comp.getOperator() == Operator.Multiplication && comp.hasTerm(this) &&
				MathUtils.nearlyEquals(comp.evaluate(false), 1))
			{
				// For a Multiplication containing this that evaluates near 1, no merged constant
				// means a plain Addition; otherwise comp itself is returned.
				FractionExpression expr = comp.mergeConstants();
				if(expr == null)
				{
					CompositeExpression temporary = new CompositeExpression(swap ? other : this, Operator.Addition);
	                temporary.addTerm(swap ? this : other);
	                return temporary;
				}
				expr.divide(new FractionExpression(new Fraction(1)));
				return comp; 
			} 
		}
		
		CompositeExpression temporary = new CompositeExpression(swap ? other : this, Operator.Addition);
        temporary.addTerm(swap ? this : other);
        return temporary;
	}
	
	/**
	 * Object.clone copies fields shallowly, so aliases and the color stay shared; only the
	 * coefficient is replaced with number.clone().
	 */
	@Override
	public MathNode clone() {
		try {
			Symbol s =  (Symbol) super.clone();
			s.setRange(number.clone());
			return s;
		} catch (CloneNotSupportedException e) {
			System.out.println("Cloning not allowed.");
			return null;
		}
	}

	@Override
	public void reset() {
		number.simplify(); 
	}

	@Override
	public String[] toStrings() {
		ArrayList<String> children = getChildren(); 
		String[] str = new String[children.size()]; 
		children.toArray(str);  
		return str; 
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Symbol) {
			Symbol s = (Symbol)obj; 
			return s.getName().equals(name) && MathUtils.nearlyEquals(number.toDouble(), s.getFraction().toDouble());
		}
		return false;
	}

	/**
	 * Splits the simplified coefficient in place. For 7/2 it returns a Symbol with coefficient 3
	 * and this keeps 1/2. For -7/2 the part -3 is flipped and raised by 1, giving 1 divided by the
	 * symbol with coefficient 4, while this ends at 1/2. For -1/2 it returns 1 over a
	 * coefficient-1 symbol and this becomes 1/2. Integers and positive proper fractions return
	 * null.
	 */
	@Override
	public MathNode negate() {
		
		reset(); 
		
		MathNode ret = null; 
		long numerator = MathUtils.abs(number.getNumerator()); 
		long denominator = MathUtils.abs(number.getDenominator()); 
		if(numerator > denominator && number.getDenominator() > 1) {
			// split off the whole part
			ret = new Symbol(name);
			long division = MathUtils.abs(number.getNumerator())/number.getDenominator();
			long sign = number.getNumerator() < 0 ? -1 : 1; 
			division *= sign; 
			ret.setRange(new Fraction(division)); 
			number.setNumerator((MathUtils.abs(number.getNumerator()) % number.getDenominator()) * sign); 
		}
		if(number.toDouble() < 0) {
			if(number.getDenominator() > 1) {
				CompositeExpression fraction = null; 
				if(ret != null) {
					if(ret.getFraction().toDouble() < 0) {
						CompositeExpression division = new CompositeExpression(
								new FractionExpression(1), Operator.Division); 
						ret.clear2(); 
						ret.getFraction().add(new Fraction(1)); 
						division.addTerm(ret); 
						fraction = division;
					}
				} else {
					CompositeExpression division = new CompositeExpression(
							new FractionExpression(1), Operator.Division); 
					division.addTerm(new Symbol(name));
					fraction = division; 
				}
				number.add(new Fraction(1));
				ret = fraction; 
			}
		}
		return ret;
	}

	@Override
	public void clear2() {
		// Negates the coefficient in place; add uses it to subtract a divisor's coefficient.
		number.multiply(new Fraction(-1)); 
	}


	@Override
	public double getValue() {
		// Returns 1 only for a zero coefficient and NaN otherwise; add reads a value near 1 as a
		// zero term.
		if(number.isZero()) {
			return 1;
		} 
		return Double.NaN;
	}

	@Override
	public void setRange(Fraction number) {
		this.number = number; 
	}

	@Override
	public Fraction getFraction() {
		return number; 
	}

	/**
	 * Adds expr into this and returns the combined node. Null means the result is this with its
	 * updated coefficient; the recursive calls below substitute this for it. A zero this or zero
	 * expr returns expr, swapped for its negate result when it is a TrigFunction.
	 */
	@Override
	public MathNode add(MathNode expr) {
		if(ExprUtils.isTrivialWrapper(expr))
			return expr; 
		if(MathUtils.nearlyEquals(expr.getValue(), 1)) {
			return null; 
		} else if(MathUtils.nearlyEquals(getValue(), 1) || expr.isZero()) {
			if(expr instanceof TrigFunction) {
				MathNode real = expr.negate();
				if(real != null)
					expr = real; 
			}
		} else {
			// Like-named symbol, e.g. 3/2 x plus 2 x: this becomes 7/2 x, negate leaves 1/2 in
			// this and returns 3 x, giving the Multiplication of 3 x and 1/2 x.
			if(expr instanceof Symbol) {
				if(((Symbol)expr).getName().equals(name)) {
					number.add(expr.getFraction()); 
					expr = this; 
					MathNode ret = expr.negate();
					if(ret != null) {
						if(MathUtils.nearlyEquals(expr.getValue(), 1))
							return ret; 
						// continue calculation
						if(ret instanceof CompositeExpression) {
							CompositeExpression comp = (CompositeExpression)ret; 
							if(comp.getOperator() == Operator.Division && comp.getTermCount() > 0 && MathUtils.nearlyEquals(comp.getTerm(0).getValue(), 1)) {
								comp.getTerms().set(0, expr); 
								return ret; 
							}	
						}
						CompositeExpression comp = new CompositeExpression(ret, Operator.Multiplication);
						ret = comp; 
						comp.addTerm(expr); 
						return ret; 
					}
					return ret; 
				}
				return productWith(expr); 
			} else if(expr instanceof CompositeExpression) {
				CompositeExpression comp = (CompositeExpression)expr; 
				if(comp.getTermCount() == 1 && comp.getTerm(0) instanceof Symbol) {
					if(((Symbol)comp.getTerm(0)).getName().equals(name)) {
						number.add(comp.getTerm(0).getFraction()); 
						expr = this; 
						MathNode ret = expr.negate();
						if(ret != null) {
							if(MathUtils.nearlyEquals(expr.getValue(), 1))
								return ret; 
							// continue calculation
							if(ret instanceof CompositeExpression) {
								comp = (CompositeExpression)ret; 
								if(comp.getOperator() == Operator.Division && comp.getTermCount() > 0 && MathUtils.nearlyEquals(comp.getTerm(0).getValue(), 1)) {
									comp.getTerms().set(0, expr); 
									return ret; 
								}	
							}
							comp = new CompositeExpression(ret, Operator.Multiplication);
							ret = comp; 
							comp.addTerm(expr); 
							return ret; 
						}
						return ret; 
					}
					return productWith(expr); 
				} else if(comp.getOperator() == Operator.Division && comp.getTermCount() > 0 &&
						comp.getTerm(0) != null && comp.getTermCount() == 2 && comp.getTerm(1) != null && 
						(comp.getFraction().equals(number) || 
						(comp.getTerm(1) instanceof Symbol && ((Symbol)comp.getTerm(1)).getName().equals(name))) ) {
					
					// Divisor is not this symbol: this is added into the numerator, which the sum
					// replaces.
					if(!(comp.getTerm(1) instanceof Symbol) || !((Symbol)comp.getTerm(1)).getName().equals(name))
					{
						MathNode ret = add(comp.getTerm(0)); 
						if(ret == null)
							ret = this; 
						if(ret != comp.getTerm(0)) {
							
							comp.getTerms().set(0, ret);
						}
						comp.reset(); 
						return comp; 
					} else {
						// Divisor is this symbol: a like-named numerator is folded into this and
						// replaced by 1, then the divisor's coefficient is negated in place and
						// added before negate splits the total.
						Symbol symbol2 = ((Symbol)comp.getTerm(1));
						
						if(comp.getTerm(0) instanceof Symbol) {
							if(((Symbol)comp.getTerm(0)).getName().equals(symbol2.getName())) {
								// collect 
								number.add(comp.getTerm(0).getFraction()); 
								comp.getTerms().set(0, new FractionExpression(new Fraction(1))); 
							}
						}
						
						symbol2.clear2();
						number.add(symbol2.getFraction()); 
						expr = this; 
						MathNode ret = expr.negate(); 
						if(ret != null) {
							if(!MathUtils.nearlyEquals(expr.getValue(), 1)) {
								// continue calculation
								if(ret instanceof CompositeExpression) {
									CompositeExpression comp1 = (CompositeExpression)ret; 
									if(comp1.getOperator() == Operator.Division && comp1.getTermCount() > 0 &&
											MathUtils.nearlyEquals(comp1.getTerm(0).getValue(), 1)) {
										comp1.getTerms().set(0, expr); 
									} else {
										comp1 = new CompositeExpression(ret, Operator.Multiplication);
										ret = comp1; 
										comp1.addTerm(expr); 
									}
								} else {
									CompositeExpression comp1 = new CompositeExpression(ret, Operator.Multiplication);
									ret = comp1; 
									comp1.addTerm(expr); 
								}
							}
						}
						if(ret == null)
							ret = this; 
						// Zero drops the divisor, a negative result becomes the divisor with its
						// sign flipped, and a positive one is multiplied onto comp or added into
						// its first term.
						if(ret.getFraction().getNumerator() == 0) {
							comp.removeTerm(1);
						} else if(ret.getFraction().toDouble() < 0) {
							// reverse signs
							ret.clear2(); 
							comp.getTerms().set(1, ret);
						} else {
							comp.removeTerm(1); 
							if(!comp.getTerm(0).getFraction().equals(number)) {
								if(MathUtils.nearlyEquals(comp.getValue(), 1))
									return ret; 
								CompositeExpression comp1 = new CompositeExpression(comp, Operator.Multiplication); 
								comp1.addTerm(ret); 
								return comp1; 
							} else {
								
								MathNode combined = ret.add(comp.getTerm(0)); 
								if(combined != comp.getTerm(0) && combined != ret) {
									ret = combined; 
								} else if(combined == comp.getTerm(0)) {
									ret = comp.getTerm(0); 
								}
								if(ret != null) {
									comp.getTerms().set(0, ret); 
								} else {
									comp.getTerms().clear(); 
								}
							}
						}
						comp.reset(); 
						return comp; 
					}
					
				} else if(comp.getFraction().equals(number) && comp.getOperator() == Operator.Multiplication){
					// Adds this into the first factor with an equal coefficient; a sum near 1
					// removes that factor, otherwise replaces it.
					for(int i = 0; i < comp.getTermCount(); i++) {
						if(comp.getTerm(i).getFraction().equals(number)) {
							MathNode ret = add(comp.getTerm(i));
							if(ret == comp.getTerm(i) || ret == this) {
								if(ret == comp.getTerm(i))
									ret = comp.getTerm(i); 
								else 
									ret = this; 
							}
							if(ret == null)
								ret = this; 
							if(MathUtils.nearlyEquals(ret.getValue(), 1)) {
								comp.removeTerm(i);
								
							} else {
								comp.getTerms().set(i, ret); 
							}
							comp.reset(); 
							return comp; 
						}
					}
					return productWith(expr); 
					
				} else if(comp.getFraction().equals(number) && comp.getOperator() == Operator.Addition) {
					
					// Both coefficients are set to 1 while a clone of this is added into each
					// term; a term keeps its place when the sum is null, near 1 or the term
					// itself. comp's coefficient is restored, but this keeps 1.
					Fraction frac2 = comp.getFraction().clone(); 
					setRange(new Fraction(1));
					comp.setRange(new Fraction(1));
					for(int i = 0; i < comp.getTermCount(); i++) {
						
						MathNode term = comp.getTerm(i); 
						MathNode ret = term.add(this.clone()); 
						
						if(ret == null)
							continue; 
						if(MathUtils.nearlyEquals(term.getValue(), 1)) {
							if(!MathUtils.nearlyEquals(ret.getValue(), 1))
								comp.getTerms().set(i, ret); 
						}else {
							if(MathUtils.nearlyEquals(ret.getValue(), 1)) {
								continue; 
							} else if(ret == term) {
								continue; 
							} else {
								comp.getTerms().set(i, ret); 
							}
						}
					}
					comp.setRange(frac2); 
					comp.reset(); 
					return comp; 
					
				} else {
					return productWith(expr); 
				}
			} else {
				return productWith(expr); 
			}
		}
		return expr;
	}
	
	@Override
	public MathNode multiply(Fraction fraction) {
		// Scales in place and returns null, so the caller keeps this node.
		number.multiply(fraction);
		return null;
	}

	@Override
	public MathNode divide(MathNode expr) {
		// Delegates to addWith with swap false, so this comes before expr.
		return addWith(expr, false); 
	}
	
	@Override
	public ArrayList getChildren() {
		// Lists aliases, or the name when there are none, then power tags unless hidden, then
		// color tags when accept supplied a color.
		ArrayList list = new ArrayList(); 
		if(aliases == null) {
			list.add(toString()); 
		} else {
			list.addAll(Arrays.asList(aliases)); 
		}
		if(!hidden) ExprTags.addPowerTags(this, list);
		if(context != null)
			ExprTags.addColorTags(context, list); 
		return list; 
	}

	@Override
	public void setEditable(boolean editable) {
		hidden = editable;
	}

	@Override
	public boolean isRoot() {
		return hidden;  
	}

	@Override
	public double evaluate() {
		return 1; 
	}
	
	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean isNumber() {
		return number.needsSimplify(); 
	}

	@Override
	public boolean isZero() {
		// False even for a zero coefficient; getValue reports that case.
		return false;
	}	
	
	@Override
	public MathNode substitute(String var, MathNode value) {
		// Returns a clone of value scaled by this coefficient, so substituting y into 3 x gives 3
		// y; another name returns this itself.
		if(getName().equals(var)) {
			value = value.clone(); 
			value.getFraction().multiply(number); 
			return value; 
		}
		return this;  
	}

	@Override
	public void accept(PlotColor color) {
		context = color; 
	}

}
