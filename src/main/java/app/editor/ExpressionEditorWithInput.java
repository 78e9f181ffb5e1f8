/*
 * Sets the inherited task to a FactorCalculator in the given mode, and only then calls
 * initializeVariables on it.
 */
package app.editor;

import android.content.Context;

import geometry.FactorCalculator;

import app.presenter.AbstractVariableModel;

public class ExpressionEditorWithInput extends AbstractVariableModel {

    public ExpressionEditorWithInput(final FactorCalculator.Mode mode, final Context context) {
        this.task = new FactorCalculator(mode);
        initializeVariables();
    }
}
