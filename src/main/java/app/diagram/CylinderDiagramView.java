/*
 * Draws a barrel-shaped solid and marks on it whichever dimension is in focus. onSizeChanged fits
 * a body rectangle inside the view and caches its width, height and centre offset. onDraw hands
 * the canvas to drawCylinder, which reads those cached fields together with the focused
 * BarrelProperty. setFocusVariableType picks that property by ordinal and requests a redraw, so
 * the highlight changes on the next onDraw. Drawing before the first size change uses the empty
 * Rect created in the constructor, with all edges at the origin.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.BarrelProperty;
import app.triangle2.DiagramModel;
import math.MathUtils;
import math.TrigFunction.TrigKind;

public class CylinderDiagramView extends BaseShapeView
{
   protected Paint linePaint3 = ChartPaints.createThinPrimaryStrokePaint();
   protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
   protected Paint shadePaint = ChartPaints.createMediumStrokePaint();
   protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
   protected Paint textPaint = ChartPaints.createCenteredTextPaint();
   protected Paint selectedFillPaint = ChartPaints.createSelectedFillPaint();
   Paint dashedPaint = ChartPaints.createLargeOutlinedTextPaint();
   Paint dashedHighlightPaint = ChartPaints.createLargeOutlinedAccentPaint();
   protected Paint hatchPaint = ChartPaints.createDashedPrimaryPaint();
   protected Paint dimensionPaint = ChartPaints.createThickDashedSeriesPaint();
   /**
    * Pixels per density-independent unit, read once at construction. Every dp offset below is
    * multiplied by it, so 20 dp becomes 40 px at density 2.
    */
   protected final float density = getContext().getResources().getDisplayMetrics().density;

   private int margin = 6;

   /**
    * Filled by onSizeChanged. rectWidth and rectHeight are the body size in pixels, markerSize and
    * markerOffset are 30 dp, and diagonalAngle is the inverse tangent of height over width.
    */
   float rectWidth, rectHeight, diagonalAngle, markerSize, markerOffset;
   /**
    * Horizontal distance from bounds.left to the height line. onSizeChanged sets it to half the
    * body width, which puts the h dimension on the centre line.
    */
   private float offsetX = 0;

   /**
    * Body rectangle; the end ellipses are centred on its top and bottom edges and the side bulges
    * on its left and right edges.
    */
   protected Rect bounds;
   /**
    * Scratch ovals that drawCylinder re-sets before each arc or oval, so the values they hold
    * between draws carry no meaning.
    */
   protected RectF topOval, bottomOval;
   /**
    * Focused property. It is null until setFocusVariableType runs; then no highlight branch
    * matches and only the small-radius label r is added.
    */
   private BarrelProperty variableType;

   int viewWidth, viewHeight;

   /**
    * The model is not stored; all geometry waits for onSizeChanged.
    */
   public CylinderDiagramView(Context context, DiagramModel model)
   {
      super (context);
      offsetX *= density;

      bounds = new Rect();
      topOval = new RectF();
      bottomOval = new RectF();
   }


   private void drawCylinder(Canvas canvas)
   {
      // The body rectangle is filled first so that the end ellipses and side bulges drawn
      // afterwards cover its edges.
      Path trapPath = new Path();
      trapPath.moveTo(bounds.left, bounds.top);
      trapPath.lineTo(bounds.right, bounds.top);
      trapPath.lineTo(bounds.right, bounds.bottom);
      trapPath.lineTo(bounds.left, bounds.bottom);
      trapPath.close();
      canvas.drawPath(trapPath, fillPaint);

      // An oval 20 scaled units wide spanning the full body height. Its left half, swept from 90°
      // through 180° to 270°, forms the bulging left side; the fill goes down before the outline.
      topOval.set(bounds.left - ChartPaints.scale(10), bounds.top, bounds.left + ChartPaints.scale(10), bounds.bottom);
      canvas.drawArc(topOval, 90, 180, true, fillPaint);
      canvas.drawArc(topOval, 90, 180, true, linePaint3);

      // Mirror image on the right edge: the half swept from 270° round to 90°.
      topOval.set(bounds.right - ChartPaints.scale(10), bounds.top, bounds.right + ChartPaints.scale(10), bounds.bottom);
      canvas.drawArc(topOval, 270, 180, true, fillPaint);
      canvas.drawArc(topOval, 270, 180, true, linePaint3);

      // The vertical edges are kept as paths so that the highlight branch can restroke them.
      Path leftBottom = new Path();
      leftBottom.moveTo(bounds.left, bounds.bottom);
      leftBottom.lineTo(bounds.left, bounds.top);
      Path rightTop = new Path();
      rightTop.moveTo(bounds.right, bounds.top);
      rightTop.lineTo(bounds.right, bounds.bottom);
      Path topPath = new Path();
      topPath.moveTo(bounds.left, bounds.top);
      topPath.lineTo(bounds.right, bounds.top);
      canvas.drawPath(rightTop, dashedPaint);
      canvas.drawPath(leftBottom, dashedPaint);

      // Ellipses 40 dp tall centred on the bottom and top edges form the two end faces. Here
      // topOval holds the bottom face and bottomOval the top face.
      topOval.set(bounds.left, bounds.bottom - density * 20, bounds.right, bounds.bottom + density * 20);
      bottomOval.set(bounds.left, bounds.top - density * 20, bounds.right, bounds.top + density * 20);
      canvas.drawOval(topOval, fillPaint);
      canvas.drawOval(topOval, linePaint3);
      canvas.drawOval(bottomOval, fillPaint);
      canvas.drawOval(bottomOval, linePaint3);

      // Middle cross-section, 10 dp wider than the body on each side and centred on the vertical
      // midpoint. Its width is the span that the R and D dimensions below follow.
      topOval.set(bounds.left - density * 10, bounds.top - density * 20 + (bounds.bottom - bounds.top) / 2, bounds.right + density * 10, bounds.top + density * 20 + (bounds.bottom - bounds.top) / 2);
      canvas.drawOval(topOval, hatchPaint);
      canvas.drawPath(topPath, hatchPaint);

      // For either volume property the whole solid is repainted in the selection colours, in the
      // same order, with fills before outlines so the lines stay visible. The hatched top line and
      // middle ellipse are drawn last so the selection fill does not hide them.
      if (variableType == BarrelProperty.VolumeFromEllipse ||
            variableType == BarrelProperty.VolumeFromParabola)
      {
         topOval.set(bounds.left - ChartPaints.scale(10), bounds.top, bounds.left + ChartPaints.scale(10), bounds.bottom);
         canvas.drawArc(topOval, 90, 180, true, selectedFillPaint);
         canvas.drawArc(topOval, 90, 180, true, highlightPaint);

         topOval.set(bounds.right - ChartPaints.scale(10), bounds.top, bounds.right + ChartPaints.scale(10), bounds.bottom);
         canvas.drawArc(topOval, 270, 180, true, selectedFillPaint);
         canvas.drawArc(topOval, 270, 180, true, highlightPaint);

         canvas.drawPath(rightTop, dashedHighlightPaint);
         canvas.drawPath(leftBottom, dashedHighlightPaint);

         topOval.set(bounds.left, bounds.bottom - density * 20, bounds.right, bounds.bottom + density * 20);
         bottomOval.set(bounds.left, bounds.top - density * 20, bounds.right, bounds.top + density * 20);
         canvas.drawOval(topOval, selectedFillPaint);
         canvas.drawOval(bottomOval, selectedFillPaint);
         canvas.drawPath(trapPath, selectedFillPaint);
         canvas.drawOval(topOval, highlightPaint);
         canvas.drawOval(bottomOval, highlightPaint);
         canvas.drawPath(topPath, hatchPaint);

         topOval.set(bounds.left - density * 10, bounds.top - density * 20 + (bounds.bottom - bounds.top) / 2, bounds.right + density * 10, bounds.top + density * 20 + (bounds.bottom - bounds.top) / 2);
         canvas.drawOval(topOval, hatchPaint);
      }

      // Line along the bottom end face, drawn in every state.
      Path bottomDimensionPath = new Path();
      bottomDimensionPath.moveTo(bounds.left, bounds.bottom);
      bottomDimensionPath.lineTo(bounds.right, bounds.bottom);
      canvas.drawPath(bottomDimensionPath, hatchPaint);
      topOval.set(bounds.right - markerSize, bounds.bottom - markerSize, bounds.right + markerSize, bounds.bottom + markerSize);
      topOval.set(bounds.left + offsetX - markerSize, bounds.top - markerSize, bounds.left + offsetX + markerSize, bounds.top + markerSize);

      // Height line from bottom to top at bounds.left + offsetX, which is the horizontal centre
      // once onSizeChanged has run.
      Path heightPath = new Path();
      heightPath.moveTo(bounds.left + offsetX, bounds.bottom);
      heightPath.lineTo(bounds.left + offsetX, bounds.top);
      canvas.drawPath(heightPath, hatchPaint);
      topOval.set(bounds.left + offsetX - markerSize / 2, bounds.bottom - markerSize / 2,
            bounds.left + offsetX + markerSize / 2, bounds.bottom + markerSize / 2);

      // Runs from the left end of the bottom face to its centre (right minus half the width),
      // giving the small radius r. When r is focused, ticks 5 px above and below mark both ends.
      Path diagPath = new Path();
      diagPath.moveTo(bounds.left, bounds.bottom);
      diagPath.lineTo(bounds.right - rectWidth / 2, bounds.bottom);
      if (variableType == BarrelProperty.RadiusSmall)
      {
         canvas.drawPath(diagPath, highlightPaint);
         canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
         canvas.drawLine(bounds.right - rectWidth / 2, bounds.bottom - 5,
               bounds.right - rectWidth / 2, bounds.bottom + 5, highlightPaint);
      }
      else if (variableType == BarrelProperty.RadiusLarge)
      {
         // R runs from 10 dp left of the body, the edge of the middle cross-section, to the centre
         // point, so it is half of the D line below.
         Path dPath = new Path();
         dPath.moveTo(bounds.left - 10 * density, bounds.centerY());
         dPath.lineTo(bounds.centerX(), bounds.centerY());
         canvas.drawPath(dPath, dimensionPaint);
         canvas.drawTextOnPath("R", dPath, 0, -5, textPaint);
      }
      else if (variableType == BarrelProperty.DiameterLarge)
      {
         // D spans the middle cross-section from 10 dp outside the left edge to 10 dp outside the
         // right edge.
         Path dPath = new Path();
         dPath.moveTo(bounds.left - 10 * density, bounds.centerY());
         dPath.lineTo(bounds.right + 10 * density, bounds.centerY());
         canvas.drawPath(dPath, dimensionPaint);
         canvas.drawTextOnPath("D", dPath, 15, -5, textPaint);
      }

      // The path is rebuilt because the radius branch may already have stroked it. The r label
      // goes along it, 5 dp above, for every property except DiameterSmall, whose d label takes
      // that line instead.
      diagPath.reset();
      diagPath.moveTo(bounds.left, bounds.bottom);
      diagPath.lineTo(bounds.right - rectWidth / 2, bounds.bottom);
      if (variableType != BarrelProperty.DiameterSmall)
         canvas.drawTextOnPath("r", diagPath, 0, -5 * density, textPaint);

      diagPath.reset();
      diagPath.moveTo(bounds.left, bounds.bottom);
      diagPath.lineTo(bounds.left, bounds.top);
      // For a focused height: a dimension line along the centre, 10 px horizontal ticks at top and
      // bottom, and the h label beside it.
      if (variableType == BarrelProperty.Height)
      {
         canvas.drawPath(heightPath, dimensionPaint);

         canvas.drawLine(bounds.left + offsetX - 5, bounds.top, bounds.left + offsetX + 5, bounds.top, highlightPaint);
         canvas.drawLine(bounds.left + offsetX - 5, bounds.bottom, bounds.left + offsetX + 5, bounds.bottom, highlightPaint);
         canvas.drawTextOnPath("h", heightPath, 0, -5 * density, textPaint);
      }

      if (variableType == BarrelProperty.DiameterSmall)
      {
         // A new full-width bottom path for the small diameter d, with vertical end ticks.
         diagPath = new Path();
         diagPath.moveTo(bounds.left, bounds.bottom);
         diagPath.lineTo(bounds.right, bounds.bottom);
         canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
         canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
         canvas.drawPath(diagPath, dimensionPaint);

         canvas.drawTextOnPath("d", diagPath, 0, -5 * density, textPaint);
      }

      diagPath.reset();
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw (canvas);
      drawCylinder(canvas);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);

      viewWidth = getWidth();
      viewHeight = getHeight();
      int siz = Math.min(viewWidth, viewHeight);
      int sz = (int)(25 * density);

      markerSize = 30 * density;

      int off = ChartPaints.scale(5);
      markerOffset = 30 * density;

      bounds.set((viewWidth - siz) / 2 + sz - off, (viewHeight - siz) / 2 + sz,
            (viewWidth - siz) / 2 + siz - sz + off, (viewHeight - siz) / 2 + siz - sz);
      topOval.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2,
            bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);

      // Cached for drawCylinder. offsetX becomes half the width, which places the h line at the
      // centre.
      rectWidth = bounds.right - bounds.left;
      offsetX = rectWidth / 2;
      rectHeight = bounds.bottom - bounds.top;
      diagonalAngle = (float)MathUtils.inverseTrig(TrigKind.Tg, rectHeight / rectWidth);
   }

   @Override
   public void setFocusVariableType(int focusVariableType)
   {
      // Maps an ordinal onto BarrelProperty.values(), so an index outside that range throws
      // ArrayIndexOutOfBoundsException. invalidate() schedules onDraw so the new highlight
      // appears.
      variableType = BarrelProperty.values()[focusVariableType];
      invalidate ();
   }
}
