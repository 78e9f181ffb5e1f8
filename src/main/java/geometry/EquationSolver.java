/*
 * Drives the solving of a relation between two parsed expressions and turns the outcome into
 * display lines. Callers build it from expressions or token lists, optionally set the variable
 * order, then call buildSolution. buildSolution clones the initial sides into working sides,
 * checks both against the solved-for variable, and either hands this object to QuadraticSteps or
 * records a failure. The working sides, simplified value, result operator and alternative set are
 * exposed through accessors for the solver classes it is passed to. Final text comes from
 * solutionText, which prefers the alternative set over the simplified value.
 */
package geometry;

import app.formula.Answerable;
import app.formula.ArgumentSlot;
import app.formula.ExpressionFormatter;
import app.formula.Relation;

import math.CompositeExpression;
import math.ExprUtils;
import math.ExpressionParser;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.SolutionSet;
import math.Symbol;

import i18n.Messages;

import java.util.ArrayList;

public class EquationSolver {
  private SolutionSet parameters;
  /**
   * When non-null, this set takes precedence over simplified in solutionText and
   * hasSingleSolution.
   */
  private SolutionSet alternative;
  private MathNode simplified;
  private Relation resultOperator;
  private ArgumentSlot xVariable;
  private ArgumentSlot variables;
  private ArgumentSlot yVariable;
  private EquationSteps stepBuilder;
  private MathNode leftSide;
  private MathNode rightSide;
  /**
   * Set only by buildSolution when a side fails canSolveFor; neither reset nor a later run clears
   * it.
   */
  private boolean unsolvable = false;
  /**
   * The initial sides stay untouched; the working sides are fresh clones made by resetSides, so
   * every buildSolution run starts from the same input.
   */
  private MathNode initialLeft;
  private MathNode initialRight;
  private Relation relation;

  public EquationSolver(Relation op) {
    this(null, null, op);
  }

  public EquationSolver(MathNode left, MathNode right, Relation op) {
    initialize();
    setInitialLeft(left);
    setInitialRight(right);
    setRelation(op);
  }

  /**
   * A side is valid only when it evaluates to a number. A two-term quotient also needs an
   * un-negated divisor, so 3/4 is valid but 3/(-4) is not. node must be non-null.
   */
  private boolean isValidSide(MathNode node) {
    boolean validSide = node.isNumber();
    if (validSide && node instanceof CompositeExpression) {
      CompositeExpression composite = (CompositeExpression) node;
      if (composite.getOperator() == CompositeExpression.Operator.Division && composite.getTermCount() == 2) {
        validSide = !CompositeExpression.isNegated(composite.getTerm(1));
      }
    }
    return validSide;
  }

  /**
   * The reset runs on a clone, so the caller's tree keeps its form. buildSolution requires both
   * sides to pass for the variable before any solving is tried.
   */
  private boolean canSolveFor(MathNode expression, String v) {
    MathNode clone = expression.clone();
    clone.reset();
    return ExprUtils.matchesVariable(clone, v, new Fraction(1L), new Fraction(2L));
  }

  public static EquationSolver fromLists(ArrayList left, ArrayList right, ExpressionFormatter formatter) {
    MathNode lhs = new ExpressionParser(left, formatter.getModel()).parse(false);
    MathNode rhs = new ExpressionParser(right, formatter.getModel()).parse(false);
    return new EquationSolver(lhs, rhs, Relation.Equal);
  }

  /**
   * Expects splitSides to return at least two token lists, left side first. Both are parsed
   * against the same formatter model and related by Equal.
   */
  public static EquationSolver fromSystem(String[] input, ExpressionFormatter formatter) {
    ArrayList parts = formatter.splitSides(input);
    MathNode lhs = new ExpressionParser((ArrayList) parts.get(0), formatter.getModel()).parse(false);
    MathNode rhs = new ExpressionParser((ArrayList) parts.get(1), formatter.getModel()).parse(false);
    return new EquationSolver(lhs, rhs, Relation.Equal);
  }

