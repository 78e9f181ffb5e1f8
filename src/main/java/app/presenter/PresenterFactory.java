/*
 * Builds a Presenter for a ShapeType: ShapeViewFactory creates the visualization view, an
 * AngleAreaSideTool for the same shape serves as the model, and a ToolScreen joins both with the
 * context. The view is created before the model.
 */
package app.presenter;

import android.content.Context;

import app.diagram.ShapeViewFactory;
import app.tool.AngleAreaSideTool;
import app.tool.ToolScreen;
import app.triangle2.ShapeType;
import sum.ExerciseSettings;
import sum.InputHandler;
import sum.Presenter;

public class PresenterFactory {

    private InputHandler createModelHandler(ShapeType shape, Context c) {
        return  new AngleAreaSideTool(shape, c);
    }

    private ExerciseSettings createVisualizationView(ShapeType shape, Context c) {
        return (ExerciseSettings) ShapeViewFactory.createShapeView(shape, c, null, false);
    }

    public Presenter createPresenter(ShapeType shape, Context c) {
        ExerciseSettings view = createVisualizationView(shape, c);
        InputHandler model = createModelHandler(shape, c);
        return new ToolScreen(view, model, c);
    }
}
