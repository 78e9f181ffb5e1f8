/*
 * Builds and checks a tree of formula nodes: each node has a kind, a text value, an optional
 * argument, a parent and an ordered child list, while parentless nodes share a top-level item list
 * held by reference. appendTokens walks the tree depth-first and flattens it into a token list. It
 * wraps structured kinds such as powers, roots and fractions in ExprTags start and end markers,
 * and merges consecutive digits into one number token. validate also recurses, checking children
 * before the node itself and then judging the node by its neighbours in its sibling list, or in
 * point mode by the x or y part of the top-level list. A failed check stores a translated message
 * in the error field and returns false, which the parent copies upward.
 */
package formula;

import app.formula.OperatorUtils;
import math.ExprTags;
import math.MathUtils;
import i18n.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Formula node represents a component of a formula.
 */
public class FormulaNode {
    /**
     * Display text for Default, Operator, Bracket and DecimalSeparator nodes; appendTokens emits
     * it as a token of its own or glues it onto a preceding number token.
     */
    private String value;
    /**
     * Extra text for Pow and SubScript, emitted between their markers, and the optional root index
     * of a Sqrt, which is left out when null.
     */
    private String argument;
    private NodeType type;
    /**
     * Null for a top-level node; rootItems then serves as the sibling list in appendTokens and
     * validate.
     */
    private FormulaNode parent;
    /**
     * Raw list of FormulaNode children, cast on each loop; their order is the token order and the
     * positions that validate checks.
     */
    private ArrayList children;
    /**
     * Top-level item list that contains this node when it has no parent; it is stored as given, so
     * later changes to the caller's list are seen here.
     */
    private ArrayList rootItems;
    /**
     * When true, empty Sqrt, Counter, Denominator and Fraction nodes emit no placeholder token.
     */
    private boolean compact = false;
    /**
     * Message from the last failing check; null until validate assigns one.
     */
    private String error;
    /**
     * Only read and written through isIgnored and setIgnored; nothing else in this class consults
     * it.
     */
    private boolean ignored = false;
    /**
     * Makes validate treat the top-level list as a point and check the x part and the y part
     * around the first ';' separately.
     */
    private boolean pointMode = false;
    /**
     * Only changes the wording of the missing-coordinate messages in point mode, adding an example
     * that uses '?'.
     */
    private boolean allowQuestion = false;

    /**
     * Instantiates a new Formula node.
     *
     * @param value  the value of the node
     * @param type   the node type of {@link NodeType}
     * @param parent the parent node, or null for a top-level node
     * @param arg    the arg optional
     * @param items  the top-level items list containing this node
     */
    public FormulaNode(String value, NodeType type, FormulaNode parent, String arg, ArrayList items) {
        // Children always start empty; callers add them through the list returned by getChildren.
        this.value = value;
        this.type = type;
        this.children = new ArrayList();
        this.parent = parent;
        this.argument = arg;
        rootItems = items;
    }

    /**
     * Are operands (operand1, operand2) simple.
     *
     * @return true if both operands have children and all children are simple components.
     */
    private boolean areSimpleOperands() {
        // Decides whether a fraction preceded by digits is emitted as a mixed number. It needs
        // exactly two children, each non-empty and holding only Default nodes: children holding
        // "1" and "3" qualify, one holding a nested Sqrt does not.
        if (children.size() != 2)
            return false;
        FormulaNode operand1 = (FormulaNode) children.get(0);
        FormulaNode operand2 = (FormulaNode) children.get(1);

        if (operand1.getChildren().size() == 0) // empty next operation
            return false;
        if (operand2.getChildren().size() == 0) // empty next operation
            return false;

        for (FormulaNode child1 : (ArrayList<FormulaNode>) operand1.getChildren()) {
            if (child1.getType() != NodeType.Default)
                return false;
        }
        for (FormulaNode child2 : (ArrayList<FormulaNode>) operand2.getChildren()) {
            if (child2.getType() != NodeType.Default)
                return false;
        }
        return true;
    }

