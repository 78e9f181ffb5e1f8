/*
 * Indexes groups of items by group id and answers free-text queries over them. addGroup creates
 * and fills the map, which must exist before search or resetGroups run. clear empties the map and
 * drops it, after which findItem and getItems return null. search normalizes each query word the
 * same way Item does and lets every non-header item with a nonzero group id score it. It sums the
 * scores per item across words and returns the matched items with the highest total first.
 */
package search;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class SearchIndex {
    /**
     * Keys are group ids boxed from getId, so lookups by an int id autobox to equal Integer keys.
     */
    Map itemGroups;
    private List matches;

    public void clear() {
        itemGroups.clear();
        itemGroups = null;
    }

    public Item findItem(int groupId, int itemId) {

        if (itemGroups == null)
            return null;

        if (itemGroups.containsKey(groupId)) {
            List items = ((Group) itemGroups.get(groupId)).getItems();

            for (Object itemObj : items) {
                Item item = (Item) itemObj;
                if (item.getId() == itemId) {
                    return item;
                }
            }
        }

        return null;
    }

    public List getItems(int groupId) {
        if (itemGroups == null)
            return null;

        if (itemGroups.containsKey(groupId)) {
            return ((Group) itemGroups.get(groupId)).getItems();
        }
        return null;
    }

    public void resetGroups() {
        for (Object o : itemGroups.values()) {
            Group g = (Group) o;
            g.clearSelection();
        }
    }

    public void addGroup(Group group) {
        if (itemGroups == null)
            itemGroups = new HashMap();
        itemGroups.put(group.getId(), group);
    }

    public List search(String query) {

        // Words are what stands between spaces; the empty strings between two spaces are skipped
        // below (an empty word is contained in every string).
        String[] queryWords = query.split(" ");
        matches = new ArrayList();

        int wordCount = 0;
        boolean firstWord = true;

        for (String queryWord : queryWords) {

            // wordCount also counts empty words, so lastWord is compared against the raw token
            // count.
            wordCount++;
            if (queryWord.isEmpty())
                continue;
            boolean lastWord = wordCount == queryWords.length;
            int score;

            String normalizedQueryWord = Normalizer.normalize(queryWord.toLowerCase(), Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                    .replace("ł", "l").replace("Ł", "L");

            for (Object o : itemGroups.values()) {
                Group group = (Group) o;
                List items = group.getItems();

                for (Object obj : items) {

                    Item item = (Item) obj;

                    if (item.getKind() == ItemKind.Header || item.getGroupId() == 0)
                        continue;

                    // firstWord turns false only after a non-empty word, so matches are cleared
                    // once per item per search, before any scoring.
                    if (firstWord)
                        item.clearMatches();

                    score = item.matchScore(normalizedQueryWord);

                    if (lastWord)
                        item.buildMatchedText();

                    // Example: for label 'prime numbers' with no name or keywords and the query
                    // 'prime num', 'prime' scores 12 and 'num' scores 6 through the partial hit on
                    // 'numbers', so the item ends at 18. The first hit overwrites any old score,
                    // and items missed by the first word are reset to 0.
                    if (score > 0) {
                        if (!matches.contains(item)) {
                            matches.add(item);
                            item.setScore(score);
                        } else {
                            item.setScore(item.getScore() + score);
                        }
                    } else
                        if (firstWord)
                            item.setScore(0); // we have to reset the old scores at first search
                }
            }
            firstWord = false;
        }
        // Highest score first; the sort is stable, so ties keep the order in which the groups and
        // their items were visited.
        Collections.sort(matches, new ScoreComparator());
        return matches;
    }

    class ScoreComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByScore((Item) obj1, (Item) obj2);
        }

        public int compareByScore(Item a, Item b) {
            return b.getScore() - a.getScore();
        }
    }
}
