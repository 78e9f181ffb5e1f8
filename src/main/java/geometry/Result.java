package geometry;

import app.formula.Answerable;
import app.formula.Relation;

import math.MathNode;

/**
 * Carries one solving result as an Answerable: two sides, a coefficient and the kind of relation,
 * all fixed at construction. Nothing in this class assigns text, so getText returns null for these
 * objects.
 */
public class Result implements Answerable {
  private String text;
  private MathNode left;
  private MathNode right;
  private MathNode coefficient;
  private Relation kind;

  public Result(MathNode left, MathNode right, MathNode coefficient, Relation kind) {
    this.left=left;
    this.right=right;
    this.coefficient=coefficient;
    this.kind=kind;
  }

  @Override
  public String getText() {
    return text;
  }

  public MathNode getCoefficient() {
    return coefficient;
  }

  public MathNode getLeft() {
    return left;
  }

  public MathNode getRight() {
    return right;
  }

  public Relation getKind() {
    return kind;
  }
}
