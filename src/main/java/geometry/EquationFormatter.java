/*
 * Builds display formulas for geometry steps. Each public builder resolves related term indices
 * through the abstract getters, appends literal tokens and those indices to an ExpressionBuilder
 * over the inherited model, and returns the FormatState from build. The short overloads only
 * forward, with null labels and fixed display flags, to a WithLabels or Full variant that does the
 * formatting. Labels are optional MathNodes keyed by the resolved term index, and build receives
 * null when none is given. Subclasses decide which term is a component of which by implementing
 * the getters.
 */
package geometry;

import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import java.util.HashMap;
import math.ExprTags;
import math.FormatSpan.FormatMode;
import math.ExpressionBuilder;
import math.MathNode;

/**
 * Formatter for geometry equation substitution display.
 */
public abstract class EquationFormatter extends ExpressionFormatter {

	// ========= Squared-sum equations =========

	public FormatState buildSquaredSumEquation(int pointsTerm, int equalityTerm) {
		// Forwards with no labels; the next step then sets showFormula to true and leaves the
		// label for d null.
		return buildSquaredSumEquationWithLabels(pointsTerm, equalityTerm, null, null, null, null);
	}

	public FormatState buildSquaredSumEquationWithLabels(int pointsTerm, int equalityTerm,
			MathNode label_xA, MathNode label_yA, MathNode label_xB, MathNode label_yB) {
		// Defaults are no label for d and showFormula true, so callers of this overload always get
		// the root form.
		return buildSquaredSumEquationFull(pointsTerm, equalityTerm, label_xA, label_yA, label_xB, label_yB, null, true);
	}

