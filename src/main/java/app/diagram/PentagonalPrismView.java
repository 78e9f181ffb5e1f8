/*
 * Draws a pentagonal prism diagram on an Android view and highlights whichever quantity the
 * current focus selects. onSizeChanged turns the view size into a pixel layout: it fixes an inset
 * and a unit length, builds every face, edge, diagonal and label path, sets the square bounds for
 * the angle wedges and computes the angles those wedges sweep. onDraw hands off to drawShape,
 * which only reads that stored geometry and picks paints by focusType. setFocusVariableType
 * changes the focus and asks for a redraw, so the paths must already exist from a size pass before
 * anything is drawn.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.FocusVariable;
import math.MathUtils;
import math.TrigFunction;

/**
 * Geometry is held in fields that onSizeChanged writes and drawShape reads, so the two methods
 * share state and nothing is recomputed while drawing.
 */
public class PentagonalPrismView extends BaseShapeView {
    /**
     * Outlines in view pixels, rebuilt on every size change; vertex x positions are multiples of
     * unit from bounds.left (0.7, 1, 1.5, 2 and 2.3), with each pentagon's apex at 1.5·unit.
     */
    Path basePath;
    Path frontFacePath;
    Path topFacePath;
    Path leftFacePath, rightFacePath;
    Path baseSidePath;
    Path sideLengthPath;
    Path heightPath;
    Path centerEdgePath;
    Path backEdgePath;
    Path baseDiagonalPath, spaceDiagonalPath, faceDiagonalPath;
    Path leftSlantPath, rightSlantPath;
    Path leftEdgePath, rightEdgePath;

    /**
     * Degrees swept by the two adjacent wedges centred on the lower end of the space diagonal;
     * they come from the law of cosines in onSizeChanged and add up to 90.
     */
    float spaceBaseAngle;
    float spaceHeightAngle;
    /**
     * Squares with sides of twice the wedge radius, each centred on the vertex where its angle
     * wedge is drawn.
     */
    protected RectF spaceAngleBounds = new RectF();
    protected RectF heightAngleBounds = new RectF();
    protected RectF baseAngleBounds = new RectF();
    /**
     * Selected quantity; null until setFocusVariableType runs, in which case every equality test
     * in drawShape fails and the plain, unhighlighted prism is drawn.
     */
    private FocusVariable focusType;
    protected RectF faceBounds = new RectF();

    /**
     * Layout inset in pixels, 30 dp when density is below 2 and 35 dp otherwise; it also becomes
     * halfUnit.
     */
    int edgeInset;

    /**
     * Pixel length of a base edge, set to 2·halfUnit/√3.
     */
    float unit;
    float baseAngle;
    float halfUnit;
    /**
     * Pixel lengths measured on the drawn figure rather than taken from the model; they feed the
     * angle values at the end of onSizeChanged.
     */
    double height;
    double faceDiagonalLength;
    double baseDiagonal;
    double unitValue;
    double spaceDiagonal;
    float heightAngle;
    protected Paint edgePaint = ChartPaints.createEdgePaint();


    /**
     * Display density, read once in the constructor; every dp offset for labels, margins and the
     * wedge radius is scaled by it.
     */
    protected final float density;
    protected Paint facePaint = ChartPaints.createFacePaint();
    protected Paint auxiliaryPaint = ChartPaints.createAuxiliaryPaint();
    private int spacing = 6;
    protected Paint highlightEdgePaint = ChartPaints.createHighlightEdgePaint();
    protected Paint labelPaint = ChartPaints.createLabelPaint();
    protected Paint highlightFillPaint = ChartPaints.createHighlightFillPaint();
    protected Paint hiddenEdgePaint = ChartPaints.createHiddenEdgePaint();
    protected Paint highlightPaint = ChartPaints.createHighlightPaint();

    /**
     * Square drawing area inside the view, recomputed on each size change; most path coordinates
     * are measured from its left and bottom.
     */
    protected Rect bounds = new Rect();

