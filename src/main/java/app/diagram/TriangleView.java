/*
 * Draws a parallelogram with a fixed horizontal slant, its two diagonals, a height with a
 * right-angle mark, and the α and β angle arcs, then highlights the PolygonQuantity chosen by
 * setFocusVariableType. drawTriangle recomputes all corners from the current width and height on
 * every onDraw, writing them into reused Point fields and the shared arcBounds. The slanted sides
 * are sized to fill the inset square, and the height and bottom angle follow from the fixed
 * gapSize shift between the top and bottom edges. setFocusVariableType only stores the focus and
 * invalidates, so the next onDraw applies it.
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
import app.triangle2.PolygonQuantity;
import math.MathUtils;
import math.TrigFunction;

/*
 * Draws a parallelogram with its diagonals and height, emphasizing the currently focused variable
 */
public class TriangleView extends BaseShapeView {
    protected Paint fillPaint = ChartPaints.createThinPrimaryStrokePaint();
    protected Paint outlinePaint = ChartPaints.createLargePrimaryTextPaint();
    protected Paint dashPaint = ChartPaints.createMediumStrokePaint();
    protected Paint highlightPaint = ChartPaints.createThickStrokePaint();
    protected Paint textPaint = ChartPaints.createCenteredTextPaint();

    /**
     * Null until setFocusVariableType runs; with null, the outline is drawn with outlinePaint and
     * no highlight branch matches.
     */
    private PolygonQuantity focusType;
    protected final float density = getContext().getResources().getDisplayMetrics().density;

    private int handleSize = 6;

    // Horizontal shift of the top edge against the bottom edge
    private int gapSize = ChartPaints.scale(40);

    private Point leftPoint = new Point();
    private Point rightPoint = new Point();
    private Point centerPoint = new Point();
    private Point lowerPoint = new Point();

    protected Rect labelBounds = new Rect();

    // For drawing arcs
    protected RectF arcBounds = new RectF();

    public TriangleView(Context context, DiagramModel model) {
        super(context);
    }

