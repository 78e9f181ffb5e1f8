package listing;

import android.content.Context;

import app.presenter.AbstractVisualizationPresenter;

import java.util.ArrayList;

import exercise.ExerciseSettings;
import exercise.InputHandler;

/**
 * Presenter whose calculated variables always come from VariableList.build().
 */
public class ItemList extends AbstractVisualizationPresenter {

    public ItemList(ExerciseSettings e, InputHandler s, Context context) {
        super(e, s, context);
    }

    @Override
    public ArrayList getCalculatedVariables() {
        return VariableList.build();
    }
}
