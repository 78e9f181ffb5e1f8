/*
 * Row holder for option rows that looks up its views by id once in the constructor and passes the
 * click listener to BaseViewHolder. OptionListAdapter reads the views through the getters to fill
 * in the name, description, badge, color swatch, image, selection indicator and separator.
 */
package app.geometry2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class OptionViewHolder extends BaseViewHolder {

    private View colorView;
    /**
     * Hidden by the adapter when the item's subtitle is null.
     */
    private TextView descriptionView;
    private TextView newLabelView;
    private TextView nameView;
    private TextView indicatorTextView;
    /**
     * Visible only for selected rows; the adapter picks its drawable from the ads setting.
     */
    private ImageView indicatorImageView;
    private ImageView indicatorImageWatchAdView;
    /**
     * Hidden by the adapter on the last row and on any row followed by a header.
     */
    private View separatorView;
    /**
     * Receives the item's sort order as a drawable resource id unless that value is -1.
     */
    private ImageView imageView;


    public OptionViewHolder(@NonNull View itemView, ViewHolderListener handler) {
        super(itemView, handler);

        // findViewById returns null for an id missing from the inflated layout, and the adapter's
        // calls on that getter's result would then throw NullPointerException.
        setNameView((TextView)itemView.findViewById(R.id.name));
        setDescriptionView((TextView)itemView.findViewById(R.id.description));
        setNewLabelView((TextView)itemView.findViewById(R.id.new_label));
        setColorView(itemView.findViewById(R.id.option_color));
        setSeparatorView(itemView.findViewById(R.id.separator));
        setIndicatorTextView(itemView.findViewById(R.id.indicator_text));
        setIndicatorImageView(itemView.findViewById(R.id.indicator_image));
        setImageView(itemView.findViewById(R.id.image));
        indicatorImageWatchAdView = itemView.findViewById(R.id.indicator_image_watch_ad);

    }

    public View getColorView() {
        return colorView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getIndicatorImageView() {
        return indicatorImageView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getNewLabelView() {
        return newLabelView;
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

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setIndicatorImageView(ImageView indicatorImageView) {
        this.indicatorImageView = indicatorImageView;
    }

    public void setIndicatorTextView(TextView indicatorTextView) {
        this.indicatorTextView = indicatorTextView;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }

    public void setNewLabelView(TextView newLabelView) {
        this.newLabelView = newLabelView;
    }

    public void setSeparatorView(View separatorView) {
        this.separatorView = separatorView;
    }
}
