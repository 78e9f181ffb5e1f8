/*
 * Builds the starting layout of a construction scene for a point-to-line distance task, then turns
 * that layout into shapes. initShapes checks which task cells exist (A, B, Z and line AB) and
 * picks one initFrom* path, which maps task coordinates to screen points through the inherited
 * scaling helpers. It then derives the midpoint and the clipped coordinate pairs for AB and the
 * bisector, and also for the perpendicular and parallel through Z when helpers are on. initTask
 * wraps those fields in point, segment and line shapes and attaches visibility, draw and edit
 * rules, which read the layout flags together with variableType. drawFallback paints the lines
 * before the points.
 */
package app.geometry3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.formula.ChartPaints;

import geometry2.ElementType;

import geometry3.BaseShapeView;
import geometry3.Line;

import math.PointMath;

import shapes.LineShape;
import shapes.PointSize;
import shapes.PointShape;
import shapes.SegmentShape;

/**
 * Construction scene for line-distance tasks built from points, lines and
 * related geometric references.
 *
 * The view derives an initial scene layout from whichever task values are available.
 */
public final class LineConstructionTool extends BaseShapeView {
    /**
     * Screen endpoints of AB after scaling; the midpoint, the AB-based coordinate pairs and the A
     * and B shapes are all built from these two.
     */
    private PointF lineStart;
    private PointF lineEnd;
    /**
     * Screen position of Z; paths that have no better spot assign center itself.
     */
    private PointF pointZPosition;
    /**
     * Mirror of pointZPosition across center, set only in the dependent-Z branches for
     * axis-aligned lines.
     */
    private PointF secondPointZPosition;
    private PointF midPoint;
    /**
     * Point on AB reached from Z by the perpendicular; initTask uses it as the far end of the
     * distance segment and as the VectorU point.
     */
    private PointF vectorPoint;
    /**
     * Clipped coordinate pairs for AB, its bisector, the perpendicular and the parallel, handed to
     * LineShape.createLine in initTask.
     */
    private Pair lineABCoords;
    private Pair bisectorCoords;
    private Pair perpendicularCoords;
    private Pair parallelCoords;
    private PointShape pointAObject;
    private PointShape pointBObject;
    private PointShape midpointObject;
    private PointShape pointZObject;
    private PointShape vectorUObject;
    private SegmentShape distanceZABObject;
    private LineShape lineABObject;
    private LineShape bisectorObject;
    private LineShape perpendicularObject;
    private LineShape parallelObject;
    /**
     * Taken from whether the task marks Z's cell as constant; when true, the axis-aligned branches
     * place two Z positions instead of choosing one side.
     */
    private boolean pointZDependent;
    private boolean showHelpers;
    private boolean isLineDefined;
    /**
     * Cleared by initFromAAndLine, initFromBAndLine, initFromLineOnly and initFromTwoPoints; the
     * other paths leave whatever value it already had.
     */
    private boolean isFreeBase;
    /**
     * Set only by initFromThreePoints, when Z lies exactly on AB and, for zBetweenPoints, strictly
     * inside A and B's x range; initTask reads both.
     */
    private boolean zOnLine;
    private boolean zBetweenPoints;
    /**
     * True when a task exists; only the free-base case of isDistanceVisible depends on it.
     */
    private boolean hasConstructionData;
    /**
     * showPrimary and showSecondary are the draw rules for points A and B.
     */
    private boolean showPrimary;
    private boolean showSecondary;

    public LineConstructionTool(Context context) {
        super(context);
        // Defaults before any layout; initShapes overwrites most of these, depending on which task
        // cells exist.
        showHelpers = true;
        isLineDefined = true;
        isFreeBase = true;
        zOnLine = false;
        zBetweenPoints = false;
        showPrimary = false;
        showSecondary = false;
    }

