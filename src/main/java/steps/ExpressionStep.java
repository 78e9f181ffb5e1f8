package steps;

import app.expr.Presentation;
import app.formula.CalcSheetBase;

/**
 * Step for plain expressions: never reversed, not expandable, and using a colon separator instead
 * of an equals sign.
 */
public class ExpressionStep extends BaseStep {
  public ExpressionStep(Presentation exp, CalcSheetBase model, int index) {
    super(exp, model, index, false);
    expandable = false;
    separator = ": ";
  }
}
