/*
 * Binds a list of items to the rows of a RecyclerView. onCreateViewHolder inflates
 * reward_message_row, RowHolder looks up its three views once, and onBindViewHolder fills them for
 * each position.
 */
package app.reward;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import main.common.mathlab.R;

import search.Item;

/**
 * Lists the rewarded-ad screen's messages: each row shows the item's label, its subtitle and the
 * image whose resource id the item carries in its sort order (-1 for none).
 */
class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.RowHolder> {
    /**
     * Kept by reference as given, and both the row count and binding read it, so changes to it
     * must be reported to the adapter.
     */
    private final List<Item> items;

    ItemAdapter(List<Item> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_message_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Item item = items.get(position);
        holder.name.setText(item.getLabel());
        holder.description.setText(item.getSubtitle());
        // -1 marks an item without an image, so no resource is set for that row.
        if (item.getSortOrder() != -1) {
            holder.image.setImageResource(item.getSortOrder());
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView description;

        RowHolder(View view) {
            super(view);
            // Looked up once per holder, so binding a recycled row needs no further view searches.
            image = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            description = (TextView) view.findViewById(R.id.description);
        }
    }
}
