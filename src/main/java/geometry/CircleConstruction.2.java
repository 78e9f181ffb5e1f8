package geometry;

import app.formula.ArgumentTable;
import app.formula.Diagnostics;
import app.formula.Relation;
import java.util.ArrayList;
import java.util.Collections;
import i18n.Messages;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Symbol;

/**
 * This class encapsulates the circle construction.
 */
public class CircleConstruction extends ConstructionBase {

    public static enum ConstructionType {

        Standard(1000),
        General(2000),
        ThreePoints(3000),
        Tangent(4000),
        TwoPoints(5000),
        MiddlePointAndRadius(6000),
        RadiusAndTwoPoints(7000),
        TranslationByVector(8000),
        ReflectAboutLine(9000),
        ReflectAboutPoint(10000),
        TwoCircles(11000),
        CircleAndLine(12000),
        CircleAndPoint(13000);

        private final int value;

        private ConstructionType(int value) {
            this.value = value;
        }

    };

    // Constant values of the cells, kept by the cell's linear index.
    private MathNode cellConstant9;
    private MathNode cellConstant10;
    private MathNode pointAX;
    private MathNode pointAY;
    private MathNode cellConstant12;
    private MathNode cellConstant13;
    private MathNode coefficientG;
    private MathNode coefficientH;
    private MathNode coefficientI;
    private MathNode coefficientJ;
    private MathNode midpointX;
    private MathNode midpointY;
    private MathNode cellConstant19;
    private MathNode cellConstant20;
    private MathNode coefficientGeneralA;
    private MathNode coefficientGeneralB;
    private MathNode coefficientGeneralC;
    private MathNode radius;
    private MathNode coefficientS;
    private MathNode diameter;
    private MathNode area;
    private MathNode perimeter;
    private MathNode descriptiveCondition;
    private MathNode distanceBetweenTwoCenters;
    private PointSet auxiliaryN;
    private PointSet auxiliaryO;
    private MathNode coefficientA2;
    private MathNode coefficientB;
    private MathNode cellConstant0;
    private MathNode cellConstant1;
    private MathNode areaResult;
    private MathNode diameterResult;
    private MathNode circle;
    private MathNode coefficientZ;
    private final CircleFigure formulaFactory;
    private DependencyMap objects;
    private Equation constraintY;
    private Equation circleEquation;
    private Equation constraintA;
    private Equation constraintB;
    private Equation constraintC;
    private Equation constraintD;
    private Equation circleRow;
    private Equation constraintF;
    private Equation constraintG;
    private Equation constraintH;
    private Equation bisectorLine;

