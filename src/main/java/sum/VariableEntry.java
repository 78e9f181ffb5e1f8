package sum;

/**
 * A group of a task's rows shown as an icon above them; a null group id stands for all rows.
 */
public class VariableEntry {

    private final Integer groupId;
    private final int iconRes;
    private boolean visible;

    public VariableEntry(Integer groupId, int iconRes) {
        this.groupId = groupId;
        this.iconRes = iconRes;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
