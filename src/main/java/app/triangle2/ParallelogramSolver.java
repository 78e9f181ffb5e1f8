/*
 * Solves a parallelogram from whichever of its eleven cells are typed, writing each derived value
 * with its formula steps. evaluate checks a typed value with evaluateCell, stores it with setCell
 * and passes the old and new values to updateValue. recalculate first empties every cell that is
 * not an input, then repeats passes of needs/derive rules until a pass fires none. derive writes
 * the calculation lines through the inherited calculation methods and stores the result with
 * setCell, so later rules read it in the same pass. The helper methods build symbolic expression
 * nodes; the two arcsin rules give numeric angles.
 */
package app.triangle2;

import static app.triangle2.QuadrilateralProperty2.*;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FormatState;
import i18n.Messages;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.TrigFunction;

/**
 * Solver for a parallelogram (ShapeType.Parallelogram): sides a and b, the heights h onto a and h₂
 * onto b, area, perimeter, the longer diagonal d₁ and the shorter d₂, the angles α and β and the
 * angle γ between the diagonals, keyed by QuadrilateralProperty2 and written with the steps of
 * ParallelogramFormulas3. Area is held in the inherited outputValue and perimeter in the inherited
 * inputValue. Each pass of recalculate derives every quantity whose inputs are known, until a pass
 * derives nothing new.
 */
public class ParallelogramSolver extends AbstractFormula {
    /**
     * Each field holds one cell's value and is null while that cell is unknown; needs treats null
     * as unknown.
     */
    private MathNode sideA;
    private MathNode sideB;
    private MathNode heightA;
    private MathNode heightB;
    private MathNode diagonal1;
    private MathNode diagonal2;
    private MathNode alpha;
    private MathNode beta;
    private MathNode gamma;
    /**
     * Built on the same table and names as the solver, so its steps use the cell symbols the
     * screen shows.
     */
    private ParallelogramFormulas3 formulas;

    public ParallelogramSolver() {
        this(ParallelogramFormulas3.buildSymbolTable());
    }

    public ParallelogramSolver(ArgumentTable cellTable) {
        this(cellTable, ParallelogramFormulas3.buildLabels());
    }

    public ParallelogramSolver(ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;
        this.formulas = new ParallelogramFormulas3(cellTable, names);
    }

    /**
     * A value that fails the link check skips validation and is stored directly. A value that
     * passes is stored only if processCell reports no errors; otherwise the diagnostics are
     * returned and the cell is left unchanged. The method returns null once a value is stored.
     */
    @Override
    public Diagnostics evaluate(int id, MathNode value) {
        if (isValidLink(value)) {
            refreshCell(id);
            Diagnostics diagnostics = processCell(id, value);
            if (diagnostics.hasErrors()) {
                return diagnostics;
            }
        }
        // The previous value is read before setCell overwrites it, so updateValue receives both
        // the old and the new value.
        MathNode previous = getCellValue(id);
        setCell(id, value);
        updateValue(id, value, previous);
        return null;
    }

    @Override
    public void setCell(int id, MathNode value) {
        // The ordinal indexes values(), so an id outside the enum throws; constants not listed
        // here are ignored.
        switch (QuadrilateralProperty2.values()[id]) {
            case SideA: sideA = value; break;
            case SideB: sideB = value; break;
            case HeightA: heightA = value; break;
            case HeightB: heightB = value; break;
            case Area: outputValue = value; break;
            case Perimeter: inputValue = value; break;
            case Diagonal1: diagonal1 = value; break;
            case Diagonal2: diagonal2 = value; break;
            case Alpha: alpha = value; break;
            case Beta: beta = value; break;
            case Gamma: gamma = value; break;
        }
    }

    @Override
    public MathNode getCellValue(int id) {
        switch (QuadrilateralProperty2.values()[id]) {
            case SideA: return sideA;
            case SideB: return sideB;
            case HeightA: return heightA;
            case HeightB: return heightB;
            case Area: return outputValue;
            case Perimeter: return inputValue;
            case Diagonal1: return diagonal1;
            case Diagonal2: return diagonal2;
            case Alpha: return alpha;
            case Beta: return beta;
            case Gamma: return gamma;
        }
        return null;
    }

