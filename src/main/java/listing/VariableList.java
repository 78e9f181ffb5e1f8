package listing;

import java.util.ArrayList;

/**
 * The calculated variables that a vector tool's presenter hands to its solver: a new list on each
 * call, empty, since the tool's rows come from its own sheet.
 */
public final class VariableList {
    private VariableList() {
    }

    /**
     * Returns a raw type, so adding to the list gets no compile-time type check.
     */
    public static ArrayList build() {
        return new ArrayList();
    }
}
