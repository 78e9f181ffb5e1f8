/*
 * Draws a sphere diagram: an outline circle, a flattened dashed equator, two half-ellipse
 * meridians meeting on a vertical axis, two chords from the centre and an optional radius, with
 * some elements emphasized according to the selected SphereLuneParameter. onSizeChanged builds
 * every path from the view size and stores it in fields. drawFigure, called from onDraw, only
 * reads those paths, so it relies on onSizeChanged having run first. Changing the parameter only
 * repaints, because no geometry depends on it.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.triangle2.DiagramModel;
import app.triangle2.SphereLuneParameter;
import app.formula.ChartPaints;

public class SphereView2 extends BaseShapeView {

    protected Paint edgePaint = ChartPaints.edgePaint();
    protected Paint hiddenEdgePaint = ChartPaints.hiddenEdgePaint();
    protected Paint auxPaint = ChartPaints.auxPaint();
    protected Paint markerPaint = ChartPaints.markerPaint();
    protected Paint labelPaint6 = ChartPaints.labelPaint();
    protected Paint accentPaint = ChartPaints.accentPaint();
    protected Paint dashPaint = ChartPaints.dashPaint();
    protected Paint highlightPaint = ChartPaints.highlightPaint();

    /**
     * Display density, used to turn the label offset and the equator height from dp into pixels.
     */
    protected final float density;

    private int margin = 6;
    RectF leftArcBounds;
    Path leftArc;
    RectF rightArcBounds;
    Path rightArc;

    protected Rect bounds = new Rect();
    protected RectF innerBounds = new RectF();

    Path centerLine;

    Path innerChord;
    Path outerChord;
    /**
     * Null until setFocusVariableType runs; a null value matches no comparison in drawFigure and
     * gets the styling of the final else branch.
     */
    private SphereLuneParameter parameter;


    /**
     * Half the width of the square bounds in pixels; the circle centre is (bounds.left + radius,
     * bounds.top + radius).
     */
    int radius;

    public SphereView2(Context context, DiagramModel model) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
    }


    private void drawFigure(Canvas canvas) {

        // The outline circle is painted twice so the edge paint lies over the hidden-edge paint,
        // since later draws cover earlier ones.
        canvas.drawCircle(bounds.left +radius,bounds.top + radius,radius,hiddenEdgePaint);
        canvas.drawCircle(bounds.left +radius,bounds.top + radius,radius,edgePaint);

        // Each branch picks paints for the two meridian arcs and the axis; the chords are drawn
        // only in the Alpha branch and the final else.
        if(parameter == SphereLuneParameter.Area
                ||parameter == SphereLuneParameter.Volume
                ) {
            canvas.drawPath(leftArc,accentPaint);
            canvas.drawPath(leftArc,markerPaint);
            canvas.drawPath(rightArc,markerPaint);
            canvas.drawPath(centerLine,highlightPaint);
        }
        else  if(parameter == SphereLuneParameter.AreaOfLune){
            canvas.drawPath(leftArc,accentPaint);
            canvas.drawPath(leftArc,markerPaint);
            canvas.drawPath(rightArc,hiddenEdgePaint);
            canvas.drawPath(rightArc,markerPaint);
            canvas.drawPath(centerLine,dashPaint);
        }
        else  if(parameter == SphereLuneParameter.Alpha){
            canvas.drawPath(leftArc,edgePaint);
            canvas.drawPath(rightArc,edgePaint);
            canvas.drawPath(centerLine,dashPaint);
            canvas.drawPath(innerChord,highlightPaint);
            canvas.drawPath(outerChord,highlightPaint);

        }
        else{

            canvas.drawPath(leftArc,edgePaint);

            canvas.drawPath(rightArc,edgePaint);
            canvas.drawPath(centerLine,dashPaint);
            canvas.drawPath(innerChord,dashPaint);
            canvas.drawPath(outerChord,dashPaint);


        }
        // A 3 px dot marks the centre, and the dashed equator oval is drawn in every mode.
        canvas.drawCircle(bounds.left +radius,bounds.top + radius,3,labelPaint6);
        canvas.drawOval(innerBounds,dashPaint);
        //radius
        Path radiusLine = new Path();
        radiusLine.moveTo(bounds.left + radius,bounds.top + radius);
        // The radius runs horizontally from the centre to the right edge of bounds, so its length
        // equals radius.
        radiusLine.lineTo(bounds.right,bounds.top + radius );
        if(parameter == SphereLuneParameter.Radius){
            canvas.drawPath(radiusLine,highlightPaint);

            // A negative vertical offset lifts the label 5 dp above the line instead of placing it
            // on the line.
            canvas.drawTextOnPath("R",radiusLine,0,5 * density * -1,labelPaint6 );
        }
        radiusLine.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFigure(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height);
        // This local margin is the inherited size field; the margin field of this class is not
        // used here.
        int margin = this.size;

        // Centres a square of side size - 2 * margin in the view; for a 400x300 view with margin
        // 10, size is 300, bounds become (60, 10, 340, 290) and radius is 140.
        bounds.set(
                (width - size) / 2 + margin ,
                (height - size) / 2 + margin ,
                (width - size) / 2 + size - margin  ,
                (height - size) / 2 + size - margin
        );
        radius = (bounds.right - bounds.left) / 2;
        // The equator is a full-width oval 40 dp tall centred on the circle centre, so it appears
        // as a tilted ring.
        innerBounds.set(
                bounds.left,
                bounds.top + radius - 20 * density,
                bounds.right,
                bounds.top + radius + 20 * density
        );

        centerLine = new Path();
        centerLine.moveTo(bounds.left + radius,bounds.bottom);
        centerLine.lineTo(bounds.left + radius,bounds.top);

        //left arc
        leftArcBounds = new RectF(bounds.left + radius * 0.25f, bounds.top,bounds.right - radius * 0.25f,bounds.bottom);
        // The left meridian's ellipse is inset by a quarter radius on each side, so its horizontal
        // semi-axis is 0.75r (105 px for r = 140) while the vertical one stays r.
        leftArc = new Path();
        leftArc.moveTo(bounds.left + radius,bounds.bottom);
        // Sweeping 180 degrees from 90 runs clockwise from the bottom through the leftmost point
        // to the top, giving the left half of the ellipse; both arcs meet the vertical axis at the
        // top and bottom of the circle.
        leftArc.addArc(leftArcBounds, 90, 180);

        //right arc
        rightArcBounds = new RectF(bounds.left + radius * 0.75f, bounds.top,bounds.right - radius * 0.75f,bounds.bottom);
        // Inset by 0.75r on each side, the right meridian's ellipse has a horizontal semi-axis of
        // only 0.25r (35 px for r = 140), so it sits closer to the axis.
        rightArc = new Path();
        rightArc.moveTo(bounds.left + radius,bounds.bottom);
        rightArc.addArc(rightArcBounds, 90, 180);

        //inner chord
        innerChord = new Path();
        // Both chords start at the centre; their end points are fixed fractions of radius and of
        // the equator oval height, both left of the axis near the lower edge of the equator.
        innerChord.moveTo(bounds.left + radius   ,bounds.top + radius);
        innerChord.lineTo(bounds.left + radius * 0.78f, innerBounds.bottom -  radius * 0.03f);

        //outer chord
        outerChord = new Path();
        outerChord.moveTo(bounds.left + radius   ,bounds.top + radius);
        outerChord.lineTo(bounds.left + radius * 0.28f, innerBounds.bottom -  innerBounds.height() * 0.18f);


    }



    @Override
    public void setFocusVariableType(int index){
        // The index must be a valid ordinal of SphereLuneParameter, otherwise values()[index]
        // throws ArrayIndexOutOfBoundsException; only a repaint follows because the paths do not
        // depend on the parameter.
        parameter = SphereLuneParameter.values()[index];
        invalidate();
    }
}
