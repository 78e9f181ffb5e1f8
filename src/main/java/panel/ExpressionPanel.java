/*
 * Color presentation panel bound to a calculation sheet model; it adds nothing to its superclass.
 */
package panel;

import app.formula.CalcSheetBase;

import app.presenter.ColorPresentation;

public class ExpressionPanel extends ColorPresentation {
  public ExpressionPanel(CalcSheetBase model) {
    super(model);
  }
}
