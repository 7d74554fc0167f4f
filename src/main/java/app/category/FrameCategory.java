package app.category;

/**
 * One tab of the two-level tab lists of the mounting editor (frames, insets, walls, templates,
 * filter panel). A first-level tab holds its sub-tabs in {@link #data}.
 */
public class FrameCategory {

    public int id;
    public String title;
    public int type;
    /** The sub-categories (a List of FrameCategory) or the items of this tab. */
    public Object data;
    public int indicatorType;
    public int subTabType;

    public FrameCategory() {
    }

    public FrameCategory(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTabName() {
        return title;
    }

    public int getType() {
        return type;
    }
}
