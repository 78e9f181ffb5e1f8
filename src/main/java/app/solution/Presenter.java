/*
 * Contract for solution presenters: item state, optional pair, display tokens.
 */
package app.solution;

import android.util.Pair;

import app.cell.ItemState;

public interface Presenter {
    ItemState getType();

    Pair getPair();

    String[] getParts();
}
