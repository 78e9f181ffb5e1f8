/*
 * Supplies an ExpressionPanel built over the given sheet as an ItemSource.
 */
package app.factory5;

import app.formula.CalcSheetBase;
import panel.ExpressionPanel;
import text.format.ItemSource;

public class ResourceFactory {
	public ItemSource create(CalcSheetBase sheet) {
		return new ExpressionPanel(sheet);
		}
	}
