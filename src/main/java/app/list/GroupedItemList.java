/*
 * Builds the read-only result list. For chapter index -1 it flattens every non-null group from the
 * sheet's blocked ids into a title row followed by one calculated input field per line. Any other
 * index uses the parent builder's items.
 */
package app.list;

import android.content.Context;

import app.formula.CalcSheetBase;

import math.LineList;
import math.MathLine;

import app.cell.ItemState;
import app.cell.RowType;
import app.cell.TextRow;

import calc.field.InputField;

import java.util.ArrayList;
import java.util.List;

import sum.ExerciseSettings;

import app.presenter.ResultListBuilder;

public class GroupedItemList extends ResultListBuilder {

	public GroupedItemList(CalcSheetBase sheet, ExerciseSettings settings, int chapterIndex, List data, Context context) {
		super(sheet, settings, chapterIndex, data, context);
		// Turns editing off for this list once the parent constructor has run.
		editable = false;
	}

	@Override
	protected List buildItems(CalcSheetBase sheet, int chapterIndex) {
		if (chapterIndex == -1) {
			List data = new ArrayList<>();			
			// Assumes the blocked ids are LineList entries; null groups and groups with no lines
			// add no title row.
			for (LineList lines : (ArrayList<LineList>) sheet.getBlockedIds()) {
				if (lines != null) {
					ArrayList<MathLine> lineList = lines.getItems();			
					if (lineList != null && !lineList.isEmpty()) {
						data.add(new TextRow(lines.getTitle(), ItemState.Calculated));						
						// Holds the last line added, so only adjacent equal lines collapse: lines
						// A, A, B, A give fields A, B, A.
						MathLine tmp = null;
						for (MathLine line : lineList) {
							if (!line.equals(tmp)) { //skip a line equal to the previous one
								InputField of = new InputField(new String[]{"-"}, line.getParts(), 1, false, null,
										line.getOrder() > 0, line.getLabel(), line.getStyle(), null, null);
								of.setLabel(line.getAltLabel());
								of.setPrecision(line.getSpacing());
								// A line with a reference switches to the graphical layout, and
								// the reference becomes the field's format.
								if (line.hasRef()) {
									of.setLayout(RowType.Graphical);
									of.setFormat(line.getRef());
								}											
								of.setState(ItemState.Calculated);
								data.add(of);
								tmp = line;
							}							
						}
					}	
				}
			}
			return data;			
		} else {
			return super.buildItems(sheet, chapterIndex);
		}
	}

}
