/*
 * Builds display formulas for a rectangle's side lengths, area, perimeter, diagonal, and the
 * angles between the diagonal and each side. Each builder method creates an ExpressionBuilder on
 * the shared argument table, appends literal tokens, structural tags and quantity terms, then
 * calls build with an optional map from quantity ordinal to a known value. Quantities are keyed by
 * ParallelogramQuantity ordinals, the same keys that labels and buildTable use. Two builders (area
 * from sides, perimeter from sides) are built once and cached. The side builders are rebuilt on
 * every call because their layout depends on which side is asked for.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprTags;
import math.FormatSpan;
import math.ExpressionBuilder;
import math.MathNode;
import math.TrigFunction;

/**
 * Each zero-argument method delegates to its *With counterpart with null values, so the formula is
 * built with no substitutions.
 */
public class RectangleTask extends ExpressionFormatter {
	/**
	 * Built once on first use by sideAProductWith and reused afterwards, since its layout never
	 * depends on arguments.
	 */
	private ExpressionBuilder areaFormula;
	private ExpressionBuilder perimeterFormula;
	/**
	 * Overwritten on every buildSide call; it only holds the most recently built layout.
	 */
	private ExpressionBuilder sideFormula;
	private ExpressionBuilder otherSideFormula;

	/**
	 * Stores the inherited model and cache. Every builder here is created on this model, so it
	 * must have entries for the ParallelogramQuantity ordinals used below.
	 */
	public RectangleTask(ArgumentTable model, LinkedHashMap cache) {
		this.model = model;
		this.cache = cache;
	}


	/**
	 * The map is keyed by quantity ordinal and passed through Messages.translate. LinkedHashMap
	 * keeps the insertion order: side I, side II, area, perimeter, diagonal, then the two angles.
	 */
	public static LinkedHashMap labels() {
		LinkedHashMap labels = new LinkedHashMap();
		labels.put(ParallelogramQuantity.SideA.ordinal(), Messages.translate("Bok I"));
		labels.put(ParallelogramQuantity.SideB.ordinal(), Messages.translate("Bok II"));
		labels.put(ParallelogramQuantity.Area.ordinal(), Messages.translate("Pole"));
		labels.put(ParallelogramQuantity.Perimeter.ordinal(), Messages.translate("Obw\u00F3d"));
		labels.put(ParallelogramQuantity.Diagonal.ordinal(), Messages.translate(
				"Przek\u0105tna"));
		labels.put(ParallelogramQuantity.Alpha.ordinal(), Messages.translate(
				"K\u0105t mi\u0119dzy przek\u0105tn\u0105 a bokiem I"));
		labels.put(ParallelogramQuantity.Beta.ordinal(), Messages.translate(
				"K\u0105t mi\u0119dzy przek\u0105tn\u0105 a bokiem II"));
		return labels;
	}


	/**
	 * Registers one translated symbol per quantity with a colour and a MeasureKind. Both sides
	 * share one colour and both angles share another.
	 */
	public static ArgumentTable buildTable() {
		ArgumentTable model = new ArgumentTable();
		model.putTokensWithDefault(ParallelogramQuantity.SideA.ordinal(), new String[]{Messages.translate("a")},
			ColorPalette.orangeColor(), MeasureKind.Side
		);
		model.putTokensWithDefault(ParallelogramQuantity.SideB.ordinal(), new String[]{Messages.translate("b")},
			ColorPalette.orangeColor(), MeasureKind.Side
		);
		model.putTokensWithDefault(ParallelogramQuantity.Area.ordinal(), new String[]{Messages.translate("P")},
			ColorPalette.redColor(), MeasureKind.Area
		);
		model.putTokensWithDefault(ParallelogramQuantity.Perimeter.ordinal(), new String[]{Messages.translate("Obw")},
			ColorPalette.redFallbackColor(), MeasureKind.Area
		);

		model.putTokensWithDefault(ParallelogramQuantity.Diagonal.ordinal(), new String[]{Messages.translate("d")},
			ColorPalette.defaultBlueColor(), MeasureKind.Side
		);
		model.putTokensWithDefault(ParallelogramQuantity.Alpha.ordinal(), new String[]{Messages.translate("\u03b1")},
			ColorPalette.violetColor(), MeasureKind.Angle
		);
		model.putTokensWithDefault(ParallelogramQuantity.Beta.ordinal(), new String[]{Messages.translate("\u03b2")},
			ColorPalette.violetColor(), MeasureKind.Angle
		);
		return model;
	}


