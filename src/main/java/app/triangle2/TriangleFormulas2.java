/*
 * Builds the display equations for solving a right triangle whose right angle sits at the vertex
 * named by a TriangleProperty (Gamma, Beta or Alpha). It also provides static helpers that set up
 * or copy the labelled argument tables those equations read. The constructor maps the chosen
 * vertex onto role fields: hypotenuse, two legs, two acute angles, and the altitude and median
 * onto the hypotenuse. Each formula method writes tokens through an ExpressionFormatter that
 * refers to slots by the ordinal of those roles, so one method serves all three layouts. Optional
 * MathNode arguments, when non-null, are collected into a slot-to-value map that is passed to
 * build; the Default variants pass nulls, which leaves that map null.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan;
import math.MathNode;
import math.MathUtils;
import math.TrigFunction;

/**
 * Formula set for a right triangle. The role fields decide which sides and angles act as
 * hypotenuse, legs and acute angles, so every formula works on role ordinals rather than on fixed
 * letters. Two formatters, segmentEquation and pythagoreanEquation, are built once and then
 * reused. The other formatter fields are replaced on each call of the method that writes them.
 */
@SuppressWarnings({"WeakerAccess"})
public class TriangleFormulas2 extends TriangleFormulas4 {

    // The two acute angles, set by the constructor from the right-angle vertex. For the Gamma
    // layout they are Alpha and Beta, for Beta they are Alpha and Gamma, and for Alpha they are
    // Beta and Gamma. Several methods choose the other angle by comparing an index with angleA.
    private TriangleProperty angleA;
    private TriangleProperty angleB;
    // Altitude dropped onto the hypotenuse and median to the hypotenuse. They are HeightC and
    // MedianC for Gamma, HeightB and MedianB for Beta, and HeightA and MedianA for Alpha.
    private TriangleProperty altitudeC;
    private TriangleProperty medianC;
    // Holds the formatter last built by sideByTrigRelation; each call replaces it with a new one.
    private ExpressionFormatter trigEquation;
    // Vertex holding the right angle. heightBaseSide branches on it through getType.
    private TriangleProperty type;
    // Medians to the two legs, assigned by the constructor in side-letter order after the median
    // to the hypotenuse is taken out.
    private TriangleProperty medianA;
    // Built on the first call to pythagoreanFormula and reused afterwards, so it keeps the leg and
    // hypotenuse ordinals that were current at that first call.
    private ExpressionFormatter pythagoreanEquation;
    // Cached by legSquaresEquation in the same way. Changing the legs through setLegA or setLegB
    // after the first call does not rebuild it.
    private ExpressionFormatter segmentEquation;
    private TriangleProperty hypotenuse;
    // Shared by legProjection and legDifference; whichever of them ran last leaves its formatter
    // here.
    private ExpressionFormatter projectionEquation;
    // The two legs. legA is the lower-lettered non-hypotenuse side: SideA for Gamma and Beta,
    // SideB for Alpha. Many methods pick the other leg by comparing an index with legA, so any
    // index other than legA selects legA as the partner.
    private TriangleProperty legA;
    private TriangleProperty legB;
    private TriangleProperty medianB;
    // These three hold the formatters last built by trigRelation, trigFunction and
    // complementAngle; each call replaces its own field.
    private ExpressionFormatter trigRelationEquation;
    private ExpressionFormatter trigFunctionEquation;
    private ExpressionFormatter complementEquation;

    // Defaults the right angle to Gamma, so the hypotenuse is SideC, the legs are SideA and SideB,
    // and the acute angles are Alpha and Beta.
    public TriangleFormulas2(ArgumentTable known) {
        this(TriangleProperty.Gamma, known);
    }

    public static LinkedHashMap<Integer, String> describeLabels(TriangleProperty type) {
        LinkedHashMap<Integer, String> angleLabels = new LinkedHashMap<>();
        if (type == TriangleProperty.Gamma) {
            // Gamma layout: SideA and SideB are the legs, SideC is across the right angle, and the
            // height label goes on HeightC, the altitude onto SideC.
            angleLabels.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przyprostok\u0105tna") + " I");
            angleLabels.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przyprostok\u0105tna") + " II");
            angleLabels.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przeciwprostok\u0105tna"));
            angleLabels.put(TriangleProperty.HeightC.ordinal(), Messages.translate("Wysoko\u015b\u0107"));
            angleLabels.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            angleLabels.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obw\u00F3d"));
            angleLabels.put(TriangleProperty.Alpha.ordinal(), Messages.translate("K\u0105t I"));
            angleLabels.put(TriangleProperty.Beta.ordinal(), Messages.translate("K\u0105t II"));
            angleLabels.put(TriangleProperty.MedianA.ordinal(), Messages.translate("\u015Arodkowa przyprostok\u0105tnej") + " I");
            angleLabels.put(TriangleProperty.MedianB.ordinal(), Messages.translate("\u015Arodkowa przyprostok\u0105tnej") + " II");
            angleLabels.put(TriangleProperty.MedianC.ordinal(), Messages.translate("\u015Arodkowa przeciwprostok\u0105tnej"));
            angleLabels.put(TriangleProperty.SideCSegmentToSideA.ordinal(), Messages.translate("Odcinek") + " I");
            angleLabels.put(TriangleProperty.SideCSegmentToSideB.ordinal(), Messages.translate("Odcinek") + " II");
        } else if (type == TriangleProperty.Beta) {
            angleLabels.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przyprostok\u0105tna") + " I");
            angleLabels.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przyprostok\u0105tna") + " II");
            angleLabels.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przeciwprostok\u0105tna"));
            angleLabels.put(TriangleProperty.HeightB.ordinal(), Messages.translate("Wysoko\u015b\u0107"));
            angleLabels.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            angleLabels.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obw\u00F3d"));
            angleLabels.put(TriangleProperty.Alpha.ordinal(), Messages.translate("K\u0105t I"));
            angleLabels.put(TriangleProperty.Gamma.ordinal(), Messages.translate("K\u0105t II"));
            angleLabels.put(TriangleProperty.MedianA.ordinal(), Messages.translate("\u015Arodkowa przyprostok\u0105tnej") + " I");
            angleLabels.put(TriangleProperty.MedianC.ordinal(), Messages.translate("\u015Arodkowa przyprostok\u0105tnej") + " II");
            angleLabels.put(TriangleProperty.MedianB.ordinal(), Messages.translate("\u015Arodkowa przeciwprostok\u0105tnej"));
        } else if (type == TriangleProperty.Alpha) {
            angleLabels.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przyprostok\u0105tna") + " I");
            angleLabels.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przyprostok\u0105tna") + " II");
            angleLabels.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przeciwprostok\u0105tna"));
            angleLabels.put(TriangleProperty.HeightA.ordinal(), Messages.translate("Wysoko\u015b\u0107"));
            angleLabels.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            angleLabels.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obw\u00F3d"));
            angleLabels.put(TriangleProperty.Beta.ordinal(), Messages.translate("K\u0105t I"));
            angleLabels.put(TriangleProperty.Gamma.ordinal(), Messages.translate("K\u0105t II"));
            angleLabels.put(TriangleProperty.MedianB.ordinal(), Messages.translate("\u015Arodkowa przyprostok\u0105tnej") + " I");
            angleLabels.put(TriangleProperty.MedianC.ordinal(), Messages.translate("\u015Arodkowa przyprostok\u0105tnej") + " II");
            angleLabels.put(TriangleProperty.MedianA.ordinal(), Messages.translate("\u015Arodkowa przeciwprostok\u0105tnej"));
        }
        // Added after the layout branch for every type, so these three always come last in
        // iteration order.
        angleLabels.put(TriangleProperty.Inradius.ordinal(), Messages.translate("Promie\u0144 okr\u0119gu wpisanego"));
        angleLabels.put(TriangleProperty.Circumradius.ordinal(), Messages.translate("Promie\u0144 okr\u0119gu opisanego"));
        angleLabels.put(TriangleProperty.HalfPerimeter.ordinal(), Messages.translate("Po\u0142owa obwodu"));
        return angleLabels;
    }

