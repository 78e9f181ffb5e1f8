/*
 * Builds a Presenter for an equation grade in two steps: an InequalityEditor takes the input, then
 * a SetEditor wraps that delegate, with null as its first argument.
 */
package app.factory5;

import android.content.Context;

import app.editor.InequalityEditor;
import app.editor.SetEditor;
import geometry.EquationGrade;
import sum.InputHandler;
import sum.Presenter;

public class ChannelLoaderFactory {
	private InputHandler createDelegate(EquationGrade degree, Context context) {
		return new InequalityEditor(degree, context);
		}
	
	public Presenter create(EquationGrade degree, Context context) {
		InputHandler source= createDelegate(degree, context);
		return new SetEditor(null, source, context);
		}
	}
