/*
 * Plain holder for a tag's id, name and type, with public fields and matching accessors. The empty
 * constructor leaves id and type at 0 and name null until the setters or direct field writes fill
 * them.
 */
package model;

/**
 * A poetry tag (/poetry/getTagsList).
 */
public class TagModel {
    public int id;
    public String name;
    public int type;

    public TagModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
