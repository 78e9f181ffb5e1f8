/*
 * Draws a parallelogram with its diagonals, two heights, right-angle marks and the angles α, β and
 * γ, emphasising the property chosen through setFocusVariableType. Every onDraw call runs
 * drawDiagram, which recomputes all coordinates from the current view size. Apart from the chosen
 * property, the only state kept between frames is the reused Point and RectF objects. The figure
 * is centred in the square left after the inherited margin `size` on each side. A slanted side is
 * about as long as that square's width, and the figure's height is set so that the bottom edge is
 * shifted sideGap pixels left of the top edge.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.QuadrilateralProperty2;
import math.Formulas;
import math.FractionExpression;
import math.MathUtils;
import math.TrigFunction.TrigKind;

public class TriangleView9 extends BaseShapeView {
	/**
	 * Null until setFocusVariableType is called; then nothing is emphasised and the shape gets the
	 * plain fill.
	 */
	private QuadrilateralProperty2 mode;
	
	protected Paint basePaint = ChartPaints.defaultTinyText();
	protected Paint fillPaint = ChartPaints.secondaryTinyText();
	protected Paint accentPaint = ChartPaints.smallText();
	protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
	protected Paint labelPaint22 = ChartPaints.normalText();
	protected final float density = getContext().getResources().getDisplayMetrics().density;
	private int pointRadius = 6;
	
	/**
	 * Horizontal shift between the top edge A–B and the bottom edge C–D, which sets how far the
	 * sides lean.
	 */
	private int sideGap = ChartPaints.scale(40);
	
	/**
	 * These are overwritten on every draw: A is top left, B top right, D bottom right and C bottom
	 * left.
	 */
	private Point pointA = new Point();
	private Point pointB = new Point();
	private Point pointC = new Point();
	private Point pointD = new Point();
	
	protected Rect bounds = new Rect();
	protected RectF arcBounds = new RectF();
	
	public TriangleView9(Context context, DiagramModel model) {
		super(context);
	}

	private void drawDiagram(Canvas canvas)
	{
		final int w = getWidth();
		final int h = getHeight();
		
		final int shortode = Math.min(w, h);
		final int size = this.size;
		
		final float density = this.density;

		final int bounds_left = (w - shortode) / 2;
		final int bounds_right = bounds_left + shortode;
		
		// cl is the width of the centred content square, e.g. 1000 for a 1080-wide view with size
		// 40.
		final int cl = ((bounds_right - size) - (bounds_left + size));
		
		final int gap = ChartPaints.scale(40);
		
		// The height is chosen so that a side rising lh over a run of sideGap is cl long; with cl
		// = 1000 and sideGap = 120, lhExact ≈ 992.8 and lh = 992.
		final double lhExact = Math.sqrt(cl * cl - sideGap * sideGap);
		final int lh = (int) lhExact;
		
		final int R = (int)(10f*density);
		final int R2 = (int)(30f*density);
		
		// a is the lean of the sides, used below as degrees for the arcs; in the example,
		// sin⁻¹(0.9928) ≈ 83.1°, the angle whose cosine is 120/1000.
		final double a = MathUtils.inverseTrig(TrigKind.Sin, lhExact / cl);
		// b, d1 and h1 work with a and b truncated to whole numbers; h1 and d1 become the leftward
		// and downward offsets from B to the foot of height h₂.
		final double b = Formulas.applyFunction(new FractionExpression(cl), new FractionExpression((long)a), TrigKind.Cos).getValue();
		final double d1 = Formulas.applyFunction(new FractionExpression((long)b), new FractionExpression(90 - (long)a), TrigKind.Cos).getValue();
		final double h1 = Formulas.applyFunction(new FractionExpression((long)b), new FractionExpression(90 - (long)a), TrigKind.Sin).getValue();
		
		final int bx = bounds_left + size + (cl - lh) / 2;
		
		final Paint paint = basePaint;
		// Starting (cl − lh)/2 below the square's top centres the height lh vertically, and the ±
		// gap/2 terms make A–B and C–D each lh + gap wide.
		pointA.set(bx + sideGap / 2 - gap/2, (h - shortode) / 2 + size + (cl - lh) / 2);
		pointB.set((bounds_right - (size + (cl - lh) / 2)) + sideGap / 2 + gap/2, (h - shortode) / 2 + size + (cl - lh) / 2);
		// D sits sideGap left of B and C sideGap left of A, which keeps C–A parallel to D–B.
		pointD.set((bounds_right - (size + (cl - lh) / 2)) - sideGap + sideGap/2 + gap/2, pointA.y + lh);
		pointC.set(bx - sideGap + sideGap/2 - gap/2, pointA.y + lh);
		
		final float h2x = (float)(pointB.x - h1);
		final float h2y = (float)(pointB.y + d1);
		
		// The vertices are joined in the order A, B, D, C so the outline does not cross itself.
		Path path = new Path();
		path.moveTo(pointA.x, pointA.y);
		path.lineTo(pointB.x, pointB.y);
		path.lineTo(pointD.x, pointD.y);
		path.lineTo(pointC.x, pointC.y);
		path.close();
		
		// Half-lengths of diagonals C–B and A–D, which are the triangle sides at the diagonals'
		// crossing.
		float ab = GeometryUtils.distance(new PointF(pointC.x, pointC.y), new PointF(pointB.x, pointB.y)) / 2f;
		float cd = GeometryUtils.distance(new PointF(pointA.x, pointA.y), new PointF(pointD.x, pointD.y)) / 2f;
		
		Point center = new Point();
		// In a parallelogram the midpoint of one diagonal is where both diagonals cross, so γ is
		// drawn here.
		center = GeometryUtils.midpoint(new Point(pointC.x, pointC.y), new Point(pointB.x, pointB.y));
		
		// Law of cosines in the triangle made of the two half-diagonals and a side of length cl:
		// ang is the angle between the diagonals.
		final double ang = MathUtils.inverseTrig(TrigKind.Cos, (ab*ab + cd*cd - cl*cl) / (2f*ab*cd));
		// ang2 is the angle between half-diagonal C–B and the vertical, since the crossing sits
		// lh/2 above C; the γ arc starts at ang2 + 90.
		final double ang2 = MathUtils.inverseTrig(TrigKind.Cos, (float)lh / 2f / ab);
		
		if (mode == QuadrilateralProperty2.Area) {
			canvas.drawPath(path, ChartPaints.createAreaPaint()); 
		} else {
			canvas.drawPath(path, fillPaint);
		}
		
		// The quarter arc and dot at (C.x + sideGap, C.y) mark the right angle at the foot of
		// height h, which lies directly below A.
		arcBounds.set(pointC.x + sideGap - R, pointC.y - R, pointC.x + sideGap + R, pointC.y + R);
		canvas.drawArc(arcBounds, 270, 90, true, basePaint);
		canvas.drawPoint(pointC.x + sideGap + R/3, pointC.y - R/3, basePaint);
		// The outline is stroked after the marker wedge so the wedge's straight edges do not cover
		// the base line.
		canvas.drawPath(path, paint);
		
		arcBounds.set(h2x - R, h2y - R, h2x + R, h2y+ R);
		// Same marker at the foot of h₂, turned by a plus a 2° nudge so it lines up with the
		// slanted side.
		canvas.drawArc(arcBounds, (float)(270 - a-2), 90, true, basePaint);
		canvas.drawPoint(h2x - R/3, h2y - R/2, basePaint);
		
		canvas.drawLine(pointC.x, pointC.y, pointB.x, pointB.y, paint);
		canvas.drawLine(pointA.x, pointA.y, pointD.x, pointD.y, paint);
		canvas.drawLine(pointA.x, pointA.y, pointC.x + sideGap, pointC.y, paint);
		canvas.drawLine(pointA.x, pointA.y, h2x, h2y, paint);
		canvas.drawTextOnPath("b", new Path() {{ moveTo(pointC.x, pointC.y); lineTo(pointA.x, pointA.y); }} ,
				  0.0f,  
		          -5 * density ,  
		          labelPaint22);
		canvas.drawTextOnPath("a", new Path() {{ moveTo(pointC.x, pointC.y); lineTo(pointD.x, pointD.y); }} ,
				  0.0f,  
		          -5 * density ,  
		          labelPaint22);
		canvas.drawTextOnPath("h", new Path() {{ moveTo(pointC.x + sideGap, pointC.y); lineTo(pointA.x, pointA.y); }} ,
				  0.0f,  
		          -5 * density ,  
		          labelPaint22);
		// The label path runs from the diagonals' crossing to B, and the −30 scaled horizontal
		// offset moves "d₁" back toward the crossing.
		canvas.drawTextOnPath("d₁", new Path() {{ moveTo(pointC.x + (pointB.x - pointC.x)/2, pointC.y - lh/2); lineTo(pointB.x, pointB.y); }} ,
				  ChartPaints.scale(-30),  
		          -6 * density ,  
		          labelPaint22);
		canvas.drawTextOnPath("d₂", new Path() {{ moveTo(pointA.x, pointA.y); lineTo(pointA.x + (pointD.x - pointA.x)/2, pointA.y + lh/2); }} ,
				  0,  
		          -6 * density ,  
		          labelPaint22);
		canvas.drawTextOnPath("h₂", new Path() {{ moveTo(pointA.x, pointA.y); lineTo(h2x, h2y); }} ,
				  0,  
		          -6 * density ,  
		          labelPaint22);
		
		
		arcBounds.set(pointC.x - R2, pointC.y - R2, pointC.x + R2, pointC.y + R2);
		if (mode == QuadrilateralProperty2.Alpha) {
			// Sweeping a degrees back from 360 − a spans from the bottom edge up to side C–A, the
			// angle α at C.
			canvas.drawArc(arcBounds, 360f - (float)a, (float)(a), true, highlightPaint);
		} else {
			canvas.drawArc(arcBounds, 360f - (float)a, (float)(a), true, basePaint);
		}
		canvas.drawText("α", pointC.x + R2/2, pointC.y - R2/3, labelPaint);
		
		arcBounds.set(pointD.x - R2, pointD.y - R2, pointD.x + R2, pointD.y + R2);
		if (mode == QuadrilateralProperty2.Beta) {
			// Starting at 180 (toward C) and sweeping 180 − a reaches side D–B, so β is drawn as
			// the supplement of α.
			canvas.drawArc(arcBounds, 180, 180f - (float)a, true, highlightPaint);
		} else {
			canvas.drawArc(arcBounds, 180, 180f - (float)a, true, basePaint);
		}
		canvas.drawText("β", pointD.x - R2/2, pointD.y - R2/3, labelPaint);
		
		arcBounds.set(center.x - R2, center.y - R2, center.x + R2, center.y + R2);
		
		if (mode == QuadrilateralProperty2.Gamma) {
			canvas.drawArc(arcBounds, (float)(ang2 + 90), (float)(ang), true, highlightPaint);
		} else {
			canvas.drawArc(arcBounds, (float)(ang2 + 90), (float)(ang), true, basePaint);
		}
		canvas.drawText("γ", center.x - R2/2, center.y, labelPaint);
		
		// Each emphasised segment gets short end ticks at fixed pixel sizes that are not scaled by
		// density.
		if (mode == QuadrilateralProperty2.Diagonal1) {
			canvas.drawLine(pointC.x, pointC.y, pointB.x, pointB.y, highlightPaint);
			canvas.drawLine(pointC.x - 4, pointC.y - 5, pointC.x + 4, pointC.y + 5, highlightPaint);
			canvas.drawLine(pointB.x - 4, pointB.y - 5, pointB.x + 4, pointB.y + 5, highlightPaint);
		}
		
		if (mode == QuadrilateralProperty2.HeightB) {
			canvas.drawLine(pointA.x, pointA.y, h2x, h2y, highlightPaint);
			canvas.drawLine(pointA.x - 1, pointA.y + 5, pointA.x + 1, pointA.y - 5, highlightPaint);
			canvas.drawLine(h2x - 1, h2y + 5, h2x + 1, h2y - 5, highlightPaint);
		}
		
		if (mode == QuadrilateralProperty2.Diagonal2) {
			canvas.drawLine(pointA.x, pointA.y, pointD.x, pointD.y, highlightPaint);
			canvas.drawLine(pointA.x - 5, pointA.y + 4, pointA.x + 5, pointA.y - 4, highlightPaint);
			canvas.drawLine(pointD.x - 5, pointD.y + 4, pointD.x + 5, pointD.y - 4, highlightPaint);
		}
		
		if (mode == QuadrilateralProperty2.HeightA) {
			canvas.drawLine(pointA.x, pointA.y, pointC.x + sideGap, pointC.y, highlightPaint);
			canvas.drawLine(pointA.x - 5, pointA.y, pointA.x + 5, pointA.y, highlightPaint);
			canvas.drawLine(pointC.x + sideGap - 5, pointC.y, pointC.x + sideGap + 5, pointC.y, highlightPaint);
		}
		
		if (mode == QuadrilateralProperty2.SideA) {
			canvas.drawLine(pointC.x, pointC.y, pointD.x, pointD.y, highlightPaint);
			canvas.drawLine(pointC.x, pointC.y - 5, pointC.x, pointC.y + 5, highlightPaint);
			canvas.drawLine(pointD.x, pointD.y - 5, pointD.x, pointD.y + 5, highlightPaint);
		}
		
		if (mode == QuadrilateralProperty2.SideB) {
			canvas.drawLine(pointC.x, pointC.y, pointA.x, pointA.y, highlightPaint);
			canvas.drawLine(pointC.x - 5, pointC.y - 1, pointC.x + 5, pointC.y + 1, highlightPaint);
			canvas.drawLine(pointA.x - 5, pointA.y - 1, pointA.x + 5, pointA.y + 1, highlightPaint);
		}
		
		// The thick outline is drawn last so it sits on top of every mark drawn before it.
		if (mode == QuadrilateralProperty2.Perimeter || mode == QuadrilateralProperty2.Area) {
			canvas.drawPath(path, highlightPaint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawDiagram(canvas);
	}
	
	@Override
	public void setFocusVariableType(int value) {
		// value is an ordinal of QuadrilateralProperty2, and anything outside its range throws
		// ArrayIndexOutOfBoundsException; invalidate schedules a redraw.
		mode = QuadrilateralProperty2.values()[value];
		invalidate();
	}
}
