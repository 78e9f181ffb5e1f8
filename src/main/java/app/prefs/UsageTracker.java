/*
 * Keeps static in-memory copies of usage state backed by four SharedPreferences files: option ids
 * shown per group, whether the tutorial and the wizard were shown, and a visit count with a rated
 * flag. load must run before the getters give meaningful values; until then the flags are false,
 * the count is -1 and getOptions returns null. Each mark or set method writes its file with apply
 * and updates the matching static field, so later reads come from memory. The visit count drives
 * shouldAskForRating, which fires at fixed counts until setRated is called.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import search.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class UsageTracker {

    /**
     * Raw map from boxed group id to a List of boxed option ids; created by loadOptions.
     */
    private static Map solutionOptions;
    /**
     * -1 means no visit counted yet; registerVisit turns it into 1.
     */
    private static int visitedCount = -1;
    private static boolean rated = false;
    private static boolean tutorialPending = false;
    private static boolean wizardPending = false;

    /**
     * Adds optionId to its group's list once: duplicates are skipped through contains, and a group
     * mapped to null gets a fresh list. Example: adding (3, 7) twice leaves group 3 as [7].
     */
    private static void addOption(int groupId, int optionId) {
        if (solutionOptions.containsKey(groupId)) {
            if (solutionOptions.get(groupId) == null) {
                solutionOptions.put(groupId, new ArrayList());
            }
            if (!((List) solutionOptions.get(groupId)).contains(optionId)) {
                ((List) solutionOptions.get(groupId)).add(optionId);
            }
        } else {
            solutionOptions.put(groupId, new ArrayList());
            ((List) solutionOptions.get(groupId)).add(optionId);
        }
    }

    public static void markTutorialShown(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("TutorialPreferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the key's presence is checked by loadTutorial; the stored 1 itself is never read.
        editor.putInt("showed_tutorial", 1);
        editor.apply();
        tutorialPending = false;
    }

    public static void markWizardShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WizardPreferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("showed_wizard", 1);
        editor.apply();
        wizardPending = false;
    }

    /**
     * Returns the map's own list, so callers see later additions, or null when options are not
     * loaded or the group is absent.
     */
    public static List getOptions(int groupId) {
        if (solutionOptions != null) {
            if (solutionOptions.containsKey(groupId)) {
                return (List) solutionOptions.get(groupId);
            }
        }
        return null;
    }

    /**
     * Each loader reads its own file into its own field, so the order of these calls does not
     * matter.
     */
    public static void load(Context context) {
        loadOptions(context);
        loadTutorial(context);
        loadWizard(context);
        loadVisited(context);
    }

    private static void loadOptions(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OptionPreferences", 0);
        if (prefs != null) {
            // Each load replaces the map and rebuilds it from the stored keys alone.
            solutionOptions = new HashMap();
            Set<String> keys = prefs.getAll().keySet();
            for (String key : keys) {
                // Keys have the "group_option" form written by markOptionShown, e.g. "3_7" gives
                // group 3 and option 7; a key without an underscore or with non-numeric parts
                // throws.
                String[] idx = key.split("_");
                addOption(Integer.parseInt(idx[0]), Integer.parseInt(idx[1]));
            }
        }
    }

    private static void loadVisited(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VisitedPreferences", 0);
        // Only the key's presence counts; the stored boolean is not read.
        rated = prefs.contains("was_rated");
        // Defaults to -1 so a missing count keeps the not-yet-counted meaning.
        visitedCount = prefs.getInt("visited_solution_count", -1);
    }

    private static void loadTutorial(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TutorialPreferences", 0);
        // Pending for as long as markTutorialShown has never stored its key.
        tutorialPending = !prefs.contains("showed_tutorial");
    }

    private static void loadWizard(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WizardPreferences", 0);
        wizardPending = !prefs.contains("showed_wizard");
    }

    public static void markOptionShown(Item item, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OptionPreferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the key format that loadOptions splits, e.g. group 3 and id 7 give "3_7".
        editor.putInt(String.valueOf(item.getGroupId()) + "_" + String.valueOf(item.getId()), 1);
        editor.apply();
        addOption(item.getGroupId(), item.getId());
    }

    public static void setRated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VisitedPreferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("was_rated", true);
        editor.apply();
        rated = true;
    }

    /**
     * Counts only while not rated, so after rating the stored count stays frozen. Example: with no
     * stored count, the first call stores 1.
     */
    public static void registerVisit(Context context) {
        if (!rated) {
            SharedPreferences prefs = context.getSharedPreferences("VisitedPreferences", 0);
            if (visitedCount != -1) {
                visitedCount++;
            } else {
                visitedCount = 1;
            }

            // Save the incremented value
            SharedPreferences.Editor editor = prefs.edit();
            // The stored count stays in step with the in-memory one, so the next load resumes from
            // it.
            editor.putInt("visited_solution_count", visitedCount);
            editor.apply();
        }
    }

    public static boolean shouldAskForRating() {
        boolean shouldPrompt = false;
        // Exact matches only: the prompt fires once each at counts 10, 20, 40, 60 and 100, and
        // never between them or above 100.
        if (!rated && (visitedCount == 10 || visitedCount == 20 || visitedCount == 40 || visitedCount == 60 || visitedCount == 100)) {
            shouldPrompt = true;
        }
        return shouldPrompt;
    }

    public static boolean isTutorialPending() {
        return tutorialPending;
    }

    public static boolean isWizardPending() {
        return wizardPending;
    }

}
