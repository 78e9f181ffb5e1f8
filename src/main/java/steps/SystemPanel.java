package steps;

import android.content.Context;

import app.formula.CalcSheetBase;
import app.presenter.ResultListBuilder;

import sum.ExerciseSettings;

import java.util.List;

/**
 * Result list builder for systems of equations; it forwards every constructor argument to
 * ResultListBuilder unchanged.
 */
public class SystemPanel extends ResultListBuilder {

  public SystemPanel(CalcSheetBase model, ExerciseSettings settings, int index, List errorListeners, Context ctx) {
    super(model, settings, index, errorListeners, ctx);
  }
}
