/*
 * Builds the JSON that describes an offline page, either with its pageId and baseUrl or as an
 * empty object; instances exist only inside the static factories.
 */
package com.wellebex.gmubase.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 离线包Page数据对象
 */
public class OfflinePageData {
    private String pageId;
    private String baseUrl;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Android's org.json put with a null value removes the key, so a null pageId or baseUrl is
     * simply absent from the output.
     */
    private JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageId", pageId);
            jsonObject.put("baseUrl", baseUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject toEmptyJSON() {
        return new JSONObject();
    }

    /**
     * E.g. ("home", "index") gives {"pageId":"home","baseUrl":"index"}.
     */
    public static String generateOfflinePageDataStr(String pageId, String baseUrl) {
        OfflinePageData offlinePageData = new OfflinePageData();
        offlinePageData.setPageId(pageId);
        offlinePageData.setBaseUrl(baseUrl);
        return offlinePageData.toJSON().toString();
    }

    public static String generateOfflinePageDataStr() {
        OfflinePageData offlinePageData = new OfflinePageData();
        return offlinePageData.toEmptyJSON().toString();
    }

    /**
     * Returns a new empty JSONObject rather than a string, so the caller can add fields to it.
     */
    public static JSONObject generateJSONOfflinePageData() {
        OfflinePageData offlinePageData = new OfflinePageData();
        return offlinePageData.toEmptyJSON();
    }
}
