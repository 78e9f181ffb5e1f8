/*
 * Draws a circle diagram centred in the view, with a radius, diameter, chord, apothem, central
 * angle, arc, sector and segment built around the lower-right quadrant, and highlights the
 * CircleQuantity2 chosen through setFocusVariableType. That setter stores the quantity and
 * invalidates the view. onDraw then calls drawCircleDiagram, which rebuilds every shape from the
 * current width and height on each pass. The base circle and quadrant triangle are drawn first in
 * the thin stroke and the highlight layers follow, so later draws cover earlier ones. The bounds
 * and arcBounds rectangles are reused across passes, and arcBounds is moved several times within
 * one pass.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.CircleQuantity2;
import app.triangle2.DiagramModel;

public class CircleView extends BaseShapeView {

    protected Paint linePaint5 = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    private CircleQuantity2 selectedFeature;
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint4 = ChartPaints.createCenteredTextPaint();
    protected Paint accentPaint = ChartPaints.createAccentPaint();
    protected Paint pointPaint = ChartPaints.createThickDashedSeriesPaint();

    /**
     * Pixels per density-independent unit; multiplying a dp value by it gives pixels, e.g. 20 dp
     * at density 2.0 is 40 px.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int margin = 6;

    protected Rect bounds = new Rect();
    /**
     * Moved between the full circle square and a small square around the centre; each drawArc uses
     * whatever it was last set to, so the order of the set calls matters.
     */
    protected RectF arcBounds = new RectF();

    public CircleView(Context context, DiagramModel model) {
        super(context);
    }



    /**
     * Fits the largest square into the view, centres it and insets it by padding on each side;
     * e.g. 800×600 with padding 10 gives bounds (110,10)-(690,590), r = 290 and centre (400,300).
     */
    private void drawCircleDiagram(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int size = Math.min(w, h);
        int padding = this.size;

        // Half-side of the small central-angle marker, 20 dp.
        int hintSize = (int)(20 * density);

        bounds.set(
                padding + ((w - size) / 2),
                padding + ((h - size) / 2),
                size + ((w - size) / 2) - padding,
                size + ((h - size) / 2) - padding
        );

        int r = (bounds.right - bounds.left) / 2;

        // Fill first, then outline, so the stroke stays visible above the fill.
        canvas.drawCircle(bounds.left + r, bounds.top + r, r, fillPaint);
        canvas.drawCircle(bounds.left + r, bounds.top + r, r, linePaint5);
        // Half the radius, used to reach the chord's midpoint; with r = 290 that point is 145 px
        // right of and below the centre.
        int guideOffset = r / 2;

        // Perimeter retraces the circumference with the thick stroke.
        if (selectedFeature == CircleQuantity2.Perimeter) {
            canvas.drawCircle(bounds.left + r, bounds.top + r, r, highlightPaint);
        } else {
            canvas.drawCircle(bounds.left + r, bounds.top + r, r, linePaint5);
        }

        // Area tints the whole disc and then outlines it thickly.
        if (selectedFeature == CircleQuantity2.Area) {
            canvas.drawCircle(bounds.left + r, bounds.top + r, r, accentPaint);
            canvas.drawCircle(bounds.left + r, bounds.top + r, r, highlightPaint);
        };

        canvas.drawPoint(bounds.left + r, bounds.top + r, linePaint5);

        // Horizontal radius from the centre to the rightmost point; it also carries the r label.
        Path radius = new Path();
        radius.moveTo(bounds.left + r, bounds.top + r);
        radius.lineTo(bounds.right, bounds.top + r);
        canvas.drawPath(radius, linePaint5);

        // Built on every pass but only drawn when Diameter is selected, where it also carries the
        // d label.
        Path diameter = new Path();
        diameter.moveTo(bounds.left, bounds.top + r);
        diameter.lineTo(bounds.right, bounds.top + r);

        // Triangle centre → bottom point → rightmost point; its legs are the two radii bounding
        // the lower-right quadrant and its third side is the chord.
        Path sector = new Path();
        sector.moveTo(bounds.left + r, bounds.top + r);
        sector.lineTo(bounds.left + r, bounds.bottom);
        sector.lineTo(bounds.right, bounds.top + r);
        sector.close();
        canvas.drawPath(sector, linePaint5);

        if (selectedFeature == CircleQuantity2.Sector) {

            arcBounds.set(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.bottom
            );

            // With y pointing down, 0 to 90 degrees sweeps clockwise from the rightmost point to
            // the bottom point, and useCenter true closes the wedge through the centre.
            canvas.drawArc(arcBounds, 0, 90, true, accentPaint);
            canvas.drawArc(arcBounds, 0, 90, true, highlightPaint);
        }

        if (selectedFeature == CircleQuantity2.Segment) {

            arcBounds.set(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.bottom
            );

            // Tints the quarter wedge, then repaints the triangle with fillPaint so only the
            // region between chord and arc stays tinted; the outline and highlighted chord come
            // last so that fill does not hide them.
            canvas.drawArc(arcBounds, 0, 90, true, accentPaint);
            canvas.drawArc(arcBounds, 0, 90, true, highlightPaint);
            canvas.drawPath(sector, fillPaint);
            canvas.drawPath(sector, linePaint5);
            canvas.drawLine(bounds.left + r, bounds.bottom, bounds.right, bounds.top + r, highlightPaint);

        }


        // Shrinks arcBounds to the small square around the centre for the central-angle marker;
        // the Alpha branch below draws into this same rectangle, so no reset may come between the
        // two.
        arcBounds.set(
                bounds.left + r - hintSize,
                bounds.top + r - hintSize,
                bounds.left + r + hintSize,
                bounds.top + r + hintSize
        );

        canvas.drawArc(arcBounds, 0, 90, true, this.linePaint5);


        if (selectedFeature == CircleQuantity2.Radius) {
            canvas.drawPath(radius, highlightPaint);
            canvas.drawLine(bounds.left + r, bounds.top + r - 5, bounds.left + r, bounds.top + r + 5, highlightPaint);
            canvas.drawLine(bounds.right, bounds.top + r - 5, bounds.right, bounds.top + r + 5, highlightPaint);
        }

        if (selectedFeature == CircleQuantity2.Diameter) {
            canvas.drawPath(diameter, highlightPaint);
            canvas.drawLine(bounds.left, bounds.top + r - 5, bounds.left, bounds.top + r + 5, highlightPaint);
            canvas.drawLine(bounds.right, bounds.top + r - 5, bounds.right, bounds.top + r + 5, highlightPaint);
            // Only one of d or r is labelled; the negative offset lifts the text 5 dp off its
            // path.
            canvas.drawTextOnPath("d", diameter, 0, -5f * density, labelPaint4);
        } else {
            canvas.drawTextOnPath("r", radius, 0, -5f * density, labelPaint4);
        }


        Path chord = new Path();
        chord.moveTo(bounds.left + r, bounds.bottom);
        chord.lineTo(bounds.right, bounds.top + r);
        // Labels the chord L, offset from it by ChartPaints.scale(45).
        canvas.drawTextOnPath("L", chord, 0, ChartPaints.scale(45), labelPaint4);

        if (selectedFeature == CircleQuantity2.Alpha) {
            canvas.drawArc(arcBounds, 0, 90, true, highlightPaint);
        }

        // Arc resets arcBounds to the full square, highlights the quarter wedge and redraws the
        // triangle outline on top.
        if (selectedFeature == CircleQuantity2.Arc) {

            arcBounds.set(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.bottom
            );

            canvas.drawArc(arcBounds, 0, 90, true, highlightPaint);
            canvas.drawPath(sector, linePaint5);
        }

        // Sector also highlights its two bounding radii, on top of the wedge drawn earlier.
        if (selectedFeature == CircleQuantity2.Sector) {

            canvas.drawLine(bounds.left + r, bounds.top + r, bounds.right, bounds.top + r, highlightPaint);
            canvas.drawLine(bounds.left + r, bounds.top + r, bounds.left + r, bounds.bottom, highlightPaint);


        }

        // From the centre to the chord's midpoint (centre x + r/2, centre y + r/2), which is the
        // apothem; drawn only for Apothem.
        Path alpha = new Path();
        alpha.moveTo(bounds.left + r, bounds.top + r);
        alpha.lineTo(bounds.right - guideOffset, bounds.bottom - guideOffset);

        if (selectedFeature == CircleQuantity2.Chord) {
            canvas.drawPath(chord, highlightPaint);
            canvas.drawTextOnPath("c", chord, 0, ChartPaints.scale(-5), labelPaint4);
        }

        if (selectedFeature == CircleQuantity2.Apothem) {
            canvas.drawPath(alpha, highlightPaint);
            canvas.drawTextOnPath("a", alpha, 0, ChartPaints.scale(-5), labelPaint4);

        } else {
            // α sits inside the small central-angle marker unless the apothem label is shown
            // instead.
            canvas.drawText("α", bounds.left + r + hintSize / 3, bounds.top + r + hintSize/2, labelPaint);
        }

        radius.reset();
        sector.reset();
        diameter.reset();
        chord.reset();
        alpha.reset();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircleDiagram(canvas);
    }

    /**
     * Indexes CircleQuantity2 by ordinal, so an ordinal outside values() throws; invalidate
     * schedules a repaint. Until the first call selectedFeature is null and no branch highlights
     * anything.
     */
    @Override
    public void setFocusVariableType(int typeOrdinal) {
        selectedFeature = CircleQuantity2.values()[typeOrdinal];
        invalidate();
    }
}
