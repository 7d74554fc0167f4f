// Stand-in for the PhotoMovie library's photo source (see b_2): the pictures of one movie, in order.
package com.hw.photomovie.model;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final List<b_2> photos;

    public c_2(List<b_2> photos) {
        this.photos = new ArrayList<>(photos);
    }

    public int size() {
        return photos.size();
    }

    public b_2 get(int index) {
        return photos.get(index);
    }
}
