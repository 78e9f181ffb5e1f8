/*
 * Splits an expression into three parts: the coefficient of a first variable, the coefficient of a
 * second variable, and the remaining terms. It can also rebuild the expression from those parts.
 * The constructor splits immediately in non-strict mode. Callers may then adjust the parts through
 * setters and call buildSum to reassemble the expression, or reorder a top-level sum in place with
 * sortTerms.
 */
package geometry;

import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Symbol;

public class ExpressionPair {
  private MathNode sumLeft;
  private MathNode sumRight;
  private MathNode rest;
  private MathNode expression;
  private Symbol secondVar;
  private Symbol firstVar;

  public ExpressionPair(MathNode expression, Symbol firstVar, Symbol secondVar) {
    this.expression = expression;
    this.firstVar = firstVar;
    this.secondVar = secondVar;
    recompute(false);
  }

  public MathNode getSumLeft() {
    return sumLeft;
  }

  public MathNode getSumRight() {
    return sumRight;
  }

  public MathNode getExpression() {
    return expression;
  }

  public MathNode getRest() {
    return rest;
  }

  /**
   * Reorders a top-level sum in place: first-variable terms go first, then second-variable terms,
   * and all other terms keep their relative order after them. xi counts first-variable terms
   * already at the front, and yi counts second-variable terms placed after those. For example, [5,
   * y, 2x] becomes [y, 5, 2x] at index 1 and then [2x, y, 5] at index 2. Removing a term and
   * reinserting it earlier leaves the next index pointing at an unvisited term.
   */
  public void sortTerms() {
    if (expression != null && expression instanceof CompositeExpression) {
      CompositeExpression composite = (CompositeExpression) expression;
      int termCount = composite.getTermCount();
      if (termCount > 1 && composite.getOperator() == CompositeExpression.Operator.Addition) {
        int xi = 0;
        int yi = 0;
        for (int ti = 0; ti < termCount; ti++) {
          MathNode term = composite.getTerm(ti);
          if (CompositeExpression.isSymbolTerm(term, firstVar)) {
            if (ti > xi) {
              composite.getTerms().remove(ti);
              composite.getTerms().add(xi, term);
            }
            xi++;
          } else if (CompositeExpression.isSymbolTerm(term, secondVar)) {
            if (ti > xi + yi) {
              composite.getTerms().remove(ti);
              composite.getTerms().add(xi + yi, term);
            }
            yi++;
          }
        }
      }
    }
  }

  /**
   * Resets the expression in place; the split parts are not recomputed, so call recompute
   * afterwards if they are needed.
   */
  public void simplifyExpression() {
    expression.reset();
  }

  /**
   * strict is passed straight through to each collection. The remaining terms are collected
   * against the second variable's name rather than the symbol.
   */
  public void recompute(boolean strict) {
    sumLeft = CompositeExpression.collectTerms(expression, firstVar, strict);
    sumRight = CompositeExpression.collectTerms(expression, secondVar, strict);
    rest = CompositeExpression.collectTermsNamed(expression, secondVar.getName(), strict);
  }

  /**
   * Rebuilds the expression as sumLeft*first + sumRight*second + rest. A coefficient that
   * evaluates to 1 is dropped and null parts are skipped. For example, sumLeft 2, sumRight 1 and
   * rest 5 give 2*x + y + 5. With every part null, the expression becomes the constant 0.
   */
  public void buildSum() {
    MathNode sum = null;
    if (getSumLeft() != null) {
      if (MathUtils.nearlyEquals(getSumLeft().getValue(), 1)) {
        sum = firstVar.clone();
      } else {
        MathNode coefficient = getSumLeft().clone();
        sum = new CompositeExpression(coefficient, CompositeExpression.Operator.Multiplication);
        ((CompositeExpression) sum).addTerm(firstVar.clone());
      }
    }
    if (getSumRight() != null) {
      MathNode second;
      if (MathUtils.nearlyEquals(getSumRight().getValue(), 1)) {
        second = secondVar.clone();
      } else {
        MathNode coefficient = getSumRight().clone();
        second = new CompositeExpression(coefficient, CompositeExpression.Operator.Multiplication);
        ((CompositeExpression) second).addTerm(secondVar.clone());
      }
      if (sum == null)
        sum = second;
      else {
        CompositeExpression addExpr = new CompositeExpression(sum, CompositeExpression.Operator.Addition);
        addExpr.addTerm(second);
        sum = addExpr;
      }
    }
    if (rest != null) {
      if (sum == null)
        sum = rest.clone();
      else {
        // rest is appended to an existing top-level sum rather than nested in a new one, so the
        // result stays flat. Here rest is attached itself, not cloned.
        if (sum instanceof CompositeExpression && ((CompositeExpression) sum).getOperator() == CompositeExpression.Operator.Addition)
          ((CompositeExpression) sum).addTerm(rest);
        else {
          CompositeExpression clone = new CompositeExpression(sum, CompositeExpression.Operator.Addition);
          clone.addTerm(rest);
          sum = clone;
        }
      }
    }
    expression = sum == null ? new FractionExpression(0L) : sum;
  }

  public void setSumLeft(MathNode sumLeft) {
    this.sumLeft = sumLeft;
  }

  public void setSumRight(MathNode firstTerm) {
    this.sumRight = firstTerm;
  }

  public void setExpression(MathNode expression) {
    this.expression = expression;
  }

  public void setRest(MathNode rest) {
    this.rest = rest;
  }

  public String[] flatten() {
    return expression.toStrings();
  }
}
