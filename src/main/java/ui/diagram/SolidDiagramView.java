/*
 * Draws a perspective cuboid with its base diagonal, space diagonal and vertical height line, and
 * highlights whichever cube quantity is in focus. The constructor reads the hint once into flags
 * that decide which extra angles and labels appear. onSizeChanged builds every path, arc rectangle
 * and angle from the view's size. onDraw then strokes those shared paths through drawFigure, so a
 * size change must come before the first draw. setFocusVariableType picks the highlighted quantity
 * and asks for a redraw.
 */
package ui.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.diagram.DiagramView;
import app.math.units.Hint;
import app.triangle2.CubeQuantity;

import math.MathUtils;
import math.TrigFunction;

import app.formula.ChartPaints;

public class SolidDiagramView extends DiagramView {
    /**
     * Screen density scale factor; every pixel offset below that is multiplied by it stays the
     * same physical size across screens.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Drawing area for the solid, recomputed in onSizeChanged; most x coordinates are offsets from
     * its left edge and the base corners hang off its bottom edge.
     */
    protected Rect bounds;
    private int padding = 6;
    private final boolean showSpaceDiagonal;
    private final boolean showHeight;
    private final boolean showBaseDiagonal;
    /**
     * Square bounding boxes for the angle wedges, each centred on the vertex whose angle it marks;
     * they are allocated once and reset on each size change.
     */
    protected RectF gammaArc;
    protected RectF deltaArc;
    protected RectF alphaArc;
    protected RectF betaArc;
    private final boolean showSpaceBaseAngle;
    private final boolean showSpaceHeightAngle;

    /**
     * Quantity to highlight; it stays null until setFocusVariableType runs, and then none of the
     * focus branches in drawFigure match.
     */
    private CubeQuantity focusVariable;
    private int defaultSize = 6;
    int edgeUnit;
    double baseOffset, heightOffset, hypotenuseLength;
    /**
     * Angles are in degrees because they are passed straight to Canvas.drawArc as start and sweep
     * values.
     */
    float unitWidth, unitHeight, baseAngle, deltaAngle, spaceBaseAngle, spaceHeightAngle;
    private Path baseTrianglePath, heightLinePath;
    Path spaceDiagonalPath, faceDiagonalPath, outlinePath, baseDiagonalPath, baseAreaPath, topFacePath;
    Path lowerLeftPath, lowerRightPath, faceAreaPath, leftEdgePath, rightEdgePath, heightPath, sideLengthPath;
    Path bottomRightPath, frontLeftPath, frontRightPath, lowerRightEdgePath, lowerLeftEdgePath;
    double diagonalLength, baseLength;

    /**
     * The five show flags are fixed here from the hint, independent of the focus variable, and add
     * labels or angle wedges on top of any focus highlight.
     */
    public SolidDiagramView(Context context, Hint hint) {
        super(context, hint);
        this.showSpaceDiagonal = hint.matches(CubeQuantity.SpaceDiagonal.ordinal());
        this.showHeight = hint.matches(CubeQuantity.Height.ordinal());
        this.showBaseDiagonal = hint.matches(CubeQuantity.BaseDiagonal.ordinal());
        this.showSpaceBaseAngle = hint.matches(CubeQuantity.SpaceDiagonalAndBaseAngle.ordinal());
        this.showSpaceHeightAngle = hint.matches(CubeQuantity.SpaceDiagonalAndHeightAngle.ordinal());
        bounds = new Rect();
        gammaArc = new RectF();
        deltaArc = new RectF();
        alphaArc = new RectF();
        betaArc = new RectF();
    }

