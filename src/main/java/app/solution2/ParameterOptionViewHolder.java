/*
 * Holds one parameter option row: the name TextView and the separator view that the adapter shows
 * only for the selected position, both found once when the holder is created.
 */
package app.solution2;

import android.view.View;
import android.widget.TextView;

import base.BaseViewHolder;
import base.ViewHolderListener;

import main.common.mathlab.R;

public class ParameterOptionViewHolder extends BaseViewHolder {

	private TextView parameterName;
	private View selectedSeparator;

	public ParameterOptionViewHolder(View v, ViewHolderListener listener) {
		super(v, listener);
		parameterName = (TextView) this.itemView.findViewById(R.id.parameter_name);
		selectedSeparator = this.itemView.findViewById(R.id.selected_separator);
	}

	public TextView getParameterName() {
		return parameterName;
	}

	public View getSelectedSeparator() {
		return selectedSeparator;
	}

}
