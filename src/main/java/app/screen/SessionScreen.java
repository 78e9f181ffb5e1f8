/*
 * Screen model whose task is the unit model created for the given category, with variables
 * initialized once that task is set.
 */
package app.screen;

import android.content.Context;

import app.units2.UnitCategory;
import app.units2.UnitModelFactory;

import app.presenter.AbstractVariableModel;

public class SessionScreen extends AbstractVariableModel
{
	public SessionScreen(UnitCategory category, Context mctx)
	{
		task = UnitModelFactory.create(category);
		// Called only after task is assigned, so the base class initialization runs against the
		// new task.
		initializeVariables();			
	}
}
