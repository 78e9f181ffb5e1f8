/*
 * Draws a four-cornered figure whose corners come from a regular pentagon inscribed in a circle:
 * the apex, the two side vertices and the midpoint of the base. onSizeChanged fits that circle
 * into the largest centred square, builds every Path and works out the corner angles. drawPentagon
 * only reads those fields, so it needs a size change to have happened first. setFocusVariableType
 * picks the side, diagonal, angle or area to emphasise and redraws, and each highlight is painted
 * over the plain version of the same element.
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
import app.triangle2.ParallelogramProperty;

public class PentagonView
        extends BaseShapeView {
    protected Paint edgePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint sidePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint diagonalEdgePaint = ChartPaints.createMediumStrokePaint();
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint11 = ChartPaints.createCenteredTextPaint();
    protected Paint accentPaint = ChartPaints.createFillPaint();
    protected Paint anglePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint angleHighlightPaint = ChartPaints.createThickStrokePaint();
    /**
     * Field initialisers run after the superclass constructor, so getContext() already returns the
     * context passed to super(context).
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    PointF topVertex, rightVertex, bottomRightVertex, bottomCenterVertex, leftVertex, centerVertex;
    Path outline, sideAPath, sideBPath, diagonal1Path, diagonal2Path, centerLineA, centerLineB;
    int viewWidth, viewHeight;
    float innerOffset;
    /**
     * Null until setFocusVariableType is called; then no comparison in drawPentagon matches and
     * every element gets its plain paint.
     */
    private ParallelogramProperty focus;
    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();
    /**
     * Only arcRadius gets a value here, 20 dp in pixels, and it sizes every angle arc; the other
     * three are set in onSizeChanged.
     */
    float radius, edgeLength, apothem, arcRadius = 20 * density;
    /**
     * Interior angles in degrees at the right vertex and at the bottom vertex, used as arc sweeps.
     */
    float gammaAngle, betaAngle;

    public PentagonView(Context context, DiagramModel model) {
        super(context);
    }

    private void drawPentagon(Canvas canvas) {
        // For the area the outline gets the highlight stroke and then accentPaint; otherwise it
        // gets sidePaint and then either the highlight (perimeter) or the thin edge paint.
        if (focus == ParallelogramProperty.Area) {
            canvas.drawPath(outline, highlightPaint);
            canvas.drawPath(outline, accentPaint);
        } else {
            canvas.drawPath(outline, sidePaint);
            if (focus == ParallelogramProperty.Perimeter)
                canvas.drawPath(outline, highlightPaint);
            else
                canvas.drawPath(outline, edgePaint);
        }

        arcBounds.set(
                topVertex.x - arcRadius,
                topVertex.y - arcRadius,
                topVertex.x + arcRadius,
                topVertex.y + arcRadius);

        // Android measures arc angles clockwise from the positive x axis, so 36 to 144 degrees
        // opens downward and spans the 108-degree interior angle at the apex.
        canvas.drawArc(arcBounds, 36, 108, true, anglePaint);

        arcBounds.set(
                rightVertex.x - arcRadius,
                rightVertex.y - arcRadius,
                rightVertex.x + arcRadius,
                rightVertex.y + arcRadius);

        // The sweep ends at 216 degrees, the direction from the right vertex to the apex, and
        // reaches back by gammaAngle toward the bottom vertex; with gamma about 85.6 it covers
        // roughly 130.4 to 216.
        canvas.drawArc(arcBounds, 216 - gammaAngle, gammaAngle, true, anglePaint);

        arcBounds.set(
                bottomRightVertex.x - arcRadius,
                bottomRightVertex.y - arcRadius,
                bottomRightVertex.x + arcRadius,
                bottomRightVertex.y + arcRadius);

        // Starting at 180 + (180 - beta)/2 centres the sweep on 270 degrees, straight up toward
        // the apex, because the figure is mirror-symmetric about its vertical axis.
        canvas.drawArc(arcBounds, 180 + (180 - betaAngle)/2f, betaAngle, true, anglePaint);

        if (focus == ParallelogramProperty.SideB)
            canvas.drawPath(sideBPath, highlightPaint);
        if (focus == ParallelogramProperty.SideA)
            canvas.drawPath(sideAPath, highlightPaint);
        if (focus == ParallelogramProperty.Diagonal1)
            canvas.drawPath(diagonal1Path, highlightPaint);
        else
            canvas.drawPath(diagonal1Path, edgePaint);
        if (focus == ParallelogramProperty.Diagonal2)
            canvas.drawPath(diagonal2Path, highlightPaint);
        else
            canvas.drawPath(diagonal2Path, edgePaint);

        // sideAPath runs from the apex outward and sideBPath from the bottom vertex upward, so the
        // negative and positive offsets both place the letter outside the figure.
        canvas.drawTextOnPath("a", sideAPath, 0, -5*density, labelPaint11);
        canvas.drawTextOnPath("b", sideBPath, 0, 17*density, labelPaint11);
        canvas.drawTextOnPath("d\u2081", diagonal1Path, ChartPaints.scale(-15), -7*density, labelPaint11);
        canvas.drawTextOnPath("d\u2082", diagonal2Path, ChartPaints.scale(10), -7*density, labelPaint11);

        arcBounds.set(
                topVertex.x - arcRadius,
                topVertex.y - arcRadius,
                topVertex.x + arcRadius,
                topVertex.y + arcRadius);

        // Highlighted arcs are drawn over the plain ones with the same rectangles, which is why
        // arcBounds is set to each vertex a second time.
        if (focus == ParallelogramProperty.Alpha)
            canvas.drawArc(arcBounds, 36, 108, true, angleHighlightPaint);

        canvas.drawText("\u03b1", topVertex.x + 10*density, topVertex.y + arcRadius + 10* density, labelPaint);

        arcBounds.set(
                rightVertex.x - arcRadius,
                rightVertex.y - arcRadius,
                rightVertex.x + arcRadius,
                rightVertex.y + arcRadius);

        if (focus == ParallelogramProperty.Gamma)
            canvas.drawArc(arcBounds, 216 - gammaAngle, gammaAngle, true, angleHighlightPaint);

        canvas.drawText("\u03b3", rightVertex.x - arcRadius - 8*density, rightVertex.y - 7*density, labelPaint);

        arcBounds.set(
                bottomRightVertex.x - arcRadius,
                bottomRightVertex.y - arcRadius,
                bottomRightVertex.x + arcRadius,
                bottomRightVertex.y + arcRadius);

        if (focus == ParallelogramProperty.Beta)
            canvas.drawArc(arcBounds, 180 + (180 - betaAngle)/2f, betaAngle, true, angleHighlightPaint);

        canvas.drawText("\u03b2", bottomRightVertex.x + 7*density, bottomRightVertex.y - arcRadius - 5*density, labelPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPentagon(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);

        viewWidth = getWidth();
        viewHeight = getHeight();
        // The figure lives in the largest centred square; a 600 by 400 view gives a 400 square
        // from x 100 to 500.
        int minLength = Math.min(viewWidth, viewHeight);
        bounds.set(
                (viewWidth - minLength) / 2,
                (viewHeight - minLength) / 2,
                (viewWidth - minLength) / 2 + minLength,
                (viewHeight - minLength) / 2 + minLength);
        radius = bounds.right - bounds.left;
        // The cast applies before the division, so the radius is the half side rounded down to
        // whole pixels: a 401-pixel square gives 200.
        radius = (int) radius / 2;
        topVertex = new PointF(bounds.left + radius, bounds.top);
        centerVertex = new PointF(bounds.left + radius, bounds.top + radius);
        // radius times sqrt(2(5 - sqrt5))/2 is the side of the regular pentagon inscribed in this
        // circle, and the golden-ratio factor turns it into the pentagon's diagonal, about 380.4
        // for radius 200.
        edgeLength = (float) ((float) ((radius * Math.sqrt(2 * (5 - Math.sqrt(5))))/2f) * (Math.sqrt(5)+1)/2f);
        // (sqrt5 + 1)/4 is cos 36 degrees, so this is the distance from the centre down to the
        // pentagon's base, about 161.8 for radius 200.
        innerOffset = (float) (radius * (Math.sqrt(5)+1)/4f);
        bottomRightVertex = new PointF(topVertex.x, centerVertex.y + innerOffset);
        bottomCenterVertex = new PointF(topVertex.x, centerVertex.y + innerOffset);
        // sqrt(5 - 2 sqrt5) is tan 36 degrees, so half the diagonal times it is how far the side
        // vertices sit below the apex, about 138.2 for radius 200.
        apothem = (float) (edgeLength/2f * Math.sqrt(5-2*Math.sqrt(5)));
        // With radius 200 in a square starting at 0, the apex is (200, 0), the side vertices
        // (390.2, 138.2) and (9.8, 138.2), and the bottom vertex (200, 361.8).
        rightVertex = new PointF(topVertex.x + edgeLength/2f, topVertex.y + apothem);
        leftVertex = new PointF(topVertex.x - edgeLength/2f, topVertex.y + apothem);
        outline = new Path();
        outline.moveTo(topVertex.x, topVertex.y);
        outline.lineTo(rightVertex.x, rightVertex.y);
        outline.lineTo(bottomRightVertex.x, bottomRightVertex.y);
        outline.lineTo(leftVertex.x, leftVertex.y);
        outline.close();
        sideAPath = new Path();
        sideAPath.moveTo(topVertex.x, topVertex.y);
        sideAPath.lineTo(rightVertex.x, rightVertex.y);
        sideBPath = new Path();
        sideBPath.moveTo(bottomRightVertex.x, bottomRightVertex.y);
        sideBPath.lineTo(rightVertex.x, rightVertex.y);
        diagonal1Path = new Path();
        diagonal1Path.moveTo(leftVertex.x, leftVertex.y);
        diagonal1Path.lineTo(rightVertex.x, rightVertex.y);
        diagonal2Path = new Path();
        diagonal2Path.moveTo(topVertex.x, topVertex.y);
        diagonal2Path.lineTo(bottomRightVertex.x, bottomRightVertex.y);
        centerLineA = new Path();
        centerLineA.moveTo(centerVertex.x, centerVertex.y);
        centerLineA.lineTo(bottomRightVertex.x, bottomRightVertex.y);
        centerLineB = new Path();
        centerLineB.moveTo(centerVertex.x, centerVertex.y);
        centerLineB.lineTo(centerVertex.x, centerVertex.y + innerOffset);
        // In the triangle apex, right vertex, bottom vertex, a1 is the apex-to-bottom length and
        // a2/cos 36 is side a; the denominator is side b by the law of cosines with the 54-degree
        // half apex angle (sqrt(10 - 2 sqrt5)/4 is sin 36, i.e. cos 54), and the law of sines
        // gives sin gamma = a1 sin 54 / b. For radius 200 that is 292.7 / 293.6, so gamma is about
        // 85.6; Math.asin never returns more than 90.
        float a1 = radius + innerOffset;
        float a2 = edgeLength/2f;
        double gammaAngleRad = Math.asin((float) (a1*((Math.sqrt(5)+1)/4f)) / (float) Math.sqrt(a1*a1 + (float) (a2/((Math.sqrt(5)+1)/4f)) * (float) (a2/((Math.sqrt(5)+1)/4f)) - 2*a1*(float) (a2/((Math.sqrt(5)+1)/4f))*(float) (Math.sqrt(10 - 2*Math.sqrt(5))/4f)));
        gammaAngle = (float) Math.toDegrees(gammaAngleRad);
        // The triangle has 54 degrees at the apex, gamma at the right vertex and half of beta at
        // the bottom, so beta = 2 * (180 - 85.6 - 54), about 80.8.
        betaAngle = 2 * (180 - gammaAngle - 54);
    }

    @Override
    public void setFocusVariableType(int property) {
        // The int is an ordinal of ParallelogramProperty, and a value outside its range throws
        // ArrayIndexOutOfBoundsException; invalidate schedules onDraw so the new highlight shows.
        focus = ParallelogramProperty.values()[property];
        invalidate();
    }
}
