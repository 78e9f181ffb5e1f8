/*
 * Holds a from and a to ItemState as package-visible fields.
 */
package app.cell;

public class StateTransition {
    ItemState from;
    ItemState to;

    public StateTransition(ItemState from, ItemState to) {
        this.from = from;
        this.to = to;
    }
}
