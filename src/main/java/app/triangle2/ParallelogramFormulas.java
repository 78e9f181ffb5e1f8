/*
 * Builds display formulas for parallelogram relations (area, diagonals, height, side, neighbouring
 * angle) as token sequences over the inherited argument table, with every slot keyed by a
 * PolygonQuantity ordinal. Each getX method forwards to its getXWith twin with null arguments. The
 * twin builds its math.ExpressionFormatter once, keeps it in a field and calls build with a map of
 * only the non-null arguments, or with null when there are none. The neighbouring-angle formula is
 * the exception and is rebuilt on every call. Side and perimeter formulas are delegated to a
 * lazily created SquareFormulas whose table reuses this table's area, side and perimeter terms.
 * The static getLabels and createDefinitions describe the same ordinals as labels and as symbol,
 * colour and measure definitions.
 */
package app.triangle2;

import static math.ExprTags.*;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.ExpressionFormatter;
import app.formula.MeasureKind;
import i18n.Messages;
import math.FormatSpan.FormatMode;
import math.MathNode;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ParallelogramFormulas extends ExpressionFormatter
{
	/**
	 * Created on the first getSummary call and shared by both summary delegations afterwards.
	 */
	SquareFormulas summaryFormulas;
	/**
	 * Each formatter field stays null until its getter first runs, then holds the built token
	 * sequence for reuse on every later call. supplementaryAngle is overwritten on every call
	 * instead.
	 */
	math.ExpressionFormatter areaBySideHeight;
	math.ExpressionFormatter areaByDiagonals;
	math.ExpressionFormatter diagonal2Formula;
	math.ExpressionFormatter diagonal1Formula;
	math.ExpressionFormatter sideFromAreaAndHeight;
	math.ExpressionFormatter heightFromAreaAndSide;
	math.ExpressionFormatter supplementaryAngle;
	math.ExpressionFormatter sideFromAreaAndAlpha;
	math.ExpressionFormatter areaBySidesAndAlpha;

	/**
	 * Stores the table and cache in inherited fields. Formatters read model only when first built,
	 * so the table should be complete before any getter is called.
	 */
	public ParallelogramFormulas(ArgumentTable table, LinkedHashMap cache)
	{
		this.model = table;
		this.cache = cache;
	}

	/**
	 * Keys are PolygonQuantity ordinals, and LinkedHashMap keeps insertion order: side, height,
	 * area, perimeter, the two diagonals, then the two angles. Texts come from Messages.get.
	 */
	public static LinkedHashMap getLabels()
	{
		LinkedHashMap labels = new LinkedHashMap();

		labels.put(PolygonQuantity.Side.ordinal(), Messages.get("Bok"));
		labels.put(PolygonQuantity.Height.ordinal(), Messages.get("Wysokość"));
		labels.put(PolygonQuantity.Area.ordinal(), Messages.get("Pole"));
		labels.put(PolygonQuantity.Perimeter.ordinal(), Messages.get("Obwód"));
		labels.put(PolygonQuantity.Diagonal1.ordinal(), Messages.get("Dłuższa przekątna"));
		labels.put(PolygonQuantity.Diagonal2.ordinal(), Messages.get("Krótsza przekątna"));
		labels.put(PolygonQuantity.Alpha.ordinal(), Messages.get("Kąt I"));
		labels.put(PolygonQuantity.Beta.ordinal(), Messages.get("Kąt II"));
		return labels;
	}

	/**
	 * Registers each quantity at its ordinal with a localized symbol, a colour and a MeasureKind.
	 * Both diagonals share one colour, as do both angles.
	 */
	public static ArgumentTable createDefinitions()
	{
		ArgumentTable table = new ArgumentTable();
		table.putTokensWithDefault(PolygonQuantity.Side.ordinal(), new String[] { Messages.get("a") }, ColorPalette.orangeColor(),
				MeasureKind.Side);
		table.putTokensWithDefault(PolygonQuantity.Height.ordinal(), new String[] { Messages.get("h") },
				ColorPalette.lightBlueColor(), MeasureKind.Side);
		table.putTokensWithDefault(PolygonQuantity.Area.ordinal(), new String[] { Messages.get("P") }, ColorPalette.redColor(),
				MeasureKind.Area);
		table.putTokensWithDefault(PolygonQuantity.Perimeter.ordinal(), new String[] { Messages.get("Obw") },
				ColorPalette.redFallbackColor(), MeasureKind.Area);

		table.putTokensWithDefault(PolygonQuantity.Diagonal1.ordinal(), new String[] { Messages.get("d\u2081") },
				ColorPalette.defaultBlueColor(), MeasureKind.Side);
		table.putTokensWithDefault(PolygonQuantity.Diagonal2.ordinal(), new String[] { Messages.get("d\u2082") },
				ColorPalette.defaultBlueColor(), MeasureKind.Side);
		table.putTokensWithDefault(PolygonQuantity.Alpha.ordinal(), new String[] { Messages.get("α") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		table.putTokensWithDefault(PolygonQuantity.Beta.ordinal(), new String[] { Messages.get("β") },
				ColorPalette.violetColor(), MeasureKind.Angle);
		return table;
	}

	public FormatState getSupplementaryAngle(int outputIndex)
	{
		return getSupplementaryAngleWith(outputIndex, null);
	}

	/**
	 * Any outputIndex other than Alpha's ordinal selects Alpha as the other angle. For Beta's
	 * ordinal the result reads β = 180 - α, and argument fills the α slot. For Alpha's ordinal it
	 * reads α = 180 - β.
	 */
	public FormatState getSupplementaryAngleWith(int outputIndex, MathNode argument)
	{
		// Neighbouring angles of a parallelogram add up to 180 degrees
		PolygonQuantity complementary = PolygonQuantity.Alpha;
		if (outputIndex == PolygonQuantity.Alpha.ordinal())
		{
			complementary = PolygonQuantity.Beta;
		}
		int complementaryIndex = complementary.ordinal();

		// Rebuilt here rather than cached, because both the left-hand term and the referenced
		// angle depend on outputIndex. A cached formatter would keep the first caller's angle.
		supplementaryAngle = new math.ExpressionFormatter(model);
		supplementaryAngle.addFromToken(termAt(outputIndex));
		supplementaryAngle.addToken(" = ");
		supplementaryAngle.addTokenWith("180 - ", complementaryIndex, FormatMode.NotDisplay);

		// Passes null rather than an empty map when there is nothing to substitute. Otherwise the
		// only key is the other angle's ordinal.
		HashMap map = null;
		if (argument != null)
		{
			map = new HashMap();
			map.put(complementaryIndex, argument);
		}
		return supplementaryAngle.build(map);
	}

	public FormatState getAreaByDiagonals()
	{
		return getAreaByDiagonalsWith(null, null);
	}

	/**
	 * Lays out P = d1*d2 / 2, with the product in the numerator and 2 in the denominator. For d1 =
	 * 6 and d2 = 4 it reads 6*4 over 2, i.e. 12.
	 */
	public FormatState getAreaByDiagonalsWith(MathNode d1Argument, MathNode d2Argument)
	{
		if (areaByDiagonals == null)
		{
			areaByDiagonals = new math.ExpressionFormatter(model);
			areaByDiagonals.addFromToken(termAt(PolygonQuantity.Area.ordinal()));
			areaByDiagonals.addToken(" = ");
			areaByDiagonals.addToken(fractionStart);
			areaByDiagonals.addTokenWith(counterStart, PolygonQuantity.Diagonal1.ordinal(), FormatMode.IfNotSimpleOrRoot);
			areaByDiagonals.addTokenWith("*", PolygonQuantity.Diagonal2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			areaByDiagonals.addToken(counterEnd);
			areaByDiagonals.addToken(denominatorStart);
			areaByDiagonals.addToken("2");
			areaByDiagonals.addToken(denominatorEnd);
			areaByDiagonals.addToken(fractionEnd);
		}

		HashMap map = null;
		// A null argument keeps its key out of the map, so either diagonal can be supplied on its
		// own. The map is created only if at least one argument is given.
		if (d1Argument != null || d2Argument != null)
		{
			map = new HashMap();
			if (d1Argument != null)
			{
				map.put(PolygonQuantity.Diagonal1.ordinal(), d1Argument);
			}
			if (d2Argument != null)
			{
				map.put(PolygonQuantity.Diagonal2.ordinal(), d2Argument);
			}
		}
		return areaByDiagonals.build(map);
	}

	public FormatState getAreaBySidesAndAlpha()
	{
		return getAreaBySidesAndAlphaWith(null, null);
	}

	/**
	 * Lays out P = a² · sin α, which gives the area of a parallelogram with two equal sides a. For
	 * a = 3 and α = 30° that is 9 · 0.5 = 4.5.
	 */
	public FormatState getAreaBySidesAndAlphaWith(MathNode sideArgument, MathNode alphaArgument)
	{
		if (areaBySidesAndAlpha == null)
		{
			areaBySidesAndAlpha = new math.ExpressionFormatter(model);
			areaBySidesAndAlpha.addFromToken(termAt(PolygonQuantity.Area.ordinal()));
			// The side slot rides on the " = " token so that the power tokens that follow raise it
			// to 2.
			areaBySidesAndAlpha.addTokenWith(" = ", PolygonQuantity.Side.ordinal(), FormatMode.IfNotNaturalOrPI);
			areaBySidesAndAlpha.addToken(powStart);
			areaBySidesAndAlpha.addToken("2");
			areaBySidesAndAlpha.addToken(powEnd);

			areaBySidesAndAlpha.addToken("*");
			// addTokenAt ties the α slot to the sine token, so a substituted angle becomes its
			// argument.
			areaBySidesAndAlpha.addTokenAt(sinName, PolygonQuantity.Alpha.ordinal());
		}

		HashMap map = null;
		if (sideArgument != null || alphaArgument != null)
		{
			map = new HashMap();
			if (sideArgument != null)
			{
				map.put(PolygonQuantity.Side.ordinal(), sideArgument);
			}
			if (alphaArgument != null)
			{
				map.put(PolygonQuantity.Alpha.ordinal(), alphaArgument);
			}
		}
		return areaBySidesAndAlpha.build(map);
	}

	public FormatState getAreaBySideHeight()
	{
		return getAreaBySideHeightWith(null, null);
	}

	/**
	 * Lays out P = a*h. For a = 5 and h = 3 it reads 5*3, i.e. 15.
	 */
	public FormatState getAreaBySideHeightWith(MathNode sideArgument, MathNode heightArgument)
	{
		if (areaBySideHeight == null)
		{
			areaBySideHeight = new math.ExpressionFormatter(model);
			areaBySideHeight.addFromToken(termAt(PolygonQuantity.Area.ordinal()));
			areaBySideHeight.addTokenWith(" = ", PolygonQuantity.Side.ordinal(), FormatMode.IfNotSimpleOrRoot);
			areaBySideHeight.addTokenWith("*", PolygonQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
		}

		HashMap map = null;
		if (sideArgument != null || heightArgument != null)
		{
			map = new HashMap();
			if (sideArgument != null)
			{
				map.put(PolygonQuantity.Side.ordinal(), sideArgument);
			}
			if (heightArgument != null)
			{
				map.put(PolygonQuantity.Height.ordinal(), heightArgument);
			}
		}
		return areaBySideHeight.build(map);
	}

	public FormatState getDiagonal1Formula()
	{
		return getDiagonal1FormulaWith(null, null);
	}

	/**
	 * Lays out d1 = 2P / d2, which follows from P = d1*d2/2. For P = 12 and d2 = 4 it gives 24/4 =
	 * 6. Only the area and d2 keys are ever substituted.
	 */
	public FormatState getDiagonal1FormulaWith(MathNode areaArgument, MathNode d2Argument)
	{
		if (diagonal1Formula == null)
		{
			diagonal1Formula = new math.ExpressionFormatter(model);
			diagonal1Formula.addFromToken(termAt(PolygonQuantity.Diagonal1.ordinal()));
			diagonal1Formula.addToken(" = ");
			diagonal1Formula.addToken(fractionStart);
			diagonal1Formula.addToken(counterStart);
			diagonal1Formula.addToken("2");
			diagonal1Formula.addTokenWith("*", PolygonQuantity.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
			diagonal1Formula.addToken(counterEnd);
			diagonal1Formula.addTokenWith(denominatorStart, PolygonQuantity.Diagonal2.ordinal(), FormatMode.NotDisplay);
			diagonal1Formula.addToken(denominatorEnd);
			diagonal1Formula.addToken(fractionEnd);
		}

		HashMap map = null;
		if (areaArgument != null || d2Argument != null)
		{
			map = new HashMap();
			if (areaArgument != null)
			{
				map.put(PolygonQuantity.Area.ordinal(), areaArgument);
			}
			if (d2Argument != null)
			{
				map.put(PolygonQuantity.Diagonal2.ordinal(), d2Argument);
			}
		}

		return diagonal1Formula.build(map);
	}

	public FormatState getDiagonal2Formula()
	{
		return getDiagonal2FormulaWith(null, null);
	}

	/**
	 * Mirror of the d1 formula with the diagonals swapped: d2 = 2P / d1. For P = 12 and d1 = 6 it
	 * gives 4.
	 */
	public FormatState getDiagonal2FormulaWith(MathNode areaArgument, MathNode d1Argument)
	{
		if (diagonal2Formula == null)
		{
			diagonal2Formula = new math.ExpressionFormatter(model);
			diagonal2Formula.addFromToken(termAt(PolygonQuantity.Diagonal2.ordinal()));
			diagonal2Formula.addToken(" = ");
			diagonal2Formula.addToken(fractionStart);
			diagonal2Formula.addToken(counterStart);
			diagonal2Formula.addToken("2");
			diagonal2Formula.addTokenWith("*", PolygonQuantity.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
			diagonal2Formula.addToken(counterEnd);
			diagonal2Formula.addTokenWith(denominatorStart, PolygonQuantity.Diagonal1.ordinal(), FormatMode.NotDisplay);
			diagonal2Formula.addToken(denominatorEnd);
			diagonal2Formula.addToken(fractionEnd);
		}

		HashMap map = null;
		if (areaArgument != null || d1Argument != null)
		{
			map = new HashMap();
			if (areaArgument != null)
			{
				map.put(PolygonQuantity.Area.ordinal(), areaArgument);
			}
			if (d1Argument != null)
			{
				map.put(PolygonQuantity.Diagonal1.ordinal(), d1Argument);
			}
		}

		return diagonal2Formula.build(map);
	}

	public FormatState getSideFromSummary()
	{
		return getSideFromSummaryWith(null);
	}

	/**
	 * Delegates to the shared SquareFormulas, so the side-from-perimeter formula is written with
	 * this table's side and perimeter symbols.
	 */
	public FormatState getSideFromSummaryWith(MathNode argument)
	{
		return getSummary().sideByPerimeterFormulaWith(argument);
	}

	public FormatState getPerimeterFromSummary()
	{
		return getPerimeterFromSummaryWith(null);
	}

	/**
	 * Perimeter from side also comes from SquareFormulas; argument is handed through unchanged.
	 */
	public FormatState getPerimeterFromSummaryWith(MathNode argument)
	{
		return getSummary().perimeterBySideFormulaWith(argument);
	}

	/**
	 * On first use, copies this table's area, side and perimeter terms into a fresh SquareFormulas
	 * table at the matching SquareQuantity ordinals, so delegated formulas display the same
	 * symbols and styling. Later changes to this table do not reach the copy.
	 */
	public SquareFormulas getSummary()
	{
		if (summaryFormulas == null)
		{
			ArgumentTable table = SquareFormulas.buildTable();

			table.copyToIndex(SquareQuantity.Area.ordinal(), termAt(PolygonQuantity.Area.ordinal()));
			table.copyToIndex(SquareQuantity.Side.ordinal(), termAt(PolygonQuantity.Side.ordinal()));
			table.copyToIndex(SquareQuantity.Perimeter.ordinal(),
					termAt(PolygonQuantity.Perimeter.ordinal()));
			summaryFormulas = new SquareFormulas(table);
		}
		return summaryFormulas;
	}

	public FormatState getHeightFromArea()
	{
		return getHeightFromAreaWith(null, null);
	}

	/**
	 * Lays out h = P / a, the area formula solved for height. For P = 15 and a = 5 it gives 3.
	 */
	public FormatState getHeightFromAreaWith(MathNode areaArgument, MathNode sideArgument)
	{
		if (heightFromAreaAndSide == null)
		{
			heightFromAreaAndSide = new math.ExpressionFormatter(model);
			heightFromAreaAndSide.addFromToken(termAt(PolygonQuantity.Height.ordinal()));
			heightFromAreaAndSide.addToken(" = ");
			heightFromAreaAndSide.addToken(fractionStart);
			heightFromAreaAndSide.addTokenWith(counterStart, PolygonQuantity.Area.ordinal(), FormatMode.NotDisplay);
			heightFromAreaAndSide.addToken(counterEnd);
			heightFromAreaAndSide.addTokenWith(denominatorStart, PolygonQuantity.Side.ordinal(), FormatMode.NotDisplay);
			heightFromAreaAndSide.addToken(denominatorEnd);
			heightFromAreaAndSide.addToken(fractionEnd);
		}

		HashMap map = null;
		if (areaArgument != null || sideArgument != null)
		{
			map = new HashMap();
			if (areaArgument != null)
			{
				map.put(PolygonQuantity.Area.ordinal(), areaArgument);
			}
			if (sideArgument != null)
			{
				map.put(PolygonQuantity.Side.ordinal(), sideArgument);
			}
		}
		return heightFromAreaAndSide.build(map);
	}

	public FormatState getSideFromAreaAndHeight()
	{
		return getSideFromAreaAndHeightWith(null, null);
	}

	/**
	 * Lays out a = P / h, the area formula solved for the side. For P = 15 and h = 3 it gives 5.
	 */
	public FormatState getSideFromAreaAndHeightWith(MathNode areaArgument, MathNode heightArgument)
	{
		if (sideFromAreaAndHeight == null)
		{
			sideFromAreaAndHeight = new math.ExpressionFormatter(model);
			sideFromAreaAndHeight.addFromToken(termAt(PolygonQuantity.Side.ordinal()));
			sideFromAreaAndHeight.addToken(" = ");
			sideFromAreaAndHeight.addToken(fractionStart);
			sideFromAreaAndHeight.addTokenWith(counterStart, PolygonQuantity.Area.ordinal(), FormatMode.NotDisplay);
			sideFromAreaAndHeight.addToken(counterEnd);
			sideFromAreaAndHeight.addTokenWith(denominatorStart, PolygonQuantity.Height.ordinal(), FormatMode.NotDisplay);
			sideFromAreaAndHeight.addToken(denominatorEnd);
			sideFromAreaAndHeight.addToken(fractionEnd);
		}

		HashMap map = null;
		if (areaArgument != null || heightArgument != null)
		{
			map = new HashMap();
			if (areaArgument != null)
			{
				map.put(PolygonQuantity.Area.ordinal(), areaArgument);
			}
			if (heightArgument != null)
			{
				map.put(PolygonQuantity.Height.ordinal(), heightArgument);
			}
		}
		return sideFromAreaAndHeight.build(map);
	}

	public FormatState getSideFromAreaAndAlpha()
	{
		return getSideFromAreaAndAlphaWith(null, null);
	}

	/**
	 * Lays out a = √(P / sin α), which inverts P = a² · sin α. For P = 4.5 and α = 30° it gives
	 * √(4.5 / 0.5) = √9 = 3.
	 */
	public FormatState getSideFromAreaAndAlphaWith(MathNode areaArgument, MathNode alphaArgument)
	{
		if (sideFromAreaAndAlpha == null)
		{
			sideFromAreaAndAlpha = new math.ExpressionFormatter(model);
			sideFromAreaAndAlpha.addFromToken(termAt(PolygonQuantity.Side.ordinal()));
			sideFromAreaAndAlpha.addToken(" = ");
			// The root opens before the fraction and closes after it, so the whole quotient sits
			// under the root.
			sideFromAreaAndAlpha.addToken(sqrtStart);
			sideFromAreaAndAlpha.addToken(fractionStart);

			sideFromAreaAndAlpha.addTokenWith(counterStart, PolygonQuantity.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
			sideFromAreaAndAlpha.addToken(counterEnd);
			sideFromAreaAndAlpha.addToken(denominatorStart);
			// The sine token carries the α slot in the denominator, matching the area-by-sides
			// layout.
			sideFromAreaAndAlpha.addTokenAt(sinName, PolygonQuantity.Alpha.ordinal());
			sideFromAreaAndAlpha.addToken(denominatorEnd);
			sideFromAreaAndAlpha.addToken(fractionEnd);
			sideFromAreaAndAlpha.addToken(sqrtEnd);
		}

		HashMap map = null;
		if (areaArgument != null || alphaArgument != null)
		{
			map = new HashMap();
			if (areaArgument != null)
			{
				map.put(PolygonQuantity.Area.ordinal(), areaArgument);
			}
			if (alphaArgument != null)
			{
				map.put(PolygonQuantity.Alpha.ordinal(), alphaArgument);
			}
		}
		return sideFromAreaAndAlpha.build(map);
	}
}
