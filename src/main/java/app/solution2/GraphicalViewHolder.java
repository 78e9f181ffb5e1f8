/*
 * Holds the views of a graphical log row. The constructor creates a GraphView from the given
 * Context and adds it to the graph_layout container. It then looks up the two description
 * TextViews, which the adapter fills on each bind.
 */
package app.solution2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseViewHolder;
import base.ViewHolderListener;

import main.common.mathlab.R;

class GraphicalViewHolder extends BaseViewHolder {

	private GraphView graph;
	RelativeLayout graphLayout;
	private TextView description, secondDescription;

	public GraphicalViewHolder(View itemView, ViewHolderListener listener, Context context) {
		super(itemView, listener);
		this.graphLayout = (RelativeLayout) this.itemView.findViewById(R.id.graph_layout);
		// A new GraphView is built once per holder, not once per bind, so recycling reuses the
		// same graph instance.
		this.graph = new GraphView(context);
		this.graphLayout.addView(this.graph);
		this.secondDescription = (TextView) this.itemView.findViewById(R.id.secondDescription);
		this.description = (TextView) this.itemView.findViewById(R.id.description);
	}

	public TextView getDescription() {
		return description;
	}

	public GraphView getGraph() {
		return graph;
	}

	public TextView getSecondDescription() {
		return secondDescription;
	}
}
