/*
 * Row holder for a solution list entry with a figure area, two descriptions and a separator. It
 * looks each view up once in the constructor so binding code can reach them through getters.
 */
package app.solution2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

class GraphicViewHolder extends BaseViewHolder {
    public GraphicViewHolder(View itemView, ViewHolderListener listener, Context context) {
        super(itemView, listener);

        figureLayout = (RelativeLayout) itemView.findViewById(R.id.figure_layout);

        secondDescription = (TextView) itemView.findViewById(R.id.secondDescription);

        description = (TextView) itemView.findViewById(R.id.description);

        // Kept as a plain View because no widget behaviour is used.
        separator = itemView.findViewById(R.id.separator2);


    }

    public TextView getDescription() {
        return description;
    }

    public RelativeLayout getFigureLayout() {
        return figureLayout;
    }

    public TextView getSecondDescription() {
        return secondDescription;
    }

    public View getSeparator() {
        return separator;
    }

    /**
     * Package-private, unlike the other view fields, so code in this package can reach it directly
     * as well as through getFigureLayout.
     */
    RelativeLayout figureLayout;

    private TextView secondDescription;

    private TextView description;

    private View separator;






}
