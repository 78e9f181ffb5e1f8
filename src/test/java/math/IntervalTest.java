/*
 * Tests Interval and SolutionSet boundaries. Open ends exclude their point, closed ends include
 * it, and two intervals meeting at one point share it only when both ends there are closed. Roots
 * given in any order split the line into intervals, while a set built from points holds just those
 * points.
 */
package math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Interval and solution-set edges: which ends belong to an interval, where two intervals meet,
 * and how a set of roots splits the line.
 */
public class IntervalTest {

    private static FractionExpression n(long value) {
        return new FractionExpression(value);
    }

    /**
     * Builds a fully specified interval so each test states both ends and whether each is open.
     */
    private static Interval interval(long start, boolean startOpen, long end, boolean endOpen) {
        Interval interval = new Interval();
        interval.setStart(n(start));
        interval.setStartOpen(startOpen);
        interval.setEnd(n(end));
        interval.setEndOpen(endOpen);
        return interval;
    }

    @Test
    public void anOpenEndIsLeftOutAndAClosedEndIsKept() {
        Interval halfOpen = interval(1, true, 3, false);
        assertFalse(halfOpen.contains(n(1)));
        assertTrue(halfOpen.contains(n(2)));
        assertTrue(halfOpen.contains(n(3)));
        assertFalse(halfOpen.contains(n(4)));
        // an interval's ends are open until set otherwise
        Interval fresh = new Interval();
        fresh.setStart(n(0));
        // Only the start was set, yet 100 is contained, so the unset end does not bound this
        // interval.
        assertFalse(fresh.contains(n(0)));
        assertTrue(fresh.contains(n(100)));
    }

    @Test
    public void intervalsMeetingAtAClosedEndShareThatPointAndOpenOnesShareNothing() {
        // [1, 3] and [3, 5] meet only at 3, so their intersection holds 3 but not 2.
        Interval meeting = interval(1, false, 3, false).intersect(interval(3, false, 5, false));
        assertNotNull(meeting);
        assertTrue(meeting.contains(n(3)));
        assertFalse(meeting.contains(n(2)));

        // With open ends at 3 the intersection is null rather than an empty interval, as it is for
        // the disjoint [1, 2] and [3, 5].
        assertNull(interval(1, true, 3, true).intersect(interval(3, true, 5, true)));
        assertNull(interval(1, false, 2, false).intersect(interval(3, false, 5, false)));
    }

    /**
     * One open end at the meeting point is enough to remove it from the intersection.
     */
    @Test
    public void intervalsMeetingWhereOnlyOneEndIsClosedShareNothing() {
        // [1, 3) and [3, 5] have no common point
        assertNull(interval(1, false, 3, true).intersect(interval(3, false, 5, false)));
    }

    @Test
    public void rootsSplitTheLineAndAPointSetHoldsOnlyItsRoots() {
        // Roots 3 and 1 are given out of order, yet they still yield three intervals, below 1,
        // between 1 and 3, and above 3, holding 0, 2 and 7.
        SolutionSet split = SolutionSet.fromPoints(new ArrayList(Arrays.asList(n(3), n(1))));
        assertEquals(3, split.getIntervals().size());
        assertTrue(split.contains(n(0)));
        assertTrue(split.contains(n(2)));
        assertTrue(split.contains(n(7)));

        SolutionSet roots = new SolutionSet();
        // A point set contains exactly its listed roots: 2 is in, 0 is not.
        roots.setPoints(new ArrayList(Arrays.asList(n(-2), n(2))));
        assertTrue(roots.contains(n(2)));
        assertFalse(roots.contains(n(0)));
        assertEquals(2, roots.getRoots().size());

        // The empty set reports no roots and contains nothing, while the unbounded set reports
        // infinite roots and contains even -1000.
        assertTrue(SolutionSet.emptySet().hasNoRoots());
        assertFalse(SolutionSet.emptySet().contains(n(0)));
        assertTrue(SolutionSet.unbounded().hasInfiniteRoots());
        assertTrue(SolutionSet.unbounded().contains(n(-1000)));
    }
}