	public FormatState area() {
		return areaWith(null, null);
	}


	/**
	 * Formula for area from perimeter and diagonal, P = (Obw² − 4d²)/8. Since Obw² = 4(a+b)² = 4d²
	 * + 8ab, this gives ab. For a=3, b=4: Obw=14, d=5, (196 − 100)/8 = 12.
	 */
	public FormatState areaWith(MathNode perimeterValue, MathNode diagonalValue) {
		ExpressionBuilder task = new ExpressionBuilder(this.model);
		task.addFromToken(termAt(ParallelogramQuantity.Area.ordinal()));
		task.addToken(" = ");
		task.addToken(ExprTags.fractionStart);
		// The perimeter ordinal and format mode are attached to the token that opens the
		// numerator, so build can place a supplied perimeter value at this spot.
		task.addTokenWith(ExprTags.counterStart, ParallelogramQuantity.Perimeter.ordinal(),
				FormatSpan.FormatMode.IfNotNaturalOrPI
		);
		task.addToken(ExprTags.powStart);
		task.addToken("2");
		task.addToken(ExprTags.powEnd);
		task.addToken(" - ");
		task.addToken("4");
		task.addTokenWith("*", ParallelogramQuantity.Diagonal.ordinal(),
				FormatSpan.FormatMode.IfNotNaturalOrPI
		);
		task.addToken(ExprTags.powStart);
		task.addToken("2");
		task.addToken(ExprTags.powEnd);
		task.addToken(ExprTags.counterEnd);
		task.addToken(ExprTags.denominatorStart);
		task.addToken("8");
		task.addToken(ExprTags.denominatorEnd);
		task.addToken(ExprTags.fractionEnd);

		// The map stays null when neither value is given, and only the values that are non-null
		// are entered.
		HashMap<Integer, MathNode> replacements = null;
		if((perimeterValue != null) || (diagonalValue != null)) {
			replacements = new HashMap<>();
			if(perimeterValue != null) {
				replacements.put(ParallelogramQuantity.Perimeter.ordinal(), perimeterValue);
			}

			if(diagonalValue != null) {
				replacements.put(ParallelogramQuantity.Diagonal.ordinal(), diagonalValue);
			}
		}

		return task.build(replacements);
	}


	public FormatState sideAProduct() {
		return sideAProductWith(null, null);
	}


	/**
	 * Area as the product of the two sides, P = a·b. The cached builder is reused and only the
	 * substitution map changes between calls, so for a=3, b=4 it shows 12.
	 */
	public FormatState sideAProductWith(MathNode sideAValue, MathNode sideBValue) {
		if(this.areaFormula == null) {
			this.areaFormula = new ExpressionBuilder(this.model);
			this.areaFormula.addFromToken(termAt(ParallelogramQuantity.Area.ordinal()));
			this.areaFormula.addTokenWith(" = ", ParallelogramQuantity.SideA.ordinal(),
					FormatSpan.FormatMode.IfNotSimpleOrRoot
			);
			this.areaFormula.addTokenWith("*", ParallelogramQuantity.SideB.ordinal(),
					FormatSpan.FormatMode.IfNotSimpleOrRoot
			);
		}

		// Same null-or-partial map rule as in areaWith.
		HashMap<Integer, MathNode> replacements = null;
		if((sideAValue != null) || (sideBValue != null)) {
			replacements = new HashMap<>();
			if(sideAValue != null) {
				replacements.put(ParallelogramQuantity.SideA.ordinal(), sideAValue);
			}

			if(sideBValue != null) {
				replacements.put(ParallelogramQuantity.SideB.ordinal(), sideBValue);
			}
		}

		return this.areaFormula.build(replacements);
	}


	public FormatState diagonal() {
		return diagonalWith(null, null);
	}


