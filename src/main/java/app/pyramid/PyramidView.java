/*
 * Draws a pseudo-3D solid with five-sided top and bottom faces on top of DiagramView, and marks
 * one focus element and its angle arcs. onSizeChanged derives all geometry from the view size and
 * density: a square drawing area, unit steps unitX and unitY, every Path, the arc rectangles, and
 * the lengths and angles the arcs sweep. onDraw calls drawGeometry, which reads those paths on
 * each frame, so onSizeChanged must have run before the first draw. setFocusVariableType chooses
 * what is highlighted and forces a redraw. The d, d₁ and H labels and the two extra angle arcs
 * depend on flags fixed from the Hint at construction.
 */
package app.pyramid;

import app.diagram.DiagramView;
import app.math.units.Hint;
import app.triangle2.FocusVariable;
import app.formula.ChartPaints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import math.MathUtils;
import math.TrigFunction;

public class PyramidView extends DiagramView {

	/* --- Variables ---------------------------------------------------------------------------*/

    protected final float density =
            getContext().getResources().getDisplayMetrics().density;

    /* --- Properties --------------------------------------------------------------------------*/

	private FocusVariable focusVariableType;

	/* --- Paddings ----------------------------------------------------------------------------*/

	private int padding = 6;

	/* --- Visibility Flags --------------------------------------------------------------------*/

	private final boolean showSpaceDiagonal;
    /**
     * These flags are final and set once in the constructor, so a later focus change does not
     * toggle the labels and arcs they control.
     */
    private final boolean showHeight;
    private final boolean showBaseDiagonal;
    private final boolean showBaseAngle;
    private final boolean showHeightAngle;

	/* --- Bounding Boxes, Frames and Area -----------------------------------------------------*/

	protected Rect bounds;
    /**
     * Each arc rectangle is a square of half-side innerInset centred on a vertex. onSizeChanged
     * refills it in place and never replaces it.
     */
    protected RectF spaceArcBounds;
    protected RectF faceArcBounds;
    protected RectF baseAngleBounds;
    protected RectF heightAngleBounds;

	/* --- Paths -------------------------------------------------------------------------------*/

    Path baseAreaPath;
	Path faceTopPath;
    Path baseLeftPath;
    Path baseRightPath;
    Path rightEdgePath;
	Path faceAreaPath;
	Path diagonalPath;
    Path leftEdgePath;
    private Path heightPath;
    Path outlinePath;
    Path sideLengthPath;
    Path rightLinePath;
    Path heightArcPath;
    Path lowerEdgePath;
    Path leftLinePath;
    Path baseDiagonalPath;
    Path faceAltitudePath;
    private Path faceTrianglePath;
    Path spaceDiagonalPath;

    /* --- Other -------------------------------------------------------------------------------*/

    int inset;
    /**
     * baseOffsetX, heightLength and diagonalLength are the horizontal extent, vertical extent and
     * length of diagonalPath, in pixels.
     */
    double baseOffsetX;
    double heightLength;
    double diagonalLength;
    double baseSideLength;
    double faceDiagonalLength;
    float unitX;
    float unitY;

    /**
     * Angles are in degrees, as drawArc takes them.
     */
    float angleGamma;
    float angleDelta;
    float angleAlpha;
    float angleBeta;

    /* --- Constructor -------------------------------------------------------------------------*/

	public PyramidView(Context context, Hint h) {
        super(context, h);
        // Each flag is true when the hint matches the ordinal of its FocusVariable.
        this.showSpaceDiagonal = h.matches(FocusVariable.SpaceDiagonal.ordinal());
        this.showHeight = h.matches(FocusVariable.Height.ordinal());
        this.showBaseDiagonal = h.matches(FocusVariable.BaseDiagonal.ordinal());
        this.showBaseAngle = h.matches(FocusVariable.SpaceDiagonalAndBaseAngle.ordinal());
        this.showHeightAngle = h.matches(FocusVariable.SpaceDiagonalAndHeightAngle.ordinal());
        this.bounds = new Rect();
        this.spaceArcBounds = new RectF();
        this.faceArcBounds = new RectF();
        this.baseAngleBounds = new RectF();
        this.heightAngleBounds = new RectF();
    }



	/* --- Drawing Methods ---------------------------------------------------------------------*/

