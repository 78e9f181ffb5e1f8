/*
 * Draws a right-triangle diagram on an Android canvas for one problem type, picked once from the
 * hint's id, and highlights one property chosen later through setFocusVariableType. Each onDraw
 * runs the base view's drawing first, then fits the triangle into a box derived from the view
 * size. The right angle sits at the bottom-left corner, the vertical leg on the left, and the
 * hypotenuse runs from top-left to bottom-right. The focus property adds a filled median, an angle
 * wedge or a whole-triangle fill. The problem type adds a shaded sub-triangle and labels such as
 * legs, a height or the inscribed circle. The bounds, boundsF and vertex fields are shared scratch
 * state that each draw overwrites.
 */
package app.triangle;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.MathUtils;
import math.FractionExpression;
import math.Formulas;
import math.TrigFunction;

import app.triangle2.ProblemType;
import app.triangle2.TriangleProperty;

import app.math.units.Hint;

public class RightTriangleView extends DiagramView {
    /**
     * Fixed at construction; it selects which of the type-specific blocks in drawTriangle run, and
     * a type tested by none of them gets only the outline and focus drawing.
     */
    private final ProblemType triangleType;
    protected final float density;
    /**
     * Stays null until setFocusVariableType is first called; the focus checks compare by
     * reference, so null matches none of them and draws no highlight.
     */
    private TriangleProperty focusType;
    private int strokeWidth;
    /**
     * Recomputed at the start of every draw; its bottom-left corner is the right-angle vertex and
     * its top-left and bottom-right corners are the other two vertices.
     */
    protected Rect bounds;
    /**
     * Scratch oval shared by every drawArc call; each arc sets it just before use, so a new arc
     * must set it too or it inherits the previous marker's position.
     */
    protected RectF boundsF;
    /**
     * The vertex fields are assigned only by the two inradius branches and stay null for every
     * other problem type.
     */
    protected PointF vertexA;
    protected PointF vertexB;
    protected PointF vertexC;

    public RightTriangleView(Context context, Hint diagram) {
        super(context, diagram);
        // Multiplies the dp-based marker sizes, arc radii and text offsets below to get pixels.
        density = getContext().getResources().getDisplayMetrics().density;
        // The hint id is used directly as an ordinal, so it must lie between zero and the number
        // of ProblemType constants minus one, or an ArrayIndexOutOfBoundsException is thrown.
        triangleType = ProblemType.values()[diagram.getId()];
        strokeWidth = 6;
        bounds = new Rect();
        boundsF = new RectF();
    }

    private void drawTriangle(Canvas canvas) {
        double c;
        int w = getWidth();
        // Leaves a strip of scale(5) pixels free below the drawing; the square of side area is the
        // largest that fits in the remaining space.
        int h = getHeight() - ChartPaints.scale(5);
        int area = Math.min(w, h);
        // Uses size from the base view as the margin kept inside that square on each side.
        int inset = size;
        float markerSize = 20 * density;
        int largeInset = ChartPaints.scale(30);
        float arcSize = 30 * density;

        // The box is the centred square shrunk by inset, then widened by largeInset on the left
        // and right. For example, w=600, h=400, inset=40 and largeInset=60 give left 80, top 40,
        // right 520 and bottom 360, a 440 by 320 box.
        bounds.set((w - area) / 2 + (inset - largeInset), (h - area) / 2 + inset, (w - area) / 2 + (area - inset + largeInset)
                , (h - area) / 2 + (area - inset));
        // A markerSize square centred on the right-angle vertex, used for the corner marker drawn
        // after the outline.
        boundsF.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);

        Path path = new Path();
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();

        // The inverse tangent of height over width is the interior angle at the bottom-right
        // vertex; the drawArc calls below treat it as degrees. In the 440 by 320 example the ratio
        // is about 0.727, giving roughly 36.
        c = MathUtils.inverseTrig(TrigFunction.TrigKind.Tg, (bounds.bottom - bounds.top) / (double) (bounds.right - bounds.left));

