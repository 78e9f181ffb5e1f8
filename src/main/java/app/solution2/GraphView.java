/*
 * Custom view that draws a graph of a Result answer through a GraphRenderer. setData stores the
 * answer and initRenderer creates the renderer. Both must happen before the first onDraw, which
 * casts the stored data to Result and passes its left, right, coefficient and kind to the
 * renderer.
 */
package app.solution2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import app.formula.Answerable;
import app.formula.DarkMode;

import chart.GraphRenderer;

import geometry.Result;

import java.util.ArrayList;

public class GraphView extends View {


    public GraphView(Context context)
    {
        super(context);
        // The background follows dark mode: near-black when enabled, white otherwise.
        if (DarkMode.isEnabled())
            setBackgroundColor(Color.parseColor("#121212"));
        else
            setBackgroundColor(Color.WHITE);
    }


    public void setData(Answerable answerable)
    {
        this.data = answerable;
    }

    public void initRenderer(ArrayList results) {

        // Prevents repeated calls from replacing a renderer that is already initialised.
        if (!rendererReady) {

            renderer = new GraphRenderer();

            renderer.init(new NaN.ExpressionPresentation.ExpressionDrawer(getContext(), this), Color.WHITE);
        }

        rendererReady = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);


        renderer.draw(canvas, getWidth(), getHeight(),((Result) data).getLeft(), ((Result) data).getRight(), ((Result) data).getCoefficient(), ((Result) data).getKind());


    }


    private GraphRenderer renderer;

    private boolean rendererReady;

    Answerable data;

}