    /**
     * Lays out AB from point A and the line's y sampled at x = 1. When the sample is missing, the
     * second endpoint is (pax, pay - 1), one unit from A along y, which gives a vertical segment.
     * Otherwise it is (1, sampled y). Example: A = (3, 2) with a sample of 4 scales the segment
     * from (3, -2) to (1, -4). Z is parked at the origin.
     */
    private void initFromAAndLine() {
        isFreeBase = false;
        showHelpers = true;
        isLineDefined = false;
        showPrimary = true;
        double pax = task.getCellValue(ElementType.PointAX.ordinal()).getValue();
        double pay = task.getCellValue(ElementType.PointAY.ordinal()).getValue();
        Pair labVal = task.getPair(ElementType.LineAB.ordinal(), 1);
        float lv = (labVal.second == null) ? 1.0f : ((Double) labVal.second).floatValue();
        double bx = (labVal.second == null) ? pax : 1.0;
        double by = (labVal.second == null) ? pay - 1 : lv;
        // The y values are negated before scaling, as in every scaleSegmentCoords call here,
        // because Android screen y grows downward.
        Pair seg = scaleSegmentCoords(pax, -pay, bx, -by);
        lineStart = (PointF) seg.first;
        lineEnd = (PointF) seg.second;
        pointZPosition = new PointF(0, 0);
    }