    private void drawTriangle(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int dim = Math.min(w, h);

        // Inset of the figure inside the centered square
        int topY = size;
        int leftX = size;
        // size is the inherited inset, so the figure's extent inside the square is dim minus twice
        // size.
        int rightX = dim - size;

        // Radii of the right-angle mark and of the angle arcs
        int aLabelInset = (int) (10 * density);
        int dLabelInset = (int) (30 * density);

        int outerTopY = (h - dim) / 2;     // outer square top
        int outerLeftX = (w - dim) / 2;       // outer square left

        // Length of the slanted sides
        int hh = rightX - leftX;

        // Height of the figure and the angle between the bottom edge and a slanted side
        double exactHeight = Math.sqrt((double) (hh * hh - gapSize * gapSize));
        int equiHeight = (int) exactHeight;
        double gapAngle = MathUtils.inverseTrig(TrigFunction.TrigKind.Sin, exactHeight / hh);

        // Margin that centers the figure inside the square
        int hiddenSize = (hh - equiHeight) / 2;

        // Corners: top left, top right, bottom right, bottom left
        Paint highPaint = fillPaint;
        // The top edge is shifted right by gapSize/2 and the bottom edge left by gapSize/2, so the
        // slant is split evenly and the figure stays centered; each bottom corner sits exactly
        // gapSize left of its top corner and equiHeight lower.
        leftPoint.set(outerLeftX + leftX + hiddenSize + gapSize / 2, outerTopY + hiddenSize + topY);
        rightPoint.set(outerLeftX + rightX - hiddenSize + gapSize / 2, outerTopY + hiddenSize + topY);
        lowerPoint.set(outerLeftX + rightX - hiddenSize - gapSize + gapSize / 2, outerTopY + equiHeight + topY + hiddenSize);
        centerPoint.set(outerLeftX + leftX + hiddenSize - gapSize + gapSize / 2, outerTopY + equiHeight + topY + hiddenSize);

        Path path = new Path();
        path.moveTo(leftPoint.x, leftPoint.y);
        path.lineTo(rightPoint.x, rightPoint.y);
        path.lineTo(lowerPoint.x, lowerPoint.y);
        path.lineTo(centerPoint.x, centerPoint.y);
        path.close();
        if (this.focusType == PolygonQuantity.Area) {
            // Area fills the interior with the highlight paint; its thick outline is added at the
            // end of the method.
            canvas.drawPath(path, ChartPaints.createOutlinedHighlightPaint());
        } else {
            canvas.drawPath(path, outlinePaint);
        }

        // Right-angle mark at the foot of the height
        RectF arcBounds = this.arcBounds;
        // leftPoint.x equals centerPoint.x + gapSize, so this point on the bottom edge is the foot
        // of the height dropped from the top-left corner. The 270° start and 90° sweep cover the
        // quarter between straight up and straight right, that is, between the height and the
        // bottom edge.
        arcBounds.set(centerPoint.x + gapSize - aLabelInset, centerPoint.y - aLabelInset, centerPoint.x + gapSize + aLabelInset, centerPoint.y + aLabelInset);
        canvas.drawArc(arcBounds, 270.0f, 90.0f, true, fillPaint);

        // The dot sits a third of the mark's radius up and right of the foot, inside the quarter
        // arc.
        canvas.drawPoint(centerPoint.x + gapSize + (aLabelInset / 3), centerPoint.y - (aLabelInset / 3), fillPaint);
        // Restroking the outline after the mark keeps the figure's edges drawn on top of it.
        canvas.drawPath(path, highPaint);

        // Diagonals and height
        canvas.drawLine(centerPoint.x, centerPoint.y, rightPoint.x, rightPoint.y, fillPaint);
        canvas.drawLine(leftPoint.x, leftPoint.y, lowerPoint.x, lowerPoint.y, fillPaint);
        // The height runs from the top-left corner straight down to the foot at centerPoint.x +
        // gapSize.
        canvas.drawLine(leftPoint.x, leftPoint.y, centerPoint.x + gapSize, centerPoint.y, fillPaint);

        // Both a labels start at the bottom-left corner, one along the left slanted side and one
        // along the bottom edge, since opposite sides are equal.
        Path aPath2 = new Path();
        aPath2.moveTo(centerPoint.x, centerPoint.y);
        aPath2.lineTo(leftPoint.x, leftPoint.y);
        canvas.drawTextOnPath("a", aPath2, 0, -5 * density, textPaint);

        Path aPath = new Path();
        aPath.moveTo(centerPoint.x, centerPoint.y);
        aPath.lineTo(lowerPoint.x, lowerPoint.y);
        canvas.drawTextOnPath("a", aPath, 0, -5 * density, textPaint);

        Path bPath = new Path();
        bPath.moveTo(centerPoint.x + gapSize, centerPoint.y);
        bPath.lineTo(leftPoint.x, leftPoint.y);
        canvas.drawTextOnPath("h", bPath, 0, -5 * density, textPaint);

        Path dPath1 = new Path();
        // The diagonals bisect each other, so this start point, half the x distance and half of
        // equiHeight up from the bottom-left corner, is their crossing; d₁ is therefore laid along
        // the upper half of its diagonal.
        dPath1.moveTo(centerPoint.x + (rightPoint.x - centerPoint.x) / 2, centerPoint.y - equiHeight/2);
        dPath1.lineTo(rightPoint.x, rightPoint.y);
        canvas.drawTextOnPath("d₁", dPath1, 0, -7 * density, textPaint);

        Path dPath2 = new Path();
        dPath2.moveTo(leftPoint.x, leftPoint.y);
        // This path ends at the same crossing point, which keeps d₂ on the upper half of the other
        // diagonal.
        dPath2.lineTo(leftPoint.x + (lowerPoint.x - leftPoint.x) / 2, leftPoint.y + equiHeight/2);
        canvas.drawTextOnPath("d₂", dPath2, 0, -7 * density, textPaint);

        // Angle alpha at the bottom left corner
        arcBounds.set(centerPoint.x - dLabelInset, centerPoint.y - dLabelInset, centerPoint.x + dLabelInset, centerPoint.y + dLabelInset);

        // Screen angles grow clockwise, so starting at 360 − gapAngle and sweeping gapAngle fills
        // the wedge from the slanted side down to the bottom edge; for example, gapAngle 84 gives
        // the span 276° to 360°.
        if (this.focusType == PolygonQuantity.Alpha) {
            canvas.drawArc(arcBounds, 360 - (float) gapAngle, (float) gapAngle, true, highlightPaint);
        } else {
            canvas.drawArc(arcBounds, 360 - (float) gapAngle, (float) gapAngle, true, fillPaint);
        }

        canvas.drawText("α", centerPoint.x + dLabelInset / 2, centerPoint.y - (dLabelInset / 3), labelPaint);

        // Angle beta at the bottom right corner
        arcBounds.set(lowerPoint.x - dLabelInset, lowerPoint.y - dLabelInset, lowerPoint.x + dLabelInset, lowerPoint.y + dLabelInset);
        // β is the supplement of α. The wedge starts at 180°, pointing left along the bottom edge,
        // and sweeps 180 − gapAngle up to the right slanted side; with gapAngle 84 it spans 180°
        // to 276°.
        if (this.focusType == PolygonQuantity.Beta) {
            canvas.drawArc(arcBounds, 180.0f, 180.0f - (float) gapAngle, true, highlightPaint);
        } else {
            canvas.drawArc(arcBounds, 180.0f, 180.0f - (float) gapAngle, true, fillPaint);
        }

        canvas.drawText("β", lowerPoint.x - dLabelInset / 2, lowerPoint.y - (dLabelInset / 3), labelPaint);

        if (this.focusType == PolygonQuantity.Diagonal1) {
            canvas.drawLine(centerPoint.x, centerPoint.y, rightPoint.x, rightPoint.y, highlightPaint);
            // Tick marks at both ends
            canvas.drawLine(centerPoint.x - 4, centerPoint.y - 5, centerPoint.x + 4, centerPoint.y + 5, highlightPaint);
            canvas.drawLine(rightPoint.x - 4, rightPoint.y - 5, rightPoint.x + 4, rightPoint.y + 5, highlightPaint);
        }
        if (this.focusType == PolygonQuantity.Diagonal2) {
            canvas.drawLine(leftPoint.x, leftPoint.y, lowerPoint.x, lowerPoint.y, highlightPaint);
            // Tick marks at both ends
            canvas.drawLine(leftPoint.x - 5, leftPoint.y + 4, leftPoint.x + 5, leftPoint.y - 4, highlightPaint);
            canvas.drawLine(lowerPoint.x - 5, lowerPoint.y + 4, lowerPoint.x + 5, lowerPoint.y - 4, highlightPaint);
        }

        if (this.focusType == PolygonQuantity.Height) {
            canvas.drawLine(leftPoint.x, leftPoint.y, centerPoint.x + gapSize, centerPoint.y, highlightPaint);
            // Tick marks at both ends
            canvas.drawLine(leftPoint.x - 5, leftPoint.y, leftPoint.x + 5, leftPoint.y, highlightPaint);
            canvas.drawLine(centerPoint.x + gapSize - 5, centerPoint.y, centerPoint.x + gapSize + 5, centerPoint.y, highlightPaint);
        }

        if (this.focusType == PolygonQuantity.Side) {
            canvas.drawLine(centerPoint.x, centerPoint.y, lowerPoint.x, lowerPoint.y, highlightPaint);
            // Tick marks at both ends
            canvas.drawLine(centerPoint.x, centerPoint.y - 5, centerPoint.x, centerPoint.y + 5, highlightPaint);
            canvas.drawLine(lowerPoint.x, lowerPoint.y - 5, lowerPoint.x, lowerPoint.y + 5, highlightPaint);
        }

        // Perimeter and Area both get the thick outline last, so it lies over every earlier line
        // and fill.
        if (this.focusType == PolygonQuantity.Perimeter || this.focusType == PolygonQuantity.Area) {
            canvas.drawPath(path, highlightPaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    public void setFocusVariableType(int type) {
        // type must be a valid ordinal of PolygonQuantity. Any other value throws
        // ArrayIndexOutOfBoundsException before invalidate is reached.
        this.focusType = PolygonQuantity.values()[type];
        invalidate();
    }
}
