/*
 * Builds the display formulas for the volume of a barrel, in radius form and in diameter form, for
 * a side arc that is part of an ellipse or of a parabola. Each formula is a stream of tokens given
 * to an ExpressionBuilder over the shared ArgumentTable, with each variable tagged by its
 * BarrelProperty ordinal. build then receives an optional map from those ordinals to the values to
 * put in. createLabels and createVariables produce the label cache and the table that the
 * constructor takes, both keyed by the same ordinals, so they must stay in step with
 * BarrelProperty. Each diameter form is its radius form with R = D/2 and r = d/2 put in.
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
 * Volume formulas of a barrel whose side arc is part of an ellipse or a parabola.
 * The "...With" variants substitute the given values for the variables; null means not given.
 */
public class BarrelVolumeFormulas extends ExpressionFormatter {

    /**
     * Stores the variable table and the label cache in the fields inherited from
     * ExpressionFormatter; every builder below is created over this model.
     */
    public BarrelVolumeFormulas(ArgumentTable model,
                                LinkedHashMap<Integer, String> cache) {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Seven labels, one per BarrelProperty constant, keyed by ordinal; LinkedHashMap keeps
     * insertion order, so they come out as the two radii, the two diameters, the height and then
     * the two volumes.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(BarrelProperty.RadiusSmall.ordinal(), translate("Promień podstawy"));
        map.put(BarrelProperty.RadiusLarge.ordinal(), translate("Promień w najszerszym punkcie"));
        map.put(BarrelProperty.DiameterSmall.ordinal(), translate("Średnica podstawy"));
        map.put(BarrelProperty.DiameterLarge.ordinal(), translate("Średnica w najszerszym punkcie"));
        map.put(BarrelProperty.Height.ordinal(), translate("Wysokość"));
        map.put(BarrelProperty.VolumeFromEllipse.ordinal(), translate("Objętość, gdy łuk jest fragmentem elipsy"));
        map.put(BarrelProperty.VolumeFromParabola.ordinal(), translate("Objętość, gdy łuk jest fragmentem paraboli"));
        return map;
    }

