/*
 * Turns a list of editor tokens into a MathNode tree. parse hands the whole list to parseTokens,
 * which walks it left to right and classifies each string with getToken. Each operand it builds
 * (number, variable, pi, k, cosine, root, fraction or parenthesised group) is folded into the
 * running result with the pending operator, and operands written side by side are multiplied.
 * Grouping tags are matched by counting nesting depth, and their inner tokens are parsed by a
 * recursive call on a copied sublist. A minus sign wraps the next operand in a product with -1,
 * exponent tags change the operand just built, and any exception logs the token list to
 * Crashlytics before being rethrown.
 */
package math;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.formula.ArgumentTable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds one token list and turns it into a MathNode on each parse call; the list elements are cast
 * to String wherever they are read.
 */
public class ExpressionParser {

    /**
     * Operator kinds that tokenToOperator can return; parseTokens maps them onto
     * CompositeExpression.Operator or treats them as exponent and sign markers.
     */
    private enum Operator {
        Division,
        Multiplication,
        Addition,
        Subtraction,
        Exponentiation,
        Root
    }

    /**
     * Copies the array into a new ArrayList, so later changes to the array do not reach the
     * parser.
     */
    public ExpressionParser(String[] exprArr) {
        tokens = new ArrayList<>(Arrays.asList(exprArr));
    }

    /**
     * Looked up only for variable tokens (kind 9); when null, every variable becomes a plain
     * Symbol with no argument tokens.
     */
    ArgumentTable resolver;
    /**
     * Keeps the caller's list object itself rather than a copy, so the caller must not change it
     * while parsing.
     */
    public ExpressionParser(ArrayList exprList, ArgumentTable resolver) {
        tokens = exprList;
        this.resolver = resolver;
    }

    /**
     * Raw list of token strings, one tag, number, name or operator per element; whitespace-only
     * elements are allowed and skipped.
     */
    ArrayList tokens;

    // Token kinds: 0 other, 1 parenthesis, 2 number, 3 operator, 4 root, 5 pi, 6 and 7 fractions,
    // 8 k, 9 variable, 10 color start, 11 color end, 12 cosine
    private int getToken(String tok) {

        // Exact tag comparisons run before the letter pattern at 60, so any tag made of letters
        // still gets its own kind instead of 9. Both powStart and timesSymbol share kind 3 with
        // the plain operator characters.
        if (tok.equals(ExprTags.powStart))
            return 3;
        if (tok.equals(ExprTags.sqrtStart))
            return 4;
        if (tok.equals(ExprTags.piSymbol))
            return 5;
        if (tok.equals(ExprTags.kSymbol))
            return 8;
        if (tok.equals("x") || tok.equals("y") || tok.equals("z"))
            return 9;
        if (tok.equals(ExprTags.fractionStart))
            return 6;
        if (tok.equals(ExprTags.fractionNumStart))
            return 7;

        if (tok.equals(ExprTags.timesSymbol))
            return 3;
        if (tok.equals(ExprTags.cosName))
            return 12;

        // Matches a whole token made only of Latin letters, the subscript digits one to four, or
        // the Greek letters alpha to zeta, so multi-letter names also become variables.
        if (tok.matches("[a-zA-Z₁-₄α-ζ]+"))
            return 9;

        if (tok.equals("<color>"))
            return 10;
        if (tok.equals("<\\color>"))
            return 11;
        // charAt(0) needs a non-empty token; parseTokens trims each token and skips empty ones
        // before calling here.
        char ch0 = tok.charAt(0);
        if (ch0 == '(' || ch0 == ')')
            return 1;
        // A number is recognised by its first character only, either a digit or a separator (dot,
        // comma or the locale decimal point); the full text is parsed later by
        // FractionExpression.parse.
        if (('0' <= ch0 && ch0 <= '9') || (ch0 == '.') || (ch0 == ',') || (ch0 ==  MathUtils.getDecimalPoint()))
            return 2;
        if (ch0 == '*' || ch0 == '+' || ch0 == '-')
            return 3;

        return 0;
    }