  /**
   * The default solved-for slot names x; setVariableOrder may replace it later.
   */
  private void initialize() {
    stepBuilder = new EquationSteps();
    variables = new ArgumentSlot();
    variables.setTokens(new String[]{"x"});
  }

  /**
   * Pairs the relation with a variable order, so the caller chooses which of x and y is solved
   * for.
   */
  public static EquationSolver createPair(MathNode left, MathNode right, boolean xyOrder) {
    EquationSolver pair = new EquationSolver(left, right, Relation.Equal);
    pair.setVariableOrder(xyOrder);
    return pair;
  }

  /**
   * Both initial sides must be non-null. The one-argument constructor leaves them null, so
   * setInitialLeft and setInitialRight must be called before buildSolution.
   */
  private void resetSides() {
    setLeftSide(getInitialLeft().clone());
    setRightSide(getInitialRight().clone());
  }

  public boolean isUnsolvable() {
    return unsolvable;
  }

  /**
   * Flips the direction of strict and non-strict inequalities, e.g. LessThanOrEqual becomes
   * GreaterThanOrEqual. Equal and every other relation come back unchanged.
   */
  protected Relation invertOperator(Relation operator) {
    switch (operator) {
      case LessThan:
        return Relation.GreaterThan;
      case LessThanOrEqual:
        return Relation.GreaterThanOrEqual;
      case GreaterThan:
        return Relation.LessThan;
      case GreaterThanOrEqual:
        return Relation.LessThanOrEqual;
    }
    return operator;
  }

  public void setResultOperator(Relation resultOperator) {
    this.resultOperator = resultOperator;
  }

  public void setParameters(SolutionSet parameters) {
    this.parameters = parameters;
  }

  /**
   * With xy true, the solved-for slot (variables) is x and xVariable is y. With false they swap:
   * variables is y and xVariable is x.
   */
  public void setVariableOrder(boolean xy) {
    ArgumentSlot first = new ArgumentSlot();
    ArgumentSlot second = new ArgumentSlot();
    if (xy) {
      first.setTokens(new String[]{"x"});
      second.setTokens(new String[]{"y"});
    } else {
      first.setTokens(new String[]{"y"});
      second.setTokens(new String[]{"x"});
    }
    setXVariable(second);
    setVariables(first);
  }

  public void setXVariable(ArgumentSlot xVariable) {
    this.xVariable = xVariable;
  }

  public void setInitialLeft(MathNode initialLeft) {
    this.initialLeft = initialLeft;
  }

  public void setLeftSide(MathNode leftSide) {
    this.leftSide = leftSide;
  }

  public void setRelation(Relation relation) {
    this.relation = relation;
  }

  public void setInitialRight(MathNode initialRight) {
    this.initialRight = initialRight;
  }

  public void setRightSide(MathNode rightSide) {
    this.rightSide = rightSide;
  }

  /**
   * Takes effect only while no alternative set exists. A later call, or one after setAlternative,
   * is ignored. A call with no arguments creates an empty set.
   */
  public void addCandidates(MathNode... results) {
    if (alternative == null) {
      alternative = new SolutionSet();
      for (MathNode result : results) {
        alternative.getPoints().add(result);
      }
    }
  }

  public void setSimplified(MathNode simplified) {
    this.simplified = simplified;
  }

  public void setAlternative(SolutionSet alternative) {
    this.alternative = alternative;
  }

  public void setVariables(ArgumentSlot variables) {
    this.variables = variables;
  }

