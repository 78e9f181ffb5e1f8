/*
 * Builds the display formulas for triangle problems as FormatState results: the laws of cosines
 * and sines, Heron's formula, and the area, height, perimeter and circumradius relations. Static
 * factories fill an ArgumentTable with the token, color and measure kind of each triangle
 * property, keyed by TriangleProperty ordinal. Static label maps key translated captions by the
 * same ordinals. Each instance method lays out a formula token by token in an ExpressionBuilder
 * over the inherited model table. It then calls build with a map from property ordinal to MathNode
 * for the values known so far, or with null when none are given. The area and half-perimeter
 * layouts are made once and reused with new maps.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan.FormatMode;
import math.FractionExpression;
import math.MathNode;
import math.TrigFunction;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Formula factory over the single ArgumentTable held in the inherited model field. Every builder
 * created here reads that table, so the table handed to the constructor fixes the symbols, colors
 * and measure kinds of every formula this instance produces.
 */
public class TriangleFormulas4 extends ExpressionFormatter {

	// Builder of the last side formula; the area and half-perimeter builders are built once and reused.
	private ExpressionBuilder sideFormulaCache;
	/**
	 * Null until the first halfPerimeterSum call. From then on each call reuses the same token
	 * layout, and only the value map passed to build changes.
	 */
	private ExpressionBuilder halfPerimeterCache;
	/**
	 * Null until the first heronAreaFull call. After that the square-root layout is kept, and each
	 * call supplies only a new value map.
	 */
	private ExpressionBuilder areaCache;

	/**
	 * Uses the general problem table with its optional block, so heights, medians, radii, sines,
	 * cosines and the side segments all have tokens for the formulas to reference.
	 */
	public TriangleFormulas4() {
		this(TriangleFormulas4.generalProblem(true));
	}

	/**
	 * The given table becomes the model that every ExpressionBuilder in this class reads. Passing
	 * the output of cosineProblem or sineProblem gives formulas whose required symbols match those
	 * problem sets instead of the general one.
	 */
	public TriangleFormulas4(ArgumentTable model) {
		this.model = model;
	}

	/**
	 * Captions for the properties of the general problem, keyed by boxed TriangleProperty
	 * ordinals. LinkedHashMap keeps insertion order, so a consumer that iterates sees sides,
	 * heights, area, perimeter, half-perimeter, angles, sines, cosines and medians in that
	 * sequence. Inradius, circumradius and the two side segments get no caption here, although
	 * generalProblem can register them.
	 */
	public static LinkedHashMap allLabels() {
		LinkedHashMap allLabels = new LinkedHashMap();
		allLabels.put(TriangleProperty.SideA.ordinal(),
				Messages.translate("Bok I"));
		allLabels.put(TriangleProperty.SideB.ordinal(),
				Messages.translate("Bok II"));
		allLabels.put(TriangleProperty.SideC.ordinal(),
				Messages.translate("Bok III"));
		allLabels.put(TriangleProperty.HeightA.ordinal(), Messages.translate("Wysokość I"));
		allLabels.put(TriangleProperty.HeightB.ordinal(), Messages.translate("Wysokość II"));
		allLabels.put(TriangleProperty.HeightC.ordinal(),
				Messages.translate("Wysokość III"));
		allLabels.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
		allLabels.put(TriangleProperty.Perimeter.ordinal(),
				Messages.translate("Obwód"));
		allLabels.put(TriangleProperty.HalfPerimeter.ordinal(),
				Messages.translate("Połowa obwodu"));

		allLabels.put(TriangleProperty.Alpha.ordinal(),
				Messages.translate("Kąt I"));
		allLabels.put(TriangleProperty.Beta.ordinal(),
				Messages.translate("Kąt II"));
		allLabels.put(TriangleProperty.Gamma.ordinal(),
				Messages.translate("Kąt III"));

		// Sine and cosine captions append a space and the Greek letter of the angle to the
		// translated function name. Only the function name goes through Messages.translate; the
		// letter is concatenated as is.
		allLabels.put(TriangleProperty.SineAlpha.ordinal(),
				Messages.translate("Sinus") + " \u03b1");
		allLabels.put(TriangleProperty.SineBeta.ordinal(),
				Messages.translate("Sinus") + " \u03b2");
		allLabels.put(TriangleProperty.SineGamma.ordinal(),
				Messages.translate("Sinus") + " \u03b3");
		allLabels.put(TriangleProperty.CosineAlpha.ordinal(),
				Messages.translate("Cosinus") + " \u03b1");
		allLabels.put(TriangleProperty.CosineBeta.ordinal(),
				Messages.translate("Cosinus") + " \u03b2");
		allLabels.put(TriangleProperty.CosineGamma.ordinal(),
				Messages.translate("Cosinus") + " \u03b3");

		// Median captions append a subscript digit one to three directly, with no space, after the
		// translated caption.
		allLabels.put(TriangleProperty.MedianA.ordinal(),
				Messages.translate("Środkowa boku") + "\u2081");
		allLabels.put(TriangleProperty.MedianB.ordinal(),
				Messages.translate("Środkowa boku") + "\u2082");
		allLabels.put(TriangleProperty.MedianC.ordinal(),
				Messages.translate("Środkowa boku") + "\u2083");
		return allLabels;
	}

	/**
	 * Captions for the cosine-law problem set: the three sides, the three angles, the three
	 * cosines and the area. They are in the same order as the required properties registered by
	 * cosineProblem.
	 */
	public static LinkedHashMap cosineLabels() {
		LinkedHashMap cosineLabels = new LinkedHashMap();
		cosineLabels.put(TriangleProperty.SideA.ordinal(),
				Messages.translate("Bok I"));
		cosineLabels.put(TriangleProperty.SideB.ordinal(),
				Messages.translate("Bok II"));
		cosineLabels.put(TriangleProperty.SideC.ordinal(),
				Messages.translate("Bok III"));
		cosineLabels.put(TriangleProperty.Alpha.ordinal(),
				Messages.translate("Kąt I"));
		cosineLabels.put(TriangleProperty.Beta.ordinal(),
				Messages.translate("Kąt II"));
		cosineLabels.put(TriangleProperty.Gamma.ordinal(),
				Messages.translate("Kąt III"));

		cosineLabels.put(TriangleProperty.CosineAlpha.ordinal(),
				Messages.translate("Cosinus") + " \u03b1");
		cosineLabels.put(TriangleProperty.CosineBeta.ordinal(),
				Messages.translate("Cosinus") + " \u03b2");
		cosineLabels.put(TriangleProperty.CosineGamma.ordinal(),
				Messages.translate("Cosinus") + " \u03b3");

		cosineLabels.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
		return cosineLabels;
	}

	/**
	 * Captions for the sine-law problem set: sides, angles, the three sines, the circumradius and
	 * the area. These match the required properties of sineProblem, with circumradius placed
	 * before area.
	 */
	public static LinkedHashMap sineLabels() {
		LinkedHashMap sineLabels = new LinkedHashMap();
		sineLabels.put(TriangleProperty.SideA.ordinal(), Messages.translate("Bok I"));
		sineLabels.put(TriangleProperty.SideB.ordinal(), Messages.translate("Bok II"));
		sineLabels.put(TriangleProperty.SideC.ordinal(), Messages.translate("Bok III"));
		sineLabels.put(TriangleProperty.Alpha.ordinal(), Messages.translate("Kąt I"));
		sineLabels.put(TriangleProperty.Beta.ordinal(), Messages.translate("Kąt II"));
		sineLabels.put(TriangleProperty.Gamma.ordinal(), Messages.translate("Kąt III"));

		sineLabels.put(TriangleProperty.SineAlpha.ordinal(),
				Messages.translate("Sinus") + " \u03b1");
		sineLabels.put(TriangleProperty.SineBeta.ordinal(),
				Messages.translate("Sinus") + " \u03b2");
		sineLabels.put(TriangleProperty.SineGamma.ordinal(),
				Messages.translate("Sinus") + " \u03b3");
		sineLabels.put(TriangleProperty.Circumradius.ordinal(), Messages.translate("Promień okręgu opisanego"));
		sineLabels.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
		return sineLabels;
	}

	/**
	 * Required properties are registered with putTokensWithDefault; when optional is true, the
	 * rest go through putOptionalTokens with a final true argument. Sides, heights, radii, medians
	 * and segments use MeasureKind.Side. Angles and their sines and cosines use MeasureKind.Angle.
	 * Area, perimeter and half-perimeter use MeasureKind.Area. Sine and cosine tokens are
	 * two-element arrays: the function name from ExprTags, then the angle letter.
	 */
	public static ArgumentTable generalProblem(boolean optional) {

		ArgumentTable table = new ArgumentTable();
		table.putTokensWithDefault(TriangleProperty.SideA.ordinal(), new String[] { Messages.translate("a") },
				ColorPalette.orangeColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.SideB.ordinal(), new String[] { Messages.translate("b") },
				ColorPalette.orangeColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.SideC.ordinal(), new String[] { Messages.translate("c") },
				ColorPalette.orangeColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.HeightA.ordinal(), new String[] { Messages.translate("h₁") },
				ColorPalette.lightBlueColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.HeightB.ordinal(), new String[] { Messages.translate("h₂") },
				ColorPalette.lightBlueColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.HeightC.ordinal(), new String[] { Messages.translate("h₃") },
				ColorPalette.lightBlueColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[] { Messages.translate("P") },
				ColorPalette.redColor(), MeasureKind.Area);
		table.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(), new String[] { Messages.translate("Obw") },
				ColorPalette.redFallbackColor(), MeasureKind.Area);

