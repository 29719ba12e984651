package com.wellebex.webgmu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.GmuGifView;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.PageBaseActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment {
    private boolean mIsFirstLoad;
    private boolean mIsModifyPullBackgroundColor;
    private boolean mIsModifyPullSwitch;
    private String mCustomLeftButtonAction;
    private String mCustomRightButtonAction;
    private BadgeRedView[] mRedPointView;
    private Boolean addploadFlag;
    private View gifimageView;  //控制H5加载动画的imageView

    /** 判断是否可以显示进度条 */
    private boolean showProgressBar;
    private RedPointerManager mRedPointerManager;
    private OnPageLoadListener pageLoadListener;
    private boolean mFlodingScreenFlag; //折叠屏标识符

    FragmentGroup.ITabBarCallback mTabBarCallback;


    @Override
    public void onVisible() {
        super.onVisible();
        mRedPointerManager.setViewAppear(true);
        mRedPointerManager.showRedPointer();
        String title;

        if(mErrorPage != null && mErrorPage.getVisibility() == View.VISIBLE)
        {
            title = mErrorPage.getTitle();
        }
        else
        {
            title = mRealWebView.getTitle();
        }

        if (!isUseCustomTitle && isPage()) {
            if(!isPreLoad()){
                setTitle(title);
            }
            save2GmuConfig("title", title);
        }

        if (getActivity() instanceof PageBaseActivity) {
            if(!isPreLoad()){
                ((IHybridPage) getActivity()).setTabBarCallback(mTabBarCallback);
            }
            if (!isUseCustomTitle)
                fetchSubtitle();
            // 刷新界面触发onAppear事件
                if (getActivity() instanceof PageBaseActivity && !((PageBaseActivity) getActivity()).isStartedActivity()
                        && !isLoading() && TextUtils.isEmpty(AppConfig.getConfig("action_stfs"))) {
                    notityPageAppear();
                }
            }

        boolean backVisible = showBackButton
                && ((mRealWebView != null && mRealWebView.canGoBack()) || HybridCore.getInstance().getPageManager()
                .canGoBack());
        if (mRealWebView.getUrl() != null && mRealWebView.getUrl().contains("about:blank")
                && HybridCore.getInstance().getPageManager().getPageCount() <= 2) {
            backVisible = false;
        }
        if (mRealWebView != null && mRealWebView.canGoBack()) {
            if ("about:blank".equals(mRealWebView.copyWebBackForwardList()
                    .getItemAtIndex(mRealWebView.copyWebBackForwardList().getCurrentIndex() - 1).getUrl())
                    && HybridCore.getInstance().getPageManager().getPageCount() <= 2) {
                backVisible = false;
            }
        }
        if (backVisible) {
            if(getHeader() != null) {
                this.getHeader().getBackBtn().setVisibility(View.VISIBLE);
            }
        } else {
            this.getHeader().getBackBtn().setVisibility(View.GONE);
            this.getHeader().getBackBtn().requestLayout();
        }
        if(observeScreenShot) {
            ScreenShotListenManager.getInstance().registerScreeShotListening(onScreenShotListener);
        }

        if (!mIsLoading && getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences sp = getActivity().getSharedPreferences("gmu",
                    Context.MODE_PRIVATE);
            final String value = sp.getString("urlSchemeKey", "");
            if (!TextUtils.isEmpty(value)) {
                final JSONObject schemeJson = new JSONObject();
                try {
                    schemeJson.put(value, sp.getString(value, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 延迟通知H5页面应用跳转参数
                mRealWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String evaluate = "try{LightJSBridge.onAppJump(" + schemeJson.toString() + ");}catch(e){}";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mRealWebView.evaluateJavascript(evaluate, null);
                        } else {
                            mRealWebView.loadUrl("javascript:" + evaluate);
                        }

                    }
                }, 1000);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("urlSchemeKey");
                editor.remove(value);
                editor.apply();
            }
        }

        if (getActivity() instanceof PageBaseActivity&& !isPreLoad()) {
            ((PageBaseActivity) getActivity()).setBackButtonClickListener(new PageBaseActivity.IBackButtonClick() {
                @Override
                public void onClick() {
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                }
            });
        }
        // 折叠屏状态变化后重新加载页面
        if (GmuUtils.isFlodingScreen() && mFlodingScreenFlag){
            mFlodingScreenFlag = false;
            reloadH5();
        }
        schemeCallback();
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        SharedPreferencesManager.setPreferenceValue("light_current_ua", mRealWebView.getWebSettings().getUserAgentString());
        try {
            if (mGmuConfig != null && mGmuConfig.getInputParams() != null
                    && mGmuConfig.getInputParams().has("showshare")
                    && mGmuConfig.getInputParams().getBoolean("showshare")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hlwg_share);
                String dataBase64 = "base64://" + ImageTool.bitmapToBase64(bitmap);
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("icon", dataBase64);

                JSONObject left_item = mGmuConfig.getJsonValue("navigationbar", "left_item"); // 返回
                mGmuConfig.setStringValue("navigationbar", "left_item", jsonObject);
                mGmuConfig.setStringValue("navigationbar", "left_item2", left_item);
            } else if (mGmuConfig != null && mGmuConfig.getConfig() != null
                    && mGmuConfig.getConfig().has("showShareButton")
                    && mGmuConfig.getConfig().getBoolean("showShareButton")) {
                JSONObject right_item = mGmuConfig.getJsonValue("navigationbar", "right_item");
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("title", "分享");
                mGmuConfig.setStringValue("navigationbar", "right_item", jsonObject);
                mGmuConfig.setStringValue("navigationbar", "right_item2", right_item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRedPointerManager = new RedPointerManager();
        mRedPointerManager.register(getActivity(), getHeader(), mRedPointView);
    }

    @Override
    public void applyGmuConfigForTitleBar() {
        super.applyGmuConfigForTitleBar();
        boolean needCustomTitle;

        if (mInputParam != null) {
            String title = mInputParam.optString("title");
            if (title == null || title.isEmpty()) {
                Bundle bundle = getArguments();
                if (bundle != null && bundle.containsKey("bundle_key_gmu_title")) {
                    title = bundle.getString("bundle_key_gmu_title");
                }
            }

            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            String subtitle = mInputParam.optString("subtitle", "");
            needCustomTitle = (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle));
        } else {
            needCustomTitle = true;
        }

        if (needCustomTitle || mIsCustomForceCfg) {
            dealCustomTitleView(searchJsonObject);
        }
        // 配置关闭按钮
        try {
            if (HybridCore.getInstance().getPageManager().canGoBack() && mGmuConfig != null
                    && mGmuConfig.getConfig() != null
                    && mGmuConfig.getConfig().has("showCloseButton")
                    && mGmuConfig.getConfig().getBoolean("showCloseButton")) {

                if (mRealWebView != null && mRealWebView.canGoBack()) {
                    if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                        getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                        getHeader().getLeftBtn1().setText(R.string.webgmu_page_close);
                    } else {
                        getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
                        getHeader().getLeftBtn2().setText(R.string.webgmu_page_close);
                    }
                } else {
                    if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                        getHeader().getLeftBtn1().setVisibility(View.GONE);
                    } else {
                        getHeader().getLeftBtn2().setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLeft1ButtonClicked(View v) {
        String uri = mCustomLeftButtonAction != null ? mCustomLeftButtonAction : (String) v.getTag();

        if (!TextUtils.isEmpty(uri)) {
            if (uri.startsWith("http:") || uri.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), uri, null, null);
            } else if (uri.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), uri, null, null);
            } else if (uri.startsWith("javascript:")) {
                mRealWebView.loadUrl(uri);
            }
            informationCollect(uri, "navi_left_0");
        } else {
            HybridCore.getInstance().getPageManager().back();
        }
    }


    @Override
    public void onRight1ButtonClicked(View v) {
        String url = mCustomRightButtonAction != null ? mCustomRightButtonAction : (String) v.getTag();

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http:") || url.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), url, null, null);
            } else if (url.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), url, null, null);
            } else if (url.startsWith("javascript:")) {
                mRealWebView.loadUrl(url);
            }
            informationCollect(url, "navi_right_0");
        } else {

            String shareUrl;
            String shareTitle;
            Bitmap bitmap;

            shareTitle = getHeader().getTitle().toString();
            shareUrl = mUrl;

            bitmap = Bitmap.createBitmap(mRealWebView.getWidth(), mRealWebView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            canvas.translate(-mRealWebView.getScrollX(), -mRealWebView.getScrollY());
            mRealWebView.draw(canvas);

            try {
                Class sharemanager;
                Method getInstance;
                Method setShareParams;
                Method showShareDialog;
                Object smanager;

                if (GmuManager.getInstance().loadGmuConfig("share") != null) {
                    sharemanager = Class.forName("com.wellebex.sharegmu.manager.ShareManager");
                } else {
                    sharemanager = Class.forName("com.wellebex.share.manager.ShareManager");
                }

                getInstance = sharemanager.getMethod("getInstance");
                smanager = getInstance.invoke(null);
                setShareParams = sharemanager.getMethod("setShareParams", Context.class, String.class,
                        String.class, String.class, Bitmap.class);
                setShareParams.invoke(smanager, getActivity(), shareTitle, mRealWebView.getUrl(), "", bitmap);
                showShareDialog = sharemanager.getMethod("showShareDialog");
                showShareDialog.invoke(smanager);
            } catch (ClassNotFoundException e) {
                Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void informationCollect(String uri, String position) {
        try {
            if (InformationCollection.getInstance() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("position", position);
                if (uri != null && uri.startsWith("http")) {
                    map.put("startpage", uri);
                    InformationCollection.getInstance().sendEvent("enter_web_external", map);
                } else {
                    URI initUrl = URI.create(uri);
                    String host = initUrl.getAuthority();
                    String fragment = initUrl.getFragment();

                    if (fragment == null || TextUtils.isEmpty(fragment)) {
                        InformationCollection.getInstance().sendEvent("enter_" + host, map);
                    } else {
                        InformationCollection.getInstance().sendEvent("enter_" + host + "_" + fragment, map);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void reloadCurrentPage() {
        reloadH5();
    }

    @JavascriptInterface
    public void enablePulldownRefresh(final String enable) {
        LogUtils.d("webGmuFragment", "enablePulldownRefresh=" + enable);
        mRealWebView.post(new Runnable() {
            @Override
            public void run() {

                if ("true".equals(enable)) {
                    setPullRefreshSwitch(true);
                } else if ("false".equals(enable)) {
                    setPullRefreshSwitch(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void deviceready(final String ready) {
        LogUtils.d("webGmuFragment", "deviceready=" + ready);
        mRealWebView.post(new Runnable() {
            @Override
            public void run() {
                if(mIsFirstLoad) {
                    mIsFirstLoad = false;
                    notityPageAppear();
                }
            }
        });
    }

    private void recoverBackgroundColor() {
        if (mIsModifyPullBackgroundColor) {
            mIsModifyPullBackgroundColor = false;
            mXPullRefreshView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setPullBackgroundColor(String color) {
        boolean isValidColor = (color != null && !"undefined".equals(color) && !"null"
                .equals(color));
        if (isValidColor) {
            mIsModifyPullBackgroundColor = true;
            mXPullRefreshView.setBackgroundColor(Color.parseColor(color));
        }
    }

    private void recoverPulldonwRfreshSwitch() {
        if (mIsModifyPullSwitch) {
            mIsModifyPullSwitch = false;
            mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        }
    }

    private void setPullRefreshSwitch(boolean isEnable) {
        mIsModifyPullSwitch = true;
        mXPullRefreshView.setPullRefreshEnable(isEnable);
    }

    @Override
    public void onRefresh() {
        if (mFailingUrl != null) {
            mRealWebView.loadUrl(mFailingUrl);
        } else {
            mRealWebView
                    .loadUrl("javascript:try{if (typeof(LightJSBridge) !== \"undefined\" && LightJSBridge.onPulldownRefresh != undefined ){window.callnativemethod.handlePulldownRefreshEvent(\"true\");}else{window.callnativemethod.handlePulldownRefreshEvent(\"false\");}}catch(e){window.callnativemethod.handlePulldownRefreshEvent(\"false\");}");
        }
    }

    @Override
    public Object onMessage(String tag, Object data) {
        if (!isAdded()) {
            return super.onMessage(tag, data);
        }
        if ("exit".equals(tag)) {
            synchronized (WebGMUFragment.this) {
                if (pageLoadListener != null) {
                    pageLoadListener.onLoading(false);
                }
                mIsLoading = false;
            }
            HybridCore.getInstance().getPageManager().back(0);
        }
        return super.onMessage(tag, data);
    }

    protected void processPageStartedAnimation() {
        if (showProgressBar) {
            return;
        }

        if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("disableShowLoading") && "true".equals(mGmuConfig.getConfig().optString("disableShowLoading"))) {
            return;
        }

        if (!addploadFlag && getActivity() != null && !getActivity().isFinishing()) {
            addploadFlag = true;
            if(mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("preload_icon")){
                //gmu资源路径
                String gmuconfigName = "gmu/gmu_icon";
                String assetName = GmuUtils.getSandBoxPathNoSlash()+"/"+gmuconfigName+"/"+mGmuConfig.getConfig().optString("preload_icon");
                File file = new File(assetName);
                if(!file.exists()){
                    gmuconfigName = GmuUtils.constructAssetName(gmuconfigName);
                    assetName = "file:///android_asset/" + gmuconfigName+"/"+mGmuConfig.getConfig().optString("preload_icon");
                    if(!GmuUtils.assetExists(gmuconfigName,mGmuConfig.getConfig().optString("preload_icon"))){
                        processPageShowDefaultAnimation();
                        return;
                    }
                }

                InputStream is = null;
                FrameLayout.LayoutParams params = null;
                try {
                    if (assetName.startsWith("file:///android_asset")) {
                        // 默认图片配置在app中
                        is = getActivity().getAssets().open(assetName.replace("file:///android_asset/", ""));
                    } else {
                        is = new FileInputStream(assetName);
                    }
                    if (assetName.toLowerCase().endsWith(".gif")) {
                        gifimageView = new GmuGifView(getActivity());
                       params = ((GmuGifView) gifimageView).setImage(is);
                    } else {
                        gifimageView = new ImageView(getActivity());
                        Bitmap mBitmap = BitmapFactory.decodeStream(is);
                        if (null != mBitmap) {
                            int width, height;
                            width = mBitmap.getWidth();
                            height = mBitmap.getHeight();
                            float mMaxHeight = GmuUtils.dip2px(getContext(), 50.0F);

                            if (width >= mMaxHeight || height >= mMaxHeight) {
                                width = (int) mMaxHeight;
                                height = (int) ((float) mBitmap.getHeight() / mBitmap.getWidth() * mMaxHeight);
                            }
                            params = new FrameLayout.LayoutParams(width, height);
                        }
                    }
                    if (params != null) {
                        params.gravity = Gravity.CENTER;
                        gifimageView.setLayoutParams(params);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mXPullRefreshView.addView(gifimageView);
            }else{
               processPageShowDefaultAnimation();
            }
        }
    }

    private void processPageShowDefaultAnimation() {
        // 默认图片配置在gmu中
        gifimageView = new GmuGifView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (30 * getResources().getDisplayMetrics().density),
                (int) (30 * getResources().getDisplayMetrics().density));
        params.gravity = Gravity.CENTER;
        gifimageView.setLayoutParams(params);
       ((GmuGifView) gifimageView).setMovieMovieResourceId(R.drawable.hlwg_loading);
        mXPullRefreshView.addView(gifimageView);
    }

    private void processPageFinishedAnimation() {
        addploadFlag = false;
        if (gifimageView != null && mXPullRefreshView != null) {
            mXPullRefreshView.removeView(gifimageView);
            gifimageView = null;
        }
    }


    public void setTitle(String title) {
        if (title == null)
            return;

        if ("找不到网页".equals(title))
            return;

        if (!title.startsWith("http") && !title.startsWith("https")) {
            Object curObject = HybridCore.getInstance().getPageManager().getCurrentPage();
            String currentPagId = mPageId;
            if (curObject instanceof IHybridPage) {
                currentPagId = ((IHybridPage) curObject).getPageId();
            }
            if (currentPagId.equals(mPageId)) {
                if (mRealWebView != null && mRealWebView.getUrl() != null) {
                    if (mRealWebView.getUrl().equals("http://" + title) ||
                            mRealWebView.getUrl().equals("https://" + title)) {
                        super.setTitle("");
                        return;
                    } else {
                        if (mRealWebView.getUrl().startsWith("file://")) {
                            if (mRealWebView.getUrl().endsWith(title)) {
                                super.setTitle("");
                                return;
                            }
                        }
                    }
                }
                super.setTitle(title);
            }
        }
    }


    // 截屏，开启观察者模式
    private Boolean observeScreenShot;
    // 获取系统截图之后，该用的接口回调处理
    private final ScreenShotListenManager.DefaultOnScreenShotListener onScreenShotListener;

}
