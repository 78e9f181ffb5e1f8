/*
 * Draws a square pyramid in oblique projection and overlays highlights, angle arcs and labels
 * chosen by the problem variant and the focused quantity. The constructor reads the variant and
 * the label flags from the Hint. onSizeChanged fits the figure into the largest centred square,
 * builds every Path and derives screen-space lengths and angles in degrees from the path
 * endpoints. onDraw paints the inherited diagram and then the overlays, so it needs onSizeChanged
 * to have run first. setFocusVariableType chooses the QuadPyramidQuantity to highlight and
 * requests a redraw.
 */
package ui.pyramid;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.MathUtils;
import math.TrigFunction;

import app.math.units.Hint;

import app.triangle2.ProblemType;
import app.triangle2.QuadPyramidQuantity;
import app.triangle2.TriangleProperty;

/**
 * The front base edge lies on bounds.bottom from bounds.left to bounds.right. The two back corners
 * sit edgeOffset further right and edgeOffset higher, so the square base appears as a
 * parallelogram. The top vertex is at (apexPoint.x, bounds.top - edgeOffset).
 */
public class SquarePyramidView extends DiagramView {

    // Mode/variant flags used to decide what to draw.
    private final ProblemType pyramidType;
    /**
     * Each show flag is true when the hint matches that TriangleProperty ordinal; the flags are
     * read only inside the three half-triangle variant blocks of drawCrossSectionOverlays.
     */
    private final boolean showSideA;
    private final boolean showHeightA;
    private final boolean showSideB;
    private final boolean showAlpha;
    private final boolean showBeta;

    // Display density.
    protected final float density;

    // Geometry paths.
    Path basePath;
    Path frontEdgesPath;
    Path rightEdgesPath;
    private Path sideDiagonalPath;
    Path frontFacePath;
    Path rightFacePath;
    Path leftFacePath;
    Path baseDiagonalPath;
    Path diagonalPath;
    Path heightPath;
    Path lateralHeightPath;
    Path sideHalfPath;
    Path halfBaseHeightPath;
    Path lateralEdgePath;
    Path leftLateralPath;
    private Path cutEdgePath;
    Path sideBPath;
    Path crossSectionEdgesPath;
    Path crossSectionMidPath;
    Path apexRightEdgePath;
    Path halfTrianglePath;
    Path faceHalfTrianglePath;

    // Triangle metrics and angle measurements derived from the drawn pyramid.
    float lateralLength;
    float oppositeLength;
    /**
     * Screen length of the base diagonal from the front-left corner to the back-right corner.
     */
    float leftLength;
    /**
     * Screen distance from the front-right corner to the top vertex.
     */
    float rightLateralLength;
    /**
     * Screen distance from the front-left corner to the top vertex; the law-of-cosines angles use
     * it as the side shared by the front face and the diagonal cross-section.
     */
    float lateralEdgeLength;
    /**
     * Full top angle, in degrees, of the triangle through the top vertex and the midpoints of the
     * left and right base edges.
     */
    double apexAngle;
    /**
     * Angle at the right-edge midpoint between the half base and the slant height; drawArc uses it
     * directly as degrees.
     */
    double baseAngle;
    /**
     * Front-face angle at the front-left corner, in degrees.
     */
    float leftBaseAngle;
    /**
     * Front-face angle at the top vertex, in degrees.
     */
    float rightBaseAngle;
    /**
     * Angle of the diagonal cross-section at the front-left corner, between the lateral edge and
     * the base diagonal.
     */
    float lateralAngleA;
    /**
     * Angle of the diagonal cross-section at the top vertex, between the front-left and back-right
     * lateral edges.
     */
    float lateralAngleB;
    float baseWidth;
    /**
     * Vertical screen distance from the base centre up to the top vertex, equal to bounds.bottom -
     * bounds.top + edgeOffset / 2.
     */
    float heightValue;

    // Drawing bounds/offsets used throughout the drawing code.
    int edgeOffset;
    private int strokeOffset = 6;
    /**
     * Holds ints, so every expression like edgeOffset / 2 that is combined with it uses integer
     * division.
     */
    protected Rect bounds;
    protected RectF arcBounds;
    /**
     * Radius of the normal angle wedges; the half-angle marks use twice this radius.
     */
    float arcRadius;

    /**
     * Despite its name, this holds the centre of the base parallelogram, which is the foot of the
     * height; the top vertex shares its x but has y = bounds.top - edgeOffset.
     */
    Point apexPoint;


