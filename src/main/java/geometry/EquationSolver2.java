/*
 * Solves a linear equation or inequality in one unknown step by step. Each displayed
 * transformation is appended to a line list, and the outcome is left on the passed EquationSolver
 * through setSimplified, setAlternative and setResultOperator. solve is the entry point: it clears
 * fractions or decimals, evaluates and reduces both sides, moves unknown terms left and constants
 * right, then compares constants, divides by a numeric coefficient, or hands a coefficient that
 * contains the parameter to one of two parametric helpers. Those helpers build child
 * EquationSolver instances on the coefficient to find where it is zero, positive or negative, and
 * print one numbered case for each. The result operator is mutable state shared through the
 * solver, so every inversion made along the way carries into what later steps print and into what
 * the caller reads afterwards.
 */
package geometry;

import app.formula.ArgumentSlot;
import app.formula.FormatState;
import app.formula.Relation;
import math.CompositeExpression;
import math.ExprUtils;
import math.FractionExpression;
import math.Interval;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.SolutionSet;
import math.Symbol;
import java.util.ArrayList;
import i18n.Messages;

/**
 * Has no fields; each method works only on the solver, the line lists and the expressions passed
 * in, so one instance can serve any number of solves.
 */
public class EquationSolver2 {

    /**
     * Prints the final relation leftSide op rightSide and stores the answer on the solver: for an
     * equation the right side itself, for an inequality a one-interval set. The relation line is
     * added first because the parameter checks below label the last item of steps, and that must
     * be this line.
     */
    private void solveInequalityCase(EquationSolver solver, LineList steps, MathNode leftSide, MathNode rightSide) {
        steps.addItem(new MathLine(solver.getStepBuilder().relate(leftSide.toStrings(), rightSide.toStrings(), solver.getResultOperator())));
        if (solver.getResultOperator() == Relation.Equal) {
            // The single candidate is checked against the solver's parameter set only when that
            // set exists and does not cover all reals; otherwise the right side is accepted as it
            // stands.
            if (solver.getParameters() != null && !solver.getParameters().isAllReals() && !solver.getParameters().contains(rightSide)) {
                // Labels the relation line as failing the assumptions, stores a no-solutions
                // symbol as the simplified value, and prints the empty set with the left side as
                // the variable.
                steps.getItem(steps.size() - 1).setLabel(Messages.translate("Rozwiązanie nie spełnia przyjętych założeń"));
                solver.setSimplified(new Symbol("sl", new String[] {Messages.translate("Brak rozwiązań")}));
                steps.addItem(new MathLine(solver.getSimplified().toStrings(), 0, 1));
                solver.setAlternative(SolutionSet.emptySet());
                steps.addItem(new MathLine(solver.getAlternative().toTokensWith(leftSide.toStrings())));
            } else {
                // Only the simplified value is set in this branch; the alternative keeps whatever
                // the solver already held.
                solver.setSimplified(rightSide);
            }
        } else {
            // Exactly one bound of the interval is filled from the right side: the upper bound for
            // the two less-than relations and the lower bound for the two greater-than relations.
            // The inclusive flag chosen in each case is passed to Interval as written.
            SolutionSet alt = new SolutionSet();
            Interval interval = new Interval();
            // Only the four order relations have a case; any other relation matches none, and the
            // interval is added as constructed.
            switch (solver.getResultOperator()) {
                case LessThan:
                    interval.setUpper(rightSide);
                    interval.setUpperInclusive(true);
                    break;
                case LessThanOrEqual:
                    interval.setUpper(rightSide);
                    interval.setUpperInclusive(false);
                    break;
                case GreaterThan:
                    interval.setLower(rightSide);
                    interval.setLowerInclusive(true);
                    break;
                case GreaterThanOrEqual:
                    interval.setLower(rightSide);
                    interval.setLowerInclusive(false);
                    break;
            }
            alt.getIntervals().add(interval);
            // Intersecting with the parameter set has three outcomes. A null or empty result
            // replaces the answer with the empty set. A result different from the interval
            // replaces the answer with the narrower set. An equal result keeps alt and adds no
            // label.
            if (solver.getParameters() != null && !solver.getParameters().isAllReals()) {
                SolutionSet si = alt.intersect(solver.getParameters());
                if (si == null || si.isEmpty()) {
                    steps.getItem(steps.size() - 1).setLabel(Messages.translate("Rozwiązanie nie spełnia przyjętych założeń"));
                    alt = SolutionSet.emptySet();
                } else if (!si.equals(alt)) {
                    steps.getItem(steps.size() - 1).setLabel(Messages.translate("Rozwiązanie musi zostać ograniczone na podstawie przyjętych założeń"));
                    alt = si;
                }
            }
            // In the inequality branch the alternative is set on every path, and the set is
            // printed with leftSide as the variable.
            solver.setAlternative(alt);
            steps.addItem(new MathLine(alt.toTokensWith(leftSide.toStrings())));
        }
    }

