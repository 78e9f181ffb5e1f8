/*
 * Builds result list rows for a calculation sheet with zooming enabled and a graphic scale of 2.5.
 * For index -1 it lists every non-empty section from getBlockedIds as a calculated title row
 * followed by that section's lines as calculated input fields. Any other index is handled by the
 * base builder.
 */
package app.ui;

import android.content.Context;

import app.cell.ItemState;
import app.cell.TextRow;

import app.formula.CalcSheetBase;

import app.presenter.ResultListBuilder;

import calc.field.InputField;

import sum.ExerciseSettings;

import math.LineList;
import math.MathLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SectionedListBuilder extends ResultListBuilder {
    public SectionedListBuilder(CalcSheetBase calcSheetBase, ExerciseSettings exerciseSettings, int index, List list, Context context) {
        super(calcSheetBase, exerciseSettings, index, list, context);
    }

    @Override
    public boolean isZoomable() {
        return true;
    }

    @Override
    public float getGraphicScale() {
        return 2.5f;
    }

    @Override
    protected List buildItems(CalcSheetBase calcSheetBase, int index) {
        // Only -1 selects the sectioned layout; every other index takes the base builder's rows
        // unchanged.
        if (index != -1) {
            return super.buildItems(calcSheetBase, index);
        }
        ArrayList arrayList = calcSheetBase.getBlockedIds();
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            LineList lineList = (LineList) it.next();
            // Null sections and sections with null or empty items are skipped entirely, title
            // included.
            if (lineList != null) {
                ArrayList<MathLine> items = lineList.getItems();
                if (!(items == null || items.isEmpty())) {
                    arrayList2.add(new TextRow(lineList.getTitle(), ItemState.Calculated));
                    // Consecutive equal lines within a section are shown once.
                    MathLine mathLine = null;
                    for (MathLine mathLine2 : items) {
                        if (!mathLine2.equals(mathLine)) {
                            // Each line's parts and style are passed through, and the flag
                            // argument is true when the line's order is positive.
                            InputField inputField = new InputField(new String[]{"-"}, mathLine2.getParts(), 1, false, null, mathLine2.getOrder() > 0, null, mathLine2.getStyle(), null, null);
                            inputField.setState(ItemState.Calculated);
                            arrayList2.add(inputField);
                            // Only a repeat of the immediately preceding line is skipped; lines A,
                            // A, B, A yield rows A, B, A.
                            mathLine = mathLine2;
                        }
                    }
                }
            }
        }
        return arrayList2;
    }
}
