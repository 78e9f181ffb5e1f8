/*
 * Draws a sphere diagram: a filled circle with a centre dot, a dashed great-circle ellipse, and a
 * cap near the top whose base is a small ellipse. onSizeChanged fits a square to the view and
 * derives the radius, cap geometry and four paths from it. drawFigure then picks one branch per
 * SphereQuantity set through setFocusVariableType to highlight the matching part. With no focus
 * set, the default branch draws the radius R. Paths exist only after onSizeChanged has run.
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
import app.triangle2.SphereQuantity;

public class SphereView extends BaseShapeView
{
    // Paints
    protected Paint outlinePaint = ChartPaints.createThinPrimaryStrokePaint();
    /**
     * Though made by a text-paint factory, this paint is the first pass for the sphere body, under
     * the thin outline.
     */
    protected Paint circlePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint capPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint sectorPaint = ChartPaints.createAreaFillPaint();
    protected Paint arcPaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint chordPaint = ChartPaints.createThickDashedSeriesPaint();

    private Path sectorPath;
    private Path capPath;
    private Path heightPath;
    /**
     * sectorPath is the cone from the centre to the cap arc, capPath only the arc, heightPath the
     * vertical from the cap base to the top, and segmentPath the cap base radius.
     */
    private Path segmentPath;

    int radius;
    /**
     * centerOffset is the distance from the centre up to the cap's base plane, halfChord half that
     * base's width, and bandHalfHeight half the height of its ellipse.
     */
    float centerOffset, halfChord, bandHalfHeight;
    RectF arcBounds;
    PointF leftPoint;
    PointF rightPoint;
    private SphereQuantity focusVariable;

    protected final float density = getContext().getResources().getDisplayMetrics().density;

    /**
     * Not read by onSizeChanged, whose local padding shadows it.
     */
    private int padding = 6;

    protected Rect bounds;
    protected RectF boundsF;

    public SphereView( Context context, DiagramModel model )
    {
        super( context );

        this.bounds = new Rect();
        this.boundsF = new RectF();
    }

    private void drawFigure( Canvas canvas )
    {
        // Sphere
        if ( this.focusVariable == SphereQuantity.Area || this.focusVariable == SphereQuantity.Volume )
        {
            // Area and Volume shade the whole disc and trace it thick instead of the plain fill
            // and outline.
            canvas.drawCircle( this.bounds.left + this.radius, this.bounds.top + this.radius, this.radius, this.sectorPaint ); // fill first
            canvas.drawCircle( this.bounds.left + this.radius, this.bounds.top + this.radius, this.radius, this.capPaint ); 
        }
        else
        {
            canvas.drawCircle( this.bounds.left + this.radius, this.bounds.top + this.radius, this.radius, this.circlePaint ); // fill first
            canvas.drawCircle( this.bounds.left + this.radius, this.bounds.top + this.radius, this.radius, this.outlinePaint ); // then trace
        }
        
        // Centre dot with a fixed 3-pixel radius.
        canvas.drawCircle( this.bounds.left + this.radius, this.bounds.top + this.radius, 3, this.textPaint ); // center point

        // Great circle
        this.boundsF.set( this.bounds.left, this.bounds.top + this.radius - 20 * this.density, this.bounds.right, this.bounds.top + this.radius + 20 * this.density );

        // The equator ellipse is 40dp tall and spans the full width; it is drawn here and again in
        // the following branch.
        if ( this.focusVariable == SphereQuantity.PerimeterGreatCircle )
            canvas.drawOval( this.boundsF, this.chordPaint );
        else
            canvas.drawOval( this.boundsF, this.arcPaint );

        // Great circle fill in the case of area
        if ( this.focusVariable == SphereQuantity.AreaGreatCircle )
        {
            // The fill covers the centre dot, so it is drawn again afterwards.
            canvas.drawOval( this.boundsF, this.sectorPaint ); // fill first
            canvas.drawOval( this.boundsF, this.chordPaint );
            canvas.drawCircle( this.bounds.left + this.radius, this.bounds.top + this.radius, 3, this.textPaint ); // center point
        }
        else if ( this.focusVariable == SphereQuantity.PerimeterGreatCircle )
        {
            canvas.drawOval( this.boundsF, this.chordPaint );
        }
        else
            canvas.drawOval( this.boundsF, this.arcPaint );

        // Radius line
        Path line = new Path();

        // The radius runs from the centre to the right edge at mid-height.
        line.moveTo( this.bounds.left + this.radius, this.bounds.top + this.radius );
        line.lineTo( this.bounds.right, this.bounds.top + this.radius );

        if ( this.focusVariable == SphereQuantity.Radius )
        {
            canvas.drawPath( line, this.capPaint );
            canvas.drawLine( this.bounds.left + this.radius, this.bounds.top + this.radius - 5, this.bounds.left + this.radius, this.bounds.top + this.radius + 5, this.capPaint );
            canvas.drawLine( this.bounds.right, this.bounds.top + this.radius - 5, this.bounds.right, this.bounds.top + this.radius + 5, this.capPaint );
            canvas.drawTextOnPath( "R", line, 0, -5 * this.density, this.textPaint );
        }
        else if ( this.focusVariable == SphereQuantity.Diameter )
        {
            Path diameterLine = new Path();
            diameterLine.moveTo( this.bounds.left, this.bounds.top + this.radius );
            diameterLine.lineTo( this.bounds.right, this.bounds.top + this.radius );
            canvas.drawPath( diameterLine, this.capPaint );
            canvas.drawLine( this.bounds.left, this.bounds.top + this.radius - 5, this.bounds.left, this.bounds.top + this.radius + 5, this.capPaint );
            canvas.drawLine( this.bounds.right, this.bounds.top + this.radius - 5, this.bounds.right, this.bounds.top + this.radius + 5, this.capPaint );
            canvas.drawTextOnPath( "D", diameterLine, 0, -5 * this.density, this.textPaint );
        }
        else if ( this.focusVariable == SphereQuantity.SegmentArea || this.focusVariable == SphereQuantity.SegmentVolume )
        {
            // Segment cases shade the area under the cap arc and the base ellipse, then trace
            // both.
            canvas.drawPath( this.capPath, this.sectorPaint );
            canvas.drawOval( this.arcBounds, this.sectorPaint );
            canvas.drawOval( this.arcBounds, this.chordPaint );
            canvas.drawPath( this.capPath, this.capPaint );
        }
        else if ( this.focusVariable == SphereQuantity.SegmentRadius )
        {
            // Segment base
            canvas.drawOval( this.arcBounds, this.arcPaint );
            canvas.drawPath( this.segmentPath, this.chordPaint );
            // The a label is shifted 5 scaled units back and 15 down from the radius path.
            canvas.drawTextOnPath( "a", this.segmentPath, -ChartPaints.scale(5), ChartPaints.scale(15), this.textPaint );
        }
        else if ( this.focusVariable == SphereQuantity.SegmentHeight )
        {
            // Segment base
            canvas.drawOval( this.arcBounds, this.arcPaint );
            // The height is highlighted while the base radius stays dashed for reference.
            canvas.drawPath( this.heightPath, this.chordPaint );
            canvas.drawPath( this.segmentPath, this.arcPaint );
            canvas.drawTextOnPath( "h", this.heightPath, ChartPaints.scale(5), -ChartPaints.scale(5), this.textPaint );

        }

        else if ( this.focusVariable == SphereQuantity.CapArea )
        {
            canvas.drawOval( this.arcBounds, this.arcPaint );
            canvas.drawPath( this.capPath, this.capPaint );
        }
        else if ( this.focusVariable == SphereQuantity.SectorArea || this.focusVariable == SphereQuantity.SectorVolume )
        {
            // Shade the sector first, then trace its base ellipse, its edges and, thickest, the
            // cap arc.
            canvas.drawPath( this.sectorPath, this.sectorPaint );
            canvas.drawOval( this.arcBounds, this.chordPaint );
            canvas.drawPath( this.sectorPath, this.chordPaint );
            canvas.drawPath( this.capPath, this.capPaint );
        }
        else
        {
            // Also reached while focusVariable is null.
            canvas.drawPath( line, this.outlinePaint );
            canvas.drawTextOnPath( "R", line, 0, -5 * this.density, this.textPaint );
        }

        line.reset();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );

        drawFigure( canvas );
    }


    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int itemSize = Math.min (viewWidth, viewHeight);
        // The inherited size value is the inset on every side.
        int padding = this.size;
        this.bounds.set( padding + ( viewWidth - itemSize ) / 2, padding + ( viewHeight - itemSize ) / 2, ( viewWidth - itemSize ) / 2 + itemSize - padding, ( viewHeight - itemSize ) / 2 + itemSize - padding );
        this.boundsF.set( this.bounds );
        // radius is an int and centerOffset and bandHalfHeight use integer division: radius 100
        // gives 100/3·2 = 66 and 100/8 = 12, so halfChord = √(10000 − 4356) ≈ 75.1.
        this.radius = ( this.bounds.right - this.bounds.left ) / 2;
        this.centerOffset = this.radius / 3 * 2;
        this.bandHalfHeight = this.radius / 8;
        this.halfChord = (float) Math.sqrt ( this.radius * this.radius - this.centerOffset * this.centerOffset );

        // The cap base ellipse is pulled in 2 scaled units at each end and centred on the cap base
        // line.
        this.arcBounds = new RectF( this.bounds.left + this.radius - this.halfChord + ChartPaints.scale(2), this.bounds.top + this.radius - this.centerOffset - this.bandHalfHeight, this.bounds.right - this.radius + this.halfChord - ChartPaints.scale(2), this.bounds.top + this.radius - this.centerOffset + this.bandHalfHeight );
        this.leftPoint = new PointF( this.bounds.left + this.radius - this.halfChord + ChartPaints.scale(2), this.bounds.top + this.radius - this.centerOffset );
        this.rightPoint = new PointF( this.bounds.right - this.radius + this.halfChord - ChartPaints.scale(2), this.bounds.top + this.radius - this.centerOffset );

        // Half-angle of the cap seen from the centre, in degrees: atan(75.1/66) ≈ 48.7.
        double b = Math.toDegrees( Math.atan( this.halfChord / this.centerOffset ) );

        this.sectorPath = new Path();
        this.sectorPath.moveTo( this.bounds.left + this.radius, this.bounds.top + this.radius );
        // −90 is straight up, so the arc runs from −138.7 for 97.4 degrees across the top; addArc
        // starts a new contour, so lineTo and close are what join the arc ends to the centre.
        this.sectorPath.addArc( this.boundsF, (float) ( -90 - b ), (float)(2 * b ) );
        this.sectorPath.lineTo( this.bounds.left + this.radius, this.bounds.top + this.radius );
        this.sectorPath.close();

        this.capPath = new Path();
        this.capPath.addArc( this.boundsF, (float) ( -90 - b ), (float)(2 * b ) );

        this.heightPath = new Path();
        // Vertical line through the centre from the cap base up to the top of the sphere.
        this.heightPath.moveTo( this.bounds.left + this.radius, this.leftPoint.y );
        this.heightPath.lineTo( this.bounds.left + this.radius, this.bounds.top );

        this.segmentPath = new Path();
        this.segmentPath.moveTo( this.bounds.left + this.radius, this.leftPoint.y );
        this.segmentPath.lineTo( this.rightPoint.x, this.leftPoint.y );
    }

    @Override
    public void setFocusVariableType( int focusVariableType )
    {
        // Used as an ordinal into SphereQuantity.values(); an out-of-range value throws
        // ArrayIndexOutOfBoundsException, and invalidate() redraws with the new focus.
        this.focusVariable = SphereQuantity.values() [ focusVariableType ];
        invalidate();
    }
}
