/*
 * Creates a GroupedItemList as the list item for a sheet and index, passing null for its second
 * and fourth arguments.
 */
package app.factory5;

import android.content.Context;

import app.formula.CalcSheetBase;
import sumAlt.ListItem;
import app.list.GroupedItemList;

public class ChannelSessionFactory {
	public ListItem create(CalcSheetBase sheet, int i, Context context) {
		return new GroupedItemList(sheet, null, i, null, context);
		}
	}
