/*
 * Draws a pyramid-style figure on a canvas. onSizeChanged fits a square frame into the view,
 * derives the inner rectangle bounds from it, then builds Paths and angles from that rectangle.
 * onDraw strokes those paths and adds highlights, angle arcs and labels, chosen by the sought
 * quantity and by flags read from the hint in the constructor. setFocusVariableType swaps the
 * sought quantity and requests a redraw. Drawing reads the paths built in onSizeChanged, so a size
 * change must come before the first draw.
 */
package app.pyramid2;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.TrigFunction;
import math.MathUtils;

import app.triangle2.CuboidQuantity;

import static app.triangle2.CuboidQuantity.*;

import app.math.units.Hint;

/**
 * Diagram view of a pyramid with its edges, diagonals and angles.
 */
public class PyramidView extends DiagramView
{
    /**
     * Final flags taken from the hint once in the constructor, so which labels appear never
     * changes for this view's lifetime.
     */
    private final boolean showHeight, showBaseHeight;
    private final boolean showSpaceDiagonal;
    private final boolean showBaseAngle;
    private final boolean showHeightAngle;

    Path topTriangle;
    Path verticalLine;
    Path bottomEdges;
    Path sideDiagonal;
    Path faceDiagonal;
    Path baseTriangle;
    Path baseSlant;
    Path apexLine;
    Path sideLength;
    Path heightLine;
    Path heightBase;

    /**
     * Depth step in pixels: how far the apex rises above the top edge and how far the rear bottom
     * point sits above the bottom edge.
     */
    int markerSize;
    float baseHalfWidth;
    double baseWidth, baseDepth;
    double faceDiagonalLength;
    double sideDiagonalLength, baseDiagonalLength;
    double slantLengthA, slantLengthB;
    /**
     * Point where the sloped diagonals from the left corners end, about three quarters across the
     * rectangle and half a marker step above the bottom.
     */
    PointF midPoint;
    /**
     * Angle between the bottom edge and the face diagonal, drawn as an arc sweep in degrees.
     * complementAngle is 90 minus it, so the two angles always add to 90.
     */
    float baseAngle;
    float complementAngle;
    /**
     * Angles from the law of cosines on the triangle with sides slantLengthA, slantLengthB and
     * baseDepth. Used for the β and α arcs.
     */
    float angleAtBase, angleAtTop;

    /**
     * Pixels per density-independent unit. Every label offset below is multiplied by it so
     * positions scale with screen density.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    /**
     * Reads from the hint which labels are shown.
     */
    public PyramidView(final Context context, final Hint hint) {
        super(context, hint);
        // Each flag asks the hint whether it matches one CuboidQuantity ordinal, so the hint and
        // the enum must share the same numbering.
        showHeight = hint.matches(Height.ordinal());
        showBaseHeight = hint.matches(BaseHeight.ordinal());
        showSpaceDiagonal = hint.matches(SpaceDiagonal.ordinal());
        showBaseAngle = hint.matches(SpaceDiagonalAndBaseAngle.ordinal());
        showHeightAngle = hint.matches(SpaceDiagonalAndHeightAngle.ordinal());
    }

    private Path leftFace;
    private Path leftEdge;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    /**
     * Later draw calls paint over earlier ones. The outline and faces come first, then highlights,
     * then arcs and labels, and the apex line and left edge come last so they stay on top.
     */
    private void drawDiagram(Canvas canvas) {
        canvas.drawPath(leftFace, edgePaint);
        canvas.drawPath(topTriangle, textPaint);
        // The sought face area fills the front rectangle with accentPaint and then fillPaint.
        // Otherwise the rectangle is drawn only with textPaint.
        if (quantity == FaceArea) {
            canvas.drawRect(bounds, accentPaint);
            canvas.drawRect(bounds, fillPaint);
        } else {
            canvas.drawRect(bounds, textPaint);
        }
        if (quantity == BaseArea) {
            canvas.drawRect(bounds, textPaint);
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom
                    , fillPaint);
        }
        if (quantity == BaseArea) {
            canvas.drawPath(baseTriangle, accentPaint);
            canvas.drawPath(baseTriangle, fillPaint);
        }
        if (quantity == BasePerimeter) canvas.drawPath(baseTriangle, fillPaint);
        canvas.drawPath(verticalLine, hintPaint);
        canvas.drawPath(bottomEdges, hintPaint);

