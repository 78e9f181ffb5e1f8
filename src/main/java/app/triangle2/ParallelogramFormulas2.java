/*
 * Builds display formulas for a parallelogram. Each build method writes the target term, an equals
 * sign and a right-hand side as a token stream on a fresh formatter over the inherited model. It
 * then calls build with a map from ParallelogramProperty ordinals to the values to substitute.
 * Each get method is the symbolic version and passes null for every value. Fractions are written
 * as paired ExprTags start and end tokens, so the counter and denominator sections must each be
 * closed, in that order, before fractionEnd. The static getLabels and createDefinitions supply,
 * under those same ordinals, the translated labels and the symbol, colour and measure kind of each
 * property.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan;
import math.MathNode;
import math.TrigFunction;

/**
 * The superclass is named in full because the simple name ExpressionFormatter is imported from
 * math and refers to the builder each method creates.
 */
public class ParallelogramFormulas2 extends app.formula.ExpressionFormatter
{
	public ParallelogramFormulas2(ArgumentTable definitions, LinkedHashMap<Integer, MathNode> model)
	{
	    // The ArgumentTable goes into the inherited model field and the map into cache; every
	    // builder below is created on model.
	    this.model = definitions;
	    this.cache = model;
	}

    /**
     * Returns a new insertion-ordered map from property ordinal to translated label, so callers
     * iterate in the order of these puts.
     */
    public static LinkedHashMap<Integer, String> getLabels()
    {
	    LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(ParallelogramProperty.SideA.ordinal(), Messages.translate("Bok I"));
        map.put(ParallelogramProperty.SideB.ordinal(), Messages.translate("Bok II"));
        map.put(ParallelogramProperty.Area.ordinal(), Messages.translate("Pole"));
        map.put(ParallelogramProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
        map.put(ParallelogramProperty.Diagonal1.ordinal(), Messages.translate("Przekątna I"));
        map.put(ParallelogramProperty.Diagonal2.ordinal(), Messages.translate("Przekątna II"));
	    // Alpha and Beta share one translated phrase and differ only by the roman suffix, which is
	    // appended after translation and so is not translated itself.
	    map.put(ParallelogramProperty.Alpha.ordinal(), Messages.translate("Kąt między bokami") + " I");
        map.put(ParallelogramProperty.Beta.ordinal(), Messages.translate("Kąt między bokami") + " II");
        map.put(ParallelogramProperty.Gamma.ordinal(), Messages.translate("Kąt między bokami I i II"));
        return map;
    }

    /**
     * Registers, for each of the nine properties, its translated symbol, a ColorPalette colour and
     * its MeasureKind under the property ordinal, the same keys the builders pass to termAt and
     * addTokenWith.
     */
    public static ArgumentTable createDefinitions()
    {
	    ArgumentTable definitions = new ArgumentTable();
	    definitions.putTokensWithDefault(ParallelogramProperty.SideA.ordinal(), new String[]{ Messages.translate("a") }, ColorPalette.orangeColor(), MeasureKind.Side);
	    definitions.putTokensWithDefault(ParallelogramProperty.SideB.ordinal(), new String[]{ Messages.translate("b") }, ColorPalette.orangeColor(), MeasureKind.Side);
		definitions.putTokensWithDefault(ParallelogramProperty.Diagonal1.ordinal(), new String[]{ Messages.translate("d₁") }, ColorPalette.defaultBlueColor(), MeasureKind.Side);
		definitions.putTokensWithDefault(ParallelogramProperty.Diagonal2.ordinal(), new String[]{ Messages.translate("d₂") }, ColorPalette.defaultBlueColor(), MeasureKind.Side);
	    definitions.putTokensWithDefault(ParallelogramProperty.Area.ordinal(), new String[]{ Messages.translate("P") }, ColorPalette.redColor(), MeasureKind.Area);
	    definitions.putTokensWithDefault(ParallelogramProperty.Perimeter.ordinal(), new String[]{ Messages.translate("Obw") }, ColorPalette.redFallbackColor(), MeasureKind.Area);
	    definitions.putTokensWithDefault(ParallelogramProperty.Alpha.ordinal(), new String[]{ Messages.translate("α") }, ColorPalette.violetColor(), MeasureKind.Angle);
	    definitions.putTokensWithDefault(ParallelogramProperty.Beta.ordinal(), new String[]{ Messages.translate("β") }, ColorPalette.violetColor(), MeasureKind.Angle);
	    definitions.putTokensWithDefault(ParallelogramProperty.Gamma.ordinal(), new String[]{ Messages.translate("γ") }, ColorPalette.violetColor(), MeasureKind.Angle);
	    return definitions;
    }

    /**
     * Symbolic form: both values are null, so build receives a null argument map.
     */
    public FormatState getAngleFormula(int angleIndex)
    {
        return buildAngleFormula(angleIndex, null, null);
    }
    /**
     * The angle named by angleIndex is expressed through the other two angles, which are chosen
     * first because both the tokens and the argument map refer to their slots.
     */
    public FormatState buildAngleFormula(int angleIndex, MathNode alphaValue, MathNode betaValue)
    {
        // These hold the slots of the two other angles; any angleIndex other than Alpha, Beta or
        // Gamma leaves both at -1.
        int sumAngleIndex1 = -1;
        int sumAngleIndex2 = -1;
        if (angleIndex == ParallelogramProperty.Alpha.ordinal())
	    {
            sumAngleIndex1 = ParallelogramProperty.Beta.ordinal();
            sumAngleIndex2 = ParallelogramProperty.Gamma.ordinal();
        }
        else if (angleIndex == ParallelogramProperty.Beta.ordinal())
        {
            sumAngleIndex1 = ParallelogramProperty.Alpha.ordinal();
            sumAngleIndex2 = ParallelogramProperty.Gamma.ordinal();
        }
        else if (angleIndex == ParallelogramProperty.Gamma.ordinal())
        {
            sumAngleIndex1 = ParallelogramProperty.Alpha.ordinal();
            sumAngleIndex2 = ParallelogramProperty.Beta.ordinal();
        }
        ExpressionFormatter b = new ExpressionFormatter(model);
        b.addFromToken(termAt(angleIndex));
	    b.addToken(" = ");
	    // Gamma is written as (360 − first − second)/2; for example 100 and 100 give (360 − 100 −
	    // 100)/2 = 80.
	    if (angleIndex == ParallelogramProperty.Gamma.ordinal())
	    {
            b.addToken(ExprTags.fractionStart);
            b.addToken(ExprTags.counterStart);
            b.addToken("360");
            b.addTokenWith(" - ", sumAngleIndex1, FormatSpan.FormatMode.IfNotSimpleOrRoot);
		    b.addTokenWith(" - ", sumAngleIndex2, FormatSpan.FormatMode.IfNotSimpleOrRoot);
            b.addToken(ExprTags.counterEnd);
            b.addToken(ExprTags.denominatorStart);
		    b.addToken("2");
            b.addToken(ExprTags.denominatorEnd);
            b.addToken(ExprTags.fractionEnd);
	    }
	    else
	    {
		    // Alpha and Beta use 360 − first − 2·second, where the second angle is Gamma in both
		    // cases; for Alpha with β = 80 and γ = 100 this reads 360 − 80 − 2·100 = 80.
		    b.addToken("360");
		    b.addTokenWith(" - ", sumAngleIndex1, FormatSpan.FormatMode.IfNotSimpleOrRoot);
			b.addToken(" - ");
		    b.addToken("2");
		    b.addTokenWith("*", sumAngleIndex2, FormatSpan.FormatMode.IfNotSimpleOrRoot);
	    }
	    // Whatever angleIndex is, alphaValue fills the first other slot and betaValue the second,
	    // so for Alpha the alphaValue lands under Beta; with neither value given the map stays
	    // null.
	    HashMap<Integer, MathNode> argMap = null;
	    if (alphaValue != null || betaValue != null)
	    {
		    argMap = new HashMap<>();
		    if (alphaValue != null)
		    {
			    argMap.put(sumAngleIndex1, alphaValue);
		    }
		    if (betaValue != null)
		    {
			    argMap.put(sumAngleIndex2, betaValue);
		    }
	    }
	    return b.build(argMap);
    }

    /**
     * Symbolic form of the diagonal-based area formula, with no values substituted.
     */
    public FormatState getAreaFormula()
	{
	    return buildAreaFormula(null, null);
    }
    public FormatState buildAreaFormula(MathNode diagonal1Value, MathNode diagonal2Value)
    {
	    ExpressionFormatter b = new ExpressionFormatter(model);
	    b.addFromToken(termAt(ParallelogramProperty.Area.ordinal()));
	    b.addToken(" = ");
	    // Writes P = (d₁ · d₂)/2, with d₁ carried on counterStart so that it opens the numerator;
	    // for example d₁ = 6 and d₂ = 4 give 24/2 = 12.
	    b.addToken(ExprTags.fractionStart);
		b.addTokenWith(ExprTags.counterStart, ParallelogramProperty.Diagonal1.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
	    b.addTokenWith("*", ParallelogramProperty.Diagonal2.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
	    b.addToken(ExprTags.counterEnd);
	    b.addToken(ExprTags.denominatorStart);
	    b.addToken("2");
	    b.addToken(ExprTags.denominatorEnd);
	    b.addToken(ExprTags.fractionEnd);
	    HashMap<Integer, MathNode> argMap = null;
	    if (diagonal1Value != null ||  diagonal2Value != null)
	    {
		    argMap = new HashMap<>();
		    if (diagonal1Value != null)
		    {
				argMap.put(ParallelogramProperty.Diagonal1.ordinal(), diagonal1Value);
		    }
		    if (diagonal2Value != null)
		    {
			    argMap.put(ParallelogramProperty.Diagonal2.ordinal(), diagonal2Value);
		    }
	    }
	    return b.build(argMap);
    }

    /**
     * Symbolic form: no values are given, and isSineSimplified is false, so the sin γ factor is
     * kept.
     */
    public FormatState getAreaSineFormula()
	{
		return buildAreaSineFormula(null, null, null, false);
	}
	/**
	 * Writes P = a · b · sin γ. When isSineSimplified is set and an angle is given, the sin γ
	 * factor can instead be replaced by a value placed in the Gamma slot.
	 */
	public FormatState buildAreaSineFormula(MathNode sideAValue, MathNode sideBValue, MathNode angleValue, boolean isSineSimplified)
    {
        ExpressionFormatter b = new ExpressionFormatter(model);
        b.addFromToken(termAt(ParallelogramProperty.Area.ordinal()));
	    // SideA is attached to the equals token with NotDisplay, while SideB uses
	    // IfNotSimpleOrRoot.
	    b.addTokenWith(" = ", ParallelogramProperty.SideA.ordinal(), FormatSpan.FormatMode.NotDisplay);
	    b.addTokenWith("*", ParallelogramProperty.SideB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
	    MathNode simplifiedAngleValue = null;
	    // When the sine of the angle has an exact value, substitute it instead of writing sin(γ)
	    if (isSineSimplified && angleValue != null)
	    {
		    // The angle is taken in degrees and converted to radians before the sine node is
		    // built; if negate() returns null, the sin γ form is written instead.
		    CompositeExpression angleRadValue = TrigFunction.degreesToRadians(angleValue);
		    MathNode sineSimplifiedValue = new TrigFunction(TrigFunction.TrigKind.Sin, angleRadValue).negate();
		    if (sineSimplifiedValue != null)
		    {
			    b.addTokenWith("*", ParallelogramProperty.Gamma.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
			    isSineSimplified = true;
			    simplifiedAngleValue = sineSimplifiedValue;
		    }
		    else
		    {
			    isSineSimplified = false;
		    }
	    }
	    else
	    {
		    isSineSimplified = false;
	    }
	    // isSineSimplified has been reassigned on every path above, so this branch and the Gamma
	    // map entry follow what was actually substituted, not what the caller requested.
	    if (!isSineSimplified)
        {
	        b.addToken("*");
	        b.addTokenAt(ExprTags.sinName, ParallelogramProperty.Gamma.ordinal());
        }
        HashMap<Integer, MathNode> argMap = null;
        // Any one non-null value is enough to create the map; only the slots that were given are
        // filled.
        if (sideAValue != null || sideBValue != null || angleValue != null)
        {
            argMap = new HashMap<>();
            if (sideAValue != null)
            {
                argMap.put(ParallelogramProperty.SideA.ordinal(), sideAValue);
            }
            if (sideBValue != null)
            {
                argMap.put(ParallelogramProperty.SideB.ordinal(), sideBValue);
            }
            if (angleValue != null)
            {
                // Gamma receives the substituted value instead of the raw angle only when a
                // substitution took place.
                argMap.put(ParallelogramProperty.Gamma.ordinal(), isSineSimplified ? simplifiedAngleValue : angleValue);
            }
        }
        return b.build(argMap);
    }

	/**
	 * Symbolic form for the chosen diagonal, with no area or opposite diagonal value.
	 */
	public FormatState getDiagonalFormula(int diagonalIndex)
    {
        return buildDiagonalFormula(diagonalIndex, null, null);
    }
    public FormatState buildDiagonalFormula(int diagonalIndex, MathNode areaValue, MathNode oppositeDiagonalValue)
    {
	    // Any index other than Diagonal1 is treated as Diagonal2, so its opposite is Diagonal1.
	    int oppositeDiagonalIndex = diagonalIndex == ParallelogramProperty.Diagonal1.ordinal()
                ? ParallelogramProperty.Diagonal2.ordinal()
                : ParallelogramProperty.Diagonal1.ordinal();

        ExpressionFormatter bb = new ExpressionFormatter(model);
        ExpressionFormatter b = new ExpressionFormatter(model);
        b.addFromToken(termAt(diagonalIndex));
        b.addToken(" = ");
	    // Writes d = 2P / d_other; for example P = 12 and the other diagonal 4 give 24/4 = 6,
	    // consistent with the area example.
	    b.addToken(ExprTags.fractionStart);
	    b.addToken(ExprTags.counterStart);
	    b.addToken("2");
	    b.addTokenWith("*", ParallelogramProperty.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
	    b.addToken(ExprTags.counterEnd);
	    b.addTokenWith(ExprTags.denominatorStart, oppositeDiagonalIndex, FormatSpan.FormatMode.NotDisplay);
	    b.addToken(ExprTags.denominatorEnd);
	    b.addToken(ExprTags.fractionEnd);
	    HashMap<Integer, MathNode> argMap = null;
        if (areaValue != null || oppositeDiagonalValue != null)
        {
            argMap = new HashMap<>();
		    if (areaValue != null)
		    {
			    argMap.put(ParallelogramProperty.Area.ordinal(), areaValue);
		    }
            if (oppositeDiagonalValue != null)
            {
                // oppositeDiagonalValue is stored under the diagonal in the denominator, not under
                // diagonalIndex.
                argMap.put(oppositeDiagonalIndex, oppositeDiagonalValue);
            }
        }
        return b.build(argMap);
    }

    /**
     * Symbolic form of the sine-of-gamma formula.
     */
    public FormatState getGammaFormula()
    {
        return buildGammaFormula(null, null, null);
    }
    public FormatState buildGammaFormula(MathNode areaValue, MathNode sideAValue, MathNode sideBValue)
    {
	    ExpressionFormatter bb = new ExpressionFormatter(model);
	    ExpressionFormatter b = new ExpressionFormatter(model);
	    // sinName goes in before the Gamma term so that the left side reads as the sine of γ; the
	    // right side is P/(a · b), so 12/(4 · 6) = 0.5.
	    b.addToken(ExprTags.sinName);
        b.addFromToken(termAt(ParallelogramProperty.Gamma.ordinal()));
        b.addToken(" = ");
	    b.addToken(ExprTags.fractionStart);
		b.addTokenWith(ExprTags.counterStart, ParallelogramProperty.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        b.addToken(ExprTags.counterEnd);
		// SideA opens the denominator through denominatorStart, and SideB follows after the
		// multiplication sign.
		b.addTokenWith(ExprTags.denominatorStart, ParallelogramProperty.SideA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
	    b.addTokenWith("*", ParallelogramProperty.SideB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
	    b.addToken(ExprTags.denominatorEnd);
	    b.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> argMap = null;
        if (areaValue != null || sideAValue != null || sideBValue != null)
        {
            argMap = new HashMap<>();
            if (areaValue != null)
            {
                argMap.put(ParallelogramProperty.Area.ordinal(), areaValue);
            }
            if (sideAValue != null)
            {
                argMap.put(ParallelogramProperty.SideA.ordinal(), sideAValue);
            }
            if (sideBValue != null)
            {
                argMap.put(ParallelogramProperty.SideB.ordinal(), sideBValue);
            }
        }
        return b.build(argMap);
    }

    /**
     * Symbolic form of the perimeter formula.
     */
    public FormatState getPerimeterFormula()
    {
	    return buildPerimeterFormula(null, null);
	}
	public FormatState buildPerimeterFormula(MathNode sideAValue, MathNode sideBValue)
    {
	    ExpressionFormatter b = new ExpressionFormatter(model);
        b.addFromToken(termAt(ParallelogramProperty.Perimeter.ordinal()));
        b.addToken(" = ");
	    // Writes Obw = 2a + 2b; for example a = 4 and b = 6 give 8 + 12 = 20.
	    b.addToken("2");
		b.addTokenWith("*", ParallelogramProperty.SideA.ordinal(), FormatSpan.FormatMode.NotDisplay);
	    b.addToken(" + ");
	    b.addToken("2");
	    b.addTokenWith("*", ParallelogramProperty.SideB.ordinal(), FormatSpan.FormatMode.NotDisplay);
	    HashMap<Integer, MathNode> argMap = null;
        if (sideAValue != null || sideBValue != null)
        {
            argMap = new HashMap<>();
		    if (sideAValue != null)
		    {
			    argMap.put(ParallelogramProperty.SideA.ordinal(), sideAValue);
		    }
            if (sideBValue != null)
		    {
			    argMap.put(ParallelogramProperty.SideB.ordinal(), sideBValue);
		    }
        }
        return b.build(argMap);
    }

    /**
     * Symbolic form for the chosen side, keeping the sin γ factor.
     */
    public FormatState getSideFormula(int sideIndex)
    {
        return buildSideFormula(sideIndex, null, null, null, false);
    }
    /**
     * Solves the area-sine relation for one side: side = P / (other · sin γ). The sine factor is
     * handled the same way as in buildAreaSineFormula.
     */
    public FormatState buildSideFormula(int sideIndex, MathNode areaValue, MathNode sideValue, MathNode angleValue, boolean isSineSimplified)
    {
        // Only SideA maps to SideB; any other index, SideB included, gets SideA as the opposite
        // side.
        int oppositeSideIndex = sideIndex == ParallelogramProperty.SideA.ordinal()
                ? ParallelogramProperty.SideB.ordinal()
                : ParallelogramProperty.SideA.ordinal();

        ExpressionFormatter b = new ExpressionFormatter(model);
        MathNode simplifiedAngleValue = null;
        b.addFromToken(termAt(sideIndex));
        b.addToken(" = ");
	    // For example P = 12, b = 6 and γ = 30° give a = 12/(6 · 0.5) = 4.
	    b.addToken(ExprTags.fractionStart);
		b.addTokenWith(ExprTags.counterStart, ParallelogramProperty.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
	    b.addToken(ExprTags.counterEnd);
	    b.addTokenWith(ExprTags.denominatorStart, oppositeSideIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
	    if (isSineSimplified && angleValue != null)
	    {
		    CompositeExpression angleRadValue = TrigFunction.degreesToRadians(angleValue);
		    MathNode sineSimplifiedValue = new TrigFunction(TrigFunction.TrigKind.Sin, angleRadValue).negate();
		    if (sineSimplifiedValue != null)
		    {
			    b.addTokenWith("*", ParallelogramProperty.Gamma.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
			    isSineSimplified = true;
				simplifiedAngleValue = sineSimplifiedValue;
		    }
		    else
		    {
			    isSineSimplified = false;
		    }
	    }
	    else
	    {
		    isSineSimplified = false;
	    }
	    if (!isSineSimplified)
        {
	        b.addToken("*");
	        b.addTokenAt(ExprTags.sinName, ParallelogramProperty.Gamma.ordinal());
        }
	    // The denominator is closed only after the sine factor, so both the opposite side and the
	    // sine sit below the fraction bar.
	    b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
	    HashMap<Integer, MathNode> argMap = null;
        if (areaValue != null || sideValue != null)
        {
            argMap = new HashMap<>();
            if (areaValue != null)
            {
                argMap.put(ParallelogramProperty.Area.ordinal(), areaValue);
            }
            if (sideValue != null)
            {
                // sideValue is the known opposite side, so it is stored under that side's slot
                // rather than under sideIndex.
                argMap.put(oppositeSideIndex, sideValue);
            }
            if (angleValue != null)
            {
                argMap.put(ParallelogramProperty.Gamma.ordinal(), isSineSimplified ? simplifiedAngleValue : angleValue);
            }
        }
	    return b.build(argMap);
    }

    /**
     * Symbolic form of the perimeter-based side formula.
     */
    public FormatState getOtherSideFormula(int sideIndex)
    {
	    return buildOtherSideFormula(sideIndex, null, null);
    }
    /**
     * Solves the perimeter relation for one side; SideA maps to SideB and any other index to
     * SideA, as in buildSideFormula.
     */
    public FormatState buildOtherSideFormula(int sideIndex, MathNode perimeterValue, MathNode sideValue)
    {
	    int oppositeSideIndex = sideIndex == ParallelogramProperty.SideA.ordinal()
                ? ParallelogramProperty.SideB.ordinal()
                : ParallelogramProperty.SideA.ordinal();

        ExpressionFormatter b = new ExpressionFormatter(model);
        b.addFromToken(termAt(sideIndex));
        b.addToken(" = ");
	    // Writes side = (Obw − 2·other)/2; for example Obw = 20 and b = 6 give (20 − 12)/2 = 4.
	    b.addToken(ExprTags.fractionStart);
	    b.addTokenWith(ExprTags.counterStart, ParallelogramProperty.Perimeter.ordinal(), FormatSpan.FormatMode.NotDisplay);
	    b.addToken(" - ");
	    b.addToken("2");
	    b.addTokenWith("*", oppositeSideIndex, FormatSpan.FormatMode.NotDisplay);
	    b.addToken(ExprTags.counterEnd);
	    b.addToken(ExprTags.denominatorStart);
	    b.addToken("2");
	    b.addToken(ExprTags.denominatorEnd);
	    b.addToken(ExprTags.fractionEnd);
	    HashMap<Integer, MathNode> argMap = null;
        if (perimeterValue != null || sideValue != null)
        {
            argMap = new HashMap<>();
		    if (perimeterValue != null)
		    {
			    argMap.put(ParallelogramProperty.Perimeter.ordinal(), perimeterValue);
		    }
            if (sideValue != null)
            {
                // The known side value goes under the opposite side's slot, the one written after
                // the 2.
                argMap.put(oppositeSideIndex, sideValue);
            }
        }
        return b.build(argMap);
    }
}
