package app.presenter3;

import android.content.Context;

import app.presenter.AbstractVisualizationPresenter;
import sum.ExerciseSettings;
import sum.InputHandler;

/**
 * Presenter of a circle-equation task: typed values go to the input model and the construction
 * recomputes the circle.
 */
public class ConstructionPresenter extends AbstractVisualizationPresenter {

    /**
     * Adds nothing to the base presenter; all three arguments go to it unchanged.
     */
    public ConstructionPresenter(ExerciseSettings resources, InputHandler inputHandler, Context context) {
        super(resources, inputHandler, context);
    }
}
