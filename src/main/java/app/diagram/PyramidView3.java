/*
 * Draws a labelled regular-hexagon prism and highlights one of its parts, chosen by a CubeQuantity
 * focus. onSizeChanged builds every outline Path, the arc rectangles and the angle sweeps from the
 * view size and screen density, and stores them in fields. onDraw then passes the canvas to
 * drawPyramid, which strokes those paths in an order and with paints that depend on the focus.
 * setFocusVariableType stores the focus and requests a redraw. drawPyramid reads the paths without
 * null checks, so onSizeChanged must have run before the first draw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import app.formula.ChartPaints;
import app.triangle2.CubeQuantity;
import app.triangle2.DiagramModel;
import math.MathUtils;
import math.TrigFunction.TrigKind;

public class PyramidView3 extends BaseShapeView {
    /**
     * Corner inset in pixels, set in onSizeChanged from density; it is also copied into
     * cellHeight, the vertical step between hexagon vertex rows.
     */
    int inset;

    /**
     * Outline paths built in onSizeChanged and stroked in drawPyramid; each one stays null until
     * the first size change.
     */
    Path frontFacePath, upperFacePath, leftFacePath, rightFacePath, centerEdgePath, leftEdgePath, rightEdgePath, heightPath, sideLengthPathA, sideLengthPathB;
    Path basePath, baseDiagonalPath, spaceDiagonalPath, faceDiagonalPath;
    Path leftVerticalPath, rightVerticalPath, heightGuidePath, leftHalfEdgePath;
    /**
     * Triangle legs and hypotenuses in pixels, used only inside onSizeChanged to derive the angle
     * sweeps.
     */
    double halfBaseX, verticalExtent, spaceDiagonalLength, faceDiagonalLength, slantLength;
    /**
     * cellWidth and cellHeight fix the hexagon grid; the four angles are arc sweeps passed
     * straight to drawArc, which takes degrees.
     */
    float cellWidth, cellHeight, baseAngle, heightAngle, spaceBaseAngle, spaceHeightAngle;

    /** Visual settings */

    protected Paint fillPaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint edgePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint activePaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint17 = ChartPaints.createCenteredTextPaint();
    protected Paint selectedPaint = ChartPaints.createSelectedPaint();
    protected Paint linePaint8 = ChartPaints.createDashedPrimaryPaint();
    protected Paint accentPaint = ChartPaints.createThickDashedSeriesPaint();

    /**
     * Pixels per density-independent pixel, read once at construction; label offsets such as
     * density * -5 are 5 dp expressed in pixels.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Null until setFocusVariableType runs; a null focus matches none of the enum checks in
     * drawPyramid, so the plain styling in the else branches is drawn.
     */
    private CubeQuantity focusVariable;
    private int padding = 6;

    /**
     * Drawing area inside the view, recomputed on each size change; hexagon x positions start from
     * its left edge and lower-face y positions from its bottom.
     */
    protected Rect bounds = new Rect();
    /**
     * Square bounds for drawArc around the angle vertices, refilled in onSizeChanged instead of
     * reallocated.
     */
    protected RectF baseArcRect = new RectF();
    protected RectF heightArcRect = new RectF();
    protected RectF spaceArcRect = new RectF();
    protected RectF extraRect = new RectF();

    public PyramidView3(Context context, DiagramModel diagramModel) {
        super(context);
    }

    /**
     * Later draws land on top of earlier ones, so each highlight is drawn after the outline it
     * covers; the first branch styles the whole solid for Area and Volume, and the second keeps
     * plain edges so single parts can be picked out further down.
     */
    private void drawPyramid(Canvas canvas) {
        if (focusVariable == CubeQuantity.Area ||
                focusVariable == CubeQuantity.Volume)
        {
            // For Area and Volume the faces get selectedPaint first, then the same edges are
            // stroked again on top with activePaint and accentPaint so the outlines stay visible
            // over the highlight.
            canvas.drawPath(upperFacePath, selectedPaint);
            canvas.drawPath(frontFacePath, selectedPaint);
            canvas.drawPath(centerEdgePath, selectedPaint);
            canvas.drawPath(leftEdgePath, selectedPaint);

            canvas.drawPath(rightEdgePath, selectedPaint);

            canvas.drawPath(leftHalfEdgePath, activePaint);
            canvas.drawPath(heightGuidePath, activePaint);
            canvas.drawPath(leftFacePath, accentPaint);
            canvas.drawPath(rightFacePath, activePaint);
            canvas.drawPath(upperFacePath, activePaint);
            canvas.drawPath(centerEdgePath, activePaint);

            canvas.drawPath(rightVerticalPath, accentPaint);
            canvas.drawPath(leftVerticalPath,accentPaint);
        } else {
            // Default outline: faces and edges in edgePaint, with the back vertical edges in
            // linePaint8.
            canvas.drawPath(frontFacePath, edgePaint);
            canvas.drawPath(upperFacePath, edgePaint);
            canvas.drawPath(centerEdgePath, edgePaint);
            canvas.drawPath(leftEdgePath, edgePaint);
            canvas.drawPath(rightEdgePath, edgePaint);
            canvas.drawPath(rightVerticalPath, linePaint8);
            canvas.drawPath(leftVerticalPath, linePaint8);

            // Base area paints the lower hexagon with selectedPaint and then outlines it with
            // activePaint, instead of drawing the two halves of its rim separately.
            if (focusVariable == CubeQuantity.BaseArea) {
                canvas.drawPath(frontFacePath, selectedPaint);
                canvas.drawPath(frontFacePath, activePaint);
            } else {
                canvas.drawPath(leftFacePath, linePaint8);
                canvas.drawPath(rightFacePath, fillPaint);
            }

            canvas.drawPath(leftHalfEdgePath, fillPaint);
            canvas.drawPath(heightGuidePath, fillPaint);
            canvas.drawPath(upperFacePath, fillPaint);
            canvas.drawPath(centerEdgePath, fillPaint);

            // For base area the front base edge a is stroked in activePaint as well.
            if (focusVariable == CubeQuantity.BaseArea) {
                canvas.drawPath(sideLengthPathA, activePaint);
            }

        }

        // Face area marks the front side face, highlight first and outline second, on top of
        // whichever branch ran above.
        if (focusVariable == CubeQuantity.FaceArea) {
            canvas.drawPath(centerEdgePath, selectedPaint);
            canvas.drawPath(centerEdgePath, activePaint);
        }

        // drawArc measures degrees clockwise from the 3 o'clock direction, so a start of 180
        // points left and a positive sweep turns upward; useCenter true joins both arc ends to the
        // centre.
        if (focusVariable == CubeQuantity.FaceDiagonalAndBaseAngle) {
            canvas.drawArc(baseArcRect, 180, baseAngle, true, accentPaint);
            canvas.drawText("γ", baseArcRect.centerX() - density * 15, baseArcRect.centerY() - density * 5, labelPaint);
        } else if (focusVariable == CubeQuantity.FaceDiagonalAndHeightAngle) {
            // Starting at 90 - heightAngle and sweeping heightAngle ends exactly at 90, straight
            // down, so the δ wedge lies between the face diagonal and the vertical front edge at
            // its upper corner.
            canvas.drawArc(heightArcRect, 90 - heightAngle, heightAngle, true, accentPaint);
            canvas.drawText("δ", heightArcRect.centerX() + density * 5, heightArcRect.centerY() + density * 18, labelPaint);
        } else if (focusVariable == CubeQuantity.SpaceDiagonalAndBaseAngle) {
            canvas.drawArc(spaceArcRect, 180, spaceBaseAngle, true, accentPaint);
            canvas.drawText("α", spaceArcRect.centerX() - density * 15, spaceArcRect.centerY() - density * 5, labelPaint);
        } else if (focusVariable == CubeQuantity.SpaceDiagonalAndHeightAngle) {
            // β starts where α stops (180 + spaceBaseAngle), so both wedges share the
            // space-diagonal ray and sit side by side on the same rectangle.
            canvas.drawArc(spaceArcRect, 180  + spaceBaseAngle, spaceHeightAngle, true, accentPaint);
            canvas.drawText("β", spaceArcRect.centerX() - density * 7, spaceArcRect.centerY() - density * 10, labelPaint);
        }

        if (focusVariable == CubeQuantity.BaseDiagonal) {
            canvas.drawPath(baseDiagonalPath, accentPaint);
            // A negative vOffset lifts the label 5 dp off a left-to-right path, so it sits above
            // the line.
            canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, density * -5, labelPaint17);
        } else {
            canvas.drawPath(baseDiagonalPath, linePaint8);
        }

        if (focusVariable == CubeQuantity.SpaceDiagonal) {
            canvas.drawPath(spaceDiagonalPath, accentPaint);
        } else {
            canvas.drawPath(spaceDiagonalPath, linePaint8);
        }
        // The label d is drawn whatever the focus, unlike d₁ and d₂, which appear only while their
        // own diagonal is focused.
        canvas.drawTextOnPath("d", spaceDiagonalPath, 0, density * -5, labelPaint17);

        if (focusVariable == CubeQuantity.FaceDiagonal) {
            canvas.drawPath(faceDiagonalPath, accentPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, density * -5, labelPaint17);
        } else {
            canvas.drawPath(faceDiagonalPath, linePaint8);
        }

        if (focusVariable == CubeQuantity.SideLength) {
            canvas.drawPath(sideLengthPathA, activePaint);
        }

        // A positive vOffset drops the side labels 10 dp below their paths; both a labels and H
        // are drawn on every frame.
        canvas.drawTextOnPath("a", sideLengthPathA, 0, density * 10, labelPaint17);
        canvas.drawTextOnPath("a", sideLengthPathB, 0, density * 10, labelPaint17);
        canvas.drawTextOnPath("H", heightPath, 0, density * -5, labelPaint17);

        // The height highlight comes last, so it covers the guide already drawn on the same Path
        // earlier in this method.
        if (focusVariable == CubeQuantity.Height) {
            canvas.drawPath(heightPath, activePaint);
        }
    }

    /**
     * The base class draws first, so the solid lands on top of anything it paints.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPyramid(canvas);
    }

    /**
     * Rebuilds all the geometry that drawPyramid reads, so none of it reflects a new size until
     * this runs again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int viewWidth = getWidth();
        // A few scaled pixels are kept free at the bottom before the square drawing area is
        // chosen.
        int viewHeight = getHeight() - ChartPaints.scale(5);

        int shapeSize = Math.min(viewWidth, viewHeight);
        // The inset switches from 30 dp to 35 dp at density 2; for example, density 1.5 gives
        // (int) 45.0 = 45 px and density 2 gives 70 px.
        int inset = (int) (density < 2 ? (30 * density) : (35 * density));
        this.inset = inset;
        int handleInset = (int) (23 * density);

        // Centres a square of side shapeSize in the view; integer division drops an odd leftover
        // pixel.
        int xOffset = (viewWidth - shapeSize) / 2;

        int yOffset = (viewHeight - shapeSize) / 2;

        // inset / 4 is integer division, so inset 70 gives 17; the right edge is pulled in by a
        // full inset more than the left, which leaves room for paths that reach bounds.right +
        // inset.
        bounds.set(xOffset + size + inset / 4, yOffset + size + inset,
                xOffset + shapeSize - size - inset - inset / 4, yOffset + shapeSize - size);

        basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.left + inset, bounds.bottom - inset); // G
        basePath.lineTo(bounds.right + inset, bounds.bottom - inset); // E
        basePath.lineTo(bounds.right, bounds.bottom); // D
        basePath.close();

        cellHeight = this.inset;
        // Side of a regular hexagon whose half-height is h = cellHeight is s = 2h/√3, so the
        // vertex x offsets are 0.5s, s, 2s and 2.5s; h = 70 gives s ≈ 80.83 and vertices about
        // 40.4, 80.8, 161.7 and 202.1 px right of bounds.left.
        cellWidth = (float) (2 * cellHeight/ Math.sqrt(3));
        float cellWidthOffset = ChartPaints.scale(7);
        float heightOffset = ChartPaints.scale(10);

        // Lower hexagon: back vertices E and B sit two rows up, middle vertices A and K one row
        // up, and the front edge L–J lies on bounds.bottom; heightOffset pulls the upper rows
        // down, and cellWidthOffset shifts only E, B and A to the right.
        frontFacePath = new Path();
        frontFacePath.moveTo(bounds.left + cellWidth + cellWidthOffset, bounds.bottom - cellHeight * 2 + heightOffset * 2);//E
        frontFacePath.lineTo(bounds.left + cellWidth * 2 + cellWidthOffset, bounds.bottom - cellHeight * 2 + heightOffset * 2);//B
        frontFacePath.lineTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, bounds.bottom - cellHeight + heightOffset);//A
        frontFacePath.lineTo(bounds.left + cellWidth * 2, bounds.bottom);//J
        frontFacePath.lineTo(bounds.left + cellWidth, bounds.bottom);//L
        frontFacePath.lineTo(bounds.left + cellWidth * 0.5f, bounds.bottom - cellHeight + heightOffset);//K
        frontFacePath.close();

        leftFacePath = new Path();
        // Back half of the lower rim, K through E and B to A, left open so it can be styled apart
        // from the front half.
        leftFacePath.moveTo(bounds.left + cellWidth * 0.5f, bounds.bottom - cellHeight + heightOffset);//K
        leftFacePath.lineTo(bounds.left + cellWidth + cellWidthOffset, bounds.bottom - cellHeight * 2 + heightOffset * 2);//E
        leftFacePath.lineTo(bounds.left + cellWidth * 2 + cellWidthOffset, bounds.bottom - cellHeight * 2 + heightOffset * 2);//B
        leftFacePath.lineTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, bounds.bottom - cellHeight + heightOffset);//A

        rightFacePath = new Path();
        // Front half of the lower rim, A through J and L back to K.
        rightFacePath.moveTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, bounds.bottom - cellHeight + heightOffset);
        rightFacePath.lineTo(bounds.left + cellWidth * 2, bounds.bottom);
        rightFacePath.lineTo(bounds.left + cellWidth, bounds.bottom);
        rightFacePath.lineTo(bounds.left + cellWidth * 0.5f, bounds.bottom - cellHeight + heightOffset);

        float offset = ChartPaints.scale(2);

        // The upper hexagon is placed from the top of the view (back edge at offset +
        // heightOffset), not from bounds, so only the prism height follows the view height while
        // the hexagon keeps its size.
        upperFacePath = new Path();
        // top to bottom (horizontal middle)
        upperFacePath.moveTo(bounds.left + cellWidth + cellWidthOffset, offset        + heightOffset);
        upperFacePath.lineTo(bounds.left + cellWidth * 2 + cellWidthOffset, offset    + heightOffset); //E B
        upperFacePath.lineTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, cellHeight + offset); //C F
        upperFacePath.lineTo(bounds.left + cellWidth * 2, cellHeight*2 + offset - heightOffset); // J H
        upperFacePath.lineTo(bounds.left + cellWidth, cellHeight*2 + offset - heightOffset); //L G
        upperFacePath.lineTo(bounds.left + cellWidth * 0.5f, cellHeight + offset); //I K
        upperFacePath.close();

        // Closed rectangle between the upper and lower front edges L–J, forming the front side
        // face.
        centerEdgePath = new Path();
        centerEdgePath.moveTo(bounds.left + cellWidth * 2, cellHeight*2 + offset - heightOffset); // J H
        centerEdgePath.lineTo(bounds.left + cellWidth * 2, bounds.bottom);//J left to right
        centerEdgePath.lineTo(bounds.left + cellWidth, bounds.bottom);// edge
        centerEdgePath.lineTo(bounds.left + cellWidth, cellHeight*2 + offset - heightOffset);
        centerEdgePath.close();

        // Back vertical edges, from E and B on the upper hexagon down to the matching lower
        // vertices.
        leftVerticalPath = new Path();
        leftVerticalPath.moveTo(bounds.left + cellWidth + cellWidthOffset, offset + heightOffset); // E top to bottom
        leftVerticalPath.lineTo(bounds.left + cellWidth + cellWidthOffset, bounds.bottom - cellHeight * 2 + heightOffset * 2);// E top to bottom

        rightVerticalPath = new Path();
        rightVerticalPath.moveTo(bounds.left + cellWidth * 2 + cellWidthOffset, offset + heightOffset); // B top to bottom
        rightVerticalPath.lineTo(bounds.left + cellWidth * 2 + cellWidthOffset, bounds.bottom - cellHeight * 2 + heightOffset * 2);// B top to bottom

        // Vertical edge at the K column, joining the middle-row vertices of both hexagons.
        leftHalfEdgePath = new Path();
        leftHalfEdgePath.moveTo(bounds.left + cellWidth * 0.5f, cellHeight + offset); // top to bottom
        leftHalfEdgePath.lineTo(bounds.left + cellWidth * 0.5f, bounds.bottom - cellHeight + heightOffset);//K

        // Vertical edge at the A column, which also serves as the height line.
        heightGuidePath = new Path();
        heightGuidePath.moveTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, cellHeight + offset); // top to bottom
        heightGuidePath.lineTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, bounds.bottom - cellHeight + heightOffset);//A

        // Open polylines for the left and right side faces: down the side edge, along the lower
        // rim to the front corner, then back up the front vertical edge.
        leftEdgePath = new Path();
        leftEdgePath.moveTo(bounds.left + cellWidth * 0.5f, cellHeight + offset); // left upper to bottom lower
        leftEdgePath.lineTo(bounds.left + cellWidth * 0.5f, bounds.bottom - cellHeight + heightOffset);//K left upper to left lower
        leftEdgePath.lineTo(bounds.left + cellWidth, bounds.bottom);//L left upper to bottom lower (top-left)
        leftEdgePath.lineTo(bounds.left + cellWidth, cellHeight*2 + offset - heightOffset);

        rightEdgePath = new Path();
        rightEdgePath.moveTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, cellHeight + offset);
        rightEdgePath.lineTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, bounds.bottom - cellHeight + heightOffset);//A right upper to right lower
        rightEdgePath.lineTo(bounds.left + cellWidth * 2, bounds.bottom);//J right upper to bottom lower (top-right)
        rightEdgePath.lineTo(bounds.left + cellWidth * 2, cellHeight*2 + offset - heightOffset);

        // This is an alias, not a copy: heightPath and heightGuidePath are one Path object, so the
        // height label and highlight ride on the vertical edge through A.
        heightPath = heightGuidePath;

        // Front bottom edge L–J, labelled a.
        sideLengthPathA = new Path();
        sideLengthPathA.moveTo(bounds.left + cellWidth, bounds.bottom); // bottom
        sideLengthPathA.lineTo(bounds.left + cellWidth * 2, bounds.bottom);

        // Lower rim edge J–A, which carries the second a label.
        sideLengthPathB = new Path();
        sideLengthPathB.moveTo(bounds.left + cellWidth * 2, bounds.bottom); // bottom
        sideLengthPathB.lineTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, bounds.bottom - cellHeight  + heightOffset);//A

        // Runs from the upper K-row vertex down across the solid to the lower A vertex.
        spaceDiagonalPath = new Path();
        spaceDiagonalPath.moveTo(bounds.left + cellWidth * 0.5f, cellHeight + offset);
        spaceDiagonalPath.lineTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, bounds.bottom - cellHeight  + heightOffset);//A top to bottom

        // Joins the lower K and A vertices, which share a y value, so this base diagonal is
        // horizontal.
        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left + cellWidth * 0.5f, bounds.bottom - cellHeight + heightOffset);//K
        baseDiagonalPath.lineTo(bounds.left + cellWidth * 2.5f + cellWidthOffset, bounds.bottom - cellHeight + heightOffset);//A

        // Runs from the upper L corner down across the front face to the lower J corner.
        faceDiagonalPath = new Path();
        faceDiagonalPath.moveTo(bounds.left + cellWidth, cellHeight*2 + offset - heightOffset);
        faceDiagonalPath.lineTo(bounds.left + cellWidth * 2, bounds.bottom);//J left to right

        // Square of half-side handleInset (23 dp) centred on the lower A vertex, where the α and β
        // wedges meet.
        spaceArcRect.set(bounds.left + cellWidth * 2.5f + cellWidthOffset - handleInset,
                bounds.bottom - cellHeight + heightOffset - handleInset,
                bounds.left + cellWidth * 2.5f + cellWidthOffset + handleInset,
                bounds.bottom - cellHeight + heightOffset + handleInset);

        // Centred on the lower J corner for the γ wedge.
        baseArcRect.set(bounds.left + cellWidth * 2 - handleInset, bounds.bottom - handleInset,
                bounds.left + cellWidth * 2 + handleInset, bounds.bottom + handleInset);

        // Legs of the right triangle behind γ and δ: horizontal cellWidth and vertical drop
        // verticalExtent, with the hypotenuse found by Pythagoras.
        halfBaseX = cellWidth;
        verticalExtent = bounds.bottom - cellHeight*2 + heightOffset - offset;
        spaceDiagonalLength = Math.sqrt(halfBaseX * halfBaseX + verticalExtent * verticalExtent);

        // find base angle
        baseAngle = (float) MathUtils.inverseTrig(TrigKind.Cos, halfBaseX / spaceDiagonalLength);

        // δ is the complement of γ in that right triangle, so the two sweeps add up to 90.
        heightAngle = 90 - baseAngle;
        // Centred on the upper L corner, the top end of the front vertical edge.
        heightArcRect.set(bounds.left + cellWidth - handleInset, cellHeight*2 + offset - heightOffset - handleInset,
                bounds.left + cellWidth + handleInset, cellHeight*2 + offset - heightOffset  + handleInset);

        // find diagonals angle
        faceDiagonalLength = Math.sqrt(
                (bounds.bottom - cellHeight*2 + heightOffset - offset) * (bounds.bottom - cellHeight*2 + heightOffset - offset) +
                ((cellWidth*2 + cellWidthOffset)*(cellWidth*2 + cellWidthOffset)));
        // The square root of a square, equal to cellWidth*2 + cellWidthOffset because that sum is
        // positive.
        slantLength = Math.sqrt((cellWidth*2 + cellWidthOffset) * (cellWidth*2 + cellWidthOffset));
        // faceDiagonalLength squared equals verticalExtent squared plus BC squared, so AB is the
        // hypotenuse of a right triangle with legs BC and AC.
        double AB = faceDiagonalLength, BC = slantLength, AC = verticalExtent;
        // Law of cosines for the angle between AB and BC, opposite AC; Math.acos returns radians,
        // which are converted next. With BC = 3, AC = 4 and AB = 5 it gives acos(18/30) ≈ 53.13°.
        double angleA = Math.acos((AB * AB + BC * BC - AC * AC) / (2 * AB * BC));
        spaceBaseAngle = (float) Math.toDegrees(angleA);

        // angle v
        double angleV = Math.acos((AB * AB + AC * AC - BC * BC) / (2 * AB * AC));
        // The same law for the angle between AB and AC, opposite BC: with 3, 4 and 5 it gives
        // acos(32/40) ≈ 36.87°, so the α and β sweeps together make 90°.
        spaceHeightAngle = (float) Math.toDegrees(angleV);
    }

    /**
     * Maps an ordinal to a CubeQuantity and schedules a redraw; an ordinal outside 0 to
     * values().length - 1 throws ArrayIndexOutOfBoundsException before the focus is changed.
     */
    @Override
    public void setFocusVariableType(int ordinal) {
        focusVariable = CubeQuantity.values()[ordinal];
        invalidate();
    }
}
