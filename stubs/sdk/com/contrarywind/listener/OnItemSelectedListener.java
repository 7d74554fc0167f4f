// Stand-in for com.contrarywind.listener.OnItemSelectedListener (Android-WheelView, JCenter only).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
