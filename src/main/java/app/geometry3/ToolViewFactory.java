/*
 * Maps each construction type to the tool that previews it, and wraps that tool in a
 * TaskVisualizationView together with the type's ordinal. Each call creates a new tool and a new
 * wrapper view. The case names do not always match the tool class names, so the switch itself
 * shows which tool serves a type.
 */
package app.geometry3;

import android.content.Context;
import android.view.View;

import geometry2.ConstructionType;
import geometry3.TaskVisualizationView;

/**
 * Declared abstract and holding only a static method, so it is used through createView and cannot
 * be instantiated directly.
 */
public abstract class ToolViewFactory {
    /**
     * Passing null for constructionType makes the enum switch throw a NullPointerException before
     * any view is created.
     */
    public static View createView(ConstructionType constructionType, Context context) {
        View view;
        // The ordinal handed to each TaskVisualizationView is the enum position, so reordering or
        // inserting ConstructionType constants changes the number every preview receives.
        switch (constructionType) {
            case ReflectPointAboutLine:
                // The same Context goes to both the tool and the wrapper that hosts it.
                view = new TaskVisualizationView(context, new ReflectedPointsTool(context), constructionType.ordinal());
                break;
            case ReflectPointAboutPoint:
                view = new TaskVisualizationView(context, new MidpointReflectionTool(context), constructionType.ordinal());
                break;
            case TranslatePointByVector:
                // TranslatePointByVectorTool draws A, its image A' and the vector between them.
                view = new TaskVisualizationView(context, new TranslatePointByVectorTool(context), constructionType.ordinal());
                break;
            case Segment:
                // SegmentTool can also draw a second segment when the task fixes A or B.
                view = new TaskVisualizationView(context, new SegmentTool(context), constructionType.ordinal());
                break;
            case ReflectLineAboutLine:
                view = new TaskVisualizationView(context, new ReflectedLinesTool(context), constructionType.ordinal());
                break;
            case ReflectLineAboutPoint:
                view = new TaskVisualizationView(context, new ReflectionTool(context), constructionType.ordinal());
                break;
            case TranslateLineByVector:
                // TranslateLineByVector is served by ReflectedLineTool.
                view = new TaskVisualizationView(context, new ReflectedLineTool(context), constructionType.ordinal());
                break;
            case TwoLines:
                view = new TaskVisualizationView(context, new AngleBetweenLinesSketch(context), constructionType.ordinal());
                break;
            case AngleBisector:
                view = new TaskVisualizationView(context, new AngleBisectorTool(context), constructionType.ordinal());
                break;
            case AngleBisectorOfTwoLines:
                view = new TaskVisualizationView(context, new AngleBisectorTool2(context), constructionType.ordinal());
                break;
            case AngleValue:
                view = new TaskVisualizationView(context, new CircleQuantity(context), constructionType.ordinal());
                break;
            case TwoLinesDistance:
                view = new TaskVisualizationView(context, new DualLineView(context), constructionType.ordinal());
                break;
            case DistanceFromPointToLine:
                view = new TaskVisualizationView(context, new ShapeFactoryTrigonometry(context), constructionType.ordinal());
                break;
            case LineLineLocation:
                view = new TaskVisualizationView(context, new LineLineLocationTool(context), constructionType.ordinal());
                break;
            case PointLineLocation:
                view = new TaskVisualizationView(context, new PointLineLocationTool(context), constructionType.ordinal());
                break;
            case ThreePointsLocation:
                // ThreePointsLocationTool draws three labelled points and the clipped line through
                // two of them.
                view = new TaskVisualizationView(context, new ThreePointsLocationTool(context), constructionType.ordinal());
                break;
            case CircleByMiddlePointAndPoint:
                view = new TaskVisualizationView(context, new CircleInfoTool(context), constructionType.ordinal());
                break;
            case CircleByMiddlePointAndRadius:
                view = new TaskVisualizationView(context, new CircleMeasuresSketch(context), constructionType.ordinal());
                break;
            case CircleByThreePoints:
                view = new TaskVisualizationView(context, new CircleMeasureTool(context), constructionType.ordinal());
                break;
            case CircleByRadiusAndTwoPoints:
                view = new TaskVisualizationView(context, new CircleThroughPointsSketch(context), constructionType.ordinal());
                break;
            case ReflectCircleAboutPoint:
                // ReflectCircleAboutPointTool draws a circle and its image through a point, both
                // with the same radius.
                view = new TaskVisualizationView(context, new ReflectCircleAboutPointTool(context), constructionType.ordinal());
                break;
            case ReflectCircleAboutLine:
                view = new TaskVisualizationView(context, new MidpointLineTool(context), constructionType.ordinal());
                break;
            case TranslateCircleByVector:
                // TranslateCircleByVectorTool draws the circle, its translated image and the
                // vector u from one centre to the other.
                view = new TaskVisualizationView(context, new TranslateCircleByVectorTool(context), constructionType.ordinal());
                break;
            case TwoCirclesLocation:
                view = new TaskVisualizationView(context, new CircleEquationView(context), constructionType.ordinal());
                break;
            case CircleLineLocation:
                view = new TaskVisualizationView(context, new CircleLineLocationTool(context), constructionType.ordinal());
                break;
            case CirclePointLocation:
                view = new TaskVisualizationView(context, new MidpointCircleSketch(context), constructionType.ordinal());
                break;
            case TwoPoints:
                view = new TaskVisualizationView(context, new LineConstructionTool(context), constructionType.ordinal());
                break;
            // Any type without its own case, including constants added to the enum later, falls
            // back to NoPreviewView instead of failing.
            default:
                view = new TaskVisualizationView(context, new NoPreviewView(context), constructionType.ordinal());
                break;
        }
        // view is assigned on every path, including default, so any non-null type yields a view.
        return view;
    }
}
