/*
 * Looks up the image view and main layout of a special image key row once and exposes the image
 * view, which KeyboardAdapter uses to set or clear the key's icon on each bind.
 */
package keyboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class SpecialImageViewHolder extends BaseViewHolder
{
	private ImageView imageView;
	private LinearLayout mainLayout;

	public SpecialImageViewHolder(View view, ViewHolderListener listener)
    {
		super(view, listener);

		imageView = (ImageView)view.findViewById(R.id.imageView);
        mainLayout = (LinearLayout)view.findViewById(R.id.main_layout);
	}
	
	public ImageView getImageView()
    {
		return imageView;
	}
}
