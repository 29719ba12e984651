package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.jsnative.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 以数组为数据的滚轮适配器，每项显示为居中的一行文字
 *
 * @param <T> 条目类型，显示其 toString()
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    protected final Context context;
    private final T[] items;
    private final List<DataSetObserver> dataSetObservers = new ArrayList<>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservers.remove(observer);
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        T item = items[index];
        textView.setText(item == null ? "" : item.toString());
        configureTextView(textView);
        return textView;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView textView = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        textView.setText("");
        configureTextView(textView);
        return textView;
    }

    /**
     * 当前选中项变化时由滚轮调用，供子类按选中状态设置条目样式
     */
    @Override
    public void setCurrentValue(int currentValue) {
    }

    /**
     * 设置条目文字样式
     */
    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.wheeltextsize));
    }
}
