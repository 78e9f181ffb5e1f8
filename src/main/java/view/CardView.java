/*
 * Wraps a grid graph of a quadratic function for the visualization screen. The graph is built only
 * when the function has all its coefficients; otherwise getView returns null. A missing root is
 * passed as NaN so that the graph gets a number in each position.
 */
package view;

import android.content.Context;
import android.view.View;

import app.graph.GridGraphView;

import app.presenter.AbstractVisualizationView;

import geometry.QuadraticFunction;

public class CardView extends AbstractVisualizationView {
	View view;
	private Context context;
	
	public CardView(Context c, QuadraticFunction function){
		context = c;		
		
		if (function.hasAllCoefficients())			
			view = new GridGraphView(c,
					function.getCoefficientA().getValue(),
					function.getCoefficientB().getValue(),
					function.getCoefficientC().getValue(),
					function.getCoefficientP().getValue(),
					function.getCoefficientQ().getValue(),
					function.getDiscriminant().getValue(),
					function.getRoot1() != null ? function.getRoot1().getValue() : Double.NaN,
					function.getRoot2() != null ? function.getRoot2().getValue() : Double.NaN); 
	}

	@Override
	public View getView() {
		return view;
	}		
}
