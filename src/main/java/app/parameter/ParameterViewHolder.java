/*
 * Caches the child views of one parameter list row so the adapters can restyle them on each bind
 * without looking them up again. The constructor resolves every view by id once and wires the
 * show-solution button to the listener held by BaseViewHolder. ParameterListAdapter and
 * SimpleParameterAdapter both create this holder over their own row layouts. A view whose id the
 * inflated layout lacks is cached as null, and its getter returns null.
 */
package app.parameter;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cell.ItemState;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class ParameterViewHolder extends BaseViewHolder {

    private TextView descriptionText;

    private TextView nameText;

    private TextView newLabel;

    /**
     * Strip whose background resource both adapters set to reflect the row's ItemState and errors.
     */
    private View optionColorView;

    private TextView parameterNameText;

    private View separatorView;

    private LinearLayout mainLayout;

    private ExpressionPresentationView expressionView;

    private TextView errorText;

    private ImageView showSolutionButton;

    private ItemState state = ItemState.None;

    TextView emptyText;

    /**
     * Strip that slides in for locked rows and is recolored by the adapters' colorRunnable.
     */
    private View progressView;

    TextView readOnlyText;

    TextView examplesText;

    /**
     * Public as well as exposed through getExpressionLayout; ParameterListAdapter resizes its
     * height to fit the expression.
     */
    public RelativeLayout expressionLayout;

    private View separatorResultView;

    private ExpressionPresentationView secondExpressionView;

    private ImageView alternativeSolutionButton;

    /**
     * Each lookup runs once per holder, since RecyclerView reuses holders across binds. The
     * show_solution id must exist in every layout that uses this holder, because a listener is set
     * on it right away and a null view would throw NullPointerException.
     */
    public ParameterViewHolder(View itemView, ViewHolderListener listener) {
        super(itemView, listener);
        setNameText((TextView) itemView.findViewById(R.id.name));
        setDescriptionText((TextView) itemView.findViewById(R.id.description));
        setNewLabel((TextView) itemView.findViewById(R.id.new_label));
        setOptionColorView(itemView.findViewById(R.id.option_color));
        setParameterNameText((TextView) itemView.findViewById(R.id.parameter_name));
        setSeparatorView(itemView.findViewById(R.id.separator));
        setExpressionView((ExpressionPresentationView) itemView.findViewById(R.id.expression));
        this.errorText = (TextView) itemView.findViewById(R.id.error);
        this.progressView = (View) itemView.findViewById(R.id.progress);
        this.mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
        this.showSolutionButton = itemView.findViewById(R.id.show_solution);
        this.showSolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; clicks are then ignored. the adapter position is passed to the
                // listener.
                if (ParameterViewHolder.this.listener != null) {
                    ParameterViewHolder.this.listener.onItemClick(getAdapterPosition(), v);
                }
            }
        });
        this.emptyText = (TextView) itemView.findViewById(R.id.empty);
        this.readOnlyText = (TextView) itemView.findViewById(R.id.readonly);
        this.examplesText = (TextView) itemView.findViewById(R.id.examples);
        // The separator_result, expression2, expressionLayout and show_alternative_solution views
        // are read only by ParameterListAdapter; SimpleParameterAdapter does not touch them.
        this.separatorResultView = itemView.findViewById(R.id.separator_result);
        this.secondExpressionView = (ExpressionPresentationView) itemView.findViewById(R.id.expression2);
        this.expressionLayout = itemView.findViewById(R.id.expressionLayout);
        this.alternativeSolutionButton = itemView.findViewById(R.id.show_alternative_solution);
    }

    public View getOptionColorView() {
        return this.optionColorView;
    }

    public TextView getDescriptionText() {
        return this.descriptionText;
    }

    public TextView getErrorText() {
        return errorText;
    }

    public TextView getExamplesText() {
        return examplesText;
    }

    public RelativeLayout getExpressionLayout() {
        return expressionLayout;
    }

    public ExpressionPresentationView getSecondExpressionView() {
        return secondExpressionView;
    }

    public ExpressionPresentationView getExpressionView() {
        return this.expressionView;
    }

    public LinearLayout getMainLayout() {
        return mainLayout;
    }

    public TextView getParameterNameText() {
        return this.parameterNameText;
    }

    public View getProgressView() {
        return progressView;
    }

    public TextView getReadOnlyText() {
        return readOnlyText;
    }

    public View getSeparatorResultView() {
        return separatorResultView;
    }

    public ImageView getAlternativeSolutionButton() {
        return alternativeSolutionButton;
    }

    public ImageView getShowSolutionButton() {
        return showSolutionButton;
    }

    /**
     * The setters only replace the cached reference; they do not attach the view to itemView.
     */
    public void setOptionColorView(View optionColorView) {
        this.optionColorView = optionColorView;
    }

    public void setDescriptionText(TextView descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setExpressionView(ExpressionPresentationView expressionView) {
        this.expressionView = expressionView;
    }

    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }

    public void setNewLabel(TextView newLabel) {
        this.newLabel = newLabel;
    }

    public void setParameterNameText(TextView parameterNameText) {
        this.parameterNameText = parameterNameText;
    }

    public void setSeparatorView(View separatorView) {
        this.separatorView = separatorView;
    }
}
