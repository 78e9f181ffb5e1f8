/*
 * Builds display formulas for a truncated cone (frustum), plus the symbol table and label map that
 * those formulas draw on. `createVariables` and `createLabels` both key their entries by
 * `ConeFrustumQuantity` ordinals, and the resulting table and map are handed to the constructor as
 * `model` and `cache`. Each `build...` method then appends tokens to a fresh
 * `math.ExpressionBuilder` over that model: first the solved quantity's term, then `" = "`, then
 * the right-hand side. Each `...With` variant may also pass `MathNode` values, which are collected
 * into a map keyed by the same ordinals used when the tokens were added. Every no-argument variant
 * forwards nulls to its `...With` partner, so no value map is built.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import math.ExprTags;
import math.FormatSpan.FormatMode;
import math.MathNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TruncatedConeFormulas extends ExpressionFormatter {

    /**
     * Registers one symbol per quantity, together with a colour and a `MeasureKind`, keyed by enum
     * ordinal. The keys therefore depend on the declaration order of `ConeFrustumQuantity`, and
     * the formula builders below rely on the same ordinals to find each symbol.
     */
    public static ArgumentTable createVariables(){
        ArgumentTable vars = new ArgumentTable();
        // Both radius symbols are stored as literal strings. Every other symbol goes through
        // `Messages.translate`, so only `R` and `r` stay the same in every language.
        vars.putTokensWithDefault(ConeFrustumQuantity.RadiusLarge.ordinal(), new String[]{"R"},
                ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(ConeFrustumQuantity.RadiusSmall.ordinal(), new String[]{"r"},
                ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(ConeFrustumQuantity.Height.ordinal(), new String[]{Messages.translate("h")},
                ColorPalette.lightBlueColor(), MeasureKind.Side);
        vars.putTokensWithDefault(ConeFrustumQuantity.LateralHeight.ordinal(), new String[]{Messages.translate("l")},
                ColorPalette.lightBlueColor(), MeasureKind.Side);
        // `Volume` is registered with `MeasureKind.Area`, as are all the area entries and both
        // perimeter entries. Only the radii, diameters and heights use `Side`, and only the angle
        // uses `Angle`.
        vars.putTokensWithDefault(ConeFrustumQuantity.Volume.ordinal(), new String[]{Messages.translate("V")},
                ColorPalette.redDefaultColor(), MeasureKind.Area);
        vars.putTokensWithDefault(ConeFrustumQuantity.Area.ordinal(), new String[]{Messages.translate("P")},
                ColorPalette.redColor(), MeasureKind.Area);
        vars.putTokensWithDefault(ConeFrustumQuantity.AreaBaseLarge.ordinal(), new String[]{Messages.translate("P\u2081")},
                ColorPalette.redColor(), MeasureKind.Area);
        vars.putTokensWithDefault(ConeFrustumQuantity.AreaBaseSmall.ordinal(), new String[]{Messages.translate("P\u2082")},
                ColorPalette.redColor(), MeasureKind.Area);
        vars.putTokensWithDefault(ConeFrustumQuantity.AreaLateral.ordinal(), new String[]{Messages.translate("P\u2083")},
                ColorPalette.redColor(), MeasureKind.Area);
        vars.putTokensWithDefault(ConeFrustumQuantity.AreaCrossSection.ordinal(), new String[]{Messages.translate("P\u2084")},
                ColorPalette.redColor(), MeasureKind.Area);
        vars.putTokensWithDefault(ConeFrustumQuantity.AngleCrossSection.ordinal(), new String[]{Messages.translate("\u03b1")},
                ColorPalette.violetColor(), MeasureKind.Angle);
        vars.putTokensWithDefault(ConeFrustumQuantity.DiameterLarge.ordinal(), new String[]{Messages.translate("D")},
                ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        vars.putTokensWithDefault(ConeFrustumQuantity.DiameterSmall.ordinal(), new String[]{Messages.translate("d")},
                ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        // The two perimeters use `redFallbackColor` rather than the `redColor` shared by the five
        // area entries, so they render in a different shade.
        vars.putTokensWithDefault(ConeFrustumQuantity.PerimeterBaseLarge.ordinal(), new String[]{Messages.translate("O\u2081")},
                ColorPalette.redFallbackColor(), MeasureKind.Area);
        vars.putTokensWithDefault(ConeFrustumQuantity.PerimeterBaseSmall.ordinal(), new String[]{Messages.translate("O\u2082")},
                ColorPalette.redFallbackColor(), MeasureKind.Area);
        return vars;
    }

    /**
     * Maps each quantity ordinal to a translated descriptive label, covering the same fifteen
     * ordinals as `createVariables`. Because this is a `LinkedHashMap`, iteration returns entries
     * in the order they are put here, so reordering these lines changes the order in which callers
     * see the labels.
     */
    public static LinkedHashMap createLabels(){
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(ConeFrustumQuantity.RadiusLarge.ordinal(), Messages.translate("Promień dolnej podstawy"));
        labels.put(ConeFrustumQuantity.RadiusSmall.ordinal(), Messages.translate("Promień górnej podstawy"));
        labels.put(ConeFrustumQuantity.Height.ordinal(), Messages.translate("Wysokość"));
        labels.put(ConeFrustumQuantity.LateralHeight.ordinal(), Messages.translate("Tworząca"));
        labels.put(ConeFrustumQuantity.Volume.ordinal(), Messages.translate("Objętość"));
        labels.put(ConeFrustumQuantity.Area.ordinal(), Messages.translate("Pole powierzchni"));
        labels.put(ConeFrustumQuantity.AreaBaseLarge.ordinal(), Messages.translate("Pole dolnej podstawy"));
        labels.put(ConeFrustumQuantity.AreaBaseSmall.ordinal(), Messages.translate("Pole górnej podstawy"));
        labels.put(ConeFrustumQuantity.AreaLateral.ordinal(), Messages.translate("Pole powierzchni bocznej"));
        labels.put(ConeFrustumQuantity.AreaCrossSection.ordinal(), Messages.translate("Pole przekroju"));
        labels.put(ConeFrustumQuantity.AngleCrossSection.ordinal(), Messages.translate("Kąt między tworzącą a podstawą"));
        labels.put(ConeFrustumQuantity.DiameterLarge.ordinal(), Messages.translate("Średnica dolnej podstawy"));
        labels.put(ConeFrustumQuantity.DiameterSmall.ordinal(), Messages.translate("Średnica górnej podstawy"));
        labels.put(ConeFrustumQuantity.PerimeterBaseLarge.ordinal(), Messages.translate("Obwód dolnej podstawy"));
        labels.put(ConeFrustumQuantity.PerimeterBaseSmall.ordinal(), Messages.translate("Obwód górnej podstawy"));
        return labels;
    }

    /**
     * Stores the symbol table and label map in inherited fields. The constructor does no checking,
     * so every builder later reads `this.model` exactly as it was passed in.
     */
    public TruncatedConeFormulas(ArgumentTable model, LinkedHashMap cache){
        super();
        this.model = model;
        this.cache = cache;
    }

    /**
     * Uses no substituted values, so `buildFormulaWith` passes `null` to `build`.
     */
    public FormatState buildFormula(int formulaValue) {
        return buildFormulaWith(formulaValue, null, null, null);
    }

    /**
     * Solves the total-area relation for any one of its three parts: the solved part equals the
     * total area minus the other two parts.
     */
    public FormatState buildFormulaWith(int formulaValue, MathNode valueArea, MathNode valueAreaBase1, MathNode valueAreaBaseLateral) {
        // the two parts of the total area other than the one being solved for
        int idx1=(formulaValue== ConeFrustumQuantity.AreaBaseLarge.ordinal()) ? ConeFrustumQuantity.AreaBaseSmall.ordinal() : ConeFrustumQuantity.AreaBaseLarge.ordinal();
        // Worked cases. Solving `AreaBaseLarge` gives idx1 = `AreaBaseSmall` and idx2 =
        // `AreaLateral`. Solving `AreaLateral` gives idx1 = `AreaBaseLarge` and idx2 =
        // `AreaBaseSmall`. Solving `AreaBaseSmall`, or any other ordinal, gives idx1 =
        // `AreaBaseLarge` and idx2 = `AreaLateral`. In every one of the three area cases, the two
        // subtracted parts exclude the one on the left.
        int idx2=(formulaValue== ConeFrustumQuantity.AreaLateral.ordinal()) ? ConeFrustumQuantity.AreaBaseSmall.ordinal() : ConeFrustumQuantity.AreaLateral.ordinal();
        math.ExpressionBuilder ef=new math.ExpressionBuilder(this.model);
        ef.addFromToken(this.termAt(formulaValue));
        // The total area follows `" = "` in `NotDisplay` mode, while the two subtracted parts use
        // `IfNotSimpleOrRoot`.
        ef.addTokenWith(" = ", ConeFrustumQuantity.Area.ordinal(), FormatMode.NotDisplay);
        ef.addTokenWith("-", idx1, FormatMode.IfNotSimpleOrRoot);
        ef.addTokenWith("-", idx2, FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> values;
        // A map is created only when at least one value is supplied, and only non-null values are
        // added. `valueAreaBase1` and `valueAreaBaseLateral` land under idx1 and idx2, so they
        // follow whichever parts were chosen above.
        if(valueArea!=null || valueAreaBase1!=null || valueAreaBaseLateral!=null) {
            values = new HashMap<>();
            if (valueArea != null)
                values.put(ConeFrustumQuantity.Area.ordinal(), valueArea);

            if (valueAreaBase1 != null)
                values.put(idx1, valueAreaBase1);

            if (valueAreaBaseLateral != null)
                values.put(idx2, valueAreaBaseLateral);
        } else
            values=null;
        return ef.build(values);
    }

    /**
     * Builds the area sum with no substituted values.
     */
    public FormatState buildAreaFormula() {
        return buildAreaFormulaWith(null, null, null);
    }

    /**
     * Builds the total area as the sum of the large base, the small base and the lateral surface.
     */
    public FormatState buildAreaFormulaWith(MathNode valueArea, MathNode valueAreaBase1, MathNode valueAreaBaseLateral) {
        math.ExpressionBuilder ef=new math.ExpressionBuilder(this.model);
        ef.addFromToken(this.termAt(ConeFrustumQuantity.Area.ordinal()));
        ef.addTokenWith(" = ", ConeFrustumQuantity.AreaBaseLarge.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addTokenWith("+", ConeFrustumQuantity.AreaBaseSmall.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addTokenWith("+", ConeFrustumQuantity.AreaLateral.ordinal(), FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> values;
        // The three arguments fill the three summands in order: `valueArea` goes under
        // `AreaBaseLarge`, `valueAreaBase1` under `AreaBaseSmall`, and `valueAreaBaseLateral`
        // under `AreaLateral`. None of them is stored under `Area` itself.
        if(valueArea!=null || valueAreaBase1!=null || valueAreaBaseLateral!=null) {
            values = new HashMap<>();
            if (valueArea != null)
                values.put(ConeFrustumQuantity.AreaBaseLarge.ordinal(), valueArea);

            if (valueAreaBase1 != null)
                values.put(ConeFrustumQuantity.AreaBaseSmall.ordinal(), valueAreaBase1);

            if (valueAreaBaseLateral != null)
                values.put(ConeFrustumQuantity.AreaLateral.ordinal(), valueAreaBaseLateral);
        } else
            values=null;
        return ef.build(values);
    }

    /**
     * Builds the radii-based area formula with no substituted values.
     */
    public FormatState buildAreaFromRadiiFormula() {
        return buildAreaFromRadiiFormulaWith(null, null, null);
    }

    /**
     * Builds the total area as πR² + πr² + πl(R + r). For example, R = 3, r = 1 and l = 5 give 9π
     * + π + 20π = 30π.
     */
    public FormatState buildAreaFromRadiiFormulaWith(MathNode pValue, MathNode pValueR, MathNode pValueL) {
        math.ExpressionBuilder ef=new math.ExpressionBuilder(this.model);
        ef.addFromToken(this.termAt(ConeFrustumQuantity.Area.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.piSymbol);
        // The squared radii use `IfNotNaturalOrPI`, while the lateral height and the second radius
        // inside the bracket use `IfNotSimpleOrRoot`.
        ef.addTokenWith("*", ConeFrustumQuantity.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        ef.addToken(ExprTags.powStart);
        ef.addToken("2");
        ef.addToken(ExprTags.powEnd);
        ef.addToken(" + ");
        ef.addToken(ExprTags.piSymbol);
        ef.addTokenWith("*", ConeFrustumQuantity.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        ef.addToken(ExprTags.powStart);
        ef.addToken("2");
        ef.addToken(ExprTags.powEnd);
        ef.addToken(" + ");
        ef.addToken(ExprTags.piSymbol);
        ef.addTokenWith("*", ConeFrustumQuantity.LateralHeight.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        // `RadiusLarge` appears a second time here, after `"("` and in `NotDisplay` mode, so the
        // bracket opens with that symbol.
        ef.addTokenWith("(", ConeFrustumQuantity.RadiusLarge.ordinal(), FormatMode.NotDisplay);
        ef.addTokenWith("+", ConeFrustumQuantity.RadiusSmall.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");

        HashMap<Integer, MathNode> values;
        // `pValue` fills `RadiusLarge`, `pValueR` fills `RadiusSmall` and `pValueL` fills
        // `LateralHeight`. A single map entry therefore serves every occurrence of a quantity that
        // appears twice in the tokens.
        if(pValue!=null || pValueR!=null || pValueL!=null) {
            values = new HashMap<>();
            if (pValue!=null)
                values.put(ConeFrustumQuantity.RadiusLarge.ordinal(), pValue);

            if(pValueR!=null)
                values.put(ConeFrustumQuantity.RadiusSmall.ordinal(), pValueR);

            if(pValueL!=null)
                values.put(ConeFrustumQuantity.LateralHeight.ordinal(), pValueL);
        } else
            values=null;
        return ef.build(values);
    }

    /**
     * Builds the lateral-area formula with no substituted values.
     */
    public FormatState buildLateralAreaFormula() {
        return buildLateralAreaFormulaWith(null, null, null);
    }

    /**
     * Builds the lateral area as π·l·(R + r). For example, l = 5, R = 3 and r = 1 give 20π.
     */
    public FormatState buildLateralAreaFormulaWith(MathNode pValue, MathNode pValueR, MathNode pValueL) {
        math.ExpressionBuilder ef = new math.ExpressionBuilder(this.model);
        ef.addFromToken(this.termAt(ConeFrustumQuantity.AreaLateral.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.piSymbol);
        ef.addTokenWith("*", ConeFrustumQuantity.LateralHeight.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addTokenWith("(", ConeFrustumQuantity.RadiusLarge.ordinal(), FormatMode.NotDisplay);
        ef.addTokenWith("+", ConeFrustumQuantity.RadiusSmall.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");

        HashMap<Integer, MathNode> values;
        // The argument-to-key mapping is the same as in `buildAreaFromRadiiFormulaWith`: large
        // radius, small radius, then lateral height.
        if(pValue!=null || pValueR!=null || pValueL!=null) {
            values = new HashMap<>();
            if (pValue!=null)
                values.put(ConeFrustumQuantity.RadiusLarge.ordinal(), pValue);

            if(pValueR!=null)
                values.put(ConeFrustumQuantity.RadiusSmall.ordinal(), pValueR);

            if(pValueL!=null)
                values.put(ConeFrustumQuantity.LateralHeight.ordinal(), pValueL);
        } else
            values=null;
        return ef.build(values);
    }

    /**
     * Builds the height formula with no substituted values.
     */
    public FormatState buildHeightFormula() {
        return buildHeightFormulaWith(null, null, null);
    }

    /**
     * Builds the height as the fraction 3V / (π(R² + Rr + r²)). For example, V = 7π, R = 2 and r =
     * 1 give 21π / 7π = 3. The fraction and its two halves are opened and closed with `ExprTags`
     * start and end tokens, which must stay paired.
     */
    public FormatState buildHeightFormulaWith(MathNode pValueH, MathNode pValueR, MathNode pValueL) {
        math.ExpressionBuilder ef = new math.ExpressionBuilder(this.model);
        ef.addFromToken(this.termAt(ConeFrustumQuantity.Height.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addToken(ExprTags.counterStart);
        ef.addToken("3");
        ef.addTokenWith("*", ConeFrustumQuantity.Volume.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken(ExprTags.piSymbol);
        ef.addToken("*");
        // Each radius is added twice: once squared with `IfNotNaturalOrPI`, and once in the middle
        // product with `IfNotSimpleOrRoot`.
        ef.addTokenWith("(", ConeFrustumQuantity.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        ef.addToken(ExprTags.powStart);
        ef.addToken("2");
        ef.addToken(ExprTags.powEnd);
        ef.addTokenWith(" + ", ConeFrustumQuantity.RadiusLarge.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addTokenWith("*", ConeFrustumQuantity.RadiusSmall.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addTokenWith(" + ", ConeFrustumQuantity.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        ef.addToken(ExprTags.powStart);
        ef.addToken("2");
        ef.addToken(ExprTags.powEnd);
        ef.addToken(")");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> values;
        // `pValueH` is stored under `Volume`, which is the numerator operand, while `pValueR` and
        // `pValueL` fill `RadiusLarge` and `RadiusSmall`. No value is stored under `Height`.
        if(pValueH!=null || pValueR!=null || pValueL!=null) {
            values = new HashMap<>();
            if (pValueH!=null)
                values.put(ConeFrustumQuantity.Volume.ordinal(), pValueH);

            if(pValueR!=null)
                values.put(ConeFrustumQuantity.RadiusLarge.ordinal(), pValueR);

            if(pValueL!=null)
                values.put(ConeFrustumQuantity.RadiusSmall.ordinal(), pValueL);
        } else
            values=null;
        return ef.build(values);
    }

    /**
     * Builds the lateral-height formula with no substituted values.
     */
    public FormatState buildLateralHeightFormula() {
        return buildLateralHeightFormulaWith(null, null, null);
    }

    /**
     * Builds the lateral height as P₃ / (π(R + r)), where P₃ is the lateral-area symbol. For
     * example, P₃ = 20π, R = 3 and r = 1 give 20π / 4π = 5.
     */
    public FormatState buildLateralHeightFormulaWith(MathNode pValue, MathNode pValueR, MathNode pValueL) {
        math.ExpressionBuilder ef = new math.ExpressionBuilder(this.model);
        ef.addFromToken(this.termAt(ConeFrustumQuantity.LateralHeight.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart, ConeFrustumQuantity.AreaLateral.ordinal(), FormatMode.NotDisplay);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken(ExprTags.piSymbol);
        ef.addToken("*");
        ef.addTokenWith("(", ConeFrustumQuantity.RadiusLarge.ordinal(), FormatMode.NotDisplay);
        ef.addTokenWith("+", ConeFrustumQuantity.RadiusSmall.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> values;
        // `pValue` fills the lateral area in the numerator, and `pValueR` and `pValueL` fill the
        // large and small radii in the denominator.
        if(pValue!=null || pValueR!=null || pValueL!=null) {
            values = new HashMap<>();
            if (pValue!=null)
                values.put(ConeFrustumQuantity.AreaLateral.ordinal(), pValue);

            if(pValueR!=null)
                values.put(ConeFrustumQuantity.RadiusLarge.ordinal(), pValueR);

            if(pValueL!=null)
                values.put(ConeFrustumQuantity.RadiusSmall.ordinal(), pValueL);
        } else
            values=null;
        return ef.build(values);
    }

    /**
     * Builds the radius formula with no substituted values.
     */
    public FormatState buildRadiusFormula(int formulaValue) {
        return buildRadiusFormulaWith(formulaValue, null, null, null);
    }

    /**
     * Solves the lateral-area relation for one radius: P₃ / (π·l) minus the other radius. For
     * example, solving for r with P₃ = 20π, l = 5 and R = 3 gives 20π / 5π − 3 = 1.
     */
    public FormatState buildRadiusFormulaWith(int formulaValue, MathNode pValue, MathNode pValueL, MathNode pValueR) {
        // the radius that is not being solved for
        int idx = (formulaValue==ConeFrustumQuantity.RadiusLarge.ordinal()) ? ConeFrustumQuantity.RadiusSmall.ordinal() : ConeFrustumQuantity.RadiusLarge.ordinal();
        math.ExpressionBuilder ef = new math.ExpressionBuilder(this.model);
        ef.addFromToken(this.termAt(formulaValue));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart, ConeFrustumQuantity.AreaLateral.ordinal(), FormatMode.NotDisplay);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken(ExprTags.piSymbol);
        ef.addTokenWith("*", ConeFrustumQuantity.LateralHeight.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        // The subtracted radius is `idx` from above. Passing `RadiusLarge` subtracts r; passing
        // `RadiusSmall`, or any other ordinal, subtracts R.
        ef.addTokenWith(" - ", idx, FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> values;
        if(pValue!=null || pValueL!=null || pValueR!=null) {
            values = new HashMap<>();
            if (pValue!=null)
                values.put(ConeFrustumQuantity.AreaLateral.ordinal(), pValue);

            // `pValueR` is stored under `idx`, so it always feeds the subtracted radius, whichever
            // one that is. The parameter order (area, lateral height, radius) differs from the
            // other `...With` methods.
            if(pValueR!=null)
                values.put(idx, pValueR);

            if(pValueL!=null)
                values.put(ConeFrustumQuantity.LateralHeight.ordinal(), pValueL);
        } else
            values=null;
        return ef.build(values);
    }

    /**
     * Builds the volume formula with no substituted values.
     */
    public FormatState buildVolumeFormula() {
        return buildVolumeFormulaWith(null, null, null);
    }

    /**
     * Builds the volume as π·h·(R² + Rr + r²) / 3. For example, h = 3, R = 2 and r = 1 give π·3·7
     * / 3 = 7π.
     */
    public FormatState buildVolumeFormulaWith(MathNode pValueV, MathNode pValueR, MathNode pValueL) {
        math.ExpressionBuilder ef = new math.ExpressionBuilder(this.model);
        ef.addFromToken(this.termAt(ConeFrustumQuantity.Volume.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addToken(ExprTags.counterStart);
        ef.addToken(ExprTags.piSymbol);
        ef.addTokenWith("*", ConeFrustumQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        // The radius terms repeat the pattern of the height formula's denominator: squares use
        // `IfNotNaturalOrPI`, and the middle product uses `IfNotSimpleOrRoot`.
        ef.addTokenWith("(", ConeFrustumQuantity.RadiusLarge.ordinal(), FormatMode.IfNotNaturalOrPI);
        ef.addToken(ExprTags.powStart);
        ef.addToken("2");
        ef.addToken(ExprTags.powEnd);
        ef.addTokenWith(" + ", ConeFrustumQuantity.RadiusLarge.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addTokenWith("*", ConeFrustumQuantity.RadiusSmall.ordinal(), FormatMode.IfNotSimpleOrRoot);
        ef.addTokenWith(" + ", ConeFrustumQuantity.RadiusSmall.ordinal(), FormatMode.IfNotNaturalOrPI);
        ef.addToken(ExprTags.powStart);
        ef.addToken("2");
        ef.addToken(ExprTags.powEnd);
        ef.addToken(")");
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("3");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> values;
        // `pValueV` is stored under `RadiusLarge`, `pValueR` under `RadiusSmall` and `pValueL`
        // under `Height`. No value is stored under `Volume`.
        if(pValueV!=null || pValueR!=null || pValueL!=null) {
            values = new HashMap<>();
            if (pValueV!=null)
                values.put(ConeFrustumQuantity.RadiusLarge.ordinal(), pValueV);

            if(pValueR!=null)
                values.put(ConeFrustumQuantity.RadiusSmall.ordinal(), pValueR);

            if(pValueL!=null)
                values.put(ConeFrustumQuantity.Height.ordinal(), pValueL);
        } else
            values=null;
        return ef.build(values);
    }
}
