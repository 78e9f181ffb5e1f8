/*
 * Abstract base for the diagram views that implement ShapeView. The constructor builds two shared
 * paints from ChartPaints, sets a minimum size and full-width, wrap-content layout params.
 * Subclasses draw with the protected size and paint fields and may override interface setters, as
 * TriangleView2 does with setFocusVariableType.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import app.formula.CalcSheetBase;
import app.formula.ChartPaints;
import app.triangle2.ShapeType;
import geometry3.ShapeClickListener;
import geometry3.ShapeView;
import geometry3.VariableTypeListener;

public abstract class BaseShapeView extends View implements ShapeView {
    /**
     * Assigned before the constructor body runs, so subclasses can read it as a default drawing
     * inset.
     */
    protected int size = ChartPaints.getSmallSpacing();
    protected Paint labelPaint;
    protected Paint linePaint;
    private CalcSheetBase task;
    protected int minSize;
    private ShapeType type;

    public void setOnBaseShapeViewClick(ShapeClickListener shapeClickListener) {
    }

    public BaseShapeView(Context context) {
        super(context);

        // Label paint is used by subclasses for text such as angle values, and line paint is kept
        // for outlines.
        labelPaint = ChartPaints.createCenteredAltValuePaint();
        linePaint = ChartPaints.createCenteredLargeValuePaint();
        minSize = ChartPaints.scale(40);

        // Spans the parent's width, while the height is left to content and onMeasure.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTask(CalcSheetBase task) {
        this.task = task;
    }

    @Override
    public void setShowType(int showType) {

    }

    @Override
    public void setShowSolution(boolean showSolution) {

    }

    @Override
    public void setPresentationVariableTypeChangeListener(VariableTypeListener listener) {

    }

    @Override
    public void setFocusVariableType(int typeIndex) {

    }

    /**
     * Overload taking a ShapeType; it only stores the value and does not redraw.
     */
    public void setShowType(ShapeType shape) {
        this.type = shape;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
