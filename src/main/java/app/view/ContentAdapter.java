/*
 * Adds nothing to ResultListBuilder; the constructor forwards the sheet, settings, width, answers
 * and context to it unchanged.
 */
package app.view;

import android.content.Context;

import app.formula.CalcSheetBase;

import java.util.List;

import sum.ExerciseSettings;

import app.presenter.ResultListBuilder;

public class ContentAdapter extends ResultListBuilder {
    public ContentAdapter(CalcSheetBase calcSheet, ExerciseSettings solutionSettings, int width, List answers, Context context) {
        super(calcSheet, solutionSettings, width, answers, context);
    }
}
