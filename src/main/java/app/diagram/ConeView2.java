/*
 * Draws a circle with a flattened equator ellipse and two parallel chord ellipses above the
 * centre, then emphasises one part according to the selected GeometryQuantity2. onSizeChanged
 * computes every rectangle and path from the view size and stores them in fields; drawDiagram only
 * reads those fields, so a size change must happen before the first draw. setFocusVariableType
 * picks the quantity by enum index and invalidates the view so onDraw repaints with the new
 * emphasis. When no quantity has been set, variable is null and only the base outline is drawn.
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
import app.triangle2.GeometryQuantity2;

public class ConeView2 extends BaseShapeView {

    /**
     * Ellipse for the lower chord, which lies heightOffsetNear (radius / 3) above the circle
     * centre.
     */
    RectF nearOval;
    float heightOffsetNear;
    /**
     * Ellipse for the upper chord, which lies heightOffsetFar (2 * radius / 3) above the centre.
     */
    RectF farOval;
    float heightOffsetFar;
    /**
     * Built in onSizeChanged and null until then; drawDiagram dereferences them only in the
     * branches that use them.
     */
    Path areaPath;
    Path arcPath;
    Path heightPath;
    Path radiusPath;
    Path smallRadiusPath;
    private float farMarkOffset;
    private Path arcPathFar;
    int radius;
    protected Paint strokePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint accentPaint = ChartPaints.createMediumStrokePaint();
    protected Paint arcPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint highlightPaint = ChartPaints.createHighlightPaint();
    protected Paint outlinePaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint radiusPaint = ChartPaints.createThickDashedSeriesPaint();
    PointF nearPoint;
    PointF farPoint;
    float chordNear, chordFar, markOffset;
    /**
     * Pixels per density-independent unit, used to place text labels off their paths.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    protected Rect bounds;
    protected RectF outerBounds;
    private int gap = 6;
    private GeometryQuantity2 variable;

    /**
     * Layers are painted in order, fill before stroke and highlight before dashed outline, so
     * later calls sit on top of earlier ones.
     */
    private void drawDiagram(final Canvas canvas) {
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, fillPaint);
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, strokePaint);
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, 3, textPaint);
        //equator oval
        canvas.drawOval(outerBounds, outlinePaint);
        // Horizontal segment from the centre to the right edge of bounds; it is drawn and labelled
        // "R" only when the radius is selected.
        Path path = new Path();
        path.moveTo(bounds.left + radius, bounds.top + radius);
        path.lineTo(bounds.right, bounds.top + radius);
        // A null variable matches none of these branches, leaving only the neutral outline.
        if (variable == GeometryQuantity2.Radius) {
            canvas.drawPath(path, radiusPaint);
            // A positive vertical offset puts the text below the line, since y grows downward.
            canvas.drawTextOnPath("R", path, 0, 19 * density, textPaint);
        }
        //cut circle
        canvas.drawOval(nearOval, outlinePaint);
        canvas.drawOval(farOval, outlinePaint);
        // The band between the two chords is filled and both side arcs are thickened; the upper
        // ellipse is highlighted here, unlike the AreaOfZone branch below.
        if (variable == GeometryQuantity2.Area || variable == GeometryQuantity2.Volume) {
            canvas.drawPath(areaPath, highlightPaint);
            canvas.drawOval(nearOval, highlightPaint);
            canvas.drawOval(nearOval, radiusPaint);
            canvas.drawOval(farOval, highlightPaint);
            canvas.drawOval(farOval, radiusPaint);
            canvas.drawPath(arcPath, arcPaint);
            canvas.drawPath(arcPathFar, arcPaint);
        } else if (variable == GeometryQuantity2.RadiusLarge) {
            canvas.drawPath(radiusPath, radiusPaint);
            canvas.drawTextOnPath("r₁", radiusPath, 0, 19 * density, textPaint);
        } else if (variable == GeometryQuantity2.RadiusSmall) {
            canvas.drawPath(smallRadiusPath, radiusPaint);
            canvas.drawTextOnPath("r₂", smallRadiusPath, 0, -5 * density, textPaint);
        } else if (variable == GeometryQuantity2.Height) {
            canvas.drawPath(heightPath, radiusPaint);
            canvas.drawTextOnPath("h", heightPath, 0, -5 * density, textPaint);
        } else if (variable == GeometryQuantity2.AreaOfZone) {
            // Same as Area/Volume except the upper ellipse is painted with fillPaint instead of
            // highlightPaint.
            canvas.drawPath(areaPath, highlightPaint);
            canvas.drawOval(nearOval, highlightPaint);
            canvas.drawOval(nearOval, radiusPaint);
            canvas.drawOval(farOval, fillPaint);
            canvas.drawOval(farOval, radiusPaint);
            canvas.drawPath(arcPath, arcPaint);
            canvas.drawPath(arcPathFar, arcPaint);
        }
        path.reset();
    }

    /**
     * The model argument is not stored; both rectangles are allocated once and refilled on every
     * size change.
     */
    public ConeView2(Context context, DiagramModel model) {
        super(context);
        bounds = new Rect();
        outerBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    /**
     * Recomputes all geometry whenever the view size changes, so drawDiagram never does layout
     * work itself.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int size = Math.min(viewWidth, viewHeight);
        // Centres a square of side min(width, height) in the view and insets it on every side by
        // the inherited size field.
        bounds.set(this.size + (viewWidth - size) / 2, this.size + (viewHeight - size) / 2,
                (viewWidth - size) / 2 + size - this.size, (viewHeight - size) / 2 + size - this.size);
        outerBounds.set(bounds);
        radius = (bounds.right - bounds.left) / 2;
        // A 40 dp tall ellipse across the full width at the centre height.
        outerBounds.set(bounds.left, bounds.top + radius - 20 * density, bounds.right, bounds.top + radius + 20 * density);
        // Example with radius 150: radius / 3 is integer division, giving 50, and the half-chord
        // is sqrt(22500 - 2500) ≈ 141.4.
        heightOffsetNear = radius / 3;
        chordNear = (float) Math.sqrt(radius * radius - heightOffsetNear * heightOffsetNear);
        markOffset = ChartPaints.scale(8);
        // Pulled in 2 scaled units on each side so the ellipse stays inside the circle outline;
        // its height is twice markOffset.
        nearOval = new RectF(bounds.left + radius - chordNear + ChartPaints.scale(2),
                bounds.top + radius - heightOffsetNear - markOffset, bounds.right - radius + chordNear - ChartPaints.scale(2),
                bounds.top + radius - heightOffsetNear + markOffset);
        nearPoint = new PointF(bounds.left + radius - chordNear + ChartPaints.scale(2), bounds.top + radius - heightOffsetNear);
        farPoint = new PointF(bounds.right - radius + chordNear - ChartPaints.scale(2), bounds.top + radius - heightOffsetNear);
        // With radius 150 this gives 100 and a half-chord of sqrt(22500 - 10000) ≈ 111.8.
        heightOffsetFar = (float) (radius / 3) * 2;
        chordFar = (float) Math.sqrt(radius * radius - heightOffsetFar * heightOffsetFar);
        farMarkOffset = ChartPaints.scale(8);
        farOval = new RectF(bounds.left + radius - chordFar + ChartPaints.scale(2),
                bounds.top + radius - heightOffsetFar - farMarkOffset, bounds.right - radius + chordFar - ChartPaints.scale(2),
                bounds.top + radius - heightOffsetFar + farMarkOffset);

        //construct area path and areas
        double chordNearAngle = Math.toDegrees(Math.atan(chordNear / heightOffsetNear));
        // Angles from vertical to each chord end, in degrees for Path.arcTo; for radius 150 they
        // are about 70.5 and 48.2.
        double chordFarAngle = Math.toDegrees(Math.atan(chordFar / heightOffsetFar));
        areaPath = new Path();
        areaPath.moveTo(bounds.left + radius, bounds.top + radius - heightOffsetNear);
        areaPath.lineTo(bounds.left + radius - chordNear, bounds.top + radius - heightOffsetNear);
        // From -160.5 the arc sweeps 22.3 degrees clockwise to -138.2, the left end of the upper
        // chord. The second arc runs from -41.8 down to -19.5, the right end of the lower chord,
        // which closes the band between the chords.
        areaPath.arcTo(new RectF(bounds), (float) (-90 - chordNearAngle), (float) (chordNearAngle - chordFarAngle));
        areaPath.lineTo(bounds.left + radius + chordFar, bounds.top + radius - heightOffsetFar);
        areaPath.arcTo(new RectF(bounds), (float) (-90 + chordFarAngle), (float) (chordNearAngle - chordFarAngle));
        areaPath.lineTo(bounds.left + radius, bounds.top + radius - heightOffsetNear);

        //construct arc paths
        arcPath = new Path();
        // The same two side arcs as in areaPath, kept as separate open paths so they can be
        // stroked with arcPaint.
        arcPath.addArc(new RectF(bounds), (float) (-90 - chordNearAngle), (float) (chordNearAngle - chordFarAngle));
        arcPathFar = new Path();
        arcPathFar.addArc(new RectF(bounds), (float) (-90 + chordFarAngle), (float) (chordNearAngle - chordFarAngle));

        //construct radius and height paths
        radiusPath = new Path();
        // Each radius path runs from the chord midpoint on the vertical axis to the right end of
        // its chord.
        radiusPath.moveTo(bounds.left + radius, bounds.top + radius - heightOffsetNear);
        radiusPath.lineTo(bounds.left + radius + chordNear, bounds.top + radius - heightOffsetNear);
        smallRadiusPath = new Path();
        smallRadiusPath.moveTo(bounds.left + radius, bounds.top + radius - heightOffsetFar);
        smallRadiusPath.lineTo(bounds.left + radius + chordFar, bounds.top + radius - heightOffsetFar);
        heightPath = new Path();
        // Vertical segment between the two chord midpoints; it is the distance between the cutting
        // planes.
        heightPath.moveTo(bounds.left + radius, bounds.top + radius - heightOffsetNear);
        heightPath.lineTo(bounds.left + radius, bounds.top + radius - heightOffsetFar);
    }

    /**
     * An index outside GeometryQuantity2.values() throws ArrayIndexOutOfBoundsException;
     * invalidate schedules onDraw with the new emphasis.
     */
    @Override
    public void setFocusVariableType(int itemIndex) {
        variable = GeometryQuantity2.values()[itemIndex];
        invalidate();
    }

}
