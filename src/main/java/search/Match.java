package search;

/**
 * A keyword of an item that a search word matched, with the weight the matches added up to.
 */
public class Match {
    private final String word;
    private int weight;

    public Match(String word, int weight) {
        this.word = word;
        this.weight = weight;
    }

    public String getWord() {
        return word;
    }

    public int getWeight() {
        return weight;
    }

    public void addWeight(int weight) {
        this.weight += weight;
    }
}
