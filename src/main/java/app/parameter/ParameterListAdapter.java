/*
 * Binds a list of Row objects into ParameterViewHolder rows of a RecyclerView. onBindViewHolder
 * fills the texts, plays a slide-in on the progress strip for locked rows, and picks which
 * expression views show by ItemState and expandability. It then resets the error text, hands off
 * to updateRowStyle for colors and visibility, and finally resizes the expression container to its
 * content. Colors throughout switch between two sets on AppConfig.getLicenseStatus().
 * animateOnBind must be true when a row is bound for its show-solution button to appear.
 */
package app.parameter;

import android.content.Context;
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
import app.formula.FontStyle;
import app.promo.AppConfig;

import formula.EquationEditor;

import java.util.ArrayList;

import main.common.mathlab.R;

import base.BaseAdapter;

public class ParameterListAdapter extends BaseAdapter {

    /**
     * Raw list: every element at a bound position is cast to Row, so any other element type throws
     * ClassCastException.
     */
    private ArrayList items;

    /**
     * Context of the RecyclerView this adapter is attached to; null until onAttachedToRecyclerView
     * runs.
     */
    private Context context;

    /**
     * While false, updateRowStyle never shows the show-solution button, so it stays GONE as
     * onBindViewHolder leaves it.
     */
    private boolean animateOnBind;

    /**
     * Keeps the caller's list as given and sends no notify; use setItems to swap data once the
     * adapter is attached.
     */
    public ParameterListAdapter(ArrayList items) {
        this.items = items;
    }

    /**
     * Only rows bound after this call see the new value; rows already on screen keep their state
     * until rebound.
     */
    public void setAnimateOnBind(boolean animateOnBind) {
        this.animateOnBind = animateOnBind;
    }

