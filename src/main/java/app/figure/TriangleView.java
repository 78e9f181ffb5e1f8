/*
 * Draws a cone's side view as an isosceles triangle standing on an elliptical base, with angle
 * arcs and letter labels for radius, slant side, height and diameter. onSizeChanged fits a drawing
 * rectangle to the view, precomputes side lengths, angles and three outline paths, and onDraw
 * strokes them through drawFigure, so a size pass must come before the first draw. The constructor
 * fixes from the Hint which labels appear. setFocusVariableType picks the ConeProperty whose part
 * is highlighted with the accent and fill paints, then asks for a redraw.
 */
package app.figure;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.MathUtils;
import math.FractionExpression;
import math.Formulas;
import math.TrigFunction;

import app.math.units.Hint;

import app.triangle2.ConeProperty;
import app.triangle2.TriangleProperty;

public class TriangleView extends DiagramView {
    /**
     * Starts at 0, so the density scaling in the constructor keeps it 0; onSizeChanged sets it to
     * half the base width, making left + halfBase the apex x.
     */
    private float halfBase = 0;
    float altitude;
    float altitudeB;
    float height;
    float hypotenuse;
    float baseLength;
    float sideBLength;
    /**
     * Angles are in degrees: angleC is 180 minus the other two, and the values go straight into
     * drawArc.
     */
    float angleB;
    float angleA;
    float angleC;
    float dotSize;
    float textSize;
    PointF cornerPointA;
    PointF cornerPointB;
    protected RectF dotBounds;
    protected Rect bounds;
    /**
     * Field initializers run after the super constructor returns, so getContext() is already
     * available here.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Stays null until setFocusVariableType runs; null matches no branch in drawFigure, so no part
     * is highlighted.
     */
    private ConeProperty focusMode;
    private final boolean showSideA;
    private final boolean showHeightA;
    private final boolean showSideB;
    private final boolean showAlpha;
    private final boolean showBeta;
    int viewWidth;
    int viewHeight;

    public TriangleView(Context context, Hint hint) {
        super(context, hint);
        halfBase *= density;
        bounds = new Rect();
        dotBounds = new RectF();
        // Each flag is set once, by TriangleProperty ordinal, and decides whether a label is drawn
        // and whether an arc uses markerPaint or hintPaint.
        showSideA = hint.matches(TriangleProperty.SideA.ordinal());
        showHeightA = hint.matches(TriangleProperty.HeightA.ordinal());
        showSideB = hint.matches(TriangleProperty.SideB.ordinal());
        showAlpha = hint.matches(TriangleProperty.Alpha.ordinal());
        showBeta = hint.matches(TriangleProperty.Beta.ordinal());
    }

    private Path trianglePath;
    private Path sidePath;
    private Path heightPath;


