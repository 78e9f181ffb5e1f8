/*
 * Builds the input presenter for a quadratic function form: a ConfigurableExpressionView handler
 * wrapped in a BasicExpressionView.
 */
package app.factory;

import android.content.Context;

import app.expression.BasicExpressionView;
import app.expression.ConfigurableExpressionView;
import app.expression.ExpressionItemView;
import geometry.QuadraticFunction.FunctionForm;
import sum.InputHandler;
import sum.Presenter;

public class InputFactory {

    private InputHandler createSetNode(FunctionForm type, Context context) {
        return new ConfigurableExpressionView(type, context);
    }

    public Presenter create(FunctionForm type, Context context) {
        // The handler is built before the branch, so both kinds of view get one configured for the
        // same form.
        InputHandler setNode = createSetNode(type, context);
        // Free form input gets no item view
        if (type == FunctionForm.FreeForm) {
            return new BasicExpressionView(null, setNode, context);
        }
        // Every form other than FreeForm gets a fresh ExpressionItemView.
        return new BasicExpressionView(new ExpressionItemView(context), setNode, context);
    }

}
