package app.presenter3;

import android.content.Context;

import app.presenter.AbstractVariableModel;
import app.triangle2.CircleSolver;
import geometry.CircleConstruction;
import geometry.CircleConstruction.ConstructionType;

/**
 * Input model of a circle-equation task; the circle's own measures (radius, diameter, perimeter,
 * area) come from a circle solver that the construction reads and writes.
 */
public class ConstructionInputHandler extends AbstractVariableModel {

    /**
     * Each handler builds a new CircleSolver, so the construction's circle measures are never
     * shared with another task.
     */
    public ConstructionInputHandler(ConstructionType constructionType, Context context) {
        // The task must exist before initializeVariables(), which builds the rows from it.
        this.task = new CircleConstruction(constructionType, new CircleSolver());
        initializeVariables();
    }
}
