/*
 * Edits a formula held as a tree of FormulaNode objects, one token at a time. insertToken
 * classifies each token and works out, from the cursor node, which child list and index receive
 * the new node. It also expands compound commands (reciprocal, point and vector templates) into
 * recursive insertToken calls. deleteToken either removes nodes or steps the cursor into and out
 * of fractions and roots. Both move the cursor through selectNode, which keeps currentNode and the
 * compact-highlighted selectedNode in step; the kind set by setKind changes the rules, and
 * toTokens flattens the top-level nodes back into tokens.
 */
package formula;

import app.formula.ValueType;
import math.ExprTags;
import math.MathUtils;
import i18n.Messages;

import java.util.ArrayList;
import java.util.Iterator;

public class EquationEditor {
    /**
     * Top-level nodes of the formula, in order; nested content lives in each node's children list,
     * and every new node also receives this list as its last constructor argument.
     */
    private ArrayList nodes;

    /**
     * Every Counter and Sqrt node created by insertToken is appended here.
     */
    private ArrayList containerNodes;
    /**
     * Insertion cursor: the next node is placed relative to it, and null means append at the top
     * level.
     */
    private FormulaNode currentNode;
    /**
     * Node currently drawn compact; selectNode clears the flag on it before moving on, and it
     * keeps its old value when the cursor moves to null.
     */
    private FormulaNode selectedNode;
    private ValueType kind;
    /**
     * Becomes true only through selectNode(null); while set, point and vector formulas drop every
     * inserted token other than Delete and DeleteAll unless a template is being composed.
     */
    private boolean atRoot = false;
    /**
     * Passed to each new node through setAllowQuestion.
     */
    private boolean inverted;

    private Boolean enabled = false;

    /**
     * Set while TwoPoints or Vector2D expand into bracket tokens, so the point and vector guards
     * in insertToken let those inner insertions through.
     */
    private boolean composing = false;

    /**
     * Extra argument for the node built from the current token: "3" for sqrt3, "2" or "3" for pow2
     * and pow3, otherwise null; classifyToken resets it on every call.
     */
    private String suffix = null;
    private String errorMessage;

    public EquationEditor() {

        nodes = new ArrayList();
        containerNodes = new ArrayList();
    }

    /**
     * Un-compacts the previous selection, then for a non-null node compacts it and clears atRoot,
     * while null only sets atRoot; currentNode takes the new value in both cases.
     */
    private void selectNode(FormulaNode node) {
        if (selectedNode != null) {
            selectedNode.setCompact(false);
        }
        if (node == null) {
            atRoot = true;
        } else {
            selectedNode = node;
            node.setCompact(true);
            atRoot = false;
        }
        currentNode = node;
    }

    /**
     * Maps a token to a NodeType and sets suffix as a side effect; digits, operators and brackets
     * are matched by content, the named commands by reference with ==, and anything unmatched is
     * Default.
     */
    private NodeType classifyToken(String token) {

        suffix = null;
        // This is a substring test, so a multi-digit token such as "42" and the empty string both
        // land here as Default, which also keeps the charAt(0) check further down from ever seeing
        // an empty token.
        if ("1234567890".contains(token)) {
            return NodeType.Default;
        }
        if (("+-*<=>;≤≥" + ExprTags.timesSymbol).contains(token)) {
            return NodeType.Operator;
        }
        if (token.equals(")") || token.equals("(")) {
            return NodeType.Bracket;
        }

        if (token.equals("[") || token.equals("]")) {
            return NodeType.Bracket;
        }

        if (token == "end") {
            return NodeType.End;
        }
        if (token == "sqrt") {
            return NodeType.Sqrt;
        }

        if (token == "sqrt3") {
            suffix = "3";
            return NodeType.Sqrt;
        }
        if (token == "reciprocal") {
            return NodeType.Reciprocal;
        }
        if (token == "counter") {
            return NodeType.Counter;
        }
        if (token == "denominator") {
            return NodeType.Denominator;
        }
        if (token == "fraction") {
            return NodeType.Fraction;
        }
        if (token == "pow2") {
            suffix = "2";
            return NodeType.Pow;
        }
        if (token == "pow3") {
            suffix = "3";
            return NodeType.Pow;
        }
        // The first character is compared with MathUtils.getDecimalPoint(), so the configured
        // separator is recognised as well as ".".
        if (token == "." || (token.charAt(0) == MathUtils.getDecimalPoint())) {
            return NodeType.DecimalSeparator;
        }
        if (token == "deleteAll") {
            return NodeType.DeleteAll;
        }
        if (token == "delete") {
            return NodeType.Delete;
        }
        if (token == "twoPoints") {
            return NodeType.TwoPoints;
        }
        if (token == "vector2D") {
            return NodeType.Vector2D;
        }

        return NodeType.Default;

    }

