/*
 * Draws a hexagonal pyramid in an oblique view and highlights one quantity on it: a face, the
 * base, the height, an edge, a cross-section or an angle. onSizeChanged turns the view's size into
 * a square drawing box and builds every path and reference point from that box. It also runs three
 * TriangleSolver2 instances on pixel side lengths to get the sweeps of the angle arcs. onDraw
 * hands off to drawDiagram, which paints a base picture chosen by diagramMode and adds the marker
 * for that mode. For three problem types fixed by the Hint, drawDiagram then overlays a shaded
 * half triangle whose labels depend on flags read once in the constructor; setFocusVariableType
 * switches diagramMode and asks for a redraw.
 */
package geometry.view;

import app.diagram.DiagramView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;

import math.FractionExpression;
import math.MathUtils;
import math.TrigFunction;

import app.math.units.Hint;

import app.triangle2.PyramidQuantity;
import app.triangle2.ProblemType;
import app.triangle2.ShapeType;
import app.triangle2.TriangleProperty;
import app.triangle2.TriangleSolver2;

/**
 * Geometry fields below are shared state written only in onSizeChanged and read by drawDiagram
 * without being recomputed. A new element therefore has to be built in onSizeChanged next to the
 * others, or it stays null and drawing it fails.
 */
public class PyramidSectionView extends DiagramView {
    /**
     * Extra paint used only by the three problem-type overlays, which shade their half triangle
     * with it before outlining or labelling it.
     */
    private final Paint shadePaint = ChartPaints.createHighlightFillPaint();
    /**
     * Pixels per dp; every size in the view is multiplied by it, e.g. at 2.0 the 20 dp marker
     * radius becomes 40 px.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Stays null until setFocusVariableType runs. A null mode equals no constant, so drawDiagram
     * then takes the non-Area/Volume branch and paints the plain wireframe with hint lines, plus
     * any problem-type overlay.
     */
    private PyramidQuantity diagramMode;
    private int padding = 6;
    /**
     * Fixed for the view's lifetime; drawDiagram compares it against three ProblemType constants
     * to choose an overlay, and any other value gets no overlay.
     */
    private final ProblemType pyramidType;
    /**
     * Each flag switches one label or arc on, and they are read only inside the problem-type
     * overlays in drawDiagram.
     */
    private final boolean showSideA;
    private final boolean showHeightA;
    private final boolean showSideB;
    private final boolean showAlpha;
    private final boolean showBeta;
    /**
     * Square drawing box in pixels, inset for margins and label room. Every base vertex is
     * measured from its left and bottom edges, and the apex sits one labelHeight above its top.
     */
    protected Rect bounds;
    /**
     * One rectangle reused for every angle arc, because drawArc takes the bounding oval rather
     * than a centre and radius; each branch in drawDiagram resets it around its own vertex before
     * drawing.
     */
    protected RectF arcRect;
    protected RectF baseRect;
    protected RectF lateralRect;
    protected RectF sectionRect;
    /**
     * Radius in pixels of the angle arcs (20 dp); some overlays draw with half or double this
     * value.
     */
    float rMarker;
    /**
     * Vertical flattening of the base: each row of hexagon vertices above the front edge sits
     * apexHeight minus unitOffset higher than the row below it.
     */
    float unitOffset;
    Path sectionLineD;
    Path edgeSegment;
    Path sectionLine;
    Path baseDiagonal;
    Path hexagonBase;
    Path topHexagon;
    Path lateralFaceBase;
    Path lateralFaceBack;
    Path triangleFaceFront;
    Path lateralEdgeLeft;
    Path lateralEdgeRight;
    Path heightLine;
    Path sideLengthLine;
    Path sideRightLine;
    Path apexSideLeft;
    Path apexSideRight;
    Path apexEdgeRight;
    Path apexEdgeLeft;
    Path lateralEdgePath;
    Path faceSlantLeft;
    Path faceHeightLine;
    /**
     * Pixel room kept for labels, 30 dp below density 2 and 35 dp from 2 up; it also fixes
     * apexHeight and so the whole base size.
     */
    int labelHeight;
    double lateralBaseLength;
    double heightPx;
    double sideALength;
    double sideBLength;
    double sideCLength;
    double slantLength;
    double degrees;
    double apexToCornerLength;
    /**
     * Side of the base hexagon in pixels, chosen so that an equilateral triangle with this side
     * has height apexHeight.
     */
    float hexSide;
    float apexHeight;
    /**
     * Angles that drawArc reads as degrees, all derived from pixel triangles in onSizeChanged:
     * gamma and delta from the front face, alphaSection and betaSection from the
     * apex-pointA-pointB section, epsilon and zeta from the apex and the two outer base vertices.
     * angleAlpha is instead the slope of the line from the apex to pointB.
     */
    float angleGammaSection;
    float angleAlpha;
    float angleDeltaSection;
    float angleAlphaSection;
    float angleBetaSection;
    float angleEpsilonSection;
    float angleZetaSection;
    Path lateralHeightPath;
    Path baseSpanPath;
    Path areaCrossSectionPath;
    Path areaEdgeCrossSectionPath;
    Path angleApexPath;
    /**
     * Apex in whole pixels, placed above the midpoint of the front base edge.
     */
    Point apexPoint;
    /**
     * pointA is the midpoint of the edge from the left vertex to the back-left vertex, and pointB
     * is the midpoint of the edge from the front-right vertex to the right vertex. These are
     * opposite sides of the hexagon.
     */
    float pointAx;
    float pointBx;
    float pointAy;
    float pointBy;
    /**
     * Vertical drop in pixels from the apex to pointB; it is positive because screen y grows
     * downward.
     */
    float heightDiff;
    float edgeToBaseLength;
    float edgeSecondLength;
    /**
     * PathMeasure lengths in pixels: lengthT runs from the apex to the right vertex, lengthU from
     * the apex to the left vertex, and lengthG is the base diagonal between those two vertices.
     */
    float lengthT;
    float lengthU;
    float lengthG;
    private Path crossSectionLine;
    private Path faceApexTriangle;
    private Path crossSectionTriangle;
    private Path edgeCrossSectionLine;
    private float labelInset;

    /**
     * Reads everything that stays fixed for the view's life from the hint; every size that depends
     * on layout waits for onSizeChanged.
     */
    public PyramidSectionView(Context context, Hint hint) {
        super(context, hint);
        // hint.getId() must be a valid ProblemType ordinal, otherwise indexing values() throws
        // ArrayIndexOutOfBoundsException.
        this.pyramidType = ProblemType.values()[hint.getId()];
        // Each flag asks the hint whether it matches one TriangleProperty ordinal. The fields are
        // final, so a different set of labels needs a new view.
        this.showSideA = hint.matches(TriangleProperty.SideA.ordinal());
        this.showHeightA = hint.matches(TriangleProperty.HeightA.ordinal());
        this.showSideB = hint.matches(TriangleProperty.SideB.ordinal());
        this.showAlpha = hint.matches(TriangleProperty.Alpha.ordinal());
        this.showBeta = hint.matches(TriangleProperty.Beta.ordinal());
        this.bounds = new Rect();
        this.arcRect = new RectF();
        this.baseRect = new RectF();
        this.lateralRect = new RectF();
        this.sectionRect = new RectF();
        // Marker radius is scaled by density directly, while unitOffset goes through
        // ChartPaints.scale.
        this.rMarker = this.density * 20.0f;
        this.unitOffset = ChartPaints.scale(10);
    }

