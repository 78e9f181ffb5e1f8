/*
 * Builds a pointer line between two points, pulled in at both ends. The factory copies the pair's
 * points, shortens them with normalize, then builds only linePath; the inherited path is not set
 * here. Pointers have id -1, no label or text, and always report not hittable and not editable.
 */
package shapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

public final class PointerShape extends Shape {
  public static PointerShape createPointer(Pair<PointF, PointF> lineEnds) {
    PointerShape pointer = new PointerShape();

    pointer.id = -1;
    pointer.label = null;
    pointer.text = null;

    // Copies are made because normalize edits the points in place, which leaves the caller's pair
    // unchanged.
    pointer.start = new PointF(lineEnds.first.x, lineEnds.first.y);
    pointer.end = new PointF(lineEnds.second.x, lineEnds.second.y);
    // normalize must run before buildPath so the stroke uses the shortened ends.
    pointer.normalize();
    pointer.buildPath();

    return pointer;
  }

  /**
   * These final overrides ignore any hit or edit rules set on the base class.
   */
  @Override
  public final boolean isHittable() {
    return false;
  }

  @Override
  public final boolean isEditable() {
    return false;
  }

  public ShapeKind getShapeKind() {
    return ShapeKind.Pointer;
  }

  private String text;
  private PointF start;
  private PointF end;
  private Path linePath;

  private PointerShape() { }

  private void buildPath() {
    linePath = new Path();
    linePath.moveTo(start.x, start.y);
    linePath.lineTo(end.x, end.y);
  }

  // Pulls both ends inward by a fixed step measured along the dominant axis
  private void normalize() {
    float _dx = end.x - start.x;
    float _dy = end.y - start.y;
    float delta = Math.max(Math.abs(_dx), Math.abs(_dy));
    // Scaling by the larger axis difference makes the step along that axis equal
    // ChartPaints.scale(10).
    float coef = ChartPaints.scale(10) / delta;
    // Example: from (0,0) to (100,50) with a step of 10, coef is 0.1, so dx is 10 and dy is 5. The
    // start moves to (10,5) and the end moves to (90,45).
    float dx = coef * _dx;
    float dy = coef * _dy;
    float startX = start.x;
    startX += dx;
    start.x = startX;
    float startY = start.y;
    startY += dy;
    start.y = startY;
    float endX = end.x;
    // move the second point in opposite direction point
    endX += dx * -1.0F;
    end.x = endX;
    float endY = end.y;
    endY += dy * -1.0F;
    end.y = endY;
  }

  public PointF getEnd() {
    return end;
  }

  public Path getLinePath() {
    return linePath;
  }

  public PointF getStart() {
    return start;
  }
}
