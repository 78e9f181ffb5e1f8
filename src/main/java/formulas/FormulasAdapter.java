/*
 * RecyclerView adapter that shows a list of Row objects as header rows or formula rows.
 * getItemViewType maps each row to a type number, onCreateViewHolder inflates the matching layout
 * and holder for that number, and onBindViewHolder casts the holder back and fills it from the
 * row. The list is held by reference, and the holders' listener comes from the base class field
 * that the fragment sets.
 */
package formulas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.formula.ChartPaints;

import app.cell.Row;

import app.cell.RowType;

import main.common.mathlab.R;

import base.BaseAdapter;

import java.util.List;

public class FormulasAdapter extends BaseAdapter {
  private List items;

  public FormulasAdapter(List items) {
    this.items = items;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    Row item = (Row) items.get(position);
    if ( item.getType() == RowType.Header )
      return 1;
    else
      return 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Row item = (Row) items.get(position);
    if (item.getType() == RowType.Header) {
      HeaderViewHolder vh = (HeaderViewHolder)holder;
      vh.getDescriptionView().setText(item.getText());
      vh.getColorView().setBackgroundColor(item.getColorIndex());
    }
    else {

      ElementType vh = (ElementType) holder;
      // This is the room for the expression: screen width less 52 dp. For example, 1080 px at
      // density 3 gives 1080 - 156 = 924 px.
      int widthPixels = (int) (ChartPaints.getDisplayMetrics().widthPixels - ChartPaints.density * 52.0F);
      // Every branch sets both the text and the visibility, because holders are recycled and would
      // otherwise keep the previous row's state.
      if ( item.getText() == null ) {
        vh.getDescriptionView().setText(null);
        vh.getDescriptionView().setVisibility(View.GONE);
      }
      // the description is shown only where it differs from the previous row's
      else if ( position == 0 || !item.getText().equals(((Row) items.get(position - 1)).getText()) ) {
        vh.getDescriptionView().setText(item.getText());
        vh.getDescriptionView().setVisibility(View.VISIBLE);
      }
      else {
        vh.getDescriptionView().setText(null);
        vh.getDescriptionView().setVisibility(View.GONE);
      }

      // Collapsible rows open the detail panel when tapped in the fragment, so they get the row
      // background and the detail image.
      if ( item.isCollapsible() ) {
        vh.getLogLayout().setBackgroundResource(R.drawable.row_background);
        vh.getDetailImageView().setVisibility(View.VISIBLE);
      }
      else {
        vh.getLogLayout().setBackground(null);
        vh.getDetailImageView().setVisibility(View.GONE);
      }

      vh.getExpressionView().setExpression(item.getLabels(), item.getDisplayMode(), item.isExpandable(), widthPixels);
      vh.getColorView().setBackgroundColor(item.getColorIndex());
      if ( item.isDraggable() )
        vh.getSeparatorView().setVisibility(View.VISIBLE);
      else
        vh.getSeparatorView().setVisibility(View.GONE);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v;
    if ( viewType == 1 ) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.formulas_header_list_row, parent, false);
      return new HeaderViewHolder(v, listener);
    } else {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.formulas_list_row, parent, false);
      return new ElementType(v, listener);
    }
  }
}
