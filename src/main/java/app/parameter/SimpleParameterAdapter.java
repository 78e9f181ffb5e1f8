/*
 * Binds Row objects into ParameterViewHolder rows for a single-expression layout. onBindViewHolder
 * picks a background by DarkMode, then shows a "name = " prefix for disabled rows or hides it and
 * repositions the expression for enabled ones. It plays the same locked-row slide-in on the
 * progress strip as ParameterListAdapter, draws the labels in the big font, resets the error text
 * and calls updateRowStyle. Most states share one strip color; errors and ReadOnly rows get their
 * own.
 */
package app.parameter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.cell.ItemState;
import app.cell.Row;
import app.cell.StateTransition;
import app.formula.ChartPaints;
import app.formula.DarkMode;
import app.formula.FontStyle;
import app.promo.AppConfig;

import formula.EquationEditor;

import java.util.ArrayList;

import main.common.mathlab.R;

import base.BaseAdapter;

public class SimpleParameterAdapter extends BaseAdapter {

    /**
     * Raw list: each bound element is cast to Row, so any other element type throws
     * ClassCastException.
     */
    private ArrayList items;

    private boolean animateOnBind;

    public SimpleParameterAdapter(ArrayList items) {
        this.items = items;
    }

    public void setAnimateOnBind(boolean animateOnBind) {
        this.animateOnBind = animateOnBind;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ParameterViewHolder holder = (ParameterViewHolder) viewHolder;
        Row row = (Row) items.get(position);
        holder.getDescriptionText().setText(row.getText());
        // Dark mode keeps the dark row drawable in every case; in light mode, enabled rows have
        // their background cleared just below.
        if (DarkMode.isActive()) {
            holder.getMainLayout().setBackgroundResource(R.drawable.row_background_freeformdark);
        } else {
            holder.getMainLayout().setBackgroundResource(R.drawable.row_background);
        }
        // Disabled rows show the name followed by " = ", keeping spans for deletable rows and
        // using the plain hint otherwise. Enabled rows hide the name and give the expression view
        // fresh WRAP_CONTENT params with scaled margins of 4, 8, 40 and 0 (left, top, right,
        // bottom).
        if (!row.isEnabled()) {
            holder.getParameterNameText().setVisibility(View.VISIBLE);
            if (row.isDeletable()) {
                holder.getParameterNameText().setText(new SpannableStringBuilder(row.getStyledText()).append(" = "));
            } else {
                holder.getParameterNameText().setText(row.getHint() + " = ");
            }
        } else {
            if (!DarkMode.isActive()) {
                holder.getMainLayout().setBackground(null);
            }
            holder.getParameterNameText().setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(ChartPaints.scale(4), ChartPaints.scale(8), ChartPaints.scale(40), 0);
            holder.getExpressionView().setLayoutParams(lp);
        }
        // Same as in ParameterListAdapter except for the resting color, which this runnable and
        // the else branch both restore.
        colorRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.getLicenseStatus()) {
                    holder.getProgressView().setBackgroundColor(Color.parseColor("#121212"));
                } else {
                    holder.getProgressView().setBackgroundColor(Color.parseColor("#EEEEEE"));
                }
            }
        };
        // Only locked rows without a title animate, and the row is then collapsed with
        // setExpanded(false).
        if (row.isLocked() && row.getTitle() == null) {
            holder.getProgressView().clearAnimation();
            if (AppConfig.getLicenseStatus()) {
                holder.getProgressView().setBackgroundColor(Color.parseColor("#90caf9"));
            } else {
                holder.getProgressView().setBackgroundColor(Color.parseColor("#0069c0"));
            }
            holder.getProgressView().setY(holder.getProgressView().getHeight());
            holder.getProgressView().animate().translationYBy(-holder.getProgressView().getHeight()).withEndAction(colorRunnable).setDuration(170).setStartDelay(200).start();
            row.setExpanded(false);
        } else {
            if (AppConfig.getLicenseStatus()) {
                holder.getProgressView().setBackgroundColor(Color.parseColor("#121212"));
            } else {
                holder.getProgressView().setBackgroundColor(Color.parseColor("#EEEEEE"));
            }
        }

        holder.getShowSolutionButton().setVisibility(View.GONE);
        int maxHeight = holder.itemView.getHeight();
        int width = ChartPaints.getDisplayMetrics().widthPixels;
        // maxHeight is the screen width less the name text's unspecified-measured width and 60 dp;
        // e.g. 1440 px at density 4 with a 300 px name gives 1440 - (300 + 240) = 900. Labels draw
        // in FontStyle.Big and are editable only when the row is expandable and not ReadOnly.
        holder.getParameterNameText().measure(0, 0);
        maxHeight = (int) (width - (holder.getParameterNameText().getMeasuredWidth() + 60 * ChartPaints.density));
        holder.getExpressionView().setExpression(row.getLabels(), FontStyle.Big, row.isExpandable() && row.getState() != ItemState.ReadOnly, maxHeight, (EquationEditor) row.getTag());

        // The title, or else the footer, becomes the error text. Cancelling and zeroing alpha
        // stops a fade left from this holder's previous row before updateRowStyle decides its
        // visibility.
        String title = row.getTitle();
        if (title == null) title = row.getFooter();
        holder.getErrorText().setText(title);
        holder.getErrorText().animate().cancel();
        holder.getErrorText().setAlpha(0.0f);

        updateRowStyle(holder, row.getRange(), row);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.presentation_main_parameter_list_row, parent, false);
        return new ParameterViewHolder(view, listener);
    }

    float hiddenTranslation = -400;

    /**
     * Sets the strip color, read-only label and error text by expandability and ItemState. Unlike
     * the other adapter, most states share colorMainRowSelected, and only errors and ReadOnly get
     * a color of their own.
     */
    private void updateRowStyle(final ParameterViewHolder holder, StateTransition range, final Row row) {
        if (row.isExpandable()) {
            holder.getOptionColorView().setBackgroundResource(R.color.colorMainRowSelected);
            holder.getDescriptionText().setVisibility(View.VISIBLE);
            // Runs when the delayed fade ends. It re-reads the title and, if it is still set,
            // switches the strip to the error color; the description stays visible.
            Runnable endAction = new Runnable() {
                @Override
                public void run() {
                    if (row.getTitle() != null) {
                        if (AppConfig.getLicenseStatus()) holder.getOptionColorView().setBackgroundResource(R.color.colorErrorDark);
                        else holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                    }
                }
            };
            // Fades the error text in after 1500 ms; a rebind cancels it in onBindViewHolder
            // before the end action can run.
            if (row.getTitle() != null) holder.getErrorText().animate().alpha(1).setStartDelay(1500).withEndAction(endAction).start();
            // TaskError shows the error color and the error text immediately.
            if (row.getState() == ItemState.TaskError) {
                if (AppConfig.getLicenseStatus()) holder.getOptionColorView().setBackgroundResource(R.color.colorErrorDark);
                else holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                holder.getErrorText().setAlpha(1.0f);
            }
            if (row.getState() == ItemState.Calculated && animateOnBind) {
                row.isEnabled();
            }
            if (row.getState() == ItemState.ReadOnly) {
                holder.getReadOnlyText().setVisibility(View.VISIBLE);
            } else {
                holder.getReadOnlyText().setVisibility(View.GONE);
            }
        } else {
            // Error and TaskError both count as errors.
            boolean error = true;
            if (row.getState() != ItemState.Error && row.getState() != ItemState.TaskError)
                error = false;
            if (error) {
                holder.getReadOnlyText().setVisibility(View.GONE);
                if (AppConfig.getLicenseStatus()) holder.getOptionColorView().setBackgroundResource(R.color.colorErrorDark);
                else holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                holder.getErrorText().setAlpha(1.0f);
            } else if (row.getState() == ItemState.Calculated) {
                holder.getReadOnlyText().setVisibility(View.GONE);
                if (animateOnBind) {
                    row.isEnabled();
                }
                holder.getOptionColorView().setBackgroundResource(R.color.colorMainRowSelected);
                holder.getErrorText().setAlpha(0.0f);
            } else if (row.getState() == ItemState.Input) {
                holder.getReadOnlyText().setVisibility(View.GONE);
                holder.getOptionColorView().setBackgroundResource(R.color.colorMainRowSelected);
                holder.getErrorText().setAlpha(0.0f);
            } else if (row.getState() == ItemState.ReadOnly) {
                holder.getOptionColorView().setBackgroundResource(R.color.colorPro);
                holder.getErrorText().setAlpha(0.0f);
                holder.getReadOnlyText().setVisibility(View.VISIBLE);
            } else {
                holder.getReadOnlyText().setVisibility(View.GONE);
                holder.getOptionColorView().setBackgroundResource(R.color.colorMainRowSelected);
                holder.getErrorText().setAlpha(0.0f);
            }
        }
    }

    /**
     * Replaced on every bind; each animation keeps the instance it was given.
     */
    Runnable colorRunnable;
}
