/*
 * Presenter that passes its settings, input handler and context to the base class. It reports
 * categories unconditionally and takes its rows from the model's calculated variables.
 */
package app.tool;

import android.content.Context;

import java.util.ArrayList;

import app.presenter.AbstractVisualizationPresenter;
import sum.ExerciseSettings;
import sum.InputHandler;

public class ToolScreen extends AbstractVisualizationPresenter 
{
    public ToolScreen(ExerciseSettings exerciseSettings,
                        InputHandler inputHandler, Context context) {
    	super(exerciseSettings, inputHandler, context);
    }
  
    /**
     * Always has categories, unlike ToolScreenSimple, which keeps the inherited behaviour.
     */
    @Override
    public boolean hasCategories() {
        return true;
    }
 
	@Override
	public ArrayList getAllRows() {
		return model.getCalculatedVariables();
	}
}
