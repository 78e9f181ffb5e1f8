/*
 * Holds the name text and colour strip of a header row, looked up once when the row view is
 * created so binding does not search the view tree again.
 */
package app.geometry;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import main.common.mathlab.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private View colorView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        this.setNameView((TextView) itemView.findViewById(R.id.name));
        this.setColorView(itemView.findViewById(R.id.option_color));
    }

    public View getColorView() {
        return colorView;
    }

    public void setColorView(View view) {
        colorView = view;
    }

    public TextView getNameView() {
        return nameView;
    }

    private void setNameView(TextView view) {
        nameView = view;
    }
}
