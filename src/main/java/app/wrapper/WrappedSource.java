/*
 * A ColorPresentation over a sheet that adds no behaviour of its own.
 */
package app.wrapper;

import app.formula.CalcSheetBase;

import app.presenter.ColorPresentation;

public class WrappedSource extends ColorPresentation {
	public WrappedSource(CalcSheetBase sheet) {
		super(sheet);
		}
	}
