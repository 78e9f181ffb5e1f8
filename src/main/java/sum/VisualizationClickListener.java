package sum;

/**
 * Told when a visualization is tapped, with the id of the tapped part.
 */
public interface VisualizationClickListener {

    void onVisualizationClick(int index);
}
