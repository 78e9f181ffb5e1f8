/*
 * Draws a trapezoid A-B-D-C with a short top side AB and a long base CD. The drawing includes both
 * diagonals, the heights from A and B, the base angles α and β, and labels for the sides,
 * diagonals, height and the base segments x and y. setFocusVariableType turns an int into a
 * QuadrilateralProperty and calls invalidate. onDraw then runs the base class drawing and
 * drawFigure, which recomputes all four corners from the current view size and repaints the
 * focused element with the highlight paint. While the field is still null, nothing is highlighted.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.QuadrilateralProperty;
import math.Formulas;
import math.FractionExpression;
import math.MathUtils;
import math.TrigFunction.TrigKind;

public class TrigTriangleView extends BaseShapeView {

    private QuadrilateralProperty variable;

    protected  Paint paintMain = ChartPaints.createThinPrimaryStrokePaint();
    protected  Paint paintBase = ChartPaints.createLargePrimaryTextPaint();
    protected  Paint paintAccent = ChartPaints.createMediumStrokePaint();
    protected  Paint paintHighlight = ChartPaints.createThickStrokePaint();
    protected  Paint paintText = ChartPaints.createCenteredTextPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    private int padding = 6;
    /**
     * markerSize is both the horizontal run from B to D and the leg subtracted when deriving the
     * height.
     */
    private int markerSize = ChartPaints.scale(40);

    private Point pointA = new Point(); // top left
    private Point pointB = new Point(); // top right
    private Point pointC = new Point(); // bottom left
    private Point pointD = new Point(); // bottom right

    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();


    // Trapezoid A-B-D-C with its diagonals, height and base angles; the focused quantity is highlighted.
    private void drawFigure(Canvas canvas) {
        int xw = getWidth();
        int yw = getHeight();
        int b = Math.min(xw, yw);
        int buffer = size;

        int radius = (int) (10 * density);

        // Horizontal and vertical offsets that centre a b-sized square in the view.
        int vs = (xw - b ) / 2;
        int hs = (yw - b ) / 2;

        // Simplifies to b - 2 * buffer, the usable side of the square.
        int diff = (vs + b) - buffer - (vs + buffer);

        int masterLength = ChartPaints.scale(30);

        // The height is the other leg of a right triangle with hypotenuse diff and leg markerSize.
        // Example: diff 260 and markerSize 40 give sqrt(67600 - 1600) ≈ 256.9, so h = 256 and dhs
        // = buffer + 2 centres the figure vertically. If markerSize exceeded diff, the root would
        // be NaN and the int cast would give h = 0.
        double exactHeight = Math.sqrt(diff * diff  - markerSize * markerSize);
        int h = (int) exactHeight;
        int dhs = buffer + (diff - h) / 2;

        int angleRadius = (int) (30 * density);

        // Top corners share y = hs + dhs and bottom corners sit h lower. Working out the x values,
        // D.x - B.x is exactly markerSize. A.x - C.x is markerSize + markerSize / 2 +
        // (masterLength - masterLength / 2), for example 40 + 20 + 15 = 75 with markerSize 40 and
        // masterLength 30, so the left leg leans out further than the right one.
        pointA.set(((vs + dhs) + markerSize / 2) - masterLength / 2, (hs + dhs));
        pointB.set((vs + b - dhs) + markerSize / 2 + masterLength / 2, (hs + dhs));
        pointD.set((vs + b - dhs) + markerSize + markerSize / 2 + masterLength / 2, (hs + dhs) + h);
        pointC.set((vs + dhs) - markerSize - masterLength, (hs + dhs) + h);

        // α is the angle between base CD and side CA, taken from the arctangent of height over
        // horizontal run; with the numbers above the ratio is 256.9 / 75 ≈ 3.43. The result is
        // passed to drawArc below, which reads it as degrees.
        double alpha = MathUtils.inverseTrig(TrigKind.Tg, exactHeight / (pointA.x - pointC.x));


        FractionExpression delta =  FractionExpression.fromDouble(alpha);


        FractionExpression y =  FractionExpression.fromDouble(90 - alpha);

        FractionExpression x = new FractionExpression(diff);

        long b0 = (long) Formulas.applyFunction(x, delta, TrigKind.Cos).getValue();


        Formulas.applyFunction(new FractionExpression(b0), y, TrigKind.Cos).getValue();
        Formulas.applyFunction(new FractionExpression(b0), y, TrigKind.Sin).getValue();


        int fc = pointB.x;
        int ft = pointB.y;


        // The corners are visited in ring order A, B, D, C, so the closed path is the trapezoid
        // rather than a crossed shape.
        Path path = new Path();
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointD.x, pointD.y);
        path.lineTo(pointC.x, pointC.y);
        path.close();

        // Area fills the interior with a fresh fill paint; every other case uses paintBase for
        // this first pass.
        if (variable == QuadrilateralProperty.Area)
            canvas.drawPath(path, ChartPaints.createAreaFillPaint());
        else
            canvas.drawPath(path, paintBase);

        // Right-angle marker at the foot of A's height: the wedge from 270° sweeping 90° clockwise
        // covers the quadrant above the base and right of the height, with a dot inside it.
        arcBounds.set(pointA.x - radius, pointC.y - radius, pointA.x + radius, pointC.y + radius);
        canvas.drawArc(arcBounds, 270, 90, true, paintMain);
        canvas.drawPoint(pointA.x + radius / 3, pointC.y - radius / 3, paintMain);

        canvas.drawPath(path, paintMain);
        // Diagonals C–B (d₁) and A–D (d₂), then the height dropped from B to the base line; the
        // height from A is stroked later.
        canvas.drawLine(pointC.x, pointC.y, pointB.x, pointB.y, paintMain);
        canvas.drawLine(pointA.x, pointA.y, pointD.x, pointD.y, paintMain);
        canvas.drawLine(pointB.x, pointB.y, pointB.x, pointD.y, paintMain);

        // β is the angle at D between the base and side BD. Its run D.x - B.x equals markerSize,
        // so with the example numbers the ratio is 256.9 / 40 ≈ 6.4.
        double beta = MathUtils.inverseTrig(TrigKind.Tg, exactHeight / (float) (pointD.x - pointB.x));

        Path path1 = new Path();
        path1.moveTo(pointC.x, pointC.y);
        path1.lineTo(pointA.x, pointA.y);
        canvas.drawTextOnPath("c", path1, 0,  density * -5, paintText);

        Path path2 = new Path();
        path2.moveTo(pointA.x, pointA.y);
        path2.lineTo(pointB.x , pointA.y);
        // A positive 17dp offset puts b below the top side, inside the figure, while the other
        // labels are lifted 5dp above their paths.
        canvas.drawTextOnPath("b", path2, 0,  density * 17, paintText);

        Path path3 = new Path();
        path3.moveTo(pointB.x, pointA.y);
        path3.lineTo(pointD.x , pointD.y);
        canvas.drawTextOnPath("d", path3, 0,  density * -5, paintText);

        Path path4 = new Path();
        path4.moveTo(pointC.x, pointC.y);
        path4.lineTo(pointD.x , pointD.y);
        canvas.drawTextOnPath("a", path4, 0,  density * -5, paintText);

        Path path5 = new Path();
        path5.moveTo(pointA.x, pointC.y);
        path5.lineTo(pointA.x, pointA.y);
        canvas.drawTextOnPath("h", path5, 0,  density * -5, paintText);

        Path path6 = new Path();
        // d₁ is labelled on the upper half of its diagonal: C.y - h / 2 is halfway up, so the path
        // starts at the diagonal's midpoint and ends at B. The d₂ path likewise runs from A to the
        // midpoint of A–D.
        path6.moveTo(pointC.x + (pointB.x - pointC.x) / 2, pointC.y - h/2);
        path6.lineTo(pointB.x , pointB.y);

        canvas.drawTextOnPath("d\u2081", path6, 0,  density * -5, paintText);


        Path path7 = new Path();
        path7.moveTo(pointA.x, pointA.y);
        path7.lineTo(pointA.x  + (pointD.x - pointA.x)/2, pointA.y + h/2);
        canvas.drawTextOnPath("d\u2082", path7, 0,  density * -5, paintText);

        // x is the base segment from C to the foot of A's height, and y the segment from the foot
        // of B's height to D. Both paths are reused below for the SegmentX and SegmentY
        // highlights.
        Path path8 = new Path();
        path8.moveTo(pointC.x, pointC.y);
        path8.lineTo(pointA.x  , pointC.y);
        canvas.drawTextOnPath("x", path8, 5 * density,  density * -5, paintText);


        Path path9 = new Path();
        path9.moveTo(pointB.x  , pointC.y);
        path9.lineTo(pointD.x, pointC.y);
        canvas.drawTextOnPath("y", path9, - 13 * density,  density * -5, paintText);





        // Angle arc at C: starting at 360 - α and sweeping α clockwise ends on the horizontal, so
        // the wedge lies between the base and side CA.
        arcBounds.set(pointC.x - angleRadius, pointC.y - angleRadius, pointC.x + angleRadius, pointC.y + angleRadius);

        if (variable == QuadrilateralProperty.Alpha)
            canvas.drawArc(arcBounds, 360 - (float) alpha, (float) alpha, true, paintHighlight);
        else
            canvas.drawArc(arcBounds, 360 - (float) alpha, (float) alpha, true, paintMain);

        canvas.drawText("\u03B1", pointC.x + angleRadius / 2, pointC.y - angleRadius / 4, labelPaint);

        // At D the arc starts pointing left (180°) and sweeps β clockwise, turning upward onto
        // side BD.
        arcBounds.set(pointD.x - angleRadius, pointD.y - angleRadius, pointD.x + angleRadius, pointD.y + angleRadius);

        if (variable == QuadrilateralProperty.Beta)
            canvas.drawArc(arcBounds, 180, (float) beta, true, paintHighlight);
        else
            canvas.drawArc(arcBounds, 180, (float) beta, true, paintMain);

        canvas.drawText("\u03B2", pointD.x - angleRadius / 2, pointD.y - angleRadius / 3, labelPaint);

        // Each highlight repaints its element over the normal stroke and marks both ends with
        // short ticks.
        if (variable == QuadrilateralProperty.Diagonal1) {
            canvas.drawLine(pointC.x, pointC.y, pointB.x, pointB.y, paintHighlight);
            canvas.drawLine(pointC.x - 4, pointC.y - 5, pointC.x + 4, pointC.y + 5, paintHighlight);
            canvas.drawLine(pointB.x - 4, pointB.y - 5, pointB.x + 4, pointB.y + 5, paintHighlight);


        }
        if (variable == QuadrilateralProperty.Diagonal2) {
            canvas.drawLine(pointA.x, pointA.y, pointD.x, pointD.y, paintHighlight);
            canvas.drawLine(pointA.x - 5, pointA.y + 4, pointA.x + 5, pointA.y - 4, paintHighlight);
            canvas.drawLine(pointD.x - 5, pointD.y + 4, pointD.x + 5, pointD.y - 4, paintHighlight);


        }

        // The height from A is drawn here in one paint or the other; unlike B's height, it has not
        // been stroked earlier.
        if (variable == QuadrilateralProperty.Height) {

            canvas.drawLine(pointA.x, pointA.y, pointA.x, pointC.y, paintHighlight);
            canvas.drawLine(pointA.x - 5, pointA.y, pointA.x + 5, pointA.y, paintHighlight);
            canvas.drawLine(pointA.x - 5, pointC.y, pointA.x + 5, pointC.y, paintHighlight);

        } else {
            canvas.drawLine(pointA.x, pointA.y, pointA.x, pointC.y, paintMain);

        }




        if (variable == QuadrilateralProperty.SideA) {
            canvas.drawLine(pointC.x, pointC.y, pointD.x, pointD.y, paintHighlight);
            canvas.drawLine(pointC.x, pointC.y - 5, pointC.x, pointC.y + 5, paintHighlight);
            canvas.drawLine(pointD.x, pointD.y - 5, pointD.x, pointD.y + 5, paintHighlight);
        }


        if (variable == QuadrilateralProperty.SideC) {
            canvas.drawLine(pointC.x, pointC.y, pointA.x, pointA.y, paintHighlight);
            canvas.drawLine(pointC.x - 5, pointC.y - 1, pointC.x + 5, pointC.y + 1, paintHighlight);
            canvas.drawLine(pointA.x - 5, pointA.y - 1, pointA.x + 5, pointA.y + 1, paintHighlight);
        }

        if (variable == QuadrilateralProperty.SideB) {
            canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, paintHighlight);
            canvas.drawLine(pointA.x, pointA.y - 5, pointA.x, pointA.y + 5, paintHighlight);
            canvas.drawLine(pointB.x, pointA.y - 5, pointB.x, pointA.y + 5, paintHighlight);
        }

        if (variable == QuadrilateralProperty.SideD) {
            canvas.drawLine(pointB.x, pointB.y, pointD.x, pointD.y, paintHighlight);
            canvas.drawLine(pointB.x - 5, pointB.y + 1, pointB.x + 5, pointB.y - 1, paintHighlight);
            canvas.drawLine(pointD.x - 5, pointD.y + 1, pointD.x + 5, pointD.y - 1, paintHighlight);
        }

        // Area also reaches this step, so its outline is highlighted on top of the fill from the
        // first pass.
        if (variable == QuadrilateralProperty.Perimeter || variable == QuadrilateralProperty.Area) {
            canvas.drawPath(path, paintHighlight);
        }

        if (variable == QuadrilateralProperty.SegmentX) {
            canvas.drawPath(path8, paintHighlight);
            canvas.drawLine(pointC.x, pointC.y  - 5, pointC.x, pointC.y + 5, paintHighlight);
            canvas.drawLine(pointA.x, pointC.y - 5, pointA.x, pointC.y + 5, paintHighlight);

        }

        if (variable == QuadrilateralProperty.SegmentY) {
            canvas.drawPath(path9, paintHighlight);
            canvas.drawLine(pointB.x, pointC.y  - 5, pointB.x, pointC.y + 5, paintHighlight);
            canvas.drawLine(pointD.x, pointC.y - 5, pointD.x, pointC.y + 5, paintHighlight);

        }



    }


    public TrigTriangleView(Context context, DiagramModel model) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawFigure(canvas);
    }

    @Override
    public void setFocusVariableType(int type) {
        // The type is an ordinal of QuadrilateralProperty; a value outside its range throws an
        // ArrayIndexOutOfBoundsException.
        variable = QuadrilateralProperty.values()[type];
        // invalidate() schedules onDraw, which reads the new focus.
        invalidate();
    }


}