    /**
     * Applies one token to the tree at the cursor and then moves the cursor to the node it
     * created, or to wherever a navigation token leads.
     */
    public void insertToken(String token) {

        NodeType nodeType = classifyToken(token);

        // DeleteAll empties only the top-level list and clears both cursor fields; atRoot is left
        // as it was.
        if (nodeType == NodeType.DeleteAll) {
            nodes.clear();
            currentNode = null;
            selectedNode = null;
            return;
        }
        // On an empty formula Delete is dropped, except for points and vectors, whose template
        // counts as empty but whose cursor deleteToken can still move.
        if (nodeType == NodeType.Delete) {
            if (this.isPlaceholderFormula()) {
                if (kind != ValueType.TwoDimensionalPoint && kind != ValueType.Vector) {
                    return;
                }
            }
            deleteToken();
            return;
        }

        // Point and vector guards, skipped while composing a template: a token is rejected when
        // the cursor is at the root, when it sits on the closing template bracket (the last
        // top-level node), or when it rests on an empty-valued node in a formula of more than two
        // nodes, where only End may pass.
        if (!composing && (kind == ValueType.TwoDimensionalPoint || kind == ValueType.Vector)) {
            if (atRoot) {
                return;
            }

            // With no cursor, the last top-level node becomes the cursor so the closing-bracket
            // test can apply to it.
            if (currentNode == null && nodes.size() > 0) {
                currentNode = (FormulaNode) nodes.get(nodes.size() - 1);
            }
            if (kind == ValueType.TwoDimensionalPoint || kind == ValueType.Vector) {
                if (currentNode != null && currentNode.getParent() == null && currentNode.getType() == NodeType.Bracket) {
                    int pos = nodes.indexOf(currentNode);
                    if (pos == nodes.size() - 1) {
                        return;
                    }
                }

            }
            if (currentNode != null && currentNode.getValue() != null && currentNode.getValue().equals("") && nodes.size() > 2) {
                if (nodeType != NodeType.End) {
                    return;
                }
            }
        }

        // A counter lives inside a fraction, so the Fraction node is inserted first and becomes
        // currentNode; processing then continues and the Counter case below adds the counter as
        // the fraction's first child.
        if (nodeType == NodeType.Counter) {
            insertToken("fraction");
        }
        // Composed from three tokens: "counter" builds the fraction with counter and denominator,
        // "1" goes to the front of the counter, and End from that last counter child moves the
        // cursor to the denominator, leaving 1 over an empty denominator.
        if (nodeType == NodeType.Reciprocal) {
            insertToken("counter");
            insertToken("1");
            insertToken("end");
            return;
        }
        // Builds "( ; )" with the guards switched off, then selects the node at index 1 of the
        // top-level list so typing continues right after it.
        if (nodeType == NodeType.TwoPoints) {
            composing = true;
            insertToken("(");
            insertToken(";");
            insertToken(")");
            composing = false;
            selectNode((FormulaNode) nodes.get(1));

            return;
        }
        // Same as TwoPoints, with square brackets for a vector.
        if (nodeType == NodeType.Vector2D) {
            composing = true;
            insertToken("[");
            insertToken(";");
            insertToken("]");
            composing = false;
            selectNode((FormulaNode) nodes.get(1));
            return;
        }

        // Resolves where the new node goes: nodes_tmp is the receiving list, parentNode its owner,
        // and pos encodes the index, where -2 means append, -1 means front (pos + 1 = 0), and any
        // other value is the cursor's own index so the new node follows it.
        ArrayList nodes_tmp = nodes;
        FormulaNode parentNode;
        int pos;
        if (currentNode != null) {
            // Leaf nodes, filled fractions, powers and stepped-out (ignored) roots take the new
            // node as their next sibling.
            if (currentNode.getType() == NodeType.Default || currentNode.getType() == NodeType.Bracket || currentNode.getType() == NodeType.DecimalSeparator || currentNode.getType() == NodeType.Operator) {
                parentNode = currentNode.getParent();
                if (parentNode == null) {
                    nodes_tmp = nodes;
                } else {
                    nodes_tmp = parentNode.getChildren();
                }
                pos = nodes_tmp.indexOf(currentNode);

            } else if (currentNode.getType() == NodeType.Fraction && currentNode.getChildren().size() > 0) {
                parentNode = currentNode.getParent();
                if (parentNode == null) {
                    nodes_tmp = nodes;
                } else {
                    nodes_tmp = parentNode.getChildren();
                }
                pos = nodes_tmp.indexOf(currentNode);
            } else if (currentNode.getType() == NodeType.Pow) {
                parentNode = currentNode.getParent();
                if (parentNode == null) {
                    nodes_tmp = nodes;
                } else {
                    nodes_tmp = parentNode.getChildren();
                }
                pos = nodes_tmp.indexOf(currentNode);
            } else if (currentNode.getType() == NodeType.Sqrt) {
                if (currentNode.isIgnored()) {
                    parentNode = currentNode.getParent();
                    if (parentNode == null) {
                        nodes_tmp = nodes;
                    } else {
                        nodes_tmp = parentNode.getChildren();
                    }
                    pos = nodes_tmp.indexOf(currentNode);
                } else {
                    // A root the cursor is inside takes the new node at the front of its children.
                    parentNode = currentNode;
                    nodes_tmp = parentNode.getChildren();
                    pos = -1;
                }
            } else {
                // Any other cursor node, such as an empty Fraction, a Counter or a Denominator,
                // becomes the parent; Counter and Denominator receive content at the front unless
                // the token is itself a Denominator, and everything else appends.
                parentNode = currentNode;
                nodes_tmp = parentNode.getChildren();
                if (currentNode.getType() == NodeType.Counter || currentNode.getType() == NodeType.Denominator) {
                    if (nodeType != NodeType.Denominator) {
                        pos = -1;
                    } else {
                        pos = -2;
                    }
                } else {
                    pos = -2;

                }
            }
        } else {
            // No cursor: append at the top level.
            parentNode = null;
            pos = -2;
        }

        FormulaNode newNode = null;
        // End moves the cursor on to the next place without creating a node.
        if (nodeType == NodeType.End) {

            if (currentNode != null) {
                // A filled counter or denominator is entered at its first child.
                if ((currentNode.getType() == NodeType.Counter || currentNode.getType() == NodeType.Denominator) && currentNode.getChildren().size() > 0) {
                    selectNode((FormulaNode) currentNode.getChildren().get(0));
                    return;
                }
                // An empty root is stepped over: marking it ignored makes the next token go after
                // it instead of inside.
                if (currentNode.getType() == NodeType.Sqrt && currentNode.getChildren().size() == 0) {
                    currentNode.setIgnored(true);
                    selectNode(currentNode);
                    return;
                }
                // A filled root that the cursor is not yet past is entered at its first child.
                if (currentNode.getType() == NodeType.Sqrt && currentNode.getChildren().size() > 0 && currentNode.isIgnored() == false) {
                    currentNode.setIgnored(false);
                    selectNode((FormulaNode) currentNode.getChildren().get(0));
                    return;
                }

                ArrayList siblings;
                if (currentNode.getParent() == null) {
                    siblings = nodes;
                } else {
                    siblings = currentNode.getParent().getChildren();
                }

                if (siblings != null) {
                    int indx = siblings.indexOf(currentNode);

                    // At the end of a child list End climbs out: from a root, which is marked
                    // ignored so input continues after it; from a counter to the sibling
                    // denominator at index 1 of the fraction; or from a denominator to the
                    // fraction itself. At the top level there is nowhere to go and nothing
                    // changes.
                    if (indx == siblings.size() - 1) {

                        FormulaNode node = currentNode.getParent();
                        if (node == null) {
                            return;
                        }
                        if (node.getType() == NodeType.Sqrt) {
                            node.setIgnored(true);
                            selectNode(node);
                            return;
                        } else if (node.getType() == NodeType.Counter) {
                            FormulaNode n = (FormulaNode) node.getParent().getChildren().get(1);
                            selectNode(n);
                            return;
                        } else if (node.getType() == NodeType.Denominator) {

                            selectNode(node.getParent());
                            return;
                        }

                    }
                    // Otherwise the cursor steps to the following sibling, using the pos worked
                    // out above, which is the cursor's own index for the sibling-insert types. A
                    // fraction is entered at its counter, and a root is un-ignored so the next
                    // token goes inside it.
                    FormulaNode n = (FormulaNode) siblings.get(pos + 1);
                    if (n.getType() == NodeType.Fraction) {
                        n = (FormulaNode) n.getChildren().get(0);
                    } else if (n.getType() == NodeType.Sqrt) {
                        n.setIgnored(false);
                    }

                    selectNode(n);
                    return;
                }

            }

        }

        // End tokens not handled above match no case, so newNode stays null and the final
        // selectNode(null) sets atRoot.
        switch (nodeType) {

            // Example with an empty top level: "counter" first inserts Fraction F, then this case
            // adds Counter C to F's children, and the recursive "denominator" appends D to F,
            // giving F[C, D]; the selectNode after the switch puts the cursor back on C.
            case Counter: {
                newNode = new FormulaNode(null, nodeType, parentNode, null, nodes);
                if (pos == -2) {
                    nodes_tmp.add(newNode);
                } else {
                    nodes_tmp.add(pos + 1, newNode);
                }
                currentNode = newNode;
                containerNodes.add(newNode);
                insertToken("denominator");

                break;
            }

            // A new root is not ignored, so the next token goes to the front of its children.
            case Sqrt: {

                newNode = new FormulaNode(token, nodeType, parentNode, suffix, nodes);
                currentNode = newNode;
                if (pos == -2) {
                    nodes_tmp.add(newNode);
                } else {
                    nodes_tmp.add(pos + 1, newNode);
                }

                containerNodes.add(newNode);
                break;
            }

            // A power attaches to the node before the insertion point, the base; when that base is
            // a fraction, a root or another power, brackets are added so the exponent covers the
            // whole base.
            case Pow: {
                newNode = new FormulaNode(token, nodeType, parentNode, suffix, nodes);

                if (nodes_tmp.size() > 0) {
                    // With no cursor the base is the last node, and pos -1 (front of a container)
                    // is treated as index 0.
                    if (currentNode == null) {
                        pos = nodes_tmp.size() - 1;
                    }
                    if (pos == -1) {
                        pos = 0;
                    }
                    switch (((FormulaNode) nodes_tmp.get(pos)).getType()) {

                        // Example: with [a, √] and the cursor on √ at pos 1, "(" goes in at 1
                        // giving [a, (, √], pos becomes 3 and ")" goes in at 3, so the new power
                        // lands at 4, after ")".
                        case Fraction:
                        case Sqrt: {
                            nodes_tmp.add(pos, new FormulaNode("(", NodeType.Bracket, parentNode, null, nodes));
                            FormulaNode node = new FormulaNode(")", NodeType.Bracket, parentNode, null, nodes);
                            pos += 2;
                            nodes_tmp.add(pos, node);

                            break;
                        }
                        // Stacking a power on a power: an opening bracket goes before the base of
                        // the existing power and a closing one after that power, so the new
                        // exponent covers both.
                        case Pow: {
                            int p = 0;
                            if (nodes_tmp.size() > 1 && pos > 0) {

                                // Walks left from the ")" before the power, counting ")" as +1 and
                                // "(" as -1; when the balance reaches 0 the matching "(" has been
                                // found and the new "(" goes in front of it. Example: [(, a, ), ²]
                                // with pos 3 becomes [(, (, a, ), ²] with pos 4.
                                if (((FormulaNode) nodes_tmp.get(pos - 1)).getType() == NodeType.Bracket && ((FormulaNode) nodes_tmp.get(pos - 1)).getValue() == ")") {
                                    p = 0;
                                    int i = pos - 1;
                                    do {

                                        if (((FormulaNode) nodes_tmp.get(i)).getValue() == "(") {
                                            p--;
                                        } else if (((FormulaNode) nodes_tmp.get(i)).getValue() == ")") {
                                            p++;
                                        }
                                        if (p == 0) {
                                            FormulaNode node = new FormulaNode("(", NodeType.Bracket, parentNode, null, nodes);
                                            nodes_tmp.add(i, node);
                                            pos++;
                                            break;
                                        }
                                        i--;

                                    } while (i >= 0);

                                } else {
                                    // A plain number as base: walk left over digits and decimal
                                    // separators to the first node of another type or with an
                                    // empty value, and open the bracket just after it, or at index
                                    // 0 if the number starts the list. Example: [+, 1, 2, ²] with
                                    // pos 3 becomes [+, (, 1, 2, ²].
                                    if (((FormulaNode) nodes_tmp.get(pos - 1)).getType() == NodeType.Default) {
                                        int i = pos - 1;
                                        do {

                                            // stop at the first node that is not part of the number
                                            if ((((FormulaNode) nodes_tmp.get(i)).getType() != NodeType.Default || ((FormulaNode) nodes_tmp.get(i)).getValue().equals("")) && ((FormulaNode) nodes_tmp.get(i)).getType() != NodeType.DecimalSeparator) {

                                                FormulaNode node = new FormulaNode("(", NodeType.Bracket, parentNode, null, nodes);
                                                nodes_tmp.add(i + 1, node);
                                                break;
                                            }
                                            if (i == 0) {
                                                FormulaNode node = new FormulaNode("(", NodeType.Bracket, parentNode, null, nodes);
                                                nodes_tmp.add(i, node);
                                                break;
                                            }
                                            i--;

                                        } while (i >= 0);

                                        pos++;
                                    }
                                }
                            }
                            // The closing bracket goes right after the existing power; continuing
                            // the example, pos 4 gives [+, (, 1, 2, ², )] and the new power is
                            // added at index 6.
                            FormulaNode node = new FormulaNode(")", NodeType.Bracket, parentNode, null, nodes);
                            pos += 1;
                            nodes_tmp.add(pos, node);

                            break;
                        }
                        default:
                            break;
                    }
                }
                // A non-negative pos inserts right after that index; -2 appends.
                if (pos == -2) {
                    nodes_tmp.add(newNode);
                } else {
                    nodes_tmp.add(pos + 1, newNode);
                }
                break;
            }
            case SubScript:
                newNode = new FormulaNode(token, nodeType, parentNode, suffix, nodes);

                if (pos == -2) {
                    nodes_tmp.add(newNode);
                } else {
                    nodes_tmp.add(pos + 1, newNode);
                }
                break;

            case Default:
            case Bracket:
            case DecimalSeparator:
            case Operator:
                newNode = new FormulaNode(token, nodeType, parentNode, null, nodes);

                if (pos == -2) {
                    nodes_tmp.add(newNode);
                } else {
                    nodes_tmp.add(pos + 1, newNode);
                }
                break;

            // The denominator is appended to the children of the cursor's parent, which in the
            // counter flow is the fraction, so currentNode must have a parent here.
            case Denominator: {

                newNode = new FormulaNode(null, nodeType, currentNode.getParent(), null, nodes);
                currentNode.getParent().getChildren().add(newNode);
                break;
            }
            // The new fraction becomes the cursor so the Counter case that follows places the
            // counter inside it.
            case Fraction: {

                newNode = new FormulaNode(null, nodeType, parentNode, null, nodes);
                if (pos == -2) {
                    nodes_tmp.add(newNode);
                } else {
                    nodes_tmp.add(pos + 1, newNode);
                }
                currentNode = newNode;

                break;
            }
        }

        // Each created node learns whether the formula is a point or vector and whether questions
        // are allowed.
        if (newNode != null) {
            newNode.setPointMode(kind == ValueType.TwoDimensionalPoint || kind == ValueType.Vector);
            newNode.setAllowQuestion(inverted);
        }
        selectNode(newNode);

    }