    /**
     * Paints in layers, and each later call lands on top of the earlier ones. The order is: the
     * base picture for diagramMode, the angle arc for that mode if it has one, the single element
     * the mode highlights, and finally the overlay for pyramidType. Every step reads paths and
     * angles built in onSizeChanged, so this must not run before a size change has happened.
     */
    private void drawDiagram(Canvas canvas) {
        PyramidQuantity pyramidQuantity = this.diagramMode;
        // For Area and Volume every outline is emphasised: the hexagon, the front face, both
        // two-segment outer edges, the apex edges to all four side and back vertices, and the back
        // and front base edges.
        if (pyramidQuantity == PyramidQuantity.Area || pyramidQuantity == PyramidQuantity.Volume) {
            canvas.drawPath(hexagonBase, accentPaint);
            canvas.drawPath(triangleFaceFront, accentPaint);
            canvas.drawPath(lateralEdgeLeft, accentPaint);
            canvas.drawPath(lateralEdgeRight, accentPaint);
            canvas.drawPath(apexEdgeLeft, fillPaint);
            canvas.drawPath(apexEdgeRight, fillPaint);
            canvas.drawPath(lateralFaceBase, markerPaint);
            canvas.drawPath(lateralFaceBack, fillPaint);
            canvas.drawPath(triangleFaceFront, fillPaint);
            canvas.drawPath(apexSideRight, markerPaint);
            canvas.drawPath(apexSideLeft, markerPaint);
        } else {
            // Every other mode gets a light wireframe. The apex-to-back edges are drawn as hints.
            // The base is either filled whole, for BaseArea, or split into its back three edges as
            // hints and its front three edges with edgePaint.
            canvas.drawPath(apexSideRight, hintPaint);
            canvas.drawPath(apexSideLeft, hintPaint);
            PyramidQuantity pyramidQuantity2 = this.diagramMode;
            PyramidQuantity pyramidQuantity3 = PyramidQuantity.BaseArea;
            if (pyramidQuantity2 == pyramidQuantity3) {
                canvas.drawPath(hexagonBase, accentPaint);
                canvas.drawPath(hexagonBase, fillPaint);
            } else {
                canvas.drawPath(lateralFaceBase, hintPaint);
                canvas.drawPath(lateralFaceBack, edgePaint);
            }
            canvas.drawPath(apexEdgeLeft, edgePaint);
            canvas.drawPath(apexEdgeRight, edgePaint);
            canvas.drawPath(triangleFaceFront, edgePaint);
            if (this.diagramMode == pyramidQuantity3) {
                canvas.drawPath(sideLengthLine, fillPaint);
            }
        }
        // Runs after the branch above, so the front face's highlight covers the edgePaint outline
        // already drawn there.
        if (this.diagramMode == PyramidQuantity.FaceArea) {
            canvas.drawPath(triangleFaceFront, accentPaint);
            canvas.drawPath(triangleFaceFront, fillPaint);
        }
        // Marker box around the apex
        this.arcRect.set(this.apexPoint.x - this.rMarker, this.bounds.top - this.labelHeight - this.rMarker, this.apexPoint.x + this.rMarker, this.bounds.top - this.labelHeight + this.rMarker);
        // At most one of these branches runs. Each one recentres arcRect on its own vertex, except
        // AngleApex, which keeps the apex-centred rectangle set just above.
        PyramidQuantity pyramidQuantity4 = this.diagramMode;
        // drawArc measures clockwise from the positive x axis, so downward directions are
        // positive. The arc starts at angleAlpha, the direction from the apex down to pointB, and
        // sweeps angleAlphaSection clockwise until it reaches the line to pointA.
        if (pyramidQuantity4 == PyramidQuantity.AngleApex) {
            canvas.drawPath(this.lateralHeightPath, hintPaint);
            canvas.drawPath(angleApexPath, hintPaint);
            canvas.drawArc(this.arcRect, this.angleAlpha, this.angleAlphaSection, true, markerPaint);
            // Places the letter 18 dp below the apex, inside the small apex wedge.
            canvas.drawText("α", this.arcRect.centerX(), this.arcRect.centerY() + (this.density * 18.0f), outlinePaint);
        } else if (pyramidQuantity4 == PyramidQuantity.AngleCrossSection) {
            this.arcRect.set(this.pointBx - this.rMarker, this.pointBy - this.rMarker, this.pointBx + this.rMarker, this.pointBy + this.rMarker);
            canvas.drawPath(baseSpanPath, hintPaint);
            canvas.drawPath(this.lateralHeightPath, hintPaint);
            // The start is 180 + angleAlpha − angleBetaSection and the end is 180 + angleAlpha.
            // 180 + angleAlpha is the direction from pointB back up to the apex, so the wedge runs
            // from the pointB-to-pointA line to the pointB-to-apex line. For example, α = 80 and β
            // = 60 give a wedge from 200 to 260 degrees.
            canvas.drawArc(this.arcRect, (((90.0f - this.angleBetaSection) - (90.0f - this.angleAlpha)) + 180.0f), this.angleBetaSection, true, markerPaint);
            canvas.drawText("β", this.arcRect.centerX() - (this.density * 10.0f), this.arcRect.centerY() - (this.density * 7.0f), outlinePaint);
        } else if (pyramidQuantity4 == PyramidQuantity.AngleBaseAndLateralEdges) {
            // Centred on the front-left base vertex. Negative angles point upward, so sweeping
            // from −angleGammaSection to 0 fills the wedge between the front base edge, which
            // points right at 0°, and the face edge rising to the apex.
            this.arcRect.set((this.bounds.left + this.hexSide) - this.rMarker, this.bounds.bottom - this.rMarker, (this.bounds.left + this.hexSide) + this.rMarker, this.bounds.bottom + this.rMarker);
            canvas.drawArc(this.arcRect, -this.angleGammaSection, this.angleGammaSection, true, markerPaint);
            canvas.drawText("γ", this.arcRect.centerX() + (this.density * 10.0f), this.arcRect.centerY() - (this.density * 7.0f), outlinePaint);
        } else if (pyramidQuantity4 == PyramidQuantity.AngleLateralEdges) {
            this.arcRect.set(this.apexPoint.x - this.rMarker, this.apexPoint.y - this.rMarker, this.apexPoint.x + this.rMarker, this.apexPoint.y + this.rMarker);
            // A start of (180 − δ)/2 puts the wedge's middle at 90°, straight down from the apex,
            // which sits above the middle of the front edge. For example, δ = 40 sweeps from 70 to
            // 110 degrees.
            canvas.drawArc(this.arcRect, (180.0f - this.angleDeltaSection) / 2.0f, this.angleDeltaSection, true, markerPaint);
        } else if (pyramidQuantity4 == PyramidQuantity.AngleLateralEdgeAndBase) {
            // Centred on the left base vertex, one end of the base diagonal; the sweep up to 0°
            // covers the angle between the diagonal and the lateral edge to the apex.
            this.arcRect.set((this.bounds.left + (this.hexSide * 0.5f)) - this.rMarker, ((this.bounds.bottom - this.apexHeight) + this.unitOffset) - this.rMarker, (this.bounds.left + (this.hexSide * 0.5f)) + this.rMarker, ((this.bounds.bottom - this.apexHeight) + this.unitOffset) + this.rMarker);
            canvas.drawArc(this.arcRect, -this.angleEpsilonSection, this.angleEpsilonSection, true, markerPaint);
            canvas.drawText("ε", this.arcRect.centerX() + (this.density * 10.0f), this.arcRect.centerY() - (this.density * 5.0f), outlinePaint);
        } else if (pyramidQuantity4 == PyramidQuantity.AngleOppositeLateralEdges) {
            // Uses the same centring about straight down as AngleLateralEdges, but sweeps the apex
            // angle of the triangle formed by the edges to the left and right vertices.
            this.arcRect.set(this.apexPoint.x - this.rMarker, this.apexPoint.y - this.rMarker, this.apexPoint.x + this.rMarker, this.apexPoint.y + this.rMarker);
            canvas.drawArc(this.arcRect, (180.0f - this.angleZetaSection) / 2.0f, this.angleZetaSection, true, markerPaint);
        }
        // Fills the section through the apex and the midpoints pointA and pointB, then redraws the
        // front face outline so that it stays visible over the fill.
        if (this.diagramMode == PyramidQuantity.AreaCrossSection) {
            canvas.drawPath(areaCrossSectionPath, accentPaint);
            canvas.drawPath(areaCrossSectionPath, fillPaint);
            canvas.drawPath(triangleFaceFront, edgePaint);
        }
        // Fills the section through the apex and the base diagonal, then redraws the front face,
        // the apex-to-back edges and the back base edges over the fill.
        if (this.diagramMode == PyramidQuantity.AreaCrossSectionByEdges) {
            canvas.drawPath(areaEdgeCrossSectionPath, accentPaint);
            canvas.drawPath(areaEdgeCrossSectionPath, fillPaint);
            canvas.drawPath(triangleFaceFront, edgePaint);
            canvas.drawPath(apexSideRight, hintPaint);
            canvas.drawPath(apexSideLeft, hintPaint);
            canvas.drawPath(lateralFaceBase, hintPaint);
        }
        // The diagonal is drawn in every mode: marked and labelled d in BaseDiagonal mode, and as
        // a hint line otherwise. A negative vOffset in drawTextOnPath lifts the letter 5 dp above
        // the left-to-right path.
        if (this.diagramMode == PyramidQuantity.BaseDiagonal) {
            canvas.drawPath(baseDiagonal, markerPaint);
            canvas.drawTextOnPath("d", baseDiagonal, 0.0f, this.density * (-5.0f), outlinePaint);
        } else {
            canvas.drawPath(baseDiagonal, hintPaint);
        }
        if (this.diagramMode == PyramidQuantity.SideLength) {
            canvas.drawPath(sideLengthLine, fillPaint);
        }
        // heightLine runs downward from the apex, so drawTextOnPath sets the H along it, rotated
        // to read top to bottom.
        if (this.diagramMode == PyramidQuantity.Height) {
            canvas.drawPath(heightLine, markerPaint);
            canvas.drawTextOnPath("H", heightLine, 0.0f, this.density * (-5.0f), outlinePaint);
        } else {
            canvas.drawPath(baseDiagonal, hintPaint);
            canvas.drawPath(heightLine, hintPaint);
        }
        if (this.diagramMode == PyramidQuantity.LateralHeight) {
            canvas.drawPath(this.lateralHeightPath, markerPaint);
            canvas.drawTextOnPath("h₁", this.lateralHeightPath, 0.0f, this.density * (-5.0f), outlinePaint);
        }
        if (this.diagramMode == PyramidQuantity.BaseSpan) {
            canvas.drawPath(baseSpanPath, markerPaint);
            canvas.drawTextOnPath("S", baseSpanPath, 0.0f, this.density * (-5.0f), outlinePaint);
        }
        // lateralEdgePath is the same Path object as apexEdgeRight, so this marks the edge from
        // the apex to the right vertex.
        if (this.diagramMode == PyramidQuantity.LateralEdge) {
            canvas.drawPath(lateralEdgePath, fillPaint);
            canvas.drawTextOnPath("b", lateralEdgePath, 0.0f, this.density * (-5.0f), outlinePaint);
        }
        // Overlays come after all mode drawing so they sit on top. A pyramidType can match at most
        // one of the three blocks. This block shades the right triangle formed by the apex, the
        // foot of the height and pointB.
        if (this.pyramidType == ProblemType.HexagonPyramidCrossSectionIsoscelesHalfTriangle) {
            canvas.drawPath(crossSectionTriangle, shadePaint);
            canvas.drawPath(crossSectionTriangle, markerPaint);
            canvas.drawPath(triangleFaceFront, edgePaint);
            if (this.showHeightA) {
                canvas.drawTextOnPath("H", heightLine, 0.0f, this.density * 13.0f, outlinePaint);
            }
            if (this.showSideB) {
                canvas.drawTextOnPath("h₁", this.lateralHeightPath, 0.0f * this.density, this.density * (-5.0f), outlinePaint);
            }
            this.arcRect.set(this.bounds.right + (this.labelHeight / 2) - this.rMarker, (this.bounds.bottom - (this.labelHeight / 2)) - this.rMarker, this.bounds.right + (this.labelHeight / 2) + this.rMarker, (this.bounds.bottom - (this.labelHeight / 2)) + this.rMarker);
            if (this.showBeta) {
                this.arcRect.set(this.pointBx - this.rMarker, this.pointBy - this.rMarker, this.pointBx + this.rMarker, this.pointBy + this.rMarker);
                canvas.drawArc(this.arcRect, (((90.0f - this.angleBetaSection) - (90.0f - this.angleAlpha)) + 180.0f), this.angleBetaSection, true, markerPaint);
                canvas.drawText("β", this.arcRect.centerX() - (this.density * 10.0f), this.arcRect.centerY() - (this.density * 7.0f), this.linePaint);
            }
            // S, a bar and 2 are drawn at growing vOffsets below the same path, so they stack into
            // the fraction S over 2. The three offsets have to move together if the label is
            // shifted.
            if (this.showSideA) {
                canvas.drawTextOnPath("S", baseSpanPath, ChartPaints.scale(6), this.density * 13.0f, outlinePaint);
                canvas.drawTextOnPath("_", baseSpanPath, ChartPaints.scale(6), this.density * 15.0f, outlinePaint);
                canvas.drawTextOnPath("2", baseSpanPath, ChartPaints.scale(6), this.density * 27.0f, outlinePaint);
            }
            // Twice the usual radius, centred on the apex.
            this.arcRect.set(this.apexPoint.x - (this.rMarker * 2.0f), (this.bounds.top - this.labelHeight) - (this.rMarker * 2.0f), this.apexPoint.x + (this.rMarker * 2.0f), (this.bounds.top - this.labelHeight) + (this.rMarker * 2.0f));
            if (this.showAlpha) {
                // Sweeps half of angleAlphaSection; the α over 2 label below is stacked from three
                // drawText calls in the same way as S over 2.
                canvas.drawArc(this.arcRect, (90.0f - this.angleBetaSection) + this.angleAlphaSection, this.angleAlphaSection / 2.0f, true, markerPaint);
                canvas.drawText("α", this.apexPoint.x + (this.density * 22.0f), this.arcRect.bottom - ChartPaints.scale(30), this.linePaint);
                canvas.drawText("_", this.apexPoint.x + (this.density * 22.0f), this.arcRect.bottom - ChartPaints.scale(28), this.linePaint);
                canvas.drawText("2", this.apexPoint.x + (this.density * 22.0f), this.arcRect.bottom - ChartPaints.scale(17), this.linePaint);
            }
        }
        // Shades the left half of the front face, the right triangle formed by the apex, the foot
        // of the face height and the front-left vertex, and draws its slant edge and height
        // labels.
        if (this.pyramidType == ProblemType.HexagonPyramidFaceIsoscelesHalfTriangle) {
            canvas.drawPath(faceApexTriangle, shadePaint);
            canvas.drawPath(faceApexTriangle, fillPaint);
            canvas.drawPath(baseDiagonal, hintPaint);
            if (this.showSideB) {
                canvas.drawTextOnPath("b", faceSlantLeft, 0.0f, ChartPaints.scale(-5), outlinePaint);
            }
            if (this.showHeightA) {
                canvas.drawTextOnPath("h₁", faceHeightLine, 0.0f, ChartPaints.scale(-5), outlinePaint);
            }
            if (this.showBeta) {
                // A half-size arc at the front-left vertex, with the same sweep as in
                // AngleBaseAndLateralEdges.
                this.arcRect.set((this.bounds.left + this.hexSide) - (this.rMarker / 2.0f), this.bounds.bottom - (this.rMarker / 2.0f), (this.bounds.left + this.hexSide) + (this.rMarker / 2.0f), this.bounds.bottom + (this.rMarker / 2.0f));
                canvas.drawArc(this.arcRect, -this.angleGammaSection, this.angleGammaSection, true, markerPaint);
                canvas.drawText("γ", this.arcRect.centerX() - (this.density * 6.0f), this.arcRect.centerY() + (this.density * 7.0f), this.linePaint);
            }
            // Stacks a over 2 just above the front edge, a little left of the foot of the face
            // height.
            if (this.showSideA) {
                canvas.drawText("a", this.apexPoint.x - ChartPaints.scale(7), this.bounds.bottom - ChartPaints.scale(15), outlinePaint);
                canvas.drawText("_", this.apexPoint.x - ChartPaints.scale(7), this.bounds.bottom - ChartPaints.scale(13), outlinePaint);
                canvas.drawText("2", this.apexPoint.x - ChartPaints.scale(7), this.bounds.bottom - ChartPaints.scale(2), outlinePaint);
            }
            if (this.showAlpha) {
                this.arcRect.set(this.apexPoint.x - (this.rMarker * 2.0f), (this.bounds.top - this.labelHeight) - (this.rMarker * 2.0f), this.apexPoint.x + (this.rMarker * 2.0f), (this.bounds.top - this.labelHeight) + (this.rMarker * 2.0f));
                // The wedge ends at 180 − angleGammaSection, the direction from the apex to the
                // front-left vertex, and sweeps half of angleDeltaSection. For the isosceles face
                // 2γ + δ = 180, so the start is 90°, straight down the face height. For example, γ
                // = 70 and δ = 40 give a wedge from 90 to 110 degrees.
                canvas.drawArc(this.arcRect, ((180.0f - this.angleGammaSection) - (this.angleDeltaSection / 2.0f)), this.angleDeltaSection / 2.0f, true, markerPaint);
                canvas.drawText("δ", this.apexPoint.x - (this.density * 15.0f), this.arcRect.bottom - ChartPaints.scale(30), this.linePaint);
                canvas.drawText("_", this.apexPoint.x - (this.density * 15.0f), this.arcRect.bottom - ChartPaints.scale(28), this.linePaint);
                canvas.drawText("2", this.apexPoint.x - (this.density * 15.0f), this.arcRect.bottom - ChartPaints.scale(17), this.linePaint);
            }
        }
        // Shades the right triangle formed by the apex, the base centre and the right vertex, then
        // draws the height, the half diagonal and the right lateral edge over it.
        if (this.pyramidType == ProblemType.HexagonPyramidCrossSectionByEdgesIsoscelesHalfTriangle) {
            canvas.drawPath(edgeCrossSectionLine, shadePaint);
            canvas.drawPath(triangleFaceFront, edgePaint);
            canvas.drawPath(heightLine, markerPaint);
            canvas.drawPath(crossSectionLine, markerPaint);
            canvas.drawPath(lateralEdgePath, fillPaint);
            if (this.showHeightA) {
                canvas.drawTextOnPath("H", heightLine, 0.0f, this.density * 14.0f, outlinePaint);
            }
            if (this.showSideB) {
                canvas.drawTextOnPath("b", lateralEdgePath, 0.0f, ChartPaints.scale(-5), outlinePaint);
            }
            if (this.showBeta) {
                // Centred on the right base vertex, at the far end of crossSectionLine.
                this.arcRect.set(((this.bounds.left + (2.5f * this.hexSide)) + this.labelInset) - this.rMarker, ((this.bounds.bottom - this.apexHeight) + this.unitOffset) - this.rMarker, ((this.bounds.left + (this.hexSide * 2.5f)) + this.labelInset) + this.rMarker, ((this.bounds.bottom - this.apexHeight) + this.unitOffset) + this.rMarker);
                // The negative sweep runs counter-clockwise from 180 + ε back to 180°. It goes
                // from the edge climbing up-left to the apex down to the diagonal pointing left,
                // reusing the epsilon value.
                canvas.drawArc(this.arcRect, this.angleEpsilonSection + 180.0f, -this.angleEpsilonSection, true, markerPaint);
                canvas.drawText("ε", this.arcRect.centerX() - (this.density * 10.0f), this.arcRect.centerY() - (this.density * 5.0f), this.linePaint);
            }
            if (this.showSideA) {
                // A negative hOffset starts the stacked S over 2 before the start of
                // crossSectionLine, moving it toward the height line.
                canvas.drawTextOnPath("S", crossSectionLine, ChartPaints.scale(-15), this.density * 12.0f, outlinePaint);
                canvas.drawTextOnPath("_", crossSectionLine, ChartPaints.scale(-15), this.density * 14.0f, outlinePaint);
                canvas.drawTextOnPath("2", crossSectionLine, ChartPaints.scale(-15), this.density * 25.0f, outlinePaint);
            }
            if (this.showAlpha) {
                this.arcRect.set(this.apexPoint.x - this.rMarker, this.apexPoint.y - this.rMarker, this.apexPoint.x + this.rMarker, this.apexPoint.y + this.rMarker);
                // Runs from 90 − ζ/2 to 90°, the half of the apex wedge that lies between the edge
                // to the right vertex and straight down. For example, ζ = 60 gives 60 to 90
                // degrees.
                canvas.drawArc(this.arcRect, (180.0f - this.angleZetaSection) / 2.0f, this.angleZetaSection / 2.0f, true, markerPaint);
                canvas.drawText("ζ", this.apexPoint.x + (this.density * 20.0f), this.arcRect.bottom - ChartPaints.scale(20), this.linePaint);
                canvas.drawText("_", this.apexPoint.x + (this.density * 20.0f), this.arcRect.bottom - ChartPaints.scale(16), this.linePaint);
                canvas.drawText("2", this.apexPoint.x + (this.density * 20.0f), this.arcRect.bottom - ChartPaints.scale(5), this.linePaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the base class has painted, so the diagram lies on top of whatever
        // DiagramView draws.
        drawDiagram(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds all geometry from the new size, replacing each Path with a new one rather than
        // resetting it; nothing here depends on oldw or oldh.
        super.onSizeChanged(w, h, oldw, oldh);
        int availWidth = getWidth();
        // The drawing area is the largest square that fits, after a ChartPaints.scale(5) strip is
        // held back at the bottom.
        int availHeight = getHeight() - ChartPaints.scale(5);
        int s = Math.min(availWidth, availHeight);
        int margin = (int) (this.density * 10.0f);
        // For example, density 1.5 gives 30 × 1.5 = 45 px, and density 3 gives 35 × 3 = 105 px.
        this.labelHeight = (int) ((this.density < 2.0f ? 30.0f : 35.0f) * this.density);
        int arcRadius = (int) (this.density * 23.0f);
        // Centres the square in whichever direction has spare room; integer division drops an odd
        // pixel.
        int offsetX = (availWidth - s) / 2;
        int offsetY = (availHeight - s) / 2;
        // With density 2, s = 600 and zero offsets: margin is 20, labelHeight is 70 and 70/4 is
        // 17, so bounds becomes (37, 90, 493, 580). The right side gives up a further labelHeight
        // plus a quarter of it for labels.
        this.bounds.set(offsetX + margin + (this.labelHeight / 4), offsetY + margin + this.labelHeight, offsetX + s - margin - this.labelHeight - (this.labelHeight / 4), offsetY + s - margin);
        this.sectionLine = new Path();
        this.sectionLine.moveTo(this.bounds.left, this.bounds.bottom);
        this.sectionLine.lineTo(this.bounds.left + this.labelHeight, this.bounds.bottom - this.labelHeight);
        this.sectionLine.lineTo(this.bounds.right + this.labelHeight, this.bounds.bottom - this.labelHeight);
        this.sectionLine.lineTo(this.bounds.right, this.bounds.bottom);
        this.sectionLine.close();
        // apexHeight is the starting vertical step between base rows, before unitOffset is taken
        // off; it is not the pyramid's drawn height.
        this.apexHeight = this.labelHeight;
        // For example, an apexHeight of 70 px gives 140 / √3 ≈ 80.8 px.
        this.hexSide = (float) ((this.apexHeight * 2.0f) / Math.sqrt(3.0d));
        this.labelInset = ChartPaints.scale(7);
        this.apexPoint = new Point();
        // Midpoint of the front edge at left + 1.5 × hexSide, truncated to int, e.g. 37 + 121.2
        // becomes 158. The y value equals offsetY + margin.
        this.apexPoint.x = (int) (this.bounds.left + this.hexSide + (this.hexSide / 2.0f));
        this.apexPoint.y = this.bounds.top - this.labelHeight;
        this.hexagonBase = new Path();
        // Vertices go clockwise from back-left: back-left, back-right, right, front-right,
        // front-left, left. The back three are shifted right by labelInset. The rows sit at
        // bottom, bottom − (A − u) and bottom − 2(A − u), so A = 70 and u = 20 put them at bottom,
        // bottom − 50 and bottom − 100.
        this.hexagonBase.moveTo(this.bounds.left + this.hexSide + this.labelInset, (this.bounds.bottom - (this.apexHeight * 2.0f)) + (this.unitOffset * 2.0f));
        this.hexagonBase.lineTo(this.bounds.left + (this.hexSide * 2.0f) + this.labelInset, (this.bounds.bottom - (this.apexHeight * 2.0f)) + (this.unitOffset * 2.0f));
        this.hexagonBase.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.hexagonBase.lineTo(this.bounds.left + (this.hexSide * 2.0f), this.bounds.bottom);
        this.hexagonBase.lineTo(this.bounds.left + this.hexSide, this.bounds.bottom);
        this.hexagonBase.lineTo(this.bounds.left + (this.hexSide * 0.5f), this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.hexagonBase.close();
        // Open path over the three back base edges, from the left vertex through the back row to
        // the right vertex.
        this.lateralFaceBase = new Path();
        this.lateralFaceBase.moveTo(this.bounds.left + (this.hexSide * 0.5f), this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.lateralFaceBase.lineTo(this.bounds.left + this.hexSide + this.labelInset, (this.bounds.bottom - (this.apexHeight * 2.0f)) + (this.unitOffset * 2.0f));
        this.lateralFaceBase.lineTo(this.bounds.left + (this.hexSide * 2.0f) + this.labelInset, (this.bounds.bottom - (this.apexHeight * 2.0f)) + (this.unitOffset * 2.0f));
        this.lateralFaceBase.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        // Open path over the three front base edges, from the right vertex through the front edge
        // back to the left vertex.
        this.lateralFaceBack = new Path();
        this.lateralFaceBack.moveTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.lateralFaceBack.lineTo(this.bounds.left + (this.hexSide * 2.0f), this.bounds.bottom);
        this.lateralFaceBack.lineTo(this.bounds.left + this.hexSide, this.bounds.bottom);
        this.lateralFaceBack.lineTo(this.bounds.left + (this.hexSide * 0.5f), this.bounds.bottom - this.apexHeight + this.unitOffset);
        float lineInset = ChartPaints.scale(2);
        // Same hexagon, laid out from the top of the view
        this.topHexagon = new Path();
        this.topHexagon.moveTo(this.bounds.left + this.hexSide + this.labelInset, this.unitOffset + lineInset);
        this.topHexagon.lineTo(this.bounds.left + (this.hexSide * 2.0f) + this.labelInset, this.unitOffset + lineInset);
        this.topHexagon.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.apexHeight + lineInset);
        this.topHexagon.lineTo(this.bounds.left + (this.hexSide * 2.0f), ((this.apexHeight * 2.0f) + lineInset) - this.unitOffset);
        this.topHexagon.lineTo(this.bounds.left + this.hexSide, ((this.apexHeight * 2.0f) + lineInset) - this.unitOffset);
        this.topHexagon.lineTo(this.bounds.left + (this.hexSide * 0.5f), this.apexHeight + lineInset);
        this.topHexagon.close();
        // Front lateral face: apex, front-right vertex, front-left vertex.
        this.triangleFaceFront = new Path();
        this.triangleFaceFront.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.triangleFaceFront.lineTo(this.bounds.left + (this.hexSide * 2.0f), this.bounds.bottom);
        this.triangleFaceFront.lineTo(this.bounds.left + this.hexSide, this.bounds.bottom);
        this.triangleFaceFront.close();
        // Left half of the front face. Because apexPoint.x is the midpoint of the front edge, the
        // right angle lies at the foot (apexPoint.x, bounds.bottom).
        this.faceApexTriangle = new Path();
        this.faceApexTriangle.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.faceApexTriangle.lineTo(this.apexPoint.x, this.bounds.bottom);
        this.faceApexTriangle.lineTo(this.bounds.left + this.hexSide, this.bounds.bottom);
        this.faceApexTriangle.close();
        // Left slant edge of the front face; faceHeightLine below is that face's height, dropped
        // to the front edge.
        this.faceSlantLeft = new Path();
        this.faceSlantLeft.moveTo(this.bounds.left + this.hexSide, this.bounds.bottom);
        this.faceSlantLeft.lineTo(this.apexPoint.x, this.apexPoint.y);
        this.faceHeightLine = new Path();
        this.faceHeightLine.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.faceHeightLine.lineTo(this.apexPoint.x, this.bounds.bottom);
        // Apex to the back-left vertex, and apexSideRight apex to the back-right vertex; both are
        // shown as hints or markers depending on the mode.
        this.apexSideLeft = new Path();
        this.apexSideLeft.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.apexSideLeft.lineTo(this.bounds.left + this.hexSide + this.labelInset, (this.bounds.bottom - (this.apexHeight * 2.0f)) + (this.unitOffset * 2.0f));
        this.apexSideRight = new Path();
        this.apexSideRight.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.apexSideRight.lineTo(this.bounds.left + (this.hexSide * 2.0f) + this.labelInset, (this.bounds.bottom - (this.apexHeight * 2.0f)) + (this.unitOffset * 2.0f));
        // Apex to the left vertex, and apexEdgeRight apex to the right vertex; their lengths feed
        // the third triangle solver.
        this.apexEdgeLeft = new Path();
        this.apexEdgeLeft.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.apexEdgeLeft.lineTo(this.bounds.left + (this.hexSide * 0.5f), this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.apexEdgeRight = new Path();
        this.apexEdgeRight.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.apexEdgeRight.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        // One PathMeasure is reused through setPath. Each measured path is a single straight
        // segment, so its length is just the distance between its two points.
        PathMeasure pathMeasure = new PathMeasure(this.apexEdgeLeft, false);
        this.lengthU = pathMeasure.getLength();
        pathMeasure.setPath(this.apexEdgeRight, false);
        this.lengthT = pathMeasure.getLength();
        // Two-segment outer edges: apex to an outer side vertex, then on to the neighbouring front
        // vertex.
        this.lateralEdgeLeft = new Path();
        this.lateralEdgeLeft.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.lateralEdgeLeft.lineTo(this.bounds.left + (this.hexSide * 0.5f), this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.lateralEdgeLeft.lineTo(this.bounds.left + this.hexSide, this.bounds.bottom);
        this.lateralEdgeRight = new Path();
        this.lateralEdgeRight.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.lateralEdgeRight.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.lateralEdgeRight.lineTo(this.bounds.left + (this.hexSide * 2.0f), this.bounds.bottom);
        // The same object as apexEdgeRight, not a copy.
        this.lateralEdgePath = this.apexEdgeRight;
        // Drops vertically to the middle row, at the y of the left and right vertices. Its foot
        // acts as the base centre in crossSectionTriangle, crossSectionLine and
        // edgeCrossSectionLine.
        this.heightLine = new Path();
        this.heightLine.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.heightLine.lineTo(this.apexPoint.x, this.bounds.bottom - this.apexHeight + this.unitOffset);
        // Pixel length of heightLine; it is positive because the apex lies above the middle row.
        this.heightPx = this.bounds.bottom - this.apexHeight + this.unitOffset - this.apexPoint.y;
        this.sideLengthLine = new Path();
        this.sideLengthLine.moveTo(this.bounds.left + this.hexSide, this.bounds.bottom);
        this.sideLengthLine.lineTo(this.bounds.left + (this.hexSide * 2.0f), this.bounds.bottom);
        // Distances from the apex to the front-left and front-right vertices. Because apexPoint.x
        // is truncated, the two can differ by less than a pixel.
        this.edgeToBaseLength = (float) Math.sqrt(((this.bounds.left + this.hexSide) - this.apexPoint.x) * ((this.bounds.left + this.hexSide) - this.apexPoint.x) + (this.bounds.bottom - this.apexPoint.y) * (this.bounds.bottom - this.apexPoint.y));
        this.edgeSecondLength = (float) Math.sqrt(((this.bounds.left + (this.hexSide * 2.0f)) - this.apexPoint.x) * ((this.bounds.left + (this.hexSide * 2.0f)) - this.apexPoint.x) + (this.bounds.bottom - this.apexPoint.y) * (this.bounds.bottom - this.apexPoint.y));
        this.sideRightLine = new Path();
        this.sideRightLine.moveTo(this.bounds.left + (this.hexSide * 2.0f), this.bounds.bottom);
        this.sideRightLine.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        // Apex to the midpoint of the front-right base edge
        this.lateralHeightPath = new Path();
        this.lateralHeightPath.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.lateralHeightPath.lineTo(this.bounds.left + (this.hexSide * 2.0f) + ((this.bounds.left + (this.hexSide * 2.5f) + this.labelInset - (this.bounds.left + (this.hexSide * 2.0f))) / 2.0f), this.bounds.bottom - ((this.bounds.bottom - (this.bounds.bottom - this.apexHeight + this.unitOffset)) / 2.0f));
        // Right triangle formed by the apex, the base centre and pointB, with its right angle at
        // the foot of the height.
        this.crossSectionTriangle = new Path();
        this.crossSectionTriangle.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.crossSectionTriangle.lineTo(this.apexPoint.x, this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.crossSectionTriangle.lineTo(this.bounds.left + (this.hexSide * 2.0f) + ((this.bounds.left + (this.hexSide * 2.5f) + this.labelInset - (this.bounds.left + (this.hexSide * 2.0f))) / 2.0f), this.bounds.bottom - ((this.bounds.bottom - (this.bounds.bottom - this.apexHeight + this.unitOffset)) / 2.0f));
        this.crossSectionTriangle.close();
        // Apex to the midpoint of the back-left base edge
        this.angleApexPath = new Path();
        this.angleApexPath.moveTo(this.apexPoint.x, this.apexPoint.y);
        this.angleApexPath.lineTo(this.bounds.left + (this.hexSide * 0.5f) + ((this.bounds.left + this.hexSide + this.labelInset - (this.bounds.left + (this.hexSide * 0.5f))) / 2.0f), this.bounds.bottom - this.apexHeight + this.unitOffset - ((this.bounds.bottom - this.apexHeight + this.unitOffset - (this.bounds.bottom - (this.apexHeight * 2.0f) + (this.unitOffset * 2.0f))) / 2.0f));
        // Between the midpoints of the two opposite base edges
        this.baseSpanPath = new Path();
        this.baseSpanPath.moveTo(this.bounds.left + (this.hexSide * 0.5f) + ((this.bounds.left + this.hexSide + this.labelInset - (this.bounds.left + (this.hexSide * 0.5f))) / 2.0f), this.bounds.bottom - this.apexHeight + this.unitOffset - ((this.bounds.bottom - this.apexHeight + this.unitOffset - (this.bounds.bottom - (this.apexHeight * 2.0f) + (this.unitOffset * 2.0f))) / 2.0f));
        this.baseSpanPath.lineTo(this.bounds.left + (this.hexSide * 2.0f) + ((this.bounds.left + (this.hexSide * 2.5f) + this.labelInset - (this.bounds.left + (this.hexSide * 2.0f))) / 2.0f), this.bounds.bottom - ((this.bounds.bottom - (this.bounds.bottom - this.apexHeight + this.unitOffset)) / 2.0f));
        // pointA and pointB repeat the same expressions used for the baseSpanPath endpoints, so
        // those paths and these fields have to be changed together.
        this.pointAx = this.bounds.left + (this.hexSide * 0.5f) + ((this.bounds.left + this.hexSide + this.labelInset - (this.bounds.left + (this.hexSide * 0.5f))) / 2.0f);
        this.pointAy = this.bounds.bottom - this.apexHeight + this.unitOffset - ((this.bounds.bottom - this.apexHeight + this.unitOffset - (this.bounds.bottom - (this.apexHeight * 2.0f) + (this.unitOffset * 2.0f))) / 2.0f);
        this.pointBx = this.bounds.left + (this.hexSide * 2.0f) + ((this.bounds.left + (this.hexSide * 2.5f) + this.labelInset - (this.bounds.left + (this.hexSide * 2.0f))) / 2.0f);
        this.pointBy = this.bounds.bottom - ((this.bounds.bottom - (this.bounds.bottom - this.apexHeight + this.unitOffset)) / 2.0f);
        // sideALength runs from the apex to pointB, sideBLength from pointA to pointB, and
        // sideCLength from the apex to pointA.
        this.sideALength = Math.sqrt((this.pointBx - this.apexPoint.x) * (this.pointBx - this.apexPoint.x) + (this.pointBy - this.apexPoint.y) * (this.pointBy - this.apexPoint.y));
        this.sideBLength = Math.sqrt((this.pointAx - this.pointBx) * (this.pointAx - this.pointBx) + (this.pointAy - this.pointBy) * (this.pointAy - this.pointBy));
        this.sideCLength = Math.sqrt((this.pointAx - this.apexPoint.x) * (this.pointAx - this.apexPoint.x) + (this.pointAy - this.apexPoint.y) * (this.pointAy - this.apexPoint.y));
        this.heightDiff = this.pointBy - this.apexPoint.y;
        // Inverse sine of the drop over the slant length gives the downward angle of the line from
        // the apex to pointB. For example, a 535 px drop over 539 px gives about 83, which drawArc
        // reads as degrees.
        this.angleAlpha = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, this.heightDiff / this.sideALength);
        // The solver takes the three pixel sides as FractionExpressions and derives two angles
        // from them; only those two are read back.
        TriangleSolver2 triangleSolver2 = new TriangleSolver2(ShapeType.Triangle);
        triangleSolver2.setCell(TriangleProperty.SideA.ordinal(), FractionExpression.fromFloat((float) this.sideALength));
        triangleSolver2.setCell(TriangleProperty.SideB.ordinal(), FractionExpression.fromFloat((float) this.sideBLength));
        triangleSolver2.setCell(TriangleProperty.SideC.ordinal(), FractionExpression.fromFloat((float) this.sideCLength));
        triangleSolver2.deriveAngleFromSides(TriangleProperty.Beta);
        triangleSolver2.deriveAngleFromSides(TriangleProperty.Gamma);
        // drawDiagram sweeps the Beta result around the apex and the Gamma result around pointB.
        this.angleAlphaSection = (float) triangleSolver2.getBeta().getValue();
        this.angleBetaSection = (float) triangleSolver2.getGamma().getValue();
        // Closed triangle from pointA to pointB to the apex, the section filled for
        // AreaCrossSection.
        this.areaCrossSectionPath = new Path();
        this.areaCrossSectionPath.moveTo(this.bounds.left + (this.hexSide * 0.5f) + ((this.bounds.left + this.hexSide + this.labelInset - (this.bounds.left + (this.hexSide * 0.5f))) / 2.0f), this.bounds.bottom - this.apexHeight + this.unitOffset - ((this.bounds.bottom - this.apexHeight + this.unitOffset - (this.bounds.bottom - (this.apexHeight * 2.0f) + (this.unitOffset * 2.0f))) / 2.0f));
        this.areaCrossSectionPath.lineTo(this.bounds.left + (this.hexSide * 2.0f) + ((this.bounds.left + (this.hexSide * 2.5f) + this.labelInset - (this.bounds.left + (this.hexSide * 2.0f))) / 2.0f), this.bounds.bottom - ((this.bounds.bottom - (this.bounds.bottom - this.apexHeight + this.unitOffset)) / 2.0f));
        this.areaCrossSectionPath.lineTo(this.apexPoint.x, this.apexPoint.y);
        this.areaCrossSectionPath.close();
        this.sectionLineD = new Path();
        this.sectionLineD.moveTo(this.bounds.left + (this.hexSide * 0.5f), this.apexHeight + lineInset);
        this.sectionLineD.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        // Horizontal half of the base diagonal, from the base centre to the right vertex, labelled
        // S over 2 in the edge overlay.
        this.crossSectionLine = new Path();
        this.crossSectionLine.moveTo(this.apexPoint.x, this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.crossSectionLine.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        // Full diagonal along the middle row, from the left vertex to the right vertex.
        this.baseDiagonal = new Path();
        this.baseDiagonal.moveTo(this.bounds.left + (this.hexSide * 0.5f), this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.baseDiagonal.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        // Reuses the same PathMeasure, now for lengthG.
        pathMeasure.setPath(this.baseDiagonal, false);
        this.lengthG = pathMeasure.getLength();
        // Closed triangle formed by the left vertex, the right vertex and the apex, filled for
        // AreaCrossSectionByEdges.
        this.areaEdgeCrossSectionPath = new Path();
        this.areaEdgeCrossSectionPath.moveTo(this.bounds.left + (this.hexSide * 0.5f), this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.areaEdgeCrossSectionPath.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.areaEdgeCrossSectionPath.lineTo(this.apexPoint.x, this.apexPoint.y);
        this.areaEdgeCrossSectionPath.close();
        // Closed triangle formed by the base centre, the right vertex and the apex, shaded in the
        // edge overlay.
        this.edgeCrossSectionLine = new Path();
        this.edgeCrossSectionLine.moveTo(this.apexPoint.x, this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.edgeCrossSectionLine.lineTo(this.bounds.left + (this.hexSide * 2.5f) + this.labelInset, this.bounds.bottom - this.apexHeight + this.unitOffset);
        this.edgeCrossSectionLine.lineTo(this.apexPoint.x, this.apexPoint.y);
        this.edgeCrossSectionLine.close();
        this.edgeSegment = new Path();
        this.edgeSegment.moveTo(this.bounds.left + this.hexSide, ((this.apexHeight * 2.0f) + lineInset) - this.unitOffset);
        this.edgeSegment.lineTo(this.bounds.left + (this.hexSide * 2.0f), this.bounds.bottom);
        float radius = arcRadius;
        this.lateralRect.set(((this.bounds.left + (this.hexSide * 2.5f)) + this.labelInset) - radius, ((this.bounds.bottom - this.apexHeight) + this.unitOffset) - radius, ((this.bounds.left + (this.hexSide * 2.5f)) + this.labelInset) + radius, ((this.bounds.bottom - this.apexHeight) + this.unitOffset) + radius);
        this.arcRect.set((this.bounds.left + (this.hexSide * 2.0f)) - radius, this.bounds.bottom - arcRadius, (this.bounds.left + (this.hexSide * 2.0f)) + radius, this.bounds.bottom + arcRadius);
        // The front vertices are exactly hexSide apart, so this equals the front edge length in
        // pixels.
        this.lateralBaseLength = this.hexSide;
        this.slantLength = Math.sqrt((this.lateralBaseLength * this.lateralBaseLength) + (this.heightPx * this.heightPx));
        // Front face triangle: the sides are apex to front-left, apex to front-right and the front
        // edge. Beta is swept at the front-left vertex and Gamma at the apex.
        TriangleSolver2 triangleSolver22 = new TriangleSolver2(ShapeType.Triangle);
        triangleSolver22.setCell(TriangleProperty.SideA.ordinal(), FractionExpression.fromFloat(this.edgeToBaseLength));
        triangleSolver22.setCell(TriangleProperty.SideB.ordinal(), FractionExpression.fromFloat(this.edgeSecondLength));
        triangleSolver22.setCell(TriangleProperty.SideC.ordinal(), FractionExpression.fromFloat((float) this.lateralBaseLength));
        triangleSolver22.deriveAngleFromSides(TriangleProperty.Beta);
        triangleSolver22.deriveAngleFromSides(TriangleProperty.Gamma);
        this.angleGammaSection = (float) triangleSolver22.getBeta().getValue();
        this.angleDeltaSection = (float) triangleSolver22.getGamma().getValue();
        // Triangle formed by the apex and the two outer vertices: the sides are apex to left, apex
        // to right and the base diagonal. Beta becomes epsilon, drawn at a diagonal end, and Gamma
        // becomes zeta, drawn at the apex.
        TriangleSolver2 triangleSolver23 = new TriangleSolver2(ShapeType.Triangle);
        triangleSolver23.setCell(TriangleProperty.SideA.ordinal(), FractionExpression.fromFloat(this.lengthU));
        triangleSolver23.setCell(TriangleProperty.SideB.ordinal(), FractionExpression.fromFloat(this.lengthT));
        triangleSolver23.setCell(TriangleProperty.SideC.ordinal(), FractionExpression.fromFloat(this.lengthG));
        triangleSolver23.deriveAngleFromSides(TriangleProperty.Beta);
        triangleSolver23.deriveAngleFromSides(TriangleProperty.Gamma);
        this.angleEpsilonSection = (float) triangleSolver23.getBeta().getValue();
        this.angleZetaSection = (float) triangleSolver23.getGamma().getValue();
        this.baseRect.set((this.bounds.left + this.hexSide) - radius, ((lineInset + (this.apexHeight * 2.0f)) - this.unitOffset) - radius, (this.bounds.left + this.hexSide) + radius, ((lineInset + (this.apexHeight * 2.0f)) - this.unitOffset) + radius);
        this.apexToCornerLength = Math.sqrt(((this.hexSide * 2.0f) + this.labelInset) * ((this.hexSide * 2.0f) + this.labelInset) + ((this.bounds.bottom - (this.apexHeight * 2.0f)) + this.unitOffset - lineInset) * ((this.bounds.bottom - (this.apexHeight * 2.0f)) + this.unitOffset - lineInset));
        this.degrees = Math.sqrt(((this.hexSide * 2.0f) + this.labelInset) * ((this.hexSide * 2.0f) + this.labelInset));
    }

    @Override
    public void setFocusVariableType(int variableType) {
        // variableType must be a PyramidQuantity ordinal, otherwise indexing values() throws
        // ArrayIndexOutOfBoundsException. Only the mode changes here; the geometry built in
        // onSizeChanged is kept.
        this.diagramMode = PyramidQuantity.values()[variableType];
        // Schedules onDraw so the new mode's highlight appears.
        invalidate();
    }
}
