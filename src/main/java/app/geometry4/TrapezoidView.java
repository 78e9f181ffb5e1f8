/*
 * Draws a right trapezoid with both diagonals, a height dropped from the top-right corner, and
 * labels for the quantities a problem uses. The constructor turns the Hint into a ProblemType and
 * one flag per QuadrilateralProperty it matches. onSizeChanged computes the four vertices from the
 * view size and builds every label path, plus an optional highlighted triangle. onDraw passes the
 * canvas to drawFigure, which reads those paths and flags, so onSizeChanged must have run before
 * the first draw because the paths start out null. setFocusVariableType records a property and
 * requests a redraw.
 */
package app.geometry4;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import app.math.units.Hint;

import math.FractionExpression;
import math.Formulas;
import math.MathUtils;
import math.TrigFunction;

import app.triangle2.ProblemType;
import app.triangle2.QuadrilateralProperty;

public class TrapezoidView extends DiagramView {

    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed in. density converts the dp offsets used for labels and arc radii into
     * pixels.
     */
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;

    private RectF arcBounds;

    /**
     * Vertices in pixels: topVertex is top-left and baseVertex bottom-left, and they share one x
     * so the left side is vertical. sideVertex is top-right and cornerVertex bottom-right.
     */
    private Point topVertex;
    private Point baseVertex;
    private Point cornerVertex;
    private Point sideVertex;

    private Path outline;
    private Path extraPath;

    private int top;
    private int width;
    private int height;
    private int hypotenuse;
    private int arcRadius;
    private int betaRadius;
    private int offsetX;
    private int diagonal;
    private int size2;
    private int legOffset;
    private int gap;
    private int altitudeInt;
    private int margin = 6;

    private Path heightPath;
    private Path sidePathC;
    private Path sidePathB;
    private Path sidePathD;
    private Path basePath;
    private Path diagonal2Path;
    private Path diagonal1Path;
    private Path segmentXPath;
    private Path segmentYPath;
    private Path sideCPath;

    /**
     * Vertical distance between the parallel sides; altitudeInt holds its truncated value for
     * pixel coordinates.
     */
    private double altitude;
    private double angle;

    /**
     * Horizontal run of the slanted right leg, set at the end of onSizeChanged. It is zero until
     * the first layout.
     */
    private int segmentWidth;

    private QuadrilateralProperty focusVariable;

    private final ProblemType type2;
    private final boolean hasHeight;

    boolean hasSideA;
    boolean hasSideB;
    boolean hasSideC;
    boolean hasSideD;
    boolean hasSegmentX;
    boolean hasSegmentY;
    boolean hasAlpha;
    boolean hasBeta;
    boolean hasDiagonal1;
    boolean hasDiagonal2;

    public TrapezoidView(Context context, Hint hint) {
        super(context, hint);
        bounds = new Rect();
        arcBounds = new RectF();
        topVertex = new Point();
        sideVertex = new Point();
        baseVertex = new Point();
        cornerVertex = new Point();
        legOffset = ChartPaints.scale(40);
        // Indexes ProblemType.values() by the hint id, so an id outside the enum range throws
        // ArrayIndexOutOfBoundsException during construction.
        type2 = ProblemType.values()[hint.getId()];
        // Each flag decides in drawFigure whether its label, or the beta arc, is drawn.
        hasSideA = hint.matches(QuadrilateralProperty.SideA.ordinal());
        hasSideB = hint.matches(QuadrilateralProperty.SideB.ordinal());
        hasSideC = hint.matches(QuadrilateralProperty.SideC.ordinal());
        hasSideD = hint.matches(QuadrilateralProperty.SideD.ordinal());
        hasSegmentX = hint.matches(QuadrilateralProperty.SegmentX.ordinal());
        hasSegmentY = hint.matches(QuadrilateralProperty.SegmentY.ordinal());
        hasHeight = hint.matches(QuadrilateralProperty.Height.ordinal());
        hasDiagonal1 = hint.matches(QuadrilateralProperty.Diagonal1.ordinal());
        hasDiagonal2 = hint.matches(QuadrilateralProperty.Diagonal2.ordinal());
        hasAlpha = hint.matches(QuadrilateralProperty.Alpha.ordinal());
        hasBeta = hint.matches(QuadrilateralProperty.Beta.ordinal());
    }

