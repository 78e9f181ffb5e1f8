package app.presenter;

import app.formula.CalcSheetBase;
import geometry3.VariableTypeListener;
import sum.ExerciseSettings;
import sum.IndexProvider;
import sum.VisualizationClickListener;

/**
 * Base implementation of {@link ExerciseSettings} with no-op defaults.
 * Provides no-op {@code onDataChanged()} and {@code onTaskChanged()} implementations to satisfy the interface.
 */
public abstract class AbstractVisualizationView implements ExerciseSettings {

	/** Task assigned to this view. */
	private CalcSheetBase task;

	@Override
	/** Callback triggered when the underlying data model is updated. No-op in this stub implementation. */
	public void onDataChanged(IndexProvider provider) {
	}

	@Override
	/** Callback triggered when the visualization is loaded with a new task. No-op in this stub implementation. */
	public void onTaskChanged(CalcSheetBase task) {

	}

	/**
	 * Returns null, not false. The presenter constructor unboxes this value and throws unless a
	 * subclass overrides it.
	 */
	@Override
	/**
	 * Returns whether the visualization supports or caches its state.
	 * This stub returns null, indicating no caching behavior.
	 *
	 * @return null
	 */
	public Boolean getCachedState() {
		return null;
	}

	@Override
	/**
	 * Returns whether the visualization is currently active.
	 * This stub always returns false.
	 *
	 * @return false
	 */
	public boolean isVisualizationActive() {
		return false;
	}

	/**
	 * 0 is returned for every instance, so stub views cannot be told apart by id.
	 */
	@Override
	/**
	 * Returns the unique identifier for this view instance.
	 * This stub returns 0, indicating no unique identification is implemented.
	 *
	 * @return 0
	 */
	public int getUniqueId() {
		return 0;
	}

	@Override
	/**
	 * Registers a listener to be notified when the visualization is clicked.
	 * This stub ignores the registration and does not respond to click events.
	 *
	 * @param listener the listener to register (ignored)
	 */
	public void setOnVisualizationClickListener(VisualizationClickListener listener) {
	}

	@Override
	/**
	 * Registers a listener to be notified when the presentation variable changes.
	 * This stub ignores the registration and does not respond to variable change events.
	 *
	 * @param listener the listener to register (ignored)
	 */
	public void setPresentationVariableChangeListener(VariableTypeListener listener) {
	}

	@Override
	/**
	 * Sets the index of the currently selected variable.
	 * This stub ignores the selection and does not perform any action.
	 *
	 * @param index the target variable index (ignored)
	 */
	public void setSelectedVariable(int index) {
	}

	@Override
	/**
	 * Controls whether the full solution should be displayed.
	 * This stub ignores the flag and does not perform any action.
	 *
	 * @param enabled flag to show or hide the solution (ignored)
	 */
	public void setShowSolution(boolean enabled) {
	}

	@Override
	/**
	 * Assigns the exercise task to this visualization.
	 * This stub stores the task without using it.
	 *
	 * @param task the task to configure (stored but not used)
	 */
	public void setTask(CalcSheetBase task) {
		// Stored only. Nothing in this class reads the task back.
		this.task = task;
	}
}
