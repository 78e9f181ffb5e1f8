/*
 * Holds the views of a default solution log row, each looked up by id once in the constructor.
 * These are the description texts, the expression view, the state color strip, two hierarchy level
 * markers, the detail image, the separator and the two layouts the adapter styles. The adapter
 * reads them through the getters on each bind. Some fields are assigned through public setters,
 * which also let a caller replace a view after construction.
 */
package app.solution2;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseViewHolder;
import base.ViewHolderListener;

import main.common.mathlab.R;

public class SolutionRowViewHolder extends BaseViewHolder {

	private TextView description, newLabel, secondDescription;
	private View separator;
	/**
	 * Renders the row's labels; the adapter passes the available width in pixels.
	 */
	private ExpressionPresentationView expression;
	/**
	 * levelOneView and levelTwoView are the indentation markers that are toggled by row level, and
	 * optionColor carries the state color.
	 */
	private View optionColor, levelOneView, levelTwoView;
	private ImageView detailImage;
	private LinearLayout solutionLogLayout;
	private RelativeLayout mainLayout;

	public SolutionRowViewHolder(View v, ViewHolderListener listener) {
		super(v, listener);
		// Five views are assigned through the setters and the rest directly; both paths fill their
		// fields before any getter can be used.
		setDescription((TextView) itemView.findViewById(R.id.description));
		setNewLabel((TextView) itemView.findViewById(R.id.new_label));
		setOptionColor(itemView.findViewById(R.id.option_color));
		setSeparator(itemView.findViewById(R.id.separator));
		setExpression((ExpressionPresentationView) itemView.findViewById(R.id.expression));
		this.secondDescription = (TextView) itemView.findViewById(R.id.secondDescription);
		this.solutionLogLayout = (LinearLayout) itemView.findViewById(R.id.solution_log_layout);
		this.detailImage = (ImageView) itemView.findViewById(R.id.detail_image);
		this.levelOneView = itemView.findViewById(R.id.hierarchy_level_one);
		this.levelTwoView = itemView.findViewById(R.id.hierarchy_level_two);
		this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_log_layout);
	}

	public View getOptionColor() {
		return optionColor;
	}

	public TextView getDescription() {
		return description;
	}

	public ImageView getDetailImage() {
		return detailImage;
	}

	public ExpressionPresentationView getExpression() {
		return expression;
	}

	public View getLevelOneView() {
		return levelOneView;
	}

	public View getLevelTwoView() {
		return levelTwoView;
	}

	public LinearLayout getSolutionLogLayout() {
		return solutionLogLayout;
	}

	public RelativeLayout getMainLayout() {
		return mainLayout;
	}

	public TextView getSecondDescription() {
		return secondDescription;
	}

	public View getSeparator() {
		return separator;
	}

	public void setOptionColor(View optionColor) {
		this.optionColor = optionColor;
	}

	public void setDescription(TextView description) {
		this.description = description;
	}

	public void setExpression(ExpressionPresentationView expression) {
		this.expression = expression;
	}

	public void setNewLabel(TextView newLabel) {
		this.newLabel = newLabel;
	}

	public void setSeparator(View separator) {
		this.separator = separator;
	}
}
