/*
 * A numeric power whose base and exponent are each a Fraction, valued as the base raised to the
 * exponent. The field named numerator holds the base, and the field named denominator holds the
 * exponent, which getFraction and setRange read and write. The no-argument constructor gives an
 * undefined term with null fractions, and several methods return a new undefined term when a
 * Fraction step reports overflow. add combines powers by multiplying them (equal exponents
 * multiply the bases, equal bases add the exponents), while divide combines terms by adding them
 * into sums. negate pulls a rational constant out of the power, and simplifyOnce reduces the parts
 * and resolves integer exponents and exact roots.
 */
package math;

import app.formula.PlotColor;
import java.util.ArrayList;

public class FractionExpression implements Cloneable, MathNode {

    /**
     * The exponent; getValue raises the base's value to this one. It is null when the term is
     * undefined.
     */
    private Fraction denominator;

    /**
     * The base of the power. It is null when the term is undefined.
     */
    private Fraction numerator;

    /**
     * When set, getChildren prints toString's decimal text instead of fraction and power tags, and
     * simplifyOnce keeps an overflowing integer power as a decimal instead of making the term
     * undefined.
     */
    private boolean plainMode;

    /**
     * The colour set through accept; getChildren wraps its tokens in colour tags only when this is
     * not null.
     */
    private PlotColor style;

    /**
     * When true, both fractions may be null and getValue gives NaN, so methods test this before
     * they touch either fraction.
     */
    private boolean undefined;

    public FractionExpression() {
        undefined = true;
    }

    /**
     * Finds the first power of ten that makes x whole within MathUtils.nearlyEquals and uses it,
     * unreduced, as the base's denominator with exponent 1. For example, 0.25 tries 1 (0.25), then
     * 10 (2.5), then 100 (25), and gives 25/100.
     */
    public static FractionExpression fromDouble(double x) {

        FractionExpression result;

        // An overflowing x gives an undefined term before the search starts.
        if (MathUtils.isOverflow(x)) {
            result = new FractionExpression();
        } else {
            boolean ok = false;
            result = null;
            long den = 1;
            double n;

            do {
                n = den * x;
                if (MathUtils.nearlyEquals(n, Math.round(n))) {
                    ok = true;
                    result = new FractionExpression(Math.round(n), den);
                } else {
                    // The denominator grows tenfold on each miss, and the loop ends only when a
                    // match is found.
                    den *= 10;
                }
            } while (!ok);
        }

        return result;
    }

    public static FractionExpression expr(double x) {
        return fromDouble(x);
    }

    public static FractionExpression fromValue(double x) {
        return fromDouble(x);
    }

    public static FractionExpression fromFloat(float x) {
        // Float.toString gives the float's short decimal text, so 0.1f arrives as 0.1 and not as
        // the nearest double, 0.10000000149011612.
        return fromDouble(Double.valueOf(Float.toString(x)));
    }

    public static FractionExpression parse(String v) {

        double d = MathUtils.parseNumber(v);

        FractionExpression result;

        // The parsed double is checked first, so overflowing text becomes undefined even when it
        // is integer text.
        if (MathUtils.isOverflow(d)) {
            result = new FractionExpression();
        } else {

            // Text that MathUtils.isIntegerString accepts is read with Long.parseLong, which keeps
            // every digit instead of passing through a double.
            if (MathUtils.isIntegerString(v)) {
                return new FractionExpression(Long.parseLong(v));
            } else {
                result = fromDouble(d);
            }
        }

        return result;
    }

