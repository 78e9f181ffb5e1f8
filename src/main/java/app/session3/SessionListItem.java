package app.session3;

import android.content.Context;

import app.formula.CalcSheetBase;
import app.presenter.ResultListBuilder;
import sum.ExerciseSettings;

import java.util.List;

/**
 * Solution page of a circle-equation task: the solution rows of the chosen value, with the
 * values whose solution can be shown instead.
 */
public class SessionListItem extends ResultListBuilder {

    /**
     * Every argument goes to ResultListBuilder unchanged; this page adds no behaviour of its own.
     */
    public SessionListItem(CalcSheetBase sheet, ExerciseSettings settings, int templatePosition, List checkedPositions, Context context) {
        super(sheet, settings, templatePosition, checkedPositions, context);
    }
}
