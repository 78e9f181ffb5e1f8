/*
 * Visualization presenter built entirely by the base constructor that starts disabled and always
 * reports itself as not animated.
 */
package app.screen;

import android.content.Context;

import sum.ExerciseSettings;
import sum.InputHandler;

import app.presenter.AbstractVisualizationPresenter;

public class ToggleScreen extends AbstractVisualizationPresenter
{

	public ToggleScreen(ExerciseSettings cfg, InputHandler task_factory, Context mctx)
	{
		super(cfg,task_factory,mctx);
		// Assigned after super, so it overrides any value the base constructor stored.
		enabled = Boolean.FALSE;
	}

	@Override
	public boolean isAnimated() { return false; }
}
