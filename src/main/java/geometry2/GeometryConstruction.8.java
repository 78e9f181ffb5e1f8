package geometry2;

import android.util.Pair;

import app.formula.ArithmeticFormatter;
import app.formula.FontStyle;
import app.formula.Relation;

import geometry.Equation;
import geometry.EquationSolver;
import geometry.EquationSolver3;
import geometry.LineGeometrySolver;
import geometry.LinearForm;

import math.CompositeExpression;
import math.ExprTags;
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

    private MathNode storedValue;
    private ElementType storedElement;
    private MathNode storedFirstValue;
    private MathNode storedSecondValue;
    private final GeometryFormulas figureFactory;
    private Equation lineABReflected;
    private Equation storedLine;

    /**
     * Reflects the line firstLineElement in the line secondLineElement and stores the image under
     * fixedElement, appending the worked steps to its calculation list. Nothing is recorded when
     * either line is missing or lacks one side of its equation.
     */
    public void reflectInLine(ElementType fixedElement, ElementType firstLineElement, ElementType secondLineElement) {
        Equation firstLine = findFigureByIndex(firstLineElement.ordinal());
        Equation secondLine = findFigureByIndex(secondLineElement.ordinal());
        if (firstLine == null || !firstLine.hasBothSides() || secondLine == null || !secondLine.hasBothSides()) {
            return;
        }
        int fixedIndex = fixedElement.ordinal();
        beginCalculation(fixedIndex);
        LineList calculations = getCalculations(fixedIndex);
        // Both sides are cloned so that solving and rearranging never change the stored source
        // line.
        MathNode firstCopyLhs = firstLine.getLhs().clone();
        MathNode firstCopyRhs = firstLine.getRhs().clone();
        Equation firstLineCopy = new Equation(firstCopyLhs, firstCopyRhs, firstLine.getOperator());
        MathNode firstLineEq = CompositeExpression.difference(firstLineCopy.getLhs(), firstLineCopy.getRhs());
        // The name means only that the line contains y. A line with no y is vertical (x = c); a
        // line with no x is horizontal (y = b).
        boolean isLinear = ExprUtils.containsVariable(firstLineEq, "y");
        boolean containsX = ExprUtils.containsVariable(firstLineEq, "x");
        // When the line has no y, the solver is asked to isolate x instead of y, so firstEquation
        // is either y = f(x) or x = c.
        EquationSolver firstSolver = EquationSolver.createPair(firstLineCopy.getLhs(), firstLineCopy.getRhs(), !isLinear);
        ArrayList<LineList> firstSolution = firstSolver.buildSolution();
        // Rebuild the line in explicit form, variable = simplified expression. All later slope and
        // constant checks read its right side.
        Equation firstEquation = new Equation(new Symbol(firstSolver.getVariables().getVariableName(), firstSolver.getVariables().getSecondVariableName()), firstSolver.getSimplified(), Relation.Equal);
        // przekształcanie drugiej prostej
        MathNode secondCopyLhs = secondLine.getLhs().clone();
        // The second line, the mirror, is prepared the same way and with the same reason for
        // cloning.
        MathNode secondCopyRhs = secondLine.getRhs().clone();
        Equation secondLineCopy = new Equation(secondCopyLhs, secondCopyRhs, secondLine.getOperator());
        MathNode secondLineEq = CompositeExpression.difference(secondLineCopy.getLhs(), secondLineCopy.getRhs());
        boolean secondIsLinear = ExprUtils.containsVariable(secondLineEq, "y");
        boolean secondContainsX = ExprUtils.containsVariable(secondLineEq, "x");
        EquationSolver secondSolver = EquationSolver.createPair(secondLineCopy.getLhs(), secondLineCopy.getRhs(), !secondIsLinear);
        ArrayList<LineList> secondSolution = secondSolver.buildSolution();
        Equation secondEquation = new Equation(new Symbol(secondSolver.getVariables().getVariableName(), secondSolver.getVariables().getSecondVariableName()), secondSolver.getSimplified(), Relation.Equal);
        setSourceElements(fixedIndex, new int[]{firstLineElement.ordinal(), secondLineElement.ordinal()});
        // Index 1 of the solution holds the steps that are shown. The first step is relabelled
        // with the line's name, and the last step is marked fixed.
        firstSolution.get(1).getItem(0).setAltLabel(labels.get(firstLineElement.ordinal()));
        firstSolution.get(1).peekLast().setFixed(true);
        calculations.appendList(firstSolution.get(1));
        secondSolution.get(1).getItem(0).setAltLabel(labels.get(secondLineElement.ordinal()));
        secondSolution.get(1).peekLast().setFixed(true);
        calculations.appendList(secondSolution.get(1));
        // ustalamy, czy proste są równoległe, prostopadłe, czy się przecinają
        final boolean parallel;
        final boolean perp;
        // Outer test: if neither line has y, or neither has x, both lines are vertical or both are
        // horizontal, so they are parallel.
        if ((isLinear || secondIsLinear) && (containsX || secondContainsX)) {
            // If this fails, one line is vertical and the other horizontal, so they are
            // perpendicular.
            if ((isLinear || secondContainsX) && (containsX || secondIsLinear)) {
                // Only when both lines are oblique are their slopes compared. A mixed case, one
                // oblique and one axis-parallel, counts as neither parallel nor perpendicular.
                if (containsX && isLinear && secondContainsX && secondIsLinear) {
                    LinearForm firstLinear = new LinearForm(firstEquation.getRhs(), new Symbol("x"));
                    LinearForm secondLinear = new LinearForm(secondEquation.getRhs(), new Symbol("x"));
                    if (firstLinear.getCoefficient() != null && secondLinear.getCoefficient() != null) {
                        // Despite the names, b1 and b2 hold the slopes, the x coefficients. The
                        // constant terms are read later.
                        double b1 = firstLinear.getCoefficient().getValue();
                        double b2 = secondLinear.getCoefficient().getValue();
                        if (MathUtils.nearlyEquals(b1, b2)) {
                            parallel = true;
                            perp = false;
                        } else if (MathUtils.nearlyEquals(b1 * b2, -1.0)) {
                            parallel = false;
                            perp = true;
                        } else {
                            parallel = false;
                            perp = false;
                        }
                    } else {
                        parallel = false;
                        perp = false;
                    }
                } else {
                    parallel = false;
                    perp = false;
                }
            } else {
                parallel = false;
                perp = true;
            }
        } else {
            parallel = true;
            perp = false;
        }
        if (parallel || perp) {
            if (parallel) {
                // Both lines are horizontal (y = const). Equal constants mean the lines coincide,
                // so the image is the first line unchanged.
                if (isLinear && secondIsLinear && !containsX && !secondContainsX) {
                    if (MathUtils.nearlyEquals(firstEquation.getRhs().getValue(), secondEquation.getRhs().getValue())) {
                        TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"), argumentTable.getTokens(firstLineElement.ordinal()), argumentTable.getTokens(secondLineElement.ordinal()));
                        storeLine(fixedIndex, firstEquation);
                        calculations.addItem(new MathLine(figureFactory.buildEquationRow(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, description, null, true, LineType.Result));
                    } else {
                        // y = b
                        Symbol lhs = new Symbol("y");
                        Symbol rhs = new Symbol("b", new String[]{"b"});
                        altFormulaText(fixedIndex, new TextFormatter().format(Messages.text("Prosta %s po przekształceniu w symetrii względem prostej %s ma równanie"), new String[]{"y=b"}, argumentTable.getTokens(secondLineElement.ordinal())));
                        // The display form is 2·s + b. The symbol s shows as y with subscript k',
                        // and b is the first line's constant. The expression is shown once with
                        // symbols, once after substitution, and once evaluated by reset().
                        CompositeExpression rhsExpr = new CompositeExpression(CompositeExpression.product(new FractionExpression(2L), new Symbol("s", new String[]{"y", ExprTags.subStart, "k'", ExprTags.subEnd})), CompositeExpression.Operator.Addition);
                        rhsExpr.addTerm(CompositeExpression.toTerm(rhs));
                        calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr)));
                        // s must be substituted before b, because both placeholders live in the
                        // same expression tree that is edited in place.
                        rhsExpr.substitute("s", secondEquation.getRhs().clone());
                        rhsExpr.substitute("b", firstEquation.getRhs().clone());
                        calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr)));
                        rhsExpr.reset();
                        calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr), LineType.Result));
                        storeLine(fixedIndex, new Equation(lhs, rhsExpr, Relation.Equal));
                    }
                } else if (!isLinear && !secondIsLinear && containsX && secondContainsX) {
                    if (MathUtils.nearlyEquals(firstEquation.getRhs().getValue(), secondEquation.getRhs().getValue())) {
                        TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"), argumentTable.getTokens(firstLineElement.ordinal()), argumentTable.getTokens(secondLineElement.ordinal()));
                        storeLine(fixedIndex, firstEquation);
                        calculations.addItem(new MathLine(figureFactory.buildEquationRow(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, description, null, true, LineType.Result));
                    } else {
                        // x = c
                        Symbol lhs = new Symbol("x");
                        // The symbol is named "b" so that the shared substitute("b", ...) call
                        // below fills it, but it is displayed as c.
                        Symbol rhs = new Symbol("b", new String[]{"c"});
                        altFormulaText(fixedIndex, new TextFormatter().format(Messages.text("Prosta %s po przekształceniu w symetrii względem prostej %s ma równanie"), new String[]{"x=c"}, argumentTable.getTokens(secondLineElement.ordinal())));
                        CompositeExpression rhsExpr = new CompositeExpression(CompositeExpression.product(new FractionExpression(2L), new Symbol("s", new String[]{"x", ExprTags.subStart, "k'", ExprTags.subEnd})), CompositeExpression.Operator.Addition);
                        rhsExpr.addTerm(CompositeExpression.toTerm(rhs));
                        calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr)));
                        rhsExpr.substitute("s", secondEquation.getRhs().clone());
                        rhsExpr.substitute("b", firstEquation.getRhs().clone());
                        calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr)));
                        rhsExpr.reset();
                        calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr), LineType.Result));
                        storeLine(fixedIndex, new Equation(lhs, rhsExpr, Relation.Equal));
                    }
                } else {
                    // Both lines are oblique with equal slopes, so only their constant terms
                    // matter. A missing constant term is read as 0.
                    LinearForm firstLinear = new LinearForm(firstEquation.getRhs(), new Symbol("x"));
                    LinearForm secondLinear = new LinearForm(secondEquation.getRhs(), new Symbol("x"));
                    MathNode b1 = firstLinear.getConstantTerm() != null ? firstLinear.getConstantTerm().clone() : new FractionExpression(0L);
                    MathNode b2 = secondLinear.getConstantTerm() != null ? secondLinear.getConstantTerm().clone() : new FractionExpression(0L);
                    if (MathUtils.nearlyEquals(b1.getValue(), b2.getValue())) {
                        // proste nakládajá się
                        TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"), argumentTable.getTokens(firstLineElement.ordinal()), argumentTable.getTokens(secondLineElement.ordinal()));
                        storeLine(fixedIndex, firstEquation);
                        calculations.addItem(new MathLine(figureFactory.buildEquationRow(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, description, null, true, LineType.Result));
                    } else {
                        // b = 2c - d
                        Symbol r = new Symbol("b", new String[]{"b"});
                        Symbol c = new Symbol("c", new String[]{"b", ExprTags.subStart, "k'", ExprTags.subEnd});
                        Symbol d = new Symbol("d", new String[]{"b", ExprTags.subStart, "k", ExprTags.subEnd});
                        TextValue desc = new TextFormatter().format(Messages.text("Proste %s i %s są równoległe, więc prosta przekształcona ma ten sam współczynnik kierunkowy, a wyraz wolny b obliczamy ze wzoru"), argumentTable.getTokens(firstLineElement.ordinal()), argumentTable.getTokens(secondLineElement.ordinal()));
                        MathNode first = CompositeExpression.product(new FractionExpression(2L), c);
                        MathNode second = CompositeExpression.difference(first, d);
                        calculations.addItem(new MathLine(figureFactory.buildLine(r.toStrings(), second), desc));
                        // substitute returns the rewritten node, so the result is carried forward
                        // in first, and second keeps the symbolic formula already shown.
                        first = second.substitute(c.getName(), b2);
                        first = first.substitute(d.getName(), b1);
                        calculations.addItem(new MathLine(figureFactory.buildLine(r.toStrings(), first)));
                        first.reset();
                        calculations.addItem(new MathLine(figureFactory.buildLine(r.toStrings(), first)));
                        // Put the new intercept into the first line's linear form, keeping its
                        // slope, and rebuild y = ax + b.
                        firstLinear.setConstant(first);
                        firstLinear.combine();
                        firstLinear.simplify();
                        Equation eq = new Equation(new Symbol("y"), firstLinear.getBase(), Relation.Equal);
                        storeLine(fixedIndex, eq);
                        calculations.addItem(new MathLine(figureFactory.buildEquationRow(eq.getLhs().toStrings(), eq.getRhs().toStrings()), LineType.Result));
                    }
                }
            } else if (!isLinear && !secondContainsX || !containsX && !secondIsLinear) {
                TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s są prostopadłe, więc prosta przekształcona ma ten sam wzór co %s"), argumentTable.getTokens(firstLineElement.ordinal()), argumentTable.getTokens(secondLineElement.ordinal()), argumentTable.getTokens(firstLineElement.ordinal()));
                storeLine(fixedIndex, firstEquation);
                calculations.addItem(new MathLine(figureFactory.buildEquationRow(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, description, null, true, LineType.Result));
            } else {
                // Both lines are oblique and perpendicular. The slopes are shown, and then their
                // product is shown to equal -1, before the first line is returned unchanged.
                LinearForm firstLinear = new LinearForm(firstEquation.getRhs(), new Symbol("x"));
                LinearForm secondLinear = new LinearForm(secondEquation.getRhs(), new Symbol("x"));
                String firstLabel = labels.get(figureFactory.complement(firstLineElement.ordinal()));
                calculations.addItem(new MathLine(figureFactory.buildValueLine(figureFactory.complement(firstLineElement.ordinal()), firstLinear.getCoefficient()), firstLabel));
                String secondLabel = labels.get(figureFactory.complement(secondLineElement.ordinal()));
                calculations.addItem(new MathLine(figureFactory.buildValueLine(figureFactory.complement(secondLineElement.ordinal()), secondLinear.getCoefficient()), secondLabel));
                MathNode a = new Symbol("a", argumentTable.getResolvedTokens(figureFactory.complement(firstLineElement.ordinal())));
                Symbol b = new Symbol("b", argumentTable.getResolvedTokens(figureFactory.complement(secondLineElement.ordinal())));
                TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s są prostopadłe, ponieważ ich współczynniki kierunkowe spełniają zależność"), argumentTable.getTokens(firstLineElement.ordinal()), argumentTable.getTokens(secondLineElement.ordinal()));
                a = CompositeExpression.product(a, b);
                calculations.addItem(new MathLine(figureFactory.buildLine(a.toStrings(), new FractionExpression(-1L)), description));
                // This text has one placeholder but receives three token arrays. Only the first
                // argument fills the placeholder.
                TextValue conclusion = new TextFormatter().format(Messages.text("W związku z tym prosta przekształcona ma ten sam wzór co %s"), argumentTable.getTokens(firstLineElement.ordinal()), argumentTable.getTokens(secondLineElement.ordinal()), argumentTable.getTokens(firstLineElement.ordinal()));
                storeLine(fixedIndex, firstEquation);
                calculations.addItem(new MathLine(figureFactory.buildEquationRow(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, conclusion, null, true, LineType.Result));
            }
            endCalculation(fixedIndex);
            return;
        }
        // This is the general case, where the lines intersect but are neither parallel nor
        // perpendicular. The intersection Z is fixed by the reflection. A second point A is
        // reflected, and the image is the line through Z and the reflected point.
        EquationSolver3 solver = solveSystemSteps(fixedIndex, firstEquation, secondEquation, false);
        int index = calculations.size();
        calculations.appendAllFrom(solver.solveSteps(EquationSolver3.SolveMethod.BySubstitution.getCode()));
        String descr = Messages.text("Wyznaczamy punkt przecięcia prostych. W tym celu rozwiązujemy układ równań");
        // The first step produced by the system solver gets the explanatory label. index is its
        // position, taken before the steps are appended.
        calculations.getItem(index).setAltLabel(descr);
        // If the system has no solution, the calculation stays open and nothing is stored.
        if (!solver.hasResult()) {
            return;
        }
        MathNode x = solver.getResultX();
        MathNode y = solver.getResultY();
        String point = Messages.text("Punkt przecięcia prostych ma współrzędne");
        final ElementType pointZ = ElementType.PointZ;
        MathLine pointDesc = new MathLine(figureFactory.buildPoint(pointZ.ordinal(), solver.getResultX(), solver.getResultY()), point);
        calculations.addItem(pointDesc);
        ElementType pointA = ElementType.PointA;
        // Pick the free coordinate of A: x for a line that contains y, otherwise y. Its value is 1
        // when Z's matching coordinate is simple, and 0 otherwise.
        boolean singleX = isLinear ? x.isSimple() : y.isSimple();
        String varName = isLinear ? "x" : "y";

        // ustalamy punkt A na pierwszej prostej
        TextValue selectPoint = new TextFormatter().format(Messages.text("Wyznaczamy współrzędne dowolnego punktu %s na prostej %s np. gdy %s=%s"), argumentTable.getTokens(pointA.ordinal()), argumentTable.getTokens(firstLineElement.ordinal()), new String[]{varName}, new String[]{Integer.toString(singleX ? 1 : 0)});
        // Substitute the chosen value into both sides of the first line, and solve for the
        // remaining coordinate of A.
        MathNode firstVariant = firstEquation.getLhs().clone().substitute(varName, new FractionExpression(singleX ? 1L : 0L));
        MathNode secondVariant = firstEquation.getRhs().clone().substitute(varName, new FractionExpression(singleX ? 1L : 0L));
        EquationSolver solverA = EquationSolver.createPair(firstVariant, secondVariant, !isLinear);
        ArrayList<LineList> solutionA = solverA.buildSolution();
        solutionA.get(1).getItem(0).setSecondValue(selectPoint);
        calculations.appendList(solutionA.get(1));
        if (!solverA.hasSolution()) {
            return;
        }
        MathNode pX = isLinear ? new FractionExpression(singleX ? 1L : 0L) : solverA.getSimplified();
        MathNode pY = isLinear ? solverA.getSimplified() : new FractionExpression(singleX ? 1L : 0L);
        MathLine pointA1 = new MathLine(figureFactory.buildPoint(pointA.ordinal(), pX, pY));
        calculations.addItem(pointA1);
        // Reflect A across the mirror line. A null result means the reflection could not be
        // completed, and the calculation stops with nothing stored.
        Pair<MathNode, MathNode> A1 = reflectPointAcrossLine(fixedIndex, secondEquation, pX, pY, secondLineElement, pointA);
        if (A1 == null) {
            return;
        }

        // ustalamy równanie prostej przechodzącej przez A1 AZ
        TextValue text = new TextFormatter().format(Messages.text("Wyznaczamy równanie prostej %s na podstawie punktów %s i %s"), argumentTable.getTokens(fixedIndex), argumentTable.getTokens(pointZ.ordinal()), argumentTable.getTokens(ElementType.PointB.ordinal()));
        // The image line is built from Z and the reflected point, which is labelled PointB in the
        // output.
        final MathLine equation = new MathLine(figureFactory.buildLineFigure(pointZ.ordinal(), ElementType.PointB.ordinal()), text);
        calculations.addItem(equation);

        Equation abLine = figureFactory.buildDifferenceWithCoefficients(pointZ.ordinal(), ElementType.PointB.ordinal(), x, y, A1.first, A1.second);
        EquationSolver solverFab = EquationSolver.fromExpression(abLine.getRhs(), new ArithmeticFormatter());
        // If Z and the reflected point share an x value, the line through them is vertical, so the
        // solver is told to isolate x rather than y.
        solverFab.setVariableOrder(MathUtils.nearlyEquals(x.getValue(), A1.first.getValue()));
        ArrayList<LineList> solutionFab = solverFab.buildSolution();
        calculations.appendList(solutionFab.get(1));
        if (!solverFab.hasSolution()) {
            return;
        }
        // The result is kept in lineABReflected, not passed to storeLine as in the other branches.
        lineABReflected = new Equation(new Symbol(solverFab.getVariables().getVariableName(), solverFab.getVariables().getSecondVariableName()), solverFab.getSimplified(), Relation.Equal);
        calculations.peekLast().setLineType(LineType.Result);
        endCalculation(fixedIndex);
    }

    /**
     * Reflects a line through a point (central symmetry) and stores the image under fixedElement.
     * The point needs both coordinates, and the line needs both sides.
     */
    public void reflectInPoint(ElementType fixedElement, ElementType lineElement, ElementType pointElement) {
        Equation line = findFigureByIndex(lineElement.ordinal());
        if (line == null || !line.hasBothSides() || !hasBothValues(pointElement.ordinal())) {
            return;
        }
        MathNode firstValue = getFirstLineValue(pointElement.ordinal());
        MathNode secondValue = getSecondLineValue(pointElement.ordinal());
        int fixedIndex = fixedElement.ordinal();
        beginCalculation(fixedIndex);
        LineList calculations = getCalculations(fixedIndex);
        MathNode lhsCopy = line.getLhs().clone();
        MathNode rhsCopy = line.getRhs().clone();
        Equation lineCopy = new Equation(lhsCopy, rhsCopy, line.getOperator());
        MathNode lineEq = CompositeExpression.difference(lineCopy.getLhs(), lineCopy.getRhs());
        boolean isLinear = ExprUtils.containsVariable(lineEq, "y");
        boolean containsX = ExprUtils.containsVariable(lineEq, "x");
        EquationSolver solver = EquationSolver.createPair(lineCopy.getLhs(), lineCopy.getRhs(), !isLinear);
        ArrayList<LineList> solution = solver.buildSolution();
        Equation equation = new Equation(new Symbol(solver.getVariables().getVariableName(), solver.getVariables().getSecondVariableName()), solver.getSimplified(), Relation.Equal);
        // A line through the centre of symmetry maps onto itself, so its equation is copied to the
        // result.
        if (ConstraintSolver.check(equation, firstValue, secondValue)) {
            // punkt symetrii należy do prostej
            setSourceElements(fixedIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
            solution.get(1).getItem(0).setAltLabel(labels.get(lineElement.ordinal()));
            calculations.appendList(solution.get(1));
            addPointOnLineCheck(fixedIndex, lineElement.ordinal(), pointElement.ordinal(), equation, firstValue, secondValue);
            // taka sama postać jak prosta
            TextValue desc = new TextFormatter().format(Messages.text("Punkt symetrii należy do prostej, więc prosta przekształcona ma takie samo równanie jak %s"), argumentTable.getTokens(lineElement.ordinal()));
            MathLine eqDesc = new MathLine(figureFactory.buildEquationRow(equation.getLhs().toStrings(), equation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, desc, null, false, LineType.Result);
            calculations.addItem(eqDesc);
            storeLine(fixedIndex, equation.clone());
        } else if (isLinear) {
            // Oblique line: the image keeps the slope. A point on the line at x=0 is reflected
            // through the centre, and the parallel line is drawn through its image.
            if (containsX) {
                // y = ax + b
                setSourceElements(fixedIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
                solution.get(1).getItem(0).setAltLabel(labels.get(lineElement.ordinal()));
                calculations.appendList(solution.get(1));
                Symbol rhs = new Symbol("b", new String[]{"b"});
                String desc1 = labels.get(fixedIndex);
                calculations.addItem(new MathLine(figureFactory.buildPointRelation(fixedIndex, pointElement.ordinal(), null, rhs), desc1));
                LinearForm linear = new LinearForm(equation.getRhs().clone(), new Symbol("x"));
                // prosta przekształcona ma taki sam współcz. kierunkowy co prosta przed przekształceniem
                TextValue desc = new TextFormatter().format(Messages.text("Prosta przekształcona w symetrii względem punktu ma ten sam współczynnik kierunkowy co prosta %s"), argumentTable.getTokens(lineElement.ordinal()));
                calculations.addItem(new MathLine(figureFactory.buildValueLine(figureFactory.complement(fixedIndex), linear.getCoefficient()), desc));
                ElementType pointA = ElementType.PointA;
                TextValue point = new TextFormatter().format(Messages.text("Wyznaczamy współrzędne dowolnego punktu na prostej %s np. gdy x=%s"), argumentTable.getTokens(lineElement.ordinal()), new String[]{"0"});
                MathNode px = new FractionExpression(0L);
                // At x=0 the y-coordinate of A is the constant term, or 0 when there is none.
                MathNode py = linear.getConstantTerm() != null ? linear.getConstantTerm().clone() : new FractionExpression(0L);
                // The linear form's expression is replaced by its value at x=0, only to show the
                // substitution step. The slope passed on below is taken from this same object.
                linear.setExpression(linear.getBase().substitute("x", new FractionExpression(0L)));
                EquationSolver solver1 = EquationSolver.createPair(equation.getLhs(), linear.getBase().clone(), false);
                ArrayList<LineList> solution1 = solver1.buildSolution();
                solution1.get(1).getItem(0).setSecondValue(point);
                calculations.appendList(solution1.get(1));
                MathLine pointALine = new MathLine(figureFactory.buildPoint(pointA.ordinal(), px, py));
                calculations.addItem(pointALine);
                ElementType pointB = ElementType.PointB;
                // The result is used without a null check, unlike reflectPointAcrossLine in
                // reflectInLine.
                Pair<MathNode, MathNode> b = reflectPointAcrossCenter(fixedIndex, px, py, firstValue, secondValue, pointElement, pointA, pointB);
                buildParallelThroughPoint(fixedIndex, linear, b.first, b.second, lineElement, pointElement, pointB);
            } else {
                // y = b
                Symbol lhs = new Symbol("y");
                Symbol rhs = new Symbol("b", new String[]{"b"});
                setSourceElements(fixedIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
                calculations.appendList(solution.get(1));
                altFormulaText(fixedIndex, new TextFormatter().format(Messages.text("Prosta %s po przekształceniu w symetrii względem punktu %s ma równanie"), new String[]{"y=b"}, argumentTable.getTokens(pointElement.ordinal())));
                // Horizontal line y = b. The centre's y-coordinate fills s, and the image constant
                // follows from the 2·s + b template shown.
                CompositeExpression rhsExpr = new CompositeExpression(CompositeExpression.product(new FractionExpression(2L), new Symbol("s", argumentTable.getTokens(figureFactory.getSecondComponent(pointElement.ordinal())))), CompositeExpression.Operator.Addition);
                rhsExpr.addTerm(CompositeExpression.toTerm(rhs));
                calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr)));
                rhsExpr.substitute("s", secondValue.clone());
                rhsExpr.substitute("b", equation.getRhs().clone());
                calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr)));
                rhsExpr.reset();
                calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr), LineType.Result));
                storeLine(fixedIndex, new Equation(lhs, rhsExpr, Relation.Equal));
            }
        } else {
            // x = c
            Symbol lhs = new Symbol("x");
            Symbol rhs = new Symbol("b", new String[]{"c"});
            setSourceElements(fixedIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
            calculations.appendList(solution.get(1));
            altFormulaText(fixedIndex, new TextFormatter().format(Messages.text("Prosta %s po przekształceniu w symetrii względem punktu %s ma równanie"), new String[]{"x=c"}, argumentTable.getTokens(pointElement.ordinal())));
            // Vertical line x = c. This is the same template, with the centre's x-coordinate as s.
            CompositeExpression rhsExpr = new CompositeExpression(CompositeExpression.product(new FractionExpression(2L), new Symbol("s", argumentTable.getTokens(figureFactory.getFirstComponent(pointElement.ordinal())))), CompositeExpression.Operator.Addition);
            rhsExpr.addTerm(CompositeExpression.toTerm(rhs));
            calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr)));
            rhsExpr.substitute("s", firstValue.clone());
            rhsExpr.substitute("b", equation.getRhs().clone());
            calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr)));
            rhsExpr.reset();
            calculations.addItem(new MathLine(figureFactory.buildLine(lhs.toStrings(), rhsExpr), LineType.Result));
            storeLine(fixedIndex, new Equation(lhs, rhsExpr, Relation.Equal));
        }
        endCalculation(fixedIndex);
    }

    /**
     * This class always reports that it has calculations, whether or not a construction has run.
     */
    @Override
    public boolean hasCalculations() {
        return true;
    }
}
