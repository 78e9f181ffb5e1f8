/*
 * Shows three points A, B and C together with the line through A and B clipped to the view.
 * initShapes places the points, either from fixed sample coordinates or from the task. initTask
 * then labels them and draws the clipped line with an empty name and label.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import geometry2.ElementType;
import geometry3.BaseShapeView;
import shapes.LineShape;
import shapes.PointAnchor;
import shapes.PointShape;

public class ThreePointsLocationTool extends BaseShapeView {
    private PointF pointC, pointA, pointB;
    private Pair segmentPairs;
    private PointShape pointLabelC, pointLabelB, pointLabelA;
    private LineShape descriptiveLabel;

    public ThreePointsLocationTool(Context context) {
        super(context);
    }

    // --- Các hàm can thiệp vào Shape ---

    private void computeFromDefaults() {
        pointC = new PointF(center.x, center.y);
        // In standalone mode A = (4, -2) and B = (8, -4) both lie on y = -x/2, and C sits at the
        // view centre. segmentPairs first holds the scaled points and is then overwritten with the
        // clipped line ends.
        segmentPairs = scaleSegment(new PointF(4f, -2f), new PointF(8f, -4f));
        this.pointA = (PointF) segmentPairs.first;
        this.pointB = (PointF) segmentPairs.second;
        segmentPairs = clipSegment(pointA, pointB);
    }

    private void computeFromPoints() {
        double ax = task.getCoefficientAt(ElementType.PointAX.ordinal()).getValue();
        double ay = task.getCoefficientAt(ElementType.PointAY.ordinal()).getValue();
        double bx = task.getCoefficientAt(ElementType.PointBX.ordinal()).getValue();
        double by = task.getCoefficientAt(ElementType.PointBY.ordinal()).getValue();
        double cx = task.getCoefficientAt(ElementType.PointCX.ordinal()).getValue();
        double cy = task.getCoefficientAt(ElementType.PointCY.ordinal()).getValue();
        this.pointA = new PointF((float) ax, (float) ay);
        this.pointB = new PointF((float) bx, (float) by);
        this.pointC = new PointF((float) cx, (float) cy);
        // All three points are normalized in one call, so they share one mapping. The task must
        // hold all six coordinates, because each one is read with getValue.
        normalizePointsDefault(this.pointA, this.pointB, this.pointC);
        segmentPairs = clipSegment(pointA, pointB);
    }

    @Override
    protected void initShapes() {
        if (!hasTask) {                          // standalone
            computeFromDefaults();
        } else {                                          // has task
            computeFromPoints();
        }
    }

    @Override
    protected void initTask() {
        pointLabelA = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", this.pointA, this.pointB);

        pointLabelB = PointShape.createPoint(ElementType.PointB.ordinal(), "B", this.pointB);
        pointLabelB.setAnchor(PointAnchor.Second);

        pointLabelC = PointShape.createPointWithAnchor(ElementType.PointC.ordinal(), "C", this.pointC, this.pointA);
        pointLabelC.setAnchor(PointAnchor.Third);

        // The descriptive condition is drawn as the clipped line AB with empty name and label
        // strings.
        descriptiveLabel = LineShape.createLine(ElementType.DescriptiveCondition.ordinal(), "", "", segmentPairs);

        addShapes(pointLabelA, descriptiveLabel, pointLabelB, pointLabelC);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(descriptiveLabel);
        renderer.draw(pointLabelA);
        renderer.draw(pointLabelB);
        renderer.draw(pointLabelC);
    }
}