        // Arcs use Android angles, where 0 points right and sweeps run clockwise. Starting at 180
        // and sweeping baseAngle turns from the bottom edge up to the diagonal.
        if (quantity == FaceDiagonalAndBaseAngle) {
            canvas.drawPath(faceDiagonal, hintPaint);
            canvas.drawArc(cornerRectRight, 180, baseAngle, true, markerPaint);
            canvas.drawText("γ", bounds.right - 15 * density, bounds.bottom - 5 * density
                    , shadowPaint);
            canvas.drawTextOnPath("d₂", faceDiagonal, 0, -5 * density, outlinePaint);
        } else if (quantity == FaceDiagonalAndHeightAngle) {
            canvas.drawPath(faceDiagonal, hintPaint);
            // Starting at 90 minus the complement and sweeping the complement ends the arc at 90,
            // straight down the left edge, so it spans the edge and the diagonal.
            canvas.drawArc(cornerRectLeft, 90 - complementAngle
                    , complementAngle, true, markerPaint);
            canvas.drawText("δ", bounds.left + 5 * density, bounds.top + 18 * density
                    , shadowPaint);     // complement angle
            canvas.drawTextOnPath("d₂", faceDiagonal, 0, -5 * density, outlinePaint);
        }
        if (showHeightAngle) {
            // Same end direction as the δ arc: the sweep of angleAtBase closes at 90, on the left
            // edge at the top-left corner.
            canvas.drawArc(cornerRectLeft, 90 - angleAtBase
                    , angleAtBase, true, markerPaint);
            canvas.drawText("β", bounds.left + 5 * density, bounds.top + 18 * density, linePaint);
        }
        if (showBaseAngle) {
            // The arc ends at minus 90 minus angleAtBase and sweeps angleAtTop backwards from
            // there, centred on the α corner rectangle around midPoint.
            canvas.drawArc(cornerRectMid, -90 - angleAtBase - angleAtTop
                    , angleAtTop, true, markerPaint);
            canvas.drawText("α", midPoint.x - 15 * density, bounds.bottom - markerSize / 2
                    , linePaint);
        }
        if (quantity == FaceDiagonal) {
            canvas.drawPath(faceDiagonal, markerPaint);
            canvas.drawTextOnPath("d₂", faceDiagonal, 0, -5 * density, outlinePaint);
        }
        if (showSpaceDiagonal) {
            canvas.drawTextOnPath("d", sideDiagonal, 0, -5 * density, outlinePaint);
        }
        // The sloped diagonal is drawn for every quantity. Only its "d" label depends on
        // showSpaceDiagonal.
        canvas.drawPath(sideDiagonal, markerPaint);

