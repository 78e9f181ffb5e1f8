/*
 * Static queries over MathNode trees, plus one mutator. Each recurses through CompositeExpression
 * terms and tests FractionExpression or Symbol leaves. The root flag read through isRoot drives
 * anyHidden, mixedHidden and clearHidden, and clearHidden changes that flag. The other methods
 * check variables, coefficients, sign and numeric equality. collectVariableTerms produces a list
 * of Fraction factors for each occurrence of a variable, and matchesVariable reduces those lists
 * and checks them against the allowed coefficients.
 */
package math;

import java.util.ArrayList;

public abstract class ExprUtils {

	/**
	 * Compares numerically through evaluate, so structurally different trees with nearly the same
	 * value count as equal.
	 */
	public static boolean equalValues(MathNode mn1, MathNode mn2) {
		return MathUtils.nearlyEquals(mn1.evaluate(), mn2.evaluate());
	}

    /**
     * Returns a boolean indicating whether an expression contains a certain variable.
     * @param mn the expression to check
     * @param var the variable whose presence is to be checked for
     * @return a boolean indicating whether the expression contains var
     */
	public static boolean containsVariable(MathNode mn, String var) {
		if (mn instanceof Symbol)
			return ((Symbol)mn).getName().equals(var);
		// An undefined fraction, alone or nested in single-term composites, is answered false at
		// once.
		if (isTrivialWrapper(mn))
			return false;
		if (mn instanceof CompositeExpression) {
			CompositeExpression comp = (CompositeExpression)mn;
			int maxi = comp.getTermCount();
			boolean found = false;
			// Stops at the first term that contains var; any node that is neither a Symbol nor a
			// composite yields false.
			for (int i=0; i<maxi && !found; ++i) {
				if (containsVariable(comp.getTerm(i), var))
					found = true;
			}
			return found;
		}
		return false;
	}

