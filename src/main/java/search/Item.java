/*
 * Holds one searchable entry and scores it against normalized query words. The label is split into
 * words at construction, and setName and addKeyword keep lower-cased copies with accents stripped.
 * matchScore adds points for exact and partial hits in the label, name and keywords, and it
 * records which keywords were hit. The caller must call clearMatches before the first matchScore
 * of a search and buildMatchedText after the last. buildMatchedText turns the recorded keyword
 * hits into a comma-separated list ordered by weight.
 */
package search;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import i18n.Messages;

public class Item {

    private int groupId;
    private int level;
    private int sortOrder;
    private int score;
    private int id;
    private String name;
    private String customTitle;
    private String label;
    private String description;
    private String subtitle;
    private String extra;
    private ItemKind kind = ItemKind.Executive;
    String normalizedName;

    private Boolean selected = false;
    private Class itemClass;
    private Boolean newVersion = false;
    private Boolean updateAvailable = false;

    private String matchedText;

    private List matches;

    /**
     * words and normalizedWords are parallel lists: the same index holds a keyword as entered and
     * its normalized form.
     */
    private List words;
    private List normalizedWords;
    String[] queryWords;

    /**
     * This header constructor leaves queryWords null, so matchScore must not run on header items;
     * the search index skips them.
     */
    public Item(String label, int level) {
        this.label = label;
        this.level = level;
        this.kind = ItemKind.Header;
    }

    public void setName(String name) {
        this.name = name;
        // NFD splits accented letters into a base letter plus a combining mark, which the regex
        // then removes; ł has no such decomposition and is replaced by hand.
        this.normalizedName = Normalizer.normalize(name.toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace("ł", "l").replace("Ł", "L");
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public void setNewVersion(Boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setUpdateAvailable(Boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean hasBadge() {
        return newVersion || updateAvailable;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public Item(int id, String label, String subtitle, Class itemClass, int sortOrder, int level, int groupId, Boolean hasHelp,
                String description) {
        this(id, label, subtitle, itemClass, sortOrder, level, groupId, hasHelp, ItemKind.Executive, description);
    }

    public Item(int id, String label, String subtitle, Class itemClass, int sortOrder, int level, int groupId, Boolean hasHelp, 
                ItemKind kind, String description) {
        this.id = id;
        this.label = label;

        this.subtitle = subtitle;
        this.itemClass = itemClass;
        this.sortOrder = sortOrder;
        this.level = level;
        this.groupId = groupId;
        this.selected = hasHelp;
        this.kind = kind;
        this.description = description;
        // The label is normalized the same way as names and keywords so that matchScore compares
        // like with like, and is then split on single spaces.
        queryWords = Normalizer.normalize(getLabel().toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace("ł", "l").replace("Ł", "L")
                .split(" ");
    }

    public void addKeyword(String keyword) {

        if (this.words == null)
            this.words = new ArrayList();
        if (this.normalizedWords == null)
            this.normalizedWords = new ArrayList();

        this.words.add(keyword);

        this.normalizedWords.add(Normalizer.normalize(keyword.toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace("ł", "l").replace("Ł", "L"));
    }

    /**
     * Creates the list on first use; findMatch, matchScore and buildMatchedText all rely on it
     * existing.
     */
    public void clearMatches() {
        matchedText = null;
        if (matches == null)
            matches = new ArrayList();
        matches.clear();
    }

    public void buildMatchedText() {
        matchedText = null;

        // Matches are sorted by weight, highest first, and each normalized word is mapped back to
        // the keyword at the same index, so the text shows keywords as entered. indexOf finds the
        // first equal entry, so duplicate keywords show the first spelling.
        if (matches.size() > 0) {

            Collections.sort(matches, new MatchScoreComparator());

            int i;
            int idx;
            StringBuilder sb = new StringBuilder();
            for (i = 0; i < matches.size(); i++) {

                String w = ((Match) matches.get(i)).getWord();
                idx = normalizedWords.indexOf(w);

                if (idx >= 0)
                    sb.append((String) words.get(idx));

                if (i != matches.size() - 1)
                    sb.append(", ");
            }
            matchedText = sb.toString();
        }
    }

    private Match findMatch(String w) {
        for (Object obj : matches) {
            Match m = (Match) obj;
            if (m.getWord().equals(w))
                return m;
        }
        return null;
    }

    /**
     * Expects an already normalized word. Example: label 'prime numbers', keyword 'prime', word
     * 'prime'. The label word equals it, which adds 12 and sets ok, and no 6 is added because ok
     * is set. The keyword equals it, but ok skips the 8, and contains adds 2, giving 14 and a
     * match of weight 3.
     */
    public int matchScore(String word) {

        int result = 0;
        boolean ok = false;

        for (String queryWord : queryWords) {
            // Once ok is set it stays set, so later label words add points only on exact hits, and
            // an exact keyword hit no longer adds 8.
            if (queryWord.equals(word)) {
                result += 12;
                ok = true;
            }
            if (queryWord.contains(word) && !ok) {
                result += 6;
            }
        }

        // An exact name hit also passes the contains check below, so it adds 4 in total.
        if (normalizedName != null && normalizedName.equals(word))
            result += 3;
        if (normalizedName != null && normalizedName.contains(word))
            result += 1;

        if (normalizedWords != null) {
            for (Object o : normalizedWords) {
                String w = (String) o;

                if (w.equals(word)) {
                    if (!ok) {
                        result += 8;
                    }
                    Match m = findMatch(w);
                    if (m == null)
                        matches.add(new Match(w, 2));
                    else
                        m.addWeight(2);
                }
                // This also runs for exact hits, so an exact keyword adds 10, or 2 when a label
                // word matched exactly, and ends with weight 3.
                if (w.contains(word)) {
                    result += 2;
                    Match m = findMatch(w);
                    if (m == null)
                        matches.add(new Match(w, 1));
                    else
                        m.addWeight(1);
                }
            }
        }
        return result;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return customTitle != null ? customTitle : label;
    }

    public String getMatchedText() {
        return matchedText;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getBadgeText() {
        // newVersion wins over updateAvailable; with neither set the result is null, in line with
        // hasBadge.
        return newVersion ? Messages.translate("NOWOŚĆ!") : updateAvailable ? Messages.translate("AKTUALIZACJA!") : null;
    }

    public ItemKind getKind() {
        return kind;
    }

    public String getDescription() {
        return description;
    }

    public int getScore() {
        return score;
    }

    public String getExtra() {
        return extra;
    }

    class MatchScoreComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareMatches((Match) obj1, (Match) obj2);
        }

        public int compareMatches(Match a, Match b) {
            // Higher weight sorts first.
            return b.getWeight() - a.getWeight();
        }
    }
}
