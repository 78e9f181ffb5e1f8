/*
 * Draws a parallelogram C-D-F-E with its two diagonals, the altitude from C, one tinted triangle
 * and letter labels and angle wedges chosen by the problem type and by which quantities the hint
 * marks as present. The constructor reads the problem type and the presence flags from the Hint
 * once. onSizeChanged then lays out the vertices, angles and label paths from the view size, and
 * onDraw paints only from those stored fields, so a size change must come before the first draw.
 * The top edge C-D and bottom edge E-F are horizontal, and the bottom edge is shifted left by
 * sideOffset, which makes the slanted sides triangleLeg long and puts them at angle alpha to the
 * base. setFocusVariableType stores the chosen property and requests a redraw.
 */
package triangle.view;

import app.diagram.DiagramView;
import app.diagram.GeometryUtils;
import app.formula.ChartPaints;
import app.math.units.Hint;
import app.triangle2.ProblemType;
import app.triangle2.QuadrilateralProperty2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import math.FractionExpression;
import math.Formulas;
import math.MathUtils;
import math.TrigFunction;

/** Диаграмма параллелограмма с выделенным треугольником */
public class TriangleDiagramView extends DiagramView {
  /**
   * Pixels per dp. Field initializers run after the DiagramView constructor, so getContext() is
   * already available here. Every offset written as n*density below is n dp.
   */
  protected final float density = getContext().getResources().getDisplayMetrics().density;

  /**
   * Chosen once from the hint id. It selects the tinted triangle in onSizeChanged and the label
   * placement in drawDiagram.
   */
  private final ProblemType diagramType;

  /**
   * Set in onSizeChanged. diagramOffset starts as the inherited size, may be multiplied by five,
   * and is then enlarged. It is the margin inside the square of side diagramSize centred in the
   * view.
   */
  private int viewHeight, viewWidth, diagramSize, diagramOffset;
  private int strokeWidth = 6;
  protected Rect bounds;
  protected RectF boundsF;

  /**
   * Horizontal shift of the bottom edge E-F to the left of the top edge C-D. It is also the
   * distance from E to the foot of the altitude from C, where the right-angle mark is drawn.
   */
  private int sideOffset = ChartPaints.scale(40);
  /**
   * Point reached from D by the vector (-offsetX, +offsetY). The triangle C, D, intersect and the
   * segments ending there use it.
   */
  private float intersectX, intersectY;
  /**
   * C and D are the top-left and top-right corners, E and F the bottom-left and bottom-right. All
   * four are rewritten on each size change.
   */
  private Point vertexC = new Point();
  private Point vertexD = new Point();
  private Point vertexE = new Point();
  private Point vertexF = new Point();
  private int triangleHeight;
  /**
   * Interior angle at E, in degrees as the arc drawing uses it. The angle at F is 180 minus it.
   */
  private double alphaAngle;
  /**
   * Results of Formulas.applyFunction on whole-number inputs. offsetX and offsetY form the vector
   * added to D for the intersect point, and to F for the lower outside point.
   */
  private double diagonalLength, offsetX, offsetY;
  /**
   * Radii of the small right-angle marks (10 dp) and of the angle wedges (30 dp).
   */
  private int markRadius, greekRadius;

  /**
   * Paths rebuilt in onSizeChanged. The text drawn along a path follows its direction, so check
   * each path's moveTo and lineTo for the points it actually joins.
   */
  private Path outlinePath, segmentEC, segmentCD, offsetSegmentEC, segmentEFoot;
  private Path segmentCO, segmentFD, segmentODLabel, segmentFO, segmentWF;
  /**
   * Triangle tinted for the current problem type. It stays empty for a type that no block in
   * onSizeChanged matches.
   */
  private Path fillPath;
  private Path rightAnglePathE, rightAnglePathF, labelPathFBottom, labelPathDiagonal, heightPathD;
  private Path segmentEW, segmentCW, segmentFBottom, arcLabelPathCF, arcLabelPathED;
  /**
   * gammaAngle is the angle at the diagonals' crossing between the halves toward E and toward C.
   * gammaOffsetAngle is the tilt of the half toward E from straight down, and the gamma wedge
   * starts from it.
   */
  private double gammaAngle, gammaOffsetAngle;
  /**
   * Midpoint of diagonal E-D, which is where the diagonals cross.
   */
  private Point gammaVertex;

