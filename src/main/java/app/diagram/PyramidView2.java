/*
 * Draws a rectangular box in oblique projection: the front face is the rectangle bounds and the
 * back face is the same rectangle shifted labelOffset pixels right and up, with the hidden edges
 * and three diagonals drawn in their own paints. onSizeChanged sizes the front face, builds every
 * Path and arc rectangle and derives four angle sweeps; drawPyramid only reads those fields, so it
 * relies on a size change having come first. setFocusVariableType selects a PolyhedronProperty and
 * redraws, and drawPyramid paints the plain figure before the highlight, arc or label for that
 * property.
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
import app.triangle2.PolyhedronProperty;
import math.MathUtils;
import math.TrigFunction;

public class PyramidView2
        extends BaseShapeView {
    protected Paint edgePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint hiddenEdgePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint gridPaint = ChartPaints.createMediumStrokePaint();
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint10 = ChartPaints.createCenteredTextPaint();
    protected Paint accentPaint = ChartPaints.createFillPaint();
    protected Paint anglePaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint diagonalPaint = ChartPaints.createThickDashedSeriesPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Front-face width and height in pixels.
     */
    double baseWidth, baseDepth;
    double spaceDiagonalLength, faceDiagonalLength, slantLength;
    Path topEdges, sideEdges, leftEdges, rightEdges, spaceDiagonal, baseEdges, faceDiagonal, baseDiagonal;
    /**
     * Depth of the oblique shift in pixels: each back corner sits this far right of and above its
     * front corner.
     */
    int labelOffset;
    /**
     * Degrees at the front face's bottom-right and top-left corners between an edge and the face
     * diagonal.
     */
    float baseAngle, heightAngle;
    /**
     * Two adjacent angles at the back bottom-right corner, worked out at the end of onSizeChanged.
     */
    float diagonalAngleA, diagonalAngleB;
    private int padding = 6;
    protected Rect bounds = new Rect();
    protected RectF cornerArc = new RectF(),
            heightArc = new RectF(),
            diagonalArc = new RectF(),
            spareArc = new RectF();

    /**
     * Null until setFocusVariableType runs, so the plain branch is drawn and nothing is
     * highlighted.
     */
    private PolyhedronProperty property;

    public PyramidView2(Context context, DiagramModel model) {
        super(context);
    }

    private void drawPyramid(Canvas canvas) {
        // Area and volume get all three visible faces filled and outlined, and the hidden edges
        // drawn with diagonalPaint.
        if (property == PolyhedronProperty.Area || property == PolyhedronProperty.Volume) {
            canvas.drawRect(bounds, accentPaint);
            canvas.drawRect(bounds, highlightPaint);
            canvas.drawPath(topEdges, accentPaint);
            canvas.drawPath(topEdges, highlightPaint);
            canvas.drawPath(sideEdges, accentPaint);
            canvas.drawPath(sideEdges, highlightPaint);

            canvas.drawPath(leftEdges, diagonalPaint);
            canvas.drawPath(rightEdges, diagonalPaint);
            // The corner arc starts at 180 degrees, pointing left along the bottom edge, and
            // sweeps clockwise by baseAngle up to the face diagonal; heightArc ends at 90,
            // straight down the left edge.
            canvas.drawArc(cornerArc, 180, baseAngle, true, anglePaint);
            canvas.drawArc(heightArc, 90 - heightAngle, heightAngle, true, anglePaint);
            // The two back-corner arcs are adjacent: B runs up to 270 - A, where A takes over
            // until 270, straight up the H edge.
            canvas.drawArc(diagonalArc, 270 - diagonalAngleA - diagonalAngleB, diagonalAngleB, true, anglePaint);
            canvas.drawArc(diagonalArc, 270 - diagonalAngleA, diagonalAngleA, true, anglePaint);
        } else {
            // Each face is stroked first with hiddenEdgePaint and then with edgePaint, before any
            // per-property highlight.
            canvas.drawPath(topEdges, hiddenEdgePaint);
            canvas.drawPath(topEdges, edgePaint);
            canvas.drawPath(sideEdges, hiddenEdgePaint);
            canvas.drawPath(sideEdges, edgePaint);

            if (property == PolyhedronProperty.FaceArea) {
                canvas.drawRect(bounds, accentPaint);
                canvas.drawRect(bounds, highlightPaint);
            } else {
                canvas.drawRect(bounds, hiddenEdgePaint);
                canvas.drawRect(bounds, edgePaint);
            }
            // After the base is filled, the front rectangle is stroked again so its edge stays on
            // top, and the front bottom edge, which the base shares, is highlighted.
            if (property == PolyhedronProperty.BaseArea) {
                canvas.drawPath(baseEdges, accentPaint);
                canvas.drawPath(baseEdges, highlightPaint);
                canvas.drawRect(bounds, edgePaint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            }
            if (property == PolyhedronProperty.BasePerimeter) {
                canvas.drawPath(baseEdges, highlightPaint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            }
            canvas.drawPath(leftEdges, anglePaint);
            canvas.drawPath(rightEdges, anglePaint);
            canvas.drawArc(cornerArc, 180, baseAngle, true, anglePaint);

            canvas.drawArc(heightArc, 90 - heightAngle, heightAngle, true, anglePaint);
            canvas.drawArc(diagonalArc, 270 - diagonalAngleA - diagonalAngleB, diagonalAngleB, true, anglePaint);
            canvas.drawArc(diagonalArc, 270 - diagonalAngleA, diagonalAngleA, true, anglePaint);
        }

        // At most one of these four branches applies; each redraws its arc from onSizeChanged over
        // the plain one and adds a Greek letter at a fixed dp offset.
        if (property == PolyhedronProperty.FaceDiagonalAndBaseAngle) {
            canvas.drawArc(cornerArc, 180, baseAngle, true, diagonalPaint);
            canvas.drawText("\u03b3",bounds.right - 15*density,bounds.bottom - 5*density,labelPaint);
        }
        else if (property == PolyhedronProperty.FaceDiagonalAndHeightAngle) {
            canvas.drawArc(heightArc, 90 - heightAngle, heightAngle, true, diagonalPaint);
            canvas.drawText("\u03b4",bounds.left + 5*density,bounds.top + 18*density,labelPaint);
        }
        else if (property == PolyhedronProperty.SpaceDiagonalAndBaseAngle) {
            canvas.drawArc(diagonalArc, 270 - diagonalAngleA - diagonalAngleB, diagonalAngleB, true, diagonalPaint);
            canvas.drawText("\u03b1",bounds.right + labelOffset - 15*density,bounds.bottom - labelOffset,labelPaint);
        }
        else if (property == PolyhedronProperty.SpaceDiagonalAndHeightAngle) {
            canvas.drawArc(diagonalArc, 270 - diagonalAngleA, diagonalAngleA, true, diagonalPaint);
            canvas.drawText("\u03b2",bounds.right + labelOffset - 10*density,bounds.bottom - labelOffset - 10*density,labelPaint);
        }

        if (property == PolyhedronProperty.BaseDiagonal) {
            canvas.drawPath(baseDiagonal, diagonalPaint);
            canvas.drawTextOnPath("d\u2081", baseDiagonal, 0, -5*density, labelPaint10);
        } else {
            canvas.drawPath(baseDiagonal, anglePaint);
        }

        if (property == PolyhedronProperty.SpaceDiagonal)
            canvas.drawPath(spaceDiagonal, diagonalPaint);
        else
            canvas.drawPath(spaceDiagonal, anglePaint);
        canvas.drawTextOnPath("d", spaceDiagonal, 0, -5*density, labelPaint10);

        if (property == PolyhedronProperty.FaceDiagonal) {
            canvas.drawPath(faceDiagonal, diagonalPaint);
            canvas.drawTextOnPath("d\u2082", faceDiagonal, 0, -5*density, labelPaint10);
        } else {
            canvas.drawPath(faceDiagonal, anglePaint);
        }

        // Label paths are rebuilt on every draw from the current bounds; basePath runs left to
        // right along the front bottom edge, so the negative offset puts "a" above it.
        Path basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.right, bounds.bottom);

        if (property == PolyhedronProperty.SideLength) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            // The end ticks reach 5 raw pixels each way and are not scaled by density.
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
        }

        canvas.drawTextOnPath("a", basePath, 0, -5*density, labelPaint10);

        // slantPath follows the bottom depth edge from the front right corner to the back one, and
        // the positive offset moves the second "a" below and to the right of it.
        Path slantPath = new Path();
        slantPath.moveTo(bounds.right, bounds.bottom);
        slantPath.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);
        canvas.drawTextOnPath("a", slantPath, 0, 13*density, labelPaint10);

        // heightPath runs up the back right edge, so a positive offset puts "H" to its right,
        // outside the box.
        Path heightPath = new Path();
        heightPath.moveTo(bounds.right + labelOffset, bounds.bottom - labelOffset);
        heightPath.lineTo(bounds.right + labelOffset, bounds.top - labelOffset);
        canvas.drawTextOnPath("H", heightPath, 0, 15*density, labelPaint10);

        if (property == PolyhedronProperty.Height) {
            canvas.drawPath(heightPath, highlightPaint);
            canvas.drawLine(bounds.right + labelOffset - 5, bounds.top - labelOffset, bounds.right + labelOffset + 5, bounds.top - labelOffset, highlightPaint);
            canvas.drawLine(bounds.right + labelOffset - 5, bounds.bottom - labelOffset, bounds.right + labelOffset + 5, bounds.bottom - labelOffset, highlightPaint);
        }

        heightPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPyramid(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);

        // size is kept as a margin on all four sides of the front face.
        int tick = size;
        int viewWidth = getWidth();
        // ChartPaints.scale(5) is taken off the height before the square is chosen, leaving room
        // below the figure.
        int viewHeight = getHeight() - ChartPaints.scale(5);
        int minLength = Math.min(viewWidth, viewHeight);

        // Screens below density 2 get 30 dp of depth and denser ones 35 dp; density 1.5 gives 45
        // pixels and density 3 gives 105.
        float sizeFactor = density < 2f ? 30f : 35f;
        labelOffset = (int) (sizeFactor * density);
        int cornerRadius = (int) (23 * density);

        // bounds is the front face inside the largest centred square: the top gives up labelOffset
        // and the right labelOffset plus a quarter, so the shifted back face still fits, and the
        // left gives up a quarter. With a 600 square, size 0 and labelOffset 100, the front face
        // spans 25 to 475 by 100 to 600 and the back top-right corner lands at (575, 0).
        bounds.set(
                (viewWidth - minLength) / 2 + tick + labelOffset/4,
                (viewHeight - minLength) / 2 + tick + labelOffset,
                (viewWidth - minLength) / 2 + minLength - tick - labelOffset - labelOffset/4,
                (viewHeight - minLength) / 2 + minLength - tick);

        cornerArc.set(
                bounds.right - cornerRadius,
                bounds.bottom - cornerRadius,
                bounds.right + cornerRadius,
                bounds.bottom + cornerRadius);

        // topEdges, sideEdges and baseEdges are closed parallelograms joining a front edge to its
        // copy on the back face.
        topEdges = new Path();
        topEdges.moveTo(bounds.left, bounds.top);
        topEdges.lineTo(bounds.left + labelOffset, bounds.top - labelOffset);
        topEdges.lineTo(bounds.right + labelOffset, bounds.top - labelOffset);
        topEdges.lineTo(bounds.right, bounds.top);
        topEdges.close();

        sideEdges = new Path();
        sideEdges.moveTo(bounds.right, bounds.top);
        sideEdges.lineTo(bounds.right + labelOffset, bounds.top - labelOffset);
        sideEdges.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);
        sideEdges.lineTo(bounds.right, bounds.bottom);
        sideEdges.close();

        // leftEdges and rightEdges stay open; together they trace the three edges meeting at the
        // back bottom-left corner, which lies inside the front rectangle.
        leftEdges = new Path();
        leftEdges.moveTo(bounds.left + labelOffset, bounds.top - labelOffset);
        leftEdges.lineTo(bounds.left + labelOffset, bounds.bottom - labelOffset);
        leftEdges.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);

        rightEdges = new Path();
        rightEdges.moveTo(bounds.left + labelOffset, bounds.bottom - labelOffset);
        rightEdges.lineTo(bounds.left, bounds.bottom);

        // spaceDiagonal joins the front top-left corner to the back bottom-right one, faceDiagonal
        // crosses the front face and baseDiagonal crosses the bottom face.
        spaceDiagonal = new Path();
        spaceDiagonal.moveTo(bounds.left, bounds.top);
        spaceDiagonal.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);

        faceDiagonal = new Path();
        faceDiagonal.moveTo(bounds.left, bounds.top);
        faceDiagonal.lineTo(bounds.right, bounds.bottom);

        baseEdges = new Path();
        baseEdges.moveTo(bounds.left, bounds.bottom);
        baseEdges.lineTo(bounds.left + labelOffset, bounds.bottom - labelOffset);
        baseEdges.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);
        baseEdges.lineTo(bounds.right, bounds.bottom);
        baseEdges.close();

        baseDiagonal = new Path();
        baseDiagonal.moveTo(bounds.left, bounds.bottom);
        baseDiagonal.lineTo(bounds.right + labelOffset, bounds.bottom - labelOffset);

        // spaceDiagonalLength comes from the front face alone and equals the length of
        // faceDiagonal; a 300 by 400 face gives 500 and passes a cosine of 0.6.
        baseWidth = bounds.right - bounds.left;
        baseDepth = bounds.bottom - bounds.top;
        spaceDiagonalLength = Math.sqrt(baseWidth * baseWidth + baseDepth * baseDepth);
        baseAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, baseWidth / spaceDiagonalLength);
        // The arcs treat baseAngle as degrees, and heightAngle is its complement because the face
        // diagonal forms a right triangle with the bottom and left edges.
        heightAngle = 90f - baseAngle;

        cornerArc.set(
                bounds.right - cornerRadius,
                bounds.bottom - cornerRadius,
                bounds.right + cornerRadius,
                bounds.bottom + cornerRadius);

        heightArc.set(
                bounds.left - cornerRadius,
                bounds.top - cornerRadius,
                bounds.left + cornerRadius,
                bounds.top + cornerRadius);

        // This equals the length of the baseDiagonal path: run right + labelOffset - left, rise
        // labelOffset.
        faceDiagonalLength = Math.sqrt((bounds.right + labelOffset - bounds.left) * (bounds.right + labelOffset - bounds.left) + labelOffset * labelOffset);

        diagonalArc.set(
                bounds.right + labelOffset - cornerRadius,
                bounds.bottom - labelOffset - cornerRadius,
                bounds.right + labelOffset + cornerRadius,
                bounds.bottom - labelOffset + cornerRadius);

        // This equals the length of the spaceDiagonal path from the front top-left corner to the
        // back bottom-right corner.
        slantLength = Math.sqrt((bounds.right + labelOffset - bounds.left) * (bounds.right + labelOffset - bounds.left) + (bounds.bottom - labelOffset - bounds.top) * (bounds.bottom - labelOffset - bounds.top));

        // law of cosines for the angles at the far bottom corner
        diagonalAngleB = (float) Math.toDegrees(Math.acos((slantLength * slantLength + faceDiagonalLength * faceDiagonalLength - baseDepth * baseDepth) / (2 * slantLength * faceDiagonalLength)));
        // The triangle's angle at the front top-left corner, opposite the base diagonal, also
        // separates spaceDiagonal from straight up at the back corner, since the left edge is
        // vertical; that is why both arcs end at 270. A 300 by 400 face with labelOffset 100 gives
        // lengths 500, 412.3 and 400, so A = acos(0.6), about 53.1 degrees, and B = acos(0.6306),
        // about 50.9.
        diagonalAngleA = (float) Math.toDegrees(Math.acos((slantLength * slantLength + baseDepth * baseDepth - faceDiagonalLength * faceDiagonalLength) / (2 * slantLength * baseDepth)));
    }

    @Override
    public void setFocusVariableType(int property) {
        // The int is an ordinal of PolyhedronProperty, and out-of-range values throw
        // ArrayIndexOutOfBoundsException; invalidate schedules a redraw.
        this.property = PolyhedronProperty.values()[property];
        invalidate();
    }

}
