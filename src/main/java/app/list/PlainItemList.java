/*
 * Reuses the parent builder's items unchanged and only marks the resulting list as not editable.
 */
package app.list;

import android.content.Context;

import app.formula.CalcSheetBase;

import java.util.List;

import sum.ExerciseSettings;

import app.presenter.ResultListBuilder;

public class PlainItemList extends ResultListBuilder {
	public PlainItemList(CalcSheetBase sheet, ExerciseSettings settings, int chapterIndex, List data, Context context) {
		super(sheet, settings, chapterIndex, data, context);
		editable = false;
	}
}