    /**
     * Every measure is positive and every angle below 180.
     */
    @Override
    protected Diagnostics evaluateCell(int id, MathNode value) {
        // A bound is set on the range only when the value breaks it, so validateRange reports just
        // that bound. For example, a side of −3 gets the lower bound 0, and an angle of 200 gets
        // the upper bound 180.
        Diagnostics diagnostics = new Diagnostics(id, cellTable.getTokens(id));
        Range range = new Range(value.getValue());
        if (MathUtils.isOverflow(range.getValue())) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
            return diagnostics;
        }
        if (range.getValue() <= 0d) {
            range.setLowerBound(0d);
            range.setLowerSet(true);
        }
        QuadrilateralProperty2 property = QuadrilateralProperty2.values()[id];
        if ((property == Alpha || property == Beta || property == Gamma) && range.getValue() >= 180d) {
            range.setUpperBound(180d);
            range.setUpperSet(true);
        }
        validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        return diagnostics;
    }

    @Override
    protected void recalculate() {
        onInit();
        // A cell dropped from the inputs (a refused value, cleared only after this pass) feeds nothing.
        for (QuadrilateralProperty2 property : QuadrilateralProperty2.values()) {
            if (!inputIds.contains(property.ordinal())) {
                setCell(property.ordinal(), null);
            }
        }
        // Every rule fires only when its target is null, and derive fills that target, so each
        // pass fills at least one cell or ends the loop. The loop therefore runs at most once more
        // than there are cells.
        boolean derived = true;
        while (derived) {
            derived = false;
            // The two angles of a parallelogram are supplementary, so β = 180 − α and α = 180 − β.
            if (needs(Beta, Alpha)) {
                derived = derive(Beta, formulas.angleComplement(Beta.ordinal()), formulas.angleComplementWith(Beta.ordinal(), alpha),
                        sub(number(180), alpha), Alpha);
            }
            if (needs(Alpha, Beta)) {
                derived = derive(Alpha, formulas.angleComplement(Alpha.ordinal()), formulas.angleComplementWith(Alpha.ordinal(), beta),
                        sub(number(180), beta), Beta);
            }
            for (QuadrilateralProperty2 side : new QuadrilateralProperty2[]{SideA, SideB}) {
                QuadrilateralProperty2 other = side == SideA ? SideB : SideA;
                // HeightA is the height onto side a, and HeightB the height onto side b.
                QuadrilateralProperty2 height = side == SideA ? HeightA : HeightB;
                if (needs(side, Perimeter, other)) {
                    // x = (Obw - 2y)/2
                    derived = derive(side, formulas.sideFromPerimeter(side.ordinal()), formulas.sideFromPerimeterWith(side.ordinal(), inputValue, get(other)),
                            half(sub(inputValue, mul(number(2), get(other)))), Perimeter, other);
                }
                // Example: P = 24 and h = 4 give a side of 6.
                if (needs(side, Area, height)) {
                    // side = P/h
                    derived = derive(side, formulas.heightFromSide(side.ordinal()), formulas.heightFromSideWith(side.ordinal(), outputValue, get(height)),
                            div(outputValue, get(height)), Area, height);
                }
                // Example: with b = 3 and d₁ = d₂ = 5, a = √((25 + 25 − 18)/2) = √16 = 4.
                if (needs(side, other, Diagonal1, Diagonal2)) {
                    // x = √((d₁² + d₂² - 2y²)/2)
                    derived = derive(side, formulas.diagonalSum(side.ordinal()), formulas.diagonalSumWith(side.ordinal(), get(other), diagonal1, diagonal2),
                            sqrt(half(sub(add(square(diagonal1), square(diagonal2)), mul(number(2), square(get(other)))))),
                            other, Diagonal1, Diagonal2);
                }
            }
            // Example: a = 4 and b = 3 give Obw = 14.
            if (needs(Perimeter, SideA, SideB)) {
                // Obw = 2a + 2b
                derived = derive(Perimeter, formulas.perimeterFormula(), formulas.perimeterFormulaWith(sideA, sideB),
                        mul(number(2), add(sideA, sideB)), SideA, SideB);
            }
            // P = a·hA, and the next rule gives P = b·hB; whichever fires first fills the area,
            // and needs then blocks the other.
            if (needs(Area, SideA, HeightA)) {
                derived = derive(Area, formulas.heightFromArea(SideA.ordinal()), formulas.heightFromAreaWith(SideA.ordinal(), sideA, heightA),
                        mul(sideA, heightA), SideA, HeightA);
            }
            if (needs(Area, SideB, HeightB)) {
                derived = derive(Area, formulas.heightFromArea(SideB.ordinal()), formulas.heightFromAreaWith(SideB.ordinal(), sideB, heightB),
                        mul(sideB, heightB), SideB, HeightB);
            }
            if (needs(Area, SideA, SideB, Alpha)) {
                // P = a·b·sin α
                derived = derive(Area, formulas.sideFromArea(Alpha.ordinal()), formulas.sideFromAreaWith(Alpha.ordinal(), sideA, sideB, alpha),
                        mul(mul(sideA, sideB), trig(TrigFunction.TrigKind.Sin, alpha)), SideA, SideB, Alpha);
            }
            if (needs(Area, Diagonal1, Diagonal2, Gamma)) {
                // P = d₁·d₂·sin γ / 2
                derived = derive(Area, formulas.areaFormula(), formulas.areaFormulaWith(diagonal1, diagonal2, gamma, true),
                        half(mul(mul(diagonal1, diagonal2), trig(TrigFunction.TrigKind.Sin, gamma))), Diagonal1, Diagonal2, Gamma);
            }
            // Example: P = 24 and a = 6 give hA = 4.
            if (needs(HeightA, Area, SideA)) {
                // h = P/a
                derived = derive(HeightA, formulas.sideFromHeight(HeightA.ordinal()), formulas.sideFromHeightWith(HeightA.ordinal(), outputValue, sideA),
                        div(outputValue, sideA), Area, SideA);
            }
            if (needs(HeightB, Area, SideB)) {
                derived = derive(HeightB, formulas.sideFromHeight(HeightB.ordinal()), formulas.sideFromHeightWith(HeightB.ordinal(), outputValue, sideB),
                        div(outputValue, sideB), Area, SideB);
            }
            if (needs(Alpha, SideA, SideB, Area)) {
                // sin α = P/(a·b); α is taken as the acute angle
                derived = derive(Alpha, formulas.sideFromArea(Alpha.ordinal()), formulas.sideFromAreaWith(Alpha.ordinal(), sideA, sideB, null),
                        arcsin(div(outputValue, mul(sideA, sideB))), SideA, SideB, Area);
            }
            // Both diagonals must be unknown, and the rule fills them together from a, b and α.
            if (needs(Diagonal1, SideA, SideB, Alpha) && needs(Diagonal2, SideA, SideB, Alpha)) {
                // Law of cosines in the triangle of a, b and a diagonal: the shorter diagonal lies
                // opposite the acute angle, the longer opposite the obtuse one.
                MathNode acute = alpha.getValue() <= 90d ? alpha : sub(number(180), alpha);
                MathNode obtuse = sub(number(180), acute);
                // The value uses the acute or obtuse angle, while the displayed triangle always
                // takes its γ symbol from the α slot.
                derived = derive(Diagonal2, diagonalTriangle(Diagonal2).sideLawOfCosines(TriangleProperty.SideC.ordinal()),
                        diagonalTriangle(Diagonal2).sideLawOfCosinesWith(TriangleProperty.SideC.ordinal(), sideA, sideB, acute),
                        lawOfCosines(acute), SideA, SideB, Alpha);
                derived = derive(Diagonal1, diagonalTriangle(Diagonal1).sideLawOfCosines(TriangleProperty.SideC.ordinal()),
                        diagonalTriangle(Diagonal1).sideLawOfCosinesWith(TriangleProperty.SideC.ordinal(), sideA, sideB, obtuse),
                        lawOfCosines(obtuse), SideA, SideB, Alpha);
            }
            for (QuadrilateralProperty2 diagonal : new QuadrilateralProperty2[]{Diagonal1, Diagonal2}) {
                QuadrilateralProperty2 other = diagonal == Diagonal1 ? Diagonal2 : Diagonal1;
                // Example: a = 4, b = 3 and d₂ = √13 give d₁ = √(50 − 13) = √37.
                if (needs(diagonal, SideA, SideB, other)) {
                    // d = √(2a² + 2b² - d_other²)
                    derived = derive(diagonal, formulas.diagonalFromSides(diagonal.ordinal()),
                            formulas.diagonalFromSidesWith(diagonal.ordinal(), sideA, sideB, get(other)),
                            sqrt(sub(mul(number(2), add(square(sideA), square(sideB))), square(get(other)))), SideA, SideB, other);
                }
                if (needs(diagonal, Area, other, Gamma)) {
                    // d = 2P/(d_other·sin γ)
                    derived = derive(diagonal, formulas.diagonalFromArea(diagonal.ordinal()),
                            formulas.diagonalFromAreaWith(diagonal.ordinal(), outputValue, get(other), gamma, true),
                            div(mul(number(2), outputValue), mul(get(other), trig(TrigFunction.TrigKind.Sin, gamma))), Area, other, Gamma);
                }
            }
            // arcsin yields the angle of the sine, and the rule comment takes it as the acute one.
            if (needs(Gamma, Area, Diagonal1, Diagonal2)) {
                // sin γ = 2P/(d₁·d₂); γ is taken as the acute angle
                derived = derive(Gamma, formulas.gammaFromArea(), formulas.gammaFromAreaWith(outputValue, diagonal1, diagonal2),
                        arcsin(div(mul(number(2), outputValue), mul(diagonal1, diagonal2))), Area, Diagonal1, Diagonal2);
            }
        }
    }

    /**
     * The triangle of the sides a, b and one diagonal, its angle γ being the parallelogram's angle
     * opposite that diagonal, for the law of cosines' steps.
     */
    private TriangleFormulas4 diagonalTriangle(QuadrilateralProperty2 diagonal) {
        // The new table copies the parallelogram's slots into triangle positions, so
        // TriangleFormulas4 writes its steps with the parallelogram's symbols. Side c is the
        // chosen diagonal.
        ArgumentTable table = new ArgumentTable();
        table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getSlot(SideA.ordinal()));
        table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getSlot(SideB.ordinal()));
        table.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getSlot(diagonal.ordinal()));
        table.copyToIndex(TriangleProperty.Gamma.ordinal(), cellTable.getSlot(Alpha.ordinal()));
        return new TriangleFormulas4(table);
    }

    /**
     * √(a² + b² - 2ab·cos angle)
     */
    private MathNode lawOfCosines(MathNode angle) {
        // The formula reads the current sideA and sideB fields, so the caller checks that both are
        // known first.
        return sqrt(sub(add(square(sideA), square(sideB)),
                mul(mul(number(2), mul(sideA, sideB)), trig(TrigFunction.TrigKind.Cos, angle))));
    }

    private MathNode get(QuadrilateralProperty2 property) {
        return getCellValue(property.ordinal());
    }

    /**
     * True when the target is still unknown and every quantity it is derived from is known.
     */
    private boolean needs(QuadrilateralProperty2 target, QuadrilateralProperty2... from) {
        // With no sources given, the result depends only on whether the target is unknown.
        if (get(target) != null) {
            return false;
        }
        for (QuadrilateralProperty2 property : from) {
            if (get(property) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the formula, the data, the formula with the values put in and the result, and stores
     * the result.
     */
    private boolean derive(QuadrilateralProperty2 target, FormatState formula, FormatState substituted, MathNode value,
                           QuadrilateralProperty2... from) {
        // Steps run in this order: the formula, then the input values through calculateInputs, the
        // formula with values substituted, and the result. setCell runs before the result line so
        // that the line shows the stored value.
        int id = target.ordinal();
        int[] inputs = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            inputs[i] = from[i].ordinal();
        }
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formula));
        calculateInputs(id, inputs);
        getCalculations(id).addItem(new MathLine(substituted));
        setCell(id, value);
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, value)));
        endCalculation(id);
        // Always true, so a fired rule sets the loop's flag for another pass.
        return true;
    }

    /**
     * The trigonometric function of an angle in degrees, as an exact value where there is one.
     */
    private static MathNode trig(TrigFunction.TrigKind kind, MathNode degrees) {
        // The angle is converted to radians for the TrigFunction. A non-null negate() result is
        // used as the value; otherwise the function node itself is kept.
        MathNode function = new TrigFunction(kind, TrigFunction.degreesToRadians(degrees));
        MathNode value = function.negate();
        return value != null ? value : function;
    }

    private static MathNode arcsin(MathNode ratio) {
        // Computed from the ratio's double value, so the angle is numeric rather than symbolic; it
        // is marked editable.
        MathNode angle = FractionExpression.fromValue(MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, ratio.getValue()));
        angle.setEditable(true);
        return angle;
    }

    private static MathNode number(long value) {
        return new FractionExpression(value);
    }

    private static MathNode add(MathNode a, MathNode b) {
        return CompositeExpression.sumOf(a, b);
    }

    private static MathNode sub(MathNode a, MathNode b) {
        return CompositeExpression.subtract(a, b);
    }

    private static MathNode mul(MathNode a, MathNode b) {
        return CompositeExpression.productOf(a, b);
    }

    private static MathNode div(MathNode a, MathNode b) {
        // Both operands are cloned before they enter the quotient node, and reset runs once the
        // divisor is added.
        CompositeExpression quotient = new CompositeExpression(a.clone(), CompositeExpression.Operator.Division);
        quotient.addTerm(b.clone());
        quotient.reset();
        return quotient;
    }

    private static MathNode half(MathNode a) {
        // Multiplies by the fraction 1/2.
        return mul(a, new FractionExpression(1L, 2L));
    }

    private static MathNode square(MathNode a) {
        return CompositeExpression.powerNodes(a, new Fraction(2L));
    }

    private static MathNode sqrt(MathNode a) {
        return CompositeExpression.powerNodes(a, new Fraction(1L, 2L));
    }

    /**
     * Only the derived quantities are dropped, so typed values survive a recalculation.
     */
    @Override
    public void resetSheets() {
        // Only derived cells are emptied, and this happens before the inherited reset runs.
        for (int id : (ArrayList<Integer>) outputIds) {
            setCell(id, null);
        }
        super.resetSheets();
    }

    @Override
    public void clear() {
        // The area and perimeter live in inherited fields, which this method leaves to
        // super.clear.
        sideA = null;
        sideB = null;
        heightA = null;
        heightB = null;
        diagonal1 = null;
        diagonal2 = null;
        alpha = null;
        beta = null;
        gamma = null;
        super.clear();
    }

    @Override
    public ArrayList getFlaggedList() {
        // Two titled lists: the basic formulas (perimeter, area from each side and its height,
        // area from the sides and α, area from the diagonals) and the supplementary ones (diagonal
        // squares, supplementary angle).
        ArrayList<LineList> lists = new ArrayList<>();
        LineList basic = new LineList();
        basic.setTitle(Messages.get("Wzory podstawowe"));
        basic.append(new MathLine(formulas.perimeterFormula()));
        basic.append(new MathLine(formulas.heightFromArea(SideA.ordinal())));
        basic.append(new MathLine(formulas.heightFromArea(SideB.ordinal())));
        basic.append(new MathLine(formulas.sideFromArea(Alpha.ordinal())));
        basic.append(new MathLine(formulas.areaFormula()));
        lists.add(basic);
        LineList diagonals = new LineList();
        diagonals.setTitle(Messages.get("Wzory uzupełniające"));
        diagonals.append(new MathLine(formulas.sumOfSquaresDiagonals()));
        diagonals.append(new MathLine(formulas.angleComplement(Beta.ordinal())));
        lists.add(diagonals);
        return lists;
    }

    @Override
    public String getTitle() {
        return Messages.get("Równoległobok");
    }
}
