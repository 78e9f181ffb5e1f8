/*
 * Collects unique diagnostics for a given position. It also keeps a latch recording whether any of
 * them was an error, and can join all messages into one newline-separated string.
 */
package app.formula;

import java.util.ArrayList;

public class Diagnostics {
    /**
     * Created on the first add, so it stays null when nothing has been reported.
     */
    private ArrayList messages;
    private String[] sourceTokens;
    private int position;
    private boolean errored;

    public Diagnostics(int position, String[] sourceTokens) {
        setPosition(position);
        setSourceTokens(sourceTokens);
    }

    private boolean contains(Diagnostic msg) {
        for (Diagnostic d : (ArrayList<Diagnostic>) messages) {
            if (d.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates, judged by Diagnostic.equals, are skipped. An Error still sets the latch, and the
     * latch never resets to false.
     */
    public void add(Diagnostic msg) {
        if (messages == null) {
            messages = new ArrayList();
        }
        if (!contains(msg)) {
            messages.add(msg);
        }
        if (msg.getSeverity() == Diagnostic.Severity.Error && !errored) {
            errored = true;
        }
    }

    public boolean hasErrors() {
        return errored;
    }

    /**
     * Each message is followed by a newline, and the last newline is then removed: "a" and "b"
     * give "a\nb". With no messages added the result is "".
     */
    public String joinMessages() {
        if (messages != null) {
            StringBuilder builder = new StringBuilder();
            for (Diagnostic msg : ((ArrayList<Diagnostic>) messages)) {
                builder.append(msg.getMessage());
                builder.append("\n");
            }
            builder.replace(builder.length() - 1, builder.length(), "");
            return builder.toString();
        }
        return "";
    }

    public int getPosition() {
        return position;
    }

    public void setSourceTokens(String[] sourceTokens) {
        this.sourceTokens = sourceTokens;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
