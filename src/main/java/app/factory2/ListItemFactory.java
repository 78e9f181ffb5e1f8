/*
 * Builds a list item by wrapping the given sheet, number, list and context in a new
 * ContentAdapter, passing null as its second argument.
 */
package app.factory2;

import android.content.Context;

import app.formula.CalcSheetBase;

import app.view.ContentAdapter;

import sumAlt.ListItem;

import java.util.List;

public class ListItemFactory {

    public ListItem createItem(CalcSheetBase data, int number, List data1, final Context context) {
        return new ContentAdapter(data, null, number, data1, context);
    }
}
