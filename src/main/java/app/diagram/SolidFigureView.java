/*
 * Renders a frustum from paths and ovals sized in onSizeChanged. onSizeChanged derives a square
 * drawing area, then works out the edges, angles and arc points of the full triangle from the base
 * corners to the bounds' top midpoint. It builds the trapezoid outline, side, base and height
 * paths and the top-face oval. drawFigure layers fills, outlines and dashed guides, then overlays
 * the accent marks for the stored quantity. During each draw it rewrites the shared baseOval and
 * tempPath, so their values only hold between the steps that set them.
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
import app.triangle2.ConeFrustumQuantity;
import app.triangle2.DiagramModel;
import math.Formulas;
import math.FractionExpression;
import math.MathUtils;
import math.TrigFunction;

/**
 * Draws a truncated cone (frustum) in side view and highlights the part named by the selected
 * ConeFrustumQuantity. All geometry is built in onSizeChanged, so onDraw assumes the paths and ovals
 * already exist.
 */
public class SolidFigureView extends BaseShapeView {
    protected Paint outlinePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint accentPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint areaPaint = ChartPaints.createAreaPaint();
    protected Paint edgePaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint anglePaint = ChartPaints.createThickDashedSeriesPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    protected Rect bounds;
    /**
     * Reused during drawing: first the base ellipse, then the square around the bottom-right
     * corner that holds the angle arc.
     */
    protected RectF baseOval;
    /**
     * The ellipse of the top face: 2 × tickOffset wide and 14 dp tall, centred tickOffset below
     * bounds.top.
     */
    protected RectF apexOval;

    float handleSize;
    float labelSize;

    /**
     * Both stay 0 until onSizeChanged. tickOffset is a sixth of the bounds height and serves as
     * both the half-width of the top face and its drop below bounds.top.
     */
    private float halfBaseWidth = 0f;
    private float tickOffset = 0f;

    int viewWidth, viewHeight;
    float height;
    float angleA, angleB;
    /**
     * Lengths of the triangle from the base corners to (bounds centre x, bounds.top). slantHeight
     * and diagonal are its left and right edges. chordLength and projectedHeight are the altitudes
     * onto those edges.
     */
    float baseWidth, slantHeight, diagonal, chordLength, projectedHeight, angleRemaining;
    /**
     * Points on the left and right slant edges, found by stepping from a base corner along the
     * edge.
     */
    PointF leftArcPoint, rightArcPoint;
    private Path outerPath, basePath, sidePath;
    private Path tempPath, heightPath;
    private ConeFrustumQuantity variable;

    public SolidFigureView(Context context, DiagramModel model) {
        super(context);

        halfBaseWidth *= density;
        bounds = new Rect();
        baseOval = new RectF();
        apexOval = new RectF();
    }

