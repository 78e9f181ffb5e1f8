package linearfunction;

import android.content.Context;

import app.formula.CalcSheetBase;
import app.list.GroupedItemList;
import sumAlt.ListItem;

/**
 * Builds the solution page of a linear-function task for the value with the given index; index -1
 * (the free form's solution button) lists every result section, as the quadratic function's does.
 */
public class LinearFunctionFactory {

    public ListItem create(Context context, CalcSheetBase sheet, int index) {
        // The same GroupedItemList serves every line form; only index changes what it lists.
        return new GroupedItemList(sheet, null, index, null, context);
    }
}
