/*
 * Renders two circles sharing one center, an outer one and an inner one inset by a fixed margin,
 * with labelled radius lines, and highlights whichever CircleQuantity is in focus. onSizeChanged
 * derives the geometry once per size change and stores it in fields: the bounding rects, both
 * radii, and the sector, edge and alpha-arc paths. drawRadii only reads those fields on each
 * onDraw. setFocusVariableType stores the focus and invalidates, so the next onDraw repaints with
 * the new emphasis. The segment paths stay null until onSizeChanged has run, so the segment focus
 * cases rely on a size being set before drawing.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.CircleQuantity;
import app.triangle2.DiagramModel;

/*
 * Draws two concentric circles with emphasis on the currently focused quantity
 */
public class RadiiView extends BaseShapeView {
    protected Paint outerPaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint innerPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint accentPaint = ChartPaints.createMediumStrokePaint();
    protected Paint strokePaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint2 = ChartPaints.createCenteredTextPaint();
    protected Paint selectedPaint = ChartPaints.createOutlinedHighlightPaint();
    protected Paint dashedPaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint alphaPaint = ChartPaints.createThickDashedSeriesPaint();

    /**
     * Pixels per density-independent unit; label offsets are multiplied by it so the 5-unit gap
     * between text and line keeps the same physical size at any screen density.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    private int handleSize = 6;

    /**
     * Square bounds of the outer circle, set in onSizeChanged; its center (left + outerRadius, top
     * + outerRadius) is the shared center of both circles.
     */
    protected Rect outerRect = new Rect();
    /**
     * The outer rect shrunk by the margin on every side, so the inner circle keeps the same center
     * and its radius is the outer radius minus the margin.
     */
    protected Rect innerRect = new Rect();
    protected RectF arcRect = new RectF();
    private RectF outerBounds;

    private RectF innerBounds;
    private Path outerPath;
    private Path innerPath;
    private Path arcPath;
    private Path innerArcPath;
    private Path alphaArcPath;
    private Path sideLine;
    private Path baseLine;
    int alphaX;
    int alphaY;
    int outerRadius;
    int innerRadius;
    /**
     * Null until setFocusVariableType is called; with null, drawRadii takes the non-Area branch
     * and none of the highlight branches match.
     */
    private CircleQuantity focusType;
    protected Paint whitePaint;