        canvas.drawPath(path, textPaint);
        // On Android canvases angles run clockwise from the positive x axis with y pointing down.
        // Starting at 270 (straight up) and sweeping 90 to 0 (right) puts the wedge inside the
        // right-angle corner.
        canvas.drawArc(boundsF, 180 + 90, 90, true, textPaint);

        Path lBase = new Path();
        lBase.moveTo(bounds.left, bounds.bottom);
        lBase.lineTo(bounds.right, bounds.bottom);
        // Median from the top vertex to the midpoint of the base, labelled 7 dp above the line.
        if (focusType == TriangleProperty.MedianA) {
            Path medianA = new Path();
            medianA.moveTo(bounds.left, bounds.top);
            medianA.lineTo((bounds.right + bounds.left) / 2, bounds.bottom);
            canvas.drawPath(medianA, fillPaint);
            canvas.drawTextOnPath("m₁", medianA, 0, -7 * density, outlinePaint);
        }
        // Median from the midpoint of the left leg to the bottom-right vertex; the negative
        // horizontal offset shifts its label back along the path.
        if (focusType == TriangleProperty.MedianB) {
            Path medianB = new Path();
            medianB.moveTo(bounds.left, (bounds.bottom + bounds.top) / 2);
            medianB.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(medianB, fillPaint);
            canvas.drawTextOnPath("m₂", medianB, -20 * density, -7 * density, outlinePaint);
        }
        // Median from the right-angle vertex to the midpoint of the hypotenuse.
        if (focusType == TriangleProperty.MedianC) {
            Path medianC = new Path();
            medianC.moveTo(bounds.left, bounds.bottom);
            medianC.lineTo((bounds.right + bounds.left) / 2, (bounds.bottom + bounds.top) / 2);
            canvas.drawPath(medianC, fillPaint);
            canvas.drawTextOnPath("m₃", medianC, 0, -7 * density, outlinePaint);
        }

        // Left leg traced bottom to top. Later blocks use it as a label path, replace it, or
        // append a contour to it.
        Path lSlope1 = new Path();
        lSlope1.moveTo(bounds.left, bounds.bottom);
        lSlope1.lineTo(bounds.left, bounds.top);

        if (focusType != TriangleProperty.Circumradius) {
            Path lBase1 = new Path();
            lBase1.moveTo(bounds.left, bounds.top);
            lBase1.lineTo(bounds.right, bounds.bottom);
        }

        // Centred on the bottom-right vertex, the wedge starts at 180 (back along the base) and
        // sweeps c clockwise, up to the hypotenuse, covering that vertex's interior angle.
        if (focusType == TriangleProperty.Beta) {
            //angle
            boundsF.set(bounds.right - arcSize, bounds.bottom - arcSize
                    , bounds.right + arcSize, bounds.bottom + arcSize);
            canvas.drawArc(boundsF, 180, (float) c, true, fillPaint);
        }

        // At the top-left vertex the hypotenuse leaves at direction c (down and right), and
        // sweeping 90 minus c ends at 90, straight down the left leg. With c near 36 the wedge
        // spans about 54.
        if (focusType == TriangleProperty.Alpha) {
            //angle
            boundsF.set(bounds.left - arcSize, bounds.top - arcSize
                    , bounds.left + arcSize, bounds.top + arcSize);
            canvas.drawArc(boundsF, (float) c + 0, 90 - (float) c, true, fillPaint);
        }

        // Both properties describe the whole figure, so the entire triangle is filled rather than
        // one element.
        if (focusType == TriangleProperty.Perimeter || focusType == TriangleProperty.Area) {
            canvas.drawPath(path, fillPaint);
        }

