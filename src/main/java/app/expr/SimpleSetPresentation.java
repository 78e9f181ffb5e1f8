/*
 * Two-element set of SimplePresentation values that can also hand out its children ordered by
 * numeric value, sorted once and then cached.
 */
package app.expr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import math.MathUtils;

public class SimpleSetPresentation extends SetPresentation {

    private ArrayList sortedChildren;

    public SimpleSetPresentation(SimplePresentation subType, SimplePresentation superType) {
        this(subType, superType, null);
    }

    @Override
    public ElementType getType() {
        return ElementType.SimpleSet;
    }

    /**
     * Returns null for an empty list; otherwise it copies children, sorts the copy and keeps it,
     * so later changes to children do not show in the cached result.
     */
    public ArrayList getSortedChildren() {
        if (children == null || children.size() == 0) return null;
        if (sortedChildren != null) return sortedChildren;
        ArrayList sorted = new ArrayList(children);
        // Caching the reference before sorting still caches the sorted list, because the sort
        // reorders this same object in place.
        sortedChildren = sorted;
        // The raw list is sorted with a SimplePresentation comparator, so every child must be a
        // SimplePresentation, as both constructors require.
        Collections.sort(sorted, new ValueComparator());
        return sorted;
    }

    public SimpleSetPresentation(SimplePresentation subType, SimplePresentation superType, String label) {
        super(subType, superType, label);
    }

    static class ValueComparator implements Comparator<SimplePresentation>
    {
        /**
         * Returns -1 when MathUtils.less reports the first value as smaller, 0 when the two are
         * nearly equal, else 1; e.g. values 3 and 1 give 1, so the sorted order becomes 1, 3.
         */
        public int compareValues(SimplePresentation element1, SimplePresentation element2) {
            return MathUtils.less(element1.getValue().getValue(), element2.getValue().getValue())
                    ? -1 : MathUtils.nearlyEquals(element1.getValue().getValue(), element2.getValue().getValue()) ? 0 : 1;
        }

        @Override
        public int compare(SimplePresentation brick, SimplePresentation brick1) {
            return compareValues(brick, brick1);
        }
    }
}
