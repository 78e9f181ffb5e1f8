/*
 * Draws a cube in oblique projection: a square front face, top and right faces shifted diagonally,
 * dashed hidden back edges, a space diagonal, a face diagonal, edge labels, and optional
 * circumscribed or inscribed circles shown with an equator oval. onSizeChanged derives every path,
 * the centre and both radii from the view size and the current focusType, and stores them in
 * fields. drawFigure reads those fields and picks paints by focusType. Because the margin depends
 * on focusType, setFocusVariableType recomputes the geometry before requesting a repaint.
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
import app.triangle2.ShapeProperty;

public class TetrahedronView extends BaseShapeView {

    protected Paint edgePaint = ChartPaints.edgePaint();
    protected Paint hiddenEdgePaint = ChartPaints.hiddenEdgePaint();
    protected Paint auxPaint = ChartPaints.auxPaint();
    protected Paint markerPaint = ChartPaints.markerPaint();
    protected Paint labelPaint5 = ChartPaints.labelPaint();
    protected Paint accentPaint = ChartPaints.accentPaint();
    protected Paint dashPaint = ChartPaints.dashPaint();
    protected Paint highlightPaint = ChartPaints.highlightPaint();

    /**
     * Display density, used to turn dp values for the offsets, labels and oval heights into
     * pixels.
     */
    protected final float density;

    private int margin = 6;
    Path topFacePath;
    Path rightFacePath;
    Path leftFacePath;

    protected Rect bounds = new Rect();
    protected RectF innerBounds = new RectF();
    protected RectF ovalBounds = new RectF();

    Path spaceDiagonalPath;
    Path faceDiagonalPath;
    Path bottomLeftEdge;
    Path radiusPath;
    Path inradiusPath;
    /**
     * Midpoint of the space diagonal, shared as the centre of both the circumscribed and the
     * inscribed circle.
     */
    PointF center;

    /**
     * Back top-right point from the first layout pass; the resized cube is fitted so that its back
     * face still ends exactly there.
     */
    PointF corner;

    int sideLength;
    /**
     * Distance from the front bottom-left corner to corner, measured before the square is resized.
     */
    float diagonalLength;
    float circumradius;
    float inradius;
    /**
     * Null until setFocusVariableType runs; null matches no property, so the outline styling and
     * all labels are drawn.
     */
    private ShapeProperty focusType;
    /**
     * Depth shift in pixels applied to the back face in both x and y; it starts at 40 dp and is
     * recomputed later in onSizeChanged.
     */
    int offset;

    public TetrahedronView(Context context, DiagramModel model) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
    }


    private void drawFigure(Canvas canvas) {

        // The circumsphere is drawn before the cube, so the cube's edges are painted over it.
        if(focusType == ShapeProperty.CircumsphereVolume) {
            //radius
            canvas.drawPath(radiusPath,dashPaint);
            canvas.drawCircle(center.x,center.y,circumradius,accentPaint);
            canvas.drawCircle(center.x,center.y,circumradius,markerPaint);
            canvas.drawTextOnPath("R",radiusPath,0,5*density*-1,labelPaint5 );
            ovalBounds.set(
                    center.x - circumradius,
                    center.y - 20 * density,
                    center.x + circumradius,
                    center.y + 20 * density
            );
            canvas.drawOval(ovalBounds,highlightPaint);
            canvas.drawPath(radiusPath,highlightPaint);
        }



        // Area and Volume fill the front, top and right faces and highlight the hidden back edges;
        // every other mode uses outline styling.
        if(focusType == ShapeProperty.Area
                ||focusType == ShapeProperty.Volume
                ) {
            canvas.drawRect(bounds, accentPaint);
            canvas.drawRect(bounds, markerPaint);
            canvas.drawPath(topFacePath, accentPaint);
            canvas.drawPath(topFacePath, markerPaint);
            canvas.drawPath(rightFacePath, accentPaint);
            canvas.drawPath(rightFacePath, markerPaint);
            canvas.drawPath(leftFacePath, highlightPaint);
            canvas.drawPath(bottomLeftEdge, highlightPaint);
        }
        else{


            canvas.drawPath(topFacePath, edgePaint);


            // Hidden-edge paint is layered over the top and right faces and the front square,
            // except in CircumsphereVolume, which draws them with edge paint only.
            if(focusType != ShapeProperty.CircumsphereVolume) {
                canvas.drawPath(topFacePath, hiddenEdgePaint);
                canvas.drawPath(rightFacePath, hiddenEdgePaint);
            }
            canvas.drawPath(rightFacePath, edgePaint);
            // FaceArea fills the front square; PerimeterBase then adds a marker outline over the
            // plain square.
            if(focusType == ShapeProperty.FaceArea)   {
                canvas.drawRect(bounds, accentPaint);
                canvas.drawRect(bounds, markerPaint);

            }
            else {

                if(focusType != ShapeProperty.CircumsphereVolume)
                canvas.drawRect(bounds, hiddenEdgePaint);
                canvas.drawRect(bounds, edgePaint);
            }

            if(focusType == ShapeProperty.PerimeterBase) {
                canvas.drawRect(bounds, markerPaint);
            }
            // In outline styling, the back face edges and the hidden depth edge are dashed in
            // every mode.
            canvas.drawPath(leftFacePath, dashPaint);
            canvas.drawPath(bottomLeftEdge, dashPaint);





        }

        //space diagonal
        if(focusType == ShapeProperty.SpaceDiagonal) {
            // The space diagonal is highlighted when focused, left out in Circumradius,
            // CircumsphereVolume and InsphereVolume, and dashed otherwise.
            canvas.drawPath(spaceDiagonalPath,highlightPaint);
        }
        else if(focusType == ShapeProperty.Circumradius||focusType == ShapeProperty.CircumsphereVolume||focusType == ShapeProperty.InsphereVolume){
        }
        else {
            canvas.drawPath(spaceDiagonalPath,dashPaint);
        }

        // The label is suppressed in exactly the modes that leave out the diagonal, and sits 5 dp
        // above it.
        if(focusType != ShapeProperty.Circumradius&&focusType != ShapeProperty.CircumsphereVolume&&focusType != ShapeProperty.InsphereVolume) {
            canvas.drawTextOnPath("d", spaceDiagonalPath, 0, 5 * density * -1, labelPaint5);
        }

        //face diagonal
        if(focusType == ShapeProperty.FaceDiagonal) {
            // The face diagonal follows the same three-way rule as the space diagonal.
            canvas.drawPath(faceDiagonalPath,highlightPaint);
        }
        else if(focusType == ShapeProperty.Circumradius||focusType == ShapeProperty.CircumsphereVolume||focusType == ShapeProperty.InsphereVolume){
        }
        else {
            canvas.drawPath(faceDiagonalPath,dashPaint);
        }

        if(focusType != ShapeProperty.Circumradius&&focusType != ShapeProperty.CircumsphereVolume&&focusType != ShapeProperty.InsphereVolume) {
            canvas.drawTextOnPath("d₁", faceDiagonalPath, 0, 5 * density * -1, labelPaint5);
        }
        //draw baseline
        Path baseline = new Path();
        // The baseline is the front bottom edge, used here only as the path for the bottom label.
        baseline.moveTo(bounds.left,bounds.bottom);
        baseline.lineTo(bounds.right,bounds.bottom);

        if(focusType == ShapeProperty.SideLength) {
            // SideLength marks the front bottom edge with end ticks reaching 5 px above and below
            // it; these ticks are in raw pixels, not scaled by density.
            canvas.drawLine(bounds.left,bounds.bottom,bounds.right,bounds.bottom,markerPaint);
            canvas.drawLine(bounds.right,bounds.bottom - 5,bounds.right,bounds.bottom + 5,markerPaint);
            canvas.drawLine(bounds.left,bounds.bottom - 5,bounds.left,bounds.bottom + 5,markerPaint);
        }

        // Side labels are hidden only in the two sphere-volume modes; Circumradius and Inradius
        // still show them.
        if(focusType != ShapeProperty.CircumsphereVolume&&focusType != ShapeProperty.InsphereVolume) {
            canvas.drawTextOnPath("a", baseline, 0, 5 * density * -1, labelPaint5);

            Path sidePath = new Path();
            sidePath.moveTo(bounds.right, bounds.bottom);
            sidePath.lineTo(bounds.right + offset, bounds.bottom - offset);
            // A positive 13 dp offset pushes these labels to the side of the depth edge and of the
            // back right edge that faces away from the cube.
            canvas.drawTextOnPath("a", sidePath, 0, 13 * density, labelPaint5);
            sidePath = new Path();
            sidePath.moveTo(bounds.right + offset, bounds.bottom - offset);
            sidePath.lineTo(bounds.right + offset, bounds.top - offset);
            canvas.drawTextOnPath("a", sidePath, 0, 13 * density, labelPaint5);
            sidePath.reset();
        }

        // Circumradius draws the circle outline over the cube, a highlighted radius to the right
        // of the centre and a dashed equator 40 dp tall.
        if(focusType == ShapeProperty.Circumradius){
            canvas.drawPath(radiusPath,highlightPaint);
            canvas.drawCircle(center.x,center.y,circumradius,edgePaint);
            canvas.drawTextOnPath("R",radiusPath,0,5*density*-1,labelPaint5 );
            ovalBounds.set(
                    center.x - circumradius,
                    center.y - 20 * density,
                    center.x + circumradius,
                    center.y + 20 * density
            );
            canvas.drawOval(ovalBounds,dashPaint);
        }

        // Inradius repeats the same drawing with the smaller inradius and its own path.
        if(focusType == ShapeProperty.Inradius){
            canvas.drawPath(inradiusPath,highlightPaint);
            canvas.drawCircle(center.x,center.y,inradius,edgePaint);
            canvas.drawTextOnPath("r",inradiusPath,0,5*density*-1,labelPaint5 );
            ovalBounds.set(
                    center.x - inradius,
                    center.y - 20 * density,
                    center.x + inradius,
                    center.y + 20 * density
            );
            canvas.drawOval(ovalBounds,dashPaint);
        }


        // InsphereVolume fills the inscribed sphere over the cube, then redraws the front square
        // outline so it stays visible on top.
        if(focusType == ShapeProperty.InsphereVolume){
            canvas.drawCircle(center.x,center.y,inradius,accentPaint);
            canvas.drawCircle(center.x,center.y,inradius,markerPaint);
            canvas.drawTextOnPath("r",inradiusPath,0,5*density*-1,labelPaint5 );
            ovalBounds.set(
                    center.x - inradius,
                    center.y - 20 * density,
                    center.x + inradius,
                    center.y + 20 * density
            );
            canvas.drawOval(ovalBounds,highlightPaint);
            canvas.drawPath(inradiusPath,dashPaint);
            canvas.drawRect(bounds,edgePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFigure(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int width = getWidth();
        // The height is reduced by a scaled 10 units before the square size is chosen, so the
        // figure fits a slightly shorter area.
        int height = getHeight() - ChartPaints.scale(10);
        int size = Math.min(width, height);

        // The margin is the inherited size field, except in Circumradius and CircumsphereVolume,
        // where 30 dp is used; this dependence on focusType is why setFocusVariableType rebuilds
        // the layout.
        int defaultMargin = this.size;
        if(focusType == ShapeProperty.Circumradius||focusType == ShapeProperty.CircumsphereVolume){
            defaultMargin = (int) (density *  30);
        }

        offset = (int) (40 * density) ;
        int size2 = (int) (15 * density);

        // This first square leaves offset pixels above and to the right for the back face; with a
        // 400x300 area, density 2 (offset 80) and margin 10 it is (60, 90, 260, 290).
        bounds.set(
                (width - size ) / 2 + defaultMargin,
                (height - size) / 2 + defaultMargin + offset,
                (width - size ) / 2 + size - defaultMargin - offset,
                (height - size) / 2 + size - defaultMargin
        );

        // corner is the back top-right point of that first layout, here (340, 10).
        corner = new PointF();
        corner.x = bounds.right + offset;
        corner.y = bounds.top - offset;
        diagonalLength = (float) Math.sqrt((corner.x - bounds.left) * (corner.x  - bounds.left) + (corner.y -bounds.bottom) * (corner.y  - bounds.bottom));
        // Treating the distance as a space diagonal d, the side is d / √3, because a cube's space
        // diagonal is a√3; in the example d = 280√2 ≈ 396 and sideLength truncates to 228.
        sideLength = (int) (diagonalLength * Math.sqrt(3) / 3) ;
        // The front face becomes a sideLength square kept on the same bottom-left corner, here
        // (60, 62, 288, 290).
        bounds.set(
                bounds.left,
                bounds.bottom - sideLength,
                bounds.left + sideLength,
                bounds.bottom
        );
        // The depth shift is recomputed so the back top edge still reaches corner.y, here offset =
        // 62 - 10 = 52. right + offset = 340 also lands on corner.x, because both the first and
        // the resized front faces are square.
        offset = (int) (bounds.top - corner.y);




        innerBounds.set(
                bounds.right - size2,
                bounds.bottom - size2,
                bounds.right + size2,
                bounds.bottom + size2
        );


        // The top face joins the front top edge to the back top edge, shifted by offset to the
        // right and upwards.
        topFacePath = new Path();
        topFacePath.moveTo(bounds.left,bounds.top);
        topFacePath.lineTo(bounds.left + offset,bounds.top - offset);
        topFacePath.lineTo(bounds.right + offset,bounds.top - offset);
        topFacePath.lineTo(bounds.right,bounds.top);
        topFacePath.close();

        rightFacePath = new Path();
        rightFacePath.moveTo(bounds.right,bounds.top);
        rightFacePath.lineTo(bounds.right + offset,bounds.top - offset);
        rightFacePath.lineTo(bounds.right + offset,bounds.bottom - offset);
        rightFacePath.lineTo(bounds.right,bounds.bottom);
        rightFacePath.close();

        // The back face is an open polyline of its left and bottom edges, the two back edges
        // hidden behind the front; its top and right edges already belong to the top and right
        // face paths.
        leftFacePath = new Path();
        leftFacePath.moveTo(bounds.left + offset,bounds.top - offset);
        leftFacePath.lineTo(bounds.left + offset,bounds.bottom - offset);
        leftFacePath.lineTo(bounds.right + offset,bounds.bottom - offset);


        // Hidden depth edge from the back bottom-left corner to the front bottom-left corner.
        bottomLeftEdge = new Path();
        bottomLeftEdge.moveTo(bounds.left + offset,bounds.bottom - offset);
        bottomLeftEdge.lineTo(bounds.left,bounds.bottom);

        //space diagonal
        spaceDiagonalPath = new Path();
        // The space diagonal runs from the front top-left corner to the back bottom-right corner;
        // the face diagonal crosses the front square.
        spaceDiagonalPath.moveTo(bounds.left,bounds.top);
        spaceDiagonalPath.lineTo(bounds.right + offset,bounds.bottom - offset);

        //face diagonal
        faceDiagonalPath = new Path();
        faceDiagonalPath.moveTo(bounds.left,bounds.top);
        faceDiagonalPath.lineTo(bounds.right,bounds.bottom);

        // The circle radius is half of diagonalLength from the first layout, not of the resized
        // cube's own diagonal; in the example about 198 px.
        circumradius  = diagonalLength / 2;
        center = new PointF();
        // The centre is the midpoint of the space diagonal; the halving uses integer division, so
        // an odd span loses half a pixel, giving (200, 150) in the example.
        center.x = bounds.left + (bounds.right + offset - bounds.left) / 2;
        center.y = bounds.top + (bounds.bottom - bounds.top - offset) / 2;
        radiusPath = new Path();
        radiusPath.moveTo(center.x,center.y);
        radiusPath.lineTo(center.x + circumradius,center.y);

        // Half the side, computed in integer arithmetic before it is widened to float, so 228
        // gives 114 and 227 would give 113.
        inradius = sideLength / 2;
        inradiusPath = new Path();
        inradiusPath.moveTo(center.x,center.y);
        inradiusPath.lineTo(center.x + inradius,center.y);
    }



    @Override
    public void setFocusVariableType(int index){
        // The index must be a valid ShapeProperty ordinal; the layout is rebuilt with the current
        // size as both new and old dimensions, because the margin in onSizeChanged depends on
        // focusType, and then a repaint is requested.
        focusType = ShapeProperty.values()[index];
        onSizeChanged(getWidth(),getHeight(),getWidth(),getHeight());
        invalidate();
    }



}