  private QuadrilateralProperty2 focusVariable;

  /**
   * Presence flags from the hint. Each one enables one label or angle wedge in drawDiagram.
   */
  boolean hasSideA, hasSideB, hasHeightA, hasHeightB;
  boolean hasDiagonal1, hasDiagonal2, hasAlpha, hasBeta;
  private final boolean hasGamma;

  public TriangleDiagramView(Context context, Hint hint)
  {
    super(context, hint);
    // hint.getId() is used as an index into ProblemType.values(), so an id outside that range
    // throws ArrayIndexOutOfBoundsException.
    diagramType = ProblemType.values()[hint.getId()];
    // Each flag asks the hint whether it matches the ordinal of one QuadrilateralProperty2 value,
    // so the enum order has to agree with the hint's numbering.
    hasSideA = hint.matches(QuadrilateralProperty2.SideA.ordinal());
    hasSideB = hint.matches(QuadrilateralProperty2.SideB.ordinal());
    hasHeightA = hint.matches(QuadrilateralProperty2.HeightA.ordinal());
    hasHeightB = hint.matches(QuadrilateralProperty2.HeightB.ordinal());
    hasDiagonal1 = hint.matches(QuadrilateralProperty2.Diagonal1.ordinal());
    hasDiagonal2 = hint.matches(QuadrilateralProperty2.Diagonal2.ordinal());
    hasAlpha = hint.matches(QuadrilateralProperty2.Alpha.ordinal());
    hasBeta = hint.matches(QuadrilateralProperty2.Beta.ordinal());
    hasGamma = hint.matches(QuadrilateralProperty2.Gamma.ordinal());
    bounds = new Rect();
    boundsF = new RectF();
  }

