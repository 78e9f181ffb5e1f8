/*
 * Builds display formulas for a regular tetrahedron, keyed by PyramidProperty2 ordinals. Two
 * static factories supply the label map and the ArgumentTable of symbols, colours and measure
 * kinds. An instance keeps such a table as model and hands it to a new ExpressionBuilder in every
 * formula method. Each formula method appends its left-hand term from termAt, then literal tokens
 * and ExprTags markers for the right-hand side, and attaches one input property with addTokenWith.
 * Every no-argument overload passes a null node, which builds with a null map; a non-null node
 * goes to build in a map under the input property's ordinal.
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

public class TetrahedronFormulas extends ExpressionFormatter
{
    /**
     * Assigns the inherited model and cache fields; model is what every formula method passes to
     * its ExpressionBuilder.
     */
    public TetrahedronFormulas(ArgumentTable model, LinkedHashMap cache)
    {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Returns labels keyed by PyramidProperty2 ordinal in a LinkedHashMap, so iteration follows
     * the order of the put calls below; the eleven keys are the same ones createFormulaTable
     * registers.
     */
    public static LinkedHashMap localizedLabels()
    {
        LinkedHashMap map = new LinkedHashMap<>();

        map.put(PyramidProperty2.SideLength.ordinal(),   Messages.translate("Krawędź"));
        map.put(PyramidProperty2.Height.ordinal(),       Messages.translate("Wysokość"));
        map.put(PyramidProperty2.Volume.ordinal(),       Messages.translate("Objętość"));
        map.put(PyramidProperty2.Area.ordinal(),         Messages.translate("Pole"));
        map.put(PyramidProperty2.FaceArea.ordinal(),     Messages.translate("Pole ściany bocznej"));
        map.put(PyramidProperty2.FaceHeight.ordinal(),   Messages.translate("Wysokość ściany bocznej"));
        map.put(PyramidProperty2.BasePerimeter.ordinal(),Messages.translate("Obwód podstawy"));
        map.put(PyramidProperty2.Inradius.ordinal(),     Messages.translate("Promień kuli wpisanej"));
        map.put(PyramidProperty2.InsphereVolume.ordinal(),Messages.translate("Objętość kuli wpisanej"));
        map.put(PyramidProperty2.Circumradius.ordinal(), Messages.translate("Promień kuli opisanej"));
        map.put(PyramidProperty2.CircumsphereVolume.ordinal(),   Messages.translate("Objętość kuli opisanej"));

        return map;
    }

    /**
     * Registers one symbol per PyramidProperty2 ordinal, each with a colour from ColorPalette and
     * a MeasureKind, covering the same eleven keys as localizedLabels.
     */
    public static ArgumentTable createFormulaTable()
    {
        ArgumentTable table = new ArgumentTable();

        table.putTokensWithDefault(PyramidProperty2.SideLength.ordinal(),
                new String[]{Messages.translate("a")},ColorPalette.orangeColor(),MeasureKind.Side);
        table.putTokensWithDefault(PyramidProperty2.Height.ordinal(),
                new String[]{Messages.translate("H")},ColorPalette.lightBlueColor(),MeasureKind.Side);
        table.putTokensWithDefault(PyramidProperty2.Volume.ordinal(),
                new String[]{Messages.translate("V")},ColorPalette.redDefaultColor(),MeasureKind.Area);
        table.putTokensWithDefault(PyramidProperty2.Area.ordinal(),
                new String[]{Messages.translate("P")},ColorPalette.redColor(),MeasureKind.Area);
        table.putTokensWithDefault(PyramidProperty2.FaceArea.ordinal(),
                new String[]{Messages.translate("P₁")},ColorPalette.redColor(),MeasureKind.Area);
        table.putTokensWithDefault(PyramidProperty2.FaceHeight.ordinal(),
                new String[]{Messages.translate("h")},ColorPalette.lightBlueColor(),MeasureKind.Side);
        table.putTokensWithDefault(PyramidProperty2.BasePerimeter.ordinal(),
                new String[]{Messages.translate("Obw")},ColorPalette.redFallbackColor(),MeasureKind.Area);
        // r here and R below go in as plain strings, while every other symbol passes through
        // Messages.translate.
        table.putTokensWithDefault(PyramidProperty2.Inradius.ordinal(),
                new String[]{"r"},ColorPalette.defaultOrangeColor(),MeasureKind.Side);
        table.putTokensWithDefault(PyramidProperty2.InsphereVolume.ordinal(),
                new String[]{Messages.translate("V₁")},ColorPalette.redDefaultColor(),MeasureKind.Area);
        table.putTokensWithDefault(PyramidProperty2.Circumradius.ordinal(),
                new String[]{"R"},ColorPalette.defaultOrangeColor(),MeasureKind.Side);
        table.putTokensWithDefault(PyramidProperty2.CircumsphereVolume.ordinal(),
                new String[]{Messages.translate("V₂")},ColorPalette.redDefaultColor(),MeasureKind.Area);

        return table;
    }

    /**
     * Passes a null node, so build receives a null map.
     */
    public FormatState areaFormula()
    {
        return areaFormula(null);
    }

    /**
     * Builds P = a²·√3: powStart and powEnd wrap the exponent 2 right after the side term, then √3
     * follows; for a = 2 the value is 4√3.
     */
    public FormatState areaFormula(MathNode node)
    {
        ExpressionBuilder ff = new ExpressionBuilder(model);

        ff.addFromToken(termAt(PyramidProperty2.Area.ordinal()));
        // The side term is attached with IfNotNaturalOrPI, as in volumeFormula where it is also
        // raised to a power; the other side-based formulas use IfNotSimpleOrRoot.
        ff.addTokenWith(" = ", PyramidProperty2.SideLength.ordinal(),FormatSpan.FormatMode.IfNotNaturalOrPI);
        ff.addToken(ExprTags.powStart);
        ff.addToken("2");
        ff.addToken(ExprTags.powEnd);
        ff.addToken("*");
        ff.addToken(ExprTags.sqrtStart);
        ff.addToken("3");
        ff.addToken(ExprTags.sqrtEnd);

        // A null node builds with a null map; otherwise the node is keyed by SideLength, the one
        // property this right-hand side attaches.
        if(node==null) {
            return ff.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.SideLength.ordinal(),node);
            return ff.build(map);
        }
    }

    public FormatState circumradiusFormula()
    {
        return circumradiusFormula(null);
    }

    /**
     * Builds R = 3·r: the literal 3 is followed by the inradius term joined with '*'; r = √6 gives
     * R = 3√6.
     */
    public FormatState circumradiusFormula(MathNode node)
    {
        ExpressionBuilder ff = new ExpressionBuilder(model);

        ff.addFromToken(termAt(PyramidProperty2.Circumradius.ordinal()));
        ff.addToken(" = ");
        ff.addToken("3");
        // The first argument is the text placed with the attached term: an operator here, " = " in
        // areaFormula, a counter tag in heightFormula.
        ff.addTokenWith("*", PyramidProperty2.Inradius.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        if(node==null) {
            return ff.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.Inradius.ordinal(),node);
            return ff.build(map);
        }
    }

    public FormatState circumsphereVolumeFormula()
    {
        return circumsphereVolumeFormula(null);
    }

    /**
     * Builds V₂ = 27·V₁ from the insphere volume; 27 is the cube of the factor 3 between the two
     * radii in circumradiusFormula.
     */
    public FormatState circumsphereVolumeFormula(MathNode node)
    {
        ExpressionBuilder ff = new ExpressionBuilder(model);

        ff.addFromToken(termAt(PyramidProperty2.CircumsphereVolume.ordinal()));
        ff.addToken(" = ");
        ff.addToken("27");
        ff.addTokenWith("*",PyramidProperty2.InsphereVolume.ordinal(),FormatSpan.FormatMode.IfNotSimpleOrRoot);

        if(node==null) {
            return ff.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            // The node stands for the insphere volume, not a length.
            map.put(PyramidProperty2.InsphereVolume.ordinal(),node);
            return ff.build(map);
        }
    }

    public FormatState heightFormula()
    {
        return heightFormula(null);
    }

    /**
     * Builds H = a·√6 / 3 as a fraction with the side term opening the numerator; a = 3 gives H =
     * 3·√6/3 = √6.
     */
    public FormatState heightFormula(MathNode node)
    {
        ExpressionBuilder ff = new ExpressionBuilder(model);

        ff.addFromToken(termAt(PyramidProperty2.Height.ordinal()));
        ff.addToken(" = ");
        // Tags nest like brackets: the fraction holds the counter and then the denominator, and
        // the square root sits wholly inside the counter.
        ff.addToken(ExprTags.fractionStart);
        ff.addTokenWith(ExprTags.counterStart,PyramidProperty2.SideLength.ordinal(),FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ff.addToken("*");
        ff.addToken(ExprTags.sqrtStart);
        ff.addToken("6");
        ff.addToken(ExprTags.sqrtEnd);
        ff.addToken(ExprTags.counterEnd);
        ff.addToken(ExprTags.denominatorStart);
        ff.addToken("3");
        ff.addToken(ExprTags.denominatorEnd);
        ff.addToken(ExprTags.fractionEnd);

        if(node==null) {
            return ff.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.SideLength.ordinal(),node);
            return ff.build(map);
        }
    }

    public FormatState inradiusFormula()
    {
        return inradiusFormula(null);
    }

    /**
     * Builds r = R / 3, the inverse of circumradiusFormula; R = 3√6 gives r = √6.
     */
    public FormatState inradiusFormula(MathNode node)
    {
        ExpressionBuilder ff = new ExpressionBuilder(model);

        ff.addFromToken(termAt(PyramidProperty2.Inradius.ordinal()));
        ff.addToken(" = ");
        ff.addToken(ExprTags.fractionStart);
        // The attached circumradius uses NotDisplay and is the only content of the numerator.
        ff.addTokenWith(ExprTags.counterStart,PyramidProperty2.Circumradius.ordinal(),FormatSpan.FormatMode.NotDisplay);
        ff.addToken(ExprTags.counterEnd);
        ff.addToken(ExprTags.denominatorStart);
        ff.addToken("3");
        ff.addToken(ExprTags.denominatorEnd);
        ff.addToken(ExprTags.fractionEnd);

        if(node==null) {
            return ff.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            // Here the node stands for the circumradius, the input of this formula.
            map.put(PyramidProperty2.Circumradius.ordinal(),node);
            return ff.build(map);
        }
    }

    public FormatState insphereVolumeFormula()
    {
        return insphereVolumeFormula(null);
    }

    /**
     * Builds V₁ = V₂ / 27, inverting circumsphereVolumeFormula; the numerator holds only the
     * circumsphere volume, attached with NotDisplay.
     */
    public FormatState insphereVolumeFormula(MathNode node)
    {
        ExpressionBuilder ff = new ExpressionBuilder(model);

        ff.addFromToken(termAt(PyramidProperty2.InsphereVolume.ordinal()));
        ff.addToken(" = ");
        ff.addToken(ExprTags.fractionStart);
        ff.addTokenWith(ExprTags.counterStart,PyramidProperty2.CircumsphereVolume.ordinal(),FormatSpan.FormatMode.NotDisplay);
        ff.addToken(ExprTags.counterEnd);
        ff.addToken(ExprTags.denominatorStart);
        ff.addToken("27");
        ff.addToken(ExprTags.denominatorEnd);
        ff.addToken(ExprTags.fractionEnd);

        if(node==null) {
            return ff.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.CircumsphereVolume.ordinal(),node);
            return ff.build(map);
        }
    }

    /**
     * Passes a null node, so the side length is not substituted.
     */
    public FormatState formulaFor(int index)
    {
        return formulaFor(index,null);
    }

    /** Side-length based formula; the inradius uses denominator 12, any other property 4. */
    public FormatState formulaFor(int index,MathNode node)
    {
        // index picks only the left-hand term and the denominator; the numerator is always a·√6
        // with the side term attached. With a = 12, Inradius gives 12√6/12 = √6 and any other
        // index 12√6/4 = 3√6, which equals circumradiusFormula applied to r = √6.
        ExpressionBuilder ef = new ExpressionBuilder(model);
        String str;

        // Any index other than the Inradius ordinal falls to 4.
        if(index==PyramidProperty2.Inradius.ordinal()) {
            str = "12";
        } else {
            str = "4";
        }

        ef.addFromToken(termAt(index));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart,PyramidProperty2.SideLength.ordinal(),FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("6");
        ef.addToken(ExprTags.sqrtEnd);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken(str);
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);

        if(node==null) {
            return ef.build((HashMap) null);
        } else {
            // The node always fills the side length, whatever index chose the left-hand term.
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.SideLength.ordinal(),node);
            return ef.build(map);
        }
    }

    public FormatState sideLengthFromCircumradius()
    {
        return sideLengthFromCircumradius(null);
    }

    /**
     * Builds a = 2·R·√6 / 3, the inverse of the a·√6/4 branch of formulaFor; R = 3√6 gives 2·3·6/3
     * = 12.
     */
    public FormatState sideLengthFromCircumradius(MathNode node)
    {
        ExpressionBuilder ef = new ExpressionBuilder(model);

        ef.addFromToken(termAt(PyramidProperty2.SideLength.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        // The numerator opens with the literal 2 rather than the attached term, so counterStart is
        // added alone and the radius joins later with '*'.
        ef.addToken(ExprTags.counterStart);
        ef.addToken("2");
        ef.addTokenWith("*",PyramidProperty2.Circumradius.ordinal(),FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("6");
        ef.addToken(ExprTags.sqrtEnd);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("3");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);

        if(node==null) {
            return ef.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.Circumradius.ordinal(),node);
            return ef.build(map);
        }
    }

    public FormatState sideLengthFromInradius()
    {
        return sideLengthFromInradius(null);
    }

    /**
     * Builds a = 2·r·√6 with no fraction, inverting the inradius branch of formulaFor; r = √6
     * gives 2·6 = 12.
     */
    public FormatState sideLengthFromInradius(MathNode node)
    {
        ExpressionBuilder ef = new ExpressionBuilder(model);

        ef.addFromToken(termAt(PyramidProperty2.SideLength.ordinal()));
        ef.addToken(" = ");
        ef.addToken("2");
        ef.addTokenWith("*",PyramidProperty2.Inradius.ordinal(),FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("6");
        ef.addToken(ExprTags.sqrtEnd);

        if(node==null) {
            return ef.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.Inradius.ordinal(),node);
            return ef.build(map);
        }
    }

    public FormatState sideLengthFromArea()
    {
        return sideLengthFromArea(null);
    }

    /**
     * Builds a = √(P·√3 / 3): the outer sqrtStart encloses the whole fraction; P = 4√3 gives
     * √(4·3/3) = 2, undoing areaFormula.
     */
    public FormatState sideLengthFromArea(MathNode node)
    {
        ExpressionBuilder ef = new ExpressionBuilder(model);

        ef.addFromToken(termAt(PyramidProperty2.SideLength.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart,PyramidProperty2.Area.ordinal(),FormatSpan.FormatMode.NotDisplay);
        ef.addToken("*");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("3");
        ef.addToken(ExprTags.sqrtEnd);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("3");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        // This sqrtEnd closes the outer root; the inner √3 was already closed inside the
        // numerator.
        ef.addToken(ExprTags.sqrtEnd);

        if(node==null) {
            return ef.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.Area.ordinal(),node);
            return ef.build(map);
        }
    }

    public FormatState sideLengthFromHeight()
    {
        return sideLengthFromHeight(null);
    }

    /**
     * Builds a = H·√6 / 2, inverting heightFormula; H = √6 gives 6/2 = 3.
     */
    public FormatState sideLengthFromHeight(MathNode node)
    {
        ExpressionBuilder ff = new ExpressionBuilder(model);

        ff.addFromToken(termAt(PyramidProperty2.SideLength.ordinal()));
        ff.addToken(" = ");
        ff.addToken(ExprTags.fractionStart);
        ff.addTokenWith(ExprTags.counterStart,PyramidProperty2.Height.ordinal(),FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ff.addToken("*");
        ff.addToken(ExprTags.sqrtStart);
        ff.addToken("6");
        ff.addToken(ExprTags.sqrtEnd);
        ff.addToken(ExprTags.counterEnd);
        ff.addToken(ExprTags.denominatorStart);
        ff.addToken("2");
        ff.addToken(ExprTags.denominatorEnd);
        ff.addToken(ExprTags.fractionEnd);

        if(node==null) {
            return ff.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.Height.ordinal(),node);
            return ff.build(map);
        }
    }

    public FormatState sideLengthFromVolume()
    {
        return sideLengthFromVolume(null);
    }

    /**
     * Builds a = ∛(6·V·√2), with sqrtPowStart and sqrtPowEnd inside the root carrying the index 3;
     * V = 2√2/3 gives ∛(6·(2√2/3)·√2) = ∛8 = 2, undoing volumeFormula.
     */
    public FormatState sideLengthFromVolume(MathNode node)
    {
        ExpressionBuilder ef = new ExpressionBuilder(model);

        ef.addFromToken(termAt(PyramidProperty2.SideLength.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken(ExprTags.sqrtPowStart);
        ef.addToken("3");
        ef.addToken(ExprTags.sqrtPowEnd);
        ef.addToken("6");
        ef.addTokenWith("*",PyramidProperty2.Volume.ordinal(),FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken("*");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("2");
        ef.addToken(ExprTags.sqrtEnd);
        // Two sqrtEnd tags in a row: the first closes √2, the second the cube root opened at the
        // start.
        ef.addToken(ExprTags.sqrtEnd);

        if(node==null) {
            return ef.build((HashMap) null);
        } else {
            // The node is keyed by Volume, the only property this right-hand side attaches.
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.Volume.ordinal(),node);
            return ef.build(map);
        }
    }

    public FormatState volumeFormula()
    {
        return volumeFormula(null);
    }

    /**
     * Builds V = a³·√2 / 12, with the cube written right after the side term in the numerator; a =
     * 2 gives 8√2/12 = 2√2/3.
     */
    public FormatState volumeFormula(MathNode node)
    {
        ExpressionBuilder ff = new ExpressionBuilder(model);

        ff.addFromToken(termAt(PyramidProperty2.Volume.ordinal()));
        ff.addToken(" = ");
        ff.addToken(ExprTags.fractionStart);
        ff.addTokenWith(ExprTags.counterStart,PyramidProperty2.SideLength.ordinal(),FormatSpan.FormatMode.IfNotNaturalOrPI);
        ff.addToken(ExprTags.powStart);
        ff.addToken("3");
        ff.addToken(ExprTags.powEnd);
        ff.addToken("*");
        ff.addToken(ExprTags.sqrtStart);
        ff.addToken("2");
        ff.addToken(ExprTags.sqrtEnd);
        ff.addToken(ExprTags.counterEnd);
        ff.addToken(ExprTags.denominatorStart);
        ff.addToken("12");
        ff.addToken(ExprTags.denominatorEnd);
        ff.addToken(ExprTags.fractionEnd);

        if(node==null) {
            return ff.build((HashMap) null);
        } else {
            HashMap<Integer, MathNode> map = new HashMap<>();
            map.put(PyramidProperty2.SideLength.ordinal(),node);
            return ff.build(map);
        }
    }
}
