/*
 * Builds display formulas for a ring between an outer circle of radius R and an inner circle of
 * radius r, and for a sector of that ring cut by a central angle α in degrees. Each formula method
 * appends tokens in reading order to a fresh math.ExpressionFormatter built over the shared model.
 * It then calls build with a map from quantity ordinals to the MathNode values it was given. Each
 * no-argument overload passes nulls, so build gets a null map. Only area and perimeter keep their
 * builder between calls. The static descriptions and createVariables give, per ordinal, the label
 * map and an ArgumentTable of symbols.
 */
package app.triangle2;

import static app.triangle2.CircleQuantity.*;
import static math.ExprTags.counterStart;
import static math.ExprTags.denominatorEnd;
import static math.ExprTags.denominatorStart;
import static math.ExprTags.fractionEnd;
import static math.ExprTags.counterEnd;
import static math.ExprTags.fractionStart;
import static math.ExprTags.pi;
import static math.ExprTags.powEnd;
import static math.ExprTags.powStart;
import static math.ExprTags.sqrtEnd;
import static math.ExprTags.sqrtStart;
import static math.FormatSpan.DisplayMode.*;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import app.formula.ExpressionFormatter;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.MathNode;

/**
 * Inherits model, cache and termAt from app.formula.ExpressionFormatter. The per-formula builders
 * are math.ExpressionFormatter, a different type with the same simple name. That is why every
 * builder is written with its full package name. The examples below all use one ring: R = 3, r =
 * 1, w = 2, α = 90, P = 8π, Obw = 8π, P₁ = 2π, O₁ = 2π + 4.
 */
public class CircleFormulas extends ExpressionFormatter {
    /**
     * Holds the pi tag and is appended wherever a formula multiplies or divides by π. The two
     * cached builders copy it only when they are first built, so a later change to this field
     * would not reach them.
     */
    private String title = pi;
    /**
     * Built on the first call to perimeter(...) and reused afterwards. Only the substitution map
     * changes per call, so the token sequence reflects model as it was at that first call.
     */
    private math.ExpressionFormatter perimeterBuilder;
    /**
     * Same lazy, build-once scheme as perimeterBuilder, used by area(...) for the ring area π(R² −
     * r²).
     */
    private math.ExpressionFormatter areaBuilder;

    /**
     * Every builder in this class is constructed with the model stored here. Its tokens, looked up
     * by quantity ordinal through termAt and addTokenWith, are what appear in every formula. The
     * cache is only stored and is not read by any method in this class.
     */
    public CircleFormulas(ArgumentTable model, LinkedHashMap cache) {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Returns a new map on each call, from each CircleQuantity ordinal (autoboxed Integer) to its
     * translated label. LinkedHashMap keeps insertion order, so iteration follows this listing:
     * radii, width, ring area and perimeter, then the sector angle, area and perimeter.
     */
    public static LinkedHashMap descriptions() {
        LinkedHashMap h = new LinkedHashMap<>();
        h.put(RadiusLarge.ordinal(), Messages.translate("Promień koła zewnętrznego"));
        h.put(RadiusSmall.ordinal(), Messages.translate("Promień koła wewnętrznego"));
        h.put(Width.ordinal(), Messages.translate("Szerokość"));
        h.put(Area.ordinal(), Messages.translate("Pole"));
        h.put(Perimeter.ordinal(), Messages.translate("Obwód"));
        h.put(SegmentAlpha.ordinal(), Messages.translate("Kąt środkowy"));
        h.put(SegmentArea.ordinal(), Messages.translate("Pole wycinka"));
        h.put(SegmentPerimeter.ordinal(), Messages.translate("Obwód wycinka"));
        return h;
    }

    /**
     * Registers one symbol per quantity under its ordinal, with a default colour from ColorPalette
     * and a MeasureKind. The same ordinals are the keys the formula methods use for lookups and
     * substitution maps. R and r are stored as written, while every other symbol goes through
     * Messages.translate, so only those may change with the language.
     */
    public static ArgumentTable createVariables() {
        ArgumentTable model = new ArgumentTable();
        model.putTokensWithDefault(RadiusLarge.ordinal(), new String[]{"R"}, ColorPalette.sideColor(), MeasureKind.Side);
        model.putTokensWithDefault(RadiusSmall.ordinal(), new String[]{"r"}, ColorPalette.sideColor(), MeasureKind.Side);
        model.putTokensWithDefault(Width.ordinal(), new String[]{Messages.translate("w")}, ColorPalette.sideColor(), MeasureKind.Side);
        model.putTokensWithDefault(Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
        model.putTokensWithDefault(Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.perimeterColor(), MeasureKind.Area);
        model.putTokensWithDefault(SegmentAlpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle);
        model.putTokensWithDefault(SegmentArea.ordinal(), new String[]{Messages.translate("P₁")}, ColorPalette.areaColor(), MeasureKind.Area);
        model.putTokensWithDefault(SegmentPerimeter.ordinal(), new String[]{Messages.translate("O₁")}, ColorPalette.perimeterColor(), MeasureKind.Area);

        return model;
    }

    /**
     * Symbolic form: both inputs null, so build gets a null map rather than an empty one. The
     * other no-argument overloads in this class follow the same pattern.
     */
    public FormatState radiusSmallFromPerimeter() {
        return radiusSmallFromPerimeter(null, null);
    }

    /**
     * Shows r = Obw / (2π) − R, which comes from Obw = 2π(R + r). Example: Obw = 8π and R = 3 give
     * 8π / 2π − 3 = 1. Perimeter is tied to the numerator token and R follows the fraction as a
     * subtracted term.
     */
    public FormatState radiusSmallFromPerimeter(MathNode perimeter, MathNode radiusLarge) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Perimeter.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(title);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addTokenWith(" - ", RadiusLarge.ordinal(), IfNotSimpleOrRoot);

        // The map is null only when every argument is null. Otherwise it holds entries just for
        // the non-null arguments, so a partly filled call leaves the other ordinals absent from
        // the map passed to build.
        HashMap table =
            (perimeter == null && radiusLarge == null) ? null : new HashMap<>();

        if (perimeter != null) table.put(Perimeter.ordinal(), perimeter);
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        return equation.build(table);
    }

    public FormatState radiusSmallFromPerimeterAndWidth() {
        return radiusSmallFromPerimeterAndWidth(null, null);
    }

    /**
     * Shows r = Obw / (4π) − w / 2. Substituting R = r + w into Obw = 2π(R + r) gives Obw = 2π(2r
     * + w). Example: Obw = 8π and w = 2 give 2 − 1 = 1.
     */
    public FormatState radiusSmallFromPerimeterAndWidth(MathNode perimeter, MathNode width) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Perimeter.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("4");
        equation.addToken("*");
        equation.addToken(title);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" - ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Width.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (perimeter == null && width == null) ? null : new HashMap<>();
        if (perimeter != null) table.put(Perimeter.ordinal(), perimeter);
        if (width != null) table.put(Width.ordinal(), width);

        return equation.build(table);
    }

