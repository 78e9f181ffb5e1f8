package coordinates;

import android.content.Context;

import app.geometry3.ToolViewFactory;
import app.presenter.AbstractVariableModel;
import app.tool.ToolScreenSimple;
import geometry2.ConstructionType;
import geometry2.GeometryConstruction;
import sum.ExerciseSettings;
import sum.Presenter;

/**
 * Builds the presenter of a coordinate-system task (points, lines and their relations) of one
 * construction type, with the type's sketch above its rows.
 */
public class CoordinateSystemPresenter {

    public Presenter create(ConstructionType type, Context context) {
        // ToolViewFactory wraps each sketch in a TaskVisualizationView, the presenter's view.
        ExerciseSettings view = (ExerciseSettings) ToolViewFactory.createView(type, context);
        return new ToolScreenSimple(view, new ConstructionInput(type), context);
    }

    /** The rows of a coordinate-system construction. */
    private static class ConstructionInput extends AbstractVariableModel {

        ConstructionInput(ConstructionType type) {
            // The task must exist before initializeVariables(), which builds the rows from it.
            this.task = new GeometryConstruction(type);
            initializeVariables();
        }
    }
}
