/*
 * Draws a triangle with all three altitudes, their right-angle marks and optional side, height and
 * angle labels, and shades the piece that the problem type selects. The constructor fixes the
 * problem type and the visible labels from the Hint. onSizeChanged must run before the first draw,
 * because it computes the vertices, side lengths, angles, altitude feet and paths that
 * drawTriangle reads. onDraw lets the parent draw and then calls drawTriangle.
 * setFocusVariableType records a property to highlight and requests a redraw. The apex sits
 * apexOffset pixels right of bounds.left on the top edge, and the base runs along the bottom edge.
 */
package app.triangle;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.FractionExpression;
import math.Formulas;
import math.MathUtils;
import math.TrigFunction;

import app.triangle2.ProblemType;
import app.triangle2.TriangleProperty;

import app.math.units.Hint;

public class TriangleView2 extends DiagramView {

    /**
     * Closed outline through apex, bottom-right and bottom-left, rebuilt on each size change.
     */
    private Path trianglePath;
    /**
     * Property highlighted by drawTriangle; while null none of its comparisons match, so no
     * highlight is drawn.
     */
    private TriangleProperty focusVariable;

    /**
     * Horizontal distance of the apex from bounds.left, 50 until the constructor scales it to
     * pixels, e.g. 150 at density 3.
     */
    private int apexOffset = 50;

    /**
     * Length of h₃, the altitude from the bottom-left vertex onto the right side: twice the area
     * divided by sideRight.
     */
    float heightFromBase;
    /**
     * Length of h₂, the altitude from the bottom-right vertex onto the left side: twice the area
     * divided by sideLeft.
     */
    float altitude;

    /**
     * Pixel lengths of the left side (bottom-left to apex) and right side (apex to bottom-right).
     */
    float sideLeft;
    float sideRight;
    /**
     * height is the vertical extent of bounds and therefore the length of h₁; baseWidth is the
     * whole base.
     */
    float height;
    float baseWidth;

    /**
     * Base angles in degrees at the bottom-left and bottom-right vertices, passed straight to
     * drawArc as start and sweep angles.
     */
    float angleLeft;
    float angleRight;

    float angleTop;

    /**
     * Field initialisers run after the super constructor, so getContext() is already available
     * here.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int labelPadding = 6;

    int viewWidth;
    int viewHeight;

    /**
     * Chosen from the hint id; it decides the shaded piece and which side labels are split into x
     * and remainder parts.
     */
    private final ProblemType type3;
    /**
     * Drawing area whose bottom corners are the base vertices.
     */
    protected Rect bounds;
    /**
     * One oval reused for every drawArc, reset before each call.
     */
    protected RectF arcBounds;

    /**
     * markSize sets arc radii (twice it for angle wedges, half for right-angle marks); labelSize
     * positions the Greek letters.
     */
    float markSize;
    float labelSize;

    /**
     * pointOne is the foot of h₃ on the right side; pointTwo is the foot of h₂ on the left side.
     */
    PointF pointOne;
    PointF pointTwo;

    /**
     * Piece of the triangle shaded for the problem type; only six types assign it.
     */
    Path shadePath;

    /**
     * Label switches, each fixed once from the hint in the constructor.
     */
    boolean showSideA;
    boolean showSideB;
    boolean showSideC;
    boolean showHeightA;
    boolean showHeightB;
    boolean showHeightC;
    boolean showAlpha;
    boolean showBeta;
    boolean showGamma;

    public TriangleView2(Context context, Hint hint) {

        super(context, hint);
        // values()[id] throws ArrayIndexOutOfBoundsException when the hint id lies outside the
        // ProblemType range.
        this.type3 = ProblemType.values()[hint.getId()];

        // The hint is queried with TriangleProperty ordinals, so reordering that enum changes the
        // numbers passed to it.
        showSideA = hint.matches(TriangleProperty.SideA.ordinal());
        showSideB = hint.matches(TriangleProperty.SideB.ordinal());
        showSideC = hint.matches(TriangleProperty.SideC.ordinal());

        showHeightA = hint.matches(TriangleProperty.HeightA.ordinal());
        showHeightB = hint.matches(TriangleProperty.HeightB.ordinal());
        showHeightC = hint.matches(TriangleProperty.HeightC.ordinal());

        showAlpha = hint.matches(TriangleProperty.Alpha.ordinal());
        showBeta  = hint.matches(TriangleProperty.Beta.ordinal());
        showGamma = hint.matches(TriangleProperty.Gamma.ordinal());


        // Compound assignment casts back to int and truncates, e.g. density 1.5 gives 75 and 2.625
        // gives 131.
        apexOffset *= density;

        // Allocated once here and refilled by onSizeChanged and drawTriangle.
        bounds = new Rect();
        arcBounds = new RectF();
    }

