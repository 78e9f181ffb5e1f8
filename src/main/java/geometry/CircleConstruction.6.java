package geometry;

import java.util.ArrayList;
import app.formula.ArgumentSlot;
import app.formula.Relation;
import app.math.units.HintSource;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;
import i18n.Messages;

public class CircleConstruction extends ConstructionBase {
    private MathNode A, B, radius, C, h, k;
    private final ConstructionType constructionType;
    private final CircleProblem formulaFactory;
    private final HintSource document;
    private Equation F, G, H;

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
    }

    /**
     * Finds the circle with the given radius that passes through two given points.
     * 
     * @param target Target
     * @param first Point 1
     * @param second Point 2
     */
    public void solveTwoPointsAndRadius(GeometryProperty target, GeometryProperty first, GeometryProperty second) {
        final GeometryProperty GivenRadius = GeometryProperty.Radius;
        final MathNode radius = getCellValue(GivenRadius.ordinal());
        if (radius == null || !isKnown(first.ordinal()) || !isKnown(second.ordinal()))
            return;
        final MathNode x1 = getPointX(first.ordinal()),
                y1 = getPointY(first.ordinal()),
                x2 = getPointX(second.ordinal()),
                y2 = getPointY(second.ordinal());
        final int index = target.ordinal();
        clearCell(index); // empty the cell contents
        LineList derivation = getDerivation(index);
        setDependencies(index, new int[]{first.ordinal(), second.ordinal(), GivenRadius.ordinal()});
        EquationSolver3 solver = new EquationSolver3(false);
        MathLine line;
        line = new MathLine(solver.getFormatter().formatPair(
                formatEquation(null, null, null, new Symbol("x1", this.symbols.getName(formulaFactory.getFirstComponent(first.ordinal()))),
                        new Symbol("y1", this.symbols.getName(formulaFactory.getSecondComponent(first.ordinal()))), false, false),
                formatEquation(null, null, null, new Symbol("x2", this.symbols.getName(formulaFactory.getFirstComponent(second.ordinal()))),
                        new Symbol("y2", this.symbols.getName(formulaFactory.getSecondComponent(second.ordinal()))), false, false)));
        line.setAltLabel(Messages.translate("Rozwiązujemy układ równań"));
        derivation.addItem(line);
        TextValue text = new TextFormatter().format(Messages.translate("Wstawiamy do równań współrzędne punktów %s i %s oraz promień %s"),
                this.symbols.getTokens(first.ordinal()), this.symbols.getTokens(second.ordinal()), this.symbols.getTokens(GivenRadius.ordinal()));
        derivation.addItem(new MathLine(solver.getFormatter().formatPair(
                formatEquation(null, null, radius, x1, y1, false, false),
                formatEquation(null, null, radius, x2, y2, false, false)), text));
        Equation F1 = buildConstraint(null, null, radius, x1, y1, false, true);
        Equation F2 = buildConstraint(null, null, radius, x2, y2, false, true);

        derivation.addItem(new MathLine(solver.getFormatter().formatPair(formulaFactory.equation(F1.getLeft().getTokens(), F1.getRight().getTokens()), formulaFactory.equation(F2.getLeft().getTokens(), F2.getRight().getTokens()))));
        text = new TextFormatter().format(Messages.translate("Wykonanie działań"));
        // Simplify both left sides in place after the raw substituted form has been shown, so the
        // next line shows the expanded equations.
        F1.getLeft().reset();
        F2.getLeft().reset();
        derivation.addItem(new MathLine(solver.getFormatter().formatPairWithOptions(formulaFactory.equation(F1.getLeft().getTokens(), F1.getRight().getTokens()), formulaFactory.equation(F2.getLeft().getTokens(), F2.getRight().getTokens()), null, true, true), text));
        Symbol A = new Symbol("a", this.symbols.getName(GeometryProperty.CoefficientA.ordinal()));
        Symbol B = new Symbol("b", this.symbols.getName(GeometryProperty.CoefficientB.ordinal()));
        text = new TextFormatter().format(Messages.translate("Odjęcie równań stronami"));

        // subtract the second equation from the first and name the coefficients a and b
        CompositeExpression f = new CompositeExpression(F1.getLeft().clone(), CompositeExpression.Operator.Addition);
        // Adding the negated second left side to the first gives a difference in which the squared
        // terms cancel, leaving an equation that is linear in a and b.
        f.addOperand(CompositeExpression.negate(F2.getLeft()));
        // The A and B placeholders from buildConstraint are swapped for the displayed symbols a
        // and b. Clones are used so that F1 below can take the originals without sharing nodes.
        F2.setLeft(f.substitute("A", A.clone()).substitute("B", B.clone()));
        // Both original equations have the radius on the right, so their difference equals zero.
        F2.setRight(new FractionExpression(0L));
        F1.setLeft(F1.getLeft().substitute("A", A));
        F1.setLeft(F1.getLeft().substitute("B", B));
        derivation.addItem(new MathLine(formulaFactory.equation(F2.getLeft().getTokens(), F2.getRight().getTokens()), text));
        F2.getLeft().reset();
        text = new TextFormatter().format(Messages.translate("Redukcja wyrazów podobnych"));
        derivation.addItem(new MathLine(formulaFactory.equation(F2.getLeft().getTokens(), F2.getRight().getTokens()), text));
        // pick the coefficient to solve for
        int v1 = CompositeExpression.containsSymbol(F2.getLeft(), A) ? GeometryProperty.CoefficientA.ordinal() : GeometryProperty.CoefficientB.ordinal();
        // v2 is always the other coefficient, so v1 and v2 together cover a and b exactly once.
        int v2 = v1 == GeometryProperty.CoefficientA.ordinal() ? GeometryProperty.CoefficientB.ordinal() : GeometryProperty.CoefficientA.ordinal();
        addComment(index, new TextFormatter().format(Messages.translate("Obliczamy %s"), new String[][]{this.symbols.getTokens(v1)}));
        CircleQuantity question1 = new CircleQuantity(F2.getLeft(), F2.getRight(), Relation.Equal);
        ArgumentSlot solved = new ArgumentSlot();
        solved.setTokens(this.symbols.getTokens(v1));
        solved.setTransparency(this.symbols.getEntry(v1).getTransparency());
        ArgumentSlot other = new ArgumentSlot();
        other.setTokens(this.symbols.getTokens(v2));
        other.setTransparency(this.symbols.getEntry(v2).getTransparency());
        question1.setKnown(other);
        question1.setUnknown(solved);
        // Only the second step list of the solver is shown in the derivation.
        derivation.addSubList((LineList) question1.getSteps().get(1));
        // If the linear equation cannot be solved, the cell is left cleared and unfinished. Only
        // the quadratic failure below writes a "no solution" entry.
        if (!question1.isSolved())
            return;
        MathNode v1Solution = question1.getSolution();
        // If the first solution for v1 still holds the other coefficient, it must be re-evaluated
        // for every root found for v2. Otherwise one value serves both circles.
        boolean substitutionNeeded = CompositeExpression.containsSymbol(v1Solution, v1 == GeometryProperty.CoefficientA.ordinal() ? B : A);
        text = new TextFormatter().format(Messages.translate("Wracamy do pierwszego równania w układzie równań"));
        derivation.addItem(new MathLine(formulaFactory.equation(F1.getLeft().getTokens(), F1.getRight().getTokens()), text));
        // Put v1, expressed through the other coefficient, into the first equation. This leaves a
        // single-variable equation, usually quadratic, for v2.
        F1.setLeft(F1.getLeft().substitute(solved.getPrimaryName(), v1Solution.clone()));
        addComment(index, new TextFormatter().format(Messages.translate("Wstawiamy %s do równania"), new String[][]{this.symbols.getTokens(v1)}));
        CircleQuantity question2 = new CircleQuantity(F1.getLeft(), F1.getRight(), Relation.Equal);
        question2.setUnknown(other);
        derivation.addSubList((LineList) question2.getSteps().get(1));
        // No real root means no circle of this radius passes through both points, for example when
        // the points lie farther apart than twice the radius.
        if (!question2.isSolved()) {
            String noSolution = Messages.translate("Brak rozwiązań");
            derivation.append(new MathLine(new String[]{noSolution}, 0, 0));
            putTextIfAbsent(index, noSolution);
            finishCell(index);
            return;
        }
        MathNode v2Solution1, v2Solution2;
        // Two roots give two centres, one on each side of the line through the points. One root
        // means the points are exactly a diameter apart.
        if (question2.hasTwoSolutions()) {
            v2Solution1 = (MathNode) question2.getSolutionSet().getElements().get(0);
            v2Solution2 = (MathNode) question2.getSolutionSet().getElements().get(1);
        } else {
            v2Solution1 = question2.getSolution();
            v2Solution2 = null;
        }
        // first solution
        if (v2Solution2 != null) {
            derivation.addItem(new MathLine(new String[0], Messages.translate("Pierwsze równanie")));
            derivation.incrementDepth();
        }
        derivation.addItem(new MathLine(formulaFactory.valueLine(v2, v2Solution1)));
        // Work on a copy so that v1Solution keeps the other coefficient symbolic for the second
        // root. The second branch then substitutes into the original.
        MathNode v1Solution_ = v1Solution;
        if (substitutionNeeded) {
            derivation.addItem(new MathLine(formulaFactory.valueLine(v1, v1Solution)));
            v1Solution_ = v1Solution.clone();
            v1Solution_ = v1Solution_.substitute(other.getPrimaryName(), v2Solution1.clone());
            derivation.addItem(new MathLine(formulaFactory.substitutionLine(v1, v1Solution_, null, false)));
            v1Solution_.reset();
            derivation.addItem(new MathLine(formulaFactory.valueLine(v1, v1Solution_)));
        }
        setCellValue(v2, v2Solution1);
        setCellValue(v1, v1Solution_);
        // The midpoint cells are copied from the coefficient cells rather than from v1/v2, so the
        // centre is stored correctly whichever coefficient was solved first.
        setCellValue(GeometryProperty.MidpointY.ordinal(), getCellValue(GeometryProperty.CoefficientB.ordinal()));
        setCellValue(GeometryProperty.MidpointX.ordinal(), getCellValue(GeometryProperty.CoefficientA.ordinal()));
        text = new TextFormatter().format(Messages.translate("Środek okręgu"));
        derivation.addItem(new MathLine(new String[0], text));
        derivation.append(new MathLine(formulaFactory.propertyFormula(GeometryProperty.MidpointFromCoefficients.ordinal())));
        derivation.append(new MathLine(formulaFactory.pointFormula(GeometryProperty.Midpoint.ordinal(),
                getCellValue(GeometryProperty.CoefficientA.ordinal()),
                getCellValue(GeometryProperty.CoefficientB.ordinal()))));
        Equation circle = buildConstraint(getCellValue(GeometryProperty.CoefficientA.ordinal()), getCellValue(GeometryProperty.CoefficientB.ordinal()), radius, null, null, false, true);
        // The first circle goes to the main cell function, and the second goes to the cell through
        // setLine.
        setCellFunction(index, circle);
        derivation.addItem(new MathLine(new String[0], descriptions.get(index)));
        derivation.addItem(new MathLine(formulaFactory.resultLine(circle.getLeft().getTokens(), circle.getRight(), null, false), LineType.Result));
        // second solution
        if (v2Solution2 != null) {
            derivation.decrementDepth();
        }
        if (v2Solution2 != null) {
            derivation.addItem(new MathLine(new String[0], Messages.translate("Drugie równanie")));
            derivation.incrementDepth();
            derivation.addItem(new MathLine(formulaFactory.valueLine(v2, v2Solution2)));

            if (substitutionNeeded) {
                derivation.addItem(new MathLine(formulaFactory.valueLine(v1, v1Solution), null, true));
                // This reuses v1Solution directly instead of cloning it, because the first branch
                // left it untouched and it is not needed again.
                v1Solution = v1Solution.substitute(other.getPrimaryName(), v2Solution2.clone());
                derivation.addItem(new MathLine(formulaFactory.substitutionLine(v1, v1Solution, null, false)));
                v1Solution.reset();
                derivation.addItem(new MathLine(formulaFactory.valueLine(v1, v1Solution)));
            }
            // Second-circle values are kept in the second-value slots, so the first circle's cells
            // stay intact.
            setSecondCellValue(v2, v2Solution2);
            setSecondCellValue(v1, v1Solution);
            setSecondCellValue(GeometryProperty.MidpointY.ordinal(), getSecondCellValue(GeometryProperty.CoefficientB.ordinal()));
            setSecondCellValue(GeometryProperty.MidpointX.ordinal(), getSecondCellValue(GeometryProperty.CoefficientA.ordinal()));
            text = new TextFormatter().format(Messages.translate("Środek okręgu"));
            derivation.addItem(new MathLine(new String[0], text));
            derivation.append(new MathLine(formulaFactory.propertyFormula(GeometryProperty.MidpointFromCoefficients.ordinal())));
            derivation.append(new MathLine(formulaFactory.pointFormula(GeometryProperty.Midpoint.ordinal(),
                    getSecondCellValue(GeometryProperty.CoefficientA.ordinal()),
                    getSecondCellValue(GeometryProperty.CoefficientB.ordinal()))));
            Equation secondCircle = buildConstraint(getSecondCellValue(GeometryProperty.CoefficientA.ordinal()), getSecondCellValue(GeometryProperty.CoefficientB.ordinal()), radius, null, null, false, true);
            setLine(index, secondCircle);
            derivation.addItem(new MathLine(new String[0], descriptions.get(index)));
            derivation.addItem(new MathLine(formulaFactory.resultLine(secondCircle.getLeft().getTokens(), secondCircle.getRight(), null, false), LineType.Result));
            derivation.decrementDepth();
        }
        // The midpoint cell is rebuilt from the whole derivation, so its steps show how the centre
        // was found. It must be finished before the target cell.
        clearCell(GeometryProperty.Midpoint.ordinal());
        LineList midpoint = getDerivation(GeometryProperty.Midpoint.ordinal());
        midpoint.appendAllFrom(derivation);
        finishCell(GeometryProperty.Midpoint.ordinal());
        finishCell(index);
    }

    public void useSlopeInterceptForm() {
        setLineForm(LineEquation.LineForm.SlopeIntercept);
    }

    @Override
    public ArrayList getFlaggedList() {
        ArrayList v = new ArrayList();
        LineList taskLine = new LineList();
        taskLine.setTitle(getTitle(ConstructionType.Standard));
        taskLine.append(new MathLine(formulaFactory.buildCenterFormulaFromCoefficients()));
        v.add(taskLine);
        LineList taskLine2 = new LineList();
        taskLine2.setTitle(getTitle(ConstructionType.General));
        taskLine2.append(new MathLine(formulaFactory.buildDefaultGeneralFormula()));
        v.add(taskLine2);
        taskLine2 = new LineList();
        taskLine2.setTitle(Messages.translate("Środek okręgu"));
        taskLine2.append(new MathLine(formulaFactory.propertyFormula(GeometryProperty.MidpointFromCoefficients.ordinal())));
        v.add(taskLine2);
        taskLine2 = new LineList();
        taskLine2.setTitle(Messages.translate("Promień okręgu"));
        taskLine2.append(new MathLine(formulaFactory.buildDefaultRadiusFormula()));
        v.add(taskLine2);
        taskLine2 = new LineList();
        taskLine2.setTitle(Messages.translate("Okrąg"));
        taskLine2.append(new MathLine(formatEntry(document.getStyles().getOrigin(), document.getCellTable())));
        taskLine2.append(new MathLine(formatEntry(document.getStyles().getPaint(), document.getCellTable())));
        taskLine2.append(new MathLine(formatEntry(document.getStyles().getStyles(), document.getCellTable())));
        v.add(taskLine2);
        return v;
    }

    /**
     * Finds the circle that passes through three given points.
     * @param target Target
     * @param first First point
     * @param second Second point
     * @param third Third point
     */
    public void solveThreePoints(GeometryProperty target,
            GeometryProperty first,
            GeometryProperty second,
            GeometryProperty third) {
        if (!isKnown(third.ordinal()) || !isKnown(first.ordinal()) || !isKnown(second.ordinal()))
            return;
        final MathNode x1 = getPointX(first.ordinal()),
                y1 = getPointY(first.ordinal()),
                x2 = getPointX(second.ordinal()),
                y2 = getPointY(second.ordinal()),
                x3 = getPointX(third.ordinal()),
                y3 = getPointY(third.ordinal());
        final int index = target.ordinal();
        clearCell(index); // empty the cell contents
        LineList derivation = getDerivation(index);
        setDependencies(index, new int[]{first.ordinal(), second.ordinal(), third.ordinal()});
        EquationSolver3 solver = new EquationSolver3(false);
        MathLine line;
        line = new MathLine(solver.getFormatter().formatTriple(
                formatEquation(null, null, null, new Symbol("x1", this.symbols.getName(formulaFactory.getFirstComponent(first.ordinal()))),
                        new Symbol("y1", this.symbols.getName(formulaFactory.getSecondComponent(first.ordinal()))), false, false),
                formatEquation(null, null, null, new Symbol("x2", this.symbols.getName(formulaFactory.getFirstComponent(second.ordinal()))),
                        new Symbol("y2", this.symbols.getName(formulaFactory.getSecondComponent(second.ordinal()))), false, false),
                formatEquation(null, null, null, new Symbol("x3", this.symbols.getName(formulaFactory.getFirstComponent(third.ordinal()))),
                        new Symbol("y3", this.symbols.getName(formulaFactory.getSecondComponent(third.ordinal()))), false, false)));
        line.setAltLabel(Messages.translate("Rozwiązujemy układ równań"));
        derivation.addItem(line);
        TextValue text = new TextFormatter().format(Messages.translate("Wstawiamy do równań współrzędne punktów %s, %s i %s"),
                this.symbols.getTokens(first.ordinal()), this.symbols.getTokens(second.ordinal()), this.symbols.getTokens(third.ordinal()));
        derivation.addItem(new MathLine(solver.getFormatter().formatTriple(
                formatEquation(null, null, null, x1, y1, false, false),
                formatEquation(null, null, null, x2, y2, false, false),
                formatEquation(null, null, null, x3, y3, false, false)), text));
        Equation F1 = buildConstraint(null, null, null, x1, y1, false, true);
        Equation F2 = buildConstraint(null, null, null, x2, y2, false, true);
        Equation F3 = buildConstraint(null, null, null, x3, y3, false, true);
        derivation.addItem(new MathLine(solver.getFormatter().formatTriple(
                formulaFactory.equation(F1.getLeft().getTokens(), F1.getRight().getTokens()),
                formulaFactory.equation(F2.getLeft().getTokens(), F2.getRight().getTokens()),
                formulaFactory.equation(F3.getLeft().getTokens(), F3.getRight().getTokens()))));
        // The radius squared is common to all three equations. Setting pairs of left sides equal
        // removes it and leaves two equations.
        Symbol r = new Symbol("r", this.symbols.getTokens(GeometryProperty.Radius.ordinal()), new Fraction(2L));
        text = new TextFormatter().format(Messages.translate("Pozbywamy się %s i otrzymujemy dwa równania"), new String[][]{r.getTokens()});
        // The pairs are (first, second) and (second, third). Each point is used, and the two
        // equations are independent as long as the points are not collinear.
        derivation.addItem(new MathLine(solver.getFormatter().formatPair(
                formulaFactory.equation(F1.getLeft().getTokens(), F2.getLeft().getTokens()),
                formulaFactory.equation(F2.getLeft().getTokens(), F3.getLeft().getTokens())), text));
        text = new TextFormatter().format(Messages.translate("Wykonanie działań"));
        F1.getLeft().reset();
        F2.getLeft().reset();
        F3.getLeft().reset();
        derivation.addItem(new MathLine(solver.getFormatter().formatPair(
                formulaFactory.equation(F1.getLeft().getTokens(), F2.getLeft().getTokens()),
                formulaFactory.equation(F2.getLeft().getTokens(), F3.getLeft().getTokens())),
                text));
        Symbol A = new Symbol("A", this.symbols.getTokens(GeometryProperty.CoefficientA.ordinal()), new Fraction(2L));
        Symbol B = new Symbol("B", this.symbols.getTokens(GeometryProperty.CoefficientB.ordinal()), new Fraction(2L));
        text = new TextFormatter().format(Messages.translate("Redukcja wyrazów %s i %s w obydwu równaniach"),
                A.getTokens(), B.getTokens());
        // The squared a and b terms are the same in every left side, so removing them from all
        // three makes both equations linear in a and b.
        MathNode removed = CompositeExpression.sumOf(A, B);
        F1.setLeft(CompositeExpression.without(F1.getLeft(), removed));
        F2.setLeft(CompositeExpression.without(F2.getLeft(), removed));
        F3.setLeft(CompositeExpression.without(F3.getLeft(), removed));
        derivation.addItem(new MathLine(solver.getFormatter().formatPair(formulaFactory.equation(F1.getLeft().getTokens(), F2.getLeft().getTokens()), formulaFactory.equation(F2.getLeft().getTokens(), F3.getLeft().getTokens())), text));
        solver.setVariableNames("A", "B", "C");
        solver.setVariableLabels(this.symbols.getName(GeometryProperty.CoefficientA.ordinal()),
                this.symbols.getName(GeometryProperty.CoefficientB.ordinal()),
                this.symbols.getName(GeometryProperty.CoefficientA.ordinal()));
        solver.setDetailed(false);
        solver.setFirstLeft(F1.getLeft());
        // F2's left side appears in both equations, so a clone is passed as the right side of the
        // first equation. This keeps the solver from changing one node that is shared by both.
        solver.setFirstRight(F2.getLeft().clone());
        solver.setSecondLeft(F2.getLeft());
        solver.setSecondRight(F3.getLeft());
        solver.solve();
        derivation.appendAllFrom(solver.getSolution(EquationSolver3.SolveMethod.BySubstitution.getCode()));
        // With no solution, for example for collinear points, only the solver's steps stay in the
        // derivation and the cell is finished without a circle.
        if (solver.hasSolution()) {
            MathNode a = solver.getFirstValue();
            MathNode b = solver.getSecondValue();
            setCellValue(GeometryProperty.CoefficientA.ordinal(), a);
            setCellValue(GeometryProperty.CoefficientB.ordinal(), b);
            // The centre coordinates equal the coefficients a and b, so the same values go into
            // both pairs of cells.
            setCellValue(GeometryProperty.MidpointX.ordinal(), a);
            setCellValue(GeometryProperty.MidpointY.ordinal(), b);
            text = new TextFormatter().format(Messages.translate("Środek okręgu"));
            derivation.addItem(new MathLine(new String[0], text));
            derivation.append(new MathLine(formulaFactory.propertyFormula(GeometryProperty.MidpointFromCoefficients.ordinal())));
            derivation.append(new MathLine(formulaFactory.pointFormula(GeometryProperty.Midpoint.ordinal(), a, b)));
            clearCell(GeometryProperty.Midpoint.ordinal());
            LineList midpoint = getDerivation(GeometryProperty.Midpoint.ordinal());
            midpoint.appendAllFrom(derivation);
            finishCell(GeometryProperty.Midpoint.ordinal());
            text = new TextFormatter().format(Messages.translate("Obliczamy %s"), new String[][]{this.symbols.getTokens(GeometryProperty.Radius.ordinal())});
            derivation.addItem(new MathLine(new String[0], text));
            // The radius is the distance from the centre to the first point. Any of the three
            // points would give the same value.
            computeDistance(GeometryProperty.Radius.ordinal(), GeometryProperty.MidpointFromCoefficients.ordinal(), first.ordinal());
            derivation.appendAllFrom(getDerivation(GeometryProperty.Radius.ordinal()));
            Equation circle = buildConstraint(a, b, radius, null, null, false, true);
            setCellFunction(index, circle);
            derivation.addItem(new MathLine(new String[0], descriptions.get(index)));
            derivation.addItem(new MathLine(formulaFactory.resultLine(circle.getLeft().getTokens(), circle.getRight(), null, false), LineType.Result));
        }
        finishCell(index);
    }

    public MathNode getRadius() {
        return radius;
    }

}