    // Creates a fresh argument table for the given right-angle layout, giving each slot its symbol
    // tokens, a colour from ColorPalette and a MeasureKind. The three sides, both radii, the
    // medians and the hypotenuse segments are registered for every layout. The altitude onto the
    // hypotenuse, area, perimeter and the two acute angles depend on which vertex is right. With
    // defaultToDisabledHints, optional slots flagged true are added: the altitudes that coincide
    // with legs, the right angle itself, the half perimeter, and sine and cosine of each angle.
    // Most symbols pass through Messages.translate; r, R and the sine and cosine tokens do not.
    public static ArgumentTable buildDefinition(TriangleProperty type, boolean defaultToDisabledHints) {
        ArgumentTable known = new ArgumentTable();
        known.putTokensWithDefault(TriangleProperty.SideA.ordinal(),
                new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.SideB.ordinal(),
                new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.SideC.ordinal(),
                new String[]{Messages.translate("c")}, ColorPalette.orangeColor(), MeasureKind.Side);
        // Right angle at C: the altitude slot on the hypotenuse is HeightC and the acute angles
        // are Alpha and Beta.
        if (type == TriangleProperty.Gamma) {
            known.putTokensWithDefault(TriangleProperty.HeightC.ordinal(),
                    new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            known.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
            known.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(),
                    new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
            known.putTokensWithDefault(TriangleProperty.Alpha.ordinal(),
                    new String[]{Messages.translate("\u03b1")}, ColorPalette.violetColor(), MeasureKind.Angle);
            known.putTokensWithDefault(TriangleProperty.Beta.ordinal(),
                    new String[]{Messages.translate("\u03b2")}, ColorPalette.violetColor(), MeasureKind.Angle);
            // With the right angle at C, the altitude onto side a is leg b and the altitude onto
            // side b is leg a. The optional height slots therefore reuse the other leg's symbol,
            // and Gamma, the right angle, is optional as well.
            if (defaultToDisabledHints) {
                known.putOptionalTokens(TriangleProperty.HeightA.ordinal(),
                        new String[]{Messages.translate("b")}, ColorPalette.lightBlueColor(), MeasureKind.Side, true);
                known.putOptionalTokens(TriangleProperty.HeightB.ordinal(),
                        new String[]{Messages.translate("a")}, ColorPalette.lightBlueColor(), MeasureKind.Side, true);
                known.putOptionalTokens(TriangleProperty.Gamma.ordinal(),
                        new String[]{Messages.translate("\u03b3")}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            }
        } else if (type == TriangleProperty.Beta) {
            // Right angle at B. The altitude slot here is given orangeColor, while the Gamma
            // branch gives its altitude lightBlueColor.
            known.putTokensWithDefault(TriangleProperty.HeightB.ordinal(),
                    new String[]{Messages.translate("h")}, ColorPalette.orangeColor(), MeasureKind.Side);
            known.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
            known.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(),
                    new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
            known.putTokensWithDefault(TriangleProperty.Alpha.ordinal(),
                    new String[]{Messages.translate("\u03b1")}, ColorPalette.violetColor(), MeasureKind.Angle);
            known.putTokensWithDefault(TriangleProperty.Gamma.ordinal(),
                    new String[]{Messages.translate("\u03b3")}, ColorPalette.violetColor(), MeasureKind.Angle);
            // With the right angle at B, the altitude onto a is leg c and the altitude onto c is
            // leg a, so HeightA shows c and HeightC shows a; Beta is the optional right angle.
            if (defaultToDisabledHints) {
                known.putOptionalTokens(TriangleProperty.Beta.ordinal(),
                        new String[]{Messages.translate("\u03b2")}, ColorPalette.violetColor(), MeasureKind.Angle, true);
                known.putOptionalTokens(TriangleProperty.HeightA.ordinal(),
                        new String[]{Messages.translate("c")}, ColorPalette.lightBlueColor(), MeasureKind.Side, true);
                known.putOptionalTokens(TriangleProperty.HeightC.ordinal(),
                        new String[]{Messages.translate("a")}, ColorPalette.lightBlueColor(), MeasureKind.Side, true);
            }
        } else if (type == TriangleProperty.Alpha) {
            // Right angle at A: the altitude onto the hypotenuse is HeightA, and the acute angles
            // are Beta and Gamma.
            known.putTokensWithDefault(TriangleProperty.HeightA.ordinal(),
                    new String[]{Messages.translate("h")}, ColorPalette.orangeColor(), MeasureKind.Side);
            known.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
            known.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(),
                    new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
            known.putTokensWithDefault(TriangleProperty.Beta.ordinal(),
                    new String[]{Messages.translate("\u03b2")}, ColorPalette.violetColor(), MeasureKind.Angle);
            known.putTokensWithDefault(TriangleProperty.Gamma.ordinal(),
                    new String[]{Messages.translate("\u03b3")}, ColorPalette.violetColor(), MeasureKind.Angle);
            // With the right angle at A, the altitude onto b is leg c and the altitude onto c is
            // leg b, and Alpha is the optional right angle.
            if (defaultToDisabledHints) {
                known.putOptionalTokens(TriangleProperty.HeightB.ordinal(),
                        new String[]{Messages.translate("c")}, ColorPalette.lightBlueColor(), MeasureKind.Side, true);
                known.putOptionalTokens(TriangleProperty.HeightC.ordinal(),
                        new String[]{Messages.translate("b")}, ColorPalette.lightBlueColor(), MeasureKind.Side, true);
                known.putOptionalTokens(TriangleProperty.Alpha.ordinal(),
                        new String[]{Messages.translate("\u03b1")}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            }
        }
        // Shared tail for every layout. The radii use plain letters, and the three medians take
        // their symbols in side order whichever side is the hypotenuse.
        known.putTokensWithDefault(TriangleProperty.Inradius.ordinal(), new String[]{"r"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.MedianA.ordinal(), new String[]{Messages.translate("m\u2081")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.MedianB.ordinal(), new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.MedianC.ordinal(), new String[]{Messages.translate("m\u2083")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.SideCSegmentToSideA.ordinal(),
                new String[]{Messages.translate("c\u2081")}, ColorPalette.orangeColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.SideCSegmentToSideB.ordinal(),
                new String[]{Messages.translate("c\u2082")}, ColorPalette.orangeColor(), MeasureKind.Side);
        // Each sine and cosine slot carries two tokens, the function name and then the angle
        // symbol, so the slot renders as the function applied to that angle.
        if (defaultToDisabledHints) {
            known.putOptionalTokens(TriangleProperty.HalfPerimeter.ordinal(),
                    new String[]{Messages.translate("s")}, ColorPalette.redFallbackColor(), MeasureKind.Area, true);
            known.putOptionalTokens(TriangleProperty.SineAlpha.ordinal(),
                    new String[]{ExprTags.sinName, "\u03b1"}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            known.putOptionalTokens(TriangleProperty.SineBeta.ordinal(),
                    new String[]{ExprTags.sinName, "\u03b2"}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            known.putOptionalTokens(TriangleProperty.SineGamma.ordinal(),
                    new String[]{ExprTags.sinName, "\u03b3"}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            known.putOptionalTokens(TriangleProperty.CosineAlpha.ordinal(),
                    new String[]{ExprTags.cosName, "\u03b1"}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            known.putOptionalTokens(TriangleProperty.CosineBeta.ordinal(),
                    new String[]{ExprTags.cosName, "\u03b2"}, ColorPalette.violetColor(), MeasureKind.Angle, true);
            known.putOptionalTokens(TriangleProperty.CosineGamma.ordinal(),
                    new String[]{ExprTags.cosName, "\u03b3"}, ColorPalette.violetColor(), MeasureKind.Angle, true);
        }
        return known;
    }

    // Labels for the three sides only, in the Gamma naming where SideC is across the right angle.
    // No layout argument is taken, so the result is the same on every call.
    public static LinkedHashMap<Integer, String> describeSideLabels() {
        LinkedHashMap<Integer, String> angleLabels = new LinkedHashMap<>();
        angleLabels.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przyprostok\u0105tna") + " I");
        angleLabels.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przyprostok\u0105tna") + " II");
        angleLabels.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przeciwprostok\u0105tna"));
        return angleLabels;
    }

    // Minimal table with only the three side slots, each with the orange colour and
    // MeasureKind.Side, registered the same way buildDefinition registers them.
    public static ArgumentTable rightTriangleDefinition() {
        ArgumentTable known = new ArgumentTable();
        known.putTokensWithDefault(TriangleProperty.SideA.ordinal(),
                new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.SideB.ordinal(),
                new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.SideC.ordinal(),
                new String[]{Messages.translate("c")}, ColorPalette.orangeColor(), MeasureKind.Side);
        return known;
    }

    // Builds a fresh table for the layout with buildDefinition, then copies slots from the source
    // table over it, so values entered under one layout carry into another. Sides, area and
    // perimeter are copied unconditionally. Radii and hypotenuse segments are copied only when the
    // source has them. With showExtendedSymbols, the altitude slots that equal a leg in this
    // layout are filled from that leg's slot, matching the symbol aliasing buildDefinition sets
    // up.
    public static ArgumentTable copyKnownValues(TriangleProperty type,
                                                boolean showExtendedSymbols, ArgumentTable from) {
        ArgumentTable known = buildDefinition(type, showExtendedSymbols);
        known.putCopy(TriangleProperty.SideA.ordinal(), from.getSlot(TriangleProperty.SideA.ordinal()));
        known.putCopy(TriangleProperty.SideB.ordinal(), from.getSlot(TriangleProperty.SideB.ordinal()));
        known.putCopy(TriangleProperty.SideC.ordinal(), from.getSlot(TriangleProperty.SideC.ordinal()));
        known.putCopy(TriangleProperty.Area.ordinal(), from.getSlot(TriangleProperty.Area.ordinal()));
        known.putCopy(TriangleProperty.Perimeter.ordinal(), from.getSlot(TriangleProperty.Perimeter.ordinal()));
        // When the source has no radius slot, the default slot stays and its tokens are reset to
        // the plain letter.
        if (from.hasSlot(TriangleProperty.Circumradius.ordinal())) {
            known.putCopy(TriangleProperty.Circumradius.ordinal(),
                    from.getSlot(TriangleProperty.Circumradius.ordinal()));
        } else {
            known.updateTokens(TriangleProperty.Circumradius.ordinal(), new String[]{"R"});
        }
        if (from.hasSlot(TriangleProperty.Inradius.ordinal())) {
            known.putCopy(TriangleProperty.Inradius.ordinal(),
                    from.getSlot(TriangleProperty.Inradius.ordinal()));
        } else {
            known.updateTokens(TriangleProperty.Inradius.ordinal(), new String[]{"r"});
        }
        // Per-layout copies: the two acute angles and the altitude onto the hypotenuse, taken from
        // the same slots in the source.
        if (type == TriangleProperty.Gamma) {
            known.putCopy(TriangleProperty.Alpha.ordinal(), from.getSlot(TriangleProperty.Alpha.ordinal()));
            known.putCopy(TriangleProperty.Beta.ordinal(), from.getSlot(TriangleProperty.Beta.ordinal()));
            known.putCopy(TriangleProperty.HeightC.ordinal(), from.getSlot(TriangleProperty.HeightC.ordinal()));
            if (showExtendedSymbols) {
                // HeightA is filled from SideB and HeightB from SideA, because with the right
                // angle at C each of those altitudes is the other leg.
                known.putCopy(TriangleProperty.HeightA.ordinal(),
                        from.getSlot(TriangleProperty.SideB.ordinal()));
                known.putCopy(TriangleProperty.HeightB.ordinal(),
                        from.getSlot(TriangleProperty.SideA.ordinal()));
                known.putCopy(TriangleProperty.Gamma.ordinal(), from.getSlot(TriangleProperty.Gamma.ordinal()));
            }
        } else if (type == TriangleProperty.Beta) {
            known.putCopy(TriangleProperty.Alpha.ordinal(), from.getSlot(TriangleProperty.Alpha.ordinal()));
            known.putCopy(TriangleProperty.Gamma.ordinal(), from.getSlot(TriangleProperty.Gamma.ordinal()));
            known.putCopy(TriangleProperty.HeightB.ordinal(), from.getSlot(TriangleProperty.HeightB.ordinal()));
            if (showExtendedSymbols) {
                known.putCopy(TriangleProperty.Beta.ordinal(), from.getSlot(TriangleProperty.Beta.ordinal()));
                // With the right angle at B, the altitude onto a is leg c and the altitude onto c
                // is leg a, so those slots come from SideC and SideA.
                known.putCopy(TriangleProperty.HeightA.ordinal(),
                        from.getSlot(TriangleProperty.SideC.ordinal()));
                known.putCopy(TriangleProperty.HeightC.ordinal(),
                        from.getSlot(TriangleProperty.SideA.ordinal()));
            }
        } else if (type == TriangleProperty.Alpha) {
            known.putCopy(TriangleProperty.Beta.ordinal(), from.getSlot(TriangleProperty.Beta.ordinal()));
            known.putCopy(TriangleProperty.Gamma.ordinal(), from.getSlot(TriangleProperty.Gamma.ordinal()));
            known.putCopy(TriangleProperty.HeightA.ordinal(), from.getSlot(TriangleProperty.HeightA.ordinal()));
            if (showExtendedSymbols) {
                // With the right angle at A, the altitude onto b is leg c and the altitude onto c
                // is leg b.
                known.putCopy(TriangleProperty.HeightB.ordinal(),
                        from.getSlot(TriangleProperty.SideC.ordinal()));
                known.putCopy(TriangleProperty.HeightC.ordinal(),
                        from.getSlot(TriangleProperty.SideB.ordinal()));
                known.putCopy(TriangleProperty.Alpha.ordinal(), from.getSlot(TriangleProperty.Alpha.ordinal()));
            }
        }
        // Medians are never read from the source. They are registered again with their default
        // tokens and colour, the same entries buildDefinition already put.
        known.putTokensWithDefault(TriangleProperty.MedianA.ordinal(), new String[]{Messages.translate("m\u2081")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.MedianB.ordinal(), new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        known.putTokensWithDefault(TriangleProperty.MedianC.ordinal(), new String[]{Messages.translate("m\u2083")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        // Segments are copied only when present; otherwise buildDefinition's default entries stay.
        if (from.hasSlot(TriangleProperty.SideCSegmentToSideA.ordinal())) {
            known.putCopy(TriangleProperty.SideCSegmentToSideA.ordinal(),
                    from.getSlot(TriangleProperty.SideCSegmentToSideA.ordinal()));
        }
        if (from.hasSlot(TriangleProperty.SideCSegmentToSideB.ordinal())) {
            known.putCopy(TriangleProperty.SideCSegmentToSideB.ordinal(),
                    from.getSlot(TriangleProperty.SideCSegmentToSideB.ordinal()));
        }
        return known;
    }

    // Renders equationForSide with no overrides. first is the side being solved for and second is
    // the known side.
    public FormatState equationForSideValues(int first, int second) {
        return equationForSide(first, second, null, null);
    }

    // Solves for one side from another side and the inradius r, using r = (a + b - c)/2 together
    // with a^2 + b^2 = c^2. The branch depends on the roles involved: the target is the
    // hypotenuse, the known side is the hypotenuse, or both are legs. The override value goes to
    // the Inradius slot and first goes to the known side's slot. The hypotenuse comparison uses
    // the role ordinal, so the layout set in the constructor decides which branch runs for a given
    // index.
    public FormatState equationForSide(int targetLegIndex, int knownLegIndex, MathNode value, MathNode first) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(targetLegIndex));
        // Example: known leg 3 and r = 1 give (9 - 6 + 2)/(3 - 2) = 5.
        if (targetLegIndex == hypotenuse.ordinal()) {
            // c = (a^2 - 2ar + 2r^2)/(a - 2r)
            equation.addToken(" = ");
            equation.addToken(ExprTags.fractionStart);
            equation.addTokenWith(ExprTags.counterStart, knownLegIndex,
                    FormatSpan.FormatMode.IfNotNaturalOrPI);
            equation.addToken(ExprTags.powStart);
            equation.addToken("2");
            equation.addToken(ExprTags.powEnd);
            equation.addToken(" - ");
            equation.addToken("2");
            equation.addTokenWith("*", knownLegIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addToken(" + ");
            equation.addToken("2");
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotNaturalOrPI);
            equation.addToken(ExprTags.powStart);
            equation.addToken("2");
            equation.addToken(ExprTags.powEnd);
            equation.addToken(ExprTags.counterEnd);
            // The denominator is the known leg minus 2r, which is zero when the leg equals twice
            // the inradius.
            equation.addTokenWith(ExprTags.denominatorStart, knownLegIndex,
                    FormatSpan.FormatMode.NotDisplay);
            equation.addToken(" - ");
            equation.addToken("2");
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addToken(ExprTags.denominatorEnd);
            equation.addToken(ExprTags.fractionEnd);
        } else if (knownLegIndex == hypotenuse.ordinal()) {
            // a = (c + 2r +/- sqrt(c^2 - 4cr - 4r^2))/2
            equation.addToken(" = ");
            equation.addToken(ExprTags.fractionStart);
            equation.addTokenWith(ExprTags.counterStart, knownLegIndex,
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addToken(" + ");
            equation.addToken("2");
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
            // The two roots of the quadratic are split between the legs: legA gets the + root and
            // the other leg the - root. With c = 5 and r = 1 the root is sqrt(25 - 20 - 4) = 1, so
            // legA = (5 + 2 + 1)/2 = 4 and the other leg = (5 + 2 - 1)/2 = 3.
            if (targetLegIndex == legA.ordinal()) {
                equation.addToken(" + ");
            } else {
                equation.addToken(" - ");
            }
            equation.addTokenWith(ExprTags.sqrtStart, knownLegIndex,
                    FormatSpan.FormatMode.IfNotNaturalOrPI);
            equation.addToken(ExprTags.powStart);
            equation.addToken("2");
            equation.addToken(ExprTags.powEnd);
            equation.addToken(" - ");
            equation.addToken("4");
            equation.addTokenWith("*", knownLegIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addToken(" - ");
            equation.addToken("4");
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotNaturalOrPI);
            equation.addToken(ExprTags.powStart);
            equation.addToken("2");
            equation.addToken(ExprTags.powEnd);
            equation.addToken(ExprTags.sqrtEnd);
            equation.addToken(ExprTags.counterEnd);
            equation.addToken(ExprTags.denominatorStart);
            equation.addToken("2");
            equation.addToken(ExprTags.denominatorEnd);
            equation.addToken(ExprTags.fractionEnd);
        } else {
            // b = (2ar - 2r^2)/(a - 2r)
            equation.addToken(" = ");
            equation.addToken(ExprTags.fractionStart);
            // Both sides are legs. With known leg a = 3 and r = 1: (6 - 2)/(3 - 2) = 4.
            equation.addToken(ExprTags.counterStart);
            equation.addToken("2");
            equation.addTokenWith("*", knownLegIndex,
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addToken(" - ");
            equation.addToken("2");
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotNaturalOrPI);
            equation.addToken(ExprTags.powStart);
            equation.addToken("2");
            equation.addToken(ExprTags.powEnd);
            equation.addToken(ExprTags.counterEnd);
            equation.addTokenWith(ExprTags.denominatorStart, knownLegIndex,
                    FormatSpan.FormatMode.NotDisplay);
            equation.addToken(" - ");
            equation.addToken("2");
            equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addToken(ExprTags.denominatorEnd);
            equation.addToken(ExprTags.fractionEnd);
        }
        // The map is created only if at least one override is given, so build receives null when
        // neither is set.
        HashMap<Integer, MathNode> replacements = null;
        if (first != null || value != null) {
            replacements = new HashMap<>();
            if (first != null) {
                replacements.put(knownLegIndex, first);
            }
            if (value != null) {
                replacements.put(TriangleProperty.Inradius.ordinal(), value);
            }
        }
        return equation.build(replacements);
    }

    // For the altitude onto the hypotenuse, returns the hypotenuse. The other two altitudes
    // coincide with legs in a right triangle, and for those it returns the leg that coincides with
    // the altitude. For example, with the right angle at C, HeightA gives SideB and HeightB gives
    // SideA.
    public TriangleProperty heightBaseSide(TriangleProperty height) {
        // The altitude onto the hypotenuse is matched first, so the switch only has to handle the
        // two altitudes that equal legs. A null height reaching the switch throws
        // NullPointerException. An unmatched constant falls through to the null return.
        if(height == getAltitudeC()) {
            return getHypotenuse();
        } else {
            switch (height) {
                case HeightA:
                    return getType() == TriangleProperty.Gamma ? TriangleProperty.SideB : TriangleProperty.SideC;
                case HeightB:
                    return getType() == TriangleProperty.Gamma ? TriangleProperty.SideA : TriangleProperty.SideC;
                case HeightC:
                    // HeightC reaches here only in the Beta or Alpha layouts, where it is leg a or
                    // leg b respectively.
                    return  getType() == TriangleProperty.Alpha ? TriangleProperty.SideB : TriangleProperty.SideA;
            }
            return null;
        }
    }

    // Copies the term of the given slot into slot 0 of a throwaway table and formats that table
    // alone, returning the symbol strings for that one slot.
    public String[] symbolsOf(TriangleProperty type) {
        ArgumentTable t = new ArgumentTable();
        t.putCopy(0, termAt(type.ordinal()));
        return new ArithmeticFormatter(t).formatRoot();
    }

    // Maps each median to the side with the same letter; any other property gives null, and a null
    // argument throws at the switch.
    public TriangleProperty sideOfMedian(TriangleProperty median) {
        switch (median) {
            case MedianA:
                return TriangleProperty.SideA;
            case MedianB:
                return TriangleProperty.SideB;
            case MedianC:
                return TriangleProperty.SideC;
        }
        return null;
    }

    // No-override form of altitudeFromLeg.
    public FormatState altitudeFromLegDefault(int targetHeightIndex) {
        return altitudeFromLeg(targetHeightIndex, null, null);
    }

    // No-override form of legProjection.
    public FormatState legProjectionDefault(int legIndex) {
        return legProjection(legIndex, null, null);
    }

    // Geometric-mean rule: the altitude onto the hypotenuse is the square root of the product of
    // the two hypotenuse segments. legIndex is passed to oppositeSegment, so it is expected to be
    // one of the two segment ordinals; any other value yields Unknown's ordinal as the partner.
    // For the 3-4-5 triangle, segments 1.8 and 3.2 give sqrt(5.76) = 2.4. legValue overrides
    // legIndex's slot and hypotenuseValue overrides the partner segment's slot.
    public FormatState altitudeFromLeg(int legIndex, MathNode legValue, MathNode hypotenuseValue) {
        int segmentIndex = oppositeSegment(TriangleProperty.values()[legIndex]).ordinal();
        // The left side is always the altitude onto the hypotenuse, whichever segment is passed
        // in.
        TriangleProperty altitude = getAltitudeC();
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(altitude.ordinal()));
        equation.addToken(" = ");
        equation.addTokenWith(ExprTags.sqrtStart, legIndex, FormatSpan.FormatMode.NotDisplay);
        equation.addTokenWith(" * ", segmentIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if (legValue != null || hypotenuseValue != null) {
            overrideValues = new HashMap<>();
            if (legValue != null) {
                overrideValues.put(legIndex, legValue);
            }
            if (hypotenuseValue != null) {
                overrideValues.put(segmentIndex, hypotenuseValue);
            }
        }
        return equation.build(overrideValues);
    }

    // Squared Pythagorean form for one leg, where the other leg is legB when legIndex equals legA
    // and legA otherwise. With c = 5 and the other leg 4, the right side is 25 - 16 = 9.
    // hypotenuseValue overrides the hypotenuse slot and legValue overrides the other leg, not
    // legIndex's own slot.
    public FormatState legProjection(int legIndex, MathNode legValue, MathNode hypotenuseValue) {
        int otherLegIndex = (legIndex == legA.ordinal() ? legB : legA).ordinal();
        // Replaces the shared field that legDifference also writes.
        projectionEquation = new ExpressionFormatter(model);
        // a^2 = c^2 - b^2
        projectionEquation.addFromToken(termAt(legIndex));
        projectionEquation.addToken(ExprTags.powStart);
        projectionEquation.addToken("2");
        projectionEquation.addToken(ExprTags.powEnd);
        projectionEquation.addTokenWith(" = ", hypotenuse.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        projectionEquation.addToken(ExprTags.powStart);
        projectionEquation.addToken("2");
        projectionEquation.addToken(ExprTags.powEnd);
        projectionEquation.addTokenWith(" - ", otherLegIndex, FormatSpan.FormatMode.IfNotNaturalOrPI);
        projectionEquation.addToken(ExprTags.powStart);
        projectionEquation.addToken("2");
        projectionEquation.addToken(ExprTags.powEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if (legValue != null || hypotenuseValue != null) {
            overrideValues = new HashMap<>();
            if (hypotenuseValue != null) {
                overrideValues.put(hypotenuse.ordinal(), hypotenuseValue);
            }
            if (legValue != null) {
                overrideValues.put(otherLegIndex, legValue);
            }
        }
        return projectionEquation.build(overrideValues);
    }

    public TriangleProperty getAltitudeC() {
        return altitudeC;
    }

    public FormatState hypotenuseFromCircumradiusDefault() {
        return hypotenuseFromCircumradius(null);
    }

    // The hypotenuse of a right triangle is a diameter of its circumcircle, so c = 2R; R = 2.5
    // gives 5. Only the Circumradius slot can be overridden.
    public FormatState hypotenuseFromCircumradius(MathNode circumradiusValue) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(hypotenuse.ordinal()));
        f.addToken(" = ");
        f.addToken("2");
        f.addTokenWith("*", TriangleProperty.Circumradius.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> overrideValues = null;
        if (circumradiusValue != null) {
            overrideValues = new HashMap<>();
            overrideValues.put(TriangleProperty.Circumradius.ordinal(), circumradiusValue);
        }
        return f.build(overrideValues);
    }

    // The role setters change fields that every formula reads. They do not rebuild the cached
    // segmentEquation or pythagoreanEquation.
    protected void setAngleA(TriangleProperty angle) {
        angleA = angle;
    }

    // No-override form of hypotenuseFromMedianC.
    public FormatState hypotenuseFromMedianCDefault() {
        return hypotenuseFromMedianC(null);
    }

    protected void setAngleB(TriangleProperty angle) {
        angleB = angle;
    }

    // The median to the hypotenuse is half of it, so c = 2m; m = 2.5 gives 5. The slot used is the
    // medianC role, which is MedianB or MedianA in the other layouts.
    public FormatState hypotenuseFromMedianC(MathNode medianLengthValue) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(hypotenuse.ordinal()));
        f.addToken(" = ");
        f.addToken("2");
        f.addTokenWith("*", medianC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> overriddenValues = null;
        if (medianLengthValue != null) {
            overriddenValues = new HashMap<>();
            overriddenValues.put(medianC.ordinal(), medianLengthValue);
        }
        return f.build(overriddenValues);
    }

    protected void setLegA(TriangleProperty legA) {
        this.legA = legA;
    }

    // No-override form of legSquaresEquation.
    public FormatState legSquaresEquationDefault() {
        return legSquaresEquation(null, null);
    }

    protected void setLegB(TriangleProperty legB) {
        this.legB = legB;
    }

    // Hypotenuse from both legs, rendered by a formatter that is built only on the first call;
    // later calls reuse it and only rebuild the override map. firstLegValue overrides legA and
    // secondLegValue overrides legB. Legs 3 and 4 give sqrt(9 + 16) = 5.
    public FormatState legSquaresEquation(MathNode firstLegValue, MathNode secondLegValue) {
        // The lazy build reads legA, legB and hypotenuse, so the constructor must have set them
        // before the first call.
        if (segmentEquation == null) {
            segmentEquation = new ExpressionFormatter(model);
            // c = sqrt(a^2 + b^2)
            segmentEquation.addFromToken(termAt(hypotenuse.ordinal()));
            segmentEquation.addToken(" = ");
            segmentEquation.addTokenWith(ExprTags.sqrtStart, legA.ordinal(),
                    FormatSpan.FormatMode.IfNotNaturalOrPI);
            segmentEquation.addToken(ExprTags.powStart);
            segmentEquation.addToken("2");
            segmentEquation.addToken(ExprTags.powEnd);
            segmentEquation.addTokenWith(" + ", legB.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
            segmentEquation.addToken(ExprTags.powStart);
            segmentEquation.addToken("2");
            segmentEquation.addToken(ExprTags.powEnd);
            segmentEquation.addToken(ExprTags.sqrtEnd);
        }
        HashMap<Integer, MathNode> replacements = null;
        if (firstLegValue != null || secondLegValue != null) {
            replacements = new HashMap<>();
            if (firstLegValue != null) {
                replacements.put(legA.ordinal(), firstLegValue);
            }
            if (secondLegValue != null) {
                replacements.put(legB.ordinal(), secondLegValue);
            }
        }
        return segmentEquation.build(replacements);
    }

    protected void setType(TriangleProperty type) {
        this.type = type;
    }

    // No-override form of hypotenuseSegmentSum.
    public FormatState hypotenuseSegmentSumAt(int segmentIndex) {
        return hypotenuseSegmentSum(segmentIndex, null, null);
    }

    // Writes the hypotenuse as the sum of its two segments. segmentIndex goes through
    // oppositeSegment, so it is expected to be a segment ordinal. For the 3-4-5 triangle: 1.8 +
    // 3.2 = 5. segmentValue overrides segmentIndex's slot and oppositeSegmentValue overrides the
    // partner's slot.
    public FormatState hypotenuseSegmentSum(int segmentIndex,
                                            MathNode segmentValue,
                                            MathNode oppositeSegmentValue) {
        int oppositeSegmentIndex = oppositeSegment(TriangleProperty.values()[segmentIndex]).ordinal();
        // The local copy shadows the field with the same value, read through the getter.
        TriangleProperty hypotenuse = getHypotenuse();
        ExpressionFormatter equations = new ExpressionFormatter(model);
        equations.addFromToken(termAt(hypotenuse.ordinal()));
        equations.addTokenWith(" = ", segmentIndex, FormatSpan.FormatMode.NotDisplay);
        equations.addTokenWith( " + ", oppositeSegmentIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> overrideValues = null;
        if(segmentValue != null || oppositeSegmentValue != null) {
            overrideValues = new HashMap<>();
            if(segmentValue != null) {
                overrideValues.put(segmentIndex, segmentValue);
            }
            if(oppositeSegmentValue != null) {
                overrideValues.put(oppositeSegmentIndex, oppositeSegmentValue);
            }
        }
        return equations.build(overrideValues);
    }

    // Plain form: no overrides, and through the WithHints variant no hint substitution either.
    public FormatState sideByTrigRelationAt(int sideIndex, int sideIndex1Triangle) {
        return sideByTrigRelationWithHints(sideIndex, sideIndex1Triangle, null, null);
    }

    // Forwards with useHints false, so the hint branch of sideByTrigRelation is not taken from
    // here even when angleValue is given.
    public FormatState sideByTrigRelationWithHints(int legIndex, int angleIndex, MathNode legValue, MathNode angleValue) {
        return sideByTrigRelation(legIndex, angleIndex, legValue, angleValue, false);
    }

    // Hypotenuse from a leg and an acute angle: c = leg / sin(angle) when the leg and angle form a
    // role pair (legA with angleA, legB with angleB), and c = leg / cos(angle) for a crossed pair.
    // With leg 3 and sin = 0.6 the result is 5. In hint mode with an angle value, the angle is
    // converted from degrees to radians and wrapped in a TrigFunction. If negate returns a node,
    // the denominator shows the angle slot directly and that node becomes the slot's value.
    public FormatState sideByTrigRelation(int legIndex, int angleIndex, MathNode legValue, MathNode angleValue, boolean useHints) {
        trigEquation = new ExpressionFormatter(model);
        trigEquation.addFromToken(termAt(hypotenuse.ordinal()));
        trigEquation.addToken(" = ");
        trigEquation.addToken(ExprTags.fractionStart);
        trigEquation.addTokenWith(ExprTags.counterStart, legIndex,FormatSpan.FormatMode.NotDisplay);
        trigEquation.addToken(ExprTags.counterEnd);
        // Sine is the default for any pair; cosine is chosen only for legB with angleA or legA
        // with angleB. In the Gamma layout, b and alpha give c = b / cos(alpha).
        String trigTag = ExprTags.sinName;
        if((legIndex == legB.ordinal() && angleIndex == angleA.ordinal())
                || (legIndex == legA.ordinal() && angleIndex == angleB.ordinal())) {
            trigTag= ExprTags.cosName;
        }
        MathNode angleValueCandidate;
        boolean arccomplementUsed = false;
        // If negate yields null, the original angle value is kept and the usual function token is
        // written below.
        if(useHints && angleValue != null) {
            CompositeExpression angleExpr = TrigFunction.degreesToRadians(angleValue);
            angleValueCandidate = new TrigFunction(trigTag.equals(ExprTags.sinName) ? TrigFunction.TrigKind.Sin : TrigFunction.TrigKind.Cos, angleExpr).negate();
            if (angleValueCandidate != null) {
                arccomplementUsed = true;
                trigEquation.addTokenWith(ExprTags.denominatorStart, angleIndex,
                        FormatSpan.FormatMode.NotDisplay);
            } else {
                angleValueCandidate = angleValue;
            }
        } else {
            angleValueCandidate = angleValue;
        }
        if(!arccomplementUsed) {
            trigEquation.addToken(ExprTags.denominatorStart);
            trigEquation.addTokenWith(trigTag, angleIndex,FormatSpan.FormatMode.NotDisplay);
        }
        trigEquation.addToken(ExprTags.denominatorEnd);
        trigEquation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        // The angle override goes to angleIndex's slot. In hint mode it is the computed trig node;
        // otherwise it is the raw angle value.
        if (legValue != null || angleValueCandidate != null) {
            overrideValues = new HashMap<>();
            if (legValue != null) {
                overrideValues.put(legIndex, legValue);
            }
            if (angleValueCandidate != null) {
                overrideValues.put(angleIndex, angleValueCandidate);
            }
        }
        return trigEquation.build(overrideValues);
    }

    // No-override form of medianByHypotenuse.
    public FormatState medianByHypotenuseDefault() {
        return medianByHypotenuse(null);
    }

    // Median to the hypotenuse as half of it, m = c/2, so c = 5 gives 2.5. The left side is the
    // medianC role slot, not necessarily MedianC.
    public FormatState medianByHypotenuse(MathNode hypotenuseValue) {
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(medianC.ordinal()));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addTokenWith(ExprTags.counterStart, hypotenuse.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        f.addToken(ExprTags.counterEnd);
        f.addToken(ExprTags.denominatorStart);
        f.addToken("2");
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overriddenValues = null;
        if (hypotenuseValue != null) {
            overriddenValues = new HashMap<>();
            overriddenValues.put(hypotenuse.ordinal(), hypotenuseValue);
        }
        return f.build(overriddenValues);
    }

    public TriangleProperty getMedianC() {
        return medianC;
    }

    // Chooses which given angle is subtracted from 90, passing over a value of about 90 that would
    // be the right angle. alphaValue is kept unless it is close to 90, in which case betaValue
    // takes its place. When alphaValue is null, betaValue is used unless it is close to 90, which
    // leaves null. Example: alpha 90 and beta 35 send 35 to complementAngle, which renders 90 - 35
    // = 55.
    @Override
    public FormatState remainingAngleWith(int angleIndex, MathNode alphaValue, MathNode betaValue) {
        if(alphaValue != null) {
            // nearlyEquals makes the check approximate, so a computed value close to 90 still
            // counts as the right angle.
            if (MathUtils.nearlyEquals(alphaValue.getValue(), 90.0)) {
                alphaValue = betaValue;
            }
        } else if(betaValue == null){
            alphaValue = null;
        } else {
            if (!MathUtils.nearlyEquals(betaValue.getValue(), 90.0)) {
                alphaValue = betaValue;
            }
        }
        return complementAngle(angleIndex, alphaValue);
    }

    // No-override form of legFromAltitude.
    public FormatState legFromAltitudeDefault(int targetLegIndex) {
        return legFromAltitude(targetLegIndex, null, null);
    }

    // Segment from the altitude: target = h^2 / partner segment, since h^2 equals the product of
    // the two hypotenuse segments. targetLegIndex goes through oppositeSegment, so it is expected
    // to be a segment ordinal. With h = 2.4 and partner 3.2: 5.76 / 3.2 = 1.8. legValue overrides
    // the altitude slot and hypotenuseValue overrides the partner segment.
    public FormatState legFromAltitude(int targetLegIndex, MathNode legValue, MathNode hypotenuseValue) {
        TriangleProperty triangleSegment = oppositeSegment(TriangleProperty.values()[targetLegIndex]);
        TriangleProperty altitudeC = getAltitudeC();
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(targetLegIndex));
        f.addToken(" = ");
        f.addToken(ExprTags.fractionStart);
        f.addTokenWith(ExprTags.counterStart, altitudeC.ordinal(),
                FormatSpan.FormatMode.IfNotNaturalOrPI);
        f.addToken(ExprTags.powStart);
        f.addToken("2");
        f.addToken(ExprTags.powEnd);
        f.addToken(ExprTags.counterEnd);
        f.addTokenWith(ExprTags.denominatorStart, triangleSegment.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if(legValue != null || hypotenuseValue != null) {
            overrideValues = new HashMap<>();
            if(legValue!=null) {
                overrideValues.put(altitudeC.ordinal(), legValue);
            }
            if(hypotenuseValue != null) {
                overrideValues.put(triangleSegment.ordinal(), hypotenuseValue);
            }
        }
        return f.build(overrideValues);
    }

    // No-override form of subtractionFromHypotenuse.
    public FormatState subtractionFromHypotenuseDefault(int leftTriangleSegment) {
        return subtractionFromHypotenuse(leftTriangleSegment, null, null);
    }

    // One hypotenuse segment as the hypotenuse minus the other: 5 - 3.2 = 1.8 for the 3-4-5
    // triangle. segmentValue is put on the hypotenuse slot and hypotenuseValue on the other
    // segment's slot. leftTriangleSegment goes through oppositeSegment, so it is expected to be a
    // segment ordinal.
    public FormatState subtractionFromHypotenuse(int leftTriangleSegment, MathNode segmentValue, MathNode hypotenuseValue) {
        TriangleProperty rightTriangleSegment = oppositeSegment(TriangleProperty.values()[leftTriangleSegment]);
        TriangleProperty hypotenuse = this.getHypotenuse();
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(leftTriangleSegment));
        f.addTokenWith(" = ", hypotenuse.ordinal(), FormatSpan.FormatMode.NotDisplay);
        f.addTokenWith(" - ", rightTriangleSegment.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> overrideValues = null;
        if(segmentValue != null || hypotenuseValue != null) {
            overrideValues = new HashMap<>();
            if(segmentValue!=null) {
                overrideValues.put(hypotenuse.ordinal(), segmentValue);
            }
            if(hypotenuseValue != null) {
                overrideValues.put(rightTriangleSegment.ordinal(), hypotenuseValue);
            }
        }
        return f.build(overrideValues);
    }

    public TriangleProperty getHypotenuse() {
        return hypotenuse;
    }

    // No-override form of inradiusFromArea.
    public FormatState inradiusFromAreaDefault() {
        return inradiusFromArea(null, null);
    }

    // Inradius from area and perimeter, r = 2P / perimeter, which follows from P = r times half
    // the perimeter. The 3-4-5 triangle gives 12 / 12 = 1. areaValue and perimValue override the
    // Area and Perimeter slots.
    public FormatState inradiusFromArea(MathNode areaValue, MathNode perimValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Inradius.ordinal()));
        equation.addToken(" = ");
        equation.addToken(ExprTags.fractionStart);
        equation.addToken(ExprTags.counterStart);
        equation.addToken("2");
        equation.addTokenWith("*", TriangleProperty.Area.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(ExprTags.counterEnd);
        equation.addTokenWith(ExprTags.denominatorStart, TriangleProperty.Perimeter.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        equation.addToken(ExprTags.denominatorEnd);
        equation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if (areaValue != null || perimValue != null) {
            overrideValues = new HashMap<>();
            if(areaValue!=null) {
                overrideValues.put(TriangleProperty.Area.ordinal(), areaValue);
            }
            if(perimValue != null) {
                overrideValues.put(TriangleProperty.Perimeter.ordinal(), perimValue);
            }
        }
        return equation.build(overrideValues);
    }


    // No-override form of inradiusFromLegs.
    public FormatState inradiusFromLegsDefault() {
        return inradiusFromLegs(null, null, null);
    }

    // r = (a + b - c)/2
    public FormatState inradiusFromLegs(MathNode hypotValue, MathNode leg1Value, MathNode leg2Value) {
        // The legs and hypotenuse come from the role fields, so in the Beta layout this reads (a +
        // c - b)/2. Example: (3 + 4 - 5)/2 = 1. The parameters are ordered hypotenuse first, then
        // legA, then legB.
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Inradius.ordinal()));
        equation.addToken(" = ");
        equation.addToken(ExprTags.fractionStart);
        equation.addTokenWith(ExprTags.counterStart, legA.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        equation.addTokenWith(" + ", legB.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addTokenWith(" - ", hypotenuse.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(ExprTags.counterEnd);
        equation.addToken(ExprTags.denominatorStart);
        equation.addToken("2");
        equation.addToken(ExprTags.denominatorEnd);
        equation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if (hypotValue != null || leg1Value != null || leg2Value != null) {
            overrideValues = new HashMap<>();
            if (leg1Value != null) {
                overrideValues.put(legA.ordinal(), leg1Value);
            }
            if (leg2Value != null) {
                overrideValues.put(legB.ordinal(), leg2Value);
            }
            if (hypotValue != null) {
                overrideValues.put(hypotenuse.ordinal(), hypotValue);
            }
        }
        return equation.build(overrideValues);

    }

    public TriangleProperty getLegA() {
        return legA;
    }

    // Fixed mapping by letter whatever the layout: SideCSegmentToSideA gives Beta and
    // SideCSegmentToSideB gives Alpha. Other inputs give Unknown.
    public TriangleProperty angleOfSegment(TriangleProperty segmentIndex) {
       switch(segmentIndex) {
           case SideCSegmentToSideA:
               return TriangleProperty.Beta;
           case SideCSegmentToSideB:
               return TriangleProperty.Alpha;
       }
       return TriangleProperty.Unknown;
    }

    public TriangleProperty getLegB() {
        return legB;
    }

    // Swaps the two hypotenuse segments. Any other input returns Unknown, and the callers that
    // pass a non-segment then use Unknown's ordinal as a slot.
    public TriangleProperty oppositeSegment(TriangleProperty segmentIndex) {
        switch(segmentIndex) {
            case SideCSegmentToSideA:
                return TriangleProperty.SideCSegmentToSideB;
            case SideCSegmentToSideB:
                return TriangleProperty.SideCSegmentToSideA;
        }
        return TriangleProperty.Unknown;
    }

    // Height-from-area form with no overrides and no hint substitution.
    public FormatState heightFromAreaDefault2(int heightIndex) {
        return heightFromAreaHinted(heightIndex, null, null);
    }

    // SideA maps to SideCSegmentToSideA and SideB to SideCSegmentToSideB; SideC and everything
    // else give Unknown.
    public TriangleProperty segmentOfSide(TriangleProperty triangleSide) {
        switch(triangleSide) {
            case SideA: return TriangleProperty.SideCSegmentToSideA;
            case SideB: return TriangleProperty.SideCSegmentToSideB;
        }
        return TriangleProperty.Unknown;
    }

    // Forwards with useHint false, so the tangent node is never substituted from here.
    public FormatState heightFromAreaHinted(int heightIndex, MathNode areaValue, MathNode angleValue) {
        return heightFromAreaBuild(heightIndex, areaValue, angleValue, false);
    }

    // Inverse of segmentOfSide: each segment maps back to its side letter, other inputs give
    // Unknown.
    public TriangleProperty sideOfSegment(TriangleProperty segment) {
        switch(segment) {
            case SideCSegmentToSideA: return TriangleProperty.SideA;
            case SideCSegmentToSideB: return TriangleProperty.SideB;
        }
        return TriangleProperty.Unknown;
    }

    // Leg from the area and an acute angle: leg = sqrt(2P / tg(angle)), with the angle given by
    // oppositeAngleOfHeight, which maps legA to angleB and legB to angleA. heightIndex must be a
    // leg ordinal; otherwise oppositeAngleOfHeight returns null and the ordinal call throws. For
    // legs 3 and 4: P = 6 and tg = 4/3 give sqrt(12 / (4/3)) = 3.
    public FormatState heightFromAreaBuild(int heightIndex, MathNode areaValue, MathNode angleValue, boolean useHint) {
        boolean angleSet = false;
        MathNode angleValue2;
        // In hint mode the angle value is turned into a tangent node. When negate gives a node,
        // the denominator shows the angle slot instead of a tg token, and that node becomes the
        // slot's value.
        if (useHint && angleValue != null) {
            CompositeExpression angleExpr = TrigFunction.degreesToRadians(angleValue);
            angleValue2 = new TrigFunction(TrigFunction.TrigKind.Tg, angleExpr).negate();
            if (angleValue2 != null) {
                angleSet = true;
            } else {
                angleValue2 = angleValue;
            }
        } else {
            angleValue2 = angleValue;
        }
        ExpressionFormatter f = new ExpressionFormatter(model);
        f.addFromToken(termAt(heightIndex));
        f.addToken(" = ");
        f.addToken(ExprTags.sqrtStart);
        f.addToken(ExprTags.fractionStart);
        f.addToken(ExprTags.counterStart);
        f.addToken("2");
        f.addTokenWith("*", TriangleProperty.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        f.addToken(ExprTags.counterEnd);
        TriangleProperty t = TriangleProperty.values()[heightIndex];
        if(angleSet) {
            f.addTokenWith(ExprTags.denominatorStart, oppositeAngleOfHeight(t).ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        } else {
            f.addToken(ExprTags.denominatorStart);
            f.addTokenWith(ExprTags.tgName, oppositeAngleOfHeight(t).ordinal(), FormatSpan.FormatMode.NotDisplay);
        }
        f.addToken(ExprTags.denominatorEnd);
        f.addToken(ExprTags.fractionEnd);
        f.addToken(ExprTags.sqrtEnd);
        // The angle override goes to the same angle slot the denominator names, holding either the
        // raw angle or the tangent node.
        HashMap<Integer, MathNode> intputValues = null;
        if(areaValue != null || angleValue2 != null) {
            intputValues = new HashMap<>();
            if(areaValue != null) {
                intputValues.put(TriangleProperty.Area.ordinal(), areaValue);
            }
            if(angleValue2 != null) {
                intputValues.put(oppositeAngleOfHeight(t).ordinal(), angleValue2);
            }
        }
        return f.build(intputValues);
     }

    public TriangleProperty getAngleA() {
        return angleA;
    }

    // No-override form of legDifference.
    public FormatState legDifferenceDefault(int targetLegIndex) {
        return legDifference(targetLegIndex, null, null);
    }

    public TriangleProperty getAngleB() {
        return angleB;
    }

    // Leg as the square root of the hypotenuse squared minus the other leg squared: c = 5 and the
    // other leg 4 give sqrt(25 - 16) = 3. The other leg is legB for legA and legA for any other
    // index. hypotenuseValue overrides the hypotenuse slot and legValue overrides the other leg.
    // This writes the shared projectionEquation field, replacing what legProjection left there.
    public FormatState legDifference(int targetLegIndex, MathNode legValue, MathNode hypotenuseValue) {
        int differenceLegIndex = (targetLegIndex == legA.ordinal()?legB:legA).ordinal();
        projectionEquation = new ExpressionFormatter(model);
        projectionEquation.addFromToken(termAt(targetLegIndex));
        projectionEquation.addToken(" = ");
        projectionEquation.addTokenWith(ExprTags.sqrtStart, hypotenuse.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        projectionEquation.addToken(ExprTags.powStart);
        projectionEquation.addToken("2");
        projectionEquation.addToken(ExprTags.powEnd);
        projectionEquation.addTokenWith(" - ", differenceLegIndex, FormatSpan.FormatMode.IfNotNaturalOrPI);
        projectionEquation.addToken(ExprTags.powStart);
        projectionEquation.addToken("2");
        projectionEquation.addToken(ExprTags.powEnd);
        projectionEquation.addToken(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if(hypotenuseValue != null || legValue != null) {
            overrideValues = new HashMap<>();
            if(hypotenuseValue != null) {
                overrideValues.put(hypotenuse.ordinal(),hypotenuseValue);
            }
            if(legValue != null) {
                overrideValues.put(differenceLegIndex, legValue);
            }
        }
        return projectionEquation.build(overrideValues);
    }

    // Maps legA to angleB and legB to angleA by identity, so in the Gamma layout SideA gives Beta.
    // Any other input returns null.
    public TriangleProperty oppositeAngleOfHeight(TriangleProperty heightIndex) {
        if(heightIndex == legA) {
            return angleB;
        } else if(heightIndex == legB) {
            return angleA;
        }
        return null;
    }

    // Trig-relation form with no overrides.
    public FormatState trigRelationDefault(int angleIndex, TrigFunction.TrigKind relation) {
        return trigRelationHinted(angleIndex, relation, null, null);
    }

    // Forwards with hinted false, so the trig value is never converted from here.
    public FormatState trigRelationHinted(int angleIndex, TrigFunction.TrigKind relation, MathNode angleValue, MathNode ctrigRelationValue) {
        return trigRelation(angleIndex, relation, angleValue, ctrigRelationValue, false);
    }

    // Complement-angle form without an override.
    public FormatState complementAngleDefault(int angleIndex) {
        return complementAngle(angleIndex, null);
    }

    // An acute angle as 90 minus the other acute angle. The other angle is angleB when angleIndex
    // is angleA, and angleA for any other index. angleValue overrides that other angle's slot, so
    // 35 renders as 90 - 35.
    public FormatState complementAngle(int angleIndex, MathNode angleValue) {
        int otherAngle = (angleIndex == angleA.ordinal()?angleB:angleA).ordinal();
        complementEquation = new ExpressionFormatter(model);
        complementEquation.addFromToken(termAt(angleIndex));
        complementEquation.addToken(" = ");
        complementEquation.addToken("90");
        complementEquation.addTokenWith(" - ", otherAngle, FormatSpan.FormatMode.NotDisplay);
        HashMap<Integer, MathNode> overrideValues = null;
        if(angleValue != null) {
            overrideValues = new HashMap<>();
            overrideValues.put(otherAngle, angleValue);
        }
        return complementEquation.build(overrideValues);
    }

    // Leg from another side times a trig function of an acute angle. angleIndex is compared with
    // the leg roles, so it names the leg being solved for. For legA: Sin gives hyp*sin(angleA),
    // Cos gives hyp*cos(angleB), Tg gives legB*tg(angleA), Ctg gives legB*ctg(angleB); legB
    // mirrors this. If angleIndex is neither leg, both ids stay -1 and the symbol stays empty.
    // Example: hypotenuse 5 and sin 0.6 give 3.
    public FormatState trigRelation(int angleIndex, TrigFunction.TrigKind relation, MathNode angleValue,
                                    MathNode trigValue, boolean hinted) {
        trigRelationEquation = new ExpressionFormatter(model);
        trigRelationEquation.addFromToken(termAt(angleIndex));
        MathNode trigCandidate;
        boolean trigUsed = false;
        // Hint mode treats the trig value as an angle in degrees and wraps it in a TrigFunction of
        // the relation. A non-null result from negate replaces trigValue, and the angle slot is
        // then shown without a function name.
        if(hinted && trigValue != null) {
            CompositeExpression argument = TrigFunction.degreesToRadians(trigValue);
            TrigFunction fn = new TrigFunction(relation, argument);
            trigCandidate = fn.negate();
            if(trigCandidate != null) {
                trigValue = trigCandidate;
                trigUsed = true;
            }
        }
        int numeratorId = -1;
        int denominatorId = -1;
        String symbol = "";
        if (angleIndex == legA.ordinal()) {
            switch (relation) {
                case Sin:
                    denominatorId = hypotenuse.ordinal();
                    numeratorId = angleA.ordinal();
                    symbol = ExprTags.sinName;
                    break;
                case Cos:
                    denominatorId = hypotenuse.ordinal();
                    numeratorId = angleB.ordinal();
                    symbol = ExprTags.cosName;
                    break;
                case Tg:
                    denominatorId = legB.ordinal();
                    numeratorId = angleA.ordinal();
                    symbol = ExprTags.tgName;
                    break;
                case Ctg:
                    denominatorId = legB.ordinal();
                    numeratorId = angleB.ordinal();
                    symbol = ExprTags.ctgName;
                    break;
            }
        } else if (angleIndex == legB.ordinal()) {
            switch (relation) {
                case Sin:
                    denominatorId = hypotenuse.ordinal();
                    numeratorId = angleB.ordinal();
                    symbol = ExprTags.sinName;
                    break;
                case Cos:
                    denominatorId = hypotenuse.ordinal();
                    numeratorId = angleA.ordinal();
                    symbol = ExprTags.cosName;
                    break;
                case Tg:
                    denominatorId = legA.ordinal();
                    numeratorId = angleB.ordinal();
                    symbol = ExprTags.tgName;
                    break;
                case Ctg:
                    denominatorId = legA.ordinal();
                    numeratorId = angleA.ordinal();
                    symbol = ExprTags.ctgName;
                    break;
            }
        }
        // The multiplier side, either the hypotenuse or the other leg, follows the equals sign; it
        // is stored in denominatorId, and the angle slot is stored in numeratorId.
        trigRelationEquation.addTokenAt(" = ", denominatorId);
        if(trigUsed) {
            trigRelationEquation.addTokenWith("*", numeratorId,
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
        } else {
            trigRelationEquation.addToken("*");
            trigRelationEquation.addTokenWith(symbol, numeratorId,
                    FormatSpan.FormatMode.NotDisplay);
        }
        // angleValue overrides the multiplier side's slot and trigValue overrides the angle slot.
        HashMap<Integer, MathNode> overrides = null;
        if (angleValue != null || trigValue != null) {
            overrides = new HashMap<>();
            if (angleValue != null) {
                overrides.put(denominatorId, angleValue);
            }
            if (trigValue != null) {
                overrides.put(numeratorId, trigValue);
            }
        }
        return trigRelationEquation.build(overrides);
    }

    // No-override form of trigFunction.
    public FormatState trigFunctionDefault(int id, TrigFunction.TrigKind formulaId) {
        return trigFunction(id, formulaId, null, null);
    }

    // Maps each side to the median with the same letter; any other property gives null.
    public TriangleProperty medianOfSide(TriangleProperty side) {
        switch(side) {
            case SideA: return TriangleProperty.MedianA;
            case SideB: return TriangleProperty.MedianB;
            case SideC: return TriangleProperty.MedianC;
        }
        return null;
    }

   // Defines sin, cos, tg or ctg of an acute angle as a ratio of sides. tg(angleA) and ctg(angleB)
   // give legA / legB, and their counterparts give legB / legA. sin(angleA) and cos(angleB) give
   // legA / hyp, while cos(angleA) and sin(angleB) give legB / hyp. With legs 3 and 4 and
   // hypotenuse 5 in the Gamma layout, tg(alpha) renders 3/4 and cos(alpha) renders 4/5.
   // angleValue overrides the numerator slot and argumentValue overrides the denominator slot.
   public FormatState trigFunction(int angleIndex, TrigFunction.TrigKind type, MathNode angleValue, MathNode argumentValue) {
        trigFunctionEquation = new ExpressionFormatter(model);
       switch (type) {
           case Sin:
               trigFunctionEquation.addToken(ExprTags.sinName);
               break;
           case Cos:
               trigFunctionEquation.addToken(ExprTags.cosName);
               break;
           case Tg:
               trigFunctionEquation.addToken(ExprTags.tgName);
               break;
           case Ctg:
               trigFunctionEquation.addToken(ExprTags.ctgName);
               break;
       }
       trigFunctionEquation.addFromToken(termAt(angleIndex));
       trigFunctionEquation.addToken(" = ");
       int numeratorId = -1;
       int denominatorId = -1;
       // Each check pairs an angle with the co-function of the other angle, because complementary
       // angles swap sin with cos and tg with ctg. An angleIndex that is neither acute angle
       // matches no check and leaves both ids at -1.
       if (type == TrigFunction.TrigKind.Tg && angleIndex == angleA.ordinal()
                || type == TrigFunction.TrigKind.Ctg && angleIndex == angleB.ordinal()) {
           numeratorId = legA.ordinal();
           denominatorId = legB.ordinal();
       } else if (type == TrigFunction.TrigKind.Ctg && angleIndex == angleA.ordinal()
               || type == TrigFunction.TrigKind.Tg && angleIndex == angleB.ordinal()) {
            numeratorId = legB.ordinal();
            denominatorId = legA.ordinal();
       } else if (type == TrigFunction.TrigKind.Sin && angleIndex == angleA.ordinal()
               || type == TrigFunction.TrigKind.Cos && angleIndex == angleB.ordinal()) {
            numeratorId = legA.ordinal();
            denominatorId = hypotenuse.ordinal();
       } else if (type == TrigFunction.TrigKind.Cos && angleIndex == angleA.ordinal()
               || type == TrigFunction.TrigKind.Sin && angleIndex == angleB.ordinal()) {
            numeratorId = legB.ordinal();
            denominatorId = hypotenuse.ordinal();
       }
        trigFunctionEquation.addToken(ExprTags.fractionStart);
        trigFunctionEquation.addTokenWith(ExprTags.counterStart, numeratorId,
                FormatSpan.FormatMode.NotDisplay);
        trigFunctionEquation.addToken(ExprTags.counterEnd);
        trigFunctionEquation.addTokenWith(ExprTags.denominatorStart, denominatorId,
                FormatSpan.FormatMode.NotDisplay);
        trigFunctionEquation.addToken(ExprTags.denominatorEnd);
        trigFunctionEquation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrides = null;
        if (angleValue != null || argumentValue != null) {
            overrides = new HashMap<>();
            if (angleValue != null) {
                overrides.put(numeratorId, angleValue);
            }
            if (argumentValue != null) {
                overrides.put(denominatorId, argumentValue);
            }
        }
        return trigFunctionEquation.build(overrides);
    }

    // No-override form of perimeterFromSides.
    public FormatState perimeterFromSidesDefault() {
        return perimeterFromSides(null, null);
    }

    // No-override form of areaFromRadii.
    public FormatState areaFromRadiiDefault() {
        return areaFromRadii(null, null);
    }

    // Perimeter from hypotenuse and area. (a + b)^2 = a^2 + b^2 + 2ab = c^2 + 4P, so the perimeter
    // is sqrt(c^2 + 4P) + c. For c = 5 and P = 6: sqrt(49) + 5 = 12. hypotenuseValue and areaValue
    // override their slots.
    public FormatState perimeterFromSides(MathNode hypotenuseValue, MathNode areaValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Perimeter.ordinal()));
        equation.addToken(" = ");
        equation.addTokenWith(ExprTags.sqrtStart, hypotenuse.ordinal(),
                FormatSpan.FormatMode.IfNotNaturalOrPI);
        equation.addToken(ExprTags.powStart);
        equation.addToken("2");
        equation.addToken(ExprTags.powEnd);
        equation.addToken(" + ");
        equation.addToken("4");
        equation.addTokenWith("*", TriangleProperty.Area.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(ExprTags.sqrtEnd);
        equation.addTokenWith(" + ", hypotenuse.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> overrideValues = null;
        if(hypotenuseValue != null || areaValue != null) {
            overrideValues = new HashMap<>();
            if(hypotenuseValue != null) {
                overrideValues.put(hypotenuse.ordinal(), hypotenuseValue);
            }
            if(areaValue != null) {
                overrideValues.put(TriangleProperty.Area.ordinal(), areaValue);
            }
        }
        return equation.build(overrideValues);
    }

    // Area from the two radii, P = r(2R + r). It combines P = r*s with s = c + r (because a + b =
    // c + 2r) and c = 2R. r = 1 and R = 2.5 give 1*(5 + 1) = 6. The bracket is written as literal
    // parenthesis tokens.
    public FormatState areaFromRadii(MathNode inRadiusValue, MathNode circumRadiusValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Area.ordinal()));
        equation.addTokenWith(" = ", TriangleProperty.Inradius.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken("*");
        equation.addToken("(");
        equation.addToken("2");
        equation.addTokenWith("*", TriangleProperty.Circumradius.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addTokenWith(" + ", TriangleProperty.Inradius.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(")");
        HashMap<Integer, MathNode> overrideValues = null;
        if(circumRadiusValue!= null || inRadiusValue != null) {
            overrideValues = new HashMap<>();
            if(circumRadiusValue != null) {
                overrideValues.put(TriangleProperty.Circumradius.ordinal(), circumRadiusValue);
            }
            if(inRadiusValue != null) {
                overrideValues.put(TriangleProperty.Inradius.ordinal(), inRadiusValue);
            }
        }
        return equation.build(overrideValues);
    }

    // No-override form of perimeterFromInradius.
    public FormatState perimeterFromInradiusDefault() {
        return perimeterFromInradius(null, null);
    }

    // No-override form of areaFromInradius.
    public FormatState areaFromInradiusDefault() {
        return areaFromInradius(null, null);
    }

    // Perimeter as 2P / r, the inradius rule rearranged: P = 6 and r = 1 give 12. A zero inradius
    // makes the denominator zero.
    public FormatState perimeterFromInradius(MathNode inradiusValue, MathNode areaValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Perimeter.ordinal()));
        equation.addToken(" = ");
        equation.addToken(ExprTags.fractionStart);
        equation.addToken(ExprTags.counterStart);
        equation.addToken("2");
        equation.addTokenWith("*", TriangleProperty.Area.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(ExprTags.counterEnd);
        equation.addTokenWith(ExprTags.denominatorStart, TriangleProperty.Inradius.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        equation.addToken(ExprTags.denominatorEnd);
        equation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if(inradiusValue != null || areaValue !=null ) {
            overrideValues = new HashMap<>();
            if(areaValue != null) {
                overrideValues.put(TriangleProperty.Area.ordinal(), areaValue);
            }
            if(inradiusValue != null) {
                overrideValues.put(TriangleProperty.Inradius.ordinal(), inradiusValue);
            }
        }
        return equation.build(overrideValues);
    }

    // Area as inradius times perimeter over two: 1 * 12 / 2 = 6 for the 3-4-5 triangle. Each
    // argument overrides the slot it names.
    public FormatState areaFromInradius(MathNode inradiusValue, MathNode perimeterValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Area.ordinal()));
        equation.addToken(" = ");
        equation.addToken(ExprTags.fractionStart);
        equation.addTokenWith(ExprTags.counterStart, TriangleProperty.Inradius.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addTokenWith("*", TriangleProperty.Perimeter.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(ExprTags.counterEnd);
        equation.addToken(ExprTags.denominatorStart);
        equation.addToken("2");
        equation.addToken(ExprTags.denominatorEnd);
        equation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if(inradiusValue != null || perimeterValue !=null ) {
            overrideValues = new HashMap<>();
            if(inradiusValue != null) {
                overrideValues.put(TriangleProperty.Inradius.ordinal(), inradiusValue);
            }
            if(perimeterValue != null) {
                overrideValues.put(TriangleProperty.Perimeter.ordinal(), perimeterValue);
            }
        }
        return equation.build(overrideValues);
    }

    // No-override form of perimeterFromCircumradius.
    public FormatState perimeterFromCircumradiusDefault() {
        return perimeterFromCircumradius(null, null);
    }

    // No-override form of areaFromTrig.
    public FormatState areaFromTrigDefault(int angleIndex) {
        return areaFromTrig(angleIndex, null, null);
    }

    // Perimeter as 4R + 2r, since c = 2R and a + b = c + 2r. For R = 2.5 and r = 1: 10 + 2 = 12.
    // The first argument overrides the Inradius slot and the second the Circumradius slot.
    public FormatState perimeterFromCircumradius(MathNode inradiusValue, MathNode circumradiusValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Perimeter.ordinal()));
        equation.addToken(" = ");
        equation.addToken("4");
        equation.addTokenWith("*", TriangleProperty.Circumradius.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(" + ");
        equation.addToken("2");
        equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> overrideValues = null;
        if(circumradiusValue!=null || inradiusValue != null) {
            overrideValues = new HashMap<>();
            if(circumradiusValue != null) {
                overrideValues.put(TriangleProperty.Circumradius.ordinal(), circumradiusValue);
            }
            if(inradiusValue != null) {
                overrideValues.put(TriangleProperty.Inradius.ordinal(), inradiusValue);
            }
        }
        return equation.build(overrideValues);
    }

    // Area from one leg and an acute angle: P = leg^2 * tg(angle) / 2. angleIndex is passed
    // through oppositeAngleOfHeight, so it is expected to be a leg ordinal; for legA the angle is
    // angleB. With legA = 3 and tg(angleB) = 4/3: 9 * (4/3) / 2 = 6. argValue overrides the leg
    // slot and angleValue overrides the angle slot.
    public FormatState areaFromTrig(int angleIndex, MathNode argValue, MathNode angleValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Area.ordinal()));
        equation.addToken(" = ");
        equation.addToken(ExprTags.fractionStart);
        equation.addTokenWith(ExprTags.counterStart, angleIndex,
                FormatSpan.FormatMode.IfNotNaturalOrPI);
        equation.addToken(ExprTags.powStart);
        equation.addToken("2");
        equation.addToken(ExprTags.powEnd);
        equation.addToken("*");
        TriangleProperty angleType = TriangleProperty.values()[angleIndex];
        equation.addTokenWith(ExprTags.tgName, oppositeAngleOfHeight(angleType).ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        equation.addToken(ExprTags.counterEnd);
        equation.addToken(ExprTags.denominatorStart);
        equation.addToken("2");
        equation.addToken(ExprTags.denominatorEnd);
        equation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if(argValue != null || angleValue !=null ) {
            overrideValues = new HashMap<>();
            if(argValue != null) {
                overrideValues.put(angleIndex, argValue);
            }
            if(angleValue != null) {
                overrideValues.put(oppositeAngleOfHeight(angleType).ordinal(), angleValue);
            }
        }
        return equation.build(overrideValues);
    }

    // The Pythagorean identity with no overrides. The formatter is built once and reused, so its
    // slots are those of the roles at the first call. Slots are added with addTokenAt, which takes
    // no format mode.
    public FormatState pythagoreanFormula() {
        if(pythagoreanEquation == null) {
            pythagoreanEquation = new ExpressionFormatter(model);
            pythagoreanEquation.addTokenAt("", legA.ordinal());
            pythagoreanEquation.addToken(ExprTags.powStart);
            pythagoreanEquation.addToken("2");
            pythagoreanEquation.addToken(ExprTags.powEnd);
            pythagoreanEquation.addTokenAt(" + ", legB.ordinal());
            pythagoreanEquation.addToken(ExprTags.powStart);
            pythagoreanEquation.addToken("2");
            pythagoreanEquation.addToken(ExprTags.powEnd);
            pythagoreanEquation.addTokenAt(" = ", hypotenuse.ordinal());
            pythagoreanEquation.addToken(ExprTags.powStart);
            pythagoreanEquation.addToken("2");
            pythagoreanEquation.addToken(ExprTags.powEnd);
        }
        return pythagoreanEquation.build(null);
    }

    // No-override form of circumradiusFromHypotenuse.
    public FormatState circumradiusFromHypotenuseDefault() {
        return circumradiusFromHypotenuse(null);
    }

    // No-override form of radiusFromPerimeter.
    public FormatState radiusFromPerimeterDefault(int radiusIndex) {
        return radiusFromPerimeter(radiusIndex, null, null);
    }

    // R = c/2, the inverse of hypotenuseFromCircumradius: c = 5 gives 2.5.
    public FormatState circumradiusFromHypotenuse(MathNode hypotenuseValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Circumradius.ordinal()));
        equation.addToken(" = ");
        equation.addToken(ExprTags.fractionStart);
        equation.addTokenWith(ExprTags.counterStart, hypotenuse.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        equation.addToken(ExprTags.counterEnd);
        equation.addToken(ExprTags.denominatorStart);
        equation.addToken("2");
        equation.addToken(ExprTags.denominatorEnd);
        equation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if(hypotenuseValue != null) {
            overrideValues = new HashMap<>();
            overrideValues.put(hypotenuse.ordinal(), hypotenuseValue);
        }
        return equation.build(overrideValues);
    }

    // Solves perimeter = 4R + 2r for one radius given the other. When radiusIndex is Inradius, r =
    // (perimeter - 4R)/2 and the paired slot is Circumradius. Any other index is treated as the
    // circumradius: R = (perimeter - 2r)/4, paired with Inradius. With perimeter 12, R = 2.5 gives
    // r = 1 and r = 1 gives R = 2.5. radiusValue overrides the paired radius, not radiusIndex's
    // own slot.
    public FormatState radiusFromPerimeter(int radiusIndex, MathNode radiusValue, MathNode perimeterValue) {
        TriangleProperty valuePair = TriangleProperty.Inradius;
        if(radiusIndex == valuePair.ordinal()) {
            valuePair = TriangleProperty.Circumradius;
        }
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(radiusIndex));
        equation.addToken(" = ");
        equation.addToken(ExprTags.fractionStart);
        equation.addTokenWith(ExprTags.counterStart, TriangleProperty.Perimeter.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        if(radiusIndex == TriangleProperty.Inradius.ordinal()) {
            equation.addToken(" - ");
            equation.addToken("4");
            equation.addTokenWith("*", valuePair.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addToken(ExprTags.counterEnd);
            equation.addToken(ExprTags.denominatorStart);
            equation.addToken("2");
        } else {
            equation.addToken(" - ");
            equation.addToken("2");
            equation.addTokenWith("*", valuePair.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
            equation.addToken(ExprTags.counterEnd);
            equation.addToken(ExprTags.denominatorStart);
            equation.addToken("4");
        }
        equation.addToken(ExprTags.denominatorEnd);
        equation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if(perimeterValue != null || radiusValue !=null ) {
            overrideValues = new HashMap<>();
            if(perimeterValue != null) {
                overrideValues.put(TriangleProperty.Perimeter.ordinal(), perimeterValue);
            }
            if(radiusValue != null) {
                overrideValues.put(valuePair.ordinal(), radiusValue);
            }
        }
        return equation.build(overrideValues);
    }

    // Delegates to circumradiusFromAreaAndInradius without overrides.
    public FormatState inradiusFromAreaSidesDefault() {
        return circumradiusFromAreaAndInradius(null, null);
    }

    /**
     * The name of the right triangle these formulas solve, as the steps of a figure built on it
     * label them.
     */
    public String getTitle() {
        // The result does not depend on the layout type; every right-angle vertex reports the same
        // shape kind.
        return TriangleSolver2.typeName(ShapeType.RightTriangle);
    }

    public TriangleProperty getType() {
        return type;
    }

    // Circumradius as (P - r^2)/(2r), rearranged from P = r(2R + r). P = 6 and r = 1 give 5/2 =
    // 2.5. A zero inradius makes the denominator zero.
    public FormatState circumradiusFromAreaAndInradius(MathNode inradiusValue, MathNode areaValue) {
        ExpressionFormatter equation = new ExpressionFormatter(model);
        equation.addFromToken(termAt(TriangleProperty.Circumradius.ordinal()));
        equation.addToken(" = ");
        equation.addToken(ExprTags.fractionStart);
        equation.addTokenWith(ExprTags.counterStart, TriangleProperty.Area.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        equation.addTokenWith(" - ", TriangleProperty.Inradius.ordinal(),
                FormatSpan.FormatMode.IfNotNaturalOrPI);
        equation.addToken(ExprTags.powStart);
        equation.addToken("2");
        equation.addToken(ExprTags.powEnd);
        equation.addToken(ExprTags.counterEnd);
        equation.addToken(ExprTags.denominatorStart);
        equation.addToken("2");
        equation.addTokenWith("*", TriangleProperty.Inradius.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        equation.addToken(ExprTags.denominatorEnd);
        equation.addToken(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> overrideValues = null;
        if(areaValue != null || inradiusValue != null) {
            overrideValues = new HashMap<>();
            if(areaValue != null) {
                overrideValues.put(TriangleProperty.Area.ordinal(), areaValue);
            }
            if(inradiusValue != null) {
                overrideValues.put(TriangleProperty.Inradius.ordinal(), inradiusValue);
            }
        }
        return equation.build(overrideValues);
    }

    // Swaps the two leg roles by identity; the local copy shadows the field with the same value. A
    // non-leg input gives null.
    public TriangleProperty oppositeLeg(TriangleProperty legIndex) {
        TriangleProperty legA = this.legA;
        if(legIndex == legA) {
            return legB;
        } else if(legIndex == legB) {
            return legA;
        }
        return null;
    }

    // Sets the layout and stores the table that termAt and every new formatter read. Each branch
    // makes the side named after the right-angle vertex the hypotenuse, the other two sides the
    // legs in letter order, and the other two angles the acute angles in the same order. Any type
    // other than the three vertex angles leaves every role field null, and formula methods that
    // read them then throw.
    public TriangleFormulas2(TriangleProperty type, ArgumentTable model) {
        // model is an inherited field; it is assigned here, before any formatter method can build
        // from it.
        setType(type);
        this.model = model;
        if (type == TriangleProperty.Gamma) {
            hypotenuse = TriangleProperty.SideC;
            legA = TriangleProperty.SideA;
            legB = TriangleProperty.SideB;
            angleA = TriangleProperty.Alpha;
            angleB = TriangleProperty.Beta;
            altitudeC = TriangleProperty.HeightC;
            medianC = TriangleProperty.MedianC;
            medianA = TriangleProperty.MedianA;
            medianB = TriangleProperty.MedianB;
        } else if (type == TriangleProperty.Beta) {
            hypotenuse = TriangleProperty.SideB;
            legA = TriangleProperty.SideA;
            legB = TriangleProperty.SideC;
            angleA = TriangleProperty.Alpha;
            angleB = TriangleProperty.Gamma;
            altitudeC = TriangleProperty.HeightB;
            medianC = TriangleProperty.MedianB;
            medianA = TriangleProperty.MedianA;
            medianB = TriangleProperty.MedianC;
        } else if (type == TriangleProperty.Alpha) {
            hypotenuse = TriangleProperty.SideA;
            legA = TriangleProperty.SideB;
            legB = TriangleProperty.SideC;
            angleA = TriangleProperty.Beta;
            angleB = TriangleProperty.Gamma;
            altitudeC = TriangleProperty.HeightA;
            medianC = TriangleProperty.MedianA;
            medianA = TriangleProperty.MedianB;
            medianB = TriangleProperty.MedianC;
        }
    }
}
