/*
 * Creates a PlainItemList as the list item for a sheet and index, passing null for its second and
 * fourth arguments.
 */
package app.factory5;

import android.content.Context;

import app.formula.CalcSheetBase;
import sumAlt.ListItem;
import app.list.PlainItemList;

public class SessionFactory {
	public ListItem create(CalcSheetBase sheet, int i, Context context) {
		return new PlainItemList(sheet, null, i, null, context);
		}
	}
