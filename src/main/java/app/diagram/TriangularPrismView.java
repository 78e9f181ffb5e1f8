/*
 * Draws a triangular prism in an oblique view and highlights whichever CuboidQuantity is in focus.
 * The front face is the bounds rectangle, the triangular top and base have their apex raised by
 * offset, and the back edges, space diagonal and face diagonal are dashed lines. onSizeChanged
 * computes every Path, arc rectangle and angle from the view size, and drawShape only reads them,
 * so the paths are null until the first size change. Corner angles are derived from pixel
 * distances with the law of cosines and drawn as pie wedges. setFocusVariableType selects the
 * focus by ordinal and triggers a redraw.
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
import app.triangle2.CuboidQuantity;
import app.triangle2.DiagramModel;
import math.MathUtils;
import math.TrigFunction;

public class TriangularPrismView extends BaseShapeView {

    /**
     * While this is null, drawShape takes its non-Area branch and draws every element in its plain
     * or dashed form.
     */
    private CuboidQuantity focusType;

    protected Paint strokePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint shadowPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint gridPaint = ChartPaints.createMediumStrokePaint();
    protected Paint accentPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint fillAccentPaint = ChartPaints.createFillAccentPaint();
    protected Paint angleArcPaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint highlightPaint = ChartPaints.createThickDashedSeriesPaint();
    /**
     * Read during field initialization, after the super constructor has set the context; used to
     * turn dp values into pixels.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    private int inset = 6;
    protected Rect bounds = new Rect(); //for the prism bounds
    protected RectF faceArcBounds = new RectF(); //longest edge to h arc bounds
    protected RectF heightArcBounds = new RectF(); //for h to space diagonal arc bounds
    protected RectF baseArcBounds = new RectF(); //for base to space diagonal arc bounds
    protected RectF spaceArcBounds = new RectF();
    Path topOutline; // top face of the prism
    Path heightLine; // length h of the prism
    Path heightLeftEdge; // back vertical edge of the prism
    Path heightRightEdge; // back edges of the base
    Path spaceDiagonal; // length d of the prism
    Path faceDiagonal; // longest face diagonal to base vertex
    Path baseOutline; // base of the real prism
    Path sideLengthLine; // length a of the base sides
    Path baseHeightLine; // length h1 of height of base
    Path hiddenEdge; // back long edge of the prism
    Path centerLine;
    /**
     * Pixel shift that raises and moves the back vertices, giving the prism its depth; it is set
     * from a dp constant in onSizeChanged.
     */
    int offset;
    float halfWidth; //usefully half the width of the view's prism diagram
    /**
     * Pixel width of the front face.
     */
    double baseWidth;
    /**
     * Pixel height of the front face, i.e. the length of its left edge.
     */
    double baseDepth;
    double faceDiagonalLength;
    double spaceDiagonalLength;
    double heightLength;
    double centerToTopLength;
    /**
     * Midpoint of the back-right base edge from (left + halfWidth, bottom − offset) to (right,
     * bottom); the space diagonal ends here.
     */
    PointF center;
    /**
     * Distance from center to the front bottom-left corner.
     */
    double centerToBottomLength;
    /**
     * Angle in degrees at center, between the lines to the top-left and bottom-left corners.
     */
    float spaceBaseAngle;
    /**
     * Angle in degrees at the top-left corner, between the space diagonal and the front left edge.
     */
    float spaceHeightAngle;
    /**
     * Sweep of the wedge at the bottom-right corner, measured from the bottom edge.
     */
    float faceArcSweep;
    /**
     * Complement of faceArcSweep, used as the diagonal's angle from the vertical at the top-left
     * corner.
     */
    float faceDiagonalAngle;

    public TriangularPrismView(Context context, DiagramModel type) {
        super(context);
    }

    private void drawShape(Canvas canvas) {


        // Area and Volume accent both the front face and the top, and dash the back edges with the
        // highlight paint.
        if(focusType == CuboidQuantity.Area || focusType == CuboidQuantity.Volume) {
            canvas.drawRect(bounds, fillAccentPaint);
            canvas.drawRect(bounds, accentPaint);
            canvas.drawPath(topOutline, fillAccentPaint);
            canvas.drawPath(topOutline, accentPaint);
            canvas.drawPath(heightLeftEdge, highlightPaint);
            canvas.drawPath(heightRightEdge, highlightPaint);
        } else {
            canvas.drawPath(topOutline, shadowPaint);
            canvas.drawPath(topOutline, strokePaint);

            if (focusType == CuboidQuantity.FaceArea) {
                canvas.drawRect(bounds, fillAccentPaint);
                canvas.drawRect(bounds, accentPaint);
            } else {
                canvas.drawRect(bounds, shadowPaint);
                canvas.drawRect(bounds, strokePaint);
            }
            // BaseArea re-strokes the front face, then accents its bottom edge and fills the
            // triangular base.
            if (focusType == CuboidQuantity.BaseArea) {
                canvas.drawRect(bounds, strokePaint);
                canvas.drawLine(bounds.left, bounds.bottom,
                        bounds.right, bounds.bottom,
                        accentPaint);
            }
            if (focusType == CuboidQuantity.BaseArea) {
                canvas.drawPath(baseOutline, fillAccentPaint);
                canvas.drawPath(baseOutline, accentPaint);
            }
            if (focusType == CuboidQuantity.BasePerimeter) {
                canvas.drawPath(baseOutline, accentPaint);
            }


            canvas.drawPath(heightLeftEdge, angleArcPaint);
            canvas.drawPath(heightRightEdge, angleArcPaint);
        }
        if (focusType == CuboidQuantity.FaceDiagonalAndBaseAngle){
            canvas.drawPath(faceDiagonal, angleArcPaint);
            // The wedge starts at 180°, which points left along the bottom edge from the
            // bottom-right corner.
            canvas.drawArc(faceArcBounds, 180, faceArcSweep, true, highlightPaint);
            canvas.drawText("γ",
                    bounds.right - density * 15, bounds.bottom - density * 5,
                    labelPaint);
            canvas.drawTextOnPath("d₂", faceDiagonal, 0 , density * -5, textPaint);
        } else if (focusType == CuboidQuantity.FaceDiagonalAndHeightAngle){
            canvas.drawPath(faceDiagonal, angleArcPaint);
            // At the top-left corner, a start of 90 − θ and a sweep of θ end the wedge at 90°,
            // straight down the left edge, so the wedge spans the gap between that edge and the
            // diagonal.
            canvas.drawArc(heightArcBounds, 90 - faceDiagonalAngle, faceDiagonalAngle, true, highlightPaint);
            canvas.drawText("δ",
                    bounds.left + 5 * density, bounds.top + 18 * density,
                    labelPaint);
            canvas.drawTextOnPath("d₂", faceDiagonal, 0 , density * -5, textPaint);
        }else if (focusType == CuboidQuantity.SpaceDiagonalAndHeightAngle){
            canvas.drawArc(heightArcBounds, 90 - spaceHeightAngle, spaceHeightAngle, true, highlightPaint);
            canvas.drawText("β",
                    bounds.left + 5 * density, bounds.top + 18 * density,
                    labelPaint);
        }
        // The wedge at center is always drawn; only the SpaceDiagonalAndBaseAngle focus highlights
        // and labels it. Starting at −90 − β − α, it ends at −90 − β, which is the direction from
        // center back to the top-left corner.
        if (focusType == CuboidQuantity.SpaceDiagonalAndBaseAngle){
            canvas.drawArc(baseArcBounds, -90 - spaceHeightAngle - spaceBaseAngle, spaceBaseAngle, true, highlightPaint);
            canvas.drawText("α",
                    center.x - density * 15, bounds.bottom - offset/2,
                    labelPaint);
        } else {
            canvas.drawArc(baseArcBounds, -90 - spaceHeightAngle - spaceBaseAngle, spaceBaseAngle, true, angleArcPaint);
        }

        // The space diagonal's "d" label is skipped whenever a face-diagonal focus already labels
        // d₂.
        if (focusType == CuboidQuantity.FaceDiagonal){
            canvas.drawPath(faceDiagonal, highlightPaint);
            canvas.drawTextOnPath("d₂", faceDiagonal, 0 , density * -5, textPaint);
        }else if (focusType != CuboidQuantity.FaceDiagonalAndBaseAngle && focusType != CuboidQuantity.FaceDiagonalAndHeightAngle) {
            canvas.drawTextOnPath("d", spaceDiagonal, 0 , density * -5, textPaint);
        }
        if (focusType == CuboidQuantity.SpaceDiagonal){
            canvas.drawPath(spaceDiagonal, highlightPaint);
        } else {
            canvas.drawPath(spaceDiagonal, angleArcPaint);
        }


        if (focusType == CuboidQuantity.SideLength){
            canvas.drawPath(sideLengthLine, accentPaint);
        }else if (focusType == CuboidQuantity.Height){
            canvas.drawPath(heightLine, accentPaint);
        }
        if (focusType == CuboidQuantity.BaseHeight){
            canvas.drawPath(baseHeightLine, highlightPaint);
            canvas.drawTextOnPath("h₁", baseHeightLine, 0, density * 10, textPaint);
        }else {
            canvas.drawPath(baseHeightLine, angleArcPaint);
        }
        canvas.drawPath(centerLine, angleArcPaint);
        // The horizontal offset moves the "a" label 15 dp in from the left end of the bottom edge.
        canvas.drawTextOnPath("a", sideLengthLine, density * 15 , density * -5, textPaint);
        canvas.drawTextOnPath("H", heightLine, 0 , density * 15, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShape(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Calculate dimensions
        int pW = getWidth();
        // The height is reduced by a scaled margin before the square is fitted.
        int pH = getHeight() - ChartPaints.scale(5);
        int min = Math.min(pW, pH);
        int padding = size;
        int defaultOffset = 30; // offset size constant in dp
        // On denser screens the depth shift grows to 35 dp; at density 3 that gives offset = 105
        // pixels.
        if(density < 2){
            defaultOffset = 30;
        } else {
            defaultOffset = 35;
        }
        offset = (int)(defaultOffset * density);
        int cornerRadius = (int)(23 * density);
        // The top is pushed down by offset so the raised apex at top − offset stays inside the
        // square, and the sides are inset by offset/4. For example, a 1080×800 view with offset
        // 105 gives left = 140 + padding + 26.
        bounds.set((pW - min) / 2 + padding + offset/4,
                (pH - min) / 2 + padding + offset,
                (pW - min) / 2 + min - padding - offset/4,
                (pH - min) / 2 + min - padding);

        // cornerRadius sets the size of every angle wedge.
        faceArcBounds.set(bounds.right - cornerRadius, bounds.bottom - cornerRadius,
                bounds.right + cornerRadius, bounds.bottom + cornerRadius);
        halfWidth = (bounds.right - bounds.left) / 2;
        topOutline = new Path();
        topOutline.moveTo(bounds.left, bounds.top);
        // The apex sits halfway across the face and offset higher, so the top triangle reads as
        // receding.
        topOutline.lineTo(bounds.left + halfWidth, bounds.top - offset);
        topOutline.lineTo(bounds.right, bounds.top);
        topOutline.close();
        heightLeftEdge = new Path();
        // The back vertical edge drops from the top apex to the base apex.
        heightLeftEdge.moveTo(bounds.left + halfWidth, bounds.top - offset);
        heightLeftEdge.lineTo(bounds.left + halfWidth, bounds.bottom - offset);
        heightRightEdge = new Path();
        // The two back edges of the base run from the front corners to the base apex.
        heightRightEdge.moveTo(bounds.left, bounds.bottom);
        heightRightEdge.lineTo(bounds.left + halfWidth, bounds.bottom - offset);
        heightRightEdge.lineTo(bounds.right, bounds.bottom);
        center = new PointF();
        center.set(
                bounds.left + halfWidth + ((bounds.right - bounds.left - halfWidth) / 2),
                bounds.bottom - offset + offset/2);
        spaceDiagonal = new Path();
        spaceDiagonal.moveTo(bounds.left, bounds.top);
        spaceDiagonal.lineTo(center.x, center.y);
        faceDiagonal = new Path();
        faceDiagonal.moveTo(bounds.left, bounds.top);
        faceDiagonal.lineTo(bounds.right, bounds.bottom);
        baseOutline = new Path();
        baseOutline.moveTo(bounds.left, bounds.bottom);
        baseOutline.lineTo(bounds.left + halfWidth, bounds.bottom - offset);
        baseOutline.lineTo(bounds.right, bounds.bottom);
        baseOutline.close();
        hiddenEdge = new Path();
        hiddenEdge.moveTo(bounds.left, bounds.bottom);
        hiddenEdge.lineTo(bounds.right + offset, bounds.bottom - offset);
        baseWidth = bounds.right - bounds.left;
        baseDepth = bounds.bottom - bounds.top;
        faceDiagonalLength = Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left)
                + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // The ratio width/diagonal is the cosine of the angle at the bottom-right corner, and the
        // result is used as a sweep in degrees.
        faceArcSweep = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, baseWidth/faceDiagonalLength);
        faceDiagonalAngle = 90 - faceArcSweep;
        faceArcBounds.set(bounds.right - cornerRadius, bounds.bottom - cornerRadius,
                bounds.right + cornerRadius, bounds.bottom + cornerRadius);
        heightArcBounds.set(bounds.left - cornerRadius, bounds.top - cornerRadius,
                bounds.left + cornerRadius, bounds.top + cornerRadius);

        spaceDiagonalLength = Math.sqrt((bounds.right + offset - bounds.left)
                * (bounds.right + offset - bounds.left) + (offset * offset));

        baseArcBounds.set(bounds.right + offset - cornerRadius, bounds.bottom - offset - cornerRadius,
                bounds.right + offset + cornerRadius, bounds.bottom - offset + cornerRadius);

        heightLength = Math.sqrt((bounds.right + offset - bounds.left)
                * (bounds.right + offset - bounds.left) +
                (bounds.bottom - offset - bounds.top) * (bounds.bottom - offset - bounds.top));

        centerToTopLength = Math.sqrt((center.x - bounds.left)
                * (center.x - bounds.left) +
                (bounds.bottom - offset/2 - bounds.top) * (bounds.bottom - offset/2 - bounds.top));

        centerToBottomLength = Math.sqrt((center.x - bounds.left)
                * (center.x - bounds.left) +
                (bounds.bottom - offset/2 - bounds.bottom) * (bounds.bottom - offset/2 - bounds.bottom));

        centerLine = new Path();
        centerLine.moveTo(bounds.left, bounds.bottom);
        centerLine.lineTo(center.x, center.y);

        sideLengthLine = new Path();
        sideLengthLine.moveTo(bounds.left, bounds.bottom);
        sideLengthLine.lineTo(bounds.right, bounds.bottom);

        heightLine = new Path();
        heightLine.moveTo(bounds.right, bounds.bottom);
        heightLine.lineTo(bounds.right, bounds.top);

        baseHeightLine = new Path();
        baseHeightLine.moveTo(bounds.left + halfWidth, bounds.bottom);
        baseHeightLine.lineTo(bounds.left + halfWidth, bounds.bottom - offset);

        // Law of cosines in the triangle A = top-left, B = bottom-left, C = center: α = acos((CA²
        // + CB² − AB²)/(2·CA·CB)). For a 600-pixel square face with offset 105, CA ≈ 708.7 and CB
        // ≈ 453.0, which gives α ≈ 57°.
        spaceBaseAngle = (float) Math.toDegrees(Math.acos((
                centerToTopLength * centerToTopLength +
                        centerToBottomLength * centerToBottomLength -
                        baseDepth * baseDepth) /
                (2 * centerToTopLength * centerToBottomLength)));

        // The same triangle, solved at A with the side opposite being CB; the sample numbers give
        // β ≈ 39.4°, which matches atan(450/548).
        spaceHeightAngle = (float) Math.toDegrees(Math.acos((
                centerToTopLength * centerToTopLength +
                        baseDepth * baseDepth -
                        centerToBottomLength * centerToBottomLength) /
                (2 * centerToTopLength * baseDepth)));

        // This final placement centres the base-angle wedge on center.
        baseArcBounds.set(center.x - cornerRadius,
                bounds.bottom - offset/2 - cornerRadius,
                center.x + cornerRadius,
                bounds.bottom - offset/2 + cornerRadius);

    }

    @Override
    public void setFocusVariableType(int pos){
        // pos must be a valid CuboidQuantity ordinal, otherwise values()[pos] throws
        // ArrayIndexOutOfBoundsException. invalidate() then redraws with the new focus.
        focusType = CuboidQuantity.values()[pos];
        invalidate();
    }


}
