package app.solution;

import android.util.Pair;

import app.expr.Presentation;
import app.expr.SetPresentation;

import app.cell.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presents a set as its children joined by union signs, each child rendered through
 * PresenterFactory with the same mul flag; always Calculated, no pair.
 */
class SetPresenter implements Presenter {
    private final SetPresentation presentation;
    private final boolean mul;

    public SetPresenter(SetPresentation presentation, boolean mul) {
        this.presentation = presentation;
        this.mul = mul;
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
        final List<String> result = new ArrayList<String>();
        // The separator is three tokens (space, union sign, space) and is added only between
        // children. Children [x] and [y] give x, " ", union sign, " ", y; no children give an
        // empty array.
        for (int i = 0; i < presentation.getChildren().size(); i++) {
            Collections.addAll(result, PresenterFactory.create((Presentation) presentation.getChildren().get(i), mul).getParts());
            if (i < presentation.getChildren().size() - 1) {
                result.add(" ");
                result.add("\u222a");
                result.add(" ");
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
