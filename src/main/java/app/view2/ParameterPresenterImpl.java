/*
 * Builds the list of rows shown for a calculation sheet. For presenter id -1 it walks the sheet's
 * blocked line lists. For each non-empty one it adds a calculated title row, then one calculated
 * input field per math line. Any other id uses the base class's list.
 */
package app.view2;

import android.content.Context;

import app.formula.CalcSheetBase;

import app.cell.ItemState;
import app.cell.TextRow;

import app.presenter.ResultListBuilder;

import calc.field.InputField;

import math.LineList;
import math.MathLine;

import sum.ExerciseSettings;

import java.util.ArrayList;
import java.util.List;

public class ParameterPresenterImpl extends ResultListBuilder {

	public ParameterPresenterImpl(CalcSheetBase sheet, ExerciseSettings exerciseSettings, int id, List variables,
			Context context) {
		super(sheet, exerciseSettings, id, null, context);
	}
	@Override
	public float getGraphicScale() {
		return 2.5F;
	}
	@Override
	public boolean isZoomable() {
		return true;
	}
	@Override
	protected List buildItems(CalcSheetBase sheet, int presenterId) {
		List list;
		// Example: two line lists, one empty and one with lines A, A, B, give one title row plus
		// fields for A and B only; the empty list adds nothing.
		if (presenterId == -1) {
			list = new ArrayList();
			ArrayList<LineList> blockedIds = sheet.getBlockedIds();
			for (LineList algorithmResult : blockedIds) {
                if (algorithmResult != null) {
                    ArrayList items = algorithmResult.getItems();
                    if (items != null && !items.isEmpty()) {
                        list.add(new TextRow(algorithmResult.getTitle(), ItemState.Calculated));

                        // consecutive duplicate lines are added only once
                        MathLine prevFormula = null;
                        for (MathLine formula : (ArrayList<MathLine>) items) {
                            // On the first line prevFormula is null, so equals returns false and
                            // the line is kept.
                            if (formula.equals(prevFormula)) continue;
                            InputField exerciseItem;
                                exerciseItem = new InputField(new String[]{"-"}, formula.getParts(), 1, false, null,
                                        formula.getOrder() > 0, null, formula.getStyle(), null, null);
                            exerciseItem.setState(ItemState.Calculated);
                            list.add(exerciseItem);
                            prevFormula = formula;
                        }
                    }
                }
			}
		} else {
			list = super.buildItems(sheet, presenterId);
		}
		return list;
	}
}
