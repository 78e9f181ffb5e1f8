/*
 * Static point helpers: an integer midpoint, whose coordinate sums are truncated toward zero by
 * integer division, and a Euclidean distance computed as a float.
 */
package app.diagram;

import android.graphics.Point;
import android.graphics.PointF;

public abstract class GeometryUtils {

    public static Point midpoint(Point p1, Point p2) {
        return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    public static float distance(PointF p1, PointF p2) {
        return (float)Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }
}
