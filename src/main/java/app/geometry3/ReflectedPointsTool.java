/*
 * Places a point A and its image A', then builds a line k' with clipSegmentY from A, A' and their
 * midpoint, and creates and draws the three shapes. The coordinates come either from four task
 * cells, with y negated before scaling, or from a default layout. initTask reads the fields that
 * initShapes sets, so it must run after initShapes.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry2.ElementType;

import geometry3.BaseShapeView;

import math.PointMath;

import shapes.LineShape;
import shapes.PointAnchor;
import shapes.PointShape;

public final class ReflectedPointsTool extends BaseShapeView
{
    private PointF pointA;
    private PointShape pointAObject;

    private PointF pointB;
    private PointShape pointBObject;

    private Pair bisectorEnds;
    private LineShape bisectorLine;

    public ReflectedPointsTool(Context context)
    {
        super(context);
    }

    @Override
    protected void initShapes()
    {
        if (task != null)
        {
            // All four cells must exist, since getValue is called on each result directly.
            Pair pair = scaleSegmentCoords(task.getCellValue(ElementType.PointAX.ordinal()).getValue(), -task.getCellValue(ElementType.PointAY.ordinal()).getValue(), task.getCellValue(ElementType.PointBX.ordinal()).getValue(), -task.getCellValue(ElementType.PointBY.ordinal()).getValue());
            pointA = (PointF) pair.first;
            pointB = (PointF) pair.second;
        }
        else
        {
            // The default points are symmetric about center, so the midpoint passed to
            // clipSegmentY is center itself.
            pointA = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(10));
            pointB = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(10));
        }

        PointF midpoint = PointMath.midpoint(pointA, pointB);

        bisectorEnds = clipSegmentY(pointA, pointB, midpoint);
    }

    @Override
    protected void initTask()
    {
        pointAObject = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", pointA, pointB);
        pointBObject = PointShape.createPointWithAnchor(ElementType.PointB.ordinal(), "A'", pointB, pointA);
        pointBObject.setAnchor(PointAnchor.Second);

        bisectorLine = LineShape.createLine(ElementType.BisectorAB.ordinal(), "k'", "", bisectorEnds);

        addShapes(pointAObject);
        addShapes(pointBObject);
        addShapes(bisectorLine);
    }

    @Override
    protected void drawFallback()
    {
        // k' is drawn first, so both points are painted over it.
        renderer.draw(bisectorLine);
        renderer.draw(pointAObject);
        renderer.draw(pointBObject);
    }
}
