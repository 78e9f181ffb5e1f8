/*
 * Tests of the exact arithmetic in Fraction, FractionExpression, CompositeExpression, MathUtils
 * roots and TrigFunction. The cases cover reduction and sign placement, and add and multiply
 * returning false on long overflow while leaving their operands as they were. Sums and products
 * that cannot be combined exactly must keep their terms and still hold the right value. Other
 * cases cover like-term collection, the tabulated trig values, arcs in radians, tiny but nonzero
 * factors, zero denominators and root simplification. Results are checked either as the token
 * arrays from toStrings or as doubles from getValue within a tolerance.
 */
package math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The exact arithmetic that the solvers rest on: fractions and their signs, a zero denominator,
 * and the simplification of roots.
 */
public class FractionRulesTest {

    /**
     * These are the tag tokens that toStrings emits around numerators, denominators and roots.
     */
    private static final String F = "<fraction>", FE = "<\\fraction>", C = "<counter>", CE = "<\\counter>",
            D = "<denominator>", DE = "<\\denominator>", S = "<sqrt>", SE = "<\\sqrt>";

    /**
     * The check compares numerator and denominator exactly, so −2/3 and 2/−3 count as different.
     */
    private static void assertFraction(long numerator, long denominator, Fraction f) {
        assertEquals(numerator, f.getNumerator());
        assertEquals(denominator, f.getDenominator());
    }

    @Test
    public void signsMoveToTheNumeratorAndSumsAndProductsReduce() {
        // 4/−6 reduces by gcd 2 to 2/−3, and simplify then moves the sign up, giving −2/3.
        Fraction negativeDenominator = new Fraction(4, -6);
        negativeDenominator.simplify();
        assertFraction(-2, 3, negativeDenominator);

        Fraction sum = new Fraction(1, 4);
        Fraction addend = new Fraction(-1, 6);
        // Over lcm 12, 3/12 − 2/12 = 1/12; add changes the receiver in place and returns true on
        // success.
        assertTrue(sum.add(addend));
        assertFraction(1, 12, sum);
        // the addend is handed back unchanged
        assertFraction(-1, 6, addend);

        Fraction product = new Fraction(-2, 3);
        // (−2/3)·(9/−4) = −18/−12, which reduces to 3/2.
        assertTrue(product.multiply(new Fraction(9, -4)));
        assertFraction(3, 2, product);

        MathNode difference = CompositeExpression.subtract(new FractionExpression(new Fraction(1, 3)),
                new FractionExpression(new Fraction(1, 2)));
        // 1/3 − 1/2 = −1/6, emitted as a leading "-" token before the fraction tag.
        assertArrayEquals(new String[]{"-", F, C, "1", CE, D, "6", DE, FE}, difference.toStrings());
    }

    @Test
    public void anOverflowingSumOrProductIsReported() {
        // Long.MAX_VALUE + 1 exceeds the long range, so add returns false.
        assertFalse(new Fraction(Long.MAX_VALUE, 1).add(new Fraction(1, 1)));
        // the common denominator itself is beyond the long range
        assertFalse(new Fraction(300017041, 75000000).add(new Fraction(2250023882700000000L, 90010224890395681L)));

        // two such products stay a sum, worth the sum of their values
        MathNode a = CompositeExpression.product(new FractionExpression(300017041, 75000000), new FractionExpression(1));
        MathNode b = CompositeExpression.product(new FractionExpression(2250023882700000000L, 90010224890395681L), new FractionExpression(1));
        // The two fractions cannot be added exactly, so the sum keeps both products; its value
        // must still equal their sum within 1e-9.
        assertEquals(a.getValue() + b.getValue(), CompositeExpression.sum(a, b).getValue(), 1e-9);
        MathNode quotient = new CompositeExpression(new FractionExpression(2250023882700000000L, 90010224890395681L), CompositeExpression.Operator.Division);
        // A plain fraction added to the same large division term also keeps its value.
        assertEquals(a.getValue() + quotient.getValue(), CompositeExpression.sum(new FractionExpression(300017041, 75000000), quotient).getValue(), 1e-9);

        // a product that overflows leaves both factors as they were: √3 · √(N/D) stays √3 · √(N/D)
        Fraction three = new Fraction(3);
        // The product's numerator would pass the long range, so multiply returns false.
        assertFalse(three.multiply(new Fraction(4319991943203756483L, 160000000000000000L)));
        // After the failed multiply, the receiver is still 3/1.
        assertFraction(3, 1, three);
        MathNode root = MathUtils.createSquareRoot(4319991943203756483L, 160000000000000000L);
        // The product of the two roots stays unmerged, but its value is √3 times the root's value.
        assertEquals(Math.sqrt(3) * root.getValue(), CompositeExpression.product(MathUtils.createSquareRoot(3, 1), root).getValue(), 1e-9);

        // √2 · (2 + √2) = 2 + 2√2, and the factor handed in is still 2 + √2 (it became 2 + 2√2)
        MathNode factor = CompositeExpression.sum(new FractionExpression(2), MathUtils.createSquareRoot(2, 1));
        // checkedProduct gives √2·2 + √2·√2 = 2√2 + 2.
        assertEquals(2 + 2 * Math.sqrt(2), CompositeExpression.checkedProduct(MathUtils.createSquareRoot(2, 1), factor).getValue(), 1e-12);
        // The factor passed in must still be worth 2 + √2 after the call.
        assertEquals(2 + Math.sqrt(2), factor.getValue(), 1e-12);
    }

