package presentation;

import android.content.Context;

import app.presenter.AbstractVisualizationPresenter;
import sum.ExerciseSettings;
import sum.InputHandler;

/**
 * Presenter of a system of equations: typed coefficients go to the input model and the solver
 * recomputes the unknowns.
 */
public class ExpressionPresenter extends AbstractVisualizationPresenter {

    /**
     * Adds nothing of its own; all behaviour comes from AbstractVisualizationPresenter.
     */
    public ExpressionPresenter(ExerciseSettings settings, InputHandler inputHandler, Context context) {
        super(settings, inputHandler, context);
    }
}
