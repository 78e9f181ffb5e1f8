/*
 * Caches the ImageView and the main LinearLayout of an image key row. KeyboardAdapter sets the
 * icon, alpha, enabled state and background colour through them on each bind.
 */
package keyboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class ImageViewHolder extends BaseViewHolder
{
	private ImageView imageView;
	private LinearLayout mainLayout;

	public ImageViewHolder(View view, ViewHolderListener listener)
    {
		super(view, listener);

		imageView = (ImageView)view.findViewById(R.id.imageView);
        mainLayout = (LinearLayout)view.findViewById(R.id.main_layout);
	}
	
	public ImageView getImageView()
    {
		return imageView;
	}

    public LinearLayout getMainLayout() {
        return mainLayout;
    }
}