    @Test
    public void aQuotientAndALikeProductAddTheirFactors() {
        // 66 / (4 · 3√2) − (3√2)/2 = (11√2)/4 − (3/2)√2 = (5/4)√2, as the square prism's height
        MathNode side = CompositeExpression.product(new FractionExpression(3), MathUtils.createSquareRoot(2, 1));
        // 66/(4·3√2) = 66/(12√2) = 11/(2√2) = 11√2/4.
        CompositeExpression quotient = CompositeExpression.quotient(new FractionExpression(66), CompositeExpression.product(side, new FractionExpression(4)));
        quotient.reset();
        // 3√2·(−1/2) = −(3/2)√2 = −(6/4)√2, so the sum is (11 − 6)/4 · √2 = (5/4)√2.
        MathNode half = CompositeExpression.product(side, new FractionExpression(-1, 2));
        String[] fiveQuartersRootTwo = {F, C, "5", CE, D, "4", DE, FE, S, "2", SE};
        assertArrayEquals(fiveQuartersRootTwo, CompositeExpression.sum(quotient, half).toStrings());
        // Swapping the summands must give the same tokens.
        assertArrayEquals(fiveQuartersRootTwo, CompositeExpression.sum(half, quotient).toStrings());

        // (√(5 + √2) + √3) − √(5 + √2) = √3: the root taken away is not changed into 0·√(5 + √2)
        MathNode root = CompositeExpression.power(CompositeExpression.sum(new FractionExpression(5), MathUtils.createSquareRoot(2, 1)), new Fraction(1, 2));
        // The sum minus the same root object must leave exactly √3 in value.
        assertEquals(Math.sqrt(3), CompositeExpression.subtract(CompositeExpression.sum(root, MathUtils.createSquareRoot(3, 1)), root).getValue(), 1e-12);

        // products with the same symbols are like terms too: k·x − k·x = 0, 3kx − kx = 2kx, kx + ky stays
        assertArrayEquals(new String[]{"0"}, new ExpressionParser(new String[]{"k", "x", "-", "k", "x"}).parse(true).toStrings());
        // 3kx − kx = (3 − 1)kx = 2kx.
        assertArrayEquals(new String[]{"2", "k", "x"}, new ExpressionParser(new String[]{"3", "k", "x", "-", "k", "x"}).parse(true).toStrings());
        // kx and ky differ in a symbol, so they stay two terms.
        assertArrayEquals(new String[]{"k", "x", "+", "k", "y"}, new ExpressionParser(new String[]{"k", "x", "+", "k", "y"}).parse(true).toStrings());

        // 9/4 + (9/4 − 9/4·cos²x)/sin²x = 9/2: a quotient worth as much as the number is not halved
        MathNode angle = new FractionExpression(1);
        // 9/4 − (9/4)cos² = (9/4)sin², which divided by sin² gives 9/4, so the total is 9/4 + 9/4
        // = 4.5.
        CompositeExpression ratio = CompositeExpression.quotient(CompositeExpression.subtract(new FractionExpression(9, 4),
                CompositeExpression.product(new FractionExpression(9, 4), CompositeExpression.square(new TrigFunction(TrigFunction.TrigKind.Cos, angle)))),
                CompositeExpression.square(new TrigFunction(TrigFunction.TrigKind.Sin, angle)));
        ratio.reset();
        assertEquals(4.5, CompositeExpression.sum(new FractionExpression(9, 4), ratio).getValue(), 1e-9);
    }

    @Test
    public void exactTrigValuesMatchTheirAngles() {
        // every tabulated angle, in degrees as the solvers pass it (Okrąg: sin 72° in the chord)
        for (int step = 0; step < 80; step++) {
            // step / 2 is integer division, done before the multiply. Even steps give multiples of
            // 18° up to 39·18 = 702°, and odd steps give multiples of 22.5° up to 39·22.5 =
            // 877.5°.
            double degrees = step % 2 == 0 ? step / 2 * 18 : step / 2 * 22.5;
            for (TrigFunction.TrigKind kind : TrigFunction.TrigKind.values()) {
                TrigFunction trig = new TrigFunction(kind, TrigFunction.degreesToRadians(FractionExpression.fromDouble(degrees)));
                double expected = trig.getValue();
                // A null from negate is skipped; any other result must match the double value of
                // the trig node within 1e-9.
                MathNode exact = trig.negate();
                if (exact != null) assertEquals(kind + "(" + degrees + ")", expected, exact.getValue(), 1e-9);
            }
        }
    }

