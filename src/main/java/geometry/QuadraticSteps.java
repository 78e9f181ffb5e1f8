package geometry;

import app.formula.Answerable;
import app.formula.ArgumentSlot;
import app.formula.ExpressionFormatter;
import app.formula.Relation;
import i18n.Messages;
import java.util.ArrayList;
import math.CompositeExpression;
import math.CompositeExpression.Operator;
import math.ExprTags;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.Interval;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.SolutionSet;
import math.Symbol;

/**
 * Strategy for quadratic equations and inequalities.
 *
 * The {@link #solve(EquationSolver, LineList, LineList)} method first tries the product of factors
 * and the square of a sum forms.  Otherwise it rearranges the equation and applies the simpler
 * techniques, the parametric analysis or the discriminant.
 */
public class QuadraticSteps {

	/**
	 * Interchanges the left- and right-hand sides.
	 *
	 * Task: To interchange the expressions between the left- and right-hand sides.
	 * Technique: Adds the step to the solution list, swaps the parts of the pairs and inverts the result operator.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 */
	private void swapSides(EquationSolver solver, LineList steps, ExpressionPair lhsPair, ExpressionPair rhsPair) {	
		// The current equation is shown before the swap, so the step displays the sides in their
		// old order.
		steps.addItem(new MathLine(solver.getStepBuilder().relate(lhsPair.flatten(), rhsPair.flatten(), 
				solver.getResultOperator()), Messages.get("Zamiana stron")));

		// interchange sides
		MathNode interim = lhsPair.getRest();
		lhsPair.setSumLeft(rhsPair.getSumLeft());
		lhsPair.setSumRight(rhsPair.getSumRight());
		lhsPair.setRest(rhsPair.getRest());
		rhsPair.setSumLeft(null);
		rhsPair.setSumRight(null);
		rhsPair.setRest(interim);
		interim = lhsPair.getExpression();
		lhsPair.setExpression(rhsPair.getExpression());
		rhsPair.setExpression(interim);
		solver.setResultOperator(solver.invertOperator(solver.getResultOperator()));			
	}

	/**
	 * Reads the solution of a quadratic inequality from the parabola.
	 *
	 * Task: To find the solution set of a quadratic inequality from its roots.
	 * Technique: Sketches the parabola and chooses the intervals from the sign of the
	 * leading coefficient and the inequality sign.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param var the squared variable
	 * @param x the variable
	 * @param leading the leading coefficient
	 * @param root1 the first root
	 * @param root2 the second root, or <code>null</code> if there is only one
	 */
	private void solveInequality(EquationSolver solver, LineList steps, Symbol var, Symbol x,
			MathNode leading, MathNode root1, MathNode root2) {
		// The leading coefficient's value decides the parabola direction. At exactly zero none of
		// the single-root branches apply, and nothing is added or set.
		double a = leading.getValue();
		steps.addItem(new MathLine(new Result(root1, root2, leading, solver.getResultOperator()),
				describeParabola(a), describeInequalitySign(solver.getResultOperator())));
		SolutionSet solutionSet = new SolutionSet();
		// With one root the parabola only touches the axis. A strict inequality in the direction
		// of the opening excludes just the root. A non-strict one in that direction gives every
		// number, while one against the opening gives only the root.
		if (root1 != null && root2 == null) {
			Relation op = solver.getResultOperator();
			if (op == Relation.GreaterThan && MathUtils.less(a, 0.0)
					|| op == Relation.LessThan && MathUtils.greater(a, 0.0)) {
				// no number satisfies the inequality
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
			}
			else if (op == Relation.GreaterThan && MathUtils.greater(a, 0.0)
					|| op == Relation.LessThan && MathUtils.less(a, 0.0)) {
				// every number except the root
				Interval below = new Interval();
				below.setEnd(root1);
				Interval above = new Interval();
				above.setStart(root1);
				solutionSet.getIntervals().add(below);
				solutionSet.getIntervals().add(above);
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
			}
			else if (op == Relation.GreaterThanOrEqual && MathUtils.less(a, 0.0)
					|| op == Relation.LessThanOrEqual && MathUtils.greater(a, 0.0)) {
				// only the root itself
				steps.addItem(new MathLine(solver.getStepBuilder().relate(
						x.toStrings(), root1.toStrings(), Relation.Equal)));
				solver.setAlternative(null);
				solver.setSimplified(root1);
				solver.setResultOperator(Relation.Equal);
			}
			else if (op == Relation.GreaterThanOrEqual && MathUtils.greater(a, 0.0)
					|| op == Relation.LessThanOrEqual && MathUtils.less(a, 0.0)) {
				// every number
				Interval interval = new Interval();
				solutionSet.getIntervals().add(interval);
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
			}
		}
		else if (root1 != null && root2 != null) {
			// Two roots give a solution outside the roots when the opening and the inequality
			// point the same way: a > 0 with > or >=, or a < 0 with < or <=. Otherwise the
			// solution lies between the roots.
			if ((solver.getResultOperator() != Relation.GreaterThan && solver.getResultOperator() != Relation.GreaterThanOrEqual
					|| !MathUtils.less(a, 0.0))
					&& (solver.getResultOperator() != Relation.LessThan && solver.getResultOperator() != Relation.LessThanOrEqual
					|| !MathUtils.greater(a, 0.0))) {
				// the solution lies outside the roots
				Interval below = new Interval();
				Interval above = new Interval();
				// The roots may arrive in either order, so they are compared by value before the
				// interval ends are placed.
				if (MathUtils.less(root1.getValue(), root2.getValue())) {
					below.setEnd(root1);
					above.setStart(root2);
				}
				else {
					below.setEnd(root2);
					above.setStart(root1);
				}
				// Non-strict inequalities include the roots, so the inner ends of the intervals
				// are closed.
				if (solver.getResultOperator() == Relation.LessThanOrEqual
						|| solver.getResultOperator() == Relation.GreaterThanOrEqual) {
					below.setEndOpen(false);
					above.setStartOpen(false);
				}
				solutionSet.getIntervals().add(below);
				solutionSet.getIntervals().add(above);
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
			}
			else {
				// the solution lies between the roots
				Interval interval = new Interval();
				if (MathUtils.less(root1.getValue(), root2.getValue())) {
					interval.setStart(root1);
					interval.setEnd(root2);
				}
				else {
					interval.setStart(root2);
					interval.setEnd(root1);
				}
				if (solver.getResultOperator() == Relation.LessThanOrEqual
						|| solver.getResultOperator() == Relation.GreaterThanOrEqual) {
					interval.setStartOpen(false);
					interval.setEndOpen(false);
				}
				solutionSet.getIntervals().add(interval);
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
			}
		}
	}

	/**
	 * Solves an inequality between the square of the variable and zero.
	 *
	 * Task: To solve inequalities of the form <code>x<sup>2</sup> &gt; 0</code>.
	 * Technique: A square is never negative, so the solution follows from the inequality sign alone.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param var the squared variable
	 * @param x the variable
	 * @param leading the leading coefficient
	 */
	private void solveSquareBound(EquationSolver solver, LineList steps, Symbol var, Symbol x, MathNode leading) {
		FractionExpression zero = new FractionExpression(0L);
		SolutionSet solutionSet = new SolutionSet();
		switch (solver.getResultOperator()) {
			case GreaterThan: {
				steps.addItem(new MathLine(solver.getStepBuilder().relate(var.toStrings(), zero.toStrings(),
						solver.getResultOperator()),
						Messages.get("Rozwiązaniem jest zbiór liczb rzeczywistych z wyjątkiem 0")));
				Interval below = new Interval();
				below.setEnd(zero);
				Interval above = new Interval();
				above.setStart(zero);
				solutionSet.getIntervals().add(below);
				solutionSet.getIntervals().add(above);
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
				break;
			}
			case GreaterThanOrEqual: {
				steps.addItem(new MathLine(solver.getStepBuilder().relate(var.toStrings(), zero.toStrings(),
						solver.getResultOperator()),
						Messages.get("Każda liczba podniesiona do kwadratu jest nieujemna. ")
						+ Messages.get("Rozwiązaniem jest zbiór liczb rzeczywistych")));
				Interval interval = new Interval();
				solutionSet.getIntervals().add(interval);
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
				break;
			}
			case LessThanOrEqual:
				steps.addItem(new MathLine(solver.getStepBuilder().relate(var.toStrings(), zero.toStrings(),
						solver.getResultOperator())));
				steps.addItem(new MathLine(solver.getStepBuilder().relate(x.toStrings(), zero.toStrings(),
						Relation.Equal)));
				solver.setAlternative(null);
				solver.setSimplified(zero);
				solver.setResultOperator(Relation.Equal);
				break;
			case LessThan:
				steps.addItem(new MathLine(solver.getStepBuilder().relate(var.toStrings(), zero.toStrings(),
						solver.getResultOperator()),
						Messages.get("Brak rozwiązań. ")
						+ Messages.get("Wynikiem podniesienia liczby do kwadratu nie może być liczba ujemna")));
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
				break;
			default:
				break;
		}
	}

	/**
	 * Solves an inequality between the square of the variable and a negative number.
	 *
	 * Task: To solve inequalities of the form <code>x<sup>2</sup> &gt; -c</code>.
	 * Technique: Moves the constant to the right side; a square is always greater than a negative
	 * number, so the solution is either every number or none.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 * @param var the squared variable
	 * @param x the variable
	 */
	private void squareBoundStep(EquationSolver solver, LineList steps, ExpressionPair lhsPair, ExpressionPair rhsPair,
			Symbol var, Symbol x) {
		// The constant is carried to the right first, so the displayed relation compares the
		// square with a number.
		combineLikeTerms(solver, steps, lhsPair, rhsPair);
		SolutionSet solutionSet = new SolutionSet();
		switch (solver.getResultOperator()) {
			case GreaterThan:
			case GreaterThanOrEqual: {
				steps.addItem(new MathLine(solver.getStepBuilder().relate(var.toStrings(),
						rhsPair.getRest().toStrings(), solver.getResultOperator()),
						Messages.get("Każda liczba podniesiona do kwadratu jest większa od liczby ujemnej. ")
						+ Messages.get("Rozwiązaniem jest zbiór liczb rzeczywistych")));
				Interval interval = new Interval();
				solutionSet.getIntervals().add(interval);
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
				break;
			}
			case LessThanOrEqual:
			case LessThan:
				steps.addItem(new MathLine(solver.getStepBuilder().relate(var.toStrings(),
						rhsPair.getRest().toStrings(), solver.getResultOperator()),
						Messages.get("Brak rozwiązań. ")
						+ Messages.get("Wynikiem podniesienia liczby do kwadratu nie może być liczba ujemna")));
				steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
				solver.setAlternative(solutionSet);
				solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
				break;
			default:
				break;
		}
	}
	
