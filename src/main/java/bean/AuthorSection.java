/*
 * Data holder for one named section and its list of Author entries, with public fields plus
 * matching getters and setters; authorList stays null until it is set.
 */
package bean;

import java.util.List;

/**
 * A section of authors (/news/queryGrpAuthor).
 */
public class AuthorSection {
    public String sectionName;
    public List<Author> authorList;

    public AuthorSection() {
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(List<Author> authorList) {
        this.authorList = authorList;
    }
}