    /**
     * Builds the circle's standard form equation.
     *
     * @param a the coefficient A, or null to use a symbol linked to its cell.
     * @param b the coefficient B, or null to use a symbol linked to its cell.
     * @param radius the radius, or null to use a symbol linked to its cell.
     * @param point the value replacing x, or null to use the x symbol.
     * @param third the value replacing y, or null to use the y symbol.
     * @param first when true, the terms are reset.
     * @param use when true, the terms are simplified.
     * @return the equation.
     */
    private Equation buildConstraint(MathNode a, MathNode b, MathNode radius, MathNode point, MathNode third, boolean first, boolean use) {
        MathNode coefficient1 = null;
        // A null coefficient becomes the symbol A bound to the coefficient A cell, so the equation
        // follows later edits of that cell; a given value is cloned so the caller's node is never
        // shared with the equation.
        if (a == null) {
            Symbol symbol1 = new Symbol("A");
            coefficient1 = symbol1;
            symbol1.setDefinition(cellTable.getCell(CircleProperty.CoefficientA.ordinal()));
        } else {
            coefficient1 = a.clone();
        }
        MathNode node1 = null;
        if (point == null) {
            // The x label and its names come from the figure, so the variable is shown as the
            // figure names it rather than a fixed x.
            node1 = new Symbol(formulaFactory.getXLabel(), formulaFactory.getXNames());
        } else {
            node1 = point.clone();
        }
        // The Fraction(2) argument makes the term (x + …)²; the coefficient is appended as the
        // second operand of the addition.
        CompositeExpression nodeX = new CompositeExpression(node1, CompositeExpression.Operator.Addition, new Fraction(2));
        // When the coefficient is a simple term and neither reset nor simplification is asked for,
        // it is shown as (-1)·A, so a literal minus sign is kept next to x instead of being folded
        // into the sum.
        if (use || first || !coefficient1.isSimple()) {
            nodeX.addTerm(CompositeExpression.wrapOperand(coefficient1));
        } else {
            CompositeExpression composite = new CompositeExpression(new FractionExpression(-1), CompositeExpression.Operator.Multiplication);
            composite.addTerm(coefficient1);
            nodeX.addTerm(composite);
        }
        // Reset takes precedence over simplification; when both flags are true, only the reset is
        // applied to this term.
        if (first) {
            nodeX.reset();
        } else if (use) {
            nodeX.simplifyShallow();
        }
        MathNode coefficient2 = null;
        if (b == null) {
            Symbol symbol2 = new Symbol("B");
            coefficient2 = symbol2;
            symbol2.setDefinition(cellTable.getCell(CircleProperty.CoefficientB.ordinal()));
        } else {
            coefficient2 = b.clone();
        }
        MathNode node2 = null;
        if (third == null) {
            node2 = new Symbol(formulaFactory.getYLabel(), formulaFactory.getYNames());
        } else {
            node2 = third.clone();
        }
        CompositeExpression nodeY = new CompositeExpression(node2, CompositeExpression.Operator.Addition, new Fraction(2));
        // Same choice as for the x term: a simple B that is not reset or simplified is shown as
        // (-1)·B.
        if (use || first || !coefficient2.isSimple()) {
            nodeY.addTerm(CompositeExpression.wrapOperand(coefficient2));
        } else {
            CompositeExpression composite = new CompositeExpression(new FractionExpression(-1), CompositeExpression.Operator.Multiplication);
            composite.addTerm(coefficient2);
            nodeY.addTerm(composite);
        }
        if (first) {
            nodeY.reset();
        } else if (use) {
            nodeY.simplifyShallow();
        }
        CompositeExpression lhs = new CompositeExpression(nodeX, CompositeExpression.Operator.Addition);
        lhs.addTerm(nodeY);
        // The left side is simplified shallowly for both the reset and the simplified form, unlike
        // the two terms, which only get one of the two treatments.
        if (first || use) {
            lhs.simplifyShallow();
        }
        MathNode coefficient3 = null;
        if (radius == null) {
            Symbol symbol3 = new Symbol("r");
            coefficient3 = symbol3;
            symbol3.setDefinition(cellTable.getCell(CircleProperty.Radius.ordinal()));
        } else {
            coefficient3 = radius.clone();
        }
        // Only r² is built here; for a radius of 3 the right-hand side stays 3² unless reset or
        // simplified, never 9 by this method alone.
        CompositeExpression rhs = new CompositeExpression(coefficient3, new Fraction(2));
        // The squared radius is reset for both the reset and the simplified form, and kept as r²
        // otherwise.
        if (first || use) {
            rhs.reset();
        }
        return new Equation(lhs, rhs, Relation.Equal);
    }

    /**
     * Formats the circle's standard form equation.
     *
     * @param a The coefficient A.
     * @param b The coefficient B.
     * @param radius The radius of the circle.
     * @return An array containing the equation's lines.
     */
    private String[] formatPointConstraint(MathNode a, MathNode b, MathNode radius) {
        // Shown with x and y as symbols and the terms simplified, not reset.
        return formatEquation(a, b, radius, null, null, false, true);
    }

    /**
     * Formats the circle's standard form equation.
     *
     * @param a the coefficient A.
     * @param b the coefficient B.
     * @param radius the radius of the circle.
     * @param point the value replacing x.
     * @param third the value replacing y.
     * @param first when true, the terms are reset.
     * @param use when true, the terms are simplified.
     * @return An array containing the equation's lines.
     */
    private String[] formatEquation(MathNode a, MathNode b, MathNode radius, MathNode point, MathNode third, boolean first, boolean use) {
        // The equation is rebuilt on every call, so the returned lines always reflect the current
        // argument values and cell definitions.
        Equation equation1 = buildConstraint(a, b, radius, point, third, first, use);
        return formulaFactory.formateLines(equation1.getLhs().toStrings(), equation1.getRhs(), null, false);
    }

