package steps;

import app.expr.Presentation;
import app.expr.ElementType;
import app.expr.SetPresentation;
import app.cell.ItemState;
import app.formula.CalcSheetBase;
import app.formula.FontStyle;

import calc.field.InputField;

import i18n.Messages;

import java.util.ArrayList;

/**
 * Builds one input field per member of a set presentation. All fields share the same cell-token
 * prefix. The first field is captioned with the model's name and the 'wynosi:' message, and each
 * later one with 'lub'.
 */
public class SetStep extends BaseStep {
  private final SetPresentation expressionSet;

  public SetStep(SetPresentation exps, CalcSheetBase model, int index, Boolean reversed) {
    super(exps, model, index, reversed);
    this.expressionSet = exps;
  }

  @Override
  public ArrayList buildSteps() {
    ArrayList steps = new ArrayList();
    ArrayList tokens = new ArrayList();

    // Assumes at least one child. When the first child is an expression, the separator becomes a
    // colon; because the field itself changes, every later member and any later call use the colon
    // too.
    Presentation first = (Presentation) expressionSet.getChildren().get(0);
    if(first.getType()==ElementType.Expression)
      separator=": ";
    addPrefix(tokens);
    addExpression(tokens, first);
    String[] prompt = (String[]) tokens.toArray(new String[tokens.size()]);
    // The caption uses the 'wynosi:' message directly rather than the label field.
    InputField inputField = new InputField(new String[]{"-"}, prompt, 1, false, null, false, model.getName(index) + " " + Messages.get("wynosi:"), FontStyle.Normal, null, null);
    inputField.setState(ItemState.Input);
    steps.add(inputField);

    // Each further member gets a fresh token list, so the prompts do not accumulate earlier
    // members.
    for (int i = 1; i < expressionSet.getChildren().size(); i++) {
      Presentation exp=(Presentation) expressionSet.getChildren().get(i);
      tokens = new ArrayList();
      addPrefix(tokens);
      addExpression(tokens, exp);
      prompt = (String[]) tokens.toArray(new String[tokens.size()]);
      inputField = new InputField(new String[]{"-"}, prompt, 1, false, null, false, Messages.get("lub"), FontStyle.Normal, null, null);
      inputField.setState(ItemState.Input);
      steps.add(inputField);
    }
    return steps;
  }
}
