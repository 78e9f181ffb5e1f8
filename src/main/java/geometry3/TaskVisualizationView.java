/*
 * Vertical LinearLayout that wraps one ShapeView and presents it as an ExerciseSettings
 * visualization. Task, solution and selected-variable calls are forwarded to the wrapped view,
 * which also receives this layout's height and minimum height. Focus changes from onDataChanged
 * can arrive while the view is hidden; they are stored in pendingFocusVariable and applied in
 * onVisibilityChanged, with -1 meaning nothing is pending. getUniqueId returns the show type given
 * at construction.
 */
package geometry3;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.formula.CalcSheetBase;

import sum.ExerciseSettings;
import sum.IndexProvider;
import sum.VisualizationClickListener;

public class TaskVisualizationView extends LinearLayout implements ExerciseSettings {
  CalcSheetBase task;
  private final ShapeView content;
  /**
   * -1 means no stored focus request; any other value is a variable index waiting for the view to
   * become visible.
   */
  int pendingFocusVariable = -1;
  int showType;

  public TaskVisualizationView(Context context, ShapeView content, int showType) {
    super(context);
    // ViewGroups skip their own drawing by default; clearing this flag lets this layout draw.
    setWillNotDraw(false);
    setOrientation(LinearLayout.VERTICAL);
    setLayoutParams(
      new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    this.showType = showType;
    content.setTask(task);
    this.content = content;
    content.setShowType(this.showType);
    addView((View) content);
  }

  // while hidden, the focus request is kept until the view becomes visible
  @Override
  public void onDataChanged(IndexProvider indexProvider) {
    // Example: index 3 arriving while the view is hidden is stored and applied on the next change
    // to VISIBLE. While the view is visible it is applied at once, and any stored value is
    // discarded.
    if (getVisibility() == View.VISIBLE) {
      getContent().setFocusVariableType(indexProvider.getIndex());
      pendingFocusVariable = -1;
    } else {
      pendingFocusVariable = indexProvider.getIndex();
    }
  }

  @Override
  public void onTaskChanged(CalcSheetBase sheet) {}

  @Override
  public Boolean getCachedState() {
    return false;
  }

  @Override
  public boolean isVisualizationActive() {
    return false;
  }

  public ShapeView getContent() {
    return content;
  }

  @Override
  public int getUniqueId() {
    return showType;
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The wrapped view's minimum height follows this layout's new height, so it fills at least the
    // space it is given.
    super.onSizeChanged(w, h, oldw, oldh);
    ((View)content).setMinimumHeight(h);
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (visibility == VISIBLE) {
      if(pendingFocusVariable != -1) {
        // Applies and clears the request stored by onDataChanged while the view was hidden.
        getContent().setFocusVariableType(pendingFocusVariable);
        pendingFocusVariable = -1;
      }
    }
  }

  /**
   * Keeps the wrapped view's minimum height equal to this layout's.
   */
  @Override
  public void setMinimumHeight(int minHeight) {
    super.setMinimumHeight(minHeight);
    ((View)content).setMinimumHeight(minHeight);
  }

  @Override
  public void setOnVisualizationClickListener(VisualizationClickListener l) {}

  @Override
  public void setPresentationVariableChangeListener(VariableTypeListener listener) {
    // A null listener is ignored, which leaves any listener already set on the content in place.
    if (listener != null) {
      getContent().setPresentationVariableTypeChangeListener(listener);
    }
  }

  @Override
  public void setSelectedVariable(int var) {
    getContent().setFocusVariableType(var);
  }

  @Override
  public void setShowSolution(boolean show) {
    getContent().setShowSolution(show);
  }

  @Override
  public void setTask(CalcSheetBase task) {
    // Stored here as well as passed on, so the field and the content refer to the same task.
    this.task = task;
    getContent().setTask(this.task);
  }
}
