/*
 * Builds the labels, symbols and display equations for a pyramid calculator. buildLabels and
 * buildSymbols key every entry by a PyramidQuantity ordinal, and an instance keeps the resulting
 * symbol table and label map in the inherited model and cache fields. Each equation method lays
 * out tokens in reading order through an ExpressionBuilder bound to that table, links some tokens
 * to a quantity with a FormatMode, and then builds the result. Each no-argument method delegates
 * to its With variant with null nodes, while the With variants map any given nodes onto the linked
 * quantities' ordinals so concrete expressions can replace those symbols.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import i18n.Messages;

/**
 * Takes the model and cache fields and the termAt lookup from ExpressionFormatter; termAt supplies
 * the left-hand side of every equation here.
 */
public class PyramidFormulas extends ExpressionFormatter {
    /**
     * Stores the references as given, without copying, so changes made to the table or map
     * elsewhere are seen here; the results of buildSymbols and buildLabels fit these parameters.
     */
    public PyramidFormulas(ArgumentTable table, LinkedHashMap<Integer, String> map) {
        model = table;
        cache = map;
    }

    /**
     * Returns a new insertion-ordered map from quantity ordinal to localized label, so iteration
     * follows the order of the puts: lengths, areas, cross sections, then angles. Only the
     * quantities put here get a label.
     */
    public static LinkedHashMap<Integer, String> buildLabels() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();

        map.put(PyramidQuantity.SideLength.ordinal(), Messages.localize("Krawędź podstawy"));
        map.put(PyramidQuantity.Height.ordinal(), Messages.localize("Wysokość"));
        map.put(PyramidQuantity.Volume.ordinal(), Messages.localize("Objętość"));
        map.put(PyramidQuantity.Area.ordinal(), Messages.localize("Pole powierzchni"));
        map.put(PyramidQuantity.BaseArea.ordinal(), Messages.localize("Pole podstawy"));
        map.put(PyramidQuantity.FaceArea.ordinal(), Messages.localize("Pole ściany bocznej"));
        map.put(PyramidQuantity.LateralEdge.ordinal(), Messages.localize("Krawędź boczna"));
        map.put(PyramidQuantity.LateralHeight.ordinal(), Messages.localize("Wysokość ściany bocznej"));
        map.put(PyramidQuantity.BaseDiagonal.ordinal(), Messages.localize("Przekątna podstawy"));
        map.put(PyramidQuantity.BaseSpan.ordinal(), Messages.localize("Rozpiętość podstawy"));

