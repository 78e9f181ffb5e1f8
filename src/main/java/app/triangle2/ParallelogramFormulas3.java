/*
 * Builds the display formulas for parallelogram relations such as area, perimeter, heights,
 * diagonals and angles, as FormatState values. Most relations come as a pair: a no-argument method
 * that passes nulls to a matching "With" method. Each "With" method creates a new
 * math.ExpressionFormatter over the shared model table, appends literal tokens and tokens tied to
 * QuadrilateralProperty2 ordinals, and returns build() of a map of the non-null argument nodes.
 * Two static builders produce the label map and the symbol table, both keyed by the same ordinals.
 * Some methods also store their formatter in a field.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan.FormatMode;
import math.FractionExpression;
import math.MathNode;
import math.TrigFunction;

/**
 * Every formula method uses the inherited model table, so the constructor must set it before any
 * formula is built. The map handed to build() is keyed by property ordinal; a null map means no
 * value is substituted into the template.
 */
public class ParallelogramFormulas3 extends app.formula.ExpressionFormatter {

    /**
     * Stores the symbol table and the cache in fields declared by the base formatter. Every
     * formula method creates its formatter from model, so model is read on each call.
     */
    public ParallelogramFormulas3(ArgumentTable model, LinkedHashMap cache) {
        super();
        this.model = model;
        this.cache = cache;
    }

    /**
     * Set by heightFromAreaWith to the formatter it created. It is replaced on each call, so it
     * only holds the most recent one.
     */
    private math.ExpressionFormatter heightFromAreaSolution;
    /**
     * Set by angleComplementWith to its latest formatter.
     */
    private math.ExpressionFormatter angleSolution;
    /**
     * Set by sideFromHeightWith to its latest formatter.
     */
    private math.ExpressionFormatter sideFromHeightSolution;
    /**
     * Set by heightFromSideWith to its latest formatter.
     */
    private math.ExpressionFormatter heightFromSideSolution;
    /**
     * Set by sideFromAreaWith, not by areaFormulaWith, to the latest formatter it built.
     */
    private math.ExpressionFormatter areaSolution;

    /**
     * Maps each property ordinal to a translated caption, with keys taken from the enum's
     * ordinal() as in buildSymbolTable. Each call returns a new map. LinkedHashMap keeps the
     * insertion order written here, which is not necessarily the enum's own order.
     */
    public static LinkedHashMap buildLabels() {
        LinkedHashMap map = new LinkedHashMap();
        map.put(QuadrilateralProperty2.SideA.ordinal(), i18n.Messages.translate("Bok I"));
        map.put(QuadrilateralProperty2.SideB.ordinal(), i18n.Messages.translate("Bok II"));
        map.put(QuadrilateralProperty2.HeightA.ordinal(), i18n.Messages.translate("Wysokość I"));
        map.put(QuadrilateralProperty2.HeightB.ordinal(), i18n.Messages.translate("Wysokość II"));
        map.put(QuadrilateralProperty2.Area.ordinal(), i18n.Messages.translate("Pole"));
        map.put(QuadrilateralProperty2.Perimeter.ordinal(), i18n.Messages.translate("Obwód"));
        map.put(QuadrilateralProperty2.Diagonal1.ordinal(), i18n.Messages.translate("Dłuższa przekątna"));
        map.put(QuadrilateralProperty2.Diagonal2.ordinal(), i18n.Messages.translate("Krótsza przekątna"));
        map.put(QuadrilateralProperty2.Alpha.ordinal(), i18n.Messages.translate("Kąt I"));
        map.put(QuadrilateralProperty2.Beta.ordinal(), i18n.Messages.translate("Kąt II"));
        map.put(QuadrilateralProperty2.Gamma.ordinal(), i18n.Messages.translate("Kąt między przekątnymi"));
        return map;
    }

