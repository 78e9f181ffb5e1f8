/*
 * Feeds a RecyclerView from a list of search items and splits them into two row kinds. The item
 * whose id equals the ordinal of Category.Sale gets a promotion row, and every other item gets a
 * regular option row. getItemViewType picks the kind, onCreateViewHolder inflates the matching
 * layout into a SaleViewHolder or OptionViewHolder, and onBindViewHolder fills it.
 * onBindViewHolder repeats the same id test, so each position is bound with the holder type its
 * view type chose. The click listener handed to each holder is the one inherited from BaseAdapter.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseAdapter;

import app.formula.DarkMode;

import java.util.List;

import main.common.mathlab.R;

import i18n.Messages;

import app.promo.AppConfig;
import app.promo.PromoType;

import search.Item;

import app.settings.Category;

public class DashboardAdapter extends BaseAdapter {
    /**
     * Raw list whose elements are cast to Item at each use, so any other element type fails with
     * ClassCastException when its row is typed or bound.
     */
    private List items;

    public DashboardAdapter(List items) {
        this.items = items;
    }

    private String newLabel = Messages.get("NOWOŚĆ!");


    // view type 1: promotion row, 2: regular option row
    @Override
    public int getItemViewType(int position) {
        Item item = (Item) items.get(position);
        // Example: if Sale is the third enum constant (ordinal 2), an item with id 2 yields view
        // type 1.
        if (item.getId() == Category.Sale.ordinal()) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        // Any view type other than 2 falls through to the promotion layout.
        if (viewType == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dashboard_list_row, viewGroup, false);
            return new OptionViewHolder(view, listener);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dashboard_promotion_list_row, viewGroup, false);
            return new SaleViewHolder(view, listener);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Same test as getItemViewType, so the cast below matches the holder created for this
        // position.
        if (((Item) items.get(position)).getId() == Category.Sale.ordinal()) {
            SaleViewHolder saleViewHolder = (SaleViewHolder) viewHolder;
            // The sale row is filled with text, colour and dates only while the current promotion
            // is a sale. Otherwise only the indicator image is changed, and the other views keep
            // what the layout holds.
            if (AppConfig.currentPromo == PromoType.Sale) {
                saleViewHolder.getIndicatorImage().setImageResource(R.drawable.cash);
                saleViewHolder.getNewLabel().setVisibility(View.VISIBLE);
                saleViewHolder.getNewLabel().setText(((Item)items.get(position)).getBadgeText());
                saleViewHolder.getName().setText(((Item)items.get(position)).getLabel() + "!!!");
                // getLevel is used as a colour int, both here and for the indicator text of option
                // rows.
                saleViewHolder.getOptionColor().setBackgroundColor(((Item)items.get(position)).getLevel());
                saleViewHolder.getDescription().setText(((Item)items.get(position)).getSubtitle());
                saleViewHolder.getDates().setText(AppConfig.getRangeLabel());

                // Picks the button background that matches the dark or light theme.
                if (DarkMode.isEnabled()) {
                    saleViewHolder.getWatchPremiumLayout().setBackgroundResource(R.drawable.rounded_button_dark);
                } else {
                    saleViewHolder.getWatchPremiumLayout().setBackgroundResource(R.drawable.rounded_button);
                }
            } else {
                saleViewHolder.getIndicatorImage().setImageResource(R.drawable.watch_ad);
            }

        } else {
            OptionViewHolder optionViewHolder = (OptionViewHolder) viewHolder;
            // Option rows show the one-letter indicator text instead of the image.
            optionViewHolder.getIndicatorImage().setVisibility(View.GONE);
            optionViewHolder.getName().setText(((Item)items.get(position)).getLabel());
            optionViewHolder.getDescription().setText(((Item)items.get(position)).getSubtitle());
            optionViewHolder.getOptionColor().setBackgroundColor(((Item)items.get(position)).getLevel());
            // Visibility is set both ways on every bind because a recycled holder may still show
            // another item's badge.
            optionViewHolder.getNewLabel().setVisibility(((Item)items.get(position)).hasBadge() ? View.VISIBLE : View.GONE);
            optionViewHolder.getNewLabel().setText(((Item)items.get(position)).getBadgeText());
            // Shows the first character of the label; an empty label makes substring throw
            // StringIndexOutOfBoundsException.
            optionViewHolder.getIndicatorText().setText(((Item)items.get(position)).getLabel().substring(0, 1));
            optionViewHolder.getIndicatorText().setTextColor(((Item)items.get(position)).getLevel());
        }

    }
}
