/*
 * Implements the JS navigator calls push, pop and reload for Weex pages on top of the hybrid page
 * stack. push parses a JSON options string and turns its animation, landscape, cache and history
 * options into entries on that same JSONObject or in a Bundle. It then opens a gmu page whose
 * startPage query carries the URL-encoded target, or queues that request when the app is in the
 * background. pop steps back through the page manager and then may override the transition of the
 * activity that was current before the step. push and pop report to JS through the callback
 * strings defined below.
 */
package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.CachedStartActivityManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;
import com.wellebex.jsnative.R;

import java.net.URLEncoder;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.appfram.navigator.WXNavigatorModule;
import org.apache.weex.bridge.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装重写jsnative的push、pop接口
 *
 */
public class NavigatorModule extends WXNavigatorModule {

    /**
     * JSON key in the push options that holds the page address; if the key is missing, getString
     * throws and push reports MSG_FAILED.
     */
    private static final String URL = "url";
    /**
     * Sent when push gets a null or empty options string.
     */
    public final static String MSG_PARAM_ERR = "WX_PARAM_ERR";
    /**
     * Sent by push when it reaches the end of its open step in the foreground, and by pop every
     * time.
     */
    public final static String MSG_SUCCESS = "WX_SUCCESS";
    /**
     * Sent for an empty url, for unparsable options, or for any other exception thrown while push
     * runs.
     */
    public final static String MSG_FAILED = "WX_FAILED";

