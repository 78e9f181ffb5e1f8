/*
 * Draws a cone as a labelled diagram: a filled isosceles triangle on a flattened base ellipse,
 * with dashed base, height and angle markers and the letters r, l, h, d, α and β. onSizeChanged
 * fits a bounding rectangle to the view, then derives the triangle's lengths, angles and two paths
 * from it. onDraw paints through drawFigure, which draws the plain figure and then overlays the
 * highlight for the ConeProperty chosen by setFocusVariableType. The paths are built only in
 * onSizeChanged, so the view must be laid out before it is drawn.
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
import app.triangle2.ConeProperty;
import app.triangle2.DiagramModel;
import math.Formulas;
import math.FractionExpression;
import math.MathUtils;
import math.TrigFunction.TrigKind;

public class ConeView extends BaseShapeView
{
    // Paints
    protected Paint outlinePaint = ChartPaints.createThinPrimaryStrokePaint();
    /**
     * Despite coming from a text-paint factory, this is the first paint for the cone body and base
     * ellipse, drawn beneath the thin outline.
     */
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint dimensionPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint angleTextPaint = ChartPaints.createCenteredAltValuePaint();
    protected Paint areaPaint = ChartPaints.createAreaFillPaint();
    protected Paint linePaint6 = ChartPaints.createDashedPrimaryPaint();
    protected Paint highlightPaint = ChartPaints.createThickDashedSeriesPaint();

    /**
     * trianglePath is closed (apex, bottom-right, bottom-left), while slantPath is open and holds
     * only the two slanted sides, so tracing it leaves the base edge to the dashed line.
     */
    private Path trianglePath;
    private Path slantPath;

    float markerRadius;
    float labelSize;
    /**
     * Angles here are in degrees: they are subtracted from 180 and passed straight to
     * Canvas.drawArc.
     */
    float baseAngle;
    float baseWidth;
    /**
     * Altitudes of the cross-section triangle onto its left and right sides, set in onSizeChanged.
     */
    float firstChord;
    float secondChord;
    float height;
    float sideLength;
    float topAngle;
    float apexAngle;
    /**
     * Horizontal distance from bounds.left to the apex; onSizeChanged replaces it with half the
     * base width.
     */
    float apexOffset = 0;

    float slantLength;
    PointF alphaPoint;
    PointF betaPoint;

    /**
     * Converts dp constants to pixels; getContext() is usable here because the View constructor
     * has already run.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    int viewWidth;
    int viewHeight;
    RectF arcBounds;
    protected Rect bounds;

    /**
     * Stays null until setFocusVariableType is called; then no highlight branch matches, so only
     * the plain diagram and labels are drawn.
     */
    private ConeProperty focusVariable;

    public ConeView( Context context, DiagramModel cone )
    {
        super( context );

        this.apexOffset *= density;

        this.bounds = new Rect();
        this.arcBounds = new RectF();
    }

    /**
     * Later calls paint over earlier ones, so the order is: base shape, focus overlays, dashed
     * guides, labels, and the diameter highlight last so it covers the dashed base line.
     */
    private void drawFigure( Canvas canvas )
    {
        // Cone
        canvas.drawPath( this.trianglePath, this.fillPaint );

        // Base ellipse
        this.arcBounds.set( this.bounds.left, this.bounds.bottom - 20 * this.density, this.bounds.right, this.bounds.bottom + 20 * this.density );
        canvas.drawOval( this.arcBounds, this.fillPaint ); // fill first
        canvas.drawOval( this.arcBounds, this.outlinePaint ); // then trace

        // Side line (slant)
        canvas.drawPath( this.slantPath, this.outlinePaint );

        if ( this.focusVariable == ConeProperty.AreaCrossSection )
        {
            // After shading and tracing the triangle, the ellipse outline is retraced so the base
            // stays visible over the fill.
            canvas.drawPath( this.trianglePath, this.areaPaint );
            canvas.drawPath( this.trianglePath, this.dimensionPaint );
            canvas.drawOval( this.arcBounds, this.outlinePaint );
        }
        else if ( this.focusVariable == ConeProperty.PerimeterBase )
        {
            // Perimeter of base
            canvas.drawOval( this.arcBounds, this.dimensionPaint );
        }
        else if ( this.focusVariable == ConeProperty.AreaBase )
        {
            // Area of base
            canvas.drawOval( this.arcBounds, this.areaPaint );
            canvas.drawOval( this.arcBounds, this.dimensionPaint );
        }
        else if ( this.focusVariable == ConeProperty.Area || this.focusVariable == ConeProperty.Volume || this.focusVariable == ConeProperty.AreaLateral )
        {
            // Area, Volume and AreaLateral share one highlight: the whole silhouette shaded, with
            // the ellipse and both slanted sides traced thick.
            canvas.drawOval( this.arcBounds, this.areaPaint );
            canvas.drawPath( this.trianglePath, this.areaPaint );
            canvas.drawOval( this.arcBounds, this.dimensionPaint );
            canvas.drawPath( this.slantPath, this.dimensionPaint );
        }

        // Base line (diameter)
        Path line = new Path();
        line.moveTo( this.bounds.left, this.bounds.bottom );
        line.lineTo( this.bounds.right, this.bounds.bottom );
        canvas.drawPath( line, this.linePaint6 );

        // Angle at the bottom right corner
        this.arcBounds.set( this.bounds.right - this.markerRadius, this.bounds.bottom - this.markerRadius, this.bounds.right + this.markerRadius, this.bounds.bottom + this.markerRadius );

        // The wedge is centred on the bottom-right corner; Android measures angles clockwise from
        // +x with y pointing down, so starting at 180 runs along the base to the left and sweeping
        // baseAngle turns up onto the right side.
        if ( this.focusVariable == ConeProperty.AngleCrossSection )
            canvas.drawArc( this.arcBounds, 180, this.baseAngle, true, this.highlightPaint ); // Display in highlight color
        else
            canvas.drawArc( this.arcBounds, 180, this.baseAngle, true, this.linePaint6 ); // Display in normal color

        // Angle at the apex
        this.arcBounds.set( this.bounds.left + this.apexOffset - this.markerRadius, this.bounds.top - this.markerRadius, this.bounds.left + this.apexOffset + this.markerRadius, this.bounds.top + this.markerRadius );

        // Because the apex is centred, the right side leaves the apex at baseAngle; for a 250×250
        // box that is 63.43°, and sweeping apexAngle 53.13° ends at 116.56°, on the left side.
        if ( this.focusVariable == ConeProperty.AngleApex )
            canvas.drawArc( this.arcBounds, this.baseAngle, this.apexAngle, true, this.highlightPaint ); // Display in highlight color
        else
            canvas.drawArc( this.arcBounds, this.baseAngle, this.apexAngle, true, this.linePaint6 ); // Display in normal color

        // Center line (height)
        line = new Path();
        // line is reused for the height, running from the base centre up to the apex.
        line.moveTo( this.bounds.left + this.apexOffset, this.bounds.bottom );
        line.lineTo( this.bounds.left + this.apexOffset, this.bounds.top );
        canvas.drawPath( line, this.linePaint6 );

        // Radius marker point
        this.arcBounds.set( this.bounds.left + this.apexOffset - this.markerRadius / 2, this.bounds.bottom - this.markerRadius / 2, this.bounds.left + this.apexOffset + this.markerRadius / 2, this.bounds.bottom + this.markerRadius / 2 );

        // Radius line
        Path radiusLine = new Path();
        radiusLine.moveTo( this.bounds.left, this.bounds.bottom );
        // Radius runs from the left corner to the base centre, right minus half the base width.
        radiusLine.lineTo( this.bounds.right - this.baseWidth / 2, this.bounds.bottom );

        if ( this.focusVariable == ConeProperty.Radius )
        {
            canvas.drawPath( radiusLine, this.dimensionPaint );
            // Tick marks reach 5 raw pixels each side and are not scaled by density.
            canvas.drawLine( this.bounds.left, this.bounds.bottom - 5, this.bounds.left, this.bounds.bottom + 5, this.dimensionPaint );
            canvas.drawLine( this.bounds.right - this.baseWidth / 2, this.bounds.bottom - 5, this.bounds.right - this.baseWidth / 2, this.bounds.bottom + 5, this.dimensionPaint );
        }

        // Radius of base, r
        if ( this.focusVariable != ConeProperty.Diameter )
        {
            // Make sure the diameter label has priority over the radius label
            canvas.drawTextOnPath( "r", radiusLine, 0, -5 * this.density, this.textPaint );
        }

        // Side length, l
        Path slantLine = new Path();
        slantLine.moveTo( this.bounds.left, this.bounds.bottom );
        slantLine.lineTo( this.bounds.left + this.apexOffset, this.bounds.top );
        // The path goes from bottom-left up to the apex, so a negative vertical offset puts the l
        // on the left of travel, outside the cone.
        canvas.drawTextOnPath( "l", slantLine, 0, -5 * this.density, this.textPaint );

        if ( this.focusVariable == ConeProperty.LateralHeight )
        {
            canvas.drawPath( slantLine, this.dimensionPaint );
        }

        // Height of cone, h
        canvas.drawTextOnPath( "h", line, -20 * this.density, -5 * this.density, this.textPaint );

        if ( this.focusVariable == ConeProperty.Height )
        {
            // The height itself uses highlightPaint while its end ticks use dimensionPaint.
            canvas.drawPath( line, this.highlightPaint );

            // Draw Height lines
            // Top line
            canvas.drawLine( this.bounds.left + this.apexOffset - 5, this.bounds.top, this.bounds.left + this.apexOffset + 5, this.bounds.top, this.dimensionPaint );
            // Bottom line
            canvas.drawLine( this.bounds.left + this.apexOffset - 5, this.bounds.bottom, this.bounds.left + this.apexOffset + 5, this.bounds.bottom, this.dimensionPaint );
        }

        // Angle labels
        canvas.drawText( "α", this.bounds.left + this.apexOffset - 15, this.bounds.top + this.labelSize - 15, this.angleTextPaint );

        // β sits just inside the bottom-right corner, offset by fractions of labelSize; α uses
        // fixed 15-pixel offsets from the apex.
        canvas.drawText( "β", this.bounds.right - this.labelSize / 2, this.bounds.bottom - this.labelSize / 3, this.angleTextPaint );

        if ( this.focusVariable == ConeProperty.Diameter )
        {
            Path diameterLine = new Path();
            diameterLine.moveTo( this.bounds.left, this.bounds.bottom );
            diameterLine.lineTo( this.bounds.right, this.bounds.bottom );

            // End ticks
            canvas.drawLine( this.bounds.left, this.bounds.bottom - 5, this.bounds.left, this.bounds.bottom + 5, this.dimensionPaint );
            canvas.drawLine( this.bounds.right, this.bounds.bottom - 5, this.bounds.right, this.bounds.bottom + 5, this.dimensionPaint );
            // Drawn after the dashed base line so the highlight covers it; the r label is
            // suppressed in this case, leaving d alone on the base.
            canvas.drawPath( diameterLine, this.highlightPaint );

            // Diameter label
            canvas.drawTextOnPath( "d", diameterLine, 0, -5 * this.density, this.textPaint );
        }

        // Reset the path
        slantLine.reset();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        // The base class draws first, so its output lies underneath the cone.
        super.onDraw( canvas );

        drawFigure( canvas );
    }


    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );

        // Layout parameters
        this.viewWidth = getWidth();
        // Layout uses a height 10 scaled units shorter than the view.
        this.viewHeight = getHeight() - ChartPaints.scale( 10 );
        int itemSize = Math.min (viewWidth, viewHeight);
        // Padding is three times the inherited size value.
        int padding = this.size * 3;
        this.markerRadius = 40 * this.density;
        int viewborderwidth = ChartPaints.scale( 5 );
        this.labelSize = 40 * this.density;

        // A centred square of side itemSize, inset by padding, widened by the border width on left
        // and right, top raised 10dp; e.g. 300×300, padding 30, border 5, density 1 gives (25, 20,
        // 275, 270).
        this.bounds.set( ( viewWidth - itemSize ) / 2 + padding - viewborderwidth, (int)( ( viewHeight - itemSize ) / 2 + padding - 10 * this.density ), ( viewWidth - itemSize ) / 2 + itemSize - padding + viewborderwidth, ( viewHeight - itemSize ) / 2 + itemSize - padding );
        this.arcBounds.set( this.bounds.left - this.markerRadius / 2, this.bounds.bottom - this.markerRadius / 2, this.bounds.left + this.markerRadius / 2, this.bounds.bottom + this.markerRadius / 2 );

        this.baseWidth = this.bounds.right - this.bounds.left;
        // Centring the apex makes the triangle isosceles, so slantLength and sideLength come out
        // equal.
        this.apexOffset = this.baseWidth/2;
        this.height = this.bounds.bottom - this.bounds.top;
        // For a 250×250 box: apexOffset 125, slantLength = √(125² + 250²) ≈ 279.5.
        this.slantLength = (float) Math.sqrt ( this.apexOffset * this.apexOffset + ( this.bounds.bottom - this.bounds.top ) * ( this.bounds.bottom - this.bounds.top ) );
        this.sideLength = (float) Math.sqrt ( ( this.baseWidth - this.apexOffset ) * ( this.baseWidth - this.apexOffset ) + ( this.bounds.bottom - this.bounds.top ) * ( this.bounds.bottom - this.bounds.top ) );
        // topAngle is the bottom-left angle (height over left side) and baseAngle the bottom-right
        // one; 250/279.5 ≈ 0.894 gives 63.43°, so apexAngle = 180 − 2·63.43 = 53.13.
        this.topAngle = (float) MathUtils.inverseTrig( TrigKind.Sin, this.height / this.slantLength );
        this.baseAngle = (float) MathUtils.inverseTrig( TrigKind.Sin, this.height / this.sideLength );
        this.apexAngle = 180 - this.baseAngle - this.topAngle;
        // Twice the triangle's area over a side is the altitude onto that side: 250·250/279.5 ≈
        // 223.6.
        this.firstChord = this.baseWidth * this.height / 2 * 2 / this.slantLength;
        this.secondChord = this.baseWidth * this.height / 2 * 2 / this.sideLength;
        // alpha1 is the distance along the right side from the apex to the foot of the altitude
        // from bottom-left, √(279.5² − 223.6²) ≈ 167.7, so alpha2 ≈ 111.8 is that foot's distance
        // from the bottom-right corner.
        float alpha1 = (float) Math.sqrt ( this.slantLength * this.slantLength - this.secondChord * this.secondChord );
        float alpha2 = this.sideLength - alpha1;
        // alphaPoint lies alpha4 left of and alpha3 above the bottom-right corner, both taken from
        // Formulas.applyFunction on alpha2 and baseAngle.
        double alpha3 = Formulas.applyFunction( FractionExpression.fromFloat( alpha2 ), FractionExpression.fromFloat( this.baseAngle ), TrigKind.Sin ).getValue();
        double alpha4 = Formulas.applyFunction( FractionExpression.fromFloat( alpha2 ), FractionExpression.fromFloat( this.baseAngle ), TrigKind.Cos ).getValue();
        this.alphaPoint = new PointF( (float)(this.bounds.right - alpha4), (float)(this.bounds.bottom - alpha3) );
        // Mirror of the alpha steps: betaPoint is placed from the bottom-left corner using the
        // left side, firstChord and topAngle.
        float beta1 = (float) Math.sqrt ( this.sideLength * this.sideLength - this.firstChord * this.firstChord );
        float beta2 = this.slantLength - beta1;
        double beta3 = Formulas.applyFunction( FractionExpression.fromFloat( beta2 ), FractionExpression.fromFloat( this.topAngle ), TrigKind.Sin ).getValue();
        double beta4 = Formulas.applyFunction( FractionExpression.fromFloat( beta2 ), FractionExpression.fromFloat( this.topAngle ), TrigKind.Cos ).getValue();
        this.betaPoint = new PointF( (float)(this.bounds.left + beta4), (float)(this.bounds.bottom - beta3) );

        this.trianglePath = new Path();
        this.trianglePath.moveTo( this.bounds.left + this.apexOffset, this.bounds.top ); // top point
        this.trianglePath.lineTo( this.bounds.right, this.bounds.bottom ); // bottom right
        this.trianglePath.lineTo( this.bounds.left, this.bounds.bottom ); // bottom left
        this.trianglePath.close();

        this.slantPath = new Path();
        this.slantPath.moveTo( this.bounds.left, this.bounds.bottom ); // bottom left
        this.slantPath.lineTo( this.bounds.left + this.apexOffset, this.bounds.top ); // top point
        this.slantPath.lineTo( this.bounds.right, this.bounds.bottom ); // bottom right
    }

    @Override
    public void setFocusVariableType( int focusVariableType )
    {
        // The int is used as an ordinal into ConeProperty.values(), so an out-of-range value
        // throws ArrayIndexOutOfBoundsException; invalidate() schedules a redraw with the new
        // focus.
        this.focusVariable = ConeProperty.values() [ focusVariableType ];
        invalidate();
    }
}
