/*
 * Supplies string items to a wheel and styles each item's text view, drawing the item at the
 * selected index opaque and full height and every other item faded and squashed vertically.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 多项选择器数据适配器
 */
public class ArrayAdapter extends ArrayWheelAdapter<String> {

    /**
     * Selected index. getItem records currentItem, the index being rendered, before delegating to
     * the superclass, and configureTextView compares the two.
     */
    int currentValue;
    int currentItem;

    /**
     * Constructor
     */
    public ArrayAdapter(Context context, String[] items, int currentValue) {
        super(context, items);
        this.currentValue = currentValue;
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextColor(Color.parseColor("#030000"));
        // For example, with currentValue 3, item 3 gets alpha 1.0 and scale 1.0, while item 4 gets
        // alpha 0.2 and scale 0.8.
        if (currentItem == currentValue) {
            view.setAlpha(1.0f);
            view.setScaleY(1.0f);
        } else {
            view.setAlpha(0.2f);
            view.setScaleY(0.8f);
        }
        view.setPadding(0, 15, 0, 15);
        view.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        currentItem = index;
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
}