    @JSMethod(uiThread = true)
    @Override
    public void push(final String param, final JSCallback callback) {
        try {
            // An empty string is rejected before parsing, so new JSONObject is never asked to
            // parse it.
            if (TextUtils.isEmpty(param)) {
                if (callback != null) {
                    callback.invoke(MSG_PARAM_ERR);
                }
            } else {
                // The parsed object is also the parameter object passed to the opened page, so the
                // animation keys put into it below travel with the request.
                final JSONObject object = new JSONObject(param);
                String url = object.getString(URL);
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    StringBuilder sb = new StringBuilder();
                    if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)
                            || TextUtils.equals("file", scheme)) {
                        sb.append(url);
                    } else {
                        sb.append(url);
                    }
                    Bundle bundle = null;
                    try {
                        // Default page type; "landscape": true switches it to jsnativeLandscape.
                        String pageName = "jsnative";
                        if (param != null) {
                            if (object.has("landscape") && object.getBoolean("landscape")) {
                                pageName = "jsnativeLandscape";
                            }
                            // "animated": false (default true) sets the entry animation and the
                            // outgoing animation of the previous page to the string "null", and
                            // animationType is then ignored.
                            if (!object.optBoolean("animated", true)) {
                                object.put("prepage_anim_out", "null");
                                object.put("anim_in", "null");
                            } else {
                                if (object.has("animationType")) {
                                    String animationType = object.optString("animationType", "");
                                    if (!TextUtils.isEmpty(animationType)) {
                                        // Each direction sets four animation resource names,
                                        // matched without regard to case; e.g.
                                        // {"url":"dist/page.js","animationType":"Left"} becomes
                                        // "left", giving anim_in hljsn_slide_in_left and anim_out
                                        // hljsn_slide_out_right, with hljsn_slide_out_null for the
                                        // previous page. An empty animationType adds nothing.
                                        if ("top".equals(animationType.toLowerCase())) {
                                            object.put("prepage_anim_out", "hljsn_slide_out_null");
                                            object.put("anim_in", "hljsn_slide_in_top");
                                            object.put("nextpage_anim_in", "hljsn_slide_out_null");
                                            object.put("anim_out", "hljsn_slide_out_top");
                                        } else if ("bottom".equals(animationType.toLowerCase())) {
                                            object.put("prepage_anim_out", "hljsn_slide_out_null");
                                            object.put("anim_in", "hljsn_slide_in_bottom");
                                            object.put("nextpage_anim_in", "hljsn_slide_out_null");
                                            object.put("anim_out", "hljsn_slide_out_bottom");
                                        } else if ("left".equals(animationType.toLowerCase())) {
                                            object.put("prepage_anim_out", "hljsn_slide_out_null");
                                            object.put("anim_in", "hljsn_slide_in_left");
                                            object.put("nextpage_anim_in", "hljsn_slide_out_null");
                                            object.put("anim_out", "hljsn_slide_out_right");
                                        } else if ("right".equals(animationType.toLowerCase())) {
                                            object.put("prepage_anim_out", "hljsn_slide_out_null");
                                            object.put("anim_in", "hljsn_slide_in_right");
                                            object.put("nextpage_anim_in", "hljsn_slide_out_null");
                                            object.put("anim_out", "hljsn_slide_out_left");
                                        } else {
                                            // An unrecognised direction falls back to no entry
                                            // animation, as with animated false.
                                            object.put("prepage_anim_out", "null");
                                            object.put("anim_in", "null");
                                        }
                                    }
                                }
                            }
                            // The Bundle is created here even when neither option below is
                            // present, and stays empty in that case.
                            bundle = new Bundle();
                            if (object.has("cache")) {
                                // Only an explicit "cache" key is forwarded; if it is absent, no
                                // entry is added.
                                bundle.putBoolean("bundle_key_need_cache", object.optBoolean("cache", true));
                            }
                            if (object.has("history")) {
                                // The flag is inverted: "history": false stores true under
                                // bundle_key_pop_history, and "history": true stores false.
                                bundle.putBoolean("bundle_key_pop_history", !object.optBoolean("history", true));
                            }
                        }
                        // While the app is in the background, the open request is queued with
                        // CachedStartActivityManager instead of started, and the method returns
                        // here without invoking the callback.
                        if ((HybridCore.getInstance().isIsAppBackground())) {
                            CachedStartActivityManager.getInstance().addPushOpenParams("gmu://" + pageName + "?startPage=" + URLEncoder.encode(sb.toString()), object, bundle);
                            return;
                        }
                        GmuManager.getInstance().openGmu(mWXSDKInstance.getContext(), "gmu://" + pageName + "?startPage=" + URLEncoder.encode(sb.toString()), object, bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.invoke(MSG_SUCCESS);
                    }
                } else if (callback != null) {
                    // A url that is present but empty reports failure without opening anything.
                    callback.invoke(MSG_FAILED);
                }
            }
        } catch (Exception e) {
            // Catches parse errors of the options string and the missing-url case from getString.
            if (callback != null) {
                callback.invoke(MSG_FAILED);
            }
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    @Override
    public void pop(String params, JSCallback callback) {
        // The activity is captured before back() runs, so the transition set below is requested on
        // the activity that was current when pop was called.
        Activity activity = (PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity();
        boolean animated = true;
        String animType = "";
        try {
            if (!TextUtils.isEmpty(params)) {
                JSONObject object = new JSONObject(params);
                // Options default to an animated pop with no type; unparsable JSON is only logged
                // and keeps those defaults.
                animated = object.optBoolean("animated", true);
                if (object.has("animationType")) {
                    animType = object.optString("animationType");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HybridCore.getInstance().getPageManager().back();
        // animated false requests no animation; animated with an empty or absent type leaves the
        // default transition untouched.
        if (!animated) {
            activity.overridePendingTransition(0, 0);
        } else {
            // 需要动画， 检查是否指定动画类型，如果没有指定动画类型，就用默认的
            if (!TextUtils.isEmpty(animType)) {
                // "top" sets only the exit resource hljsn_slide_out_bottom and "bottom" only
                // hljsn_slide_out_top, while "left" and "right" set both enter and exit resources;
                // matching ignores case.
                if ("top".equals(animType.toLowerCase())) {
                    activity.overridePendingTransition(0, R.anim.hljsn_slide_out_bottom);
                } else if ("bottom".equals(animType.toLowerCase())) {
                    activity.overridePendingTransition(0, R.anim.hljsn_slide_out_top);
                } else if ("left".equals(animType.toLowerCase())) {
                    activity.overridePendingTransition(R.anim.hljsn_slide_in_left, R.anim.hljsn_slide_out_right);
                } else if ("right".equals(animType.toLowerCase())) {
                    activity.overridePendingTransition(R.anim.hljsn_slide_in_right, R.anim.hljsn_slide_out_left);
                } else {
                    // Any other type requests no animation.
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
        if (callback != null) {
            callback.invoke(MSG_SUCCESS);
        }
    }

    /**
     * Refreshes the current page; the page manager's current page must be a CommonJsNativeFragment
     * for the cast to succeed.
     */
    @JSMethod(uiThread = true)
    public void reload() {
        CommonJsNativeFragment fragment = (CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage();
        fragment.refreshCurrenPage();
    }

}