    /**
     * Formats the circle's equation and point A as a table.
     *
     * @param a The coefficient A.
     * @param b The coefficient B.
     * @param radius The radius of the circle.
     * @param point The point's X-coordinate.
     * @param third The point's Y-coordinate.
     * @return An array of lines as HTML.
     */
    private String[] formatTable(MathNode a, MathNode b, MathNode radius, MathNode point, MathNode third) {
        // The x and y replacements are always null here; point and third go only to the point A
        // lines below.
        String[] strings = formatEquation(a, b, radius, null, null, false, true);
        String[] and = formulaFactory.formatPointLines(CircleProperty.PointA.ordinal(), point, third).toStrings();
        // Ten spare slots cover the eleven markup lines added around the two blocks, so the list
        // grows at most once.
        ArrayList<String> list = new ArrayList<>(strings.length + and.length + 10);
        list.add("<table>");
        list.add("<row>");
        list.add("<col>");
        Collections.addAll(list, strings);
        // Closing tags use an escaped backslash, giving the two characters "<\col>"; the consumer
        // of these lines has to expect that form.
        list.add("<\\col>");
        list.add("<\\row>");
        list.add("<row>");
        list.add("<col>");
        Collections.addAll(list, and);
        list.add("<\\col>");
        list.add("<\\row>");
        list.add("<\\table>");
        // Copying into an array of the exact size returns that array itself rather than a new one.
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Builds the expression (x0 &minus; A)(x &minus; A) + (y0 &minus; B)(y &minus; B).
     *
     * @param coefficientA the coefficient A, or null to use a symbol linked to its cell.
     * @param coefficientB the coefficient B, or null to use a symbol linked to its cell.
     * @param pointX the point's X-coordinate.
     * @param pointY the point's Y-coordinate.
     * @param first when true, the terms are reset.
     * @return the expression.
     */
    private MathNode buildTangentConstraint(MathNode coefficientA, MathNode coefficientB, MathNode pointX, MathNode pointY, boolean first) {
        MathNode coefficient1 = null;
        if (coefficientA == null) {
            Symbol symbol1 = new Symbol("A");
            coefficient1 = symbol1;
            symbol1.setDefinition(cellTable.getCell(CircleProperty.CoefficientA.ordinal()));
        } else {
            coefficient1 = coefficientA.clone();
        }
        MathNode node1 = new Symbol(formulaFactory.getXLabel(), formulaFactory.getXNames());
        // The point coordinates are cloned, so the caller's nodes are never placed in this
        // expression; pointX and pointY must not be null or the clone call fails.
        CompositeExpression composite1 = new CompositeExpression(pointX.clone(), CompositeExpression.Operator.Addition);
        // The same coefficient node is wrapped into both binomials here and below, so one node
        // object appears twice in the result.
        composite1.addTerm(CompositeExpression.wrapOperand(coefficient1));
        if (first) {
            composite1.reset();
        }
        CompositeExpression composite2 = new CompositeExpression(node1, CompositeExpression.Operator.Addition);
        composite2.addTerm(CompositeExpression.wrapOperand(coefficient1));
        if (first) {
            composite2.reset();
        }
        CompositeExpression nodeX = new CompositeExpression(composite1, CompositeExpression.Operator.Multiplication);
        nodeX.addTerm(composite2);
        MathNode coefficient2 = null;
        if (coefficientB == null) {
            Symbol symbol2 = new Symbol("B");
            coefficient2 = symbol2;
            symbol2.setDefinition(cellTable.getCell(CircleProperty.CoefficientB.ordinal()));
        } else {
            coefficient2 = coefficientB.clone();
        }
        MathNode node2 = new Symbol(formulaFactory.getYLabel(), formulaFactory.getYNames());
        CompositeExpression composite3 = new CompositeExpression(pointY.clone(), CompositeExpression.Operator.Addition);
        composite3.addTerm(CompositeExpression.wrapOperand(coefficient2));
        if (first) {
            composite3.reset();
        }
        CompositeExpression composite4 = new CompositeExpression(node2, CompositeExpression.Operator.Addition);
        composite4.addTerm(CompositeExpression.wrapOperand(coefficient2));
        if (first) {
            composite4.reset();
        }
        CompositeExpression nodeY = new CompositeExpression(composite3, CompositeExpression.Operator.Multiplication);
        nodeY.addTerm(composite4);
        CompositeExpression sum = new CompositeExpression(nodeX, CompositeExpression.Operator.Addition);
        // The sum is left unreduced, even when first is true; only the four binomials are reset,
        // so the two products keep their factored form in the result.
        sum.addTerm(nodeY);
        return sum;
    }

    /**
     * Resets the solution sets for the given type, or creates new ones.
     *
     * @param equation the solution set's type.
     */
    private void resetSolutions(PointSet.Type equation) {
        // An existing set of the same type is only cleared, keeping its argument table; a set of
        // another type, or a missing one, is replaced with a freshly built table.
        if (auxiliaryN != null && auxiliaryN.getType() == equation) {
            auxiliaryN.clear();
        } else {
            ArgumentTable a = SolidProperty.createTable();
            a.updateTokens(CellFormat.CoefficientA.ordinal(), new String[]{Messages.message("a")});
            a.updateTokens(CellFormat.CoefficientB.ordinal(), new String[]{Messages.message("b")});
            // Point A's tokens are copied from the midpoint cells of the new table, so both sets
            // name point A the way the midpoint is named.
            a.updateTokens(CellFormat.PointAX.ordinal(), a.getTokens(CellFormat.MidpointX.ordinal()));
            a.updateTokens(CellFormat.PointAY.ordinal(), a.getTokens(CellFormat.MidpointY.ordinal()));
            auxiliaryN = new PointSet(equation, a);
        }
        // The second set is handled on its own, so it may be reused while the first is rebuilt, or
        // the other way round.
        if (auxiliaryO != null && auxiliaryO.getType() == equation) {
            auxiliaryO.clear();
        } else {
            ArgumentTable b = SolidProperty.createTable();
            b.updateTokens(CellFormat.CoefficientA.ordinal(), new String[]{Messages.message("a")});
            b.updateTokens(CellFormat.CoefficientB.ordinal(), new String[]{Messages.message("b")});
            b.updateTokens(CellFormat.PointAX.ordinal(), b.getTokens(CellFormat.MidpointX.ordinal()));
            b.updateTokens(CellFormat.PointAY.ordinal(), b.getTokens(CellFormat.MidpointY.ordinal()));
            auxiliaryO = new PointSet(equation, b);
        }
    }

    /**
     * Returns true if the coordinate component is within the valid application
     * range.
     *
     * @param value the value to test against the range.
     * @return when true, the coordinate component is valid.
     */
    private boolean isWithinRange(double value) {
        // Both bounds are exclusive through MathUtils, so exactly 100000 or -100000 counts as out
        // of range.
        return MathUtils.less(value, 100000.0)
                && MathUtils.greater(value, -100000.0);
    }

    /**
     * Clears the constant values and the secondary equations.
     */
    private void clearCaches() {
        // All eight constant slots filled by setValue are cleared together with the secondary
        // equations.
        cellConstant9 = null;
        cellConstant10 = null;
        cellConstant19 = null;
        cellConstant20 = null;
        cellConstant0 = null;
        cellConstant1 = null;
        cellConstant12 = null;
        cellConstant13 = null;
        // The secondary equations are cleared in place rather than replaced, so they must already
        // be set through setLine before this runs, or the call fails on null.
        constraintB.clear();
        circleEquation.clear();
        constraintD.clear();
        constraintF.clear();
        constraintH.clear();
    }

    /**
     * Returns the title of the given construction type.
     *
     * @param type the construction type.
     * @return the title.
     */
    public static String typeName(ConstructionType type) {
        return getTitle(type);
    }

    /**
     * Returns the distance between two centers.
     *
     * @return a number or a formula.
     */
    public MathNode getDistanceBetweenTwoCenters() {
        return distanceBetweenTwoCenters;
    }

    /**
     * Sets the X-coordinate of point B.
     *
     * @param cellValue the X-coordinate value.
     */
    public void setPointBX(MathNode cellValue) {
        // The previous value is kept so updateValue can compare it with the new one.
        MathNode oldValue = coefficientG;
        coefficientG = cellValue;
        updateValue(CircleProperty.PointBX.ordinal(), coefficientG, oldValue);
    }

    /**
     * Sets the Y-coordinate of point B.
     *
     * @param cellValue the Y-coordinate value.
     */
    public void setPointBY(MathNode cellValue) {
        MathNode oldValue = coefficientH;
        coefficientH = cellValue;
        updateValue(CircleProperty.PointBY.ordinal(), coefficientH, oldValue);
    }

    @Override
    /**
     * Evaluates the expression and assigns the value to the corresponding
     * cell.
     *
     * @param index the linear index for the cell being modified.
     * @param expression the cell's expression.
     * @return the diagnostics when the link has errors, otherwise null.
     */
    public Diagnostics evaluate(int index, MathNode expression) {
        // The index must lie within the CircleProperty values, or the array lookup throws.
        CircleProperty cell = CircleProperty.values()[index];
        // Only a non-null expression is processed as a link; a null one skips this block and still
        // clears the cell through the setter below.
        if (isValidLink(expression)) {
            refreshCell(index);
            Diagnostics result = processCell(index, expression);
            // Errors stop the assignment, so the cell keeps its old value; on success the method
            // returns null, and null is also returned when no link was processed.
            if (result.hasErrors()) {
                return result;
            }
        }
        switch (cell) {
            case CoefficientA -> setCoefficientA(expression);
            case CoefficientB -> setCoefficientB(expression);
            case PointAX -> setPointAX(expression);
            case PointAY -> setPointAY(expression);
            case PointX -> setPointX(expression);
            case PointY -> setPointY(expression);
            case Root1 -> setRoot1(expression);
            case Root2 -> setRoot2(expression);
            case CoefficientGeneralA -> setCoefficientGeneralA(expression);
            case CoefficientGeneralB -> setCoefficientGeneralB(expression);
            case CoefficientGeneralC -> setCoefficientGeneralC(expression);
            case PointBX -> setPointBX(expression);
            case PointBY -> setPointBY(expression);
            case PointCX -> setPointCX(expression);
            case PointCY -> setPointCY(expression);
            case MidpointX -> setMidpointX(expression);
            case MidpointY -> setMidpointY(expression);
            case Diameter -> setDiameter(expression);
            case Radius -> setRadius(expression);
            case RadiusOfSecondCircle -> setRadiusOfSecondCircle(expression);
            case Area -> setArea(expression);
            case Perimeter -> setPerimeter(expression);
            // The general form input is also stored as the standard form equation, so both cells
            // share the same right-hand side.
            case GeneralFormEquation -> {
                setGeneralFormEquation(expression);
                setStandardFormEquation(expression);
            }
            case StandardFormEquation ->
                setStandardFormEquation(expression);
            case ReflectedStandardFormEquation ->
                setReflectedStandardFormEquation(expression);
            case TangentLine -> setTangentLine(expression);
            case RandomLine -> setRandomLine(expression);
            case BisectorLine -> setBisectorLine(expression);
            case VectorUX -> setVectorUX(expression);
            case VectorUY -> setVectorUY(expression);
            case DescriptiveCondition -> setDescriptiveCondition(expression);
            case DistanceBetweenTwoCenters -> setDistanceBetweenTwoCenters(expression);
            // Cells without a setter, such as the point cells and Root0, are left unchanged here.
            default -> {
            }
        }
        return null;
    }

    @Override
    public CircleFigure getCalculator() {
        return formulaFactory;
    }

    /**
     * Sets the X-coordinate of point C.
     *
     * @param cellValue the X-coordinate value.
     */
    public void setPointCX(MathNode cellValue) {
        MathNode oldValue = coefficientI;
        coefficientI = cellValue;
        updateValue(CircleProperty.PointCX.ordinal(), coefficientI, oldValue);
    }

    @Override
    /**
     * Initializes the contents of the given cell.
     *
     * @param index the linear index for the cell.
     * @param contents the new value to assign to the contents.
     */
    public void setCell(int index, MathNode contents) {
        CircleProperty cell = CircleProperty.values()[index];
        switch (cell) {
            case CoefficientA -> coefficientA2 = contents;
            case CoefficientB -> coefficientB = contents;
            case PointAX -> pointAX = contents;
            case PointAY -> pointAY = contents;
            case PointX -> circle = contents;
            case PointY -> coefficientZ = contents;
            case Root1 -> areaResult = contents;
            case Root0 -> {
                // A null Root0 clears the first solution only when Root1 is not among the input
                // cells, so an entered Root1 is not wiped by an empty Root0; a non-null Root0
                // always replaces it.
                if (contents != null || !inputIds.contains(CircleProperty.Root1.ordinal())) {
                    areaResult = contents;
                }
            }
            case Root2 -> diameterResult = contents;

            case CoefficientGeneralA -> coefficientGeneralA = contents;
            case CoefficientGeneralB -> coefficientGeneralB = contents;
            case CoefficientGeneralC -> coefficientGeneralC = contents;
            case PointBX -> coefficientG = contents;
            case PointBY -> coefficientH = contents;
            case PointCX -> coefficientI = contents;
            case PointCY -> coefficientJ = contents;
            case MidpointX -> midpointX = contents;
            case MidpointY -> midpointY = contents;
            case Diameter -> diameter = contents;
            case Radius -> radius = contents;
            case RadiusOfSecondCircle -> coefficientS = contents;
            case Area -> area = contents;
            case Perimeter -> perimeter = contents;
            // For equation cells, null clears the whole equation, while a value replaces only its
            // right-hand side.
            case GeneralFormEquation -> {
                if (contents == null) {
                    constraintA.clear();
                } else {
                    constraintA.setRhs(contents);
                }
            }
            case StandardFormEquation -> {
                if (contents == null) {
                    constraintY.clear();
                } else {
                    constraintY.setRhs(contents);
                }
            }
            case ReflectedStandardFormEquation -> {
                if (contents == null) {
                    constraintC.clear();
                } else {
                    constraintC.setRhs(contents);
                }
            }
            case TangentLine -> {
                if (contents == null) {
                    circleRow.clear();
                } else {
                    circleRow.setRhs(contents);
                }
            }
            case RandomLine -> {
                if (contents == null) {
                    constraintG.clear();
                } else {
                    constraintG.setRhs(contents);
                }
            }
            case BisectorLine -> {
                if (contents == null) {
                    bisectorLine.clear();
                } else {
                    bisectorLine.setRhs(contents);
                }
            }
            // The vector components go straight into the dependency map rather than into fields of
            // this class.
            case VectorUX -> objects.setX(contents);
            case VectorUY -> objects.setY(contents);
            case DescriptiveCondition -> descriptiveCondition = contents;
            case DistanceBetweenTwoCenters -> distanceBetweenTwoCenters = contents;
            default -> {
            }
        }
    }

    /**
     * Sets the Y-coordinate of point C.
     *
     * @param cellValue the Y-coordinate value.
     */
    public void setPointCY(MathNode cellValue) {
        MathNode oldValue = coefficientJ;
        coefficientJ = cellValue;
        updateValue(CircleProperty.PointCY.ordinal(), coefficientJ, oldValue);
    }

    /**
     * Returns true if assigning a constant value to the cells is allowed.
     *
     * @return the default value is true.
     */
    @Override
    public boolean allowsConstants() {
        return true;
    }

    /**
     * Sets the X-coordinate for the first tangent point.
     *
     * @param cellValue the X-coordinate.
     */
    public void setPointX(MathNode cellValue) {
        MathNode oldValue = circle;
        circle = cellValue;
        updateValue(CircleProperty.PointX.ordinal(), circle, oldValue);
    }

    /**
     * Returns true if the cell contains an array of values.
     *
     * @param cellIndex the linear cell's index.
     * @return true if it contains an array, and false if not.
     */
    @Override
    public boolean isMatrix(int cellIndex) {
        CircleProperty cell = CircleProperty.values()[cellIndex];
        return switch (cell) {
            // PointX counts as an array only when it holds a Symbol; any other node type falls
            // back to the default rule of the parent.
            case PointX ->
                (circle != null && circle instanceof Symbol);
            case PointY ->
                (coefficientZ != null && coefficientZ instanceof Symbol);
            default ->
                super.isMatrix(cellIndex);
        };
    }

    /**
     * Retrieves the final solution for General Form Equation property type.
     *
     * @return the right-hand side, or null when the equation is incomplete.
     */
    public MathNode getGeneralFormEquation() {
        return (constraintA.hasBothSides() ? constraintA.getRhs() : null);
    }

    /**
     * Sets the Y-coordinate for the first tangent point.
     *
     * @param cellValue the Y-coordinate.
     */
    public void setPointY(MathNode cellValue) {
        MathNode oldValue = coefficientZ;
        coefficientZ = cellValue;
        updateValue(CircleProperty.PointY.ordinal(), coefficientZ, oldValue);
    }

    /**
     * Returns true if the cell contains a constant value.
     *
     * @param index the linear index for the cell.
     * @return true when the cell holds a constant value.
     */
    @Override
    public boolean isConstantCell(int index) {
        CircleProperty cell = CircleProperty.values()[index];
        // The switch works on ordinals, so reordering CircleProperty changes which cells count as
        // constants.
        return switch (cell.ordinal()) {
            // Cells 11, 17 and 18 are constants only when both alternative values are present; 9
            // and 10 when their constant slot is set.
            case 11, 17, 18 ->
                hasBothAltValues(index);
            case 9 ->
                (cellConstant9 != null);
            case 10 ->
                (cellConstant10 != null);
            default ->
                switch (cell.ordinal()) {
                    // These cells count as constants when their secondary equation has both sides;
                    // an ordinal with no secondary equation would make getSecondLine return null
                    // and fail here.
                    case 27, 28, 29, 30, 32 ->
                        (getSecondLine(index).hasBothSides());
                    default ->
                        false;
                };
        };
    }

    /**
     * Sets the radius of the second circle.
     *
     * @param cellValue the cell contents.
     */
    public void setRadiusOfSecondCircle(MathNode cellValue) {
        MathNode oldValue = coefficientS;
        coefficientS = cellValue;
        updateValue(CircleProperty.RadiusOfSecondCircle.ordinal(), coefficientS, oldValue);
    }

    /**
     * Returns the secondary formula for the cell or its specific property.
     *
     * @param cellIndex the cell's linear index.
     * @return the secondary formula for that cell, if defined.
     */
    @Override
    protected Equation getSecondLine(int cellIndex) {
        CircleProperty cell = CircleProperty.values()[cellIndex];
        // BisectorLine has a main formula but no secondary one, so it falls to null with every
        // other cell.
        return switch (cell) {
            case GeneralFormEquation ->
                constraintB;
            case StandardFormEquation ->
                circleEquation;
            case ReflectedStandardFormEquation ->
                constraintD;
            case TangentLine ->
                constraintF;
            case RandomLine ->
                constraintH;
            default ->
                null;
        };
    }

    /**
     * Returns the first solution set.
     *
     * @return the set, or null when neither of its coefficients is set.
     */
    public PointSet getFirstSolutionSet() {
        // The sets must have been created by resetSolutions before this is called, or the call
        // fails on null.
        if (auxiliaryN.getCoefficientA() == null && auxiliaryN.getCoefficientGeneralA() == null) {
            return null;
        }
        return auxiliaryN;
    }

    /**
     * Sets the random line's equation.
     *
     * @param cellValue the cell contents.
     */
    public void setRandomLine(MathNode cellValue) {
        MathNode oldValue = constraintG.getRhs();
        constraintG.setRhs(cellValue);
        updateValue(CircleProperty.RandomLine.ordinal(), constraintG.getRhs(), oldValue);
    }

    /**
     * Returns the second solution set.
     *
     * @return the set, or null when neither of its coefficients is set.
     */
    public PointSet getSecondSolutionSet() {
        // Same rule as the first set: null is returned when neither coefficient A nor general
        // coefficient A is set.
        if (auxiliaryO.getCoefficientA() == null && auxiliaryO.getCoefficientGeneralA() == null) {
            return null;
        }
        return auxiliaryO;
    }

    /**
     * Sets the reflected standard form equation.
     *
     * @param cellValue the cell value.
     */
    public void setReflectedStandardFormEquation(MathNode cellValue) {
        MathNode oldValue = constraintC.getRhs();
        constraintC.setRhs(cellValue);
        updateValue(CircleProperty.ReflectedStandardFormEquation.ordinal(), constraintC.getRhs(), oldValue);
    }

    /**
     * Returns the dependency map for the given cell.
     *
     * @param cellId the cell identifier.
     * @return a dependency map.
     */
    @Override
    protected DependencyMap getConstraint(int cellId) {
        // Only the VectorU cell has a dependency map; every other cell gets null.
        if (CircleProperty.values()[cellId] == CircleProperty.VectorU) {
            return objects;
        }
        return null;
    }

    /**
     * Returns the mathematical node representing Midpoint X.
     *
     * @return a mathematical node.
     */
    public MathNode getMidpointX() {
        return midpointX;
    }

    /**
     * Sets the first solution.
     *
     * @param cellValue the cell content.
     */
    public void setRoot1(MathNode cellValue) {
        MathNode oldValue = areaResult;
        areaResult = cellValue;
        updateValue(CircleProperty.Root1.ordinal(), areaResult, oldValue);
    }

    /**
     * Returns the mathematical node representing Midpoint Y.
     *
     * @return a mathematical node.
     */
    public MathNode getMidpointY() {
        return midpointY;
    }

    /**
     * Sets the second solution.
     *
     * @param cellValue the cell content.
     */
    public void setRoot2(MathNode cellValue) {
        MathNode oldValue = diameterResult;
        diameterResult = cellValue;
        updateValue(CircleProperty.Root2.ordinal(), diameterResult, oldValue);
    }

    /**
     * Returns true if the cell's dependents contain a value.
     *
     * @param index the linear cell's index.
     * @return true or false.
     */
    @Override
    public boolean hasValue(int index) {
        CircleProperty cell = CircleProperty.values()[index];
        return switch (cell) {
            case PointA ->
                getPointAX() != null || getPointAY() != null;
            case PointB ->
                getPointBX() != null || getPointBY() != null;
            case PointC ->
                getPointCX() != null || getPointCY() != null;
            case Midpoint ->
                getMidpointX() != null || getMidpointY() != null;
            case VectorU ->
                getSolutionX() != null || getSolutionY() != null;
            default ->
                super.hasValue(index);
        };
    }

    /**
     * Returns the mathematical node representing point A's X-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointAX() {
        return pointAX;
    }

    /**
     * Sets the circle's standard form equation.
     *
     * @param cellValue the cell content.
     */
    public void setStandardFormEquation(MathNode cellValue) {
        MathNode oldValue = constraintY.getRhs();
        constraintY.setRhs(cellValue);
        updateValue(CircleProperty.StandardFormEquation.ordinal(), constraintY.getRhs(), oldValue);
    }

    /**
     * Returns the raw value of point A's X-coordinate.
     *
     * @return a numeric value or NaN if undefined.
     */
    public double getPointAXValue() {
        // A missing coordinate is reported as NaN rather than zero, so callers must test with
        // Double.isNaN.
        return (pointAX != null) ? pointAX.getValue() : Double.NaN;
    }

    /**
     * Sets the tangent line's equation.
     *
     * @param cellValue the cell contents.
     */
    public void setTangentLine(MathNode cellValue) {
        MathNode oldValue = circleRow.getRhs();
        circleRow.setRhs(cellValue);
        updateValue(CircleProperty.TangentLine.ordinal(), circleRow.getRhs(), oldValue);
    }

    /**
     * Returns the mathematical node representing point A's Y-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointAY() {
        return pointAY;
    }

    /**
     * Sets the vector's X-component.
     *
     * @param cellValue the cell content.
     */
    public void setVectorUX(MathNode cellValue) {
        MathNode oldValue = objects.getX();
        objects.setX(cellValue);
        updateValue(CircleProperty.VectorUX.ordinal(), objects.getX(), oldValue);
    }

    /**
     * Returns the raw value of point A's Y-coordinate.
     *
     * @return a numeric value or NaN if undefined.
     */
    public double getPointAYValue() {
        return (pointAY != null) ? pointAY.getValue() : Double.NaN;
    }

    /**
     * Sets the vector's Y-component.
     *
     * @param cellValue the cell content.
     */
    public void setVectorUY(MathNode cellValue) {
        MathNode oldValue = objects.getY();
        objects.setY(cellValue);
        updateValue(CircleProperty.VectorUY.ordinal(), objects.getY(), oldValue);
    }

    /**
     * Returns the mathematical node representing point B's X-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointBX() {
        return coefficientG;
    }

    /**
     * Returns true if the contents represent a valid link.
     *
     * @param contents the cell contents.
     * @return when true, the contents form a valid link.
     */
    @Override
    protected boolean isValidLink(MathNode contents) {
        // Any non-null contents count as a link; no further checks are made here.
        return (contents != null);
    }

    /**
     * Returns the mathematical node representing point B's Y-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointBY() {
        return coefficientH;
    }

    /**
     * Sets the secondary formula for the cell's indicated property.
     *
     * @param cellIndex the cell's linear index.
     * @param formula the new secondary formula.
     */
    @Override
    protected void setLine(int cellIndex, Equation formula) {
        CircleProperty cell = CircleProperty.values()[cellIndex];
        // Cells other than the five listed are ignored, leaving the secondary equations untouched.
        switch (cell) {
            case GeneralFormEquation ->
                constraintB = formula;
            case StandardFormEquation ->
                circleEquation = formula;
            case ReflectedStandardFormEquation ->
                constraintD = formula;
            case TangentLine ->
                constraintF = formula;
            case RandomLine ->
                constraintH = formula;
        }
    }

    /**
     * Returns the mathematical node representing point C's X-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointCX() {
        return coefficientI;
    }

    /**
     * Sets the corresponding value in the targeted cell.
     *
     * @param cellIndex the cell's linear index.
     * @param contents the cell contents.
     */
    @Override
    public void setValue(int cellIndex, MathNode contents) {
        CircleProperty cell = CircleProperty.values()[cellIndex];
        // Only these eight ordinals have a constant slot; values for every other cell are dropped.
        switch (cell.ordinal()) {
            case 0 ->
                cellConstant0 = contents;
            case 1 ->
                cellConstant1 = contents;
            case 12 ->
                cellConstant12 = contents;
            case 13 ->
                cellConstant13 = contents;
            case 9 ->
                cellConstant9 = contents;
            case 10 ->
                cellConstant10 = contents;
            case 19 ->
                cellConstant19 = contents;
            case 20 ->
                cellConstant20 = contents;
        }
    }

    /**
     * Returns the mathematical node representing point C's Y-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointCY() {
        return coefficientJ;
    }

    /**
     * Returns the mathematical node representing the point's X-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointX() {
        return circle;
    }

    /**
     * Returns the mathematical node representing the point's Y-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointY() {
        return coefficientZ;
    }

    /**
     * Sets the formula for the indicated cell.
     *
     * @param index the cell's linear index.
     * @param column the new formula.
     */
    @Override
    public void setCellFunction(int index, Equation column) {
        CircleProperty cell = CircleProperty.values()[index];
        // Six cells have a main formula, BisectorLine among them; others are ignored.
        switch (cell) {
            case GeneralFormEquation ->
                constraintA = column;
            case StandardFormEquation ->
                constraintY = column;
            case ReflectedStandardFormEquation ->
                constraintC = column;
            case TangentLine ->
                circleRow = column;
            case RandomLine ->
                constraintG = column;
            case BisectorLine ->
                bisectorLine = column;
        }
    }

    /**
     * Returns the radius of the second circle.
     *
     * @return the radius of the second circle.
     */
    public MathNode getRadiusOfSecondCircle() {
        return coefficientS;
    }

    /**
     * Returns the raw value of the circle's radius.
     *
     * @return a numeric value or NaN if undefined.
     */
    public double getRadiusValue() {
        // A missing radius gives NaN, not zero.
        return (radius != null) ? radius.getValue() : Double.NaN;
    }

    /**
     * Returns the random line's equation.
     *
     * @return the right-hand side, or null when the equation is incomplete.
     */
    public MathNode getRandomLineEquation() {
        // An equation with only one side counts as absent and yields null.
        return (constraintG.hasBothSides() ? constraintG.getRhs() : null);
    }

}
