package app.expression;

import android.content.Context;

import app.presenter.AbstractVariableModel;

import geometry.QuadraticFunction;

/**
 * Variable model backed by a quadratic function task; the context argument is not stored.
 */
public class ConfigurableExpressionView extends AbstractVariableModel {
    /**
     * Creates a new ConfigurableExpressionView with the specified function form.
     *
     * @param forms a QuadraticFunction.FunctionForm representing the function forms to apply
     */
    public ConfigurableExpressionView(QuadraticFunction.FunctionForm forms, Context context) {
        // The task must be assigned before initializeVariables, which builds the variables from
        // it.
        this.task = new QuadraticFunction(forms);
        initializeVariables();
    }
}
