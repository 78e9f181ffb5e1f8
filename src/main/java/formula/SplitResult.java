package formula;

/**
 * The type Split result.
 */
public class SplitResult {

    private String[] first;
    private String[] second;
    /**
     * False only when built by the no-argument constructor, which leaves both parts null.
     */
    private Boolean valid;

    /**
     * Instantiates a new Split result.
     */
    public SplitResult() {
        // Marks a failed split, where no ";" was found.
        valid = false;
    }

    /**
     * Instantiates a new Split result.
     *
     * @param first  the first part of equations
     * @param second the second part of equations
     */
    public SplitResult(String[] first, String[] second) {
        this.first = first;
        this.second = second;
        valid = true;
    }

    /**
     * Gets first part of Equation System.
     *
     * @return the first part of this Equation System.
     */
    public String[] getFirst() {
        return first;
    }

    /**
     * Gets second part of Equation System.
     *
     * @return the second part of this Equation System.
     */
    public String[] getSecond() {
        return second;
    }

    /**
     * Gets valid split of Equation System.
     *
     * @return the valid of split of this Equation System.
     */
    public Boolean getValid() {
        return valid;
    }

}
