/*
 * Builds a tree of layout elements for a formula and gives each element a position for drawing.
 * The tree comes either from an editor's node list (buildExpression) or from a flat stream of
 * string tokens (buildFromTokens). Both paths clear the old tree, put a Start root at index 0 of
 * nodes and attach elements under it. They then lay out the root to get its size, copy that size
 * into width and height, and call layoutNodes from the origin. colored and showCaret are read
 * during building, so they must be set first. selectAt hit-tests the positioned tree and moves the
 * editor's cursor, so it needs a prior buildExpression.
 */
package NaN.ExpressionPresentation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import app.formula.ChartPaints;
import app.formula.FontStyle;
import app.formula.ThemeColors;
import app.formula.ValueType;

import java.util.ArrayList;
import java.util.List;

import formula.EquationEditor;
import formula.FormulaNode;
import formula.NodeType;

import math.ExprTags;

import formula2.ColumnElement;
import formula2.SubScriptBox;
import formula2.ElementFactory;
import formula2.LabelElement;
import formula2.LayoutElement;
import formula2.MatrixBox;
import formula2.TokenType;

/**
 * Holds one laid-out formula at a time; each build call throws away the previous tree and
 * positions.
 */
class ExpressionLayout {
    private Context context;

    /**
     * Top-level elements. After a build, index 0 is the Start root; attach and insert add here
     * only when given a null parent.
     */
    private List nodes;
    /**
     * Copied from the root element by updateSize after the root is laid out.
     */
    private float width;
    private float height;
    /**
     * Snapshot of width and height, taken at the end of each build.
     */
    private PointF size;

    /**
     * -1 means no color. It is set from the token that follows COLORNUMBERBEGIN, applied to
     * Default elements in both build paths, and reset by COLOREND.
     */
    private int colorIndex = -1;
    private boolean inColor;
    /**
     * While set, the next non-empty token is read with Integer.parseInt, which throws
     * NumberFormatException on non-numeric text.
     */
    private boolean inColorNumber;
    /**
     * Passed, ORed with inSub, as the boolean argument to ElementFactory.create for elements made
     * inside a power.
     */
    private boolean inPow;
    /**
     * While set, every token other than the sqrt-pow end tag replaces the text of the current
     * element instead of being parsed.
     */
    private boolean inSqrtPow;

    /**
     * While set, the next token becomes the label of the current element, which is cast to
     * LabelElement.
     */
    private boolean inHLinePhrase;
    /**
     * Set only by matrix, equations or lines begin tokens in buildFromTokens; reported through
     * isMultiLine.
     */
    private boolean multiLine;
    private Paint paint;
    /**
     * Paint of the most recently created caret element; reset to null at the start of each build.
     */
    private Paint cursorPaint;
    /**
     * During token parsing, the element most recently created or closed. After any build it points
     * to the root.
     */
    private LayoutElement current;
    private boolean cursorSet = false;
    private boolean inSub;
    /**
     * Editor the tree was last built from. selectAt returns at once while this is null.
     */
    private EquationEditor expression;
    private FontStyle style;
    /**
     * Level passed to every element created by a build.
     */
    private int level;
    private boolean inHLine;
    /**
     * When true, elements get the theme gray. buildNodes applies it only to Pow and Default-like
     * nodes; buildFromTokens applies it to current after every token.
     */
    private boolean colored;

    /**
     * Object Boolean read by unboxing in build conditions, so it has to be set before a build that
     * consults it.
     */
    private Boolean showCaret;


    /**
     * Starts with an empty tree and no expression, so selectAt does nothing until buildExpression
     * runs.
     */
    ExpressionLayout(Context context, Paint paint) {
        this.context = context;
        nodes = new ArrayList();
        this.paint = paint;
    }

    /**
     * Needs current to be the root with layout already called, which both build methods ensure
     * before calling it.
     */
    private void updateSize() {
        width = current.getWidth();
        height = current.getHeight();
    }

