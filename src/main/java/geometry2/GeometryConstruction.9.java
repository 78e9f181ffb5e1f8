package geometry2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.Relation;
import app.formula.TokenType;
import app.math.units.TheoremKind;
import app.math.units.TheoremText;
import geometry.Equation;
import geometry.EquationSolver;
import geometry.EquationSolver3;
import geometry.LineGeometrySolver;
import geometry.TermType;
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

    private final ConstructionType taskType;
    private final GeometryFormulas figureFactory;

    private MathNode descriptiveCondition;
    private MathNode lengthAB;
    private MathNode distanceFromPointZToLineAB;
    private MathNode distanceBetweenLines;
    private MathNode midpointX;
    private MathNode midpointY;
    private MathNode firstExtraNode;
    private MathNode secondExtraNode;
    private Equation lineAB;
    private Equation lineAC;
    private Equation lineABReflected;
    private Equation equationX;
    private Equation parallelLineAB;
    private Equation lineAngleBisector;
    private Equation lineAngleBisector2;
    private Equation angleLineA;
    private Equation bisectorAB;
    private ElementType selectedElement;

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

    public GeometryConstruction(ConstructionType taskType, ArgumentTable table) {
        this(taskType, table, GeometryFormulas.createPointLabels());
    }

    /**
     * Token types accepted as constants in input: x, y, the equals sign and the question mark.
     */
    @Override
    public ArrayList getConstantTypes() {
        ArrayList types = new ArrayList();

        types.add(TokenType.VariableX);
        types.add(TokenType.VariableY);
        types.add(TokenType.SignEqual);
        types.add(TokenType.QuestionMark);

        return types;
    }

    /**
     * Output cells are cleared first, with names removed only where arguments exist, and then the
     * derived lines. super.resetSheets runs last, after this subclass state is cleared.
     */
    @Override
    public void resetSheets() {
        for (int outputId : (ArrayList<Integer>) outputIds) {
            setCell(outputId, null);

            if (getCellArgs(outputId) != null) {
                setCellNames(outputId, null);
            }
        }

        clearDerivedLines();

        super.resetSheets();
    }

    @Override
    public String getTitle() {
        return describeProblemKind(taskType);
    }

    /**
     * The cell id is read as an ElementType ordinal, so the ids must follow the enum order. Only
     * point coordinate cells have cached nodes, and every other type returns null.
     */
    @Override
    public MathNode getLinkedCell(int cellId) {
        ElementType elementType = ElementType.values()[cellId];

        switch (elementType) {
            case PointAX:
                return cachedPointAX;
            case PointAY:
                return cachedPointAY;
            case PointBX:
                return cachedPointBX;
            case PointBY:
                return cachedPointBY;
            case PointCX:
                return cachedPointCX;
            case PointCY:
                return cachedPointCY;
            case PointZX:
                return cachedPointZX;
            case PointZY:
                return cachedPointZY;
            case MidpointX:
                return cachedMidpointX;
            case MidpointY:
                return cachedMidpointY;
            default:
                return null;
        }
    }

    /**
     * Each setter stores the new node and passes the previous one to updateValue under its
     * ElementType ordinal, so dependants can compare old and new values.
     */
    public void setDescriptiveCondition(MathNode descriptiveCondition) {
        MathNode previous = this.descriptiveCondition;
        this.descriptiveCondition = descriptiveCondition;
        updateValue(ElementType.DescriptiveCondition.ordinal(), this.descriptiveCondition, previous);
    }

    /**
     * The line setters replace only the right side of an existing Equation, so lineAB and the
     * other line fields must already be created before these are called.
     */
    public void setLineAB(MathNode rhs) {
        MathNode previous = lineAB.getRhs();
        lineAB.setRhs(rhs);
        updateValue(ElementType.LineAB.ordinal(), lineAB.getRhs(), previous);
    }

    public void setLineAC(MathNode rhs) {
        MathNode previous = lineAC.getRhs();
        lineAC.setRhs(rhs);
        updateValue(ElementType.LineAC.ordinal(), lineAC.getRhs(), previous);
    }

    public void setLineABReflected(MathNode rhs) {
        MathNode previous = lineABReflected.getRhs();
        lineABReflected.setRhs(rhs);
        updateValue(ElementType.LineABReflected.ordinal(), lineABReflected.getRhs(), previous);
    }

    public void setParallelLineAB(MathNode rhs) {
        MathNode previous = parallelLineAB.getRhs();
        parallelLineAB.setRhs(rhs);
        updateValue(ElementType.ParallelLineAB.ordinal(), parallelLineAB.getRhs(), previous);
    }

    public void setLineAngleBisector(MathNode rhs) {
        MathNode previous = lineAngleBisector.getRhs();
        lineAngleBisector.setRhs(rhs);
        updateValue(ElementType.LineAngleBisector.ordinal(), lineAngleBisector.getRhs(), previous);
    }

    public void setMidpointX(MathNode midpointX) {
        MathNode previous = this.midpointX;
        this.midpointX = midpointX;
        updateValue(ElementType.MidpointX.ordinal(), this.midpointX, previous);
    }

    public void setMidpointY(MathNode midpointY) {
        MathNode previous = this.midpointY;
        this.midpointY = midpointY;
        updateValue(ElementType.MidpointY.ordinal(), this.midpointY, previous);
    }

    public void setLengthAB(MathNode lengthAB) {
        MathNode previous = this.lengthAB;
        this.lengthAB = lengthAB;
        updateValue(ElementType.LengthAB.ordinal(), this.lengthAB, previous);
    }

    public void setDistanceFromPointZToLineAB(MathNode distanceFromPointZToLineAB) {
        MathNode previous = this.distanceFromPointZToLineAB;
        this.distanceFromPointZToLineAB = distanceFromPointZToLineAB;
        updateValue(ElementType.DistanceFromPointZToLineAB.ordinal(), this.distanceFromPointZToLineAB, previous);
    }

    public void setDistanceBetweenLines(MathNode distanceBetweenLines) {
        MathNode previous = this.distanceBetweenLines;
        this.distanceBetweenLines = distanceBetweenLines;
        updateValue(ElementType.DistanceBetweenLines.ordinal(), this.distanceBetweenLines, previous);
    }

    /**
     * Fills one coordinate of a point on a segment from two others, where middleType is the
     * midpoint of start and end. The output cell receives end - start when middleType is sought,
     * and end + start otherwise. The caller must pass single coordinate cells, not whole points,
     * because getCellValue returns null for point cells. If either input is missing, nothing is
     * computed and no calculation is opened.
     */
    public void addOrderedSegmentCondition(ElementType outputType, ElementType startType, ElementType middleType, ElementType endType) {
        ElementType secondType = middleType;
        boolean outputIsMiddle = outputType == middleType;
        // when the middle point is the one sought, the end point is the second known point
        if (outputIsMiddle) {
            secondType = endType;
        }

        MathNode start = getCellValue(startType.ordinal());
        MathNode end = getCellValue(secondType.ordinal());
        if (end != null && start != null) {
            // Calculation steps are stored under the point's base index, so both coordinate cells
            // of the point share one explanation. The result itself goes into the single
            // coordinate cell outputType.
            int baseOutputId = figureFactory.getPointBaseIndex(outputType.ordinal());
            this.beginCalculation(baseOutputId);

            LineList calculations = this.getCalculations(baseOutputId);
            calculations.addItem(new MathLine(figureFactory.buildSymmetricFormula(outputType.ordinal(),
                    startType.ordinal(), middleType.ordinal(), endType.ordinal())));
            // Inputs are start and secondType, so the listed inputs match the two values actually
            // read, not middleType when it is the output.
            this.calculateInputs(baseOutputId, new int[]{startType.ordinal(), secondType.ordinal()});
            calculations.addItem(new MathLine(figureFactory.buildSymmetricFormulaWithCoefficients(outputType.ordinal(),
                    startType.ordinal(), middleType.ordinal(), endType.ordinal(), start, end)));

            // The shown arithmetic does not halve or double. For end = 7 and start = 3, a sought
            // middle gets 4 and a sought end point gets 10. Any scaling must already be carried by
            // the inputs or the formula lines.
            MathNode node;
            if (outputIsMiddle) {
                node = CompositeExpression.subtractTerms(end, start);
            } else {
                node = CompositeExpression.addTerms(end, start);
            }
            this.setCell(outputType.ordinal(), node);
            calculations.addItem(new MathLine(figureFactory.buildTerm(outputType.ordinal(), node), LineType.Result));
            this.endCalculation(baseOutputId);
        }
    }

    /**
     * Tests whether a known point satisfies a line equation and writes a text verdict Symbol into
     * the target cell. It does nothing unless the line cell holds a line and both coordinates of
     * the point are set.
     */
    public void addPointOnLineCheck(ElementType targetType, ElementType pointType, ElementType lineType) {
        Equation equation = this.findFigureByIndex(lineType.ordinal());
        if (CollinearityChecker.isLine(equation)) {
            if (hasBothValues(pointType.ordinal())) {
                MathNode x = this.getFirstLineValue(pointType.ordinal());
                MathNode y = this.getSecondLineValue(pointType.ordinal());
                int targetIndex = targetType.ordinal();
                this.beginCalculation(targetIndex);

                LineList calculations = this.getCalculations(targetIndex);
                this.calculateInputs(targetIndex, new int[]{lineType.ordinal(), pointType.ordinal()});

                // Both sides are cloned so the substitution below does not change the stored line
                // equation.
                MathNode left = equation.getLhs().clone();
                MathNode right = equation.getRhs().clone();

                calculations.addItem(new MathLine(figureFactory.buildEquality(left.toStrings(), right.toStrings()), (String) names.get(lineType.ordinal())));
                TextFormatter tf = new TextFormatter();
                TextValue s = tf.format(Messages.getMessage("Wstawiamy do równania współrzędne punktu %s"),
                            new String[][]{cellTable.getTokens(pointType.ordinal())});

                left = left.substitute("x", x.clone()).substitute("y", y.clone());
                right = right.substitute("x", x.clone()).substitute("y", y.clone());

                calculations.addItem(new MathLine(figureFactory.buildEquality(left.toStrings(), right.toStrings()), s));

                // reset is called before getValue, and the shown code always calls it before
                // reading a value after substitution. The comparison uses nearlyEquals rather than
                // exact equality, so rounding in fractional coordinates does not turn a point on
                // the line into one off it.
                left.reset();
                right.reset();
                Symbol comment;
                if ( MathUtils.nearlyEquals(left.getValue(), right.getValue())) {
                    calculations.addItem(new MathLine(figureFactory.buildEquality(left.toStrings(), right.toStrings())));
                    comment = new Symbol("sl", new String[]{Messages.getMessage("Punkt leży na prostej")});
                } else {
                    // Only the left side is passed as strings. The right side is passed as the
                    // node itself, as buildRelation expects here.
                    calculations.addItem(new MathLine(figureFactory.buildRelation(left.toStrings(), right, null, false, Relation.NotEqual)));
                    comment = new Symbol("sl", new String[]{Messages.getMessage("Punkt leży poza prostą")});
                }

                this.setCell(targetIndex, comment);
                calculations.addItem(new MathLine(comment.toStrings()));
                this.endCalculation(targetIndex);
            }
        }
    }

    /**
     * Finds a point on the given line whose distance from the known midpoint is half of |AB|. It
     * solves the line equation together with the distance equation by substitution. This needs a
     * line, both midpoint coordinates and LengthAB. The pointType parameter names the second
     * solution, which is written as that point.
     */
    public void addMidpointConstruction(ElementType targetType, ElementType pointType, ElementType lineType) {
        Equation equation = this.findFigureByIndex(lineType.ordinal());
        MathNode lengthAB = this.getCellValue(ElementType.LengthAB.ordinal());
        if (CollinearityChecker.isLine(equation)) {
            if (hasBothValues(ElementType.Midpoint.ordinal()) && lengthAB != null) {
                MathNode ax;
                MathNode ay;
                MathNode bx;
                MathNode by;
                int id1;
                int id2;
                // For PointA the unknown (x, y) is the first point of the distance formula.
                // Otherwise it is the second, so the displayed formula keeps the order of the
                // labels.
                if (targetType == ElementType.PointA) {
                    ax = new Symbol("x");
                    ay = new Symbol("y");
                    bx = this.getFirstLineValue(ElementType.Midpoint.ordinal());
                    by = this.getSecondLineValue(ElementType.Midpoint.ordinal());
                    id1 = targetType.ordinal();
                    id2 = ElementType.Midpoint.ordinal();
                } else {
                    ax = this.getFirstLineValue(ElementType.Midpoint.ordinal());
                    ay = this.getSecondLineValue(ElementType.Midpoint.ordinal());
                    bx = new Symbol("x");
                    by = new Symbol("y");
                    id1 = ElementType.Midpoint.ordinal();
                    id2 = targetType.ordinal();
                }

                int targetIndex = targetType.ordinal();
                this.beginCalculation(targetIndex);

                LineList calculations = this.getCalculations(targetIndex);
                this.calculateInputs(targetIndex, new int[]{lineType.ordinal(), ElementType.Midpoint.ordinal(), ElementType.LengthAB.ordinal()});

                // haveY is computed on lhs - rhs, so a y that appears on both sides and cancels
                // does not count. When no y remains, createPair solves the line for x instead of
                // y.
                boolean haveY = ExprUtils.containsVariable(CompositeExpression.subtractTerms(equation.getLhs(), equation.getRhs()), "y");
                boolean needSubstitution = equation.checkVariables("x", "y");
                // When the line uses both variables, it is first rewritten in solved form, and
                // that solved equation is the one passed to the system solver. results.get(1)
                // holds the displayed solving steps, and its first line gets the line's name as a
                // label.
                if (needSubstitution) {
                    EquationSolver solver = EquationSolver.createPair(equation.getLhs(), equation.getRhs(), !haveY);

                    ArrayList results = solver.buildSolution();
                    ((LineList) results.get(1)).getItem(0).setAltLabel((String) names.get(lineType.ordinal()));

                    equation = new Equation(new Symbol(solver.getVariables().getVariableName(), solver.getVariables().getSecondVariableName()),
                            solver.getSimplified(), Relation.Equal);

                    calculations.appendList((LineList) results.get(1));
                } else {
                    calculations.append(new MathLine(figureFactory.buildEquality(equation.getLhs().toStrings(),
                            equation.getRhs().toStrings())));
                    this.setSuffix(targetIndex, (String) names.get(lineType.ordinal()));
                }

                calculations.append(new MathLine(figureFactory.buildLengthAS()));
                calculations.append(new MathLine(figureFactory.buildLengthASWithCoefficient(lengthAB)));

                // The midpoint splits AB, so the distance to each end is |AB|/2. For example, |AB|
                // = 10 gives a distance of 5 from the midpoint.
                MathNode node = CompositeExpression.scaleBy(lengthAB, new FractionExpression(1L, 2L));
                calculations.append(new MathLine(figureFactory.buildTerm(ElementType.LengthAS.ordinal(), node)));
                calculations.append(new MathLine(figureFactory.buildLineEquation(id1, id2, null, null, null, null, null, false)));
                calculations.getItem(calculations.size() - 1).setAltLabel(TheoremText.describeTheorem(TheoremKind.DistanceBeetweenTwoPoints));
                MathLine question = new MathLine(figureFactory.buildLineEquation(id1, id2, ax, ay, bx, by, node, false));
                calculations.append(question);

                TextFormatter formatter = new TextFormatter();
                TextValue textValue = formatter.format(Messages.getMessage("Wstawiamy do równania współrzędne punktu %s i długość odcinka"),
                        new String[][]{cellTable.getTokens(ElementType.Midpoint.ordinal())});
                calculations.getItem(calculations.size() - 1).setSecondValue(textValue);
                calculations.getItem(calculations.size() - 1).setLabel(Messages.getMessage("Rozwiązujemy układ równań"));

                // Only the right side of the built distance equation is used, read as a system, to
                // supply the second equation for solver2. Automatic recalculation is switched off
                // so that solveGeneral runs once with all four sides set.
                EquationSolver solver1 = EquationSolver.fromSystem(figureFactory.buildLineEquation(id1, id2, ax, ay, bx, by, node, false).getRhs(), new ArithmeticFormatter());
                EquationSolver3 solver2 = new EquationSolver3(false);
                solver2.setAutoRecalc(false);
                solver2.setLeftSide1(equation.getLhs());
                solver2.setRightSide1(equation.getRhs());
                solver2.setLeftSide2(solver1.getInitialLeft());
                solver2.setRightSide2(solver1.getInitialRight());
                solver2.solveGeneral();
                calculations.appendAllFrom(solver2.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));

                MathNode resultX = null;
                MathNode resultY = null;
                MathNode x2 = null;
                MathNode y2 = null;

                // Either result may stay null when there is no solution. The result line is still
                // added with null coordinates.
                if (solver2.hasResult()) {
                    resultX = solver2.getResultX();
                    resultY = solver2.getResultY();

                    this.setCell(figureFactory.getFirstComponent(targetIndex), resultX);
                    this.setCell(figureFactory.getSecondComponent(targetIndex), resultY);

                    // The second solution is stored only when the solver holds all of its
                    // temporary values. It is written into pointType's coordinates, not the
                    // target's.
                    if (solver2.hasAllTemps()) {
                        x2 = solver2.getLinkedCell(TermType.ResultX.ordinal());
                        y2 = solver2.getLinkedCell(TermType.ResultY.ordinal());
                        this.setCell(figureFactory.getFirstComponent(pointType.ordinal()), x2);
                        this.setCell(figureFactory.getSecondComponent(pointType.ordinal()), y2);
                    }
                }

                calculations.addItem(new MathLine(figureFactory.buildPointDistance(targetIndex, resultX, resultY), LineType.Result));
                if (x2 != null) {
                    calculations.addItem(new MathLine(figureFactory.buildPointDistance(pointType.ordinal(), x2, y2), LineType.Result));
                }

                this.endCalculation(targetIndex);
                // The steps are copied to pointType's calculation as well, so the second point
                // shows the same derivation. This runs after endCalculation of the target so that
                // its list is complete.
                int targetIndex2 = pointType.ordinal();
                this.beginCalculation(targetIndex2);
                this.getCalculations(targetIndex2).appendAllFrom(this.getCalculations(targetIndex));
                this.endCalculation(targetIndex2);
            }
        }
    }

    /**
     * Same system as addMidpointConstruction, but with the full length AB measured from a known
     * point. It needs a line, both coordinates of the point and LengthAB.
     */
    public void addPointOnLineWithLength(ElementType targetType, ElementType lineType, ElementType pointType) {
        Equation equation = this.findFigureByIndex(lineType.ordinal());
        MathNode lengthAB = this.getCellValue(ElementType.LengthAB.ordinal());

        if (CollinearityChecker.isLine(equation)) {
            if (hasBothValues(pointType.ordinal()) && lengthAB != null) {
                MathNode ax;
                MathNode ay;
                MathNode bx;
                MathNode by;
                int id1;
                int id2;
                if (targetType == ElementType.PointA) {
                    ax = new Symbol("x");
                    ay = new Symbol("y");
                    bx = this.getFirstLineValue(pointType.ordinal());
                    by = this.getSecondLineValue(pointType.ordinal());
                    id1 = targetType.ordinal();
                    id2 = pointType.ordinal();
                } else {
                    ax = this.getFirstLineValue(pointType.ordinal());
                    ay = this.getSecondLineValue(pointType.ordinal());
                    bx = new Symbol("x");
                    by = new Symbol("y");
                    id1 = pointType.ordinal();
                    id2 = targetType.ordinal();
                }

                int targetIndex = targetType.ordinal();
                this.beginCalculation(targetIndex);

                LineList calculations = this.getCalculations(targetIndex);
                this.calculateInputs(targetIndex, new int[]{lineType.ordinal(), pointType.ordinal(), ElementType.LengthAB.ordinal()});

                boolean haveY = ExprUtils.containsVariable(CompositeExpression.subtractTerms(equation.getLhs(), equation.getRhs()), "y");
                boolean needSubstitution = equation.checkVariables("x", "y");
                if (needSubstitution) {
                    EquationSolver solver = EquationSolver.createPair(equation.getLhs(), equation.getRhs(), !haveY);

                    ArrayList results = solver.buildSolution();
                    ((LineList) results.get(1)).getItem(0).setAltLabel((String) names.get(lineType.ordinal()));

                    equation = new Equation(new Symbol(solver.getVariables().getVariableName(), solver.getVariables().getSecondVariableName()),
                            solver.getSimplified(), Relation.Equal);

                    calculations.appendList((LineList) results.get(1));
                } else {
                    calculations.append(new MathLine(figureFactory.buildEquality(equation.getLhs().toStrings(),
                            equation.getRhs().toStrings())));
                    this.setSuffix(targetIndex, (String) names.get(lineType.ordinal()));
                }

                calculations.append(new MathLine(figureFactory.buildLineEquation(id1, id2, null, null, null, null, null, false)));
                calculations.getItem(calculations.size() - 1).setAltLabel(TheoremText.describeTheorem(TheoremKind.DistanceBeetweenTwoPoints));
                MathLine question = new MathLine(figureFactory.buildLineEquation(id1, id2, ax, ay, bx, by, lengthAB, false));
                calculations.append(question);

                TextFormatter formatter = new TextFormatter();
                TextValue textValue = formatter.format(Messages.getMessage("Wstawiamy do równania współrzędne punktu %s i długość odcinka"),
                        new String[][]{cellTable.getTokens(pointType.ordinal())});
                calculations.getItem(calculations.size() - 1).setSecondValue(textValue);
                calculations.getItem(calculations.size() - 1).setLabel(Messages.getMessage("Rozwiązujemy układ równań"));

                EquationSolver solveSystem = EquationSolver.fromSystem(figureFactory.buildLineEquation(id1, id2, ax, ay, bx, by, lengthAB, false).getRhs(), new ArithmeticFormatter());
                EquationSolver3 solver2 = new EquationSolver3(false);
                solver2.setAutoRecalc(false);
                solver2.setLeftSide1(equation.getLhs());
                solver2.setRightSide1(equation.getRhs());
                solver2.setLeftSide2(solveSystem.getInitialLeft());
                solver2.setRightSide2(solveSystem.getInitialRight());
                solver2.solveGeneral();
                calculations.appendAllFrom(solver2.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));

                MathNode resultX = null;
                MathNode resultY = null;
                MathNode x2 = null;
                MathNode y2 = null;

                if (solver2.hasResult()) {
                    resultX = solver2.getResultX();
                    resultY = solver2.getResultY();

                    this.setCell(figureFactory.getFirstComponent(targetIndex), resultX);
                    this.setCell(figureFactory.getSecondComponent(targetIndex), resultY);

                    // Here the second solution goes through setValue on the target's own
                    // coordinates rather than setCell. Its result line is also labelled with the
                    // target index.
                    if (solver2.hasAllTemps()) {
                        x2 = solver2.getLinkedCell(TermType.ResultX.ordinal());
                        y2 = solver2.getLinkedCell(TermType.ResultY.ordinal());
                        this.setValue(figureFactory.getFirstComponent(targetIndex), x2);
                        this.setValue(figureFactory.getSecondComponent(targetIndex), y2);
                    }
                }

                calculations.addItem(new MathLine(figureFactory.buildPointDistance(targetIndex, resultX, resultY), LineType.Result));
                if (x2 != null) {
                    calculations.addItem(new MathLine(figureFactory.buildPointDistance(targetIndex, x2, y2), LineType.Result));
                }

                this.endCalculation(targetIndex);
            }
        }
    }

    /**
     * Builds the line through start and end, then substitutes the third point into it. It runs
     * only when all three points have both coordinates.
     */
    public void addCollinearityCheck(ElementType targetType, ElementType startPointType, ElementType endPointType, ElementType pointType) {
        if (hasBothValues(pointType.ordinal()) && hasBothValues(startPointType.ordinal()) && hasBothValues(endPointType.ordinal())) {
            MathNode px = this.getFirstLineValue(startPointType.ordinal());
            MathNode py = this.getSecondLineValue(startPointType.ordinal());
            MathNode qx = this.getFirstLineValue(endPointType.ordinal());
            MathNode qy = this.getSecondLineValue(endPointType.ordinal());
            MathNode xValue = this.getFirstLineValue(pointType.ordinal());
            MathNode yValue = this.getSecondLineValue(pointType.ordinal());

            int targetIndex = targetType.ordinal();
            this.beginCalculation(targetIndex);

            LineList calculations = this.getCalculations(targetIndex);
            this.calculateInputs(targetIndex, new int[]{startPointType.ordinal(), endPointType.ordinal(), pointType.ordinal()});
            TextValue s = new TextFormatter().format(Messages.getMessage("Wyznaczamy równanie prostej przechodzącej przez punkty %s i %s, " +
                    "a następnie wstawiamy do równania współrzędne punktu %s"), cellTable.getTokens(startPointType.ordinal()),
                    cellTable.getTokens(endPointType.ordinal()),
                    cellTable.getTokens(pointType.ordinal()));

            addExplanation(targetIndex, s);

            Equation line = this.computeLineThroughPoints(targetIndex, startPointType.ordinal(), endPointType.ordinal(), px, py, qx, qy);

            s = new TextFormatter().format(Messages.getMessage("Wstawiamy do równania współrzędne punktu %s"),
                            new String[][]{cellTable.getTokens(pointType.ordinal())});

            // The computed line is cloned so that substitution leaves it unchanged. The result is
            // compared with nearlyEquals after reset, as in addPointOnLineCheck.
            MathNode left = line.getLhs().clone();
            MathNode right = line.getRhs().clone();

            left = left.substitute("x", xValue.clone()).substitute("y", yValue.clone());
            right = right.substitute("x", xValue.clone()).substitute("y", yValue.clone());

            calculations.addItem(new MathLine(figureFactory.buildEquality(left.toStrings(), right.toStrings()), s));

            left.reset();
            right.reset();
            Symbol comment;
            if (MathUtils.nearlyEquals(left.getValue(), right.getValue())) {
                calculations.addItem(new MathLine(figureFactory.buildEquality(left.toStrings(), right.toStrings())));
                comment = new Symbol("sl", new String[]{Messages.getMessage("Punkty są współliniowe")});
            } else {
                calculations.addItem(new MathLine(figureFactory.buildRelation(left.toStrings(), right, null, false, Relation.NotEqual)));
                comment = new Symbol("sl", new String[]{Messages.getMessage("Punkty nie są współliniowe")});
            }

            this.setCell(targetIndex, comment);
            calculations.addItem(new MathLine(comment.toStrings()));
            this.endCalculation(targetIndex);
        }
    }

    /**
     * Vector component = b - a, that is, the end coordinate minus the start. For x1 = 2 and x2 = 5
     * the component is 3. It is skipped if either coordinate is missing. Steps are stored under
     * the vector's base index.
     */
    public void addVectorDifference(ElementType targetType, ElementType x1Type, ElementType x2Type) {
        MathNode a = this.getCellValue(x1Type.ordinal());
        MathNode b = this.getCellValue(x2Type.ordinal());
        if (a != null && b != null) {
            int baseOutputId = figureFactory.getVectorBaseIndex(targetType.ordinal());
            this.beginCalculation(baseOutputId);

            LineList calculations = this.getCalculations(baseOutputId);
            calculations.addItem(new MathLine(figureFactory.buildDifferenceFormula(targetType.ordinal(), x1Type.ordinal(), x2Type.ordinal())));
            // The true flag is passed through to collectInputs, which differs here from
            // calculateInputs used elsewhere.
            this.collectInputs(baseOutputId, new int[]{x1Type.ordinal(), x2Type.ordinal()}, true);
            calculations.addItem(new MathLine(figureFactory.buildDifferenceFormulaWithCoefficients(targetType.ordinal(), x1Type.ordinal(), x2Type.ordinal(), a, b)));

            MathNode node = CompositeExpression.subtractTerms(b, a);
            this.setCell(targetType.ordinal(), node);
            calculations.addItem(new MathLine(figureFactory.buildTerm(targetType.ordinal(), node), LineType.Result));
            this.endCalculation(baseOutputId);
        }
    }

    /**
     * When a source line changes, the equation derived from it is cleared so that no stale
     * dependent figure remains. Line indices that are not listed have no dependents here.
     */
    @Override
    protected void updateLineDependency(int lineIndex) {
        ElementType elementType = ElementType.values()[lineIndex];
        switch (elementType) {
            case LineAB: {
                this.equationX.clearSides();
                break;
            }
            case BisectorAB: {
                this.bisectorAB.clearSides();
                break;
            }
            case LineAC: {
                this.angleLineA.clearSides();
                break;
            }
            case LineAngleBisector: {
                this.lineAngleBisector2.clearSides();
                break;
            }
        }
    }

    /**
     * Maps a cell index to its getter by ElementType ordinal. Types not listed, such as whole
     * points, return null. Callers that need whole points use hasBothValues and the line-value
     * getters.
     */
    @Override
    public MathNode getCellValue(int cellIndex) {
        ElementType elementType = ElementType.values()[cellIndex];
        switch (elementType) {
            case PointAX:
                return getPointAX();
            case PointAY:
                return getPointAY();
            case PointBX:
                return getPointBX();
            case PointBY:
                return getPointBY();
            case PointCX:
                return getPointCX();
            case PointCY:
                return getPointCY();
            case MidpointX:
                return getMidpointX();
            case MidpointY:
                return getMidpointY();
            case PointZX:
                return getPointZX();
            case PointZY:
                return getPointZY();
            case LengthAB:
                return getLengthAB();
            case DistanceFromPointZToLineAB:
                return getDistanceFromPointZToLineAB();
            case DistanceBetweenLines:
                return getDistanceBetweenLines();
            case DescriptiveCondition:
                return getDescriptiveCondition();
            case AngleBetweenLines:
                return getAngleBetweenLines();
            case BisectorAB:
                return getBisectorAB();
            case PerpendicularLineAB:
                return getPerpendicularLineAB();
            case ParallelLineAB:
                return getParallelLineAB();
            case LineAB:
                return getLineAB();
            case LineABReflected:
                return getLineABReflected();
            case LineAC:
                return getLineAC();
            case LineAngleBisector:
                return getLineAngleBisector();
            case VectorUX:
                return getVectorUX();
            case VectorUY:
                return getVectorUY();
            default:
                return null;
        }
    }

}
