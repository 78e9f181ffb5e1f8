/*
 * Shows a no-solution result as one token: its label when non-null, else a translated default
 * message. The item is always Calculated and returns no pair.
 */
package app.solution;

import android.util.Pair;

import app.expr.NoSolutionResult;

import app.cell.ItemState;

import i18n.Messages;

class NoSolutionPresenter implements Presenter {
    private final NoSolutionResult result;

    public NoSolutionPresenter(NoSolutionResult result) {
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
            return new String[]{Messages.translate("Brak rozwi\u0105za\u0144")};
        }
    }
}
