package linearfunction;

import android.content.Context;

import app.presenter.AbstractVariableModel;
import app.tool.ToolScreenSimple;
import geometry.LineEquation;
import geometry.LineEquation.LineForm;
import sum.Presenter;

/**
 * Builds the presenter of a linear function given in one form (slope-intercept, general, two
 * points, ...): a line-equation task with no figure above its rows.
 */
public class LinearFunctionPresenter {

    public Presenter create(LineForm form, Context context) {
        return new ToolScreenSimple(null, new LineInput(form), context);
    }

    /** The rows of a line-equation task. */
    private static class LineInput extends AbstractVariableModel {

        LineInput(LineForm form) {
            // The task must exist before initializeVariables(), which builds the rows from it.
            this.task = new LineEquation(form);
            initializeVariables();
        }
    }
}
