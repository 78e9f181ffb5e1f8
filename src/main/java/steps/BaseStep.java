/*
 * Turns one result presentation into a single input-field step. The prompt is the model's cell
 * tokens at index plus a separator, followed by the expression parts and, when present, a relation
 * symbol and right-hand tokens. Subclasses adjust the separator, label or expandable flag in their
 * constructors. SetStep reuses addPrefix and addExpression to emit one field per set member.
 */
package steps;

import android.util.Pair;

import app.cell.ItemState;
import app.expr.Presentation;
import app.formula.CalcSheetBase;
import app.formula.ExpressionFormatter;
import app.formula.FontStyle;
import app.formula.Relation;
import app.solution.Presenter;
import app.solution.PresenterFactory;

import calc.field.InputField;

import i18n.Messages;

import java.util.ArrayList;
import java.util.Collections;

public class BaseStep implements StepProvider {
  protected final CalcSheetBase model;
  protected final int index;
  protected final boolean reversed;
  protected String separator = " = ";
  protected Boolean expandable = false;
  protected String label = Messages.get("wynosi:");
  private final Presentation expression;

  public BaseStep(Presentation exp, CalcSheetBase model, int index, boolean reversed) {
    this.expression = exp;
    this.model = model;
    this.index = index;
    this.reversed = reversed;
  }

  @Override
  public ArrayList buildSteps() {
    ArrayList steps = new ArrayList();
    ArrayList tokens = new ArrayList();
    addPrefix(tokens);
    addExpression(tokens, expression);
    String[] prompt = (String[]) tokens.toArray(new String[tokens.size()]);
    // The field caption is the model's name for this index followed by the label, and the field
    // starts in the Input state.
    InputField inputField = new InputField(new String[]{"-"}, prompt, 1, false, null, false, model.getName(index) + " " + label, FontStyle.Normal, null, null);
    inputField.setState(ItemState.Input);
    steps.add(inputField);
    return steps;
  }

  /**
   * reversed is passed to the presenter factory. The pair's first element is cast to a Relation
   * and its second to a token array, so presenters must supply those types.
   */
  protected void addExpression(ArrayList tokens, Presentation exp) {
    Presenter presenter = PresenterFactory.create(exp, reversed);
    Collections.addAll(tokens, presenter.getParts());
    Pair pair = presenter.getPair();
    if (pair != null) {
      tokens.add(ExpressionFormatter.relationSymbol((Relation) pair.first));
      Collections.addAll(tokens, (String[]) pair.second);
    }
  }

  /**
   * Each call appends a full prefix, so every field built with it repeats the cell tokens and
   * separator.
   */
  protected void addPrefix(ArrayList tokens) {
    String[] resolvedTokens = model.getCellTable().getResolvedTokens(index);
    Collections.addAll(tokens, resolvedTokens);
    tokens.add(separator);
  }
}