    /**
     * Places A, B and Z. If AB has no y at x = 10, AB is drawn vertical through center, and Z goes
     * 30 scaled units to one side, chosen by comparing Z's x with the pair's first value.
     * Otherwise AB is scaled from A and B, and Z is placed by the horizontal, on-line or general
     * cases below.
     */
    private void initFromThreePoints() {
        pointZDependent = task.isConstantCell(ElementType.PointZ.ordinal());
        isLineDefined = true;
        showHelpers = true;
        showPrimary = true;
        showSecondary = true;
        // The pair's second holds the line's y at the x passed in, as the (x, second) points in
        // initFromParallel show; null means there is no y for that x.
        Pair labVal = task.getPair(ElementType.LineAB.ordinal(), 10);
        if (labVal.second == null) {
            lineStart = new PointF(center.x, center.y + 5);
            lineEnd = new PointF(center.x, center.y - 5);
            if (pointZDependent) {
                pointZPosition = new PointF(center.x - ChartPaints.scale(30), center.y);
                secondPointZPosition = new PointF(center.x + ChartPaints.scale(30), center.y);
            } else if (task.getCellValue(ElementType.PointZX.ordinal()).getValue() < (Double) labVal.first) {
                pointZPosition = new PointF(center.x - ChartPaints.scale(30), center.y);
            } else if (task.getCellValue(ElementType.PointZX.ordinal()).getValue() > (Double) labVal.first) {
                pointZPosition = new PointF(center.x + ChartPaints.scale(30), center.y);
            } else {
                // Z's x equals the compared value, so Z is drawn at center, which lies on the
                // vertical segment.
                pointZPosition = center;
            }
        } else {
            double pax = task.getCellValue(ElementType.PointAX.ordinal()).getValue();
            double pay = task.getCellValue(ElementType.PointAY.ordinal()).getValue();
            double pbx = task.getCellValue(ElementType.PointBX.ordinal()).getValue();
            double pby = task.getCellValue(ElementType.PointBY.ordinal()).getValue();
            // Kept in task coordinates, unscaled and not negated, for the on-line test and the
            // steepness check below.
            Line labLine = Line.fromPoints(new PointF((float) pax, (float) pay), new PointF((float) pbx, (float) pby));
            // scale the segment with a smaller fill ratio, then restore the default
            fillRatio = 0.25;
            Pair seg = scaleSegmentCoords(pax, -pay, pbx, -pby);
            // fillRatio is a field of the view, so without this reset it would stay 0.25 for
            // whatever reads it next.
            fillRatio = 0.5;
            lineStart = (PointF) seg.first;
            lineEnd = (PointF) seg.second;
            Line lvLine = Line.fromPoints(lineStart, lineEnd);
            // Slope of the scaled segment; 0 means AB is drawn horizontally. Z then goes 30 scaled
            // units above or below center, chosen by comparing Z's y with the line's y at x = 10.
            // A smaller task y puts Z at a larger screen y, lower on screen.
            if (lvLine.getSlope() == 0) {
                if (pointZDependent) {
                    pointZPosition = new PointF(center.x, center.y - ChartPaints.scale(30));
                    secondPointZPosition = new PointF(center.x, center.y + ChartPaints.scale(30));
                } else if (task.getCellValue(ElementType.PointZY.ordinal()).getValue() < (Double) labVal.second) {
                    pointZPosition = new PointF(center.x, center.y + ChartPaints.scale(30));
                } else if (task.getCellValue(ElementType.PointZY.ordinal()).getValue() > (Double) labVal.second) {
                    pointZPosition = new PointF(center.x, center.y - ChartPaints.scale(30));
                } else {
                    pointZPosition = center;
                }
            } else {
                float pzx = (float) task.getCellValue(ElementType.PointZX.ordinal()).getValue();
                float pzy = (float) task.getCellValue(ElementType.PointZY.ordinal()).getValue();
                float pbxMax = Math.max((float) pax, (float) pbx);
                float pbxMin = Math.min((float) pax, (float) pbx);
                float pbyMax = Math.max((float) pay, (float) pby);
                float pbyMin = Math.min((float) pay, (float) pby);
                float pointZLX = 0;
                float pointZLY = 0;
                // An exact float comparison decides whether Z is on AB; any near miss takes the
                // off-line branch instead.
                if (labLine.yForX(pzx) == pzy) {
                    zOnLine = true;
                    // On AB, Z's x is compared with the x range of A and B. Outside the range, Z
                    // is drawn past the matching screen endpoint, 20 scaled units left or 15
                    // right. On a bound, it sits at that endpoint. Otherwise it goes inside the
                    // segment. y always comes from the scaled line, so Z stays on it.
                    if (pzx < pbxMin) {
                        pointZLX = Math.min(lineStart.x, lineEnd.x) - ChartPaints.scale(20);
                        pointZLY = lvLine.yForX(pointZLX);
                        pointZPosition = new PointF(pointZLX, pointZLY);
                    } else if (pzx > pbxMax) {
                        pointZLX = Math.max(lineStart.x, lineEnd.x) + ChartPaints.scale(15);
                        pointZLY = lvLine.yForX(pointZLX);
                        pointZPosition = new PointF(pointZLX, pointZLY);
                    } else if (pzx == pbxMin) {
                        pointZLX = Math.min(lineStart.x, lineEnd.x);
                        pointZLY = lvLine.yForX(pointZLX);
                        pointZPosition = new PointF(pointZLX, pointZLY);
                    } else if (pzx == pbxMax) {
                        pointZLX = Math.max(lineStart.x, lineEnd.x);
                        pointZLY = lvLine.yForX(pointZLX);
                        pointZPosition = new PointF(pointZLX, pointZLY);
                    } else {
                        // Inside the range, Z is drawn a fixed 1/1.4 of the width back from the
                        // right end, whatever Z's exact x. Example: endpoints at x 100 and 380
                        // give 380 - 280 / 1.4 = 180.
                        pointZLX = Math.max(lineStart.x, lineEnd.x) - Math.abs(lineStart.x - lineEnd.x) / 1.4f;
                        pointZLY = lvLine.yForX(pointZLX);
                        pointZPosition = new PointF(pointZLX, pointZLY);
                        zBetweenPoints = true;
                    }
                } else {
                    // Off AB, each axis is classed against A and B's bounding box on its own; the
                    // strict between, greater and less cases are tested before equality with a
                    // bound.
                    boolean betweenABx = pzx > pbxMin && pzx < pbxMax;
                    boolean greaterABx = pzx > pbxMax;
                    boolean lessABx = pzx < pbxMin;
                    boolean equalPBminx = pzx == pbxMin;
                    boolean equalPBmaxx = pzx == pbxMax;
                    boolean betweenABy = pzy > pbyMin && pzy < pbyMax;
                    boolean greaterABy = pzy > pbyMax;
                    boolean lessABy = pzy < pbyMin;
                    boolean equalPBminy = pzy == pbyMin;
                    boolean equalPBmaxy = pzy == pbyMax;

                    final int nearOffset = 10;
                    // True when AB is flatter than 45 degrees in task coordinates. Z is then
                    // pushed far along x (50) and near along y (nearOffset, 10); steeper lines get
                    // the reverse, 10 along x and farOffset 30 along y.
                    boolean isGtMinCoord = Math.abs(labLine.getSlope()) < 1;
                    final int farOffset = 30;
                    if (betweenABx) {
                        // Example: screen x 100 and 380 give 380 - 280 / 1.2 ≈ 146.7, inside the
                        // segment's x span.
                        pointZLX = Math.max(lineStart.x, lineEnd.x) - Math.abs(lineStart.x - lineEnd.x) / 1.2f;
                    } else {
                        if (greaterABx) {
                            pointZLX = Math.max(lineStart.x, lineEnd.x) + ChartPaints.scale(isGtMinCoord ? 50 : 10);
                        } else if (lessABx) {
                            pointZLX = Math.min(lineStart.x, lineEnd.x) - ChartPaints.scale(isGtMinCoord ? 50 : 10);
                        } else if (equalPBminx) {
                            pointZLX = Math.min(lineStart.x, lineEnd.x);
                        } else if (equalPBmaxx) {
                            pointZLX = Math.max(lineStart.x, lineEnd.x);
                        }
                    }
                    if (betweenABy) {
                        pointZLY = Math.max(lineStart.y, lineEnd.y) - Math.abs(lineStart.y - lineEnd.y) / 1.2f;
                    } else {
                        if (lessABy) {
                            // A task y below both endpoints maps past the larger screen y because
                            // the scaling is negated, so Z goes below the segment; above both, it
                            // goes past the smaller screen y.
                            pointZLY = Math.max(lineStart.y, lineEnd.y) + ChartPaints.scale(isGtMinCoord ? nearOffset : farOffset);
                        } else if (greaterABy) {
                            pointZLY = Math.min(lineStart.y, lineEnd.y) - ChartPaints.scale(isGtMinCoord ? nearOffset : farOffset);
                        } else if (equalPBminy) {
                            pointZLY = Math.min(lineStart.y, lineEnd.y);
                        } else if (equalPBmaxy) {
                            pointZLY = Math.max(lineStart.y, lineEnd.y);
                        }
                    }
                    pointZPosition = new PointF(pointZLX, pointZLY);
                }
            }
        }
    }

