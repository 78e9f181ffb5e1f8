/*
 * Static number helpers shared by the math classes. They cover locale-aware parsing and
 * formatting, epsilon comparisons, overflow checks for long arithmetic, powers, gcd and lcm, and
 * inverse trig in degrees. Formatting and parsing depend on the global decimals and useComma
 * settings and on the default locale's separators. getDecimalPoint and formatWithDecimals choose
 * the same separator, so parseNumber can read back what format writes.
 */
package math;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class MathUtils {

    /**
     * Global count of fraction digits used by format and radiansToDegrees; changing it affects
     * every caller.
     */
    public static int decimals = 4;
    public static boolean useComma;

    private static double powRecursive(double base, double exponent, double rest) {
        // Multiplies rest by base while exponent stays above zero; (2, 3, 1) gives 8, and a
        // fractional exponent such as 2.5 still takes three steps.
        return exponent > 0 ? powRecursive(base, exponent - 1, rest * base) : rest;
    }

    public static void setDecimals(int decimals) {
        MathUtils.decimals = decimals;
    }

    public static double parseNumber(String expr) {
        // The locale's decimal point and minus sign are turned into '.' and '-' before
        // Double.parseDouble, which only accepts those.
        String normalized = expr.replace(MathUtils.getDecimalPoint(), '.').replace(MathUtils.getMinusSign2(), '-');
        // The infinity sign is read as NaN
        if (normalized.equals("\u221e")) {
            return Double.NaN;
        }
        double tmp = Double.parseDouble(normalized);
        // An integer string is parsed again as a long while ten times its value stays inside the
        // isOverflow limits; the result is widened back to double either way.
        return isIntegerString(normalized) && !isOverflow(tmp * 10d) ? Long.parseLong(normalized) : tmp;
    }

    public static double radiansToDegrees(double radians) {
        double degrees = Math.toDegrees(radians);
        // Rounding through format and parseNumber trims float noise to the set decimals, e.g.
        // 29.99999999999999 becomes 30 with 4 decimals; an overflowing angle gives NaN.
        return !isOverflow(degrees) ? MathUtils.parseNumber(MathUtils.format(degrees)) : Double.NaN;
    }

    public static double inverseTrig(TrigFunction.TrigKind trig, double value) {
        if (!isOverflow(value)) {
            switch (trig) {
                case Cos:
                    return MathUtils.radiansToDegrees(Math.acos(value));
                case Sin:
                    return MathUtils.radiansToDegrees(Math.asin(value));
                case Tg:
                    return MathUtils.radiansToDegrees(Math.atan(value));
                case Ctg:
                    // Cotangent goes through atan of the reciprocal, so 0 gives atan(Infinity),
                    // which is 90 degrees.
                    return MathUtils.radiansToDegrees(Math.atan(1 / value));
                default:
                    return MathUtils.radiansToDegrees(0.0);
            }
        }
        // NaN, infinite or out-of-long-range input is returned unchanged instead of converted.
        return value;
    }

    public static long abs(long l) {
        return l * Long.signum(l);
    }

    public static String format(double value) {
        return formatWithDecimals(value, MathUtils.getDecimals());
    }

    /**
     * The pattern "#0." plus one '#' per decimal keeps at least one integer digit and at most that
     * many fraction digits, dropping trailing zeros. With 4 decimals, 2.34567 gives "2.3457"
     * (HALF_UP) and 2.5 gives "2.5". The locale's own symbols are used when its separator is '.'
     * or ',' and useComma is false; otherwise US symbols give '.'.
     */
    public static String formatWithDecimals(double number, int decimals) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < decimals; i++) {
            sb.append("#");
        }
        DecimalFormat formatter;
        if (
                (MathUtils.getDecimalSeparator2() == '.' || MathUtils.getDecimalSeparator2() == ',') && !MathUtils.useComma
        ) {
            formatter = new DecimalFormat("#0." + sb.toString());
        } else {
            formatter = new DecimalFormat();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            formatter.setDecimalFormatSymbols(symbols);
            formatter.applyLocalizedPattern("#0." + sb.toString());
        }
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return formatter.format(number);
    }

    /**
     * All comparisons here share the 5E-9 tolerance, so greater and less are both false for values
     * that are nearly equal.
     */
    public static boolean nearlyEquals(double value0, double value1) {
        double epsilon = MathUtils.getEpsilon();
        return Math.abs(value0 - value1) < epsilon;
    }

    public static boolean greaterOrEqual(double value0, double value1) {
        double epsilon = MathUtils.getEpsilon();
        return Math.abs(value0 - value1) < epsilon
                || value0 > value1;
    }

    public static boolean lessOrEqual(double value0, double value1) {
        double epsilon = MathUtils.getEpsilon();
        return Math.abs(value0 - value1) < epsilon
                || value0 < value1;
    }

    /**
     * Euclid's algorithm: gcd(12, 18) goes to gcd(18, 12), gcd(12, 6), gcd(6, 0) and returns 6.
     */
    public static long gcd(long big, long little) {
        return little == 0 ? big : MathUtils.gcd(little, big % little);
    }

    public static int getDecimals() {
        return MathUtils.decimals;
    }

    public static char getDecimalPoint() {
        char decSep = MathUtils.getDecimalSeparator2();
        return (decSep == '.' || decSep == ',') && !MathUtils.useComma ? decSep : '.';
    }

    public static double getEpsilon() {
        return 5E-9d;
    }

    public static FractionExpression createRoot(long numerator, long denominator, int exponent) {
        return new FractionExpression(
                new Fraction(numerator, denominator),
                new Fraction(1L, exponent)
        );
    }

    public static FractionExpression createSquareRoot(long numerator, long denominator) {
        return createRoot(numerator, denominator, 2);
    }

    public static char getDecimalSeparator2() {
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        return symbols.getDecimalSeparator();

    }

    /**
     * Falls back to '-' when the formatter throws UnsupportedOperationException.
     */
    public static char getMinusSign2() {
        try {
            DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            return symbols.getMinusSign();
        }
        catch (UnsupportedOperationException e) {
            return '-';
        }    
    }

    public static boolean greater(double value0, double value1) {
        return !MathUtils.lessOrEqual(value0, value1);
    }

    public static boolean addOverflows(long a, long b) {
        // For positive b, a + b overflows when a exceeds MAX - b; for zero or negative b, when a
        // is below MIN - b, which is never true for b equal to 0. Example: a = MAX - 1, b = 2
        // gives true.
        return b > 0
                ? Long.MAX_VALUE - b < a
                : Long.MIN_VALUE - b > a;
    }

    public static void setUseComma(boolean value) {
        MathUtils.useComma = value;
    }

    public static boolean isInteger(double value) {
        return !Double.isNaN(value) && MathUtils.nearlyEquals(Math.rint(value), value);
    }

    public static boolean isIntegerString(String s) {
        if (s.isEmpty()) return false;

        for (int i = 0; i < s.length(); i++) {
            if (i == 0 && s.charAt(i) == '-') {
                if (s.length() == 1)
                    return false;
                else continue;
            }

            if (Character.digit(s.charAt(i), 10) < 0)
                return false;
        }

        return true;
    }

    public static boolean multiplyOverflows(long factor0, long factor1)
    {
        // Zero factors never overflow; otherwise MAX divided by |factor0| is compared with
        // |factor1|, e.g. 2^32 and 2^31 give about 2^31 - 1 < 2^31, so true.
        return !(
            factor0 == 0l
                || factor1 == 0l)
            && Long.MAX_VALUE / MathUtils.abs(factor0) < MathUtils.abs(factor1);
    }

    public static boolean powerOverflows(long base, long exponent) {
        // log(MAX) / log|base| is the largest exponent that fits; for base 10 it is about 18.96,
        // so exponent 19 is flagged and 18 is not. Bases 0, 1 and -1 never overflow.
        return !(base == 0
                || base == 1 || base == -1)
                && Math.log(9223372036854775807E0d) / Math.log(Math.abs((double) base)) < exponent;
    }

    public static boolean isOverflow(double result) {
        // Any magnitude at or beyond Long.MAX_VALUE as a double counts as overflow, so such values
        // can't be cast to long safely.
        return Double.isNaN(result)
                || Double.isInfinite(result)
                || result >= Long.MAX_VALUE || result <= -Long.MAX_VALUE;
    }

    public static long lcm(long a, long b) {
        // Dividing before multiplying keeps the intermediate small: lcm(4, 6) is 4 * (6 / 2) = 12.
        return a * (b / gcd(a, b));
    }

    public static boolean less(double value0, double value1) {
        return !MathUtils.greaterOrEqual(value0, value1);
    }

    /**
     * Special cases come before Math.pow. Exponent 0 gives 1, exponent 1 gives the base, and base
     * 0 with a positive exponent returns the base. Exponent 0.5 gives NaN for negative bases, and
     * the double nearest one third goes through cbrt, so pow(-8, 1 / 3.0) gives -2 where Math.pow
     * gives NaN.
     */
    public static double pow(double base, double exponent) {
        if (exponent == 0)
            return 1;
        else if (exponent == 1)
            return base;
        else if (base == 0 && exponent > 0)
            return base;
        else if (exponent > 1 && exponent == Math.floor(exponent)) {
            return Math.pow(base, exponent);
        } else if (exponent == 0.5) {
            if (base >= 0)
                return Math.sqrt(base);
            else
                return Double.NaN;
        } else if (exponent == 0.3333333333333333d) {
            return Math.cbrt(base);
        } else {
            return Math.pow(base, exponent);
        }
    }

    /**
     * Recursive multiplication up to exponent 199, e.g. (3, 4) gives 81, and Math.pow rounded
     * beyond that. A negative exponent with a base other than 1 or -1 gives Long.MIN_VALUE.
     */
    public static long powLong(long base, long exponent) {
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1)
            return base;
        else if (base == 1)
            return 1;
        else if (base == -1)
            return exponent % 2 == 0 ? 1 : -1;
        else if (exponent > 1) {
            if (exponent < 200) {
                return base * powLong(base, exponent - 1);
            }
            else
                return Math.round(Math.pow(base, exponent));
        }
        return Long.MIN_VALUE;
    }



    // The same conversions under the names that some callers use.
    public static double toDegrees(double radians) {
        return radiansToDegrees(radians);
    }

    public static double inverse(TrigFunction.TrigKind trig, double value) {
        return inverseTrig(trig, value);
    }

    public static boolean isLess(double value0, double value1) {
        return less(value0, value1);
    }
}
