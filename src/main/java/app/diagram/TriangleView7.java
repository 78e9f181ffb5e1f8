/*
 * Draws an isosceles triangle diagram on an Android canvas. It shows corner angle wedges, the
 * altitude from the apex, a second altitude from the bottom-right corner onto the left side, and
 * letter labels for the sides and angles. onSizeChanged derives all the geometry from the view
 * size and stores it in fields: the drawing rectangle, side lengths, corner angles in degrees and
 * the feet of the altitudes. onDraw passes to drawDiagram, which reads that state and restrokes,
 * with thicker paints, whichever element matches the focused TriangleProperty.
 * setFocusVariableType chooses that property and requests a redraw.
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
import app.triangle2.DiagramModel;
import app.triangle2.TriangleProperty;
import math.FractionExpression;
import math.Formulas;
import math.MathUtils;
import math.TrigFunction;

public class TriangleView7 extends BaseShapeView {

    /**
     * Drawing rectangle: the base runs along its bottom edge and the apex sits on its top edge. It
     * is filled in by onSizeChanged.
     */
    protected Rect bounds;
    /**
     * markPaint and highlightPaint draw the focused element; the other paints draw the normal
     * diagram.
     */
    protected Paint strokePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint auxPaint = ChartPaints.createMediumStrokePaint();
    protected Paint markPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint21 = ChartPaints.createCenteredTextPaint();
    protected Paint highlightPaint = ChartPaints.createHighlightFillPaint();
    //angle
    float angleA;
    //angle
    float angleB;
    //angle , alpha, apex angle
    float apexAngle;
    //h
    float triangleHeight;
    //a
    float baseWidth;
    /**
     * Length of the left side, from the bottom-left corner to the apex.
     */
    float hypotenuse;
    //b
    float sideLength;
    /**
     * Length of the altitude from the bottom-right corner onto the left side, computed as twice
     * the area divided by hypotenuse.
     */
    float segment;
    /**
     * Length of the altitude from the bottom-left corner onto the right side, computed as twice
     * the area divided by sideLength.
     */
    float altitude;
    //radius of marker
    float markerRadius;
    float labelSize;
    /**
     * Foot of the altitude from the bottom-left corner on the right side.
     */
    PointF pointRight;
    /**
     * Midpoint of the left side; the median m₂ runs from here to the bottom-right corner.
     */
    PointF pointMid;
    /**
     * Foot of the altitude from the bottom-right corner on the left side, where the h₂ segment
     * ends and its right-angle mark is drawn.
     */
    PointF pointLeft;
    /**
     * Shared by every wedge, so each drawArc must follow its own set call.
     */
    protected RectF arcBounds;
    /**
     * Horizontal distance from bounds.left to the apex; onSizeChanged sets it to half the base
     * width, which makes the triangle isosceles.
     */
    private float offsetX = 0;
    /**
     * Null until setFocusVariableType runs; every == test in drawDiagram is then false, so only
     * the default h and h₂ labels appear.
     */
    private TriangleProperty variableType;
    int viewWidth;
    int viewHeight;
    /**
     * Scales dp values to pixels for radii and text offsets.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int gapSize = 6;

    /**
     * Only allocates bounds and arcBounds; the triangle argument is not stored, and pointLeft and
     * pointMid stay null until onSizeChanged runs.
     */
    public TriangleView7(Context context, DiagramModel triangle) {
        super(context);
        offsetX *= density;
        bounds = new Rect();
        arcBounds = new RectF();
    }

    /**
     * Draws in layers: fill and outline, then corner wedges, the apex altitude with its
     * right-angle mark, the h₂ altitude, emphasis for the focused property, and finally the
     * labels. It dereferences pointLeft and pointMid, so onSizeChanged must have run first.
     */
    private void drawDiagram(Canvas canvas) {
        // Points go apex, bottom-right, bottom-left; close() adds the left side.
        Path strokePath = new Path();
        strokePath.moveTo(bounds.left + offsetX, bounds.top);
        strokePath.lineTo(bounds.right, bounds.bottom);
        strokePath.lineTo(bounds.left, bounds.bottom);
        strokePath.close();

        MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, hypotenuse / baseWidth);

        // Fill goes first so the outline stays visible on top of it.
        canvas.drawPath(strokePath, fillPaint);
        canvas.drawPath(strokePath, strokePaint);
        if (variableType == TriangleProperty.Area) {
            canvas.drawPath(strokePath, highlightPaint);
            canvas.drawPath(strokePath, markPaint);
        }

        arcBounds.set(bounds.left - markerRadius, bounds.bottom - markerRadius, bounds.left + markerRadius, bounds.bottom + markerRadius);
        // Android measures angles clockwise from the positive x-axis with y pointing down, so
        // starting at 360 - angleA and sweeping angleA covers the wedge between the base and the
        // left side.
        canvas.drawArc(arcBounds, 360 - angleA, angleA, true, strokePaint);

        arcBounds.set(bounds.right - markerRadius, bounds.bottom - markerRadius, bounds.right + markerRadius, bounds.bottom + markerRadius);
        // Starting at 180 points left along the base; a clockwise sweep of angleB turns upward
        // toward the apex.
        canvas.drawArc(arcBounds, 180, angleB, true, strokePaint);

        arcBounds.set(bounds.left + offsetX - markerRadius, bounds.top - markerRadius, bounds.left + offsetX + markerRadius, bounds.top + markerRadius);
        // From the apex the right side points down at angleB, so sweeping apexAngle ends at 180 -
        // angleA, along the left side.
        canvas.drawArc(arcBounds, angleB, apexAngle, true, strokePaint);


        //vertical marker
        Path dashPath = new Path();
        // Altitude from the apex, drawn bottom to top; this path later also carries the h or m₁
        // label.
        dashPath.moveTo(bounds.left + offsetX, bounds.bottom);
        dashPath.lineTo(bounds.left + offsetX, bounds.top);
        canvas.drawPath(dashPath, strokePaint);

        //vertical sign
        arcBounds.set(bounds.left + offsetX - markerRadius / 2, bounds.bottom - markerRadius / 2, bounds.left + offsetX + markerRadius / 2, bounds.bottom + markerRadius / 2);
        // Quarter wedge from 270 (up) to 360 (right) at half radius marks the right angle at the
        // foot of the altitude; the point inside it is the dot.
        canvas.drawArc(arcBounds, 270, 90, true, strokePaint);
        canvas.drawPoint(bounds.left + offsetX + markerRadius / 8, bounds.bottom - markerRadius / 8, strokePaint);

        //vertical sign
        arcBounds.set(pointLeft.x - markerRadius / 2, pointLeft.y - markerRadius / 2, pointLeft.x + markerRadius / 2, pointLeft.y + markerRadius / 2);

        Path subtensePath = new Path();
        // For MedianB the h₂ altitude and its right-angle mark are left out, so only the median is
        // drawn there.
        if (variableType != TriangleProperty.MedianB) {
            subtensePath.moveTo(pointLeft.x, pointLeft.y);
            subtensePath.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(subtensePath, strokePaint);

            //sign vertical
            canvas.drawArc(arcBounds, 90 - angleA, 90, true, strokePaint);
            canvas.drawPoint(pointLeft.x + markerRadius / 8, pointLeft.y + markerRadius / 4, strokePaint);
        }

        Path sidePath = new Path();
        // Each branch restrokes the focused element with markPaint; for sides, short cross ticks
        // at both ends show where the length is measured.
        if (variableType == TriangleProperty.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, markPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, markPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, markPaint);
        } else if (variableType == TriangleProperty.SideB) {
            // SideB marks both equal sides, left and then right, each with end ticks.
            canvas.drawLine(bounds.left + offsetX, bounds.top, bounds.left, bounds.bottom, markPaint);
            canvas.drawLine(bounds.left + offsetX - 5, bounds.top - 2, bounds.left + offsetX + 5, bounds.top + 2, markPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 2, bounds.left + 5, bounds.bottom + 2, markPaint);

            canvas.drawLine(bounds.left + offsetX, bounds.top, bounds.right, bounds.bottom, markPaint);
            canvas.drawLine(bounds.left + offsetX - 2, bounds.top + 3, bounds.left + offsetX + 2, bounds.top - 3, markPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, markPaint);
        } else if (variableType == TriangleProperty.SideC) {
            canvas.drawLine(bounds.left + offsetX, bounds.top, bounds.right, bounds.bottom, markPaint);
            canvas.drawLine(bounds.left + offsetX - 2, bounds.top + 3, bounds.left + offsetX + 2, bounds.top - 3, markPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, markPaint);
        } else if (variableType == TriangleProperty.HeightA || variableType == TriangleProperty.MedianA)//median to A
        {
            canvas.drawLine(bounds.left + offsetX, bounds.top, bounds.left + offsetX, bounds.bottom, markPaint);
            canvas.drawLine(bounds.left + offsetX - 5, bounds.top, bounds.left + offsetX + 5, bounds.top, markPaint);
            canvas.drawLine(bounds.left + offsetX - 5, bounds.bottom, bounds.left + offsetX + 5, bounds.bottom, markPaint);
        } else if (variableType == TriangleProperty.HeightB) {
            // HeightB emphasises the same h₂ segment, from the bottom-right corner to pointLeft.
            canvas.drawLine(bounds.right, bounds.bottom, pointLeft.x, pointLeft.y, markPaint);
        } else if (variableType == TriangleProperty.HeightC) {
        } else if (variableType == TriangleProperty.MedianB) {
            sidePath = new Path();
            // Median m₂ joins the midpoint of the left side to the bottom-right corner.
            sidePath.moveTo(pointMid.x, pointMid.y);
            sidePath.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(sidePath, markPaint);

            //side name m2
            canvas.drawTextOnPath("m₂", sidePath, -20 * density, -8 * density, labelPaint21);
        }

        //side a
        sidePath.reset();
        // sidePath is reused for each label after reset, so each label follows a single side.
        sidePath.moveTo(bounds.left, bounds.bottom);
        sidePath.lineTo(bounds.right, bounds.bottom);

        // A negative vOffset moves text to the left of the path's direction of travel, which for
        // this left-to-right base means just above it.
        canvas.drawTextOnPath("a", sidePath, -10 * density, -5 * density, labelPaint21);

        sidePath.reset();
        sidePath.moveTo(bounds.left, bounds.bottom);
        sidePath.lineTo(bounds.left + offsetX, bounds.top);
        // Both equal sides get the same letter b.
        canvas.drawTextOnPath("b", sidePath, 0, -5 * density, labelPaint21);

        sidePath = new Path();
        sidePath.moveTo(bounds.left + offsetX, bounds.top);
        sidePath.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("b", sidePath, 0, -5 * density, labelPaint21);

        //h marker in triangle
        if (variableType == TriangleProperty.MedianA) {
            // MedianA restrokes the same vertical line, so it is labelled m₁ instead of h.
            canvas.drawTextOnPath("m₁", dashPath, -20 * density, -8 * density, labelPaint21);
        } else if (variableType != TriangleProperty.MedianB) {
            canvas.drawTextOnPath("h", dashPath, -20 * density, -5 * density, labelPaint21);
        }

        //h2 marker in parts of triangle
        if (variableType != TriangleProperty.MedianB) {
            canvas.drawTextOnPath("h₂", subtensePath, 0, -5 * density, labelPaint21);
        }

        if (variableType == TriangleProperty.Beta) {
            // Beta marks both base wedges because the two base angles are equal.
            arcBounds.set(bounds.right - markerRadius, bounds.bottom - markerRadius, bounds.right + markerRadius, bounds.bottom + markerRadius);
            canvas.drawArc(arcBounds, 180, angleB, true, markPaint);
            arcBounds.set(bounds.left - markerRadius, bounds.bottom - markerRadius, bounds.left + markerRadius, bounds.bottom + markerRadius);
            canvas.drawArc(arcBounds, 360 - angleA, angleA, true, markPaint);
        } else if (variableType == TriangleProperty.Alpha) {
            arcBounds.set(bounds.left + offsetX - markerRadius, bounds.top - markerRadius, bounds.left + offsetX + markerRadius, bounds.top + markerRadius);
            canvas.drawArc(arcBounds, angleB, apexAngle, true, markPaint);
        }
        if (variableType == TriangleProperty.Perimeter || variableType == TriangleProperty.Area) {
            // Area restroked the outline earlier; Perimeter gets it here.
            canvas.drawPath(strokePath, markPaint);
        }

        // Angle letters use the inherited labelPaint, not labelPaint21: α sits below the apex and
        // the two β sit near the base corners.
        canvas.drawText("α", bounds.left - 10 * density + offsetX, bounds.top + labelSize / 2 + 5, labelPaint);
        canvas.drawText("β", bounds.right - labelSize / 2, bounds.bottom - labelSize / 8, labelPaint);
        canvas.drawText("β", bounds.left + labelSize / 2, bounds.bottom - labelSize / 8, labelPaint);

        sidePath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws first, so the diagram lies on top.
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        viewWidth = getWidth();
        viewHeight = getHeight();
        // The smaller dimension sets the square; bounds is then widened by captionMargin on each
        // side, so it is wider than it is tall.
        int squareSize = Math.min(viewWidth, viewHeight);
        int padding = size;
        markerRadius = 45 * density;
        int captionMargin = ChartPaints.scale(30);
        labelSize = 60 * density;
        // Example: for a 500 x 400 view with padding p and margin m, left = 50 + p - m, top = p,
        // right = 450 - p + m and bottom = 400 - p.
        bounds.set(((viewWidth - squareSize) / 2 + padding) - captionMargin, ((viewHeight - squareSize) / 2 + padding), ((viewWidth - squareSize) / 2 + squareSize - padding) + captionMargin, (viewHeight - squareSize) / 2 + squareSize - padding);
        arcBounds.set(bounds.left - markerRadius / 2, bounds.bottom - markerRadius / 2, bounds.left + markerRadius / 2, bounds.bottom + markerRadius / 2);
        baseWidth = bounds.right - bounds.left;
        offsetX = baseWidth / 2;
        triangleHeight = bounds.bottom - bounds.top;
        // hypotenuse and sideLength come out equal because offsetX is half the base; base 400 and
        // height 300 give sqrt(200² + 300²) ≈ 360.56 for both.
        hypotenuse = (float) Math.sqrt(offsetX * offsetX + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        sideLength = (float) Math.sqrt((baseWidth - offsetX) * (baseWidth - offsetX) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // Angles are used as degrees: apexAngle is 180 minus them, and they all go to drawArc.
        // With the numbers above, both base angles are about 56.31 and apexAngle is about 67.38.
        angleA = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, triangleHeight / hypotenuse);
        angleB = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, triangleHeight / sideLength);
        apexAngle = 180 - angleB - angleA;

        // Area of the triangle; base 400 and height 300 give 60000, so segment ≈ 120000 / 360.56 ≈
        // 332.8.
        float s = baseWidth * triangleHeight / 2;
        segment = s * 2 / hypotenuse;
        altitude = s * 2 / sideLength;
        // Distance from the apex along the right side to the foot of the altitude from the
        // bottom-left corner; offsetTrigH2 is the rest of that side, measured from the
        // bottom-right corner.
        float h3 = (float) Math.sqrt(hypotenuse * hypotenuse - altitude * altitude);

        float offsetTrigH2 = sideLength - h3;
        // Splits offsetTrigH2 into vertical and horizontal parts using angleB, stepping back from
        // the bottom-right corner toward the apex.
        double offsetYH2 = Formulas.applyFunction(FractionExpression.fromFloat(offsetTrigH2), FractionExpression.fromFloat(angleB), TrigFunction.TrigKind.Sin).getValue();
        double offsetXH2 = Formulas.applyFunction(FractionExpression.fromFloat(offsetTrigH2), FractionExpression.fromFloat(angleB), TrigFunction.TrigKind.Cos).getValue();
        pointRight = new PointF((float) (bounds.right - offsetXH2), (float) (bounds.bottom - offsetYH2));


        // Distance from the apex to the foot on the left side; subtseY is measured from the
        // bottom-left corner, for example 360.56 - sqrt(360.56² - 332.8²) ≈ 221.9, which equals
        // 400·cos(56.31°).
        float subtseZ = (float) Math.sqrt(sideLength * sideLength - segment * segment);
        float subtseY = hypotenuse - subtseZ;
        double subtseX = Formulas.applyFunction(FractionExpression.fromFloat(subtseY), FractionExpression.fromFloat(angleA), TrigFunction.TrigKind.Sin).getValue();
        double subtseOffsetX = Formulas.applyFunction(FractionExpression.fromFloat(subtseY), FractionExpression.fromFloat(angleA), TrigFunction.TrigKind.Cos).getValue();
        // The vertical part is subtracted because screen y grows downward.
        pointLeft = new PointF((float) (bounds.left + subtseOffsetX), (float) (bounds.bottom - subtseX));

        // Midpoint between the bottom-left corner and the apex.
        float x = (bounds.left + bounds.left + offsetX) / 2;
        float y = (bounds.bottom + bounds.top) / 2;
        pointMid = new PointF(x, y);
    }


    @Override
    public void setFocusVariableType(int variableType) {
        // The argument is an ordinal into TriangleProperty.values(), so anything outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException; invalidate then schedules
        // onDraw with the new focus.
        this.variableType = TriangleProperty.values()[variableType];
        invalidate();
    }
}
