/*
 * Builds the display states for the ellipse's area, perimeter and semi-axis formulas, each on a
 * fresh ExpressionBuilder over the argument table given at construction. Each ...Formula method
 * gives the symbolic form by calling its ...Substitution twin with nulls. The twin lays out the
 * tokens, packs its non-null values through values() and hands them to build. defaultTable and
 * defaultNames supply the tokens and labels that a caller can pass to the constructor.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import app.formula.Relation;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;

/**
 * The ellipse's formulas, keyed by EllipseParameter ordinals: P = π·a·b, its inverse for a
 * semi-axis, and the approximate perimeter Obw ≈ π(3/2·(a + b) − √(a·b)). Each formula has a
 * symbolic form and a form with the given values substituted (null leaves a symbol).
 */
public class FormulaFactory extends ExpressionFormatter {

    /**
     * The table becomes the inherited model that every builder here reads, and the names become
     * the inherited cache.
     */
    public FormulaFactory(ArgumentTable table, LinkedHashMap names) {
        this.model = table;
        this.cache = names;
    }

    /**
     * One token slot per EllipseParameter ordinal, each with a colour and a measure kind; the two
     * semi-axes are Side measures.
     */
    public static ArgumentTable defaultTable() {
        ArgumentTable table = new ArgumentTable();
        table.putTokensWithDefault(EllipseParameter.SemiMajorAxis.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(EllipseParameter.SemiMinorAxis.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(EllipseParameter.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(EllipseParameter.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        return table;
    }

    /**
     * A LinkedHashMap keeps the labels in insertion order: semi-major axis, semi-minor axis, area,
     * perimeter.
     */
    public static LinkedHashMap defaultNames() {
        LinkedHashMap<Integer, String> names = new LinkedHashMap<>();
        names.put(EllipseParameter.SemiMajorAxis.ordinal(), Messages.translate("Półoś wielka"));
        names.put(EllipseParameter.SemiMinorAxis.ordinal(), Messages.translate("Półoś mała"));
        names.put(EllipseParameter.Area.ordinal(), Messages.translate("Pole"));
        names.put(EllipseParameter.Perimeter.ordinal(), Messages.translate("Obwód"));
        return names;
    }

    /**
     * Returns null when both values are null, which build takes as the purely symbolic form.
     * Otherwise the map holds only the non-null values, so with major given and minor null the
     * result is {SemiMajorAxis: major} and b stays a symbol.
     */
    private static HashMap<Integer, MathNode> values(int id1, MathNode value1, int id2, MathNode value2) {
        if (value1 == null && value2 == null) {
            return null;
        }
        HashMap<Integer, MathNode> values = new HashMap<>();
        if (value1 != null) {
            values.put(id1, value1);
        }
        if (value2 != null) {
            values.put(id2, value2);
        }
        return values;
    }

    public FormatState areaFormula() {
        return areaSubstitution(null, null);
    }

    // P = π·a·b
    public FormatState areaSubstitution(MathNode major, MathNode minor) {
        // Each addTokenWith ties its prefix to a parameter id, so build puts that parameter's
        // value, or its symbol, in that place.
        ExpressionBuilder b = new ExpressionBuilder(model);
        b.addFromToken(termAt(EllipseParameter.Area.ordinal()));
        b.addToken(" = ");
        b.addToken(ExprTags.piSymbol);
        b.addTokenWith("*", EllipseParameter.SemiMajorAxis.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addTokenWith("*", EllipseParameter.SemiMinorAxis.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        return b.build(values(EllipseParameter.SemiMajorAxis.ordinal(), major, EllipseParameter.SemiMinorAxis.ordinal(), minor));
    }

    public FormatState perimeterFormula() {
        return perimeterSubstitution(null, null);
    }

    // Obw ≈ π(3/2·(a + b) − √(a·b))
    public FormatState perimeterSubstitution(MathNode major, MathNode minor) {
        ExpressionBuilder b = new ExpressionBuilder(model);
        b.addFromToken(termAt(EllipseParameter.Perimeter.ordinal()));
        // The perimeter formula is an approximation, so it uses the approximately-equal sign where
        // the other formulas use " = ".
        b.addToken(" " + ExpressionFormatter.relationSymbol(Relation.ApproximatelyEqual) + " ");
        b.addToken(ExprTags.piSymbol);
        b.addToken("(");
        // The 3/2 factor is a fraction built from paired start and end tags, with 3 as the counter
        // and 2 as the denominator.
        b.addToken(ExprTags.fractionStart);
        b.addToken(ExprTags.counterStart);
        b.addToken("3");
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken("2");
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        // The "*(" prefix opens the bracket around a + b, which the ")" token after b closes.
        b.addTokenWith("*(", EllipseParameter.SemiMajorAxis.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addTokenWith(" + ", EllipseParameter.SemiMinorAxis.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken(")");
        b.addToken(" - ");
        // The square-root start tag is the prefix of the a slot, and it stays open until sqrtEnd
        // after b, so the root covers a·b.
        b.addTokenWith(ExprTags.sqrtStart, EllipseParameter.SemiMajorAxis.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addTokenWith("*", EllipseParameter.SemiMinorAxis.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken(ExprTags.sqrtEnd);
        b.addToken(")");
        return b.build(values(EllipseParameter.SemiMajorAxis.ordinal(), major, EllipseParameter.SemiMinorAxis.ordinal(), minor));
    }

    public FormatState semiAxisFormula(int axis) {
        return semiAxisSubstitution(axis, null, null);
    }

    // a = P / (π·b), or b = P / (π·a)
    public FormatState semiAxisSubstitution(int axis, MathNode area, MathNode otherAxis) {
        // The other axis is the semi-minor one only when axis is the semi-major one; for any other
        // id, including the semi-minor axis, it is the semi-major axis.
        int other = axis == EllipseParameter.SemiMajorAxis.ordinal()
                ? EllipseParameter.SemiMinorAxis.ordinal() : EllipseParameter.SemiMajorAxis.ordinal();
        ExpressionBuilder b = new ExpressionBuilder(model);
        b.addFromToken(termAt(axis));
        b.addToken(" = ");
        b.addToken(ExprTags.fractionStart);
        // The area is the numerator of the fraction, and the denominator is π times the other
        // axis.
        b.addTokenWith(ExprTags.counterStart, EllipseParameter.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        b.addToken(ExprTags.counterEnd);
        b.addToken(ExprTags.denominatorStart);
        b.addToken(ExprTags.piSymbol);
        b.addTokenWith("*", other, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        b.addToken(ExprTags.denominatorEnd);
        b.addToken(ExprTags.fractionEnd);
        return b.build(values(EllipseParameter.Area.ordinal(), area, other, otherAxis));
    }

    /**
     * A quantity's symbol equal to its value.
     */
    public String[] resultEquation(int id, MathNode value) {
        // Delegates to the inherited formatTerm.
        return formatTerm(id, value);
    }

    /**
     * A quantity's symbol in the given relation to its value (the perimeter is approximate).
     */
    public String[] resultRelation(int id, MathNode value, String label, Relation relation) {
        return formatTermRelated(id, value, label, relation);
    }
}
