/*
 * A symbolic expression node: an ordered list of MathNode terms, an Operator saying whether they
 * are multiplied, added or divided left to right, and an exponent Fraction (the coefficient field,
 * read by getFraction) over the whole. getValue folds the terms by operator and applies the
 * exponent. reset runs simplifyAround, which flattens nested nodes, merges pairs of terms through
 * the children's add (the product step) and divide (the sum step), and reduces quotients. Static
 * helpers build simplified products, sums and powers from clones, classify node shapes and extract
 * symbol coefficients. Most instance methods change the node and its children in place, so shared
 * nodes are cloned first.
 */
package math;

import app.formula.PlotColor;
import java.util.ArrayList;

/**
 * Cloneable lets clone start from super.clone. clone then gives the copy its own list of cloned
 * terms and a cloned exponent, so the copy can be simplified without touching the source.
 */
public class CompositeExpression implements Cloneable, MathNode
{
    /**
     * Chooses how getValue folds the terms. Multiplication starts at 1 and multiplies. Addition
     * starts at 0 and adds. Division takes the first term and divides it by each later one in
     * turn.
     */
    public static enum Operator
    {
         Multiplication //multiply terms together
        ,Addition       //add terms together
        ,Division       //divide the first term by the others
    }

    /**
     * When set through setEditable, getChildren prints the node's numeric value as one token
     * instead of its structure; isRoot reports this flag.
     */
    private boolean             verbatim;
    /**
     * The colour given to accept; getChildren wraps the tokens in colour tags only when it is
     * non-null.
     */
    private PlotColor           style;
    /**
     * The operands in order. Order matters for Division (index 0 is the dividend) and for display.
     * getTerms, setTerms and adoptFrom share this list by reference rather than copying it.
     */
    private ArrayList<MathNode> terms = new ArrayList<>();
    /**
     * The default is a product, so a new empty node has the value 1 in getValue, and getChildren
     * prints "1" for it.
     */
    private Operator            operator = Operator.Multiplication;
    /**
     * Exponent of the whole node, 1 by default. It is changed in place by multiply, adoptFrom and
     * reset2, so a Fraction handed in through setRange or a constructor is shared with the caller.
     */
    private Fraction            coefficient = new Fraction(1L);

    //Multiplies copies of a and b and simplifies the result.
    public static MathNode productOf(MathNode a, MathNode b)
    {
        // The clone keeps a unchanged. add on the clone may absorb b in place and return null, or
        // it may return a different node that holds the product.
        MathNode t = a.clone();
        MathNode s = t.add(b.clone());
        // A non-null result replaces t; a null result means t itself now holds the product.
        if (s != null) t = s;
        // The merged result is simplified before it is returned.
        t.reset();

        return t;
    }

    /**
     * Left-associative: (a·b)·c. Each step clones its inputs, so the intermediate product is a
     * throwaway copy.
     */
    public static MathNode productOf3(MathNode a, MathNode b, MathNode c)
    {
        return productOf(productOf(a, b), c);
    }

    public static MathNode checkedProduct(MathNode a, MathNode b)
    {
        MathNode t = a.clone();
        MathNode u = b.clone();

        // The product is built from copies of a and b, so neither argument is changed.
        CompositeExpression p = new CompositeExpression(t, Operator.Multiplication);
        p.appendTerm(u);

        // The overflow check reads the raw product's value before any simplification, so the
        // exception leaves both arguments untouched.
        if (MathUtils.isOverflow(p.getValue())) throw new ArithmeticException();

        // Simplification runs only after the check has passed.
        p.reset();

        return p;
    }

    /**
     * Same shape as productOf, but divide is used as the combining step; within this class divide
     * builds or extends an Addition node. A null result means the sum was merged into t in place.
     */
    public static MathNode sumOf(MathNode a, MathNode b)
    {
        MathNode t = a.clone();
        MathNode s = t.divide(b.clone());
        if (s != null) t = s;
        t.reset();

        return t;
    }

    //Returns a minus b.
    public static MathNode subtract(MathNode a, MathNode b)
    {
        // Subtraction is a + (−1)·b; negatedCopy clones b, so b is not changed.
        return sumOf(a, negatedCopy(b));
    }

    //Sums three expressions.
    public static MathNode addThree(MathNode a, MathNode b, MathNode c)
    {
        return sumOf(sumOf(a, b), c);
    }

    //Returns a negated copy of the node.
    public static MathNode negatedCopy(MathNode n)
    {
        // Negation multiplies a clone of n by the number −1 through productOf, which also
        // simplifies the result.
        return productOf(n, new FractionExpression(-1L));
    }

    //Returns a simplified copy of n with its exponent scaled by f.
    public static MathNode scaledCopy(MathNode n, Fraction f)
    {
        // multiply(Fraction) changes the exponent of the clone in place. Any node it returns is an
        // extra factor that must be multiplied back onto t.
        MathNode t = n.clone();
        MathNode s = t.multiply(f);
        // A result that is an undefined number replaces the whole answer, so the caller sees the
        // undefined value instead of a partial power.
        if (s != null && s instanceof FractionExpression && ((FractionExpression) s).isUndefined()) return s;

        // An extra factor that is t itself, or that has the value 1, is dropped. Any other extra
        // factor is joined to t in a new product node.
        if (s != null && s != t && !MathUtils.nearlyEquals(s.getValue(), 1))
        {
            CompositeExpression r = new CompositeExpression(t, Operator.Multiplication);
            r.appendTerm(s);
            t = r;
        }

        // Simplify the power before returning it, whether or not an extra factor was added.
        t.reset();
        return t;
    }

    public static CompositeExpression quotient(MathNode a, MathNode b)
    {
        // No clone and no simplification: a and b themselves become the dividend and divisor, so a
        // later reset of the quotient changes them.
        CompositeExpression c = new CompositeExpression(a, Operator.Division);
        c.appendTerm(b);

        return c;
    }

    //Multiplies copies of a and b into one product node and simplifies it in place.
    public static CompositeExpression product(MathNode a, MathNode b)
    {
        // Both inputs are cloned. reset may still replace the node's operator and terms (for
        // example through adoptFrom), but the returned object is always this CompositeExpression.
        CompositeExpression p = new CompositeExpression(a.clone(), Operator.Multiplication);
        p.appendTerm(b.clone());
        p.reset();

        return p;
    }

    // The callers name these operations in several ways; each name below stands for one of the
    // operations above. A Fraction as the second argument is an exponent, a node is a factor.
    public static CompositeExpression scaleBy(MathNode a, MathNode b) { return product(a, b); }
    /**
     * The two-argument node forms map to product or productOf, so they always clone their inputs.
     */
    public static CompositeExpression multiply(MathNode a, MathNode b) { return product(a, b); }
    public static MathNode scale(MathNode a, MathNode b) { return productOf(a, b); }
    public static MathNode combine(MathNode a, MathNode b) { return productOf(a, b); }
    public static MathNode multiplyOf(MathNode a, MathNode b) { return productOf(a, b); }
    public static MathNode multiplyNodes(MathNode a, MathNode b) { return productOf(a, b); }
    public static MathNode multiplyBy(MathNode a, MathNode b) { return productOf(a, b); }
    /**
     * The three-argument forms multiply left to right through productOf3.
     */
    public static MathNode product(MathNode a, MathNode b, MathNode c) { return productOf3(a, b, c); }
    public static MathNode multiply(MathNode a, MathNode b, MathNode c) { return productOf3(a, b, c); }
    public static MathNode productOfThree(MathNode a, MathNode b, MathNode c) { return productOf3(a, b, c); }
    public static MathNode multiplyAll(MathNode a, MathNode b, MathNode c) { return productOf3(a, b, c); }
    /**
     * These names all reach sumOf, which clones both inputs and uses divide as the sum step.
     */
    public static MathNode sum(MathNode a, MathNode b) { return sumOf(a, b); }
    public static MathNode add(MathNode a, MathNode b) { return sumOf(a, b); }
    public static MathNode sumOfTwo(MathNode a, MathNode b) { return sumOf(a, b); }
    public static MathNode plus(MathNode a, MathNode b) { return sumOf(a, b); }
    public static MathNode sum(MathNode a, MathNode b, MathNode c) { return addThree(a, b, c); }
    public static MathNode sumOf(MathNode a, MathNode b, MathNode c) { return addThree(a, b, c); }
    public static MathNode sumOfThree(MathNode a, MathNode b, MathNode c) { return addThree(a, b, c); }
    public static MathNode sumAll(MathNode a, MathNode b, MathNode c) { return addThree(a, b, c); }
    public static MathNode add(MathNode a, MathNode b, MathNode c) { return addThree(a, b, c); }
    /**
     * The difference forms compute a + (−1)·b through subtract.
     */
    public static MathNode difference(MathNode a, MathNode b) { return subtract(a, b); }
    public static MathNode differenceOf(MathNode a, MathNode b) { return subtract(a, b); }
    public static MathNode subtractNodes(MathNode a, MathNode b) { return subtract(a, b); }
    public static MathNode negate(MathNode n) { return negatedCopy(n); }
    public static MathNode negated(MathNode n) { return negatedCopy(n); }
    public static MathNode negatedOf(MathNode n) { return negatedCopy(n); }
    public static MathNode negative(MathNode n) { return negatedCopy(n); }
    /**
     * Each Fraction-taking name passes f to scaledCopy as the factor for the exponent, whatever
     * the method is called; square(n, f) uses f, not 2.
     */
    public static MathNode power(MathNode n, Fraction f) { return scaledCopy(n, f); }
    public static MathNode powerOf(MathNode n, Fraction f) { return scaledCopy(n, f); }
    public static MathNode powerNodes(MathNode n, Fraction f) { return scaledCopy(n, f); }
    public static MathNode square(MathNode n, Fraction f) { return scaledCopy(n, f); }
    public static MathNode scale(MathNode n, Fraction f) { return scaledCopy(n, f); }
    public static MathNode multiply(MathNode n, Fraction f) { return scaledCopy(n, f); }
    public static MathNode divide(MathNode n, Fraction f) { return scaledCopy(n, f); }
    /**
     * These two return the quotient node without cloning a or b.
     */
    public static CompositeExpression divide(MathNode a, MathNode b) { return quotient(a, b); }
    public static CompositeExpression quotientOf(MathNode a, MathNode b) { return quotient(a, b); }
    /**
     * The Symbol form keeps only the coefficient of s; useLCD decides whether the result is
     * simplified with reset.
     */
    public static MathNode coefficientOf(MathNode a, Symbol s, boolean useLCD) { return extractCoefficient(a, s, useLCD); }

    // Tests under the names that the formatters call.
    public static boolean isSimpleExpr(MathNode n) { return isRootOrFraction(n); }
    public static boolean isRoot(MathNode n) { return isFractionalPower(n); }
    public static boolean isNumber(MathNode n) { return isRadicalProduct(n); }
    public static boolean isNaturalOrPi(MathNode n) { return isNonNegativeUnit(n); }
    public static boolean isSafeWithoutParens(MathNode n) { return isPositiveProduct(n); }

    /**
     * Both return the display tokens from stringsOf, which prints symbol-free nodes as a single
     * value.
     */
    public static String[] wrap(MathNode n) { return stringsOf(n); }
    public static String[] format(MathNode n) { return stringsOf(n); }
    /**
     * A node is treated as empty when ExprUtils.isTrivialWrapper says so; the same test marks
     * undefined terms elsewhere in this class.
     */
    public static boolean isEmptyNode(MathNode n) { return ExprUtils.isTrivialWrapper(n); }
    public static boolean isUndefinedExpr(MathNode n) { return containsAnySymbol(n); }
    public static boolean isUndefinedValue(MathNode n) { return containsAnySymbol(n); }

    // Tests and parts under the names that the equation solvers call.
    public static boolean containsSymbol(MathNode n, Symbol s) { return containsSymbolNamed(n, s); }
    public static boolean isSimpleTerm(MathNode n) { return isSimpleFactor(n); }
    public static boolean isBareVariable(MathNode n) { return isSimpleFactor(n); }
    public static boolean isEmptyTerm(MathNode n) { return isUnit(n); }
    public static boolean isNegated(MathNode n) { return isNegativeOddPower(n); }
    /**
     * Both names test isLinearIn, which counts the symbol's factors in products and checks each
     * summand.
     */
    public static boolean isSimplified(MathNode n, Symbol s) { return isLinearIn(n, s); }
    public static boolean isNormalized(MathNode n, Symbol s) { return isLinearIn(n, s); }
    public static boolean isPowerNode(MathNode n) { return isPowerLikeTerm(n); }
    public static boolean isRootNode(MathNode n) { return isRootLike(n); }
    public static boolean isFractionNode(MathNode n) { return isSimpleFraction(n); }
    public static boolean isConstantNode(MathNode n) { return isPrimitive(n); }
    public static boolean hasIntegerDenominators(MathNode n) { return isIntegerPower(n); }
    public static boolean hasExpressionDenominator(MathNode n) { return isDivision(n); }
    public static boolean hasConstantDenominators(MathNode n) { return isSpecialSum(n); }
    public static boolean hasDecimals(MathNode n) { return isMixedProduct(n); }
    /**
     * When the shape test fails, integerRoot returns 0, while integerFactorOf and productOfInts
     * return 1.
     */
    public static long integerDenominatorLcm(MathNode n) { return integerRoot(n); }
    public static long constantDenominatorLcm(MathNode n) { return integerFactorOf(n); }
    public static long decimalScale(MathNode n) { return productOfInts(n); }
    /**
     * These return the divisor or numerator of a rational or a quotient. For a quotient they
     * return its own terms, not copies.
     */
    public static MathNode expressionDenominator(MathNode n) { return rootBase(n); }
    public static MathNode numerator(MathNode n) { return numeratorRoot(n); }
    /**
     * Each strips the terms that depend on the symbol named s; the result is null when the whole
     * node depends on it.
     */
    public static MathNode constantPart(MathNode n, String s, boolean useLCD) { return removeSymbol(n, s, useLCD); }
    public static MathNode constantOf(MathNode n, String s, boolean useLCD) { return removeSymbol(n, s, useLCD); }
    public static MathNode constantTermOf(MathNode n, String s, boolean useLCD) { return removeSymbol(n, s, useLCD); }
    public static MathNode withoutVariable(MathNode n, String s, boolean useLCD) { return removeSymbol(n, s, useLCD); }

    public static MathNode subtractTerms(MathNode a, MathNode b) { return subtract(a, b); }
    public static MathNode combineSides(MathNode a, MathNode b) { return subtract(a, b); }
    public static MathNode addTo(MathNode a, MathNode b) { return sumOf(a, b); }
    public static MathNode addTerms(MathNode a, MathNode b, MathNode c) { return addThree(a, b, c); }
    public static CompositeExpression divideBy(MathNode a, MathNode b) { return quotient(a, b); }
    public static CompositeExpression divideOf(MathNode a, MathNode b) { return quotient(a, b); }
    public static MathNode withVariable(MathNode a, MathNode b) { return sumOf(a, b); }
    /**
     * Unlike square(n, f), this form always passes the factor 2.
     */
    public static MathNode square(MathNode n) { return scaledCopy(n, new Fraction(2)); }
    /**
     * min and max pick by numeric value; a null argument loses to any non-null one.
     */
    public static MathNode min(MathNode a, MathNode b) { return smaller(a, b); }
    public static MathNode max(MathNode a, MathNode b) { return larger(a, b); }
    /**
     * The product is built first and then negated, and each step clones, so a and b stay
     * unchanged.
     */
    public static MathNode negatedProduct(MathNode a, MathNode b) { return negatedCopy(productOf(a, b)); }
    public static MathNode removeTermsWith(MathNode a, String s) { return subtractFrom(a, s); }
    public static MathNode extractTerm(MathNode a, String s, boolean useLCD) { return removeSymbol(a, s, useLCD); }
    public static MathNode collectTermsNamed(MathNode a, String s, boolean useLCD) { return removeSymbol(a, s, useLCD); }
    public static MathNode collectTerms(MathNode a, Symbol s, boolean useLCD) { return extractCoefficient(a, s, useLCD); }
    /**
     * Multiplies a copy of a by a copy of the symbol through productOf.
     */
    public static MathNode extractVariable(MathNode a, Symbol s) { return productOf(a, s); }
    public static boolean isSymbolTerm(MathNode a, Symbol s) { return containsSymbolNamed(a, s); }

    //Returns an inverted copy of the node.
    public static MathNode reciprocal(MathNode n)
    {
        // clear2 inverts in place, so the clone keeps n unchanged. For a CompositeExpression it
        // swaps a two-term quotient, inverts a sole term, or wraps the copy as 1/(copy).
        MathNode t = n.clone();
        t.clear2();

        return t;
    }

    /**
     * Alias of reciprocal; n is cloned before it is inverted.
     */
    public static MathNode reciprocalOf(MathNode n) { return reciprocal(n); }

    //Indicates an expression node rather than a plain number, symbol or pi.
    public static boolean isComposite(MathNode n)
    {
        // Only the concrete class counts; an empty CompositeExpression also returns true.
        return n instanceof CompositeExpression;
    }

    /**
     * These names all test whether any symbol occurs anywhere in the tree.
     */
    public static boolean isSymbolic(MathNode n) { return containsAnySymbol(n); }
    public static boolean isExpression(MathNode n) { return containsAnySymbol(n); }
    public static boolean isEmptyComposite(MathNode n) { return isComposite(n); }
    public static boolean isUnsupported(MathNode n) { return isComposite(n); }
    /**
     * Reaches isIntegerPower, which accepts the rational shapes listed there.
     */
    public static boolean isFraction(MathNode n) { return isIntegerPower(n); }
    /**
     * The one-argument constantPart returns the number node itself or its sole number child, not a
     * copy, or null.
     */
    public static MathNode unwrapFraction(MathNode n) { return constantPart(n); }
    public static boolean isSquareOf(MathNode n, Symbol s) { return containsSymbolNamed(n, s); }
    public static boolean isSquareOfVariable(MathNode n, Symbol s) { return containsSymbolNamed(n, s); }

    //Indicates a sum of at least two terms with a unit exponent.
    public static boolean isSum(MathNode n)
    {
        // The exponent must be exactly one through isOne, not merely close to 1 by value, and a
        // one-term Addition node does not count.
        return n instanceof CompositeExpression &&
               ((CompositeExpression) n).getOperator() == Operator.Addition &&
               ((CompositeExpression) n).getTermCount() >= 2 &&
               n.getFraction().isOne();
    }

    // Instance forms of appendTerm and reset.
    public void addTerm(MathNode n) { appendTerm(n); }
    /**
     * Every operand setter appends at the end. None replaces an existing operand or checks the
     * count, so calling one twice gives three terms.
     */
    public void addOperand(MathNode n) { appendTerm(n); }
    public void setOperand(MathNode n) { appendTerm(n); }
    public void setDivisor(MathNode n) { appendTerm(n); }
    public void setRightOperand(MathNode n) { appendTerm(n); }
    public void setSecondOperand(MathNode n) { appendTerm(n); }
    public void append(MathNode n) { appendTerm(n); }
    public void appendSymbol(Symbol n) { appendTerm(n); }
    public ArrayList<MathNode> getOperands() { return getTerms(); }
    /**
     * The exponent setters replace this node's exponent outright rather than multiplying it.
     */
    public void setExponent(Fraction f) { setRange(f); }
    public void setPower(Fraction f) { setRange(f); }
    /**
     * Stores the Fraction returned by f.getNumerator() as the exponent.
     */
    public void setExponent(FractionExpression f) { setRange(f.getNumerator()); }

    //Returns the product of the denominators in a product of rationals.
    public static long productOfInts(MathNode expr)
    {
        // Only products accepted by isMixedProduct are scanned; for any other node the result
        // stays 1.
        boolean isProduct = isMixedProduct(expr);

        long p = 1;
        long t = 0;

        if (isProduct)
        {
            CompositeExpression c = (CompositeExpression) expr;

            // t is not cleared between rounds. A single-term wrapper that matches no branch leaves
            // t as the previous term's value.
            for (int i = 0, n = c.getTermCount(); i < n; i++)
            {
                MathNode m = c.getTerm(i);

                // A bare rational with exponent 1 and a denominator above 1 gives its denominator:
                // the term 3/4 sets t to 4.
                if (m instanceof FractionExpression &&
                    MathUtils.nearlyEquals(m.getFraction().toDouble(), 1) &&
                    ((FractionExpression) m).getNumerator().getDenominatorValue() > 1
                )
                {
                    t = ((FractionExpression) m).getNumerator().getDenominatorValue();
                }
                else
                if (m instanceof CompositeExpression &&
                    MathUtils.nearlyEquals(m.getFraction().toDouble(), 1)
                )
                {
                    CompositeExpression cc = (CompositeExpression) m;

                    if (cc.getTermCount() == 1)
                    {
                        MathNode mm = cc.getTerm(0);

                        if (mm instanceof FractionExpression &&
                            MathUtils.nearlyEquals(mm.getFraction().toDouble(), 1) &&
                            ((FractionExpression) mm).getNumerator().getDenominatorValue() > 1)
                        {
                            t = ((FractionExpression) mm).getNumerator().getDenominatorValue();
                        }
                    }
                    else t = integerRoot(m);
                }
                else t = integerRoot(m);

                // 0 means "no denominator found" and 1 means an integer; neither changes the
                // product.
                if (t == 1 || t == 0) continue;

                if (p == 1)
                {
                    p = t;
                }
                else
                {
                    // Denominators are multiplied, not reduced to their lcm. For 1/2 · 3/4, p
                    // becomes 2 and then 8.
                    p *= t;
                }
            }
        }

        return p;
    }

