package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import NaN.ExpressionPresentation.ExpressionDrawer;
import app.formula.ChartPaints;
import app.formula.FontStyle;
import app.formula.Relation;
import math.MathNode;

/**
 * Sketches the solution of a quadratic inequality a·x² + b·x + c (relation) 0: the parabola
 * opening up or down by the sign of a, crossing the x axis at its roots, with the part of the
 * axis where the relation holds drawn thick and the roots marked, filled when they belong to the
 * solution.
 */
public class GraphRenderer {

    private ExpressionDrawer drawer;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint solutionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The drawer writes the roots under the axis; holes are filled with the background colour. */
    public void init(ExpressionDrawer drawer, int backgroundColor) {
        this.drawer = drawer;
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(ChartPaints.scale(1));
        curvePaint.setColor(Color.rgb(0x19, 0x76, 0xD2));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(ChartPaints.scale(2));
        solutionPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        solutionPaint.setStrokeWidth(ChartPaints.scale(4));
        pointPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        holePaint.setColor(backgroundColor);
    }

    public void draw(Canvas canvas, int width, int height, MathNode left, MathNode right, MathNode coefficient, Relation kind) {
        float axisY = height / 2f;
        float margin = ChartPaints.scale(16);
        canvas.drawLine(margin, axisY, width - margin, axisY, axisPaint);

        // With no coefficient the parabola opens up; a coefficient of zero also counts as up.
        boolean up = coefficient == null || coefficient.getValue() >= 0;
        boolean positive = kind == Relation.GreaterThan || kind == Relation.GreaterThanOrEqual;
        boolean closed = kind == Relation.GreaterThanOrEqual || kind == Relation.LessThanOrEqual;
        float depth = height / 3f;

        // A single root given in either argument becomes first. Two roots are ordered so the
        // smaller is drawn on the left.
        MathNode first = left != null ? left : right;
        MathNode second = left != null ? right : null;
        if (first != null && second != null && first.getValue() > second.getValue()) {
            MathNode t = first;
            first = second;
            second = t;
        }

        Path curve = new Path();
        if (first == null) {
            // No roots: the parabola stays on one side of the axis; its sign holds everywhere.
            float vertexY = up ? axisY - depth / 2 : axisY + depth / 2;
            parabola(curve, width / 2f, vertexY, width / 2f - margin, up ? -depth : depth);
            canvas.drawPath(curve, curvePaint);
            if (up == positive) {
                canvas.drawLine(margin, axisY, width - margin, axisY, solutionPaint);
            }
            return;
        }

        // Roots are placed at fixed thirds of the width, not to scale. A double root sits at the
        // centre with its vertex on the axis.
        float x1 = second == null ? width / 2f : width / 3f;
        float x2 = second == null ? width / 2f : 2 * width / 3f;
        float mid = (x1 + x2) / 2;
        float vertexY = second == null ? axisY : (up ? axisY + depth : axisY - depth);
        float reach = width / 2f - margin;
        // Chosen so the curve passes through (x1, axis) and (x2, axis).
        float rise = second == null ? (up ? -depth : depth)
                : (axisY - vertexY) * (reach * reach) / ((x2 - mid) * (x2 - mid));
        parabola(curve, mid, vertexY, reach, rise);
        canvas.save();
        // Bounds the drawing to the view, since a large rise puts the curve's ends far outside it.
        canvas.clipRect(0, 0, width, height);
        canvas.drawPath(curve, curvePaint);
        canvas.restore();

        // Outside the roots the sign is that of a, between them the opposite.
        if (up == positive) {
            canvas.drawLine(margin, axisY, x1, axisY, solutionPaint);
            canvas.drawLine(x2, axisY, width - margin, axisY, solutionPaint);
        } else if (second != null) {
            canvas.drawLine(x1, axisY, x2, axisY, solutionPaint);
        }
        // Strict relations get open circles with a background-filled centre; ≤ and ≥ get filled
        // ones.
        root(canvas, x1, axisY, first, closed);
        if (second != null) {
            root(canvas, x2, axisY, second, closed);
        }
    }

    private static void parabola(Path path, float vertexX, float vertexY, float reach, float rise) {
        path.moveTo(vertexX - reach, vertexY + rise);
        // With the control point at vertexY − rise, the curve's midpoint height is a quarter of
        // each end plus half the control, which is exactly vertexY. In between, the height follows
        // vertexY + rise·((x − vertexX)/reach)².
        path.quadTo(vertexX, vertexY - rise, vertexX + reach, vertexY + rise);
    }

    private void root(Canvas canvas, float x, float y, MathNode value, boolean closed) {
        float r = ChartPaints.scale(5);
        canvas.drawCircle(x, y, r, pointPaint);
        if (!closed) {
            canvas.drawCircle(x, y, r - ChartPaints.scale(2), holePaint);
        }
        if (drawer != null) {
            // The label is laid out at most 120 scaled units wide, then centred under the point
            // and placed 10 below the axis.
            drawer.setExpression(value.toStrings(), ChartPaints.scale(120), FontStyle.Small, false);
            canvas.save();
            canvas.translate(x - drawer.getLayoutWidth() / 2, y + ChartPaints.scale(10));
            drawer.draw(canvas);
            canvas.restore();
        }
    }
}
