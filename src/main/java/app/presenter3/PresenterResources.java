package app.presenter3;

import android.content.Context;
import android.view.View;

import app.presenter.AbstractVisualizationView;

/**
 * The visualization slot of a circle-equation screen: it holds the context and shows no figure,
 * and it asks for no task updates.
 */
public class PresenterResources extends AbstractVisualizationView {

    public PresenterResources(Context context) {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public Boolean getCachedState() {
        // FALSE rather than null, so unboxing the result can't throw.
        return Boolean.FALSE;
    }
}
