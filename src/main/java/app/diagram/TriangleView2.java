/*
 * Draws a right triangle with side letters, angle arcs and the altitude onto the hypotenuse, then
 * emphasises one property chosen through setFocusVariableType with the thick accent paint.
 * setFocusVariableType stores a TriangleProperty in variant and invalidates, so onDraw calls
 * drawTriangle, which recomputes bounds, arc rectangles and any circle points on each pass. The
 * Rect, RectF and point fields are scratch state reused between draws. Until a property is set,
 * variant is null, every equality check fails and only the base figure with its labels is drawn.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.TriangleProperty;
import math.Formulas;
import math.FractionExpression;
import math.MathUtils;
import math.TrigFunction;

// Visualizes a single triangle
public class TriangleView2 extends BaseShapeView {
    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Paint gridPaint;
    protected Paint accentPaint;
    protected Paint textPaint;
    protected Paint highlightPaint;
    /**
     * Pixels per density-independent unit, used to scale arc sizes and text offsets.
     */
    protected final float density;
    private int inset = 6;
    protected Rect bounds;
    protected RectF arcBounds;
    /**
     * Null until setFocusVariableType is called.
     */
    private TriangleProperty variant;
    /**
     * The three vertices are assigned only for Inradius and center only for Circumradius;
     * otherwise they keep earlier values or stay null.
     */
    protected PointF pointA, pointB, pointC, center;
    protected float radius;

    public TriangleView2(Context context, DiagramModel d) {
        super(context);

        strokePaint = ChartPaints.createThinPrimaryStrokePaint();
        fillPaint = ChartPaints.createLargePrimaryTextPaint();
        gridPaint = ChartPaints.createMediumStrokePaint();
        accentPaint = ChartPaints.createThickStrokePaint();
        textPaint = ChartPaints.createCenteredTextPaint();
        highlightPaint = ChartPaints.createHighlightFillPaint();

        density = context.getResources().getDisplayMetrics().density;
        bounds = new Rect();
        arcBounds = new RectF();
    }

    private void drawTriangle(Canvas canvas) {
        int w = getWidth();
        // Keeps a small strip free at the bottom, and the triangle is fitted into a square of the
        // smaller dimension.
        int h = getHeight() - ChartPaints.scale(5);
        int width = Math.min(w, h);

        int inset = size;
        float arcSize = 20 * density;
        float arcSizeB = 40 * density;
        int delimiterInset = ChartPaints.scale(30);
        // Circumradius shrinks the triangle with a ninefold inset so the circle through the
        // vertices, which reaches past the bounds, still fits, and halves both arc radii.
        if (variant == TriangleProperty.Circumradius) {
            inset = size * 9;
            arcSize = 10 * density;
            arcSizeB = 20 * density;
        }

        // The square is centred, then widened by delimiterInset on both sides; for example with w
        // 1000, h 600, inset 10 and delimiterInset 30, bounds become left 180, top 10, right 820,
        // bottom 590.
        bounds.set(inset + (w - width) / 2 - delimiterInset, inset + (h - width) / 2, width - inset + (w - width) / 2 + delimiterInset, width - inset + (h - width) / 2);
        arcBounds.set(bounds.left - arcSize / 2, bounds.bottom - arcSize / 2, bounds.left + arcSize / 2, bounds.bottom + arcSize / 2);
        Path path = new Path();
        // The vertices are top-left, bottom-right and bottom-left, so the right angle sits at
        // bottom-left, the vertical leg is a, the bottom leg b and the diagonal c.
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();

        if (variant == TriangleProperty.Circumradius) {
            // The midpoint of bounds is the midpoint of the hypotenuse and the radius is half its
            // length, so by the right angle the circle passes through all three vertices.
            center = new PointF();
            center.x = bounds.left + (bounds.right - bounds.left) / 2;
            center.y = bounds.top + (bounds.bottom - bounds.top) / 2;
            radius = (float) Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top)) / 2;
            canvas.drawCircle(center.x, center.y, radius, strokePaint);
        }

        double p = bounds.right - bounds.left;
        double q = bounds.bottom - bounds.top;
        // angleB is the angle at the bottom-right vertex, the arctangent of height over width;
        // drawArc treats it as degrees.
        double angleB = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, q / p);
        FractionExpression angle = FractionExpression.fromDouble(angleB);
        FractionExpression pp = FractionExpression.fromDouble(p);

        // rp comes from the bottom leg and a cosine of angleB, then rq and rqq split it into
        // horizontal and vertical parts through cosine and sine, giving the altitude foot's offset
        // from the bottom-right vertex.
        double rp = Formulas.applyFunction(pp, angle, TrigFunction.TrigKind.Cos).getValue();
        double rq = Formulas.applyFunction(FractionExpression.fromDouble(rp), angle, TrigFunction.TrigKind.Cos).getValue();
        double rqq = Formulas.applyFunction(FractionExpression.fromDouble(rp), angle, TrigFunction.TrigKind.Sin).getValue();

        // Fill is painted before the stroke so the outline stays visible on top.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

        // Starting straight up and sweeping 90 degrees clockwise to the right covers the interior
        // right angle.
        canvas.drawArc(arcBounds, 270, 90, true, strokePaint);
        if (variant == TriangleProperty.Area) {
            canvas.drawPath(path, highlightPaint);
            canvas.drawPath(path, accentPaint);
        }

        arcBounds.set(bounds.right - arcSizeB, bounds.bottom - arcSizeB, bounds.right + arcSizeB, bounds.bottom + arcSizeB);
        // Starting pointing left and sweeping clockwise by angleB turns upward onto the
        // hypotenuse, filling the bottom-right angle.
        canvas.drawArc(arcBounds, 180, (float) angleB, true, strokePaint);

        arcBounds.set(bounds.left - arcSizeB, bounds.top - arcSizeB, bounds.left + arcSizeB, bounds.top + arcSizeB);
        // At the top-left vertex the hypotenuse leaves at angleB and the vertical leg at 90, so
        // the sweep 90 - angleB is the interior angle there.
        canvas.drawArc(arcBounds, 0 + (float) angleB, 90 - (float) angleB, true, strokePaint);

        // Height from the right angle onto the hypotenuse
        Path pathH = new Path();
        pathH.moveTo(bounds.left, bounds.bottom);
        pathH.lineTo((float) (bounds.right - rq), (float) (bounds.bottom - rqq));
        canvas.drawPath(pathH, strokePaint);

        // A small arc centred on the altitude foot marks its right angle, and the dot below is
        // drawn inside that mark.
        arcBounds.set((float) (bounds.right - rq - arcSize / 2), (float) (bounds.bottom - rqq - arcSize / 2), (float) (bounds.right - rq + arcSize / 2), (float) (bounds.bottom - rqq + arcSize / 2));
        canvas.drawArc(arcBounds, 0 + (float) angleB, 90, true, strokePaint);

        canvas.drawPoint(arcBounds.left + arcSize / 2, arcBounds.bottom - arcSize / 4, strokePaint);

        // Used only as the baseline for the letter b.
        Path pathAA = new Path();// Path B
        pathAA.moveTo(bounds.left, bounds.bottom);
        pathAA.lineTo(bounds.right, bounds.bottom);
        if (variant == TriangleProperty.SideB) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, accentPaint);
            // End ticks are fixed at 5 pixels, not scaled by density.
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        }
        if (variant == TriangleProperty.SideA) {// Accent A
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, accentPaint);
            canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, accentPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, accentPaint);
        }
        if (variant == TriangleProperty.SideC) {// Accent C
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, accentPaint);
            // The ticks at the ends of c are slanted across the diagonal.
            canvas.drawLine(bounds.left - 2, bounds.top + 3, bounds.left + 2, bounds.top - 3, accentPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, accentPaint);
        }

        // A negative vertical offset lifts the letter off its path, and a zero horizontal offset
        // places it at the path start.
        canvas.drawTextOnPath("b", pathAA, 0, -density * 5, textPaint);// Letter b

        Path pathAT = new Path();// Path A
        pathAT.moveTo(bounds.left, bounds.bottom);
        pathAT.lineTo(bounds.left, bounds.top);
        // With a circumradius shown, only b and R are labelled.
        if (variant != TriangleProperty.Circumradius) {
            canvas.drawTextOnPath("h", pathH, 0, -density * 5, textPaint);// Letter h
            canvas.drawTextOnPath("a", pathAT, 0, -density * 5, textPaint);// Letter a
            Path pathC = new Path();
            pathC.moveTo(bounds.left, bounds.top);
            pathC.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("c", pathC, 0, -density * 5, textPaint);// Letter c
        }
        if (variant == TriangleProperty.Beta) {
            // arcBounds was moved for the altitude mark, so it is set again before repeating the
            // arc in the accent paint.
            arcBounds.set(bounds.right - arcSizeB, bounds.bottom - arcSizeB, bounds.right + arcSizeB, bounds.bottom + arcSizeB);
            canvas.drawArc(arcBounds, 180, (float) angleB, true, accentPaint);
        }
        if (variant == TriangleProperty.Alpha) {
            arcBounds.set(bounds.left - arcSizeB, bounds.top - arcSizeB, bounds.left + arcSizeB, bounds.top + arcSizeB);
            canvas.drawArc(arcBounds, 0 + (float) angleB, 90 - (float) angleB, true, accentPaint);
        }

        if (variant == TriangleProperty.HeightC)
            canvas.drawPath(pathH, accentPaint);
        if (variant == TriangleProperty.Perimeter || variant == TriangleProperty.Area)
            canvas.drawPath(path, accentPaint);
        if (variant == TriangleProperty.Circumradius) {
            // The line from the circle centre to the bottom-right vertex has length radius.
            Path pathCr = new Path();
            pathCr.moveTo(center.x, center.y);
            pathCr.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(pathCr, accentPaint);
            canvas.drawTextOnPath("R", pathCr, 0, -density * 5, textPaint);
        } else {
            // The degree labels are constant text placed near the bottom-right and top-left arcs.
            canvas.drawText("30\u00b0", bounds.right - arcSizeB / 2 - 5 * density, bounds.bottom - 3 * density, labelPaint);
            canvas.drawText("60\u00b0", bounds.left + arcSizeB / 4 + 2 * density, bounds.top + arcSizeB - density * 10, labelPaint);
        }

        if (variant == TriangleProperty.Inradius) {
            pointA = new PointF(bounds.left, bounds.bottom);
            pointB = new PointF(bounds.left, bounds.top);
            pointC = new PointF(bounds.right, bounds.bottom);

            // With B top-left and C bottom-right, sa is the hypotenuse, sb the bottom leg and sc
            // the vertical leg.
            double sa = Math.sqrt((pointB.x - pointC.x) * (pointB.x - pointC.x) + (pointB.y - pointC.y) * (pointB.y - pointC.y));// A - BC
            double sb = Math.sqrt((pointA.x - pointC.x) * (pointA.x - pointC.x) + (pointA.y - pointC.y) * (pointA.y - pointC.y));// B - AC
            double sc = Math.sqrt((pointB.x - pointA.x) * (pointB.x - pointA.x) + (pointB.y - pointA.y) * (pointB.y - pointA.y));// C - AB

            // s is the full perimeter, used only to normalise the weights.
            double s = sa + sb + sc;

            // Incenter as the side-weighted average of the vertices
            float ix = (float) ((pointA.x * sa + pointB.x * sb + pointC.x * sc) / s);
            float iy = (float) ((pointA.y * sa + pointB.y * sb + pointC.y * sc) / s);

            // For a right triangle the inradius is legs minus hypotenuse over two; legs 3 and 4
            // with hypotenuse 5 give 1.
            canvas.drawCircle(ix, iy, (float) ((sb + sc - sa) / 2.0), strokePaint);

            Path pathInR = new Path();
            pathInR.moveTo(ix, iy);
            // The bottom side is horizontal, so a vertical drop from the incenter reaches the
            // tangent point and has length r.
            pathInR.lineTo(ix, bounds.bottom);
            canvas.drawPath(pathInR, accentPaint);
            canvas.drawTextOnPath("r", pathInR, 0, -density * 5, textPaint);
        }
        pathAT.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    public void setFocusVariableType(int index) {
        // An index outside TriangleProperty's range throws ArrayIndexOutOfBoundsException;
        // invalidate schedules onDraw with the new emphasis.
        this.variant = TriangleProperty.values()[index];
        invalidate();
    }

}