    // With test_only set, only reports whether a simplification step applies.
    private boolean simplifyOnce(boolean test_only) {

        // Stays false, so a run with test_only false returns false; only the test_only branches
        // report true.
        boolean result = false;

        if (!undefined) {

            if (numerator.needsSimplify()) {
                if (test_only) {
                    // In test_only mode, a base that needs reducing reports a change only outside
                    // plainMode.
                    return !plainMode;
                }
                numerator.simplify();
            }

            if (denominator.needsSimplify()) {
                if (test_only) {
                    return true;
                }
                denominator.simplify();
            }

            // An integer exponent other than 1 is applied to the base through Fraction.divide,
            // which raises it to that power. For example, (2/3)^2 becomes 4/9 with exponent 1.
            if (denominator.getNumerator() != 1 && denominator.getDenominator() == 1) {

                if (test_only) {
                    return true;
                }

                // The double value is taken before the base changes, so plainMode can rebuild a
                // decimal from it if the power overflows.
                double value = getValue();
                if (numerator.divide(denominator.getNumerator())) {
                    denominator.setNumerator(1);
                } else if (plainMode) {
                    // a decimal's power too long for a fraction stays a decimal
                    numerator = fromDouble(value).numerator;
                    denominator.setNumerator(1);
                } else {
                    // Outside plainMode, an overflowing power makes the whole term undefined.
                    undefined = true;
                }
            } else {
                // A fractional exponent: the root is tried on a deep clone, so the real term
                // changes only when both parts of the root come out whole.
                if (denominator.getDenominator() > 1) {

                    FractionExpression c = (FractionExpression) clone();

                    // The clone's base is first raised to the exponent's numerator, which leaves a
                    // plain q-th root. For example, 8^(2/3) raises 8 to 64, and the cube root then
                    // gives 4.
                    if (c.getFraction().getNumerator() != 1) {
                        c.getNumerator().divide(c.getFraction().getNumerator());
                    }

                    double x = MathUtils.pow(
                            c.getNumerator().getNumerator(), (double) 1 / c.getFraction().getDenominator()
                    );

                    if (MathUtils.isInteger(x)) {
                        double y = MathUtils.pow(
                                c.getNumerator().getDenominator(), (double) 1 / c.getFraction().getDenominator()
                        );
                        if (MathUtils.isInteger(y)) {
                            if (test_only) {
                                return true;
                            }
                            // Both roots are rounded because MathUtils.pow returns doubles; the
                            // exponent then becomes 1/1.
                            numerator.setDenominator(Math.round(y));
                            numerator.setNumerator(Math.round(x));
                            denominator.setNumerator(1);
                            denominator.setDenominator(1);
                        }
                    }
                }
            }
        }

        return result;

    }

    public boolean isUndefined() {
        return undefined;
    }

    public void setNumerator(Fraction numerator) {
        this.numerator = numerator;
    }

    public Fraction getNumerator() {
        return numerator;
    }

    /**
     * Returns a new copy of this term
     */
    @Override
    public MathNode clone() {
        try {
            // super.clone copies only the references, so both Fractions are cloned to keep
            // arithmetic on the copy from reaching this term. An undefined term has only null
            // fractions to share.
            FractionExpression term = (FractionExpression) super.clone();

            if (!undefined) {
                term.setNumerator(numerator.clone());
                term.setRange(denominator.clone());
            }

            return term;
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            return null;
        }
    }

    @Override
    public void reset() {
        // Runs one simplification pass with its changes applied.
        simplifyOnce(false);
    }

