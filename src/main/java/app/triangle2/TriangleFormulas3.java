/*
 * Builds formulas, each returned as a FormatState, that relate the side, area, perimeter,
 * diagonal, span, inradius and circumradius of a figure whose relations match a regular octagon
 * (perimeter 8a, area 2(√2 + 1)a²). Two static helpers give the labels and the ArgumentTable of
 * symbols, colours and measure kinds, all keyed by TriangleQuantity ordinal; an instance keeps
 * that table as model. Each formula method appends tokens to an ExpressionBuilder over model,
 * left-hand term first, then calls build with null or with a one-entry map from the index of the
 * quantity it attached to a caller's node. Each no-argument method calls its With variant with
 * null.
 */
package app.triangle2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan.FormatMode;
import math.MathNode;
import i18n.Messages;

/**
 * Works through the inherited fields model and cache and the inherited helpers termAt and
 * formatTerm; in this class the constructor is the only place those fields are set.
 */
public class TriangleFormulas3 extends ExpressionFormatter {

	/**
	 * Stores the table as model, which every ExpressionBuilder below is created over, and keeps
	 * the raw cache map by reference, without copying it.
	 */
	public TriangleFormulas3(
			ArgumentTable quantities2,
			LinkedHashMap cache2) {
		
		this.model = quantities2;
		this.cache = cache2;
	}

	/**
	 * Returns one label per TriangleQuantity keyed by ordinal; the LinkedHashMap keeps insertion
	 * order, so iteration yields Side, Area, Perimeter, Diagonal, Span, Inradius, Circumradius,
	 * the same order as the enum.
	 */
	public static LinkedHashMap<Integer, String> labelsByQuantity() {
		LinkedHashMap<Integer, String> l = new LinkedHashMap<>();
		l.put(TriangleQuantity.Side.ordinal(), Messages.translate("Bok"));
		l.put(TriangleQuantity.Area.ordinal(), Messages.translate("Pole"));
		l.put(TriangleQuantity.Perimeter.ordinal(), Messages.translate("Obwód"));
		l.put(TriangleQuantity.Diagonal.ordinal(), Messages.translate("Przekątna"));
		l.put(TriangleQuantity.Span.ordinal(), Messages.translate("Rozpiętość"));
		l.put(TriangleQuantity.Inradius.ordinal(), Messages.translate("Promień okręgu wpisanego"));
		l.put(TriangleQuantity.Circumradius.ordinal(), Messages.translate("Promień okręgu opisanego"));
		
		return l;
	}

	/**
	 * Returns a new ArgumentTable on each call with one entry per TriangleQuantity ordinal: a
	 * one-element symbol array, a colour and a MeasureKind. The symbols r and R are stored as
	 * literals, while the others go through Messages.translate. The formula methods look
	 * quantities up by these same ordinals.
	 */
	public static ArgumentTable createQuantitySet() {
		ArgumentTable quantities2 = new ArgumentTable();
		quantities2.putTokensWithDefault(TriangleQuantity.Side.ordinal(), new String[] { Messages.translate("a") },
				ColorPalette.orangeColor(), MeasureKind.Side);
		quantities2.putTokensWithDefault(TriangleQuantity.Area.ordinal(), new String[] { Messages.translate("P") }, ColorPalette.redColor(),
				MeasureKind.Area);

		quantities2.putTokensWithDefault(TriangleQuantity.Perimeter.ordinal(), new String[] { Messages.translate("Obw") }, ColorPalette.redFallbackColor(),
				MeasureKind.Area);
				
		quantities2.putTokensWithDefault(TriangleQuantity.Diagonal.ordinal(), new String[] { Messages.translate("d") }, ColorPalette.defaultBlueColor(),
				MeasureKind.Side);
		quantities2.putTokensWithDefault(TriangleQuantity.Span.ordinal(), new String[] { Messages.translate("S") }, ColorPalette.defaultBlueColor(),
				MeasureKind.Side);
		
		quantities2.putTokensWithDefault(TriangleQuantity.Inradius.ordinal(), new String[] { "r" }, ColorPalette.defaultOrangeColor(),
				MeasureKind.Side);
		
		quantities2.putTokensWithDefault(TriangleQuantity.Circumradius.ordinal(), new String[] { "R" }, ColorPalette.defaultOrangeColor(),
				MeasureKind.Side);
		
		return quantities2;
	}
	
	
	/**
	 * Shorthand for the With variant with no substitution map; the other no-argument methods below
	 * follow the same pattern.
	 */
	public FormatState sideFromPerimeter() {
		return this.sideFromPerimeterWith(null);
	}