    /**
     * Fills go down before outlines so edges stay visible on top, then angle wedges, diagonals,
     * labels and highlights follow; each later draw covers the earlier ones.
     */
    private void drawShape(Canvas canvas) {

        // Area and Volume concern the whole solid, so every face is filled with the highlight and
        // every outline uses a highlight paint.
        if (focusType == FocusVariable.Area || focusType == FocusVariable.Volume) {
            canvas.drawPath(topFacePath, highlightFillPaint);
            canvas.drawPath(frontFacePath, highlightFillPaint);
            canvas.drawPath(backEdgePath, highlightFillPaint);
            canvas.drawPath(leftEdgePath, highlightFillPaint);
            canvas.drawPath(rightEdgePath, highlightFillPaint);
            canvas.drawPath(leftSlantPath, highlightEdgePaint);
            canvas.drawPath(rightSlantPath, highlightEdgePaint);
            canvas.drawPath(leftFacePath, highlightPaint);
            canvas.drawPath(rightFacePath, highlightEdgePaint);
            canvas.drawPath(topFacePath, highlightEdgePaint);
            canvas.drawPath(backEdgePath, highlightEdgePaint);
            canvas.drawPath(centerEdgePath, highlightPaint);

        } else {
            // Plain rendering: faces filled with facePaint, and the vertical edge joining the two
            // apexes stroked with hiddenEdgePaint.
            canvas.drawPath(frontFacePath, facePaint);
            canvas.drawPath(topFacePath, facePaint);
            canvas.drawPath(backEdgePath, facePaint);
            canvas.drawPath(leftEdgePath, facePaint);
            canvas.drawPath(rightEdgePath, facePaint);
            canvas.drawPath(centerEdgePath, hiddenEdgePaint);

            // BaseArea fills and outlines the lower pentagon; otherwise its two edges meeting at
            // the apex are drawn as hidden and its other three as normal edges.
            if (focusType == FocusVariable.BaseArea) {
                canvas.drawPath(frontFacePath, highlightFillPaint);
                canvas.drawPath(frontFacePath, highlightEdgePaint);
            } else {
                canvas.drawPath(leftFacePath, hiddenEdgePaint);
                canvas.drawPath(rightFacePath, edgePaint);
            }
            canvas.drawPath(leftSlantPath, edgePaint);
            canvas.drawPath(rightSlantPath, edgePaint);
            canvas.drawPath(topFacePath, edgePaint);
            canvas.drawPath(backEdgePath, edgePaint);

            // Also highlights the lower pentagon's front edge, the one labelled a.
            if (focusType == FocusVariable.BaseArea) {
                canvas.drawPath(baseSidePath, highlightEdgePaint);
            }
        }

        // FaceArea highlights the rectangle between x = unit and x = 2·unit, drawn after the faces
        // so it lies on top.
        if (focusType == FocusVariable.FaceArea) {
            canvas.drawPath(backEdgePath, highlightFillPaint);
            canvas.drawPath(backEdgePath, highlightEdgePaint);
        }

        // Each angle focus draws a filled wedge (useCenter true) plus a Greek letter offset from
        // the wedge centre by density-scaled amounts; Android measures these angles in degrees
        // clockwise from the positive x axis, so 180 points left.
        if (focusType == FocusVariable.FaceDiagonalAndBaseAngle) {
            // At the lower end of the face diagonal, a clockwise sweep of baseAngle from the
            // leftward base edge rises to the diagonal.
            canvas.drawArc(baseAngleBounds, 180, baseAngle, true, highlightPaint);
            canvas.drawText("γ", baseAngleBounds.centerX() - 15 * density, baseAngleBounds.centerY() - 5 * density, labelPaint);
        } else if (focusType == FocusVariable.FaceDiagonalAndHeightAngle) {
            // Starting at 90 − heightAngle and sweeping heightAngle ends at 90, straight down, so
            // the wedge lies between the face diagonal and the rectangle's left edge.
            canvas.drawArc(heightAngleBounds, 90 - heightAngle, heightAngle, true, highlightPaint);
            canvas.drawText("δ", heightAngleBounds.centerX() + 5 * density, heightAngleBounds.centerY() + 18 * density, labelPaint);
        } else if (focusType == FocusVariable.SpaceDiagonalAndBaseAngle) {
            // Wedge at the lower pentagon's right shoulder, starting along the base diagonal,
            // which points left from there.
            canvas.drawArc(spaceAngleBounds, 180, spaceBaseAngle, true, highlightPaint);
            canvas.drawText("α", spaceAngleBounds.centerX() - 15 * density, spaceAngleBounds.centerY() - 5 * density, labelPaint);
        } else if (focusType == FocusVariable.SpaceDiagonalAndHeightAngle) {
            // Starts where the base-angle wedge ends, so together the two wedges run 90 degrees
            // from leftward up to the vertical edge used as heightPath.
            canvas.drawArc(spaceAngleBounds, 180 + spaceBaseAngle, spaceHeightAngle, true, highlightPaint);
            canvas.drawText("β", spaceAngleBounds.centerX() - 7 * density, spaceAngleBounds.centerY() - 10 * density, labelPaint);
        } if (focusType == FocusVariable.BaseDiagonal)  {
            canvas.drawPath(baseDiagonalPath, highlightPaint);
            canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, -5 * density, labelPaint);
        } else {
            canvas.drawPath(baseDiagonalPath, hiddenEdgePaint);
        }
        if (focusType == FocusVariable.SpaceDiagonal)  {
            canvas.drawPath(spaceDiagonalPath, highlightPaint);
        } else {
            canvas.drawPath(spaceDiagonalPath, hiddenEdgePaint);
        }
        // The d label of the space diagonal appears whatever the focus, while d₁ and d₂ appear
        // only when their diagonal is focused.
        canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, labelPaint);
        if (focusType == FocusVariable.FaceDiagonal)  {
            canvas.drawPath(faceDiagonalPath, highlightPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, -5 * density, labelPaint);
        } else {
            canvas.drawPath(faceDiagonalPath, hiddenEdgePaint);
        }

        if (focusType == FocusVariable.SideLength) {
            canvas.drawPath(baseSidePath, highlightEdgePaint);
        }

        // A positive vOffset places text below the path's direction and a negative one above it;
        // two adjacent base edges both carry the label a.
        canvas.drawTextOnPath("a", baseSidePath, 0, 10 * density, labelPaint);
        canvas.drawTextOnPath("a", sideLengthPath, 0, 10 * density, labelPaint);
        // H runs along heightPath, which is the same object as rightSlantPath.
        canvas.drawTextOnPath("H", heightPath, 0, -5 * density, labelPaint);

        // Stroked last so the highlight covers the plain rightSlantPath stroke drawn earlier.
        if (focusType == FocusVariable.Height) {
            canvas.drawPath(heightPath, highlightEdgePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first, so the prism lands on top of whatever it paints.
        super.onDraw(canvas);
        drawShape(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int displayWidth = getWidth();
        // Five dp are kept free at the bottom before the square area is chosen.
        int displayHeight = getHeight() - ChartPaints.dpToPx(5);
        // The figure fits the largest centred square, so a wide view leaves side margins and a
        // tall one leaves top and bottom margins.
        int size = Math.min(displayWidth, displayHeight);
        int m1 = (int) (10 * density);
        // Example: density 2 gives 35·2 = 70 px; density 1.5 gives 30·1.5 = 45 px.
        int bottomPadding = (int)((density < 2 ? 30 : 35) * density);
        edgeInset = bottomPadding;
        // Wedge radius of 23 dp.
        int radius = (int) (23 * density);
        // Left loses m1 plus a quarter inset, right loses m1 plus 1.25 insets, top loses m1 plus a
        // full inset and bottom loses only m1; with a 70 px inset the quarter is 70/4 = 17 by
        // integer division.
        bounds.set((displayWidth - size) / 2 + m1 + edgeInset / 4, (displayHeight - size) / 2 + m1 + edgeInset,
                (displayWidth - size) / 2 + size - m1 - edgeInset - edgeInset / 4, (displayHeight - size) / 2 + size - m1);

        // Parallelogram from the lower left corner of bounds, shifted up and right by edgeInset.
        basePath = new Path();
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.left + edgeInset, bounds.bottom - edgeInset);
        basePath.lineTo(bounds.right + edgeInset, bounds.bottom - edgeInset);
        basePath.lineTo(bounds.right, bounds.bottom);
        basePath.close();

        halfUnit = edgeInset;
        // With halfUnit 70 px, unit = 140/1.732 ≈ 80.8 px, so the lower pentagon's front edge from
        // unit to 2·unit is about 81 px long.
        unit = (float)((halfUnit * 2) / Math.sqrt(3));
        // shiftX converts zero dp, so it moves nothing horizontally; shiftY of 10 dp pulls the
        // lower pentagon's upper vertices down and the top pentagon's lower corners up.
        float shiftX = ChartPaints.dpToPx(0);
        float shiftY = ChartPaints.dpToPx(10);

        // Lower pentagon: apex 2·halfUnit above bounds.bottom moved down by 2·shiftY, right
        // shoulder at 2.3·unit, bottom corners at 2·unit and unit, left shoulder at 0.7·unit.
        frontFacePath = new Path();
        frontFacePath.moveTo((float) (bounds.left + 1.5 * unit + shiftX), bounds.bottom - 2 * halfUnit + 2 * shiftY);
        frontFacePath.lineTo(bounds.left + 2.3f * unit + shiftX, bounds.bottom - halfUnit + shiftY);
        frontFacePath.lineTo(bounds.left + 2 * unit, bounds.bottom);
        frontFacePath.lineTo(bounds.left + unit, bounds.bottom);
        frontFacePath.lineTo(bounds.left + unit * 0.7f, bounds.bottom - halfUnit + shiftY);
        frontFacePath.close();

        // Left open, so stroking draws just the two edges meeting at the apex.
        leftFacePath = new Path();
        leftFacePath.moveTo(bounds.left + unit * 0.7f, bounds.bottom - halfUnit + shiftY);
        leftFacePath.lineTo(bounds.left + 1.5f * unit + shiftX, bounds.bottom - 2 * halfUnit + 2 * shiftY);
        leftFacePath.lineTo(bounds.left + 2.3f * unit + shiftX, bounds.bottom - halfUnit + shiftY);

        // Open polyline over the remaining three lower edges, sharing both shoulder points with
        // leftFacePath.
        rightFacePath = new Path();
        rightFacePath.moveTo(bounds.left + 2.3f * unit + shiftX, bounds.bottom - halfUnit + shiftY);
        rightFacePath.lineTo(bounds.left + 2 * unit, bounds.bottom);
        rightFacePath.lineTo(bounds.left + unit, bounds.bottom);
        rightFacePath.lineTo(bounds.left + unit * 0.7f, bounds.bottom - halfUnit + shiftY);

        // The top pentagon hangs from y = base, 2 dp below the view's top edge, not from
        // bounds.top; its vertices use the same x multiples of unit as the lower one.
        int base = ChartPaints.dpToPx(2);
        topFacePath = new Path();
        topFacePath.moveTo(bounds.left + unit * 1.5f + shiftX, base + shiftY);
        topFacePath.lineTo(bounds.left + 2.3f * unit + shiftX, base + halfUnit);
        topFacePath.lineTo(bounds.left + unit * 2, base + halfUnit * 2 - shiftY);
        topFacePath.lineTo(bounds.left + unit, base + halfUnit * 2 - shiftY);
        topFacePath.lineTo(bounds.left + unit * 0.7f, base + halfUnit);
        topFacePath.close();

        // Closed rectangle between x = unit and x = 2·unit, from the top pentagon's lower corners
        // down to the lower pentagon's bottom corners.
        backEdgePath = new Path();
        backEdgePath.moveTo(bounds.left + unit * 2, base + halfUnit * 2 - shiftY);
        backEdgePath.lineTo(bounds.left + unit * 2, bounds.bottom);
        backEdgePath.lineTo(bounds.left + unit, bounds.bottom);
        backEdgePath.lineTo(bounds.left + unit, base + halfUnit * 2 - shiftY);
        backEdgePath.close();

        // Vertical edge joining the two apexes.
        centerEdgePath = new Path();
        centerEdgePath.moveTo(bounds.left + 1.5f * unit + shiftX, base + shiftY);
        centerEdgePath.lineTo(bounds.left + 1.5f * unit + shiftX, bounds.bottom - 2 * halfUnit + 2 * shiftY);

        // Vertical edges through the shoulders at 0.7·unit and 2.3·unit; the right one also serves
        // as the height H.
        leftSlantPath = new Path();
        leftSlantPath.moveTo(bounds.left + unit * 0.7f, base + halfUnit);
        leftSlantPath.lineTo(bounds.left + unit * 0.7f, bounds.bottom - halfUnit + shiftY);

        rightSlantPath = new Path();
        rightSlantPath.moveTo(bounds.left + 2.3f * unit+ shiftX, base + halfUnit);
        rightSlantPath.lineTo(bounds.left + 2.3f * unit+ shiftX, bounds.bottom - halfUnit + shiftY);

        // Open outlines of the quadrilaterals beside the front rectangle; when filled, Android
        // closes each open contour implicitly.
        leftEdgePath = new Path();
        leftEdgePath.moveTo(bounds.left + unit * 0.7f, base + halfUnit);
        leftEdgePath.lineTo(bounds.left + unit * 0.7f, bounds.bottom - halfUnit + shiftY);
        leftEdgePath.lineTo(bounds.left + unit, bounds.bottom);
        leftEdgePath.lineTo(bounds.left + unit, base + halfUnit * 2 - shiftY);

        rightEdgePath = new Path();
        rightEdgePath.moveTo(bounds.left + 2.3f * unit+ shiftX, base + halfUnit);
        rightEdgePath.lineTo(bounds.left + 2.3f * unit+ shiftX, bounds.bottom - halfUnit + shiftY);
        rightEdgePath.lineTo(bounds.left + unit * 2, bounds.bottom);
        rightEdgePath.lineTo(bounds.left + unit * 2, base + halfUnit * 2 - shiftY);
        // Aliasing: the H label and the Height highlight follow this vertical edge, and altering
        // either path object alters both.
        heightPath = rightSlantPath;

        // Front bottom edge, carrying label a and the SideLength and BaseArea highlights.
        baseSidePath = new Path();
        baseSidePath.moveTo(bounds.left + unit, bounds.bottom);
        baseSidePath.lineTo(bounds.left + unit * 2, bounds.bottom);

        // Edge from the lower right corner up to the right shoulder; it only carries a second a
        // label.
        sideLengthPath = new Path();
        sideLengthPath.moveTo(bounds.left + unit * 2, bounds.bottom);
        sideLengthPath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - halfUnit + shiftY);

        // Runs from the top pentagon's left shoulder to the lower pentagon's right shoulder.
        spaceDiagonalPath = new Path();
        spaceDiagonalPath.moveTo(bounds.left + unit * 0.7f, base + halfUnit);
        spaceDiagonalPath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - halfUnit + shiftY);

        // Joins the lower pentagon's two shoulders.
        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left + unit * 0.7f, bounds.bottom - halfUnit + shiftY);
        baseDiagonalPath.lineTo(bounds.left + unit * 2.3f + shiftX, bounds.bottom - halfUnit + shiftY);

        // Crosses the front rectangle from its upper left to its lower right corner.
        faceDiagonalPath = new Path();
        faceDiagonalPath.moveTo(bounds.left + unit, base + halfUnit * 2 - shiftY);
        faceDiagonalPath.lineTo(bounds.left + unit * 2, bounds.bottom);

        // Centred on the lower pentagon's right shoulder, where the space and base diagonals meet.
        spaceAngleBounds.set(bounds.left + 2.3f * unit + shiftX - radius, bounds.bottom - halfUnit + shiftY - radius,
                bounds.left + 2.3f * unit + shiftX + radius, bounds.bottom - halfUnit + shiftY + radius);

        // Centred on the front rectangle's lower right corner, the lower end of the face diagonal.
        baseAngleBounds.set(bounds.left + unit * 2 - radius, bounds.bottom - radius,
                bounds.left + unit * 2 + radius, bounds.bottom + radius);

        unitValue = unit;
        // Vertical distance from the top pentagon's lower corners (base + 2·halfUnit − shiftY)
        // down to bounds.bottom, the front rectangle's height.
        height = (bounds.bottom - 2 * halfUnit + shiftY - base);
        // Hypotenuse of run unit and rise height, the drawn length of faceDiagonalPath.
        spaceDiagonal = Math.sqrt(unitValue * unitValue + height * height);
        // baseAngle = arccos(run/hypotenuse); if height equals unit it is 45, and heightAngle is
        // 45 too. Subtracting from 90 treats the result as degrees.
        baseAngle = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, unitValue / spaceDiagonal);
        heightAngle = 90 - baseAngle;

        // Centred on the front rectangle's upper left corner, the upper end of the face diagonal.
        heightAngleBounds.set(bounds.left + unit - radius, base + halfUnit * 2 - shiftY - radius,
                bounds.left + unit + radius, base + halfUnit * 2 - shiftY + radius);

        // Hypotenuse of height and 2·unit + shiftX, the same leg that baseDiagonal measures, so
        // the three lengths form a right triangle.
        faceDiagonalLength = Math.sqrt((bounds.bottom - halfUnit * 2 + shiftY - base) * (bounds.bottom - halfUnit * 2 + shiftY - base) +
        (unit * 2 + shiftX) * (unit * 2 + shiftX));
        baseDiagonal = Math.sqrt((unit * 2 + shiftX) * (unit * 2 + shiftX));
        // Law of cosines, arccos((f² + b² − h²)/(2fb)) in degrees; since f² = b² + h², this
        // reduces to arccos(b/f). With h = b both angles are 45.
        spaceBaseAngle = (float) Math.toDegrees(Math.acos((faceDiagonalLength * faceDiagonalLength + baseDiagonal * baseDiagonal - height * height) / (2 * faceDiagonalLength * baseDiagonal)));
        spaceHeightAngle = (float) Math.toDegrees(Math.acos((faceDiagonalLength * faceDiagonalLength + height * height - baseDiagonal * baseDiagonal) / (2 * faceDiagonalLength * height)));
    }

    public PentagonalPrismView(Context context, DiagramModel model) {
        super(context);
        // Only density is set here; paths and angles wait for onSizeChanged.
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setFocusVariableType(int index) {
        // An index outside 0 to values().length − 1 throws ArrayIndexOutOfBoundsException;
        // invalidate schedules onDraw, which reuses the existing geometry.
        this.focusType = FocusVariable.values()[index];
        invalidate();
    }
}
