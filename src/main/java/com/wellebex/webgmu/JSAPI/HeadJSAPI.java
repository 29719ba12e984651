/*
 * Lets JavaScript calls control the current hybrid page's navigation bar (title, subtitle,
 * buttons, background color, search box, visibility, alpha) and its status bar. Each public method
 * takes a JSONObject, checks it on the calling thread, and replies through the IPluginCallback
 * given to setPluginCallback. It then posts the view changes to the main looper with a Handler.
 * The target page is looked up from HybridCore's PageManager, usually when the posted Runnable
 * runs. Most changes are both applied to the view and recorded with save2GmuConfig, so
 * setPluginCallback must be called before any other method.
 */
package com.wellebex.webgmu.JSAPI;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.JsApiParamsCheckUtil;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one plugin callback; the only state it keeps between calls is the callback
 * and the last pageid passed to addButton.
 */
public class HeadJSAPI {
    /**
     * Receives every success and failure reply; it stays null until setPluginCallback runs, and
     * several methods call it without checking for null.
     */
    private IPluginCallback mPluginCallback = null;
    /**
     * Holds the pageid from the most recent addButton call that supplied one; a call without
     * pageid leaves the old value in place.
     */
    private String mTargetPageid = null;


    /**
     * Replaces any earlier callback, so replies from Runnables already posted go to whichever
     * callback is set when they run.
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * 控制状态栏（通知栏）的显/隐
     * @param params {“hidden”:[bool]}
     */
    public void setSystemStatusBar(JSONObject params) {
        try {
            // A missing or null params object is rejected with code 10001 before any page is
            // touched.
            if (params == null || !params.has("hidden")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[hidden]");
                }
                return;
            }

            // The page is read now, on the calling thread, and captured for the Runnable; only a
            // WebGMUFragment is changed, while any other page still gets the success reply below.
            final Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
            if (page instanceof WebGMUFragment) {
                // optBoolean falls back to false when the value is missing or not a boolean, so
                // "hidden":"yes" shows the status bar; the string "true" counts as true.
                if (params.optBoolean("hidden", false)) {
                    // Both branches post to the main looper because the status bar view may only
                    // be changed on the UI thread; the state is also stored under
                    // "statusBarHidden".
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((PageBaseFragment) page).setStatusBarHidden(true);
                            ((PageBaseFragment) page).save2GmuConfig("statusBarHidden", true);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((PageBaseFragment) page).setStatusBarHidden(false);
                            ((PageBaseFragment) page).save2GmuConfig("statusBarHidden", false);
                        }
                    });
                }
            }

            // Success is sent right after posting, before the Runnable has hidden or shown
            // anything.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
            }

        } catch (Exception e) {
            // Any exception thrown before the reply, such as from the page manager, is turned into
            // a 10004 failure that carries the exception message.
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }



    /**
     * 添加导航栏文字按钮或图片按钮
     * @param params {“action”:[string],”position”:[string],”title”:[string],”icon” :[string],”tag”: [string],”badges”:[object] ,”pageid”:string}
     */
    public void addButton(JSONObject params) {
        try {
            // A null params object gets the same missing-[action] reply as an absent action key.
            if (params == null) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
                }
                return;
            }

            if (!params.has("action")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
                }
                return;
            }



            final String finalActiionString = params.getString("action");
            // The action is trimmed only for this check, so "   " is rejected with 10002, but a
            // value such as " go " is passed on untrimmed.
            if (TextUtils.isEmpty(finalActiionString.trim())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[action]不能为空");
                }
                return;
            }

            // Success is sent at this point, so the JS side hears back before the optional fields
            // below are read or the image is loaded; an exception below still reaches the catch
            // and sends a 10004 reply.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
            }

            if (params.has("pageid")){
                // Stores the pageid in the field; the Runnable instead reads the local copy taken
                // on the next line, so a later call cannot change which page this call targets.
                mTargetPageid = params.optString("pageid");
            }
            final String finalTargetPageid = params.has("pageid") ? params.optString("pageid") : null;

            // The title and tag default to empty strings and the badges default to null when their
            // keys are absent.
            String title = "";
            if (params.has("title")){
                 title = params.getString("title");
            }

            String tag = "";
            if (params.has("tag")){
                tag = params.getString("tag");
            }

            JSONObject json = null;
            if (params.has("badges")){
                json = params.getJSONObject("badges");
            }

            String iconString = null;
            Bitmap icon = null;
            if (params.has("icon")) {
                iconString = params.getString("icon");
                if (iconString.startsWith("http:") || iconString.startsWith("https://")) {
                    icon = ImageTool.getImageFromUrl(iconString);
                    iconString = "base64://" + ImageTool.bitmapToBase64(icon);
                }else if (iconString.startsWith("base64://")){
                    icon = ImageTool.base64ToBitmap(iconString.substring(9));
                }else{
                    icon = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(),iconString);
                    iconString = "base64://"+ImageTool.bitmapToBase64(icon);
                }
            }

            // Only "left", compared without case, puts the button on the left: "Left" goes left,
            // while "center" or a missing key goes right.
            boolean isRight = true;
            if (params.has("position"))
                isRight = !("left".equalsIgnoreCase(params.getString("position")));

            final String finalIconBase64 = iconString;
            final  String finalTitle = title;
            final boolean finalIsRight = isRight;
            final JSONObject finalJson = json;
            final String finalTag = tag;
            final Bitmap finalBitmap = icon;
            // The page lookups and button changes are posted to the main looper, so they see the
            // page that is current when the Runnable runs, not when the call arrived.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens unless the current page is a WebGMUFragment, even when a
                    // pageid naming another page was given.
                    if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment){
                        WebGMUFragment webGMUFragment = (WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage();
                        String pageid = "";
                        // When a pageid is given and differs from the current page's id, the
                        // target is switched to the page registered under that id; pageid still
                        // holds the current page's id for the check below.
                        if ( (webGMUFragment != null&&!TextUtils.isEmpty(finalTargetPageid))){
                            pageid = webGMUFragment.getPageId();
                            if (pageid !=null&&!pageid.equals(finalTargetPageid)){
                                webGMUFragment = (WebGMUFragment) HybridCore.getInstance().getPageManager().getPage(finalTargetPageid);
                            }
                        }

                        // putOpt skips null values, so an item without an icon is stored with only
                        // title and action under "right_item" or "left_item".
                        JSONObject itemJson = new JSONObject();
                        try {
                            itemJson.putOpt("icon",finalIconBase64);
                            itemJson.putOpt("title",finalTitle);
                            itemJson.putOpt("action",finalActiionString);
                            if (finalIsRight) {
                                if (webGMUFragment != null) {
                                    webGMUFragment.save2GmuConfig("right_item", itemJson);
                                }
                            }else{
                                if (webGMUFragment != null) {
                                    webGMUFragment.save2GmuConfig("left_item", itemJson);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The button is drawn only when no pageid was given or the pageid matches
                        // the current page. For example, with current page "a" and pageid "b",
                        // only page b's stored item is updated and no button is added now.
                        if (TextUtils.isEmpty(finalTargetPageid) || (pageid !=null&&pageid.equals(finalTargetPageid))) {
                            // getPage can return null for an unknown pageid, and then nothing is
                            // drawn.
                            if (webGMUFragment == null)
                                return;

                            if (finalIsRight) {
                                webGMUFragment.addRightButton(finalJson, finalTag, finalTitle, finalBitmap, finalActiionString);
                            } else {
                                webGMUFragment.addLeftButton(finalJson, finalTag, finalTitle, finalBitmap, finalActiionString);
                            }
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Catches JSON type errors such as a non-object "badges" value or a non-string
            // "title"; these arrive after the success reply has already been sent.
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }

    }

    /**
     * 设置导航栏标题
     * @param params {”title”:[string],”subtitle”:[string]}
     */
    public void setSubtitle(JSONObject params) {
        try {
            // Both keys are required; the call ends quietly as soon as either check returns false.
            if (!JsApiParamsCheckUtil.checkStringParams(params, mPluginCallback, "title"))
                return;
            if (!JsApiParamsCheckUtil.checkStringParams(params, mPluginCallback, "subtitle"))
                return;

            final String finalTitle = params.optString("title");
            final String finalSubTitle = params.optString("subtitle");
            // Success is sent before the header is updated on the main thread.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    // The values are stored on whichever page type is current, either a fragment
                    // page or an activity page.
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
                        ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("subtitle", finalSubTitle);
                    }else if(pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
                        ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("subtitle", finalSubTitle);
                    }

                    // The visible header belongs to the page's container activity; it is updated
                    // only when that activity is a PageBaseActivity.
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity)activity).getHeader().setTitle(finalTitle);
                        ((PageBaseActivity)activity).getHeader().setSecondTitle(finalSubTitle);
                    }
                }
            });
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 删除导航栏文字/图片按钮
     * @param params {“position”:[left/right]}
     */
    public void removeButton(JSONObject params) {
        try {
            // Success is sent before the position is read, so a null params object, or one without
            // "position", removes the right button.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
            boolean isRight = true;
            if (params != null){
                if (params.has("position"))
                    isRight = !("left".equalsIgnoreCase(params.getString("position")));
            }

            final boolean finalIsRight = isRight;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // For a WebGMUFragment, the stored item is removed before the button, so a
                    // rebuilt header will not bring the button back.
                    if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment) {
                        if (finalIsRight) {
                            ((WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("right_item", null);
                            ((WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage()).removeRightButton();
                        }else{
                            ((WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("left_item", null);
                            ((WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage()).removeLeftButton();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Only JSONException is caught here; it can come only from getString on the position
            // value.
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 设置导航栏背景颜色
     * @param params {”color”:[#C1C0B9]}
     */
    public void setBackgroundColor(JSONObject params) {
        try {
            if (!JsApiParamsCheckUtil.checkStringParams(params, mPluginCallback, "color"))
                return;

            String colorValue = "";
            try {
                // parseColor is called only to test the trimmed value: " #C1C0B9 " is kept as
                // "#C1C0B9", while an unparseable value drops to the fallback below.
                colorValue = params.getString("color").trim();
                Color.parseColor(colorValue);
            }catch (Exception e){
                // The fallback is the navigationbar backgroundColor from the main GMU config;
                // Integer.MIN_VALUE is taken to mean that no such value is set, and then red is
                // used.
                int  color = GmuManager.getInstance().getMainGmuConfig().getStyleColor("navigationbar", "backgroundColor");
                if (color == Integer.MIN_VALUE){
                    color = Color.RED;
                }

                // The fallback int is turned into a hex string, so the Runnable handles a
                // configured color and a supplied color the same way.
                colorValue =  ColorUtils.ToHexEncoding(color);
            }



            mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
            final String finalValue = colorValue;
            // The same color is stored under "backgroundColor" and then applied to both the header
            // and the status bar, which keeps the two colors matched.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalValue);
                    }else if(pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalValue);
                    }

                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity)activity).getHeader().setBackgroundColor(Color.parseColor(finalValue));
                        ((PageBaseActivity)activity).setStausBarColor(Color.parseColor(finalValue));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }

    }

    /**
     * 设置导航栏标题
     * @param params {”title”:[string]}
     */
    public void setTitle(JSONObject params) {
        try {
            if (!JsApiParamsCheckUtil.checkStringParams(params, mPluginCallback, "title"))
                return;

            // optString is safe here because checkStringParams has already accepted "title".
            final String finalTitle = params.optString("title");
            mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    // Storing an empty "subtitle" clears any subtitle set by setSubtitle, so a
                    // rebuilt header shows only this title.
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
                        ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("subtitle", "");
                    }else if(pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
                        ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("subtitle", "");
                    }

                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity)activity).getHeader().setTitle(finalTitle);
                        ((PageBaseActivity)activity).getHeader().setSecondTitle("");
                    }
                }
            });
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * 通知宿主添加搜索框
     * @param params 搜索框配置
     */
    public void setSearchView(final JSONObject params) {
        try {
            // No parameters are checked before posting; all of the work, including the null check,
            // runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Object object = HybridCore.getInstance().getPageManager().getCurrentPage();
                    // Only a WebGMUFragment page that already has a header gets the search box.
                    if (object instanceof WebGMUFragment){

                        WebGMUFragment fragment = (WebGMUFragment)object;
                        if (fragment.getHeader() !=null){
                            if (params == null) {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:");
                                }
                            }
                            // The shared searchHeaderCallBack is passed in, so search clicks are
                            // sent back to JS, and the config is stored under "search".
                            fragment.initCustomSearchHeader(params, searchHeaderCallBack);
                            fragment.save2GmuConfig("search",params);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * Shared by every setSearchView call. Each click sends {"result": text, "status": "click"}
     * through the current callback with the extra true flag, and it always returns null.
     */
    private ISearchHeaderCallBack searchHeaderCallBack = new ISearchHeaderCallBack() {

        @Override
        public String searchOnClick(String text) {

            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("result", text);
                resultJson.put("status", "click");
                mPluginCallback.sendSuccessInfoJavascript(resultJson,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    };

    /*
   * 描述：设置导航条样式
   * params:{ "show":[boolean），"alpha":浮点, "statusBarHidden":[boolean], "statusBarStyle":[black/white]}
   */
    public void setNavigationBarStyle(final JSONObject param) {
        // "show" is the only required key; all of the validation below returns synchronously,
        // before anything is posted.
        if (param == null || !param.has("show")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[show]");
            }
            return;
        }

        if (param.has("alpha")){
            // Only empty or whitespace-only alpha values are rejected here; a non-numeric string
            // passes this check and becomes NaN, and then 0, later.
            if (TextUtils.isEmpty(param.optString("alpha"))||TextUtils.isEmpty(param.optString("alpha").trim())){
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alpha]");
                }
                return;
            }
        }

        //统一statusBarHidden与statusBarStyle合法性校验
        if (param.has("statusBarHidden") && !param.isNull("statusBarHidden")) {
            try {
                // getBoolean accepts true/false and the strings "true"/"false"; any other value,
                // such as 1, throws and is reported as a 10002 error. A JSON null skips the check.
                param.getBoolean("statusBarHidden");
            } catch (JSONException e) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[statusBarHidden]");
                }
                return;
            }
        }

        if (param.has("statusBarStyle") && !param.isNull("statusBarStyle")) {
            String result = param.optString("statusBarStyle", "");
            // The comparison is case-sensitive, so "Black" is rejected; only "black" or "white"
            // pass.
            boolean formatErr = TextUtils.isEmpty(result) || (!"black".equals(result) && !"white".equals(result));

            if (formatErr) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[statusBarStyle]");
                }
                return;
            }
        }


        // Unlike setTitle, success is sent from inside the Runnable after the changes are applied;
        // if no header is found, the Runnable returns without any reply.
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());

                    NavBarLayout header = null;
                    if (activity instanceof PageBaseActivity) {
                        header = ((PageBaseActivity)activity).getHeader();
                    }

                    if (header == null) {
                        return;
                    }

                    // The header and the base layout's fill view are shown or hidden together, so
                    // the space under the status bar follows the header.
                    boolean show = param.optBoolean("show");
                    if (show) {
                        header.setVisibility(View.VISIBLE);
                        ((PageBaseActivity)activity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
                    }else{
                        header.setVisibility(View.GONE);
                        ((PageBaseActivity)activity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
                    }


                    // "show" is stored on whichever page type is current.
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("show",show);
                    }else if(pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("show",show);
                    }

                    if (param.has("alpha")) {
                        if (activity instanceof PageBaseActivity) {
                            header = ((PageBaseActivity)activity).getHeader();
                        }

                        if (header == null) {
                            return;
                        }

                        // optDouble parses numbers and numeric strings; NaN becomes 0, and the
                        // value is clamped to 0..1. For example, 1.5 gives 255, -0.2 gives 0, and
                        // 0.5 gives (int)127.5 = 127.
                        double alpha = param.optDouble("alpha");
                        if (Double.isNaN(alpha)) {
                            alpha = 0;
                        }

                        if (alpha > 1) {
                            alpha = 1;
                        }

                        if (alpha < 0) {
                            alpha = 0;
                        }


                        // Alpha is applied and stored only while the header is visible, so
                        // "show":false together with an alpha leaves the alpha unchanged.
                        if (header.getVisibility() == View.VISIBLE) {
                            Drawable background = header.getBackground();
                            // The Drawable takes 0..255 while the fill view takes 0..1, so the
                            // same clamped value is scaled for the first and passed as a float to
                            // the second.
                            background.setAlpha((int) (alpha * 255));
                            ((PageBaseActivity) activity).getBaseLayout().getfillEmptyPostionView().setAlpha((float)alpha);
                            // The status bar content fades with the header only when the status
                            // bar color is not black.
                            if (((PageBaseActivity) activity).getBaseLayout().getStausBarColor() != Color.BLACK) {
                                ((PageBaseActivity) activity).getBaseLayout().getStatusbarContent().setAlpha((float) alpha);
                            }

                            // The stored alpha is the 0..255 integer written as a string, for
                            // example "127".
                            if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("alpha",""+(int) (alpha * 255));
                            }else if(pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (alpha * 255));
                            }
                        }
                    }

                    //设置状态栏隐藏
                    Object currentPage = pageManager.getCurrentPage();


                    if (param.has("statusBarHidden") && !param.isNull("statusBarHidden")) {
                        // For a fragment page, the status bar is hidden or shown through its host
                        // activity, and only when that activity is a PageBaseActivity.
                        boolean hidden = param.optBoolean("statusBarHidden", false);
                        if (currentPage instanceof PageBaseFragment) {
                            if (((PageBaseFragment) currentPage).getActivity() instanceof PageBaseActivity) {
                                PageBaseActivity activity1 =  (PageBaseActivity)(((PageBaseFragment) currentPage).getActivity());
                                activity1.setStatusBarHidden(hidden);
                                ((PageBaseFragment) currentPage).save2GmuConfig("statusBarHidden", hidden);
                            }
                        } else if (currentPage instanceof PageBaseActivity) {
                            PageBaseActivity activity1 =  (PageBaseActivity)currentPage;
                            activity1.setStatusBarHidden(hidden);
                            ((PageBaseActivity) currentPage).save2GmuConfig("statusBarHidden", hidden);
                        }
                    }

                    //设置状态栏文字
                    if (param.has("statusBarStyle")) {
                        // The value has already been checked to be "black" or "white" when it is
                        // non-null, and the matching text color and stored style are set on the
                        // current page.
                        String style = param.optString("statusBarStyle", "");
                        if (currentPage instanceof PageBaseFragment) {
                            PageBaseFragment fragment = (PageBaseFragment) currentPage;
                            if ("black".equals(style)) {
                                fragment.setStausBarTextColor(Color.BLACK);
                                fragment.save2GmuConfig("statusBarStyle", "black");
                            } else if ("white".equals(style)) {
                                fragment.setStausBarTextColor(Color.WHITE);
                                fragment.save2GmuConfig("statusBarStyle", "white");
                            }
                        } else if (currentPage instanceof PageBaseActivity) {
                            PageBaseActivity activity1 =  (PageBaseActivity)currentPage;
                            if ("black".equals(style)) {
                                activity1.setStausBarTextColor(Color.BLACK);
                                activity1.save2GmuConfig("statusBarStyle", "black");
                            } else if ("white".equals(style)) {
                                activity1.setStausBarTextColor(Color.WHITE);
                                activity1.save2GmuConfig("statusBarStyle", "white");
                            }
                        }
                    }

                    // This reply is sent only when a header was found; it also follows all the
                    // optional changes.
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions from creating or posting the Handler reach this point; failures
            // inside the Runnable happen later, on the main thread.
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /*
    * 描述：设置导航条透明度， 状态条透明度自动与其一致
    * params:{ "alpha":浮点}
    */
    public void setAlpha(final JSONObject param) {
        // The alpha key must pass the string check before anything is posted.
        if (!JsApiParamsCheckUtil.checkStringParams(param, mPluginCallback, "alpha"))
            return;

        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    // The header comes from the current page's container activity, and no reply is
                    // sent if there is none.
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());

                    NavBarLayout header = null;
                    if (activity instanceof PageBaseActivity) {
                        header = ((PageBaseActivity)activity).getHeader();
                    }

                    if (header == null) {
                        return;
                    }


                    // A numeric string works like a number, while text such as "abc" becomes NaN
                    // and then 0, which makes the header fully transparent.
                    double alpha = param.optDouble("alpha");
                    if (Double.isNaN(alpha)) {
                        alpha = 0;
                    }

                    if (alpha > 1) {
                        alpha = 1;
                    }

                    if (alpha < 0) {
                        alpha = 0;
                    }


                    // While the header is hidden, nothing changes and nothing is stored, but the
                    // success reply below is still sent.
                    if (header.getVisibility() == View.VISIBLE) {
                        Drawable background = header.getBackground();
                        background.setAlpha((int) (alpha * 255));
                        ((PageBaseActivity) activity).getBaseLayout().getfillEmptyPostionView().setAlpha((float)alpha);
                        // As in setNavigationBarStyle, the status bar content follows the header
                        // alpha only when the status bar color is not black.
                        if (((PageBaseActivity) activity).getBaseLayout().getStausBarColor() != Color.BLACK) {
                            ((PageBaseActivity) activity).getBaseLayout().getStatusbarContent().setAlpha((float) alpha);
                        }

                        if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                            ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("alpha",""+(int) (alpha * 255));
                        }else if(pageManager.getCurrentPage() instanceof PageBaseActivity) {
                            ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (alpha * 255));
                        }
                    }

                    // Success is sent after the alpha has been applied, from the main thread.
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
                    }
                }
            });
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


}
