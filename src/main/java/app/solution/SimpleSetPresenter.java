package app.solution;

import android.util.Pair;

import app.expr.Presentation;
import app.expr.SimpleSetPresentation;

import app.cell.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presents a set as braces around its sorted children, each rendered through PresenterFactory with
 * the same mul flag; always Calculated, no pair.
 */
class SimpleSetPresenter implements Presenter {
    private final SimpleSetPresentation presentation;
    private final boolean mul;

    public SimpleSetPresenter(SimpleSetPresentation presentation, boolean mul) {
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
        result.add("{");
        // A comma token and a space token go between children only. Sorted children 1 and 2 give
        // "{", 1, ",", " ", 2, "}"; no children give just "{" and "}".
        for (int i = 0; i < presentation.getSortedChildren().size(); i++) {
            Collections.addAll(result, PresenterFactory.create((Presentation) presentation.getSortedChildren().get(i), mul).getParts());
            if (i < presentation.getSortedChildren().size() - 1) {
                result.add(",");
                result.add(" ");
            }
        }
        result.add("}");
        return result.toArray(new String[result.size()]);
    }
}
