package steps;

import app.expr.Presentation;
import app.formula.CalcSheetBase;

/**
 * Step for text results: colon separator and an empty label, so the caption is only the model's
 * name followed by a space.
 */
public class TextStep extends BaseStep {
  public TextStep(Presentation exp, CalcSheetBase model, int index) {
    super(exp, model, index, false);
    expandable = false;
    separator = ": ";
    label = "";
  }
}
