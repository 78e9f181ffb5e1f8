/*
 * Draws a right trapezoid with both diagonals, an altitude and letter labels, and highlights the
 * side, diagonal, angle or region selected by a QuadrilateralProperty. drawDiagram recomputes all
 * geometry from the current view size on every onDraw and overwrites the four Point fields each
 * time. setFocusVariableType chooses the property by ordinal and invalidates, so the next draw
 * applies the highlight. Until it is called the property is null and every element is drawn
 * unhighlighted.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.QuadrilateralProperty;
import math.MathUtils;
import math.TrigFunction.TrigKind;

public class TriangleDiagramView extends BaseShapeView
{
   protected Paint linePaint2 = ChartPaints.createThinPrimaryStrokePaint();
   protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
   protected Paint shadePaint = ChartPaints.createMediumStrokePaint();
   protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
   protected Paint textPaint = ChartPaints.createCenteredTextPaint();
   protected final float density = getContext().getResources().getDisplayMetrics().density;
   private int margin = 6;
   /**
    * One leg in the Pythagoras step with diagramWidth. The bottom edge also overhangs pointRight
    * by 1.5 times this value.
    */
   private int sideOffset = ChartPaints.scale(40);
   /**
    * Vertices set by drawDiagram. pointTop and pointRight end the horizontal top edge b,
    * pointCorner lies straight below pointTop, and pointEnd closes the longer bottom edge a.
    */
   private Point pointTop = new Point(), pointRight = new Point();
   private Point pointCorner = new Point(), pointEnd = new Point();
   protected Rect bounds = new Rect();
   protected RectF arcBounds = new RectF();
   /**
    * Null until setFocusVariableType runs, so no highlight matches before then.
    */
   private QuadrilateralProperty triangleVariable;

   public TriangleDiagramView(Context context, DiagramModel model)
   {
      super (context);
   }

   private void drawDiagram(Canvas canvas)
   {
      // A square of side min(w, h), centred horizontally, bounds the drawing.
      int w = getWidth(), h = getHeight();
      int siz = Math.min(w, h);
      int sz = (int)(30 * density);

      int left = (w - siz) / 2, right = left + siz;
      int diagramWidth = right - size - (left + size);
      int height = ChartPaints.scale(0);
      // Other leg of a right triangle whose hypotenuse is diagramWidth and whose known leg is
      // sideOffset; it becomes the vertical side length xRight. For example, 250 and 40 give
      // √60900 ≈ 246.8, so xRight = 246. If sideOffset exceeds diagramWidth the root is NaN and
      // the int cast yields 0.
      double triangleHeight = Math.sqrt(diagramWidth * diagramWidth - sideOffset * sideOffset);
      int xRight = (int)triangleHeight;
      double sinC = triangleHeight / diagramWidth;
      MathUtils.inverseTrig(TrigKind.Sin, sinC);
      int sz2 = (int)(10 * density);
      // Inset that centres the xRight-wide area: with the numbers above it is size + (250 − 246) /
      // 2 = size + 2. It serves both as the horizontal inset from each side and as the vertical
      // inset below h2.
      int xLeft = size + (diagramWidth - xRight) / 2;
      Paint linePaint = linePaint2;
      int h2 = (h - siz) / 2;
      this.pointTop.set(left + xLeft, h2 + xLeft);
      this.pointRight.set(right - xLeft, h2 + xLeft);
      // pointEnd lies on the bottom edge, 1.5 × sideOffset plus height / 2 to the right of
      // pointRight, so the right side d slopes outward.
      this.pointEnd.set(right - xLeft + sideOffset + sideOffset / 2 + height / 2, h2 + xLeft + xRight);
      this.pointCorner.set(left + xLeft, h2 + xLeft + xRight);

      // Closed outline top → right → end → corner, shared by the fill, the outline and the
      // perimeter/area highlight.
      Path triPath = new Path();
      triPath.moveTo(pointTop.x, pointTop.y);
      triPath.lineTo(pointRight.x, pointRight.y);
      triPath.lineTo(pointEnd.x, pointEnd.y);
      triPath.lineTo(pointCorner.x, pointCorner.y);
      triPath.close();

      if (triangleVariable == QuadrilateralProperty.Area)
         canvas.drawPath(triPath, ChartPaints.createSelectedFillPaint());
      else
         canvas.drawPath(triPath, fillPaint);

      arcBounds.set(pointCorner.x + sideOffset - sz2, pointCorner.y - sz2,
            pointCorner.x + sideOffset + sz2, pointCorner.y + sz2);
      canvas.drawPath(triPath, linePaint);
      canvas.drawLine(pointCorner.x, pointCorner.y, pointRight.x, pointRight.y, linePaint2);
      canvas.drawLine(pointTop.x, pointTop.y, pointEnd.x, pointEnd.y, linePaint2);

      // Angle β at pointEnd: the inverse tangent of the vertical rise over the horizontal overhang
      // pointEnd.x − pointRight.x. It is passed to drawArc as a sweep, which Android reads in
      // degrees.
      double lineH = MathUtils.inverseTrig(TrigKind.Tg, triangleHeight / (pointEnd.x - pointRight.x));
      // Altitude dropped from pointRight to the bottom edge; it cuts off segment y.
      canvas.drawLine(pointRight.x, pointTop.y, pointRight.x, pointCorner.y, linePaint2);

      Path cPath = new Path();
      cPath.moveTo(pointCorner.x, pointCorner.y);
      cPath.lineTo(pointTop.x, pointTop.y);
      // Each label sits 5 dp to one side of its path. b uses +17 dp instead, which puts its text
      // below the top edge, inside the shape.
      canvas.drawTextOnPath("c", cPath, 0, -5 * density, textPaint);

      Path aPath = new Path();
      aPath.moveTo(pointTop.x, pointTop.y);
      aPath.lineTo(pointRight.x, pointTop.y);
      canvas.drawTextOnPath("b", aPath, 0, 17 * density, textPaint);

      Path dPath = new Path();
      dPath.moveTo(pointRight.x, pointTop.y);
      dPath.lineTo(pointEnd.x, pointEnd.y);
      canvas.drawTextOnPath("d", dPath, 0, -5 * density, textPaint);

      Path gPath = new Path();
      gPath.moveTo(pointCorner.x, pointCorner.y);
      gPath.lineTo(pointEnd.x, pointEnd.y);
      canvas.drawTextOnPath("a", gPath, 0, -5 * density, textPaint);

      Path ePath = new Path();
      // Since pointRight.y equals pointCorner.y − xRight, this path starts at the midpoint of
      // diagonal corner→right, so d₁ is set along its upper half. d₂ likewise follows the first
      // half of top→end.
      ePath.moveTo(pointCorner.x + (pointRight.x - pointCorner.x) / 2, pointCorner.y - xRight / 2);
      ePath.lineTo(pointRight.x, pointRight.y);
      canvas.drawTextOnPath("d₁", ePath, 0, -5 * density, textPaint);

      Path fPath = new Path();
      fPath.moveTo(pointTop.x, pointTop.y);
      fPath.lineTo(pointTop.x + (pointEnd.x - pointTop.x) / 2, pointTop.y + xRight / 2);
      canvas.drawTextOnPath("d₂", fPath, 0, -5 * density, textPaint);

      Path bPath = new Path();
      bPath.moveTo(pointRight.x, pointCorner.y);
      bPath.lineTo(pointEnd.x, pointCorner.y);
      // The y label is pulled back 10 dp along the segment between the altitude foot and pointEnd.
      canvas.drawTextOnPath("y", bPath, -10 * density, -5 * density, textPaint);

      arcBounds.set(pointCorner.x - sz, pointCorner.y - sz, pointCorner.x + sz, pointCorner.y + sz);
      // The arc is centred on pointEnd with radius sz. It starts at 180°, pointing back along the
      // bottom edge, and a positive sweep turns it upward toward side d.
      arcBounds.set(pointEnd.x - sz, pointEnd.y - sz, pointEnd.x + sz, pointEnd.y + sz);

      if (triangleVariable == QuadrilateralProperty.Beta)
         canvas.drawArc(arcBounds, 180, (float)lineH, true, highlightPaint);
      else
         canvas.drawArc(arcBounds, 180, (float)lineH, true, linePaint2);
      // The β label sits inside the arc, half of sz left and a third of sz above pointEnd.
      canvas.drawText("β", pointEnd.x - sz / 2, pointEnd.y - sz / 3, labelPaint);

      // Each selected edge is restroked with highlightPaint and gets short end ticks set roughly
      // across it. Horizontal edges get vertical ticks, and steep edges get near-horizontal ones.
      if (triangleVariable == QuadrilateralProperty.Diagonal1)
      {
         canvas.drawLine(pointCorner.x, pointCorner.y, pointRight.x, pointRight.y, highlightPaint);
         canvas.drawLine(pointCorner.x - 4, pointCorner.y - 5, pointCorner.x + 4, pointCorner.y + 5, highlightPaint);
         canvas.drawLine(pointRight.x - 4, pointRight.y - 5, pointRight.x + 4, pointRight.y + 5, highlightPaint);
      }

      if (triangleVariable == QuadrilateralProperty.Diagonal2)
      {
         canvas.drawLine(pointTop.x, pointTop.y, pointEnd.x, pointEnd.y, highlightPaint);
         canvas.drawLine(pointTop.x - 5, pointTop.y + 4, pointTop.x + 5, pointTop.y - 4, highlightPaint);
         canvas.drawLine(pointEnd.x - 5, pointEnd.y + 4, pointEnd.x + 5, pointEnd.y - 4, highlightPaint);
      }

      if (triangleVariable == QuadrilateralProperty.SideA)
      {
         canvas.drawLine(pointCorner.x, pointCorner.y, pointEnd.x, pointEnd.y, highlightPaint);
         canvas.drawLine(pointCorner.x, pointCorner.y - 5, pointCorner.x, pointCorner.y + 5, highlightPaint);
         canvas.drawLine(pointEnd.x, pointEnd.y - 5, pointEnd.x, pointEnd.y + 5, highlightPaint);
      }

      if (triangleVariable == QuadrilateralProperty.SideC)
      {
         canvas.drawLine(pointCorner.x, pointCorner.y, pointTop.x, pointTop.y, highlightPaint);
         canvas.drawLine(pointCorner.x - 5, pointCorner.y - 1, pointCorner.x + 5, pointCorner.y + 1, highlightPaint);
         canvas.drawLine(pointTop.x - 5, pointTop.y - 1, pointTop.x + 5, pointTop.y + 1, highlightPaint);
      }

      if (triangleVariable == QuadrilateralProperty.SideB)
      {
         canvas.drawLine(pointTop.x, pointTop.y, pointRight.x, pointTop.y, highlightPaint);
         canvas.drawLine(pointTop.x, pointTop.y - 5, pointTop.x, pointTop.y + 5, highlightPaint);
         canvas.drawLine(pointRight.x, pointTop.y - 5, pointRight.x, pointTop.y + 5, highlightPaint);
      }

      if (triangleVariable == QuadrilateralProperty.SideD)
      {
         canvas.drawLine(pointRight.x, pointRight.y, pointEnd.x, pointEnd.y, highlightPaint);
         canvas.drawLine(pointRight.x - 5, pointRight.y + 1, pointRight.x + 5, pointRight.y - 1, highlightPaint);
         canvas.drawLine(pointEnd.x - 5, pointEnd.y + 1, pointEnd.x + 5, pointEnd.y - 1, highlightPaint);
      }

      // Perimeter and Area both outline the whole trapezoid; for Area the selection fill was
      // already applied above.
      if (triangleVariable == QuadrilateralProperty.Perimeter ||
            triangleVariable == QuadrilateralProperty.Area)
         canvas.drawPath(triPath, highlightPaint);

      // Segment y is highlighted along the bottom edge, between the altitude foot and pointEnd,
      // with vertical end ticks.
      if (triangleVariable == QuadrilateralProperty.SegmentY)
      {
         canvas.drawPath(bPath, highlightPaint);
         canvas.drawLine(pointRight.x, pointCorner.y - 5, pointRight.x, pointCorner.y + 5, highlightPaint);
         canvas.drawLine(pointEnd.x, pointCorner.y - 5, pointEnd.x, pointCorner.y + 5, highlightPaint);
      }
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw (canvas);

      drawDiagram(canvas);
   }

   @Override
   public void setFocusVariableType(int focusVariableType)
   {
      // Maps an ordinal onto QuadrilateralProperty.values(), so an out-of-range index throws
      // ArrayIndexOutOfBoundsException. invalidate() triggers the redraw that shows the new
      // highlight.
      triangleVariable = QuadrilateralProperty.values()[focusVariableType];
      invalidate ();
   }
}
