/*
 * Pairs a severity with a message and treats two diagnostics as equal when both fields match.
 */
package app.formula;

public class Diagnostic {
    public enum Severity {
        Ok,
        Error,
        Warning
    }

    private Severity severity;
    private String message;

    public Diagnostic(Severity severity, String message) {
        this.severity = severity;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Severity getSeverity() {
        return severity;
    }

    /**
     * Message equality uses compareTo, so the message must be non-null.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Diagnostic) {
            Diagnostic d = ((Diagnostic) other);
            return severity == d.getSeverity() && message.compareTo(d.getMessage()) == 0;
        }
        return false;
    }
}
