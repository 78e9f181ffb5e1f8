/*
 * Shows Row items as selectable parameter options in a RecyclerView, with one position marked as
 * selected. setSelectedPosition refreshes the old and new rows, and onBindViewHolder then shows
 * the separator and bold text only on the row whose position matches.
 */
package app.solution2;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import base.BaseAdapter;
import app.cell.Row;

import main.common.mathlab.R;

public class ParameterOptionAdapter extends BaseAdapter {

	private List items;
	/**
	 * Starts at 0, so the first item is drawn as selected until setSelectedPosition is called; -1
	 * means no selection.
	 */
	private int selectedPosition;

	public ParameterOptionAdapter(List _items) {
		this.items = _items;
	}

	public List getItems() {
		return items;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		// The previous position is refreshed before the field changes, so that row rebinds without
		// the highlight.
		notifyItemChanged(this.selectedPosition);
		this.selectedPosition = selectedPosition;
		if (selectedPosition != -1) {
			notifyItemChanged(selectedPosition);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Row cellValue = (Row) items.get(position);
		ParameterOptionViewHolder cellViewHolder = (ParameterOptionViewHolder) holder;
		// Deletable rows show their styled text; other rows fall back to the hint.
		if (cellValue.isDeletable()) {
			cellViewHolder.getParameterName().setText(cellValue.getStyledText());
		}
		else {
			cellViewHolder.getParameterName().setText(cellValue.getHint());
		}

		if (selectedPosition == position) {
			cellViewHolder.getSelectedSeparator().setVisibility(View.VISIBLE);
		}
		else {
			cellViewHolder.getSelectedSeparator().setVisibility(View.GONE);
		}

		if (selectedPosition == position) {
			cellViewHolder.getParameterName().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		else {
			cellViewHolder.getParameterName().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated with attachToRoot false because RecyclerView adds the row view
		// itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_parameter_option_row, parent, false);
		ParameterOptionViewHolder viewHolder = new ParameterOptionViewHolder(view, this.listener);
		return viewHolder;
	}
}
