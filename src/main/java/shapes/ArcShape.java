/*
 * Builds an arc around a center from a start angle and sweep in degrees, using two radii shared by
 * every arc. The factory stores the inputs, computes both square bounds, then builds the inner arc
 * into arcPath and the chord-closed outer arc into the inherited path.
 */
package shapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.formula.ChartPaints;

public final class ArcShape extends Shape {

  private float startAngle;
  private float sweepAngle;
  private Path arcPath;
  private RectF outerBounds;
  private RectF innerBounds;
  private PointF center;

  /**
   * Both radii are static, so arcs differ only in center and angles.
   */
  private static final float outerRadius = ChartPaints.scale(40);
  private static final float innerRadius = ChartPaints.scale(25);

  @Override
  public ShapeKind getShapeKind() {
    return ShapeKind.Arc;
  }

  private ArcShape() { }

  public static ArcShape createArc(int id, String formula, PointF center, float startAngle,
      float sweepAngle) {
    ArcShape arc = new ArcShape();
    // The caller's PointF is kept, not copied.
    arc.center = center;
    arc.id = id;
    arc.label = formula;
    arc.startAngle = startAngle;
    arc.sweepAngle = sweepAngle;
    // The bounds must exist first, because both path builders read outerBounds and innerBounds.
    arc.computeBounds();
    arc.buildInnerArc();
    arc.buildOuterArc();
    return arc;
  }

  private void buildOuterArc() {
    path = new Path();
    path.addArc(outerBounds, startAngle, sweepAngle);
    // Closing joins the arc's ends with a straight chord, so the path encloses a circular segment
    // instead of an open curve.
    path.close();
  }

  private void computeBounds() {
    outerBounds = new RectF(center.x - outerRadius, center.y - outerRadius, center.x + outerRadius,
        center.y + outerRadius);
    innerBounds = new RectF(center.x - innerRadius, center.y - innerRadius, center.x + innerRadius,
        center.y + innerRadius);
  }

  private void buildInnerArc() {
    arcPath = new Path();
    // For a positive start angle the same arc is traced from its far end backwards
    if (startAngle > 0) {
      // Example: start 30 and sweep 60 become addArc(innerBounds, 90, -60), which covers 30 to 90
      // but is drawn from 90 down to 30.
      arcPath.addArc(innerBounds, startAngle + sweepAngle, -sweepAngle);
    } else {
      arcPath.addArc(innerBounds, startAngle, sweepAngle);
    }
  }

  public RectF getOuterBounds() {
    return outerBounds;
  }

  public float getStartAngle() {
    return startAngle;
  }

  public float getSweepAngle() {
    return sweepAngle;
  }

  public Path getArcPath() {
    return arcPath;
  }
}
