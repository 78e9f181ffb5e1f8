/*
 * Draws a regular twelve-sided polygon that fills a square and picks out one measured quantity at
 * a time. onSizeChanged derives inradius, edge length and circumradius from the square's
 * half-width, then builds the outline and straight guides for a diagonal, the span, one side and
 * both radii. drawGeometry strokes these in plain or thick paints according to the FigureProperty
 * that setFocusVariableType stored before requesting a redraw.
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
import app.triangle2.FigureProperty;

public class PolygonDiagramView extends BaseShapeView
{
	private Path outlinePath;
	private Path diagonalPath;
	private Path spanPath;
	private Path sidePath;
	private Path inradiusPath;
	private Path circumradiusPath;
	PointF center;
	float edgeLength;
	/**
	 * Inradius, half the bounds width, so the top, right, bottom and left edges lie on the
	 * square's sides.
	 */
	float radius;
	float circumradius;
	/**
	 * Selected quantity; while null every guide is drawn plain and the span is shown.
	 */
	private FigureProperty radiusType;
	protected Paint strokePaint = ChartPaints.createThinPrimaryStrokePaint();
	protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
	protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
	protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
	protected Paint labelPaint13 = ChartPaints.createCenteredTextPaint(); 
	protected Paint areaPaint = ChartPaints.createAreaPaint();
	private int padding = 50 ;
	/**
	 * Field initializers run after super(context), so getContext() works here and density is ready
	 * before the constructor scales padding.
	 */
	protected final float density = getContext().getResources().getDisplayMetrics().density;
	int viewWidth;
	int viewHeight;
	protected Rect bounds;
	protected RectF cornerBounds;
	float cornerSize;
	float labelSpacing;
	
	public PolygonDiagramView(
	Context context, DiagramModel properties
	)
	{
		super(context);
		padding *= density;
		bounds = new Rect();
		cornerBounds = new RectF();
	}

	private void drawGeometry(Canvas canvas)
	{
		if (radiusType == FigureProperty.Area)
		{			
			canvas.drawPath(outlinePath, areaPaint);
			canvas.drawPath(outlinePath, highlightPaint);
		}
		else
		{
			canvas.drawPath(outlinePath, fillPaint);
			canvas.drawPath(outlinePath, strokePaint);
		}

		// Perimeter has already been drawn plain by the else branch above and is now stroked thick
		// over it.
		if (radiusType == FigureProperty.Perimeter)
		{			
			canvas.drawPath(outlinePath, highlightPaint);
		}

		if (radiusType == FigureProperty.Diagonal)
			canvas.drawPath(diagonalPath, highlightPaint);
		else
			canvas.drawPath(diagonalPath, strokePaint);
		
		canvas.drawTextOnPath(
				"d", 
				diagonalPath, 
				ChartPaints.scale(-20), 
				ChartPaints.scale(-5), 
				labelPaint13
				);
		
		if (radiusType == FigureProperty.Side)
			canvas.drawPath(sidePath, highlightPaint);

		canvas.drawTextOnPath(
				"a", 
				sidePath, 
				0,
				ChartPaints.scale(-5), 
				labelPaint13
				); 
		
		// The inscribed circle is drawn 1 scaled unit inside the inradius and the circumcircle
		// below 1 unit outside, so neither lies exactly on the outline.
		if (radiusType == FigureProperty.Inradius)
		{			
			canvas.drawPath(inradiusPath, highlightPaint);
			canvas.drawCircle(
					center.x,
					center.y,
					radius - ChartPaints.scale(1),
					highlightPaint
					);
			canvas.drawTextOnPath(
					"r", 
					inradiusPath, 
					0,
					ChartPaints.scale(-5), 
					labelPaint13
					); 
		}
		else if (radiusType == FigureProperty.Circumradius)
		{			
			canvas.drawPath(circumradiusPath, highlightPaint);
			canvas.drawCircle(
					center.x,
					center.y,
					circumradius + ChartPaints.scale(1),
					highlightPaint
					);
			canvas.drawTextOnPath(
					"R", 
					circumradiusPath, 
					0,
					ChartPaints.scale(-5), 
					labelPaint13
					); 
		}
		else
		{
			
			// The span runs edge to edge through the centre, length 2 times radius, and is drawn
			// and labelled only when neither radius is selected.
			if (radiusType == FigureProperty.Span)
				canvas.drawPath(spanPath, highlightPaint);
			else
				canvas.drawPath(spanPath, strokePaint);
			canvas.drawTextOnPath(
					"S", 
					spanPath, 
					ChartPaints.scale(-30), 
					ChartPaints.scale(-5), 
					labelPaint13
					); 
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawGeometry(canvas);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		viewWidth = getWidth();
		viewHeight = getHeight();
		int size = Math.min(viewWidth, viewHeight);
		int inset = (int)(15 * density);
		cornerSize = 20 * density;
		labelSpacing  = 30 * density;
		bounds.set(
		(viewWidth - size)/2 + inset,
		(viewHeight - size)/2 + inset,
		(viewWidth - size)/2 + size - inset,
		(viewHeight - size)/2 + size - inset
				);
		cornerBounds.set(
		bounds.left - cornerSize/2,
			bounds.bottom - cornerSize/2,
			bounds.left + cornerSize/2,
			bounds.bottom + cornerSize/2
			);
		// Integer division: a width of 201 gives a radius of 100.
		radius = bounds.width()/2;
		// Side of a regular 12-gon with inradius r is 2r·tan 15°, which equals 2r(2 - √3); r of
		// 100 gives about 53.59.
		edgeLength = (float)(2*radius * (2 - Math.sqrt(3)));
		// s(√6 + √2)/2 equals r/cos 15°; for r of 100 this is about 103.53.
		circumradius = (float)((edgeLength * (Math.sqrt(6) + Math.sqrt(2)))/2);
		center = new PointF(
			bounds.left + (bounds.right - bounds.left)/2,
			bounds.top + (bounds.bottom - bounds.top)/2
		);
		// edgeA is half a side and edgeB the horizontal reach of a 30° edge; since r - edgeA -
		// edgeB equals edgeA, the vertices below land exactly on the square while walking
		// clockwise from the top edge.
		float edgeA = edgeLength/2;
		float edgeB = (float)(edgeLength*Math.sqrt(3)/2);
		outlinePath = new Path();
		outlinePath.moveTo(center.x - edgeA, bounds.top);
		outlinePath.lineTo(center.x + edgeA, bounds.top);
		outlinePath.lineTo(center.x + edgeA + edgeB, bounds.top + edgeA);
		outlinePath.lineTo(bounds.right, center.y - edgeA);
		outlinePath.lineTo(bounds.right, center.y + edgeA);
		outlinePath.lineTo(center.x + edgeA + edgeB, bounds.bottom - edgeA);
		outlinePath.lineTo(center.x + edgeA, bounds.bottom);
		outlinePath.lineTo(center.x - edgeA, bounds.bottom);
		outlinePath.lineTo(center.x - edgeA - edgeB, bounds.bottom - edgeA);
		outlinePath.lineTo(bounds.left, center.y + edgeA);
		outlinePath.lineTo(bounds.left, center.y - edgeA);
		outlinePath.lineTo(center.x - edgeA - edgeB, bounds.top + edgeA);
		outlinePath.close();

		// Joins a top-edge vertex to the opposite bottom-edge vertex through the centre, so its
		// length is twice the circumradius.
		diagonalPath = new Path();
		diagonalPath.moveTo(center.x - edgeA, bounds.top);
		diagonalPath.lineTo(center.x + edgeA, bounds.bottom);
		
		spanPath = new Path();
		spanPath.moveTo(bounds.left, center.y);
		spanPath.lineTo(bounds.right, center.y);

		sidePath = new Path();
		sidePath.moveTo(center.x - edgeA, bounds.bottom);
		sidePath.lineTo(center.x + edgeA, bounds.bottom);
		
		// Centre to the midpoint of the right edge, length radius.
		inradiusPath = new Path();
		inradiusPath.moveTo(center.x, center.y);
		inradiusPath.lineTo(bounds.right, center.y);
		
		// Centre to the upper vertex of the right edge, length circumradius.
		circumradiusPath = new Path();
		circumradiusPath.moveTo(center.x, center.y);
		circumradiusPath.lineTo(bounds.right, center.y - edgeA);
	}

	@Override
	public void setFocusVariableType(int type)
	{
		// An ordinal outside FigureProperty throws ArrayIndexOutOfBoundsException; invalidate
		// triggers a redraw with the new selection.
		radiusType = FigureProperty.values()[type];
		invalidate();
	}
}