	/**
	 * Diagonal from perimeter and area, d = √(Obw² − 8P)/2. For Obw=14, P=12: √(196 − 96)/2 = 10/2
	 * = 5.
	 */
	public FormatState diagonalWith(MathNode perimeterValue, MathNode areaValue) {
		ExpressionBuilder task = new ExpressionBuilder(this.model);
		task.addFromToken(termAt(ParallelogramQuantity.Diagonal.ordinal()));
		task.addToken(" = ");
		task.addToken(ExprTags.fractionStart);
		// The square root opens inside the numerator and closes before counterEnd, so only the
		// numerator sits under the root.
		task.addToken(ExprTags.counterStart);
		task.addTokenWith(ExprTags.sqrtStart, ParallelogramQuantity.Perimeter.ordinal(),
				FormatSpan.FormatMode.IfNotNaturalOrPI
		);
		task.addToken(ExprTags.powStart);
		task.addToken("2");
		task.addToken(ExprTags.powEnd);
		task.addToken(" - ");
		task.addToken("8");
		task.addTokenWith("*", ParallelogramQuantity.Area.ordinal(),
				FormatSpan.FormatMode.IfNotSimpleOrRoot
		);
		task.addToken(ExprTags.sqrtEnd);
		task.addToken(ExprTags.counterEnd);
		task.addToken(ExprTags.denominatorStart);
		task.addToken("2");
		task.addToken(ExprTags.denominatorEnd);
		task.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> replacements = null;
		if((perimeterValue != null) || (areaValue != null)) {
			replacements = new HashMap<>();
			if(perimeterValue != null) {
				replacements.put(ParallelogramQuantity.Perimeter.ordinal(), perimeterValue);
			}

			if(areaValue != null) {
				replacements.put(ParallelogramQuantity.Area.ordinal(), areaValue);
			}
		}

		return task.build(replacements);
	}



	public FormatState perimeter() {
		return perimeterWith(null, null);
	}


	/**
	 * Perimeter from diagonal and area, Obw = 2·√(d² + 2P), because (a+b)² = d² + 2ab. For d=5,
	 * P=12: 2·√49 = 14.
	 */
	public FormatState perimeterWith(MathNode diagonalValue, MathNode areaValue) {
		ExpressionBuilder task = new ExpressionBuilder(this.model);
		task.addFromToken(termAt(ParallelogramQuantity.Perimeter.ordinal()));
		task.addToken(" = ");
		task.addToken("2");
		task.addToken("*");
		task.addTokenWith(ExprTags.sqrtStart, ParallelogramQuantity.Diagonal.ordinal(),
				FormatSpan.FormatMode.IfNotNaturalOrPI
		);
		task.addToken(ExprTags.powStart);
		task.addToken("2");
		task.addToken(ExprTags.powEnd);
		task.addToken(" + ");
		task.addToken("2");
		task.addTokenWith("*", ParallelogramQuantity.Area.ordinal(),
				FormatSpan.FormatMode.IfNotSimpleOrRoot
		);
		task.addToken(ExprTags.sqrtEnd);

		HashMap<Integer, MathNode> replacements = null;
		if((diagonalValue != null) || (areaValue != null)) {
			replacements = new HashMap<>();
			if(diagonalValue != null) {
				replacements.put(ParallelogramQuantity.Diagonal.ordinal(), diagonalValue);
			}

			if(areaValue != null) {
				replacements.put(ParallelogramQuantity.Area.ordinal(), areaValue);
			}
		}

		return task.build(replacements);
	}


	public FormatState perimeterAlt() {
		return perimeterAltWith(null, null);
	}