    private void drawGeometry(Canvas canvas) {

        // The triangle behind the height and the two diagonals is drawn first, so every later path
        // paints over it.
        canvas.drawPath(faceTrianglePath, edgePaint);
        canvas.drawPath(faceAltitudePath, hintPaint);

        // For BaseArea the base is painted twice, with fillPaint over accentPaint. Otherwise its
        // rear and front halves are stroked with different paints.
        if (focusVariableType == FocusVariable.BaseArea) {
            canvas.drawPath(baseAreaPath, accentPaint);
            canvas.drawPath(baseAreaPath, fillPaint);
        } else {
            canvas.drawPath(baseLeftPath, hintPaint);
            canvas.drawPath(baseRightPath, textPaint);
        }
        canvas.drawPath(leftEdgePath, textPaint);
        canvas.drawPath(rightEdgePath, textPaint);
        canvas.drawPath(faceTopPath, textPaint);
        canvas.drawPath(faceAreaPath, textPaint);
        // sideLengthPath is also filled for BaseArea, as it is for SideLength below.
        if (focusVariableType == FocusVariable.BaseArea) {
            canvas.drawPath(sideLengthPath, fillPaint);
        }
        if (focusVariableType == FocusVariable.FaceArea) {
            canvas.drawPath(faceAreaPath, accentPaint);
            canvas.drawPath(faceAreaPath, fillPaint);
        }

        if (focusVariableType == FocusVariable.FaceDiagonalAndBaseAngle) {
            // Android arcs start at 3 o'clock and sweep clockwise. A start of 180 with sweep
            // angleGamma rises from the left-pointing ray to diagonalPath at its lower end.
            canvas.drawArc(spaceArcBounds, 180 ,angleGamma, true, markerPaint);
            canvas.drawText("γ", spaceArcBounds.centerX() - density * 15, spaceArcBounds.centerY() - density * 5, shadowPaint);
        } else if (focusVariableType == FocusVariable.FaceDiagonalAndHeightAngle) {
            // The sweep from 90 - angleDelta ends on the downward ray at 90, which marks the angle
            // between the vertical face edge and the diagonal at its upper end.
            canvas.drawArc(faceArcBounds, 90 - angleDelta,angleDelta, true, markerPaint);
            canvas.drawText("δ", faceArcBounds.centerX() + density * 5, faceArcBounds.centerY() + density * 18, shadowPaint);
        } else if (focusVariableType == FocusVariable.SpaceDiagonalAndBaseAngle) {
            canvas.drawArc(baseAngleBounds, 180 ,angleAlpha, true, markerPaint);
            canvas.drawText("α", baseAngleBounds.centerX() - density * 15, baseAngleBounds.centerY() - density * 5, shadowPaint);
        } else if (focusVariableType == FocusVariable.SpaceDiagonalAndHeightAngle) {
            // β starts where α ends, at 180 + angleAlpha, on the same centre.
            canvas.drawArc(baseAngleBounds, 180 + angleAlpha,angleBeta, true, markerPaint);
            canvas.drawText("β", baseAngleBounds.centerX() - density * 7, baseAngleBounds.centerY() - density * 10, shadowPaint);
        }

        if (focusVariableType == FocusVariable.SideLength) {
            canvas.drawPath(sideLengthPath, fillPaint);
        }

        if (focusVariableType == FocusVariable.Height) {
            canvas.drawPath(heightArcPath, fillPaint);
        }

        if (showBaseAngle) {
            // angleAlpha + angleBeta is 90 because the ±3·density shifts cancel, so this arc
            // starts at 180. For example, with density 2, α 59.13 and β 30.87 give a start of 180
            // and an end of 239.13.
            canvas.drawArc(baseAngleBounds, 270 - angleBeta - angleAlpha,angleAlpha, true, markerPaint);
            canvas.drawText("α", bounds.left + unitX * 2.3f  -density * 15, bounds.bottom - unitY + ChartPaints.scale(10), linePaint);
        }
        if (showHeightAngle) {
            // This arc ends at 90, the downward ray along heightPath from its top vertex.
            canvas.drawArc(heightAngleBounds, 90 - angleBeta,angleBeta, true, markerPaint);
            canvas.drawText("β", bounds.left + unitX * 0.7f  +density * 7, ChartPaints.scale(2) + unitY + density * 16, linePaint);
        }

        if (showSpaceDiagonal) {
            // A negative vOffset lifts each label above its path. The text runs in the path's
            // direction from its moveTo point.
            canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, outlinePaint);
        }
        if (showBaseDiagonal) {
            canvas.drawTextOnPath("d₁", baseDiagonalPath, 0, -7 * density, outlinePaint);
        }
        if (showHeight) {
            canvas.drawTextOnPath("H", heightPath, 0, -5 * density, outlinePaint);
        }

