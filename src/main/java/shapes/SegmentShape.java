/*
 * Builds a segment with a drawn line and a wider region path, plus a segment type and a negative
 * margin. Three factories feed it: coordinates, a typed variant, and a plain variant that also
 * sets layer 1. Each one stores the points as given, then builds both paths.
 */
package shapes;

import android.graphics.Path;
import android.graphics.PointF;

import app.formula.ChartPaints;
import geometry3.ArrowPath;

public final class SegmentShape extends Shape {

  private SegmentType segmentType = SegmentType.Segment;
  private Path linePath;
  private PointF start;
  private PointF end;

  private SegmentShape() {
    // Every segment gets a negative margin, unlike the zero default in Shape.
    margin = ChartPaints.scale(-5);
  }

  public static SegmentShape createSegmentFromCoords(int id, String formula, int x1, int y1,
      int x2, int y2, SegmentType segmentType) {
    // The int coordinates become float PointF values, and the typed factory does the rest.
    return createTypedSegment(id, formula, new PointF(x1, y1),
        new PointF(x2, y2), segmentType);
  }

  public static SegmentShape createSegment(int id, String formula, PointF start, PointF end) {
    SegmentShape segment = new SegmentShape();
    segment.start = start;
    segment.end = end;
    segment.id = id;
    segment.label = formula;
    segment.segmentType = SegmentType.Segment;
    // Only this factory sets the layer; typed segments stay on layer 0.
    segment.setLayer(1);
    segment.buildPaths();
    return segment;
  }

  public static SegmentShape createTypedSegment(int id, String formula, PointF start, PointF end,
      SegmentType type) {
    SegmentShape segment = new SegmentShape();
    segment.start = start;
    segment.end = end;
    segment.id = id;
    segment.label = formula;
    segment.segmentType = type;
    segment.buildPaths();
    return segment;
  }

  private void buildPaths() {
    linePath = new Path();
    // The stroke always runs from the smaller x to the larger. When the x values are equal, it
    // runs from start to end.
    if (start.x > end.x) {
      linePath.moveTo(end.x, end.y);
      linePath.lineTo(start.x, start.y);
    } else {
      linePath.moveTo(start.x, start.y);
      linePath.lineTo(end.x, end.y);
    }
    path = new Path();
    int lineWidth = ChartPaints.scale(10);
    // Horizontal and vertical segments get a rectangle reaching lineWidth on each side of the
    // segment. Sloped ones get a band from ArrowPath.createBandPath instead.
    if (start.y == end.y) {
      path.addRect(start.x, start.y - lineWidth, end.x, end.y + lineWidth, Path.Direction.CW);
    } else if (start.x == end.x) {
      path.addRect(start.x - lineWidth, start.y, end.x + lineWidth, end.y, Path.Direction.CW);
    } else {
      path = ArrowPath.createBandPath(start, end);
    }
  }

  @Override
  public ShapeKind getShapeKind() {
    return ShapeKind.Segment;
  }

  public Path getLinePath() {
    return linePath;
  }

  @Override
  public Path getPath() {
    return path;
  }
}
