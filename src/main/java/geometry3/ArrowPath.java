/*
 * Builds a closed four-sided Android Path around the segment from start to end, used as a band
 * drawn along that segment. createBandPath calls computeEndpoints once at each end and joins the
 * four returned points in order.
 */
package geometry3;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

public abstract class ArrowPath {


    /**
     * Traced with an arrow size of 10, start (0,0) and end (100,0) give corners about (92.9,-7.1),
     * (7.1,-7.1), (7.1,7.1), (92.9,7.1). That is a band about 14 wide, pulled in about 7 from each
     * end.
     */
    public static Path createBandPath(PointF start, PointF end) {
        Pair<PointF, PointF> leftEnd = computeEndpoints(start.x, start.y, end.x, end.y);
        Pair<PointF, PointF> rightEnd = computeEndpoints(end.x, end.y, start.x, start.y);

        Path path = new Path();
        path.moveTo(leftEnd.first.x, leftEnd.first.y);
        path.lineTo(rightEnd.second.x, rightEnd.second.y);

        path.lineTo(rightEnd.first.x, rightEnd.first.y);
        path.lineTo(leftEnd.second.x, leftEnd.second.y);
        path.close();
        return path;
    }


    // Rotates two arrow-head points around (x2, y2) to follow the direction from (x1, y1)
    private static Pair<PointF, PointF> computeEndpoints(float x1, float y1, float x2, float y2) {
        int arrowSize = ChartPaints.scale(10);
        // Only entries 0-1 and 6-7 are read back: offset (-size, 0) and offset (0, +size) from the
        // pivot.
        float[] arrowVertices = new float[]{x2 - arrowSize, y2, x2, y2, x2, y2, x2, y2 + arrowSize};

        Matrix transform = new Matrix();
        double angle = Math.atan2(y2 - y1, x2 - x1);
        // atan2 gives radians and setRotate takes degrees about the pivot. The extra 45 degrees
        // turns the two offsets so they sit behind the tip, one on each side of the line.
        transform.setRotate((float) (angle * 180 / Math.PI + 45), x2, y2);

        transform.mapPoints(arrowVertices);
        PointF p1 = new PointF(arrowVertices[0], arrowVertices[1]);
        PointF p4 = new PointF(arrowVertices[6], arrowVertices[7]);

        return new Pair<>(p1, p4);
    }

}
