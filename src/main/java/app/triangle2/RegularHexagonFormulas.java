/*
 * Builds the display formulas of a regular hexagon with side a: the area, perimeter, both
 * diagonals and inradius from a, and a from each of those. Each formula is a stream of tokens
 * given to an ExpressionBuilder over the shared ArgumentTable, where every variable carries its
 * PolygonProperty ordinal. build receives an optional map from that ordinal to the value to put
 * in. createLabels and createVariables produce the label cache and the table under the same
 * ordinals, so a new quantity needs an entry in both. The circumradius gets no formula of its own
 * here; it is only set equal to another quantity through assignmentOf, and the value lines come
 * from formatTerm.
 */
package app.triangle2;

import static i18n.Localizer.translate;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan.FormatMode;
import math.MathNode;

/**
 * Formulas of a regular hexagon. The "...With" variants substitute the given value
 * for its variable; null means not given.
 */
public class RegularHexagonFormulas extends ExpressionFormatter {

    /**
     * Stores the variable table and the label cache in the fields inherited from
     * ExpressionFormatter; each builder below is created over this model.
     */
    public RegularHexagonFormulas(ArgumentTable model,
                                  LinkedHashMap<Integer, String> cache) {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Seven labels keyed by PolygonProperty ordinal, kept by LinkedHashMap in the order side,
     * area, perimeter, long diagonal, short diagonal, inradius, circumradius.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(PolygonProperty.Side.ordinal(), translate("Bok"));
        map.put(PolygonProperty.Area.ordinal(), translate("Pole"));
        map.put(PolygonProperty.Perimeter.ordinal(), translate("Obwód"));
        map.put(PolygonProperty.DiagonalLong.ordinal(), translate("Dłuższa przekątna"));
        map.put(PolygonProperty.DiagonalShort.ordinal(), translate("Krótsza przekątna"));
        map.put(PolygonProperty.Inradius.ordinal(), translate("Promień okręgu wpisanego"));
        map.put(PolygonProperty.Circumradius.ordinal(), translate("Promień okręgu opisanego"));
        return map;
    }

