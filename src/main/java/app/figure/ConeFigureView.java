/*
 * Draws a labelled cone-frustum diagram on an Android canvas. The constructor fixes from the hint
 * which length and angle labels appear. onSizeChanged derives a bounding rectangle and builds
 * every path and the top oval from it. onDraw then paints those shapes through drawFigure, so a
 * size change has to happen before the first draw. setFocusVariableType picks which quantity to
 * highlight and asks for a redraw.
 */
package app.figure;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.Constant;
import math.Formulas;
import math.MathUtils;
import math.TrigFunction;

import app.math.units.Hint;

import app.triangle2.ConeFrustumQuantity;

public class ConeFigureView extends DiagramView {
    private final boolean showHeight;
    private final boolean showLateralHeight;
    private final boolean showDiameter;
    private final boolean showAngle;
    /**
     * Feet of the altitudes dropped from each base corner onto the opposite slanted side of the
     * triangle with base bounds.bottom and apex at the top centre of bounds; set in onSizeChanged.
     */
    PointF anglePointLarge;
    PointF anglePointSmall;
    /**
     * Base angles and apex angle of that same triangle, treated as degrees: angleApex is 180 minus
     * the other two, and drawArc sweeps angleSmall in degrees.
     */
    float angleSmall;
    float angleLarge;
    float angleApex;
    float height;
    float labelOffset;
    int viewWidth, viewHeight;
    float slantSmall;
    float slantLarge;
    float markerSize;
    /**
     * Altitudes of that triangle onto each slanted side, from twice its area divided by the side
     * length.
     */
    float offsetSmall;
    float offsetLarge;
    float baseWidth;
    /**
     * Both stay 0 until onSizeChanged sets them from bounds.
     */
    private float halfWidth = 0;
    private float ellipseRadius = 0;
    private Path dimensionPath;
    protected Rect bounds;
    private Path trianglePath, basePath, axisPath, sidePath, topPath, diagonalPath, slantPath, heightPath;
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private ConeFrustumQuantity focusVariable;
    /**
     * Reused inside drawFigure for the base ellipse and for angle-marker squares, so its contents
     * depend on where in the draw it is read.
     */
    protected RectF largeOval;
    protected RectF smallOval;

    /**
     * The four label flags are fixed here for the view's lifetime; each is true when the hint
     * matches that quantity's ordinal.
     */
    public ConeFigureView(Context context, Hint hint) {
        super(context, hint);
        // halfWidth is still 0 at this point, so the product is 0; its real value comes from
        // onSizeChanged.
        halfWidth *= density;
        bounds = new Rect();
        largeOval = new RectF();
        smallOval = new RectF();

        showLateralHeight = hint.matches(ConeFrustumQuantity.LateralHeight.ordinal());
        showHeight = hint.matches(ConeFrustumQuantity.Height.ordinal());
        showAngle = hint.matches(ConeFrustumQuantity.AngleCrossSection.ordinal());
        showDiameter = hint.matches(ConeFrustumQuantity.DiameterLarge.ordinal());
    }

