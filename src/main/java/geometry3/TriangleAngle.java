/*
 * Angle at one vertex of a triangle, computed once by fromPoints from the vertex and the two other
 * corners and kept in degrees. rotatePoint uses that angle to place a point one unit away from a
 * given point, along a direction offset by half the angle.
 */
package geometry3;

import android.graphics.PointF;

public class TriangleAngle {
    private PointF vertex;
    private PointF endB;
    private PointF endC;
    private double angle;

    private TriangleAngle() {
        super();
    }

    public static TriangleAngle fromPoints(PointF vertex, PointF endB, PointF endC) {
        TriangleAngle triangleAngle = new TriangleAngle();
        triangleAngle.vertex = vertex;
        triangleAngle.endB = endB;
        triangleAngle.endC = endC;
        triangleAngle.computeAngle();
        return triangleAngle;
    }

    // angle at the vertex between the rays towards endB and endC, in degrees
    private void computeAngle() {
        // Vectors from the vertex to each end; the cosine of the angle is their dot product
        // divided by the product of their lengths.
        PointF A = new PointF(endB.x - vertex.x, endB.y - vertex.y);
        PointF B = new PointF(endC.x - vertex.x, endC.y - vertex.y);
        double dotScalarRes = A.x * B.x + A.y * B.y;
        double denom = Math.sqrt((A.x * A.x + A.y * A.y)
                * (B.x * B.x + B.y * B.y));
        double result = 0;
        // If either end coincides with the vertex, the denominator is zero and the cosine stays 0,
        // which gives 90 degrees.
        if (denom != 0) {
            result = dotScalarRes / denom;
        }
        // Example: vertex (0,0) with ends (1,0) and (0,1) gives cosine 0 and angle 90; ends (1,0)
        // and (1,1) give cosine ≈ 0.707 and angle 45.
        angle = Math.toDegrees(Math.acos(result));
    }

    public double getAngle() {
        return angle;
    }

    public PointF rotatePoint(PointF point, float angleDegrees) {
        // Degrees plus half the vertex angle are converted to radians. With a vertex angle of 90
        // and angleDegrees 0 this is 45 degrees, so the result is the point shifted by about
        // (0.707, 0.707).
        double radianAngle = (angleDegrees + (angle / 2)) / 360 * 2 * Math.PI;
        return new PointF((float)(point.x + 1 * Math.cos(radianAngle)), (float)(point.y + 1 * Math.sin(radianAngle)));
    }
}