    /**
     * Returns true when an error was found and stores its message, and false when the formula
     * passes. A function formula with more than one top-level node must contain "=" among them;
     * then every top-level node's own validate runs in order, and the first failure's error is
     * kept.
     */
    public Boolean validate() {

        errorMessage = null;
        if (kind == ValueType.Function && nodes != null && nodes.size() > 1) {
            Iterator iterator = nodes.iterator();
            while (iterator.hasNext()) {
                FormulaNode node = (FormulaNode) iterator.next();
                if (node.getValue() != null && node.getValue().equals("=")) {
                    break;
                }
                // Reaching the last node without meeting "=" means the sign is missing.
                if (!iterator.hasNext()) {
                    errorMessage = Messages.get("Funkcja powinna mieć znak '=' np. y=2x-3");
                    return true;
                }

            }

        }
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            FormulaNode node = (FormulaNode) iterator.next();
            if (!node.validate()) {
                errorMessage = node.getError();
                return true;
            }

        }
        return false;

    }

    /**
     * Reports whether the formula holds no real input yet; the generic rule accepts no nodes, a
     * single node with an empty value, or two nodes whose second value is "|".
     */
    public Boolean isPlaceholderFormula() {
        boolean empty = nodes.size() == 0
                || (nodes.size() == 1 && "".equals(((FormulaNode) nodes.get(0)).getValue()))
                || (nodes.size() == 2 && ((FormulaNode) nodes.get(1)).getValue() != null && ((FormulaNode) nodes.get(1)).getValue().equals("|"));

        // a point or vector is empty while only its template "( ; )" or "[ ; ]" is present
        if (kind == ValueType.TwoDimensionalPoint) {
            // For points and vectors the generic result is replaced, so an empty list then counts
            // as non-empty, and index 0 is not examined.
            empty = nodes.size() == 4
                    && ((FormulaNode) nodes.get(1)).getValue().equals("(")
                    && ((FormulaNode) nodes.get(2)).getValue().equals(";")
                    && ((FormulaNode) nodes.get(3)).getValue().equals(")");
        }
        if (kind == ValueType.Vector) {
            empty = nodes.size() == 4
                    && ((FormulaNode) nodes.get(1)).getValue().equals("[")
                    && ((FormulaNode) nodes.get(2)).getValue().equals(";")
                    && ((FormulaNode) nodes.get(3)).getValue().equals("]");
        }
        return empty;
    }

    /**
     * Backspace-like deletion relative to the cursor: plain nodes are removed, but fractions,
     * denominators and filled roots first move the cursor into or around them, so removing such a
     * structure can take several calls.
     */
    public void deleteToken() {
        if (nodes.size() == 0) {
            return;
        }
        // With no cursor, act on the last top-level node.
        if (currentNode == null) {
            currentNode = (FormulaNode) nodes.get(nodes.size() - 1);
        }
        // Nodes with an empty value are not deleted here.
        if (currentNode.getValue() != null && currentNode.getValue().equals("")) {
            return;
        }

        // The template's ";" and outer brackets are kept: on ";" the cursor moves one node left as
        // long as it stays at index 1 or above, on the closing bracket it moves left, and on the
        // opening bracket at index 1 nothing happens.
        if (kind == ValueType.TwoDimensionalPoint || kind == ValueType.Vector) {
            if (currentNode != null && currentNode.getValue() != null && currentNode.getValue().equals(";")) {
                int pos = nodes.indexOf(currentNode);
                if (pos > 1) {
                    selectNode((FormulaNode) nodes.get(pos - 1));
                }
                return;
            }

            if (currentNode != null && currentNode.getParent() == null && currentNode.getType() == NodeType.Bracket) {
                int pos = nodes.indexOf(currentNode);
                if (pos == nodes.size() - 1) {
                    selectNode((FormulaNode) nodes.get(pos - 1));
                    return;
                }
                if (pos == 1) {
                    return;
                }
            }
        }

        ArrayList nodes_temp = nodes;

        // Deleting from just after a fraction enters its denominator at the last child, marked
        // ignored, without removing anything.
        if (currentNode.getType() == NodeType.Fraction) {
            nodes_temp = ((FormulaNode) (currentNode.getChildren().get(1))).getChildren();
            // An empty denominator becomes the cursor, and since this path does not return, the
            // Denominator branch below runs next and moves the cursor on into the counter.
            if (nodes_temp.size() == 0) {
                currentNode = (FormulaNode) currentNode.getChildren().get(1);
                selectNode(currentNode);
                if (nodes_temp.size() > 0) {
                    ((FormulaNode) (nodes_temp.get(nodes_temp.size() - 1))).setIgnored(true);
                }

            } else {

                currentNode = (FormulaNode) nodes_temp.get(nodes_temp.size() - 1);
                selectNode(currentNode);
                ((FormulaNode) (nodes_temp.get(nodes_temp.size() - 1))).setIgnored(true);
                return;
            }
        }
        // From a denominator the cursor moves to the end of the counter's children, or to the
        // Counter itself when the counter is empty; nothing is removed.
        if (currentNode.getType() == NodeType.Denominator) {
            nodes_temp = ((FormulaNode) (currentNode.getParent().getChildren().get(0))).getChildren();
            if (nodes_temp.size() == 0) {
                currentNode = (FormulaNode) currentNode.getParent().getChildren().get(0);
                selectNode(currentNode);
                return;
            }
            currentNode = (FormulaNode) nodes_temp.get(nodes_temp.size() - 1);
            currentNode.setIgnored(true);
            selectNode(currentNode);

            return;
        }

        // At an empty counter the whole fraction is removed from its list, while a counter with
        // content only moves the cursor to the node before the fraction. Example: [a, F] with the
        // cursor on F's empty counter removes F and selects a; a fraction at index 0 leaves the
        // cursor unchanged.
        if (currentNode.getType() == NodeType.Counter) {

            Boolean remove = currentNode.getChildren().size() == 0;

            FormulaNode parent = currentNode.getParent();
            if (parent.getParent() == null) {
                nodes_temp = nodes;
            } else {
                nodes_temp = parent.getParent().getChildren();
            }
            int pos = nodes_temp.indexOf(parent);
            if (remove) {
                nodes_temp.remove(parent);
            }
            if (nodes_temp.size() > 0) {
                if (pos < 1) {
                    return;
                }
                if (pos - 1 < nodes_temp.size()) {
                    selectNode((FormulaNode) nodes_temp.get(pos - 1));
                }
            } else {

                if (parent.getParent() != null) {
                    selectNode(parent.getParent());
                }

            }

            // usuń ułamek
        } else if (currentNode.getType() == NodeType.Sqrt && currentNode.getChildren().size() > 0) {
            // A root with content: if the cursor is after it, step inside to its last child; if
            // the cursor is at its start, move to the previous sibling without deleting.
            if (currentNode.isIgnored()) {
                currentNode.setIgnored(false);
                selectNode((FormulaNode) currentNode.getChildren().get(currentNode.getChildren().size() - 1));
            } else {
                if (currentNode.getParent() == null) {
                    nodes_temp = nodes;
                } else {
                    nodes_temp = currentNode.getParent().getChildren();
                }
                int pos = nodes_temp.indexOf(currentNode);
                if (pos > 0) {
                    selectNode((FormulaNode) nodes_temp.get(pos - 1));

                }

            }
        } else {
            // Any other node is removed from its list, and the previous sibling becomes the
            // cursor, marked ignored; when the first or only node of a child list is removed, the
            // parent is selected instead.
            if (currentNode.getParent() == null) {
                nodes_temp = nodes;
            } else {
                nodes_temp = currentNode.getParent().getChildren();
            }
            int pos = nodes_temp.indexOf(currentNode);
            nodes_temp.remove(currentNode);
            if (nodes_temp.size() > 0) {
                if (pos == 0) {

                    if (currentNode.getParent() != null) {
                        selectNode(currentNode.getParent());
                    }
                } else {
                    FormulaNode n = (FormulaNode) nodes_temp.get(pos - 1);
                    n.setIgnored(true);
                    selectNode(n);
                }

            } else {
                if (currentNode.getParent() != null) {
                    selectNode(currentNode.getParent());
                }

            }
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the field itself, so changes made by the caller act on the editor's own list.
     */
    public ArrayList getNodes() {
        return nodes;
    }

    public ValueType getKind() {
        return kind;
    }

    public boolean isAtRoot() {
        return atRoot;

    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Puts the cursor on a node chosen from outside; a root target and every root among its
     * ancestors are un-ignored, so the next token goes inside them rather than after them.
     */
    public void moveCursor(FormulaNode node) {
        if (node != null && node.getType() == NodeType.Sqrt) {
            node.setIgnored(false);
        }
        selectNode(node);

        while (node != null) {
            if (node.getParent() != null) {
                if (node.getParent().getType() == NodeType.Sqrt) {
                    node.getParent().setIgnored(false);
                }
                node = node.getParent();
            } else {
                node = null;
            }
        }
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setKind(ValueType kind) {
        this.kind = kind;
    }

    /**
     * Each top-level node appends its tokens to one list in order, and that list is copied into
     * the returned array.
     */
    public String[] toTokens() {

        ArrayList t = new ArrayList();
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            ((FormulaNode) iterator.next()).appendTokens(t);
        }
        String[] tokens = new String[t.size()];
        t.toArray(tokens);

        return tokens;

    }

}
