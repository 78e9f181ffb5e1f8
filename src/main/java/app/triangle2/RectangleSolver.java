/*
 * Solves a rectangle from any two known quantities among sides a and b, the diagonal, area,
 * perimeter and the angles Alpha and Beta, and writes each derivation as formatted step lines.
 * evaluate validates an entered value and stores it through a setter. recalculate then takes the
 * first matching pair of inputs, marks each missing quantity as an output and calls the method
 * that computes it. Each compute method brackets its lines with beginCalculation and
 * endCalculation and stores its result in a shared field. Compute methods return early when a
 * field they need is null, so the call order inside each branch decides what gets derived.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import app.formula.FormatState;
import app.math.units.TheoremKind;
import app.math.units.TheoremText;
import geometry.EquationSolver3;
import geometry.EquationVariable;
import geometry.QuadraticFunction;
import geometry.TermType;
import math.CompositeExpression;
import math.Formulas;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import math.ExprTags;
import math.TrigFunction;
import i18n.Messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Every quantity is addressed by its ParallelogramQuantity ordinal: the cell table, the
 * calculation lists, setCell, getCellValue and applyConstraints all use that same index. The area
 * lives in the inherited outputValue and the perimeter in the inherited inputValue; the other five
 * quantities have private fields.
 */
public class RectangleSolver extends AbstractFormula {

    /**
     * The current value of each quantity, or null when it is neither entered nor computed yet. The
     * compute methods read these fields directly and treat null as "not available". resetSheets
     * and clear set them back to null.
     */
    private MathNode sideA;
    private MathNode sideB;
    private MathNode diagonal;
    private MathNode alpha;
    private MathNode beta;
    /**
     * Built on first use by getFormulas and kept afterwards. Because the field is private, clear
     * and the superclass never reset it.
     */
    private TriangleFormulas2 formulas;
    /**
     * Builds the formula and step text for each quantity. Every compute method dereferences it, so
     * it must be set by the constructor before any calculation runs.
     */
    RectangleTask task;

    /**
     * Delegates to the table constructor, using the argument table that RectangleTask.buildTable
     * produces.
     */
    public RectangleSolver() {
        this(RectangleTask.buildTable());
    }

    // Maps a rectangle quantity onto the right triangle cut off by the diagonal
    private int toTriangleIndex(ParallelogramQuantity param) {
        switch (param) {
            case SideA:
                return TriangleProperty.SideA.ordinal();
            case SideB:
                return TriangleProperty.SideB.ordinal();
            case Diagonal:
                return TriangleProperty.SideC.ordinal();
            // The angle constants are swapped on purpose: the rectangle's Alpha becomes the
            // triangle's Beta and vice versa. The same swap is applied wherever param or angle is
            // passed through this method.
            case Alpha:
                return TriangleProperty.Beta.ordinal();
            case Beta:
                return TriangleProperty.Alpha.ordinal();
            // Area, Perimeter and any other constant map to -1 because the triangle has no
            // matching slot. Callers only pass sides, the diagonal and the angles.
            default:
                return -1;
        }
    }

    /**
     * Lazily builds the right-triangle formula set the first time any trigonometric or Pythagorean
     * step is needed. It copies each rectangle slot into an ArgumentTable at the matching triangle
     * index, so triangle formulas print with the rectangle's own tokens.
     */
    private TriangleFormulas2 getFormulas() {
        if (formulas == null) {
            ArgumentTable table = new ArgumentTable();
            // Each copy takes the rectangle slot by its ParallelogramQuantity ordinal and places
            // it at the triangle index from toTriangleIndex. For example, the Diagonal slot goes
            // to SideC, and Alpha goes to the triangle's Beta.
            table.copyToIndex(toTriangleIndex(ParallelogramQuantity.SideA), cellTable.getSlot(ParallelogramQuantity.SideA.ordinal()));
            table.copyToIndex(toTriangleIndex(ParallelogramQuantity.SideB), cellTable.getSlot(ParallelogramQuantity.SideB.ordinal()));
            table.copyToIndex(toTriangleIndex(ParallelogramQuantity.Diagonal), cellTable.getSlot(ParallelogramQuantity.Diagonal.ordinal()));
            table.copyToIndex(toTriangleIndex(ParallelogramQuantity.Alpha), cellTable.getSlot(ParallelogramQuantity.Alpha.ordinal()));
            table.copyToIndex(toTriangleIndex(ParallelogramQuantity.Beta), cellTable.getSlot(ParallelogramQuantity.Beta.ordinal()));
            formulas = new TriangleFormulas2(table);
        }
        return formulas;
    }

