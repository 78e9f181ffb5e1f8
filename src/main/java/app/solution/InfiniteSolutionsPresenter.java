/*
 * Shows an infinite-solutions result as a single token: the result's own label when it is not
 * null, otherwise a translated default message. The item is always Calculated with no pair.
 */
package app.solution;

import android.util.Pair;

import app.expr.InfiniteSolutions;

import app.cell.ItemState;

import i18n.Messages;

class InfiniteSolutionsPresenter implements Presenter {
    private final InfiniteSolutions result;

    public InfiniteSolutionsPresenter(InfiniteSolutions result) {
        this.result = result;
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
        if (result.getLabel() != null) {
            return new String[]{result.getLabel()};
        } else {
            return new String[]{Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")};
        }
    }
}
