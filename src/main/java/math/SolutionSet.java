/*
 * Models the solution set of an equation or inequality as a list of Interval objects plus a list
 * of discrete MathNode points, and renders it as display tokens. A set with neither intervals nor
 * points is empty, and a single interval with no lower and no upper bound stands for all reals.
 * The factory methods build these shapes, and fromPoints cuts the real line at the given points.
 * contains and intersect settle the all-reals and empty cases first, then compare points within
 * the MathUtils.nearlyEquals tolerance or defer to Interval operations. buildTokens turns the set
 * into a token list of symbols and each node's child tokens, and the alias methods at the end
 * expose the same data to the solvers.
 */
package math;

import java.util.ArrayList;
import java.util.Collections;

public class SolutionSet {

    /**
     * These symbols are public and non-final, so changing one alters the output of every later
     * buildTokens call.
     */
    public static String emptySymbol = "\u2205";
    public static String elementSymbol = "\u2208";
    public static String infinitySymbol = "\u221E";
    public static String negInfinitySymbol = "-\u221E";
    public static String unionSymbol = "\u222A";
    public static String intersectSymbol = "\u2229";
    public static String realsSymbol = "\u211D";

    public static String openBracket = "[";
    public static String closeBracket = "]";
    public static String openParen = "(";
    public static String closeParen = ")";
    public static String openBrace = "{";
    public static String closeBrace = "}";

    /**
     * A null bound on an Interval means the interval is unbounded on that side; isAllReals and
     * buildTokens rely on this.
     */
    private ArrayList intervals;
    private ArrayList points;
    private boolean pending;

    public SolutionSet() {
        pending=false;
        intervals=new ArrayList();
        points = new ArrayList();
    }

    public static SolutionSet emptySet() {
        SolutionSet empty=new SolutionSet();
        return empty;
    }

    /**
     * Both ends are inclusive; for example, lower 1 and higher 4 give the closed range from 1 to
     * 4.
     */
    public static SolutionSet ofRange(MathNode lower, MathNode higher) {
        SolutionSet set=new SolutionSet();
        Interval rangeInt=new Interval();
        rangeInt.setLower(lower);
        rangeInt.setLowerInclusive(true);
        rangeInt.setUpper(higher);
        rangeInt.setUpperInclusive(true);
        set.getIntervals().add(rangeInt);
        return set;
    }

    /**
     * The single interval has no bounds, which is exactly the shape isAllReals checks for.
     */
    public static SolutionSet unbounded() {
        SolutionSet set=new SolutionSet();
        Interval universe=new Interval();
        set.getIntervals().add(universe);
        return set;
    }

    // Splits the real line into consecutive intervals bounded by the sorted points.
    public static SolutionSet fromPoints(ArrayList pointList) {
        // With no points the line is not cut, so the result is all reals.
        if (pointList == null || pointList.size() <= 0) {
            return unbounded();
        }
        SolutionSet set = new SolutionSet();
        // Sorts the caller's list in place, so its order changes. For the points 3 and 1 the
        // result holds three intervals: up to 1, from 1 to 3, and from 3 on, with each cut end
        // inclusive. n points always give n + 1 intervals.
        Collections.sort(pointList, new ValueComparator());
        MathNode previous = null;
        for (MathNode current : (ArrayList<MathNode>) pointList) {
            Interval interval = new Interval();
            interval.setUpper(current);
            interval.setUpperInclusive(true);
            if (previous != null) {
                interval.setLower(previous);
                interval.setLowerInclusive(true);
            }
            set.getIntervals().add(interval);
            previous = current;
        }
        // After the loop previous holds the largest point, so this interval runs from it with no
        // upper bound.
        Interval last = new Interval();
        last.setLower(previous);
        last.setLowerInclusive(true);
        set.getIntervals().add(last);
        return set;
    }

