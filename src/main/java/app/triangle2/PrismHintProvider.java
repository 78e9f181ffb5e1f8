/*
 * Builds the rendered formula lines that explain how to compute one measurement of a prism from
 * others, and the label and symbol tables those lines use. The area formulas count six lateral
 * faces and a base of 3√3·a²/2, which fits a regular hexagonal prism. The two static factories
 * supply the labels and the ArgumentTable of symbols, colours and measure kinds. Each formula
 * method appends tokens to an ExpressionBuilder bound to the model, tags operands with quantity
 * ordinals, and lets build substitute any values passed in under those same ordinals. Every
 * quantity is keyed by its CubeQuantity ordinal, so the labels, the symbol table and the
 * substitution maps have to agree on that enum's order.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Each public formula comes in a pair: a no-argument form that passes two nulls, and a form whose
 * two MathNode arguments are put in front of the quantities that the formula's right side names.
 */
public class PrismHintProvider extends ExpressionFormatter {
    /**
     * Stores the symbol table that every ExpressionBuilder in this class is built from, and the
     * caller's label map in the inherited cache field, as the map itself rather than a copy.
     */
    public PrismHintProvider(ArgumentTable model, LinkedHashMap customQuantityLabels) {
        this.model = model;
        this.cache = customQuantityLabels;
    }

    /**
     * Keys are enum ordinals, not enum constants, so the keys match those of createSymbolTable; a
     * LinkedHashMap keeps the labels in the order they are put here, which is the enum's
     * declaration order.
     */
    public static LinkedHashMap getQuantityLabels() {
        LinkedHashMap map = new LinkedHashMap();
        map.put(CubeQuantity.SideLength.ordinal(), Messages.text("Krawędź podstawy"));
        map.put(CubeQuantity.Height.ordinal(), Messages.text("Wysokość"));
        map.put(CubeQuantity.Volume.ordinal(), Messages.text("Objętość"));
        map.put(CubeQuantity.Area.ordinal(), Messages.text("Pole powierzchni"));
        map.put(CubeQuantity.SpaceDiagonal.ordinal(), Messages.text("Przekątna bryły"));
        map.put(CubeQuantity.BaseArea.ordinal(), Messages.text("Pole podstawy"));
        map.put(CubeQuantity.BaseDiagonal.ordinal(), Messages.text("Przekątna podstawy"));
        map.put(CubeQuantity.FaceArea.ordinal(), Messages.text("Pole ściany bocznej"));
        map.put(CubeQuantity.FaceDiagonal.ordinal(), Messages.text("Przekątna ściany bocznej"));
        map.put(CubeQuantity.SpaceDiagonalAndBaseAngle.ordinal(), Messages.text("Kąt między przekątną a podstawą"));
        map.put(CubeQuantity.SpaceDiagonalAndHeightAngle.ordinal(), Messages.text("Kąt między przekątną a wysokością"));
        map.put(CubeQuantity.FaceDiagonalAndBaseAngle.ordinal(), Messages.text("Kąt między przekątną ściany bocznej a podstawą"));
        map.put(CubeQuantity.FaceDiagonalAndHeightAngle.ordinal(), Messages.text("Kąt między przekątną ściany bocznej a wysokością"));
        return map;
    }

