/*
 * Draws a labelled isosceles trapezoid for one problem type, with an optional highlighted inner
 * triangle and angle wedges. The constructor reads the problem type and the per-element visibility
 * flags from the hint. onSizeChanged lays out the four corners from the view size and builds the
 * outline, label and highlight paths into shared fields. drawDiagram, called from onDraw, paints
 * those fields, so it relies on onSizeChanged having run first.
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

import math.MathUtils;
import math.FractionExpression;
import math.Formulas;
import math.TrigFunction;

import app.triangle2.ProblemType;
import app.triangle2.QuadrilateralProperty;

import app.math.units.Hint;

public class TriangleDiagramView extends DiagramView {

    /**
     * Pixels per density-independent unit; it scales the label offsets and the marker radii.
     */
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;
    private Path outlinePath;
    private Path innerPath;
    private int width;
    private int height;
    private int side;
    private int smallRadius;
    private int largeRadius;
    private int offset;
    private int labelWidth;
    /**
     * Trapezoid corners once laid out: apex is top-left, leftPoint top-right, rightPoint
     * bottom-right and originPoint bottom-left.
     */
    private Point apex;
    private int radius;
    private int segmentLength;
    private Point leftPoint;
    private Point originPoint;
    private Point rightPoint;
    private double angle;
    private double baseDistance;
    /**
     * These paths only carry labels for drawTextOnPath. Their direction decides which way the text
     * runs, and so which side a negative vertical offset places it on.
     */
    private Path pathDtoB;
    private Path pathBtoC;
    private Path pathDtoE;
    private Path pathBtoD;
    private Path pathCtoB;
    private Path pathDtoC;
    private Path pathBtoE;
    private Path pathDtoB2;
    private Path pathCtoE2;
    private Path pathCtoE;
    private QuadrilateralProperty focusVariable;
    /**
     * Picks label wording and which inner triangle, if any, gets highlighted.
     */
    private final ProblemType shapeType;
    /**
     * Horizontal run of the right leg (rightPoint.x minus leftPoint.x). It stays 0 until the end
     * of onSizeChanged and feeds the beta angle.
     */
    private int topWidth;
    private int radiusCopy;
    private int halfBase;
    /**
     * Each flag says whether the hint asks for that element's label or angle wedge.
     */
    boolean sideAShown, sideBShown, sideCShown, sideDShown;
    boolean diagonal1Shown;
    boolean diagonal2Shown;
    boolean heightShown;
    boolean segmentXShown, segmentYShown;
    boolean alphaShown, betaShown;
    private int unusedOffset;
    private int defaultSize = 6;
    protected Rect bounds;
    protected RectF arcBounds;

    public TriangleDiagramView(Context context, Hint hint) {
        super(context, hint);

        halfBase = ChartPaints.scale(40);
        apex = new Point();
        leftPoint = new Point();
        originPoint = new Point();
        rightPoint = new Point();

        // The hint id is used as a ProblemType ordinal, so an id outside the enum throws
        // ArrayIndexOutOfBoundsException.
        shapeType = ProblemType.values()[hint.getId()];
        sideAShown = hint.matches(QuadrilateralProperty.SideA.ordinal());
        sideBShown = hint.matches(QuadrilateralProperty.SideB.ordinal());
        sideCShown = hint.matches(QuadrilateralProperty.SideC.ordinal());
        sideDShown = hint.matches(QuadrilateralProperty.SideD.ordinal());
        segmentXShown = hint.matches(QuadrilateralProperty.SegmentX.ordinal());
        segmentYShown = hint.matches(QuadrilateralProperty.SegmentY.ordinal());
        heightShown = hint.matches(QuadrilateralProperty.Height.ordinal());
        diagonal1Shown = hint.matches(QuadrilateralProperty.Diagonal1.ordinal());
        diagonal2Shown = hint.matches(QuadrilateralProperty.Diagonal2.ordinal());
        alphaShown = hint.matches(QuadrilateralProperty.Alpha.ordinal());
        betaShown = hint.matches(QuadrilateralProperty.Beta.ordinal());
        bounds = new Rect();
        arcBounds = new RectF();
    }

    private void drawDiagram(Canvas canvas) {

        // Right-angle marker at the foot of the height under apex. drawArc measures degrees
        // clockwise from 3 o'clock, so starting at 270 (up) and sweeping 90 ends at 0 (right),
        // giving the quarter wedge between the height and the base.
        arcBounds.set(apex.x - smallRadius, originPoint.y - smallRadius, apex.x + smallRadius, originPoint.y + smallRadius);
        canvas.drawArc(arcBounds, 270, 90, true, textPaint);

        // Dot inside that quarter wedge, one third of the radius up and right of the foot.
        canvas.drawPoint(apex.x + smallRadius / 3, originPoint.y - smallRadius / 3, textPaint);

        canvas.drawPath(outlinePath, textPaint);
        // innerPath stays null for problem types without a highlighted triangle.
        if (innerPath != null) {
            canvas.drawPath(innerPath, edgePaint);
            canvas.drawPath(innerPath, fillPaint);
        }

        // Draws both diagonals and the vertical height dropped from leftPoint to the base.
        canvas.drawLine(originPoint.x, originPoint.y, leftPoint.x, leftPoint.y, textPaint);
        canvas.drawLine(apex.x, apex.y, rightPoint.x, rightPoint.y, textPaint);
        canvas.drawLine(leftPoint.x, leftPoint.y, leftPoint.x, rightPoint.y, textPaint);

        canvas.drawPath(pathBtoD, textPaint);
        // Base angle at rightPoint from the leg's rise over its run. For example, a rise of 350
        // over a run of 350 gives a tangent of 1.
        double angleBeta= MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, baseDistance / topWidth);
        if (sideCShown) {
            canvas.drawTextOnPath("c", pathDtoB, 0, -5 * density, outlinePaint);
        }
        // Side b goes on the base as "b+x" for this type; otherwise it goes on the top edge,
        // pushed below it by a positive offset.
        if (sideBShown && shapeType == ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideB) {
            canvas.drawTextOnPath("b+x", pathDtoE, 0, -5 * density, outlinePaint);
        } else if (sideBShown) {
            canvas.drawTextOnPath("b", pathBtoC, 0, 12 * density, outlinePaint);
        }

        if (sideDShown) {
            canvas.drawTextOnPath("d", pathCtoE, 0, -5 * density, outlinePaint);
        }
        // Side a goes on the base as "a-x" or plain "a", or as "x" on the left base segment,
        // depending on the type.
        if (sideAShown && shapeType == ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA) {
            canvas.drawTextOnPath("a-x", pathDtoE, 0, -5 * density, outlinePaint);
        } else if (sideAShown && shapeType == ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC) {
            canvas.drawTextOnPath("x", pathDtoB2, 0, -5 * density, outlinePaint);
        } else if (sideAShown) {
            canvas.drawTextOnPath("a", pathDtoE, 0, -5 * density, outlinePaint);
        }
        // For the two diagonal-and-height types, h is written on the height under leftPoint;
        // otherwise it goes on the height under apex.
        if (heightShown && (shapeType == ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA || shapeType == ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideB)) {
            canvas.drawTextOnPath("h", pathCtoB, 0, -5 * density, outlinePaint);
        } else if (heightShown) {
            canvas.drawTextOnPath("h", pathBtoD, 0, -5 * density, outlinePaint);
        }
        if (diagonal1Shown) {
            canvas.drawTextOnPath("d\u2081", pathDtoC, 0, -5 * density, outlinePaint);
        }

        if (diagonal2Shown) {
            canvas.drawTextOnPath("d\u2081", pathBtoE, 0, -5 * density, outlinePaint);
        }

        // For the SideB type, x is already part of the "b+x" base label.
        if (segmentXShown) {
            if (shapeType != ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideB) {
                canvas.drawTextOnPath("x", pathDtoB2, 5 * density, -5 * density, outlinePaint);
            }
        }
        // For this type the wedge marks the top-left interior angle. It starts at 0 (along the top
        // edge) and sweeps 180 minus the base angle clockwise, down to the left leg. If angle is
        // 60, the sweep is 120.
        if (alphaShown && shapeType == ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSidesBAndC) {
            arcBounds.set(apex.x - largeRadius, apex.y - largeRadius, apex.x + largeRadius, apex.y + largeRadius);

            canvas.drawArc(arcBounds, 0, 180 - (float) angle, true, markerPaint);
            canvas.drawText("180-\u03B1", apex.x + largeRadius / 4, apex.y + largeRadius / 2 + density * 5, linePaint);
        }
        else if (alphaShown) {
            // The wedge starts 'angle' degrees above the base and sweeps back to 0, covering the
            // angle between the left leg and the base.
            arcBounds.set(originPoint.x - largeRadius, originPoint.y - largeRadius, originPoint.x + largeRadius, originPoint.y + largeRadius);

            canvas.drawArc(arcBounds, 360 - (float) angle, (float) (angle), true, markerPaint);
            canvas.drawText("\u03B1", originPoint.x + largeRadius / 2, originPoint.y - largeRadius / 4, linePaint);
        }
        if (betaShown) {
            // Starts at 180 (pointing left along the base) and sweeps clockwise, upward, toward
            // the right leg.
            arcBounds.set(rightPoint.x - largeRadius, rightPoint.y - largeRadius, rightPoint.x + largeRadius, rightPoint.y + largeRadius);
            canvas.drawArc(arcBounds, 180, (float) (angleBeta), true, markerPaint);

            canvas.drawText("\u03B2", rightPoint.x - largeRadius / 2, rightPoint.y - largeRadius / 3, linePaint);
        }
        // Repainted after the wedges and labels, so the right-angle marker and the fill sit on top
        // of them.
        arcBounds.set(apex.x - smallRadius, originPoint.y - smallRadius, apex.x + smallRadius, originPoint.y + smallRadius);
        canvas.drawArc(arcBounds, 270, 90, true, textPaint);

        canvas.drawPoint(apex.x + smallRadius / 3, originPoint.y - smallRadius / 3, textPaint);

        if (innerPath != null) {
            canvas.drawPath(innerPath, fillPaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);


        width = getWidth();
        height = getHeight();
        // The layout fits a square of the shorter dimension, centred along the longer one.
        side = width < height ? width : height;
        // size comes from DiagramView and serves as the margin.
        offset = this.size;
        smallRadius = (int) (this.density * 10);
        largeRadius = (int) (this.density * 30);
        // The (width - side) / 2 terms cancel, leaving side - 2 * offset. With side 400 and offset
        // 20, that is 360.
        radius = (width - side) / 2 + side - offset - ((width - side) / 2 + offset);
        labelWidth = ChartPaints.scale(30);

        radiusCopy = radius;
        // Trapezoid height from a right triangle with hypotenuse radius and leg halfBase. If
        // halfBase were 80, sqrt(129600 - 6400) ≈ 350.998 truncates to 350. If radius is below
        // halfBase the square root is NaN, and the int cast gives 0.
        baseDistance = Math.sqrt((double) (radiusCopy * radiusCopy - halfBase * halfBase));
        segmentLength = (int) baseDistance;

        unusedOffset = 0;
        topWidth = 0;

        // Splits the unused vertical space equally above and below. With 360 and 350 this adds 5
        // to the margin.
        offset += (radius - segmentLength) / 2;

        // The top edge runs from apex to leftPoint at the same y. Continuing the example in a
        // 500x400 view, apex is (75,25), leftPoint is (425,25) and the bottom lies 350 lower.
        this.apex.set(offset + (width - side) / 2, offset + (height - side) / 2);
        this.leftPoint.set((width - side) / 2 + side - offset, (height - side) / 2 + offset);
        // The bottom corners extend past the top ones by 1.5 * halfBase + labelWidth / 2 on each
        // side, which keeps the trapezoid isosceles.
        this.rightPoint.set((width - side) / 2 + side - offset + halfBase + halfBase / 2 + labelWidth / 2, (height - side) / 2 + offset + segmentLength);
        this.originPoint.set((width - side) / 2 + offset - halfBase / 2 - labelWidth / 2 - halfBase, (height - side) / 2 + offset + segmentLength);

        // Base angle at originPoint from the height over the left leg's horizontal run. It is used
        // as degrees by drawArc and by the 90 - angle complement.
        angle = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, baseDistance / (apex.x - originPoint.x));
        FractionExpression angleValue = FractionExpression.fromDouble(angle);
        FractionExpression complementValue = FractionExpression.fromDouble((double) 90 - angle);
        double cVal = Formulas.applyFunction(new FractionExpression(radiusCopy), angleValue, TrigFunction.TrigKind.Cos).getValue();
        double dVal = Formulas.applyFunction(new FractionExpression((long) cVal), complementValue, TrigFunction.TrigKind.Cos).getValue();
        double eVal = Formulas.applyFunction(new FractionExpression((long) cVal), complementValue, TrigFunction.TrigKind.Sin).getValue();

        int jx = leftPoint.x;
        int jy = leftPoint.y;

        outlinePath = new Path();
        outlinePath.moveTo(apex.x, apex.y);
        outlinePath.lineTo(leftPoint.x, leftPoint.y);
        outlinePath.lineTo(rightPoint.x, rightPoint.y);
        outlinePath.lineTo(originPoint.x, originPoint.y);


        pathDtoB = new Path();
        pathDtoB.moveTo(originPoint.x, originPoint.y);
        pathDtoB.lineTo(apex.x, apex.y);

        pathBtoC = new Path();
        pathBtoC.moveTo(apex.x, apex.y);
        pathBtoC.lineTo(leftPoint.x, apex.y);

        pathCtoE = new Path();
        pathCtoE.moveTo(leftPoint.x, apex.y);
        pathCtoE.lineTo(rightPoint.x, rightPoint.y);


        pathDtoE = new Path();
        pathDtoE.moveTo(originPoint.x, originPoint.y);
        pathDtoE.lineTo(rightPoint.x, rightPoint.y);

        pathBtoD = new Path();
        pathBtoD.moveTo(apex.x, originPoint.y);
        pathBtoD.lineTo(apex.x, apex.y);

        pathCtoB = new Path();
        pathCtoB.moveTo(leftPoint.x, originPoint.y);
        pathCtoB.lineTo(leftPoint.x, apex.y);

        pathDtoC = new Path();
        // Starts at the midpoint of the originPoint-to-leftPoint diagonal, so the d₁ label sits on
        // its upper half.
        pathDtoC.moveTo(originPoint.x + (leftPoint.x - originPoint.x) / 2, originPoint.y - segmentLength / 2);
        pathDtoC.lineTo(leftPoint.x, leftPoint.y);

        pathBtoE = new Path();
        pathBtoE.moveTo(apex.x, apex.y);
        // Ends at the midpoint of the apex-to-rightPoint diagonal.
        pathBtoE.lineTo(apex.x + (rightPoint.x - apex.x) / 2, apex.y + segmentLength / 2);

        pathDtoB2 = new Path();
        // Base segment from originPoint to the foot of the height under apex; it carries the x
        // label.
        pathDtoB2.moveTo(originPoint.x, originPoint.y);
        pathDtoB2.lineTo(apex.x, originPoint.y);

        pathCtoE2 = new Path();
        pathCtoE2.moveTo(leftPoint.x, originPoint.y);
        pathCtoE2.lineTo(rightPoint.x, originPoint.y);

        // Closing adds the top-left leg from originPoint back to apex.
        outlinePath.close();

        topWidth = rightPoint.x - leftPoint.x;


        // Diagonal, right leg and base.
        if (shapeType == ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSides) {
            innerPath = new Path();
            innerPath.moveTo(originPoint.x, originPoint.y);
            innerPath.lineTo(leftPoint.x, leftPoint.y);
            innerPath.lineTo(rightPoint.x, rightPoint.y);
            innerPath.close();
        } else if (shapeType == ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA || shapeType == ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideB) {
            innerPath = new Path();
            innerPath.moveTo(originPoint.x, originPoint.y);
            innerPath.lineTo(leftPoint.x, leftPoint.y);
            innerPath.lineTo(leftPoint.x, rightPoint.y);
            innerPath.close();
        } else if (shapeType == ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC) {
            innerPath = new Path();
            innerPath.moveTo(apex.x, apex.y);
            innerPath.lineTo(apex.x, originPoint.y);
            innerPath.lineTo(originPoint.x, originPoint.y);
            innerPath.close();
        } else if (shapeType == ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSidesBAndC) {
            innerPath = new Path();
            innerPath.moveTo(originPoint.x, originPoint.y);
            innerPath.lineTo(leftPoint.x, leftPoint.y);
            innerPath.lineTo(apex.x, apex.y);
            innerPath.close();
        }
    }

    @Override
    public void setFocusVariableType(int focusableVariableType) {
        // The argument is used as a QuadrilateralProperty ordinal, and invalidate schedules a
        // redraw.
        focusVariable = QuadrilateralProperty.values()[focusableVariableType];
        this.invalidate();
    }
}