        if (triangleType == ProblemType.RightTriangleByMedianA) {
            canvas.drawTextOnPath("b", lSlope1, 0, -5 * density, outlinePaint);

            Path median = new Path();
            median.moveTo(bounds.left, bounds.top);
            median.lineTo((bounds.right + bounds.left) / 2, bounds.bottom);
            canvas.drawTextOnPath("m₁", median, 0, -7 * density, outlinePaint);
            // Continuing from the base midpoint to the corner and closing shades the triangle
            // bounded by the median, half the base and leg b. The label is drawn before this
            // extension, so it follows only the median segment.
            median.lineTo(bounds.left, bounds.bottom);
            median.close();

            canvas.drawPath(median, edgePaint);
            canvas.drawPath(median, fillPaint);

            // Left half of the base; the a, bar and 2 texts are stacked at different offsets above
            // it to read as the fraction a over 2.
            lSlope1 = new Path();
            lSlope1.moveTo(bounds.left, bounds.bottom);
            lSlope1.lineTo((bounds.left + bounds.right) / 2, bounds.bottom);
            canvas.drawTextOnPath("a", lSlope1, 0, -17 * density, outlinePaint);
            canvas.drawTextOnPath("_", lSlope1, 0, -15 * density, outlinePaint);
            canvas.drawTextOnPath("2", lSlope1, 0, -3 * density, outlinePaint);
        }

        if (triangleType == ProblemType.RightTriangleByMedianB) {
            // Median from the leg midpoint to the bottom-right vertex, then back to the corner,
            // shades the triangle formed by the median, the base and the lower half of leg b.
            Path median = new Path();
            median.moveTo(bounds.left, (bounds.bottom + bounds.top) / 2);
            median.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("m₂", median, -15 * density, -7 * density, outlinePaint);
            median.lineTo(bounds.left, bounds.bottom);
            median.close();

            canvas.drawPath(median, edgePaint);
            canvas.drawPath(median, fillPaint);

            lBase = new Path();
            lBase.moveTo(bounds.left, bounds.bottom);
            lBase.lineTo(bounds.right, bounds.bottom);

            canvas.drawTextOnPath("a", lBase, 0, -5 * density, outlinePaint);

            // Short horizontal path straddling the corner, from 20 dp left to 10 dp right, so the
            // stacked b over 2 fraction sits beside the lower half of the left leg.
            lSlope1 = new Path();
            lSlope1.moveTo(bounds.left - 20 * density, bounds.bottom);
            lSlope1.lineTo(bounds.left + 10 * density, bounds.bottom);
            canvas.drawTextOnPath("b", lSlope1,-4 * density, -27 * density, outlinePaint);
            canvas.drawTextOnPath("_", lSlope1,-4 * density, -25 * density, outlinePaint);
            canvas.drawTextOnPath("2", lSlope1,-4 * density, -13 * density, outlinePaint);
        }