    /**
     * pos is a single mutable pen shared by the whole recursion. Each branch sets the element's
     * start and end points from pos, recurses into the children with the same pos, then advances
     * or restores pos. The start point has to be set before recursing because Row, Col and
     * Denominator children read their parents' points. Example: a Default element of width 30 and
     * height 20 at pen (10, 5) gets start (10, 25) and end (40, 25), and pos.x becomes 40.
     */
    private void layoutNodes(List<LayoutElement> nodes, PointF pos) {
        for (LayoutElement currentNode : nodes) {
            if (currentNode.getNodeType() == NodeType.Start) {
                // A zero ascent centres the root vertically. Example: height 40 and text size 20
                // give y = (40 - 20) / 2 = 10. Otherwise y is the ascent minus half the text size.
                if (currentNode.getAscent() == 0) {
                    currentNode.setPosition(0, (currentNode.getHeight() - currentNode.getPaint().getTextSize()) / 2);
                    pos.y = (currentNode.getHeight() - currentNode.getPaint().getTextSize()) / 2;
                } else {
                    currentNode.setPosition(0, currentNode.getAscent() - currentNode.getPaint().getTextSize() / 2);
                    pos.y = currentNode.getAscent() - currentNode.getPaint().getTextSize() / 2;
                }
                layoutNodes(currentNode.getChildren(), pos);
            } else if (currentNode.getNodeType() == NodeType.Matrix || currentNode.getNodeType() == NodeType.Equations ||currentNode.getNodeType() == NodeType.Lines ||
                    currentNode.getNodeType() == NodeType.Table) {
                MatrixBox matrixNode = (MatrixBox) currentNode;
                // Lifts the pen by the ascent and lowers it by half a row height, so the first row
                // sits at the top of the box.
                pos.y = pos.y - currentNode.getAscent() + matrixNode.getRowHeight() / 2;
                currentNode.setPosition(pos.x + 2 * ChartPaints.density, pos.y);
                currentNode.setEndPosition(pos.x + currentNode.getWidth(), pos.y + currentNode.getHeight());
                // Children start 6 density units right; the box itself starts 2 units right.
                pos.x += 6 * ChartPaints.density;
                final List children = currentNode.getChildren();
                layoutNodes(children, pos);
                // The rows moved pos.y down, so afterwards the pen returns to the enclosing
                // element's y (the grandparent's when the box sits in an HLine) and moves to the
                // box's right edge.
                pos.x = (pos.x - 4 * ChartPaints.density + currentNode.getWidth());
                if (currentNode.getParent().getNodeType() == NodeType.HLine)
                    pos.y = currentNode.getParent().getParent().getStartPoint().y;
                else pos.y = currentNode.getParent().getStartPoint().y;
            } else if (currentNode.getNodeType() == NodeType.Row) {
                MatrixBox matrixNode = (MatrixBox) currentNode.getParent();
                float maxHeight = currentNode.getHeight();

                currentNode.setPosition(pos.x, pos.y);
                layoutNodes(currentNode.getChildren(), pos);

                // Sends the pen back to the matrix's left edge plus 4 density units and down one
                // row height for the next row. Example: matrix x 100 and density 2 give a next-row
                // x of 108.
                pos.x = (matrixNode.getStartPoint().x + 4 * ChartPaints.density);
                pos.y += matrixNode.getRowHeight();
            } else if (currentNode.getNodeType() == NodeType.Col) {
                // A Col sits inside a Row inside the matrix box, hence two getParent calls.
                MatrixBox matrixNode = (MatrixBox) currentNode.getParent().getParent();
                float maxHeight = currentNode.getHeight();

                currentNode.setPosition(pos.x, pos.y);
                // The end point is fixed at start plus the matrix column width, so after the
                // children the pen jumps there whatever the content width, keeping the columns
                // aligned.
                currentNode.setEndPosition(pos.x + matrixNode.getColumnWidth(), pos.y);
                layoutNodes(currentNode.getChildren(), pos);

                pos.x = currentNode.getEndPoint().x;
            } else if (currentNode.getNodeType() == NodeType.Default) {
                float maxHeight = currentNode.getHeight();
                // The stored y is the pen y plus the element height, treated as this element's
                // baseline.
                currentNode.setPosition(pos.x, pos.y + maxHeight);
                currentNode.setEndPosition(pos.x + currentNode.getWidth(), pos.y + maxHeight);
                layoutNodes(currentNode.getChildren(), pos);

                pos.x = (pos.x + currentNode.getWidth());
            } else if (currentNode.getNodeType() == NodeType.CurrentPos) {
                float maxHeight = currentNode.getHeight();

                currentNode.setPosition(pos.x, pos.y + maxHeight);
                currentNode.setEndPosition(pos.x + currentNode.getWidth(), pos.y + maxHeight);
                layoutNodes(currentNode.getChildren(), pos);

                pos.x = (pos.x + currentNode.getWidth());
            } else if (currentNode.getNodeType() == NodeType.Pow) {
                final float py = pos.y;
                // Raises the exponent by an eighth of its height. After the children, pos.x stays
                // where they ended.
                currentNode.setPosition(pos.x, py - currentNode.getHeight() / 8);
                currentNode.setEndPosition(pos.x + currentNode.getWidth(),
                        pos.y - currentNode.getHeight() / 8);
                pos.y = currentNode.getStartPoint().y;
                pos.x = currentNode.getStartPoint().x;
                layoutNodes(currentNode.getChildren(), pos);
                // Inside a root the saved pen y is restored; otherwise the pen goes back to the
                // parent's y.
                if (currentNode.getParent().getNodeType() == NodeType.Sqrt || currentNode.getParent().getNodeType() == NodeType.SqrtPow)
                    pos.y = py;
                else
                    pos.y = currentNode.getParent().getStartPoint().y;
            } else if (currentNode.getNodeType() == NodeType.SubScript) {
                final float py = pos.y;
                // Lowers the subscript by half its height plus 2 density units. Example: height 20
                // and density 2 put it at py + 12.
                currentNode.setPosition(pos.x, py + currentNode.getHeight() / 2 + 2 * ChartPaints.density);
                currentNode.setEndPosition(pos.x + currentNode.getWidth(),
                        pos.y + currentNode.getHeight() / 2 + 2 * ChartPaints.density);
                pos.y = currentNode.getStartPoint().y;
                pos.x = currentNode.getStartPoint().x;
                layoutNodes(currentNode.getChildren(), pos);

                if (currentNode.getParent().getNodeType() == NodeType.Sqrt || currentNode.getParent().getNodeType() == NodeType.SqrtPow)
                    pos.y = py;
                else
                    pos.y = currentNode.getParent().getStartPoint().y;
            } else if (currentNode.getNodeType() == NodeType.Fraction) {
                // The fraction only records the pen; its Counter and Denominator children place
                // themselves and leave the pen at the fraction's end.
                currentNode.setPosition(pos.x, pos.y);
                currentNode.setEndPosition(pos.x + currentNode.getWidth(), pos.y);
                layoutNodes(currentNode.getChildren(), pos);
            } else if (currentNode.getNodeType() == NodeType.Counter) {
                // Places the numerator above the fraction's pen y, by its descent plus a scaled 4.
                currentNode.setPosition(pos.x, pos.y - currentNode.getDescent() - ChartPaints.scale(4));
                currentNode.setEndPosition(pos.x + currentNode.getWidth(), pos.y - currentNode.getDescent() - ChartPaints.scale(4));
                pos.y = currentNode.getStartPoint().y;
                pos.x = currentNode.getStartPoint().x;
                layoutNodes(currentNode.getChildren(), pos);
                pos.x = (currentNode.getEndPoint().x);
            } else if (currentNode.getNodeType() == NodeType.Denominator) {
                // Positioned from the fraction's start rather than the pen, so the denominator
                // begins at the fraction's left edge whatever the numerator's width.
                currentNode.setPosition(currentNode.getParent().getStartPoint().x, currentNode.getParent().getStartPoint().y + currentNode.getAscent() + ChartPaints.scale(2));
                currentNode.setEndPosition(currentNode.getParent().getStartPoint().x + currentNode.getWidth(), currentNode.getParent().getStartPoint().y + currentNode.getAscent() + -ChartPaints.scale(2));
                pos.y = currentNode.getStartPoint().y;
                pos.x = currentNode.getStartPoint().x;
                layoutNodes(currentNode.getChildren(), pos);
                // Leaves the pen at the fraction's right end and baseline for the next sibling.
                pos.x = (currentNode.getParent().getEndPoint().x);
                pos.y = currentNode.getParent().getStartPoint().y;

            } else if (currentNode.getNodeType() == NodeType.Sqrt) {
                float maxHeight = currentNode.getHeight() / 2;
                // Uses the ascent for the vertical offset when known, else half the height.
                if (currentNode.getAscent() != 0) maxHeight = currentNode.getAscent();
                float additionalOffset = 0;
                // Inside a denominator the root and its content move down a scaled 2.
                if (currentNode.getParent().getNodeType() == NodeType.Denominator)
                    additionalOffset = ChartPaints.scale(2);
                currentNode.setPosition(pos.x, pos.y - maxHeight + currentNode.getPaint().getTextSize() + additionalOffset);
                currentNode.setEndPosition(pos.x + currentNode.getWidth(), pos.y + currentNode.getDescent() + additionalOffset);
                // Leaves 16 density units for the radical sign before the content.
                pos.x += (16 * ChartPaints.density);
                pos.y += additionalOffset;
                layoutNodes(currentNode.getChildren(), pos);
                pos.x = currentNode.getEndPoint().x;
            } else if (currentNode.getNodeType() == NodeType.HLine) {
                // The y is the line's own height, not the pen y. After the children the pen sits
                // 15 density units from the line's start.
                currentNode.setPosition(pos.x, currentNode.getHeight());
                currentNode.setEndPosition(pos.x + currentNode.getWidth(), currentNode.getHeight());
                pos.x += 15 * ChartPaints.density;
                layoutNodes(currentNode.getChildren(), pos);
                pos.x = currentNode.getStartPoint().x + 15 * ChartPaints.density;
            }

        }
    }

