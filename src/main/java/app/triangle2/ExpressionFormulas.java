/*
 * Builds displayable equations that relate indexed terms of an ArgumentTable, and offers static
 * helpers for the six segment labels and their label table. Each builder method creates an
 * ExpressionBuilder over the stored model and appends literal text and fraction tags, interleaved
 * with term indices and FormatMode flags. It then gathers any MathNode overrides into a map keyed
 * by term index and passes that map to build. The short overloads only forward to a full builder
 * with null overrides, so their layout is the one of the builder they call. The constructor stores
 * the table and cache before any builder runs.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan.FormatMode;
import math.MathNode;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExpressionFormulas extends ExpressionFormatter
{
	/**
	 * Keeps the table that every builder method wraps in a new ExpressionBuilder, together with
	 * the cache, so the model must be set before any formula is built.
	 */
	public ExpressionFormulas(ArgumentTable model, LinkedHashMap cache)
	{
		super();
		this.model = model;
		this.cache = cache;
	}

	/**
	 * Keys are the SegmentLabel ordinals 0 to 5, and LinkedHashMap keeps the A to F insertion
	 * order. Each value is the translated prefix followed by the lowercase letter, so key 2 maps
	 * to the prefix plus "c".
	 */
	static public LinkedHashMap segmentLabels()
	{
		LinkedHashMap<Integer, String> ret = new LinkedHashMap<>();
		ret.put(SegmentLabel.A.ordinal(), Messages.translate("Odcinek ") + "a");
		ret.put(SegmentLabel.B.ordinal(), Messages.translate("Odcinek ") + "b");
		ret.put(SegmentLabel.C.ordinal(), Messages.translate("Odcinek ") + "c");
		ret.put(SegmentLabel.D.ordinal(), Messages.translate("Odcinek ") + "d");
		ret.put(SegmentLabel.E.ordinal(), Messages.translate("Odcinek ") + "e");
		ret.put(SegmentLabel.F.ordinal(), Messages.translate("Odcinek ") + "f");
		return ret;
	}

	/**
	 * Returns a new table on each call. Each of the six entries is keyed by ordinal and holds one
	 * translated letter token, orange (the same colour sideColor returns) and MeasureKind.Side.
	 */
	static public ArgumentTable createLabelTable()
	{
		ArgumentTable ret = new ArgumentTable();
		ret.putTokensWithDefault(SegmentLabel.A.ordinal(), new String[]{Messages.translate("a")},
				ColorPalette.orangeColor(), MeasureKind.Side);
		ret.putTokensWithDefault(SegmentLabel.B.ordinal(), new String[]{Messages.translate("b")},
				ColorPalette.orangeColor(), MeasureKind.Side);
		ret.putTokensWithDefault(SegmentLabel.C.ordinal(), new String[]{Messages.translate("c")},
				ColorPalette.orangeColor(), MeasureKind.Side);
		ret.putTokensWithDefault(SegmentLabel.D.ordinal(), new String[]{Messages.translate("d")},
				ColorPalette.orangeColor(), MeasureKind.Side);
		ret.putTokensWithDefault(SegmentLabel.E.ordinal(), new String[]{Messages.translate("e")},
				ColorPalette.orangeColor(), MeasureKind.Side);
		ret.putTokensWithDefault(SegmentLabel.F.ordinal(), new String[]{Messages.translate("f")},
				ColorPalette.orangeColor(), MeasureKind.Side);
		return ret;
	}

	/**
	 * Forwards to formulaWithTermsSwapped with no overrides, giving term1 * termARight = term2 *
	 * termA.
	 */
	public FormatState formulaSimple(int term1, int term2, int termA, int termARight)
	{
		return formulaWithTermsSwapped(term1, term2, termA, termARight, null, null, null, null);
	}

	/**
	 * Forwards with no overrides, giving term1 * termB = term2 * (termA + termARight).
	 */
	public FormatState formulaSimpleFive(int term1, int term2, int termA, int termARight, int termB)
	{
		return formulaWithTerms(term1, term2, termA, termARight, termB, null, null, null, null);
	}

	public FormatState formulaWithTerms(int term1, int term2, int termA, int termARight, int termB,
			MathNode expr1, MathNode expr2, MathNode exprA, MathNode exprB)
	{
		// Emits term1 * termB = term2 * (termA + termARight). Only the first term of each side and
		// termA use NotDisplay.
		ExpressionBuilder tokens = new ExpressionBuilder(model);
		tokens.addTokenWith("", term1, FormatMode.NotDisplay);
		tokens.addTokenWith("*", termB, FormatMode.IfNotSimpleOrRoot);
		tokens.addTokenWith(" = ", term2, FormatMode.IfNotSimpleOrRoot);
		tokens.addToken("*");
		tokens.addTokenWith("(", termA, FormatMode.NotDisplay);
		tokens.addTokenWith("+", termARight, FormatMode.IfNotSimpleOrRoot);
		tokens.addToken(")");
		// The map stays null when no override is given, so build receives null. Because it is
		// keyed by term index, a later put replaces an earlier one when two indices coincide; for
		// example, exprB wins over expr1 if termB equals term1.
		HashMap<Integer, MathNode> map = (expr1 != null || expr2 != null || exprA != null || exprB != null) ? new HashMap<>() : null;
		if (expr1 != null) map.put(term1, expr1);
		if (expr2 != null) map.put(term2, expr2);
		if (exprA != null) map.put(termA, exprA);
		if (exprB != null) map.put(termB, exprB);
		return tokens.build(map);
	}

	public FormatState formulaWithTermsSwapped(int term1, int term2, int termA, int termARight, MathNode expr1,
			MathNode expr2, MathNode exprA, MathNode exprARight)
	{
		// Emits term1 * termARight = term2 * termA. Here term2 uses NotDisplay, whereas
		// formulaWithTerms gives it IfNotSimpleOrRoot.
		ExpressionBuilder tokens = new ExpressionBuilder(model);
		tokens.addTokenWith("", term1, FormatMode.NotDisplay);
		tokens.addTokenWith("*", termARight, FormatMode.IfNotSimpleOrRoot);
		tokens.addTokenWith(" = ", term2, FormatMode.NotDisplay);
		tokens.addTokenWith("*", termA, FormatMode.IfNotSimpleOrRoot);
		HashMap<Integer, MathNode> map = (expr1 != null || expr2 != null || exprA != null || exprARight != null)
				? new HashMap<>() : null;
		if (expr1 != null) map.put(term1, expr1);
		if (expr2 != null) map.put(term2, expr2);
		if (exprA != null) map.put(termA, exprA);
		if (exprARight != null) map.put(termARight, exprARight);
		return tokens.build(map);
	}

	/**
	 * Forwards to formulaSymmetricWithTermsFour, giving term1 / term2 = termA / termARight.
	 */
	public FormatState formulaSymmetric(int term1, int term2, int termA, int termARight)
	{
		return formulaSymmetricWithTermsFour(term1, term2, termA, termARight, null, null, null, null);
	}

	/**
	 * Forwards with no overrides, giving term1 / term2 = (termA + termARight) / termB.
	 */
	public FormatState formulaSymmetricFive(int term1, int term2, int termA, int termARight, int termB)
	{
		return formulaSymmetricWithTerms(term1, term2, termA, termARight, termB, null, null, null, null);
	}

	public FormatState formulaSymmetricWithTerms(int term1, int term2, int termA, int termARight, int termB,
			MathNode expr1, MathNode expr2, MathNode exprA, MathNode exprB)
	{
		// Each fraction is written as fractionStart, a counter section, a denominator section and
		// fractionEnd. These tags must stay paired and in this order for the two fractions on
		// either side of " = ".
		ExpressionBuilder tokens = new ExpressionBuilder(model);
		tokens.addToken(ExprTags.fractionStart);
		tokens.addTokenWith(ExprTags.counterStart, term1, FormatMode.NotDisplay);
		tokens.addToken(ExprTags.counterEnd);
		tokens.addTokenWith(ExprTags.denominatorStart, term2, FormatMode.NotDisplay);
		tokens.addToken(ExprTags.denominatorEnd);
		tokens.addToken(ExprTags.fractionEnd);
		tokens.addToken(" = ");
		tokens.addToken(ExprTags.fractionStart);
		tokens.addTokenWith(ExprTags.counterStart, termA, FormatMode.NotDisplay);
		tokens.addTokenWith("+", termARight, FormatMode.IfNotSimpleOrRoot);
		tokens.addToken(ExprTags.counterEnd);
		tokens.addTokenWith(ExprTags.denominatorStart, termB, FormatMode.NotDisplay);
		tokens.addToken(ExprTags.denominatorEnd);
		tokens.addToken(ExprTags.fractionEnd);
		HashMap<Integer, MathNode> map = (expr1 != null || expr2 != null || exprA != null || exprB != null) ? new HashMap<>() : null;
		if (expr1 != null) map.put(term1, expr1);
		if (expr2 != null) map.put(term2, expr2);
		if (exprA != null) map.put(termA, exprA);
		if (exprB != null) map.put(termB, exprB);
		return tokens.build(map);
	}

	public FormatState formulaSymmetricWithTermsFour(int term1, int term2, int termA, int termARight, MathNode expr1,
			MathNode expr2, MathNode exprA, MathNode exprARight)
	{
		// Same left fraction as formulaSymmetricWithTerms, but the right fraction is just termA
		// over termARight, with no sum.
		ExpressionBuilder tokens = new ExpressionBuilder(model);
		tokens.addToken(ExprTags.fractionStart);
		tokens.addTokenWith(ExprTags.counterStart, term1, FormatMode.NotDisplay);
		tokens.addToken(ExprTags.counterEnd);
		tokens.addTokenWith(ExprTags.denominatorStart, term2, FormatMode.NotDisplay);
		tokens.addToken(ExprTags.denominatorEnd);
		tokens.addToken(ExprTags.fractionEnd);
		tokens.addToken(" = ");
		tokens.addToken(ExprTags.fractionStart);
		tokens.addTokenWith(ExprTags.counterStart, termA, FormatMode.NotDisplay);
		tokens.addToken(ExprTags.counterEnd);
		tokens.addTokenWith(ExprTags.denominatorStart, termARight, FormatMode.NotDisplay);
		tokens.addToken(ExprTags.denominatorEnd);
		tokens.addToken(ExprTags.fractionEnd);
		HashMap<Integer, MathNode> map = (expr1 != null || expr2 != null || exprA != null || exprARight != null)
				? new HashMap<>() : null;
		if (expr1 != null) map.put(term1, expr1);
		if (expr2 != null) map.put(term2, expr2);
		if (exprA != null) map.put(termA, exprA);
		if (exprARight != null) map.put(termARight, exprARight);
		return tokens.build(map);
	}

	/**
	 * Forwards to formulaProductWithTermsThree with no overrides, giving term1 = term2 * termA /
	 * termARight.
	 */
	public FormatState formulaDifference(int term1, int term2, int termA, int termARight)
	{
		return formulaProductWithTermsThree(term1, term2, termA, termARight, null, null, null);
	}

	/**
	 * Forwards with no overrides to the solver that picks its right-hand side by matching term1.
	 */
	public FormatState formulaProduct(int term1, int term2, int termA, int termARight, int termB, int termBRight)
	{
		return formulaProductWithTerms(term1, term2, termA, termARight, termB, termBRight, null, null, null, null);
	}

	// The right-hand side depends on which of the terms term1 is solved for
	public FormatState formulaProductWithTerms(int term1, int term2, int termA, int termARight, int termB,
			int termBRight, MathNode expr2, MathNode exprA, MathNode exprB, MathNode exprBRight)
	{
		ExpressionBuilder tokens = new ExpressionBuilder(model);
		// The left side is taken from termAt(term1) rather than added by index, and term1 has no
		// override parameter.
		tokens.addFromToken(termAt(term1));
		tokens.addToken(" = ");
		// The branches are tested in order and the first match wins when indices coincide. If
		// term1 matches none of them, only the left side and " = " are emitted. When term1 equals
		// term2, the result is term1 = termB * termA / (termBRight - termA).
		if (term1 == term2)
		{
			tokens.addToken(ExprTags.fractionStart);
			tokens.addTokenWith(ExprTags.counterStart, termB, FormatMode.NotDisplay);
			tokens.addTokenWith("*", termA, FormatMode.IfNotSimpleOrRoot);
			tokens.addToken(ExprTags.counterEnd);
			tokens.addTokenWith(ExprTags.denominatorStart, termBRight, FormatMode.NotDisplay);
			tokens.addTokenWith("-", termA, FormatMode.IfNotSimpleOrRoot);
			tokens.addToken(ExprTags.denominatorEnd);
			tokens.addToken(ExprTags.fractionEnd);
		}
		else if (term1 == termB)
		{
			// When term1 equals termB, the result is term2 * (termBRight - termA) / termA.
			tokens.addToken(ExprTags.fractionStart);
			tokens.addTokenWith(ExprTags.counterStart, term2, FormatMode.NotDisplay);
			tokens.addToken("*");
			tokens.addTokenWith("(", termBRight, FormatMode.IfNotSimpleOrRoot);
			tokens.addTokenWith(" - ", termA, FormatMode.IfNotSimpleOrRoot);
			tokens.addToken(")");
			tokens.addToken(ExprTags.counterEnd);
			tokens.addTokenWith(ExprTags.denominatorStart, termA, FormatMode.NotDisplay);
			tokens.addToken(ExprTags.denominatorEnd);
			tokens.addToken(ExprTags.fractionEnd);
		}
		else if (term1 == termA)
		{
			// When term1 equals termA, the result is term2 * termBRight / (term2 + termB).
			tokens.addToken(ExprTags.fractionStart);
			tokens.addTokenWith(ExprTags.counterStart, term2, FormatMode.NotDisplay);
			tokens.addTokenWith("*", termBRight, FormatMode.IfNotSimpleOrRoot);
			tokens.addToken(ExprTags.counterEnd);
			tokens.addTokenWith(ExprTags.denominatorStart, term2, FormatMode.NotDisplay);
			tokens.addTokenWith("+", termB, FormatMode.IfNotSimpleOrRoot);
			tokens.addToken(ExprTags.denominatorEnd);
			tokens.addToken(ExprTags.fractionEnd);
		}
		else if (term1 == termBRight)
		{
			// When term1 equals termBRight, the result is termA * (term2 + termB) / term2.
			tokens.addToken(ExprTags.fractionStart);
			tokens.addTokenWith(ExprTags.counterStart, termA, FormatMode.NotDisplay);
			tokens.addToken("*");
			tokens.addTokenWith("(", term2, FormatMode.IfNotSimpleOrRoot);
			tokens.addTokenWith(" + ", termB, FormatMode.IfNotSimpleOrRoot);
			tokens.addToken(")");
			tokens.addToken(ExprTags.counterEnd);
			tokens.addTokenWith(ExprTags.denominatorStart, term2, FormatMode.NotDisplay);
			tokens.addToken(ExprTags.denominatorEnd);
			tokens.addToken(ExprTags.fractionEnd);
		}
		// Only term2, termA, termB and termBRight can receive an override, so term1 always renders
		// from its own token.
		HashMap<Integer, MathNode> map = (expr2 != null || exprA != null || exprB != null || exprBRight != null)
				? new HashMap<>() : null;
		if (expr2 != null) map.put(term2, expr2);
		if (exprA != null) map.put(termA, exprA);
		if (exprB != null) map.put(termB, exprB);
		if (exprBRight != null) map.put(termBRight, exprBRight);
		return tokens.build(map);
	}

	public FormatState formulaProductWithTermsThree(int term1, int term2, int termA, int termARight, MathNode expr2,
			MathNode exprA, MathNode exprB)
	{
		// Emits term1 = term2 * termA / termARight, with the left side again taken from
		// termAt(term1).
		ExpressionBuilder tokens = new ExpressionBuilder(model);
		tokens.addFromToken(termAt(term1));
		tokens.addToken(" = ");
		tokens.addToken(ExprTags.fractionStart);
		tokens.addTokenWith(ExprTags.counterStart, term2, FormatMode.NotDisplay);
		tokens.addTokenWith("*", termA, FormatMode.IfNotSimpleOrRoot);
		tokens.addToken(ExprTags.counterEnd);
		tokens.addTokenWith(ExprTags.denominatorStart, termARight, FormatMode.NotDisplay);
		tokens.addToken(ExprTags.denominatorEnd);
		tokens.addToken(ExprTags.fractionEnd);
		// exprB is stored under termARight, the denominator term, while exprA and expr2 keep their
		// own indices.
		HashMap<Integer, MathNode> map = (expr2 != null || exprB != null || exprA != null) ? new HashMap<>() : null;
		if (expr2 != null) map.put(term2, expr2);
		if (exprB != null) map.put(termARight, exprB);
		if (exprA != null) map.put(termA, exprA);
		return tokens.build(map);
	}
}
