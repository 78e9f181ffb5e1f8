package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import i18n.Messages;
import java.util.Arrays;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprUtils;
import math.Formulas;
import math.Fraction;
import math.FractionExpression;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.TrigFunction;

/**
 * The triangle solver that ShapeFactory opens for the triangle shapes: the cells are the
 * TriangleProperty ordinals of TriangleFormulas4.generalProblem, the steps come from
 * TriangleFormulas4. Three typed sides give the perimeter, the half-perimeter, the area (Heron),
 * the three heights, the cosines and angles (law of cosines) and the in- and circumradius; in the
 * right triangle two typed sides first give the third (Pythagoras), and in any triangle two sides
 * with the typed angle between them give the third (law of cosines); in the isosceles triangle the
 * base and the legs come from any two of base, leg, height, area and angle. Two angles give the third
 * and, with a side, the others by the law of sines; two sides with the angle opposite one give the
 * other angle; a height with an angle gives a side; a typed cosine or sine gives its angle. The
 * 30-60-90 and 45-45-90 triangles and the equilateral triangle are solved from one cell, with the
 * steps of TriangleSolver and TriangleFormulas. A typed side must keep the triangle inequality with
 * the other two typed sides; in the triangles of a fixed shape (equilateral, isosceles, right) a
 * value other than the one the typed cells give, or an angle other than the shape's, is refused.
 * Each screen shows the cells of its table (tableOf).
 */
public class TriangleSolver2 extends AbstractFormula {

    /**
     * The five arrays share one index. SIDES[i] is the side opposite ANGLES[i], HEIGHTS[i] falls
     * on SIDES[i], and COSINES[i] and SINES[i] belong to ANGLES[i]. Every loop relies on this.
     * With indices 0, 1 and 2, the third of two distinct indices i and j is 3 − i − j, so i = 0
     * and j = 2 give 1.
     */
    private static final TriangleProperty[] SIDES = {TriangleProperty.SideA, TriangleProperty.SideB, TriangleProperty.SideC};
    private static final TriangleProperty[] HEIGHTS = {TriangleProperty.HeightA, TriangleProperty.HeightB, TriangleProperty.HeightC};
    private static final TriangleProperty[] COSINES = {TriangleProperty.CosineAlpha, TriangleProperty.CosineBeta, TriangleProperty.CosineGamma};
    private static final TriangleProperty[] ANGLES = {TriangleProperty.Alpha, TriangleProperty.Beta, TriangleProperty.Gamma};
    private static final TriangleProperty[] SINES = {TriangleProperty.SineAlpha, TriangleProperty.SineBeta, TriangleProperty.SineGamma};

    private final ShapeType shape;
    /**
     * Cells are indexed by TriangleProperty ordinal and sized for every property. A cell can hold
     * a value, such as the half-perimeter or a cosine, even where the table has no slot for it.
     */
    private final MathNode[] cells = new MathNode[TriangleProperty.values().length];
    private TriangleFormulas4 formulas;
    private ExpressionFormatter shapeFormulas;
    private ShapeType linkage;
    private ProblemType linkedConstruction;
    private ProblemType construction;
    private TriangleProperty currentProperty;
    private String[] label;

    public TriangleSolver2(ShapeType shape) {
        this(shape, tableOf(shape), labelsOf(shape));
    }

    /**
     * The cells a triangle screen shows: the sides, angles, sines, circumradius and area of the law
     * of sines; the sides, angles, cosines and area of the law of cosines; the three sides of the
     * Pythagorean theorem; the side, height, area, perimeter and radii of the equilateral triangle;
     * the legs, hypotenuse, height, area, perimeter and radii of the halves of the equilateral
     * triangle and the square; every cell for the others.
     */
    private static ArgumentTable tableOf(ShapeType shape) {
        // Keep this switch in step with labelsOf: each shape takes its labels from the same class
        // as its table.
        switch (shape) {
            case SineTheorem:
                return TriangleFormulas4.sineProblem(true);
            case CosineTheorem:
                return TriangleFormulas4.cosineProblem(true);
            case PythagoreanTheorem:
                return TriangleFormulas2.rightTriangleDefinition();
            case EquilateralTriangle:
                return TriangleFormulas.generalProblem(true);
            case HalfEquilateralTriangle:
            case HalfSquareTriangle:
                return TriangleSolver.buildDefinition(TriangleProperty.Gamma, true);
            default:
                return TriangleFormulas4.generalProblem(true);
        }
    }

    private static LinkedHashMap labelsOf(ShapeType shape) {
        switch (shape) {
            case SineTheorem:
                return TriangleFormulas4.sineLabels();
            case CosineTheorem:
                return TriangleFormulas4.cosineLabels();
            case PythagoreanTheorem:
                return TriangleFormulas2.describeSideLabels();
            case EquilateralTriangle:
                return TriangleFormulas.allLabels();
            case HalfEquilateralTriangle:
            case HalfSquareTriangle:
                return TriangleSolver.describeLabels(TriangleProperty.Gamma);
            default:
                return TriangleFormulas4.allLabels();
        }
    }

    public TriangleSolver2(ShapeType shape, ArgumentTable table) {
        this(shape, table, TriangleFormulas4.allLabels());
    }

    public TriangleSolver2(ShapeType shape, ArgumentTable table, LinkedHashMap names) {
        this.shape = shape;
        this.cellTable = table;
        this.names = names;
        // These general formulas are built once on the given table; the steps for the fixed shapes
        // come from getSolver instead.
        this.formulas = new TriangleFormulas4(table);
        // One typed value gives the rest of these shapes (as the solids' edge gives theirs): a
        // retyped value is checked against the cells derived without it.
        this.allowSingleInput = shape == ShapeType.EquilateralTriangle || shape == ShapeType.HalfEquilateralTriangle || shape == ShapeType.HalfSquareTriangle;
    }

    /**
     * The title of a triangle shape, as the figure menus show it.
     */
    public static String typeName(ShapeType shape) {
        // Shapes not listed here, the half of a square among them, take the plain title.
        switch (shape) {
            case EquilateralTriangle:
                return Messages.translate("Trójkąt równoboczny");
            case IsoscelesTriangle:
                return Messages.translate("Trójkąt równoramienny");
            case RightTriangle:
                return Messages.translate("Trójkąt prostokątny");
            case HalfEquilateralTriangle:
                return Messages.translate("Trójkąt") + " 30-60-90";
            case CosineTheorem:
                return Messages.translate("Twierdzenie cosinusów");
            case SineTheorem:
                return Messages.translate("Twierdzenie sinusów");
            case PythagoreanTheorem:
                return Messages.translate("Twierdzenie Pitagorasa");
            default:
                return Messages.translate("Trójkąt");
        }
    }

    /**
     * The figure this triangle is a part of (a circle's sector triangle, a trapezoid's diagonal
     * triangle, ...).
     */
    public void setLinkage(ShapeType linkage) {
        this.linkage = linkage;
    }

    /**
     * The construction of the triangle that this one is solved with (a kite's other half-triangle).
     */
    public void setLinkage(ProblemType linkedConstruction) {
        this.linkedConstruction = linkedConstruction;
    }

    /**
     * How the figure that uses this triangle builds it.
     */
    public void setConstruction(ProblemType construction) {
        this.construction = construction;
    }

    /**
     * The label of this triangle in the figure that uses it (a trapezoid's segment).
     */
    public void setLabel(String[] label) {
        this.label = label;
    }

    /**
     * The quantity a figure that uses this triangle asks it for.
     */
    public void setCurrentProperty(TriangleProperty property) {
        this.currentProperty = property;
    }

    /**
     * The right-triangle formulas of the half of an isosceles triangle; this solver solves the
     * general triangle from its sides only, so there are none.
     */
    public TriangleFormulas2 getParentRight() {
        return null;
    }

    /**
     * The formulas of this triangle's shape, as the figures that use it show them in their own
     * steps: the equilateral triangle's (TriangleFormulas), the right triangle's (TriangleFormulas2,
     * right angle at Gamma), the isosceles triangle's (TriangleProblem, apex angle Alpha) and the
     * general triangle's (TriangleFormulas4). Built once on this solver's table, so labels set on
     * it stay.
     */
    public ExpressionFormatter getSolver() {
        // The formulas are built once, on the first call. The compute methods cast the result to
        // their shape's class: TriangleSolver for the 30-60-90 triangle, TriangleFormulas2 for the
        // right and Pythagorean ones, TriangleProblem for the isosceles, TriangleFormulas for the
        // equilateral. A case moved here has to keep to that.
        if (shapeFormulas == null) {
            switch (shape) {
                case EquilateralTriangle:
                    shapeFormulas = new TriangleFormulas(cellTable);
                    break;
                case RightTriangle:
                case PythagoreanTheorem:
                case HalfSquareTriangle:
                    shapeFormulas = new TriangleFormulas2(cellTable);
                    break;
                case HalfEquilateralTriangle:
                    shapeFormulas = new TriangleSolver(TriangleProperty.Gamma, cellTable);
                    break;
                case IsoscelesTriangle:
                    shapeFormulas = new TriangleProblem(TriangleProperty.Alpha, cellTable);
                    break;
                default:
                    shapeFormulas = formulas;
            }
        }
        return shapeFormulas;
    }

    public ShapeType getShape() {
        return shape;
    }

    @Override
    public String getTitle() {
        return typeName(shape);
    }

    /**
     * Drops the cells with the inputs: a figure clears its part triangle before reusing it, and a
     * cell left from the last use would count as set when the next value is checked.
     */
    @Override
    public void clear() {
        Arrays.fill(cells, null);
        super.clear();
    }

    @Override
    public MathNode getCellValue(int cellId) {
        return cells[cellId];
    }

    @Override
    public void setCell(int cellId, MathNode value) {
        cells[cellId] = value;
    }

    @Override
    public boolean allowsConstants() {
        return true;
    }

    @Override
    protected boolean isValidLink(MathNode value) {
        return value != null;
    }

    @Override
    public Diagnostics evaluate(int cellId, MathNode value) {
        // Only a null value skips the checks; it just clears the cell. A refused value returns its
        // errors and leaves the old cell in place.
        if (this.isValidLink(value)) {
            this.refreshCell(cellId);
            Diagnostics errors = this.processCell(cellId, value);
            if (errors != null && errors.hasErrors()) {
                return errors;
            }
        }
        MathNode old = cells[cellId];
        cells[cellId] = value;
        this.updateValue(cellId, value, old);
        return null;
    }

