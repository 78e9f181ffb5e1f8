/*
 * Builds a line from a pair of end points, keeping a thin stroke path and a wider region path.
 * createLine stores the pair's two points as given, anchors at First, and builds both paths.
 * Anchor and style stay mutable through setters.
 */
package shapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;
import geometry3.ArrowPath;

public final class LineShape extends Shape {
  public static LineShape createLine(int id, String formula, String text, Pair<PointF, PointF> borders) {
    LineShape line = new LineShape();
    line.id = id;
    line.label = formula;
    line.text = text;
    line.start = borders.first;
    line.end = borders.second;
    line.anchor = LineAnchor.First;
    line.buildPath();
    return line;
  }

  private String text;
  private PointF start;
  private PointF end;
  private Path linePath;
  private LineAnchor anchor;
  /**
   * New lines start dashed until setLineStyle changes them.
   */
  private LineStyle lineStyle = LineStyle.Dashed;

  @Override
  public ShapeKind getShapeKind() {
    return ShapeKind.Line;
  }

  private LineShape() { }

  private void buildPath() {
    // linePath is the plain stroke from start to end.
    linePath = new Path();
    linePath.moveTo(start.x, start.y);
    linePath.lineTo(end.x, end.y);
    path = new Path();
    int lineWidth = ChartPaints.scale(10);
    // Horizontal and vertical lines get an axis-aligned rectangle reaching lineWidth on each side.
    // Example: with lineWidth 10, ends (0,100) and (200,100) give the rectangle (0,90)-(200,110).
    if (start.y == end.y) {
      path.addRect(start.x, start.y - lineWidth, end.x, end.y + lineWidth, Path.Direction.CW);
    } else if (start.x == end.x) {
      path.addRect(start.x - lineWidth, start.y, end.x + lineWidth, end.y, Path.Direction.CW);
    } else {
      // Any sloped line gets its region from ArrowPath.createBandPath instead of a rectangle.
      path = ArrowPath.createBandPath(start, end);
    }
  }

  public PointF getEnd() {
    return end;
  }

  public LineAnchor getAnchor() {
    return anchor;
  }

  public LineStyle getLineStyle() {
    return lineStyle;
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

  public void setAnchor(LineAnchor _anchor) {
    anchor = _anchor;
  }

  public void setLineStyle(LineStyle _lineStyle) {
    lineStyle = _lineStyle;
  }
}
