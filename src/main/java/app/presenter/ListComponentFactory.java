package app.presenter;

import android.content.Context;

import app.formula.CalcSheetBase;
import steps.SystemPanel;
import sumAlt.ListItem;

import java.util.List;

/**
 * Factory that creates {@link ListItem} component instances.
 * Delegates to {@link SystemPanel}, created without a visualization view.
 */
public class ListComponentFactory {

    /**
     * Creates a new {@link ListItem} for the given task and step number.
     *
     * @param task       the exercise task to wrap in the component
     * @param stepNumber the numeric step identifier
     * @param shadows    additional list passed to the panel
     * @param context    the Android context for view creation
     * @return a new SystemPanel component wrapping the task
     */
    public ListItem createComponent(CalcSheetBase task, int stepNumber, List shadows, Context context) {
        // No visualization view is passed, so the panel is always built without one.
        return new SystemPanel(task, null, stepNumber, shadows, context);
    }
}
