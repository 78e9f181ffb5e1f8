package presentation;

import android.content.Context;

import app.presenter.AbstractVariableModel;
import equations.EquationDimension;
import geometry.EquationSolver3;

/**
 * Input model of a system of linear equations, in two or three variables.
 */
public class InputPresenter extends AbstractVariableModel {

    /**
     * The context is not used. Any dimension but ThreeDimensional, null too, gives a two-variable
     * task.
     */
    public InputPresenter(EquationDimension dimension, Context context) {
        // The task must exist before initializeVariables(), which builds the rows from it.
        this.task = new EquationSolver3(dimension == EquationDimension.ThreeDimensional);
        initializeVariables();
    }
}
