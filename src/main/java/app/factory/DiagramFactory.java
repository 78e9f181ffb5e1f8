/*
 * Builds a new PlainNode item source for a calculation sheet on each call.
 */
package app.factory;

import app.formula.CalcSheetBase;
import app.node.PlainNode;
import text.format.ItemSource;

public class DiagramFactory {

    public ItemSource create(CalcSheetBase task) {
        return new PlainNode(task);
    }

}