    @Override
    public String[] toStrings() {
        // Copies getChildren's tokens into an array in the same order.
        ArrayList<String> children = getChildren();
        String[] array = new String[children.size()];
        children.toArray(array);
        return array;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof FractionExpression) {
            FractionExpression f = (FractionExpression) o;
            // Compares getValue doubles. An undefined term gives NaN, and NaN == NaN is false in
            // Java, so an undefined term equals nothing, itself included.
            if (getValue() == f.getValue()) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public MathNode negate() {

        MathNode result;

        if (!undefined) {

            // term is this and not a copy, so the base and exponent are rewritten in place, and
            // the returned node holds only the constant pulled out.
            FractionExpression term = this;
            // Collects the rational factor taken out of the power; it starts at 1.
            Fraction constant = new Fraction(1);

            // A simplification pass runs first; it may make the term undefined, which the next
            // test catches.
            term.reset();

            if (!term.undefined) {

                // An integer numerator on the exponent is applied to the base first, leaving
                // exponent 1/q. An overflowing power returns null, and an overflow inside
                // Fraction.divide returns an undefined term.
                if (term.denominator.getNumerator() != 1) {

                    if (MathUtils.isOverflow(
                            MathUtils.pow(term.numerator.getNumerator(), term.denominator.getNumerator())
                    )) {
                        return null;
                    } else if (term.numerator.divide(term.denominator.getNumerator())) {
                        term.denominator.setNumerator(1);
                    } else {
                        return new FractionExpression();
                    }
                }

                if (term.denominator.getDenominator() > 1) {

                    /* (x/y)^(1/q) -> (1/y) * (x*y^(q-1))^(1/q) */
                    if (term.numerator.getDenominator() > 1) {

                        double x = term.numerator.getNumerator();
                        double y = term.numerator.getDenominator();
                        double q = term.denominator.getDenominator();

                        // The check is made in doubles, because x * y^(q-1) may not fit in a long.
                        if (MathUtils.isOverflow(
                                x * MathUtils.pow(y, q - 1)
                        )
                                ) {
                            return null;
                        } else {
                            // 1/y moves into the constant and the base becomes x*y^(q-1) over 1.
                            // For example, (2/3)^(1/2) gives constant 1/3 and base 2*3 = 6, which
                            // is sqrt(6)/3.
                            constant.setDenominator(term.numerator.getDenominator());
                            term.numerator.setNumerator(
                                    term.numerator.getNumerator() *
                                            MathUtils.powLong(
                                                    term.numerator.getDenominator(),
                                                    term.denominator.getDenominator() - 1
                                            )
                            );
                            term.numerator.setDenominator(1);
                        }
                    }

                    // Cleared when the whole base comes out as a root or when the factor search
                    // stops.
                    boolean more_frac = true;

                    double x = term.numerator.getNumerator();

                    // If the whole base is a perfect q-th power, the root goes into the constant
                    // and the base becomes 1, e.g. 27^(1/3) gives constant 3.
                    x = MathUtils.pow(x, (double) 1 / term.denominator.getDenominator());

                    if (MathUtils.isInteger(x)) {
                        constant.setNumerator(Math.round(x));
                        term.numerator.setNumerator(1);
                        more_frac = false;
                    } else {

                        /* last point of hope while there are still factors left to extract out of the root
                        * of the numerator */

                        if (term.denominator.getDenominator() <= 128) {

                            // Any q-th power other than 1 is at least 2^q, so a q whose 2^q
                            // overflows leaves n under the root as it is.
                            double base = MathUtils.powLong(2, term.denominator.getDenominator());

                            if (!MathUtils.isOverflow(base)) {

                                int i;
                                int stride;
                                long n = term.numerator.getNumerator();
                                double r = term.denominator.getDenominator();

                                // The largest i whose q-th power divides n comes out. An odd n
                                // has no even divisors, so only odd i are tried. For example, n =
                                // 12 with q = 2 tries i = 2 (4 divides 12) and then i = 3 (9 does
                                // not), giving 2 * 3^(1/2).
                                if (n % 2 == 0) {
                                    i = 2;
                                    stride = 1;
                                } else {
                                    i = 3;
                                    stride = 2;
                                }

                                do {

                                    // The search stops once i^q exceeds n; the bound of 10000 on i
                                    // also ends it.
                                    if (MathUtils.pow(i, r) <= n) {
                                        if (n % MathUtils.powLong(i, (long) r) == 0) {
                                            // n is never updated, so each match recomputes the
                                            // base from the original n and overwrites the
                                            // constant's numerator.
                                            constant.setNumerator(i);
                                            term.numerator.setNumerator(n / MathUtils.powLong(i, (long) r));
                                        }
                                    } else {
                                        more_frac = false;
                                    }

                                    i += stride;

                                } while (more_frac && i <= 10000);

                            }
                        }
                    }

                    // Reduces the collected constant. For example, (3/4)^(1/2) reaches this line
                    // with constant 2/4 and base 3, and reduction gives 1/2, so the term reads 1/2
                    // times 3^(1/2).
                    constant.simplify();

                    // A base reduced to 1 has its exponent reset to 1/1.
                    if (term.numerator.getNumerator() == 1 && term.numerator.getDenominator() == 1) {
                        term.denominator.setNumerator(1);
                        term.denominator.setDenominator(1);
                    }

                    // For an odd root of a negative base, the sign moves onto the constant and the
                    // base becomes positive.
                    if (term.numerator.getNumerator() < 0 && term.denominator.getDenominator() % 2 == 1) {
                        constant.multiply(new Fraction(-1));
                        term.numerator.multiply(new Fraction(-1));
                    }
                }

                // A constant of 1 returns null, meaning nothing was pulled out. Otherwise the
                // constant comes back as a new term with exponent 1, and this keeps the remaining
                // power.
                if (MathUtils.nearlyEquals(constant.toDouble(), (double) 1)) {
                    result = null;
                } else {
                    result = new FractionExpression(constant);
                }
            } else {
                // The simplification pass made the term undefined, so a new undefined term is
                // returned.
                result = new FractionExpression();
            }
        } else {
            // A term that was undefined on entry returns null.
            result = null;
        }

        return result;
    }

    @Override
    public void clear2() {

        // Inverts only the base; the exponent stays, so b^e becomes (1/b)^e.
        if (!undefined) {
            numerator.invert();
        }

    }

    @Override
    public double getValue() {

        double result;

        if (!undefined) {
            // The doubles of base and exponent go through MathUtils.pow. Callers compare this
            // value against 1, -1 and each other through MathUtils.nearlyEquals.
            result = MathUtils.pow(numerator.toDouble(), denominator.toDouble());
        } else {
            result = Double.NaN;
        }

        return result;
    }

    @Override
    public void setRange(Fraction range) {
        this.denominator = range;
    }

    @Override
    public Fraction getFraction() {
        return denominator;
    }

    @Override
    public MathNode add(MathNode term) {

        MathNode node;

        if (!undefined) {

            // An undefined operand is returned as the result.
            if (term instanceof FractionExpression && ((FractionExpression) term).isUndefined()) {
                node = term;
            } else {
                FractionExpression frac;

                // If term's value is 1 or this is zero, the result is null, with this left as it
                // is.
                if (!MathUtils.nearlyEquals(term.getValue(), (double) 1) && !isZero()) {
                    // If this is worth 1 or term is zero, the result is built from term alone.
                    if (MathUtils.nearlyEquals(this.getValue(), (double) 1) || term.isZero()) {

                        if (term instanceof TrigFunction) {

                            MathNode neg = term.negate();

                            if (neg != null) {
                                node = neg;
                            } else {
                                node = term;
                            }

                        } else if (term instanceof FractionExpression) {

                            // term.negate rewrites term in place and returns the constant it
                            // pulled out; term's value is then read after that rewrite.
                            MathNode neg = term.negate();

                            if (neg != null) {
                                if (MathUtils.nearlyEquals(term.getValue(), 1)) {
                                    node = neg;
                                } else {
                                    // The pulled-out constant and the rewritten term form a
                                    // two-factor product.
                                    CompositeExpression prod = new CompositeExpression(
                                            neg,
                                            CompositeExpression.Operator.Multiplication
                                    );
                                    prod.appendTerm(term);
                                    node = prod;
                                }
                            } else {
                                node = term;
                            }

                        } else {
                            node = term;
                        }

                    } else if (term instanceof FractionExpression) {

                        frac = (FractionExpression) term;

                        // With equal base and exponent, the exponents are added, e.g. 2^(1/2) with
                        // 2^(1/2) gives 2^1.
                        if (denominator.equals(frac.getFraction()) && this.numerator.equals(frac.getNumerator())) {

                            if (!denominator.add(frac.getFraction())) {
                                return new FractionExpression();
                            }

                        } else {
                            // With equal exponents, the bases are multiplied, e.g. 2^(1/2) and
                            // 3^(1/2) give 6^(1/2).
                            if (denominator.equals(frac.getFraction())) {

                                // a decimal factor leaves the product a decimal
                                if (frac.isRoot() && frac.getNumerator().getDenominator() != 1 && !plainMode) {
                                    plainMode = true;
                                }

                                if (!this.numerator.multiply(frac.getNumerator())) {
                                    return new FractionExpression();
                                } else {

                                    // plainMode is cleared again when the product's base is a
                                    // whole number.
                                    if (this.numerator.getDenominator() == 1 && plainMode) {
                                        plainMode = false;
                                    }
                                }

                            } else {
                                // With equal bases, the exponents are added, e.g. 2^(1/3) and
                                // 2^(1/6) give 2^(1/2).
                                if (this.numerator.equals(frac.getNumerator())) {
                                    if (!denominator.add(frac.getFraction())) {
                                        return new FractionExpression();
                                    }
                                } else {
                                    // Different base and exponent cannot merge, so a plain product
                                    // of this and term is returned, skipping the extraction below.
                                    CompositeExpression prod = new CompositeExpression(
                                            this,
                                            CompositeExpression.Operator.Multiplication
                                    );
                                    prod.appendTerm(term);
                                    return prod;
                                }
                            }
                        }

                        // After term is merged into this, negate pulls out any constant. A null
                        // from negate leaves the result null, with the merged power in this.
                        node = null;

                        MathNode neg = this.negate();

                        if (neg != null) {
                            // If what remains in this is worth 1, the constant alone is the
                            // result; otherwise the constant and this form a product.
                            if (MathUtils.nearlyEquals(this.getValue(), (double) 1)) {
                                node = neg;
                            } else {
                                CompositeExpression p = new CompositeExpression(
                                        neg, CompositeExpression.Operator.Multiplication
                                );
                                p.appendTerm(this);
                                node = p;
                            }
                        }

                    } else {

                        if (
                                term instanceof TrigFunction ||
                                        term instanceof PiTerm ||
                                        term instanceof Symbol
                                ) {

                            // The merge is handed to term.add with this. The node returned tells
                            // which side absorbed the other: a new node is the result, this gives
                            // null, and term gives term.
                            MathNode c = term.add(this);

                            if (c != term && c != this) {
                                node = c;
                            } else if (c != term) {
                                node = null;
                            } else {
                                node = term;
                            }

                        } else if (term instanceof CompositeExpression) {

                            // A composite whose exponent differs from this one's and is not 1 is
                            // not entered, and a new product of this and term is returned.
                            if (
                                    !denominator.equals(term.getFraction()) &&
                                            !MathUtils.nearlyEquals(term.getFraction().toDouble(), (double) 1)
                                    ) {

                                CompositeExpression prod = new CompositeExpression(
                                        this,
                                        CompositeExpression.Operator.Multiplication
                                );
                                prod.appendTerm(term);
                                node = prod;
                            } else {

                                CompositeExpression c1 = (CompositeExpression) term;

                                // A product, or a composite with fewer than two terms that is
                                // turned into a product, takes a copy of this as another factor.
                                if (c1.getOperator() == CompositeExpression.Operator.Multiplication || c1.getTermCount() < 2) {

                                    MathNode c;

                                    if (c1.getTermCount() < 2) {
                                        c1.setOperator(CompositeExpression.Operator.Multiplication);
                                    }

                                    c = this.clone();

                                    // With matching exponents, the copy joins with exponent 1, and
                                    // the shared exponent stays on the composite.
                                    if (denominator.equals(term.getFraction())) {
                                        c.setRange(new Fraction(1));
                                    }

                                    c1.appendTerm(c);

                                    c1.reset();
                                    // The value of this now lives in c1, so this is reduced to a
                                    // base of 1/1.
                                    numerator.setNumerator(1);
                                    numerator.setDenominator(1);

                                    node = c1;

                                } else if (c1.getOperator() == CompositeExpression.Operator.Division) {

                                    if (c1.getTermCount() == 0) {
                                        c1.appendTerm(this.clone());
                                        node = c1;
                                        c1.reset();
                                        numerator.setNumerator(1);
                                        numerator.setDenominator(1);
                                    } else {

                                        int i;

                                        // For a two-term quotient where this is -1, the first term
                                        // is positive and the second negative, the copy goes to
                                        // the second term; otherwise it goes to the first.
                                        if (c1.getTermCount() == 2
                                                && MathUtils.nearlyEquals(this.getValue(), (double) -1)
                                                && MathUtils.greater(c1.getTerm(0).getValue(), (double) 0)
                                                && MathUtils.less(c1.getTerm(1).getValue(), (double) 0)) {
                                            i = 1;
                                        } else {
                                            i = 0;
                                        }

                                        MathNode divisor = c1.getTerm(i);
                                        MathNode s = this.clone();
                                        // The chosen term absorbs a copy of this. The result
                                        // replaces that term unless it is worth 1, or unless it is
                                        // the same node and that term was not itself worth 1.
                                        MathNode c = divisor.add(s);

                                        if (c != null) {
                                            if (MathUtils.nearlyEquals(divisor.getValue(), (double) 1)) {
                                                if (!MathUtils.nearlyEquals(c.getValue(), (double) 1)) {
                                                    c1.getTerms().set(i, c);
                                                }
                                            } else if (!MathUtils.nearlyEquals(c.getValue(), (double) 1) &&
                                                    c != divisor) {
                                                c1.getTerms().set(i, c);
                                            }
                                        }

                                        if ((c instanceof CompositeExpression)) {
                                            CompositeExpression c2 = (CompositeExpression) c;
                                            // A product of exactly divisor and s means nothing
                                            // merged, so c1 is returned without a reset.
                                            if (c2.getOperator() == CompositeExpression.Operator.Multiplication &&
                                                    c2.getTermCount() == 2 &&
                                                    (c2.getTerm(0) == divisor && c2.getTerm(1) == s ||
                                                            c2.getTerm(0) == s && c2.getTerm(1) == divisor)
                                                    ) {
                                                node = c1;
                                            } else {
                                                c1.reset();
                                                node = c1;
                                            }
                                        } else {
                                            c1.reset();
                                            node = c1;
                                        }

                                    }

                                } else {

                                    // For other operators, a copy of this is merged into every
                                    // term when the composite's exponent is 1 or equals this
                                    // one's.
                                    double c1_frac = c1.getFraction().toDouble();

                                    boolean d_equal = MathUtils.nearlyEquals(denominator.toDouble(), c1_frac);

                                    if (MathUtils.nearlyEquals(c1_frac, (double) 1) || d_equal) {

                                        Fraction frac1 = c1.getFraction().clone();

                                        // Matching exponents are set to 1 on both this and c1 so
                                        // the terms merge by base; c1's exponent is restored from
                                        // frac1 after the loop.
                                        if (d_equal) {
                                            this.setRange(new Fraction(1));
                                            c1.setRange(new Fraction(1));
                                        }

                                        for (int i = 0; i < c1.getTermCount(); i++) {
                                            MathNode c = c1.getTerm(i);
                                            MathNode r = c.add(this.clone());

                                            if (r != null) {

                                                if (MathUtils.nearlyEquals(c.getValue(), (double) 1)) {
                                                    if (!MathUtils.nearlyEquals(r.getValue(), (double) 1)) {
                                                        c1.getTerms().set(i, r);
                                                    }
                                                } else {
                                                    if (!MathUtils.nearlyEquals(r.getValue(), (double) 1) &&
                                                            r != c) {
                                                        c1.getTerms().set(i, r);
                                                    }
                                                }
                                            }
                                        }

                                        c1.setRange(frac1);

                                        c1.reset();
                                        node = c1;
                                    } else {
                                        // A composite with more than one term gives a new product
                                        // of this and term.
                                        if (c1.getTermCount() != 1) {
                                            CompositeExpression prod = new CompositeExpression(
                                                    this,
                                                    CompositeExpression.Operator.Multiplication
                                            );
                                            prod.appendTerm(term);
                                            node = prod;
                                        } else {
                                            // A single term first takes the composite's exponent
                                            // into its own, and c1's exponent becomes 1. The merge
                                            // then happens inside c1, and null is returned.
                                            if (!MathUtils.nearlyEquals(c1_frac, (double) 1)) {
                                                if (!c1.getTerm(0).getFraction().multiply(c1.getFraction())) {
                                                    return new FractionExpression();
                                                }
                                                c1.setRange(new Fraction(1));
                                            }

                                            MathNode c = c1.getTerm(0);
                                            MathNode r = c.add(this.clone());

                                            if (r != null) {
                                                if (MathUtils.nearlyEquals(c.getValue(), (double) 1)) {
                                                    if (!MathUtils.nearlyEquals(r.getValue(), (double) 1)) {
                                                        c1.getTerms().set(0, r);
                                                    }
                                                } else {
                                                    if (!MathUtils.nearlyEquals(r.getValue(), (double) 1) &&
                                                            r != c) {
                                                        c1.getTerms().set(0, r);
                                                    }
                                                }
                                            }
                                            node = null;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any other node type gives null.
                            node = null;
                        }
                    }
                } else {
                    node = null;
                }
            }
        } else {
            // An undefined this returns itself.
            node = this;
        }

        return node;
    }

    @Override
    public MathNode multiply(Fraction range) {

        MathNode node;

        if (!undefined) {

            // Multiplies the exponent by range and then calls negate, returning its result (null
            // when no constant came out) with this rewritten. For example, 8^(1/2) times 2/3
            // becomes 8^(1/3), and negate's reset turns this into 2 and returns null. An overflow
            // gives a new undefined term.
            if (denominator.multiply(range) && !MathUtils.isOverflow(this.getValue())) {
                node = this.negate();
            } else {
                node = new FractionExpression();
            }

        } else {
            node = null;
        }

        return node;
    }

    @Override
    public MathNode divide(MathNode divisor) {

        MathNode result;

        if (!undefined) {

            // When ExprUtils.isTrivialWrapper accepts divisor, divisor is returned unchanged.
            if (ExprUtils.isTrivialWrapper(divisor)) {
                result = divisor;
            } else {
                if (divisor instanceof FractionExpression) {

                    FractionExpression div = (FractionExpression) divisor;

                    // Two terms whose exponents are both 1 are summed into this's base, e.g. 1/4
                    // and 1/6 give 5/12. The result is then null, with the sum held in this.
                    if (
                            MathUtils.nearlyEquals(denominator.toDouble(), (double) 1)
                                    && MathUtils.nearlyEquals(div.getFraction().toDouble(), (double) 1)
                            ) {

                        if (!numerator.add(div.getNumerator())) {
                            result = new FractionExpression();
                        } else {
                            // a decimal in the sum leaves it a decimal
                            plainMode |= div.plainMode;
                            result = null;
                        }

                    } else {

                        // Equal values give a product of 2 and this instead of a sum.
                        if (MathUtils.nearlyEquals(this.getValue(), divisor.getValue())) {
                            CompositeExpression prod = new CompositeExpression(
                                    new Fraction(2), CompositeExpression.Operator.Multiplication
                            );
                            prod.appendTerm(this);
                            result = prod;
                        } else {

                            // Otherwise a new two-term sum of divisor and this is built.
                            CompositeExpression sum = new CompositeExpression(divisor, CompositeExpression.Operator.Addition);
                            sum.appendTerm(this);
                            result = sum;
                        }
                    }
                } else if (divisor instanceof CompositeExpression) {

                    CompositeExpression composite = (CompositeExpression) divisor;

                    // A sum with exponent 1 takes this as another term and is reset; a sum with
                    // any other exponent is wrapped in a new two-term sum.
                    if (composite.getOperator() == CompositeExpression.Operator.Addition) {

                        if (MathUtils.nearlyEquals(composite.getFraction().toDouble(), (double) 1)) {
                            composite.appendTerm(this);
                            composite.reset();
                            result = composite;
                        } else {

                            CompositeExpression sum = new CompositeExpression(composite, CompositeExpression.Operator.Addition);
                            sum.appendTerm(this);
                            result = sum;
                        }
                    } else {

                        double d = composite.evaluate();

                        // With an integer exponent on this and a composite worth 1, the
                        // composite's constants are merged into this where possible.
                        if (
                                denominator.getDenominator() == 1
                                        && MathUtils.nearlyEquals(d, (double) 1)
                                ) {

                            // mergeConstants returns a FractionExpression or null; a returned one
                            // is summed into this through divide.
                            FractionExpression f = composite.mergeConstants();

                            result = null;

                            if (f != null) {
                                // A sum that overflows (an undefined result) stays a sum of the
                                // two terms.
                                if (this.divide(f) != null) {
                                    CompositeExpression sum = new CompositeExpression(divisor, CompositeExpression.Operator.Addition);
                                    sum.appendTerm(this);
                                    result = sum;
                                }
                            } else {
                                if (
                                        composite.getOperator() == CompositeExpression.Operator.Multiplication
                                                || composite.getOperator() == CompositeExpression.Operator.Division) {
                                    // For a product or quotient, the composite's value of 1 is
                                    // added to this by dividing by a term worth 1; the result
                                    // stays null.
                                    this.divide(new FractionExpression(new Fraction(1)));
                                }
                            }
                        } else {
                            // A quotient is left out: its factors lie in its terms, and a 2
                            // appended to it would divide it.
                            if (composite.getOperator() != CompositeExpression.Operator.Division
                                    && MathUtils.nearlyEquals(this.getValue(), d)) {
                                FractionExpression f = composite.mergeConstants();
                                if (f != null) {
                                    f.divide(new FractionExpression(new Fraction(1)));
                                } else {
                                    composite.appendTerm(
                                            new FractionExpression(
                                                    new Fraction(2)
                                            )
                                    );
                                }
                                result = composite;
                            } else {
                                CompositeExpression sum = new CompositeExpression(divisor, CompositeExpression.Operator.Addition);
                                sum.appendTerm(this);
                                result = sum;
                            }

                        }
                    }

                } else {
                    // Any other node type gives a new two-term sum.
                    CompositeExpression sum = new CompositeExpression(divisor, CompositeExpression.Operator.Addition);
                    sum.appendTerm(this);
                    result = sum;
                }
            }

        } else {
            // An undefined this returns itself.
            result = this;
        }

        return result;
    }

    @Override
    public ArrayList getChildren() {

        ArrayList<String> strings = new ArrayList<>();

        if (!undefined) {

            if (!plainMode) {

                // Absolute values are printed, and the sign is added later from the double value,
                // so a minus held in either part shows once in front.
                strings.add(Long.toString(MathUtils.abs(numerator.getNumerator())));

                if (numerator.getDenominator() != 1) {
                    // Inserts at index 0 build the tokens outward. For example, 3/4 yields
                    // fractionStart, counterStart, 3, counterEnd, denominatorStart, 4,
                    // denominatorEnd, fractionEnd.
                    strings.add(0, ExprTags.counterStart);
                    strings.add(ExprTags.counterEnd);
                    strings.add(ExprTags.denominatorStart);
                    strings.add(Long.toString(MathUtils.abs(numerator.getDenominator())));
                    strings.add(ExprTags.denominatorEnd);
                    strings.add(0, ExprTags.fractionStart);
                    strings.add(ExprTags.fractionEnd);
                }

                if (numerator.toDouble() < 0) {
                    strings.add(0, "-");
                }

                // A negative or fractional base gets brackets when the exponent's numerator is not
                // 1, so (-2)^3 shows the minus inside the brackets.
                if (
                        (numerator.toDouble() < 0 || numerator.getDenominator() != 1) &&
                                denominator.getNumerator() != 1
                        ) {
                    strings.add(0, "(");
                    strings.add(")");
                }

                ExprTags.addPowerTags(this, strings);

            } else {
                strings.add(this.toString());
                // A leading minus in the decimal text is split into its own token, as in the
                // fraction layout.
                if (strings.get(0).startsWith("-")) {
                    strings.set(0, strings.get(0).replaceFirst("-", ""));
                    strings.add(0, "-");
                }
            }

            // Colour tags are added last, so they wrap every other token.
            if (style != null) {
                ExprTags.addColorTags(style, strings);
            }
        } else {
            strings.add("NaN");
        }

        return strings;

    }

    @Override
    public void setEditable(boolean editable) {
        // This is the same flag that isRoot returns and that add and divide use for decimal
        // results.
        this.plainMode = editable;
    }

    @Override
    public boolean isRoot() {
        return plainMode;
    }

    @Override
    public double evaluate() {
        return getValue();
    }

    @Override
    public String toString() {
        if (!undefined) {
            // An integer base with an exponent that isOne accepts prints as a long. Anything else,
            // including an undefined term (NaN), prints MathUtils.format of the double value.
            if (getNumerator().getDenominator() == 1 && getFraction().isOne()) {
                return Long.toString(getNumerator().getNumerator());
            }
        }

        return MathUtils.format(getValue());
    }

    @Override
    public boolean isNumber() {
        // Reports whether one simplifyOnce pass would change anything, without changing this.
        return simplifyOnce(true);
    }

    @Override
    public boolean isZero() {
        // The exponent's parts must share a sign, so a zero base with exponent 0 or a negative
        // exponent is not zero, while 0^(1/2) is.
        return !undefined && numerator.isZero() && denominator.hasSameSign();
    }

    @Override
    public MathNode substitute(String varName, MathNode substituent) {
        // A number has no variables, so this is returned unchanged.
        return this;
    }

    @Override
    public void accept(PlotColor style) {
        this.style = style;
    }

    public FractionExpression(Fraction numerator, Fraction denominator) {
        undefined = false;
        // The given Fractions are stored, not copied, so arithmetic on this term changes the
        // caller's objects.
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public FractionExpression(Fraction fraction) {
        // The exponent defaults to 1, so the value is the fraction itself.
        this(fraction, new Fraction(1));
    }

    public FractionExpression(long n) {
        this(new Fraction(n));
    }
    
    public FractionExpression(long n, long d) {
        this(new Fraction(n, d));
    }

}
