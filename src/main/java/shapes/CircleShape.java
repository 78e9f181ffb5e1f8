/*
 * Builds a circle whose path is a ring of fixed width around the given radius, with an optional
 * filled flag. The two factories differ only in that flag, and the ring is built right after the
 * fields are set.
 */
package shapes;

import android.graphics.Path;
import android.graphics.PointF;

import app.formula.ChartPaints;

public final class CircleShape extends Shape {

  public static CircleShape createCircle(int id, String formula, PointF center, float radius) {
    // Delegates with fill set to false.
    return createCircleWithFill(id, formula, center, radius, false);
  }

  public static CircleShape createCircleWithFill(int id, String formula, PointF center, float radius, boolean fill) {
    CircleShape circle = new CircleShape();
    circle.center = center;
    circle.id = id;
    circle.label = formula;
    circle.radius = radius;
    circle.filled = fill;
    circle.buildRing();
    return circle;
  }

  private void buildRing() {
    path = new Path();
    int lineWidth = ChartPaints.scale(10);
    // The ring is centered on the radius. Example: if ChartPaints.scale(10) gave 10, a radius of
    // 50 yields circles of 55 and 45.
    path.addCircle(center.x, center.y, radius + lineWidth / 2f, Path.Direction.CW);
    path.addCircle(center.x, center.y, radius - lineWidth / 2f, Path.Direction.CW);
    path.close();
    // With even-odd filling the area inside both circles counts twice and drops out, so only the
    // band between them is filled.
    path.setFillType(Path.FillType.EVEN_ODD);
  }

  private PointF center;
  private float radius;
  private boolean filled;

  public PointF getCenter() {
    return center;
  }

  public float getRadius() {
    return radius;
  }

  public boolean isFilled() {
    return filled;
  }

  @Override
  public ShapeKind getShapeKind() {
    return ShapeKind.Circle;
  }

  private CircleShape() { }

  @Override
  public Path getPath() {
    return path;
  }
}
