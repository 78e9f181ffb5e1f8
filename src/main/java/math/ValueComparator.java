/*
 * Orders MathNode objects by numeric value, treating values within the MathUtils.nearlyEquals
 * tolerance as equal.
 */
package math;

import java.util.Comparator;

public class ValueComparator implements Comparator
{
    public int compareValues(MathNode x, MathNode y)
    {
        return MathUtils.less(x.getValue(),y.getValue())? -1 : MathUtils.nearlyEquals(x.getValue(), y.getValue())? 0 : 1;
    }
    @Override
    public int compare(Object o1, Object o2) {
        return compareValues((MathNode)o1, (MathNode)o2);
    }
}