    /**
     * Draws in a fixed order so later strokes lie on top: outline and shade, angle wedges,
     * altitudes with right-angle marks, side and height labels, focus highlight, Greek letters,
     * then the shade again. Each call allocates new Path objects for the altitudes and labels.
     */
    private void drawTriangle(Canvas canvas) {
        MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, sideLeft / baseWidth);
        canvas.drawPath(trianglePath, textPaint);
        canvas.drawPath(shadePath, edgePaint);
        canvas.drawPath(shadePath, fillPaint);

        // Gamma wedge at bottom-left, radius 2·markSize. Android measures angles clockwise with y
        // pointing down, so starting at 360-angleLeft and sweeping angleLeft ends at 0°, along the
        // base.
        if (showGamma) {
            arcBounds.set(bounds.left - markSize * 2.0f, bounds.bottom - markSize * 2.0f, bounds.left + markSize * 2.0f, bounds.bottom + markSize * 2.0f);
            canvas.drawArc(arcBounds, 360f - angleLeft, angleLeft, true, markerPaint);
        }

        // Beta wedge at bottom-right: it starts at 180°, pointing left along the base, and sweeps
        // angleRight clockwise, which on screen turns up to the right side.
        if (showBeta) {
            arcBounds.set(bounds.right - markSize * 2.0f, bounds.bottom - markSize * 2.0f, bounds.right + markSize * 2.0f, bounds.bottom + markSize * 2.0f);
            canvas.drawArc(arcBounds, 2 * 90f, angleRight, true, markerPaint);
        }

        // Alpha wedge at the apex: the right side leaves the apex at angleRight below horizontal,
        // and sweeping angleTop ends at 180-angleLeft, the direction of the left side.
        if (showAlpha) {
            arcBounds.set(bounds.left + apexOffset - markSize * 2.0f, bounds.top - markSize * 2.0f, bounds.left + apexOffset + markSize * 2.0f, bounds.top + markSize * 2.0f);
            canvas.drawArc(arcBounds, angleRight, angleTop, true, markerPaint);
        }

        /*
         * Altitude
         */
        Path heightAPath = new Path();
        // h₁ drops straight from the apex to the base, so its length equals height.
        heightAPath.moveTo(bounds.left + apexOffset, bounds.bottom);
        heightAPath.lineTo(bounds.left + apexOffset, bounds.top);

        canvas.drawPath(heightAPath, textPaint);

        //  right-angle mark
        arcBounds.set(bounds.left + apexOffset - markSize / 2.0f, bounds.bottom - markSize / 2.0f,
                bounds.left + apexOffset + markSize / 2.0f, bounds.bottom + markSize / 2.0f);
        // Quarter arc from 270° to 360°, radius markSize/2, fills the upper-right corner between
        // h₁ and the base; the dot sits inside it.
        canvas.drawArc(arcBounds, 270f, 90f, true, textPaint);
        //  dot
        canvas.drawPoint(bounds.left + apexOffset + markSize / 8.0f, bounds.bottom - markSize / 8.0f, textPaint);

        //  right-angle mark
        arcBounds.set(pointOne.x - markSize / 2.0f, pointOne.y - markSize / 2.0f,
                pointOne.x + markSize / 2.0f, pointOne.y + markSize / 2.0f);
        // At pointOne the arc starts along the right side towards the bottom-right vertex
        // (angleRight) and turns 90° onto h₃.
        canvas.drawArc(arcBounds, angleRight + 0f, 90f, true, textPaint);
        canvas.drawPoint(pointOne.x, pointOne.y + markSize / 4.0f, textPaint);

        arcBounds.set(pointTwo.x - markSize / 2.0f, pointTwo.y - markSize / 2.0f, pointTwo.x + markSize / 2.0f, pointTwo.y + markSize / 2.0f);
        // At pointTwo the arc starts along h₂ towards the bottom-right vertex (90-angleLeft) and
        // sweeps to 180-angleLeft, down the left side.
        canvas.drawArc(arcBounds, 90f - angleLeft, 90f, true, textPaint);
        canvas.drawPoint(pointTwo.x + markSize / 8.0f, pointTwo.y + markSize / 4.0f, textPaint);

        // h₃, from the bottom-left vertex to pointOne, is exactly heightFromBase long.
        Path heightCPath = new Path();
        heightCPath.moveTo(bounds.left, bounds.bottom);
        heightCPath.lineTo(pointOne.x, pointOne.y);
        canvas.drawPath(heightCPath, textPaint);