    /**
     * Needs every path to exist, so it only works after onSizeChanged has run. Later draw calls
     * paint over earlier ones, which is why the fixed lines at the end always stay on top.
     */
    private void drawFigure(Canvas canvas) {
        canvas.drawPath(baseTrianglePath, edgePaint); //draw triangle of height, base diagonal and space diagonal
        canvas.drawPath(frontRightPath, hintPaint); //draw back right vertical edge
        canvas.drawPath(frontLeftPath, hintPaint); //draw back left vertical edge
        // When the base is in focus, the filled base face replaces the separate hidden and visible
        // base edge strokes.
        if (focusVariable == CubeQuantity.BaseArea) { //is base area
            canvas.drawPath(baseAreaPath, accentPaint); //highlight base face
            canvas.drawPath(baseAreaPath, fillPaint); // fill base face
        }else {
            canvas.drawPath(lowerLeftPath, hintPaint); //render hidden base edges
            canvas.drawPath(lowerRightPath, textPaint); //render visible base edges
        }
        canvas.drawPath(lowerLeftEdgePath, textPaint); // render left vertical edge
        canvas.drawPath(lowerRightEdgePath, textPaint); //render right vertical edge
        canvas.drawPath(topFacePath, textPaint); //render top path
        canvas.drawPath(faceAreaPath, textPaint); // render the front face
        // The side-length stroke doubles as the front edge of the highlighted base, so the base
        // highlight reads as touching the front face.
        if (focusVariable == CubeQuantity.BaseArea) canvas.drawPath(sideLengthPath, fillPaint); //highlight bottom edge of the front face
        if (focusVariable == CubeQuantity.FaceArea) { //is the face area
            canvas.drawPath(faceAreaPath, accentPaint); //highlight front face
            canvas.drawPath(faceAreaPath, fillPaint); //fill front face
        }

        // Only one angle wedge is drawn for the focus variable, because the branches form an
        // else-if chain. Android arcs start at 3 o'clock and sweep clockwise, so a start of 180
        // points left from the centre.
        if(focusVariable== CubeQuantity.FaceDiagonalAndBaseAngle){ //is the variable base angle with face diagonal
            // The wedge is centred on the front face's lower right corner and sweeps from straight
            // left up toward the face diagonal by baseAngle.
            canvas.drawArc(gammaArc, 180, baseAngle, true, markerPaint); //draw angle fill arc
            canvas.drawText("γ", gammaArc.centerX() - 15*density, gammaArc.centerY() - 5*density, shadowPaint); // draw angle text
        }else if(focusVariable==CubeQuantity.FaceDiagonalAndHeightAngle){ //is the variable height angle with face diagonal
            // 90 degrees points straight down, so starting at 90 minus deltaAngle and sweeping
            // deltaAngle ends on the face's left vertical edge, below the face diagonal's upper
            // end.
            canvas.drawArc(deltaArc, 90 - deltaAngle, deltaAngle, true, markerPaint); //draw angle fill arc
            canvas.drawText("δ", deltaArc.centerX() + 5*density, deltaArc.centerY() + 18*density, shadowPaint); // draw angle text
        }else if(focusVariable==CubeQuantity.SpaceDiagonalAndBaseAngle){ //is the variable base angle with space diagonal
            // alphaArc is centred on the far base corner, where the base diagonal and space
            // diagonal meet. Starting at 180 runs along the base diagonal, and the sweep climbs to
            // the space diagonal.
            canvas.drawArc(this.alphaArc, 180, spaceBaseAngle, true, markerPaint);
            canvas.drawText("α", alphaArc.centerX() - 15*density, alphaArc.centerY() - 5*density, shadowPaint);
        }else if(focusVariable==CubeQuantity.SpaceDiagonalAndHeightAngle){
            // Starts where the alpha wedge ends, on the space diagonal, and sweeps
            // spaceHeightAngle. Because the two angles sum to 90, it finishes pointing straight
            // up.
            canvas.drawArc(this.alphaArc, 180+spaceBaseAngle, spaceHeightAngle, true, markerPaint);
            canvas.drawText("β", alphaArc.centerX() - 7*density, alphaArc.centerY() - 10*density, shadowPaint);
        }

            // The base diagonal is also stroked unconditionally at the end of this method, so this
            // branch mainly adds the d₁ label.
            if (focusVariable == CubeQuantity.BaseDiagonal){ // is the base diagonal value variable
                canvas.drawPath(baseDiagonalPath, markerPaint); // draw base diagonal line
                canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, -5 * density, outlinePaint); //draw label for base diagonal line
            }

