/*
 * Places a point A, its image A' and the midpoint S of the two, then builds and draws the three
 * point shapes. initShapes computes the coordinates, either from task values with y negated before
 * scaling or from a default layout. initTask needs those fields, so it must run after initShapes.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry2.ElementType;

import geometry3.BaseShapeView;

import math.PointMath;

import shapes.PointAnchor;
import shapes.PointShape;

public final class MidpointReflectionTool extends BaseShapeView
{
    private PointF pointA;
    private PointShape pointAObject;

    private PointF pointB;
    private PointShape pointBObject;

    private PointF midpoint;
    private PointShape midpointObject;

    public MidpointReflectionTool(Context context)
    {
        super(context);
    }

    @Override
    protected void initShapes()
    {
        if (task != null)
        {
            Pair pair = scaleSegmentCoords(getTaskValue(ElementType.PointAX.ordinal(), center.x), -getTaskValue(ElementType.PointAY.ordinal(), center.y), getTaskValue(ElementType.PointBX.ordinal(), center.x), -getTaskValue(ElementType.PointBY.ordinal(), center.y));
            pointA = (PointF) pair.first;
            pointB = (PointF) pair.second;
        }
        else
        {
            // The default points are symmetric about center, so S lands exactly on center. With
            // minSide 700, A is at center.x - 200 and A' at center.x + 200.
            pointA = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(10));
            pointB = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(10));
        }

        midpoint = PointMath.midpoint(pointA, pointB);
    }

    @Override
    protected void initTask()
    {
        pointAObject = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", pointA, pointB);
        pointBObject = PointShape.createPointWithAnchor(ElementType.PointB.ordinal(), "A'", pointB, pointA);
        pointBObject.setAnchor(PointAnchor.Second);
        // S uses A as its second point and the third anchor; A' uses the second anchor.
        midpointObject = PointShape.createPointWithAnchor(ElementType.Midpoint.ordinal(), "S", midpoint, pointA);
        midpointObject.setAnchor(PointAnchor.Third);

        addShapes(pointAObject);
        addShapes(pointBObject);
        addShapes(midpointObject);
    }

    @Override
    protected void drawFallback()
    {
        renderer.draw(midpointObject);
        renderer.draw(pointAObject);
        renderer.draw(pointBObject);
    }
}