	/**
	 * Perimeter from the two sides, 2a + 2b, cached like areaFormula. For a=3, b=4 the result is
	 * 14.
	 */
	public FormatState perimeterAltWith(MathNode sideAValue, MathNode sideBValue) {
		if(this.perimeterFormula == null) {
			this.perimeterFormula = new ExpressionBuilder(this.model);
			this.perimeterFormula.addFromToken(termAt(ParallelogramQuantity.Perimeter.ordinal()));
			this.perimeterFormula.addToken(" = ");
			this.perimeterFormula.addToken("2");
			this.perimeterFormula.addTokenWith("*", ParallelogramQuantity.SideA.ordinal(),
					FormatSpan.FormatMode.NotDisplay
			);
			this.perimeterFormula.addToken(" + ");
			this.perimeterFormula.addToken("2");
			this.perimeterFormula.addTokenWith("*", ParallelogramQuantity.SideB.ordinal(),
					FormatSpan.FormatMode.NotDisplay
			);
		}

		HashMap<Integer, MathNode> replacements = null;
		if((sideAValue != null) || (sideBValue != null)) {
			replacements = new HashMap<>();
			if(sideAValue != null) {
				replacements.put(ParallelogramQuantity.SideA.ordinal(), sideAValue);
			}

			if(sideBValue != null) {
				replacements.put(ParallelogramQuantity.SideB.ordinal(), sideBValue);
			}
		}

		return this.perimeterFormula.build(replacements);
	}


	public FormatState alpha(int sideArgument) {
		return alphaWith(sideArgument, null, null);
	}


	/**
	 * Passes withTangent=false, so the angle is always shown inside a tg(...) token rather than as
	 * a precomputed tangent.
	 */
	public FormatState alphaWith(int sideArgument, MathNode areaValue, MathNode angleValue) {
		return computeAngle(sideArgument, areaValue, angleValue, false);
	}


	public FormatState computeAngle(
		int sideArgument,
		MathNode areaValue,
		MathNode angleValue,
		boolean withTangent
	) {
		ParallelogramQuantity angleArgument;
		if(sideArgument == ParallelogramQuantity.SideA.ordinal()) {
			angleArgument = ParallelogramQuantity.Alpha;
		} else {
			angleArgument = ParallelogramQuantity.Beta;
		}

		// when requested, substitute the tangent of the angle directly if it can be computed
		MathNode angleMathNode = angleValue;
		boolean tangent = false;
		// When a tangent node is produced it replaces the raw angle as the substitution. If negate
		// returns null, the raw angle is restored and the tg token path is used instead.
		if(withTangent && (angleValue != null)) {
			CompositeExpression radians = TrigFunction.degreesToRadians(angleValue);
			angleMathNode = new TrigFunction(TrigFunction.TrigKind.Tg, radians).negate();
			if(angleMathNode != null) {
				tangent = true;
			} else {
				angleMathNode = angleValue;
			}
		}

		ExpressionBuilder task = new ExpressionBuilder(this.model);
		task.addFromToken(termAt(sideArgument));
		task.addToken(" = ");
		task.addToken(ExprTags.sqrtStart);
		task.addToken(ExprTags.fractionStart);
		task.addTokenWith(ExprTags.counterStart, ParallelogramQuantity.Area.ordinal(),
				FormatSpan.FormatMode.NotDisplay
		);
		task.addToken(ExprTags.counterEnd);
		// With a precomputed tangent, the angle slot sits directly on the denominator. Otherwise
		// the slot is attached to the tg name token inside the denominator.
		if(tangent) {
			task.addTokenWith(ExprTags.denominatorStart, angleArgument.ordinal(),
					FormatSpan.FormatMode.IfNotSimpleOrRoot
			);
		} else {
			task.addToken(ExprTags.denominatorStart);
			task.addTokenWith(ExprTags.tgName, angleArgument.ordinal(),
					FormatSpan.FormatMode.NotDisplay
			);
		}

		task.addToken(ExprTags.denominatorEnd);
		task.addToken(ExprTags.fractionEnd);
		task.addToken(ExprTags.sqrtEnd);

		HashMap<Integer, MathNode> replacements = null;
		// angleMathNode is non-null whenever angleValue is, so the map holds the angle slot under
		// the chosen angle's ordinal.
		if((areaValue != null) || (angleMathNode != null)) {
			replacements = new HashMap<>();
			if(areaValue != null) {
				replacements.put(ParallelogramQuantity.Area.ordinal(), areaValue);
			}

			if(angleMathNode != null) {
				replacements.put(angleArgument.ordinal(), angleMathNode);
			}
		}

		return task.build(replacements);
	}


	public FormatState side(int sideArgument) {
		return buildSide(sideArgument, null, null);
	}


