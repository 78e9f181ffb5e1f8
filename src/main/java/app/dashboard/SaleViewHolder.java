/*
 * Holds the views of the promotion row that DashboardAdapter binds for the sale item. It looks up
 * the same children as the regular row, plus a dates text and a RelativeLayout used as the premium
 * button. All lookups happen once in the constructor, which also hands the view and click listener
 * to BaseViewHolder. The getters give the adapter the children it fills.
 */
package app.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class SaleViewHolder extends BaseViewHolder {
    private TextView dates;
    private TextView description;
    private ImageView indicatorImage;
    private TextView name;
    private View optionColor;
    private TextView newLabel;
    private TextView indicatorText;
    /**
     * The adapter swaps its background between the light and dark rounded-button drawables.
     */
    private RelativeLayout watchPremiumLayout;

    /**
     * The casts assume the promotion layout: watch_premium_layout must be a RelativeLayout and
     * dates a TextView, otherwise construction throws ClassCastException.
     */
    public SaleViewHolder(View paramView, ViewHolderListener paramViewHolderListener) {
        super(paramView, paramViewHolderListener);
        setName((TextView)paramView.findViewById(R.id.name));
        setDescription((TextView)paramView.findViewById(R.id.description));
        setNewLabel((TextView)paramView.findViewById(R.id.new_label));
        setOptionColor(paramView.findViewById(R.id.option_color));
        setIndicatorText((TextView)paramView.findViewById(R.id.indicator_text));
        indicatorImage = ((ImageView) paramView.findViewById(R.id.indicator_image));
        dates = ((TextView)paramView.findViewById(R.id.dates));
        watchPremiumLayout = ((RelativeLayout)paramView.findViewById(R.id.watch_premium_layout));
    }

    public RelativeLayout getWatchPremiumLayout() {
        return watchPremiumLayout;
    }

    public View getOptionColor() {
        return optionColor;
    }

    public TextView getDates() {
        return dates;
    }

    public TextView getDescription() {
        return description;
    }

    public ImageView getIndicatorImage() {
        return indicatorImage;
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
