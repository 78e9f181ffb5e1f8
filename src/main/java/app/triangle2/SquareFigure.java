/*
 * Solves a square from one known quantity among side, diagonal, area, perimeter, inradius and
 * circumradius, and records each derivation step for display. evaluate checks an entered value
 * through processCell and evaluateCell, then stores it through a setter that passes the old and
 * new node to updateValue. recalculate picks the first entered quantity in a fixed priority order
 * and derives the others from it. Area and perimeter are kept in the inherited outputValue and
 * inputValue fields, the other four in their own fields, and getCellValue, setCell and resetSheets
 * map quantity indexes onto that storage. The direct compute methods wrap their work in
 * beginCalculation and endCalculation and append the general formula, the substituted formula and
 * the result, while the compound ones first fill in a missing side.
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

public class SquareFigure extends AbstractFormula {
    /**
     * Each of these four fields stays null until it is entered or derived; the compute methods
     * test for null to decide whether they can run or must derive an intermediate first.
     */
    private MathNode side;
    private MathNode diagonal;
    private MathNode inradius;
    private MathNode circumradius;
    /**
     * Built from the same cell table and label map as the figure, it supplies the general and
     * substituted formula lines used in calculations and in getFlaggedList.
     */
    private SquareFormulas formulas;

    /**
     * Uses the default table and labels from SquareFormulas.
     */
    public SquareFigure() {
        this(SquareFormulas.buildTable());
    }

    public SquareFigure(ArgumentTable cellTable) {
        this(cellTable, SquareFormulas.labels());
    }

    /**
     * cellTable and names are inherited fields; the formulas object gets the same table and map,
     * so its lines use the same labels as the cells.
     */
    public SquareFigure(ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;
        this.formulas = new SquareFormulas(cellTable, names);
    }

    public MathNode getDiagonal() {
        return this.diagonal;
    }

    public SquareFormulas getFormulas() {
        return this.formulas;
    }

    /**
     * The index is mapped onto SquareQuantity, so an out-of-range index throws
     * ArrayIndexOutOfBoundsException. A non-null value is refreshed and checked by processCell,
     * and any error returns those diagnostics without storing it; a null value skips the check and
     * goes straight to the setter, which clears that quantity. Area and perimeter go through
     * setCenter and setOrigin because they live in the inherited fields. Success returns null
     * rather than an empty Diagnostics.
     */
    @Override
    public Diagnostics evaluate(int sq, MathNode ma) {
        SquareQuantity r = SquareQuantity.values()[sq];
        if (this.isValidLink(ma)) {
            this.refreshCell(sq);
            Diagnostics ex = this.processCell(sq, ma);
            if (ex.hasErrors()) {
                return ex;
            }
        }
        switch (r) {
            case Side: {
                this.setSide(ma);
                break;
            }
            case Diagonal: {
                this.setDiagonal(ma);
                break;
            }
            case Area: {
                this.setCenter(ma);
                break;
            }
            case Perimeter: {
                this.setOrigin(ma);
                break;
            }
            case Inradius: {
                this.setInradius(ma);
                break;
            }
            case Circumradius: {
                this.setCircumradius(ma);
                break;
            }
        }
        return null;
    }

    public MathNode getInradius() {
        return this.inradius;
    }

    /**
     * Writes straight into the slot for the given quantity without calling updateValue, unlike the
     * public setters; computeRadius and computeSideFromRadius use it to store a derived result by
     * index.
     */
    @Override
    public void setCell(int sq, MathNode ma) {
        SquareQuantity r = SquareQuantity.values()[sq];
        switch (r) {
            case Area: {
                this.outputValue = ma;
                break;
            }
            case Diagonal: {
                this.diagonal = ma;
                break;
            }
            case Perimeter: {
                this.inputValue = ma;
                break;
            }
            case Inradius: {
                this.inradius = ma;
                break;
            }
            case Circumradius: {
                this.circumradius = ma;
                break;
            }
            case Side: {
                this.side = ma;
                break;
            }
        }
    }

    public MathNode getSide() {
        return this.side;
    }

    @Override
    public boolean allowsConstants() {
        return true;
    }

    /**
     * Each setter keeps the previous node so updateValue receives both the new and the old value
     * for that quantity index.
     */
    public void setCircumradius(MathNode ma) {
        MathNode mu = this.circumradius;
        this.circumradius = ma;
        this.updateValue(SquareQuantity.Circumradius.ordinal(), this.circumradius, mu);
    }

    public void setDiagonal(MathNode ma) {
        MathNode mu = this.diagonal;
        this.diagonal = ma;
        this.updateValue(SquareQuantity.Diagonal.ordinal(), this.diagonal, mu);
    }

    public void setInradius(MathNode ma) {
        MathNode mu = this.inradius;
        this.inradius = ma;
        this.updateValue(SquareQuantity.Inradius.ordinal(), this.inradius, mu);
    }

    public void setSide(MathNode ma) {
        MathNode mu = this.side;
        this.side = ma;
        this.updateValue(SquareQuantity.Side.ordinal(), this.side, mu);
    }

    /**
     * Any non-null node counts as a value worth validating; evaluate uses this to decide whether
     * processCell runs.
     */
    @Override
    protected boolean isValidLink(MathNode ma) {
        return ma != null;
    }

    /**
     * Perimeter is stored in inputValue by the inherited setOrigin, so the old value must be read
     * before the super call overwrites it.
     */
    @Override
    public void setOrigin(MathNode ma) {
        MathNode mu = this.inputValue;
        super.setOrigin(ma);
        this.updateValue(SquareQuantity.Perimeter.ordinal(), this.inputValue, mu);
    }

    /**
     * Only the first entered quantity in the order side, diagonal, area, perimeter, inradius,
     * circumradius drives the solve; other entered ones do not choose a branch. Each quantity is
     * marked as an output just before its compute method runs. With only perimeter 12 entered, the
     * side becomes 3, the diagonal 3√2, the area 9, the inradius 3/2 and the circumradius 3√2/2.
     */
    @Override
    protected void recalculate() {
        this.onInit();
        if (this.inputIds.contains(SquareQuantity.Side.ordinal())) {
            this.markOutput(SquareQuantity.Diagonal.ordinal());
            this.computeDiagonalFromSide();
            this.markOutput(SquareQuantity.Area.ordinal());
            this.computeAreaFromSide();
            this.markOutput(SquareQuantity.Perimeter.ordinal());
            this.computePerimeterFromSide();
            // The radii come last because computeRadius reads the side and the diagonal already
            // derived above.
            this.markOutput(SquareQuantity.Inradius.ordinal());
            this.computeRadius(SquareQuantity.Inradius);
            this.markOutput(SquareQuantity.Circumradius.ordinal());
            this.computeRadius(SquareQuantity.Circumradius);
        } else if (this.inputIds.contains(SquareQuantity.Diagonal.ordinal())) {
            this.markOutput(SquareQuantity.Side.ordinal());
            this.computeSideFromDiagonal();
            this.markOutput(SquareQuantity.Area.ordinal());
            this.computeAreaFromDiagonal();
            this.markOutput(SquareQuantity.Perimeter.ordinal());
            this.computePerimeterFromDiagonal();
            this.markOutput(SquareQuantity.Inradius.ordinal());
            this.computeRadius(SquareQuantity.Inradius);
            this.markOutput(SquareQuantity.Circumradius.ordinal());
            this.computeRadius(SquareQuantity.Circumradius);
        } else if (this.inputIds.contains(SquareQuantity.Area.ordinal())) {
            this.markOutput(SquareQuantity.Diagonal.ordinal());
            this.computeDiagonalFromArea();
            this.markOutput(SquareQuantity.Side.ordinal());
            this.computeSideFromArea();
            this.markOutput(SquareQuantity.Perimeter.ordinal());
            this.computePerimeterFromArea();
            this.markOutput(SquareQuantity.Inradius.ordinal());
            this.computeRadius(SquareQuantity.Inradius);
            this.markOutput(SquareQuantity.Circumradius.ordinal());
            this.computeRadius(SquareQuantity.Circumradius);
        } else if (this.inputIds.contains(SquareQuantity.Perimeter.ordinal())) {
            this.markOutput(SquareQuantity.Side.ordinal());
            this.computeSideFromPerimeter();
            this.markOutput(SquareQuantity.Diagonal.ordinal());
            this.computeDiagonalFromPerimeter();
            this.markOutput(SquareQuantity.Area.ordinal());
            this.updateAreaFromPerimeter();
            this.markOutput(SquareQuantity.Inradius.ordinal());
            this.computeRadius(SquareQuantity.Inradius);
            this.markOutput(SquareQuantity.Circumradius.ordinal());
            this.computeRadius(SquareQuantity.Circumradius);
        } else if (this.inputIds.contains(SquareQuantity.Inradius.ordinal())) {
            this.markOutput(SquareQuantity.Side.ordinal());
            this.computeSideFromRadius(SquareQuantity.Side);
            this.markOutput(SquareQuantity.Diagonal.ordinal());
            this.computeDiagonalFromSide();
            this.markOutput(SquareQuantity.Perimeter.ordinal());
            this.computePerimeterFromSide();
            this.markOutput(SquareQuantity.Area.ordinal());
            this.computeAreaFromSide();
            this.markOutput(SquareQuantity.Circumradius.ordinal());
            this.computeRadius(SquareQuantity.Circumradius);
        } else if (this.inputIds.contains(SquareQuantity.Circumradius.ordinal())) {
            this.markOutput(SquareQuantity.Diagonal.ordinal());
            this.computeSideFromRadius(SquareQuantity.Diagonal);
            this.markOutput(SquareQuantity.Side.ordinal());
            this.computeSideFromDiagonal();
            this.markOutput(SquareQuantity.Perimeter.ordinal());
            this.computePerimeterFromSide();
            this.markOutput(SquareQuantity.Area.ordinal());
            this.computeAreaFromSide();
            this.markOutput(SquareQuantity.Inradius.ordinal());
            this.computeRadius(SquareQuantity.Inradius);
        }
    }

    /**
     * Nulls the four fields this class owns, then lets the superclass clear the state it holds.
     */
    @Override
    public void clear() {
        this.side = null;
        this.diagonal = null;
        this.inradius = null;
        this.circumradius = null;
        super.clear();
    }

    /**
     * Builds diagnostics for cell n from its tokens and a Range seeded with the node's numeric
     * value. An undefined expression is only checked for being positive; otherwise an overflowing
     * or non-positive value adds the invalid-value error and returns at once. Whatever passes is
     * handed with its bounds to validateRange.
     */
    @Override
    protected Diagnostics evaluateCell(int n, MathNode ma) {
        Diagnostics ex = new Diagnostics(n, this.cellTable.getTokens(n));
        Range ra = new Range(ma.getValue());
        if (CompositeExpression.isUndefinedExpr(ma)) {
            if (!ExprUtils.isPositive(ma)) {
                ex.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
            }
            return ex;
        }
        if (MathUtils.isOverflow(ra.getValue())) {
            ex.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
            return ex;
        }
        if (!ExprUtils.isPositive(ma)) {
            ex.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
            return ex;
        }
        // A numeric value at or below zero gives the range a set lower bound of 0 before
        // validation.
        if (ra.getValue() <= 0.0) {
            ra.setLowerBound(0.0);
            ra.setLowerSet(true);
        }
        this.validateRange(ex, ra.getLowerBound(), ra.isLowerSet(), ra.getUpperBound(), ra.isUpperSet());
        return ex;
    }

    /**
     * Returns four titled groups of general formulas: the basic ones for area, perimeter and
     * diagonal from the side; the inscribed circle's radius with the half formula keyed by side;
     * the circumscribed circle's radius with the half formula keyed by diagonal; and supplementary
     * formulas from diagonal, perimeter and area.
     */
    @Override
    public ArrayList getFlaggedList() {
        ArrayList<LineList> lst = new ArrayList<>();
        LineList list = new LineList();
        list.setTitle(Messages.get("Wzory podstawowe"));
        list.append(new MathLine(this.formulas.areaBySideFormula()));
        list.append(new MathLine(this.formulas.perimeterBySideFormula()));
        list.append(new MathLine(this.formulas.diagonalBySideFormula()));
        lst.add(list);
        LineList itemIn = new LineList();
        itemIn.setTitle(Messages.get("Okr\u0105g wpisany"));
        itemIn.append(new MathLine(this.formulas.radiusFormula(SquareQuantity.Inradius.ordinal())));
        itemIn.append(new MathLine(this.formulas.halfFormula(SquareQuantity.Side.ordinal())));
        lst.add(itemIn);
        LineList itemOut = new LineList();
        itemOut.setTitle(Messages.get("Okr\u0105g opisany"));
        itemOut.append(new MathLine(this.formulas.radiusFormula(SquareQuantity.Circumradius.ordinal())));
        itemOut.append(new MathLine(this.formulas.halfFormula(SquareQuantity.Diagonal.ordinal())));
        lst.add(itemOut);
        LineList mis = new LineList();
        mis.setTitle(Messages.get("Wzory uzupe\u0142niaj\u0105ce"));
        mis.append(new MathLine(this.formulas.areaByDiagonalFormula()));
        mis.append(new MathLine(this.formulas.sideByDiagonalFormula()));
        mis.append(new MathLine(this.formulas.sideByPerimeterFormula()));
        mis.append(new MathLine(this.formulas.sideByAreaFormula()));
        lst.add(mis);
        return lst;
    }

    /**
     * Area is half the squared diagonal: diagonal 4 gives 16 × 1/2 = 8. Nothing happens while the
     * diagonal is null, and calculateInputs records the diagonal as this step's input.
     */
    public void computeAreaFromDiagonal() {
        if (this.diagonal != null) {
            int i = SquareQuantity.Area.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.areaByDiagonalFormula()));
            this.calculateInputs(i, new int[]{SquareQuantity.Diagonal.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.areaByDiagonalFormulaWith(this.diagonal)));
            this.outputValue = CompositeExpression.multiplyNodes(CompositeExpression.powerNodes(this.diagonal, new Fraction(2L)), new FractionExpression(new Fraction(1L, 2L)));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Area.ordinal(), this.outputValue)));
            this.endCalculation(i);
        }
    }

    /**
     * Opens an Area calculation and fills in only what is missing: the side from the perimeter,
     * then the area from the side if no area is stored yet. An area already present is left as it
     * is; perimeter 20 with nothing else gives side 5 and area 25.
     */
    public void updateAreaFromPerimeter() {
        if (this.inputValue != null) {
            int i = SquareQuantity.Area.ordinal();
            this.beginCalculation(i);
            if (this.side == null) {
                this.computeSideFromPerimeter();
            }
            if (this.outputValue == null) {
                this.computeAreaFromSide();
            }
            this.endCalculation(i);
        }
    }

    /**
     * Area lives in the inherited outputValue set by setCenter; the old value is read before the
     * super call so updateValue gets both.
     */
    @Override
    public void setCenter(MathNode ma) {
        MathNode mu = this.outputValue;
        super.setCenter(ma);
        this.updateValue(SquareQuantity.Area.ordinal(), this.outputValue, mu);
    }

    /**
     * Area is the side squared, so side 3 gives 9.
     */
    public void computeAreaFromSide() {
        if (this.side != null) {
            int i = SquareQuantity.Area.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.areaBySideFormula()));
            this.calculateInputs(i, new int[]{SquareQuantity.Side.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.areaBySideFormulaWith(this.side)));
            this.outputValue = CompositeExpression.powerNodes(this.side, new Fraction(2L));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Area.ordinal(), this.outputValue)));
            this.endCalculation(i);
        }
    }

    /**
     * Works through the side: area 16 with no side gives side 4 and then diagonal 4√2. A side or
     * diagonal that already exists is reused instead of being recomputed.
     */
    public void computeDiagonalFromArea() {
        if (this.outputValue != null) {
            int i = SquareQuantity.Diagonal.ordinal();
            this.beginCalculation(i);
            if (this.side == null) {
                this.computeSideFromArea();
            }
            if (this.diagonal == null) {
                this.computeDiagonalFromSide();
            }
            this.endCalculation(i);
        }
    }

    /**
     * Takes the same route through the side: perimeter 8 gives side 2 and diagonal 2√2, and any
     * step whose result already exists is skipped.
     */
    public void computeDiagonalFromPerimeter() {
        if (this.inputValue != null) {
            int i = SquareQuantity.Diagonal.ordinal();
            this.beginCalculation(i);
            if (this.side == null) {
                this.computeSideFromPerimeter();
            }
            if (this.diagonal == null) {
                this.computeDiagonalFromSide();
            }
            this.endCalculation(i);
        }
    }

    /**
     * The diagonal is the side times the square root of two, so side 3 gives 3√2.
     */
    public void computeDiagonalFromSide() {
        if (this.side != null) {
            int i = SquareQuantity.Diagonal.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.diagonalBySideFormula()));
            this.calculateInputs(i, new int[]{SquareQuantity.Side.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.diagonalBySideFormulaWith(this.side)));
            this.diagonal = CompositeExpression.multiplyNodes(this.side, MathUtils.createSquareRoot(2L, 1L));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Diagonal.ordinal(), this.diagonal)));
            this.endCalculation(i);
        }
    }

    /**
     * Records the perimeter-by-side formula, derives the side from the diagonal only if it is
     * missing, then sets the perimeter to four sides; diagonal 2√2 gives side 2 and perimeter 8.
     */
    public void computePerimeterFromDiagonal() {
        if (this.diagonal != null) {
            int i = SquareQuantity.Perimeter.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.perimeterBySideFormula()));
            if (this.side == null) {
                this.computeSideFromDiagonal();
            }
            this.calculateInputs(i, new int[]{SquareQuantity.Side.ordinal()});
            this.inputValue = CompositeExpression.multiplyNodes(this.side, new FractionExpression(4L));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Perimeter.ordinal(), this.inputValue)));
            this.endCalculation(i);
        }
    }

    /**
     * Area 9 gives side 3, computed only if the side is null, and perimeter 12.
     */
    public void computePerimeterFromArea() {
        if (this.outputValue != null) {
            int i = SquareQuantity.Perimeter.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.perimeterBySideFormula()));
            if (this.side == null) {
                this.computeSideFromArea();
            }
            this.calculateInputs(i, new int[]{SquareQuantity.Side.ordinal()});
            this.inputValue = CompositeExpression.multiplyNodes(this.side, new FractionExpression(4L));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Perimeter.ordinal(), this.inputValue)));
            this.endCalculation(i);
        }
    }

    /**
     * The perimeter is four sides, so side 2.5 gives 10.
     */
    public void computePerimeterFromSide() {
        if (this.side != null) {
            int i = SquareQuantity.Perimeter.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.perimeterBySideFormula()));
            this.calculateInputs(i, new int[]{SquareQuantity.Side.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.perimeterBySideFormulaWith(this.side)));
            this.inputValue = CompositeExpression.multiplyNodes(this.side, new FractionExpression(4L));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Perimeter.ordinal(), this.inputValue)));
            this.endCalculation(i);
        }
    }

    // The inscribed radius is half the side, the circumscribed radius half the diagonal.
    public void computeRadius(SquareQuantity radius) {
        // The inradius reads the side and the circumradius reads the diagonal through
        // getCellValue, so nothing happens until that source is set.
        SquareQuantity sq = radius == SquareQuantity.Inradius ? SquareQuantity.Side : SquareQuantity.Diagonal;
        MathNode ma = this.getCellValue(sq.ordinal());
        if (ma != null) {
            int i = radius.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.radiusFormula(i)));
            this.calculateInputs(i, new int[]{sq.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.radiusFormulaWith(i, ma)));
            MathNode mu = CompositeExpression.multiplyNodes(ma, new FractionExpression(1L, 2L));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(i, mu)));
            // The half is stored by index through setCell without updateValue; side 6 gives
            // inradius 3, and diagonal 6√2 gives circumradius 3√2.
            this.setCell(i, mu);
            this.endCalculation(i);
        }
    }

    /**
     * Nulls every quantity listed in outputIds so the null checks in the compute methods treat it
     * as missing, then lets the superclass reset its own state; quantities not in that list are
     * not touched here.
     */
    @Override
    public void resetSheets() {
        for (int i : (ArrayList<Integer>) this.outputIds) {
            SquareQuantity r = SquareQuantity.values()[i];
            switch (r) {
                case Area: {
                    this.outputValue = null;
                    break;
                }
                case Diagonal: {
                    this.diagonal = null;
                    break;
                }
                case Side: {
                    this.side = null;
                    break;
                }
                case Perimeter: {
                    this.inputValue = null;
                    break;
                }
                case Inradius: {
                    this.inradius = null;
                    break;
                }
                case Circumradius: {
                    this.circumradius = null;
                    break;
                }
            }
        }
        super.resetSheets();
    }

    // The side (or diagonal) is twice the inscribed (or circumscribed) radius.
    public void computeSideFromRadius(SquareQuantity side) {
        // The side is built from the inradius and the diagonal from the circumradius; circumradius
        // 5 gives diagonal 10.
        SquareQuantity rad = side == SquareQuantity.Side ? SquareQuantity.Inradius : SquareQuantity.Circumradius;
        MathNode ma = this.getCellValue(rad.ordinal());
        if (ma != null) {
            int i = side.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.halfFormula(i)));
            this.calculateInputs(i, new int[]{rad.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.halfFormulaWith(i, ma)));
            MathNode mu = CompositeExpression.multiplyNodes(ma, new FractionExpression(2L));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(i, mu)));
            this.setCell(i, mu);
            this.endCalculation(i);
        }
    }

    @Override
    public String getTitle() {
        return Messages.get("Kwadrat");
    }

    /**
     * The side is the area raised to 1/2, so area 9 gives 3. It overwrites any existing side,
     * unlike the compound methods, which compute the side only when it is null.
     */
    public void computeSideFromArea() {
        if (this.outputValue != null) {
            int i = SquareQuantity.Side.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.sideByAreaFormula()));
            this.calculateInputs(i, new int[]{SquareQuantity.Area.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.sideByAreaFormulaWith(this.outputValue)));
            this.side = CompositeExpression.powerNodes(this.outputValue, new Fraction(1L, 2L));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Side.ordinal(), this.side)));
            this.endCalculation(i);
        }
    }

    /**
     * Multiplies the diagonal by a single product term of 1/2 and the square root of two, so
     * diagonal 4 gives 2√2.
     */
    public void computeSideFromDiagonal() {
        if (this.diagonal != null) {
            int i = SquareQuantity.Side.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.sideByDiagonalFormula()));
            this.calculateInputs(i, new int[]{SquareQuantity.Diagonal.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.sideByDiagonalFormulaWith(this.diagonal)));
            CompositeExpression cx = new CompositeExpression(new FractionExpression(new Fraction(1L, 2L)), CompositeExpression.Operator.Multiplication);
            cx.addTerm(MathUtils.createSquareRoot(2L, 1L));
            this.side = CompositeExpression.multiplyNodes(this.diagonal, cx);
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Side.ordinal(), this.side)));
            this.endCalculation(i);
        }
    }

    /**
     * Maps each index to storage in the same way as setCell: area comes from outputValue and
     * perimeter from inputValue through their inherited getters.
     */
    @Override
    public MathNode getCellValue(int i) {
        SquareQuantity r = SquareQuantity.values()[i];
        switch (r) {
            case Side: {
                return this.getSide();
            }
            case Diagonal: {
                return this.getDiagonal();
            }
            case Area: {
                return this.getOutputValue();
            }
            case Perimeter: {
                return this.getInputValue();
            }
            case Inradius: {
                return this.getInradius();
            }
            case Circumradius: {
                return this.getCircumradius();
            }
        }
        return null;
    }

    /**
     * The side is a quarter of the perimeter, so perimeter 12 gives 3.
     */
    public void computeSideFromPerimeter() {
        if (this.inputValue != null) {
            int i = SquareQuantity.Side.ordinal();
            this.beginCalculation(i);
            this.getCalculations(i).addItem(new MathLine(this.formulas.sideByPerimeterFormula()));
            this.calculateInputs(i, new int[]{SquareQuantity.Perimeter.ordinal()});
            this.getCalculations(i).addItem(new MathLine(this.formulas.sideByPerimeterFormulaWith(this.inputValue)));
            this.side = CompositeExpression.multiplyNodes(this.inputValue, new FractionExpression(new Fraction(1L, 4L)));
            this.getCalculations(i).addItem(new MathLine(this.formulas.formatStep(SquareQuantity.Side.ordinal(), this.side)));
            this.endCalculation(i);
        }
    }

    /**
     * Stays null until the value is entered or written by computeRadius.
     */
    public MathNode getCircumradius() {
        return this.circumradius;
    }
}
