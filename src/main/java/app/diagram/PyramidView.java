/*
 * Draws a square-based pyramid in oblique projection and picks out the part that matches the
 * selected quantity by shading or by a stronger or dashed paint. onSizeChanged builds every Path
 * and derived angle from the view size into shared fields, and onDraw only replays those paths.
 * setFocusVariableType chooses the quantity and requests a redraw. onSizeChanged must run before
 * the first draw, because drawFigure dereferences paths that are only created there.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.QuadPyramidQuantity;
import math.MathUtils;
import math.TrigFunction;

public class PyramidView extends BaseShapeView {
    /**
     * Selected quantity, looked up by ordinal in setFocusVariableType; while it is still null,
     * every equality test in drawFigure fails and the plain outline branches are drawn.
     */
    private QuadPyramidQuantity variable;

    protected Paint edgePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint outlinePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint8 = ChartPaints.createCenteredTextPaint();
    protected Paint shadePaint = ChartPaints.createAccentFillPaint();
    protected Paint hiddenPaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint anglePaint = ChartPaints.createThickDashedSeriesPaint();
    /**
     * Pixels per dp, used to scale the depth offset, arc radius and label offsets.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Square that holds the front face: the front base edge lies on its bottom, and the pyramid
     * top sits one inset above its top.
     */
    protected Rect bounds;
    /**
     * Scratch oval for drawArc, reset around the arc's vertex before each angle is drawn.
     */
    protected RectF arcBounds;
    float arcRadius;
    Path frontFace,rightFace,leftFace,baseOutline,baseEdge,baseDiagonal,backEdge;
    Path lateralHeightLine, lateralEdge;
    Path slantLeft, slantRight;
    Path leftSideLine, rightSideLine;
    Path heightLine;
    Path crossSectionEdges,crossSection;
    /**
     * Not the top vertex: this is the centre of the base parallelogram, the foot of the height
     * line, while the top vertex is at (apex.x, bounds.top - inset).
     */
    Point apex;
    /**
     * Oblique depth offset: the back base edge is drawn shifted right by inset and up by inset.
     */
    int inset;
    private int padding = 6;
    float baseWidth;
    /**
     * On-screen edge lengths from the top vertex to the front-left, front-right and back-right
     * base corners, plus backEdgeLength, which is the base diagonal from front-left to back-right.
     */
    float leftEdgeLength,frontEdgeLength,rightEdgeLength,backEdgeLength;
    /**
     * Angles in degrees from the law of cosines over the lengths above, used as arc start and
     * sweep values.
     */
    float angleLeftBase,angleRightBase,angleFrontBase,angleBackBase;
    /**
     * slantAngle is the angle at the midpoint of the right base edge between the base and the
     * lateral height; apexAngle doubles its complement for the angle at the top.
     */
    double slantAngle;
    double apexAngle;
    float apexOffset;
    float lateralHeight;

    /**
     * Allocates the reusable rectangles once; all geometry waits for onSizeChanged, and the model
     * argument is not read here.
     */
    public PyramidView(Context context, DiagramModel model) {
        super(context);
        bounds=new Rect();
        arcBounds=new RectF();
        arcRadius=density*20;
    }

    /**
     * Paint order matters: each later drawPath covers earlier ones, so the selected element is
     * drawn after the general outline and hidden lines.
     */
    private void drawFigure(Canvas canvas) {
        // For volume and total area the front and right faces are filled and then stroked, and the
        // hidden back edges use the dashed series paint.
        if (variable==QuadPyramidQuantity.Volume||variable==QuadPyramidQuantity.Area){
            canvas.drawPath(frontFace, shadePaint);
            canvas.drawPath(frontFace, highlightPaint);
            canvas.drawPath(rightFace, shadePaint);
            canvas.drawPath(rightFace, highlightPaint);
            canvas.drawPath(leftSideLine, anglePaint);
            canvas.drawPath(leftFace, anglePaint);
        }
        else {
            canvas.drawPath(baseOutline, outlinePaint);
            canvas.drawPath(rightFace, outlinePaint);
            canvas.drawPath(rightFace, edgePaint);
            canvas.drawPath(leftSideLine, hiddenPaint);
            canvas.drawPath(rightSideLine, edgePaint);
            canvas.drawPath(leftFace, hiddenPaint);

        }
        // Face area shades only the front face; every other quantity except Volume and Area
        // outlines it, and the two cross-section quantities also fill their triangle.
        if (variable==QuadPyramidQuantity.FaceArea){
            canvas.drawPath(frontFace, shadePaint);
            canvas.drawPath(frontFace, highlightPaint);
            canvas.drawPath(leftSideLine, hiddenPaint);
            canvas.drawPath(rightSideLine, edgePaint);
            canvas.drawPath(leftFace, hiddenPaint);
        }
        else if (variable!=QuadPyramidQuantity.Volume&&variable!=QuadPyramidQuantity.Area) {
            canvas.drawPath(frontFace, outlinePaint);
            canvas.drawPath(frontFace, edgePaint);
            canvas.drawPath(rightSideLine, edgePaint);
            if (variable==QuadPyramidQuantity.AreaCrossSectionByEdges){
                canvas.drawPath(crossSectionEdges, shadePaint);
                canvas.drawPath(crossSectionEdges, highlightPaint);
                canvas.drawPath(backEdge, edgePaint);
            }
            else if (variable==QuadPyramidQuantity.AreaCrossSection){
                canvas.drawPath(crossSection, shadePaint);
                canvas.drawPath(crossSection, highlightPaint);
                canvas.drawPath(backEdge, edgePaint);
            }
            canvas.drawPath(leftSideLine, hiddenPaint);
            canvas.drawPath(leftFace, hiddenPaint);
        }
        // Base area fills the base parallelogram and strokes its edges over the outline drawn
        // above.
        if (variable==QuadPyramidQuantity.BaseArea){
            canvas.drawPath(baseOutline, shadePaint);
            canvas.drawPath(leftSideLine,anglePaint);
            canvas.drawPath(rightSideLine,highlightPaint);
            canvas.drawPath(baseEdge,highlightPaint);
            canvas.drawPath(backEdge,edgePaint);

        }
        if (variable==QuadPyramidQuantity.BasePerimeter){
            canvas.drawPath(rightSideLine,highlightPaint);
            canvas.drawPath(leftSideLine,highlightPaint);
            canvas.drawPath(baseEdge,highlightPaint);
        }
        // Auxiliary lines are always drawn dashed, and a highlighted one from the chain below is
        // drawn again on top.
        canvas.drawPath(heightLine,hiddenPaint);
        canvas.drawPath(baseDiagonal,hiddenPaint);
        canvas.drawPath(lateralHeightLine,hiddenPaint);
        canvas.drawPath(slantLeft,hiddenPaint);
        canvas.drawPath(slantRight,hiddenPaint);
        if (variable==QuadPyramidQuantity.SideLength){
            canvas.drawPath(baseEdge,highlightPaint);
        }
        else if (variable==QuadPyramidQuantity.Height){
            canvas.drawPath(heightLine,anglePaint);
        }
        else if (variable==QuadPyramidQuantity.BaseDiagonal){
            canvas.drawPath(baseDiagonal,anglePaint);
        }

        else if (variable==QuadPyramidQuantity.LateralEdge){
            canvas.drawPath(lateralEdge,highlightPaint);
        }
        else if (variable==QuadPyramidQuantity.LateralHeight){
            canvas.drawPath(lateralHeightLine,anglePaint);
        }
        // Letters sit 5 dp above their paths; the horizontal offsets shift each letter along its
        // line, for example 15 dp from the start of the base edge.
        canvas.drawTextOnPath("a", baseEdge, 15*density, -5*density, labelPaint8);
        canvas.drawTextOnPath("b", lateralEdge, 0*density, -5*density, labelPaint8);
        canvas.drawTextOnPath("H", heightLine, 0*density, -5*density, labelPaint8);
        canvas.drawTextOnPath("d", baseDiagonal, -10*density, -5*density, labelPaint8);
        canvas.drawTextOnPath("h\u2081", lateralHeightLine, 23*density, -5*density, labelPaint8);
        // Centres the oval on the midpoint of the right base edge, where slantRight meets
        // lateralHeightLine. Starting at 180 degrees (pointing left) and sweeping slantAngle
        // clockwise on screen turns the arc up toward the top vertex.
        arcBounds.set(bounds.right+inset/2-arcRadius,bounds.bottom-inset/2-arcRadius
                ,bounds.right+inset/2+arcRadius,bounds.bottom-inset/2+arcRadius);
        if (variable==QuadPyramidQuantity.AngleCrossSection){
            canvas.drawArc(arcBounds,180,(float)slantAngle,true,anglePaint);
        }
        // Centres the oval on the top vertex. Start 90 - apexAngle/2 with sweep apexAngle keeps
        // the arc symmetric about straight down, spanning slantLeft to slantRight.
        arcBounds.set(apex.x-arcRadius,bounds.top-inset-arcRadius
                ,apex.x+arcRadius,bounds.top-inset+arcRadius);
        if (variable==QuadPyramidQuantity.AngleApex){
            canvas.drawArc(arcBounds,(float)(90- apexAngle/2),(float) apexAngle,true,anglePaint);
        }
        // At the front-left corner the arc runs from -angleLeftBase, along the left lateral edge,
        // clockwise to 0, along the base edge.
        if (variable==QuadPyramidQuantity.AngleBaseAndLateralEdges){
            arcBounds.set(bounds.left-arcRadius,bounds.bottom-arcRadius
                    ,bounds.left+arcRadius,bounds.bottom+arcRadius);
            canvas.drawArc(arcBounds,0-angleLeftBase,angleLeftBase,true,anglePaint);
        }
        // Seen from the top, the front-left edge points at 180 - angleLeftBase and the front-right
        // edge at 180 - angleLeftBase - angleRightBase (the front face's right-corner angle). For
        // example, with angles 53.13 and 73.74 the arc runs from 53.13 to 126.87 degrees.
        if (variable==QuadPyramidQuantity.AngleLateralEdges){
            arcBounds.set(apex.x-arcRadius,bounds.top-inset-arcRadius
                    ,apex.x+arcRadius,bounds.top-inset+arcRadius);
            canvas.drawArc(arcBounds,180-angleLeftBase-angleRightBase,angleRightBase,true,anglePaint);
        }
        // Starts on the front-left lateral edge and sweeps angleFrontBase, the angle between that
        // edge and the base diagonal.
        if (variable==QuadPyramidQuantity.AngleLateralEdgeAndBase){
            arcBounds.set(bounds.left-arcRadius,bounds.bottom-arcRadius
                    ,bounds.left+arcRadius,bounds.bottom+arcRadius);
            canvas.drawArc(arcBounds,0-angleLeftBase,angleFrontBase,true,anglePaint);
        }
        // Ends on the front-left lateral edge after sweeping angleBackBase, the angle at the top
        // between the front-left and back-right lateral edges.
        if (variable==QuadPyramidQuantity.AngleOppositeLateralEdges){
            arcBounds.set(apex.x-arcRadius,bounds.top-inset-arcRadius
                    ,apex.x+arcRadius,bounds.top-inset+arcRadius);
            canvas.drawArc(arcBounds,180-angleLeftBase-angleBackBase,angleBackBase,true,anglePaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first, so the pyramid lies over it.
        super.onDraw(canvas);
        drawFigure(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The figure fits the largest centred square so it keeps its proportions in any aspect
        // ratio.
        int newSize = Math.min(getWidth(), getHeight());
        // margin comes from the base view
        int pad = size;
        // The depth offset is 40 dp on screens with density at least 2 and 35 dp below that.
        inset= (int) (density >= 2 ? 40*density:35*density);
        int labelOffset=(int)(15*density);
        // Top moves down by inset and right moves left by inset so the raised top vertex and
        // shifted back corners still fit. Example: a 1000x800 view at density 2 with pad p gives
        // newSize 800, inset 80 and bounds (100+p, 80+p, 820-p, 800-p). The top vertex lands at y
        // = p and the back-right corner at x = 900-p.
        bounds.set((getWidth() - newSize) / 2 + pad, (getHeight() - newSize) / 2 + inset+pad
                , (getWidth() + newSize) / 2 - pad-inset, (getHeight() + newSize) / 2 - pad  );
        arcBounds.set(bounds.right-labelOffset, bounds.bottom-labelOffset,bounds.right+labelOffset,bounds.bottom+labelOffset);
        baseOutline=new Path();
        baseOutline.moveTo(bounds.left,bounds.bottom);
        baseOutline.lineTo(bounds.right,bounds.bottom);
        baseOutline.lineTo(bounds.right+inset,bounds.bottom-inset);
        baseOutline.lineTo(bounds.left+inset,bounds.bottom-inset);
        baseOutline.lineTo(bounds.left,bounds.bottom);
        leftSideLine=new Path();
        leftSideLine.moveTo(bounds.left,bounds.bottom);
        leftSideLine.lineTo(bounds.left+inset,bounds.bottom-inset);
        leftSideLine.lineTo(bounds.right+inset,bounds.bottom-inset);
        rightSideLine=new Path();
        rightSideLine.moveTo(bounds.right,bounds.bottom);
        rightSideLine.lineTo(bounds.right+inset,bounds.bottom-inset);
        // Front base edge length in pixels, one side of the front-face triangle used below.
        baseWidth=bounds.right-bounds.left;
        apex=new Point();
        // Half the width plus half the depth offset puts this point at the middle of the
        // parallelogram. Integer division drops any odd pixel.
        apex.x=bounds.left+inset/2+(bounds.right-bounds.left)/2;
        apex.y=bounds.bottom-inset/2;
        heightLine=new Path();
        heightLine.moveTo(apex.x,apex.y);
        heightLine.lineTo(apex.x,bounds.top-inset);
        slantRight =new Path();
        slantRight.moveTo(apex.x,apex.y);
        slantRight.lineTo(bounds.right+inset/2,bounds.bottom-inset/2);
        // On-screen length of the height line, from the base centre up to the top vertex.
        apexOffset=apex.y-(bounds.top-inset);
        frontFace=new Path();
        frontFace.moveTo(bounds.left,bounds.bottom);
        frontFace.lineTo(apex.x,bounds.top-inset);
        frontFace.lineTo(bounds.right,bounds.bottom);
        frontFace.close();
        rightFace=new Path();
        rightFace.moveTo(bounds.right,bounds.bottom);
        rightFace.lineTo(apex.x,bounds.top-inset);
        rightFace.lineTo(bounds.right+inset,bounds.bottom-inset);
        rightFace.close();
        leftFace=new Path();
        leftFace.moveTo(bounds.left+inset,bounds.bottom-inset);
        leftFace.lineTo(apex.x,bounds.top-inset);
        baseEdge=new Path();
        baseEdge.moveTo(bounds.left,bounds.bottom);
        baseEdge.lineTo(bounds.right,bounds.bottom);
        baseDiagonal=new Path();
        baseDiagonal.moveTo(bounds.left,bounds.bottom);
        baseDiagonal.lineTo(bounds.right+inset,bounds.bottom-inset);
        lateralEdge=new Path();
        lateralEdge.moveTo(apex.x,bounds.top-inset);
        lateralEdge.lineTo(bounds.right+inset,bounds.bottom-inset);
        // Both terms use int arithmetic before the square root, with the vertical run bottom - top
        // + inset from a front corner up to the top vertex.
        leftEdgeLength=(float) Math.sqrt((apex.x-bounds.left)*(apex.x-bounds.left)+(bounds.bottom-bounds.top+inset)*(bounds.bottom-bounds.top+inset));
        rightEdgeLength=(float) Math.sqrt((apex.x-bounds.right)*(apex.x-bounds.right)+(bounds.bottom-bounds.top+inset)*(bounds.bottom-bounds.top+inset));
        // The insets cancel in the vertical term, leaving bottom - top, the rise from the
        // back-right corner to the top vertex.
        frontEdgeLength=(float) Math.sqrt((apex.x-bounds.right-inset)*(apex.x-bounds.right-inset)+(bounds.bottom-inset-bounds.top+inset)*(bounds.bottom-inset-bounds.top+inset));
        // Vertical run is just inset, so this is the length of the base diagonal, not a lateral
        // edge.
        backEdgeLength=(float) Math.sqrt((bounds.left-bounds.right-inset)*(bounds.left-bounds.right-inset)+(bounds.bottom-bounds.bottom+inset)*(bounds.bottom-bounds.bottom+inset));
        backEdge=new Path();
        backEdge.moveTo(apex.x,bounds.top-inset);
        backEdge.lineTo(bounds.right,bounds.bottom);
        lateralHeightLine=new Path();
        lateralHeightLine.moveTo(apex.x,bounds.top-inset);
        lateralHeightLine.lineTo(bounds.right+inset/2,bounds.bottom-inset/2);
        // Distance from the top vertex to the midpoint of the right base edge. That midpoint
        // shares apex.y, so the triangle with the height line has its right angle at the base
        // centre.
        lateralHeight =(float) Math.sqrt((bounds.right+inset/2-apex.x)*(bounds.right+inset/2-apex.x)
                +(bounds.bottom-inset/2-bounds.top+inset)*(bounds.bottom-inset/2-bounds.top+inset));
        slantLeft =new Path();
        slantLeft.moveTo(apex.x,bounds.top-inset);
        slantLeft.lineTo(bounds.left+inset/2,bounds.bottom-inset/2);
        crossSectionEdges=new Path();
        crossSectionEdges.moveTo(bounds.left,bounds.bottom);
        crossSectionEdges.lineTo(bounds.right+inset,bounds.bottom-inset);
        crossSectionEdges.lineTo(apex.x,bounds.top-inset);
        crossSectionEdges.close();
        crossSection=new Path();
        crossSection.moveTo(apex.x,bounds.top-inset);
        crossSection.lineTo(bounds.right+inset/2,bounds.bottom-inset/2);
        crossSection.lineTo(bounds.left+inset/2,bounds.bottom-inset/2);
        crossSection.close();
        // Opposite over hypotenuse in that right triangle gives sin of the angle at the edge
        // midpoint. The result is used as degrees below, both in the subtraction from 90 and as an
        // arc sweep.
        slantAngle= MathUtils.inverseTrig(TrigFunction.TrigKind.Sin,apexOffset/lateralHeight);
        // The triangle's angles sum to 180 with the right angle, so the angle at the top is 90 -
        // slantAngle, and mirroring it on the left half doubles it.
        double apexTheta=90-slantAngle;
        apexAngle=2*apexTheta;
        // Angle at the front-left corner between the base and the left lateral edge. Example: base
        // 6 and lateral edges 5 give acos((36+25-25)/60) = acos(0.6), about 53.13 degrees.
        angleLeftBase=(float)Math.toDegrees(Math.acos((baseWidth*baseWidth+leftEdgeLength*leftEdgeLength-rightEdgeLength*rightEdgeLength)/(2*baseWidth*leftEdgeLength)));
        // The side opposite this angle is baseWidth, so it is the angle at the top of the front
        // face. Example: base 6 and lateral edges 5 give acos(14/50), about 73.74 degrees.
        angleRightBase=(float)Math.toDegrees(Math.acos((rightEdgeLength*rightEdgeLength+leftEdgeLength*leftEdgeLength-baseWidth*baseWidth)/(2*leftEdgeLength*rightEdgeLength)));
        // Triangle of the base diagonal, the front-left lateral edge and the back-right lateral
        // edge; this is the angle at the front-left corner between the diagonal and the lateral
        // edge.
        angleFrontBase=(float)Math.toDegrees(Math.acos((backEdgeLength*backEdgeLength+leftEdgeLength*leftEdgeLength-frontEdgeLength*frontEdgeLength)/(2*backEdgeLength*leftEdgeLength)));
        // Same triangle, with the angle opposite the diagonal, which is at the top vertex.
        angleBackBase=(float)Math.toDegrees(Math.acos((frontEdgeLength*frontEdgeLength+leftEdgeLength*leftEdgeLength-backEdgeLength*backEdgeLength)/(2*leftEdgeLength*frontEdgeLength)));

    }

    @Override
    public void setFocusVariableType(int focusVariableType) {
        // The int is taken as an enum ordinal, so a value outside the constant range throws
        // ArrayIndexOutOfBoundsException. invalidate only redraws and reuses the paths already
        // built.
        variable=QuadPyramidQuantity.values()[focusVariableType];
        invalidate();
    }
}
