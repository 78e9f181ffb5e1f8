/*
 * Builds the list item for a calculation sheet as a SectionedList, optionally topped by a card.
 */
package app.factory;

import android.content.Context;

import app.formula.CalcSheetBase;
import geometry.QuadraticFunction;
import sumAlt.ListItem;
import view.CardView;
import view.SectionedList;

public class ScreenFactory {
    public ListItem create(Context context, CalcSheetBase task, int index) {
        // A card is only built for an index of -1
        CardView card = null;
        if (index == -1) {
            // When index is -1 the task must be a QuadraticFunction or the cast throws
            // ClassCastException; every other index passes a null card.
            card = new CardView(context, (QuadraticFunction) task);
        }

        return new SectionedList(task, card, index, null, context);
    }
}