    /**
     * Gives each quantity one symbol, a colour by group (edge and height orange, diagonals blue,
     * areas red, angles violet, volume a red default) and a MeasureKind. The indexed symbols tell
     * the base and lateral face values apart from the whole solid's.
     */
    public static ArgumentTable createSymbolTable() {
        ArgumentTable table = new ArgumentTable();
        table.putTokensWithDefault(CubeQuantity.SideLength.ordinal(), new String[]{Messages.text("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(CubeQuantity.Height.ordinal(), new String[]{Messages.text("H")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(CubeQuantity.Volume.ordinal(), new String[]{Messages.text("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        table.putTokensWithDefault(CubeQuantity.Area.ordinal(), new String[]{Messages.text("P")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(CubeQuantity.SpaceDiagonal.ordinal(), new String[]{Messages.text("d")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        table.putTokensWithDefault(CubeQuantity.BaseArea.ordinal(), new String[]{Messages.text("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(CubeQuantity.BaseDiagonal.ordinal(), new String[]{Messages.text("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        table.putTokensWithDefault(CubeQuantity.FaceArea.ordinal(), new String[]{Messages.text("P₂")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(CubeQuantity.FaceDiagonal.ordinal(), new String[]{Messages.text("d₂")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        table.putTokensWithDefault(CubeQuantity.SpaceDiagonalAndBaseAngle.ordinal(), new String[]{Messages.text("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(CubeQuantity.SpaceDiagonalAndHeightAngle.ordinal(), new String[]{Messages.text("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(CubeQuantity.FaceDiagonalAndBaseAngle.ordinal(), new String[]{Messages.text("γ")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(CubeQuantity.FaceDiagonalAndHeightAngle.ordinal(), new String[]{Messages.text("δ")}, ColorPalette.violetColor(), MeasureKind.Angle);
        return table;
    }

    /**
     * Passing nulls leaves the substitution map null, so build gets only the symbolic formula.
     */
    public FormatState baseAreaSteps() {
        return baseAreaSteps(null, null);
    }

    /**
     * Writes P₁ = (P − 6·P₂)/2: the surface minus the six lateral faces leaves the two bases. For
     * example, P = 12√3 + 36 and P₂ = 6 give (12√3 + 36 − 36)/2 = 6√3.
     */
    public FormatState baseAreaSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.BaseArea.ordinal()));
        f.addToken(" = ");
        // The fraction tags must nest as fraction, numerator, denominator and close in reverse
        // order, or the builder receives an unbalanced structure.
        f.addToken(ExprTags.fractionStart);
        // The Area ordinal rides on the numerator's opening tag rather than on a token of its own.
        // The eval key for lhs below is that same ordinal.
        f.addTokenWith(ExprTags.counterStart, CubeQuantity.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        f.addToken("-");
        f.addToken("6");
        f.addTokenWith("*", CubeQuantity.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("2");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        // The map is created only when at least one value is given, so build sees null for a
        // purely symbolic line and a partial map when only one side is known.
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.Area.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.FaceArea.ordinal(), rhs);
        }
        return f.build(eval);
    }

    public FormatState areaSteps() {
        return areaSteps(null, null);
    }

    /**
     * Writes P = 2·P₁ + 6·P₂. lhs fills the base area and rhs the face area. For example, P₁ = 6√3
     * and P₂ = 6 give 12√3 + 36.
     */
    public FormatState areaSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.Area.ordinal()));
        f.addToken(" = ");
        f.addToken("2");
        f.addTokenWith("*", CubeQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken("+");
        f.addToken("6");
        f.addTokenWith("*", CubeQuantity.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.BaseArea.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.FaceArea.ordinal(), rhs);
        }
        return f.build(eval);
    }

    public FormatState areaFromSideSteps() {
        return areaFromSideSteps(null, null);
    }

    /**
     * Writes P = 3a²√3 + 6aH, the two bases plus six a-by-H faces. lhs is the edge and rhs the
     * height. For example, a = 2 and H = 3 give 12√3 + 36.
     */
    public FormatState areaFromSideSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.Area.ordinal()));
        f.addToken(" = ");
        f.addToken("3");
        // The edge is tagged with a different mode here than in the 6aH term below because here it
        // is the base of the power that follows; both tags carry the same SideLength ordinal, so
        // one lhs value fills both places.
        f.addTokenWith("*", CubeQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        f.addToken(ExprTags.powStart);
        f.addToken("2");
        f.addToken(ExprTags.powEnd);
        f.addToken("*");
        f.addToken(ExprTags.sqrtStart);
        f.addToken("3");
        f.addToken(ExprTags.sqrtEnd);
        f.addToken("+");
        f.addToken("6");
        f.addTokenWith("*", CubeQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addTokenWith("*", CubeQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.SideLength.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.Height.ordinal(), rhs);
        }
        return f.build(eval);
    }

    public FormatState faceAreaSteps() {
        return faceAreaSteps(null, null);
    }

    /**
     * Writes P₂ = (P − 2·P₁)/6, solving the total area for one lateral face. For example, P = 12√3
     * + 36 and P₁ = 6√3 give 36/6 = 6.
     */
    public FormatState faceAreaSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.FaceArea.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addTokenWith(ExprTags.counterStart, CubeQuantity.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        f.addToken("-");
        f.addToken("2");
        f.addTokenWith("*", CubeQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("6");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.Area.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.BaseArea.ordinal(), rhs);
        }
        return f.build(eval);
    }

    public FormatState heightFromAreaSteps() {
        return heightFromAreaSteps(null, null);
    }

    /**
     * Writes H = P/(6a) − a√3/2, got from P = 3a²√3 + 6aH by subtracting the bases and dividing by
     * 6a. For example, P = 12√3 + 36 and a = 2 give (√3 + 3) − √3 = 3. rhs fills both places where
     * a appears.
     */
    public FormatState heightFromAreaSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.Height.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addTokenWith(ExprTags.counterStart, CubeQuantity.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("6");
        f.addTokenWith("*", CubeQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        f.addToken("-");
        f.addToken(ExprTags.fractionStart);
        // Here SideLength rides on the second fraction's numerator tag, with a different mode from
        // the plain "*" token in the first denominator.
        f.addTokenWith(ExprTags.counterStart, CubeQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken("*");
        f.addToken(ExprTags.sqrtStart);
        f.addToken("3");
        f.addToken(ExprTags.sqrtEnd);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("2");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.Area.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.SideLength.ordinal(), rhs);
        }
        return f.build(eval);
    }

    public FormatState heightFromVolumeSteps() {
        return heightFromVolumeSteps(null, null);
    }

    /**
     * Writes H = 2V√3/(9a²), which is V divided by the base area 3√3a²/2 with the root moved out
     * of the denominator. For example, V = 18√3 and a = 2 give 2·18·3/36 = 3.
     */
    public FormatState heightFromVolumeSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.Height.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        // This numerator tag carries no quantity, unlike the P₁ and P₂ formulas, because it opens
        // with the literal factor 2.
        f.addToken(ExprTags.counterStart);
        f.addToken("2");
        f.addTokenWith("*", CubeQuantity.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken("*");
        f.addToken(ExprTags.sqrtStart);
        f.addToken("3");
        f.addToken(ExprTags.sqrtEnd);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("9");
        f.addTokenWith("*", CubeQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        f.addToken(ExprTags.powStart);
        f.addToken("2");
        f.addToken(ExprTags.powEnd);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.Volume.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.SideLength.ordinal(), rhs);
        }
        return f.build(eval);
    }

    public FormatState sideFromVolumeSteps() {
        return sideFromVolumeSteps(null, null);
    }

    /**
     * Writes a = √(2V√3/(9H)) by solving V = 3√3a²H/2 for a. For example, V = 18√3 and H = 3 give
     * √(108/27) = 2. The root opened first wraps the whole fraction.
     */
    public FormatState sideFromVolumeSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.SideLength.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.sqrtStart);
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("2");
        f.addTokenWith("*", CubeQuantity.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken("*");
        f.addToken(ExprTags.sqrtStart);
        f.addToken("3");
        f.addToken(ExprTags.sqrtEnd);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("9");
        f.addTokenWith("*", CubeQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        // Closes the outer root opened before the fraction; the fraction's tags must already be
        // closed here.
        f.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.Volume.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.Height.ordinal(), rhs);
        }
        return f.build(eval);
    }

    /**
     * Goes through the three-argument overload; a call solutionFor(id, value) with one MathNode
     * instead reaches the String[] overload at the end.
     */
    public FormatState solutionFor(int id) {
        return solutionFor(id, null, null);
    }

    /**
     * Writes id = V/divisor for the height or the base area. For example, id Height gives H = V/P₁
     * and, with V = 18√3 and P₁ = 6√3, H = 3. lhs is the volume and rhs the divisor, whichever one
     * was chosen.
     */
    public FormatState solutionFor(int id, MathNode lhs, MathNode rhs) {
        // The divisor is the other factor of V = base area * height
        int value = CubeQuantity.BaseArea.ordinal();
        // Any id other than BaseArea keeps BaseArea as the divisor, so the id picks which factor
        // of the product is solved for.
        if(id == CubeQuantity.BaseArea.ordinal()) value = CubeQuantity.Height.ordinal();
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(id));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addTokenWith(ExprTags.counterStart, CubeQuantity.Volume.ordinal(), FormatSpan.FormatMode.NotDisplay);
        f.addToken(ExprTags.counterEnd);
        // The divisor's ordinal rides on the denominator's opening tag, so the eval key for rhs
        // below must use the same value variable.
        f.addTokenWith(ExprTags.denominatorStart, value, FormatSpan.FormatMode.NotDisplay);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.Volume.ordinal(), lhs);
            if(rhs != null) eval.put(value, rhs);
        }
        return f.build(eval);
    }

    public FormatState volumeFromBaseSteps() {
        return volumeFromBaseSteps(null, null);
    }

    /**
     * Writes V = P₁·H. The base area's ordinal rides on the " = " token itself, so lhs lands right
     * after the equals sign. For example, P₁ = 6√3 and H = 3 give 18√3.
     */
    public FormatState volumeFromBaseSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.Volume.ordinal()));
        f.addTokenWith(" = ", CubeQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addTokenWith("*", CubeQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.BaseArea.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.Height.ordinal(), rhs);
        }
        return f.build(eval);
    }

    public FormatState volumeFromSideSteps() {
        return volumeFromSideSteps(null, null);
    }

    /**
     * Writes V = (3a²√3/2)·H, the hexagonal base area times the height. For example, a = 2 and H =
     * 3 give 6√3·3 = 18√3. The height factor comes after the fraction has been closed, so it is
     * not part of the numerator.
     */
    public FormatState volumeFromSideSteps(MathNode lhs, MathNode rhs) {
        ExpressionBuilder f = new ExpressionBuilder(model);
        f.addFromToken(termAt(CubeQuantity.Volume.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("3");
        f.addTokenWith("*", CubeQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        f.addToken(ExprTags.powStart);
        f.addToken("2");
        f.addToken(ExprTags.powEnd);
        f.addToken("*");
        f.addToken(ExprTags.sqrtStart);
        f.addToken("3");
        f.addToken(ExprTags.sqrtEnd);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("2");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        f.addTokenWith("*", CubeQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> eval = null;
        if(lhs != null || rhs != null) {
            eval = new HashMap<>();
            if(lhs != null) eval.put(CubeQuantity.SideLength.ordinal(), lhs);
            if(rhs != null) eval.put(CubeQuantity.Height.ordinal(), rhs);
        }
        return f.build(eval);
    }

    /**
     * A quantity's symbol equal to its value, as a line of the steps.
     */
    public String[] solutionFor(int i, MathNode value) {
        // Returns the inherited formatTerm result for quantity i and the given value; no
        // ExpressionBuilder or FormatState is involved, unlike the other overloads.
        return formatTerm(i, value);
    }
}
