/*
 * Draws a point A, its translated image A' and the vector u from A to A'. initShapes takes both
 * points from the task or from a default layout. initTask labels them and builds the vector from
 * the same pair.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;
import geometry2.ElementType;
import geometry3.BaseShapeView;
import shapes.PointAnchor;
import shapes.PointShape;
import shapes.VectorShape;

public final class TranslatePointByVectorTool extends BaseShapeView {

    private PointF startPoint, endPoint;
    private Pair vectorPoints;
    private PointShape pointLabelA;
    private PointShape pointLabelA2;
    private VectorShape vectorLabel;


    public TranslatePointByVectorTool(Context context) {
        super(context);
    }

    @Override
    protected void initShapes() {
        // ĐIỂM A VÀ ẢNH A' TỪ TASK
        if (task != null) {
            // Each coordinate is read through getTaskValue with the matching centre coordinate as
            // its second argument, and both y values are negated before scaleSegmentCoords.
            double ax = getTaskValue(ElementType.PointAX.ordinal(), center.x);
            double ay = -getTaskValue(ElementType.PointAY.ordinal(), center.y);
            double bx = getTaskValue(ElementType.PointBX.ordinal(), center.x);
            double by = -getTaskValue(ElementType.PointBY.ordinal(), center.y);
            Pair<PointF, PointF> d = scaleSegmentCoords(ax, ay, bx, by);
            startPoint = d.first;
            endPoint = d.second;
        } else {
            // KHÔNG CÓ TASK → TẠO MẶC ĐỊNH
            startPoint = new PointF(center.x - minSide / 3f, center.y + ChartPaints.scale(10));
            // Without a task, A sits minSide/3 left of the centre and scale(10) lower, and A' the
            // same distance right and higher. For minSide 300 this gives u = (200, -2 *
            // scale(10)).
            endPoint = new PointF(center.x + minSide / 3f, center.y - ChartPaints.scale(10));
        }
        vectorPoints = new Pair<>(startPoint, endPoint);
    }

    @Override
    protected void initTask() {
        pointLabelA = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(),"A", startPoint, endPoint);
        pointLabelA2 = PointShape.createPointWithAnchor(ElementType.PointB.ordinal(),"A\'", endPoint, startPoint);
        pointLabelA2.setAnchor(PointAnchor.Second);
        vectorLabel = VectorShape.createVector(ElementType.VectorU.ordinal(), "u", "", vectorPoints);

        addShapes(pointLabelA);
        addShapes(pointLabelA2);
        addShapes(vectorLabel);
    }

    @Override
    protected void drawFallback() {
        renderer.draw(vectorLabel);
        renderer.draw(pointLabelA);
        renderer.draw(pointLabelA2);

    }
}
