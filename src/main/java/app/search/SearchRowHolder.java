/*
 * Caches the views of one search result row. They are found once by id when the holder is built,
 * so SearchResultAdapter can fill them on each bind without looking them up again. The constructor
 * stores most views through their setters and assigns the application label and tags directly. The
 * getters return the cached references.
 */
package app.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class SearchRowHolder extends BaseViewHolder {


    private TextView nameText;
    private TextView newLabelText;
    private ImageView indicatorImage;
    private TextView indicatorText;
    private View optionColorView;
    private TextView appLabel;
    private TextView tagsText;

    /**
     * The row view and listener are passed on to BaseViewHolder first.
     */
    public SearchRowHolder(View itemView, ViewHolderListener listener) {
        super(itemView, listener);

        // These ids come from search_list_row, the layout the adapter inflates for each row.
        setNameText((TextView) itemView.findViewById(R.id.name));
        setNewLabelText((TextView) itemView.findViewById(R.id.new_label));
        setOptionColorView(itemView.findViewById(R.id.option_color));

        setIndicatorText((TextView) itemView.findViewById(R.id.indicator_text));
        setIndicatorImage((ImageView) itemView
                .findViewById(R.id.indicator_image));

        appLabel = (TextView) itemView.findViewById(R.id.application_label);
        tagsText = (TextView) itemView.findViewById(R.id.tags);



    }

    /**
     * Backed by the application_label view; the adapter writes the item name here.
     */
    public TextView getApplicationLabel() {
        return appLabel;
    }

    /**
     * On each bind, its background color is set from the item's level.
     */
    public View getOptionColorView() {
        return optionColorView;
    }

    public ImageView getIndicatorImage() {
        return indicatorImage;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getNewLabelText() {
        return newLabelText;
    }

    public TextView getTagsText() {
        return tagsText;
    }

    public void setOptionColorView(View optionColorView) {
        this.optionColorView = optionColorView;
    }

    public void setIndicatorImage(ImageView indicatorImage) {
        this.indicatorImage = indicatorImage;
    }

    public void setIndicatorText(TextView indicatorText) {
        this.indicatorText = indicatorText;
    }

    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }

    public void setNewLabelText(TextView newLabelText) {
        this.newLabelText = newLabelText;
    }
}
