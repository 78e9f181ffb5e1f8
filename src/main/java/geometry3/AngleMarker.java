/*
 * Works out the arc that marks the angle where two lines cross. The constructor records both lines
 * and runs computeAngles once, which stores a start angle and a sweep in degrees and may set
 * referenceLine for angleToXAxis. Parallel or identical lines only set noIntersection, and the
 * getters then report 0, or null for the label point. getLabelPoint places a label along the
 * middle of the stored arc.
 */
package geometry3;

import android.graphics.PointF;

import math.MathUtils;

public class AngleMarker {

    private final Line first;
    private final Line second;
    private boolean noIntersection = false;
    private final Line xAxis;
    private float sweepAngle = 0f;
    private float startAngle = 0f;
    private Line referenceLine;

    public AngleMarker(Line line1, Line line2){
        this.first = line1;
        this.second = line2;
        // Two points with equal y make a StaticY line with slope 0 and intercept 0, so
        // angleBetween(xAxis, line) reduces to the negated arctangent of the line's slope; slope 1
        // gives -45 degrees.
        this.xAxis = Line.fromPoints(new PointF(1f, 0f), new PointF(2f, 0f));
        this.computeAngles();
    }

    /**
     * Uses the tangent formula for the angle between two slopes, in degrees; slopes 1 and 0 give
     * atan(1/1) = 45, and swapping them gives -45.
     */
    private float angleBetween(Line line1, Line line2){
        double m1 = line1.getSlope();
        double m2 = line2.getSlope();

        double angle = Math.atan( (m1 - m2) / (1 + (m1 * m2)) );
        angle = Math.toDegrees(angle);
        return (float)angle;
    }

    private float resolveAngle(){
        float angle = angleBetween(this.first, this.second);
        // A negative result picks the second line as the one the arc starts from; first slope 0
        // and second slope 1 give -45, so second is chosen and 45 is returned.
        if (angle < 0){
            this.referenceLine = this.second;
        } else {
            this.referenceLine = this.first;
        }

        return Math.abs(angle);
    }

    private void computeAngles(){
        // if angle is non-intersecting, then return
        if (!this.first.intersects(this.second)){
            this.noIntersection = true;
            return;
        }

        if (this.isAxesPerpendicular()){
            this.sweepAngle = 90f;
            this.startAngle = -90f;
            return;
        }

        // A vertical line stores slope 0, so the sweep comes from 1/slope of the other line: slope
        // 2 gives |atan(0.5)|, about 26.57 degrees; a negative slope such as -2 instead starts the
        // arc at that line's angle to the x axis, 63.43.
        if (this.first.getKind() == Line.LineKind.StaticX){
            if (this.second.getSlope() == 1){
                this.startAngle = 90f;
                this.sweepAngle = 45f;
                return;
            }

            if (this.second.getSlope() > 0){
                this.startAngle = 90f;
            } else {
                this.referenceLine = this.second;
                this.startAngle = this.angleToXAxis();
            }
            this.sweepAngle = (float) MathUtils.radiansToDegrees(Math.abs(Math.atan(1 / second.getSlope() )));
            return;
        }

        if (this.second.getKind() == Line.LineKind.StaticX){
            if (this.first.getSlope() == 1){
                this.startAngle = 90f;
                this.sweepAngle = 45f;
                return;
            }

            if (this.first.getSlope() > 0){
                this.startAngle = 90f;
            } else {
                this.referenceLine = this.first;
                this.startAngle = this.angleToXAxis();
            }
            this.sweepAngle = (float) MathUtils.radiansToDegrees(Math.abs(Math.atan(1 / first.getSlope() )));
            return;
        }

        // resolveAngle must run before angleToXAxis because it is what sets referenceLine in this
        // general case.
        this.sweepAngle = Math.abs(this.resolveAngle());
        this.startAngle = this.angleToXAxis();
    }

    private float angleToXAxis(){
        float angle = this.angleBetween(this.xAxis, this.referenceLine);
        return angle;
    }

    private boolean isAxesPerpendicular(){
        return (this.first.getKind() == Line.LineKind.StaticX && this.second.getKind() == Line.LineKind.StaticY) ||
                (this.second.getKind() == Line.LineKind.StaticX && this.first.getKind() == Line.LineKind.StaticY);
    }

    public boolean isNoIntersection() {
        return noIntersection;
    }

    public float getSweepAngle(){
        if (this.noIntersection){
            return 0;
        }

        return this.sweepAngle;
    }

    public PointF getLabelPoint(PointF intersection){
        if (this.isNoIntersection()){
            return null;
        }

        // Midpoint of the arc, converted from degrees to radians by dividing by 360 and
        // multiplying by 2π; start -45 and sweep 45 give -67.5 degrees.
        float labelAngle = this.startAngle + (this.sweepAngle / 2f);
        float labelAngleDegrees = labelAngle / 360f;
        labelAngleDegrees *= 2;
        double angleRadians = labelAngleDegrees * Math.PI;

        // Distance from the intersection to the label, in the same units as the intersection
        // point.
        int hyp = 40; // const
        double x = intersection.x + (hyp * Math.cos(angleRadians));
        double y = intersection.y + (hyp * Math.sin(angleRadians));
        return new PointF((float)x, (float)y);
    }

    public float getStartAngle(){
        if (this.noIntersection){
            return 0;
        }

        return this.startAngle;
    }
}