    private void drawFigure(Canvas canvas) {
        // Layers go from back to front: trapezoid fill, base ellipse, side outline, then the top
        // ellipse. Its fill covers where the sides meet the top face.
        canvas.drawPath(outerPath, fillPaint);

        // Set on every draw because baseOval is reassigned later in this method. The base ellipse
        // is 40 dp tall around bounds.bottom.
        baseOval.set(bounds.left, bounds.bottom - 20f*density, bounds.right, bounds.bottom + 20f*density);
        canvas.drawOval(baseOval, fillPaint);
        canvas.drawOval(baseOval, outlinePaint);
        canvas.drawPath(sidePath, outlinePaint);

        canvas.drawOval(apexOval, fillPaint);
        canvas.drawOval(apexOval, outlinePaint);

        // The tint covers the ellipse outlines, so they are stroked again on top.
        if (variable == ConeFrustumQuantity.AreaCrossSection) {
            canvas.drawPath(outerPath, areaPaint);
            canvas.drawPath(outerPath, accentPaint);
            canvas.drawOval(baseOval, outlinePaint);
            canvas.drawOval(apexOval, outlinePaint);
        }
        else if (variable == ConeFrustumQuantity.PerimeterBaseLarge) {
            canvas.drawOval(baseOval, accentPaint);
        }
        else if (variable == ConeFrustumQuantity.PerimeterBaseSmall) {
            canvas.drawOval(apexOval, accentPaint);
        }
        else if (variable == ConeFrustumQuantity.AreaBaseLarge) {
            canvas.drawOval(baseOval, areaPaint);
            canvas.drawOval(baseOval, accentPaint);
        }
        else if (variable == ConeFrustumQuantity.AreaBaseSmall) {
            canvas.drawOval(apexOval, areaPaint);
            canvas.drawOval(apexOval, accentPaint);
        }
        else if (variable == ConeFrustumQuantity.Area || variable == ConeFrustumQuantity.Volume || variable == ConeFrustumQuantity.AreaLateral) {
            canvas.drawOval(baseOval, areaPaint);
            canvas.drawPath(outerPath, areaPaint);
            canvas.drawOval(baseOval, accentPaint);
            canvas.drawPath(sidePath, accentPaint);
            canvas.drawOval(apexOval, areaPaint);
            canvas.drawOval(apexOval, accentPaint);
        }

        canvas.drawPath(basePath, edgePaint);
        // A square of half-side handleSize centred on the bottom-right corner, which holds the
        // angle wedge.
        baseOval.set(bounds.right - handleSize, bounds.bottom - handleSize, bounds.right + handleSize, bounds.bottom + handleSize);
        if (variable == ConeFrustumQuantity.AngleCrossSection) {
            // Canvas angles run clockwise from the positive x axis. Starting at 180° points left
            // along the base, and sweeping angleA turns up toward the right slant. useCenter
            // closes the wedge at the corner.
            canvas.drawArc(baseOval, 180, angleA, true, anglePaint);
        } else {
            canvas.drawArc(baseOval, 180, angleA, true, edgePaint);
        }
        tempPath = new Path();
        tempPath.moveTo(bounds.left, bounds.bottom);
        // Ends at the horizontal centre, so the "R" path spans half the base.
        tempPath.lineTo(bounds.right - baseWidth / 2f, bounds.bottom);
        baseOval.set(bounds.left + halfBaseWidth - handleSize, bounds.top - handleSize, bounds.left + halfBaseWidth + handleSize, bounds.top + handleSize);

        canvas.drawPath(heightPath, edgePaint);
        baseOval.set(bounds.left + halfBaseWidth - (handleSize / 2f), bounds.bottom - (handleSize / 2f), bounds.left + halfBaseWidth + (handleSize / 2f), bounds.bottom + handleSize / 2f);

        if (variable == ConeFrustumQuantity.RadiusLarge) {
            canvas.drawPath(tempPath, accentPaint);
            // Tick marks are 5 raw pixels either side of the line, not scaled by density.
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
            canvas.drawLine(bounds.right - baseWidth / 2f, bounds.bottom - 5, bounds.right - baseWidth / 2f, bounds.bottom + 5, accentPaint);
        }

        // With DiameterLarge the "D" label drawn below takes the base, so "R" is left out.
        if (variable != ConeFrustumQuantity.DiameterLarge) {
            canvas.drawTextOnPath("R", tempPath, 0, -5f * density, textPaint);
        }
        tempPath = new Path();
        tempPath.moveTo(bounds.left, bounds.bottom);
        // The left slant from the bottom-left corner to the left end of the top face; it carries
        // the "l" label.
        tempPath.lineTo(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset);
        canvas.drawTextOnPath("l", tempPath, 0, -5f * density, textPaint);
        if (variable == ConeFrustumQuantity.LateralHeight) {
            canvas.drawPath(tempPath, accentPaint);
        }
        canvas.drawTextOnPath("h", heightPath, 0, -5f * density, textPaint);
        // The height is drawn dashed with ticks at the top face and at the base.
        if (variable == ConeFrustumQuantity.Height) {
            canvas.drawPath(heightPath, anglePaint);
            canvas.drawLine(bounds.left + halfBaseWidth - 5, bounds.top + tickOffset, bounds.left + halfBaseWidth + 5, bounds.top + tickOffset, accentPaint);
            canvas.drawLine(bounds.left + halfBaseWidth - 5, bounds.bottom, bounds.left + halfBaseWidth + 5, bounds.bottom, accentPaint);
        }
        // labelPaint is inherited. The α sits inside the bottom-right corner, half a label size to
        // the left and an eighth above the base.
        canvas.drawText("\u03B1", bounds.right - labelSize / 2f, bounds.bottom - labelSize / 8f, labelPaint);
        if (variable == ConeFrustumQuantity.DiameterLarge) {
            tempPath = new Path();
            tempPath.moveTo(bounds.left, bounds.bottom);
            tempPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, accentPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, accentPaint);
            canvas.drawPath(tempPath, anglePaint);
            canvas.drawTextOnPath("D", tempPath, 0, -5f * density, textPaint);
        }
        if (variable == ConeFrustumQuantity.DiameterSmall) {
            tempPath = new Path();
            tempPath.moveTo(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset);
            tempPath.lineTo(bounds.left + halfBaseWidth + tickOffset, bounds.top + tickOffset);
            canvas.drawLine(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset - 5, bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset + 5, accentPaint);
            canvas.drawLine(bounds.left + halfBaseWidth + tickOffset, bounds.top + tickOffset - 5, bounds.left + halfBaseWidth + tickOffset, bounds.top + tickOffset + 5, accentPaint);
            canvas.drawPath(tempPath, anglePaint);
            canvas.drawTextOnPath("d", tempPath, 0, -5f * density, textPaint);
        } else if (variable == ConeFrustumQuantity.RadiusSmall) {
            tempPath = new Path();
            tempPath.moveTo(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset);
            tempPath.lineTo(bounds.left + halfBaseWidth, bounds.top + tickOffset);
            canvas.drawPath(tempPath, anglePaint);
            canvas.drawTextOnPath("r", tempPath, 0, -5f * density, textPaint);
            tempPath = new Path();
            tempPath.moveTo(bounds.left + halfBaseWidth, bounds.top + tickOffset);
            tempPath.lineTo(bounds.left + halfBaseWidth + tickOffset, bounds.top + tickOffset);
            canvas.drawPath(tempPath, edgePaint);
            canvas.drawLine(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset - 5, bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset + 5, accentPaint);
            canvas.drawLine(bounds.left + halfBaseWidth, bounds.top + tickOffset - 5, bounds.left + halfBaseWidth, bounds.top + tickOffset + 5, accentPaint);
        } else {
            tempPath = new Path();
            tempPath.moveTo(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset);
            tempPath.lineTo(bounds.left + halfBaseWidth + tickOffset, bounds.top + tickOffset);
            canvas.drawPath(tempPath, edgePaint);
        }
        // The next draw allocates new paths, so the last one is cleared and released here.
        tempPath.reset();
        tempPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawFigure(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        // Ten scaled units are kept free at the bottom, so the square fits in a slightly shorter
        // area.
        viewHeight = getHeight() - ChartPaints.scale(10);

        int size = Math.min(viewWidth, viewHeight);
        // this.size is the inherited field, not the local size declared just above, so the margin
        // is independent of the view dimensions.
        int margin = this.size * 2;

        handleSize = 30f * density;
        int negoffset = ChartPaints.scale(5);
        labelSize = 30f * density;

        // The square is widened by negoffset on both sides and raised 15 dp, so it need not be
        // square or exactly centred.
        bounds.set(margin + (viewWidth - size) / 2 - negoffset, (int) (margin + (viewHeight - size) / 2 - 15f * density),
                   size - margin + (viewWidth - size) / 2 + negoffset, (int) (size - margin + (viewHeight - size) / 2 - 15f * density));
        baseOval.set(bounds.left - handleSize / 2f, bounds.bottom - handleSize / 2f,
                bounds.left + handleSize / 2f, bounds.bottom + handleSize / 2f);

        baseWidth = bounds.width();
        halfBaseWidth = baseWidth / 2f;
        // Integer division: a 300 px tall bounds gives 50.
        tickOffset = bounds.height() / 6;
        height = bounds.bottom - bounds.top;

        // The two edges are equal because baseWidth − halfBaseWidth equals halfBaseWidth. For a
        // 400×300 bounds both are √(200² + 300²) ≈ 360.6.
        slantHeight = (float) Math.sqrt(halfBaseWidth*halfBaseWidth + (bounds.bottom-bounds.top)*(bounds.bottom-bounds.top));
        diagonal = (float) Math.sqrt(
                (baseWidth-halfBaseWidth)*(baseWidth-halfBaseWidth) +
                        (bounds.bottom-bounds.top)*(bounds.bottom-bounds.top) );
        // The angles are taken as degrees, since angleA is a drawArc sweep and angleRemaining
        // subtracts from 180. With 300/360.6 ≈ 0.832 each is about 56.3°, leaving about 67.4°.
        angleB = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height/slantHeight);
        angleA = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, height/diagonal);
        angleRemaining = 180f - angleA - angleB;
        // Twice the triangle's area divided by an edge gives the altitude onto that edge: 2 ×
        // 60000 / 360.6 ≈ 332.8 in the example.
        chordLength = 2f * (baseWidth * height / 2f) / slantHeight;
        projectedHeight = 2f * (baseWidth * height / 2f) / diagonal;
        // By Pythagoras, adjacent is the distance from the bottom-left corner to the foot of its
        // altitude on the right edge. dLength is the rest of that edge, measured from the
        // bottom-right corner.
        float adjacent = (float) Math.sqrt(slantHeight*slantHeight - projectedHeight *projectedHeight);
        float dLength = diagonal - adjacent;
        // The Sin and Cos results are used as the vertical and horizontal offsets of leftArcPoint
        // from the bottom-right corner.
        double dOffset = Formulas.applyFunction(FractionExpression.fromFloat(dLength),
                FractionExpression.fromFloat(angleA), TrigFunction.TrigKind.Sin).getValue();
        double dX = Formulas.applyFunction(FractionExpression.fromFloat(dLength),
                FractionExpression.fromFloat(angleA), TrigFunction.TrigKind.Cos).getValue();
        leftArcPoint = new PointF((float)(bounds.right - dX), (float)(bounds.bottom - dOffset));

        // Mirrors the step above for the left edge: the offsets are measured from the bottom-left
        // corner using angleB.
        float rightSlantOffset = (float) Math.sqrt(diagonal*diagonal - chordLength*chordLength);
        float slantDiff = slantHeight - rightSlantOffset;
        double slantOffset = Formulas.applyFunction(FractionExpression.fromFloat(slantDiff),
                FractionExpression.fromFloat(angleB), TrigFunction.TrigKind.Sin).getValue();
        dX = Formulas.applyFunction(FractionExpression.fromFloat(slantDiff),
                FractionExpression.fromFloat(angleB), TrigFunction.TrigKind.Cos).getValue();
        rightArcPoint = new PointF((float)(bounds.left + dX), (float)(bounds.bottom - slantOffset));

        // Closed trapezoid: the top face from its left end to its right end, then the base
        // corners, filled behind everything else.
        outerPath = new Path();
        outerPath.moveTo(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset);
        outerPath.lineTo(bounds.left + halfBaseWidth + tickOffset, bounds.top + tickOffset);
        outerPath.lineTo(bounds.right, bounds.bottom);
        outerPath.lineTo(bounds.left, bounds.bottom);
        outerPath.close();

        // Left as an open path, so stroking it draws the two slants and the top edge but not the
        // base.
        sidePath = new Path();
        sidePath.moveTo(bounds.left, bounds.bottom);
        sidePath.lineTo(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset);
        sidePath.lineTo(bounds.left + halfBaseWidth + tickOffset, bounds.top + tickOffset);
        sidePath.lineTo(bounds.right, bounds.bottom);

        basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.right, bounds.bottom);

        heightPath = new Path();
        // Vertical line through the centre from the base up to the top face, not up to bounds.top.
        heightPath.moveTo(bounds.left + halfBaseWidth, bounds.bottom);
        heightPath.lineTo(bounds.left + halfBaseWidth, bounds.top + tickOffset);

        apexOval.set(bounds.left + halfBaseWidth - tickOffset, bounds.top + tickOffset - 7f* density,
                     bounds.left + halfBaseWidth + tickOffset, bounds.top + tickOffset + 7f* density);
    }

    @Override
    public void setFocusVariableType(int variableId) {
        // variableId is an ordinal of ConeFrustumQuantity. A value outside its range throws.
        variable = ConeFrustumQuantity.values()[variableId];
        // Only schedules a redraw; the new highlight appears on the next onDraw.
        this.invalidate();
    }
}
