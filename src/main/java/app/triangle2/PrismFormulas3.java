/*
 * Builds the display formulas for a prism with a triangular base of sides a, b and c. Each public
 * method writes one equation, such as V = P₁*H, as tokens into a fresh math.ExpressionFormatter
 * over the inherited model table, and returns the FormatState from build. Two static factories
 * make the input table and the label map that the constructor stores; both are keyed by
 * GeometryQuantity ordinals. Each formula comes as a pair: a plain form that passes nulls, and a
 * With form that gathers its non-null MathNode arguments into an ordinal-to-node map. When every
 * node argument is null, build gets null instead of a map.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.FormatSpan.FormatMode;
import math.MathNode;

/**
 * Every quantity is addressed by its GeometryQuantity ordinal, so the keys of the label map, the
 * input table and the parameter maps line up only while all three use that same enum.
 */
public class PrismFormulas3 extends app.formula.ExpressionFormatter {

    /**
     * Stores the table and the label map in the inherited model and cache fields; createInputs and
     * createLabels return values of exactly these types. Each formula method passes model to a new
     * math.ExpressionFormatter on every call rather than copying it here.
     */
    public PrismFormulas3(ArgumentTable arg_input, LinkedHashMap arg_labels) {
        super();
        model = arg_input;
        cache = arg_labels;
    }

    /**
     * Maps each of the fourteen quantities to a label through Messages.translate. LinkedHashMap
     * keeps insertion order, so labels come out in the order listed: sides, height, volume, the
     * three areas, base heights, then angles. The raw return type lets the map be passed straight
     * to the constructor.
     */
    public static LinkedHashMap createLabels() {
        LinkedHashMap<Integer, String> l_labels = new LinkedHashMap<>();

        // The three side labels share one translated phrase and differ only by the untranslated
        // letter appended after it, so they need a single translation key; the base-height labels
        // do the same.
        l_labels.put(GeometryQuantity.SideLengthA.ordinal(), Messages.translate("Krawędź podstawy") + " a");
        l_labels.put(GeometryQuantity.SideLengthB.ordinal(), Messages.translate("Krawędź podstawy") + " b");
        l_labels.put(GeometryQuantity.SideLengthC.ordinal(), Messages.translate("Krawędź podstawy") + " c");
        l_labels.put(GeometryQuantity.Height.ordinal(), Messages.translate("Wysokość"));
        l_labels.put(GeometryQuantity.Volume.ordinal(), Messages.translate("Objętość"));
        l_labels.put(GeometryQuantity.Area.ordinal(), Messages.translate("Pole powierzchni"));
        l_labels.put(GeometryQuantity.BaseArea.ordinal(), Messages.translate("Pole podstawy"));
        l_labels.put(GeometryQuantity.FaceArea.ordinal(), Messages.translate("Pole powierzchni bocznej"));
        l_labels.put(GeometryQuantity.BaseHeightA.ordinal(), Messages.translate("Wysokość podstawy") + " a");
        l_labels.put(GeometryQuantity.BaseHeightB.ordinal(), Messages.translate("Wysokość podstawy") + " b");
        l_labels.put(GeometryQuantity.BaseHeightC.ordinal(), Messages.translate("Wysokość podstawy") + " c");
        // Angles get numbered labels here, while their Greek symbols are set in createInputs.
        l_labels.put(GeometryQuantity.BaseAlpha.ordinal(), Messages.translate("Kąt I"));
        l_labels.put(GeometryQuantity.BaseBeta.ordinal(), Messages.translate("Kąt II"));
        l_labels.put(GeometryQuantity.BaseGamma.ordinal(), Messages.translate("Kąt III"));

        return l_labels;
    }

