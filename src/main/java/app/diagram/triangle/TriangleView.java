/*
 * Draws a box as a front rectangle plus a copy shifted up and right by inset, with the faces,
 * hidden edges and two diagonals. It also highlights areas, edges and angle arcs according to the
 * selected property. onSizeChanged turns the view size into bounds, paths, pixel lengths and
 * angles. onDraw then paints them through drawTriangle. The paths stay null until onSizeChanged
 * has run, so drawing relies on the view having been sized first. The label flags are read once
 * from the hint in the constructor, while setFocusVariableType changes the highlighted part and
 * asks for a redraw.
 */
package app.diagram.triangle;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import app.math.units.Hint;

import math.MathUtils;
import math.TrigFunction;

import app.triangle2.PolyhedronProperty;

public class TriangleView extends DiagramView {

    /**
     * Pixels per dp; text offsets and the inset are multiplied by it so they keep their size
     * across screens.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    /**
     * Front rectangle in pixels; every path, length and arc below is derived from it in
     * onSizeChanged.
     */
    protected Rect bounds;
    /**
     * Each arc rect is a square with half-side touchMargin centred on one corner, so drawArc draws
     * a circular wedge around that corner.
     */
    protected RectF gammaArcRect;
    protected RectF deltaArcRect;
    protected RectF alphaArcRect;
    protected RectF betaArcRect;

    /**
     * Pixel offset of the back face, up and to the right of the front rectangle.
     */
    int inset;
    Path outerTopPath;
    Path outerRightPath;

    private int margin = 6;

    Path innerLeftPath;
    Path innerRightPath;
    Path diagonalPath;
    Path spacePath;
    Path baseOutlinePath;
    Path baseDiagonalPath;
    Path heightPath;

    private Path faceTrianglePath;
    private PolyhedronProperty selectedPart;
    /**
     * Lengths and angles below are in screen pixels and degrees, recomputed on each size change.
     */
    double baseWidth;
    double height;
    double spaceDiagonalLength;
    float baseAngle;
    float heightAngle;

    double faceDiagonalLength;
    float diagonalBaseAngle;
    float diagonalHeightAngle;

    double baseDiagonalLength;

    /**
     * Fixed at construction; a later hint change does not update these labels.
     */
    private final boolean showSpaceDiagonal;
    private final boolean showHeight;
    private final boolean showBaseDiagonal;
    private final boolean showSpaceDiagonalAndBaseAngle;
    private final boolean showSpaceDiagonalAndHeightAngle;

    public TriangleView(Context context, Hint hint)
    {
        super(context, hint);

        showSpaceDiagonal = hint.matches(PolyhedronProperty.SpaceDiagonal.ordinal());
        showHeight = hint.matches(PolyhedronProperty.Height.ordinal());
        showBaseDiagonal = hint.matches(PolyhedronProperty.BaseDiagonal.ordinal());
        showSpaceDiagonalAndBaseAngle = hint.matches(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal());
        showSpaceDiagonalAndHeightAngle = hint.matches(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal());

        bounds = new Rect();
        gammaArcRect = new RectF();
        deltaArcRect = new RectF();
        alphaArcRect = new RectF();
        betaArcRect = new RectF();
    }