    /**
     * Appends three rewritings of the perimeter formula that lead from 2(a+b) to an expression
     * using a² + b² + 2ba, followed by the plain perimeter formula. computePerimeterFromDiagonal,
     * computeAreaFromDiagonalPerimeter and computePerimeterFromArea share these steps. The symbols
     * a and b carry the resolved tokens of SideA and SideB as aliases.
     */
    private void addSquareSumSteps(LineList list) {
        int id = ParallelogramQuantity.Perimeter.ordinal();
        Symbol a = new Symbol("a");
        a.setAliases(cellTable.getResolvedTokens(ParallelogramQuantity.SideA.ordinal()));
        Symbol b = new Symbol("b");
        b.setAliases(cellTable.getResolvedTokens(ParallelogramQuantity.SideB.ordinal()));
        MathNode sum = CompositeExpression.sum(a, b);
        // calc holds the constant 2 at term index 0. The term at index 1 is what the later
        // removeTerm(1) calls replace, so the factor 2 stays on every printed line.
        CompositeExpression calc = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Multiplication);
        calc.addTerm(sum);
        list.addItem(new MathLine(task.formatTerm(id, calc)));
        // The sum node is changed in place before it is wrapped with a 1/2 Fraction, so the second
        // line prints the same a + b node with the new range attached.
        sum.setRange(new Fraction(2));
        calc.removeTerm(1);
        calc.addTerm(new CompositeExpression(sum, new Fraction(1, 2)));
        list.addItem(new MathLine(task.formatTerm(id, calc)));
        // The expanded form is a² + b² + 2·b·a. It replaces the wrapped sum at index 1 and keeps
        // the same 1/2 wrapper, which gives the third line.
        MathNode expanded = CompositeExpression.sumOfThree(CompositeExpression.power(a, new Fraction(2)), CompositeExpression.power(b, new Fraction(2)), CompositeExpression.productOfThree(new FractionExpression(2), b, a));
        calc.removeTerm(1);
        calc.addTerm(new CompositeExpression(expanded, new Fraction(1, 2)));
        list.addItem(new MathLine(task.formatTerm(id, calc)));
        // Closes the chain with the perimeter formula from the task. The caller then adds its own
        // substitution line.
        list.addItem(new MathLine(task.perimeter()));
    }

    /**
     * Computes the diagonal from both sides and shows the steps under the Pythagorean theorem
     * hint. It returns without touching the Diagonal calculation when either side is missing. The
     * value comes from Formulas.sumOfSquares(sideA, sideB) and is stored only in the diagonal
     * field, without updateValue.
     */
    public void computeDiagonal() {
        if (sideA == null || sideB == null) {
            return;
        }
        int id = ParallelogramQuantity.Diagonal.ordinal();
        beginCalculation(id);
        TriangleFormulas2 triangle = getFormulas();
        // The general leg-squares formula is resolved against the triangle model, so it prints
        // with the rectangle's tokens for a, b and the diagonal.
        getCalculations(id).addItem(new MathLine(resolveDependencies(triangle.legSquaresEquationDefault(), triangle.getModel())));
        calculateInputs(id, new int[]{ParallelogramQuantity.SideA.ordinal(),
                ParallelogramQuantity.SideB.ordinal()});
        MathLine firstLine = getCalculations(id).getItem(0);
        LineList steps = getCalculations(id);
        // The alt label goes on item 0 of the list. That is the formula line, because it is the
        // first line this method adds; moving it below calculateInputs would change which line
        // gets the hint.
        firstLine.setAltLabel(TheoremText.buildDefaultHintText(TheoremKind.PythagoreanTheorem));
        steps.addItem(new MathLine(triangle.legSquaresEquation(sideA, sideB)));
        // This replaces any previous diagonal object instead of modifying it. Earlier step lines
        // that captured the old node are not affected.
        diagonal = Formulas.sumOfSquares(sideA, sideB);
        getCalculations(id).addItem(new MathLine(task.formatTerm(id, diagonal)));
        endCalculation(id);
    }

    /**
     * Computes the perimeter from the area and one known side: the missing side is first derived
     * from the area, then computePerimeter runs. param selects the known side. The method returns
     * early when the area or that side is null.
     */
    public void recalcPerimeter(ParallelogramQuantity param) {
        MathNode side = param == ParallelogramQuantity.SideA ? sideA : sideB;
        if (outputValue == null || side == null) {
            return;
        }
        int id = ParallelogramQuantity.Perimeter.ordinal();
        beginCalculation(id);
        // The other side is derived only when its field is still null. A side that is already
        // present, whether entered or computed earlier in this pass, is reused as it is.
        if (param == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeOtherSide(ParallelogramQuantity.SideB);
            }
        } else if (sideA == null) {
            computeOtherSide(ParallelogramQuantity.SideA);
        }
        // computePerimeter opens its own Perimeter calculation inside the one begun above. The
        // begin and end calls for the Perimeter id must stay balanced, or the outer endCalculation
        // would close the wrong level.
        computePerimeter();
        endCalculation(id);
    }

    @Override
    public Diagnostics evaluate(int id, MathNode calc) {
        ParallelogramQuantity param = ParallelogramQuantity.values()[id];
        // isValidLink is true for any non-null calc. A null value therefore skips validation but
        // still reaches the setter, which stores null and clears the quantity.
        if (isValidLink(calc)) {
            refreshCell(id);
            Diagnostics diag = processCell(id, calc);
            if (diag.hasErrors())
                return diag;
        }
        // Area and Perimeter go through the inherited setCenter and setOrigin overrides below.
        // Those overrides store the value in outputValue or inputValue and report the change
        // through updateValue.
        switch (param) {
            case SideA:
                setSideA(calc);
                break;
            case SideB:
                setSideB(calc);
                break;
            case Diagonal:
                setDiagonal(calc);
                break;
            case Area:
                setCenter(calc);
                break;
            case Perimeter:
                setOrigin(calc);
                break;
            case Alpha:
                setAlpha(calc);
                break;
            case Beta:
                setBeta(calc);
                break;
        }
        // Null is returned both when the value was stored and when calc was null. Only error
        // diagnostics are ever returned.
        return null;
    }

    /**
     * Computes the perimeter from the diagonal d and the area S as 2·(d² + 2·S)^(1/2). It shows
     * the derivation through the square-of-sum steps first. It returns without output when either
     * value is null.
     */
    public void computePerimeterFromDiagonal() {
        if (diagonal == null || outputValue == null) {
            return;
        }
        int id = ParallelogramQuantity.Perimeter.ordinal();
        beginCalculation(id);
        MathLine formulaLine = new MathLine(task.perimeter());
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Area.ordinal(),
                ParallelogramQuantity.Diagonal.ordinal()});
        LineList list = getCalculations(id);
        // The square-of-sum lines explain why d² + 2S can replace (a+b)²: d² equals a² + b² and 2S
        // equals 2ab.
        addSquareSumSteps(list);
        MathLine substitutionLine = new MathLine(task.perimeterWith(diagonal, outputValue));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        // Worked example: d = 5 and S = 12 give a radicand of 25 + 24 = 49. Its power 1/2 is 7,
        // and doubling gives 14, the perimeter of a 3 × 4 rectangle.
        MathNode radicand = CompositeExpression.sum(CompositeExpression.power(diagonal, new Fraction(2)),
                CompositeExpression.product(new FractionExpression(2), outputValue));
        MathNode perimeter = CompositeExpression.product(new FractionExpression(2),
                CompositeExpression.power(radicand, new Fraction(1, 2)));
        // setCell stores the perimeter in inputValue without calling updateValue, unlike
        // setOrigin. solveFromPerimeterAndArea can read it later in the same recalculate pass.
        setCell(id, perimeter);
        getCalculations(id).addItem(new MathLine(task.formatTerm(id, perimeter)));
        endCalculation(id);
    }

    @Override
    public void setCell(int id, MathNode calc) {
        ParallelogramQuantity param = ParallelogramQuantity.values()[id];
        switch (param) {
            case SideA:
                sideA = calc;
                break;
            case SideB:
                sideB = calc;
                break;
            case Diagonal:
                diagonal = calc;
                break;
            // Area and Perimeter map to the inherited outputValue and inputValue. Every other
            // method in this class reads area and perimeter from those two fields.
            case Area:
                outputValue = calc;
                break;
            case Perimeter:
                inputValue = calc;
                break;
            case Alpha:
                alpha = calc;
                break;
            case Beta:
                beta = calc;
                break;
        }
    }

    /**
     * Computes the perimeter from the diagonal and one known side. The other side is derived
     * through the Pythagorean difference, then computePerimeter runs. param chooses which side is
     * known; the method does nothing when the diagonal or that side is null.
     */
    public void recalcPerimeterFromDiagonal(ParallelogramQuantity param) {
        MathNode side = param == ParallelogramQuantity.SideA ? sideA : sideB;
        if (diagonal == null || side == null) {
            return;
        }
        int id = ParallelogramQuantity.Perimeter.ordinal();
        beginCalculation(id);
        if (param == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeSideFromDiagonal(ParallelogramQuantity.SideB);
            }
        } else if (sideA == null) {
            computeSideFromDiagonal(ParallelogramQuantity.SideA);
        }
        computePerimeter();
        endCalculation(id);
    }

    /**
     * Computes the perimeter from one side and one angle. The parameter named angle carries the
     * known side (SideA or SideB), and param carries the angle (Alpha or Beta). A missing second
     * side is derived with computeTrigSide before computePerimeter runs.
     */
    public void recalcPerimeterFromAngle(ParallelogramQuantity angle, ParallelogramQuantity param) {
        MathNode side = angle == ParallelogramQuantity.SideA ? sideA : sideB;
        MathNode angleValue = param == ParallelogramQuantity.Alpha ? alpha : beta;
        if (angleValue == null || side == null) {
            return;
        }
        int id = ParallelogramQuantity.Perimeter.ordinal();
        beginCalculation(id);
        if (angle == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeTrigSide(ParallelogramQuantity.SideB, param);
            }
        } else if (sideA == null) {
            computeTrigSide(ParallelogramQuantity.SideA, param);
        }
        computePerimeter();
        endCalculation(id);
    }

    /**
     * Computes the perimeter as 2a + 2b and stores it in inputValue without updateValue. It needs
     * both sides and otherwise returns without opening a calculation.
     */
    public void computePerimeter() {
        if (sideA == null || sideB == null) {
            return;
        }
        int id = ParallelogramQuantity.Perimeter.ordinal();
        beginCalculation(id);
        MathLine formulaLine = new MathLine(task.perimeterAlt());
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.SideA.ordinal(),
                ParallelogramQuantity.SideB.ordinal()});
        MathLine substitutionLine = new MathLine(task.perimeterAltWith(sideA, sideB));
        LineList list = getCalculations(id);
        list.addItem(substitutionLine);
        // Worked example: a = 3 and b = 4 give 3·2 + 4·2 = 14. The sum keeps both products as
        // nodes, so the value carries the symbolic form of its inputs.
        inputValue = CompositeExpression.sum(CompositeExpression.product(sideA, new FractionExpression(2)),
                CompositeExpression.product(sideB, new FractionExpression(2)));
        MathLine resultLine = new MathLine(task.formatTerm(id, inputValue));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        endCalculation(id);
    }

    /**
     * Derives a side from the area and an angle. SideA uses Alpha and SideB uses Beta, and both
     * use the tangent of that angle. The angle is read through getCellValue, so in recalculate it
     * can come from the complement step that runs first. The method returns when the area or the
     * angle is null.
     */
    public void computeSideFromAngle(ParallelogramQuantity param) {
        ParallelogramQuantity angle = param == ParallelogramQuantity.SideA
                ? ParallelogramQuantity.Alpha
                : ParallelogramQuantity.Beta;
        // getCellValue maps the Alpha or Beta ordinal back to the alpha or beta field. The result
        // is therefore the same as reading the field directly.
        MathNode angleValue = getCellValue(angle.ordinal());
        if (outputValue == null || angleValue == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        MathLine formulaLine = new MathLine(task.alpha(id));
        getCalculations(id).addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Area.ordinal(), angle.ordinal()});
        MathLine substitutionLine = new MathLine(task.alphaWith(id, outputValue, angleValue));
        getCalculations(id).addItem(substitutionLine);
        MathLine evaluationLine = new MathLine(task.computeAngle(id, outputValue, angleValue, true));
        getCalculations(id).addItem(evaluationLine);
        // The angle value is converted from degrees to radians before it is wrapped in the
        // tangent, because TrigFunction takes the converted expression.
        CompositeExpression radians = TrigFunction.degreesToRadians(angleValue);
        TrigFunction tangent = new TrigFunction(TrigFunction.TrigKind.Tg, radians);
        // The area is cloned so the new Division composite does not share the area node. Its first
        // term is the clone, with the 1/2 Fraction passed to the constructor, and the tangent is
        // added as the next term. reset() runs once all terms are in place.
        CompositeExpression side = new CompositeExpression(outputValue.clone(),
                CompositeExpression.Operator.Division,
                new Fraction(1, 2));
        side.addTerm(tangent);
        side.reset();
        // setCell stores the side in sideA or sideB without updateValue, which is how every
        // derived side in this class is stored.
        setCell(id, side);
        MathLine resultLine = new MathLine(task.formatTerm(id, side));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        endCalculation(id);
    }

    /**
     * Derives the side named by param as area ÷ other side. For example, S = 12 with the other
     * side 4 gives 3. It returns when the area or the other side is missing.
     */
    public void computeOtherSide(ParallelogramQuantity param) {
        ParallelogramQuantity other = param == ParallelogramQuantity.SideA
                ? ParallelogramQuantity.SideB
                : ParallelogramQuantity.SideA;
        MathNode otherSide = param == ParallelogramQuantity.SideA ? sideB : sideA;
        if (outputValue == null || otherSide == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        MathLine formulaLine = new MathLine(task.side(id));
        getCalculations(id).addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Area.ordinal(), other.ordinal()});
        MathLine substitutionLine = new MathLine(task.buildSide(id, outputValue, otherSide));
        getCalculations(id).addItem(substitutionLine);
        // The other side is cloned before it becomes the divisor, so the side field is not placed
        // inside the new composite.
        MathNode divisor = otherSide.clone();
        CompositeExpression side = new CompositeExpression(outputValue.clone(),
                CompositeExpression.Operator.Division);
        side.addTerm(divisor);
        side.reset();
        getCalculations(id).addItem(new MathLine(task.formatTerm(id, side)));
        // The result goes straight into the field rather than through setCell. The effect is the
        // same, because setCell also assigns the field without updateValue.
        if (param == ParallelogramQuantity.SideA) {
            sideA = side;
        } else {
            sideB = side;
        }
        endCalculation(id);
    }

    /**
     * Derives a side from the diagonal and one angle with a sine or cosine relation of the right
     * triangle. It shows the general relation, the substitution with hints and the evaluated form
     * before the result. It returns when the diagonal or the chosen angle is null.
     */
    public void computeDiagonalFromAngle(ParallelogramQuantity param, ParallelogramQuantity angle) {
        MathNode angleValue = angle == ParallelogramQuantity.Alpha ? alpha : beta;
        if (diagonal == null || angleValue == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        // Cosine is used when the side lies next to the angle in the triangle (SideA with Alpha,
        // SideB with Beta); every other pairing uses sine. The same rule picks Ctg over Tg in
        // computeTrigSide and Cos over Sin in computeTanAngle and computeDiagonalFromAngle2.
        TrigFunction.TrigKind trigKind = TrigFunction.TrigKind.Sin;
        if ((param == ParallelogramQuantity.SideA && angle == ParallelogramQuantity.Alpha)
                || (param == ParallelogramQuantity.SideB && angle == ParallelogramQuantity.Beta)) {
            trigKind = TrigFunction.TrigKind.Cos;
        }
        TriangleFormulas2 triangle = getFormulas();
        MathLine formulaLine = new MathLine(resolveDependencies(triangle.trigRelationDefault(toTriangleIndex(param), trigKind), triangle.getModel()));
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{angle.ordinal(),
                ParallelogramQuantity.Diagonal.ordinal()});
        MathLine firstLine = getCalculations(id).getItem(0);
        LineList steps = getCalculations(id);
        firstLine.setAltLabel(TheoremText.buildDefaultHintText(TheoremKind.TrigonometricFunction));
        MathLine substitutionLine = new MathLine(triangle.trigRelationHinted(toTriangleIndex(param), trigKind, diagonal, angleValue));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        MathLine evaluationLine = new MathLine(triangle.trigRelation(toTriangleIndex(param), trigKind, diagonal, angleValue, true));
        LineList evaluationSteps = getCalculations(id);
        evaluationSteps.addItem(evaluationLine);
        // Formulas.inverseValue receives the diagonal, the angle and the chosen function kind. The
        // printed relation lines come from the triangle formulas, so the value and the text are
        // built separately and must use the same kind.
        MathNode side = Formulas.inverseValue(diagonal, angleValue, trigKind);
        MathLine resultLine = new MathLine(task.formatTerm(id, side));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        if (param == ParallelogramQuantity.SideA) {
            sideA = side;
        } else {
            sideB = side;
        }
        endCalculation(id);
    }

    /**
     * Derives one side from the diagonal and the other side with the Pythagorean leg-difference
     * relation. The result comes from Formulas.differenceQuotient(diagonal, otherSide). It returns
     * when either input is null.
     */
    public void computeSideFromDiagonal(ParallelogramQuantity param) {
        ParallelogramQuantity other = param == ParallelogramQuantity.SideA
                ? ParallelogramQuantity.SideB
                : ParallelogramQuantity.SideA;
        MathNode otherSide = param == ParallelogramQuantity.SideA ? sideB : sideA;
        if (otherSide == null || diagonal == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        TriangleFormulas2 triangle = getFormulas();
        MathLine formulaLine = new MathLine(resolveDependencies(triangle.legDifferenceDefault(toTriangleIndex(param)), triangle.getModel()));
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Diagonal.ordinal(), other.ordinal()});
        MathLine firstLine = getCalculations(id).getItem(0);
        LineList steps = getCalculations(id);
        firstLine.setAltLabel(TheoremText.buildDefaultHintText(TheoremKind.PythagoreanTheorem));
        MathLine substitutionLine = new MathLine(triangle.legDifference(toTriangleIndex(param), otherSide, diagonal));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        // Argument order matters here: the diagonal comes first and the known side second,
        // matching the order of the legDifference line printed above.
        MathNode side = Formulas.differenceQuotient(diagonal, otherSide);
        MathLine resultLine = new MathLine(task.formatTerm(id, side));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        if (param == ParallelogramQuantity.SideA) {
            sideA = side;
        } else {
            sideB = side;
        }
        endCalculation(id);
    }

    /**
     * Derives a side from the perimeter P and the other side as (P − 2·other)·1/2. For example, P
     * = 14 and other = 4 give (14 − 8)·1/2 = 3. It returns when the perimeter or the other side is
     * null.
     */
    public void computeSideFromPerimeter(ParallelogramQuantity param) {
        ParallelogramQuantity other = param == ParallelogramQuantity.SideA
                ? ParallelogramQuantity.SideB
                : ParallelogramQuantity.SideA;
        MathNode otherSide = param == ParallelogramQuantity.SideA ? sideB : sideA;
        if (inputValue == null || otherSide == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        MathLine formulaLine = new MathLine(task.otherSide(id));
        getCalculations(id).addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Perimeter.ordinal(), other.ordinal()});
        MathLine substitutionLine = new MathLine(task.buildOtherSide(id, inputValue, otherSide));
        getCalculations(id).addItem(substitutionLine);
        // Subtraction is written as adding the other side times −2, because the composite is built
        // with the Addition operator.
        MathNode doubledSide = CompositeExpression.product(otherSide, new FractionExpression(-2));
        // The perimeter is cloned so that inputValue does not become a term inside the new
        // difference.
        CompositeExpression difference = new CompositeExpression(inputValue.clone(),
                CompositeExpression.Operator.Addition);
        difference.addTerm(doubledSide);
        difference.reset();
        MathNode side = CompositeExpression.product(difference, new FractionExpression(1, 2));
        MathLine resultLine = new MathLine(task.formatTerm(id, side));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        if (param == ParallelogramQuantity.SideA) {
            sideA = side;
        } else {
            sideB = side;
        }
        endCalculation(id);
    }

    /**
     * Derives a side from the other side and an angle with a tangent or cotangent relation.
     * Formulas.applyFunctionTo builds the value, and the triangle formulas produce the three
     * printed relation lines. It returns when the other side or the angle is missing.
     */
    public void computeTrigSide(ParallelogramQuantity param, ParallelogramQuantity angle) {
        ParallelogramQuantity other = param == ParallelogramQuantity.SideA
                ? ParallelogramQuantity.SideB
                : ParallelogramQuantity.SideA;
        MathNode otherSide = param == ParallelogramQuantity.SideA ? sideB : sideA;
        MathNode angleValue = angle == ParallelogramQuantity.Alpha ? alpha : beta;
        if (otherSide == null || angleValue == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        // Tangent is the default. Cotangent is chosen when the side to compute lies next to the
        // angle (SideA with Alpha, SideB with Beta), the same pairing rule used by the sine and
        // cosine methods.
        TrigFunction.TrigKind trigKind = TrigFunction.TrigKind.Tg;
        if ((param == ParallelogramQuantity.SideA && angle == ParallelogramQuantity.Alpha)
                || (param == ParallelogramQuantity.SideB && angle == ParallelogramQuantity.Beta)) {
            trigKind = TrigFunction.TrigKind.Ctg;
        }
        TriangleFormulas2 triangle = getFormulas();
        MathLine formulaLine = new MathLine(resolveDependencies(triangle.trigRelationDefault(toTriangleIndex(param), trigKind), triangle.getModel()));
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{angle.ordinal(), other.ordinal()});
        MathLine firstLine = getCalculations(id).getItem(0);
        LineList steps = getCalculations(id);
        firstLine.setAltLabel(TheoremText.buildDefaultHintText(TheoremKind.TrigonometricFunction));
        MathLine substitutionLine = new MathLine(triangle.trigRelationHinted(toTriangleIndex(param), trigKind, otherSide, angleValue));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        MathLine evaluationLine = new MathLine(triangle.trigRelation(toTriangleIndex(param), trigKind, otherSide, angleValue, true));
        LineList evaluationSteps = getCalculations(id);
        evaluationSteps.addItem(evaluationLine);
        // The known side is passed first and the angle second, the same order used for the hinted
        // and evaluated lines above.
        MathNode side = Formulas.applyFunctionTo(otherSide, angleValue, trigKind);
        MathLine resultLine = new MathLine(task.formatTerm(id, side));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        if (param == ParallelogramQuantity.SideA) {
            sideA = side;
        } else {
            sideB = side;
        }
        endCalculation(id);
    }

    /**
     * Finds both sides from the perimeter P and the area S by solving a quadratic in a. It shows
     * the product and perimeter formulas, the equation system, b = P/2 − a, and then a·(P/2 − a) =
     * S, which becomes −a² + (P/2)·a − S = 0. Both sides are stored with setCell, and the finished
     * step list is copied into the SideB calculation. It returns when P or S is null.
     */
    public void solveFromPerimeterAndArea() {
        if (inputValue == null || outputValue == null) {
            return;
        }
        int id = ParallelogramQuantity.SideA.ordinal();
        beginCalculation(id);
        FormatState eq = task.sideAProduct();
        MathLine line = new MathLine(eq);
        LineList list = getCalculations(id);
        list.addItem(line);
        FormatState perimeterEq = task.perimeterAlt();
        MathLine perimeterLine = new MathLine(perimeterEq);
        LineList perimeterSteps = getCalculations(id);
        perimeterSteps.addItem(perimeterLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Perimeter.ordinal(),
                ParallelogramQuantity.Area.ordinal()});
        // The system is used only for display: 2a + 2b = P with SideA and SideB tokens as names.
        // No root from the system is used.
        EquationSolver3 system = new EquationSolver3(false);
        system.setVariableNames(
                cellTable.getResolvedTokens(ParallelogramQuantity.SideA.ordinal()),
                cellTable.getResolvedTokens(ParallelogramQuantity.SideB.ordinal()),
                null);
        system.setCoefX1(new FractionExpression(2));
        system.setCoefY1(new FractionExpression(2));
        system.setConstant1(inputValue);
        Symbol y = new Symbol("y");
        y.setAliases(cellTable.getResolvedTokens(ParallelogramQuantity.SideB.ordinal()));
        Symbol x = new Symbol("x");
        x.setAliases(cellTable.getResolvedTokens(ParallelogramQuantity.SideA.ordinal()));
        // The second equation is given as 0·a + a·b = S by putting a zero x-coefficient and the
        // symbol x as the y-coefficient, so it prints as a product equal to the area.
        system.setCoefX2(new FractionExpression(0));
        system.setCoefY2(x);
        system.setCell(TermType.Constant2.ordinal(), outputValue);
        MathLine systemLine = new MathLine(system.getFormatter().formatEquationPair(system.getEquationText(1), system.getEquationText(2)));
        getCalculations(id).addItem(systemLine);
        // b is expressed as P·1/2 − x, so P = 14 gives 7 − x. The area line then shows x·(7 − x) =
        // S.
        MathNode otherSide = CompositeExpression.sum(CompositeExpression.product(inputValue, new FractionExpression(1, 2)),
                CompositeExpression.negate(x));
        MathLine otherSideLine = new MathLine(task.formatTerm(ParallelogramQuantity.SideB.ordinal(), otherSide));
        getCalculations(id).addItem(otherSideLine);
        CompositeExpression areaProduct = new CompositeExpression(x, CompositeExpression.Operator.Multiplication);
        areaProduct.addTerm(otherSide);
        MathLine areaLine = new MathLine(task.equate(CompositeExpression.productOf(x, otherSide).toStrings(), outputValue.toStrings()));
        getCalculations(id).addItem(areaLine);
        // The quadratic coefficients are A = −1, B = P/2 and C = −S. With P = 14 and S = 12 this
        // is −x² + 7x − 12 = 0, whose roots are 3 and 4. Its variable is printed with the SideA
        // slot.
        QuadraticFunction f = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        f.getFormatter().setVariable(cellTable.getSlot(id));
        f.setCoefficientA(new FractionExpression(-1));
        f.setCoefficientB(CompositeExpression.product(inputValue, new FractionExpression(1, 2)));
        f.setCoefficientC(CompositeExpression.negate(outputValue));
        getCalculations(id).addItem(f.buildZeroEquation());
        appendList(id, f.getSheet(EquationVariable.Discriminant.ordinal(), true), 0);
        appendList(id, f.getSheet(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
        MathNode root = null;
        // Negative discriminant: only the Root1 sheet is appended and root stays null, so no side
        // is stored. Zero discriminant: the Root0 sheet is shown and root1 is used only if it is
        // positive. Positive discriminant: both root sheets are shown, and the first positive root
        // among root1 and root2 is taken.
        if (f.isDiscriminantNegative()) {
            appendList(id, f.getSheet(EquationVariable.Root1.ordinal(), true), 0);
        } else if (f.isDiscriminantZero()) {
            appendList(id, f.getSheet(EquationVariable.Root0.ordinal(), true), 0);
            if (f.getRoot1().getValue() > 0) {
                root = f.getRoot1();
            }
        } else {
            appendList(id, f.getSheet(EquationVariable.Root1.ordinal(), true), 0);
            appendList(id, f.getSheet(EquationVariable.Root2.ordinal(), true), 0);
            if (f.getRoot1().getValue() > 0) {
                root = f.getRoot1();
            } else if (f.getRoot2().getValue() > 0) {
                root = f.getRoot2();
            }
        }
        FontStyle fontStyle;
        // If getRoot1 returns 3 in the example, SideA becomes 3 and SideB becomes 7 − 3 = 4. Both
        // result lines are printed in bold.
        if (root != null) {
            setCell(id, root);
            String[] rootEq = task.formatTerm(id, root);
            getCalculations(id).addItem(new MathLine(rootEq, 0, 0, fontStyle = FontStyle.NormalBold));
            MathNode sideB = CompositeExpression.sum(CompositeExpression
                            .product(inputValue, new FractionExpression(1, 2)),
                    CompositeExpression.negate(root));
            setCell(ParallelogramQuantity.SideB.ordinal(), sideB);
            String[] sideBEq = task.formatTerm(ParallelogramQuantity.SideB.ordinal(), sideB);
            getCalculations(id).addItem(new MathLine(sideBEq, 0, 0, fontStyle));
        }
        // The SideA calculation is closed before the SideB calculation opens. Every line collected
        // for SideA is appended to SideB, so both outputs show the same solution; the
        // Area+Perimeter branches of recalculate rely on this and do not compute SideB separately.
        endCalculation(id);
        int sideBId = ParallelogramQuantity.SideB.ordinal();
        beginCalculation(sideBId);
        getCalculations(sideBId).appendAllFrom(getCalculations(id));
        endCalculation(sideBId);
    }

    public MathNode getAlpha() {
        return alpha;
    }

    public MathNode getBeta() {
        return beta;
    }

    /**
     * Any non-null value counts as a link to validate. Null values skip processCell in evaluate.
     */
    @Override
    protected boolean isValidLink(MathNode calc) {
        return calc != null;
    }

    public MathNode getDiagonal() {
        return diagonal;
    }

    public RectangleTask getSteps() {
        return task;
    }

    public MathNode getSideA() {
        return sideA;
    }

    public MathNode getSideB() {
        return sideB;
    }

    /**
     * Stores a new Alpha value, marks it editable and reports the change together with the
     * previous value. Passing null clears the angle and still reports it.
     */
    public void setAlpha(MathNode calc) {
        MathNode oldValue = alpha;
        this.alpha = calc;
        if (this.alpha != null) {
            this.alpha.setEditable(true);
        }
        updateValue(ParallelogramQuantity.Alpha.ordinal(), this.alpha, oldValue);
    }

    /**
     * Same as setAlpha but for Beta. The non-null check is needed because setEditable is called on
     * the new value.
     */
    public void setBeta(MathNode calc) {
        MathNode oldValue = beta;
        this.beta = calc;
        if (this.beta != null) {
            this.beta.setEditable(true);
        }
        updateValue(ParallelogramQuantity.Beta.ordinal(), this.beta, oldValue);
    }

    /**
     * Stores the diagonal and reports the change with the old value. No editable flag is set here,
     * unlike the angle setters.
     */
    public void setDiagonal(MathNode calc) {
        MathNode oldValue = diagonal;
        this.diagonal = calc;
        updateValue(ParallelogramQuantity.Diagonal.ordinal(), this.diagonal, oldValue);
    }

    public void setSideA(MathNode calc) {
        MathNode oldValue = sideA;
        this.sideA = calc;
        updateValue(ParallelogramQuantity.SideA.ordinal(), this.sideA, oldValue);
    }

    public void setSideB(MathNode calc) {
        MathNode oldValue = sideB;
        this.sideB = calc;
        updateValue(ParallelogramQuantity.SideB.ordinal(), sideB, oldValue);
    }

    /**
     * The old perimeter is read before super.setOrigin runs, so updateValue receives both the
     * previous and the new inputValue.
     */
    @Override
    public void setOrigin(MathNode calc) {
        MathNode oldValue = inputValue;
        super.setOrigin(calc);
        updateValue(ParallelogramQuantity.Perimeter.ordinal(), inputValue, oldValue);
    }

    /**
     * Checks an entered value against the limits that the other known quantities impose on a
     * rectangle. A bound is moved only when the value already lies on the wrong side of it, so the
     * range ends up holding the limit that was crossed. validateRange turns the bounds into
     * diagnostics. An overflowing value is rejected at once with a translated error.
     */
    protected Diagnostics applyConstraints(int id, MathNode calc, Range range) {
        ParallelogramQuantity param = ParallelogramQuantity.values()[id];
        Diagnostics result = new Diagnostics(id, cellTable.getTokens(id));
        if (MathUtils.isOverflow(range.getValue())) {
            result.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return result;
        }
        // A value of zero or less gets lower bound 0 with the lower flag set. This applies to
        // every quantity, angles included.
        if (range.getValue() <= 0) {
            range.setLowerBound(0);
            range.setLowerSet(true);
        }
        switch (param) {
            // A side can be no larger than the diagonal or half the perimeter. For example, with P
            // = 14, entering a = 8 meets 8 ≥ 7, so the upper bound becomes 7 with the upper flag
            // set.
            case SideA:
                if (isUsable(diagonal)) {
                    double diagonalValue = diagonal.getValue();
                    if (range.getValue() >= diagonalValue && range.getUpperBound() >= diagonalValue) {
                        range.setUpperBound(diagonalValue);
                        range.setUpperSet(true);
                    }
                }
                if (isUsable(inputValue)) {
                    double halfPerimeter = inputValue.getValue() / 2;
                    if (range.getValue() >= halfPerimeter && range.getUpperBound() >= halfPerimeter) {
                        range.setUpperBound(halfPerimeter);
                        range.setUpperSet(true);
                    }
                }
                break;
            // SideB uses the same diagonal and half-perimeter limits as SideA.
            case SideB:
                if (isUsable(diagonal)) {
                    double diagonalValue = diagonal.getValue();
                    if (range.getValue() >= diagonalValue && range.getUpperBound() >= diagonalValue) {
                        range.setUpperBound(diagonalValue);
                        range.setUpperSet(true);
                    }
                }
                if (isUsable(inputValue)) {
                    double halfPerimeter = inputValue.getValue() / 2;
                    if (range.getValue() >= halfPerimeter && range.getUpperBound() >= halfPerimeter) {
                        range.setUpperBound(halfPerimeter);
                        range.setUpperSet(true);
                    }
                }
                break;
            // The diagonal must be at least each side. It must also be at least (2S)^(1/2),
            // because a² + b² ≥ 2ab. Finally it must lie between P/4 and P/2.
            case Diagonal:
                if (isUsable(sideA)) {
                    double sideAValue = sideA.getValue();
                    if (range.getValue() <= sideAValue && range.getLowerBound() <= sideAValue) {
                        range.setLowerBound(sideAValue);
                        range.setLowerSet(true);
                    }
                }
                if (isUsable(sideB)) {
                    double sideBValue = sideB.getValue();
                    if (range.getValue() <= sideBValue && range.getLowerBound() <= sideBValue) {
                        range.setLowerBound(sideBValue);
                        range.setLowerSet(true);
                    }
                }
                // Worked example: S = 12 gives a minimum of 24^(1/2) ≈ 4.899, so a diagonal of 4
                // gets that lower bound. This bound is stored with the lower flag false, whereas
                // the side and perimeter bounds set it to true.
                if (isUsable(outputValue)) {
                    double minDiagonal = MathUtils.pow(2.0 * outputValue.getValue(), 0.5);
                    if (range.getValue() < minDiagonal && range.getLowerBound() < minDiagonal) {
                        range.setLowerBound(minDiagonal);
                        range.setLowerSet(false);
                    }
                }
                // With P = 14 the diagonal must lie within 3.5 and 7. Both the lower and the upper
                // check are made, and each is applied only when crossed.
                if (isUsable(inputValue)) {
                    double minDiagonal = inputValue.getValue() / 4;
                    if (range.getValue() <= minDiagonal && range.getLowerBound() <= minDiagonal) {
                        range.setLowerBound(minDiagonal);
                        range.setLowerSet(true);
                    }

                    double maxDiagonal = inputValue.getValue() / 2;
                    if (range.getValue() >= maxDiagonal && range.getUpperBound() >= maxDiagonal) {
                        range.setUpperBound(maxDiagonal);
                        range.setUpperSet(true);
                    }
                }
                break;
            // The area can be at most d²/2 (from 2ab ≤ a² + b²) and at most (P/4)². For example, P
            // = 14 caps the area at 12.25. Both upper bounds are stored with the upper flag false.
            case Area:
                if (isUsable(diagonal)) {
                    double maxArea = MathUtils.pow(diagonal.getValue(), 2) / 2;
                    if (range.getValue() > maxArea && range.getUpperBound() > maxArea) {
                        range.setUpperBound(maxArea);
                        range.setUpperSet(false);
                    }
                }
                if (isUsable(inputValue)) {
                    double maxArea = MathUtils.pow(inputValue.getValue() / 4, 2);
                    if (range.getValue() > maxArea && range.getUpperBound() > maxArea) {
                        range.setUpperBound(maxArea);
                        range.setUpperSet(false);
                    }
                }
                break;
            // The perimeter must be at least 4·S^(1/2), at least 2d and at least twice each side,
            // and at most 4d. For example, S = 16 gives a minimum of 16, so an entered 15 gets a
            // lower bound of 16 with the lower flag false.
            case Perimeter:
                if (isUsable(outputValue)) {
                    double minPerimeter = 4.0 * MathUtils.pow(outputValue.getValue(), 0.5);
                    if (range.getValue() < minPerimeter && range.getLowerBound() < minPerimeter) {
                        range.setLowerBound(minPerimeter);
                        range.setLowerSet(false);
                    }
                }
                if (isUsable(diagonal)) {
                    double maxPerimeter = 4.0 * diagonal.getValue();
                    if (range.getValue() >= maxPerimeter && range.getUpperBound() >= maxPerimeter) {
                        range.setUpperBound(maxPerimeter);
                        range.setUpperSet(true);
                    }
                    double minPerimeter = 2.0 * diagonal.getValue();
                    if (range.getValue() <= minPerimeter && range.getLowerBound() <= minPerimeter) {
                        range.setLowerBound(minPerimeter);
                        range.setLowerSet(true);
                    }
                }

                if (isUsable(sideA)) {
                    double minPerimeter = 2.0 * sideA.getValue();
                    if (range.getValue() <= minPerimeter && range.getLowerBound() <= minPerimeter) {
                        range.setLowerBound(minPerimeter);
                        range.setLowerSet(true);
                    }
                }
                if (isUsable(sideB)) {
                    double minPerimeter = 2.0 * sideB.getValue();
                    if (range.getValue() <= minPerimeter && range.getLowerBound() <= minPerimeter) {
                        range.setLowerBound(minPerimeter);
                        range.setLowerSet(true);
                    }
                }
                break;
            // Alpha and Beta are capped at 90, and the cap is applied only when the entered angle
            // reaches 90 or more. The lower bound comes from the nonpositive check above.
            case Alpha:
                if (range.getValue() >= 90 && range.getUpperBound() >= 90.0) {
                    range.setUpperBound(90);
                    range.setUpperSet(true);
                }
                break;
            case Beta:
                if (range.getValue() >= 90 && range.getUpperBound() >= 90.0) {
                    range.setUpperBound(90);
                    range.setUpperSet(true);
                }
                break;
        }
        // The bounds and flags collected above are passed to validateRange, which adds its
        // findings to result. When no bound was crossed, the range still holds whatever bounds it
        // started with.
        validateRange(result, range.getLowerBound(), range.isLowerSet(),
                range.getUpperBound(), range.isUpperSet());
        return result;
    }

    @Override
    protected void recalculate() {
        onInit();
        // The missing angle is computed as 90° minus the known one before any pair branch runs.
        // Branches such as Alpha with Area can then read Beta, which computeSideFromAngle needs
        // for SideB.
        if (inputIds.contains(ParallelogramQuantity.Alpha.ordinal())
                && !inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
            markOutput(ParallelogramQuantity.Beta.ordinal());
            computeAngle(ParallelogramQuantity.Beta);
        }
        if (inputIds.contains(ParallelogramQuantity.Beta.ordinal())
                && !inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
            markOutput(ParallelogramQuantity.Alpha.ordinal());
            computeAngle(ParallelogramQuantity.Alpha);
        }
        // With both sides known, every other quantity comes straight from them. Area, perimeter
        // and diagonal do not depend on each other here.
        if (inputIds.contains(ParallelogramQuantity.SideA.ordinal())
                && inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                computeArea();
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                computePerimeter();
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                computeDiagonal();
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                computeAngles(ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                computeAngles(ParallelogramQuantity.Beta);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideA.ordinal())
                && inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeOtherSide(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                recalcPerimeter(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                recalcDiagonalFromSide(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                recalcAreaSide(ParallelogramQuantity.Alpha, ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                recalcAreaSide(ParallelogramQuantity.Beta, ParallelogramQuantity.SideA);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideA.ordinal())
                && inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeSideFromPerimeter(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                recalcAreaFromPerimeter(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                recalcDiagonalFromPerimeter(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                recalcSideFromPerimeter(ParallelogramQuantity.Alpha, ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                recalcSideFromPerimeter(ParallelogramQuantity.Beta, ParallelogramQuantity.SideA);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideA.ordinal())
                && inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeSideFromDiagonal(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                computeTanAngle(ParallelogramQuantity.Alpha, ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                computeTanAngle(ParallelogramQuantity.Beta, ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                recalcAreaFromDiagonal(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                recalcPerimeterFromDiagonal(ParallelogramQuantity.SideA);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideA.ordinal())
                && inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeTrigSide(ParallelogramQuantity.SideB, ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                computeDiagonalFromAngle2(ParallelogramQuantity.SideA, ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                recalcAreaFromAngle(ParallelogramQuantity.SideA, ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                recalcPerimeterFromAngle(ParallelogramQuantity.SideA, ParallelogramQuantity.Alpha);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideA.ordinal())
                && inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeTrigSide(ParallelogramQuantity.SideB, ParallelogramQuantity.Beta);
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                computeDiagonalFromAngle2(ParallelogramQuantity.SideA, ParallelogramQuantity.Beta);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                recalcAreaFromAngle(ParallelogramQuantity.SideA, ParallelogramQuantity.Beta);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                recalcPerimeterFromAngle(ParallelogramQuantity.SideA, ParallelogramQuantity.Beta);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideB.ordinal())
                && inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeOtherSide(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                recalcPerimeter(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                recalcDiagonalFromSide(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                recalcAreaSide(ParallelogramQuantity.Alpha, ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                recalcAreaSide(ParallelogramQuantity.Beta, ParallelogramQuantity.SideB);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideB.ordinal())
                && inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeSideFromPerimeter(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                recalcAreaFromPerimeter(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                recalcDiagonalFromPerimeter(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                recalcSideFromPerimeter(ParallelogramQuantity.Alpha, ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                recalcSideFromPerimeter(ParallelogramQuantity.Beta, ParallelogramQuantity.SideB);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideB.ordinal())
                && inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeSideFromDiagonal(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                computeTanAngle(ParallelogramQuantity.Alpha, ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                computeTanAngle(ParallelogramQuantity.Beta, ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                recalcAreaFromDiagonal(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                recalcPerimeterFromDiagonal(ParallelogramQuantity.SideB);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideB.ordinal())
                && inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeTrigSide(ParallelogramQuantity.SideA, ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                computeDiagonalFromAngle2(ParallelogramQuantity.SideB, ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                recalcAreaFromAngle(ParallelogramQuantity.SideB, ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                recalcPerimeterFromAngle(ParallelogramQuantity.SideB, ParallelogramQuantity.Alpha);
            }
        } else if (inputIds.contains(ParallelogramQuantity.SideB.ordinal())
                && inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeTrigSide(ParallelogramQuantity.SideA, ParallelogramQuantity.Beta);
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                computeDiagonalFromAngle2(ParallelogramQuantity.SideB, ParallelogramQuantity.Beta);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                recalcAreaFromAngle(ParallelogramQuantity.SideB, ParallelogramQuantity.Beta);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                recalcPerimeterFromAngle(ParallelogramQuantity.SideB, ParallelogramQuantity.Beta);
            }
        } else if (inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())
                && inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeDiagonalFromAngle(ParallelogramQuantity.SideA, ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeDiagonalFromAngle(ParallelogramQuantity.SideB, ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                computeArea();
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                computePerimeter();
            }
        } else if (inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())
                && inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeDiagonalFromAngle(ParallelogramQuantity.SideA, ParallelogramQuantity.Beta);
            }
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeDiagonalFromAngle(ParallelogramQuantity.SideB, ParallelogramQuantity.Beta);
            }
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                computeArea();
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                computePerimeter();
            }
        } else if (inputIds.contains(ParallelogramQuantity.Area.ordinal())
                && inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                solveFromPerimeterAndArea();
            }
            // SideB is only marked as an output. Its value and steps were already produced by
            // solveFromPerimeterAndArea, which stores SideB and copies the SideA steps into its
            // calculation.
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                // Despite its name, computePerimeterFromArea computes the diagonal from the
                // perimeter and the area.
                computePerimeterFromArea();
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                computeAngles(ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                computeAngles(ParallelogramQuantity.Beta);
            }
        } else if (inputIds.contains(ParallelogramQuantity.Area.ordinal())
                && inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                computePerimeterFromDiagonal();
            }
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                solveFromPerimeterAndArea();
            }
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                computeAngles(ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                computeAngles(ParallelogramQuantity.Beta);
            }
        } else if (inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())
                && inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
                markOutput(ParallelogramQuantity.Area.ordinal());
                computeAreaFromDiagonalPerimeter();
            }
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                solveFromPerimeterAndArea();
            }
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
            }
            if (!inputIds.contains(ParallelogramQuantity.Alpha.ordinal())) {
                markOutput(ParallelogramQuantity.Alpha.ordinal());
                computeAngles(ParallelogramQuantity.Alpha);
            }
            if (!inputIds.contains(ParallelogramQuantity.Beta.ordinal())) {
                markOutput(ParallelogramQuantity.Beta.ordinal());
                computeAngles(ParallelogramQuantity.Beta);
            }
        } else if (inputIds.contains(ParallelogramQuantity.Alpha.ordinal())
                && inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeSideFromAngle(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeSideFromAngle(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                computePerimeter();
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                computeDiagonal();
            }
        } else if (inputIds.contains(ParallelogramQuantity.Beta.ordinal())
                && inputIds.contains(ParallelogramQuantity.Area.ordinal())) {
            if (!inputIds.contains(ParallelogramQuantity.SideA.ordinal())) {
                markOutput(ParallelogramQuantity.SideA.ordinal());
                computeSideFromAngle(ParallelogramQuantity.SideA);
            }
            if (!inputIds.contains(ParallelogramQuantity.SideB.ordinal())) {
                markOutput(ParallelogramQuantity.SideB.ordinal());
                computeSideFromAngle(ParallelogramQuantity.SideB);
            }
            if (!inputIds.contains(ParallelogramQuantity.Perimeter.ordinal())) {
                markOutput(ParallelogramQuantity.Perimeter.ordinal());
                computePerimeter();
            }
            if (!inputIds.contains(ParallelogramQuantity.Diagonal.ordinal())) {
                markOutput(ParallelogramQuantity.Diagonal.ordinal());
                computeDiagonal();
            }
        }
    }

    @Override
    public void clear() {
        sideA = null;
        sideB = null;
        diagonal = null;
        alpha = null;
        beta = null;
        super.clear();
    }

    @Override
    protected Diagnostics evaluateCell(int id, MathNode calc) {
        if (calc != null) {
            return applyConstraints(id, calc, new Range(calc.getValue()));
        }
        return null;
    }

    @Override
    public ArrayList getFlaggedList() {
        ArrayList buffer = new ArrayList();
        LineList group = new LineList();
        group.setTitle(Messages.translate("Wzory podstawowe"));
        group.append(new MathLine(task.sideAProduct()));
        group.append(new MathLine(task.perimeterAlt()));
        buffer.add(group);
        group = new LineList();
        group.setTitle(Messages.translate("Wzory uzupełniające"));
        group.append(new MathLine(task.side(ParallelogramQuantity.SideA.ordinal())));
        group.append(new MathLine(task.side(ParallelogramQuantity.SideB.ordinal()), 1));
        group.append(new MathLine(task.otherSide(ParallelogramQuantity.SideA.ordinal())));
        group.append(new MathLine(task.otherSide(ParallelogramQuantity.SideB.ordinal()), 1));
        group.append(new MathLine(task.perimeter()));
        group.append(new MathLine(task.area()));
        group.append(new MathLine(task.diagonal()));
        buffer.add(group);
        return buffer;
    }

    /**
     * Computes the angle named by param from the area and one side. The parameter named angle
     * holds the known side. The missing side is derived from the area first, then computeAngles
     * takes the arctangent of the side ratio.
     */
    public void recalcAreaSide(ParallelogramQuantity param, ParallelogramQuantity angle) {
        MathNode side = angle == ParallelogramQuantity.SideA ? sideA : sideB;
        if (outputValue == null || side == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        if (angle == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeOtherSide(ParallelogramQuantity.SideB);
            }
        } else if (sideA == null) {
            computeOtherSide(ParallelogramQuantity.SideA);
        }
        computeAngles(param);
        endCalculation(id);
    }

    @Override
    public void setCenter(MathNode calc) {
        MathNode oldValue = outputValue;
        super.setCenter(calc);
        updateValue(ParallelogramQuantity.Area.ordinal(), outputValue, oldValue);
    }

    /**
     * Computes the angle named by param from the perimeter and the side carried in angle. The
     * missing side is derived from the perimeter before computeAngles runs.
     */
    public void recalcSideFromPerimeter(ParallelogramQuantity param, ParallelogramQuantity angle) {
        MathNode side = angle == ParallelogramQuantity.SideA ? sideA : sideB;
        if (inputValue == null || side == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        if (angle == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeSideFromPerimeter(ParallelogramQuantity.SideB);
            }
        } else if (sideA == null) {
            computeSideFromPerimeter(ParallelogramQuantity.SideA);
        }
        computeAngles(param);
        endCalculation(id);
    }

    /**
     * Computes one angle as 90° minus the other, using the triangle's complement-angle formula for
     * the text. It returns when the other angle is null. The result is stored directly in alpha or
     * beta.
     */
    public void computeAngle(ParallelogramQuantity param) {
        MathNode otherAngleValue = param == ParallelogramQuantity.Alpha ? beta : alpha;
        ParallelogramQuantity angle = param == ParallelogramQuantity.Alpha
                ? ParallelogramQuantity.Beta
                : ParallelogramQuantity.Alpha;
        if (otherAngleValue == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        TriangleFormulas2 triangle = getFormulas();
        MathLine formulaLine = new MathLine(resolveDependencies(triangle.complementAngleDefault(toTriangleIndex(param)), triangle.getModel()));
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{angle.ordinal()});
        MathLine substitutionLine = new MathLine(triangle.complementAngle(toTriangleIndex(param), otherAngleValue));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        // The subtraction is built as 90 plus (−1)·other. With Beta = 30 this gives 90 + (−30) =
        // 60 for Alpha.
        MathNode negated = CompositeExpression.product(otherAngleValue, new FractionExpression(-1));
        MathNode angleValue = CompositeExpression.sum(new FractionExpression(90), negated);
        // The editable flag is set only when the computed value does not overflow, so a non-finite
        // result stays read-only.
        if (!MathUtils.isOverflow(angleValue.getValue()))
            angleValue.setEditable(true);
        MathLine resultLine = new MathLine(task.formatTerm(id, angleValue));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        if (param == ParallelogramQuantity.Alpha) {
            alpha = angleValue;
        } else {
            beta = angleValue;
        }
        endCalculation(id);
    }

    /**
     * Computes the angle in param from the diagonal and the side carried in angle, using the ratio
     * side ÷ diagonal. It returns when either is null.
     */
    public void computeTanAngle(ParallelogramQuantity param, ParallelogramQuantity angle) {
        MathNode side = angle == ParallelogramQuantity.SideA ? sideA : sideB;
        if (diagonal == null || side == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        // Cosine is used for a side next to the angle (SideA with Alpha, SideB with Beta), and
        // sine otherwise. The tag printed beside the ratio follows the same choice.
        TrigFunction.TrigKind kind = TrigFunction.TrigKind.Sin;
        if ((angle == ParallelogramQuantity.SideA && param == ParallelogramQuantity.Alpha)
                || (angle == ParallelogramQuantity.SideB && param == ParallelogramQuantity.Beta)) {
            kind = TrigFunction.TrigKind.Cos;
        }
        String tag = kind == TrigFunction.TrigKind.Sin ? ExprTags.SIN : ExprTags.COS;
        TriangleFormulas2 triangle = getFormulas();
        MathLine formulaLine = new MathLine(resolveDependencies(triangle.trigFunctionDefault(toTriangleIndex(param), kind), triangle.getModel()));
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Diagonal.ordinal(), angle.ordinal()});
        MathLine firstLine = getCalculations(id).getItem(0);
        LineList steps = getCalculations(id);
        firstLine.setAltLabel(TheoremText.buildDefaultHintText(TheoremKind.TrigonometricFunction));
        MathLine substitutionLine = new MathLine(triangle.trigFunction(toTriangleIndex(param), kind, side, diagonal));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        // Both operands are cloned so the ratio does not contain the side or diagonal nodes. With
        // a = 3 and d = 5, for Alpha, the ratio is 0.6 and kind is Cos.
        CompositeExpression ratio = new CompositeExpression(side.clone(), CompositeExpression.Operator.Division);
        ratio.addTerm(diagonal.clone());
        ratio.reset();
        MathLine ratioLine = new MathLine(triangle.formatTermLabeled(toTriangleIndex(param), ratio, tag));
        LineList ratioSteps = getCalculations(id);
        ratioSteps.addItem(ratioLine);
        // Only the numeric ratio goes to MathUtils.inverseTrig, so the angle is stored as a plain
        // value and no longer keeps the symbolic form of its inputs.
        MathNode angleValue = FractionExpression.fromValue(MathUtils.inverseTrig(kind, ratio.getValue()));
        angleValue.setEditable(true);
        MathLine resultLine = new MathLine(task.formatTerm(id, angleValue));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        if (param == ParallelogramQuantity.Alpha) {
            alpha = angleValue;
        } else {
            beta = angleValue;
        }
        endCalculation(id);
    }

    /**
     * Computes Alpha or Beta as the arctangent of one side over the other, converted to degrees.
     * It needs both sides and otherwise returns without opening a calculation.
     */
    public void computeAngles(ParallelogramQuantity param) {
        if (sideA == null || sideB == null) {
            return;
        }
        int id = param.ordinal();
        beginCalculation(id);
        TriangleFormulas2 triangle = getFormulas();
        // Alpha uses b over a, and Beta uses a over b. With a = 3 and b = 4, Alpha = atan(4/3) ≈
        // 53.13° and Beta ≈ 36.87°.
        MathNode opposite = param == ParallelogramQuantity.Alpha ? sideB : sideA;
        MathNode adjacent = param == ParallelogramQuantity.Alpha ? sideA : sideB;
        TrigFunction.TrigKind kind = TrigFunction.TrigKind.Tg;
        MathLine formulaLine = new MathLine(resolveDependencies(triangle.trigFunctionDefault(toTriangleIndex(param), kind), triangle.getModel()));
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.SideA.ordinal(),
                ParallelogramQuantity.SideB.ordinal()});
        MathLine firstLine = getCalculations(id).getItem(0);
        LineList steps = getCalculations(id);
        firstLine.setAltLabel(TheoremText.buildDefaultHintText(TheoremKind.TrigonometricFunction));
        MathLine substitutionLine = new MathLine(triangle.trigFunction(toTriangleIndex(param), kind, opposite, adjacent));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        CompositeExpression ratio = new CompositeExpression(opposite.clone(), CompositeExpression.Operator.Division);
        ratio.addTerm(adjacent.clone());
        ratio.reset();
        MathLine ratioLine = new MathLine(triangle.formatTermLabeled(toTriangleIndex(param), ratio, ExprTags.TG));
        LineList ratioSteps = getCalculations(id);
        ratioSteps.addItem(ratioLine);
        // Math.atan returns radians within −π/2 and π/2. The conversion to degrees happens before
        // the value is wrapped, and the stored angle is made editable.
        MathNode angleValue = FractionExpression.fromValue(MathUtils.radiansToDegrees(Math.atan(ratio.getValue())));
        angleValue.setEditable(true);
        MathLine resultLine = new MathLine(task.formatTerm(id, angleValue));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        if (param == ParallelogramQuantity.Alpha) {
            alpha = angleValue;
        } else {
            beta = angleValue;
        }
        endCalculation(id);
    }

    /**
     * Computes the area from the diagonal and the side named by param. The other side is derived
     * with the Pythagorean difference when it is still null, then computeArea runs.
     */
    public void recalcAreaFromDiagonal(ParallelogramQuantity param) {
        MathNode side = param == ParallelogramQuantity.SideA ? sideA : sideB;
        if (diagonal == null || side == null) {
            return;
        }
        int id = ParallelogramQuantity.Area.ordinal();
        beginCalculation(id);
        if (param == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeSideFromDiagonal(ParallelogramQuantity.SideB);
            }
        } else if (sideA == null) {
            computeSideFromDiagonal(ParallelogramQuantity.SideA);
        }
        computeArea();
        endCalculation(id);
    }

    /**
     * Computes the area from the perimeter P and the diagonal d as (P² − 4d²)·1/8, after showing
     * the square-of-sum steps. It returns when either value is null.
     */
    public void computeAreaFromDiagonalPerimeter() {
        if (inputValue == null || diagonal == null) {
            return;
        }
        int id = ParallelogramQuantity.Area.ordinal();
        beginCalculation(id);
        MathLine formulaLine = new MathLine(task.area());
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Diagonal.ordinal(),
                ParallelogramQuantity.Perimeter.ordinal()});
        addSquareSumSteps(getCalculations(id));
        MathLine repeatedFormulaLine = new MathLine(task.area());
        LineList repeatedSteps = getCalculations(id);
        repeatedSteps.addItem(repeatedFormulaLine);
        MathLine substitutionLine = new MathLine(task.areaWith(inputValue, diagonal));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        // Worked example: P = 14 and d = 5 give 196 − 100 = 96, and 96·1/8 = 12, the area of a 3 ×
        // 4 rectangle. The subtraction is written as adding −4·d².
        MathNode difference = CompositeExpression.sum(CompositeExpression.power(inputValue, new Fraction(2)),
                CompositeExpression.product(new FractionExpression(-4), CompositeExpression.power(diagonal, new Fraction(2))));
        MathNode area = CompositeExpression.product(new FractionExpression(1, 8), difference);
        setCell(id, area);
        MathLine resultLine = new MathLine(task.formatTerm(id, area));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        endCalculation(id);
    }

    /**
     * Computes the area from the perimeter and the side named by param. The other side is derived
     * from the perimeter first when its field is null.
     */
    public void recalcAreaFromPerimeter(ParallelogramQuantity param) {
        MathNode side = param == ParallelogramQuantity.SideA ? sideA : sideB;
        if (inputValue == null || side == null) {
            return;
        }
        int id = ParallelogramQuantity.Area.ordinal();
        beginCalculation(id);
        if (param == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeSideFromPerimeter(ParallelogramQuantity.SideB);
            }
        } else if (sideA == null) {
            computeSideFromPerimeter(ParallelogramQuantity.SideA);
        }
        computeArea();
        endCalculation(id);
    }

    /**
     * Computes the area from one side and one angle. A missing second side is derived with
     * computeTrigSide, with the same angle passed through, before computeArea runs.
     */
    public void recalcAreaFromAngle(ParallelogramQuantity param, ParallelogramQuantity angle) {
        MathNode side = param == ParallelogramQuantity.SideA ? sideA : sideB;
        MathNode angleValue = angle == ParallelogramQuantity.Alpha ? alpha : beta;
        if (angleValue == null || side == null) {
            return;
        }
        int id = ParallelogramQuantity.Area.ordinal();
        beginCalculation(id);
        if (param == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeTrigSide(ParallelogramQuantity.SideB, angle);
            }
        } else if (sideA == null) {
            computeTrigSide(ParallelogramQuantity.SideA, angle);
        }
        computeArea();
        endCalculation(id);
    }

    @Override
    public void resetSheets() {
        for (int id : (ArrayList<Integer>) outputIds) {
            ParallelogramQuantity param = ParallelogramQuantity.values()[id];
            switch (param) {
                case SideA:
                    sideA = null;
                    break;
                case SideB:
                    sideB = null;
                    break;
                case Diagonal:
                    diagonal = null;
                    break;
                case Area:
                    outputValue = null;
                    break;
                case Perimeter:
                    inputValue = null;
                    break;
                case Alpha:
                    alpha = null;
                    break;
                case Beta:
                    beta = null;
                    break;
            }
        }
        super.resetSheets();
    }

    /**
     * Computes the area as a·b and stores it in outputValue without updateValue. For example, a =
     * 3 and b = 4 give 12. It needs both sides.
     */
    public void computeArea() {
        if (sideA == null || sideB == null) {
            return;
        }
        int id = ParallelogramQuantity.Area.ordinal();
        beginCalculation(id);
        MathLine formulaLine = new MathLine(task.sideAProduct());
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.SideA.ordinal(),
                ParallelogramQuantity.SideB.ordinal()});
        MathLine substitutionLine = new MathLine(task.sideAProductWith(sideA, sideB));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        outputValue = CompositeExpression.product(sideA, sideB);
        MathLine resultLine = new MathLine(task.formatTerm(id, outputValue));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        endCalculation(id);
    }

    @Override
    public String getTitle() {
        return Messages.translate("Prostokąt");
    }

    /**
     * Computes the diagonal from the area and the side named by param. The other side is derived
     * from the area when it is null, and computeDiagonal then applies the Pythagorean theorem.
     */
    public void recalcDiagonalFromSide(ParallelogramQuantity param) {
        MathNode side = param == ParallelogramQuantity.SideA ? sideA : sideB;
        if (outputValue == null || side == null) {
            return;
        }
        int id = ParallelogramQuantity.Diagonal.ordinal();
        beginCalculation(id);
        if (param == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeOtherSide(ParallelogramQuantity.SideB);
            }
        } else if (sideA == null) {
            computeOtherSide(ParallelogramQuantity.SideA);
        }
        computeDiagonal();
        endCalculation(id);
    }

    /**
     * Computes the diagonal, not the perimeter, from the perimeter P and area S as 1/2·(P² −
     * 8S)^(1/2). The square-of-sum steps come first. It returns when either input is null.
     */
    public void computePerimeterFromArea() {
        if (inputValue == null || outputValue == null) {
            return;
        }
        int id = ParallelogramQuantity.Diagonal.ordinal();
        beginCalculation(id);
        MathLine formulaLine = new MathLine(task.diagonal());
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{ParallelogramQuantity.Area.ordinal(),
                ParallelogramQuantity.Perimeter.ordinal()});
        addSquareSumSteps(getCalculations(id));
        MathLine repeatedFormulaLine = new MathLine(task.diagonal());
        LineList repeatedSteps = getCalculations(id);
        repeatedSteps.addItem(repeatedFormulaLine);
        MathLine substitutionLine = new MathLine(task.diagonalWith(inputValue, outputValue));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        // Worked example: P = 14 and S = 12 give 196 − 96 = 100. Its power 1/2 is 10, and half of
        // that is 5.
        MathNode radicand = CompositeExpression.sum(CompositeExpression.power(inputValue, new Fraction(2)),
                CompositeExpression.product(new FractionExpression(-8), outputValue));
        MathNode diagonalValue = CompositeExpression.product(new FractionExpression(1, 2),
                CompositeExpression.power(radicand, new Fraction(1, 2)));
        setCell(id, diagonalValue);
        MathLine resultLine = new MathLine(task.formatTerm(id, diagonalValue));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        endCalculation(id);
    }

    @Override
    public MathNode getCellValue(int id) {
        ParallelogramQuantity param = ParallelogramQuantity.values()[id];
        switch (param) {
            case SideA:
                return getSideA();
            case SideB:
                return getSideB();
            case Diagonal:
                return getDiagonal();
            case Area:
                return getPivot();
            case Perimeter:
                return getStart();
            case Alpha:
                return getAlpha();
            case Beta:
                return getBeta();
        }
        return null;
    }

    /**
     * Computes the diagonal from the perimeter and the side named by param. The other side is
     * derived from the perimeter when its field is null, then computeDiagonal runs.
     */
    public void recalcDiagonalFromPerimeter(ParallelogramQuantity param) {
        MathNode side = param == ParallelogramQuantity.SideA ? sideA : sideB;
        if (inputValue == null || side == null) {
            return;
        }
        int id = ParallelogramQuantity.Diagonal.ordinal();
        beginCalculation(id);
        if (param == ParallelogramQuantity.SideA) {
            if (sideB == null) {
                computeSideFromPerimeter(ParallelogramQuantity.SideB);
            }
        } else if (sideA == null) {
            computeSideFromPerimeter(ParallelogramQuantity.SideA);
        }
        computeDiagonal();
        endCalculation(id);
    }

    /**
     * Computes the diagonal from one side and one angle. The printed relation is the triangle's
     * side-by-trig form for the mapped indices. The method returns when the side or the angle is
     * null, and stores the result directly in the diagonal field.
     */
    public void computeDiagonalFromAngle2(ParallelogramQuantity param, ParallelogramQuantity angle) {
        MathNode angleValue = angle == ParallelogramQuantity.Alpha ? alpha : beta;
        MathNode side = param == ParallelogramQuantity.SideA ? sideA : sideB;
        if (side == null || angleValue == null) {
            return;
        }
        int id = ParallelogramQuantity.Diagonal.ordinal();
        beginCalculation(id);
        // Cosine is chosen for a side next to the angle (SideA with Alpha, SideB with Beta) and
        // sine otherwise. Only the numeric call below uses this kind; the printed lines use the
        // triangle indices instead.
        TrigFunction.TrigKind kind = TrigFunction.TrigKind.Sin;
        if ((param == ParallelogramQuantity.SideA && angle == ParallelogramQuantity.Alpha)
                || (param == ParallelogramQuantity.SideB && angle == ParallelogramQuantity.Beta)) {
            kind = TrigFunction.TrigKind.Cos;
        }
        TriangleFormulas2 triangle = getFormulas();
        MathLine formulaLine = new MathLine(resolveDependencies(triangle.sideByTrigRelationAt(toTriangleIndex(param), toTriangleIndex(angle)), triangle.getModel()));
        LineList formulaSteps = getCalculations(id);
        formulaSteps.addItem(formulaLine);
        calculateInputs(id, new int[]{param.ordinal(), angle.ordinal()});
        MathLine firstLine = getCalculations(id).getItem(0);
        LineList steps = getCalculations(id);
        firstLine.setAltLabel(TheoremText.buildDefaultHintText(TheoremKind.TrigonometricFunction));
        MathLine substitutionLine = new MathLine(triangle.sideByTrigRelationWithHints(toTriangleIndex(param), toTriangleIndex(angle), side, angleValue));
        LineList substitutionSteps = getCalculations(id);
        substitutionSteps.addItem(substitutionLine);
        MathLine evaluationLine = new MathLine(triangle.sideByTrigRelation(toTriangleIndex(param), toTriangleIndex(angle), side, angleValue, true));
        LineList evaluationSteps = getCalculations(id);
        evaluationSteps.addItem(evaluationLine);
        // Formulas.circumradiusFromAngle receives the side, the angle and the chosen kind, and its
        // result becomes the diagonal.
        MathNode diagonalValue = Formulas.circumradiusFromAngle(side, angleValue, kind);
        diagonal = diagonalValue;
        MathLine resultLine = new MathLine(task.formatTerm(id, diagonalValue));
        LineList resultSteps = getCalculations(id);
        resultSteps.addItem(resultLine);
        endCalculation(id);
    }

    /**
     * Uses the default labels from RectangleTask.labels with the given argument table.
     */
    public RectangleSolver(ArgumentTable table) {
        this(table, RectangleTask.labels());
    }

    /**
     * Stores the table and names before building the task from them, so the task formats each
     * quantity with the same tokens that cellTable resolves.
     */
    public RectangleSolver(ArgumentTable table, LinkedHashMap names) {
        this.cellTable = table;
        this.names = names;
        task = new RectangleTask(table, names);
    }

}
