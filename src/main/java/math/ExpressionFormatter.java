/*
 * Collects the display tokens of a formula and places argument values into them when it is built.
 * Each append call adds tokens to one shared list. A call with an index other than -1 also records
 * a FormatSpan that marks the spot just after those tokens, where that argument's value goes.
 * buildResult walks the spans in the order they were added and inserts either a substitute
 * MathNode's children or the owner ArgumentTable's resolved tokens, bracketed by the span's mode.
 * It copies the full list into a FormatState, then restores the token list to its appended form so
 * the same formatter can be built again.
 */
package math;

import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.FormatState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExpressionFormatter {

    /**
     * -1 means no selection; set by addFromToken when the slot has an index, and passed to the
     * built state as its selected index.
     */
    int openIndex;
    LinkedHashMap cache;
    ArrayList spans;
    ArrayList tokens;
    ArgumentTable owner;

    public ExpressionFormatter(ArgumentTable options) {
        this.openIndex = -1;
        this.cache = new LinkedHashMap();
        this.spans = new ArrayList();
        this.owner = options;
        this.tokens = new ArrayList();
    }

    /**
     * Passes -1, so the slot's resolved tokens are appended as plain text and no span is recorded
     * for them.
     */
    public void addFromToken(ArgumentSlot index) {
        if (index.hasIndex()) {
            this.openIndex = index.getIndex();
        }
        this.addTokensAt(index.getResolvedTokens(), -1);
    }

    public void addToken(String tokens) {
        this.addTokenAt(tokens, -1);
    }

    public void addTokenAt(String tokens, int index) {
        this.addTokenWith(tokens, index, FormatSpan.FormatMode.IfNotNaturalOrPI);
    }

    public void addTokenWith(String format, int index, FormatSpan.FormatMode arr) {
        this.addTokensWith(new String[]{format}, index, arr);
    }

    public void addTokens(String[] values) {
        this.addTokensAt(values, -1);
    }

    public void addTokensAt(String[] format, int index) {
        this.addTokensWith(format, index, FormatSpan.FormatMode.IfNotNaturalOrPI);
    }

    /**
     * Tokens are appended first, and the span's start is the list size after them, so the value
     * goes right after the last appended token. Example: after addToken("2") and addTokenAt("*",
     * 0), tokens are ["2", "*"] and the span for argument 0 starts at 2.
     */
    public void addTokensWith(String[] format, int index, FormatSpan.FormatMode arr) {
        int i = 0;
        String[] values = format;

        while (i < values.length) {
            String token = values[i];
            this.tokens.add(token);
            ++i;
        }

        if (index != -1) {
            FormatSpan span = new FormatSpan(index);
            span.setStart(this.tokens.size());
            span.setMode(arr);
            this.spans.add(span);
        }

    }

    /**
     * Wraps the number between the power tags, e.g. 3 gives powStart, "3", powEnd.
     */
    public void addSuperscript(int index) {
        this.addToken(ExprTags.powStart);
        this.addToken(Integer.toString(index));
        this.addToken(ExprTags.powEnd);
    }

    // The same steps under the names that some formula classes call.
    public void append(String token) {
        this.addToken(token);
    }

    public void appendVariable(String token, int index, FormatSpan.FormatMode mode) {
        this.addTokenWith(token, index, mode);
    }

    public void appendVariable(String token, int index, FormatSpan.DisplayMode mode) {
        this.addTokenWith(token, index, mode.toFormatMode());
    }

    public void addTokenWith(String token, int index, FormatSpan.DisplayMode mode) {
        this.addTokenWith(token, index, mode.toFormatMode());
    }

    public void appendTerm(ArgumentSlot slot) {
        this.addFromToken(slot);
    }

    public void appendExponent(int exponent) {
        this.addSuperscript(exponent);
    }

    public FormatState build() {
        return this.build(null);
    }

    public FormatState build(Map substitutions) {
        return this.buildResult(substitutions, true);
    }

    /**
     * With no substitutions and isInteractive set, every span's index is added to the state as a
     * selection.
     */
    public FormatState buildResult(Map substitutions, boolean isInteractive) {
        FormatState state = new FormatState();
        int end;
        if (this.openIndex > -1) {
            state.setSelected(this.openIndex);
        }

        // Number of tokens inserted so far for earlier spans; each span's start is a position in
        // the list before any insertion, so this count is added to it.
        int offset = 0;
        // Base tokens changed for a double minus, keyed by position, put back after the result is taken.
        HashMap replacedTokens = new HashMap();

        FormatSpan span;
        // The update step runs after each continue as well, so every span's end is its start plus
        // the number of tokens inserted for it.
        for (Iterator iterator = this.spans.iterator(); iterator.hasNext(); span.setEnd(end)) {
            span = (FormatSpan) iterator.next();
            if (isInteractive && substitutions == null) {
                state.addSelection(span.getIndex());
            }

            end = span.getStart();
            FormatSpan.FormatMode mode = span.getMode();
            if (substitutions != null && substitutions.containsKey(span.getIndex())) {
                MathNode prev = (MathNode) substitutions.get(span.getIndex());
                ArrayList prevChildren = prev.getChildren();
                // Position of the last token appended before this span's insertion point.
                int prevStart = span.getStart() + offset - 1;
                if (((String) this.tokens.get(prevStart)).trim().equals(ExprTags.doubleMinus)) {
                    // putIfAbsent keeps the first original token at that position, which is the
                    // one put back after the result is copied.
                    replacedTokens.putIfAbsent(prevStart, this.tokens.get(prevStart));
                    // A sum whose first child is "-" after a double minus turns that token into
                    // "+" and drops the leading "-" from the children list, then inserts the rest
                    // without brackets; any other value turns the token into "-".
                    if (CompositeExpression.isSum(prev) && ((String) prevChildren.get(0)).trim().equals("-")) {
                        this.tokens.set(prevStart, "+");
                        prevChildren.remove(0);
                        this.tokens.addAll(span.getStart() + offset, prevChildren);
                        end += prevChildren.size();
                        offset += prevChildren.size();
                        continue;
                    }

                    this.tokens.set(prevStart, "-");
                }

                // A value that starts with a minus right after an operator token (2 - -1, 4 * -2)
                // is wrapped in brackets, so the line reads, and parses back, as 2 - (-1).
                String before = ((String) this.tokens.get(prevStart)).trim();
                boolean signedAfterOperator = mode != FormatSpan.FormatMode.NotDisplay && !prevChildren.isEmpty()
                        && "-".equals(((String) prevChildren.get(0)).trim())
                        && ("-".equals(before) || "+".equals(before) || "*".equals(before) || ExprTags.timesSymbol.equals(before));
                // Children go in without brackets unless signedAfterOperator holds or the mode's
                // test fails. IfNotSimple needs a simple expression, IfNotSimpleOrRoot accepts a
                // simple expression, a root or a number, and IfNotNaturalOrPI needs a natural
                // number or pi. NotDisplay passes every test here.
                if (!signedAfterOperator && (mode != FormatSpan.FormatMode.IfNotSimple || CompositeExpression.isSimpleExpr(prev)) && (mode != FormatSpan.FormatMode.IfNotSimpleOrRoot || CompositeExpression.isSimpleExpr(prev) || CompositeExpression.isRoot(prev) || CompositeExpression.isNumber(prev)) && (mode != FormatSpan.FormatMode.IfNotNaturalOrPI || CompositeExpression.isNaturalOrPi(prev))) {
                    this.tokens.addAll(span.getStart() + offset, prevChildren);
                    end += prevChildren.size();
                    offset += prevChildren.size();
                    continue;
                }

                // All three inserts use the same position, so ")" lands first, the children go
                // before it, and "(" before them. Example: ["2", "*"] with children ["x", "+",
                // "1"] becomes ["2", "*", "(", "x", "+", "1", ")"].
                this.tokens.add(span.getStart() + offset, ")");
                this.tokens.addAll(span.getStart() + offset, prevChildren);
                this.tokens.add(span.getStart() + offset, "(");
                end += prevChildren.size() + 2;
                offset += prevChildren.size() + 2;
            } else {
                String[] resolved = this.owner.getResolvedTokens(span.getIndex());
                // Brackets are only considered for more than one resolved token. The same test is
                // repeated at the closing bracket below, so the two must be changed together to
                // keep the brackets paired.
                boolean needParentheses = mode != FormatSpan.FormatMode.NotDisplay && resolved.length > 1 && resolved[1] != ExprTags.subStart && resolved[0] != "<color>" && (resolved[0].trim() != "(" || resolved[resolved.length - 1].trim() != ")") && (mode != FormatSpan.FormatMode.IfNotSimpleOrRoot || resolved[0].trim() != ExprTags.sqrtStart);
                if (needParentheses) {
                    this.tokens.add(span.getStart() + offset, "(");
                    ++offset;
                    ++end;
                }
                String[] resolvedTokens = resolved;

                for (int i = 0; i < resolvedTokens.length; ++i) {
                    String token = resolvedTokens[i];
                    // Inserting at start plus offset and then raising offset keeps the resolved
                    // tokens in their given order.
                    this.tokens.add(span.getStart() + offset, token);
                    ++offset;
                    ++end;
                }

                if (mode != FormatSpan.FormatMode.NotDisplay && resolved.length > 1 && resolved[1] != ExprTags.subStart && resolved[0] != "<color>" && (mode != FormatSpan.FormatMode.IfNotSimpleOrRoot || resolved[0].trim() != ExprTags.sqrtStart) && (resolved[0].trim() != "(" || resolved[resolved.length - 1].trim() != ")")) {
                    this.tokens.add(span.getStart() + offset, ")");
                    ++offset;
                    ++end;
                }
            }
        }

        // The result is copied before the token list is put back, so the state keeps the
        // substituted form.
        String[] lines = new String[this.tokens.size()];
        this.tokens.toArray(lines);

        // The restored positions are still valid here, because every inserted token is still in
        // the list.
        for (Object key : replacedTokens.keySet()) {
            this.tokens.set((Integer) key, replacedTokens.get(key));
        }

        // Spans are removed in the order they were added. Once one span's inserted tokens are
        // gone, each later span's insertion shifts back to its recorded start, so removing from
        // start to end is right for every span.
        for (Object item : this.spans) {
            FormatSpan inserted = (FormatSpan) item;

            int spanEnd = inserted.getEnd();
            int spanStart = inserted.getStart();

            // Remove the tokens inserted for this span
            while (spanStart < spanEnd) {
                this.tokens.remove(spanStart);
                --spanEnd;
            }
            inserted.setEnd(0);
        }

        state.setLines(lines);
        return state;
    }
}
