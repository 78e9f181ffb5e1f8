/*
 * Records where one argument's value goes in an ExpressionFormatter token list. index names the
 * argument, start is the insertion position, end is the position after the inserted tokens during
 * a build (reset to 0 afterwards), and mode decides when brackets are added.
 */
package math;

public class FormatSpan {

    public static enum FormatMode {
        NotDisplay,
        IfNotSimple,
        IfNotSimpleOrRoot,
        IfNotNaturalOrPI;
    }

    /**
     * The same modes under the name that some formula classes use.
     */
    public static enum DisplayMode {
        NotDisplay,
        IfNotSimple,
        IfNotSimpleOrRoot,
        IfNotNaturalOrPI;

        /**
         * Maps each constant by its name, so both enums must keep identical constant names, or
         * valueOf throws IllegalArgumentException.
         */
        public FormatMode toFormatMode() {
            return FormatMode.valueOf(name());
        }
    }

    private FormatMode mode;
    private int end;
    private int start;
    private int index;

    public FormatSpan(int index) {
        this.index = index;
    }

    public int getStart() {
        return start;
    }

    public FormatMode getMode() {
        return mode;
    }

    public int getEnd() {
        return end;
    }

    public int getIndex() {
        return index;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setMode(FormatMode mode) {
        this.mode = mode;
    }

    public void setEnd(int end) {
        this.end = end;
    }

}
