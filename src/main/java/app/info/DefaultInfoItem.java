/*
 * Stores the title, category, enabled flag, order and description given to the constructor, and
 * returns them unchanged because there are no setters. getType always reports Information, and
 * asInfo returns the object itself, so code holding a DisplayItem can reach these fields without a
 * cast.
 */
package app.info;

public class DefaultInfoItem implements InfoItem {

    private String title;
    /**
     * Boxed flag, so it can hold null, and isEnabled hands back whatever the constructor received.
     */
    private Boolean flag;
    private String description;

    private int order;
    private ItemCategory category;

    public DefaultInfoItem(String title, ItemCategory category, Boolean enabled, int order, String description) {
        this.title = title;
        this.category = category;
        this.flag = enabled;
        this.order = order;
        this.description = description;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Boolean isEnabled() {
        return flag;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ItemCategory getCategory() {
        return category;
    }

    @Override
    public ItemType getType() {
        return ItemType.Information;
    }

    @Override
    public InfoItem asInfo() {
        return this;
    }

    @Override
    public int getOrder() {
        return order;
    }
}
