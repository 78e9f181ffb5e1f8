/*
 * A mutable rational number held as a long numerator and denominator that are not reduced on
 * construction. The arithmetic methods change this object in place and return false when a long
 * step would overflow; they check through MathUtils before they multiply, add or raise to a power.
 * simplify first moves a negative denominator's sign onto the numerator and then divides both
 * parts by their gcd. add and multiply reduce their operands this way before combining them.
 * Equality and hashing go through the double value, so 1/2 and 2/4 are equal and hash alike.
 */
package math;

public class Fraction implements Cloneable {

    private long numerator;

    /**
     * Either part may carry the sign until normalizeSign or simplify moves it onto the numerator.
     * A zero denominator is allowed and makes isUndefined true.
     */
    private long denominator;

    public Fraction(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    @Override
    public Fraction clone() {
        try {
            // Both fields are primitive longs, so the shallow copy from super.clone is already
            // independent of this.
            return (Fraction) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            return null;
        }
    }

    public boolean isOne() {
        // Compares the raw parts, so unreduced 2/2 and -3/-3 count as one, while the second test
        // excludes 0/0.
        return numerator == denominator && denominator != 0;
    }

    public boolean isZero() {
        // Only the numerator is tested, so 0/0 also counts as zero.
        return numerator == 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Fraction) {
            Fraction f = (Fraction) o;
            if (this.toDouble() == f.toDouble()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same double that equals compares, so fractions that are equal share a hash.
        return Double.hashCode(toDouble());
    }

    public long getDenominator() {
        return denominator;
    }

    public long getNumerator() {
        return numerator;
    }

    public long getDenominatorValue() {
        // Gives the reduced denominator without changing this, e.g. 6/8 has gcd 2 and gives 4. The
        // stored denominator's sign is kept.
        long gcd = MathUtils.gcd(Math.abs(getNumerator()), Math.abs(getDenominator()));

        if (gcd > 1) {
            return getDenominator() / gcd;
        }

        return getDenominator();

    }

    public double getFraction() {
        return toDouble();
    }

    /**
     * A zero denominator leaves the value undefined.
     */
    public boolean isUndefined() {
        return denominator == 0;
    }

    public Fraction(long value) {
        this(value, 1);
    }

    public double toDouble() {

        // A zero numerator returns 0 before any division, so 0/0 reads as 0 and not NaN.
        if (getNumerator() == 0) {
            return 0;
        }

        return (double) getNumerator() / (double) getDenominator();

    }

    public boolean hasSameSign() {
        // False whenever either part is zero, e.g. 0/5.
        return (numerator > 0 && denominator > 0) || (numerator < 0 && denominator < 0);
    }

    public boolean needsSimplify() {

        // A negative denominator alone counts as needing work, because simplify would move the
        // sign.
        if (getDenominator() < 0) {
            return true;
        }

        long gcd = MathUtils.gcd(Math.abs(getNumerator()), Math.abs(getDenominator()));

        if (gcd > 1) {
            return true;
        }

        return false;
    }

    public void simplify() {

        // The sign moves first; the gcd step uses absolute values, so it keeps that sign. For
        // example, 4/-6 becomes -4/6 and then -2/3.
        normalizeSign();

        long gcd = MathUtils.gcd(Math.abs(getNumerator()), Math.abs(getDenominator()));

        if (gcd > 1) {
            setNumerator(getNumerator() / gcd);
            setDenominator(getDenominator() / gcd);
        }
    }

    public void normalizeSign() {

        if (getDenominator() < 0) {
            // Negating both parts keeps the value and leaves the sign on the numerator.
            setNumerator(getNumerator() * -1);
            setDenominator(getDenominator() * -1);
        }

    }

    public void invert() {

        // Swaps the parts and then normalizes, e.g. -2/3 becomes 3/-2 and then -3/2. A zero
        // numerator gives a zero denominator, which makes the result undefined.
        long tmp = getDenominator();

        setDenominator(getNumerator());
        setNumerator(tmp);

        normalizeSign();

    }

    public void setDenominator(long denominator) {
        this.denominator = denominator;
    }

    public void setNumerator(long numerator) {
        this.numerator = numerator;
    }

    @Override
    public String toString() {
        return String.format("%d przez %d", getNumerator(), getDenominator());
    }

    /**
     * Adds g into this and reports false on overflow. g is simplified and rescaled along the way,
     * so its original parts are saved here and restored before returning, unless g is this. On failure this may
     * already have been simplified or rescaled.
     */
    public boolean add(Fraction g) {

        long f_denominator = g.getDenominator();
        long f_numerator = g.getNumerator();

        // Reducing both sides first keeps the scale factors and the products below as small as
        // possible.
        this.simplify();
        g.simplify();

        boolean ok = true;

        // Both sides are brought to the least common denominator. For example, 1/4 + 1/6 uses 12,
        // giving 3/12 + 2/12 = 5/12. Each side is scaled by the other denominator over their gcd,
        // so a common denominator beyond the long range fails in multiplyScalar.
        long gcd = MathUtils.gcd(Math.abs(this.getDenominator()), Math.abs(g.getDenominator()));
        // Both scales come from absolute values, so they are positive and multiplyScalar only
        // rescales without flipping a sign.
        long thisScale = Math.abs(g.getDenominator()) / gcd;
        long gScale = Math.abs(this.getDenominator()) / gcd;

        // Short-circuit evaluation leaves g unscaled when this fails; g is restored below in
        // either case.
        if (!this.multiplyScalar(thisScale) || !g.multiplyScalar(gScale)) {
            ok = false;
        }

        if (ok) {
            if (MathUtils.addOverflows(getNumerator(), g.getNumerator())) {
                ok = false;
            } else {
                this.setNumerator(getNumerator() + g.getNumerator());
                this.simplify();
            }
        }

        // When g is this, restoring would overwrite the sum, so the restore is skipped.
        if (g != this) {
            g.setDenominator(f_denominator);
            g.setNumerator(f_numerator);
        }


        return ok;
    }

    /**
     * Scales the numerator by e and the denominator by |e|, so a positive e keeps the value (3/4
     * by 2 gives 6/8) and a negative e negates it. An e of 0 changes nothing and returns true.
     */
    public boolean multiplyScalar(long e) {

        boolean ok = true;

        if (e != 0) {

            long m;

            if (e < 0) {
                m = -1 * e;
            } else {
                m = e;
            }

            // Both products are checked before either is written, so a false return leaves this
            // unchanged.
            if (MathUtils.multiplyOverflows(this.getNumerator(), e) || MathUtils.multiplyOverflows(this.getDenominator(), m)) {
                ok = false;
            } else {
                this.setNumerator(this.getNumerator() * e);

                if (e < 0) {
                    m = -1 * e;
                } else {
                    m = e;
                }

                this.setDenominator(this.getDenominator() * m);
            }
        }

        return ok;
    }

    /**
     * Multiplies this by g and reports false on overflow. g is restored to its saved parts before
     * returning unless g is this, and this is restored on overflow (the swap of the denominators would change its value).
     */
    public boolean multiply(Fraction g) {

        boolean ok = true;

        long f_denominator = g.getDenominator();
        long f_numerator = g.getNumerator();
        long own_denominator = denominator;
        long own_numerator = numerator;

        this.simplify();
        g.simplify();

        // Swapping the denominators before multiplying lets each new pair cancel. For example, 4/9
        // times 3/8 becomes 4/8 and 3/9, which reduce to 1/2 and 1/3 and give 1/6.
        long denominator = g.getDenominator();

        g.setDenominator(this.getDenominator());
        this.setDenominator(denominator);

        this.simplify();
        g.simplify();

        if (MathUtils.multiplyOverflows(getNumerator(), g.getNumerator())
                || MathUtils.multiplyOverflows(getDenominator(), g.getDenominator())) {
            ok = false;
            this.setDenominator(own_denominator);
            this.setNumerator(own_numerator);
        } else {
            this.setNumerator(getNumerator() * g.getNumerator());
            this.setDenominator(getDenominator() * g.getDenominator());
        }

        if (g != this) {
            g.setDenominator(f_denominator);
            g.setNumerator(f_numerator);
        }

        return ok;

    }

    /**
     * Raises this to the power e in place, despite the method name.
     */
    public boolean divide(long e) {

        // A negative exponent inverts first and then uses |e|, e.g. 2/3 with e = -2 becomes 3/2
        // and then 9/4.
        if (e < 0) {
            this.invert();
            e *= -1;
        }

        this.simplify();

        // Both powers are checked before any write, so a false return leaves this simplified, and
        // possibly inverted, but not raised.
        if (MathUtils.powerOverflows(getNumerator(), e) || MathUtils.powerOverflows(getDenominator(), e)) {
            return false;
        } else {
            this.setNumerator(MathUtils.powLong(getNumerator(), e));
            this.setDenominator(MathUtils.powLong(getDenominator(), e));
            return true;
        }

    }

}
