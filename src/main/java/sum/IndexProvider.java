package sum;

/**
 * Gives the index of a variable when asked, so a listener reads the current one at call time.
 */
public interface IndexProvider {

    int getIndex();
}