        // h₂ runs from pointTwo to the bottom-right vertex and is altitude long.
        Path heightBPath = new Path();
        heightBPath.moveTo(pointTwo.x, pointTwo.y);
        heightBPath.lineTo(bounds.right, bounds.bottom);
        canvas.drawPath(heightBPath, textPaint);



        // The first branch writes into this instance; later branches replace it, so each label
        // follows only its own segment.
        Path sidePath = new Path();

        // For the two height-A types the base is split at the foot of h₁: x goes on the part right
        // of the foot, a-x on the part left of it; otherwise a spans the whole base. All side
        // labels sit 5dp off their path.
        if (showSideA && type3 == ProblemType.TriangleByHeightASideCAndBeta) {
            sidePath.moveTo(bounds.left + apexOffset, bounds.bottom);
            sidePath.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("x", sidePath, 0f, -5f * density, outlinePaint);
        } else if (showSideA && type3 == ProblemType.TriangleByHeightASideBAndGamma) {
            sidePath.moveTo(bounds.left, bounds.bottom);
            sidePath.lineTo(bounds.left + apexOffset, bounds.bottom);
            canvas.drawTextOnPath("a-x", sidePath, 0f, -5f * density, outlinePaint);
        } else if (showSideA) {
            sidePath.moveTo(bounds.left, bounds.bottom);
            sidePath.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("a", sidePath, 0f, -5f * density, outlinePaint);
        }

        // Side b lies along the left side, split at pointTwo: x on the lower part for
        // HeightBSideAAndGamma, b-x on the upper part for HeightBSideCAndAlpha.
        if (showSideB && type3 == ProblemType.TriangleByHeightBSideAAndGamma) {
            sidePath = new Path();
            sidePath.moveTo(bounds.left, bounds.bottom);
            sidePath.lineTo(pointTwo.x, pointTwo.y);
            canvas.drawTextOnPath("x", sidePath, 0f, -5f * density, outlinePaint);
        } else if (showSideB && type3 == ProblemType.TriangleByHeightBSideCAndAlpha) {
            sidePath = new Path();
            sidePath.moveTo(pointTwo.x, pointTwo.y);
            sidePath.lineTo(bounds.left + apexOffset, bounds.top);
            canvas.drawTextOnPath("b-x", sidePath, 0f, -5f * density, outlinePaint);
        } else if (showSideB) {
            sidePath = new Path();
            sidePath.moveTo(bounds.left, bounds.bottom);
            sidePath.lineTo(bounds.left + apexOffset, bounds.top);
            canvas.drawTextOnPath("b", sidePath, 0f, -5f * density, outlinePaint);
        }

        // Side c lies along the right side, split at pointOne: x on the part next to the apex, c-x
        // on the part next to the bottom-right vertex.
        if (showSideC && type3 == ProblemType.TriangleByHeightCSideBAndAlpha) {
            sidePath = new Path();
            sidePath.moveTo(bounds.left + apexOffset, bounds.top);
            sidePath.lineTo(pointOne.x, pointOne.y);
            canvas.drawTextOnPath("x", sidePath, 0f, -5f * density, outlinePaint);
        } else if (showSideC && type3 == ProblemType.TriangleByHeightCSideAAndBeta) {
            sidePath = new Path();
            sidePath.moveTo(pointOne.x, pointOne.y);
            sidePath.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("c-x", sidePath, 0f, -5f * density, outlinePaint);
        } else if (showSideC) {
            sidePath = new Path();
            sidePath.moveTo(bounds.left + apexOffset, bounds.top);
            sidePath.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("c", sidePath, 0f, -5f * density, outlinePaint);
        }

        // Height labels ride on the altitude paths built above, 7dp off the line.
        if (showHeightA) {
            canvas.drawTextOnPath("h₁", heightAPath, 0f, -7f * density, outlinePaint);
        }

        if (showHeightB) {
            canvas.drawTextOnPath("h₂", heightBPath, 0f, -7f * density, outlinePaint);
        }

        if (showHeightC) {
            // The label starts a quarter of the way along h₃, because heightCPath is exactly
            // heightFromBase long.
            canvas.drawTextOnPath("h₃", heightCPath, heightFromBase / 4.0f, -7f * density, outlinePaint);
        }