	/**
	 * Solves equations and inequalities with the product of factors on one side.
	 *
	 * Task: To find solutions to equations of the form <code>(a*x + b)*(c*x + d) = 0</code>
	 * and for related inequalities.
	 * Technique: Uses <code>{@link EquationSolver}</code> to find the zeros of the two
	 * linear factors.  For an inequality the parabola is sketched and the appropriate
	 * intervals are read from it.
 	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param parametricSteps a list for steps of the parametric solution
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 * @param var the squared variable
	 * @param x the variable
	 * @param first the first linear factor
	 * @param second the second linear factor
	 */
	private void solveProductOfFactors(EquationSolver solver, LineList steps, LineList parametricSteps, 
			ExpressionPair lhsPair, ExpressionPair rhsPair, Symbol var, Symbol x, LinearForm first, LinearForm second) {

		steps.addItem(new MathLine(solver.getStepBuilder().relate(
			lhsPair.flatten(), rhsPair.flatten(), solver.getResultOperator()),
			Messages.get("Obliczenie miejsc zerowych (iloczyn dwóch wyrażeń jest zerem wtedy, gdy choć jedno z nich jest zerem)")));
		
		// produce a solution for the first term
		EquationSolver es = new EquationSolver(first.getBase(), new FractionExpression(0L), Relation.Equal);
		// The sub-solver is given the caller's variables so its steps use the same names.
		es.setVariables(solver.getVariables());
		ArrayList<LineList> blocks = es.buildSolution();
		
		// produce a solution for the second term
		EquationSolver es2 = new EquationSolver(second.getBase(), new FractionExpression(0L), Relation.Equal);
		es2.setVariables(solver.getVariables());
		ArrayList<LineList> blocks2 = es2.buildSolution();

		// align solution lists
		int blockLength = blocks.get(1).size() > blocks2.get(1).size() ? blocks.get(1).size() : blocks2.get(1).size();
		
		// If either factor cannot be solved, the whole equation is reported as a failure and no
		// steps are joined.
		if (es.getSimplified() == null || es2.getSimplified() == null) {
			solver.addFailure(steps, parametricSteps);
			return;
		}

		// When one factor's list is shorter, its last line is repeated alongside the longer list.
		String[] strs = null, strs2 = null;

		// recombine lists
		for (int i=0; i < blockLength; i++) {
			// get the right string from the blocks, if available
			if (i < blocks.get(1).size()) {
				strs = blocks.get(1).getItem(i).getParts();
			}
			if (i < blocks2.get(1).size()) {
				strs2 = blocks2.get(1).getItem(i).getParts();
			}
			// join side by side
			steps.addItem(new MathLine(solver.getStepBuilder().joinSections(strs, strs2)));
		}
		
		// An equation gives both roots as candidates, even when they are equal.
		if (solver.getResultOperator() == Relation.Equal) {
			solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Dwa rozwiązania")}));
			solver.addCandidates(es.getSimplified(),es2.getSimplified());
			steps.addItem(new MathLine(solver.getStepBuilder().relate(
				x.toStrings(), es.getSimplified().toStrings(), Relation.Equal)));
			steps.addItem(new MathLine(solver.getStepBuilder().relate(
				x.toStrings(), es2.getSimplified().toStrings(), Relation.Equal)));
		}
		else {
			// recompute the parts of the left side
			lhsPair.getExpression().reset();
			// The parts are rebuilt from the product so getSumLeft returns the leading
			// coefficient, which decides the parabola direction.
			lhsPair.recompute(true);
			// display the graph, checking signs and finding the solution
			solveInequality(solver, steps, var, x, lhsPair.getSumLeft(), 
				es.getSimplified(), es2.getSimplified());
		}
	}

	/**
	 * Solves an equation with a perfect square on the left side and zero on the right.
	 *
	 * Task: To solve an equation of the form <code>(ax+b)<sup>2</sup> = 0</code> and related inequalities.
	 * Technique: The square is zero exactly when its base is zero, so the solution
	 * is found from the simple equation <code>ax+b=0</code>.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param parametricSteps a list for steps of the parametric solution
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 * @param var the squared variable
	 * @param x the variable
	 * @param base the linear base of the square
	 */
	private void solveSquareZero(EquationSolver solver, LineList steps, LineList parametricSteps, 
			ExpressionPair lhsPair, ExpressionPair rhsPair, Symbol var, Symbol x, LinearForm base) {
		
		steps.addItem(new MathLine(solver.getStepBuilder().relate(
			lhsPair.flatten(), rhsPair.flatten(), solver.getResultOperator()),
			Messages.get("Obliczenie miejsc zerowych (kwadrat liczby jest zerem wtedy, gdy ta liczba jest zerem)")));

		// produce a solution using the base form
		EquationSolver es = new EquationSolver(base.getBase(),new FractionExpression(0L),Relation.Equal);
		es.setVariables(solver.getVariables());
		ArrayList<LineList> blocks = es.buildSolution();
			
		if (es.getSimplified() == null) {
			solver.addFailure(steps, parametricSteps);
			return;
		}
	
		// add solution from equality of the base expression to zero
		steps.appendList(blocks.get(1));
		if (solver.getResultOperator() == Relation.Equal) {
			// pass on the result directly
			solver.setSimplified(es.getSimplified());
		}
		else {
			// recompute the parts of the left side
			lhsPair.getExpression().reset();
			lhsPair.recompute(true);
			// display the graph, checking signs and finding the solution
			solveInequality(solver, steps, var, x, 
				lhsPair.getSumLeft(), es.getSimplified(), null);
		}
	}

