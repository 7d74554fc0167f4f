package com.seldalia.cloudbrush3.tiezi.view.TAuthorList;

/**
 * An author name (/news/getAuthorList).
 */
public class TAuthorBean {
    public String name;

    public TAuthorBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
