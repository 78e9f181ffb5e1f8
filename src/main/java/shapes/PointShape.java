/*
 * Builds a point as a square region around a center, with anchor, size and an optional anchor
 * point that setters can change later. Every point is put on layer 2 when it is created.
 */
package shapes;

import android.graphics.Path;
import android.graphics.PointF;

import app.formula.ChartPaints;

public final class PointShape extends Shape {

  private PointF center;
  /**
   * These defaults apply until setAnchor or setSize are called.
   */
  private PointAnchor anchor = PointAnchor.First;
  private PointSize size = PointSize.Normal;
  /**
   * Stays null for points made with createPoint.
   */
  private PointF anchorPoint;

  @Override
  public ShapeKind getShapeKind() {
    return ShapeKind.Point;
  }

  @Override
  public Path getPath() {
    return path;
  }

  public static PointShape createPoint(int id, String formula, PointF center) {
    return createPointWithAnchor(id, formula, center, null);
  }

  public static PointShape createPointWithAnchor(int id, String formula, PointF center,
      PointF anchor) {
    PointShape point = new PointShape();
    point.center = center;
    point.id = id;
    point.label = formula;
    point.anchorPoint = anchor;
    // Layer 2 puts points above segments made by createSegment, which use layer 1, and above the
    // default layer 0.
    point.setLayer(2);
    point.buildPath();
    return point;
  }

  private void buildPath() {
    path = new Path();
    int lineWidth = ChartPaints.scale(10);
    // The square reaches lineWidth on each side. Example: lineWidth 10 at (50,50) gives
    // (40,40)-(60,60).
    path.addRect(center.x - lineWidth, center.y - lineWidth, center.x + lineWidth,
        center.y + lineWidth, Path.Direction.CW);
  }

  public PointF getCenter() {
    return center;
  }

  public PointAnchor getAnchor() {
    return anchor;
  }

  public PointSize getSize() {
    return size;
  }

  public PointF getAnchorPoint() {
    return anchorPoint;
  }

  public void setAnchor(PointAnchor _anchor) {
    anchor = _anchor;
  }

  public void setSize(PointSize _size) {
    size = _size;
  }

  public void setAnchorPoint(PointF point) {
    anchorPoint = point;
  }

  private PointShape() { }
}
