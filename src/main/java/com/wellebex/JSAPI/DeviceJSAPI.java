/*
 * Answers device requests from script. It reports battery level and charging state either through
 * the reply callback or as a synchronous JSON string. It also stores positive HTTP adapter thread
 * counts in shared preferences.
 */
package com.wellebex.JSAPI;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceJSAPI{

    private IPluginCallback mPluginCallback = null;


    public void setPluginCallback(IPluginCallback pluginCallback) {

        mPluginCallback = pluginCallback;
    }

    //获取电池信息
    public void getBatteryInfo(JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        try {
            result.put("level", BaseTool.getBattery());
            result.put("isCharging", BaseTool.isCharging(HybridCore.getInstance().getCurrentActivity()));
            // Reached only if both puts succeed; on a JSONException no reply is sent.
            if(mPluginCallback != null)
                mPluginCallback.sendSuccessInfoJavascript(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //同步获取电池信息
    public String getBatteryInfoSync(JSONObject jsonObject) {

        JSONObject result = new JSONObject();
        try {
            result.put("level", BaseTool.getBattery());
            result.put("isCharging", BaseTool.isCharging(HybridCore.getInstance().getCurrentActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned even after a JSONException, so the result may lack isCharging or both fields.
        return new HSJSSyncResult().generateSuccessInfo(result).toString();
    }

    public void setThreadCount(JSONObject jsonObject){
        // optInt yields 0 for missing or non-numeric keys, so only positive counts are stored;
        // {"mainCount":4} stores 4 for main and leaves sub unchanged.
        int main = jsonObject.optInt("mainCount");
        int sub = jsonObject.optInt("subCount");

        if(main > 0){
            SharedPreferencesManager.setPreferenceValue("httpAdapterThread:main", Integer.valueOf(main));
        }
        if(sub > 0){
            SharedPreferencesManager.setPreferenceValue("httpAdapterThread:sub", Integer.valueOf(sub));
        }

        if(this.mPluginCallback != null){
            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        }
    }

}
