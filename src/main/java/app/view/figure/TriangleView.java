/*
 * Draws a cuboid in oblique projection: the front face is the bounds rectangle, and the back face
 * is the same rectangle shifted offset pixels right and up. onSizeChanged must run before drawing,
 * because it fills bounds and builds every path and angle that drawTriangle reads. The constructor
 * fixes which labels show from the Hint, while setFocusVariableType picks one CuboidProperty to
 * highlight and requests a redraw. The triangle joining the left edge, the base diagonal and the
 * space diagonal is outlined on every draw.
 */
package app.view.figure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.diagram.DiagramView;
import app.math.units.Hint;
import app.triangle2.CuboidProperty;
import math.MathUtils;
import math.TrigFunction;

public class TriangleView extends DiagramView {
    /**
     * Front face width and height in pixels, set in onSizeChanged.
     */
    double baseLength;
    double heightLength;
    /**
     * Length of the front face diagonal, from its width and height.
     */
    double spaceDiagonalLength;
    /**
     * Length from the front bottom-left corner to the back bottom-right corner, the line of
     * baseDiagonalPath.
     */
    double faceBLength;
    /**
     * Length from the front top-left corner to the back bottom-right corner, the line of
     * diagonalPath.
     */
    double diagonalLength;
    float baseAngle;
    float complementAngle;
    /**
     * Angles in degrees of the sidePath triangle: alphaAngle at the back bottom-right corner,
     * betaAngle at the front top-left corner.
     */
    float alphaAngle;
    float betaAngle;
    protected Rect bounds;
    protected RectF cornerRect;
    protected RectF leftCornerRect;
    /**
     * Squares of side twice boundsWide, centred on the corners where the alpha and beta wedges are
     * drawn.
     */
    protected RectF alphaArcBounds;
    protected RectF betaArcBounds;
    Path topLeftPath;
    Path topRightPath;
    Path bottomLeftPath;
    Path bottomSlantPath;
    Path diagonalPath;
    Path diagonalAltPath;
    Path baseAreaPath;
    Path baseDiagonalPath;
    Path rightEdgePath;
    Path faceBPath;
    /**
     * Pixel shift from the front face to the back face, applied both rightward and upward.
     */
    int offset;
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int strokeOffset = 6;
    private final boolean showSpaceDiagonal;
    private final boolean showHeight;
    private final boolean showBaseDiagonal;
    private final boolean showBaseAngle;
    private final boolean showHeightAngle;
    /**
     * Property to highlight; it stays null until setFocusVariableType runs, and then no highlight
     * branch matches.
     */
    private CuboidProperty focusVariable;
    private Path sidePath;
    private Path heightPath;

    /**
     * Each show flag is fixed here from the hint; the rects are allocated once and only reset in
     * onSizeChanged.
     */
    public TriangleView(Context context, Hint hint) {
        super(context, hint);
        this.showSpaceDiagonal = hint.matches(CuboidProperty.SpaceDiagonal.ordinal());
        this.showHeight = hint.matches(CuboidProperty.Height.ordinal());
        this.showBaseDiagonal = hint.matches(CuboidProperty.BaseDiagonal.ordinal());
        this.showBaseAngle = hint.matches(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal());
        this.showHeightAngle = hint.matches(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal());
        bounds = new Rect();
        cornerRect = new RectF();
        leftCornerRect = new RectF();
        alphaArcBounds = new RectF();
        betaArcBounds = new RectF();
    }


