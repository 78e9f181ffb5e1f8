/*
 * RecyclerView adapter that lists a formula's parameters, one row per StyledLabel, pairing a
 * coloured symbol with its label.
 */
package app.solution2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import main.common.mathlab.R;

import text.format.StyledLabel;

import base.BaseAdapter;

public class ParameterListAdapter extends BaseAdapter {

    private List items;

    public ParameterListAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Assumes every holder comes from onCreateViewHolder and every item is a StyledLabel; any
        // other type throws ClassCastException.
        ParameterViewHolder viewHolder = (ParameterViewHolder)holder;

        StyledLabel item = (StyledLabel)items.get(position);

        viewHolder.getSymbol().setText(item.getText());
        // The style value is used directly as the symbol's text colour.
        viewHolder.getSymbol().setTextColor(item.getStyle());
        // The label gets a dash prefix, so a label of radius shows as " - radius".
        viewHolder.getDescription().setText( " - " + item.getLabel());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for layout params but attachToRoot false, because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.formula_detail_parameter_list_row, parent, false);         // init the item view's

        final ParameterViewHolder viewHolder = new ParameterViewHolder(v, listener);

        return viewHolder;
    }
}