        // The diagonals and the height line are stroked on every frame after the labels, whatever
        // the focus.
        canvas.drawPath(baseDiagonalPath, markerPaint);
        canvas.drawPath(spaceDiagonalPath, markerPaint);
        canvas.drawPath(heightPath, fillPaint);

    }

	/* --- System Methods ----------------------------------------------------------------------*/

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw runs first so the geometry lands over whatever DiagramView paints.
        super.onDraw(canvas);
        drawGeometry(canvas);
    }

    /**
     * Each call builds all paths anew and refills the rectangles from the new size alone.
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

        int width = getWidth();
        // The value of ChartPaints.scale(5) is taken off the height before the square is fitted.
        int height = getHeight() - ChartPaints.scale(5);

        // q is the side of the largest centred square. p is a margin of 10 dp.
        int q = Math.min(width, height);
        int p = (int) (10 * density);

        // At density 1.5 this is 30·1.5 = 45 px. From density 2.0 the factor becomes 35, giving 70
        // px at density 2.
        inset = (int) ((density < 2.0f ? 30 : 35) * density);
        // innerInset, 46 px at density 2, is the half-side of every arc square. For bounds with
        // width 600, height 500 and density 2 (p 20, inset 70): left 50+20+17 = 87, top 0+20+70 =
        // 90, right 50+500-20-70-17 = 443, bottom 480.
        int innerInset = (int) (23 * density);

        // centre the square drawing area and leave room for the perspective offset
        bounds.set((width - q) / 2 + p + inset / 4, (height - q) / 2 + p + inset,
                (width - q) / 2 + q - p - inset - inset / 4, (height - q) / 2 + q - p);

        // A parallelogram on the bottom edge of bounds, shifted up and right by inset.
        outlinePath = new Path();
        outlinePath.moveTo(bounds.left, bounds.bottom);
        outlinePath.lineTo(bounds.left + inset, bounds.bottom - inset);
        outlinePath.lineTo(bounds.right + inset, bounds.bottom - inset);
        outlinePath.lineTo(bounds.right, bounds.bottom);
        outlinePath.close();

        // unitY equals inset and unitX is 2/√3 of it, so inset 70 gives unitX ≈ 80.83. Every
        // vertex x below is bounds.left plus a multiple of unitX.
        unitY = inset;
        unitX = (float) (unitY * 2 / Math.sqrt(3));

        float a = ChartPaints.scale(0);
        // b lowers the rear and side vertices of the base and squeezes the top face's rear and
        // front vertices toward each other, flattening both faces vertically.
        float b = ChartPaints.scale(10);

        // The base runs clockwise on screen: rear (1.5), right (2.3), front-right (2), front-left
        // (1) and left (0.7) unitX from bounds.left.
        baseAreaPath = new Path();
        baseAreaPath.moveTo(bounds.left + unitX * 1.5f + a, bounds.bottom - unitY * 2 + 2 * b);
        baseAreaPath.lineTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);
        baseAreaPath.lineTo(bounds.left + unitX * 2f, bounds.bottom);
        baseAreaPath.lineTo(bounds.left + unitX, bounds.bottom);
        baseAreaPath.lineTo(bounds.left + unitX * 0.7f, bounds.bottom - unitY + b);
        baseAreaPath.close();

        // The same outline is split into its two rear edges and three front edges so drawGeometry
        // can stroke them differently.
        baseLeftPath = new Path();
        baseLeftPath.moveTo(bounds.left + unitX * 0.7f, bounds.bottom - unitY + b);
        baseLeftPath.lineTo(bounds.left + unitX * 1.5f + a, bounds.bottom - unitY * 2 + 2 * b);
        baseLeftPath.lineTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);

        baseRightPath = new Path();
        baseRightPath.moveTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);
        baseRightPath.lineTo(bounds.left + unitX * 2f, bounds.bottom);
        baseRightPath.lineTo(bounds.left + unitX, bounds.bottom);
        baseRightPath.lineTo(bounds.left + unitX * 0.7f, bounds.bottom - unitY + b);

        // Top-face y values are measured from the view's top through ytop, while the base hangs
        // from bounds.bottom. The gap between them is the drawn height.
        float ytop = ChartPaints.scale(2);
        faceTopPath = new Path();
        faceTopPath.moveTo(bounds.left + unitX * 1.5f + a, ytop + b);
        faceTopPath.lineTo(bounds.left + unitX * 2.3f + a, unitY + ytop);
        faceTopPath.lineTo(bounds.left + unitX * 2f, unitY * 2 + ytop - b);
        faceTopPath.lineTo(bounds.left + unitX, unitY * 2 + ytop - b);
        faceTopPath.lineTo(bounds.left + unitX * 0.7f, unitY + ytop);
        faceTopPath.close();

        // The front rectangle lies between x = unitX and 2·unitX, from the top face's front edge
        // down to bounds.bottom.
        faceAreaPath = new Path();
        faceAreaPath.moveTo(bounds.left + unitX * 2f, unitY * 2 + ytop - b);
        faceAreaPath.lineTo(bounds.left + unitX * 2f, bounds.bottom);
        faceAreaPath.lineTo(bounds.left + unitX, bounds.bottom);
        faceAreaPath.lineTo(bounds.left + unitX, unitY * 2 + ytop - b);
        faceAreaPath.close();

        // A vertical line joining the rear vertices of the two faces.
        faceAltitudePath = new Path();
        faceAltitudePath.moveTo(bounds.left + unitX * 1.5f + a, ytop + b);
        faceAltitudePath.lineTo(bounds.left + unitX * 1.5f + a, bounds.bottom - unitY * 2 + 2 * b);

        // The left and right side edges are vertical at 0.7 and 2.3 unitX, between the side
        // vertices of the two faces.
        leftEdgePath = new Path();
        leftEdgePath.moveTo(bounds.left + unitX * 0.7f, unitY + ytop);
        leftEdgePath.lineTo(bounds.left + unitX * 0.7f, bounds.bottom - unitY + b);

        rightEdgePath = new Path();
        rightEdgePath.moveTo(bounds.left + unitX * 2.3f + a, unitY + ytop);
        rightEdgePath.lineTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);

        leftLinePath = new Path();
        leftLinePath.moveTo(bounds.left + unitX * 0.7f, unitY + ytop);
        leftLinePath.lineTo(bounds.left + unitX * 0.7f, bounds.bottom - unitY + b);
        leftLinePath.lineTo(bounds.left + unitX, bounds.bottom);
        leftLinePath.lineTo(bounds.left + unitX, unitY * 2 + ytop - b);

        rightLinePath = new Path();
        rightLinePath.moveTo(bounds.left + unitX * 2.3f + a, unitY + ytop);
        rightLinePath.lineTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);
        rightLinePath.lineTo(bounds.left + unitX * 2f, bounds.bottom);
        rightLinePath.lineTo(bounds.left + unitX * 2f, unitY * 2 + ytop - b);

        // heightArcPath is the same Path object as rightEdgePath, so the Height focus fills the
        // right edge.
        heightArcPath = rightEdgePath;

        sideLengthPath = new Path();
        sideLengthPath.moveTo(bounds.left + unitX, bounds.bottom);
        sideLengthPath.lineTo(bounds.left + unitX * 2f, bounds.bottom);

        lowerEdgePath  = new Path();
        lowerEdgePath.moveTo(bounds.left + unitX * 2f, bounds.bottom);
        lowerEdgePath.lineTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);
        
        // This path runs from the top-left vertex to the base's right vertex: the hypotenuse of
        // faceTrianglePath. baseDiagonalPath is its horizontal leg.
        spaceDiagonalPath = new Path();
        spaceDiagonalPath.moveTo(bounds.left + unitX * 0.7f, unitY + ytop);
        spaceDiagonalPath.lineTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);

        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left + unitX * 0.7f, bounds.bottom - unitY + b);
        baseDiagonalPath.lineTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);

        diagonalPath = new Path();
        diagonalPath.moveTo(bounds.left + unitX, unitY * 2 + ytop - b);
        diagonalPath.lineTo(bounds.left + unitX * 2f, bounds.bottom);

        // baseAngleBounds is centred on the base's right vertex, where α and β meet.
        // spaceArcBounds is centred on the lower end of diagonalPath.
        baseAngleBounds.set(bounds.left + unitX * 2.3f + a - innerInset, bounds.bottom - unitY + b - innerInset,
                bounds.left + unitX * 2.3f + a + innerInset, bounds.bottom - unitY + b + innerInset);
        spaceArcBounds.set(bounds.left + unitX * 2f - innerInset, bounds.bottom - innerInset,
                bounds.left + unitX * 2f + innerInset, bounds.bottom + innerInset);


        // dx is unitX and dy is the drop from diagonalPath's upper end to bounds.bottom.
        double dx = this.baseOffsetX = unitX;
        double dy = this.heightLength = bounds.bottom - unitY * 2 + b - ytop;

        // For example, dx 3 and dy 4 give 5.
        this.diagonalLength = Math.sqrt(dx * dx + dy * dy);
        
        // The arccos of dx over the diagonal is the angle against the horizontal at the lower end,
        // used as degrees. For 3-4-5 that is about 53.13, so angleDelta is 36.87, the angle
        // against the vertical at the upper end.
        this.angleGamma = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, dx / diagonalLength);
        this.angleDelta = 90.0f - angleGamma;

        // Centred on the upper end of diagonalPath, where δ is marked.
        faceArcBounds.set(bounds.left + unitX - innerInset, unitY * 2 + ytop - b - innerInset,
                bounds.left + unitX + innerInset, unitY * 2 + ytop - b + innerInset);

        // This uses the horizontal extent 2·unitX + a and the same vertical drop as heightLength.
        this.faceDiagonalLength = Math.sqrt(
                (unitX * 2 + a) * (unitX * 2 + a) + (bounds.bottom - unitY * 2 + b - ytop) * (bounds.bottom - unitY * 2 + b - ytop)
        );

        // The square root of a square is the absolute value of 2·unitX + a. Since
        // faceDiagonalLength² equals baseSideLength² + heightLength², the cosine law forms a right
        // triangle. With 3, 4, 5 it gives (25+9-16)/30 = 0.6, about 53.13°, before the +3·density
        // shift.
        this.baseSideLength = Math.sqrt((unitX * 2 + a) * (unitX * 2 + a));
        // law of cosines on the triangle (face diagonal, base side, height)
        this.angleAlpha = (float) Math.toDegrees(Math.acos((faceDiagonalLength * faceDiagonalLength + baseSideLength * baseSideLength - heightLength * heightLength) /
            (2 * faceDiagonalLength * baseSideLength))) + 3 * density;

        // The angle opposite the base side: (25+16-9)/40 = 0.8, about 36.87°, reduced by 3·density
        // so that the sum with α stays 90.
        this.angleBeta = (float) Math.toDegrees(Math.acos((faceDiagonalLength * faceDiagonalLength + heightLength * heightLength - baseSideLength * baseSideLength) /
            (2 * faceDiagonalLength * heightLength))) - 3 * density;

        // A right triangle from the base's left vertex up to the top-left vertex and across to the
        // base's right vertex.
        faceTrianglePath = new Path();
        faceTrianglePath.moveTo(bounds.left + unitX * 0.7f, bounds.bottom - unitY + b);
        faceTrianglePath.lineTo(bounds.left + unitX * 0.7f, unitY + ytop);
        faceTrianglePath.lineTo(bounds.left + unitX * 2.3f + a, bounds.bottom - unitY + b);
        faceTrianglePath.close();

        heightPath = new Path();
        heightPath.moveTo(bounds.left + unitX * 0.7f, bounds.bottom - unitY + b);
        heightPath.lineTo(bounds.left + unitX * 0.7f, unitY + ytop);

        // Centred on the top of heightPath, where β is marked.
        heightAngleBounds.set(bounds.left + unitX * 0.7f - innerInset, unitY + ytop - innerInset,
                bounds.left + unitX * 0.7f + innerInset, unitY + ytop + innerInset);
    }

    @Override
    public void setFocusVariableType(int type) {
        // type indexes FocusVariable.values(), so it must lie from 0 to the enum size minus one or
        // an ArrayIndexOutOfBoundsException is thrown. Until this runs, the field is null and no
        // focus branch draws. invalidate schedules onDraw.
        this.focusVariableType = FocusVariable.values()[type];
        invalidate();
    }
}
