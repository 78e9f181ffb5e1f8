/*
 * Solves arithmetic sequences on a sheet of eight cells: first term a1, difference r, the sum S of
 * the first n terms, a term an with index n, a second term am with index m, and the general
 * formula. A new input goes through evaluate, which clears derived cells, validates the value with
 * range and integer-index checks in evaluateCell, and then stores it through a setter.
 * Recalculation loops over canDerive until no cell can be filled. Each derive method records its
 * working steps and stores its result through setCell. In TwoNumbers mode a1 and r are first found
 * from two known terms by solving a linear system.
 */
package app.geometric;

import app.formula.ArgumentTable;
import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;

import geometry.EquationSolver3;
import geometry.EquationVariable;
import geometry.QuadraticFunction;

import i18n.Messages;

import math.CompositeExpression;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Cell indices throughout are SequenceTerm ordinals. The cell table, the labels, and the inputIds,
 * outputIds and blockedIds lists are inherited state that this class reads and fills.
 */
public class ArithmeticSequence extends CalcSheetBase {

    /**
     * Each of these fields mirrors one cell and is read and written by ordinal through
     * getCellValue and setCell. Null means the cell is empty: either an input the user has not
     * given, or an output nulled by resetSheets.
     */
    private MathNode firstTerm;
    private MathNode difference; // r
    private MathNode sum; // S
    private MathNode nthValue; // an
    private MathNode nthIndex; // n
    private MathNode mthValue; // am
    private MathNode mthIndex; // m
    private MathNode generalFormula;

    /**
     * Builds every displayed formula line, both the plain formulas and the ones with values
     * substituted. It shares the same cell table and labels as the sheet.
     */
    private SequenceFormulas formulas;
    /**
     * Set once in the constructor. It decides which cells are fixed, and whether recalculate
     * solves for a1 and r from two terms before the derivation loop.
     */
    private InputMode mode;



    /**
     * Uses the default argument table and labels from SequenceFormulas.
     */
    public ArithmeticSequence(InputMode mode) {
        this(mode, SequenceFormulas.createArgumentTable());
    }
    public ArithmeticSequence(InputMode mode, ArgumentTable cellTable) {
        this(mode, cellTable, SequenceFormulas.createLabels());
    }

    /**
     * The mode is applied right away. In Standard only the general formula cell is fixed. In
     * TwoNumbers a1, S, r and the general formula are fixed, which leaves n, an, m and am as the
     * cells isAutoCalc waits for.
     */
    public ArithmeticSequence(InputMode mode, ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;
        this.formulas = new SequenceFormulas(cellTable, names);
        this.mode = mode;

        switch (this.mode) {
            case Standard:
                getCell(SequenceTerm.GeneralFormula.ordinal()).setFixed(true);
                break;
            case TwoNumbers:
                getCell(SequenceTerm.InitialValue.ordinal()).setFixed(true);
                getCell(SequenceTerm.Sum.ordinal()).setFixed(true);
                getCell(SequenceTerm.Difference.ordinal()).setFixed(true);
                getCell(SequenceTerm.GeneralFormula.ordinal()).setFixed(true);
                break;
        }
    }

    /**
     * Standard accepts any combination of known cells. TwoNumbers works from two terms with their
     * indices.
     */
    public enum InputMode {
        Standard,
        TwoNumbers
    }



    /**
     * Takes r and S from the current difference and sum fields. Callers must make sure both are
     * non-null.
     */
    private QuadraticFunction buildQuadraticForTerm(int index, SequenceTerm sequenceTerm, MathNode value) {
        return buildQuadratic(index, sequenceTerm, value, difference, sum);
    }

    /**
     * Builds a quadratic in the index n by putting an = a1 + (n-1)r into S = n(a1+an)/2. For the
     * InitialValue case this gives r*n^2 + (2*a1-r)*n - 2*S = 0. Any other term is treated as an,
     * giving the second form. Example: a1=1, r=2, S=9 gives 2n^2 + 0n - 18 = 0, with roots 3 and
     * -3.
     */
    private QuadraticFunction buildQuadratic(int index, SequenceTerm sequenceTerm, MathNode value, MathNode coefB, MathNode coefC) {
        QuadraticFunction function = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);

        // The formatter shows the unknown with the symbol of the cell at this index, so the
        // printed equation is written in n.
        function.getFormatter().setVariable(cellTable.getSlot(index));

        if (sequenceTerm == SequenceTerm.InitialValue) {
            // r*n^2 + (2*a1-r)*n - 2*S = 0
            function.setCoefficientA(coefB.clone());
            // Despite its name, this local holds 2*value, the 2*a1 part of the linear coefficient.
            MathNode half = CompositeExpression.multiply(value, new FractionExpression(2L));
            MathNode negCoefB = CompositeExpression.multiply(coefB, new FractionExpression(-1L));
            MathNode b = CompositeExpression.add(half, negCoefB);
            function.setCoefficientB(b);
        }
        else {
            // -r*n^2 + (2*an+r)*n - 2*S = 0
            MathNode negCoefB = CompositeExpression.multiply(coefB, new FractionExpression(-1L));
            function.setCoefficientA(negCoefB);
            MathNode half = CompositeExpression.multiply(value, new FractionExpression(2L));
            MathNode b = CompositeExpression.add(half, coefB);
            function.setCoefficientB(b);
        }
        // The constant term is -2S in both forms, because S = n(...)/2 is multiplied through by 2.
        MathNode coefCNegative = CompositeExpression.multiply(coefC, new FractionExpression(-2L));
        function.setCoefficientC(coefCNegative);

