package sum;

import app.formula.CalcSheetBase;

/**
 * Told by a presenter when its task changed.
 */
public interface PresentationListener {

    void onTaskChanged(CalcSheetBase task);
}