    /**
     * Relies on the paths and smallOval built in onSizeChanged. Later draws paint over earlier
     * ones, which is why outlines are sometimes drawn again after a fill.
     */
    private void drawFigure(Canvas canvas) {
        // right triangle beside the height
        canvas.drawPath(topPath, edgePaint);

        // draw ellipse on base
        largeOval.set(bounds.left, bounds.bottom - 20 * density, bounds.right, bounds.bottom + 20 * density);
        canvas.drawOval(largeOval, textPaint);

        // draw sides and top ellipse
        canvas.drawPath(sidePath, textPaint);
        canvas.drawOval(smallOval, textPaint);
        // highlight formula focus vars
        if (focusVariable == ConeFrustumQuantity.AreaCrossSection) {
            // cross section
            canvas.drawPath(trianglePath, accentPaint);
            // The same path is painted with accentPaint and then fillPaint, one pass over the
            // other.
            canvas.drawPath(trianglePath, fillPaint);
            // The ellipse outlines are drawn again so they stay visible over the filled
            // cross-section.
            canvas.drawOval(largeOval, textPaint);
            canvas.drawOval(smallOval, textPaint);
        } else if (focusVariable == ConeFrustumQuantity.PerimeterBaseLarge) {
            // base ellipse perimeter
            canvas.drawOval(largeOval, fillPaint);
        } else if (focusVariable == ConeFrustumQuantity.PerimeterBaseSmall) {
            canvas.drawOval(smallOval, fillPaint);
        } else if (focusVariable == ConeFrustumQuantity.AreaBaseLarge) {
            canvas.drawOval(largeOval, accentPaint);
            canvas.drawOval(largeOval, fillPaint);
        } else if (focusVariable == ConeFrustumQuantity.AreaBaseSmall) {
            canvas.drawOval(smallOval, accentPaint);
            canvas.drawOval(smallOval, fillPaint);
        } else if (focusVariable == ConeFrustumQuantity.Area ||
                focusVariable == ConeFrustumQuantity.Volume ||
                focusVariable == ConeFrustumQuantity.AreaLateral) {
            // Area, volume and lateral area share one highlight: base ellipse, cross-section,
            // sides and top ellipse.
            canvas.drawOval(largeOval, accentPaint);
            canvas.drawPath(trianglePath, accentPaint);
            canvas.drawOval(largeOval, fillPaint);
            canvas.drawPath(sidePath, fillPaint);

            canvas.drawOval(smallOval, accentPaint);
            canvas.drawOval(smallOval, fillPaint);
        }

        // draw base line
        canvas.drawPath(basePath, hintPaint);

        largeOval.set(bounds.right - markerSize, bounds.bottom - markerSize, bounds.right + markerSize,
                bounds.bottom + markerSize);


        dimensionPath = new Path();
        dimensionPath.moveTo(bounds.left, bounds.bottom);
        dimensionPath.lineTo(bounds.right - baseWidth / 2, bounds.bottom);
        largeOval.set(bounds.left + halfWidth - markerSize, bounds.top - markerSize, bounds.left + halfWidth + markerSize,
                bounds.top + markerSize);

        canvas.drawPath(axisPath, hintPaint);
        // This square is rebuilt before the arc because largeOval was overwritten just above.
        if (showAngle) {
            largeOval.set(bounds.right - markerSize, bounds.bottom - markerSize, bounds.right + markerSize,
                    bounds.bottom + markerSize);
            // The arc starts at 180 degrees, pointing left along the base from the right corner,
            // and sweeps angleSmall clockwise (upward on screen). With a 200 by 150 bounds the
            // sweep is asin(150/180.3), about 56.3 degrees.
            canvas.drawArc(largeOval, 180, angleSmall, true, markerPaint);
            canvas.drawText("α", bounds.right - labelOffset / 2, bounds.bottom - labelOffset / 8, linePaint);
        }

        // draw lengths


        if (showLateralHeight) {
            // A positive vOffset moves the label 12dp off the path to one side, so the text does
            // not sit on the line.
            canvas.drawTextOnPath("l", slantPath, 0, 12 * density, outlinePaint);
        }
        if (showHeight) {
            canvas.drawTextOnPath("h", heightPath, 0, 12 * density, outlinePaint);
        }
        if (showDiameter) {
            canvas.drawTextOnPath("x", diagonalPath, 0, 12 * density, outlinePaint);
        }

        // draw large diameter
        if (focusVariable == ConeFrustumQuantity.DiameterLarge) {
            dimensionPath = new Path();
            dimensionPath.moveTo(bounds.left, bounds.bottom);
            dimensionPath.lineTo(bounds.right, bounds.bottom);
            // The tick marks stand 5 raw pixels above and below the line; this length is not
            // scaled by density.
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, fillPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, fillPaint);
            canvas.drawPath(dimensionPath, markerPaint);
            // A negative vOffset places the letter 5dp on the other side of the dimension line
            // from the slanted labels.
            canvas.drawTextOnPath("D", dimensionPath, 0, -5 * density, outlinePaint);
        }

