package app.solution;

import android.util.Pair;

import app.expr.StaticListPresentation;

import app.cell.ItemState;

/**
 * Returns the first entry of the static list as the display tokens. An empty list makes getParts
 * throw IndexOutOfBoundsException. The item is always Calculated with no pair.
 */
class StaticPresentationPresenter implements Presenter {

    StaticListPresentation presentation;

    public StaticPresentationPresenter(StaticListPresentation presentation) {
        this.presentation = presentation;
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
        // The entry is cast to String[], so it must hold that type.
        return (String[]) presentation.getItems().get(0);
    }
}
