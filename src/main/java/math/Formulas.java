package math;

import math.CompositeExpression.Operator;
import math.TrigFunction.TrigKind;

public abstract class Formulas {
	
	/**
	 * Returns null, not a type, when the sides cannot form a triangle, so callers must check for
	 * null before switching on the result.
	 */
	public static TriangleType classifyTriangle(double a, double b, double c){
		
		if(!isValidTriangle(a, b, c))
			return null;
		
		// The largest side stands opposite the largest angle, so only its square is compared with
		// the sum of the other two squares.
		double hypo = Math.max(Math.max(a, b), c);
		double sumSqr;
		
		// Exact equality against the max is sound because hypo is one of a, b or c; with ties the
		// first match wins, and either choice gives the same sum.
		if(a == hypo){
			sumSqr = b*b + c*c;
		}else if(b == hypo){
			sumSqr = a*a + c*c;
		}else{
			sumSqr = a*a + b*b;
		}
		
		// The tolerance comparison lets sides like 3, 4, 5 computed in floating point still
		// classify as Right (25 against 9 + 16).
		if(MathUtils.nearlyEquals(hypo*hypo, sumSqr)){
			return TriangleType.Right;
		}else if(hypo*hypo < sumSqr){
			return TriangleType.Acute;
		}else{
			return TriangleType.Obtuse;
		}
		
	}

	/**
	 * Law of Cosines expression : 
	 *    (a^2 + b^2 - c^2)/(2*a*b)
	 * @param a	a
	 * @param b	b
	 * @param c	c
	 * @return expression (a^2 + b^2 - c^2)/(2*a*b)
	 */
	public static MathNode lawOfCosinesDiff(MathNode a, MathNode b, MathNode c) {
		// The -c^2 term is built as a product with -1 because the sum node only adds terms.
		CompositeExpression nSq = new CompositeExpression(CompositeExpression.power(a, new Fraction(2)), Operator.Addition); 
		nSq.addTerm(CompositeExpression.power(b, new Fraction(2))); 
		nSq.addTerm(CompositeExpression.product( new FractionExpression(-1), CompositeExpression.power(c, new Fraction(2)))); 
		CompositeExpression nSq2a = new CompositeExpression(new FractionExpression(2), Operator.Multiplication); 
		// a and b are cloned here since they already sit inside the numerator powers, and one node
		// should not be shared by two parents.
		nSq2a.addTerm(a.clone());
		nSq2a.addTerm(b.clone()); 
		// Each sub-expression is reset before it is nested, and the outer quotient is reset again
		// at the end.
		nSq2a.reset(); 
		CompositeExpression e = new CompositeExpression(nSq, Operator.Division); 
		e.addTerm(nSq2a); 
		e.reset(); 
		return e; 
	}
	
	/**
	 * Expression : 
	 * 	(a^2 + b^2)/2
	 *  
	 * @param a
	 * @param b
	 * @return expression (a^2 + b^2)/2
	 */
	public static MathNode sumOfSquares(MathNode a, MathNode b) {
		
		CompositeExpression nSq = new CompositeExpression(CompositeExpression.power(a, new Fraction(2)), Operator.Addition);
		nSq.addTerm(CompositeExpression.power(b, new Fraction(2))); 
		nSq.reset(); 
		// Halving is applied to the finished sum so the result reads (a^2 + b^2)/2; e.g. a = 3, b
		// = 4 gives 12.5.
		nSq.multiply(new Fraction(1, 2)); 
		return nSq; 
	}
	
	/**
	 * Sine expression : 
	 *    a / (2*sin(b°))
	 * @param a
	 * @param b
	 * @return expression 
	 */
	public static MathNode divideBySine(MathNode a, MathNode b) {
		// The angle argument is taken in degrees and converted to radians before the sine is
		// built.
		CompositeExpression angle = TrigFunction.degreesToRadians(b); 
		TrigFunction sine = new TrigFunction(TrigKind.Sin, angle); 
		
	    CompositeExpression div = new CompositeExpression(a.clone(), Operator.Division); 
	    FractionExpression two = new FractionExpression(2); 
	    div.addTerm(CompositeExpression.product(two, sine)); 
	    div.reset(); 
	    return div; 
	}
	
