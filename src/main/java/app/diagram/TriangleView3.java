/*
 * Draws a right triangle with its right angle at the bottom-left, side a along the bottom, side b
 * up the left and side c as the hypotenuse, and highlights the TriangleProperty chosen through
 * setFocusVariableType. Each onDraw pass calls drawTriangle, which recomputes the bounds from the
 * current view size. It then derives the angle at the bottom-right vertex and the foot of the
 * altitude, and draws the base figure, angle markers and labels. The layers for the selected
 * property come last. Branches share state set earlier in the same pass: arcBounds is repositioned
 * before each arc, and circumcenter is set before the circumradius line reads it.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.TriangleProperty;
import math.Formulas;
import math.FractionExpression;
import math.MathUtils;
import math.TrigFunction;

public class TriangleView3 extends BaseShapeView {

    protected Paint linePaint4 = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint fillPaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint axisPaint = ChartPaints.createMediumStrokePaint();
    /**
     * Null until setFocusVariableType is called; with null the base figure, altitude and default
     * labels are drawn and nothing is highlighted.
     */
    private TriangleProperty selectedFeature;
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint3 = ChartPaints.createCenteredTextPaint();
    protected Paint accentPaint = ChartPaints.createAccentPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private final static String BETA_SYMBOL = "β";
    private final static String ALPHA_SYMBOL = "α";
    private int margin = 6;
    /**
     * Written only in passes with Circumradius selected: the centre of bounds, which is the
     * hypotenuse midpoint.
     */
    protected PointF circumcenter;
    protected float circumradius;

    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();
    /**
     * The vertex points are reassigned only in the Inradius branch.
     */
    protected PointF vertexBottomLeft;
    protected PointF vertexTopLeft;
    protected PointF vertexBottomRight;

    public TriangleView3(Context context, DiagramModel model) {
        super(context);
    }

    /**
     * Takes the largest square that fits, with scale(5) already removed from the height, centres
     * and insets it by padding, then widens it by scale(30) on each side, so the triangle is wider
     * than tall.
     */
    private void drawTriangle(Canvas canvas) {
        int w = getWidth();
        int h = getHeight() - ChartPaints.scale(5) ;
        int size = Math.min(w, h);
        int padding = this.size;

        float hintSize = 20 * density;
        int extremesPaddingH = ChartPaints.scale(30);
        // radius of the angle arcs at the acute vertices
        float angleArcRadius = 40 * density;

        // The circumcircle passes through all three vertices and reaches beyond bounds, so this
        // case pads nine times as much and halves the marker and arc sizes to leave room for it.
        if (selectedFeature == TriangleProperty.Circumradius) {
            padding = 9 * this.size;
            hintSize = 10 * density;
            angleArcRadius = 20 * density;
        }

        bounds.set(
                padding + ((w - size) / 2) -extremesPaddingH,
                padding + ((h - size) / 2),
                size + ((w - size) / 2) - padding + extremesPaddingH,
                size + ((h - size) / 2) - padding
        );

        // Small square around the bottom-left vertex for the right-angle marker.
        arcBounds.set(
                bounds.left - hintSize / 2,
                bounds.bottom - hintSize / 2,
                bounds.left + hintSize / 2,
                bounds.bottom + hintSize / 2
        );

        Path triangle = new Path();

        triangle.moveTo(bounds.left, bounds.top);
        triangle.lineTo(bounds.right, bounds.bottom);
        triangle.lineTo(bounds.left, bounds.bottom);
        triangle.close();
        // In a right triangle the circumcentre is the midpoint of the hypotenuse, which is the
        // centre of bounds, and the radius is half the diagonal; e.g. a 400×300 box gives R = 250.
        if (selectedFeature == TriangleProperty.Circumradius) {
            circumcenter = new PointF();
            circumcenter.x = bounds.left + (bounds.right - bounds.left) / 2;
            circumcenter.y = bounds.top + (bounds.bottom - bounds.top) / 2;
            circumradius = (float) Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top)) /2f;
            canvas.drawCircle(circumcenter.x, circumcenter.y, circumradius, linePaint4);
        }

        // Tg-kind inverse of height over width, the angle β at the bottom-right vertex; drawArc
        // below takes it as a sweep in degrees, so the arcs line up with the hypotenuse only when
        // it is in degrees.
        double toRadians = MathUtils.inverseTrig(
                TrigFunction.TrigKind.Tg,
                (bounds.bottom - bounds.top)/(double)(bounds.right - bounds.left)
        );

        FractionExpression angle = FractionExpression.fromDouble(toRadians);

        // These three values locate the foot of the altitude from the bottom-left vertex.
        // projectedBase is a·cos β, the distance along c from the bottom-right vertex to the foot.
        // Its cos and sin parts are the foot's x and y offsets from that vertex. For a 400×300
        // box, β ≈ 36.87° with cos 0.8 and sin 0.6 gives 320, 256 and 192, so the foot lies at
        // (right − 256, bottom − 192).
        double projectedBase = Formulas.applyFunction(
                FractionExpression.fromDouble(bounds.right - bounds.left),
                angle,
                TrigFunction.TrigKind.Cos
                ).getValue();

        double projectedHeight = Formulas.applyFunction(
                FractionExpression.fromDouble(projectedBase),
                angle,
                TrigFunction.TrigKind.Cos
        ).getValue();

        double perpendicularExtent = Formulas.applyFunction(
                FractionExpression.fromDouble(projectedBase),
                angle,
                TrigFunction.TrigKind.Sin
        ).getValue();


        canvas.drawPath(triangle, fillPaint);
        canvas.drawPath(triangle, linePaint4);
        // Start 270 with sweep 90 covers the quarter from straight up to straight right, the
        // inside of the right angle.
        canvas.drawArc(arcBounds, 270, 90, true, linePaint4);

        // Area tints the triangle and outlines it thickly.
        if (selectedFeature == TriangleProperty.Area) {
            canvas.drawPath(triangle, accentPaint);
            canvas.drawPath(triangle, highlightPaint);
        };



        // β arc at the bottom-right vertex: it starts at 180, pointing left along a, and sweeps β
        // clockwise up to the hypotenuse, since y grows downward.
        arcBounds.set(
                bounds.right - angleArcRadius,
                bounds.bottom - angleArcRadius,
                bounds.right + angleArcRadius,
                bounds.bottom + angleArcRadius
        );

        canvas.drawArc(arcBounds, 180, (float)toRadians, true, this.linePaint4);

        arcBounds.set(
                bounds.left - angleArcRadius,
                bounds.top - angleArcRadius,
                bounds.left + angleArcRadius,
                bounds.top + angleArcRadius
        );

        // At the top-left vertex the hypotenuse leaves β below the horizontal, so the arc starts
        // there and sweeps 90 − β, which is α, down to side b.
        canvas.drawArc(arcBounds, 0 + (float)toRadians, 90 - (float)toRadians, true, this.linePaint4);

        Path heightPath = new Path();

        // No altitude is drawn while any median is selected; heightPath then stays empty.
        if (
            !(selectedFeature == TriangleProperty.MedianB
            || selectedFeature == TriangleProperty.MedianA)
            && selectedFeature != TriangleProperty.MedianC
        ) {

            heightPath.moveTo(bounds.left, bounds.bottom);
            heightPath.lineTo(
                    (float)(bounds.right - projectedHeight),
                    (float)(bounds.bottom - perpendicularExtent)
            );
            canvas.drawPath(heightPath, linePaint4);

            // Right-angle marker at the foot of the altitude, with a dot inside it.
            arcBounds.set(
                    (float)(bounds.right - projectedHeight - hintSize / 2),
                    (float)(bounds.bottom - perpendicularExtent - hintSize / 2),
                    (float)(bounds.right - projectedHeight + hintSize / 2),
                    (float)(bounds.bottom - perpendicularExtent + hintSize / 2)
            );

            canvas.drawArc(arcBounds, 0 + (float)toRadians, 90, true, this.linePaint4);

            canvas.drawPoint(arcBounds.left + hintSize/2, arcBounds.bottom - hintSize/4, this.linePaint4);

        }

        Path sideA = new Path();
        sideA.moveTo(bounds.left, bounds.bottom);
        sideA.lineTo(bounds.right, bounds.bottom);

        // Ticks 5 pixels long at both ends mark the extent of the highlighted side.
        if (selectedFeature == TriangleProperty.SideA) {
            canvas.drawLine(
                    bounds.left,
                    bounds.bottom,
                    bounds.right,
                    bounds.bottom,
                    highlightPaint
            );
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);

        }

        if (selectedFeature == TriangleProperty.SideB) {
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, highlightPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, highlightPaint);
        }
        if (selectedFeature == TriangleProperty.SideC) {
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, highlightPaint);
            // Short slanted ticks at both ends of the hypotenuse.
            canvas.drawLine(bounds.left - 2, bounds.top + 3, bounds.left + 2, bounds.top - 3, highlightPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, highlightPaint);
        }

        canvas.drawTextOnPath("a", sideA, 5f * density, -5f * density, labelPaint3);


        // MedianA joins the top-left vertex to the midpoint of a; MedianB below joins the midpoint
        // of b to the bottom-right vertex; MedianC joins the right-angle vertex to the midpoint of
        // c.
        if (selectedFeature == TriangleProperty.MedianA) {
            Path medianAPath = new Path();
            medianAPath.moveTo(bounds.left, bounds.top);
            medianAPath.lineTo((bounds.right + bounds.left) / 2, bounds.bottom);
            canvas.drawPath(medianAPath, highlightPaint);
            canvas.drawTextOnPath("m₁", medianAPath, 0, -7f * density, labelPaint3);
        }


        if (selectedFeature == TriangleProperty.MedianB) {
            Path medianBPath = new Path();
            medianBPath.moveTo(bounds.left, (bounds.bottom + bounds.top) / 2);
            medianBPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(medianBPath, highlightPaint);
            canvas.drawTextOnPath("m₂", medianBPath, 0, -7f * density, labelPaint3);
        }

        if (selectedFeature == TriangleProperty.MedianC) {
            Path medianAPath = new Path();
            medianAPath.moveTo(bounds.left, bounds.bottom);
            medianAPath.lineTo((bounds.right + bounds.left) / 2, (bounds.bottom + bounds.top) / 2);
            canvas.drawPath(medianAPath, highlightPaint);
            canvas.drawTextOnPath("m₃", medianAPath, 0, -7f * density, labelPaint3);
        }

        Path sideB = new Path();
        sideB.moveTo(bounds.left, bounds.bottom);
        sideB.lineTo(bounds.left, bounds.top);
        // While the circumcircle is shown, the b, h and c labels are left out.
        if (selectedFeature != TriangleProperty.Circumradius) {
            canvas.drawTextOnPath("b", sideB, 0f, -5f * density, labelPaint3);

            if (!(
                    selectedFeature == TriangleProperty.MedianB
                            || selectedFeature == TriangleProperty.MedianA
                            || selectedFeature == TriangleProperty.MedianC
            )) {
                canvas.drawTextOnPath("h", heightPath, 0, -5 * density, labelPaint3);
            }

            Path sideC = new Path();
            sideC.moveTo(bounds.left, bounds.top);
            sideC.lineTo(bounds.right, bounds.bottom);

            // c is not labelled while one of its segments, c₁ or c₂, carries its own label.
            if (
                    selectedFeature != TriangleProperty.SideCSegmentToSideA
                            && selectedFeature != TriangleProperty.SideCSegmentToSideB
            ) {
                canvas.drawTextOnPath("c", sideC, 0, -5 * density, labelPaint3);
            }

        }

        if (selectedFeature == TriangleProperty.Beta) {
            // Reset because arcBounds last held the α arc or the altitude-foot marker; this is the
            // same rectangle as the base β arc, so the highlight lies exactly over it.
            arcBounds.set(
                    bounds.right - angleArcRadius,
                    bounds.bottom - angleArcRadius,
                    bounds.right + angleArcRadius,
                    bounds.bottom + angleArcRadius
            );

            canvas.drawArc(arcBounds, 180, (float)toRadians, true, this.highlightPaint);
        }

        if (selectedFeature == TriangleProperty.Alpha) {

            arcBounds.set(
                    bounds.left - angleArcRadius,
                    bounds.top - angleArcRadius,
                    bounds.left + angleArcRadius,
                    bounds.top + angleArcRadius
            );
            canvas.drawArc(arcBounds, 0 + (float)toRadians, 90 - (float)toRadians, true, this.highlightPaint);
        }

        if (selectedFeature == TriangleProperty.HeightC) {
            canvas.drawPath(heightPath, highlightPaint);
        }

        // c₂ runs from the top-left vertex to the altitude foot and c₁ from the foot to the
        // bottom-right vertex; in the 400×300 example they are 180 and 320 long, together the
        // hypotenuse of 500.
        if (selectedFeature == TriangleProperty.SideCSegmentToSideB) {
            Path sectorC2 = new Path();
            sectorC2.moveTo(bounds.left, bounds.top);
            sectorC2.lineTo(
                    (float)(bounds.right - projectedHeight),
                    (float)(bounds.bottom - perpendicularExtent)
            );
            canvas.drawPath(sectorC2, highlightPaint);

            canvas.drawTextOnPath("c₂", sectorC2, 0, -7 * density, labelPaint3);

        }

        if (selectedFeature == TriangleProperty.SideCSegmentToSideA) {
            Path sectorC1 = new Path();
            sectorC1.moveTo(
                    (float)(bounds.right - projectedHeight),
                    (float)(bounds.bottom - perpendicularExtent)
            );
            sectorC1.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(sectorC1, highlightPaint);

            canvas.drawTextOnPath("c₁", sectorC1, 0, -7f * density, labelPaint3);
        }


        if (selectedFeature == TriangleProperty.Perimeter) {
            canvas.drawPath(triangle, highlightPaint);
        }

        // Area draws its outline again so it lies above the altitude, labels and other layers
        // drawn since its first highlight.
        if (selectedFeature == TriangleProperty.Area) {
            canvas.drawPath(triangle, highlightPaint);
        }

        // circumcenter was set earlier in this pass under the same condition, so it is not null
        // here; R ends at the bottom-right vertex, which lies on the circle.
        if (selectedFeature == TriangleProperty.Circumradius) {
            Path circumradiusPath = new Path();
            circumradiusPath.moveTo(circumcenter.x, circumcenter.y);
            circumradiusPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(circumradiusPath, highlightPaint);
            canvas.drawTextOnPath("R", circumradiusPath, 0, -5f * density, labelPaint3);
        } else {
            canvas.drawText(BETA_SYMBOL, bounds.right - angleArcRadius / 2 - density * 5, bounds.bottom  - angleArcRadius / 8, labelPaint);
        }

        // α is drawn in every case, just inside the top-left angle arc.
        canvas.drawText(ALPHA_SYMBOL, bounds.left + angleArcRadius / 4, bounds.top + angleArcRadius / 2 + 5, labelPaint);

        if (selectedFeature == TriangleProperty.Inradius) {
            // From the vertices, ca is the hypotenuse, ab the bottom leg and bc the left leg.
            vertexBottomLeft = new PointF(bounds.left, bounds.bottom);
            vertexTopLeft = new PointF(bounds.left, bounds.top);
            vertexBottomRight = new PointF(bounds.right, bounds.bottom);

            double ca = Math.sqrt(
                    (vertexTopLeft.x - vertexBottomRight.x) * (vertexTopLeft.x - vertexBottomRight.x)
                            + (vertexTopLeft.y - vertexBottomRight.y)*(vertexTopLeft.y - vertexBottomRight.y)
            );

            double ab = Math.sqrt(
                    (vertexBottomLeft.x - vertexBottomRight.x) * (vertexBottomLeft.x - vertexBottomRight.x)
                            + (vertexBottomLeft.y - vertexBottomRight.y)*(vertexBottomLeft.y - vertexBottomRight.y)
            );

            double bc = Math.sqrt(
                    (vertexTopLeft.x - vertexBottomLeft.x) * (vertexTopLeft.x - vertexBottomLeft.x)
                            + (vertexTopLeft.y - vertexBottomLeft.y)*(vertexTopLeft.y - vertexBottomLeft.y)
            );

            double perimeter = ca + ab + bc;

            // incenter: vertices weighted by the length of the opposite side
            float incenterX = (float)((vertexBottomLeft.x * ca + vertexTopLeft.x * ab + vertexBottomRight.x * bc)/perimeter);
            float incenterY = (float)((vertexBottomLeft.y * ca + vertexTopLeft.y * ab + vertexBottomRight.y * bc)/perimeter);

            // In a right triangle the inradius is (leg + leg − hypotenuse) / 2; legs 400 and 300
            // with hypotenuse 500 give 100 and an incentre at (left + 100, bottom − 100), one
            // radius from each leg.
            double incircleRadius = (ab + bc - ca) / 2;

            canvas.drawCircle(incenterX, incenterY, (float)incircleRadius, linePaint4);
            Path incircleRadiusPath = new Path();
            incircleRadiusPath.moveTo(incenterX, incenterY);
            // The radius drops straight down to side a, where the incircle touches it.
            incircleRadiusPath.lineTo(incenterX, bounds.bottom);
            canvas.drawPath(incircleRadiusPath, highlightPaint);
            canvas.drawTextOnPath("r", incircleRadiusPath, 0, -5f * density, labelPaint3);

        }


        sideB.reset();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    public void setFocusVariableType(int typeOrdinal) {
        selectedFeature = TriangleProperty.values()[typeOrdinal];
        invalidate();
    }
}
