/*
 * Builds a text item at a position, with a small square region around it. The formula becomes the
 * text and no label is set. Its id always reads -1, and it always reports not editable.
 */
package shapes;

import android.graphics.Path;
import android.graphics.PointF;

import app.formula.ChartPaints;

public final class TextShape extends Shape {

  private PointF position;
  private String text;

  public boolean isEditable() {
    return false;
  }

  public static TextShape createText(String formula, PointF position) {
    TextShape text = new TextShape();
    text.position = position;
    // The formula string is stored as the display text, not as label.
    text.text = formula;
    text.buildRect();
    return text;
  }

  private void buildRect() {
    path = new Path();
    int lineWidth = ChartPaints.scale(5);
    // The square reaches ChartPaints.scale(5) on each side, half the step used by points.
    path.addRect(position.x - lineWidth, position.y - lineWidth, position.x + lineWidth,
        position.y + lineWidth, Path.Direction.CW);
  }

  public PointF getPosition() {
    return position;
  }

  public String getText() {
    return text;
  }

  @Override
  public ShapeKind getShapeKind() {
    return ShapeKind.Text;
  }

  private TextShape() { }

  @Override
  public int getId() {
    // This ignores the inherited id field, so every text shape reports -1.
    return -1;
  }

  @Override
  public Path getPath() {
    return path;
  }

}
