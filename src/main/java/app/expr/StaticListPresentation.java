/*
 * Presents a caller-supplied list of items as a static element; the list is stored and returned as
 * given, without copying, and the label defaults to null.
 */
package app.expr;

import java.util.ArrayList;

public class StaticListPresentation implements Presentation {

    private final ArrayList items;

    private final String label;

    public StaticListPresentation(ArrayList items) {
        this(items, null);
    }

    public ArrayList getItems() {
        return items;
    }

    @Override
    public ElementType getType() {
        return ElementType.StaticPresentation;
    }

    public StaticListPresentation(ArrayList items, String label) {
        this.items = items;
        this.label = label;
    }
}
