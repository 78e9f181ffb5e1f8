/*
 * Draws a square with its diagonal, one side, a corner marker and, in some modes, its inscribed or
 * circumscribed circle, highlighting the quantity chosen through setFocusVariableType.
 * updateLayout sizes the square and rebuilds three labelled SegmentShape objects, registering each
 * with addListener. drawContent draws the square and segments through the supplied SegmentPainter
 * in styles that depend on radiusType. The circumradius mode uses a larger inset, so switching
 * into or out of it clears the listeners and reruns updateLayout.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import app.formula.ChartPaints;
import app.formula.view.BaseGraphView;
import app.render.SegmentPainter;
import shapes.SegmentShape;
import shapes.SegmentType;
import app.triangle2.DiagramModel;
import app.triangle2.SquareQuantity;

public class TriangleRadiiView extends BaseGraphView
{
	private SquareQuantity radiusType;
	private SegmentShape inradiusSegment;
	private SegmentShape sideSegment;
	private SegmentShape diagonalSegment;
	private int labelOffset;
	protected final float density = getContext().getResources().getDisplayMetrics().density;

	public TriangleRadiiView(Context context, DiagramModel properties)
	{
		super(context);
	}

	@Override
	protected void updateLayout()
	{
		int width = getWidth();
		int height = getHeight();
		int size = Math.min(width, height);
		// this.size is the inherited field; in circumradius mode it is multiplied by 6, shrinking
		// the square and leaving more space around it for the circumcircle, whose radius is √2
		// times half the side.
		int inset = this.size;
		if (radiusType == SquareQuantity.Circumradius)
			inset *= 6;
		
		labelOffset = (int)(15 * density);

		bounds.set(
		(width - size)/2 + inset,
		(height - size)/2 + inset,
		(width - size)/2 + size - inset,
		(height - size)/2 + size - inset
				);
		// Square of side 2·labelOffset centred on the bottom-right corner, used below for the
		// corner marker.
		boundsF.set(
				bounds.right - labelOffset,
				bounds.bottom - labelOffset,
				bounds.right + labelOffset,
				bounds.bottom + labelOffset
						);

		inradiusSegment = null;
		// Each id is the SquareQuantity ordinal, the same number setFocusVariableType receives,
		// which lets isFocusVariable match a segment to the current selection.
		inradiusSegment = SegmentShape.createSegmentFromCoords(
		SquareQuantity.Inradius.ordinal(),
			"r",
			bounds.left + bounds.width()/2,
			bounds.top + bounds.height()/2,
			bounds.right,
			bounds.top + bounds.height()/2,
				SegmentType.InternalSegment
				);
		inradiusSegment.setMargin(ChartPaints.scale(-5));
		
		sideSegment = null;
		sideSegment = SegmentShape.createSegmentFromCoords(
		SquareQuantity.Side.ordinal(),
			"a",
			bounds.left,
			bounds.bottom,
			bounds.right,
			bounds.bottom,
				SegmentType.ExternalSegment
				);
		sideSegment.setMargin(ChartPaints.scale(-5));

		diagonalSegment = null;
		diagonalSegment = SegmentShape.createSegmentFromCoords(
		SquareQuantity.Diagonal.ordinal(),
			"d",
			bounds.left,
			bounds.bottom,
			bounds.right,
			bounds.top,
				SegmentType.InternalSegment
				);
		diagonalSegment.setMargin(ChartPaints.scale(-5));

		// All three are re-registered on every layout, which is why setFocusVariableType clears
		// listeners before calling this again.
		addListener(inradiusSegment);
		addListener(sideSegment);
		addListener(diagonalSegment);
	}

	@Override
	protected void drawContent(
	Canvas canvas,
	SegmentPainter painter
	)
	{
		// bounds
		canvas.drawRect(bounds, gridPaint);
		if (radiusType == SquareQuantity.Perimeter)
			canvas.drawRect(bounds, pointPaint);
		else
			canvas.drawRect(bounds, axisPaint);
		
		if (radiusType == SquareQuantity.Area)
		{
			canvas.drawRect(bounds, selectionPaint);
			canvas.drawRect(bounds, pointPaint);
		}

		// Start 180° and sweep 90° run from the 9 o'clock to the 12 o'clock direction, so the
		// wedge lies inside the square at its bottom-right corner.
		canvas.drawArc(boundsF, 180, 90, true, curvePaint);

		// inradius
		if (radiusType == SquareQuantity.Inradius)
		{
			canvas.drawCircle(
			bounds.left + bounds.width()/2,
			bounds.top + bounds.height()/2,
			bounds.width()/2,
			axisPaint
					);
			
			painter.drawSegment(inradiusSegment);
		}
		// diagonal
		painter.drawSegment(diagonalSegment);
		
		// side
		painter.drawSegmentOptions(
		sideSegment,
		isFocusVariable(sideSegment.getId())
				);
		
		// circumradius
		if (radiusType == SquareQuantity.Circumradius)
		{			
			// Radius is the integer half-width times √2; a width of 200 gives about 141.4, the
			// distance from the centre to a corner.
			canvas.drawCircle(
			bounds.left + bounds.width()/2,
			bounds.top + bounds.height()/2,
			(float)((bounds.width()/2)*Math.sqrt(2.0)),
			axisPaint
					);
			
			canvas.drawLine(
			bounds.left + bounds.width()/2,
			bounds.top + bounds.height()/2,
			bounds.right,
			bounds.top,
					pointPaint
					);

			// tick marks at both ends of the radius
			canvas.drawLine(
			bounds.left + bounds.width()/2 - 5,
			bounds.top + bounds.height()/2 - 5,
			bounds.left + bounds.width()/2 + 5,
			bounds.top + bounds.height()/2 + 5,
					pointPaint
					);
			canvas.drawLine(
			bounds.right - 5,
			bounds.top - 5,
			bounds.right + 5,
			bounds.top + 5,
					pointPaint
					);

			Path circumradiusPath = new Path();
			circumradiusPath.moveTo(
			bounds.left + bounds.width()/2,
			bounds.top + bounds.height()/2
					);
			circumradiusPath.lineTo(bounds.right, bounds.top);

			canvas.drawTextOnPath(
					"R",
					circumradiusPath,
					0,
					-5*density,
					labelPaint12
					);
		}

		if (clipPath != null)
			canvas.drawPath(clipPath, axisPaint);
	}

	@Override
	public void setFocusVariableType(int type)
	{
		// Relayout only when entering or leaving circumradius mode, because only that mode changes
		// the inset.
		if ((radiusType == SquareQuantity.Circumradius && !(type == SquareQuantity.Circumradius.ordinal())) ||
			(radiusType != SquareQuantity.Circumradius && type == SquareQuantity.Circumradius.ordinal()))
		{
			// radiusType must be set before updateLayout reads it, and listeners are cleared first
			// because updateLayout adds the segments again.
			radiusType = SquareQuantity.values()[type];
			clearListeners();
			updateLayout();
		}
		else
		{
			radiusType = SquareQuantity.values()[type];
		}
		super.setFocusVariableType(type);
	}
}
