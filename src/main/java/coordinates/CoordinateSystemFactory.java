package coordinates;

import android.content.Context;

import app.formula.CalcSheetBase;
import steps.EquationPanel;
import sumAlt.ListItem;

import java.util.List;

/**
 * Builds the solution page of a coordinate-system task for the value with the given index.
 */
public class CoordinateSystemFactory {

    /**
     * Every construction gets an EquationPanel; only index changes which value's solution it
     * shows.
     */
    public ListItem createComponent(int formNumber, CalcSheetBase sheet, Context context, int index, List rows) {
        return new EquationPanel(sheet, null, index, rows, context);
    }
}
