package app.feature;

import app.formula.CalcSheetBase;

import app.presenter.ColorPresentation;

/**
 * A color presentation that always reports itself as not interactive (disabled).
 */
public class DisabledFeature extends ColorPresentation {

	public DisabledFeature(CalcSheetBase calcSheetBase) {
		super(calcSheetBase);
	}

	@Override
	public boolean isInteractive() {
		return false;
	}
}
