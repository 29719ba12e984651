package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步JSAPI的返回结果，格式与异步回调（IPluginCallback）一致：
 * {"info":{"error_code":...,"error_message":...},"data":...}
 */
public class HSJSSyncResult {

    public JSONObject generateSuccessInfo(JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("info", successInfo());
            if (data != null && !"{}".equals(data.toString())) {
                result.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject generateSuccessInfo(JSONArray data) {
        JSONObject result = new JSONObject();
        try {
            result.put("info", successInfo());
            if (data != null) {
                result.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String generateSuccessInfoString(JSONObject data) {
        return generateSuccessInfo(data).toString();
    }

    public JSONObject generateFailInfo(JSONObject data, String errorCode, String errorExtInfo) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            info.put("error_message", JSErrors.ERROR_MAP.get(errorCode));
            info.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
            info.put("error_extinfo", errorExtInfo);
            result.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String generateFailInfoString(JSONObject data, String errorCode, String errorExtInfo) {
        return generateFailInfo(data, errorCode, errorExtInfo).toString();
    }

    private JSONObject successInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("error_code", "0");
        info.put("error_message", "success");
        return info;
    }
}
