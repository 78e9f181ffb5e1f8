/*
 * Draws a kite diagram for a geometry hint. The constructor reads the problem type and the labels
 * the hint selects. onSizeChanged derives every vertex, path and angle from the view's size, and
 * onDraw renders them with the paints from DiagramView. The top and side vertices are vertices of
 * a regular pentagon inscribed in a centred square. onSizeChanged must run before drawing, because
 * every point and path is created there.
 */
package app.kite;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import app.math.units.Hint;

import app.triangle2.ParallelogramProperty;
import app.triangle2.ProblemType;

public class KiteGeometryView extends DiagramView {

    /**
     * Pixels per density-independent pixel; the offsets below are written in dp and multiplied by
     * it.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    private final ProblemType kiteType;
    private ParallelogramProperty variableType;
    private Path pathTriangle;
    Path pathKite, pathCenterH, pathCenterV;
    private Path pathDiagonalD1, pathDiagonalD2;

    protected Rect bounds;
    protected RectF arcBounds;

    /**
     * labelOffset is both the radius of the angle arcs and the gap between a vertex and its label.
     */
    float radius, labelOffset;
    float diagonalLength, offsetH, wingOffset;
    int viewWidth, viewHeight;
    PointF pointCenter, pointTop, pointBottom, pointRight, pointLeft, pointBottomCopy;
    Path pathSideA, pathLowerLeft, pathSideB, pathSideC;
    float gammaAngle, betaAngle;

    boolean showSideA, showSideB, showDiagonal1, showDiagonal2;
    boolean showAlpha, showBeta, showGamma;

    public KiteGeometryView(final Context context, Hint hint) {
        super(context, hint);

        // The hint's id is used as a ProblemType ordinal; an id outside that range throws
        // ArrayIndexOutOfBoundsException.
        kiteType = ProblemType.values()[hint.getId()];
        // Each flag turns on one side, diagonal or angle label in drawDiagram.
        showSideA = hint.matches(ParallelogramProperty.SideA.ordinal());
        showSideB = hint.matches(ParallelogramProperty.SideB.ordinal());
        showDiagonal1 = hint.matches(ParallelogramProperty.Diagonal1.ordinal());
        showDiagonal2 = hint.matches(ParallelogramProperty.Diagonal2.ordinal());
        showAlpha = hint.matches(ParallelogramProperty.Alpha.ordinal());
        showBeta = hint.matches(ParallelogramProperty.Beta.ordinal());
        showGamma = hint.matches(ParallelogramProperty.Gamma.ordinal());

        bounds = new Rect();
        arcBounds = new RectF();

        labelOffset = 20 * density;

    }