        // draw small diameter
        if (focusVariable == ConeFrustumQuantity.DiameterSmall) {
            dimensionPath = new Path();
            // bounds.top + ellipseRadius is the vertical centre of smallOval, so this line is the
            // top ellipse's horizontal diameter.
            dimensionPath.moveTo(bounds.left + halfWidth - ellipseRadius, bounds.top + ellipseRadius);
            dimensionPath.lineTo(bounds.left + halfWidth + ellipseRadius, bounds.top + ellipseRadius);
            canvas.drawLine(bounds.left + halfWidth - ellipseRadius, bounds.top + ellipseRadius - 5, bounds.left + halfWidth - ellipseRadius,
                    bounds.top + ellipseRadius + 5, fillPaint);
            canvas.drawLine(bounds.left + halfWidth + ellipseRadius, bounds.top + ellipseRadius - 5, bounds.left + halfWidth + ellipseRadius,
                    bounds.top + ellipseRadius + 5, fillPaint);
            canvas.drawPath(dimensionPath, markerPaint);
            canvas.drawTextOnPath("d", dimensionPath, 0, -5 * density, outlinePaint);
        } else if (focusVariable == ConeFrustumQuantity.RadiusSmall) {
            // small radius
            dimensionPath = new Path();
            dimensionPath.moveTo(bounds.left + halfWidth - ellipseRadius, bounds.top + ellipseRadius);
            dimensionPath.lineTo(bounds.left + halfWidth, bounds.top + ellipseRadius);
            canvas.drawPath(dimensionPath, markerPaint);
            canvas.drawTextOnPath("r", dimensionPath, 0, -5 * density, outlinePaint);

            dimensionPath = new Path();
            dimensionPath.moveTo(bounds.left + halfWidth, bounds.top + ellipseRadius);
            dimensionPath.lineTo(bounds.left + halfWidth + ellipseRadius, bounds.top + ellipseRadius);
            canvas.drawPath(dimensionPath, hintPaint);
            canvas.drawLine(bounds.left + halfWidth - ellipseRadius, bounds.top + ellipseRadius - 5, bounds.left + halfWidth - ellipseRadius,
                    bounds.top + ellipseRadius + 5, fillPaint);
            canvas.drawLine(bounds.left + halfWidth, bounds.top + ellipseRadius - 5, bounds.left +
                    halfWidth, bounds.top + ellipseRadius + 5, fillPaint);
        } else {
            // Every branch of this chain assigns a fresh dimensionPath, which is what makes the
            // reset below non-null.
            dimensionPath = new Path();
            dimensionPath.moveTo(bounds.left + halfWidth - ellipseRadius, bounds.top + ellipseRadius);
            dimensionPath.lineTo(bounds.left + halfWidth + ellipseRadius, bounds.top + ellipseRadius);
            canvas.drawPath(dimensionPath, hintPaint);
        }
        // Drawn last so that the right triangle's outline and the slanted edge sit above any fill.
        canvas.drawPath(topPath, markerPaint);
        canvas.drawPath(slantPath, fillPaint);
        dimensionPath.reset();
        dimensionPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw figure
        drawFigure(canvas);


    }

    // called when size changes
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        // The usable height is reduced by ChartPaints.scale(10) before the figure is fitted.
        viewHeight = getHeight() - ChartPaints.scale(10);
        int min = Math.min(viewWidth, viewHeight);
        // The padding is twice the inherited size field.
        int padding = size * 2;
        markerSize = 30 * density;
        int inset = ChartPaints.scale(5);
        labelOffset = 30 * density;
        // Fits the figure into the centred min-by-min square, shrunk by the padding on every side
        // and widened by inset on the left and right. The whole box is shifted up by 15dp.
        bounds.set((viewWidth - min) / 2 + padding - inset, (int) ((viewHeight - min) / 2 + padding - 15 * density), (viewWidth - min)
                / 2 + min - padding + inset,
                (int) ((viewHeight - min) / 2 + min - padding - 15 * density));
        largeOval.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);
        baseWidth = bounds.right - bounds.left;
        halfWidth = baseWidth / 2;
        // bounds.height() and 6 are both ints, so this is integer division: a height of 151 gives
        // 25.
        ellipseRadius = bounds.height() / 6;
        height = bounds.bottom - bounds.top;
        // baseWidth - halfWidth equals halfWidth, so the two slants are the same length. A 200 by
        // 150 bounds gives sqrt(100² + 150²) ≈ 180.3 for both.
        slantLarge = (float) Math.sqrt(halfWidth * halfWidth + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        slantSmall = (float) Math.sqrt((baseWidth - halfWidth) * (baseWidth - halfWidth) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        angleLarge = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / slantLarge);
        angleSmall = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height / slantSmall);
        angleApex = 180 - angleSmall - angleLarge;
        // Area of the apex triangle. For 200 by 150 it is 15000, so each altitude is 30000 / 180.3
        // ≈ 166.4.
        float area = baseWidth * height / 2;
        offsetLarge = 2 * area / slantLarge;
        offsetSmall = 2 * area / slantSmall;
        // save points for computed angles
        float horizontalPointOffset = (float) Math.sqrt(slantLarge * slantLarge - offsetSmall * offsetSmall);
        float l = slantSmall - horizontalPointOffset;
        // Used as the vertical and horizontal components of a run of length l along the side at
        // angleSmall, measured back from the right corner.
        double verticalOffset = Formulas.applyFunction(Constant.fromFloat(l), Constant.fromFloat(angleSmall), TrigFunction.TrigKind.Sin).getValue();
        double horizontalOffset = Formulas.applyFunction(Constant.fromFloat(l), Constant.fromFloat(angleSmall), TrigFunction.TrigKind.Cos).getValue();
        anglePointLarge = new PointF((float) (bounds.right - horizontalOffset), (float) (bounds.bottom - verticalOffset));

        // The same construction mirrored from the left corner, using the large-side values.
        horizontalPointOffset = (float) Math.sqrt(slantSmall * slantSmall - offsetLarge * offsetLarge);
        l = slantLarge - horizontalPointOffset;
        verticalOffset = Formulas.applyFunction(Constant.fromFloat(l),
                Constant.fromFloat(angleLarge),
                TrigFunction.TrigKind.Sin).getValue();
        horizontalOffset = Formulas.applyFunction(Constant.fromFloat(l),
                Constant.fromFloat(angleLarge), TrigFunction.TrigKind.Cos).getValue();
        anglePointSmall = new PointF((float) (bounds.left + horizontalOffset), (float) (bounds.bottom - verticalOffset));

        // Closed trapezoid from the ends of the top ellipse's diameter down to both base corners.
        // It is the axial cross-section that gets filled on highlight.
        trianglePath = new Path();
        trianglePath.moveTo(bounds.left + halfWidth - ellipseRadius, bounds.top + ellipseRadius);
        trianglePath.lineTo(bounds.left + halfWidth + ellipseRadius, bounds.top + ellipseRadius);
        trianglePath.lineTo(bounds.right, bounds.bottom);
        trianglePath.lineTo(bounds.left, bounds.bottom);
        trianglePath.close();
        // Left unclosed, so the top edge is drawn but the base line is not.
        sidePath = new Path();
        sidePath.moveTo(bounds.left, bounds.bottom);
        sidePath.lineTo(bounds.left + halfWidth - ellipseRadius, bounds.top + ellipseRadius);
        sidePath.lineTo(bounds.left + halfWidth + ellipseRadius, bounds.top + ellipseRadius);
        sidePath.lineTo(bounds.right, bounds.bottom);

        basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.right, bounds.bottom);
        axisPath = new Path();

        axisPath.moveTo(bounds.left + halfWidth, bounds.bottom);
        axisPath.lineTo(bounds.left + halfWidth, bounds.top + ellipseRadius);
        // The top ellipse is 2 × ellipseRadius wide and a fixed 14dp tall, centred on the axis.
        smallOval.set(bounds.left + halfWidth - ellipseRadius, bounds.top + ellipseRadius - 7 * density, bounds.left + halfWidth + ellipseRadius,
                bounds.top + ellipseRadius + 7 * density);

        // Right triangle under the right end of the top diameter: a vertical leg to the base, then
        // along the base to the right corner.
        topPath = new Path();
        topPath.moveTo(bounds.left + halfWidth + ellipseRadius, bounds.top + ellipseRadius);
        topPath.lineTo(bounds.left + halfWidth + ellipseRadius, bounds.bottom);
        topPath.lineTo(bounds.right, bounds.bottom);
        topPath.close();

        slantPath = new Path();
        slantPath.moveTo(bounds.right, bounds.bottom);
        // bounds.right - halfWidth equals bounds.left + halfWidth, so this ends at the right end
        // of the top diameter.
        slantPath.lineTo(bounds.right - halfWidth + ellipseRadius, bounds.top + ellipseRadius);

        heightPath = new Path();
        heightPath.moveTo(bounds.left + halfWidth + ellipseRadius, bounds.top + ellipseRadius);
        heightPath.lineTo(bounds.left + halfWidth + ellipseRadius, bounds.bottom);

        // The base leg of the right triangle, from the foot of heightPath to the right corner; it
        // carries the "x" label.
        diagonalPath = new Path();
        diagonalPath.moveTo(bounds.left + halfWidth + ellipseRadius, bounds.bottom);
        diagonalPath.lineTo(bounds.right, bounds.bottom);
    }

    @Override
    public void setFocusVariableType(int type) {
        // type is used directly as an ordinal, so a negative value or one past the last constant
        // throws ArrayIndexOutOfBoundsException.
        focusVariable = ConeFrustumQuantity.values()[type];
        // Schedules onDraw so that the new highlight appears.
        invalidate();
    }
}
