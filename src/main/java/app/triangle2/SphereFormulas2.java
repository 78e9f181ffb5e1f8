/*
 * Builds the displayable formulas for a sphere lune, relating radius R, angle α, volume V, total
 * area P and lune area P₁. Each formula method writes its equation as a token stream into a fresh
 * math.ExpressionFormatter bound to the shared model, then calls build with an optional map of the
 * two input values. Every formula has a no-argument overload that passes null for both inputs.
 * createVariables supplies the symbol table and localizedLabels the display names, both keyed by
 * SphereLuneParameter ordinals, the same keys the value maps and termAt use. The formulas agree
 * with one another: with R = 2 and α = 90 they give P₁ = 4π, P = 8π and V = 8π/3.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan.FormatMode;
import math.MathNode;
import i18n.Messages;

/**
 * The superclass is named in full because the imported math.ExpressionFormatter has the same
 * simple name; each local f is that imported math formatter, not this class.
 */
public class SphereFormulas2 extends app.formula.ExpressionFormatter {

    /**
     * Keeps model and cache in the inherited fields. Each formula method passes model to the
     * formatter it creates; no method in this class reads cache.
     */
    public SphereFormulas2(ArgumentTable model, LinkedHashMap cache) {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Returns a raw LinkedHashMap from SphereLuneParameter ordinal to translated label, so the
     * raw-typed put calls need the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public static LinkedHashMap localizedLabels() {
        // A LinkedHashMap keeps insertion order, so callers that iterate it see Radius, Alpha,
        // Volume, Area and then AreaOfLune.
        LinkedHashMap out = new LinkedHashMap<Integer, String>();
        out.put(SphereLuneParameter.Radius.ordinal(), Messages.translate("Promień"));
        out.put(SphereLuneParameter.Alpha.ordinal(), Messages.translate("Kąt środkowy"));
        out.put(SphereLuneParameter.Volume.ordinal(), Messages.translate("Objętość"));
        out.put(SphereLuneParameter.Area.ordinal(), Messages.translate("Pole"));
        out.put(SphereLuneParameter.AreaOfLune.ordinal(), Messages.translate("Pole części sfery"));
        return out;
    }

    /**
     * Registers the five quantities with their symbol, colour and MeasureKind under their
     * ordinals; the symbols set here are what termAt and the formatters later draw for each
     * quantity.
     */
    public static ArgumentTable createVariables() {
        ArgumentTable t = new ArgumentTable();
        t.putTokensWithDefault(SphereLuneParameter.Radius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        t.putTokensWithDefault(SphereLuneParameter.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        t.putTokensWithDefault(SphereLuneParameter.Volume.ordinal(), new String[]{Messages.translate("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        t.putTokensWithDefault(SphereLuneParameter.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        t.putTokensWithDefault(SphereLuneParameter.AreaOfLune.ordinal(), new String[]{Messages.translate("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        return t;
    }

    /**
     * Passes null for both values, so build receives a null map.
     */
    public FormatState alphaFormula(){
        return alphaFormula(null, null);
    }

    /**
     * Builds α = 90·P/(πR²) − 90. With P = 8π and R = 2: 90·8π/(4π) = 180, and 180 − 90 gives α =
     * 90. evP fills the Area slot and evR the Radius slot.
     */
    public FormatState alphaFormula(MathNode evP, MathNode evR){
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Alpha.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("90");
        // addTokenWith writes the operator and then the given quantity's term, formatted by the
        // given mode; here that yields 90·P in the numerator.
        f.addTokenWith("*", SphereLuneParameter.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken(ExprTags.piSymbol);
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        // Squares the radius term added just before it; every radius term followed by a
        // superscript in this class uses IfNotNaturalOrPI.
        f.addSuperscript(2);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        // The − 90 is added after fractionEnd, so it sits outside the fraction rather than in its
        // denominator.
        f.addToken("-");
        f.addToken("90");

        // A map is built only when at least one value is given; it holds just the non-null values,
        // each keyed by the ordinal of the quantity it stands for.
        HashMap res = null;
        if (evP != null || evR != null) {
            res = new HashMap<Integer, MathNode>();
            if (evP != null) res.put(SphereLuneParameter.Area.ordinal(), evP);
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
        }

        // The map, or null, is handed to build, which produces the FormatState returned to the
        // caller.
        return f.build(res);
    }

    public FormatState alphaFromLuneFormula(){
        return alphaFromLuneFormula(null, null);
    }

    /**
     * Builds α = 90·P₁/(πR²). With P₁ = 4π and R = 2 this gives 90·4π/(4π) = 90. Here evP is keyed
     * to AreaOfLune, not Area as in alphaFormula, although both parameters are named evP.
     */
    public FormatState alphaFromLuneFormula(MathNode evP, MathNode evR){
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Alpha.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("90");
        f.addTokenWith("*", SphereLuneParameter.AreaOfLune.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken(ExprTags.piSymbol);
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        f.addSuperscript(2);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);

        HashMap res = null;
        if (evP != null || evR != null) {
            res = new HashMap<Integer, MathNode>();
            if (evP != null) res.put(SphereLuneParameter.AreaOfLune.ordinal(), evP);
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
        }

        return f.build(res);
    }

    public FormatState alphaFromVolumeFormula() {
        return alphaFromVolumeFormula(null, null);
    }

    /**
     * Builds α = 270·V/(πR³). With V = 8π/3 and R = 2: 270·(8π/3) = 720π, and 720π/(8π) = 90.
     */
    public FormatState alphaFromVolumeFormula(MathNode evV, MathNode evR) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Alpha.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("270");
        f.addTokenWith("*", SphereLuneParameter.Volume.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken(ExprTags.piSymbol);
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        f.addSuperscript(3);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);

        HashMap res = null;
        if (evV != null || evR != null) {
            res = new HashMap<Integer, MathNode>();
            if (evV != null) res.put(SphereLuneParameter.Volume.ordinal(), evV);
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
        }

        return f.build(res);
    }

    public FormatState areaFromAlphaFormula() {
        return areaFromAlphaFormula(null, null);
    }

    /**
     * Builds P = (α + 90)·πR²/90. The parameter order here is (evR, evA), unlike the alpha
     * formulas, which take the area first. With α = 90 and R = 2: 180·4π/90 = 8π.
     */
    public FormatState areaFromAlphaFormula(MathNode evR, MathNode evA) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Area.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        // Opens the bracket and writes α after it, so the bracket encloses α + 90 and is closed by
        // the ")" a few steps below.
        f.addTokenWith("(", SphereLuneParameter.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken("+");
        f.addToken("90");
        f.addToken(")");
        f.addToken("*");
        f.addToken(ExprTags.piSymbol);
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        f.addSuperscript(2);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("90");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);

        HashMap res = null;
        if (evR != null || evA != null) {
            res = new HashMap<Integer, MathNode>();
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
            if (evA != null) res.put(SphereLuneParameter.Alpha.ordinal(), evA);
        }

        return f.build(res);
    }

    public FormatState areaFromLuneFormula() {
        return areaFromLuneFormula(null, null);
    }

    /**
     * Builds P = P₁ + πR², which has no fraction. With P₁ = 4π and R = 2 the sum is 8π.
     */
    public FormatState areaFromLuneFormula(MathNode evR, MathNode evP1) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Area.ordinal()));
        // The lune area term is written straight after " = ", so no separate " = " token is
        // needed.
        f.addTokenWith(" = ", SphereLuneParameter.AreaOfLune.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken("+");
        f.addToken(ExprTags.piSymbol);
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        f.addSuperscript(2);

        HashMap res = null;
        if (evR != null || evP1 != null) {
            res = new HashMap<Integer, MathNode>();
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
            if (evP1 != null) res.put(SphereLuneParameter.AreaOfLune.ordinal(), evP1);
        }

        return f.build(res);
    }

    public FormatState luneFromAreaFormula() {
        return luneFromAreaFormula(null, null);
    }

    /**
     * Builds P₁ = P − πR², the inverse of areaFromLuneFormula. With P = 8π and R = 2: 8π − 4π =
     * 4π. evR goes into the map first, but a HashMap does not keep that order.
     */
    public FormatState luneFromAreaFormula(MathNode evP, MathNode evR) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.AreaOfLune.ordinal()));
        f.addTokenWith(" = ", SphereLuneParameter.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken("-");
        f.addToken(ExprTags.piSymbol);
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        f.addSuperscript(2);

        HashMap res = null;
        if (evR != null || evP != null) {
            res = new HashMap<Integer, MathNode>();
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
            if (evP != null) res.put(SphereLuneParameter.Area.ordinal(), evP);
        }

        return f.build(res);
    }

    public FormatState luneFromAlphaFormula(){
        return luneFromAlphaFormula(null, null);
    }

    /**
     * Builds P₁ = α·πR²/90. With α = 90 and R = 2 this gives 4π; with α = 360 it gives 4πR², which
     * is why the 90 constant pairs with α in degrees.
     */
    public FormatState luneFromAlphaFormula(MathNode evR, MathNode evA){
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.AreaOfLune.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        // The numerator opener carries α directly, so the numerator reads α·πR² without a leading
        // constant.
        f.addTokenWith(ExprTags.counterStart, SphereLuneParameter.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken("*");
        f.addToken(ExprTags.piSymbol);
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        f.addSuperscript(2);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("90");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);

        HashMap res = null;
        if (evR != null || evA != null) {
            res = new HashMap<Integer, MathNode>();
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
            if (evA != null) res.put(SphereLuneParameter.Alpha.ordinal(), evA);
        }

        return f.build(res);
    }

    public FormatState luneFromVolumeFormula() {
        return luneFromVolumeFormula(null, null);
    }

    /**
     * Builds P₁ = 3V/R. With V = 8π/3 and R = 2: 3·(8π/3) = 8π, and 8π/2 = 4π, matching
     * luneFromAlphaFormula.
     */
    public FormatState luneFromVolumeFormula(MathNode evV, MathNode evR) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.AreaOfLune.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("3");
        f.addTokenWith("*", SphereLuneParameter.Volume.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        // The radius term is written straight after the denominator opener in NotDisplay mode, so
        // the denominator holds only R before it is closed.
        f.addTokenWith(ExprTags.denominatorStart, SphereLuneParameter.Radius.ordinal(), FormatMode.NotDisplay);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);

        HashMap res = null;
        if (evV != null || evR != null) {
            res = new HashMap<Integer, MathNode>();
            if (evV != null) res.put(SphereLuneParameter.Volume.ordinal(), evV);
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
        }

        return f.build(res);
    }

