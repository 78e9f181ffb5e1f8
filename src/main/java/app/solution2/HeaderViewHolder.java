/*
 * Holds a header row's description text and its option_color view, both looked up once in the
 * constructor; the adapter sets the text and the color view's background on each bind.
 */
package app.solution2;

import android.view.View;
import android.widget.TextView;

import base.BaseViewHolder;
import base.ViewHolderListener;

import main.common.mathlab.R;

public class HeaderViewHolder extends BaseViewHolder {

	private TextView description;
	View colorView;

	public HeaderViewHolder(View v, ViewHolderListener listener) {
		super(v, listener);
		description = (TextView) itemView.findViewById(R.id.description);
		colorView = itemView.findViewById(R.id.option_color);
	}

	public View getColorView() {
		return colorView;
	}

	public TextView getDescription() {
		return description;
	}
}
