/*
 * Base class for all shapes: an id, a label, a region path, a layer, a line width, a margin, and
 * six optional rule objects. Each boolean query asks its rule when one is set and falls back to a
 * fixed answer when it is null. Subclasses build path in their factories and report their kind.
 */
package shapes;

import android.graphics.Path;
import android.graphics.RectF;

import geometry3.Checker;
import geometry3.Condition;
import geometry3.Filter;
import geometry3.Matcher;
import geometry3.Predicate;
import geometry3.Validator;

public abstract class Shape {

  protected int id;
  /**
   * This field is separate from the local lineWidth variables in the subclass builders, which
   * shadow its name.
   */
  protected int lineWidth = 0;
  protected int margin = 0;
  /**
   * Stays 0 unless setLayer is called, as the point and segment factories do.
   */
  protected int layer = 0;
  protected Path path;
  protected String label;
  protected Filter visibilityRule;
  protected Predicate editRule;
  protected Validator lockRule;
  protected Checker hitRule;
  protected Condition drawRule;
  protected Matcher moveRule;

  public abstract ShapeKind getShapeKind();

  /**
   * With no rule set, a shape counts as visible.
   */
  public boolean isVisible() {
    return visibilityRule != null ? visibilityRule.accept() : true;
  }

  public boolean isEditable() {
    // With no rule set, a shape counts as editable.
    return editRule != null ? editRule.test() : true;
  }

  public Validator getLockRule() {
    return lockRule;
  }

  public Checker getHitRule() {
    return hitRule;
  }

  public Condition getDrawRule() {
    return drawRule;
  }

  public Matcher getMoveRule() {
    return moveRule;
  }

  public Path getPath() {
    return path;
  }

  public int getLayer() {
    return layer;
  }

  public String getLabel() {
    return label;
  }

  public int getId() {
    return id;
  }

  public int getLineWidth() {
    return lineWidth;
  }

  public int getMargin() {
    return margin;
  }

  public boolean isLocked() {
    // With no rule set, a shape counts as locked.
    return lockRule != null ? lockRule.isValid() : true;
  }

  public final boolean intersects(Path p) {
    // The work is done on a copy, so the op leaves this shape's own path unchanged.
    Path _path = new Path(path);
    _path.op(p, Path.Op.INTERSECT);
    RectF rf = new RectF();
    _path.computeBounds(rf, true);
    // Returns true when the two regions overlap in any area.
    return !_path.isEmpty();
  }

  public boolean isHittable() {
    // Unlike the other queries, this one falls back to false, so a shape without a hit rule cannot
    // be hit.
    return hitRule != null ? hitRule.check() : false;
  }

  public void setEditRule(Predicate rule) {
    editRule = rule;
  }

  public void setLockRule(Validator rule) {
    lockRule = rule;
  }

  public void setHitRule(Checker rule) {
    hitRule = rule;
  }

  public void setDrawRule(Condition rule) {
    drawRule = rule;
  }

  public void setMoveRule(Matcher rule) {
    moveRule = rule;
  }

  public void setVisibilityRule(Filter rule) {
    visibilityRule = rule;
  }

  public void setLayer(int _layer) {
    layer = _layer;
  }

  public void setLineWidth(int width) {
    lineWidth = width;
  }

  public void setMargin(int _margin) {
    margin = _margin;
  }

  public boolean isDrawable() {
    // With no rule set, a shape is both drawable and movable.
    return drawRule != null ? drawRule.isMet() : true;
  }

  public boolean isMovable() {
    return moveRule != null ? moveRule.matches() : true;
  }
}