    private void drawFigure(Canvas canvas) {
        Path path;
        canvas.drawPath(heightPath, edgePaint);
        // An oval as wide as the base and 40 dp tall, centred on the base line, forms the cone's
        // base ellipse; it is drawn before the focus branches so their paints lie over it.
        dotBounds.set(bounds.left, bounds.bottom - 20 * density, bounds.right, bounds.bottom + 20 * density);
        canvas.drawOval(dotBounds, textPaint);
        canvas.drawPath(sidePath, textPaint);
        // In every highlighted branch the accent paint is drawn before the fill paint, so the fill
        // ends up on top.
        if (focusMode == ConeProperty.AreaCrossSection) {
            canvas.drawPath(trianglePath, accentPaint);
            canvas.drawPath(trianglePath, fillPaint);
            canvas.drawOval(dotBounds, textPaint);
        } else if (focusMode == ConeProperty.PerimeterBase) {
            canvas.drawOval(dotBounds, fillPaint);
        } else if (focusMode == ConeProperty.AreaBase) {
            canvas.drawOval(dotBounds, accentPaint);
            canvas.drawOval(dotBounds, fillPaint);
        } else if (focusMode == ConeProperty.Area || focusMode == ConeProperty.Volume || focusMode == ConeProperty.AreaLateral) {
            canvas.drawOval(dotBounds, accentPaint);
            canvas.drawPath(trianglePath, accentPaint);
            canvas.drawOval(dotBounds, fillPaint);
            canvas.drawPath(sidePath, fillPaint);
        }
        path = new Path();
        path.moveTo(bounds.left, bounds.bottom);
        // right - halfBase is the base midpoint, so this stroke covers only the left half of the
        // base.
        path.lineTo(bounds.right - halfBase, bounds.bottom);
        canvas.drawPath(path, hintPaint);

        dotBounds.set(bounds.right - dotSize, bounds.bottom - dotSize, bounds.right + dotSize, bounds.bottom + dotSize);
        if (showBeta) {
            // Android measures arcs clockwise from 3 o'clock, so starting at 180 (pointing left
            // along the base) and sweeping angleB turns upward to the slant side at the right
            // corner.
            canvas.drawArc(dotBounds, 180, angleB, true, markerPaint);
            canvas.drawText("β", bounds.right - textSize / 3, bounds.bottom - textSize / 6, linePaint);

        } else {
            canvas.drawArc(dotBounds, 180, angleB, true, hintPaint);
        }

        dotBounds.set(bounds.left + halfBase - dotSize, bounds.top - dotSize, bounds.left + halfBase + dotSize, bounds.top + dotSize);
        if (showAlpha) {
            // Starting at 90 - angleC/2 and sweeping angleC/2 ends pointing straight down, so the
            // arc spans between the right slant side and the height: half the apex angle. The
            // three texts stack α over a bar over 2.
            canvas.drawArc(dotBounds, 90 - angleC / 2, angleC / 2, false, markerPaint);
            canvas.drawText("α", bounds.left + halfBase + 10 * density, bounds.top + textSize / 2 + 15 * density, linePaint);
            canvas.drawText("_", bounds.left + halfBase + 10 * density, bounds.top + textSize / 2 + 17 * density, linePaint);
            canvas.drawText("2", bounds.left + halfBase + 10 * density, bounds.top + textSize / 2 + 30 * density, linePaint);
        } else {
            canvas.drawArc(dotBounds, 90 - angleC / 2, angleC / 2, false, hintPaint);
        }


        Path heightLine = new Path();
        heightLine.moveTo(bounds.left + halfBase, bounds.bottom);
        heightLine.lineTo(bounds.left + halfBase, bounds.top);
        dotBounds.set(bounds.left + halfBase - dotSize / 2, bounds.bottom - dotSize / 2, bounds.left + halfBase + dotSize / 2, bounds.bottom + dotSize / 2);

        path = new Path();
        // Runs from the base midpoint to the right corner, the segment labelled r.
        path.moveTo(bounds.left + baseLength / 2, bounds.bottom);
        path.lineTo(bounds.right, bounds.bottom);
        if (focusMode == ConeProperty.Radius) {
            canvas.drawPath(path, fillPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, fillPaint);
            canvas.drawLine(bounds.right - baseLength / 2, bounds.bottom - 5, bounds.right - baseLength / 2, bounds.bottom + 5, fillPaint);
        }
        canvas.drawPath(path, markerPaint);
        if (showSideA) {
            canvas.drawTextOnPath("r", path, 0, 10 * density, outlinePaint);
        }

        // Slant side from the apex down to the right corner, labelled l.
        path = new Path();
        path.moveTo(bounds.left + halfBase, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        if (showSideB) {
            canvas.drawTextOnPath("l", path, 0, -5 * density, outlinePaint);
        }
        canvas.drawPath(path, fillPaint);

        canvas.drawPath(heightLine, markerPaint);

        if (showHeightA) {
            canvas.drawTextOnPath("h", heightLine, -20 * density, -5 * density, outlinePaint);
        }

        if (focusMode == ConeProperty.Height) {
            canvas.drawLine(bounds.left + halfBase - 5, bounds.top, bounds.left + halfBase + 5, bounds.top, fillPaint);
            canvas.drawLine(bounds.left + halfBase - 5, bounds.bottom, bounds.left + halfBase + 5, bounds.bottom, fillPaint);
        }

        // Diameter focus overlays the whole base line, with ticks at both ends and the label d.
        if (focusMode == ConeProperty.Diameter) {
            path = new Path();
            path.moveTo(bounds.left, bounds.bottom);
            path.lineTo(bounds.right, bounds.bottom);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, fillPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, fillPaint);
            canvas.drawPath(path, markerPaint);
            canvas.drawTextOnPath("d", path, 0, -5 * density, outlinePaint);
        }
        path.reset();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first, so the figure is painted over it.
        super.onDraw(canvas);
        drawFigure(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        int m;
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = getWidth();
        // Holds back ChartPaints.scale(10) at the bottom of the view.
        viewHeight = getHeight() - ChartPaints.scale(10);

        m = Math.min(viewWidth, viewHeight);
        dotSize = 25 * density;
        // (viewWidth - m) / 2 centres a square of side m. It is inset by 3 * size on each side,
        // widened horizontally by scale(5) on each side, and its top is raised by a further 10 dp.
        bounds.set((viewWidth - m) / 2 + 3 * size - ChartPaints.scale(5), (int) ((viewHeight - m) / 2 + 3 * size - 10 * density), (viewWidth - m) / 2 + m - 3 * size + ChartPaints.scale(5), (viewHeight - m) / 2 + m - 3 * size);
        textSize = 40 * density;

        dotBounds.set(bounds.left - dotSize / 2, bounds.bottom - dotSize / 2, bounds.left + dotSize / 2, bounds.bottom + dotSize / 2);

        baseLength = bounds.right - bounds.left;
        halfBase = baseLength / 2;
        height = bounds.bottom - bounds.top;
        // Slant side from apex to left corner. With a 200 by 150 rectangle: halfBase 100,
        // sqrt(100² + 150²) ≈ 180.3. Since baseLength - halfBase equals halfBase, sideBLength
        // comes out the same.
        hypotenuse = (float) Math.sqrt(halfBase * halfBase + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        sideBLength = (float) Math.sqrt((baseLength - halfBase) * (baseLength - halfBase) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));

        // In the example, asin(150 / 180.3) ≈ 56.3° for each base angle, which leaves angleC ≈
        // 67.4°.
        angleA = (float) (MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / hypotenuse));
        angleB = (float) (MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / sideBLength));
        angleC = 180 - angleB - angleA;
        // Twice the triangle's area divided by a side gives the altitude onto that side: 2 · 15000
        // / 180.3 ≈ 166.4 in the example.
        altitude = baseLength * height / 2 * 2 / hypotenuse;
        altitudeB = baseLength * height / 2 * 2 / sideBLength;

