/*
 * Stores an int numerator and denominator, defaulting to 0/1, and converts them to a double on
 * request.
 */
package app.formula;

public class Fraction {

    private int numerator=0;
    private int denominator=1;

    public int getDenominator() {
        return denominator;
    }

    public int getNumerator() {
        return numerator;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    public void setNumerator(int numerator) {
        this.numerator = numerator;
    }

    /**
     * Divides as doubles, so 1/3 gives about 0.333, and a zero denominator gives infinity or NaN
     * instead of throwing.
     */
    public double getValue()
    {
        return ((double)numerator) / ((double)denominator);
    }
}
