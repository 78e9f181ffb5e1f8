/*
 * Presenter that passes its settings, input handler and context straight to
 * AbstractVisualizationPresenter and overrides one method: isZoomable always returns false, so
 * this view reports it cannot be zoomed.
 */
package app.expression;

import android.content.Context;

import app.presenter.AbstractVisualizationPresenter;

import sum.ExerciseSettings;
import sum.InputHandler;

public class BasicExpressionView extends AbstractVisualizationPresenter {

    /**
     * Initializes a BasicExpressionView with the given settings.
     */
    public BasicExpressionView(ExerciseSettings settings,
                         InputHandler inputHandler,
                         Context context) {
        super(settings, inputHandler, context);
    }

    @Override
    public boolean isZoomable() {
        return false;
    }
}
