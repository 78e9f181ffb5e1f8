/*
 * Base box of the formula layout tree: it holds children, a paint, a measured width, height,
 * ascent and descent, and start and end points set by the caller. layout calls measure, which
 * derives width and then height from the children's stored sizes; subclasses override computeWidth
 * and computeHeight for their own arrangement. The constructor normalises the text and picks a
 * paint. It may also shrink the font by the position value. containsPoint tests a point against a
 * rectangle whose shape depends on the node type.
 */
package formula2;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import formula.NodeType;
import formula.FormulaNode;
import formula.TokenKind;
import math.ExprTags;
import app.formula.ChartPaints;
import app.formula.FontStyle;

/**
 * Элемент формулы
 */
public class LayoutElement {
    /**
     * For ordinary boxes, containsPoint treats this y as the bottom edge; for Sqrt, Pow,
     * Denominator and Counter boxes it is the top edge.
     */
    protected PointF origin;
    protected float width;
    protected float height;
    protected float ascent;
    protected float descent;
    protected String content;
    protected Paint paint;
    protected NodeType boxType;
    protected TokenKind type;
    protected PointF endPoint;

    protected List children;
    protected LayoutElement parent;
    /**
     * Horizontal offset that StackBox sets to centre a narrower line.
     */
    protected float shift = 0;
    protected String fontRole = "2";
    protected String rootIndex = "2";
    protected FontStyle tokenType;
    protected boolean italic;

    protected FormulaNode metrics;

    public LayoutElement(NodeType boxType, LayoutElement parent, String content, boolean italic, FontStyle tokenType, int position) {
        this(boxType, parent, content, italic, tokenType, position, true);
    }

    public LayoutElement(NodeType boxType, LayoutElement parent, String content, boolean italic, FontStyle tokenType, int position, boolean hasSymbols) {
        this.tokenType = tokenType;
        this.italic = italic;
        origin = new PointF();
        endPoint = new PointF();
        this.boxType = boxType;
        this.parent = parent;
        // Only one replacement is applied: text containing '*' gets the times symbol and keeps any
        // '-'; otherwise each '-' becomes the Unicode minus sign. Null text stays null.
        if (content != null && content.contains("*")) {
            this.content = content.replace("*", ExprTags.timesSymbol);
        } else if (content != null && content.contains("-")) {
            this.content = content.replace("-", "\u2212");
        } else {
            this.content = content;
        }
        children = new ArrayList();
        if (italic) {
            setPaint(ChartPaints.getAccentTextPaint(tokenType));
        } else {
            setPaint(ChartPaints.getWideTextPaint(tokenType));
        }
        // при hasSymbols шрифт масштабируется сразу
        fontScale = position;
        if (hasSymbols)
            scaleFont();
    }

    private float getShift() {
        return shift;
    }

    /**
     * Width is computed before height, and both read the children's stored sizes, so children must
     * already be measured or sized.
     */
    protected final void measure() {
        this.width = computeWidth();
        this.height = computeHeight();
    }

    public final void setPosition(float x, float y) {
        // The origin moves right by shift, while setEndPosition moves the end left by the same
        // amount.
        origin.set(x + getShift(), y);
    }

    /**
     * Height is the largest of the children's heights and of the running ascent plus descent.
     * Ascent and descent take the maximum over the children, and this method does not reset them,
     * so values from earlier calls carry over.
     */
    protected float computeHeight() {
        float maxHeight = 0.0F;

        for (LayoutElement layoutelement : (List<LayoutElement>) children) {
            ascent = Math.max(ascent, layoutelement.getAscent());
            descent = Math.max(descent, layoutelement.getDescent());
            maxHeight = Math.max(Math.max(maxHeight, layoutelement.getHeight()), this.ascent + this.descent);
        }

        // When no child reports an ascent, the height is split evenly: children 20 and 30 high
        // with zero ascents give an ascent and descent of 15.
        if(ascent == 0.0F) {
            descent = ascent = maxHeight / 2.0F;
        }
        return maxHeight;
    }

    protected float computeWidth() {
        float totalWidth = 0.0F;
        for (LayoutElement layoutelement : (List<LayoutElement>) children) {
            totalWidth += layoutelement.getWidth();
        }
        return totalWidth;
    }

    public final float getAscent() {
        return ascent;
    }

    public final float getDescent() {
        return descent;
    }

