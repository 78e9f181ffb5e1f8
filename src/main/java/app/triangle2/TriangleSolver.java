/*
 * Produces the labels, the argument table and rendered formula text for a right triangle whose
 * sides stand in the ratio 1 : √3 : 2, with the right angle at any of the three vertices. The
 * static describeLabels and buildDefinition key every entry by a TriangleProperty ordinal, so the
 * same integer names a quantity in the label map, the argument table and the formulas. The
 * three-argument constructor decides which side is the short leg (legA), which is the long leg
 * (legB), and which angles go with them. Every formula method then reads those roles, writes
 * markup tags through an ExpressionFormatter over the inherited model, and calls build. Each
 * formula comes as a pair: the plain method passes null to its With variant, which can bind its
 * one right-hand variable to a given MathNode.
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

/**
 * Inherits model, termAt and the leg, angle and altitude accessors from TriangleFormulas2. The
 * formula methods depend on the roles that the three-argument constructor assigns through the
 * inherited setters.
 */
public class TriangleSolver extends TriangleFormulas2 {
    /**
     * The defaults for the other right-angle vertices: solvedArray Alpha pairs with Beta, giving
     * legA = SideC and legB = SideB. solvedArray Beta pairs with Gamma, giving legA = SideA and
     * legB = SideC.
     */
    public TriangleSolver(TriangleProperty solvedArray, ArgumentTable triangleModel) {
        // Defaults the second angle to Beta, or to Gamma when solvedArray is Beta. With solvedArray
        // Gamma, this gives legA = SideA and legB = SideB.
        this(solvedArray, solvedArray == TriangleProperty.Beta ? TriangleProperty.Gamma : TriangleProperty.Beta, triangleModel);
    }

    /**
     * Returns one label per quantity, keyed by ordinal. Because the map is a LinkedHashMap, it
     * keeps insertion order: the legs, the hypotenuse, the height, area, perimeter, the two other
     * angles, then the two radii. The side opposite solvedFor gets the Przeciwprostokątna label,
     * the other two sides get numbered Przyprostokątna labels, and the height entry is the one
     * onto that side. For a solvedFor other than Alpha, Beta or Gamma, only the two radius labels
     * are added.
     */
    public static LinkedHashMap describeLabels(TriangleProperty solvedFor) {
        LinkedHashMap output = new LinkedHashMap();
        if (solvedFor == TriangleProperty.Gamma) {
            output.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przyprostokątna") + " I");
            output.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przyprostokątna") + " II");
            output.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przeciwprostokątna"));
            output.put(TriangleProperty.HeightC.ordinal(), Messages.translate("Wysokość"));
            output.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            output.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
            output.put(TriangleProperty.Alpha.ordinal(), Messages.translate("Kąt I"));
            output.put(TriangleProperty.Beta.ordinal(), Messages.translate("Kąt II"));
        } else if (solvedFor == TriangleProperty.Beta) {
            output.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przyprostokątna") + " I");
            output.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przyprostokątna") + " II");
            output.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przeciwprostokątna"));
            output.put(TriangleProperty.HeightB.ordinal(), Messages.translate("Wysokość"));
            output.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            output.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
            output.put(TriangleProperty.Alpha.ordinal(), Messages.translate("Kąt I"));
            output.put(TriangleProperty.Gamma.ordinal(), Messages.translate("Kąt II"));
        } else if (solvedFor == TriangleProperty.Alpha) {
            output.put(TriangleProperty.SideB.ordinal(), Messages.translate("Przyprostokątna") + " I");
            output.put(TriangleProperty.SideC.ordinal(), Messages.translate("Przyprostokątna") + " II");
            output.put(TriangleProperty.SideA.ordinal(), Messages.translate("Przeciwprostokątna"));
            output.put(TriangleProperty.HeightA.ordinal(), Messages.translate("Wysokość"));
            output.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            output.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
            output.put(TriangleProperty.Beta.ordinal(), Messages.translate("Kąt I"));
            output.put(TriangleProperty.Gamma.ordinal(), Messages.translate("Kąt II"));
        }

        // Added after the branches, so every call ends with these two entries, whatever solvedFor
        // is.
        output.put(TriangleProperty.Inradius.ordinal(), Messages.translate("Promień okręgu wpisanego"));
        output.put(TriangleProperty.Circumradius.ordinal(), Messages.translate("Promień okręgu opisanego"));
        return output;
    }

