/*
 * Row holder that finds the name text and color swatch by id once, at construction, so binding
 * code can reach them through getters without further lookups; only the color view can be replaced
 * from outside.
 */
package app.geometry2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import main.common.mathlab.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private View colorView;

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        setNameView((TextView)itemView.findViewById(R.id.name));
        setColorView(itemView.findViewById(R.id.option_color));
    }

    public View getColorView() {
        return colorView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public void setColorView(View colorView) {
        this.colorView = colorView;
    }

    private void setNameView(TextView nameView) {
        this.nameView = nameView;
    }
}
