/*
 * Visualization presenter that passes its settings, input handler and context to the base class;
 * each getAllRows call returns the result of CalculatedVariables.create(), with no caching in this
 * class.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;

import app.presenter.AbstractVisualizationPresenter;

import sum.ExerciseSettings;
import sum.InputHandler;

public class ItemListProvider extends AbstractVisualizationPresenter {

    public ItemListProvider(ExerciseSettings inputData, InputHandler inputHandler, Context context) {
        super(inputData, inputHandler, context);
    }

    @Override
    public ArrayList getAllRows() {
        return CalculatedVariables.create();
    }

}