    /**
     * Swaps the list, then notifyDataSetChanged makes every visible row rebind against it.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.context = recyclerView.getContext();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ParameterViewHolder holder = (ParameterViewHolder) viewHolder;
        Row row = (Row) items.get(position);
        holder.getDescriptionText().setText(row.getText());

        // Deletable rows show the styled text plus the subtitle, with spans kept through
        // SpannableStringBuilder; other rows join the plain hint and subtitle as a String.
        if (row.isDeletable()) {
            holder.getParameterNameText().setText(new SpannableStringBuilder(row.getStyledText()).append(row.getSubtitle()));
        } else {
            holder.getParameterNameText().setText(row.getHint() + row.getSubtitle());
        }
        // Rebuilt on each bind and stored in the shared field. The animation below receives this
        // instance, so a later bind that replaces the field does not change an end action already
        // queued. The runnable restores the same resting color as the else branch.
        colorRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.getLicenseStatus()) {
                    holder.getProgressView().setBackgroundColor(Color.parseColor("#121212"));
                } else {
                    holder.getProgressView().setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        };
        // Locked rows without a title slide in: the strip is painted a highlight color and placed
        // one own height lower with setY. It is then moved up by that height over 170 ms after a
        // 200 ms delay, and colorRunnable restores the resting color. For example, with a 12 px
        // height this is setY(12) then translationYBy(-12). The row is also collapsed.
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
                holder.getProgressView().setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        // Hidden here; updateRowStyle may show it again for Calculated or Mixed rows when
        // animateOnBind is true.
        holder.getShowSolutionButton().setVisibility(View.GONE);
        int maxHeight = holder.getExpressionLayout().getHeight();
        int width = ChartPaints.getDisplayMetrics().widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs, so the name text reports its full unwrapped
        // width. maxHeight becomes the screen width less that width and 65 dp; e.g. 1080 px wide,
        // density 3, name 200 px gives 1080 - (200 + 195) = 685.
        holder.getParameterNameText().measure(0, 0);
        maxHeight = (int) (width - (holder.getParameterNameText().getMeasuredWidth() + 65 * ChartPaints.density));

        // The result separator shows only for Mixed rows. The alternative-solution button starts
        // hidden, and only the Mixed expandable case below shows it.
        holder.getSeparatorResultView().setVisibility(row.getState() == ItemState.Mixed ? View.VISIBLE : View.GONE);
        holder.getAlternativeSolutionButton().setVisibility(View.GONE);

        // Mixed expandable rows show labels in the main view and small, non-editable tooltips in
        // the second view, 30 scaled units narrower. Mixed non-expandable rows show only tooltips
        // in the main view, and every other state shows labels alone. The editable flag works out
        // to expandable and not ReadOnly, and the tag must be an EquationEditor or null for the
        // cast.
        if (row.getState() == ItemState.Mixed && row.isExpandable()) {
            holder.getExpressionView().setExpression(row.getLabels(), FontStyle.Normal, !row.isExpandable() || row.getState() == ItemState.ReadOnly ? false : true, maxHeight, (EquationEditor) row.getTag());
            holder.getSecondExpressionView().setExpression(row.getTooltips(), FontStyle.Small, Boolean.valueOf(false), maxHeight - ChartPaints.scale(30), null, true);
            holder.getSecondExpressionView().setVisibility(View.VISIBLE);
            holder.getAlternativeSolutionButton().setVisibility(View.VISIBLE);
        } else if (row.getState() == ItemState.Mixed && !row.isExpandable()) {
            holder.getExpressionView().setExpression(row.getTooltips(), FontStyle.Normal, !row.isExpandable() || row.getState() == ItemState.ReadOnly ? false : true, maxHeight, null);
            holder.getSecondExpressionView().setVisibility(View.GONE);
        } else {
            holder.getExpressionView().setExpression(row.getLabels(), FontStyle.Normal, !row.isExpandable() || row.getState() == ItemState.ReadOnly ? false : true, maxHeight, (EquationEditor) row.getTag());
            holder.getSecondExpressionView().setVisibility(View.GONE);
        }


        // The error text shows the title, or the footer when there is no title. Any pending fade
        // on this recycled view is cancelled and the text is hidden before updateRowStyle decides
        // whether to show it at once or fade it in.
        String title = row.getTitle();
        if (title == null) title = row.getFooter();
        holder.getErrorText().setText(title);
        holder.getErrorText().animate().cancel();
        holder.getErrorText().setAlpha(0.0f);

        updateRowStyle(holder, row.getRange(), row);

        // Sizes the expression container to the taller of the drawn expression and the name text.
        // A result of 0 means neither has a height yet, so the layout is left alone. Params are
        // only rewritten when the height differs, and forceLayout then marks the row for a new
        // layout pass.
        int max = Math.max(holder.getExpressionView().getRealHeight(), holder.getParameterNameText().getHeight());
        if (max != 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getExpressionLayout().getLayoutParams();
            if (lp.height != max) {
                lp.height = max;
                lp.setMargins(0, ChartPaints.scale(8), 0, ChartPaints.scale(0));
                holder.getExpressionLayout().setLayoutParams(lp);
                holder.itemView.forceLayout();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row without attaching it to the parent, as RecyclerView requires, and
        // passes the listener inherited from BaseAdapter so show-solution clicks reach it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_presentation_parameter_list_row, parent, false);
        return new ParameterViewHolder(view, listener);
    }

    float hiddenTranslation = -400;

    /**
     * Sets the option color strip, description, examples, read-only label and error text from the
     * row's expandability and ItemState. Expandable rows keep the accent color unless the row has
     * an error. Non-expandable rows map each state to its own color.
     */
    private void updateRowStyle(final ParameterViewHolder holder, StateTransition range, final Row row) {
        if (row.isExpandable()) {
            if (AppConfig.getLicenseStatus()) {
                holder.getOptionColorView().setBackgroundResource(R.color.colorAccentDark);
            } else {
                holder.getOptionColorView().setBackgroundResource(R.color.colorAccent);
            }
            holder.getDescriptionText().setVisibility(View.VISIBLE);
            // The examples text is visible only when the row has a description.
            holder.getExamplesText().setVisibility(row.getDescription() != null ? View.VISIBLE : View.GONE);
            // Runs when the delayed error fade ends. It reads the title again at that moment and,
            // if it is still set, hides the description and switches the strip to the error color.
            Runnable endAction = new Runnable() {
                @Override
                public void run() {
                    if (row.getTitle() != null) {
                        holder.getDescriptionText().setVisibility(View.INVISIBLE);
                        if (AppConfig.getLicenseStatus()) holder.getOptionColorView().setBackgroundResource(R.color.colorErrorDark);
                        else holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                    }
                }
            };
            // Fades the error text in 1500 ms after binding. Because onBindViewHolder cancels the
            // animation first, rebinding this holder within that delay drops both the fade and its
            // end action.
            if (row.getTitle() != null) holder.getErrorText().animate().alpha(1).setStartDelay(1500).withEndAction(endAction).start();
            // TaskError skips the delay: the error color and text are shown at once and the
            // description is hidden.
            if (row.getState() == ItemState.TaskError) {
                if (AppConfig.getLicenseStatus()) holder.getOptionColorView().setBackgroundResource(R.color.colorErrorDark);
                else holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                holder.getErrorText().setAlpha(1.0f);
                holder.getDescriptionText().setVisibility(View.INVISIBLE);
            }
            if ((row.getState() == ItemState.Calculated || row.getState() == ItemState.Mixed) && animateOnBind) {
                holder.getShowSolutionButton().setVisibility(View.VISIBLE);
            }
            if (row.getState() == ItemState.ReadOnly) {
                holder.getReadOnlyText().setVisibility(View.VISIBLE);
            } else {
                holder.getReadOnlyText().setVisibility(View.GONE);
            }
        } else {
            holder.getExamplesText().setVisibility(View.GONE);
            holder.getDescriptionText().setVisibility(View.VISIBLE);
            // Error and TaskError are handled alike here.
            boolean error = true;
            if (row.getState() != ItemState.Error && row.getState() != ItemState.TaskError) error = false;
            if (error) {
                holder.getReadOnlyText().setVisibility(View.GONE);
                if (AppConfig.getLicenseStatus()) holder.getOptionColorView().setBackgroundResource(R.color.colorErrorDark);
                else holder.getOptionColorView().setBackgroundResource(R.color.colorError);
                holder.getErrorText().setAlpha(1.0f);
                holder.getDescriptionText().setVisibility(View.INVISIBLE);
            } else if (row.getState() == ItemState.Calculated) {
                holder.getReadOnlyText().setVisibility(View.GONE);
                if (animateOnBind) {
                    holder.getShowSolutionButton().setVisibility(View.VISIBLE);
                }
                holder.getOptionColorView().setBackgroundResource(R.color.colorLook);
                holder.getErrorText().setAlpha(0.0f);
            } else if (row.getState() == ItemState.Mixed) {
                holder.getReadOnlyText().setVisibility(View.GONE);
                if (animateOnBind) {
                    holder.getShowSolutionButton().setVisibility(View.VISIBLE);
                }
                holder.getOptionColorView().setBackgroundResource(R.color.colorLook);
            } else if (row.getState() == ItemState.Input) {
                holder.getReadOnlyText().setVisibility(View.GONE);
                if (AppConfig.getLicenseStatus()) {
                    holder.getOptionColorView().setBackgroundResource(R.color.colorPrimaryDarkTheme);
                } else {
                    holder.getOptionColorView().setBackgroundResource(R.color.colorPrimary);
                }
                holder.getErrorText().setAlpha(0.0f);
            } else if (row.getState() == ItemState.ReadOnly) {
                holder.getOptionColorView().setBackgroundResource(R.color.colorPro);
                holder.getErrorText().setAlpha(0.0f);
                holder.getReadOnlyText().setVisibility(View.VISIBLE);
            } else {
                holder.getReadOnlyText().setVisibility(View.GONE);
                if (AppConfig.getLicenseStatus()) holder.getOptionColorView().setBackgroundResource(R.color.colorKeyboardSpecialAreaDark);
                else holder.getOptionColorView().setBackgroundResource(R.color.colorInactive);
                holder.getErrorText().setAlpha(0.0f);
            }
        }
    }

    /**
     * Holds the runnable built by the most recent bind; it is shared by all holders and replaced
     * on every bind.
     */
    Runnable colorRunnable;
}
