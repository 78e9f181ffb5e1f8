/*
 * Wraps a two-line graph for the visualization framework. The constructor builds a GraphView from
 * the solver's two slopes and constant ratios, but only when the solver reports two variables.
 */
package app.view2;

import android.content.Context;
import android.view.View;

import app.presenter.AbstractVisualizationView;

import equations.GraphView;

import geometry.EquationSolver3;

public class ParameterEditor extends AbstractVisualizationView {
	private Context context;
	View view;
	public ParameterEditor(Context context, EquationSolver3 equationSolver) {
		this.context = context;
		if(equationSolver.isTwoVariable()){
			view	= new GraphView(context, equationSolver.getSlope1(), equationSolver.getConstantRatio1(),equationSolver.getSlope2(),equationSolver.getConstantRatio2());
			
		}
	}
	@Override
	public View getView() {
		// Null when the solver was not two-variable.
		return view;
	}
}
