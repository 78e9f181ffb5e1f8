/*
 * Models a regular hexagon whose seven cells handled here (side, area, perimeter, long and short
 * diagonal, inradius and circumradius) are filled in from whichever are given. Setters store a
 * value and report the change through updateValue. recalculate then keeps deriving missing cells:
 * first through the side–circumradius equality in deriveFromKnown, then through canDerive, which
 * computes side from any one known measure and every other measure from side. Each compute method
 * records its formula, substituted inputs and result between beginCalculation and endCalculation.
 * Area and perimeter live in the inherited outputValue and inputValue fields, so setCell,
 * resetSheets and the compute methods route those two cells there.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;

public class RegularHexagon extends AbstractFormula {
    /**
     * Each field holds one hexagon cell as a symbolic expression, or null while that cell is
     * neither given nor derived.
     */
    private MathNode side;
    private MathNode diagonalLong;
    private MathNode diagonalShort;
    private MathNode inradius;
    private MathNode circumradius;
    /**
     * When set, recalculate tries this property first on every pass, and evaluate skips its
     * cell-processing step.
     */
    private PolygonProperty focus;
    /**
     * Builds the formula lines shown in calculations and in getFlaggedList, from the same argument
     * table and labels as this instance.
     */
    private RegularHexagonFormulas formulas;

    /**
     * Builds its argument table from RegularHexagonFormulas.createVariables() and its labels from
     * createLabels().
     */
    public RegularHexagon() {
        this(RegularHexagonFormulas.createVariables());
    }

    // In a regular hexagon the side equals the circumradius, so whichever is known fills in the other.
    private void deriveFromKnown(ArrayList list) {
        int id = PolygonProperty.Side.ordinal();
        int id2;
        if (list.contains(id)) {
            id = PolygonProperty.Circumradius.ordinal();
            if (!list.contains(id)) {
                id2 = PolygonProperty.Circumradius.ordinal();
                // setCell stores the value without updateValue, so this copy counts as a derived
                // output rather than a user edit.
                setCell(id2, getCellValue(PolygonProperty.Side.ordinal()));
                list.add(id2);
                markOutput(id2);
                beginCalculation(id2);
                getCalculations(id2).addItem(new MathLine(formulas.formulaFrom(id2,
                        PolygonProperty.Side.ordinal())));
                getCalculations(id2).addItem(new MathLine(formulas.formulaFromValue(id2,
                        getCellValue(id2))));
                endCalculation(id2);
                return;
            }
        }

        id = PolygonProperty.Circumradius.ordinal();
        if (list.contains(id)) {
            id = PolygonProperty.Side.ordinal();
            if (!list.contains(id)) {
                id2 = PolygonProperty.Side.ordinal();
                setCell(id2, getCellValue(PolygonProperty.Circumradius.ordinal()));
                list.add(id2);
                markOutput(id2);
                beginCalculation(id2);
                getCalculations(id2).addItem(new MathLine(formulas.formulaFrom(id2,
                        PolygonProperty.Circumradius.ordinal())));
                getCalculations(id2).addItem(new MathLine(formulas.formulaFromValue(id2,
                        getCellValue(id2))));
                endCalculation(id2);
            }
        }
    }

    /**
     * Despite its name, this performs the computation as a side effect and returns true when it
     * found a source. It returns false if the property is already in list, or if no listed source
     * applies. Circumradius has no case here and is only filled by deriveFromKnown.
     */
    private boolean canDerive(PolygonProperty property, ArrayList list) {
        if (list.contains(property.ordinal())) return false;
        switch (property) {
            case Side:
                // The sources for Side are tried in a fixed order: perimeter, long diagonal, short
                // diagonal, inradius, area. The first one present in list wins, e.g. with both
                // perimeter 30 and area known, side comes from perimeter (30 / 6 = 5).
                int mask = PolygonProperty.Perimeter.ordinal();
                if (list.contains(mask)) {
                    computeSideFromPerimeter();
                    return true;
                }
                mask = PolygonProperty.DiagonalLong.ordinal();
                if (list.contains(mask)) {
                    computeSideFromDiagonalLong();
                    return true;
                }
                mask = PolygonProperty.DiagonalShort.ordinal();
                if (list.contains(mask)) {
                    computeSideFromDiagonalShort();
                    return true;
                }
                mask = PolygonProperty.Inradius.ordinal();
                if (list.contains(mask)) {
                    computeSideFromInradius();
                    return true;
                }
                mask = PolygonProperty.Area.ordinal();
                if (list.contains(mask)) {
                    computeSideFromArea();
                    return true;
                }
                break;
            // Every non-side property is computed only from side, so it waits until side is known
            // or derived in the same pass.
            case Area:
                mask = PolygonProperty.Side.ordinal();
                if (list.contains(mask)) {
                    computeArea();
                    return true;
                }
                break;
            case DiagonalLong:
                mask = PolygonProperty.Side.ordinal();
                if (list.contains(mask)) {
                    computeDiagonalLong();
                    return true;
                }
                break;
            case Perimeter:
                mask = PolygonProperty.Side.ordinal();
                if (list.contains(mask)) {
                    computePerimeter();
                    return true;
                }
                break;
            case DiagonalShort:
                mask = PolygonProperty.Side.ordinal();
                if (list.contains(mask)) {
                    computeDiagonalShort();
                    return true;
                }
                break;
            case Inradius:
                mask = PolygonProperty.Side.ordinal();
                if (list.contains(mask)) {
                    computeInradius();
                    return true;
                }
                break;
        }
        return false;
    }

    public MathNode getSide() {
        return side;
    }

    public void setCircumradius(MathNode circumradius) {
        MathNode old = this.circumradius;
        this.circumradius = circumradius;
        updateValue(PolygonProperty.Circumradius.ordinal(), this.circumradius, old);
    }

    @Override
    public Diagnostics evaluate(int property, MathNode value) {
        PolygonProperty var = PolygonProperty.values()[property];
        if (focus == null && isValidLink(value)) {
            refreshCell(property);
            Diagnostics diag = processCell(property, value);
            if (diag.hasErrors()) {
                return diag;
            }
        }
        switch (var) {
            case Side:
                setSide(value);
                return null;
            case Area:
                // Area is stored through setCenter and perimeter through setOrigin, since both
                // cells use inherited fields.
                setCenter(value);
                return null;
            case Perimeter:
                setOrigin(value);
                return null;
            case DiagonalLong:
                setDiagonalLong(value);
                return null;
            case DiagonalShort:
                setDiagonalShort(value);
                return null;
            case Inradius:
                setInradius(value);
                return null;
            case Circumradius:
                setCircumradius(value);
        }
        return null;
    }

    public void setDiagonalLong(MathNode diagonalLong) {
        MathNode old = this.diagonalLong;
        this.diagonalLong = diagonalLong;
        updateValue(PolygonProperty.DiagonalLong.ordinal(), this.diagonalLong, old);
    }

    @Override
    public void setCell(int property, MathNode value) {
        PolygonProperty prop = PolygonProperty.values()[property];
        switch (prop) {
            case Side:
                this.side = value;
                break;
            case Area:
                // Area and perimeter have no own fields, so they go to the inherited outputValue
                // and inputValue.
                this.outputValue = value;
                break;
            case Perimeter:
                this.inputValue = value;
                break;
            case DiagonalLong:
                this.diagonalLong = value;
                break;
            case DiagonalShort:
                this.diagonalShort = value;
                break;
            case Inradius:
                this.inradius = value;
                break;
            case Circumradius:
                this.circumradius = value;
                break;
        }
    }

    public void setDiagonalShort(MathNode diagonalShort) {
        MathNode old = this.diagonalShort;
        this.diagonalShort = diagonalShort;
        updateValue(PolygonProperty.DiagonalShort.ordinal(), this.diagonalShort, old);
    }

    @Override
    public boolean allowsConstants() {
        return true;
    }

    public void setInradius(MathNode inradius) {
        MathNode old = this.inradius;
        this.inradius = inradius;
        updateValue(PolygonProperty.Inradius.ordinal(), this.inradius, old);
    }

    public void setSide(MathNode side) {
        MathNode old = this.side;
        this.side = side;
        updateValue(PolygonProperty.Side.ordinal(), this.side, old);
    }

    public void setFocus(PolygonProperty focus) {
        this.focus = focus;
    }

    @Override
    protected boolean isValidLink(MathNode expression) {
        return expression != null;
    }

    @Override
    public void setOrigin(MathNode origin) {
        MathNode old = this.inputValue;
        super.setOrigin(origin);
        updateValue(PolygonProperty.Perimeter.ordinal(), this.inputValue, old);
    }

    @Override
    protected void recalculate() {
        // onInit runs before inputIds and outputIds are copied, so the copy reflects whatever
        // state it sets up.
        onInit();
        boolean derived = true;
        // Working on clones lets deriveFromKnown append ids to list without touching the inherited
        // id lists.
        ArrayList list = (ArrayList) inputIds.clone();
        list.addAll((ArrayList) outputIds.clone());
        // Keep deriving until a full pass adds nothing new; a derived focus ends the pass at once.
        do {
            derived = false;
            deriveFromKnown(list);
            if (focus != null) {
                if (canDerive(focus, list)) {
                    // A derived focus skips the general pass. continue jumps to the while test,
                    // which sees derived as true and loops again.
                    markOutput(focus.ordinal());
                    derived = true;
                }
                if (derived) {
                    list.addAll((ArrayList) outputIds.clone());
                    continue;
                }
            }
            if (canDerive(PolygonProperty.Side, list)) {
                markOutput(PolygonProperty.Side.ordinal());
                derived = true;
            }
            // Called again after side may have just been derived, so circumradius follows the new
            // side in this same pass.
            deriveFromKnown(list);
            if (canDerive(PolygonProperty.Area, list)) {
                markOutput(PolygonProperty.Area.ordinal());
                derived = true;
            }
            if (canDerive(PolygonProperty.Perimeter, list)) {
                markOutput(PolygonProperty.Perimeter.ordinal());
                derived = true;
            }
            if (canDerive(PolygonProperty.DiagonalLong, list)) {
                markOutput(PolygonProperty.DiagonalLong.ordinal());
                derived = true;
            }
            if (canDerive(PolygonProperty.DiagonalShort, list)) {
                markOutput(PolygonProperty.DiagonalShort.ordinal());
                derived = true;
            }
            if (canDerive(PolygonProperty.Inradius, list)) {
                markOutput(PolygonProperty.Inradius.ordinal());
                derived = true;
            }
            // Appends outputIds again so that whatever markOutput recorded counts as known next
            // pass. Duplicates are harmless because list is only tested with contains. The loop
            // stops once a full pass derives nothing.
            list.addAll((ArrayList) outputIds.clone());
        } while (derived);
    }

    @Override
    public void clear() {
        side = null;
        diagonalLong = null;
        diagonalShort = null;
        inradius = null;
        circumradius = null;
        focus = null;
        super.clear();
    }

    @Override
    protected Diagnostics evaluateCell(int id, MathNode value) {
        // Diagnostics are tied to the cell id and its tokens from cellTable, so messages attach to
        // that input.
        Diagnostics res = new Diagnostics(id, cellTable.getTokens(id));
        Range range = new Range(value.getValue());
        // An undefined value is only checked for positivity and skips the range checks below.
        if (CompositeExpression.isUndefinedValue(value)) {
            if (!ExprUtils.isPositive(value)) {
                Diagnostic err = new Diagnostic(Diagnostic.Severity.Error,
                        Messages.get("Niepoprawna wartość"));
                res.add(err);
            }
            return res;
        }
        // An overflowing numeric value is reported as an error before any range validation.
        if (MathUtils.isOverflow(range.getValue())) {
            Diagnostic err = new Diagnostic(Diagnostic.Severity.Error,
                    Messages.get("Niepoprawna wartość"));
            res.add(err);
            return res;
        }
        // For a value of zero or below, the lower bound is pinned to 0 and marked set before
        // validateRange checks the range, e.g. −3 is checked against lower bound 0.
        if (range.getValue() <= 0) {
            range.setLowerBound(0);
            range.setLowerSet(true);
        }
        validateRange(res, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(),
                range.isUpperSet());
        return res;
    }

    @Override
    public ArrayList getFlaggedList() {
        // Returns two titled LineLists. The first holds the six basic formulas, area through
        // circumradius. The second holds the five formulas that recover side from area, perimeter,
        // long diagonal, short diagonal or inradius.
        ArrayList list = new ArrayList<>();

        LineList basicList = new LineList();
        basicList.setTitle(Messages.get("Wzory podstawowe"));
        basicList.append(new MathLine(formulas.areaFormula()));
        basicList.append(new MathLine(formulas.perimeterFormula()));
        basicList.append(new MathLine(formulas.diagonalLongFormula()));
        basicList.append(new MathLine(formulas.diagonalShortFormula()));
        basicList.append(new MathLine(formulas.inradiusFormula()));
        basicList.append(new MathLine(
                formulas.circumradiusFormula(PolygonProperty.Circumradius.ordinal(),
                        PolygonProperty.Side.ordinal())));
        list.add(basicList);

        LineList extList = new LineList();
        extList.setTitle(Messages.get("Wzory uzupełniające"));
        extList.append(new MathLine(formulas.sideFromAreaFormula()));
        extList.append(new MathLine(formulas.sideFromPerimeterFormula()));
        extList.append(new MathLine(formulas.sideFromDiagonalLongFormula()));
        extList.append(new MathLine(formulas.sideFromDiagonalShortFormula()));
        extList.append(new MathLine(formulas.sideFromInradiusFormula()));
        list.add(extList);

        return list;
    }

    public void computeArea() {
        // Returns without recording anything while side is null, since every step below needs it.
        if (side == null) return;
        int id = PolygonProperty.Area.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.areaFormula()));
        calculateInputs(id, new int[] {PolygonProperty.Side.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.areaFormulaWith(side)));

        // Squares side, then multiplies by a fixed factor made of two FractionExpression terms,
        // the second being 3/2. For side 2 the squared part is 4, before that factor is applied.
        MathNode value = CompositeExpression.power(side, new Fraction(2));
        value = CompositeExpression.multiply(
                value,
                CompositeExpression.multiply(
                        new FractionExpression(new Fraction(3), new Fraction(1, 2)),
                        new FractionExpression(3, 2)
                )
        );
        outputValue = value;

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, outputValue)));
        endCalculation(id);
    }

    public void computeDiagonalLong() {
        if (side == null) return;
        int id = PolygonProperty.DiagonalLong.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.diagonalLongFormula()));
        calculateInputs(id, new int[] {PolygonProperty.Side.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.diagonalLongFormulaWith(side)));

        // Long diagonal is twice the side, e.g. side 5 gives 10.
        MathNode value = CompositeExpression.multiply(
                side,
                new FractionExpression(2)
        );
        diagonalLong = value;

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, diagonalLong)));
        endCalculation(id);
    }

    @Override
    public void setCenter(MathNode center) {
        MathNode old = this.outputValue;
        super.setCenter(center);
        updateValue(PolygonProperty.Area.ordinal(), this.outputValue, old);
    }

    public void computeDiagonalShort() {
        if (side == null) return;
        int id = PolygonProperty.DiagonalShort.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.diagonalShortFormula()));
        calculateInputs(id, new int[] {PolygonProperty.Side.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.diagonalShortFormulaWith(side)));

        // Short diagonal is side times the root built by MathUtils.createSquareRoot(3, 1).
        MathNode value = CompositeExpression.multiply(
                side,
                MathUtils.createSquareRoot(3, 1)
        );
        diagonalShort = value;

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, diagonalShort)));
        endCalculation(id);
    }

    public void computeInradius() {
        if (side == null) return;
        int id = PolygonProperty.Inradius.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.inradiusFormula()));
        calculateInputs(id, new int[] {PolygonProperty.Side.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.inradiusFormulaWith(side)));

        // Inradius is side times that same root, times 1/2, so it comes out as half the short
        // diagonal.
        MathNode value = CompositeExpression.multiply(
                side,
                CompositeExpression.multiply(
                        MathUtils.createSquareRoot(3, 1),
                        new FractionExpression(1, 2)
                )
        );
        inradius = value;

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, inradius)));
        endCalculation(id);
    }

    public void computePerimeter() {
        if (side == null) return;
        int id = PolygonProperty.Perimeter.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.perimeterFormula()));
        calculateInputs(id, new int[] {PolygonProperty.Side.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.perimeterFormulaWith(side)));

        // Perimeter is six sides, stored in the inherited inputValue, e.g. side 5 gives 30.
        MathNode value = CompositeExpression.multiply(side, new FractionExpression(6));
        inputValue = value;

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, inputValue)));
        endCalculation(id);
    }

    public void computeSideFromArea() {
        if (outputValue == null) return;
        int id = PolygonProperty.Side.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.sideFromAreaFormula()));
        calculateInputs(id, new int[] {PolygonProperty.Area.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.sideFromAreaFormulaWith(outputValue)));

        // Multiplies area by a fixed factor made of two FractionExpression terms, the second being
        // 2/9. The following line then raises that product to the power 1/2.
        side = CompositeExpression.multiply(
                outputValue,
                CompositeExpression.multiply(
                        new FractionExpression(new Fraction(3), new Fraction(1, 2)),
                        new FractionExpression(2, 9)
                )
        );
        side = CompositeExpression.power(side, new Fraction(1, 2));

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, side)));
        endCalculation(id);
    }

    public void computeSideFromDiagonalLong() {
        if (diagonalLong == null) return;
        int id = PolygonProperty.Side.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.sideFromDiagonalLongFormula()));
        calculateInputs(id, new int[] {PolygonProperty.DiagonalLong.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.sideFromDiagonalLongFormulaWith(diagonalLong)));

        // Halves the long diagonal, e.g. 10 gives side 5, which inverts computeDiagonalLong.
        side = CompositeExpression.multiply(diagonalLong, new FractionExpression(1, 2));

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, side)));
        endCalculation(id);
    }

    public void computeSideFromDiagonalShort() {
        if (diagonalShort == null) return;
        int id = PolygonProperty.Side.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.sideFromDiagonalShortFormula()));
        calculateInputs(id, new int[] {PolygonProperty.DiagonalShort.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.sideFromDiagonalShortFormulaWith(diagonalShort)));

        // Scales the short diagonal by a fixed factor whose second term is 1/3.
        side = CompositeExpression.multiply(
                diagonalShort,
                CompositeExpression.multiply(
                        new FractionExpression(new Fraction(3), new Fraction(1, 2)),
                        new FractionExpression(1, 3)
                )
        );

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, side)));
        endCalculation(id);
    }

    public void computeSideFromInradius() {
        if (inradius == null) return;
        int id = PolygonProperty.Side.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.sideFromInradiusFormula()));
        calculateInputs(id, new int[] {PolygonProperty.Inradius.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.sideFromInradiusFormulaWith(inradius)));

        // Scales the inradius by a fixed factor whose second term is 2/3.
        side = CompositeExpression.multiply(
                inradius,
                CompositeExpression.multiply(
                        new FractionExpression(new Fraction(3), new Fraction(1, 2)),
                        new FractionExpression(2, 3)
                )
        );

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, side)));
        endCalculation(id);
    }

    public void computeSideFromPerimeter() {
        if (inputValue == null) return;
        int id = PolygonProperty.Side.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.sideFromPerimeterFormula()));
        calculateInputs(id, new int[] {PolygonProperty.Perimeter.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.sideFromPerimeterFormulaWith(inputValue)));

        // Divides perimeter by six, e.g. 30 gives side 5, which inverts computePerimeter.
        MathNode value = CompositeExpression.multiply(inputValue, new FractionExpression(1, 6));
        side = value;

        getCalculations(id).addItem(new MathLine(formulas.equationFor(id, side)));
        endCalculation(id);
    }

    @Override
    public void resetSheets() {
        for (Object id : outputIds) {
            int cellId = (int) id;
            PolygonProperty var = PolygonProperty.values()[cellId];
            switch (var) {
                case Side:
                    side = null;
                    break;
                case Area:
                    outputValue = null;
                    break;
                case Perimeter:
                    inputValue = null;
                    break;
                case DiagonalLong:
                    diagonalLong = null;
                    break;
                case DiagonalShort:
                    diagonalShort = null;
                    break;
                case Inradius:
                    inradius = null;
                    break;
                case Circumradius:
                    circumradius = null;
                    break;
            }
        }
        super.resetSheets();
    }

    public MathNode getCircumradius() {
        return circumradius;
    }

    @Override
    public String getTitle() {
        return Messages.get("Sześciokąt foremny");
    }

    public MathNode getDiagonalLong() {
        return diagonalLong;
    }

    public MathNode getDiagonalShort() {
        return diagonalShort;
    }

    @Override
    public MathNode getCellValue(int id) {
        PolygonProperty var = PolygonProperty.values()[id];
        switch (var) {
            case Side:
                return getSide();
            case Area:
                return getPivot();
            case Perimeter:
                return getStart();
            case DiagonalLong:
                return getDiagonalLong();
            case DiagonalShort:
                return getDiagonalShort();
            case Inradius:
                return getInradius();
            case Circumradius:
                return getCircumradius();
        }
        return null;
    }

    public RegularHexagonFormulas getFormulas() {
        return formulas;
    }

    public MathNode getInradius() {
        return inradius;
    }

    public RegularHexagon(ArgumentTable argTable) {
        this(argTable, RegularHexagonFormulas.createLabels());
    }

    /**
     * Stores the table and labels in the inherited cellTable and names, and builds formulas from
     * the same pair so formula lines use these labels.
     */
    public RegularHexagon(ArgumentTable argTable, LinkedHashMap labels) {
        cellTable = argTable;
        names = labels;
        formulas = new RegularHexagonFormulas(argTable, labels);
    }
}