    @Test
    public void aNegativeArcInRadiansTakesAWholePeriod() {
        // Trygonometria in radians: sin α = −0.5 gives −π/6 + 2π = 11/6π, tg α = −1 gives −π/4 + π = 3/4π
        assertArrayEquals(new String[]{F, C, "11", CE, D, "6", DE, FE, ExprTags.piSymbol},
                TrigFunction.arcInRadians(TrigFunction.TrigKind.Sin, -0.5).toStrings());
        // tg α = −1 gives −π/4, and adding one period π gives 3π/4.
        assertArrayEquals(new String[]{F, C, "3", CE, D, "4", DE, FE, ExprTags.piSymbol},
                TrigFunction.arcInRadians(TrigFunction.TrigKind.Tg, -1).toStrings());
    }

    @Test
    public void smallFactorsAreNotZero() {
        // sin 40 (40 in radians) / 1562500000 is about 4.8e-10, so the 1e-20 tolerance fails if
        // the product is rounded to 0.
        MathNode product = CompositeExpression.product(new FractionExpression(1, 1562500000),
                new TrigFunction(TrigFunction.TrigKind.Sin, new FractionExpression(40)));
        assertEquals(Math.sin(40) / 1562500000, product.getValue(), 1e-20);

        // 2499968961 · (1/X)·√X with X = 2499968961·10^8, whose second factor is about 2e-9
        long x = 249996896100000000L;
        MathNode small = CompositeExpression.product(new FractionExpression(1, x), MathUtils.createSquareRoot(x, 1));
        // The expected value is 2499968961/√X, a number near 5e-5.
        assertEquals(2499968961L / Math.sqrt(x), CompositeExpression.product(new FractionExpression(2499968961L), small).getValue(), 1e-9);
    }

    @Test
    public void aZeroDenominatorIsUndefinedAndHasNoFiniteValue() {
        Fraction byZero = new Fraction(3, 0);
        // A zero denominator marks the fraction undefined, while a zero numerator does not.
        assertTrue(byZero.isUndefined());
        assertFalse(new Fraction(0, 3).isUndefined());
        assertTrue(Double.isInfinite(byZero.toDouble()));

        // 5 / (2 - 2) typed on the keypad parses without failing, to a value with no finite result
        MathNode typed = new ExpressionParser(new String[]{F, C, "5", CE, D, "2", "-", "2", DE, FE}).parse(true);
        // The denominator 2 − 2 evaluates to 0, so the parsed quotient's value is infinite.
        assertTrue(Double.isInfinite(typed.getValue()));
    }

    @Test
    public void rootsTakeOutSquareAndCubeFactors() {
        // √50 = √(25·2) = 5√2.
        assertArrayEquals(new String[]{"5", S, "2", SE},
                CompositeExpression.power(new FractionExpression(50), new Fraction(1, 2)).toStrings());
        // ∛8 = 2, a plain integer with no root tag.
        assertArrayEquals(new String[]{"2"},
                CompositeExpression.power(new FractionExpression(8), new Fraction(1, 3)).toStrings());
        // Deltoid a = 5, b = 8.5, d₂ = 8: √25065216 = 48√10879
        assertArrayEquals(new String[]{"48", S, "10879", SE},
                CompositeExpression.power(new FractionExpression(25065216), new Fraction(1, 2)).toStrings());
        // √2·√2 collapses to the integer 2.
        assertArrayEquals(new String[]{"2"},
                CompositeExpression.product(MathUtils.createSquareRoot(2, 1), MathUtils.createSquareRoot(2, 1)).toStrings());
        // √8 + √2 = 3√2, and √18 / 3 = √2
        assertArrayEquals(new String[]{"3", S, "2", SE},
                new ExpressionParser(new String[]{S, "8", SE, "+", S, "2", SE}).parse(true).toStrings());
        // √18 = 3√2, and dividing by 3 leaves √2.
        assertArrayEquals(new String[]{S, "2", SE},
                new ExpressionParser(new String[]{F, C, S, "18", SE, CE, D, "3", DE, FE}).parse(true).toStrings());
        // 1/√5026540000 = √502654 / 50265400: a radicand above the int range is not cut to it
        CompositeExpression reciprocal = CompositeExpression.quotient(new FractionExpression(1), MathUtils.createSquareRoot(5026540000L, 1));
        reciprocal.reset();
        assertArrayEquals(new String[]{F, C, S, "502654", SE, CE, D, "50265400", DE, FE}, reciprocal.toStrings());
    }

    @Test
    public void aRootOfAPowerRaisesTheBaseFirst() {
        // (1/4)^(3/2) = 1/8 (it read 1/2)
        assertArrayEquals(new String[]{F, C, "1", CE, D, "8", DE, FE},
                CompositeExpression.power(new FractionExpression(new Fraction(1, 4)), new Fraction(3, 2)).toStrings());
        // (2 + √3)^-2 = 1/(7 + 4√3) (it stayed 2 + √3)
        MathNode sum = CompositeExpression.sum(new FractionExpression(2), MathUtils.createSquareRoot(3, 1));
        // (2 + √3)² = 4 + 4√3 + 3 = 7 + 4√3, so the power −2 is its reciprocal.
        assertEquals(1 / (7 + 4 * Math.sqrt(3)), CompositeExpression.power(sum, new Fraction(-2)).getValue(), 1e-12);
    }
}
