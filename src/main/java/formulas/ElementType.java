/*
 * View holder for a non-header row of the formulas list. Its constructor looks up each child view
 * once from the row layout and stores it in a field, so FormulasAdapter can fill the row on every
 * bind without searching the view tree again. The getters hand these views to the adapter, and the
 * setters only store a reference.
 */
package formulas;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;

import base.ViewHolderListener;

public class ElementType extends BaseViewHolder {
  private TextView descriptionView;
  private TextView newLabelView;
  /**
   * This view takes the row's color value as its background in FormulasAdapter.
   */
  private View colorView;
  private ExpressionPresentationView expressionView;
  /**
   * Visible only for draggable rows.
   */
  private View separatorView;

  private TextView emptyView;
  private ImageView detailImageView;
  private LinearLayout logLayout;

  /**
   * The ids must exist in the inflated layout. The adapter calls the description, color,
   * separator, expression, log layout and detail image views without null checks.
   */
  public ElementType(View v, ViewHolderListener viewHolderListener) {
    super(v, viewHolderListener);
    setDescriptionView((TextView) v.findViewById(R.id.description));
    setNewLabelView((TextView) v.findViewById(R.id.new_label));
    setColorView((View) v.findViewById(R.id.option_color));
    setSeparatorView((View) v.findViewById(R.id.separator));
    setExpressionView((ExpressionPresentationView) v.findViewById(R.id.expression));
    emptyView = (TextView) v.findViewById(R.id.empty);
    detailImageView = (ImageView) v.findViewById(R.id.detail_image);
    logLayout = (LinearLayout) v.findViewById(R.id.formula_log_layout);
  }

  public View getColorView() {
    return colorView;
  }

  public TextView getDescriptionView() {
    return descriptionView;
  }

  public ImageView getDetailImageView() {
    return detailImageView;
  }

  public ExpressionPresentationView getExpressionView() {
    return expressionView;
  }

  public LinearLayout getLogLayout() {
    return logLayout;
  }

  public View getSeparatorView() {
    return separatorView;
  }

  public void setColorView(View colorView) {
    this.colorView = colorView;
  }

  public void setDescriptionView(TextView descriptionView) {
    this.descriptionView = descriptionView;
  }

  public void setExpressionView(ExpressionPresentationView expressionView) {
    this.expressionView = expressionView;
  }

  public void setNewLabelView(TextView newLabelView) {
    this.newLabelView = newLabelView;
  }

  public void setSeparatorView(View separatorView) {
    this.separatorView = separatorView;
  }
}
