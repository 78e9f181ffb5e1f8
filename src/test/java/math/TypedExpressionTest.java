package math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.ArgumentTable;

/**
 * A value typed on the keypad (its tokens) is parsed, simplified exactly and formatted into the
 * tokens of a solver's line.
 */
@RunWith(RobolectricTestRunner.class)
public class TypedExpressionTest {

    private static final String F = "<fraction>", FE = "<\\fraction>", C = "<counter>", CE = "<\\counter>",
            D = "<denominator>", DE = "<\\denominator>", S = "<sqrt>", SE = "<\\sqrt>";

    private static MathNode typed(String... tokens) {
        return new ExpressionParser(tokens).parse(true);
    }

    @Test
    public void typedValueIsSimplifiedExactlyAndFormattedIntoTheSolversLine() {
        // 6/8 + √12 + 2×π, as the keypad enters it
        MathNode fraction = typed(F, C, "6", CE, D, "8", DE, FE);
        MathNode root = typed(S, "12", SE);
        MathNode pi = typed("2", ExprTags.timesSymbol, ExprTags.piSymbol);

        assertArrayEquals(new String[]{F, C, "3", CE, D, "4", DE, FE}, fraction.toStrings());
        assertArrayEquals(new String[]{"2", S, "3", SE}, root.toStrings());
        assertArrayEquals(new String[]{"2", ExprTags.piSymbol}, pi.toStrings());
        assertEquals(2 * Math.PI, pi.getValue(), 1e-12);

        // The solver writes "a = <value>" with the value put in slot 1.
        ArgumentTable slots = new ArgumentTable();
        slots.putTokens(0, new String[]{"a"});
        ExpressionBuilder line = new ExpressionBuilder(slots);
        line.addFromToken(slots.getSlot(0));
        line.addTokenWith(" = ", 1, FormatSpan.FormatMode.IfNotNaturalOrPI);
        HashMap<Integer, MathNode> values = new HashMap<>();
        values.put(1, CompositeExpression.sumOf(fraction, root));

        String[] shown = line.build(values).getLines();

        // The sum is ordered root first; it is no natural number, so it is put in brackets.
        assertArrayEquals(new String[]{"a", " = ", "(", "2", S, "3", SE, "+", F, C, "3", CE, D, "4", DE, FE, ")"},
                trimmed(shown));
    }

    @Test
    public void aComputedAngleInsideASineIsShownAsATypedOne() {
        // Romb a = 6.5, d₁ = 12: h = a·sin α with α = 45.2398 computed (shown as a decimal)
        FractionExpression computed = FractionExpression.fromDouble(45.2398);
        computed.setEditable(true);
        MathNode shown = CompositeExpression.multiply(new FractionExpression(13, 2),
                new TrigFunction(TrigFunction.TrigKind.Sin, TrigFunction.degreesToRadians(computed)));
        MathNode typed = CompositeExpression.multiply(new FractionExpression(13, 2),
                new TrigFunction(TrigFunction.TrigKind.Sin, TrigFunction.degreesToRadians(typed("45.2398"))));

        assertArrayEquals(new String[]{F, C, "13", CE, D, "2", DE, FE, "*", ExprTags.sinName,
                F, C, "226199", CE, D, "900000", DE, FE, ExprTags.piSymbol}, typed.toStrings());
        assertArrayEquals(typed.toStrings(), shown.toStrings());
        assertEquals(6.5 * Math.sin(Math.toRadians(45.2398)), shown.getValue(), 1e-12);
    }

    @Test
    public void aCosineAfterAMinusIsSubtracted() {
        // 2 - cos 60° = 1.5 (it read 2.5)
        assertEquals(1.5, typed("2", "-", ExprTags.cosName, "60").getValue(), 1e-12);
    }

    @Test
    public void aNegativeExponentsSignStaysInTheExponent() {
        // 2^-1 + 1 = 1.5 (the exponent's minus went on to the 1: -0.5)
        assertEquals(1.5, typed("2", ExprTags.powStart, "-", "1", ExprTags.powEnd, "+", "1").getValue(), 1e-12);
    }

    private static String[] trimmed(String[] tokens) {
        String[] out = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            out[i] = tokens[i].equals(" = ") ? tokens[i] : tokens[i].trim();
        }
        return out;
    }
}
