/*
 * Builds display expressions for geometric-sequence relations among a₁, q, n, aₙ, Sₙ, m and aₘ,
 * each quantity keyed by a SequenceTermRatio ordinal. Every formula method makes a fresh
 * ExpressionBuilder over the shared argument table. It appends literal tokens and tokens tied to
 * an element ordinal with a FormatSpan.FormatMode. It then gathers the non-null MathNode hints
 * into a map keyed by the same ordinals and returns builder.build(hints). The static getLabels and
 * buildParameters produce the label map and the token/colour table for those same ordinals. Short
 * overloads pass null hints or false flags to the fuller variants.
 */
package app.geometric;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.Relation;
import i18n.Messages;
import math.ExprTags;
import math.FormatSpan;
import math.ExpressionBuilder;
import math.MathNode;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Wzory ciągu geometrycznego (a₁, q, n, aₙ, Sₙ, m, aₘ) wraz z ich przekształceniami.
 * Każdy wzór można zbudować z podpowiedziami wartości przypisanymi do indeksów elementów.
 */
public class ArithmeticSequenceFormulas extends ExpressionFormatter {
    /**
     * Stores the argument table and the cache map into inherited fields by reference. Every
     * formula method passes model to its ExpressionBuilder, so the table must hold entries for
     * every ordinal the formulas tie tokens to, as buildParameters produces.
     */
    public ArithmeticSequenceFormulas(ArgumentTable m, LinkedHashMap c) {
        model = m;
        cache = c;

    }

    /**
     * Maps each ordinal to a translated caption. A LinkedHashMap keeps insertion order, so
     * iteration runs InitialValue, Ratio, NthIndex, NthValue, Sum, MthIndex, MthValue,
     * GeneralFormula. The index captions append " n" and " m" after translation, so only the word
     * "Indeks" goes through Messages. A new map is built on every call and returned as a raw type.
     */
    public static LinkedHashMap getLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap();
        labels.put(SequenceTermRatio.InitialValue.ordinal(),Messages.translate("Pierwszy wyraz"));
        labels.put(SequenceTermRatio.Ratio.ordinal(),Messages.translate("Iloraz kolejnych wyrazów"));
        labels.put(SequenceTermRatio.NthIndex.ordinal(),Messages.translate("Indeks") + " n");
        labels.put(SequenceTermRatio.NthValue.ordinal(),Messages.translate("N-ty wyraz"));
        labels.put(SequenceTermRatio.Sum.ordinal(),Messages.translate("Suma n początkowych wyrazów"));
        labels.put(SequenceTermRatio.MthIndex.ordinal(),Messages.translate("Indeks") + " m");
        labels.put(SequenceTermRatio.MthValue.ordinal(),Messages.translate("M-ty wyraz"));
        labels.put(SequenceTermRatio.GeneralFormula.ordinal(),Messages.translate("Wzór ogólny"));

