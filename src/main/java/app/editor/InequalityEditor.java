/*
 * Sets the inherited task to an EquationTask of the given grade with the greater-than-or-equal
 * relation, then calls initializeVariables.
 */
package app.editor;

import android.content.Context;

import app.formula.Relation;

import geometry.EquationGrade;
import geometry.EquationTask;

import app.presenter.AbstractVariableModel;

public class InequalityEditor extends AbstractVariableModel {

    public InequalityEditor(final EquationGrade grade, final Context context) {
        this.task = new EquationTask(grade, Relation.GreaterThanOrEqual);
        initializeVariables();
    }
}
