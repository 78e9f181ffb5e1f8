/*
 * Draws a labelled trapezoid figure for one geometry problem, with both diagonals, two heights,
 * base segments and angle markers. The constructor fixes the problem type and the set of
 * quantities to label from a Hint. onSizeChanged then lays out the four vertices in pixels and
 * builds one Path per side, height, diagonal half and base segment, plus an optional shaded
 * triangle picked by problem type. onDraw replays those shapes and places each label with
 * drawTextOnPath, picking the path and text by problem type, so onSizeChanged must have run before
 * the first draw.
 */
package app.geometry4;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.FractionExpression;
import math.Formulas;
import math.MathUtils;
import math.TrigFunction.TrigKind;

import app.triangle2.ProblemType;
import app.triangle2.QuadrilateralProperty;

import app.math.units.Hint;

/**
 * Trapezoid diagram.
 * 
 */
public class TrapezoidDiagramView extends DiagramView {

	/**
	 * Chosen once from the hint id and never changed; it selects which shaded triangle is built
	 * and which label text and path each quantity gets.
	 */
	private final ProblemType problemType;

	/**
	 * Each flag is true when the hint names that quantity; only flagged quantities get a label or
	 * angle marker, while every line of the figure is drawn regardless.
	 */
	boolean hasSideA;
	boolean hasSideB;
	boolean hasSideC;
	boolean hasSideD;
	boolean hasSegmentX;
	boolean hasSegmentY;
	boolean hasHeight;
	boolean hasDiagonal1;
	boolean hasDiagonal2;
	boolean hasAlpha;
	boolean hasBeta;
	private int squareSize;
	private int viewHeight;
	private int viewWidth;
	private int topOffset;
	private QuadrilateralProperty focusVariable;
	/**
	 * Read during field initialisation, which runs after the superclass constructor, so
	 * getContext() already returns the view's context here.
	 */
	protected final float density = getContext().getResources().getDisplayMetrics().density;
	private int minMargin = 6;
	/**
	 * Horizontal run of the right leg: bottomRightPoint.x minus leftPoint.x works out to exactly
	 * this value, and it also lowers the figure's height below the hypotenuse.
	 */
	private int dpSpacing = ChartPaints.scale(40);
	/**
	 * The right-angle marker uses angleRadius (10 dp) and the alpha and beta arcs use markerRadius
	 * (30 dp); both are set in onSizeChanged.
	 */
	private int angleRadius;
	private int markerRadius;
    /**
     * After onSizeChanged this reduces to squareSize - 2*size, because the (viewWidth -
     * squareSize)/2 terms cancel.
     */
    private int horizontalGap;
	private int hypotenuse;
	/**
	 * Vertical distance between the two bases, sqrt(hypotenuse^2 - dpSpacing^2), so the right leg
	 * is about hypotenuse long; if dpSpacing exceeds hypotenuse, sqrt gives NaN and baseLengthPx
	 * becomes 0.
	 */
	private double baseLength;
	/**
	 * Angle at bottomLeftPoint between the bottom base and the left leg, used as degrees by the
	 * alpha arc; the beta arc uses a separate local value computed in drawDiagram.
	 */
	private double angleDegrees;
	private int baseLengthPx;
	private int gapWidth;
	private int offsetX;
    /**
     * Horizontal run of the right leg; it stays 0 until onSizeChanged sets it, and drawDiagram
     * divides by it.
     */
    private int segmentWidth;
	/**
	 * topPoint is the upper-left vertex and leftPoint the upper-right one; both share the top y,
	 * and the two bottom points share the y that sits baseLengthPx lower.
	 */
	private Point topPoint = new Point();
	private Point leftPoint = new Point();
	private Point bottomLeftPoint = new Point();
	private Point bottomRightPoint = new Point();
	private Path outlinePath;
	/**
	 * Triangle shaded for the current problem type; it stays null for types with no branch in
	 * onSizeChanged, and drawDiagram then skips the fill.
	 */
	private Path innerPath;
	private Path sideCPath;
	private Path sideBPath;
	private Path sideDPath;
	
