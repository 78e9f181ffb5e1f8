/*
 * Draws a labelled diagram for rhombus right-triangle problems on an Android view. The constructor
 * takes the problem type and the quantities to label from the Hint. onSizeChanged computes the
 * four vertices, the side length and the base angle from the view size, and builds every Path.
 * onDraw then paints the outline, the diagonals, the height, the triangle highlighted for the
 * current mode, and the labels and angle arcs that mode asks for. Drawing uses the vertices and
 * Paths that onSizeChanged sets, so it depends on a size change having happened first.
 */
package geometry.rhombus;

import static app.triangle2.PolygonQuantity.Alpha;
import static app.triangle2.PolygonQuantity.Beta;
import static app.triangle2.PolygonQuantity.Diagonal1;
import static app.triangle2.PolygonQuantity.Diagonal2;
import static app.triangle2.PolygonQuantity.Height;
import static app.triangle2.PolygonQuantity.Side;
import static app.triangle2.ProblemType.RhombusRightTriangleHeightAndDiagonal1;
import static app.triangle2.ProblemType.RhombusRightTriangleHeightAndDiagonal2;
import static app.triangle2.ProblemType.RhombusRightTriangleHeightAndSide;
import static app.triangle2.ProblemType.RhombusRightTriangleSideAndDiagonals;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.MathUtils;
import math.TrigFunction;

import app.math.units.Hint;

import app.triangle2.PolygonQuantity;
import app.triangle2.ProblemType;

public class RhombusTriangleView extends DiagramView {
	/**
	 * Fixed at construction; it picks which triangle is highlighted and which label and arc
	 * variants are drawn.
	 */
	private final ProblemType mode;
	private Path mainPath;
	float arcRadius;
	int viewWidth;
	int viewHeight;
	private int angleRadius;
	private int sideLength;
	/**
	 * Interior angle at centerVertex between the bottom edge and the slanted edge; it is fed
	 * straight into Canvas.drawArc sweeps.
	 */
	private double angle; // degree
	private Path angleArcPath;
	protected final float density = getContext().getResources().getDisplayMetrics().density;
	private int spacing = 6;
	/**
	 * Horizontal shift of the bottom edge to the left of the top edge, which is what slants the
	 * shape.
	 */
	private int offsetX = ChartPaints.scale(40);
	private PolygonQuantity variableType;
	/**
	 * Top-left corner; rightVertex is top-right, bottomVertex bottom-right and centerVertex
	 * bottom-left, as onSizeChanged sets them.
	 */
	private Point leftVertex = new Point();
	private Point rightVertex = new Point();
	private Point centerVertex = new Point();
	private Point bottomVertex = new Point();

	private Path aLabelPathLeft;
	private Path aLabelPathRight;
	private Path hLabelPath;
	private Path hLabelPathAlt;
	private Path d1LabelPath;
	private Path d2LabelPath;

	private Path d1LabelPathAlt;
	private Path d2LabelPathAlt;

	// We draw all elements that can have a value
	boolean showSide,
			showHeight,
			showDiagonal1,
			showDiagonal2,
			showAlpha,
			showBeta;

	public RhombusTriangleView(Context context, Hint hint) {
		super(context, hint);
		// The hint id is used as a ProblemType ordinal, so an id outside the enum range throws
		// ArrayIndexOutOfBoundsException.
		mode = ProblemType.values()[hint.getId()];
		// Each flag asks the hint about one PolygonQuantity ordinal; drawDiagram still combines it
		// with the mode before drawing.
		showSide = hint.matches(Side.ordinal());
		showHeight = hint.matches(Height.ordinal());
		showDiagonal1 = hint.matches(Diagonal1.ordinal());
		showDiagonal2 = hint.matches(Diagonal2.ordinal());
		showAlpha = hint.matches(Alpha.ordinal());
		showBeta = hint.matches(Beta.ordinal());
		textBounds = new Rect();
		arcBounds = new RectF();
	}

