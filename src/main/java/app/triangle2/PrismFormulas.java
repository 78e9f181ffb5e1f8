/*
 * Describes a pyramid with a triangular base, whose total area is the base plus three equal side
 * faces, and lays out the formulas that relate its measures. Two static factories build what an
 * instance needs: createLabels maps each PyramidProperty ordinal to a translated caption, and
 * createTable registers each ordinal's symbol, colour and MeasureKind in an ArgumentTable. Each
 * formula builder streams tokens into a FormulaBuilder over that table, ties some tokens to
 * property ordinals, and finishes with build, passing either null or a map from ordinal to
 * MathNode. The shorter methods pass nulls to their builder twins, which gives the purely symbolic
 * form.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExprTags;
import math.FormatSpan;
import math.FormulaBuilder;
import math.MathNode;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PrismFormulas extends ExpressionFormatter {

    /**
     * Stores the table and caption map in the inherited model and cache fields; termAt and every
     * FormulaBuilder created later read from this model, so it must already hold an entry for each
     * ordinal used below.
     */
    public PrismFormulas(ArgumentTable model, LinkedHashMap labels) {
        this.model = model;
        this.cache = labels;
    }

    /**
     * Keys are PyramidProperty ordinals, not the enum constants, so callers must look captions up
     * by ordinal. The LinkedHashMap keeps insertion order, so iterating it yields captions in
     * exactly the order they are put here. Each call translates afresh through Messages.
     */
    public static LinkedHashMap createLabels() {
        LinkedHashMap labels = new LinkedHashMap();
        labels.put(PyramidProperty.SideLength.ordinal(), Messages.translate("Krawędź podstawy"));
        labels.put(PyramidProperty.Height.ordinal(), Messages.translate("Wysokość"));
        labels.put(PyramidProperty.Volume.ordinal(), Messages.translate("Objętość"));
        labels.put(PyramidProperty.Area.ordinal(), Messages.translate("Pole powierzchni"));
        labels.put(PyramidProperty.BaseArea.ordinal(), Messages.translate("Pole podstawy"));
        labels.put(PyramidProperty.FaceArea.ordinal(), Messages.translate("Pole ściany bocznej"));
        labels.put(PyramidProperty.LateralEdge.ordinal(), Messages.translate("Krawędź boczna"));
        labels.put(PyramidProperty.LateralHeight.ordinal(), Messages.translate("Wysokość ściany bocznej"));
        labels.put(PyramidProperty.BaseHeight.ordinal(), Messages.translate("Wysokość podstawy"));
        labels.put(PyramidProperty.BasePerimeter.ordinal(), Messages.translate("Obwód podstawy"));
        labels.put(PyramidProperty.AreaCrossSection.ordinal(), Messages.translate("Pole przekroju"));
        labels.put(PyramidProperty.AngleLateralEdgeAndBase.ordinal(), Messages.translate("Kąt między krawędzią boczną a podstawą"));
        labels.put(PyramidProperty.AngleLateralHeightAndBase.ordinal(), Messages.translate("Kąt między wysokością ściany bocznej a podstawą"));
        labels.put(PyramidProperty.AngleBaseAndLateralEdges.ordinal(), Messages.translate("Kąt między krawędzią boczną a krawędzią podstawy"));
        labels.put(PyramidProperty.AngleLateralEdges.ordinal(), Messages.translate("Kąt między krawędziami bocznymi"));
        // Only the word part goes through translation; the "2/3 " and "1/3 " prefixes are
        // concatenated unchanged ahead of the translated text.
        labels.put(PyramidProperty.BaseHeightTwoThirds.ordinal(), "2/3 " + Messages.translate("wysokości podstawy"));
        labels.put(PyramidProperty.BaseHeightOneThird.ordinal(), "1/3 " + Messages.translate("wysokości podstawy"));
        return labels;
    }

    /**
     * Registers one entry per property, keyed by ordinal: a one-element symbol array passed
     * through translation, a colour from ColorPalette, and a MeasureKind. The symbols given here
     * (a, H, V, P, P₁, P₂, α, β and so on) are what the formula builders render when termAt or a
     * key-bound token refers to a property.
     */
    public static ArgumentTable createTable() {
        ArgumentTable model = new ArgumentTable();
        model.putTokensWithDefault(PyramidProperty.SideLength.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        model.putTokensWithDefault(PyramidProperty.Height.ordinal(), new String[]{Messages.translate("H")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        model.putTokensWithDefault(PyramidProperty.Volume.ordinal(), new String[]{Messages.translate("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        model.putTokensWithDefault(PyramidProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        model.putTokensWithDefault(PyramidProperty.BaseArea.ordinal(), new String[]{Messages.translate("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        model.putTokensWithDefault(PyramidProperty.FaceArea.ordinal(), new String[]{Messages.translate("P₂")}, ColorPalette.redColor(), MeasureKind.Area);
        model.putTokensWithDefault(PyramidProperty.LateralEdge.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        model.putTokensWithDefault(PyramidProperty.LateralHeight.ordinal(), new String[]{Messages.translate("h₁")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        model.putTokensWithDefault(PyramidProperty.BaseHeight.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        model.putTokensWithDefault(PyramidProperty.BasePerimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        model.putTokensWithDefault(PyramidProperty.AreaCrossSection.ordinal(), new String[]{Messages.translate("P₃")}, ColorPalette.redColor(), MeasureKind.Area);
        model.putTokensWithDefault(PyramidProperty.AngleLateralEdgeAndBase.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        model.putTokensWithDefault(PyramidProperty.AngleLateralHeightAndBase.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        model.putTokensWithDefault(PyramidProperty.AngleBaseAndLateralEdges.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.violetColor(), MeasureKind.Angle);
        model.putTokensWithDefault(PyramidProperty.AngleLateralEdges.ordinal(), new String[]{Messages.translate("δ")}, ColorPalette.violetColor(), MeasureKind.Angle);
        model.putTokensWithDefault(PyramidProperty.BaseHeightTwoThirds.ordinal(), new String[]{Messages.translate("x")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        model.putTokensWithDefault(PyramidProperty.BaseHeightOneThird.ordinal(), new String[]{Messages.translate("y")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        return model;
    }

    /**
     * Symbolic form of the angle relation; with a null node no substitution map is built.
     */
    public FormatState formulaFor(int property) {
        return angleFormulaFor(property, null);
    }

    // Relates the tangents of the two base angles: tg of the lateral-height angle is twice tg of the lateral-edge angle.
    public FormatState angleFormulaFor(int property, MathNode angleNode) {
        FormulaBuilder out = new FormulaBuilder(model);
        out.addToken(ExprTags.tgName);
        out.addFromToken(termAt(property));
        out.addToken(" = ");
        // Picks the angle that appears on the right-hand side. Passing the lateral-edge angle α
        // gives β here; passing β gives α; any other ordinal also gives α.
        int half = (property == PyramidProperty.AngleLateralEdgeAndBase.ordinal()) ?
                        PyramidProperty.AngleLateralHeightAndBase.ordinal() :
                        PyramidProperty.AngleLateralEdgeAndBase.ordinal();
        // For β the result reads tg β = 2 * tg α. Every other property, α included, takes the
        // fraction branch, so α yields tg α = tg β / 2.
        if (property == PyramidProperty.AngleLateralHeightAndBase.ordinal()) {
            out.addToken("2");
            out.addToken("*");
            out.addTokenWith(ExprTags.tgName, half, FormatSpan.DisplayMode.NotDisplay);
        } else {
            out.addToken(ExprTags.fractionStart);
            out.addToken(ExprTags.counterStart);
            out.addTokenWith(ExprTags.tgName, half, FormatSpan.DisplayMode.NotDisplay);
            out.addToken(ExprTags.counterEnd);
            out.addToken(ExprTags.denominatorStart);
            out.addToken("2");
            out.addToken(ExprTags.denominatorEnd);
            out.addToken(ExprTags.fractionEnd);
        }
        // Only the right-hand angle can be substituted. angleNode is stored under the chosen key,
        // so it stands in for that angle, never for the one on the left.
        HashMap replacements = null;
        if (angleNode != null) {
            replacements = new HashMap();
            replacements.put(half, angleNode);
        }
        return out.build(replacements);
    }

    /**
     * Symbolic P₁ = P - 3*P₂, built by passing two nulls.
     */
    public FormatState baseAreaFormula() {
        return baseAreaFormulaWith(null, null);
    }

    /**
     * Rearranges P = P₁ + 3*P₂ for the base area. The Area ordinal is attached to the " = " token
     * and the FaceArea ordinal to "*", each with its own display mode. Example: P = 50 and P₂ = 10
     * give P₁ = 50 - 30 = 20.
     */
    public FormatState baseAreaFormulaWith(MathNode areaVal, MathNode faceAreaVal) {
        FormulaBuilder out = new FormulaBuilder(model);
        out.addFromToken(termAt(PyramidProperty.BaseArea.ordinal()));
        PyramidProperty prop = PyramidProperty.Area;
        out.addTokenWith(" = ", prop.ordinal(), FormatSpan.DisplayMode.NotDisplay);
        out.addToken("-");
        out.addToken("3");
        prop = PyramidProperty.FaceArea;
        out.addTokenWith("*", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        // The map stays null unless at least one value is supplied, and only non-null values are
        // entered, so a caller can substitute P alone, P₂ alone, or both. The same pattern closes
        // every builder below.
        HashMap replacements = null;
        if (areaVal != null || faceAreaVal != null) {
            replacements = new HashMap();
            if (areaVal != null) {
                replacements.put(PyramidProperty.Area.ordinal(), areaVal);
            }
            if (faceAreaVal != null) {
                replacements.put(PyramidProperty.FaceArea.ordinal(), faceAreaVal);
            }
        }
        return out.build(replacements);
    }

    /**
     * Symbolic P = P₁ + 3*P₂.
     */
    public FormatState areaFormula() {
        return areaFormulaWith(null, null);
    }

    /**
     * Total area is the base plus three side faces of equal area. Example: P₁ = 20 and P₂ = 10
     * give P = 20 + 30 = 50. Both terms use the IfNotSimpleOrRoot display mode.
     */
    public FormatState areaFormulaWith(MathNode baseAreaVal, MathNode faceAreaVal) {
        FormulaBuilder out = new FormulaBuilder(model);
        out.addFromToken(termAt(PyramidProperty.Area.ordinal()));
        PyramidProperty prop = PyramidProperty.BaseArea;
        out.addTokenWith(" = ", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        out.addToken("+");
        out.addToken("3");
        prop = PyramidProperty.FaceArea;
        out.addTokenWith("*", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        HashMap replacements = null;
        if (baseAreaVal != null || faceAreaVal != null) {
            replacements = new HashMap();
            if (baseAreaVal != null) {
                replacements.put(PyramidProperty.BaseArea.ordinal(), baseAreaVal);
            }
            if (faceAreaVal != null) {
                replacements.put(PyramidProperty.FaceArea.ordinal(), faceAreaVal);
            }
        }
        return out.build(replacements);
    }

    /**
     * Symbolic P₂ = (P - P₁) / 3.
     */
    public FormatState faceAreaFormula() {
        return faceAreaFormulaWith(null, null);
    }

    /**
     * Solves the area relation for a single side face. P is attached to the numerator opening and
     * P₁ to the minus sign, and the denominator is the literal 3. Example: P = 50 and P₁ = 20 give
     * P₂ = 30 / 3 = 10.
     */
    public FormatState faceAreaFormulaWith(MathNode areaVal, MathNode baseAreaVal) {
        FormulaBuilder out = new FormulaBuilder(model);
        out.addFromToken(termAt(PyramidProperty.FaceArea.ordinal()));
        out.addToken(" = ");
        out.addToken(ExprTags.fractionStart);
        PyramidProperty prop = PyramidProperty.Area;
        out.addTokenWith(ExprTags.counterStart, prop.ordinal(), FormatSpan.DisplayMode.NotDisplay);
        prop = PyramidProperty.BaseArea;
        out.addTokenWith("-", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        out.addToken(ExprTags.counterEnd);
        out.addToken(ExprTags.denominatorStart);
        out.addToken("3");
        out.addToken(ExprTags.denominatorEnd);
        out.addToken(ExprTags.fractionEnd);
        HashMap replacements = null;
        if (areaVal != null || baseAreaVal != null) {
            replacements = new HashMap();
            if (areaVal != null) {
                replacements.put(PyramidProperty.Area.ordinal(), areaVal);
            }
            if (baseAreaVal != null) {
                replacements.put(PyramidProperty.BaseArea.ordinal(), baseAreaVal);
            }
        }
        return out.build(replacements);
    }

    /**
     * Symbolic height in terms of volume and base edge.
     */
    public FormatState heightFormula() {
        return heightFormulaWith(null, null);
    }

    /**
     * Lays out H = 4*V*√3 / a², which is V = a²√3*H/12 solved for H, with 12/√3 written as 4√3.
     * Example: a = 2 and V = √3 give H = 4*√3*√3/4 = 3.
     */
    public FormatState heightFormulaWith(MathNode volumeVal, MathNode sideLengthVal) {
        FormulaBuilder out = new FormulaBuilder(model);
        out.addFromToken(termAt(PyramidProperty.Height.ordinal()));
        out.addToken(" = ");
        out.addToken(ExprTags.fractionStart);
        out.addToken(ExprTags.counterStart);
        out.addToken("4");
        PyramidProperty prop = PyramidProperty.Volume;
        out.addTokenWith("*", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        out.addToken("*");
        out.addToken(ExprTags.sqrtStart);
        out.addToken("3");
        out.addToken(ExprTags.sqrtEnd);
        out.addToken(ExprTags.counterEnd);
        prop = PyramidProperty.SideLength;
        // The base edge is bound to the denominator opening with the IfNotNaturalOrPI mode, and
        // the exponent 2 follows it, so the builder decides by that mode how a substituted edge is
        // shown under the square.
        out.addTokenWith(ExprTags.denominatorStart, prop.ordinal(), FormatSpan.DisplayMode.IfNotNaturalOrPI);
        out.addToken(ExprTags.powStart);
        out.addToken("2");
        out.addToken(ExprTags.powEnd);
        out.addToken(ExprTags.denominatorEnd);
        out.addToken(ExprTags.fractionEnd);
        HashMap replacements = null;
        if (volumeVal != null || sideLengthVal != null) {
            replacements = new HashMap();
            if (volumeVal != null) {
                replacements.put(PyramidProperty.Volume.ordinal(), volumeVal);
            }
            if (sideLengthVal != null) {
                replacements.put(PyramidProperty.SideLength.ordinal(), sideLengthVal);
            }
        }
        return out.build(replacements);
    }

    /**
     * Symbolic base edge in terms of volume and height.
     */
    public FormatState sideLengthFormula() {
        return sideLengthFormulaWith(null, null);
    }

    /**
     * Lays out a = √(4*V*√3 / H), the same volume relation solved for the edge, with the whole
     * fraction inside the outer root. Example: V = √3 and H = 3 give a = √(4*3/3) = 2.
     */
    public FormatState sideLengthFormulaWith(MathNode volumeVal, MathNode heightVal) {
        FormulaBuilder out = new FormulaBuilder(model);
        out.addFromToken(termAt(PyramidProperty.SideLength.ordinal()));
        out.addToken(" = ");
        out.addToken(ExprTags.sqrtStart);
        out.addToken(ExprTags.fractionStart);
        out.addToken(ExprTags.counterStart);
        out.addToken("4");
        PyramidProperty prop = PyramidProperty.Volume;
        out.addTokenWith("*", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        out.addToken("*");
        out.addToken(ExprTags.sqrtStart);
        out.addToken("3");
        out.addToken(ExprTags.sqrtEnd);
        out.addToken(ExprTags.counterEnd);
        prop = PyramidProperty.Height;
        // H is attached to the denominator opening; the denominator end, fraction end and outer
        // root end then close in that order, which keeps the fraction nested inside the root.
        out.addTokenWith(ExprTags.denominatorStart, prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        out.addToken(ExprTags.denominatorEnd);
        out.addToken(ExprTags.fractionEnd);
        out.addToken(ExprTags.sqrtEnd);
        HashMap replacements = null;
        if (volumeVal != null || heightVal != null) {
            replacements = new HashMap();
            if (volumeVal != null) {
                replacements.put(PyramidProperty.Volume.ordinal(), volumeVal);
            }
            if (heightVal != null) {
                replacements.put(PyramidProperty.Height.ordinal(), heightVal);
            }
        }
        return out.build(replacements);
    }

    /**
     * Symbolic form; which quantity is solved for depends on property.
     */
    public FormatState volumeDerivedFormula(int property) {
        return volumeDerivedFormulaWith(property, null, null);
    }

    // Solves V = P₁ * H / 3 for either the base area or the height; the other one goes in the denominator.
    public FormatState volumeDerivedFormulaWith(int property, MathNode volumeVal, MathNode derivedVal) {
        PyramidProperty firstProp = PyramidProperty.BaseArea;
        // The quantity placed in the denominator is chosen from property. BaseArea puts H below,
        // giving P₁ = 3*V / H; Height or any other ordinal puts P₁ below, so Height gives H = 3*V
        // / P₁.
        int derivedKey = (property == firstProp.ordinal()) ? PyramidProperty.Height.ordinal() : PyramidProperty.BaseArea.ordinal();
        FormulaBuilder out = new FormulaBuilder(model);
        out.addFromToken(termAt(property));
        out.addToken(" = ");
        out.addToken(ExprTags.fractionStart);
        out.addToken(ExprTags.counterStart);
        out.addToken("3");
        PyramidProperty prop = PyramidProperty.Volume;
        out.addTokenWith("*", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        out.addToken(ExprTags.counterEnd);
        // The denominator quantity is bound with the NotDisplay mode, unlike V in the numerator,
        // which uses IfNotSimpleOrRoot.
        out.addTokenWith(ExprTags.denominatorStart, derivedKey, FormatSpan.DisplayMode.NotDisplay);
        out.addToken(ExprTags.denominatorEnd);
        out.addToken(ExprTags.fractionEnd);
        HashMap replacements = null;
        if (volumeVal != null || derivedVal != null) {
            replacements = new HashMap();
            if (volumeVal != null) {
                replacements.put(PyramidProperty.Volume.ordinal(), volumeVal);
            }
            // derivedVal fills the denominator quantity chosen above, never the one being solved
            // for. Example: property Height with V = √3 and derivedVal P₁ = √3 gives H = 3.
            if (derivedVal != null) {
                replacements.put(derivedKey, derivedVal);
            }
        }
        return out.build(replacements);
    }

    /**
     * Symbolic V = P₁*H / 3.
     */
    public FormatState volumeFormula() {
        return volumeFormulaWith(null, null);
    }

    /**
     * Volume from base area and height, with both factors in the numerator over the literal 3.
     * Example: P₁ = √3 and H = 3 give V = √3.
     */
    public FormatState volumeFormulaWith(MathNode baseAreaVal, MathNode heightVal) {
        FormulaBuilder out = new FormulaBuilder(model);
        out.addFromToken(termAt(PyramidProperty.Volume.ordinal()));
        out.addToken(" = ");
        out.addToken(ExprTags.fractionStart);
        PyramidProperty prop = PyramidProperty.BaseArea;
        out.addTokenWith(ExprTags.counterStart, prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        prop = PyramidProperty.Height;
        out.addTokenWith("*", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        out.addToken(ExprTags.counterEnd);
        out.addToken(ExprTags.denominatorStart);
        out.addToken("3");
        out.addToken(ExprTags.denominatorEnd);
        out.addToken(ExprTags.fractionEnd);
        HashMap replacements = null;
        if (baseAreaVal != null || heightVal != null) {
            replacements = new HashMap();
            if (baseAreaVal != null) {
                replacements.put(PyramidProperty.BaseArea.ordinal(), baseAreaVal);
            }
            if (heightVal != null) {
                replacements.put(PyramidProperty.Height.ordinal(), heightVal);
            }
        }
        return out.build(replacements);
    }

    /**
     * Symbolic volume in terms of base edge and height.
     */
    public FormatState volumeFromSideFormula() {
        return volumeFromSideFormulaWith(null, null);
    }

    /**
     * Lays out V = a²*√3*H / 12, which matches V = P₁*H / 3 when P₁ = a²√3/4. Example: a = 2 and H
     * = 3 give V = 4*√3*3/12 = √3, the same value that volumeFormulaWith gives for P₁ = √3 and H =
     * 3.
     */
    public FormatState volumeFromSideFormulaWith(MathNode sideVal, MathNode heightVal) {
        FormulaBuilder out = new FormulaBuilder(model);
        out.addFromToken(termAt(PyramidProperty.Volume.ordinal()));
        out.addToken(" = ");
        out.addToken(ExprTags.fractionStart);
        PyramidProperty prop = PyramidProperty.SideLength;
        // The edge uses the IfNotNaturalOrPI mode because the exponent is appended right after it,
        // as in the height formula.
        out.addTokenWith(ExprTags.counterStart, prop.ordinal(), FormatSpan.DisplayMode.IfNotNaturalOrPI);
        out.addToken(ExprTags.powStart);
        out.addToken("2");
        out.addToken(ExprTags.powEnd);
        out.addToken("*");
        out.addToken(ExprTags.sqrtStart);
        out.addToken("3");
        out.addToken(ExprTags.sqrtEnd);
        prop = PyramidProperty.Height;
        out.addTokenWith("*", prop.ordinal(), FormatSpan.DisplayMode.IfNotSimpleOrRoot);
        out.addToken(ExprTags.counterEnd);
        out.addToken(ExprTags.denominatorStart);
        // The 12 is the 3 of the volume formula times the 4 of the base-area expression a²√3/4.
        out.addToken("12");
        out.addToken(ExprTags.denominatorEnd);
        out.addToken(ExprTags.fractionEnd);
        HashMap replacements = null;
        if (sideVal != null || heightVal != null) {
            replacements = new HashMap();
            if (sideVal != null) {
                replacements.put(PyramidProperty.SideLength.ordinal(), sideVal);
            }
            if (heightVal != null) {
                replacements.put(PyramidProperty.Height.ordinal(), heightVal);
            }
        }
        return out.build(replacements);
    }
}
