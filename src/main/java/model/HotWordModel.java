package model;

/**
 * A poetry search hot word (/poetry/searchHotwords, /poetry/searchMatchwords).
 */
public class HotWordModel {
    public String keyword;

    public HotWordModel() {
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
