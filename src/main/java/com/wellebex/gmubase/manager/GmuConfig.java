package com.wellebex.gmubase.manager;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个gmu的配置（xxx.gmu 文件的JSON内容，及打开时合并的输入参数）
 */
public class GmuConfig implements Parcelable {

    private static final String TAG = "GmuConfig";

    private JSONObject mRawValue;

    public GmuConfig(JSONObject rawValue) {
        mRawValue = rawValue != null ? rawValue : new JSONObject();
    }

    protected GmuConfig(Parcel in) {
        JSONObject raw = null;
        String str = in.readString();
        if (!TextUtils.isEmpty(str)) {
            try {
                raw = new JSONObject(str);
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
        mRawValue = raw != null ? raw : new JSONObject();
    }

    public static final Creator<GmuConfig> CREATOR = new Creator<GmuConfig>() {
        @Override
        public GmuConfig createFromParcel(Parcel in) {
            return new GmuConfig(in);
        }

        @Override
        public GmuConfig[] newArray(int size) {
            return new GmuConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRawValue.toString());
    }

    public JSONObject getRawValue() {
        return mRawValue;
    }

    public JSONObject getByKey(String key) {
        return mRawValue.optJSONObject(key);
    }

    public JSONObject getConfig() {
        return getByKey("config");
    }

    public JSONObject getInputParams() {
        return getByKey(GmuKeys.JSON_KEY_INPUT_PARAMS);
    }

    public JSONObject getStyle() {
        return getByKey(GmuKeys.JSON_KEY_STYLE);
    }

    public JSONObject getNavigationBar() {
        return getByKey(GmuKeys.JSON_KEY_NAVIGATION_BAR);
    }

    public JSONArray getMainMenus() {
        return mRawValue.optJSONArray("menus");
    }

    public void setMainMenus(JSONArray menus) {
        setValue("menus", menus);
    }

    /**
     * style.key 的颜色值，未配置或无法解析时返回 Integer.MIN_VALUE
     */
    public int getStyleColor(String key) {
        return parseColor(getStyle(), key);
    }

    /**
     * style.key 的颜色值，未配置或无法解析时返回 defaultColor
     */
    public int getStyleColor(String key, int defaultColor) {
        int color = getStyleColor(key);
        return color == Integer.MIN_VALUE ? defaultColor : color;
    }

    /**
     * style.section.key 的颜色值，未配置或无法解析时返回 Integer.MIN_VALUE
     */
    public int getStyleColor(String section, String key) {
        return parseColor(getStyleSection(section), key);
    }

    private static int parseColor(JSONObject sectionJson, String key) {
        if (sectionJson == null || !sectionJson.has(key) || sectionJson.isNull(key)) {
            return Integer.MIN_VALUE;
        }
        Object value = sectionJson.opt(key);
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // alpha 可配置为 0~1 的小数
            if (d > 0 && d < 1) {
                return (int) Math.round(d * 0xff);
            }
            return ((Number) value).intValue();
        }
        String str = value.toString().trim();
        if (TextUtils.isEmpty(str)) {
            return Integer.MIN_VALUE;
        }
        try {
            return Color.parseColor(str);
        } catch (IllegalArgumentException e) {
            try {
                double d = Double.parseDouble(str);
                if (d > 0 && d < 1) {
                    return (int) Math.round(d * 0xff);
                }
                return (int) d;
            } catch (NumberFormatException e1) {
                return Integer.MIN_VALUE;
            }
        }
    }

    /**
     * style.section.key 的按钮着色模式，未配置时为 DST（不着色）
     */
    public PorterDuff.Mode getMode(String section, String key) {
        String value = getStyleValue(section, key);
        if (!TextUtils.isEmpty(value)) {
            String name = value.trim().toUpperCase();
            PorterDuff.Mode mode = AppConfig.BUTTON_MODE_MAP.get(name);
            if (mode == null) {
                mode = AppConfig.BUTTON_MODE_MAP.get(name + " ");
            }
            if (mode != null) {
                return mode;
            }
        }
        return PorterDuff.Mode.DST;
    }

    /**
     * style.section.key 的值，未配置时返回null
     */
    public String getStyleValue(String section, String key) {
        JSONObject sectionJson = getStyleSection(section);
        if (sectionJson == null || !sectionJson.has(key) || sectionJson.isNull(key)) {
            return null;
        }
        return sectionJson.optString(key);
    }

    /**
     * section.key 的字符串值，未配置时返回null
     */
    public String getStringValue(String section, String key) {
        JSONObject sectionJson = getByKey(section);
        if (sectionJson == null || !sectionJson.has(key) || sectionJson.isNull(key)) {
            return null;
        }
        return sectionJson.optString(key);
    }

    public JSONObject getJsonValue(String section, String key) {
        JSONObject sectionJson = getByKey(section);
        if (sectionJson == null) {
            return null;
        }
        return sectionJson.optJSONObject(key);
    }

    /**
     * 设置 section.key 的值，value为null时删除
     */
    public void setStringValue(String section, String key, Object value) {
        JSONObject sectionJson = obtainObject(mRawValue, section);
        if (value == null) {
            sectionJson.remove(key);
        } else {
            try {
                sectionJson.put(key, value);
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 设置 section.subSection.key 的值，value为null时删除
     */
    public void setStringValue(String section, String subSection, String key, String value) {
        JSONObject sub = obtainObject(obtainObject(mRawValue, section), subSection);
        if (value == null) {
            sub.remove(key);
        } else {
            try {
                sub.put(key, value);
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    }

    public void setValue(String key, Object value) {
        if (value == null) {
            mRawValue.remove(key);
            return;
        }
        try {
            mRawValue.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    private JSONObject getStyleSection(String section) {
        JSONObject style = getStyle();
        return style == null ? null : style.optJSONObject(section);
    }

    private static JSONObject obtainObject(JSONObject parent, String key) {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            try {
                parent.put(key, child);
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
        return child;
    }
}