    /**
     * Converts editor nodes into layout elements in two passes per node. The first switch picks
     * the element type; Operator, DecimalSeparator and Bracket all become Default. The second
     * switch attaches the element, recurses into any children, adds a caret for a compact node
     * when showCaret is set, and calls layout once the children are in place so the size covers
     * them. Empty containers get a two-space Default child so they still have width.
     */
    private void buildNodes(ArrayList elements, LayoutElement parent, FontStyle style, int level) {
        LayoutElement inputNode = null;
        for (FormulaNode currentNode : (ArrayList<FormulaNode>) elements) {
            switch (currentNode.getType()) {
                case Counter:
                case Fraction:
                case Denominator:
                case Sqrt:
                    inputNode = ElementFactory.create(currentNode.getType(), parent, currentNode.getValue(), false, style, level, context);
                    break;
                case Default:
                case Operator:
                case DecimalSeparator:
                case Bracket:
                    inputNode = ElementFactory.create(NodeType.Default, parent, currentNode.getValue(), false, style, level, context);
                    break;
                case Pow:
                    inputNode = ElementFactory.create(currentNode.getType(), parent, currentNode.getValue(), false, style, level, context);
                    break;
            }
            switch (currentNode.getType()) {
                case Pow: {
                    if (colored) {
                        if (current != null)
                            inputNode.setColor(ThemeColors.getGrayColor());
                    }
                    attach(parent, inputNode);
                    // The exponent text from getArgument becomes a single Default child of the Pow
                    // element.
                    attach(inputNode, ElementFactory.create(NodeType.Default, inputNode, currentNode.getArgument(), true, style, level, context));
                    inputNode.layout();
                    if (currentNode.isCompact() && showCaret)
                        attach(parent, createCursor(parent, style, level));
                    break;
                }
                case Sqrt: {
                    if (currentNode.getArgument() != null)
                        inputNode.setText(currentNode.getArgument());
                    attach(parent, inputNode);
                    buildNodes(currentNode.getChildren(), inputNode, style, level);
                    if (currentNode.isCompact() && showCaret) {
                        // An ignored root puts the caret after the whole root in the parent
                        // instead of at the start of its content. selectAt sets this flag when a
                        // click lands past the right edge and the last child is a root.
                        if (currentNode.isIgnored()) {
                            attach(parent, createCursor(parent, style, level));
                            if (currentNode.getChildren().size() == 0)
                                attach(inputNode, ElementFactory.create(NodeType.Default, parent, "  ", false, style, level, context));
                        } else {
                            // Index 0 puts the caret before the root's existing content.
                            insert(inputNode, createCursor(parent, style, level), 0);
                        }
                    } else if (currentNode.getChildren().size() == 0) {
                        attach(inputNode, ElementFactory.create(NodeType.Default, parent, "  ", false, style, level, context));
                    }
                    inputNode.layout();
                    break;
                }
                case Fraction: {
                    attach(parent, inputNode);
                    buildNodes(currentNode.getChildren(), inputNode, style, level);
                    if (currentNode.isCompact() && showCaret) {
                        attach(parent, createCursor(parent, style, level));
                    }
                    inputNode.layout();
                    break;
                }
                case Counter: {
                    attach(parent, inputNode);
                    buildNodes(currentNode.getChildren(), inputNode, style, level);
                    if (currentNode.isCompact() && showCaret) {
                        // The caret goes first inside the numerator rather than after it.
                        insert(inputNode, createCursor(parent, style, level), 0);
                    } else if (currentNode.getChildren().size() == 0) {
                        attach(inputNode, ElementFactory.create(NodeType.Default, inputNode, "  ", false, style, level, context));
                    }
                    inputNode.layout();
                    break;
                }
                case Denominator: {
                    attach(parent, inputNode);
                    buildNodes(currentNode.getChildren(), inputNode, style, level);

                    if (currentNode.isCompact() && showCaret) {
                        insert(inputNode, createCursor(parent, style, level), 0);
                    } else if (currentNode.getChildren().size() == 0) {
                        attach(inputNode, ElementFactory.create(NodeType.Default, inputNode, "  ", false, style, level, context));
                        inputNode.layout();
                    }
                    inputNode.layout();
                    break;
                }
                case Default:
                case Operator:
                case Bracket:
                case DecimalSeparator: {
                    if (colorIndex != -1)
                        inputNode.setColor(colorIndex);
                    if (colored) {
                        if (current != null)
                            inputNode.setColor(ThemeColors.getGrayColor());
                    }
                    attach(parent, inputNode);
                    if (currentNode.isCompact() && showCaret)
                        attach(parent, createCursor(parent, style, level));
                    break;
                }
            }
            // Records the editor node the element was built from.
            inputNode.setSource(currentNode);
        }
    }

