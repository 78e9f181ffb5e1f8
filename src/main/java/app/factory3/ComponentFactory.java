/*
 * Builds a ConstructionPresenter for a construction type, pairing it with a
 * ConstructionInputHandler and PresenterResources that share the same Context.
 */
package app.factory3;

import android.content.Context;

import app.presenter3.ConstructionInputHandler;
import app.presenter3.ConstructionPresenter;
import app.presenter3.PresenterResources;

import geometry.CircleConstruction.ConstructionType;

import sum.Presenter;
import sum.InputHandler;

public class ComponentFactory {

    private InputHandler createInnerFactory(ConstructionType constructionType, Context context) {
        return new ConstructionInputHandler(constructionType, context);
    }

    /**
     * Each call creates a new input handler, so no two presenters share one.
     */
    public Presenter createFactory(ConstructionType constructionType, Context context) {

        InputHandler innerFactory = createInnerFactory(constructionType, context);

        return new ConstructionPresenter(new PresenterResources(context), innerFactory, context);
    }

}