	/**
	 * Side on the left, a fraction over 8 on the right; when to is given it replaces the
	 * perimeter. Example: a perimeter of 16 gives a = 2.
	 */
	public FormatState sideFromPerimeterWith(MathNode to) {
		// a = Obw/8
		int quSide = TriangleQuantity.Side.ordinal();
		int quPerim = TriangleQuantity.Perimeter.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		// Tokens are appended in call order, so the left-hand term has to be added before " = "
		// and the right-hand side.
		result.addFromToken(this.termAt(quSide));
		result.addToken(" = ");
		result.addToken(ExprTags.fractionStart);
		// The numerator holds nothing but the perimeter attached to its opening tag, so counterEnd
		// follows at once with no literal tokens in between.
		result.addTokenWith(ExprTags.counterStart, quPerim, FormatMode.NotDisplay);
		result.addToken(ExprTags.counterEnd);
		result.addToken(ExprTags.denominatorStart);
		result.addToken("8");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);

		// hs stays null when no node is given, so build receives null rather than an empty map;
		// otherwise it holds exactly one entry, keyed by the same index that was attached above.
		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quPerim, to);
		}

		return result.build(hs);
	}

	public FormatState sideFromSpan() {
		return this.sideFromSpanWith(null);
	}

	/**
	 * Side on the left, the span times (√2 - 1) on the right; to replaces S. Example: S = √2 + 1 ≈
	 * 2.414 gives a = (√2 + 1)(√2 - 1) = 1.
	 */
	public FormatState sideFromSpanWith(MathNode to) {
		// a = S*(√2 - 1)
		int quSide = TriangleQuantity.Side.ordinal();
		int quSpan = TriangleQuantity.Span.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quSide));
		// Attaching the span to " = " puts S directly after the equals sign and before "*"; most
		// right-hand quantities in this class use IfNotSimpleOrRoot, while the squared ones use
		// IfNotNaturalOrPI.
		result.addTokenWith(" = ", quSpan, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken("(");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(" - ");
		result.addToken("1");
		result.addToken(")");
		
		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quSpan, to);
		}

		return result.build(hs);
	}

	public FormatState inradiusFromSpan() {
		return inradiusFromSpanWith(null);
	}

	/**
	 * Puts the span on the left and 2 times the inradius on the right; to, if given, replaces the
	 * inradius. Example: r ≈ 1.207 gives S ≈ 2.414.
	 */
	public FormatState inradiusFromSpanWith(MathNode to) {
		// S = 2r
		int quInradius = TriangleQuantity.Inradius.ordinal();
		int quSpan = TriangleQuantity.Span.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quSpan));
		result.addToken(" = ");
		result.addToken("2");
		// The inradius is attached to "*", so it follows the literal 2.
		result.addTokenWith("*", quInradius, FormatMode.IfNotSimpleOrRoot);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quInradius, to);
		}

		return result.build(hs);
	}
	
	public FormatState spanFromInradius() {
		return spanFromInradiusWith(null);
	}

	/**
	 * Puts the span on the left and (√2 + 1) times the side on the right; to replaces the side.
	 * Example: a = 1 gives S ≈ 2.414.
	 */
	public FormatState spanFromInradiusWith(MathNode to) {
		// S = (√2 + 1)*a
		int quSide = TriangleQuantity.Side.ordinal();
		int quSpan = TriangleQuantity.Span.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quSpan));
		result.addToken(" = ");
		result.addToken("(");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(" + ");
		result.addToken("1");
		result.addToken(")");
		result.addTokenWith("*", quSide, FormatMode.IfNotSimpleOrRoot);
		
		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quSide, to);
		}
		
		return result.build(hs);
	}


	public FormatState circumradiusFromArea() {
		return circumradiusFromAreaWith(null);
	}

	/**
	 * Area on the left, 2·√2 times the squared circumradius on the right; to replaces R. Example:
	 * R ≈ 1.307, so R² ≈ 1.707, gives P ≈ 2.828 · 1.707 ≈ 4.828, the same area areaFromSideWith
	 * gives for a = 1.
	 */
	public FormatState circumradiusFromAreaWith(MathNode to) {
		// P = 2 * √2 * R^2
		int quCircumRadius = TriangleQuantity.Circumradius.ordinal();
		int quArea = TriangleQuantity.Area.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quArea));
		result.addToken(" = ");
		// multiply
		result.addToken("2");
		result.addToken("*");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		// R is attached to the "*" after √2, and the power tags come right after it, so the
		// exponent sits directly after R or the node that replaces it.
		result.addTokenWith("*", quCircumRadius, FormatMode.IfNotNaturalOrPI);
		// power
		result.addToken(ExprTags.powStart);
		result.addToken("2");
		result.addToken(ExprTags.powEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quCircumRadius, to);
		}

		return result.build(hs);
	}

	public FormatState inradiusFromArea() {
		return inradiusFromAreaWith(null);
	}

	/**
	 * Area on the left, 8(√2 - 1) times the squared inradius on the right; to replaces r. Example:
	 * r ≈ 1.207, r² ≈ 1.457, gives P ≈ 8 · 0.414 · 1.457 ≈ 4.828.
	 */
	public FormatState inradiusFromAreaWith(MathNode to) {
		// P = 8 * (√2 - 1) * r^2
		int quInradius = TriangleQuantity.Inradius.ordinal();
		int quArea = TriangleQuantity.Area.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quArea));
		result.addToken(" = ");
		result.addToken("8");
		result.addToken("*");
		result.addToken("(");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(" - ");
		result.addToken("1");
		result.addToken(")");
		result.addTokenWith("*", quInradius, FormatMode.IfNotNaturalOrPI);
		// power
		result.addToken(ExprTags.powStart);
		result.addToken("2");
		result.addToken(ExprTags.powEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quInradius, to);
		}

		return result.build(hs);
	}

	public FormatState areaFromSide() {
		return this.areaFromSideWith(null);
	}

	/**
	 * Area on the left, 2(√2 + 1) times the squared side on the right; to replaces a. Example: a =
	 * 1 gives P ≈ 2 · 2.414 ≈ 4.828, the value the other area formulas reproduce.
	 */
	public FormatState areaFromSideWith(MathNode to) {
		// P = 2 * (√2 + 1) * a^2
		int quSide = TriangleQuantity.Side.ordinal();
		int quArea = TriangleQuantity.Area.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quArea));
		result.addToken(" = ");
		result.addToken("2");
		result.addToken("*");
		result.addToken("(");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(" + ");
		result.addToken("1");
		result.addToken(")");
		result.addTokenWith("*", quSide, FormatMode.IfNotNaturalOrPI);
		// power
		result.addToken(ExprTags.powStart);
		result.addToken("2");
		result.addToken(ExprTags.powEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quSide, to);
		}

		return result.build(hs);
	}

	public FormatState circumradiusFromSide() {
		return this.circumradiusFromSideWith(null);
	}

	/**
	 * Circumradius on the left, computed from the area; to replaces the area. Example: P ≈ 4.828
	 * gives P·√2 ≈ 6.828, root ≈ 2.613, halved ≈ 1.307.
	 */
	public FormatState circumradiusFromSideWith(MathNode to) {
		// R = √(P*√2)/2
		int quCircumRadius = TriangleQuantity.Circumradius.ordinal();
		int quArea = TriangleQuantity.Area.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quCircumRadius));
		result.addToken(" = ");
		
		result.addToken(ExprTags.fractionStart);
		
		result.addToken(ExprTags.counterStart);
		// The area is attached to the outer root's opening tag, so it is the first operand inside
		// the root, ahead of "*√2".
		result.addTokenWith(ExprTags.sqrtStart, quArea, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		
		/* [counter] */
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(ExprTags.counterEnd);
		
		/* [denominator] */
		result.addToken(ExprTags.denominatorStart);
		result.addToken("2");
		result.addToken(ExprTags.denominatorEnd);
		
		result.addToken(ExprTags.fractionEnd);
		
		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quArea, to);
		}
		
		return result.build(hs);
	}
	
	public FormatState diagonalFromCircumradius() {
		return diagonalFromCircumradiusWith(null);
	}

	/**
	 * Circumradius on the left, half the diagonal on the right; to replaces d. Example: d ≈ 2.613
	 * gives R ≈ 1.307.
	 */
	public FormatState diagonalFromCircumradiusWith(MathNode to) {
		// R = d/2
		int quDiagonal = TriangleQuantity.Diagonal.ordinal();
		int quCircumRadius = TriangleQuantity.Circumradius.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quCircumRadius));
		result.addToken(" = ");
		result.addToken(ExprTags.fractionStart);
		/* [counter] */
		result.addTokenWith(ExprTags.counterStart, quDiagonal, FormatMode.NotDisplay);
		result.addToken(ExprTags.counterEnd);
		result.addToken(ExprTags.denominatorStart);
		result.addToken("2");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quDiagonal, to);
		}

		return result.build(hs);
	}
	
	public FormatState sideFromCircumradius() {
		return sideFromCircumradiusWith(null);
	}

	/**
	 * Circumradius on the left, the side times √((√2 + 2)/2) on the right; to replaces a. Example:
	 * a = 1 gives √1.707 ≈ 1.307.
	 */
	public FormatState sideFromCircumradiusWith(MathNode to) {
		// R = a*√((√2 + 2)/2)
		int quSide = TriangleQuantity.Side.ordinal();
		int quCircumRadius = TriangleQuantity.Circumradius.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quCircumRadius));
		result.addTokenWith(" = ", quSide, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken(ExprTags.sqrtStart);
		// The fraction is opened inside the root and closed before sqrtEnd, so the whole quotient
		// stays under the root.
		result.addToken(ExprTags.fractionStart);
		/* [counter] */
		result.addToken(ExprTags.counterStart);
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(" + ");
		result.addToken("2");
		result.addToken(ExprTags.counterEnd);
		/* [denominator] */
		result.addToken(ExprTags.denominatorStart);
		result.addToken("2");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);
		result.addToken(ExprTags.sqrtEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quSide, to);
		}

		return result.build(hs);
	}

	public FormatState circumradiusFromDiagonal() {
		return circumradiusFromDiagonalWith(null);
	}

	/**
	 * Diagonal on the left, 2 times the circumradius on the right; to replaces R. Example: R ≈
	 * 1.307 gives d ≈ 2.613.
	 */
	public FormatState circumradiusFromDiagonalWith(MathNode to) {
		// d = 2R
		int quCircumRadius = TriangleQuantity.Circumradius.ordinal();
		int quDiagonal = TriangleQuantity.Diagonal.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quDiagonal));
		result.addToken(" = ");
		result.addToken("2");
		result.addTokenWith("*", quCircumRadius, FormatMode.IfNotSimpleOrRoot);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quCircumRadius, to);
		}

		return result.build(hs);
	}
	
	public FormatState sideFromDiagonal() {
		return sideFromDiagonalWith(null);
	}

	/**
	 * Diagonal on the left, 2 times the side times the same root as in sideFromCircumradiusWith;
	 * to replaces a. Example: a = 1 gives d ≈ 2 · 1.307 ≈ 2.613.
	 */
	public FormatState sideFromDiagonalWith(MathNode to) {
		// d = 2a*√((√2 + 2)/2)
		int quSide = TriangleQuantity.Side.ordinal();
		int quDiagonal = TriangleQuantity.Diagonal.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quDiagonal));
		result.addToken(" = ");
		result.addToken("2");
		// The side is attached to the first "*", so the tokens run 2, *, a, and the next "*" joins
		// that product to the root.
		result.addTokenWith("*", quSide, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken(ExprTags.sqrtStart);
		result.addToken(ExprTags.fractionStart);
		/* [counter] */
		result.addToken(ExprTags.counterStart);
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(" + ");
		result.addToken("2");
		result.addToken(ExprTags.counterEnd);
		/* [denominator] */
		result.addToken(ExprTags.denominatorStart);
		result.addToken("2");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);
		result.addToken(ExprTags.sqrtEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quSide, to);
		}

		return result.build(hs);
	}
	
	public FormatState inradiusFromSideArea() {
		return inradiusFromSideAreaWith(null);
	}

	/**
	 * Inradius on the left, the root of a fraction of the area on the right; to replaces the area.
	 * Example: P ≈ 4.828 gives 4.828 · 2.414 ≈ 11.657, / 8 ≈ 1.457, root ≈ 1.207.
	 */
	public FormatState inradiusFromSideAreaWith(MathNode to) {
		// r = √(P*(√2 + 1)/8)
		int inRadius = TriangleQuantity.Inradius.ordinal();
		int quArea = TriangleQuantity.Area.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);
		
		result.addFromToken(this.termAt(inRadius));
		result.addToken(" = ");
		result.addToken(ExprTags.sqrtStart);
		result.addToken(ExprTags.fractionStart);
		/* [numerator] */
		result.addTokenWith(ExprTags.counterStart, quArea, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken("(");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(" + ");
		result.addToken("1");
		result.addToken(")");
		result.addToken(ExprTags.counterEnd);
		/* [denominator] */
		result.addToken(ExprTags.denominatorStart);
		result.addToken("8");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);
		result.addToken(ExprTags.sqrtEnd);
		
		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quArea, to);
		}
		
		return result.build(hs);
	}

	public FormatState sideFromInradius() {
		return sideFromInradiusWith(null);
	}

	/**
	 * Inradius on the left, a fraction with the side in its numerator on the right; to replaces a.
	 * Example: a = 1 gives (1 · 2.414)/2 ≈ 1.207.
	 */
	public FormatState sideFromInradiusWith(MathNode to) {
		// r = a*(√2 + 1)/2
		int quSide = TriangleQuantity.Side.ordinal();
		int quInradius = TriangleQuantity.Inradius.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);
		
		result.addFromToken(this.termAt(quInradius));
		result.addToken(" = ");
		result.addToken(ExprTags.fractionStart);
		/* [counter] */
		result.addTokenWith(ExprTags.counterStart, quSide, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken("(");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken("+");
		result.addToken("1");
		result.addToken(")");
		result.addToken(ExprTags.counterEnd);
		/* [denominator] */
		result.addToken(ExprTags.denominatorStart);
		result.addToken("2");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quSide, to);
		}

		return result.build(hs);
	}
	
	public FormatState spanFromInradiusDiagonal() {
		return spanFromInradiusDiagonalWith(null);
	}

	/**
	 * Inradius on the left, half the span on the right. quDiagonal holds the Span ordinal, so to
	 * replaces S and no Diagonal index is used. Example: S ≈ 2.414 gives r ≈ 1.207.
	 */
	public FormatState spanFromInradiusDiagonalWith(MathNode to) {
		// r = S/2
		int quDiagonal = TriangleQuantity.Span.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		// The left-hand index is looked up inline here rather than kept in a local variable.
		result.addFromToken(this.termAt(TriangleQuantity.Inradius.ordinal()));
		result.addToken(" = ");
		result.addToken(ExprTags.fractionStart);
		result.addTokenWith(ExprTags.counterStart, quDiagonal, FormatMode.NotDisplay);
		result.addToken(ExprTags.counterEnd);
		result.addToken(ExprTags.denominatorStart);
		result.addToken("2");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quDiagonal, to);
		}

		return result.build(hs);
	}

	
	public FormatState perimeterFromSide() {
		return this.perimeterFromSideWith(null);
	}

	/**
	 * Perimeter on the left, 8 times the side on the right; to replaces a. Example: a = 1.5 gives
	 * a perimeter of 12.
	 */
	public FormatState perimeterFromSideWith(MathNode to) {
		// Obw = 8a
		int quPerimeter = TriangleQuantity.Perimeter.ordinal();
		int quSide = TriangleQuantity.Side.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(quPerimeter));
		result.addToken(" = ");
		result.addToken("8");
		result.addTokenWith("*", quSide, FormatMode.IfNotSimpleOrRoot);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quSide, to);
		}

		return result.build(hs);
	}
	
	public FormatState inradiusFromSideAreaAlt() {
		return inradiusFromSideAreaAltWith(null);
	}

	/**
	 * Side on the left, the root of a fraction of the area on the right; to replaces the area.
	 * Example: P ≈ 4.828 times 0.414 is about 2.0, halved 1.0, root 1, matching a = 1.
	 */
	public FormatState inradiusFromSideAreaAltWith(MathNode to) {
		// a = √(P*(√2 - 1)/2)
		int quArea = TriangleQuantity.Area.ordinal();
		int quSide = TriangleQuantity.Side.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);
		
		result.addFromToken(this.termAt(quSide));
		result.addToken(" = ");
		result.addToken(ExprTags.sqrtStart);
		result.addToken(ExprTags.fractionStart);
		
		/* [numerator] */
		result.addTokenWith(ExprTags.counterStart, quArea, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken("(");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(" - ");
		result.addToken("1");
		result.addToken(")");
		result.addToken(ExprTags.counterEnd);
		/* [denominator] */
		result.addToken(ExprTags.denominatorStart);
		result.addToken("2");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);
		result.addToken(ExprTags.sqrtEnd);
		
		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(quArea, to);
		}
		
		return result.build(hs);
	}
	
	public FormatState sideFromCircumradiusAlt() {
		return sideFromCircumradiusAltWith(null);
	}

	/**
	 * Side on the left, the circumradius times a nested root on the right; to replaces R. Example:
	 * R ≈ 1.307 times √(2 - 1.414) ≈ 0.765 gives a ≈ 1.0.
	 */
	public FormatState sideFromCircumradiusAltWith(MathNode to) {
		// a = R*√(2 - √2)
		int side = TriangleQuantity.Side.ordinal();
		int circumradius = TriangleQuantity.Circumradius.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(side));
		result.addTokenWith(" = ", circumradius, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken("-");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		// The previous sqrtEnd closes the inner √2 and this one closes the outer root, so the
		// whole of 2 - √2 lies under it.
		result.addToken(ExprTags.sqrtEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(circumradius, to);
		}

		return result.build(hs);
	}

	
	public FormatState sideFromDiagonalAlt() { 
		return sideFromDiagonalAltWith(null); 
	}
	
	/**
	 * Side on the left, a fraction whose numerator is the diagonal times √(2 - √2) and whose
	 * denominator is 2; to replaces d. Example: d ≈ 2.613 times 0.765 ≈ 2.0, halved gives a ≈ 1.0.
	 */
	public FormatState sideFromDiagonalAltWith(MathNode to) {
		// a = d*√(2 - √2)/2
		int side = TriangleQuantity.Side.ordinal();
		int diagonal = TriangleQuantity.Diagonal.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(side));
		result.addToken(" = ");
		result.addToken(ExprTags.fractionStart);
		result.addTokenWith(ExprTags.counterStart, diagonal, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken("-");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(ExprTags.sqrtEnd);
		result.addToken(ExprTags.counterEnd);
		result.addToken(ExprTags.denominatorStart);
		result.addToken("2");
		result.addToken(ExprTags.denominatorEnd);
		result.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(diagonal, to);
		}

		return result.build(hs);
	}
	
	public FormatState sideFromInradiusAlt() { 
		return sideFromInradiusAltWith(null); 
	}
	
	/**
	 * Side on the left, 2 times the inradius times (√2 - 1) on the right; to replaces r. Example:
	 * r ≈ 1.207 gives 2.414 · 0.414 ≈ 1.0.
	 */
	public FormatState sideFromInradiusAltWith(MathNode to) {
		// a = 2r*(√2 - 1)
		int side = TriangleQuantity.Side.ordinal();
		int inradius = TriangleQuantity.Inradius.ordinal();

		ExpressionBuilder result = new ExpressionBuilder(model);

		result.addFromToken(this.termAt(side));
		result.addToken(" = ");
		result.addToken("2");
		result.addTokenWith("*", inradius, FormatMode.IfNotSimpleOrRoot);
		result.addToken("*");
		result.addToken("(");
		result.addToken(ExprTags.sqrtStart);
		result.addToken("2");
		result.addToken(ExprTags.sqrtEnd);
		result.addToken("-");
		result.addToken("1");
		result.addToken(")");

		HashMap<Integer, MathNode> hs = null;
		if (to != null) {
			hs = new HashMap<>();
			hs.put(inradius, to);
		}

		return result.build(hs);
	}

	/**
	 * A quantity's symbol equal to its value, as a line of the steps.
	 */
	public String[] formulaFor(int index, MathNode value) {
		// Forwards both arguments unchanged to the inherited formatTerm.
		return formatTerm(index, value);
	}
}
