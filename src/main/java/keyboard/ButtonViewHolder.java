/*
 * Caches the label TextView and the main LinearLayout of a regular text key row. KeyboardAdapter
 * writes the key text, background colour, enabled state and visibility through these getters each
 * time the row is bound.
 */
package keyboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class ButtonViewHolder extends BaseViewHolder
{
	private TextView textView;
	private LinearLayout mainLayout;

	public ButtonViewHolder(View view, ViewHolderListener listener)
    {
		super(view, listener);

        setTextView((TextView)view.findViewById(R.id.buttonItem));
        mainLayout = (LinearLayout)view.findViewById(R.id.main_layout);
	}
	
	public TextView getTextView()
    {
		return textView;
	}

    public LinearLayout getMainLayout()
    {
        return mainLayout;
    }

	public void setTextView(TextView textView)
    {
		this.textView = textView;
	}
}
