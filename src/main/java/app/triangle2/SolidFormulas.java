/*
 * Builds display formulas for a cube: surface area 6a², volume a³, space diagonal a√3, the
 * inscribed and circumscribed sphere radii, and the inverse formulas that give the edge back from
 * each of these. Every formula has a pair of methods. The no-argument `*Formula` method delegates
 * to its `*Substitution` method with a null expression. The `*Substitution` method feeds tokens to
 * an `ExpressionNodeBuilder` over the shared `model` table and builds it. Property identity is the
 * `ShapeProperty` ordinal throughout, so the label map, the argument table and the substitution
 * keys must all use the same ordinals.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionNodeBuilder;
import math.FormatSpan;
import math.MathNode;

/**
 * Each formula method starts with `termAt` of its target property, followed by " = " and the
 * right-hand side. `model` is inherited from `ExpressionFormatter` and must be set before any
 * formula is built.
 */
public class SolidFormulas extends ExpressionFormatter {

    /**
     * Stores the given table as `model` and the given map as `cache`. Every builder created later
     * reads `model`, so a table from `buildFormulaTable` supplies the symbols and colours the
     * formulas show.
     */
    public SolidFormulas(ArgumentTable argumentTable, LinkedHashMap cache) {
        super();
        this.model = argumentTable;
        this.cache = cache;
    }

    /**
     * Returns a new map on each call, keyed by `ShapeProperty` ordinal and holding the text
     * `i18n.Messages.get` gives for each Polish key. Insertion order is kept, so callers iterating
     * the map see the eleven properties in the order written here.
     */
    public static LinkedHashMap<Integer, String> getLabels() {

        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(ShapeProperty.SideLength.ordinal(), i18n.Messages.get("Krawędź"));
        labels.put(ShapeProperty.Volume.ordinal(), i18n.Messages.get("Objętość"));
        labels.put(ShapeProperty.Area.ordinal(), i18n.Messages.get("Pole powierzchni"));
        labels.put(ShapeProperty.SpaceDiagonal.ordinal(), i18n.Messages.get("Przekątna bryły"));
        labels.put(ShapeProperty.FaceArea.ordinal(), i18n.Messages.get("Pole ściany bocznej"));
        labels.put(ShapeProperty.FaceDiagonal.ordinal(), i18n.Messages.get("Przekątna ściany bocznej"));
        labels.put(ShapeProperty.PerimeterBase.ordinal(), i18n.Messages.get("Obwód podstawy"));
        labels.put(ShapeProperty.Inradius.ordinal(), i18n.Messages.get("Promień kuli wpisanej"));
        labels.put(ShapeProperty.InsphereVolume.ordinal(), i18n.Messages.get("Objętość kuli wpisanej"));
        labels.put(ShapeProperty.Circumradius.ordinal(), i18n.Messages.get("Promień kuli opisanej"));
        labels.put(ShapeProperty.CircumsphereVolume.ordinal(), i18n.Messages.get("Objętość kuli opisanej"));
        return labels;
    }