    public FormatState radiusFromAreaFormula() {
        return radiusFromAreaFormula(null, null);
    }

    /**
     * Builds R = √(90·P/((α + 90)·π)). With P = 8π and α = 90: 720π/(180π) = 4, and √4 = 2.
     */
    public FormatState radiusFromAreaFormula(MathNode evP, MathNode evA) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Radius.ordinal()));
        f.addToken(" = ");
        // The square-root tags wrap the whole fraction and close after fractionEnd; each opening
        // tag is matched by its closing tag in reverse order.
        f.addToken(ExprTags.sqrtStart);
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("90");
        f.addTokenWith("*", SphereLuneParameter.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addTokenWith("(", SphereLuneParameter.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken("+");
        f.addToken("90");
        f.addToken(")");
        f.addToken("*");
        f.addToken(ExprTags.piSymbol);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        f.addToken(ExprTags.sqrtEnd);

        HashMap res = null;
        if (evP != null || evA != null) {
            res = new HashMap<Integer, MathNode>();
            if (evP != null) res.put(SphereLuneParameter.Area.ordinal(), evP);
            if (evA != null) res.put(SphereLuneParameter.Alpha.ordinal(), evA);
        }

        return f.build(res);
    }

    public FormatState radiusFromAreaAndLuneFormula() {
        return radiusFromAreaAndLuneFormula(null, null);
    }

    /**
     * Builds R = √((P − P₁)/π). With P = 8π and P₁ = 4π: 4π/π = 4, so R = 2.
     */
    public FormatState radiusFromAreaAndLuneFormula(MathNode evP, MathNode evP1) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Radius.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.sqrtStart);
        f.addToken(ExprTags.fractionStart);
        // Area opens the numerator in NotDisplay mode, and the lune area follows after a minus
        // sign.
        f.addTokenWith(ExprTags.counterStart, SphereLuneParameter.Area.ordinal(), FormatMode.NotDisplay);
        f.addTokenWith("-", SphereLuneParameter.AreaOfLune.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken(ExprTags.piSymbol);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        f.addToken(ExprTags.sqrtEnd);

        HashMap res = null;
        if (evP != null || evP1 != null) {
            res = new HashMap<Integer, MathNode>();
            if (evP != null) res.put(SphereLuneParameter.Area.ordinal(), evP);
            if (evP1 != null) res.put(SphereLuneParameter.AreaOfLune.ordinal(), evP1);
        }

        return f.build(res);
    }

    public FormatState radiusFromLuneFormula() {
        return radiusFromLuneFormula(null, null);
    }

    /**
     * Builds R = √(90·P₁/(α·π)). With P₁ = 4π and α = 90: 360π/(90π) = 4, so R = 2.
     */
    public FormatState radiusFromLuneFormula(MathNode evP1, MathNode evA) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Radius.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.sqrtStart);
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("90");
        f.addTokenWith("*", SphereLuneParameter.AreaOfLune.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        // α is written straight after the denominator opener, giving α·π as the denominator.
        f.addTokenWith(ExprTags.denominatorStart, SphereLuneParameter.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken("*");
        f.addToken(ExprTags.piSymbol);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        f.addToken(ExprTags.sqrtEnd);

        HashMap res = null;
        if (evP1 != null || evA != null) {
            res = new HashMap<Integer, MathNode>();
            if (evP1 != null) res.put(SphereLuneParameter.AreaOfLune.ordinal(), evP1);
            if (evA != null) res.put(SphereLuneParameter.Alpha.ordinal(), evA);
        }

        return f.build(res);
    }

    public FormatState radiusFromVolumeAlphaFormula() {
        return radiusFromVolumeAlphaFormula(null, null);
    }

    /**
     * Builds R = ∛(270·V/(α·π)). With V = 8π/3 and α = 90: 720π/(90π) = 8, and ∛8 = 2.
     */
    public FormatState radiusFromVolumeAlphaFormula(MathNode evV, MathNode evA) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Radius.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.sqrtStart);
        // The root index 3 is placed between the root opener and the fraction, so the same sqrt
        // tags draw a cube root.
        f.addToken(ExprTags.cubeRootPowStart);
        f.addToken("3");
        f.addToken(ExprTags.cubeRootPowEnd);
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("270");
        f.addTokenWith("*", SphereLuneParameter.Volume.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addTokenWith(ExprTags.denominatorStart, SphereLuneParameter.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken("*");
        f.addToken(ExprTags.piSymbol);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        f.addToken(ExprTags.sqrtEnd);

        HashMap res = null;
        if (evV != null || evA != null) {
            res = new HashMap<Integer, MathNode>();
            if (evV != null) res.put(SphereLuneParameter.Volume.ordinal(), evV);
            if (evA != null) res.put(SphereLuneParameter.Alpha.ordinal(), evA);
        }

        return f.build(res);
    }

    public FormatState radiusFromVolumeLuneFormula() {
        return radiusFromVolumeLuneFormula(null, null);
    }

    /**
     * Builds R = 3V/P₁, the same relation as luneFromVolumeFormula solved for R. With V = 8π/3 and
     * P₁ = 4π: 8π/(4π) = 2.
     */
    public FormatState radiusFromVolumeLuneFormula(MathNode evV, MathNode evP1) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Radius.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("3");
        f.addTokenWith("*", SphereLuneParameter.Volume.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        // The lune area alone forms the denominator, written in NotDisplay mode right after the
        // opener.
        f.addTokenWith(ExprTags.denominatorStart, SphereLuneParameter.AreaOfLune.ordinal(), FormatMode.NotDisplay);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);

        HashMap res = null;
        if (evV != null || evP1 != null) {
            res = new HashMap<Integer, MathNode>();
            if (evV != null) res.put(SphereLuneParameter.Volume.ordinal(), evV);
            if (evP1 != null) res.put(SphereLuneParameter.AreaOfLune.ordinal(), evP1);
        }

        return f.build(res);
    }

    public FormatState volumeFromAlphaFormula(){
        return volumeFromAlphaFormula(null, null);
    }

    /**
     * Builds V = α·πR³/270. With α = 90 and R = 2: 90·8π/270 = 8π/3.
     */
    public FormatState volumeFromAlphaFormula(MathNode evR, MathNode evA){
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Volume.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addTokenWith(ExprTags.counterStart, SphereLuneParameter.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken("*");
        f.addToken(ExprTags.piSymbol);
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
        f.addSuperscript(3);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("270");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);

        HashMap res = null;
        if (evR != null || evA != null) {
            res = new HashMap<Integer, MathNode>();
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
            if (evA != null) res.put(SphereLuneParameter.Alpha.ordinal(), evA);
        }

        return f.build(res);
    }

    public FormatState volumeFromLuneFormula(){
        return volumeFromLuneFormula(null, null);
    }

    /**
     * Builds V = P₁·R/3. With P₁ = 4π and R = 2: 8π/3, matching volumeFromAlphaFormula.
     */
    public FormatState volumeFromLuneFormula(MathNode evR, MathNode evP1){
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(SphereLuneParameter.Volume.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addTokenWith(ExprTags.counterStart, SphereLuneParameter.AreaOfLune.ordinal(), FormatMode.IfNotSimpleOrRoot);
        // No superscript follows here, and the radius uses IfNotSimpleOrRoot rather than the
        // IfNotNaturalOrPI mode used before a power.
        f.addTokenWith("*", SphereLuneParameter.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("3");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);

        HashMap res = null;
        if (evR != null || evP1 != null) {
            res = new HashMap<Integer, MathNode>();
            if (evR != null) res.put(SphereLuneParameter.Radius.ordinal(), evR);
            if (evP1 != null) res.put(SphereLuneParameter.AreaOfLune.ordinal(), evP1);
        }

        return f.build(res);
    }

    /**
     * A quantity's symbol equal to its value, as a line of the steps.
     */
    public String[] formulaFor(int i, MathNode value) {
        // Passes i through unchanged to the inherited formatTerm; to match the other methods here,
        // i should be a SphereLuneParameter ordinal.
        return formatTerm(i, value);
    }
}
