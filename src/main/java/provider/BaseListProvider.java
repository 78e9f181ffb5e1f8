package provider;

import android.content.Context;
import android.view.View;

import app.formula.CalcSheetBase;
import geometry3.VariableTypeListener;
import sum.ExerciseSettings;
import sumAlt.ListItem;

import java.util.List;

/**
 * Base of a solution page's model: holds the task, the figure that shows it and the values whose
 * solution can be shown, and builds the rows of the selected value's solution.
 */
public abstract class BaseListProvider implements ListItem {

    protected final CalcSheetBase sheet;
    protected final ExerciseSettings settings;
    protected final List options;
    protected final Context context;
    /**
     * Index of the value whose rows are shown; -1 names none.
     */
    protected int selectedIndex;
    /** Cleared by pages whose rows are shown as they are. */
    protected boolean editable = true;

    public BaseListProvider(CalcSheetBase sheet, ExerciseSettings settings, int selectedIndex, List options, Context context) {
        this.sheet = sheet;
        this.settings = settings;
        this.selectedIndex = selectedIndex;
        this.options = options;
        this.context = context;
        // Without settings there is no figure, and getGraphicView returns null.
        if (settings != null) {
            settings.setTask(sheet);
            settings.setShowSolution(true);
            // -1 names no value: the figure then highlights none.
            if (selectedIndex >= 0) {
                settings.setSelectedVariable(selectedIndex);
            }
        }
    }

    public CalcSheetBase getSheet() {
        return sheet;
    }

    /** The rows of the solution for the value with the given index. */
    public List getItems(int dataNo) {
        // Rows are rebuilt on every call, not cached.
        return buildItems(sheet, dataNo);
    }

    /**
     * Must accept every index that selectFormula stores or getFormulasFor passes, -1 included.
     */
    protected abstract List buildItems(CalcSheetBase sheet, int dataNo);

    @Override
    public boolean hasFormulas() {
        return true;
    }

    @Override
    public CalcSheetBase getFormulaKey() {
        return sheet;
    }

    @Override
    public View getGraphicView() {
        return settings != null ? settings.getView() : null;
    }

    @Override
    public float getGraphicScale() {
        // The same fixed scale for every page's figure.
        return 2f;
    }

    @Override
    public boolean isZoomable() {
        return false;
    }

    @Override
    public List getFormulaRows() {
        // With no selection this passes -1 to buildItems.
        return getItems(selectedIndex);
    }

    @Override
    public List getOptionRows() {
        return options;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void selectFormula(int index) {
        // Stored even when negative. Settings is told only of an index of 0 or more.
        selectedIndex = index;
        if (settings != null && index >= 0) {
            settings.setSelectedVariable(index);
        }
    }

    @Override
    public List getFormulasFor(int index) {
        return getItems(index);
    }

    @Override
    public void setPresentationVariableTypeChangeListener(VariableTypeListener listener) {
        if (settings != null) {
            settings.setPresentationVariableChangeListener(listener);
        }
    }
}