	/**
	 * Side from area and the other side, side = P / other. Here sideValue is the other side's
	 * value and is keyed under otherSide, not under sideArgument. For P=12 and other side 4, the
	 * result is 3.
	 */
	public FormatState buildSide(int sideArgument, MathNode areaValue, MathNode sideValue) {
		ParallelogramQuantity otherSide;
		if(sideArgument == ParallelogramQuantity.SideA.ordinal()) {
			otherSide = ParallelogramQuantity.SideB;
		} else {
			otherSide = ParallelogramQuantity.SideA;
		}

		// The builder is rebuilt because the numerator and denominator slots depend on which side
		// was requested.
		this.sideFormula = new ExpressionBuilder(this.model);
		this.sideFormula.addFromToken(termAt(sideArgument));
		this.sideFormula.addToken(" = ");
		this.sideFormula.addToken(ExprTags.fractionStart);
		this.sideFormula.addTokenWith(ExprTags.counterStart, ParallelogramQuantity.Area.ordinal(),
				FormatSpan.FormatMode.NotDisplay
		);
		this.sideFormula.addToken(ExprTags.counterEnd);
		this.sideFormula.addTokenWith(ExprTags.denominatorStart, otherSide.ordinal(),
				FormatSpan.FormatMode.NotDisplay
		);
		this.sideFormula.addToken(ExprTags.denominatorEnd);
		this.sideFormula.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> replacements = null;
		if((areaValue != null) || (sideValue != null)) {
			replacements = new HashMap<>();
			if(areaValue != null) {
				replacements.put(ParallelogramQuantity.Area.ordinal(), areaValue);
			}

			if(sideValue != null) {
				replacements.put(otherSide.ordinal(), sideValue);
			}
		}

		return this.sideFormula.build(replacements);
	}


	public FormatState otherSide(int sideArgument) {
		return buildOtherSide(sideArgument, null, null);
	}


	/**
	 * Side from perimeter and the other side, side = (Obw − 2·other)/2. For Obw=14 and other side
	 * 4: (14 − 8)/2 = 3.
	 */
	public FormatState buildOtherSide(int sideArgument, MathNode perimeterValue, MathNode sideValue) {
		ParallelogramQuantity otherSide;
		if(sideArgument == ParallelogramQuantity.SideA.ordinal()) {
			otherSide = ParallelogramQuantity.SideB;
		} else {
			otherSide = ParallelogramQuantity.SideA;
		}

		this.otherSideFormula = new ExpressionBuilder(this.model);
		this.otherSideFormula.addFromToken(termAt(sideArgument));
		this.otherSideFormula.addToken(" = ");
		this.otherSideFormula.addToken(ExprTags.fractionStart);
		this.otherSideFormula.addTokenWith(ExprTags.counterStart, ParallelogramQuantity.Perimeter.ordinal(),
				FormatSpan.FormatMode.NotDisplay
		);
		this.otherSideFormula.addToken(" - ");
		this.otherSideFormula.addToken("2");
		// The other side's slot is attached to the multiplication sign after the literal 2, so a
		// substituted value appears as the factor.
		this.otherSideFormula.addTokenWith("*", otherSide.ordinal(),
				FormatSpan.FormatMode.NotDisplay
		);
		this.otherSideFormula.addToken(ExprTags.counterEnd);
		this.otherSideFormula.addToken(ExprTags.denominatorStart);
		this.otherSideFormula.addToken("2");
		this.otherSideFormula.addToken(ExprTags.denominatorEnd);
		this.otherSideFormula.addToken(ExprTags.fractionEnd);

		HashMap<Integer, MathNode> replacements = null;
		if((perimeterValue != null) || (sideValue != null)) {
			replacements = new HashMap<>();
			if(perimeterValue != null) {
				replacements.put(ParallelogramQuantity.Perimeter.ordinal(), perimeterValue);
			}

			// As in buildSide, sideValue stands for the other side, not the side being computed.
			if(sideValue != null) {
				replacements.put(otherSide.ordinal(), sideValue);
			}
		}

		return this.otherSideFormula.build(replacements);
	}
}
