/*
 * Binds the geometry list's items to three row kinds: headers, a promotion row for the Sale shape,
 * and ordinary option rows. getItemViewType returns 1, 4 or 2 from each item's kind and id.
 * onCreateViewHolder inflates the matching layout and holder for that code. onBindViewHolder
 * repeats the same checks in the same order to cast the holder and fill it, so the three methods
 * must agree. Colours, badges, icons and the separator rule come from the Item fields and from
 * global promo and ad settings.
 */
package app.geometry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import main.common.mathlab.R;

import app.dashboard.SaleViewHolder;
import app.promo.AppConfig;
import app.promo.PromoType;
import app.triangle2.ShapeType;

import ads.AdHelper;

import search.Item;
import search.ItemKind;

import base.BaseAdapter;

import java.util.List;

public class GeometryListAdapter extends BaseAdapter {
    /**
     * Held by reference, so later changes to the caller's list show here once the adapter is
     * notified.
     */
    private List items;

    public GeometryListAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked first, so a header whose id equals the Sale ordinal still gets the
        // header type.
        if (((Item) items.get(position)).getKind() == ItemKind.Header) {
            return 1;
        } else if (((Item) items.get(position)).getId() == ShapeType.Sale.ordinal()) {
            return 4;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        boolean showSeparator = false;

        Item item = (Item) items.get(index);
        if (item.getKind() == ItemKind.Header) {
            HeaderViewHolder itemHolder = (HeaderViewHolder) holder;
            // getLevel is used as a colour value for both the header text and its colour strip.
            itemHolder.getNameView().setTextColor(item.getLevel());
            itemHolder.getNameView().setText(item.getLabel());
            itemHolder.getColorView().setBackgroundColor(item.getLevel());
        } else if (((Item) items.get(index)).getId() == ShapeType.Sale.ordinal()) {
            SaleViewHolder saleHolder = (SaleViewHolder) holder;

            // During a Sale promo the row gets the cash icon, badge, label with "!!!", colour,
            // subtitle and date range; otherwise only the icon is switched to the watch-ad image
            // and the other views are not touched here.
            if (AppConfig.currentPromo == PromoType.Sale) {
                saleHolder.getIndicatorImage().setImageResource(R.drawable.cash);
                saleHolder.getNewLabel().setVisibility(View.VISIBLE);
                saleHolder.getNewLabel().setText(((Item) items.get(index)).getBadgeText());

                saleHolder.getName().setText(((Item) items.get(index)).getLabel() + "!!!");
                saleHolder.getOptionColor().setBackgroundColor(((Item) items.get(index)).getLevel());
                saleHolder.getDescription().setText(((Item) items.get(index)).getSubtitle());
                saleHolder.getDates().setText(AppConfig.getRangeLabel());
            } else {
                saleHolder.getIndicatorImage().setImageResource(R.drawable.watch_ad);
            }
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.getNameView().setText(item.getLabel());
            itemHolder.getDescriptionView().setText(item.getSubtitle());
            // A null subtitle hides the description entirely rather than leaving an empty line.
            itemHolder.getDescriptionView().setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
            itemHolder.getColorView().setBackgroundColor(item.getLevel());
            itemHolder.getNewLabelView().setVisibility(item.hasBadge() ? View.VISIBLE : View.GONE);
            if (item.hasBadge()) {
                itemHolder.getNewLabelView().setText(item.getBadgeText());
            }
            // getSortOrder is used as a drawable resource id here, with -1 meaning no image is set
            // in this bind.
            if (item.getSortOrder() != -1) {
                itemHolder.getImageView().setImageResource(item.getSortOrder());
            }

            // A selected item shows an indicator: the ad-watch icon when ads are shown, the
            // premium icon otherwise.
            itemHolder.getIndicatorImageView().setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            if (item.isSelected()) {
                if (AdHelper.getShowAds()) {
                    itemHolder.getIndicatorImageView().setImageResource(R.drawable.adwatch_new);
                } else {
                    itemHolder.getIndicatorImageView().setImageResource(R.drawable.premium);
                }
            }

            // no separator after the last row or before a header
            showSeparator = items.size() - 1 != index;
            // For example, with 5 items, index 4 gets no separator, and index 2 gets none if item
            // 3 is a header; the size check above keeps index + 1 in range.
            if (showSeparator) {
                if (((Item) items.get(index + 1)).getKind() != ItemKind.Header) {
                    showSeparator = true;
                } else {
                    showSeparator = false;
                }
            }
            itemHolder.getSeparatorView().setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View listRowView;

        // The codes match getItemViewType: 1 is a header, 4 the Sale promotion row, anything else
        // an ordinary row. Rows inflate against the parent for layout params but are not attached,
        // since RecyclerView attaches them itself.
        if (viewType == 1) {
            listRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.geometry_header_list_row, parent, false);
            holder = new HeaderViewHolder(listRowView);
        } else if (viewType == 4) {
            listRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_promotion_list_row, parent, false);
            // Sale and ordinary holders get the adapter's listener; the header holder takes none.
            holder = new SaleViewHolder(listRowView, this.listener);
        } else {
            listRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.geometry_list_row, parent, false);
            holder = new ItemViewHolder(listRowView, this.listener);
        }

        return holder;
    }
}
