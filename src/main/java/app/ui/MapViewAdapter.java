/*
 * Wraps a line equation as a visualization view: when the equation reports a valid slope, the
 * constructor builds a GraphView from its slope and intercept; otherwise view stays null and
 * getView returns null.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import app.presenter.AbstractVisualizationView;

import app.graph2.GraphView;

import geometry.LineEquation;

public class MapViewAdapter extends AbstractVisualizationView {
    private Context context;

    View view;

    public MapViewAdapter(Context context, LineEquation lineEquation) {
        this.context = context;
        if (lineEquation.isSlopeValid()) {
            this.view = new GraphView(context, lineEquation.getSlopeValue(), lineEquation.getInterceptValue());
        }
    }

    @Override
    public View getView() {
        return this.view;
    }
}
