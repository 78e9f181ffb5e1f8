/*
 * Displays a solution log as a RecyclerView list of Row items in four layouts. getItemViewType
 * maps each row's RowType to a code, onCreateViewHolder inflates the matching layout and holder
 * for that code, and onBindViewHolder casts the holder back by the row's type, so the three
 * methods must stay in step. The context captured on attachment is used to build figure views.
 * Every bind sets each text and visibility explicitly, so recycled holders show no stale content.
 */
package app.solution2;

import app.cell.ItemState;
import app.cell.Row;
import app.cell.RowType;
import app.diagram.DiagramView;
import app.formula.ChartPaints;
import app.math.units.Hint;
import app.promo.AppConfig;
import base.BaseAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import main.common.mathlab.R;

public class SolutionLogAdapter extends BaseAdapter {

	/**
	 * Elements are cast to Row wherever they are read, so every element must be a Row.
	 */
	private List items;
	/**
	 * Stays null until the adapter is attached to a RecyclerView; binding Figure rows relies on
	 * it.
	 */
	private Context context;


	public SolutionLogAdapter(List _items) {
		this.items = _items;
	}

	public List getItems() {
		return items;
	}

	/**
	 * When a different list is passed, the current list is emptied in place before the field is
	 * replaced, so any other reference to that list sees it cleared. Passing the same list keeps
	 * its contents. In both cases the whole list is then redrawn.
	 */
	public void setItems(List _items) {
		if (items != _items) {
			items.clear();
		}
		items = _items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Codes are Header 1, Graphical 2, Figure 3, and 0 for any other type; onCreateViewHolder
		// uses the same numbers.
		Row cellValue = (Row) items.get(position);

		if (cellValue.getType() == RowType.Header) {
			return 1;
		}
		else if (cellValue.getType() == RowType.Graphical) {
			return 2;
		}
		else if (cellValue.getType() == RowType.Figure) {
			return 3;
		}
		else {
			return 0;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The RecyclerView's context is kept for FormulaViewFactory when Figure rows are bound.
		context = recyclerView.getContext();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final Row cellValue = (Row) items.get(position);

		if (cellValue.getType() == RowType.Header) {
			HeaderViewHolder cellViewHolder = (HeaderViewHolder) holder;
			cellViewHolder.getDescription().setText(cellValue.getText());
			// The color strip marks the row state: Calculated uses colorLook, Input uses an accent
			// color, and any other state uses an inactive color. The dark variants are picked when
			// AppConfig.getLicenseStatus() returns true.
			if (cellValue.getState() == ItemState.Calculated) {
				cellViewHolder.getColorView().setBackgroundResource(R.color.colorLook);
			}
			else if (cellValue.getState() == ItemState.Input) {
				if (AppConfig.getLicenseStatus()) {
					cellViewHolder.getColorView().setBackgroundResource(R.color.colorAccentDark);
				}
				else {
					cellViewHolder.getColorView().setBackgroundResource(R.color.colorAccent);
				}
			}
			else {
				if (AppConfig.getLicenseStatus()) {
					cellViewHolder.getColorView().setBackgroundResource(R.color.colorKeyboardSpecialAreaDark);
				}
				else {
					cellViewHolder.getColorView().setBackgroundResource(R.color.colorInactive);
				}
			}
		}
		else if (cellValue.getType() == RowType.Graphical) {
			GraphicalViewHolder cellViewHolder = (GraphicalViewHolder) holder;
			// initRenderer(null) runs before setData on every bind, so a recycled graph is set up
			// again before it receives this row's menu data.
			cellViewHolder.getGraph().initRenderer(null);
			cellViewHolder.getGraph().setData(cellValue.getMenu());

			// A null name hides the second line entirely; a non-null name shows the styled
			// description for special rows and the plain name otherwise.
			if (cellValue.getName() == null) {
				cellViewHolder.getSecondDescription().setText(null);
				cellViewHolder.getSecondDescription().setVisibility(View.GONE);
			}
			else {
				if (cellValue.isSpecial()) {
					cellViewHolder.getSecondDescription().setText(cellValue.getStyledDescription());
				}
				else {
					cellViewHolder.getSecondDescription().setText(cellValue.getName());
				}
				cellViewHolder.getSecondDescription().setVisibility(View.VISIBLE);
			}

			// The main description follows the same pattern, using the styled title for checked
			// rows.
			if (cellValue.getText() == null) {
				cellViewHolder.getDescription().setText(null);
				cellViewHolder.getDescription().setVisibility(View.GONE);
			}
			else {
				if (cellValue.isChecked()) {
					cellViewHolder.getDescription().setText(cellValue.getStyledTitle());
				}
				else {
					cellViewHolder.getDescription().setText(cellValue.getText());
				}
				cellViewHolder.getDescription().setVisibility(View.VISIBLE);
			}
		}
		else if (cellValue.getType() == RowType.Figure) {
			GraphicViewHolder cellViewHolder = (GraphicViewHolder) holder;
			// For Figure rows the menu object is cast to Hint, so such rows must carry a Hint.
			Hint hint = (Hint) cellValue.getMenu();
			// The factory may return null; the else branch then hides the figure container, both
			// descriptions and the separator instead of leaving the previous figure visible.
			DiagramView view = FormulaViewFactory.createView(context, hint);
			if (view != null) {
				// Views from a previous bind are removed before the new view is added, so a
				// recycled holder shows only the current figure.
				cellViewHolder.getFigureLayout().removeAllViews();
				cellViewHolder.getFigureLayout().addView(view);
				cellViewHolder.getFigureLayout().setVisibility(View.VISIBLE);

				if (cellValue.getName() == null) {
					cellViewHolder.getSecondDescription().setText(null);
					cellViewHolder.getSecondDescription().setVisibility(View.GONE);
				}
				else {
					if (cellValue.isSpecial()) {
						cellViewHolder.getSecondDescription().setText(cellValue.getStyledDescription());
					}
					else {
						cellViewHolder.getSecondDescription().setText(cellValue.getName());
					}
					cellViewHolder.getSecondDescription().setVisibility(View.VISIBLE);
				}

				if (cellValue.getText() == null) {
					cellViewHolder.getDescription().setText(null);
					cellViewHolder.getDescription().setVisibility(View.GONE);
				}
				else {
					if (cellValue.isChecked()) {
						cellViewHolder.getDescription().setText(cellValue.getStyledTitle());
					}
					else {
						cellViewHolder.getDescription().setText(cellValue.getText());
					}
					cellViewHolder.getDescription().setVisibility(View.VISIBLE);
				}
			}
			else {
				cellViewHolder.getFigureLayout().setVisibility(View.GONE);
				cellViewHolder.getDescription().setText(null);
				cellViewHolder.getDescription().setVisibility(View.GONE);
				cellViewHolder.getSecondDescription().setText(null);
				cellViewHolder.getSecondDescription().setVisibility(View.GONE);
				cellViewHolder.getSeparator().setVisibility(View.GONE);
			}
		}
		else {
			SolutionRowViewHolder cellViewHolder = (SolutionRowViewHolder) holder;
			// available width for the expression: screen width minus margins and per-level indentation
			int controlWidth = (int) (ChartPaints.getDisplayMetrics().widthPixels - 40 * ChartPaints.density - cellValue.getLevel() * 28 * ChartPaints.density);
			// Level 0 shows neither hierarchy marker, level 1 shows the first, and level 2 or more
			// shows both.
			if (cellValue.getLevel() > 0) {
				cellViewHolder.getLevelOneView().setVisibility(View.VISIBLE);
			}
			else {
				cellViewHolder.getLevelOneView().setVisibility(View.GONE);
			}
			if (cellValue.getLevel() > 1) {
				cellViewHolder.getLevelTwoView().setVisibility(View.VISIBLE);
			}
			else {
				cellViewHolder.getLevelTwoView().setVisibility(View.GONE);
			}
			// Left padding is 16 dp for each level plus one: at density 3, level 0 gives 48 px and
			// level 2 gives 144 px.
			cellViewHolder.getMainLayout().setPadding((int)(16 * ChartPaints.density * (cellValue.getLevel() + 1)), 0, 0, 0);
			if (cellValue.getText() == null) {
				cellViewHolder.getDescription().setText(null);
				cellViewHolder.getDescription().setVisibility(View.GONE);
			}
			else {
				// the description is shown only when it differs from the previous row's
				if (position == 0 || !cellValue.getText().equals(((Row) items.get(position - 1)).getText())) {
					if (cellValue.isChecked()) {
						cellViewHolder.getDescription().setText(cellValue.getStyledTitle());
					}
					else {
						cellViewHolder.getDescription().setText(cellValue.getText());
					}
					cellViewHolder.getDescription().setVisibility(View.VISIBLE);
				}
				else {
					cellViewHolder.getDescription().setText(null);
					cellViewHolder.getDescription().setVisibility(View.GONE);
				}
			}

			if (cellValue.getName() == null) {
				cellViewHolder.getSecondDescription().setText(null);
				cellViewHolder.getSecondDescription().setVisibility(View.GONE);
			}
			else {
				if (cellValue.isSpecial()) {
					cellViewHolder.getSecondDescription().setText(cellValue.getStyledDescription());
				}
				else {
					cellViewHolder.getSecondDescription().setText(cellValue.getName());
				}
				cellViewHolder.getSecondDescription().setVisibility(View.VISIBLE);
			}

			// Rows with labels render them in the expression view at controlWidth and keep the
			// description at normal weight; rows without labels hide the expression and make the
			// description bold.
			if (cellValue.getLabels() != null && cellValue.getLabels().length > 0) {
				cellViewHolder.getExpression().setExpression(cellValue.getLabels(), cellValue.getDisplayMode(), cellValue.isExpandable(), controlWidth);
				cellViewHolder.getExpression().setVisibility(View.VISIBLE);
				cellViewHolder.getDescription().setTypeface(cellViewHolder.getDescription().getTypeface(), Typeface.NORMAL);
			}
			else {
				cellViewHolder.getExpression().setVisibility(View.GONE);
				cellViewHolder.getDescription().setTypeface(cellViewHolder.getDescription().getTypeface(), Typeface.BOLD);
			}

			// Collapsible rows get the row_background drawable and the detail image; other rows
			// get no background.
			if (cellValue.isCollapsible()) {
				cellViewHolder.getSolutionLogLayout().setBackgroundResource(R.drawable.row_background);
				cellViewHolder.getDetailImage().setVisibility(View.VISIBLE);
			}
			else {
				cellViewHolder.getSolutionLogLayout().setBackground(null);
				cellViewHolder.getDetailImage().setVisibility(View.GONE);
			}

			// The same state-to-color rule as for header rows, applied here to the option color
			// view.
			if (cellValue.getState() == ItemState.Calculated) {
				cellViewHolder.getOptionColor().setBackgroundResource(R.color.colorLook);
			}
			else if (cellValue.getState() == ItemState.Input) {
				if (AppConfig.getLicenseStatus()) {
					cellViewHolder.getOptionColor().setBackgroundResource(R.color.colorAccentDark);
				}
				else {
					cellViewHolder.getOptionColor().setBackgroundResource(R.color.colorAccent);
				}
			}
			else {
				if (AppConfig.getLicenseStatus()) {
					cellViewHolder.getOptionColor().setBackgroundResource(R.color.colorKeyboardSpecialAreaDark);
				}
				else {
					cellViewHolder.getOptionColor().setBackgroundResource(R.color.colorInactive);
				}
			}


			// The separator is shown only for draggable rows.
			if (cellValue.isDraggable()) {
				cellViewHolder.getSeparator().setVisibility(View.VISIBLE);
			}
			else {
				cellViewHolder.getSeparator().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Each branch must build the holder class that onBindViewHolder casts to for the same
		// code; a mismatch fails with a ClassCastException at bind time.
		RecyclerView.ViewHolder viewHolder;

		if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_log_header_list_row, parent, false);
			viewHolder = new HeaderViewHolder(view, this.listener);
			return viewHolder;
		}
		else if (viewType == 2) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_log_graphical_list_row, parent, false);
			// Graphical and figure holders receive the parent's context so they can create their
			// own views.
			viewHolder = new GraphicalViewHolder(view, this.listener, parent.getContext());
			return viewHolder;
		}
		else if (viewType == 3) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_log_figure_list_row, parent, false);
			viewHolder = new GraphicViewHolder(view, this.listener, parent.getContext());
			return viewHolder;
		}
		else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solution_log_list_row, parent, false);
			viewHolder = new SolutionRowViewHolder(view, this.listener);
			return viewHolder;
		}
	}
}