    /**
     * Registers one display token per property, together with a colour and a MeasureKind. Sides,
     * heights and both diagonals count as Side, area and perimeter as Area, and the three angles
     * as Angle. Each call returns a new table, which the constructor can take as model.
     */
    public static ArgumentTable buildSymbolTable() {
        ArgumentTable table = new ArgumentTable();

        // Sides share one colour and heights another, so tokens of the same kind look alike in
        // every formula.
        table.putTokensWithDefault(QuadrilateralProperty2.SideA.ordinal(), new String[]{i18n.Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty2.SideB.ordinal(), new String[]{i18n.Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty2.HeightA.ordinal(), new String[]{i18n.Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty2.HeightB.ordinal(), new String[]{i18n.Messages.translate("h₂")}, ColorPalette.lightBlueColor(), MeasureKind.Side);

        // The perimeter is tagged MeasureKind.Area like the area, not Side, though it uses a
        // different colour.
        table.putTokensWithDefault(QuadrilateralProperty2.Area.ordinal(), new String[]{i18n.Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        table.putTokensWithDefault(QuadrilateralProperty2.Perimeter.ordinal(), new String[]{i18n.Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);

        table.putTokensWithDefault(QuadrilateralProperty2.Diagonal1.ordinal(), new String[]{i18n.Messages.translate("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        table.putTokensWithDefault(QuadrilateralProperty2.Diagonal2.ordinal(), new String[]{i18n.Messages.translate("d₂")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);

        // All three angles share the violet colour and MeasureKind.Angle, which sets them apart
        // from the lengths.
        table.putTokensWithDefault(QuadrilateralProperty2.Alpha.ordinal(), new String[]{i18n.Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(QuadrilateralProperty2.Beta.ordinal(), new String[]{i18n.Messages.translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        table.putTokensWithDefault(QuadrilateralProperty2.Gamma.ordinal(), new String[]{i18n.Messages.translate("γ")}, ColorPalette.violetColor(), MeasureKind.Angle);


        return table;
    }

    /**
     * Renders 2·a² + 2·b² = d₁² + d₂² with no leading property token, so the equation begins with
     * the literal 2. Any of the four nodes can be given; each non-null one is substituted at its
     * own property.
     */
    public FormatState sumOfSquaresDiagonalsWith(MathNode sideA, MathNode sideB, MathNode d1, MathNode d2) {
        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken("2");
        // The "*" operator is bound to SideA's ordinal, which places the side's token or value
        // after it. addSuperscript(2) then squares that slot.
        formatter.addTokenWith("*", QuadrilateralProperty2.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addToken("+");
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        // The equals sign is attached to the first diagonal, so "=" and d₁ appear as one bound
        // token.
        formatter.addTokenWith(" = ", QuadrilateralProperty2.Diagonal1.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addTokenWith("+", QuadrilateralProperty2.Diagonal2.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);

        // The map is created only when at least one node is given. With all four null, build()
        // receives null and renders the plain template; this is the path sumOfSquaresDiagonals
        // takes.
        HashMap<Integer, MathNode> map =
                (sideA != null || d1 != null || d2 != null || sideB != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (sideA != null)
                map.put(QuadrilateralProperty2.SideA.ordinal(), sideA);
            if (d1 != null)
                map.put(QuadrilateralProperty2.Diagonal1.ordinal(), d1);
            if (d2 != null)
                map.put(QuadrilateralProperty2.Diagonal2.ordinal(), d2);
            if (sideB != null)
                map.put(QuadrilateralProperty2.SideB.ordinal(), sideB);
        }

        return formatter.build(map);

    }

    /**
     * Copies the γ slot from model into slot 0 of a new one-slot table, then has
     * ArithmeticFormatter produce a difference built from the constant 180 over that slot. model
     * itself is not changed.
     */
    public String[] gammaDefinition() {
        ArgumentTable table = new ArgumentTable();
        table.putCopy(0, model.getSlot(QuadrilateralProperty2.Gamma.ordinal()));
        return new ArithmeticFormatter(table).buildDifference(new FractionExpression(180L), null);
    }

    /**
     * Same formula as angleComplementWith, with no value substituted.
     */
    public FormatState angleComplement(int index) {
        return angleComplementWith(index, null);
    }

    /**
     * Renders angle = 180 − other angle, where the other angle is chosen from index: Alpha gives
     * Beta, and every other index, Gamma included, gives Alpha. For example, passing Beta's
     * ordinal yields β = 180 − α.
     */
    public FormatState angleComplementWith(int index, MathNode term) {
        int complementIndex = ((index == QuadrilateralProperty2.Alpha.ordinal())
                ? QuadrilateralProperty2.Beta
                : QuadrilateralProperty2.Alpha).ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        // Kept in angleSolution before the tokens are added, so the field points at this formatter
        // as it fills.
        angleSolution = formatter;
        formatter.addFromToken(termAt(index));
        formatter.addToken(" = ");
        formatter.addToken("180");
        // The subtracted angle is bound in NotDisplay mode. A given term is keyed by
        // complementIndex, so it replaces the subtracted angle, not the left-hand angle.
        formatter.addTokenWith(" - ", complementIndex, FormatMode.NotDisplay);
        HashMap<Integer, MathNode> map = term != null ? new HashMap<>() : null;
        if (map != null) {
            map.put(complementIndex, term);
        }
        return formatter.build(map);
    }

    /**
     * Area from diagonals with no values, which leaves the sine in its symbolic form.
     */
    public FormatState areaFormula() {
        return areaFormulaWith(null, null, null, false);
    }

    /**
     * Renders P = (d₁·d₂·sin γ)/2. The fraction is built from start/end tags:
     * counterStart/counterEnd wrap the numerator and denominatorStart/denominatorEnd wrap the 2,
     * all inside fractionStart/fractionEnd. Swapping a pair would break the nesting.
     */
    public FormatState areaFormulaWith(MathNode d1, MathNode d2, MathNode angleTerm, boolean symbolic) {
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(QuadrilateralProperty2.Area.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(math.ExprTags.fractionStart);
        formatter.addTokenWith(math.ExprTags.counterStart, QuadrilateralProperty2.Diagonal1.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", QuadrilateralProperty2.Diagonal2.ordinal(), FormatMode.IfNotSimpleOrRoot);

        // With a known angle, the sine of that angle replaces the angle term
        MathNode sinNode = angleTerm;
        // Only when symbolic is true and an angle is given does the angle become a sin node, after
        // its degrees are converted with degreesToRadians. The "*" is then bound to γ so the node
        // takes its place. If negate() returns a non-null node, that node is the one substituted.
        if (symbolic && angleTerm != null) {
            sinNode = new TrigFunction(TrigFunction.TrigKind.Sin, TrigFunction.degreesToRadians(angleTerm));
            MathNode negated = sinNode.negate();
            formatter.addTokenWith("*", QuadrilateralProperty2.Gamma.ordinal(), FormatMode.IfNotSimpleOrRoot);
            if (negated != null) {
                sinNode = negated;
            }
        } else {
            formatter.addToken("*");
            formatter.addTokenAt(ExprTags.sinName, QuadrilateralProperty2.Gamma.ordinal());
        }
        formatter.addToken(math.ExprTags.counterEnd);
        formatter.addToken(math.ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken(math.ExprTags.denominatorEnd);
        formatter.addToken(math.ExprTags.fractionEnd);

        // A null map means nothing is substituted. The γ entry stores sinNode, which equals
        // angleTerm unless the symbolic branch changed it.
        HashMap<Integer, MathNode> map =
                (d1 != null || d2 != null || angleTerm != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (d1 != null)
                map.put(QuadrilateralProperty2.Diagonal1.ordinal(), d1);
            if (d2 != null)
                map.put(QuadrilateralProperty2.Diagonal2.ordinal(), d2);
            if (angleTerm != null)
                map.put(QuadrilateralProperty2.Gamma.ordinal(), sinNode);
        }

        return formatter.build(map);
    }


    /**
     * Area as side times height, with no values substituted.
     */
    public FormatState heightFromArea(int sideIndex) {
        return heightFromAreaWith(sideIndex, null, null);
    }

    /**
     * Renders P = side·height. The height follows the side: SideA gives HeightA, and any other
     * index gives HeightB. The side is bound to "=" and the height to "*", so each node replaces
     * the matching symbol.
     */
    public FormatState heightFromAreaWith(int sideIndex, MathNode sideTerm, MathNode heightTerm) {
        int heightIndex =
                ((sideIndex == QuadrilateralProperty2.SideA.ordinal()) ? QuadrilateralProperty2.HeightA : QuadrilateralProperty2.HeightB).ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        // Stored before tokens are added, as in angleComplementWith.
        heightFromAreaSolution = formatter;
        formatter.addFromToken(termAt(QuadrilateralProperty2.Area.ordinal()));
        formatter.addTokenWith(" = ", sideIndex, FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", heightIndex, FormatMode.IfNotSimpleOrRoot);


        HashMap<Integer, MathNode> map =
                (sideTerm != null || heightTerm != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (sideTerm != null)
                map.put(sideIndex, sideTerm);
            if (heightTerm != null)
                map.put(heightIndex, heightTerm);
        }

        return formatter.build(map);
    }

    /**
     * Area from two sides and an angle, with no values substituted.
     */
    public FormatState sideFromArea(int targetSide) {
        return sideFromAreaWith(targetSide, null, null, null);
    }

    /**
     * Renders P = a·b·sin(x), where x is the property at targetSide. targetSide sets both the slot
     * of the sine and the map key for angleTerm, so the caller passes an angle ordinal there and
     * the angle stays unconverted.
     */
    public FormatState sideFromAreaWith(int targetSide, MathNode sideA, MathNode sideB, MathNode angleTerm) {
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        areaSolution = formatter;
        formatter.addFromToken(termAt(QuadrilateralProperty2.Area.ordinal()));
        formatter.addTokenWith(" = ", QuadrilateralProperty2.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", QuadrilateralProperty2.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addTokenAt(ExprTags.sinName, targetSide);

        HashMap<Integer, MathNode> map =
                (sideA != null || sideB != null || angleTerm != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (sideA != null)
                map.put(QuadrilateralProperty2.SideA.ordinal(), sideA);
            if (sideB != null)
                map.put(QuadrilateralProperty2.SideB.ordinal(), sideB);
            if (angleTerm != null)
                map.put(targetSide, angleTerm);
        }

        return formatter.build(map);
    }

    /**
     * Area from the two sides and γ, with no values substituted.
     */
    public FormatState areaFromDifference() {
        return areaFromDifferenceWith(null, null, null, false);
    }

    /**
     * Renders P = (a² − b²)/2 · tg γ. The tangent factor comes after fractionEnd, so it multiplies
     * the whole fraction instead of being part of its numerator.
     */
    public FormatState areaFromDifferenceWith(MathNode sideA, MathNode sideB, MathNode angleTerm, boolean symbolic) {
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(QuadrilateralProperty2.Area.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, QuadrilateralProperty2.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addTokenWith("-", QuadrilateralProperty2.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        MathNode tanNode = angleTerm;
        // This mirrors the sine handling in areaFormulaWith with TrigKind.Tg. When symbolic is set
        // and an angle is given, the degrees are converted, a tangent node is built, and a
        // non-null result of negate() replaces it.
        if (symbolic && angleTerm != null) {
            tanNode = new TrigFunction(TrigFunction.TrigKind.Tg, TrigFunction.degreesToRadians(angleTerm));
            MathNode negated = tanNode.negate();
            formatter.addTokenWith("*", QuadrilateralProperty2.Gamma.ordinal(), FormatMode.IfNotSimpleOrRoot);
            if (negated != null) {
                tanNode = negated;
            }
        } else {
            formatter.addToken("*");
            formatter.addTokenAt(ExprTags.tgName, QuadrilateralProperty2.Gamma.ordinal());
        }

        // The γ key stores tanNode. In the non-symbolic case that is the raw angleTerm.
        HashMap<Integer, MathNode> map =
                (sideA != null || sideB != null || angleTerm != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (sideA != null)
                map.put(QuadrilateralProperty2.SideA.ordinal(), sideA);
            if (sideB != null)
                map.put(QuadrilateralProperty2.SideB.ordinal(), sideB);
            if (angleTerm != null)
                map.put(QuadrilateralProperty2.Gamma.ordinal(), tanNode);
        }

        return formatter.build(map);
    }

    /**
     * The a·h = b·h₂ equation with no values substituted.
     */
    public FormatState perimeterFromSidesAndHeights() {
        return perimeterFromSidesAndHeightsWith(null, null, null, null);
    }

    /**
     * Renders a·h = b·h₂: two side-times-height products set equal, with no leading property
     * token. The first side is bound to an empty operator string so nothing comes before it. Note
     * the parameter order (sideA, h1, sideB, h2) against the map keys.
     */
    public FormatState perimeterFromSidesAndHeightsWith(MathNode sideA, MathNode h1, MathNode sideB, MathNode h2) {
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addTokenWith("", QuadrilateralProperty2.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", QuadrilateralProperty2.HeightA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" = ", QuadrilateralProperty2.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", QuadrilateralProperty2.HeightB.ordinal(), FormatMode.IfNotSimpleOrRoot);

        // Each non-null node is keyed to its own side or height ordinal. With all four null the
        // template is built with no substitutions.
        HashMap<Integer, MathNode> map =
                (sideA != null || h1 != null || sideB != null || h2 != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (sideA != null)
                map.put(QuadrilateralProperty2.SideA.ordinal(), sideA);
            if (h1 != null)
                map.put(QuadrilateralProperty2.HeightA.ordinal(), h1);
            if (sideB != null)
                map.put(QuadrilateralProperty2.SideB.ordinal(), sideB);
            if (h2 != null)
                map.put(QuadrilateralProperty2.HeightB.ordinal(), h2);
        }

        return formatter.build(map);
    }

    /**
     * Diagonal from area, other diagonal and γ, with no values substituted.
     */
    public FormatState diagonalFromArea(int targetDiagonal) {
        return diagonalFromAreaWith(targetDiagonal, null, null, null, false);
    }

    /**
     * Renders d = 2P/(other diagonal · sin γ), where the other diagonal is Diagonal2 when
     * targetDiagonal is Diagonal1 and Diagonal1 otherwise. The target itself is never substituted;
     * otherDiagonal is keyed to otherIndex.
     */
    public FormatState diagonalFromAreaWith(int targetDiagonal, MathNode area, MathNode otherDiagonal, MathNode angleTerm, boolean symbolic) {
        int otherIndex =
                ((targetDiagonal == QuadrilateralProperty2.Diagonal1.ordinal())
                        ? QuadrilateralProperty2.Diagonal2
                        : QuadrilateralProperty2.Diagonal1).ordinal();

        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(targetDiagonal));
        formatter.addToken(" = ");
        formatter.addToken(math.ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        // The other diagonal opens the denominator, so the sine factor added next stays inside it
        // until denominatorEnd.
        formatter.addTokenWith(ExprTags.denominatorStart, otherIndex, FormatMode.IfNotSimpleOrRoot);

        MathNode sinNode = angleTerm;
        // The sine handling is the same as in areaFormulaWith. The symbolic path converts degrees
        // to radians, builds a sin node, and uses a non-null negate() result when there is one.
        if (symbolic && angleTerm != null) {
            sinNode = new TrigFunction(TrigFunction.TrigKind.Sin, TrigFunction.degreesToRadians(angleTerm));
            MathNode negated = sinNode.negate();
            formatter.addTokenWith("*", QuadrilateralProperty2.Gamma.ordinal(), FormatMode.IfNotSimpleOrRoot);
            if (negated != null) {
                sinNode = negated;
            }
        } else {
            formatter.addToken("*");
            formatter.addTokenAt(ExprTags.sinName, QuadrilateralProperty2.Gamma.ordinal());
        }
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map =
                (area != null || otherDiagonal != null || angleTerm != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (area != null)
                map.put(QuadrilateralProperty2.Area.ordinal(), area);
            if (otherDiagonal != null)
                map.put(otherIndex, otherDiagonal);
            if (angleTerm != null)
                map.put(QuadrilateralProperty2.Gamma.ordinal(), sinNode);
        }

        return formatter.build(map);
    }

    /**
     * Diagonal from sides and the other diagonal, with no values substituted.
     */
    public FormatState diagonalFromSides(int targetDiagonal) {
        return diagonalFromSidesWith(targetDiagonal, null, null, null);
    }

    /**
     * Renders d = √(2a² + 2b² − d_other²). For a = 3, b = 4 and other diagonal 5 the expression
     * stands for √(18 + 32 − 25) = 5. listedDiagonal is keyed to otherIndex, so it fills the
     * subtracted diagonal, not the target.
     */
    public FormatState diagonalFromSidesWith(int targetDiagonal, MathNode sideA, MathNode sideB, MathNode listedDiagonal) {
        int otherIndex =
                ((targetDiagonal == QuadrilateralProperty2.Diagonal1.ordinal())
                        ? QuadrilateralProperty2.Diagonal2
                        : QuadrilateralProperty2.Diagonal1).ordinal();

        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(targetDiagonal));
        formatter.addToken(" = ");
        // sqrtStart and sqrtEnd enclose the whole difference, so the subtraction happens under the
        // root.
        formatter.addToken(math.ExprTags.sqrtStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addToken("+");
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addTokenWith("-", otherIndex, FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addToken(math.ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> map =
                (sideA != null || listedDiagonal != null || sideB != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (sideA != null)
                map.put(QuadrilateralProperty2.SideA.ordinal(), sideA);
            if (listedDiagonal != null)
                map.put(otherIndex, listedDiagonal);
            if (sideB != null)
                map.put(QuadrilateralProperty2.SideB.ordinal(), sideB);
        }

        return formatter.build(map);
    }

    /**
     * sin γ from area and diagonals, with no values substituted.
     */
    public FormatState gammaFromArea() {
        return gammaFromAreaWith(null, null, null);
    }

    /**
     * Renders sin γ = 2P/(d₁·d₂). The sine name comes before γ's token to form the left side. Only
     * the area and the diagonals can be substituted; γ always stays symbolic here.
     */
    public FormatState gammaFromAreaWith(MathNode area, MathNode d1, MathNode d2) {
        ExpressionFormatter helper = new ExpressionFormatter(model);

        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addToken(math.ExprTags.sinName);
        formatter.addFromToken(termAt(QuadrilateralProperty2.Gamma.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(math.ExprTags.fractionStart);
        formatter.addToken(math.ExprTags.counterStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(math.ExprTags.counterEnd);
        formatter.addTokenWith(math.ExprTags.denominatorStart, QuadrilateralProperty2.Diagonal1.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", QuadrilateralProperty2.Diagonal2.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(math.ExprTags.denominatorEnd);
        formatter.addToken(math.ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map =
                (area != null || d1 != null || d2 != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (area != null)
                map.put(QuadrilateralProperty2.Area.ordinal(), area);
            if (d1 != null)
                map.put(QuadrilateralProperty2.Diagonal1.ordinal(), d1);
            if (d2 != null)
                map.put(QuadrilateralProperty2.Diagonal2.ordinal(), d2);
        }

        return formatter.build(map);
    }

    /**
     * Copies the token for the given property into slot 0 of a new table. The result is the string
     * array from ArithmeticFormatter.formatRoot for that single slot.
     */
    public String[] labelsFor(QuadrilateralProperty2 property) {
        ArgumentTable table = new ArgumentTable();
        table.putCopy(0, termAt(property.ordinal()));
        return new ArithmeticFormatter(table).formatRoot();
    }

    /**
     * Height-indexed fraction with no values substituted.
     */
    public FormatState sideFromHeight(int heightIndex) {
        return sideFromHeightWith(heightIndex, null, null);
    }

    /**
     * Renders termAt(heightIndex) = P/side, where the side is SideA for HeightA and SideB for any
     * other index. Both P and the side are bound in NotDisplay mode, unlike the IfNotSimpleOrRoot
     * bindings in the area formulas.
     */
    public FormatState sideFromHeightWith(int heightIndex, MathNode areaTerm, MathNode sideTerm) {
        int sideIndex = ((heightIndex == QuadrilateralProperty2.HeightA.ordinal()) ? QuadrilateralProperty2.SideA : QuadrilateralProperty2.SideB).ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        sideFromHeightSolution = formatter;
        formatter.addFromToken(termAt(heightIndex));
        formatter.addToken(" = ");
        formatter.addToken(math.ExprTags.fractionStart);
        formatter.addTokenWith(math.ExprTags.counterStart, QuadrilateralProperty2.Area.ordinal(), FormatMode.NotDisplay);
        formatter.addToken(math.ExprTags.counterEnd);
        formatter.addTokenWith(math.ExprTags.denominatorStart, sideIndex, FormatMode.NotDisplay);
        formatter.addToken(math.ExprTags.denominatorEnd);
        formatter.addToken(math.ExprTags.fractionEnd);

        // areaTerm is keyed to Area and sideTerm to the derived side index; the height on the left
        // is never substituted.
        HashMap<Integer, MathNode> map =
                (areaTerm != null || sideTerm != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (areaTerm != null)
                map.put(QuadrilateralProperty2.Area.ordinal(), areaTerm);
            if (sideTerm != null)
                map.put(sideIndex, sideTerm);
        }

        return formatter.build(map);
    }


    /**
     * Perimeter from sides with no values substituted.
     */
    public FormatState perimeterFormula() {
        return perimeterFormulaWith(null, null);
    }

    /**
     * Renders Obw = 2·a + 2·b with the sides in NotDisplay mode. For a = 3 and b = 4 it stands for
     * 6 + 8 = 14.
     */
    public FormatState perimeterFormulaWith(MathNode sideA, MathNode sideB) {
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(QuadrilateralProperty2.Perimeter.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.SideA.ordinal(), FormatMode.NotDisplay);
        formatter.addToken(" + ");
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.SideB.ordinal(), FormatMode.NotDisplay);

        HashMap<Integer, MathNode> map =
                (sideA != null || sideB != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (sideA != null)
                map.put(QuadrilateralProperty2.SideA.ordinal(), sideA);
            if (sideB != null)
                map.put(QuadrilateralProperty2.SideB.ordinal(), sideB);
        }

        return formatter.build(map);
    }

    /**
     * Renders 2·a + 2·b = Obw with no leading property token. Unlike perimeterFormulaWith, the
     * perimeter sits on the right and can itself take a value. There is no no-argument form;
     * passing three nulls gives the plain template.
     */
    public FormatState perimeterEquation(MathNode sideA, MathNode sideB, MathNode perimeter) {
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.SideA.ordinal(), FormatMode.NotDisplay);
        formatter.addToken(" + ");
        formatter.addToken("2");
        formatter.addTokenWith("*", QuadrilateralProperty2.SideB.ordinal(), FormatMode.NotDisplay);
        formatter.addTokenWith(" = ", QuadrilateralProperty2.Perimeter.ordinal(), FormatMode.NotDisplay);

        HashMap<Integer, MathNode> map =
                (sideA != null || sideB != null || perimeter != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (sideA != null)
                map.put(QuadrilateralProperty2.SideA.ordinal(), sideA);
            if (sideB != null)
                map.put(QuadrilateralProperty2.SideB.ordinal(), sideB);
            if (perimeter != null)
                map.put(QuadrilateralProperty2.Perimeter.ordinal(), perimeter);
        }

        return formatter.build(map);
    }

    /**
     * Side-indexed fraction with no values substituted.
     */
    public FormatState heightFromSide(int sideIndex) {
        return heightFromSideWith(sideIndex, null, null);
    }

    /**
     * Renders termAt(sideIndex) = P/height, where the height is HeightA for SideA and HeightB for
     * any other index. It uses the same NotDisplay fraction layout as sideFromHeightWith, with the
     * roles of side and height swapped.
     */
    public FormatState heightFromSideWith(int sideIndex, MathNode areaTerm, MathNode heightTerm) {
        int heightIndex =
                ((sideIndex == QuadrilateralProperty2.SideA.ordinal()) ? QuadrilateralProperty2.HeightA : QuadrilateralProperty2.HeightB).ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        heightFromSideSolution = formatter;
        formatter.addFromToken(termAt(sideIndex));
        formatter.addToken(" = ");
        formatter.addToken(math.ExprTags.fractionStart);
        formatter.addTokenWith(math.ExprTags.counterStart, QuadrilateralProperty2.Area.ordinal(), FormatMode.NotDisplay);
        formatter.addToken(math.ExprTags.counterEnd);
        formatter.addTokenWith(math.ExprTags.denominatorStart, heightIndex, FormatMode.NotDisplay);
        formatter.addToken(math.ExprTags.denominatorEnd);
        formatter.addToken(math.ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map =
                (areaTerm != null || heightTerm != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (areaTerm != null)
                map.put(QuadrilateralProperty2.Area.ordinal(), areaTerm);
            if (heightTerm != null)
                map.put(heightIndex, heightTerm);
        }

        return formatter.build(map);
    }

    /**
     * Side from diagonals and the other side, with no values substituted.
     */
    public FormatState diagonalSum(int omitSide) {
        return diagonalSumWith(omitSide, null, null, null);
    }

    /**
     * Renders the side at omitSide as √((d₁² + d₂² − 2·s²)/2), where s is the other side (SideB
     * when omitSide is SideA, else SideA). For d₁² + d₂² = 50 and s = 4: (50 − 32)/2 = 9, so the
     * side is 3. omittedTerm is keyed to includedSide, so it supplies s, not the side on the left.
     */
    public FormatState diagonalSumWith(int omitSide, MathNode omittedTerm, MathNode d1, MathNode d2) {
        int includedSide = ((omitSide == QuadrilateralProperty2.SideA.ordinal()) ? QuadrilateralProperty2.SideB : QuadrilateralProperty2.SideA).ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(omitSide));
        formatter.addToken(" = ");
        // The root tags wrap the whole fraction, so the division by 2 happens before the square
        // root.
        formatter.addToken(math.ExprTags.sqrtStart);
        formatter.addToken(math.ExprTags.fractionStart);
        formatter.addTokenWith(math.ExprTags.counterStart, QuadrilateralProperty2.Diagonal1.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addTokenWith("+", QuadrilateralProperty2.Diagonal2.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addTokenWith("*", includedSide, FormatMode.IfNotSimpleOrRoot);
        formatter.addSuperscript(2);
        formatter.addToken(math.ExprTags.counterEnd);
        formatter.addToken(math.ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken(math.ExprTags.denominatorEnd);
        formatter.addToken(math.ExprTags.fractionEnd);
        formatter.addToken(math.ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> map =
                (omittedTerm != null || d1 != null || d2 != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (omittedTerm != null)
                map.put(includedSide, omittedTerm);
            if (d1 != null)
                map.put(QuadrilateralProperty2.Diagonal1.ordinal(), d1);
            if (d2 != null)
                map.put(QuadrilateralProperty2.Diagonal2.ordinal(), d2);
        }

        return formatter.build(map);
    }


    /**
     * Side from perimeter and the other side, with no values substituted.
     */
    public FormatState sideFromPerimeter(int omitSide) {
        return sideFromPerimeterWith(omitSide, null, null);
    }

    /**
     * Renders the side at omitSide as (Obw − 2·s)/2, where s is the other side chosen as in
     * diagonalSumWith. For Obw = 14 and s = 4 the expression stands for (14 − 8)/2 = 3. otherSide
     * is keyed to includedSide.
     */
    public FormatState sideFromPerimeterWith(int omitSide, MathNode perimeter, MathNode otherSide) {
        int includedSide = ((omitSide == QuadrilateralProperty2.SideA.ordinal()) ? QuadrilateralProperty2.SideB : QuadrilateralProperty2.SideA).ordinal();
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        formatter.addFromToken(termAt(omitSide));
        formatter.addToken(" = ");
        formatter.addToken(math.ExprTags.fractionStart);
        formatter.addTokenWith(math.ExprTags.counterStart, QuadrilateralProperty2.Perimeter.ordinal(), FormatMode.NotDisplay);
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addTokenWith("*", includedSide, FormatMode.NotDisplay);
        formatter.addToken(math.ExprTags.counterEnd);
        formatter.addToken(math.ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken(math.ExprTags.denominatorEnd);
        formatter.addToken(math.ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map =
                (perimeter != null || otherSide != null)
                        ? new HashMap<>()
                        : null;
        if (map != null) {
            if (perimeter != null)
                map.put(QuadrilateralProperty2.Perimeter.ordinal(), perimeter);
            if (otherSide != null)
                map.put(includedSide, otherSide);
        }

        return formatter.build(map);
    }

    /**
     * Uses sumOfSquaresDiagonalsWith with all nulls, so build() gets a null map and renders the
     * bare equation.
     */
    public FormatState sumOfSquaresDiagonals() {
        return sumOfSquaresDiagonalsWith(null, null, null, null);
    }
}
