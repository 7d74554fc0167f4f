package bean;

/**
 * An author name with its number of ties (/news/queryGrpAuthor).
 */
public class Author {
    public String name;
    public int num;

    public Author() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
