/*
 * Wraps a CalcSheetBase in a WrappedSource so it can serve as an ItemSource.
 */
package app.factory3;

import app.wrapper.WrappedSource;
import app.formula.CalcSheetBase;

import text.format.ItemSource;

public class AdapterFactory {

    public ItemSource createAdapter(CalcSheetBase c) {
        return new WrappedSource(c);
    }
}
