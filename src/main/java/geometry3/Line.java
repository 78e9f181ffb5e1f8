/*
 * Models a straight line through two points, kept as slope and y-intercept, or as a fixed x for
 * vertical lines and a fixed y for horizontal ones, tracked by LineKind. equals and isParallel
 * compare by kind first, and intersects combines them so that only distinct, non-parallel lines
 * count as crossing.
 */
package geometry3;

import android.graphics.PointF;

public final class Line {

    /**
     * StaticX is vertical (constant x) and StaticY horizontal (constant y); anything else is
     * Normal.
     */
    public enum LineKind {
        Normal,
        StaticX,
        StaticY,
    }

    public static Line fromPoints(PointF p1, PointF p2){
        Line line = new Line();
        line.initFromPoints(p1, p2);
        return line;
    }

    private float xValue;
    private float slope;
    private float yIntercept;
    private LineKind kind = LineKind.Normal;

    private void initFromPoints(PointF p1, PointF p2){
        float y1 = p1.y;
        float y2 = p2.y;

        // Horizontal is tested first, so two identical points yield a StaticY line through their
        // y.
        if (y1 == y2){
            // static Y axis
            this.slope = 0f;
            this.yIntercept = y1;
            this.kind = LineKind.StaticY;
        } else {
            float x1 = p1.x;
            float x2 = p2.x;

            // A vertical line keeps slope and intercept at 0; only xValue describes it.
            if (x1 == x2) {
                this.xValue = x1;
                this.kind = LineKind.StaticX;
                this.slope = 0;
                this.yIntercept = 0;
            } else {
                // Points (0,0) and (2,4) give slope (0-4)/(0-2) = 2 and intercept 0 - 2*0 = 0.
                this.slope = (y1 - y2) / (x1 - x2);
                this.yIntercept = y1 - (this.slope * x1);
            }
        }
    }

    public float xForY(float y){
        if (this.kind == LineKind.StaticX){
            return this.xValue;
        }

        return (y - this.yIntercept) / this.slope;
    }

    public float yForX(float x){
        if (this.kind == LineKind.StaticY){
            return this.yIntercept;
        }

        float y = (this.slope * x) + this.yIntercept;
        return y;
    }

    /**
     * Two vertical or two horizontal lines never intersect here: they are either equal or
     * parallel.
     */
    public boolean intersects(Line eqn2){
        return !this.equals(eqn2) && !this.isParallel(eqn2);
    }

    /**
     * Compares by exact float equality within the same kind; lines of different kinds are never
     * equal.
     */
    @Override
    public boolean equals(Object o1){
        if (o1 == this){
            return true;
        }

        if (!(o1 instanceof Line)){
            return false;
        }

        Line e2 = (Line)o1;
        if (this.kind == LineKind.Normal){
            if (e2.getKind() != LineKind.Normal){
                return false;
            }

            return this.slope == e2.slope && this.yIntercept == e2.yIntercept;
        }

        if (this.kind == LineKind.StaticX){
            if (e2.getKind() != LineKind.StaticX){
                return false;
            }

            return this.xValue == e2.xValue;
        }

        if (this.kind == LineKind.StaticY){
            if (e2.getKind() != LineKind.StaticY){
                return false;
            }

            return this.yIntercept == e2.yIntercept;
        }

        return false;
    }

    public float getSlope(){
        return slope;
    }
    public float getIntercept(){
        return yIntercept;
    }
    public LineKind getKind(){
        return kind;
    }
    public float getX(){
        return xValue;
    }

    /**
     * A vertical and a horizontal line are never parallel; two vertical lines count as parallel
     * only when their x values differ, since equal ones are the same line.
     */
    public boolean isParallel(Line eqn2){
        if (eqn2.getKind() == LineKind.StaticX && this.kind == LineKind.StaticX){
            return this.xValue != eqn2.getX();
        }

        if (eqn2.getKind() == LineKind.StaticY && this.kind == LineKind.StaticY){
            return this.yIntercept != eqn2.getIntercept();
        }

        if (eqn2.getKind() == LineKind.StaticY && this.kind == LineKind.StaticX){
            return false;
        }

        if (eqn2.getKind() == LineKind.StaticX && this.kind == LineKind.StaticY){
            return false;
        }

        return this.slope == eqn2.getSlope();
    }
}