	private Path sideAPath;
	private Path heightPath;
	private Path diagonal1Path;
	private Path diagonal2Path;
	private Path segmentXPath;
	private Path segmentYPath;
	/**
	 * Vertical from leftPoint down to the bottom base, mirroring heightPath, which drops from
	 * topPoint.
	 */
	private Path altHeightPath;
	protected Rect clipRect;
	/**
	 * One RectF reused by every arc; each drawArc call is preceded by a set() for its own centre
	 * and radius.
	 */
	protected RectF arcBounds;

	/**
	 * Maps the hint id to a ProblemType by ordinal, so an id outside the enum range throws
	 * ArrayIndexOutOfBoundsException; the label flags are read once here and never recomputed.
	 */
	public TrapezoidDiagramView(Context context, Hint hint) {
		super(context, hint);
		
		this.problemType = ProblemType.values()[hint.getId().intValue()];
		
		this.hasSideA = hint.matches(QuadrilateralProperty.SideA.ordinal());
		this.hasSideB = hint.matches(QuadrilateralProperty.SideB.ordinal());
		this.hasSideC = hint.matches(QuadrilateralProperty.SideC.ordinal());
		this.hasSideD = hint.matches(QuadrilateralProperty.SideD.ordinal());
		this.hasSegmentX = hint.matches(QuadrilateralProperty.SegmentX.ordinal());
		this.hasSegmentY = hint.matches(QuadrilateralProperty.SegmentY.ordinal());
		this.hasHeight = hint.matches(QuadrilateralProperty.Height.ordinal());
		this.hasDiagonal1 = hint.matches(QuadrilateralProperty.Diagonal1.ordinal());
		this.hasDiagonal2 = hint.matches(QuadrilateralProperty.Diagonal2.ordinal());
		this.hasAlpha = hint.matches(QuadrilateralProperty.Alpha.ordinal());
		this.hasBeta = hint.matches(QuadrilateralProperty.Beta.ordinal());
		this.clipRect = new Rect();
		this.arcBounds = new RectF();
	}

