/*
 * Keeps references to the child views of one changelog row, so each is looked up once per inflated
 * row rather than on every bind. The constructor finds each child by id, and code that fills the
 * row reads them back through the getters.
 */
package app.changelog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import main.common.mathlab.R;

/**
 * ViewHolder for a single changelog list row
 */
public class ChangelogViewHolder extends RecyclerView.ViewHolder {

    /**
     * None of the fields is final; a public setter call replaces the reference that later getter
     * calls return.
     */
    private TextView indicatorTextView;
    private TextView nameView, applicationNameView, descriptionView;
    private ImageView indicatorImageView, proImageView;
    private View separatorView;


    public ChangelogViewHolder(View itemView) {
        super(itemView);
        // Each cast requires the view with that id to be the named widget type, or a
        // ClassCastException is thrown here; an id missing from the row's layout leaves the field
        // null.
        setName((TextView) itemView.findViewById(R.id.name));
        setApplicationName((TextView) itemView.findViewById(R.id.application_name));
        setDescription((TextView) itemView.findViewById(R.id.description));
        setProImage((ImageView) itemView.findViewById(R.id.pro_image));
        setIndicatorImage((ImageView) itemView.findViewById(R.id.indicator_image));
        setIndicatorText((TextView) itemView.findViewById(R.id.indicator_text));
        setSeparator(itemView.findViewById(R.id.separator));
    }


    public TextView getApplicationName() {
        return applicationNameView;
    }

    /**
     * Only the application-name and pro-image setters are private, so those two references are set
     * only by the constructor.
     */
    private void setApplicationName(TextView applicationName) {
        this.applicationNameView = applicationName;
    }


    public ImageView getProImage() {
        return proImageView;
    }

    private void setProImage(ImageView proImage) {
        this.proImageView = proImage;
    }


    public TextView getDescription() {
        return descriptionView;
    }

    public void setDescription(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }


    public ImageView getIndicatorImage() {
        return indicatorImageView;
    }

    public void setIndicatorImage(ImageView indicatorImageView) {
        this.indicatorImageView = indicatorImageView;
    }


    public TextView getIndicatorText() {
        return indicatorTextView;
    }

    public void setIndicatorText(TextView indicatorTextView) {
        this.indicatorTextView = indicatorTextView;
    }


    public TextView getName() {
        return nameView;
    }

    public void setName(TextView nameView) {
        this.nameView = nameView;
    }

    public View getSeparator() {
        return separatorView;
    }

    /**
     * The separator is stored as a plain View without a cast, so any view type under that id is
     * accepted.
     */
    public void setSeparator(View separatorView) {
        this.separatorView = separatorView;
    }
}
