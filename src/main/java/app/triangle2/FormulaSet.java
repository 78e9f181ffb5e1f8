/*
 * Builds display formulas for a prism with a square base: base edge a, height H, the areas and
 * diagonals derived from them, and four angles. Two static factories create the per-property
 * captions and the argument table (symbol, colour, measure kind), both keyed by PolyhedronProperty
 * ordinals. An instance keeps that table as the inherited model. Each formula method feeds an
 * ExpressionBuilder a token sequence for one equation and then calls build with an optional map
 * from property ordinal to MathNode, which substitutes given nodes for operands. Every formula has
 * a no-argument overload that passes two nulls, so build receives null and no operand is replaced.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;
import i18n.Messages;

// Formulas of a prism with a square base (side a, height H).
public class FormulaSet extends ExpressionFormatter {

    /**
     * The table becomes the model that every ExpressionBuilder in this class is created with, so
     * it must hold entries for all property ordinals the formulas reference; the cache map is only
     * stored in the inherited field.
     */
    public FormulaSet(ArgumentTable tab, LinkedHashMap cache) {
        model = tab;
        this.cache = cache;
    }

    /**
     * Keys are enum ordinals rather than enum constants, so they line up with the ordinals used in
     * createArgumentTable and in every formula; reordering PolyhedronProperty changes the keys but
     * keeps both maps consistent. The LinkedHashMap keeps insertion order, so iteration follows
     * the order written here, and each caption passes through Messages.localize.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(PolyhedronProperty.SideLength.ordinal(), Messages.localize("Krawędź podstawy"));
        labels.put(PolyhedronProperty.Height.ordinal(), Messages.localize("Wysokość"));
        labels.put(PolyhedronProperty.Volume.ordinal(), Messages.localize("Objętość"));
        labels.put(PolyhedronProperty.Area.ordinal(), Messages.localize("Pole powierzchni"));
        labels.put(PolyhedronProperty.SpaceDiagonal.ordinal(), Messages.localize("Przekątna bryły"));
        labels.put(PolyhedronProperty.BaseArea.ordinal(), Messages.localize("Pole podstawy"));
        labels.put(PolyhedronProperty.BaseDiagonal.ordinal(), Messages.localize("Przekątna podstawy"));
        labels.put(PolyhedronProperty.BasePerimeter.ordinal(), Messages.localize("Obwód podstawy"));
        labels.put(PolyhedronProperty.FaceArea.ordinal(), Messages.localize("Pole ściany bocznej"));
        labels.put(PolyhedronProperty.FaceDiagonal.ordinal(), Messages.localize("Przekątna ściany bocznej"));
        labels.put(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal(), Messages.localize("Kąt między przekątną a podstawą"));
        labels.put(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal(), Messages.localize("Kąt między przekątną a wysokością"));
        labels.put(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal(), Messages.localize("Kąt między przekątną ściany bocznej a podstawą"));
        labels.put(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal(), Messages.localize("Kąt między przekątną ściany bocznej a wysokością"));
        return labels;
    }

    /**
     * Each property gets exactly one symbol token, a colour and a MeasureKind; base quantities
     * carry subscript ₁ and side-face quantities subscript ₂, while the four angles share the
     * violet colour and MeasureKind.Angle.
     */
    public static ArgumentTable createArgumentTable() {
        ArgumentTable tab = new ArgumentTable();
        tab.putTokensWithDefault(PolyhedronProperty.SideLength.ordinal(), new String[]{Messages.localize("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        tab.putTokensWithDefault(PolyhedronProperty.Height.ordinal(), new String[]{Messages.localize("H")}, ColorPalette.orangeColor(), MeasureKind.Side);
        tab.putTokensWithDefault(PolyhedronProperty.Volume.ordinal(), new String[]{Messages.localize("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        tab.putTokensWithDefault(PolyhedronProperty.Area.ordinal(), new String[]{Messages.localize("P")}, ColorPalette.redColor(), MeasureKind.Area);
        tab.putTokensWithDefault(PolyhedronProperty.SpaceDiagonal.ordinal(), new String[]{Messages.localize("d")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        tab.putTokensWithDefault(PolyhedronProperty.BaseArea.ordinal(), new String[]{Messages.localize("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        tab.putTokensWithDefault(PolyhedronProperty.BaseDiagonal.ordinal(), new String[]{Messages.localize("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        tab.putTokensWithDefault(PolyhedronProperty.BasePerimeter.ordinal(), new String[]{Messages.localize("O₁")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        tab.putTokensWithDefault(PolyhedronProperty.FaceArea.ordinal(), new String[]{Messages.localize("P₂")}, ColorPalette.redColor(), MeasureKind.Area);
        tab.putTokensWithDefault(PolyhedronProperty.FaceDiagonal.ordinal(), new String[]{Messages.localize("d₂")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        tab.putTokensWithDefault(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal(), new String[]{Messages.localize("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        tab.putTokensWithDefault(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal(), new String[]{Messages.localize("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        tab.putTokensWithDefault(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal(), new String[]{Messages.localize("γ")}, ColorPalette.violetColor(), MeasureKind.Angle);
        tab.putTokensWithDefault(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal(), new String[]{Messages.localize("δ")}, ColorPalette.violetColor(), MeasureKind.Angle);
        return tab;
    }

    /**
     * Convenience overload with no operand substitution.
     */
    public FormatState baseAreaEquation() {
        return baseAreaEquation(null, null);
    }

    /**
     * Rearranges the total area P = 2P₁ + 4P₂ to solve for the base area; with a = 3, H = 4 the
     * areas are P₁ = 9, P₂ = 12, P = 66, giving (66 − 48)/2 = 9. The first replacement goes to the
     * Area key and the second to the FaceArea key, matching the order the operands appear in the
     * numerator.
     */
    public FormatState baseAreaEquation(MathNode replacementFirst, MathNode replacementSecond) {
        ExpressionBuilder result = new ExpressionBuilder(model);
        // P₁ = (P−4P₂)/2
        result.addFromToken(termAt(PolyhedronProperty.BaseArea.ordinal()));
        result.addToken(" = ");
        // Fraction markers must nest in this order: fractionStart, the counter section, the
        // denominator section, then fractionEnd; an unmatched or reordered marker would give the
        // builder a malformed fraction.
        result.addToken(ExprTags.fractionStart);
        // An operand standing alone in a numerator or denominator is added with NotDisplay, while
        // one following a multiplier such as 4 uses IfNotSimpleOrRoot.
        result.addTokenWith(ExprTags.counterStart, PolyhedronProperty.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        result.addToken("-");
        result.addToken("4");
        result.addTokenWith("*", PolyhedronProperty.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        result.addToken(ExprTags.counterEnd);
        result.addToken(ExprTags.denominatorStart);
        result.addToken("2");
        result.addToken(ExprTags.denominatorEnd);
        result.addToken(ExprTags.fractionEnd);

        // The map stays null when both replacements are null, so build sees null rather than an
        // empty map; a single non-null argument adds only its own key.
        HashMap<Integer, MathNode> replacements = null;
        if (replacementFirst != null || replacementSecond != null) {
            replacements = new HashMap<>();
            if (replacementFirst != null) {
                replacements.put(PolyhedronProperty.Area.ordinal(), replacementFirst);
            }
            if (replacementSecond != null) {
                replacements.put(PolyhedronProperty.FaceArea.ordinal(), replacementSecond);
            }
        }
        return result.build(replacements);
    }

    public FormatState areaEquation() {
        return areaEquation(null, null);
    }

    /**
     * Sums two base areas and four side faces; with a = 3, H = 4 this gives 2·9 + 4·12 = 66. The
     * base replacement maps to BaseArea and the face replacement to FaceArea.
     */
    public FormatState areaEquation(MathNode replacementBase, MathNode replacementFace) {
        ExpressionBuilder result = new ExpressionBuilder(model);
        // P = 2P₁+4P₂
        result.addFromToken(termAt(PolyhedronProperty.Area.ordinal()));
        result.addToken(" = ");
        result.addToken("2");
        result.addTokenWith("*", PolyhedronProperty.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        result.addToken("+");
        result.addToken("4");
        result.addTokenWith("*", PolyhedronProperty.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementBase != null || replacementFace != null) {
            replacements = new HashMap<>();
            if (replacementBase != null) {
                replacements.put(PolyhedronProperty.BaseArea.ordinal(), replacementBase);
            }
            if (replacementFace != null) {
                replacements.put(PolyhedronProperty.FaceArea.ordinal(), replacementFace);
            }
        }
        return result.build(replacements);
    }

    public FormatState areaFromSideEquation() {
        return areaFromSideEquation(null, null);
    }

    /**
     * Expresses the total area directly through a and H: 2a² is the two bases and 4aH the four
     * side faces; a = 3, H = 4 gives 18 + 48 = 66. Both a terms are added under the SideLength
     * ordinal, so they share the same key in the replacement map.
     */
    public FormatState areaFromSideEquation(MathNode replacementSide, MathNode replacementHeight) {
        ExpressionBuilder result = new ExpressionBuilder(model);
        // P = 2a²+4aH
        result.addFromToken(termAt(PolyhedronProperty.Area.ordinal()));
        result.addToken(" = ");
        result.addToken("2");
        // The side written before a power uses IfNotNaturalOrPI, the mode this class applies to
        // every operand that is immediately squared.
        result.addTokenWith("*", PolyhedronProperty.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        // The exponent markers follow the operand they raise, so these three tokens square the
        // side term just added.
        result.addToken(ExprTags.powStart);
        result.addToken("2");
        result.addToken(ExprTags.powEnd);
        result.addToken("+");
        result.addToken("4");
        result.addTokenWith("*", PolyhedronProperty.SideLength.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        result.addTokenWith("*", PolyhedronProperty.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementSide != null || replacementHeight != null) {
            replacements = new HashMap<>();
            if (replacementSide != null) {
                replacements.put(PolyhedronProperty.SideLength.ordinal(), replacementSide);
            }
            if (replacementHeight != null) {
                replacements.put(PolyhedronProperty.Height.ordinal(), replacementHeight);
            }
        }
        return result.build(replacements);
    }

    public FormatState faceAreaEquation() {
        return faceAreaEquation(null, null);
    }

    /**
     * Solves P = 2P₁ + 4P₂ for one side face: with P = 66 and P₁ = 9, (66 − 18)/4 = 12. The
     * replacements map to Area, then BaseArea.
     */
    public FormatState faceAreaEquation(MathNode replacementFirst, MathNode replacementSecond) {
        ExpressionBuilder result = new ExpressionBuilder(model);
        // P₂ = (P−2P₁)/4
        result.addFromToken(termAt(PolyhedronProperty.FaceArea.ordinal()));
        result.addToken(" = ");
        result.addToken(ExprTags.fractionStart);
        result.addTokenWith(ExprTags.counterStart, PolyhedronProperty.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        result.addToken("-");
        result.addToken("2");
        result.addTokenWith("*", PolyhedronProperty.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        result.addToken(ExprTags.counterEnd);
        result.addToken(ExprTags.denominatorStart);
        result.addToken("4");
        result.addToken(ExprTags.denominatorEnd);
        result.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementFirst != null || replacementSecond != null) {
            replacements = new HashMap<>();
            if (replacementFirst != null) {
                replacements.put(PolyhedronProperty.Area.ordinal(), replacementFirst);
            }
            if (replacementSecond != null) {
                replacements.put(PolyhedronProperty.BaseArea.ordinal(), replacementSecond);
            }
        }
        return result.build(replacements);
    }

    public FormatState heightFromAreaEquation() {
        return heightFromAreaEquation(null, null);
    }

    /**
     * Derived from P = 2a² + 4aH by dividing by 4a: H = P/(4a) − a/2. With P = 66 and a = 3 this
     * is 66/12 − 3/2 = 5.5 − 1.5 = 4. The replacements map to Area, then SideLength, and the
     * SideLength key covers both a operands.
     */
    public FormatState heightFromAreaEquation(MathNode replacementFirst, MathNode replacementSecond) {
        ExpressionBuilder result = new ExpressionBuilder(model);
        // H = P/(4a)−a/2
        result.addFromToken(termAt(PolyhedronProperty.Height.ordinal()));
        result.addToken(" = ");
        result.addToken(ExprTags.fractionStart);
        result.addTokenWith(ExprTags.counterStart, PolyhedronProperty.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        result.addToken(ExprTags.counterEnd);
        result.addToken(ExprTags.denominatorStart);
        result.addToken("4");
        result.addTokenWith("*", PolyhedronProperty.SideLength.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        result.addToken(ExprTags.denominatorEnd);
        result.addToken(ExprTags.fractionEnd);
        // The two complete fractions are joined by a plain minus token between the first
        // fractionEnd and the second fractionStart.
        result.addToken("-");
        result.addToken(ExprTags.fractionStart);
        result.addTokenWith(ExprTags.counterStart, PolyhedronProperty.SideLength.ordinal(), FormatSpan.FormatMode.NotDisplay);
        result.addToken(ExprTags.counterEnd);
        result.addToken(ExprTags.denominatorStart);
        result.addToken("2");
        result.addToken(ExprTags.denominatorEnd);
        result.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementFirst != null || replacementSecond != null) {
            replacements = new HashMap<>();
            if (replacementFirst != null) {
                replacements.put(PolyhedronProperty.Area.ordinal(), replacementFirst);
            }
            if (replacementSecond != null) {
                replacements.put(PolyhedronProperty.SideLength.ordinal(), replacementSecond);
            }
        }
        return result.build(replacements);
    }

    public FormatState heightFromVolumeEquation() {
        return heightFromVolumeEquation(null, null);
    }

    /**
     * Divides volume by the base area written as a²; V = 36, a = 3 gives 36/9 = 4. The side opens
     * the denominator section and is followed by the power markers, so it uses the squared-operand
     * mode IfNotNaturalOrPI.
     */
    public FormatState heightFromVolumeEquation(MathNode replacementFirst, MathNode replacementSecond) {
        // H = V/a²
        ExpressionBuilder result = new ExpressionBuilder(model);
        result.addFromToken(termAt(PolyhedronProperty.Height.ordinal()));
        result.addToken(" = ");
        result.addToken(ExprTags.fractionStart);
        result.addTokenWith(ExprTags.counterStart, PolyhedronProperty.Volume.ordinal(), FormatSpan.FormatMode.NotDisplay);
        result.addToken(ExprTags.counterEnd);
        result.addTokenWith(ExprTags.denominatorStart, PolyhedronProperty.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        result.addToken(ExprTags.powStart);
        result.addToken("2");
        result.addToken(ExprTags.powEnd);
        result.addToken(ExprTags.denominatorEnd);
        result.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementFirst != null || replacementSecond != null) {
            replacements = new HashMap<>();
            if (replacementFirst != null) {
                replacements.put(PolyhedronProperty.Volume.ordinal(), replacementFirst);
            }
            if (replacementSecond != null) {
                replacements.put(PolyhedronProperty.SideLength.ordinal(), replacementSecond);
            }
        }
        return result.build(replacements);
    }

    public FormatState sideFromVolumeEquation() {
        return sideFromVolumeEquation(null, null);
    }

    /**
     * Inverts V = a²H: a = √(V/H); V = 36, H = 4 gives √9 = 3. The replacements map to Volume,
     * then Height.
     */
    public FormatState sideFromVolumeEquation(MathNode replacementFirst, MathNode replacementSecond) {
        // a = √(V/H)
        ExpressionBuilder result = new ExpressionBuilder(model);
        result.addFromToken(termAt(PolyhedronProperty.SideLength.ordinal()));
        result.addToken(" = ");
        // The square-root markers enclose the whole fraction, so sqrtEnd must come after
        // fractionEnd.
        result.addToken(ExprTags.sqrtStart);
        result.addToken(ExprTags.fractionStart);
        result.addTokenWith(ExprTags.counterStart, PolyhedronProperty.Volume.ordinal(), FormatSpan.FormatMode.NotDisplay);
        result.addToken(ExprTags.counterEnd);
        result.addTokenWith(ExprTags.denominatorStart, PolyhedronProperty.Height.ordinal(), FormatSpan.FormatMode.NotDisplay);
        result.addToken(ExprTags.denominatorEnd);
        result.addToken(ExprTags.fractionEnd);
        result.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementFirst != null || replacementSecond != null) {
            replacements = new HashMap<>();
            if (replacementFirst != null) {
                replacements.put(PolyhedronProperty.Volume.ordinal(), replacementFirst);
            }
            if (replacementSecond != null) {
                replacements.put(PolyhedronProperty.Height.ordinal(), replacementSecond);
            }
        }
        return result.build(replacements);
    }

    /**
     * Convenience overload with no operand substitution.
     */
    public FormatState equationFor(int valueIndex) {
        return equationFor(valueIndex, null, null);
    }

    /**
     * Builds V divided by the other factor of V = P₁·H. Asking for BaseArea gives P₁ = V/H; any
     * other index takes BaseArea as the divisor, so asking for Height gives H = V/P₁, e.g. 36/9 =
     * 4. The second replacement is keyed to whichever divisor was chosen, not to a fixed property.
     */
    public FormatState equationFor(int valueIndex, MathNode replacementFirst, MathNode replacementSecond) {
        // P₁ = V/H or H = V/P₁, depending on the requested value
        int otherIndex = valueIndex == PolyhedronProperty.BaseArea.ordinal()
                ? PolyhedronProperty.Height.ordinal()
                : PolyhedronProperty.BaseArea.ordinal();
        ExpressionBuilder result = new ExpressionBuilder(model);
        result.addFromToken(termAt(valueIndex));
        result.addToken(" = ");
        result.addToken(ExprTags.fractionStart);
        result.addTokenWith(ExprTags.counterStart, PolyhedronProperty.Volume.ordinal(), FormatSpan.FormatMode.NotDisplay);
        result.addToken(ExprTags.counterEnd);
        result.addTokenWith(ExprTags.denominatorStart, otherIndex, FormatSpan.FormatMode.NotDisplay);
        result.addToken(ExprTags.denominatorEnd);
        result.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementFirst != null || replacementSecond != null) {
            replacements = new HashMap<>();
            if (replacementFirst != null) {
                replacements.put(PolyhedronProperty.Volume.ordinal(), replacementFirst);
            }
            if (replacementSecond != null) {
                replacements.put(otherIndex, replacementSecond);
            }
        }
        return result.build(replacements);
    }

    public FormatState volumeEquation() {
        return volumeEquation(null, null);
    }

    /**
     * V = P₁·H; P₁ = 9 and H = 4 give 36. The equals sign and the BaseArea operand are added in
     * one addTokenWith call, and the replacements map to BaseArea, then Height.
     */
    public FormatState volumeEquation(MathNode replacementFirst, MathNode replacementSecond) {
        ExpressionBuilder result = new ExpressionBuilder(model);
        result.addFromToken(termAt(PolyhedronProperty.Volume.ordinal()));
        result.addTokenWith(" = ", PolyhedronProperty.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        result.addTokenWith("*", PolyhedronProperty.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementFirst != null || replacementSecond != null) {
            replacements = new HashMap<>();
            if (replacementFirst != null) {
                replacements.put(PolyhedronProperty.BaseArea.ordinal(), replacementFirst);
            }
            if (replacementSecond != null) {
                replacements.put(PolyhedronProperty.Height.ordinal(), replacementSecond);
            }
        }
        return result.build(replacements);
    }

    public FormatState volumeFromSideEquation() {
        return volumeFromSideEquation(null, null);
    }

    /**
     * V = a²·H; a = 3, H = 4 give 9·4 = 36. As in the other squared terms, the side uses
     * IfNotNaturalOrPI before the power markers, and the replacements map to SideLength, then
     * Height.
     */
    public FormatState volumeFromSideEquation(MathNode replacementSide, MathNode replacementHeight) {
        ExpressionBuilder result = new ExpressionBuilder(model);
        result.addFromToken(termAt(PolyhedronProperty.Volume.ordinal()));
        result.addTokenWith(" = ", PolyhedronProperty.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        result.addToken(ExprTags.powStart);
        result.addToken("2");
        result.addToken(ExprTags.powEnd);
        result.addTokenWith("*", PolyhedronProperty.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> replacements = null;
        if (replacementSide != null || replacementHeight != null) {
            replacements = new HashMap<>();
            if (replacementSide != null) {
                replacements.put(PolyhedronProperty.SideLength.ordinal(), replacementSide);
            }
            if (replacementHeight != null) {
                replacements.put(PolyhedronProperty.Height.ordinal(), replacementHeight);
            }
        }
        return result.build(replacements);
    }

}
