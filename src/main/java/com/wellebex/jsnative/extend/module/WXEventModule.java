/*
 * Opens other pages from JS through GmuManager. openURL wraps a page address into a jsnative gmu
 * URL, with optional landscape mode. openNative builds a gmu URL from a page type, optionally
 * suffixed with a page id, and reshapes the JSON options into page parameters or, for futures
 * rankings, a Bundle. Both hand org.json objects to GmuManager and fire the module event "event"
 * when JS has registered a listener for it. openNative instead queues the request when the app is
 * in the background.
 */
package com.wellebex.jsnative.extend.module;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wellebex.gmubase.manager.CachedStartActivityManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEventModule extends WXModule {
    /**
     * Key copied unchanged from the openNative input into the ranking parameters.
     */
    private static final String KEY_JSON_START_PAGE = "startPage";


    private static final String WEEX_ACTION = "com.wellebex.android.intent.action.WEEX";
    private static final String WEEX_CATEGORY = "com.wellebex.android.intent.category.WEEX";

    /**
     * Bundle key under which the upper-cased sortId is passed for futurerank.
     */
    private static final String KEY_QII_SORTING_FIELD = "key_qii_sorting_field";
    private static final String KEY_STOCKCODE = "stockCode";
    private static final String KEY_STOCKNAME = "stockName";
    /**
     * Output key for the input field "codeType".
     */
    private static final String KEY_STOCKTYPE = "stocktype";
    private static final String KEY_STOCK_FLAT_COUNT = "flatCount";
    private static final String KEY_STOCK_FALL_COUNT = "fallCount";
    private static final String KEY_STOCK_RISE_COUNT = "riseCount";
    private static final String KEY_STOCK_SPECIAL_MARKET = "special_market";
    /**
     * Output key for the input field "preClosePrice"; the count, code and name keys use the same
     * spelling on input and output.
     */
    private static final String KEY_STOCK_PRE_CLOSE_PRICE = "pre_close_price";


    /**
     * 打开URL页面
     *
     * @param url  页面地址
     * @param page 页面参数
     */
    @JSMethod(uiThread = true)
    public void openURL(String url, String page) {

        // A null or empty url returns before anything is opened or any event is fired.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        StringBuilder sb = new StringBuilder();
        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)
                || TextUtils.equals("file", scheme)) {
            sb.append(url);
        } else {
            sb.append(url);
        }
        try {
            String pageName = "jsnative";
            JSONObject jsonObject = null;
            // page is optional; when given, it must be a JSON object string, and it is passed
            // whole as the page parameters. "landscape": true picks jsnativeLandscape.
            if (page != null) {
                jsonObject = new JSONObject(page);
                if (jsonObject.has("landscape")
                        && jsonObject.getBoolean("landscape")) {
                    pageName = "jsnativeLandscape";
                }
            }

            GmuManager.getInstance().openGmu(mWXSDKInstance.getContext(),
                    "gmu://" + pageName + "?startPage=" + URLEncoder.encode(sb.toString()), jsonObject, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent only when JS has registered for "event" on this module, and it carries
        // three fixed string entries.
        if (mWXSDKInstance.checkModuleEventRegistered("event", WXEventModule.this)) {
            Map<String, Object> eventParam = new HashMap<String, Object>();
            eventParam.put("param1", "param1");
            eventParam.put("param2", "param2");
            eventParam.put("param3", "param3");
            mWXSDKInstance.fireModuleEvent("event", WXEventModule.this, eventParam);
        }
    }

    /**
     * 对w提供的openNative进行封装
     *
     * @param type    页面类型
     * @param jsonStr 页面参数
     */
    @JSMethod(uiThread = true)
    public void openNative(String type, String jsonStr) {
        // An empty type opens nothing.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Default parameters are an empty object, which is what the futurerank branch leaves them
        // as.
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        // The page type becomes the gmu host and is extended with "#" and pageId when a pageId is
        // present.
        String key = type;
        // Stays null except for futurerank, whose options travel only in this Bundle.
        Bundle bundle = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            com.alibaba.fastjson.JSONObject srcObject = JSON.parseObject(jsonStr);
            // Futures ranking options are mapped to Bundle entries: title, relatedIndex (an empty
            // string when absent), the upper-cased sortId, the fields array copied into a
            // String[], and the market wrapped in a one-element array. Fixed values are added too:
            // sorting order "1", isFromFund "true" and showSpecialTags true.
            if (type.equals("futurerank")) {//将期货的参数单独处理
                bundle = new Bundle();
                if (srcObject.containsKey("title")) {
                    bundle.putString("title", srcObject.getString("title"));
                }

                if (srcObject.containsKey("relatedIndex")) {
                    bundle.putString("relatedIndex", srcObject.getString("relatedIndex"));
                } else {
                    bundle.putString("relatedIndex", "");
                }

                if (srcObject.containsKey("sortId")) {
                    bundle.putString(KEY_QII_SORTING_FIELD, srcObject.getString("sortId").toUpperCase());
                }

                if (srcObject.containsKey("fields")) {
                    JSONArray array = srcObject.getJSONArray("fields");
                    // The array length fixes the String[] size, so an empty array yields an empty
                    // String[].
                    String[] fields = new String[array.size()];
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = array.getString(i);
                    }
                    bundle.putStringArray("key_qii_fields", fields);
                }

                bundle.putString("qii_sorting_order_type", "1");
                bundle.putString("isFromFund", "true");
                bundle.putBoolean("showSpecialTags",true);
                if (srcObject.containsKey("market")) {
                    bundle.putStringArray("qii_sorting_market_type", new String[]{srcObject.getString("market")});
                }

            } else if (type.equals("block_stocks") || type.equals("stock_rank") || type.equals("block_rank")) {
                // For block_stocks, stock_rank and block_rank, only the listed keys are copied and
                // anything else in the input is dropped.
                if (srcObject.containsKey("title")) {
                    params.put("title", srcObject.getString("title"));
                }

                // specialMarker is renamed to special_market for block_stocks and kept as
                // specialMarker for the other two types.
                if (srcObject.containsKey("specialMarker")) {//联合榜单和自选榜单对特殊市场的key不一致
                    if (type.equals("block_stocks")) {
                        params.put("special_market", srcObject.getString("specialMarker"));
                    } else {
                        params.put("specialMarker", srcObject.getString("specialMarker"));
                    }
                }
                if (srcObject.containsKey("sortId")) {
                    // block_rank stores sortId, markets and orderType under its own keys sortIds_,
                    // markets_block and orderType_; e.g. {"sortId":"rise"} gives sortIds_ "RISE"
                    // for block_rank but sortId "RISE" for stock_rank.
                    if (type.equals("block_rank")) {//行情榜单的标示
                        params.put("sortIds_", srcObject.getString("sortId").toUpperCase());
                    } else {
                        params.put("sortId", srcObject.getString("sortId").toUpperCase());
                    }
                }

                if (srcObject.containsKey("markets")) {
                    if (type.equals("block_rank")) {//行情榜单的标示
                        params.put("markets_block", srcObject.getJSONArray("markets"));
                    } else {
                        params.put("markets", srcObject.getJSONArray("markets"));
                    }
                }

                if (srcObject.containsKey("orderType")) {
                    if (type.equals("block_rank")) {//行情榜单的标示
                        params.put("orderType_", srcObject.getString("orderType"));
                    } else {
                        params.put("orderType", srcObject.getString("orderType"));
                    }
                }

                if (srcObject.containsKey("block")) {
                    // The block entry is copied as a nested JSON object, not as a string.
                    params.put("block", srcObject.getJSONObject("block"));
                }

                if (srcObject.containsKey(KEY_STOCKCODE)) {
                    params.put(KEY_STOCKCODE, srcObject.getString(KEY_STOCKCODE));
                }

                if (srcObject.containsKey(KEY_STOCKNAME)) {
                    params.put(KEY_STOCKNAME, srcObject.getString(KEY_STOCKNAME));
                }

                if (srcObject.containsKey("codeType")) {
                    params.put(KEY_STOCKTYPE, srcObject.getString("codeType"));
                }
                if (srcObject.containsKey(KEY_STOCK_FALL_COUNT)) {
                    params.put(KEY_STOCK_FALL_COUNT, srcObject.getString(KEY_STOCK_FALL_COUNT));
                }

                if (srcObject.containsKey(KEY_STOCK_FLAT_COUNT)) {
                    params.put(KEY_STOCK_FLAT_COUNT, srcObject.getString(KEY_STOCK_FLAT_COUNT));
                }

                if (srcObject.containsKey(KEY_STOCK_RISE_COUNT)) {
                    params.put(KEY_STOCK_RISE_COUNT, srcObject.getString(KEY_STOCK_RISE_COUNT));
                }
                if (srcObject.containsKey("preClosePrice")) {
                    params.put(KEY_STOCK_PRE_CLOSE_PRICE, srcObject.getString("preClosePrice"));
                }
                if (srcObject.containsKey(KEY_JSON_START_PAGE)) {
                    params.put(KEY_JSON_START_PAGE, srcObject.getString(KEY_JSON_START_PAGE));
                }
            } else {
                // Any other type receives the parsed input object unchanged, including pageId.
                params = srcObject;
            }
            if (srcObject.containsKey("pageId")) {
                if (!TextUtils.isEmpty(srcObject.getString("pageId"))) {
                    key = key + "#" + srcObject.getString("pageId");
                }
            }
        }
        // GmuManager takes an org.json object, so the fastjson result is serialised and parsed
        // again; if that parse fails, the empty object created here is sent.
        JSONObject localObject = new JSONObject();
        try {
            localObject = new JSONObject(params.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // In the background, the request, including the Bundle, is queued with
        // CachedStartActivityManager and no event is fired.
        if ((HybridCore.getInstance().isIsAppBackground())) {//处于后台，则缓存当前交互的页面
            CachedStartActivityManager.getInstance().addPushOpenParams("gmu://" + key,
                    localObject, bundle);
        } else {
            GmuManager.getInstance().openGmu(mWXSDKInstance.getContext(),
                    "gmu://" + key, localObject, bundle);
            // Same registered-listener check and fixed payload as in openURL.
            if (mWXSDKInstance.checkModuleEventRegistered("event", WXEventModule.this)) {
                Map<String, Object> eventParam = new HashMap<String, Object>();
                eventParam.put("param1", "param1");
                eventParam.put("param2", "param2");
                eventParam.put("param3", "param3");
                mWXSDKInstance.fireModuleEvent("event", WXEventModule.this, eventParam);
            }

        }
    }
}
