package geometry2;

import android.util.Pair;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import app.formula.Relation;

import geometry.DependencyMap;
import geometry.Equation;
import geometry.EquationSolver;
import geometry.LineGeometrySolver;
import geometry.LinearForm;
import geometry.VectorExercise;
import geometry.VectorFormulaFactory;
import geometry.VectorQuantity;

import math.CompositeExpression;
import math.ExprUtils;
import math.FractionExpression;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;

import i18n.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends LineGeometrySolver {

    private MathNode pointZX;
    private MathNode pointZY;
    private MathNode cachedPointAX;
    private MathNode cachedPointAY;
    private MathNode cachedPointBX;
    private MathNode cachedPointBY;
    private MathNode cachedPointCX;
    private MathNode cachedPointCY;
    private MathNode cachedMidpointX;
    private MathNode cachedMidpointY;
    private MathNode cachedPointZX;
    private MathNode cachedPointZY;
    private MathNode distanceFromPointZToLineAB;
    private MathNode lengthAB;
    private MathNode angleBetweenLines;
    private MathNode distanceBetweenLines;
    private MathNode descriptiveCondition;
    private ElementType selectedElement;
    private MathNode pointAX;
    private MathNode pointAY;
    private MathNode pointBX;
    private MathNode pointBY;
    private MathNode pointCX;
    private MathNode pointCY;
    private MathNode midpointX;
    private MathNode midpointY;
    private final GeometryFormulas figureFactory;
    private DependencyMap figureFinder;
    private Equation lineAB;
    private Equation equationX;
    private Equation bisector;
    private Equation auxiliaryLine;
    private Equation perpendicularLineAB;
    private Equation parallelLineAB;
    private Equation lineABReflected;
    private Equation lineAC;
    private Equation angleLineA;
    private Equation lineAngleBisector;
    private Equation bisectorAB2;

    /**
     * Finds the intercept b of a line with a known slope through point (x, y) and stores y =
     * slope*x + b under target. The solver's steps are always shown, but the form and the stored
     * line change only when a solution exists.
     */
    private void addLineWithSlopeSolution(int i, LinearForm form, MathNode x, MathNode y,
                                          ElementType target, ElementType baseLine, ElementType pointSource) {
        TextFormatter tf = new TextFormatter();
        Symbol slopeParam = new Symbol("b", new String[]{"b"});
        TextValue text = tf.format(Messages.get("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"),
                argumentTable.getTokens(pointSource.ordinal()), new String[]{slopeParam.getName()});
        addExplanation(i, text);
        ArgumentTable slots = new ArgumentTable();
        slots.putTokens(0, slopeParam.toStrings());
        ArithmeticFormatter formatter = new ArithmeticFormatter(slots);
        MathNode secondEq = figureFactory.buildPointRelationWithCoefficients(target.ordinal(), baseLine.ordinal(), form.getCoefficient(),
                slopeParam, x, y).getRhs();
        EquationSolver engine = EquationSolver.fromFormula(secondEq, formatter);
        engine.setVariables(slots.getSlot(0));
        ArrayList res = engine.buildSolution();
        // Index 1 of the solver's result holds the step list that is shown to the user.
        LineList linesPoint = (LineList) res.get(1);
        getLineList(i).appendList(linesPoint);
        if (engine.hasSolution()) {
            form.setConstant(engine.getSimplified());
            form.combine();
            form.simplify();
            Equation ky = new Equation(new Symbol("y"), form.getBase(), Relation.Equal);
            storeLine(i, ky);
            getLineList(i).addItem(new MathLine(figureFactory.buildEquation(ky.getLhs().toStrings(), ky.getRhs().toStrings()), LineType.Result));
        }
    }

    /**
     * Reflects the point through a separate construction of type ReflectPointAboutLine and returns
     * its B coordinates, or null when that construction cannot determine both coordinates of B.
     */
    private Pair reflectPointAcrossLine(int i, Equation line, MathNode origX, MathNode origY,
                                        ElementType line0, ElementType pointSource) {
        GeometryConstruction s2 = createReflectionConstruction();
        ElementType setFocus = ElementType.PointB;
        s2.setFocusElement(setFocus);
        // Recalculation is off while point A is entered so both coordinates are in place before
        // anything is derived from them; it is turned back on before the mirror line is set, so
        // that setting the line triggers solving.
        s2.setAutoRecalc(false);
        s2.computeFunction(ElementType.PointA.ordinal(), origX, origY);
        s2.setAutoRecalc(true);
        // The line's sides are cloned so solving inside the helper construction cannot alter this
        // construction's equation.
        s2.computeComparison(ElementType.BisectorAB.ordinal(), line.getLhs().clone(), line.getRhs().clone(), Relation.Equal);

        if (!s2.hasBothValues(setFocus.ordinal())) {
            return null;
        } else {
            s2.solvePoint(setFocus.ordinal());
            Pair newPoint = new Pair(s2.getPointBX(), s2.getPointBY());
            TextFormatter tf = new TextFormatter();
            TextValue text = tf.format(Messages.get("Przekształcamy punkt %s względem prostej %s"),
                    argumentTable.getTokens(pointSource.ordinal()), argumentTable.getTokens(line0.ordinal()));

            // The reflected point's steps are copied in and the first copied line gets the explanation
            LineList linesTarget = getLineList(i);
            // The size is taken before appending, so index points at the first copied line; this
            // relies on the helper producing at least one line for B.
            int index = linesTarget.size();
            appendListFiltered(i, s2.getLineList(setFocus.ordinal()), 0, true);
            linesTarget.getItem(index).setSecondValue(text);
            return newPoint;
        }
    }

    /**
     * Builds the displayed steps for a reflection through a center and returns the new coordinates
     * as a pair of expressions.
     */
    private Pair reflectPointAcrossCenter(int target, MathNode cx, MathNode cy, MathNode px, MathNode py,
                                          ElementType center, ElementType pointSource, ElementType focus) {
        LineList existing = getLineList(target);
        TextFormatter tf = new TextFormatter();
        TextValue coreText = tf.format(Messages.get("Przekształcamy punkt %s względem środka symetrii %s"),
                argumentTable.getTokens(pointSource.ordinal()), argumentTable.getTokens(center.ordinal()));
        existing.addItem(new MathLine(figureFactory.buildCenterReflectionFormula(focus.ordinal(), center.ordinal(), pointSource.ordinal()), coreText));

        existing.addItem(new MathLine(figureFactory.buildCenterReflectionSubstitution(focus.ordinal(), center.ordinal(), pointSource.ordinal(),
                px, py, cx, cy)));

        // Each coordinate is built as p/2 + c, e.g. px = 4 and cx = 1 give 4/2 + 1 = 3; the result
        // is an unsimplified expression tree.
        Pair bud = new Pair<>(CompositeExpression.addTo(CompositeExpression.divideBy(px, new FractionExpression(2L)), cx),
                CompositeExpression.addTo(CompositeExpression.divideBy(py, new FractionExpression(2L)), cy));

        existing.addItem(new MathLine(figureFactory.buildCoordinateFormula(focus.ordinal(), (MathNode) bud.first, (MathNode) bud.second)));

        return bud;
    }

    /**
     * Builds a reflection construction that reuses this construction's display tokens for the
     * lines and points it shares, so its steps read with the same names.
     */
    private GeometryConstruction createReflectionConstruction() {
        ArgumentTable slots = GeometryFormulas.createDescriptors();
        slots.putIndexed(ElementType.LineAB.ordinal(), argumentTable.getTokens(ElementType.LineAB.ordinal()));
        slots.putIndexed(ElementType.BisectorAB.ordinal(), argumentTable.getTokens(ElementType.BisectorAB.ordinal()));

        slots.putIndexed(ElementType.PointA.ordinal(), argumentTable.getTokens(ElementType.PointA.ordinal()));
        slots.putIndexed(ElementType.PointAX.ordinal(), argumentTable.getTokens(ElementType.PointAX.ordinal()));
        slots.putIndexed(ElementType.PointAY.ordinal(), argumentTable.getTokens(ElementType.PointAY.ordinal()));

        slots.putIndexed(ElementType.PointB.ordinal(), argumentTable.getTokens(ElementType.PointB.ordinal()));
        slots.putIndexed(ElementType.PointBX.ordinal(), argumentTable.getTokens(ElementType.PointBX.ordinal()));
        slots.putIndexed(ElementType.PointBY.ordinal(), argumentTable.getTokens(ElementType.PointBY.ordinal()));

        slots.putIndexed(ElementType.Midpoint.ordinal(), argumentTable.getTokens(ElementType.Midpoint.ordinal()));
        slots.putIndexed(ElementType.MidpointX.ordinal(), argumentTable.getTokens(ElementType.MidpointX.ordinal()));
        slots.putIndexed(ElementType.MidpointY.ordinal(), argumentTable.getTokens(ElementType.MidpointY.ordinal()));

        return new GeometryConstruction(ConstructionType.ReflectPointAboutLine, slots);
    }

    /**
     * Builds a vector exercise for the angle between lines, mapping the U and V coordinate slots
     * and the angle slot onto the vector quantities.
     */
    private VectorExercise createAngleTemplate() {
        VectorExercise.FormulaContext ctx = VectorExercise.FormulaContext.General;
        ArgumentTable slots = VectorFormulaFactory.createTemplates(ctx, false);

        slots.copyToIndex(VectorQuantity.AngleBetweenUAndV.ordinal(), argumentTable.getSlot(ElementType.AngleBetweenLines.ordinal()));

        slots.copyToIndex(VectorQuantity.UxCoordinate.ordinal(), argumentTable.getSlot(ElementType.VectorUX.ordinal()));
        slots.copyToIndex(VectorQuantity.UyCoordinate.ordinal(), argumentTable.getSlot(ElementType.VectorUY.ordinal()));
        slots.copyToIndex(VectorQuantity.VxCoordinate.ordinal(), argumentTable.getSlot(ElementType.VectorVX.ordinal()));
        slots.copyToIndex(VectorQuantity.VyCoordinate.ordinal(), argumentTable.getSlot(ElementType.VectorVY.ordinal()));

        return new VectorExercise(ctx, slots, false);
    }

    private boolean isLineOrMidpoint(ElementType element) {
        return element == ElementType.Midpoint || element == ElementType.LineAB;
    }

    /**
     * ElementType.values()[index] throws for an index outside the enum, as do the other
     * index-based checks.
     */
    private boolean isVectorXCoordinate(int index) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case VectorUX:
            case VectorVX:
                return true;
            default:
                return false;
        }
    }

    private boolean isVectorYCoordinate(int index) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case VectorUY:
            case VectorVY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the line through point parallel to baseLine. Nothing is done unless both point
     * coordinates are known and the base equation has both sides.
     */
    private void constructParallelLine(ElementType parallelLine, ElementType baseLine, ElementType point) {
        Equation baseEq = findFigureByIndex(baseLine.ordinal());
        if (!hasBothValues(point.ordinal()) || baseEq == null || baseEq.getLhs() == null || baseEq.getRhs() == null) {
            return;
        }
        MathNode X = getFirstLineValue(point.ordinal());
        MathNode Y = getSecondLineValue(point.ordinal());
        int el = parallelLine.ordinal();
        beginCalculation(el);
        LineList list = getLineList(el);
        // The base equation is copied so that rearranging it below leaves the stored base line
        // unchanged.
        Equation sourceLine = new Equation(baseEq.getLhs().clone(), baseEq.getRhs().clone(), baseEq.getOperator());

        // Both sides are joined only to test which variables occur anywhere in the equation.
        MathNode lineEquationMixed = CompositeExpression.addTo(sourceLine.getLhs(), sourceLine.getRhs());
        boolean hasY = ExprUtils.containsVariable(lineEquationMixed, "y");
        boolean hasX = ExprUtils.containsVariable(lineEquationMixed, "x");

        // When y is absent the flag makes the solver isolate the other variable, giving the
        // vertical form x = c.
        EquationSolver Extract = EquationSolver.createPair(sourceLine.getLhs(), sourceLine.getRhs(), !hasY);
        ArrayList res0 = Extract.buildSolution();

        Equation lineEquation = new Equation(new Symbol(Extract.getVariables().getBaseName(), Extract.getVariables().getAliases()),
                Extract.getSimplified(), Relation.Equal);

        // If the point already lies on the base line, the parallel line is the base line itself
        // and its equation is stored as a copy.
        if (CollinearityChecker.isCollinear(lineEquation, X, Y)) {
            int[] iArray = {baseLine.ordinal(), point.ordinal()};
            calculateInputs(el, iArray);
            LineList minimalSolution = (LineList) res0.get(1);
            minimalSolution.getItem(0).setAltLabel((String) names.get(baseLine.ordinal()));
            list.appendList(minimalSolution);
            addPointOnLineCheck(el, baseLine.ordinal(), point.ordinal(), lineEquation, X, Y);
            TextFormatter tf2 = new TextFormatter();
            TextValue text = tf2.format(Messages.get("Punkt %s należy do prostej %s, więc proste się pokrywają"),
                    argumentTable.getTokens(point.ordinal()), argumentTable.getTokens(baseLine.ordinal()));
            list.addItem(new MathLine(figureFactory.buildEquation(lineEquation.getLhs().toStrings(), lineEquation.getRhs().toStrings()),
                    0, 0, FontStyle.NormalBold, -1, text, null, false, LineType.Result));
            storeLine(el, lineEquation.clone());
        } else if (hasY) {
            // Line with both x and y: keep the slope, then solve for the intercept b using the
            // point.
            if (hasX) {
                Symbol param = new Symbol("b");
                param.setAliases(new String[] {"b"});
                TextFormatter tf2 = new TextFormatter();
                TextValue text = tf2.format(Messages.get("Prosta %s równoległa do prostej %s i przechodząca przez punkt %s jest wyrażona wzorem"),
                        argumentTable.getTokens(el), argumentTable.getTokens(baseLine.ordinal()), argumentTable.getTokens(point.ordinal()));
                list.addItem(new MathLine(figureFactory.buildPointRelation(baseLine.ordinal(), point.ordinal(), null, param), text));

                int[] iArray = {point.ordinal(), baseLine.ordinal()};
                calculateInputs(el, iArray);
                LineList minimalSolution = (LineList) res0.get(1);
                minimalSolution.peekLast().setAltLabel((String) names.get(baseLine.ordinal()));
                list.appendList(minimalSolution);
                // The slope is read from the rearranged right side y = slope*x + intercept.
                LinearForm form = new LinearForm(lineEquation.getRhs().clone(), new Symbol("x"));
                String preserveName = (String) names.get(figureFactory.getComplement(baseLine.ordinal()));
                list.addItem(new MathLine(figureFactory.buildLineFormula(figureFactory.getComplement(baseLine.ordinal()), form.getCoefficient()),
                        preserveName));

                // A point with a second pair of values yields a second parallel line, shown under
                // its own "For" heading at a deeper indent.
                boolean hasSecond = hasBothAltValues(point.ordinal());

                if (hasSecond) {
                    list.addItem(new MathLine(sum.toStrings(), LineType.Text));
                    String[] next = figureFactory.buildLabel(Messages.get("Dla "),
                            figureFactory.buildCoordinateFormula(point.ordinal(), X, Y).getRhs());
                    list.addItem(new MathLine(next, LineType.Text));
                    list.incrementDepth();
                }

                TextValue text3 = tf2.format(Messages.get("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"),
                        argumentTable.getTokens(point.ordinal()), new String[]{param.getName()});
                addExplanation(el, text3);
                ArgumentTable slots = new ArgumentTable();
                slots.putTokens(0, param.toStrings());
                ArithmeticFormatter nn = new ArithmeticFormatter(slots);

                MathNode firstEq = figureFactory.buildPointRelationWithCoefficients(baseLine.ordinal(), point.ordinal(),
                        form.getCoefficient(), param, X, Y).getRhs();
                EquationSolver Solver2 = EquationSolver.fromFormula(firstEq, nn);
                Solver2.setVariables(slots.getSlot(0));
                ArrayList sln = Solver2.buildSolution();
                LineList solution2 = (LineList) sln.get(1);
                list.appendList(solution2);
                // The form is updated only when b is found; otherwise no line is stored for this
                // branch.
                if (Solver2.hasSolution()) {
                    form.setConstant(Solver2.getSimplified());
                    form.combine();
                    form.simplify();
                    Equation ky = new Equation(new Symbol("y"), form.getBase(), Relation.Equal);
                    storeLine(el, ky);
                    list.addItem(new MathLine(figureFactory.buildEquation(ky.getLhs().toStrings(), ky.getRhs().toStrings()),
                            LineType.Result));
                }

                if (hasSecond) {
                    MathNode X2 = getFirstAltValue(point.ordinal());
                    MathNode Y2 = getSecondAltValue(point.ordinal());
                    // The form is rebuilt from the base line because the first pass has already
                    // set its constant.
                    form = new LinearForm(lineEquation.getRhs().clone(), new Symbol("x"));

                    list.decrementDepth();
                    String[] next = figureFactory.buildLabel(Messages.get("Dla "),
                            figureFactory.buildCoordinateFormula(point.ordinal(), X2, Y2).getRhs());
                    list.addItem(new MathLine(next, LineType.Text));
                    list.incrementDepth();

                    TextFormatter tf = new TextFormatter();
                    TextValue text4 = tf.format(Messages.get("Wstawiamy do równania współrzędne punktu %s"),
                            argumentTable.getTokens(point.ordinal()));
                    addExplanation(el, text4);

                    MathNode secondEq = figureFactory.buildPointRelationWithCoefficients(baseLine.ordinal(), point.ordinal(),
                            form.getCoefficient(), param, X2, Y2).getRhs();
                    EquationSolver Solver2b = EquationSolver.fromFormula(secondEq, nn);
                    Solver2b.setVariables(slots.getSlot(0));
                    ArrayList sln2 = Solver2b.buildSolution();
                    LineList solution2b = (LineList) sln2.get(1);
                    list.appendList(solution2b);
                    if (Solver2b.hasSolution()) {
                        form.setConstant(Solver2b.getSimplified());
                        form.combine();
                        form.simplify();
                        Equation ky2 = new Equation(new Symbol("y"), form.getBase(), Relation.Equal);
                        // The second line goes through setLine rather than storeLine, unlike the
                        // first result.
                        setLine(el, ky2);
                        list.addItem(new MathLine(figureFactory.buildEquation(ky2.getLhs().toStrings(), ky2.getRhs().toStrings()),
                                LineType.Result));
                    }
                    // Every incrementDepth in this method is paired with a decrementDepth so the
                    // indentation returns to its starting level.
                    list.decrementDepth();
                }
            } else {
                // Only y occurs, so the base line is horizontal and the parallel line is y equal
                // to the point's y coordinate.
                Symbol lhs = new Symbol("y");
                int[] iArray = {point.ordinal(), baseLine.ordinal()};
                calculateInputs(el, iArray);
                LineList solution = (LineList) res0.get(1);
                list.appendList(solution);
                TextFormatter tf2 = new TextFormatter();
                TextValue text = tf2.format(Messages.get("Równanie prostej przechodzącej przez punkt %s i równoległej do prostej %s"),
                        argumentTable.getTokens(point.ordinal()), new String[]{"y=b"});
                addExplanation(el, text);
                String[] array1 = figureFactory.buildLine(lhs.toStrings(), figureFactory.getSecondComponent(point.ordinal()));
                list.addItem(new MathLine(array1));
                Equation ky = new Equation(lhs, Y, Relation.Equal);
                storeLine(el, ky);
                String[] array2 = figureFactory.buildEquation(ky.getLhs().toStrings(), ky.getRhs().toStrings());
                list.addItem(new MathLine(array2, LineType.Result));
            }
        } else {
            // No y occurs, so the base line is vertical and the parallel line is x equal to the
            // point's x coordinate.
            Symbol lhs = new Symbol("x");
            int[] iArray = {point.ordinal(), baseLine.ordinal()};
            calculateInputs(el, iArray);
            LineList solution = (LineList) res0.get(1);
            list.appendList(solution);
            TextFormatter tf2 = new TextFormatter();
            TextValue text = tf2.format(Messages.get("Równanie prostej przechodzącej przez punkt %s i równoległej do prostej %s"),
                    argumentTable.getTokens(point.ordinal()), new String[]{"x=c"});
            addExplanation(el, text);
            String[] array1 = figureFactory.buildLine(lhs.toStrings(), figureFactory.getFirstComponent(point.ordinal()));
            list.addItem(new MathLine(array1));
            Equation ky = new Equation(lhs, X, Relation.Equal);
            storeLine(el, ky);
            String[] array2 = figureFactory.buildEquation(ky.getLhs().toStrings(), ky.getRhs().toStrings());
            list.addItem(new MathLine(array2, LineType.Result));
        }

        endCalculation(el);
    }

    private boolean isPointXCoordinate(int index) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case PointAX:
            case PointBX:
            case PointCX:
            case MidpointX:
            case PointZX:
                return true;
            default:
                return false;
        }
    }

    private boolean isPointYCoordinate(int index) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case PointAY:
            case PointBY:
            case PointCY:
            case MidpointY:
            case PointZY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Drops cached coordinates and empties the helper equations; the equation objects stay in
     * place so later calls can still use them.
     */
    private void clearDerivedLines() {
        cachedPointAX = null;
        cachedPointAY = null;
        cachedPointBX = null;
        cachedPointBY = null;
        cachedPointCX = null;
        cachedPointCY = null;
        cachedMidpointX = null;
        cachedMidpointY = null;
        cachedPointZX = null;
        cachedPointZY = null;
        equationX.clearSides();
        auxiliaryLine.clearSides();
        angleLineA.clearSides();
        bisectorAB2.clearSides();
    }

    // A point becomes dependent once one of its coordinates is dependent.
    private void registerDependentPoint(int index) {
        // A point is added at most once, and only when one of its coordinate cells is already
        // dependent.
        if (!dependentIds.contains(index)) {
            if (dependentIds.contains(figureFactory.getFirstComponent(index)) || dependentIds.contains(figureFactory.getSecondComponent(index))) {
                dependentIds.add(index);
            }
        }
    }

    /**
     * Assigns the equation to the field for the given line element; any other index is ignored.
     */
    private void storeLine(int index, Equation line) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case BisectorAB:
                bisector = line;
                return;
            case PerpendicularLineAB:
                perpendicularLineAB = line;
                return;
            case ParallelLineAB:
                parallelLineAB = line;
                return;
            case LineAB:
                lineAB = line;
                return;
            case LineABReflected:
                lineABReflected = line;
                return;
            case LineAC:
                lineAC = line;
                return;
            case LineAngleBisector:
                lineAngleBisector = line;
                return;
            default:
                return;
        }
    }

    /**
     * Points are registered one by one, so each point is checked only against its own coordinates.
     */
    private void registerBasePoints() {
        registerDependentPoint(ElementType.PointA.ordinal());
        registerDependentPoint(ElementType.PointB.ordinal());
        registerDependentPoint(ElementType.PointC.ordinal());
        registerDependentPoint(ElementType.Midpoint.ordinal());
        registerDependentPoint(ElementType.PointZ.ordinal());
    }

    /**
     * Missing values count as not equal; present values are compared within a tolerance, not
     * exactly.
     */
    private boolean arePointsEqual(ElementType index1, ElementType index2) {
        MathNode value1 = getCellValue(index1.ordinal());
        MathNode value2 = getCellValue(index2.ordinal());
        return value1 != null && value2 != null && MathUtils.nearlyEquals(value1.getValue(), value2.getValue());
    }

    // Coordinate cells count when their point or vector is among the input ids.
    private boolean isMovablePoint(ElementType element) {
        // An optional cell that is not a coordinate counts unless it is the selected element or it
        // is the midpoint or line AB.
        if (isOptional(element.ordinal()) && !isPointXCoordinate(element.ordinal()) && !isPointYCoordinate(element.ordinal())
                && !isVectorXCoordinate(element.ordinal()) && !isVectorYCoordinate(element.ordinal())) {
            ElementType focus = selectedElement;
            if ((focus == null || element != focus) && !isLineOrMidpoint(element)) {
                return true;
            }
        }
        // A coordinate counts only when its owning point or vector is itself an input.
        return (isPointXCoordinate(element.ordinal()) || isPointYCoordinate(element.ordinal()))
                && inputIds.contains(figureFactory.getPointOfCoordinate(element.ordinal()))
                || (isVectorXCoordinate(element.ordinal()) || isVectorYCoordinate(element.ordinal()))
                && inputIds.contains(figureFactory.getVectorOfCoordinate(element.ordinal()));
    }

    public MathNode getAngleBetweenLines() {
        return angleBetweenLines;
    }

    /**
     * The previous right side is passed along so updateValue can compare old and new values.
     */
    public void setPerpendicularLine(MathNode value) {
        MathNode currentValue = perpendicularLineAB.getRhs();
        perpendicularLineAB.setRhs(value);
        updateValue(ElementType.PerpendicularLineAB.ordinal(), perpendicularLineAB.getRhs(), currentValue);
    }

    /**
     * Returns null unless the bisector has both sides.
     */
    public MathNode getBisector() {
        MathNode result = null;
        if (bisector.hasBothSides())
            result = bisector.getRhs();
        return result;
    }

    public void setPointAX(MathNode value) {
        MathNode currentValue = pointAX;
        pointAX = value;
        updateValue(ElementType.PointAX.ordinal(), pointAX, currentValue);
    }

    /**
     * The cell is checked only when no element is selected and the value passes isValidLink;
     * errors are returned only from that check, otherwise the method returns null.
     */
    @Override
    public Diagnostics evaluate(int index, MathNode value) {
        ElementType element = ElementType.values()[index];
        if (this.selectedElement == null && isValidLink(value)) {
            refreshCell(index);
            Diagnostics res = processCell(index, value);

            if (res.hasErrors())
                return res;
        }
        switch (element) {
            case PointAX:
                setPointAX(value);
                break;
            case PointAY:
                setPointAY(value);
                break;
            case PointBX:
                setPointBX(value);
                break;
            case PointBY:
                setPointBY(value);
                break;
            case PointCX:
                setPointCX(value);
                break;
            case PointCY:
                setPointCY(value);
                break;
            case MidpointX:
                setMidpointX(value);
                break;
            case MidpointY:
                setMidpointY(value);
                break;
            case PointZX:
                setPointZX(value);
                break;
            case PointZY:
                setPointZY(value);
                break;
            case DistanceFromPointZToLineAB:
                setDistanceFromPointZToLineAB(value);
                // This distance value is also written as the distance between the lines.
                setDistanceBetweenLines(value);
                break;
            case DistanceBetweenLines:
                setDistanceBetweenLines(value);
                break;
            case AngleBetweenLines:
                setAngleLine(value);
                break;
            case BisectorAB:
                setBisector(value);
                break;
            case PerpendicularLineAB:
                setPerpendicularLine(value);
                break;
            case ParallelLineAB:
                setParallelLineAB(value);
                break;
            case LineAB:
                setLineAB(value);
                break;
            case LineABReflected:
                setLineABReflected(value);
                break;
            case LineAC:
                setLineAC(value);
                break;
            case LineAngleBisector:
                setLineAngleBisector(value);
                break;
            case DescriptiveCondition:
                setDescriptiveCondition(value);
                break;
            case LengthAB:
                setLengthAB(value);
                break;
            case VectorUX:
                setVectorUX(value);
                break;
            case VectorUY:
                setVectorUY(value);
                break;
            // Elements not listed, such as the V vector coordinates, are ignored here.
            default:
                break;
        }
        return null;
    }

    public MathNode getDescriptiveCondition() {
        return descriptiveCondition;
    }

    public void setPointAY(MathNode value) {
        MathNode currentValue = pointAY;
        pointAY = value;
        updateValue(ElementType.PointAY.ordinal(), pointAY, currentValue);
    }

    @Override
    public void setCell(int index, MathNode value) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case PointAX:
                this.pointAX = value;
                break;
            case PointAY:
                this.pointAY = value;
                break;
            case PointBX:
                this.pointBX = value;
                break;
            case PointBY:
                this.pointBY = value;
                break;
            case PointCX:
                this.pointCX = value;
                break;
            case PointCY:
                this.pointCY = value;
                break;
            case MidpointX:
                this.midpointX = value;
                break;
            case MidpointY:
                this.midpointY = value;
                break;
            case PointZX:
                this.pointZX = value;
                break;
            case PointZY:
                this.pointZY = value;
                break;
            case DistanceFromPointZToLineAB:
                this.distanceFromPointZToLineAB = value;
                break;
            case DistanceBetweenLines:
                this.distanceBetweenLines = value;
                break;
            case AngleBetweenLines:
                this.angleBetweenLines = value;
                break;
            case BisectorAB:
                // For line elements, null empties the equation and a value replaces only its right
                // side, leaving the left side as it was.
                if (value == null)
                    this.bisector.clearSides();
                else
                    this.bisector.setRhs(value);
                break;
            case PerpendicularLineAB:
                if (value == null)
                    this.perpendicularLineAB.clearSides();
                else
                    this.perpendicularLineAB.setRhs(value);
                break;
            case ParallelLineAB:
                if (value == null)
                    this.parallelLineAB.clearSides();
                else
                    this.parallelLineAB.setRhs(value);
                break;
            case LineAB:
                if (value == null)
                    this.lineAB.clearSides();
                else
                    this.lineAB.setRhs(value);
                break;
            case LineABReflected:
                if (value == null)
                    this.lineABReflected.clearSides();
                else
                    this.lineABReflected.setRhs(value);
                break;
            case LineAC:
                if (value == null)
                    this.lineAC.clearSides();
                else
                    this.lineAC.setRhs(value);
                break;
            case LineAngleBisector:
                if (value == null)
                    this.lineAngleBisector.clearSides();
                else
                    this.lineAngleBisector.setRhs(value);
                break;
            case DescriptiveCondition:
                this.descriptiveCondition = value;
                break;
            case LengthAB:
                this.lengthAB = value;
                break;
            // Vector coordinates are kept in the dependency map rather than in fields.
            case VectorUX:
                this.figureFinder.putUx(value);
                break;
            case VectorUY:
                this.figureFinder.putUy(value);
                break;
            default:
                break;
        }
    }

    public void setPointBX(MathNode value) {
        MathNode currentValue = pointBX;
        pointBX = value;
        updateValue(ElementType.PointBX.ordinal(), pointBX, currentValue);
    }

}
