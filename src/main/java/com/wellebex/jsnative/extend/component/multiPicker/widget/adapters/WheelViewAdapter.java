/*
 * Contract a wheel uses to get item views, the empty-item view and the item count, to register
 * observers and to pass in the selected index.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    View getItem(int index, View cachedView, ViewGroup parent);

    int getItemsCount();

    View getEmptyItem(View cachedView, ViewGroup parent);

    void setCurrentValue(int currentValue);
}
