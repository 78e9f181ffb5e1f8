/*
 * Draws three lines, k, k' and l, from task line entries or, with no task, from fixed lines. Each
 * task entry is sampled at x = 1 and x = 2, and its y values are negated before scaling. A
 * vertical entry, signalled by a null second value, is not drawn to scale, and neither is the case
 * where all three lines are horizontal. In those cases the lines are laid out around the center,
 * keeping only whether lines coincide and which side each lies on. initShapes fills the three end
 * pairs and the coincident and reflectedDegenerate flags, and initTask reads them to build and
 * widen the shapes.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry2.ElementType;

import geometry3.BaseShapeView;

import shapes.LineAnchor;
import shapes.LineShape;

public final class ReflectedLinesTool extends BaseShapeView
{
    private LineShape lineAB;
    /**
     * pairAB holds the ends of k, reflectedPairB the ends of k', and pairBisector the ends of l.
     */
    private Pair pairAB;
    private LineShape bisectorLine;
    private Pair reflectedPairB;
    private LineShape reflectedLine;
    private Pair pairBisector;

    /**
     * Set when the layout puts k, k' and l on one line; initTask then widens k' and l.
     */
    boolean coincident = false;
    /**
     * Set when l is vertical; l is then drawn through center and widened in initTask.
     */
    private boolean reflectedDegenerate = false;

    public ReflectedLinesTool(Context context)
    {
        super(context);
    }

    @Override
    protected void initShapes()
    {
        if (task != null)
        {
            // A null second value marks a vertical line; its first value is kept for the
            // comparison in the both-vertical branch.
            Pair firstSegment = task.getPair(ElementType.LineAB.ordinal(), 1);
            double firstValue = 0;
            boolean firstVertical = false;
            if(firstSegment.second == null)
            {
                firstValue = (double) firstSegment.first;
                firstVertical = true;
            }

            Pair bisectorToReflect = task.getPair(ElementType.BisectorAB.ordinal(), 1);
            double secondValue = 0;
            boolean secondVertical = false;
            if(bisectorToReflect.second == null)
            {
                secondValue = (double) bisectorToReflect.first;
                secondVertical = true;
            }

            PointF ab;
            PointF ab2;
            PointF bisector2;
            PointF bisector3;
            PointF reflected2;
            PointF reflected3;

            // At least one of k and k' has a slope. Each vertical one is drawn through center,
            // using a second point 5 away in y to give its direction.
            if (!(firstVertical && secondVertical))
            {
                Pair ab1;
                if (firstVertical)
                {
                    ab = center;
                    ab2 = new PointF(center.x, center.y + 5);
                    ab1 = new Pair(ab, ab2);
                }
                else
                {
                    // k is sampled at x = 1 and x = 2, and ab and ab2 keep the raw task values for
                    // the horizontal test below.
                    Pair l1 = task.getPair(ElementType.LineAB.ordinal(), 1);
                    ab = new PointF(1, ((Double) l1.second).floatValue());
                    l1 = task.getPair(ElementType.LineAB.ordinal(), 2);
                    ab2 = new PointF(2, ((Double) l1.second).floatValue());
                    ab1 = scaleSegmentCoords(ab.x, -ab.y, ab2.x, -ab2.y);
                }
                Pair reflectedL1;
                if (secondVertical)
                {
                    bisector2 = center;
                    bisector3 = new PointF(center.x, center.y + 5);
                    reflectedL1 = new Pair(bisector2, bisector3);
                }
                else
                {
                    Pair l2 = task.getPair(ElementType.BisectorAB.ordinal(), 1);
                    bisector2 = new PointF(1, ((Double) l2.second).floatValue());
                    l2 = task.getPair(ElementType.BisectorAB.ordinal(), 2);
                    bisector3 = new PointF(2, ((Double) l2.second).floatValue());
                    reflectedL1 = scaleSegmentCoords(bisector2.x, -bisector2.y, bisector3.x, -bisector3.y);
                }
                // l is checked on its own. When it is vertical its value is not read, and it is
                // drawn through center.
                Pair reflectedL2 = task.getPair(ElementType.LineABReflected.ordinal(), 1);
                if (reflectedL2.second == null)
                {
                    reflected2 = center;
                    reflected3 = new PointF(center.x, center.y + 5);
                    reflectedL2 = new Pair(reflected2, reflected3);
                    reflectedDegenerate = true;
                }
                else
                {
                    reflected2 = new PointF(1, ((Double) reflectedL2.second).floatValue());
                    reflectedL2 = task.getPair(ElementType.LineABReflected.ordinal(), 2);
                    reflected3 = new PointF(2, ((Double) reflectedL2.second).floatValue());
                    reflectedL2 = scaleSegmentCoords(reflected2.x, -reflected2.y, reflected3.x, -reflected3.y);
                }

                // all three lines horizontal: lay them out as parallel lines around the center
                if(ab.y == ab2.y && bisector2.y == bisector3.y && reflected2.y == reflected3.y)
                {
                    // The test above compares raw task y values. It can only hold when none of the
                    // three lines is vertical, because a vertical line's two points here differ by
                    // 5 in y. k' is put through center.
                    bisector2 = center;
                    bisector3 = new PointF(center.x + 5, center.y);
                    // k and l at the same height: all three lines share the center row and are
                    // flagged coincident.
                    if (ab.y == reflected2.y)
                    {
                        coincident = true;
                        ab2 = bisector3;
                        ab = bisector2;
                        reflected3 = bisector3;
                        reflected2 = bisector2;
                    }
                    else
                    {
                        // Otherwise only the order is kept. For example, k at y = 3 and l at y =
                        // -1 give up = true, so k goes scale(30) above center on screen, l goes
                        // scale(30) below, and k' runs between them.
                        boolean up = ab.y > reflected2.y;
                        ab = new PointF(center.x, center.y + ChartPaints.scale(30) * (up ? -1 : 1));
                        ab2 = new PointF(center.x + 1, center.y + ChartPaints.scale(30) * (up ? -1 : 1));
                        reflected2 = new PointF(center.x, center.y + ChartPaints.scale(30) * (up ? 1 : -1));
                        reflected3 = new PointF(center.x + 1, center.y + ChartPaints.scale(30) * (up ? 1 : -1));
                    }
                    ab1 = new Pair(ab, ab2);
                    reflectedL1 = new Pair(bisector2, bisector3);
                    reflectedL2 = new Pair(reflected2, reflected3);
                }
                // Every pair is clipped, whichever branch built it.
                pairAB = clipSegment((PointF) ab1.first, (PointF) ab1.second);
                reflectedPairB = clipSegment((PointF) reflectedL1.first, (PointF) reflectedL1.second);
                pairBisector = clipSegment((PointF) reflectedL2.first, (PointF) reflectedL2.second);
            }
            else
            {
                // both lines vertical
                bisector2 = center;
                // k' goes through center. The task entry for l is not read on this branch; l is
                // placed as the mirror of k about center.
                bisector3 = new PointF(center.x, center.y + 5);

                // Equal x values put all three lines on the vertical through center.
                if (firstValue == secondValue)
                {
                    coincident = true;
                    ab2 = bisector3;
                    ab = bisector2;
                    reflected3 = bisector3;
                    reflected2 = bisector2;
                }
                else
                {
                    // Otherwise k goes scale(60) left of center when k' lies to its right, and l
                    // the same distance on the other side. For example, k at x = 1 and k' at x = 4
                    // put k on the left and l on the right.
                    ab = new PointF(center.x + ChartPaints.scale(60) * (secondValue > firstValue ? -1 : 1), center.y);
                    ab2 = new PointF(center.x + ChartPaints.scale(60) * (secondValue > firstValue ? -1 : 1), center.y - 1);
                    reflected2 = new PointF(center.x + ChartPaints.scale(60) * (secondValue > firstValue ? 1 : -1), center.y);
                    reflected3 = new PointF(center.x + ChartPaints.scale(60) * (secondValue > firstValue ? 1 : -1), center.y - 1);
                }
                Pair ab1 = new Pair(ab, ab2);
                Pair reflectedL1 = new Pair(bisector2, bisector3);
                Pair reflectedLinePair = new Pair(reflected2, reflected3);

                pairAB = clipSegment((PointF) ab1.first, (PointF) ab1.second);
                reflectedPairB = clipSegment((PointF) reflectedL1.first, (PointF) reflectedL1.second);
                pairBisector = clipSegment((PointF) reflectedLinePair.first, (PointF) reflectedLinePair.second);
            }
        }
        else
        {
            // Fixed lines used without a task; only the first has its y values negated here before
            // scaleSegmentCoords.
            PointF ab = new PointF(1, 1);
            PointF ab2 = new PointF(2, 2);

            Pair ab1 = scaleSegmentCoords(ab.x, -ab.y, ab2.x, -ab2.y);

            Pair bisector = scaleSegmentCoords(1, 2, 2, 4);
            Pair reflectedLine = scaleSegmentCoords(7, -1, 14, -2);

            pairAB = clipSegment((PointF) ab1.first, (PointF) ab1.second);
            reflectedPairB = clipSegment((PointF) bisector.first, (PointF) bisector.second);
            pairBisector = clipSegment((PointF) reflectedLine.first, (PointF) reflectedLine.second);
        }
    }

    @Override
    protected void initTask()
    {
        lineAB = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "", pairAB);

        bisectorLine = LineShape.createLine(ElementType.BisectorAB.ordinal(), "k'", "", reflectedPairB);
        bisectorLine.setAnchor(LineAnchor.Second);

        reflectedLine = LineShape.createLine(ElementType.LineABReflected.ordinal(), "l", "", pairBisector);

        // Coincident lines get widths of scale(15) for k' and scale(30) for l, so the stacked
        // lines differ in width, while k keeps its width.
        if (coincident)
        {
            bisectorLine.setLineWidth(ChartPaints.scale(15));
            reflectedLine.setLineWidth(ChartPaints.scale(30));
        }
        // A vertical l is widened to scale(15).
        if(reflectedDegenerate)
        {
            reflectedLine.setLineWidth(ChartPaints.scale(15));
        }

        addShapes(lineAB);
        addShapes(bisectorLine);
        addShapes(reflectedLine);
    }

    @Override
    protected void drawFallback()
    {
        renderer.draw(lineAB);
        renderer.draw(bisectorLine);
        renderer.draw(reflectedLine);
    }
}
