/*
 * Builds the presenter for one equation dimension. An InputPresenter is created as the input
 * handler, then wrapped, together with a ContextHelper and the same Context, in a new
 * ExpressionPresenter that is returned.
 */
package app.equation;

import android.content.Context;

import equations.EquationDimension;

import presentation.ContextHelper;
import presentation.ExpressionPresenter;
import presentation.InputPresenter;

import sum.InputHandler;
import sum.Presenter;

public class EquationPresenterFactory {

    private InputHandler createInputHandler(EquationDimension dimension, Context context) {
        return new InputPresenter(dimension, context);
    }

    public Presenter createPresenter(EquationDimension dimension, Context context) {
        InputHandler inputHandler = createInputHandler(dimension, context);
        return new ExpressionPresenter(new ContextHelper(context), inputHandler, context);
    }
}