	public FormatState buildSquaredSumEquationFull(int pointsTerm, int equalityTerm,
			MathNode label_xA, MathNode label_yA, MathNode label_xB, MathNode label_yB,
			MathNode label_d, boolean showFormula) {
		// The points term gives the subtracted coordinates and the equality term gives the leading
		// ones; d is resolved from both inputs by getCrossTerm.
		int xTerm = getFirstComponent(pointsTerm);
		int yTerm = getSecondComponent(pointsTerm);
		int xParallel = getFirstComponent(equalityTerm);
		int yParallel = getSecondComponent(equalityTerm);
		int d = getCrossTerm(pointsTerm, equalityTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		// With showFormula the left side is d's own token form and the right side is wrapped in a
		// root: d = √((xB − xA)² + (yB − yA)²). Without it, d is written squared and the root is
		// dropped: d² = (xB − xA)² + (yB − yA)².
		if (showFormula) {
			f.addFromToken(termAt(d));
		} else {
			f.addTokenWith("", d, FormatMode.IfNotNaturalOrPI);
			f.addToken(ExprTags.powStart);
			f.addToken("2");
			f.addToken(ExprTags.powEnd);
		}
		f.addToken(" = ");
		if (showFormula)
			f.addToken(ExprTags.sqrtStart);
		// Inside each bracket the equality term's component comes first and the points term's
		// component is subtracted from it.
		final FormatMode mode = FormatMode.IfNotSimpleOrRoot;
		f.addTokenWith("(", xParallel, mode);
		f.addTokenWith(" - ", xTerm, mode);
		f.addToken(")");
		f.addToken(ExprTags.powStart);
		f.addToken("2");
		f.addToken(ExprTags.powEnd);
		f.addToken("+");
		f.addTokenWith("(", yParallel, mode);
		f.addTokenWith(" - ", yTerm, mode);
		f.addToken(")");
		f.addToken(ExprTags.powStart);
		f.addToken("2");
		f.addToken(ExprTags.powEnd);
		// Closes the root only under the same flag as the opening tag, so start and end tags stay
		// paired.
		if (showFormula)
			f.addToken(ExprTags.sqrtEnd);

		// Labels are keyed by resolved index, so if the getter that feeds a variable changes, its
		// label moves with it. If two indices coincide, the later put wins. With every label null,
		// build gets null rather than an empty map.
		HashMap<Integer, MathNode> labels = null;
		if (label_xA != null || label_yA != null || label_xB != null || label_yB != null || label_d != null) {
			labels = new HashMap<>();
			if (label_xA != null)
				labels.put(xTerm, label_xA);
			if (label_yA != null)
				labels.put(yTerm, label_yA);
			if (label_xB != null)
				labels.put(xParallel, label_xB);
			if (label_yB != null)
				labels.put(yParallel, label_yB);
			if (label_d != null)
				labels.put(d, label_d);
		}
		return f.build(labels);
	}

	// ========= Product-sum equations =========

	public FormatState buildProductSumEquation(int pointsTerm, int lineTerm, int equalityTerm) {
		return buildProductSumEquationWithLabels(pointsTerm, lineTerm, equalityTerm,
				null, null, null, null, null, null);
	}

	public FormatState buildProductSumEquationWithLabels(int pointsTerm, int lineTerm, int equalityTerm,
			MathNode label_xA, MathNode label_yA, MathNode label_a, MathNode label_b, MathNode label_c,
			MathNode label_d) {
		// Defaults differ from the squared-sum case: showFormula false puts pointsTerm on the
		// left, and showAbsValue true wraps the numerator in bars.
		return buildProductSumEquationFull(pointsTerm, lineTerm, equalityTerm,
				label_xA, label_yA, label_a, label_b, label_c, label_d, false, true);
	}

	public FormatState buildProductSumEquationFull(int pointsTerm, int lineTerm, int equalityTerm,
			MathNode label_xA, MathNode label_yA, MathNode label_a, MathNode label_b, MathNode label_c,
			MathNode label_d, boolean showFormula, boolean showAbsValue) {
		// The numerator is d·xParallel + a·yParallel + b and the denominator is √(d² + a²). Here
		// d, a and b come from getAbsoluteTerm, getFirstTerm and getSecondTerm of the line term.
		int xParallel = getFirstComponent(equalityTerm);
		int yParallel = getSecondComponent(equalityTerm);
		int d = getAbsoluteTerm(lineTerm);
		int a = getFirstTerm(lineTerm);
		int b = getSecondTerm(lineTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		// Without showFormula the line reads pointsTerm = fraction. With it, the fraction comes
		// first and pointsTerm is appended after " = " at the end in NotDisplay mode.
		if (!showFormula) {
			f.addFromToken(termAt(pointsTerm));
			f.addToken(" = ");
		}
		f.addToken(ExprTags.fractionStart);
		// When bars are on, counterStart is emitted alone and the bar becomes d's prefix, so the
		// bar sits inside the numerator. Otherwise counterStart itself is d's prefix.
		if (showAbsValue) {
			f.addToken(ExprTags.counterStart);
			f.addTokenWith("|", d, FormatMode.IfNotSimpleOrRoot);
		} else {
			f.addTokenWith(ExprTags.counterStart, d, FormatMode.IfNotSimpleOrRoot);
		}
		final FormatMode mode = FormatMode.IfNotSimpleOrRoot;
		f.addTokenWith("*", xParallel, mode);
		f.addTokenWith(" + ", a, mode);
		f.addTokenWith("*", yParallel, mode);
		f.addTokenWith(" + ", b, mode);
		// The closing bar is written only under the same flag, so the bars stay paired.
		if (showAbsValue)
			f.addToken("|");
		f.addToken(ExprTags.counterEnd);
		f.addToken(ExprTags.denominatorStart);
		f.addTokenWith(ExprTags.sqrtStart, d, FormatMode.IfNotNaturalOrPI);
		f.addToken(ExprTags.powStart);
		f.addToken("2");
		f.addToken(ExprTags.powEnd);
		f.addTokenWith("+", a, FormatMode.IfNotNaturalOrPI);
		f.addToken(ExprTags.powStart);
		f.addToken("2");
		f.addToken(ExprTags.powEnd);
		f.addToken(ExprTags.sqrtEnd);
		f.addToken(ExprTags.denominatorEnd);
		f.addToken(ExprTags.fractionEnd);
		if (showFormula) {
			final FormatMode dMode = FormatMode.NotDisplay;
			f.addTokenWith(" = ", pointsTerm, dMode);
		}

		// Label names map to the line terms by position: label_a is stored under d, label_b under
		// a, label_c under b, and label_d under pointsTerm. label_xA and label_yA go to the
		// equality term's components.
		HashMap<Integer, MathNode> labels = null;
		if (label_xA != null || label_yA != null || label_a != null || label_b != null || label_c != null
				|| label_d != null) {
			labels = new HashMap<>();
			if (label_xA != null)
				labels.put(xParallel, label_xA);
			if (label_yA != null)
				labels.put(yParallel, label_yA);
			if (label_a != null)
				labels.put(d, label_a);
			if (label_b != null)
				labels.put(a, label_b);
			if (label_c != null)
				labels.put(b, label_c);
			if (label_d != null)
				labels.put(pointsTerm, label_d);
		}
		return f.build(labels);
	}

	// ========= Sum of products =========

	public FormatState buildSumOfProductsEquation(int productTerm, int scaledTerm, int scalarTerm) {
		return buildSumOfProductsWithLabels(productTerm, scaledTerm, scalarTerm, null, null, null, null);
	}

	public FormatState buildSumOfProductsWithLabels(int productTerm, int scaledTerm, int scalarTerm,
			MathNode label_xA, MathNode label_yA, MathNode label_x, MathNode label_y) {
		// The result is ((xScaled + xScalar)/2 ; (yScaled + yScalar)/2). Each coordinate is a
		// fraction with the literal denominator 2, and the first components of both terms pair up,
		// as do the second.
		int xScaled = getFirstComponent(scaledTerm);
		int yScaled = getSecondComponent(scaledTerm);
		int xScalar = getFirstComponent(scalarTerm);
		int yScalar = getSecondComponent(scalarTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		f.addFromToken(termAt(productTerm));
		f.addToken(" = ");
		f.addToken("(");
		f.addToken(ExprTags.fractionStart);
		f.addTokenWith(ExprTags.counterStart, xScaled, FormatMode.IfNotSimpleOrRoot);
		f.addTokenWith(" + ", xScalar, FormatMode.IfNotSimpleOrRoot);
		f.addToken(ExprTags.counterEnd);
		f.addToken(ExprTags.denominatorStart);
		f.addToken("2");
		f.addToken(ExprTags.denominatorEnd);
		f.addToken(ExprTags.fractionEnd);
		// " ; " separates the two coordinates inside the round brackets, the same separator the
		// scaled-difference and switched builders use.
		f.addToken(" ; ");
		f.addToken(ExprTags.fractionStart);
		f.addTokenWith(ExprTags.counterStart, yScaled, FormatMode.IfNotSimpleOrRoot);
		f.addTokenWith(" + ", yScalar, FormatMode.IfNotSimpleOrRoot);
		f.addToken(ExprTags.counterEnd);
		f.addToken(ExprTags.denominatorStart);
		f.addToken("2");
		f.addToken(ExprTags.denominatorEnd);
		f.addToken(ExprTags.fractionEnd);
		f.addToken(")");

		HashMap<Integer, MathNode> labels = null;
		if (label_xA != null || label_yA != null || label_x != null || label_y != null) {
			labels = new HashMap<>();
			if (label_xA != null)
				labels.put(xScaled, label_xA);
			if (label_yA != null)
				labels.put(yScaled, label_yA);
			if (label_x != null)
				labels.put(xScalar, label_x);
			if (label_y != null)
				labels.put(yScalar, label_y);
		}
		return f.build(labels);
	}

	// ========= Difference equations =========

	public FormatState buildDifferenceEquation(int resultTerm, int operandsTerm, MathNode label_x12,
			MathNode label_x) {
		// label_x1 and label_x2 stay null here, so only x12 can be relabelled through the map.
		return buildDifferenceEquationFull(resultTerm, operandsTerm, label_x12, label_x, null, null);
	}

	public FormatState buildDifferenceEquationFull(int resultTerm, int operandsTerm, MathNode label_x12,
			MathNode label_x, MathNode label_x1, MathNode label_x2) {
		// resultTerm is read only through getComplement, which supplies the denominator term x12.
		int x1 = getFirstComponent(operandsTerm);
		int x2 = getSecondComponent(operandsTerm);
		int x12 = getComplement(resultTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		// Layout: x2 = −(1 / x12)·x1 + tail. x2 and x12 use NotDisplay, while x1 uses
		// IfNotSimpleOrRoot.
		f.addTokenWith("", x2, FormatMode.NotDisplay);
		f.addToken(" = ");
		f.addToken(" - ");
		f.addToken(ExprTags.fractionStart);
		f.addToken(ExprTags.counterStart);
		f.addToken("1");
		f.addToken(ExprTags.counterEnd);
		f.addTokenWith(ExprTags.denominatorStart, x12, FormatMode.NotDisplay);
		f.addToken(ExprTags.denominatorEnd);
		f.addToken(ExprTags.fractionEnd);
		f.addTokenWith("*", x1, FormatMode.IfNotSimpleOrRoot);
		f.addToken(" + ");
		// The tail is not a term index but the literal tokens of label_x, and a "?" stands there
		// when no label is given. Either way it is outside the label map.
		if (label_x == null) {
			f.addToken("?");
		} else {
			f.addTokens(label_x.toStrings());
		}

		HashMap<Integer, MathNode> labels = null;
		if (label_x12 != null || label_x1 != null || label_x2 != null) {
			labels = new HashMap<>();
			if (label_x12 != null)
				labels.put(x12, label_x12);
			if (label_x1 != null)
				labels.put(x1, label_x1);
			if (label_x2 != null)
				labels.put(x2, label_x2);
		}
		return f.build(labels);
	}

	public FormatState buildHalvedSquareEquation(int productTerm) {
		return buildHalvedSquareEquationWithLabels(productTerm, null, null);
	}

	public FormatState buildHalvedSquareEquationWithLabels(int productTerm, MathNode label_xA,
			MathNode label_yA) {
		// The output is productTerm = (phi;  lambda), with both components in NotDisplay mode and
		// a two-space separator, as in buildBracketEquation.
		int phi = getFirstComponent(productTerm);
		int lambda = getSecondComponent(productTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		f.addFromToken(termAt(productTerm));
		f.addToken(" = ");
		f.addTokenWith("(", phi, FormatMode.NotDisplay);
		f.addTokenWith(";  ", lambda, FormatMode.NotDisplay);
		f.addToken(")");

		HashMap<Integer, MathNode> labels = null;
		if (label_xA != null || label_yA != null) {
			labels = new HashMap<>();
			if (label_xA != null)
				labels.put(phi, label_xA);
			if (label_yA != null)
				labels.put(lambda, label_yA);
		}
		return f.build(labels);
	}

	// ========= Scaled difference =========

	public FormatState buildScaledDifferenceEquation(int resultTerm, int operandsTerm, int halvingTerm) {
		return buildScaledDifferenceWithLabels(resultTerm, operandsTerm, halvingTerm, null, null, null, null);
	}

	public FormatState buildScaledDifferenceWithLabels(int resultTerm, int operandsTerm, int halvingTerm,
			MathNode label_xA, MathNode label_yA, MathNode label_x, MathNode label_y) {
		// Builds resultTerm = (2·x1 − xHalving ; 2·x2 − yHalving). x1 and x2 are the operands'
		// first and second components, each paired with the halving term's matching component.
		int xHalving = getFirstComponent(halvingTerm);
		int yHalving = getSecondComponent(halvingTerm);
		int x1 = getFirstComponent(operandsTerm);
		int x2 = getSecondComponent(operandsTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		f.addFromToken(termAt(resultTerm));
		f.addToken(" = ");
		f.addToken("(");
		f.addToken("2");
		f.addTokenWith("*", x1, FormatMode.IfNotSimpleOrRoot);
		f.addTokenWith(" - ", xHalving, FormatMode.IfNotSimpleOrRoot);
		f.addToken(" ; ");
		f.addToken("2");
		f.addTokenWith("*", x2, FormatMode.IfNotSimpleOrRoot);
		f.addTokenWith(" - ", yHalving, FormatMode.IfNotSimpleOrRoot);
		f.addToken(")");

		// label_xA and label_yA go to the operand components; label_x and label_y go to the
		// halving components.
		HashMap<Integer, MathNode> labels = null;
		if (label_xA != null || label_yA != null || label_x != null || label_y != null) {
			labels = new HashMap<>();
			if (label_xA != null)
				labels.put(x1, label_xA);
			if (label_yA != null)
				labels.put(x2, label_yA);
			if (label_x != null)
				labels.put(xHalving, label_x);
			if (label_y != null)
				labels.put(yHalving, label_y);
		}
		return f.build(labels);
	}

	// ========= Midpoint switched =========

	public FormatState buildSwitchedEquation(int pointsTerm, int midpointTerm, int operandTerm,
			int factorTerm) {
		return buildSwitchedEquationWithLabels(pointsTerm, midpointTerm, operandTerm, factorTerm,
				null, null, null, null);
	}

	public FormatState buildSwitchedEquationWithLabels(int pointsTerm, int midpointTerm, int operandTerm,
			int factorTerm, MathNode label_xM, MathNode label_yM, MathNode label_x, MathNode label_y) {
		// When pointsTerm and operandTerm are the same index, factorTerm replaces the operand and
		// the signs flip. For example, pointsTerm 5, operandTerm 5 and factorTerm 7 give (x of 7 −
		// xMid ; y of 7 − yMid). With operandTerm 6 instead, the result is (x of 6 + xMid ; y of 6
		// + yMid).
		boolean mirrored = pointsTerm == operandTerm;
		if (mirrored)
			operandTerm = factorTerm;

		int xOperand = getFirstComponent(operandTerm);
		int yOperand = getSecondComponent(operandTerm);
		// The midpoint coordinates come from the left/right getters rather than first/second, so
		// subclasses can split this term differently.
		int xMid = getLeftComponent(midpointTerm);
		int yMid = getRightComponent(midpointTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		f.addFromToken(termAt(pointsTerm));
		f.addToken(" = ");
		if (mirrored) {
			f.addTokenWith("(", xOperand, FormatMode.NotDisplay);
			f.addTokenWith(" - ", xMid, FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith(" ; ", yOperand, FormatMode.NotDisplay);
			f.addTokenWith(" - ", yMid, FormatMode.IfNotSimpleOrRoot);
		} else {
			f.addTokenWith("(", xOperand, FormatMode.NotDisplay);
			f.addTokenWith(" + ", xMid, FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith(" ; ", yOperand, FormatMode.NotDisplay);
			f.addTokenWith(" + ", yMid, FormatMode.IfNotSimpleOrRoot);
		}
		f.addToken(")");

		// Labels are keyed by the indices chosen after the swap, so in the mirrored case label_x
		// and label_y attach to factorTerm's components.
		HashMap<Integer, MathNode> labels = null;
		if (label_xM != null || label_yM != null || label_x != null || label_y != null) {
			labels = new HashMap<>();
			if (label_xM != null)
				labels.put(xMid, label_xM);
			if (label_yM != null)
				labels.put(yMid, label_yM);
			if (label_x != null)
				labels.put(xOperand, label_x);
			if (label_y != null)
				labels.put(yOperand, label_y);
		}
		return f.build(labels);
	}

	// ========= Absolute labels =========

	public String[] getAbsoluteLabels(int leftTerm, int rightTerm) {
		// Only the first token of each term is used, so getTokens must return at least one element
		// or the indexing throws. For example, first tokens A and B give |AB|, which is then
		// wrapped in the light-green colour tags.
		String[] value = { "|" + model.getTokens(leftTerm)[0] + model.getTokens(rightTerm)[0] + "|" };
		return ExprTags.wrapColor(ColorPalette.getLightGreen(), value);
	}

	public String getConcatenatedLabel(int fistTerm, int secondTerm) {
		// Uses the same first-token join as above, without bars or colour.
		return model.getTokens(fistTerm)[0] + model.getTokens(secondTerm)[0];
	}

	// ========= Linear combination =========

	public FormatState buildLinearCombinationEquation(int resultTerm, int operandsTerm, int factorTerm,
			int cTerm, int dTerm, MathNode label_x, MathNode label_y12, MathNode label_cx, MathNode label_dy) {
		// Writes cTerm = dTerm·factorTerm + tail, where the tail is label_y12's literal tokens or
		// "?" when that label is absent.
		ExpressionBuilder f = new ExpressionBuilder(model);
		f.addTokenWith("", cTerm, FormatMode.NotDisplay);
		f.addTokenWith(" = ", dTerm, FormatMode.NotDisplay);
		f.addTokenWith("*", factorTerm, FormatMode.IfNotSimpleOrRoot);
		f.addToken(" + ");
		if (label_y12 == null) {
			f.addToken("?");
		} else {
			f.addTokens(label_y12.toStrings());
		}

		// label_x attaches to dTerm, label_cx to factorTerm and label_dy to cTerm.
		HashMap<Integer, MathNode> labels = null;
		if (label_x != null || label_cx != null || label_dy != null) {
			labels = new HashMap<>();
			if (label_x != null)
				labels.put(dTerm, label_x);
			if (label_cx != null)
				labels.put(factorTerm, label_cx);
			if (label_dy != null)
				labels.put(cTerm, label_dy);
		}
		return f.build(labels);
	}

	public FormatState buildLinearCombinationWithSubstitution(int resultTerm, int operandsTerm,
			MathNode label_y12, MathNode label_cx, MathNode label_dy, MathNode label_x) {
		// Arguments land by position. The first component becomes factorTerm, the second becomes
		// cTerm and the complement becomes dTerm. The labels go in the order label_y12, label_cx,
		// label_dy, label_x, so the tail shows label_cx, dTerm gets label_y12, factorTerm gets
		// label_dy and cTerm gets label_x.
		int operandFactor = getFirstComponent(operandsTerm);
		int factor = getSecondComponent(operandsTerm);
		int operand = getComplement(resultTerm);
		return buildLinearCombinationEquation(resultTerm, operandsTerm, operandFactor, factor, operand,
				label_y12, label_cx, label_dy, label_x);
	}

	// ========= Bracket equation =========

	public FormatState buildBracketEquation(int pointsTerm, MathNode label_xA, MathNode label_yA) {
		// The output is pointsTerm = [x;  y], in square brackets, built from the left/right
		// components.
		int x = getLeftComponent(pointsTerm);
		int y = getRightComponent(pointsTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		f.addFromToken(termAt(pointsTerm));
		f.addToken(" = ");
		f.addTokenWith("[", x, FormatMode.NotDisplay);
		f.addTokenWith(";  ", y, FormatMode.NotDisplay);
		f.addToken("]");

		HashMap<Integer, MathNode> labels = null;
		if (label_xA != null || label_yA != null) {
			labels = new HashMap<>();
			if (label_xA != null)
				labels.put(x, label_xA);
			if (label_yA != null)
				labels.put(y, label_yA);
		}
		return f.build(labels);
	}

	// ========= Range equation =========

	public FormatState buildRangeEquation(int resultTerm, int rangeTerm, int operandsTerm) {
		return buildRangeEquationWithLabels(resultTerm, rangeTerm, operandsTerm, null, null, null, null);
	}

	public FormatState buildRangeEquationWithLabels(int resultTerm, int rangeTerm, int operandsTerm,
			MathNode label_xA, MathNode label_yA, MathNode label_x, MathNode label_y) {
		// Produces resultTerm = [x1 − xRange ; x2 − yRange]. Labels pair xA with xRange, yA with
		// yRange, x with x1 and y with x2, which is the reverse of the pairing in
		// buildScaledDifferenceWithLabels.
		int xRange = getFirstComponent(rangeTerm);
		int yRange = getSecondComponent(rangeTerm);
		int x1 = getFirstComponent(operandsTerm);
		int x2 = getSecondComponent(operandsTerm);

		ExpressionBuilder f = new ExpressionBuilder(model);
		f.addFromToken(termAt(resultTerm));
		f.addToken(" = ");
		f.addTokenWith("[", x1, FormatMode.NotDisplay);
		f.addTokenWith(" - ", xRange, FormatMode.IfNotSimpleOrRoot);
		f.addTokenWith(" ; ", x2, FormatMode.NotDisplay);
		f.addTokenWith(" - ", yRange, FormatMode.IfNotSimpleOrRoot);
		f.addToken("]");

		HashMap<Integer, MathNode> labels = null;
		if (label_xA != null || label_yA != null || label_x != null || label_y != null) {
			labels = new HashMap<>();
			if (label_xA != null)
				labels.put(xRange, label_xA);
			if (label_yA != null)
				labels.put(yRange, label_yA);
			if (label_x != null)
				labels.put(x1, label_x);
			if (label_y != null)
				labels.put(x2, label_y);
		}
		return f.build(labels);
	}

	// ========= Abstract getters =========

	public abstract int getComplement(int index);

	/**
	 * Each getter maps a term index in the model to the index of a related term. The builders only
	 * combine the returned indices, so these implementations decide which terms appear in each
	 * formula.
	 */
	public abstract int getAbsoluteTerm(int index);

	public abstract int getFirstTerm(int index);

	public abstract int getSecondTerm(int index);

	public abstract int getFirstComponent(int index);

	public abstract int getSecondComponent(int index);

	/**
	 * Takes two indices; only the squared-sum builder uses it, to find its left-hand term d.
	 */
	public abstract int getCrossTerm(int index1, int index2);

	/**
	 * The left/right pair serves the switched builder's midpoint and the bracket builder; the
	 * first/second pair serves the other builders.
	 */
	public abstract int getLeftComponent(int index);

	public abstract int getRightComponent(int index);
}
