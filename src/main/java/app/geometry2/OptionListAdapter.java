/*
 * Binds a list of Item objects to RecyclerView rows of three kinds, keyed by view type: 1 for
 * headers, 3 for ads and 2 for every other item. Types 1 and 3 both inflate the header row layout
 * into a HeaderViewHolder. Type 2 inflates the option row into an OptionViewHolder given the
 * inherited listener. The numbers in getItemViewType and onCreateViewHolder must therefore stay in
 * step.
 */
package app.geometry2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import search.Item;
import search.ItemKind;

import ads.AdHelper;

import main.common.mathlab.R;

import base.BaseAdapter;

import java.util.List;

public class OptionListAdapter extends BaseAdapter {

    /**
     * Held by reference and read at each call, so the count and bindings reflect the owner's
     * current list.
     */
    private List items;

    public OptionListAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(((Item)items.get(position)).getKind() == ItemKind.Header)
            return 1;
        else if(((Item)items.get(position)).getKind() == ItemKind.Ad)
            return 3;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = (Item) items.get(position);
        // Ad rows get a HeaderViewHolder from onCreateViewHolder, so they are left unbound here.
        if (item.getKind() == ItemKind.Header) {
            HeaderViewHolder holder2 = (HeaderViewHolder) holder;
            // The level value serves as a color int for both the text and the swatch.
            holder2.getNameView().setTextColor(item.getLevel());
            holder2.getNameView().setText(item.getLabel());
            holder2.getColorView().setBackgroundColor(item.getLevel());
        } else if (holder instanceof OptionViewHolder) {
            OptionViewHolder holder2 = (OptionViewHolder) holder;
            holder2.getNameView().setText(item.getLabel());
            holder2.getDescriptionView().setText(item.getSubtitle());
            // Only a null subtitle hides the description; an empty string keeps it visible.
            holder2.getDescriptionView().setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
            holder2.getColorView().setBackgroundColor(item.getLevel());
            holder2.getNewLabelView().setVisibility(item.hasBadge() ? View.VISIBLE : View.GONE);
            if (item.hasBadge())
                holder2.getNewLabelView().setText(item.getBadgeText());
            // The sort order is used as a drawable resource id; with -1 no image is set, so a
            // recycled holder keeps its previous image.
            if (item.getSortOrder() != -1)
                holder2.getImageView().setImageResource(item.getSortOrder());

            holder2.getIndicatorImageView().setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            if (item.isSelected()) {
                // Selected rows show one of two indicator drawables, depending on whether ads are
                // shown.
                if (AdHelper.getShowAds())
                    holder2.getIndicatorImageView().setImageResource(R.drawable.adwatch_new);
                else
                    holder2.getIndicatorImageView().setImageResource(R.drawable.premium);
            }
            // Example: with five items, position 4 hides the separator as the last row; position 2
            // hides it if item 3 is a header and shows it otherwise.
            boolean isSeparatorVisible = items.size() - 1 != position;
            if (isSeparatorVisible)
                isSeparatorVisible = ((Item) items.get(position + 1)).getKind() != ItemKind.Header;
            holder2.getSeparatorView().setVisibility(isSeparatorVisible ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.geometry_header_list_row, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(row);
            return holder;
        }else if (viewType == 3) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.geometry_header_list_row, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(row);
            return holder;
        }else {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.coordinate_system_list_row, parent, false);
            OptionViewHolder holder = new OptionViewHolder(row, listener);
            return holder;
        }
    }

}
