/*
 * Visualization presenter that hands its settings, input handler and context to the base class and
 * takes all of its rows from VariableList.build().
 */
package listing;

import android.content.Context;

import app.presenter.AbstractVisualizationPresenter;

import java.util.ArrayList;

import sum.ExerciseSettings;
import sum.InputHandler;

public class ItemList extends AbstractVisualizationPresenter {

    public ItemList(ExerciseSettings e, InputHandler s, Context context) {
        super(e, s, context);
    }

    @Override
    public ArrayList getAllRows() {
        return VariableList.build();
    }
}