    /**
     * Paints back to front in a fixed order so later strokes land on top of earlier fills.
     */
    private void drawTriangle(Canvas canvas) {
        // Outlines of the top face and the right face, then the triangle through the left edge,
        // base diagonal and space diagonal.
        canvas.drawPath(topLeftPath, this.textPaint);
        canvas.drawPath(topRightPath, this.textPaint);
        canvas.drawPath(sidePath, this.edgePaint);

        // draw front
        if (focusVariable == CuboidProperty.FaceAArea) {
            // The focused front face is drawn twice, with accentPaint and then fillPaint.
            canvas.drawRect(bounds, accentPaint);
            canvas.drawRect(bounds, fillPaint);
        } else {
            canvas.drawRect(bounds, this.textPaint);
        }

        // draw base
        if (focusVariable == CuboidProperty.BaseArea) {

            // After the base is painted, the front outline and its bottom edge are drawn again so
            // the base fill does not cover them.
            canvas.drawPath(baseAreaPath, accentPaint);
            canvas.drawPath(baseAreaPath, fillPaint);
            canvas.drawRect(bounds, this.textPaint);
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, this.fillPaint);
        }
        // draw right
        if (focusVariable == CuboidProperty.FaceBArea) {

            canvas.drawPath(faceBPath, accentPaint);
            canvas.drawPath(faceBPath, fillPaint);
        }

        // Back edges: the back left vertical, the back bottom edge, and the slant down to the
        // front bottom-left corner.
        canvas.drawPath(bottomLeftPath, this.hintPaint);
        canvas.drawPath(bottomSlantPath, this.hintPaint);

        // Focus wedges use Canvas.drawArc angles, clockwise from the positive x axis, with
        // useCenter true so each is drawn as a pie slice.
        if (focusVariable == CuboidProperty.SpaceDiagonalAndBaseAngle) {
            // Start 270 − β − α, sweep α: with α 46.3 and β 54.0 the wedge runs from 169.7 to
            // 216.0 degrees, between the base diagonal and the space diagonal at the back
            // bottom-right corner.
            canvas.drawArc(alphaArcBounds,270 - betaAngle - alphaAngle, alphaAngle, true, markerPaint);
            canvas.drawText("α", bounds.right + offset - density*15, bounds.bottom - offset, this.shadowPaint);
        } else if (focusVariable == CuboidProperty.SpaceDiagonalAndHeightAngle) {
            canvas.drawArc(alphaArcBounds,270 - betaAngle, betaAngle, true, markerPaint);
            canvas.drawText("β", bounds.right + offset - 10*density, bounds.bottom - offset - 10*density, this.shadowPaint);
        }

        // Hint-driven angle labels are drawn independently of the focus, so both can appear at
        // once.
        if (this.showBaseAngle) {
            canvas.drawArc(alphaArcBounds,270 - betaAngle - alphaAngle, alphaAngle, true, markerPaint);
            canvas.drawText("α", bounds.right + offset - density*15, bounds.bottom - offset, this.linePaint);
        }
        if (this.showHeightAngle) {
            // This beta wedge sits on the front top-left corner, running from 90 − β, toward the
            // back bottom-right corner, to 90, straight down the left edge.
            canvas.drawArc(betaArcBounds,90 - betaAngle, betaAngle, true, markerPaint);
            canvas.drawText("β", bounds.left + 7*density, bounds.top + 16*density, this.linePaint);
        }
        // Each letter starts at the beginning of its path, and the negative vertical offset lifts
        // it above the line.
        if (this.showSpaceDiagonal) {

            canvas.drawTextOnPath("d", diagonalPath, 0, -5 * density, outlinePaint);

        }

