/*
 * Abstract Android view for drawing graphs. Each instance gets its own set of chart paints and a
 * SegmentPainter. Each draw binds the canvas to the painter before delegating to drawContent. Each
 * resize clears the registered shapes and recomputes layout before the superclass handles the new
 * size.
 */
package app.formula.view;

import app.diagram.BaseShapeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.formula.ChartPaints;

import app.items.ItemList;

import app.render.SegmentPainter;

import shapes.SegmentShape;

public abstract class BaseGraphView extends BaseShapeView {

    public BaseGraphView(Context context) {
        super(context);
    }

    protected Paint axisPaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint gridPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint curvePaint = ChartPaints.createMediumStrokePaint();
    protected Paint pointPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint12 = ChartPaints.createCenteredTextPaint();
    protected Paint selectionPaint = ChartPaints.createSelectionPaint();
    private SegmentPainter renderer = new SegmentPainter();
    /**
     * Filled by subclasses through addListener and emptied on every size change, so registration
     * belongs in updateLayout.
     */
    private ItemList listeners = new ItemList();

    protected void addListener(SegmentShape l) {
        listeners.add(l);
    }

    protected void clearListeners() {
        listeners.clear();
    }

    protected int focusVariableType;

    protected boolean isFocusVariable(int focusVar) {
        return focusVar == focusVariableType;
    }

    protected Rect bounds = new Rect();
    protected RectF boundsF = new RectF();
    protected Path clipPath;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas changes between draws, so it is rebound before drawContent uses the painter.
        renderer.setCanvas(canvas);
        drawContent(canvas, renderer);
    }

    protected abstract void updateLayout();

    protected abstract void drawContent(Canvas canvas, SegmentPainter painter);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Shapes are cleared before updateLayout so the layout pass can register a fresh set for
        // the new size.
        clearListeners();
        updateLayout();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event without acting on it.
        return true;
    }

    @Override
    public void setFocusVariableType(int focusVar) {
        this.focusVariableType = focusVar;
        // The painter gets the new type too, and invalidate schedules a redraw so the change
        // shows.
        renderer.setActiveType(focusVar);
        invalidate();
        super.setFocusVariableType(focusVar);
    }
}