        map.put(PyramidQuantity.AreaCrossSection.ordinal(), Messages.localize("Pole przekroju") + " I");
        map.put(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), Messages.localize("Pole przekroju") + " II");

        // The angle labels appear in the same order as their symbols α through ζ in buildSymbols.
        map.put(PyramidQuantity.AngleApex.ordinal(), Messages.localize("Kąt między wysokościami przeciwległych ścian bocznych"));
        map.put(PyramidQuantity.AngleCrossSection.ordinal(), Messages.localize("Kąt między wysokością ściany bocznej a podstawą"));
        map.put(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), Messages.localize("Kąt między krawędzią boczną a krawędzią podstawy"));
        map.put(PyramidQuantity.AngleLateralEdges.ordinal(), Messages.localize("Kąt między krawędziami bocznymi"));
        map.put(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), Messages.localize("Kąt między krawędzią boczną a podstawą"));
        map.put(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), Messages.localize("Kąt między przeciwległymi krawędziami bocznymi"));

        return map;
    }

    /**
     * Creates a fresh table holding, for each quantity ordinal, a localized default symbol, a
     * palette colour and a MeasureKind; its keys match those of buildLabels, so each label has a
     * symbol.
     */
    public static ArgumentTable buildSymbols() {
        ArgumentTable table = new ArgumentTable();

        table.putTokensWithDefault(PyramidQuantity.SideLength.ordinal(), new String[]{Messages.localize("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(PyramidQuantity.Height.ordinal(), new String[]{Messages.localize("H")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);

        table.putTokensWithDefault(PyramidQuantity.Volume.ordinal(), new String[]{Messages.localize("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        table.putTokensWithDefault(PyramidQuantity.Area.ordinal(), new String[]{Messages.localize("P")}, ColorPalette.redColor(), MeasureKind.Area);
        // Subscripts tell the area symbols apart: P₁ base, P₂ one lateral face, P₃ and P₄ the
        // cross sections. The equations refer to them by ordinal, not by text.
        table.putTokensWithDefault(PyramidQuantity.BaseArea.ordinal(), new String[]{Messages.localize("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(PyramidQuantity.FaceArea.ordinal(), new String[]{Messages.localize("P₂")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(PyramidQuantity.LateralEdge.ordinal(), new String[]{Messages.localize("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(PyramidQuantity.LateralHeight.ordinal(), new String[]{Messages.localize("h₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        table.putTokensWithDefault(PyramidQuantity.BaseDiagonal.ordinal(), new String[]{Messages.localize("d")}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(PyramidQuantity.BaseSpan.ordinal(), new String[]{Messages.localize("S")}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);

        table.putTokensWithDefault(PyramidQuantity.AreaCrossSection.ordinal(), new String[]{Messages.localize("P₃")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), new String[]{Messages.localize("P₄")}, ColorPalette.redColor(), MeasureKind.Area);

        table.putTokensWithDefault(PyramidQuantity.AngleApex.ordinal(), new String[]{Messages.localize("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(PyramidQuantity.AngleCrossSection.ordinal(), new String[]{Messages.localize("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), new String[]{Messages.localize("γ")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(PyramidQuantity.AngleLateralEdges.ordinal(), new String[]{Messages.localize("δ")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), new String[]{Messages.localize("ε")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), new String[]{Messages.localize("ζ")}, ColorPalette.violetColor(), MeasureKind.Angle);

        return table;
    }

    /**
     * Purely symbolic form, with no quantity replaced by a node.
     */
    public FormatState baseAreaEquation() {
        return baseAreaEquationWith(null, null);
    }

    /**
     * Lays out P₁ = P − 6·P₂, with Area attached to the " = " token and FaceArea to the "*" after
     * the 6; e.g. P = 100 and P₂ = 10 give P₁ = 100 − 60 = 40. The first node is stored under Area
     * and the second under FaceArea.
     */
    public FormatState baseAreaEquationWith(MathNode volumeNode, MathNode baseNode) {
        ExpressionBuilder eq = new ExpressionBuilder(model);

        eq.addFromToken(termAt(PyramidQuantity.BaseArea.ordinal()));
        eq.addTokenWith(" = ", PyramidQuantity.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);

        eq.addToken("-");
        eq.addToken("6");
        eq.addTokenWith("*", PyramidQuantity.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        // Stays null when neither node is given, so build receives null rather than an empty map;
        // once created it holds entries only for the non-null nodes.
        HashMap<Integer, MathNode> tokenNodes = null;

        if (volumeNode != null || baseNode != null) {
            tokenNodes = new HashMap<>();

            if (volumeNode != null)
                tokenNodes.put(PyramidQuantity.Area.ordinal(), volumeNode);

            if (baseNode != null)
                tokenNodes.put(PyramidQuantity.FaceArea.ordinal(), baseNode);
        }

        return eq.build(tokenNodes);
    }

    /**
     * Symbolic form of the total-area equation.
     */
    public FormatState areaEquation() {
        return areaEquationWith(null, null);
    }

    /**
     * Lays out P = P₁ + 6·P₂, the inverse of baseAreaEquationWith; e.g. P₁ = 40 and P₂ = 10 give P
     * = 40 + 60 = 100. volumeNode is stored under BaseArea and heightNode under FaceArea.
     */
    public FormatState areaEquationWith(MathNode volumeNode, MathNode heightNode) {
        ExpressionBuilder eq = new ExpressionBuilder(model);

        eq.addFromToken(termAt(PyramidQuantity.Area.ordinal()));
        eq.addTokenWith(" = ", PyramidQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        eq.addToken("+");
        eq.addToken("6");
        eq.addTokenWith("*", PyramidQuantity.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> tokenNodes = null;

        if (volumeNode != null || heightNode != null) {
            tokenNodes = new HashMap<>();

            if (volumeNode != null)
                tokenNodes.put(PyramidQuantity.BaseArea.ordinal(), volumeNode);

            if (heightNode != null)
                tokenNodes.put(PyramidQuantity.FaceArea.ordinal(), heightNode);
        }

        return eq.build(tokenNodes);
    }

    /**
     * Symbolic form of the single-face equation.
     */
    public FormatState faceAreaEquation() {
        return faceAreaEquationWith(null, null);
    }

    /**
     * Lays out P₂ = (P − P₁) / 6; e.g. P = 100 and P₁ = 40 give 60 / 6 = 10. The counter and
     * denominator tag pairs open and close in nested order inside fractionStart and fractionEnd.
     */
    public FormatState faceAreaEquationWith(MathNode volumeNode, MathNode heightNode) {
        ExpressionBuilder eq = new ExpressionBuilder(model);

        eq.addFromToken(termAt(PyramidQuantity.FaceArea.ordinal()));
        eq.addToken(" = ");
        eq.addToken(ExprTags.fractionStart);

        // Area is attached to counterStart itself, so it opens the numerator, with NotDisplay as
        // in baseAreaEquationWith; BaseArea follows on the minus sign.
        eq.addTokenWith(ExprTags.counterStart, PyramidQuantity.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        eq.addTokenWith("-", PyramidQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        eq.addToken(ExprTags.counterEnd);

        eq.addToken(ExprTags.denominatorStart);
        eq.addToken("6");
        eq.addToken(ExprTags.denominatorEnd);

        eq.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> tokenNodes = null;

        if (volumeNode != null || heightNode != null) {
            tokenNodes = new HashMap<>();

            if (volumeNode != null)
                tokenNodes.put(PyramidQuantity.Area.ordinal(), volumeNode);

            if (heightNode != null)
                tokenNodes.put(PyramidQuantity.BaseArea.ordinal(), heightNode);
        }

        return eq.build(tokenNodes);
    }

    /**
     * Symbolic form of the height equation.
     */
    public FormatState heightEquation() {
        return heightEquationWith(null, null);
    }

    /**
     * Lays out H = 2·V·√3 / (3·a²), the relation of sideVolumeEquationWith solved for H; e.g. a =
     * 2 and V = 6√3 give 2·6√3·√3 / (3·4) = 36 / 12 = 3. volumeNode is stored under Volume and
     * baseNode under SideLength.
     */
    public FormatState heightEquationWith(MathNode volumeNode, MathNode baseNode) {
        ExpressionBuilder eq = new ExpressionBuilder(model);

        eq.addFromToken(termAt(PyramidQuantity.Height.ordinal()));
        eq.addToken(" = ");
        eq.addToken(ExprTags.fractionStart);

        eq.addToken(ExprTags.counterStart);
        eq.addToken("2");
        // Volume rides on the "*" after the 2, and a second "*" joins the √3, so the numerator
        // reads 2·V·√3.
        eq.addTokenWith("*", PyramidQuantity.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        eq.addToken("*");
        eq.addToken(ExprTags.sqrtStart);
        eq.addToken("3");
        eq.addToken(ExprTags.sqrtEnd);
        eq.addToken(ExprTags.counterEnd);

        eq.addToken(ExprTags.denominatorStart);
        eq.addToken("3");
        // SideLength is linked with IfNotNaturalOrPI here, as in sideVolumeEquationWith; those are
        // the two places where the pow tags right after it square it.
        eq.addTokenWith("*", PyramidQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        eq.addToken(ExprTags.powStart);
        eq.addToken("2");
        eq.addToken(ExprTags.powEnd);
        eq.addToken(ExprTags.denominatorEnd);

        eq.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> tokenNodes = null;

        if (volumeNode != null || baseNode != null) {
            tokenNodes = new HashMap<>();

            if (volumeNode != null)
                tokenNodes.put(PyramidQuantity.Volume.ordinal(), volumeNode);

            if (baseNode != null)
                tokenNodes.put(PyramidQuantity.SideLength.ordinal(), baseNode);
        }

        return eq.build(tokenNodes);
    }

    /**
     * Symbolic form of the side-length equation.
     */
    public FormatState sideLengthEquation() {
        return sideLengthEquationWith(null, null);
    }

    /**
     * Lays out a = √(2·V·√3 / (3·H)), the same volume relation solved for a; e.g. V = 6√3 and H =
     * 3 give √(36 / 9) = 2. baseAreaNode is stored under Volume and heightNode under Height.
     */
    public FormatState sideLengthEquationWith(MathNode baseAreaNode, MathNode heightNode) {
        ExpressionBuilder eq = new ExpressionBuilder(model);

        eq.addFromToken(termAt(PyramidQuantity.SideLength.ordinal()));
        eq.addToken(" = ");
        // This outer root closes only after fractionEnd, so it covers the whole fraction.
        eq.addToken(ExprTags.sqrtStart);

        eq.addToken(ExprTags.fractionStart);

        eq.addToken(ExprTags.counterStart);
        eq.addToken("2");
        eq.addTokenWith("*", PyramidQuantity.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        eq.addToken("*");
        // A second root nested in the numerator, holding only the 3.
        eq.addToken(ExprTags.sqrtStart);
        eq.addToken("3");
        eq.addToken(ExprTags.sqrtEnd);
        eq.addToken(ExprTags.counterEnd);

        eq.addToken(ExprTags.denominatorStart);
        eq.addToken("3");
        eq.addTokenWith("*", PyramidQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        eq.addToken(ExprTags.denominatorEnd);

        eq.addToken(ExprTags.fractionEnd);

        eq.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> tokenNodes = null;

        if (baseAreaNode != null || heightNode != null) {
            tokenNodes = new HashMap<>();

            if (baseAreaNode != null)
                tokenNodes.put(PyramidQuantity.Volume.ordinal(), baseAreaNode);

            if (heightNode != null)
                tokenNodes.put(PyramidQuantity.Height.ordinal(), heightNode);
        }

        return eq.build(tokenNodes);
    }

    /**
     * Symbolic form of baseOrHeightEquationWith for the given quantity ordinal.
     */
    public FormatState baseOrHeightEquation(int selectedQuantity) {
        return baseOrHeightEquationWith(selectedQuantity, null, null);
    }

    /**
     * Solves V = P₁·H / 3 for whichever factor is selected, giving selected = 3·V / other; e.g.
     * selecting BaseArea with V = 20 and H = 6 gives P₁ = 60 / 6 = 10. variableNode is stored
     * under the denominator's quantity, not the selected one.
     */
    public FormatState baseOrHeightEquationWith(
            int selectedQuantity,
            MathNode volumeNode,
            MathNode variableNode
    ) {
        HashMap<Integer, MathNode> tokenNodes = null;
        // Ordinal of the factor that ends up in the denominator.
        int changedQuantity;

        // the denominator is the other factor of V = P₁ * H / 3
        if (selectedQuantity == PyramidQuantity.BaseArea.ordinal()) {
            // Any ordinal other than BaseArea, Height included, falls to the else branch, so the
            // denominator there is BaseArea.
            changedQuantity = PyramidQuantity.Height.ordinal();
        } else {
            changedQuantity = PyramidQuantity.BaseArea.ordinal();
        }

        ExpressionBuilder eq = new ExpressionBuilder(model);

        eq.addFromToken(termAt(selectedQuantity));
        eq.addToken(" = ");
        eq.addToken(ExprTags.fractionStart);

        eq.addToken(ExprTags.counterStart);
        eq.addToken("3");
        eq.addTokenWith("*", PyramidQuantity.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        eq.addToken(ExprTags.counterEnd);

        // The denominator has no literal token; the other factor is attached to denominatorStart
        // with NotDisplay and is the only content before denominatorEnd.
        eq.addTokenWith(ExprTags.denominatorStart, changedQuantity, FormatSpan.FormatMode.NotDisplay);
        eq.addToken(ExprTags.denominatorEnd);

        eq.addToken(ExprTags.fractionEnd);

        // As in the other With methods, the map is created only when at least one node is given.
        if (volumeNode != null || variableNode != null) {
            tokenNodes = new HashMap<>();

            if (volumeNode != null)
                tokenNodes.put(PyramidQuantity.Volume.ordinal(), volumeNode);

            if (variableNode != null)
                tokenNodes.put(changedQuantity, variableNode);
        }

        return eq.build(tokenNodes);
    }

    /**
     * Symbolic form of the volume equation in base area and height.
     */
    public FormatState baseVolumeEquation() {
        return baseVolumeEquationWith(null, null);
    }

    /**
     * Lays out V = P₁·H / 3; e.g. P₁ = 10 and H = 6 give 60 / 3 = 20. counterStart carries
     * BaseArea and the next "*" carries Height.
     */
    public FormatState baseVolumeEquationWith(MathNode baseAreaNode, MathNode heightNode) {
        ExpressionBuilder eq = new ExpressionBuilder(model);

        eq.addFromToken(termAt(PyramidQuantity.Volume.ordinal()));
        eq.addToken(" = ");
        eq.addToken(ExprTags.fractionStart);

        eq.addTokenWith(ExprTags.counterStart, PyramidQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        eq.addTokenWith("*", PyramidQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        eq.addToken(ExprTags.counterEnd);

        eq.addToken(ExprTags.denominatorStart);
        eq.addToken("3");
        eq.addToken(ExprTags.denominatorEnd);

        eq.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> tokenNodes = null;

        if (baseAreaNode != null || heightNode != null) {
            tokenNodes = new HashMap<>();

            if (baseAreaNode != null)
                tokenNodes.put(PyramidQuantity.BaseArea.ordinal(), baseAreaNode);

            if (heightNode != null)
                tokenNodes.put(PyramidQuantity.Height.ordinal(), heightNode);
        }

        return eq.build(tokenNodes);
    }

    /**
     * Symbolic form of the volume equation in side length and height.
     */
    public FormatState sideVolumeEquation() {
        return sideVolumeEquationWith(null, null);
    }

    /**
     * Lays out V = a²·√3·H / 2; e.g. a = 2 and H = 3 give 4·√3·3 / 2 = 6√3. The heightEquation and
     * sideLengthEquation methods solve this same relation for H and a. baseAreaNode is stored
     * under SideLength and heightNode under Height.
     */
    public FormatState sideVolumeEquationWith(MathNode baseAreaNode, MathNode heightNode) {
        ExpressionBuilder eq = new ExpressionBuilder(model);

        eq.addFromToken(termAt(PyramidQuantity.Volume.ordinal()));
        eq.addToken(" = ");
        eq.addToken(ExprTags.fractionStart);

        // SideLength is attached to counterStart so it opens the numerator, and the pow tags right
        // after it square it.
        eq.addTokenWith(ExprTags.counterStart, PyramidQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        eq.addToken(ExprTags.powStart);
        eq.addToken("2");
        eq.addToken(ExprTags.powEnd);

        eq.addToken("*");
        eq.addToken(ExprTags.sqrtStart);
        eq.addToken("3");
        eq.addToken(ExprTags.sqrtEnd);
        eq.addTokenWith("*", PyramidQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        eq.addToken(ExprTags.counterEnd);

        eq.addToken(ExprTags.denominatorStart);
        eq.addToken("2");
        eq.addToken(ExprTags.denominatorEnd);

        eq.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> tokenNodes = null;

        if (baseAreaNode != null || heightNode != null) {
            tokenNodes = new HashMap<>();

            if (baseAreaNode != null)
                tokenNodes.put(PyramidQuantity.SideLength.ordinal(), baseAreaNode);

            if (heightNode != null)
                tokenNodes.put(PyramidQuantity.Height.ordinal(), heightNode);
        }

        return eq.build(tokenNodes);
    }

}