    public FormatState radiusSmallFromSegmentArea() {
        return radiusSmallFromSegmentArea(null, null, null);
    }

    /**
     * Shows r = √(R² − 360·P₁ / (π·α)). It comes from P₁ = α/360 · π(R² − r²) with α in degrees.
     * Example: R = 3, P₁ = 2π, α = 90 give √(9 − 720π / 90π) = √(9 − 8) = 1.
     */
    public FormatState radiusSmallFromSegmentArea(MathNode radiusLarge, MathNode segmentArea, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");
        // The square root opens with R attached, so R² − … sits inside the radical until sqrtEnd
        // at the end of the method.
        equation.addTokenWith(sqrtStart, RadiusLarge.ordinal(), IfNotNaturalOrPI);
        equation.addToken(powStart);
        equation.addToken("2");
        equation.addToken(powEnd);
        equation.addToken("-");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("360");
        equation.addTokenWith("*", SegmentArea.ordinal(), IfNotNaturalOrPI);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken(title);
        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotNaturalOrPI);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(sqrtEnd);

        HashMap table =
            (segmentAlpha == null && radiusLarge == null && segmentArea == null) ? null : new HashMap<>();
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        if (segmentArea != null) table.put(SegmentArea.ordinal(), segmentArea);

        return equation.build(table);
    }

    public FormatState radiusSmallFromSegmentPerimeter() {
        return radiusSmallFromSegmentPerimeter(null, null, null);
    }

    /**
     * Shows r = (180·O₁ − (360 + πα)·R) / (πα − 360). The sector perimeter is O₁ = πα(R + r)/180 +
     * 2(R − r): two arcs plus two radial edges. Multiplying by 180 and collecting the r terms
     * gives this form. Example: O₁ = 2π + 4, R = 3, α = 90 give (90π − 360) / (90π − 360) = 1.
     */
    public FormatState radiusSmallFromSegmentPerimeter(MathNode radiusLarge, MathNode segmentPerimeter, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("180");
        equation.addTokenWith("*", SegmentPerimeter.ordinal(), NotDisplay);
        equation.addToken("-");
        // Parentheses group 360 + πα so the whole sum multiplies R, which is attached to the token
        // right after the closing bracket.
        equation.addToken("(");
        equation.addToken("360");
        equation.addToken("+");
        equation.addToken(title);
        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(")");
        equation.addTokenWith("*", RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken(title);
        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        equation.addToken("-");
        equation.addToken("360");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (segmentAlpha == null && radiusLarge == null && segmentPerimeter == null) ? null : new HashMap<>();
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        if (segmentPerimeter != null) table.put(SegmentPerimeter.ordinal(), segmentPerimeter);

        return equation.build(table);
    }

    public FormatState radiusSmallFromSegmentAreaAndWidth() {
        return radiusSmallFromSegmentAreaAndWidth(null, null, null);
    }

    /**
     * Shows r = 360·P₁ / (2π·α·w) − w / 2. Writing R² − r² as w(2r + w) turns P₁ = α/360 · π(R² −
     * r²) into 2r + w = 360·P₁ / (π·α·w). Example: P₁ = 2π, α = 90, w = 2 give 720π / 360π − 1 =
     * 1.
     */
    public FormatState radiusSmallFromSegmentAreaAndWidth(MathNode segmentArea, MathNode width, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("360");
        equation.addTokenWith("*", SegmentArea.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken("*");
        equation.addToken(title);
        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        equation.addTokenWith("*", Width.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" - ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Width.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (segmentArea == null && width == null && segmentAlpha == null) ? null : new HashMap<>();
        if (segmentArea != null) table.put(SegmentArea.ordinal(), segmentArea);
        if (width != null) table.put(Width.ordinal(), width);
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);

        return equation.build(table);
    }

    public FormatState radiusSmallFromSegmentPerimeterAndWidth() {
        return radiusSmallFromSegmentPerimeterAndWidth(null, null, null);
    }

    /**
     * Shows r = (180·O₁ − 360·w) / (2π·α) − w / 2. With R = r + w, the sector perimeter becomes O₁
     * = πα(2r + w)/180 + 2w. Example: O₁ = 2π + 4, w = 2, α = 90 give (360π + 720 − 720) / 180π −
     * 1 = 1.
     */
    public FormatState radiusSmallFromSegmentPerimeterAndWidth(MathNode segmentPerimeter, MathNode width, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("180");
        equation.addTokenWith("*", SegmentPerimeter.ordinal(), IfNotSimpleOrRoot);
        equation.addToken("-");
        equation.addToken("360");
        equation.addTokenWith("*", Width.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken("*");
        equation.addToken(title);
        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" - ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Width.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (segmentPerimeter == null && width == null && segmentAlpha == null) ? null : new HashMap<>();
        if (segmentPerimeter != null) table.put(SegmentPerimeter.ordinal(), segmentPerimeter);
        if (width != null) table.put(Width.ordinal(), width);
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);

        return equation.build(table);
    }

    public FormatState segmentAlphaFromSegmentArea() {
        return segmentAlphaFromSegmentArea(null, null, null);
    }

    /**
     * Shows α = 360·P₁ / (π(R² − r²)), the ring sector area solved for the angle. The result is in
     * degrees because of the 360. Example: P₁ = 2π, R = 3, r = 1 give 720π / 8π = 90.
     */
    public FormatState segmentAlphaFromSegmentArea(MathNode radiusLarge, MathNode radiusSmall, MathNode segmentArea) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(SegmentAlpha.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("360");
        equation.addTokenWith("*", SegmentArea.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken(title);
        equation.addToken("*");
        // The opening bracket carries R so that R² − r² is grouped under the multiplication by π
        // in the denominator.
        equation.addTokenWith("(", RadiusLarge.ordinal(), IfNotNaturalOrPI);
        equation.addToken(powStart);
        equation.addToken("2");
        equation.addToken(powEnd);
        equation.addTokenWith(" - ", RadiusSmall.ordinal(), IfNotNaturalOrPI);
        equation.addToken(powStart);
        equation.addToken("2");
        equation.addToken(powEnd);
        equation.addToken(")");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (radiusLarge == null && radiusSmall == null && segmentArea == null) ? null : new HashMap<>();
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);
        if (segmentArea != null) table.put(SegmentArea.ordinal(), segmentArea);

        return equation.build(table);
    }

    public FormatState segmentAlphaFromArea() {
        return segmentAlphaFromArea(null, null);
    }

    /**
     * Shows α = 360·P₁ / P. It uses the ratio of sector area to full ring area, so neither radius
     * is needed. Example: P₁ = 2π and P = 8π give 90. P is attached to the denominator opening
     * token.
     */
    public FormatState segmentAlphaFromArea(MathNode area, MathNode segmentArea) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(SegmentAlpha.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("360");
        equation.addTokenWith("*", SegmentArea.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(counterEnd);
        equation.addTokenWith(denominatorStart, Area.ordinal(), NotDisplay);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (area == null && segmentArea == null) ? null : new HashMap<>();
        if (area != null) table.put(Area.ordinal(), area);
        if (segmentArea != null) table.put(SegmentArea.ordinal(), segmentArea);

        return equation.build(table);
    }

    public FormatState segmentAlphaFromSegmentPerimeter() {
        return segmentAlphaFromSegmentPerimeter(null, null, null);
    }

    /**
     * Shows α = 180·(O₁ − 2(R − r)) / (π(R + r)). Subtracting the two radial edges from O₁ leaves
     * the arc lengths πα(R + r)/180. Example: O₁ = 2π + 4, R = 3, r = 1 give 180·2π / 4π = 90.
     */
    public FormatState segmentAlphaFromSegmentPerimeter(MathNode radiusLarge, MathNode radiusSmall, MathNode segmentPerimeter) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(SegmentAlpha.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("180");
        equation.addToken("*");
        equation.addTokenWith("(", SegmentPerimeter.ordinal(), NotDisplay);
        // "-2" is one token, so the counter reads O₁ − 2·(R − r). The nested brackets opened with
        // O₁ and R close in reverse order on the two ")" tokens below.
        equation.addToken("-2");
        equation.addToken("*");
        equation.addTokenWith("(", RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        equation.addTokenWith(" - ", RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(")");
        equation.addToken(")");
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken(title);
        equation.addToken("*");
        equation.addTokenWith("(", RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        equation.addTokenWith(" + ", RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(")");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (radiusLarge == null && radiusSmall == null && segmentPerimeter == null) ? null : new HashMap<>();
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);
        if (segmentPerimeter != null) table.put(SegmentPerimeter.ordinal(), segmentPerimeter);
        return equation.build(table);
    }

    public FormatState area() {
        return area(null, null);
    }

    public FormatState segmentArea() {
        return segmentArea(null, null, null);
    }

    /**
     * Shows P = π(R² − r²). Example: R = 3 and r = 1 give 8π. The token sequence is assembled only
     * while areaBuilder is null. Later calls reuse it and only pass a new substitution map.
     */
    public FormatState area(MathNode radiusLarge, MathNode radiusSmall) {
        if (areaBuilder == null) {
            areaBuilder = new math.ExpressionFormatter(model);
            areaBuilder.addFromToken(termAt(Area.ordinal()));
            areaBuilder.addToken(" = ");
            areaBuilder.addToken(title);
            areaBuilder.addToken("*");
            areaBuilder.addTokenWith("(", RadiusLarge.ordinal(), IfNotNaturalOrPI);
            areaBuilder.addToken(powStart);
            areaBuilder.addToken("2");
            areaBuilder.addToken(powEnd);
            areaBuilder.addTokenWith(" - ", RadiusSmall.ordinal(), IfNotNaturalOrPI);
            areaBuilder.addToken(powStart);
            areaBuilder.addToken("2");
            areaBuilder.addToken(powEnd);
            areaBuilder.addToken(")");
        }
        HashMap table =
            (radiusLarge == null && radiusSmall == null) ? null : new HashMap<>();

        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);

        return areaBuilder.build(table);
    }

    /**
     * Shows P₁ = α/360 · π(R² − r²), the ring area scaled by the angle's share of a full turn.
     * Example: α = 90, R = 3, r = 1 give 90/360 · 8π = 2π.
     */
    public FormatState segmentArea(MathNode radiusLarge, MathNode radiusSmall, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(SegmentArea.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, SegmentAlpha.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("360");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken("*");
        equation.addToken(title);
        equation.addToken("*");
        equation.addTokenWith("(", RadiusLarge.ordinal(), IfNotNaturalOrPI);
        equation.addToken(powStart);
        equation.addToken("2");
        equation.addToken(powEnd);
        equation.addTokenWith(" - ", RadiusSmall.ordinal(), IfNotNaturalOrPI);
        equation.addToken(powStart);
        equation.addToken("2");
        equation.addToken(powEnd);
        equation.addToken(")");

        HashMap table =
            (radiusLarge == null && radiusSmall == null && segmentAlpha == null) ? null : new HashMap<>();
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);

        return equation.build(table);
    }

    public FormatState areaFromSegmentArea() {
        return areaFromSegmentArea(null, null);
    }

    public FormatState segmentAreaFromArea() {
        return segmentAreaFromArea(null, null);
    }

    /**
     * Shows P = 360·P₁ / α, the inverse of segmentAreaFromArea. Example: P₁ = 2π and α = 90 give
     * 8π. α is attached to the denominator token.
     */
    public FormatState areaFromSegmentArea(MathNode segmentArea, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(Area.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("360");
        equation.addTokenWith("*", SegmentArea.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(counterEnd);
        equation.addTokenWith(denominatorStart, SegmentAlpha.ordinal(), NotDisplay);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (segmentArea == null && segmentAlpha == null) ? null : new HashMap<>();
        if (segmentArea != null) table.put(SegmentArea.ordinal(), segmentArea);
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);

        return equation.build(table);
    }

    /**
     * Shows P₁ = α/360 · P. Example: α = 90 and P = 8π give 2π. P follows the fraction as a
     * multiplied term.
     */
    public FormatState segmentAreaFromArea(MathNode area, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(SegmentArea.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, SegmentAlpha.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("360");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addTokenWith("*", Area.ordinal(), IfNotSimpleOrRoot);

        HashMap table =
            (area == null && segmentAlpha == null) ? null : new HashMap<>();
        if (area != null) table.put(Area.ordinal(), area);
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);

        return equation.build(table);
    }

    public FormatState segmentPerimeter() {
        return segmentPerimeter(null, null, null);
    }

    /**
     * Shows O₁ = α/180 · π(R + r) + 2(R − r): the outer and inner arcs plus the two radial edges,
     * each of length R − r. Example: α = 90, R = 3, r = 1 give 2π + 4.
     */
    public FormatState segmentPerimeter(MathNode radiusLarge, MathNode radiusSmall, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(SegmentPerimeter.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, SegmentAlpha.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("180");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken("*");
        equation.addToken(title);
        equation.addToken("*");
        equation.addTokenWith("(", RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        equation.addTokenWith(" + ", RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(")");
        equation.addToken("+");
        equation.addToken("2");
        equation.addToken("*");
        equation.addTokenWith("(", RadiusLarge.ordinal(), IfNotSimpleOrRoot);
        equation.addTokenWith(" - ", RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(")");

        HashMap table =
            (radiusLarge == null && radiusSmall == null && segmentAlpha == null) ? null : new HashMap<>();
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);

        return equation.build(table);
    }

    public FormatState perimeter() {
        return perimeter(null, null);
    }

    /**
     * Passes null, so the formula starts with the α = 360/π condition before the 4R result.
     */
    public FormatState segmentPerimeterForTwoRadians() {
        return segmentPerimeterForTwoRadians(null);
    }

    /**
     * Shows Obw = 2π(R + r), the sum of both circumferences. Example: R = 3 and r = 1 give 8π. As
     * with area, the token list is built once into perimeterBuilder and reused with each new map.
     */
    public FormatState perimeter(MathNode radiusLarge, MathNode radiusSmall) {
        if (perimeterBuilder == null) {
            perimeterBuilder = new math.ExpressionFormatter(model);
            perimeterBuilder.addFromToken(termAt(Perimeter.ordinal()));
            perimeterBuilder.addToken(" = ");
            perimeterBuilder.addToken("2");
            perimeterBuilder.addToken(title);
            perimeterBuilder.addToken("*");
            perimeterBuilder.addTokenWith("(", RadiusLarge.ordinal(), IfNotSimpleOrRoot);
            perimeterBuilder.addTokenWith(" + ", RadiusSmall.ordinal(), IfNotSimpleOrRoot);
            perimeterBuilder.addToken(")");
        }
        HashMap table =
            (radiusLarge == null && radiusSmall == null) ? null : new HashMap<>();

        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);

        return perimeterBuilder.build(table);
    }

    // Special case of the angle 360/π, where the segment perimeter reduces to 4R.
    public FormatState segmentPerimeterForTwoRadians(MathNode radiusLarge) {
        // With α = 360/π the arc term α/180 · π(R + r) becomes 2(R + r). Adding the edges 2(R − r)
        // leaves 4R, so r drops out. Example: R = 3 gives 12.
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);

        // The condition prefix appears only in the symbolic form. Once R is supplied, just the O₁
        // = 4R line is built.
        if (radiusLarge == null) {
            equation.addTokenWith(Messages.translate("Dla "), SegmentAlpha.ordinal(), NotDisplay);
            equation.addToken("=");
            equation.addToken(fractionStart);
            equation.addToken(counterStart);
            equation.addToken("360");
            equation.addToken(counterEnd);
            equation.addToken(denominatorStart);
            equation.addToken(title);
            equation.addToken(denominatorEnd);
            equation.addToken(fractionEnd);
            equation.addToken("   ");
        }

        equation.addFromToken(termAt(SegmentPerimeter.ordinal()));
        equation.addToken("=");
        equation.addToken("4");
        equation.addTokenWith("*", RadiusLarge.ordinal(), IfNotSimpleOrRoot);

        // Unlike the other methods, the map here is always created, and it stays empty when R is
        // null.
        HashMap table = new HashMap<>();
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        return equation.build(table);
    }

    public FormatState radiusLargeFromAreaAndPerimeter() {
        return radiusLargeFromAreaAndPerimeter(null, null);
    }

    /**
     * Symbolic form of the difference. The quantity still decides whether w or r is the subtracted
     * term.
     */
    public FormatState differenceFromRadiusLarge(int quantity) {
        return differenceFromRadiusLarge(quantity, null, null);
    }

    /**
     * Shows R = Obw / (4π) + P / Obw. Obw / (4π) = (R + r)/2, and P / Obw = π(R − r)(R + r) /
     * (2π(R + r)) = (R − r)/2. Their sum is R. Example: 2 + 1 = 3.
     */
    public FormatState radiusLargeFromAreaAndPerimeter(MathNode area, MathNode perimeter) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Perimeter.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("4");
        equation.addToken(title);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" + ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Area.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addTokenWith(denominatorStart, Perimeter.ordinal(), NotDisplay);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (perimeter == null && area == null) ? null : new HashMap<>();
        if (perimeter != null) table.put(Perimeter.ordinal(), perimeter);
        if (area != null) table.put(Area.ordinal(), area);
        return equation.build(table);
    }

    // Builds r = R - w when the width is asked for the small radius, otherwise quantity = R - r.
    public FormatState differenceFromRadiusLarge(int quantity, MathNode radiusLarge, MathNode subtracted) {
        // Asking for RadiusSmall gives r = R − w, with w as the subtracted term. Any other
        // quantity, including Width, is written as quantity = R − r. Example: Width with R = 3, r
        // = 1 gives 2.
        int subtractedOrdinal = (quantity == RadiusSmall.ordinal()) ? Width.ordinal() : RadiusSmall.ordinal();

        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(quantity));
        equation.addTokenWith(" = ", RadiusLarge.ordinal(), NotDisplay);
        equation.addTokenWith("-", subtractedOrdinal, IfNotSimpleOrRoot);

        HashMap table =
            (subtracted == null && radiusLarge == null) ? null : new HashMap<>();
        // The subtracted value is keyed by whichever ordinal was chosen above, so the same
        // argument stands for w or for r depending on quantity.
        if (subtracted != null) table.put(subtractedOrdinal, subtracted);
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        return equation.build(table);
    }

    public FormatState radiusLargeFromArea() {
        return radiusLargeFromArea(null, null);
    }

    /**
     * Shows R = √(P/π + r²), from P = π(R² − r²). Example: P = 8π and r = 1 give √(8 + 1) = 3.
     */
    public FormatState radiusLargeFromArea(MathNode area, MathNode radiusSmall) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");
        equation.addToken(sqrtStart);
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Area.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken(title);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addTokenWith(" + ", RadiusSmall.ordinal(), IfNotNaturalOrPI);
        equation.addToken(powStart);
        equation.addToken("2");
        equation.addToken(powEnd);
        equation.addToken(sqrtEnd);

        HashMap table =
            (area == null && radiusSmall == null) ? null : new HashMap<>();
        if (area != null) table.put(Area.ordinal(), area);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);
        return equation.build(table);
    }

    public FormatState radiusLargeFromAreaAndWidth() {
        return radiusLargeFromAreaAndWidth(null, null);
    }

    /**
     * Shows R = P / (2π·w) + w / 2. With r = R − w, P = π·w·(2R − w). Example: P = 8π and w = 2
     * give 8π / 4π + 1 = 3.
     */
    public FormatState radiusLargeFromAreaAndWidth(MathNode area, MathNode width) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Area.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken("*");
        equation.addToken(title);
        equation.addTokenWith("*", Width.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" + ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Width.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (area == null && width == null) ? null : new HashMap<>();
        if (area != null) table.put(Area.ordinal(), area);
        if (width != null) table.put(Width.ordinal(), width);
        return equation.build(table);
    }

    public FormatState radiusLargeFromPerimeter() {
        return radiusLargeFromPerimeter(null, null);
    }

    /**
     * Shows R = Obw / (2π) − r, the mirror of radiusSmallFromPerimeter. Example: Obw = 8π and r =
     * 1 give 4 − 1 = 3.
     */
    public FormatState radiusLargeFromPerimeter(MathNode perimeter, MathNode radiusSmall) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");

        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Perimeter.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(title);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addTokenWith(" - ", RadiusSmall.ordinal(), IfNotSimpleOrRoot);

        HashMap table =
            (perimeter == null && radiusSmall == null) ? null : new HashMap<>();
        if (perimeter != null) table.put(Perimeter.ordinal(), perimeter);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);
        return equation.build(table);
    }

    public FormatState radiusLargeFromPerimeterAndWidth() {
        return radiusLargeFromPerimeterAndWidth(null, null);
    }

    /**
     * Shows R = Obw / (4π) + w / 2. With r = R − w, Obw = 2π(2R − w). Example: Obw = 8π and w = 2
     * give 2 + 1 = 3.
     */
    public FormatState radiusLargeFromPerimeterAndWidth(MathNode perimeter, MathNode width) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");

        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Perimeter.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("4");
        equation.addToken("*");
        equation.addToken(title);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" + ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Width.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (perimeter == null && width == null) ? null : new HashMap<>();
        if (perimeter != null) table.put(Perimeter.ordinal(), perimeter);
        if (width != null) table.put(Width.ordinal(), width);
        return equation.build(table);
    }

    public FormatState radiusLargeFromSegmentPerimeter() {
        return radiusLargeFromSegmentPerimeter(null, null, null);
    }

    /**
     * Shows R = (180·O₁ + (360 − πα)·r) / (360 + πα), the sector perimeter O₁ solved for R instead
     * of r. Example: O₁ = 2π + 4, r = 1, α = 90 give (1080 + 270π) / (360 + 90π) = 3.
     */
    public FormatState radiusLargeFromSegmentPerimeter(MathNode radiusSmall, MathNode segmentPerimeter, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("180");
        equation.addTokenWith("*", SegmentPerimeter.ordinal(), NotDisplay);
        equation.addToken("+");
        equation.addToken("(");
        equation.addToken("360");
        equation.addToken("-");
        equation.addToken(title);
        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(")");
        equation.addTokenWith("*", RadiusSmall.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("360");
        equation.addToken("+");
        equation.addToken(title);
        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (segmentAlpha == null && radiusSmall == null && segmentPerimeter == null) ? null : new HashMap<>();
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);
        if (segmentPerimeter != null) table.put(SegmentPerimeter.ordinal(), segmentPerimeter);

        return equation.build(table);
    }

    public FormatState radiusLargeFromSegmentArea() {
        return radiusLargeFromSegmentArea(null, null, null);
    }

    /**
     * Shows R = √(360·P₁ / (π·α) + r²), the counterpart of radiusSmallFromSegmentArea with the
     * sign of r² flipped. Example: P₁ = 2π, α = 90, r = 1 give √(8 + 1) = 3. Every substituted
     * term here uses IfNotNaturalOrPI.
     */
    public FormatState radiusLargeFromSegmentArea(MathNode radiusSmall, MathNode segmentArea, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");

        equation.addToken(sqrtStart);
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("360");
        equation.addTokenWith("*", SegmentArea.ordinal(), IfNotNaturalOrPI);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken(title);
        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotNaturalOrPI);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addTokenWith("+", RadiusSmall.ordinal(), IfNotNaturalOrPI);
        equation.addToken(powStart);
        equation.addToken("2");
        equation.addToken(powEnd);
        equation.addToken(sqrtEnd);

        HashMap table =
            (segmentAlpha == null && radiusSmall == null && segmentArea == null) ? null : new HashMap<>();

        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);
        if (segmentArea != null) table.put(SegmentArea.ordinal(), segmentArea);

        return equation.build(table);
    }

    public FormatState radiusLargeFromSegmentAreaAndWidth() {
        return radiusLargeFromSegmentAreaAndWidth(null, null, null);
    }

    /**
     * Shows R = 360·P₁ / (2π·α·w) + w / 2. It shares its first fraction with
     * radiusSmallFromSegmentAreaAndWidth and differs only in adding w / 2. Example: P₁ = 2π, α =
     * 90, w = 2 give 2 + 1 = 3.
     */
    public FormatState radiusLargeFromSegmentAreaAndWidth(MathNode segmentArea, MathNode width, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("360");

        equation.addTokenWith("*", SegmentArea.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken("*");
        equation.addToken(title);

        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        equation.addTokenWith("*", Width.ordinal(), IfNotSimpleOrRoot);

        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" + ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Width.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (segmentArea == null && width == null && segmentAlpha == null) ? null : new HashMap<>();

        if (segmentArea != null) table.put(SegmentArea.ordinal(), segmentArea);
        if (width != null) table.put(Width.ordinal(), width);
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);

        return equation.build(table);
    }

    public FormatState radiusLargeFromSegmentPerimeterAndWidth() {
        return radiusLargeFromSegmentPerimeterAndWidth(null, null, null);
    }

    /**
     * Shows R = (180·O₁ − 360·w) / (2π·α) + w / 2. The first term equals (R + r)/2, so adding half
     * the width gives R. Example: O₁ = 2π + 4, w = 2, α = 90 give 2 + 1 = 3.
     */
    public FormatState radiusLargeFromSegmentPerimeterAndWidth(MathNode segmentPerimeter, MathNode width, MathNode segmentAlpha) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addToken(counterStart);
        equation.addToken("180");

        equation.addTokenWith("*", SegmentPerimeter.ordinal(), IfNotSimpleOrRoot);
        equation.addToken("-");
        equation.addToken("360");

        equation.addTokenWith("*", Width.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken("*");
        equation.addToken(title);

        equation.addTokenWith("*", SegmentAlpha.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" + ");

        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Width.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (segmentPerimeter == null && width == null && segmentAlpha == null) ? null : new HashMap<>();

        if (segmentPerimeter != null) table.put(SegmentPerimeter.ordinal(), segmentPerimeter);
        if (width != null) table.put(Width.ordinal(), width);
        if (segmentAlpha != null) table.put(SegmentAlpha.ordinal(), segmentAlpha);

        return equation.build(table);
    }

    public FormatState radiusLargeFromWidth() {
        return radiusLargeFromWidth(null, null);
    }

    /**
     * Shows R = w + r, the inverse of the width relation. w is attached to the equals token and r
     * follows the plus sign. Example: w = 2 and r = 1 give 3.
     */
    public FormatState radiusLargeFromWidth(MathNode width, MathNode radiusSmall) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusLarge.ordinal()));
        equation.addTokenWith(" = ", Width.ordinal(), NotDisplay);
        equation.addTokenWith("+", RadiusSmall.ordinal(), IfNotSimpleOrRoot);

        HashMap table =
            (width == null && radiusSmall == null) ? null : new HashMap<>();
        if (width != null) table.put(Width.ordinal(), width);
        if (radiusSmall != null) table.put(RadiusSmall.ordinal(), radiusSmall);

        return equation.build(table);
    }

    public FormatState radiusSmallFromAreaAndPerimeter() {
        return radiusSmallFromAreaAndPerimeter(null, null);
    }

    /**
     * Shows r = Obw / (4π) − P / Obw. The two fractions are (R + r)/2 and (R − r)/2, and their
     * difference is r. Example: 8π / 4π − 8π / 8π = 2 − 1 = 1.
     */
    public FormatState radiusSmallFromAreaAndPerimeter(MathNode area, MathNode perimeter) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Perimeter.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("4");
        equation.addToken(title);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" - ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Area.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addTokenWith(denominatorStart, Perimeter.ordinal(), NotDisplay);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (perimeter == null && area == null) ? null : new HashMap<>();
        if (perimeter != null) table.put(Perimeter.ordinal(), perimeter);
        if (area != null) table.put(Area.ordinal(), area);
        return equation.build(table);
    }

    public FormatState radiusSmallFromArea() {
        return radiusSmallFromArea(null, null);
    }

    /**
     * Shows r = √(R² − P/π), from P = π(R² − r²). Example: R = 3 and P = 8π give √(9 − 8) = 1.
     * Both R² and P/π stay inside the radical that opens with R.
     */
    public FormatState radiusSmallFromArea(MathNode area, MathNode radiusLarge) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");

        equation.addTokenWith(sqrtStart, RadiusLarge.ordinal(), IfNotNaturalOrPI);
        equation.addToken(powStart);
        equation.addToken("2");
        equation.addToken(powEnd);
        equation.addToken(" - ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Area.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken(title);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(sqrtEnd);

        HashMap table =
            (area == null && radiusLarge == null) ? null : new HashMap<>();
        if (area != null) table.put(Area.ordinal(), area);
        if (radiusLarge != null) table.put(RadiusLarge.ordinal(), radiusLarge);
        return equation.build(table);
    }

    public FormatState radiusSmallFromAreaAndWidth() {
        return radiusSmallFromAreaAndWidth(null, null);
    }

    /**
     * Shows r = P / (2π·w) − w / 2. With R = r + w, P = π·w·(2r + w). Example: P = 8π and w = 2
     * give 8π / 4π − 1 = 1.
     */
    public FormatState radiusSmallFromAreaAndWidth(MathNode area, MathNode width) {
        math.ExpressionFormatter equation = new math.ExpressionFormatter(model);
        equation.addFromToken(termAt(RadiusSmall.ordinal()));
        equation.addToken(" = ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart,
            Area.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken("*");
        equation.addToken(title);

        equation.addTokenWith("*", Width.ordinal(), IfNotSimpleOrRoot);
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);
        equation.addToken(" - ");
        equation.addToken(fractionStart);
        equation.addTokenWith(counterStart, Width.ordinal(), NotDisplay);
        equation.addToken(counterEnd);
        equation.addToken(denominatorStart);
        equation.addToken("2");
        equation.addToken(denominatorEnd);
        equation.addToken(fractionEnd);

        HashMap table =
            (area == null && width == null) ? null : new HashMap<>();
        if (area != null) table.put(Area.ordinal(), area);
        if (width != null) table.put(Width.ordinal(), width);
        return equation.build(table);
    }
}
