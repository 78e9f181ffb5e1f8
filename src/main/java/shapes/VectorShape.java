/*
 * Builds a labeled vector between two points, shortened at both ends. The factory copies the
 * pair's points, pulls them in with normalize, then builds a stroke path and a region path from
 * the shortened ends. The shortening matches PointerShape, and the region logic matches LineShape.
 */
package shapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;
import geometry3.ArrowPath;

public final class VectorShape extends Shape {

  private String text;
  private Path linePath;
  private PointF start;
  private PointF end;

  @Override
  public ShapeKind getShapeKind() {
    return ShapeKind.Vector;
  }

  private VectorShape() { }

  public static VectorShape createVector(int id, String formula, String text,
      Pair<PointF, PointF> lineEnds) {
    VectorShape vector = new VectorShape();

    vector.id = id;
    vector.label = formula;
    vector.text = text;
    // The points are copied so that normalize, which edits them in place, leaves the caller's pair
    // unchanged.
    vector.start = new PointF(lineEnds.first.x, lineEnds.first.y);
    vector.end = new PointF(lineEnds.second.x, lineEnds.second.y);
    // normalize must run first, so both paths use the shortened ends.
    vector.normalize();
    vector.buildPaths();

    return vector;
  }

  private void buildPaths() {
    linePath = new Path();
    linePath.moveTo(start.x, start.y);
    linePath.lineTo(end.x, end.y);
    path = new Path();
    int lineWidth = ChartPaints.scale(10);
    if (start.y == end.y) {
      // Horizontal and vertical vectors get a rectangle reaching lineWidth on each side. Sloped
      // vectors get a band from ArrowPath.createBandPath.
      path.addRect(start.x, start.y - lineWidth, end.x, end.y + lineWidth, Path.Direction.CW);
    } else if (start.x == end.x) {
      path.addRect(start.x - lineWidth, start.y, end.x + lineWidth, end.y, Path.Direction.CW);
    } else {
      path = ArrowPath.createBandPath(start, end);
    }
  }

  // Pulls both ends inward by a fixed step measured along the dominant axis
  private void normalize() {
    float _dx = end.x - start.x;
    float _dy = end.y - start.y;
    float delta = Math.max(Math.abs(_dx), Math.abs(_dy));
    // Dividing by the larger axis difference makes the step along that axis equal
    // ChartPaints.scale(10).
    float coef = ChartPaints.scale(10) / delta;
    // Example: from (0,0) to (40,80) with a step of 10, coef is 0.125, so dx is 5 and dy is 10.
    // The start moves to (5,10) and the end moves to (35,70).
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

  public String getText() {
    return text;
  }
}
