/*
 * Holds the child views of one regular dashboard row, so DashboardAdapter can fill them on each
 * bind without repeating the lookups. The constructor passes the row view and click listener to
 * BaseViewHolder and finds each child by id once. The getters expose the children, and the setters
 * replace them.
 */
package app.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class OptionViewHolder extends BaseViewHolder {
    private TextView description;
    /**
     * Assigned only in the constructor; unlike the other children it has no setter.
     */
    private ImageView indicatorImage;
    private TextView name;
    /**
     * Kept as a plain View because the adapter only sets its background colour.
     */
    private View optionColor;
    private TextView newLabel;
    private TextView indicatorText;

    /**
     * Each lookup assumes the row layout contains these ids. A missing id leaves that field null,
     * and a view of the wrong class makes the cast throw ClassCastException.
     */
    public OptionViewHolder(View view, ViewHolderListener listener) {
        super(view, listener);
        setName((TextView)view.findViewById(R.id.name));
        setDescription((TextView)view.findViewById(R.id.description));
        setNewLabel((TextView)view.findViewById(R.id.new_label));
        setOptionColor(view.findViewById(R.id.option_color));
        setIndicatorText((TextView)view.findViewById(R.id.indicator_text));
        indicatorImage = (ImageView) view.findViewById(R.id.indicator_image);
    }

    public View getOptionColor() {
        return optionColor;
    }

    public TextView getDescription() {
        return description;
    }

    public ImageView getIndicatorImage() {
        return indicatorImage;
    }

    public TextView getIndicatorText() {
        return indicatorText;
    }

    public TextView getName() {
        return name;
    }

    public TextView getNewLabel() {
        return newLabel;
    }

    public void setOptionColor(View paramView) {
        optionColor = paramView;
    }

    public void setDescription(TextView paramTextView) {
        description = paramTextView;
    }

    public void setIndicatorText(TextView paramTextView) {
        indicatorText = paramTextView;
    }

    public void setName(TextView paramTextView) {
        name = paramTextView;
    }

    public void setNewLabel(TextView paramTextView) {
        newLabel = paramTextView;
    }
}