	protected Rect textBounds;
	protected RectF arcBounds;

	/**
	 * The right-angle mark sits at centerVertex shifted right by offsetX, which is the point
	 * directly below leftVertex, so it marks the foot of the height.
	 */
	private void drawDiagram(Canvas canvas) {

		// Right angle mark at the foot of the height
		Point splitPoint = centerVertex;
		arcBounds.set(splitPoint.x + offsetX - arcRadius, splitPoint.y - arcRadius, splitPoint.x + offsetX + arcRadius,
				splitPoint.y + arcRadius);
		// Android measures angles clockwise from +x, so a start of 270 with a 90 sweep fills the
		// quarter between straight up and right.
		canvas.drawArc(arcBounds, 270, 90, true, linePaint);
		canvas.drawPoint(splitPoint.x + offsetX + arcRadius / 3, splitPoint.y - arcRadius / 3, linePaint);

		canvas.drawPath(mainPath, linePaint);
		// Painted with edgePaint and then fillPaint, so the highlighted triangle gets both an edge
		// and a fill.
		canvas.drawPath(angleArcPath, edgePaint);
		canvas.drawPath(angleArcPath, fillPaint);

		// Diagonals
		canvas.drawLine(centerVertex.x, centerVertex.y, rightVertex.x, rightVertex.y, linePaint);
		canvas.drawLine(leftVertex.x, leftVertex.y, bottomVertex.x, bottomVertex.y, linePaint);

		// Height
		canvas.drawLine(leftVertex.x, leftVertex.y, centerVertex.x + offsetX, centerVertex.y, linePaint);

		// Draw labels
		if (showSide && mode == RhombusRightTriangleHeightAndSide) {
			// A negative vOffset places the text above the path's direction. Here that is the left
			// slanted edge, while aLabelPathRight runs along the bottom edge.
			canvas.drawTextOnPath("a", aLabelPathLeft, 0, -5 * density, outlinePaint);
		}
		if (showSide && mode == RhombusRightTriangleSideAndDiagonals) {
			canvas.drawTextOnPath("a", aLabelPathRight, 0, -5 * density, outlinePaint);
		}
		if (showHeight && mode != RhombusRightTriangleHeightAndDiagonal1) {
			canvas.drawTextOnPath("h", hLabelPath, 0, -5 * density, outlinePaint);
		}
		// In this mode the height is drawn under rightVertex instead, because the highlighted
		// triangle is on that side.
		if (showHeight && mode == RhombusRightTriangleHeightAndDiagonal1) {
			canvas.drawTextOnPath("h", hLabelPathAlt, 0, -5 * density, outlinePaint);
		}
		if (showDiagonal1 && mode == RhombusRightTriangleHeightAndDiagonal1) {
			canvas.drawTextOnPath("d₁", d1LabelPath, 0, -7 * density, outlinePaint);
		}
		if (showDiagonal2 && mode == RhombusRightTriangleHeightAndDiagonal2) {
			canvas.drawTextOnPath("d₂", d2LabelPath, 0, -7 * density, outlinePaint);
		}
		// The Alt paths cover only the lower half of each diagonal, so the label is stacked as d
		// over a bar over 2 to show a half-diagonal.
		if (showDiagonal1 && mode == RhombusRightTriangleSideAndDiagonals) {
			canvas.drawTextOnPath("d₁", d1LabelPathAlt, 20 * density, -18 * density, outlinePaint);
			canvas.drawTextOnPath("_", d1LabelPathAlt, 20 * density, -15 * density, outlinePaint);
			canvas.drawTextOnPath("2", d1LabelPathAlt, 20 * density, -3 * density, outlinePaint);
		}
		if (showDiagonal2 && mode == RhombusRightTriangleSideAndDiagonals) {
			canvas.drawTextOnPath("d₂", d2LabelPathAlt, 0, -18 * density, outlinePaint);
			canvas.drawTextOnPath("_", d2LabelPathAlt, 0, -15 * density, outlinePaint);
			canvas.drawTextOnPath("2", d2LabelPathAlt, 0, -3 * density, outlinePaint);
		}

		// Draw angles
		if (showAlpha && mode == RhombusRightTriangleHeightAndSide) {
			arcBounds.set(centerVertex.x - angleRadius, centerVertex.y - angleRadius, centerVertex.x + angleRadius,
					centerVertex.y + angleRadius);
			// The sweep runs from 360 - angle, the direction of the slanted edge up to leftVertex,
			// round to 0 along the bottom edge, so it marks the full interior angle at
			// centerVertex.
			canvas.drawArc(arcBounds, 360 - (float) angle, (float) (angle), true, markerPaint);
			canvas.drawText("α", centerVertex.x + angleRadius / 2, centerVertex.y - angleRadius / 3, textPaint);
		}
		if (showAlpha && (mode == RhombusRightTriangleSideAndDiagonals
				|| mode == RhombusRightTriangleHeightAndDiagonal1)) {
			arcBounds.set(centerVertex.x - angleRadius, centerVertex.y - angleRadius, centerVertex.x + angleRadius,
					centerVertex.y + angleRadius);
			// The same arc, but with half the angle, labelled α over 2.
			canvas.drawArc(arcBounds, 360 - (float) angle / 2, (float) angle / 2, true, markerPaint);
			canvas.drawText("α", centerVertex.x - angleRadius / 2, centerVertex.y - angleRadius / 4, textPaint);
			canvas.drawText("_", centerVertex.x - angleRadius / 2, centerVertex.y - angleRadius / 4 + 2 * density, textPaint);
			canvas.drawText("2", centerVertex.x - angleRadius / 2, centerVertex.y - angleRadius / 4 + 13 * density, textPaint);
		}
		if (showBeta && mode == RhombusRightTriangleHeightAndSide) {
			arcBounds.set(bottomVertex.x - angleRadius, bottomVertex.y - angleRadius, bottomVertex.x + angleRadius,
					bottomVertex.y + angleRadius);
			// From 180, pointing back along the bottom edge, the sweep of 180 - angle ends on the
			// edge up to rightVertex, so it marks the interior angle at bottomVertex. For angle
			// 82.3 this is 97.7.
			canvas.drawArc(arcBounds, (float) 180, 180 - (float) angle, true, markerPaint);
			canvas.drawText("β", bottomVertex.x - angleRadius / 2, bottomVertex.y - angleRadius / 3, textPaint);
			arcBounds.set(leftVertex.x - 3 * angleRadius / 2, leftVertex.y - 3 * angleRadius / 2,
					leftVertex.x + 3 * angleRadius / 2, leftVertex.y + 3 * angleRadius / 2);
			// At leftVertex the sweep starts at 90, straight down the height, and covers 90 -
			// angle, ending on the edge down to centerVertex. That gap equals β - 90, hence the
			// label.
			canvas.drawArc(arcBounds, (float) 90, 90 - (float) angle, true, markerPaint);
			canvas.drawText("β - 90", leftVertex.x - angleRadius, leftVertex.y + angleRadius / 2, textPaint);
		}
		// This covers every mode except the three named, and draws only the plain β arc.
		if (showBeta && mode != RhombusRightTriangleHeightAndSide && mode != RhombusRightTriangleSideAndDiagonals
																		&& mode != RhombusRightTriangleHeightAndDiagonal2) {
			arcBounds.set(bottomVertex.x - angleRadius, bottomVertex.y - angleRadius, bottomVertex.x + angleRadius,
					bottomVertex.y + angleRadius);
			canvas.drawArc(arcBounds, (float) 180, 180 - (float) angle, true, markerPaint);
			canvas.drawText("β", bottomVertex.x - angleRadius / 2, bottomVertex.y - angleRadius / 3, textPaint);
		}
		if (showBeta && (mode == RhombusRightTriangleHeightAndDiagonal2
				|| mode == RhombusRightTriangleSideAndDiagonals)) {
			arcBounds.set(bottomVertex.x - angleRadius, bottomVertex.y - angleRadius, bottomVertex.x + angleRadius,
					bottomVertex.y + angleRadius);
			// The sweep is half of 180 - angle, labelled β over 2.
			canvas.drawArc(arcBounds, (float) 180, (float) (90 - angle / 2), true, markerPaint);
			canvas.drawText("β", bottomVertex.x + angleRadius / 2, bottomVertex.y - angleRadius / 4, textPaint);
			canvas.drawText("_", bottomVertex.x + angleRadius / 2, bottomVertex.y - angleRadius / 4 + 2 * density, textPaint);
			canvas.drawText("2", bottomVertex.x + angleRadius / 2, bottomVertex.y - angleRadius / 4 + 13 * density, textPaint);
		}

		// Redraw the outline over the angle marks
		canvas.drawPath(mainPath, linePaint);
		canvas.drawPath(angleArcPath, fillPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDiagram(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = getWidth();
		viewHeight = getHeight();
		int viewSize = Math.min(viewWidth, viewHeight);
		arcRadius = (int) (10 * density);
		angleRadius = (int) (30 * density);
		// Expands to viewSize - 2 * size, the square's width less the inherited size taken off
		// both sides; it becomes the length of each slanted edge.
		int sideSpan = (viewWidth - viewSize) / 2 + viewSize - size - ((viewWidth - viewSize) / 2 + size);
		// This is the vertical leg of a right triangle with hypotenuse sideSpan and horizontal leg
		// offsetX. If sideSpan is smaller than offsetX the root is NaN, and casting NaN to int
		// gives 0.
		double sqrt = Math.sqrt(sideSpan * sideSpan - offsetX * offsetX);
		sideLength = (int) sqrt;
		// The angle whose sine is the vertical leg over the hypotenuse. Example: sideSpan 300 and
		// offsetX 40 give a leg of about 297.3, sideLength 297 and an angle of about 82.3 degrees.
		angle = MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, sqrt / sideSpan);
		// Inset that makes the top edge exactly sideLength wide (viewSize - 2 * rect ==
		// sideLength); the shape is also sideLength tall, so it is centred vertically.
		int rect = size + (sideSpan - sideLength) / 2;
		// The + offsetX / 2 on every x recentres the shape horizontally, since the bottom edge is
		// shifted left by offsetX.
		leftVertex.set((viewWidth - viewSize) / 2 + rect + offsetX / 2, (viewHeight - viewSize) / 2 + rect);
		rightVertex.set((viewWidth - viewSize) / 2 + viewSize - rect + offsetX / 2, (viewHeight - viewSize) / 2 + rect);
		bottomVertex.set((viewWidth - viewSize) / 2 + viewSize - rect - offsetX + offsetX / 2,
				(viewHeight - viewSize) / 2 + rect + sideLength);
		centerVertex.set((viewWidth - viewSize) / 2 + rect - offsetX + offsetX / 2,
				(viewHeight - viewSize) / 2 + rect + sideLength);
		// Outline order is leftVertex, rightVertex, bottomVertex, centerVertex, which traces the
		// quadrilateral clockwise on screen.
		mainPath = new Path();
		mainPath.moveTo(leftVertex.x, leftVertex.y);
		mainPath.lineTo(rightVertex.x, rightVertex.y);
		mainPath.lineTo(bottomVertex.x, bottomVertex.y);
		mainPath.lineTo(centerVertex.x, centerVertex.y);
		mainPath.close();

		angleArcPath = new Path();
		// Triangle of the left slanted edge, the height and the bottom line up to the foot of the
		// height.
		if (mode == RhombusRightTriangleHeightAndSide) {
			angleArcPath.moveTo(centerVertex.x, centerVertex.y);
			angleArcPath.lineTo(leftVertex.x, leftVertex.y);
			angleArcPath.lineTo(leftVertex.x, centerVertex.y);
			angleArcPath.close();
		}
		// Triangle of the height, the bottom line from its foot, and the diagonal from leftVertex
		// to bottomVertex.
		if (mode == RhombusRightTriangleHeightAndDiagonal2) {
			angleArcPath.moveTo(leftVertex.x, leftVertex.y);
			angleArcPath.lineTo(leftVertex.x, centerVertex.y);
			angleArcPath.lineTo(bottomVertex.x, bottomVertex.y);
			angleArcPath.close();
		}
		// Triangle of diagonal d1, a vertical dropped from rightVertex, and the bottom line
		// extended to beneath rightVertex.
		if (mode == RhombusRightTriangleHeightAndDiagonal1) {
			angleArcPath.moveTo(centerVertex.x, centerVertex.y);
			angleArcPath.lineTo(rightVertex.x, rightVertex.y);
			angleArcPath.lineTo(rightVertex.x, bottomVertex.y);
			angleArcPath.close();
		}
		if (mode == RhombusRightTriangleSideAndDiagonals) {
			angleArcPath.moveTo(centerVertex.x, centerVertex.y);
			// Both diagonals meet at this midpoint, because rightVertex lies sideLength above
			// centerVertex. The triangle is the bottom edge plus two half-diagonals.
			angleArcPath.lineTo(centerVertex.x + (rightVertex.x - centerVertex.x) / 2, centerVertex.y - sideLength / 2);
			angleArcPath.lineTo(bottomVertex.x, bottomVertex.y);
			angleArcPath.close();
		}

		aLabelPathLeft = new Path();
		aLabelPathLeft.moveTo(centerVertex.x, centerVertex.y);
		aLabelPathLeft.lineTo(leftVertex.x, leftVertex.y);
		aLabelPathRight = new Path();
		aLabelPathRight.moveTo(centerVertex.x, centerVertex.y);
		aLabelPathRight.lineTo(bottomVertex.x, bottomVertex.y);
		// Runs upward from the foot of the height, so the text reads along the height.
		hLabelPath = new Path();
		hLabelPath.moveTo(centerVertex.x + offsetX, centerVertex.y);
		hLabelPath.lineTo(leftVertex.x, leftVertex.y);
		hLabelPathAlt = new Path();
		hLabelPathAlt.moveTo(rightVertex.x, centerVertex.y);
		hLabelPathAlt.lineTo(rightVertex.x, rightVertex.y);
		// Upper half of diagonal d1, from the midpoint to rightVertex; d2LabelPath is the upper
		// half of the other diagonal.
		d1LabelPath = new Path();
		d1LabelPath.moveTo(centerVertex.x + (rightVertex.x - centerVertex.x) / 2, centerVertex.y - sideLength / 2);
		d1LabelPath.lineTo(rightVertex.x, rightVertex.y);
		d2LabelPath = new Path();
		d2LabelPath.moveTo(leftVertex.x, leftVertex.y);
		d2LabelPath.lineTo(leftVertex.x + (bottomVertex.x - leftVertex.x) / 2, leftVertex.y + sideLength / 2);

		d1LabelPathAlt = new Path();
		d1LabelPathAlt.moveTo(centerVertex.x, centerVertex.y);
		d1LabelPathAlt.lineTo(centerVertex.x + (rightVertex.x - centerVertex.x) / 2, centerVertex.y - sideLength / 2);
		d2LabelPathAlt = new Path();
		d2LabelPathAlt.moveTo(leftVertex.x + (bottomVertex.x - leftVertex.x) / 2, leftVertex.y + sideLength / 2);
		d2LabelPathAlt.lineTo(bottomVertex.x, bottomVertex.y);
	}

	@Override
	public void setFocusVariableType(int value) {
		// The value must be a valid PolygonQuantity ordinal or the lookup throws. invalidate()
		// schedules a redraw.
		variableType = PolygonQuantity.values()[value];
		invalidate();
	}
}