    /**
     * Tags are compared first, then only the first character is examined. Null is returned for
     * anything else, and parseTokens then ignores the token.
     */
    private Operator tokenToOperator(String tok) {

        if (tok.equals(ExprTags.powStart))
            return Operator.Exponentiation;
        if (tok.equals(ExprTags.sqrtStart))
            return Operator.Root;
        if (tok.equals(ExprTags.timesSymbol))
            return Operator.Multiplication;
        char chOperation = tok.charAt(0);
        if (chOperation == '/')
            return Operator.Division;
        if (chOperation == '*')
            return Operator.Multiplication;
        if (chOperation == '^')
            return Operator.Exponentiation;
        if (chOperation == '+')
            return Operator.Addition;
        if (chOperation == '-')
            return Operator.Subtraction;

        return null;
    }

    /**
     * Builds the tree for one token list. node1 accumulates the result, node2 is the operand just
     * built, and operator is what joins them. Grouping constructs recurse on copied sublists and
     * always pass null as the starting node.
     */
    private MathNode parseTokens(ArrayList tokens, MathNode node, boolean equalSides) {

        int count = tokens.size();
        int i = 0;
        // Stays null until the first operator token; after each operand it is reset to
        // Multiplication, so two adjacent operands such as 2 and x become a product.
        CompositeExpression.Operator operator = null;
        // Each caller shown passes null, so the first operand found becomes the whole result so
        // far.
        MathNode node1 = node;
        MathNode node2 = null;
        // Sign for the next operand: set to -1 by a minus sign (or a minus in front of an
        // exponent) and back to 1 once an operand is built.
        int operationTmp = 1;
        // True after a parenthesised group until a combine step consumes it; at 383 it makes a
        // following operand wrap node1 in a new composite instead of merging into it.
        boolean bHasClosingParenthesisTmp = false;
        // Same role as the parenthesis flag, for roots; also cleared when the pending operator is
        // Division or Addition.
        boolean bHasSlashTmp = false;
        // Sign that applied to the most recent number token; the fraction branch reads it to sign
        // a mixed number's fractional part.
        int operationTmpPrev = 1;
        // set when the last operand was wrapped into a product with -1
        boolean token_str_next = false;
        // Any exception below, such as an index past the end during lookahead or a failed
        // Integer.parseInt, is logged with the tokens and rethrown.
        try {
            // Every branch must advance i; an unrecognised token (kind 0) sets i to count and ends
            // the scan, so the rest of the list is ignored.
            while (i < count) {
                String token_str = (String)tokens.get(i);
                token_str = token_str.trim();
                // Padding tokens are skipped here, which also keeps getToken from seeing an empty
                // string.
                if (token_str.equals("") || token_str.isEmpty()) {
                    ++i;
                    continue;
                }
                int token = this.getToken(token_str);
                // Operand kinds; each branch leaves the new operand in node2 (or null) for the
                // combine step at 378.
                if (token == 1 || token == 2 || token == 4 || token == 5 || token == 6 || token == 7 || token == 8 || token == 9 || token == 12) {
                    boolean isParenStart = false;
                    boolean isRootStart = false;
                    token_str_next = false;
                    // Scans forward from the token after the opening parenthesis and counts nested
                    // openings. For ( 2 + ( 3 ) ) at indices 0 to 6, depth rises at 3 and falls at
                    // 5, index 6 closes, and sublist 1 to 5 is parsed.
                    if (token == 1) {
                        boolean bClosingFound = false;
                        int iClosingParenthesis = 0;
                        int iStart = ++i;
                        while (i < count && !bClosingFound) {
                            final String tokenStr2 = ((String) tokens.get(i)).trim();
                            if (tokenStr2.startsWith("(")) {
                                ++iClosingParenthesis;
                            } else if (tokenStr2.startsWith(")"))
                                if (iClosingParenthesis == 0) {
                                    bClosingFound = true;
                                    ArrayList exprList = new ArrayList(tokens.subList(iStart, i));
                                    node2 = this.parseTokens(exprList, null, equalSides);
                                    // An undefined value inside the group ends the whole parse and
                                    // becomes the result.
                                    if (node2 instanceof FractionExpression && ((FractionExpression) node2).isUndefined())
                                        return node2;
                                    // The product with -1 represents the minus; token_str_next
                                    // tells a following exponent to apply to the wrapped group,
                                    // not to -1.
                                    if (operationTmp == -1 && node2 != null) {
                                        CompositeExpression prod = new CompositeExpression(new FractionExpression(-1L), CompositeExpression.Operator.Multiplication);
                                        prod.addTerm(node2);
                                        node2 = prod;
                                        token_str_next = true;
                                    } else
                                        token_str_next = false;

                                    // Only the first group after the flag was cleared counts as a
                                    // start; a second group right after it makes 383 wrap node1
                                    // rather than merge.
                                    isParenStart = !bHasClosingParenthesisTmp;
                                    bHasClosingParenthesisTmp = true;
                                    iStart = i + 1;
                                } else
                                    --iClosingParenthesis;
                            ++i;
                        }
                        // With no matching closing parenthesis, scanning resumes right after the
                        // opening one, so the inner tokens are parsed as if it were absent.
                        if (!bClosingFound)
                            i = iStart;
                    } else if (token == 2) {
                        // Number operand: parsed into an exact fraction; an undefined parse ends
                        // the whole parse immediately.
                        String token_str2 = token_str;
                        FractionExpression fracNode = FractionExpression.parse(token_str2);
                        node2 = fracNode;
                        if (fracNode.isUndefined())
                            return node2;
                        boolean isFraction = false;
                        // A value whose denominator is above 1 is marked editable, except when
                        // parsing with equalSides.
                        if (fracNode.getNumerator().getDenominator() > 1L && !equalSides) {
                            node2.setEditable(true);
                            isFraction = true;
                        }
                        if (operationTmp == -1 && node2 != null) {
                            FractionExpression frac = new FractionExpression(-1L);
                            CompositeExpression prod = new CompositeExpression(frac, CompositeExpression.Operator.Multiplication);
                            // With equalSides and a value of about 1, the product holds only -1,
                            // so a lone "-1" becomes the single factor -1 instead of -1 times 1.
                            if (!MathUtils.nearlyEquals(node2.getValue(), 1) || !equalSides) {
                                prod.addTerm(node2);
                                if (isFraction)
                                    frac.setEditable(true);
                            }
                            node2 = prod;
                            token_str_next = true;
                        } else
                            token_str_next = false;
                        // Remembers this number's sign before 438 resets operationTmp, for use by
                        // a mixed-number fraction that follows.
                        operationTmpPrev = operationTmp;
                        i++;
                    } else if (token == 5) {
                        // Pi and k (next branch) are single-token operands; the minus sign is
                        // handled the same way as for numbers.
                        i++;
                        if (operationTmp == -1) {
                            CompositeExpression prod = new CompositeExpression(new FractionExpression(-1L), CompositeExpression.Operator.Multiplication);
                            prod.addTerm(new PiTerm());
                            node2 = prod;
                            token_str_next = true;
                        } else
                            node2 = new PiTerm();
                    } else if (token == 8) {
                        i++;
                        if (operationTmp == -1) {
                            CompositeExpression prod = new CompositeExpression(new FractionExpression(-1L), CompositeExpression.Operator.Multiplication);
                            prod.addTerm(new Symbol(ExprTags.kSymbol));
                            node2 = prod;
                            token_str_next = true;
                        } else
                            node2 = new Symbol(ExprTags.kSymbol);
                    } else if (token == 9) {
                        // A variable with arguments known to the resolver keeps those argument
                        // tokens on its Symbol; otherwise it becomes a plain Symbol.
                        i++;
                        boolean isCached = false;
                        node2 = null;
                        if (resolver != null) {
                            String[] argTokens = resolver.findTokensByFirst(token_str);
                            if (argTokens != null) {
                                node2 = new Symbol(token_str, argTokens);
                                isCached = true;
                            }
                        }
                        if (!isCached)
                            node2 = new Symbol(token_str);
                        if (operationTmp == -1) {
                            CompositeExpression prod = new CompositeExpression(new FractionExpression(-1L), CompositeExpression.Operator.Multiplication);
                            prod.addTerm(node2);
                            node2 = prod;
                            token_str_next = true;
                        }
                    } else if (token == 6 || token == 7) {
                        // Expected layout: fraction tag, counterStart, numerator tokens,
                        // counterEnd, denominatorStart, denominator tokens, denominatorEnd, then
                        // one more closing token. There is no bounds check, so a tag at the end of
                        // the list throws.
                        int iNext = i + 1;
                        MathNode numeratorNode = null;
                        if (((String) tokens.get(iNext)).trim().equals(ExprTags.counterStart)) {
                            // Skips the tag and counterStart. Nested counterStart tags raise the
                            // depth, so only the matching counterEnd ends the numerator.
                            i += 2;
                            iNext = i;
                            boolean bClosingFound = false;
                            int iClosingParenthesis = 0;
                            while (i < count && !bClosingFound) {
                                final String tokenStr = ((String) tokens.get(i)).trim();
                                if (tokenStr.equals(ExprTags.counterStart)) {
                                    ++iClosingParenthesis;
                                } else if (tokenStr.equals(ExprTags.counterEnd)) {
                                    if (iClosingParenthesis == 0) {
                                        bClosingFound = true;
                                        ArrayList exprList = new ArrayList(tokens.subList(iNext, i));
                                        numeratorNode = this.parseTokens(exprList, null, equalSides);
                                        if (node2 instanceof FractionExpression && ((FractionExpression) node2).isUndefined())
                                            return node2;

                                        // Points at the token after counterEnd, where the
                                        // denominator block is expected.
                                        iNext = i + 1;
                                    } else {
                                        --iClosingParenthesis;
                                    }
                                }
                                ++i;
                            }
                        }
                        // If no numerator block was found, iNext is still right after the tag, so
                        // a denominator block can still be read.
                        String tokenNext = ((String) tokens.get(iNext)).trim();
                        getToken(tokenNext);
                        MathNode denominatorNode = null;
                        // For 0 tag, 1 counterStart, 2 "3", 3 counterEnd, 4 denominatorStart, 5
                        // "4", 6 denominatorEnd, 7 end, the numerator is ["3"], the denominator is
                        // ["4"], iNext ends at 7 and i becomes 8.
                        if (tokenNext.equals(ExprTags.denominatorStart)) {
                            int iStart = ++iNext;
                            boolean bClosingFound = false;
                            int iClosingParenthesis = 0;
                            while (iNext < count && !bClosingFound) {
                                final String tokenStr = ((String) tokens.get(iNext)).trim();
                                if (tokenStr.equals(ExprTags.denominatorStart)) {
                                    ++iClosingParenthesis;
                                } else if (tokenStr.equals(ExprTags.denominatorEnd)) {
                                    if (iClosingParenthesis == 0) {
                                        bClosingFound = true;
                                        ArrayList exprList = new ArrayList(tokens.subList(iStart, iNext));
                                        denominatorNode = this.parseTokens(exprList, null, equalSides);
                                        if (node2 instanceof FractionExpression && ((FractionExpression) node2).isUndefined())
                                            return node2;

                                        iStart = iNext + 1;
                                    } else {
                                        --iClosingParenthesis;
                                    }
                                }
                                ++iNext;
                            }
                            iNext = iStart;
                        }
                        // Also steps over the one token that follows the denominator block.
                        i = iNext + 1;
                        if (numeratorNode != null) {
                            if (denominatorNode != null) {
                                // When both parts are plain integers with equal exponent
                                // fractions, they collapse into one exact value: 3 over 4 becomes
                                // the single FractionExpression 3/4, not a division node.
                                if (numeratorNode instanceof FractionExpression && denominatorNode instanceof FractionExpression && !((FractionExpression) numeratorNode).isUndefined() && !((FractionExpression) denominatorNode).isUndefined() && MathUtils.nearlyEquals(numeratorNode.getFraction().getFraction(), denominatorNode.getFraction().getFraction()) && ((FractionExpression) numeratorNode).getNumerator().getDenominator() == 1L && ((FractionExpression) denominatorNode).getNumerator().getDenominator() == 1L) {
                                    ((FractionExpression) numeratorNode).getNumerator().setDenominator(((FractionExpression) denominatorNode).getNumerator().getNumerator());
                                    // Kind 7 also takes a minus from the preceding number, so the
                                    // whole-and-fraction pair is read as negative.
                                    if (operationTmp == -1 || (operationTmpPrev == -1 && token == 7)) {
                                        ((FractionExpression) numeratorNode).getNumerator().setNumerator(((FractionExpression) numeratorNode).getNumerator().getNumerator() * -1L);
                                    }
                                    node2 = numeratorNode;
                                } else {
                                    // Any other numerator and denominator pair becomes a Division
                                    // composite, with a minus shown as an outer product with -1.
                                    CompositeExpression quotient = new CompositeExpression(numeratorNode, CompositeExpression.Operator.Division);
                                    node2 = quotient;
                                    quotient.addTerm(denominatorNode);
                                    if (operationTmp == -1 || (operationTmpPrev == -1 && token == 7)) {
                                        CompositeExpression prod = new CompositeExpression(new FractionExpression(-1L), CompositeExpression.Operator.Multiplication);
                                        prod.addTerm(node2);
                                        node2 = prod;
                                    }
                                }
                            } else {
                                if (operationTmp == -1 || (operationTmpPrev == -1 && token == 7))
                                    numeratorNode = CompositeExpression.multiply(numeratorNode, new FractionExpression(-1L));
                                node2 = numeratorNode;
                            }
                        }
                        // Kind 7 is a fraction that follows a whole part. It is merged into
                        // node1's last term when that term is a FractionExpression, and node2 is
                        // cleared so 378 adds nothing more.
                        if (token == 7) {
                            operator = CompositeExpression.Operator.Addition;
                            if (node1 != null && node1 instanceof CompositeExpression && ((CompositeExpression) node1).getTermCount() > 0) {
                                MathNode lastTerm = ((CompositeExpression) node1).getTerm(((CompositeExpression) node1).getTermCount() - 1);
                                if (lastTerm instanceof FractionExpression) {
                                    double value = lastTerm.getValue();
                                    // A negative mixed number reaches this point as a
                                    // zero-or-positive whole part read with a minus sign, so the
                                    // fraction is negated before being merged.
                                    if ((MathUtils.nearlyEquals(value, 0) || value > 0) && operationTmpPrev == -1)
                                        lastTerm.divide(CompositeExpression.multiply(node2, new FractionExpression(-1L)));
                                    else
                                        lastTerm.divide(node2);
                                    node2 = null;
                                }
                            }
                        }
                    } else if (token == 4) {
                        // Square root by default; an explicit index uses sqrtPowStart, the index
                        // token and one closing token, which i += 3 steps over. An index that
                        // Integer.parseInt rejects throws into the catch block.
                        int iRoot = 2;
                        i++;
                        if (((String) tokens.get(i)).trim().equals(ExprTags.sqrtPowStart)) {
                            String root = ((String) tokens.get(i + 1)).trim();
                            if (getToken(root) == 2) iRoot = Integer.parseInt(root);
                            i += 3;
                        }
                        int iStart = i;
                        int iClosingParenthesis = 0;
                        boolean bClosingFound = false;
                        // Nested sqrtStart tags raise the depth, so only the matching sqrtEnd
                        // closes this root; the radicand sublist is parsed recursively.
                        while (i < count && !bClosingFound) {
                            token_str = ((String) tokens.get(i)).trim();
                            if (token_str.equals(ExprTags.sqrtStart)) {
                                ++iClosingParenthesis;
                            } else if (token_str.equals(ExprTags.sqrtEnd)) {
                                if (iClosingParenthesis == 0) {
                                    bClosingFound = true;
                                    ArrayList exprList = new ArrayList(tokens.subList(iStart, i));
                                    node2 = this.parseTokens(exprList, null, equalSides);
                                    if (node2 instanceof FractionExpression && ((FractionExpression) node2).isUndefined()) return node2;
                                } else {
                                    --iClosingParenthesis;
                                }
                            }
                            ++i;
                        }
                        if (!bClosingFound)
                            i = iStart;
                        if (node2 != null) {
                            // A root of index n multiplies the exponent fraction by 1/n, so the
                            // square root of x gets exponent 1/2. If the radicand already has
                            // another exponent (and equalSides is off), it is wrapped in a
                            // composite carrying 1/n so its own exponent is kept.
                            if (equalSides || node2.getFraction().isOne()) {
                                node2.getFraction().multiply(new Fraction(1L, iRoot));
                            } else {
                                node2 = new CompositeExpression(node2, CompositeExpression.Operator.Multiplication, new Fraction(1L, iRoot));
                            }
                            if (operationTmp == -1) {
                                CompositeExpression prod = new CompositeExpression(new FractionExpression(-1L), CompositeExpression.Operator.Multiplication);
                                prod.addTerm(node2);
                                node2 = prod;
                            }
                        }
                        // Marks the first root only, like isParenStart does for groups; a root
                        // directly after another root makes 383 wrap node1.
                        isRootStart = !bHasSlashTmp;
                        bHasSlashTmp = true;
                    } else if (token == 12) {
                        // The argument is the next token, or the token after "(". The final i++
                        // steps past the argument, and in the parenthesised form past ")" too: cos
                        // ( 30 ) consumes four tokens.
                        i++;
                        token_str = ((String) tokens.get(i)).trim();
                        if (token_str.startsWith("(")) {
                            i++;
                            token_str = ((String) tokens.get(i)).trim();
                            i++;
                        }
                        i++;
                        // The argument is read as a number in degrees, converted to radians and
                        // marked editable.
                        CompositeExpression dem = TrigFunction.degreesToRadians(FractionExpression.parse(token_str));
                        dem.setEditable(true);
                        node2 = new TrigFunction(TrigFunction.TrigKind.Cos, dem);
                        if (operationTmp == -1) {
                            CompositeExpression prod = new CompositeExpression(new FractionExpression(-1L), CompositeExpression.Operator.Multiplication);
                            prod.addTerm(node2);
                            node2 = prod;
                            token_str_next = true;
                        }
                    }
                    // Folds node2 into node1. An operand that produced nothing, such as a merged
                    // mixed-number fraction, leaves node1 unchanged.
                    if (node1 == null) {
                        node1 = node2;
                    } else if (node2 != null) {
                        if ((operator == CompositeExpression.Operator.Division || operator == CompositeExpression.Operator.Addition) && bHasSlashTmp)
                            bHasSlashTmp = false;
                        // A leaf node1, or node1 right after a group or root that was not the
                        // first, becomes the first term of a new composite: 2 then x gives the
                        // product 2·x.
                        if (node1 instanceof FractionExpression || node1 instanceof PiTerm || node1 instanceof TrigFunction || node1 instanceof Symbol || (bHasClosingParenthesisTmp && !isParenStart) || (bHasSlashTmp && !isRootStart)) {
                            CompositeExpression exp2 = new CompositeExpression(node1, operator);
                            exp2.addTerm(node2);
                            node1 = exp2;
                            bHasClosingParenthesisTmp = false;
                            bHasSlashTmp = false;
                        } else if (node1 instanceof CompositeExpression) {
                            CompositeExpression exp = (CompositeExpression) node1;
                            // Same operator: node2 is appended only if node1's exponent fraction
                            // is 1. Otherwise node1 is wrapped, so (a+b) squared plus c keeps the
                            // square on the inner sum.
                            if (operator == exp.getOperator()) {
                                if (node1.getFraction().isOne()) {
                                    exp.addTerm(node2);
                                } else {
                                    exp = new CompositeExpression(node1, operator);
                                    exp.addTerm(node2);
                                    node1 = exp;
                                }
                            } else if (exp.getTermCount() == 1) {
                                if (node1.getFraction().isOne()) {
                                    exp.addTerm(node2);
                                    exp.setOperator(operator);
                                } else {
                                    exp = new CompositeExpression(node1, operator);
                                    exp.addTerm(node2);
                                    node1 = exp;
                                }
                            } else if (operator == CompositeExpression.Operator.Addition) {
                                CompositeExpression nodeTmp = new CompositeExpression(node1, operator);
                                nodeTmp.addTerm(node2);
                                if (bHasClosingParenthesisTmp) {
                                    node1 = nodeTmp;
                                    bHasClosingParenthesisTmp = false;
                                } else {
                                    node1 = nodeTmp;
                                }
                            } else if (operator == CompositeExpression.Operator.Multiplication || operator == CompositeExpression.Operator.Division) {
                                if (operator == CompositeExpression.Operator.Multiplication && exp.getOperator() == CompositeExpression.Operator.Division) {
                                    MathNode comExp2 = exp.getTerm(0);
                                    CompositeExpression composite = new CompositeExpression(comExp2, operator);
                                    composite.addTerm(node2);
                                    CompositeExpression tmpComp = composite;
                                    exp.getTerms().set(0, tmpComp);
                                } else {
                                    MathNode comExp2 = exp.getTerm(exp.getTermCount() - 1);
                                    CompositeExpression composite = new CompositeExpression(comExp2, operator);
                                    composite.addTerm(node2);
                                    CompositeExpression tmpComp = composite;
                                    exp.getTerms().set(exp.getTermCount() - 1, tmpComp);
                                    if (bHasClosingParenthesisTmp)
                                        bHasClosingParenthesisTmp = false;
                                    if (bHasSlashTmp) bHasSlashTmp = false;
                                }
                            }
                        }
                    }
                    // Defaults set for the next operand: implicit multiplication and a positive
                    // sign.
                    operator = CompositeExpression.Operator.Multiplication;
                    operationTmp = 1;
                } else if (token == 3) {
                    Operator operatorArr = tokenToOperator(token_str);
                    if (operatorArr != null) {
                        // Exponent lookahead: an optional sign, an optional fraction (its tag and
                        // counterStart are skipped), then a number that is applied to node2, the
                        // operand just built.
                        if (operatorArr == Operator.Exponentiation) {
                            int iPow = i + 1;
                            String token_strLocal = ((String)tokens.get(iPow)).trim();
                            int tokenLocal = getToken(token_strLocal);
                            if (tokenLocal == 3) {
                                Operator sign = tokenToOperator(token_strLocal);
                                if (sign != null && sign == Operator.Subtraction)
                                    operationTmp = -1;
                                else
                                    operationTmp = 1;
                                iPow = i + 2;
                                token_strLocal = ((String) tokens.get(iPow)).trim();
                                tokenLocal = getToken(token_strLocal);
                            } else
                                operationTmp = 1;

                            boolean isDenominator = false;
                            if (token_strLocal.equals(ExprTags.fractionStart)) {
                                iPow += 2;
                                token_strLocal = ((String)tokens.get(iPow)).trim();
                                tokenLocal = getToken(token_strLocal);
                                isDenominator = true;
                            }

                            // For x, powStart, 2, end, iEnd is i+2 and i becomes i+3. For a 1/2
                            // exponent written as fraction tags, iEnd reaches the token after
                            // denominatorEnd, and i is one past it.
                            if (tokenLocal == 2) {
                                int iEnd = iPow + 1;
                                // The sign belongs to the exponent, so operationTmp is reset here
                                // and the next operand is not negated.
                                int iNumerator = Integer.parseInt(token_strLocal) * operationTmp;
                                operationTmp = 1;
                                int iDenominator = 1;
                                String pow = ((String)tokens.get(iEnd)).trim();
                                if (isDenominator && pow.equals(ExprTags.counterEnd)) {
                                    iEnd = iPow + 2;
                                    if (((String)tokens.get(iEnd)).trim().equals(ExprTags.denominatorStart)) {
                                        String tokDenom = ((String)tokens.get(iPow + 3)).trim();
                                        if (getToken(tokDenom) == 2) {
                                            iDenominator = Integer.parseInt(tokDenom);
                                        }
                                        iEnd = iPow + 4;
                                    }
                                }
                                if (isDenominator)
                                    iEnd++;

                                Fraction newFrac = new Fraction(iNumerator, iDenominator);
                                // node2 is already part of node1's tree, so changing it in place
                                // updates the result. For a negated operand the exponent goes on
                                // the wrapped term at index 1, and a factor 1 is added first when
                                // the product holds only -1.
                                if (token_str_next && node2 instanceof CompositeExpression) {
                                    CompositeExpression exp = (CompositeExpression)node2;
                                    if (exp.getTermCount() == 1) {
                                        exp.addTerm(new FractionExpression(1L));
                                    }

                                    exp.getTerm(1).getFraction().multiply(newFrac);
                                } else {
                                    if (!ExprUtils.isTrivialWrapper(node2)) {
                                        if (node2.getFraction() != null)
                                            node2.getFraction().multiply(newFrac);
                                        else
                                            node2.setRange(newFrac);
                                    }
                                }
                                // Resumes after the whole exponent block.
                                i = iEnd + 1;
                            }
                            else {
                                // A non-numeric exponent is not applied: scanning resumes at its
                                // first token, which is parsed as an ordinary following operand.
                                i = iPow;
                            }
                        }
                        else if (operatorArr == Operator.Subtraction) {
                            // a - b is stored as a + (-1·b): the operator becomes Addition and the
                            // next operand is negated.
                            operationTmp = -1;
                            i++;
                            operator = CompositeExpression.Operator.Addition;
                        }
                        else if (operatorArr == Operator.Addition) {
                            i++;
                            operator = CompositeExpression.Operator.Addition;
                        }
                        else if (operatorArr == Operator.Multiplication) {
                            i++;
                            operator = CompositeExpression.Operator.Multiplication;
                        }
                        else {
                            i++;
                        }
                    }
                }
                else if (token == 10) i += 4;
                else if (token == 11) i++;
                else i = count;
            }
            // The loop falls through with node1 still null when the list had no operands, and null
            // is then returned.
            if (node1 != null) {
                MathNode result;
                // With equalSides, a plain number result is combined with its negation as a
                // product unless its value is about 1; every equalSides result is then reset().
                if (equalSides) {
                    if (node1 instanceof FractionExpression) {
                        result = node1.negate();
                        if (result != null) {
                            if (!MathUtils.nearlyEquals(node1.getValue(), 1)) {
                                CompositeExpression prod = new CompositeExpression(result, CompositeExpression.Operator.Multiplication);
                                prod.addTerm(node1);
                                result = prod;
                            }
                        } else {
                            result = node1;
                        }
                    } else {
                        result = node1;
                    }
                    result.reset();
                } else {
                    result = node1;
                }
                // A one-term composite with exponent fraction 1 adds nothing, so its single term
                // is returned instead.
                if (result instanceof CompositeExpression && ((CompositeExpression) result).getTermCount() == 1 && MathUtils.nearlyEquals(result.getFraction().getFraction(), 1)) {
                    result = ((CompositeExpression) result).getTerm(0);
                }
                return result;
            }
            return node1;
        }
        catch (Exception ex) {
            // The joined token list is both logged and stored as the custom key exArr. The
            // exception is then rethrown, so callers still see the original failure.
            String exArr = TextUtils.join("|", tokens);
            FirebaseCrashlytics.getInstance().log(exArr);
            FirebaseCrashlytics.getInstance().setCustomKey("exArr", exArr);
            throw ex;
        }
    }

    /**
     * Parses the stored tokens from the start, creating new nodes on every call.
     */
    public MathNode parse(boolean equalSides) {
        return parseTokens(tokens, null, equalSides);
    }
}
