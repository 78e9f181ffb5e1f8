/*
 * Solves a geometric progression from whichever of a₁, q, Sₙ, aₙ, n, aₘ and m the user has
 * entered. evaluate validates one typed value, drops every earlier derived value and stores the
 * new one. recalculate then calls canDerive for each term in passes until nothing new can be
 * found. Each derive method opens a calculation, writes explanation lines built by formulas, and
 * stores its result through writeResult. The cells live in the fields below, reached by
 * SequenceTermRatio ordinal through setCell and getCellValue, so the derive methods read the same
 * nodes the sheet stores.
 */
package app.geometric;

import app.formula.ArgumentTable;
import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;

import i18n.Messages;

import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Sheet for a geometric progression, the counterpart of ArithmeticSequence with the ratio q in
 * place of the difference: aₙ = a₁·qⁿ⁻¹ and Sₙ = a₁·(1 − qⁿ)/(1 − q), or Sₙ = a₁·n when q = 1.
 * Cell ids are the SequenceTermRatio ordinals; the displayed formulas come from
 * ArithmeticSequenceFormulas, which holds the geometric formulas.
 */
public class GeometricSeriesSolver extends CalcSheetBase {

    /**
     * Each field is one cell's value, routed here by setCell; clear and resetSheets set them back
     * to null, but whether a cell counts as known is decided by the id list in recalculate, not by
     * these fields.
     */
    private MathNode firstTerm; // a1
    private MathNode ratio; // q
    private MathNode sum; // Sn
    private MathNode nthValue; // an
    private MathNode nthIndex; // n
    private MathNode mthValue; // am
    private MathNode mthIndex; // m
    /**
     * Holds a Symbol carrying the formula's lines rather than a number; only deriveGeneralFormula
     * writes it.
     */
    private MathNode generalFormula;

    /**
     * Built on the same cell table and names as the sheet, so the ordinals passed to it match the
     * cell ids.
     */
    private ArithmeticSequenceFormulas formulas;

    public GeometricSeriesSolver() {
        this(ArithmeticSequenceFormulas.buildParameters(), ArithmeticSequenceFormulas.getLabels());
    }

    public GeometricSeriesSolver(ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;
        this.formulas = new ArithmeticSequenceFormulas(cellTable, names);
        // The general formula is only ever derived, never typed.
        getCell(SequenceTermRatio.GeneralFormula.ordinal()).setFixed(true);
    }

    public static String getLocalizedTitle() {
        return Messages.translate("Ciąg geometryczny");
    }

    @Override
    public String getTitle() {
        return getLocalizedTitle();
    }

    private static boolean isOne(MathNode node) {
        // nearlyEquals lets a computed q such as 0.9999999 take the q = 1 branch, where 1 − q
        // would otherwise be a near-zero divisor.
        return MathUtils.nearlyEquals(node.getValue(), 1);
    }

    private static boolean isWholeIndex(MathNode node) {
        // For example 3 passes, while 2.5, 0 and null do not.
        return node != null && MathUtils.isInteger(node.getValue()) && node.getValue() >= 1;
    }

    /** q^k for a whole exponent k. */
    private static MathNode power(MathNode base, long exponent) {
        // A zero exponent comes from n = 1 in aₙ = a₁·qⁿ⁻¹; it returns the constant 1, so a₁ is
        // multiplied by 1. Callers pass round(index) − 1 or round(n) with indices of at least 1,
        // so the exponent is never negative.
        if (exponent == 0)
            return new FractionExpression(1L);
        // Works on a clone of base rather than on the ratio cell's node itself.
        MathNode result = CompositeExpression.power(base.clone(), new Fraction(exponent));
        result.reset();
        return result;
    }

    /** The value cell's index cell: n for aₙ, m for aₘ. */
    private static SequenceTermRatio indexOf(SequenceTermRatio valueTerm) {
        return valueTerm == SequenceTermRatio.NthValue ? SequenceTermRatio.NthIndex : SequenceTermRatio.MthIndex;
    }

    private static SequenceTermRatio valueOf(SequenceTermRatio indexTerm) {
        return indexTerm == SequenceTermRatio.NthIndex ? SequenceTermRatio.NthValue : SequenceTermRatio.MthValue;
    }

