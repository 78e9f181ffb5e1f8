/*
 * Builds display formulas for a right triangle whose right angle is chosen by a TriangleProperty,
 * and describes which arguments are shown and labelled for each choice. The constructor records
 * which two sides are the legs and which angles lie opposite them. Every formula method then reads
 * getLegA (and getAltitudeC or getLegB) from that inherited state and writes an
 * ExpressionFormatter token stream over the shared model. The expressions treat both legs as
 * equal, as the leg-to-leg substitution shows, so each relates a leg to the area, altitude,
 * inradius or perimeter through √2. Each no-argument form passes null, and each value form hands
 * one MathNode to build, keyed by the index of the argument it replaces.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan;
import math.MathNode;
import i18n.Messages;

/**
 * Formulas rely on the model field and termAt inherited from TriangleFormulas2; termAt supplies
 * the left-hand term of each equation, and the same model backs every ExpressionFormatter created
 * here.
 */
public class RightTriangle extends TriangleFormulas2 {

    /**
     * The given property names the right angle: Gamma makes a and b the legs, Beta makes a and c
     * the legs, and any other value, Alpha included, makes b and c the legs. Each leg is paired
     * with the angle opposite it, so the formula methods find the legs through getLegA and getLegB
     * without branching on the right angle again.
     */
    public RightTriangle(TriangleProperty fromProportionProperty, ArgumentTable model) {
        super(fromProportionProperty, model);
        if(fromProportionProperty == TriangleProperty.Gamma) {
            setLegA(TriangleProperty.SideA);
            setAngleA(TriangleProperty.Alpha);
            setLegB(TriangleProperty.SideB);
            setAngleB(TriangleProperty.Beta);
        } else if( fromProportionProperty == TriangleProperty.Beta) {
            setLegA(TriangleProperty.SideA);
            setAngleA(TriangleProperty.Alpha);
            setLegB(TriangleProperty.SideC);
            setAngleB(TriangleProperty.Gamma);
        } else {
            setLegA(TriangleProperty.SideB);
            setAngleA(TriangleProperty.Beta);
            setLegB(TriangleProperty.SideC);
            setAngleB(TriangleProperty.Gamma);
        }
    }

    /**
     * Returns a raw-typed map from property ordinal to a translated caption for the arguments
     * shown when the right angle is the given property. LinkedHashMap keeps insertion order, so
     * the legs come first, then the side opposite the right angle, its altitude, area, perimeter,
     * the two other angles and finally both radii.
     */
    public static LinkedHashMap describeLabels(TriangleProperty fromProportionProperty) {
        LinkedHashMap result = new LinkedHashMap();
        if (fromProportionProperty == TriangleProperty.Gamma) {
            // Both legs share one caption key and the side opposite the right angle gets a
            // different one; the only altitude listed is the one dropped onto that side.
            result.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przyprostokątna"));
            result.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przyprostokątna"));
            result.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przeciwprostokątna"));
            result.put(TriangleProperty.HeightC.ordinal(), Messages.translate("Wysokość"));
            result.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            result.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
            result.put(TriangleProperty.Alpha.ordinal(), Messages.translate("Kąt I"));
            result.put(TriangleProperty.Beta.ordinal(), Messages.translate("Kąt II"));
        } else if (fromProportionProperty == TriangleProperty.Beta) {
            result.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przyprostokątna"));
            result.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przyprostokątna"));
            result.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przeciwprostokątna"));
            result.put(TriangleProperty.HeightB.ordinal(), Messages.translate("Wysokość"));
            result.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            result.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
            result.put(TriangleProperty.Alpha.ordinal(), Messages.translate("Kąt I"));
            result.put(TriangleProperty.Gamma.ordinal(), Messages.translate("Kąt II"));
        } else if(fromProportionProperty == TriangleProperty.Alpha){
            result.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przyprostokątna"));
            result.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przyprostokątna"));
            result.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przeciwprostokątna"));
            result.put(TriangleProperty.HeightA.ordinal(), Messages.translate("Wysokość"));
            result.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            result.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
            result.put(TriangleProperty.Beta.ordinal(), Messages.translate("Kąt I"));
            result.put(TriangleProperty.Gamma.ordinal(), Messages.translate("Kąt II"));
        }

        // Added for every input; for a property other than Gamma, Beta or Alpha these two radius
        // entries are the whole map.
        result.put(TriangleProperty.Inradius.ordinal(), Messages.translate("Promień okręgu wpisanego"));
        result.put(TriangleProperty.Circumradius.ordinal(), Messages.translate("Promień okręgu opisanego"));

        return result;
    }

