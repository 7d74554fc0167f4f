package cb;

/**
 * One row of a dictionary category list (author or source/碑帖): its title and the number of
 * glyphs under it. Read by fastjson from {@code queryDictGrpAuthor}/{@code queryDictGrpSource}.
 */
public class DictCategoryItem {
    public String title;
    public int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
