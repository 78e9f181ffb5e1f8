/*
 * Builds the labels, symbol table and display formulas for a right trapezoid. The chosen variant
 * decides which of sides c and d is the height and which is the slanted leg. It also decides which
 * angle (β for Alpha, α otherwise) and which base-difference segment (y for Alpha, x for Beta) are
 * shown. The static builders key every entry by a QuadrilateralProperty ordinal. The instance
 * methods use those same ordinals to place terms in formulas rendered through the model table.
 * They accept optional expressions keyed by the ordinal of the operand they belong to.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan.FormatMode;
import math.MathNode;
import i18n.Messages;

/**
 * Right trapezoid; the variant (Alpha or Beta) decides which leg is the height.
 * Labels and symbols are produced in Polish via {@link #buildLabels} and {@link #buildTable}.
 */
public class Trapezoid extends TrapezoidFormulas2 {

    /**
     * Drives every branch below: Alpha makes SideC the height, and any other value makes SideD the
     * height.
     */
    private QuadrilateralProperty variant;

    public Trapezoid(QuadrilateralProperty variant, ArgumentTable model) {
        setVariant(variant);
        this.model = model;
    }

    private void setVariant(QuadrilateralProperty variant) {
        this.variant = variant;
    }

    /**
     * Builds Polish labels for the given trapezoid variant. The keys are ordinals from {@link QuadrilateralProperty}.
     */
    public static LinkedHashMap buildLabels(QuadrilateralProperty variant) {
        // A LinkedHashMap keeps insertion order, so labels come out bases first, then sides, then
        // derived measures. Only SideA and SideB are added for every variant; a variant other than
        // Alpha or Beta returns just those two.
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(QuadrilateralProperty.SideA.ordinal(), Messages.translate("Dłuższa podstawa"));
        labels.put(QuadrilateralProperty.SideB.ordinal(), Messages.translate("Krótsza podstawa"));

        // The variants differ only in swapping the height and leg roles of SideC and SideD, and in
        // which angle and segment are labelled. Each variant labels the angle it is not named
        // after.
        if (variant == QuadrilateralProperty.Alpha) {
            labels.put(QuadrilateralProperty.SideC.ordinal(), Messages.translate("Wysokość"));
            labels.put(QuadrilateralProperty.SideD.ordinal(), Messages.translate("Ramię"));
            labels.put(QuadrilateralProperty.Area.ordinal(), Messages.translate("Pole"));
            labels.put(QuadrilateralProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
            labels.put(QuadrilateralProperty.Diagonal1.ordinal(), Messages.translate("Przekątna I"));
            labels.put(QuadrilateralProperty.Diagonal2.ordinal(), Messages.translate("Przekątna II"));
            labels.put(QuadrilateralProperty.Beta.ordinal(), Messages.translate("Kąt między dłuższą podstawą a ramieniem"));
            labels.put(QuadrilateralProperty.SegmentY.ordinal(), Messages.translate("Odcinek"));
            labels.put(QuadrilateralProperty.Height.ordinal(), Messages.translate("Wysokość"));
        } else if (variant == QuadrilateralProperty.Beta) {
            labels.put(QuadrilateralProperty.SideC.ordinal(), Messages.translate("Ramię"));
            labels.put(QuadrilateralProperty.SideD.ordinal(), Messages.translate("Wysokość"));
            labels.put(QuadrilateralProperty.Area.ordinal(), Messages.translate("Pole"));
            labels.put(QuadrilateralProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
            labels.put(QuadrilateralProperty.Diagonal1.ordinal(), Messages.translate("Przekątna I"));
            labels.put(QuadrilateralProperty.Diagonal2.ordinal(), Messages.translate("Przekątna II"));
            labels.put(QuadrilateralProperty.Alpha.ordinal(), Messages.translate("Kąt między dłuższą podstawą a ramieniem"));
            labels.put(QuadrilateralProperty.SegmentX.ordinal(), Messages.translate("Odcinek"));
            labels.put(QuadrilateralProperty.Height.ordinal(), Messages.translate("Wysokość"));
        }

        return labels;
    }

    /**
     * The eight entries for sides, area, perimeter and diagonals are shared by both variants. The
     * variant-specific angle and segment are always added. The height, the other segment and the
     * other angle are added through putOptionalTokens only when assignOptionalDataToTable is true.
     */
    public static ArgumentTable buildTable(QuadrilateralProperty variant, boolean assignOptionalDataToTable) {
        ArgumentTable table = new ArgumentTable();
        table.putTokensWithDefault(QuadrilateralProperty.SideA.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty.SideB.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty.SideC.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty.SideD.ordinal(), new String[]{Messages.translate("d")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(QuadrilateralProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        table.putTokensWithDefault(QuadrilateralProperty.Diagonal1.ordinal(), new String[]{Messages.translate("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty.Diagonal2.ordinal(), new String[]{Messages.translate("d₂")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);

        if (variant == QuadrilateralProperty.Alpha) {
            table.putTokensWithDefault(QuadrilateralProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
            table.putTokensWithDefault(QuadrilateralProperty.SegmentY.ordinal(), new String[]{Messages.translate("y")}, ColorPalette.orangeColor(), MeasureKind.Side);
            // For Alpha the optional extras are h, x and α, which mirror the mandatory y and β.
            if (assignOptionalDataToTable) {
                table.putOptionalTokens(QuadrilateralProperty.Height.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side, true);
                table.putOptionalTokens(QuadrilateralProperty.SegmentX.ordinal(), new String[]{Messages.translate("x")}, ColorPalette.orangeColor(), MeasureKind.Side, true);
                table.putOptionalTokens(QuadrilateralProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            }
        } else if (variant == QuadrilateralProperty.Beta) {
            table.putTokensWithDefault(QuadrilateralProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
            table.putTokensWithDefault(QuadrilateralProperty.SegmentX.ordinal(), new String[]{Messages.translate("x")}, ColorPalette.orangeColor(), MeasureKind.Side);
            // For Beta the optional extras are h, y and β, mirroring the mandatory x and α.
            if (assignOptionalDataToTable) {
                table.putOptionalTokens(QuadrilateralProperty.Height.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side, true);
                table.putOptionalTokens(QuadrilateralProperty.SegmentY.ordinal(), new String[]{Messages.translate("y")}, ColorPalette.orangeColor(), MeasureKind.Side, true);
                table.putOptionalTokens(QuadrilateralProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            }
        }
        return table;
    }

    public FormatState buildRelation(int propertyOrdinal, MathNode nestedExpression, MathNode nestedExpression2) {
        // The ordinal is turned back into the enum constant, so it must lie within
        // QuadrilateralProperty's range.
        QuadrilateralProperty property = QuadrilateralProperty.values()[propertyOrdinal];
        QuadrilateralProperty firstProperty = null;
        QuadrilateralProperty secondProperty = null;
        String operator = " - ";

        // Each case writes one term as a sum or difference of two others. SideA is SideB plus the
        // segment, SideB is SideA minus the segment, and the segment is SideA minus SideB. Example
        // for Alpha with a=10, b=6: y = 10 − 6 = 4, and a = 6 + 4 = 10. Only these four properties
        // assign both operands.
        switch (property) {
            case SideA:
                operator = " + ";
                firstProperty = QuadrilateralProperty.SideB;
                // The segment on the longer base belongs to the variant: y for Alpha, x for any
                // other variant.
                secondProperty = (variant == QuadrilateralProperty.Alpha) ? QuadrilateralProperty.SegmentY : QuadrilateralProperty.SegmentX;
                break;
            case SideB:
                operator = " - ";
                firstProperty = QuadrilateralProperty.SideA;
                secondProperty = (variant == QuadrilateralProperty.Alpha) ? QuadrilateralProperty.SegmentY : QuadrilateralProperty.SegmentX;
                break;
            case SegmentX:
                operator = " - ";
                // Alpha uses y as its segment, so no relation exists for x and the caller receives
                // null.
                if (variant == QuadrilateralProperty.Alpha) {
                    return null;
                }
                firstProperty = QuadrilateralProperty.SideA;
                secondProperty = QuadrilateralProperty.SideB;
                break;
            case SegmentY:
                operator = " - ";
                // Beta uses x as its segment, so asking for y returns null.
                if (variant == QuadrilateralProperty.Beta) {
                    return null;
                }
                firstProperty = QuadrilateralProperty.SideA;
                secondProperty = QuadrilateralProperty.SideB;
                break;
            default:
                break;
        }

        ExpressionFormatter formatter = new ExpressionFormatter(model);
        // The resulting formula reads "term = first operator second". IfNotSimpleOrRoot applies to
        // both operands.
        formatter.addFromToken(termAt(propertyOrdinal));
        formatter.addTokenWith(" = ", firstProperty.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(operator, secondProperty.ordinal(), FormatMode.IfNotSimpleOrRoot);

        // The map stays null when no nested expression is given. Otherwise each nested expression
        // is keyed by the ordinal of the operand it belongs to: the first operand for
        // nestedExpression and the second for nestedExpression2.
        HashMap<Integer, MathNode> map = null;
        if (nestedExpression != null || nestedExpression2 != null) {
            map = new HashMap<>();
            if (nestedExpression != null) {
                map.put(firstProperty.ordinal(), nestedExpression);
            }
            if (nestedExpression2 != null) {
                map.put(secondProperty.ordinal(), nestedExpression2);
            }
        }
        return formatter.build(map);
    }

    /**
     * Returns the side that acts as the height for the current variant.
     */
    public QuadrilateralProperty getHeightSide() {
        return (variant == QuadrilateralProperty.Alpha) ? QuadrilateralProperty.SideC : QuadrilateralProperty.SideD;
    }

    /**
     * Returns the complement of getHeightSide, so the two never return the same side.
     */
    public QuadrilateralProperty getLegSide() {
        return (variant == QuadrilateralProperty.Alpha) ? QuadrilateralProperty.SideD : QuadrilateralProperty.SideC;
    }

    /**
     * Renders the perimeter formula with no substituted sub-expressions.
     */
    public FormatState perimeterFormula() {
        return buildPerimeterFormula(null, null, null);
    }

    /**
     * The perimeter is derived from area, height and leg. Since P = (a+b)·h/2, the bases sum to
     * 2P/h, and the height and leg are then added. Example: P=12, h=3, leg=5 gives 2·12/3 = 8 for
     * a+b, so Obw = 8 + 3 + 5 = 16.
     */
    public FormatState buildPerimeterFormula(MathNode areaExpression, MathNode heightExpression, MathNode legExpression) {
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(QuadrilateralProperty.Perimeter.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        // The height ordinal is the fraction's denominator, inserted with FormatMode.NotDisplay
        // rather than the mode used for the other terms.
        formatter.addTokenWith(ExprTags.denominatorStart, getHeightSide().ordinal(), FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // The height side appears a second time here as an added term, independent of its use in
        // the denominator.
        formatter.addTokenWith(" + ", getHeightSide().ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", getLegSide().ordinal(), FormatMode.IfNotSimpleOrRoot);

        // Any of the three expressions may be null. Non-null ones are keyed by Area or by the
        // variant's current height or leg ordinal, matching the ordinals used in the tokens above.
        HashMap<Integer, MathNode> map = null;
        if (areaExpression != null || heightExpression != null || legExpression != null) {
            map = new HashMap<>();
            if (areaExpression != null) {
                map.put(QuadrilateralProperty.Area.ordinal(), areaExpression);
            }
            if (heightExpression != null) {
                map.put(getHeightSide().ordinal(), heightExpression);
            }
            if (legExpression != null) {
                map.put(getLegSide().ordinal(), legExpression);
            }
        }
        return formatter.build(map);
    }

    public QuadrilateralProperty getVariant() {
        return variant;
    }

    /**
     * Plain form of buildRelation. It inherits that method's null result for the segment that does
     * not belong to the variant.
     */
    public FormatState relationFor(int sublabelOrdinal) {
        return buildRelation(sublabelOrdinal, null, null);
    }
}
