// Stand-in for com.contrarywind.adapter.WheelAdapter (Android-WheelView, JCenter only).
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