        // A focused angle refills its wedge with fillPaint, using the same geometry as its marker.
        if (focusVariable == TriangleProperty.Beta) {
            arcBounds.set(bounds.right - markSize * 2.0f, bounds.bottom - markSize * 2.0f, bounds.right + markSize * 2.0f, bounds.bottom + markSize * 2.0f);
            canvas.drawArc(arcBounds, 2 * 90f, angleRight, true, fillPaint);
        } else if (focusVariable == TriangleProperty.Alpha) {
            arcBounds.set(bounds.left + apexOffset - markSize * 2.0f, bounds.top - markSize * 2.0f, bounds.left + apexOffset + markSize * 2.0f, bounds.top + markSize * 2.0f);
            canvas.drawArc(arcBounds, angleRight, angleTop, true, fillPaint);
        } else if (focusVariable == TriangleProperty.Gamma) {
            arcBounds.set(bounds.left - markSize * 2.0f, bounds.bottom - markSize * 2.0f, bounds.left + markSize * 2.0f, bounds.bottom + markSize * 2.0f);
            canvas.drawArc(arcBounds, 360f - angleLeft, angleLeft, true, fillPaint);
        }

        // Perimeter and Area highlight the whole triangle.
        if (focusVariable == TriangleProperty.Perimeter || focusVariable == TriangleProperty.Area) {
            canvas.drawPath(trianglePath, fillPaint);
        }

        // Greek letters sit beside their vertices, with offsets in labelSize fractions and dp.
        if (showAlpha) {
            canvas.drawText("α", bounds.left + apexOffset + labelSize / 4.0f, bounds.top + labelSize, linePaint);
        }

        if (showBeta) {
            canvas.drawText("β", bounds.right - labelSize / 2.0f - 5.0f * density, bounds.bottom - labelSize / 8.0f, linePaint);
        }

        if (showGamma) {
            canvas.drawText("γ", bounds.left + labelSize - 5.0f * density, bounds.bottom - labelSize / 2.0f, linePaint);
        }

        // Clears the last label path; the next draw builds fresh ones.
        sidePath.reset();