    private void drawFigure(Canvas canvas) {
        // Right-angle marker at the foot of the height
        arcBounds.set(topVertex.x - arcRadius, baseVertex.y - arcRadius, topVertex.x + arcRadius, baseVertex.y + arcRadius);
        // The pie starts at 270° (straight up) and sweeps 90° clockwise to 0° (along the base),
        // filling the corner at baseVertex. The dot sits a third of the radius inside it.
        canvas.drawArc(arcBounds, 270, 90, true, textPaint);
        canvas.drawPoint(topVertex.x + arcRadius / 3, baseVertex.y - arcRadius / 3, textPaint);

        // extraPath is stroked and then filled only when the problem type highlights a triangle.
        canvas.drawPath(outline, textPaint);
        if (extraPath != null) {
            canvas.drawPath(extraPath, edgePaint);
            canvas.drawPath(extraPath, fillPaint);
        }
        // These are the two diagonals, then the right-hand height from sideVertex down to the base
        // line.
        canvas.drawLine(baseVertex.x, baseVertex.y, sideVertex.x, sideVertex.y, textPaint);
        canvas.drawLine(topVertex.x, topVertex.y, cornerVertex.x, cornerVertex.y, textPaint);
        canvas.drawLine(sideVertex.x, sideVertex.y, sideVertex.x, cornerVertex.y, textPaint);
        canvas.drawPath(heightPath, textPaint);

        // Gives the angle at cornerVertex between the base and the slanted leg, from tan =
        // altitude / horizontal run. It shadows the field of the same name and becomes the drawArc
        // sweep below, which Canvas reads in degrees.
        double angle = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, altitude / segmentWidth);

        // In the two Diagonal1-and-height types, side c is written on the right-hand height line
        // instead of the left side.
        if (hasSideC && (type2 == ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA || type2 == ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideB)) {
            canvas.drawTextOnPath("c", sideCPath, 0, -5 * density, outlinePaint);
        } else if (hasSideC) {
            canvas.drawTextOnPath("c", sidePathC, 0, -5 * density, outlinePaint);
        }
        // Some types put a combined label such as "b+y", "a-y" or "a-x" on the base. Otherwise b
        // goes along the top edge, offset 12dp below it rather than above.
        if (hasSideB && type2 == ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideB) {
            canvas.drawTextOnPath("b", basePath, 0, -5 * density, outlinePaint);
        } else if (hasSideB && type2 == ProblemType.RightTrapezoidRightTriangleDiagonal2AndHeightAndSideB) {
            canvas.drawTextOnPath("b+y", basePath, 0, -5 * density, outlinePaint);
        } else if (hasSideB) {
            canvas.drawTextOnPath("b", sidePathB, 0, 12 * density, outlinePaint);
        }
        if (hasSideD) {
            canvas.drawTextOnPath("d", sidePathD, 0, -5 * density, outlinePaint);
        }
        // A known height is labelled "c" on the right-hand height line.
        if (hasHeight) {
            canvas.drawTextOnPath("c", sideCPath, 0, -5 * density, outlinePaint);
        }
        if (hasSideA && type2 == ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA) {
            canvas.drawTextOnPath("a-y", basePath, 0, -5 * density, outlinePaint);
        } else if (hasSideA && type2 == ProblemType.RightTrapezoidRightTriangleDiagonal2AndHeightAndSideA) {
            canvas.drawTextOnPath("a-x", basePath, 0, -5 * density, outlinePaint);
        } else if (hasSideA && type2 == ProblemType.RightTrapezoidRightTriangleHeightAndSideD) {
            canvas.drawTextOnPath("y", segmentYPath, 0, -5 * density, outlinePaint);
        } else if (hasSideA) {
            canvas.drawTextOnPath("a", basePath, 0, -5 * density, outlinePaint);
        }
        // Diagonal labels follow half-diagonal paths, so the text sits on one half and clear of
        // the crossing point.
        if (hasDiagonal1) {
            canvas.drawTextOnPath("d\u2081", diagonal1Path, 0, -5 * density, outlinePaint);
        }
        if (hasDiagonal2) {
            canvas.drawTextOnPath("d\u2082", diagonal2Path, 0, -5 * density, outlinePaint);
        }
        // x is suppressed for Diagonal1AndHeightAndSideB and y for Diagonal2AndHeightAndSideB. The
        // opposite horizontal offsets keep the two labels apart.
        if (hasSegmentX && type2 != ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideB) {
            canvas.drawTextOnPath("x", segmentXPath, 5 * density, -5 * density, outlinePaint);
        }
        if (hasSegmentY && type2 != ProblemType.RightTrapezoidRightTriangleDiagonal2AndHeightAndSideB) {
            canvas.drawTextOnPath("y", segmentYPath, -13 * density, -5 * density, outlinePaint);
        }

