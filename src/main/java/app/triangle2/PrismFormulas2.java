/*
 * Builds the displayed formulas of a prism with a five-sided base: two bases and five lateral
 * faces, with the factor √(25+10√5) wherever base area is written in terms of the base edge.
 * createLabels and createDefinitions produce per-quantity captions and symbol definitions, both
 * keyed by FocusVariable ordinal, and an instance renders formulas against the ArgumentTable it is
 * given. Every getter passes nulls for both arguments to its build partner. Each build method
 * appends tokens to a fresh math.ExpressionFormatter over that table, then calls build with a map
 * from ordinal to MathNode, so the ordinal given to addTokenWith and the key put in the map have
 * to change together.
 */
package app.triangle2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan;
import math.MathNode;
import i18n.Messages;

/**
 * The superclass supplies model, cache and termAt, while the builders created below are the
 * imported math.ExpressionFormatter; the two classes share a simple name, so the superclass must
 * stay fully qualified in the extends clause.
 */
public class PrismFormulas2 extends app.formula.ExpressionFormatter {

    /**
     * model is the table every build method hands to its new builder, so it has to be set before
     * any getter or build method runs.
     */
    public PrismFormulas2(ArgumentTable table, LinkedHashMap cache) {
        model = table;
        this.cache = cache;
    }

    /**
     * The map is keyed by FocusVariable ordinal, and its insertion order is the order the labels
     * are listed in. Reordering the enum changes the keys.
     */
    public static LinkedHashMap createLabels()
    {
        LinkedHashMap map = new LinkedHashMap();
        // Keys autobox to Integer, the same key type the build methods produce with
        // Integer.valueOf for their argument maps.
        map.put(FocusVariable.SideLength.ordinal(), Messages.translate("Krawędź podstawy"));
        map.put(FocusVariable.Height.ordinal(), Messages.translate("Wysokość"));
        map.put(FocusVariable.Volume.ordinal(), Messages.translate("Objętość"));
        map.put(FocusVariable.Area.ordinal(), Messages.translate("Pole powierzchni"));
        map.put(FocusVariable.SpaceDiagonal.ordinal(), Messages.translate("Przekątna bryły"));
        map.put(FocusVariable.BaseArea.ordinal(), Messages.translate("Pole podstawy"));
        map.put(FocusVariable.BaseDiagonal.ordinal(), Messages.translate("Przekątna podstawy"));
        map.put(FocusVariable.FaceArea.ordinal(), Messages.translate("Pole ściany bocznej"));
        map.put(FocusVariable.FaceDiagonal.ordinal(), Messages.translate("Przekątna ściany bocznej"));
        map.put(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal(), Messages.translate("Kąt między przekątną a podstawą"));
        map.put(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal(), Messages.translate("Kąt między przekątną a wysokością"));
        map.put(FocusVariable.FaceDiagonalAndBaseAngle.ordinal(), Messages.translate("Kąt między przekątną ściany bocznej a podstawą"));
        map.put(FocusVariable.FaceDiagonalAndHeightAngle.ordinal(), Messages.translate("Kąt między przekątną ściany bocznej a wysokością"));
        return map;
    }