    /**
     * The real k-th root of quotient, the positive one when k is even; null when there is none (a
     * negative quotient under an even root).
     */
    private static MathNode realRoot(MathNode quotient, long k) {
        // A negative quotient is negated, rooted and negated back, so the power never sees a
        // negative base. Examples: −8 with k = 3 gives −(8^(1/3)) = −2; 16 with k = 4 gives 2; −4
        // with k = 2 gives null.
        boolean negative = quotient.getValue() < 0;
        if (negative && k % 2 == 0)
            return null;
        MathNode base = negative ? CompositeExpression.negate(quotient) : quotient;
        MathNode result = CompositeExpression.power(base, new Fraction(1, k));
        result.reset();
        if (negative) {
            result = CompositeExpression.negate(result);
            result.reset();
        }
        return result;
    }

    /**
     * Stores the result, appends it as a bold line and closes the calculation; callers must have
     * called beginCalculation on the same index first.
     */
    private void writeResult(int index, MathNode result) {
        setCell(index, result);
        getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result), 0, 0, FontStyle.NormalBold));
        endCalculation(index);
    }

    /**
     * Tries each way to get term from the known ids and runs the first that applies; false when
     * the term is known already or cannot be had, which ends the loop in recalculate.
     */
    private boolean canDerive(SequenceTermRatio term, ArrayList list) {
        // A term already in the list is never derived again, so typed inputs are not overwritten
        // and each output is added once.
        if (list.contains(term.ordinal()))
            return false;
        switch (term) {
            case InitialValue:
                // aₙ with n is tried before aₘ with m; the first complete pair wins.
                for (SequenceTermRatio valueTerm : new SequenceTermRatio[]{SequenceTermRatio.NthValue, SequenceTermRatio.MthValue}) {
                    if (list.contains(valueTerm.ordinal()) && list.contains(SequenceTermRatio.Ratio.ordinal())
                            && list.contains(indexOf(valueTerm).ordinal())) {
                        deriveInitialValue(valueTerm);
                        return true;
                    }
                }
                // With q = −1 and even n, 1 − qⁿ = 0; for example n = 4 gives 1 − 1 = 0. Sₙ is
                // then 0 for any a₁, so a₁ cannot be recovered and this way is skipped.
                if (list.contains(SequenceTermRatio.Sum.ordinal()) && list.contains(SequenceTermRatio.Ratio.ordinal())
                        && list.contains(SequenceTermRatio.NthIndex.ordinal())
                        && !(MathUtils.nearlyEquals(ratio.getValue(), -1) && Math.round(nthIndex.getValue()) % 2 == 0)) {
                    deriveInitialValueFromSum();
                    return true;
                }
                break;
            case NthValue:
            case MthValue:
                if (list.contains(SequenceTermRatio.InitialValue.ordinal()) && list.contains(SequenceTermRatio.Ratio.ordinal())
                        && list.contains(indexOf(term).ordinal())) {
                    deriveValue(term);
                    return true;
                }
                break;
            case Ratio:
                // deriveRatio can still refuse, for example with n = 1 or an even root of a
                // negative quotient; the loop then tries the other term and finally the two-term
                // way.
                for (SequenceTermRatio valueTerm : new SequenceTermRatio[]{SequenceTermRatio.NthValue, SequenceTermRatio.MthValue}) {
                    if (list.contains(valueTerm.ordinal()) && list.contains(SequenceTermRatio.InitialValue.ordinal())
                            && list.contains(indexOf(valueTerm).ordinal()) && deriveRatio(valueTerm)) {
                        return true;
                    }
                }
                if (list.contains(SequenceTermRatio.NthValue.ordinal()) && list.contains(SequenceTermRatio.MthValue.ordinal())
                        && list.contains(SequenceTermRatio.NthIndex.ordinal()) && list.contains(SequenceTermRatio.MthIndex.ordinal())
                        && deriveRatioFromTwoTerms()) {
                    return true;
                }
                break;
            case Sum:
                if (list.contains(SequenceTermRatio.InitialValue.ordinal()) && list.contains(SequenceTermRatio.Ratio.ordinal())
                        && list.contains(SequenceTermRatio.NthIndex.ordinal())) {
                    deriveSum();
                    return true;
                }
                break;
            case NthIndex:
            case MthIndex:
                // deriveIndex can refuse when |q| = 1 or no whole n fits, leaving the index
                // unknown.
                if (list.contains(SequenceTermRatio.InitialValue.ordinal()) && list.contains(SequenceTermRatio.Ratio.ordinal())
                        && list.contains(valueOf(term).ordinal()) && deriveIndex(term)) {
                    return true;
                }
                break;
            case GeneralFormula:
                // Needs only a₁ and q, since n stays a letter in the result.
                if (list.contains(SequenceTermRatio.InitialValue.ordinal()) && list.contains(SequenceTermRatio.Ratio.ordinal())) {
                    deriveGeneralFormula();
                    return true;
                }
                break;
        }
        return false;
    }

    /** aₙ = a₁·qⁿ⁻¹ (or aₘ with m). */
    public void deriveValue(SequenceTermRatio term) {
        SequenceTermRatio indexTerm = indexOf(term);
        MathNode indexValue = getCellValue(indexTerm.ordinal());
        int index = term.ordinal();
        beginCalculation(index);
        getCalculations(index).addItem(new MathLine(formulas.productFormula(index)));
        calculateInputs(index, new int[]{SequenceTermRatio.InitialValue.ordinal(), SequenceTermRatio.Ratio.ordinal(), indexTerm.ordinal()});
        getCalculations(index).addItem(new MathLine(formulas.productFormulaWithHints(index, firstTerm, indexValue, ratio)));
        // The index is stored as a number, so it is rounded to a long exponent; evaluateCell has
        // already checked that a typed index is whole. Example: a₁ = 3, q = 2, n = 4 gives 3·2³ =
        // 24.
        MathNode result = CompositeExpression.multiply(firstTerm, power(ratio, Math.round(indexValue.getValue()) - 1));
        result.reset();
        writeResult(index, result);
    }

    /** a₁ = aₙ/qⁿ⁻¹. */
    public void deriveInitialValue(SequenceTermRatio valueTerm) {
        SequenceTermRatio indexTerm = indexOf(valueTerm);
        MathNode value = getCellValue(valueTerm.ordinal());
        MathNode indexValue = getCellValue(indexTerm.ordinal());
        int index = SequenceTermRatio.InitialValue.ordinal();
        beginCalculation(index);
        getCalculations(index).addItem(new MathLine(formulas.initialValueFormula(valueTerm.ordinal())));
        calculateInputs(index, new int[]{valueTerm.ordinal(), SequenceTermRatio.Ratio.ordinal(), indexTerm.ordinal()});
        getCalculations(index).addItem(new MathLine(formulas.initialValueFormulaWithHints(valueTerm.ordinal(), value, indexValue, ratio)));
        // Example: a₄ = 24, q = 2 gives 24/2³ = 3. value is cloned so the quotient does not take
        // the stored aₙ node itself.
        MathNode result = CompositeExpression.divide(value.clone(), power(ratio, Math.round(indexValue.getValue()) - 1));
        result.reset();
        writeResult(index, result);
    }

    /** a₁ = Sₙ·(1 − q)/(1 − qⁿ), or a₁ = Sₙ/n when q = 1. */
    public void deriveInitialValueFromSum() {
        int index = SequenceTermRatio.InitialValue.ordinal();
        beginCalculation(index);
        calculateInputs(index, new int[]{SequenceTermRatio.Sum.ordinal(), SequenceTermRatio.Ratio.ordinal(), SequenceTermRatio.NthIndex.ordinal()});
        MathNode result;
        // Example with q = 1: S₅ = 15, n = 5 gives a₁ = 3.
        if (isOne(ratio)) {
            getCalculations(index).addItem(new MathLine(formulas.sumIndexFormula(index)));
            getCalculations(index).addItem(new MathLine(formulas.sumIndexFormulaWithHints(index, sum, nthIndex)));
            result = CompositeExpression.divide(sum, nthIndex);
        } else {
            getCalculations(index).addItem(new MathLine(formulas.sumFormula()));
            getCalculations(index).addItem(new MathLine(formulas.sumFormulaWithHints(sum, ratio, nthIndex)));
            MathNode oneMinusQ = CompositeExpression.subtract(new FractionExpression(1L), ratio);
            MathNode oneMinusQn = CompositeExpression.subtract(new FractionExpression(1L), power(ratio, Math.round(nthIndex.getValue())));
            // Example: S₃ = 21, q = 2, n = 3 gives 21·(1 − 2)/(1 − 8) = −21/−7 = 3.
            result = CompositeExpression.divide(CompositeExpression.multiply(sum, oneMinusQ), oneMinusQn);
        }
        result.reset();
        writeResult(index, result);
    }

    /** Sₙ = a₁·(1 − qⁿ)/(1 − q), or Sₙ = a₁·n when q = 1. */
    public void deriveSum() {
        int index = SequenceTermRatio.Sum.ordinal();
        beginCalculation(index);
        calculateInputs(index, new int[]{SequenceTermRatio.InitialValue.ordinal(), SequenceTermRatio.Ratio.ordinal(), SequenceTermRatio.NthIndex.ordinal()});
        MathNode result;
        // Example with q = 1: a₁ = 3, n = 5 gives S₅ = 15; the general formula would divide by 1 −
        // q = 0.
        if (isOne(ratio)) {
            getCalculations(index).addItem(new MathLine(formulas.sumOnlyFormulaFlagged(true)));
            getCalculations(index).addItem(new MathLine(formulas.sumOnlyFormulaWithHints(firstTerm, nthIndex)));
            result = CompositeExpression.multiply(firstTerm, nthIndex);
        } else {
            getCalculations(index).addItem(new MathLine(formulas.sumGeneralFormulaFlagged(true)));
            getCalculations(index).addItem(new MathLine(formulas.sumGeneralFormulaWithHints(firstTerm, ratio, nthIndex)));
            MathNode oneMinusQn = CompositeExpression.subtract(new FractionExpression(1L), power(ratio, Math.round(nthIndex.getValue())));
            MathNode oneMinusQ = CompositeExpression.subtract(new FractionExpression(1L), ratio);
            // Example: a₁ = 3, q = 2, n = 3 gives 3·(1 − 8)/(1 − 2) = 21.
            result = CompositeExpression.divide(CompositeExpression.multiply(firstTerm, oneMinusQn), oneMinusQ);
        }
        result.reset();
        writeResult(index, result);
    }

    /**
     * q from qⁿ⁻¹ = aₙ/a₁: the real (n − 1)-th root, the positive one when n − 1 is even. False
     * when there is none (a negative quotient under an even root) or when n = 1.
     */
    public boolean deriveRatio(SequenceTermRatio valueTerm) {
        SequenceTermRatio indexTerm = indexOf(valueTerm);
        MathNode value = getCellValue(valueTerm.ordinal());
        // The exponent is n − 1, the number of steps from a₁ to aₙ.
        long exponent = Math.round(getCellValue(indexTerm.ordinal()).getValue()) - 1;
        MathNode quotient = CompositeExpression.divide(value.clone(), firstTerm.clone());
        quotient.reset();
        // With n = 1 the exponent is 0 and aₙ = a₁ says nothing about q. Example: a₁ = 3, a₄ = 24
        // gives quotient 8 and cube root 2. From a₃ = 12 only 2 is returned, although −2 fits as
        // well.
        MathNode result = exponent < 1 ? null : realRoot(quotient, exponent);
        if (result == null)
            return false;
        // The root is computed before beginCalculation, so a refusal leaves no half-written
        // calculation for the Ratio cell.
        int index = SequenceTermRatio.Ratio.ordinal();
        beginCalculation(index);
        getCalculations(index).addItem(new MathLine(formulas.ratioFormula(indexTerm.ordinal())));
        calculateInputs(index, new int[]{SequenceTermRatio.InitialValue.ordinal(), valueTerm.ordinal(), indexTerm.ordinal()});
        // null stands in for q in the hinted line, since q is the unknown being solved for.
        getCalculations(index).addItem(new MathLine(formulas.ratioFormulaWithHints(indexTerm.ordinal(), firstTerm, value, null)));
        writeResult(index, result);
        return true;
    }

    /** q from qⁿ⁻ᵐ = aₙ/aₘ, the real root as in deriveRatio; false when there is none or n = m. */
    public boolean deriveRatioFromTwoTerms() {
        // steps = n − m may be negative; the quotient always puts the value with the larger index
        // on top. Example: a₅ = 48, a₂ = 6 gives steps 3, quotient 8, q = 2. With n = 2 and m = 5,
        // steps is −3, the quotient becomes aₘ/aₙ and the root is taken with exponent 3.
        long steps = Math.round(nthIndex.getValue()) - Math.round(mthIndex.getValue());
        MathNode quotient = steps > 0 ? CompositeExpression.divide(nthValue.clone(), mthValue.clone()) : CompositeExpression.divide(mthValue.clone(), nthValue.clone());
        quotient.reset();
        MathNode result = steps == 0 ? null : realRoot(quotient, Math.abs(steps));
        if (result == null)
            return false;
        int index = SequenceTermRatio.Ratio.ordinal();
        // The hinted formula is written around the larger of the two indices.
        int queryIndex = (steps > 0 ? SequenceTermRatio.NthIndex : SequenceTermRatio.MthIndex).ordinal();
        beginCalculation(index);
        getCalculations(index).addItem(new MathLine(formulas.ratioGeneralFormula(queryIndex)));
        calculateInputs(index, new int[]{SequenceTermRatio.NthValue.ordinal(), SequenceTermRatio.MthValue.ordinal(),
                SequenceTermRatio.NthIndex.ordinal(), SequenceTermRatio.MthIndex.ordinal()});
        getCalculations(index).addItem(new MathLine(steps > 0
                ? formulas.ratioGeneralFormulaWithHints(queryIndex, nthValue, nthIndex, mthValue, mthIndex)
                : formulas.ratioGeneralFormulaWithHints(queryIndex, mthValue, mthIndex, nthValue, nthIndex)));
        writeResult(index, result);
        return true;
    }

    /**
     * n = 1 + log|q| |aₙ/a₁|, kept only when it is a whole number and a₁·qⁿ⁻¹ gives aₙ back with
     * its sign; |q| = 1 leaves n open.
     */
    public boolean deriveIndex(SequenceTermRatio indexTerm) {
        SequenceTermRatio valueTerm = valueOf(indexTerm);
        MathNode value = getCellValue(valueTerm.ordinal());
        double q = ratio.getValue();
        // log |q| would be 0 and the division below would not give a finite step count; with |q| =
        // 1 every term has the same size, so n cannot be read from it.
        if (MathUtils.nearlyEquals(Math.abs(q), 1))
            return false;
        double steps = Math.log(Math.abs(value.getValue() / firstTerm.getValue())) / Math.log(Math.abs(q));
        // A negative count means |aₙ| is smaller than |a₁| while |q| > 1, or the other way round,
        // so no n ≥ 1 fits.
        if (!MathUtils.isInteger(steps) || Math.round(steps) < 0)
            return false;
        long n = Math.round(steps) + 1;
        // The log works on absolute values, so the sign is checked by rebuilding the term.
        // Example: a₁ = 3, q = −2, aₙ = 24 gives |8| = 2³ and n = 4, but 3·(−2)³ = −24, so it
        // fails; with q = 2 it gives n = 4.
        if (!MathUtils.nearlyEquals(firstTerm.getValue() * Math.pow(q, n - 1), value.getValue()))
            return false;
        int index = indexTerm.ordinal();
        beginCalculation(index);
        getCalculations(index).addItem(new MathLine(formulas.indexFormula(index)));
        calculateInputs(index, new int[]{SequenceTermRatio.InitialValue.ordinal(), valueTerm.ordinal(), SequenceTermRatio.Ratio.ordinal()});
        getCalculations(index).addItem(new MathLine(formulas.indexFormulaWithHints(index, firstTerm, value, ratio)));
        writeResult(index, new FractionExpression(n));
        return true;
    }

    /** aₙ = a₁·qⁿ⁻¹ with n left as a letter; the cell holds the formula's right side as text. */
    public void deriveGeneralFormula() {
        int index = SequenceTermRatio.GeneralFormula.ordinal();
        beginCalculation(index);
        // Uses the aₙ formula for display even though the result belongs to the GeneralFormula
        // cell.
        getCalculations(index).addItem(new MathLine(formulas.productFormula(SequenceTermRatio.NthValue.ordinal())));
        calculateInputs(index, new int[]{SequenceTermRatio.InitialValue.ordinal(), SequenceTermRatio.Ratio.ordinal()});
        MathLine line = new MathLine(formulas.productFormulaWithHints(SequenceTermRatio.NthValue.ordinal(), firstTerm, null, ratio), 0, 0, FontStyle.NormalBold);
        getCalculations(index).addItem(line);
        // Not stored through writeResult: the cell gets a Symbol holding the full formula's lines,
        // with null passed for n so it stays symbolic, and endCalculation is called directly
        // below.
        setCell(index, new Symbol("an", formulas.productFormulaFull(SequenceTermRatio.NthValue.ordinal(), firstTerm, null, ratio, true).getLines()));
        endCalculation(index);
    }

    @Override
    protected void recalculate() {
        // Clears derived cells first, so only typed inputs start as known.
        resetSheets();
        // A copy, so inputIds keeps only the typed ids while the list grows with derived ones.
        ArrayList list = (ArrayList) inputIds.clone();
        boolean progress;
        // Passes in enum order until one adds nothing; each term is added at most once.
        do {
            progress = false;
            // A term found late in one pass can unlock a term that comes earlier in enum order,
            // hence the repeated passes. For example, given aₙ, n, aₘ and m, q comes from the two
            // terms and a₁ then from aₙ, q and n, in the same pass or the next.
            for (SequenceTermRatio term : SequenceTermRatio.values()) {
                if (canDerive(term, list)) {
                    outputIds.add(term.ordinal());
                    list.add(term.ordinal());
                    progress = true;
                }
            }
        } while (progress);
    }

    /**
     * Derived cells are cleared so that stale outputs cannot count as known in the next
     * recalculate.
     */
    @Override
    public void resetSheets() {
        // Sets each derived cell's field back to null before the base class resets.
        for (Integer id : (ArrayList<Integer>) outputIds) {
            setCell(id, null);
        }
        super.resetSheets();
    }

    /**
     * Indices must be whole numbers from 1; a₁ and q must not be 0, since every term would be 0.
     */
    @Override
    protected Diagnostics evaluateCell(int index, MathNode node) {
        Diagnostics diagnostics = new Diagnostics(index, cellTable.getTokens(index));
        // An empty cell gets no diagnostics.
        if (node == null)
            return diagnostics;
        double value = node.getValue();
        // An overflowing value gets only this error; the term-specific checks are skipped.
        if (MathUtils.isOverflow(value)) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return diagnostics;
        }
        switch (SequenceTermRatio.values()[index]) {
            case NthIndex:
            case MthIndex:
                if (!isWholeIndex(node))
                    diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                break;
            case InitialValue:
            case Ratio:
                // Zero a₁ or q would also put a zero divisor into deriveRatio's quotient,
                // deriveInitialValue's qⁿ⁻¹ or deriveIndex's log.
                if (MathUtils.nearlyEquals(value, 0))
                    diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                break;
            default:
                break;
        }
        return diagnostics;
    }

    /**
     * Validates the value, drops every derived value, then stores it; null on success.
     */
    @Override
    public Diagnostics evaluate(int index, MathNode node) {
        // Derived values are dropped even when the new value is rejected below, so the sheet shows
        // no outputs until recalculation runs again.
        refreshCell(index);
        Diagnostics diagnostics = checkCell(index, node);
        resetSheets();
        if (diagnostics.hasErrors())
            return diagnostics;
        // The old value is read before setCell replaces it, so updateValue receives both the old
        // and the new value.
        MathNode old = getCellValue(index);
        setCell(index, node);
        updateValue(index, node, old);
        return null;
    }

    @Override
    public void setCell(int index, MathNode node) {
        // Maps each cell id to its field; the derive methods read the fields directly, so every
        // write has to go through here to stay visible to them.
        switch (SequenceTermRatio.values()[index]) {
            case InitialValue: firstTerm = node; break;
            case Ratio: ratio = node; break;
            case Sum: sum = node; break;
            case NthIndex: nthIndex = node; break;
            case NthValue: nthValue = node; break;
            case MthIndex: mthIndex = node; break;
            case MthValue: mthValue = node; break;
            case GeneralFormula: generalFormula = node; break;
        }
    }

    @Override
    public MathNode getCellValue(int index) {
        switch (SequenceTermRatio.values()[index]) {
            case InitialValue: return firstTerm;
            case Ratio: return ratio;
            case Sum: return sum;
            case NthIndex: return nthIndex;
            case NthValue: return nthValue;
            case MthIndex: return mthIndex;
            case MthValue: return mthValue;
            case GeneralFormula: return generalFormula;
        }
        return null;
    }

    @Override
    public void clear() {
        // Every field is cleared before the base class clears its own state.
        firstTerm = null;
        ratio = null;
        sum = null;
        nthIndex = null;
        nthValue = null;
        mthIndex = null;
        mthValue = null;
        generalFormula = null;
        super.clear();
    }
}
