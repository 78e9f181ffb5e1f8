package sum;

import android.view.View;

import app.formula.CalcSheetBase;
import geometry3.VariableTypeListener;

/**
 * The visualization of a task (a figure or a graph) that a presenter shows above its rows.
 */
public interface ExerciseSettings {

    View getView();

    void onDataChanged(IndexProvider provider);

    void onTaskChanged(CalcSheetBase task);

    Boolean getCachedState();

    boolean isVisualizationActive();

    int getUniqueId();

    void setOnVisualizationClickListener(VisualizationClickListener listener);

    void setPresentationVariableChangeListener(VariableTypeListener listener);

    void setSelectedVariable(int index);

    void setShowSolution(boolean enabled);

    void setTask(CalcSheetBase task);
}