    /**
     * Registers every quantity with its display symbol, a color and a MeasureKind through
     * putTokensWithDefault. Sides, height and base heights use MeasureKind.Side, the three areas
     * and the volume use MeasureKind.Area, and the three angles use MeasureKind.Angle. The
     * ordinals are the same fourteen as in createLabels.
     */
    public static ArgumentTable createInputs() {
        ArgumentTable arg_input = new ArgumentTable();

        arg_input.putTokensWithDefault(GeometryQuantity.SideLengthA.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        arg_input.putTokensWithDefault(GeometryQuantity.SideLengthB.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        arg_input.putTokensWithDefault(GeometryQuantity.SideLengthC.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.orangeColor(), MeasureKind.Side);

        arg_input.putTokensWithDefault(GeometryQuantity.Height.ordinal(), new String[]{Messages.translate("H")}, ColorPalette.lightBlueColor(), MeasureKind.Side);

        // Volume uses MeasureKind.Area, like the areas, but a different red from the three area
        // entries.
        arg_input.putTokensWithDefault(GeometryQuantity.Volume.ordinal(), new String[]{Messages.translate("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        arg_input.putTokensWithDefault(GeometryQuantity.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        // The subscripts are part of the symbol string passed to Messages.translate, and they keep
        // base area P₁ apart from lateral area P₂.
        arg_input.putTokensWithDefault(GeometryQuantity.BaseArea.ordinal(), new String[]{Messages.translate("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        arg_input.putTokensWithDefault(GeometryQuantity.FaceArea.ordinal(), new String[]{Messages.translate("P₂")}, ColorPalette.redColor(), MeasureKind.Area);

        arg_input.putTokensWithDefault(GeometryQuantity.BaseHeightA.ordinal(), new String[]{Messages.translate("h₁")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        arg_input.putTokensWithDefault(GeometryQuantity.BaseHeightB.ordinal(), new String[]{Messages.translate("h₂")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        arg_input.putTokensWithDefault(GeometryQuantity.BaseHeightC.ordinal(), new String[]{Messages.translate("h₃")}, ColorPalette.lightBlueColor(), MeasureKind.Side);

        arg_input.putTokensWithDefault(GeometryQuantity.BaseAlpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        arg_input.putTokensWithDefault(GeometryQuantity.BaseBeta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        arg_input.putTokensWithDefault(GeometryQuantity.BaseGamma.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.violetColor(), MeasureKind.Angle);

        return arg_input;
    }

    /**
     * Same as baseAreaFormulaWith with no parameter nodes, so build receives a null map.
     */
    public FormatState baseAreaFormula() {
        return baseAreaFormulaWith(null, null);
    }

    /**
     * Builds P₁ = (P - P₂) / 2: the total area less the lateral area, split over the two equal
     * bases. arg_node_area_p binds to the Area slot and arg_node_area_a to the FaceArea slot.
     * Example: P = 100 and P₂ = 70 give P₁ = 15.
     */
    public FormatState baseAreaFormulaWith(MathNode arg_node_area_p, MathNode arg_node_area_a) {
        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        // termAt supplies the left-hand term for the quantity being solved for; every token after
        // it forms the right-hand side.
        l_formatter.addFromToken(termAt(GeometryQuantity.BaseArea.ordinal()));
        l_formatter.addToken(" = ");
        // Tags open and close in the order fractionStart, counterStart/counterEnd,
        // denominatorStart/denominatorEnd, fractionEnd; every formula with a fraction in this
        // class keeps that order.
        l_formatter.addToken(ExprTags.fractionStart);

        // The first quantity of the numerator rides on the counterStart token itself with
        // NotDisplay mode, while quantities that follow an operator use IfNotSimpleOrRoot.
        l_formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity.Area.ordinal(), FormatMode.NotDisplay);
        l_formatter.addTokenWith(" - ", GeometryQuantity.FaceArea.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addToken(ExprTags.counterEnd);

        l_formatter.addToken(ExprTags.denominatorStart);
        // The denominator is the literal 2 with no quantity attached, so no parameter node can
        // stand in for it.
        l_formatter.addToken("2");
        l_formatter.addToken(ExprTags.denominatorEnd);

        l_formatter.addToken(ExprTags.fractionEnd);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        // With no nodes given, build gets null rather than an empty map; otherwise only non-null
        // nodes are entered, so a null argument adds no key for its quantity.
        if (arg_node_area_p == null && arg_node_area_a == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_area_p != null)
                l_nodes_parameters.put(GeometryQuantity.Area.ordinal(), arg_node_area_p);
            if (arg_node_area_a != null)
                l_nodes_parameters.put(GeometryQuantity.FaceArea.ordinal(), arg_node_area_a);
        }

        // The formatter is local, so each call starts from an empty token stream and nothing
        // carries over between formulas.
        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as areaFormulaWith with no parameter nodes.
     */
    public FormatState areaFormula() {
        return areaFormulaWith(null, null);
    }

    /**
     * Builds P = 2*P₁ + P₂, the inverse of baseAreaFormulaWith: two bases plus the lateral area.
     * arg_node_area_p binds to BaseArea and arg_node_area_a to FaceArea. Example: P₁ = 15 and P₂ =
     * 70 give P = 100.
     */
    public FormatState areaFormulaWith(MathNode arg_node_area_p, MathNode arg_node_area_a) {
        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        l_formatter.addFromToken(termAt(GeometryQuantity.Area.ordinal()));
        l_formatter.addToken(" = ");

        // The 2 is a plain token, and the "*" token that follows carries the base area, forming
        // 2*P₁.
        l_formatter.addToken("2");

        // Each addTokenWith call appends the operator text followed by the quantity at the given
        // ordinal, so token order here is the written order of the formula.
        l_formatter.addTokenWith("*", GeometryQuantity.BaseArea.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith(" + ", GeometryQuantity.FaceArea.ordinal(), FormatMode.IfNotSimpleOrRoot);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        if (arg_node_area_p == null && arg_node_area_a == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_area_p != null)
                l_nodes_parameters.put(GeometryQuantity.BaseArea.ordinal(), arg_node_area_p);
            if (arg_node_area_a != null)
                l_nodes_parameters.put(GeometryQuantity.FaceArea.ordinal(), arg_node_area_a);
        }

        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as areaFormulaFromSidesWith with no parameter nodes.
     */
    public FormatState areaFormulaFromSides() {
        return areaFormulaFromSidesWith(null, null, null, null, null);
    }

    /**
     * Builds P = 2*P₁ + a*H + b*H + c*H, writing the lateral area as three side faces, each one
     * base edge times the height. The map holds one Height entry even though H appears three
     * times. Example: P₁ = 6, a = 3, b = 4, c = 5 and H = 10 give P = 12 + 120 = 132.
     */
    public FormatState areaFormulaFromSidesWith(MathNode arg_node_area_p, MathNode arg_node_side_a, MathNode arg_node_side_b, MathNode arg_node_side_c, MathNode arg_node_height) {
        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        l_formatter.addFromToken(termAt(GeometryQuantity.Area.ordinal()));
        l_formatter.addToken(" = ");

        l_formatter.addToken("2");

        l_formatter.addTokenWith("*", GeometryQuantity.BaseArea.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);

        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);

        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthC.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        // All five node arguments must be null for build to get a null map; a single non-null node
        // makes a map holding just that entry.
        if (arg_node_area_p == null && arg_node_side_a == null && arg_node_side_b == null && arg_node_side_c == null && arg_node_height == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_area_p != null)
                l_nodes_parameters.put(GeometryQuantity.BaseArea.ordinal(), arg_node_area_p);

            if (arg_node_side_a != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthA.ordinal(), arg_node_side_a);
            if (arg_node_side_b != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthB.ordinal(), arg_node_side_b);
            if (arg_node_side_c != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthC.ordinal(), arg_node_side_c);

            if (arg_node_height != null)
                l_nodes_parameters.put(GeometryQuantity.Height.ordinal(), arg_node_height);
        }

        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as faceAreaFormulaWith with no parameter nodes.
     */
    public FormatState faceAreaFormula() {
        return faceAreaFormulaWith(null, null);
    }

    /**
     * Builds P₂ = P - 2*P₁, the lateral area left once both bases are removed. Here
     * arg_node_area_p binds to Area and arg_node_area_a binds to BaseArea. Example: P = 100 and P₁
     * = 15 give P₂ = 70.
     */
    public FormatState faceAreaFormulaWith(MathNode arg_node_area_p, MathNode arg_node_area_a) {
        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        l_formatter.addFromToken(termAt(GeometryQuantity.FaceArea.ordinal()));

        // The total area rides on the " = " token; "-" and "2" are plain tokens placed before "*"
        // brings in the base area.
        l_formatter.addTokenWith(" = ", GeometryQuantity.Area.ordinal(), FormatMode.NotDisplay);
        l_formatter.addToken("-");

        l_formatter.addToken("2");
        l_formatter.addTokenWith("*", GeometryQuantity.BaseArea.ordinal(), FormatMode.IfNotSimpleOrRoot);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        if (arg_node_area_p == null && arg_node_area_a == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_area_p != null)
                l_nodes_parameters.put(GeometryQuantity.Area.ordinal(), arg_node_area_p);
            if (arg_node_area_a != null)
                l_nodes_parameters.put(GeometryQuantity.BaseArea.ordinal(), arg_node_area_a);
        }

        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as lateralAreaFormulaWith with no parameter nodes.
     */
    public FormatState lateralAreaFormula() {
        return lateralAreaFormulaWith(null, null, null, null);
    }

    /**
     * Builds P₂ = a*H + b*H + c*H from the three side faces, with side a carried by the " = "
     * token. A single height node binds to the Height ordinal for all three products. Example: a =
     * 3, b = 4, c = 5 and H = 10 give P₂ = 120.
     */
    public FormatState lateralAreaFormulaWith(MathNode arg_node_side_a, MathNode arg_node_side_b, MathNode arg_node_side_c, MathNode arg_node_height) {
        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        l_formatter.addFromToken(termAt(GeometryQuantity.FaceArea.ordinal()));
        l_formatter.addTokenWith(" = ", GeometryQuantity.SideLengthA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);

        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);

        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthC.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        if (arg_node_side_a == null && arg_node_side_b == null && arg_node_side_c == null && arg_node_height == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_side_a != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthA.ordinal(), arg_node_side_a);
            if (arg_node_side_b != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthB.ordinal(), arg_node_side_b);
            if (arg_node_side_c != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthC.ordinal(), arg_node_side_c);

            if (arg_node_height != null)
                l_nodes_parameters.put(GeometryQuantity.Height.ordinal(), arg_node_height);
        }

        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as sideLengthFormulaWith with no parameter nodes for the chosen side.
     */
    public FormatState sideLengthFormula(int arg_side_index) {
        return sideLengthFormulaWith(arg_side_index, null, null, null, null);
    }

    /**
     * Solves the lateral area formula for one side: x = (P₂ - y*H - z*H) / H, where y and z are
     * the other two sides in a, b, c order. arg_node_side_p binds to y and arg_node_side_q to z.
     * Example: solving for b makes y = a and z = c, so P₂ = 120, a = 3, c = 5 and H = 10 give b =
     * (120 - 30 - 50) / 10 = 4.
     */
    public FormatState sideLengthFormulaWith(int arg_side_index, MathNode arg_node_area_a, MathNode arg_node_side_p, MathNode arg_node_side_q, MathNode arg_node_height) {
        // Determine other sides
        int l_side_index_other1, l_side_index_other2;

        // Any index that is neither SideLengthA nor SideLengthB falls to the last branch and is
        // handled as side c, with a and b as the other sides.
        if (arg_side_index == GeometryQuantity.SideLengthA.ordinal()) {
            l_side_index_other1 = GeometryQuantity.SideLengthB.ordinal();
            l_side_index_other2 = GeometryQuantity.SideLengthC.ordinal();
        } else if (arg_side_index == GeometryQuantity.SideLengthB.ordinal()) {
            l_side_index_other1 = GeometryQuantity.SideLengthA.ordinal();
            l_side_index_other2 = GeometryQuantity.SideLengthC.ordinal();
        } else {
            l_side_index_other1 = GeometryQuantity.SideLengthA.ordinal();
            l_side_index_other2 = GeometryQuantity.SideLengthB.ordinal();
        }

        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        // A " = " token is added between the term and the fraction here, as in
        // baseAreaFormulaWith and formulaFromVolumeWith.
        l_formatter.addFromToken(termAt(arg_side_index));
        l_formatter.addToken(" = ");
        l_formatter.addToken(ExprTags.fractionStart);

        // The numerator starts from the lateral area, and each other side's product with H is
        // subtracted in turn.
        l_formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity.FaceArea.ordinal(), FormatMode.NotDisplay);
        l_formatter.addTokenWith(" - ", l_side_index_other1, FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith(" - ", l_side_index_other2, FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addToken(ExprTags.counterEnd);

        // The denominator is the height alone, attached to denominatorStart with nothing after it.
        l_formatter.addTokenWith(ExprTags.denominatorStart, GeometryQuantity.Height.ordinal(), FormatMode.NotDisplay);
        l_formatter.addToken(ExprTags.denominatorEnd);

        l_formatter.addToken(ExprTags.fractionEnd);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        // The side node keys depend on arg_side_index through the ordinals chosen above, while
        // arg_node_area_a, the second argument, always binds to FaceArea.
        if (arg_node_side_p == null && arg_node_side_q == null && arg_node_height == null && arg_node_area_a == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_side_p != null)
                l_nodes_parameters.put(l_side_index_other1, arg_node_side_p);
            if (arg_node_side_q != null)
                l_nodes_parameters.put(l_side_index_other2, arg_node_side_q);
            if (arg_node_height != null)
                l_nodes_parameters.put(GeometryQuantity.Height.ordinal(), arg_node_height);

            if (arg_node_area_a != null)
                l_nodes_parameters.put(GeometryQuantity.FaceArea.ordinal(), arg_node_area_a);
        }

        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as heightFormulaFromAreaWith with no parameter nodes.
     */
    public FormatState heightFormulaFromArea() {
        return heightFormulaFromAreaWith(null, null, null, null, null);
    }

    /**
     * Builds H = (P - 2*P₁) / (a + b + c): the lateral area P - 2*P₁ divided by the base
     * perimeter. Each node argument binds to the quantity its name shows, and arg_node_area binds
     * to Area. Example: P = 132, P₁ = 6, a = 3, b = 4 and c = 5 give H = 120 / 12 = 10.
     */
    public FormatState heightFormulaFromAreaWith(MathNode arg_node_area, MathNode arg_node_base_area, MathNode arg_node_side_a, MathNode arg_node_side_b, MathNode arg_node_side_c) {
        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        l_formatter.addFromToken(termAt(GeometryQuantity.Height.ordinal()));
        l_formatter.addToken(" = ");
        l_formatter.addToken(ExprTags.fractionStart);

        l_formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity.Area.ordinal(), FormatMode.NotDisplay);
        // The minus sign is a plain token, so the 2*P₁ product after it is subtracted as one term.
        l_formatter.addToken(" - ");

        l_formatter.addToken("2");
        l_formatter.addTokenWith("*", GeometryQuantity.BaseArea.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addToken(ExprTags.counterEnd);

        // The perimeter starts with side a on denominatorStart, and b and c follow on " + "
        // tokens.
        l_formatter.addTokenWith(ExprTags.denominatorStart, GeometryQuantity.SideLengthA.ordinal(), FormatMode.NotDisplay);
        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthC.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addToken(ExprTags.denominatorEnd);

        l_formatter.addToken(ExprTags.fractionEnd);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        if (arg_node_base_area == null && arg_node_side_a == null && arg_node_side_b == null && arg_node_side_c == null && arg_node_area == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_base_area != null)
                l_nodes_parameters.put(GeometryQuantity.BaseArea.ordinal(), arg_node_base_area);
            if (arg_node_side_a != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthA.ordinal(), arg_node_side_a);

            if (arg_node_side_b != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthB.ordinal(), arg_node_side_b);
            if (arg_node_side_c != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthC.ordinal(), arg_node_side_c);

            if (arg_node_area != null)
                l_nodes_parameters.put(GeometryQuantity.Area.ordinal(), arg_node_area);
        }

        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as heightFormulaFromFaceAreaWith with no parameter nodes.
     */
    public FormatState heightFormulaFromFaceArea() {
        return heightFormulaFromFaceAreaWith(null, null, null, null);
    }

    /**
     * Builds H = P₂ / (a + b + c). A " = " token is added after the term, as in
     * heightFormulaFromAreaWith.
     */
    public FormatState heightFormulaFromFaceAreaWith(MathNode arg_node_face_area, MathNode arg_node_side_a, MathNode arg_node_side_b, MathNode arg_node_side_c) {
        // Example: P₂ = 120 with sides 3, 4 and 5 gives H = 120 / 12 = 10, the same result
        // heightFormulaFromAreaWith reaches from P - 2*P₁.
        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        l_formatter.addFromToken(termAt(GeometryQuantity.Height.ordinal()));
        l_formatter.addToken(" = ");
        l_formatter.addToken(ExprTags.fractionStart);

        // The numerator holds only the lateral area, so counterEnd follows at once.
        l_formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity.FaceArea.ordinal(), FormatMode.NotDisplay);
        l_formatter.addToken(ExprTags.counterEnd);

        l_formatter.addTokenWith(ExprTags.denominatorStart, GeometryQuantity.SideLengthA.ordinal(), FormatMode.NotDisplay);
        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith(" + ", GeometryQuantity.SideLengthC.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addToken(ExprTags.denominatorEnd);

        l_formatter.addToken(ExprTags.fractionEnd);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        // arg_node_face_area binds to FaceArea, and each side node binds to its own side ordinal.
        if (arg_node_side_a == null && arg_node_side_b == null && arg_node_side_c == null && arg_node_face_area == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_side_a != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthA.ordinal(), arg_node_side_a);
            if (arg_node_side_b != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthB.ordinal(), arg_node_side_b);
            if (arg_node_side_c != null)
                l_nodes_parameters.put(GeometryQuantity.SideLengthC.ordinal(), arg_node_side_c);

            if (arg_node_face_area != null)
                l_nodes_parameters.put(GeometryQuantity.FaceArea.ordinal(), arg_node_face_area);
        }

        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as formulaFromVolumeWith with no parameter nodes.
     */
    public FormatState formulaFromVolume(int arg_variable_index) {
        return formulaFromVolumeWith(arg_variable_index, null, null);
    }

    /**
     * Solves V = P₁*H for one factor as x = V / y. arg_node_other binds to the divisor's ordinal,
     * not to arg_variable_index. Example: V = 60 and H = 10 give P₁ = 6 when solving for BaseArea.
     */
    public FormatState formulaFromVolumeWith(int arg_variable_index, MathNode arg_node_volume, MathNode arg_node_other) {
        int l_variable_index_other;
        // Only BaseArea gets Height as its divisor; every other index, Height included, gets
        // BaseArea, so solving for Height yields H = V / P₁, for example 60 / 6 = 10.
        if (arg_variable_index == GeometryQuantity.BaseArea.ordinal()) l_variable_index_other = GeometryQuantity.Height.ordinal();
        else l_variable_index_other = GeometryQuantity.BaseArea.ordinal();

        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        l_formatter.addFromToken(termAt(arg_variable_index));
        l_formatter.addToken(" = ");
        l_formatter.addToken(ExprTags.fractionStart);

        l_formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity.Volume.ordinal(), FormatMode.NotDisplay);
        l_formatter.addToken(ExprTags.counterEnd);

        // The divisor is attached to denominatorStart and stands alone in the denominator.
        l_formatter.addTokenWith(ExprTags.denominatorStart, l_variable_index_other, FormatMode.NotDisplay);
        l_formatter.addToken(ExprTags.denominatorEnd);

        l_formatter.addToken(ExprTags.fractionEnd);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        if (arg_node_volume == null && arg_node_other == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_volume != null)
                l_nodes_parameters.put(GeometryQuantity.Volume.ordinal(), arg_node_volume);
            if (arg_node_other != null)
                l_nodes_parameters.put(l_variable_index_other, arg_node_other);
        }

        return l_formatter.build(l_nodes_parameters);
    }

    /**
     * Same as volumeFormulaWith with no parameter nodes.
     */
    public FormatState volumeFormula() {
        return volumeFormulaWith(null, null);
    }

    /**
     * Builds V = P₁*H, with the base area on the " = " token and the height on "*".
     * arg_node_volume binds to the BaseArea ordinal and arg_node_area_p to the Height ordinal.
     * Example: P₁ = 6 and H = 10 give V = 60.
     */
    public FormatState volumeFormulaWith(MathNode arg_node_volume, MathNode arg_node_area_p) {
        math.ExpressionFormatter l_formatter = new math.ExpressionFormatter(model);

        l_formatter.addFromToken(termAt(GeometryQuantity.Volume.ordinal()));
        l_formatter.addTokenWith(" = ", GeometryQuantity.BaseArea.ordinal(), FormatMode.IfNotSimpleOrRoot);
        l_formatter.addTokenWith("*", GeometryQuantity.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);

        // Remember parameter nodes
        HashMap<Integer, MathNode> l_nodes_parameters;

        if (arg_node_volume == null && arg_node_area_p == null) {
            l_nodes_parameters = null;
        } else {
            l_nodes_parameters = new HashMap<>();

            if (arg_node_volume != null)
                l_nodes_parameters.put(GeometryQuantity.BaseArea.ordinal(), arg_node_volume);
            if (arg_node_area_p != null)
                l_nodes_parameters.put(GeometryQuantity.Height.ordinal(), arg_node_area_p);
        }

        return l_formatter.build(l_nodes_parameters);
    }



    /**
     * A quantity's symbol equal to its value, as a line of the steps.
     */
    public String[] formulaFor(int i, math.MathNode value) {
        // Passes the ordinal and node unchanged to the inherited formatTerm and returns its lines
        // as they are.
        return formatTerm(i, value);
    }
}
