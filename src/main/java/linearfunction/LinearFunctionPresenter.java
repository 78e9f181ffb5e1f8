package linearfunction;

import android.content.Context;

import app.expression.BasicExpressionView;
import app.expression.ExpressionItemView;
import app.presenter.AbstractVariableModel;
import geometry.LineEquation;
import geometry.LineEquation.LineForm;
import sum.Presenter;

/**
 * Builds the presenter of a linear function given in one form (slope-intercept, general, two
 * points, ...): a line-equation task under the card that opens its solution, which the free form,
 * as the quadratic function's, goes without.
 */
public class LinearFunctionPresenter {

    public Presenter create(LineForm form, Context context) {
        // A new ExpressionItemView is made for each presenter, so no card is shared between forms.
        // Only FreeForm passes null and gets no card.
        return new BasicExpressionView(form == LineForm.FreeForm ? null : new ExpressionItemView(context), new LineInput(form), context);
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