    public SquarePyramidView(Context context, Hint hint) {
        super(context, hint);

        // hint.getId() must be a valid ProblemType ordinal, otherwise values()[...] throws
        // ArrayIndexOutOfBoundsException.
        pyramidType = ProblemType.values()[hint.getId()];
        showSideA = hint.matches(TriangleProperty.SideA.ordinal());
        showHeightA = hint.matches(TriangleProperty.HeightA.ordinal());
        showSideB = hint.matches(TriangleProperty.SideB.ordinal());
        showAlpha = hint.matches(TriangleProperty.Alpha.ordinal());
        showBeta = hint.matches(TriangleProperty.Beta.ordinal());

        bounds = new Rect();
        // Reused for every arc; only its bounds are reset.
        arcBounds = new RectF();
        // Density is fixed for this view instance.
        density = getContext().getResources().getDisplayMetrics().density;

        // 20 dp in pixels; for example, 60 px at density 3.
        arcRadius = density * 20;
    }

    /**
     * Every path, apexPoint and the derived angles are created in onSizeChanged and are null or
     * zero before it runs. The order of the drawPath calls matters because later strokes and fills
     * paint over earlier ones.
     */
    private void drawCrossSectionOverlays(Canvas canvas) {
        // Base layer of faces and back edges; the highlights below are painted on top of it.
        canvas.drawPath(rightFacePath, textPaint);
        canvas.drawPath(frontEdgesPath, hintPaint);
        canvas.drawPath(rightEdgesPath, textPaint);
        canvas.drawPath(leftFacePath, hintPaint);

        // Half-triangle overlay for the cross-section variant.
        if (pyramidType == ProblemType.SquarePyramidCrossSectionIsoscelesHalfTriangle) {
            // The same triangle is stroked twice, and the markerPaint pass lands over the
            // edgePaint pass.
            canvas.drawPath(halfTrianglePath, edgePaint);
            canvas.drawPath(halfTrianglePath, markerPaint);
        }

        // Quantity-specific highlighting.
        if (focusVariable == QuadPyramidQuantity.FaceArea) {

            // The face is painted before its edges are redrawn, so the fill does not hide them.
            canvas.drawPath(frontFacePath, accentPaint);
            canvas.drawPath(frontFacePath, fillPaint);

            canvas.drawPath(frontEdgesPath, hintPaint);
            canvas.drawPath(rightEdgesPath, textPaint);
            canvas.drawPath(leftFacePath, hintPaint);

        } else if (focusVariable != QuadPyramidQuantity.Volume &&
                focusVariable != QuadPyramidQuantity.Area) {

            // This branch also runs while focusVariable is still null, because null differs from
            // both Volume and Area.
            canvas.drawPath(frontFacePath, textPaint);
            canvas.drawPath(rightEdgesPath, textPaint);
            if (focusVariable == QuadPyramidQuantity.AreaCrossSectionByEdges) {
                canvas.drawPath(crossSectionEdgesPath, accentPaint);
                canvas.drawPath(crossSectionEdgesPath, fillPaint);
                canvas.drawPath(apexRightEdgePath, textPaint);
            } else if (focusVariable == QuadPyramidQuantity.AreaCrossSection) {
                canvas.drawPath(crossSectionMidPath, accentPaint);
                canvas.drawPath(crossSectionMidPath, fillPaint);
                canvas.drawPath(apexRightEdgePath, textPaint);
            }
            // The back edges are redrawn after any cross-section fill so they stay visible.
            canvas.drawPath(frontEdgesPath, hintPaint);
            canvas.drawPath(leftFacePath, hintPaint);
        }

        // Highlights for base area/perimeter.
        if(focusVariable == QuadPyramidQuantity.BaseArea) {
            // basePath is the closed parallelogram of the whole base.
            canvas.drawPath(basePath, accentPaint);
            canvas.drawPath(frontEdgesPath, markerPaint);
            canvas.drawPath(rightEdgesPath, fillPaint);
            // baseDiagonalPath actually traces the front base edge, from front-left to
            // front-right.
            canvas.drawPath(baseDiagonalPath, fillPaint);
            canvas.drawPath(apexRightEdgePath, textPaint);
        }
        if(focusVariable == QuadPyramidQuantity.BasePerimeter) {
            canvas.drawPath(rightEdgesPath, fillPaint);
            canvas.drawPath(frontEdgesPath, fillPaint);
            canvas.drawPath(baseDiagonalPath, fillPaint);
        }

        if (pyramidType != ProblemType.SquarePyramidCrossSectionIsoscelesHalfTriangle && pyramidType != ProblemType.SquarePyramidCrossSectionByEdgesIsoscelesHalfTriangle) {
            // Height, slant height and half base are drawn here for every variant except the two
            // cross-section half-triangles, which draw or highlight their own segments below.
            canvas.drawPath(heightPath, hintPaint);
            canvas.drawPath(lateralHeightPath, hintPaint);
            canvas.drawPath(sideHalfPath, hintPaint);
        }

        canvas.drawPath(diagonalPath, hintPaint);
        canvas.drawPath(leftLateralPath, hintPaint);

        if(focusVariable == QuadPyramidQuantity.SideLength) {
            // At most one of these linear quantities matches, so at most one extra segment is
            // highlighted.
            canvas.drawPath(baseDiagonalPath, fillPaint);
        } else if(focusVariable == QuadPyramidQuantity.Height) {
            canvas.drawPath(heightPath, markerPaint);
        } else if(focusVariable == QuadPyramidQuantity.BaseDiagonal) {
            canvas.drawPath(diagonalPath, markerPaint);
        } else if(focusVariable == QuadPyramidQuantity.LateralEdge) {
            canvas.drawPath(lateralEdgePath, fillPaint);
        } else if(focusVariable == QuadPyramidQuantity.LateralHeight) {
            canvas.drawPath(lateralHeightPath, markerPaint);
        }

        // Centres the arc square on the midpoint of the right base edge. The same arcBounds object
        // is re-set before each use.
        arcBounds.set(bounds.right + edgeOffset / 2 - arcRadius,
                bounds.bottom - edgeOffset / 2 - arcRadius,
                bounds.right + edgeOffset / 2 + arcRadius,
                bounds.bottom - edgeOffset / 2 + arcRadius);
        if(focusVariable == QuadPyramidQuantity.AngleCrossSection) {
            // Canvas angles run clockwise with y pointing down. The wedge starts at 180, pointing
            // left toward the base centre, and turns by baseAngle up to the slant height.
            canvas.drawArc(arcBounds, 180, (float) baseAngle, true, markerPaint);
        }

        // Centres the arc square on the top vertex, not on apexPoint.y.
        arcBounds.set(apexPoint.x - arcRadius,
                bounds.top - edgeOffset - arcRadius,
                apexPoint.x + arcRadius,
                bounds.top - edgeOffset + arcRadius);

        if(focusVariable == QuadPyramidQuantity.AngleApex) {
            // The start angle is baseAngle, in degrees: the direction from the apex to the right
            // end of the cross-section base. The sweep of apexAngle reaches the left end.
            canvas.drawArc(arcBounds, (float) baseAngle, (float) apexAngle, true, markerPaint);
        }

        if(focusVariable == QuadPyramidQuantity.AngleBaseAndLateralEdges) {
            // Centred on the front-left corner, where the front face meets the base.
            arcBounds.set(bounds.left - arcRadius, bounds.bottom - arcRadius, bounds.left + arcRadius, bounds.bottom + arcRadius);
            // -leftBaseAngle points up-right at the top vertex; sweeping leftBaseAngle clockwise
            // ends at 0, along the front edge.
            canvas.drawArc(arcBounds, 0f - leftBaseAngle, leftBaseAngle, true, markerPaint);
        }
        if(focusVariable == QuadPyramidQuantity.AngleLateralEdges) {
            arcBounds.set(apexPoint.x - arcRadius,
                    bounds.top - edgeOffset - arcRadius,
                    apexPoint.x + arcRadius,
                    bounds.top - edgeOffset + arcRadius);
            // The wedge starts at 180 - leftBaseAngle - rightBaseAngle and ends at 180 -
            // leftBaseAngle. That end is the direction from the top vertex back to the front-left
            // corner, so the sweep covers the front-face top angle.
            canvas.drawArc(arcBounds, 180f - leftBaseAngle - rightBaseAngle, rightBaseAngle, true, markerPaint);
        }
        if(focusVariable == QuadPyramidQuantity.AngleLateralEdgeAndBase) {
            arcBounds.set(bounds.left - arcRadius, bounds.bottom - arcRadius, bounds.left + arcRadius, bounds.bottom + arcRadius);
            // Starts on the lateral edge and turns clockwise by lateralAngleA, toward the lower
            // base diagonal.
            canvas.drawArc(arcBounds, 0f - leftBaseAngle, lateralAngleA, true, markerPaint);
        }
        if(focusVariable == QuadPyramidQuantity.AngleOppositeLateralEdges) {
            arcBounds.set(apexPoint.x - arcRadius,
                    bounds.top - edgeOffset - arcRadius,
                    apexPoint.x + arcRadius,
                    bounds.top - edgeOffset + arcRadius);
            // Sweeps lateralAngleB, the top angle of the diagonal cross-section, measured from the
            // start 180 - lateralAngleA - lateralAngleB.
            canvas.drawArc(arcBounds, 180f - lateralAngleA - lateralAngleB, lateralAngleB, true, markerPaint);
        }


        // Labels and angle marks for the cross-section half-triangle.
        if (pyramidType == ProblemType.SquarePyramidCrossSectionIsoscelesHalfTriangle) {
            if (showHeightA) {
                // A negative vertical offset moves the text off the path to one side of the height
                // line.
                canvas.drawTextOnPath("H", heightPath, 0, -5 * density, outlinePaint);
            }
            if (showSideB) {
                canvas.drawTextOnPath("h\u2081", lateralHeightPath, 23 * density, -5 * density, outlinePaint);
            }
            // Re-centres on the right-edge midpoint because the AngleApex setup moved arcBounds to
            // the top vertex.
            arcBounds.set(bounds.right + edgeOffset / 2 - arcRadius,
                    bounds.bottom - edgeOffset / 2 - arcRadius,
                    bounds.right + edgeOffset / 2 + arcRadius,
                    bounds.bottom - edgeOffset / 2 + arcRadius);

            if (showBeta) {
                canvas.drawArc(arcBounds, 180, (float) baseAngle, true, markerPaint);
                canvas.drawText("\u03B2", arcBounds.left + 10 * density, arcBounds.top + ChartPaints.scale(17), linePaint);
            }
            if (showSideA) {
                // Three draws at growing vertical offsets stack "a", an underscore and "2" into a
                // stacked a/2 fraction along the half base.
                canvas.drawTextOnPath("a", sideHalfPath, ChartPaints.scale(-8), 9 * density, outlinePaint);
                canvas.drawTextOnPath("_", sideHalfPath, ChartPaints.scale(-8), 11 * density, outlinePaint);
                canvas.drawTextOnPath("2", sideHalfPath, ChartPaints.scale(-8), 23 * density, outlinePaint);
            }

            // Twice arcRadius, around the top vertex.
            arcBounds.set(apexPoint.x - arcRadius * 2,
                    bounds.top - edgeOffset - arcRadius * 2,
                    apexPoint.x + arcRadius * 2,
                    bounds.top - edgeOffset + arcRadius * 2);

            if (showAlpha) {
                // Starts at the slant-height direction and sweeps half the apex angle, ending at
                // baseAngle + 90 - baseAngle = 90, straight down the height. With baseAngle 65.6
                // the sweep is 24.4 degrees.
                canvas.drawArc(arcBounds, (float) baseAngle, (float) apexAngle / 2, true, markerPaint);
                canvas.drawText("\u03B1", apexPoint.x + 22 * density, arcBounds.bottom - ChartPaints.scale(30), linePaint);
                canvas.drawText("_", apexPoint.x + 22 * density, arcBounds.bottom - ChartPaints.scale(28), linePaint);
                canvas.drawText("2", apexPoint.x + 22 * density, arcBounds.bottom - ChartPaints.scale(17), linePaint);
            }
        }

        // Face half-triangle shows the base-half/height split of one side face.
        if (pyramidType == ProblemType.SquarePyramidFaceIsoscelesHalfTriangle) {
            // Highlights the triangle of the front-left corner, the top vertex and the front-edge
            // midpoint.
            canvas.drawPath(faceHalfTrianglePath, edgePaint);
            canvas.drawPath(faceHalfTrianglePath, fillPaint);

            canvas.drawPath(frontEdgesPath, hintPaint);
            canvas.drawPath(rightEdgesPath, textPaint);

            canvas.drawPath(leftFacePath, hintPaint);
            canvas.drawPath(diagonalPath, hintPaint);

            if (showSideB) {
                canvas.drawTextOnPath("b", sideBPath, 0, ChartPaints.scale(-5), outlinePaint);
            }
            if (showHeightA) {
                canvas.drawTextOnPath("h\u2081", halfBaseHeightPath, 0, ChartPaints.scale(13), outlinePaint);
            }

            if (showBeta) {
                arcBounds.set(bounds.left - arcRadius, bounds.bottom - arcRadius, bounds.left + arcRadius, bounds.bottom + arcRadius);
                // Same wedge as the AngleBaseAndLateralEdges highlight, here labelled as a variant
                // angle.
                canvas.drawArc(arcBounds, 0f - leftBaseAngle, leftBaseAngle, true, markerPaint);
                canvas.drawText("\u03B3", bounds.left + 10 * density, bounds.bottom - ChartPaints.scale(5), linePaint);
            }
            if (showSideA) {
                // Stacks a/2 as a fraction just right of the front-left corner, above the front
                // edge.
                canvas.drawText("a", bounds.left + 30 * density, bounds.bottom - ChartPaints.scale(15), outlinePaint);
                canvas.drawText("_", bounds.left + 30 * density, bounds.bottom - ChartPaints.scale(13), outlinePaint);
                canvas.drawText("2", bounds.left + 30 * density, bounds.bottom - ChartPaints.scale(2), outlinePaint);
            }

            if (showAlpha) {
                arcBounds.set(apexPoint.x - arcRadius * 2,
                        bounds.top - edgeOffset - arcRadius * 2,
                        apexPoint.x + arcRadius * 2,
                        bounds.top - edgeOffset + arcRadius * 2);
                // The arc ends at 180 - leftBaseAngle, the direction to the front-left corner, and
                // covers half of the front-face top angle.
                canvas.drawArc(arcBounds, 180f - leftBaseAngle - rightBaseAngle / 2, rightBaseAngle / 2, true, markerPaint);
                canvas.drawText("\u03B4", apexPoint.x - 20 * density, arcBounds.bottom - ChartPaints.scale(30), linePaint);
                canvas.drawText("_", apexPoint.x - 20 * density, arcBounds.bottom - ChartPaints.scale(28), linePaint);
                canvas.drawText("2", apexPoint.x - 20 * density, arcBounds.bottom - ChartPaints.scale(17), linePaint);
            }

        }

        if (pyramidType == ProblemType.SquarePyramidCrossSectionByEdgesIsoscelesHalfTriangle) {
            // Highlights the right triangle of the front-left corner, the base centre and the top
            // vertex.
            canvas.drawPath(sideDiagonalPath, edgePaint);

            canvas.drawPath(frontEdgesPath, hintPaint);
            canvas.drawPath(rightEdgesPath, textPaint);
            canvas.drawPath(leftFacePath, hintPaint);
            canvas.drawPath(diagonalPath, hintPaint);

            // Marks the height and the half diagonal, then the lateral edge that forms the
            // hypotenuse.
            canvas.drawPath(heightPath, markerPaint);
            canvas.drawPath(cutEdgePath, markerPaint);
            canvas.drawPath(sideBPath, fillPaint);


            if (showHeightA) {
                canvas.drawTextOnPath("H", heightPath, 0, -5 * density, outlinePaint);
            }
            if (showSideB) {
                canvas.drawTextOnPath("b", sideBPath, 0, ChartPaints.scale(-5), outlinePaint);
            }


            if (showBeta) {
                arcBounds.set(bounds.left - arcRadius,
                        bounds.bottom - arcRadius,
                        bounds.left + arcRadius,
                        bounds.bottom + arcRadius);
                // Same wedge as the AngleLateralEdgeAndBase highlight, running from the lateral
                // edge to the diagonal.
                canvas.drawArc(arcBounds, 0f - leftBaseAngle, lateralAngleA, true, markerPaint);
                canvas.drawText("\u03B5", bounds.left + 10 * density, bounds.bottom - ChartPaints.scale(5), linePaint);
            }
            if (showSideA) {
                // Stacks d/2 along the half diagonal from the front-left corner to the base
                // centre.
                canvas.drawTextOnPath("d", cutEdgePath, ChartPaints.scale(12), -16 * density, outlinePaint);
                canvas.drawTextOnPath("_", cutEdgePath, ChartPaints.scale(12), -14 * density, outlinePaint);
                canvas.drawTextOnPath("2", cutEdgePath, ChartPaints.scale(12), density * -2, outlinePaint);
            }

            if (showAlpha) {
                arcBounds.set(apexPoint.x - arcRadius * 2,
                        bounds.top - edgeOffset - arcRadius * 2,
                        apexPoint.x + arcRadius * 2,
                        bounds.top - edgeOffset + arcRadius * 2);
                // With useCenter false, only the arc is drawn, without radii. It starts at 90,
                // straight down the height, and turns clockwise toward the front-left edge.
                canvas.drawArc(arcBounds, 90, lateralAngleB / 2 - 5, false, markerPaint);
                canvas.drawText("\u03B6", apexPoint.x - 20 * density, arcBounds.bottom - ChartPaints.scale(30), linePaint);
                canvas.drawText("_", apexPoint.x - 20 * density, arcBounds.bottom - ChartPaints.scale(26), linePaint);
                canvas.drawText("2", apexPoint.x - 20 * density, arcBounds.bottom - ChartPaints.scale(15), linePaint);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inherited drawing goes first so the overlays appear on top of it.
        super.onDraw(canvas);
        drawCrossSectionOverlays(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int realWidth = getWidth();
        int realHeight = getHeight();

        // The figure is fitted into the largest square that fits the view and centred in the
        // leftover space.
        int diagramSize = Math.min(realWidth, realHeight);
        // The depth offset grows with density. For example, density 1.5 gives (int) 52.5 = 52 px
        // and density 3 gives 120 px.
        edgeOffset = (int) ((density < 2 ? 35 : 40) * density);
        int controlSize = (int) (15 * density);

        int left = (realWidth - diagramSize) / 2;
        int top = (realHeight - diagramSize) / 2;

        // The inherited size insets every side. The extra edgeOffset at the top and right leaves
        // room for the top vertex, which sits edgeOffset above bounds.top, and for the back
        // corners, which sit edgeOffset right of bounds.right.
        bounds.set(left + size,
                top + size + edgeOffset,
                left + diagramSize - size - edgeOffset,
                top + diagramSize - size);

        arcBounds.set(bounds.right - controlSize,
                bounds.bottom - controlSize,
                bounds.right + controlSize,
                bounds.bottom + controlSize);

        basePath = new Path();
        // Traces front-left, front-right, back-right, back-left and returns to the start.
        basePath.moveTo(bounds.left, bounds.bottom);
        basePath.lineTo(bounds.right, bounds.bottom);
        basePath.lineTo(bounds.right + edgeOffset, bounds.bottom - edgeOffset);
        basePath.lineTo(bounds.left + edgeOffset, bounds.bottom - edgeOffset);
        basePath.lineTo(bounds.left, bounds.bottom);


        frontEdgesPath = new Path();
        // Runs from the front-left corner to the back-left corner and on to the back-right corner,
        // so it covers the left and back base edges.
        frontEdgesPath.moveTo(bounds.left, bounds.bottom);
        frontEdgesPath.lineTo(bounds.left + edgeOffset, bounds.bottom - edgeOffset);
        frontEdgesPath.lineTo(bounds.right + edgeOffset, bounds.bottom - edgeOffset);

        rightEdgesPath = new Path();
        rightEdgesPath.moveTo(bounds.right, bounds.bottom);
        rightEdgesPath.lineTo(bounds.right + edgeOffset, bounds.bottom - edgeOffset);

        baseWidth = bounds.right - bounds.left;

        apexPoint = new Point();
        // Midpoint of the base diagonal. For example, with bounds 100..500 by 200..600 and
        // edgeOffset 80, it gives (340, 560), and the top vertex is (340, 120).
        apexPoint.x = bounds.left + edgeOffset / 2 + (bounds.right - bounds.left) / 2;
        apexPoint.y = bounds.bottom - edgeOffset / 2;

        heightPath = new Path();
        heightPath.moveTo(apexPoint.x, apexPoint.y);
        // Vertical from the base centre up to the top vertex.
        heightPath.lineTo(apexPoint.x, bounds.top - edgeOffset);

        sideHalfPath = new Path();
        sideHalfPath.moveTo(apexPoint.x, apexPoint.y);
        // Horizontal, because the right-edge midpoint has the same y as the base centre. In the
        // example it runs from (340, 560) to (540, 560).
        sideHalfPath.lineTo(bounds.right + edgeOffset / 2, bounds.bottom - edgeOffset / 2);

        // In the example this is 560 - 120 = 440.
        heightValue = apexPoint.y - (bounds.top - edgeOffset);

        frontFacePath = new Path();
        frontFacePath.moveTo(bounds.left, bounds.bottom);
        frontFacePath.lineTo(apexPoint.x, bounds.top - edgeOffset);
        // Front face: front-left corner, top vertex, front-right corner.
        frontFacePath.lineTo(bounds.right, bounds.bottom);
        frontFacePath.close();

        rightFacePath = new Path();
        rightFacePath.moveTo(bounds.right, bounds.bottom);
        // Right face: front-right corner, top vertex, back-right corner.
        rightFacePath.lineTo(apexPoint.x, bounds.top - edgeOffset);
        rightFacePath.lineTo(bounds.right + edgeOffset, bounds.bottom - edgeOffset);
        rightFacePath.close();

        leftFacePath = new Path();
        // A single open segment from the back-left corner to the top vertex, not a closed face.
        leftFacePath.moveTo(bounds.left + edgeOffset, bounds.bottom - edgeOffset);
        leftFacePath.lineTo(apexPoint.x, bounds.top - edgeOffset);

        baseDiagonalPath = new Path();
        baseDiagonalPath.moveTo(bounds.left, bounds.bottom);
        baseDiagonalPath.lineTo(bounds.right, bounds.bottom);

        diagonalPath = new Path();
        // The base diagonal from the front-left corner to the back-right corner; apexPoint lies at
        // its midpoint.
        diagonalPath.moveTo(bounds.left, bounds.bottom);
        diagonalPath.lineTo(bounds.right + edgeOffset, bounds.bottom - edgeOffset);


        // Segment from the front-left base corner to the foot of the height.
        cutEdgePath = new Path();
        cutEdgePath.moveTo(bounds.left, bounds.bottom);
        cutEdgePath.lineTo(apexPoint.x, apexPoint.y);


        lateralEdgePath = new Path();
        // Lateral edge from the top vertex to the back-right corner.
        lateralEdgePath.moveTo(apexPoint.x, bounds.top - edgeOffset);
        lateralEdgePath.lineTo(bounds.right + edgeOffset, bounds.bottom - edgeOffset);


        sideBPath = new Path();
        sideBPath.moveTo(bounds.left, bounds.bottom);
        // Lateral edge from the front-left corner to the top vertex.
        sideBPath.lineTo(apexPoint.x, bounds.top - edgeOffset);

        halfBaseHeightPath = new Path();
        // Slant height of the front face, from the front-edge midpoint to the top vertex.
        halfBaseHeightPath.moveTo(bounds.left + baseWidth / 2, bounds.bottom);
        halfBaseHeightPath.lineTo(apexPoint.x, bounds.top - edgeOffset);

        // The vertical leg bottom - top + edgeOffset is the drop from the top vertex to the front
        // corners. The squares use int arithmetic before the sqrt.
        lateralEdgeLength = (float) Math.sqrt((apexPoint.x - bounds.left) * (apexPoint.x - bounds.left) + (bounds.bottom - bounds.top + edgeOffset) * (bounds.bottom - bounds.top + edgeOffset));
        rightLateralLength = (float) Math.sqrt((apexPoint.x - bounds.right) * (apexPoint.x - bounds.right) + (bounds.bottom - bounds.top + edgeOffset) * (bounds.bottom - bounds.top + edgeOffset));
        // The vertical term simplifies to bottom - top, the drop from the top vertex to the back
        // corners.
        oppositeLength = (float) Math.sqrt((apexPoint.x - bounds.right - edgeOffset) * (apexPoint.x - bounds.right - edgeOffset) + (bounds.bottom - edgeOffset - bounds.top + edgeOffset) * (bounds.bottom - edgeOffset - bounds.top + edgeOffset));
        // The legs are width + edgeOffset across and edgeOffset up, giving the screen length of
        // the diagonal.
        leftLength = (float) Math.sqrt((bounds.left - bounds.right - edgeOffset) * (bounds.left - bounds.right - edgeOffset) + (bounds.bottom - bounds.bottom + edgeOffset) * (bounds.bottom - bounds.bottom + edgeOffset));

        apexRightEdgePath = new Path();
        apexRightEdgePath.moveTo(apexPoint.x, bounds.top - edgeOffset);
        apexRightEdgePath.lineTo(bounds.right, bounds.bottom);

        lateralHeightPath = new Path();
        lateralHeightPath.moveTo(apexPoint.x, bounds.top - edgeOffset);
        lateralHeightPath.lineTo(bounds.right + edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        // Hypotenuse of halfTrianglePath. In the example the legs are 200 and 440, so the length
        // is about 483.3.
        lateralLength = (float) Math.sqrt((bounds.right + edgeOffset / 2 - apexPoint.x) * (bounds.right + edgeOffset / 2 - apexPoint.x) + (bounds.bottom - edgeOffset / 2 - (bounds.top - edgeOffset)) * (bounds.bottom - edgeOffset / 2 - (bounds.top - edgeOffset)));


        leftLateralPath = new Path();
        leftLateralPath.moveTo(apexPoint.x, bounds.top - edgeOffset);
        leftLateralPath.lineTo(bounds.left + edgeOffset / 2, bounds.bottom - edgeOffset / 2);


        crossSectionEdgesPath = new Path();
        // Diagonal cross-section: front-left corner, back-right corner, top vertex.
        crossSectionEdgesPath.moveTo(bounds.left, bounds.bottom);
        crossSectionEdgesPath.lineTo(bounds.right + edgeOffset, bounds.bottom - edgeOffset);
        crossSectionEdgesPath.lineTo(apexPoint.x, bounds.top - edgeOffset);
        crossSectionEdgesPath.close();

        crossSectionMidPath = new Path();
        // Triangle through the top vertex and the midpoints of the right and left base edges; it
        // is symmetric about apexPoint.x.
        crossSectionMidPath.moveTo(apexPoint.x, bounds.top - edgeOffset);
        crossSectionMidPath.lineTo(bounds.right + edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        crossSectionMidPath.lineTo(bounds.left + edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        crossSectionMidPath.close();


        halfTrianglePath = new Path();
        // Right triangle made of the slant height, the horizontal half base and the vertical
        // height.
        halfTrianglePath.moveTo(apexPoint.x, bounds.top - edgeOffset);
        halfTrianglePath.lineTo(bounds.right + edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        halfTrianglePath.lineTo(apexPoint.x, apexPoint.y);
        halfTrianglePath.close();

        sideDiagonalPath = new Path();
        // Right triangle made of the half diagonal, the height and the front-left lateral edge.
        sideDiagonalPath.moveTo(bounds.left, bounds.bottom);
        sideDiagonalPath.lineTo(apexPoint.x, apexPoint.y);
        sideDiagonalPath.lineTo(apexPoint.x, bounds.top - edgeOffset);
        sideDiagonalPath.close();

        // Sine of the angle at the right-edge midpoint is height over slant. In the example 440 /
        // 483.3 ≈ 0.910, which gives about 65.6 degrees.
        baseAngle = MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, heightValue / lateralLength);
        // The two halves of the symmetric mid cross-section each have a top angle of 90 -
        // baseAngle. In the example this gives 2 * 24.4 = 48.8 degrees.
        apexAngle = 2 * (90 - baseAngle);

        // Law of cosines in the front face, giving the angle at the front-left corner between the
        // front edge and the lateral edge.
        leftBaseAngle = (float) Math.toDegrees(Math.acos((baseWidth * baseWidth + lateralEdgeLength * lateralEdgeLength - rightLateralLength * rightLateralLength) / (2 * baseWidth * lateralEdgeLength)));
        // Same triangle, angle at the top vertex, opposite the front edge.
        rightBaseAngle = (float) Math.toDegrees(Math.acos((rightLateralLength * rightLateralLength + lateralEdgeLength * lateralEdgeLength - baseWidth * baseWidth) / (2 * lateralEdgeLength * rightLateralLength)));
        // Law of cosines in the diagonal cross-section, giving the angle at the front-left corner
        // opposite oppositeLength.
        lateralAngleA = (float) Math.toDegrees(Math.acos((leftLength * leftLength + lateralEdgeLength * lateralEdgeLength - oppositeLength * oppositeLength) / (2 * leftLength * lateralEdgeLength)));
        // Same triangle, angle at the top vertex, opposite the diagonal.
        lateralAngleB = (float) Math.toDegrees(Math.acos((oppositeLength * oppositeLength + lateralEdgeLength * lateralEdgeLength - leftLength * leftLength) / (2 * lateralEdgeLength * oppositeLength)));

        faceHalfTrianglePath = new Path();
        // Left half of the front face, split at the front-edge midpoint.
        faceHalfTrianglePath.moveTo(bounds.left, bounds.bottom);
        faceHalfTrianglePath.lineTo(apexPoint.x, bounds.top - edgeOffset);
        faceHalfTrianglePath.lineTo(bounds.left + baseWidth / 2, bounds.bottom);
        faceHalfTrianglePath.close();
    }


    /**
     * Selects the quantity to highlight and redraws the view.
     */
    @Override
    public void setFocusVariableType(int type) {
        // type must be a QuadPyramidQuantity ordinal; any other index throws
        // ArrayIndexOutOfBoundsException.
        focusVariable = QuadPyramidQuantity.values()[type];
        // Schedules onDraw so the new focus is painted.
        invalidate();
    }

    /**
     * Null until the first setFocusVariableType call; the drawing code compares it only with ==,
     * so null selects none of the focus-specific highlights except the generic else branch.
     */
    private QuadPyramidQuantity focusVariable;

}
