package app.session3;

import android.content.Context;
import android.view.View;

import app.presenter.AbstractVisualizationView;
import geometry.CircleConstruction;

/**
 * The visualization slot of a circle-equation solution page, for the solved construction; it
 * shows no figure.
 */
public class CircleConstructionModel extends AbstractVisualizationView {

    public CircleConstructionModel(Context context, CircleConstruction construction) {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public Boolean getCachedState() {
        // Never null, so callers that unbox the cached state can't get an exception.
        return Boolean.FALSE;
    }
}
