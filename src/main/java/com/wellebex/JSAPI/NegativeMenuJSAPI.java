package com.wellebex.JSAPI;

import android.app.Activity;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.NegativeMenuManager;
import com.wellebex.gmubase.utils.JOSNUtil;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NegativeMenuJSAPI {

    /**
     * Stays null until setPluginCallback is called, and while it is null every error report is
     * silently dropped.
     */
    private IPluginCallback mPluginCallback = null;


    /**
     * 初始化插件回调接口
     */
    public void setPluginCallback(IPluginCallback mPluginCallback) {
        this.mPluginCallback = mPluginCallback;
    }


    /**
     * @param info options = {
     *             url //负一屏界面url
     *             title //顶部标题
     *             navBarStyle //顶部导航按钮样式
     *             }
     * @tag 负一屏相关
     * @description: 打开负一屏页面
     */
    public void open(JSONObject info) {
        // A missing url key, a Java null, and JSONObject.NULL are all treated alike and reported
        // as 10001.
        if (!info.has("url") || info.opt("url") == null || info.opt("url") == JSONObject.NULL) {
            callbackError("10001", "缺少必要的参数:[url]");    //缺少参数
            return;
        }
        Object obj = info.opt("url");
        if (!(obj instanceof String)) {
            callbackError("10002", "参数格式不正确:[url]");    //参数格式错误
            return;
        }
        String url = (String) obj;
        // A blank url, or one with an unrecognised prefix (the else branch below), returns without
        // any callback.
        if (url.trim().isEmpty()) return;
        if (url.startsWith("http") || url.startsWith("vhost") || url.startsWith("gmu")) {
            //如果负一屏已经打开
            int index = HybridCore.getInstance().getPageManager().getPageIndex("negativeMenu.page");
            if (index >= 0) {
                callbackError("10004", "API内部错误:无法重复开启负一屏");    //API内部错误 无法重复开启负一屏
                return;
            }
            url = info.optString("url");
            if (url.startsWith("vhost://")) {
                String substring = url.substring(8);
                int loc = substring.indexOf("/");
                // With no slash, the whole remainder becomes the domain and the path is empty.
                if (loc < 0) loc = substring.length();
                String domain = substring.substring(0, loc);
                domain = domain + ".vhost.light.com";
                String path = substring.substring(loc);
                url = domain + path;

                // index.html is tested before app.native.js; a url matching neither, and any gmu
                // url, is passed on unchanged.
                if (url.contains("index.html")) { //加载网页
                    url = "gmu://web?startPage=" + url;
                } else if (url.contains("app.native.js")) { //加载原生js
                    url = "gmu://jsnative?startPage=" + url;
                }
            } else if (url.startsWith("http")) {
                if (url.contains("index.html")) { //加载网页
                    url = "gmu://web?startPage=" + url;
                } else if (url.contains("app.native.js")) { //加载原生js
                    url = "gmu://jsnative?startPage=" + url;
                }
            }

            String title = "";
            String navBarStyle = "";
            int navBarType = 1;
            String statusBarStyle = "";
            boolean disableHTMLTitle = false;
            if(info.optJSONObject("options") != null){
                JSONObject options = info.optJSONObject("options");
                title = options.optString("title", "");// 页面顶部标题
                navBarStyle = JOSNUtil.optString(options, "navBarStyle", "");
                // Out-of-range values fall back, for example -1 or 5 becomes 1.
                navBarType = JOSNUtil.optInteger(options, "navBarType", 1);// 仅接受0~2，其余取默认值1
                if(navBarType < 0 || navBarType > 2){
                    navBarType = 1;
                }

                statusBarStyle = JOSNUtil.optString(options, "statusBarStyle", "");// 仅接受white或black
                // The match ignores case, but the caller's casing is kept, so "WHITE" is forwarded
                // as "WHITE".
                if(!("white".equalsIgnoreCase(statusBarStyle) || "black".equalsIgnoreCase(statusBarStyle))){
                    statusBarStyle = "";
                }

                disableHTMLTitle = JOSNUtil.optBoolean(options, "disableHTMLTitle", false);
            }

            JSONObject jsonObject = new JSONObject();

            // The activity may be null and is passed to NegativeMenuManager.open as it is.
            final Activity activity = HybridCore.getInstance().getCurrentActivity();

            try {
                jsonObject.put("url", url);
                if(!TextUtils.isEmpty(title)){
                    jsonObject.put("title", title);
                }
                if(!TextUtils.isEmpty(navBarStyle)){
                    jsonObject.put("navBarStyle", navBarStyle);
                }
                jsonObject.put("navBarType", navBarType);
                if(!TextUtils.isEmpty(statusBarStyle)){
                    jsonObject.put("statusBarStyle", statusBarStyle);
                }
                jsonObject.put("disableHTMLTitle", disableHTMLTitle);
                if(activity instanceof PageBaseActivity){
                    NavBarLayout head = ((PageBaseActivity) activity).getHeader();
                    // 底层页面标题，仅在标题栏显示时传递
                    if(head.isShown()){
                        jsonObject.put("bottomTitle", head.getTitle());
                    }
                }
            } catch (JSONException e) {
                // If a put fails, the partly filled object is still passed to open below.
                e.printStackTrace();
            }
            NegativeMenuManager.open(activity, jsonObject);

        } else {
            return;
        }
    }

    public void close(JSONObject info) {
        Activity activity = HybridCore.getInstance().getCurrentActivity();
        // With no current activity, close does nothing and reports nothing.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NegativeMenuManager.close();
            }
        });
    }

    /**
     * 回调错误信息
     */
    private void callbackError(String code, String msg) {
        // 回调错误信息给h5
        if (mPluginCallback != null) {
            mPluginCallback.sendFailInfoJavascript(null, code, msg);
        }
    }

}