	/**
	 * Trigonometric expression : 
	 *    a / fun(b°)
	 * @param a
	 * @param b
	 * @param fun trigonometric function type
	 * @return expression a / fun(b°)
	 */
	public static MathNode divideByFunction(MathNode a, MathNode b, TrigKind fun) {
		CompositeExpression angle = TrigFunction.degreesToRadians(b); 
		TrigFunction trig = new TrigFunction(fun, angle); 

	    // The numerator is cloned so the returned quotient does not share the caller's node.
	    CompositeExpression div = new CompositeExpression(a.clone(), Operator.Division); 
	    div.addTerm(trig); 
	    div.reset(); 
	    return div; 
	}	
	
	/**
	 * Expression : 
	 *    (a^2 - 2*b) / 2
	 * @param a
	 * @param b
	 * @return expression (a^2 - 2*b) / 2
	 */
	
	public static MathNode differenceQuotient(MathNode a, MathNode b) {
		CompositeExpression nSq = new CompositeExpression(CompositeExpression.power(a, new Fraction(2)), Operator.Addition);
		// b is cloned before doubling because multiply changes its node in place; this keeps the
		// caller's b unchanged.
		MathNode b2 = b.clone(); 
		b2.multiply(new Fraction(2)); 
		// Negation is done by multiplying by -1, giving a^2 + (-2b) before halving; e.g. a = 4, b
		// = 3 gives (16 - 6)/2 = 5.
		MathNode cSq = CompositeExpression.product(b2, new FractionExpression(new Fraction(-1))); 
		nSq.addTerm(cSq); 
		nSq.reset(); 
		nSq.multiply(new Fraction(1, 2)); 
		return nSq;
	}


	
	
	/**
	 * Trigonometric expression : 
	 *    a * fun(b°)
	 * @param a
	 * @param b
	 * @param fun trigonometric function type
	 * @return expression 
	 */public static MathNode applyFunction( MathNode a, MathNode b, TrigKind fun) {
		CompositeExpression angle = TrigFunction.degreesToRadians(b); 
		TrigFunction trig = new TrigFunction(fun, angle); 
	    CompositeExpression c = CompositeExpression.product(a, trig); 
	    return c; 
	}
	
	/**
	 * Trigonometric expression : 
	 *    a * fun(b°)
	 * @param a
	 * @param b
	 * @param fun trigonometric function type
	 * @return expression 
	 */
public static MathNode applyFunctionTo(MathNode a, MathNode b, TrigKind fun) {
	
		CompositeExpression angle = TrigFunction.degreesToRadians(b); 
		TrigFunction trig = new TrigFunction(fun, angle); 
		
	    CompositeExpression p = CompositeExpression.product(a, trig);
	    return p; 
}

	
	