        if(focusVariable==CubeQuantity.SpaceDiagonal) canvas.drawPath(spaceDiagonalPath, markerPaint);
        if(focusVariable==CubeQuantity.FaceDiagonal){
            canvas.drawPath(faceDiagonalPath, markerPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, -5 * density, outlinePaint); //draw label for face diagonal line
        }
        if(focusVariable==CubeQuantity.SideLength) canvas.drawPath(sideLengthPath, fillPaint);
        if(focusVariable==CubeQuantity.Height) canvas.drawPath(heightPath, fillPaint);

        if (showSpaceBaseAngle){ //do we need to show the angle between base diagonal and space diagonal
            // The two space angles sum to 90, so this start of 270 minus both works out to 180,
            // the same start as the focus wedge for alpha.
            canvas.drawArc(alphaArc, 270 - spaceHeightAngle -spaceBaseAngle, spaceBaseAngle, true, markerPaint); //draw angle fill arc
            canvas.drawText("α", bounds.left + 2.5f * unitWidth + 0 - 8 * density, bounds.bottom - unitHeight + ChartPaints.scale(7), linePaint); // draw angle text
        }
        if(showSpaceHeightAngle){ //do we need to show the angle between height and space diagonal
            // betaArc is centred at the top of the height line. It sweeps spaceHeightAngle and
            // ends at 90, pointing straight down along the height.
            canvas.drawArc(this.betaArc, 90-spaceHeightAngle, spaceHeightAngle, true, markerPaint);
            canvas.drawText("β", bounds.left + 0.5f*unitWidth + 7*density, ChartPaints.scale(2) + unitHeight + 16*density, linePaint);
        }

