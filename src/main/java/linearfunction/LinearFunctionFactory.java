package linearfunction;

import android.content.Context;

import app.formula.CalcSheetBase;
import app.list.PlainItemList;
import sumAlt.ListItem;

/**
 * Builds the solution page of a linear-function task for the value with the given index.
 */
public class LinearFunctionFactory {

    public ListItem create(Context context, CalcSheetBase sheet, int index) {
        return new PlainItemList(sheet, null, index, null, context);
    }
}
