/*
 * Abstract Android view that lays out and draws geometry figures. On each size change it computes
 * a centred square bounds, clears the shape list and calls initShapes and then initTask; if either
 * throws, a text shape with an error message is shown instead. onDraw gives the canvas to the
 * painter and draws either that error text or whatever drawFallback renders. Shapes passed to
 * addShapes get default hit, move, draw and lock rules that read the focused variableType,
 * showSolution and the task when they run. On a touch-up, the view picks the shape under the
 * finger and reports its id to the listener.
 */
package geometry3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.formula.CalcSheetBase;
import app.formula.ChartPaints;
import app.render.CanvasDrawer;
import app.render.ShapeDrawer;
import i18n.Messages;
import shapes.Shape;
import shapes.TextShape;

public abstract class BaseShapeView extends View implements ShapeView {
    protected final float density = ChartPaints.density;

    private boolean showingError = false;
    protected boolean showSolution;
    protected int variableType;
    protected boolean hasTask = false;
    /**
     * All of these are zero until onSizeChanged first runs, so helpers that read them need a
     * laid-out view.
     */
    protected int viewWidth, viewHeight, minSide, handleSize, handleGap, offset;

    private VariableTypeListener variableTypeListener;
    protected int margin = ChartPaints.getSmallSpacing();
    protected Rect bounds;
    private TextShape errorMessage;
    protected PointF center;
    protected CalcSheetBase task;
    /**
     * Share of the view width and height that scaleSegmentCoords and computeScaleFactor let a
     * segment span.
     */
    protected double fillRatio = 0.5;

    /**
     * Emptied and rebuilt on each size change through clearShapes and initShapes.
     */
    private final ItemList shapes = new ItemList();

    private final CanvasDrawer painter = new CanvasDrawer();

    /**
     * Starts as the same CanvasDrawer that onDraw gives the canvas to.
     */
    protected ShapeDrawer renderer = painter;

    /**
     * Sorts by descending layer: layers 3 and 1 give 1 - 3 = -2, so the layer-3 shape comes first.
     */
    private static int compareByValue(Shape shape1, Shape shape2) {
        return shape2.getLayer() - shape1.getLayer();
    }