  /**
   * Paints in layers: right-angle marks, outline and tint, diagonals and altitude, labels and
   * wedges, then the outline and tint again. Every field it reads is set in onSizeChanged.
   */
  private void drawDiagram(Canvas canvas) {
    // A quarter arc from straight up to the right, centred on the foot of the altitude from C,
    // marks the right angle there. The dot sits a third of the radius up and to the right, inside
    // the arc.
    boundsF.set(vertexE.x + sideOffset - markRadius, vertexE.y - markRadius,
      vertexE.x + sideOffset + markRadius, vertexE.y + markRadius);
    canvas.drawArc(boundsF, 270, 90, true, textPaint);
    canvas.drawPoint(vertexE.x + sideOffset + markRadius / 3, vertexE.y - markRadius / 3, textPaint);
    canvas.drawPath(outlinePath, textPaint);
    canvas.drawPath(fillPath, edgePaint);
    canvas.drawPath(fillPath, fillPaint);
    // The same right-angle mark at the intersect point, turned by alpha plus two degrees. With
    // alpha 80 it spans 188 to 278 degrees.
    boundsF.set(intersectX - markRadius, intersectY - markRadius, intersectX + markRadius, intersectY + markRadius);
    canvas.drawArc(boundsF, (float) (270 - alphaAngle - 2), 90, true, textPaint);
    canvas.drawPoint(intersectX - markRadius / 3, intersectY - markRadius / 2, textPaint);
    // Draws the diagonals E-D and C-F, then the altitude from C down to the base and the segment
    // from C to the intersect point.
    canvas.drawLine(vertexE.x, vertexE.y, vertexD.x, vertexD.y, textPaint);
    canvas.drawLine(vertexC.x, vertexC.y, vertexF.x, vertexF.y, textPaint);
    canvas.drawLine(vertexC.x, vertexC.y, vertexE.x + sideOffset, vertexE.y, textPaint);
    canvas.drawLine(vertexC.x, vertexC.y, intersectX, intersectY, textPaint);
    // Only the first matching branch draws the b label, and the last branch covers every other
    // type. A negative vertical offset puts text above the path and a positive one below it.
    if (hasSideB && (diagramType == ProblemType.ParallelogramRightTriangleHeightAAndSideBOutside || diagramType == ProblemType.ParallelogramTriangleDiagonal1AndSides))
      canvas.drawTextOnPath("b", segmentCD, 0, 0*density-5*density, markerPaint);
    else if (hasSideB && diagramType == ProblemType.ParallelogramRightTriangleHeightBAndDiagonal1)
      canvas.drawTextOnPath("b+x", segmentFD, 0, 0*density+10*density, markerPaint);
    else if (hasSideB && diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAOutside)
      canvas.drawTextOnPath("x", segmentFBottom, 0, 0*density+10*density, markerPaint);
    else if (hasSideB && diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAAndAlpha)
      canvas.drawTextOnPath("x", segmentODLabel, 0, 0*density+10*density, markerPaint);
    else if (hasSideB && diagramType == ProblemType.ParallelogramRightTriangleHeightBAndDiagonal2)
      canvas.drawTextOnPath("b-x", segmentFO, 0, 0*density+12*density, markerPaint);
    else if (hasSideB) canvas.drawTextOnPath("b", segmentEC, 0, 0*density-5*density, markerPaint);
    // Same first-match chain for side a. rightAnglePathF runs from E to the altitude foot,
    // heightPathD from F along the base to the point under D, and offsetSegmentEC along the top
    // edge.
    if (hasSideA && diagramType == ProblemType.ParallelogramRightTriangleHeightAAndSideBAndAlpha)
      canvas.drawTextOnPath("a-x", rightAnglePathF, 0, 0*density-5*density, markerPaint);
    else if (hasSideA && diagramType == ProblemType.ParallelogramRightTriangleHeightAAndSideBOutside)
      canvas.drawTextOnPath("x", heightPathD, 0, 0*density-5*density, markerPaint);
    else if (hasSideA && diagramType == ProblemType.ParallelogramRightTriangleHeightAAndDiagonal1)
      canvas.drawTextOnPath("a+x", rightAnglePathE, 15*density, 0*density-5*density, markerPaint);
    else if (hasSideA && diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAOutside)
      canvas.drawTextOnPath("a", rightAnglePathE, 15*density, 0*density-2*density, markerPaint);
    else if (hasSideA && diagramType == ProblemType.ParallelogramRightTriangleHeightAAndDiagonal2)
      canvas.drawTextOnPath("x", rightAnglePathE, 15*density, 0*density-5*density, markerPaint);
    else if (hasSideA && diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAAndAlpha)
      canvas.drawTextOnPath("a", offsetSegmentEC, 0, 0*density-2*density, markerPaint);
    else if (hasSideA) canvas.drawTextOnPath("a", rightAnglePathE, 0, 0*density-5*density, markerPaint);
    // arcLabelPathCF is the vertical from the base line up to D, which is the height drawn outside
    // for these two types. Otherwise h goes on the altitude from C, running up from its foot.
    if (hasHeightA && (diagramType == ProblemType.ParallelogramRightTriangleHeightAAndSideBOutside || diagramType == ProblemType.ParallelogramRightTriangleHeightAAndDiagonal1))
      canvas.drawTextOnPath("h", arcLabelPathCF, 0, 0*density-5*density, markerPaint);
    else if (hasHeightA) canvas.drawTextOnPath("h", arcLabelPathED, 0, 0*density-5*density, markerPaint);
    // For the two diagonal types the label is a stacked fraction d₁ over 2. Three strings on the
    // same half-diagonal, with growing vertical offsets, place the name, a bar and the 2 one below
    // another.
    if (hasDiagonal1 && diagramType == ProblemType.ParallelogramTriangleDiagonalsAndSideB) {
      canvas.drawTextOnPath("d\u2081", segmentEW, 0, 0*density+11*density, markerPaint);
      canvas.drawTextOnPath("_", segmentEW, 0, 0*density+13*density, markerPaint);
      canvas.drawTextOnPath("2", segmentEW, 0, 0*density+24*density, markerPaint);
    } else if (hasDiagonal1 && diagramType == ProblemType.ParallelogramTriangleDiagonalsAndSideA) {
      canvas.drawTextOnPath("d\u2081", segmentEW, 0*density+10*density, 0*density-18*density, markerPaint);
      canvas.drawTextOnPath("_", segmentEW, 0*density+10*density, 0*density-15*density, markerPaint);
      canvas.drawTextOnPath("2", segmentEW, 0*density+10*density, 0*density-4*density, markerPaint);
    } else if (hasDiagonal1) canvas.drawTextOnPath("d\u2081", segmentCO, ChartPaints.scale(-30), 0*density-6*density, markerPaint);
    // Same stacked d₂ over 2 on a half of C-F: from C to the crossing for side B, and from the
    // crossing to F for side A. Any other type puts it on labelPathFBottom, the half from C to the
    // midpoint of C-F.
    if (hasDiagonal2 && diagramType == ProblemType.ParallelogramTriangleDiagonalsAndSideB) {
      canvas.drawTextOnPath("d\u2082", segmentCW, 0*density+5*density, 0*density-19*density, markerPaint);
      canvas.drawTextOnPath("_", segmentCW, 0*density+5*density, 0*density-15*density, markerPaint);
      canvas.drawTextOnPath("2", segmentCW, 0*density+5*density, 0*density-4*density, markerPaint);
    } else if (hasDiagonal2 && diagramType == ProblemType.ParallelogramTriangleDiagonalsAndSideA) {
      canvas.drawTextOnPath("d\u2082", segmentWF, 0, 0*density-19*density, markerPaint);
      canvas.drawTextOnPath("_", segmentWF, 0, 0*density-15*density, markerPaint);
      canvas.drawTextOnPath("2", segmentWF, 0, 0*density-4*density, markerPaint);
    } else if (hasDiagonal2) canvas.drawTextOnPath("d\u2082", labelPathFBottom, 0, 0*density-6*density, markerPaint);
    // segmentEFoot runs from E to F shifted by the offset vector, which is the lower outside point
    // these two types tint.
    if (hasHeightB && (diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAOutside || diagramType == ProblemType.ParallelogramRightTriangleHeightBAndDiagonal1))
      canvas.drawTextOnPath("h\u2082", segmentEFoot, 0, 0*density-6*density, markerPaint);
    else if (hasHeightB) canvas.drawTextOnPath("h\u2082", labelPathDiagonal, 0, 0*density-6*density, markerPaint);
    // For this type alpha is shown at D. The wedge starts at 180 minus alpha, the direction from D
    // toward F, and sweeps back to 180, the direction toward C. In a parallelogram the angle at D
    // equals the angle at E.
    if (hasAlpha && diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAAndAlpha) {
      boundsF.set(vertexD.x - greekRadius, vertexD.y - greekRadius, vertexD.x + greekRadius, vertexD.y + greekRadius);
      canvas.drawArc(boundsF, 180 - (float) alphaAngle, (float) alphaAngle, true, markerPaint);
      canvas.drawText("\u03b1", vertexD.x - greekRadius / 2, vertexD.y + greekRadius / 3, labelPaint);
    } else if (hasAlpha) {
      // Android arcs run clockwise from the positive x axis with y pointing down. So 360 - alpha
      // is the direction from E up toward C, and a sweep of alpha ends on the base toward F. With
      // alpha 80 the wedge covers 280 to 360 degrees.
      boundsF.set(vertexE.x - greekRadius, vertexE.y - greekRadius, vertexE.x + greekRadius, vertexE.y + greekRadius);
      canvas.drawArc(boundsF, 360 - (float) alphaAngle, (float) alphaAngle, true, markerPaint);
      canvas.drawText("\u03b1", vertexE.x + greekRadius / 2, vertexE.y - greekRadius / 3, labelPaint);
    }
    // The angle at F, 180 - alpha, runs from the direction toward E (180) clockwise to the
    // direction toward D. This type adds a wider wedge at C labelled β - 90, which equals 90 - α;
    // the wedge is drawn three degrees short of that.
    if (hasBeta && diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAAndAlpha) {
      boundsF.set(vertexF.x - greekRadius, vertexF.y - greekRadius, vertexF.x + greekRadius, vertexF.y + greekRadius);
      canvas.drawArc(boundsF, 180, 180 - (float) alphaAngle, true, hintPaint);
      canvas.drawText("\u03b2", vertexF.x - greekRadius / 2, vertexF.y - greekRadius / 3, labelPaint);
      boundsF.set(vertexC.x - 3 * greekRadius / 2, vertexC.y - 3 * greekRadius / 2, vertexC.x + 3 * greekRadius / 2, vertexC.y + 3 * greekRadius / 2);
      canvas.drawArc(boundsF, 0, 90 - (float) alphaAngle - 3, true, markerPaint);
      canvas.drawText("\u03b2 - 90", vertexC.x - greekRadius, vertexC.y + greekRadius / 3, labelPaint);
    } else if (hasBeta && diagramType == ProblemType.ParallelogramRightTriangleHeightAAndSideBAndAlpha) {
      boundsF.set(vertexF.x - greekRadius, vertexF.y - greekRadius, vertexF.x + greekRadius, vertexF.y + greekRadius);
      canvas.drawArc(boundsF, 180, 180 - (float) alphaAngle, true, hintPaint);
      canvas.drawText("\u03b2", vertexF.x - greekRadius / 2, vertexF.y - greekRadius / 3, labelPaint);
      boundsF.set(vertexC.x - 3 * greekRadius / 2, vertexC.y - 3 * greekRadius / 2, vertexC.x + 3 * greekRadius / 2, vertexC.y + 3 * greekRadius / 2);
      canvas.drawArc(boundsF, 90, 90 - (float) alphaAngle, true, markerPaint);
      canvas.drawText("\u03b2 - 90", vertexC.x - greekRadius, vertexC.y + greekRadius / 2, labelPaint);
    } else if (hasBeta) {
      boundsF.set(vertexF.x - greekRadius, vertexF.y - greekRadius, vertexF.x + greekRadius, vertexF.y + greekRadius);
      canvas.drawArc(boundsF, 180, 180 - (float) alphaAngle, true, markerPaint);
      canvas.drawText("\u03b2", vertexF.x - greekRadius / 2, vertexF.y - greekRadius / 3, labelPaint);
    }
    // Wedge at the diagonals' crossing. For side-A problems it sweeps the supplement 180 - γ and
    // is labelled that way. The label's y uses integer division: with greekRadius 60, 60 / 3 * 2 =
    // 40 below the centre.
    if (hasGamma && diagramType == ProblemType.ParallelogramTriangleDiagonalsAndSideA) {
      boundsF.set(gammaVertex.x - greekRadius, gammaVertex.y - greekRadius, gammaVertex.x + greekRadius, gammaVertex.y + greekRadius);
      canvas.drawArc(boundsF, (float) (180 - gammaAngle - gammaOffsetAngle), 180 - (float) gammaAngle, true, markerPaint);
      canvas.drawText("180-\u03b3", gammaVertex.x - 3 * density, gammaVertex.y + greekRadius / 3 * 2, labelPaint);
    } else if (hasGamma) {
      boundsF.set(gammaVertex.x - greekRadius, gammaVertex.y - greekRadius, gammaVertex.x + greekRadius, gammaVertex.y + greekRadius);
      canvas.drawArc(boundsF, (float) (90f + gammaOffsetAngle), (float) gammaAngle, true, markerPaint);
      canvas.drawText("\u03b3", gammaVertex.x - greekRadius / 2, gammaVertex.y, labelPaint);
    }
    // Drawn again last so the outline and tint lie over the wedges and labels painted before them.
    // The edgePaint stroke is not repeated.
    canvas.drawPath(outlinePath, textPaint);
    canvas.drawPath(fillPath, fillPaint);
  }

