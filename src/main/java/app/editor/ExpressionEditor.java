/*
 * Hands exercise settings, input handler and context to the visualization presenter base, then
 * sets the inherited enabled flag to false.
 */
package app.editor;

import android.content.Context;

import sum.ExerciseSettings;
import sum.InputHandler;

import app.presenter.AbstractVisualizationPresenter;

public class ExpressionEditor extends AbstractVisualizationPresenter {

    public ExpressionEditor(final ExerciseSettings exerciseSettings, final InputHandler inputHandler, final Context context) {
        super(exerciseSettings, inputHandler, context);
        enabled = false;
    }
}
