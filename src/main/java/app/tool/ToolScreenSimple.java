package app.tool;

import android.content.Context;

import java.util.ArrayList;

import app.presenter.AbstractVisualizationPresenter;
import sum.ExerciseSettings;
import sum.InputHandler;

/**
 * Same as ToolScreen but keeps the inherited hasCategories instead of forcing true.
 */
public class ToolScreenSimple extends AbstractVisualizationPresenter {

	public ToolScreenSimple(ExerciseSettings exerciseSettings,
							InputHandler inputHandler, Context context) 
	{
		super(exerciseSettings, inputHandler, context);
	}

	@Override
	public ArrayList getAllRows() {
		return model.getCalculatedVariables();
	}
}
