/*
 * Variable model for a shape task. The constructor builds the figure from the shape type and runs
 * the inherited variable setup. createVariableNames supplies angle, area and side entries plus a
 * general one.
 */
package app.tool;

import android.content.Context;

import app.formula.MeasureKind;
import app.presenter.AbstractVariableModel;
import app.triangle2.ShapeFactory;
import app.triangle2.ShapeType;
import figure.FigureIds;
import sum.VariableEntry;

import java.util.ArrayList;
import java.util.List;

public class AngleAreaSideTool extends AbstractVariableModel {

    public AngleAreaSideTool(ShapeType shape, Context context) {
        task = ShapeFactory.createFigure(shape);
        initializeVariables();
    }

	@Override
	protected List createVariableNames() {
		List <VariableEntry> result = new ArrayList<VariableEntry>();
		result.add(new VariableEntry(MeasureKind.Angle.ordinal(),
				FigureIds.angle));
		result.add(new VariableEntry(MeasureKind.Area.ordinal(),
				FigureIds.area));
		result.add(new VariableEntry(MeasureKind.Side.ordinal(),
				FigureIds.side));
		// The general entry has a null key, unlike the three measure entries keyed by MeasureKind
		// ordinals.
		result.add(new VariableEntry(null,
				FigureIds.general));
		return result;
	}
}
