/*
 * Lays out a segment AB, the line k through it, its midpoint S and a bisector line through S. When
 * the task marks A or B as constant, it adds a second segment that shares the other endpoint and
 * has its own midpoint and bisector. initShapes picks the endpoints from whichever A, B and line
 * coefficients the task has, falling back to points around the view centre, and records reflectAtA
 * or reflectAtB. initTask and drawFallback both check those flags, so the extra shapes are built,
 * added and drawn only for the case that was set. Display rules are lambdas over variableType and
 * the point flags.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;
import geometry2.ElementType;
import geometry3.BaseShapeView;
import math.PointMath;
import shapes.LineShape;
import shapes.PointShape;
import shapes.SegmentShape;

public final class SegmentTool extends BaseShapeView {

    // ==================== ĐIỂM & LINE ====================
    private PointF startPoint;        // A
    private PointF endPoint;          // B
    private PointF midpoint;          // S
    /**
     * Set only in the constant-A case, from the second scaled point; A and this copy share
     * endpoint B at the view centre.
     */
    private PointF reflectedStart;    // A' khi A cố định
    /**
     * Set only in the constant-B case; B and this point share endpoint A at the view centre.
     */
    private PointF reflectedEnd;      // A' khi B cố định
    /**
     * Midpoint of the second segment, set only when reflectAtA or reflectAtB is true.
     */
    private PointF reflectedMidpoint; // S' (nếu có)

    private Pair lineEndpoints;
    private Pair bisectorPoints;
    private Pair reflectedBisectorPoints;

    // ==================== SHAPE ====================
    private PointShape pointLabelA;
    private PointShape reflectedPointA;
    private PointShape pointLabelB;
    private PointShape pointAOnLine;
    private PointShape midpointLabel;
    private PointShape reflectedMidpointLabel;

    private SegmentShape lengthLabel;
    private SegmentShape reflectedLengthLabel;

    private LineShape lineAB;
    private LineShape bisectorLine;
    private LineShape reflectedBisectorLine;

    // ==================== CỜ HIỂN THỊ ====================
    private boolean reflectAtA = false;
    /**
     * At most one of reflectAtA and reflectAtB becomes true, because initShapes sets them in
     * exclusive branches.
     */
    private boolean reflectAtB = false;
    private boolean allowDragA = true;
    private boolean allowDragB = true;
    private boolean hasPointA = true;
    private boolean hasPointB = true;
    private boolean hasLine = false;
    /**
     * Set whenever the endpoints come from the centre-based layout, which includes the cases where
     * only A or only B is known and there is no line.
     */
    private boolean usesDefaultPoints = false;

    public SegmentTool(Context context) {
        super(context);
    }

    // ====================== HÀM TRỢ GIÚP =========================

    private static boolean isFixedFirst() { return false; }
    /**
     * These three back the visibility rules of the length labels and each returns false.
     */
    private static boolean isFixedSecond() { return false; }
    private static boolean isFixedThird() { return false; }

    /**
     * isLengthType, isLengthOrLineType and isLengthOrLineFlag all test for LengthAB or LineAB, and
     * the three midpoint predicates all test for Midpoint or BisectorAB, so a shape gets the same
     * answer whichever name it uses.
     */
    private boolean isLengthType() {
        return variableType == ElementType.LengthAB.ordinal() || variableType == ElementType.LineAB.ordinal();
    }
    private boolean isMidpointType() {
        return variableType == ElementType.Midpoint.ordinal() || variableType == ElementType.BisectorAB.ordinal();
    }
    private boolean isLengthOrLineType() {
        return variableType == ElementType.LengthAB.ordinal() || variableType == ElementType.LineAB.ordinal();
    }
    private boolean isMidpointOrBisectorType() {
        return variableType == ElementType.Midpoint.ordinal() || variableType == ElementType.BisectorAB.ordinal();
    }
    private boolean isMidpointOrBisectorFlag() {
        return variableType == ElementType.Midpoint.ordinal() || variableType == ElementType.BisectorAB.ordinal();
    }
    private boolean isLengthOrLineFlag() {
        return variableType == ElementType.LengthAB.ordinal() || variableType == ElementType.LineAB.ordinal();
    }
    /**
     * The draw rules for A and B read these fields, which initShapes changes only when a task
     * exists; without a task both stay true.
     */
    private boolean hasPointAValue() { return hasPointA; }
    private boolean hasPointBValue() { return hasPointB; }

    // ======================= KHỞI TẠO ============================

    @Override
    protected void initShapes() {
        // 1. Khởi tạo A, B
        if (task != null) {
            // A point counts as present only when both its X and Y coefficients exist. With a null
            // task this whole block is skipped and the default endpoints further down are used.
            hasPointA = task.getCoefficientAt(ElementType.PointAX.ordinal()) != null
                    && task.getCoefficientAt(ElementType.PointAY.ordinal()) != null;
            hasPointB = task.getCoefficientAt(ElementType.PointBX.ordinal()) != null
                    && task.getCoefficientAt(ElementType.PointBY.ordinal()) != null;
            hasLine = task.getCoefficientAt(ElementType.LineAB.ordinal()) != null;

        // 2. Lấy tọa độ từ task
            allowDragA = task.hasValue(ElementType.PointA.ordinal());
            allowDragB = task.hasValue(ElementType.PointB.ordinal());

            double ax, ay, bx, by;

            // The branches are tried in this order: both points, A alone, B alone, only the line,
            // then nothing. The last branch, and the A-only or B-only branches without a line, use
            // the centre layout.
            if (hasPointA && hasPointB) {
                ax = task.getCoefficientAt(ElementType.PointAX.ordinal()).getValue();
                ay = task.getCoefficientAt(ElementType.PointAY.ordinal()).getValue();
                bx = task.getCoefficientAt(ElementType.PointBX.ordinal()).getValue();
                by = task.getCoefficientAt(ElementType.PointBY.ordinal()).getValue();
            } else if (hasPointA) {
                // Chỉ có A
                ax = task.getCoefficientAt(ElementType.PointAX.ordinal()).getValue();
                ay = task.getCoefficientAt(ElementType.PointAY.ordinal()).getValue();
                // With a line, B gets x = 1 and the second value of the pair that task.getPair
                // returns for the line with argument 1.0. If that value is null, B is placed one
                // unit below A in y, so A = (2, 5) gives B = (2, 4).
                if (hasLine) {
                    Pair<Double, Double> linePair = task.getPair(ElementType.LineAB.ordinal(), 1.0);
                    if (linePair.second != null) {
                        bx = 1;
                        by = linePair.second.floatValue();
                    } else {
                        bx = ax;
                        by = ay - 1;
                    }
                } else {
                    // Without a line, the known A is dropped and both points come from the layout
                    // around the view centre.
                    ax = center.x - minSide / 3f;
                    ay = center.y - ChartPaints.scale(10);
                    bx = center.x + minSide / 3f;
                    by = center.y + ChartPaints.scale(10);
                    usesDefaultPoints = true;
                }
            } else if (hasPointB) {
                // Chỉ có B
                bx = task.getCoefficientAt(ElementType.PointBX.ordinal()).getValue();
                by = task.getCoefficientAt(ElementType.PointBY.ordinal()).getValue();
                if (hasLine) {
                    Pair<Double, Double> linePair = task.getPair(ElementType.LineAB.ordinal(), 1.0);
                    if (linePair.second != null) {
                        ay = linePair.second.floatValue();
                        ax = 1;
                    } else {
                        ax = bx;
                        ay = by - 1;
                    }
                } else {
                    ax = center.x - minSide / 3f;
                    ay = center.y - ChartPaints.scale(10);
                    bx = center.x + minSide / 3f;
                    by = center.y + ChartPaints.scale(10);
                    usesDefaultPoints = true;
                }
            } else if (hasLine) {
                // Không có A, B, chỉ có đường d - sử dụng để lấy x và y
                ax = 1;
                // With only the line, the points use x = 1 and x = 2 and take their y from the
                // pairs for 1.0 and 2.0. If the first pair has no second value, they become (1, 4)
                // and (1, 3).
                bx = 2;
                Pair<Double, Double> linePair = task.getPair(ElementType.LineAB.ordinal(), 1.0);
                if (linePair.second != null) {
                    ay = linePair.second.floatValue();
                    Pair<Double, Double> linePair2 = task.getPair(ElementType.LineAB.ordinal(), 2.0);
                    by = linePair2.second.floatValue();
                } else {
                    ay = 4f;
                    by = 3f;
                    bx = 1;
                }
            } else {
                // Không có A, B, d → điểm mặc định quanh tâm
                ax = center.x - minSide / 3f;
                ay = center.y - ChartPaints.scale(10);
                bx = center.x + minSide / 3f;
                by = center.y + ChartPaints.scale(10);
                usesDefaultPoints = true;
            }
            // The y values are negated before scaling in every branch, including the centre-based
            // defaults.
            Pair<PointF, PointF> scaled = scaleSegmentCoords(ax, -ay, bx, -by);

            // A cố định: B đặt ở tâm
            if (task.isConstantCell(ElementType.PointA.ordinal())) {
                // When A is constant, the first scaled point is A, the second becomes its copy A',
                // and B is fixed at the view centre, so both segments share B. The constant-B
                // branch mirrors this, with A at the centre.
                reflectAtA = true;
                startPoint = scaled.first;
                reflectedStart = scaled.second;
                endPoint = center;
            } else if (task.isConstantCell(ElementType.PointB.ordinal())) {
                // B cố định: A đặt ở tâm
                reflectAtB = true;
                startPoint = center;
                endPoint = scaled.first;
                reflectedEnd = scaled.second;
            } else {
                startPoint = scaled.first;
                endPoint = scaled.second;
            }
        } else {
            // Without a task, A sits minSide/3 left of the centre and scale(10) lower, and B the
            // same distance right and higher. For minSide 300 and s = scale(10) that gives A = (cx
            // - 100, cy + s) and B = (cx + 100, cy - s).
            startPoint = new PointF(center.x - minSide / 3f, center.y + ChartPaints.scale(10));
            endPoint = new PointF(center.x + minSide / 3f, center.y - ChartPaints.scale(10));
        }

        // Each segment gets its own midpoint, and its bisector ends come from clipSegmentY. With B
        // = (200, 200), A = (100, 100) and A' = (300, 120), S = (150, 150) and S' = (250, 160).
        // Afterwards line AB is clipped with clipSegment whichever branch ran.
        if (reflectAtA || reflectAtB) {
            if (reflectAtA) {
                midpoint = PointMath.midpoint(startPoint, endPoint);
                reflectedMidpoint = PointMath.midpoint(reflectedStart, endPoint);
                bisectorPoints = clipSegmentY(startPoint, endPoint, midpoint);
                reflectedBisectorPoints = clipSegmentY(reflectedStart, endPoint, reflectedMidpoint);
            }
            if (reflectAtB) {
                midpoint = PointMath.midpoint(startPoint, endPoint);
                reflectedMidpoint = PointMath.midpoint(startPoint, reflectedEnd);
                bisectorPoints = clipSegmentY(startPoint, endPoint, midpoint);
                reflectedBisectorPoints = clipSegmentY(startPoint, reflectedEnd, reflectedMidpoint);
            }
        } else {
            midpoint = PointMath.midpoint(startPoint, endPoint);
            bisectorPoints = clipSegmentY(startPoint, endPoint, midpoint);
        }

        // 3. Clip đường
        lineEndpoints = clipSegment(startPoint, endPoint);
    }

    /**
     * Builds shapes from the fields set in initShapes, so it must run after it. The shared fields
     * reflectedMidpointLabel, reflectedBisectorLine and reflectedLengthLabel hold the shapes of
     * whichever flag branch ran.
     */
    @Override
    protected void initTask() {
        lengthLabel = SegmentShape.createSegment(ElementType.LengthAB.ordinal(), "AB", startPoint, endPoint);
        lengthLabel.setVisibilityRule(() -> isFixedFirst());
        lengthLabel.setMoveRule(() -> isLengthOrLineType());
        pointLabelA = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", startPoint, endPoint);
        pointLabelA.setDrawRule(() -> hasPointAValue());
        if (reflectAtA) {
            // The copy of A reuses the PointA element id and the label A, with B passed as its
            // second point.
            reflectedPointA = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", reflectedStart, endPoint);
            reflectedMidpointLabel = PointShape.createPointWithAnchor(ElementType.Midpoint.ordinal(), "S", reflectedMidpoint, startPoint);
            reflectedMidpointLabel.setDrawRule(() -> isMidpointOrBisectorFlag());
            reflectedBisectorLine = LineShape.createLine(ElementType.BisectorAB.ordinal(), "k'", "S", reflectedBisectorPoints);
            reflectedLengthLabel = SegmentShape.createSegment(ElementType.LengthAB.ordinal(), "AB", reflectedStart, endPoint);
            reflectedLengthLabel.setVisibilityRule(() -> isFixedSecond());
            reflectedLengthLabel.setMoveRule(() -> isLengthOrLineFlag());
            addShapes(reflectedPointA);
            addShapes(reflectedMidpointLabel);
            addShapes(reflectedBisectorLine);
            addShapes(reflectedLengthLabel);
        }
        if (reflectAtB) {
            // In the constant-B case the extra point is reflectedEnd, still labelled A and tied to
            // the PointA element; its length segment runs from reflectedEnd to startPoint.
            pointAOnLine = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", reflectedEnd, endPoint);
            reflectedMidpointLabel = PointShape.createPointWithAnchor(ElementType.Midpoint.ordinal(), "S", reflectedMidpoint, startPoint);
            reflectedMidpointLabel.setDrawRule(() -> isMidpointType());
            reflectedBisectorLine = LineShape.createLine(ElementType.BisectorAB.ordinal(), "k'", "S", reflectedBisectorPoints);
            reflectedLengthLabel = SegmentShape.createSegment(ElementType.LengthAB.ordinal(), "AB", reflectedEnd, startPoint);
            reflectedLengthLabel.setVisibilityRule(() -> isFixedThird());
            reflectedLengthLabel.setMoveRule(() -> isLengthType());
            addShapes(pointAOnLine);
            addShapes(reflectedMidpointLabel);
            addShapes(reflectedBisectorLine);
            addShapes(reflectedLengthLabel);
        }
        pointLabelB = PointShape.createPointWithAnchor(ElementType.PointB.ordinal(), "B", endPoint, startPoint);
        pointLabelB.setDrawRule(() -> hasPointBValue());
        midpointLabel = PointShape.createPointWithAnchor(ElementType.Midpoint.ordinal(), "S", midpoint, startPoint);
        midpointLabel.setDrawRule(() -> isMidpointOrBisectorType());
        lineAB = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "AB", lineEndpoints);
        bisectorLine = LineShape.createLine(ElementType.BisectorAB.ordinal(), "k'", "S", bisectorPoints);

        addShapes(lengthLabel);
        addShapes(pointLabelA);
        addShapes(pointLabelB);
        addShapes(midpointLabel);
        addShapes(lineAB);
        addShapes(bisectorLine);
    }

    // ======================= WRITE FALLBACK ============================

    @Override
    protected void drawFallback() {
        // Lines are drawn first and point labels last. The reflected shapes are drawn only under
        // the flag that created them, so their fields are never read while still null.
        renderer.draw(lineAB);
        renderer.draw(bisectorLine);
        renderer.draw(lengthLabel);
        if (reflectAtA) {
            renderer.draw(reflectedLengthLabel);
            renderer.draw(reflectedBisectorLine);
            renderer.draw(reflectedPointA);
            renderer.draw(reflectedMidpointLabel);
        }
        if (reflectAtB) {
            renderer.draw(reflectedLengthLabel);
            renderer.draw(reflectedBisectorLine);
            renderer.draw(pointAOnLine);
            renderer.draw(reflectedMidpointLabel);
        }
        renderer.draw(pointLabelA);
        renderer.draw(pointLabelB);
        renderer.draw(midpointLabel);
    }
}
