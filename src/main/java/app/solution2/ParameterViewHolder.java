/*
 * Holds the symbol and description text views of one parameter row for ParameterListAdapter.
 */
package app.solution2;

import android.view.View;
import android.widget.TextView;

import main.common.mathlab.R;

import base.BaseViewHolder;
import base.ViewHolderListener;

public class ParameterViewHolder extends BaseViewHolder {




    public ParameterViewHolder(View itemView, ViewHolderListener listener) {
        super(itemView, listener);

        // The description goes through its setter while the symbol is assigned directly; both
        // become the fields the adapter reads through the getters.
        setDescription((TextView) itemView.findViewById(R.id.description));
        symbol = (TextView) itemView.findViewById(R.id.symbol);
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getSymbol() {
        return symbol;
    }

    public void setDescription(TextView description) {
        this.description = description;
    }

    private TextView description;



    private TextView symbol;

}