    /**
     * Narrows the range of a side to what the two other typed sides allow, |b − c| < a < b + c;
     * with one other side, a leg of the isosceles triangle is longer than half the base and its
     * base shorter than two legs, and the right triangle's hypotenuse c is longer than a leg. Only
     * where the range's value breaks a bound (as the figures' checks narrow a range only then, and
     * report every bound it has), and then both, so the message tells the whole range.
     */
    public void constrainSide(TriangleProperty side, MathNode value, Range range) {
        MathNode first = null;
        MathNode second = null;
        for (TriangleProperty other : SIDES) {
            if (other != side && isSet(other)) {
                if (first == null) {
                    first = cells[other.ordinal()];
                } else {
                    second = cells[other.ordinal()];
                }
            }
        }
        double low;
        double high;
        // With two other set sides, |b − c| < a < b + c. For example, b = 3 and c = 5 leave 2 < a
        // < 8.
        if (second != null) {
            low = Math.abs(first.getValue() - second.getValue());
            high = first.getValue() + second.getValue();
        } else if (first != null && shape == ShapeType.IsoscelesTriangle && (side == TriangleProperty.SideA || isSet(TriangleProperty.SideA))) {
            low = side == TriangleProperty.SideA ? 0.0 : first.getValue() / 2.0;
            high = side == TriangleProperty.SideA ? 2.0 * first.getValue() : Double.MAX_VALUE;
        } else if (first != null && isRightShape() && (side == TriangleProperty.SideC || isSet(TriangleProperty.SideC))) {
            low = side == TriangleProperty.SideC ? first.getValue() : 0.0;
            high = side == TriangleProperty.SideC ? Double.MAX_VALUE : first.getValue();
        } else {
            return;
        }
        // Bounds go on only when the range's value breaks one of them, and then both go on where
        // they apply. A zero lower bound and an unbounded upper bound are never put on. A bound
        // only tightens the range.
        boolean breaks = range.getValue() <= low || range.getValue() >= high;
        if (breaks && low > 0.0 && range.getLowerBound() <= low) {
            range.setLowerBound(low);
            range.setLowerSet(true);
        }
        if (breaks && high < Double.MAX_VALUE && range.getUpperBound() >= high) {
            range.setUpperBound(high);
            range.setUpperSet(true);
        }
    }

    /**
     * Narrows the range of any cell to what the cells set on this triangle allow, as the solids
     * check a value against a face or section triangle: a side keeps the triangle inequality, an
     * angle leaves room for the other set angles (α + β + γ = 180°), and a height is shorter than
     * each set side that meets its foot's opposite vertex.
     */
    public void constrainProperty(int cellId, MathNode value, Range range) {
        // cellId must be a TriangleProperty ordinal, or the values() lookup throws.
        TriangleProperty property = TriangleProperty.values()[cellId];
        if (property == TriangleProperty.SideA || property == TriangleProperty.SideB || property == TriangleProperty.SideC) {
            constrainSide(property, value, range);
        } else if (property == TriangleProperty.Alpha || property == TriangleProperty.Beta || property == TriangleProperty.Gamma) {
            // This is the room left by the other set angles. With β = 50° and γ = 70° set, α must
            // stay below 60°. If the others already reach 180°, rest is 0 or less and any positive
            // angle breaks it.
            double rest = 180.0;
            for (TriangleProperty other : ANGLES) {
                if (other != property && isSet(other)) {
                    rest -= cell(other).getValue();
                }
            }
            if (range.getValue() >= rest && range.getUpperBound() >= rest) {
                range.setUpperBound(rest);
                range.setUpperSet(true);
            }
        } else if (property == TriangleProperty.HeightA || property == TriangleProperty.HeightB || property == TriangleProperty.HeightC) {
            constrainHeightRange(property, value, range);
        } else if ((Arrays.asList(SINES).contains(property) || Arrays.asList(COSINES).contains(property))
                && range.getValue() >= 1.0 && range.getUpperBound() >= 1.0) {
            // sin α ≤ 1, cos α < 1.
            range.setUpperBound(1.0);
            range.setUpperSet(Arrays.asList(COSINES).contains(property));
        }
    }

    /**
     * The range check of a cell, under the names that the figures using this triangle call. The
     * figures report every bound left on their range, so a bound goes onto it only where the value
     * breaks it, as the figures' own checks do.
     */
    public void buildConstraint(int cellId, MathNode value, Range range) {
        // The bounds are worked out on a fresh range that holds only the value. A bound is copied,
        // with its strictness, onto the caller's range only where the value breaks it. Bounds the
        // value keeps never reach the figure's message.
        Range allowed = new Range(range.getValue());
        constrainProperty(cellId, value, allowed);
        double x = range.getValue();
        if (allowed.isLowerSet() ? x <= allowed.getLowerBound() : x < allowed.getLowerBound()) {
            range.setLowerBound(allowed.getLowerBound());
            range.setLowerSet(allowed.isLowerSet());
        }
        if (allowed.isUpperSet() ? x >= allowed.getUpperBound() : x > allowed.getUpperBound()) {
            range.setUpperBound(allowed.getUpperBound());
            range.setUpperSet(allowed.isUpperSet());
        }
    }

    public void constrainCell(int cellId, MathNode value, Range range) {
        buildConstraint(cellId, value, range);
    }

    public void constrainArea(int cellId, MathNode value, Range range) {
        buildConstraint(cellId, value, range);
    }

    /**
     * An angle (and its cosine) from the three sides set on this triangle, by the law of cosines,
     * as the diagrams measure the angles of a drawn triangle.
     */
    public void deriveAngleFromSides(TriangleProperty angle) {
        // angle must be α, β or γ, or indexOf gives −1 and the array access throws. The three
        // sides must be set. The cosine and angle go straight into the cells, with no steps and no
        // output mark.
        int i = Arrays.asList(ANGLES).indexOf(angle);
        MathNode cosine = Formulas.lawOfCosinesDiff(cell(SIDES[(i + 1) % 3]), cell(SIDES[(i + 2) % 3]), cell(SIDES[i]));
        cells[COSINES[i].ordinal()] = cosine;
        cells[angle.ordinal()] = degrees(Math.acos(cosine.getValue()));
    }

    public MathNode getBeta() {
        return cell(TriangleProperty.Beta);
    }

    public MathNode getGamma() {
        return cell(TriangleProperty.Gamma);
    }

    /**
     * A height is at most each of the two sides from the vertex it leaves (hA ≤ b and hA ≤ c).
     */
    public void constrainHeightRange(TriangleProperty height, MathNode value, Range range) {
        // Height i meets the two sides j ≠ i at its vertex, and each set side caps it: b = 4 lets
        // hA be at most 4. The bound is not strict, since at a right angle the height equals a
        // leg.
        for (int i = 0; i < 3; i++) {
            if (HEIGHTS[i] != height) {
                continue;
            }
            for (int j = 0; j < 3; j++) {
                if (j != i && isSet(SIDES[j]) && range.getValue() > cell(SIDES[j]).getValue()
                        && range.getUpperBound() > cell(SIDES[j]).getValue()) {
                    range.setUpperBound(cell(SIDES[j]).getValue());
                    range.setUpperSet(false);
                }
            }
        }
    }

    // A cell typed or set from outside (setCell), not one that this solver derived.
    private boolean isSet(TriangleProperty property) {
        // This differs from isInput. A cell written by setCell counts here as long as its id is
        // not among the outputs, while isInput also needs the id among the inputs. The range
        // checks use isSet; the derivations that need a typed value use isInput.
        return cells[property.ordinal()] != null && !outputIds.contains(property.ordinal());
    }

