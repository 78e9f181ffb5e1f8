/*
 * Builds the display expressions for the formulas of a regular twelve-sided polygon. Each formula
 * method writes a left-hand symbol, an equals sign and the formula's tokens into a new
 * math.ExpressionFormatter over the shared model, then calls build. The operand quantity is
 * attached by its ordinal through addTokenWith. A non-null res goes to build in a one-entry map
 * under that same ordinal, while each Default variant passes null. createLabels and
 * createDefinitions return the static name and symbol tables, keyed by the same ordinals.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExprTags;
import math.FormatSpan;
import math.MathNode;
import i18n.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Builds display expressions relating the quantities of TriangleQuantity. Every quantity is keyed
 * by its enum ordinal, so reordering the enum changes the keys used by the label map, the
 * definition table and each substitution map below.
 */
public class EquilateralTriangleFormulas extends ExpressionFormatter {

    /**
     * Stores both arguments in the inherited model and cache fields; model is the table handed to
     * every builder created below.
     */
    public EquilateralTriangleFormulas(ArgumentTable model, LinkedHashMap cache) {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Maps each quantity ordinal to its translated display name. LinkedHashMap keeps the entries
     * in the order of the put calls, with Side first and Circumradius last.
     */
    public static LinkedHashMap createLabels() {
        LinkedHashMap result = new LinkedHashMap();
        result.put(TriangleQuantity.Side.ordinal(), Messages.translate("Bok"));
        result.put(TriangleQuantity.Area.ordinal(), Messages.translate("Pole"));
        result.put(TriangleQuantity.Perimeter.ordinal(), Messages.translate("Obwód"));
        result.put(TriangleQuantity.Diagonal.ordinal(), Messages.translate("Przekątna"));
        result.put(TriangleQuantity.Span.ordinal(), Messages.translate("Rozpiętość"));
        result.put(TriangleQuantity.Inradius.ordinal(), Messages.translate("Promień okręgu wpisanego"));
        result.put(TriangleQuantity.Circumradius.ordinal(), Messages.translate("Promień okręgu opisanego"));
        return result;
    }

    /**
     * Registers a one-element symbol array, a palette colour and a MeasureKind for each quantity
     * ordinal. The r and R symbols go in as literals, while every other symbol passes through
     * Messages.translate.
     */
    public static ArgumentTable createDefinitions() {
        ArgumentTable result = new ArgumentTable();
        result.putTokensWithDefault(TriangleQuantity.Side.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        result.putTokensWithDefault(TriangleQuantity.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        result.putTokensWithDefault(TriangleQuantity.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        result.putTokensWithDefault(TriangleQuantity.Diagonal.ordinal(), new String[]{Messages.translate("d")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        result.putTokensWithDefault(TriangleQuantity.Span.ordinal(), new String[]{Messages.translate("S")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        result.putTokensWithDefault(TriangleQuantity.Inradius.ordinal(), new String[]{"r"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        result.putTokensWithDefault(TriangleQuantity.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        return result;
    }

    /**
     * A null argument yields the formula without a substituted value; every Default method in this
     * class delegates the same way.
     */
    public FormatState sideFromPerimeterDefault() {
        return sideFromPerimeter(null);
    }

    public FormatState sideFromPerimeter(MathNode res) {
        // Here quantityordinal names the left-hand Side, while the operand and the substitution
        // key are both Perimeter.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        // Fully qualified because the imported app.formula.ExpressionFormatter, the superclass,
        // owns the simple name. Each call starts from its own fresh builder rather than one shared
        // across formulas.
        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(quantityordinal));
        b.addToken(" = ");
        b.addToken(ExprTags.fractionStart);
        // The Perimeter operand is attached to the numerator opening tag in NotDisplay mode, so
        // the fraction reads Obw over 12; a perimeter of 24 gives a side of 2.
        b.addTokenWith(ExprTags.counterStart, TriangleQuantity.Perimeter.ordinal(), FormatSpan.FormatMode.NotDisplay);
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("12");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        // Stays null when res is null, so build gets no map rather than an empty one. Otherwise
        // the single entry uses the Perimeter ordinal attached above.
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(TriangleQuantity.Perimeter.ordinal(), res);
        }

        return b.build(tmp);

    }

    public FormatState sideFromSpanDefault() {
        return sideFromSpan(null);
    }

    public FormatState sideFromSpan(MathNode res) {
        // Side = Span·(2 − √3), with the Span operand attached to the equals token before the
        // bracketed factor; a span of 10 gives about 10 × 0.268 = 2.68.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(quantityordinal));
        b.addTokenWith(" = ", TriangleQuantity.Span.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken(" - ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            // The key is Span, the operand, not the Side ordinal held in quantityordinal.
            tmp.put(TriangleQuantity.Span.ordinal(), res);
        }

        return b.build(tmp);

    }

    public FormatState spanFromInradiusDefault() {
        return spanFromInradius(null);
    }

    public FormatState spanFromInradius(MathNode res) {
        // Span = 2·r, the inverse of inradiusFromSpan; r = 2 gives S = 4. Here quantityordinal is
        // the operand, not the left-hand side.
        int quantityordinal = TriangleQuantity.Inradius.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Span.ordinal()));
        b.addToken(" = ");
        b.addToken("2");
        // The inradius operand rides on the multiplication sign that follows the literal 2.
        b.addTokenWith("*", quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState sideFromSpanOuterDefault() {
        return sideFromSpanOuter(null);
    }

    public FormatState sideFromSpanOuter(MathNode res) {
        // Writes Span = Side·(2 + √3) with Side as both operand and key, the same expression that
        // spanFromSide builds.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Span.ordinal()));
        b.addTokenWith(" = ", quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken("+");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState areaFromCircumradiusDefault() {
        return areaFromCircumradius(null);
    }

    public FormatState areaFromCircumradius(MathNode res) {
        // Area = 3·R². The circumradius is attached to the multiplication sign and squared by the
        // pow tags; R = 2 gives 12.
        int quantityordinal = TriangleQuantity.Circumradius.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Area.ordinal()));
        b.addToken(" = ");
        b.addToken("3");
        // Every squared operand in this class uses IfNotNaturalOrPI, while the linear ones use
        // IfNotSimpleOrRoot or NotDisplay.
        b.addTokenWith("*", quantityordinal, FormatSpan.FormatMode.IfNotNaturalOrPI);
        b.addToken(ExprTags.powStart);
        b.addToken("2");
        b.addToken(ExprTags.powEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState areaFromInradiusDefault() {
        return areaFromInradius(null);
    }

    public FormatState areaFromInradius(MathNode res) {
        // Area = 12(2 − √3)·r². For r = 1 this is about 12 × 0.268 = 3.215, which inradiusFromArea
        // maps back to 1.
        int quantityordinal = TriangleQuantity.Inradius.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Area.ordinal()));
        b.addToken(" = ");
        b.addToken("12");
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken(" - ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        b.addTokenWith("*", quantityordinal, FormatSpan.FormatMode.IfNotNaturalOrPI);
        b.addToken(ExprTags.powStart);
        b.addToken("2");
        b.addToken(ExprTags.powEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState areaFromSideOuterDefault() {
        return areaFromSideOuter(null);
    }

    public FormatState areaFromSideOuter(MathNode res) {
        // Area = 3(2 + √3)·a² for side a. For a = 1 this is about 11.196, which sideFromArea maps
        // back to 1.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Area.ordinal()));
        b.addToken(" = ");
        b.addToken("3");
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken(" + ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        b.addTokenWith("*", quantityordinal, FormatSpan.FormatMode.IfNotNaturalOrPI);
        b.addToken(ExprTags.powStart);
        b.addToken("2");
        b.addToken(ExprTags.powEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState circumradiusFromAreaDefault() {
        return circumradiusFromArea(null);
    }

    /**
     * The dodecagon's P = 3R² turned round, R = √(3P)/3. The Area term opens the root, and the
     * value is substituted under the Area key.
     */
    public FormatState circumradiusFromArea(MathNode res) {
        // The left-hand symbol comes from quantityordinal, here Circumradius. For P = 12 the
        // expression gives √36/3 = 2, matching areaFromCircumradius with R = 2.
        int quantityordinal = TriangleQuantity.Circumradius.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(quantityordinal));
        b.addToken(" = ");
        b.addToken(ExprTags.fractionStart);
        b.addToken(ExprTags.counterStart);
        b.addTokenWith(ExprTags.sqrtStart, TriangleQuantity.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("3");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(TriangleQuantity.Area.ordinal(), res);
        }

        return b.build(tmp);

    }

    public FormatState circumradiusFromDiagonalDefault() {
        return circumradiusFromDiagonal(null);
    }

    public FormatState circumradiusFromDiagonal(MathNode res) {
        // R = d/2, with the diagonal attached in NotDisplay mode to the numerator opening as in
        // sideFromPerimeter; d = 3.864 gives R = 1.932.
        int quantityordinal = TriangleQuantity.Diagonal.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Circumradius.ordinal()));
        b.addToken(" = ");
        b.addToken(ExprTags.fractionStart);
        b.addTokenWith(ExprTags.counterStart, quantityordinal, FormatSpan.FormatMode.NotDisplay);
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("2");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState circumradiusFromSideDefault() {
        return circumradiusFromSide(null);
    }

    /**
     * (√6 + √2)/2 is about 1.932.
     */
    public FormatState circumradiusFromSide(MathNode res) {
        // The Side operand opens the numerator, followed by ·(√6 + √2) and a denominator of 2; a
        // side of 2 gives about 3.864, and sideFromCircumradius inverts it.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Circumradius.ordinal()));
        b.addToken(" = ");
        b.addToken(ExprTags.fractionStart);
        b.addTokenWith(ExprTags.counterStart, quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("6");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(" + ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("2");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("2");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState circumradiusFromDiagonalDoubleDefault() {
        return circumradiusFromDiagonalDouble(null);
    }

    public FormatState circumradiusFromDiagonalDouble(MathNode res) {
        // Writes Diagonal = 2·R with the circumradius as operand and key, the same expression as
        // diagonalFromCircumradius; R = 1.932 gives d = 3.864.
        int quantityordinal = TriangleQuantity.Circumradius.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Diagonal.ordinal()));
        b.addToken(" = ");
        b.addToken("2");
        b.addTokenWith("*", quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState diagonalFromSideDefault() {
        return diagonalFromSide(null);
    }

    public FormatState diagonalFromSide(MathNode res) {
        // d = a(√6 + √2), twice the value of circumradiusFromSide; a = 1 gives about 3.864.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Diagonal.ordinal()));
        b.addTokenWith(" = ", quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("6");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(" + ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("2");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState inradiusFromAreaDefault() {
        return inradiusFromArea(null);
    }

    public FormatState inradiusFromArea(MathNode res) {
        // r = √(P(2 + √3)/12), the inverse of areaFromInradius; P = 3.215 gives √(3.215 × 3.732 /
        // 12) ≈ 1. The root opens before the fraction, so the whole quotient sits under it.
        int quantityordinal = TriangleQuantity.Inradius.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(quantityordinal));
        b.addToken(" = ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken(ExprTags.fractionStart);
        b.addTokenWith(ExprTags.counterStart, TriangleQuantity.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken(" + ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("12");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        b.addToken(ExprTags.sqrtEnd);
        // Keyed by Area, the operand, not by the Inradius ordinal held in quantityordinal.
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(TriangleQuantity.Area.ordinal(), res);
        }

        return b.build(tmp);

    }

    public FormatState inradiusFromSideDefault() {
        return inradiusFromSide(null);
    }

    public FormatState inradiusFromSide(MathNode res) {
        // r = a(2 + √3)/2, the inverse of sideFromInradius; a = 2 gives 2 + √3 ≈ 3.732.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Inradius.ordinal()));
        b.addToken(" = ");
        b.addToken(ExprTags.fractionStart);
        b.addTokenWith(ExprTags.counterStart, quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken("+");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("2");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState inradiusFromSpanDefault() {
        return inradiusFromSpan(null);
    }

    public FormatState inradiusFromSpan(MathNode res) {
        // r = S/2, with Span attached in NotDisplay mode to the numerator opening; S = 4 gives r =
        // 2.
        int quantityordinal = TriangleQuantity.Span.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Inradius.ordinal()));
        b.addToken(" = ");
        b.addToken(ExprTags.fractionStart);
        b.addTokenWith(ExprTags.counterStart, quantityordinal, FormatSpan.FormatMode.NotDisplay);
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("2");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState perimeterFromSideDefault() {
        return perimeterFromSide(null);
    }

    public FormatState perimeterFromSide(MathNode res) {
        // Perimeter = 12·a, the inverse of sideFromPerimeter; a = 3 gives 36.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Perimeter.ordinal()));
        b.addToken(" = ");
        b.addToken("12");
        b.addTokenWith("*", quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);

    }

    public FormatState sideFromAreaDefault() {
        return sideFromArea(null);
    }

    public FormatState sideFromArea(MathNode res) {
        // a = √(P(2 − √3)/3), the inverse of areaFromSideOuter; P = 11.196 gives √(11.196 × 0.268
        // / 3) ≈ 1. As in inradiusFromArea, the key is Area while quantityordinal names the
        // left-hand Side.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(quantityordinal));
        b.addToken(" = ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken(ExprTags.fractionStart);
        b.addTokenWith(ExprTags.counterStart, TriangleQuantity.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken(" - ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("3");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        b.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(TriangleQuantity.Area.ordinal(), res);
        }

        return b.build(tmp);

    }

    public FormatState sideFromCircumradiusDefault() {
        return sideFromCircumradius(null);
    }

    public FormatState sideFromCircumradius(MathNode res) {
        // a = R(√6 − √2)/2; R = 1.932 gives about 1.932 × 1.035 / 2 ≈ 1. The source variable holds
        // the operand ordinal once, used both in addTokenWith and as the substitution key.
        int quantityordinal = TriangleQuantity.Side.ordinal();
        int source = TriangleQuantity.Circumradius.ordinal();
        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(quantityordinal));
        b.addToken(" = ");

        b.addToken(ExprTags.fractionStart);
        b.addTokenWith(ExprTags.counterStart, source, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("6");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(" - ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("2");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("2");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(source, res);
        }

        return b.build(tmp);

    }

    public FormatState sideFromDiagonalDefault() {
        return sideFromDiagonal(null);
    }

    public FormatState sideFromDiagonal(MathNode res) {
        // a = d(√6 − √2)/4, half the factor of sideFromCircumradius since d = 2R; d = 3.864 gives
        // about 1.
        int quantityordinal = TriangleQuantity.Side.ordinal();
        int source = TriangleQuantity.Diagonal.ordinal();
        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(quantityordinal));
        b.addToken(" = ");

        b.addToken(ExprTags.fractionStart);
        b.addTokenWith(ExprTags.counterStart, source, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("6");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(" - ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("2");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("4");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(source, res);
        }

        return b.build(tmp);

    }

    public FormatState sideFromInradiusDefault() {
        return sideFromInradius(null);
    }

    public FormatState sideFromInradius(MathNode res) {
        // a = 2r(2 − √3), the inverse of inradiusFromSide; r = 1.866 gives about 2 × 1.866 × 0.268
        // ≈ 1.
        int quantityordinal = TriangleQuantity.Side.ordinal();
        int source = TriangleQuantity.Inradius.ordinal();
        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(quantityordinal));
        b.addToken(" = ");

        b.addToken("2");

        // The inradius rides on the sign after the literal 2, and a second multiplication sign
        // precedes the bracketed factor.
        b.addTokenWith("*", source, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken("-");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(source, res);
        }

        return b.build(tmp);

    }

    public FormatState diagonalFromCircumradiusDefault() {
        return diagonalFromCircumradius(null);
    }

    /**
     * Diagonal through the centre as twice the circumradius, the inverse of
     * circumradiusFromDiagonal.
     */
    public FormatState diagonalFromCircumradius(MathNode res) {
        // R = 2 gives d = 4. The substitution key is Circumradius, the operand, not the left-hand
        // Diagonal.
        int quantityordinal = TriangleQuantity.Circumradius.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Diagonal.ordinal()));
        b.addToken(" = ");
        b.addToken("2");
        b.addTokenWith("*", quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);
    }

    public FormatState spanFromSideDefault() {
        return spanFromSide(null);
    }

    /**
     * Span as Side times (2 + √3), the inverse of sideFromSpan.
     */
    public FormatState spanFromSide(MathNode res) {
        // a = 1 gives S ≈ 3.732, and sideFromSpan maps 3.732 back to 1.
        int quantityordinal = TriangleQuantity.Side.ordinal();

        math.ExpressionFormatter b = new math.ExpressionFormatter(model);
        b.addFromToken(termAt(TriangleQuantity.Span.ordinal()));
        b.addTokenWith(" = ", quantityordinal, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken("*");
        b.addToken("(");
        b.addToken("2");
        b.addToken(" + ");
        b.addToken(ExprTags.sqrtStart);
        b.addToken("3");
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        HashMap<Integer, MathNode> tmp = null;
        if (res != null) {
            tmp = new HashMap<Integer, MathNode>();
            tmp.put(quantityordinal, res);
        }

        return b.build(tmp);
    }

    /**
     * A quantity's symbol equal to its value, as a line of the steps.
     */
    public String[] result(int index, MathNode value) {
        // Delegates unchanged to the inherited formatTerm.
        return formatTerm(index, value);
    }
}