        if (showSpaceDiagonal) canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, outlinePaint); //draw label for space diagonal line

        if (showBaseDiagonal) canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, -7*density, outlinePaint);
        if (showHeight) canvas.drawTextOnPath("H", heightLinePath, 0, -5 * density, outlinePaint); //draw label for height

        // These three lines are drawn for every focus value, so the diagonal triangle always shows
        // on the solid.
        canvas.drawPath(baseDiagonalPath, markerPaint);
        canvas.drawPath(spaceDiagonalPath, markerPaint);
        canvas.drawPath(heightLinePath, fillPaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFigure(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = getWidth(); //get content width
        // A small scaled amount is kept free below the figure.
        int contentHeight = getHeight() -  ChartPaints.scale(5); // get content height
        // Sizing to the smaller side keeps the solid square-proportioned and centred. For example,
        // a content area of 600 by 500 gives a size of 500.
        int size = Math.min(contentWidth, contentHeight); //get the side size
        final int offset =  padding; //determine offset to account for view port
        final float dDensity = density < 2 ? 30: 35; //determine difference in relation to base density
        // The unit depends on density. At density 2.0, dDensity is 35 and the unit is 70. At
        // density 1.5, it is 30 times 1.5, so 45.
        int unit = edgeUnit = (int) (dDensity * density); //determine unit to scale shapes to view port
        int arcRadius = (int) (23 * density); //determine radius of angle draw arcs precisely
        // For a 600 by 500 content area, padding 6 and unit 70 (unit/4 is 17 in integer division),
        // the bounds are left 73, top 76, right 457 and bottom 494. The extra inset on top and
        // right leaves room for the perspective offset.
        bounds.set(((contentWidth - size) / 2) + offset + unit / 4, ((contentHeight - size) / 2) + offset + unit,
                 ((contentWidth - size) / 2) + size - offset - unit - (unit/4), ((contentHeight - size) / 2) + size - offset); //position bounds at view port center
        outlinePath = new Path();
        outlinePath.moveTo(bounds.left, bounds.bottom);
        outlinePath.lineTo(bounds.left + edgeUnit, bounds.bottom - edgeUnit);
        outlinePath.lineTo(bounds.right + edgeUnit, bounds.bottom - edgeUnit);
        outlinePath.lineTo(bounds.right, bounds.bottom);
        outlinePath.close();
        unitHeight = edgeUnit;
        // unitWidth is unitHeight times 2/√3, so a unit height of 70 gives a width of about 80.83.
        // The hexagon-like top and base outlines use 0.5, 1, 2 and 2.5 widths.
        unitWidth = (float) (unitHeight * 2d / Math.sqrt(3)); //calculate width and height units
        // pad shifts the rear vertices right and yPad pulls rear points down, giving the depth
        // illusion. Both are scaled through ChartPaints.
        float pad = ChartPaints.scale(7); //pad left for Perspective
        float yPad = ChartPaints.scale(10); //pad top for perspective
        baseAreaPath = new Path();
        // The base face is a six-point outline. Its two rear vertices are lifted by two units, its
        // side vertices by one unit, and its front two sit on bounds.bottom.
        baseAreaPath.moveTo(bounds.left + unitWidth + pad, bounds.bottom - 2*unitHeight + 2*yPad);
        baseAreaPath.lineTo(bounds.left + 2*unitWidth + pad, bounds.bottom - 2*unitHeight + 2*yPad);
        baseAreaPath.lineTo(bounds.left + 2.5f*unitWidth + pad, bounds.bottom - unitHeight + yPad);
        baseAreaPath.lineTo(bounds.left + 2f*unitWidth, bounds.bottom);
        baseAreaPath.lineTo(bounds.left + unitWidth, bounds.bottom);
        baseAreaPath.lineTo(bounds.left + 0.5f*unitWidth, bounds.bottom - unitHeight + yPad);
        baseAreaPath.close();
        // The rear half of the base outline, which the draw method strokes in the hint paint as
        // hidden edges.
        lowerLeftPath = new Path();
        lowerLeftPath.moveTo(bounds.left + 0.5f*unitWidth, bounds.bottom - unitHeight + yPad);
        lowerLeftPath.lineTo(bounds.left + unitWidth + pad, bounds.bottom - 2*unitHeight + 2*yPad);
        lowerLeftPath.lineTo(bounds.left + 2*unitWidth + pad, bounds.bottom - 2*unitHeight + 2*yPad);
        lowerLeftPath.lineTo(bounds.left + 2.5f*unitWidth + pad, bounds.bottom - unitHeight + yPad);
        lowerRightPath = new Path();
        lowerRightPath.moveTo(bounds.left + 2.5f*unitWidth + pad, bounds.bottom - unitHeight + yPad);
        lowerRightPath.lineTo(bounds.left + 2f*unitWidth, bounds.bottom);
        lowerRightPath.lineTo(bounds.left + unitWidth, bounds.bottom);
        lowerRightPath.lineTo(bounds.left + 0.5f*unitWidth, bounds.bottom - unitHeight + yPad);
        float yPadH = ChartPaints.scale(2);
        // The top face's y values are measured from the view's top edge plus yPad and yPadH, not
        // from bounds.top, so its height does not follow the bounds inset.
        topFacePath = new Path();
        topFacePath.moveTo(bounds.left + unitWidth + pad, yPad + yPadH);
        topFacePath.lineTo(bounds.left + 2*unitWidth + pad, yPad + yPadH);
        topFacePath.lineTo(bounds.left + 2.5f*unitWidth + pad, unitHeight + yPadH);
        topFacePath.lineTo(bounds.left + 2*unitWidth, 2* unitHeight + yPadH - yPad);
        topFacePath.lineTo(bounds.left + unitWidth, 2* unitHeight + yPadH - yPad);
        topFacePath.lineTo(bounds.left + 0.5f*unitWidth, unitHeight + yPadH);
        topFacePath.close();
        // The front face is a rectangle between widths 1 and 2, from the top face's front edge
        // down to bounds.bottom.
        faceAreaPath = new Path();
        faceAreaPath.moveTo(bounds.left + 2*unitWidth, 2* unitHeight + yPadH - yPad);
        faceAreaPath.lineTo(bounds.left + 2*unitWidth, bounds.bottom);
        faceAreaPath.lineTo(bounds.left + unitWidth, bounds.bottom);
        faceAreaPath.lineTo(bounds.left + unitWidth, 2* unitHeight + yPadH - yPad);
        faceAreaPath.close();
        frontLeftPath = new Path(); //declare back left edge path
        frontLeftPath.moveTo(bounds.left + unitWidth + pad, yPad + yPadH); //move sketch pen to the top face
        frontLeftPath.lineTo(bounds.left + unitWidth + pad, bounds.bottom - 2* unitHeight  + yPad*2); //connect down to the base
        frontRightPath = new Path();
        frontRightPath.moveTo(bounds.left + 2*unitWidth + pad, yPad + yPadH);
        frontRightPath.lineTo(bounds.left + 2*unitWidth + pad, bounds.bottom - 2* unitHeight + yPad*2);
        lowerLeftEdgePath = new Path();
        lowerLeftEdgePath.moveTo(bounds.left + 0.5f*unitWidth, yPadH + unitHeight);
        lowerLeftEdgePath.lineTo(bounds.left + 0.5f*unitWidth, bounds.bottom - unitHeight + yPad);
        lowerRightEdgePath = new Path();
        lowerRightEdgePath.moveTo(bounds.left + 2.5f*unitWidth + pad, yPadH + unitHeight);
        lowerRightEdgePath.lineTo(bounds.left + 2.5f*unitWidth + pad, bounds.bottom - unitHeight + yPad);
        leftEdgePath = new Path();
        leftEdgePath.moveTo(bounds.left + 0.5f*unitWidth, yPadH + unitHeight);
        leftEdgePath.lineTo(bounds.left + 0.5f*unitWidth, bounds.bottom - unitHeight + yPad);
        leftEdgePath.lineTo(bounds.left + unitWidth, bounds.bottom);
        leftEdgePath.lineTo(bounds.left + unitWidth, yPadH + 2*unitHeight - yPad);
        rightEdgePath = new Path();
        rightEdgePath.moveTo(bounds.left + 2.5f*unitWidth +pad, yPadH + unitHeight);
        rightEdgePath.lineTo(bounds.left + 2.5f*unitWidth +pad, bounds.bottom - unitHeight + yPad);
        rightEdgePath.lineTo(bounds.left + 2* unitWidth, bounds.bottom);
        rightEdgePath.lineTo(bounds.left + 2* unitWidth, yPadH + 2*unitHeight - yPad);
        // heightPath is the same Path object as lowerRightEdgePath, not a copy, so changing one
        // changes both.
        heightPath = lowerRightEdgePath;
        sideLengthPath = new Path();
        sideLengthPath.moveTo(bounds.left + unitWidth, bounds.bottom);
        sideLengthPath.lineTo(bounds.left + 2*unitWidth, bounds.bottom);
        bottomRightPath = new Path();
        bottomRightPath.moveTo(bounds.left + 2*unitWidth, bounds.bottom);
        bottomRightPath.lineTo(bounds.left + 2.5f*unitWidth + pad, bounds.bottom - unitHeight +yPad);
        // The space diagonal runs from the top of the left vertical edge to the far right base
        // corner, and the base diagonal joins that edge's foot to the same corner. Together with
        // the height line they form a right triangle.
        spaceDiagonalPath = new Path();
        spaceDiagonalPath.moveTo(bounds.left + 0.5f*unitWidth, yPadH + unitHeight);
        spaceDiagonalPath.lineTo(bounds.left + 2.5f*unitWidth + pad, bounds.bottom - unitHeight + yPad);
        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left + 0.5f*unitWidth, bounds.bottom - unitHeight + yPad);
        baseDiagonalPath.lineTo(bounds.left + 2.5f*unitWidth + pad, bounds.bottom - unitHeight + yPad);
        faceDiagonalPath = new Path();
        faceDiagonalPath.moveTo(bounds.left + unitWidth, 2* unitHeight + yPadH- yPad);
        faceDiagonalPath.lineTo(bounds.left + 2*unitWidth, bounds.bottom);
        // Both rectangles are squares of side 2 × arcRadius centred on their vertex. alphaArc sits
        // on the far right base corner, and gammaArc on the front face's lower right corner.
        this.alphaArc.set(bounds.left + 2.5f*unitWidth + pad - arcRadius, bounds.bottom - unitHeight + yPad - arcRadius,
                bounds.left + 2.5f*unitWidth + pad + arcRadius, bounds.bottom - unitHeight + yPad + arcRadius);
        this.gammaArc.set(bounds.left + 2*unitWidth - arcRadius, bounds.bottom - arcRadius,
                bounds.left + 2*unitWidth + arcRadius, bounds.bottom + arcRadius);
        baseOffset = unitWidth;
        // Vertical span from the top face's front edge to the base level, used as the face's
        // height. baseOffset, one unit width, is the face's width.
        heightOffset = bounds.bottom - 2* unitHeight + yPad - yPadH;
        hypotenuseLength = Math.sqrt((baseOffset * baseOffset) + (heightOffset * heightOffset));
        // The inverse-cosine of width over hypotenuse gives the angle at the lower right corner
        // between the bottom edge and the face diagonal. Its complement goes to the upper left
        // corner.
        baseAngle = (float) (MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, baseOffset/hypotenuseLength));
        deltaAngle = 90f - baseAngle;
        this.deltaArc.set(bounds.left + unitWidth - arcRadius, 2*unitHeight + yPadH - yPad - arcRadius,
                bounds.left + unitWidth + arcRadius, 2*unitHeight + yPadH - yPad + arcRadius);
        // Horizontal and vertical legs of the space-diagonal triangle. The horizontal leg is the
        // base diagonal's width of 2 unit widths plus pad, and the vertical leg equals
        // heightOffset.
        diagonalLength = Math.sqrt((2*unitWidth + pad)*(2*unitWidth + pad) + (bounds.bottom - 2* unitHeight + yPad - yPadH)*(bounds.bottom - 2*unitHeight + yPad - yPadH));
        baseLength = Math.sqrt((2*unitWidth + pad)*(2*unitWidth + pad));
        // Law of cosines. Because diagonalLength² equals baseLength² plus heightOffset², the
        // numerator reduces to 2·baseLength², so this is acos(baseLength/diagonalLength) and the
        // two angles below sum to 90.
        spaceBaseAngle = (float)Math.toDegrees(Math.acos( (diagonalLength * diagonalLength + baseLength * baseLength - (heightOffset*heightOffset))/ (2 * diagonalLength * baseLength)));
        spaceHeightAngle = (float)Math.toDegrees(Math.acos((diagonalLength * diagonalLength + heightOffset * heightOffset - (baseLength * baseLength))/ (2 * diagonalLength * heightOffset)));

        // Closed outline of the height, space diagonal and base diagonal triangle, stroked first
        // in drawFigure.
        this.baseTrianglePath = new Path();
        this.baseTrianglePath.moveTo(bounds.left + 0.5f*unitWidth, bounds.bottom - unitHeight + yPad);
        this.baseTrianglePath.lineTo(bounds.left + 0.5f*unitWidth, yPadH + unitHeight);
        this.baseTrianglePath.lineTo(bounds.left + 2.5f*unitWidth + pad, bounds.bottom - unitHeight + yPad);
        this.baseTrianglePath.close();
        this.heightLinePath = new Path();
        heightLinePath.moveTo(bounds.left + 0.5f*unitWidth, bounds.bottom - unitHeight + yPad);
        heightLinePath.lineTo(bounds.left + 0.5f*unitWidth, yPadH + unitHeight);
        // betaArc is centred at the top of the height line, where the space diagonal starts.
        betaArc.set(bounds.left + 0.5F*unitWidth - arcRadius,
                yPadH + unitHeight - arcRadius,
                bounds.left + 0.5f*unitWidth + arcRadius,
                yPadH + unitHeight + arcRadius);
    }

    @Override
    public void setFocusVariableType(int focusVariableType) {
        // The integer is taken as a CubeQuantity ordinal. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException before the redraw is requested.
        this.focusVariable = CubeQuantity.values()[focusVariableType];
        // Schedules onDraw, so the new highlight appears without any geometry being rebuilt.
        invalidate();
    }
}