        // The shade is painted once more, over labels and highlights.
        canvas.drawPath(shadePath, fillPaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent draws first, so the triangle appears above it.
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();
        // The figure is fitted inside the largest centred square.
        int minSize = Math.min(viewWidth, viewHeight);

        // 20dp and 30dp in pixels, e.g. 60 and 90 at density 3.
        markSize = 20f * density;
        int orientation = ChartPaints.scale(30);
        labelSize = 30f * density;

        // Centred square, inset by size on every edge, then widened by orientation on the left and
        // right. For example, a 1000×800 view with size 40 and orientation 60 gives left 80, top
        // 40, right 920, bottom 760.
        bounds.set((viewWidth - minSize) / 2 + size - orientation,
                (viewHeight - minSize) / 2 + size,
                (viewWidth - minSize) / 2 + minSize - size + orientation,
                (viewHeight - minSize) / 2 + minSize - size);

        // Initial oval around the bottom-left vertex; drawTriangle resets it before each arc.
        arcBounds.set(bounds.left - markSize / 2.0f, bounds.bottom - markSize / 2.0f,
                bounds.left + markSize / 2.0f, bounds.bottom + markSize / 2.0f);

        baseWidth = bounds.right - bounds.left;
        height = bounds.bottom - bounds.top;

        // Pythagoras on the apex offset and height: with apexOffset 150, height 200 and baseWidth
        // 300, both sides come to 250.
        sideLeft = (float) Math.sqrt(apexOffset * apexOffset + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        sideRight = (float) Math.sqrt((baseWidth - apexOffset) * (baseWidth - apexOffset) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));

        // Each base angle is the arcsine of height over its side, in degrees, as the 180 below
        // requires. The example gives about 53.13° for both and 73.74° at the apex. Arcsine never
        // exceeds 90°, so this holds only while the apex lies above the base.
        angleLeft = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / sideLeft);
        angleRight = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / sideRight);
        angleTop = 180f - angleRight - angleLeft;

        // Twice the triangle's area, base times height; 60000 in the example.
        float area = 2.0f * (baseWidth * height / 2.0f);

        // Each altitude is twice the area over the side it meets: 60000/250 = 240 for both in the
        // example.
        altitude = area / sideLeft;
        heightFromBase = area / sideRight;

        /*
         * Heights
         */

        float projection = (float) Math.sqrt(sideLeft * sideLeft - heightFromBase * heightFromBase);

        // projection is the distance from the apex to the foot of h₃, in a right triangle with
        // hypotenuse sideLeft. The remainder reaches the bottom-right vertex: sqrt(250²−240²) =
        // 70, and 250−70 = 180.
        float baseSegment = sideRight - projection;

        // The sine and cosine results for baseSegment at angleRight are used as rise and run from
        // the bottom-right vertex. In the example 180 gives 144 up and 108 left.
        double pointOneY = Formulas.applyFunction(FractionExpression.fromFloat(baseSegment), FractionExpression.fromFloat(angleRight), TrigFunction.TrigKind.Sin).getValue();
        double pointOneX = Formulas.applyFunction(FractionExpression.fromFloat(baseSegment), FractionExpression.fromFloat(angleRight), TrigFunction.TrigKind.Cos).getValue();
        pointOne = new PointF((float) (bounds.right - pointOneX), (float) (bounds.bottom - pointOneY));

        // Mirrored construction: distance from the apex to the foot of h₂ on the left side, then
        // the part left over from the bottom-left vertex.
        projection = (float) Math.sqrt(sideRight * sideRight - altitude * altitude);

        baseSegment = sideLeft - projection;

        // pointTwo steps right and up from the bottom-left vertex along the left side, at
        // angleLeft.
        double pointTwoY = Formulas.applyFunction(FractionExpression.fromFloat(baseSegment), FractionExpression.fromFloat(angleLeft), TrigFunction.TrigKind.Sin).getValue();
        double pointTwoX = Formulas.applyFunction(FractionExpression.fromFloat(baseSegment), FractionExpression.fromFloat(angleLeft), TrigFunction.TrigKind.Cos).getValue();
        pointTwo = new PointF((float) (bounds.left + pointTwoX), (float) (bounds.bottom - pointTwoY));

        trianglePath = new Path();
        trianglePath.moveTo(bounds.left + apexOffset, bounds.top);
        trianglePath.lineTo(bounds.right, bounds.bottom);
        trianglePath.lineTo(bounds.left, bounds.bottom);
        trianglePath.close();

        /* For value fill */
        if (type3 == ProblemType.TriangleByHeightASideBAndGamma) {
            // Each height type shades one of the two pieces its altitude cuts off; here it is the
            // piece left of h₁.
            shadePath = new Path();
            shadePath.moveTo(bounds.left, bounds.bottom);
            shadePath.lineTo(bounds.left + apexOffset, bounds.top);
            shadePath.lineTo(bounds.left + apexOffset, bounds.bottom);
            shadePath.close();
        }

        if (type3 == ProblemType.TriangleByHeightASideCAndBeta) {
            // Piece right of h₁.
            shadePath = new Path();
            shadePath.moveTo(bounds.left + apexOffset, bounds.top);
            shadePath.lineTo(bounds.right, bounds.bottom);
            shadePath.lineTo(bounds.left + apexOffset, bounds.bottom);
            shadePath.close();
        }

        if (type3 == ProblemType.TriangleByHeightBSideAAndGamma) {
            // Piece below h₂, holding both base vertices.
            shadePath = new Path();
            shadePath.moveTo(bounds.left, bounds.bottom);
            shadePath.lineTo(pointTwo.x, pointTwo.y);
            shadePath.lineTo(bounds.right, bounds.bottom);
            shadePath.close();
        }

        if (type3 == ProblemType.TriangleByHeightBSideCAndAlpha) {
            // Piece above h₂, holding the apex.
            shadePath = new Path();
            shadePath.moveTo(pointTwo.x, pointTwo.y);
            shadePath.lineTo(bounds.left + apexOffset, bounds.top);
            shadePath.lineTo(bounds.right, bounds.bottom);
            shadePath.close();
        }

        if (type3 == ProblemType.TriangleByHeightCSideAAndBeta) {
            // Piece of h₃'s split that holds the bottom-right vertex.
            shadePath = new Path();
            shadePath.moveTo(bounds.left, bounds.bottom);
            shadePath.lineTo(pointOne.x, pointOne.y);
            shadePath.lineTo(bounds.right, bounds.bottom);
            shadePath.close();
        }

        if (type3 == ProblemType.TriangleByHeightCSideBAndAlpha) {
            // Piece of h₃'s split that holds the apex.
            shadePath = new Path();
            shadePath.moveTo(bounds.left, bounds.bottom);
            shadePath.lineTo(pointOne.x, pointOne.y);
            shadePath.lineTo(bounds.left + apexOffset, bounds.top);
            shadePath.close();
        }
    }

    @Override
    public void setFocusVariableType(int variableId) {
        // Looks up TriangleProperty by ordinal, so an out-of-range id throws; invalidate schedules
        // onDraw to show the new highlight.
        focusVariable = TriangleProperty.values()[variableId];
        invalidate();
    }
}