        if (hasBeta) {
            // The arc starts at 180°, pointing left along the base from cornerVertex, and sweeps
            // clockwise by the computed angle up to the slanted leg.
            arcBounds.set(cornerVertex.x - betaRadius, cornerVertex.y - betaRadius, cornerVertex.x + betaRadius, cornerVertex.y + betaRadius);
            canvas.drawArc(arcBounds, 180, (float) angle, true, markerPaint);
            canvas.drawText("\u03b2", cornerVertex.x - betaRadius / 2, cornerVertex.y - betaRadius / 3, linePaint);
        }

        // Drawing the marker and the fill again last places them above every line and label drawn
        // since.
        arcBounds.set(topVertex.x - arcRadius, baseVertex.y - arcRadius, topVertex.x + arcRadius, baseVertex.y + arcRadius);
        canvas.drawArc(arcBounds, 270, 90, true, textPaint);
        canvas.drawPoint(topVertex.x + arcRadius / 3, baseVertex.y - arcRadius / 3, textPaint);
        if (extraPath != null) canvas.drawPath(extraPath, fillPaint);
    }

    protected Rect bounds;

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass paints first, so the figure lands on top of it.
        super.onDraw(canvas);
        drawFigure(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();

        // size2 is the side of the largest centred square. (width - size2) / 2 and (height -
        // size2) / 2 are its offsets, used in every vertex below.
        size2 = Math.min(width, height);

        top = size;
        arcRadius = (int) (10f * density);
        betaRadius = (int) (30f * density);
        // Reduces to size2 - 2 * size. Example: width 1000, height 800 and size 100 give size2 800
        // and hypotenuse 600.
        hypotenuse = (width - size2) / 2 + size2 - size - ((width - size2) / 2 + size);

        gap = ChartPaints.scale(30);
        diagonal = hypotenuse;
        // The altitude is the other leg of a right triangle with hypotenuse diagonal and
        // horizontal leg legOffset. With legOffset 40, sqrt(600² − 40²) = sqrt(358400) ≈ 598.7, so
        // altitudeInt is 598. If legOffset exceeds diagonal the root is NaN and the int cast
        // yields 0.
        altitudeInt = (int) (altitude = Math.sqrt(diagonal * diagonal - legOffset * legOffset));

        offsetX = 0;
        segmentWidth = 0;

        // Centres the figure vertically in the hypotenuse-tall box. In the example, top becomes
        // 100 + (600 − 598) / 2 = 101.
        top += (hypotenuse - altitudeInt) / 2;

        // The top edge spans top to size2 − top inside the square, widened by gap/2 at each end.
        // It is shifted right by legOffset/2 so the bottom edge, which reaches legOffset further
        // right, stays centred. Example with gap 30 and offsets 100 and 0: topVertex (206, 101),
        // sideVertex (834, 101), cornerVertex (874, 699), baseVertex (206, 699).
        topVertex.set((width - size2) / 2 + top + legOffset / 2 - gap / 2, (height - size2) / 2 + top);
        sideVertex.set((width - size2) / 2 + size2 - top + legOffset / 2 + gap / 2, (height - size2) / 2 + top);
        cornerVertex.set((width - size2) / 2 + size2 - top + legOffset + legOffset / 2 + gap / 2, (height - size2) / 2 + top + altitudeInt);
        baseVertex.set(topVertex.x, (height - size2) / 2 + top + altitudeInt);

        double trapezoidAngle = angle = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, altitude / (topVertex.x - baseVertex.x));
        FractionExpression angleYExpr = FractionExpression.fromDouble(trapezoidAngle);
        FractionExpression angleXExpr = FractionExpression.fromDouble(90 - trapezoidAngle);
        FractionExpression diagonalExpr = new FractionExpression(diagonal);
        double x = Formulas.applyFunction(diagonalExpr, angleYExpr, TrigFunction.TrigKind.Cos).getValue();
        long roundedX = (long) x;
        // The projections are evaluated but their results are not used
        Formulas.applyFunction(new FractionExpression(roundedX), angleXExpr, TrigFunction.TrigKind.Cos).getValue();
        Formulas.applyFunction(new FractionExpression(roundedX), angleXExpr, TrigFunction.TrigKind.Sin).getValue();

        // outline joins the vertices clockwise and is closed after the label paths are built.
        outline = new Path();
        outline.moveTo(topVertex.x, topVertex.y);
        outline.lineTo(sideVertex.x, sideVertex.y);
        outline.lineTo(cornerVertex.x, cornerVertex.y);
        outline.lineTo(baseVertex.x, baseVertex.y);


        // drawTextOnPath writes along each path's direction. The start and end points therefore
        // decide which way text runs and which side a negative vOffset lifts it to.
        sidePathC = new Path();
        sidePathC.moveTo(baseVertex.x, baseVertex.y);
        sidePathC.lineTo(topVertex.x, topVertex.y);

        sidePathB = new Path();
        sidePathB.moveTo(topVertex.x, topVertex.y);
        sidePathB.lineTo(sideVertex.x, topVertex.y);

        sidePathD = new Path();
        sidePathD.moveTo(sideVertex.x, topVertex.y);
        sidePathD.lineTo(cornerVertex.x, cornerVertex.y);

        basePath = new Path();
        basePath.moveTo(baseVertex.x, baseVertex.y);
        basePath.lineTo(cornerVertex.x, cornerVertex.y);

        // Retraces the left side, which is itself a height because that side is vertical.
        heightPath = new Path();
        heightPath.moveTo(topVertex.x, baseVertex.y);
        heightPath.lineTo(topVertex.x, topVertex.y);

        sideCPath = new Path();
        sideCPath.moveTo(sideVertex.x, baseVertex.y);
        sideCPath.lineTo(sideVertex.x, topVertex.y);

        // Covers the upper half of the baseVertex→sideVertex diagonal, from its midpoint to
        // sideVertex. diagonal2Path likewise covers the upper half of topVertex→cornerVertex.
        diagonal1Path = new Path();
        diagonal1Path.moveTo(baseVertex.x + (sideVertex.x - baseVertex.x) / 2, baseVertex.y - altitudeInt / 2);
        diagonal1Path.lineTo(sideVertex.x, sideVertex.y);

        diagonal2Path = new Path();
        diagonal2Path.moveTo(topVertex.x, topVertex.y);
        diagonal2Path.lineTo(topVertex.x + (cornerVertex.x - topVertex.x) / 2, topVertex.y + altitudeInt / 2);

        segmentXPath = new Path();
        segmentXPath.moveTo(baseVertex.x, baseVertex.y);
        segmentXPath.lineTo(topVertex.x, baseVertex.y);

        // Runs along the base from the foot of the right height to cornerVertex, under the slanted
        // leg.
        segmentYPath = new Path();
        segmentYPath.moveTo(sideVertex.x, baseVertex.y);
        segmentYPath.lineTo(cornerVertex.x, baseVertex.y);

        outline.close();

        segmentWidth = cornerVertex.x - sideVertex.x;

        // The highlighted triangle depends on type2, which is final, so each layout picks the same
        // branch. Other types leave extraPath null and drawFigure skips it. This branch draws the
        // triangle of diagonal 1, the slanted leg and the base.
        if (type2 == ProblemType.RightTrapezoidTriangleDiagonal1AndSides) {
            extraPath = new Path();
            extraPath.moveTo(baseVertex.x, baseVertex.y);
            extraPath.lineTo(sideVertex.x, sideVertex.y);
            extraPath.lineTo(cornerVertex.x, cornerVertex.y);
            extraPath.close();
        } else if (type2 == ProblemType.RightTrapezoidRightTriangleHeightAndSideD) {
            extraPath = new Path();
            extraPath.moveTo(sideVertex.x, sideVertex.y);
            extraPath.lineTo(cornerVertex.x, cornerVertex.y);
            extraPath.lineTo(sideVertex.x, cornerVertex.y);
            extraPath.close();
        } else if (type2 == ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA || type2 == ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideB) {
            extraPath = new Path();
            extraPath.moveTo(baseVertex.x, baseVertex.y);
            extraPath.lineTo(sideVertex.x, sideVertex.y);
            extraPath.lineTo(sideVertex.x, cornerVertex.y);
            extraPath.close();
        } else if (type2 == ProblemType.RightTrapezoidRightTriangleDiagonal2AndHeightAndSideA || type2 == ProblemType.RightTrapezoidRightTriangleDiagonal2AndHeightAndSideB) {
            extraPath = new Path();
            extraPath.moveTo(topVertex.x, topVertex.y);
            extraPath.lineTo(cornerVertex.x, cornerVertex.y);
            extraPath.lineTo(topVertex.x, cornerVertex.y);
            extraPath.close();
        }

    }

    @Override
    public void setFocusVariableType(int type) {
        // values()[type] throws for an index outside the enum. invalidate() schedules onDraw so
        // the view repaints.
        this.focusVariable = QuadrilateralProperty.values()[type];
        invalidate();
    }

}
