/*
 * Binds search result items into RecyclerView rows. Each row is inflated from search_list_row,
 * wrapped in a SearchRowHolder, and filled from the Item at that position. The whole list can be
 * replaced, after which every row is redrawn.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.promo.AppConfig;

import app.settings.Category;

import java.util.List;

import main.common.mathlab.R;

import search.Item;

import base.BaseAdapter;

public class SearchResultAdapter extends BaseAdapter {
	
	private List items;

	public SearchResultAdapter(List items) {
		this.items = items;
	}
	
	public void replaceItems(List items){
		// Clears the old list before taking the new reference; notifyDataSetChanged then makes the
		// RecyclerView rebind all rows.
		this.items.clear();
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SearchRowHolder searchRowHolder
		= (SearchRowHolder) holder;
		
		Item item = (Item) items.get(position);
		
		searchRowHolder.getNameText().setText(item.getLabel());
		int appMode = AppConfig.mode;
		Category appCategory = Category.All;
		
		// Rows without matched text hide the tags view. The badge and the indicator follow
		// hasBadge and isSelected in the same way.
		searchRowHolder.getTagsText().setVisibility(item.getMatchedText()==null?View.GONE:View.VISIBLE);
		searchRowHolder.getTagsText().setText(item.getMatchedText());

		searchRowHolder.getApplicationLabel().setText(item.getName());
		
		searchRowHolder.getOptionColorView().setBackgroundColor(item.getLevel());
		
		searchRowHolder.getNewLabelText().setVisibility(item.hasBadge()?View.VISIBLE:View.GONE);
		searchRowHolder.getNewLabelText().setText(item.getBadgeText());
		
		
		searchRowHolder.getIndicatorImage().setVisibility(
				item.isSelected() ? View.VISIBLE : View.GONE);
		
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row itself; the inherited
		// listener is passed on to the holder.
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.search_list_row, parent, false);

		return new SearchRowHolder(itemView, listener);
	}

}
