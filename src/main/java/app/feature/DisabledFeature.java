package app.feature;

import app.formula.CalcSheetBase;

import app.presenter.ColorPresentation;

/**
 * A color presentation that always reports itself as disabled.
 */
public class DisabledFeature extends ColorPresentation {

	public DisabledFeature(CalcSheetBase calcSheetBase) {
		super(calcSheetBase);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
