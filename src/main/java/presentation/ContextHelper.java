package presentation;

import android.content.Context;
import android.view.View;

import app.presenter.AbstractVisualizationView;

/**
 * The visualization slot of an equation system's screen: it shows no figure, and it asks for no task updates.
 */
public class ContextHelper extends AbstractVisualizationView {

    /**
     * The context is not used.
     */
    public ContextHelper(Context context) {
    }

    @Override
    public View getView() {
        // No figure: the view is always null.
        return null;
    }

    @Override
    public Boolean getCachedState() {
        // Always FALSE, whatever the task.
        return Boolean.FALSE;
    }
}
