package math;

import android.graphics.PointF;

public abstract class PointMath {

    /**
     * Calculates the Euclidean distance between two points.
     * @param a first point
     * @param b second point
     * @return the distance between a and b
     */
    public static float distance(PointF a, PointF b)
    {
        // The arithmetic runs in float before the square root, so very large coordinates can
        // overflow to infinity.
        return (float)Math.sqrt((a.x-b.x)*(a.x-b.x) + (a.y-b.y)*(a.y-b.y));
    }

    /**
     * Calculates the midpoint between two points.
     * @param a first point
     * @param b second point
     * @return the midpoint between a and b
     */
    public static PointF midpoint(PointF a, PointF b)
    {
        // Component-wise average. A new PointF is returned each time, so the inputs are never
        // modified.
        return new PointF((a.x+b.x)/2, (a.y+b.y)/2);
    }

}
