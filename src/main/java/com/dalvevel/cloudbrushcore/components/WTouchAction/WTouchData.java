/*
 * Mutable holder for one touch: two coordinate pairs, an integer id and a scale that starts at 1.
 */
package com.dalvevel.cloudbrushcore.components.WTouchAction;

import androidx.annotation.Keep;

@Keep
public class WTouchData {
    public float x;
    public float y;
    public float pageX;
    public float pageY;
    public int   id;
    public float scale = 1f;
}
