/*
 * Draws a prism-like diagram: a rectangle with a triangle standing on its top edge and a matching
 * triangle inside its bottom edge, and highlights the part that matches the selected quantity.
 * onSizeChanged derives all the geometry from the view size and screen density and stores it in
 * fields: bounds, paths, vertex points, side lengths and angles. drawGeometry, called from onDraw,
 * only reads those fields, so sizing must happen before the first draw. setFocusVariableType picks
 * the quantity by enum index and requests a redraw.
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
import app.triangle2.GeometryQuantity;
import math.MathUtils;
import math.TrigFunction;

public class TriangleView8 extends BaseShapeView {
    /**
     * Null until setFocusVariableType runs. While it is null, every comparison in drawGeometry
     * fails, so the shape gets its plain outline paints and only the a and H labels.
     */
    private GeometryQuantity variableType;
    /**
     * Pixels per density-independent unit. It scales the label offsets, apexOffset and
     * markerRadius so the drawing keeps its proportions across screens.
     */
    protected final float density=getContext().getResources().getDisplayMetrics().density;

    private int padding=6;

    /**
     * The rectangle whose edges anchor every path and point built in onSizeChanged.
     */
    protected Rect triangleBounds = new Rect();

    Path triangleOutline;
    Path baseLine;
    Path medianToApex;

    Path diagonalLine;
    Path apexAltitude;

    Path baseAltitude;
    Path bisector;

    Path rightHeight;
    Path extensionRight;
    Path halfSideLine, halfSideLineOther;
    Path leftSide;
    Path rightSide;
    Path leftHeight;
    Path cornerStroke;

    /**
     * Middle of the lower triangle's right side, in pixels.
     */
    PointF midpoint;
    PointF apexPoint;
    PointF leftCorner, rightCorner;

    /**
     * apexOffset is how far each triangle's apex rises above its base edge; markerRadius is the
     * radius of the angle wedges.
     */
    int apexOffset, markerRadius;
    /**
     * apexInset is the horizontal distance from the rectangle's left edge to both apexes. The
     * angles are in degrees, the unit drawArc takes.
     */
    float apexInset, angleLeft, angleRight, angleApex, angleComplement;
    double baseLength, leftSideLength, rightSideLength, heightLength;

    double diagonalLength;
    double segmentB, segmentC, segmentD, segmentF;
    protected RectF rightMarkerBounds = new RectF(),leftMarkerBounds = new RectF();

    protected RectF arcBounds = new RectF(), spareBounds = new RectF();

    protected Paint outlinePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint strokePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint fillPaint = ChartPaints.createMediumStrokePaint();
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();
    protected Paint fillHighlightPaint = ChartPaints.createFillHighlightPaint();
    protected Paint auxiliaryPaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint angleFillPaint = ChartPaints.createThickDashedSeriesPaint();

    public TriangleView8(Context context, DiagramModel model) {
        super(context);
    }

    /**
     * Fills are painted before strokes, so outlines stay on top. Each else-if chain adds at most
     * one angle wedge, one side highlight and one corner-to-midpoint segment. The base is always
     * labelled a and the right edge H.
     */
    private void drawGeometry(Canvas canvas) {
        // Area and Volume fill the rectangle and the upper triangle. The lower triangle's two
        // sides and the vertical apex edge use the thick dashed paint instead of the thin dashed
        // one.
        if (variableType == GeometryQuantity.Area || variableType == GeometryQuantity.Volume) {
            canvas.drawRect(triangleBounds, fillHighlightPaint);
            canvas.drawRect(triangleBounds, highlightPaint);
            canvas.drawPath(triangleOutline, fillHighlightPaint);
            canvas.drawPath(triangleOutline, highlightPaint);
            canvas.drawPath(apexAltitude, angleFillPaint);
            canvas.drawPath(baseAltitude, angleFillPaint);
        } else {
            canvas.drawPath(triangleOutline, strokePaint);
            canvas.drawPath(triangleOutline, outlinePaint);
            // FaceArea fills only the rectangle.
            if (variableType == GeometryQuantity.FaceArea) {
                canvas.drawRect(triangleBounds, fillHighlightPaint);
                canvas.drawRect(triangleBounds, highlightPaint);
            } else {
                canvas.drawRect(triangleBounds, strokePaint);
                canvas.drawRect(triangleBounds, outlinePaint);
            }
            // BaseArea thickens the rectangle's bottom edge and fills the lower triangle.
            if (variableType == GeometryQuantity.BaseArea) {
                canvas.drawRect(triangleBounds, outlinePaint);
                canvas.drawLine(triangleBounds.left, triangleBounds.bottom, triangleBounds.right, triangleBounds.bottom, highlightPaint);
            }
            if (variableType == GeometryQuantity.BaseArea) {
                canvas.drawPath(cornerStroke, fillHighlightPaint);
                canvas.drawPath(cornerStroke, highlightPaint);
            }
            canvas.drawPath(apexAltitude, auxiliaryPaint);
            canvas.drawPath(baseAltitude, auxiliaryPaint);
        }
        // Each wedge is a circle sector at one lower-triangle vertex. drawArc measures degrees
        // clockwise from the positive x axis. At the apex the sweep starts at angleRight, the
        // direction down to the right corner, and covers angleApex to end at 180 - angleLeft, the
        // direction down to the left corner.
        if(variableType==GeometryQuantity.BaseAlpha){
            arcBounds.set(apexPoint.x - markerRadius, apexPoint.y - markerRadius, apexPoint.x + markerRadius, apexPoint.y + markerRadius);
            canvas.drawArc(arcBounds, angleRight, angleApex, true, angleFillPaint);
            canvas.drawText("α", apexPoint.x, apexPoint.y+ 15*density, labelPaint);
        }else if(variableType==GeometryQuantity.BaseBeta){
            arcBounds.set(rightCorner.x - markerRadius, rightCorner.y - markerRadius, rightCorner.x + markerRadius, rightCorner.y + markerRadius);
            // From the right corner, 180 points left along the base, and a positive sweep turns
            // upward toward the apex.
            canvas.drawArc(arcBounds, 180, angleRight, true, angleFillPaint);
            canvas.drawText("β", rightCorner.x-15*density,rightCorner.y-1*density,labelPaint);
        }else if(variableType==GeometryQuantity.BaseGamma){
            arcBounds.set(leftCorner.x-markerRadius,leftCorner.y-markerRadius,leftCorner.x+markerRadius,leftCorner.y+markerRadius);
            // Starting at -angleLeft, which points up and right toward the apex, and sweeping
            // angleLeft ends on the base direction at 0.
            canvas.drawArc(arcBounds, -angleLeft, angleLeft, true, angleFillPaint);
            canvas.drawText("γ", leftCorner.x+10*density, leftCorner.y-10*density, labelPaint);
        }

        // b and c are the lower triangle's left and right sides. Height highlights the rectangle's
        // right edge. A vertical offset of -5dp lifts each label off its path.
        if (variableType== GeometryQuantity.SideLengthA) {
            canvas.drawPath(baseLine, highlightPaint);
        } else if (variableType == GeometryQuantity.SideLengthB) {
            canvas.drawPath(leftSide, highlightPaint);
            canvas.drawTextOnPath("b", leftSide, 0, -5*density, textPaint);
        } else if (variableType == GeometryQuantity.SideLengthC) {
            canvas.drawPath(rightSide, highlightPaint);
            canvas.drawTextOnPath("c", rightSide, 0, -5*density, textPaint);
        } else if (variableType == GeometryQuantity.Height) {
            canvas.drawPath(rightHeight, highlightPaint);

        }
        if (variableType == GeometryQuantity.BaseHeightA) {
            canvas.drawPath(leftHeight, angleFillPaint);
            canvas.drawTextOnPath("h₁", leftHeight, 0, 10*density, textPaint);
        } else if (variableType == GeometryQuantity.BaseHeightC) {
            canvas.drawPath(halfSideLineOther, angleFillPaint);
            canvas.drawTextOnPath("h₃", halfSideLineOther, 0, -5*density, textPaint);
        } else if (variableType == GeometryQuantity.BaseHeightB) {
            canvas.drawPath(halfSideLine, angleFillPaint);
            canvas.drawTextOnPath("h₂", halfSideLine, 0, -5*density, textPaint);
        }
        canvas.drawTextOnPath("a", baseLine, 0, -5*density, textPaint);
        canvas.drawTextOnPath("H", rightHeight, 0, 17*density, textPaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first, so the diagram is painted over whatever it renders.
        super.onDraw(canvas);
        drawGeometry(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int fullWidth = getWidth();
        // Reserves a scaled 5 units at the bottom.
        int height = getHeight() - ChartPaints.scale(5);
        // The layout fits in the largest centred square. A 600 by 400 area gives a 400 square
        // starting 100 px from the left.
        int squareSize = Math.min(fullWidth, height);
        int side = this.size;
        // Density 1.5 gives 45 px and density 3 gives 105 px; the factor switches from 30 to 35 at
        // density 2.
        apexOffset=(int) ((density<2?30:35) * density);
        markerRadius = (int) (23 * density);
        // The top edge is pushed down by apexOffset so the upper apex, apexOffset above it, stays
        // inside the square. The sides are inset by a quarter of it, using integer division (105/4
        // = 26).
        triangleBounds.set((fullWidth - squareSize) / 2 + side+apexOffset/4,
                (height - squareSize) / 2 + side+apexOffset,
                (fullWidth - squareSize) / 2 + squareSize - side-apexOffset/4,
                (height - squareSize) / 2 + squareSize-side) ;

        rightMarkerBounds.set(triangleBounds.right - markerRadius, triangleBounds.bottom - markerRadius, triangleBounds.right + markerRadius, triangleBounds.bottom + markerRadius);

        // Puts the apex a scaled 20 units right of the rectangle's centre, so both triangles lean
        // right.
        apexInset= ChartPaints.scale(20)+(triangleBounds.right-triangleBounds.left)/2;
        triangleOutline = new Path();
        triangleOutline.moveTo(triangleBounds.left, triangleBounds.top);
        triangleOutline.lineTo(triangleBounds.left+apexInset, triangleBounds.top-apexOffset);
        triangleOutline.lineTo(triangleBounds.right,triangleBounds.top);
        triangleOutline.close();

        // The vertical edge that joins the upper and lower apexes.
        apexAltitude = new Path();
        apexAltitude.moveTo(triangleBounds.left+apexInset, triangleBounds.top-apexOffset);
        apexAltitude.lineTo(triangleBounds.left+apexInset, triangleBounds.bottom-apexOffset);

        // Open path along the lower triangle's two sides. cornerStroke below traces the same
        // points but is closed, so it can be filled.
        baseAltitude = new Path();
        baseAltitude.moveTo(triangleBounds.left, triangleBounds.bottom);
        baseAltitude.lineTo(triangleBounds.left+apexInset, triangleBounds.bottom-apexOffset);
        baseAltitude.lineTo(triangleBounds.right,triangleBounds.bottom);

        // x is halfway between the apex and the right edge. y is apexOffset/2 above the bottom,
        // truncated by integer division.
        midpoint = new PointF(triangleBounds.left+apexInset+ (triangleBounds.right-triangleBounds.left-apexInset) / 2f, triangleBounds.bottom-apexOffset+apexOffset/2);

        medianToApex = new Path();
        medianToApex.moveTo(triangleBounds.left, triangleBounds.top);
        medianToApex.lineTo(midpoint.x, midpoint.y);

        diagonalLine = new Path();
        diagonalLine.moveTo(triangleBounds.left, triangleBounds.top);
        diagonalLine.lineTo(triangleBounds.right, triangleBounds.bottom);

        cornerStroke = new Path();
        cornerStroke.moveTo(triangleBounds.left, triangleBounds.bottom);
        cornerStroke.lineTo(triangleBounds.left+apexInset, triangleBounds.bottom-apexOffset);
        cornerStroke.lineTo(triangleBounds.right,triangleBounds.bottom);
        cornerStroke.close();

        extensionRight = new Path();
        extensionRight.moveTo(triangleBounds.left, triangleBounds.bottom);
        extensionRight.lineTo(triangleBounds.right +apexOffset, triangleBounds.bottom -apexOffset);

        // The rectangle's width, height and diagonal. Here angleLeft is the diagonal's angle to
        // the base, and angleComplement keeps 90 minus that value.
        baseLength = triangleBounds.right - triangleBounds.left;
        heightLength = triangleBounds.bottom - triangleBounds.top;
        diagonalLength = Math.sqrt(baseLength * baseLength + heightLength * heightLength);
        angleLeft = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Cos, baseLength / diagonalLength);
        angleComplement = 90.0f - angleLeft;
        rightMarkerBounds.set(triangleBounds.right - markerRadius, triangleBounds.bottom - markerRadius, triangleBounds.right + markerRadius, triangleBounds.bottom + markerRadius);
        leftMarkerBounds.set(triangleBounds.left - markerRadius, triangleBounds.top - markerRadius, triangleBounds.left + markerRadius, triangleBounds.top + markerRadius);


        // Length from the bottom-left corner to extensionRight's end point, which lies apexOffset
        // right of and above the bottom-right corner. segmentC measures from the top-left corner
        // to that same point.
        segmentB=Math.sqrt((triangleBounds.right+apexOffset-triangleBounds.left)*(triangleBounds.right+apexOffset-triangleBounds.left)+apexOffset*apexOffset);
        arcBounds.set(triangleBounds.right+apexOffset-markerRadius, triangleBounds.bottom-apexOffset-markerRadius, triangleBounds.right+apexOffset+markerRadius, triangleBounds.bottom-apexOffset+markerRadius);

        segmentC=Math.sqrt((triangleBounds.right+apexOffset-triangleBounds.left)*(triangleBounds.right+apexOffset-triangleBounds.left)+(triangleBounds.bottom-apexOffset-triangleBounds.top)*(triangleBounds.bottom-apexOffset-triangleBounds.top));
        // segmentD runs from the top-left corner, and segmentF from the bottom-left corner, to the
        // point at midpoint.x and apexOffset/2 above the bottom.
        segmentD=Math.sqrt((midpoint.x-triangleBounds.left)*(midpoint.x-triangleBounds.left)+(triangleBounds.bottom-apexOffset/2-triangleBounds.top)*(triangleBounds.bottom-apexOffset/2-triangleBounds.top));
        segmentF=Math.sqrt((midpoint.x-triangleBounds.left)*(midpoint.x-triangleBounds.left)+(triangleBounds.bottom-apexOffset/2-triangleBounds.bottom)*(triangleBounds.bottom-apexOffset/2-triangleBounds.bottom));

        bisector = new Path();
        bisector.moveTo(triangleBounds.left,triangleBounds.bottom);
        bisector.lineTo(midpoint.x, midpoint.y);

        baseLine = new Path();
        baseLine.moveTo(triangleBounds.left, triangleBounds.bottom);
        baseLine.lineTo(triangleBounds.right, triangleBounds.bottom);

        // Vertices of the lower triangle. The apex is apexOffset above the base, so that is the
        // triangle's height in pixels.
        leftCorner = new PointF(triangleBounds.left, triangleBounds.bottom);
        apexPoint = new PointF(triangleBounds.left+apexInset, triangleBounds.bottom-apexOffset);
        rightCorner = new PointF(triangleBounds.right, triangleBounds.bottom);

        leftSide = new Path();
        leftSide.moveTo(triangleBounds.left, triangleBounds.bottom);
        leftSide.lineTo(triangleBounds.left+apexInset, triangleBounds.bottom-apexOffset);

        rightSide = new Path();
        rightSide.moveTo(triangleBounds.left+apexInset, triangleBounds.bottom-apexOffset);
        rightSide.lineTo(triangleBounds.right, triangleBounds.bottom);

        rightHeight = new Path();
        rightHeight.moveTo(triangleBounds.right, triangleBounds.bottom);
        rightHeight.lineTo(triangleBounds.right, triangleBounds.top);

        leftHeight = new Path();
        leftHeight.moveTo(triangleBounds.left+apexInset, triangleBounds.bottom);
        leftHeight.lineTo(triangleBounds.left+apexInset, triangleBounds.bottom-apexOffset);

        float apexHeight = apexOffset;
        // Each base angle is asin(apexOffset / side). With apexOffset 70 and the apex 190 px right
        // of the left corner and 156 px left of the right one, the sides are 202.5 and 171.0. That
        // gives about 20.2 and 24.2 degrees, leaving 135.6 for the apex.
        leftSideLength = GeometryUtils.distance(leftCorner, apexPoint);
        rightSideLength = GeometryUtils.distance(apexPoint, rightCorner);

        // base angles of the lower triangle, replacing the earlier cosine-based value
        angleLeft = (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, apexHeight /leftSideLength);
        angleRight= (float) MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, apexHeight /rightSideLength);
        // The angle sum of 180 fixes the apex angle from the two base angles.
        angleApex=180.0f-angleLeft-angleRight;

        // Joins the left corner to the middle of the right side, the same point as midpoint apart
        // from rounding.
        halfSideLineOther = new Path();
        halfSideLineOther.moveTo(triangleBounds.left,triangleBounds.bottom);
        halfSideLineOther.lineTo(apexPoint.x+(rightCorner.x-apexPoint.x)/2,apexPoint.y+(rightCorner.y-apexPoint.y)/2);

        // Joins the middle of the left side to the right corner.
        halfSideLine = new Path();
        halfSideLine.moveTo(leftCorner.x+(apexPoint.x-leftCorner.x)/2,apexPoint.y+(leftCorner.y-apexPoint.y)/2);
        halfSideLine.lineTo(triangleBounds.right,triangleBounds.bottom);

        arcBounds.set(midpoint.x - markerRadius, triangleBounds.bottom-apexOffset/2 - markerRadius, midpoint.x + markerRadius, triangleBounds.bottom-apexOffset/2 + markerRadius);

        
    }
    
    @Override
    public void setFocusVariableType(int varIndex) {
        // values() follows declaration order, so varIndex must be a valid ordinal; an index out of
        // range throws ArrayIndexOutOfBoundsException. invalidate queues onDraw with the new
        // highlight.
        variableType=GeometryQuantity.values()[varIndex];
        invalidate();
    }
}
