/*
 * Builds a Presenter for a calculator Mode in two steps: an ExpressionEditorWithInput takes the
 * input, then an ExpressionEditor wraps that delegate, with null as its first argument.
 */
package app.factory5;

import android.content.Context;

import app.editor.ExpressionEditor;
import app.editor.ExpressionEditorWithInput;
import geometry.FactorCalculator.Mode;
import sum.InputHandler;
import sum.Presenter;

public class LoaderFactory {
	private InputHandler createDelegate(Mode mode, Context context) {
		return new ExpressionEditorWithInput(mode, context);
	}
	
	public Presenter create(Mode mode, Context context) {
		InputHandler source= createDelegate(mode, context);
		return new ExpressionEditor(null, source, context);
		}
	}
