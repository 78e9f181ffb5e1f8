/*
 * Custom Android view that plots a line on the theme accent background. The constructor stores the
 * two values given as originX and originY and builds a GridRenderer, and each onDraw passes the
 * canvas, the current view size and those two values to drawGrid.
 */
package app.graph2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import app.formula.ThemeColors;

public class GraphView extends View {
    private GridRenderer renderer;
    private double originX;
    private double originY;

    public GraphView(Context context, double originX, double originY) {
        super(context);
        this.originX = originX;
        this.originY = originY;
        initRenderer();
        setBackgroundColor(ThemeColors.getAccentColor());
    }

    /**
     * init must run before the first onDraw, because drawGrid strokes with the Paint and Path that
     * init creates.
     */
    private void initRenderer() {
        renderer = new GridRenderer();
        renderer.init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.drawGrid(canvas, getWidth(), getHeight(), originX, originY);
    }
}