    /**
     * Registers each quantity's tokens, color and MeasureKind under its ordinal. The three sides
     * and the two radii are always registered; the height, area and perimeter are registered only
     * for solvedFor Alpha, Beta or Gamma. When includeSynonyms is true, optional entries are added
     * for the three angles, the half-perimeter, the sines and cosines, and the two heights other
     * than the one onto the hypotenuse.
     */
    public static ArgumentTable buildDefinition(TriangleProperty solvedFor, boolean includeSynonyms) {
        ArgumentTable triangleModel = new ArgumentTable();
        triangleModel.putTokensWithDefault(TriangleProperty.SideA.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side);
        triangleModel.putTokensWithDefault(TriangleProperty.SideB.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.sideColor(), MeasureKind.Side);
        triangleModel.putTokensWithDefault(TriangleProperty.SideC.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.sideColor(), MeasureKind.Side);
        // The registered height is the one whose letter matches solvedFor (HeightC for Gamma,
        // HeightB for Beta, HeightA for Alpha), and it takes the token h.
        if (solvedFor == TriangleProperty.Gamma) {
            triangleModel.putTokensWithDefault(TriangleProperty.HeightC.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side);
            triangleModel.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
            triangleModel.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.perimeterColor(), MeasureKind.Area);
            if (includeSynonyms) {
                // With the right angle at the Gamma vertex, the two other heights reuse the tokens
                // of sides b and a, because in a right triangle the altitude onto one leg is the
                // other leg. The Beta branch (legs a and c) and the Alpha branch (legs b and c)
                // apply the same swap to their own legs.
                triangleModel.putOptionalTokens(TriangleProperty.HeightA.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                triangleModel.putOptionalTokens(TriangleProperty.HeightB.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                triangleModel.putOptionalTokens(TriangleProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                triangleModel.putOptionalTokens(TriangleProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                triangleModel.putOptionalTokens(TriangleProperty.Gamma.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            }
        } else if (solvedFor == TriangleProperty.Beta) {
            triangleModel.putTokensWithDefault(TriangleProperty.HeightB.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side);
            triangleModel.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
            triangleModel.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.perimeterColor(), MeasureKind.Area);
            if (includeSynonyms) {
                triangleModel.putOptionalTokens(TriangleProperty.HeightA.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                triangleModel.putOptionalTokens(TriangleProperty.HeightC.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                triangleModel.putOptionalTokens(TriangleProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                triangleModel.putOptionalTokens(TriangleProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                triangleModel.putOptionalTokens(TriangleProperty.Gamma.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            }
        } else if (solvedFor == TriangleProperty.Alpha) {
            triangleModel.putTokensWithDefault(TriangleProperty.HeightA.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.heightColor(), MeasureKind.Side);
            triangleModel.putTokensWithDefault(TriangleProperty.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.areaColor(), MeasureKind.Area);
            triangleModel.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.perimeterColor(), MeasureKind.Area);
            if (includeSynonyms) {
                triangleModel.putOptionalTokens(TriangleProperty.HeightB.ordinal(), new String[]{Messages.translate("c")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                triangleModel.putOptionalTokens(TriangleProperty.HeightC.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.sideColor(), MeasureKind.Side, true);
                triangleModel.putOptionalTokens(TriangleProperty.Alpha.ordinal(), new String[]{Messages.translate("α")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                triangleModel.putOptionalTokens(TriangleProperty.Beta.ordinal(), new String[]{Messages.translate("β")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
                triangleModel.putOptionalTokens(TriangleProperty.Gamma.ordinal(), new String[]{Messages.translate("γ")}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            }
        }

        // These radius tokens are literal strings, unlike most other tokens here, which pass
        // through Messages.translate.
        triangleModel.putTokensWithDefault(TriangleProperty.Inradius.ordinal(), new String[]{"r"}, ColorPalette.radiusColor(), MeasureKind.Side);
        triangleModel.putTokensWithDefault(TriangleProperty.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.radiusColor(), MeasureKind.Side);
        // This synonym block does not depend on solvedFor, so even an unmatched solvedFor gets
        // these entries when includeSynonyms is true.
        if (includeSynonyms) {
            triangleModel.putOptionalTokens(TriangleProperty.HalfPerimeter.ordinal(), new String[]{Messages.translate("s")}, ColorPalette.perimeterColor(), MeasureKind.Area, true);
            // Each sine and cosine entry uses a two-token array: the function name from ExprTags,
            // then the angle letter, so the name and the angle are separate tokens.
            triangleModel.putOptionalTokens(TriangleProperty.SineAlpha.ordinal(), new String[]{ExprTags.sinName, "α"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            triangleModel.putOptionalTokens(TriangleProperty.SineBeta.ordinal(), new String[]{ExprTags.sinName, "β"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            triangleModel.putOptionalTokens(TriangleProperty.SineGamma.ordinal(), new String[]{ExprTags.sinName, "γ"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            triangleModel.putOptionalTokens(TriangleProperty.CosineAlpha.ordinal(), new String[]{ExprTags.cosName, "α"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            triangleModel.putOptionalTokens(TriangleProperty.CosineBeta.ordinal(), new String[]{ExprTags.cosName, "β"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
            triangleModel.putOptionalTokens(TriangleProperty.CosineGamma.ordinal(), new String[]{ExprTags.cosName, "γ"}, ColorPalette.angleColor(), MeasureKind.Angle, true);
        }

        return triangleModel;
    }

    public static ArgumentTable copyKnownValues(TriangleProperty solvedFor, boolean includeSynonyms, ArgumentTable triangleModel) {
        // The call is qualified with TriangleFormulas2 because this static method hides the
        // superclass method of the same signature. An unqualified call here would resolve to this
        // method and recurse without end.
        return TriangleFormulas2.copyKnownValues(solvedFor, includeSynonyms, triangleModel);
    }

    /**
     * Passing null makes the With variant give build a null map, so no variable is bound. The same
     * holds for every plain/With pair below.
     */
    public FormatState areaFormula() {
        return areaFormulaWith((MathNode)null);
    }

    /**
     * Renders Area = legA²·√3/2, which follows from the area legA·legB/2 with legB = legA·√3.
     * Example: legA = 2 gives 4·√3/2 = 2√3.
     */
    public FormatState areaFormulaWith(MathNode valueForLegA) {
        int legAIndex = this.getLegA().ordinal();
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(TriangleProperty.Area.ordinal()));
        formulaBuffer.append(" = ");
        // The fraction, counter and denominator tags bracket the numerator and the denominator.
        // Every opened tag is closed, in reverse order, before build.
        formulaBuffer.append(ExprTags.fractionStart);
        // appendVariable writes its first argument, here the numerator's opening tag, just before
        // the variable at legAIndex. This is the only formula that uses
        // FormatMode.IfNotNaturalOrPI instead of IfNotSimpleOrRoot.
        formulaBuffer.appendVariable(ExprTags.counterStart, legAIndex, math.FormatSpan.FormatMode.IfNotNaturalOrPI);
        formulaBuffer.append(ExprTags.powStart);
        formulaBuffer.append("2");
        formulaBuffer.append(ExprTags.powEnd);
        formulaBuffer.append("*");
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.sqrtEnd);
        formulaBuffer.append(ExprTags.counterEnd);
        formulaBuffer.append(ExprTags.denominatorStart);
        formulaBuffer.append("2");
        formulaBuffer.append(ExprTags.denominatorEnd);
        formulaBuffer.append(ExprTags.fractionEnd);
        // The map stays null when no value is given. Otherwise it holds one entry, from the index
        // of the right-hand variable to the supplied node, and build receives it. In every method
        // below the key is the variable appended on the right side, which is not always legA.
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForLegA != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(legAIndex, valueForLegA);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    public FormatState areaFormulaRoot() {
        return areaFormulaRootWith((MathNode)null);
    }

    /**
     * The left side is the height onto the hypotenuse (getAltitudeC): h = legA·√3/2, which is
     * legA·legB divided by the hypotenuse 2·legA. Example: legA = 2 gives h = √3.
     */
    public FormatState areaFormulaRootWith(MathNode valueForLegA) {
        int legAIndex = this.getLegA().ordinal();
        int heightCIndex = this.getAltitudeC().ordinal();
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(heightCIndex));
        formulaBuffer.append(" = ");
        formulaBuffer.append(ExprTags.fractionStart);
        formulaBuffer.appendVariable(ExprTags.counterStart, legAIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formulaBuffer.append("*");
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.sqrtEnd);
        formulaBuffer.append(ExprTags.counterEnd);
        formulaBuffer.append(ExprTags.denominatorStart);
        formulaBuffer.append("2");
        formulaBuffer.append(ExprTags.denominatorEnd);
        formulaBuffer.append(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForLegA != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(legAIndex, valueForLegA);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    public FormatState inradiusFormula() {
        return this.inradiusFormulaWith((MathNode)null);
    }

    /**
     * Renders r = legA·(√3 − 1)/2, the right-triangle inradius (legA + legB − hypotenuse)/2 with
     * legB = legA·√3 and hypotenuse 2·legA. Example: legA = 2 gives r = √3 − 1.
     */
    public FormatState inradiusFormulaWith(MathNode valueForLegA) {
        int legAIndex = this.getLegA().ordinal();
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(TriangleProperty.Inradius.ordinal()));
        formulaBuffer.append(" = ");
        formulaBuffer.append(ExprTags.fractionStart);
        formulaBuffer.appendVariable(ExprTags.counterStart, legAIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formulaBuffer.append("*");
        // The parentheses are literal text, so the product reads legA·(√3 − 1) rather than legA·√3
        // − 1.
        formulaBuffer.append("(");
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.sqrtEnd);
        formulaBuffer.append(" - ");
        formulaBuffer.append("1");
        formulaBuffer.append(")");
        formulaBuffer.append(ExprTags.counterEnd);
        formulaBuffer.append(ExprTags.denominatorStart);
        formulaBuffer.append("2");
        formulaBuffer.append(ExprTags.denominatorEnd);
        formulaBuffer.append(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForLegA != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(legAIndex, valueForLegA);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    public FormatState perimeterFormula3() {
        return this.perimeterFormulaWith((MathNode)null);
    }

    /**
     * Renders Obw = legA·(3 + √3), the sum legA + legA·√3 + 2·legA. Example: legA = 2 gives 6 +
     * 2√3.
     */
    public FormatState perimeterFormulaWith(MathNode valueForLegA) {
        int legAIndex = this.getLegA().ordinal();
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(TriangleProperty.Perimeter.ordinal()));
        // No separate " = " is appended here; appendVariable writes it as the text before legA.
        formulaBuffer.appendVariable(" = ", legAIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formulaBuffer.append("*");
        formulaBuffer.append("(");
        formulaBuffer.append("3");
        formulaBuffer.append(" + ");
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.sqrtEnd);
        formulaBuffer.append(")");
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForLegA != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(legAIndex, valueForLegA);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    public FormatState equilateralAreaFormula() {
        return this.equilateralAreaFormulaWith((MathNode)null);
    }

    /**
     * Solves the area formula for legA: since legA² = 2P/√3, legA = √(2·P·√3/3). The supplied node
     * binds Area, the right-hand variable, not legA. Example: P = 2√3 gives √(2·2√3·√3/3) = √4 =
     * 2.
     */
    public FormatState equilateralAreaFormulaWith(MathNode valueForLegA) {
        int legAIndex = this.getLegA().ordinal();
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(legAIndex));
        formulaBuffer.append(" = ");
        // The outer sqrt tag opens before the fraction and closes after fractionEnd, so the root
        // covers the whole fraction.
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append(ExprTags.fractionStart);
        formulaBuffer.append(ExprTags.counterStart);
        formulaBuffer.append("2");
        formulaBuffer.appendVariable("*", TriangleProperty.Area.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formulaBuffer.append("*");
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.sqrtEnd);
        formulaBuffer.append(ExprTags.counterEnd);
        formulaBuffer.append(ExprTags.denominatorStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.denominatorEnd);
        formulaBuffer.append(ExprTags.fractionEnd);
        formulaBuffer.append(ExprTags.sqrtEnd);
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForLegA != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(TriangleProperty.Area.ordinal(), valueForLegA);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    public FormatState altAreaFormula() {
        return this.altAreaFormulaWith((MathNode)null);
    }

    /**
     * Inverts the height formula: legA = 2·h·√3/3, which equals 2h/√3. The node binds the height
     * index. Example: h = √3 gives legA = 2.
     */
    public FormatState altAreaFormulaWith(MathNode valueForAltitude) {
        int legAIndex = this.getLegA().ordinal();
        int heightCIndex = this.getAltitudeC().ordinal();
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(legAIndex));
        formulaBuffer.append(" = ");
        formulaBuffer.append(ExprTags.fractionStart);
        formulaBuffer.append(ExprTags.counterStart);
        formulaBuffer.append("2");
        formulaBuffer.appendVariable("*", heightCIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formulaBuffer.append("*");
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.sqrtEnd);
        formulaBuffer.append(ExprTags.counterEnd);
        formulaBuffer.append(ExprTags.denominatorStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.denominatorEnd);
        formulaBuffer.append(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForAltitude != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(heightCIndex, valueForAltitude);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    public FormatState inradiusAltFormula() {
        return this.inradiusAltFormulaWith((MathNode)null);
    }

    /**
     * Inverts the inradius formula: legA = 2r/(√3 − 1) = r·(√3 + 1). The node binds Inradius.
     * Example: r = √3 − 1 gives (√3 − 1)(√3 + 1) = 2.
     */
    public FormatState inradiusAltFormulaWith(MathNode valueForLegA) {
        int legAIndex = this.getLegA().ordinal();
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(legAIndex));
        formulaBuffer.appendVariable(" = ", TriangleProperty.Inradius.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formulaBuffer.append("*");
        formulaBuffer.append("(");
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.sqrtEnd);
        formulaBuffer.append(" + ");
        formulaBuffer.append("1");
        formulaBuffer.append(")");
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForLegA != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(TriangleProperty.Inradius.ordinal(), valueForLegA);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    public FormatState circumradiusFormula() {
        return this.circumradiusFormulaWith((MathNode)null);
    }

    /**
     * Expresses legA through the perimeter: legA = Obw/(3 + √3). Since (3 + √3)(3 − √3) = 6, this
     * is rewritten as Obw·(3 − √3)/6. The node binds Perimeter. Example: Obw = 6 + 2√3 gives (18 −
     * 6√3 + 6√3 − 6)/6 = 2.
     */
    public FormatState circumradiusFormulaWith(MathNode valueForLegA) {
        int legAIndex = this.getLegA().ordinal();
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(legAIndex));
        formulaBuffer.append(" = ");
        formulaBuffer.append(ExprTags.fractionStart);
        formulaBuffer.appendVariable(ExprTags.counterStart, TriangleProperty.Perimeter.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formulaBuffer.append("*");
        formulaBuffer.append("(");
        formulaBuffer.append("3");
        formulaBuffer.append(" - ");
        formulaBuffer.append(ExprTags.sqrtStart);
        formulaBuffer.append("3");
        formulaBuffer.append(ExprTags.sqrtEnd);
        formulaBuffer.append(")");
        formulaBuffer.append(ExprTags.counterEnd);
        formulaBuffer.append(ExprTags.denominatorStart);
        formulaBuffer.append("6");
        formulaBuffer.append(ExprTags.denominatorEnd);
        formulaBuffer.append(ExprTags.fractionEnd);
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForLegA != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(TriangleProperty.Perimeter.ordinal(), valueForLegA);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    /**
     * targetIndex and legIndex are TriangleProperty ordinals. legIndex is the only variable on the
     * right side, and it is the one a non-null value binds.
     */
    public FormatState formulaFor(int targetIndex, int legIndex) {
        return this.formulaForWith(targetIndex, legIndex, (MathNode)null);
    }

    // Expresses the target side through the given side, depending on which legs they are.
    public FormatState formulaForWith(int targetIndex, int legIndex, MathNode valueForLeg) {
        // The left side is always targetIndex; only the right side depends on the branch taken.
        ExpressionFormatter formulaBuffer = new ExpressionFormatter(this.model);
        formulaBuffer.appendTerm(this.termAt(targetIndex));
        // The branches follow the ratio legA : legB : hypotenuse = 1 : √3 : 2. Example with legA =
        // 1: legB = √3 and the hypotenuse is 2, and each branch maps one of these to another.
        if (targetIndex == this.getLegA().ordinal()) {
            // legA = legB·√3/3, which equals legB/√3, written with the root in the numerator.
            if (legIndex == this.getLegB().ordinal()) {
                formulaBuffer.append(" = ");
                formulaBuffer.append(ExprTags.fractionStart);
                formulaBuffer.appendVariable(ExprTags.counterStart, legIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
                formulaBuffer.append("*");
                formulaBuffer.append(ExprTags.sqrtStart);
                formulaBuffer.append("3");
                formulaBuffer.append(ExprTags.sqrtEnd);
                formulaBuffer.append(ExprTags.counterEnd);
                formulaBuffer.append(ExprTags.denominatorStart);
                formulaBuffer.append("3");
                formulaBuffer.append(ExprTags.denominatorEnd);
                formulaBuffer.append(ExprTags.fractionEnd);
            } else {
                formulaBuffer.append(" = ");
                formulaBuffer.append(ExprTags.fractionStart);
                formulaBuffer.appendVariable(ExprTags.counterStart, legIndex, math.FormatSpan.FormatMode.NotDisplay);
                formulaBuffer.append(ExprTags.counterEnd);
                formulaBuffer.append(ExprTags.denominatorStart);
                formulaBuffer.append("2");
                formulaBuffer.append(ExprTags.denominatorEnd);
                formulaBuffer.append(ExprTags.fractionEnd);
            }
        } else if (targetIndex == this.getLegB().ordinal()) {
            if (legIndex == this.getLegA().ordinal()) {
                // legB = legA·√3; appendVariable emits the " = " before legA.
                formulaBuffer.appendVariable(" = ", legIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
                formulaBuffer.append("*");
                formulaBuffer.append(ExprTags.sqrtStart);
                formulaBuffer.append("3");
                formulaBuffer.append(ExprTags.sqrtEnd);
            } else {
                formulaBuffer.append(" = ");
                formulaBuffer.append(ExprTags.fractionStart);
                formulaBuffer.appendVariable(ExprTags.counterStart, legIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
                formulaBuffer.append("*");
                formulaBuffer.append(ExprTags.sqrtStart);
                formulaBuffer.append("3");
                formulaBuffer.append(ExprTags.sqrtEnd);
                formulaBuffer.append(ExprTags.counterEnd);
                formulaBuffer.append(ExprTags.denominatorStart);
                formulaBuffer.append("2");
                formulaBuffer.append(ExprTags.denominatorEnd);
                formulaBuffer.append(ExprTags.fractionEnd);
            }
        } else if (legIndex == this.getLegA().ordinal()) {
            formulaBuffer.append(" = ");
            formulaBuffer.append("2");
            formulaBuffer.appendVariable("*", legIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
        } else {
            formulaBuffer.append(" = ");
            formulaBuffer.append(ExprTags.fractionStart);
            formulaBuffer.append(ExprTags.counterStart);
            formulaBuffer.append("2");
            formulaBuffer.appendVariable("*", legIndex, math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
            formulaBuffer.append("*");
            formulaBuffer.append(ExprTags.sqrtStart);
            formulaBuffer.append("3");
            formulaBuffer.append(ExprTags.sqrtEnd);
            formulaBuffer.append(ExprTags.counterEnd);
            formulaBuffer.append(ExprTags.denominatorStart);
            formulaBuffer.append("3");
            formulaBuffer.append(ExprTags.denominatorEnd);
            formulaBuffer.append(ExprTags.fractionEnd);
        }

        // Built after the branches, so the binding applies to whichever right-hand side was
        // written.
        HashMap<Integer, MathNode> suppressedVariables = null;
        if (valueForLeg != null) {
            suppressedVariables = new HashMap<>();
            suppressedVariables.put(legIndex, valueForLeg);
        }

        return formulaBuffer.build(suppressedVariables);
    }

    // Picks the legs and their opposite angles from the right angle and the second chosen angle.
    public TriangleSolver(TriangleProperty solvedArray, TriangleProperty secondArray, ArgumentTable triangleModel) {
        // super must run first, as Java requires; it receives solvedArray and the model before any
        // role is set.
        super(solvedArray, triangleModel);
        // When solvedArray differs from secondArray, legB is the side opposite secondArray and
        // angleB is secondArray itself. legA is then the remaining side, opposite neither angle,
        // and angleA is its opposite angle. Example: solvedArray Alpha with secondArray Gamma
        // gives legA = SideB, angleA = Beta, legB = SideC. If secondArray is none of Alpha, Beta
        // or Gamma, no role is set.
        if (secondArray == TriangleProperty.Beta) {
            if (solvedArray == TriangleProperty.Gamma) {
                this.setLegA(TriangleProperty.SideA);
                this.setAngleA(TriangleProperty.Alpha);
            } else {
                this.setLegA(TriangleProperty.SideC);
                this.setAngleA(TriangleProperty.Gamma);
            }

            this.setLegB(TriangleProperty.SideB);
            this.setAngleB(TriangleProperty.Beta);
        } else if (secondArray == TriangleProperty.Alpha) {
            if (solvedArray == TriangleProperty.Gamma) {
                this.setLegA(TriangleProperty.SideB);
                this.setAngleA(TriangleProperty.Beta);
            } else {
                this.setLegA(TriangleProperty.SideC);
                this.setAngleA(TriangleProperty.Gamma);
            }

            this.setLegB(TriangleProperty.SideA);
            this.setAngleB(TriangleProperty.Alpha);
        } else if (secondArray == TriangleProperty.Gamma) {
            if (solvedArray == TriangleProperty.Beta) {
                this.setLegA(TriangleProperty.SideA);
                this.setAngleA(TriangleProperty.Alpha);
            } else {
                this.setLegA(TriangleProperty.SideB);
                this.setAngleA(TriangleProperty.Beta);
            }

            this.setLegB(TriangleProperty.SideC);
            this.setAngleB(TriangleProperty.Gamma);
        }

    }
}
