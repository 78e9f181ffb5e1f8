/*
 * Builds display formulas for a trapezoid with longer base a, shorter base b, legs c and d, height
 * h, area P, perimeter Obw, two diagonals, base angles α and β, and base segments x and y.
 * createVariables gives each QuadrilateralProperty ordinal its symbol, color and measure kind.
 * labelsByVariable gives the same ordinals their descriptive labels, so the two tables share keys.
 * Each formula method appends literal text and variable slots to an ExpressionBuilder over the
 * inherited model, then calls build with a map from property ordinal to any MathNode values
 * supplied. Each ...Default method calls its partner with every value null.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;

/**
 * Extends ExpressionFormatter, from which model and termAt come; every formula here starts with
 * addFromToken(termAt(ordinal)) to write the left-hand symbol. Throughout, addTokenWith pairs a
 * leading text (an operator, bracket or structural tag) with the variable slot that follows it.
 */
public class TrapezoidFormulas2 extends ExpressionFormatter {

    /**
     * Holds the builder made by the latest areaFromBases call; it is replaced on every call, so it
     * only ever holds that formula's tokens.
     */
    private ExpressionBuilder areaBuilder;

    /**
     * Filled lazily by perimeterFromSides on its first call and then kept; while it is non-null
     * perimeterFromSides uses it as is, including one a subclass may have set, since the field is
     * protected.
     */
    protected ExpressionBuilder perimeterBuilder;

    /**
     * Holds the builder made by the latest heightFromAreaAndBases call; like areaBuilder it is
     * rebuilt from scratch each time.
     */
    private ExpressionBuilder heightBuilder;

    /**
     * Every builder reads its symbols from this table, so it should hold entries for the ordinals
     * used below, as createVariables provides.
     */
    public TrapezoidFormulas2(ArgumentTable model) {
        this.model = model;
    }

    /**
     * Default set-up with a fresh variable table from createVariables.
     */
    public TrapezoidFormulas2() {
        this(createVariables());
    }

