package sum;

import android.util.Pair;

import app.cell.ItemState;
import app.cell.Row;
import app.formula.CalcSheetBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The input model of a solver screen: the rows of a task, the selected row and the rows whose
 * value changed.
 */
public interface InputHandler {

    ArrayList getCalculatedVariables();

    CalcSheetBase getTask();

    List getVariableNames();

    void clear();

    Pair getParsedValue(String input);

    ArrayList getVariables();

    void selectVariable(Row variable);

    ArrayList getVariablesOf(Integer category);

    void removeFromChanged(Row variable);

    Row getSelectedVariable();

    ArrayList getEditableVariables();

    void setDataListener(DataListener listener);

    Row getVariableById(int identifier);

    ArrayList getChangedVariables();

    ArrayList getAuxiliaryVariables();

    void setVariableValue(int index, String error);

    void markReadOnly(Row variable);

    void updateValues(Row current, String[] mathOps, ItemState calculated);
}
