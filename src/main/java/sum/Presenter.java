package sum;

import android.view.View;

import app.cell.ItemState;
import app.cell.Row;
import app.formula.CalcSheetBase;
import geometry3.VariableTypeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What a solver screen asks of its presenter: the task, its rows and their groups, the figure,
 * typed symbols and the listeners for results and taps.
 */
public interface Presenter {

    ArrayList<Row> getAllRows();

    CalcSheetBase getFormula();

    List<VariableEntry> getCategories();

    void insertSymbol(String symbol);

    View getGraphicView();

    void selectRow(Row row);

    ArrayList<Row> getRows(Integer groupId);

    Boolean isFormulaAvailable();

    Row getSolutionRow();

    ArrayList<Row> getInitialRows();

    boolean isGroupExpanded(Integer groupId);

    ExerciseSettings getExtra();

    boolean isAnimated();

    boolean isZoomable();

    ItemState getState();

    boolean hasCategories();

    void resetAll();

    ArrayList<Row> getMainRows();

    int getGraphicIndex();

    boolean isGraphicReady();

    void setOnVisualizationClickListener(VisualizationClickListener listener);

    void setPresentationVariableTypeChangeListener(VariableTypeListener listener);

    void setResultListener(ResultListener listener);
}