    /**
     * Same as attach, using the current element.
     */
    private void attachCurrent(LayoutElement parent) {
        if (parent != null) {
            parent.addChild(current);
        } else {
            nodes.add(current);
        }
    }

    private void attach(LayoutElement parent, LayoutElement inputNode) {
        if (parent != null) {
            parent.addChild(inputNode);
        } else {
            nodes.add(inputNode);
        }
    }

    /**
     * With pos 0, the new child goes before existing children; this is used to put the caret at
     * the start of a container.
     */
    private void insert(LayoutElement parent, LayoutElement inputNode, int pos) {
        if (parent != null) {
            parent.insertChild(inputNode, pos);
        } else
            nodes.add(pos, inputNode);
    }

    /**
     * Creates a blue "|" element and records its paint and the cursor flag that hasCursor and
     * getCursorPaint report.
     */
    private LayoutElement createCursor(LayoutElement parent, FontStyle style, int level) {
        LayoutElement cur = ElementFactory.create(NodeType.CurrentPos, parent, "|", false, style, level, context);
        cur.setColor(Color.BLUE);
        cursorPaint = cur.getPaint();
        cursorSet = true;
        return cur;
    }

    /**
     * Depth-first search in list order. It returns the deepest element whose bounds contain the
     * point, or the containing element itself when none of its children match, and null when
     * nothing matches. It does not descend into Pow, so a click on an exponent selects the whole
     * Pow element.
     */
    private LayoutElement findNode(List elements, int sx, int sy) {
        LayoutElement node;
        for (LayoutElement element : (List<LayoutElement>) elements) {
            if (element.containsPoint(sx, sy)) {
                if (element.getChildren() != null && element.getChildren().size() > 0 && element.getNodeType() != NodeType.Pow) {
                    node = findNode(element.getChildren(), sx, sy);
                    if (node == null) {
                        return element;
                    } else {
                        return node;
                    }
                } else {
                    return element;
                }
            }
        }
        return null;
    }