        if (this.showBaseDiagonal) {
            canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, -7 * density, outlinePaint);

        }

        if (this.showHeight) {
            canvas.drawTextOnPath("c", heightPath, 0, -5 * density, outlinePaint);
        }



        // Temporary path along the front bottom edge, used only by the Height highlight and reset
        // afterwards.
        Path base = new Path();
        base.moveTo(bounds.left, bounds.bottom);
        base.lineTo(bounds.right, bounds.bottom);


        // SideA thickens the front bottom edge and adds 5-pixel ticks at both ends; SideB covers
        // the receding bottom-right edge.
        if (focusVariable == CuboidProperty.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, fillPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, fillPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, fillPaint);
        } else if (focusVariable == CuboidProperty.SideB) {
            canvas.drawLine(bounds.right, bounds.bottom, bounds.right + offset, bounds.bottom - offset, fillPaint);
        }

        // Height draws the front bottom edge plus ticks across the back right edge at its top and
        // bottom.
        if (focusVariable == CuboidProperty.Height) {
            canvas.drawPath(base, fillPaint);
            canvas.drawLine(bounds.right + offset - 5, bounds.top - offset, bounds.right + offset + 5, bounds.top - offset, fillPaint);
            canvas.drawLine(bounds.right + offset - 5, bounds.bottom - offset, bounds.right + offset + 5, bounds.bottom - offset, fillPaint);
        }


        base.reset();

        // The two diagonals and the left edge are drawn last so they stay above every fill.
        canvas.drawPath(baseDiagonalPath, this.markerPaint);
        canvas.drawPath(diagonalPath, this.markerPaint);
        canvas.drawPath(heightPath, this.fillPaint);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first, then the cuboid on top.
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int wide = getWidth();
        int high = getHeight();
        // The figure fits a centred square on the shorter side; borderWide and borderHigh are the
        // leftover margins on each axis.
        int side = Math.min(wide, high);

        // size comes from DiagramView and serves as an inner margin on all sides.
        int roundOff = size;


        // E.g. density 2 gives 30 × 2 = 60 pixels; density 1.5 gives 25 × 1.5 = 37.5, truncated to
        // 37.
        offset = (int) ((density < 2 ? 25 : 30) * density);
        int boundsWide = (int) (23 * density);
        int borderWide = (wide - side) / 2;
        int borderHigh = (high - side) / 2;
        // Left margin roundOff + offset/4 and right margin roundOff + offset + offset/4, so after
        // the shift both horizontal extremes sit roundOff + offset/4 inside the square. E.g. a
        // 400x400 view with size 20 and density 2 gives bounds 35, 80, 305, 380.
        bounds.set(borderWide + roundOff + offset / 4, borderHigh + roundOff + offset, borderWide + side - roundOff - offset - offset / 4, borderHigh + side - roundOff);
        cornerRect.set(bounds.right - boundsWide,
                bounds.bottom - boundsWide,
                bounds.right + boundsWide, bounds.bottom + boundsWide);

        // Top face: the front top edge and back top edge joined into a closed quad.
        topLeftPath = new Path();
        topLeftPath.moveTo(bounds.left, bounds.top);
        topLeftPath.lineTo(bounds.left + offset, bounds.top - offset);
        topLeftPath.lineTo(bounds.right + offset, bounds.top - offset);
        topLeftPath.lineTo(bounds.right, bounds.top);
        topLeftPath.close();

        // Right face, with the same corners as faceBPath in a different order.
        topRightPath = new Path();
        topRightPath.moveTo(bounds.right, bounds.top);
        topRightPath.lineTo(bounds.right + offset, bounds.top - offset);
        topRightPath.lineTo(bounds.right + offset, bounds.bottom - offset);
        topRightPath.lineTo(bounds.right, bounds.bottom);
        topRightPath.close();

        bottomLeftPath = new Path();
        bottomLeftPath.moveTo(bounds.left + offset, bounds.top - offset);
        bottomLeftPath.lineTo(bounds.left + offset, bounds.bottom - offset);
        bottomLeftPath.lineTo(bounds.right + offset, bounds.bottom - offset);

        bottomSlantPath = new Path();
        bottomSlantPath.moveTo(bounds.left + offset, bounds.bottom - offset);
        bottomSlantPath.lineTo(bounds.left, bounds.bottom);


        // Space diagonal from the front top-left to the back bottom-right corner, labelled d.
        diagonalPath = new Path();
        diagonalPath.moveTo(bounds.left, bounds.top);
        diagonalPath.lineTo(bounds.right + offset, bounds.bottom - offset);

        diagonalAltPath = new Path();
        diagonalAltPath.moveTo(bounds.left, bounds.top);
        diagonalAltPath.lineTo(bounds.right, bounds.bottom);

        baseAreaPath = new Path();
        baseAreaPath.moveTo(bounds.left, bounds.bottom);
        baseAreaPath.lineTo(bounds.left + offset, bounds.bottom - offset);
        baseAreaPath.lineTo(bounds.right + offset, bounds.bottom - offset);
        baseAreaPath.lineTo(bounds.right, bounds.bottom);
        baseAreaPath.close();

        // Base diagonal from the front bottom-left to the back bottom-right corner, labelled d₁.
        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left, bounds.bottom);
        baseDiagonalPath.lineTo(bounds.right + offset, bounds.bottom - offset);

        // With bounds 35, 80, 305, 380 these are 270 and 300, and the front diagonal is about
        // 403.6.
        baseLength = (double) (bounds.right - bounds.left);
        heightLength = (double) (bounds.bottom - bounds.top);
        spaceDiagonalLength = Math.sqrt(((bounds.right - bounds.left) * (bounds.right - bounds.left)) + ((bounds.bottom - bounds.top) * (bounds.bottom - bounds.top)));
        baseAngle = (float) Math.toDegrees(Math.acos(baseLength / spaceDiagonalLength));
        baseAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, baseLength / spaceDiagonalLength);
        complementAngle = 90f - baseAngle;

        cornerRect.set(bounds.right - boundsWide, bounds.bottom - boundsWide, bounds.right + boundsWide, bounds.bottom + boundsWide);
        leftCornerRect.set(bounds.left - boundsWide, bounds.top - boundsWide, bounds.left + boundsWide, bounds.top + boundsWide);

        // With those bounds and offset 60: sqrt(330² + 60²) ≈ 335.4 here, and sqrt(330² + 240²) ≈
        // 408.0 for diagonalLength.
        faceBLength = Math.sqrt(((bounds.right + offset - bounds.left) * (bounds.right + offset - bounds.left)) + (offset * offset));
        // The alpha wedge is centred on the back bottom-right corner.
        alphaArcBounds.set(bounds.right + offset - boundsWide, bounds.bottom - offset - boundsWide, bounds.right + offset + boundsWide, bounds.bottom - offset + boundsWide);
        diagonalLength = Math.sqrt(((bounds.right + offset - bounds.left) * (bounds.right + offset - bounds.left)) + ((bounds.bottom - offset - bounds.top) * (bounds.bottom - offset - bounds.top)));
        // Law of cosines in the sidePath triangle: alpha is opposite the height, about 46.3
        // degrees in the example, and beta is opposite faceBLength, about 54.0, leaving about 79.7
        // at the front bottom-left corner.
        alphaAngle = (float) Math.toDegrees(Math.acos((diagonalLength * diagonalLength + faceBLength * faceBLength - heightLength * heightLength) / (2 * diagonalLength * faceBLength)));
        betaAngle = (float) Math.toDegrees(Math.acos((diagonalLength * diagonalLength + heightLength * heightLength - faceBLength * faceBLength) / (2 * diagonalLength * heightLength)));

        rightEdgePath = new Path();
        rightEdgePath.moveTo(bounds.right, bounds.bottom);
        rightEdgePath.lineTo(bounds.right + offset, bounds.top - offset);

        faceBPath = new Path();
        faceBPath.moveTo(bounds.right, bounds.bottom);
        faceBPath.lineTo(bounds.right + offset, bounds.bottom - offset);
        faceBPath.lineTo(bounds.right + offset, bounds.top - offset);
        faceBPath.lineTo(bounds.right, bounds.top);
        faceBPath.close();

        // Triangle of the left edge, base diagonal and space diagonal, outlined on every draw with
        // edgePaint.
        sidePath = new Path();
        sidePath.moveTo(bounds.left, bounds.bottom);
        sidePath.lineTo(bounds.right + offset, bounds.bottom - offset);
        sidePath.lineTo(bounds.left, bounds.top);
        sidePath.close();

        // Left front edge, labelled c when showHeight is set.
        heightPath = new Path();
        heightPath.moveTo(bounds.left, bounds.bottom);
        heightPath.lineTo(bounds.left, bounds.top);

        // The beta wedge is centred on the front top-left corner.
        betaArcBounds.set(bounds.left - boundsWide, bounds.top - boundsWide, bounds.left + boundsWide, bounds.top + boundsWide);

    }

    @Override
    public void setFocusVariableType(int type) {
        focusVariable = CuboidProperty.values()[type];
        invalidate();

    }

}