        if (quantity == SideLength) {
            canvas.drawPath(sideLength, fillPaint);
        } else if (quantity == Height) {
            canvas.drawPath(heightLine, fillPaint);
        }
        if (showBaseHeight) {
            canvas.drawTextOnPath("h₁", apexLine, 0, 13 * density, outlinePaint);
        }
        canvas.drawPath(apexLine, markerPaint);
        canvas.drawPath(leftEdge, fillPaint);
        if (showHeight) {
            canvas.drawTextOnPath("H", leftEdge, 0, -5 * density, outlinePaint);
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are re-read from the view, and a scaled strip is taken off the height
        // before choosing the square side.
        w = getWidth();
        h = getHeight() - ChartPaints.scale(5);
        int minSide = Math.min(w, h);

        int offset = size;
        // Example: at density 2 the marker step is 35 × 2 = 70 px, and cornerSize is 46 px.
        markerSize = (int) ((density < 2 ? 30 : 35) * density);
        int cornerSize = (int)(23 * density);
        // Center a square of side minSide in the available area.
        int squareLeft = (w - minSide) / 2;
        int squareTop = (h - minSide) / 2;
        // Example: w 400, h 500, inherited size 10, marker 70. Then minSide is 400, squareTop is
        // 50, and bounds becomes left 27, top 130, right 373, bottom 440. The top inset leaves
        // room for the apex, which rises one marker step above the top edge.
        bounds.set(squareLeft + offset + markerSize / 4
                , squareTop + offset + markerSize
                , squareLeft + minSide - offset - markerSize / 4, squareTop + minSide - offset);
        cornerRectRight.set(bounds.right - cornerSize, bounds.bottom - cornerSize
                , bounds.right + cornerSize, bounds.bottom + cornerSize);
        // Float half width; with the example bounds it is 173, placing the apex and the vertical
        // line at x 200.
        baseHalfWidth = (bounds.right - bounds.left) / 2;
        topTriangle = new Path();
        topTriangle.moveTo(bounds.left, bounds.top);
        topTriangle.lineTo(bounds.left + baseHalfWidth, bounds.top - markerSize);
        topTriangle.lineTo(bounds.right, bounds.top);
        topTriangle.close();
        verticalLine = new Path();
        verticalLine.moveTo(bounds.left + baseHalfWidth, bounds.top - markerSize);
        verticalLine.lineTo(bounds.left + baseHalfWidth, bounds.bottom - markerSize);
        bottomEdges = new Path();
        bottomEdges.moveTo(bounds.left, bounds.bottom);
        bottomEdges.lineTo(bounds.left + baseHalfWidth, bounds.bottom - markerSize);
        bottomEdges.lineTo(bounds.right, bounds.bottom);
        midPoint = new PointF();
        // With the example bounds, midPoint is x = 27 + 173 + (346 − 173) / 2 = 286.5 and y = 440
        // − 70 + 35 = 405.
        midPoint.set(bounds.left + baseHalfWidth
                + (bounds.right - bounds.left - baseHalfWidth) / 2
                , bounds.bottom - markerSize + markerSize / 2);
        sideDiagonal = new Path();
        sideDiagonal.moveTo(bounds.left, bounds.top);
        sideDiagonal.lineTo(midPoint.x, midPoint.y);
        faceDiagonal = new Path();
        faceDiagonal.moveTo(bounds.left, bounds.top);
        faceDiagonal.lineTo(bounds.right, bounds.bottom);
        baseTriangle = new Path();
        baseTriangle.moveTo(bounds.left, bounds.bottom);
        baseTriangle.lineTo(bounds.left + baseHalfWidth, bounds.bottom - markerSize);
        baseTriangle.lineTo(bounds.right, bounds.bottom);
        baseTriangle.close();
        baseSlant = new Path();
        baseSlant.moveTo(bounds.left, bounds.bottom);
        baseSlant.lineTo(bounds.right + markerSize, bounds.bottom - markerSize);
        baseWidth = bounds.right - bounds.left;
        baseDepth = bounds.bottom - bounds.top;
        // Diagonal of the front rectangle. With the example, sqrt(346² + 310²) ≈ 464.6, so
        // baseAngle is acos(346 / 464.6), about 41.8, and complementAngle is about 48.2.
        faceDiagonalLength = Math.sqrt((bounds.right - bounds.left)* (bounds.right - bounds.left)
                + (bounds.bottom - bounds.top)* (bounds.bottom - bounds.top));
        baseAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos
                , baseWidth / faceDiagonalLength);
        complementAngle = 90 - baseAngle;
        cornerRectRight.set(bounds.right - cornerSize, bounds.bottom - cornerSize
                , bounds.right + cornerSize, bounds.bottom + cornerSize);
        cornerRectLeft.set(bounds.left - cornerSize, bounds.top - cornerSize
                , bounds.left + cornerSize, bounds.top + cornerSize);
        sideDiagonalLength = Math.sqrt((bounds.right + markerSize - bounds.left)
                * (bounds.right + markerSize - bounds.left) + markerSize* markerSize);
        cornerRectMid.set(bounds.right + markerSize - cornerSize, bounds.bottom - markerSize - cornerSize
                , bounds.right + markerSize + cornerSize, bounds.bottom - markerSize + cornerSize);
        baseDiagonalLength = Math.sqrt((bounds.right + markerSize - bounds.left) * (bounds.right + markerSize - bounds.left)
                + (bounds.bottom - markerSize - bounds.top)* (bounds.bottom - markerSize - bounds.top));
        // slantLengthA runs from the top-left corner to about midPoint. slantLengthB has a zero
        // vertical term, so it is just the horizontal distance midPoint.x − bounds.left, 259.5 in
        // the example.
        slantLengthA = Math.sqrt((midPoint.x - bounds.left) * (midPoint.x - bounds.left)
                + (bounds.bottom - markerSize / 2 - bounds.top)
                * (bounds.bottom - markerSize / 2 - bounds.top));
        slantLengthB = Math.sqrt((midPoint.x - bounds.left) * (midPoint.x - bounds.left)
                + (bounds.bottom - markerSize / 2 - bounds.bottom)
                * (bounds.bottom - markerSize / 2 - bounds.bottom));