    List getNodes() {
        return nodes;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Builds at level 0.
     */
    void setExpression(EquationEditor expressionNodes, FontStyle style) {
        buildExpression(expressionNodes, style, 0);
    }

    /**
     * Clears the previous tree and caret state, then builds under a fresh Start root. Order
     * matters: buildNodes attaches and sizes the children, then the root is laid out, then
     * updateSize, then layoutNodes positions everything from the origin.
     */
    public void buildExpression(EquationEditor expressionNodes, FontStyle style, int level) {
        multiLine = false;
        cursorPaint = null;
        cursorSet = false;
        inHLine = false;
        nodes.clear();
        current = null;
        this.style = style;
        this.level = level;
        expression = expressionNodes;
        current = new LayoutElement(NodeType.Start, null, null, false, style, level);
        nodes.add(current);

        if (expression.getKind() == ValueType.TwoDimensionalPoint || expression.getKind() == ValueType.Vector) {
            // without a caret a placeholder point or vector shows only its first node
            if (!showCaret && expression.isPlaceholderFormula()) {
                ArrayList node = new ArrayList<FormulaNode>();
                node.add(expressionNodes.getNodes().get(0));
                buildNodes(node, current, style, level);
            } else {
                buildNodes(expressionNodes.getNodes(), current, style, level);
            }
        } else {
            buildNodes(expressionNodes.getNodes(), current, style, level);
        }

        // When the editor cursor is at the root, the caret is appended as the last child of the
        // root.
        if (expressionNodes.isAtRoot())
            attach(current, createCursor(current, style, level));

        current = (LayoutElement) nodes.get(0);
        current.layout();
        updateSize();

        size = new PointF(width, height);
        final PointF pos = new PointF(0, 0);
        // Positions start at (0, 0) after sizes are known, since layoutNodes reads widths and
        // heights.
        layoutNodes(nodes, pos);
    }

    public void setTokens(String[] tokens, FontStyle style) {
        buildFromTokens(tokens, style, 0);
    }

    /**
     * Parses a flat token stream into the tree without an explicit stack. Begin tokens create an
     * element and make it the parent; end tokens climb back through getParent. The mode flags are
     * fields that this method does not reset at the start, so a value left set by one stream
     * carries into the next call. It ends like buildExpression: root layout, updateSize, then
     * layoutNodes from the origin.
     */
    public void buildFromTokens(String[] tokens, FontStyle style, int level) {
        multiLine = false;
        cursorPaint = null;
        cursorSet = false;
        inHLine = false;
        nodes.clear();
        current = null;
        current = new LayoutElement(NodeType.Start, null, null, false, style, level);
        nodes.add(current);
        LayoutElement parent = current;
        for (int i = 0; i < tokens.length; i++) {
            String inputString = tokens[i];

            // Empty tokens are skipped before any mode flag consumes them.
            if ("".equals(inputString)) continue;
            if (inSqrtPow && !inputString.equals(ExprTags.sqrtPowEnd)) {
                current.setText(inputString);
                continue;
            }
            if (inHLinePhrase) {
                ((LabelElement) current).setLabel(inputString);
                inHLinePhrase = false;
                continue;
            }
            if (inColorNumber) {
                colorIndex = Integer.parseInt(inputString);
                inColorNumber = false;
                continue;
            }
            TokenType token = ElementFactory.parseType(inputString);

            // Once any HLine begins, isMultiLine returns false for the rest of this tree.
            if (token == TokenType.HLINEBEGIN) inHLine = true;
            if (token == TokenType.MATRIXBEGIN || token == TokenType.EQUATIONSBEGIN)
                multiLine = true;
            else if (token == TokenType.LINESBEGIN)
                multiLine = true;
            switch (token) {
                case COLBEGIN:
                case COUNTERBEGIN:
                case DENOMINATORBEGIN:
                case FRACTIONBEGIN:
                case FRACTIONBEGINNUMBER:
                case MATRIXBEGIN:
                case TABLEBEGIN:
                case EQUATIONSBEGIN:
                case LINESBEGIN:
                case ROWBEGIN:
                case HLINEBEGIN:
                case SQRT:

                    current = ElementFactory.create(token.nodeType(), parent, inputString, (inPow || inSub), style, level, context);
                    attachCurrent(parent);
                    // In a Table row that already held another child before this column, the new
                    // column is marked spanned. Example: the first column of a row is unspanned,
                    // the second and later are spanned.
                    if (parent.getNodeType() == NodeType.Row && token.nodeType() == NodeType.Col && parent.getParent() != null && parent.getParent().getNodeType() == NodeType.Table
                            && parent.getChildren().size() > 1)
                        ((ColumnElement) current).setSpanned(true);
                    parent = current;
                    break;
                case DEFAULT: {
                    current = ElementFactory.create(token.nodeType(), parent, inputString, inPow || inSub, style, level, context);
                    if (colorIndex != -1)
                        current.setColor(colorIndex);
                    attachCurrent(parent);
                    break;
                }
                case CURRENTPOS:
                    current = ElementFactory.create(token.nodeType(), parent, inputString, inPow || inSub, style, level, context);
                    current.setColor(Color.BLUE);
                    cursorPaint = current.getPaint();
                    cursorSet = true;
                    attachCurrent(parent);
                    break;
                // current is the last child inside the numerator or denominator. That container is
                // laid out, and current climbs two levels to the fraction, which becomes the
                // parent for the next begin token.
                case DENOMINATOREND:
                case COUNTEREND:
                    current.getParent().layout();
                    current = current.getParent().getParent();
                    parent = current;
                    break;
                // Lays out the container holding current and moves current up to it. Execution
                // then falls into FRACTIONEND, which lays that container out again and sets the
                // parent to its parent.
                case SQRTEND:
                case MATRIXEND:
                case EQUATIONSEND:
                case TABLEEND:
                case LINESEND:
                case ROWEND:
                case COLEND:
                case HLINEEND:
                    current.getParent().layout();
                    current = current.getParent();
                    // falls through to finish the enclosing element
                case FRACTIONEND:
                    current.layout();
                    parent = current.getParent();
                    break;
                case HLINEPHRASEBEGIN:
                    inHLinePhrase = true;
                    break;
                case HLINEPHRASEEND:
                    inHLinePhrase = false;
                    break;
                case POW: {
                    current = ElementFactory.create(token.nodeType(), parent, inputString, inPow || inSub, style, level, context);
                    // Set after creating the Pow element, so the Pow itself gets the outer flag
                    // and only its children get true.
                    inPow = true;
                    attachCurrent(parent);
                    parent = current;
                    break;
                }
                // Lays out the Pow holding current and moves current to it; the Pow's parent
                // becomes the parent again.
                case POWEND: {
                    current.getParent().layout();
                    current = current.getParent();
                    inPow = false;
                    parent = current.getParent();
                    break;
                }
                case SQRTPOW:
                    inSqrtPow = true;
                    break;
                case SQRTPOWEND:
                    inSqrtPow = false;
                    break;
                case SUB: {
                    // Subscript boxes are created directly at level 0 rather than through the
                    // factory with the build's level.
                    current = new SubScriptBox(NodeType.SubScript, parent, inputString, style, 0);
                    inSub = true;
                    attachCurrent(parent);
                    parent = current;
                    break;
                }
                case SUBEND: {
                    current.getParent().layout();
                    current = current.getParent();
                    inSub = false;
                    parent = current.getParent();
                    break;
                }
                case COLOREND:
                    colorIndex = -1;
                    inColor = false;
                    break;
                case COLORNUMBERBEGIN:
                    inColorNumber = true;
                    break;
                case COLORNUMBEREND:
                    inColorNumber = false;
                    break;
                default:
                    break;
            }
            // Runs after every token, including closing ones, where current is the container just
            // closed.
            if (colored) {
                if (current != null)
                    current.setColor(ThemeColors.getGrayColor());
            }

        }
        // current returns to the root so updateSize reads the root's size.
        current = (LayoutElement) nodes.get(0);
        current.layout();
        updateSize();

        size = new PointF(width, height);
        PointF pos = new PointF(0, 0);
        layoutNodes(nodes, pos);
    }

    public Paint getCursorPaint() {
        return cursorPaint;
    }

    public boolean hasCursor() {
        return cursorSet;
    }

    /**
     * True only for matrix, equations or lines content that had no HLine.
     */
    public boolean isMultiLine() {
        return multiLine && !inHLine;
    }

    /**
     * Moves the editor cursor to the clicked element. A click right of the root's width moves the
     * cursor to null; if the root's last child is a root element, it is also marked ignored so the
     * next build puts the caret after it. Otherwise findNode searches the root's children, and a
     * hit on the caret element itself is skipped.
     */
    public void selectAt(int sx, int sy) {
        if (expression == null)
            return;
        LayoutElement selected;
        if (nodes.size() > 0) {
            LayoutElement p = (LayoutElement) nodes.get(0);
            if (sx > p.getWidth()) {
                expression.moveCursor(null);
                if (((LayoutElement) p.getChildren().get(p.getChildren().size() - 1)).getNodeType() == NodeType.Sqrt) {
                    FormulaNode lastNode = ((LayoutElement) p.getChildren().get(p.getChildren().size() - 1)).getNode();
                    if (lastNode != null) {
                        lastNode.setIgnored(true);
                    }
                }
            } else {
                selected = findNode(((LayoutElement) nodes.get(0)).getChildren(), sx, sy);
                if (selected != null && selected.getNodeType() != NodeType.CurrentPos) {
                    if (selected.getNode() != null) {
                        expression.moveCursor(selected.getNode());
                    }
                }
            }
        }
    }

    /**
     * Read while building, so it must be set before the next build to take effect.
     */
    public void setColored(boolean colored) {
        this.colored = colored;
    }

    /**
     * Read while building, so it must be set before the next build to take effect.
     */
    public void setShowCaret(Boolean showCaret) {
        this.showCaret = showCaret;
    }
}
