/*
 * Solves an infinite geometric series with first term a, ratio q and sum S. Given any two of them,
 * recalculate derives the third as an exact symbolic node through S = a/(1 - q), a = S(1 - q) or q
 * = (S - a)/S, and logs each step. An entered value passes through evaluate, which checks the cell
 * and then stores it with a setter that reports the change through updateValue; setCell instead
 * writes a field silently and is used for derived results. evaluateCell checks a candidate against
 * the bounds implied by the other known values, and getFlaggedList exposes the three formulas for
 * display.
 */
package app.geometric;

import app.formula.ArgumentTable;
import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;

import math.CompositeExpression;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;

import i18n.Messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GeometricSeries extends CalcSheetBase {

    /**
     * Current symbolic values of a, q and S, where null means unknown. Each compute method returns
     * early unless both of its inputs are non-null.
     */
    private MathNode initialValue;
    private MathNode ratio;
    private MathNode sum;

    /**
     * Builds the displayed formulas. It is created in the two-argument constructor from the same
     * cell table and labels as this sheet.
     */
    private GeometricSeriesFormulas formulas;

    public GeometricSeries() {
        // Uses the default parameter table (tokens a₁, q, S) and, through the next constructor,
        // the default labels.
        this(GeometricSeriesFormulas.createParameterDefinitions());
    }

    public static String getLocalizedTitle() {
        return Messages.translate("Szereg geometryczny");
    }

    /**
     * Tries to derive one parameter from the other two, looking them up in allInputs, which holds
     * parameter ordinals. Returns false at once if the target is already listed, so a known or
     * already derived value is never recomputed. On success it runs the matching compute method as
     * a side effect and then returns true; e.g. with Sum and Ratio listed, InitialValue triggers
     * computeInitialValue.
     */
    private boolean canCompute(GeometricSeriesParameter type, ArrayList<Integer> allInputs)
    {
        if (allInputs.contains(type.ordinal()))
            return false;

        switch(type)
        {
            case Ratio:
                if (allInputs.contains(GeometricSeriesParameter.Sum.ordinal()) &&
                    allInputs.contains(GeometricSeriesParameter.InitialValue.ordinal())) {
                    computeRatio();
                    return true;
                }
                break;

            case InitialValue:
                if (allInputs.contains(GeometricSeriesParameter.Sum.ordinal()) &&
                    allInputs.contains(GeometricSeriesParameter.Ratio.ordinal())) {
                    computeInitialValue();
                    return true;
                }
                break;

            case Sum:

                if (allInputs.contains(GeometricSeriesParameter.InitialValue.ordinal()) &&
                    allInputs.contains(GeometricSeriesParameter.Ratio.ordinal())) {
                    computeSum();
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public Diagnostics evaluate(int index, MathNode value) {

        // index must be a valid ordinal 0..2, otherwise values()[index] throws.
        GeometricSeriesParameter type = GeometricSeriesParameter.values()[index];
        refreshCell(index);
        Diagnostics ret = checkCell(index, value);

        // When checkCell reports errors, the value is not stored and the diagnostics go back to
        // the caller.
        if (ret.hasErrors())
            return ret;

        // The setters store the value and pass both the new and old values to updateValue.
        switch(type)
        {
            case Ratio:
                setRatio(value);
                break;
            case InitialValue:
                setInitialValue(value);
                break;
            case Sum:
                setSum(value);
                break;
        }

        return null;
    }

    @Override
    public void setCell(int id, MathNode value) {
        // Stores a value directly without calling updateValue. Derived results use it, and
        // resetSheets uses it to null out outputs.
        GeometricSeriesParameter type = GeometricSeriesParameter.values()[id];
        switch(type)
        {
            case Ratio:
                this.ratio = value;
                break;
            case InitialValue:
                this.initialValue = value;
                break;
            case Sum:
                this.sum = value;
                break;
        }
    }

    @Override
    protected void recalculate() {

        // Clears previously derived cells first, so every result is rebuilt from the current
        // inputs.
        resetSheets();

        // Working set of ordinals known so far, made of inputs plus outputs. It is built from
        // shallow copies, so appending to it leaves inputIds unchanged.
        ArrayList<Integer> allInputs = (ArrayList<Integer>)inputIds.clone();
        allInputs.addAll((ArrayList<Integer>)outputIds.clone());

        boolean hasMadeProgress;

        // Repeats until a full pass derives nothing. Results from one pass join allInputs only at
        // the end of that pass, so every check within a pass sees the same known set. With Sum and
        // Ratio known, the first pass derives InitialValue, and the second finds all three listed
        // and stops.
        do {
            hasMadeProgress = false;

            if (canCompute(GeometricSeriesParameter.InitialValue, allInputs)) {
                hasMadeProgress = true;
                outputIds.add(GeometricSeriesParameter.InitialValue.ordinal());
            }

            if (canCompute(GeometricSeriesParameter.Ratio, allInputs)) {
                hasMadeProgress = true;
                outputIds.add(GeometricSeriesParameter.Ratio.ordinal());
            }

            if (canCompute(GeometricSeriesParameter.Sum, allInputs)) {
                hasMadeProgress = true;
                outputIds.add(GeometricSeriesParameter.Sum.ordinal());
            }

            // The whole of outputIds is appended on every pass, so allInputs may hold duplicates;
            // the contains checks are unaffected.
            allInputs.addAll((ArrayList<Integer>)outputIds.clone());

        } while(hasMadeProgress);
    }

    @Override
    public void clear() {
        // Drops the local values before the base class clears its own state.
        initialValue = null;
        ratio = null;
        sum = null;
        super.clear();
    }

    /**
     * Checks a candidate value for one parameter and returns diagnostics. Bounds implied by the
     * other known values are collected in a Range and reported at the end.
     */
    @Override
    protected Diagnostics evaluateCell(int index, MathNode mathNode) {

        GeometricSeriesParameter type = GeometricSeriesParameter.values()[index];

        Diagnostics ret = new Diagnostics(index, cellTable.getTokens(index));

        // An empty cell has nothing to check, so it returns diagnostics with no entries added.
        if (mathNode == null)
            return ret;

        Range range = new Range(mathNode.getValue());
        double value = range.getValue();
        
        // An overflowing value is rejected outright, before any bound check.
        if (MathUtils.isOverflow(value))
        {
            ret.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return ret;
        }

        switch(type)
        {
            case Sum:
            {
                // A zero sum is rejected, and break skips the bound checks below.
                if (MathUtils.nearlyEquals(value, 0))
                {
                    ret.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                    break;
                }

                // Bounds from a: with q in (-1, 1), 1 - q lies in (0, 2), so S = a/(1 - q) lies
                // beyond a/2 on the side of a's sign.
                if (initialValue != null) {

                    double initialValue = this.initialValue.getValue();

                    // e.g. a = -4: S must stay below -2, so the upper bound becomes 0 and is then
                    // tightened to a/2 = -2 once the value and the range's upper bound reach them.
                    if (initialValue < 0) {
                        // bounded from above by 0 and initialValue / 2
                        if (MathUtils.greaterOrEqual(range.getValue(), 0) &&
                                MathUtils.greaterOrEqual(range.getUpperBound(), 0)) {
                            range.setUpperBound(0);
                            range.setUpperSet(true);
                        }

                        double upperBound = initialValue * 0.5;

                        // Each bound is written only when both the value and the range's current
                        // bound are at or past it. The set flag marks it for validateRange.
                        if (MathUtils.greaterOrEqual(range.getValue(), upperBound) &&
                                MathUtils.greaterOrEqual(range.getUpperBound(), upperBound)) {
                            range.setUpperBound(upperBound);
                            range.setUpperSet(true);
                        }

                    } else {
                        // bounded from below by 0 and initialValue / 2
                        if (MathUtils.lessOrEqual(range.getValue(), 0) &&
                                MathUtils.lessOrEqual(range.getLowerBound(), 0)) {
                            range.setLowerBound(0);
                            range.setLowerSet(true);
                        }

                        // e.g. a = 4: S must exceed 2, so the lower bound 0 is set first and then
                        // tightened to 2 when both the value and the range's lower bound are at or
                        // below 2.
                        double lowerBound = initialValue * 0.5;

                        if (MathUtils.lessOrEqual(range.getValue(), lowerBound) &&
                                MathUtils.lessOrEqual(range.getLowerBound(), lowerBound)) {
                            range.setLowerBound(lowerBound);
                            range.setLowerSet(true);
                        }

                    }
                }

                break;
            }
            case InitialValue:
            {
                // A zero first term is rejected, and break skips the bound checks.
                if (MathUtils.nearlyEquals(value, 0))
                {
                    ret.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                    break;
                }

                // Bounds from S: a = S(1 - q) with 1 - q in (0, 2) places a strictly between 0 and
                // 2S.
                if (sum != null) {
                    double sum = this.sum.getValue();

                    if (sum < 0) {
                        // bounded by 2 * sum and 0
                        if (MathUtils.greaterOrEqual(range.getValue(), 0) &&
                            MathUtils.greaterOrEqual(range.getUpperBound(), 0)) {
                            range.setUpperBound(0);
                            range.setUpperSet(true);
                        }

                        // e.g. S = -3: a must lie between -6 and 0.
                        double lowerBound = sum * 2;

                        if (MathUtils.lessOrEqual(range.getValue(), lowerBound) &&
                            MathUtils.lessOrEqual(range.getLowerBound(), lowerBound)) {
                            range.setLowerBound(lowerBound);
                            range.setLowerSet(true);
                        }

                    } else {
                        // bounded by 0 and 2 * sum
                        if (MathUtils.lessOrEqual(range.getValue(), 0) &&
                            MathUtils.lessOrEqual(range.getLowerBound(), 0)) {
                            range.setLowerBound(0);
                            range.setLowerSet(true);
                        }

                        // e.g. S = 3: a must lie between 0 and 6.
                        double upperBound = sum * 2;

                        if (MathUtils.greaterOrEqual(range.getValue(), upperBound) &&
                            MathUtils.greaterOrEqual(range.getUpperBound(), upperBound)) {
                            range.setUpperBound(upperBound);
                            range.setUpperSet(true);
                        }
                    }
                }
                break;
            }
            case Ratio:
            {
                // bounded by -1 and 1
                if (MathUtils.lessOrEqual(range.getValue(), -1) &&
                    MathUtils.lessOrEqual(range.getLowerBound(), -1)) {
                    // Applies when the value is -1 or lower; e.g. q = -1.5 records lower bound -1,
                    // since the series converges only for |q| < 1.
                    range.setLowerBound(-1);
                    range.setLowerSet(true);
                }

                if (MathUtils.greaterOrEqual(range.getValue(), 1) &&
                    MathUtils.greaterOrEqual(range.getUpperBound(), 1)) {
                    range.setUpperBound(1);
                    range.setUpperSet(true);
                }

                break;
            }
        }

        // Hands the collected bounds and their set flags, together with ret, to validateRange.
        validateRange(ret, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());

        return ret;
    }

    @Override
    public ArrayList getFlaggedList() {
        ArrayList ret = new ArrayList();

        // Lists S = a/(1 - q) (from initialValueFormula), a = S(1 - q) (from sumFormula) and q =
        // (S - a)/S under one title. Only the first line gets the extra argument 1.
        LineList formulas = new LineList();
        formulas.setTitle(Messages.translate("Wzory"));
        formulas.append(new MathLine(this.formulas.initialValueFormula(), 1));
        formulas.append(new MathLine(this.formulas.sumFormula()));
        formulas.append(new MathLine(this.formulas.ratioFormula()));
        ret.add(formulas);

        return ret;
    }

    public void computeInitialValue()
    {
        if (sum == null ||
            ratio == null)
            return;

        // a = S * (1 - q)
        GeometricSeriesParameter param = GeometricSeriesParameter.InitialValue;
        int id = param.ordinal();
        // The steps between beginCalculation and endCalculation form this cell's log, in this
        // order: generic formula, derivation of the inputs, substituted formula, result.
        beginCalculation(id);

        getCalculations(id).addItem(new MathLine(formulas.sumFormula()));
        calculateInputs(id, new int[]{GeometricSeriesParameter.Sum.ordinal(), GeometricSeriesParameter.Ratio.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.sumFormulaWithValues(sum, ratio)));
        
        FractionExpression one = new FractionExpression(1L);
        FractionExpression minusOne = new FractionExpression(-1L);
        
        // Built as S * (1 + (-1)*q) and, unlike the other two results, not simplified; e.g. S = 6
        // and q = 1/2 give 6*(1 - 1/2) = 3.
        MathNode ret = CompositeExpression.multiply(sum, CompositeExpression.add(one, CompositeExpression.multiply(minusOne, ratio)));
        setCell(id, ret);

        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, ret)));
        endCalculation(id);
    }

    public void computeRatio()
    {
        if (sum == null ||
            initialValue == null)
            return;

        // q = (S - a) / S

        GeometricSeriesParameter param = GeometricSeriesParameter.Ratio;
        int id = param.ordinal();
        beginCalculation(id);

        getCalculations(id).addItem(new MathLine(formulas.ratioFormula()));
        calculateInputs(id, new int[]{GeometricSeriesParameter.Sum.ordinal(), GeometricSeriesParameter.InitialValue.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.ratioFormulaWithValues(sum, initialValue)));

        // The numerator is S + (-1)*a, and the denominator is a clone of sum, so the same node is
        // not placed in the tree twice. e.g. S = 6 and a = 3 give 3/6, and simplify is then called
        // on the quotient.
        MathNode left = CompositeExpression.add(sum, CompositeExpression.multiply(new FractionExpression(-1L), initialValue));
        CompositeExpression ret = new CompositeExpression(left, CompositeExpression.Operator.Division);
        ret.addOperand(sum.clone());
        ret.simplify();

        setCell(id, ret);

        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, ret)));
        endCalculation(id);
    }

    public void computeSum()
    {
        if (initialValue == null ||
            ratio == null)
            return;

        // S = a / (1 - q)

        GeometricSeriesParameter param = GeometricSeriesParameter.Sum;
        int id = param.ordinal();
        beginCalculation(id);

        getCalculations(id).addItem(new MathLine(formulas.initialValueFormula()));
        calculateInputs(id, new int[]{GeometricSeriesParameter.InitialValue.ordinal(), GeometricSeriesParameter.Ratio.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.initialValueFormulaWithValues(initialValue, ratio)));

        // The quotient has a clone of initialValue as numerator and 1 + (-1)*q as denominator;
        // e.g. a = 3 and q = 1/2 give 3/(1/2) = 6.
        CompositeExpression ret = new CompositeExpression(initialValue.clone(), CompositeExpression.Operator.Division);

        FractionExpression one = new FractionExpression(1L);
        FractionExpression minusOne = new FractionExpression(-1L);

        MathNode denominator = CompositeExpression.add(one, CompositeExpression.multiply(minusOne, ratio));
        ret.addOperand(denominator);
        ret.simplify();

        setCell(id, ret);

        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, ret)));
        endCalculation(id);
    }

    public MathNode getInitialValue() {
        return initialValue;
    }

    public MathNode getRatio() {
        return ratio;
    }

    public MathNode getSum() {
        return sum;
    }

    public void setInitialValue(MathNode value) {

        // Keeps the previous value so updateValue receives both old and new; setRatio and setSum
        // follow the same pattern.
        MathNode old = initialValue;
        initialValue = value;
        updateValue(GeometricSeriesParameter.InitialValue.ordinal(), initialValue, old);
     }

    public void setRatio(MathNode value) {

        MathNode old = ratio;
        ratio = value;
        updateValue(GeometricSeriesParameter.Ratio.ordinal(), ratio, old);
    }

    public void setSum(MathNode value) {

        MathNode old = sum;
        sum = value;
        updateValue(GeometricSeriesParameter.Sum.ordinal(), sum, old);
    }

    @Override
    public void resetSheets()
    {
        // Nulls the stored value of every derived cell before the base reset.
        for (int i: (ArrayList<Integer>) outputIds)
            setCell(i, null);

        super.resetSheets();
    }

    @Override
    public String getTitle() {
        return getLocalizedTitle();
    }

    @Override
    public MathNode getCellValue(int index) {
        GeometricSeriesParameter type = GeometricSeriesParameter.values()[index];
        switch (type) {
            case Sum:
                return getSum();
            case Ratio:
                return getRatio();
            case InitialValue:
                return getInitialValue();
            default:
                return null;
        }
    }

    public GeometricSeries(ArgumentTable cellTable) {
        // Uses the caller's parameter table together with the default labels.
        this(cellTable, GeometricSeriesFormulas.defaultLabels());
    }

    public GeometricSeries(ArgumentTable cellTable, LinkedHashMap names) {
        // names maps parameter ordinals to display labels. The same table and labels back the
        // formula builder, so the displayed formulas use this sheet's tokens.
        this.cellTable = cellTable;
        this.names = names;
        formulas = new GeometricSeriesFormulas(cellTable, names);
    }
}
