/*
 * A ColorPresentation over a CalcSheetBase container that reports itself as not interactive and
 * otherwise keeps the parent's behaviour.
 */
package app.node;

import app.formula.CalcSheetBase;

import app.presenter.ColorPresentation;

public class PlainNode extends ColorPresentation {

    public PlainNode(CalcSheetBase container) {
        super(container);
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

}