	/**
	 * Solves a quadratic equation or inequality using the discriminant.
	 *
	 * Task: To solve <code>ax<sup>2</sup>+bx+c</code> compared with zero.
	 * Technique: Adds the discriminant calculation and, depending on its sign, the formulas
	 * for the roots.  For an inequality the parabola is sketched and the solution read from it.
	 * 
	 * @param solver the <code>{@link EquationSolver}</code> which features a result operator
	 * @param steps solution step list
	 * @param function a <code>QuadraticFunction</code> with the coefficients set
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param var the squared variable
	 * @param x the variable
	 */
	private void solveByDiscriminant(EquationSolver solver, LineList steps, 
			QuadraticFunction function, ExpressionPair lhsPair, Symbol var, Symbol x) {
		
		// insert line for the discriminant in place
		steps.insertList(function.getSheet(EquationVariable.Discriminant.ordinal(), true), -1);
		if (!function.isDiscriminantOverflow()) {
			// The label goes on the discriminant line just inserted at the end of the list.
			if (function.isDiscriminantZero()) {
				// get label ready
				steps.getItem(steps.size() - 1).setLabel(Messages.get("Delta jest równa zero: istnieje jedno miejsce zerowe"));
				// formulas for one real solution
				steps.insertList(function.clearParts(EquationVariable.Root0.ordinal(), true), 0);
				if (solver.getResultOperator() == Relation.Equal) {
					solver.setSimplified(function.getRoot1());
				}
				else {
					// display the graph, checking signs and finding the solution
					solveInequality(solver, steps, var, x, 
						lhsPair.getSumLeft(), function.getRoot1(), null);
				}
			}
			else if (function.isDiscriminantNegative()) {
				// get label ready
				steps.getItem(steps.size() - 1).setLabel(Messages.get("Delta jest mniejsza od zera: nie istnieją miejsca zerowe"));				
				if (solver.getResultOperator() == Relation.Equal) {
					// create an empty solution with a message
					SolutionSet solutionSet = new SolutionSet();
					solver.setAlternative(solutionSet);
					steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
					solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Brak rozwiązań")}));
				}
				else {
					// With no roots the sign of a alone decides the result: an inequality against
					// the opening has no solution, otherwise every number satisfies it.
					double a = lhsPair.getSumLeft().getValue();
					// display a parabola without intercepts, checking signs and finding the solution
					steps.addItem(new MathLine(new Result(null, null, lhsPair.getSumLeft(), solver.getResultOperator()),
						describeParabola(a), describeInequalitySign(solver.getResultOperator())));

					SolutionSet solutionSet = new SolutionSet();
					// extract from graph
					if ((solver.getResultOperator() == Relation.GreaterThan 
							|| solver.getResultOperator() == Relation.GreaterThanOrEqual) && MathUtils.less(a, 0)
							|| (solver.getResultOperator() == Relation.LessThan 
									|| solver.getResultOperator() == Relation.LessThanOrEqual) && MathUtils.greater(a, 0)) {
						steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
						// return an empty solution
						solver.setAlternative(solutionSet);
						solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
					}
					else {
						// result is the set of real numbers
						Interval interval = new Interval();	
						solutionSet.getIntervals().add(interval);
						steps.addItem(new MathLine(solutionSet.toTokensWith(x.toStrings())));
						// return the set of real numbers
						solver.setAlternative(solutionSet);
						solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
					}
				}
			}
			else {
				// get label ready
				steps.getItem(steps.size() - 1).setLabel(Messages.get("Delta jest więsza od zera: istnieją dwa miejsca zerowe"));
				// formulas for two real solutions
				steps.insertList(function.clearParts(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
				steps.insertList(function.clearParts(EquationVariable.Root1.ordinal(), true), 0);
				// The second root formula and its separator are added only when a second root
				// exists.
				if (function.getRoot2() != null) {
					steps.append(new MathLine(new String[0], 1));
					steps.insertList(function.clearParts(EquationVariable.Root2.ordinal(), true), 0);
				}
				if (solver.getResultOperator() == Relation.Equal) {
					solver.setSimplified(new Symbol("sl", new String[] {
						Messages.get("Dwa rozwiązania")}));
					solver.addCandidates(function.getRoot1(),function.getRoot2());
				}
				else {
					// display the graph, checking signs and finding the solution
					solveInequality(solver, steps, var, x, 
						lhsPair.getSumLeft(), function.getRoot1(), function.getRoot2());
				}
			}
		}
		else {
			// display the appropriate message
			solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Dla tego przypadku nie udało się rozwiązać")}));
		}
	}
	
	/**
	 * Moves the constant term of the left side to the right side.
	 *
	 * Task: To leave only the variable terms on the left side.
	 * Technique: Negates the constant term, adds it to the right side and generates
	 * simplification steps.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 */
	private void combineLikeTerms(EquationSolver solver, LineList steps, ExpressionPair lhsPair, ExpressionPair rhsPair) {
		// Nothing is moved when there is no constant on the left.
		if (lhsPair.getRest() != null) {
			steps.addItem(new MathLine(solver.getStepBuilder().relate(lhsPair.getExpression().toStrings(),
				rhsPair.getExpression().toStrings(), solver.getResultOperator())));
			
			// we negate the constant part
			MathNode getRest = CompositeExpression.negated(lhsPair.getRest());
			lhsPair.setRest(null);
			// rebuild the left side
			lhsPair.buildSum();
			// carry the rest over if possible
			if (rhsPair.getExpression().isZero()) {
				// A simple right side is replaced outright by the negated constant, so no
				// combining step is shown.
				rhsPair.setExpression(getRest);
				// rebuild the right side
				rhsPair.recompute(false);
			}
			else {
				// add the negated part to the right side
				rhsPair.setExpression(new CompositeExpression(
					rhsPair.getExpression().clone(), Operator.Addition));
				((CompositeExpression) rhsPair.getExpression()).addTerm(getRest);
				// The combined right side is shown before it is simplified, so the reduction step
				// is visible.
				steps.addItem(new MathLine(solver.getStepBuilder().relate(lhsPair.getExpression().toStrings(),
						rhsPair.getExpression().toStrings(), solver.getResultOperator()), Messages.get("Redukcja wyrazów podobnych")));
				rhsPair.simplifyExpression();
				rhsPair.sortTerms();
				// rebuild the right side
				rhsPair.recompute(false);
			}
		}
	}

	/**
	 * Moves all expression terms to the left side of the equation.
	 *
	 * Task: To perform a fundamental operation for a standard quadratic.
	 * Technique: Negates the right side, adds it to the left and generates
	 * simplification steps and adds them to the solution list.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 */
	private void moveTermsToLeft(EquationSolver solver, LineList steps, ExpressionPair lhsPair, ExpressionPair rhsPair) {
		// prepare whether simplifying steps are needed
		boolean redundant = lhsPair.getSumLeft() != null && rhsPair.getSumLeft() != null 
				|| lhsPair.getSumRight() != null && rhsPair.getSumRight() != null 
				|| lhsPair.getRest() != null && rhsPair.getRest() != null ;

		// add the current state to the list
		steps.addItem(new MathLine(solver.getStepBuilder().relate(
			lhsPair.flatten(), rhsPair.flatten(),
			solver.getResultOperator()),Messages.get("Przeniesienie wyrażeń na lewą stronę")));

		// The right side is subtracted as a whole. Afterwards the right pair holds only a zero
		// rest, so later tests see a zero constant rather than an absent one.
		lhsPair.setExpression(new CompositeExpression(
				lhsPair.getExpression().clone(), Operator.Addition));
		// we negate the right side
		((CompositeExpression) lhsPair.getExpression())
				.addTerm(CompositeExpression.negated(rhsPair.getExpression()));
		// trivialise the right side to zero
		rhsPair.setExpression(new FractionExpression(0L));
		// trivialise the parts to zero
		rhsPair.setSumLeft(null);
		rhsPair.setSumRight(null);
		rhsPair.setRest(new FractionExpression(0L));
		// add reduction step if needed
		if (redundant) {
			// add the current state to the list
			steps.addItem(new MathLine(solver.getStepBuilder().relate(
				lhsPair.flatten(), rhsPair.flatten(),
				solver.getResultOperator()), Messages.get("Redukcja wyrazów podobnych")));
		}
		// simplify/reduce expression if necessary
		lhsPair.simplifyExpression();
		lhsPair.sortTerms();
		// rebuild the left side
		lhsPair.recompute(false);
	}
	
	/**
	 * Restricts result to domain.
	 *
	 * Task: To extract valid solutions from the ones found by solving and present any alternative
	 * resolutions if the solutions are out of range or give no valid solutions with in the range.
	 * Technique: Validates solutions against the parameter set.  Valid solutions and/or empty
	 * <code>{@link SolutionSet}</code>s are added to the step list.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param pattern an expression used for labelling solution sets
	 */
	private void restrictToDomain(EquationSolver solver, LineList steps, MathNode pattern) {
		// Restriction is needed only with parameters that are not all reals. A single value inside
		// them is accepted unchanged.
		if (solver.hasDisplayableSolution() && solver.getParameters() != null
				&& !solver.getParameters().isAllReals()) {
			// a single solution within the assumptions needs no restriction
			if (solver.hasSolution() 
					&& solver.getParameters().contains(solver.getSimplified())) {
				return;
			}
			else if (solver.hasSolution() || (solver.hasAlternative() 
					&& solver.getAlternative().hasPointsOnly())) {
				// choice0 collects the rejected candidates and choice1 the accepted ones.
				SolutionSet solver2 = null;
				// list of solutions to end up with
				ArrayList<MathNode> composite, choice0 = new ArrayList<MathNode>(),
						choice1 = new ArrayList<MathNode>();
				// assemble a list of candidate solutions to choose from
				if (solver.hasSolution()) { 
					// create a one-element list
					composite = new ArrayList<MathNode>();
					composite.add(solver.getSimplified());
				}
				else {
					// retrieve the list
					composite = solver.getAlternative().getPoints();
				}
				// cycle through each solution to check if in range
				for (MathNode expr : composite) {	
					// validate expression
					if (!solver.getParameters().contains(expr)) {
						// reject if not
						choice0.add(expr);
					}
					else {
						// save in positive list
						choice1.add(expr);
					}
				}
				// With no rejected values the result stays exactly as found.
				if (choice0.size() == 0) {
					// all solutions are valid
					return;
				}
				else if (choice1.size() == 0) {
					// return a result with the the appropriate message
					solver.setSimplified(new Symbol("sl", new String[]{Messages.get("Brak rozwiązań")}));
					steps.getItem(steps.size() - 1).setAltLabel(Messages.get("Żadne rozwiązanie nie spełnia przyjętych założeń"));
					steps.addItem(new MathLine(solver.getSimplified().toStrings(), 0, 1));
					solver2 = SolutionSet.emptySet();
					solver.setAlternative(solver2);
					steps.addItem(new MathLine(solver.getAlternative().toTokensWith(pattern.toStrings())));
				}
				else {
					// A single survivor replaces the set with a plain value, so hasAlternative no
					// longer holds.
					if (choice1.size() == 1) {
						// return a result with the correct solution
						// from now on there'll be no alternative solution set
						solver.setAlternative(null);
						solver.setSimplified(choice1.get(0));
						steps.addItem(new MathLine(solver.getStepBuilder().appendValue(pattern.toStrings(), 
								solver.getSimplified()), null, true));
					}
					else {
						// create a list of solutions
						solver2 = new SolutionSet();
						solver2.setPoints(choice1);
						solver.setAlternative(solver2);
						steps.addItem(new MathLine(solver2.toTokensWith(pattern.toStrings())));
					}
					// return a result with the correctly restricted solution
					steps.getItem(steps.size() - 1).setAltLabel(Messages.get("Rozwiązania spełniające przyjęte założenia"));
				}
			}
			else if (solver.hasAlternative() && !solver.getAlternative().hasPointsOnly()) {
				// intersect the solution intervals with the assumptions
				SolutionSet solutionSet = solver.getAlternative();
				// Interval results are intersected with the assumptions. An empty or null
				// intersection becomes an explicit empty set, and an unchanged one gets no label.
				SolutionSet restricted = solutionSet.intersect(solver.getParameters());
				String label;
				if (restricted != null && !restricted.isEmpty()) {
					if (restricted.equals(solutionSet)) {
						label = "";
					}
					else {
						label = Messages.get("Rozwiązanie musi zostać ograniczone na podstawie przyjętych założeń");
						solutionSet = restricted;
					}
				}
				else {
					label = Messages.get("Rozwiązanie nie spełnia przyjętych założeń");
					restricted = SolutionSet.emptySet();
					solutionSet = restricted;
				}
				steps.addItem(new MathLine(solutionSet.toTokensWith(pattern.toStrings())));
				steps.getItem(steps.size() - 1).setAltLabel(label);
				solver.setAlternative(solutionSet);
			}
		}
	}
	
	/**
	 * Examines a quadratic coefficient that contains the parameter.
	 *
	 * Task: To solve quadratic equations where the quadratic coefficient depends on a parameter.
	 * Technique: Finds the values of the parameter for which the quadratic coefficient is zero.
	 * For each of them the degenerate equation is solved: every number, no number or a linear
	 * equation.  For the remaining values the equation is quadratic and is passed back.
 	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param parametricSteps a list for steps of the parametric solution
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 * @param parameter the name of the parameter
	 * @param var the <code>{@link Symbol}</code> of the parameter
	 * @param var2 the squared variable
	 * @param x the variable
	 * @return the parameter values excluded from the quadratic case, or <code>null</code>
	 */
	private SolutionSet solveParametricSquare(EquationSolver solver, LineList steps, LineList parametricSteps, 
			ExpressionPair lhsPair, ExpressionPair rhsPair, String parameter, MathNode var, Symbol var2, Symbol x) {
		
		// The sub-solver treats the parameter as its unknown, so the quadratic coefficient = 0 is
		// solved for the parameter.
		ArgumentSlot argument = new ArgumentSlot();
		// set up the restriction pattern
		argument.setTokens(new String[] {parameter});
		steps.addItem(new MathLine(solver.getStepBuilder().relate(
			lhsPair.flatten(), rhsPair.flatten(), 
			solver.getResultOperator()), String.format(Messages.get("Współczynnik kwadratowy zawiera parametr. " +
					"Badamy dla jakich wartości parametru %s współczynnik ten przyjmuje wartość 0 (równanie jest wtedy liniowe)"), 
					parameter) ,true));
		// solve quadratic coefficient = 0 for the parameter
		EquationSolver es2 = new EquationSolver(lhsPair.getSumLeft(), 
				new FractionExpression(0L), Relation.Equal);
		// The quadratic coefficient is set equal to zero and solved for the parameter. Block 1 of
		// the result is the step list that is appended.
		es2.setVariables(argument);
		ArrayList<LineList> blocks = es2.buildSolution();
		steps.appendList(blocks.get(1));
		
		if (es2.hasDisplayableSolution()) {
			// Intervals of parameter values cannot be enumerated case by case, so only point
			// results go on.
			if (es2.hasAlternative() && !es2.getAlternative().hasPointsOnly()) {
				solver.addFailure(steps, parametricSteps);
				return null;
			}
			
			// flags for the terms left when the quadratic coefficient is zero
			boolean alwaysZero, noZero;
			// define solution options
			ArrayList<MathNode> choice0 = new ArrayList<MathNode>(),
					choice1 = new ArrayList<MathNode>(),
					choice2 = new ArrayList<MathNode>(),
					composite = new ArrayList<MathNode>();

			// The classification reads only the current left-side parts, not the individual value.
			// Every point therefore lands in the same list.
			if (es2.hasAlternative()) {
				// cycle through extracted parameter values
				for (MathNode expr : (ArrayList<MathNode>) es2.getAlternative().getPoints()) {
					// neither a linear nor a constant term remains
					alwaysZero = (lhsPair.getSumRight() == null
							|| lhsPair.getSumRight().isZero())
							&& (lhsPair.getRest() == null
							|| lhsPair.getRest().isZero());
					// check coefficients of the terms
					if (!alwaysZero) {						
						// The linear coefficient alone decides between choice2 (a linear equation
						// remains to solve) and choice1 (only a constant remains, so there are no
						// solutions). choice0 holds values where nothing but simple terms remains,
						// so every real number solves the equation.
						noZero = (lhsPair.getSumRight() != null
								&& !lhsPair.getSumRight().isZero());
						if (noZero) {
							choice2.add(expr);
						}
						else {
							choice1.add(expr);
						}
					}
					else {
						choice0.add(expr);
					}
					composite.add(expr);					
				}
			}
			else {
				// A single parameter value is classified exactly like each point of a set.
				MathNode expr = es2.getSimplified(); 
				boolean alwaysZero1 = (lhsPair.getSumRight() == null
						|| lhsPair.getSumRight().isZero())
						&& (lhsPair.getRest() == null
						|| lhsPair.getRest().isZero());
				// check coefficients of the terms
				if (!alwaysZero1) {
					boolean noZero1 = (lhsPair.getSumRight() != null
							&& !lhsPair.getSumRight().isZero());
					if (noZero1) {
						choice2.add(expr);
					}
					else {
						choice1.add(expr);
					}
				}
				else {
					choice0.add(expr);
				}
				composite.add(expr);
			}

			// number of the next case
			int block0;

			// block0 numbers the cases shown: the all-reals case, if present, is 1, and later
			// cases count on from there.
			if (choice0.size() > 0) {
				String[] strs = solver.getStepBuilder().joinSeries("1) " + Messages.get("Dla "), SolutionSet.unionSymbol,
						Relation.Equal, var, choice0);
				// Real numbers
				steps.addItem(new MathLine(strs, Messages.get("Obie strony równania są równe 0, więc równanie jest spełnione przez każdą liczbę rzeczywistą")));
				String[] strs2 = solver.getStepBuilder().joinSeries(Messages.get("Dla "), SolutionSet.unionSymbol,
						Relation.Equal, var, choice0);
				// add unbounded solution for the current equation
				parametricSteps.addItem(new MathLine(strs2, Messages.get("Nieskończenie wiele rozwiązań")));

				// Depth is raised on both lists around the result line so that it nests under its
				// case heading. Each increment is matched before the next case.
				steps.incrementDepth();
				// finish with result for all acceptable x-values
				SolutionSet solver2 = SolutionSet.unbounded();
				steps.addItem(new MathLine(solver2.toTokensWith(x.toStrings())));
				parametricSteps.incrementDepth();
				parametricSteps.addItem(new MathLine(solver2.toTokensWith(x.toStrings())));
				parametricSteps.decrementDepth();
				steps.decrementDepth();
				block0 = 2;
			}
			else {
				block0 = 1;
			}
			if (choice1.size() > 0) {
				String[] strs = solver.getStepBuilder().joinSeries(block0 + ") " + Messages.get("Dla "), SolutionSet.unionSymbol,
						Relation.Equal, var, choice1);
				// No solutions
				steps.addItem(new MathLine(strs, Messages.get("Lewa strona równania jest różna od 0, a prawa jest równa 0, więc równanie nie ma rozwiązań")));
				String[] strs2 = solver.getStepBuilder().joinSeries(Messages.get("Dla "), 
						SolutionSet.unionSymbol, Relation.Equal, var, choice1);
				// add empty solution for the current equation
				parametricSteps.addItem(new MathLine(strs2, Messages.get("Brak rozwiązań")));

				// finish with result for all acceptable x-values
				steps.incrementDepth();
				SolutionSet solver2 = SolutionSet.emptySet();
				steps.addItem(new MathLine(solver2.toTokensWith(x.toStrings())));
				parametricSteps.incrementDepth();
				parametricSteps.addItem(new MathLine(solver2.toTokensWith(x.toStrings())));
				parametricSteps.decrementDepth();	
				steps.decrementDepth();

				// block0 moves on only when this case was shown, so the numbers stay consecutive.
				block0++;
			}
			if (choice2.size() > 0) {
				for (MathNode expr : choice2) {
					String[] strs = solver.getStepBuilder().prependLabel(block0 + ") " + Messages.get("Dla "),
						solver.getStepBuilder().relate(var.toStrings(), expr.toStrings(),
						Relation.Equal));
					steps.addItem(new MathLine(strs));
					strs = solver.getStepBuilder().prependLabel(Messages.get("Dla "),
						solver.getStepBuilder().relate(var.toStrings(), expr.toStrings(), Relation.Equal));					
					parametricSteps.addItem(new MathLine(strs));
					steps.incrementDepth();
					
					steps.addItem(new MathLine(solver.getStepBuilder().relate(lhsPair.flatten(), rhsPair.flatten(), 
							solver.getResultOperator()), String.format(Messages.get("Podstawiamy liczbę zamiast %s"),
							parameter), true));
					
					// substitute the parameter value and solve the remaining equation
					MathNode originalSum = lhsPair.getExpression().clone();
					// The parameter value is substituted into a clone of the left side, so later
					// values and the quadratic case still see the parameter.
					originalSum = originalSum.substitute(parameter, expr);
					// The right side is zero here, because the terms have already been moved to
					// the left.
					EquationSolver es3 = new EquationSolver(originalSum, new FractionExpression(0L), Relation.Equal);
					blocks = es3.buildSolution();
					steps.appendList(blocks.get(1));
					
					parametricSteps.incrementDepth();
					if (es3.hasDisplayableSolution()) {
						// get solution text
						steps.addItem(new MathLine(es3.solutionText()));

						// The parametric heading added above is labelled after solving, according
						// to whether one value, all reals or nothing came out.
						if (es3.hasSolution()) {
							// add a label
							parametricSteps.getItem(parametricSteps.size() - 1).setLabel(Messages.get("Jedno rozwiązanie"));
						}
						else if (es3.hasAlternative() && es3.getAlternative().isAllReals()) {
							// add the unbounded solution set
							parametricSteps.getItem(parametricSteps.size() - 1).setLabel(Messages.get("Nieskończenie wiele rozwiązań"));
						}
						parametricSteps.addItem(new MathLine(es3.solutionText()));
					}
					else {
						// create an empty set
						SolutionSet solver2 = SolutionSet.emptySet();
						// add empty set to main list
						steps.addItem(new MathLine(solver2.toTokensWith(x.toStrings())));
						// add empty solution for the current equation
						parametricSteps.getItem(parametricSteps.size() - 1).setLabel(Messages.get("Brak rozwiązań"));
						parametricSteps.addItem(new MathLine(solver2.toTokensWith(x.toStrings())));
					}
					parametricSteps.decrementDepth();
					// close recursion block
					steps.decrementDepth();																													
					// The overall result becomes a set marker once any substituted case has been
					// solved.
					solver.setSimplified(new Symbol("sl", new String[] {Messages.get("Zbiór")}));
					block0++;
				}
			}
			// The returned set lists the excluded parameter values. The caller uses it as the
			// constraint for the quadratic case. The depth raised here is left open and is closed
			// by the final decrementDepth in solveWithParameter.
			if (composite.size() > 0) {
				// finish with quadratic for remaining values
				SolutionSet solver2 = SolutionSet.fromPoints(composite);
				String[] strs = solver.getStepBuilder().joinSeries(block0 + ") " + Messages.get("Dla "), 
							SolutionSet.intersectSymbol, Relation.NotEqual, var, composite);
				steps.addItem(new MathLine(strs));
				// initiate new recursion block
				steps.incrementDepth();
				// show the original equation
				steps.addItem(new MathLine(solver.getStepBuilder().relate(lhsPair.flatten(), rhsPair.flatten(),
						solver.getResultOperator()), Messages.get("Równanie kwadratowe. ")
						+ Messages.get("Obliczenie delty i miejsc zerowych"), true));
				// pass back to the main routine to solve the quadratic
				return solver2;
			}
		}
		else {
			// When the coefficient = 0 has no displayable solution, the coefficient is labelled as
			// non-zero and null is returned, meaning there are no excluded values.
			steps.getItem(steps.size() - 1).setLabel(Messages.get("Współczynnik kwadratowy jest różny od zera."));
		}
		return null;
	}
	
	/**
	 * Checks if the equation has the product of factors form.
	 *
	 * Task: To check for the immediate application of the zero product property
	 * for solving an equation between a product of factors and zero.
	 * Technique: Splits the product into linear factors and numeric factors, moves the
	 * product to the left side if needed, divides by the numeric factors and dispatches
	 * the work to the product or square solving methods.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param parametricSteps a list for steps of the parametric solution
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 * @param var the squared variable
	 * @param x the variable
	 * @return <code>true</code> if the equation was solved, <code>false</code> otherwise
	 */
	private boolean tryProductForm(EquationSolver solver, LineList steps, LineList parametricSteps, 
			ExpressionPair lhsPair, ExpressionPair rhsPair, Symbol var, Symbol x) {
		
		// checkPair is the side holding the product. It is the right side only when the left side
		// is simple, and that case is later swapped so the product ends up on the left.
		ExpressionPair checkPair = lhsPair;
		boolean negativeProduct = false;
		
		if ((rhsPair.getExpression() instanceof CompositeExpression) 
			&& (((CompositeExpression) rhsPair.getExpression()).getOperator() == Operator.Multiplication) 
			&& lhsPair.getExpression().isZero()) {
			
			// the product is on the right side
			checkPair = rhsPair;
			negativeProduct = true;
		}
		else if (lhsPair.getExpression() instanceof CompositeExpression 
			&& ((CompositeExpression) lhsPair.getExpression()).getOperator() == Operator.Multiplication 
			&& rhsPair.getExpression().isZero()) {
			// allow expressions with the left side being a product
		}
		else {
			return false;
		}
			
		// split the product into its factors
		CompositeExpression testPower = (CompositeExpression) checkPair.getExpression().clone();
		// The clone is simplified shallowly so its top-level terms are the factors. The original
		// expression is not changed until the rewrite below.
		testPower.simplifyShallow();
		ArrayList<LinearForm> checkList = new ArrayList<LinearForm>();
		ArrayList<MathNode> precalculated = new ArrayList<MathNode>();
		boolean isSquare = false;
		boolean isNegative = false;
		MathNode currentTerm;
		
		for (int i = 0; i < testPower.getTermCount(); i++) {
			currentTerm = testPower.getTerm(i);
			// check for a trivial expression
			if (ExprUtils.isTrivialWrapper(currentTerm)) {
				return false;
			}
			// A term whose exponent is one, or which is a power, root, fraction or constant node,
			// is a candidate linear factor or a numeric factor.
			if (currentTerm.getFraction().isOne() 
				|| CompositeExpression.isPowerNode(currentTerm) 
				|| CompositeExpression.isRootNode(currentTerm)
				|| CompositeExpression.isFractionNode(currentTerm) 
				|| CompositeExpression.isConstantNode(currentTerm)) {
				// isNegative is set whenever a numeric factor was evaluated, whatever its sign. It
				// only forces the rewriting step below.
				if (currentTerm.isNumber()) {
					// evaluate the numeric factor
					currentTerm.reset();
					isNegative = true;
				}
				// A factor whose linear coefficient is simple counts as a constant. Its constant
				// term, if not simple, joins the numeric factors to divide by.
				if (ExprUtils.matchesVariable(currentTerm, "x", new Fraction(1L))) {
					LinearForm calcForm = new LinearForm(currentTerm, x);
					if (calcForm.getCoefficient() == null || calcForm.getCoefficient().isZero()) {
						// a constant factor
						if (calcForm.getConstantTerm() != null && !calcForm.getConstantTerm().isZero()) {
							precalculated.add(calcForm.getConstantTerm());
						}
					}	
					else {
						// store the linear form
						checkList.add(calcForm);
					}
				}
			}
			// check for a squared linear factor
			else if (MathUtils.nearlyEquals(currentTerm.getFraction().toDouble(), 2)
					 && CompositeExpression.isSquareOfVariable(currentTerm, x)) {
				// take the base of the square
				currentTerm.setRange(new Fraction(1L));
				// A squared factor is accepted only if its base is linear in the variable. The
				// base then goes into the list twice so that two equal linear forms describe the
				// square.
				if (!ExprUtils.matchesVariable(currentTerm, "x", new Fraction(1L))) {
					return false;
				}
				if (currentTerm.isNumber()) {
					// evaluate the numeric factor
					currentTerm.reset();
					isNegative = true;
				}
				// add once
				checkList.add(new LinearForm(currentTerm, x));
				// add twice
				checkList.add(new LinearForm(currentTerm, x));
				// isSquare marks that the equal pair came from an explicit square, so the product
				// is not reported again as a newly merged square.
				isSquare = true;
			}
			else {
				// there is a factor not matching the requirements
				return false;	
			}
		}
		
		// Exactly two linear factors are required. For example x(x-1)(x+1) is rejected and left to
		// the general path.
		if (checkList.size() != 2) {
			// not exactly two linear factors
			return false;
		}
		// move the product to the left side
		if (negativeProduct) {
			// interchange sides
			swapSides(solver, steps, lhsPair, rhsPair);
		}
		// compare the linear forms
		boolean sameForm; 
		
		// Equal forms that came from two separate factors are merged into a square. Equal forms
		// that came from an explicit square are already one.
		if (checkList.get(0).equals(checkList.get(1))) {
			// a squared factor already forms the square
			sameForm = !isSquare;
		}
		// look for proportional forms
		else if (checkList.get(0).isProportionalTo(checkList.get(1))) {
			// factor out the coefficients so both forms become equal
			if (!MathUtils.nearlyEquals(checkList.get(0).getCoefficient().getValue(), 1)) {
				// Proportional forms are scaled to coefficient 1. For (2x - 4)(x - 2) the 2 joins
				// the numeric factors and 2x - 4 becomes x - 2, so both forms are equal. The
				// constant is rebuilt as the negated root.
				precalculated.add(checkList.get(0).getCoefficient());
				checkList.get(0).setConstant(CompositeExpression
						.negated(checkList.get(0).getRoot()));
				checkList.get(0).setCoefficient(new FractionExpression(1L));
				checkList.get(0).combine();
			}
			if (!MathUtils.nearlyEquals(checkList.get(1).getCoefficient().getValue(), 1)) {
				precalculated.add(checkList.get(1).getCoefficient());
				checkList.get(1).setConstant(CompositeExpression
						.negated(checkList.get(1).getRoot()));
				checkList.get(1).setCoefficient(new FractionExpression(1L));
				checkList.get(1).combine();
			}
			sameForm = true;
		}
		else {
			sameForm = false;
		}
		
		// collect the pre-calculated numbers
		CompositeExpression factorExpression = null;
		
		// All numeric factors are gathered into one product, which is both shown in the rewritten
		// expression and used as the divisor.
		for (MathNode expr : precalculated) {
			if (factorExpression == null) {
				factorExpression = new CompositeExpression(expr, Operator.Multiplication);
			}
			else {
				factorExpression.addTerm(expr);
			}
		}
		
		// rewrite the product when numbers were evaluated or factors merged
		if (isNegative || sameForm || 
				(factorExpression != null && factorExpression.isNumber())) {
			
			// make operation explicit
			steps.addItem(new MathLine(solver.getStepBuilder()
				.relate(lhsPair.flatten(), rhsPair.flatten(), solver.getResultOperator()), 
				Messages.get("Wykonanie działań")));
			
			// The rewritten product takes its base from the first form. With equal forms the base
			// is squared on a clone so the stored form stays linear.
			MathNode commonTerm = checkList.get(0).getBase();
			// equal forms are written as a square
			if (sameForm || isSquare) {
				// only change when needed
				commonTerm = commonTerm.clone();
				commonTerm.setRange(new Fraction(2L));
			}
			
			CompositeExpression commonForm;
			if (factorExpression != null) {
				factorExpression.reset();
				commonForm = new CompositeExpression(
						factorExpression, Operator.Multiplication);
				commonForm.addTerm(commonTerm);
			}
			else {
				commonForm = new CompositeExpression(
						commonTerm, Operator.Multiplication);
			}
			// add distinct factor if one exists
			if (!sameForm && !isSquare) {
				// The second factor is appended only when the forms differ.
				commonForm.addTerm(checkList.get(1).getBase());
			}
			// swap in the new expression
			lhsPair.setExpression(commonForm);
		}				

		if (factorExpression != null) {			
			// Division happens only when the numeric product is not 1. For an inequality a
			// negative product flips the operator after the division step is shown.
			double cSum = factorExpression.getValue();
			// divide by the numeric factors unless they equal one
			if (!MathUtils.nearlyEquals(cSum,1)) {
				String amp = "";
				boolean negate = false;
				
				if (solver.getResultOperator() != Relation.Equal) {
					if (MathUtils.less(cSum,0)) {
						amp = Messages.get(". Dzielenie przez liczbę ujemną, " 
									+ "a więc zmiana znaku nierówności");
						negate = true;
					}
				}
				// adds step for straight divide by the factors
				steps.addItem(new MathLine(solver.getStepBuilder().buildStep(
					lhsPair.getExpression(), rhsPair.getExpression(), solver.getResultOperator(),
					factorExpression, Operator.Division
				), Messages.get("Dzielenie w celu ułatwienia rachunków") + amp));
				
				// After division the numeric factors are dropped and the product is rebuilt from
				// the linear forms alone.
				MathNode commonTerm = checkList.get(0).getBase();
				// equal forms are written as a square
				if (sameForm || isSquare) {
					// only change when needed
					commonTerm = commonTerm.clone();
					commonTerm.setRange(new Fraction(2L));
				}

				// merge to a common form					
				CompositeExpression commonForm = new CompositeExpression(
						commonTerm, Operator.Multiplication);
				// add if distinct
				if (!sameForm && !isSquare) {
					commonForm.addTerm(checkList.get(1).getBase());
				}
				lhsPair.setExpression(commonForm);
				// negate operator when required
				solver.setResultOperator(negate ? solver.invertOperator(
						solver.getResultOperator()) : solver.getResultOperator());
			}
		}
		
		// solve accordingly
		if (sameForm || isSquare) {
			// An equal or squared pair is solved from one linear form, because both roots are the
			// same.
			solveSquareZero(solver, steps, parametricSteps, 
					lhsPair, rhsPair, var, x, checkList.get(0));
		}
		else {
			solveProductOfFactors(solver, steps, parametricSteps,
					lhsPair, rhsPair, var, x, checkList.get(0), checkList.get(1));
		}
		
		return true;
	}
	
	/**
	 * Checks if the equation has a perfect square form.
	 *
	 * Task: To check for an equation between the square of a linear sum and zero.
	 * Technique: If the base of the square is linear, dispatches the work
	 * to another private <code>QuadraticSteps</code> method.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param parametricSteps a list for steps of the parametric solution
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 * @param var the squared variable
	 * @param x the variable
	 * @return <code>true</code> if the equation was solved, <code>false</code> otherwise
	 */
	private boolean trySquareOfSum(EquationSolver solver, LineList steps, LineList parametricSteps, 
			ExpressionPair lhsPair, ExpressionPair rhsPair, Symbol var, Symbol x) {
		
		ExpressionPair checkPair = lhsPair;
		boolean onRightSide = false;
		
		// A fraction of 2 on a sum marks the square of that sum. The square is accepted on the
		// right only when the left side is simple, and it is then swapped to the left.
		if ((rhsPair.getExpression() instanceof CompositeExpression) 
			&& (((CompositeExpression) rhsPair.getExpression()).getOperator() == Operator.Addition) 
			&& MathUtils.nearlyEquals(rhsPair.getExpression().getFraction().toDouble(), 2)
			&& lhsPair.getExpression().isZero()) {
			
			// the square is on the right side
			checkPair = rhsPair;
			onRightSide = true;
		}
		else if (lhsPair.getExpression() instanceof CompositeExpression 
			&& ((CompositeExpression) lhsPair.getExpression()).getOperator() == Operator.Addition 
			&& MathUtils.nearlyEquals(lhsPair.getExpression().getFraction().toDouble(), 2)
			&& rhsPair.getExpression().isZero()) {
			// leave left side as it is
		}
		else {
			// neither side is of the form (x+a)<sup>2</sup>
			return false;
		}
		
		// take the base of the square
		CompositeExpression expr = (CompositeExpression) checkPair.getExpression().clone();
		// The exponent is set to 1 on a clone to get the base of the square. The side itself is
		// not changed here.
		expr.setRange(new Fraction(1L));

		boolean isNumber = false;
		if (expr.isNumber()) {
			// evaluate the numeric parts
			expr.reset();
			isNumber = true;
		}
		
		// The base must be linear in the variable with a non-simple coefficient. A base without an
		// x term is not a square of a linear sum.
		if (ExprUtils.matchesVariable(expr, "x", new Fraction(1L))) {
			LinearForm calcForm = new LinearForm(expr.clone(), x);
			
			if (calcForm.getCoefficient() == null || calcForm.getCoefficient().isZero()) {
				// the base has no linear term
				return false;
			}
			// move the square to the left side
			if (onRightSide) {
				// interchange sides
				swapSides(solver, steps, lhsPair, rhsPair);
			}
			
			// When numeric parts were evaluated, the square is rebuilt from the evaluated base so
			// the displayed expression matches the form that is solved.
			if (isNumber) {
				// show the evaluated square
				steps.addItem(new MathLine(solver.getStepBuilder().relate(
						lhsPair.flatten(), rhsPair.flatten(), solver.getResultOperator()), 
						Messages.get("Wykonanie działań")));
				expr.setRange(new Fraction(2L));
				lhsPair.setExpression(expr);
			}
			
			// calcForm was built from a clone, so squaring expr for display does not change the
			// form being solved.
			solveSquareZero(solver, steps, parametricSteps, lhsPair, rhsPair, var, x, calcForm);
			return true;
		}
		return false;
	}
	
	/**
	 * Solves a quadratic equation with a parametric argument.
	 *
	 * Task: To perform solving operations for situations where a parameter appears in an equation.
	 * Technique: Examines a parametric quadratic coefficient first.  If the discriminant depends
	 * on the parameter, the cases of a zero, positive and negative discriminant are solved for the
	 * parameter, giving one, two or no solutions.  Otherwise the equation is solved by the discriminant.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param parametricSteps a list for steps of the parametric solution
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 * @param parameter the name of the parameter
	 * @param var the <code>{@link Symbol}</code> of the parameter
	 * @param var2 the squared variable
 	 * @param x the variable
	 */
	private void solveWithParameter(EquationSolver solver, LineList steps, LineList parametricSteps,
			ExpressionPair lhsPair, ExpressionPair rhsPair, String parameter, MathNode var, Symbol var2,
			Symbol x) {
		
		// build argument restrictions
		ArgumentSlot argument = new ArgumentSlot();
		// The sub-solvers treat the parameter as their variable through this slot.
		argument.setTokens(new String[] {parameter});

		SolutionSet solutionSet;
		// check coefficient of squared term
		if (ExprUtils.containsVariable(lhsPair.getSumLeft(), parameter)) {
			// solve using parametric quadratic term
			solutionSet = solveParametricSquare(solver, steps, parametricSteps, 
					lhsPair, rhsPair, parameter, var, var2, x);
		}
		else {
			steps.addItem(new MathLine(solver.getStepBuilder().relate(lhsPair.flatten(), rhsPair.flatten(), solver.getResultOperator()),
					Messages.get("Obliczenie delty i miejsc zerowych")));
			solutionSet = null;
		}
		
		// solutionSet holds the parameter values that remain in the quadratic case, or null. It
		// becomes the function's constraints and the parameter set of every sub-solver, so the
		// discriminant cases are solved only inside it.
		QuadraticFunction function = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
		function.getFormatter().setVariable(solver.getVariables());
		function.setConstraints(solutionSet);
		function.setCoefficientA(lhsPair.getSumLeft());
		function.setCoefficientB(lhsPair.getSumRight() == null
				? new FractionExpression(0L) : lhsPair.getSumRight());
		function.setCoefficientC(lhsPair.getRest() == null 
				? new FractionExpression(0L) : lhsPair.getRest());

		// case based on discriminant's value
		MathNode discriminant = function.getDiscriminant();
		// The discriminant is evaluated before the containsVariable test, so a parameter that
		// cancels out does not trigger the case analysis.
		discriminant.reset();
	
		// The three-case analysis happens only when the discriminant still contains the parameter
		// after evaluation. Otherwise the equation is solved directly by the discriminant, with
		// any excluded parameter values shown as a heading.
		if (ExprUtils.containsVariable(discriminant, parameter)) {
			// insert line for the discriminant in place
			steps.insertList(function.getInputSheet(EquationVariable.Discriminant.ordinal()), -1);
			steps.getItem(steps.size() - 1).setLabel(String.format(Messages.get("Możliwe są 3 przypadki. Badamy dla jakich wartości par" +
					"ametru %s delta przyjmuje wartość 0 (jedno rozwiązanie) oraz dla jakich jest większa od 0 (dwa rozwiązania) "
					+ "a dla jakich mniejsza od 0 (brak rozwiązań)."), parameter));
			
			// create new problem for discriminant = 0
			FractionExpression zero = new FractionExpression(0L);
			EquationSolver es = new EquationSolver(discriminant, zero, Relation.Equal);
			// This pair is built and not kept, so the line has no effect on discriminant or es.
			new ExpressionPair(discriminant, var2, x);
			// set the parameter restrictions
			es.setVariables(argument);
			es.setParameters(solutionSet);
			ArrayList<LineList> blocks = es.buildSolution();
			steps.appendList(blocks.get(1));

			// If discriminant = 0 cannot be solved for the parameter, only the parametric list
			// records the failure. When there is a parameter restriction it is nested under that
			// restriction, so the depth is raised and lowered around the failure.
			if (es.isUnsolvable()) {
				if (solutionSet != null) {
					String[] strs = solver.getStepBuilder().prependLabel(Messages.get("Dla "),
							solutionSet.toTokensWith(argument.getTokens()));
					parametricSteps.addItem(new MathLine(strs));
					parametricSteps.incrementDepth();
				}
				solver.addFailure(null, parametricSteps);
				if (solutionSet != null) {
					parametricSteps.decrementDepth();
				}
				return;
			}

			// new problem for discriminant > 0
			EquationSolver es2 = new EquationSolver(discriminant, zero, Relation.GreaterThan);
			// The positive case is solved before the first case is printed, because its result
			// line is shown together with the zero case.
			es2.setVariables(argument);
			es2.setParameters(solutionSet);
			ArrayList<LineList> blocks2 = es2.buildSolution();

			// The line taken from the positive-case solution goes directly after the zero-case
			// working. It is added only when the zero case itself produced something displayable.
			if (es.hasDisplayableSolution()) {
				Answerable result = solver.findResult(blocks2.get(1));
				if (result != null) {
					steps.addItem(new MathLine(result));
				}
			}
			
			// start first case
			String[] strs = solver.getStepBuilder().prependLabel("1) " + Messages.get("Jeżeli "), function
					.getFormatter().compareWithFraction(EquationVariable.Discriminant.ordinal(), zero, Relation.Equal));
			steps.addItem(new MathLine(strs));
			// open recursion block
			steps.incrementDepth();				

			// set when the first case does not occur
			boolean firstCaseSkipped;
			// The first case applies: discriminant = 0 has parameter values. The single-root
			// formula is added, and the parametric list gets either one line for all those values
			// or one substituted root per value.
			if (es.hasDisplayableSolution()) {
				steps.addItem(new MathLine(es.solutionText(),
						Messages.get("Dla tego przypadku istnieje dokładnie jedno rozwiązanie")));
				
				// formulas for the single real root
				EquationVariable eq = EquationVariable.Root0;
				// The root formula is computed from the coefficients before its calculation lines
				// are requested.
				function.computeRootsFromCoefficients(eq);
				steps.insertList(function.getCalculations(eq.ordinal()), 0);
				
				// Here the zero-case result is neither a single value nor a set of points, so the
				// root is listed once for the whole result text.
				if (!es.hasSolution() && (!es.hasAlternative() || !es.getAlternative().hasPointsOnly())) {
					String[] strs2 = solver.getStepBuilder().prependLabel(
						Messages.get("Dla "), es.solutionText());
					parametricSteps.addItem(new MathLine(strs2, Messages.get("Jedno rozwiązanie")));
					parametricSteps.incrementDepth();
					parametricSteps.addItem(new MathLine(solver.getStepBuilder().equate(x.toStrings(), function.getRoot1().toStrings())));		
					parametricSteps.decrementDepth();
				}
				else {
					MathNode val = function.getRoot1();
					// the root depends on the parameter
					if (ExprUtils.containsVariable(val, parameter)) {
						ArrayList<MathNode> equalRoots;
						// The parameter values are collected into one list whether they came back
						// as a single value or as points.
						if (es.hasSolution()) {
							// create a one-element list
							equalRoots = new ArrayList<MathNode>();
							equalRoots.add(es.getSimplified());
						}
						else {
							// retrieve the list
							equalRoots = es.getAlternative().getPoints();
						}
						steps.getItem(steps.size() - 1).setLabel(String.format(
							Messages.get("Podstawiamy liczby zamiast %s"), parameter));

						for (MathNode expr : equalRoots) {							
							String[] strs2 = solver.getStepBuilder().prependLabel(
								Messages.get("Dla "), solver.getStepBuilder().relate(var.toStrings(), expr.toStrings(),
								Relation.Equal));
							steps.addItem(new MathLine(strs2, null, true));
							parametricSteps.addItem(new MathLine(strs2, Messages.get("Jedno rozwiązanie"),true));
							steps.incrementDepth();
							// substitute the parameter value into the root
							MathNode subResult = val.clone();
							// Each parameter value is substituted into a clone, so val keeps the
							// parameter for the next iteration. The root is shown once substituted
							// and once evaluated.
							subResult = subResult.substitute(parameter, expr);
							steps.addItem(new MathLine(solver.getStepBuilder().equate(x.toStrings(), subResult.toStrings())));
							subResult.reset();
							steps.addItem(new MathLine(solver.getStepBuilder().equate(x.toStrings(), subResult.toStrings())));
							parametricSteps.incrementDepth();
							parametricSteps.addItem(new MathLine(solver.getStepBuilder().equate(x.toStrings(), subResult.toStrings())));
							parametricSteps.decrementDepth();								
							steps.decrementDepth();
						}
					}
					else {
						String[] strs2 = solver.getStepBuilder().prependLabel(
							Messages.get("Dla "), es.solutionText());
						parametricSteps.addItem(new MathLine(strs2, Messages.get("Jedno rozwiązanie")));
						parametricSteps.incrementDepth();
						parametricSteps.addItem(new MathLine(solver.getStepBuilder().equate(x.toStrings(), function.getRoot1().toStrings())));		
						parametricSteps.decrementDepth();
					}
				}
				firstCaseSkipped = false;
			}
			else {
				// When discriminant = 0 has no displayable solution, only an empty alternative set
				// means the case does not occur. Anything else counts as a failure and ends the
				// method.
				if (!es.hasAlternative() || !es.getAlternative().isEmpty()) {
					solver.addFailure(steps, parametricSteps);
					return;
				}
				// case does not apply
				steps.addItem(new MathLine(es.solutionText(), Messages.get("Przypadek nie zachodzi")));
				firstCaseSkipped = true;
			}
			// done with first case
			steps.decrementDepth();
			
			// start second case
			strs = solver.getStepBuilder().prependLabel("2) " + Messages.get("Jeżeli "), function
					.getFormatter().compareWithFraction(EquationVariable.Discriminant.ordinal(), zero, Relation.GreaterThan));
			// The last line of the previous case is given order 1 before the next case heading is
			// added.
			steps.getItem(steps.size() - 1).setOrder(1);
			steps.addItem(new MathLine(strs));
			steps.incrementDepth();
			// When the first case was skipped, the positive case's full working is appended here,
			// because it was never shown earlier. Otherwise only the resulting condition is
			// repeated.
			if (firstCaseSkipped) {
				steps.appendList(blocks2.get(1));
			}
			// A displayable result with no result text is treated as a failure rather than as two
			// roots.
			if (es2.hasDisplayableSolution()) {
				String[] solution = es2.solutionText();
				if (solution != null) {
					// Reusing the last appended working line as the label carrier avoids repeating
					// the condition.
					if (firstCaseSkipped) {
						steps.getItem(steps.size() - 1).setLabel(Messages.get("Dla tego przypadku istnieją dwa rozwiązania"));
					}
					else {
						steps.addItem(new MathLine(solver.getStepBuilder().relate(
							discriminant.toStrings(), zero.toStrings(), Relation.GreaterThan)));
						steps.addItem(new MathLine(solution, Messages.get("Dla tego przypadku istnieją dwa rozwiązania")));
					}
					// formulas for two real roots
					EquationVariable eq1 = EquationVariable.Root1,
						eq2 = EquationVariable.Root2;
					// Both root formulas are computed before their calculation lists are inserted,
					// so the parametric list can read getRoot1 and getRoot2.
					function.computeRootsFromCoefficients(eq1);
					function.computeRootsFromCoefficients(eq2);
					steps.insertList(function.getCalculations(eq1.ordinal()), 0);
					steps.insertList(function.getCalculations(eq2.ordinal()), 0);
					
					strs = solver.getStepBuilder().prependLabel(Messages.get("Dla "), solution);
					parametricSteps.addItem(new MathLine(strs, Messages.get("Dwa rozwiązania")));
					parametricSteps.incrementDepth();
					parametricSteps.addItem(new MathLine(solver.getStepBuilder().equate(x.toStrings(), function.getRoot1().toStrings())));
					parametricSteps.addItem(new MathLine(solver.getStepBuilder().equate(x.toStrings(), function.getRoot2().toStrings())));
					parametricSteps.decrementDepth();
				}
				else {
					steps.addItem(new MathLine(solver.getStepBuilder().relate(
						discriminant.toStrings(), zero.toStrings(), Relation.GreaterThan)));
					solver.addFailure(steps, parametricSteps);
				}
			}
			else if (firstCaseSkipped) {
				steps.getItem(steps.size() - 1).setLabel(Messages.get("Przypadek nie zachodzi"));
			}
			else {
				steps.addItem(new MathLine(es2.solutionText(), Messages.get("Przypadek nie zachodzi")));
			}
			// close second case
			steps.decrementDepth();
		
			// new problem for discriminant < 0
			EquationSolver es3 = new EquationSolver(discriminant, zero, Relation.LessThan);
			es3.setVariables(argument);
			es3.setParameters(solutionSet);
			ArrayList<LineList> blocks3 = es3.buildSolution();

			// start third case
			strs = solver.getStepBuilder().prependLabel("3) " + Messages.get("Jeżeli "), function
					.getFormatter().compareWithFraction(
					EquationVariable.Discriminant.ordinal(), zero, Relation.LessThan));
			// The third case repeats the ordering and appending scheme of the second, with an
			// empty set as the result.
			steps.getItem(steps.size() - 1).setOrder(1);
			steps.addItem(new MathLine(strs));
			steps.incrementDepth();
			if (firstCaseSkipped) {
				steps.appendList(blocks3.get(1));
			}
			if (es3.hasDisplayableSolution()) {
				String[] solution = es3.solutionText();
				if (solution != null) {
					if (firstCaseSkipped) {
						steps.getItem(steps.size() - 1).setLabel(Messages.get("Dla tego przypadku nie ma rozwiązań"));
					}
					else {
						steps.addItem(new MathLine(solution, Messages.get("Dla tego przypadku nie ma rozwiązań")));
					}
					// a negative discriminant gives an empty set
					SolutionSet solutionSet2 = SolutionSet.emptySet();
					// A negative discriminant always gives the empty set, whatever the parameter
					// value.
					steps.addItem(new MathLine(solutionSet2.toTokensWith(x.toStrings())));
					strs = solver.getStepBuilder().prependLabel(Messages.get("Dla "), solution);
					parametricSteps.addItem(new MathLine(strs, Messages.get("Brak rozwiązań")));
					parametricSteps.incrementDepth();
					parametricSteps.addItem(new MathLine(solutionSet2.toTokensWith(x.toStrings())));
					parametricSteps.decrementDepth();
				}
				else {
					solver.addFailure(steps, parametricSteps);
				}
			}
			else if (firstCaseSkipped) {
				steps.getItem(steps.size() - 1).setLabel(Messages.get("Przypadek nie zachodzi"));
			}
			else {
				steps.addItem(new MathLine(es3.solutionText(), Messages.get("Przypadek nie zachodzi")));
			}
			steps.decrementDepth();
		}
		else {
			// This branch runs when the discriminant does not depend on the parameter. The
			// excluded values from the quadratic coefficient, if any, become a heading that nests
			// the single result.
			if (solutionSet != null) {
				String[] strs = solver.getStepBuilder().prependLabel(Messages.get("Dla "),
						solutionSet.toTokensWith(argument.getTokens()));
				parametricSteps.addItem(new MathLine(strs));
				parametricSteps.incrementDepth();
			}
			// build a display of the quadratic formula
			solveByDiscriminant(solver, steps, function, lhsPair, var2, x);
			// The parametric line copies the solver's result text after solveByDiscriminant has
			// set it. Only a single solution gets the one-solution label.
			String[] strs = solver.solutionText();
			if (strs != null) {
				parametricSteps.addItem(new MathLine(strs));
				if (solver.hasSolution()) {
					parametricSteps.getItem(parametricSteps.size() - 1)
							.setAltLabel(Messages.get("Jedno rozwiązanie"));
				}	
			}
			if (solutionSet != null) {
				parametricSteps.decrementDepth();
			}
		}
		// close recursion block
		steps.decrementDepth();
	}
	
	/**
	 * Divides the quadratic by the greatest common divisor of its coefficients.
	 *
	 * Task: To simplify a quadratic expression with integer coefficients.
	 * Technique: Computes the GCD of the coefficients and divides by it, negated when the
	 * leading coefficient is negative.
	 *
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps solution step list
	 * @param lhsPair an <code>{@link ExpressionPair}</code> for the left-hand side of the equation
	 * @param rhsPair an <code>{@link ExpressionPair}</code> of the right-hand side of the equation
	 */
	private void factorOutGcd(EquationSolver solver, LineList steps, ExpressionPair lhsPair, ExpressionPair rhsPair) {
		
		// The coefficients are truncated to long for the gcd. Callers reach this only with integer
		// values.
		double cA = lhsPair.getSumLeft().getValue(),
				cB = lhsPair.getSumRight() == null ?
						0 : lhsPair.getSumRight().getValue(),
				cC = lhsPair.getRest() == null ?
						0 : lhsPair.getRest().getValue();
							
		long factor = MathUtils.gcd(MathUtils.gcd(MathUtils.abs((long) cA), MathUtils.abs((long) cB)),
				MathUtils.abs((long) cC));
		
		// Nothing is shown when the gcd is 1.
		if (factor > 1) {
			MathNode expr = new FractionExpression(factor);
			boolean negative = false;
			boolean negate = false;
			String amp = "";
			
			// A negative leading coefficient makes the divisor negative too, so the result has a
			// positive a. For -4x^2 + 6x - 2 the gcd 2 becomes -2, giving 2x^2 - 3x + 1.
			if (MathUtils.less(cA, 0)) {
				expr = CompositeExpression.negated(expr);
				negative = true;
			}
			// dividing an inequality by a negative number changes its sign
			if (solver.getResultOperator() != Relation.Equal && negative) {
				amp = Messages.get(". Dzielenie przez liczbę ujemną, " 
							+ "a więc zmiana znaku nierówności");
				negate = true;
			}
			// adds step for straight division by common term
			steps.addItem(new MathLine(solver.getStepBuilder().buildStep(
					lhsPair.getExpression(), rhsPair.getExpression(), solver.getResultOperator(),
					expr, Operator.Division), Messages.get("Dzielenie w celu ułatwienia rachunków") + amp));

			// divide each coefficient
			if (lhsPair.getSumRight() == null) {
				// Absent parts become explicit zeros once division takes place.
				lhsPair.setSumRight(new FractionExpression(0L));
			}
			else {
				lhsPair.setSumRight(CompositeExpression.quotient(
						lhsPair.getSumRight(), expr.clone()));
				lhsPair.getSumRight().reset();
			}
			
			if (lhsPair.getRest() == null) {
				lhsPair.setRest(new FractionExpression(0L));
			}
			else {		
				lhsPair.setRest(CompositeExpression.quotient(
						lhsPair.getRest(), expr.clone()));
				lhsPair.getRest().reset();
			}
			
			lhsPair.setSumLeft(CompositeExpression.quotient(
					lhsPair.getSumLeft(), expr.clone()));
			lhsPair.getSumLeft().reset();
			
			// negate operator when required
			Relation temp = solver.getResultOperator();
			// The operator is flipped only after the step using the old operator has been added.
			solver.setResultOperator(negate ? solver.invertOperator(temp) : temp);
		}
	}
	
	/**
	 * Describes a parabola by its direction of opening.
	 *
	 * Task: To state whether a parabola for a second degree polynomial opens
	 * upwards or downwards.
	 * Technique: Look at the leading coefficient to get the sign.
	 * 
	 * @param a the leading coefficient of the quadratic polynomial
	 * @return a string describing the direction of parabola opening
	 */
	public String describeParabola(double a) {		

		String relation, explanation;
		relation = Messages.get("Rysujemy parabolę ");
	
		// A zero coefficient also gets the downward description.
		if (MathUtils.greater(a,0)) {
			explanation = Messages.get("(ramiona skierowane w górę, bo współczynnik przy najwyższej potędze jest " +
					"większy od zera)");  
		}
		else {
			explanation = Messages.get("(ramiona skierowane w dół, bo współczynnik przy najwyższej potędze jest " +
					"mniejszy od zera)");	
		}
		
		return relation + explanation;
	}
	
	/**
	 * Describes the sign of inequality as a string.
	 *
	 * Task: To state the polarity of an inequality sign in laymen terms.
	 * Technique: Returns the appropriate string for the given relation.
	 * 
	 * @param r the <code>{@link Relation}</code> to check
	 * @return a string describing the polarity of an inequality
	 */
	public String describeInequalitySign(Relation r) {
		
		// The relation symbol is placed between the two translated fragments.
		String relation, explanation = Messages.get("Patrzymy na znak nierówności (") + ExpressionFormatter.relationSymbol(r) + Messages.get("). "
				+ "Na podstawie wykresu odczytujemy rozwiązanie");

		relation = explanation;
		
		return relation;
	}
	
	/**
	 * Solves a quadratic equation.
	 *
	 * Task: To find solutions to equations of the form <code>ax<sup>2</sup>+bx+c=0</code>
	 * or for related inequalities.
	 * Technique: Applies the zero product property if applicable.  Otherwise rearranges the
	 * equation and solves the special forms directly, a parametric equation case by case and
	 * the rest by the quadratic formula.  Adds the steps to the solution list.
	 * 
	 * @param solver the <code>{@link EquationSolver}</code> containing operand fields
	 * @param steps a list of displayable solution steps for the main solution based solving method
	 * @param parametricSteps a list for steps of the parametric solution
	 */
	public void solve(EquationSolver solver, LineList steps, LineList parametricSteps) {
		// the variable and its square, named after the configured variables if there are any
		Symbol var = new Symbol(solver.getVariables() != null ?
				solver.getVariables().getPrimaryName() : "x",  // get primary name
				solver.getVariables() != null ?
				solver.getVariables().getResolvedTokens() : new String[] {"x"}); // get replacement tokens
		// The names are easy to misread here: this Symbol carries range 2, so it is the squared
		// variable, while var above has no range and is the plain variable. All calls below pass
		// (x, var) into parameters declared (var, x), so inside the helpers the parameter named
		// var holds the squared symbol and x holds the plain one.
		Symbol x = new Symbol(solver.getVariables() != null ?
				solver.getVariables().getPrimaryName() : "x",  // get primary name
				solver.getVariables() != null ?
				solver.getVariables().getResolvedTokens() : new String[] {"x"},// get replacement tokens
				new Fraction(2L)); // set range
		
		// split both sides into their parts
		ExpressionPair lhsPair = new ExpressionPair(solver.getLeftSide(), x, var);	
		ExpressionPair rhsPair = new ExpressionPair(solver.getRightSide(), x, var);	
		// get parameter symbol
		String param = solver.getVariableName();
		boolean parametric = ExprUtils.containsVariable(lhsPair.getExpression(), param) || 
				ExprUtils.containsVariable(rhsPair.getExpression(), param);
		
		// The product and square-of-sum shortcuts run only when no parameter occurs. If either one
		// succeeds, the left and right pairs have already been rewritten and steps recorded, so
		// the method only restricts the result to the domain and returns. The rearranging path
		// below must not run after that.
		if (!parametric && (tryProductForm(solver, steps, parametricSteps, lhsPair, rhsPair, x, var)
				|| trySquareOfSum(solver, steps, parametricSteps, lhsPair, rhsPair, x, var))) {
			// remove invalid values
			restrictToDomain(solver, steps, var);
			return;
		}
		
		// This arithmetic step can rewrite the solver's sides, so both pairs are split again from
		// the solver rather than reused. The pairs built above may also have been changed in place
		// by a failed shortcut attempt.
		solver.addArithmeticStep(steps);
		
		// split the rearranged sides again
		lhsPair = new ExpressionPair(solver.getLeftSide(), x, var);	
		rhsPair = new ExpressionPair(solver.getRightSide(), x, var);	

		// found is computed on the re-split sides. The special forms below (no linear term, no
		// constant term) are only taken when it is false, so a parameter always reaches the
		// general discriminant or parametric branches.
		boolean found = ExprUtils.containsVariable(lhsPair.getExpression(), param)
						|| ExprUtils.containsVariable(rhsPair.getExpression(), param);
		
		// the equation is quadratic when a side has a squared term
		if (lhsPair.getSumLeft() != null && !lhsPair.getSumLeft().isZero()
				|| rhsPair.getSumLeft() != null && !rhsPair.getSumLeft().isZero()) {
			// equal squared terms cancel out
			if (lhsPair.getSumLeft() != null && rhsPair.getSumLeft() != null && MathUtils.nearlyEquals(CompositeExpression
					.difference(lhsPair.getSumLeft(), rhsPair.getSumLeft()).getValue(), 0)) {
				
				// add the current state to the list
				steps.addItem(new MathLine(solver.getStepBuilder().relate(
					lhsPair.flatten(), rhsPair.flatten(),
					solver.getResultOperator()),Messages.get("Przeniesienie wyrażeń na lewą stronę")));

				lhsPair.setExpression(new CompositeExpression(
						lhsPair.getExpression(), Operator.Addition));
				// we negate the right side
				((CompositeExpression) lhsPair.getExpression())
						.addTerm(CompositeExpression.negated(rhsPair.getExpression()));
				// trivialise the right side to zero
				rhsPair.setExpression(new FractionExpression(0L));
				
				// add the current state to the list
				steps.addItem(new MathLine(solver.getStepBuilder().relate(
					lhsPair.flatten(), rhsPair.flatten(),
					solver.getResultOperator()), Messages.get("Redukcja wyrazów podobnych")));
				lhsPair.simplifyExpression();
				// The solver gets the reduced left side and a zero right side and then runs again
				// from the start. Because the squared terms cancelled, the rerun sees an equation
				// without a square term and never loops back into this branch.
				solver.setLeftSide(lhsPair.getExpression());
				solver.setRightSide(rhsPair.getExpression());
				// rerun solver
				solver.runSolver(steps, parametricSteps);
			}
			else {
				// This swap only happens when the left side holds at most a simple constant and
				// the right side holds a squared term. swapSides carries only the rest back to the
				// right, so this precondition keeps the right side from losing variable terms.
				if (lhsPair.getSumLeft() == null &&
						lhsPair.getSumRight() == null
						&& (lhsPair.getRest() == null || 
							lhsPair.getRest().isZero()) && 
							rhsPair.getSumLeft() != null) {
					// swap left- and right-hand components
					swapSides(solver, steps, lhsPair, rhsPair);
				}

				// a lone square term against a constant of the opposite sign stays as it is
				boolean pulledBack = false;
				// A lone square against a constant of opposite sign, for example 2x^2 = -8 or -x^2
				// = 3, is left unmoved. The right-hand constant is then read from rhsPair further
				// down through rightSideOnly.
				if (lhsPair.getSumLeft() != null && lhsPair.getSumRight() == null
						&& lhsPair.getRest() == null
						&& rhsPair.getSumLeft() == null && 
						rhsPair.getSumRight() == null && rhsPair.getRest() != null
						&& (MathUtils.greater(lhsPair.getSumLeft().getValue(), 0) && MathUtils.less(rhsPair.getRest().getValue(), 0)
						|| MathUtils.less(lhsPair.getSumLeft().getValue(), 0) && MathUtils.greater(rhsPair.getRest().getValue(), 0))) {
					pulledBack = true;
				}
				
				// Terms are moved only when the right side is not already zero. With pulledBack
				// set, the constant deliberately stays on the right.
				if (!pulledBack && (rhsPair.getSumLeft() != null 
						|| rhsPair.getSumRight() != null || rhsPair.getRest() != null 
						&& !MathUtils.nearlyEquals(rhsPair.getRest().getValue(),0))) {
					// do subtraction with the right-hand terms
					moveTermsToLeft(solver, steps, lhsPair, rhsPair);
				}

				// no linear term: solve for the square directly
				if (!found && ((lhsPair.getSumRight() == null &&
						rhsPair.getSumRight() == null) || 
						((lhsPair.getSumRight() != null && rhsPair.getSumRight() != null) 
						&& MathUtils.nearlyEquals(CompositeExpression
						.difference(lhsPair.getSumRight(), rhsPair.getSumRight()).getValue(), 0)))) {
					
					// rightSideOnly decides which side the constant is read from: the right for
					// the pulled-back form, otherwise the left-hand rest after moving terms.
					boolean rightSideOnly = pulledBack;
					MathNode setRest = null;
					
					if (rightSideOnly) {
						setRest = rhsPair.getRest();
					}
					else {
						setRest = lhsPair.getRest();
					}
					
					double cValue;
					// divide by the leading coefficient unless it is one
					if (!MathUtils.nearlyEquals(cValue = lhsPair.getSumLeft().getValue(),1)) {
						boolean negate = false;
						String msg = "";
						if (solver.getResultOperator() != Relation.Equal && MathUtils.less(cValue, 0)) {
							msg = Messages.get(". Dzielenie przez liczbę ujemną, " 
										+ "a więc zmiana znaku nierówności");
							negate = true;
						}
						
						// adds step for straight division by the leading coefficient
						steps.addItem(new MathLine(solver.getStepBuilder().buildStep(
								lhsPair.getExpression(), rhsPair.getExpression(), solver.getResultOperator(),
								lhsPair.getSumLeft(), Operator.Division
						), Messages.get("Dzielenie w celu ułatwienia rachunków") + msg));

						// When there is no constant term, a zero node stands in so the later
						// comparisons always have a value to read.
						if (setRest == null) {
							setRest = new FractionExpression(0L);
						}
						else {
							setRest = CompositeExpression.quotient(
									setRest, lhsPair.getSumLeft());
							setRest.reset();
						}

						lhsPair.setSumLeft(new FractionExpression(1L));
						// negate operator when required
						Relation temp = solver.getResultOperator();
						solver.setResultOperator(negate ? solver.invertOperator(temp) : temp);
					}

					// A negative constant left on the left side means a difference of squares. For
					// x^2 - 4 the value setA = (4)^(1/2) = 2 gives the factors (x - 2)(x + 2),
					// which are then solved as a product. This branch never handles the
					// pulled-back form.
					if (!rightSideOnly && (setRest != null &&
							MathUtils.less(setRest.getValue(), 0))) {

						lhsPair.setRest(setRest);
						lhsPair.setExpression(solver.combine(
								lhsPair.getSumLeft(), lhsPair.getRest(), x));

						// add the current state to the list
						steps.addItem(new MathLine(solver.getStepBuilder().relate(
							lhsPair.flatten(), rhsPair.flatten(),
							solver.getResultOperator()), Messages
								.get("Zamiana różnicy kwadratów na mnożenie (wzór skróconego mnożenia)")));
						// x^2 - a^2 = (x - a)(x + a)
						MathNode setA = CompositeExpression.powerOf(
								CompositeExpression.negated(lhsPair.getRest()), 
								new Fraction(1L, 2L));
						// factor1 is -setA, so the first factor is x - setA and the second x +
						// setA. The LinearForm objects below are built from these two terms in
						// that order.
						MathNode factor1 = CompositeExpression.negated(setA);
						lhsPair.setExpression(new CompositeExpression(
								CompositeExpression.withVariable(var, factor1), Operator.Multiplication));
						((CompositeExpression) lhsPair.getExpression())
								.addTerm(CompositeExpression.withVariable(var, setA));
						
						// The plain variable is passed as x and the squared symbol as var,
						// matching the swapped order used by every call in this method.
						solveProductOfFactors(solver, steps, parametricSteps, lhsPair, rhsPair, 
								x, var, new LinearForm(
								((CompositeExpression) lhsPair.getExpression())
										.getTerm(0), var),
										new LinearForm(
												((CompositeExpression) lhsPair.getExpression())
														.getTerm(1), var));
					}
					else if (setRest != null && !setRest.isZero()) {
						// A positive constant here means the square would have to equal a negative
						// number, so an equation has no solution. An inequality is handed to
						// squareBoundStep, which decides between all reals and the empty set.
						if (solver.getResultOperator() == Relation.Equal) {
							// isolate squared term
							if (!rightSideOnly) {
								lhsPair.setExpression(solver.combine(
										lhsPair.getSumLeft(), setRest, x));
								// add the current state to the list
								steps.addItem(new MathLine(solver.getStepBuilder().relate(
									lhsPair.flatten(), rhsPair.flatten(),
									solver.getResultOperator())));
								// move the constant to the right side
								setRest = CompositeExpression.negated(setRest);				
							}
							// add the current state to the list
							steps.addItem(new MathLine(solver.getStepBuilder().relate(
								x.toStrings(), setRest.toStrings(),
								solver.getResultOperator()), Messages
									.get("Brak rozwiązań. ")
									+ Messages
											.get("Wynikiem podniesienia liczby do kwadratu nie może być liczba ujemna")));
							// no solution admitted
							SolutionSet solutionSet = new SolutionSet();
							// The empty set is rendered with the plain variable.
							steps.addItem(new MathLine(solutionSet.toTokensWith(var.toStrings())));
							solver.setAlternative(solutionSet);
							solver.setSimplified(new Symbol("sl", 
									new String[] {Messages.get("Brak rozwiązań")}));
						}
						else {
							// isolate squared term
							lhsPair.setExpression(solver.combine(
									lhsPair.getSumLeft(), setRest, x));
							squareBoundStep(solver, steps, lhsPair, rhsPair, x, var);
						}				
					}
					else if (solver.getResultOperator() == Relation.Equal) { 
						// Here the constant is zero or absent, so x^2 = 0 leads directly to the
						// single solution 0.
						if (setRest == null) {
							setRest = new FractionExpression(0L);
						}
						// add the current state to the list
						steps.addItem(new MathLine(solver.getStepBuilder().relate(
							x.toStrings(), setRest.toStrings(),
							solver.getResultOperator())));
						// add the current state to the list
						steps.addItem(new MathLine(solver.getStepBuilder().relate(
							var.toStrings(), setRest.toStrings(),
							solver.getResultOperator())));
						// terminate with solution
						solver.setSimplified(setRest);
					}
					else {
						// The leading coefficient has already been divided to 1 in this branch, or
						// it was 1 to begin with.
						solveSquareBound(solver, steps, x, var, 
								lhsPair.getSumLeft());
					}
				}
				// no constant term: factor out the variable
				else if (!found && ((lhsPair.getRest() == null || lhsPair.getRest().isZero())
						&& (rhsPair.getRest() == null || rhsPair.getRest().isZero()) 
						|| ((lhsPair.getRest() != null && rhsPair.getRest() != null)
						&& MathUtils.nearlyEquals(CompositeExpression.difference(
								lhsPair.getRest(), rhsPair.getRest()).getValue(), 0)))) {
					// Without a constant term the variable is factored out. For 2x^2 + 6x the
					// common part comes from 2x^2 and num = 6/2 = 3, giving a product whose second
					// factor is x + 3, which is solved as a product of factors. A linear
					// coefficient that evaluates to zero adds nothing here.
					if (!MathUtils.nearlyEquals(lhsPair.getSumRight().getValue(), 0)) {
						steps.addItem(new MathLine(solver.getStepBuilder().relate(
							lhsPair.flatten(), rhsPair.flatten(),
							solver.getResultOperator()), Messages.get("Wyciągnięcie niewiadomej przed nawias")));
						// new common part
						MathNode extract = CompositeExpression.extractVariable(lhsPair.getSumLeft(), var);
						// new divided part
						MathNode num = CompositeExpression.quotient(lhsPair.getSumRight(), lhsPair.getSumLeft());
						// The quotient is evaluated at once, so the factor shows as a number
						// rather than a fraction of coefficients.
						num.reset();
						MathNode numVariable = CompositeExpression.withVariable(var, num);
						// store the product on the lhs
						lhsPair.setExpression(new CompositeExpression(
								extract, Operator.Multiplication));
						((CompositeExpression) lhsPair.getExpression())
								.addTerm(numVariable);
						
						solveProductOfFactors(solver, steps, parametricSteps, lhsPair, rhsPair, 
							x, var, new LinearForm(extract, var),
									new LinearForm(numVariable, var));
					}	
				}
				else if (!ExprUtils.containsVariable(lhsPair.getExpression(), param)) {
					// The missing linear or constant coefficients count as 0, so only integer
					// checks of real values decide whether the gcd division is tried.
					double cA = lhsPair.getSumLeft().getValue(),
							cB = lhsPair.getSumRight() == null ?
									0.0 : lhsPair.getSumRight().getValue(),
							cC = lhsPair.getRest() == null ?
									0.0 : lhsPair.getRest().getValue();
							
					// Coefficients are divided by their gcd only when all three are integers.
					// factorOutGcd casts them to long, so fractional values would give a wrong
					// divisor.
					if (MathUtils.isInteger(cA) && MathUtils.isInteger(cB) &&
							MathUtils.isInteger(cC)) {
						factorOutGcd(solver, steps, lhsPair, rhsPair);
					}
					
					// rebuild the left side from its parts
					lhsPair.buildSum();
					// add message for the following formulas
					steps.addItem(new MathLine(solver.getStepBuilder().relate(
						lhsPair.flatten(), rhsPair.flatten(),
						solver.getResultOperator()), Messages.get("Obliczenie delty i miejsc zerowych")));
					// The coefficients are read after factorOutGcd and buildSum, so they are the
					// divided ones that appear in the step shown just above.
					QuadraticFunction function = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
					function.getFormatter().setVariable(solver.getVariables());
					// name the discriminant after the variable
					if (solver.getVariables() != null && !solver.getVariables().getPrimaryName().equals("x")) {
						// When the variable is not named x, the discriminant label carries the
						// variable's name as a subscript.
						ArgumentSlot slot = function.getCellTable().getSlot(EquationVariable.Discriminant.ordinal());
						// set a subscripted form to mark the delta symbol
						slot.setTokens(new String[] {Messages.get("Δ"),
							ExprTags.subStart, solver.getVariables().getPrimaryName(), ExprTags.subEnd});
						function.updateFormatting(slot);
					}
					// pass current parameter constraints
					function.setConstraints(solver.getParameters());
					// Absent linear or constant parts are passed as explicit zeros, because the
					// function always needs all three coefficients.
					function.setCoefficientA(lhsPair.getSumLeft());
					function.setCoefficientB(lhsPair.getSumRight() == null
							? new FractionExpression(0L) : lhsPair.getSumRight());
					function.setCoefficientC(lhsPair.getRest() == null 
							? new FractionExpression(0L) : lhsPair.getRest());

					solveByDiscriminant(solver, steps, function, lhsPair, x, var);
				}
				// solve equation with a parameter
				else {
					// The parameter symbol uses its own name as its only display token.
					Symbol parameterSymbol = new Symbol(param, new String[] {param});
					// With a parameter only equations are solved. For an inequality nothing is
					// added here and the method goes straight on to the domain restriction.
					if (solver.getResultOperator() == Relation.Equal) {
						solveWithParameter(solver, steps, parametricSteps,
								lhsPair, rhsPair, param, parameterSymbol, x, var);
					}
				}
				// remove invalid values
				restrictToDomain(solver, steps, var);
			}				
		}
		else {
			// no squared term
			solver.runSolver(steps, parametricSteps);
		}
	}
}
