/*
 * Holds the two sides of a relation between expression trees, together with its operator. The
 * operator defaults to Equal unless the three-argument constructor sets it. Sides can be replaced
 * or cleared independently. hasBothSides reports whether both are present. clone deep-copies each
 * non-null side, so the copy's trees can be edited without touching the original.
 */
package geometry;

import app.formula.Relation;

import math.CompositeExpression;
import math.ExprUtils;
import math.MathNode;

public class Equation implements Cloneable {
  private MathNode rhs;
  private MathNode lhs;
  private Relation operator = Relation.Equal;

  public Equation() {
  }

  public void clearSides() {
    lhs = null;
    rhs = null;
  }

  @Override
  public Equation clone()  {
    try {
      Equation e = (Equation) super.clone();
      e.setLhs(getLhs() == null ? null : getLhs().clone());
      e.setRhs(getRhs() == null ? null : getRhs().clone());
      return e;
    } catch (CloneNotSupportedException e) {
      // Since the class implements Cloneable, super.clone does not throw here; if it ever did,
      // callers would receive null rather than an exception.
      System.out.println("Cloning not allowed.");
      return null;
    }
  }

  public MathNode getLhs() {
    return lhs;
  }

  public MathNode getRhs() {
    return rhs;
  }

  public Relation getOperator() {
    return operator;
  }

  public boolean hasBothSides() {
    return lhs != null && rhs != null;
  }

  /**
   * The check fails only when the left side is a simple factor containing one of the given
   * variables and the right side neither contains that variable nor is a number. The first such
   * variable ends the loop. For example, with "x" and left side x, a right side y fails, while 3
   * or 2x passes. When the left side qualifies, the right side is dereferenced.
   */
  public boolean checkVariables(String... variables) {
    boolean isOK = true;
    if (CompositeExpression.isSimpleFactor(getLhs())) {
      for (String v: variables) {
        if (ExprUtils.containsVariable(getLhs(), v)) {
          if (!ExprUtils.containsVariable(getRhs(), v) && !getRhs().isNumber()) {
            isOK = false;
            break;
          }
        }
      }
    }
    return isOK;
  }

  public void setLhs(MathNode lhs) {
    this.lhs = lhs;
  }

  public void setRhs(MathNode rhs) {
    this.rhs = rhs;
  }

  public Equation(MathNode lhs, MathNode rhs, Relation operator) {
    this.lhs = lhs;
    this.rhs = rhs;
    this.operator = operator;
  }
}
