/*
 * Draws an isosceles trapezoid and highlights whichever part is selected. Its labels are sides a,
 * b and c, height h, diagonal d₁, the two bottom overhangs x and both base angles α.
 * setFocusVariableType maps an int to a QuadrilateralProperty and invalidates, and onDraw then
 * calls drawTriangle. drawTriangle recomputes every corner from the current view size on each
 * pass. The four Point fields and arcBounds are reused across draws, so each is set just before
 * the drawing that reads it.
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
import math.MathUtils;
import math.TrigFunction;

public class TriangleView6 extends BaseShapeView {

    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Paint gridPaint;
    protected Paint highlightPaint;
    protected Paint labelPaint19;

    protected final float density;
    private int handleSize = 6;
    /**
     * Scaled inset: it fixes the height through a Pythagorean relation, and 1.5 times it is how
     * far each bottom corner reaches past the top corner above it.
     */
    private int radius;
    /**
     * Corner roles, as set in drawTriangle: originPoint top-left, adjacentPoint top-right,
     * hypotenusePoint bottom-right, vertexPoint bottom-left.
     */
    private Point originPoint;
    private Point adjacentPoint;
    private Point vertexPoint;
    private Point hypotenusePoint;

    /**
     * Part to highlight; null until setFocusVariableType runs, and then every equality check in
     * drawTriangle fails, so only the plain drawing appears.
     */
    private QuadrilateralProperty focusPart;

    protected Rect boundsRect;
    protected RectF arcBounds;

    public TriangleView6(Context context, DiagramModel diagramScene) {
        super(context);
        strokePaint = ChartPaints.createThinPrimaryStrokePaint();
        fillPaint = ChartPaints.createThinKeyStrokePaint();
        gridPaint = ChartPaints.createMediumStrokePaint();
        highlightPaint = ChartPaints.createThickStrokePaint();
        labelPaint19 = ChartPaints.createCenteredTextPaint();
        density = getContext().getResources().getDisplayMetrics().density;
        radius = ChartPaints.scale(40);
        originPoint = new Point();
        adjacentPoint = new Point();
        vertexPoint = new Point();
        hypotenusePoint = new Point();
        boundsRect = new Rect();
        arcBounds = new RectF();
    }

    private void drawTriangle(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int minSize = Math.min(width, height);

        int halfHandle = size;
        int arcSize = (int) (density * 30);
        // Offsets that centre a minSize square in the view; a 400×300 view gives minSize 300,
        // centerX 50, centerY 0 and squareLimit 350.
        int centerX = (width - minSize) / 2;
        int centerY = (height - minSize) / 2;
        int squareLimit = centerX + minSize;
        // Square side less size on both edges; with size 10 the example gives 350 - 10 - 60 = 280.
        int squareSize = squareLimit - halfHandle - (centerX + halfHandle);
        int lineGap = ChartPaints.scale(0);
        // Height as the other leg of a right triangle with hypotenuse squareSize and leg radius:
        // radius 40 gives sqrt(78400 - 1600) ≈ 277.13, truncated to 277 below. If radius exceeds
        // squareSize the root is NaN and the int cast yields 0, flattening the shape.
        double halfLongSide = Math.sqrt(squareSize * squareSize - radius * radius);
        int triangleHeight = (int) halfLongSide;
        TrigFunction.TrigKind trigKind = TrigFunction.TrigKind.Sin;
        int dotSize = (int) (density * 10);
        // The result of this call is not used
        MathUtils.inverseTrig(trigKind, halfLongSide / squareSize);
        // Centres the height inside the square: 10 + (280 - 277) / 2 = 11 in the example, integer
        // division dropping the odd pixel.
        int offset = halfHandle + (squareSize - triangleHeight) / 2;

        Paint oPaint = strokePaint;
        // The top edge spans inward by offset from both sides of the square. The bottom corners
        // drop by triangleHeight and push outward by 1.5·radius + lineGap/2, so the shape stays
        // mirror-symmetric. Example with lineGap 0: top (61,11)–(339,11), bottom
        // (1,288)–(399,288).
        originPoint.set(centerX + offset, centerY + offset);
        adjacentPoint.set((squareLimit - offset), centerY + offset);
        hypotenusePoint.set(adjacentPoint.x + radius + radius / 2 + lineGap / 2, centerY + offset + triangleHeight);
        vertexPoint.set(originPoint.x - radius / 2 - lineGap / 2 - radius, centerY + offset + triangleHeight);

        // Outline runs top-left, top-right, bottom-right, bottom-left and closes; the same path
        // serves the fill, the stroke and the Perimeter/Area highlight.
        Path dPath = new Path();
        dPath.moveTo(originPoint.x, originPoint.y);
        dPath.lineTo(adjacentPoint.x, adjacentPoint.y);
        dPath.lineTo(hypotenusePoint.x, hypotenusePoint.y);
        dPath.lineTo(vertexPoint.x, vertexPoint.y);
        dPath.close();

        final QuadrilateralProperty focusPart = this.focusPart;
        // Area swaps in a highlight fill paint created anew on every draw; other parts use
        // fillPaint.
        if (focusPart == QuadrilateralProperty.Area) {
            canvas.drawPath(dPath, ChartPaints.createHighlightFillPaint());
        } else {
            canvas.drawPath(dPath, fillPaint);
        }
        // Right-angle mark at the foot of h: its centre x is vertex.x + 1.5·radius, which equals
        // originPoint.x when lineGap is 0. Canvas angles run clockwise from the positive x axis,
        // so start 270 with sweep 90 covers the quarter above and right of that point. The dot
        // drawn next sits a third of dotSize inside it.
        arcBounds.set((vertexPoint.x + radius * 1.5f) - dotSize, vertexPoint.y - dotSize, (vertexPoint.x + radius * 1.5f) + dotSize, vertexPoint.y + dotSize);
        canvas.drawArc(arcBounds, 270, 90, true, strokePaint);
        canvas.drawPoint(vertexPoint.x + radius * 1.5f + dotSize / 3, vertexPoint.y - dotSize / 3, strokePaint);
        // Stroked after the fill and the marker so the outline lies on top.
        canvas.drawPath(dPath, oPaint);
        // Drawn in every mode: diagonal d₁ from bottom-left to top-right, h below the top-left
        // corner, and its mirror below the top-right corner.
        canvas.drawLine(vertexPoint.x, vertexPoint.y, adjacentPoint.x, adjacentPoint.y, strokePaint);
        canvas.drawLine(originPoint.x, originPoint.y, originPoint.x, vertexPoint.y, strokePaint); // Line h
        canvas.drawLine(adjacentPoint.x, adjacentPoint.y, adjacentPoint.x, hypotenusePoint.y, strokePaint);

        Path letterPath;
        // Base angle from the right leg's rise over run, triangleHeight over the horizontal
        // overhang; the example gives 277.13 / 60 ≈ 4.62. The result is used as a drawArc sweep,
        // which Canvas reads in degrees.
        double angleA = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, halfLongSide / (double)(hypotenusePoint.x - adjacentPoint.x));
        float angleDegrees = (float) angleA;
        // Each label rides on a short path; a negative vOffset lifts it to the left of the path's
        // direction, so the direction chosen decides the side.
        letterPath = new Path();  // line c
        letterPath.moveTo(vertexPoint.x, vertexPoint.y);
        letterPath.lineTo(originPoint.x, originPoint.y);
        canvas.drawTextOnPath("c", letterPath,0, -5 * density, labelPaint19);
        letterPath = new Path();  // line b
        letterPath.moveTo(originPoint.x, originPoint.y);
        letterPath.lineTo(adjacentPoint.x, originPoint.y);
        // The positive vOffset puts b below the top edge, inside the shape.
        canvas.drawTextOnPath("b", letterPath,0, 17 * density, labelPaint19);
        letterPath = new Path();  // line c
        letterPath.moveTo(adjacentPoint.x, originPoint.y);
        letterPath.lineTo(hypotenusePoint.x, hypotenusePoint.y);
        canvas.drawTextOnPath("c", letterPath,0, -5 * density, labelPaint19);
        letterPath = new Path();  // Line a
        letterPath.moveTo(vertexPoint.x, vertexPoint.y);
        letterPath.lineTo(hypotenusePoint.x, hypotenusePoint.y);
        canvas.drawTextOnPath("a", letterPath,0, -5 * density, labelPaint19);
        letterPath = new Path();  // Line h
        letterPath.moveTo(originPoint.x, vertexPoint.y);
        letterPath.lineTo(originPoint.x, originPoint.y);
        canvas.drawTextOnPath("h", letterPath,0, -5 * density, labelPaint19);
        letterPath = new Path();  // Line d1
        // Starts at the diagonal's midpoint, halfway in x and half the height up, so d₁ sits on
        // its upper half.
        letterPath.moveTo(vertexPoint.x + (adjacentPoint.x - vertexPoint.x) / 2, vertexPoint.y - triangleHeight / 2);
        letterPath.lineTo(adjacentPoint.x, adjacentPoint.y);
        canvas.drawTextOnPath("d\u2081", letterPath,0, -5 * density, labelPaint19);
        Path leftSegmentPath = new Path();  // Line x1
        leftSegmentPath.moveTo(vertexPoint.x, vertexPoint.y);
        leftSegmentPath.lineTo(originPoint.x, vertexPoint.y);
        // The x labels follow the bottom overhangs, nudged 10 dp along them; both paths are reused
        // by the SegmentX highlight.
        canvas.drawTextOnPath("x", leftSegmentPath,10 * density, -5 * density, labelPaint19);
        Path rightSegmentPath = new Path();  // Line x2
        rightSegmentPath.moveTo(adjacentPoint.x, vertexPoint.y);
        rightSegmentPath.lineTo(hypotenusePoint.x, vertexPoint.y);
        canvas.drawTextOnPath("x", rightSegmentPath,-10 * density, -5 * density, labelPaint19);

        // At bottom-left the wedge starts angleDegrees above the bottom edge and sweeps back to
        // 360, hugging the left leg. At bottom-right it starts at 180, pointing left along the
        // bottom, and turns clockwise up the right leg.
        arcBounds.set(vertexPoint.x - arcSize, vertexPoint.y - arcSize, vertexPoint.x + arcSize, vertexPoint.y + arcSize);
        if (focusPart == QuadrilateralProperty.Alpha) {
            canvas.drawArc(arcBounds, 360 - angleDegrees, angleDegrees, true, highlightPaint);
        } else {
            canvas.drawArc(arcBounds, 360 - angleDegrees, angleDegrees, true, strokePaint);
        }
        canvas.drawText("\u03B1", vertexPoint.x + arcSize / 2, vertexPoint.y - arcSize / 4, labelPaint);
        arcBounds.set(hypotenusePoint.x - arcSize, hypotenusePoint.y - arcSize, hypotenusePoint.x + arcSize, hypotenusePoint.y + arcSize);
        if (this.focusPart == QuadrilateralProperty.Alpha) {
            canvas.drawArc(arcBounds, 180, angleDegrees, true, highlightPaint);
        } else {
            canvas.drawArc(arcBounds, 180, angleDegrees, true, strokePaint);
        }
        canvas.drawText("\u03B1", hypotenusePoint.x - arcSize / 2, hypotenusePoint.y - arcSize / 3, labelPaint);
        // Each highlight redraws its segment with highlightPaint plus a short tick across each
        // end; tick offsets are raw pixels, not scaled by density.
        if (this.focusPart == QuadrilateralProperty.Diagonal1) {
            canvas.drawLine(vertexPoint.x, vertexPoint.y, adjacentPoint.x, adjacentPoint.y, highlightPaint);
            canvas.drawLine(vertexPoint.x - 4, vertexPoint.y - 5, vertexPoint.x + 4, vertexPoint.y + 5, highlightPaint);
            canvas.drawLine(adjacentPoint.x - 4, adjacentPoint.y - 5, adjacentPoint.x + 4, adjacentPoint.y + 5, highlightPaint);
        }
        if (this.focusPart == QuadrilateralProperty.Diagonal2) {
            // Diagonal2, from top-left to bottom-right, appears only while it is highlighted.
            canvas.drawLine(originPoint.x, originPoint.y, hypotenusePoint.x, hypotenusePoint.y, highlightPaint);
            canvas.drawLine(originPoint.x - 5, originPoint.y + 4, originPoint.x + 5, originPoint.y - 4, highlightPaint);
            canvas.drawLine(hypotenusePoint.x - 5, hypotenusePoint.y + 4, hypotenusePoint.x + 5, hypotenusePoint.y - 4, highlightPaint);
        }
        if (this.focusPart == QuadrilateralProperty.Height) {
            canvas.drawLine(originPoint.x, originPoint.y, originPoint.x, vertexPoint.y, highlightPaint);
            canvas.drawLine(originPoint.x - 5, originPoint.y, originPoint.x + 5, originPoint.y, highlightPaint);
            canvas.drawLine(originPoint.x - 5, vertexPoint.y, originPoint.x + 5, vertexPoint.y, highlightPaint);
        }
        if (this.focusPart == QuadrilateralProperty.SideA) {
            canvas.drawLine(vertexPoint.x, vertexPoint.y, hypotenusePoint.x, hypotenusePoint.y, highlightPaint);
            canvas.drawLine(vertexPoint.x, vertexPoint.y - 5, vertexPoint.x, vertexPoint.y + 5, highlightPaint);
            canvas.drawLine(hypotenusePoint.x, hypotenusePoint.y - 5, hypotenusePoint.x, hypotenusePoint.y + 5, highlightPaint);
        }
        // SideC is checked twice, once per leg, so both equal legs light up; SegmentX likewise
        // lights both overhangs.
        if (this.focusPart == QuadrilateralProperty.SideC) {
            canvas.drawLine(vertexPoint.x, vertexPoint.y, originPoint.x, originPoint.y, highlightPaint);
            canvas.drawLine(vertexPoint.x - 5, vertexPoint.y - 1, vertexPoint.x + 5, vertexPoint.y + 1, highlightPaint);
            canvas.drawLine(originPoint.x - 5, originPoint.y - 1, originPoint.x + 5, originPoint.y + 1, highlightPaint);
        }
        if (this.focusPart == QuadrilateralProperty.SideB) {
            canvas.drawLine(originPoint.x, originPoint.y, adjacentPoint.x, originPoint.y, highlightPaint);
            canvas.drawLine(originPoint.x, originPoint.y - 5, originPoint.x, originPoint.y + 5, highlightPaint);
            canvas.drawLine(adjacentPoint.x, originPoint.y - 5, adjacentPoint.x, originPoint.y + 5, highlightPaint);
        }
        if (this.focusPart == QuadrilateralProperty.SideC) {
            canvas.drawLine(adjacentPoint.x, adjacentPoint.y, hypotenusePoint.x, hypotenusePoint.y, highlightPaint);
            canvas.drawLine(adjacentPoint.x - 5, adjacentPoint.y + 1, adjacentPoint.x + 5, adjacentPoint.y - 1, highlightPaint);
            canvas.drawLine(hypotenusePoint.x - 5, hypotenusePoint.y + 1, hypotenusePoint.x + 5, hypotenusePoint.y - 1, highlightPaint);
        }
        // Perimeter strokes the outline; Area adds the same stroke over its highlight fill.
        if (this.focusPart == QuadrilateralProperty.Perimeter || this.focusPart == QuadrilateralProperty.Area) {
            canvas.drawPath(dPath, highlightPaint);
        }
        if (this.focusPart == QuadrilateralProperty.SegmentX) {
            canvas.drawPath(leftSegmentPath, highlightPaint);
            canvas.drawLine(vertexPoint.x, vertexPoint.y - 5, vertexPoint.x, vertexPoint.y + 5, highlightPaint);
            canvas.drawLine(originPoint.x, vertexPoint.y - 5, originPoint.x, vertexPoint.y + 5, highlightPaint);
        }
        if (this.focusPart == QuadrilateralProperty.SegmentX) {
            canvas.drawPath(rightSegmentPath, highlightPaint);
            canvas.drawLine(adjacentPoint.x, vertexPoint.y - 5, adjacentPoint.x, vertexPoint.y + 5, highlightPaint);
            canvas.drawLine(hypotenusePoint.x, vertexPoint.y - 5, hypotenusePoint.x, vertexPoint.y + 5, highlightPaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    public void setFocusVariableType(int type) {
        // Maps the int by ordinal; a negative or too-large type throws
        // ArrayIndexOutOfBoundsException before invalidate, leaving the previous focus in place.
        focusPart = QuadrilateralProperty.values()[type];
        invalidate();
    }
}