    /**
     * Handles the coefficient-zero case of a parametric inequality. After a zero of the
     * coefficient is substituted, the inequality reads 0·term op leftSide, so its truth depends
     * only on the sign of leftSide and on the operator. testVals are the parameter values that
     * make the coefficient zero. For each group this prints a case heading, the 0·term line, the
     * same relation with the bare zero, and then the unbounded or the empty set.
     */
    private void solveSignCases(EquationSolver solver, LineList steps, MathNode variable, MathNode term, MathNode leftSide, int caseNum, MathNode... testVals) {
        ArrayList<MathNode> alwaysTrue = new ArrayList<>();
        ArrayList<MathNode> alwaysFalse = new ArrayList<>();
        String trueText = null, falseText = null;
        // leftSide and the operator are the same on every pass, so every value goes into the same
        // list and only one of the two blocks below prints; the loop just collects the values and
        // the matching explanation text.
        for (MathNode value: testVals) {
            // With zero on the constant side, only the non-strict relations hold. For example, 0·x
            // ≤ 0 is true for every x, while 0·x < 0 and 0·x > 0 are never true.
            if (leftSide.isZero()) {
                if (solver.getResultOperator() == Relation.LessThanOrEqual || solver.getResultOperator() == Relation.GreaterThanOrEqual) {
                    alwaysTrue.add(value);
                    trueText = Messages.translate("Obie strony nierówności są zerem, więc nierówność nieostra jest prawdziwa dla każdej liczby rzeczywistej");
                } else {
                    alwaysFalse.add(value);
                    falseText = Messages.translate("Obie strony nierówności są zerem, więc zachodzi sprzeczność");
                }
            } else {
                // MathUtils.greater(0, v) tests whether v is below zero. For example, 0·x < -2 is
                // false and 0·x > -2 is true. The else branch covers the remaining positive
                // values, where 0·x < 3 is true and 0·x ≥ 3 is false.
                if (MathUtils.greater(0, leftSide.getValue())) {
                    if (solver.getResultOperator() == Relation.LessThanOrEqual || solver.getResultOperator() == Relation.LessThan) {
                        alwaysFalse.add(value);
                        falseText = Messages.translate("Lewa strona jest zerem a prawa liczbą ujemną, więc zachodzi sprzeczność");
                    } else {
                        alwaysTrue.add(value);
                        trueText = Messages.translate("Lewa strona jest zerem a prawa liczbą ujemną, więc nierówność jest prawdziwa dla każdej liczby rzeczywistej");
                    }
                } else {
                    if (solver.getResultOperator() == Relation.LessThanOrEqual || solver.getResultOperator() == Relation.LessThan) {
                        alwaysTrue.add(value);
                        trueText = Messages.translate("Lewa strona jest zerem a prawa liczbą dodatnią, więc nierówność jest prawdziwa dla każdej liczby rzeczywistej");
                    } else {
                        alwaysFalse.add(value);
                        falseText = Messages.translate("Lewa strona jest zerem a prawa liczbą dodatnią, więc zachodzi sprzeczność");
                    }
                }
            }
        }
        if (alwaysTrue.size() > 0) {
            // The heading numbers the case with caseNum and lists the collected parameter values,
            // joined with the union symbol and the Equal relation.
            String[] caseStep = solver.getStepBuilder().joinSeries((caseNum) + ") " + Messages.translate("Dla "), SolutionSet.unionSymbol, Relation.Equal, variable, alwaysTrue);
            steps.addItem(new MathLine(caseStep, Messages.translate("Po podstawieniu liczby jako parametru uzyskujemy nierówność")));
            // Builds the product 0·term, so the first printed line shows the unknown's term with a
            // zero factor; the next line uses getTerm(0), the bare zero, to show what that product
            // reduces to.
            CompositeExpression mul = new CompositeExpression(new FractionExpression(0), CompositeExpression.Operator.Multiplication);
            mul.addOperand(term.clone());
            caseStep = solver.getStepBuilder().relate(mul.toStrings(), leftSide.toStrings(), solver.getResultOperator());
            steps.addItem(new MathLine(caseStep));
            caseStep = solver.getStepBuilder().relate(mul.getTerm(0).toStrings(), leftSide.toStrings(), solver.getResultOperator());
            steps.addItem(new MathLine(caseStep, trueText));
            SolutionSet caseSet = SolutionSet.unbounded();
            steps.addItem(new MathLine(caseSet.toTokensWith(term.toStrings())));
            // caseNum is a local copy of the argument, so this increment only renumbers the false
            // block below and does not reach the caller.
            caseNum++;
        }
        if (alwaysFalse.size() > 0) {
            String[] caseStep = solver.getStepBuilder().joinSeries((caseNum) + ") " + Messages.translate("Dla "), SolutionSet.unionSymbol, Relation.Equal, variable, alwaysFalse);
            steps.addItem(new MathLine(caseStep, Messages.translate("Po podstawieniu liczby jako parametru uzyskujemy nierówność")));
            CompositeExpression mul = new CompositeExpression(new FractionExpression(0), CompositeExpression.Operator.Multiplication);
            mul.addOperand(term.clone());
            caseStep = solver.getStepBuilder().relate(mul.toStrings(), leftSide.toStrings(), solver.getResultOperator());
            steps.addItem(new MathLine(caseStep));
            caseStep = solver.getStepBuilder().relate(mul.getTerm(0).toStrings(), leftSide.toStrings(), solver.getResultOperator());
            steps.addItem(new MathLine(caseStep, falseText));
            SolutionSet caseSet = SolutionSet.emptySet();
            steps.addItem(new MathLine(caseSet.toTokensWith(term.toStrings())));
        }
    }