    public RadiiView(Context context, DiagramModel model) {
        super(context);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Paints the base circles, radius lines and labels, then layers the focus-specific highlight
     * on top; later draws cover earlier ones, so fills come before the strokes that must stay
     * visible.
     */
    private void drawRadii(Canvas canvas) {
        if (this.focusType != CircleQuantity.Area) {
            canvas.drawCircle(outerRect.left + outerRadius, outerRect.top + outerRadius, outerRadius, innerPaint);
            canvas.drawCircle(outerRect.left + outerRadius, outerRect.top + outerRadius, outerRadius, outerPaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, outerPaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, outerPaint);
        } else {
            // Area
            canvas.drawCircle(outerRect.left + outerRadius, outerRect.top + outerRadius, outerRadius, selectedPaint);
            canvas.drawCircle(outerRect.left + outerRadius, outerRect.top + outerRadius, outerRadius, strokePaint);
            // Filling the inner disc after the highlighted outer disc covers its middle, so only
            // the ring between the two circles keeps the highlight.
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, innerPaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, strokePaint);
        }
        // Perimeter adds thick strokes over both circumferences drawn above, because only the Area
        // branch used the thick stroke there.
        if (this.focusType == CircleQuantity.Perimeter) {
            canvas.drawCircle(outerRect.left + outerRadius, outerRect.top + outerRadius, outerRadius, strokePaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, strokePaint);
        }
        // Horizontal radius from the shared center to the outer rect's right edge, labelled R
        // unless the Width focus relabels this line.
        Path firstRadiusPath = new Path();
        firstRadiusPath.moveTo(outerRect.left + outerRadius, outerRect.top + outerRadius);
        firstRadiusPath.lineTo(outerRect.right, outerRect.top + outerRadius);
        canvas.drawPath(firstRadiusPath, outerPaint);

        // Vertical radius from the center up to the inner circle's top point, labelled r.
        Path secondRadiusPath = new Path();
        secondRadiusPath.moveTo(innerRect.left + innerRadius, innerRect.top + innerRadius);
        secondRadiusPath.lineTo(innerRect.left + innerRadius, innerRect.top);
        canvas.drawPath(secondRadiusPath, outerPaint);

        canvas.drawTextOnPath("r", secondRadiusPath, 0, -5 * density, labelPaint2);
        if (this.focusType == CircleQuantity.RadiusLarge) {
           canvas.drawPath(firstRadiusPath, strokePaint);
            // End ticks at the center and at the outer edge mark the measured span; the ±5 here is
            // in raw pixels, not scaled by density.
            canvas.drawLine(outerRect.left + outerRadius, outerRect.top + outerRadius - 5, outerRect.left + outerRadius, outerRect.top + outerRadius + 5, strokePaint);
            canvas.drawLine(outerRect.right, outerRect.top + outerRadius - 5, outerRect.right, outerRect.top + outerRadius + 5, strokePaint);
        }
        if (this.focusType == CircleQuantity.Width) {
            // The width runs along the same horizontal line, from the inner circle's right edge
            // (center x plus innerRadius) to the outer right edge. With outerRect spanning 0..400
            // and a 50-pixel margin, it goes from x 350 to x 400, so its length equals the margin.
            Path widthPath = new Path();
            widthPath.moveTo(outerRect.left + outerRadius + innerRadius, outerRect.top + outerRadius);
            widthPath.lineTo(outerRect.right, outerRect.top + outerRadius);
            canvas.drawPath(widthPath, strokePaint);
            canvas.drawLine(outerRect.left + outerRadius + innerRadius, outerRect.top + outerRadius - 5, outerRect.left + outerRadius + innerRadius, outerRect.top + outerRadius + 5, strokePaint);
            canvas.drawLine(outerRect.right, outerRect.top + outerRadius - 5, outerRect.right, outerRect.top + outerRadius + 5, strokePaint);

            canvas.drawTextOnPath("w", widthPath, 0, -5 * density, labelPaint2);
        } else {
            canvas.drawTextOnPath("R", firstRadiusPath, -5 * density, -5 * density, labelPaint2);
        }
        if (this.focusType == CircleQuantity.RadiusSmall) {
            canvas.drawPath(secondRadiusPath, strokePaint);
            // The ticks are horizontal because this radius is vertical; they sit at the center and
            // at the inner circle's top.
            canvas.drawLine(innerRect.left + innerRadius - 5, innerRect.top + innerRadius, innerRect.left + innerRadius + 5, innerRect.top + innerRadius, strokePaint);
            canvas.drawLine(innerRect.left + innerRadius - 5, innerRect.top, innerRect.left + innerRadius + 5, innerRect.top, strokePaint);
        }
        // Filling the sector and then refilling the inner disc over it leaves highlighted only the
        // part of the sector outside the inner circle. The inner arc then redraws the segment's
        // inner boundary, and the dashed lines show the sector edges continuing inside the inner
        // circle to the center.
        if (this.focusType == CircleQuantity.SegmentArea) {
            canvas.drawPath(outerPath, selectedPaint);
            canvas.drawPath(outerPath, strokePaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, innerPaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, outerPaint);
            canvas.drawPath(innerArcPath, strokePaint);
            canvas.drawPath(baseLine, dashedPaint);
            canvas.drawPath(sideLine, dashedPaint);
        }
        // Uses the same layering as SegmentArea without the sector fill, so only the outline of
        // the ring segment is emphasized.
        if (this.focusType == CircleQuantity.SegmentPerimeter) {
            canvas.drawPath(outerPath, strokePaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, innerPaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, outerPaint);
            canvas.drawPath(innerArcPath, strokePaint);
            canvas.drawPath(baseLine, dashedPaint);
            canvas.drawPath(sideLine, dashedPaint);
        }
        // The sector is drawn thin and only the small angle arc near the center is emphasized;
        // alphaX/alphaY is the shared center, so the α label sits up and to the right of it,
        // inside the sector.
        if (this.focusType == CircleQuantity.SegmentAlpha) {
            canvas.drawPath(outerPath, outerPaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, innerPaint);
            canvas.drawCircle(innerRect.left + innerRadius, innerRect.top + innerRadius, innerRadius, outerPaint);
            canvas.drawPath(baseLine, dashedPaint);
            canvas.drawPath(sideLine, dashedPaint);
            canvas.drawPath(alphaArcPath, alphaPaint);
            canvas.drawText("α", alphaX + ChartPaints.scale(13), alphaY - ChartPaints.scale(5), labelPaint2);
        }
        firstRadiusPath.reset();
        secondRadiusPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRadii(canvas);
    }