    /**
     * The all-reals and empty checks come first. Points match within the MathUtils.nearlyEquals
     * tolerance. The stored points are consulted before the intervals.
     */
    public boolean contains(MathNode value) {
        if (isAllReals()) {
            return true;
        }
        if (isEmpty()) {
            return false;
        }
        if (!points.isEmpty()) {
            for (MathNode point : (ArrayList<MathNode>) points) {
                if (MathUtils.nearlyEquals(point.getValue(), value.getValue())) {
                    return true;
                }
            }
            // Once no stored point has matched, a set with only points cannot hold the value, so
            // the interval scan is skipped.
            if (hasPointsOnly()) {
                return false;
            }
        }
        for (Interval interval : (ArrayList<Interval>) intervals) {
            if (interval.contains(value)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList getIntervals() {
        return intervals;
    }

    public ArrayList getPoints() {
        return points;
    }

    /**
     * When one side is all reals, this method returns the other set itself rather than a copy, so
     * changes to the result reach that set.
     */
    public SolutionSet intersect(SolutionSet right) {
        if (isEmpty() || right.isEmpty()) {
            return emptySet();
        }
        if (isAllReals()) {
            return right;
        }
        if (right.isAllReals()) {
            return this;
        }
        // When both sets have only points, each point of this set is kept if any point of right
        // matches it within tolerance; for example {1, 2, 2} with {2} gives {2, 2}, because each
        // duplicate in this set is checked on its own.
        if (hasPointsOnly() && right.hasPointsOnly()) {
            SolutionSet result = emptySet();
            for (int i = 0; i < points.size(); i++) {
                boolean found = false;
                for (int j = 0; j < right.getPoints().size() && !found; j++) {
                    if (MathUtils.nearlyEquals(((MathNode) points.get(i)).getValue(), ((MathNode) right.getPoints().get(j)).getValue())) {
                        result.getPoints().add((MathNode) points.get(i));
                        found = true;
                    }
                }
            }
            return result;
        }
        // Here exactly one side has only points, and those points are kept where the other set's
        // contains accepts them; for example, the points {0, 5} against the range 1 to 4 give the
        // empty set.
        if (hasPointsOnly() || right.hasPointsOnly()) {
            SolutionSet pointsSet = hasPointsOnly() ? this : right;
            SolutionSet otherSet = hasPointsOnly() ? right : this;
            SolutionSet result = emptySet();
            for (int i = 0; i < pointsSet.getPoints().size(); i++) {
                if (otherSet.contains((MathNode) pointsSet.getPoints().get(i))) {
                    result.getPoints().add((MathNode) pointsSet.getPoints().get(i));
                }
            }
            return result;
        }
        // Every interval of this set is paired with every interval of right. Pairs whose
        // Interval.intersect returns null add nothing, so the result holds at most the product of
        // the two interval counts.
        SolutionSet result = emptySet();
        for (int i = 0; i < intervals.size(); i++) {
            for (int j = 0; j < right.getIntervals().size(); j++) {
                Interval overlap = ((Interval) intervals.get(i)).intersect((Interval) right.getIntervals().get(j));
                if (overlap != null) {
                    result.getIntervals().add(overlap);
                }
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return intervals.isEmpty() && points.isEmpty();
    }

    public boolean hasPointsOnly() {
        return (intervals.size() == 0) && points.size() > 0;
    }

    /**
     * True only for exactly one interval with both bounds null; several intervals that together
     * cover the line do not count.
     */
    public boolean isAllReals() {
        return intervals.size() == 1
                && ((Interval) intervals.get(0)).getLower() == null
                && ((Interval) intervals.get(0)).getUpper() == null;
    }

    /**
     * Stores the list reference itself, so the caller's list becomes this set's storage.
     */
    public void setPoints(ArrayList points) {
        this.points = points;
    }

    public String[] toTokens() {
        return toTokensWith(null);
    }

    public String[] toTokensWith(String[] label) {
        ArrayList<String> temp = buildTokens(label);
        String[] result = new String[temp.size()];
        temp.toArray(result);
        return result;
    }

    /**
     * Any label tokens come first, followed by the element symbol; label {"x"}, for example,
     * prefixes "x" and the element symbol. An empty set or the all-reals shape then yields a
     * single symbol and stops.
     */
    public ArrayList buildTokens(String[] label) {
        ArrayList<String> out = new ArrayList();
        boolean wrappedPoints = false;
        MathNode point;
        if (label != null) {
            for (String part : label) {
                out.add(part);
            }
            out.add(elementSymbol);
        }
        if ((intervals == null || intervals.size() == 0) && (points == null || points.size() == 0)) {
            out.add(emptySymbol);
            return out;
        } else if (intervals.size() == 1
                && ((Interval) intervals.get(0)).getLower() == null
                && ((Interval) intervals.get(0)).getUpper() == null) {
            out.add(realsSymbol);
            return out;
        }
        // Sorts the stored points in place, so calling this reorders what getPoints returns.
        Collections.sort(points, new ValueComparator());
        // The points print first inside one pair of braces, separated by the comma token, and each
        // node contributes its child tokens.
        for (int i = 0; i < points.size(); i++) {
            if (!wrappedPoints) {
                out.add(openBrace);
                wrappedPoints = true;
            } else {
                out.add(" ,  ");
            }
            point = (MathNode) points.get(i);
            ArrayList<String> piece = point.getChildren();
            out.ensureCapacity(out.size() + piece.size());
            out.addAll(piece);
        }
        if (wrappedPoints) {
            out.add(closeBrace);
        }
        // Each interval that follows the point block or an earlier interval is preceded by the
        // union symbol, padded with spaces.
        for (int i = 0; i < intervals.size(); i++) {
            if (i > 0 || wrappedPoints) {
                out.add(" " + unionSymbol + " ");
            }
            Interval interval = (Interval) intervals.get(i);
            if (interval.getLower() != null && interval.getUpper() != null) {
                // An interval whose ends match within tolerance prints as a one-element brace set
                // rather than as a range.
                if (MathUtils.nearlyEquals(interval.getLower().getValue(), interval.getUpper().getValue())) {
                    out.add(openBrace);
                    point = interval.getLower();
                    ArrayList<String> piece = point.getChildren();
                    out.ensureCapacity(out.size() + piece.size());
                    out.addAll(piece);
                    out.add(closeBrace);
                } else {
                    // The opening and closing tokens are chosen from the inclusive flags, and the
                    // comma token joins the two bound pieces.
                    out.add(interval.isLowerInclusive() ? openParen : openBracket);
                    point = interval.getLower();
                    ArrayList<String> piece = point.getChildren();
                    out.ensureCapacity(out.size() + piece.size());
                    out.addAll(piece);
                    out.add(" ,  ");
                    point = interval.getUpper();
                    piece = point.getChildren();
                    out.ensureCapacity(out.size() + piece.size());
                    out.addAll(piece);
                    out.add(interval.isUpperInclusive() ? closeParen : closeBracket);
                }
            } else if (interval.getLower() == null) {
                out.add(openParen);
                out.add(negInfinitySymbol);
                out.add(" ,  ");
                point = interval.getUpper();
                ArrayList<String> piece = point.getChildren();
                out.ensureCapacity(out.size() + piece.size());
                out.addAll(piece);
                out.add(interval.isUpperInclusive() ? closeParen : closeBracket);
            } else if (interval.getUpper() == null) {
                out.add(interval.isLowerInclusive() ? openParen : openBracket);
                point = interval.getLower();
                ArrayList<String> piece = point.getChildren();
                out.ensureCapacity(out.size() + piece.size());
                out.addAll(piece);
                out.add(" ,  ");
                out.add(infinitySymbol);
                out.add(closeParen);
            }
        }
        return out;
    }

    // The solvers read the set under these names.
    public ArrayList getRoots() {
        return getPoints();
    }

    public boolean hasNoRoots() {
        return isEmpty();
    }

    public boolean hasInfiniteRoots() {
        return isAllReals();
    }

    public String[] getExpression() {
        return toTokens();
    }

    public boolean isList() {
        return hasPointsOnly();
    }

    public ArrayList getItems() {
        return getPoints();
    }

    /**
     * True only for a set with exactly two points and no intervals.
     */
    public boolean hasTwoRoots() {
        return hasPointsOnly() && getPoints().size() == 2;
    }
}
