/*
 * Result list builder that, for block id -1, lists the lines of every block under a title row and
 * uses the base behaviour for other ids. It also reports a graphic scale of 2.5 and allows
 * zooming.
 */
package view;

import android.content.Context;

import app.cell.ItemState;
import app.cell.TextRow;

import app.formula.CalcSheetBase;

import app.presenter.ResultListBuilder;

import calc.field.InputField;

import math.LineList;
import math.MathLine;

import sum.ExerciseSettings;

import java.util.ArrayList;
import java.util.List;

public class SectionedList extends ResultListBuilder {

    public SectionedList(CalcSheetBase blockedIds, ExerciseSettings e, int blockId, List calculatedVariables, Context context) {
        super(blockedIds, e, blockId, calculatedVariables, context);
    }

    @Override
    public float getGraphicScale() {
        return 2.5f;
    }

    @Override
    public boolean isZoomable() {
        return true;
    }

    @Override
    protected List buildItems(CalcSheetBase lineLists, int blockId) {
        // -1 selects all blocks; a null or empty line list adds neither a title nor any rows.
        if (blockId == -1) {
            List items = new ArrayList();

            for (LineList lineList: (ArrayList<LineList>) lineLists.getBlockedIds()) {
                if (lineList != null) {
                    ArrayList lines = lineList.getItems();
                    if (lines != null && !lines.isEmpty()) {
                        items.add(new TextRow(lineList.getTitle(), ItemState.Calculated));

                        // consecutive duplicate lines are shown only once
                        MathLine last_ml = null;

                        for (MathLine ml: (ArrayList<MathLine>) lines) {
                            // Only neighbouring lines are compared, so a line repeated after a
                            // different one is shown again; last_ml starts at null for each block.
                            if (!ml.equals(last_ml)) {
                                // Each kept line becomes an InputField marked Calculated, with
                                // whether its order is above zero passed as a flag.
                                InputField field = new InputField(new String[]{"-"}, ml.getParts(), 1, false, null, ml.getOrder() > 0, null, ml.getStyle(), null,
                                        null);
                                field.setState(ItemState.Calculated);
                                items.add(field);
                                last_ml = ml;
                            }
                        }
                    }
                }
            }
            return items;
        }

        return super.buildItems(lineLists, blockId);
    }
}
