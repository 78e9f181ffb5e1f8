package sumAlt;

import android.view.View;

import app.formula.CalcSheetBase;
import geometry3.VariableTypeListener;

import java.util.List;

/**
 * The model of a solution page: the rows of the solution for the selected value, the values that
 * can be chosen instead, and the figure drawn above them.
 */
public interface ListItem {

    boolean hasFormulas();

    CalcSheetBase getFormulaKey();

    View getGraphicView();

    float getGraphicScale();

    boolean isZoomable();

    List getFormulaRows();

    List getOptionRows();

    int getSelectedIndex();

    void selectFormula(int index);

    List getFormulasFor(int index);

    void setPresentationVariableTypeChangeListener(VariableTypeListener listener);
}
