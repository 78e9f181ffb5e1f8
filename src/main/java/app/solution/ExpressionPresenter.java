/*
 * Turns an ExpressionWrapper into display tokens for a relation between two sides. The item is
 * always Calculated and has no pair.
 */
package app.solution;

import android.util.Pair;

import app.formula.ExpressionFormatter;

import app.expr.ExpressionWrapper;

import app.cell.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpressionPresenter implements Presenter {
    private final ExpressionWrapper wrapper;

    public ExpressionPresenter(ExpressionWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public ItemState getType() {
        return ItemState.Calculated;
    }

    @Override
    public Pair getPair() {
        return null;
    }

    @Override
    public String[] getParts() {
        // Token order is left side, one relation symbol from the wrapper's extra value, then right
        // side; for example, left tokens x,+,1 and right token 3 give x,+,1,symbol,3.
        List<String> result = new ArrayList<String>();
        Collections.addAll(result, wrapper.getLeftValue().toStrings());
        result.add(ExpressionFormatter.relationSymbol(wrapper.getExtra()));
        Collections.addAll(result, wrapper.getRightValue().toStrings());
        return result.toArray(new String[result.size()]);
    }
}