    /**
     * Mirrors initFromAAndLine for B. The computed endpoint becomes the start and B the end, so A
     * and B keep their start and end roles, and only B is shown.
     */
    private void initFromBAndLine() {
        isFreeBase = false;
        showHelpers = true;
        isLineDefined = false;
        showPrimary = false;
        showSecondary = true;
        double pbx = task.getCellValue(ElementType.PointBX.ordinal()).getValue();
        double pby = task.getCellValue(ElementType.PointBY.ordinal()).getValue();
        Pair labVal = task.getPair(ElementType.LineAB.ordinal(), 1);
        double ax = (labVal.second == null) ? pbx : 1;
        // Example: B = (2, 5) with no sample gives a start of (2, 4), one unit below B in task y,
        // so the segment is vertical.
        double ay = (labVal.second == null) ? pby - 1 : ((Double) labVal.second).floatValue();
        Pair seg = scaleSegmentCoords(ax, -ay, pbx, -pby);
        lineStart = (PointF) seg.first;
        lineEnd = (PointF) seg.second;
        pointZPosition = new PointF(0, 0);
    }

    /**
     * Without point data, AB is only a marker through center, 20 scaled units long. It is vertical
     * when the line has no y at x = 1, and horizontal otherwise, whatever the line's real slope.
     */
    private void initFromLineOnly() {
        isFreeBase = false;
        showPrimary = false;
        showSecondary = false;
        showHelpers = true;
        isLineDefined = false;
        Pair labVal = task.getPair(ElementType.LineAB.ordinal(), 1);
        if (labVal.second == null) {
            lineStart = new PointF(center.x, center.y + ChartPaints.scale(10));
            lineEnd = new PointF(center.x, center.y - ChartPaints.scale(10));
        } else {
            lineStart = new PointF(center.x + ChartPaints.scale(10), center.y);
            lineEnd = new PointF(center.x - ChartPaints.scale(10), center.y);
        }
        pointZPosition = new PointF(0, 0);
    }

