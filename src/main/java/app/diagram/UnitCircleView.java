/*
 * Draws a right triangle with legs a along the bottom and b on the left, hypotenuse c and angle α
 * at the bottom-right. It highlights the sides or angle that match the selected AngleMode.
 * setFocusVariableType stores that mode and invalidates, and onDraw then runs drawDiagram, which
 * rebuilds the figure from the view size on every pass. boundsRect holds the triangle's extent;
 * arcBounds is reused for three arcs, so it is set right before each one. Until a mode is set
 * trigFunction is null and nothing is highlighted.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.AngleMode;
import app.triangle2.DiagramModel;
import math.Formulas;
import math.FractionExpression;
import math.MathUtils;
import math.TrigFunction;

public class UnitCircleView extends BaseShapeView {

    protected Paint axisPaint;
    protected Paint curvePaint;
    protected Paint tickPaint;
    protected Paint markPaint;
    protected Paint guidePaint;
    protected Paint labelPaint20;
    protected Paint backgroundPaint;

    protected final float density;
    private int lineWidth = 6;
    protected Rect boundsRect;
    protected RectF arcBounds;

    /**
     * Selected AngleMode; null until setFocusVariableType runs.
     */
    private AngleMode trigFunction;

    public UnitCircleView(Context context, DiagramModel diagramScene) {
        super(context);
        axisPaint = ChartPaints.createThinPrimaryStrokePaint();
        curvePaint = ChartPaints.createThinKeyStrokePaint();
        tickPaint = ChartPaints.createMediumStrokePaint();
        markPaint = ChartPaints.createThickStrokePaint();
        guidePaint = ChartPaints.createThickStrokePaint();
        labelPaint20 = ChartPaints.createCenteredTextPaint();
        backgroundPaint = ChartPaints.createHighlightFillPaint();
        density = getContext().getResources().getDisplayMetrics().density;
        // Turns guidePaint green so it stands apart from markPaint in the highlights.
        guidePaint.setColor(Color.GREEN);
        boundsRect = new Rect();
        arcBounds = new RectF();
    }

    private void drawDiagram(Canvas canvas) {
        int width = getWidth();
        // A few scaled pixels are held back below the drawing.
        int height = getHeight() - ChartPaints.scale(5);
        int minSize = Math.min(width, height);

        int halfHandle = size;
        float dotDiameter = density * 20;
        int arcSize = ChartPaints.scale(30);
        float arcDiameter = density * 40;
        int offsetX = (width - minSize) / 2;
        int offsetY = (height - minSize) / 2;
        // The box is the centred square inset by size on each edge, then widened by arcSize left
        // and right, so it is 2·arcSize wider than tall. Example: width 400, height 300 after the
        // reserve, size 10, arcSize 30 give left 30, top 10, right 370, bottom 290.
        boundsRect.set(offsetX + halfHandle - arcSize, offsetY + halfHandle, offsetX + minSize - halfHandle + arcSize, offsetY + minSize - halfHandle);
        // First use of arcBounds: a dotDiameter circle on the bottom-left right angle, whose
        // 270°–360° quarter drawn below lies inside the triangle.
        arcBounds.set(boundsRect.left - dotDiameter / 2f, boundsRect.bottom - dotDiameter / 2f, boundsRect.left + dotDiameter / 2f, boundsRect.bottom + dotDiameter / 2f);
        // α is the arctangent of height over width; casting the denominator to double avoids
        // integer division, which would make 280/340 zero. The result is used as a drawArc sweep,
        // which Canvas reads in degrees.
        double angle = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, (boundsRect.bottom - boundsRect.top)/(double)(boundsRect.right - boundsRect.left));
        FractionExpression degreeAngle = FractionExpression.fromDouble(angle);
        FractionExpression hypotenuse = FractionExpression.fromDouble(boundsRect.right - boundsRect.left);
        // Built from the box's horizontal span and α; adjacent feeds only the two calls below.
        double adjacent = Formulas.applyFunction(hypotenuse, degreeAngle, TrigFunction.TrigKind.Cos).getValue();
        // The results of these two calls are not used
        Formulas.applyFunction(FractionExpression.fromDouble(adjacent), degreeAngle, TrigFunction.TrigKind.Cos).getValue();
        Formulas.applyFunction(FractionExpression.fromDouble(adjacent), degreeAngle, TrigFunction.TrigKind.Sin).getValue();
        // Vertices top-left, bottom-right, bottom-left; the right angle is at bottom-left.
        Path bPath = new Path();
        bPath.moveTo(boundsRect.left, boundsRect.top);
        bPath.lineTo(boundsRect.right, boundsRect.bottom);
        bPath.lineTo(boundsRect.left, boundsRect.bottom);
        bPath.close();

        // Drawn with curvePaint and then axisPaint, so the axisPaint stroke ends on top.
        canvas.drawPath(bPath, curvePaint);
        canvas.drawPath(bPath, axisPaint);
        canvas.drawArc(arcBounds, 270, 90, true, axisPaint);
        // arcBounds moves to the bottom-right corner; starting at 180°, pointing left along a, the
        // sweep of α turns clockwise up toward c.
        arcBounds.set(boundsRect.right - arcDiameter, boundsRect.bottom - arcDiameter, boundsRect.right + arcDiameter, boundsRect.bottom + arcDiameter);
        canvas.drawArc(arcBounds, 180, (float) angle, true, axisPaint);

        // Bottom-side path, kept for the "a" label drawn after the highlights.
        Path letterPath = new Path();
        letterPath.moveTo(boundsRect.left, boundsRect.bottom);
        letterPath.lineTo(boundsRect.right, boundsRect.bottom);
        // Each mode draws thick lines with end ticks in raw pixels over two sides. Cosine marks a
        // and guides c, and Sine marks b and guides c. Tangent marks a and guides b, while
        // Cotangent guides a and marks b.
        if (trigFunction == AngleMode.Cosine) {
            canvas.drawLine(boundsRect.left, boundsRect.bottom, boundsRect.right, boundsRect.bottom, markPaint);
            canvas.drawLine(boundsRect.right, boundsRect.bottom - 5, boundsRect.right, boundsRect.bottom + 5, markPaint);
            canvas.drawLine(boundsRect.left, boundsRect.bottom - 5, boundsRect.left, boundsRect.bottom + 5, markPaint);
            canvas.drawLine(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom, guidePaint);
            canvas.drawLine(boundsRect.left - 2, boundsRect.top + 3, boundsRect.left + 2, boundsRect.top - 3, guidePaint);
            canvas.drawLine(boundsRect.right - 2, boundsRect.bottom + 3, boundsRect.right + 2, boundsRect.bottom - 3, guidePaint);
        }
        if (trigFunction == AngleMode.Sine) {
            canvas.drawLine(boundsRect.left, boundsRect.top, boundsRect.left, boundsRect.bottom, markPaint);
            canvas.drawLine(boundsRect.left - 5, boundsRect.top, boundsRect.left + 5, boundsRect.top, markPaint);
            canvas.drawLine(boundsRect.left - 5, boundsRect.bottom, boundsRect.left + 5, boundsRect.bottom, markPaint);
            canvas.drawLine(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom, guidePaint);
            canvas.drawLine(boundsRect.left - 2, boundsRect.top + 3, boundsRect.left + 2, boundsRect.top - 3, guidePaint);
            canvas.drawLine(boundsRect.right - 2, boundsRect.bottom + 3, boundsRect.right + 2, boundsRect.bottom - 3, guidePaint);
        }
        if (trigFunction == AngleMode.Tangent) {
            canvas.drawLine(boundsRect.left, boundsRect.bottom, boundsRect.right, boundsRect.bottom, markPaint);
            canvas.drawLine(boundsRect.right, boundsRect.bottom - 5, boundsRect.right, boundsRect.bottom + 5, markPaint);
            canvas.drawLine(boundsRect.left, boundsRect.bottom - 5, boundsRect.left, boundsRect.bottom + 5, markPaint);
            canvas.drawLine(boundsRect.left, boundsRect.top, boundsRect.left, boundsRect.bottom, guidePaint);
            canvas.drawLine(boundsRect.left - 5, boundsRect.top, boundsRect.left + 5, boundsRect.top, guidePaint);
            canvas.drawLine(boundsRect.left - 5, boundsRect.bottom, boundsRect.left + 5, boundsRect.bottom, guidePaint);
        }
        if (trigFunction == AngleMode.Cotangent) {
            canvas.drawLine(boundsRect.left, boundsRect.bottom, boundsRect.right, boundsRect.bottom, guidePaint);
            canvas.drawLine(boundsRect.right, boundsRect.bottom - 5, boundsRect.right, boundsRect.bottom + 5, guidePaint);
            canvas.drawLine(boundsRect.left, boundsRect.bottom - 5, boundsRect.left, boundsRect.bottom + 5, guidePaint);
            canvas.drawLine(boundsRect.left, boundsRect.top, boundsRect.left, boundsRect.bottom, markPaint);
            canvas.drawLine(boundsRect.left - 5, boundsRect.top, boundsRect.left + 5, boundsRect.top, markPaint);
            canvas.drawLine(boundsRect.left - 5, boundsRect.bottom, boundsRect.left + 5, boundsRect.bottom, markPaint);
        }

        // Labels follow the highlights so they paint over them; the negative vOffset puts each on
        // the left of its path's direction, so b lands outside the left leg.
        canvas.drawTextOnPath("a", letterPath, 0, -5 * density, labelPaint20);

        Path leftSidePath = new Path();
        leftSidePath.moveTo(boundsRect.left, boundsRect.bottom);
        leftSidePath.lineTo(boundsRect.left, boundsRect.top);
        canvas.drawTextOnPath("b", leftSidePath, 0, -5 * density, labelPaint20);

        letterPath = new Path();
        letterPath.moveTo(boundsRect.left, boundsRect.top);
        letterPath.lineTo(boundsRect.right, boundsRect.bottom);
        canvas.drawTextOnPath("c", letterPath, 0, -5 * density, labelPaint20);
        AngleMode focusVariableType = this.trigFunction;
        // Both angle modes highlight α by resetting arcBounds to the bottom-right corner and
        // redrawing the wedge with markPaint.
        if (focusVariableType == AngleMode.AngleInDegrees || focusVariableType == AngleMode.AngleInRadians) {
            arcBounds.set(boundsRect.right - arcDiameter, boundsRect.bottom - arcDiameter, boundsRect.right + arcDiameter, boundsRect.bottom + arcDiameter);
            canvas.drawArc(arcBounds, 180, (float) angle, true, markPaint);
        }
        // The α label sits inside the wedge, left of the corner by half of arcDiameter plus 5 dp.
        canvas.drawText("\u03B1", boundsRect.right - arcDiameter / 2f - 5 * density, boundsRect.bottom - arcDiameter / 8f, labelPaint);
        leftSidePath.reset();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setFocusVariableType(int type) {
        // Maps the int by ordinal; an out-of-range type throws ArrayIndexOutOfBoundsException
        // before invalidate, keeping the previous mode.
        trigFunction = AngleMode.values()[type];
        invalidate();
    }
}
