/*
 * Plain float width and height pair with an empty, a value and a copying constructor.
 */
package com.dalvevel.cloudbrushcore.components.WPanView;

import androidx.annotation.Keep;

@Keep
public class WPV_Size {
    public float width;
    public float height;

    public WPV_Size() { }
    public WPV_Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public WPV_Size(WPV_Size size) {
        this(size.width, size.height);
    }
}