    /**
     * Places Z against a line given without points. The line is sampled at x = 10 and x = 15 to
     * build its two endpoints before scaling. The unscaled copy lab keeps the task slope for the
     * side tests.
     */
    private void initFromZAndLine() {
        pointZDependent = task.isConstantCell(ElementType.PointZ.ordinal());
        isLineDefined = false;
        showHelpers = true;

        showPrimary = false;
        showSecondary = false;
        Pair labVal = task.getPair(ElementType.LineAB.ordinal(), 10);
        if (labVal.second == null) {
            lineStart = new PointF(center.x, center.y + 5);
            lineEnd = new PointF(center.x, center.y - 5);
            if (pointZDependent) {
                pointZPosition = new PointF(center.x - ChartPaints.scale(30), center.y);
                secondPointZPosition = new PointF(center.x + ChartPaints.scale(30), center.y);
            } else if (task.getCellValue(ElementType.PointZX.ordinal()).getValue() < (Double) labVal.first) {
                pointZPosition = new PointF(center.x - ChartPaints.scale(30), center.y);
            } else if (task.getCellValue(ElementType.PointZX.ordinal()).getValue() > (Double) labVal.first) {
                pointZPosition = new PointF(center.x + ChartPaints.scale(30), center.y);
            } else {
                pointZPosition = center;
            }
        } else {
            lineStart = new PointF(10, ((Double) labVal.second).floatValue());
            Pair labVal2 = task.getPair(ElementType.LineAB.ordinal(), 15);
            // Example: samples of 2 at x = 10 and 4 at x = 15 give (10, 2) and (15, 4), a slope of
            // 0.4.
            lineEnd = new PointF(15, ((Double) labVal2.second).floatValue());
            Line lab = Line.fromPoints(lineStart, lineEnd);
            Pair seg = scaleSegmentCoords(lineStart.x, -lineStart.y, lineEnd.x, -lineEnd.y);
            lineStart = (PointF) seg.first;
            lineEnd = (PointF) seg.second;
            Line lineYZ = Line.fromPoints(lineStart, lineEnd);
            // Same horizontal handling as initFromThreePoints, except that Z's y is compared with
            // the line's y at x = 15.
            if (lineYZ.getSlope() == 0) {
                if (pointZDependent) {
                    pointZPosition = new PointF(center.x, center.y - ChartPaints.scale(30));
                    secondPointZPosition = new PointF(center.x, center.y + ChartPaints.scale(30));
                } else if (task.getCellValue(ElementType.PointZY.ordinal()).getValue() < (Double) labVal2.second) {
                    pointZPosition = new PointF(center.x, center.y + ChartPaints.scale(30));
                } else if (task.getCellValue(ElementType.PointZY.ordinal()).getValue() > (Double) labVal2.second) {
                    pointZPosition = new PointF(center.x, center.y - ChartPaints.scale(30));
                } else {
                    pointZPosition = center;
                }
            } else {
                float pzx = (float) task.getCellValue(ElementType.PointZX.ordinal()).getValue();
                float pzy = (float) task.getCellValue(ElementType.PointZY.ordinal()).getValue();
                if (lab.yForX(pzx) == pzy) {
                    pointZPosition = center;
                } else {
                    // above is true when Z's y exceeds the line's y at Z's x. left is true when
                    // the line reaches Z's y at a larger x than Z's. A line flatter than 45
                    // degrees moves Z only vertically, by 50 scaled units; a steeper one moves it
                    // only horizontally. Example: slope 0.5 with Z above gives (center.x, center.y
                    // - scale(50)).
                    boolean above = lab.yForX(pzx) < pzy;
                    float x = lab.xForY(pzy);
                    boolean left = x > pzx;
                    final int shift = 50;
                    float offsetX = 0;
                    float offsetY = 0;
                    if (Math.abs(lab.getSlope()) < 1) {
                        offsetY = ChartPaints.scale(shift);
                    } else {
                        offsetX = ChartPaints.scale(shift);
                    }
                    pointZPosition = new PointF(center.x + (left ? -offsetX : offsetX), center.y + (above ? -offsetY : offsetY));
                }
            }
        }
    }

    /**
     * Used when only Z is given. It samples ParallelLineAB at center.x + 1 and center.x; a missing
     * sample becomes a unit step from center along y. It scales the two points and stores the
     * parallel and perpendicular pairs itself. showHelpers is false here, so initShapes does not
     * overwrite them.
     */
    private void initFromParallel() {
        showHelpers = false;
        isLineDefined = false;

        showPrimary = false;
        showSecondary = false;
        // Both endpoints refer to one PointF at the origin; initShapes still derives the midpoint
        // and the AB pairs from it.
        lineStart = lineEnd = new PointF(0, 0);
        pointZPosition = center;
        Pair lineAB = task.getPair(ElementType.ParallelLineAB.ordinal(), center.x + 1);
        PointF p1 = lineAB.second != null ? new PointF(center.x + 1, ((Double) lineAB.second).floatValue()) :
                new PointF(center.x, center.y + 1);
        // pointZPosition briefly holds the second sample for scaleSegment; it is reset to center
        // afterwards, which is where Z is drawn.
        Pair pointZVal = task.getPair(ElementType.ParallelLineAB.ordinal(), center.x);
        pointZPosition = pointZVal.second != null ? new PointF(center.x, ((Double) pointZVal.second).floatValue()) :
                new PointF(center.x, center.y - 1);
        Pair pair = scaleSegment(pointZPosition, p1);
        parallelCoords = clipSegment((PointF) pair.first, (PointF) pair.second);
        perpendicularCoords = clipSegmentY((PointF) pair.first, (PointF) pair.second, center);
        pointZPosition = center;
        vectorPoint = perpendicularIntersection(lineStart, lineEnd, pointZPosition);
    }

