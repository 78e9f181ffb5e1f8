/*
 * Draws a labelled triangle with its apex offset from the left edge and highlights a side, angle,
 * the perimeter or the area according to the selected TriangleProperty. onSizeChanged derives the
 * bounds, side lengths and vertex angles from the view size. drawDiagram uses those angles to draw
 * a wedge at each vertex, then adds marks and labels. setFocusVariableType chooses the property by
 * enum index and triggers a redraw.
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

public class TriangleView4 extends BaseShapeView {

    protected Paint strokePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint accentPaint = ChartPaints.createMediumStrokePaint();
    protected Paint markPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint highlightPaint = ChartPaints.createHighlightPaint();
    private TriangleProperty variable;
    /**
     * Horizontal distance from bounds.left to the apex; it is multiplied by density in the
     * constructor.
     */
    private int offset = 50;
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int gap = 6;
    /**
     * Computed in onSizeChanged as points on the right and left sides from the altitude
     * projections.
     */
    PointF bottomLeftPoint;
    PointF bottomRightPoint;
    float angleLeft, angleTop, angleRight;
    float sideLeft, sideRight;
    float baseLength, height;
    protected Rect bounds;
    protected RectF arcBounds;
    int viewWidth, viewHeight;
    /**
     * altitudeW and altitudeX are twice the area divided by sideLeft and by sideRight, which are
     * the altitudes onto those sides.
     */
    float altitudeW, altitudeX;
    float angleRadius, labelOffset;

    /**
     * Vertices are the apex (left + offset, top), bottom-right and bottom-left. Angles read from
     * the fields are in degrees, clockwise from the positive x axis as drawArc expects.
     */
    private void drawDiagram(final Canvas canvas) {
        Path neutralPath = new Path();
        neutralPath.moveTo(bounds.left + offset, bounds.top);
        neutralPath.lineTo(bounds.right, bounds.bottom);
        neutralPath.lineTo(bounds.left, bounds.bottom);
        neutralPath.close();

        MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, sideLeft / baseLength);
        canvas.drawPath(neutralPath, fillPaint);
        canvas.drawPath(neutralPath, strokePaint);
        // For Area the triangle is tinted and outlined with markPaint on top of the neutral fill
        // and stroke.
        if (variable == TriangleProperty.Area) {
            canvas.drawPath(neutralPath, highlightPaint);
            canvas.drawPath(neutralPath, markPaint);
        }
        // Each wedge has radius 2 * angleRadius. At bottom-left it starts angleLeft above the
        // base, at 360 - angleLeft, and sweeps back down to the base.
        arcBounds.set(bounds.left - angleRadius * 2, bounds.bottom - angleRadius * 2, bounds.left + angleRadius * 2, bounds.bottom + angleRadius * 2);
        canvas.drawArc(arcBounds, 360 - angleLeft, angleLeft, true, strokePaint);
        arcBounds.set(bounds.right - angleRadius * 2, bounds.bottom - angleRadius * 2, bounds.right + angleRadius * 2, bounds.bottom + angleRadius * 2);
        // At bottom-right the wedge starts pointing left along the base (180) and sweeps
        // angleRight clockwise, which turns upward toward the apex.
        canvas.drawArc(arcBounds, 180, angleRight, true, strokePaint);
        arcBounds.set(bounds.left + offset - angleRadius * 2, bounds.top - angleRadius * 2, bounds.left + offset + angleRadius * 2, bounds.top + angleRadius * 2);
        // At the apex the direction to bottom-right is angleRight below horizontal, because it
        // alternates with the base angle. Sweeping angleTop from there reaches the direction of
        // the bottom-left vertex.
        canvas.drawArc(arcBounds, angleRight, angleTop, true, strokePaint);
        Path labelPath = new Path();
        // The selected side is redrawn thick, with short tick marks across both of its ends.
        if (variable == TriangleProperty.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, markPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, markPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, markPaint);
        } else if (variable == TriangleProperty.SideB) {
            canvas.drawLine(bounds.left + offset, bounds.top, bounds.left, bounds.bottom, markPaint);
            canvas.drawLine(bounds.left + offset - 5, bounds.top - 2, bounds.left + offset + 5, bounds.top + 2, markPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 2, bounds.left + 5, bounds.bottom + 2, markPaint);
        } else if (variable == TriangleProperty.SideC) {
            canvas.drawLine(bounds.left + offset, bounds.top, bounds.right, bounds.bottom, markPaint);
            canvas.drawLine(bounds.left + offset - 2, bounds.top + 3, bounds.left + offset + 2, bounds.top - 3, markPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, markPaint);
        }
        // "a" labels the base, "b" the left side and "c" the right side. A vertical offset of -5
        // dp lifts each label above its path.
        labelPath.moveTo(bounds.left, bounds.bottom);
        labelPath.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("a", labelPath, 0, -5 * density, textPaint);
        labelPath = new Path();
        labelPath.moveTo(bounds.left, bounds.bottom);
        labelPath.lineTo(bounds.left + offset, bounds.top);
        canvas.drawTextOnPath("b", labelPath, 0, -5 * density, textPaint);
        labelPath = new Path();
        labelPath.moveTo(bounds.left + offset, bounds.top);
        labelPath.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("c", labelPath, 0, -5 * density, textPaint);
        // Beta is marked at bottom-right, Alpha at the apex and Gamma at bottom-left, for the
        // angle itself and for its sine and cosine.
        if (variable == TriangleProperty.Beta || variable == TriangleProperty.CosineBeta || variable == TriangleProperty.SineBeta) {
            arcBounds.set(bounds.right - angleRadius * 2, bounds.bottom - angleRadius * 2, bounds.right + angleRadius * 2, bounds.bottom + angleRadius * 2);
            canvas.drawArc(arcBounds, 180, angleRight, true, markPaint);
        } else if (variable == TriangleProperty.Alpha || variable == TriangleProperty.CosineAlpha || variable == TriangleProperty.SineAlpha) {
            arcBounds.set(bounds.left + offset - angleRadius * 2, bounds.top - angleRadius * 2, bounds.left + offset + angleRadius * 2, bounds.top + angleRadius * 2);
            canvas.drawArc(arcBounds, angleRight, angleTop, true, markPaint);
        } else if (variable == TriangleProperty.Gamma || variable == TriangleProperty.CosineGamma || variable == TriangleProperty.SineGamma) {
            arcBounds.set(bounds.left - angleRadius * 2, bounds.bottom - angleRadius * 2, bounds.left + angleRadius * 2, bounds.bottom + angleRadius * 2);
            canvas.drawArc(arcBounds, 360 - angleLeft, angleLeft, true, markPaint);
        }
        if (variable == TriangleProperty.Perimeter || variable == TriangleProperty.Area) {
            canvas.drawPath(neutralPath, markPaint);
        }
        // Greek vertex labels use labelPaint, which this class does not declare.
        canvas.drawText("α", bounds.left + offset + labelOffset / 4, bounds.top + labelOffset, labelPaint);
        canvas.drawText("β", bounds.right - labelOffset / 2 - 5 * density, bounds.bottom - labelOffset / 8, labelPaint);
        canvas.drawText("γ", bounds.left + labelOffset - 5 * density, bounds.bottom - labelOffset / 2, labelPaint);
        labelPath.reset();
    }

    /**
     * Scales the apex offset from 50 to 50 * density pixels before any layout runs.
     */
    public TriangleView4(Context context, DiagramModel model) {
        super(context);
        offset *= density;
        bounds = new Rect();
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    /**
     * Sets the geometry fields that drawDiagram and the angle wedges read.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        int size = Math.min(viewWidth, viewHeight);
        angleRadius = 20 * density;
        int yInset = ChartPaints.scale(30);
        labelOffset = 30 * density;
        // The square centred in the view is inset by the inherited size field and then widened by
        // yInset on the left and right.
        bounds.set(this.size + (viewWidth - size) / 2 - yInset, this.size + (viewHeight - size) / 2,
                (viewWidth - size) / 2 + size - this.size + yInset, (viewHeight - size) / 2 + size - this.size);
        arcBounds.set(bounds.left - angleRadius / 2, bounds.bottom - angleRadius / 2, bounds.left + angleRadius / 2, bounds.bottom + angleRadius / 2);
        baseLength = bounds.right - bounds.left;
        height = bounds.bottom - bounds.top;
        // Example with base 360, height 300 and offset 50: sideLeft = sqrt(90000 + 2500) ≈ 304.1
        // and sideRight = sqrt(310² + 300²) ≈ 431.4.
        sideLeft = (float) Math.sqrt((bounds.bottom - bounds.top) * (bounds.bottom - bounds.top) + offset * offset);
        sideRight = (float) Math.sqrt((baseLength - offset) * (baseLength - offset) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // The base angles are found from height / hypotenuse. In the example they are about 80.6
        // and 44.1, leaving about 55.3 for the apex.
        angleLeft = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / sideLeft);
        angleRight = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / sideRight);
        angleTop = 180 - angleRight - angleLeft;
        // The "/ 2 * 2" cancels, leaving base * height / side.
        altitudeW = baseLength * height / 2 * 2 / sideLeft;
        altitudeX = baseLength * height / 2 * 2 / sideRight;
        // Projection of the left side onto the line of the right side; lengthY is the remaining
        // part of the right side, up to the foot of the altitude.
        float lengthX = (float) Math.sqrt(sideLeft * sideLeft - altitudeX * altitudeX);
        float lengthY = sideRight - lengthX;
        double bottomRightSideB = Formulas.applyFunction(FractionExpression.fromFloat(lengthY), FractionExpression.fromFloat(angleRight), TrigFunction.TrigKind.Sin).getValue();
        // The Sin and Cos results of Formulas.applyFunction for lengthY and angleRight are
        // subtracted from the bottom-right corner to place the point.
        bottomRightPoint = new PointF((float) (bounds.right - Formulas.applyFunction(FractionExpression.fromFloat(lengthY), FractionExpression.fromFloat(angleRight), TrigFunction.TrigKind.Cos).getValue()), (float) (bounds.bottom - bottomRightSideB));

        // The same construction measured along the left side from the bottom-left corner, using
        // altitudeW and angleLeft.
        lengthX = (float) Math.sqrt(sideRight * sideRight - altitudeW * altitudeW);
        lengthY = sideLeft - lengthX;
        double bottomLeftSideB = Formulas.applyFunction(FractionExpression.fromFloat(lengthY), FractionExpression.fromFloat(angleLeft), TrigFunction.TrigKind.Sin).getValue();
        double bottomLeftSideA = Formulas.applyFunction(FractionExpression.fromFloat(lengthY), FractionExpression.fromFloat(angleLeft), TrigFunction.TrigKind.Cos).getValue();
        bottomLeftPoint = new PointF((float) (bounds.left + bottomLeftSideA), (float) (bounds.bottom - bottomLeftSideB));
    }

    /**
     * An index outside TriangleProperty.values() throws ArrayIndexOutOfBoundsException; invalidate
     * triggers a redraw.
     */
    @Override
    public void setFocusVariableType(int itemIndex) {
        variable = TriangleProperty.values()[itemIndex];
        invalidate();
    }

}
