package sum;

import java.util.List;

/**
 * Told by a presenter when its results were recomputed, and when its task is finished.
 */
public interface ResultListener {

    void onResultsUpdated(List rows);

    void onResultsCleared();
}
