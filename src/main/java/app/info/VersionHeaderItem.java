/*
 * DisplayItem that carries only a title. getType reports VersionHeader and asInfo returns null, so
 * callers must check the type before using asInfo.
 */
package app.info;

public class VersionHeaderItem implements DisplayItem {
    private String title;

    public VersionHeaderItem(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemType getType() {
        return ItemType.VersionHeader;
    }

    @Override
    public InfoItem asInfo() {
        return null;
    }
}