    @Override
    protected Diagnostics evaluateCell(int cellId, MathNode value) {
        Diagnostics errors = new Diagnostics(cellId, this.cellTable.getTokens(cellId));
        if (CompositeExpression.isUndefinedExpr(value)) {
            if (!ExprUtils.isPositive(value)) {
                errors.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
            }
            return errors;
        }
        boolean cosine = Arrays.asList(COSINES).contains(TriangleProperty.values()[cellId]);
        // This check comes before the cosine's lower bound of −1 is put on the range. A cosine
        // therefore reaches the range check only after ExprUtils.isPositive has passed it.
        if (MathUtils.isOverflow(value.getValue()) || !ExprUtils.isPositive(value)) {
            errors.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
            return errors;
        }
        TriangleProperty typed = TriangleProperty.values()[cellId];
        double fixed = fixedAngle(typed);
        // derived holds the cell's current value only while this solver has marked the cell an
        // output. A typed cell is compared only with the shape's fixed angle.
        MathNode derived = outputIds.contains(cellId) ? cells[cellId] : null;
        // Because && binds tighter than ||, there are two separate ways to refuse the value. The
        // vertex has a fixed angle and the value differs from it by more than 1e-9. Or the shape
        // is fixed, the cell is derived, and the value differs from the derived one by more than
        // 1e-9 of its size: a derived 10 lets through only 10 ± 1e-8.
        if (!Double.isNaN(fixed) && Math.abs(value.getValue() - fixed) > 1e-9
                || derived != null && fixesShape() && Math.abs(value.getValue() - derived.getValue()) > 1e-9 * Math.abs(derived.getValue())) {
            // The shape's angle, or a side, height, area ... that the other typed cells already give.
            errors.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
            return errors;
        }
        // The default range: above 0 (above −1 for a cosine), with no upper bound but
        // Double.MAX_VALUE. An angle must also stay below 180°. A bound marked as set is strict,
        // so the value must not equal it.
        Range range = new Range(value.getValue());
        range.setLowerBound(cosine ? -1.0 : 0.0);
        range.setLowerSet(true);
        range.setUpperBound(Double.MAX_VALUE);
        range.setUpperSet(false);
        TriangleProperty property = TriangleProperty.values()[cellId];
        if (property == TriangleProperty.Alpha || property == TriangleProperty.Beta || property == TriangleProperty.Gamma) {
            range.setUpperBound(180.0);
            range.setUpperSet(true);
        }
        constrainProperty(cellId, value, range);
        double x = value.getValue();
        // A set bound excludes its own value; an unset one includes it. validateRange runs only
        // when the value breaks the range, and then it reports the whole range.
        boolean below = range.isLowerSet() ? x <= range.getLowerBound() : x < range.getLowerBound();
        boolean above = range.isUpperSet() ? x >= range.getUpperBound() : x > range.getUpperBound();
        if (below || above) {
            this.validateRange(errors, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        }
        return errors;
    }

    // The shapes whose typed cells fix the rest: a value that the others already give is checked
    // against it.
    private boolean fixesShape() {
        return shape == ShapeType.EquilateralTriangle || shape == ShapeType.IsoscelesTriangle || isRightShape();
    }

    private boolean isInput(TriangleProperty property) {
        return inputIds.contains(property.ordinal()) && cells[property.ordinal()] != null;
    }

    private MathNode cell(TriangleProperty property) {
        return cells[property.ordinal()];
    }

    // The quotient simplified, as the products are.
    private static MathNode divide(MathNode a, MathNode b) {
        CompositeExpression quotient = CompositeExpression.quotient(a.clone(), b.clone());
        quotient.reset();
        return quotient;
    }

    private int[] sideIds() {
        return new int[]{TriangleProperty.SideA.ordinal(), TriangleProperty.SideB.ordinal(), TriangleProperty.SideC.ordinal()};
    }

    @Override
    protected void recalculate() {
        // Every cell that is not an input is dropped before the steps run. Each derived cell then
        // comes again from the typed ones, and none is left over from an earlier value. Each step
        // below fills only a null cell and reads what the earlier steps filled, so their order is
        // the order of dependence.
        this.onInit();
        for (TriangleProperty property : TriangleProperty.values()) {
            if (!isInput(property)) {
                cells[property.ordinal()] = null;
            }
        }
        if (isRightShape()) {
            if (shape == ShapeType.HalfEquilateralTriangle) {
                computeHalfEquilateral();
            } else if (shape == ShapeType.HalfSquareTriangle) {
                computeHalfSquare();
            } else {
                deriveFixedAngles();
                computeRightTriangleFromAngle();
                computeRightTriangleSide();
            }
        } else if (shape == ShapeType.EquilateralTriangle) {
            computeEquilateralFromInput();
        }
        if (shape == ShapeType.IsoscelesTriangle) {
            computeIsoscelesSides();
        }
        // The order is: angles from a typed cosine or sine, sides from heights with an angle,
        // angles from heights with a side, the third angle, the law of sines, then the law of
        // cosines. Each of these may fill a cell that a later one needs.
        computeAnglesFromTrig();
        computeSidesFromHeights();
        computeAnglesFromHeights();
        computeRemainingAngle();
        computeSidesFromSines();
        for (int i = 0; i < 3; i++) {
            computeSideFromAngle(i);
        }
        // This returns true only when it derived an angle. Only then are there two angles, so only
        // then do the third angle and the law of sines run again.
        if (computeAngleFromSines()) {
            computeRemainingAngle();
            computeSidesFromSines();
        }
        // P = a·hA / 2: the area with a typed height gives the side under it.
        for (int i = 0; i < 3; i++) {
            // With P = 12 and a typed hA = 4, a = 6. The area may be typed or derived by an
            // earlier step.
            if (cell(SIDES[i]) == null && isInput(HEIGHTS[i]) && cell(TriangleProperty.Area) != null) {
                derive(SIDES[i], formulas.heightFormula(SIDES[i].ordinal()), formulas.heightFormulaWith(SIDES[i].ordinal(), cell(TriangleProperty.Area), cell(HEIGHTS[i])),
                        divide(CompositeExpression.productOf(new FractionExpression(2L), cell(TriangleProperty.Area)), cell(HEIGHTS[i])), TriangleProperty.Area, HEIGHTS[i]);
            }
        }
        // The Pythagorean theorem's table has the sides alone.
        if (cell(TriangleProperty.SideA) != null && cell(TriangleProperty.SideB) != null && cell(TriangleProperty.SideC) != null
                && cellTable.hasSlot(TriangleProperty.Area.ordinal())) {
            // The half-perimeter must come before the area, since Heron reads it. The area must
            // come before the heights, the inradius and the circumradius. The circumradius must
            // come before the sines, which divide by it.
            computePerimeter();
            computeHalfPerimeter();
            computeArea();
            for (int i = 0; i < 3; i++) {
                computeHeight(i);
            }
            for (int i = 0; i < 3; i++) {
                computeAngle(i);
            }
            computeInradius();
            computeCircumradius();
            for (int i = 0; i < 3; i++) {
                computeSine(i);
            }
        } else if (cellTable.hasSlot(TriangleProperty.Area.ordinal())) {
            // Without the three sides: a side with its height gives the area, and the area with a
            // side gives that side's height.
            computeArea();
            for (int i = 0; i < 3; i++) {
                if (cell(SIDES[i]) != null && cell(TriangleProperty.Area) != null) {
                    computeHeight(i);
                }
            }
        }
    }

    // The triangles with the right angle at γ: the right triangle, the Pythagorean theorem's,
    // and the halves of the equilateral triangle (30-60-90) and of the square (45-45-90).
    private boolean isRightShape() {
        return shape == ShapeType.RightTriangle || shape == ShapeType.PythagoreanTheorem
                || shape == ShapeType.HalfEquilateralTriangle || shape == ShapeType.HalfSquareTriangle;
    }

    /**
     * The angle a triangle of fixed shape has at the given vertex (α, β, γ = 30°, 60°, 90° in the
     * half of an equilateral triangle, 45°, 45°, 90° in the half of a square, 60° in the
     * equilateral triangle), or NaN.
     */
    private double fixedAngle(TriangleProperty angle) {
        int i = Arrays.asList(ANGLES).indexOf(angle);
        if (i < 0) {
            return Double.NaN;
        }
        switch (shape) {
            case HalfEquilateralTriangle:
                return new double[]{30.0, 60.0, 90.0}[i];
            case HalfSquareTriangle:
                return new double[]{45.0, 45.0, 90.0}[i];
            case EquilateralTriangle:
                return 60.0;
            case RightTriangle:
            case PythagoreanTheorem:
                return i == 2 ? 90.0 : Double.NaN;
            default:
                return Double.NaN;
        }
    }

    // The fixed angles of the shape, as derived cells.
    private void deriveFixedAngles() {
        for (TriangleProperty angle : ANGLES) {
            double value = fixedAngle(angle);
            // The fixed angles are whole degrees, so the cast to long loses nothing. A set angle,
            // or a table without the angle's slot, is left alone.
            if (!Double.isNaN(value) && cell(angle) == null && cellTable.hasSlot(angle.ordinal())) {
                derive(angle, new FractionExpression((long) value));
            }
        }
    }

    // The first typed side of the given ones.
    private TriangleProperty typedSide() {
        // A derived side does not count here.
        for (TriangleProperty side : SIDES) {
            if (isInput(side)) {
                return side;
            }
        }
        return null;
    }

    /**
     * The half of an equilateral triangle (α = 30°, β = 60°, γ = 90°, a : b : c = 1 : √3 : 2, as
     * TriangleSolver has it): one typed side gives the two others with TriangleSolver's steps.
     */
    private void computeHalfEquilateral() {
        // The fixed angles come first, so the 30°, 60° and 90° cells are filled even when no side
        // can be found.
        deriveFixedAngles();
        TriangleProperty known = typedSide();
        TriangleSolver steps = (TriangleSolver) getSolver();
        // With no typed side, the short leg a comes from another typed cell, and the sides loop
        // then works from a.
        if (known == null) {
            known = computeHalfEquilateralLeg(steps);
        }
        if (known == null) {
            return;
        }
        MathNode k = cell(known);
        for (TriangleProperty target : SIDES) {
            if (cell(target) != null) {
                continue;
            }
            MathNode value;
            // From a: b = a·√3 and c = 2a. From b: a = b·√3 / 3 and c = 2b·√3 / 3. From c: a = c /
            // 2 and b = c·√3 / 2. For example, a = 1 gives b ≈ 1.732 and c = 2, and b = √3 gives
            // back a = 1.
            if (target == TriangleProperty.SideA) {
                value = known == TriangleProperty.SideB ? CompositeExpression.productOf3(k, rootOfThree(), new FractionExpression(new Fraction(1L, 3L)))
                        : CompositeExpression.productOf(k, new FractionExpression(new Fraction(1L, 2L)));
            } else if (target == TriangleProperty.SideB) {
                value = known == TriangleProperty.SideA ? CompositeExpression.productOf(k, rootOfThree())
                        : CompositeExpression.productOf3(k, rootOfThree(), new FractionExpression(new Fraction(1L, 2L)));
            } else {
                value = known == TriangleProperty.SideA ? CompositeExpression.productOf(new FractionExpression(2L), k)
                        : CompositeExpression.productOf3(k, rootOfThree(), new FractionExpression(new Fraction(2L, 3L)));
            }
            equilateralStep(target, known, steps.formulaFor(target.ordinal(), known.ordinal()),
                    steps.formulaForWith(target.ordinal(), known.ordinal(), k), value);
        }
        // P = a²·√3 / 2, h = a·√3 / 2, r = a·(√3 − 1) / 2, Obw = a·(3 + √3).
        MathNode a = cell(TriangleProperty.SideA);
        MathNode half = new FractionExpression(new Fraction(1L, 2L));
        // The area is filled without a slot check. The height, inradius and perimeter are filled
        // only where the table has them.
        if (cell(TriangleProperty.Area) == null) {
            equilateralStep(TriangleProperty.Area, TriangleProperty.SideA, steps.areaFormula(), steps.areaFormulaWith(a),
                    CompositeExpression.productOf3(CompositeExpression.square(a), rootOfThree(), half));
        }
        if (cell(TriangleProperty.HeightC) == null && cellTable.hasSlot(TriangleProperty.HeightC.ordinal())) {
            equilateralStep(TriangleProperty.HeightC, TriangleProperty.SideA, steps.areaFormulaRoot(), steps.areaFormulaRootWith(a),
                    CompositeExpression.productOf3(a, rootOfThree(), half.clone()));
        }
        if (cell(TriangleProperty.Inradius) == null && cellTable.hasSlot(TriangleProperty.Inradius.ordinal())) {
            equilateralStep(TriangleProperty.Inradius, TriangleProperty.SideA, steps.inradiusFormula(), steps.inradiusFormulaWith(a),
                    CompositeExpression.productOf3(a, CompositeExpression.subtract(rootOfThree(), new FractionExpression(1L)), half.clone()));
        }
        if (cell(TriangleProperty.Perimeter) == null && cellTable.hasSlot(TriangleProperty.Perimeter.ordinal())) {
            equilateralStep(TriangleProperty.Perimeter, TriangleProperty.SideA, steps.perimeterFormula3(), steps.perimeterFormulaWith(a),
                    CompositeExpression.productOf(a, CompositeExpression.add(new FractionExpression(3L), rootOfThree())));
        }
    }

    /**
     * The short leg a of the 30-60-90 triangle from its typed area, height, inradius, perimeter
     * or circumradius: a = √(2P·√3 / 3), a = 2h·√3 / 3, a = r·(√3 + 1), a = Obw·(3 − √3) / 6,
     * a = R (the hypotenuse 2a is the circle's diameter).
     */
    private TriangleProperty computeHalfEquilateralLeg(TriangleSolver steps) {
        // The first typed cell of area, height, inradius, perimeter and circumradius decides; the
        // rest are not read here. With a = 2, P = 2√3, and 2P·√3 / 3 = 4 gives a = 2 back.
        if (isInput(TriangleProperty.Area)) {
            MathNode area = cell(TriangleProperty.Area);
            equilateralStep(TriangleProperty.SideA, TriangleProperty.Area, steps.equilateralAreaFormula(), steps.equilateralAreaFormulaWith(area),
                    CompositeExpression.powerNodes(CompositeExpression.productOf3(area, rootOfThree(), new FractionExpression(new Fraction(2L, 3L))), new Fraction(1L, 2L)));
        } else if (isInput(TriangleProperty.HeightC)) {
            MathNode h = cell(TriangleProperty.HeightC);
            equilateralStep(TriangleProperty.SideA, TriangleProperty.HeightC, steps.altAreaFormula(), steps.altAreaFormulaWith(h),
                    CompositeExpression.productOf3(h, rootOfThree(), new FractionExpression(new Fraction(2L, 3L))));
        } else if (isInput(TriangleProperty.Inradius)) {
            MathNode r = cell(TriangleProperty.Inradius);
            equilateralStep(TriangleProperty.SideA, TriangleProperty.Inradius, steps.inradiusAltFormula(), steps.inradiusAltFormulaWith(r),
                    CompositeExpression.productOf(r, CompositeExpression.add(rootOfThree(), new FractionExpression(1L))));
        } else if (isInput(TriangleProperty.Perimeter)) {
            MathNode perimeter = cell(TriangleProperty.Perimeter);
            equilateralStep(TriangleProperty.SideA, TriangleProperty.Perimeter, steps.circumradiusFormula(), steps.circumradiusFormulaWith(perimeter),
                    CompositeExpression.productOf3(perimeter, CompositeExpression.subtract(new FractionExpression(3L), rootOfThree()), new FractionExpression(new Fraction(1L, 6L))));
        } else if (isInput(TriangleProperty.Circumradius)) {
            // The circumradius gives a with no formula lines, only the data and the result.
            derive(TriangleProperty.SideA, cell(TriangleProperty.Circumradius).clone(), TriangleProperty.Circumradius);
        } else {
            return null;
        }
        return TriangleProperty.SideA;
    }

    /**
     * The half of a square (α = β = 45°, γ = 90°, a = b, c = a·√2): one typed side gives the two
     * others.
     */
    private void computeHalfSquare() {
        deriveFixedAngles();
        TriangleProperty known = typedSide();
        if (known == null) {
            return;
        }
        MathNode k = cell(known);
        MathNode rootOfTwo = CompositeExpression.powerNodes(new FractionExpression(2L), new Fraction(1L, 2L));
        // leg is the typed leg itself, or c·√2 / 2 from a typed hypotenuse. For example, a = 3
        // gives b = 3 and c = 3√2 ≈ 4.24, and c = 4 gives a = b = 2√2 ≈ 2.83.
        MathNode leg = known == TriangleProperty.SideC
                ? CompositeExpression.productOf3(k, rootOfTwo, new FractionExpression(new Fraction(1L, 2L))) : k;
        for (TriangleProperty target : SIDES) {
            boolean diagonal = target == TriangleProperty.SideC;
            // The square's formulas are shown where the hypotenuse is the target or the typed
            // side. One leg from the other is a plain copy.
            if (cell(target) == null && (diagonal || known == TriangleProperty.SideC)) {
                // The square's diagonal and side: c = a·√2, a = c·√2 / 2.
                SquareFormulas square = squareFormulas(diagonal ? known : target);
                derive(target, diagonal ? square.diagonalBySideFormula() : square.sideByDiagonalFormula(),
                        diagonal ? square.diagonalBySideFormulaWith(k) : square.sideByDiagonalFormulaWith(k),
                        diagonal ? CompositeExpression.productOf(leg, rootOfTwo.clone()) : leg.clone(), known);
            } else if (cell(target) == null) {
                derive(target, leg.clone(), known);
            }
        }
    }

    // The half of a square: its legs are the square's side, its hypotenuse the diagonal.
    private SquareFormulas squareFormulas(TriangleProperty leg) {
        // The square's side takes the given leg's slot and its diagonal takes the slot of c, so
        // the square's formulas print with this triangle's labels.
        ArgumentTable table = new ArgumentTable();
        table.putCopy(SquareQuantity.Side.ordinal(), cellTable.getSlot(leg.ordinal()));
        table.putCopy(SquareQuantity.Diagonal.ordinal(), cellTable.getSlot(TriangleProperty.SideC.ordinal()));
        return new SquareFormulas(table);
    }

    /**
     * A typed height with an angle at one end of the side it falls on gives the side from that
     * vertex to the height's vertex: hA = c·sin β = b·sin γ, so c = hA / sin β.
     */
    private void computeSidesFromHeights() {
        for (int i = 0; i < 3; i++) {
            if (!isInput(HEIGHTS[i])) {
                continue;
            }
            for (int j = 0; j < 3; j++) {
                // k is the third index. hA = c·sin β pairs height i = 0 with angle j = 1 and side
                // k = 2. The angle may be derived, but the height must be typed. With hA = 3 and β
                // = 30°, c = 6.
                int k = 3 - i - j;
                if (j == i || k == i || cell(ANGLES[j]) == null || cell(SIDES[k]) != null) {
                    continue;
                }
                // In the sub-triangle the side is the hypotenuse c, the height is the leg a and
                // the angle is α. That is why the formulas are asked for with SideA and Alpha.
                TriangleFormulas2 right = heightTriangle(SIDES[k], HEIGHTS[i], ANGLES[j]);
                int leg = TriangleProperty.SideA.ordinal(), angle = TriangleProperty.Alpha.ordinal();
                derive(SIDES[k], right.sideByTrigRelation(leg, angle, null, null, false), right.sideByTrigRelation(leg, angle, cell(HEIGHTS[i]), cell(ANGLES[j]), false),
                        Formulas.divideByFunction(cell(HEIGHTS[i]), cell(ANGLES[j]), TrigFunction.TrigKind.Sin), HEIGHTS[i], ANGLES[j]);
            }
        }
    }

    /**
     * A typed height with a side from its vertex gives the angle at that side's other end:
     * hA = c·sin β, so sin β = hA / c, and β the acute angle of that sine (as the law of sines
     * takes it); with the side under the height, the foot splits it into √(c² − hA²) and the
     * rest, and the third side is b = √(hA² + (a − √(c² − hA²))²). With the three sides the
     * law of cosines gives the angles.
     */
    private void computeAnglesFromHeights() {
        for (int i = 0; i < 3; i++) {
            if (!isInput(HEIGHTS[i])) {
                continue;
            }
            for (int k = 0; k < 3; k++) {
                int j = 3 - i - k;
                // The pass is skipped when the height exceeds the side, since its sine would pass
                // 1. It is also skipped when sides i and j are both known already. With hA = 3 and
                // c = 6, sin β = 0.5 and β = 30°; asin gives only acute angles.
                if (k == i || cell(SIDES[k]) == null || cell(ANGLES[j]) != null || cell(SIDES[i]) != null && cell(SIDES[j]) != null
                        || cell(HEIGHTS[i]).getValue() > cell(SIDES[k]).getValue()) {
                    continue;
                }
                TriangleFormulas2 right = heightTriangle(SIDES[k], HEIGHTS[i], ANGLES[j]);
                int angle = TriangleProperty.Alpha.ordinal();
                derive(ANGLES[j], right.trigFunctionDefault(angle, TrigFunction.TrigKind.Sin), right.trigFunction(angle, TrigFunction.TrigKind.Sin, cell(HEIGHTS[i]), cell(SIDES[k])),
                        degrees(Math.asin(cell(HEIGHTS[i]).getValue() / cell(SIDES[k]).getValue())), HEIGHTS[i], SIDES[k]);
                // With a = 10, hA = 3 and c = 6, the foot lies √27 ≈ 5.20 from B and the rest is
                // 4.80, so b = √(9 + 4.80²) ≈ 5.66. The difference is squared, so its sign does
                // not change b.
                if (cell(SIDES[i]) != null && cell(SIDES[j]) == null) {
                    MathNode h = cell(HEIGHTS[i]);
                    MathNode segment = CompositeExpression.subtract(cell(SIDES[i]), CompositeExpression.powerNodes(
                            CompositeExpression.subtract(CompositeExpression.square(cell(SIDES[k])), CompositeExpression.square(h)), new Fraction(1L, 2L)));
                    int[] ids = {SIDES[j].ordinal(), HEIGHTS[i].ordinal(), SIDES[i].ordinal(), SIDES[k].ordinal()};
                    derive(SIDES[j], formulas.sideFromHeightSegment(ids[0], ids[1], ids[2], ids[3], null, null, null),
                            formulas.sideFromHeightSegment(ids[0], ids[1], ids[2], ids[3], h, cell(SIDES[i]), cell(SIDES[k])),
                            CompositeExpression.powerNodes(CompositeExpression.add(CompositeExpression.square(h), CompositeExpression.square(segment)),
                            new Fraction(1L, 2L)), HEIGHTS[i], SIDES[i], SIDES[k]);
                }
            }
        }
    }

    /**
     * A typed cosine or sine gives its angle, as the screens of the laws of cosines and sines take
     * them: α = arccos(cos α), and the acute angle of a sine.
     */
    private void computeAnglesFromTrig() {
        for (int i = 0; i < 3; i++) {
            if (cell(ANGLES[i]) != null) {
                continue;
            }
            // A typed cosine wins over a typed sine of the same angle. acos gives 0° to 180° but
            // asin only 0° to 90°, so a sine of 0.5 always gives 30°.
            TriangleProperty trig = isInput(COSINES[i]) ? COSINES[i] : isInput(SINES[i]) ? SINES[i] : null;
            if (trig != null) {
                derive(ANGLES[i], formulas.angleFromTrig(ANGLES[i].ordinal(), trig.ordinal(), null), formulas.angleFromTrig(ANGLES[i].ordinal(), trig.ordinal(), cell(trig)),
                        degrees(trig == COSINES[i] ? Math.acos(cell(trig).getValue()) : Math.asin(cell(trig).getValue())), trig);
            }
        }
    }

    /**
     * Two angles give the third: γ = 180° − α − β.
     */
    private void computeRemainingAngle() {
        // This runs only when exactly one angle is missing; with none or two missing it returns.
        int missing = -1;
        for (int i = 0; i < 3; i++) {
            if (cell(ANGLES[i]) == null) {
                if (missing >= 0) {
                    return;
                }
                missing = i;
            }
        }
        if (missing < 0 || !cellTable.hasSlot(ANGLES[missing].ordinal())) {
            return;
        }
        TriangleProperty first = ANGLES[(missing + 1) % 3], second = ANGLES[(missing + 2) % 3];
        // No angle is derived when the two known ones already reach 180°.
        if (cell(first).getValue() + cell(second).getValue() >= 180.0) {
            return;
        }
        int id = ANGLES[missing].ordinal();
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.remainingAngle(id)));
        calculateInputs(id, new int[]{first.ordinal(), second.ordinal()});
        // The known angles go to the formula in the order α, β, γ: β and γ for a missing α, α and
        // γ for β, α and β for γ. With α = 50° and β = 60°, γ = 70°.
        MathNode alpha = missing == 0 ? cell(TriangleProperty.Beta) : cell(TriangleProperty.Alpha);
        MathNode other = missing == 2 ? cell(TriangleProperty.Beta) : cell(TriangleProperty.Gamma);
        getCalculations(id).addItem(new MathLine(formulas.remainingAngleWith(id, alpha, other)));
        cells[id] = CompositeExpression.subtract(new FractionExpression(180L), CompositeExpression.add(cell(first), cell(second)));
        cells[id].setEditable(true);
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    /**
     * The law of sines: with the three angles and one side, each other side is
     * a = b·sin α / sin β (angle-side-angle and angle-angle-side).
     */
    private void computeSidesFromSines() {
        // known is the first set side in the order a, b, c, typed or derived, and all three angles
        // are needed. With a = 10, α = 30° and β = 45°, b = 10·sin 45° / sin 30° ≈ 14.14.
        TriangleProperty known = null;
        for (TriangleProperty side : SIDES) {
            if (cell(side) != null) {
                known = side;
                break;
            }
        }
        if (known == null || cell(TriangleProperty.Alpha) == null || cell(TriangleProperty.Beta) == null || cell(TriangleProperty.Gamma) == null) {
            return;
        }
        int j = Arrays.asList(SIDES).indexOf(known);
        for (int i = 0; i < 3; i++) {
            if (cell(SIDES[i]) != null) {
                continue;
            }
            int id = SIDES[i].ordinal();
            markOutput(id);
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(formulas.sideFromAngles(id, known.ordinal())));
            calculateInputs(id, new int[]{known.ordinal(), ANGLES[i].ordinal(), ANGLES[j].ordinal()});
            getCalculations(id).addItem(new MathLine(formulas.sideRatioWith(id, known.ordinal(), cell(known), cell(ANGLES[i]), cell(ANGLES[j]))));
            cells[id] = Formulas.divideByFunction(Formulas.applyFunctionTo(cell(known).clone(), cell(ANGLES[i]).clone(), TrigFunction.TrigKind.Sin),
                    cell(ANGLES[j]).clone(), TrigFunction.TrigKind.Sin);
            getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
            endCalculation(id);
        }
    }

    /**
     * The law of sines from two sides and the angle opposite one of them: sin β = b·sin α / a,
     * and β the acute angle of that sine (the only one where a ≥ b). A sine above 1 gives no
     * triangle, and nothing; with the third side known the law of cosines gives the angle.
     */
    private boolean computeAngleFromSines() {
        for (int j = 0; j < 3; j++) {
            if (cell(ANGLES[j]) == null || cell(SIDES[j]) == null) {
                continue;
            }
            for (int i = 0; i < 3; i++) {
                // Pair j needs both its angle and its opposite side. Pair i needs a side without
                // its angle, and the third side must be unknown. With a = 10, b = 5 and α = 30°,
                // sin β = 0.25 and β ≈ 14.48°.
                if (i == j || cell(ANGLES[i]) != null || cell(SIDES[i]) == null || cell(SIDES[3 - i - j]) != null) {
                    continue;
                }
                double sine = cell(SIDES[i]).getValue() * Math.sin(Math.toRadians(cell(ANGLES[j]).getValue())) / cell(SIDES[j]).getValue();
                if (!(sine > 0.0 && sine <= 1.0)) {
                    return false;
                }
                // The sine cell is filled with its steps before the angle, which names the sine as
                // its input.
                int[] sines = {TriangleProperty.SineAlpha.ordinal(), TriangleProperty.SineBeta.ordinal(), TriangleProperty.SineGamma.ordinal()};
                int sineId = sines[i];
                markOutput(sineId);
                beginCalculation(sineId);
                getCalculations(sineId).addItem(new MathLine(formulas.sineFromSineRatio(sineId, sines[j])));
                calculateInputs(sineId, new int[]{SIDES[i].ordinal(), SIDES[j].ordinal(), ANGLES[j].ordinal()});
                getCalculations(sineId).addItem(new MathLine(formulas.sineFromSineRatioWith(sineId, sines[j], cell(SIDES[i]), cell(SIDES[j]),
                        new TrigFunction(TrigFunction.TrigKind.Sin, TrigFunction.degreesToRadians(cell(ANGLES[j]))))));
                cells[sineId] = divide(Formulas.applyFunctionTo(cell(SIDES[i]).clone(), cell(ANGLES[j]).clone(), TrigFunction.TrigKind.Sin), cell(SIDES[j]));
                getCalculations(sineId).addItem(new MathLine(formulas.formatTerm(sineId, cells[sineId])));
                endCalculation(sineId);
                derive(ANGLES[i], formulas.angleFromTrig(ANGLES[i].ordinal(), sineId, null), formulas.angleFromTrig(ANGLES[i].ordinal(), sineId, cells[sineId]),
                        degrees(Math.asin(sine)), TriangleProperty.values()[sineId]);
                return true;
            }
        }
        return false;
    }

    /**
     * The right triangle (right angle at γ, c the hypotenuse, as TriangleFormulas2 has it): two
     * typed sides give the third by Pythagoras, c = √(a² + b²) or a leg = √(c² − other²); a leg
     * not shorter than the hypotenuse gives nothing.
     */
    private void computeRightTriangleSide() {
        TriangleFormulas2 steps = (TriangleFormulas2) getSolver();
        // Only typed sides count, so a side derived by the angle step does not start Pythagoras.
        // Sides 3 and 4 give c = 5; c = 13 with a = 5 gives b = 12. With all three sides typed,
        // nothing is derived.
        boolean a = isInput(TriangleProperty.SideA), b = isInput(TriangleProperty.SideB), c = isInput(TriangleProperty.SideC);
        if (a && b && !c) {
            int id = TriangleProperty.SideC.ordinal();
            markOutput(id);
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(steps.legSquaresEquationDefault()));
            calculateInputs(id, new int[]{TriangleProperty.SideA.ordinal(), TriangleProperty.SideB.ordinal()});
            getCalculations(id).addItem(new MathLine(steps.legSquaresEquation(cell(TriangleProperty.SideA), cell(TriangleProperty.SideB))));
            cells[id] = CompositeExpression.powerNodes(CompositeExpression.add(CompositeExpression.square(cell(TriangleProperty.SideA)),
                    CompositeExpression.square(cell(TriangleProperty.SideB))), new Fraction(1L, 2L));
            getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
            endCalculation(id);
        } else if (c && a != b) {
            TriangleProperty known = a ? TriangleProperty.SideA : TriangleProperty.SideB;
            TriangleProperty target = a ? TriangleProperty.SideB : TriangleProperty.SideA;
            MathNode hypotenuse = cell(TriangleProperty.SideC);
            // A leg not shorter than c would take the root of zero or of a negative value, so
            // nothing is derived.
            if (cell(known).getValue() >= hypotenuse.getValue()) {
                return;
            }
            int id = target.ordinal();
            markOutput(id);
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(steps.legDifferenceDefault(id)));
            calculateInputs(id, new int[]{known.ordinal(), TriangleProperty.SideC.ordinal()});
            getCalculations(id).addItem(new MathLine(steps.legDifference(id, cell(known), hypotenuse)));
            cells[id] = CompositeExpression.powerNodes(CompositeExpression.subtract(CompositeExpression.square(hypotenuse),
                    CompositeExpression.square(cell(known))), new Fraction(1L, 2L));
            getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
            endCalculation(id);
        }
    }

    /**
     * The isosceles triangle (apex angle α at A over the base a, legs b = c, height hA to the base,
     * base angles β = γ = (180° − α) / 2): the typed quantities give the base and the legs, and the
     * rest follows from the three sides.
     */
    private void computeIsoscelesSides() {
        // a is the base and b = c are the legs. A typed c stands for b when b is not typed. h is
        // the height to the base.
        MathNode a = isInput(TriangleProperty.SideA) ? cell(TriangleProperty.SideA) : null;
        MathNode b = isInput(TriangleProperty.SideB) ? cell(TriangleProperty.SideB) : null;
        if (b == null && isInput(TriangleProperty.SideC)) {
            b = derive(TriangleProperty.SideB, cell(TriangleProperty.SideC).clone(), TriangleProperty.SideC);
        }
        MathNode h = isInput(TriangleProperty.HeightA) ? cell(TriangleProperty.HeightA) : null;
        MathNode area = isInput(TriangleProperty.Area) ? cell(TriangleProperty.Area) : null;
        // The first typed angle of α, β, γ decides. apex is α itself or 180° − 2·(base angle), so
        // β = 70° gives 40°.
        TriangleProperty angle = isInput(TriangleProperty.Alpha) ? TriangleProperty.Alpha
                : isInput(TriangleProperty.Beta) ? TriangleProperty.Beta : isInput(TriangleProperty.Gamma) ? TriangleProperty.Gamma : null;
        double apex = angle == null ? Double.NaN
                : angle == TriangleProperty.Alpha ? cell(angle).getValue() : 180.0 - 2.0 * cell(angle).getValue();
        MathNode two = new FractionExpression(2L);
        TriangleProblem steps = (TriangleProblem) getSolver();
        if (angle == TriangleProperty.Alpha) {
            MathNode baseAngle = CompositeExpression.productOf(CompositeExpression.subtract(new FractionExpression(180L), cell(angle)),
                    new FractionExpression(new Fraction(1L, 2L)));
            for (TriangleProperty base : new TriangleProperty[]{TriangleProperty.Beta, TriangleProperty.Gamma}) {
                derive(base, steps.angleExpression(base.ordinal()), steps.buildAngleExpression(base.ordinal(), cell(angle)), baseAngle.clone(), angle);
            }
        } else if (angle != null) {
            derive(TriangleProperty.Alpha, steps.angleExpression(TriangleProperty.Alpha.ordinal()), steps.buildAngleExpression(TriangleProperty.Alpha.ordinal(), cell(angle)),
                    CompositeExpression.subtract(new FractionExpression(180L), CompositeExpression.productOf(two, cell(angle))), angle);
            TriangleProperty other = angle == TriangleProperty.Beta ? TriangleProperty.Gamma : TriangleProperty.Beta;
            if (!isInput(other)) {
                derive(other, cell(angle).clone(), angle);
            }
        }
        // h = 2P / a and a = 2P / h. P = 12 with a = 6 gives h = 4, and P = 12 with h = 4 gives a
        // = 6.
        if (h == null && area != null && a != null) {
            h = derive(TriangleProperty.HeightA, formulas.heightFromAreaDefault(TriangleProperty.HeightA.ordinal()), formulas.heightFromArea(TriangleProperty.HeightA.ordinal(), area, a),
                    divide(CompositeExpression.productOf(two, area), a), TriangleProperty.Area, TriangleProperty.SideA);
        }
        if (a == null && area != null && h != null) {
            a = derive(TriangleProperty.SideA, formulas.heightFormula(TriangleProperty.SideA.ordinal()), formulas.heightFormulaWith(TriangleProperty.SideA.ordinal(), area, h),
                    divide(CompositeExpression.productOf(two, area), h), TriangleProperty.Area, TriangleProperty.HeightA);
        }
        // b = √(h² + (a/2)²), so a = 6 and h = 4 give b = 5.
        if (b == null && a != null && h != null) {
            MathNode half = CompositeExpression.productOf(a, new FractionExpression(new Fraction(1L, 2L)));
            CircleFormulas2 chord = chordFormulas();
            b = derive(TriangleProperty.SideB, chord.radiusFromChordApothem(), chord.radiusFromChordApothemWith(a, h),
                    CompositeExpression.powerNodes(CompositeExpression.add(CompositeExpression.square(h),
                    CompositeExpression.square(half)), new Fraction(1L, 2L)), TriangleProperty.SideA, TriangleProperty.HeightA);
        }
        // a = 2·√(b² − h²) needs b > h: b = 5 and h = 4 give a = 6.
        if (a == null && b != null && h != null && b.getValue() > h.getValue()) {
            CircleFormulas2 chord = chordFormulas();
            a = derive(TriangleProperty.SideA, chord.chord(), chord.chordWith(b, h), CompositeExpression.productOf(two, CompositeExpression.powerNodes(CompositeExpression.subtract(
                    CompositeExpression.square(b), CompositeExpression.square(h)), new Fraction(1L, 2L))), TriangleProperty.SideB, TriangleProperty.HeightA);
        }
        // An apex outside (0°, 180°), as a base angle of 90° or more gives, yields no side. Each
        // step below fills b only where no earlier one has, so the base with the height takes
        // precedence over the angle.
        if (!Double.isNaN(apex) && apex > 0.0 && apex < 180.0) {
            // The apex angle and its half as nodes, so that the sides stay exact: b = h / cos(α/2),
            // b = (a/2) / sin(α/2), b = √(2P / sin α), a = 2b·sin(α/2).
            MathNode apexNode = angle == TriangleProperty.Alpha ? cell(angle).clone()
                    : CompositeExpression.subtract(new FractionExpression(180L), CompositeExpression.productOf(two, cell(angle).clone()));
            MathNode halfApex = CompositeExpression.productOf(apexNode, new FractionExpression(new Fraction(1L, 2L)));
            // α = 90° and h = 5 give b = 5 / cos 45° ≈ 7.07.
            if (b == null && h != null) {
                b = derive(TriangleProperty.SideB, steps.buildHalfAngleExpression(TriangleProperty.SideB.ordinal(), TriangleProperty.HeightA.ordinal(), null, null),
                        steps.buildHalfAngleExpression(TriangleProperty.SideB.ordinal(), TriangleProperty.HeightA.ordinal(), h, apexNode),
                        Formulas.divideByFunction(h, halfApex.clone(), TrigFunction.TrigKind.Cos), TriangleProperty.HeightA, TriangleProperty.Alpha);
            }
            // a = 6 and α = 60° give b = 3 / sin 30° = 6.
            if (b == null && a != null) {
                b = derive(TriangleProperty.SideB, steps.buildHalfAngleExpression(TriangleProperty.SideB.ordinal(), TriangleProperty.SideA.ordinal(), null, null),
                        steps.buildHalfAngleExpression(TriangleProperty.SideB.ordinal(), TriangleProperty.SideA.ordinal(), a, apexNode),
                        Formulas.divideByFunction(CompositeExpression.productOf(a.clone(), new FractionExpression(new Fraction(1L, 2L))),
                        halfApex.clone(), TrigFunction.TrigKind.Sin), TriangleProperty.SideA, TriangleProperty.Alpha);
            }
            // P = 8 and α = 90° give b = √16 = 4.
            if (b == null && area != null) {
                b = derive(TriangleProperty.SideB, steps.secondSideExpression(), steps.buildSecondSideExpression(area, apexNode),
                        CompositeExpression.powerNodes(Formulas.divideByFunction(CompositeExpression.productOf(two, area.clone()),
                        apexNode.clone(), TrigFunction.TrigKind.Sin), new Fraction(1L, 2L)), TriangleProperty.Area, TriangleProperty.Alpha);
            }
            // b = 6 and α = 60° give a = 12·sin 30° = 6.
            if (a == null && b != null) {
                a = derive(TriangleProperty.SideA, steps.buildHalfAngleExpression(TriangleProperty.SideA.ordinal(), TriangleProperty.SideB.ordinal(), null, null),
                        steps.buildHalfAngleExpression(TriangleProperty.SideA.ordinal(), TriangleProperty.SideB.ordinal(), b, apexNode),
                        Formulas.applyFunctionTo(CompositeExpression.productOf(two, b.clone()), halfApex.clone(), TrigFunction.TrigKind.Sin), TriangleProperty.SideB, TriangleProperty.Alpha);
            }
        }
        // c copies the leg, so recalculate's three-sides steps find all three sides.
        if (b != null && cell(TriangleProperty.SideC) == null) {
            derive(TriangleProperty.SideC, b.clone(), TriangleProperty.SideB);
        }
    }

    // A cell derived from the given ones, with the data and the result as its steps.
    private MathNode derive(TriangleProperty target, MathNode value, TriangleProperty... from) {
        return derive(target, null, null, value, from);
    }

    // The same with the formula before the data and the formula with their values after it, where given.
    private MathNode derive(TriangleProperty target, FormatState formula, FormatState substituted, MathNode value, TriangleProperty... from) {
        // The lines go in the order formula, data, formula with values, result, and a null formula
        // line is left out. The value is returned so callers can keep it.
        int id = target.ordinal();
        int[] inputs = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            inputs[i] = from[i].ordinal();
        }
        markOutput(id);
        beginCalculation(id);
        if (formula != null) {
            getCalculations(id).addItem(new MathLine(formula));
        }
        calculateInputs(id, inputs);
        if (substituted != null) {
            getCalculations(id).addItem(new MathLine(substituted));
        }
        cells[id] = value;
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, value)));
        endCalculation(id);
        return value;
    }

    // The isosceles triangle is the circle's chord triangle (as CircleSolver solves the circle):
    // its base, legs and height are the chord, the radii and the apothem, whose formulas
    // CircleFormulas2 holds (b = √(a² + 4h²) / 2, a = 2√(b² − h²)).
    private CircleFormulas2 chordFormulas() {
        // The chord is the base a, the radii are the legs and the apothem is the height hA. The
        // table copies this triangle's slots, so CircleFormulas2 prints with its labels.
        ArgumentTable table = new ArgumentTable();
        table.putCopy(CircleQuantity2.Chord.ordinal(), cellTable.getSlot(TriangleProperty.SideA.ordinal()));
        table.putCopy(CircleQuantity2.Radius.ordinal(), cellTable.getSlot(TriangleProperty.SideB.ordinal()));
        table.putCopy(CircleQuantity2.Apothem.ordinal(), cellTable.getSlot(TriangleProperty.HeightA.ordinal()));
        return new CircleFormulas2(table, CircleFormulas2.getLabels());
    }

    // The right triangle that a height cuts off, with the side from its vertex as the hypotenuse
    // and the angle at that side's other end opposite the height: TriangleFormulas2's c, a and α.
    private TriangleFormulas2 heightTriangle(TriangleProperty side, TriangleProperty height, TriangleProperty angle) {
        ArgumentTable table = new ArgumentTable();
        table.putCopy(TriangleProperty.SideC.ordinal(), cellTable.getSlot(side.ordinal()));
        table.putCopy(TriangleProperty.SideA.ordinal(), cellTable.getSlot(height.ordinal()));
        table.putCopy(TriangleProperty.Alpha.ordinal(), cellTable.getSlot(angle.ordinal()));
        return new TriangleFormulas2(table);
    }

    /**
     * Two sides and the typed angle between them give the third side (law of cosines):
     * a = √(b² + c² − 2bc·cos α).
     */
    private void computeSideFromAngle(int i) {
        MathNode first = cell(SIDES[(i + 1) % 3]);
        MathNode second = cell(SIDES[(i + 2) % 3]);
        // This fills only a missing side. Both neighbours of the angle and the angle itself must
        // be set, typed or derived.
        if (cell(SIDES[i]) != null || first == null || second == null || cell(ANGLES[i]) == null) {
            return;
        }
        MathNode angle = cell(ANGLES[i]);
        int id = SIDES[i].ordinal();
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.sideLawOfCosines(id)));
        calculateInputs(id, new int[]{SIDES[(i + 1) % 3].ordinal(), SIDES[(i + 2) % 3].ordinal(), ANGLES[i].ordinal()});
        // The two sides are passed so the formula shows them in letter order: b, c for α; a, c for
        // β; a, b for γ.
        getCalculations(id).addItem(new MathLine(formulas.sideLawOfCosinesWith(id, i == 1 ? second : first, i == 1 ? first : second, angle)));
        MathNode cosine = new TrigFunction(TrigFunction.TrigKind.Cos, TrigFunction.degreesToRadians(angle.clone())).negate();
        if (cosine != null) {
            MathNode squares = CompositeExpression.add(CompositeExpression.square(first), CompositeExpression.square(second));
            MathNode product = CompositeExpression.productOf(CompositeExpression.productOf3(new FractionExpression(2L), first, second), cosine);
            cells[id] = CompositeExpression.powerNodes(CompositeExpression.subtract(squares, product), new Fraction(1L, 2L));
        } else {
            double b = first.getValue(), c = second.getValue();
            cells[id] = FractionExpression.fromDouble(Math.sqrt(b * b + c * c - 2 * b * c * Math.cos(Math.toRadians(angle.getValue()))));
            cells[id].setEditable(true);
        }
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    /**
     * The right triangle from one typed side and a typed acute angle θ (α opposite a, β opposite
     * b), as the solids solve a section triangle from a diagonal's angle: the hypotenuse is the
     * leg over sin θ (θ opposite it) or cos θ (θ beside it), a leg is c·sin θ opposite θ and
     * c·cos θ beside it.
     */
    private void computeRightTriangleFromAngle() {
        // A typed α wins over β, and exactly one side must be typed. With a = 3 and α = 30°, c = 3
        // / sin 30° = 6 and b = 6·cos 30° ≈ 5.20.
        TriangleProperty angle = isInput(TriangleProperty.Alpha) ? TriangleProperty.Alpha
                : isInput(TriangleProperty.Beta) ? TriangleProperty.Beta : null;
        boolean a = isInput(TriangleProperty.SideA), b = isInput(TriangleProperty.SideB), c = isInput(TriangleProperty.SideC);
        if (angle == null || (a ? 1 : 0) + (b ? 1 : 0) + (c ? 1 : 0) != 1) {
            return;
        }
        TriangleProperty opposite = angle == TriangleProperty.Alpha ? TriangleProperty.SideA : TriangleProperty.SideB;
        TriangleProperty beside = angle == TriangleProperty.Alpha ? TriangleProperty.SideB : TriangleProperty.SideA;
        MathNode theta = cell(angle);
        // A typed leg is divided by sin θ when it is opposite θ and by cos θ when it is beside it.
        // A typed c skips this.
        if (!c) {
            TriangleProperty leg = a ? TriangleProperty.SideA : TriangleProperty.SideB;
            rightTriangleStep(TriangleProperty.SideC, leg, angle, ((TriangleFormulas2) getSolver()).sideByTrigRelation(leg.ordinal(), angle.ordinal(), cell(leg), theta, false),
                    Formulas.divideByFunction(cell(leg), theta, leg == opposite ? TrigFunction.TrigKind.Sin : TrigFunction.TrigKind.Cos));
        }
        // The hypotenuse is the typed c or the one just derived. A typed leg is kept, since only
        // null legs are filled.
        MathNode hypotenuse = cell(TriangleProperty.SideC);
        if (cell(opposite) == null) {
            rightTriangleStep(opposite, TriangleProperty.SideC, angle, null, Formulas.applyFunctionTo(hypotenuse, theta, TrigFunction.TrigKind.Sin));
        }
        if (cell(beside) == null) {
            rightTriangleStep(beside, TriangleProperty.SideC, angle, null, Formulas.applyFunctionTo(hypotenuse, theta, TrigFunction.TrigKind.Cos));
        }
    }

    // One side of the right triangle from a side and the angle, with its steps.
    private void rightTriangleStep(TriangleProperty target, TriangleProperty side, TriangleProperty angle, FormatState formula, MathNode value) {
        // The same order as derive, with one side and the angle as data; a null formula is left
        // out.
        int id = target.ordinal();
        markOutput(id);
        beginCalculation(id);
        if (formula != null) {
            getCalculations(id).addItem(new MathLine(formula));
        }
        calculateInputs(id, new int[]{side.ordinal(), angle.ordinal()});
        cells[id] = value;
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    /**
     * The equilateral triangle from the one cell typed on it (its side, height, area or
     * perimeter), as a prism asks its base for the others: the side first, then the rest from it.
     */
    private void computeEquilateralFromInput() {
        // a is the side the rest comes from: first from hA, then from the area, then the
        // perimeter, then the inradius or circumradius. With r = √3, a = 2·√3·√3 = 6; with R =
        // 2√3, a = 6.
        if (cell(TriangleProperty.SideA) == null) {
            computeEquilateralSide();
        }
        if (cell(TriangleProperty.SideA) == null) {
            computeEquilateral();
        }
        if (cell(TriangleProperty.SideA) == null) {
            computeEquilateralSideFromPerimeter();
        }
        for (TriangleProperty radius : new TriangleProperty[]{TriangleProperty.Inradius, TriangleProperty.Circumradius}) {
            if (cell(TriangleProperty.SideA) == null && cell(radius) != null) {
                TriangleFormulas steps = (TriangleFormulas) getSolver();
                MathNode value = radius == TriangleProperty.Inradius
                        ? CompositeExpression.productOf3(new FractionExpression(2L), cell(radius), rootOfThree())
                        : CompositeExpression.productOf(cell(radius), rootOfThree());
                equilateralStep(TriangleProperty.SideA, radius, steps.formulaFor(radius.ordinal()), steps.buildFormulaFor(radius.ordinal(), cell(radius)), value);
            }
        }
        // The 60° angles are derived even when no side comes out.
        deriveFixedAngles();
        if (cell(TriangleProperty.SideA) == null) {
            return;
        }
        // Only a null cell is filled, so a typed value stays. The area, height and perimeter have
        // no slot check; the radii and the sides b and c do.
        if (cell(TriangleProperty.Area) == null) {
            computeEquilateralFaceArea();
        }
        if (cell(TriangleProperty.HeightA) == null) {
            computeEquilateralHeight();
        }
        if (cell(TriangleProperty.Perimeter) == null) {
            addEquilateralPerimeter();
        }
        for (TriangleProperty radius : new TriangleProperty[]{TriangleProperty.Inradius, TriangleProperty.Circumradius}) {
            if (cell(radius) == null && cellTable.hasSlot(radius.ordinal())) {
                // r = a·√3 / 6, R = a·√3 / 3.
                TriangleFormulas steps = (TriangleFormulas) getSolver();
                MathNode a = cell(TriangleProperty.SideA);
                equilateralStep(radius, TriangleProperty.SideA, steps.radiusFormulaFor(radius.ordinal()), steps.buildRadiusFormulaFor(radius.ordinal(), a),
                        CompositeExpression.productOf3(a, rootOfThree(), new FractionExpression(new Fraction(1L, radius == TriangleProperty.Inradius ? 6L : 3L))));
            }
        }
        for (TriangleProperty side : new TriangleProperty[]{TriangleProperty.SideB, TriangleProperty.SideC}) {
            if (cell(side) == null && cellTable.hasSlot(side.ordinal())) {
                derive(side, cell(TriangleProperty.SideA).clone(), TriangleProperty.SideA);
            }
        }
    }

    private void computePerimeter() {
        // This runs only where the table has a perimeter cell; sides 3, 4, 5 give 12.
        int id = TriangleProperty.Perimeter.ordinal();
        if (cells[id] != null || !cellTable.hasSlot(id)) {
            return;
        }
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.perimeterFormula()));
        calculateInputs(id, sideIds());
        MathNode a = cell(TriangleProperty.SideA), b = cell(TriangleProperty.SideB), c = cell(TriangleProperty.SideC);
        getCalculations(id).addItem(new MathLine(formulas.perimeterFormulaWith(a, b, c)));
        cells[id] = CompositeExpression.addThree(a, b, c);
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    private void computeHalfPerimeter() {
        // There is no slot check here, unlike the perimeter: Heron's formula and the inradius read
        // this cell even where the table does not show it.
        int id = TriangleProperty.HalfPerimeter.ordinal();
        if (cells[id] != null) {
            return;
        }
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.halfPerimeterSumDefault()));
        calculateInputs(id, sideIds());
        MathNode a = cell(TriangleProperty.SideA), b = cell(TriangleProperty.SideB), c = cell(TriangleProperty.SideC);
        getCalculations(id).addItem(new MathLine(formulas.halfPerimeterSum(a, b, c)));
        cells[id] = CompositeExpression.productOf(CompositeExpression.addThree(a, b, c), new FractionExpression(new Fraction(1L, 2L)));
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    // Heron: P = √(s(s − a)(s − b)(s − c)); with a side and its typed height, P = a·h / 2; with
    // two typed sides and the typed angle between them, P = a·b·sin γ / 2.
    private void computeArea() {
        int id = TriangleProperty.Area.ordinal();
        if (cells[id] != null) {
            return;
        }
        // The order of preference: a side with its typed height (a·h / 2), then two typed sides
        // with the typed angle between them, then Heron. Heron needs the three sides and the
        // half-perimeter cell. For sides 3, 4, 5: s = 6 and P = √(6·3·2·1) = 6.
        for (int i = 0; i < 3; i++) {
            // The side may be derived; only the height must be typed.
            if (isInput(HEIGHTS[i]) && cell(SIDES[i]) != null) {
                markOutput(id);
                beginCalculation(id);
                getCalculations(id).addItem(new MathLine(formulas.areaFromSide(SIDES[i].ordinal())));
                calculateInputs(id, new int[]{SIDES[i].ordinal(), HEIGHTS[i].ordinal()});
                getCalculations(id).addItem(new MathLine(formulas.areaFromSideWith(SIDES[i].ordinal(), cell(SIDES[i]), cell(HEIGHTS[i]))));
                cells[id] = CompositeExpression.productOf3(cell(SIDES[i]), cell(HEIGHTS[i]), new FractionExpression(new Fraction(1L, 2L)));
                getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
                endCalculation(id);
                return;
            }
        }
        for (int i = 0; i < 3; i++) {
            MathNode first = cell(SIDES[(i + 1) % 3]), second = cell(SIDES[(i + 2) % 3]);
            if (isInput(ANGLES[i]) && isInput(SIDES[(i + 1) % 3]) && isInput(SIDES[(i + 2) % 3])) {
                // The same letter order as in computeSideFromAngle.
                derive(TriangleProperty.Area, formulas.areaFromAngles(ANGLES[i].ordinal()), formulas.areaFromAnglesWith(ANGLES[i].ordinal(), i == 1 ? second : first, i == 1 ? first : second, cell(ANGLES[i])),
                        CompositeExpression.productOf(Formulas.applyFunctionTo(CompositeExpression.productOf(first, second), cell(ANGLES[i]).clone(), TrigFunction.TrigKind.Sin), new FractionExpression(new Fraction(1L, 2L))),
                        SIDES[(i + 1) % 3], SIDES[(i + 2) % 3], ANGLES[i]);
                return;
            }
        }
        if (cell(TriangleProperty.SideA) == null || cell(TriangleProperty.SideB) == null || cell(TriangleProperty.SideC) == null) {
            return;
        }
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.heronAreaDefault()));
        calculateInputs(id, new int[]{TriangleProperty.SideA.ordinal(), TriangleProperty.SideB.ordinal(),
                TriangleProperty.SideC.ordinal(), TriangleProperty.HalfPerimeter.ordinal()});
        MathNode a = cell(TriangleProperty.SideA), b = cell(TriangleProperty.SideB), c = cell(TriangleProperty.SideC);
        MathNode s = cell(TriangleProperty.HalfPerimeter);
        getCalculations(id).addItem(new MathLine(formulas.heronAreaFull(a, b, c, s)));
        MathNode product = CompositeExpression.productOf(
                CompositeExpression.productOf(s, CompositeExpression.subtract(s, a)),
                CompositeExpression.productOf(CompositeExpression.subtract(s, b), CompositeExpression.subtract(s, c)));
        cells[id] = CompositeExpression.powerNodes(product, new Fraction(1L, 2L));
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    // h = 2P / side.
    private void computeHeight(int i) {
        // Callers call this only with the side and the area set. With P = 6 and a = 3, hA = 4.
        int id = HEIGHTS[i].ordinal();
        if (cells[id] != null || !cellTable.hasSlot(id)) {
            return;
        }
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.heightFromAreaDefault(id)));
        calculateInputs(id, new int[]{SIDES[i].ordinal(), TriangleProperty.Area.ordinal()});
        MathNode side = cell(SIDES[i]);
        MathNode area = cell(TriangleProperty.Area);
        getCalculations(id).addItem(new MathLine(formulas.heightFromArea(id, area, side)));
        cells[id] = divide(CompositeExpression.productOf(new FractionExpression(2L), area), side);
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    // cos α = (b² + c² − a²) / (2bc); the angle is its inverse cosine in degrees.
    private void computeAngle(int i) {
        MathNode opposite = cell(SIDES[i]);
        MathNode first = cell(SIDES[(i + 1) % 3]);
        MathNode second = cell(SIDES[(i + 2) % 3]);

        int cosId = COSINES[i].ordinal();
        // A figure's part-triangle table may have no cosine cells: the angle then comes straight
        // from the sides.
        boolean cosineCell = cellTable.hasSlot(cosId);
        // A typed cosine is kept and gets no steps. Otherwise the cosine is written even where the
        // table has no cosine cell, because the angle below reads it. It is marked an output and
        // shown only where a slot exists. For sides 3, 4, 5, cos γ = 0 and γ = 90°.
        if (isInput(COSINES[i])) {
            cosineCell = false;
        } else {
            cells[cosId] = Formulas.lawOfCosinesDiff(first, second, opposite);
        }
        if (cosineCell) {
            markOutput(cosId);
            beginCalculation(cosId);
            getCalculations(cosId).addItem(new MathLine(formulas.cosineAngleFormula(cosId)));
            calculateInputs(cosId, sideIds());
            MathNode a = cell(TriangleProperty.SideA), b = cell(TriangleProperty.SideB), c = cell(TriangleProperty.SideC);
            // The same letter order: b, c for α; a, c for β; a, b for γ.
            getCalculations(cosId).addItem(new MathLine(formulas.cosineAngleFormulaWith(cosId, i == 0 ? b : a, i == 2 ? b : c, opposite)));
            getCalculations(cosId).addItem(new MathLine(formulas.formatTerm(cosId, cells[cosId])));
            endCalculation(cosId);
        }

        int angleId = ANGLES[i].ordinal();
        // A typed angle is kept; the cosine above is still derived from the sides.
        if (cell(ANGLES[i]) != null) {
            return;
        }
        // α = arccos(cos α), from the cosine's cell where the table has one.
        derive(ANGLES[i], cosineCell ? formulas.angleFromTrig(angleId, cosId, null) : null, cosineCell ? formulas.angleFromTrig(angleId, cosId, cells[cosId]) : null,
                degrees(Math.acos(cells[cosId].getValue())), cosineCell ? new TriangleProperty[]{COSINES[i]} : SIDES);
    }

    /**
     * The equilateral triangle's quantities from the one cell set on it, as a regular solid asks
     * for them with the steps of TriangleFormulas: Obw = 3a.
     */
    public void addEquilateralPerimeter() {
        // The result of getSolver is cast to TriangleFormulas, which getSolver builds for the
        // equilateral triangle. With a = 2, Obw = 6.
        MathNode a = cell(TriangleProperty.SideA);
        if (a == null) {
            return;
        }
        TriangleFormulas steps = (TriangleFormulas) getSolver();
        equilateralStep(TriangleProperty.Perimeter, TriangleProperty.SideA, steps.perimeterFormula2(), steps.buildPerimeterFormula(a),
                CompositeExpression.productOf(new FractionExpression(3L), a));
    }

    // P = a²·√3 / 4.
    public void computeEquilateralFaceArea() {
        // a = 2 gives P = √3 ≈ 1.73.
        MathNode a = cell(TriangleProperty.SideA);
        if (a == null) {
            return;
        }
        TriangleFormulas steps = (TriangleFormulas) getSolver();
        equilateralStep(TriangleProperty.Area, TriangleProperty.SideA, steps.areaFromSideFormula(), steps.buildAreaFromSideFormula(a),
                CompositeExpression.productOf3(CompositeExpression.powerNodes(a, new Fraction(2L)), rootOfThree(), new FractionExpression(new Fraction(1L, 4L))));
    }

    // h = a·√3 / 2.
    public void computeEquilateralHeight() {
        // a = 2 gives h = √3.
        MathNode a = cell(TriangleProperty.SideA);
        if (a == null) {
            return;
        }
        TriangleFormulas steps = (TriangleFormulas) getSolver();
        equilateralStep(TriangleProperty.HeightA, TriangleProperty.SideA, steps.heightFromSideFormula(), steps.buildHeightFromSideFormula(a),
                CompositeExpression.productOf3(a, rootOfThree(), new FractionExpression(new Fraction(1L, 2L))));
    }

    // a = 2h·√3 / 3.
    public void computeEquilateralSide() {
        // h = √3 gives a = 2.
        MathNode h = cell(TriangleProperty.HeightA);
        if (h == null) {
            return;
        }
        TriangleFormulas steps = (TriangleFormulas) getSolver();
        equilateralStep(TriangleProperty.SideA, TriangleProperty.HeightA, steps.altitudeFromAreaFormula(), steps.buildAltitudeFromAreaFormula(h),
                CompositeExpression.productOf3(h, rootOfThree(), new FractionExpression(new Fraction(2L, 3L))));
    }

    // a = √(4P·√3 / 3).
    public void computeEquilateral() {
        // P = √3 gives a = √(4·3 / 3) = 2.
        MathNode area = cell(TriangleProperty.Area);
        if (area == null) {
            return;
        }
        TriangleFormulas steps = (TriangleFormulas) getSolver();
        equilateralStep(TriangleProperty.SideA, TriangleProperty.Area, steps.sideFromAreaFormula(), steps.buildSideFromAreaFormula(area),
                CompositeExpression.powerNodes(CompositeExpression.productOf3(area, rootOfThree(), new FractionExpression(new Fraction(4L, 3L))), new Fraction(1L, 2L)));
    }

    // a = Obw / 3.
    public void computeEquilateralSideFromPerimeter() {
        // Obw = 6 gives a = 2.
        MathNode perimeter = cell(TriangleProperty.Perimeter);
        if (perimeter == null) {
            return;
        }
        TriangleFormulas steps = (TriangleFormulas) getSolver();
        equilateralStep(TriangleProperty.SideA, TriangleProperty.Perimeter, steps.sideAFormula(), steps.buildSideAFormula(perimeter),
                CompositeExpression.productOf(perimeter, new FractionExpression(new Fraction(1L, 3L))));
    }

    // An angle in degrees, shown as a decimal as the other solvers show theirs.
    private static MathNode degrees(double radians) {
        // The result is a double, not an exact node: acos(0) gives 90, and asin(0.5) gives about
        // 30 to double precision.
        MathNode angle = FractionExpression.fromDouble(MathUtils.radiansToDegrees(radians));
        angle.setEditable(true);
        return angle;
    }

    /**
     * A new node is made on each call, so no two derived cells hold the same √3 node.
     */
    private static MathNode rootOfThree() {
        return CompositeExpression.powerNodes(new FractionExpression(3L), new Fraction(1L, 2L));
    }

    // One derived cell with its steps: the formula, the data, the formula with the value and the result.
    private void equilateralStep(TriangleProperty target, TriangleProperty input, FormatState formula, FormatState substituted, MathNode value) {
        // Both lines are always added, unlike derive, which leaves out a null one. The step has a
        // single input.
        int id = target.ordinal();
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formula));
        calculateInputs(id, new int[]{input.ordinal()});
        getCalculations(id).addItem(new MathLine(substituted));
        cells[id] = value;
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    // sin α = a / 2R, on the tables that show the sines.
    private void computeSine(int i) {
        // This fills only a sine that computeAngleFromSines has not already set, and only on
        // tables that have both the circumradius and that sine. For sides 3, 4, 5, R = 2.5 and sin
        // α = 3 / 5.
        int[] sines = {TriangleProperty.SineAlpha.ordinal(), TriangleProperty.SineBeta.ordinal(), TriangleProperty.SineGamma.ordinal()};
        int id = sines[i];
        MathNode circumradius = cell(TriangleProperty.Circumradius);
        if (cells[id] != null || circumradius == null || !cellTable.hasSlot(id)) {
            return;
        }
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.sineOfAngleFromRadius(id)));
        calculateInputs(id, new int[]{SIDES[i].ordinal(), TriangleProperty.Circumradius.ordinal()});
        getCalculations(id).addItem(new MathLine(formulas.sineOfAngleFromRadiusWith(id, cell(SIDES[i]), circumradius)));
        cells[id] = divide(cell(SIDES[i]), CompositeExpression.productOf(new FractionExpression(2L), circumradius));
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    // r = P / s.
    private void computeInradius() {
        // No formula line is added, only the data and the result. For sides 3, 4, 5, r = 6 / 6 =
        // 1.
        int id = TriangleProperty.Inradius.ordinal();
        if (cells[id] != null || !cellTable.hasSlot(id)) {
            return;
        }
        markOutput(id);
        beginCalculation(id);
        calculateInputs(id, new int[]{TriangleProperty.Area.ordinal(), TriangleProperty.HalfPerimeter.ordinal()});
        cells[id] = divide(cell(TriangleProperty.Area), cell(TriangleProperty.HalfPerimeter));
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }

    // R = abc / 4P.
    private void computeCircumradius() {
        // For sides 3, 4, 5, R = 60 / 24 = 2.5.
        int id = TriangleProperty.Circumradius.ordinal();
        if (cells[id] != null || !cellTable.hasSlot(id)) {
            return;
        }
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formulas.areaFromCircumradiusDefault()));
        calculateInputs(id, new int[]{TriangleProperty.SideA.ordinal(), TriangleProperty.SideB.ordinal(),
                TriangleProperty.SideC.ordinal(), TriangleProperty.Area.ordinal()});
        MathNode abc = CompositeExpression.productOf3(cell(TriangleProperty.SideA), cell(TriangleProperty.SideB), cell(TriangleProperty.SideC));
        cells[id] = divide(abc, CompositeExpression.productOf(new FractionExpression(4L), cell(TriangleProperty.Area)));
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, cells[id])));
        endCalculation(id);
    }
}