    public final void setFontRole(String fontRole) {
        this.fontRole = fontRole;
    }

    public final List getChildren() {
        return children;
    }

    public final String getContent() {
        return content;
    }

    public final void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Добавить дочерний элемент
     */
    public void addChild(LayoutElement layoutelement) {
        children.add(layoutelement);
    }

    public void insertChild(LayoutElement layoutElement, int position) {
        children.add(position, layoutElement);
    }

    /**
     * Коэффициент на который нужно уменьшить шрифт
     */
    private final int fontScale;
    /**
     * Subtracts fontScale density units from the text size on a copy, so the paint obtained
     * earlier is unchanged. A text size of 40, fontScale 3 and density 2 give 34. Zero leaves the
     * paint as it is.
     */
    protected void scaleFont() {
        if (fontScale != 0) {
            //ещё один Paint
            setPaint(new Paint(paint));
            paint.setTextSize(paint.getTextSize() - fontScale * ChartPaints.density);
        }
    }

    /**
     * Measures only this box, not its children, whose stored sizes the size methods read.
     */
    public void layout() {
        measure();
    }

    public FormulaNode getNode() {
        return metrics;
    }

    public final PointF getEndPoint() {
        return endPoint;
    }

    public final float getHeight() {
        return height;
    }

    public final Paint getPaint() {
        return paint;
    }

    public final LayoutElement getParent() {
        return parent;
    }

    public final PointF getStartPoint() {
        return origin;
    }

    public final NodeType getNodeType() {
        return boxType;
    }

    public final float getWidth() {
        return width;
    }

    /**
     * The rectangle is chosen by node type. Sqrt, Pow and Fraction boxes span from origin to
     * endPoint horizontally, while Denominator and Counter boxes use their parent's horizontal
     * extent.
     */
    public Boolean containsPoint(int x, int y) {
        RectF rect;
        if (boxType == NodeType.Sqrt) {
            rect = new RectF(origin.x, origin.y, endPoint.x, origin.y + height);
        } else if (boxType == NodeType.Pow) {
            rect = new RectF(origin.x, origin.y, endPoint.x, origin.y + height);
        } else if (boxType == NodeType.Fraction) {
            // The fraction spans from its first child's top to the bottom of its second child, so
            // it needs at least two children.
            rect = new RectF(origin.x, ((LayoutElement) children.get(0)).getStartPoint().y, endPoint.x, ((LayoutElement) children.get(1)).getEndPoint().y + ((LayoutElement) children.get(1)).getHeight());
        } else if (boxType == NodeType.Denominator || boxType == NodeType.Counter) {
            rect = new RectF(parent.getStartPoint().x, origin.y, parent.getEndPoint().x, origin.y + height);
        } else {
            // A box whose text is exactly two spaces is never hit.
            if ("  ".equals(content))
                return false;
            // Ordinary boxes extend upward from the origin by height and rightward by width.
            rect = new RectF(origin.x, origin.y - height, origin.x + width, origin.y);
        }
        return rect.contains(x, y);
    }

    public void setSource(FormulaNode metrics) {
        this.metrics = metrics;
    }
    public final void setEndPosition(float x, float y) {
        endPoint.set(x - getShift(), y);
    }
    public final void setType(TokenKind type) {
        this.type = type;
    }
    public final void setPaint(Paint paint) {
        this.paint = paint;
    }
    /**
     * Copies the paint only when the colour differs, counting each copy in
     * ChartPaints.coloredPaintCount; a null paint is left alone.
     */
    public void setColor(int color) {
        if (paint != null && paint.getColor() != color) {
            ChartPaints.coloredPaintCount++;
            paint = new Paint(paint);
            paint.setColor(color);
        }
    }
    // The drawer reads the same members under these names.
    public final NodeType getType() {
        return getNodeType();
    }
    public final PointF getStart() {
        return getStartPoint();
    }
    public final PointF getEnd() {
        return getEndPoint();
    }
    public final String getText() {
        return getContent();
    }
    /**
     * Only a root is given text after it is built: its index, which stays "2" for a square root.
     */
    public final void setText(String text) {
        this.rootIndex = text;
    }
    public final String getRootIndex() {
        return rootIndex;
    }
    public final String getFontRole() {
        return fontRole;
    }
    protected void setShift(float shift) {
        this.shift = shift;
    }
}
