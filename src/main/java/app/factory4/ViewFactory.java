/*
 * Builds the presenter for a unit category. createModel makes a SessionScreen as the InputHandler,
 * and createPresenter wraps it in a ToggleScreen with a null first argument and the same Context.
 */
package app.factory4;

import android.content.Context;

import app.units2.UnitCategory;

import app.screen.SessionScreen;
import app.screen.ToggleScreen;

import sum.InputHandler;
import sum.Presenter;

public class ViewFactory {
    private InputHandler createModel(final UnitCategory unitCategory, Context params) {
        SessionScreen model = new SessionScreen(unitCategory, params);
        return model;
    }

    public Presenter createPresenter(final UnitCategory unitCategory, Context params) {
        InputHandler model = createModel(unitCategory, params);
        return new ToggleScreen(null, model, params);
    }
}