        if (triangleType == ProblemType.RightTriangleByHeightAndAlpha) {
            //green variables
            FractionExpression any_angle = FractionExpression.fromDouble(c);
            FractionExpression xBase = FractionExpression.fromDouble(bounds.right - bounds.left);
            // From the base width and c, Cos and Sin give xLeapB and yLeapB. These are offsets
            // back from the bottom-right vertex to the point where the height h, drawn from the
            // right-angle vertex, meets the hypotenuse.
            double xSide = Formulas.applyFunction(xBase, any_angle, TrigFunction.TrigKind.Cos).getValue();
            double xLeapB = Formulas.applyFunction(FractionExpression.fromDouble(xSide), any_angle, TrigFunction.TrigKind.Cos).getValue();
            double yLeapB = Formulas.applyFunction(FractionExpression.fromDouble(xSide), any_angle, TrigFunction.TrigKind.Sin).getValue();

            // angle
            boundsF.set((float) (bounds.right - xLeapB - markerSize / 2), (float) (bounds.bottom - yLeapB - markerSize / 2), (float) (bounds.right - xLeapB + markerSize / 2), (float) (bounds.bottom - yLeapB + markerSize / 2));
            canvas.drawArc(boundsF, (float) c + 0, 90, true, textPaint);
            canvas.drawPoint(boundsF.left + markerSize / 2, boundsF.bottom - markerSize / 4, textPaint);

            // The moveTo starts a second contour on the existing left-leg path. It closes the
            // triangle of leg b, the height and the upper hypotenuse piece, which is then outlined
            // and filled.
            lSlope1.moveTo(bounds.left, bounds.bottom);
            lSlope1.lineTo(bounds.left, bounds.top);
            lSlope1.lineTo((float) (bounds.right - xLeapB), (float) (bounds.bottom - yLeapB));
            lSlope1.close();

            //green
            canvas.drawPath(lSlope1, edgePaint);
            canvas.drawPath(lSlope1, fillPaint);

            //height
            Path alpha2new = new Path();
            alpha2new.moveTo(bounds.left, bounds.bottom);
            alpha2new.lineTo((float) (bounds.right - xLeapB), (float) (bounds.bottom - yLeapB));
            canvas.drawTextOnPath("h", alpha2new, 0, -5 * density, outlinePaint);

            //side b
            lSlope1 = new Path();
            lSlope1.moveTo(bounds.left, bounds.bottom);
            lSlope1.lineTo(bounds.left, bounds.top);
            canvas.drawTextOnPath("b", lSlope1, 0, -5 * density, outlinePaint);

            //angle
            boundsF.set(bounds.left - arcSize, bounds.top - arcSize
                    , bounds.left + arcSize, bounds.top + arcSize);
            canvas.drawArc(boundsF, (float) c + 0, 90 - (float) c, true, markerPaint);
            // The alpha wedge repeats the focus Alpha geometry but with markerPaint, and the
            // symbol is placed inside it.
            canvas.drawText("α", boundsF.centerX() + 8 * density, boundsF.centerY() + 17 * density, linePaint);

            // The corner marker is drawn again after the shading and labels so it stays on top of
            // them.
            boundsF.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);
            canvas.drawArc(boundsF, 180 + 90, 90, true, textPaint);
        }

        if (triangleType == ProblemType.RightTriangleByHeightAndBeta) {
            //green variables
            FractionExpression any_angle = FractionExpression.fromDouble(c);
            FractionExpression xBase = FractionExpression.fromDouble(bounds.right - bounds.left);
            double xSide = Formulas.applyFunction(xBase, any_angle, TrigFunction.TrigKind.Cos).getValue();
            double xLeapB = Formulas.applyFunction(FractionExpression.fromDouble(xSide), any_angle, TrigFunction.TrigKind.Cos).getValue();
            double yLeapB = Formulas.applyFunction(FractionExpression.fromDouble(xSide), any_angle, TrigFunction.TrigKind.Sin).getValue();

            // angle
            boundsF.set((float) (bounds.right - xLeapB - markerSize / 2), (float) (bounds.bottom - yLeapB - markerSize / 2), (float) (bounds.right - xLeapB + markerSize / 2), (float) (bounds.bottom - yLeapB + markerSize / 2));
            canvas.drawArc(boundsF, (float) c + 0, 90, true, textPaint);
            canvas.drawPoint(boundsF.left + markerSize / 2, boundsF.bottom - markerSize / 4, textPaint);

            // Shades the triangle of base a, the height and the lower hypotenuse piece, the part
            // that contains angle beta at the bottom-right vertex.
            Path hypNew = new Path();
            hypNew.moveTo(bounds.right, bounds.bottom);
            hypNew.lineTo(bounds.left, bounds.bottom);
            hypNew.lineTo((float) (bounds.right - xLeapB), (float) (bounds.bottom - yLeapB));
            hypNew.close();

            //green
            canvas.drawPath(hypNew, edgePaint);
            canvas.drawPath(hypNew, fillPaint);

            //height
            Path alpha2new = new Path();
            alpha2new.moveTo(bounds.left, bounds.bottom);
            alpha2new.lineTo((float) (bounds.right - xLeapB), (float) (bounds.bottom - yLeapB));
            canvas.drawTextOnPath("h", alpha2new, 0, -5 * density, outlinePaint);

            //side a
            Path lBase1 = new Path();
            lBase1.moveTo(bounds.left, bounds.bottom);
            lBase1.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("a", lBase1, 0, -5 * density, outlinePaint);

            //angle
            boundsF.set(bounds.right - arcSize, bounds.bottom - arcSize
                    , bounds.right + arcSize, bounds.bottom + arcSize);
            canvas.drawArc(boundsF, 180, (float) c, true, markerPaint);
            canvas.drawText("β", boundsF.centerX() - 18 * density, boundsF.centerY() - 3 * density, linePaint);

            boundsF.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);
            canvas.drawArc(boundsF, 180 + 90, 90, true, textPaint);
            // The foot marker and the fill are repeated after the beta wedge and labels so they
            // are layered over them.
            boundsF.set((float) (bounds.right - xLeapB - markerSize / 2), (float) (bounds.bottom - yLeapB - markerSize / 2), (float) (bounds.right - xLeapB + markerSize / 2), (float) (bounds.bottom - yLeapB + markerSize / 2));
            canvas.drawArc(boundsF, (float) c + 0, 90, true, textPaint);
            canvas.drawPoint(boundsF.left + markerSize / 2, boundsF.bottom - markerSize / 4, textPaint);

            canvas.drawPath(hypNew, fillPaint);
        }

        if (triangleType == ProblemType.RightTriangleByInradiusAndBeta) {
            // Names the right-angle vertex A, the top vertex B and the bottom-right vertex C, so
            // the sides opposite them are a (hypotenuse), b (base) and sideC (left leg).
            vertexA = new PointF(bounds.left, bounds.bottom);
            vertexB = new PointF(bounds.left, bounds.top);
            vertexC = new PointF(bounds.right, bounds.bottom);

            double a = Math.sqrt((vertexB.x - vertexC.x) * (vertexB.x - vertexC.x)
                    + (vertexB.y - vertexC.y) * (vertexB.y - vertexC.y));

            double b = Math.sqrt((vertexA.x - vertexC.x) * (vertexA.x - vertexC.x)
                    + (vertexA.y - vertexC.y) * (vertexA.y - vertexC.y));

            double sideC = Math.sqrt((vertexB.x - vertexA.x) * (vertexB.x - vertexA.x)
                    + (vertexB.y - vertexA.y) * (vertexB.y - vertexA.y));

            double p = a + b + sideC;

            // incenter and inradius of the triangle
            float centerX = (float) ((a * vertexA.x + b * vertexB.x + sideC * vertexC.x) / p);
            float centerY = (float) ((a * vertexA.y + b * vertexB.y + sideC * vertexC.y) / p);
            // For a right triangle the inradius is the sum of the legs minus the hypotenuse,
            // halved: (440+320-544)/2, about 108. This matches the incenter offset from both legs.
            float radius = (float) ((b + sideC - a) / 2);

            Path inradius = new Path();
            // Vertical segment from the base's tangent point up to the incenter, labelled r.
            inradius.moveTo(centerX, bounds.bottom);
            inradius.lineTo(centerX, centerY);

            //green variables
            FractionExpression any_angle = FractionExpression.fromDouble(c);
            FractionExpression xBase = FractionExpression.fromDouble(bounds.right - bounds.left);
            double xSide = Formulas.applyFunction(xBase, any_angle, TrigFunction.TrigKind.Cos).getValue();
            double xLeapB = Formulas.applyFunction(FractionExpression.fromDouble(xSide), any_angle, TrigFunction.TrigKind.Cos).getValue();
            double yLeapB = Formulas.applyFunction(FractionExpression.fromDouble(xSide), any_angle, TrigFunction.TrigKind.Sin).getValue();

            // angle
            boundsF.set((float) (bounds.right - xLeapB - markerSize / 2), (float) (bounds.bottom - yLeapB - markerSize / 2), (float) (bounds.right - xLeapB + markerSize / 2), (float) (bounds.bottom - yLeapB + markerSize / 2));
            canvas.drawArc(boundsF, (float) c + 0, 90, true, textPaint);
            canvas.drawPoint(boundsF.left + markerSize / 2, boundsF.bottom - markerSize / 4, textPaint);

            // The incenter lies on the bisector at the bottom-right vertex, so this triangle
            // (vertex, tangent point, incenter) has angle beta/2 there.
            Path hypNew = new Path();
            hypNew.moveTo(bounds.right, bounds.bottom);
            hypNew.lineTo(centerX, bounds.bottom);
            hypNew.lineTo(centerX, centerY);
            hypNew.close();

            //green
            canvas.drawPath(hypNew, edgePaint);
            canvas.drawPath(hypNew, fillPaint);
            canvas.drawPath(inradius, fillPaint);

            //radius
            canvas.drawTextOnPath("r", inradius, 0, -5 * density, outlinePaint);
            canvas.drawCircle(centerX, centerY, radius, textPaint);

            //height
            Path alpha2new = new Path();
            alpha2new.moveTo(bounds.left, bounds.bottom);
            alpha2new.lineTo((float) (bounds.right - xLeapB), (float) (bounds.bottom - yLeapB));
            canvas.drawPath(alpha2new, textPaint);

            //side a
            Path lBase1 = new Path();
            lBase1.moveTo(bounds.left, bounds.bottom);
            lBase1.lineTo(bounds.right, bounds.bottom);
            // Labelled on the full base: the tangent point splits it into r next to the right
            // angle and a minus r next to the bottom-right vertex.
            canvas.drawTextOnPath("a - r", lBase1, 0, -5 * density, outlinePaint);

            //angle
            boundsF.set(bounds.right - arcSize, bounds.bottom - arcSize
                    , bounds.right + arcSize, bounds.bottom + arcSize);
            // Sweeping c/2 from 180 marks only the lower half of beta, the half inside the shaded
            // triangle.
            canvas.drawArc(boundsF, 180, (float) c / 2, true, markerPaint);
            canvas.drawText("β", boundsF.centerX() + 5 * density, boundsF.centerY() - 15 * density, linePaint);
            canvas.drawText("_", boundsF.centerX() + 5 * density, boundsF.centerY() - 12 * density, linePaint);
            canvas.drawText("2", boundsF.centerX() + 5 * density, boundsF.centerY() + 0 * density, linePaint);

            boundsF.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);
            canvas.drawArc(boundsF, 180 + 90, 90, true, textPaint);
            boundsF.set((float) (bounds.right - xLeapB - markerSize / 2), (float) (bounds.bottom - yLeapB - markerSize / 2), (float) (bounds.right - xLeapB + markerSize / 2), (float) (bounds.bottom - yLeapB + markerSize / 2));
            canvas.drawArc(boundsF, (float) c + 0, 90, true, textPaint);
            canvas.drawPoint(boundsF.left + markerSize / 2, boundsF.bottom - markerSize / 4, textPaint);

            canvas.drawPath(hypNew, fillPaint);
        }

        if (triangleType == ProblemType.RightTriangleByInradiusAndAlpha) {
            vertexA = new PointF(bounds.left, bounds.bottom);
            vertexB = new PointF(bounds.left, bounds.top);
            vertexC = new PointF(bounds.right, bounds.bottom);

            double a = Math.sqrt((vertexB.x - vertexC.x) * (vertexB.x - vertexC.x)
                    + (vertexB.y - vertexC.y) * (vertexB.y - vertexC.y));

            double b = Math.sqrt((vertexA.x - vertexC.x) * (vertexA.x - vertexC.x)
                    + (vertexA.y - vertexC.y) * (vertexA.y - vertexC.y));

            double sideC = Math.sqrt((vertexB.x - vertexA.x) * (vertexB.x - vertexA.x)
                    + (vertexB.y - vertexA.y) * (vertexB.y - vertexA.y));

            double p = a + b + sideC;

            // incenter and inradius of the triangle
            float centerX = (float) ((a * vertexA.x + b * vertexB.x + sideC * vertexC.x) / p);
            float centerY = (float) ((a * vertexA.y + b * vertexB.y + sideC * vertexC.y) / p);
            float radius = (float) ((b + sideC - a) / 2);

            Path altitude = new Path();
            // Horizontal segment from the left leg's tangent point to the incenter, labelled r.
            altitude.moveTo(bounds.left, centerY);
            altitude.lineTo(centerX, centerY);

            //green variables
            FractionExpression any_angle = FractionExpression.fromDouble(c);
            FractionExpression xBase = FractionExpression.fromDouble(bounds.right - bounds.left);
            double xSide = Formulas.applyFunction(xBase, any_angle, TrigFunction.TrigKind.Cos).getValue();
            double xLeapB = Formulas.applyFunction(FractionExpression.fromDouble(xSide), any_angle, TrigFunction.TrigKind.Cos).getValue();
            double yLeapB = Formulas.applyFunction(FractionExpression.fromDouble(xSide), any_angle, TrigFunction.TrigKind.Sin).getValue();

            // angle
            boundsF.set((float) (bounds.right - xLeapB - markerSize / 2), (float) (bounds.bottom - yLeapB - markerSize / 2), (float) (bounds.right - xLeapB + markerSize / 2), (float) (bounds.bottom - yLeapB + markerSize / 2));
            canvas.drawArc(boundsF, (float) c + 0, 90, true, textPaint);
            canvas.drawPoint(boundsF.left + markerSize / 2, boundsF.bottom - markerSize / 4, textPaint);

            // The triangle of the tangent point, the top vertex and the incenter has angle alpha/2
            // at the top vertex because the incenter lies on that vertex's bisector.
            Path hypNew = new Path();
            hypNew.moveTo(bounds.left, centerY);
            hypNew.lineTo(bounds.left, bounds.top);
            hypNew.lineTo(centerX, centerY);
            hypNew.close();

            //green
            canvas.drawPath(hypNew, edgePaint);
            canvas.drawPath(hypNew, fillPaint);
            canvas.drawTextOnPath("r", altitude, 0, -5 * density, outlinePaint);

            //radius
            canvas.drawCircle(centerX, centerY, radius, textPaint);

            //height
            Path alpha1new = new Path();
            alpha1new.moveTo(bounds.left, bounds.bottom);
            alpha1new.lineTo((float) (bounds.right - xLeapB), (float) (bounds.bottom - yLeapB));
            canvas.drawPath(alpha1new, textPaint);

            //side b
            Path lBase1 = new Path();
            lBase1.moveTo(bounds.left, bounds.bottom);
            lBase1.lineTo(bounds.left, bounds.top);
            // The 15 dp horizontal offset shifts the label up the leg, toward the upper segment
            // that runs from the tangent point to the top vertex.
            canvas.drawTextOnPath("b - r", lBase1, 15 * density, -5 * density, outlinePaint);

            //angle
            boundsF.set(bounds.left - arcSize, bounds.top - arcSize
                    , bounds.left + arcSize, bounds.top + arcSize);
            // The wedge starts halfway through alpha and sweeps the remaining half down to the
            // leg. With c=36 it starts at 63 and sweeps 27.
            canvas.drawArc(boundsF, (float) c  + (90 - (float) c) / 2, (90 - (float) c) / 2, true, markerPaint);
            canvas.drawText("α", boundsF.centerX() - 8 * density, boundsF.centerY() + 3 * density, linePaint);
            canvas.drawText("_", boundsF.centerX() - 8 * density, boundsF.centerY() + 5 * density, linePaint);
            canvas.drawText("2", boundsF.centerX() - 8 * density, boundsF.centerY() + 16 * density, linePaint);

            boundsF.set(bounds.left - markerSize / 2, bounds.bottom - markerSize / 2, bounds.left + markerSize / 2, bounds.bottom + markerSize / 2);
            canvas.drawArc(boundsF, 180 + 90, 90, true, textPaint);
        }


        lSlope1.reset();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first, so the triangle is painted over its content.
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    public void setFocusVariableType(int value) {
        // The value is an ordinal into TriangleProperty and must be in range. invalidate schedules
        // onDraw, which reads the new focus.
        focusType = TriangleProperty.values()[value];
        invalidate();
    }
}
