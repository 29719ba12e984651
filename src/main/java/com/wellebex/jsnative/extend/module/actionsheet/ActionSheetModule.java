/*
 * Exposes the action sheet to Weex JavaScript. create parses its JSON string argument, builds an
 * ActionSheet and maps each listener event to a result of success, cancel or error plus data,
 * which it passes to the JS callback.
 */
package com.wellebex.jsnative.extend.module.actionsheet;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class ActionSheetModule extends WXModule {

    /**
     * Runs on the UI thread because show creates views and a PopupWindow.
     */
    @JSMethod(uiThread = true)
    public void create(String params, final JSCallback callback){
        JSONObject obj = JSONObject.parseObject(params);
        ActionSheet sheet = new ActionSheet();
        sheet.setActionListener(new ActionSheet.ActionListener() {
            @Override
            public void onSelected(int index, String message) {
                // For success, data nests index and message; for cancel, data is null; for error,
                // it is the error text.
                Map<String, Object> data = new HashMap<String, Object>(2);
                data.put("index", index);
                data.put("message", message);
                Map<String, Object> info = new HashMap<String, Object>(2);
                info.put("result", "success");
                info.put("data", data);
                callback.invoke(info);
            }

            @Override
            public void onCancel() {
                Map<String, Object> info = new HashMap<String, Object>(2);
                info.put("result", "cancel");
                info.put("data", null);
                callback.invoke(info);
            }

            @Override
            public void onError(String error) {
                Map<String, Object> info = new HashMap<String, Object>(2);
                info.put("result", "error");
                info.put("data", error);
                callback.invoke(info);
            }
        });
        //显示弹窗
        sheet.show(mWXSDKInstance.getContext(), obj);
    }
}
