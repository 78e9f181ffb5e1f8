/*
 * Draws a triangle diagram with its three heights, right-angle marks, angle wedges and side and
 * height labels, and can highlight one part chosen through setFocusVariableType. onSizeChanged
 * fits the triangle into a centred square of the view. It then works out side lengths, angles and
 * the feet of two heights and stores them in fields. onDraw calls drawTriangle, which only reads
 * those fields, so a size must be set before the first draw. The apex sits offset pixels right of
 * the left edge at the top of bounds, and the base runs along the bottom edge.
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
import math.FractionExpression;
import math.Formulas;
import math.MathUtils;
import math.TrigFunction;

public class TriangleView5 extends BaseShapeView {


    protected Paint linePaint9 = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint outlinePaint = ChartPaints.createFillPaint();
    protected Paint guidePaint = ChartPaints.createGuideLinePaint();
    protected Paint accentPaint = ChartPaints.createAccentStrokePaint();
    protected Paint labelPaint18 = ChartPaints.createLabelPaint();
    protected Paint areaPaint = ChartPaints.createAccentFillPaint();

    /**
     * Read once at construction; scales offset, markSize, labelSize and the label offsets so the
     * drawing keeps its proportions across screens.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    private int markerPadding = 6;


    protected Rect bounds;
    protected RectF arcBounds;



    /**
     * Computed in onSizeChanged as 2 · area / sideLength, and also reused to shift the h₃ label
     * along its line.
     */
    float altitude;//height onto the side c
    PointF vertexB;//foot of h3
    PointF vertexC;//foot of h2



    private TriangleProperty focus;

    public TriangleView5(Context context, DiagramModel model) {
        super(context);
        // offset already holds 50 here, because field initializers run before the constructor body
        // even though offset is declared further down. The compound assignment truncates back to
        // int, so a density of 2.75 gives 137.
        offset *= density;

        bounds = new Rect();
        arcBounds = new RectF();

    }

    private int offset = 50;


    private void drawTriangle(Canvas c) {

        //triangle

        Path triangle = new Path();
        // Vertices are apex, right corner, left corner; side a is the base, b the left edge and c
        // the right edge.
        triangle.moveTo(bounds.left + offset, bounds.top);
        triangle.lineTo(bounds.right, bounds.bottom);
        triangle.lineTo(bounds.left, bounds.bottom);
        triangle.close();

        MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, hypotenuse / baseLength);

        // Fill comes before stroke so the outline stays visible; the Area focus then lays the
        // accent fill and stroke over both.
        c.drawPath(triangle, outlinePaint);
        c.drawPath(triangle, linePaint9);
        if (focus == TriangleProperty.Area) {

            c.drawPath(triangle, areaPaint);
            c.drawPath(triangle, accentPaint);
        }



        //angles

        //left bottom angle
        arcBounds.set(bounds.left - markSize * 2, bounds.bottom - markSize * 2, bounds.left + markSize * 2, bounds.bottom + markSize * 2);
        // drawArc angles run clockwise from the positive x axis with y pointing down, so starting
        // at 360 - angleAlpha and sweeping angleAlpha fills the wedge between side b and the base
        // at the left corner.
        c.drawArc(arcBounds, 360 - angleAlpha, angleAlpha, true, linePaint9);

        //right bottom angle
        arcBounds.set(bounds.right - markSize * 2, bounds.bottom - markSize * 2, bounds.right + markSize * 2, bounds.bottom + markSize * 2);
        // Starting at 180, which points left along the base, and sweeping angleBeta clockwise
        // reaches side c at the right corner.
        c.drawArc(arcBounds, 180, angleBeta, true, linePaint9);


        //top angle
        arcBounds.set(bounds.left + offset - markSize * 2, bounds.top - markSize * 2, bounds.left + offset + markSize * 2, bounds.top + markSize * 2);
        // At the apex side c leaves angleBeta below the horizontal and side b leaves at 180 -
        // angleAlpha. Sweeping angleGamma joins them, for example 45 + 63.43 = 108.43 = 180 -
        // 71.57.
        c.drawArc(arcBounds, angleBeta, angleGamma, true, linePaint9);


        //height onto side a
        Path lineA = new Path();
        lineA.moveTo(bounds.left + offset, bounds.bottom);
        lineA.lineTo(bounds.left + offset, bounds.top);
        c.drawPath(lineA, linePaint9);


        //right angle mark at the foot of h1
        arcBounds.set(bounds.left + offset - markSize / 2, bounds.bottom - markSize / 2, bounds.left + offset + markSize / 2, bounds.bottom + markSize / 2);
        // The quarter wedge from 270 (straight up) to 360 (right) marks the right angle between h₁
        // and the base, and the dot below sits inside it.
        c.drawArc(arcBounds, 360 - 90, 90, true, linePaint9);

        c.drawPoint(bounds.left + offset + markSize / 8, bounds.bottom - markSize / 8, linePaint9);



        //right angle mark at the foot of h3
        arcBounds.set(vertexB.x - markSize / 2, vertexB.y - markSize / 2, vertexB.x + markSize / 2, vertexB.y + markSize / 2);
        // vertexB and vertexC are only assigned in onSizeChanged, so these marks need a size to
        // have been set first.
        c.drawArc(arcBounds, angleBeta + 0, 90, true, linePaint9);
        c.drawPoint(vertexB.x, vertexB.y + markSize / 4, linePaint9);


        //right angle mark at the foot of h2
        arcBounds.set(vertexC.x - markSize / 2, vertexC.y - markSize / 2, vertexC.x + markSize / 2, vertexC.y + markSize / 2);
        c.drawArc(arcBounds, (float) 90 - angleAlpha, 90, true, linePaint9);
        c.drawPoint(vertexC.x + markSize / 8, vertexC.y + markSize / 4, linePaint9);



        //height h3
        Path h3 = new Path();
        h3.moveTo(bounds.left, bounds.bottom);
        h3.lineTo(vertexB.x, vertexB.y);
        c.drawPath(h3, linePaint9);


        //height h2
        Path h2 = new Path();
        h2.moveTo(vertexC.x, vertexC.y);
        h2.lineTo(bounds.right, bounds.bottom);
        c.drawPath(h2, linePaint9);


        Path side = new Path();
        // Each branch redraws the chosen segment in the accent paint with short end ticks of ±5
        // pixels that are not scaled by density. HeightB and HeightC get no ticks, and a null
        // focus draws nothing here.
        if (focus == TriangleProperty.SideA) {
            c.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, accentPaint);
            c.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
            c.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
        } else if (focus == TriangleProperty.SideB) {
            c.drawLine(bounds.left + offset, bounds.top, bounds.left, bounds.bottom, accentPaint);
            c.drawLine(bounds.left + offset - 5, bounds.top - 2, bounds.left + offset + 5, bounds.top + 2, accentPaint);
            c.drawLine(bounds.left - 5, bounds.bottom - 2, bounds.left + 5, bounds.bottom + 2, accentPaint);
        } else if (focus == TriangleProperty.SideC) {
            c.drawLine(bounds.left + offset, bounds.top, bounds.right, bounds.bottom, accentPaint);
            c.drawLine(bounds.left + offset - 2, bounds.top + 3, bounds.left + offset + 2, bounds.top - 3, accentPaint);
            c.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, accentPaint);
        } else if (focus == TriangleProperty.HeightA) {
            c.drawLine(bounds.left + offset, bounds.top, bounds.left + offset, bounds.bottom, accentPaint);

            c.drawLine(bounds.left + offset - 5, bounds.top, bounds.left + offset + 5, bounds.top, accentPaint);
            c.drawLine(bounds.left + offset - 5, bounds.bottom, bounds.left + offset + 5, bounds.bottom, accentPaint);

        } else if (focus == TriangleProperty.HeightB) {
            c.drawLine(bounds.right, bounds.bottom, vertexC.x, vertexC.y, accentPaint);
        } else if (focus == TriangleProperty.HeightC) {
            c.drawLine(bounds.left, bounds.bottom, vertexB.x, vertexB.y, accentPaint);
        }




        //----side labels----------------------------------------------------------


        //a
        side.moveTo(bounds.left, bounds.bottom);
        side.lineTo(bounds.right, bounds.bottom);
        // The negative vertical offset lifts each letter off its line; text follows the path
        // direction, so every path starts at its lower or left end.
        c.drawTextOnPath("a", side, 0, -5 * density, labelPaint18);


        //b
        side = new Path();
        side.moveTo(bounds.left, bounds.bottom);
        side.lineTo(bounds.left + offset, bounds.top);
        c.drawTextOnPath("b", side, 0, -5 * density, labelPaint18);


        //c
        side = new Path();
        side.moveTo(bounds.left + offset, bounds.top);
        side.lineTo(bounds.right, bounds.bottom);
        c.drawTextOnPath("c", side, 0, -5 * density, labelPaint18);

        //h-1
        c.drawTextOnPath("h₁", lineA, 0, -7 * density, labelPaint18);

        //h-2
        c.drawTextOnPath("h₂", h2, 0, -7 * density, labelPaint18);

        //h-3
        c.drawTextOnPath("h₃", h3, altitude / 4, -7 * density, labelPaint18);


        // The Beta focus picks the right-corner wedge, Alpha the apex wedge and Gamma the
        // left-corner wedge, matching where the α, β and γ labels below are placed.
        if (this.focus == TriangleProperty.Beta) {
            arcBounds.set(bounds.right - markSize * 2, bounds.bottom - markSize * 2, bounds.right + markSize * 2, bounds.bottom + markSize * 2);
            c.drawArc(arcBounds, 180, angleBeta, true, accentPaint);
        } else if (this.focus == TriangleProperty.Alpha) {
            arcBounds.set(bounds.left + offset - markSize * 2, bounds.top - markSize * 2, bounds.left + offset + markSize * 2, bounds.top + markSize * 2);

            c.drawArc(arcBounds, angleBeta, angleGamma, true, accentPaint);


        } else if (this.focus == TriangleProperty.Gamma) {

            arcBounds.set(bounds.left - markSize * 2, bounds.bottom - markSize * 2, bounds.left + markSize * 2, bounds.bottom + markSize * 2);
            c.drawArc(arcBounds, 360 - angleAlpha, angleAlpha, true, accentPaint);
        }


        // The Area focus already drew this accent outline above, so it gets a second stroke here.
        if (this.focus == TriangleProperty.Perimeter || this.focus == TriangleProperty.Area)
            c.drawPath(triangle, accentPaint);



        //angle labels
        //alpha
        c.drawText("α", bounds.left + offset + labelSize / 4, bounds.top + labelSize, labelPaint);

        //beta
        c.drawText("β", bounds.right - labelSize / 2 - 5 * density, bounds.bottom - labelSize / 8, labelPaint);

        //gamma
        c.drawText("γ", bounds.left + labelSize - 5 * density, bounds.bottom - labelSize / 2, labelPaint);


        side.reset();
    }





    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();
        // Bounds are a square of this side centred in the view, inset by size, then widened by
        // labelSize2 on the left and right.
        int side = Math.min(viewWidth, viewHeight);
        markSize = 20 * density;
        int labelSize2 = ChartPaints.scale(30);

        labelSize = 30 * density;

        bounds.set((viewWidth - side) / 2 + size - labelSize2, (viewHeight - side) / 2 + size,
                (viewWidth - side) / 2 + side - size + labelSize2, (viewHeight - side) / 2 + side - size);

        arcBounds.set(bounds.left - markSize / 2, bounds.bottom - markSize / 2,
                bounds.left + markSize / 2, bounds.bottom + markSize / 2);

        // hypotenuse is the length of side b, whose run is offset, and sideLength is side c, whose
        // run is baseLength - offset; both rise by the full height.
        baseLength = bounds.right - bounds.left;
        heightLength = bounds.bottom - bounds.top;
        hypotenuse = (float) Math.sqrt(offset * offset + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));

        float lc = baseLength - offset;
        sideLength = (float) Math.sqrt(lc * lc + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));


        // Both base angles come from inverse sine, which only yields acute angles, so the results
        // hold while the apex lies between the corners. Example: base 400, height 300, offset 100
        // gives b ≈ 316.2 and c ≈ 424.3, so alpha ≈ 71.57 and beta = 45. Gamma then takes the rest
        // of 180 ≈ 63.43, so the angles are in degrees.
        angleAlpha = (float)math.MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, heightLength / hypotenuse);
        angleBeta = (float)  math.MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, heightLength / sideLength);
        angleGamma = (float) 180 - angleBeta - angleAlpha;

        // Area is base a times h₁ over two, and each other height is 2 · area over its side. In
        // the example area = 60000, segment ≈ 379.5 onto b and altitude ≈ 282.8 onto c.
        float area = baseLength * heightLength / 2;
        float hipS = area * 2 / hypotenuse;

        segment = hipS;
        altitude = area * 2 / sideLength;

        // F1 is the distance along c from the apex to the foot of h₃, and F2 is what remains to
        // the right corner. Example: sqrt(100000 - 80000) ≈ 141.4, so F2 ≈ 282.8.
        float F1 = (float) Math.sqrt(hypotenuse * hypotenuse - altitude * altitude);
        float F2 = sideLength - F1;

        double a = Formulas.applyFunction(FractionExpression.fromFloat(F2), FractionExpression.fromFloat(angleBeta), TrigFunction.TrigKind.Sin).getValue();
        double b = Formulas.applyFunction(FractionExpression.fromFloat(F2), FractionExpression.fromFloat(angleBeta), TrigFunction.TrigKind.Cos).getValue();


        // Same scheme for the foot of h₂ on side b: s1 runs from the apex and s2 from the left
        // corner. Example: sqrt(180000 - 144000) ≈ 189.7, so s2 ≈ 126.5.
        float s1 = (float) Math.sqrt(sideLength * sideLength - segment * segment);
        float s2 = hypotenuse - s1;
        double cc = Formulas.applyFunction(FractionExpression.fromFloat(s2), FractionExpression.fromFloat(angleAlpha), TrigFunction.TrigKind.Sin).getValue();
        double cc2 = Formulas.applyFunction(FractionExpression.fromFloat(s2), FractionExpression.fromFloat(angleAlpha), TrigFunction.TrigKind.Cos).getValue();

        // vertexB is placed b to the left of and a above the right corner; vertexC is placed cc2
        // to the right of and cc above the left corner.
        vertexB = (new PointF((float) (bounds.right - b), (float) (bounds.bottom - a)));
        vertexC = (new PointF((float) (bounds.left + cc2), (float) (bounds.bottom - cc)));
    }


    float angleAlpha;//on left
    float angleBeta;//on right
    float angleGamma;//on top
    float baseLength;
    float heightLength;
    float hypotenuse;
    float sideLength;
    float segment;
    float labelSize;
    int viewWidth;
    int viewHeight;
    float markSize;


    @Override
    public void setFocusVariableType(int typeValue) {
        // The int is taken as an ordinal of TriangleProperty, so an out-of-range value throws.
        // invalidate schedules onDraw so the new highlight appears.
        focus = TriangleProperty.values()[typeValue];
        invalidate();
    }
}
