/*
 * Draws a regular pentagon with one side, one diagonal, the circumradius and the inradius,
 * emphasising whichever measure was picked. onSizeChanged fits the figure into the largest centred
 * square left after the inherited margin `size` on every edge, works out the five vertices and
 * builds the paths. drawDiagram only strokes those stored paths, so a layout pass must come before
 * the first draw. setFocusVariableType chooses the emphasised measure by enum ordinal and asks for
 * a redraw.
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
import app.triangle2.Measure;

public class PentagonView2 extends BaseShapeView {
	/**
	 * All five paths stay null until onSizeChanged runs, and drawDiagram draws them without
	 * checking.
	 */
	Path pentagonPath;
	/**
	 * Null until setFocusVariableType is called; none of the mode tests then match, so the
	 * pentagon is drawn with fill and base outline and only the diagonal and the labels on top.
	 */
	private Measure mode;
	Path sidePath;
	Path diagonalPath;
	Path circumradiusPath;
	Path inradiusPath;
	
	protected Paint basePaint = ChartPaints.defaultTinyText();
	protected Paint fillPaint = ChartPaints.secondaryTinyText();
	protected Paint accentPaint = ChartPaints.smallText();
	protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
	protected Paint labelPaint22 = ChartPaints.normalText();
	protected final float density = getContext().getResources().getDisplayMetrics().density;
	protected Paint guidePaint = ChartPaints.createAreaPaint();
	protected Rect bounds = new Rect(); // bounding box of shape, changes on resize
	protected RectF arcBounds = new RectF();
	
	/**
	 * A is the top vertex and the rest follow clockwise on screen: B upper right, C lower right, D
	 * lower left, E upper left.
	 */
	PointF vertexA, vertexB, vertexC, vertexD, vertexE, center;
	float inradius, apothem, sideLength, halfSide, circumradius;
	int width, height;
	
	public PentagonView2(Context context, DiagramModel model) {
		super(context);
	}

	private void drawDiagram(Canvas canvas)
	{
		// The thick outline goes down first and the area paint is laid over it.
		if (mode == Measure.Area) {
			canvas.drawPath(pentagonPath, highlightPaint);
			canvas.drawPath(pentagonPath, guidePaint);
		} else {
			canvas.drawPath(pentagonPath, fillPaint);
			if (mode == Measure.Perimeter) {
				canvas.drawPath(pentagonPath, highlightPaint);
			} else {
				canvas.drawPath(pentagonPath, basePaint);
			}
		}
		
		// Circle and radius for a focused radius, or the highlighted side
		if ( mode == Measure.Circumradius )
		{
			// A circle of radius R about the centre passes through every vertex.
			canvas.drawCircle(center.x, center.y, circumradius, basePaint);
			canvas.drawPath(circumradiusPath, highlightPaint);
			// The negative vertical offset lifts the label 5 dp off the segment so the stroke does
			// not cover it.
			canvas.drawTextOnPath("R", circumradiusPath,
					  0.0f,  
			          -5 * density ,  
			          labelPaint22);
		}
		else
		{
			if (mode == Measure.Inradius ) {
				// A circle of radius r touches each side at its midpoint, including the end of
				// inradiusPath.
				canvas.drawCircle(center.x, center.y, inradius, basePaint);
				canvas.drawPath(inradiusPath, highlightPaint);
				canvas.drawTextOnPath("r", inradiusPath,
						  0.0f,  
				          -5 * density ,  
				          labelPaint22);
			} else if ( mode == Measure.Side ) {
				canvas.drawPath(sidePath, highlightPaint);
			}
		}
		
		// Draw regular diagonal (unhighlighted for non-diagonal modes)
		if (mode == Measure.Diagonal ) {
			canvas.drawPath(diagonalPath, highlightPaint);
		} else {
			canvas.drawPath(diagonalPath, basePaint);
		}
		
		// Labels for side and diagonal
		canvas.drawTextOnPath("a", sidePath,
				  0.0f,  
		          -5 * density ,  
		          labelPaint22);
		
		canvas.drawTextOnPath("d", diagonalPath,
				  0.0f,  
		          -5 * density ,  
		          labelPaint22);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawDiagram(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		width = getWidth();
		height = getHeight();
		
		// For a 1080 × 1920 view with size 40, shortside is 1080 and bounds becomes (40, 460,
		// 1040, 1500), giving R = 500.
		final int shortside = Math.min(width, height);
		final int size = this.size;
		
		bounds.set((width - shortside) / 2 + size, (height - shortside) / 2 + size, (width - shortside) / 2 + shortside - size,
				(height - shortside) / 2 + shortside - size);
		
		// Integer division happens before the value is stored as a float, so an odd width drops
		// half a pixel.
		circumradius = (bounds.right - bounds.left) / 2;
		vertexA = new PointF(bounds.left + circumradius, bounds.top);
		
		center = new PointF(bounds.left + circumradius, bounds.top + circumradius);
		
		// For R = 100 this is about 117.6 × 1.618 ≈ 190.2, the E-to-B distance, so its half (95.1)
		// is the horizontal offset of B and E from A.
		sideLength = (float)((float)((double)circumradius * Math.sqrt(2*(5 - Math.sqrt(5))) / 2.0) * (Math.sqrt(5) + 1) / 2.0d);
		
		// R·(√5 + 1)/4 equals R·cos 36°, 80.9 for R = 100, which puts the bottom side C–D at
		// center.y + r.
		inradius = (float)((double)circumradius * (Math.sqrt(5) + 1.0d) / 4.0d);
		
		// (R + r)·tan 18° is half of the bottom side at depth R + r below the top vertex; for R =
		// 100 that is about 180.9 × 0.3249 ≈ 58.8, R·sin 36°.
		halfSide = (float)((double)(circumradius + inradius) * Math.sqrt(25 - 10*Math.sqrt(5)) / 5.0d);
		
		vertexC = new PointF(vertexA.x + halfSide, center.y + inradius);
		vertexD = new PointF(vertexA.x - halfSide, center.y + inradius);
		
		// For R = 100 this is 95.1 × 0.7265 ≈ 69.1, equal to R − R·cos 72°, the drop from A down
		// to B and E.
		apothem = (float)((double)(sideLength / 2.0f) * Math.sqrt(5 - 2*Math.sqrt(5)));
		
		vertexB = new PointF(vertexA.x + sideLength / 2, vertexA.y + apothem);
		vertexE = new PointF(vertexA.x - sideLength / 2, vertexA.y + apothem);
		
		pentagonPath = new Path();
		pentagonPath.moveTo(vertexA.x, vertexA.y);
		pentagonPath.lineTo(vertexB.x, vertexB.y);
		pentagonPath.lineTo(vertexC.x, vertexC.y);
		pentagonPath.lineTo(vertexD.x, vertexD.y);
		pentagonPath.lineTo(vertexE.x, vertexE.y);
		pentagonPath.close();
		
		sidePath = new Path();
		
		sidePath.moveTo(vertexA.x, vertexA.y);
		sidePath.lineTo(vertexB.x, vertexB.y);
		
		diagonalPath = new Path();
		
		diagonalPath.moveTo(vertexE.x, vertexE.y);
		diagonalPath.lineTo(vertexB.x, vertexB.y);
		
		circumradiusPath = new Path();
		
		circumradiusPath.moveTo(center.x, center.y);
		circumradiusPath.lineTo(vertexC.x, vertexC.y);
		
		inradiusPath = new Path();
		
		inradiusPath.moveTo(center.x, center.y);
		// The segment runs straight down to the midpoint of the bottom side C–D.
		inradiusPath.lineTo(center.x, center.y + inradius);
	}
	
	@Override
	public void setFocusVariableType(int value) {
		// value is an ordinal of Measure, and anything outside its range throws
		// ArrayIndexOutOfBoundsException; invalidate schedules onDraw with the new emphasis.
		mode = Measure.values()[value];
		invalidate();
	}
}
