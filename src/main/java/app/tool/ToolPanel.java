/*
 * Variable model whose task comes from SequenceFactory for the given type, assigned before the
 * inherited initializeVariables runs.
 */
package app.tool;

import android.content.Context;

import app.presenter.AbstractVariableModel;
import app.sequence.SequenceFactory;
import app.sequence.SequenceType;

public class ToolPanel extends AbstractVariableModel {

    public ToolPanel(SequenceType sequenceType, Context context) {
        task = SequenceFactory.create(sequenceType);
        initializeVariables();
    }
}