	private void drawDiagram(Canvas canvas) {
		// Right-angle marker at the foot of the height under topPoint: with Android angles
		// measured clockwise from 3 o'clock, start 270 and sweep 90 fill the quadrant between the
		// height going up and the base going right, and the dot sits inside it.
		arcBounds.set(topPoint.x - angleRadius, bottomLeftPoint.y - angleRadius, topPoint.x + angleRadius, bottomLeftPoint.y + angleRadius);
		canvas.drawArc(arcBounds, 270, 90, true, textPaint);
		canvas.drawPoint(topPoint.x + angleRadius/3, bottomLeftPoint.y - angleRadius/3, textPaint);
		  	
		canvas.drawPath(outlinePath, textPaint);

    	if (innerPath != null) { 
  			// Drawn twice, first with edgePaint for the border and then with fillPaint for the
  			// shading.
  			canvas.drawPath(innerPath, edgePaint);
  			canvas.drawPath(innerPath, fillPaint);
  		}

		// Full diagonals from bottomLeftPoint to leftPoint and from topPoint to bottomRightPoint,
		// then the second height, dropped from leftPoint.
		canvas.drawLine(bottomLeftPoint.x, bottomLeftPoint.y, leftPoint.x, leftPoint.y, textPaint);
		canvas.drawLine(topPoint.x, topPoint.y, bottomRightPoint.x, bottomRightPoint.y, textPaint);
		canvas.drawLine(leftPoint.x, leftPoint.y, leftPoint.x, bottomRightPoint.y, textPaint);
		
		canvas.drawPath(heightPath, textPaint);

		TrigKind trig = TrigKind.Tg;
		// Unlike the field, this angle is taken at bottomRightPoint, from height over the right
		// leg's run; the beta branches below read this local, while the alpha branches use
		// this.angleDegrees. With height 554.26 and run 80 it comes to about 81.8.
		double angleDegrees = MathUtils.inverseTrig(trig, this.baseLength / segmentWidth);

		if (hasSideC) {
			// A small negative vOffset lifts each label off its stroke; sideCPath runs upward from
			// bottomLeftPoint, so the label sits on the outer side of the left leg.
			canvas.drawTextOnPath("c", this.sideCPath, 0f, -5f*density, outlinePaint);
		}
		// Some problem types replace a plain side label with an expression such as b+x or a-y
		// placed on another path; for TrapezoidRightTriangleHeightAndSideDAndSegmentX no b label
		// is drawn at all.
		if (hasSideB && problemType == ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideB) {
			canvas.drawTextOnPath("b+x", this.sideAPath, 0f, -5f*density, outlinePaint);
		} 
		else if (hasSideB && problemType == ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideB) {
			canvas.drawTextOnPath("b+y", this.sideAPath, 0f, -5f*density, outlinePaint);
		}
		else if (hasSideB && problemType != ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX) {
			// sideBPath runs left to right, so the positive 12 dp vOffset puts b below the top
			// base, inside the figure.
			canvas.drawTextOnPath("b", this.sideBPath, 0f, 12f*density, outlinePaint);
		}
		if (hasSideD) {
			canvas.drawTextOnPath("d", this.sideDPath, 0f, -5f*density, outlinePaint);
		}
		if (hasSideA && this.problemType == ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA) {
			canvas.drawTextOnPath("a-y", this.sideAPath, 0f, -5f*density, outlinePaint);
		}
		else if (hasSideA && this.problemType == ProblemType.TrapezoidRightTriangleHeightAndSideC) {
			canvas.drawTextOnPath("x", this.segmentXPath, 0f, -5f*density, outlinePaint);
		}
		else if (hasSideA && this.problemType == ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA) {
			canvas.drawTextOnPath("a-x", this.sideAPath, 0f, -5f*density, outlinePaint);
		}
		else if (hasSideA && this.problemType == ProblemType.TrapezoidRightTriangleHeightAndSideD) {
			canvas.drawTextOnPath("y", this.segmentYPath, 0f, -5f*density, outlinePaint);
		}
		else if (hasSideA && this.problemType == ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX) {
			canvas.drawTextOnPath("a-(b+x)", this.segmentYPath, 0f, 12f*density, outlinePaint);
		}
		else if (hasSideA) {
			canvas.drawTextOnPath("a", this.sideAPath, 0f, -5f*density, outlinePaint);
		}
		// For these four types h labels the height under leftPoint; every other type labels the
		// height under topPoint.
		if (hasHeight && (this.problemType == ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA
				|| this.problemType == ProblemType.TrapezoidRightTriangleHeightAndSideD
				|| this.problemType == ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX
				|| this.problemType == ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideB)) {
			canvas.drawTextOnPath("h", this.altHeightPath, 0f, -5f*density, outlinePaint);
		}
		else if (hasHeight) {
			canvas.drawTextOnPath("h", this.heightPath, 0f, -5f*density, outlinePaint);
		}
		if (hasDiagonal1) {
			String name = "d\u2081";
			// d followed by the Unicode subscript one; the label is placed on the upper half of
			// the diagonal, from its midpoint up to leftPoint.
			canvas.drawTextOnPath(name, this.diagonal1Path, 0f, -5f*density, outlinePaint);
		}
		if (hasDiagonal2) {
			String name = "d\u2082";
			canvas.drawTextOnPath(name, this.diagonal2Path, 0f, -5f*density, outlinePaint);
		}
		// Skipped for the two types whose other labels already contain x (b+x and a-(b+x)); the 5
		// dp hOffset moves the text along the segment, away from bottomLeftPoint.
		if (hasSegmentX && problemType != ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideB
				&& problemType != ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX
				) {
			canvas.drawTextOnPath("x", this.segmentXPath, 1f*5f*density, -5f*density, outlinePaint);
		}
		// Skipped for the type that already shows b+y.
		if (hasSegmentY && problemType != ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideB
						) {
			canvas.drawTextOnPath("y", this.segmentYPath, -13f*density, -5f*density, outlinePaint);
		}
		// For this type the marker shows the supplement at topPoint: starting at 0 (along the top
		// base) and sweeping 180-alpha clockwise reaches the left leg.
		if (hasAlpha && problemType == ProblemType.TrapezoidTriangleDiagonal1AndSidesBAndC) {
			arcBounds.set(topPoint.x - markerRadius, topPoint.y - markerRadius, topPoint.x + markerRadius, topPoint.y + markerRadius);
			canvas.drawArc(arcBounds, 0f, 180f - (float)this.angleDegrees, true, markerPaint);
			canvas.drawText("180-\u03b1", topPoint.x + markerRadius/4, topPoint.y + markerRadius/2*3, linePaint);
		}
		else if (hasAlpha) {
			arcBounds.set(bottomLeftPoint.x - markerRadius, bottomLeftPoint.y - markerRadius, bottomLeftPoint.x + markerRadius, bottomLeftPoint.y + markerRadius);
			// Starts alpha degrees above the rightward direction (360-alpha) and sweeps alpha back
			// down to the bottom base, covering the interior angle at bottomLeftPoint.
			canvas.drawArc(arcBounds, 360f - (float)this.angleDegrees, (float)this.angleDegrees, true, markerPaint);
			canvas.drawText("\u03b1", bottomLeftPoint.x + markerRadius/2, bottomLeftPoint.y - markerRadius/4, linePaint);
		}
		
		if (hasBeta && problemType == ProblemType.TrapezoidTriangleDiagonal2AndSidesBAndD) {
			arcBounds.set(leftPoint.x - markerRadius, leftPoint.y - markerRadius, leftPoint.x + markerRadius, leftPoint.y + markerRadius);
			// At leftPoint the interior angle runs from the right leg (angleDegrees below
			// horizontal) to the top base pointing left at 180, a sweep of 180-beta.
			canvas.drawArc(arcBounds, (float)angleDegrees, 180f - (float)angleDegrees, true, markerPaint);
			canvas.drawText("180-\u03b2", leftPoint.x - markerRadius/3, leftPoint.y + markerRadius/2*3, linePaint);
		}
		else if (hasBeta) {
			arcBounds.set(bottomRightPoint.x - markerRadius, bottomRightPoint.y - markerRadius, bottomRightPoint.x + markerRadius, bottomRightPoint.y + markerRadius);
			// Starts pointing left along the bottom base (180) and sweeps beta clockwise up to the
			// right leg.
			canvas.drawArc(arcBounds, (float)(180), (float)angleDegrees, true, markerPaint);
			canvas.drawText("\u03b2", bottomRightPoint.x - markerRadius/2, bottomRightPoint.y - markerRadius/3, linePaint);
		}

		// redraw the right-angle marker and the inner fill on top of the labels
		arcBounds.set(topPoint.x - angleRadius, bottomLeftPoint.y - angleRadius, topPoint.x + angleRadius, bottomLeftPoint.y + angleRadius);
		// arcBounds has to be set again first, because the alpha and beta branches reused it for
		// their own arcs.
		canvas.drawArc(arcBounds, 270, 90, true, textPaint);
		canvas.drawPoint(topPoint.x + angleRadius/3, bottomLeftPoint.y - angleRadius/3, textPaint);
		if (innerPath != null) {
			canvas.drawPath(innerPath, fillPaint);
		}
	}

