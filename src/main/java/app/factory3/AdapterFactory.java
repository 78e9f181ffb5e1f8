package app.factory3;

import app.adapter3.CalcSheetAdapter;
import app.formula.CalcSheetBase;

import text.format.ItemSource;

public class AdapterFactory {

    /**
     * Each call wraps the sheet in a new adapter.
     */
    public ItemSource createAdapter(CalcSheetBase c) {
        return new CalcSheetAdapter(c);
    }
}