  /**
   * Lets DiagramView paint first, then draws the diagram on top.
   */
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawDiagram(canvas);
  }

  /**
   * Rebuilds all geometry for the new size. drawDiagram reads only what is stored here.
   */
  @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
    viewWidth = getWidth();
    viewHeight = getHeight();
    diagramSize = Math.min(viewWidth, viewHeight);
    // size is the inherited field and serves as the starting margin.
    diagramOffset = size;
    markRadius = (int) (10 * density);
    greekRadius = (int) (30 * density);
    // These two types tint a triangle that reaches below and left of F. A five times wider margin
    // shrinks the parallelogram to leave room for it.
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAOutside || diagramType == ProblemType.ParallelogramRightTriangleHeightBAndDiagonal1) {
      diagramOffset *= 5;
    }
    // The centring terms cancel, leaving diagramSize - 2 * diagramOffset; for example, 600 and 50
    // give 500. This is the length of the slanted sides E-C and F-D.
    int triangleLeg = (viewWidth - diagramSize) / 2 + diagramSize - diagramOffset - ((viewWidth - diagramSize) / 2 + diagramOffset);
    int triangleBase = ChartPaints.scale(40);
    // Vertical height from the leg and its horizontal run sideOffset, so the leg must be at least
    // sideOffset for a real root. With leg 500 and sideOffset 80, sqrt(250000 - 6400) ≈ 493.6,
    // stored as 493.
    double legHeight = Math.sqrt(triangleLeg * triangleLeg - sideOffset * sideOffset);
    triangleHeight = (int) legHeight;
    // Angle of the slanted side to the base: in that example asin(493.6 / 500) ≈ 80.8 degrees.
    alphaAngle = MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, legHeight / triangleLeg);
    // The angle is cut to a whole number first, here 80. offsetY and offsetX below use 90 minus
    // it, here 10, together with diagonalLength cut to a whole number.
    diagonalLength = Formulas.applyFunction(
      new FractionExpression(triangleLeg), new FractionExpression((long) alphaAngle), TrigFunction.TrigKind.Cos
    ).getValue();
    offsetY = Formulas.applyFunction(
      new FractionExpression((long) diagonalLength), new FractionExpression(90L - (long) alphaAngle), TrigFunction.TrigKind.Cos
    ).getValue();
    offsetX = Formulas.applyFunction(
      new FractionExpression((long) diagonalLength), new FractionExpression(90L - (long) alphaAngle), TrigFunction.TrigKind.Sin
    ).getValue();
    // Grows the margin by half of leg minus height so the drawing stays vertically centred: top +
    // margin + h/2 equals top + diagramSize/2. With 500 and 493 the margin goes from 50 to 53.
    // triangleLeg is not recomputed; only the vertices use the new margin.
    diagramOffset += (triangleLeg - triangleHeight) / 2;
    // C and D share the top y, and their x distance is diagramSize - 2*margin + triangleBase. E
    // and F sit triangleHeight lower and exactly sideOffset further left than C and D, which makes
    // E-C and F-D parallel and triangleLeg long.
    vertexC.set((viewWidth - diagramSize) / 2 + diagramOffset + sideOffset / 2 - triangleBase / 2, (viewHeight - diagramSize) / 2 + diagramOffset);
    vertexD.set((viewWidth - diagramSize) / 2 + diagramSize - diagramOffset + sideOffset / 2 + triangleBase / 2, (viewHeight - diagramSize) / 2 + diagramOffset);
    vertexF.set((viewWidth - diagramSize) / 2 + diagramSize - diagramOffset - sideOffset + sideOffset / 2 + triangleBase / 2, (viewHeight - diagramSize) / 2 + diagramOffset + triangleHeight);
    vertexE.set((viewWidth - diagramSize) / 2 + diagramOffset - sideOffset + sideOffset / 2 - triangleBase / 2, (viewHeight - diagramSize) / 2 + diagramOffset + triangleHeight);
    // The offset vector applied to D. The same vector applied to F gives the lower point used by
    // segmentFBottom, segmentFD, segmentEFoot and two fills.
    intersectX = (float) (vertexD.x - offsetX);
    intersectY = (float) (vertexD.y + offsetY);
    // Closed outline C, D, F, E.
    outlinePath = new Path();
    outlinePath.moveTo(vertexC.x, vertexC.y);
    outlinePath.lineTo(vertexD.x, vertexD.y);
    outlinePath.lineTo(vertexF.x, vertexF.y);
    outlinePath.lineTo(vertexE.x, vertexE.y);
    outlinePath.close();
    // Each label path runs from its moveTo point to its lineTo point, and text follows that
    // direction. For instance, segmentCD goes from F to D, and rightAnglePathE runs along the base
    // from E to F.
    segmentEC = new Path();
    segmentEC.moveTo(vertexE.x, vertexE.y);
    segmentEC.lineTo(vertexC.x, vertexC.y);
    segmentCD = new Path();
    segmentCD.moveTo(vertexF.x, vertexF.y);
    segmentCD.lineTo(vertexD.x, vertexD.y);
    segmentFBottom = new Path();
    segmentFBottom.moveTo((float) (vertexF.x - offsetX), (float) (vertexF.y + offsetY));
    segmentFBottom.lineTo(vertexF.x, vertexF.y);
    segmentFD = new Path();
    segmentFD.moveTo((float) (vertexF.x - offsetX), (float) (vertexF.y + offsetY));
    segmentFD.lineTo(vertexD.x, vertexD.y);
    rightAnglePathE = new Path();
    rightAnglePathE.moveTo(vertexE.x, vertexE.y);
    rightAnglePathE.lineTo(vertexF.x, vertexF.y);
    rightAnglePathF = new Path();
    rightAnglePathF.moveTo(vertexE.x, vertexE.y);
    // E.y equals F.y, so this path ends at the foot of the altitude from C.
    rightAnglePathF.lineTo(vertexC.x, vertexF.y);
    heightPathD = new Path();
    // From F along the base line to the point under D.
    heightPathD.moveTo(vertexF.x, vertexE.y);
    heightPathD.lineTo(vertexD.x, vertexF.y);
    offsetSegmentEC = new Path();
    offsetSegmentEC.moveTo(vertexC.x, vertexC.y);
    offsetSegmentEC.lineTo(vertexD.x, vertexD.y);
    arcLabelPathED = new Path();
    arcLabelPathED.moveTo(vertexE.x + sideOffset, vertexE.y);
    arcLabelPathED.lineTo(vertexC.x, vertexC.y);
    arcLabelPathCF = new Path();
    // Vertical from the base line up to D.
    arcLabelPathCF.moveTo(vertexD.x, vertexE.y);
    arcLabelPathCF.lineTo(vertexD.x, vertexC.y);
    segmentCO = new Path();
    // Starts at the midpoint of E-D, computed here with integer halving.
    segmentCO.moveTo(vertexE.x + (vertexD.x - vertexE.x) / 2, vertexE.y - triangleHeight / 2);
    segmentCO.lineTo(vertexD.x, vertexD.y);
    labelPathFBottom = new Path();
    labelPathFBottom.moveTo(vertexC.x, vertexC.y);
    labelPathFBottom.lineTo(vertexC.x + (vertexF.x - vertexC.x) / 2, vertexC.y + triangleHeight / 2);
    labelPathDiagonal = new Path();
    labelPathDiagonal.moveTo(vertexC.x, vertexC.y);
    labelPathDiagonal.lineTo(intersectX, intersectY);
    segmentODLabel = new Path();
    segmentODLabel.moveTo(intersectX, intersectY);
    segmentODLabel.lineTo(vertexD.x, vertexD.y);
    segmentFO = new Path();
    segmentFO.moveTo(vertexF.x, vertexF.y);
    segmentFO.lineTo(intersectX, intersectY);
    segmentEFoot = new Path();
    segmentEFoot.moveTo(vertexE.x, vertexE.y);
    segmentEFoot.lineTo((float) (vertexF.x - offsetX), (float) (vertexF.y + offsetY));
    fillPath = new Path();
    // Half-diagonals. Together with the leg E-C they are the three sides of the triangle E,
    // crossing, C.
    float diagonal1Length = GeometryUtils.distance(new PointF(vertexE.x, vertexE.y), new PointF(vertexD.x, vertexD.y)) / 2;
    float diagonal2Length = GeometryUtils.distance(new PointF(vertexC.x, vertexC.y), new PointF(vertexF.x, vertexF.y)) / 2;
    gammaVertex = new Point();
    gammaVertex = GeometryUtils.midpoint(new Point(vertexE.x, vertexE.y), new Point(vertexD.x, vertexD.y));
    // Law of cosines in that triangle: cos γ = (p² + q² - leg²) / (2pq), with p and q the
    // half-diagonals. So γ is the angle at the crossing, opposite side E-C.
    gammaAngle = MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, ((diagonal2Length * diagonal2Length + diagonal1Length * diagonal1Length - triangleLeg * triangleLeg) / (2 * diagonal1Length * diagonal2Length)));
    // The crossing lies h/2 above E, so the cosine of this angle is (h/2) over the half-diagonal.
    // That gives the tilt of the half toward E from vertical.
    gammaOffsetAngle = MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, (triangleHeight / 2f / diagonal1Length));
    segmentEW = new Path();
    segmentEW.moveTo(vertexE.x, vertexE.y);
    segmentEW.lineTo(gammaVertex.x, gammaVertex.y);
    segmentCW = new Path();
    segmentCW.moveTo(vertexC.x, vertexC.y);
    segmentCW.lineTo(gammaVertex.x, gammaVertex.y);
    segmentWF = new Path();
    segmentWF.moveTo(gammaVertex.x, gammaVertex.y);
    segmentWF.lineTo(vertexF.x, vertexF.y);
    // Each block tests a different type, so at most one adds the tinted triangle. (C.x, E.y) is
    // the foot of the altitude from C, and (D.x, E.y) is the point under D on the base line.
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightAAndSideBAndAlpha) {
      fillPath.moveTo(vertexE.x, vertexE.y);
      fillPath.lineTo(vertexC.x, vertexC.y);
      fillPath.lineTo(vertexC.x, vertexE.y);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightAAndSideBOutside) {
      fillPath.moveTo(vertexF.x, vertexE.y);
      fillPath.lineTo(vertexD.x, vertexC.y);
      fillPath.lineTo(vertexD.x, vertexE.y);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightAAndDiagonal1) {
      fillPath.moveTo(vertexE.x, vertexE.y);
      fillPath.lineTo(vertexD.x, vertexC.y);
      fillPath.lineTo(vertexD.x, vertexE.y);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramTriangleDiagonal1AndSides) {
      fillPath.moveTo(vertexE.x, vertexE.y);
      fillPath.lineTo(vertexD.x, vertexD.y);
      fillPath.lineTo(vertexF.x, vertexF.y);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramTriangleDiagonal2AndSides) {
      fillPath.moveTo(vertexE.x, vertexE.y);
      fillPath.lineTo(vertexC.x, vertexC.y);
      fillPath.lineTo(vertexF.x, vertexF.y);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAAndAlpha) {
      fillPath.moveTo(vertexC.x, vertexC.y);
      fillPath.lineTo(vertexD.x, vertexD.y);
      fillPath.lineTo(intersectX, intersectY);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightBAndSideAOutside) {
      fillPath.moveTo(vertexE.x, vertexE.y);
      fillPath.lineTo(vertexF.x, vertexF.y);
      fillPath.lineTo((float) (vertexF.x - offsetX), (float) (vertexF.y + offsetY));
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightBAndDiagonal1) {
      fillPath.moveTo(vertexE.x, vertexE.y);
      fillPath.lineTo(vertexD.x, vertexD.y);
      fillPath.lineTo((float) (vertexF.x - offsetX), (float) (vertexF.y + offsetY));
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightBAndDiagonal2) {
      fillPath.moveTo(vertexC.x, vertexC.y);
      fillPath.lineTo(intersectX, intersectY);
      fillPath.lineTo(vertexF.x, vertexF.y);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramRightTriangleHeightAAndDiagonal2) {
      fillPath.moveTo(vertexC.x, vertexC.y);
      fillPath.lineTo(vertexF.x, vertexF.y);
      fillPath.lineTo(vertexC.x, vertexE.y);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramTriangleDiagonalsAndSideB) {
      fillPath.moveTo(vertexE.x, vertexE.y);
      fillPath.lineTo(vertexC.x, vertexC.y);
      fillPath.lineTo(gammaVertex.x, gammaVertex.y);
      fillPath.close();
    }
    if (diagramType == ProblemType.ParallelogramTriangleDiagonalsAndSideA) {
      fillPath.moveTo(vertexE.x, vertexE.y);
      fillPath.lineTo(gammaVertex.x, gammaVertex.y);
      fillPath.lineTo(vertexF.x, vertexF.y);
      fillPath.close();
    }
  }

  /**
   * Maps the index to a QuadrilateralProperty2 value, which throws for an index outside the enum.
   * invalidate() then schedules onDraw.
   */
  @Override public void setFocusVariableType(int focusVariableType) {
    this.focusVariable = QuadrilateralProperty2.values()[focusVariableType];
    invalidate();
  }
}