        return labels;
    }

    /**
     * Returns a new table holding, for each of the eight ordinals, a token array and a colour.
     * Single-token entries are plain symbols. The aₙ, Sₙ and aₘ entries are four tokens: a
     * translated base letter, the subscript start tag, a literal index letter and the subscript
     * end tag. Only the base letter is translated.
     */
    public static ArgumentTable buildParameters() {

        // initial value
        ArgumentTable parameters = new ArgumentTable();
        // These keys must match the ordinals that the formula methods tie tokens and hints to. A
        // formula referring to an ordinal missing here would have no entry in the model.
        parameters.putTokensWithTransparency(SequenceTermRatio.InitialValue.ordinal(),new String[]{Messages.translate("a₁")},GeometricSeriesColors.getOrange());

        // ratio
        parameters.putTokensWithTransparency(SequenceTermRatio.Ratio.ordinal(),new String[]{Messages.translate("q")},GeometricSeriesColors.getLightGreen());

        // nth index
        parameters.putTokensWithTransparency(SequenceTermRatio.NthIndex.ordinal(),new String[]{Messages.translate("n")},GeometricSeriesColors.getLightBlue());

        // nth value
        parameters.putTokensWithTransparency(SequenceTermRatio.NthValue.ordinal(),new String[]{Messages.translate("a"),ExprTags.subStart,"n",ExprTags.subEnd},GeometricSeriesColors.getOrange());

        // sum of elements sn
        parameters.putTokensWithTransparency(SequenceTermRatio.Sum.ordinal(),new String[]{Messages.translate("S"),ExprTags.subStart,"n",ExprTags.subEnd},GeometricSeriesColors.getRed());

        // mth index
        parameters.putTokensWithTransparency(SequenceTermRatio.MthIndex.ordinal(),new String[]{Messages.translate("m")},GeometricSeriesColors.getLightBlue());

        // mth value
        parameters.putTokensWithTransparency(SequenceTermRatio.MthValue.ordinal(),new String[]{Messages.translate("a"),ExprTags.subStart,"m",ExprTags.subEnd},GeometricSeriesColors.getOrange());

        // general formula
        parameters.putTokensWithTransparency(SequenceTermRatio.GeneralFormula.ordinal(),new String[]{Messages.translate("Wzór")},GeometricSeriesColors.getViolet());

        return parameters;

    }


    // wzór: n = 1 + log|q| |an/a1|
    public FormatState indexFormula(int queryIndex) {
        // Same expression with no hints, so build receives null.
        return indexFormulaWithHints(queryIndex, null, null, null);
    }
    public FormatState indexFormulaWithHints(int queryIndex,
                                             MathNode initialHint, MathNode valueHint,
                                             MathNode ratioHint) {
        // Only NthIndex selects NthValue. Every other queryIndex, MthIndex included, selects
        // MthValue. For example, queryIndex = NthIndex gives n = 1 + log|q| |aₙ/a₁|, while
        // MthIndex gives the m/aₘ form.
        int queryValueIndex = ((queryIndex == SequenceTermRatio.NthIndex.ordinal() ? SequenceTermRatio.NthValue : SequenceTermRatio.MthValue).ordinal());

        ExpressionBuilder builder = new ExpressionBuilder(model);
        // The left side is the term for the queried index itself, taken from the inherited termAt.
        builder.addFromToken(termAt(queryIndex));
        builder.addToken(" = ");
        builder.addToken("1");
        builder.addToken(" + ");
        builder.addToken("log");
        builder.addToken(ExprTags.subStart);
        // The opening bar of the log base is tied to Ratio with NotDisplay and the closing bar is
        // literal, so the base reads as the ratio between bars.
        builder.addTokenWith("|", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken("|");
        builder.addToken(ExprTags.subEnd);
        builder.addToken("|");
        builder.addToken(ExprTags.fractionStart);
        // The numerator is tied to the value chosen above and the denominator to InitialValue,
        // both with NotDisplay. The whole fraction sits between the literal bars added before and
        // after.
        builder.addTokenWith(ExprTags.counterStart, queryValueIndex,FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart, SequenceTermRatio.InitialValue.ordinal(),FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        builder.addToken("|");

        // The map is created only if at least one hint is given; otherwise build gets null. Each
        // hint is keyed by the ordinal its token is tied to, so valueHint follows queryValueIndex
        // and lands on aₙ or aₘ.
        HashMap hints = null;
        if (valueHint != null || ratioHint != null || initialHint != null) {
            hints = new HashMap();
            if (valueHint != null) hints.put(queryValueIndex, valueHint);
            if (initialHint != null) hints.put(SequenceTermRatio.InitialValue.ordinal(), initialHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
        }
        return builder.build(hints);
    }

    // wzór: n = 1 + log_q(an)
    public FormatState logIndexFormula(int queryIndex, MathNode valueHint, MathNode ratioHint) {
        // Same index-to-value choice as indexFormulaWithHints. This form has no absolute-value
        // bars and no initial value.
        int queryValueIndex = ((queryIndex == SequenceTermRatio.NthIndex.ordinal() ? SequenceTermRatio.NthValue : SequenceTermRatio.MthValue).ordinal());
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(queryIndex));
        builder.addToken(" = ");
        builder.addToken("1");
        builder.addToken(" + ");
        builder.addToken("log");
        // The subscript start carries Ratio with IfNotSimpleOrRoot, making q the log base. The
        // subscript end carries the value with NotDisplay, so the value follows the base.
        builder.addTokenWith(ExprTags.subStart, SequenceTermRatio.Ratio.ordinal(),FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(ExprTags.subEnd, queryValueIndex,FormatSpan.FormatMode.NotDisplay);

        HashMap hints = null;
        // Only value and ratio hints exist here, matching the two elements tied above.
        if (valueHint != null || ratioHint != null) {
            hints = new HashMap();
            if (valueHint != null) hints.put(queryValueIndex, valueHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
        }
        return builder.build(hints);
    }


    // wzór: q^(n-1) = an/a1
    public FormatState ratioFormula(int queryIndex) {
        // Same expression with no hints.
        return ratioFormulaWithHints(queryIndex, null, null, null);
    }
    public FormatState ratioFormulaWithHints(int queryIndex,
                                             MathNode initialHint, MathNode valueHint,
                                             MathNode ratioHint) {
        // Same mapping as in indexFormulaWithHints: NthIndex gives NthValue, and anything else
        // gives MthValue.
        int queryValueIndex = ((queryIndex == SequenceTermRatio.NthIndex.ordinal() ? SequenceTermRatio.NthValue : SequenceTermRatio.MthValue).ordinal());
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(SequenceTermRatio.Ratio.ordinal()));
        // The exponent is tied to queryIndex itself, an index ordinal, while the fraction uses the
        // matching value ordinal. With queryIndex = MthIndex this renders q^(m-1) = aₘ/a₁.
        builder.addTokenWith(ExprTags.powStart, queryIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken("-");
        builder.addToken("1");
        builder.addToken(ExprTags.powEnd);
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, queryValueIndex,FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart, SequenceTermRatio.InitialValue.ordinal(),FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        // Hint keys mirror the tied ordinals: valueHint follows queryValueIndex, and the others go
        // to InitialValue and Ratio.
        HashMap hints = null;
        if (valueHint != null || ratioHint != null || initialHint != null) {
            hints = new HashMap();
            if (valueHint != null) hints.put(queryValueIndex, valueHint);
            if (initialHint != null) hints.put(SequenceTermRatio.InitialValue.ordinal(), initialHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
        }
        return builder.build(hints);
    }

    // wzór: a1 = an/q^(n-1);
    public FormatState initialValueFormula(int queryIndex) {
        // Same expression with no hints.
        return initialValueFormulaWithHints(queryIndex, null, null, null);
    }
    public FormatState initialValueFormulaWithHints(int queryIndex,
                                                    MathNode valueHint,
                                                    MathNode aux,
                                                    MathNode ratioHint) {
        // Here queryIndex is a value ordinal, not an index. NthValue pairs with NthIndex, and any
        // other value pairs with MthIndex. For example, MthValue gives a₁ = aₘ/q^(m-1).
        boolean isNthIndex = (queryIndex == SequenceTermRatio.NthValue.ordinal());
        int auxIndex = (isNthIndex ? SequenceTermRatio.NthIndex.ordinal() : SequenceTermRatio.MthIndex.ordinal());

        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(SequenceTermRatio.InitialValue.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, queryIndex ,FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        // The ratio in the denominator uses IfNotNaturalOrPI because it is raised to a power. The
        // exponent start then carries the paired index with IfNotSimpleOrRoot.
        builder.addTokenWith(ExprTags.denominatorStart, SequenceTermRatio.Ratio.ordinal() ,FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addTokenWith(ExprTags.powStart,auxIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken("-");
        builder.addToken("1");
        builder.addToken(ExprTags.powEnd);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        HashMap hints = null;
        // The parameter aux is the hint for the paired index and is stored under auxIndex.
        // valueHint is keyed by queryIndex because the numerator is tied to it.
        if (valueHint != null || ratioHint != null || aux != null) {
            hints = new HashMap();
            if (valueHint != null) hints.put(queryIndex, valueHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
            if (aux != null) hints.put(auxIndex, aux);
        }
        return builder.build(hints);
    }


    // wzór: a1 = Sn * (1-q)/(1-q^n)
    public FormatState sumFormula() {
        // Same expression with no hints.
        return sumFormulaWithHints(null, null, null);
    }
    public FormatState sumFormulaWithHints(MathNode sumHint,
                                           MathNode ratioHint,
                                           MathNode nHint) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        // a₁ is the left side, so Sum is tied to the " = " token and printed right after it, ahead
        // of the multiplication.
        builder.addFromToken(termAt(SequenceTermRatio.InitialValue.ordinal()));
        builder.addTokenWith(" = ", SequenceTermRatio.Sum.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(" * ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("1");
        // Ratio is tied twice. In the numerator it uses IfNotSimpleOrRoot; in the denominator it
        // uses IfNotNaturalOrPI because the following power start, tied to NthIndex, raises it to
        // n.
        builder.addTokenWith("-", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("1");
        builder.addTokenWith("-", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addTokenWith(ExprTags.powStart, SequenceTermRatio.NthIndex.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.powEnd);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        HashMap hints = null;
        // There is no initial-value hint because a₁ is the left side, not an operand.
        if (sumHint != null || ratioHint != null || nHint != null) {
            hints = new HashMap();
            if (sumHint != null) hints.put(SequenceTermRatio.Sum.ordinal(), sumHint);
            if (nHint != null) hints.put(SequenceTermRatio.NthIndex.ordinal(), nHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
        }
        return builder.build(hints);
    }


    // wzór: n = log|q| |1 - Sn(1-q)/a1|
    public FormatState nthIndexLogFormula() {
        // Same expression with no hints.
        return nthIndexLogFormulaWithHints(null, null, null);
    }
    public FormatState nthIndexLogFormulaWithHints(MathNode sumHint,
                                                   MathNode initialHint, MathNode ratioHint) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        // Fixed to NthIndex; this variant takes no queryIndex, so it never renders the m form.
        builder.addFromToken(termAt(SequenceTermRatio.NthIndex.ordinal()));
        builder.addToken(" = ");
        builder.addToken("log");
        builder.addToken(ExprTags.subStart);
        // Same log-base construction as indexFormulaWithHints: the opening bar carries Ratio with
        // NotDisplay.
        builder.addTokenWith("|", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken("|");
        builder.addToken(ExprTags.subEnd);
        builder.addToken("|");
        builder.addToken("1");
        builder.addToken(" - ");
        builder.addToken(ExprTags.fractionStart);
        // The numerator start carries Sum with IfNotSimpleOrRoot, followed by a literal "*" and a
        // parenthesised (1 - q) whose minus sign carries Ratio. The denominator carries
        // InitialValue.
        builder.addTokenWith(ExprTags.counterStart, SequenceTermRatio.Sum.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addToken("(");
        builder.addToken("1");
        builder.addTokenWith("-", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart, SequenceTermRatio.InitialValue.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        builder.addToken("|");

        HashMap hints = null;
        // Hint keys match the three elements tied above: Sum, InitialValue and Ratio.
        if (sumHint != null || ratioHint != null || initialHint != null) {
            hints = new HashMap();
            if (sumHint != null) hints.put(SequenceTermRatio.Sum.ordinal(), sumHint);
            if (initialHint != null) hints.put(SequenceTermRatio.InitialValue.ordinal(), initialHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
        }
        return builder.build(hints);
    }


    // wzór: q^n = 1 - Sn(1-q)/a1
    public FormatState mthIndexFormula() {
        // Same expression with no hints.
        return mthIndexFormulaWithHints(null, null, null);
    }
    public FormatState mthIndexFormulaWithHints(MathNode sumHint,
                                                MathNode initialHint,
                                                MathNode ratioHint) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        // The left side is q, with the power start tied to NthIndex and closed at once, so the
        // exponent is only that element. The right side repeats the fraction built in
        // nthIndexLogFormulaWithHints.
        builder.addFromToken(termAt(SequenceTermRatio.Ratio.ordinal()));
        builder.addTokenWith(ExprTags.powStart, SequenceTermRatio.NthIndex.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.powEnd);
        builder.addToken(" = ");
        builder.addToken("1");
        builder.addToken(" - ");
        builder.addToken(ExprTags.fractionStart);
        builder.addTokenWith(ExprTags.counterStart, SequenceTermRatio.Sum.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken("*");
        builder.addToken("(");
        builder.addToken("1");
        builder.addTokenWith("-", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(")");
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart, SequenceTermRatio.InitialValue.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        HashMap hints = null;
        if (sumHint != null || ratioHint != null || initialHint != null) {
            hints = new HashMap();
            if (sumHint != null) hints.put(SequenceTermRatio.Sum.ordinal(), sumHint);
            if (initialHint != null) hints.put(SequenceTermRatio.InitialValue.ordinal(), initialHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
        }
        return builder.build(hints);
    }


    // wzór: q^(n-1) = an/a1
    public FormatState ratioIndexFormula(int queryIndex) {
        // Same expression with no hints.
        return ratioIndexFormulaWithHints(queryIndex, null, null, null);
    }
    public FormatState ratioIndexFormulaWithHints(int queryIndex,
                                                  MathNode valueHint, MathNode initialHint,
                                                  MathNode auxIndexHint) {
        // queryIndex is a value ordinal here. NthValue gives the exponent NthIndex, and any other
        // value gives MthIndex. For example, MthValue renders q^(m-1) = aₘ/a₁.
        int auxIndex = (queryIndex == SequenceTermRatio.NthValue.ordinal() ? SequenceTermRatio.NthIndex.ordinal() : SequenceTermRatio.MthIndex.ordinal());

        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(SequenceTermRatio.Ratio.ordinal()));

        builder.addTokenWith(ExprTags.powStart, auxIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken("-");
        builder.addToken("1");
        builder.addToken(ExprTags.powEnd);

        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        // The numerator is tied to queryIndex itself, the value, with NotDisplay. The denominator
        // is tied to InitialValue.
        builder.addTokenWith(ExprTags.counterStart, queryIndex,FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart, SequenceTermRatio.InitialValue.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        HashMap hints = null;
        // auxIndexHint feeds the exponent's index, so it is stored under auxIndex rather than
        // under queryIndex.
        if (valueHint != null || initialHint != null || auxIndexHint != null) {
            hints = new HashMap();
            if (valueHint != null) hints.put(queryIndex, valueHint);
            if (initialHint != null) hints.put(SequenceTermRatio.InitialValue.ordinal(), initialHint);
            if (auxIndexHint != null) hints.put(auxIndex, auxIndexHint);
        }
        return builder.build(hints);
    }

    // wzór: q^(n-m) = an/am
    public FormatState ratioGeneralFormula(int queryIndex) {
        // Same expression with no hints.
        return ratioGeneralFormulaWithHints(queryIndex, null, null, null, null);
    }
    public FormatState ratioGeneralFormulaWithHints(int queryIndex,
                                                    MathNode valueHint, MathNode auxIndexHint,
                                                    MathNode valueHint2, MathNode auxIndexHint2) {
        // With queryIndex = NthIndex: auxIndex is MthIndex, the numerator value is NthValue and
        // the denominator value is MthValue, giving q^(n-m) = aₙ/aₘ. Any other queryIndex swaps
        // all three, giving q^(m-n) = aₘ/aₙ.
        int auxIndex = (queryIndex == SequenceTermRatio.NthIndex.ordinal() ?  SequenceTermRatio.MthIndex.ordinal() : SequenceTermRatio.NthIndex.ordinal());

        int valueSimpleQueryIndex = (queryIndex == SequenceTermRatio.NthIndex.ordinal() ? SequenceTermRatio.MthValue.ordinal() : SequenceTermRatio.NthValue.ordinal());
        int valueSimpleAuxIndex = (queryIndex == SequenceTermRatio.NthIndex.ordinal() ? SequenceTermRatio.NthValue.ordinal() : SequenceTermRatio.MthValue.ordinal());

        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(SequenceTermRatio.Ratio.ordinal()));

        // The power start carries queryIndex and the minus sign carries auxIndex, so the exponent
        // is the difference of the two indices in that order.
        builder.addTokenWith(ExprTags.powStart, queryIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith("-", auxIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.powEnd);

        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);

        builder.addTokenWith(ExprTags.counterStart, valueSimpleAuxIndex,FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart, valueSimpleQueryIndex,FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        HashMap hints = null;
        // valueHint goes to the numerator value and valueHint2 to the denominator value.
        // auxIndexHint goes to the first exponent index (queryIndex) and auxIndexHint2 to the
        // subtracted one.
        if (valueHint != null || auxIndexHint != null || valueHint2 != null || auxIndexHint2 != null) {
            hints = new HashMap();
            if (valueHint != null) hints.put(valueSimpleAuxIndex, valueHint);
            if (valueHint2 != null) hints.put(valueSimpleQueryIndex, valueHint2);
            if (auxIndexHint != null) hints.put(queryIndex, auxIndexHint);
            if (auxIndexHint2 != null) hints.put(auxIndex, auxIndexHint2);
        }
        return builder.build(hints);
    }

    // wzór: Sn = a1 * (1-q^n)/(1-q)
    public FormatState sumGeneralFormula() {
        // No hints and no condition text.
        return sumGeneralFormulaFull(null, null, null, false);
    }
    public FormatState sumGeneralFormulaWithHints(MathNode initialHint,
                                                  MathNode ratioHint, MathNode nHint) {
        // Keeps the condition off while passing the hints through.
        return sumGeneralFormulaFull(initialHint, ratioHint, nHint, false);
    }
    // showCondition=true: za wzorem dopisywany jest warunek "dla q ≠ 1"
    public FormatState sumGeneralFormulaFull(MathNode initialHint,
                                             MathNode ratioHint, MathNode nHint,
                                             boolean showCondition) {
        // Builds Sₙ = a₁ * (1 - q^n)/(1 - q). The ratio under the power uses IfNotNaturalOrPI, and
        // the plain ratio in the denominator uses IfNotSimpleOrRoot, the same pair of modes used
        // in sumFormulaWithHints.
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(SequenceTermRatio.Sum.ordinal()));
        builder.addTokenWith(" = ", SequenceTermRatio.InitialValue.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(" * ");
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("1");
        builder.addTokenWith("-", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addTokenWith(ExprTags.powStart, SequenceTermRatio.NthIndex.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.powEnd);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("1");
        builder.addTokenWith("-", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        // The condition is appended after the fraction with a four-space gap. The space before the
        // relation is tied to Ratio through addTokenAt, which takes no FormatMode, unlike the
        // addTokenWith calls above.
        if (showCondition) {
            builder.addToken("    ");
            builder.addToken(Messages.translate("dla"));
            builder.addTokenAt(" ", SequenceTermRatio.Ratio.ordinal());
            builder.addToken(ExpressionFormatter.relationSymbol(Relation.NotEqual));
            builder.addToken("1");
        }

        HashMap hints = null;
        // There is no sum hint because Sₙ is the left side. Keys are InitialValue, NthIndex and
        // Ratio.
        if (initialHint != null || ratioHint != null || nHint != null) {
            hints = new HashMap();
            if (initialHint != null) hints.put(SequenceTermRatio.InitialValue.ordinal(), initialHint);
            if (nHint != null) hints.put(SequenceTermRatio.NthIndex.ordinal(), nHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
        }
        return builder.build(hints);
    }

    // bez hintów, opcjonalny warunek q≠1
    public FormatState sumGeneralFormulaFlagged(boolean showCondition) {
        // Forwards the flag with every hint null.
        return sumGeneralFormulaFull(null, null, null, showCondition);
    }


    // wzór: Sn = a1 * n (dla q = 1)
    public FormatState sumOnlyFormula() {
        // Same expression with no hints.
        return sumOnlyFormulaWithHints(null, null);
    }
    public FormatState sumOnlyFormulaWithHints(MathNode initialHint,
                                               MathNode nHint) {
        // Keeps the q = 1 condition off.
        return sumOnlyFormulaFull(initialHint, nHint, false);
    }
    // showCondition=true: za wzorem dopisywany jest warunek "dla q = 1"
    public FormatState sumOnlyFormulaFull(MathNode initialHint,
                                          MathNode nHint, boolean showCondition) {
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(SequenceTermRatio.Sum.ordinal()));
        // Both operands ride on the operator tokens: InitialValue on " = " and NthIndex on " * ",
        // both with IfNotSimpleOrRoot.
        builder.addTokenWith(" = ", SequenceTermRatio.InitialValue.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addTokenWith(" * ", SequenceTermRatio.NthIndex.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        // Mirrors the condition in sumGeneralFormulaFull but uses Relation.Equal, because this
        // product form is the q = 1 case.
        if (showCondition) {
            builder.addToken("    ");
            builder.addToken(Messages.translate("dla"));
            builder.addTokenAt(" ", SequenceTermRatio.Ratio.ordinal());
            builder.addToken(ExpressionFormatter.relationSymbol(Relation.Equal));
            builder.addToken("1");
        }

        HashMap hints = null;
        // Only a₁ and n hints apply; no Ratio token is tied outside the optional condition, which
        // gets no hint.
        if (initialHint != null || nHint != null) {
            hints = new HashMap();
            if (initialHint != null) hints.put(SequenceTermRatio.InitialValue.ordinal(), initialHint);
            if (nHint != null) hints.put(SequenceTermRatio.NthIndex.ordinal(), nHint);
        }
        return builder.build(hints);
    }

    // bez hintów, opcjonalny warunek q=1
    public FormatState sumOnlyFormulaFlagged(boolean showCondition) {
        // Forwards the flag with every hint null.
        return sumOnlyFormulaFull(null, null, showCondition);
    }


    // wzór: an = a1 * q^(n-1)
    public FormatState productFormula(int queryIndex) {
        // Same expression with no hints.
        return productFormulaWithHints(queryIndex, null, null, null);
    }
    public FormatState productFormulaWithHints(int queryIndex,
                                               MathNode initialHint, MathNode indexHint,
                                               MathNode ratioHint) {
        // Always builds the full "aₙ =" form.
        return productFormulaFull(queryIndex, initialHint, indexHint, ratioHint, false);
    }
    // showCondition=true: tylko prawa strona wzoru, bez "an ="
    public FormatState productFormulaFull(int queryIndex,
                                          MathNode initialHint, MathNode indexHint,
                                          MathNode ratioHint, boolean showCondition) {
        // NthValue takes the exponent from NthIndex, and any other queryIndex takes it from
        // MthIndex. For example, MthValue gives aₘ = a₁ * q^(m-1).
        int powerIndex = (queryIndex == SequenceTermRatio.NthValue.ordinal() ? SequenceTermRatio.NthIndex : SequenceTermRatio.MthIndex).ordinal();
        ExpressionBuilder builder = new ExpressionBuilder(model);
        if (showCondition) {
            // The empty token still carries InitialValue, so the expression starts at a₁ even
            // without a left side.
            builder.addTokenWith("", SequenceTermRatio.InitialValue.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        } else {
            builder.addFromToken(termAt(queryIndex));
            builder.addTokenWith(" = ", SequenceTermRatio.InitialValue.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        }
        // Ratio is raised to a power here, so it uses IfNotNaturalOrPI like the other powered
        // ratios in this class.
        builder.addTokenWith("*", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addTokenWith(ExprTags.powStart, powerIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken("-");
        builder.addToken("1");
        builder.addToken(ExprTags.powEnd);
        HashMap hints = null;
        // indexHint is keyed by powerIndex, the index chosen from queryIndex, not by queryIndex
        // itself.
        if (initialHint != null || ratioHint != null || indexHint != null) {
            hints = new HashMap();
            if (initialHint != null) hints.put(SequenceTermRatio.InitialValue.ordinal(), initialHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);
            if (indexHint != null) hints.put(powerIndex, indexHint);
        }
        return builder.build(hints);
    }

    // bez hintów, opcjonalnie tylko prawa strona wzoru
    public FormatState productFormulaFlagged(int queryIndex, boolean showCondition) {
        // Forwards the flag with every hint null.
        return productFormulaFull(queryIndex, null, null, null, showCondition);
    }


    // wzór: an = am * q^(n-m)
    public FormatState productGeneralFormula(int queryIndex) {
        // Same expression with no hints.
        return productGeneralFormulaWithHints(queryIndex, null, null, null, null);
    }
    public FormatState productGeneralFormulaWithHints(int queryIndex,
                                                      MathNode valueHint, MathNode powerIndexHint,
                                                      MathNode auxIndexHint,
                                                      MathNode ratioHint) {
        // With queryIndex = NthValue: the exponent is NthIndex minus MthIndex and the known value
        // is MthValue, giving aₙ = aₘ * q^(n-m). Any other queryIndex swaps each pair, giving aₘ =
        // aₙ * q^(m-n).
        int auxiliaryIndex = (queryIndex == SequenceTermRatio.NthValue.ordinal() ? SequenceTermRatio.NthIndex : SequenceTermRatio.MthIndex).ordinal();
        int powerIndex = (queryIndex == SequenceTermRatio.NthValue.ordinal() ? SequenceTermRatio.MthIndex : SequenceTermRatio.NthIndex).ordinal();
        int auxiliaryValueIndex = (queryIndex == SequenceTermRatio.NthValue.ordinal() ? SequenceTermRatio.MthValue : SequenceTermRatio.NthValue).ordinal();
        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(queryIndex));
        // The known value rides on " = " with IfNotSimpleOrRoot, the same pattern as the other
        // product forms.
        builder.addTokenWith(" = ", auxiliaryValueIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);

        builder.addTokenWith("*", SequenceTermRatio.Ratio.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        builder.addTokenWith(ExprTags.powStart, auxiliaryIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        // The minus sign carries powerIndex, so the subtracted index is the one belonging to the
        // known value.
        builder.addTokenWith("-", powerIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.powEnd);

        HashMap hints = null;
        // valueHint goes to the known value. powerIndexHint goes to the subtracted index and
        // auxIndexHint to the leading exponent index.
        if (valueHint != null || ratioHint != null || powerIndexHint != null || auxIndexHint != null) {
            hints = new HashMap();
            if (valueHint != null) hints.put(auxiliaryValueIndex, valueHint);
            if (ratioHint != null) hints.put(SequenceTermRatio.Ratio.ordinal(), ratioHint);

            if (powerIndexHint != null) hints.put(powerIndex, powerIndexHint);
            if (auxIndexHint != null) hints.put(auxiliaryIndex, auxIndexHint);
        }
        return builder.build(hints);
    }


    // wzór: a1 = Sn/n albo n = Sn/a1
    public FormatState sumIndexFormula(int queryIndex) {
        // Same expression with no hints.
        return sumIndexFormulaWithHints(queryIndex, null, null);
    }
    public FormatState sumIndexFormulaWithHints(int queryIndex,
                                                MathNode sumHint,
                                                MathNode denominatorHint) {
        // queryIndex = InitialValue divides by NthIndex, giving a₁ = Sₙ/n. Any other queryIndex
        // divides by InitialValue, so NthIndex gives n = Sₙ/a₁.
        int denominatorIndex = (queryIndex == SequenceTermRatio.InitialValue.ordinal() ? SequenceTermRatio.NthIndex : SequenceTermRatio.InitialValue).ordinal();

        ExpressionBuilder builder = new ExpressionBuilder(model);
        builder.addFromToken(termAt(queryIndex));
        builder.addToken(" = ");
        builder.addToken(ExprTags.fractionStart);
        // Both fraction parts are tied with NotDisplay: the numerator to Sum and the denominator
        // to the chosen element.
        builder.addTokenWith(ExprTags.counterStart, SequenceTermRatio.Sum.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addTokenWith(ExprTags.denominatorStart, denominatorIndex, FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);

        HashMap hints = null;
        // denominatorHint is keyed by whichever element became the denominator, so its meaning
        // changes with queryIndex.
        if (sumHint != null || denominatorHint != null) {
            hints = new HashMap();
            if (sumHint != null) hints.put(SequenceTermRatio.Sum.ordinal(), sumHint);
            if (denominatorHint != null) hints.put(denominatorIndex, denominatorHint);
        }
        return builder.build(hints);
    }
}
