/*
 * Builds display formulas for a spherical segment cut from a sphere by two parallel planes,
 * relating the sphere radius R, the base radii r₁ and r₂, the height h, the zone area P₁, the
 * total area P and the volume V. Each formula method feeds literal tokens and quantity references,
 * keyed by GeometryQuantity2 ordinals, into a fresh ExpressionBuilder bound to the shared model.
 * It then calls build with an optional map of values for those ordinals. Every no-argument variant
 * delegates to its WithValues twin with all nulls, so the map stays null and the purely symbolic
 * form is built. getLabels and createVariables set up captions and symbols under the same ordinals
 * the formulas refer to.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan.FormatMode;
import math.MathNode;

/**
 * Relies on ExpressionFormatter for the model and cache fields and for the termAt lookup that
 * every formula uses to print its left-hand side.
 */
public class SphereSegmentFormulas extends ExpressionFormatter {

    /**
     * Stores the argument table and cache on the inherited fields. Every formula method later
     * builds an ExpressionBuilder from this model, so the model must be set before any formula is
     * requested.
     */
    public SphereSegmentFormulas(ArgumentTable model, LinkedHashMap cache) {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Maps each quantity ordinal to a caption looked up through Messages.get. LinkedHashMap keeps
     * insertion order, so callers that iterate the map see R, r₁, r₂, h, V, P, P₁ in that order.
     */
    public static LinkedHashMap getLabels() {
        LinkedHashMap params = new LinkedHashMap();
        params.put(GeometryQuantity2.Radius.ordinal(), Messages.get("Promień"));
        params.put(GeometryQuantity2.RadiusLarge.ordinal(), Messages.get("Promień dolnej podstawy"));
        params.put(GeometryQuantity2.RadiusSmall.ordinal(), Messages.get("Promień górnej podstawy"));
        params.put(GeometryQuantity2.Height.ordinal(), Messages.get("Wysokość"));
        params.put(GeometryQuantity2.Volume.ordinal(), Messages.get("Objętość"));
        params.put(GeometryQuantity2.Area.ordinal(), Messages.get("Pole"));
        params.put(GeometryQuantity2.AreaOfZone.ordinal(), Messages.get("Pole pasa sferycznego"));
        return params;
    }

    /**
     * Registers one entry per quantity, with its display symbol, colour and measure kind, under
     * the same ordinals the formulas and getLabels use. R, r₁ and r₂ are fixed literals that share
     * one colour, while the symbols for h, V, P and P₁ go through Messages.get.
     */
    public static ArgumentTable createVariables() {
        ArgumentTable variables = new ArgumentTable();
        variables.putTokensWithDefault(GeometryQuantity2.Radius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        variables.putTokensWithDefault(GeometryQuantity2.RadiusLarge.ordinal(), new String[]{"r₁"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        variables.putTokensWithDefault(GeometryQuantity2.RadiusSmall.ordinal(), new String[]{"r₂"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        variables.putTokensWithDefault(GeometryQuantity2.Height.ordinal(), new String[]{Messages.get("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        variables.putTokensWithDefault(GeometryQuantity2.Volume.ordinal(), new String[]{Messages.get("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        variables.putTokensWithDefault(GeometryQuantity2.Area.ordinal(), new String[]{Messages.get("P")}, ColorPalette.redColor(), MeasureKind.Area);
        variables.putTokensWithDefault(GeometryQuantity2.AreaOfZone.ordinal(), new String[]{Messages.get("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        return variables;
    }

    // ---------------- Area (Pole) ----------------

    public FormatState areaFormula() {
        // Passing four nulls makes the WithValues method skip the substitution map, yielding P =
        // 2πRh + πr₁² + πr₂² in symbols only.
        return areaFormulaWithValues(null, null, null, null);
    }

    /**
     * Emits P = 2·π·R·h + π·r₁² + π·r₂²: the zone term 2πRh plus both base disc areas. Example: R
     * = 5, h = 1, r₁ = 4, r₂ = 3 give 10π + 16π + 9π = 35π.
     */
    public FormatState areaFormulaWithValues(MathNode radius, MathNode radiusLarge, MathNode radiusSmall, MathNode height) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.Area.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExprTags.piSymbol);
        // Quantities used as plain factors take IfNotSimpleOrRoot, while each quantity followed by
        // addSuperscript(2) takes IfNotNaturalOrPI. The same split holds in every formula below.
        formatter.addTokenWith("*", GeometryQuantity2.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("+");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        // The superscript is appended right after the r₁ reference, so the exponent binds to that
        // quantity alone.
        formatter.addSuperscript(2);
        formatter.addToken("+");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);

        // The map is created only when at least one value is given, and it holds keys only for
        // non-null arguments. For a purely symbolic formula, build receives null; otherwise it
        // receives a partial map. For example, setting only radius yields a one-entry map keyed by
        // the Radius ordinal.
        HashMap<Integer, MathNode> substitutions = null;
        if (radius != null || radiusLarge != null || radiusSmall != null || height != null) {
            substitutions = new HashMap();
            if (radius != null) {
                substitutions.put(GeometryQuantity2.Radius.ordinal(), radius);
            }
            if (radiusLarge != null) {
                substitutions.put(GeometryQuantity2.RadiusLarge.ordinal(), radiusLarge);
            }
            if (radiusSmall != null) {
                substitutions.put(GeometryQuantity2.RadiusSmall.ordinal(), radiusSmall);
            }
            if (height != null) {
                substitutions.put(GeometryQuantity2.Height.ordinal(), height);
            }
        }

        // Nothing is kept on this object between calls, because each call uses its own builder;
        // the result is whatever build produces from the accumulated tokens and map.
        return formatter.build(substitutions);
    }

    // ---------------- Area from the zone area ----------------

    public FormatState areaOfZoneFormula() {
        // All three values stay null, so the symbolic P = P₁ + πr₁² + πr₂² is built.
        return areaOfZoneFormulaWithValues(null, null, null);
    }

    /**
     * Emits P = P₁ + π·r₁² + π·r₂², adding both base discs to a known zone area. Example: P₁ =
     * 10π, r₁ = 4, r₂ = 3 give 10π + 16π + 9π = 35π.
     */
    public FormatState areaOfZoneFormulaWithValues(MathNode areaOfZone, MathNode radiusLarge, MathNode radiusSmall) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.Area.ordinal()));
        // The zone area is attached to the " = " token with NotDisplay. This is the mode used
        // throughout the class wherever an area stands first on a right-hand side or first in a
        // numerator.
        formatter.addTokenWith(" = ", GeometryQuantity2.AreaOfZone.ordinal(), FormatMode.NotDisplay);
        formatter.addToken("+");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken("+");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);

        HashMap<Integer, MathNode> substitutions = null;
        if (areaOfZone != null || radiusLarge != null || radiusSmall != null) {
            substitutions = new HashMap();
            if (areaOfZone != null) {
                substitutions.put(GeometryQuantity2.AreaOfZone.ordinal(), areaOfZone);
            }
            if (radiusLarge != null) {
                substitutions.put(GeometryQuantity2.RadiusLarge.ordinal(), radiusLarge);
            }
            if (radiusSmall != null) {
                substitutions.put(GeometryQuantity2.RadiusSmall.ordinal(), radiusSmall);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Zone area from the total area ----------------

    public FormatState areaFromZoneFormula() {
        return areaFromZoneWithValues(null, null, null);
    }

    /**
     * Emits P₁ = P − π·r₁² − π·r₂², the inverse of areaOfZoneFormulaWithValues. Example: P = 35π,
     * r₁ = 4, r₂ = 3 give 35π − 16π − 9π = 10π.
     */
    public FormatState areaFromZoneWithValues(MathNode area, MathNode radiusLarge, MathNode radiusSmall) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.AreaOfZone.ordinal()));
        // The head here is the zone area, and the total area follows " = " under NotDisplay,
        // mirroring areaOfZoneFormulaWithValues with the roles swapped.
        formatter.addTokenWith(" = ", GeometryQuantity2.Area.ordinal(), FormatMode.NotDisplay);
        formatter.addToken("-");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken("-");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);

        HashMap<Integer, MathNode> substitutions = null;
        if (area != null || radiusLarge != null || radiusSmall != null) {
            substitutions = new HashMap();
            if (area != null) {
                substitutions.put(GeometryQuantity2.Area.ordinal(), area);
            }
            if (radiusLarge != null) {
                substitutions.put(GeometryQuantity2.RadiusLarge.ordinal(), radiusLarge);
            }
            if (radiusSmall != null) {
                substitutions.put(GeometryQuantity2.RadiusSmall.ordinal(), radiusSmall);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Zone area ----------------

    public FormatState zoneAreaFormula() {
        return zoneAreaWithValues(null, null);
    }

    /**
     * Emits P₁ = 2·π·R·h, the same product that forms the first term in areaFormulaWithValues.
     * Example: R = 5, h = 1 give 10π.
     */
    public FormatState zoneAreaWithValues(MathNode radius, MathNode height) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.AreaOfZone.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> substitutions = null;
        // Only R and h appear in this formula, so only they can be substituted.
        if (radius != null || height != null) {
            substitutions = new HashMap();
            if (radius != null) {
                substitutions.put(GeometryQuantity2.Radius.ordinal(), radius);
            }
            if (height != null) {
                substitutions.put(GeometryQuantity2.Height.ordinal(), height);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Radius solver ----------------

    public FormatState solveRadiusFormula(int radiusID) {
        // The symbolic form still depends on radiusID, which decides both the head and the base
        // shown on the right.
        return solveRadiusFormulaWithValues(radiusID, null, null, null);
    }

    /**
     * Emits the chosen base radius as √((P − P₁ − π·r_other²)/π). Example: solving for r₂ with P =
     * 35π, P₁ = 10π and r₁ = 4 gives √((35π − 10π − 16π)/π) = √9 = 3.
     */
    public FormatState solveRadiusFormulaWithValues(int radiusID, MathNode area, MathNode areaOfZone, MathNode otherRadius) {
        // Any radiusID other than the RadiusLarge ordinal selects RadiusLarge as the other base,
        // including ids that are not base radii. The head is still termAt(radiusID).
        int radiusIDother = radiusID == GeometryQuantity2.RadiusLarge.ordinal()
                ? GeometryQuantity2.RadiusSmall.ordinal()
                : GeometryQuantity2.RadiusLarge.ordinal();

        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(radiusID));
        formatter.addToken(" = ");
        // The tokens nest a fraction inside a root. The numerator is delimited by
        // counterStart/counterEnd and the denominator by denominatorStart/denominatorEnd, and each
        // start is closed by its end in reverse order of opening.
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity2.Area.ordinal(), FormatMode.NotDisplay);
        formatter.addTokenWith("-", GeometryQuantity2.AreaOfZone.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("-");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", radiusIDother, FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken(ExprTags.piSymbol);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (area != null || areaOfZone != null || otherRadius != null) {
            substitutions = new HashMap();
            if (area != null) {
                substitutions.put(GeometryQuantity2.Area.ordinal(), area);
            }
            if (otherRadius != null) {
                // otherRadius is stored under the computed opposite id, the same id referenced in
                // the numerator, so the value lands on the term actually shown.
                substitutions.put(radiusIDother, otherRadius);
            }
            if (areaOfZone != null) {
                substitutions.put(GeometryQuantity2.AreaOfZone.ordinal(), areaOfZone);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Solve base (small/large) from area/zone pieces ----------------

    public FormatState solveBaseFromAreas(int targetID) {
        // As with solveRadiusFormula, targetID alone chooses which base is solved for and which
        // one appears on the right.
        return solveBaseFromAreasWithValues(targetID, null, null, null, null);
    }

    /**
     * Emits the chosen base radius as √((P − 2·π·R·h − π·r_other²)/π), using the zone product in
     * place of a known P₁. Example: target r₂ with P = 35π, R = 5, h = 1 and r₁ = 4 gives √((35π −
     * 10π − 16π)/π) = 3.
     */
    public FormatState solveBaseFromAreasWithValues(int targetID, MathNode area, MathNode radius, MathNode height, MathNode otherRadius) {
        // As in solveRadiusFormulaWithValues, every targetID except the RadiusLarge ordinal treats
        // r₁ as the other base.
        int idOther = (targetID == GeometryQuantity2.RadiusLarge.ordinal()) ? GeometryQuantity2.RadiusSmall.ordinal() : GeometryQuantity2.RadiusLarge.ordinal();

        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(targetID));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity2.Area.ordinal(), FormatMode.NotDisplay);
        formatter.addToken("-");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("-");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", idOther, FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken(ExprTags.piSymbol);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> substitutions = null;
        // radius and height fill R and h in the 2πRh term. Note the argument order: area, radius,
        // height, otherRadius.
        if (area != null || height != null || radius != null || otherRadius != null) {
            substitutions = new HashMap();
            if (area != null) {
                substitutions.put(GeometryQuantity2.Area.ordinal(), area);
            }
            if (otherRadius != null) {
                substitutions.put(idOther, otherRadius);
            }
            if (height != null) {
                substitutions.put(GeometryQuantity2.Height.ordinal(), height);
            }
            if (radius != null) {
                substitutions.put(GeometryQuantity2.Radius.ordinal(), radius);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Volume ----------------

    public FormatState volumeFormula() {
        return volumeFormulaWithValues(null, null, null);
    }

    /**
     * Emits V = π·h·(3·r₁² + 3·r₂² + h²)/6. Example: r₁ = 1, r₂ = 1, h = 2 give π·2·(3 + 3 + 4)/6
     * = 10π/3.
     */
    public FormatState volumeFormulaWithValues(MathNode radiusLarge, MathNode radiusSmall, MathNode height) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.Volume.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        // The explicit multiplication token before the opening parenthesis joins π·h to the
        // bracketed sum inside the numerator.
        formatter.addToken("*");
        formatter.addToken("(");
        formatter.addToken("3");
        formatter.addTokenWith("*", GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken("+");
        formatter.addToken("3");
        formatter.addTokenWith("*", GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        // Height is referenced twice, once as a factor and once squared. Both references carry the
        // Height ordinal, so the single height entry in the map is keyed to both.
        formatter.addTokenWith("+", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(")");
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("6");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (radiusLarge != null || radiusSmall != null || height != null) {
            substitutions = new HashMap();
            if (radiusLarge != null) {
                substitutions.put(GeometryQuantity2.RadiusLarge.ordinal(), radiusLarge);
            }
            if (radiusSmall != null) {
                substitutions.put(GeometryQuantity2.RadiusSmall.ordinal(), radiusSmall);
            }
            if (height != null) {
                substitutions.put(GeometryQuantity2.Height.ordinal(), height);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Height solver ----------------

    public FormatState heightFormula() {
        return heightFormulaWithValues(null, null, null);
    }

    /**
     * Emits h = √(R² − r₂²) − √(R² − r₁²), the gap between the distances from the sphere centre to
     * the two base planes. Because it is a difference, the result is positive only when r₁ > r₂.
     * Example: R = 5, r₁ = 4, r₂ = 3 give √16 − √9 = 4 − 3 = 1.
     */
    public FormatState heightFormulaWithValues(MathNode radius, MathNode radiusLarge, MathNode radiusSmall) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.Height.ordinal()));
        formatter.addToken(" = ");
        // sqrtStart is passed as the operator token ahead of the R reference, so the root opens
        // immediately before R². The same pattern opens the second root.
        formatter.addTokenWith(ExprTags.sqrtStart, GeometryQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addTokenWith("-", GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(" - ");
        formatter.addTokenWith(ExprTags.sqrtStart, GeometryQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addTokenWith("-", GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (radiusLarge != null || radiusSmall != null || radius != null) {
            substitutions = new HashMap();
            if (radiusLarge != null) {
                substitutions.put(GeometryQuantity2.RadiusLarge.ordinal(), radiusLarge);
            }
            if (radiusSmall != null) {
                substitutions.put(GeometryQuantity2.RadiusSmall.ordinal(), radiusSmall);
            }
            if (radius != null) {
                substitutions.put(GeometryQuantity2.Radius.ordinal(), radius);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Radius (sphere) ----------------

    public FormatState radiusFormula() {
        return radiusFormulaWithValues(null, null, null);
    }

    /**
     * Emits R = √(r₁² + ((r₁² − r₂² − h²)/(2·h))²), where the fraction is the signed distance from
     * the centre to the r₁ base plane. Example: r₁ = 4, r₂ = 3, h = 1 give (16 − 9 − 1)/2 = 3, so
     * R = √(16 + 9) = 5. The fraction requires h ≠ 0.
     */
    public FormatState radiusFormulaWithValues(MathNode radiusLarge, MathNode radiusSmall, MathNode height) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.Radius.ordinal()));
        formatter.addToken(" = ");
        formatter.addTokenWith(ExprTags.sqrtStart, GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken("+");
        formatter.addToken("(");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addTokenWith("-", GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addTokenWith("-", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // The closing parenthesis followed by addSuperscript(2) squares the whole bracketed
        // fraction, not just its last term.
        formatter.addToken(")");
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (radiusLarge != null || radiusSmall != null || height != null) {
            substitutions = new HashMap();
            if (radiusLarge != null) {
                substitutions.put(GeometryQuantity2.RadiusLarge.ordinal(), radiusLarge);
            }
            if (radiusSmall != null) {
                substitutions.put(GeometryQuantity2.RadiusSmall.ordinal(), radiusSmall);
            }
            if (height != null) {
                substitutions.put(GeometryQuantity2.Height.ordinal(), height);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Radius large/small ----------------

    public FormatState radiusLargeFormula() {
        return radiusLargeFormulaWithValues(null, null, null);
    }

    /**
     * Emits r₁ = √(r₂² − h² + 2·h·√(R² − r₂²)), found by moving from the r₂ plane one height
     * nearer the centre. Example: R = 5, r₂ = 3, h = 1 give 9 − 1 + 2·1·4 = 16, so r₁ = 4.
     */
    public FormatState radiusLargeFormulaWithValues(MathNode radius, MathNode radiusSmall, MathNode height) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.RadiusLarge.ordinal()));
        formatter.addToken(" = ");
        formatter.addTokenWith(ExprTags.sqrtStart, GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addTokenWith(" - ", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(" + ");
        formatter.addToken("2");
        formatter.addTokenWith("*", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addTokenWith(ExprTags.sqrtStart, GeometryQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addTokenWith(" - ", GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        // Two consecutive sqrtEnd tokens close first the inner root over R² − r₂² and then the
        // outer root. Dropping either token would leave the nesting unbalanced.
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (radiusSmall != null || height != null || radius != null) {
            substitutions = new HashMap();
            if (radius != null) {
                substitutions.put(GeometryQuantity2.Radius.ordinal(), radius);
            }
            if (radiusSmall != null) {
                substitutions.put(GeometryQuantity2.RadiusSmall.ordinal(), radiusSmall);
            }
            if (height != null) {
                substitutions.put(GeometryQuantity2.Height.ordinal(), height);
            }
        }

        return formatter.build(substitutions);
    }

    public FormatState radiusSmallFormula() {
        return radiusSmallFormulaWithValues(null, null, null);
    }

    /**
     * Emits r₂ = √(r₁² − h² − 2·h·√(R² − r₁²)), the counterpart of radiusLargeFormulaWithValues
     * with the 2h term's sign flipped. Example: R = 5, r₁ = 4, h = 1 give 16 − 1 − 2·1·3 = 9, so
     * r₂ = 3.
     */
    public FormatState radiusSmallFormulaWithValues(MathNode radius, MathNode radiusLarge, MathNode height) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(GeometryQuantity2.RadiusSmall.ordinal()));
        formatter.addToken(" = ");
        formatter.addTokenWith(ExprTags.sqrtStart, GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addTokenWith(" - ", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addTokenWith("*", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addTokenWith(ExprTags.sqrtStart, GeometryQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addTokenWith(" - ", GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.sqrtEnd);
        // As in radiusLargeFormulaWithValues, the paired sqrtEnd tokens close the inner root and
        // then the outer one.
        formatter.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (radiusLarge != null || height != null || radius != null) {
            substitutions = new HashMap();
            if (radius != null) {
                substitutions.put(GeometryQuantity2.Radius.ordinal(), radius);
            }
            if (radiusLarge != null) {
                substitutions.put(GeometryQuantity2.RadiusLarge.ordinal(), radiusLarge);
            }
            if (height != null) {
                substitutions.put(GeometryQuantity2.Height.ordinal(), height);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Sphere radius or height from Area ----------------

    public FormatState solveAreaVariable(int targetID) {
        // The symbolic form depends on targetID, which decides whether R or h is the head and
        // which one sits in the denominator.
        return solveAreaVariableWithValues(targetID, null, null, null, null);
    }

    /**
     * Emits the target as (P − π·r₁² − π·r₂²)/(2·π·other), solving the total-area formula for R or
     * h. Example: P = 35π, r₁ = 4, r₂ = 3 and h = 1 give R = (35π − 16π − 9π)/(2π) = 5.
     */
    public FormatState solveAreaVariableWithValues(int targetID, MathNode area, MathNode radiusLarge, MathNode radiusSmall, MathNode otherRadius) {
        // Any targetID other than the Radius ordinal makes R the other factor. The head still
        // shows termAt(targetID), with R in the denominator.
        int other = (targetID == GeometryQuantity2.Radius.ordinal()) ? GeometryQuantity2.Height.ordinal() : GeometryQuantity2.Radius.ordinal();

        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(targetID));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity2.Area.ordinal(), FormatMode.NotDisplay);
        formatter.addToken("-");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken("-");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", other, FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (area != null || radiusSmall != null || radiusLarge != null || otherRadius != null) {
            substitutions = new HashMap();
            if (area != null) {
                substitutions.put(GeometryQuantity2.Area.ordinal(), area);
            }
            if (otherRadius != null) {
                // otherRadius is keyed by the computed other id. When the target is R, it
                // therefore fills h in the denominator.
                substitutions.put(other, otherRadius);
            }
            if (radiusLarge != null) {
                substitutions.put(GeometryQuantity2.RadiusLarge.ordinal(), radiusLarge);
            }
            if (radiusSmall != null) {
                substitutions.put(GeometryQuantity2.RadiusSmall.ordinal(), radiusSmall);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Sphere radius or height from AreaOfZone ----------------

    public FormatState solveZoneVariable(int targetID) {
        // The symbolic form still depends on targetID in the same way as solveAreaVariable.
        return solveZoneVariableWithValues(targetID, null, null);
    }

    /**
     * Emits the target as P₁/(2·π·other), solving the zone formula for R or h. Example: P₁ = 10π
     * and h = 1 give R = 10π/(2π) = 5.
     */
    public FormatState solveZoneVariableWithValues(int targetID, MathNode areaOfZone, MathNode otherRadius) {
        int other = (targetID == GeometryQuantity2.Radius.ordinal()) ? GeometryQuantity2.Height.ordinal() : GeometryQuantity2.Radius.ordinal();

        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(targetID));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        // The numerator holds only the zone area, so counterEnd follows its reference directly.
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity2.AreaOfZone.ordinal(), FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", other, FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (areaOfZone != null || otherRadius != null) {
            substitutions = new HashMap();
            if (areaOfZone != null) {
                substitutions.put(GeometryQuantity2.AreaOfZone.ordinal(), areaOfZone);
            }
            if (otherRadius != null) {
                substitutions.put(other, otherRadius);
            }
        }

        return formatter.build(substitutions);
    }

    // ---------------- Base radius from Volume ----------------

    public FormatState solveForVolumeTerm(int targetID) {
        // targetID alone chooses which base is solved for; the other base is derived from it.
        return solveForVolumeTermWithValues(targetID, null, null, null);
    }

    /**
     * Emits the chosen base radius as √(2V/(π·h) − r_other² − h²/3). This comes from multiplying
     * the volume formula by 2/(π·h) and isolating one squared radius. Example: V = 10π/3, h = 2
     * and r_other = 1 give 10/3 − 1 − 4/3 = 1, so the target is 1. The first fraction requires h ≠
     * 0.
     */
    public FormatState solveForVolumeTermWithValues(int targetID, MathNode volume, MathNode height, MathNode otherRadius) {
        // The same opposite-base rule applies: every targetID except the RadiusLarge ordinal pairs
        // with r₁.
        int idOther = (targetID == GeometryQuantity2.RadiusLarge.ordinal()) ? GeometryQuantity2.RadiusSmall.ordinal() : GeometryQuantity2.RadiusLarge.ordinal();

        ExpressionBuilder formatter = new ExpressionBuilder(model);
        formatter.addFromToken(termAt(targetID));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", GeometryQuantity2.Volume.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", GeometryQuantity2.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // The other base and h²/3 are subtracted outside the first fraction but still inside the
        // root, which stays open until the final sqrtEnd.
        formatter.addTokenWith("-", idOther, FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken("-");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity2.Height.ordinal(), FormatMode.IfNotNaturalOrPI);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> substitutions = null;
        if (volume != null || otherRadius != null || height != null) {
            substitutions = new HashMap();
            if (volume != null) {
                substitutions.put(GeometryQuantity2.Volume.ordinal(), volume);
            }
            if (otherRadius != null) {
                substitutions.put(idOther, otherRadius);
            }
            if (height != null) {
                substitutions.put(GeometryQuantity2.Height.ordinal(), height);
            }
        }

        return formatter.build(substitutions);
    }
}
