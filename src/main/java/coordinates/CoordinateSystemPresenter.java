package coordinates;

import android.content.Context;

import app.geometry3.ToolViewFactory;
import app.presenter.AbstractVariableModel;
import app.presenter3.ConstructionInputHandler;
import app.tool.ToolScreenSimple;
import geometry.CircleConstruction;
import geometry2.ConstructionType;
import geometry2.GeometryConstruction;
import sum.ExerciseSettings;
import sum.InputHandler;
import sum.Presenter;

/**
 * Builds the presenter of a coordinate-system task (points, lines and their relations) of one
 * construction type, with the type's sketch above its rows. The circle tasks of the list are
 * circle constructions, whose cells their sketches show.
 */
public class CoordinateSystemPresenter {

    /**
     * Circle tasks get a ConstructionInputHandler for their circle type. Every other type gets
     * rows built from a GeometryConstruction.
     */
    public Presenter create(ConstructionType type, Context context) {
        // ToolViewFactory wraps each sketch in a TaskVisualizationView, the presenter's view.
        ExerciseSettings view = (ExerciseSettings) ToolViewFactory.createView(type, context);
        // A null result means the task is one of points and lines, so it takes the
        // ConstructionInput branch below.
        CircleConstruction.ConstructionType circle = circleType(type);
        InputHandler input = circle != null ? new ConstructionInputHandler(circle, context) : new ConstructionInput(type);
        return new ToolScreenSimple(view, input, context);
    }

    /** The circle construction of a circle task, or null for a task of points and lines. */
    private static CircleConstruction.ConstructionType circleType(ConstructionType type) {
        // A construction type with no case here falls to default. It is then built as a
        // points-and-lines task, even if it is a circle.
        switch (type) {
            case CircleByMiddlePointAndPoint: return CircleConstruction.ConstructionType.TwoPoints;
            case CircleByMiddlePointAndRadius: return CircleConstruction.ConstructionType.MiddlePointAndRadius;
            case CircleByThreePoints: return CircleConstruction.ConstructionType.ThreePoints;
            case CircleByRadiusAndTwoPoints: return CircleConstruction.ConstructionType.RadiusAndTwoPoints;
            case TranslateCircleByVector: return CircleConstruction.ConstructionType.TranslationByVector;
            case ReflectCircleAboutPoint: return CircleConstruction.ConstructionType.ReflectAboutPoint;
            case ReflectCircleAboutLine: return CircleConstruction.ConstructionType.ReflectAboutLine;
            case TwoCirclesLocation: return CircleConstruction.ConstructionType.TwoCircles;
            case CircleLineLocation: return CircleConstruction.ConstructionType.CircleAndLine;
            case CirclePointLocation: return CircleConstruction.ConstructionType.CircleAndPoint;
            default: return null;
        }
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
