/*
 * Builds display formulas for the equilateral-triangle relations among side, height, area,
 * perimeter and the inscribed and circumscribed radii. A static factory fills an ArgumentTable
 * with one token entry per property, keyed by TriangleProperty ordinals, and each instance keeps
 * such a table as model. Each build method opens a math.ExpressionFormatter over model and appends
 * the left-hand term and an equals sign. It then appends the right-hand tokens between fraction,
 * numerator, denominator and root tags, and calls build with a map holding the answer under one
 * property id, or with null. Each wrapper method calls its builder with a null answer.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExprTags;
import math.ExpressionFormatter;
import math.MathNode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import i18n.Messages;

import static math.FormatSpan.DisplayMode.IfNotNaturalOrPI;
import static math.FormatSpan.DisplayMode.IfNotSimpleOrRoot;
import static math.FormatSpan.DisplayMode.NotDisplay;

/**
 * The superclass is named in full because the simple name ExpressionFormatter is bound by import
 * to math.ExpressionFormatter, which is the type of every local formatter below; model and termAt
 * are inherited, as neither is declared here.
 */
public class TriangleFormulas extends app.formula.ExpressionFormatter {

    /**
     * Uses the full table from generalProblem(true), so besides the six basic entries there are
     * entries for the other sides, heights and angles, the half-perimeter, and the sines and
     * cosines.
     */
    public TriangleFormulas() {
        this(generalProblem(true));
    }

    /**
     * Every formatter created later reads from this table; the formulas below refer only to SideA,
     * HeightA, Area, Perimeter, Inradius and Circumradius, which both factory variants register.
     */
    public TriangleFormulas(ArgumentTable table) {
        this.model = table;
    }

    /**
     * Table without the optional entries, holding only the six properties that the formulas below
     * refer to.
     */
    public static ArgumentTable createBasicTable() {
        return generalProblem(false);
    }

    /**
     * LinkedHashMap keeps insertion order, so callers iterating the raw map get the six labels in
     * the order side, height, area, perimeter, inradius, circumradius, each keyed by its
     * TriangleProperty ordinal and passed through Messages.translate.
     */
    public static LinkedHashMap allLabels() {
        LinkedHashMap<Integer, String> idMap = new LinkedHashMap<Integer, String>();
        idMap.put(TriangleProperty.SideA.ordinal(), Messages.translate("Bok"));
        idMap.put(TriangleProperty.HeightA.ordinal(), Messages.translate("Wysokość"));
        idMap.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
        idMap.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
        idMap.put(TriangleProperty.Inradius.ordinal(), Messages.translate("Promień okręgu wpisanego"));
        idMap.put(TriangleProperty.Circumradius.ordinal(), Messages.translate("Promień okręgu opisanego"));
        return idMap;
    }

