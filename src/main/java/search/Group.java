/*
 * Search group contract: id key, item list and selection clearing.
 */
package search;

import java.util.List;

public interface Group {
    int getId();
    List getItems();
    void clearSelection();
    boolean isSelectable();
}
