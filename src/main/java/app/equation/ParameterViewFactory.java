/*
 * Wraps a CalcSheetBase in a ParameterPresenterImpl list item. The sheet must be an
 * EquationSolver3, or the cast throws ClassCastException.
 */
package app.equation;

import android.content.Context;

import app.formula.CalcSheetBase;

import geometry.EquationSolver3;

import app.view2.ParameterEditor;
import app.view2.ParameterPresenterImpl;

import sumAlt.ListItem;

public class ParameterViewFactory {

    public ListItem createView(Context context, CalcSheetBase constant, int position) {
        EquationSolver3 equationSolver = (EquationSolver3) constant;
        ParameterEditor parameterEditor = null;
        // An editor is attached only for position -1 on a solver that is not three-variable; in
        // every other case null is passed.
        if (position == -1 && !equationSolver.isThreeVariable()) {
            parameterEditor = new ParameterEditor(context, equationSolver);
        }
        return new ParameterPresenterImpl(constant, parameterEditor, position, null, context);
    }
}