	/**
	 * Cosine expression : 
	 *    (a^2 + b^2 - 2*a*b*cos( c° )) / 2
	 * @param a
	 * @param b
	 * @param c
		* @return expression
	 */
public static MathNode cosineSum(
		MathNode a, 
		MathNode b, 
		MathNode c) { 
	CompositeExpression angle = TrigFunction.degreesToRadians(c); 
	TrigFunction cosine = new TrigFunction(TrigKind.Cos, angle); 
	
	CompositeExpression expr = new CompositeExpression(CompositeExpression.power(a, new Fraction(2)), 
			Operator.Addition); 
	expr.addTerm(CompositeExpression.power(b, new Fraction(2))); 
	
	// The -2 coefficient carries the minus sign, so the outer node stays an addition: a^2 + b^2 +
	// (-2*a*b*cos c).
	CompositeExpression times = new CompositeExpression(new FractionExpression(-2), Operator.Multiplication); 
	// Clones are needed because a and b already appear inside the squared terms.
	times.addTerm(a.clone()); 
	times.addTerm(b.clone()); 
	times.addTerm(cosine); 
	
	times.reset(); 
	expr.addTerm(times);
	expr.reset(); 
	// e.g. a = 3, b = 4, c = 90 degrees gives (9 + 16 - 0)/2 = 12.5.
	expr.multiply(new Fraction(1, 2)); 
	
	return expr; 
}


/**
 * Expression : 
 *    (a^2 + b^2 - 2*a*b*c) / 2
 * @param a
 * @param b
 * @param c
 * @return expression
 */
public static MathNode cosineProduct(MathNode a, MathNode b, MathNode c) {
	CompositeExpression expr = new CompositeExpression(CompositeExpression.power(a, new Fraction(2)), 
			Operator.Addition); 
	expr.addTerm(CompositeExpression.power(b, new Fraction(2))); 
	
	// Same shape as cosineSum, but the third factor is used as given instead of as a cosine of
	// degrees.
	CompositeExpression times = new CompositeExpression(new FractionExpression(-2), Operator.Multiplication); 
	times.addTerm(a.clone()); 
	times.addTerm(b.clone()); 
	// c is added without a clone, so the result shares that node with the caller.
	times.addTerm(c); 
	
	times.reset(); 
	expr.addTerm(times);
	expr.reset(); 
	expr.multiply(new Fraction(1, 2)); 
	return expr; 
}


/**
 * Sine expression : 
 *    2*b*sin(a°)
 * @param a
 * @param b
 * @return expression
 */public static MathNode sineScaled( MathNode a, MathNode b) {
	CompositeExpression angle = TrigFunction.degreesToRadians(a); 
	TrigFunction sine = new TrigFunction(TrigKind.Sin, angle); 
	MathNode product = CompositeExpression.productOfThree(new FractionExpression(2), b, sine); 
	return product; 
}

/**
 * Sine expression : 
 *    a sin(b°) / sin(c°) 
 * @param a
 * @param b
 * @param c
 * @return expression
 */
public static MathNode divideSines( 
		MathNode a, 
		MathNode b, 
		MathNode c) { 
	
	// Both angles are converted from degrees before their sines are taken.
	CompositeExpression angle1 = TrigFunction.degreesToRadians(b); 
	CompositeExpression angle2 = TrigFunction.degreesToRadians(c); 
	TrigFunction sin1 = new TrigFunction(TrigKind.Sin, angle1); 
	TrigFunction sin2 = new TrigFunction(TrigKind.Sin, angle2); 
	
	CompositeExpression mult2 = CompositeExpression.product(a, sin1); 
	// The quotient wraps the product, giving (a*sin b)/sin c rather than a*(sin b/sin c).
	mult2 = CompositeExpression.quotient(mult2, sin2); 
	mult2.reset(); 
	return mult2; 
}

	
	/**
	 * return true if the longest of the three sides is shorter than the sum of the other two
	 * @param a
	 * @param b
	 * @param c
	 * @return 
	 */
	public static boolean isValidTriangle(double a, double b, double c){
		
		// A side equal to the sum of the others is rejected by the strict comparisons, so
		// degenerate flat triangles are invalid.
		double hypo = Math.max(Math.max(a, b), c);
		
		if(a == hypo)
			return a < b + c;
		if(b == hypo)
			return b < a + c;
		return c < a + b;
		
	}


	// The formulas above under the names that the figure solvers call.
	public static MathNode applyTrig(MathNode a, MathNode b, TrigKind fun) {
		return applyFunctionTo(a, b, fun);
	}

	public static MathNode inverseValue(MathNode a, MathNode b, TrigKind fun) {
		return applyFunctionTo(a, b, fun);
	}

	public static MathNode circumradiusFromAngle(MathNode a, MathNode b, TrigKind fun) {
		return divideByFunction(a, b, fun);
	}

	public static MathNode hypotenuse(MathNode a, MathNode b) {
		return sumOfSquares(a, b);
	}
}
