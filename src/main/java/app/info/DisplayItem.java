/*
 * Minimal contract: a title, an ItemType, and an optional InfoItem view.
 */
package app.info;

public interface DisplayItem {
    String getTitle();
    ItemType getType();
    InfoItem asInfo();
}