        apexLine = new Path();
        apexLine.moveTo(bounds.left, bounds.bottom);
        apexLine.lineTo(midPoint.x, midPoint.y);

        sideLength = new Path();
        sideLength.moveTo(bounds.left, bounds.bottom);
        sideLength.lineTo(bounds.right, bounds.bottom);
        heightLine = new Path();
        heightLine.moveTo(bounds.right, bounds.bottom);
        heightLine.lineTo(bounds.right, bounds.top);
        leftEdge = new Path();
        leftEdge.moveTo(bounds.left, bounds.bottom);
        leftEdge.lineTo(bounds.left, bounds.top);

        heightBase = new Path();
        heightBase.moveTo(bounds.left + baseHalfWidth, bounds.bottom);
        heightBase.lineTo(bounds.left + baseHalfWidth, bounds.bottom - markerSize);
        // Law of cosines: angleAtTop is the angle opposite baseDepth, and angleAtBase is the angle
        // opposite slantLengthB. Both are converted from radians to degrees for drawArc.
        angleAtTop = (float) Math.toDegrees(Math.acos((slantLengthA * slantLengthA
                + slantLengthB * slantLengthB - baseDepth * baseDepth)
                / (2 * slantLengthA * slantLengthB)));
        angleAtBase = (float) Math.toDegrees(Math.acos((slantLengthA * slantLengthA
                + baseDepth * baseDepth - slantLengthB * slantLengthB)
                / (2 * slantLengthA * (baseDepth))));
        // This final setting centres the α arc box on midPoint's x, half a marker step above the
        // bottom. Its earlier setting is overwritten here before any draw reads it.
        cornerRectMid.set(midPoint.x - cornerSize, bounds.bottom - markerSize / 2 - cornerSize
                , midPoint.x + cornerSize, bounds.bottom - markerSize / 2 + cornerSize);
        // Closed triangle from the bottom-left corner up the left edge to midPoint, stroked first
        // in drawDiagram as the left face.
        leftFace = new Path();
        leftFace.moveTo(bounds.left, bounds.bottom);
        leftFace.lineTo(bounds.left, bounds.top);
        leftFace.lineTo(midPoint.x, midPoint.y);
        leftFace.close();
    }

    @Override public void setFocusVariableType(int varCode) {
        // varCode is used directly as an enum index, so a value outside the CuboidQuantity range
        // throws. invalidate schedules onDraw so the new highlight appears.
        quantity = CuboidQuantity.values()[varCode];
        invalidate();
    }

    private CuboidQuantity quantity;    // the quantity sought.

    private int padding = 6;
    /**
     * Front rectangle of the figure, recomputed on each size change. Every path and corner arc box
     * is positioned from it.
     */
    protected Rect bounds = new Rect();
    protected RectF cornerRectRight = new RectF();
    protected RectF cornerRectLeft = new RectF();
    protected RectF cornerRectMid = new RectF();    // For angles of mid-line.
    protected RectF scratchRect = new RectF();

}