    /**
     * A and B both known and Z absent: AB is scaled straight from the two task points, and Z is
     * parked at the origin.
     */
    private void initFromTwoPoints() {
        isFreeBase = false;
        showHelpers = true;
        isLineDefined = true;
        showPrimary = true;
        showSecondary = true;
        double pax = task.getCellValue(ElementType.PointAX.ordinal()).getValue();
        double pay = task.getCellValue(ElementType.PointAY.ordinal()).getValue();
        double pbx = task.getCellValue(ElementType.PointBX.ordinal()).getValue();
        double pby = task.getCellValue(ElementType.PointBY.ordinal()).getValue();
        Pair seg = scaleSegmentCoords(pax, -pay, pbx, -pby);
        lineStart = (PointF) seg.first;
        lineEnd = (PointF) seg.second;
        pointZPosition = new PointF(0, 0);
    }

    /**
     * Always returns false.
     *
     * @return false.
     */
    private static boolean neverVisibleDistance() {
        // Static so it can be passed as a method reference; initTask uses it as the distance
        // segment's visibility rule.
        return false;
    }

    /**
     * Returns if distance visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isDistanceVisible() {
        // True in three cases: a free-base layout with helpers on and a task present, Z as the
        // variable with helpers on, or the distance itself as the variable. Example: with no task,
        // hasConstructionData is false, so only the variableType tests can make it true.
        return (isFreeBase && showHelpers && hasConstructionData) || (showHelpers && variableType == ElementType.PointZ.ordinal()) || variableType == ElementType.DistanceFromPointZToLineAB.ordinal();
    }

    /**
     * Returns if helper lines are visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isLineSVisible() {
        return showHelpers;
    }

    /**
     * Returns if line AB visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isLineABVisible() {
        // False only when Z lies on AB and the variable is the parallel line; isParallelEnabled is
        // the mirror, false only when Z is on AB and the variable is anything else.
        return !zOnLine || variableType != ElementType.ParallelLineAB.ordinal();
    }

    /**
     * Returns if bisector visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isBisectorVisible() {
        // Example: with two points given (isLineDefined true) and LineAB as the variable, the
        // bisector is drawn; with BisectorAB as the variable, it is drawn in every layout.
        return (isLineDefined && variableType == ElementType.LineAB.ordinal()) ||
                variableType == ElementType.BisectorAB.ordinal();
    }

    /**
     * Returns if perpendicular visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isPerpendicularVisible() {
        // Example: a layout with isLineDefined false and isFreeBase still true, such as
        // initFromZAndLine, draws it for any variable; otherwise one of the listed variables is
        // needed.
        return (!isLineDefined && isFreeBase) || variableType == ElementType.PointZ.ordinal() || variableType == ElementType.ParallelLineAB.ordinal()
                || variableType == ElementType.PerpendicularLineAB.ordinal();
    }

    /**
     * Returns if parallel visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isParallelVisible() {
        // Any layout with isLineDefined false draws the parallel; the others need Z, the parallel
        // or the perpendicular as the variable.
        return (!isLineDefined || variableType == ElementType.PointZ.ordinal() || variableType == ElementType.ParallelLineAB.ordinal()
                || variableType == ElementType.PerpendicularLineAB.ordinal());
    }

    /**
     * Returns if parallel enabled.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isParallelEnabled() {
        return !zOnLine || variableType == ElementType.ParallelLineAB.ordinal();
    }

    /**
     * Always returns false.
     *
     * @return false.
     */
    private static boolean neverVisibleVector() {
        return false;
    }