		table.putTokensWithDefault(TriangleProperty.Alpha.ordinal(), new String[] { Messages.translate("α") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.Beta.ordinal(), new String[] { Messages.translate("β") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.Gamma.ordinal(), new String[] { Messages.translate("γ") },
				ColorPalette.violetColor(), MeasureKind.Angle);

		// Without optional, the table holds only eleven properties: three sides, three heights,
		// area, perimeter and three angles. The half-perimeter, radii, sines, cosines, medians and
		// segments are then absent from the model.
		if (optional) {

			table.putOptionalTokens(TriangleProperty.HalfPerimeter.ordinal(), new String[] { Messages.translate("s") },
					ColorPalette.redFallbackColor(), MeasureKind.Area, true);

			// The radius symbols are passed as literal strings, not through Messages.translate as
			// the side, height and area symbols are.
			table.putOptionalTokens(TriangleProperty.Inradius.ordinal(), new String[] { ("r") },
					ColorPalette.defaultOrangeColor(), MeasureKind.Side, true);

			table.putOptionalTokens(TriangleProperty.Circumradius.ordinal(), new String[] { ("R") },
					ColorPalette.defaultOrangeColor(), MeasureKind.Side, true);

			table.putOptionalTokens(TriangleProperty.SineAlpha.ordinal(), new String[] { ExprTags.sinName, ("α") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.SineBeta.ordinal(), new String[] { ExprTags.sinName, ("β") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.SineGamma.ordinal(), new String[] { ExprTags.sinName, ("γ") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.CosineAlpha.ordinal(), new String[] { ExprTags.cosName, ("α") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.CosineBeta.ordinal(), new String[] { ExprTags.cosName, ("β") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.CosineGamma.ordinal(), new String[] { ExprTags.cosName, ("γ") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);

			table.putOptionalTokens(TriangleProperty.MedianA.ordinal(), new String[] { Messages.translate("m₁") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.MedianB.ordinal(), new String[] { Messages.translate("m₂") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.MedianC.ordinal(), new String[] { Messages.translate("m₃") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);

			// The two segments of side c are registered only in this general table; neither
			// cosineProblem nor sineProblem adds them.
			table.putOptionalTokens(TriangleProperty.SideCSegmentToSideA.ordinal(), new String[] { Messages.translate("c₁") },
					ColorPalette.orangeColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.SideCSegmentToSideB.ordinal(), new String[] { Messages.translate("c₂") },
					ColorPalette.orangeColor(), MeasureKind.Side, true);
		}
		return table;
	}

	/**
	 * Same registration scheme as generalProblem, but the three cosines and the area become
	 * required. Heights, perimeter, half-perimeter, both radii, the sines and the medians move to
	 * the optional block. The side segments are not registered at all.
	 */
	public static ArgumentTable cosineProblem(boolean optional) {

		ArgumentTable table = new ArgumentTable();
		table.putTokensWithDefault(TriangleProperty.SideA.ordinal(), new String[] { Messages.translate("a") },
				ColorPalette.orangeColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.SideB.ordinal(), new String[] { Messages.translate("b") },
				ColorPalette.orangeColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.SideC.ordinal(), new String[] { Messages.translate("c") },
				ColorPalette.orangeColor(), MeasureKind.Side);

		table.putTokensWithDefault(TriangleProperty.Alpha.ordinal(), new String[] { Messages.translate("α") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.Beta.ordinal(), new String[] { Messages.translate("β") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.Gamma.ordinal(), new String[] { Messages.translate("γ") },
				ColorPalette.violetColor(), MeasureKind.Angle);

		table.putTokensWithDefault(TriangleProperty.CosineAlpha.ordinal(), new String[] { ExprTags.cosName, ("α") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.CosineBeta.ordinal(), new String[] { ExprTags.cosName, ("β") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.CosineGamma.ordinal(), new String[] { ExprTags.cosName, ("γ") },
				ColorPalette.violetColor(), MeasureKind.Angle);

		table.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[] { Messages.translate("P") },
				ColorPalette.redColor(), MeasureKind.Area);

		if (optional) {

			table.putOptionalTokens(TriangleProperty.HeightA.ordinal(), new String[] { Messages.translate("h₁") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.HeightB.ordinal(), new String[] { Messages.translate("h₂") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.HeightC.ordinal(), new String[] { Messages.translate("h₃") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);

			table.putOptionalTokens(TriangleProperty.Perimeter.ordinal(), new String[] { Messages.translate("Obw") },
					ColorPalette.redFallbackColor(), MeasureKind.Area, true);
			table.putOptionalTokens(TriangleProperty.HalfPerimeter.ordinal(), new String[] { Messages.translate("s") },
					ColorPalette.redFallbackColor(), MeasureKind.Area, true);

			table.putOptionalTokens(TriangleProperty.Inradius.ordinal(), new String[] { ("r") },
					ColorPalette.defaultOrangeColor(), MeasureKind.Side, true);

			table.putOptionalTokens(TriangleProperty.Circumradius.ordinal(), new String[] { ("R") },
					ColorPalette.defaultOrangeColor(), MeasureKind.Side, true);

			table.putOptionalTokens(TriangleProperty.SineAlpha.ordinal(), new String[] { ExprTags.sinName, ("α") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.SineBeta.ordinal(), new String[] { ExprTags.sinName, ("β") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.SineGamma.ordinal(), new String[] { ExprTags.sinName, ("γ") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);

			table.putOptionalTokens(TriangleProperty.MedianA.ordinal(), new String[] { Messages.translate("m₁") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.MedianB.ordinal(), new String[] { Messages.translate("m₂") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.MedianC.ordinal(), new String[] { Messages.translate("m₃") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
		}
		return table;
	}

	/**
	 * Sides, angles, the three sines, the circumradius and the area are required here. Heights,
	 * perimeter, half-perimeter, inradius, cosines and medians are optional. As in cosineProblem,
	 * the side segments are not registered.
	 */
	public static ArgumentTable sineProblem(boolean optional) {

		ArgumentTable table = new ArgumentTable();
		table.putTokensWithDefault(TriangleProperty.SideA.ordinal(), new String[] { Messages.translate("a") },
				ColorPalette.orangeColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.SideB.ordinal(), new String[] { Messages.translate("b") },
				ColorPalette.orangeColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.SideC.ordinal(), new String[] { Messages.translate("c") },
				ColorPalette.orangeColor(), MeasureKind.Side);

		table.putTokensWithDefault(TriangleProperty.Alpha.ordinal(), new String[] { Messages.translate("α") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.Beta.ordinal(), new String[] { Messages.translate("β") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.Gamma.ordinal(), new String[] { Messages.translate("γ") },
				ColorPalette.violetColor(), MeasureKind.Angle);

		table.putTokensWithDefault(TriangleProperty.SineAlpha.ordinal(), new String[] { ExprTags.sinName, ("α") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.SineBeta.ordinal(), new String[] { ExprTags.sinName, ("β") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.SineGamma.ordinal(), new String[] { ExprTags.sinName, ("γ") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(TriangleProperty.Circumradius.ordinal(), new String[] { ("R") },
				ColorPalette.defaultOrangeColor(), MeasureKind.Side);
		table.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[] { Messages.translate("P") },
				ColorPalette.redColor(), MeasureKind.Area);

		if (optional) {

			table.putOptionalTokens(TriangleProperty.HeightA.ordinal(), new String[] { Messages.translate("h₁") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.HeightB.ordinal(), new String[] { Messages.translate("h₂") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.HeightC.ordinal(), new String[] { Messages.translate("h₃") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);

			table.putOptionalTokens(TriangleProperty.Perimeter.ordinal(), new String[] { Messages.translate("Obw") },
					ColorPalette.redFallbackColor(), MeasureKind.Area, true);
			table.putOptionalTokens(TriangleProperty.HalfPerimeter.ordinal(), new String[] { Messages.translate("s") },
					ColorPalette.redFallbackColor(), MeasureKind.Area, true);

			table.putOptionalTokens(TriangleProperty.Inradius.ordinal(), new String[] { ("r") },
					ColorPalette.defaultOrangeColor(), MeasureKind.Side, true);

			table.putOptionalTokens(TriangleProperty.CosineAlpha.ordinal(), new String[] { ExprTags.cosName, ("α") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.CosineBeta.ordinal(), new String[] { ExprTags.cosName, ("β") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);
			table.putOptionalTokens(TriangleProperty.CosineGamma.ordinal(), new String[] { ExprTags.cosName, ("γ") },
					ColorPalette.violetColor(), MeasureKind.Angle, true);

			table.putOptionalTokens(TriangleProperty.MedianA.ordinal(), new String[] { Messages.translate("m₁") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.MedianB.ordinal(), new String[] { Messages.translate("m₂") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
			table.putOptionalTokens(TriangleProperty.MedianC.ordinal(), new String[] { Messages.translate("m₃") },
					ColorPalette.lightBlueColor(), MeasureKind.Side, true);
		}
		return table;
	}

	/**
	 * Symbolic form only: every value is null and the cosine is never evaluated, so the result is
	 * the bare equation for the chosen angle.
	 */
	public FormatState angleLawOfCosines(int intermediate) {

		return angleLawOfCosinesFull(intermediate, null, null, null, null, false);
	}

	/**
	 * Writes the squared law of cosines around the angle given by intermediate. Beta rotates the
	 * roles to b² = a² + c² − 2·a·c·cos β, and Gamma to c² = a² + b² − 2·a·b·cos γ. Any other
	 * ordinal leaves all three side keys at -1. Arguments a, b and c fill the left-hand side and
	 * then the two right-hand sides, in that order. So for Gamma, a fills side c of the triangle.
	 */
	public FormatState angleLawOfCosinesFull(int intermediate, MathNode a, MathNode b, MathNode c, MathNode angle,
			boolean displayBeforeLastOperation) {

		int sideA;
		int sideB;
		int sideC;

		// Alpha maps straight through: a² = b² + c² − 2·b·c·cos α.
		if (intermediate == TriangleProperty.Alpha.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideB.ordinal();
			sideC = TriangleProperty.SideC.ordinal();
		} else if (intermediate == TriangleProperty.Beta.ordinal()) {
			sideA = TriangleProperty.SideB.ordinal();
			sideB = TriangleProperty.SideA.ordinal();
			sideC = TriangleProperty.SideC.ordinal();
		} else if (intermediate == TriangleProperty.Gamma.ordinal()) {
			sideA = TriangleProperty.SideC.ordinal();
			sideB = TriangleProperty.SideA.ordinal();
			sideC = TriangleProperty.SideB.ordinal();
		} else {
			sideA = -1;
			sideB = -1;
			sideC = -1;
		}

		ExpressionBuilder
				eb = new ExpressionBuilder(this.model);

		// Each squared side is a slot followed by a literal exponent 2 between powStart and
		// powEnd. Squared terms use IfNotNaturalOrPI, while the product further down uses plain
		// addTokenAt slots.
		eb.addTokenWith("", sideA, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" = ", sideB, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" + ", sideC, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addToken(" - ");
		eb.addToken("2");
		// The product 2·b·c reuses the two right-hand side keys, so a supplied b or c is
		// substituted both in its square and in the product.
		eb.addTokenAt("*", sideB);
		eb.addTokenAt("*", sideC);
		MathNode cos;
		// With displayBeforeLastOperation and a known angle, the angle slot is emitted without a
		// cos prefix. It receives a cosine TrigFunction of the angle converted from degrees to
		// radians, or that function's negate() result when negate returns non-null. Here the slot
		// is added whichever way negate turns out.
		if (displayBeforeLastOperation && angle != null) {
			CompositeExpression angleInRadians = TrigFunction.degreesToRadians(angle);
			TrigFunction cosFunction = new TrigFunction(TrigFunction.TrigKind.Cos, angleInRadians);
			cos = cosFunction;
			MathNode negatedCos = cosFunction.negate();
			eb.addTokenWith("*", intermediate, FormatMode.IfNotSimpleOrRoot);
			if (negatedCos != null) {
				cos = negatedCos;
			}
		} else {
			// Otherwise the cos name is written literally before the angle slot, and the raw angle
			// node is what gets substituted into it.
			eb.addToken("*");
			eb.addTokenAt(ExprTags.cosName, intermediate);
			cos = angle;
		}

		// The map stays null when nothing is known, so build gets the same argument as in the
		// symbolic overload. Keys come from the role variables chosen above, so each value lands
		// on the property its role maps to for this angle.
		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || c != null || angle != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(sideA, a);
			}
			if (b != null) {
				varMap.put(sideB, b);
			}
			if (c != null) {
				varMap.put(sideC, c);
			}
			if (angle != null) {
				varMap.put(intermediate, cos);
			}

		}

		return eb.build(varMap);
	}

	/**
	 * The whole extended law of sines, a/sin α = b/sin β = c/sin γ = 2R, with every slot symbolic.
	 * Build receives null, so no value is ever substituted. Each fraction is written as
	 * fractionStart, a counter slot, a denominator slot and fractionEnd, with the counter and
	 * denominator markers serving as the slot prefixes.
	 */
	public FormatState sineLawRatios() {

		ExpressionBuilder eb = new ExpressionBuilder(this.model);
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, TriangleProperty.SideA.ordinal(), FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, TriangleProperty.SineAlpha.ordinal(), FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, TriangleProperty.SideB.ordinal(), FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, TriangleProperty.SineBeta.ordinal(), FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, TriangleProperty.SideC.ordinal(), FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, TriangleProperty.SineGamma.ordinal(), FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		eb.addToken(" = ");
		eb.addToken("2");

		// 2R closes the chain: a literal 2 followed by the circumradius slot with a * prefix.
		eb.addTokenAt("*", TriangleProperty.Circumradius.ordinal());

		return eb.build(null);
	}

	/**
	 * One ratio of the law of sines, side/sin = 2R. The sine is picked from the side ordinal, and
	 * any value other than SideA or SideB, including an angle ordinal or -1, falls through to
	 * SineGamma.
	 */
	public FormatState sineFromCircumradius(int side) {

		int sine = (side == TriangleProperty.SideA.ordinal()) ? TriangleProperty.SineAlpha.ordinal()
				: (side == TriangleProperty.SideB.ordinal()) ? TriangleProperty.SineBeta.ordinal()
						: TriangleProperty.SineGamma.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, side, FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, sine, FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);
		eb.addToken(" = ");

		eb.addToken("2");
		eb.addTokenAt("*", TriangleProperty.Circumradius.ordinal());

		return eb.build(null);
	}

	/**
	 * Two law-of-sines ratios set equal, side1/sin₁ = side2/sin₂. For example, SideA and SideC
	 * give a/sin α = c/sin γ. Both sines use the same fall-through to SineGamma for ordinals other
	 * than SideA and SideB.
	 */
	public FormatState sineRatio(int side1, int side2) {

		int sine1 = (side1 == TriangleProperty.SideA.ordinal()) ? TriangleProperty.SineAlpha.ordinal()
				: (side1 == TriangleProperty.SideB.ordinal()) ? TriangleProperty.SineBeta.ordinal()
						: TriangleProperty.SineGamma.ordinal();

		int sine2 = (side2 == TriangleProperty.SideA.ordinal()) ? TriangleProperty.SineAlpha.ordinal()
				: (side2 == TriangleProperty.SideB.ordinal()) ? TriangleProperty.SineBeta.ordinal()
						: TriangleProperty.SineGamma.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, side1, FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, sine1, FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);
		eb.addToken(" = ");

		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, side2, FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, sine2, FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		return eb.build(null);
	}

	/**
	 * Copies this formatter's term for tp into a fresh one-entry table under key 1 and hands it to
	 * an ArithmeticFormatter. That formatter's buildProduct, called with the fraction 1/3, yields
	 * the returned strings. labelChoicesFrom2 is identical except that it uses 2/3.
	 */
	public String[] labelChoices(TriangleProperty tp) {
		ArgumentTable ft = new ArgumentTable();
		ft.putCopy(1, termAt(tp.ordinal()));
		ArithmeticFormatter tf = new ArithmeticFormatter(ft);
		return tf.buildProduct(false, null, new FractionExpression(1L, 3L), false);
	}

	/**
	 * Symbolic perimeter: Obw = a + b + c with nothing substituted.
	 */
	public FormatState perimeterFormula() {

		return perimeterFormulaWith(null, null, null);
	}

	/**
	 * Side values only. The perimeter stays symbolic because the full overload receives null for
	 * it, which also selects the term-copy branch for the left side.
	 */
	public FormatState perimeterFormulaWith(MathNode sideA, MathNode sideB, MathNode sideC) {

		return perimeterFormulaFull(sideA, sideB, sideC, null);
	}

	/**
	 * Obw = a + b + c, with any of the three sides or the perimeter replaced by a value. The side
	 * slots are all added with NotDisplay and a " = " or " + " prefix.
	 */
	public FormatState perimeterFormulaFull(MathNode sideA, MathNode sideB, MathNode sideC, MathNode perimeter) {

		ExpressionBuilder eb = new ExpressionBuilder(
				this.model);

		// The left side depends on the perimeter argument. With no perimeter value it is copied
		// from the model's term. With a value it becomes a slot, so the map entry added below can
		// fill it.
		if (perimeter == null) {
			eb.addFromToken(termAt(TriangleProperty.Perimeter.ordinal()));
		} else {
			eb.addTokenAt("", TriangleProperty.Perimeter.ordinal());
		}
		eb.addTokenWith(" = ", TriangleProperty.SideA.ordinal(), FormatMode.NotDisplay);

		eb.addTokenWith(" + ", TriangleProperty.SideB.ordinal(), FormatMode.NotDisplay);

		eb.addTokenWith(" + ", TriangleProperty.SideC.ordinal(), FormatMode.NotDisplay);

		HashMap<Integer, MathNode> varMap = null;
		if (sideA != null || sideB != null || sideC != null || perimeter != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (sideA != null) {
				varMap.put(TriangleProperty.SideA.ordinal(), sideA);
			}
			if (sideB != null) {
				varMap.put(TriangleProperty.SideB.ordinal(), sideB);
			}
			if (sideC != null) {
				varMap.put(TriangleProperty.SideC.ordinal(), sideC);
			}
			if (perimeter != null) {
				varMap.put(TriangleProperty.Perimeter.ordinal(), perimeter);
			}

		}

		return eb.build(varMap);
	}

	/**
	 * Symbolic height relation for one side, no values.
	 */
	public FormatState heightFormula(int side) {

		return heightFormulaWith(side, null, null);
	}

	/**
	 * The left side is termAt(side), and the height belonging to that side sits in the
	 * denominator: side = 2P / h. For example, SideB gives b = 2P / h₂. Argument a fills the
	 * height slot, not the side. A non-side ordinal leaves the height key at -1.
	 */
	public FormatState heightFormulaWith(int side, MathNode area, MathNode a) {

		int height = -1;
		if (side == TriangleProperty.SideA.ordinal()) {
			height = TriangleProperty.HeightA.ordinal();
		} else if (side == TriangleProperty.SideB.ordinal()) {
			height = TriangleProperty.HeightB.ordinal();
		} else if (side == TriangleProperty.SideC.ordinal()) {
			height = TriangleProperty.HeightC.ordinal();
		}

		ExpressionBuilder
				eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(side));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		// The counter is opened by a bare counterStart token, so the literal 2 and the area slot
		// follow it instead of serving as its prefix.
		eb.addToken(ExprTags.counterStart);
		eb.addToken("2");
		eb.addTokenWith("*", TriangleProperty.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, height, FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (area != null || a != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (area != null) {
				varMap.put(TriangleProperty.Area.ordinal(), area);
			}
			if (a != null) {
				varMap.put(height, a);
			}
		}

		return eb.build(varMap);
	}

	/**
	 * Symbolic side from the law of cosines; no values and no cosine evaluation.
	 */
	public FormatState sideLawOfCosines(int side) {

		return sideLawOfCosinesWith(side, null, null, null);
	}

	/**
	 * Values for both sides and the angle, with displayBeforeLastOperation false, so the angle
	 * stays behind a literal cos.
	 */
	public FormatState sideLawOfCosinesWith(int side, MathNode a, MathNode b, MathNode alpha) {

		return sideLawOfCosinesFull(side, a, b, alpha, false);

	}

	/**
	 * A side from the other two and the enclosed angle, under a square root. For example, SideB
	 * gives b = √(a² + c² − 2·a·c·cos β). Arguments a and b fill the two right-hand sides in
	 * order, and alpha fills whichever angle the side selects. A non-side ordinal sets all three
	 * keys to -1.
	 */
	public FormatState sideLawOfCosinesFull(int side, MathNode a, MathNode b, MathNode alpha,
			boolean displayBeforeLastOperation) {

		int sideA;
		int sideB;
		int intermediate;

		if (side == TriangleProperty.SideA.ordinal()) {
			sideA = TriangleProperty.SideB.ordinal();
			sideB = TriangleProperty.SideC.ordinal();
			intermediate = TriangleProperty.Alpha.ordinal();
		} else if (side == TriangleProperty.SideB.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideC.ordinal();
			intermediate = TriangleProperty.Beta.ordinal();
		} else if (side == TriangleProperty.SideC.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideB.ordinal();
			intermediate = TriangleProperty.Gamma.ordinal();
		} else {
			sideA = -1;
			sideB = -1;
			intermediate = -1;

		}
		// The builder is stored in sideFormulaCache, but a new one replaces it on every call. The
		// field therefore holds only the layout of the latest call, and no layout is reused
		// between calls.
		this.sideFormulaCache = new ExpressionBuilder(this.model);

		this.sideFormulaCache.addFromToken(termAt(side));
		this.sideFormulaCache.addToken(" = ");
		this.sideFormulaCache.addTokenWith(ExprTags.sqrtStart, sideA, FormatMode.IfNotNaturalOrPI);
		this.sideFormulaCache.addToken(ExprTags.powStart);
		this.sideFormulaCache.addToken("2");
		this.sideFormulaCache.addToken(ExprTags.powEnd);
		this.sideFormulaCache.addTokenWith(" + ", sideB, FormatMode.IfNotNaturalOrPI);
		this.sideFormulaCache.addToken(ExprTags.powStart);
		this.sideFormulaCache.addToken("2");
		this.sideFormulaCache.addToken(ExprTags.powEnd);
		this.sideFormulaCache.addToken(" - ");
		this.sideFormulaCache.addToken("2");
		this.sideFormulaCache.addTokenAt("*", sideA);
		this.sideFormulaCache.addTokenAt("*", sideB);

		MathNode cos;
		boolean displayHalf = false;

		// With displayBeforeLastOperation and a known angle, a cosine of the angle in radians is
		// built and negated. When negate yields non-null, the angle slot is added without a cos
		// prefix and receives that node, and displayHalf records that the literal form is not
		// needed. A null from negate falls back to the literal cos and the raw angle.
		if (displayBeforeLastOperation && alpha != null) {
			CompositeExpression angleInRadians = TrigFunction.degreesToRadians(alpha);
			cos = new TrigFunction(TrigFunction.TrigKind.Cos, angleInRadians).negate();
			if (cos != null) {
				this.sideFormulaCache.addTokenWith("*", intermediate, FormatMode.IfNotSimpleOrRoot);
				displayHalf = true;
			} else {
				cos = alpha;
			}
		} else {
			cos = alpha;
		}
		if (!displayHalf) {
			this.sideFormulaCache.addToken("*");
			this.sideFormulaCache.addTokenAt(ExprTags.cosName, intermediate);
		}

		// sqrtEnd closes the root that was opened as the prefix of the first squared side, so the
		// cosine term has to be added before it.
		this.sideFormulaCache.addToken(ExprTags.sqrtEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || alpha != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(sideA, a);
			}
			if (b != null) {
				varMap.put(sideB, b);
			}
			if (alpha != null) {
				varMap.put(intermediate, cos);
			}
		}

		return this.sideFormulaCache.build(varMap);
	}

	/**
	 * Symbolic law-of-cosines side with the angle factor written as a cosine property.
	 */
	public FormatState cosineLawFormula(int side) {

		return cosineLawFormulaWith(side, null, null, null);
	}

	/**
	 * Same square-root law as sideLawOfCosinesFull, but the angle factor is the cosine property
	 * itself (CosineAlpha for SideA, and so on). No cos prefix is written and no trig evaluation
	 * happens, so alpha is substituted as the cosine value directly. For example, SideC gives c =
	 * √(a² + b² − 2·a·b·cos γ), with a, b and alpha filling SideA, SideB and CosineGamma.
	 */
	public FormatState cosineLawFormulaWith(int side, MathNode a, MathNode b, MathNode alpha) {

		int sideA;
		int sideB;
		int intermediate;

		if (side == TriangleProperty.SideA.ordinal()) {
			sideA = TriangleProperty.SideB.ordinal();
			sideB = TriangleProperty.SideC.ordinal();
			intermediate = TriangleProperty.CosineAlpha.ordinal();
		} else if (side == TriangleProperty.SideB.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideC.ordinal();
			intermediate = TriangleProperty.CosineBeta.ordinal();
		} else if (side == TriangleProperty.SideC.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideB.ordinal();
			intermediate = TriangleProperty.CosineGamma.ordinal();
		} else {
			sideA = -1;
			sideB = -1;
			intermediate = -1;

		}

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(side));
		eb.addToken(" = ");
		eb.addTokenWith(ExprTags.sqrtStart, sideA, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" + ", sideB, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addToken(" - ");
		eb.addToken("2");
		eb.addTokenAt("*", sideA);
		eb.addTokenAt("*", sideB);
		eb.addTokenWith("*", intermediate, FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.sqrtEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || alpha != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(sideA, a);
			}
			if (b != null) {
				varMap.put(sideB, b);
			}
			if (alpha != null) {
				varMap.put(intermediate, alpha);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * Symbolic side from circumradius and sine.
	 */
	public FormatState sineTimesCircumradius(int side) {

		return sineTimesCircumradiusWith(side, null, null);
	}

	/**
	 * side = 2·R·sin of the opposite angle, from the law of sines. Argument a fills the sine slot,
	 * not the side, and circumradius fills R. Sides other than SideA and SideB fall through to
	 * SineGamma.
	 */
	public FormatState sineTimesCircumradiusWith(int side, MathNode a, MathNode circumradius) {

		int sine = (side == TriangleProperty.SideA.ordinal()) ? TriangleProperty.SineAlpha.ordinal()
				: (side == TriangleProperty.SideB.ordinal()) ? TriangleProperty.SineBeta.ordinal()
						: TriangleProperty.SineGamma.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(side));
		eb.addToken(" = ");

		eb.addToken("2");
		eb.addTokenWith("*", TriangleProperty.Circumradius.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("*", sine, FormatMode.IfNotSimpleOrRoot);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || circumradius != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(sine, a);
			}
			if (circumradius != null) {
				varMap.put(TriangleProperty.Circumradius.ordinal(), circumradius);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * Symbolic cosine of an angle from the three sides.
	 */
	public FormatState angleFromSides(int angle) {

		return angleFromSidesFull(angle, null, null, null);
	}

	/**
	 * Delegates to angleFromSine with symbolic false, so the result has that method's 2·R·sin
	 * layout, not the cosine fraction of angleFromSidesFull. Argument a fills the angle slot after
	 * sin, and b fills R.
	 */
	public FormatState angleFromSidesWith(int angle, MathNode a, MathNode b) {

		return angleFromSine(angle, a, b, false);
	}

	/**
	 * Cosine of an angle from the law of cosines. For Alpha: cos α = (b² + c² − a²)/(2·b·c). The
	 * roles rotate so that the side opposite the angle is always the subtracted term: Beta uses a
	 * and c over 2·a·c, and Gamma uses a and b over 2·a·b. Arguments a, b and c fill the first,
	 * second and subtracted side in that order.
	 */
	public FormatState angleFromSidesFull(int angle, MathNode a, MathNode b, MathNode c) {

		int sideA;
		int sideB;
		int sideC;

		if (angle == TriangleProperty.Alpha.ordinal()) {
			sideA = TriangleProperty.SideB.ordinal();
			sideB = TriangleProperty.SideC.ordinal();
			sideC = TriangleProperty.SideA.ordinal();
		} else if (angle == TriangleProperty.Beta.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideC.ordinal();
			sideC = TriangleProperty.SideB.ordinal();
		} else if (angle == TriangleProperty.Gamma.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideB.ordinal();
			sideC = TriangleProperty.SideC.ordinal();
		} else {
			sideA = -1;
			sideB = -1;
			sideC = -1;
		}

		new ExpressionBuilder(this.model);

		ExpressionBuilder
				eb = new ExpressionBuilder(this.model);

		// The left side is the literal cos name followed by the model's term for the angle.
		eb.addToken(ExprTags.cosName);
		eb.addFromToken(termAt(angle));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);

		eb.addTokenWith(ExprTags.counterStart, sideA, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" + ", sideB, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" - ", sideC, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addToken(ExprTags.counterEnd);

		// The denominator 2·x·y reuses the first two side keys, so their values appear in both the
		// counter and the denominator.
		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("2");
		eb.addTokenAt("*", sideA);
		eb.addTokenAt("*", sideB);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || c != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(sideA, a);
			}
			if (b != null) {
				varMap.put(sideB, b);
			}
			if (c != null) {
				varMap.put(sideC, c);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * Builds X = 2·R·sin of an angle, where X is the model term at angle. The angle after sin is
	 * chosen by comparing angle with the SideA and SideB ordinals, so callers pass a side, and any
	 * other ordinal picks Gamma. For SideA: a = 2·R·sin α. Argument sideA fills the angle slot,
	 * and circumradius fills R.
	 */
	public FormatState angleFromSine(int angle, MathNode sideA, MathNode circumradius, boolean symbolic) {

		int intermediate = -1;
		if (angle == TriangleProperty.SideA.ordinal()) {
			intermediate = TriangleProperty.Alpha.ordinal();
		} else if (angle == TriangleProperty.SideB.ordinal()) {
			intermediate = TriangleProperty.Beta.ordinal();
		} else {
			intermediate = TriangleProperty.Gamma.ordinal();
		}

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(angle));
		eb.addToken(" = ");
		eb.addToken("2");
		eb.addTokenWith("*", TriangleProperty.Circumradius.ordinal(), FormatMode.IfNotSimpleOrRoot);
		MathNode sin;
		boolean halfDisplayed = false;

		// When symbolic and a value is given, the angle slot receives the negated sine of the
		// value in radians, with no sin prefix. A null from negate falls back to a literal sin
		// followed by the raw value.
		if (symbolic && sideA != null) {
			CompositeExpression rads = TrigFunction.degreesToRadians(sideA);
			sin = new TrigFunction(TrigFunction.TrigKind.Sin, rads).negate();
			if (sin != null) {
				eb.addTokenWith("*", intermediate, FormatMode.IfNotSimpleOrRoot);
				halfDisplayed = true;
			} else {
				sin = sideA;
			}
		} else {
			sin = sideA;
		}
		if (!halfDisplayed) {
			eb.addToken("*");
			eb.addTokenAt(ExprTags.sinName, intermediate);
		}

		HashMap<Integer, MathNode> varMap = null;
		if (sideA != null || circumradius != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (sideA != null) {
				varMap.put(intermediate, sin);
			}
			if (circumradius != null) {
				varMap.put(TriangleProperty.Circumradius.ordinal(), circumradius);
			}
		}

		return eb.build(varMap);
	}

	/**
	 * Symbolic third angle from the angle sum.
	 */
	public FormatState remainingAngle(int angle) {

		return remainingAngleWith(angle, null, null);
	}

	/**
	 * Symbolic side from another side and two sines.
	 */
	public FormatState sideFromAngles(int side, int angle) {

		return sideFromAnglesFull(side, angle, null, null, null);
	}

	/**
	 * Third angle from the angle sum in degrees. For example, Beta gives β = 180 − α − γ.
	 * Arguments angle2 and angle3 fill the other two angles in enum order, Alpha before Beta
	 * before Gamma. A non-angle ordinal leaves both keys at -1.
	 */
	public FormatState remainingAngleWith(int angle, MathNode angle2, MathNode angle3) {

		int angle2Prop = -1;
		int angle3Prop = -1;
		if (angle == TriangleProperty.Alpha.ordinal()) {
			angle2Prop = TriangleProperty.Beta.ordinal();
			angle3Prop = TriangleProperty.Gamma.ordinal();
		} else if (angle == TriangleProperty.Beta.ordinal()) {
			angle2Prop = TriangleProperty.Alpha.ordinal();
			angle3Prop = TriangleProperty.Gamma.ordinal();
		} else if (angle == TriangleProperty.Gamma.ordinal()) {
			angle2Prop = TriangleProperty.Alpha.ordinal();
			angle3Prop = TriangleProperty.Beta.ordinal();
		}
		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(angle));
		eb.addToken(" = ");
		// 180 is a literal in degrees, consistent with the angle values that the trig branches in
		// this class pass through degreesToRadians.
		eb.addToken("180");
		eb.addTokenWith(" - ", angle2Prop, FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith(" - ", angle3Prop, FormatMode.IfNotSimpleOrRoot);

		HashMap<Integer, MathNode> varMap = null;
		if (angle2 != null || angle3 != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (angle2 != null) {
				varMap.put(angle2Prop, angle2);
			}
			if (angle3 != null) {
				varMap.put(angle3Prop, angle3);
			}
		}

		return eb.build(varMap);
	}

	/**
	 * The law of sines solved for one side: side = other·sin(side's angle)/sin(other's angle).
	 * Despite its name, angle is a side ordinal: its sine is chosen by comparing it with SideA and
	 * SideB, and it fills the counter slot. Example: side SideA with angle SideB gives a = b·sin α
	 * / sin β, where side2 fills b, side2Value fills sin α and angleValue fills sin β.
	 */
	public FormatState sideFromAnglesFull(int side, int angle, MathNode side2, MathNode side2Value, MathNode angleValue) {

		int sine1 = (side == TriangleProperty.SideA.ordinal()) ? TriangleProperty.SineAlpha.ordinal()
				: (side == TriangleProperty.SideB.ordinal()) ? TriangleProperty.SineBeta.ordinal()
						: TriangleProperty.SineGamma.ordinal();

		int sine2 = (angle == TriangleProperty.SideA.ordinal()) ? TriangleProperty.SineAlpha.ordinal()
				: (angle == TriangleProperty.SideB.ordinal()) ? TriangleProperty.SineBeta.ordinal()
						: TriangleProperty.SineGamma.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(side));
		eb.addToken(" = ");

		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, angle, FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("*", sine1, FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, sine2, FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (side2 != null || side2Value != null || angleValue != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (side2Value != null) {
				varMap.put(sine1, side2Value);
			}
			if (side2 != null) {
				varMap.put(angle, side2);
			}
			if (angleValue != null) {
				varMap.put(sine2, angleValue);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * α + β + γ = 180 with every slot symbolic; build receives null.
	 */
	public FormatState angleSumFormula() {

		ExpressionBuilder eb = new ExpressionBuilder(this.model);
		eb.addTokenAt("", TriangleProperty.Alpha.ordinal());
		eb.addTokenAt(" + ", TriangleProperty.Beta.ordinal());
		eb.addTokenAt(" + ", TriangleProperty.Gamma.ordinal());
		eb.addToken(" = ");
		eb.addToken("180");

		return eb.build(null);
	}

	/**
	 * Passes a, b and alpha on in that order to sideSineRatioFull's a, alpha1 and b parameters,
	 * with symbolic sines off. So here b fills the angle of side1 and alpha the angle of side2.
	 */
	public FormatState sideRatioWith(int side1, int side2, MathNode a, MathNode b, MathNode alpha) {

		return sideSineRatioFull(side1, side2, a, b, alpha, false);
	}

	/**
	 * Heron's formula with no values, through the cached builder.
	 */
	public FormatState heronAreaDefault() {

		return heronAreaFull(null, null, null, null);
	}

	/**
	 * side1 = side2·sin(angle1)/sin(angle2), where each angle is the one opposite its side and
	 * sides other than SideA and SideB fall through to Gamma. Example: SideC and SideA give c =
	 * a·sin γ / sin α. Argument a fills side2, alpha1 fills the angle of side1, and b fills the
	 * angle of side2.
	 */
	public FormatState sideSineRatioFull(int side1, int side2, MathNode a, MathNode alpha1, MathNode b,
			boolean symbolicSin) {

		int angle1 = (side1 == TriangleProperty.SideA.ordinal()) ? TriangleProperty.Alpha.ordinal()
				: (side1 == TriangleProperty.SideB.ordinal()) ? TriangleProperty.Beta.ordinal()
						: TriangleProperty.Gamma.ordinal();

		int angle2 = (side2 == TriangleProperty.SideA.ordinal()) ? TriangleProperty.Alpha.ordinal()
				: (side2 == TriangleProperty.SideB.ordinal()) ? TriangleProperty.Beta.ordinal()
						: TriangleProperty.Gamma.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(side1));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, side2, FormatMode.IfNotSimpleOrRoot);
		boolean sin1Halfsymbolic = false;
		MathNode sinA;

		// When symbolicSin holds and a value exists, the sine of the angle in radians is built and
		// negated. A non-null result goes into a bare angle slot: in the counter that slot takes a
		// * prefix, and in the denominator it is opened by denominatorStart with NotDisplay. A
		// null result falls back to the literal sin name and the raw value.
		if (symbolicSin && alpha1 != null) {
			CompositeExpression rads = TrigFunction.degreesToRadians(alpha1);
			sinA = new TrigFunction(TrigFunction.TrigKind.Sin, rads).negate();
			if (sinA != null) {
				eb.addTokenWith("*", angle1, FormatMode.IfNotSimpleOrRoot);
				sin1Halfsymbolic = true;
			} else {
				sinA = alpha1;
			}
		} else {
			sinA = alpha1;
		}
		if (!sin1Halfsymbolic) {
			eb.addToken("*");
			eb.addTokenAt(ExprTags.sinName, angle1);

		}
		eb.addToken(ExprTags.counterEnd);
		boolean sin2Halfsymbolic = false;
		MathNode sinB;
		if (symbolicSin && b != null) {
			CompositeExpression rads = TrigFunction.degreesToRadians(b);
			sinB = new TrigFunction(TrigFunction.TrigKind.Sin, rads).negate();
			if (sinB != null) {
				eb.addTokenWith(ExprTags.denominatorStart, angle2, FormatMode.NotDisplay);
				sin2Halfsymbolic = true;
			} else {
				sinB = b;
			}
		} else {
			sinB = b;
		}
		if (!sin2Halfsymbolic) {
			eb.addToken(ExprTags.denominatorStart);
			eb.addTokenAt(ExprTags.sinName, angle2);
		}
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		// Both angle values are keyed by the angle ordinals, so whichever form was chosen above,
		// evaluated or literal, fills the slot that branch added.
		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || alpha1 != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (alpha1 != null) {
				varMap.put(angle1, sinA);
			}
			if (a != null) {
				varMap.put(side2, a);
			}
			if (b != null) {
				varMap.put(angle2, sinB);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * Heron's formula, P = √(s(s − a)(s − b)(s − c)). The token layout never varies, so it is
	 * built on the first call and kept. Each call builds only a fresh value map, so all four
	 * inputs are optional, and any left null stay symbolic.
	 */
	public FormatState heronAreaFull(MathNode sideA, MathNode sideB, MathNode sideC, MathNode halfPerimeter) {

		if (this.areaCache == null) {
			this.areaCache = new ExpressionBuilder(this.model);

			this.areaCache.addFromToken(termAt(TriangleProperty.Area.ordinal()));
			this.areaCache.addToken(" = ");
			// The first half-perimeter slot carries the sqrtStart marker as its prefix. Each
			// bracket pair wraps s minus one side, and sqrtEnd after the third bracket closes the
			// root.
			this.areaCache.addTokenWith(ExprTags.sqrtStart, TriangleProperty.HalfPerimeter.ordinal(),
					FormatMode.IfNotSimpleOrRoot);
			this.areaCache.addTokenWith("(", TriangleProperty.HalfPerimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
			this.areaCache.addTokenWith("-", TriangleProperty.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
			this.areaCache.addToken(")");
			this.areaCache.addTokenWith("(", TriangleProperty.HalfPerimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
			this.areaCache.addTokenWith("-", TriangleProperty.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
			this.areaCache.addToken(")");
			this.areaCache.addTokenWith("(", TriangleProperty.HalfPerimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
			this.areaCache.addTokenWith("-", TriangleProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
			this.areaCache.addToken(")");
			this.areaCache.addToken(ExprTags.sqrtEnd);
		}
		HashMap<Integer, MathNode> varMap = null;
		if (sideA != null || sideB != null || sideC != null || halfPerimeter != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (sideA != null) {
				varMap.put(TriangleProperty.SideA.ordinal(), sideA);
			}
			if (sideB != null) {
				varMap.put(TriangleProperty.SideB.ordinal(), sideB);
			}
			if (sideC != null) {
				varMap.put(TriangleProperty.SideC.ordinal(), sideC);
			}
			if (halfPerimeter != null) {
				varMap.put(TriangleProperty.HalfPerimeter.ordinal(), halfPerimeter);
			}
		}

		return this.areaCache.build(varMap);
	}

	/**
	 * Symbolic side from the perimeter.
	 */
	public FormatState sidesFromPerimeter(int side1) {

		return sidesFromPerimeterWith(side1, null, null, null);
	}

	/**
	 * Symbolic area from one side and its height.
	 */
	public FormatState areaFromSide(int side) {

		return areaFromSideWith(side, null, null);
	}

	/**
	 * A side as the perimeter minus the other two. For example, SideB gives b = Obw − a − c.
	 * Arguments a and b fill the remaining sides in enum order, and a non-side ordinal leaves both
	 * keys at -1.
	 */
	public FormatState sidesFromPerimeterWith(int side1, MathNode perimeter, MathNode a, MathNode b) {
		int side2 = -1, side3 = -1;
		if (side1 == TriangleProperty.SideA.ordinal()) {
			side2 = TriangleProperty.SideB.ordinal();
			side3 = TriangleProperty.SideC.ordinal();
		} else if (side1 == TriangleProperty.SideB.ordinal()) {
			side2 = TriangleProperty.SideA.ordinal();
			side3 = TriangleProperty.SideC.ordinal();
		} else if (side1 == TriangleProperty.SideC.ordinal()) {
			side2 = TriangleProperty.SideA.ordinal();
			side3 = TriangleProperty.SideB.ordinal();
		}
		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(side1));
		eb.addTokenWith(" = ", TriangleProperty.Perimeter.ordinal(), FormatMode.NotDisplay);

		eb.addTokenWith(" - ", side2, FormatMode.IfNotSimpleOrRoot);

		eb.addTokenWith(" - ", side3, FormatMode.IfNotSimpleOrRoot);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || perimeter != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (perimeter != null) {
				varMap.put(TriangleProperty.Perimeter.ordinal(), perimeter);
			}
			if (a != null) {
				varMap.put(side2, a);
			}
			if (b != null) {
				varMap.put(side3, b);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * P = side·h/2 using the height that belongs to the side: SideC gives P = c·h₃/2. Argument a
	 * fills the side and height fills the height. A non-side ordinal leaves the height key at -1.
	 */
	public FormatState areaFromSideWith(int side, MathNode a, MathNode height) {

		int heightProp = -1;

		if (side == TriangleProperty.SideA.ordinal()) {
			heightProp = TriangleProperty.HeightA.ordinal();
		} else if (side == TriangleProperty.SideB.ordinal()) {
			heightProp = TriangleProperty.HeightB.ordinal();
		} else if (side == TriangleProperty.SideC.ordinal()) {
			heightProp = TriangleProperty.HeightC.ordinal();
		}

		ExpressionBuilder eb = new ExpressionBuilder(this.model);
		eb.addFromToken(termAt(TriangleProperty.Area.ordinal()));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, side, FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("*", heightProp, FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.counterEnd);
		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("2");
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || height != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(side, a);
			}
			if (height != null) {
				varMap.put(heightProp, height);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * Symbolic sine from side and circumradius.
	 */
	public FormatState sineOfAngleFromRadius(int angle) {

		return sineOfAngleFromRadiusWith(angle, null, null);
	}

	/**
	 * Symbolic area from two sides and the enclosed angle.
	 */
	public FormatState areaFromAngles(int angle) {

		return areaFromAnglesWith(angle, null, null, null);
	}

	/**
	 * Here angle is a sine property. Its side is found by comparing it with SineAlpha and
	 * SineBeta, and anything else maps to SideC. The method builds sin = side/(2·R); for example,
	 * SineBeta gives sin β = b/(2R). Argument a fills the side and circumradius fills R.
	 */
	public FormatState sineOfAngleFromRadiusWith(int angle, MathNode a, MathNode circumradius) {

		int side = (angle == TriangleProperty.SineAlpha.ordinal()) ? TriangleProperty.SideA.ordinal()
				: (angle == TriangleProperty.SineBeta.ordinal()) ? TriangleProperty.SideB.ordinal()
						: TriangleProperty.SideC.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(angle));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, side, FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("2");
		eb.addTokenWith("*", TriangleProperty.Circumradius.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || circumradius != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (circumradius != null) {
				varMap.put(TriangleProperty.Circumradius.ordinal(), circumradius);
			}
			if (a != null) {
				varMap.put(side, a);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * Area from two sides and the enclosed angle, P = x·y·sin(angle)/2: Beta gives P = a·c·sin β /
	 * 2. Argument angle1 fills the first side and angle2 the second, while a fills the angle after
	 * the literal sin, which is never evaluated here. A non-angle ordinal leaves both side keys at
	 * -1.
	 */
	public FormatState areaFromAnglesWith(int angle, MathNode angle1, MathNode angle2, MathNode a) {

		int side1 = -1, side2 = -1;
		if (angle == TriangleProperty.Alpha.ordinal()) {
			side1 = TriangleProperty.SideB.ordinal();
			side2 = TriangleProperty.SideC.ordinal();
		} else if (angle == TriangleProperty.Beta.ordinal()) {
			side1 = TriangleProperty.SideA.ordinal();
			side2 = TriangleProperty.SideC.ordinal();
		} else if (angle == TriangleProperty.Gamma.ordinal()) {
			side1 = TriangleProperty.SideA.ordinal();
			side2 = TriangleProperty.SideB.ordinal();
		}
		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(TriangleProperty.Area.ordinal()));

		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, side1, FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("*", side2, FormatMode.IfNotSimpleOrRoot);
		eb.addToken("*");
		eb.addTokenAt(ExprTags.sinName, angle);
		eb.addToken(ExprTags.counterEnd);
		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("2");
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || angle1 != null || angle2 != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (angle1 != null) {
				varMap.put(side1, angle1);
			}
			if (angle2 != null) {
				varMap.put(side2, angle2);
			}
			if (a != null) {
				varMap.put(angle, a);
			}
		}

		return eb.build(varMap);
	}

	/**
	 * Symbolic sine from the law of sines.
	 */
	public FormatState sineFromSineRatio(int sine, int otherSine) {

		return sineFromSineRatioWith(sine, otherSine, null, null, null);
	}

	/**
	 * Area from three sides and the circumradius, with nothing substituted.
	 */
	public FormatState areaFromCircumradiusDefault() {

		return areaFromCircumradiusFull(null, null, null, null);
	}

	/**
	 * The law of sines solved for a sine: sin = side·otherSin/otherSide. Each side is found from
	 * its sine ordinal, with anything other than SineAlpha or SineBeta mapping to SideC. Example:
	 * SineAlpha with SineGamma gives sin α = a·sin γ / c, where side fills a, otherSineValue fills
	 * sin γ and otherSide fills c.
	 */
	public FormatState sineFromSineRatioWith(int sine, int otherSine, MathNode side, MathNode otherSide,
			MathNode otherSineValue) {

		int sideProp = (sine == TriangleProperty.SineAlpha.ordinal()) ? TriangleProperty.SideA.ordinal()
				: (sine == TriangleProperty.SineBeta.ordinal()) ? TriangleProperty.SideB.ordinal()
						: TriangleProperty.SideC.ordinal();

		int otherSideProp = (otherSine == TriangleProperty.SineAlpha.ordinal()) ? TriangleProperty.SideA.ordinal()
				: (otherSine == TriangleProperty.SineBeta.ordinal()) ? TriangleProperty.SideB.ordinal()
						: TriangleProperty.SideC.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(sine));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, sideProp, FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("*", otherSine, FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, otherSideProp, FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (otherSineValue != null || otherSide != null || side != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (side != null) {
				varMap.put(sideProp, side);
			}
			if (otherSineValue != null) {
				varMap.put(otherSine, otherSineValue);
			}
			if (otherSide != null) {
				varMap.put(otherSideProp, otherSide);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * P = a·b·c/(4R). Each of the three sides and R is optional in the map, and the literal 4
	 * opens the denominator.
	 */
	public FormatState areaFromCircumradiusFull(MathNode a, MathNode b, MathNode c, MathNode circumradius) {

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(TriangleProperty.Area.ordinal()));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, TriangleProperty.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("*", TriangleProperty.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("*", TriangleProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.counterEnd);
		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("4");
		eb.addTokenWith("*", TriangleProperty.Circumradius.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || c != null || circumradius != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (circumradius != null) {
				varMap.put(TriangleProperty.Circumradius.ordinal(), circumradius);
			}
			if (a != null) {
				varMap.put(TriangleProperty.SideA.ordinal(), a);
			}

			if (b != null) {
				varMap.put(TriangleProperty.SideB.ordinal(), b);
			}
			if (c != null) {
				varMap.put(TriangleProperty.SideC.ordinal(), c);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * Same as labelChoices except that the product factor passed to buildProduct is 2/3 instead of
	 * 1/3.
	 */
	public String[] labelChoicesFrom2(TriangleProperty tp) {
		ArgumentTable ft = new ArgumentTable();
		ft.putCopy(1, termAt(tp.ordinal()));
		ArithmeticFormatter tf = new ArithmeticFormatter(ft);
		return tf.buildProduct(false, null, new FractionExpression(2L, 3L), false);
	}

	/**
	 * Squared Heron relation with nothing substituted.
	 */
	public FormatState heronTermsDefault() {

		return heronTerms(null, null, null, null, null);
	}

	/**
	 * Heron's formula squared, P² = s(s − a)(s − b)(s − c), so no root is written. Unlike
	 * heronAreaFull, the area is a slot that a value can replace, and the builder is made fresh on
	 * each call. The perimeter argument fills the half-perimeter slot s, not the perimeter.
	 */
	public FormatState heronTerms(MathNode a, MathNode b, MathNode c, MathNode perimeter, final MathNode area) {

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addTokenAt("", TriangleProperty.Area.ordinal());
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		// The first s carries the equals sign as its prefix, so s appears once before the brackets
		// and once inside each of the three brackets.
		eb.addTokenWith(" = ", TriangleProperty.HalfPerimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("(", TriangleProperty.HalfPerimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("-", TriangleProperty.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken(")");
		eb.addTokenWith("(", TriangleProperty.HalfPerimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("-", TriangleProperty.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken(")");
		eb.addTokenWith("(", TriangleProperty.HalfPerimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("-", TriangleProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken(")");

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || c != null || perimeter != null || area != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(TriangleProperty.SideA.ordinal(), a);
			}
			if (b != null) {
				varMap.put(TriangleProperty.SideB.ordinal(), b);
			}

			if (c != null) {
				varMap.put(TriangleProperty.SideC.ordinal(), c);
			}

			if (perimeter != null) {
				varMap.put(TriangleProperty.HalfPerimeter.ordinal(), perimeter);
			}

			if (area != null) {
				varMap.put(TriangleProperty.Area.ordinal(), area);
			}
		}

		return eb.build(varMap);
	}

	/**
	 * Symbolic circumradius from a side and its sine.
	 */
	public FormatState circumradiusFromSideDefault(int side) {

		return circumradiusFromSideWith(side, null, null);
	}

	/**
	 * R = side/(2·sin); for example, SideA gives R = a/(2 sin α). Argument a fills the side, while
	 * the circumradius argument fills the sine slot. Sides other than SideA and SideB fall through
	 * to SineGamma.
	 */
	public FormatState circumradiusFromSideWith(int side, MathNode a, MathNode circumradius) {

		int sine = (side == TriangleProperty.SideA.ordinal()) ? TriangleProperty.SineAlpha.ordinal()
				: (side == TriangleProperty.SideB.ordinal()) ? TriangleProperty.SineBeta.ordinal()
						: TriangleProperty.SineGamma.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(TriangleProperty.Circumradius.ordinal()));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);

		eb.addTokenWith(ExprTags.counterStart, side, FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("2");
		eb.addTokenWith("*", sine, FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (circumradius != null || a != null) {
			varMap = new HashMap<Integer, MathNode>();

			if (circumradius != null) {
				varMap.put(sine, circumradius);
			}
			if (a != null) {
				varMap.put(side, a);
			}

		}

		return eb.build(varMap);
	}

	/**
	 * Same formula with symbolic false, so the angle stays behind a literal sin and the raw angle
	 * value is substituted.
	 */
	public FormatState circumradiusFromAngleDefault(int side, MathNode a, MathNode angle) {

		return circumradiusFromAngle(side, a, angle, false);
	}

	/**
	 * R = side/(2·sin angle). The local named sine actually holds the angle ordinal (Alpha, Beta
	 * or Gamma) opposite the side, and that angle is written after a literal sin unless it is
	 * evaluated. Argument angle fills that angle slot and a fills the side.
	 */
	public FormatState circumradiusFromAngle(int side, MathNode a, MathNode angle, boolean symbolic) {

		int sine = (side == TriangleProperty.SideA.ordinal()) ? TriangleProperty.Alpha.ordinal()
				: (side == TriangleProperty.SideB.ordinal()) ? TriangleProperty.Beta.ordinal()
						: TriangleProperty.Gamma.ordinal();

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(TriangleProperty.Circumradius.ordinal()));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, side, FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("2");
		MathNode sin;
		boolean sinIsHalfSymbolic = false;
		// When symbolic and an angle is given, the sine of the angle in radians is negated, and a
		// non-null result fills a bare angle slot. A null result falls back to the literal sin and
		// the raw angle.
		if (symbolic && angle != null) {
			CompositeExpression rads = TrigFunction.degreesToRadians(angle);
			sin = new TrigFunction(TrigFunction.TrigKind.Sin, rads).negate();
			if (sin != null) {
				sinIsHalfSymbolic = true;
				eb.addTokenWith("*", sine, FormatMode.IfNotSimpleOrRoot);
			} else {
				sin = angle;
			}
		} else {
			sin = angle;
		}
		if (!sinIsHalfSymbolic) {
			eb.addToken("*");
			eb.addTokenAt(ExprTags.sinName, sine);
		}
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (angle != null || a != null) {
			varMap = new HashMap<Integer, MathNode>();

			if (angle != null) {
				varMap.put(sine, sin);
			}
			if (a != null) {
				varMap.put(side, a);
			}

		}

		return eb.build(varMap);
	}

	/**
	 * Symbolic cosine property from the three sides.
	 */
	public FormatState cosineAngleFormula(int angle) {

		return cosineAngleFormulaWith(angle, null, null, null);
	}

	/**
	 * The same fraction as angleFromSidesFull, but angle is a cosine property and its own term
	 * forms the left side, so no separate cos name is written. CosineGamma gives cos γ = (a² + b²
	 * − c²)/(2·a·b). Non-cosine ordinals leave all three keys at -1.
	 */
	public FormatState cosineAngleFormulaWith(int angle, MathNode a, MathNode b, MathNode c) {

		int sideA = -1;
		int sideB = -1;
		int sideC = -1;

		if (angle == TriangleProperty.CosineAlpha.ordinal()) {
			sideA = TriangleProperty.SideB.ordinal();
			sideB = TriangleProperty.SideC.ordinal();
			sideC = TriangleProperty.SideA.ordinal();
		} else if (angle == TriangleProperty.CosineBeta.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideC.ordinal();
			sideC = TriangleProperty.SideB.ordinal();
		} else if (angle == TriangleProperty.CosineGamma.ordinal()) {
			sideA = TriangleProperty.SideA.ordinal();
			sideB = TriangleProperty.SideB.ordinal();
			sideC = TriangleProperty.SideC.ordinal();
		}

		new ExpressionBuilder(this.model);

		ExpressionBuilder
				eb = new ExpressionBuilder(this.model);
		eb.addFromToken(termAt(angle));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);

		eb.addTokenWith(ExprTags.counterStart, sideA, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" + ", sideB, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" - ", sideC, FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addToken(ExprTags.counterEnd);

		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("2");
		eb.addTokenAt("*", sideA);
		eb.addTokenAt("*", sideB);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || c != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(sideA, a);
			}
			if (b != null) {
				varMap.put(sideB, b);
			}
			if (c != null) {
				varMap.put(sideC, c);
			}
		}
		return eb.build(varMap);
	}

	/**
	 * Symbolic half-perimeter from the perimeter.
	 */
	public FormatState halfPerimeterDefault() {

		return halfPerimeterFormula(null);
	}

	/**
	 * s = Obw/2. The single argument fills the perimeter slot, and a null leaves the map null.
	 */
	public FormatState halfPerimeterFormula(MathNode a) {

		ExpressionBuilder eb = new ExpressionBuilder(this.model);
		eb.addFromToken(termAt(TriangleProperty.HalfPerimeter.ordinal()));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addTokenWith(ExprTags.counterStart, TriangleProperty.Perimeter.ordinal(), FormatMode.NotDisplay);
		eb.addToken(ExprTags.counterEnd);
		eb.addToken(ExprTags.denominatorStart);
		eb.addToken("2");
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null) {
			varMap = new HashMap<Integer, MathNode>();

			varMap.put(TriangleProperty.Perimeter.ordinal(), a);
		}

		return eb.build(varMap);
	}

	/**
	 * Half-perimeter from the three sides, with nothing substituted, through the cached builder.
	 */
	public FormatState halfPerimeterSumDefault() {

		return halfPerimeterSum(null, null, null);
	}

	/**
	 * s = (a + b + c)/2 on the lazily built builder; as in heronAreaFull, only the value map
	 * changes between calls. For example, sides 3, 4 and 5 substitute into (3 + 4 + 5)/2, a
	 * fraction whose value is 6.
	 */
	public FormatState halfPerimeterSum(MathNode a, MathNode b, MathNode c) {

		if (this.halfPerimeterCache == null) {
			this.halfPerimeterCache = new ExpressionBuilder(this.model);
			this.halfPerimeterCache.addFromToken(termAt(TriangleProperty.HalfPerimeter.ordinal()));
			this.halfPerimeterCache.addToken(" = ");
			this.halfPerimeterCache.addToken(ExprTags.fractionStart);
			this.halfPerimeterCache.addTokenWith(ExprTags.counterStart, TriangleProperty.SideA.ordinal(),
					FormatMode.NotDisplay);
			this.halfPerimeterCache.addTokenWith(" + ", TriangleProperty.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
			this.halfPerimeterCache.addTokenWith(" + ", TriangleProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
			this.halfPerimeterCache.addToken(ExprTags.counterEnd);
			this.halfPerimeterCache.addToken(ExprTags.denominatorStart);
			this.halfPerimeterCache.addToken("2");
			this.halfPerimeterCache.addToken(ExprTags.denominatorEnd);
			this.halfPerimeterCache.addToken(ExprTags.fractionEnd);
		}

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || b != null || c != null) {

			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(TriangleProperty.SideA.ordinal(), a);
			}
			if (b != null) {
				varMap.put(TriangleProperty.SideB.ordinal(), b);
			}
			if (c != null) {
				varMap.put(TriangleProperty.SideC.ordinal(), c);
			}
		}

		return this.halfPerimeterCache.build(varMap);
	}

	/**
	 * Symbolic height from area and side.
	 */
	public FormatState heightFromAreaDefault(int side) {

		return heightFromArea(side, null, null);
	}

	/**
	 * Height from the area and its side, h = 2P/side: HeightA gives h₁ = 2P/a. Here side is a
	 * height ordinal that is mapped to its side. Argument a fills the area, and area fills the
	 * side. A non-height ordinal leaves the side key at -1.
	 */
	public FormatState heightFromArea(int side, MathNode a, MathNode area) {

		int side2 = -1;

		if (side == TriangleProperty.HeightA.ordinal()) {
			side2 = TriangleProperty.SideA.ordinal();
		} else if (side == TriangleProperty.HeightB.ordinal()) {
			side2 = TriangleProperty.SideB.ordinal();
		} else if (side == TriangleProperty.HeightC.ordinal()) {
			side2 = TriangleProperty.SideC.ordinal();
		}

		ExpressionBuilder
				eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(side));
		eb.addToken(" = ");
		eb.addToken(ExprTags.fractionStart);
		eb.addToken(ExprTags.counterStart);
		eb.addToken("2");
		eb.addTokenWith("*", TriangleProperty.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken(ExprTags.counterEnd);
		eb.addTokenWith(ExprTags.denominatorStart, side2, FormatMode.NotDisplay);
		eb.addToken(ExprTags.denominatorEnd);
		eb.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> varMap = null;
		if (a != null || area != null) {
			varMap = new HashMap<Integer, MathNode>();
			if (a != null) {
				varMap.put(TriangleProperty.Area.ordinal(), a);
			}
			if (area != null) {
				varMap.put(side2, area);
			}
		}

		return eb.build(varMap);
	}

	/**
	 * An angle from its sine or cosine: α = arcsin(sin α), the acute angle of the sine, or
	 * α = arccos(cos α).
	 */
	public FormatState angleFromTrig(int angle, int trig, MathNode value) {

		// Only the three cosine ordinals select arccos; any other trig ordinal, whether a sine or
		// not, gets arcsin.
		boolean cosine = trig == TriangleProperty.CosineAlpha.ordinal() || trig == TriangleProperty.CosineBeta.ordinal()
				|| trig == TriangleProperty.CosineGamma.ordinal();
		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(angle));
		eb.addToken(" = ");
		eb.addToken(cosine ? ExprTags.ARCCOS : ExprTags.ARCSIN);
		// The trig slot sits between literal brackets with NotDisplay, and value replaces it when
		// given.
		eb.addTokenWith("(", trig, FormatMode.NotDisplay);
		eb.addToken(")");

		HashMap<Integer, MathNode> varMap = null;
		if (value != null) {
			varMap = new HashMap<Integer, MathNode>();
			varMap.put(trig, value);
		}
		return eb.build(varMap);
	}

	/**
	 * A side from the height to another side and the side beside it: the height's foot cuts
	 * √(c² − h²) off the side under it, and b = √(h² + (a − √(c² − h²))²).
	 */
	public FormatState sideFromHeightSegment(int side, int height, int base, int other, MathNode h, MathNode a, MathNode c) {

		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(side));
		eb.addToken(" = ");
		// The outer root opens as the prefix of the height slot and closes after the squared
		// bracket. The inner root opens on the other side and closes before that bracket.
		eb.addTokenWith(ExprTags.sqrtStart, height, FormatMode.IfNotNaturalOrPI);
		eb.addSuperscript(2);
		eb.addToken(" + ");
		eb.addTokenWith("(", base, FormatMode.IfNotSimpleOrRoot);
		eb.addToken(" - ");
		eb.addTokenWith(ExprTags.sqrtStart, other, FormatMode.IfNotNaturalOrPI);
		eb.addSuperscript(2);
		eb.addTokenWith(" - ", height, FormatMode.IfNotNaturalOrPI);
		eb.addSuperscript(2);
		eb.addToken(ExprTags.sqrtEnd);
		eb.addToken(")");
		eb.addSuperscript(2);
		eb.addToken(ExprTags.sqrtEnd);

		// When h is given, base and other are also put, even if a or c is null, since HashMap
		// accepts null values. Without h, no value is substituted at all.
		HashMap<Integer, MathNode> varMap = null;
		if (h != null) {
			varMap = new HashMap<Integer, MathNode>();
			varMap.put(height, h);
			varMap.put(base, a);
			varMap.put(other, c);
		}
		return eb.build(varMap);
	}

	/**
	 * A fixed c² = a² + b² − 2·a·b·cos γ with nothing substituted. The left side is copied from
	 * the model's term for side c, and both sides in the product use IfNotSimpleOrRoot slots.
	 */
	public FormatState sideThirdLawOfCosines() {
		ExpressionBuilder eb = new ExpressionBuilder(this.model);

		eb.addFromToken(termAt(TriangleProperty.SideC.ordinal()));
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" = ", TriangleProperty.SideA.ordinal(), FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addTokenWith(" + ", TriangleProperty.SideB.ordinal(), FormatMode.IfNotNaturalOrPI);
		eb.addToken(ExprTags.powStart);
		eb.addToken("2");
		eb.addToken(ExprTags.powEnd);
		eb.addToken(" - ");
		eb.addToken("2");
		eb.addTokenWith("*", TriangleProperty.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addTokenWith("*", TriangleProperty.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
		eb.addToken("*");
		eb.addTokenAt(ExprTags.cosName, TriangleProperty.Gamma.ordinal());

		return eb.build(null);
	}
}