        return function;
    }

    /**
     * Solves x + (n-1)y = an and x + (m-1)y = am for x = a1 and y = r. It writes the results
     * straight into the fields and builds the two displayed sections. Example: a3 = 7 and a5 = 11
     * give x + 2y = 7 and x + 4y = 11, so y = 2 and x = 3. It needs nthIndex, nthValue, mthIndex
     * and mthValue to be non-null, which isAutoCalc checks before the call.
     */
    private void buildTwoNumberSections() {
        // Replaces the section list on every call, so repeated recalculations do not stack old
        // sections.
        blockedIds = new ArrayList<>();
        EquationSolver3 solver = new EquationSolver3(false);

        // The solver labels its x and y with the tokens of the a1 and r cells, so its steps read
        // in sequence notation.
        solver.getFormatter().setXValues(cellTable.getTokens(SequenceTerm.InitialValue.ordinal()));
        solver.getFormatter().setYValues(cellTable.getTokens(SequenceTerm.Difference.ordinal()));

        solver.setCoefX1(new FractionExpression(1L));
        solver.setCoefY1(CompositeExpression.add(nthIndex, new FractionExpression(-1L)));
        solver.setConstant1(nthValue.clone());
        solver.setCoefX2(new FractionExpression(1L));
        solver.setCoefY2(CompositeExpression.add(mthIndex, new FractionExpression(-1L)));
        solver.setConstant2(mthValue.clone());
        // The result getters are read only after this call. Both expected results are the values
        // set on the fields just below.
        solver.solveBySubstitution();
        firstTerm = solver.getResultX();
        difference = solver.getResultY();

        // Takes the solver's first section and retitles it. The sheet shows the solver's working
        // under its own heading.
        LineList solverList = (LineList) solver.getBlockedIds().get(0);
        solverList.setTitle(Messages.translate("Pierwszy wyraz i różnica"));
        blockedIds.add(solverList);


        LineList generalFormulaList = new LineList();
        generalFormulaList.setTitle(Messages.translate("Wzór ogólny"));
        SequenceTerm generalFormulaTerm = SequenceTerm.NthValue;
        generalFormulaList.append(new MathLine(formulas.differenceTermFormula(generalFormulaTerm.ordinal())));
        generalFormulaList.append(new MathLine(formulas.differenceTermFormulaWith(generalFormulaTerm.ordinal(), firstTerm, null, difference)));
        // a1+difference*(n-1)
        MathNode n = new Symbol("n");
        MathNode negOne = new FractionExpression(-1L);
        MathNode exponent = CompositeExpression.add(n, negOne);
        // This local shadows the difference field. The right-hand side reads the field through
        // this.difference, which holds the solved r.
        MathNode difference = CompositeExpression.multiply(exponent, this.difference);
        // Example: a1 = 3 and r = 2 give 3 + (n-1)*2. The formula is only displayed here. The
        // general formula cell itself is filled later by canDerive.
        MathNode formula = CompositeExpression.add(firstTerm, difference);
        generalFormulaList.append(new MathLine(formulas.formatTerm(generalFormulaTerm.ordinal(), formula)));
        blockedIds.add(generalFormulaList);
    }

    /**
     * Returns false when the term is already in the list of known ids (inputs plus outputs).
     * Otherwise it tests the combinations of known cells that determine the term, in a fixed
     * order, and on the first match runs the matching derive method as a side effect. True means a
     * derivation ran. deriveFromRoots can finish without storing a value, but the term still
     * counts as handled. Every getValue call comes after a contains check on the same cell, so
     * short-circuiting keeps it off null fields.
     */
    private boolean canDerive(SequenceTerm sequenceTerm, ArrayList list) {
        if (list.contains(sequenceTerm.ordinal())) {
            return false;
        }
        switch (sequenceTerm) {
            case InitialValue:
                // The zero alternative lets a1 = an be taken without an index, because with r = 0
                // every term is equal.
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.NthValue.ordinal())
                        && (list.contains(SequenceTerm.NthIndex.ordinal())
                        || MathUtils.nearlyEquals(difference.getValue(), 0))) {
                    deriveInitialValue(SequenceTerm.NthValue);
                    return true;
                }
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.MthValue.ordinal())
                        && (list.contains(SequenceTerm.MthIndex.ordinal())
                        || MathUtils.nearlyEquals(difference.getValue(), 0))) {
                    deriveInitialValue(SequenceTerm.MthValue);
                    return true;
                }
                // Without n, S = 0 alone is accepted. S = n(a1+an)/2 with n > 0 then forces a1 =
                // -an.
                if (list.contains(SequenceTerm.Sum.ordinal()) && list.contains(SequenceTerm.NthValue.ordinal())
                        && (list.contains(SequenceTerm.NthIndex.ordinal())
                        || MathUtils.nearlyEquals(sum.getValue(), 0))) {
                    deriveFromSum(sequenceTerm);
                    return true;
                }
                // With no index, both S and r must be zero. deriveFromSumAndDifference then yields
                // a1 = 0.
                if (list.contains(SequenceTerm.Sum.ordinal()) && list.contains(SequenceTerm.Difference.ordinal())
                        && (list.contains(SequenceTerm.NthIndex.ordinal())
                        || (MathUtils.nearlyEquals(sum.getValue(), 0) && MathUtils.nearlyEquals(difference.getValue(), 0)))) {
                    deriveFromSumAndDifference(sequenceTerm);
                    return true;
                }
                break;
            case Difference:
                // When a1 equals an, the difference is 0 whatever the index, so n is not required.
                if (list.contains(SequenceTerm.NthValue.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && (list.contains(SequenceTerm.NthIndex.ordinal())
                        || MathUtils.nearlyEquals(firstTerm.getValue(), nthValue.getValue()))) {
                    deriveDifference(SequenceTerm.NthValue);
                    return true;
                }
                if (list.contains(SequenceTerm.MthValue.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && (list.contains(SequenceTerm.MthIndex.ordinal())
                        || MathUtils.nearlyEquals(firstTerm.getValue(), mthValue.getValue()))) {
                    deriveDifference(SequenceTerm.MthValue);
                    return true;
                }
                // Here && binds tighter than ||. Either both indices are known, or the two values
                // are equal, which makes r = 0.
                if (list.contains(SequenceTerm.MthValue.ordinal()) && list.contains(SequenceTerm.NthValue.ordinal())
                        && (list.contains(SequenceTerm.MthIndex.ordinal()) && list.contains(SequenceTerm.NthIndex.ordinal())
                        || (MathUtils.nearlyEquals(nthValue.getValue(), mthValue.getValue())))) {
                    deriveDifferenceFromTwoTerms();
                    return true;
                }
                break;
            case Sum:
                // Without n, S = 0 is taken when a1 + an is zero.
                if (list.contains(SequenceTerm.InitialValue.ordinal()) && list.contains(SequenceTerm.NthValue.ordinal())
                        && (list.contains(SequenceTerm.NthIndex.ordinal())
                        || MathUtils.nearlyEquals(firstTerm.getValue() + nthValue.getValue(), 0))) {
                    deriveSum();
                    return true;
                }
                break;

            case NthIndex:
                // The near-zero test on r is required because deriveIndex divides by r. A constant
                // sequence does not determine n.
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && list.contains(SequenceTerm.NthValue.ordinal()) && !MathUtils.nearlyEquals(difference.getValue(), 0)) {
                    deriveIndex(sequenceTerm);
                    return true;
                }
                // Requires a1 + an to be nonzero, since deriveNthIndex divides by it.
                if (list.contains(SequenceTerm.Sum.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && list.contains(SequenceTerm.NthValue.ordinal()) && !MathUtils.nearlyEquals(firstTerm.getValue() + nthValue.getValue(), 0)) {
                    deriveNthIndex();
                    return true;
                }
                // Only the index n can come from the quadratic. The two cases differ in whether a1
                // or an is the known term.
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && list.contains(SequenceTerm.Sum.ordinal())) {
                    deriveFromRoots(SequenceTerm.InitialValue);
                    return true;
                }
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.NthValue.ordinal())
                        && list.contains(SequenceTerm.Sum.ordinal())) {
                    deriveFromRoots(SequenceTerm.NthValue);
                    return true;
                }
                break;
            case NthValue:
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && (list.contains(SequenceTerm.NthIndex.ordinal())
                        || MathUtils.nearlyEquals(difference.getValue(), 0))) {
                    deriveValue(sequenceTerm);
                    return true;
                }
                // Moves from am to an by (n-m)*r, so both indices are needed unless r is zero.
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.MthValue.ordinal())
                        && (list.contains(SequenceTerm.MthIndex.ordinal()) && list.contains(SequenceTerm.NthIndex.ordinal())
                        || MathUtils.nearlyEquals(difference.getValue(), 0))) {
                    deriveSecondary(sequenceTerm);
                    return true;
                }
                if (list.contains(SequenceTerm.Sum.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && (list.contains(SequenceTerm.NthIndex.ordinal())
                        || MathUtils.nearlyEquals(sum.getValue(), 0))) {
                    deriveFromSum(sequenceTerm);
                    return true;
                }
                if (list.contains(SequenceTerm.Sum.ordinal()) && list.contains(SequenceTerm.Difference.ordinal())
                        && (list.contains(SequenceTerm.NthIndex.ordinal())
                        || (MathUtils.nearlyEquals(sum.getValue(), 0) && MathUtils.nearlyEquals(difference.getValue(), 0)))) {
                    deriveFromSumAndDifference(sequenceTerm);
                    return true;
                }
                break;
            case MthIndex:
                // m can be found only from a1, r and am. No sum-based branch exists for it.
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && list.contains(SequenceTerm.MthValue.ordinal()) && !MathUtils.nearlyEquals(difference.getValue(), 0)) {
                    deriveIndex(sequenceTerm);
                    return true;
                }
                break;
            case MthValue:
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())
                        && (list.contains(SequenceTerm.MthIndex.ordinal())
                        || MathUtils.nearlyEquals(difference.getValue(), 0))) {
                    deriveValue(sequenceTerm);
                    return true;
                }
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.NthValue.ordinal())
                        && (list.contains(SequenceTerm.MthIndex.ordinal()) && list.contains(SequenceTerm.NthIndex.ordinal())
                        || MathUtils.nearlyEquals(difference.getValue(), 0))) {
                    deriveSecondary(sequenceTerm);
                    return true;
                }
                break;
            // The general formula needs only a1 and r, so it is usually filled in the same pass as
            // the second of them, or in the next pass.
            case GeneralFormula:
                if (list.contains(SequenceTerm.Difference.ordinal()) && list.contains(SequenceTerm.InitialValue.ordinal())) {
                    deriveGeneralFormula();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * A root is usable only as a positive whole number of terms. With a zero discriminant only
     * root1 is examined; otherwise both roots are.
     */
    private boolean hasValidRoot(QuadraticFunction function) {
        // A negative discriminant means there is no real root, and it falls through to false.
        if (!function.isDiscriminantNegative()) {
            if (function.isDiscriminantZero()) {
                double value = function.getRoot1().getValue();
                if (value > 0 && MathUtils.isInteger(value)) {
                    return true;
                }
            }
            else {
                double value = function.getRoot1().getValue();
                if (value > 0 && MathUtils.isInteger(value)) {
                    return true;
                }
                value = function.getRoot2().getValue();
                if (value > 0 && MathUtils.isInteger(value)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Static, so the title can be read without building a sheet. getTitle returns the same value.
     */
    public static String getTitle9() {
        return Messages.translate("Ciąg arytmetyczny");
    }

    public MathNode getFirstTerm() {
        return firstTerm;
    }

    public MathNode getMthIndex() {
        return mthIndex;
    }

    /**
     * Order matters here: refresh the cell and drop every derived value, then validate it before
     * the new input is stored. Diagnostics are returned only when they hold errors; success returns
     * null.
     */
    @Override
    public Diagnostics evaluate(int index, MathNode node) {
        // The index must be a valid SequenceTerm ordinal, otherwise values()[index] throws
        // ArrayIndexOutOfBoundsException.
        SequenceTerm sequenceTerm = SequenceTerm.values()[index];
        refreshCell(index);
        // Nulls every derived cell before validation, so the checks in evaluateCell compare the
        // new value only with cells that are still set, not with outputs from the previous input.
        resetSheets();
        Diagnostics diagnostics = checkCell(index, node);
        if (diagnostics.hasErrors()) {
            return diagnostics;
        }
        // Each setter keeps the old value and passes both values to updateValue. On validation
        // errors the switch is skipped and the field keeps its old value.
        switch (sequenceTerm){
            case InitialValue:
                setFirstTerm(node);
                break;
            case Difference:
                setDifference(node);
                break;
            case Sum:
                setSum(node);
                break;
            case NthIndex:
                setNthIndex(node);
                break;
            case NthValue:
                setNthValue(node);
                break;
            case MthIndex:
                setMthIndex(node);
                break;
            case MthValue:
                setMthValue(node);
                break;
            case GeneralFormula:
                setGeneralFormula(node);
                break;
        }
        return null;
    }

    public MathNode getMthValue() {
        return mthValue;
    }

    /**
     * Stores a value directly, with no validation and no updateValue call. The derive methods and
     * resetSheets use it for output cells.
     */
    @Override
    public void setCell(int index, MathNode node) {
        SequenceTerm term = SequenceTerm.values()[index];
        switch (term){
            case InitialValue:
                this.firstTerm = node;
                break;
            case Difference:
                difference = node;
                break;
            case Sum:
                sum = node;
                break;
            case NthIndex:
                nthIndex = node;
                break;
            case NthValue:
                nthValue = node;
                break;
            case MthIndex:
                mthIndex = node;
                break;
            case MthValue:
                mthValue = node;
                break;
            case GeneralFormula:
                generalFormula = node;
                break;
        }
    }

    public MathNode getNthIndex() {
        return nthIndex;
    }

    public MathNode getNthValue() {
        return nthValue;
    }

    public MathNode getSum() {
        return sum;
    }

    /**
     * The previous value is captured before the field is overwritten, so updateValue gets both the
     * new and the old value. The other seven setters follow the same pattern for their own cells.
     */
    public void setDifference(MathNode node) {
        MathNode bufferedValue = this.difference;
        this.difference = node;
        updateValue(SequenceTerm.Difference.ordinal(), this.difference, bufferedValue);
    }

    public void setGeneralFormula(MathNode node) {
        MathNode bufferedValue = this.generalFormula;
        this.generalFormula = node;
        updateValue(SequenceTerm.GeneralFormula.ordinal(), this.generalFormula, bufferedValue);
    }

    public void setFirstTerm(MathNode node) {
        MathNode bufferedValue = this.firstTerm;
        this.firstTerm = node;
        updateValue(SequenceTerm.InitialValue.ordinal(), this.firstTerm, bufferedValue);
    }

    public void setMthIndex(MathNode node) {
        MathNode bufferedValue = this.mthIndex;
        this.mthIndex = node;
        updateValue(SequenceTerm.MthIndex.ordinal(), this.mthIndex, bufferedValue);
    }

    public void setMthValue(MathNode node) {
        MathNode bufferedValue = this.mthValue;
        this.mthValue = node;
        updateValue(SequenceTerm.MthValue.ordinal(), this.mthValue, bufferedValue);
    }

    public void setNthIndex(MathNode node) {
        MathNode bufferedValue = this.nthIndex;
        this.nthIndex = node;
        updateValue(SequenceTerm.NthIndex.ordinal(), this.nthIndex, bufferedValue);
    }

    public void setNthValue(MathNode node) {
        MathNode bufferedValue = this.nthValue;
        this.nthValue = node;
        updateValue(SequenceTerm.NthValue.ordinal(), this.nthValue, bufferedValue);
    }

    public void setSum(MathNode node) {
        MathNode bufferedValue = this.sum;
        this.sum = node;
        updateValue(SequenceTerm.Sum.ordinal(), this.sum, bufferedValue);
    }


    @Override
    protected void recalculate() {
        // resetSheets runs first, so recalculation starts from fresh state.
        resetSheets();

        // In TwoNumbers mode nothing is derived until n, an, m and am are all inputs. Until then
        // the sheet stays empty after the reset.
        if (mode == InputMode.TwoNumbers) {
            if (!isAutoCalc()) {
                // both terms and both indices are required
                return;
            }
            // determine 1st term and difference and set general formula
            buildTwoNumberSections();
            // initial term and difference are "outputs"
            outputIds.add(SequenceTerm.InitialValue.ordinal());
            outputIds.add(SequenceTerm.Difference.ordinal());
        }

        // Cloned so that the known list can grow without changing inputIds. The ids are Integers,
        // so contains(ordinal) compares boxed values and matches.
        ArrayList list = (ArrayList)inputIds.clone();
        list.addAll((ArrayList)outputIds.clone());

        // Fixed-point loop. Each pass tries every term in enum order, and the known list is only
        // extended at the end of the pass. Each term can succeed at most once, because it is known
        // after its pass, so the loop ends within nine passes. Example with a1=2, r=3, n=4: pass 1
        // gives an = 11 and the general formula, pass 2 gives S = (2+11)/2*4 = 26, and pass 3
        // finds nothing.
        boolean progress;
        do {
            progress = false;
            if (canDerive(SequenceTerm.InitialValue, list)) {
                outputIds.add(SequenceTerm.InitialValue.ordinal());
                progress = true;
            }
            if (canDerive(SequenceTerm.Difference, list)) {
                outputIds.add(SequenceTerm.Difference.ordinal());
                progress = true;
            }
            if (canDerive(SequenceTerm.Sum, list)) {
                outputIds.add(SequenceTerm.Sum.ordinal());
                progress = true;
            }
            if (canDerive(SequenceTerm.NthIndex, list)) {
                outputIds.add(SequenceTerm.NthIndex.ordinal());
                progress = true;
            }
            if (canDerive(SequenceTerm.NthValue, list)) {
                outputIds.add(SequenceTerm.NthValue.ordinal());
                progress = true;
            }
            if (canDerive(SequenceTerm.MthIndex, list)) {
                outputIds.add(SequenceTerm.MthIndex.ordinal());
                progress = true;
            }
            if (canDerive(SequenceTerm.MthValue, list)) {
                outputIds.add(SequenceTerm.MthValue.ordinal());
                progress = true;
            }
            if (canDerive(SequenceTerm.GeneralFormula, list)) {
                outputIds.add(SequenceTerm.GeneralFormula.ordinal());
                progress = true;
            }
            // Adds the whole outputIds list each pass. This leaves duplicates in the list, which
            // do not affect contains.
            list.addAll((ArrayList)outputIds.clone());
        } while (progress);
    
    }

    @Override
    public void clear() {
        // The fields are nulled before the base clear, so no stale value survives even if the base
        // logic reads cells.
        firstTerm = null;
        difference = null;
        sum = null;
        nthIndex = null;
        nthValue = null;
        mthIndex = null;
        mthValue = null;
        generalFormula = null;
        super.clear();
    }

    /**
     * Return if both terms and both indices are given as inputs
     */
    @Override
    public boolean isAutoCalc() {
        // Only inputIds are checked, so derived values never count toward this condition.
        return inputIds.contains(SequenceTerm.MthIndex.ordinal()) && inputIds.contains(SequenceTerm.MthValue.ordinal()) &&
                inputIds.contains(SequenceTerm.NthValue.ordinal()) && inputIds.contains(SequenceTerm.NthIndex.ordinal());
    }

    @Override
    protected Diagnostics evaluateCell(int index, MathNode node) {
        SequenceTerm sequenceTerm = SequenceTerm.values()[index];
        Diagnostics diagnostics = new Diagnostics(index, cellTable.getTokens(index));
        if (node != null) {
            // The range starts at the candidate value. The cases below may move its lower or upper
            // bound, and validateRange reports on the final bounds.
            Range range = new Range(node.getValue());
            // An overflowing value returns a single error at once and skips every other check,
            // including validateRange.
            if (MathUtils.isOverflow(range.getValue())) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                return diagnostics;
            }
            double index2;
            switch (sequenceTerm) {
                case InitialValue:
                    // check if range results to valid terms count
                    // 1. check with sum and an

                        if (sum != null && nthValue != null) {
                            // With S < 0 and n > 0, a1 + an must be negative, so a1 is bounded
                            // above by -an. With S >= 0 it is bounded below by -an.
                            index2 = -nthValue.getValue();
                            if (sum.getValue() < 0) {
                                if (MathUtils.greaterOrEqual(range.getValue(), index2) && MathUtils.greaterOrEqual(range.getUpperBound(), index2)) {
                                    range.setUpperBound(index2);
                                    range.setUpperSet(true);
                                }
                            }
                            else {
                                if (MathUtils.lessOrEqual(range.getValue(), index2) && MathUtils.lessOrEqual(range.getLowerBound(), index2)) {
                                    range.setLowerBound(index2);
                                    range.setLowerSet(true);
                                }
                            }
                            // The implied count n = 2S/(an + a1) must be an integer of at least 2.
                            // Example: S=12 and an=7 accept a1=1 (24/8 = 3) and reject a1=2
                            // (24/9).
                            index2 = 2*sum.getValue()/(nthValue.getValue()+range.getValue());
                            if (index2 < 2 || !MathUtils.isInteger(index2)) {
                                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                            }
                    }

                    // 2. check with difference and an
                    if (difference != null && nthValue != null) {
                        // Since n >= 2, an = a1 + (n-1)r reaches at least a1 + r when r >= 0, so
                        // a1 <= an - r. For r < 0 the inequality flips and becomes a lower bound.
                        index2 = nthValue.getValue()-difference.getValue();
                        if (difference.getValue() < 0) {
                            if (range.getValue() < index2 && range.getLowerBound() < index2) {
                                range.setLowerBound(index2);
                                range.setLowerSet(false);
                            }
                        }
                        else {
                            if (range.getValue() > index2 && range.getUpperBound() > index2) {
                                range.setUpperBound(index2);
                                range.setUpperSet(false);
                            }
                        }
                        // Example: an=11 and r=3 accept a1=2, since (11-2)/3 + 1 = 4, and reject
                        // a1=3, since 8/3 + 1 is not whole.
                        index2 = (nthValue.getValue()-range.getValue())/difference.getValue()+1;
                        if (index2 < 2 || !MathUtils.isInteger(index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }

                    // 3. check with difference and am
                    if (difference != null && mthValue != null) {
                        // Same bound and index check as above, with am standing in for an. Errors
                        // from both checks can appear together.
                        index2 = mthValue.getValue()-difference.getValue();
                        if (difference.getValue() < 0) {
                            if (range.getValue() < index2 && range.getLowerBound() < index2) {
                                range.setLowerBound(index2);
                                range.setLowerSet(false);
                            }
                        }
                        else {
                            if (range.getValue() > index2 && range.getUpperBound() > index2) {
                                range.setUpperBound(index2);
                                range.setUpperSet(false);
                            }
                        }
                        index2 = (mthValue.getValue()-range.getValue())/difference.getValue()+1;
                        if (index2 < 2 || !MathUtils.isInteger(index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }


                    // 4. check quadratic with values 0
                    if (difference != null && sum != null) {
                        // With r = 0 every term equals a1, so a1 = 0 cannot give a nonzero sum.
                        if (MathUtils.nearlyEquals(difference.getValue(), 0) && !MathUtils.nearlyEquals(sum.getValue(), 0) &&
                                MathUtils.nearlyEquals(range.getValue(), 0)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                        // The candidate a1 is put into r*n^2 + (2*a1-r)*n - 2*S = 0. Example:
                        // a1=1, r=2, S=9 gives roots 3 and -3 and passes, while S=10 gives n^2 =
                        // 10 and fails.
                        QuadraticFunction function = buildQuadraticForTerm(SequenceTerm.NthIndex.ordinal(), sequenceTerm, node);
                        if (!hasValidRoot(function)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    break;

                case Difference:
                    if (firstTerm != null && nthValue != null) {
                        // For a falling sequence, r = (an-a1)/(n-1) lies between an - a1 and 0.
                        // For a rising one it lies between 0 and an - a1. The bounds below set
                        // these limits.
                        index2 = nthValue.getValue()-firstTerm.getValue();
                        if (index2 < 0) {
                            // descending sequence
                            if (range.getValue() < index2 && range.getLowerBound() < index2) {
                                range.setLowerBound(index2);
                                range.setLowerSet(false);
                            }
                            if (MathUtils.greaterOrEqual(range.getValue(), 0) && MathUtils.greaterOrEqual(range.getUpperBound(), 0)) {
                                range.setUpperBound(0.0);
                                range.setUpperSet(true);
                            }
                        }
                        else {
                            if (range.getValue() > index2 && range.getUpperBound() > index2) {
                                range.setUpperBound(index2);
                                range.setUpperSet(false);
                            }
                            if (MathUtils.lessOrEqual(range.getValue(), 0) && MathUtils.lessOrEqual(range.getLowerBound(), 0)) {
                                range.setLowerBound(0.0);
                                range.setLowerSet(true);
                            }
                        }
                        // Example: a1=2 and an=11 accept r=3 (9/3 + 1 = 4) and reject r=2 (9/2 + 1
                        // = 5.5).
                        index2 = (nthValue.getValue()-firstTerm.getValue())/range.getValue()+1;
                        if (index2 < 2 || !MathUtils.isInteger(index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    if (firstTerm != null && mthValue != null) {
                        index2 = mthValue.getValue()-firstTerm.getValue();
                        if (index2 < 0) {
                            // descending sequence
                            if (range.getValue() < index2 && range.getLowerBound() < index2) {
                                range.setLowerBound(index2);
                                range.setLowerSet(false);
                            }
                            if (MathUtils.greaterOrEqual(range.getValue(), 0) && MathUtils.greaterOrEqual(range.getUpperBound(), 0)) {
                                range.setUpperBound(0.0);
                                range.setUpperSet(true);
                            }
                        }
                        else {
                            if (range.getValue() > index2 && range.getUpperBound() > index2) {
                                range.setUpperBound(index2);
                                range.setUpperSet(false);
                            }
                            if (MathUtils.lessOrEqual(range.getValue(), 0) && MathUtils.lessOrEqual(range.getLowerBound(), 0)) {
                                range.setLowerBound(0.0);
                                range.setLowerSet(true);
                            }
                        }
                        index2 = (mthValue.getValue()-firstTerm.getValue())/range.getValue()+1;
                        if (index2 < 2 || !MathUtils.isInteger(index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    if (sum != null && nthValue != null) {
                        // The candidate r goes in the coefficient slot. Since the term is not
                        // InitialValue, the an form applies: -r*n^2 + (2*an+r)*n - 2*S = 0.
                        // Example: an=5, r=2, S=9 reduces to n^2 - 6n + 9 = 0, which has the
                        // double root 3.
                        QuadraticFunction function = buildQuadratic(SequenceTerm.NthIndex.ordinal(), sequenceTerm, nthValue, node, sum);
                        if (!hasValidRoot(function)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    break;


                case Sum:
                    if (nthValue != null && firstTerm != null) {
                        // From S = n(a1+an)/2 with n >= 2, S is at least a1 + an when that sum is
                        // positive or zero, and at most a1 + an when it is negative.
                        index2 = nthValue.getValue()+firstTerm.getValue();
                        if (index2 < 0) {
                            if (range.getValue() > index2 && range.getUpperBound() > index2) {
                                range.setUpperBound(index2);
                                range.setUpperSet(false);
                            }
                        }
                        else {
                            if (range.getValue() < index2 && range.getLowerBound() < index2) {
                                range.setLowerBound(index2);
                                range.setLowerSet(false);
                            }
                        }
                        // Example: a1=1 and an=5 accept S=9, since 18/6 = 3, and reject S=10,
                        // since 20/6 is not whole.
                        index2 = 2*range.getValue()/index2;
                        if (index2 < 2 || !MathUtils.isInteger(index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    if (difference != null && nthValue != null) {
                        // Here the candidate S is the constant source, with an and r from the
                        // fields, checked through the same quadratic in n.
                        QuadraticFunction function = buildQuadratic(SequenceTerm.NthIndex.ordinal(), sequenceTerm, nthValue, difference, node);
                        if (!hasValidRoot(function)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    break;

                case NthIndex:
                    // Indices start at 2 here. The message argument 1 fills its number
                    // placeholder.
                    if (range.getValue() < 2 || !MathUtils.isInteger(range.getValue())) {
                        diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.translate("Wartość musi być liczbą naturalną większą od %s"), 1)));
                    }
                    // Equal n and m are rejected. This keeps the n - m denominator in
                    // deriveDifferenceFromTwoTerms from being zero.
                    if (mthIndex != null) {
                        index2 = mthIndex.getValue();
                        if (MathUtils.nearlyEquals(range.getValue(), index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.translate("Wartość musi być liczbą naturalną różną od %s"), index2)));
                        }
                    }
                    break;

                case NthValue:
                    if (sum != null && firstTerm != null) {
                        // Mirrors the a1 check against S. With S < 0, an is bounded above by -a1.
                        // Otherwise it is bounded below by -a1.
                        index2 = -firstTerm.getValue();
                        if (sum.getValue() < 0) {
                            if (MathUtils.greaterOrEqual(range.getValue(), index2) && MathUtils.greaterOrEqual(range.getUpperBound(), index2)) {
                                range.setUpperBound(index2);
                                range.setUpperSet(true);
                            }
                        }
                        else {
                            if (MathUtils.lessOrEqual(range.getValue(), index2) && MathUtils.lessOrEqual(range.getLowerBound(), index2)) {
                                range.setLowerBound(index2);
                                range.setLowerSet(true);
                            }
                        }
                        index2 = 2*sum.getValue()/(firstTerm.getValue()+range.getValue());
                        if (index2 < 2 || !MathUtils.isInteger(index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    if (difference != null && firstTerm != null) {
                        // a1 + r is the second term. For r >= 0 any an with n >= 2 is at least
                        // that value, and for r < 0 at most that value.
                        index2 = firstTerm.getValue()+difference.getValue();
                        if (difference.getValue() < 0) {
                            if (range.getValue() > index2 && range.getUpperBound() > index2) {
                                range.setUpperBound(index2);
                                range.setUpperSet(false);
                            }
                        }
                        else {
                            if (range.getValue() < index2 && range.getLowerBound() < index2) {
                                range.setLowerBound(index2);
                                range.setLowerSet(false);
                            }
                        }
                        index2 = (range.getValue()-firstTerm.getValue())/difference.getValue()+1;
                        if (index2 < 2 || !MathUtils.isInteger(index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }

                    // check quadratic with values 0
                    if (difference != null && sum != null) {
                        if (MathUtils.nearlyEquals(difference.getValue(), 0) && !MathUtils.nearlyEquals(sum.getValue(), 0) &&
                                MathUtils.nearlyEquals(range.getValue(), 0)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                        // The candidate an uses the an form of the quadratic, because the term
                        // passed is NthValue.
                        QuadraticFunction function = buildQuadraticForTerm(SequenceTerm.NthIndex.ordinal(), sequenceTerm, node);
                        if (!hasValidRoot(function)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    break;

                case MthIndex:
                    if (range.getValue() < 2 || !MathUtils.isInteger(range.getValue())) {
                        diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.translate("Wartość musi być liczbą naturalną większą od %s"), 1)));
                    }
                    if (nthIndex != null) {
                        index2 = nthIndex.getValue();
                        if (MathUtils.nearlyEquals(range.getValue(), index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.translate("Wartość musi być liczbą naturalną różną od %s"), index2)));
                        }
                    }
                    break;

                case MthValue:
                    // The same a1 and r check as for an. The sum is not consulted for am.
                    if (difference != null && firstTerm != null) {
                        index2 = firstTerm.getValue()+difference.getValue();
                        if (difference.getValue() < 0) {
                            if (range.getValue() > index2 && range.getUpperBound() > index2) {
                                range.setUpperBound(index2);
                                range.setUpperSet(false);
                            }
                        }
                        else {
                            if (range.getValue() < index2 && range.getLowerBound() < index2) {
                                range.setLowerBound(index2);
                                range.setLowerSet(false);
                            }
                        }
                        index2 = (range.getValue()-firstTerm.getValue())/difference.getValue()+1;
                        if (index2 < 2 || !MathUtils.isInteger(index2)) {
                            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawne dane!")));
                        }
                    }
                    break;
            }
            // Runs for every non-null, non-overflowing value, even when no case narrowed the
            // range.
            validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        }
        return diagnostics;
    }

    @Override
    public ArrayList getFlaggedList() {
        ArrayList list = new ArrayList();
        LineList lineList;
        // formulas
        lineList = new LineList();
        lineList.setTitle(Messages.translate("Wzory podstawowe"));
        lineList.append(new MathLine(formulas.sumFormula(), 1));
        lineList.append(new MathLine(formulas.differenceTermFormula(SequenceTerm.NthValue.ordinal())));
        lineList.append(new MathLine(formulas.generalTermFormula(SequenceTerm.NthValue.ordinal())));
        list.add(lineList);
        // extra formulas
        lineList = new LineList();
        lineList.setTitle(Messages.translate("Wzory uzupełniające"));
        lineList.append(new MathLine(formulas.sumIndexFormula(SequenceTerm.InitialValue.ordinal())));
        lineList.append(new MathLine(formulas.sumIndexFormula(SequenceTerm.NthValue.ordinal())));
        lineList.append(new MathLine(formulas.indexFromSumFormula(), 1));
        lineList.append(new MathLine(formulas.initialValueFormula(SequenceTerm.NthValue.ordinal())));
        lineList.append(new MathLine(formulas.nthValueFormula(SequenceTerm.NthValue.ordinal())));
        lineList.append(new MathLine(formulas.nthIndexFormula(SequenceTerm.NthIndex.ordinal())));
        lineList.append(new MathLine(formulas.differenceFormula(SequenceTerm.NthIndex.ordinal())));
        list.add(lineList);
        return list;
    }

    /**
     * Computes r from a1 and one term, an or am, chosen by sequenceTerm, together with that term's
     * index. The guard repeats canDerive's condition against the actual fields. Example: a1=2,
     * an=11, n=4 gives r = (11-2)/(4-1) = 3.
     */
    public void deriveDifference(SequenceTerm sequenceTerm) {
        // input cell value (nth or mth value)
        MathNode cellValue = getCellValue(sequenceTerm.ordinal());
        SequenceTerm secondIndex = (sequenceTerm == SequenceTerm.NthValue ? SequenceTerm.NthIndex : SequenceTerm.MthIndex);
        MathNode secondIndexValue = getCellValue(secondIndex.ordinal());
        if (cellValue != null && firstTerm != null && (secondIndexValue != null ||
                MathUtils.nearlyEquals(firstTerm.getValue(), cellValue.getValue()))) {
            int index = SequenceTerm.Difference.ordinal();
            // Work lines are appended between beginCalculation and endCalculation for the
            // Difference cell, in this order: formula, inputs, substituted formula, result.
            beginCalculation(index);

            getCalculations(index).addItem(new MathLine(formulas.nthValueFormula(sequenceTerm.ordinal())));
            int[] relatedIds = {SequenceTerm.InitialValue.ordinal(), sequenceTerm.ordinal(), secondIndex.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.nthValueFormulaWith(sequenceTerm.ordinal(), cellValue,
                    firstTerm, secondIndexValue)));

            MathNode result;
            if (secondIndexValue == null) {
                // The index may be missing only when a1 equals the term, so r is 0 with no
                // division.
                result = new FractionExpression(0L);
            } else {
                // r=(an-a1)/(n-1)
                CompositeExpression fraction = new CompositeExpression(CompositeExpression.add(cellValue,
                        CompositeExpression.multiply(new FractionExpression(-1L), firstTerm)),
                        CompositeExpression.Operator.Division);
                MathNode secondIndexExpression = CompositeExpression.add(secondIndexValue, new FractionExpression(-1L));
                fraction.addOperand(secondIndexExpression);
                fraction.simplify();
                result = fraction;
            }
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Computes r = (larger-index value - other value) / (larger index - other index). Example:
     * n=5, an=11, m=3, am=7 gives (11-7)/(5-3) = 2. With n=3 and m=5 the roles swap and give the
     * same 2.
     */
    public void deriveDifferenceFromTwoTerms() {
        if (nthValue != null && mthValue != null && (nthIndex != null && mthIndex != null
                || MathUtils.nearlyEquals(nthValue.getValue(), mthValue.getValue()))) {
            int index = SequenceTerm.Difference.ordinal();
            beginCalculation(index);
            //  use the term with the greater index
            SequenceTerm target;
            // NthIndex stays the target when the indices are equal or missing. The missing case is
            // only reached when an equals am.
            if (nthIndex != null && mthIndex != null && !MathUtils.greaterOrEqual(nthIndex.getValue(), mthIndex.getValue())) {
                target = SequenceTerm.MthIndex;
            } else {
                target = SequenceTerm.NthIndex;
            }

            SequenceTerm firstValue = (target == SequenceTerm.NthIndex ? SequenceTerm.NthValue : SequenceTerm.MthValue);
            MathNode firstIndexValue = (target == SequenceTerm.NthIndex ? mthIndex : nthIndex);
            MathNode secondIndexValue = (target == SequenceTerm.NthIndex ? mthValue : nthValue);
            // Whatever their names, a1 holds the value and a2 the index of the term with the
            // larger index. secondIndexValue and firstIndexValue hold the other term's value and
            // index.
            MathNode a1 = getCellValue(firstValue.ordinal());
            MathNode a2 = getCellValue(target.ordinal());

            int maxIndex = target.ordinal();
            getCalculations(index).addItem(new MathLine(formulas.generalTermFormula(firstValue.ordinal())));
            // nth or mth index
            getCalculations(index).addItem(new MathLine(formulas.nthIndexFormula(maxIndex)));

            int[] relatedIndexes = {SequenceTerm.NthValue.ordinal(), SequenceTerm.NthIndex.ordinal(),
                    SequenceTerm.MthValue.ordinal(), SequenceTerm.MthIndex.ordinal()};
            calculateInputs(index, relatedIndexes);

            getCalculations(index).addItem(new MathLine(formulas.nthIndexFormulaWith(maxIndex, a1, a2,
                    secondIndexValue, firstIndexValue)));

            MathNode result;
            if (nthIndex == null || mthIndex == null) {
                // Without both indices the two values are equal, so the difference is 0.
                result = new FractionExpression(0L);
            } else {
                CompositeExpression fraction = new CompositeExpression(CompositeExpression.add(a1,
                        CompositeExpression.multiply(new FractionExpression(-1L), secondIndexValue)), CompositeExpression.Operator.Division);
                MathNode secondIndexExpression = CompositeExpression.add(a2, CompositeExpression.multiply(new FractionExpression(-1L), firstIndexValue));
                fraction.addOperand(secondIndexExpression);
                fraction.simplify();
                result = fraction;
            }
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Writes the general formula as r*n + (a1 - r), then normalizes it. Example: a1=2 and r=3 give
     * 3n - 1.
     */
    public void deriveGeneralFormula() {
        if (firstTerm != null && difference != null) {
            int index = SequenceTerm.GeneralFormula.ordinal();
            beginCalculation(index);

            // an=a1+(n-1)*difference
            SequenceTerm generalFormulaTerm = SequenceTerm.NthValue;
            getCalculations(index).addItem(new MathLine(formulas.differenceTermFormula(generalFormulaTerm.ordinal())));
            int[] relatedIds = {SequenceTerm.InitialValue.ordinal(), SequenceTerm.Difference.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.differenceTermFormulaWith(generalFormulaTerm.ordinal(), firstTerm, null,
                    difference)));

            // a1+difference*(n-1)
            CompositeExpression formula = new CompositeExpression(CompositeExpression.multiply(new Symbol("n"), difference),
                    CompositeExpression.Operator.Addition);
            formula.addOperand(CompositeExpression.add(firstTerm,
                    CompositeExpression.multiply(new FractionExpression(-1L), difference)));
            formula.normalize();
            setCell(index, formula);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(generalFormulaTerm.ordinal(), formula)));
            endCalculation(index);
        }
    }

    /**
     * Computes n or m from a1, r and the matching term: index = (term - a1)/r + 1. Example: a1=2,
     * r=3, an=11 gives 9/3 + 1 = 4. canDerive calls it only when r is nonzero.
     */
    public void deriveIndex(SequenceTerm sequenceTerm) {
        SequenceTerm termIndex = (sequenceTerm == SequenceTerm.NthIndex ? SequenceTerm.NthValue : SequenceTerm.MthValue);
        // value of nth or mth term
        MathNode value = getCellValue(termIndex.ordinal());

        if (difference != null && firstTerm != null && value != null) {
            int index = sequenceTerm.ordinal();
            beginCalculation(index);

            // an=a1+(index-1)*difference
            getCalculations(index).addItem(new MathLine(formulas.differenceFormula(sequenceTerm.ordinal())));
            int[] relatedIds = {SequenceTerm.InitialValue.ordinal(), termIndex.ordinal(), SequenceTerm.Difference.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.differenceFormulaWith(sequenceTerm.ordinal(), value,
                    firstTerm, difference)));

            // n=((an-a1)/difference)+1
            CompositeExpression fraction = new CompositeExpression(CompositeExpression.add(value,
                    CompositeExpression.multiply(new FractionExpression(-1L), firstTerm)),
                    CompositeExpression.Operator.Division);
            fraction.addOperand(difference.clone());
            fraction.simplify();
            // Only the quotient was simplified. The +1 is added as a separate operand.
            MathNode result = CompositeExpression.add(fraction, new FractionExpression(1L));
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Computes a1 = term - (index - 1)*r for an or am. Example: an=11, n=4, r=3 gives 11 - 9 = 2.
     * With r = 0 and no index, a1 is a copy of the term.
     */
    public void deriveInitialValue(SequenceTerm sequenceTerm) {
        MathNode cellValue = getCellValue(sequenceTerm.ordinal());
        SequenceTerm secondIndex = (sequenceTerm == SequenceTerm.NthValue ? SequenceTerm.NthIndex : SequenceTerm.MthIndex);
        MathNode secondIndexValue = getCellValue(secondIndex.ordinal());

        if (cellValue != null && difference != null && (secondIndexValue != null ||
                MathUtils.nearlyEquals(difference.getValue(), 0))) {

            int index = SequenceTerm.InitialValue.ordinal();
            beginCalculation(index);
            // a1=an-(n-1)*difference
            getCalculations(index).addItem(new MathLine(formulas.initialValueFormula(sequenceTerm.ordinal())));
            int[] relatedIds = {sequenceTerm.ordinal(), SequenceTerm.Difference.ordinal(), secondIndex.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.initialValueFormulaWith(sequenceTerm.ordinal(), cellValue,
                    secondIndexValue, difference)));

            MathNode result;
            if (secondIndexValue == null) {
                result = cellValue.clone();
            } else {
                MathNode exponent = CompositeExpression.add(secondIndexValue, new FractionExpression(-1L));
                // This line still reads the difference field, because the local of the same name
                // is declared on the next line.
                MathNode b = CompositeExpression.multiply(difference, new FractionExpression(-1L));
                MathNode difference = CompositeExpression.multiply(exponent, b);
                result = CompositeExpression.add(cellValue, difference);
            }

            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Example: S=26, a1=2, an=11 gives n = 52/13 = 4. canDerive calls it only when a1 + an is
     * nonzero.
     */
    public void deriveNthIndex() {
        // n=2*S/(a1+an)
        if (sum != null && firstTerm != null && nthValue != null) {
            int index = SequenceTerm.NthIndex.ordinal();
            beginCalculation(index);
            getCalculations(index).addItem(new MathLine(formulas.indexFromSumFormula()));
            int[] relatedIndexes = {SequenceTerm.Sum.ordinal(), SequenceTerm.InitialValue.ordinal(), SequenceTerm.NthValue.ordinal()};
            calculateInputs(index, relatedIndexes);
            getCalculations(index).addItem(new MathLine(formulas.indexFromSumFormulaWith(sum, firstTerm, nthValue)));
            CompositeExpression fraction = new CompositeExpression(CompositeExpression.multiply(sum, new FractionExpression(2L)),
                    CompositeExpression.Operator.Division);
            //  (a1+nth)
            fraction.addOperand(CompositeExpression.add(firstTerm, nthValue));
            fraction.simplify();
            setCell(index, fraction);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, fraction)));
            endCalculation(index);
        }
    }

    /**
     * Finds n from S, r and either a1 or an. With r = 0 it divides S by the constant term.
     * Otherwise it solves the quadratic and keeps the first positive integer root. If no root
     * qualifies, or the term is 0, the working is still shown but the n cell is left unset.
     */
    public void deriveFromRoots(SequenceTerm sequenceTerm) {
        MathNode cellValue = getCellValue(sequenceTerm.ordinal());
        if (difference != null && cellValue != null && sum != null) {
            int index = SequenceTerm.NthIndex.ordinal();
            beginCalculation(index);

            // S=a1*n+(n*(n-1))/2*difference
            getCalculations(index).addItem(new MathLine(formulas.sumDifferenceFormula(sequenceTerm.ordinal())));
            int[] relatedIds = {SequenceTerm.Sum.ordinal(), sequenceTerm.ordinal(), SequenceTerm.Difference.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.sumDifferenceFormulaFull(sequenceTerm.ordinal(), cellValue, difference, null, sum)));

            MathNode result = null;

            if (MathUtils.nearlyEquals(difference.getValue(), 0)) {
                // difference = 0
                if (!MathUtils.nearlyEquals(cellValue.getValue(), 0)) {
                    // Example: S=12 and a1=3 with r=0 give n = 4. This quotient is not checked for
                    // being a whole number.
                    CompositeExpression fraction = new CompositeExpression(sum.clone(),
                            CompositeExpression.Operator.Division);
                    fraction.addOperand(cellValue.clone());
                    fraction.simplify();
                    result = fraction;
                }
                else {
                    // A zero term with zero difference makes the sum equation 0 = 0, which does
                    // not fix n, so only a message line is added and result stays null.
                    getCalculations(index).addItem(new MathLine(formulas.equate(new String[]{"0"}, new String[]{"0"})));
                    getCalculations(index).addItem(new MathLine(new String[]{Messages.translate("Brak")}));
                }
            }
            else {
                // For InitialValue this uses the a1 form of the quadratic, and for NthValue the an
                // form. In both, r and S come from the fields.
                QuadraticFunction function = buildQuadraticForTerm(index, sequenceTerm, cellValue);
                // quadratic equation for n
                getCalculations(index).addItem(function.buildZeroEquation());
                // discriminant
                appendList(index, function.getSheet(EquationVariable.Discriminant.ordinal(), true), 0);
                // square root of the discriminant
                appendList(index, function.getSheet(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
                // n
                if (!function.isDiscriminantNegative()) {
                    if (function.isDiscriminantZero()) {
                        double value = function.getRoot1().getValue();
                        if (value > 0 && MathUtils.isInteger(value)) {
                            result = function.getRoot1();
                            appendList(index, function.getSheet(EquationVariable.Root0.ordinal(), true), 0);
                        }
                    }
                    else {
                        // With two distinct roots both are shown, and root1 is preferred when it
                        // is a positive integer. Example: 2n^2 - 18 = 0 has roots 3 and -3, and
                        // whichever is 3 is kept.
                        appendList(index, function.getSheet(EquationVariable.Root1.ordinal(), true), 0);
                        appendList(index, function.getSheet(EquationVariable.Root2.ordinal(), true), 0);
                        double value = function.getRoot1().getValue();
                        if (value > 0 && MathUtils.isInteger(value)) {
                            result = function.getRoot1();
                        } else {
                            value = function.getRoot2().getValue();
                            if (value > 0 && MathUtils.isInteger(value)) {
                                result = function.getRoot2();
                            }
                        }
                    }
                }
                else {
                    // With a negative discriminant no real root exists, and only this sheet is
                    // added before the calculation ends without a result.
                    appendList(index, function.getSheet(EquationVariable.Root1.ordinal(), true), 0);
                }
            }
            if (result != null) {
                setCell(index, result);
                // Unlike the other derive methods, the final result line here is drawn bold.
                getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result),
                        0, 0, FontStyle.NormalBold));
            }
            endCalculation(index);
        }
    }

    /**
     * Computes S = (a1 + an)/2 * n. Example: a1=2, an=11, n=4 gives 26. Without n the guard needs
     * a1 + an to be 0, and S is then 0.
     */
    public void deriveSum() {
        // S=(a1+nthValue)/2*nthIndex
        if (firstTerm != null && nthValue != null && (nthIndex != null ||
                MathUtils.nearlyEquals(firstTerm.getValue()+nthValue.getValue(), 0))) {

            int index = SequenceTerm.Sum.ordinal();
            beginCalculation(index);
            getCalculations(index).addItem(new MathLine(formulas.sumFormula()));

            int[] relatedIds = {SequenceTerm.InitialValue.ordinal(), SequenceTerm.NthValue.ordinal(), SequenceTerm.NthIndex.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.sumFormulaWith(firstTerm, nthValue, nthIndex)));
            MathNode result;
            if (nthIndex == null) {
                result = new FractionExpression(0L);
            } else {
                result = CompositeExpression.multiply(CompositeExpression.add(firstTerm, nthValue),
                        new FractionExpression(1L, 2L));
                result = CompositeExpression.multiply(result, nthIndex);
            }
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Solves S = n(a1+an)/2 for whichever of a1 or an is asked: target = 2S/n - other term.
     * Example: S=26, n=4, an=11 gives 13 - 11 = 2. With S = 0 and no n, the target is the negated
     * other term.
     */
    public void deriveFromSum(SequenceTerm sequenceTerm) {
        SequenceTerm secondTerm = (sequenceTerm == SequenceTerm.InitialValue ?
                SequenceTerm.NthValue : SequenceTerm.InitialValue);
        MathNode secondValue = getCellValue(secondTerm.ordinal());

        if (sum != null && secondValue != null && (nthIndex != null
                || MathUtils.nearlyEquals(sum.getValue(), 0))) {

            int index = sequenceTerm.ordinal();
            beginCalculation(index);

            // S=(nthIndex*(firstTerm+nthValue))/2
            getCalculations(index).addItem(new MathLine(formulas.sumIndexFormula(sequenceTerm.ordinal())));
            int[] relatedIds = {SequenceTerm.Sum.ordinal(), secondTerm.ordinal(), SequenceTerm.NthIndex.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.sumIndexFormulaWith(index, sum,
                    secondValue, nthIndex)));
            MathNode result;
            if (nthIndex == null) {
                result = CompositeExpression.multiply(secondValue, new FractionExpression(-1L));
            } else {
                // /nthIndex
                CompositeExpression fraction = new CompositeExpression(CompositeExpression.multiply(sum,
                        new FractionExpression(2L)), CompositeExpression.Operator.Division);
                fraction.addOperand(nthIndex.clone());
                fraction.simplify();
                result = CompositeExpression.add(fraction, CompositeExpression.multiply(secondValue, new FractionExpression(-1L)));
            }
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Gives a1 = S/n - (n-1)r/2 or an = S/n + (n-1)r/2, chosen by the cell index. Example: S=26,
     * n=4, r=3 gives S/n = 6.5, so a1 = 6.5 - 4.5 = 2 and an = 6.5 + 4.5 = 11.
     */
    public void deriveFromSumAndDifference(SequenceTerm sequenceTerm) {
        if (sum != null && difference != null && (nthIndex != null
                || (MathUtils.nearlyEquals(sum.getValue(), 0) && MathUtils.nearlyEquals(difference.getValue(), 0)))) {

            int index = sequenceTerm.ordinal();
            beginCalculation(index);

            getCalculations(index).addItem(new MathLine(formulas.sumFormula()));
            getCalculations(index).addItem(new MathLine(formulas.sumDifferenceFormula(index)));
            getCalculations(index).addItem(new MathLine(formulas.sumTermFormula(index)));
            int[] relatedIds = {SequenceTerm.Sum.ordinal(), SequenceTerm.Difference.ordinal(), SequenceTerm.NthIndex.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.sumTermFormulaWith(index,
                    sum, difference, nthIndex)));
            MathNode result;
            if (nthIndex == null) {
                // Without n the guard requires both S and r to be zero, so the requested term is
                // 0.
                result = new FractionExpression(0L);
            } else {
                // /nthIndex
                CompositeExpression fraction = new CompositeExpression(sum.clone(), CompositeExpression.Operator.Division);
                fraction.addOperand(nthIndex.clone());
                fraction.simplify();
                if (index == SequenceTerm.InitialValue.ordinal()) {
                    // a1=S/n-(n-1)*difference/2
                    result = CompositeExpression.add(fraction, CompositeExpression.multiply(
                            CompositeExpression.add(nthIndex, new FractionExpression(-1L)),
                            CompositeExpression.multiply(difference, new FractionExpression(-1L, 2L))));
                }
                else {
                    // an=S/n+(n-1)*difference/2
                    result = CompositeExpression.add(fraction, CompositeExpression.multiply(
                            CompositeExpression.add(nthIndex, new FractionExpression(-1L)),
                            CompositeExpression.multiply(difference, new FractionExpression(1L, 2L))));
                }
            }
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);
        }
    }

    @Override
    public void resetSheets() {
        for (Integer id : (ArrayList<Integer>) outputIds) {
            setCell(id, null);
        }
        super.resetSheets();
        getCell(SequenceTerm.GeneralFormula.ordinal()).setFixed(true);
    }

    /**
     * Computes the term an or am as a1 + (index - 1)*r. Example: a1=2, r=3, n=4 gives 2 + 9 = 11.
     * With r = 0 and no index, the term is a copy of a1.
     */
    public void deriveValue(SequenceTerm sequenceTerm) {
        // nth or mth index
        SequenceTerm secondIndex = (sequenceTerm == SequenceTerm.NthValue ? SequenceTerm.NthIndex : SequenceTerm.MthIndex);
        MathNode secondIndexValue = getCellValue(secondIndex.ordinal());

        if (firstTerm != null && difference != null && (secondIndexValue != null ||
                MathUtils.nearlyEquals(difference.getValue(), 0))) {

            int index = sequenceTerm.ordinal();
            beginCalculation(index);

            // an=a1+(n-1)*difference
            getCalculations(index).addItem(new MathLine(formulas.differenceTermFormula(sequenceTerm.ordinal())));
            int[] relatedIds = {SequenceTerm.InitialValue.ordinal(), SequenceTerm.Difference.ordinal(), secondIndex.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.differenceTermFormulaWith(sequenceTerm.ordinal(),
                    firstTerm, secondIndexValue, difference)));

            MathNode result;
            if (secondIndexValue == null) {
                result = firstTerm.clone();
            } else {
                MathNode exponent = CompositeExpression.add(secondIndexValue, new FractionExpression(-1L));
                // The local shadows the field. this.difference makes sure the stored r is used.
                MathNode difference = CompositeExpression.multiply(exponent, this.difference);
                result = CompositeExpression.add(firstTerm, difference);
            }
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);

        }
    }

    @Override
    public String getTitle() {
        return getTitle9();
    }

    /**
     * Moves from the other known term to the requested one: target = other value + (target index -
     * other index)*r. For NthValue the other term is am with index m, and for MthValue it is an
     * with index n. Example: am=7, m=3, n=5, r=2 gives an = 7 + 2*2 = 11.
     */
    public void deriveSecondary(SequenceTerm sequenceTerm) {
        SequenceTerm secondIndex = (sequenceTerm == SequenceTerm.NthValue ? SequenceTerm.NthIndex : SequenceTerm.MthIndex);
        MathNode secondIndexValue = getCellValue(secondIndex.ordinal());
        SequenceTerm thirdIndex = (sequenceTerm == SequenceTerm.NthValue ? SequenceTerm.MthIndex : SequenceTerm.NthIndex);
        MathNode thirdIndexValue = getCellValue(thirdIndex.ordinal());
        SequenceTerm thirdTerm = (sequenceTerm == SequenceTerm.NthValue ? SequenceTerm.MthValue : SequenceTerm.NthValue);
        MathNode thirdValue = getCellValue(thirdTerm.ordinal());

        if (thirdValue != null && difference != null && ((thirdIndexValue != null && secondIndexValue != null) ||
                MathUtils.nearlyEquals(difference.getValue(), 0))) {

            int index = sequenceTerm.ordinal();
            beginCalculation(index);

            // an=am+(n-m)*difference
            getCalculations(index).addItem(new MathLine(formulas.generalTermFormula(sequenceTerm.ordinal())));
            int[] relatedIds = {thirdTerm.ordinal(), SequenceTerm.Difference.ordinal(), thirdIndex.ordinal(), secondIndex.ordinal()};
            calculateInputs(index, relatedIds);
            getCalculations(index).addItem(new MathLine(formulas.generalTermFormulaWith(sequenceTerm.ordinal(),
                    thirdValue, thirdIndexValue, secondIndexValue, difference)));

            MathNode result;
            if (thirdIndexValue == null || secondIndexValue == null) {
                // An index can be missing only when r is zero, so the requested term equals the
                // known one.
                result = thirdValue.clone();
            } else {
                MathNode dif = CompositeExpression.add(secondIndexValue, CompositeExpression.multiply(new FractionExpression(-1L), thirdIndexValue));
                dif = CompositeExpression.multiply(dif, difference);
                result = CompositeExpression.add(thirdValue, dif);
            }
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formatTerm(index, result)));
            endCalculation(index);
        }
    }

    public MathNode getDifference() {
        return difference;
    }

    @Override
    public MathNode getCellValue(int index) {
        SequenceTerm term = SequenceTerm.values()[index];
        switch (term){
            case InitialValue:
                return getFirstTerm();
            case Difference:
                return getDifference();
            case Sum:
                return getSum();
            case NthIndex:
                return getNthIndex();
            case NthValue:
                return getNthValue();
            case MthIndex:
                return getMthIndex();
            case MthValue:
                return getMthValue();
            case GeneralFormula:
                return getGeneralFormulaField();
        }
        return null;
    }

    public MathNode getGeneralFormulaField() {
        return generalFormula;
    }
}
