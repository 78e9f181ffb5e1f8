/*
 * Collects Shape items in a list that is only created on the first add, so an ItemList that never
 * had an item added holds no list.
 */
package app.items;

import java.util.ArrayList;
import java.util.List;

import shapes.Shape;

public class ItemList {

    /* --- Fields ------------------------------------------------------------------------------*/

    private List<Shape> items;

    /* --- Public Methods ----------------------------------------------------------------------*/

    public void add(Shape item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public void clear() {
        // Before the first add, items is null, so clear then does nothing.
        if (items != null) {
            items.clear();
        }
    }
}
