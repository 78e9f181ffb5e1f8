/*
 * Model that sets the inherited task to a new GeometryConstruction of the given drawing type, and
 * only then initializes its variables.
 */
package app.data;

import android.content.Context;

import geometry2.ConstructionType;

import geometry2.GeometryConstruction;

import app.presenter.AbstractVariableModel;

public class CachedDataHolder extends AbstractVariableModel {

    public CachedDataHolder(ConstructionType cachedDrawingType, Context context) {
        task = new GeometryConstruction(cachedDrawingType);
        initializeVariables();
    }


}
