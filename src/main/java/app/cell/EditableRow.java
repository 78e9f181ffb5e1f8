/*
 * Extends Row with setters for visibility, labels, state, clearing and pair lookup by text.
 */
package app.cell;

import android.util.Pair;

public interface EditableRow extends Row {
    void setVisible(boolean visible);
    void setLabels(String[] labels, ItemState state);
    void clear();
    void setState(ItemState state);
    Pair lookupPair(String text);
}