    /**
     * Decides whether a and b are like terms for addition. Composites must be products with equal
     * exponents and an equal evaluate(), which skips plain rational factors. So 3·√2 and 5·√2
     * match, because both evaluate to √2.
     */
    public static boolean equivalent(MathNode a, MathNode b)
    {
        boolean condition = a.getClass().equals(b.getClass());

        if (condition)
        {
            // Same class from here on; a composite pair is compared by exponent, operator and
            // evaluated value.
            if (a instanceof CompositeExpression)
            {
                if (!a.getFraction().equals(b.getFraction())) return false;

                CompositeExpression c = (CompositeExpression) a;
                CompositeExpression d = (CompositeExpression) b;

                // Sums and quotients are never like terms of each other here, even when their
                // values agree.
                if (c.getOperator() != Operator.Multiplication ||
                    d.getOperator() != Operator.Multiplication
                )
                {
                    return false;
                }

                // The second test lets products with the same direct symbols match when their
                // parts other than symbols agree, e.g. 3·x and 5·x.
                if (MathUtils.nearlyEquals(c.evaluate(), d.evaluate())
                    || (c.hasSameSymbol(d) &&
                        MathUtils.nearlyEquals(c.evaluate(false), d.evaluate(false)))
                )
                    return true;
            }
            else
            {
                // Non-composite pairs of one class need equal exponents. Symbols also need equal
                // names; other leaf kinds match on the exponent alone, so two plain numbers with
                // exponent 1 are equivalent.
                if (a.getFraction().equals(b.getFraction()))
                {
                    if (a instanceof Symbol)
                    {
                        Symbol c = (Symbol) a;
                        Symbol d = (Symbol) b;

                        return c.getName().equals(d.getName());
                    }
                    else return true;
                }
            }
        }
        else
        if (a instanceof CompositeExpression || b instanceof CompositeExpression)
        {
            // Mixed classes: the composite side is unwrapped and compared with the other node n.
            CompositeExpression c = (CompositeExpression) (a instanceof CompositeExpression ? a : b);

            if (c.getFraction().isOne())
            {
                MathNode n = (a instanceof CompositeExpression ? b : a);

                // An empty composite with exponent one counts as equivalent to anything.
                if (c.getTermCount() == 0)
                {
                    return true;
                }
                else
                if (c.getTermCount() == 1)
                {
                    return equivalent(c.getTerm(0), n);
                }
                else
                if (c.getOperator() == Operator.Addition)
                {
                    // A sum matches when any one of its summands matches n.
                    boolean known = false;
                    for (int i = 0; i < c.getTermCount() && !known; i++)
                    {
                        known = equivalent(c.getTerm(i), n);
                    }
                    return known;
                }
                else
                if (c.getOperator() == Operator.Multiplication &&
                    c.getTermCount() == 2 &&
                    c.getTerm(0).getFraction().isOne())
                {
                    // A two-factor product led by a number with exponent one, such as 3·x, matches
                    // n when its second factor does.
                    if (c.getTerm(0) instanceof FractionExpression)
                    {
                        return equivalent(c.getTerm(1), n);
                    }
                    else
                    if (c.getTerm(0) instanceof CompositeExpression)
                    {
                        CompositeExpression e = (CompositeExpression) c.getTerm(0);

                        // An integer factor, or a product of two integer factors, in front is also
                        // ignored when matching the second factor.
                        if (isIntegerUnit(e) || (e.getTermCount() == 2 && isIntegerUnit(e.getTerm(0)) && isIntegerUnit(e.getTerm(1))))
                        {
                            return equivalent(c.getTerm(1), n);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Decides whether two factors of a product could merge; isNumber uses it over every pair of
     * factors.
     */
    public static boolean overlaps(MathNode a, MathNode b)
    {
        //a value of -1 only overlaps a zero
        if (MathUtils.nearlyEquals(a.getValue(), -1)) return MathUtils.nearlyEquals(b.getValue(), 0);

        //conversely
        if (MathUtils.nearlyEquals(b.getValue(), -1)) return MathUtils.nearlyEquals(a.getValue(), 0);

        // Same class: every pair of pi terms overlaps. Symbols need the same name. Other kinds
        // overlap when their exponents are equal.
        if (a.getClass().equals(b.getClass()))
        {
            if (a instanceof PiTerm) return true;

            if (a instanceof Symbol)
            {
                Symbol c = (Symbol) a;
                Symbol d = (Symbol) b;

                return c.getName().equals(d.getName());
            }
            else
            if (a.getFraction().equals(b.getFraction())) return true;
        }
        else
        if (a instanceof CompositeExpression || b instanceof CompositeExpression)
        {
            // Mixed classes: the composite side is compared with the other node n.
            CompositeExpression c = (CompositeExpression) (a instanceof CompositeExpression ? a : b);

            if (c.getFraction().isOne())
            {
                MathNode n = (a instanceof CompositeExpression ? b : a);

                // A single-term wrapper with exponent one is compared through its term.
                if (c.getTermCount() == 1)
                {
                    return overlaps(c.getTerm(0), n);
                }
                else
                if (c.getOperator() == Operator.Multiplication)
                {
                    // An empty product overlaps anything, and a non-empty one overlaps when any of
                    // its factors does.
                    if (c.getTermCount() == 0) return true;

                    boolean known = false;
                    for (int i = 0; i < c.getTermCount() && !known; i++)
                    {
                        known = overlaps(c.getTerm(i), n);
                    }
                    return known;
                }
                else
                if (c.getOperator() == Operator.Addition)
                {
                    // A sum with exponent one overlaps any factor, since the two can be multiplied
                    // out.
                    return true;
                }
            }
            else
            {
                // When the composite's exponent is not one, an equal exponent on both sides is
                // enough.
                if (a.getFraction().equals(b.getFraction())) return true;
            }
        }

        return false;
    }

    //Returns the numerator of a rational or division node, or null.
    public static MathNode numeratorRoot(MathNode expr)
    {
        // The result is null when no shape matches.
        MathNode n = null;

        if (isIntegerPower(expr))
        {
            if (expr instanceof FractionExpression &&
                expr.getFraction().isOne())
            {
                // A bare rational with exponent one gives its integer numerator as a new number
                // node: 3/4 gives 3.
                n = new FractionExpression(((FractionExpression) expr).getNumerator().getNumerator());
            }
            else
            if (expr instanceof CompositeExpression &&
                MathUtils.nearlyEquals(expr.getFraction().toDouble(), 1)
            )
            {
                CompositeExpression c = (CompositeExpression) expr;

                if (c.getTermCount() == 1)
                {
                    MathNode m = c.getTerm(0);

                    if (m instanceof FractionExpression &&
                        MathUtils.nearlyEquals(m.getFraction().toDouble(), 1)
                    )
                    {
                        // A one-term wrapper of a rational gives that rational's numerator in the
                        // same way.
                        n = new FractionExpression(((FractionExpression) m).getNumerator().getNumerator());
                    }
                }
                else
                if (c.getTermCount() == 2 && c.getOperator() == Operator.Multiplication)
                {
                    MathNode a = c.getTerm(0);
                    MathNode b = c.getTerm(1);

                    // For the negated form (−1)·(p/q), the numerator is built as the product of
                    // both integer numerators, (−1)·p.
                    if (a instanceof FractionExpression &&
                        b instanceof FractionExpression &&
                        a.getFraction().isOne() &&
                        b.getFraction().isOne()
                    )
                    {
                        CompositeExpression t = new CompositeExpression(
                            new FractionExpression(((FractionExpression) a).getNumerator().getNumerator()),
                            Operator.Multiplication
                        );

                        t.appendTerm(new FractionExpression(((FractionExpression) b).getNumerator().getNumerator()));

                        n = t;
                    }
                }
            }
        }
        else
        if (isDivision(expr))
        {
            CompositeExpression c = (CompositeExpression) expr;

            // For a quotient, the dividend itself is returned, not a copy, so changing it changes
            // expr.
            return c.getTerm(0);
        }

        return n;
    }

    //Returns the least common multiple of the denominators in a sum of rationals.
    public static long integerFactorOf(MathNode expr)
    {
        // Only sums accepted by isSpecialSum are scanned; any other node gives 1.
        boolean isSum = isSpecialSum(expr);

        long p = 1;
        long t = 0;

        if (isSum)
        {
            CompositeExpression c = (CompositeExpression) expr;

            for (int i = 0, n = c.getTermCount(); i < n; i++)
            {
                MathNode m = c.getTerm(i);

                if (m instanceof FractionExpression &&
                    MathUtils.nearlyEquals(m.getFraction().toDouble(), 1) &&
                    ((FractionExpression) m).getNumerator().getDenominatorValue() > 1
                )
                {
                    // A summand that is a rational with exponent 1 gives its denominator: 5/6
                    // gives 6.
                    t = ((FractionExpression) m).getNumerator().getDenominatorValue();
                }
                else
                if (m instanceof CompositeExpression &&
                    MathUtils.nearlyEquals(m.getFraction().toDouble(), 1) &&
                    ((CompositeExpression) m).getTermCount() == 1
                )
                {
                    // A one-term wrapper with exponent 1 is opened and checked for the same
                    // rational shape.
                    MathNode mm = ((CompositeExpression) m).getTerm(0);

                    if (mm instanceof FractionExpression &&
                        MathUtils.nearlyEquals(mm.getFraction().toDouble(), 1) &&
                        ((FractionExpression) mm).getNumerator().getDenominatorValue() > 1)
                    {
                        t = ((FractionExpression) mm).getNumerator().getDenominatorValue();
                    }
                }
                else
                t = isMixedProduct(m) ? productOfInts(m) : integerRoot(m);

                // 0 (no denominator) and 1 (an integer) leave the lcm unchanged.
                if (t == 1 || t == 0) continue;

                if (p == 1)
                {
                    p = t;
                }
                else
                {
                    // Later denominators join through lcm: for 1/4 + 1/6, p is 4 and then lcm(4,
                    // 6) = 12.
                    p = MathUtils.lcm(p, t);
                }
            }
        }

        return p;
    }

    //Returns the integer denominator of a rational or division node, or 0.
    public static long integerRoot(MathNode expr)
    {
        // 0 is the "no integer denominator" result.
        long d = 0;

        // isIntegerPower first filters to the rational shapes; quotients are handled in the else
        // branch.
        if (isIntegerPower(expr))
        {
            if (expr instanceof FractionExpression &&
                MathUtils.nearlyEquals(expr.getFraction().toDouble(), 1)
            )
            {
                FractionExpression fe = (FractionExpression) expr;

                // A bare rational returns its denominator only when it exceeds 1.
                if (fe.getNumerator().getDenominatorValue() > 1)
                {
                    d = fe.getNumerator().getDenominatorValue();
                }
            }

            if (expr instanceof CompositeExpression &&
                MathUtils.nearlyEquals(expr.getFraction().toDouble(), 1)
            )
            {
                if (((CompositeExpression) expr).getTermCount() == 1)
                {
                    MathNode m = ((CompositeExpression) expr).getTerm(0);

                    if (m instanceof FractionExpression &&
                        MathUtils.nearlyEquals(m.getFraction().toDouble(), 1) &&
                        ((FractionExpression) m).getNumerator().getDenominatorValue() > 1)
                    {
                        d = ((FractionExpression) m).getNumerator().getDenominatorValue();
                    }
                }
                else
                if (((CompositeExpression) expr).getTermCount() == 2 &&
                    ((CompositeExpression) expr).getOperator() == Operator.Multiplication)
                {
                    MathNode a = ((CompositeExpression) expr).getTerm(0);
                    MathNode b = ((CompositeExpression) expr).getTerm(1);

                    if (a instanceof FractionExpression && b instanceof FractionExpression &&
                        MathUtils.nearlyEquals(a.getFraction().toDouble(), 1) &&
                        MathUtils.nearlyEquals(b.getFraction().toDouble(), 1))
                    {
                        // The negated form needs a first factor of exactly −1 and a second factor
                        // that is a true fraction; then it gives that fraction's denominator.
                        if (((FractionExpression) a).getNumerator().getDenominator() == 1 &&
                            ((FractionExpression) a).getNumerator().getNumerator() == -1 &&
                            ((FractionExpression) b).getNumerator().getDenominatorValue() > 1
                        )
                        {
                            d = ((FractionExpression) b).getNumerator().getDenominatorValue();
                        }
                    }
                }
            }
        }
        else
        if (isDivision(expr))
        {
            CompositeExpression c = (CompositeExpression) expr;

            // A quotient whose divisor is an integer (isUnit) gives the divisor's value rounded to
            // long: x/3 gives 3.
            if (isUnit(c.getTerm(1)))
            {
                double v = c.getTerm(1).getValue();

                // MathUtils.isInteger guards the rounding, so a divisor that is not an integer
                // leaves d at 0.
                if (MathUtils.isInteger(v)) d = Math.round(v);
            }
        }

        return d;
    }

    //Returns the denominator of a rational or division node, or null.
    public static MathNode rootBase(MathNode expr)
    {
        // null is the "no denominator" result, as 0 is in integerRoot.
        MathNode n = null;

        if (isIntegerPower(expr))
        {
            if (expr instanceof FractionExpression &&
                MathUtils.nearlyEquals(expr.getFraction().toDouble(), 1)
            )
            {
                FractionExpression fe = (FractionExpression) expr;

                // isIntegerPower has already required a denominator above 1 here, so the new
                // number is at least 2.
                n = new FractionExpression(fe.getNumerator().getDenominatorValue());
            }
            else
            if (expr instanceof CompositeExpression &&
                MathUtils.nearlyEquals(expr.getFraction().toDouble(), 1)
            )
            {
                CompositeExpression c = (CompositeExpression) expr;

                if (c.getTermCount() == 1)
                {
                    MathNode m = c.getTerm(0);

                    if (m instanceof FractionExpression &&
                        MathUtils.nearlyEquals(m.getFraction().toDouble(), 1)
                    )
                    {
                        FractionExpression fe = (FractionExpression) m;

                        if (fe.getNumerator().getDenominatorValue() > 1)
                        {
                            n = new FractionExpression(fe.getNumerator().getDenominatorValue());
                        }
                    }
                }
                else
                if (c.getTermCount() == 2 && c.getOperator() == Operator.Multiplication)
                {
                    MathNode a = c.getTerm(0);
                    MathNode b = c.getTerm(1);

                    if (a instanceof FractionExpression &&
                        b instanceof FractionExpression &&
                        MathUtils.nearlyEquals(a.getFraction().toDouble(), 1) &&
                        MathUtils.nearlyEquals(b.getFraction().toDouble(), 1)
                    )
                    {
                        if (((FractionExpression) a).getNumerator().getDenominator() == 1 &&
                            ((FractionExpression) a).getNumerator().getNumerator() == -1 &&
                            ((FractionExpression) b).getNumerator().getDenominatorValue() > 1)
                        {
                            // For (−1)·(p/q) the denominator q becomes a new number node.
                            n = new FractionExpression(
                                ((FractionExpression) b).getNumerator().getDenominatorValue());
                        }
                    }
                }
            }
        }
        else
        if (isDivision(expr))
        {
            CompositeExpression c = (CompositeExpression) expr;

            // For a quotient the divisor node itself is returned, not a copy.
            return c.getTerm(1);
        }

        return n;
    }

    public static MathNode larger(MathNode a, MathNode b)
    {
        // Two nulls give null; one null always loses because it is compared as −Double.MAX_VALUE.
        if (a == null && b == null) return null;

        // On a tie, a is returned.
        return (a != null ? a.getValue() : -Double.MAX_VALUE) < (b != null ? b.getValue() : -Double.MAX_VALUE) ? b : a;
    }

    public static MathNode smaller(MathNode a, MathNode b)
    {
        // Two nulls give null; a lone null always loses because it is compared as
        // +Double.MAX_VALUE.
        if (a == null && b == null) return null;

        // On a tie, a is returned.
        return (a != null ? a.getValue() : Double.MAX_VALUE) > (b != null ? b.getValue() : Double.MAX_VALUE) ? b : a;
    }

    //Indicates a product of at least two terms of which one is a rational or a division.
    public static boolean isMixedProduct(MathNode expr)
    {
        // Wrappers that ExprUtils.isTrivialWrapper flags never count as products.
        if (ExprUtils.isTrivialWrapper(expr)) return false;

        boolean isProduct = expr instanceof CompositeExpression;

        if (isProduct)
        {
            // The node needs the Multiplication operator, at least two factors and an exponent
            // close to 1; for example 2·(3/4)·x qualifies through 3/4.
            isProduct =
                ((CompositeExpression) expr).getOperator() == Operator.Multiplication &&
                ((CompositeExpression) expr).getTermCount() >= 2 &&
                MathUtils.nearlyEquals(expr.getFraction().toDouble(), 1);
        }

        if (isProduct)
        {
            CompositeExpression c = (CompositeExpression) expr;

            boolean known = false;
            for (int i = 0, count = c.getTermCount(); i < count && !known; i++)
            {
                MathNode m = c.getTerm(i);

                // The loop stops at the first factor that is a rational shape or a quotient.
                known = isIntegerPower(m) || isDivision(m);
            }

            return known;
        }

        return false;
    }

    /**
     * Tells isNumber whether the quotient a/b can still be reduced. A divisor of value 1 gives
     * false. A negative divisor, or one with an exponent other than one, gives true.
     */
    public static boolean isNonTrivial(MathNode a, MathNode b)
    {
        if (MathUtils.nearlyEquals(b.getValue(), 1)) return false;

        if (MathUtils.less(b.getValue(), 0)) return true;

        if (b instanceof FractionExpression)
        {
            FractionExpression n = (FractionExpression) b;

            // A number divisor with exponent one only counts when it is not an integer: 3/(1/2) is
            // reducible, while 6/2 is not.
            return n.getFraction().isOne() ? n.getNumerator().getDenominator() != 1 : true;
        }
        else
        if (b instanceof CompositeExpression)
        {
            CompositeExpression c = (CompositeExpression) b;

            if (!c.getFraction().isOne())
            {
                return true;
            }

            // A one-term composite divisor is judged by its term. Composite divisors with more
            // terms and exponent one give false.
            if (c.getTermCount() == 1)
            {
                return isNonTrivial(a, c.getTerm(0));
            }
        }
        else
        {
            // For other leaf divisors, only a numerator of the same class counts, and only for pi
            // or a symbol, e.g. x/x.
            return a.getClass().equals(b.getClass()) &&
                (a instanceof PiTerm || a instanceof Symbol);
        }

        return false;
    }

    //Indicates a two-term division with a unit exponent.
    public static boolean isDivision(MathNode n)
    {
        // Flagged trivial wrappers are never quotients.
        if (ExprUtils.isTrivialWrapper(n)) return false;

        boolean isDivision = n instanceof CompositeExpression;

        if (isDivision)
        {
            CompositeExpression c = (CompositeExpression) n;

            // A quotient needs exactly two terms and an exponent of exactly one; three-term
            // quotients are rejected.
            isDivision = c.getOperator() == Operator.Division && c.getTermCount() == 2 && n.getFraction().isOne();
        }

        return isDivision;
    }

    //Indicates a division whose divisor is a radical or a product of radicals.
    public static boolean isRootLike(MathNode n)
    {
        // Only two-term quotients qualify; the test is applied to the divisor at index 1.
        if (!isDivision(n)) return false;

        return isRadicalProduct(((CompositeExpression) n).getTerm(1));
    }

    public static boolean isPowerLikeTerm(MathNode n)
    {
        // Rational shapes qualify at once.
        if (isIntegerPower(n))
        {
            return true;
        }
        else
        if (isDivision(n))
        {
            // A quotient qualifies when its divisor is an integer, possibly negated, e.g. x/4.
            return isUnit(((CompositeExpression) n).getTerm(1));
        }
        else return false;
    }

    //Indicates that a symbol occurs anywhere in the node.
    public static boolean containsAnySymbol(MathNode expr)
    {
        // Only Symbol and CompositeExpression nodes are searched; any other node kind counts as
        // free of symbols here.
        if (expr instanceof Symbol) return true;

        if (expr instanceof CompositeExpression)
        {
            CompositeExpression c = (CompositeExpression) expr;
            for (int i = 0, count = c.getTermCount(); i < count; i++)
                if (containsAnySymbol(c.getTerm(i))) return true;
        }

        return false;
    }

    //Indicates that the given symbol occurs anywhere in the node.
    public static boolean containsSymbolNamed(MathNode expr, Symbol s)
    {
        // Matching uses Symbol.equals against s, and the search goes down through composite terms
        // only.
        if (expr instanceof Symbol) return s.equals(expr);

        if (expr instanceof CompositeExpression)
        {
            CompositeExpression c = (CompositeExpression) expr;
            for (int i = 0, count = c.getTermCount(); i < count; i++)
                if (containsSymbolNamed(c.getTerm(i), s)) return true;
        }

        return false;
    }

    //Indicates a non-integer rational, possibly negated or written as 1/n.
    public static boolean isIntegerPower(MathNode n)
    {
        // Flagged trivial wrappers are excluded before any shape test.
        if (ExprUtils.isTrivialWrapper(n)) return false;

        // A bare rational with exponent close to 1 and a denominator above 1, e.g. 3/4.
        if (n instanceof FractionExpression &&
            MathUtils.nearlyEquals(n.getFraction().toDouble(), 1) &&
            ((FractionExpression) n).getNumerator().getDenominator() > 1
        )
        {
            return true;
        }

        if (n instanceof CompositeExpression)
        {
            CompositeExpression c = (CompositeExpression) n;

            if (MathUtils.nearlyEquals(n.getFraction().toDouble(), 1))
            {
                // A one-term wrapper of such a rational qualifies too.
                if (c.getTermCount() == 1)
                {
                    MathNode m = c.getTerm(0);

                    if (m instanceof FractionExpression &&
                        MathUtils.nearlyEquals(m.getFraction().toDouble(), 1) &&
                        ((FractionExpression) m).getNumerator().getDenominator() > 1
                    )
                    {
                        return true;
                    }
                }
                else
                if (c.getTermCount() == 2 && c.getOperator() == Operator.Multiplication)
                {
                    MathNode a = c.getTerm(0);
                    MathNode b = c.getTerm(1);

                    if (a instanceof FractionExpression &&
                        b instanceof FractionExpression &&
                        a.getFraction().isOne() &&
                        b.getFraction().isOne()
                    )
                    {
                        // The negated form needs a first factor of exactly −1 and a second factor
                        // that is a fraction.
                        if (((FractionExpression) a).getNumerator().getDenominator() == 1 &&
                            ((FractionExpression) a).getNumerator().getNumerator() == -1 &&
                            ((FractionExpression) b).getNumerator().getDenominator() > 1
                        )
                        {
                            return true;
                        }
                    }
                }
                else
                if (c.getTermCount() == 2 && c.getOperator() == Operator.Division)
                {
                    MathNode a = c.getTerm(0);
                    MathNode b = c.getTerm(1);

                    // A quotient of two integers, e.g. 1 ÷ 3, qualifies only when the divisor is
                    // an integer greater than 1.
                    if (a instanceof FractionExpression &&
                        b instanceof FractionExpression &&
                        a.getFraction().isOne() &&
                        b.getFraction().isOne() &&
                        ((FractionExpression) a).getNumerator().getDenominator() == 1
                    )
                    {
                        if (((FractionExpression) b).getNumerator().getNumerator() > 1 &&
                            ((FractionExpression) b).getNumerator().getDenominator() == 1
                        )
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    //Indicates a sum of at least two terms of which one is a rational, a division or a mixed product.
    public static boolean isSpecialSum(MathNode expr)
    {
        // Flagged trivial wrappers are never sums.
        if (ExprUtils.isTrivialWrapper(expr)) return false;

        boolean isSum = expr instanceof CompositeExpression;

        if (isSum)
        {
            // Needs the Addition operator, at least two summands and an exponent close to 1.
            isSum =
                ((CompositeExpression) expr).getOperator() == Operator.Addition &&
                ((CompositeExpression) expr).getTermCount() >= 2 &&
                MathUtils.nearlyEquals(expr.getFraction().toDouble(), 1);
        }

        if (isSum)
        {
            CompositeExpression c = (CompositeExpression) expr;

            boolean known = false;
            for (int i = 0, count = c.getTermCount(); i < count && !known; i++)
            {
                MathNode n = c.getTerm(i);

                // The loop stops at the first summand that is a rational, a quotient or a mixed
                // product, e.g. x + 1/2.
                known = isIntegerPower(n) || isDivision(n) || isMixedProduct(n);
            }

            return known;
        }

        return false;
    }

    /**
     * The test reads exponents, not values. Any number node with an integer exponent passes, even
     * 3/4. A composite passes when it is empty or wraps one such number under an integer exponent.
     */
    public static boolean isIntegerUnit(MathNode n)
    {
        if (ExprUtils.isTrivialWrapper(n)) return false;

        if (n instanceof FractionExpression)
        {
            // Only the exponent's denominator is read here; the number's own value is not checked.
            return n.getFraction().getDenominator() == 1;
        }
        else
        if (n instanceof CompositeExpression &&
            n.getFraction().getDenominator() == 1
        )
        {
            CompositeExpression c = (CompositeExpression) n;

            // More than one term never passes, whatever the operator.
            if (c.getTermCount() > 1) return false;

            if (c.getTermCount() == 1)
            {
                MathNode m = c.getTerm(0);

                if (m instanceof FractionExpression)
                {
                    return m.getFraction().getDenominator() == 1;
                }
                else return false;
            }

            // An empty composite with an integer exponent passes.
            return true;
        }

        return false;
    }

    public static boolean isUnit(MathNode expr)
    {
        // The simplified retry in isUnitWith is enabled.
        return isUnitWith(expr, true);
    }

    //Indicates an integer, possibly negated; with flag set a simplified copy is checked too.
    private static boolean isUnitWith(MathNode n, boolean flag)
    {
        // Flagged trivial wrappers never count as integers.
        if (ExprUtils.isTrivialWrapper(n)) return false;

        if (n instanceof FractionExpression)
        {
            // A number with exponent exactly one whose value has denominator 1, e.g. 7 or −3.
            if (n.getFraction().isOne() &&
                ((FractionExpression) n).getNumerator().getDenominator() == 1)
            {
                return true;
            }
        }
        else
        if (n instanceof CompositeExpression && n.getFraction().isOne())
        {
            CompositeExpression c = (CompositeExpression) n;

            // An empty composite with exponent one passes; its value is 1 as a product or 0 as a
            // sum.
            if (c.getTermCount() == 0)
            {
                return true;
            }
            else
            if (c.getTermCount() == 1)
            {
                MathNode m = c.getTerm(0);

                // A one-term wrapper of an integer with exponent one passes.
                if (m instanceof FractionExpression && m.getFraction().isOne() &&
                    ((FractionExpression) m).getNumerator().getDenominator() == 1)
                {
                    return true;
                }
            }
            else
            if (c.getTermCount() == 2 && c.getOperator() == Operator.Multiplication)
            {
                MathNode a = c.getTerm(0);
                MathNode b = c.getTerm(1);

                if (a instanceof FractionExpression && b instanceof FractionExpression &&
                    MathUtils.nearlyEquals(a.getFraction().toDouble(), 1) &&
                    MathUtils.nearlyEquals(b.getFraction().toDouble(), 1)
                )
                {
                    // The product (−1)·n passes when n is an integer, so −5 written as a product
                    // also counts.
                    if (((FractionExpression) a).getNumerator().getDenominator() == 1 &&
                        ((FractionExpression) a).getNumerator().getNumerator() == -1 &&
                        ((FractionExpression) b).getNumerator().getDenominator() == 1)
                    {
                        return true;
                    }
                }
            }
        }

        // With flag set, a clone is simplified and tested once more with the flag off. A shape
        // that reset reduces to an integer then counts too, n is left unchanged, and the recursion
        // stops after one round.
        if (flag)
        {
            MathNode m = n.clone();
            m.reset();
            return isUnitWith(m, false);
        }

        return false;
    }

    //Indicates a non-negative integer, pi or symbol with unit exponent.
    public static boolean isNonNegativeUnit(MathNode n)
    {
        // Flagged trivial wrappers are rejected first.
        if (ExprUtils.isTrivialWrapper(n)) return false;

        // Any negative value fails at once, whatever the node's shape.
        if (n.getValue() < 0) return false;

        // By operator precedence this reads (integer-valued number) or pi or symbol; the exponent
        // must then be close to 1.
        if (n instanceof FractionExpression &&
            ((FractionExpression) n).getNumerator().getDenominator() == 1 ||
            n instanceof PiTerm ||
            n instanceof Symbol)
        {
            return MathUtils.nearlyEquals(n.getFraction().toDouble(), 1);
        }
        else
        if (n instanceof CompositeExpression &&
            MathUtils.nearlyEquals(n.getFraction().toDouble(), 1)
        )
        {
            CompositeExpression c = (CompositeExpression) n;

            // Composites pass only when empty or when they wrap one integer, pi or symbol with
            // exponent 1.
            if (c.getTermCount() > 1) return false;

            if (c.getTermCount() == 1)
            {
                MathNode m = c.getTerm(0);

                if ((m instanceof FractionExpression && ((FractionExpression) m).getNumerator().getDenominator() == 1 ||
                    m instanceof PiTerm ||
                    m instanceof Symbol) &&
                    MathUtils.nearlyEquals(m.getFraction().toDouble(), 1)
                )
                {
                    return true;
                }
                else return false;
            }

            return true;
        }

        return false;
    }

    //Indicates a negative value raised to an odd integer exponent.
    public static boolean isNegativeOddPower(MathNode n)
    {
        // Flagged trivial wrappers are rejected first.
        if (ExprUtils.isTrivialWrapper(n)) return false;

        // The exponent must be an odd integer; Java's % keeps the sign, so −1 % 2 is −1 and still
        // counts as odd.
        if (n.getFraction().getDenominator() == 1
            && n.getFraction().getNumerator() % 2 != 0)
        {
            if (n instanceof FractionExpression)
            {
                // For a number, the numerator of its value Fraction must be negative: (−2)^3
                // passes, 2^3 does not.
                return ((FractionExpression) n).getNumerator().getNumerator() < 0;
            }
            else
            if (n instanceof CompositeExpression)
            {
                CompositeExpression c = (CompositeExpression) n;

                if (c.getTermCount() == 0)
                {
                    return false;
                }
                else
                if (c.getTermCount() == 1)
                {
                    // A one-term wrapper is judged by its term.
                    return isNegativeOddPower(c.getTerm(0));
                }
                else if (c.getTermCount() >= 2)
                {
                    if (c.getOperator() == Operator.Multiplication)
                    {
                        MathNode n1 = c.getTerm(0);
                        if (n1 instanceof FractionExpression &&
                            n.getFraction().getDenominator() == 1
                            && n.getFraction().getNumerator() % 2 != 0)
                        {
                            // A product counts when its first factor is a negative integer, e.g.
                            // (−2·x)^3.
                            return ((FractionExpression) n1).getNumerator().getDenominator() == 1 &&
                                   ((FractionExpression) n1).getNumerator().getNumerator() < 0;
                        }
                    }
                }
            }
        }

        return false;
    }

    public static boolean isSimpleFraction(MathNode n)
    {
        // Only nodes that contain a symbol can pass.
        if (!containsAnySymbol(n)) return false;

        if (n instanceof Symbol)
        {
            return true;
        }
        else
        if (n instanceof CompositeExpression)
        {
            CompositeExpression c = (CompositeExpression) n;

            // A composite raised to 1/n with n > 1, such as √(x+1), passes whatever its terms are.
            if (n.getFraction().getDenominator() > 1 &&
                n.getFraction().getNumerator() == 1)
            {
                return true;
            }

            if (n.getFraction().getDenominator() == 1)
            {
                if (c.getTermCount() > 1)
                {
                    // With an integer exponent, a product passes when its first factor is a
                    // non-negative primitive, a rational or a radical.
                    if (c.getOperator() == Operator.Multiplication)
                    {
                        MathNode m = c.getTerm(0);
                        return isRootOrFraction(m) || isFractionalPower(m);
                    }
                    else
                    if (c.getOperator() == Operator.Division)
                    {
                        // Any quotient with more than one term and an integer exponent passes.
                        return true;
                    }

                    return false;
                }
                else
                if (c.getTermCount() == 1)
                {
                    // A single wrapped term must be a number, pi or symbol with an integer
                    // exponent.
                    return isPrimitive(c.getTerm(0));
                }

                return true;
            }
        }

        return false;
    }

    public static boolean isPrimitive(MathNode expr)
    {
        // Flagged trivial wrappers are rejected first.
        if (ExprUtils.isTrivialWrapper(expr)) return false;

        if (expr instanceof FractionExpression ||
            expr instanceof PiTerm ||
            expr instanceof Symbol)
        {
            // A number, pi or symbol passes when its exponent is an integer; the value itself is
            // not checked.
            return expr.getFraction().getDenominator() == 1;
        }
        else
        if (expr instanceof CompositeExpression &&
            expr.getFraction().getDenominator() == 1
        )
        {
            CompositeExpression c = (CompositeExpression) expr;

            // Composites pass only when empty or when they wrap one such term, at any depth.
            if (c.getTermCount() > 1) return false;

            if (c.getTermCount() == 1)
            {
                return isPrimitive(c.getTerm(0));
            }

            return true;
        }

        return false;
    }

    //Indicates a number, pi or symbol raised to 1/n with n > 1.
    public static boolean isFractionalPower(MathNode expr)
    {
        // Flagged trivial wrappers are rejected first.
        if (ExprUtils.isTrivialWrapper(expr)) return false;

        if ((expr instanceof FractionExpression || expr instanceof PiTerm || expr instanceof Symbol) &&
            expr.getFraction().getDenominator() > 1 && expr.getFraction().getNumerator() == 1)
        {
            return true;
        }

        boolean isComposite = expr instanceof CompositeExpression;

        // A composite raised to 1/n passes regardless of its terms.
        if (isComposite && expr.getFraction().getDenominator() > 1 && expr.getFraction().getNumerator() == 1)
        {
            return true;
        }

        if (isComposite)
        {
            CompositeExpression c = (CompositeExpression) expr;

            // A one-term wrapper passes when its term is a number, pi or symbol raised to 1/n.
            if (c.getTermCount() == 1)
            {
                MathNode m = c.getTerm(0);

                if ((m instanceof FractionExpression || m instanceof PiTerm || m instanceof Symbol) &&
                    m.getFraction().getDenominator() > 1 && m.getFraction().getNumerator() == 1)
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isRootOrFraction(MathNode expr)
    {
        // Negative values are rejected except for symbols, whose getValue is not consulted here.
        if (!(expr instanceof Symbol) && expr.getValue() < 0.0) return false;

        return isPrimitive(expr) || isIntegerPower(expr);
    }

    //Indicates a radical, a primitive or a product made only of those.
    public static boolean isRadicalProduct(MathNode expr)
    {
        // Flagged trivial wrappers are rejected first.
        if (ExprUtils.isTrivialWrapper(expr)) return false;

        if (isFractionalPower(expr) || isPrimitive(expr)) return true;

        // Beyond a direct match, only composites with exponent exactly 1 are opened.
        if (expr instanceof CompositeExpression &&
            expr.getFraction().getDenominator() == 1 &&
            expr.getFraction().getNumerator() == 1)
        {
            CompositeExpression c = (CompositeExpression) expr;

            // A wrapper around one composite is judged by that composite.
            if (c.getTermCount() == 1 && c.getTerm(0) instanceof CompositeExpression)
            {
                return isRadicalProduct(c.getTerm(0));
            }

            if (c.getOperator() == Operator.Multiplication)
            {
                boolean all = true;
                // Every factor must itself be a primitive, a radical or such a product; a sum
                // gives false. For example 2·√3·π passes.
                for (int i = 0, size = c.getTermCount(); i < size && all; i++)
                {
                    MathNode m = c.getTerm(i);

                    all = isPrimitive(m) || isFractionalPower(m) || isRadicalProduct(m);
                }
                return all;
            }
        }

        return false;
    }

    //Indicates a product made only of primitives.
    public static boolean isPositiveProduct(MathNode expr)
    {
        // Flagged trivial wrappers are rejected first.
        if (ExprUtils.isTrivialWrapper(expr)) return false;

        // Bare primitives do not pass on their own; only composites with exponent exactly 1 are
        // examined.
        if (expr instanceof CompositeExpression &&
            expr.getFraction().getDenominator() == 1 &&
            expr.getFraction().getNumerator() == 1)
        {
            CompositeExpression c = (CompositeExpression) expr;

            // A wrapper around one composite is judged by that composite.
            if (c.getTermCount() == 1 && c.getTerm(0) instanceof CompositeExpression)
            {
                return isPositiveProduct(c.getTerm(0));
            }

            if (c.getOperator() == Operator.Multiplication)
            {
                boolean all = true;
                for (int i = 0, size = c.getTermCount(); i < size && all; i++)
                {
                    MathNode m = c.getTerm(i);

                    // Every factor must be a primitive or a nested product of primitives; radicals
                    // and sums give false.
                    all = isPrimitive(m) || isPositiveProduct(m);
                }
                return all;
            }
        }

        return false;
    }

    //Indicates a symbol with integer exponent, alone or after an integer factor.
    public static boolean isSimpleFactor(MathNode expr)
    {
        // A symbol with an integer exponent passes before the trivial-wrapper test runs.
        if (expr instanceof Symbol && expr.getFraction().getDenominator() == 1) return true;

        if (ExprUtils.isTrivialWrapper(expr)) return false;

        // Only composites with an integer exponent are opened.
        if (expr instanceof CompositeExpression && expr.getFraction().getDenominator() == 1)
        {
            CompositeExpression c = (CompositeExpression) expr;

            if (c.getTermCount() <= 2)
            {
                // Counts 0 and 2 are handled here. An empty composite passes, and a pair passes
                // only as integer·symbol, e.g. 3·x or −2·x^2.
                if (c.getTermCount() != 1)
                {
                    if (c.getTermCount() == 2)
                    {
                        MathNode factor = c.getTerm(0);
                        MathNode variable = c.getTerm(1);

                        if (!(variable instanceof Symbol) || variable.getFraction().getDenominator() != 1 || !isUnit(factor))
                        {
                            return false;
                        }
                    }
                    return true;
                }

                // A one-term wrapper passes when its term is a symbol with an integer exponent.
                MathNode m = c.getTerm(0);

                if (m instanceof Symbol && m.getFraction().getDenominator() == 1) return true;
            }
        }

        return false;
    }

    //component accessors
    public ArrayList<MathNode> getTerms()
    {
        // Returns the live list; adding, removing or replacing through it changes this node.
        return terms;
    }

    public MathNode getTerm(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0..getTermCount()−1.
        return terms.get(index);
    }

    public Operator getOperator()
    {
        return operator;
    }

    public int getTermCount()
    {
        return terms.size();
    }

    //Merges the integer-exponent numbers of a product or quotient into the first one and returns it.
    public FractionExpression mergeConstants()
    {
        // The first number found is changed in place, and later numbers are multiplied into it and
        // removed. Only numbers with an integer exponent count. The result is null when there are
        // none; e.g. 2·x·3 becomes 6·x and the 6 node is returned. In a quotient the numbers are
        // multiplied together whatever their position.
        FractionExpression t = null;

        if ((operator == Operator.Multiplication || operator == Operator.Division) && !terms.isEmpty())
        {
            for (int i = 0, count = getTermCount(); i < count; i++)
            {
                MathNode m = getTerm(i);

                if (m instanceof FractionExpression &&
                    m.getFraction().getDenominator() == 1)
                {
                    if (t == null)
                    {
                        t = (FractionExpression) m;
                    }
                    else
                    {
                        // The product is written into the first number's value Fraction, so any
                        // other holder of that node sees the change.
                        t.getNumerator().multiply(((FractionExpression) m).getNumerator());
                        removeTerm(i);
                        // Stepping back after the removal keeps the loop on the term that moved
                        // into slot i.
                        i--;
                        count--;
                    }
                }
            }
        }

        return t;
    }

    //Collects the direct symbol terms of a product or quotient.
    public ArrayList collectVariables()
    {
        // Returns null rather than an empty list when there is no direct symbol or the node is a
        // sum. Symbols nested inside child composites are not collected.
        ArrayList list = null;

        if ((operator == Operator.Multiplication || operator == Operator.Division) && !terms.isEmpty())
        {
            for (int i = 0, count = getTermCount(); i < count; i++)
            {
                MathNode m = getTerm(i);

                if (m instanceof Symbol)
                {
                    if (list == null) list = new ArrayList<>();

                    // The list holds the Symbol nodes themselves, in term order.
                    list.add((Symbol) m);
                }
            }
        }

        return list;
    }

    public CompositeExpression()
    {
    }

    /**
     * Starts as a one-term product holding n itself, not a copy.
     */
    public CompositeExpression(MathNode n)
    {
        this();
        appendTerm(n);
    }

    public CompositeExpression(MathNode n, Operator t)
    {
        this(n);
        // The operator is set after the term is added, so the node may briefly hold one term under
        // the default product operator.
        operator = t;
    }

    public CompositeExpression(MathNode n, Fraction f)
    {
        this(n);
        // f is stored by reference as the exponent.
        coefficient = f;
    }

    public CompositeExpression(MathNode n, Operator t, Fraction f)
    {
        this(n, t);
        coefficient = f;
    }

    public CompositeExpression(Fraction n, Operator t)
    {
        // The Fraction is wrapped as a number node that becomes the sole term.
        this(new FractionExpression(n), t);
    }

    public void appendTerm(MathNode n)
    {
        // Adds n itself, not a copy, and does no simplification; reset must be called to merge it.
        terms.add(n);
    }

    //Combines pairs of factors; the scan restarts after every change.
    private void combineProducts()
    {
        // Each pair (i, j) is offered to a.add(b), and the way the result relates to a and b tells
        // which term absorbed the other.
        for (int i = 0; i < getTermCount() - 1; i++)
        {
            // The check i >= 0 ends this inner loop after a removal at index 0 has moved i to −1;
            // the outer i++ then starts again from 0.
            for (int j = i + 1; j < getTermCount() && i >= 0; j++)
            {
                MathNode a = getTerm(i);
                MathNode b = getTerm(j);

                MathNode s = a.add(b);
                // null: b was multiplied into a in place, so b leaves. If a is now 1, it leaves as
                // well.
                if (s == null)
                {
                    terms.remove(j);
                    j--;

                    if (MathUtils.nearlyEquals(a.getValue(), 1))
                    {
                        terms.remove(i);
                    }
                }
                else
                if (s == a)
                {
                    // s is a itself: same handling as null; a already holds the product.
                    terms.remove(j);
                    j--;

                    if (MathUtils.nearlyEquals(s.getValue(), 1))
                    {
                        terms.remove(i);
                    }
                }
                else
                if (s == b)
                {
                    // s is b: a was absorbed into b, so a always leaves, and b also leaves when
                    // its value is 1.
                    if (MathUtils.nearlyEquals(s.getValue(), 1))
                    {
                        terms.remove(j);
                        j--;
                    }

                    terms.remove(i);
                }
                else
                {
                    if (!(s instanceof CompositeExpression))
                    {
                        // A new node that is not composite is left unused, and the scan goes on
                        // with the next j.
                        continue;
                    }

                    CompositeExpression c = (CompositeExpression) s;

                    // A new product that holds an undefined marker turns the whole product into a
                    // single default FractionExpression, the same replacement simplifyAround uses
                    // for undefined nodes.
                    if (containsTrivial(c))
                    {
                        terms.clear();
                        terms.add(new FractionExpression());
                        return;
                    }

                    // A one-term result is unwrapped: its exponent is multiplied into the term,
                    // which replaces a, and b is dropped.
                    if (c.getTermCount() == 1)
                    {
                        c.getTerm(0).getFraction().multiply(c.getFraction());
                        c.getTerm(0).reset();

                        terms.set(i, c.getTerm(0));
                        terms.remove(j);
                        j--;
                    }
                    else
                    if (c.getOperator() != Operator.Multiplication)
                    {
                        // A sum or quotient result replaces a and b goes; a result of value 1
                        // removes a too.
                        terms.remove(j);
                        j--;

                        if (MathUtils.nearlyEquals(c.getValue(), 1))
                        {
                            terms.remove(i);
                            i--;
                            continue;
                        }

                        terms.set(i, c);
                        continue;
                    }
                    else
                    if (c.getTerm(1) == a)
                    {
                        // The result lists a second, so its factors are written back in swapped
                        // order; when the new first factor is still b (or equal in value, or both
                        // overflow), nothing changed and the scan goes on without restarting.
                        terms.set(i, c.getTerm(1));
                        terms.set(j, c.getTerm(0));

                        if (c.getTerm(0) == b ||
                            MathUtils.isOverflow(c.getTerm(0).getValue()) &&
                            MathUtils.isOverflow(b.getValue()) ||
                            MathUtils.nearlyEquals(c.getTerm(0).getValue(), b.getValue()))
                        {
                            continue;
                        }
                    }
                    else
                    {
                        // The factors are written back in order; when a and b come back unchanged
                        // in value, the scan goes on without restarting.
                        terms.set(i, c.getTerm(0));
                        terms.set(j, c.getTerm(1));

                        if (c.getTerm(1) != b || c.getTerm(0) == a ||
                            MathUtils.nearlyEquals(c.getTerm(0).getValue(), a.getValue()))
                        {
                            continue;
                        }
                    }
                }

                //restart the scan
                i = -1;
            }
        }
    }

    //Combines pairs of summands where possible.
    private void combineSums()
    {
        // Each pair is offered to a.divide(b), the sum step, and the way the result relates to a
        // and b tells which summand absorbed the other.
        for (int i = 0; i < getTermCount() - 1; i++)
        {
            for (int j = i + 1; j < getTermCount() && i >= 0; j++)
            {
                MathNode a = getTerm(i);
                MathNode b = getTerm(j);

                MathNode s = a.divide(b);

                // A new node or b: a merge either produced a new node or went into b.
                if (s != null && s != a)
                {
                    if (s != b)
                    {
                        // Only a new product, such as 2·x from x + x, replaces a; any other new
                        // node, e.g. an Addition wrapper for unlike terms, is left unused.
                        if (s instanceof CompositeExpression &&
                            ((CompositeExpression) s).getOperator() == Operator.Multiplication)
                        {
                            terms.set(i, s);
                            terms.remove(j);
                            j--;
                        }

                        continue;
                    }

                    // Result b means a was absorbed into b; b leaves too when isZero, which on
                    // composites means a value near zero.
                    if (b.isZero())
                    {
                        terms.remove(j);
                        j--;
                    }
                    terms.remove(i);
                }
                else
                {
                    // null or a: b was added into a in place, so b leaves, and a also leaves when
                    // it is now zero.
                    terms.remove(j);
                    j--;

                    if (!a.isZero())
                    {
                        continue;
                    }

                    terms.remove(i);
                }

                // Compensates for the removal of term i; at −1 the inner condition ends the pass
                // and the outer i++ restarts from 0.
                i--;
            }
        }
    }

    public static MathNode constantPart(MathNode expr)
    {
        // Flagged trivial wrappers give null.
        if (ExprUtils.isTrivialWrapper(expr)) return null;

        if (expr instanceof FractionExpression &&
            expr.getFraction().isOne())
        {
            // The number node itself is returned, not a copy.
            return expr;
        }
        else
        if (expr instanceof CompositeExpression &&
            expr.getFraction().isOne())
        {
            CompositeExpression c = (CompositeExpression) expr;

            if (c.getTermCount() == 1)
            {
                MathNode m = c.getTerm(0);

                // A one-term wrapper with exponent one yields its number child when that child's
                // exponent is close to 1.
                if (m instanceof FractionExpression &&
                    MathUtils.nearlyEquals(m.getFraction().toDouble(), 1))
                {
                    return m;
                }
            }
        }

        return null;
    }

    private void simplifyTerms()
    {
        // The full pass: nested composites are simplified with reset before they are flattened.
        simplifyTermsPass(false);
    }

    //Orders terms for display.
    private void sortTerms()
    {
        int t = getTermCount();

        // In a product, each integer factor is moved to index 0 in turn, so the last one found
        // ends up first: x·2·3 becomes 3·2·x.
        if (t > 1 &&
            operator == Operator.Multiplication)
        {
            //move integer factors to the front
            for (int i = 1; i < t; i++)
            {
                MathNode m = getTerm(i);
                // The list size stays the same during each move, so the fixed bound t remains
                // valid.
                if (isIntegerUnit(m))
                {
                    terms.remove(i);
                    terms.add(0, m);
                }
            }
        }
        else
        if (t > 1 &&
            operator == Operator.Addition)
        {
            //move the first positive term behind any undefined ones
            boolean known = false;
            // The first positive summand moves to position j, the number of NaN-valued summands
            // met before it; with no NaN, [−3, 5] becomes [5, −3], so display starts with a
            // positive term.
            for (int i = 0, j = 0; i < t && !known; i++)
            {
                MathNode n = getTerm(i);
                double v = n.getValue();

                if (Double.isNaN(v))
                {
                    j++;
                }
                else
                if (v > 0)
                {
                    if (i > j)
                    {
                        terms.remove(i);
                        terms.add(j, n);
                    }

                    known = true;
                }
            }
        }
    }

    public static boolean containsTrivial(CompositeExpression comp)
    {
        boolean contains = false;

        // Depth-first search that stops at the first term flagged by ExprUtils.isTrivialWrapper,
        // at any depth of nesting.
        for (int i = 0, size = comp.getTermCount(); i < size && !contains; i++)
        {
            if (ExprUtils.isTrivialWrapper(comp.getTerm(i)))
            {
                contains = true;
            }
            else
            if (comp.getTerm(i) instanceof CompositeExpression)
            {
                contains = containsTrivial((CompositeExpression) comp.getTerm(i));
            }
        }

        return contains;
    }

    //Returns the display tokens of the node, as a plain value when it has no symbols.
    public static String[] stringsOf(MathNode expr)
    {
        // A node with no symbols and not already in verbatim mode is switched into it for the
        // call, so toStrings prints one number, and switched back afterwards.
        boolean flag = !containsAnySymbol(expr) && !expr.isRoot();

        if (flag) expr.setEditable(true);

        String[] s = expr.toStrings();

        if (flag) expr.setEditable(false);

        return s;
    }

    private boolean isSquare()
    {
        // The node counts as a square root when its own exponent has denominator 2, when its sole
        // term does, or when any factor of a product does; simplifyPair uses this to spot sums
        // worth a conjugate.
        if (coefficient.getDenominator() == 2)
        {
            return true;
        }
        else
        if (getTermCount() == 1 &&
            getTerm(0).getFraction().getDenominator() == 2)
        {
            return true;
        }
        else
        if (getOperator() == Operator.Multiplication)
        {
            for (int i = 0; i < getTermCount(); i++)
            {
                if (getTerm(i).getFraction().getDenominator() == 2)
                {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasSameSymbol(CompositeExpression expr)
    {
        // Each side lists only its direct symbol terms, or null when it has none.
        ArrayList variables = collectVariables();
        ArrayList variables1 = expr.collectVariables();

        // Both sides need the same direct symbols, with the same names and the same exponents.
        return variables != null && variables.equals(variables1);
    }

    //Indicates that the expression is at most linear in the symbol.
    public static boolean isLinearIn(MathNode expr, Symbol symbol)
    {
        // Only composites that contain the symbol are examined; every other node, including a bare
        // symbol, is reported linear.
        if (containsSymbolNamed(expr, symbol) && expr instanceof CompositeExpression)
        {
            CompositeExpression c = (CompositeExpression) expr;

            // A raised composite, such as (x+1)^2, is never linear.
            if (!MathUtils.nearlyEquals(c.getFraction().toDouble(), 1))
            {
                return false;
            }

            if (c.getTermCount() == 0)
            {
                return true;
            }
            else
            if (c.getTermCount() == 1)
            {
                // A one-term wrapper is judged by its composite term, and any leaf term passes.
                return c.getTerm(0) instanceof CompositeExpression ? isLinearIn(c.getTerm(0), symbol) : true;
            }

            if (c.getOperator() == Operator.Multiplication)
            {
                boolean known = false;
                boolean seen = false;

                for (int i = 0, size = c.getTermCount(); i < size && !known; i++)
                {
                    MathNode m = c.getTerm(i);

                    if (containsSymbolNamed(m, symbol))
                    {
                        // A product fails on a second factor that holds the symbol, or on one that
                        // is not integer·symbol: 3·x·x and 2·(x+1) both fail.
                        if (seen || !isSimpleFactor(m))
                        {
                            known = true;
                        }
                        else
                        {
                            seen = true;
                        }
                    }
                }

                return !known;
            }
            else
            if (c.getOperator() == Operator.Addition)
            {
                boolean known = false;

                for (int i = 0, size = c.getTermCount(); i < size && !known; i++)
                {
                    MathNode m = c.getTerm(i);

                    // A sum passes when every summand that holds the symbol is itself linear.
                    // Quotients fall through to true.
                    if (containsSymbolNamed(m, symbol) && !isLinearIn(m, symbol))
                    {
                        known = true;
                    }
                }

                return !known;
            }
        }

        return true;
    }

    //Takes over the operator, exponent and terms of another expression.
    private void adoptFrom(CompositeExpression group, boolean combine)
    {
        // combine multiplies the exponents in place, so ((x+1)^2)^3 gets exponent 6. Without
        // combine, group's Fraction object is taken over as is.
        operator = group.getOperator();

        if (combine)
        {
            coefficient.multiply(group.getFraction());
        }
        else
        {
            coefficient = group.getFraction();
        }

        // The terms list is shared with group, not copied, so group must not be used on its own
        // afterwards.
        terms = group.getTerms();
    }

    //Removes all terms and resets the exponent.
    public void reset2()
    {
        // The exponent is reset in place rather than replaced, so any holder of the same Fraction
        // sees it become 1.
        terms.clear();
        coefficient.setNumerator(1L);
        coefficient.setDenominator(1L);
    }

    //Flattens terms without simplifying nested terms.
    public void simplifyShallow()
    {
        // climb mode: nested composites are flattened but not simplified, and leaf nodes are left
        // as they are.
        simplifyTermsPass(true);
    }

    /**
     * x names a variable; when non-empty and the node contains it, the exponent stays on the node
     * instead of being spread over the terms. reset passes an empty name.
     */
    public void simplifyAround(String x)
    {
        // An undefined node collapses to a single default FractionExpression, unless the node is
        // itself a trivial wrapper, which is kept as is.
        if (isUndefined())
        {
            if (!ExprUtils.isTrivialWrapper(this))
            {
                terms.clear();
                terms.add(new FractionExpression());
            }

            return;
        }

        if (getTermCount() == 1 &&
            getTerm(0) instanceof CompositeExpression)
        {
            // A lone composite term is absorbed first, multiplying exponents, so the steps below
            // see its operator.
            adoptFrom((CompositeExpression) getTerm(0), true);
        }

        // Products, quotients, one-term sums and sums whose exponent numerator is above 1 are
        // candidates for moving the exponent into the terms.
        if ((operator == Operator.Multiplication ||
             operator == Operator.Division ||
            (operator == Operator.Addition &&
                (getTermCount() == 1 || coefficient.getNumerator() > 1)))
        )
        {
            if (!MathUtils.nearlyEquals(coefficient.toDouble(), 1) &&
                ((x.isEmpty()) || !ExprUtils.containsVariable(this, x)))
            {
                //Apply the exponent to the terms instead.
                Fraction f = coefficient.clone();
                // The exponent is reset to 1 before multiply so it is applied once; multiply ends
                // with its own reset, hence the early return.
                coefficient.setNumerator(1L);
                coefficient.setDenominator(1L);

                multiply(f);
                return;
            }
        }

        // Terms are flattened and reduced before pairs are combined, so combining sees the
        // flattened form. A term that overflows there makes the node undefined, as above.
        simplifyTerms();

        // An undefined term found during the pass collapses the node the same way as on entry.
        if (isUndefined())
        {
            terms.clear();
            terms.add(new FractionExpression());
            return;
        }

        // Pair merging only makes sense with two or more terms, and the merge used depends on the
        // operator.
        if (getTermCount() > 1)
        {
            if (operator == Operator.Addition)
            {
                //Combine summands
                combineSums();
            }
            else
            if (operator == Operator.Multiplication)
            {
                //Combine duplicate product terms
                combineProducts();
            }
            else
            if (operator == Operator.Division)
            {
                //Reduce the quotient
                simplifyPair();
            }
        }

        // Terms are sorted after merging so that the merged results are ordered too.
        sortTerms();

        if (getTermCount() == 1 &&
            getTerm(0) instanceof CompositeExpression)
        {
            // A merge that leaves one composite term is absorbed again, multiplying exponents.
            adoptFrom((CompositeExpression) getTerm(0), true);
        }
    }

    public void removeTerm(int index)
    {
        // Throws IndexOutOfBoundsException for an invalid index; no simplification follows.
        terms.remove(index);
    }

    public void setTerms(ArrayList<MathNode> list)
    {
        // Takes the list by reference; later changes through either reference affect this node.
        terms = list;
    }

    public void setOperator(Operator type)
    {
        // Changes only how the terms are read; no reset follows.
        operator = type;
    }

    /**
     * Returns the part of the value left after plain rational factors are skipped, used to
     * recognise like terms; includeVariables false skips direct symbols as well. For 3·(2+4)·√2
     * the 3 is skipped, the integer sum becomes unitSums = 6, and the result is √2·6 ≈ 8.49.
     */
    public double evaluate(boolean includeVariables)
    {
        if ((operator != Operator.Multiplication && operator != Operator.Division) || terms.isEmpty())
        {
            // Sums, empty nodes and others raised to a power like 1/2 or 3/2 return their full
            // value.
            if (!MathUtils.nearlyEquals(coefficient.toDouble(), 1) &&
                getFraction().getDenominator() > 1)
            {
                return getValue();
            }

            // A sum returns its full value when some summand is not a plain integer; a sum of
            // integers only returns 1.
            if (operator == Operator.Addition)
            {
                //One of the terms is not a plain integer
                boolean known = false;
                for (int i = 0, size = getTermCount(); i < size && !known; i++)
                {
                    MathNode m = getTerm(i);
                    if (!includeVariables && m instanceof Symbol)
                    {
                        continue;
                    }

                    if (m instanceof FractionExpression)
                    {
                        // An undefined number makes the whole result NaN.
                        if (((FractionExpression) m).isUndefined())
                        {
                            return Double.NaN;
                        }

                        if (m.getFraction().getDenominator() <= 1)
                        {
                            continue;
                        }
                    }
                    else
                    if (m instanceof CompositeExpression)
                    {
                        // A composite summand counts when its own evaluate is not 1.
                        known = !MathUtils.nearlyEquals(((CompositeExpression) m).evaluate(includeVariables), 1);

                        continue;
                    }

                    // Pi, trigonometric functions and symbols (when included) mark the sum as not
                    // purely integer.
                    known = true;
                }

                if (known)
                {
                    return getValue();
                }
            }

            // Empty nodes and sums of plain integers report 1, the neutral signature.
            return 1;
        }

        double value = 1;
        double unitSums = 1;

        //Iterate through each term, dividing by all but the first one in a quotient.
        for (int i = 0, size = getTermCount(); i < size && value != 0; i++)
        {
            MathNode m = getTerm(i);
            if (!includeVariables && m instanceof Symbol)
            {
                continue;
            }

            // In a quotient, every term after the first divides the running value.
            boolean divides = operator != Operator.Multiplication && i != 0;
            double factor;

            if (m instanceof FractionExpression)
            {
                if (((FractionExpression) m).isUndefined())
                {
                    return Double.NaN;
                }

                // Ignore integer exponents
                if (m.getFraction().getDenominator() <= 1)
                {
                    continue;
                }

                factor = m.getValue();
            }
            else
            if (m instanceof CompositeExpression)
            {
                CompositeExpression c = (CompositeExpression) m;

                if (c.getOperator() == Operator.Addition &&
                    m.getFraction().isOne())
                {
                    // A sum of plain integers, such as 2+4, is gathered into unitSums instead of
                    // value, so 3·(2+4) still reports 1.
                    if (MathUtils.nearlyEquals(c.evaluate(includeVariables), 1))
                    {
                        unitSums = divides ? unitSums / m.getValue() : unitSums * m.getValue();
                        continue;
                    }

                    factor = m.getValue();
                }
                else
                {
                    // Other composites contribute their own evaluate, which again skips plain
                    // rationals.
                    factor = c.evaluate(includeVariables);
                }
            }
            else
            {
                factor = m.getValue();
            }

            value = divides ? value / factor : value * factor;
        }

        // unitSums is only applied when something other than rationals remains; otherwise the
        // rational-only signature 1 is kept.
        return !MathUtils.nearlyEquals(value, 1) ? value * unitSums : value;
    }

    @Override
    public double evaluate()
    {
        // Symbols are included in the evaluation.
        return evaluate(true);
    }

    public boolean isUndefined()
    {
        // A node is undefined when a flagged trivial wrapper lies anywhere in its tree.
        return containsTrivial(this);
    }

    @Override
    public boolean isNumber()
    {
        // The result is true when the exponent is undefined or an integer above 1.
        if (coefficient.isUndefined()) return true;
        if (coefficient.getDenominator() == 1 && coefficient.getNumerator() > 1) return true;

        boolean found = false;
        // Any term that reports true makes the whole node true.
        for (int i = 0; i < getTermCount() && !found; i++)
            if (getTerm(i).isNumber()) found = true;

        if (found) return true;

        if (operator == Operator.Multiplication)
        {
            // A product reports true when some pair of factors overlaps, or when at least two
            // factors equal −1.
            for (int i = 0; i < getTermCount() - 1 && !found; i++)
            {
                for (int j = i + 1; j < getTermCount() && !found; j++)
                    found = overlaps(getTerm(i), getTerm(j));
            }

            if (!found)
            {
                int count = 0;
                for (int i = 0; i < getTermCount() && count < 2; i++)
                    if (MathUtils.nearlyEquals(getTerm(i).getValue(), -1)) count++;

                found = count >= 2;
            }

            return found;
        }
        else
        if (operator == Operator.Addition)
        {
            // A sum reports true when two summands are like terms under equivalent.
            for (int i = 0; i < getTermCount() - 1 && !found; i++)
            {
                for (int j = i + 1; j < getTermCount() && !found; j++)
                    found = equivalent(getTerm(i), getTerm(j));
            }

            return found;
        }
        else
        if (operator == Operator.Division)
        {
            // A two-term quotient asks isNonTrivial, a one-term or empty quotient gives false, and
            // three or more terms give true.
            if (getTermCount() <= 2)
                return getTermCount() == 2 ? isNonTrivial(getTerm(0), getTerm(1)) : false;

            return true;
        }

        return false;
    }

    @Override
    public boolean isZero()
    {
        // Whatever hasSameSign reports for the exponent decides the result whenever the shape is
        // zero.
        boolean isInteger = coefficient.hasSameSign();

        // An empty sum is zero.
        if (operator == Operator.Addition && getTermCount() == 0)
        {
            return isInteger;
        }
        else
        if (getTermCount() == 1)
        {
            // A one-term node is zero when its term is.
            return getTerm(0).isZero() && isInteger;
        }

        // A product is zero only through a factor that is: small factors such as 1/X and √X
        // multiply to a small number, not to zero.
        if (operator == Operator.Multiplication)
        {
            for (MathNode m : terms) if (m.isZero()) return isInteger;
            return false;
        }

        // For other shapes, zero means a value near 0.
        return MathUtils.nearlyEquals(getValue(), 0);
    }

    @Override
    public void clear2()
    {
        // A sole term is inverted by itself; this node's exponent stays as it was.
        if (getTermCount() == 1)
        {
            getTerm(0).clear2();
        }
        else
        if (operator == Operator.Division && getTermCount() == 2)
        {
            MathNode m = getTerm(0);
            // A two-term quotient is flipped: 3/4 becomes 4/3, and 1/x becomes x because a new
            // divisor of value 1 is dropped.
            terms.set(0, getTerm(1));

            if (MathUtils.nearlyEquals(m.getValue(), 1))
            {
                removeTerm(1);
            }
            else
            {
                terms.set(1, m);
            }
        }
        else
        {
            // Anything else becomes 1/(copy) and is simplified. The copy is needed because reset2
            // empties this node.
            MathNode n = clone();

            reset2();

            operator = Operator.Division;

            appendTerm(new FractionExpression(new Fraction(1L)));
            appendTerm(n);

            reset();
        }
    }

    @Override
    public MathNode substitute(String s, MathNode n)
    {
        // Each term is replaced by its own substitute result. This node is changed and returned
        // without reset, so the caller simplifies when needed.
        for (int i = 0; i < getTermCount(); i++)
        {
            MathNode m = getTerm(i);
            getTerms().set(i, m.substitute(s, n));
        }

        return this;
    }

    public boolean hasTerm(Symbol t)
    {
        // Only direct symbol terms of a product or quotient are collected.
        ArrayList variables = collectVariables();

        // The node must have exactly one direct symbol, with the same name as t and an exponent
        // equal to t's within tolerance.
        return variables != null && variables.size() == 1 &&
                ((Symbol) variables.get(0)).getName().equals(t.getName()) &&
                MathUtils.nearlyEquals(((Symbol) variables.get(0)).getFraction().toDouble(), t.getFraction().toDouble());
    }

    @Override
    public MathNode clone()
    {
        try
        {
            // super.clone copies the fields as they are, so style is shared with the source while
            // the term list and exponent are replaced below.
            CompositeExpression t = (CompositeExpression) super.clone();

            ArrayList<MathNode> list = new ArrayList<>(getTermCount());
            for (int i = 0; i < getTermCount(); i++)
            {
                // Each term is cloned, so the copy's tree does not share terms with this one.
                list.add(getTerm(i).clone());
            }

            t.setTerms(list);
            // The exponent is cloned so that in-place exponent changes on either node stay
            // separate.
            t.setRange(coefficient.clone());

            return t;
        }
        catch (CloneNotSupportedException ex)
        {
            System.out.println("Cloning not allowed.");
            return null;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof MathNode)
        {
            MathNode t = (MathNode) obj;

            // Equality is numeric only: any MathNode whose value is within MathUtils tolerance is
            // equal, whatever its structure.
            return MathUtils.nearlyEquals(getValue(), t.getValue());
        }

        return false;
    }

    @Override
    public String toString()
    {
        // The text is the formatted numeric value, not the structure.
        return MathUtils.format(getValue());
    }

    @Override
    public ArrayList getChildren()
    {
        ArrayList labels = new ArrayList();

        // Verbatim mode prints one number. An overflowed value with no symbols prints "NaN".
        if (verbatim)
        {
            if (MathUtils.isOverflow(getValue()) && !containsAnySymbol(this))
            {
                labels.add("NaN");
            }
            else
            {
                labels.add(toString());

                // A leading minus is split into its own token, so "−2.5" becomes ["-", "2.5"], the
                // same shape the structured branches produce.
                if (((String) labels.get(0)).startsWith("-"))
                {
                    labels.set(0, ((String) labels.get(0)).replaceFirst("-", ""));
                    labels.add(0, "-");
                }
            }
        }
        else
        {
            if (operator == Operator.Addition)
            {
                // An empty sum prints "0".
                if (getTermCount() == 0)
                {
                    labels.add("0");
                }
                else
                {
                    //first term
                    ArrayList childTags = getTerm(0).getChildren();

                    labels.ensureCapacity(childTags.size());
                    labels.addAll(childTags);

                    for (int i = 1; i < getTermCount(); i++)
                    {
                        childTags = getTerm(i).getChildren();

                        // Later summands get a "+" token unless their tokens already begin with a
                        // minus, which is normalised to a bare "-".
                        if (!((String) childTags.get(0)).trim().equals("-"))
                            childTags.add(0, "+");
                        else
                            childTags.set(0, "-");

                        labels.ensureCapacity(labels.size() + childTags.size());

                        labels.addAll(childTags);
                    }
                }
            }
            else if (operator == Operator.Multiplication)
            {
                if (getTermCount() == 0)
                {
                    // An empty product prints "1".
                    labels.add("1");
                }
                else
                {
                    boolean skipTerm1 = false;
                    boolean skipTerm2 = false;

                    for (int i = 0; i < getTermCount(); i++)
                    {
                        ArrayList childTags = getTerm(i).getChildren();

                        // A leading −1 factor keeps only its "-" token so −1·x prints as "-x";
                        // skipTerm1 then suppresses the "*" before the second factor.
                        if (getTermCount() > 1 && i == 0 && childTags.size() == 2 && ((String) childTags.get(0)).trim().equals("-") && ((String) childTags.get(1)).trim().equals("1"))
                        {
                            childTags.remove(1);

                            skipTerm1 = true;
                        }
                        else
                        if (getTermCount() > 1 && i == 0 && childTags.size() == 2 && ((String) childTags.get(0)).trim().equals("-") && MathUtils.isIntegerString(((String) childTags.get(1)).trim()))
                        {
                            skipTerm2 = true;
                        }
                        else
                        if (getTermCount() > 1 && (
                            collectSymbolsOk(getTerm(i), childTags, i == 0) ||
                            (!((String) childTags.get(childTags.size() - 1)).equals(ExprTags.sqrtEnd) ||
                             !((String) childTags.get(0)).equals(ExprTags.sqrtStart)) &&
                            (!((String) childTags.get(childTags.size() - 1)).equals(ExprTags.powEnd) ||
                             ((String) childTags.get(childTags.size() - 1)).equals(ExprTags.powEnd) &&
                             getTerm(i).getFraction().isOne()) &&
                            getTerm(i) instanceof CompositeExpression &&
                            ((CompositeExpression) getTerm(i)).getOperator() == Operator.Addition &&
                            ((CompositeExpression) getTerm(i)).getTermCount() > 1
                        ))
                        {
                            childTags.add(0, "(");
                            childTags.add(")");
                        }

                        // From the second factor on, a separator may be needed, except where
                        // skipTerm1 or skipTerm2 has just decided otherwise.
                        if (i > 0 && (!skipTerm1 || i != 1) && (!skipTerm2 || i != 1 || MathUtils.isInteger(getTerm(i).getValue()) || isIntegerPower(getTerm(i))))
                        {
                            // Radicals, parenthesised groups, pi and symbols are written next to
                            // the previous factor without "*", as in 2x or 3√2, unless the
                            // previous factor is not a simple number or the tokens so far end with
                            // ")".
                            if (((String) childTags.get(0)).equals(ExprTags.sqrtStart) ||
                                ((String) childTags.get(0)).equals("(") ||
                                (getTerm(i) instanceof PiTerm || getTerm(i) instanceof Symbol))
                            {
                                MathNode previous = getTerm(i - 1);

                                if (!isPrimitive(previous) &&
                                    !isIntegerPower(previous) &&
                                    (!(getTerm(i) instanceof Symbol) || !isSimpleFactor(previous)) ||
                                    ((String) labels.get(labels.size() - 1)).equals(")"))
                                {
                                    childTags.add(0, "*");
                                }
                            }
                            else
                            {
                                childTags.add(0, "*");
                            }
                        }

                        labels.ensureCapacity(labels.size() + childTags.size());

                        labels.addAll(childTags);
                    }
                }
            }
            else if (operator == Operator.Division)
            {
                if (getTermCount() == 0)
                {
                    // An empty quotient prints "1".
                    labels.add("1");
                }
                else
                {
                    ArrayList childTags = getTerm(0).getChildren();

                    labels.ensureCapacity(childTags.size());
                    labels.addAll(childTags);

                    int s = 0;
                    // A leading "-" on a primitive or radical dividend stays outside the fraction:
                    // s = 1 inserts the fraction markers after it.
                    if (((String) labels.get(0)).equals("-") &&
                        (isPrimitive(getTerm(0)) || isFractionalPower(getTerm(0)))
                    )
                    {
                        s = 1;
                    }

                    // Each later divisor wraps everything so far in counter markers, adds the
                    // divisor between denominator markers, and wraps the whole in fraction
                    // markers, so a/b/c nests.
                    for (int i = 1; i < getTermCount(); i++)
                    {
                        childTags = getTerm(i).getChildren();

                        labels.add(s, ExprTags.counterStart);
                        labels.add(ExprTags.counterEnd);

                        labels.add(ExprTags.denominatorStart);
                        labels.ensureCapacity(labels.size() + childTags.size());
                        labels.addAll(childTags);
                        labels.add(ExprTags.denominatorEnd);

                        labels.add(s, ExprTags.fractionStart);
                        labels.add(ExprTags.fractionEnd);
                    }
                }
            }

            // An exponent other than one over more than one term, or over a non-simple or negative
            // term, needs parentheses before addPowerTags adds the power markup.
            if ((getTermCount() > 1 ||
                getTermCount() == 1 &&
                    (!isPrimitive(getTerm(0)) || isIntegerPower(getTerm(0))) ||
                ((String) labels.get(0)).equals("-")) &&
                coefficient.getNumerator() != 1)
            {
                //wrap in parentheses before the exponent
                labels.add(0, "(");
                labels.add(")");
            }

            ExprTags.addPowerTags(this, labels);
        }

        // Colour tags wrap the finished tokens, including the exponent markup.
        if (style != null)
        {
            ExprTags.addColorTags(style, labels);
        }

        return labels;
    }

    //Indicates that a factor starting with a minus sign needs parentheses.
    private boolean collectSymbolsOk(MathNode m, ArrayList childTags, boolean first)
    {
        // Only factors whose tokens start with "-" are considered; any factor after the first
        // always gets parentheses, as in x·(−2).
        if (childTags.size() > 0 &&
           ((String) childTags.get(0)).equals("-"))
        {
            if (!first)
            {
                return true;
            }

            // A leading negative number, rational or product of primitives reads correctly without
            // parentheses.
            if (isPrimitive(m)) return false;

            if (isIntegerPower(m)) return false;

            if (isPositiveProduct(m)) return false;

            // A product or quotient already drawn as a fraction after the sign needs none.
            if (((String) childTags.get(childTags.size() - 1)).equals(ExprTags.fractionEnd) &&
                ((String) childTags.get(1)).equals(ExprTags.fractionStart) &&
                m instanceof CompositeExpression)
            {
                CompositeExpression c = (CompositeExpression) m;

                if (c.getOperator() == Operator.Division || c.getOperator() == Operator.Multiplication)
                {
                    return false;
                }
            }

            // Tokens already enclosed in "( … )" after the sign need no second pair.
            if (((String) childTags.get(childTags.size() - 1)).equals(")") && ((String) childTags.get(1)).equals("("))
            {
                return false;
            }

            // Otherwise parentheses are needed unless the tokens end with ")" and the factor is a
            // product.
            return !((String) childTags.get(childTags.size() - 1)).equals(")") ||
                   ((CompositeExpression) m).getOperator() != Operator.Multiplication;
        }

        return false;
    }

    //Reduces a quotient of two terms by cancelling common factors.
    private void simplifyPair()
    {
        // Quotients with more than two terms are handled by simplifyTermsPass, which gathers
        // divisors into one product.
        if (getTermCount() > 2)
        {
            return;
        }

        // A divisor of value 1 is dropped, which may leave nothing left to reduce.
        if (getTermCount() == 2 && MathUtils.nearlyEquals(getTerm(1).getValue(), 1))
        {
            removeTerm(1);
        }

        if (getTermCount() != 2)
        {
            return;
        }

        MathNode numer = getTerm(0);
        MathNode denom = getTerm(1);
        double numerValue = numer.getValue();
        double denomValue = denom.getValue();

        // Each case below that reduces the quotient leaves this block with break done, so exactly
        // one strategy applies per call.
        done:
        {
            // Equal values cancel completely. The empty quotient left behind has value 1 and
            // prints as "1".
            if (MathUtils.nearlyEquals(numerValue, denomValue))
            {
                terms.clear();
                break done;
            }

            // An integer ratio replaces the quotient: 6/3 becomes the single number 2.
            double forward = numerValue / denomValue;
            if (MathUtils.nearlyEquals(forward, Math.round(forward)))
            {
                removeTerm(1);
                terms.set(0, new FractionExpression(Math.round(forward)));
                break done;
            }

            // An integer inverse ratio becomes a unit fraction: 3/6 gives round(2) and the number
            // 1/2. The zero test keeps a zero ratio from producing 1/0.
            double backward = denomValue / numerValue;
            if (MathUtils.nearlyEquals(backward, Math.round(backward)) && !MathUtils.nearlyEquals(backward, 0))
            {
                removeTerm(1);
                terms.set(0, new FractionExpression(1L, Math.round(backward)));
                break done;
            }

            // Both sides numeric: a number, a wrapped number or an empty product on top, and a
            // number, a wrapped number or a quotient below.
            boolean numerIsNumber = numer instanceof FractionExpression;
            numbers:
            {
                if (!numerIsNumber)
                {
                    if (!(numer instanceof CompositeExpression)) break numbers;

                    CompositeExpression group = (CompositeExpression) numer;
                    if ((group.getTermCount() != 0 || group.getOperator() != Operator.Multiplication) &&
                        (group.getTermCount() != 1 || !(group.getTerm(0) instanceof FractionExpression)))
                    {
                        break numbers;
                    }
                }

                if (!(denom instanceof FractionExpression))
                {
                    if (!(denom instanceof CompositeExpression)) break numbers;

                    CompositeExpression group = (CompositeExpression) denom;
                    if ((group.getTermCount() != 1 || !(group.getTerm(0) instanceof FractionExpression)) &&
                        group.getOperator() != Operator.Division)
                    {
                        break numbers;
                    }
                }

                //both sides are numbers: multiply by the inverted divisor
                denom.clear2();
                removeTerm(1);
                MathNode result = numer.add(denom);
                if (result != null && result != numer)
                {
                    if (result instanceof CompositeExpression)
                    {
                        result.reset();
                        // A composite product is simplified and adopted, replacing this quotient's
                        // operator, exponent and terms.
                        adoptFrom((CompositeExpression) result, false);
                    }
                    else
                    {
                        terms.set(0, result);
                    }
                }
                break done;
            }

            boolean numerIsSymbol = numer instanceof Symbol;
            // A symbol, pi or trigonometric dividend over a divisor that is not a fraction, not a
            // negative integer and not a quotient moves on to the block labelled mixed; any other
            // divisor leaves for the general inversion after this block.
            invert:
            {
                symbolCase:
                {
                    if (!numerIsSymbol)
                    {
                        if (!(numer instanceof CompositeExpression)) break symbolCase;

                        CompositeExpression group = (CompositeExpression) numer;
                        if (group.getTermCount() != 1 || !(group.getTerm(0) instanceof Symbol)) break symbolCase;
                    }

                    if (denom instanceof FractionExpression)
                    {
                        FractionExpression number = (FractionExpression) denom;
                        if (number.getNumerator().getDenominator() != 1 || number.getNumerator().getNumerator() <= -1) break invert;
                    }

                    if (denom instanceof CompositeExpression)
                    {
                        CompositeExpression group = (CompositeExpression) denom;
                        if (group.getTermCount() == 1 && group.getTerm(0) instanceof FractionExpression &&
                            ((FractionExpression) group.getTerm(0)).getNumerator().getDenominator() != 1 ||
                            group.getOperator() == Operator.Division)
                        {
                            break invert;
                        }
                    }
                }

                boolean numerIsPi = numer instanceof PiTerm;
                piCase:
                {
                    if (!numerIsPi)
                    {
                        if (!(numer instanceof CompositeExpression)) break piCase;

                        CompositeExpression group = (CompositeExpression) numer;
                        if (group.getTermCount() != 1 || !(group.getTerm(0) instanceof PiTerm)) break piCase;
                    }

                    if (denom instanceof FractionExpression)
                    {
                        FractionExpression number = (FractionExpression) denom;
                        if (number.getNumerator().getDenominator() != 1 || number.getNumerator().getNumerator() <= -1) break invert;
                    }

                    if (denom instanceof CompositeExpression)
                    {
                        CompositeExpression group = (CompositeExpression) denom;
                        if (group.getTermCount() == 1 && group.getTerm(0) instanceof FractionExpression &&
                            ((FractionExpression) group.getTerm(0)).getNumerator().getDenominator() != 1 ||
                            group.getOperator() == Operator.Division)
                        {
                            break invert;
                        }
                    }
                }

                trigCase:
                {
                    if (!(numer instanceof TrigFunction))
                    {
                        if (!(numer instanceof CompositeExpression)) break trigCase;

                        CompositeExpression group = (CompositeExpression) numer;
                        if (group.getTermCount() != 1 || !(group.getTerm(0) instanceof TrigFunction)) break trigCase;
                    }

                    if (denom instanceof FractionExpression)
                    {
                        FractionExpression number = (FractionExpression) denom;
                        if (number.getNumerator().getDenominator() != 1 || number.getNumerator().getNumerator() <= -1) break invert;
                    }

                    if (denom instanceof CompositeExpression)
                    {
                        CompositeExpression group = (CompositeExpression) denom;
                        if (group.getTermCount() == 1 && group.getTerm(0) instanceof FractionExpression &&
                            ((FractionExpression) group.getTerm(0)).getNumerator().getDenominator() != 1 ||
                            group.getOperator() == Operator.Division)
                        {
                            break invert;
                        }
                    }
                }

                mixed:
                {
                    // A pi or number dividend over a pi divisor or a quotient goes to the
                    // single-factor inversion after the block labelled mixed.
                    piPair:
                    {
                        if (!numerIsPi && !numerIsNumber)
                        {
                            if (!(numer instanceof CompositeExpression)) break piPair;

                            CompositeExpression group = (CompositeExpression) numer;
                            if (group.getTermCount() != 1 ||
                                !(group.getTerm(0) instanceof PiTerm) && !(group.getTerm(0) instanceof FractionExpression))
                            {
                                break piPair;
                            }
                        }

                        if (denom instanceof PiTerm) break mixed;

                        if (denom instanceof CompositeExpression)
                        {
                            CompositeExpression group = (CompositeExpression) denom;
                            if (group.getTermCount() == 1 && group.getTerm(0) instanceof PiTerm ||
                                group.getOperator() == Operator.Division)
                            {
                                break mixed;
                            }
                        }
                    }

                    // A symbol or number dividend over a symbol divisor or a quotient takes the
                    // same route.
                    symbolPair:
                    {
                        if (!numerIsSymbol && !numerIsNumber)
                        {
                            if (!(numer instanceof CompositeExpression)) break symbolPair;

                            CompositeExpression group = (CompositeExpression) numer;
                            if (group.getTermCount() != 1 ||
                                !(group.getTerm(0) instanceof Symbol) && !(group.getTerm(0) instanceof FractionExpression))
                            {
                                break symbolPair;
                            }
                        }

                        if (denom instanceof Symbol) break mixed;

                        if (denom instanceof CompositeExpression)
                        {
                            CompositeExpression group = (CompositeExpression) denom;
                            if (group.getTermCount() == 1 && group.getTerm(0) instanceof Symbol ||
                                group.getOperator() == Operator.Division)
                            {
                                break mixed;
                            }
                        }
                    }

                    boolean denomIsComposite = denom instanceof CompositeExpression;
                    if (denomIsComposite)
                    {
                        CompositeExpression sum = (CompositeExpression) denom;
                        // A two-term sum below with a square-root term, such as √2 + 1, is
                        // multiplied top and bottom by its conjugate.
                        if (sum.getTermCount() == 2 && sum.getOperator() == Operator.Addition &&
                            (sum.getTerm(0).getFraction().getDenominator() == 2 ||
                             sum.getTerm(1).getFraction().getDenominator() == 2 ||
                             sum.getTerm(0).getFraction().getDenominator() == 1 &&
                             sum.getTerm(0) instanceof CompositeExpression && ((CompositeExpression) sum.getTerm(0)).isSquare() ||
                             sum.getTerm(1).getFraction().getDenominator() == 1 &&
                             sum.getTerm(1) instanceof CompositeExpression && ((CompositeExpression) sum.getTerm(1)).isSquare()))
                        {
                            //multiply both sides by the conjugate of the divisor
                            CompositeExpression conjugate = (CompositeExpression) sum.clone();
                            // The smaller-valued term is negated, so √2 + 1 gives √2 − 1, and the
                            // denominator becomes (√2+1)(√2−1) = 1 once multiplied out.
                            if (conjugate.getTerm(0).getValue() > conjugate.getTerm(1).getValue())
                            {
                                conjugate.getTerms().set(1, productOf(conjugate.getTerm(1), new FractionExpression(-1L)));
                            }
                            else
                            {
                                conjugate.getTerms().set(0, productOf(conjugate.getTerm(0), new FractionExpression(-1L)));
                            }

                            // Separate copies are needed because add may absorb its argument into
                            // the receiver.
                            CompositeExpression conjugateCopy = (CompositeExpression) conjugate.clone();

                            MathNode newNumer = numer.add(conjugate);
                            if (newNumer != null && newNumer != numer)
                            {
                                terms.set(0, newNumer);
                            }

                            MathNode newDenom = denom.add(conjugateCopy);
                            if (newDenom != null && newDenom != denom)
                            {
                                terms.set(1, newDenom);
                            }

                            // Simplification multiplies out both new terms before the method
                            // returns.
                            reset();
                            break done;
                        }
                    }

                    // Next, common factors are cancelled between a product on top and whatever
                    // lies below.
                    boolean numerIsComposite = numer instanceof CompositeExpression;
                    factors:
                    {
                        if (numerIsComposite)
                        {
                            CompositeExpression product = (CompositeExpression) numer;
                            if (product.getOperator() == Operator.Multiplication || product.getTermCount() == 1)
                            {
                                boolean found = false;
                                for (int i = 0; i < product.getTermCount() && !found; i++)
                                {
                                    // A product divisor is matched factor by factor against the
                                    // dividend's factors.
                                    if (denom instanceof CompositeExpression)
                                    {
                                        CompositeExpression divisor = (CompositeExpression) denom;
                                        if (divisor.getOperator() == Operator.Multiplication || divisor.getTermCount() == 1)
                                        {
                                            boolean paired = false;
                                            for (int j = 0; j < divisor.getTermCount() && !paired; j++)
                                            {
                                                MathNode a = product.getTerm(i);
                                                MathNode b = divisor.getTerm(j);

                                                // Two numbers with the same exponent, e.g. 6 over 4,
                                                // are divided directly.
                                                boolean numberPair =
                                                    (a instanceof FractionExpression ||
                                                     a instanceof CompositeExpression && ((CompositeExpression) a).getTermCount() == 1 &&
                                                     ((CompositeExpression) a).getTerm(0) instanceof FractionExpression) &&
                                                    (b instanceof FractionExpression ||
                                                     b instanceof CompositeExpression && ((CompositeExpression) b).getTermCount() == 1 &&
                                                     ((CompositeExpression) b).getTerm(0) instanceof FractionExpression) &&
                                                    MathUtils.nearlyEquals(a.getFraction().toDouble(), b.getFraction().toDouble()) &&
                                                    product.getFraction().isOne();

                                                if (!numberPair)
                                                {
                                                    boolean piPairFound =
                                                        (a instanceof PiTerm ||
                                                         a instanceof CompositeExpression && ((CompositeExpression) a).getTermCount() == 1 &&
                                                         ((CompositeExpression) a).getTerm(0) instanceof PiTerm) &&
                                                        (b instanceof PiTerm ||
                                                         b instanceof CompositeExpression && ((CompositeExpression) b).getTermCount() == 1 &&
                                                         ((CompositeExpression) b).getTerm(0) instanceof PiTerm);

                                                    if (!piPairFound)
                                                    {
                                                        boolean symbolPairFound =
                                                            (a instanceof Symbol ||
                                                             a instanceof CompositeExpression && ((CompositeExpression) a).getTermCount() == 1 &&
                                                             ((CompositeExpression) a).getTerm(0) instanceof Symbol) &&
                                                            (b instanceof Symbol ||
                                                             b instanceof CompositeExpression && ((CompositeExpression) b).getTermCount() == 1 &&
                                                             ((CompositeExpression) b).getTerm(0) instanceof Symbol) &&
                                                            product.getFraction().isOne();

                                                        // Two symbols form a trial ratio: x/x gives 1 and
                                                        // both factors go; otherwise whatever the ratio
                                                        // leaves on top and below replaces the pair.
                                                        if (symbolPairFound)
                                                        {
                                                            MathNode top = a instanceof Symbol ? a : ((CompositeExpression) a).getTerm(0);
                                                            MathNode bottom = b instanceof Symbol ? b : ((CompositeExpression) b).getTerm(0);

                                                            CompositeExpression ratio = new CompositeExpression(top.clone(), Operator.Division);
                                                            ratio.appendTerm(bottom.clone());
                                                            ratio.reset();

                                                            if (MathUtils.nearlyEquals(ratio.getValue(), 1))
                                                            {
                                                                product.removeTerm(i);
                                                                i--;
                                                                divisor.removeTerm(j);
                                                            }
                                                            else if (ratio.getOperator() != Operator.Division)
                                                            {
                                                                product.getTerms().set(i, ratio);
                                                                divisor.removeTerm(j);
                                                            }
                                                            else
                                                            {
                                                                if (MathUtils.nearlyEquals(ratio.getTerm(0).getValue(), 1))
                                                                {
                                                                    product.removeTerm(i);
                                                                    i--;
                                                                    paired = true;
                                                                }
                                                                else
                                                                {
                                                                    product.getTerms().set(i, ratio.getTerm(0));
                                                                }

                                                                if (ratio.getTermCount() == 1)
                                                                {
                                                                    divisor.removeTerm(j);
                                                                }
                                                                else
                                                                {
                                                                    if (ratio.getTermCount() != 2)
                                                                    {
                                                                        continue;
                                                                    }

                                                                    if (!MathUtils.nearlyEquals(ratio.getTerm(1).getValue(), 1))
                                                                    {
                                                                        divisor.getTerms().set(j, ratio.getTerm(1));
                                                                        continue;
                                                                    }

                                                                    divisor.removeTerm(j);
                                                                }
                                                            }

                                                            j--;
                                                            paired = true;
                                                            continue;
                                                        }

                                                        // Any other pair cancels only when the two values
                                                        // are equal.
                                                        if (!MathUtils.nearlyEquals(a.getValue(), b.getValue()))
                                                        {
                                                            continue;
                                                        }

                                                        product.removeTerm(i);
                                                        i--;
                                                        divisor.removeTerm(j);
                                                    }
                                                    else
                                                    {
                                                        // Two pi factors form a trial ratio in the same way.
                                                        MathNode top = a instanceof PiTerm ? a : ((CompositeExpression) a).getTerm(0);
                                                        MathNode bottom = b instanceof PiTerm ? b : ((CompositeExpression) b).getTerm(0);

                                                        CompositeExpression ratio = new CompositeExpression(top.clone(), Operator.Division);
                                                        ratio.appendTerm(bottom.clone());
                                                        ratio.reset();

                                                        if (MathUtils.nearlyEquals(ratio.getValue(), 1))
                                                        {
                                                            product.removeTerm(i);
                                                            i--;
                                                            divisor.removeTerm(j);
                                                            j--;
                                                        }
                                                        else if (ratio.getOperator() == Operator.Division)
                                                        {
                                                            if (MathUtils.nearlyEquals(ratio.getTerm(0).getValue(), 1))
                                                            {
                                                                product.removeTerm(i);
                                                                i--;
                                                                paired = true;
                                                            }
                                                            else
                                                            {
                                                                product.getTerms().set(i, ratio.getTerm(0));
                                                            }

                                                            if (ratio.getTermCount() == 1)
                                                            {
                                                                divisor.removeTerm(j);
                                                            }
                                                            else
                                                            {
                                                                if (ratio.getTermCount() != 2)
                                                                {
                                                                    continue;
                                                                }

                                                                if (!MathUtils.nearlyEquals(ratio.getTerm(1).getValue(), 1))
                                                                {
                                                                    divisor.getTerms().set(j, ratio.getTerm(1));
                                                                    continue;
                                                                }

                                                                divisor.removeTerm(j);
                                                            }

                                                            j--;
                                                        }
                                                        else
                                                        {
                                                            product.getTerms().set(i, ratio);
                                                            divisor.removeTerm(j);
                                                            j--;
                                                        }
                                                    }

                                                    paired = true;
                                                }
                                                else
                                                {
                                                    // The number divisor is inverted and multiplied into
                                                    // the factor on top; a result other than 1 replaces
                                                    // it, while a top factor of value 1 in a product is
                                                    // removed.
                                                    b.clear2();
                                                    MathNode result = a.add(b);

                                                    if (result != null && result != a && !MathUtils.nearlyEquals(result.getValue(), 1))
                                                    {
                                                        if (result == b)
                                                        {
                                                            product.setOperator(Operator.Multiplication);
                                                            product.appendTerm(result);
                                                        }
                                                        else
                                                        {
                                                            product.getTerms().set(i, result);
                                                        }
                                                    }
                                                    else if (product.getOperator() == Operator.Multiplication &&
                                                             MathUtils.nearlyEquals(a.getValue(), 1))
                                                    {
                                                        product.removeTerm(i);
                                                        i--;
                                                        paired = true;
                                                    }

                                                    divisor.removeTerm(j);
                                                }
                                            }

                                            // The whole product divisor has now been matched, so
                                            // the next top factor is tried.
                                            continue;
                                        }
                                    }

                                    // A single number divisor with the same exponent as a top
                                    // factor is divided into it, and the divisor slot goes.
                                    if (denom instanceof FractionExpression &&
                                        MathUtils.nearlyEquals(denom.getFraction().toDouble(), product.getTerm(i).getFraction().toDouble()) &&
                                        (product.getTerm(i) instanceof FractionExpression ||
                                         product.getTerm(i) instanceof CompositeExpression &&
                                         ((CompositeExpression) product.getTerm(i)).getTermCount() == 1 &&
                                         ((CompositeExpression) product.getTerm(i)).getTerm(0) instanceof FractionExpression))
                                    {
                                        denom.clear2();
                                        MathNode result = product.getTerm(i).add(denom);

                                        if (result != null && result != product.getTerm(i) && !MathUtils.nearlyEquals(result.getValue(), 1))
                                        {
                                            if (result == denom)
                                            {
                                                product.setOperator(Operator.Multiplication);
                                                product.appendTerm(result);
                                            }
                                            else
                                            {
                                                product.getTerms().set(i, result);
                                            }
                                        }
                                        else if (product.getOperator() == Operator.Multiplication &&
                                                 MathUtils.nearlyEquals(product.getTerm(i).getValue(), 1))
                                        {
                                            product.removeTerm(i);
                                            i--;
                                        }

                                        removeTerm(1);
                                        found = true;
                                    }
                                    else if (denom instanceof PiTerm &&
                                             (product.getTerm(i) instanceof PiTerm ||
                                              product.getTerm(i) instanceof CompositeExpression &&
                                              ((CompositeExpression) product.getTerm(i)).getTermCount() == 1 &&
                                              ((CompositeExpression) product.getTerm(i)).getTerm(0) instanceof PiTerm))
                                    {
                                        denom.clear2();

                                        MathNode extra;
                                        if (denom instanceof PiTerm)
                                        {
                                            extra = denom.negate();
                                        }
                                        else
                                        {
                                            extra = ((CompositeExpression) denom).getTerm(0).negate();
                                        }

                                        if (extra != null)
                                        {
                                            CompositeExpression fraction;
                                            if (extra instanceof CompositeExpression &&
                                                (fraction = (CompositeExpression) extra).getOperator() == Operator.Division &&
                                                MathUtils.nearlyEquals(fraction.getTerm(0).getValue(), 1))
                                            {
                                                fraction.getTerms().set(0, denom);
                                                denom = extra;
                                            }
                                            else
                                            {
                                                CompositeExpression wrapped = new CompositeExpression(denom, Operator.Multiplication);
                                                wrapped.appendTerm(extra);
                                                denom = wrapped;
                                            }
                                        }

                                        MathNode term = product.getTerm(i).clone();
                                        MathNode divisorCopy = denom.clone();
                                        MathNode result = term.add(divisorCopy);

                                        // When the trial product merely stacks the two, the
                                        // inversion is undone and the pair is left alone.
                                        if (extra == null && result != null && result instanceof CompositeExpression)
                                        {
                                            CompositeExpression group = (CompositeExpression) result;
                                            if (group.getOperator() == Operator.Multiplication ||
                                                group.getOperator() == Operator.Division && group.getTermCount() == 2 &&
                                                MathUtils.nearlyEquals(group.getTerm(0).getValue(), term.getValue()) &&
                                                MathUtils.nearlyEquals(group.getTerm(1).getValue(), 1.0 / divisorCopy.getValue()))
                                            {
                                                denom.clear2();
                                                continue;
                                            }
                                        }

                                        product.getTerms().set(i, term);

                                        if (result != null)
                                        {
                                            term = result;
                                        }

                                        boolean termIsComposite = term instanceof CompositeExpression;
                                        CompositeExpression termGroup;
                                        // A result with no negative exponent replaces the top
                                        // factor and the divisor slot is removed; otherwise the
                                        // factor moves below and is inverted back.
                                        if ((!termIsComposite || (termGroup = (CompositeExpression) term).getTermCount() != 1 ||
                                             termGroup.getOperator() != Operator.Division && termGroup.getOperator() != Operator.Multiplication ||
                                             !(termGroup.getTerm(0).getFraction().toDouble() < 0.0)) &&
                                            !(term.getFraction().toDouble() < 0.0))
                                        {
                                            if (term != product.getTerm(i) && !MathUtils.nearlyEquals(term.getValue(), 1))
                                            {
                                                if (term == divisorCopy)
                                                {
                                                    product.setOperator(Operator.Multiplication);
                                                    product.appendTerm(term);
                                                }
                                                else
                                                {
                                                    product.getTerms().set(i, term);
                                                }
                                            }
                                            else if (product.getOperator() == Operator.Multiplication &&
                                                     MathUtils.nearlyEquals(product.getTerm(i).getValue(), 1))
                                            {
                                                product.removeTerm(i);
                                                i--;
                                            }

                                            removeTerm(1);
                                            denom = divisorCopy;
                                            found = true;
                                            continue;
                                        }

                                        product.removeTerm(i);
                                        i--;

                                        if (termIsComposite)
                                        {
                                            denom = ((CompositeExpression) term).getTerm(0);
                                        }
                                        else
                                        {
                                            denom = term;
                                        }

                                        denom.clear2();
                                        terms.set(1, denom);
                                    }
                                    else if (denom instanceof Symbol &&
                                             (product.getTerm(i) instanceof Symbol ||
                                              product.getTerm(i) instanceof CompositeExpression &&
                                              ((CompositeExpression) product.getTerm(i)).getTermCount() == 1 &&
                                              ((CompositeExpression) product.getTerm(i)).getTerm(0) instanceof Symbol))
                                    {
                                        denom.clear2();

                                        MathNode extra;
                                        if (denom instanceof Symbol)
                                        {
                                            extra = denom.negate();
                                        }
                                        else
                                        {
                                            extra = ((CompositeExpression) denom).getTerm(0).negate();
                                        }

                                        if (extra != null)
                                        {
                                            CompositeExpression fraction;
                                            if (extra instanceof CompositeExpression &&
                                                (fraction = (CompositeExpression) extra).getOperator() == Operator.Division &&
                                                MathUtils.nearlyEquals(fraction.getTerm(0).getValue(), 1))
                                            {
                                                fraction.getTerms().set(0, denom);
                                                denom = extra;
                                            }
                                            else
                                            {
                                                CompositeExpression wrapped = new CompositeExpression(denom, Operator.Multiplication);
                                                wrapped.appendTerm(extra);
                                                denom = wrapped;
                                            }
                                        }

                                        MathNode term = product.getTerm(i).clone();
                                        MathNode divisorCopy = denom.clone();
                                        MathNode result = term.add(divisorCopy);

                                        if (extra == null && result != null && result instanceof CompositeExpression)
                                        {
                                            CompositeExpression group = (CompositeExpression) result;
                                            if (group.getOperator() == Operator.Multiplication ||
                                                group.getOperator() == Operator.Division && group.getTermCount() == 2 &&
                                                MathUtils.nearlyEquals(group.getTerm(0).getValue(), term.getValue()) &&
                                                MathUtils.nearlyEquals(group.getTerm(1).getValue(), 1.0 / divisorCopy.getValue()))
                                            {
                                                denom.clear2();
                                                continue;
                                            }
                                        }

                                        product.getTerms().set(i, term);

                                        if (result != null)
                                        {
                                            term = result;
                                        }

                                        boolean termIsComposite = term instanceof CompositeExpression;
                                        CompositeExpression termGroup;
                                        if ((!termIsComposite || (termGroup = (CompositeExpression) term).getTermCount() != 1 ||
                                             termGroup.getOperator() != Operator.Division && termGroup.getOperator() != Operator.Multiplication ||
                                             !(termGroup.getTerm(0).getFraction().toDouble() < 0.0)) &&
                                            !(term.getFraction().toDouble() < 0.0))
                                        {
                                            if (term != product.getTerm(i) && !MathUtils.nearlyEquals(term.getValue(), 1))
                                            {
                                                if (term == divisorCopy)
                                                {
                                                    product.setOperator(Operator.Multiplication);
                                                    product.appendTerm(term);
                                                }
                                                else
                                                {
                                                    product.getTerms().set(i, term);
                                                }
                                            }
                                            else if (product.getOperator() == Operator.Multiplication &&
                                                     MathUtils.nearlyEquals(product.getTerm(i).getValue(), 1))
                                            {
                                                product.removeTerm(i);
                                                i--;
                                            }

                                            removeTerm(1);
                                            denom = divisorCopy;
                                            found = true;
                                            continue;
                                        }

                                        product.removeTerm(i);
                                        i--;

                                        if (termIsComposite)
                                        {
                                            denom = ((CompositeExpression) term).getTerm(0);
                                        }
                                        else
                                        {
                                            denom = term;
                                        }

                                        denom.clear2();
                                        terms.set(1, denom);
                                    }
                                    else if (MathUtils.nearlyEquals(product.getTerm(i).getValue(), denom.getValue()))
                                    {
                                        product.removeTerm(i);
                                        removeTerm(1);
                                        found = true;
                                    }
                                    else
                                    {
                                        boolean denomIsPi = denom instanceof PiTerm;
                                        MathNode extra;

                                        // A pi or symbol divisor that matched nothing is tried
                                        // against the whole dividend only at the last factor.
                                        if (denomIsPi && i == product.getTermCount() - 1)
                                        {
                                            denom.clear2();

                                            if (denomIsPi)
                                            {
                                                extra = denom.negate();
                                            }
                                            else
                                            {
                                                extra = ((CompositeExpression) denom).getTerm(0).negate();
                                            }

                                            if (extra == null)
                                            {
                                                denom.clear2();
                                                continue;
                                            }

                                            if (!(extra instanceof CompositeExpression))
                                            {
                                                continue;
                                            }

                                            CompositeExpression fraction = (CompositeExpression) extra;
                                            if (fraction.getOperator() != Operator.Division ||
                                                !MathUtils.nearlyEquals(fraction.getTerm(0).getValue(), 1))
                                            {
                                                continue;
                                            }

                                            fraction.getTerms().set(0, denom);
                                            terms.set(1, fraction.getTerm(1));

                                            MathNode result = numer.add(fraction.getTerm(0));
                                            if (result != null && result != numer)
                                            {
                                                terms.set(0, result);
                                            }
                                        }
                                        else
                                        {
                                            boolean denomIsSymbol = denom instanceof Symbol;
                                            if (!denomIsSymbol || i != product.getTermCount() - 1)
                                            {
                                                continue;
                                            }

                                            denom.clear2();

                                            if (denomIsSymbol)
                                            {
                                                extra = denom.negate();
                                            }
                                            else
                                            {
                                                extra = ((CompositeExpression) denom).getTerm(0).negate();
                                            }

                                            if (extra == null)
                                            {
                                                denom.clear2();
                                                continue;
                                            }

                                            if (!(extra instanceof CompositeExpression))
                                            {
                                                continue;
                                            }

                                            CompositeExpression fraction = (CompositeExpression) extra;
                                            if (fraction.getOperator() != Operator.Division ||
                                                !MathUtils.nearlyEquals(fraction.getTerm(0).getValue(), 1))
                                            {
                                                continue;
                                            }

                                            fraction.getTerms().set(0, denom);
                                            terms.set(1, fraction.getTerm(1));

                                            MathNode result = numer.add(fraction.getTerm(0));
                                            if (result != null && result != numer)
                                            {
                                                terms.set(0, result);
                                            }
                                        }

                                        denom = extra;
                                    }
                                }

                                break factors;
                            }
                        }

                        // A product divisor under a dividend that is not a product: each divisor
                        // factor with the dividend's exponent is inverted and multiplied into the
                        // dividend.
                        if (denomIsComposite)
                        {
                            CompositeExpression product = (CompositeExpression) denom;
                            if (product.getOperator() == Operator.Multiplication || product.getTermCount() == 1)
                            {
                                for (int i = 0; i < product.getTermCount(); i++)
                                {
                                    MathNode term = product.getTerm(i);

                                    if (MathUtils.nearlyEquals(numer.getFraction().toDouble(), product.getFraction().toDouble()) &&
                                        (term instanceof FractionExpression || term instanceof PiTerm || term instanceof Symbol ||
                                         term instanceof CompositeExpression && ((CompositeExpression) term).getTermCount() == 1 &&
                                         (((CompositeExpression) term).getTerm(0) instanceof FractionExpression ||
                                          ((CompositeExpression) term).getTerm(0) instanceof PiTerm ||
                                          ((CompositeExpression) term).getTerm(0) instanceof Symbol)))
                                    {
                                        MathNode factor;
                                        if (!(term instanceof FractionExpression) && !(term instanceof PiTerm) && !(term instanceof Symbol))
                                        {
                                            factor = ((CompositeExpression) term).getTerm(0);
                                        }
                                        else
                                        {
                                            factor = term;
                                        }

                                        factor.clear2();
                                        MathNode extra = factor.negate();

                                        if (extra != null)
                                        {
                                            if (!MathUtils.nearlyEquals(factor.getValue(), 1))
                                            {
                                                CompositeExpression wrapped = new CompositeExpression(extra, Operator.Multiplication);
                                                wrapped.appendTerm(factor);
                                                factor = wrapped;
                                            }
                                            else
                                            {
                                                factor = extra;
                                            }
                                        }
                                        else
                                        {
                                            if (factor instanceof PiTerm && factor.getFraction().toDouble() < 0.0)
                                            {
                                                CompositeExpression wrapped = new CompositeExpression(new FractionExpression(1L), Operator.Division);
                                                extra = wrapped;
                                                factor.clear2();
                                                wrapped.appendTerm(factor);
                                                factor = extra;
                                            }
                                            else if (factor instanceof Symbol && factor.getFraction().toDouble() < 0.0)
                                            {
                                                CompositeExpression wrapped = new CompositeExpression(new FractionExpression(1L), Operator.Division);
                                                extra = wrapped;
                                                factor.clear2();
                                                wrapped.appendTerm(factor);
                                                factor = extra;
                                            }
                                        }

                                        MathNode result = numer.add(factor);

                                        // A product of 1 cancels that divisor factor.
                                        if (result != null && MathUtils.nearlyEquals(result.getValue(), 1))
                                        {
                                            product.removeTerm(i);
                                            i--;
                                        }
                                        else
                                        {
                                            if (result == null)
                                            {
                                                result = numer;
                                            }

                                            // A fractional result splits again: its denominator
                                            // becomes the divisor factor and its numerator stays
                                            // on top.
                                            if (result instanceof FractionExpression)
                                            {
                                                FractionExpression number = (FractionExpression) result;
                                                if (number.getNumerator().getDenominator() > 1)
                                                {
                                                    FractionExpression denominator = new FractionExpression(
                                                        new Fraction(number.getNumerator().getDenominator()),
                                                        number.getFraction().clone());
                                                    product.getTerms().set(i, denominator);
                                                    number.getNumerator().setDenominator(1L);
                                                    terms.set(0, result);
                                                    numer = getTerm(0);
                                                    continue;
                                                }
                                            }

                                            boolean resultIsComposite = result instanceof CompositeExpression;
                                            if (resultIsComposite)
                                            {
                                                CompositeExpression group = (CompositeExpression) result;
                                                // A quotient result splits into a new dividend and a
                                                // new divisor factor.
                                                if (group.getOperator() == Operator.Division && group.getTermCount() == 2)
                                                {
                                                    terms.set(0, group.getTerm(0));
                                                    numer = getTerm(0);
                                                    product.getTerms().set(i, group.getTerm(1));
                                                    continue;
                                                }
                                            }

                                            if (resultIsComposite)
                                            {
                                                CompositeExpression group = (CompositeExpression) result;
                                                // For a product result, its first fractional
                                                // factor's denominator goes below; with none, the
                                                // result stays on top and the divisor factor leaves.
                                                if (group.getOperator() == Operator.Multiplication && group.getTermCount() > 0 &&
                                                    product.getTermCount() > 1)
                                                {
                                                    boolean moved = false;
                                                    for (int k = 0; k < group.getTermCount() && !moved; k++)
                                                    {
                                                        if (group.getTerm(k) instanceof FractionExpression &&
                                                            ((FractionExpression) group.getTerm(k)).getNumerator().getDenominator() > 1)
                                                        {
                                                            FractionExpression number = (FractionExpression) group.getTerm(k);
                                                            FractionExpression denominator = new FractionExpression(
                                                                new Fraction(number.getNumerator().getDenominator()),
                                                                number.getFraction().clone());
                                                            product.getTerms().set(i, denominator);
                                                            number.getNumerator().setDenominator(1L);

                                                            if (number.getNumerator().getNumerator() == 1)
                                                            {
                                                                group.removeTerm(k);
                                                                k--;

                                                                if (group.getTermCount() == 1)
                                                                {
                                                                    result = group.getTerm(0);
                                                                }
                                                            }

                                                            terms.set(0, result);
                                                            numer = getTerm(0);
                                                            moved = true;
                                                        }
                                                    }

                                                    if (!moved)
                                                    {
                                                        terms.set(0, result);
                                                        numer = getTerm(0);
                                                        product.removeTerm(i);
                                                        i--;
                                                    }

                                                    continue;
                                                }
                                            }

                                            terms.set(0, result);
                                            numer = getTerm(0);
                                            product.removeTerm(i);
                                            i--;
                                        }
                                    }
                                    else if (MathUtils.nearlyEquals(term.getValue(), numer.getValue()))
                                    {
                                        product.removeTerm(i);
                                        i--;
                                        numer.multiply(new Fraction(0L));
                                    }
                                    else if (MathUtils.nearlyEquals(term.getValue(), numer.getValue()))
                                    {
                                        product.removeTerm(i);
                                        i--;
                                        numer.multiply(new Fraction(0L));
                                    }
                                }

                                break factors;
                            }
                        }

                        // A number divisor under a sum: (2x+4)/2 multiplies each summand by the
                        // inverted 2.
                        if (denom instanceof FractionExpression && numerIsComposite)
                        {
                            CompositeExpression sum = (CompositeExpression) numer;
                            if (sum.getOperator() == Operator.Addition)
                            {
                                if (!numer.getFraction().equals(denom.getFraction()) && !numer.getFraction().isOne())
                                {
                                    // When the exponents differ and the sum's exponent is not one,
                                    // only a negative divisor with exponent one is inverted and
                                    // multiplied into the whole sum.
                                    if (MathUtils.less(denomValue, 0) && denom.getFraction().isOne())
                                    {
                                        denom.clear2();
                                        removeTerm(1);
                                        MathNode result = numer.add(denom);
                                        if (result != null && result != numer)
                                        {
                                            if (result instanceof CompositeExpression)
                                            {
                                                result.reset();
                                                adoptFrom((CompositeExpression) result, false);
                                            }
                                            else
                                            {
                                                terms.set(0, result);
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // With equal exponents, the divisor's exponent is set to one,
                                    // since the shared power no longer needs to appear on it.
                                    if (numer.getFraction().equals(denom.getFraction()))
                                    {
                                        denom.setRange(new Fraction(1L));
                                    }

                                    ((FractionExpression) denom).clear2();

                                    //multiply every summand by the inverted divisor
                                    for (int i = 0; i < sum.getTermCount(); i++)
                                    {
                                        FractionExpression factor = (FractionExpression) denom.clone();
                                        MathNode result = sum.getTerm(i).add(factor);
                                        if (result != null)
                                        {
                                            sum.getTerms().set(i, result);
                                        }
                                    }

                                    removeTerm(1);
                                }
                            }
                        }
                    }

                    // A divisor reduced to 1 by the steps above is dropped.
                    if (denom != null && MathUtils.nearlyEquals(denom.getValue(), 1) && getTermCount() > 1)
                    {
                        removeTerm(1);
                    }

                    break done;
                }

                // Single-factor inversion: a wrapped dividend is unwrapped, and the divisor is
                // inverted in place.
                if (numer instanceof CompositeExpression)
                {
                    numer = ((CompositeExpression) numer).getTerm(0);
                }

                denom.clear2();

                boolean denomIsPi = denom instanceof PiTerm;
                MathNode extra;
                lookup:
                {
                    if (!denomIsPi)
                    {
                        boolean isComposite = denom instanceof CompositeExpression;
                        CompositeExpression group;
                        CompositeExpression group2;
                        // Only pi or symbol divisors, bare or wrapped, ask negate() for an extra
                        // node; any other divisor gets none.
                        if ((!isComposite || (group = (CompositeExpression) denom).getTermCount() != 1 ||
                             !(group.getTerm(0) instanceof PiTerm)) &&
                            (!(denom instanceof Symbol) &&
                             (!isComposite || (group2 = (CompositeExpression) denom).getTermCount() != 1 ||
                              !(group2.getTerm(0) instanceof Symbol))))
                        {
                            extra = null;
                            break lookup;
                        }
                    }

                    if (!denomIsPi && !(denom instanceof Symbol))
                    {
                        extra = ((CompositeExpression) denom).getTerm(0).negate();
                    }
                    else
                    {
                        extra = denom.negate();
                    }

                    if (extra != null)
                    {
                        CompositeExpression fraction;
                        // An extra 1/q takes the inverted divisor in place of its 1; any other
                        // extra is multiplied with it.
                        if (extra instanceof CompositeExpression &&
                            (fraction = (CompositeExpression) extra).getOperator() == Operator.Division &&
                            MathUtils.nearlyEquals(fraction.getTerm(0).getValue(), 1))
                        {
                            fraction.getTerms().set(0, denom);
                            denom = extra;
                        }
                        else
                        {
                            CompositeExpression product = new CompositeExpression(denom, Operator.Multiplication);
                            product.appendTerm(extra);
                            denom = product;
                        }
                    }
                }

                MathNode numerCopy = numer.clone();
                MathNode result = numerCopy.add(denom.clone());

                // With no extra, a result that only stacks the two factors means nothing
                // cancelled: the divisor is inverted back and the quotient kept.
                if (extra == null && result != null && result instanceof CompositeExpression &&
                    ((CompositeExpression) result).getOperator() == Operator.Multiplication)
                {
                    denom.clear2();
                    break done;
                }

                // The divisor slot goes and the dividend copy takes index 0 before the product
                // result is applied.
                removeTerm(1);
                terms.set(0, numerCopy);

                if (result != null && result != numerCopy)
                {
                    if (result instanceof CompositeExpression)
                    {
                        adoptFrom((CompositeExpression) result, false);
                    }
                    else
                    {
                        terms.set(0, result);
                    }
                }

                // A product of value 1 becomes an empty product, which prints "1".
                if (MathUtils.nearlyEquals(getValue(), 1))
                {
                    terms.clear();
                    setOperator(Operator.Multiplication);
                    break done;
                }

                if (getTermCount() == 1)
                {
                    // A lone term with a negative exponent, such as x^−1, moves below: it becomes
                    // 1/x.
                    if ((getOperator() == Operator.Division || getOperator() == Operator.Multiplication) &&
                        getTerm(0).getFraction().toDouble() < 0.0)
                    {
                        //move a negative exponent into a divisor
                        MathNode single = getTerm(0);
                        single.clear2();
                        setOperator(Operator.Division);
                        terms.set(0, new FractionExpression(1L));
                        appendTerm(single);
                    }
                }

                break done;
            }

            // General case: the inverted divisor is multiplied into the dividend, and a composite
            // result is adopted.
            denom.clear2();
            removeTerm(1);
            MathNode result = numer.add(denom);
            if (result != null && result != numer)
            {
                if (result instanceof CompositeExpression)
                {
                    result.reset();
                    adoptFrom((CompositeExpression) result, false);
                }
                else
                {
                    terms.set(0, result);
                }
            }
        }

        // Whatever terms remain are simplified so the next steps see reduced forms.
        if (getTermCount() > 0)
        {
            getTerm(0).reset();

            if (getTermCount() > 1)
            {
                getTerm(1).reset();
            }
        }
    }

    /**
     * Coefficient of s: 1 for s itself, null when s does not occur. Sums add the coefficients of
     * the summands that hold s, quotients keep their divisor, and useLCD simplifies the result
     * with reset.
     */
    public static MathNode extractCoefficient(MathNode a, Symbol s, boolean useLCD)
    {
        if (a instanceof Symbol)
        {
            // Any other symbol has no coefficient in s.
            if (s.equals(a)) return new FractionExpression(1);

            return null;
        }
        else
        if (a instanceof CompositeExpression)
        {
            CompositeExpression c = (CompositeExpression) a;

            if (c.getTermCount() == 0)
            {
                return null;
            }
            else
            if (c.getTermCount() == 1)
            {
                MathNode m = c.getTerm(0);

                // A wrapped composite is searched recursively; a wrapped non-symbol leaf gives
                // null.
                if (!(m instanceof Symbol))
                {
                    if (m instanceof CompositeExpression)
                    {
                        return extractCoefficient(m, s, useLCD);
                    }

                    return null;
                }
                else
                {
                    if (s.equals(m)) return new FractionExpression(1);
                }
            }
            else
            if (c.getOperator() == Operator.Multiplication)
            {
                MathNode p = null;

                boolean isProductOk = false;
                boolean isNewProduct = false;

                for (int i = 0, count = c.getTermCount(); i < count; i++)
                {
                    MathNode m = c.getTerm(i);
                    // Factors that hold s are replaced by their own coefficient; the rest stay as
                    // they are.
                    MathNode t = extractCoefficient(m, s, useLCD);

                    if (t != null)
                    {
                        m = t;
                        isProductOk = true;
                    }

                    // Factors of value 1, including the coefficient 1 of s itself, are left out.
                    // For 3·x, the 3 is kept, x gives 1 and is skipped, and the result is 3.
                    if (MathUtils.nearlyEquals(m.getValue(), 1)) continue;

                    if (p == null)
                    {
                        p = m.clone();
                        isNewProduct = true;
                    }
                    else
                    {
                        if (isNewProduct)
                        {
                            // The first kept factor is held alone and only wrapped into a product
                            // when a second one arrives.
                            CompositeExpression b = new CompositeExpression(p, Operator.Multiplication);
                            isNewProduct = false;
                            p = b;
                        }

                        ((CompositeExpression) p).appendTerm(m.clone());
                    }
                }

                // A product with no factor holding s gives null; one whose only factors were s and
                // 1s gives the number 1.
                if (isProductOk)
                {
                    if (p == null)
                    {
                        p = new FractionExpression(1);
                    }
                    else
                    if (useLCD)
                    {
                        p.reset();
                    }

                    return p;
                }

                return null;
            }
            else
            if (c.getOperator() == Operator.Addition)
            {
                MathNode p = null;

                boolean isNewProduct = false;

                for (int i = 0, count = c.getTermCount(); i < count; i++)
                {
                    // Summands without s give null and are skipped, so 3x + 5x + 2 collects 3 and
                    // 5.
                    MathNode m = extractCoefficient(c.getTerm(i), s, useLCD);
                    if (m == null) continue;

                    if (p == null)
                    {
                        p = m.clone();
                        isNewProduct = true;
                    }
                    else
                    {
                        if (isNewProduct)
                        {
                            CompositeExpression b = new CompositeExpression(p, Operator.Addition);
                            isNewProduct = false;
                            p = b;
                        }

                        ((CompositeExpression) p).appendTerm(m.clone());
                    }
                }

                if (p != null)
                {
                    if (useLCD)
                    {
                        p.reset();
                    }

                    return p;
                }

                return null;
            }
            else
            if (c.getOperator() == Operator.Division)
            {
                // Only two-term quotients are handled.
                if (!(c.getTermCount() == 2)) return null;

                MathNode denom = c.getTerm(1);
                MathNode p = extractCoefficient(c.getTerm(0), s, useLCD);

                if (!(p != null)) return null;

                // The numerator's coefficient is placed over a copy of the same divisor: (6x)/4
                // gives 6/4, which reset reduces when useLCD is set.
                p = new CompositeExpression(p.clone(), Operator.Division);
                ((CompositeExpression) p).appendTerm(denom.clone());

                if (useLCD)
                {
                    ((CompositeExpression) p).reset();
                }

                return p;
            }
        }

        return null;
    }

    public static MathNode coefficientOf(MathNode expr, Symbol symbol)
    {
        // Always simplifies the collected coefficient.
        return extractCoefficient(expr, symbol, true);
    }

    public static MathNode subtractFrom(MathNode a, String s)
    {
        // Always simplifies what remains after removal.
        return removeSymbol(a, s, true);
    }

    /**
     * Removes the parts that depend on the symbol named s. A factor of a product makes the whole
     * term depend, and summands are dropped one by one. The result is null when nothing
     * independent remains; otherwise it is a clone.
     */
    public static MathNode removeSymbol(MathNode a, String s, boolean useLCD)
    {
        if (a instanceof Symbol)
        {
            // The symbol named s itself leaves nothing behind.
            if (((Symbol) a).getName().equals(s)) return null;

            return a.clone();
        }
        else
        if (a instanceof CompositeExpression)
        {
            CompositeExpression c = (CompositeExpression) a;

            if (c.getTermCount() == 0)
            {
                // An empty node gives its identity: 0 for a sum, 1 otherwise.
                if (c.getOperator() == Operator.Addition)
                {
                    return new FractionExpression(0);
                }
                return new FractionExpression(1);
            }
            else
            if (c.getTermCount() == 1)
            {
                MathNode m = c.getTerm(0);

                if (m instanceof Symbol)
                {
                    if (((Symbol) m).getName().equals(s)) return null;

                    // A wrapped other symbol is unwrapped only when the wrapper's exponent is
                    // exactly one.
                    if (c.getFraction().getNumerator() == 1 && c.getFraction().getDenominator() == 1)
                    {
                        return m.clone();
                    }

                    return a.clone();
                }
                else
                if (c.getFraction().getNumerator() == 1 && c.getFraction().getDenominator() == 1)
                {
                    // A wrapped composite under exponent one is processed recursively.
                    if (m instanceof CompositeExpression)
                    {
                        return removeSymbol(m, s, useLCD);
                    }
                }
            }
            else
            if (c.getOperator() == Operator.Multiplication)
            {
                for (int i = 0, size = c.getTermCount(); i < size; i++)
                {
                    MathNode t = c.getTerm(i);
                    MathNode m = removeSymbol(t, s, useLCD);
                    // One dependent factor makes the whole product dependent.
                    if (m == null) return null;
                }
                return a.clone();
            }
            else
            if (c.getOperator() == Operator.Addition)
            {
                // A sum with an exponent other than one is kept whole.
                if (!(c.getFraction().getNumerator() == 1 && c.getFraction().getDenominator() == 1)) return a.clone();

                CompositeExpression p = null;

                for (int i = 0, size = c.getTermCount(); i < size; i++)
                {
                    MathNode t = c.getTerm(i);
                    MathNode m = removeSymbol(t, s, useLCD);
                    // Dependent summands are dropped: 3x + 2 + y gives 2 + y.
                    if (m == null) continue;

                    if (p == null)
                    {
                        p = new CompositeExpression(m.clone(), Operator.Addition);
                    }
                    else
                    p.appendTerm(m.clone());
                }

                if (p != null)
                {
                    if (useLCD) p.reset();

                    return p;
                }

                return null;
            }
            else
            if (c.getOperator() == Operator.Division)
            {
                // A quotient with an exponent other than one is kept whole.
                if (!(c.getFraction().getNumerator() == 1 && c.getFraction().getDenominator() == 1)) return a.clone();

                CompositeExpression p = null;

                if (c.getTermCount() == 2)
                {
                    // Only the dividend is stripped; the divisor is copied unchanged below it, so
                    // (x+4)/2 gives 4/2.
                    MathNode b = removeSymbol(c.getTerm(0), s, useLCD);

                    if (b != null)
                    {
                        p = new CompositeExpression(b.clone(), Operator.Division);
                        p.appendTerm(c.getTerm(1).clone());
                    }
                }

                if (p != null)
                {
                    if (useLCD) p.reset();

                    return p;
                }

                return null;
            }
        }

        // Numbers, pi and other leaves never depend on a symbol name, so they come back as clones.
        return a.clone();
    }

    //Drops neutral terms and flattens nested groups; climb leaves nested terms unsimplified.
    private void simplifyTermsPass(boolean climb)
    {
        int size = getTermCount();

        // size tracks the list as it changes; after each insert or removal, i and size are
        // adjusted so every original term is visited once.
        for (int i = 0; i < size; i++)
        {
            double value = getTerm(i).getValue();

            // a zero factor empties the node as a zero sum,
            // and a zero summand is dropped.
            if (getTerm(i).isZero())
            {
                // A zero factor, a zero dividend or a lone zero term empties the node and turns it
                // into a sum, which getValue reads as 0.
                if (operator == Operator.Multiplication ||
                    operator == Operator.Division && (size == 1 || i == 0 && !climb))
                {
                    terms.clear();
                    operator = Operator.Addition;
                    break;
                }

                if (operator == Operator.Addition)
                {
                    // A zero summand is simply removed.
                    terms.remove(i);
                    i--;
                    size--;
                }
            }
            else if (!MathUtils.nearlyEquals(value, 1) || operator != Operator.Multiplication)
            {
                MathNode t = getTerm(i);

                if (!climb && (t instanceof FractionExpression || t instanceof TrigFunction ||
                               t instanceof PiTerm || t instanceof Symbol))
                {
                    // On a full pass, a leaf may return an extra node from negate(). A leaf of
                    // value 1 is replaced by it, a product appends it as a factor, and any other
                    // node wraps the two in a product.
                    MathNode extra = t.negate();

                    if (extra != null)
                    {
                        if (MathUtils.nearlyEquals(t.getValue(), 1))
                        {
                            terms.set(i, extra);
                        }
                        else if (operator == Operator.Multiplication)
                        {
                            terms.add(extra);
                        }
                        else
                        {
                            CompositeExpression product = new CompositeExpression(extra, Operator.Multiplication);
                            product.appendTerm(t);
                            terms.set(i, product);
                        }
                    }
                }

                if (getTerm(i) instanceof CompositeExpression)
                {
                    if (!climb)
                    {
                        // Nested composites are simplified first on a full pass, so flattening
                        // sees their reduced form.
                        getTerm(i).reset();
                    }

                    CompositeExpression group = (CompositeExpression) getTerm(i);
                    int count = group.getTermCount();

                    // A nested node is flattened when it shares this operator or has fewer than
                    // two terms, and its exponent is 1 or this node holds only it.
                    if ((group.getOperator() == operator || count < 2) &&
                        (MathUtils.nearlyEquals(group.getFraction().toDouble(), 1) || getTermCount() < 2))
                    {
                        if (operator != Operator.Addition && operator != Operator.Multiplication &&
                            (operator != Operator.Division || count >= 2))
                        {
                            // A quotient leading a quotient: (a/b)/c becomes a/(b·c), with b
                            // joined to the next divisor.
                            if (operator == Operator.Division && count == 2 && i == 0)
                            {
                                //move the inner divisor into the next divisor
                                terms.set(i, group.getTerm(0));
                                int next = i + 1;

                                if (getTerm(next) instanceof CompositeExpression &&
                                    ((CompositeExpression) getTerm(next)).getOperator() == Operator.Multiplication)
                                {
                                    ((CompositeExpression) getTerm(next)).appendTerm(group.getTerm(1));
                                }
                                else if (!climb)
                                {
                                    CompositeExpression product = new CompositeExpression(group.getTerm(1), Operator.Multiplication);
                                    product.appendTerm(getTerm(next));
                                    product.reset();
                                    terms.set(next, product);
                                }
                            }
                        }
                        else if (count > 0)
                        {
                            //splice the inner terms into this expression
                            int before = getTermCount();
                            // The nested terms are spliced in at position i in order: 2·(3·x)
                            // becomes 2·3·x.
                            terms.set(i, group.getTerm(0));

                            for (int k = 1; k < count; k++)
                            {
                                terms.add(i + k, group.getTerm(k));
                            }

                            // i and size skip past the spliced terms, so they are not processed
                            // again in this pass.
                            count--;
                            i += count;
                            size += count;

                            // A nested exponent that differs from this one is multiplied into this
                            // node's exponent, which matters when the nested node was the only
                            // term.
                            if ((!climb || before < 2) && !group.getFraction().equals(coefficient))
                            {
                                coefficient.multiply(group.getFraction());
                            }
                        }
                    }
                }
            }
            else
            {
                // A unit factor of a product has no effect and is removed: x·1 becomes x.
                terms.remove(i);
                i--;
                size--;
            }

            //a quotient keeps all divisors in its second term
            if (operator == Operator.Division && i > 1)
            {
                MathNode last = getTerm(i);
                MathNode second = getTerm(1);

                if (second instanceof CompositeExpression &&
                    ((CompositeExpression) second).getOperator() == Operator.Multiplication)
                {
                    ((CompositeExpression) second).appendTerm(last);
                    removeTerm(i);
                    i--;
                    size--;
                    second.reset();
                    continue;
                }

                if (last instanceof CompositeExpression &&
                    ((CompositeExpression) last).getOperator() == Operator.Multiplication)
                {
                    ((CompositeExpression) last).appendTerm(second);
                    removeTerm(1);
                    i--;
                    size--;
                    last.reset();
                    continue;
                }

                // Otherwise the two divisors form a new product at index 1.
                CompositeExpression product = new CompositeExpression(second, Operator.Multiplication);
                product.appendTerm(last);
                terms.set(1, product);
                removeTerm(i);
                i--;
                size--;
                product.reset();
            }
        }
    }

    @Override
    public String[] toStrings()
    {
        // The array is built from the same token list that getChildren returns.
        ArrayList exprNodes = getChildren();
        String[] s = new String[exprNodes.size()];
        exprNodes.toArray(s);
        return s;
    }

    //Simplifies this expression in place.
    @Override
    public void reset()
    {
        // An empty variable name lets simplifyAround push a non-unit exponent into the terms
        // whenever the operator allows.
        simplifyAround("");
    }

    @Override
    public void setRange(Fraction fraction)
    {
        // Stored by reference; later in-place changes to the exponent reach the caller's Fraction
        // too.
        coefficient = fraction;
    }

    @Override
    public Fraction getFraction()
    {
        // The live Fraction is returned; multiply and simplify calls on it change this node's
        // exponent.
        return coefficient;
    }

    @Override
    public MathNode negate()
    {
        // Always null. Callers in this class read null as "no extra node" and go on without one.
        return null;
    }

    @Override
    public void setEditable(boolean value)
    {
        // Switches verbatim display, which getChildren and stringsOf read.
        verbatim = value;
    }

    @Override
    public boolean isRoot()
    {
        return verbatim;
    }

    @Override
    public void accept(PlotColor color)
    {
        // The colour is set on this node and passed on to every term, so the whole tree takes it.
        style = color;

        for (MathNode m : terms)
        {
            m.accept(color);
        }
    }

    @Override
    public MathNode multiply(Fraction f)
    {
        // Raises the node to the power f in place and always returns null. f is reduced in place,
        // so the caller's Fraction changes too.
        f.simplify();

        // x^0: the node is emptied. An empty sum would read as 0, so a sum gets the single term 1,
        // and a product is already 1.
        if (f.getNumerator() == 0)
        {
            reset2();

            if (operator == Operator.Addition) terms.add(new FractionExpression(new Fraction(1L)));

            return null;
        }
        else
        if (f.toDouble() == 1 || getTermCount() == 0)
        {
            return null;
        }

        getFraction().multiply(f);
        getFraction().simplify();

        // Products, quotients and one-term sums push the exponent onto each term.
        if (operator == Operator.Multiplication ||
            operator == Operator.Division ||
            operator == Operator.Addition && getTermCount() == 1)
        {
            MathNode e;
            boolean hasSymbols = containsAnySymbol(this);
            boolean success = true;

            Fraction segmentConstant = null;

            for (int i = 0; i < getTermCount() && success; i++)
            {
                // An undefined term collapses the node to a single default FractionExpression.
                if (ExprUtils.isTrivialWrapper(getTerm(i)))
                {
                    getTerms().clear();
                    appendTerm(new FractionExpression());
                    return null;
                }

                if (i == 0)
                {
                    // The first term's exponent is saved so it can be restored if applying the
                    // power fails.
                    segmentConstant = getTerm(i).getFraction().clone();
                }

                e = getTerm(i).multiply(getFraction());

                if (e != null)
                {
                    // If the first term of a node that holds symbols turns undefined, the term is
                    // restored and the exponent stays on the node.
                    if (hasSymbols &&
                        e instanceof FractionExpression &&
                        ((FractionExpression) e).isUndefined() &&
                        i == 0)
                    {
                        getTerm(i).setRange(segmentConstant);
                        success = false;
                    }
                    else
                    if (!MathUtils.nearlyEquals(e.getValue(), 1))
                    {
                        // An extra factor other than 1 returned by a term is multiplied with that
                        // term in a new product.
                        CompositeExpression c = new CompositeExpression(getTerm(i), Operator.Multiplication);
                        c.appendTerm(e);

                        terms.set(i, c);
                    }
                }
            }

            if (success)
            {
                // After a successful push the node's own exponent goes back to 1.
                getFraction().setNumerator(1L);
                getFraction().setDenominator(1L);
            }
            else
            {
                return null;
            }
        }
        else
        {
            // A multi-term sum is multiplied out by the integer part of the exponent, and only the
            // sign and denominator are kept: (a+b)^(3/2) becomes (a+b)·(a+b)·(a+b) under exponent
            // 1/2.
            long num = getFraction().getNumerator();
            long denom = getFraction().getDenominator();
            getFraction().setNumerator(1L);
            getFraction().setDenominator(1L);

            MathNode n = clone();

            // |num| − 1 multiplications by fresh copies of the original sum; num = 3 gives two.
            for (int i = 1; i < MathUtils.abs(num); i++)
            {
                MathNode addition = add(n.clone());

                // When add returns a new node, the node is cleared and holds that result as its
                // single term; a null return means the product was taken in place.
                if (addition != null)
                {
                    reset2();
                    appendTerm(addition);
                }
            }

            // A negative exponent keeps its sign: (a+b)^-2 is the square multiplied out, to the -1.
            if (num < 0) getFraction().setNumerator(-1L);
            getFraction().setDenominator(denom);
        }

        // Every path that changed the node ends with simplification here.
        reset();

        return null;
    }

    /**
     * Multiplies expr into this node. null means this node now holds the product, expr itself
     * means expr is the product, and any other node is a new product. expr may be changed or
     * joined without copying.
     */
    @Override
    public MathNode add(MathNode expr)
    {
        // A factor of value 1, or a zero on this side, leaves this node as the product after
        // simplification.
        if (MathUtils.nearlyEquals(expr.getValue(), 1) ||
            isZero())
        {
            reset();
            return null;
        }
        else
        if (MathUtils.nearlyEquals(getValue(), 1) ||
            expr.isZero())
        {
            // A node of value 1, or a zero expr, makes expr the product; a trigonometric expr is
            // first replaced by its negate() result when that is non-null.
            if (expr instanceof TrigFunction)
            {
                MathNode m = expr.negate();

                if (m != null)
                {
                    expr = m;
                }
            }

            return expr;
        }
        else
        if (expr instanceof FractionExpression ||
            expr instanceof TrigFunction ||
            expr instanceof PiTerm ||
            expr instanceof Symbol
        )
        {
            // Leaves do the multiplying themselves: a reply of expr means expr holds the product,
            // a reply of this becomes null, and any other reply is the new product.
            MathNode m = expr.add(this);

            if (m == expr || m == this)
            {
                if (m != expr)
                {
                    expr = null;
                }

                return expr;
            }

            expr = m;
        }
        else
        if (expr instanceof CompositeExpression)
        {
            CompositeExpression group = (CompositeExpression) expr;

            // Two equal-valued square roots multiply to their base: √(x+1)·√(x+1) doubles the
            // exponent to 1.
            if (MathUtils.nearlyEquals(getValue(), expr.getValue()) &&
                MathUtils.nearlyEquals(coefficient.toDouble(), 0.5)
            )
            {
                coefficient.multiply(new Fraction(2L));

                return null;
            }
            else
            if (this.getFraction().equals(expr.getFraction()))
            {
                // Product times product, with equal exponents: expr is appended and flattened by
                // reset.
                if (operator == Operator.Multiplication && group.getOperator() == Operator.Multiplication)
                {
                    appendTerm(expr);
                    reset();

                    return null;
                }
                else
                if (operator == Operator.Multiplication && group.getOperator() == Operator.Addition ||
                    operator == Operator.Addition && group.getOperator() == Operator.Multiplication)
                {
                    //distribute the product over the sum
                    CompositeExpression a, b;

                    a = group;
                    b = this;

                    if (operator == Operator.Multiplication)
                    {
                        a = this;
                        b = group;
                    }

                    for (int i = 0; i < b.getTermCount(); i++)
                    {
                        MathNode n = b.getTerm(i);
                        MathNode e = n.add(a.clone());
                        if (e != null)
                        {
                            b.getTerms().set(i, e);
                        }
                    }

                    b.reset();

                    if (operator == Operator.Multiplication)
                    {
                        return b;
                    }

                    reset();

                    return null;
                }
                else
                if (operator == Operator.Addition && group.getOperator() == Operator.Addition)
                {
                    // Sum times sum: every pair of summands is multiplied into a new sum with this
                    // exponent: (a+b)(c+d) becomes ac + ad + bc + bd.
                    CompositeExpression c = new CompositeExpression();

                    c.setOperator(Operator.Addition);
                    c.setRange(coefficient.clone());

                    for (int i = 0; i < getTermCount(); i++)
                    for (int j = 0; j < group.getTermCount(); j++)
                    {
                        MathNode m = getTerm(i).clone();
                        MathNode e = m.add(group.getTerm(j).clone());
                        if (e == null || e == m)
                        {
                            c.appendTerm(m);
                        }
                        else
                        {
                            c.appendTerm(e);
                        }
                    }

                    c.reset();

                    return c;
                }
                else
                if (operator == Operator.Division)
                {
                    //apply to the first term of the quotient
                    if (getTermCount() > 0)
                    {
                        MathNode n = getTerm(0).add(expr);
                        if (n != null)
                        {
                            getTerms().set(0, n);
                        }

                        reset();

                        return null;
                    }

                    appendTerm(expr);

                    reset();

                    return null;
                }
                else
                if (group.getOperator() == Operator.Division)
                {
                    //apply to the first term of the quotient
                    if (group.getTermCount() > 0)
                    {
                        MathNode n = group.getTerm(0).add(clone());
                        if (n != null)
                        {
                            group.getTerms().set(0, n);
                        }

                        group.reset();

                        return group;
                    }

                    group.appendTerm(clone());

                    group.reset();

                    return group;
                }

                return null;
            }
            else
            if (operator == Operator.Division &&
                getTermCount() > 0 &&
                MathUtils.nearlyEquals(coefficient.toDouble(), 1)
            )
            {
                MathNode n = getTerm(0).add(expr);
                if (n != null)
                {
                    getTerms().set(0, n);
                }
                reset();

                return null;
            }
            else
            if (group.getOperator() == Operator.Division &&
                group.getTermCount() > 0 &&
                MathUtils.nearlyEquals(group.getFraction().toDouble(), 1)
            )
            {
                MathNode n = group.getTerm(0).add(clone());
                if (n != null)
                {
                    group.getTerms().set(0, n);
                }
                group.reset();

                return group;
            }
            else
            {
                // Otherwise a new product holds this node and expr, both uncopied.
                CompositeExpression c = new CompositeExpression(this, Operator.Multiplication);
                c.appendTerm(expr);
                expr = c;
            }
        }
        else
        {
            return null;
        }

        return expr;
    }

    @Override
    public MathNode divide(MathNode expr)
    {
        // Adds expr to this node, using the same result convention as add: null means this node
        // holds the sum, expr means expr holds it, and any other node is the new sum.
        MathNode e;
        if (expr instanceof FractionExpression ||
            expr instanceof PiTerm ||
            expr instanceof Symbol
        )
        {
            // Leaves do the adding themselves; a symbol goes through addWith with true. A reply of
            // this becomes null, and a null or expr reply leaves expr as the result.
            if (expr instanceof Symbol)
            {
                e = ((Symbol) expr).addWith(this, true);
            }
            else
            {
                e = expr.divide(this);
            }

            if (e != null && e != expr)
            {
                if (e != this)
                {
                    expr = e;
                }
                else
                {
                    expr = null;
                }
            }
        }
        else
        if (expr instanceof CompositeExpression)
        {
            CompositeExpression denom = (CompositeExpression) expr;

            if (denom.getOperator() == Operator.Multiplication &&
                this.getOperator() == Operator.Multiplication)
            {
                // Unlike products, those that differ in evaluate and not matched by same symbols
                // and equal parts other than symbols, simply form a new sum.
                if (!MathUtils.nearlyEquals(evaluate(), denom.evaluate()) &&
                    (!this.hasSameSymbol(denom) || !MathUtils.nearlyEquals(evaluate(false), denom.evaluate(false))))
                {
                    CompositeExpression c = new CompositeExpression(this, Operator.Addition);
                    c.appendTerm(expr);

                    return c;
                }

                //like terms: add their integer factors
                FractionExpression lcd = mergeConstants();
                FractionExpression termLCD = denom.mergeConstants();
                if (termLCD == null) termLCD = new FractionExpression(new Fraction(1L));

                if (lcd != null)
                {
                    // Factors whose sum overflows (an undefined result) stay a sum of the two
                    // products, as unlike products do.
                    if (lcd.divide(termLCD) != null)
                    {
                        CompositeExpression c = new CompositeExpression(this, Operator.Addition);
                        c.appendTerm(expr);

                        return c;
                    }
                }
                else
                {
                    // With no integer factor on this side, expr's factor is increased by this
                    // side's implicit 1 through the same sum step and appended here, as in x + 3x.
                    termLCD.divide(new FractionExpression(1));
                    appendTerm(termLCD);
                }

                reset();

                return null;
            }
            else
            if (MathUtils.nearlyEquals(coefficient.toDouble(), 1) &&
                operator == Operator.Addition)
            {
                // A sum with exponent one takes expr as a new summand, and reset merges it.
                terms.add(denom);
                reset();

                return null;
            }

            if (denom.getFraction().equals(this.coefficient) &&
                MathUtils.nearlyEquals(this.coefficient.toDouble(), 1))
            {
                if (denom.getOperator() == Operator.Division &&
                    operator == Operator.Division &&
                    denom.getTermCount() <= 2 && getTermCount() <= 2)
                {
                    // Two quotients with exponent one: each divisor's value is read, or 1 when the
                    // quotient has no second term.
                    double aDenominator = (getTermCount() == 2) ? getTerm(1).getValue() : 1;
                    double bDenominator = 1;
                    if (denom.getTermCount() == 2) bDenominator = denom.getTerm(1).getValue();

                    // Equal divisors: the dividends are added over the common divisor, a/d + b/d =
                    // (a+b)/d.
                    if (MathUtils.nearlyEquals(aDenominator, bDenominator))
                    {
                        if (getTermCount() > 0 && denom.getTermCount() > 0)
                        {
                            e = getTerm(0).divide(denom.getTerm(0));
                            if (e != null)
                            {
                                terms.set(0, e);
                            }
                            reset();

                            return null;
                        }

                        if (getTermCount() > 0)
                        {
                            e = getTerm(0).divide(new FractionExpression(1));
                            if (e != null)
                            {
                                terms.set(0, e);
                            }
                            reset();

                            return null;
                        }

                        if (denom.getTermCount() > 0)
                        {
                            e = denom.getTerm(0).divide(new FractionExpression(1));
                            if (e != null)
                            {
                                denom.getTerms().set(0, e);
                            }
                            denom.reset();

                            return denom;
                        }

                        // Both quotients are empty, each with value 1, so their sum is the single
                        // number 2.
                        appendTerm(new FractionExpression(2));

                        return null;
                    }

                    double quotient = aDenominator / bDenominator;

                    // When the divisor ratio is an integer, expr's dividend is scaled and added:
                    // a/6 + b/3 gives quotient 2, b becomes 2b, and the result is (a + 2b)/6.
                    if (MathUtils.nearlyEquals(quotient, Math.round(quotient)))
                    {
                        FractionExpression number = new FractionExpression(Math.round(quotient));

                        MathNode m;
                        if (denom.getTermCount() > 0)
                        {
                            m = denom.getTerm(0);
                        }
                        else
                        {
                            m = new FractionExpression(1);
                        }

                        e = m.add(number);
                        if (e != null)
                        {
                            m = e;
                        }

                        if (getTermCount() == 0)
                        {
                            appendTerm(new FractionExpression(1));
                        }

                        e = getTerm(0).divide(m);
                        if (e != null)
                        {
                            terms.set(0, e);
                        }
                        reset();

                        return null;
                    }

                    double inverse = bDenominator / aDenominator;

                    // When the inverse ratio is an integer, this node's dividend is scaled and
                    // added into expr's: a/3 + b/6 gives (b + 2a)/6, and expr is returned.
                    if (MathUtils.nearlyEquals(inverse, Math.round(inverse)))
                    {
                        FractionExpression number = new FractionExpression(Math.round(inverse));

                        MathNode m;
                        if (getTermCount() > 0)
                        {
                            m = getTerm(0);
                        }
                        else
                        {
                            m = new FractionExpression(1);
                        }

                        e = m.add(number);
                        if (e != null)
                        {
                            m = e;
                        }

                        if (denom.getTermCount() == 0)
                        {
                            denom.appendTerm(new FractionExpression(1));
                        }

                        e = denom.getTerm(0).divide(m);
                        if (e != null)
                        {
                            denom.getTerms().set(0, e);
                        }
                        denom.reset();

                        return denom;
                    }

                    // Divisors with no integer ratio give a new sum with expr first.
                    CompositeExpression group = new CompositeExpression(expr, Operator.Addition);
                    group.appendTerm(this);

                    return group;
                }
            }

            // Equal numeric parts with different structure also add their integer factors. A
            // quotient's factors lie inside its terms (mergeConstants would read its divisor as
            // one), so a quotient is left to the sum's own simplification.
            if (operator != Operator.Division && denom.getOperator() != Operator.Division &&
                !MathUtils.nearlyEquals(evaluate(), 1) &&
                MathUtils.nearlyEquals(evaluate(), denom.evaluate())
            )
            {
                // Both merges change the two products in place, gathering each side's integer
                // factor.
                FractionExpression lcd = mergeConstants();
                FractionExpression termLCD = denom.mergeConstants();

                // A copy: the sum below must not change the factor inside expr, which a caller
                // keeps when the result is not a product (x - x gave x + 0·x).
                termLCD = termLCD == null ? new FractionExpression(new Fraction(1L)) : (FractionExpression) termLCD.clone();

                // This side's integer factor takes expr's factor through the sum step, and reset
                // tidies the product.
                if (lcd != null)
                {
                    lcd.divide(termLCD);
                    reset();

                    return null;
                }

                // With no integer factor here, expr's factor copy is increased by one and
                // multiplied onto this node in a new product, which is returned.
                termLCD.divide(new FractionExpression(1));

                CompositeExpression c = new CompositeExpression(this, Operator.Multiplication);
                c.appendTerm(termLCD);
                c.reset();

                return c;
            }

            // Anything else becomes a new sum with expr first.
            CompositeExpression c = new CompositeExpression(expr, Operator.Addition);
            c.appendTerm(this);

            return c;
        }
        else
        {
            // Other non-leaf kinds, such as trigonometric functions, are never merged; they always
            // form a new sum.
            CompositeExpression c = new CompositeExpression(expr, Operator.Addition);
            c.appendTerm(this);

            return c;
        }

        return expr;
    }

    @Override
    public double getValue()
    {
        // The terms are folded by operator and the total is raised to the exponent: Division [6,
        // 3] with exponent 2 gives (6/3)^2 = 4.
        double t = 0;
        int glimit = getTermCount();
        int start = 0;

        switch (operator)
        {
            case Multiplication:
            {
                t = 1;
                // The product stops early once it reaches 0.
                for (int i = start; i < glimit && t != 0; i++)
                {
                    MathNode m = getTerm(i);
                    t *= m.getValue();
                }
                break;
            }

            case Addition:
            {
                // An empty sum is 0, and 0 raised to the exponent follows MathUtils.pow.
                t = 0;
                for (int i = start; i < glimit; i++)
                {
                    MathNode m = getTerm(i);
                    t += m.getValue();
                }
                break;
            }

            case Division:
            {
                t = 1;
                if (glimit > 0)
                {
                    MathNode m = getTerm(0);
                    t = m.getValue();

                    // A zero dividend stops at 0 before any division, so 0/0 is never computed.
                    if (m.isZero()) break;

                    for (int i = start + 1; i < glimit; i++)
                    {
                        m = getTerm(i);
                        t = t / m.getValue();
                    }
                }

                break;
            }

            default:
            {
                t = Double.NaN;
                break;
            }
        }

        // MathUtils.pow applies the exponent as a double, so 1/2 gives a square root.
        return MathUtils.pow(t, coefficient.toDouble());
    }
}