    /**
     * Solves an equation whose unknown's coefficient contains the parameter varName. If the
     * coefficient is never zero, both sides are divided by it. If it is zero at isolated parameter
     * values, each value becomes a numbered case, plus a final case for all other values. Any
     * other zero set ends in addFailure. steps gets the full working; solutionSteps gets only the
     * case headings and their answers.
     */
    private void solveParametricCoefficient(EquationSolver solver, LineList steps, LineList solutionSteps, MathNode leftSide, MathNode rightSide, MathNode leftCoefficient, MathNode leftConstant, String varName, MathNode variable, MathNode unknown) {
        steps.addItem(new MathLine(solver.getStepBuilder().relate(leftSide.toStrings(), rightSide.toStrings(), solver.getResultOperator()), String.format(Messages.translate("Współczynnik przy niewiadomej zawiera parametr. Badamy dla jakich wartości parametru %s współczynnik ten przyjmuje wartość zero"), varName)));
        // The child solver solves coefficient = 0 with varName as its variable, so its answer is
        // the set of parameter values that remove the unknown. Element 1 of buildSolution's result
        // is cast to LineList and appended, which puts the child's working into steps.
        EquationSolver coeff = new EquationSolver(leftCoefficient, new FractionExpression(0), Relation.Equal);
        ArgumentSlot params = new ArgumentSlot();
        params.setTokens(new String[] {varName});
        coeff.setVariables(params);
        steps.appendList((LineList) coeff.buildSolution().get(1));
        // A child with no displayable solution is treated as a coefficient that never vanishes, so
        // a single division case is printed with no case numbering.
        if (!coeff.hasDisplayableSolution()) {
            steps.addItem(new MathLine(new String[] {Messages.translate("Istnieje dokładnie jedno rozwiązanie")}));
            CompositeExpression.Operator op = CompositeExpression.Operator.Division;
            FormatState fs = solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), leftCoefficient, op);
            String info = Messages.translate("Dzielenie obu stron przez liczbę przy niewiadomej");
            steps.addItem(new MathLine(fs, info));
            // reset brings the quotient to its evaluated form before it is printed as unknown op
            // quotient, both in steps and in solutionSteps.
            solver.setSimplified(CompositeExpression.divide(rightSide, leftCoefficient));
            solver.getSimplified().reset();
            String[] stepStr = solver.getStepBuilder().relate(unknown.toStrings(), solver.getSimplified().toStrings(), solver.getResultOperator());
            steps.addItem(new MathLine(stepStr));
            solutionSteps.addItem(new MathLine(solver.getStepBuilder().relate(unknown.toStrings(), solver.getSimplified().toStrings(), solver.getResultOperator())));
        } else {
            // Cases can only be listed when the zeros form a single value (no alternative) or a
            // set made only of points; an interval or any other alternative goes to addFailure.
            if (!coeff.hasAlternative() || coeff.getAlternative().hasPointsOnly()) {
                // both collects zeros where the whole equation reads 0 = 0 (zero right side and no
                // or zero left constant), giving infinitely many solutions. rights collects zeros
                // that must be substituted and solved. ceqsols collects every zero for the final
                // not-equal case. The both/rights test does not depend on the zero, so all zeros
                // land in the same one of those two lists.
                ArrayList<MathNode> both = new ArrayList<>(), rights = new ArrayList<>(), ceqsols = new ArrayList<>();
                int stepNum = 1;
                if (!coeff.hasAlternative()) {
                    MathNode param = coeff.getSimplified();
                    if (rightSide.isZero() && (leftConstant == null || leftConstant.isZero()))
                        both.add(param); else rights.add(param);
                    ceqsols.add(param);
                } else for (MathNode param : (ArrayList<MathNode>) coeff.getAlternative().getPoints()) {
                    if (rightSide.isZero() && (leftConstant == null || leftConstant.isZero())) both.add(param); else rights.add(param);
                    ceqsols.add(param);
                }
                // This case is printed twice: numbered in steps, and without a number in
                // solutionSteps under an infinite-solutions label. The unbounded set is shown one
                // level deeper in each list, and each incrementDepth is paired with a
                // decrementDepth so later cases return to the outer level.
                if (both.size() > 0) {
                    String[] caseStep = solver.getStepBuilder().joinSeries((stepNum) + ") " + Messages.translate("Dla "), SolutionSet.unionSymbol, Relation.Equal, variable, both);
                    steps.addItem(new MathLine(caseStep, Messages.translate("Obie strony równania są równe 0, więc równanie jest spełnione przez każdą liczbę rzeczywistą")));
                    caseStep = solver.getStepBuilder().joinSeries(Messages.translate("Dla "), SolutionSet.unionSymbol, Relation.Equal, variable, both);
                    solutionSteps.addItem(new MathLine(caseStep, Messages.translate("Nieskończenie wiele rozwiązań")));
                    steps.incrementDepth();
                    SolutionSet caseSet = SolutionSet.unbounded();
                    steps.addItem(new MathLine(caseSet.toTokensWith(unknown.toStrings())));
                    solutionSteps.incrementDepth();
                    solutionSteps.addItem(new MathLine(caseSet.toTokensWith(unknown.toStrings())));
                    solutionSteps.decrementDepth();
                    steps.decrementDepth();
                    stepNum++;
                }
                // For each zero, the equation is reprinted, the zero is substituted into clones of
                // both sides, and the result is solved as an ordinary equation by a child solver.
                // The outcome is reported as one solution, infinitely many, or none.
                for (MathNode value: rights) {
                    String[] caseStep = solver.getStepBuilder().prependLabel((stepNum) + ") " + Messages.translate("Dla "), solver.getStepBuilder().relate(variable.toStrings(), value.toStrings(), Relation.Equal));
                    steps.addItem(new MathLine(caseStep));
                    caseStep = solver.getStepBuilder().prependLabel(Messages.translate("Dla "), solver.getStepBuilder().relate(variable.toStrings(), value.toStrings(), Relation.Equal));
                    solutionSteps.addItem(new MathLine(caseStep));
                    steps.incrementDepth();
                    caseStep = solver.getStepBuilder().relate(leftSide.toStrings(), rightSide.toStrings(), solver.getResultOperator());
                    steps.addItem(new MathLine(caseStep, String.format(Messages.translate("Podstawiamy liczbę zamiast %s"), varName), true));
                    // Cloning before substitute keeps leftSide and rightSide with the parameter
                    // still in them, because later cases and the final division need the original
                    // forms.
                    MathNode left = leftSide.clone().substitute(varName, value),
                            right = rightSide.clone().substitute(varName, value);
                    EquationSolver cs = new EquationSolver(left, right, Relation.Equal);
                    steps.appendList((LineList) cs.buildSolution().get(1));
                    solutionSteps.incrementDepth();
                    // Labels are set on the last item of solutionSteps, which is still this case's
                    // heading because nothing else has been added to that list since.
                    if (cs.hasDisplayableSolution()) {
                        steps.addItem(new MathLine(cs.solutionText()));
                        // A single solution and an all-reals alternative each get a label; any
                        // other displayable outcome gets its solution text with no label.
                        if (cs.hasSingleSolution())
                            solutionSteps.getItem(solutionSteps.size() - 1).setLabel(Messages.translate("Jedno rozwiązanie")); else
                        if (cs.hasAlternative() && cs.getAlternative().isAllReals())
                            solutionSteps.getItem(solutionSteps.size() - 1).setLabel(Messages.translate("Nieskończenie wiele rozwiązań"));
                        solutionSteps.addItem(new MathLine(cs.solutionText()));
                    } else {
                        // When the substituted equation has no displayable solution, the empty set
                        // is printed and the heading in solutionSteps is labelled as having no
                        // solutions.
                        SolutionSet caseSet = SolutionSet.emptySet();
                        steps.addItem(new MathLine(caseSet.toTokensWith(unknown.toStrings())));
                        solutionSteps.getItem(solutionSteps.size() - 1).setLabel(Messages.translate("Brak rozwiązań"));
                        solutionSteps.addItem(new MathLine(caseSet.toTokensWith(unknown.toStrings())));
                    }
                    solutionSteps.decrementDepth();
                    steps.decrementDepth();
                    // This simplified value is only intermediate; the last line of the method
                    // replaces it.
                    solver.setSimplified(new Symbol("sl", new String[] {Messages.translate("Zbiór")}));
                    stepNum++;
                }
                if (ceqsols.size() > 0) {
                    // Final case: the parameter differs from every zero, with the conditions
                    // joined by the intersection symbol and NotEqual. The coefficient is nonzero
                    // here, so division is allowed. For example, a coefficient p-2 has the zero 2,
                    // and the case p ≠ 2 gives x = right/(p-2).
                    String[] caseStep = solver.getStepBuilder().joinSeries((stepNum) + ") " + Messages.translate("Dla "), SolutionSet.intersectSymbol, Relation.NotEqual, variable, ceqsols);
                    steps.addItem(new MathLine(caseStep, Messages.translate("Istnieje dokładnie jedno rozwiązanie")));
                    caseStep = solver.getStepBuilder().joinSeries(Messages.translate("Dla "), SolutionSet.intersectSymbol, Relation.NotEqual, variable, ceqsols);
                    solutionSteps.addItem(new MathLine(caseStep, Messages.translate("Jedno rozwiązanie")));
                    steps.incrementDepth();
                    FormatState fs = solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), leftCoefficient, CompositeExpression.Operator.Division);
                    steps.addItem(new MathLine(fs, Messages.translate("Dzielenie obu stron przez liczbę przy niewiadomej")));
                    solver.setSimplified(CompositeExpression.divide(rightSide, leftCoefficient));
                    solver.getSimplified().reset();
                    String[] stepStr = solver.getStepBuilder().relate(unknown.toStrings(), solver.getSimplified().toStrings(), solver.getResultOperator());
                    steps.addItem(new MathLine(stepStr));
                    solutionSteps.incrementDepth();
                    stepStr = solver.getStepBuilder().relate(unknown.toStrings(), solver.getSimplified().toStrings(), solver.getResultOperator());
                    solutionSteps.addItem(new MathLine(stepStr));
                    solutionSteps.decrementDepth();
                    steps.decrementDepth();
                }
            } else solver.addFailure(steps, solutionSteps);
        }
        // The method runs to this line on every path, so the caller always receives the conditions
        // symbol as the simplified value rather than the quotient stored above.
        solver.setSimplified(new Symbol("sl", new String[] {Messages.translate("Warunki")}));
    }

    /**
     * Solves an inequality whose unknown's coefficient contains the parameter. Dividing by a
     * negative number inverts the relation, so the work splits by the coefficient's sign: zero
     * (handled by solveSignCases), positive (operator kept) and negative (operator inverted). Both
     * the failure paths return early, leaving a could-not-solve symbol instead of the conditions
     * symbol set at the end.
     */
    private void solveParametricInequality(EquationSolver solver, LineList steps, LineList solutionSteps, MathNode leftSide, MathNode rightSide, MathNode leftCoefficient, String varName, MathNode variable, MathNode unknown) {
        steps.addItem(new MathLine(solver.getStepBuilder().relate(leftSide.toStrings(), rightSide.toStrings(), solver.getResultOperator()), String.format(Messages.translate("Liczba przy niewiadomej zawiera parametr. Badamy dla jakich wartości parametru %s liczba ta przyjmuje wartość 0 oraz dla jakich jest mniejsza a dla jakich większa od 0"), varName)));
        String[] caseStep;

        FractionExpression frac = new FractionExpression(0);
        EquationSolver coeff = new EquationSolver(leftCoefficient, frac, Relation.Equal);
        ArgumentSlot params = new ArgumentSlot();
        params.setTokens(new String[] {varName});
        coeff.setVariables(params);
        // As in the equation helper, the child solves coefficient = 0 in varName, and its working
        // (element 1 of buildSolution) is appended to steps.
        steps.appendList((LineList) coeff.buildSolution().get(1));
        if (!coeff.hasDisplayableSolution()) {
            // No displayable zero, together with an alternative that exists and is empty, is read
            // as a coefficient that is never zero. Any other no-display result is a failure.
            if (coeff.hasAlternative() && coeff.getAlternative().isEmpty()) {
                // Only one sign case is printed here. If coefficient > 0 has a displayable
                // solution, that case is shown and the division keeps the operator; otherwise the
                // coefficient < 0 case is shown and the operator is inverted.
                EquationSolver cs = new EquationSolver(leftCoefficient, frac, Relation.GreaterThan);
                cs.setVariables(params);
                cs.buildSolution();
                if (cs.hasDisplayableSolution()) {
                    caseStep = solver.getStepBuilder().prependLabel(Messages.translate("Dla "), solver.getStepBuilder().relate(leftCoefficient.toStrings(), frac.toStrings(), Relation.GreaterThan));
                    steps.addItem(new MathLine(caseStep));
                    caseStep = cs.solutionText();
                    // A null solution text from the child cannot be printed as a case, so it is
                    // reported through addFailure.
                    if (caseStep != null) {
                        String label = Messages.translate("Dla tego przypadku istnieje dokładnie jedno rozwiązanie");
                        steps.addItem(new MathLine(caseStep, label));
                        CompositeExpression.Operator op = CompositeExpression.Operator.Division;
                        FormatState fs = solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), leftCoefficient, op);
                        String info = Messages.translate("Dzielenie obu stron przez liczbę przy niewiadomej. ") + Messages.translate("Dzielenie przez liczbę dodatnią, więc znak nierówności się nie zmienia");
                        steps.addItem(new MathLine(fs, info));
                        solver.setSimplified(CompositeExpression.divide(rightSide, leftCoefficient));
                        solver.getSimplified().reset();
                        String[] stepStr = solver.getStepBuilder().relate(unknown.toStrings(), solver.getSimplified().toStrings(), solver.getResultOperator());
                        steps.addItem(new MathLine(stepStr));
                    } else solver.addFailure(steps, solutionSteps);
                } else {
                    cs = new EquationSolver(leftCoefficient, frac, Relation.LessThan);
                    cs.setVariables(params);
                    cs.buildSolution();
                    caseStep = solver.getStepBuilder().prependLabel(Messages.translate("Dla "), solver.getStepBuilder().relate(leftCoefficient.toStrings(), frac.toStrings(), Relation.LessThan));
                    steps.addItem(new MathLine(caseStep));
                    caseStep = cs.solutionText();
                    if (caseStep != null) {
                        String label = Messages.translate("Dla tego przypadku istnieje dokładnie jedno rozwiązanie");
                        steps.addItem(new MathLine(caseStep, label));
                        FormatState fs = solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), leftCoefficient, CompositeExpression.Operator.Division);
                        String info = Messages.translate("Dzielenie obu stron przez liczbę przy niewiadomej. ") + Messages.translate("Dzielenie przez liczbę ujemną, a więc zmiana znaku nierówności");
                        steps.addItem(new MathLine(fs, info));
                        solver.setSimplified(CompositeExpression.divide(rightSide, leftCoefficient));
                        solver.getSimplified().reset();
                        // The operator is inverted after the quotient is built and before unknown
                        // op quotient is printed. The inversion stays on the solver after this
                        // method returns.
                        solver.setResultOperator(solver.invertOperator(solver.getResultOperator()));
                        String[] stepStr = solver.getStepBuilder().relate(unknown.toStrings(), solver.getSimplified().toStrings(), solver.getResultOperator());
                        steps.addItem(new MathLine(stepStr));
                    } else solver.addFailure(steps, solutionSteps);
                }
            } else {
                solver.addFailure(steps, solutionSteps);
                solver.setSimplified(new Symbol("sl", new String[] {Messages.translate("Dla tego przypadku nie udało się rozwiązać")}));
                return;
            }
        } else if (!coeff.hasAlternative() || coeff.getAlternative().hasPointsOnly()) {
            int stepNum = 1;
            if (!coeff.hasAlternative()) {
                // The zero is substituted into the constant side, so the zero case reads 0·x op
                // right(p0). For example, with coefficient p-1 and right side p+2, the zero p = 1
                // gives 0·x op 3, and solveSignCases decides it from the sign of 3.
                MathNode lcoeff = coeff.getSimplified();
                MathNode leftSideSimplified = rightSide.clone().substitute(varName, lcoeff);
                leftSideSimplified.reset();
                solveSignCases(solver, steps, variable, unknown, leftSideSimplified, stepNum, lcoeff);
                stepNum = 2;
            } else {
                // When the right side depends on the parameter, each zero gets its own substituted
                // right side and its own case number, and stepNum ends one past the last zero
                // case. Otherwise the right side is the same at every zero, so all zeros are
                // passed in one call that prints one case, and stepNum becomes 2.
                if (ExprUtils.containsVariable(rightSide, varName)) {
                    for (MathNode lcoeff : (ArrayList<MathNode>) coeff.getAlternative().getPoints()) {
                        MathNode leftSideSimplified = rightSide.clone().substitute(varName, lcoeff);
                        leftSideSimplified.reset();
                        solveSignCases(solver, steps, variable, unknown, leftSideSimplified, stepNum, lcoeff);
                        stepNum++;
                    }
                } else {
                    MathNode[] lps = new MathNode[coeff.getAlternative().getPoints().size()];
                    coeff.getAlternative().getPoints().toArray(lps);
                    MathNode leftSideSimplified = rightSide.clone();
                    leftSideSimplified.reset();
                    solveSignCases(solver, steps, variable, unknown, leftSideSimplified, stepNum, lps);
                    stepNum = 2;
                }
            }
            // Both sign sub-problems are solved before anything is printed. Only their
            // displayability and solutionText are read afterwards.
            EquationSolver positiveCase = new EquationSolver(leftCoefficient, frac, Relation.GreaterThan);
            positiveCase.setVariables(params);
            positiveCase.buildSolution();
            EquationSolver negativeCase = new EquationSolver(leftCoefficient, frac, Relation.LessThan);
            negativeCase.setVariables(params);
            negativeCase.buildSolution();
            caseStep = solver.getStepBuilder().prependLabel((stepNum) + ") " + Messages.translate("Dla "), solver.getStepBuilder().relate(leftCoefficient.toStrings(), frac.toStrings(), Relation.GreaterThan));
            steps.addItem(new MathLine(caseStep));
            caseStep = positiveCase.solutionText();
            // A non-displayable child that still has text is shown labelled as having no solutions
            // for this case; a null text goes to addFailure. The division step below is printed in
            // either event.
            if (!positiveCase.hasDisplayableSolution()) {
                if (caseStep != null) {
                    String label = Messages.translate("Dla tego przypadku nie ma rozwiązań");
                    steps.addItem(new MathLine(caseStep, label));
                } else solver.addFailure(steps, solutionSteps);
            } else {
                String label = Messages.translate("Dla tego przypadku istnieje dokładnie jedno rozwiązanie");
                steps.addItem(new MathLine(caseStep, label));
            }
            // The division for the positive case is built with the operator as it stands. It must
            // come before the inversion at the end of the negative case, because both cases read
            // the same shared result operator.
            FormatState fs = solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), leftCoefficient, CompositeExpression.Operator.Division);
            String info = Messages.translate("Dzielenie obu stron przez liczbę przy niewiadomej. ") + Messages.translate("Dzielenie przez liczbę dodatnią, więc znak nierówności się nie zmienia");
            steps.addItem(new MathLine(fs, info));
            solver.setSimplified(CompositeExpression.divide(rightSide, leftCoefficient));
            solver.getSimplified().reset();
            String[] stepStr = solver.getStepBuilder().relate(unknown.toStrings(), solver.getSimplified().toStrings(), solver.getResultOperator());
            steps.addItem(new MathLine(stepStr));

            // The negative case takes the number after the positive one, so after one zero case
            // the numbering runs 1, 2, 3.
            caseStep = solver.getStepBuilder().prependLabel((stepNum + 1) + ") " + Messages.translate("Dla "), solver.getStepBuilder().relate(leftCoefficient.toStrings(), frac.toStrings(), Relation.LessThan));
            steps.addItem(new MathLine(caseStep));
            caseStep = negativeCase.solutionText();
            if (!negativeCase.hasDisplayableSolution()) {
                if (caseStep != null) {
                    String label = Messages.translate("Dla tego przypadku nie ma rozwiązań");
                    steps.addItem(new MathLine(caseStep, label));
                } else solver.addFailure(steps, solutionSteps);
            } else {
                String label = Messages.translate("Dla tego przypadku istnieje dokładnie jedno rozwiązanie");
                steps.addItem(new MathLine(caseStep, label));
            }
            CompositeExpression.Operator op = CompositeExpression.Operator.Division;
            fs = solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), leftCoefficient, op);
            info = Messages.translate("Dzielenie obu stron przez liczbę przy niewiadomej. ") + Messages.translate("Dzielenie przez liczbę ujemną, a więc zmiana znaku nierówności");
            steps.addItem(new MathLine(fs, info));
            solver.setSimplified(CompositeExpression.divide(rightSide, leftCoefficient));
            solver.getSimplified().reset();
            // This inversion persists on the solver. The caller therefore sees the negative case's
            // operator together with the conditions symbol set below.
            solver.setResultOperator(solver.invertOperator(solver.getResultOperator()));
            stepStr = solver.getStepBuilder().relate(unknown.toStrings(), solver.getSimplified().toStrings(), solver.getResultOperator());
            steps.addItem(new MathLine(stepStr));
        } else {
            // Zeros that are neither a single value nor points only cannot be split into cases;
            // this is reported as a failure and the method returns before the conditions symbol is
            // set.
            solver.addFailure(steps, solutionSteps);
            solver.setSimplified(new Symbol("sl", new String[] {Messages.translate("Dla tego przypadku nie udało się rozwiązać")}));
            return;
        }
        solver.setSimplified(new Symbol("sl", new String[] {Messages.translate("Warunki")}));
    }

    /**
     * Entry point. Normalises the solver's two sides and operator, records each preprocessing step
     * in preprocessSteps, and dispatches to the case that fits the reduced form. solutionSteps is
     * only passed on to the parametric helpers, which fill it. Local copies of the sides are
     * replaced as they are transformed.
     */
    public void solve(EquationSolver solver, LineList preprocessSteps, LineList solutionSteps) {
        boolean inverted = false, shifted = false;

        // The unknown takes its name and display tokens from the solver's variables, falling back
        // to x with tokens {"x"} when no variables are set.
        Symbol unknown = new Symbol(solver.getVariables() != null ? solver.getVariables().getPrimaryName() : "x",
                solver.getVariables() != null ? solver.getVariables().getResolvedTokens() : new String[] {"x"});
        // varName is the parameter: the parametric helpers solve for it and substitute values into
        // it, and variable is its symbol, used in the case headings.
        String varName = solver.getVariableName();
        Symbol variable = new Symbol(varName, new String[] { varName });

        MathNode leftCoefficient, rightCoefficient;
        MathNode leftConstant, rightConstant;
        MathNode leftSide = solver.getLeftSide();
        MathNode rightSide = solver.getRightSide();

        // Each side is split into the coefficient of the unknown and the remaining constant part;
        // a null means that side has no such part, and lc or rc then count as 0.
        leftCoefficient = CompositeExpression.coefficientOf(leftSide, unknown, false);
        leftConstant = CompositeExpression.constantPart(leftSide, unknown.getName(), false);
        rightCoefficient = CompositeExpression.coefficientOf(rightSide, unknown, false);
        rightConstant = CompositeExpression.constantPart(rightSide, unknown.getName(), false);

        double lc = leftCoefficient != null ? leftCoefficient.getValue() : 0.0;
        double rc = rightCoefficient != null ? rightCoefficient.getValue() : 0.0;
        // Fraction clearing is skipped in three situations: the unknown term stands alone on the
        // left with no left constant and no unknown on the right; the mirror of that; or both
        // coefficients are whole numbers exactly one apart. For example, x + 1/2 = 5 gives lc = 1
        // and rc = 0, so the fraction is kept.
        if ((leftConstant == null && leftCoefficient != null && rightCoefficient == null) ||
                (rightConstant == null && rightCoefficient != null && leftCoefficient == null) ||
                (MathUtils.isInteger(lc) && MathUtils.isInteger(rc) && Math.abs(lc - rc) == 1.0)) {
            // fractions are left as they are
        } else {
            // Each side is classified by the first match in this order: integer denominators,
            // expression denominators, constant denominators, decimals. The later flags require
            // the earlier ones to be false, so at most one is true per side.
            boolean leftInteger = CompositeExpression.hasIntegerDenominators(leftSide);
            boolean rightInteger = CompositeExpression.hasIntegerDenominators(rightSide);
            boolean leftRational = !leftInteger && CompositeExpression.hasExpressionDenominator(leftSide);
            boolean rightRational = !rightInteger && CompositeExpression.hasExpressionDenominator(rightSide);
            boolean leftConstRational = !leftInteger && !leftRational && CompositeExpression.hasConstantDenominators(leftSide);
            boolean rightConstRational = !rightInteger && !rightRational && CompositeExpression.hasConstantDenominators(rightSide);
            boolean leftFloatConstant = !leftInteger && !leftRational && !leftConstRational && CompositeExpression.hasDecimals(leftSide);
            boolean rightFloatConstant = !rightInteger && !rightRational && !rightConstRational && CompositeExpression.hasDecimals(rightSide);
            boolean hasLCM = leftInteger || rightInteger || leftRational || rightRational || leftConstRational || rightConstRational || leftFloatConstant || rightFloatConstant;
            if (hasLCM) {
                // nl and nr hold the numeric multiplier for each side, and 0 means that side has
                // none. decimalFactor records that a multiplier came from a decimal scale.
                long nl = 0, nr = 0;
                // decimal multipliers are shown as an explicit product instead of being expanded
                boolean decimalFactor = false;
                MathNode denLeft = null, denRight = null;
                if (leftInteger) {
                    nl = CompositeExpression.integerDenominatorLcm(leftSide);
                } else if (leftConstRational) {
                    nl = CompositeExpression.constantDenominatorLcm(leftSide);
                } else if (leftFloatConstant) {
                    nl = CompositeExpression.decimalScale(leftSide);
                    decimalFactor = true;
                }
                // denLeft becomes the numeric multiplier when there is one, otherwise the
                // expression denominator for a rational side, otherwise stays null; denRight
                // follows the same rule.
                if (nl != 0) denLeft = new FractionExpression(nl);
                else if (leftRational) denLeft = CompositeExpression.expressionDenominator(leftSide);
                if (rightInteger) {
                    nr = CompositeExpression.integerDenominatorLcm(rightSide);
                } else if (rightConstRational) {
                    nr = CompositeExpression.constantDenominatorLcm(rightSide);
                } else if (rightFloatConstant) {
                    nr = CompositeExpression.decimalScale(rightSide);
                    decimalFactor = true;
                }
                if (nr != 0) denRight = new FractionExpression(nr);
                else if (rightRational) denRight = CompositeExpression.expressionDenominator(rightSide);
                // shifted is true only when both sides need a multiplier other than 1; for
                // example, nl = 2 with nr = 1 leaves it false.
                shifted = (nl != 0 && nl != 1 || leftRational) && (nr != 0 && nr != 1 || rightRational);
                // Handles two rational sides whose denominators have equal value, not 1. Both
                // sides are multiplied by one of them: denLeft is kept only if its absolute value
                // is strictly larger, otherwise denRight is used.
                if (shifted && leftRational && rightRational && !MathUtils.nearlyEquals(denLeft.evaluate(), 1) && ExprUtils.equalValues(denLeft, denRight)) {
                    if (!MathUtils.greater(Math.abs(denLeft.getValue()), Math.abs(denRight.getValue())))
                        denLeft = denRight;
                    String reason = "";
                    // For an inequality, a negative multiplier sets inverted. The operator itself
                    // is changed only once, after all preprocessing.
                    if (solver.getResultOperator() != Relation.Equal && MathUtils.less(denLeft.getValue(), 0)) {
                        reason = Messages.translate(". Mnożenie przez liczbę ujemną, a więc zmiana znaku nierówności");
                        inverted = true;
                    }
                    // The step line is built from the sides before they are replaced, so it shows
                    // the original relation together with the multiplier.
                    preprocessSteps.addItem(new MathLine(solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), denLeft, CompositeExpression.Operator.Multiplication), Messages.translate("Mnożenie, aby pozbyć się ułamków") + reason));
                    if (decimalFactor) {
                        MathNode leftTemp = leftSide.clone();
                        leftSide = new CompositeExpression(denLeft.clone(), CompositeExpression.Operator.Multiplication);
                        ((CompositeExpression) leftSide).addOperand(leftTemp);
                        MathNode rightTemp = rightSide.clone();
                        rightSide = new CompositeExpression(denLeft.clone(), CompositeExpression.Operator.Multiplication);
                        ((CompositeExpression) rightSide).addOperand(rightTemp);
                        shifted = true;
                    } else {
                        leftSide = CompositeExpression.multiply(leftSide, denLeft);
                        rightSide = CompositeExpression.multiply(rightSide, denLeft);
                    }
                } else if (shifted && (leftInteger || leftRational) && (rightInteger || rightRational) && solver.getResultOperator() == Relation.Equal) {
                    preprocessSteps.addItem(new MathLine(solver.getStepBuilder().relate(leftSide.toStrings(), rightSide.toStrings(), solver.getResultOperator()), Messages.translate("Mnożenie na krzyż")));
                    MathNode leftTemp = CompositeExpression.numerator(leftSide).clone();
                    leftSide = new CompositeExpression(denRight.clone(), CompositeExpression.Operator.Multiplication);
                    ((CompositeExpression) leftSide).addOperand(leftTemp);
                    MathNode rightTemp = CompositeExpression.numerator(rightSide).clone();
                    rightSide = new CompositeExpression(denLeft.clone(), CompositeExpression.Operator.Multiplication);
                    ((CompositeExpression) rightSide).addOperand(rightTemp);
                } else if (shifted && nl != 0 && nr != 0) {
                    // When both sides have numeric multipliers, both sides are multiplied by their
                    // lcm and shown as an unexpanded product. For example, nl = 4 and nr = 6 give
                    // 12·(left) and 12·(right). Multipliers of opposite sign set inverted.
                    long lcm = MathUtils.lcm(nl, nr);
                    String reason = "";
                    if (solver.getResultOperator() != Relation.Equal && (nl < 0 && nr > 0 || nl > 0 && nr < 0)) {
                        reason = Messages.translate(". Mnożenie przez liczbę ujemną, a więc zmiana znaku nierówności");
                        inverted = true;
                    }
                    preprocessSteps.addItem(new MathLine(solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), new FractionExpression(lcm), CompositeExpression.Operator.Multiplication), Messages.translate("Mnożenie, aby pozbyć się ułamków") + reason));
                    MathNode leftTemp = leftSide.clone();
                    leftSide = new CompositeExpression(new FractionExpression(lcm), CompositeExpression.Operator.Multiplication);
                    ((CompositeExpression) leftSide).addOperand(leftTemp);
                    MathNode rightTemp = rightSide.clone();
                    rightSide = new CompositeExpression(new FractionExpression(lcm), CompositeExpression.Operator.Multiplication);
                    ((CompositeExpression) rightSide).addOperand(rightTemp);
                } else {
                    // Otherwise only one multiplier is applied: the left one if it is not trivial,
                    // else the right one. A decimal factor is kept as an explicit product and
                    // forces shifted to true, so the evaluation step below expands it.
                    if (nl != 0 && nl != 1 || leftRational) {
                        String reason = "";
                        if (solver.getResultOperator() != Relation.Equal && nl < 0) {
                            reason = Messages.translate(". Mnożenie przez liczbę ujemną, a więc zmiana znaku nierówności");
                            inverted = true;
                        }
                        preprocessSteps.addItem(new MathLine(solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), denLeft, CompositeExpression.Operator.Multiplication), Messages.translate("Mnożenie, aby pozbyć się ułamków") + reason));
                        if (decimalFactor) {
                            MathNode leftTemp = leftSide.clone();
                            leftSide = new CompositeExpression(denLeft.clone(), CompositeExpression.Operator.Multiplication);
                            ((CompositeExpression) leftSide).addOperand(leftTemp);
                            MathNode rightTemp = rightSide.clone();
                            rightSide = new CompositeExpression(denLeft.clone(), CompositeExpression.Operator.Multiplication);
                            ((CompositeExpression) rightSide).addOperand(rightTemp);
                            shifted = true;
                        } else {
                            leftSide = CompositeExpression.multiply(leftSide, denLeft);
                            rightSide = CompositeExpression.multiply(rightSide, denLeft);
                        }
                    } else {
                        if (nr != 0 && nr != 1 || rightRational) {
                            String reason = "";
                            if (solver.getResultOperator() != Relation.Equal && nr < 0) {
                                reason = Messages.translate(". Mnożenie przez liczbę ujemną, a więc zmiana znaku nierówności");
                                inverted = true;
                            }
                            preprocessSteps.addItem(new MathLine(solver.getStepBuilder().buildStep(leftSide, rightSide, solver.getResultOperator(), denRight, CompositeExpression.Operator.Multiplication), Messages.translate("Mnożenie, aby pozbyć się ułamków") + reason));
                            if (decimalFactor) {
                                MathNode leftTemp = leftSide.clone();
                                leftSide = new CompositeExpression(denRight.clone(), CompositeExpression.Operator.Multiplication);
                                ((CompositeExpression) leftSide).addOperand(leftTemp);
                                MathNode rightTemp = rightSide.clone();
                                rightSide = new CompositeExpression(denRight.clone(), CompositeExpression.Operator.Multiplication);
                                ((CompositeExpression) rightSide).addOperand(rightTemp);
                                shifted = true;
                            } else {
                                leftSide = CompositeExpression.multiply(leftSide, denRight);
                                rightSide = CompositeExpression.multiply(rightSide, denRight);
                            }
                        }
                    }
                }
            }
        }

        // Multiplying by a negative number flips the relation
        if (inverted) {
            // All sign changes from the multiplications are applied here in a single inversion.
            // inverted is then cleared so the division step further down can reuse the flag.
            solver.setResultOperator(solver.invertOperator(solver.getResultOperator()));
            inverted = false;
        }

        // Evaluate both sides
        boolean evaluateLeft = shifted || !CompositeExpression.isSimplified(leftSide, unknown);
        boolean evaluateRight = shifted || !CompositeExpression.isSimplified(rightSide, unknown);
        if (evaluateLeft || evaluateRight) {
            String[] stepStr = solver.getStepBuilder().relate(leftSide.toStrings(), rightSide.toStrings(), solver.getResultOperator());
            preprocessSteps.addItem(new MathLine(stepStr, Messages.translate("Wykonanie działań")));
            if (evaluateLeft)
                leftSide.reset();
            if (evaluateRight)
                rightSide.reset();
            // When the hidden flags of the two sides differ, they are cleared on both.
            if (ExprUtils.mixedHidden(leftSide, rightSide))
                ExprUtils.clearHidden(leftSide, rightSide);
        }

        // Reduce like terms
        leftCoefficient = CompositeExpression.coefficientOf(leftSide, unknown, false);
        leftConstant = CompositeExpression.constantPart(leftSide, unknown.getName(), false);
        rightCoefficient = CompositeExpression.coefficientOf(rightSide, unknown, false);
        rightConstant = CompositeExpression.constantPart(rightSide, unknown.getName(), false);
        // Parts are recomputed from the evaluated sides. Only parts that are plain numbers are
        // reset, and the printed line shows the sides before that reduction.
        boolean reduceLC = leftCoefficient != null && leftCoefficient.isNumber();
        boolean reduceLT = leftConstant != null && leftConstant.isNumber();
        boolean reduceRC = rightCoefficient != null && rightCoefficient.isNumber();
        boolean reduceRT = rightConstant != null && rightConstant.isNumber();
        if (reduceLC || reduceLT || reduceRC || reduceRT) {
            String[] stepStr = solver.getStepBuilder().relate(leftSide.toStrings(), rightSide.toStrings(), solver.getResultOperator());
            preprocessSteps.addItem(new MathLine(stepStr, Messages.translate("Redukcja wyrazów podobnych")));
            if (reduceLC)
                leftCoefficient.reset();
            if (reduceLT)
                leftConstant.reset();
            if (reduceRC)
                rightCoefficient.reset();
            if (reduceRT)
                rightConstant.reset();
            if (ExprUtils.mixedHidden(leftCoefficient, leftConstant, rightCoefficient, rightConstant))
                ExprUtils.clearHidden(leftCoefficient, leftConstant, rightCoefficient, rightConstant);
        }
        // When the unknown appears only on the right, the parts are swapped so that it ends up on
        // the left. The operator is inverted because the sides trade places; for example, 5 < 2x
        // continues as 2x on the left.
        if (leftCoefficient == null && rightCoefficient != null) {
            MathNode left, right;
            left  = solver.combine(leftCoefficient, leftConstant, unknown);
            right = solver.combine(rightCoefficient, rightConstant, unknown);
            preprocessSteps.addItem(new MathLine(solver.getStepBuilder().relate(left.toStrings(), right.toStrings(), solver.getResultOperator()), Messages.translate("Zamiana stron")));
            solver.setResultOperator(solver.invertOperator(solver.getResultOperator()));
            MathNode t = rightCoefficient;
            rightCoefficient = leftCoefficient;
            leftCoefficient = t;
            t = rightConstant;
            rightConstant = leftConstant;
            leftConstant = t;
        }
        // From here on, left2 and right2 are the working sides, rebuilt from the parts with
        // solver.combine.
        MathNode left2 = solver.combine(leftCoefficient, leftConstant, unknown),
                 right2 = solver.combine(rightCoefficient, rightConstant, unknown);
        if (rightCoefficient != null && !rightCoefficient.isZero()) {
            // Unknown terms on both sides: the right term is subtracted from both sides. For 5x+1
            // = 2x+7, the move is 2x, and the right side is reset to 7 before printing, so the
            // line reads 5x+1+(-2x) = 7. The left side is then reduced to 3x+1, and its
            // coefficient is recomputed as 3.
            MathNode move = CompositeExpression.multiply(rightCoefficient, unknown);
            preprocessSteps.addItem(new MathLine(solver.getStepBuilder().buildStep(left2, right2, solver.getResultOperator(), move, CompositeExpression.Operator.Addition), Messages.translate("Przeniesienie niewiadomych na lewą stronę i zmiana ich znaków")));
            MathNode moveMath = CompositeExpression.negate(move);
            CompositeExpression l = new CompositeExpression(left2.clone(), CompositeExpression.Operator.Addition);
            l.addOperand(moveMath.clone());
            CompositeExpression r = new CompositeExpression(right2.clone(), CompositeExpression.Operator.Addition);
            r.addOperand(moveMath);
            r.reset();
            String[] stepStr = solver.getStepBuilder().relate(l.toStrings(), r.toStrings(), solver.getResultOperator());
            preprocessSteps.addItem(new MathLine(stepStr, Messages.translate("Redukcja wyrazów podobnych")));
            l.reset();
            leftCoefficient = CompositeExpression.coefficientOf(l, unknown, false);
            left2 = l;
            right2 = r;
        }
        if (leftConstant != null && leftCoefficient != null && !leftConstant.isZero()) {
            // A left constant beside the unknown is moved right. Continuing the example, 3x+1 = 7
            // prints 3x = 7+(-1), which is then reset to 6. A zero right side becomes just the
            // negated constant with no extra line: 3x+1 = 0 gives 3x = -1. leftConstant is cleared
            // because it now lives on the right.
            preprocessSteps.addItem(new MathLine(solver.getStepBuilder().buildStep(left2, right2, solver.getResultOperator(), leftConstant, CompositeExpression.Operator.Addition), Messages.translate("Przeniesienie stałych na prawą stronę i zmiana ich znaków")));
            rightConstant = CompositeExpression.negate(leftConstant);
            CompositeExpression l = new CompositeExpression(left2.clone(), CompositeExpression.Operator.Addition);
            l.addOperand(rightConstant.clone());
            l.reset();
            if (!right2.isZero()) {
                CompositeExpression r = new CompositeExpression(right2.clone(), CompositeExpression.Operator.Addition);
                r.addOperand(rightConstant);
                String[] stepStr = solver.getStepBuilder().relate(l.toStrings(), r.toStrings(), solver.getResultOperator());
                preprocessSteps.addItem(new MathLine(stepStr, Messages.translate("Redukcja wyrazów podobnych")));
                rightConstant = r;
                rightConstant.reset();
            }
            left2 = l;
            right2 = rightConstant;
            leftConstant = null;
        }

        // Solve for the unknown
        if (leftCoefficient != null && !leftCoefficient.isZero()) {
            // A coefficient of 1 needs no division, so the answer is written directly.
            lc = leftCoefficient.getValue();
            if (MathUtils.nearlyEquals(lc, 1.0))
                solveInequalityCase(solver, preprocessSteps, left2, right2); else
            if (!ExprUtils.containsVariable(leftCoefficient, varName)) {
                String reason = "";
                // Only inequalities care about the sign of the divisor. For example, -2x < 6 has
                // lc = -2, so inverted is set. The division line is printed with the old operator,
                // and the inverted one is stored before x op -3 is written.
                if (solver.getResultOperator() != Relation.Equal) {
                    if (MathUtils.less(lc, 0)) {
                        reason = Messages.translate(". Dzielenie przez liczbę ujemną, a więc zmiana znaku nierówności");
                        inverted = true;
                    }
                }
                preprocessSteps.addItem(new MathLine(solver.getStepBuilder().buildStep(left2, right2, solver.getResultOperator(), leftCoefficient, CompositeExpression.Operator.Division), Messages.translate("Dzielenie obu stron przez liczbę przy niewiadomej") + reason));
                Relation op = solver.getResultOperator();
                if (inverted) op = solver.invertOperator(op);
                solver.setResultOperator(op);
                MathNode division = CompositeExpression.divide(right2, leftCoefficient);
                division.reset();
                solveInequalityCase(solver, preprocessSteps, unknown, division);
            } else {
                // A coefficient containing the parameter goes to the sign-case helper for
                // inequalities and to the zero-case helper for equations. leftConstant is null
                // here whenever the constant-moving block ran.
                if (solver.getResultOperator() != Relation.Equal)
                    solveParametricInequality(solver, preprocessSteps, solutionSteps, left2, right2, leftCoefficient, varName, variable, unknown);
                else
                    solveParametricCoefficient(solver, preprocessSteps, solutionSteps, left2, right2, leftCoefficient, leftConstant, varName, variable, unknown);
            }
        } else {
            // With no unknown left, the two constants are compared numerically, and a missing
            // constant counts as 0. For example, 0 = 0 holds and gives infinitely many solutions,
            // while 3 < 1 fails and gives none.
            if (leftConstant == null) leftConstant = new FractionExpression(0);
            if (rightConstant == null) rightConstant = new FractionExpression(0);
            preprocessSteps.addItem(new MathLine(solver.getStepBuilder().relate(leftConstant.toStrings(), rightConstant.toStrings(), solver.getResultOperator())));
            boolean res = false;
            // The switch covers only the order relations and Equal; any other relation matches no
            // case and leaves res false, which is reported as no solutions.
            switch (solver.getResultOperator()) {
                case Equal: res = MathUtils.nearlyEquals(leftConstant.getValue(), rightConstant.getValue()); break;
                case LessThan: res = MathUtils.less(leftConstant.getValue(), rightConstant.getValue()); break;
                case LessThanOrEqual: res = MathUtils.lessOrEqual(leftConstant.getValue(), rightConstant.getValue()); break;
                case GreaterThan: res = MathUtils.greater(leftConstant.getValue(), rightConstant.getValue()); break;
                case GreaterThanOrEqual: res = MathUtils.greaterOrEqual(leftConstant.getValue(), rightConstant.getValue()); break;
            }
            if (res) {
                // A true comparison gives infinitely many solutions. The answer is the parameter
                // set with an assumptions label when that set exists and does not cover all reals,
                // and the unbounded set otherwise.
                solver.setSimplified(new Symbol("sl", new String[]{ Messages.translate("Nieskończenie wiele rozwiązań") }));
                if (solver.getParameters() != null && !solver.getParameters().isAllReals()) {
                    solver.setAlternative(solver.getParameters());
                    preprocessSteps.getItem(preprocessSteps.size() - 1).setLabel(Messages.translate("Rozwiązaniem są wszystkie liczby spełniające przyjęte założenia"));
                } else
                    solver.setAlternative(SolutionSet.unbounded());
                preprocessSteps.addItem(new MathLine(solver.getSimplified().toStrings(), 0, 1));
            } else {
                // A false comparison stores a no-solutions symbol and the empty set, without the
                // parameter check used in the true branch.
                solver.setSimplified(new Symbol("sl", new String[]{ Messages.translate("Brak rozwiązań") }));
                preprocessSteps.addItem(new MathLine(solver.getSimplified().toStrings(), 0, 1));
                solver.setAlternative(SolutionSet.emptySet());
            }
        }
    }

}
