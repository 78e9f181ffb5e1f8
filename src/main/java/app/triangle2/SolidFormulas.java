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

public class SolidFormulas extends ExpressionFormatter {

    /**
     * The cache is stored on the inherited field and is not read anywhere in this class.
     */
    public SolidFormulas(ArgumentTable argumentTable, LinkedHashMap<Integer, CalculationCache.CalculatedValue> cache) {
        super();
        this.argumentTable = argumentTable;
        this.cache = cache;
    }

    /**
     * These keys are enum ordinals, so reordering ShapeProperty changes which label each key gets.
     * The LinkedHashMap keeps insertion order, which is the order of the rows below.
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
     * Each property index is registered once, with its symbol, colour and measure kind. The
     * formula methods look up their terms by these same ordinals through termAt.
     */
    public static ArgumentTable buildFormulaTable() {
        ArgumentTable argumentTable = new ArgumentTable();

        argumentTable.putTokensWithDefault(ShapeProperty.SideLength.ordinal(), new String[]{i18n.Messages.get("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        // Volume, perimeter and both sphere volumes are all given MeasureKind.Area, the same as
        // the surface areas.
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
     * The no-argument overloads pass null, so build receives a null map and shows the symbolic
     * term rather than a substituted value. The same applies to every overload pair below.
     */
    public FormatState getAreaFormula() {
        return getAreaFormula(null);
    }

    /**
     * The 6 counts the six square faces. For a = 2, P = 24.
     */
    public FormatState getAreaFormula(MathNode expr) {
        int a = ShapeProperty.SideLength.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.Area.ordinal()))
                .addToken(" = ")
                .addToken("6")
                .addTokenWith("*", a, FormatSpan.FormatMode.IfNotNaturalOrPI)
                .addToken(ExprTags.powStart)
                .addToken("2")
                .addToken(ExprTags.powEnd);


        // The map is only created when an expression is supplied. Callers that pass null never get
        // a map with a null value.
        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getCircumradiusFromInradiusFormula() {
        return getCircumradiusFromInradiusFormula(null);
    }

    /**
     * The operand is attached to the " = " token, so with IfNotSimpleOrRoot it is placed before
     * "*√3". For r = 2, R = 2·√3.
     */
    public FormatState getCircumradiusFromInradiusFormula(MathNode expr) {
        int r = ShapeProperty.Inradius.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.Circumradius.ordinal()))
                .addTokenWith(" = ", r, FormatSpan.FormatMode.IfNotSimpleOrRoot)
                .addToken("*")
                .addToken(ExprTags.sqrtStart)
                .addToken("3")
                .addToken(ExprTags.sqrtEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(r, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getCircumradiusFromSideFormula() {
        return getCircumradiusFromSideFormula(null);
    }

    /**
     * The side goes into the numerator of a fraction. For a = 2, R = √3.
     */
    public FormatState getCircumradiusFromSideFormula(MathNode expr) {
        int a = ShapeProperty.SideLength.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.Circumradius.ordinal()))
                .addToken(" = ")
                .addToken(ExprTags.fractionStart)
                .addTokenWith(ExprTags.counterStart, a, FormatSpan.FormatMode.IfNotSimpleOrRoot)
                .addToken("*")
                .addToken(ExprTags.sqrtStart)
                .addToken("3")
                .addToken(ExprTags.sqrtEnd)
                .addToken(ExprTags.counterEnd)
                .addToken(ExprTags.denominatorStart)
                .addToken("2")
                .addToken(ExprTags.denominatorEnd)
                .addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getCircumsphereVolumeFormula() {
        return getCircumsphereVolumeFormula(null);
    }

    /**
     * This is the inverse of the insphere formula, since 9/√3 = 3·√3. Changing one of the two
     * constants without the other makes the pair disagree.
     */
    public FormatState getCircumsphereVolumeFormula(MathNode expr) {
        int v1 = ShapeProperty.InsphereVolume.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.CircumsphereVolume.ordinal()))
                .addToken(" = ")
                .addToken("3")
                .addToken("*")
                .addToken(ExprTags.sqrtStart)
                .addToken("3")
                .addToken(ExprTags.sqrtEnd)
                .addTokenWith("*", v1, FormatSpan.FormatMode.IfNotSimpleOrRoot);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(v1, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getInradiusFormula() {
        return getInradiusFormula(null);
    }

    /**
     * r = R·√3/3 is the same ratio as R = r·√3, written with a rational denominator. For R = 3·√3,
     * r = 3.
     */
    public FormatState getInradiusFormula(MathNode expr) {
        int R = ShapeProperty.Circumradius.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.Inradius.ordinal()))
                .addToken(" = ")
                .addToken(ExprTags.fractionStart)
                .addTokenWith(ExprTags.counterStart, R, FormatSpan.FormatMode.NotDisplay)
                .addToken("*")
                .addToken(ExprTags.sqrtStart)
                .addToken("3")
                .addToken(ExprTags.sqrtEnd)
                .addToken(ExprTags.counterEnd)
                .addToken(ExprTags.denominatorStart)
                .addToken("3")
                .addToken(ExprTags.denominatorEnd)
                .addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(R, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getInsphereVolumeFormula() {
        return getInsphereVolumeFormula(null);
    }

    /**
     * The cube of the radius ratio √3/3 is √3/9, which gives this denominator. For a circumsphere
     * volume of 9·√3, the insphere volume is 3.
     */
    public FormatState getInsphereVolumeFormula(MathNode expr) {
        int v2 = ShapeProperty.CircumsphereVolume.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.InsphereVolume.ordinal()))
                .addToken(" = ")
                .addToken(ExprTags.fractionStart)
                .addTokenWith(ExprTags.counterStart, v2, FormatSpan.FormatMode.NotDisplay)
                .addToken("*")
                .addToken(ExprTags.sqrtStart)
                .addToken("3")
                .addToken(ExprTags.sqrtEnd)
                .addToken(ExprTags.counterEnd)
                .addToken(ExprTags.denominatorStart)
                .addToken("9")
                .addToken(ExprTags.denominatorEnd)
                .addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(v2, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getRadiusOrDiagonalFormula(int radiusOrDiagonal) {
        return getRadiusOrDiagonalFormula(radiusOrDiagonal, null);
    }

    /**
     * The key in the returned argument map depends on which source was chosen: an expression given
     * here replaces the side for the inradius and the space diagonal otherwise. For a = 4, r = 2;
     * for d = 4·√3, the circumradius is 2·√3.
     */
    public FormatState getRadiusOrDiagonalFormula(int radiusOrDiagonal, MathNode expr) {
        // The inradius is half the side; anything else is half the space diagonal
        int a = (radiusOrDiagonal == ShapeProperty.Inradius.ordinal())
                ? ShapeProperty.SideLength.ordinal()
                : ShapeProperty.SpaceDiagonal.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(radiusOrDiagonal))
                .addToken(" = ")
                .addToken(ExprTags.fractionStart)
                .addTokenWith(ExprTags.counterStart, a, FormatSpan.FormatMode.NotDisplay)
                .addToken(ExprTags.counterEnd)
                .addToken(ExprTags.denominatorStart)
                .addToken("2")
                .addToken(ExprTags.denominatorEnd)
                .addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getRadiusFormula(int side) {
        return getRadiusFormula(side, null);
    }

    /**
     * Only SideLength is mapped to the inradius. Any other index, SpaceDiagonal included, is
     * treated as twice the circumradius. For R = 3 this shows d = 6, and for r = 2 it shows a = 4.
     */
    public FormatState getRadiusFormula(int side, MathNode expr) {
        int radius = (side == ShapeProperty.SideLength.ordinal())
                ? ShapeProperty.Inradius.ordinal()
                : ShapeProperty.Circumradius.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(side))
                .addToken(" = ")
                .addToken("2")
                .addTokenWith("*", radius, FormatSpan.FormatMode.IfNotSimpleOrRoot);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            // The expression is keyed by the radius index, not by side, because the radius is the
            // operand being substituted on the right-hand side.
            argumentMap.put(radius, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getSideFromCircumradiusFormula() {
        return getSideFromCircumradiusFormula(null);
    }

    /**
     * This is the inverse of the side-to-circumradius formula, a = 2R/√3 written with a rational
     * denominator. For R = √3, a = 2.
     */
    public FormatState getSideFromCircumradiusFormula(MathNode expr) {
        int R = ShapeProperty.Circumradius.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.SideLength.ordinal()))
                .addToken(" = ")
                .addToken(ExprTags.fractionStart)
                .addToken(ExprTags.counterStart)
                .addToken("2")
                .addTokenWith("*", R, FormatSpan.FormatMode.IfNotSimpleOrRoot)
                .addToken("*")
                .addToken(ExprTags.sqrtStart)
                .addToken("3")
                .addToken(ExprTags.sqrtEnd)
                .addToken(ExprTags.counterEnd)
                .addToken(ExprTags.denominatorStart)
                .addToken("3")
                .addToken(ExprTags.denominatorEnd)
                .addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(R, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getSideFromAreaFormula() {
        return getSideFromAreaFormula(null);
    }

    /**
     * The fraction is placed inside the square root, so the division by 6 happens before the root.
     * For P = 54, a = 3.
     */
    public FormatState getSideFromAreaFormula(MathNode expr) {
        int P = ShapeProperty.Area.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.SideLength.ordinal()))
                .addToken(" = ")
                .addToken(ExprTags.sqrtStart)
                .addToken(ExprTags.fractionStart)
                .addTokenWith(ExprTags.counterStart, P, FormatSpan.FormatMode.NotDisplay)
                .addToken(ExprTags.counterEnd)
                .addToken(ExprTags.denominatorStart)
                .addToken("6")
                .addToken(ExprTags.denominatorEnd)
                .addToken(ExprTags.fractionEnd)
                .addToken(ExprTags.sqrtEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(P, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getSideFromSpaceDiagonalFormula() {
        return getSideFromSpaceDiagonalFormula(null);
    }

    /**
     * The operand is added with addTokenAt and no format mode, so unlike the other formulas no
     * bracketing rule is requested for the diagonal. For d = 3·√3, a = 3.
     */
    public FormatState getSideFromSpaceDiagonalFormula(MathNode expr) {
        int d = ShapeProperty.SpaceDiagonal.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.SideLength.ordinal()))
                .addToken(" = ")
                .addToken(ExprTags.fractionStart)
                .addTokenAt(ExprTags.counterStart, d)
                .addToken(ExprTags.sqrtStart)
                .addToken("3")
                .addToken(ExprTags.sqrtEnd)
                .addToken(ExprTags.counterEnd)
                .addToken(ExprTags.denominatorStart)
                .addToken("3")
                .addToken(ExprTags.denominatorEnd)
                .addToken(ExprTags.fractionEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(d, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getSideFromVolumeFormula() {
        return getSideFromVolumeFormula(null);
    }

    /**
     * This is the cube root of V. For V = 27, a = 3.
     */
    public FormatState getSideFromVolumeFormula(MathNode expr) {
        int V = ShapeProperty.Volume.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.SideLength.ordinal()))
                .addToken(" = ")
                .addToken(ExprTags.sqrtStart)
                .addToken(ExprTags.sqrtPowStart)
                .addToken("3")
                .addTokenWith(ExprTags.sqrtPowEnd, V, FormatSpan.FormatMode.IfNotSimple)
                .addToken(ExprTags.sqrtEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(V, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getSpaceDiagonalFormula() {
        return getSpaceDiagonalFormula(null);
    }

    /**
     * For a = 1, d = √3.
     */
    public FormatState getSpaceDiagonalFormula(MathNode expr) {
        int a = ShapeProperty.SideLength.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.SpaceDiagonal.ordinal()))
                .addTokenWith(" = ", a, FormatSpan.FormatMode.IfNotSimpleOrRoot)
                .addToken("*")
                .addToken(ExprTags.sqrtStart)
                .addToken("3")
                .addToken(ExprTags.sqrtEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

    public FormatState getVolumeFormula() {
        return getVolumeFormula(null);
    }

    /**
     * The operand is attached to " = " so that the exponent directly follows it. IfNotNaturalOrPI
     * decides whether the value is bracketed before it is cubed. For a = 2, V = 8.
     */
    public FormatState getVolumeFormula(MathNode expr) {
        int a = ShapeProperty.SideLength.ordinal();

        ExpressionNodeBuilder exBuilder = (new ExpressionNodeBuilder(argumentTable))
                .addFromToken(termAt(ShapeProperty.Volume.ordinal()))
                .addTokenWith(" = ", a, FormatSpan.FormatMode.IfNotNaturalOrPI)
                .addToken(ExprTags.powStart)
                .addToken("3")
                .addToken(ExprTags.powEnd);


        HashMap<Integer, MathNode> argumentMap = null;
        if (expr != null) {
            argumentMap = new HashMap<>();
            argumentMap.put(a, expr);
        }


        return exBuilder.build(argumentMap);
    }

}