    /**
     * Recomputes every cached rect, radius and path from the new view size; drawRadii depends on
     * these fields, so geometry changes belong here rather than in the drawing code.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int w1 = getWidth();
        int h1 = getHeight();
        // The circles fit the largest centered square. For example, a 600×400 view gives dim 400,
        // and the square starts at x (600-400)/2 = 100, y 0, before the inherited size inset is
        // applied on each side.
        int dim = Math.min(w1, h1);

        int margin = ChartPaints.scale(25);

        outerRect.set
                ((w1 - dim) / 2 + size,
                        (h1 - dim) / 2 + size,
                        (w1 - dim) / 2 + dim - size,
                        (h1 - dim) / 2 + dim - size);
        innerRect.set(outerRect.left + margin, outerRect.top + margin, outerRect.right - margin, outerRect.bottom - margin);

        // Integer halving drops half a pixel for odd widths, so the centers used in drawing can
        // sit half a pixel left of or above the rect's true middle.
        outerRadius = (outerRect.right - outerRect.left) / 2;
        innerRadius = (innerRect.right - innerRect.left) / 2;
        // Sector paths used for the segment cases
        outerBounds = new RectF(outerRect);
        // Path.addArc begins a new contour at the arc's start, -75° (75° counterclockwise from the
        // 3 o'clock direction), and sweeps 75° clockwise to 0°; the lineTo back to the center and
        // close() supply the sector's two straight edges.
        outerPath = new Path();
        outerPath.moveTo(outerRect.left + outerRadius, outerRect.top + outerRadius);
        outerPath.addArc(outerBounds, -75.0f, 75.0f);
        outerPath.lineTo(outerRect.left + outerRadius, outerRect.top + outerRadius);
        outerPath.close();

        arcPath = new Path();
        arcPath.addArc(outerBounds, -75.0f, 75.0f);

        innerBounds = new RectF(innerRect);
        innerArcPath = new Path();
        innerArcPath.addArc(innerBounds, -75.0f, 75.0f);

        innerPath = new Path();
        innerPath.moveTo(outerRect.left + outerRadius, outerRect.top + outerRadius);
        innerPath.addArc(innerBounds, -75.0f, 75.0f);
        innerPath.lineTo(outerRect.left + outerRadius, outerRect.top + outerRadius);
        innerPath.close();

        // Horizontal line from the center to the inner circle's right edge
        baseLine = new Path();
        // This line lies along the sector's 0° edge, where the 75° sweep ends.
        baseLine.moveTo(outerRect.left + outerRadius, outerRect.top + outerRadius);
        baseLine.lineTo(innerRect.right, outerRect.top + outerRadius);

        // Center of the circles, where the alpha arc and label go
        alphaX = outerRect.left + outerRadius;
        alphaY = outerRect.top + outerRadius;
        // The angle arc uses a square of half-side scale(30) around the center, so it spans the
        // same -75° to 0° as the sector but at a small fixed radius that does not depend on the
        // circle sizes.
        int alphaClipDim = ChartPaints.scale(30);
        RectF alphaArcBounds = new RectF(alphaX - alphaClipDim, alphaY - alphaClipDim, alphaX + alphaClipDim, alphaY + alphaClipDim);
        alphaArcPath = new Path();
        alphaArcPath.addArc(alphaArcBounds, -75.0f, 75.0f);
        // Line from the center along the sector's starting edge to the inner circle
        double sidef = Math.sin(Math.toRadians(75.0f));
        // sideCos holds the vertical component innerRadius·sin 75° and sideSin the horizontal
        // component innerRadius·cos 75°. With innerRadius 150 they are about 144.9 and 38.8, so
        // the line ends at (center x + 38.8, center y − 144.9). That is the arc's start on the
        // inner circle, because screen y grows downward.
        float sideCos = (float) (sidef * innerRadius);
        double side1f = Math.cos(Math.toRadians(75.0f));
        float sideSin = (float) (side1f * innerRadius);
        sideLine = new Path();
        sideLine.moveTo(outerRect.left + outerRadius, outerRect.top + outerRadius);
        sideLine.lineTo(outerRect.left + outerRadius + sideSin, outerRect.top + outerRadius - sideCos);
    }

    @Override
    public void setFocusVariableType(int type) {
        // type is a CircleQuantity ordinal; a negative or too-large value throws
        // ArrayIndexOutOfBoundsException and leaves the previous focus and drawing unchanged.
        this.focusType = CircleQuantity.values()[type];
        invalidate();
    }
}