    /**
     * Is number of  {@link String}
     *
     * @param number the number value in String
     * @return true  if this String is a valid number
     */
    public static boolean isNumber(String number) {
        // Only a NumberFormatException from MathUtils.parseNumber maps to false; appendTokens
        // relies on this to decide whether to glue a value onto the previous token.
        try {
            MathUtils.parseNumber(number);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Gets parent of Fixed Module.
     *
     * @return the parent
     */
    public FormulaNode getParent() {
        return parent;
    }

    /**
     * Is compact.
     *
     * @return if a fixed Module doesn't display an empty field (or field) for
     * writing characters
     */
    public boolean isCompact() {
        return compact;
    }

    /**
     * Sets compact.
     *
     * @param compact if a fixed Module doesn't display an empty field (or field) for
     *                writing characters
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Appends the tokens of this node and its children.
     *
     * @param tokens the list receiving the tokens
     */
    public void appendTokens(ArrayList tokens) {
        // Opening tokens come before the children: Operator and Bracket emit their value, Pow and
        // SubScript their argument between markers, and Counter, Denominator, Fraction and Sqrt
        // their start markers. Default and DecimalSeparator emit nothing here because their value
        // follows the children.
        switch (type) {
            case Operator:
            case Bracket:
                tokens.add(this.value);
                break;
            case Pow:
                tokens.add(ExprTags.powStart);
                tokens.add(argument);
                tokens.add(ExprTags.powEnd);
                break;
            case SubScript:
                tokens.add(ExprTags.subStart);
                tokens.add(argument);
                tokens.add(ExprTags.subEnd);
                break;
            case Counter:
                tokens.add(ExprTags.counterStart);
                break;
            case Denominator:
                tokens.add(ExprTags.denominatorStart);
                break;
            case Fraction:
                // If the node is absent from the list, indexOf gives -1, the backward scan does
                // not run, and the plain fraction start is used.
                ArrayList<FormulaNode> items = (parent != null) ? parent.getChildren() : rootItems;
                int indexOfFraction = items.indexOf(this);
                if (indexOfFraction == 0) {
                    tokens.add(ExprTags.fractionStart);
                    break;
                }
                // Walks left over the run of Default siblings. Siblings "2", fraction give true;
                // "1", ".", "5", fraction reach "." and give false; an Operator directly before
                // stops the scan with false.
                boolean isBefore = false;
                for (int i = indexOfFraction - 1; i >= 0; i--) {
                    if (items.get(i).getType() == NodeType.Default) {
                        isBefore = true;
                        continue;
                    }
                    if (items.get(i).getType() == NodeType.DecimalSeparator) {
                        isBefore = false;
                    }
                    break;
                }
                //not a number
                if (!isBefore) {
                    tokens.add(ExprTags.fractionStart);
                    break;
                }

                // Only a whole-number part followed by a fraction of plain digits gets the
                // mixed-number start marker; every other case uses the ordinary fraction start.
                if (areSimpleOperands())
                    tokens.add(ExprTags.fractionNumStart);
                else
                    tokens.add(ExprTags.fractionStart);
                break;

            // The root index, when present, is wrapped in its own markers right after the root
            // start and before the radicand.
            case Sqrt:
                tokens.add(ExprTags.sqrtStart);
                if (argument != null) {
                    tokens.add(ExprTags.sqrtPowStart);
                    tokens.add(argument);
                    tokens.add(ExprTags.sqrtPowEnd);
                }
                break;
        }
        // Children are emitted between the opening and closing tokens, so nesting in the tree
        // becomes nesting of markers.
        for (FormulaNode chn : (ArrayList<FormulaNode>) children) {
            chn.appendTokens(tokens);
        }
        switch (type) {
            case Default:
            case DecimalSeparator:
                // The value is glued onto the previous token when that token parses as a number,
                // so siblings "1" then "2" give the single token "12". A value identical to the
                // pi, k, x, y, z or e symbol is added as a separate token, and so is any value
                // when the list is empty.
                if (tokens.size() > 0
                        && (value != ExprTags.piSymbol) && (value != ExprTags.kSymbol) && (value != "x") && (value != "y") && (value != "z") && (value != "e")
                        && FormulaNode.isNumber((String) tokens.get(tokens.size() - 1))) {
                    tokens.set(tokens.size() - 1, (String) tokens.get(tokens.size() - 1) + value);
                } else {
                    tokens.add(value);
                }
                break;
            case Sqrt:
                // An empty root outside compact mode gets a single-space placeholder between its
                // markers.
                if (!compact && children.size() == 0) {
                    tokens.add(" ");
                }
                tokens.add(ExprTags.sqrtEnd);
                break;
            case Counter:
                if (!compact && children.size() == 0) {
                    tokens.add(" ");
                }
                tokens.add(ExprTags.counterEnd);
                // A counter that is its parent's only child is followed by an empty denominator
                // block with a space placeholder, even in compact mode. This step reads the
                // parent, so a Counter must have a non-null parent.
                if (this.getParent().getChildren().size() == 1) {
                    tokens.add(ExprTags.denominatorStart);
                    tokens.add(" ");
                    tokens.add(ExprTags.denominatorEnd);

                }
                break;
            case Denominator:
                if (!compact && children.size() == 0) {
                    // Empty denominators use "_" as the placeholder, unlike the single space used
                    // for roots, counters and fractions.
                    tokens.add("_");
                }
                tokens.add(ExprTags.denominatorEnd);
                break;
            case Fraction:
                tokens.add(ExprTags.fractionEnd);
                // For a fraction, the placeholder comes after the end marker rather than inside
                // it.
                if (!compact && children.size() == 0) {
                    tokens.add(" ");
                }
                break;
        }
    }

    /**
     * Gets argument of Fixed Module.
     *
     * @return the argument
     */
    public String getArgument() {
        return argument;
    }

    /**
     * Gets Fixed Module value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets children.
     *
     * @return the children
     */
    public ArrayList getChildren() {
        return children;
    }

    /**
     * Gets node type of Fixed Module.
     *
     * @return the type
     */
    public NodeType getType() {
        return type;
    }

    /**
     * Gets error description
     *
     * @return the error
     */
    public String getError() {
        return error;
    }

    /**
     * Is ignored.
     *
     * @return if a fixed Module is ignored for processing
     */
    public boolean isIgnored() {
        return ignored;
    }

    /**
     * Validate this Formula module and handle errors of validation.
     *
     * @return true if Module and it's children are correct,
     * if a validation error occur then the field {@link FormulaNode#error} will be filled with an error message.
     */
    public boolean validate() {
        List<FormulaNode> items;
        // Children are validated first, depth-first. The first failing child's message is copied
        // here, and the remaining children and this node's own checks are skipped.
        for (FormulaNode chn : (ArrayList<FormulaNode>) children) {
            if (!chn.validate()) {
                this.error = chn.getError();
                return false;
            }
        }
        // This is the list whose neighbours are checked below: the siblings, or rootItems for a
        // top-level node.
        items = (parent != null) ? parent.getChildren() : rootItems;
        // Point mode applies only to top-level nodes, and a four-item list passes without further
        // checks.
        if (parent == null && pointMode) {
            if (rootItems.size() == 4) {
                return true;
            }
            // Index of the first ';' in rootItems, which divides the x part from the y part; it
            // stays -1 when there is none.
            int indexOfSemicolonPoint = -1;

            for (int i = 0; i < rootItems.size(); i++) {
                if (((FormulaNode) rootItems.get(i)).getValue() != null && ((FormulaNode) rootItems.get(i)).getValue().equals(";")) {
                    indexOfSemicolonPoint = i;
                    break;
                }
            }
            // The count runs over the whole list, so a second '?' fails whichever top-level node
            // is validated, not only the '?' itself.
            int countOfQuestionMarks = 0;
            for (int i = 0; i < rootItems.size(); i++) {
                if (((FormulaNode) rootItems.get(i)).getValue() != null && ((FormulaNode) rootItems.get(i)).getValue().equals("?")) {
                    countOfQuestionMarks++;
                    if (countOfQuestionMarks > 1) {
                        this.error = String.format(Messages.translate("Mo\u017cna u\u017cy\u0107 tylko jednego znaku %s"), " '?'");
                        return false;
                    }
                }
            }
            // The first two items and the last item lie outside both coordinates and are accepted
            // unchecked.
            int indexOfFormulaNode = rootItems.indexOf(this);
            if (indexOfFormulaNode < 2)
                return true;
            if (indexOfFormulaNode == rootItems.size() - 1)
                return true;

            // These checks apply to the ';' itself. With size 5 and ';' at index 3, the y part is
            // empty and gives the missing-y message. With size 5 and ';' at index 2, the x part is
            // empty and gives the missing-x message.
            if (indexOfFormulaNode == indexOfSemicolonPoint) {
                if (indexOfFormulaNode == rootItems.size() - 2 && indexOfFormulaNode > 2) {
                    if (allowQuestion)
                        this.error = Messages.translate("Brak warto\u015bci y punktu. Mo\u017cesz u\u017cy\u0107 znaku ? np.") + " (12;?)";
                    else
                        this.error = Messages.translate("Brak warto\u015bci y punktu");
                    return false;
                }
                if (indexOfFormulaNode == 2 && rootItems.size() > 4) {
                    if (allowQuestion)
                        this.error = Messages.translate("Brak warto\u015bci x punktu. Mo\u017cesz u\u017cy\u0107 znaku ? np.") + " (?;12)";
                    else
                        this.error = Messages.translate("Brak warto\u015bci x punktu");
                    return false;
                }
            }
            // Narrows the list to this node's coordinate: x runs from index 2 up to the ';', and y
            // from just after it to the item before the last. With ';' at index 3 in a six-item
            // list, x is item 2 and y is item 4.
            if (indexOfFormulaNode < indexOfSemicolonPoint) {
                items = rootItems.subList(2, indexOfSemicolonPoint);
            } else {
                items = rootItems.subList(indexOfSemicolonPoint + 1, rootItems.size() - 1);
            }
        }
        // position is this node's index in the chosen list and drives every neighbour check below.
        int position = items.indexOf(this);
        switch (type) {
            // A power needs a base before it. It fails at the start of its list, after an empty
            // first item, after '(' or any Operator, and also when its own value is the times
            // symbol.
            case Pow:
                if (position != 0) {
                    if (position == 1 && items.get(position - 1).getValue() != null && items.get(position - 1).getValue().equals("")) {
                        this.error = Messages.translate("Niepoprawnie zdefiniowana pot\u0119ga liczby");
                        return false;
                    }
                    if (position > 0 && (items.get(position - 1).getType() == NodeType.Bracket && items.get(position - 1).getValue() == "(" || value == ExprTags.timesSymbol)) {
                        this.error = Messages.translate("Niepoprawnie zdefiniowana pot\u0119ga liczby");
                        return false;
                    }
                    if (position > 0 && items.get(position - 1).getType() == NodeType.Operator) {
                        this.error = Messages.translate("Niepoprawnie zdefiniowana pot\u0119ga liczby");
                        return false;
                    }
                } else {
                    this.error = Messages.translate("Niepoprawnie zdefiniowana pot\u0119ga liczby");
                    return false;
                }
                break;
            case Operator:
                // contains treats the value as a substring of "-+" plus the times symbol. Such an
                // operator directly before ')', as in "(2+)", has no right operand and fails.
                if (("-+" + ExprTags.timesSymbol).contains(value)) {
                    if (items.size() > position + 1) {
                        if (!(items.get(position + 1).getType() == NodeType.Bracket && items.get(position + 1).getValue().equals(")"))) {
                        } else {
                            this.error = Messages.translate("Operator nie mo\u017ce by\u0107 ostatnim znakiem.");
                            return false;
                        }
                    }
                }

                // A comparison operator is allowed only at top level and not at position 1, the
                // first top-level symbol. It may appear only once per list, and the message names
                // the first and second ones found.
                if ("<=>\u2264\u2265".contains(value)) {
                    if (!value.equals("")) {
                        if (parent != null) {
                            this.error = String.format(Messages.translate("Operator %s nie mo\u017ce by\u0107 w tym miejscu"), OperatorUtils.operatorSymbol(value));
                            return false;
                        }
                        if (position == 1) {
                            this.error = String.format(Messages.translate("Operator %s nie mo\u017ce by\u0107 pierwszym symbolem."), OperatorUtils.operatorSymbol(value));
                            return false;
                        }
                        if (parent == null && items.size() > 1) {
                            FormulaNode operatorPlus = null;
                            for (FormulaNode item : items) {
                                if (item.getValue() != null && "<=>\u2264\u2265".contains(item.getValue()) && !item.getValue().equals("")) {
                                    if (operatorPlus != null) {
                                        this.error = String.format(Messages.translate("Nie mo\u017ce by\u0107 dw\u00f3ch operator\u00f3w %s oraz %s"), OperatorUtils.operatorSymbol(operatorPlus.getValue()), OperatorUtils.operatorSymbol(item.getValue()));
                                        return false;
                                    } else {
                                        operatorPlus = item;
                                    }
                                }
                            }
                        }
                    }
                }

                // Multiplication cannot open an expression. The first position is 1 in an ordinary
                // top-level list, 0 in a point coordinate after narrowing, and 0 inside a nested
                // node.
                if (((parent == null && position == 1 && !pointMode) || (parent == null && position == 0 && pointMode) || (parent != null && position == 0)) && value == ExprTags.timesSymbol) {
                    this.error = Messages.translate("Operator mno\u017cenia nie mo\u017ce by\u0107 pierwszym symbolem.");
                    return false;
                }
                // Two adjacent operators are refused, except a '-' or '=' directly after a
                // comparison operator: "=-" passes while "+-" fails.
                if (position > 0 && items.get(position - 1).getType() == NodeType.Operator) {
                    if ("-=".contains(value)) {
                        if (!"<=>\u2264\u2265".contains(items.get(position - 1).getValue())) {

                            this.error = Messages.translate("Nie mo\u017cna umieszcza\u0107 dw\u00f3ch operator\u00f3w obok siebie.");
                            return false;
                        }
                    } else {

                        this.error = Messages.translate("Nie mo\u017cna umieszcza\u0107 dw\u00f3ch operator\u00f3w obok siebie.");
                        return false;
                    }
                }
                if (position > 0 && items.get(position - 1).getType() == NodeType.Bracket && items.get(position - 1).getValue() == "("
                        && value.equals(ExprTags.timesSymbol)) {
                    this.error = Messages.translate("Operator mno\u017cenia nie mo\u017ce by\u0107 pierwszym symbolem.");
                    return false;
                }
                // An operator in the last position of its list has no right operand.
                if (items.size() == position + 1) {
                    this.error = Messages.translate("Operator nie mo\u017ce by\u0107 ostatnim znakiem.");
                    return false;
                }
                break;
            case Default:
                // '?' is accepted only as the single item of a top-level list, which in point mode
                // means a whole coordinate, as in (12;?).
                if (value.equals("?") && this.parent != null) {
                    this.error = Messages.translate("Niepoprawnie u\u017cyty symbol '?'. Przyk\u0142ad u\u017cycia (12;?)");
                    return false;
                }
                if (value.equals("?") && items.size() > 1) {
                    this.error = Messages.translate("Niepoprawnie u\u017cyty symbol '?'. Przyk\u0142ad u\u017cycia (12;?)");
                    return false;
                }
                break;
            case Bracket:
                if (value.equals("(")) {
                    // '(' directly followed by ')' is an empty group and fails.
                    if (position < items.size() - 1 && items.get(position + 1).getValue() != null && items.get(position + 1).getValue().equals(")")) {

                        this.error = Messages.translate("Niepoprawnie zdefiniowane wyra\u017cenie. Brak odpowiednich nawias\u00f3w!");
                        return false;
                    }

                    // Scans right from this '(' with a depth count and stops when the depth
                    // returns to zero. A non-zero count at the end means there is no matching ')':
                    // for "( ( )" the count goes 1, 2, 1 and fails.
                    int countBracket = 0;
                    for (int i = position; i < items.size(); i++) {
                        if (items.get(i).getType() == NodeType.Bracket && items.get(i).getValue().equals("(")) {
                            countBracket++;
                        } else if (items.get(i).getType() == NodeType.Bracket && items.get(i).getValue().equals(")")) {
                            countBracket--;
                        }
                        if (items.get(i).getType() == NodeType.Bracket && countBracket == 0)
                            break;
                    }

                    if (countBracket != 0) {

                        this.error = Messages.translate("Niepoprawnie zdefiniowane wyra\u017cenie. Brak odpowiednich nawias\u00f3w!");
                        return false;
                    }
                }
                if (value.equals(")")) {
                    int countBracket = 0;
                    // Count every bracket up to this ")"; a negative result means more brackets
                    // are closed than opened before it.
                    for (int i = 0; i <= position; i++) {
                        if (items.get(i).getType() == NodeType.Bracket && items.get(i).getValue().equals("(")) {
                            countBracket++;
                        } else if (items.get(i).getType() == NodeType.Bracket && items.get(i).getValue().equals(")")) {
                            countBracket--;
                        }
                    }

                    if (countBracket < 0) {

                        this.error = Messages.translate("Niepoprawnie zdefiniowane wyra\u017cenie. Brak odpowiednich nawias\u00f3w!");
                        return false;
                    }
                }
                break;
            case DecimalSeparator:
                // A separator cannot start a number. It fails first in a nested list, first at top
                // level, or at top-level position 1 when item 0 has the empty value.
                if (((parent == null) && (position == 0)) ||
                        ((parent == null) && (position == 1) && (items.get(0).getValue() == "")) ||
                        ((parent != null) && (position == 0))) {

                    this.error = Messages.translate("Niepoprawnie zdefiniowana liczba dziesi\u0119tna.");
                    return false;
                }
                // A trailing separator has no fractional digits, so a list ending in "1." fails.
                if (items.size() == position + 1) {

                    this.error = Messages.translate("Niepoprawnie zdefiniowana liczba dziesi\u0119tna.");
                    return false;
                }
                // Both neighbours must be plain digits. A non-Default node, or the pi, k, x, y or
                // z symbol, on either side fails, so "x.5" and "1.x" are rejected while "1.5"
                // passes.
                if (items.size() > position + 1 &&
                        (items.get(position + 1).getType() != NodeType.Default ||
                                items.get(position + 1).getValue() == ExprTags.piSymbol ||
                                items.get(position + 1).getValue() == ExprTags.kSymbol ||
                                items.get(position + 1).getValue() == "x" ||
                                items.get(position + 1).getValue() == "y" ||
                                items.get(position + 1).getValue() == "z")) {

                    this.error = Messages.translate("Niepoprawnie zdefiniowana liczba dziesi\u0119tna.");
                    return false;
                }
                if (position > 0 &&
                        (items.get(position - 1).getType() != NodeType.Default ||
                                items.get(position - 1).getValue() == ExprTags.piSymbol ||
                                items.get(position - 1).getValue() == ExprTags.kSymbol ||
                                items.get(position - 1).getValue() == "x" ||
                                items.get(position - 1).getValue() == "y" ||
                                items.get(position - 1).getValue() == "z")) {

                    this.error = Messages.translate("Niepoprawnie zdefiniowana liczba dziesi\u0119tna.");
                    return false;
                }
                // a second separator within the same number is an error
                for (int i = position - 1; i >= 0; i--)
                    if (items.get(i).getType() == NodeType.Default || items.get(i).getType() == NodeType.DecimalSeparator) {
                        // Meeting another separator within the same run of digits fails, so
                        // "1.2.3" fails at its second separator. Any other node type ends the run,
                        // so "1.2+3.4" passes.
                        if (items.get(i).getType() == NodeType.DecimalSeparator) {

                            this.error = Messages.translate("Niepoprawnie zdefiniowana liczba dziesi\u0119tna.");
                            return false;
                        }
                    } else {
                        break;
                    }
                break;
            case Sqrt:
                this.error = Messages.translate("Pierwiastek jest b\u0142\u0119dnie zdefiniowany. Musi mie\u0107 zawarto\u015b\u0107.");
                // A root, counter or denominator must have at least one child.
                if (children.size() == 0) {
                    return false;
                }
                break;
            case Counter:
                this.error = Messages.translate("Licznik jest b\u0142\u0119dnie zdefiniowany. Musi mie\u0107 zawarto\u015b\u0107.");
                if (children.size() == 0) {
                    return false;
                }
                break;
            case Denominator:
                this.error = Messages.translate("Mianownik jest b\u0142\u0119dnie zdefiniowany. Musi mie\u0107 zawarto\u015b\u0107");
                if (children.size() == 0) {
                    return false;
                }
                break;
            case Fraction:
                this.error = Messages.translate("U\u0142amek jest b\u0142\u0119dnie zdefiniowany. Musi mie\u0107 licznik i mianownik.");
                // A fraction needs exactly two children, the same count that areSimpleOperands
                // relies on.
                if (children.size() != 2) {
                    return false;
                }
                break;
            // None and Unknown, like every kind without a case here, pass once their children
            // pass.
            case None:
                break;
            case Unknown:
                break;
        }
        return true;
    }

    /**
     * Sets ignored Modules for processing calculation.
     *
     * @param ignored the ignored
     */
    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    /**
     * Sets point mode.
     *
     * @param pointMode true if the top-level items describe a point, otherwise false
     */
    public void setPointMode(boolean pointMode) {
        // Only top-level nodes read this flag in validate; nested nodes are unaffected.
        this.pointMode = pointMode;
    }

    /**
     * Sets allow question.
     *
     * @param allowQuestion true if the '?' symbol may be suggested in point error messages
     */
    public void setAllowQuestion(boolean allowQuestion) {
        this.allowQuestion = allowQuestion;
    }
}
