/*
 * Chooses a solver component by category. The ordinal is turned into a Category constant, and each
 * of the ten listed categories calls its own factory. Each factory receives whichever of the form
 * number, sheet, context, table type and formula list it takes.
 */
package app.solution2;

import app.factory.ScreenFactory;
import app.factory2.ListItemFactory;
import app.factory5.ChannelSessionFactory;
import app.factory5.SessionFactory;
import app.formula.CalcSheetBase;
import app.presenter.ComponentFactory;
import app.presenter.ListComponentFactory;
import app.settings.Category;
import linearfunction.LinearFunctionFactory;
import coordinates.CoordinateSystemFactory;
import app.equation.ParameterViewFactory;
import sumAlt.ListItem;

import android.content.Context;

import java.util.List;

public abstract class SolverFactory {

	public static ListItem createSolver(int categoryOrdinal, int formNumber, CalcSheetBase sheet, Context context, int tableType, List formula) {

		// An ordinal outside 0 to Category.values().length - 1 throws
		// ArrayIndexOutOfBoundsException.
		Category category = Category.values()[categoryOrdinal];

		switch (category) {

			case GeometrySolver:
				return new ComponentFactory().createComponent(formNumber, sheet, context, tableType, formula);

			case Sequences:
				return new ListComponentFactory().createComponent(sheet, tableType, formula, context);

			case AnalyticGeometry:
				return new ListItemFactory().createItem(sheet, tableType, formula, context);

			case CoordinateSystem:
				return new CoordinateSystemFactory().createComponent(formNumber, sheet, context, tableType, formula);

			case Algebra:
				return new SessionFactory().create(sheet, tableType, context);

			case LinearFunction:
				return new LinearFunctionFactory().create(context, sheet, tableType);

			case QuadraticFunction:
				return new ScreenFactory().create(context, sheet, tableType);

			case CircleEquation:
				// Written fully qualified because the imported name SessionFactory already refers
				// to app.factory5.SessionFactory.
				return new app.factory3.SessionFactory().createSession(context, sheet, tableType, formula);

			case Equations:
				return new ParameterViewFactory().createView(context, sheet, tableType);

			case EquationsAndInequations:
				return new ChannelSessionFactory().create(sheet, tableType, context);
		}

		// Any category without a case falls through to a null result, so callers must handle null.
		return null;
	}


}