    /**
     * Returns if z visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isZVisible() {
        // The same variable tests as isDistanceVisible, without its free-base case; used as the
        // VectorU draw rule.
        return (showHelpers && variableType == ElementType.PointZ.ordinal()) || variableType == ElementType.DistanceFromPointZToLineAB.ordinal();
    }

    /**
     * Always returns false.
     *
     * @return false.
     */
    private static boolean neverVisibleVectorLabel() {
        return false;
    }

    /**
     * Returns if point A visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isPointAVisible() {
        return showPrimary;
    }

    /**
     * Returns if point B visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isPointBVisible() {
        return showSecondary;
    }

    /**
     * Returns if midpoint visible.
     *
     * @return Whether the requested condition holds.
     */
    private boolean isMidpointVisible() {
        // The midpoint is drawn for Midpoint as the variable when helpers are on, and always for
        // BisectorAB, whose line initShapes builds through midPoint.
        return (showHelpers && variableType == ElementType.Midpoint.ordinal()) || variableType == ElementType.BisectorAB.ordinal();
    }

    /**
     * Always returns false.
     *
     * @return false.
     */
    private static boolean neverVisibleMidpoint() {
        return false;
    }

    /**
     * Always returns false.
     *
     * @return false.
     */
    private static boolean neverVisibleMidpointLabel() {
        return false;
    }

