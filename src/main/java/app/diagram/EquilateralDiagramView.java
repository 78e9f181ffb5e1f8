/*
 * Draws an equilateral triangle with every side labelled a, its height h and a right-angle marker
 * at the foot of the height, and emphasises one TriangleProperty. setFocusVariableType stores the
 * property and calls invalidate. onDraw then runs the base class drawing followed by drawFigure,
 * which reads that stored property to choose which extra shapes get the highlight paint. All
 * geometry is recomputed from the current view size on each draw. Until a property is set the
 * field is null, no branch matches, and only the plain labelled triangle appears.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.TriangleProperty;

public class EquilateralDiagramView extends BaseShapeView {

    private TriangleProperty variable;

    protected  Paint paintMain = ChartPaints.createThinPrimaryStrokePaint();
    protected  Paint paintBase = ChartPaints.createLargePrimaryTextPaint();
    protected  Paint paintAccent = ChartPaints.createMediumStrokePaint();
    protected  Paint paintHighlight = ChartPaints.createThickStrokePaint();
    protected  Paint paintText = ChartPaints.createCenteredTextPaint();
    protected  Paint paintFill = ChartPaints.createAreaFillPaint();
    /**
     * Pixels per density-independent unit; scales label offsets, the marker radius and the
     * Circumradius lift.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    private int padding = 6;

    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();


    // Equilateral triangle with side a and height h; the focused quantity is drawn with the highlight paint.
    private void drawFigure(Canvas canvas) {
        int xw = getWidth();
        int yw = getHeight();
        // The figure is laid out in a square of side b, the smaller view dimension, centred by the
        // (xw - b) / 2 and (yw - b) / 2 offsets.
        int b = Math.min(xw, yw);
        int buffer = size;

        int ys = 0;

        // The circumcircle hangs h/3 below the base, so this case uses a five-times larger inset
        // and lifts the box by 25dp to leave room for it.
        if (variable == TriangleProperty.Circumradius) {
            buffer = 5 * size;
            ys = (int) (25 * density);
        }

        float radius = 20 * density;

        int p = ChartPaints.scale(10);

        // Example with a 400x300 view, size 20 and p 10: b = 300 and bounds run from (60, 20) to
        // (340, 280). The extra p widens the box only horizontally.
        bounds.set((xw - b ) / 2 + buffer - p, (yw - b ) / 2 + buffer - ys,
                (xw - b ) / 2 + b - buffer + p, (yw - b ) / 2 + b - buffer - ys);

        arcBounds.set(bounds.left - radius / 2, bounds.bottom - radius / 2,
                bounds.left + radius / 2, bounds.bottom + radius / 2);

        float qq = bounds.right - bounds.left;

        // Height of an equilateral triangle with side qq. With qq = 280 this gives h ≈ 242.5, so
        // the apex lands at y ≈ 37.5; it depends on bounds.bottom and width only, not on
        // bounds.top.
        float h = (float) (qq * Math.sqrt(3) / 2);


        Path path = new Path();

        path.moveTo(bounds.left, bounds.bottom);
        path.lineTo(bounds.left +  qq / 2, bounds.bottom - h);
        path.lineTo(bounds.right,  bounds.bottom);
        path.close();

        canvas.drawPath(path, paintBase);
        canvas.drawPath(path, paintMain);



        // Area fills the interior before outlining it; the Perimeter/Area step further down paints
        // the highlighted outline again on top of the later lines.
        if (variable == TriangleProperty.Area) {
            canvas.drawPath(path, paintFill);
            canvas.drawPath(path, paintHighlight);
        }

        // The incircle is centred at the centroid, h/3 above the base, with radius h/3 (about 80.8
        // for h = 242.5). Its radius is a horizontal segment to the right with 5px end ticks,
        // labelled r.
        if (variable == TriangleProperty.Inradius) {
            canvas.drawCircle(bounds.left + qq / 2, bounds.bottom - h / 3, h / 3, paintMain);
            canvas.drawLine(bounds.left + qq / 2, bounds.bottom - h / 3,
                    bounds.left + qq / 2 + h / 3, bounds.bottom - h / 3, paintHighlight);

            canvas.drawLine(bounds.left + qq / 2, bounds.bottom - h / 3 - 5,
                            bounds.left + qq / 2, bounds.bottom - h / 3 + 5, paintHighlight);

            canvas.drawLine(bounds.left + qq / 2 + h / 3, bounds.bottom - h / 3 - 5,
                    bounds.left + qq / 2 + h / 3, bounds.bottom - h / 3 + 5, paintHighlight);

            Path mp = new Path();
            mp.moveTo(bounds.left + qq / 2, bounds.bottom - h / 3);
            mp.lineTo(bounds.left + qq / 2 + h / 3, bounds.bottom - h / 3);
            canvas.drawTextOnPath("r", mp, 0,  density * -5, paintText);
        }

        if (variable == TriangleProperty.Circumradius) {

            // The circumradius is 2h/3, the distance from the centroid to each vertex, so the
            // highlighted segment ends exactly on the bottom-right corner.
            canvas.drawCircle(bounds.left + qq / 2, bounds.bottom - h / 3, 2 * (h / 3), paintMain);
            canvas.drawLine(bounds.left + qq / 2, bounds.bottom - h / 3,
                    bounds.right, bounds.bottom ,  paintHighlight);

            canvas.drawLine(bounds.left + qq / 2 + 2, bounds.bottom - h / 3 - 3,
                    bounds.left + qq / 2 - 2, bounds.bottom - h / 3 + 3, paintHighlight);

            canvas.drawLine(bounds.right + 2, bounds.bottom - 3,
                    bounds.right - 2,  bounds.bottom + 3, paintHighlight);

            Path mp = new Path();
            mp.moveTo(bounds.left + qq / 2, bounds.bottom - h / 3);
            mp.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("R", mp, 0,  density * -5, paintText);
        }

        // Right-angle marker: a square of side radius centred on the base midpoint. The wedge from
        // 270° sweeping 90° clockwise fills the quadrant between the height and the right half of
        // the base, and the dot sits inside it.
        arcBounds.set(bounds.left + qq / 2 - radius / 2, bounds.bottom - radius / 2,
                bounds.left + qq / 2 + radius / 2, bounds.bottom + radius / 2);

        canvas.drawArc(arcBounds, 270, 90, true, paintMain);
        canvas.drawPoint(arcBounds.right - (radius / 4), bounds.bottom - (radius / 4), paintMain);


        // The height path runs from the base midpoint up to the apex and is reused for the h label
        // and the HeightA highlight.
        Path ph = new Path();
        ph.moveTo(bounds.left + qq / 2, bounds.bottom);
        ph.lineTo(bounds.left + qq / 2, bounds.bottom - h);

        canvas.drawPath(ph, paintMain);



        if (variable == TriangleProperty.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paintHighlight);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, paintHighlight);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, paintHighlight);

        }

        // Each side gets an a label lifted 5dp off its path; the base label is also moved 15dp
        // backwards along the path.
        Path path1 = new Path();
        path1.moveTo(bounds.left, bounds.bottom);
        path1.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("a", path1, -15 * density, density * -5, paintText);


        Path path2 = new Path();
        path2.moveTo(bounds.left, bounds.bottom);
        path2.lineTo(bounds.left + qq / 2, bounds.bottom - h);
        canvas.drawTextOnPath("a", path2, 0,  density * -5, paintText);

        Path path3 = new Path();
        path3.moveTo(bounds.left + qq / 2, bounds.bottom - h);
        path3.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("a", path3, 0,  density * -5, paintText);

        canvas.drawTextOnPath("h", ph, 0,  density * -5, paintText);



        // The HeightA highlight adds 5px horizontal ticks at both ends of the height.
        if (variable == TriangleProperty.HeightA) {


            canvas.drawPath(ph, paintHighlight);
            canvas.drawLine(bounds.left + qq / 2 - 5, bounds.bottom, bounds.left + qq / 2 + 5, bounds.bottom, paintHighlight);
            canvas.drawLine(bounds.left + qq / 2 - 5, bounds.bottom - h, bounds.left + qq / 2 + 5, bounds.bottom - h, paintHighlight);

        }

        if (variable == TriangleProperty.Perimeter || variable == TriangleProperty.Area) {
            canvas.drawPath(path, paintHighlight);
        }

        // The incircle radius is painted a second time here, after the height line and labels, so
        // it ends up on top of them.
        if (variable == TriangleProperty.Inradius) {
            canvas.drawCircle(bounds.left + qq / 2, bounds.bottom - h / 3, h / 3, paintMain);
            canvas.drawLine(bounds.left + qq / 2, bounds.bottom - h / 3,
                    bounds.left + qq / 2 + h / 3, bounds.bottom - h / 3, paintHighlight);

            canvas.drawLine(bounds.left + qq / 2, bounds.bottom - h / 3 - 5,
                    bounds.left + qq / 2, bounds.bottom - h / 3 + 5, paintHighlight);

            canvas.drawLine(bounds.left + qq / 2 + h / 3, bounds.bottom - h / 3 - 5,
                    bounds.left + qq / 2 + h / 3, bounds.bottom - h / 3 + 5, paintHighlight);
            Path mp = new Path();
            mp.moveTo(bounds.left + qq / 2, bounds.bottom - h / 3);
            mp.lineTo(bounds.left + qq / 2 + h / 3, bounds.bottom - h / 3);
            canvas.drawTextOnPath("r", mp, 0,  density * -5, paintText);
        }

        path2.reset();




    }


    public EquilateralDiagramView(Context context, DiagramModel model) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawFigure(canvas);
    }

    @Override
    public void setFocusVariableType(int type) {
        // The int is used as a TriangleProperty ordinal, so a value outside its range throws
        // ArrayIndexOutOfBoundsException. invalidate() then schedules onDraw with the new focus.
        variable = TriangleProperty.values()[type];
        invalidate();
    }



}
