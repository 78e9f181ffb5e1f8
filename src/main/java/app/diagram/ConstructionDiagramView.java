/*
 * Draws a fixed geometric construction: a diagonal across a widened box is split into thirds, the
 * base is split at its midpoint, and the trisection points are joined to the base midpoint and to
 * the bottom-right corner. onSizeChanged builds every path and point from the view size. onDraw
 * passes to drawLabeledPoints, which strokes the paths, labels them a to f, and then thickens
 * whichever segment setFocusVariableType selected. Drawing relies on onSizeChanged having filled
 * the paths first, and setFocusVariableType only stores the choice and requests a redraw.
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
import app.triangle2.SegmentLabel;

public class ConstructionDiagramView extends BaseShapeView
{

	int viewWidth;
	int viewHeight;
	private Path rightSegmentPath;
	/**
	 * Thin stroke for every construction line in its plain state.
	 */
	protected Paint strokePaint = ChartPaints.createThinPrimaryStrokePaint();

	protected Paint pointPaint = ChartPaints.createThinFillPaint();
	private Path leftSegmentPath;
	private Path leftSidePath;
	private Path diagonalPath;
	private Path extensionPath;
	private Path diagonalLeftPath;
	private Path diagonalRightPath;
	private Path baseExtensionPath;
	private Path innerSegmentPath;
	protected Paint accentPaint = ChartPaints.createLargePrimaryTextPaint();
	protected Paint outlinePaint = ChartPaints.createMediumStrokePaint();
	/**
	 * Thick stroke laid over the one path that matches pointLabel.
	 */
	protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
	/**
	 * Fill for the two endpoint dots of the highlighted segment, drawn over the plain dots.
	 */
	protected Paint markerPaint = ChartPaints.createFillSeriesPaint();
	/**
	 * Text paint for the single-letter labels a to f.
	 */
	protected Paint labelPaint14 = ChartPaints.createCenteredTextPaint(); 
	protected Paint hintPaint = ChartPaints.createAreaPaint();
	protected Paint dashPaint = ChartPaints.createDashedPrimaryPaint();
	protected Paint shadowPaint = ChartPaints.createThickDashedSeriesPaint();
	private float margin = 0;
	protected final float density;
	private int labelInset = 6;
	/**
	 * Segment chosen by setFocusVariableType; while it is null no branch of the highlight chain
	 * matches, so nothing is thickened.
	 */
	private SegmentLabel pointLabel;
	/**
	 * Starts as the centred square, then is widened and shortened in onSizeChanged; every path and
	 * dot uses the adjusted edges.
	 */
	protected Rect bounds;
	protected RectF cornerBounds;
	protected RectF innerBounds;
	/**
	 * Midpoint of the base, not a raised vertex: its y is bounds.bottom.
	 */
	private PointF apexPoint;
	/**
	 * Offset of length scale(30) derived from the first trisection point and the base midpoint;
	 * see onSizeChanged for the sign of each component.
	 */
	private PointF ratioPoint;
	float offset;
	float markerSize;

	float baseLength;
	float halfBase;
	/**
	 * Length of diagonalLeftPath, computed in onSizeChanged.
	 */
	float altitude;

	public ConstructionDiagramView(
	Context context, DiagramModel properties
	)
	{
		super(context);
		 // Pixels per density-independent pixel; scales the dp offsets used for labels and in
		 // onSizeChanged.
		 density = getContext().getResources().getDisplayMetrics().density;
		margin *= density;
		bounds = new Rect();
		cornerBounds = new RectF();
		innerBounds = new RectF();
	}

	private void drawLabeledPoints(Canvas canvas)
	{
		// points
		canvas.drawCircle(apexPoint.x, apexPoint.y, ChartPaints.scale(2), pointPaint);
		canvas.drawCircle(bounds.left, bounds.bottom, ChartPaints.scale(2), pointPaint);
		canvas.drawCircle(bounds.right, bounds.bottom, ChartPaints.scale(2), pointPaint);
		// Point one third of the way along the diagonal from bottom-left; Rect edges are ints, so
		// the division truncates and a width of 301 gives an x step of 100.
		canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3, bounds.bottom - (bounds.bottom - bounds.top)/3, ChartPaints.scale(2), pointPaint);	
		// Two-thirds point; /3 runs before *2, so a width of 301 gives 200, not 200.67.
		canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3*2, bounds.bottom - (bounds.bottom - bounds.top)/3*2, ChartPaints.scale(2), pointPaint);	 

		// construction
		canvas.drawPath(diagonalPath, strokePaint);

		// left side construction
		canvas.drawPath(leftSidePath, strokePaint);

		// left part of base
		canvas.drawPath(leftSegmentPath, strokePaint);

		// right part of base
		canvas.drawPath(rightSegmentPath, strokePaint);

		// extension of base
		canvas.drawPath(extensionPath, strokePaint);

		// left diagonal to point
		canvas.drawPath(diagonalLeftPath, strokePaint);

		// right diagonal to point
		canvas.drawPath(diagonalRightPath, strokePaint);

		// labels
		canvas.drawTextOnPath(
				"a", 
				leftSidePath, 
				0,
				-5*density, 
				labelPaint14
				); 
		// A negative vertical offset moves a letter to the left of its path's direction; every
		// path labelled this way runs rightward, so the letter sits above its line.
		canvas.drawTextOnPath(
				"b", 
				innerSegmentPath, 
				0,
				-5*density, 
				labelPaint14
				); 
		canvas.drawTextOnPath(
				"c", 
				leftSegmentPath, 
				0,
				-5*density, 
				labelPaint14
				); 
		canvas.drawTextOnPath(
				"d", 
				rightSegmentPath, 
				0,
				-5*density, 
				labelPaint14
				); 
		// e and f take positive offsets of 16 and 18 dp, which puts their letters on the other
		// side of their downward-sloping connectors.
		canvas.drawTextOnPath(
				"e", 
				diagonalLeftPath, 
				0,
				16 * density, 
				labelPaint14
				); 
		canvas.drawTextOnPath(
				"f", 
				diagonalRightPath, 
				0,
				18 * density, 
				labelPaint14
				); 
		
		// highlight any segments
		if (pointLabel == SegmentLabel.A)
		{
			// Each branch thickens one path and re-marks exactly that path's two endpoints, so
			// adding a segment means keeping both in step.
			canvas.drawPath(leftSidePath, highlightPaint);
			canvas.drawCircle(bounds.left, bounds.bottom, ChartPaints.scale(2), markerPaint);	
			canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3, bounds.bottom - (bounds.bottom - bounds.top)/3, ChartPaints.scale(2), markerPaint);	
		}
		else if (pointLabel == SegmentLabel.B)
		{
			canvas.drawPath(innerSegmentPath, highlightPaint);
			canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3, bounds.bottom - (bounds.bottom - bounds.top)/3, ChartPaints.scale(2), markerPaint);	
			canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3*2, bounds.bottom - (bounds.bottom - bounds.top)/3*2, ChartPaints.scale(2), markerPaint);	 
		}
		else if (pointLabel == SegmentLabel.C)
		{
			canvas.drawPath(leftSegmentPath, highlightPaint);
			canvas.drawCircle(apexPoint.x, apexPoint.y, ChartPaints.scale(2), markerPaint);	
			canvas.drawCircle(bounds.left, bounds.bottom, ChartPaints.scale(2), markerPaint);
		}
		else if (pointLabel == SegmentLabel.D)
		{
			canvas.drawPath(rightSegmentPath, highlightPaint);
			canvas.drawCircle(apexPoint.x, apexPoint.y, ChartPaints.scale(2), markerPaint);	
			canvas.drawCircle(bounds.right, bounds.bottom, ChartPaints.scale(2), markerPaint);
		}
		else if (pointLabel == SegmentLabel.E)
		{
			canvas.drawPath(diagonalLeftPath, highlightPaint);
			canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3, bounds.bottom - (bounds.bottom - bounds.top)/3, ChartPaints.scale(2), markerPaint);	
			canvas.drawCircle(apexPoint.x, apexPoint.y, ChartPaints.scale(2), markerPaint);	
		}
		else if (pointLabel == SegmentLabel.F)
		{
			canvas.drawPath(diagonalRightPath, highlightPaint);			
			canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3*2, bounds.bottom - (bounds.bottom - bounds.top)/3*2, ChartPaints.scale(2), markerPaint);	 
			canvas.drawCircle(bounds.right, bounds.bottom, ChartPaints.scale(2), markerPaint);	
			
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Whatever the base class paints is drawn first and lies under the construction.
		super.onDraw(canvas);
		drawLabeledPoints(canvas);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Largest square that fits, centred with (viewWidth - size)/2; on a 400 by 300 view it is
		// 300 wide and starts at x 50 before the inset.
		int size = Math.min(viewWidth, viewHeight);
		// this.size is the inherited field, not the local size declared above; it is the inset on
		// every side.
		int inset = this.size;
		offset = 30 * density;
		markerSize = 30 * density;
		bounds.set(
		(viewWidth - size)/2 + inset,
			(viewHeight - size)/2 + inset,
			(viewWidth - size)/2 + size - inset,
			(viewHeight - size)/2 + size - inset
				);
		// Square of side offset centred on the bottom-left corner, set before the adjustment
		// below, so it follows the unadjusted corner.
		cornerBounds.set(
		bounds.left - offset/2,
			bounds.bottom - offset/2,
			bounds.left + offset/2,
			bounds.bottom + offset/2
			);
		// adjust height/width for larger construction triangle
		bounds.bottom -= ChartPaints.scale(10);
		bounds.right += ChartPaints.scale(20);
		
		// Integer division of int edges, so an odd width loses half a pixel; halfBase carries the
		// same value and is what the paths use.
		baseLength = (bounds.right - bounds.left)/2;
		halfBase = baseLength;
		// left part of base
		leftSegmentPath = new Path();
		leftSegmentPath.moveTo(bounds.left, bounds.bottom);
		leftSegmentPath.lineTo(bounds.left + halfBase, bounds.bottom);
		baseExtensionPath = new Path();
		baseExtensionPath.moveTo(bounds.left - ChartPaints.scale(10), bounds.bottom);
		baseExtensionPath.lineTo(bounds.left, bounds.bottom);
		rightSegmentPath = new Path();
		rightSegmentPath.moveTo(bounds.left + halfBase, bounds.bottom);
		rightSegmentPath.lineTo(bounds.right, bounds.bottom);
		apexPoint = new PointF(
			bounds.left + halfBase, 
				bounds.bottom
				);
		
		// Stub 30 scaled units long that continues the base past the bottom-right corner.
		extensionPath = new Path();
		extensionPath.moveTo(bounds.right, bounds.bottom);
		extensionPath.lineTo(bounds.right + ChartPaints.scale(30), bounds.bottom);
		
		// Bottom-left to top-right of the adjusted box; both trisection points lie on this line.
		diagonalPath = new Path();
		diagonalPath.moveTo(bounds.left, bounds.bottom);
		diagonalPath.lineTo(bounds.right, bounds.top);
		
		leftSidePath = new Path();
		leftSidePath.moveTo(bounds.left, bounds.bottom);
		leftSidePath.lineTo(bounds.left + (bounds.right - bounds.left)/3, bounds.bottom - (bounds.bottom - bounds.top)/3);
		
		innerSegmentPath = new Path();
		innerSegmentPath.moveTo(bounds.left + (bounds.right - bounds.left)/3, bounds.bottom - (bounds.bottom - bounds.top)/3);
		innerSegmentPath.lineTo(bounds.left + (bounds.right - bounds.left)/3*2, bounds.bottom - (bounds.bottom - bounds.top)/3*2);
		
		// Joins the first trisection point to the base midpoint.
		diagonalLeftPath = new Path();
		diagonalLeftPath.moveTo(bounds.left + (bounds.right - bounds.left)/3, bounds.bottom - (bounds.bottom - bounds.top)/3);
		diagonalLeftPath.lineTo(bounds.left + halfBase, bounds.bottom);
		
		// Joins the second trisection point to the bottom-right corner.
		diagonalRightPath = new Path();
		diagonalRightPath.moveTo(bounds.left + (bounds.right - bounds.left)/3*2, bounds.bottom - (bounds.bottom - bounds.top)/3*2);
		diagonalRightPath.lineTo(bounds.right, bounds.bottom);
		
		// Euclidean distance from the first trisection point to the base midpoint; a box 300 wide
		// and 240 tall gives dx 100 - 150 = -50 and dy -80, so about 94.3.
		altitude = (float)(Math.sqrt(
				((bounds.left + (bounds.right - bounds.left)/3)-(bounds.left + halfBase))*
				((bounds.left + (bounds.right - bounds.left)/3)-(bounds.left + halfBase))+
				(bounds.bottom-(bounds.bottom-bounds.top)/3-bounds.bottom)*
				(bounds.bottom-(bounds.bottom-bounds.top)/3-bounds.bottom)));
		ratioPoint = new PointF();
		float a = ChartPaints.scale(30);
		// x is base midpoint minus trisection point, y is trisection point minus base midpoint,
		// each times a/altitude; with the numbers above and a of 30 this gives about (15.9,
		// -25.4).
		ratioPoint.x = a*((bounds.left + halfBase)-(bounds.left + (bounds.right - bounds.left)/3))/altitude;
		ratioPoint.y = a*(bounds.bottom-(bounds.bottom-bounds.top)/3-bounds.bottom)/altitude;
	}

	@Override
	public void setFocusVariableType(int type)
	{
		// values()[type] turns an ordinal into the enum, throwing ArrayIndexOutOfBoundsException
		// for an index outside it; invalidate schedules onDraw to show the new highlight.
		pointLabel = SegmentLabel.values()[type];
		invalidate();
	}
}