    /**
     * Maps each QuadrilateralProperty ordinal to a translated descriptive label, in the same order
     * createVariables registers them; the raw LinkedHashMap keeps that insertion order for callers
     * that iterate it.
     */
    public static LinkedHashMap labelsByVariable() {
        LinkedHashMap ret = new LinkedHashMap();
        ret.put(QuadrilateralProperty.SideA.ordinal(), Messages.translate("Dłuższa podstawa"));
        ret.put(QuadrilateralProperty.SideB.ordinal(), Messages.translate("Krótsza podstawa"));
        ret.put(QuadrilateralProperty.SideC.ordinal(), Messages.translate("Ramię I"));
        ret.put(QuadrilateralProperty.SideD.ordinal(), Messages.translate("Ramię II"));
        ret.put(QuadrilateralProperty.Height.ordinal(), Messages.translate("Wysokość"));
        ret.put(QuadrilateralProperty.Area.ordinal(), Messages.translate("Pole"));
        ret.put(QuadrilateralProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
        ret.put(QuadrilateralProperty.Diagonal1.ordinal(), Messages.translate("Przekątna I"));
        ret.put(QuadrilateralProperty.Diagonal2.ordinal(), Messages.translate("Przekątna II"));
        // Alpha and Beta are the two angles at the longer base, beside leg I (c) and leg II (d)
        // respectively, matching the roles documented on segmentXFromAngles.
        ret.put(QuadrilateralProperty.Alpha.ordinal(), Messages.translate("Kąt między dłuższą podstawą a ramieniem I"));
        ret.put(QuadrilateralProperty.Beta.ordinal(), Messages.translate("Kąt między dłuższą podstawą a ramieniem II"));
        ret.put(QuadrilateralProperty.SegmentX.ordinal(), Messages.translate("Odcinek I"));
        ret.put(QuadrilateralProperty.SegmentY.ordinal(), Messages.translate("Odcinek II"));
        return ret;

    }

    /**
     * Registers, for each property ordinal, one translated symbol, a display color and a
     * MeasureKind (Side, Area or Angle); these ordinals are the keys every formula method later
     * passes to addTokenWith and puts in its substitution map.
     */
    public static ArgumentTable createVariables() {
        ArgumentTable ret = new ArgumentTable();
        ret.putTokensWithDefault(QuadrilateralProperty.SideA.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        ret.putTokensWithDefault(QuadrilateralProperty.SideB.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);

        ret.putTokensWithDefault(QuadrilateralProperty.SideC.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.orangeColor(), MeasureKind.Side);
        ret.putTokensWithDefault(QuadrilateralProperty.SideD.ordinal(), new String[]{Messages.translate("d")}, ColorPalette.orangeColor(), MeasureKind.Side);
        ret.putTokensWithDefault(QuadrilateralProperty.Height.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);

        ret.putTokensWithDefault(QuadrilateralProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        ret.putTokensWithDefault(QuadrilateralProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        ret.putTokensWithDefault(QuadrilateralProperty.Diagonal1.ordinal(), new String[]{Messages.translate("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        ret.putTokensWithDefault(QuadrilateralProperty.Diagonal2.ordinal(), new String[]{Messages.translate("d₂")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);

        ret.putTokensWithDefault(QuadrilateralProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        ret.putTokensWithDefault(QuadrilateralProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        ret.putTokensWithDefault(QuadrilateralProperty.SegmentX.ordinal(), new String[]{Messages.translate("x")}, ColorPalette.orangeColor(), MeasureKind.Side);
        ret.putTokensWithDefault(QuadrilateralProperty.SegmentY.ordinal(), new String[]{Messages.translate("y")}, ColorPalette.orangeColor(), MeasureKind.Side);
        return ret;
    }

    /**
     * Symbols-only form of the area formula built from perimeter, height and legs.
     */
    public FormatState areaFromHeightAndSidesDefault() {
        return areaFromHeightAndSides(null, null, null, null);
    }

    /**
     * Writes P = h*(Obw - c - d)/2: the two bases sum to the perimeter minus both legs, so this is
     * the base-mean area formula rewritten. Example: Obw = 24, c = d = 5, h = 3 gives 3*(24 -
     * 10)/2 = 21.
     */
    public FormatState areaFromHeightAndSides(MathNode perimeter, MathNode height, MathNode sideC , MathNode sideD) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(QuadrilateralProperty.Area.ordinal()));
        builder.addToken(" = ");
        // Structural tags must nest as fraction start, numerator start/end, denominator start/end,
        // fraction end; here the numerator spans h times the whole bracket.
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        // The opening bracket is emitted as the lead text of the Obw slot, so the bracket and the
        // perimeter are written together.
        builder.addTokenWith("(", QuadrilateralProperty.Perimeter.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addTokenWith(" - ", QuadrilateralProperty.SideC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" - ", QuadrilateralProperty.SideD.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("2");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // The map stays null when no value was supplied; otherwise only non-null arguments get
        // entries, keyed by the same ordinals as the slots above, so any slot whose argument was
        // null has no entry.
        HashMap<Integer, MathNode> substitutions;
        if (perimeter == null && height == null && sideC == null && sideD == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (perimeter != null) {
                substitutions.put(QuadrilateralProperty.Perimeter.ordinal(), perimeter);
            }
            if (height != null) {
                substitutions.put(QuadrilateralProperty.Height.ordinal(), height);
            }
            if (sideC != null) {
                substitutions.put(QuadrilateralProperty.SideC.ordinal(), sideC);
            }
            if (sideD != null) {
                substitutions.put(QuadrilateralProperty.SideD.ordinal(), sideD);
            }
        }
        return builder.build(substitutions);
    }

    /**
     * Writes P = (a + b)/2 * h and keeps the builder in areaBuilder. Example: a = 10, b = 4, h = 3
     * gives 14/2*3 = 21.
     */
    public FormatState areaFromBases(MathNode a, MathNode b, MathNode h) {
        areaBuilder = new ExpressionBuilder(model);
        areaBuilder.addFromToken(termAt(QuadrilateralProperty.Area.ordinal()));
        areaBuilder.addToken(" = ");
        areaBuilder.addToken(ExprTags.fractionStart);
        areaBuilder.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.SideA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        areaBuilder.addTokenWith(" + ", QuadrilateralProperty.SideB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        areaBuilder.addToken(ExprTags.counterEnd);
        areaBuilder.addToken(ExprTags.denominatorStart);
        areaBuilder.addToken("2");
        areaBuilder.addToken(ExprTags.denominatorEnd);
        areaBuilder.addToken(ExprTags.fractionEnd);
        // The height factor comes after fractionEnd, so it multiplies the whole mean of the bases
        // instead of joining the denominator.
        areaBuilder.addTokenWith("*", QuadrilateralProperty.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> substitutions;
        // Same convention as the other formulas: null for no values, otherwise an entry only for
        // each argument actually given.
        if (a == null && b == null && h == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (a != null) {
                substitutions.put(QuadrilateralProperty.SideA.ordinal(), a);
            }
            if (b != null) {
                substitutions.put(QuadrilateralProperty.SideB.ordinal(), b);
            }
            if (h != null) {
                substitutions.put(QuadrilateralProperty.Height.ordinal(), h);
            }
        }
        return areaBuilder.build(substitutions);
    }

    public FormatState areaFromBasesDefault() {
        return areaFromBases(null, null, null);
    }

    public FormatState heightFromAreaAndBasesDefault() {
        return heightFromAreaAndBases(null, null, null);
    }

    /**
     * Writes h = 2P/(a + b), the area formula solved for h, and keeps the builder in
     * heightBuilder. Example: P = 21, a = 10, b = 4 gives 42/14 = 3.
     */
    public FormatState heightFromAreaAndBases(MathNode P, MathNode a, MathNode b) {
        heightBuilder = new ExpressionBuilder(model);
        heightBuilder.addFromToken(termAt(QuadrilateralProperty.Height.ordinal()));
        heightBuilder.addToken(" = ");
        heightBuilder.addToken(ExprTags.fractionStart);
        heightBuilder.addToken(ExprTags.counterStart);
        heightBuilder.addToken("2");
        heightBuilder.addTokenWith("*", QuadrilateralProperty.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        heightBuilder.addToken(ExprTags.counterEnd);

        // Side a takes denominatorStart as its lead text, so the sum a + b makes up the whole
        // denominator.
        heightBuilder.addTokenWith(ExprTags.denominatorStart, QuadrilateralProperty.SideA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        heightBuilder.addTokenWith(" + ", QuadrilateralProperty.SideB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        heightBuilder.addToken(ExprTags.denominatorEnd);

        heightBuilder.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> substitutions;
        // The parameters come in the order P, a, b, but each value is keyed by its own property,
        // so the order of the checks does not matter.
        if (a == null && b == null && P == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (a != null) {
                substitutions.put(QuadrilateralProperty.SideA.ordinal(), a);
            }
            if (b != null) {
                substitutions.put(QuadrilateralProperty.SideB.ordinal(), b);
            }
            if (P != null) {
                substitutions.put(QuadrilateralProperty.Area.ordinal(), P);
            }
        }
        return heightBuilder.build(substitutions);
    }

    /**
     * Symbols-only form of heightFromAreaPerimeterSides.
     */
    public FormatState heightFromAreaAndSidesDefault( ) {

        return heightFromAreaPerimeterSides(null, null, null, null);
    }

    /**
     * Writes h = 2P/(Obw - c - d); the parameters named a and b are put under SideC and SideD, the
     * legs, not the bases. Example: P = 21, Obw = 24, c = d = 5 gives 42/(24 - 10) = 3.
     */
    public FormatState heightFromAreaPerimeterSides(MathNode obw, MathNode P, MathNode a, MathNode b) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(QuadrilateralProperty.Height.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("2");
        builder.addTokenWith("*", QuadrilateralProperty.Area.ordinal(),  FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        // The denominator opens with the perimeter slot, and both legs are then subtracted inside
        // the same denominator.
        builder.addTokenWith(ExprTags.denominatorStart,  QuadrilateralProperty.Perimeter.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addTokenWith(" - ", QuadrilateralProperty.SideC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" - ", QuadrilateralProperty.SideD.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> substitutions;
        if (obw == null && P == null && a == null && b == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (obw != null) {
                substitutions.put(QuadrilateralProperty.Perimeter.ordinal(), obw);
            }
            if (P != null) {
                substitutions.put(QuadrilateralProperty.Area.ordinal(), P);
            }
            if (a != null) {
                substitutions.put(QuadrilateralProperty.SideC.ordinal(), a);
            }
            if (b != null) {
                substitutions.put(QuadrilateralProperty.SideD.ordinal(), b);
            }
        }
        return builder.build(substitutions);
    }

    /**
     * sidePos picks which leg is computed; the remaining values are left out.
     */
    public FormatState sideFromPerimeterDefault(int sidePos) {
        return sideFromPerimeterAndArea( sidePos, null, null, null, null);
    }

    /**
     * @param sidePos - leg to compute (SideC or SideD)
     * @param sideOpposite - the other leg, subtracted from the perimeter together with 2P/h
     */
    public FormatState sideFromPerimeterAndArea(int sidePos,  MathNode perimeter, MathNode P, MathNode h, MathNode sideOpposite) {
        // Any sidePos other than SideC's ordinal selects SideC as the other leg, so passing SideD
        // subtracts c, and passing SideC subtracts d.
        int oppositePos = (sidePos == QuadrilateralProperty.SideC.ordinal()) ? QuadrilateralProperty.SideD.ordinal() : QuadrilateralProperty.SideC.ordinal();
        ExpressionBuilder builder = new ExpressionBuilder(model);

        // Writes c = Obw - 2P/h - d: the bases sum to 2P/h, so the perimeter minus that sum and
        // the other leg leaves this leg. Example: Obw = 24, P = 21, h = 3, d = 5 gives 24 - 14 - 5
        // = 5.
        builder.addFromToken(termAt(sidePos));
        builder.addTokenWith(" = ", QuadrilateralProperty.Perimeter.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(" - ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("2");
        builder.addTokenWith("*",  QuadrilateralProperty.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        // h takes denominatorStart as its lead text, so h alone forms the denominator and the
        // other leg is subtracted after the fraction closes.
        builder.addTokenWith(ExprTags.denominatorStart, QuadrilateralProperty.Height.ordinal(),  FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        builder.addTokenWith(" - ", oppositePos, FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> substitutions;
        if (perimeter == null && P == null && h == null && sideOpposite == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (perimeter != null) {
                substitutions.put(QuadrilateralProperty.Perimeter.ordinal(), perimeter);
            }
            if (P != null) {
                substitutions.put(QuadrilateralProperty.Area.ordinal(), P);
            }
            if (h != null) {
                substitutions.put(QuadrilateralProperty.Height.ordinal(), h);
            }
            if (sideOpposite != null) {
                // The other leg's value is keyed by oppositePos, so it fills the last slot added
                // above, whichever leg that turned out to be.
                substitutions.put(oppositePos, sideOpposite);
            }
        }
        return builder.build(substitutions);
    }

     /**
      * Symbols-only form of perimeterFromAreaHeightAndSides.
      */
     public FormatState perimeterFromAreaHeightDefault() {
        return perimeterFromAreaHeightAndSides(null, null, null, null);
     }

     /**
      * Writes Obw = 2P/h + c + d; the parameters named b and c go under SideC and SideD, the legs.
      * Example: P = 21, h = 3, c = d = 5 gives 14 + 5 + 5 = 24.
      */
     public FormatState perimeterFromAreaHeightAndSides(MathNode P, MathNode h, MathNode b, MathNode c) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(QuadrilateralProperty.Perimeter.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("2");
        builder.addTokenWith("*",  QuadrilateralProperty.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart,  QuadrilateralProperty.Height.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // Both legs are appended after fractionEnd, so they are added to the fraction rather than
        // placed inside its denominator.
        builder.addTokenWith(" + ",  QuadrilateralProperty.SideC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" + ",  QuadrilateralProperty.SideD.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> substitutions;
        if (P == null && h == null && b == null && c == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (P != null) {
                substitutions.put(QuadrilateralProperty.Area.ordinal(), P);
            }
            if (h != null) {
                substitutions.put(QuadrilateralProperty.Height.ordinal(), h);
            }
            if (b != null) {
                substitutions.put(QuadrilateralProperty.SideC.ordinal(), b);
            }
            if (c != null) {
                substitutions.put(QuadrilateralProperty.SideD.ordinal(), c);
            }
        }
        return builder.build(substitutions);
     }



     /**
      * Symbols-only form of perimeterFromSides.
      */
     public FormatState perimeterFromSidesDefault() {
        return perimeterFromSides(null, null, null, null);

    }

    /**
     * Writes Obw = a + b + c + d; with 10, 4, 5, 5 it gives 24. Only the substitution map varies
     * from one call to the next.
     */
    public FormatState perimeterFromSides(MathNode a, MathNode b, MathNode c, MathNode d) {
        // the expression is built once and reused for later calls
        if( perimeterBuilder==null) {
            perimeterBuilder = new ExpressionBuilder(model);
            perimeterBuilder.addFromToken(termAt(QuadrilateralProperty.Perimeter.ordinal()));
            // Side a takes " = " as its lead text, joining the left-hand symbol directly to the
            // first term of the sum.
            perimeterBuilder.addTokenWith(" = ", QuadrilateralProperty.SideA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

            perimeterBuilder.addTokenWith(" + ", QuadrilateralProperty.SideB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
            perimeterBuilder.addTokenWith(" + ", QuadrilateralProperty.SideC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
            perimeterBuilder.addTokenWith(" + ", QuadrilateralProperty.SideD.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        }
        HashMap<Integer, MathNode> substitutions;
        if (a == null && b == null && c == null && d == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (a != null) {
                substitutions.put(QuadrilateralProperty.SideA.ordinal(), a);
            }
            if (b != null) {
                substitutions.put(QuadrilateralProperty.SideB.ordinal(), b);
            }
            if (c != null) {
                substitutions.put(QuadrilateralProperty.SideC.ordinal(), c);
            }
            if (d != null) {
                substitutions.put(QuadrilateralProperty.SideD.ordinal(), d);
            }
        }
        return perimeterBuilder.build(substitutions);
    }

     /**
      * Symbols-only form of baseOrSegmentFormula for the given base or segment.
      */
     public FormatState baseOrSegmentFormulaDefault(int segment_pos) {
        return baseOrSegmentFormula(segment_pos, null, null, null);
     }

    /**
     *
     * @param segment_pos        - szukany bok lub odcinek
     */
     public FormatState baseOrSegmentFormula(int segment_pos, MathNode sideA, MathNode x, MathNode y) {
         QuadrilateralProperty property1 = null;
         QuadrilateralProperty property2 = null;
         QuadrilateralProperty property3 = null;
         String plusMinus = " - ";
         // segment_pos must be the ordinal of SideA, SideB, SegmentX or SegmentY; an out-of-range
         // value fails at values(), and any other property leaves the three locals null so
         // property1.ordinal() throws NullPointerException.
         QuadrilateralProperty sought =  QuadrilateralProperty.values()[segment_pos];
         switch (sought) {
            case SideA:
                property1 = QuadrilateralProperty.SideB;
                plusMinus = " + ";
                property2 = QuadrilateralProperty.SegmentX;
                property3 = QuadrilateralProperty.SegmentY;
                break;
            case SideB:
                property1 = QuadrilateralProperty.SideA;
                property2 = QuadrilateralProperty.SegmentX;
                property3 = QuadrilateralProperty.SegmentY;
                break;
            case SegmentX:
                property1 = QuadrilateralProperty.SideA;
                property2 = QuadrilateralProperty.SideB;
                property3 = QuadrilateralProperty.SegmentY;
                break;
            case SegmentY:
                property1 = QuadrilateralProperty.SideA;
                property2 = QuadrilateralProperty.SideB;
                property3 = QuadrilateralProperty.SegmentX;
                break;

        }

        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(segment_pos));
        // The three slots appear in the order property1, property2, property3 chosen by the
        // switch, with the sought part always absent from the right side.
        builder.addTokenWith(" = ", property1.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(plusMinus,   property2.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(plusMinus,   property3.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> substitutions;
        // The argument names do not follow the roles: sideA, x and y fill property1, property2 and
        // property3, which are b, x, y when a is sought and a, b, y when x is sought.
        if (sideA == null && x == null && y == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (sideA != null) {
                substitutions.put(property1.ordinal(), sideA);
            }
            if (x != null) {
                substitutions.put(property2.ordinal(), x);
            }
            if (y != null) {
                substitutions.put(property3.ordinal(), y);
            }
        }
        return builder.build(substitutions);
    }

    /**
     * Symbols-only form of segmentXFromAngles.
     */
    public FormatState segmentXDefault() {
        return segmentXFromAngles(null, null, null, null);
    }

   /**
     * x = ( a - b ) * tgβ / ( tgα + tgβ )
     * @param sideA - podstawa a (dłuższa)
     * @param sideB - podstawa b (krótsza)
     * @param alpha - kąt przy podstawie a, leżący przy ramieniu c
     * @param beta  - kąt przy podstawie a, leżący przy ramieniu d
     */
    public FormatState segmentXFromAngles(MathNode sideA, MathNode sideB, MathNode alpha, MathNode beta) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(QuadrilateralProperty.SegmentX.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addTokenWith("(", QuadrilateralProperty.SideA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" - ", QuadrilateralProperty.SideB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addToken(" * ");
        // tgName is the lead text of the angle slot, so the tangent function name and its angle
        // are emitted together.
        builder.addTokenWith(ExprTags.tgName, QuadrilateralProperty.Beta.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addTokenWith(ExprTags.tgName, QuadrilateralProperty.Alpha.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(" + ");
        builder.addTokenWith(ExprTags.tgName, QuadrilateralProperty.Beta.ordinal(),  FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> substitutions;
        if (sideA == null && sideB == null && alpha == null && beta == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (sideA != null) {
                substitutions.put(QuadrilateralProperty.SideA.ordinal(), sideA);
            }
            if (sideB != null) {
                substitutions.put(QuadrilateralProperty.SideB.ordinal(), sideB);
            }
            if (alpha != null) {
                substitutions.put(QuadrilateralProperty.Alpha.ordinal(), alpha);
            }
            if (beta != null) {
                substitutions.put(QuadrilateralProperty.Beta.ordinal(), beta);
            }
        }
        return builder.build(substitutions);
    }

    /**
     * Symbols-only form of segmentXFromSides.
     */
    public FormatState segmentXDefaultSides( ) {
        return segmentXFromSides(null, null, null, null);

    }

    /**
     *
     *
     * @param sideA - dłuższa baza
     * @param sideB - krótsza baza
     * @param sideC - ramię
     * @param sideD - drugie ramię
     */
    public FormatState segmentXFromSides(MathNode sideA, MathNode sideB, MathNode sideC, MathNode sideD) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(QuadrilateralProperty.SegmentX.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addTokenWith("(", QuadrilateralProperty.SideA.ordinal(),  FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" - ",  QuadrilateralProperty.SideB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(")");
        // powStart and powEnd wrap the exponent 2 and apply it to the bracket closed just before.
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addTokenWith(" + ", QuadrilateralProperty.SideC.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addTokenWith(" - ",  QuadrilateralProperty.SideD.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        // The 2 is written directly before the bracket, giving 2(a - b) as an implied product; a
        // and b each get a second slot here under the same keys as in the numerator.
        builder.addToken("2");
        builder.addTokenWith("(", QuadrilateralProperty.SideA.ordinal(),  FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" - ",  QuadrilateralProperty.SideB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> substitutions;
        if (sideA == null && sideB == null && sideC == null && sideD == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (sideA != null) {
                substitutions.put(QuadrilateralProperty.SideA.ordinal(), sideA);
            }
            if (sideB != null) {
                substitutions.put(QuadrilateralProperty.SideB.ordinal(), sideB);
            }
            if (sideC != null) {
                substitutions.put(QuadrilateralProperty.SideC.ordinal(), sideC);
            }
            if (sideD != null) {
                substitutions.put(QuadrilateralProperty.SideD.ordinal(), sideD);
            }
        }
        return builder.build(substitutions);
    }

    /**
     *
     * @param index - numer boku do obliczenia
     */
    public FormatState oppositeSideFormulaDefault(int index) {
        return oppositeSideFormula(index, null, null, null);
    }


    /**
     * Solves the area formula for one base: b = 2P/h - a or a = 2P/h - b. Example: P = 21, h = 3,
     * a = 10 gives 14 - 10 = 4.
     */
    public FormatState oppositeSideFormula(int index, MathNode area, MathNode height, MathNode other) {
        int sideA = QuadrilateralProperty.SideA.ordinal();
        // The local sideA ends up as the other base: SideB when index is SideA, otherwise SideA,
        // so any index besides SideA (including SideB) subtracts a.
        sideA = (index == sideA) ? QuadrilateralProperty.SideB.ordinal() :  QuadrilateralProperty.SideA.ordinal();
        ExpressionBuilder builder = new ExpressionBuilder(model);

        builder.addFromToken(termAt(index));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("2");
        builder.addTokenWith("*",
                QuadrilateralProperty.Area.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart,  QuadrilateralProperty.Height.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // The other base comes after fractionEnd, so it is subtracted from 2P/h rather than from
        // the denominator.
        builder.addTokenWith(" - ",  sideA, FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> substitutions;
        if (area == null && height == null && other == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (area != null) {
                substitutions.put(QuadrilateralProperty.Area.ordinal(), area);
            }
            if (height != null) {
                substitutions.put(QuadrilateralProperty.Height.ordinal(), height);
            }
            if (other != null) {
                // other is keyed by the other base's ordinal chosen above, so it fills the
                // subtracted slot.
                substitutions.put(sideA, other);
            }
        }
        return builder.build(substitutions);
    }

    /**
     * Symbols-only form of sideFromSides for the given side.
     */
    public FormatState sideFromSidesDefault(int index) {
        return sideFromSides(index, null, null, null, null);
    }


    /**
     *
     * @param sidesIndex - numer boku do obliczenia
     */
    public FormatState sideFromSides(int sidesIndex, MathNode perimeter, MathNode a, MathNode b, MathNode c) {
        // sidesIndex must be one of the four side ordinals; an out-of-range value fails at
        // values(), and any other property leaves the locals null so the later ordinal() call
        // throws NullPointerException.
        QuadrilateralProperty searched =  QuadrilateralProperty.values()[sidesIndex];

        // These locals are slot holders despite their names: they hold the first, second and third
        // remaining sides, for example SideA, SideB and SideC when SideD is sought.
        QuadrilateralProperty sideA = null;
        QuadrilateralProperty sideC = null;
        QuadrilateralProperty sideD = null;
        switch (searched) {
            case SideA:
                sideA = QuadrilateralProperty.SideB;
                sideC = QuadrilateralProperty.SideC;
                sideD = QuadrilateralProperty.SideD;
                break;
            case SideB:
                sideA = QuadrilateralProperty.SideA;
                sideC = QuadrilateralProperty.SideC;
                sideD = QuadrilateralProperty.SideD;
                break;
            case SideC:
                sideA = QuadrilateralProperty.SideA;
                sideC = QuadrilateralProperty.SideB;
                sideD = QuadrilateralProperty.SideD;
                break;
            case SideD:
                sideA = QuadrilateralProperty.SideA;
                sideC = QuadrilateralProperty.SideB;
                sideD = QuadrilateralProperty.SideC;
                break;

        }
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(sidesIndex));
        builder.addTokenWith(" = ", QuadrilateralProperty.Perimeter.ordinal(),  FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" - ", sideA.ordinal(),  FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" - ", sideC.ordinal(),  FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" - ", sideD.ordinal(),  FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> substitutions;
        if (perimeter == null && a == null && b == null && c == null) {
            substitutions = null;
        } else {
            substitutions = new HashMap<Integer, MathNode>();
            if (perimeter != null) {
                substitutions.put(QuadrilateralProperty.Perimeter.ordinal(), perimeter);
            }
            // a, b and c fill those three slots in order, not the properties that share their
            // names.
            if (a != null) {
                substitutions.put(sideA.ordinal(), a);
            }
            if (b != null) {
                substitutions.put(sideC.ordinal(), b);
            }
            if (c != null) {
                substitutions.put(sideD.ordinal(), c);
            }
        }
        return builder.build(substitutions);

    }

}