    @Override
    protected void initShapes() {
        // A null task gets a fixed default layout: AB spans 2 * minSide / 3.5 across center,
        // tilted by 10 scaled units each way, and Z sits up and to the left. Example: minSide 700
        // gives x from center.x - 200 to center.x + 200.
        hasConstructionData = task != null;
        if (!hasConstructionData) {
            isFreeBase = true;
            showHelpers = true;
            isLineDefined = true;
            showPrimary = true;
            showSecondary = true;
            lineStart = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(10));
            lineEnd = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(10));
            pointZPosition = new PointF(center.x - ChartPaints.scale(100), center.y - ChartPaints.scale(40));
        } else {
            // A point counts as present only when both of its coordinate cells exist.
            boolean pointA = task.getCellValue(ElementType.PointAX.ordinal()) != null &&
                    task.getCellValue(ElementType.PointAY.ordinal()) != null;
            boolean pointB = task.getCellValue(ElementType.PointBX.ordinal()) != null &&
                    task.getCellValue(ElementType.PointBY.ordinal()) != null;
            boolean pointZ = task.getCellValue(ElementType.PointZX.ordinal()) != null &&
                    task.getCellValue(ElementType.PointZY.ordinal()) != null;
            boolean line = task.getCellValue(ElementType.LineAB.ordinal()) != null;
            // Branch order settles overlaps. Example: A, B and Z present fail the first three
            // tests and reach initFromThreePoints. A, Z and the line without B fall through to
            // initFromAAndLine, which parks Z at the origin.
            if (pointB && pointA && !pointZ) {
                initFromTwoPoints();
            } else if (pointZ && !line && !pointB && !pointA) {
                initFromParallel();
            } else if (pointZ && line && !pointB && !pointA) {
                initFromZAndLine();
            } else if (pointZ && pointB && pointA) {
                initFromThreePoints();
            } else if (pointA && line) {
                initFromAAndLine();
            } else if (pointB && line) {
                initFromBAndLine();
            } else if (line) {
                initFromLineOnly();
            } else {
                // fallback
                isFreeBase = true;
                // Same geometry as the no-task layout, but showPrimary and showSecondary keep
                // their current values.
                showHelpers = true;
                isLineDefined = true;
                lineStart = new PointF(center.x - minSide / 3.5f, center.y + ChartPaints.scale(10));
                lineEnd = new PointF(center.x + minSide / 3.5f, center.y - ChartPaints.scale(10));
                pointZPosition = new PointF(center.x - ChartPaints.scale(100), center.y - ChartPaints.scale(40));
            }
        }
        // Derived for every path, including the parallel one.
        midPoint = PointMath.midpoint(lineStart, lineEnd);
        lineABCoords = clipSegment(lineStart, lineEnd);
        bisectorCoords = clipSegmentY(lineStart, lineEnd, midPoint);

        // Only initFromParallel clears showHelpers, so this guard keeps the perpendicular and
        // parallel pairs it computed; every other path recomputes them here from AB and Z.
        if (showHelpers) {
            perpendicularCoords = clipSegmentY(lineStart, lineEnd, pointZPosition);
            parallelCoords = clipSegmentToView(lineStart, lineEnd, pointZPosition);
            vectorPoint = perpendicularIntersection(lineStart, lineEnd, pointZPosition);
        }
    }

    @Override
    protected void initTask() {
        // Expects initShapes to have filled every position and coordinate pair read here.
        distanceZABObject = SegmentShape.createSegment(ElementType.DistanceFromPointZToLineAB.ordinal(), "dZAB", pointZPosition, vectorPoint);
        distanceZABObject.setVisibilityRule(LineConstructionTool::neverVisibleDistance);
        distanceZABObject.setDrawRule(this::isDistanceVisible);
        vectorUObject = PointShape.createPoint(ElementType.VectorU.ordinal(), "", vectorPoint);
        vectorUObject.setVisibilityRule(LineConstructionTool::neverVisibleVector);
        vectorUObject.setDrawRule(this::isZVisible);
        vectorUObject.setEditRule(LineConstructionTool::neverVisibleVectorLabel);
        // Each endpoint gets the other as its anchor argument; the midpoint below gets lineStart.
        pointAObject = PointShape.createPointWithAnchor(ElementType.PointA.ordinal(), "A", lineStart, lineEnd);
        pointAObject.setDrawRule(this::isPointAVisible);
        pointBObject = PointShape.createPointWithAnchor(ElementType.PointB.ordinal(), "B", lineEnd, lineStart);
        pointBObject.setDrawRule(this::isPointBVisible);

        midpointObject = PointShape.createPointWithAnchor(ElementType.Midpoint.ordinal(), "S", midPoint, lineStart);
        midpointObject.setDrawRule(this::isMidpointVisible);
        midpointObject.setVisibilityRule(LineConstructionTool::neverVisibleMidpoint);
        midpointObject.setEditRule(LineConstructionTool::neverVisibleMidpointLabel);
        midpointObject.setSize(PointSize.Small);
        pointZObject = PointShape.createPoint(ElementType.PointZ.ordinal(), "Z", pointZPosition);
        // Z's line width is negative by default. It turns positive, scale(10), only when
        // initFromThreePoints found Z on AB, and Z between A and B also takes lineStart as its
        // anchor.
        pointZObject.setLineWidth(-ChartPaints.scale(10));
        pointZObject.setMargin(0);
        if (zOnLine) {
            pointZObject.setLineWidth(ChartPaints.scale(10));
        }
        if (zBetweenPoints) {
            pointZObject.setAnchorPoint(lineStart);
        }
        lineABObject = LineShape.createLine(ElementType.LineAB.ordinal(), "k", "AB", lineABCoords);
        lineABObject.setDrawRule(this::isLineSVisible);
        // AB is drawn while helpers are on, and its visibility rule is the Z-on-line test that
        // mirrors isParallelEnabled on the parallel below.
        lineABObject.setVisibilityRule(this::isLineABVisible);
        bisectorObject = LineShape.createLine(ElementType.BisectorAB.ordinal(), "k'", "S", bisectorCoords);
        bisectorObject.setDrawRule(this::isBisectorVisible);
        perpendicularObject = LineShape.createLine(ElementType.PerpendicularLineAB.ordinal(), "k'", "AB", perpendicularCoords);
        perpendicularObject.setDrawRule(this::isPerpendicularVisible);
        parallelObject = LineShape.createLine(ElementType.ParallelLineAB.ordinal(), "k''", "AB", parallelCoords);
        parallelObject.setDrawRule(this::isParallelVisible);
        parallelObject.setVisibilityRule(this::isParallelEnabled);

        addShapes(pointAObject);
        addShapes(pointBObject);
        addShapes(midpointObject);
        addShapes(pointZObject);
        addShapes(vectorUObject);
        addShapes(distanceZABObject);
        addShapes(lineABObject);
        addShapes(bisectorObject);
        addShapes(perpendicularObject);
        addShapes(parallelObject);
    }

    @Override
    protected void drawFallback() {
        // Lines first, then the distance segment, then the points, so points drawn on the same
        // canvas appear over the lines.
        renderer.draw(lineABObject);
        renderer.draw(bisectorObject);
        renderer.draw(perpendicularObject);
        renderer.draw(parallelObject);
        renderer.draw(distanceZABObject);
        renderer.draw(pointAObject);
        renderer.draw(pointBObject);
        renderer.draw(midpointObject);
        renderer.draw(pointZObject);
    }
}
