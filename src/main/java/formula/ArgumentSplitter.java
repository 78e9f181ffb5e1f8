package formula;

import java.util.Arrays;

/**
 * The type Argument splitter.
 */
public abstract class ArgumentSplitter {

    /**
     * Split tokens to strings around separator ";" e.g. in equations "x+2y=6;2x+3y=8".
     *
     * @param tokens            the tokens of Equation System {@link SplitResult}.
     * @param numberPartPlusSep the number part plus separator
     * @return the split result of equations of system
     */
    public static SplitResult split(String[] tokens, String numberPartPlusSep) {
        // Without a ";" token the result is invalid rather than one unsplit part.
        int idx = indexOfSeparator(tokens);
        if (idx == -1)
            return new SplitResult();

        int i = 0;
        // A leading empty token and then a leading token contained in numberPartPlusSep are each
        // skipped, so up to two tokens may be dropped from the start.
        if (tokens.length > 0 && tokens[0].equals("")) {
            i++;
        }
        if ((i < tokens.length) && (numberPartPlusSep != null) && (numberPartPlusSep.contains(tokens[i]))) {
            i++;
        }

        int j = 0;
        // A trailing token contained in numberPartPlusSep is dropped from the second part.
        if ((tokens.length > 0) && (numberPartPlusSep != null) && (numberPartPlusSep.contains(tokens[tokens.length - 1]))) {
            j++;
        }

        // If skipped leading tokens pass the separator index, copyOfRange throws.
        String[] first = Arrays.copyOfRange(tokens, i, idx);
        String[] second = Arrays.copyOfRange(tokens, idx + 1, tokens.length - j);
        return new SplitResult(first, second);
    }

    private static int indexOfSeparator(String[] tokens) {
        for (int i = 0; i < tokens.length; i++) {
            // Empty tokens are skipped because any string contains "".
            if (!tokens[i].equals("")) {
                if (";".contains(tokens[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
