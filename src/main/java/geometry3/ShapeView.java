/*
 * Contract BaseShapeView implements to receive a task, solution flag, show type, focused variable
 * type and change listener.
 */
package geometry3;

import app.formula.CalcSheetBase;

public interface ShapeView {

    void setTask(CalcSheetBase task);

    void setShowSolution(boolean showSolution);

    void setShowType(int type);

    void setFocusVariableType(int type);

    void setPresentationVariableTypeChangeListener(
            VariableTypeListener listener);

}