	/**
	 * Draws only the figure; all geometry comes from fields that onSizeChanged filled.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw outlines
		drawDiagram(canvas);

	}

		/**
		 * Rebuilds every vertex and path for the new size. Worked case: view 1000x640 after the 5
		 * dp trim, squareSize 640, size 40, dpSpacing 80, gapWidth 60. horizontalGap is 560,
		 * baseLength is sqrt(560^2 - 80^2) = 554.26 and topOffset is 40 + (560 - 554)/2 = 43,
		 * which gives topPoint (233, 43), leftPoint (847, 43), bottomRightPoint (927, 597) and
		 * bottomLeftPoint (83, 597).
		 */
		@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = getWidth();
		// 5 dp is taken off the height before the square is sized, leaving room below the figure.
		viewHeight = (int)(getHeight() - 5*density);
		squareSize = Math.min(viewWidth, viewHeight);

		int top = this.size;
		this.topOffset = this.size;
		this.angleRadius = (int)(density*10f);
		this.markerRadius = (int)(density*30f);
		this.horizontalGap = squareSize + (viewWidth - squareSize) / 2 ;
		horizontalGap = horizontalGap - size - (top+(viewWidth - squareSize) / 2);
		this.gapWidth = ChartPaints.scale(30);
		hypotenuse = horizontalGap;
		this.baseLength = (Math.sqrt(this.hypotenuse * this.hypotenuse - this.dpSpacing * this.dpSpacing));
		this.baseLengthPx = (int)(this.baseLength);
		offsetX = 0;
		segmentWidth = 0;
		// Centres the figure vertically in the unused part of horizontalGap: (560 - 554)/2 adds 3
		// in the example.
		this.topOffset += (horizontalGap - this.baseLengthPx)/2;
		topPoint.set((viewWidth - squareSize) / 2 + this.topOffset + dpSpacing/2 - gapWidth/2, (viewHeight - squareSize) / 2 + this.topOffset );
		leftPoint.set((viewWidth - squareSize) / 2 + squareSize - this.topOffset + dpSpacing/2 + gapWidth/2, (viewHeight - squareSize) / 2 + this.topOffset );
		bottomRightPoint.set((viewWidth - squareSize) / 2 + squareSize - this.topOffset + dpSpacing + dpSpacing/2 + gapWidth/2, (viewHeight - squareSize) / 2 + this.topOffset + this.baseLengthPx);
		// The left leg's run is 1.5*dpSpacing + gapWidth/2 (150 in the example), against dpSpacing
		// (80) for the right leg, so the two base angles differ.
		bottomLeftPoint.set((viewWidth - squareSize) / 2 + this.topOffset - dpSpacing - gapWidth, (viewHeight - squareSize) / 2 + this.topOffset + this.baseLengthPx);

