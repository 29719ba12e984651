package com.wellebex.jsnative.extend.component.multiPicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wellebex.jsnative.extend.component.multiPicker.widget.OnWheelClickedListener;
import com.wellebex.jsnative.extend.component.multiPicker.widget.OnWheelScrollListener;
import com.wellebex.jsnative.extend.component.multiPicker.widget.WheelView;
import com.wellebex.jsnative.extend.component.multiPicker.widget.adapters.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXUtils;

/**
 * 多列滚轮选择组件（picker）
 * 属性：items       每列的选项，如 [["a","b"],["1","2","3"]]；只有一列时也可写成 ["a","b"]
 *      selectedindex 每列选中的下标，如 [0,2]；一列时也可写成 1
 * 事件：change      某列滚动停止后触发 {"index":[各列下标],"value":[各列选中的文字]}
 */
public class MultiPickerComponent extends WXComponent {

    private LinearLayout mContainer;
    private String[][] mColumns = new String[0][];
    private int[] mSelected = new int[0];
    private final List<WheelView> mWheels = new ArrayList<>();

    public MultiPickerComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        buildWheels();
        return mContainer;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "items":
                mColumns = parseColumns(WXUtils.getString(param, null));
                buildWheels();
                return true;
            case "selectedindex":
                mSelected = parseIndexes(WXUtils.getString(param, null));
                for (int i = 0; i < mWheels.size(); i++) {
                    mWheels.get(i).setCurrentItem(selectedOf(i), false);
                }
                return true;
            default:
                return super.setProperty(key, param);
        }
    }

    private void buildWheels() {
        if (mContainer == null) {
            return;
        }
        mContainer.removeAllViews();
        mWheels.clear();
        Context context = mContainer.getContext();
        for (int i = 0; i < mColumns.length; i++) {
            final WheelView wheel = new WheelView(context);
            int selected = selectedOf(i);
            wheel.setViewAdapter(new ArrayAdapter(context, mColumns[i], selected));
            wheel.setCurrentItem(selected, false);
            wheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    fireChange();
                }
            });
            wheel.addClickingListener(new OnWheelClickedListener() {
                @Override
                public void onItemClicked(WheelView wheel, int itemIndex) {
                    wheel.setCurrentItem(itemIndex, true);
                }
            });
            mContainer.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            mWheels.add(wheel);
        }
    }

    private int selectedOf(int column) {
        return column < mSelected.length ? mSelected[column] : 0;
    }

    private void fireChange() {
        if (!getEvents().contains("change")) {
            return;
        }
        List<Integer> indexes = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < mWheels.size(); i++) {
            int current = mWheels.get(i).getCurrentItem();
            indexes.add(current);
            values.add(current < mColumns[i].length ? mColumns[i][current] : null);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("index", indexes);
        params.put("value", values);
        fireEvent("change", params);
    }

    private static String[][] parseColumns(String json) {
        if (TextUtils.isEmpty(json)) {
            return new String[0][];
        }
        JSONArray array = JSON.parseArray(json);
        if (array == null || array.isEmpty()) {
            return new String[0][];
        }
        if (!(array.get(0) instanceof JSONArray)) {
            return new String[][]{toStrings(array)};
        }
        String[][] columns = new String[array.size()][];
        for (int i = 0; i < array.size(); i++) {
            JSONArray column = array.getJSONArray(i);
            columns[i] = column == null ? new String[0] : toStrings(column);
        }
        return columns;
    }

    private static String[] toStrings(JSONArray array) {
        String[] values = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    private static int[] parseIndexes(String json) {
        if (TextUtils.isEmpty(json)) {
            return new int[0];
        }
        json = json.trim();
        if (!json.startsWith("[")) {
            return new int[]{Integer.parseInt(json)};
        }
        JSONArray array = JSON.parseArray(json);
        int[] indexes = new int[array.size()];
        for (int i = 0; i < array.size(); i++) {
            indexes[i] = array.getIntValue(i);
        }
        return indexes;
    }
}
