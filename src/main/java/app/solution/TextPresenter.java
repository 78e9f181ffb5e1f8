package app.solution;

import android.util.Pair;

import app.expr.TextPresentation;

import app.cell.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presents a text value as the tokens from its toStrings call, always Calculated, with no pair.
 */
public class TextPresenter implements Presenter {
    private final TextPresentation presentation;

    public TextPresenter(TextPresentation presentation) {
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
        // Copying through a list means the returned array is a new one built here, not the array
        // toStrings returned.
        final List<String> result = new ArrayList<String>();
        Collections.addAll(result, presentation.getValue().toStrings());
        return result.toArray(new String[result.size()]);
    }
}