    /**
     * Builds the argument table for the chosen right angle. The three sides, the altitude onto the
     * side opposite the right angle, area, perimeter and both radii get defaults, while the other
     * altitudes, the angles, the half perimeter and the sines and cosines are added as optional
     * only when includeSineCosine is true.
     */
    public static ArgumentTable buildDefinition(TriangleProperty fromProperty, boolean includeSineCosine) {
        ArgumentTable result = new ArgumentTable();
        //do wyświetlenia
        result.putTokensWithDefault(TriangleProperty.SideA.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side);
        result.putTokensWithDefault(TriangleProperty.SideB.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.sideColor(), MeasureKind.Side);
        result.putTokensWithDefault(TriangleProperty.SideC.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.sideColor(), MeasureKind.Side);
        if (fromProperty == TriangleProperty.Gamma) {
            result.putTokensWithDefault(TriangleProperty.HeightC.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side);
            result.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
            result.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.perimeterColor(), MeasureKind.Area);
            if (includeSineCosine) {
                // With the right angle at γ, the altitude onto leg a is leg b and the altitude
                // onto leg b is leg a, so these entries are labelled with the other leg's letter.
                result.putOptionalTokens(TriangleProperty.HeightA.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                result.putOptionalTokens(TriangleProperty.HeightB.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                result.putOptionalTokens(TriangleProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                result.putOptionalTokens(TriangleProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                result.putOptionalTokens(TriangleProperty.Gamma.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            }
        } else if (fromProperty == TriangleProperty.Beta) {
            result.putTokensWithDefault(TriangleProperty.HeightB.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side);
            result.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
            result.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.perimeterColor(), MeasureKind.Area);
            if (includeSineCosine) {
                // With the right angle at β, the altitude onto a is leg c and the altitude onto c
                // is leg a.
                result.putOptionalTokens(TriangleProperty.HeightA.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                result.putOptionalTokens(TriangleProperty.HeightC.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                result.putOptionalTokens(TriangleProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                result.putOptionalTokens(TriangleProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                result.putOptionalTokens(TriangleProperty.Gamma.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            }
        } else if (fromProperty == TriangleProperty.Alpha) {
            result.putTokensWithDefault(TriangleProperty.HeightA.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side);
            result.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
            result.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.perimeterColor(), MeasureKind.Area);
            if (includeSineCosine) {
                // With the right angle at α, the altitude onto b is leg c and the altitude onto c
                // is leg b.
                result.putOptionalTokens(TriangleProperty.HeightB.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                result.putOptionalTokens(TriangleProperty.HeightC.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                result.putOptionalTokens(TriangleProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                result.putOptionalTokens(TriangleProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                result.putOptionalTokens(TriangleProperty.Gamma.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            }
        }
        // The radii are added for every fromProperty and their symbols skip Messages.translate;
        // for a value other than the three angles the table holds only the sides, the radii and,
        // if requested, the optional block below.
        result.putTokensWithDefault(TriangleProperty.Inradius.ordinal(), new String[]{"r"}, ColorPalette.radiusColor(), MeasureKind.Side);
        result.putTokensWithDefault(TriangleProperty.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.radiusColor(), MeasureKind.Side);
        // Each sine or cosine label is two tokens, the function name from ExprTags followed by the
        // untranslated angle letter.
        if (includeSineCosine) {
            result.putOptionalTokens(TriangleProperty.HalfPerimeter.ordinal(), new String[]{Messages.translate("s")}, ColorPalette.perimeterColor(), MeasureKind.Area, true);
            result.putOptionalTokens(TriangleProperty.SineAlpha.ordinal(), new String[]{ExprTags.sinName, "α" }, ColorPalette.angleColor(), MeasureKind.Angle, true);
            result.putOptionalTokens(TriangleProperty.SineBeta.ordinal(), new String[]{ExprTags.sinName, "β"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            result.putOptionalTokens(TriangleProperty.SineGamma.ordinal(), new String[]{ExprTags.sinName, "γ"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            result.putOptionalTokens(TriangleProperty.CosineAlpha.ordinal(), new String[]{ExprTags.cosName, "α"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            result.putOptionalTokens(TriangleProperty.CosineBeta.ordinal(), new String[]{ExprTags.cosName, "β"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            result.putOptionalTokens(TriangleProperty.CosineGamma.ordinal(), new String[]{ExprTags.cosName, "γ"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
        }
        return result;
    }

    /**
     * Static method with the same signature as the one in TriangleFormulas2, so calls through
     * RightTriangle reach it; it only delegates and adds no right-triangle logic.
     */
    public static ArgumentTable copyKnownValues(TriangleProperty fromProportionProperty, boolean includeSineCosine, ArgumentTable from) {
        return TriangleFormulas2.copyKnownValues(fromProportionProperty, includeSineCosine, from);
    }


    /**
     * Same result as areaFormula(null), so build receives no replacement map.
     */
    public FormatState areaFormula() {
        return areaFormula(null);
    }

    /**
     * Writes area = legA²/2 as a fraction whose numerator is the leg squared; with legA = 4 it
     * gives 16/2 = 8. The leg is attached with IfNotNaturalOrPI, while the other formulas here use
     * IfNotSimpleOrRoot.
     */
    public FormatState areaFormula(MathNode value) {
        TriangleProperty legA = getLegA();
        int legAIndex = legA.ordinal();
        int resultIndex = TriangleProperty.Area.ordinal();
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(resultIndex));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart, legAIndex, FormatSpan.FormatMode.IfNotNaturalOrPI);
        ef.addToken(ExprTags.powStart);
        ef.addToken("2");
        ef.addToken(ExprTags.powEnd);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("2");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        // When value is given it is put in a fresh map under the leg index, the one argument this
        // formula reads, and passed to build; otherwise build receives null rather than an empty
        // map.
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            anotherValues.put(legAIndex, value);
        }
        return ef.build(anotherValues);
    }

    public FormatState sideFormula() {
        return sideFormula(null);
    }

    /**
     * Writes the argument from getAltitudeC as legA·√2/2, which for equal legs is the altitude
     * onto the hypotenuse; with legA = 4 that is 4·1.414/2 ≈ 2.83.
     */
    public FormatState sideFormula(MathNode value) {
        TriangleProperty legA = getLegA();
        int legAIndex = legA.ordinal();
        int resultIndex = getAltitudeC().ordinal();
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(resultIndex));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart, legAIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("2");
        ef.addToken(ExprTags.sqrtEnd);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("2");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            anotherValues.put(legAIndex, value);
        }
        return ef.build(anotherValues);
    }

    public FormatState inradiusFormula() {
        return inradiusFormula(null);
    }

    /**
     * Writes r = legA·(2 − √2)/2. For legs a = b = 4 the hypotenuse is 4√2 and r = (a + b − c)/2 =
     * 4 − 2√2 ≈ 1.17, matching 4·(2 − 1.414)/2.
     */
    public FormatState inradiusFormula(MathNode value) {
        TriangleProperty legA = getLegA();
        int legAIndex = legA.ordinal();
        int resultIndex = TriangleProperty.Inradius.ordinal();
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(resultIndex));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart, legAIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken("(");
        ef.addToken("2");
        ef.addToken("-");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("2");
        ef.addToken(ExprTags.sqrtEnd);
        ef.addToken(")");
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("2");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            anotherValues.put(legAIndex, value);
        }
        return ef.build(anotherValues);
    }

    /**
     * Despite the suffix, this is simply the no-value form of perimeterFormula.
     */
    public FormatState perimeterFormula4() {
        return perimeterFormula(null);
    }

    /**
     * Writes perimeter = legA·(2 + √2), that is two legs plus a hypotenuse of legA·√2; with legA =
     * 4 that is 8 + 5.66 ≈ 13.66. There is no fraction, so the leg is attached straight to the " =
     * " token.
     */
    public FormatState perimeterFormula(MathNode value) {
        TriangleProperty legA = getLegA();
        int legAIndex = legA.ordinal();
        int resultIndex = TriangleProperty.Perimeter.ordinal();
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(resultIndex));
        ef.addTokenWith(" = ", legAIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken("(");
        ef.addToken("2");
        ef.addToken(" + ");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("2");
        ef.addToken(ExprTags.sqrtEnd);
        ef.addToken(")");
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            anotherValues.put(legAIndex, value);
        }
        return ef.build(anotherValues);
    }

    public FormatState areaFromHeightFormula() {
        return areaFromHeightFormula(null);
    }

    /**
     * Inverts the area formula: legA = √(2·Area), so an area of 8 gives √16 = 4. The leg is the
     * left-hand side and the only argument read is the area.
     */
    public FormatState areaFromHeightFormula(MathNode value) {
        TriangleProperty legA = getLegA();
        int legAIndex = legA.ordinal();
        int resultIndex = legAIndex;
        int perimeterIndex = TriangleProperty.Area.ordinal();
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(resultIndex));
        ef.addToken(" = ");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("2");
        ef.addTokenWith("*", perimeterIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken(ExprTags.sqrtEnd);
        // The map is keyed by perimeterIndex, which holds the Area ordinal, so value replaces the
        // area here, not the leg.
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            anotherValues.put(perimeterIndex, value);
        }
        return ef.build(anotherValues);
    }

    public FormatState sideFromAreaFormula() {
        return sideFromAreaFormula(null);
    }

    /**
     * Inverts sideFormula: legA = h·√2, with h the argument from getAltitudeC; an altitude of 2√2
     * ≈ 2.83 gives back 4. Unlike sideFormula, the leg is on the left and the altitude is the
     * operand attached to " = ".
     */
    public FormatState sideFromAreaFormula(MathNode value) {
        TriangleProperty legA = getLegA();
        int legAIndex = legA.ordinal();
        int resultIndex = getAltitudeC().ordinal();
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(legAIndex));
        ef.addTokenWith(" = ", resultIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("2");
        ef.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            // value replaces the altitude, because that is the operand this formula reads.
            anotherValues.put(resultIndex, value);
        }
        return ef.build(anotherValues);
    }

    public FormatState inradiusSumFormula() {
        return inradiusSumFormula(null);
    }

    /**
     * Inverts inradiusFormula: since r = a(2 − √2)/2, a = 2r/(2 − √2) = r(2 + √2); r ≈ 1.17 gives
     * 1.17·3.414 ≈ 4. resultIndex holds the inradius and serves as the operand, while the leg is
     * the left-hand side.
     */
    public FormatState inradiusSumFormula(MathNode value) {
        TriangleProperty legA = getLegA();
        int legAIndex = legA.ordinal();
        int resultIndex = TriangleProperty.Inradius.ordinal();
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(legAIndex));
        ef.addTokenWith(" = ", resultIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken("(");
        ef.addToken("2");
        ef.addToken("+");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("2");
        ef.addToken(ExprTags.sqrtEnd);
        ef.addToken(")");
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            anotherValues.put(resultIndex, value);
        }
        return ef.build(anotherValues);
    }

    public FormatState heightFormula() {
        return heightFormula(null);
    }

    /**
     * Inverts the perimeter formula in rationalised form: a = Obw/(2 + √2) = Obw·(2 − √2)/2, so
     * Obw ≈ 13.66 gives 13.66·0.586/2 ≈ 4. perimeterIndex holds the Perimeter ordinal and is both
     * the numerator operand and the key value replaces.
     */
    public FormatState heightFormula(MathNode value) {
        TriangleProperty legA = getLegA();
        int legAIndex = legA.ordinal();
        int resultIndex = legAIndex;
        int perimeterIndex = TriangleProperty.Perimeter.ordinal();
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(resultIndex));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart, perimeterIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken("(");
        ef.addToken("2");
        ef.addToken(" - ");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("2");
        ef.addToken(ExprTags.sqrtEnd);
        ef.addToken(")");
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("2");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            anotherValues.put(perimeterIndex, value);
        }
        return ef.build(anotherValues);
    }


    public FormatState substitutionFormula(int resultIndex, int anotherIndex) {
        return substitutionFormula(resultIndex, anotherIndex, null);
    }

    /**
     * Writes one side in terms of another, choosing the form by comparing the indices with the
     * legs. A leg from the other leg is a plain copy, a leg from any other argument is x·√2/2, and
     * a result that is not a leg is x·√2. For example, a hypotenuse of 10 gives a leg of
     * 10·1.414/2 ≈ 7.07, and a leg of 5 gives a hypotenuse of ≈ 7.07.
     */
    public FormatState substitutionFormula(int resultIndex, int anotherIndex, MathNode value) {
        ExpressionFormatter ef = new ExpressionFormatter(model);
        ef.addFromToken(termAt(resultIndex));
        if (resultIndex == getLegA().ordinal()) {
            if (anotherIndex == getLegB().ordinal()) {
                // The legs are equal, so the result is just the other leg; NotDisplay is the mode
                // used for every operand in the two leg branches.
                ef.addTokenWith(" = ", anotherIndex, FormatSpan.FormatMode.NotDisplay);
            } else {
                ef.addToken(" = ");
                ef.addToken(ExprTags.fractionStart);
                // Any index other than the opposite leg lands here, so whatever anotherIndex names
                // is treated as the side that is √2 times a leg.
                ef.addTokenWith(ExprTags.counterStart, anotherIndex, FormatSpan.FormatMode.NotDisplay);
                ef.addToken("*");
                ef.addToken(ExprTags.sqrtStart);
                ef.addToken("2");
                ef.addToken(ExprTags.sqrtEnd);
                ef.addToken(ExprTags.counterEnd);
                ef.addToken(ExprTags.denominatorStart);
                ef.addToken("2");
                ef.addToken(ExprTags.denominatorEnd);
                ef.addToken(ExprTags.fractionEnd);
            }
        } else if (resultIndex == getLegB().ordinal()) {
            if (anotherIndex == getLegA().ordinal()) {
                ef.addTokenWith(" = ", anotherIndex, FormatSpan.FormatMode.NotDisplay);
            } else {
                ef.addToken(" = ");
                ef.addToken(ExprTags.fractionStart);
                ef.addTokenWith(ExprTags.counterStart, anotherIndex, FormatSpan.FormatMode.NotDisplay);
                ef.addToken("*");
                ef.addToken(ExprTags.sqrtStart);
                ef.addToken("2");
                ef.addToken(ExprTags.sqrtEnd);
                ef.addToken(ExprTags.counterEnd);
                ef.addToken(ExprTags.denominatorStart);
                ef.addToken("2");
                ef.addToken(ExprTags.denominatorEnd);
                ef.addToken(ExprTags.fractionEnd);
            }
        } else {
            // The result is not a leg, so it is anotherIndex·√2 whatever anotherIndex names; this
            // branch uses IfNotSimpleOrRoot instead of NotDisplay.
            ef.addTokenWith(" = ", anotherIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
            ef.addToken("*");
            ef.addToken(ExprTags.sqrtStart);
            ef.addToken("2");
            ef.addToken(ExprTags.sqrtEnd);
        }
        // value, when given, replaces the operand at anotherIndex, whichever branch wrote it; the
        // left-hand term at resultIndex is never replaced.
        HashMap<Integer, MathNode> anotherValues = value != null ? new HashMap<>() : null;;
        if(anotherValues != null)
        {
            anotherValues.put(anotherIndex, value);
        }
        return ef.build(anotherValues);
    }
}
