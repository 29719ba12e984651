package com.dorvalia.countly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据整理（多条上报）。
 * 每条记录一行：公共前缀（CountlyInfo.STATIC_EVENT_INFO "value=B,..." 或 STATIC_CRASH_INFO "value=C,..."）
 * 后接 EVENT_LIST / CRASH_LIST 各字段（ToolUtil.stringWrapper 编码，逗号分隔）；
 * 同类记录以 "&" 连成一个表单请求体，事件和崩溃各一个请求体。
 */
public class DataUtil {

    private static final DataUtil instance = new DataUtil();

    // 每个线程最近一次 toEventsV2 的记录 id（上报线程和 HttpManager 线程互不干扰）
    private final ThreadLocal<Map<String, String>> idMap = new ThreadLocal<>();

    private DataUtil() {
    }

    public static DataUtil getInstance() {
        return instance;
    }

    /**
     * @return 请求体数组；list 为空时为 null
     */
    public String[] toEventsV2(List<StoreEntity> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder events = new StringBuilder();
        StringBuilder crashes = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        for (StoreEntity en : list) {
            if (en.getId() != null) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(en.getId());
            }
            JSONObject json;
            try {
                json = new JSONObject(en.getEvent());
            } catch (JSONException | NullPointerException e) {
                NetworksCountly.DebugLog(CountlyInfo.TAG, "skip invalid event: " + en.getEvent());
                continue;
            }
            if (en.getCountlyType() == CountlyInfo.TYPE_CRASH) {
                appendRow(crashes, CountlyInfo.STATIC_CRASH_INFO, CountlyInfo.CRASH_LIST, json);
            } else {
                appendRow(events, CountlyInfo.STATIC_EVENT_INFO, CountlyInfo.EVENT_LIST, json);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids.toString());
        idMap.set(map);

        List<String> result = new ArrayList<>();
        if (events.length() > 0) {
            result.add(events.toString());
        }
        if (crashes.length() > 0) {
            result.add(crashes.toString());
        }
        return result.toArray(new String[0]);
    }

    /**
     * @return 最近一次 toEventsV2 的记录 id，键 "ids"，值为逗号分隔的 id
     */
    public Map<String, String> getIdMap() {
        Map<String, String> map = idMap.get();
        return map == null ? new HashMap<String, String>() : map;
    }

    private void appendRow(StringBuilder body, String prefix, String[] fields, JSONObject json) {
        if (body.length() > 0) {
            body.append("&");
        }
        body.append(prefix);
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                body.append(",");
            }
            Object value = json.opt(fields[i]);
            body.append(ToolUtil.stringWrapper(value == null ? "" : String.valueOf(value)));
        }
    }
}