    /**
     * Registers each of the eleven properties under its ordinal with a one-element symbol array, a
     * colour from `ColorPalette` and a `MeasureKind`. The keys match those in `getLabels`, which
     * lets a label and its symbol be looked up with the same index. Only `r` and `R` are stored as
     * literal symbols; the rest pass through `Messages.get`.
     */
    public static ArgumentTable buildFormulaTable() {
        ArgumentTable argumentTable = new ArgumentTable();

        argumentTable.putTokensWithDefault(ShapeProperty.SideLength.ordinal(), new String[]{i18n.Messages.get("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        argumentTable.putTokensWithDefault(ShapeProperty.Volume.ordinal(), new String[]{i18n.Messages.get("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        argumentTable.putTokensWithDefault(ShapeProperty.Area.ordinal(), new String[]{i18n.Messages.get("P")}, ColorPalette.redColor(), MeasureKind.Area);
        argumentTable.putTokensWithDefault(ShapeProperty.SpaceDiagonal.ordinal(), new String[]{i18n.Messages.get("d")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        argumentTable.putTokensWithDefault(ShapeProperty.FaceArea.ordinal(), new String[]{i18n.Messages.get("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        argumentTable.putTokensWithDefault(ShapeProperty.FaceDiagonal.ordinal(), new String[]{i18n.Messages.get("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        argumentTable.putTokensWithDefault(ShapeProperty.PerimeterBase.ordinal(), new String[]{i18n.Messages.get("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        argumentTable.putTokensWithDefault(ShapeProperty.Inradius.ordinal(), new String[]{"r"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        argumentTable.putTokensWithDefault(ShapeProperty.InsphereVolume.ordinal(), new String[]{i18n.Messages.get("V₁")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        argumentTable.putTokensWithDefault(ShapeProperty.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        argumentTable.putTokensWithDefault(ShapeProperty.CircumsphereVolume.ordinal(), new String[]{i18n.Messages.get("V₂")}, ColorPalette.redDefaultColor(), MeasureKind.Area);

        return argumentTable;
    }


    /**
     * Gives the symbolic form P = 6·a².
     */
    public FormatState areaFormula() {
        return areaSubstitution(null);
    }

    /**
     * Builds P = 6·a² with `a` attached to the "*" token, so the edge sits between the 6 and the
     * exponent; for example a = 2 gives 6·2² = 24.
     */
    public FormatState areaSubstitution(MathNode expr) {
        int a = ShapeProperty.SideLength.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.Area.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken("6");
        exBuilder.addTokenWith("*", a, FormatSpan.FormatMode.IfNotNaturalOrPI);
        exBuilder.addToken(ExprTags.powStart);
        exBuilder.addToken("2");
        exBuilder.addToken(ExprTags.powEnd);


        // The map is created only when a substitution is requested. With a null `expr`, `build`
        // receives null rather than an empty map.
        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        // The map has at most one entry, keyed by the same ordinal passed to `addTokenWith`, so
        // the substituted expression lands where the edge symbol was attached.
        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form R = r·√3.
     */
    public FormatState circumradiusFromInradiusFormula() {
        return circumradiusFromInradiusSubstitution(null);
    }

    /**
     * Because r = a/2 and R = a√3/2, the ratio is R = r√3; for example r = 1 gives R = √3. The
     * inradius is attached to the " = " token, so it appears right after the equals sign, ahead of
     * "*√3".
     */
    public FormatState circumradiusFromInradiusSubstitution(MathNode expr) {
        int r = ShapeProperty.Inradius.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.Circumradius.ordinal()));
        exBuilder.addTokenWith(" = ", r, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        exBuilder.addToken("*");
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.sqrtEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(r, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form R = a√3/2.
     */
    public FormatState circumradiusFromSideFormula() {
        return circumradiusFromSideSubstitution(null);
    }

    /**
     * Writes a fraction with a·√3 in the numerator and 2 in the denominator, the edge being
     * attached to the numerator start tag. For example, a = 2 gives 2√3/2 = √3. The start and end
     * tags are paired in nesting order: fraction, counter, sqrt, counter end, denominator,
     * fraction end.
     */
    public FormatState circumradiusFromSideSubstitution(MathNode expr) {
        int a = ShapeProperty.SideLength.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.Circumradius.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken(ExprTags.fractionStart);
        exBuilder.addTokenWith(ExprTags.counterStart, a, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        exBuilder.addToken("*");
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.sqrtEnd);
        exBuilder.addToken(ExprTags.counterEnd);
        exBuilder.addToken(ExprTags.denominatorStart);
        exBuilder.addToken("2");
        exBuilder.addToken(ExprTags.denominatorEnd);
        exBuilder.addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form V₂ = 3√3·V₁.
     */
    public FormatState circumsphereVolumeFromInsphereFormula() {
        return circumsphereVolumeFromInsphereSubstitution(null);
    }

    /**
     * The radius ratio R/r is √3, so the volume ratio is (√3)³ = 3√3. For example V₁ = 1 gives V₂
     * = 3√3. `V₁` is attached to the last "*" token and follows the √3 factor.
     */
    public FormatState circumsphereVolumeFromInsphereSubstitution(MathNode expr) {
        int v1 = ShapeProperty.InsphereVolume.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.CircumsphereVolume.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken("3");
        exBuilder.addToken("*");
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.sqrtEnd);
        exBuilder.addTokenWith("*", v1, FormatSpan.FormatMode.IfNotSimpleOrRoot);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(v1, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form r = R√3/3.
     */
    public FormatState inradiusFromCircumradiusFormula() {
        return inradiusFromCircumradiusSubstitution(null);
    }

    /**
     * Inverts R = r√3 as r = R/√3, written with a rational denominator as R√3/3; R = √3 gives 3/3
     * = 1. The circumradius is attached to the numerator start with `NotDisplay`.
     */
    public FormatState inradiusFromCircumradiusSubstitution(MathNode expr) {
        int R = ShapeProperty.Circumradius.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.Inradius.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken(ExprTags.fractionStart);
        exBuilder.addTokenWith(ExprTags.counterStart, R, FormatSpan.FormatMode.NotDisplay);
        exBuilder.addToken("*");
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.sqrtEnd);
        exBuilder.addToken(ExprTags.counterEnd);
        exBuilder.addToken(ExprTags.denominatorStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.denominatorEnd);
        exBuilder.addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(R, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form V₁ = V₂√3/9.
     */
    public FormatState insphereVolumeFromCircumsphereFormula() {
        return insphereVolumeFromCircumsphereSubstitution(null);
    }

    /**
     * Inverts V₂ = 3√3·V₁: 1/(3√3) = √3/9, hence the denominator 9. For example V₂ = 3√3 gives
     * 3·3/9 = 1, matching the example in the reverse formula.
     */
    public FormatState insphereVolumeFromCircumsphereSubstitution(MathNode expr) {
        int v2 = ShapeProperty.CircumsphereVolume.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.InsphereVolume.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken(ExprTags.fractionStart);
        exBuilder.addTokenWith(ExprTags.counterStart, v2, FormatSpan.FormatMode.NotDisplay);
        exBuilder.addToken("*");
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.sqrtEnd);
        exBuilder.addToken(ExprTags.counterEnd);
        exBuilder.addToken(ExprTags.denominatorStart);
        exBuilder.addToken("9");
        exBuilder.addToken(ExprTags.denominatorEnd);
        exBuilder.addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(v2, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form for either radius without substitution; the argument selects which
     * one, as in `radiusFromEdgeSubstitution`.
     */
    public FormatState radiusFromEdgeFormula(int radiusOrDiagonal) {
        return radiusFromEdgeSubstitution(radiusOrDiagonal, null);
    }

    /**
     * The left side is `termAt(radiusOrDiagonal)` and the numerator is chosen by the ternary
     * below. Passing `Inradius` gives r = a/2, and any other ordinal gives its own term equal to
     * d/2; for example `Circumradius` gives R = d/2, so d = 2√3 yields R = √3. The substituted
     * `expr` is keyed to whichever source ordinal was chosen.
     */
    public FormatState radiusFromEdgeSubstitution(int radiusOrDiagonal, MathNode expr) {
        // The inradius is half the side; anything else is half the space diagonal
        int a = (radiusOrDiagonal == ShapeProperty.Inradius.ordinal())
                ? ShapeProperty.SideLength.ordinal()
                : ShapeProperty.SpaceDiagonal.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(radiusOrDiagonal));
        exBuilder.addToken(" = ");
        exBuilder.addToken(ExprTags.fractionStart);
        exBuilder.addTokenWith(ExprTags.counterStart, a, FormatSpan.FormatMode.NotDisplay);
        exBuilder.addToken(ExprTags.counterEnd);
        exBuilder.addToken(ExprTags.denominatorStart);
        exBuilder.addToken("2");
        exBuilder.addToken(ExprTags.denominatorEnd);
        exBuilder.addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic inverse of `radiusFromEdgeFormula`; the argument selects the target, as
     * in `edgeFromRadiusSubstitution`.
     */
    public FormatState edgeFromRadiusFormula(int side) {
        return edgeFromRadiusSubstitution(side, null);
    }

    /**
     * Mirrors `radiusFromEdgeSubstitution`. With `SideLength` as the target it builds a = 2r; with
     * any other target it uses the circumradius, so `SpaceDiagonal` gives d = 2R. For example R =
     * √3 gives d = 2√3.
     */
    public FormatState edgeFromRadiusSubstitution(int side, MathNode expr) {
        int radius = (side == ShapeProperty.SideLength.ordinal())
                ? ShapeProperty.Inradius.ordinal()
                : ShapeProperty.Circumradius.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(side));
        exBuilder.addToken(" = ");
        exBuilder.addToken("2");
        exBuilder.addTokenWith("*", radius, FormatSpan.FormatMode.IfNotSimpleOrRoot);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(radius, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form a = 2R√3/3.
     */
    public FormatState sideFromCircumradiusFormula() {
        return sideFromCircumradiusSubstitution(null);
    }

    /**
     * Inverts R = a√3/2: a = 2R/√3 = 2R√3/3. For example R = √3 gives 2·3/3 = 2. The numerator is
     * opened with a plain `counterStart` and the circumradius is attached to the following "*", so
     * the 2 comes first.
     */
    public FormatState sideFromCircumradiusSubstitution(MathNode expr) {
        int R = ShapeProperty.Circumradius.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.SideLength.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken(ExprTags.fractionStart);
        exBuilder.addToken(ExprTags.counterStart);
        exBuilder.addToken("2");
        exBuilder.addTokenWith("*", R, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        exBuilder.addToken("*");
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.sqrtEnd);
        exBuilder.addToken(ExprTags.counterEnd);
        exBuilder.addToken(ExprTags.denominatorStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.denominatorEnd);
        exBuilder.addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(R, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form a = √(P/6).
     */
    public FormatState sideFromAreaFormula() {
        return sideFromAreaSubstitution(null);
    }

    /**
     * Inverts P = 6a² by nesting the fraction P/6 inside a square root; P = 24 gives √4 = 2. The
     * tags close innermost first: the fraction end comes before `sqrtEnd`.
     */
    public FormatState sideFromAreaSubstitution(MathNode expr) {
        int P = ShapeProperty.Area.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.SideLength.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken(ExprTags.fractionStart);
        exBuilder.addTokenWith(ExprTags.counterStart, P, FormatSpan.FormatMode.NotDisplay);
        exBuilder.addToken(ExprTags.counterEnd);
        exBuilder.addToken(ExprTags.denominatorStart);
        exBuilder.addToken("6");
        exBuilder.addToken(ExprTags.denominatorEnd);
        exBuilder.addToken(ExprTags.fractionEnd);
        exBuilder.addToken(ExprTags.sqrtEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(P, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form a = d√3/3.
     */
    public FormatState sideFromSpaceDiagonalFormula() {
        return sideFromSpaceDiagonalSubstitution(null);
    }

    /**
     * Inverts d = a√3 as a = d/√3 = d√3/3; d = 2√3 gives 2·3/3 = 2.
     */
    public FormatState sideFromSpaceDiagonalSubstitution(MathNode expr) {
        int d = ShapeProperty.SpaceDiagonal.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.SideLength.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken(ExprTags.fractionStart);
        // The diagonal is attached with `addTokenAt`, which takes no `FormatMode` argument, unlike
        // the other attachments in this class.
        exBuilder.addTokenAt(ExprTags.counterStart, d);
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.sqrtEnd);
        exBuilder.addToken(ExprTags.counterEnd);
        exBuilder.addToken(ExprTags.denominatorStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.denominatorEnd);
        exBuilder.addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(d, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form a = ∛V.
     */
    public FormatState sideFromVolumeFormula() {
        return sideFromVolumeSubstitution(null);
    }

    /**
     * Inverts V = a³ with a root of index 3; V = 8 gives 2.
     */
    public FormatState sideFromVolumeSubstitution(MathNode expr) {
        int V = ShapeProperty.Volume.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.SideLength.ordinal()));
        exBuilder.addToken(" = ");
        exBuilder.addToken(ExprTags.sqrtStart);
        // `sqrtPowStart`…`sqrtPowEnd` enclose the root index "3". `V` is attached to the closing
        // index tag, so it becomes the radicand before `sqrtEnd`.
        exBuilder.addToken(ExprTags.sqrtPowStart);
        exBuilder.addToken("3");
        exBuilder.addTokenWith(ExprTags.sqrtPowEnd, V, FormatSpan.FormatMode.IfNotSimple);
        exBuilder.addToken(ExprTags.sqrtEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(V, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form d = a√3.
     */
    public FormatState spaceDiagonalFormula() {
        return spaceDiagonalSubstitution(null);
    }

    /**
     * For a cube the space diagonal is √(a² + a² + a²) = a√3; for example a = 2 gives 2√3. The
     * edge is attached to " = " so it precedes "*√3".
     */
    public FormatState spaceDiagonalSubstitution(MathNode expr) {
        int a = ShapeProperty.SideLength.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.SpaceDiagonal.ordinal()));
        exBuilder.addTokenWith(" = ", a, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        exBuilder.addToken("*");
        exBuilder.addToken(ExprTags.sqrtStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.sqrtEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

    /**
     * Gives the symbolic form V = a³.
     */
    public FormatState volumeFormula() {
        return volumeSubstitution(null);
    }

    /**
     * Attaches the edge right after " = " with `IfNotNaturalOrPI`, the same mode used for the edge
     * in the area formula, and raises it to the power 3. For example a = 2 gives V = 8, which
     * `sideFromVolumeSubstitution` turns back into 2.
     */
    public FormatState volumeSubstitution(MathNode expr) {
        int a = ShapeProperty.SideLength.ordinal();

        ExpressionNodeBuilder exBuilder = new ExpressionNodeBuilder(model);
        exBuilder.addFromToken(termAt(ShapeProperty.Volume.ordinal()));
        exBuilder.addTokenWith(" = ", a, FormatSpan.FormatMode.IfNotNaturalOrPI);
        exBuilder.addToken(ExprTags.powStart);
        exBuilder.addToken("3");
        exBuilder.addToken(ExprTags.powEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

}