    // When angle is set, the remaining sides, heights, angles and trigonometric values are registered as well.
    static public ArgumentTable generalProblem(boolean angle) {
        ArgumentTable table = new ArgumentTable();
        // The six basic entries use putTokensWithDefault, while the angle branch uses
        // putOptionalTokens with its last argument true; the radius symbols r and R skip
        // translation.
        table.putTokensWithDefault(TriangleProperty.SideA.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side);
        table.putTokensWithDefault(TriangleProperty.HeightA.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side);
        table.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
        table.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.perimeterColor(), MeasureKind.Area);
        table.putTokensWithDefault(TriangleProperty.Inradius.ordinal(), new String[]{"r"}, ColorPalette.radiusColor(), MeasureKind.Side);
        table.putTokensWithDefault(TriangleProperty.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.radiusColor(), MeasureKind.Side);
        if (angle) {
            // SideB and SideC reuse the translated a symbol, HeightB and HeightC the h symbol, and
            // Beta and Gamma the α symbol, so these entries share their symbol with SideA, HeightA
            // and Alpha.
            table.putOptionalTokens(TriangleProperty.SideB.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side, true);
            table.putOptionalTokens(TriangleProperty.SideC.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side, true);
            table.putOptionalTokens(TriangleProperty.HeightC.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side, true);
            table.putOptionalTokens(TriangleProperty.HeightB.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side, true);
            table.putOptionalTokens(TriangleProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            table.putOptionalTokens(TriangleProperty.Beta.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            table.putOptionalTokens(TriangleProperty.Gamma.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            table.putOptionalTokens(TriangleProperty.HalfPerimeter.ordinal(),new String[]{Messages.translate("s")}, ColorPalette.perimeterColor(), MeasureKind.Area, true);

            // Each trigonometric entry takes two tokens, the function name from ExprTags and an
            // untranslated Greek angle letter.
            table.putOptionalTokens(TriangleProperty.SineAlpha.ordinal(), new String[]{ExprTags.sinName, "α"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            table.putOptionalTokens(TriangleProperty.SineBeta.ordinal(), new String[]{ExprTags.sinName, "β"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            table.putOptionalTokens(TriangleProperty.SineGamma.ordinal(), new String[]{ExprTags.sinName, "γ"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            table.putOptionalTokens(TriangleProperty.CosineAlpha.ordinal(), new String[]{ExprTags.cosName, "α"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            table.putOptionalTokens(TriangleProperty.CosineBeta.ordinal(), new String[]{ExprTags.cosName, "β"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            table.putOptionalTokens(TriangleProperty.CosineGamma.ordinal(), new String[]{ExprTags.cosName, "γ"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
        }
        return table;
    }

    /**
     * Formula text only: build receives a null map instead of an answer.
     */
    public FormatState sideAFormula() {
        return buildSideAFormula(null);
    }

    // a = Obw / 3
    public FormatState buildSideAFormula(MathNode answer) {
        int id = TriangleProperty.SideA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(id));
        formatter.addToken(" = ");
        // The tokens nest as fraction, numerator part closed by counterEnd, denominator part
        // closed by denominatorEnd, then fractionEnd.
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, TriangleProperty.Perimeter.ordinal(), NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(TriangleProperty.Perimeter.ordinal(), answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState formulaFor(int id) {
        return buildFormulaFor(id, null);
    }

    // a = 2 * r * sqrt(3), or a = R * sqrt(3)
    public FormatState buildFormulaFor(int id, MathNode answer) {
        int sideId = TriangleProperty.SideA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(sideId));
        if (id == TriangleProperty.Inradius.ordinal()) {
            formatter.addToken(" = ");
            formatter.addToken("2");
            formatter.addTokenWith("*", id, IfNotSimpleOrRoot);
        } else {
            formatter.addTokenWith(" = ", id, IfNotSimpleOrRoot);
        }
        // Both branches share this tail, so the √3 factor follows the radius in either form.
        formatter.addToken("*");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(id, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState areaFromHeightFormula() {
        return buildAreaFromHeightFormula(null);
    }

    // P = h^2 * sqrt(3) / 3
    public FormatState buildAreaFromHeightFormula(MathNode answer) {
        int id = TriangleProperty.HeightA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(TriangleProperty.Area.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, id, IfNotNaturalOrPI);
        // The power tags enclose only the exponent 2, which follows the height token inside the
        // numerator.
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken("*");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(id, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState areaFromSideFormula() {
        return buildAreaFromSideFormula(null);
    }

    // P = a^2 * sqrt(3) / 4
    public FormatState buildAreaFromSideFormula(MathNode answer) {
        int id = TriangleProperty.SideA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(TriangleProperty.Area.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, id, IfNotNaturalOrPI);
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken("*");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("4");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(id, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState heightFromAreaFormula() {
        return buildHeightFromAreaFormula(null);
    }

    // h = sqrt(P * sqrt(3))
    public FormatState buildHeightFromAreaFormula(MathNode answer) {
        int id = TriangleProperty.HeightA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(id));
        formatter.addToken(" = ");
        formatter.addTokenWith(ExprTags.sqrtStart, TriangleProperty.Area.ordinal(), IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(TriangleProperty.Area.ordinal(), answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState heightFormulaFor(int divisorId) {
        return buildHeightFormulaFor(divisorId, null);
    }

    // h = 3 * r, or h = 3 * R / 2
    public FormatState buildHeightFormulaFor(int divisorId, MathNode answer) {
        int resultId = TriangleProperty.HeightA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(resultId));
        formatter.addToken(" = ");
        if (divisorId == TriangleProperty.Inradius.ordinal()) {
            formatter.addToken("3");
            formatter.addTokenWith("*", divisorId, IfNotSimpleOrRoot);
        } else {
            formatter.addToken(ExprTags.fractionStart);
            formatter.addToken(ExprTags.counterStart);
            formatter.addToken("3");
            formatter.addTokenWith("*", divisorId, IfNotSimpleOrRoot);
            formatter.addToken(ExprTags.counterEnd);
            formatter.addToken(ExprTags.denominatorStart);
            formatter.addToken("2");
            formatter.addToken(ExprTags.denominatorEnd);
            formatter.addToken(ExprTags.fractionEnd);
        }
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(divisorId, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState heightFromSideFormula() {
        return buildHeightFromSideFormula(null);
    }

    // h = a * sqrt(3) / 2
    public FormatState buildHeightFromSideFormula(MathNode answer) {
        int id1 = TriangleProperty.SideA.ordinal();
        int id2 = TriangleProperty.HeightA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(id2));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, id1, IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(id1, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState perimeterFormula2() {
        return buildPerimeterFormula(null);
    }

    // Obw = 3 * a
    public FormatState buildPerimeterFormula(MathNode answer) {
        int id = TriangleProperty.SideA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(TriangleProperty.Perimeter.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken("3");
        formatter.addTokenWith("*", id, IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(id, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState altitudeFormulaFor(int radiusId) {
        return buildAltitudeFormulaFor(radiusId, null);
    }

    // r = h / 3, or R = 2 * h / 3
    public FormatState buildAltitudeFormulaFor(int radiusId, MathNode answer) {
        int h = TriangleProperty.HeightA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(radiusId));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        // The denominator 3 after this branch is shared, so the two forms differ only in the
        // factor 2 in the numerator.
        if (radiusId == TriangleProperty.Inradius.ordinal()) {
            formatter.addTokenWith(ExprTags.counterStart, h, IfNotSimpleOrRoot);
        } else {
            formatter.addToken(ExprTags.counterStart);
            formatter.addToken("2");
            formatter.addTokenWith("*", h, IfNotSimpleOrRoot);
        }
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(h, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState radiusFormulaFor(int radiusId) {
        return buildRadiusFormulaFor(radiusId, null);
    }

    // r = a * sqrt(3) / 6, or R = a * sqrt(3) / 3
    public FormatState buildRadiusFormulaFor(int radiusId, MathNode answer) {
        int a = TriangleProperty.SideA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(radiusId));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, a, IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken(radiusId == TriangleProperty.Inradius.ordinal() ? "6" : "3");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(a, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState sideFromAreaFormula() {
        return buildSideFromAreaFormula(null);
    }

    // a = sqrt(4 * P * sqrt(3) / 3)
    public FormatState buildSideFromAreaFormula(MathNode answer) {
        int sideId = TriangleProperty.SideA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(sideId));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("4");
        // The area attaches to the * token after the literal 4, giving the numerator 4·P·√3.
        formatter.addTokenWith("*", TriangleProperty.Area.ordinal(), IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(TriangleProperty.Area.ordinal(), answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }

    public FormatState altitudeFromAreaFormula() {
        return buildAltitudeFromAreaFormula(null);
    }

    // a = 2 * h * sqrt(3) / 3
    public FormatState buildAltitudeFromAreaFormula(MathNode answer) {
        int aId = TriangleProperty.SideA.ordinal();
        int bId = TriangleProperty.HeightA.ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(aId));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", bId, IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addToken(ExprTags.sqrtStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.sqrtEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> answerMap;
        if (answer != null) {
            answerMap = new HashMap<>();
            answerMap.put(bId, answer);
        } else {
            answerMap = null;
        }
        return formatter.build(answerMap);
    }
}