  /**
   * Without a simplified value there is no solution. Otherwise the only failing case is an
   * overflowing value in a tree that mentions none of these names: the parameter name from
   * getVariableName, the x slot's name, or the y slot's name. A missing slot counts as not
   * mentioned. Any mention means the result is symbolic and still counts.
   */
  public boolean hasSolution() {
    if (simplified == null) {
      return false;
    }
    if (MathUtils.isOverflow(simplified.getValue()) && !ExprUtils.containsVariable(simplified, getVariableName())) {
      if (xVariable == null || !ExprUtils.containsVariable(simplified, xVariable.getPrimaryName())) {
        if (yVariable == null || !ExprUtils.containsVariable(simplified, yVariable.getPrimaryName())) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * One value: the simplified result when there is no alternative set, else a set of one point.
   */
  public boolean hasSingleSolution() {
    if (alternative == null)
      return hasSolution();
    return alternative.hasPointsOnly() && alternative.getPoints().size() == 1;
  }

  public boolean hasAlternative() {
    return alternative != null;
  }

  /**
   * Returns a two-item list: the solution lines first, then the calculation steps.
   */
  public ArrayList buildSolution() {
    LineList steps = new LineList(true);
    steps.setTitle(Messages.get("Obliczenia"));
    steps.setCollapseRepeats(true);

    LineList solution = new LineList(true);
    solution.setTitle(Messages.get("Rozwiązanie"));
    // The variable name and tokens fall back to x when no slot is set.
    Symbol variable = new Symbol(getVariables() != null ? getVariables().getPrimaryName() : "x", getVariables() != null ? getVariables().getResolvedTokens() : new String[]{"x"});

    // The result operator restarts from the input relation on every run, and the working sides are
    // re-cloned, so repeated calls do not accumulate earlier changes.
    resultOperator = relation;
    resetSides();
    MathNode left = getLeftSide();
    MathNode right = getRightSide();

    if (canSolveFor(left, variable.getName()) && canSolveFor(right, variable.getName())) {
      QuadraticSteps quadraticSteps = new QuadraticSteps();
      quadraticSteps.solve(this, steps, solution);
    } else {
      // The unsolved relation is still shown as a step, followed by failure messages in both
      // lists.
      unsolvable = true;
      MathLine step = new MathLine(stepBuilder.relate(left.toStrings(), right.toStrings(), getResultOperator()));
      steps.addItem(step);
      addFailure(steps, solution);
    }
    ArrayList res = new ArrayList();
    // A summary line is added only if the solver wrote nothing into the solution list but left an
    // alternative set or a usable simplified value. After a failure, the list already holds the
    // failure message, so nothing is added.
    if (solution.size() == 0 && (hasAlternative() || hasSolution())) {
      String[] solutionText = solutionText();
      if (solutionText != null) {
        MathLine step = new MathLine(solutionText);
        solution.addItem(step);
      }
    }
    res.add(solution);
    res.add(steps);
    return res;
  }

  /**
   * Records the current relation as a step before reducing, so the step shows the form prior to
   * the arithmetic. Only sides that passed isValidSide are reset, in place on the working trees.
   * The hidden state is sampled before the reset and cleared afterwards only if it was set at that
   * point.
   */
  public void addArithmeticStep(LineList steps) {
    MathNode left = getLeftSide();
    MathNode right = getRightSide();
    boolean validLeft = isValidSide(left);
    boolean validRight = isValidSide(right);
    boolean wasHidden = ExprUtils.mixedHidden(left, right);
    if (validLeft || validRight) {
      MathLine simpleStep = new MathLine(stepBuilder.relate(left.toStrings(), right.toStrings(), getResultOperator()), Messages.get("Wykonanie działań"));
      steps.addItem(simpleStep);
      if (validLeft)
        left.reset();
      if (validRight)
        right.reset();
      if (wasHidden) {
        ExprUtils.clearHidden(left, right);
      }
    }
  }

  /**
   * Either list may be null and is then skipped.
   */
  protected void addFailure(LineList steps, LineList solution) {
    if (steps != null)
      steps.addItem(new MathLine(new String[]{Messages.get("Dla tego przypadku nie udało się rozwiązać")}));
    if (solution != null)
      solution.addItem(new MathLine(new String[]{Messages.get("Nie udało się rozwiązać")}));
  }

  /**
   * Builds left*coefficient + right. A left that evaluates to 1 contributes only a clone of the
   * coefficient: with coefficient x and right 2, left 3 gives 3*x + 2 and left 1 gives x + 2.
   * Missing parts are skipped, and both missing yields the constant 0. right is cloned only when
   * it stands alone; inside a sum the node itself is attached.
   */
  protected MathNode combine(MathNode left, MathNode right, MathNode coefficient) {
    MathNode composite = null;
    if (left != null) {
      if (MathUtils.nearlyEquals(left.getValue(), 1)) {
        composite = coefficient.clone();
      } else {
        MathNode c = left.clone();
        composite = new CompositeExpression(c, CompositeExpression.Operator.Multiplication);
        ((CompositeExpression) composite).addTerm(coefficient.clone());
      }
    }
    if (right != null) {
      if (composite == null) {
        composite = right.clone();
      } else {
        CompositeExpression sum = new CompositeExpression(composite, CompositeExpression.Operator.Addition);
        sum.addTerm(right);
        composite = sum;
      }
    }
    return composite == null ? new FractionExpression(0L) : composite;

  }

  /**
   * Clears per-run results only; the sides, variables, parameters and the unsolvable flag keep
   * their values.
   */
  public void reset() {
    simplified = null;
    resultOperator = null;
    alternative = null;
  }

  /**
   * Delegates to EquationSolver2 with this object, so that solver works on the same sides and
   * result fields.
   */
  public void runSolver(LineList steps, LineList solution) {
    EquationSolver2 equationSolver = new EquationSolver2();
    equationSolver.solve(this, steps, solution);
  }

  /**
   * Returns the reference of the first solution line that carries one, or null if none does.
   */
  public Answerable findResult(LineList solution) {
    ArrayList<MathLine> lines = solution.getItems();
    for (MathLine line : lines) {
      if (line.getRef() != null)
        return line.getRef();
    }
    return null;
  }

  public Relation getResultOperator() {
    return resultOperator;
  }

  public SolutionSet getParameters() {
    return parameters;
  }

  public EquationSteps getStepBuilder() {
    return stepBuilder;
  }

  public ArgumentSlot getXVariable() {
    return xVariable;
  }

  public MathNode getInitialLeft() {
    return initialLeft;
  }

  public MathNode getLeftSide() {
    return leftSide;
  }

  /**
   * Parameter name, normally k. It becomes k2 when the solved-for variable's first token is itself
   * k, so the two never clash.
   */
  public String getVariableName() {
    return getVariables() != null && getVariables().getResolvedTokens()[0].equals("k") ? "k2" : "k";
  }

  public Relation getRelation() {
    return relation;
  }

  public MathNode getInitialRight() {
    return initialRight;
  }

  public MathNode getRightSide() {
    return rightSide;
  }

  public MathNode getSimplified() {
    return simplified;
  }

  /**
   * The alternative set wins over the simplified value. With neither, or with an unusable
   * simplified value, null is returned. Variable tokens default to x.
   */
  public String[] solutionText() {
    if (alternative != null)
      return alternative.toTokensWith(variables != null ? variables.getResolvedTokens() : new String[]{"x"});
    else if (hasSolution())
      return stepBuilder.relate(variables != null ? variables.getResolvedTokens() : new String[]{"x"}, simplified.toStrings(), getResultOperator());
    return null;
  }

  public SolutionSet getAlternative() {
    return alternative;
  }

  public ArgumentSlot getVariables() {
    return variables;
  }

  /**
   * Unlike hasAlternative, this ignores an empty alternative set, while a usable simplified value
   * still counts.
   */
  public boolean hasDisplayableSolution() {
    return (alternative != null && !alternative.isEmpty()) || hasSolution();
  }
}
