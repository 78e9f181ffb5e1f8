/*
 * Wraps the list that valuesOf gives for an id in a StaticListPresentation, or returns null when
 * valuesOf gives null.
 */
package app.units2;

import java.util.ArrayList;

import app.expr.Presentation;
import app.expr.StaticListPresentation;
import app.formula.CalcSheetBase;

public abstract class AbstractUnitModel extends CalcSheetBase {
	
	@Override
	public Presentation buildExpression(int id, boolean isCell) {
		ArrayList values = valuesOf(id, isCell);
		
		if (values == null) return null;
		
		return new StaticListPresentation(values);
	}
}
