package steps;

import android.content.Context;

import app.formula.CalcSheetBase;
import app.presenter.ResultListBuilder;

import sum.ExerciseSettings;

import java.util.List;

/**
 * Result list builder for equations; it passes the model, exercise settings, index, error
 * listeners and Android context straight to ResultListBuilder and adds no behavior of its own.
 */
public class EquationPanel extends ResultListBuilder {
  public EquationPanel(CalcSheetBase model, ExerciseSettings settings, int index, List errorListeners, Context ctx) {
    super(model, settings, index, errorListeners, ctx);
  }
}