    /**
     * Order matters: faces go first, then fills and highlights, and the diagonals and height are
     * drawn again at the end so they lie on top.
     */
    private void drawTriangle(Canvas canvas) {
        canvas.drawPath(outerTopPath, textPaint);
        canvas.drawPath(outerRightPath, textPaint);

        canvas.drawPath(faceTrianglePath, edgePaint);

        // Painted twice, accentPaint then fillPaint, so the second paint lands over the first on
        // the same rectangle.
        if (selectedPart == PolyhedronProperty.FaceArea) {
            canvas.drawRect(bounds, accentPaint);
            canvas.drawRect(bounds, fillPaint);
        } else {
            canvas.drawRect(bounds, textPaint);
        }
        if (selectedPart == PolyhedronProperty.BaseArea) {
            canvas.drawPath(baseOutlinePath, accentPaint);
            canvas.drawPath(baseOutlinePath, fillPaint);
            // The front rectangle is redrawn after the base fill so its edge is not covered.
            canvas.drawRect(bounds, textPaint);
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, fillPaint);
        }
        if (selectedPart == PolyhedronProperty.BasePerimeter) {
            canvas.drawPath(baseOutlinePath, fillPaint);
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, fillPaint);
        }

        canvas.drawPath(innerLeftPath, hintPaint);
        canvas.drawPath(innerRightPath, hintPaint);

        if (selectedPart == PolyhedronProperty.FaceDiagonalAndBaseAngle) {
            // Android angles run clockwise from the positive x axis, so 180 points left along the
            // bottom edge and the sweep rises toward the front diagonal meeting the bottom-right
            // corner.
            canvas.drawArc(gammaArcRect, 180f, baseAngle, true, markerPaint);
            canvas.drawText("\u03B3", bounds.right - 15 * density, bounds.bottom - 5 * density, shadowPaint);
        }
        else if (selectedPart == PolyhedronProperty.FaceDiagonalAndHeightAngle) {
            // The wedge ends at 90, pointing straight down the left edge, and starts heightAngle
            // before it, along the front diagonal.
            canvas.drawArc(deltaArcRect, 90f - heightAngle, heightAngle, true, markerPaint);
            canvas.drawText("\u03B4", bounds.left + 5 * density, bounds.top + 18 * density, shadowPaint);
        }
        if (selectedPart == PolyhedronProperty.BaseDiagonal) {
            canvas.drawPath(baseDiagonalPath, markerPaint);
        }

        if (showSpaceDiagonalAndBaseAngle) {
            // Centred on the back bottom-right corner, the wedge starts at 270 - heightAngle -
            // baseAngle, which is the direction toward the front bottom-left corner. It ends at
            // 270 - diagonalHeightAngle, the direction toward the front top-left corner.
            canvas.drawArc(alphaArcRect, 270f - diagonalHeightAngle - diagonalBaseAngle, diagonalBaseAngle, true, markerPaint);
            canvas.drawText("\u03B1", bounds.right + inset - 15f * density, bounds.bottom - inset, linePaint);
        }
        if (showSpaceDiagonalAndHeightAngle) {
            // Ends at 90, down the left edge, and opens diagonalHeightAngle toward the back
            // bottom-right corner.
            canvas.drawArc(betaArcRect, 90f - diagonalHeightAngle, diagonalHeightAngle, true, markerPaint);
            canvas.drawText("\u03B2", bounds.left + 7f * density, bounds.top + 16f * density, linePaint);
        }

        canvas.drawPath(baseDiagonalPath, markerPaint);

        canvas.drawPath(diagonalPath, markerPaint);
        if (showSpaceDiagonal) {
            // A negative vOffset lifts the label above the line instead of centring it on it.
            canvas.drawTextOnPath("d", diagonalPath, 0f, -5f * density, outlinePaint);
        }
        if (showBaseDiagonal) {
            canvas.drawTextOnPath("d\u2081", baseDiagonalPath, 0f, -7f * density, outlinePaint);
        }

        Path line = new Path();
        line.moveTo(bounds.left, bounds.bottom);
        line.lineTo(bounds.right, bounds.bottom);
        // The end ticks are 5 raw pixels each way and are not scaled by density.
        if (selectedPart == PolyhedronProperty.SideLength)
        {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, fillPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, fillPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, fillPaint);
        }

        if (showHeight) {
            // heightPath runs bottom to top, so the label reads upward along the left edge.
            canvas.drawTextOnPath("H", heightPath, 0f, -5f * density, outlinePaint);
        }
        line.reset();

        canvas.drawPath(baseDiagonalPath, markerPaint);
        canvas.drawPath(diagonalPath, markerPaint);
        canvas.drawPath(heightPath, fillPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first, so the diagram paints over whatever it produces.
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int width = getWidth();
        // A few scaled pixels are kept free below the drawing.
        int height = getHeight() - ChartPaints.scale(5);

        // Draws inside a square centred in the view; for example, a side of 1000 at density 3
        // gives inset 105 and touchMargin 69.
        int side = Math.min(width, height) ;
        int margin = this.size;
        inset = (int) ((density < 2 ? 30f : 35f) * density);
        int touchMargin = (int) (23.0f * density);

        int left = (width - side) / 2;
        int top = (height - side) / 2;

        // Room for the back face is left above and to the right. With left, top and margin 0 and
        // inset 105, bounds become 26, 105, 869, 1000, because 105 / 4 truncates to 26.
        bounds.set(
                left + margin + inset / 4,
                top + margin + inset,
                left + side - margin - inset - inset / 4,
                top + side - margin);

        gammaArcRect.set(bounds.right - touchMargin, bounds.bottom - touchMargin, bounds.right + touchMargin, bounds.bottom + touchMargin);

        // build faces
        outerTopPath = new Path();
        outerTopPath.moveTo(bounds.left, bounds.top);
        outerTopPath.lineTo(bounds.left + inset, bounds.top - inset);
        outerTopPath.lineTo(bounds.right + inset, bounds.top - inset);
        outerTopPath.lineTo(bounds.right, bounds.top);
        outerTopPath.close();

        outerRightPath = new Path();
        outerRightPath.moveTo(bounds.right, bounds.top);
        outerRightPath.lineTo(bounds.right + inset, bounds.top - inset);
        outerRightPath.lineTo(bounds.right + inset, bounds.bottom - inset);
        outerRightPath.lineTo(bounds.right, bounds.bottom);
        outerRightPath.close();

        innerLeftPath = new Path();
        innerLeftPath.moveTo(bounds.left + inset, bounds.top - inset);
        innerLeftPath.lineTo(bounds.left + inset, bounds.bottom - inset);
        innerLeftPath.lineTo(bounds.right + inset, bounds.bottom - inset);

        innerRightPath = new Path();
        innerRightPath.moveTo(bounds.left + inset, bounds.bottom - inset);
        innerRightPath.lineTo(bounds.left, bounds.bottom);

        diagonalPath = new Path();
        diagonalPath.moveTo(bounds.left, bounds.top);
        diagonalPath.lineTo(bounds.right + inset, bounds.bottom - inset);

        spacePath = new Path();
        spacePath.moveTo(bounds.left, bounds.top);
        spacePath.lineTo(bounds.right, bounds.bottom);

        baseOutlinePath = new Path();
        baseOutlinePath.moveTo(bounds.left, bounds.bottom);
        baseOutlinePath.lineTo(bounds.left + inset, bounds.bottom - inset);
        baseOutlinePath.lineTo(bounds.right + inset, bounds.bottom - inset);
        baseOutlinePath.lineTo(bounds.right, bounds.bottom);
        baseOutlinePath.close();

        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left, bounds.bottom);
        baseDiagonalPath.lineTo(bounds.right + inset, bounds.bottom - inset);

        // Products are computed in int before the square root, so the lengths are exact pixel
        // distances.
        baseWidth = bounds.right - bounds.left;
        this.height = bounds.bottom - bounds.top;
        spaceDiagonalLength = Math.sqrt( (bounds.right - bounds.left) * (bounds.right - bounds.left) +
                (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top) );
        // The cosine of the bottom-right angle is width over diagonal. For example, width 300 and
        // height 400 give diagonal 500 and ratio 0.6; heightAngle is its complement.
        baseAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, baseWidth / spaceDiagonalLength);
        heightAngle = 90f - baseAngle;

        gammaArcRect.set(bounds.right - touchMargin, bounds.bottom - touchMargin, bounds.right + touchMargin, bounds.bottom + touchMargin);
        deltaArcRect.set(bounds.left - touchMargin, bounds.top - touchMargin, bounds.left + touchMargin, bounds.top + touchMargin);

        // This is the on-screen length of baseDiagonalPath, from the front bottom-left corner to
        // the back bottom-right corner (dx = width + inset, dy = inset).
        faceDiagonalLength = Math.sqrt( (bounds.right + inset - bounds.left) * (bounds.right + inset - bounds.left) + inset * inset );
        alphaArcRect.set(bounds.right + inset - touchMargin, bounds.bottom - inset - touchMargin, bounds.right + inset + touchMargin, bounds.bottom - inset + touchMargin);

        // This is the on-screen length of diagonalPath, from the front top-left corner to the back
        // bottom-right corner (dx = width + inset, dy = height - inset).
        baseDiagonalLength = Math.sqrt( (bounds.right + inset - bounds.left) * (bounds.right + inset - bounds.left) +
                (bounds.bottom - inset - bounds.top) * (bounds.bottom - inset - bounds.top) );
        betaArcRect.set(bounds.left - touchMargin, bounds.top - touchMargin, bounds.left + touchMargin, bounds.top + touchMargin);

        // Law of cosines on the face triangle gives the angle at the back corner. For example,
        // with sides 5 (diagonalPath), 4 (baseDiagonalPath) and 3 (height), acos(32 / 40) is about
        // 36.87 degrees.
        diagonalBaseAngle = (float) Math.toDegrees(
                Math.acos(
                        (baseDiagonalLength * baseDiagonalLength + faceDiagonalLength * faceDiagonalLength - this.height * this.height)
                        / (2d * baseDiagonalLength * faceDiagonalLength)));

        // The same rule gives the angle at the front top-left corner: with those sides, acos(18 /
        // 30) is about 53.13 degrees, and the three angles add to 180.
        diagonalHeightAngle = (float) Math.toDegrees(
                Math.acos((baseDiagonalLength * baseDiagonalLength + this.height * this.height - faceDiagonalLength * faceDiagonalLength)
                        / (2d * baseDiagonalLength * this.height)));

        // This joins the same three corners whose side lengths were just measured.
        faceTrianglePath = new Path();
        faceTrianglePath.moveTo(bounds.left, bounds.bottom);
        faceTrianglePath.lineTo(bounds.right + inset, bounds.bottom - inset);
        faceTrianglePath.lineTo(bounds.left, bounds.top);
        faceTrianglePath.close();

        heightPath = new Path();
        heightPath.moveTo(bounds.left, bounds.bottom);
        heightPath.lineTo(bounds.left, bounds.top);

    }

    @Override
    public void setFocusVariableType(int index) {
        // The index is an ordinal of PolyhedronProperty; a value outside its range throws
        // ArrayIndexOutOfBoundsException before invalidate runs.
        selectedPart = PolyhedronProperty.values()[index];
        invalidate();
    }
}