    /**
     * r and R are plain strings while the other symbols go through translate; both radii share one
     * colour and both diagonals share another.
     */
    public static ArgumentTable createVariables() {
        ArgumentTable vars = new ArgumentTable();
        vars.putTokensWithDefault(PolygonProperty.Side.ordinal(), new String[]{translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(PolygonProperty.Area.ordinal(), new String[]{translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        vars.putTokensWithDefault(PolygonProperty.Perimeter.ordinal(), new String[]{translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        vars.putTokensWithDefault(PolygonProperty.DiagonalLong.ordinal(), new String[]{translate("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        vars.putTokensWithDefault(PolygonProperty.DiagonalShort.ordinal(), new String[]{translate("d₂")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        vars.putTokensWithDefault(PolygonProperty.Inradius.ordinal(), new String[]{"r"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(PolygonProperty.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        return vars;
    }

    /**
     * Symbols only: a null side leaves the substitution map null.
     */
    public FormatState areaFormula() {
        return areaFormulaWith(null);
    }

    /**
     * Emits P = 3·a²·√3/2; a = 2 gives 3·4·√3/2 = 6√3.
     */
    public FormatState areaFormulaWith(MathNode a) {
        int index = PolygonProperty.Side.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(PolygonProperty.Area.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("3");
        builder.addTokenWith("*", index, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken("*");
        // √3 is a fixed constant between sqrt tags, not a variable, so no substitution reaches it.
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("3");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("2");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // Built only for a non-null side, so the map's only possible key is the side's ordinal.
        HashMap<Integer, MathNode> map = null;
        if (a != null) {
            map = new HashMap<>();
            map.put(index, a);
        }
        return builder.build(map);
    }

    public FormatState diagonalLongFormula() {
        return diagonalLongFormulaWith(null);
    }

    /**
     * Emits d₁ = 2·a; a = 2 gives 4.
     */
    public FormatState diagonalLongFormulaWith(MathNode a) {
        int index = PolygonProperty.Side.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(PolygonProperty.DiagonalLong.ordinal()));
        builder.addToken(" = ");
        builder.addToken("2");
        builder.addTokenWith("*", index, FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> map = null;
        if (a != null) {
            map = new HashMap<>();
            map.put(index, a);
        }
        return builder.build(map);
    }

    public FormatState diagonalShortFormula() {
        return diagonalShortFormulaWith(null);
    }

    /**
     * Emits d₂ = a·√3; a = 2 gives 2√3.
     */
    public FormatState diagonalShortFormulaWith(MathNode a) {
        int index = PolygonProperty.Side.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(PolygonProperty.DiagonalShort.ordinal()));
        // a follows the equals sign with no coefficient, so the side's ordinal is attached to the
        // " = " token itself rather than to a multiplication sign.
        builder.addTokenWith(" = ", index, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("3");
        builder.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> map = null;
        if (a != null) {
            map = new HashMap<>();
            map.put(index, a);
        }
        return builder.build(map);
    }

    public FormatState inradiusFormula() {
        return inradiusFormulaWith(null);
    }

    /**
     * Emits r = a·√3/2; a = 2 gives √3.
     */
    public FormatState inradiusFormulaWith(MathNode a) {
        int index = PolygonProperty.Side.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(PolygonProperty.Inradius.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        // a opens the numerator, so the side's ordinal rides on the numerator's start tag.
        builder.addTokenWith(ExprTags.counterStart, index, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("3");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("2");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> map = null;
        if (a != null) {
            map = new HashMap<>();
            map.put(index, a);
        }
        return builder.build(map);
    }

    public FormatState perimeterFormula() {
        return perimeterFormulaWith(null);
    }

    /**
     * Emits Obw = 6·a; a = 2 gives 12.
     */
    public FormatState perimeterFormulaWith(MathNode a) {
        int index = PolygonProperty.Side.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(PolygonProperty.Perimeter.ordinal()));
        builder.addToken(" = ");
        builder.addToken("6");
        builder.addTokenWith("*", index, FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> map = null;
        if (a != null) {
            map = new HashMap<>();
            map.put(index, a);
        }
        return builder.build(map);
    }

    public FormatState sideFromAreaFormula() {
        return sideFromAreaFormulaWith(null);
    }

    /**
     * Inverts the area formula: from a² = 2·P/(3·√3), with the root cleared from the denominator,
     * a = √(2·P·√3/9); P = 6√3 gives √(36/9) = 2, the side of the area example.
     */
    public FormatState sideFromAreaFormulaWith(MathNode P) {
        int index = PolygonProperty.Side.ordinal();
        var builder = new ExpressionBuilder(model);
        // The left side is the side term, but the value given below is stored under the area's
        // ordinal, the only variable on the right.
        builder.addFromToken(termAt(index));
        builder.addToken(" = ");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("2");
        builder.addTokenWith("*", PolygonProperty.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("3");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("9");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        builder.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> map = null;
        if (P != null) {
            map = new HashMap<>();
            map.put(PolygonProperty.Area.ordinal(), P);
        }
        return builder.build(map);
    }

    public FormatState sideFromDiagonalLongFormula() {
        return sideFromDiagonalLongFormulaWith(null);
    }

    /**
     * Emits a = d₁/2, the inverse of d₁ = 2·a; d₁ = 4 gives 2.
     */
    public FormatState sideFromDiagonalLongFormulaWith(MathNode d1) {
        int indexA = PolygonProperty.Side.ordinal();
        int indexD1 = PolygonProperty.DiagonalLong.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(indexA));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        // The long diagonal is the whole numerator, so its ordinal sits on the numerator's start
        // tag, here with FormatMode.NotDisplay.
        builder.addTokenWith(ExprTags.counterStart, indexD1, FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("2");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> map = null;
        if (d1 != null) {
            map = new HashMap<>();
            map.put(indexD1, d1);
        }
        return builder.build(map);
    }

    public FormatState sideFromDiagonalShortFormula() {
        return sideFromDiagonalShortFormulaWith(null);
    }

    /**
     * Emits a = d₂·√3/3, the inverse of d₂ = a·√3 with the root moved into the numerator; d₂ = 2√3
     * gives 2·3/3 = 2.
     */
    public FormatState sideFromDiagonalShortFormulaWith(MathNode d2) {
        int indexA = PolygonProperty.Side.ordinal();
        int indexD2 = PolygonProperty.DiagonalShort.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(indexA));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, indexD2, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("3");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("3");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> map = null;
        if (d2 != null) {
            map = new HashMap<>();
            map.put(indexD2, d2);
        }
        return builder.build(map);
    }

    public FormatState sideFromInradiusFormula() {
        return sideFromInradiusFormulaWith(null);
    }

    /**
     * Emits a = 2·r·√3/3, the inverse of r = a·√3/2; r = √3 gives 2·3/3 = 2.
     */
    public FormatState sideFromInradiusFormulaWith(MathNode r) {
        int indexA = PolygonProperty.Side.ordinal();
        int indexR = PolygonProperty.Inradius.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(indexA));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("2");
        builder.addTokenWith("*", indexR, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("3");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("3");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> map = null;
        if (r != null) {
            map = new HashMap<>();
            map.put(indexR, r);
        }
        return builder.build(map);
    }

    public FormatState sideFromPerimeterFormula() {
        return sideFromPerimeterFormulaWith(null);
    }

    /**
     * Emits a = Obw/6, the inverse of Obw = 6·a; Obw = 12 gives 2.
     */
    public FormatState sideFromPerimeterFormulaWith(MathNode obw) {
        int indexA = PolygonProperty.Side.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(indexA));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        // As in the long-diagonal inverse, the lone numerator variable carries its ordinal on the
        // start tag with FormatMode.NotDisplay.
        builder.addTokenWith(ExprTags.counterStart, PolygonProperty.Perimeter.ordinal(), FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("6");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> map = null;
        if (obw != null) {
            map = new HashMap<>();
            map.put(PolygonProperty.Perimeter.ordinal(), obw);
        }
        return builder.build(map);
    }

    // The formulas under the names that RegularHexagon calls.

    /**
     * One quantity equal to another (the circumradius of a regular hexagon is its side).
     */
    public FormatState formulaFrom(int index, int equalIndex) {
        // Returns assignmentOf(index, equalIndex) unchanged, so index is shown as equal to the
        // quantity at equalIndex.
        return assignmentOf(index, equalIndex);
    }

    /**
     * Makes the same call as formulaFrom, so the two names give identical results for the same
     * arguments.
     */
    public FormatState circumradiusFormula(int index, int equalIndex) {
        return assignmentOf(index, equalIndex);
    }

    /**
     * Delegates to the inherited formatTerm with the quantity's ordinal and its value.
     */
    public String[] formulaFromValue(int index, MathNode value) {
        return formatTerm(index, value);
    }

    /**
     * Makes the same call as formulaFromValue; the two names give identical results for the same
     * arguments.
     */
    public String[] equationFor(int index, MathNode value) {
        return formatTerm(index, value);
    }
}
