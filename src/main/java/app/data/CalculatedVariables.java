package app.data;

import java.util.ArrayList;

/**
 * The calculated variables that ItemListProvider hands to its solver: a new list on each call,
 * empty, since the rows come from the sheet itself.
 */
public final class CalculatedVariables {
    private CalculatedVariables() {
    }

    /**
     * A fresh list each call, so callers may fill it freely.
     */
    public static ArrayList create() {
        return new ArrayList();
    }
}
