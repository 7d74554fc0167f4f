package evlabex;

import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import java.util.ArrayList;

/**
 * Wraps a growable list of SingleEvlaBex entries with an int font type set at construction.
 */
public class EvlaBexList {

    private ArrayList<SingleEvlaBex> items = new ArrayList<>();

    private int fontType = 0;

    public EvlaBexList(int fontType) {
        this.fontType = fontType;
    }

    public void add(SingleEvlaBex item) {
        items.add(item);
    }

    /**
     * An index at or past the size gives null; a negative index still reaches ArrayList.get and
     * throws.
     */
    public SingleEvlaBex get(int index) {
        return index < getSize() ? items.get(index) : null;
    }

    public int getFontType() {
        return fontType;
    }

    /**
     * Returns the live list, so changes through it change this object.
     */
    public ArrayList<SingleEvlaBex> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
