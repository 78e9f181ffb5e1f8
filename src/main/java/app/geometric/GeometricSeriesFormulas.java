/*
 * Builds the display formulas for the geometric series sheet and its default parameter metadata.
 * Each WithValues method lays out a formula as a token sequence in an ExpressionBuilder over the
 * cell table, tying tokens to parameter ordinals with a format mode. It then calls build with a
 * map of the values supplied; when both arguments are null, the map is null and the result is the
 * symbolic formula. The no-argument variants are those same calls with nulls.
 */
package app.geometric;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;

import math.ExpressionBuilder;
import math.FormatSpan;
import math.ExprTags;
import math.MathNode;

import i18n.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class GeometricSeriesFormulas extends ExpressionFormatter {

    /**
     * Labels are keyed by parameter ordinal, and LinkedHashMap keeps the order a, q, S.
     */
    public static LinkedHashMap defaultLabels()
    {
        LinkedHashMap defaultNames = new LinkedHashMap();
        defaultNames.put(GeometricSeriesParameter.InitialValue.ordinal(), Messages.translate("Pierwszy wyraz"));
        defaultNames.put(GeometricSeriesParameter.Ratio.ordinal(), Messages.translate("Iloraz"));
        defaultNames.put(GeometricSeriesParameter.Sum.ordinal(), Messages.translate("Suma"));

        return defaultNames;
    }

    /**
     * Gives each parameter its token and plot colour.
     */
    public static ArgumentTable createParameterDefinitions() {
        ArgumentTable ret = new ArgumentTable();
        ret.putTokensWithTransparency(GeometricSeriesParameter.InitialValue.ordinal(), new String[]{Messages.translate("a₁")}, GeometricSeriesColors.getOrange()); // Orange
        ret.putTokensWithTransparency(GeometricSeriesParameter.Ratio.ordinal(), new String[]{Messages.translate("q")}, GeometricSeriesColors.getLightGreen()); // Green
        ret.putTokensWithTransparency(GeometricSeriesParameter.Sum.ordinal(), new String[]{Messages.translate("S")}, GeometricSeriesColors.getRed());

        return ret;
    }

    public GeometricSeriesFormulas(ArgumentTable cellTable, LinkedHashMap names) {
        // Fills the inherited model and cache fields; model feeds every ExpressionBuilder below.
        this.model = cellTable;
        this.cache = names;
    }

    public FormatState sumFormula()
    {
        return sumFormulaWithValues(null, null);
    }

    /**
     * Renders the initial-value equation a₁ = S * (1 - q). S is tied to the equals token in
     * NotDisplay mode and q to the minus token in IfNotSimpleOrRoot mode.
     */
    public FormatState sumFormulaWithValues(MathNode sum, MathNode ratio) {
        
        ExpressionBuilder expressionFormatter = new ExpressionBuilder(model);
        expressionFormatter.addFromToken(termAt(GeometricSeriesParameter.InitialValue.ordinal()));

        expressionFormatter.addTokenWith(" = ", GeometricSeriesParameter.Sum.ordinal(), FormatSpan.FormatMode.NotDisplay);

        expressionFormatter.addToken("*");

        expressionFormatter.addToken("(");

        expressionFormatter.addToken("1");

        expressionFormatter.addTokenWith(" - ", GeometricSeriesParameter.Ratio.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        expressionFormatter.addToken(")");

        // Only the supplied values go into the map; e.g. sum alone gives {Sum ordinal: sum}, and
        // two nulls leave values null.
        HashMap<Integer, MathNode> values = null;
        if (sum != null || ratio != null) {
            values = new HashMap<>();

            if (sum != null)
                values.put(GeometricSeriesParameter.Sum.ordinal(), sum);
            if (ratio != null)
                values.put(GeometricSeriesParameter.Ratio.ordinal(), ratio);
        }

        return expressionFormatter.build(values);
    }

    public FormatState ratioFormula() {
        return ratioFormulaWithValues(null, null);
    }

    /**
     * Renders q = (S - a)/S as a fraction. S is bound to both the numerator and denominator start
     * tokens, so a supplied sum appears in both places.
     */
    public FormatState ratioFormulaWithValues(MathNode sum, MathNode initialValue) {

        ExpressionBuilder expressionFormatter = new ExpressionBuilder(model);
        expressionFormatter.addFromToken(termAt(GeometricSeriesParameter.Ratio.ordinal()));
        expressionFormatter.addToken(" = ");

        expressionFormatter.addToken(ExprTags.fractionStart);

        expressionFormatter.addTokenWith(ExprTags.counterStart, GeometricSeriesParameter.Sum.ordinal(), FormatSpan.FormatMode.NotDisplay);
        expressionFormatter.addTokenWith(" - ", GeometricSeriesParameter.InitialValue.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        expressionFormatter.addToken(ExprTags.counterEnd);

        expressionFormatter.addTokenWith(ExprTags.denominatorStart, GeometricSeriesParameter.Sum.ordinal(), FormatSpan.FormatMode.NotDisplay);
        expressionFormatter.addToken(ExprTags.denominatorEnd);

        expressionFormatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> values = null;
        if (sum != null || initialValue != null) {
            values = new HashMap<>();

            if (sum != null)
                values.put(GeometricSeriesParameter.Sum.ordinal(), sum);
            if (initialValue != null)
                values.put(GeometricSeriesParameter.InitialValue.ordinal(), initialValue);
        }

        return expressionFormatter.build(values);
    }

    public FormatState initialValueFormula() {
        return initialValueFormulaWithValues(null, null);
    }

    /**
     * Renders S = a/(1 - q), with a bound to the numerator start and q to the minus in the
     * denominator.
     */
    public FormatState initialValueFormulaWithValues(MathNode initialValue, MathNode ratio){
        ExpressionBuilder expressionFormatter = new ExpressionBuilder(model);
        expressionFormatter.addFromToken(termAt(GeometricSeriesParameter.Sum.ordinal()));
        expressionFormatter.addToken(" = ");

        expressionFormatter.addToken(ExprTags.fractionStart);

        expressionFormatter.addTokenWith(ExprTags.counterStart, GeometricSeriesParameter.InitialValue.ordinal(), FormatSpan.FormatMode.NotDisplay);
        expressionFormatter.addToken(ExprTags.counterEnd);

        expressionFormatter.addToken(ExprTags.denominatorStart);

        expressionFormatter.addToken("1");
        expressionFormatter.addTokenWith(" - ", GeometricSeriesParameter.Ratio.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        expressionFormatter.addToken(ExprTags.denominatorEnd);

        expressionFormatter.addToken(ExprTags.fractionEnd);

        HashMap<Integer, MathNode> values = null;
        if (initialValue != null || ratio != null) {
            values = new HashMap<>();

            if (initialValue != null)
                values.put(GeometricSeriesParameter.InitialValue.ordinal(), initialValue);
            if (ratio != null)
                values.put(GeometricSeriesParameter.Ratio.ordinal(), ratio);
        }

        return expressionFormatter.build(values);
    }
}
