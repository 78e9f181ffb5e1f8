/*
 * Variable model whose task is built by VectorToolFactory from the given tool type before its
 * variables are initialized.
 */
package listing;

import android.content.Context;

import app.presenter.AbstractVariableModel;

import app.vector.VectorToolFactory;
import app.vector.VectorToolType;

public class DataList extends AbstractVariableModel {

    public DataList(VectorToolType toolType, Context context) {
        task = VectorToolFactory.createTool(toolType);
        initializeVariables();
    }
}
