/*
 * Draws a flat sketch of a tetrahedron with its edges, height and face height, plus the inscribed
 * or circumscribed sphere on demand, emphasising the PyramidProperty2 chosen by
 * setFocusVariableType. onSizeChanged must run before drawing: it turns the view size into bounds,
 * four projected vertices, every Path and the sphere centres and radii, all kept in fields.
 * drawTetrahedron only reads those fields. It picks a paint for each piece from property and draws
 * in layers, so lines painted later sit on top of earlier fills.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.formula.ChartPaints;
import app.triangle2.DiagramModel;
import app.triangle2.PyramidProperty2;

public class TetrahedronView2 extends BaseShapeView {
    protected Paint strokePaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint outlinePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint guidePaint = ChartPaints.createMediumStrokePaint();
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint labelPaint16 = ChartPaints.createCenteredTextPaint();
    protected Paint fillPaint = ChartPaints.createFillPaint();
    protected Paint dimensionPaint = ChartPaints.createDashedPrimaryPaint();
    protected Paint accentPaint = ChartPaints.createThickDashedSeriesPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Null until setFocusVariableType runs; no property branch then matches, so the default
     * outline, dashed height, labels and edges are drawn.
     */
    private PyramidProperty2 property;
    private int strokeWidth = 6;
    protected Rect bounds = new Rect();
    protected RectF boundsF = new RectF();
    Path baseFacePath;
    Path frontFacePath;
    Path leftFacePath;
    /**
     * 40 dp in pixels. Vertices sit this far outside bounds to suggest depth, and the same integer
     * edgeOffset / 2 appears in every coordinate so that lines and paths meet at the same points.
     */
    int edgeOffset;
    Path heightPath;
    Path faceHeightPath;
    Path edgePath;
    Path inradiusPath;
    Path circumradiusPath;
    PointF inradiusCenter;
    float inradius;
    PointF circumCenter;
    float circumradius;
    float edgeLength;

    public TetrahedronView2(Context context, DiagramModel diagramModel) {
        super(context);
    }

    private void drawTetrahedron(Canvas canvas) {
        // The base and left paths are open, so stroking them draws four edges: front-left to
        // front-right, front-right to back, front-left to apex and apex to back. The apex to
        // front-right edge and the hidden edge from front-left to back are drawn as separate
        // lines, the hidden one with a dashed paint.
        if (property == PyramidProperty2.Area || property == PyramidProperty2.Volume) {
            canvas.drawPath(leftFacePath, fillPaint);
            canvas.drawPath(leftFacePath, highlightPaint);
            canvas.drawPath(baseFacePath, fillPaint);
            canvas.drawPath(baseFacePath, highlightPaint);
            canvas.drawLine(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2, bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset, accentPaint);
        } else {
            canvas.drawPath(leftFacePath, outlinePaint);
            canvas.drawPath(leftFacePath, strokePaint);
            canvas.drawPath(baseFacePath, outlinePaint);
            canvas.drawPath(baseFacePath, strokePaint);
            canvas.drawLine(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset, bounds.right, bounds.bottom, strokePaint);
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2, bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset, dimensionPaint);
        }

        // The front face is filled over the strokes already drawn, so the dashed hidden edge is
        // painted again to stay on top.
        if (property == PyramidProperty2.FaceArea) {
            canvas.drawPath(frontFacePath, fillPaint);
            canvas.drawPath(frontFacePath, highlightPaint);
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2, bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset, dimensionPaint);
        }

        if (property == PyramidProperty2.BasePerimeter) {
            canvas.drawPath(frontFacePath, highlightPaint);
        }

        // Both circumsphere modes leave the height out; every other mode draws it dashed unless
        // Height is selected.
        if (property == PyramidProperty2.Height) {
            canvas.drawPath(heightPath, accentPaint);
            canvas.drawTextOnPath("H", heightPath, 0, -10 * density, labelPaint16);
        } else if (property != PyramidProperty2.CircumsphereVolume && property != PyramidProperty2.Circumradius) {
            canvas.drawPath(heightPath, dimensionPaint);
        }

        //Inradius
        if (property == PyramidProperty2.Inradius) {
            canvas.drawPath(inradiusPath, accentPaint);
            canvas.drawCircle(inradiusCenter.x, inradiusCenter.y, inradius, strokePaint);
            canvas.drawTextOnPath("r", inradiusPath, 0, 15 * density, labelPaint16);
            canvas.drawOval(new RectF(inradiusCenter.x - inradius, inradiusCenter.y - 5 * density, inradiusCenter.x + inradius, inradiusCenter.y + 5 * density), dimensionPaint);
        }
        // The filled sphere covers the radius, the height and the front face, so they are redrawn
        // after it.
        if (property == PyramidProperty2.InsphereVolume) {
            canvas.drawCircle(inradiusCenter.x, inradiusCenter.y, inradius, fillPaint);
            canvas.drawCircle(inradiusCenter.x, inradiusCenter.y, inradius, highlightPaint);
            canvas.drawTextOnPath("r", inradiusPath, 0, 15 * density, labelPaint16);
            canvas.drawOval(new RectF(inradiusCenter.x - inradius, inradiusCenter.y - 5 * density, inradiusCenter.x + inradius, inradiusCenter.y + 5 * density), accentPaint);
            canvas.drawPath(inradiusPath, dimensionPaint);
            canvas.drawPath(heightPath, dimensionPaint);
            canvas.drawPath(frontFacePath, strokePaint);
        }
        //Circumradius
        if (property == PyramidProperty2.Circumradius) {
            canvas.drawCircle(circumCenter.x, circumCenter.y, circumradius, strokePaint);
            canvas.drawOval(new RectF(circumCenter.x - circumradius, circumCenter.y - 15 * density, circumCenter.x + circumradius, circumCenter.y + 15 * density), dimensionPaint);
            canvas.drawPath(circumradiusPath, accentPaint);
            canvas.drawPath(frontFacePath, strokePaint);
            canvas.drawPath(baseFacePath, strokePaint);
            canvas.drawPath(leftFacePath, strokePaint);
            canvas.drawLine(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset, bounds.right, bounds.bottom, strokePaint);
            canvas.drawTextOnPath("R", circumradiusPath, 0, 20 * density, labelPaint16);
        }
        // Same layering as Circumradius but with a filled sphere, which is why every edge is
        // repainted over the fill.
        if (property == PyramidProperty2.CircumsphereVolume) {
            canvas.drawCircle(circumCenter.x, circumCenter.y, circumradius, fillPaint);
            canvas.drawCircle(circumCenter.x, circumCenter.y, circumradius, highlightPaint);
            canvas.drawOval(new RectF(circumCenter.x - circumradius, circumCenter.y - 15 * density, circumCenter.x + circumradius, circumCenter.y + 15 * density), accentPaint);
            canvas.drawPath(circumradiusPath, dimensionPaint);
            canvas.drawPath(frontFacePath, strokePaint);
            canvas.drawPath(baseFacePath, strokePaint);
            canvas.drawPath(leftFacePath, strokePaint);
            canvas.drawLine(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset, bounds.right, bounds.bottom, strokePaint);
            canvas.drawTextOnPath("R", circumradiusPath, 0, 20 * density, labelPaint16);
        }


        //H
        if (property != PyramidProperty2.Inradius && property != PyramidProperty2.InsphereVolume && property != PyramidProperty2.Circumradius && property != PyramidProperty2.CircumsphereVolume) {
            // In all four sphere modes the H and h labels are skipped, and the sphere labels are
            // drawn instead.
            canvas.drawTextOnPath("H", heightPath, 0, -10 * density, labelPaint16);
            canvas.drawTextOnPath("h", faceHeightPath, -20 * density, -2 * density, labelPaint16);
        }
        //h
        if (property == PyramidProperty2.FaceHeight) {
            // The face height here and the base median in edgePath below are drawn in every mode;
            // the face height is dashed unless FaceHeight is selected.
            canvas.drawPath(faceHeightPath, accentPaint);
        } else {
            canvas.drawPath(faceHeightPath, dimensionPaint);
        }

        //Edges
        canvas.drawPath(edgePath, dimensionPaint);
        //Draw dimensions of a
        Path lengthPath = new Path();
        // One Path variable is reused for each edge label. The first labels front-left to
        // front-right 13 dp off the line, the next labels front-right to back, and the last labels
        // apex to back at -10 dp. reset clears only the last one.
        lengthPath.moveTo(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        lengthPath.lineTo(bounds.right, bounds.bottom);
        if (property == PyramidProperty2.SideLength) {
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2, bounds.right, bounds.bottom, highlightPaint);
        }
        if (property != PyramidProperty2.CircumsphereVolume && property != PyramidProperty2.InsphereVolume) {
            canvas.drawTextOnPath("a", lengthPath, 0, 13 * density, labelPaint16);
            lengthPath = new Path();
            lengthPath.moveTo(bounds.right, bounds.bottom);
            lengthPath.lineTo(bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset);
            canvas.drawTextOnPath("a", lengthPath, 0, 13 * density, labelPaint16);
            lengthPath = new Path();
            lengthPath.moveTo(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset);
            lengthPath.lineTo(bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset);
            canvas.drawTextOnPath("a", lengthPath, 0, -10 * density, labelPaint16);
        }
        lengthPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTetrahedron(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int cx = getWidth();
        int cy = getHeight();
        int height = Math.min(cx, cy);
        int width = Math.min(cx, cy);
        int diff = (int) (10 * density);
        edgeOffset = (int) (40 * density);
        int advance = (int) (15 * density);

        // bounds is the centred square of the smaller side, inset by 10 dp and pulled in further
        // to leave room for the vertices that stick out. The vertices are front-left (left -
        // edgeOffset/2, bottom - edgeOffset/2), front-right (right, bottom), back (right +
        // edgeOffset, bottom - 1.5 edgeOffset) and apex (left + 1.5 edgeOffset, top - edgeOffset).
        // At 400x400 and density 2 this gives bounds (60, 100, 300, 380) and vertices (20, 340),
        // (300, 380), (380, 260) and (180, 20).
        bounds.set(
                (cx - width) / 2 + diff + edgeOffset / 2,
                (cy - height) / 2 + diff + edgeOffset,
                (cx - width) / 2 + width - diff - edgeOffset,
                (cy - height) / 2 + height - diff);

        // A square of half-size advance centred on the front-right vertex.
        boundsF.set(bounds.right - advance, bounds.bottom - advance, bounds.right + advance, bounds.bottom + advance);

        // base face
        baseFacePath = new Path();
        // Both the base and left paths stop without closing, so neither strokes the hidden
        // front-left to back edge; only the front face is closed.
        baseFacePath.moveTo(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        baseFacePath.lineTo(bounds.right, bounds.bottom);
        baseFacePath.lineTo(bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset);

        //Left face
        leftFacePath = new Path();
        leftFacePath.moveTo(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        leftFacePath.lineTo(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset);
        leftFacePath.lineTo(bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset);

        //Front face
        frontFacePath = new Path();
        frontFacePath.moveTo(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        frontFacePath.lineTo(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset);
        frontFacePath.lineTo(bounds.right, bounds.bottom);
        frontFacePath.close();

        Point center = new Point();
        // Midpoint of the front base edge in integer arithmetic, (160, 360) in the example.
        center.set((bounds.right - (bounds.left - edgeOffset / 2)) / 2 + bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 4);

        Point top = new Point();
        // One third of the way from that midpoint toward the back vertex, which is the centroid of
        // the base triangle and the foot of the height. In the example it is (160 + 220/3, 360 -
        // 100/3), truncated to (233, 326).
        top.set(center.x + (bounds.right + edgeOffset - center.x) / 3, (int) (center.y - (center.y - (bounds.bottom - 1.5f * edgeOffset)) / 3));

        //Draw Height
        heightPath = new Path();
        heightPath.moveTo(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset);
        heightPath.lineTo(top.x, top.y);
        // Length of the height line, used to size the inscribed and circumscribed spheres
        float sideEdge = GeometryUtils.distance(new PointF(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset), new PointF(top.x, top.y));
        float deltaX = top.x - (bounds.left + 1.5f * edgeOffset);
        edgeLength = sideEdge;
        // Uses the regular tetrahedron ratios r = H/4 and R = 3H/4, with H the drawn height
        // (edgeLength holds the same value). In the example H is about 310.6, so r is about 77.6
        // and R about 233.
        inradius = sideEdge / 4;
        // The in-centre lies a quarter of the horizontal run from the foot toward the apex and r
        // above the foot; its radius path points right by r.
        inradiusCenter = new PointF(top.x - deltaX / 4, top.y - inradius);
        inradiusPath = new Path();
        inradiusPath.moveTo(inradiusCenter.x, inradiusCenter.y);
        inradiusPath.lineTo(inradiusCenter.x + inradius, inradiusCenter.y);

        // Circumradius path
        circumradius = edgeLength / 4 * 3;
        // The circumcentre is placed 2 dp left of the apex at the in-centre's height, and its
        // radius line runs to the back vertex.
        circumCenter = new PointF(bounds.left + 1.5f * edgeOffset - 2 * density, top.y - inradius);
        circumradiusPath = new Path();
        circumradiusPath.moveTo(circumCenter.x, circumCenter.y);
        circumradiusPath.lineTo(bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset);

        //Draw face height
        faceHeightPath = new Path();
        // The face height runs from the front edge midpoint to the apex, while edgePath, as a
        // median, passes through the centroid at the foot of the height.
        faceHeightPath.moveTo(center.x, center.y);
        faceHeightPath.lineTo(bounds.left + 1.5f * edgeOffset, bounds.top - edgeOffset);
        //Draw base line from the front edge midpoint to the back vertex
        edgePath = new Path();
        edgePath.moveTo(center.x, center.y);
        edgePath.lineTo(bounds.right + edgeOffset, bounds.bottom - 1.5f * edgeOffset);
    }


    @Override
    public void setFocusVariableType(int focusVariableType) {
        // An ordinal outside PyramidProperty2.values() throws ArrayIndexOutOfBoundsException;
        // invalidate schedules a repaint with the new property.
        property = PyramidProperty2.values()[focusVariableType];
        invalidate();
    }
}