    /**
     * Each entry ties an ordinal to a symbol, a color and a MeasureKind; these are the same
     * ordinals the build methods use to place argument slots and to key their argument maps.
     */
    public static ArgumentTable createDefinitions() {
        ArgumentTable defs = new ArgumentTable();

        defs.putTokensWithDefault(FocusVariable.SideLength.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side);
        defs.putTokensWithDefault(FocusVariable.Height.ordinal(), new String[]{Messages.translate("H")}, ColorPalette.sideColor(), MeasureKind.Side);
        defs.putTokensWithDefault(FocusVariable.Volume.ordinal(), new String[]{Messages.translate("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        defs.putTokensWithDefault(FocusVariable.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
        defs.putTokensWithDefault(FocusVariable.SpaceDiagonal.ordinal(), new String[]{Messages.translate("d")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        // Subscripts 1 and 2 keep the base and lateral-face quantities apart from the whole-solid
        // P and d.
        defs.putTokensWithDefault(FocusVariable.BaseArea.ordinal(), new String[]{Messages.translate("P₁")}, ColorPalette.areaColor(), MeasureKind.Area);
        defs.putTokensWithDefault(FocusVariable.BaseDiagonal.ordinal(), new String[]{Messages.translate("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        defs.putTokensWithDefault(FocusVariable.FaceArea.ordinal(), new String[]{Messages.translate("P₂")}, ColorPalette.areaColor(), MeasureKind.Area);
        defs.putTokensWithDefault(FocusVariable.FaceDiagonal.ordinal(), new String[]{Messages.translate("d₂")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        // The four angles share one color and MeasureKind.Angle and differ only by their Greek
        // letter.
        defs.putTokensWithDefault(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle);
        defs.putTokensWithDefault(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.angleColor(), MeasureKind.Angle);
        defs.putTokensWithDefault(FocusVariable.FaceDiagonalAndBaseAngle.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.angleColor(), MeasureKind.Angle);
        defs.putTokensWithDefault(FocusVariable.FaceDiagonalAndHeightAngle.ordinal(), new String[]{Messages.translate("δ")}, ColorPalette.angleColor(), MeasureKind.Angle);

        return defs;
    }

    public FormatState getBaseAreaFormula()
    {
        return buildBaseAreaFormula(null, null);
    }

    /**
     * Renders P₁ = (P − 5·P₂)/2, the total area with five lateral faces removed and split over two
     * bases; argument fills the P slot and argument2 the P₂ slot, e.g. 100 and 12 correspond to
     * (100 − 60)/2 = 20.
     */
    public FormatState buildBaseAreaFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.BaseArea.ordinal()));
        builder.addToken(" = ");
        // The fraction is built from nested pairs: fractionStart, counterStart…counterEnd for the
        // numerator, denominatorStart…denominatorEnd, then fractionEnd; dropping or reordering one
        // end tag unbalances what the builder receives.
        builder.addToken(ExprTags.fractionStart);
        // The slot opening the numerator is given NotDisplay, while slots that follow a
        // multiplication sign are given IfNotSimpleOrRoot.
        builder.addTokenWith(ExprTags.counterStart, FocusVariable.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken("-");
        builder.addToken("5");
        builder.addTokenWith("*", FocusVariable.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("2");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap map;
        // Both arguments null yields a null map; otherwise only the non-null arguments are added,
        // so a single argument fills its own slot and the other slot gets no entry.
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.Area.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.FaceArea.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    public FormatState getAreaFormula()
    {
        return buildAreaFormula(null, null);
    }

    /**
     * Renders P = 2·P₁ + 5·P₂ for two bases and five lateral faces; argument fills P₁ and
     * argument2 fills P₂, e.g. 20 and 12 correspond to 40 + 60 = 100.
     */
    public FormatState buildAreaFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.Area.ordinal()));
        builder.addToken(" = ");
        builder.addToken("2");
        builder.addTokenWith("*", FocusVariable.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(" + ");
        builder.addToken("5");
        builder.addTokenWith("*", FocusVariable.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.BaseArea.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.FaceArea.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    public FormatState getFaceAreaFormula()
    {
        return buildFaceAreaFormula(null, null);
    }

    /**
     * Renders P₂ = (P − 2·P₁)/5, the total area solved for one lateral face. Argument order
     * differs from buildBaseAreaFormula: argument is P and argument2 is P₁, e.g. 100 and 20
     * correspond to (100 − 40)/5 = 12.
     */
    public FormatState buildFaceAreaFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.FaceArea.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, FocusVariable.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken("-");
        builder.addToken("2");
        builder.addTokenWith("*", FocusVariable.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        // The divisor 5 counts the lateral faces, matching the 5 in buildAreaFormula.
        builder.addToken("5");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.Area.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.BaseArea.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    public FormatState getHeightFormula()
    {
        return buildHeightFromAreaFormula(null, null);
    }

    /**
     * Renders H = (2·P − a²·√(25+10√5)) / (10·a), the area P = a²·√(25+10√5)/2 + 5·a·H solved for
     * H after doubling both sides. argument fills P; argument2 is keyed to SideLength, which
     * labels both a slots.
     */
    public FormatState buildHeightFromAreaFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.Height.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("2");
        builder.addTokenWith("*", FocusVariable.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        // The subtraction sign carries the a slot and the pow pair right after it squares that
        // slot; this slot uses IfNotNaturalOrPI, unlike the multiplied slots.
        builder.addTokenWith(" - ", FocusVariable.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken("*");
        // √(25+10√5) is an outer sqrt pair holding 25 + 10 and an inner sqrt pair around 5, and
        // the inner end tag must close first. For a = 1, a²·√(25+10√5) is about 6.88, four times
        // the area of a unit regular pentagon, about 1.72.
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("25");
        builder.addToken("+");
        builder.addToken("10");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("5");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("10");
        // The denominator 10·a comes from five lateral faces of area a·H each, doubled along with
        // the rest of the equation.
        builder.addTokenWith("*", FocusVariable.SideLength.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.Area.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.SideLength.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    public FormatState getHeightFromVolumeFormula()
    {
        return buildHeightFromVolumeFormula(null, null);
    }

    /**
     * Renders H = 4·V / (a²·√(25+10√5)), volume over the pentagon base area a²·√(25+10√5)/4;
     * argument fills V and argument2 fills a, e.g. a = 1 and V = 3.44 correspond to 13.76/6.88 =
     * 2.
     */
    public FormatState buildHeightFromVolumeFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.Height.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("4");
        builder.addTokenWith("*", FocusVariable.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        // The a slot rides on denominatorStart itself, so the denominator opens with the side, and
        // the pow pair that follows squares it.
        builder.addTokenWith(ExprTags.denominatorStart, FocusVariable.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("25");
        builder.addToken("+");
        builder.addToken("10");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("5");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.Volume.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.SideLength.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    public FormatState getSideLengthFormula()
    {
        return buildSideLengthFormula(null, null);
    }

    /**
     * Renders a = √(4·V / (H·√(25+10√5))), the volume formula solved for a; argument fills V and
     * argument2 fills H. With V = 3.44 and H = 2 the radicand is 13.76/13.76 = 1, so a = 1.
     */
    public FormatState buildSideLengthFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.SideLength.ordinal()));
        builder.addToken(" = ");
        // This outer sqrtStart is closed only by the last sqrtEnd after fractionEnd, so the whole
        // fraction sits under the root; the two inner sqrt pairs belong to √(25+10√5).
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("4");
        builder.addTokenWith("*", FocusVariable.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith( ExprTags.denominatorStart, FocusVariable.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("25");
        builder.addToken("+");
        builder.addToken("10");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("5");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        builder.addToken(ExprTags.sqrtEnd);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.Volume.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.Height.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    /**
     * This formula shows symbols only, with no arguments filled in. The quantity is expected to be
     * a FocusVariable ordinal.
     */
    public FormatState getFormula(int quantity)
    {
        return buildFormula(quantity, null, null);
    }

    /**
     * Treats volume as the product P₁·H and divides it by the factor chosen below. Only BaseArea
     * selects Height as divisor; every other quantity, Height included, gets BaseArea, so Height
     * renders H = V/P₁ and BaseArea renders P₁ = V/H.
     */
    public FormatState buildFormula(int quantity, MathNode argument, MathNode argument2)
    {
        // Volume divided by the other factor of base area * height
        int wantedQuantity;
        if(quantity == FocusVariable.BaseArea.ordinal())
            wantedQuantity = FocusVariable.Height.ordinal();
        else
            wantedQuantity = FocusVariable.BaseArea.ordinal();
        ExpressionFormatter builder = new ExpressionFormatter(model);
        // termAt(quantity) supplies the left-hand side, so the caller's quantity, not
        // wantedQuantity, stands before the equals sign.
        builder.addFromToken(termAt(quantity));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, FocusVariable.Volume.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        // Numerator and denominator each hold only their NotDisplay slot; argument fills V and
        // argument2 fills whichever key wantedQuantity picked.
        builder.addTokenWith(ExprTags.denominatorStart, wantedQuantity, FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.Volume.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(wantedQuantity), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    public FormatState getVolumeFormula()
    {
        return buildVolumeFormula(null, null);
    }

    /**
     * Renders V = P₁·H. The P₁ slot rides on the " = " token and H on the "*", so no separate
     * addToken is used for the equals sign; argument fills P₁ and argument2 fills H.
     */
    public FormatState buildVolumeFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.Volume.ordinal()));
        builder.addTokenWith(" = ", FocusVariable.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith("*", FocusVariable.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.BaseArea.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.Height.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    public FormatState getAreaFromSideFormula()
    {
        return buildAreaFromSideFormula(null, null);
    }

    /**
     * Renders P = a²·√(25+10√5)/2 + 5·a·H: two pentagon bases of a²·√(25+10√5)/4 each, merged over
     * 2, plus five a·H faces. argument fills both a slots and argument2 fills H; a = 1 and H = 2
     * give about 3.44 + 10 = 13.44.
     */
    public FormatState buildAreaFromSideFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.Area.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, FocusVariable.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("25");
        builder.addToken("+");
        builder.addToken("10");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("5");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("2");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        builder.addToken(" + ");
        builder.addToken("5");
        // The lateral term 5·a·H is two consecutive multiplied slots, a then H, both with
        // IfNotSimpleOrRoot.
        builder.addTokenWith("*", FocusVariable.SideLength.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith("*", FocusVariable.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.SideLength.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.Height.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }

    public FormatState getVolumeFromSideFormula()
    {
        return buildVolumeFromSideFormula(null, null);
    }

    /**
     * Renders V = a²·√(25+10√5)/4 · H, one pentagon base in terms of a times the height; argument
     * fills a and argument2 fills H, e.g. a = 1 and H = 2 correspond to about 1.72·2 = 3.44.
     */
    public FormatState buildVolumeFromSideFormula(MathNode argument, MathNode argument2)
    {
        ExpressionFormatter builder = new ExpressionFormatter(model);
        builder.addFromToken(termAt(FocusVariable.Volume.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, FocusVariable.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addToken(ExprTags.powStart);
        builder.addToken("2");
        builder.addToken(ExprTags.powEnd);
        builder.addToken("*");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("25");
        builder.addToken("+");
        builder.addToken("10");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken("5");
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.sqrtEnd);
        builder.addToken(ExprTags.counterEnd);
        // The denominator is 4 here but 2 in buildAreaFromSideFormula, because the volume counts
        // one base where the area counts two.
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("4");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // The H slot follows the closed fraction, so the height multiplies the whole base-area
        // fraction.
        builder.addTokenWith("*", FocusVariable.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap map;
        if(argument != null || argument2 != null)
        {
            map = new HashMap();
            if(argument != null)
                map.put(Integer.valueOf(FocusVariable.SideLength.ordinal()), argument);
            if(argument2 != null)
                map.put(Integer.valueOf(FocusVariable.Height.ordinal()), argument2);
        } else
        {
            map = null;
        }
        return builder.build(map);
    }
}
