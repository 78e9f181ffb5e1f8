package base;

/**
 * An item handed to a screen when it opens: its id (a category, figure or group number) and title.
 */
public class BaseItem {
    /**
     * Both fields are fixed at construction; nothing checks the title, so it may be null.
     */
    private final int id;
    private final String title;

    public BaseItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