    public BaseShapeView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bounds = new Rect();
    }

    private void translate(float dx, float dy, PointF... points) {
        for (PointF point : points) {
            point.set(point.x + dx, point.y + dy);
        }
    }

    private void notifyVariableTypeChanged(int type) {
        if (variableTypeListener != null) {
            variableTypeListener.onVariableTypeChanged(type);
        }
    }

    /**
     * Negates each y so y-up input lines up with the screen's downward y axis.
     */
    private void flipY(PointF[] points) {
        for (PointF point : points) {
            point.set(point.x, -1.0f * point.y);
        }
    }

    private void scalePoints(float factor, PointF... points) {
        for (PointF point : points) {
            point.set(point.x * factor, point.y * factor);
        }
    }

    /**
     * Centres the points on the axis that did not limit the scale and offsets the other axis by
     * tick.getHalfLength(). Content whose centre already lies at or past the view centre is not
     * moved.
     */
    private void alignPoints(Tick tick, PointF... points) {
        Pair<PointF, PointF> box = boundingBox(points);
        if (tick.getAxis() == Axis.Y) {
            float halfWidth = (box.second.x - box.first.x) / 2.0f;
            float centroid = box.first.x + halfWidth;
            if (center.x > centroid) {
                translate(center.x - centroid, tick.getHalfLength(), points);
            }
            return;
        }

        float halfHeight = (box.second.y - box.first.y) / 2.0f;
        float centroidY = box.first.y + halfHeight;
        if (center.y > centroidY) {
            translate(tick.getHalfLength(), center.y - centroidY, points);
        }
    }


    /**
     * Moves both ends by the same amount so the midpoint lands on the view centre. For a 400x300
     * view, (0,0)-(100,50) becomes (150,125)-(250,175).
     */
    private void centerSegment(PointF a, PointF b) {
        double dx = (viewWidth / 2.0f) - (a.x + b.x) / 2.0f;
        double dy = (viewHeight / 2.0f) - (a.y + b.y) / 2.0f;

        if (Math.abs(dx) > 0) {
            a.x += dx;
            b.x += dx;
        }

        if (Math.abs(dy) > 0) {
            a.y += dy;
            b.y += dy;
        }

    }

    /**
     * Once showingError is set, onDraw draws only this text and skips drawFallback.
     */
    private void showErrorMessage() {
        showingError = true;
        errorMessage = TextShape.createText(Messages.getMessage("Brak dost\u0119pnego podgl\u0105du"), center);
        addShapes(errorMessage);
    }

    /**
     * Picks the smaller per-axis scale so the content fits both ways. For a 400x300 view, ratio
     * 0.65 and a 10x5 box: the targets are 260x195, the scales are 26 and 39, so the result is X
     * with 26 and 140 left over. A box of zero height gives an infinite Y scale, so X is chosen.
     */
    private Tick computeScale(Pair<PointF, PointF> box, float ratio) {
        float targetW = viewWidth * ratio;
        float targetH = viewHeight * ratio;

        float contentW = box.second.x - box.first.x;
        float contentH = box.second.y - box.first.y;

        float scaleX = targetW / contentW;
        float scaleY = targetH / contentH;

        if (scaleX < scaleY) {
            return new Tick(scaleX, Axis.X, viewWidth - targetW);
        }
        return new Tick(scaleY, Axis.Y, viewHeight - targetH);
    }

    /**
     * Returns the min corner first and the max corner second. With no points it returns (MAX,MAX)
     * and (-MAX,-MAX).
     */
    private Pair<PointF, PointF> boundingBox(PointF... points) {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (PointF point : points) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }

        PointF topLeft = new PointF(minX, minY);
        PointF bottomRight = new PointF(maxX, maxY);
        return new Pair<>(topLeft, bottomRight);
    }

    /**
     * Hit-tests a tiny square, one scaled unit on a side, at the touch point. Only shapes whose
     * isLocked and isEditable both return true are tested. If no shape is hittable, the topmost by
     * layer is returned. For layers [5,3,1] where only layer 3 is hittable, the layer-1 shape is
     * returned.
     */
    private Shape findShapeAt(int x, int y) {
        float size = 1.0f * ChartPaints.scale(1);
        RectF area = new RectF(x, y, x + size, y + size);
        Path path = new Path();
        path.addRect(area, Path.Direction.CW);
        path.close();
        List<Shape> matches = new ArrayList<>();

        if (shapes.size() == 0) return null;
        for (Shape shape : shapes.getItems()) {
            if (!shape.isLocked() || !shape.isEditable()) continue;
            if (shape.intersects(path)) {
                matches.add(shape);
            }
        }

        if (matches.size() == 0) return null;
        if (matches.size() == 1) return matches.get(0);

        Collections.sort(matches, (a, b) -> compareByValue(a, b));

        // With several hits, return the one after the first hittable match (wrapping to the first)
        for (int i = 0; i < matches.size(); i++) {
            if (!matches.get(i).isHittable()) continue;

            if (i < matches.size() - 1) {
                return matches.get(i + 1);
            } else {
                return matches.get(0);
            }
        }

        return matches.get(0);
    }

    /**
     * Default hit rule: the shape counts only while its id equals the focused variableType.
     */
    private boolean matchesVariableType(Shape shape) {
        return variableType == shape.getId();
    }

    /**
     * Default move rule, with the same test as the hit rule.
     */
    private boolean matchesVariableTypeAlt(Shape shape) {
        return variableType == shape.getId();
    }

    /**
     * Hides a shape only when showSolution is on, its id is not -1, and the task is null or has no
     * value for that id.
     */
    private boolean isVisibleForTask(Shape shape) {
        boolean shouldShow = true;

        if (showSolution && shape.getId() != -1) {
            if (task != null && task.hasValue(shape.getId())) {
                shouldShow = true;
            } else {
                shouldShow = false;
            }
        }
        return shouldShow;
    }



    /**
     * Changes the points in place and needs center to be set. The scale is taken from the box
     * before the shift, which does not change its size. Tracing 0.65 in a 400x300 view:
     * (0,0),(10,5) flip to (0,0),(10,-5), shift to (0,5),(10,0), then scale by 26 to
     * (0,130),(260,0) before alignment.
     */
    protected void normalizePoints(float ratio, PointF... points) {
        flipY(points);
        Pair<PointF, PointF> box = boundingBox(points);
        Tick tick = computeScale(box, ratio);
        translate(box.first.x * -1.0f, box.first.y * -1.0f, points);
        scalePoints(tick.getPosition(), points);
        alignPoints(tick, points);
    }

    protected void normalizePointsDefault(PointF... points) {
        normalizePoints(0.65f, points);
    }

    /**
     * Expects task to be non-null; returns defaultValue only when the task has no value for id.
     */
    protected double getTaskValue(int id, double defaultValue) {
        if (task.hasValue(id)) {
            return task.getCellValue(id).getValue();
        } else {
            return defaultValue;
        }
    }


    protected void shiftEndpoints(PointF center1, PointF center2, PointF source1, PointF source2, Line line1, Line line2) {
        shiftEndpointsBy(center1, center2, source1, source2, line1, line2, 16);
    }

    /**
     * Pushes the center pair one way and the source pair the opposite way so two lines are drawn
     * apart. When abs(slope) is at least 0.8 the shift is horizontal by scale(viewWidth /
     * spacing), using integer division (width 480 with spacing 16 gives scale(30)). Otherwise the
     * shift is vertical by scale(viewHeight / 14), or /8 when the slope is exactly 0. behindA
     * compares intercepts and is reversed for a negative slope.
     */
    protected void shiftEndpointsBy(PointF center1, PointF center2, PointF source1, PointF source2, Line line1, Line line2, int spacing) {
        boolean sloppy = line1.getSlope() < 0;
        boolean behindA = line2.getIntercept() < line1.getIntercept();
        if (sloppy) {
            behindA = line2.getIntercept() > line1.getIntercept();
        }
        boolean overlapMidA = Math.abs(line1.getSlope()) < 0.8f;
        boolean degenerate = line1.getSlope() == 0.0f;
        int ndx = ChartPaints.scale(viewWidth / spacing);
        int hsidy = ChartPaints.scale(viewHeight / (!degenerate ? 14 : 8));

        // Steep lines are separated horizontally, flat ones vertically
        if (!overlapMidA) {
            ndx = behindA ? -1 * ndx : ndx;
            center1.set(center1.x + ndx, center1.y);
            center2.set(center2.x + ndx, center2.y);
            source1.set(source1.x - ndx, source1.y);
            source2.set(source2.x - ndx, source2.y);
            return;
        }

        if (!sloppy) {
            center1.set(center1.x, center1.y + (behindA ? -hsidy : hsidy));
            center2.set(center2.x, center2.y + (behindA ? -hsidy : hsidy));
            source1.set(source1.x, source1.y + (behindA ? hsidy : -hsidy));
            source2.set(source2.x, source2.y + (behindA ? hsidy : -hsidy));
        } else {
            center1.set(center1.x, center1.y + (behindA ? hsidy : -hsidy));
            center2.set(center2.x, center2.y + (behindA ? hsidy : -hsidy));
            source1.set(source1.x, source1.y + (behindA ? -hsidy : hsidy));
            source2.set(source2.x, source2.y + (behindA ? -hsidy : hsidy));

        }
    }

    /**
     * Runs from onSizeChanged after bounds and center are set; an exception here or in initTask
     * switches the view to the error message.
     */
    protected abstract void initShapes();

    protected abstract void initTask();

    /**
     * Draws the figure on every onDraw unless the error message is showing.
     */
    protected abstract void drawFallback();

    /**
     * A null array is ignored. Only rules a shape does not already have are filled in, so a
     * subclass can set its own before adding. The lambdas read the view's fields each time they
     * run, not when they are added.
     */
    protected void addShapes(Shape... shapes) {
        if (shapes == null)
            return;

        for (final Shape shape : shapes) {
            this.shapes.add(shape);

            if (shape.getHitRule() == null) {
                shape.setHitRule(() -> matchesVariableType(shape));
            }

            if (shape.getMoveRule() == null) {
                shape.setMoveRule(() -> matchesVariableTypeAlt(shape));
            }

            if (shape.getDrawRule() == null) {
                shape.setDrawRule(() -> isVisibleForTask(shape));
            }

            if (shape.getLockRule() == null) {
                // By default a shape counts as locked whenever it is drawable.
                shape.setLockRule(() -> {
                    return shape.isDrawable();
                });
            }
        }
    }

    protected void clearShapes() {
        shapes.clear();
    }

    /**
     * Returns the foot of the perpendicular from pointOnLine to the line through start and end.
     * Horizontal and vertical lines are handled first so no slope divides by zero. Example: the
     * line (0,0)-(10,10) and point (0,10) give m1=1, m2=-1, b1=0, b2=10, so the foot is (5,5).
     */
    protected PointF perpendicularIntersection(PointF start, PointF end, PointF pointOnLine) {
        if (start.y == end.y) {
            return new PointF(pointOnLine.x, start.y);
        }
        if (start.x == end.x) {
            return new PointF(start.x, pointOnLine.y);
        }

        float m1 = (start.y - end.y) / (start.x - end.x);
        float m2 = (m1 != 0) ? -1.0f / m1 : 0;

        float b1 = start.y - m1 * start.x;
        float b2 = pointOnLine.y - m2 * pointOnLine.x;

        float ix = (b2 - b1) / (m1 - m2);
        float iy = m1 * ix + b1;
        return new PointF(ix, iy);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        painter.setCanvas(canvas);
        if (showingError) {
            renderer.draw(errorMessage);
        } else
            drawFallback();

    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = getWidth();
        viewHeight = getHeight();
        minSide = Math.min(viewWidth, viewHeight);
        offset = margin;
        handleSize = (int) (25 * density);
        handleGap = (int) (20 * density);
        // A square of side minSide, centred and inset by margin. For 400x300 with margin 8 it is
        // (58,8,342,292), so center is (200,150).
        bounds.set((viewWidth - minSide) / 2 + offset, (viewHeight - minSide) / 2 + offset, (viewWidth - minSide) / 2 + minSide - offset, (viewHeight - minSide) / 2 + minSide - offset);
        center = new PointF((bounds.left + bounds.right) / 2.0f, (bounds.top + bounds.bottom) / 2.0f);
        clearShapes();

        try {
            initShapes();
            initTask();
        } catch (Exception e) {
            showErrorMessage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view gets the whole gesture. Only ACTION_UP selects
        // a shape.
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        if (action == MotionEvent.ACTION_UP) {
            Shape target = findShapeAt(touchX, touchY);
            if (target != null) {
                notifyVariableTypeChanged(target.getId());
            }
        }
        return true;
    }


    /**
     * Evaluates the line through referencePoint with the slope of start-end at x = scale(10) and
     * width - scale(10). If the y there is off-screen, y is clamped to scale(10) or height -
     * scale(10) and x is solved back from x = (y - ry + m*rx) / m.
     */
    protected Pair<PointF, PointF> clipSegmentToView(PointF start, PointF end, PointF referencePoint) {
        float minX = ChartPaints.scale(10);
        float maxX = getWidth() - ChartPaints.scale(10);
        float newMinX = minX;
        float newMaxX = maxX;
        float yAtMinX = referencePoint.y + ((end.y - start.y) / (end.x - start.x)) * (newMinX - referencePoint.x);

        if (yAtMinX < 0 || yAtMinX > getHeight()) {
            yAtMinX = yAtMinX < 0 ? ChartPaints.scale(10) : yAtMinX > getHeight() ? getHeight() - ChartPaints.scale(10) : yAtMinX;
            newMinX = (yAtMinX - referencePoint.y + ((end.y - start.y) / (end.x - start.x)) * referencePoint.x) / ((end.y - start.y) / (end.x - start.x));
        }

        float yAtMaxX = referencePoint.y + ((end.y - start.y) / (end.x - start.x)) * (newMaxX - referencePoint.x);

        if (yAtMaxX < 0 || yAtMaxX > getHeight()) {
            yAtMaxX = yAtMaxX < 0 ? ChartPaints.scale(10) : yAtMaxX > getHeight() ? getHeight() - ChartPaints.scale(10) : yAtMaxX;
            newMaxX = (yAtMaxX - referencePoint.y + ((end.y - start.y) / (end.x - start.x)) * referencePoint.x) / ((end.y - start.y) / (end.x - start.x));
        }

        PointF newStart = new PointF(newMinX, yAtMinX);
        PointF newEnd = new PointF(newMaxX, yAtMaxX);
        return new Pair<>(newStart, newEnd);
    }


    protected Pair<PointF, PointF> clipSegment(PointF start, PointF end) {
        float minX = ChartPaints.scale(10);
        float maxX = getWidth() - ChartPaints.scale(10);
        return clipSegmentX(start, end, minX, maxX);
    }


    /**
     * Uses start as the point on the line. Tracing start (0,0), end (100,100), left 10, right 390,
     * height 300 and a 10-unit margin: the left end is (10,10), and y=390 at the right is
     * off-screen, so it becomes (290,290).
     */
    protected Pair<PointF, PointF> clipSegmentX(PointF start, PointF end, float left, float right) {
        // A vertical segment has no slope, so the full-height line at start.x is returned.
        if (end.x - start.x == 0) {
            Path path = new Path();
            path.moveTo(start.x, 0);
            path.lineTo(start.x, viewHeight);
            return new Pair<>(new PointF(start.x, 0), new PointF(start.x, viewHeight));
        }
        float newMinX = left;
        float yAtMinX = start.y + ((end.y - start.y) / (end.x - start.x)) * (newMinX - start.x);
        float newMaxX = right;

        if (yAtMinX < 0 || yAtMinX > getHeight()) {
            yAtMinX = yAtMinX < 0 ? ChartPaints.scale(10) : yAtMinX > getHeight() ? getHeight() - ChartPaints.scale(10) : yAtMinX;
            newMinX = ((yAtMinX - start.y) + ((end.y - start.y) / (end.x - start.x)) * start.x) / ((end.y - start.y) / (end.x - start.x));
        }

        float yAtMaxX = start.y + ((end.y - start.y) / (end.x - start.x)) * (newMaxX - start.x);

        if (yAtMaxX < 0 || yAtMaxX > getHeight()) {
            yAtMaxX = yAtMaxX < 0 ? ChartPaints.scale(10) : yAtMaxX > getHeight() ? getHeight() - ChartPaints.scale(10) : yAtMaxX;
            newMaxX = ((yAtMaxX - start.y) + ((end.y - start.y) / (end.x - start.x)) * start.x) / ((end.y - start.y) / (end.x - start.x));
        }

        PointF newStart = new PointF(newMinX, yAtMinX);
        PointF newEnd = new PointF(newMaxX, yAtMaxX);
        return new Pair<>(newStart, newEnd);
    }


    // Clips the line through referencePoint perpendicular to start-end
    protected Pair<PointF, PointF> clipSegmentY(PointF start, PointF end, PointF referencePoint) {
        float minY = ChartPaints.scale(10);
        float maxY = getWidth() - ChartPaints.scale(10);

        // A horizontal start-end has a vertical perpendicular, returned as the full-height line
        // through referencePoint.
        if (end.y - start.y == 0) {
            Path path = new Path();
            path.moveTo(referencePoint.x, 0);
            path.lineTo(referencePoint.x, viewHeight);
            return new Pair<>(new PointF(referencePoint.x, 0), new PointF(referencePoint.x, viewHeight));
        }

        float newMinY = minY;
        float xAtMinY = referencePoint.y - ((end.x - start.x) / (end.y - start.y)) * (newMinY - referencePoint.x);

        if (xAtMinY < 0 || xAtMinY > getHeight()) {
            xAtMinY = xAtMinY < 0 ? ChartPaints.scale(10) : xAtMinY > getHeight() ? getHeight() - ChartPaints.scale(10) : xAtMinY;
            newMinY = (((end.x - start.x) / (end.y - start.y)) * referencePoint.x + referencePoint.y - xAtMinY) / ((end.x - start.x) / (end.y - start.y));
        }

        float newMaxY = maxY;
        float xAtMaxY = referencePoint.y - ((end.x - start.x) / (end.y - start.y)) * (newMaxY - referencePoint.x);

        if (xAtMaxY < 0 || xAtMaxY > getHeight()) {
            xAtMaxY = xAtMaxY < 0 ? ChartPaints.scale(10) : xAtMaxY > getHeight() ? getHeight() - ChartPaints.scale(10) : xAtMaxY;
            newMaxY = (((end.x - start.x) / (end.y - start.y)) * referencePoint.x + referencePoint.y - xAtMaxY) / ((end.x - start.x) / (end.y - start.y));
        }

        PointF newStart = new PointF(newMinY, xAtMinY);
        PointF newEnd = new PointF(newMaxY, xAtMaxY);
        return new Pair<>(newStart, newEnd);
    }


    @Override
    public final void setFocusVariableType(int type) {
        this.variableType = type;
        // Redraws because the default hit and move rules read variableType.
        invalidate();
    }

    public final void setOnBaseShapeViewClick(ShapeClickListener listener) {

    }

    @Override
    public void setPresentationVariableTypeChangeListener(
            VariableTypeListener listener) {
        this.variableTypeListener = listener;
    }

    @Override
    public final void setShowType(int type) {

    }

    @Override
    public void setTask(CalcSheetBase task) {
        this.task = task;
        // hasTask always mirrors whether the task passed in was non-null.
        hasTask = task != null;
    }

    @Override
    public void setShowSolution(boolean showSolution) {
        // Does not redraw; isVisibleForTask reads the flag at the next draw.
        this.showSolution = showSolution;
    }


    /**
     * Equal endpoints return center for both ends, which keeps computeScaleFactor from dividing by
     * zero. Because centerSegment runs last, the result is the scaled segment with its midpoint at
     * the view centre. For a 400x300 view, (0,0)-(4,3) scales by 50 and ends as
     * (100,75)-(300,225).
     */
    protected Pair<PointF, PointF> scaleSegmentCoords(double x1, double y1, double x2, double y2) {
        if (x1 == x2 && y2 == y1) {
            return new Pair<>(center, center);
        }

        double factor = computeScaleFactor(x1, y1, x2, y2);

        double targetWidth = 2.0 * fillRatio * (viewWidth / 2.0);
        double targetHeight = 2.0 * fillRatio * (viewHeight / 2.0);
        double offsetX = viewWidth * ((1.0 - fillRatio) / 2.0);
        double offsetY = viewHeight * ((1.0 - fillRatio) / 2.0);

        double minX = Math.min(x1, x2);
        double maxX = Math.max(x1, x2);
        double minY = Math.min(y1, y2);
        double maxY = Math.max(y1, y2);

        if (minX * factor < offsetX) {
            offsetX -= minX * factor;
        } else if (Math.abs(maxX) * factor > targetWidth) {
            offsetX += targetWidth - maxX * factor;
        }

        if (minY * factor < offsetY) {
            offsetY -= minY * factor;
        } else if (Math.abs(maxY) * factor > targetHeight) {
            offsetY += targetHeight - maxY * factor;
        }

        PointF start = new PointF((float) (x1 * factor + offsetX), (float) (y1 * factor + offsetY));
        PointF end = new PointF((float) (x2 * factor + offsetX), (float) (y2 * factor + offsetY));
        centerSegment(start, end);
        return new Pair<>(start, end);
    }

    protected Pair<PointF, PointF> scaleSegment(PointF p1, PointF p2) {
        return scaleSegmentCoords(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Fits the segment's width into fillRatio of the view width and its height into fillRatio of
     * the height, taking the smaller factor. For a horizontal segment, scaleY is infinite, so the
     * width sets the factor.
     */
    protected double computeScaleFactor(double x1, double y1, double x2, double y2) {
        double maxWidth = 2.0 * fillRatio * (viewWidth / 2.0);
        double maxHeight = 2.0 * fillRatio * (viewHeight / 2.0);

        double dx = Math.abs(x1 - x2);
        double dy = Math.abs(y1 - y2);

        double scaleX = maxWidth / dx;
        double scaleY = maxHeight / dy;

        double factor = Math.min(scaleX, scaleY);

        if (factor * dy > maxHeight) {
            factor *= (scaleY * factor);
        }

        return factor;
    }


}
