/*
 * Categories an InfoItem reports through getCategory.
 */
package app.info;

public enum ItemCategory {
    ApplicationFeature, BugFix, ApplicationLook
}