    private void drawDiagram(Canvas canvas) {
        canvas.drawPath(pathKite, textPaint);
        // The highlighted triangle is stroked and filled over the kite outline.
        canvas.drawPath(pathTriangle, edgePaint);
        canvas.drawPath(pathTriangle, fillPaint);
        // pathLowerLeft runs from the left vertex to the right one, so it is the cross diagonal;
        // pathSideC is the top-to-bottom axis.
        canvas.drawPath(pathLowerLeft, textPaint);
        canvas.drawPath(pathSideC, textPaint);
        if (showSideA) {
            canvas.drawTextOnPath("a", pathSideA, 0, -5 * density, outlinePaint);
        }
        if (showSideB) {
            canvas.drawTextOnPath("b", pathSideB, 0, 17 * density, outlinePaint);
        }
        if (showDiagonal1) {
            // Three stacked strings form the fraction d₁/2 along the right half of the cross
            // diagonal.
            canvas.drawTextOnPath("d₁", pathDiagonalD1, -15 * density, 11 * density, outlinePaint);
            canvas.drawTextOnPath("_", pathDiagonalD1, -15 * density, 14 * density, outlinePaint);
            canvas.drawTextOnPath("2", pathDiagonalD1, -15 * density, 25 * density, outlinePaint);
        }
        // In the side-a case the upper axis segment is labelled d₂-x, in the side-b case x is
        // placed on the axis, and otherwise d₂.
        if (showDiagonal2 && kiteType == ProblemType.KiteRightTriangleSideAAndDiagonalSegments) {
            canvas.drawTextOnPath("d₂-x", pathDiagonalD2, 0, 11 * density, outlinePaint);
        } else
        if (showDiagonal2 && kiteType == ProblemType.KiteRightTriangleSideBAndDiagonalSegments) {
            canvas.drawTextOnPath("x", pathSideC, ChartPaints.scale(10), 11 * density,outlinePaint);
        } else
        if (showDiagonal2) {
            canvas.drawTextOnPath("d₂", pathSideC, ChartPaints.scale(10), 11 * density,outlinePaint);
        }

        if (showAlpha) {
            // Side a leaves the top vertex 36° below horizontal, so sweeping from 36° to 90°
            // (straight down) covers half the top angle, hence the α/2 label.
            arcBounds.set(pointTop.x - labelOffset, pointTop.y - labelOffset, pointTop.x + labelOffset, pointTop.y + labelOffset);
            canvas.drawArc(arcBounds, 36f, 54f, true, markerPaint);
            canvas.drawText("α", pointTop.x + 10 * density, pointTop.y + 10 * density + labelOffset, linePaint);
            canvas.drawText("_", pointTop.x + 10 * density, pointTop.y + 12 * density + labelOffset, linePaint);
            canvas.drawText("2", pointTop.x + 10 * density, pointTop.y + 22 * density + labelOffset, linePaint);
        }
        if (showGamma) {
            arcBounds.set(pointRight.x - labelOffset, pointRight.y - labelOffset, pointRight.x + labelOffset, pointRight.y + labelOffset);
            // From the right vertex, side a points to the top at 216°, so the arc ends there and
            // sweeps back γ toward side b; with r = 1, γ ≈ 85.6° and the arc starts near 130.4°.
            canvas.drawArc(arcBounds, 216f - gammaAngle, gammaAngle, true, markerPaint);
            canvas.drawText("γ", pointRight.x - labelOffset - 8 * density, pointRight.y - 7 * density, linePaint);
        }
        if (showBeta) {
            arcBounds.set(pointBottom.x - labelOffset, pointBottom.y - labelOffset, pointBottom.x + labelOffset, pointBottom.y + labelOffset);
            // The start angle reduces to 270° (straight up the axis), and the β/2 sweep turns
            // toward the right vertex; with r = 1, β/2 ≈ 40.4°.
            canvas.drawArc(arcBounds, 180f + (180f - betaAngle) / 2f + betaAngle / 2f, betaAngle / 2f, true, markerPaint);
            canvas.drawText("β", pointBottom.x + 7 * density, pointBottom.y - labelOffset - 18 * density, linePaint);
            canvas.drawText("_", pointBottom.x + 7 * density, pointBottom.y - labelOffset - 15 * density, linePaint);
            canvas.drawText("2", pointBottom.x + 7 * density, pointBottom.y - labelOffset - 3 * density, linePaint);
        }

        // The fill is drawn again last, so it lies over the arcs and labels.
        canvas.drawPath(pathTriangle, fillPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawDiagram runs after the base class draws, so it paints over that output.
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();
        int shortSide = Math.min(viewWidth, viewHeight);
        // A centred square on the shorter side; for 1080 × 1500 it spans x 0–1080 and y 210–1290.
        bounds.set((viewWidth - shortSide) / 2, (viewHeight - shortSide) / 2, (viewWidth - shortSide) / 2 + shortSide, (viewHeight - shortSide) / 2 + shortSide);

        // Integer halving: an odd side loses half a pixel.
        radius = (bounds.right - bounds.left) / 2;
        pointTop = new PointF(bounds.left + radius, bounds.top);
        pointCenter = new PointF(bounds.left + radius, bounds.top + radius);

        // r·√(10−2√5)/2 is the side of a regular pentagon inscribed in radius r; multiplying by
        // the golden ratio gives its diagonal, about 1.902·r.
        diagonalLength = (float) ((float) (radius * Math.sqrt(2*(5 - Math.sqrt(5))) / 2) * (1 + Math.sqrt(5)) / 2);
        // r·cos 36°, about 0.809·r, the depth of the pentagon's lower vertices below the centre;
        // the bottom vertex sits there on the axis.
        offsetH = (float) (radius * (1 + Math.sqrt(5)) / 4);
        pointBottom = new PointF(pointTop.x, pointCenter.y + offsetH);
        pointBottomCopy = new PointF(pointTop.x, pointCenter.y + offsetH);

        // (d/2)·tan 36° equals r(1 − cos 72°), about 0.691·r, so the side points are the pentagon
        // vertices next to the top one.
        wingOffset = (float) ((diagonalLength / 2) * Math.sqrt(5 - 2*Math.sqrt(5)));
        pointRight = new PointF(pointTop.x + diagonalLength / 2, pointTop.y + wingOffset);
        pointLeft = new PointF(pointTop.x - diagonalLength / 2, pointTop.y + wingOffset);

        pathKite = new Path();
        pathKite.moveTo(pointTop.x, pointTop.y);
        pathKite.lineTo(pointRight.x, pointRight.y);
        pathKite.lineTo(pointBottom.x, pointBottom.y);
        pathKite.lineTo(pointLeft.x, pointLeft.y);
        pathKite.close();
        pathSideA = new Path();
        pathSideA.moveTo(pointTop.x, pointTop.y);
        pathSideA.lineTo(pointRight.x, pointRight.y);
        pathSideB = new Path();
        pathSideB.moveTo(pointBottom.x, pointBottom.y);
        pathSideB.lineTo(pointRight.x, pointRight.y);
        pathLowerLeft = new Path();
        pathLowerLeft.moveTo(pointLeft.x, pointLeft.y);
        pathLowerLeft.lineTo(pointRight.x, pointRight.y);

        pathSideC = new Path();
        pathSideC.moveTo(pointTop.x, pointTop.y);
        pathSideC.lineTo(pointBottom.x, pointBottom.y);

        pathDiagonalD1 = new Path();
        // Starts on the axis at the height of the side vertices, so this path is the right half of
        // the cross diagonal.
        pathDiagonalD1.moveTo(pointTop.x, pointRight.y);
        pathDiagonalD1.lineTo(pointRight.x, pointRight.y);

        pathDiagonalD2 = new Path();
        pathDiagonalD2.moveTo(pointTop.x, pointTop.y);
        // Ends where the diagonals cross, giving the upper part of the axis.
        pathDiagonalD2.lineTo(pointBottom.x, pointRight.y);

        pathCenterH = new Path();
        pathCenterH.moveTo(pointCenter.x, pointCenter.y);
        pathCenterH.lineTo(pointBottom.x, pointBottom.y);
        pathCenterV = new Path();
        pathCenterV.moveTo(pointCenter.x, pointCenter.y);
        pathCenterV.lineTo(pointCenter.x, pointCenter.y + offsetH);

        // third side by the law of cosines, then the angle by the law of sines
        float hypotenuseA = radius + offsetH;
        // hypotenuseA is the axis, r + r·cos 36°; this value is side a, (d/2)/cos 36°, about
        // 1.176·r.
        float hypotenuseB = (float) ((diagonalLength / 2) / ((Math.sqrt(5) + 1) / 4));
        // The angle between the axis and side a is 54°, and √(10−2√5)/4 is cos 54°, so this is
        // side b squared; with r = 1 it is about 2.154.
        float hypotenuseC = hypotenuseA * hypotenuseA + hypotenuseB * hypotenuseB - hypotenuseA * 2 * hypotenuseB *
                (float) (Math.sqrt(10 - 2 * Math.sqrt(5)) / 4);
        hypotenuseC = (float) Math.sqrt(hypotenuseC);
        // By the law of sines, sin γ = A·sin 54°/b, with (√5+1)/4 as sin 54°; with r = 1 that is
        // 1.4635/1.4678 ≈ 0.997, so γ ≈ 85.6°.
        double angleC = Math.toDegrees(
                Math.asin (
                        (float) (hypotenuseA * ((Math.sqrt(5) + 1) / 4)) / hypotenuseC
                )
        );
        gammaAngle = (float) angleC;
        // The triangle's bottom angle is 180 − γ − 54, which by symmetry is half the kite's bottom
        // angle, so β ≈ 80.8° with r = 1.
        betaAngle = 2 * (180 - gammaAngle - 54);

        // The problem type picks the triangle to highlight: the kite's right half, or one of the
        // two triangles the cross diagonal cuts from it.
        if (kiteType == ProblemType.KiteHalfTriangle) {
            pathTriangle = new Path();
            pathTriangle.moveTo(pointTop.x, pointTop.y);
            pathTriangle.lineTo(pointRight.x, pointRight.y);
            pathTriangle.lineTo(pointBottom.x, pointBottom.y);
            pathTriangle.close();
        } else
        if (kiteType == ProblemType.KiteRightTriangleSideAAndDiagonalSegments) {
            pathTriangle = new Path();
            pathTriangle.moveTo(pointTop.x, pointTop.y);
            pathTriangle.lineTo(pointRight.x, pointRight.y);
            pathTriangle.lineTo(pointTop.x, pointRight.y);
            pathTriangle.close();
        } else
        if (kiteType == ProblemType.KiteRightTriangleSideBAndDiagonalSegments) {
            pathTriangle = new Path();
            pathTriangle.moveTo(pointTop.x, pointRight.y);
            pathTriangle.lineTo(pointRight.x, pointRight.y);
            pathTriangle.lineTo(pointBottom.x, pointBottom.y);
            pathTriangle.close();
        }

    }

    @Override
    public void setFocusVariableType(int id) {
        // id is a ParallelogramProperty ordinal; invalidate schedules a redraw.
        variableType = ParallelogramProperty.values()[id];
        invalidate();
    }

}
