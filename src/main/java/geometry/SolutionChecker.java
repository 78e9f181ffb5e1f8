/*
 * Accepts an Equation's two sides only if their difference holds x or y, matches x and y in the
 * first power, each side holds x and y only in powers 1 to 12, and the sign test passes. A last
 * step replaces y with x, simplifies, and requires a first-power match in x again.
 */
package geometry;

import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.MathNode;
import math.Symbol;

public class SolutionChecker {
	
	/**
	 * Supplies both sides through getLhs and getRhs; the x and y symbols are created once per
	 * checker.
	 */
	Equation points;
	Symbol xVariable;
	Symbol yVariable;
	
	public SolutionChecker( Equation points ) {
		this.points = points;
		this.xVariable = new Symbol( "x" );
		this.yVariable = new Symbol( "y" );
	}

	private boolean isValidIn( MathNode side, String name ) {
		// Accepts powers of the variable from 1 to 12
		return ExprUtils.matchesVariable( side, name, new Fraction( 1 ), new Fraction( 2 ), new Fraction( 3 ), new Fraction( 4 ), new Fraction( 5 ), new Fraction( 6 ), new Fraction( 7 ), new Fraction( 8 ), new Fraction( 9 ), new Fraction( 10 ), new Fraction( 11 ), new Fraction( 12 ) );
	}
	
	public boolean isSolutionValid() {
		MathNode root = CompositeExpression.difference( points.getLhs(), points.getRhs() );
		
		if ( !CompositeExpression.containsSymbol( root, xVariable ) && !CompositeExpression.containsSymbol( root, yVariable ) )
			return false;
		else if ( !ExprUtils.matchesVariable( root, xVariable.getName(), new Fraction( 1 ) ) || !ExprUtils.matchesVariable( root, yVariable.getName(), new Fraction( 1 ) ) )
			return false;
		else if ( !isValidIn( points.getLhs(), xVariable.getName() ) || !isValidIn( points.getRhs(), xVariable.getName() ) || !isValidIn( points.getLhs(), yVariable.getName() ) || !isValidIn( points.getRhs(), yVariable.getName() ) )
			return false;
		else if ( !ExprUtils.isPositive( points.getLhs() ) && ExprUtils.isPositive( points.getRhs() ) )
			return false;
		else {
			// Substitute y with x and simplify
			root = root.substitute( yVariable.getName(), xVariable.clone() );
			root.reset();
			return ExprUtils.matchesVariable( root, xVariable.getName(), new Fraction( 1 ) );
		}
	}
}