    /**
     * Groups the terms of an expression that contain a given variable.
     * @param mn the expression to check
     * @param var the variable to search for
     * @return a list describing the variable terms
     */
	public static ArrayList collectVariableTerms(MathNode mn, String var) {
		// Each entry is a list of Fraction factors for one occurrence of var: the symbol's own
		// fraction first, then factors added by each enclosing composite. Null comes back when a
		// lone symbol, an empty composite or a single-term composite lacks var, but a multi-term
		// composite without a match gives an empty list. Example: a one-term composite with
		// fraction 2 around x with fraction 1 gives [[1, 2]].
		ArrayList mnArray = new ArrayList();
		if (mn instanceof Symbol) {
			Symbol sym = (Symbol)mn;
			if (sym.getName().equals(var)) {
				ArrayList mnCoeff = new ArrayList();
				mnCoeff.add(sym.getFraction().clone());
				mnArray.add(mnCoeff);
				return mnArray;
			}
			else
				return null;
		} else if (mn instanceof CompositeExpression) {
			CompositeExpression comp = (CompositeExpression)mn;
			if (comp.getTermCount() == 0)
				return null;
			if (comp.getTermCount() != 1) {
				int maxi = comp.getTermCount();
				for (int i=0; i<maxi; ++i) {
					ArrayList tmpArray = collectVariableTerms(comp.getTerm(i), var);
					if (tmpArray != null && tmpArray.size() > 0) {
						int maxi2 = tmpArray.size();
						for (int j = 0; j<maxi2; ++j) {
							ArrayList tmpList = (ArrayList)tmpArray.get(j);
							// In a division, terms after the first are divisors, so odd indices
							// (where i+1 is even) get an extra -1 factor. For example, x found at
							// index 1 of a / x records [1, -1].
							if (comp.getOperator() == CompositeExpression.Operator.Division && (i+1)%2 == 0) {
								tmpList.add(new Fraction(-1));
							}
							// A composite fraction nearly equal to 1 adds no factor, which keeps
							// the lists short for matchesVariable.
							if (!MathUtils.nearlyEquals(comp.getFraction().toDouble(), 1))
								tmpList.add(comp.getFraction().clone());
							mnArray.add(tmpList);
						}

					}
				}
				return mnArray;
			}
			else {
				MathNode mn2 = comp.getTerm(0);
				ArrayList mnCoeff = new ArrayList();
				if (mn2 instanceof Symbol) {
					Symbol sym = (Symbol)mn2;
					if (sym.getName().equals(var)) {
						mnCoeff.add(sym.getFraction().clone());
						if (!MathUtils.nearlyEquals(comp.getFraction().toDouble(), 1)) {
							mnCoeff.add(comp.getFraction().clone());
						}
						mnArray.add(mnCoeff);
						return mnArray;
					}
				} else if (mn2 instanceof CompositeExpression) {
					ArrayList tmpArray = collectVariableTerms(mn2, var);
					if (tmpArray != null && tmpArray.size() > 0) {
						if (!MathUtils.nearlyEquals(comp.getFraction().toDouble(), 1)) {
							int maxi2 = tmpArray.size();
							for (int j = 0; j<maxi2; ++j) {
								ArrayList tmpList = (ArrayList)tmpArray.get(j);
								tmpList.add(comp.getFraction().clone());
							}
						}
						return tmpArray;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * True when any FractionExpression reached through composites reports isRoot; other leaves
	 * count as not hidden. The loop stops once found is true, so a recursive true is never
	 * overwritten by a later false.
	 */
	public static boolean anyHidden(MathNode... mnArgs) {
		boolean found = false;
		for (int i=0;i<mnArgs.length && !found; ++i) {
			MathNode mn = mnArgs[i];
			if (mn instanceof FractionExpression) {
				FractionExpression frac = (FractionExpression)mn;
				if (frac.isRoot())
					found= true;
			} else if (mn instanceof CompositeExpression) {
				CompositeExpression comp = (CompositeExpression)mn;
				if (comp.getTermCount() > 0) {
					MathNode mnArr[] = new MathNode[comp.getTermCount()];
					comp.getTerms().toArray(mnArr);
					found = anyHidden(mnArr);
				}
			}
		}
		return found;
	}
	
	/**
	 * Needs both kinds somewhere across all arguments: a root-flagged fraction and a non-root,
	 * non-number, defined fraction whose numerator's denominator is not 1. The flags accumulate,
	 * so separate arguments may supply each one, and the loop exits as soon as both are set.
	 */
	public static boolean mixedHidden(MathNode... mnArgs) {
		boolean hiddenFound = false;
		boolean found = false;
		boolean simple = false;
		for (int i=0; i<mnArgs.length && !(hiddenFound && simple); ++i) {
			MathNode mn = mnArgs[i];
			if (mn instanceof FractionExpression) {
				FractionExpression frac = (FractionExpression)mn;
				if (frac.isRoot())
					hiddenFound = true;
				else if (!frac.isNumber() && !frac.isUndefined() && frac.getNumerator().getDenominator() != 1)
					simple = true;
			} else if (mn instanceof CompositeExpression) {
				CompositeExpression comp = (CompositeExpression)mn;
				if (comp.getTermCount() > 0) {
					MathNode mnArr[] = new MathNode[comp.getTermCount()];
					comp.getTerms().toArray(mnArr);
					if (!hiddenFound) {
						hiddenFound = anyHidden(mnArr);	
					}
					if (!simple)
						simple = anyNonUnitVisible(mnArr);	
				}
			}
		}
		if (hiddenFound && simple) {
			found = true;
		}	
		return found;
	}
	
	public static boolean anyNonUnitVisible(MathNode... mnArgs) {
		boolean found = false;
		for (int i=0;i<mnArgs.length && !found; ++i) {
			MathNode mn = mnArgs[i];
			if (mn instanceof FractionExpression) {
				FractionExpression frac = (FractionExpression)mn;
				if (!frac.isRoot() && !frac.isNumber() && !frac.isUndefined() && frac.getNumerator().getDenominator() != 1)
					found = true;
			} else if (mn instanceof CompositeExpression) {
				CompositeExpression comp = (CompositeExpression)mn;
				if (comp.getTermCount() > 0) {
					MathNode mnArr[] = new MathNode[comp.getTermCount()];
					comp.getTerms().toArray(mnArr);
					found = anyNonUnitVisible(mnArr);
				}
			}
		}
		return found;
	}
	
	/**
	 * True only for an undefined FractionExpression or a chain of single-term composites ending in
	 * one. A composite with zero or several terms, and every other node, gives false.
	 */
	public static boolean isTrivialWrapper(MathNode mn) {
		boolean nullTerm = true;
		
		if (mn instanceof FractionExpression && ((FractionExpression)mn).isUndefined())
			nullTerm = true;
		else if (mn instanceof CompositeExpression) {
			CompositeExpression comp = (CompositeExpression)mn;
			if (comp.getTermCount() != 1)
				nullTerm = false;
			else
				nullTerm = isTrivialWrapper(comp.getTerm(0));
		} else 
			nullTerm = false;
		
		return nullTerm;
	}
	
	/**
	 * Any node that is not a FractionExpression or CompositeExpression counts as positive. A
	 * division is rejected if any divisor after the first term is zero.
	 */
	public static boolean isPositive(MathNode mn) {
		if (mn instanceof FractionExpression) {
			FractionExpression frac = (FractionExpression)mn;
			if (frac.isUndefined() || frac.getNumerator().getDenominator() == 0)
				return false;
		} else if (mn instanceof CompositeExpression) {
			CompositeExpression comp = (CompositeExpression)mn;
			if (comp.getTermCount() == 1)
				return isPositive(comp.getTerm(0));
			int maxi = comp.getTermCount();
			for (int i = 0;i<maxi; ++i) {
				if (!isPositive(comp.getTerm(i)))
					return false;
			}
			if (comp.getOperator() == CompositeExpression.Operator.Division && maxi > 1) {
				for (int i = 1; i < maxi; ++i) {
					if (comp.getTerm(i).isZero())
						return false;
				}
			}
		}
		return true;
	}

    /**
     * Clears the hidden flag of every fraction term in the expressions.
     * @param mnArgs list of top-level expressions.
     */
	public static void clearHidden(MathNode... mnArgs) {
		// Calls setEditable(false) only on root-flagged fractions reached through composites. For
		// PiTerm, setEditable writes the same flag that isRoot reads.
		for (int i=0;i<mnArgs.length;++i) {
			MathNode mn = mnArgs[i];
			if (mn instanceof FractionExpression) {
				FractionExpression frac = (FractionExpression)mn;
				if (frac.isRoot())
					frac.setEditable(false);
			} else if (mn instanceof CompositeExpression) {
				CompositeExpression comp = (CompositeExpression)mn;
				if (comp.getTermCount() > 0) {
					MathNode mnArr[] = new MathNode[comp.getTermCount()];
					comp.getTerms().toArray(mnArr);
					clearHidden(mnArr);
				}
			}
		}
	}

    /**
     * Determines whether an expression matches a linear expression of a single variable
     * with given allowed coefficients.
     * @param mn the expression to check
     * @param var the variable name
     * @param allowed the allowed variable coefficients
     * @return a boolean indicating whether the expression is valid
     */
	public static boolean matchesVariable(MathNode mn, String var, Fraction... allowed) {
		// Starts true, so an expression without var (a null or empty list) matches. In each
		// occurrence list with several factors, factors nearly equal to 1 are dropped, and if none
		// remain the single factor 1 is used: [1, 2] becomes [2] and [1, 1] becomes [1]. A single
		// remaining factor must equal one of allowed through Fraction.equals, and an empty allowed
		// list accepts any value.
		boolean found = true;
		ArrayList mnArray = collectVariableTerms(mn, var);
		if (mnArray != null && mnArray.size() != 0) {
			int maxi = mnArray.size();
			for (int i = 0; i< maxi; ++i) {
				ArrayList mnCoeff = (ArrayList)mnArray.get(i);
				ArrayList mnCoeffTmp = new ArrayList();
				if (mnCoeff.size() > 1) {
					int maxi2 = mnCoeff.size();
					for (int j = 0; j<maxi2; ++j) {
						Fraction frac = (Fraction)mnCoeff.get(j);
						if (!MathUtils.nearlyEquals(frac.toDouble(), 1)) {
							mnCoeffTmp.add(frac);
						}
					}
					if (mnCoeffTmp.size() == 0) {
						mnCoeffTmp.add(new Fraction(1));
					}
					mnCoeff = mnCoeffTmp;
				}
				if (mnCoeff.size() == 1) {
					boolean error = true;
					if (allowed.length == 0) { // no allowed checking
						error = false;
					}
					for (int j = 0; j<allowed.length && error ; ++j) {
						if (allowed[j].equals(mnCoeff.get(0)))
							error = false;
					}
					if (error)
						found = false;
				} else if (mnCoeff.size() == 2 && ((Fraction)mnCoeff.get(0)).isOne()) { // multiplication coefficient;
					boolean error = true;
					if (allowed.length == 0) { // no allowed checking
						error = false;						
					}
					for (int j = 0; j<allowed.length && error ; ++j) {
						if (allowed[j].equals(mnCoeff.get(1)))
							error = false;						
					}
					if (error)
						found = false;
				} else { // error
					found = false;
				}
			}
		}
		return found;
	}
}
