/*
 * Supplies the promotion date range active at the moment, loaded lazily and cached in static
 * state. getActiveRange loads the fixed list on its first call, then scans it once. After that
 * scan resolved is true, so every later call returns the cached activeRange even after the current
 * time enters or leaves a range. Both product branches build identical lists.
 */
package app.promo;

import app.settings.Category;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class PromoSchedule {
    private static DateRange activeRange;
    // 0 until the ranges have been loaded, then 1.
    private static int loadState;
    private static Boolean resolved = false;
    private static ArrayList ranges;

    /**
     * Returns the first range containing the current time; resolved is set in both outcomes, so a
     * miss (null) is cached just like a hit.
     */
    private static DateRange findActiveRange() {
        Date date = new Date();
        Iterator it = ranges.iterator();
        while (it.hasNext()) {
            DateRange range = (DateRange) it.next();
            if (range.contains(date)) {
                resolved = true;
                return range;
            }
        }
        resolved = true;
        return null;
    }

    public static DateRange getActiveRange(Category product) {
        // The product argument matters only on the first call; later calls ignore it.
        if (loadState == 0) {
            loadRanges(product);
        }
        if (resolved.booleanValue()) {
            return activeRange;
        }
        activeRange = findActiveRange();
        return activeRange;
    }

    private static void loadRanges(Category product) {
        if (product == Category.All) {
            loadAllRanges();
        } else {
            loadPartialRanges();
        }
        loadState = 1;
    }

    /**
     * Ranges are added in calendar order, so findActiveRange returns the earliest matching one.
     */
    private static void loadPartialRanges() {
        ranges = new ArrayList();
        ranges.add(DateRange.create("07/01/2024", "10/01/2024"));
        ranges.add(DateRange.create("11/02/2024", "14/02/2024"));
        ranges.add(DateRange.create("17/03/2024", "20/03/2024"));
        ranges.add(DateRange.create("21/04/2024", "24/04/2024"));
        ranges.add(DateRange.create("26/05/2024", "29/05/2024"));
        ranges.add(DateRange.create("30/06/2024", "03/07/2024"));
        ranges.add(DateRange.create("04/08/2024", "07/08/2024"));
        ranges.add(DateRange.create("08/09/2024", "11/09/2024"));
        ranges.add(DateRange.create("13/10/2024", "16/10/2024"));
        ranges.add(DateRange.create("17/11/2024", "20/11/2024"));
    }

    private static void loadAllRanges() {
        ranges = new ArrayList();
        ranges.add(DateRange.create("07/01/2024", "10/01/2024"));
        ranges.add(DateRange.create("11/02/2024", "14/02/2024"));
        ranges.add(DateRange.create("17/03/2024", "20/03/2024"));
        ranges.add(DateRange.create("21/04/2024", "24/04/2024"));
        ranges.add(DateRange.create("26/05/2024", "29/05/2024"));
        ranges.add(DateRange.create("30/06/2024", "03/07/2024"));
        ranges.add(DateRange.create("04/08/2024", "07/08/2024"));
        ranges.add(DateRange.create("08/09/2024", "11/09/2024"));
        ranges.add(DateRange.create("13/10/2024", "16/10/2024"));
        ranges.add(DateRange.create("17/11/2024", "20/11/2024"));
    }
}
