/*
 * Builds display formulas for cone quantities. Static helpers supply per-quantity labels and
 * symbol tokens keyed by ConeProperty ordinals, and each instance method builds one equation token
 * by token in an ExpressionBuilder over the shared model. Every formula comes as a pair: a
 * no-argument method that passes two nulls, and a With variant whose two MathNode arguments, when
 * non-null, go into a map keyed by quantity ordinal that is handed to build. When both are null,
 * build gets null. Structural tags such as fractionStart, counterStart and sqrtStart are always
 * added in nested open and close pairs.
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
import i18n.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The left-hand side of every equation comes from the inherited termAt for the target quantity's
 * ordinal, and every builder reads the inherited model.
 */
public class ConeFormulas extends ExpressionFormatter {


    /**
     * Stores the argument table and the caller's map by reference in the inherited fields, so
     * later changes to either are seen by every formula built afterwards.
     */
    public ConeFormulas(ArgumentTable model, LinkedHashMap cache) {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Returns a new insertion-ordered map from each of the twelve ConeProperty ordinals to its
     * label passed through Messages.translate. Callers iterating it get the labels in the order
     * listed here, and createVariables uses the same twelve keys.
     */
    public static LinkedHashMap quantityLabels() {
        LinkedHashMap hashMap = new LinkedHashMap();
        hashMap.put(ConeProperty.Radius.ordinal(), Messages.translate("Promień podstawy"));
        hashMap.put(ConeProperty.Height.ordinal(), Messages.translate("Wysokość"));
        hashMap.put(ConeProperty.LateralHeight.ordinal(), Messages.translate("Tworząca"));
        hashMap.put(ConeProperty.Volume.ordinal(), Messages.translate("Objętość"));
        hashMap.put(ConeProperty.Area.ordinal(), Messages.translate("Pole powierzchni"));
        hashMap.put(ConeProperty.Diameter.ordinal(), Messages.translate("Średnica podstawy"));
        hashMap.put(ConeProperty.PerimeterBase.ordinal(), Messages.translate("Obwód podstawy"));
        hashMap.put(ConeProperty.AreaBase.ordinal(), Messages.translate("Pole podstawy"));
        hashMap.put(ConeProperty.AreaLateral.ordinal(), Messages.translate("Pole powierzchni bocznej"));
        hashMap.put(ConeProperty.AreaCrossSection.ordinal(), Messages.translate("Pole przekroju"));
        hashMap.put(ConeProperty.AngleApex.ordinal(), Messages.translate("Kąt rozwarcia"));
        hashMap.put(ConeProperty.AngleCrossSection.ordinal(), Messages.translate("Kąt między tworzącą a podstawą"));
        return hashMap;
    }

    /**
     * Builds a fresh ArgumentTable that registers, for each of the twelve ordinals, a one-element
     * symbol array, a colour and a MeasureKind: Side for the lengths, Area for volume, perimeter
     * and the areas, and Angle for the two angles. Only the radius symbol "r" is not passed
     * through Messages.translate.
     */
    public static ArgumentTable createVariables() {
        ArgumentTable cache = new ArgumentTable();
        cache.putTokensWithDefault(ConeProperty.Radius.ordinal(), new String[]{"r"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        cache.putTokensWithDefault(ConeProperty.Height.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        cache.putTokensWithDefault(ConeProperty.LateralHeight.ordinal(), new String[]{Messages.translate("l")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
        cache.putTokensWithDefault(ConeProperty.Volume.ordinal(), new String[]{Messages.translate("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        cache.putTokensWithDefault(ConeProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        cache.putTokensWithDefault(ConeProperty.Diameter.ordinal(), new String[]{Messages.translate("d")}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        cache.putTokensWithDefault(ConeProperty.PerimeterBase.ordinal(), new String[]{Messages.translate("O₁")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
        cache.putTokensWithDefault(ConeProperty.AreaBase.ordinal(), new String[]{Messages.translate("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        cache.putTokensWithDefault(ConeProperty.AreaLateral.ordinal(), new String[]{Messages.translate("P₂")}, ColorPalette.redColor(), MeasureKind.Area);
        cache.putTokensWithDefault(ConeProperty.AreaCrossSection.ordinal(), new String[]{Messages.translate("P₃")}, ColorPalette.redColor(), MeasureKind.Area);
        cache.putTokensWithDefault(ConeProperty.AngleApex.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        cache.putTokensWithDefault(ConeProperty.AngleCrossSection.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        return cache;
    }


    public FormatState baseAreaFormula() {
        return baseAreaFormulaWith(null, null);
    }


    /**
     * Renders P₁ = P − P₂. solvedFor replaces the total area and variable replaces the lateral
     * area. Passing only one of them leaves the map with that single entry.
     */
    public FormatState baseAreaFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);


        //Pole podstawy
        formatter.addFromToken(termAt(ConeProperty.AreaBase.ordinal()));

        //Pola
        formatter.addTokenWith(" = ", ConeProperty.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        // The total area is added with NotDisplay and the subtracted lateral area with
        // IfNotSimpleOrRoot, so the builder applies different display rules to the two operands.
        formatter.addTokenWith("-", ConeProperty.AreaLateral.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        // The map stays null unless at least one override is given, so build receives null rather
        // than an empty map in the plain case.
        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.Area.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.AreaLateral.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState totalAreaFormula() {
        return totalAreaFormulaWith(null, null);
    }


    /**
     * Renders P = P₁ + P₂, with solvedFor standing in for the base area and variable for the
     * lateral area; both operands use IfNotSimpleOrRoot.
     */
    public FormatState totalAreaFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);


        //Pole powierzchni
        formatter.addFromToken(termAt(ConeProperty.Area.ordinal()));

        //Pola
        formatter.addTokenWith(" = ", ConeProperty.AreaBase.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("+", ConeProperty.AreaLateral.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.AreaBase.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.AreaLateral.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState coneAreaFormula() {
        return coneAreaFormulaWith(null, null);
    }


    /**
     * Renders P = π·r·(r + l), which gives 24π for r = 3, l = 5. The radius is added twice, and
     * because the override map is keyed by ordinal, a solvedFor value replaces both radius
     * occurrences while variable replaces the slant height.
     */
    public FormatState coneAreaFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Pole
        formatter.addFromToken(termAt(ConeProperty.Area.ordinal()));

        //r
        formatter.addToken(" = ");
        // π is a plain token with no quantity attached, so no override can change it.
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", ConeProperty.Radius.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("*");
        // The opening parenthesis is the lead text of the second radius, and the matching closing
        // parenthesis is added after the slant height.
        formatter.addTokenWith("(", ConeProperty.Radius.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        //l
        formatter.addTokenWith("+", ConeProperty.LateralHeight.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");


        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.Radius.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.LateralHeight.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState lateralAreaFormula() {
        return lateralAreaFormulaWith(null, null);
    }


    /**
     * Renders P₂ = P − P₁, with solvedFor replacing the total area and variable the base area.
     * This is baseAreaFormulaWith with the two parts swapped.
     */
    public FormatState lateralAreaFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Pole powierzchni bocznej
        formatter.addFromToken(termAt(ConeProperty.AreaLateral.ordinal()));

        //Pola
        formatter.addTokenWith(" = ", ConeProperty.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addTokenWith("-", ConeProperty.AreaBase.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.Area.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.AreaBase.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState lateralAreaFromRadius() {
        return lateralAreaFromRadiusWith(null, null);
    }


    /**
     * Renders P₂ = π·r·l, which is 15π for r = 3, l = 5. solvedFor overrides the radius and
     * variable the slant height.
     */
    public FormatState lateralAreaFromRadiusWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Pole powierzchni bocznej
        formatter.addFromToken(termAt(ConeProperty.AreaLateral.ordinal()));

        formatter.addToken(" = ");
        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", ConeProperty.Radius.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", ConeProperty.LateralHeight.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.Radius.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.LateralHeight.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState heightFormula() {
        return heightFormulaWith(null, null);
    }

    /**
     * Renders H = 3V / (π·r²), rearranged from V = π·r²·H/3. For example, V = 12π, r = 3 gives 36π
     * / 9π = 4. solvedFor replaces the volume and variable the radius.
     */
    public FormatState heightFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Wysokość
        formatter.addFromToken(termAt(ConeProperty.Height.ordinal()));

        formatter.addToken(" = ");
        // The fraction nests as fractionStart, the numerator between counterStart and counterEnd,
        // the denominator between denominatorStart and denominatorEnd, then fractionEnd.
        formatter.addToken(ExprTags.fractionStart);
        //Top
        formatter.addToken(ExprTags.counterStart);
        // The constant 3 is a literal token in the numerator, placed ahead of the volume.
        formatter.addToken("3");
        formatter.addTokenWith("*", ConeProperty.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);

        //Bottom
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken(ExprTags.piSymbol);
        //r
        formatter.addTokenWith("*", ConeProperty.Radius.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        //Pow
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.denominatorEnd);

        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.Volume.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.Radius.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState lateralHeightFormula() {
        return lateralHeightFormulaWith(null, null);
    }

    /**
     * Renders l = P / (π·r) − r, rearranged from P = π·r·(r + l). For example, P = 24π, r = 3
     * gives 24π / 3π − 3 = 5. The radius appears twice, so variable replaces both occurrences, and
     * solvedFor replaces the total area.
     */
    public FormatState lateralHeightFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Tworząca
        formatter.addFromToken(termAt(ConeProperty.LateralHeight.ordinal()));

        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        //Top
        formatter.addTokenWith(ExprTags.counterStart, ConeProperty.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);

        formatter.addToken(ExprTags.counterEnd);

        //Bottom
        formatter.addToken(ExprTags.denominatorStart);

        formatter.addToken(ExprTags.piSymbol);
        formatter.addTokenWith("*", ConeProperty.Radius.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        formatter.addToken(ExprTags.denominatorEnd);

        formatter.addToken(ExprTags.fractionEnd);
        // This is added after fractionEnd, so the subtracted radius sits outside the fraction
        // rather than in its denominator.
        formatter.addTokenWith("-", ConeProperty.Radius.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.Area.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.Radius.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState radiusFormula() {
        return radiusFormulaWith(null, null);
    }

    /**
     * Renders r = √(3V / (π·H)). For example, V = 12π, H = 4 gives √(36π / 4π) = 3. solvedFor
     * replaces the volume and variable the height.
     */
    public FormatState radiusFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Promień
        formatter.addFromToken(termAt(ConeProperty.Radius.ordinal()));

        //Equation
        formatter.addToken(" = ");
        // The whole fraction sits between sqrtStart and sqrtEnd, so the root covers both numerator
        // and denominator.
        formatter.addToken(ExprTags.sqrtStart);

        formatter.addToken(ExprTags.fractionStart);
        //Top
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("3");
        formatter.addTokenWith("*", ConeProperty.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);

        //Bottom
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken(ExprTags.piSymbol);
        //H
        formatter.addTokenWith("*", ConeProperty.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.denominatorEnd);

        formatter.addToken(ExprTags.fractionEnd);

        //sqrt end
        formatter.addToken(ExprTags.sqrtEnd);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.Volume.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.Height.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState solvedFormulaForLateralArea(int solvedIndex) {
        return solvedFormulaForLateralAreaWith(solvedIndex, null, null);
    }

    /**
     * Renders x = P₂ / (π·y) for the quantity whose ordinal is solvedIndex. Only Radius picks the
     * slant height as y; any other ordinal, LateralHeight included, gets the radius in the
     * denominator. For example, P₂ = 15π, r = 3 gives l = 5.
     */
    public FormatState solvedFormulaForLateralAreaWith(int solvedIndex, MathNode solvedFor, MathNode variable) {
        //Other factor: l when solving for r, r otherwise
        int variableIndex = (solvedIndex == ConeProperty.Radius.ordinal() ? ConeProperty.LateralHeight : ConeProperty.Radius).ordinal();

        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Wynik
        formatter.addFromToken(termAt(solvedIndex));

        //Equation
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);

        //Top
        formatter.addTokenWith(ExprTags.counterStart, ConeProperty.AreaLateral.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);

        //Bottom
        formatter.addToken(ExprTags.denominatorStart);

        formatter.addToken(ExprTags.piSymbol);
        // The denominator factor is the computed variableIndex, so this one line serves both the
        // radius and the slant-height cases.
        formatter.addTokenWith("*", variableIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);

        formatter.addToken(ExprTags.denominatorEnd);

        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.AreaLateral.ordinal(), solvedFor);
            }
            if (variable != null) {
                // variable is keyed by the computed index, so it follows whichever factor sits in
                // the denominator, while solvedFor only ever replaces the lateral area.
                map.put(variableIndex, variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState solvedFormulaForBaseArea(int solvedIndex) {
        return solvedFormulaForBaseAreaWith(solvedIndex, null, null);
    }

    /**
     * Renders x = 3V / y for solvedIndex. Solving for the base area puts the height in the
     * denominator (P₁ = 3V/H). Any other ordinal puts the base area there; for Height that gives H
     * = 3V/P₁, so V = 12π, P₁ = 9π yields H = 4.
     */
    public FormatState solvedFormulaForBaseAreaWith(int solvedIndex, MathNode solvedFor, MathNode variable) {
        //Other factor: height when solving for the base area, base area otherwise
        int variableIndex = (solvedIndex == ConeProperty.AreaBase.ordinal() ? ConeProperty.Height : ConeProperty.AreaBase).ordinal();

        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Wynik
        formatter.addFromToken(termAt(solvedIndex));

        //Equation
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);

        //Top
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("3");
        formatter.addTokenWith("*", ConeProperty.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);

        //Bottom
        formatter.addTokenWith(ExprTags.denominatorStart, variableIndex, FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);

        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                // solvedFor always replaces the volume in the numerator, whichever quantity
                // solvedIndex selects.
                map.put(ConeProperty.Volume.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(variableIndex, variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState volumeFromBaseFormula() {
        return volumeFromBaseFormulaWith(null, null);
    }

    /**
     * Renders V = P₁·H / 3, with solvedFor replacing the base area and variable the height; for
     * example, P₁ = 9π, H = 4 gives 12π.
     */
    public FormatState volumeFromBaseFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Objętość
        formatter.addFromToken(termAt(ConeProperty.Volume.ordinal()));

        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        //Top
        formatter.addTokenWith(ExprTags.counterStart, ConeProperty.AreaBase.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", ConeProperty.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);

        //Bottom
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("3");
        formatter.addToken(ExprTags.denominatorEnd);

        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.AreaBase.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.Height.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }

    public FormatState coneVolumeFormula() {
        return coneVolumeFormulaWith(null, null);
    }

    /**
     * Renders V = π·r²·H / 3, which gives 12π for r = 3, H = 4. solvedFor replaces the radius and
     * variable the height.
     */
    public FormatState coneVolumeFormulaWith(MathNode solvedFor, MathNode variable) {
        ExpressionBuilder formatter = new ExpressionBuilder(model);

        //Objętość
        formatter.addFromToken(termAt(ConeProperty.Volume.ordinal()));

        //Equation
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);

        //Top
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken(ExprTags.piSymbol);

        //Pow
        formatter.addTokenWith("*", ConeProperty.Radius.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        // The exponent 2 is added right after the radius, between powStart and powEnd, forming r²
        // before the height is multiplied in.
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);

        //H
        formatter.addTokenWith("*", ConeProperty.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);

        //Bottom
        formatter.addToken(ExprTags.denominatorStart);
        // The divisor 3 is a literal denominator with no quantity attached, so no override reaches
        // it.
        formatter.addToken("3");
        formatter.addToken(ExprTags.denominatorEnd);

        formatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> map = null;
        if (solvedFor != null || variable != null) {
            map = new HashMap<>();
            if (solvedFor != null) {
                map.put(ConeProperty.Radius.ordinal(), solvedFor);
            }
            if (variable != null) {
                map.put(ConeProperty.Height.ordinal(), variable);
            }
        }
        return formatter.build(map);
    }
}