        // sqrt(hypotenuse² - altitudeB²) is the distance from the apex to the foot of the
        // perpendicular from the left corner onto the right side, so b is the distance from the
        // right corner to that foot: 180.3 - 69.4 ≈ 110.9 in the example.
        float b = sideBLength - (float) Math.sqrt(hypotenuse * hypotenuse - altitudeB * altitudeB);
        double y = Formulas.applyFunction(FractionExpression.fromFloat(b), FractionExpression.fromFloat(angleB), TrigFunction.TrigKind.Sin).getValue();
        double x = Formulas.applyFunction(FractionExpression.fromFloat(b), FractionExpression.fromFloat(angleB), TrigFunction.TrigKind.Cos).getValue();
        // Offsets left and up from the right corner by the x and y that Formulas.applyFunction
        // derives from b and angleB.
        cornerPointA = new PointF((float) (bounds.right - x), (float) (bounds.bottom - y));
        b = hypotenuse - (float) Math.sqrt(sideBLength * sideBLength - altitude * altitude);
        y = Formulas.applyFunction(FractionExpression.fromFloat(b), FractionExpression.fromFloat(angleA), TrigFunction.TrigKind.Sin).getValue();
        x = Formulas.applyFunction(FractionExpression.fromFloat(b), FractionExpression.fromFloat(angleA), TrigFunction.TrigKind.Cos).getValue();
        cornerPointB = new PointF((float) (bounds.left + x), (float) (bounds.bottom - y));

        // trianglePath is the closed outline, sidePath only the two slant sides, and heightPath
        // the vertical height joined to the right slant side.
        trianglePath = new Path();
        trianglePath.moveTo(bounds.left + halfBase, bounds.top);
        trianglePath.lineTo(bounds.right, bounds.bottom);
        trianglePath.lineTo(bounds.left, bounds.bottom);
        trianglePath.close();
        sidePath = new Path();
        sidePath.moveTo(bounds.left, bounds.bottom);
        sidePath.lineTo(bounds.left + halfBase, bounds.top);
        sidePath.lineTo(bounds.right, bounds.bottom);
        heightPath = new Path();
        heightPath.moveTo(bounds.left + halfBase, bounds.bottom);
        heightPath.lineTo(bounds.left + halfBase, bounds.top);
        heightPath.lineTo(bounds.right, bounds.bottom);

    }

    @Override
    public void setFocusVariableType(int type) {
        // Maps the int to a ConeProperty by ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException. invalidate() schedules onDraw to repaint the new
        // highlight.
        focusMode = ConeProperty.values()[type];
        invalidate();
    }
}
