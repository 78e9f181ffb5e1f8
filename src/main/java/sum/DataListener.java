package sum;

/**
 * Told by an input model when its data changed; the provider gives the selected variable's index.
 */
public interface DataListener {

    void onDataChanged(IndexProvider provider);
}
