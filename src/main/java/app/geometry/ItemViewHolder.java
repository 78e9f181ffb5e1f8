/*
 * Caches the child views of an ordinary geometry row, found by id once in the constructor, and
 * passes the view and listener on to BaseViewHolder. The adapter reads them through the getters on
 * each bind. The setters only store the reference, and findViewById returns null for an id absent
 * from the inflated layout, so that null is stored as is.
 */
package app.geometry;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class ItemViewHolder extends BaseViewHolder {
    private TextView nameView;
    private TextView descriptionView;
    private View colorView;
    private TextView newLabelView;
    private TextView indicatorTextView;
    private ImageView indicatorImageView;
    private ImageView imageView;
    private View separatorView;
    private ImageView indicatorImageWatchAdView;

    /**
     * The lookups run once per holder; RecyclerView reuses the holder for many positions, so
     * binding does not search the view tree.
     */
    public ItemViewHolder(View view, ViewHolderListener listener) {
        super(view, listener);
        this.setNameView((TextView) view.findViewById(R.id.name));
        this.setDescriptionView((TextView) view.findViewById(R.id.description));
        this.setNewLabelView((TextView) view.findViewById(R.id.new_label));
        this.setColorView(view.findViewById(R.id.option_color));
        this.setSeparatorView(view.findViewById(R.id.separator));
        this.setIndicatorTextView((TextView) view.findViewById(R.id.indicator_text));
        this.setIndicatorImageView((ImageView) view.findViewById(R.id.indicator_image));
        this.setImageView((ImageView) view.findViewById(R.id.image));
        this.indicatorImageWatchAdView = (ImageView) view.findViewById(R.id.indicator_image_watch_ad);

    }

    public View getColorView() {
        return colorView;
    }

    public TextView getDescriptionView() {
        return this.descriptionView;
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public ImageView getIndicatorImageView() {
        return this.indicatorImageView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getNewLabelView() {
        return newLabelView;
    }

    public View getSeparatorView() {
        return this.separatorView;
    }

    /**
     * The setters are public, so a view can be replaced after construction; the adapter shown only
     * reads through the getters.
     */
    public void setColorView(View view) {
        this.colorView = view;
    }

    public void setDescriptionView(TextView view) {
        this.descriptionView = view;
    }

    public void setImageView(ImageView view) {
        this.imageView = view;
    }

    public void setIndicatorImageView(ImageView view) {
        this.indicatorImageView = view;
    }

    public void setIndicatorTextView(TextView view) {
        this.indicatorTextView = view;
    }

    public void setNameView(TextView view) {
        this.nameView = view;
    }

    public void setNewLabelView(TextView view) {
        this.newLabelView = view;
    }

    public void setSeparatorView(View view) {
        this.separatorView = view;
    }
}
