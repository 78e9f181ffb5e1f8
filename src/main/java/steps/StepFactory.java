package steps;

import app.expr.Presentation;
import app.expr.SetPresentation;
import app.formula.CalcSheetBase;

/**
 * Chooses the step builder by the presentation's element type. Points, vectors, solution-count
 * markers, and simple and static presentations get BaseStep. Expressions and text get their
 * colon-separated variants, which ignore reversed. Simple and general sets get SetStep. A null
 * presentation or any other type yields null.
 */
public abstract class StepFactory {

  public static StepProvider create(Presentation exp, CalcSheetBase model, int index, boolean reversed) {
    if (exp==null)
      return null;
    switch (exp.getType()) {
      case Point2D:
      case Point3D:
      case Vector2D:
      case Vector3D:
      case InfinitelyManySolutions:
      case NoSolution:
      case Simple:
      case StaticPresentation:
      return (new BaseStep(exp, model, index, reversed));
      case Expression:
        return (new ExpressionStep(exp, model, index));
      case Text:
        return (new TextStep(exp, model, index));
      case SimpleSet:
      case Set:
        return (new SetStep((SetPresentation) exp, model, index, reversed));
    }
    return null;
  }
}