    /**
     * Gives each quantity a symbol, a colour and a MeasureKind under its ordinal; r and R are
     * passed as plain strings, while the diameter, height and volume symbols go through translate.
     */
    public static ArgumentTable createVariables() {
        ArgumentTable vars = new ArgumentTable();
        vars.putTokensWithDefault(BarrelProperty.RadiusSmall.ordinal(), new String[]{"r"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(BarrelProperty.RadiusLarge.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(BarrelProperty.DiameterSmall.ordinal(), new String[]{translate("d")}, ColorPalette.orangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(BarrelProperty.DiameterLarge.ordinal(), new String[]{translate("D")}, ColorPalette.orangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(BarrelProperty.Height.ordinal(), new String[]{translate("H")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        vars.putTokensWithDefault(BarrelProperty.VolumeFromEllipse.ordinal(), new String[]{translate("V₁")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        vars.putTokensWithDefault(BarrelProperty.VolumeFromParabola.ordinal(), new String[]{translate("V₂")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        return vars;
    }

    /**
     * Symbols only: passing three nulls leaves the substitution map null.
     */
    public FormatState ellipseVolumeRadius() {
        return ellipseVolumeRadiusWith(null, null, null);
    }

    /**
     * Emits V = π·H·(2·R² + r²)/3 for the ellipse arc; for example r = 1, R = 2, H = 3 gives
     * π·3·(8 + 1)/3 = 9π.
     */
    public FormatState ellipseVolumeRadiusWith(MathNode r, MathNode R, MathNode H) {
        int index1 = BarrelProperty.RadiusSmall.ordinal();
        int index2 = BarrelProperty.RadiusLarge.ordinal();
        int index3 = BarrelProperty.Height.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(BarrelProperty.VolumeFromEllipse.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken(ExprTags.piSymbol);
        // The sign before H carries the height's ordinal with IfNotSimpleOrRoot, while the signs
        // before the squared radii below use IfNotNaturalOrPI.
        builder.addTokenWith("*", index3, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("(");
        builder.addToken("2");
        builder.addTokenWith("*", index2, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addTokenWith("+", index1, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken(")");
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("3");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // Stays null when no argument is given; otherwise only the non-null arguments get entries,
        // so a caller can fill in any subset of r, R and H.
        HashMap<Integer, MathNode> map = null;
        if (r != null || R != null || H != null) {
            map = new HashMap<>();
            if (r != null) {
                map.put(index1, r);
            }
            if (R != null) {
                map.put(index2, R);
            }
            if (H != null) {
                map.put(index3, H);
            }
        }
        return builder.build(map);
    }

    /**
     * Symbols only: passing three nulls leaves the substitution map null.
     */
    public FormatState ellipseVolumeDiameter() {
        return ellipseVolumeDiameterWith(null, null, null);
    }

    /**
     * The radius formula with R = D/2 and r = d/2: the bracket becomes (2·D² + d²)/4, so the
     * denominator grows from 3 to 12; d = 2, D = 4, H = 3 gives π·3·(32 + 4)/12 = 9π, the same as
     * the radius example.
     */
    public FormatState ellipseVolumeDiameterWith(MathNode d, MathNode D, MathNode H) {
        // index1 and index2 now hold the diameter ordinals, so the token stream below matches the
        // radius version except for the denominator.
        int index1 = BarrelProperty.DiameterSmall.ordinal();
        int index2 = BarrelProperty.DiameterLarge.ordinal();
        int index3 = BarrelProperty.Height.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(BarrelProperty.VolumeFromEllipse.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken(ExprTags.piSymbol);
        builder.addTokenWith("*", index3, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("(");
        builder.addToken("2");
        builder.addTokenWith("*", index2, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addTokenWith("+", index1, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken(")");
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("12");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // As in the radius form, the map is built only when some argument is non-null, and holds
        // one entry per given argument.
        HashMap<Integer, MathNode> map = null;
        if (d != null || D != null || H != null) {
            map = new HashMap<>();
            if (d != null) {
                map.put(index1, d);
            }
            if (D != null) {
                map.put(index2, D);
            }
            if (H != null) {
                map.put(index3, H);
            }
        }
        return builder.build(map);
    }

    /**
     * Symbols only: passing three nulls leaves the substitution map null.
     */
    public FormatState parabolaVolumeRadius() {
        return parabolaVolumeRadiusWith(null, null, null);
    }

    /**
     * Emits V = π·H·(8·R² + 4·R·r + 3·r²)/15 for the parabola arc; r = 1, R = 2, H = 3 gives
     * π·3·(32 + 8 + 3)/15 = 8.6π.
     */
    public FormatState parabolaVolumeRadiusWith(MathNode r, MathNode R, MathNode H) {
        int index1 = BarrelProperty.RadiusSmall.ordinal();
        int index2 = BarrelProperty.RadiusLarge.ordinal();
        int index3 = BarrelProperty.Height.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(BarrelProperty.VolumeFromParabola.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken(ExprTags.piSymbol);
        builder.addTokenWith("*", index3, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("(");
        builder.addToken("8");
        // R and r each appear twice in this formula, but both occurrences carry the same ordinal
        // and the map has one entry per ordinal, so one given value serves both places.
        builder.addTokenWith("*", index2, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken("+");
        builder.addToken("4");
        // The mixed term 4·R·r tags both radii with IfNotSimpleOrRoot, while the squared terms use
        // IfNotNaturalOrPI.
        builder.addTokenWith("*", index2, FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith("*", index1, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("+");
        builder.addToken("3");
        builder.addTokenWith("*", index1, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken(")");
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("15");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> map = null;
        if (r != null || R != null || H != null) {
            map = new HashMap<>();
            if (r != null) {
                map.put(index1, r);
            }
            if (R != null) {
                map.put(index2, R);
            }
            if (H != null) {
                map.put(index3, H);
            }
        }
        return builder.build(map);
    }

    /**
     * Symbols only: passing three nulls leaves the substitution map null.
     */
    public FormatState parabolaVolumeDiameter() {
        return parabolaVolumeDiameterWith(null, null, null);
    }

    /**
     * Every term in the bracket is quadratic in the radii, so halving both divides it by 4 and
     * turns /15 into /60; d = 2, D = 4, H = 3 gives π·3·(128 + 32 + 12)/60 = 8.6π, matching the
     * radius example.
     */
    public FormatState parabolaVolumeDiameterWith(MathNode d, MathNode D, MathNode H) {
        int index1 = BarrelProperty.DiameterSmall.ordinal();
        int index2 = BarrelProperty.DiameterLarge.ordinal();
        int index3 = BarrelProperty.Height.ordinal();
        var builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(BarrelProperty.VolumeFromParabola.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken(ExprTags.piSymbol);
        builder.addTokenWith("*", index3, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("(");
        builder.addToken("8");
        builder.addTokenWith("*", index2, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken("+");
        builder.addToken("4");
        builder.addTokenWith("*", index2, FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith("*", index1, FormatMode.IfNotSimpleOrRoot);
        builder.addToken("+");
        builder.addToken("3");
        builder.addTokenWith("*", index1, FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken(")");
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        // 60 = 15·4; changing the radius formula's coefficients means changing this one as well.
        builder.addToken("60");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // Same rule as the other builders: the map stays null with no arguments, and otherwise
        // holds only the non-null ones under their diameter or height ordinals.
        HashMap<Integer, MathNode> map = null;
        if (d != null || D != null || H != null) {
            map = new HashMap<>();
            if (d != null) {
                map.put(index1, d);
            }
            if (D != null) {
                map.put(index2, D);
            }
            if (H != null) {
                map.put(index3, H);
            }
        }
        return builder.build(map);
    }


    /**
     * A quantity's symbol equal to its value, as a line of the steps.
     */
    public String[] formulaText(int i, MathNode value) {
        // Passes i and value unchanged to the inherited formatTerm, so the line's content comes
        // entirely from that method.
        return formatTerm(i, value);
    }
}