		TrigKind trig = TrigKind.Tg;
		// Angle at bottomLeftPoint from height over run, 554.26/150 in the example, about 74.9
		// when read as degrees.
		this.angleDegrees = MathUtils.inverseTrig(trig, this.baseLength / (topPoint.x - bottomLeftPoint.x));
		FractionExpression angle = FractionExpression.fromDouble(angleDegrees);
		FractionExpression angle2 = FractionExpression.fromDouble(90. - angleDegrees);
		FractionExpression side = new FractionExpression(this.hypotenuse);
		long segmentX = (long)Formulas.applyFunction(side, angle, TrigKind.Cos).getValue();
		long segmentY = (long)Formulas.applyFunction(new FractionExpression(segmentX), angle2, TrigKind.Cos).getValue();
		long baseLength = (long)Formulas.applyFunction(new FractionExpression(segmentX), angle2, TrigKind.Sin).getValue();
		
		this.outlinePath = new Path();
		outlinePath.moveTo(topPoint.x, topPoint.y);
		outlinePath.lineTo(leftPoint.x, leftPoint.y);
		outlinePath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
		outlinePath.lineTo(bottomLeftPoint.x, bottomLeftPoint.y);

		this.sideCPath = new Path();
		sideCPath.moveTo(bottomLeftPoint.x, bottomLeftPoint.y);
		sideCPath.lineTo(topPoint.x, topPoint.y);

		this.sideBPath = new Path();
		sideBPath.moveTo(topPoint.x, topPoint.y);
		sideBPath.lineTo(leftPoint.x, topPoint.y);

