/*
 * Builds a Presenter for a vector tool type. A DataList made from that tool type and the context
 * serves as the input handler of a new ItemList, whose first argument is null.
 */
package app.factory2;

import android.content.Context;

import app.vector.VectorToolType;

import listing.DataList;
import listing.ItemList;

import sum.InputHandler;
import sum.Presenter;

public class ViewFactory {

    private InputHandler createInputHandler(VectorToolType toolType, final Context context) {
        return new DataList(toolType, context);
    }

    public Presenter createPresenter(VectorToolType toolType, Context context) {
        InputHandler inputHandler = createInputHandler(toolType, context);
        return new ItemList(null, inputHandler, context);
    }
}
