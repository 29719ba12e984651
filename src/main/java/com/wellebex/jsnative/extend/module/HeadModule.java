package com.wellebex.jsnative.extend.module;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.jsnative.CommonJsNativeFragment;
import com.wellebex.jsnative.extend.module.lightJSBridge.LightJSAPICallback;
import com.wellebex.webgmu.JSAPI.HeadJSAPI;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsnative 页面的导航栏接口（head.*）。
 * 两种调用方式：
 * 1. LightJSBridge.call("head.xxx", args)：setPluginCallback 后调用 xxx(JSONObject)；
 * 2. weex 模块 "head"：xxx(String 参数JSON, JSCallback)，结果以 LightJSBridge 相同的格式回调。
 * 标题、副标题、背景色、样式、透明度与 web 页面相同，交给 HeadJSAPI（当前页面的导航栏）；
 * 按钮、状态栏、搜索框作用于当前（或 pageid 指定的）CommonJsNativeFragment（按钮点击回调 js）。
 */
public class HeadModule extends WXModule {
    private IPluginCallback mPluginCallback = null;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    // ------------------------------------------------------------------
    // weex 模块方法
    // ------------------------------------------------------------------

    @JSMethod
    public void setTitle(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            setTitle(json);
        }
    }

    @JSMethod
    public void setSubtitle(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            setSubtitle(json);
        }
    }

    @JSMethod
    public void addButton(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            addButton(json);
        }
    }

    @JSMethod
    public void removeButton(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            removeButton(json);
        }
    }

    @JSMethod
    public void setBackgroundColor(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            setBackgroundColor(json);
        }
    }

    @JSMethod
    public void setSearchView(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            setSearchView(json);
        }
    }

    @JSMethod
    public void setNavigationBarStyle(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            setNavigationBarStyle(json);
        }
    }

    @JSMethod
    public void setAlpha(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            setAlpha(json);
        }
    }

    @JSMethod
    public void setSystemStatusBar(String params, JSCallback callback) {
        JSONObject json = prepare(params, callback);
        if (json != null) {
            setSystemStatusBar(json);
        }
    }

    /**
     * weex 调用：回调包装成 LightJSAPICallback，参数转成 JSONObject（空参数按空对象）
     */
    private JSONObject prepare(String params, JSCallback callback) {
        mPluginCallback = new LightJSAPICallback(callback, mWXSDKInstance);
        try {
            if (TextUtils.isEmpty(params) || "null".equals(params)) {
                return new JSONObject();
            }
            return new JSONObject(params);
        } catch (JSONException e) {
            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + e.getMessage());
            return null;
        }
    }

    // ------------------------------------------------------------------
    // JSAPI 方法
    // ------------------------------------------------------------------

    /**
     * 控制状态栏（通知栏）的显/隐
     * @param params {"hidden":[bool]}
     */
    public void setSystemStatusBar(JSONObject params) {
        if (params == null || !params.has("hidden")) {
            sendFail("10001", "缺少必要的参数:[hidden]");
            return;
        }
        final boolean hidden = params.optBoolean("hidden", false);
        final CommonJsNativeFragment page = getTargetPage(params);
        if (page != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    page.setStatusBarHidden(hidden);
                    page.save2GmuConfig("statusBarHidden", hidden);
                }
            });
        }
        sendSuccess(false);
    }

    /**
     * 添加导航栏文字按钮或图片按钮
     * @param params {"action":[string],"position":[left/right],"title":[string],"icon":[string],"tag":[string],"badges":[object],"pageid":[string]}
     */
    public void addButton(JSONObject params) {
        try {
            if (params == null || !params.has("action")) {
                sendFail("10001", "缺少必要的参数:[action]");
                return;
            }
            final String action = params.getString("action");
            if (TextUtils.isEmpty(action.trim())) {
                sendFail("10002", "参数格式不正确:[action]不能为空");
                return;
            }
            final String title = params.has("title") ? params.getString("title") : "";
            final String tag = params.has("tag") ? params.getString("tag") : "";
            final JSONObject badges = params.has("badges") ? params.getJSONObject("badges") : null;
            final boolean isRight = !params.has("position") || !"left".equalsIgnoreCase(params.getString("position"));

            String iconString = null;
            Bitmap icon = null;
            if (params.has("icon")) {
                iconString = params.getString("icon");
                if (iconString.startsWith("http:") || iconString.startsWith("https://")) {
                    icon = ImageTool.getImageFromUrl(iconString);
                    iconString = "base64://" + ImageTool.bitmapToBase64(icon);
                } else if (iconString.startsWith("base64://")) {
                    icon = ImageTool.base64ToBitmap(iconString.substring(9));
                } else {
                    icon = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), iconString);
                    iconString = "base64://" + ImageTool.bitmapToBase64(icon);
                }
            }

            final CommonJsNativeFragment page = getTargetPage(params);
            // 按钮点击通过同一个回调通知 js，回调需保持
            final JSCallback clickCallback = mPluginCallback instanceof LightJSAPICallback
                    ? ((LightJSAPICallback) mPluginCallback).getJSCallback() : null;
            sendSuccess(true);
            if (page == null) {
                return;
            }
            final JSONObject itemJson = new JSONObject();
            itemJson.putOpt("icon", iconString);
            itemJson.putOpt("title", title);
            itemJson.putOpt("action", action);
            final Bitmap finalIcon = icon;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRight) {
                        page.save2GmuConfig("right_item", itemJson);
                        page.addRightButton(badges, tag, title, finalIcon, action, clickCallback);
                    } else {
                        page.save2GmuConfig("left_item", itemJson);
                        page.addLeftButton(badges, tag, title, finalIcon, action, clickCallback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            sendFail("10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 删除导航栏文字/图片按钮
     * @param params {"position":[left/right]}
     */
    public void removeButton(JSONObject params) {
        final boolean isRight = params == null || !"left".equalsIgnoreCase(params.optString("position"));
        final CommonJsNativeFragment page = getTargetPage(params);
        sendSuccess(false);
        if (page == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRight) {
                    page.save2RemoveGmuConfig("right_item", null);
                    page.removeRightButton();
                } else {
                    page.save2RemoveGmuConfig("left_item", null);
                    page.removeLeftButton();
                }
            }
        });
    }

    /**
     * 设置导航栏标题、副标题、背景色、样式、透明度：与 web 页面相同，作用于当前页面及其容器的导航栏，由 HeadJSAPI 完成
     */
    public void setTitle(JSONObject params) {
        headJSAPI().setTitle(params);
    }

    public void setSubtitle(JSONObject params) {
        headJSAPI().setSubtitle(params);
    }

    public void setBackgroundColor(JSONObject params) {
        headJSAPI().setBackgroundColor(params);
    }

    public void setNavigationBarStyle(JSONObject params) {
        headJSAPI().setNavigationBarStyle(params);
    }

    public void setAlpha(JSONObject params) {
        headJSAPI().setAlpha(params);
    }

    private HeadJSAPI headJSAPI() {
        HeadJSAPI api = new HeadJSAPI();
        api.setPluginCallback(mPluginCallback);
        return api;
    }

    /**
     * 在导航栏显示搜索框，搜索点击通过回调通知 js
     * @param params 搜索框配置
     */
    public void setSearchView(final JSONObject params) {
        final CommonJsNativeFragment page = getTargetPage(params);
        if (page == null) {
            sendFail("10004", "API内部错误:页面不存在");
            return;
        }
        final IPluginCallback pluginCallback = mPluginCallback;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (page.getHeader() == null) {
                    return;
                }
                page.initCustomSearchHeader(params, new ISearchHeaderCallBack() {
                    @Override
                    public String searchOnClick(String text) {
                        JSONObject resultJson = new JSONObject();
                        try {
                            resultJson.put("result", text);
                            resultJson.put("status", "click");
                            if (pluginCallback != null) {
                                pluginCallback.sendSuccessInfoJavascript(resultJson, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                page.save2GmuConfig("search", params);
            }
        });
    }

    /**
     * 参数带 pageid 时取该页面，否则取当前页面；不是 jsnative 页面时返回 null
     */
    private static CommonJsNativeFragment getTargetPage(JSONObject params) {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        Object page = null;
        if (params != null && !TextUtils.isEmpty(params.optString("pageid"))) {
            page = pageManager.getPage(params.optString("pageid"));
        }
        if (page == null) {
            page = pageManager.getCurrentPage();
        }
        return page instanceof CommonJsNativeFragment ? (CommonJsNativeFragment) page : null;
    }

    private void sendSuccess(boolean keepAlive) {
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, keepAlive);
        }
    }

    private void sendFail(String errorNo, String extInfo) {
        if (mPluginCallback != null) {
            mPluginCallback.sendFailInfoJavascript(null, errorNo, extInfo);
        }
    }
}