		this.sideDPath = new Path();
		sideDPath.moveTo(leftPoint.x, topPoint.y);
		sideDPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);

		this.sideAPath = new Path();
		sideAPath.moveTo(bottomLeftPoint.x, bottomLeftPoint.y);
		sideAPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);

		this.heightPath = new Path();
		this.heightPath.moveTo(topPoint.x, bottomLeftPoint.y);
		heightPath.lineTo(topPoint.x, topPoint.y);

		this.altHeightPath = new Path();
		this.altHeightPath.moveTo(leftPoint.x, bottomLeftPoint.y);
		altHeightPath.lineTo(leftPoint.x, topPoint.y);

		this.diagonal1Path = new Path();
		// Only the upper half of each diagonal is kept as a label path, so its text sits nearer
		// the top base than the centre where the diagonals cross.
		this.diagonal1Path.moveTo(bottomLeftPoint.x + (leftPoint.x-bottomLeftPoint.x)/2, bottomLeftPoint.y - this.baseLengthPx/2);
		diagonal1Path.lineTo(leftPoint.x, leftPoint.y);

		this.diagonal2Path = new Path();
		this.diagonal2Path.moveTo(topPoint.x, topPoint.y);
		diagonal2Path.lineTo(topPoint.x + (bottomRightPoint.x-topPoint.x)/2, topPoint.y+this.baseLengthPx/2);

		this.segmentXPath = new Path();
		segmentXPath.moveTo(bottomLeftPoint.x, bottomLeftPoint.y);
		segmentXPath.lineTo(topPoint.x, bottomLeftPoint.y);

		this.segmentYPath = new Path();
		segmentYPath.moveTo(leftPoint.x, bottomLeftPoint.y);
		segmentYPath.lineTo(bottomRightPoint.x, bottomLeftPoint.y);


		// Closing the outline adds the left leg back to topPoint; the other paths stay open
		// because they are only used to place text.
		outlinePath.close();
		// Equals dpSpacing exactly, since the dpSpacing/2 and gapWidth/2 terms of the two x
		// coordinates cancel.
		this.segmentWidth = this.bottomRightPoint.x - this.leftPoint.x;

		// problemType is final, so each resize takes the same branch; each branch traces a
		// triangle from vertices and height feet, such as the right triangle under the right leg
		// for the HeightAndSideD types.
		if (problemType == ProblemType.TrapezoidTriangleDiagonal1AndSides) {
			this.innerPath = new Path();
	  		this.innerPath.moveTo(bottomLeftPoint.x, bottomLeftPoint.y);
	  		this.innerPath.lineTo(leftPoint.x, leftPoint.y);
	  		this.innerPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
	  		this.innerPath.close();
		} else if (problemType == ProblemType.TrapezoidRightTriangleHeightAndSideD 
				|| problemType == ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX) {
			this.innerPath = new Path();
	  		this.innerPath.moveTo(leftPoint.x, leftPoint.y);
	  		this.innerPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
	  		this.innerPath.lineTo(leftPoint.x, bottomRightPoint.y);
	  		this.innerPath.close();
		} else if (problemType == ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA
				|| problemType == ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideB) {
			this.innerPath = new Path();
	  		this.innerPath.moveTo(bottomLeftPoint.x, bottomLeftPoint.y);
	  		this.innerPath.lineTo(leftPoint.x, leftPoint.y);
	  		this.innerPath.lineTo(leftPoint.x, bottomRightPoint.y);
	  		this.innerPath.close();
		} else if (problemType == ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA
				|| problemType == ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideB) {
			this.innerPath = new Path();
	  		this.innerPath.moveTo(topPoint.x, topPoint.y);
	  		this.innerPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
	  		this.innerPath.lineTo(topPoint.x, bottomRightPoint.y);
	  		this.innerPath.close();
		} else if (problemType == ProblemType.TrapezoidRightTriangleHeightAndSideC) {
			this.innerPath = new Path();
	  		this.innerPath.moveTo(topPoint.x, topPoint.y);
	  		this.innerPath.lineTo(topPoint.x, bottomLeftPoint.y);
	  		this.innerPath.lineTo(bottomLeftPoint.x, bottomLeftPoint.y);
	  		this.innerPath.close();
		} else if (problemType == ProblemType.TrapezoidTriangleDiagonal2AndSides) {
			this.innerPath = new Path();
	  		this.innerPath.moveTo(bottomLeftPoint.x, bottomLeftPoint.y);
	  		this.innerPath.lineTo(topPoint.x, topPoint.y);
	  		this.innerPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
	  		this.innerPath.close();
		} else if (problemType == ProblemType.TrapezoidTriangleDiagonal1AndSidesBAndC) {
			this.innerPath = new Path();
	  		this.innerPath.moveTo(bottomLeftPoint.x, bottomLeftPoint.y);
	  		this.innerPath.lineTo(leftPoint.x, leftPoint.y);
	  		this.innerPath.lineTo(topPoint.x, topPoint.y);
	  		this.innerPath.close();
		} else if (problemType == ProblemType.TrapezoidTriangleDiagonal2AndSidesBAndD) {
			this.innerPath = new Path();
	  		this.innerPath.moveTo(bottomRightPoint.x, bottomRightPoint.y);
	  		this.innerPath.lineTo(topPoint.x, topPoint.y);
	  		this.innerPath.lineTo(leftPoint.x, leftPoint.y);
	  		this.innerPath.close();
		}
		
	}

    /**
     * Maps the int to an enum constant by ordinal, so an out-of-range value throws; invalidate()
     * then asks the view to draw again.
     */
    @Override
    public void setFocusVariableType(int quadrilateralProperty) {
        this.focusVariable = QuadrilateralProperty.values()[quadrilateralProperty];
		invalidate();
	}
}
