/*
 * View holder for header rows. It keeps the description and color views found once in the
 * constructor, which FormulasAdapter fills with the header's text and color value.
 */
package formulas;

import android.view.View;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;

import base.ViewHolderListener;

public class HeaderViewHolder extends BaseViewHolder {
  View colorView;
  private TextView descriptionView;

  public HeaderViewHolder(View v, ViewHolderListener viewHolderListener) {
    super(v, viewHolderListener);
    descriptionView = (TextView) v.findViewById(R.id.description);
    colorView = (View) v.findViewById(R.id.option_color);
  }

  public View getColorView() {
    return colorView;
  }

  public TextView getDescriptionView() {
    return descriptionView;
  }

}
