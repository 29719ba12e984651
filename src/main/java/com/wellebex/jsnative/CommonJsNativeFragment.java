/*
 * Hosts one Weex page inside a page fragment and manages its whole life. Start parameters go into
 * mConfigMap and mUri, and the URI scheme picks the loader: a remote fetch, an offline-package
 * lookup or a local file. Each loader builds a WXSDKInstance and renders the bundle into
 * mContainer, putting a loading view up first and then the page or an error WebView. Lifecycle
 * callbacks are forwarded to the instance, and receivers, app-state, tab-bar and event-channel
 * callbacks pass outside events into the page as global events. onCreateContentView must run
 * first, because the loaders depend on the fields it sets.
 */
package com.wellebex.jsnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.IInterceptListener;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageResourceType;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.error.ErrorViewWrapper;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.EventBean;
import com.wellebex.gmubase.manager.EventChannelManager;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuKeys;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.manager.SafeResourceLoader;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.jsnative.https.WXHttpManager;
import com.wellebex.jsnative.https.WXHttpTask;
import com.wellebex.jsnative.https.WXRequestListener;
import com.wellebex.plugin.ClassManager;
import com.wellebex.update.GmuOfflinePackManager;
import com.wellebex.update.OnDecryptContentListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.RenderContainer;
import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.bridge.WXParams;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.utils.WXFileUtils;
import org.apache.weex.utils.WXViewUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the render listener, it receives view creation, render success and exception results from
 * every instance it creates. As the Handler.Callback, it handles messages posted to mWXHandler.
 * The nested-instance hook is left empty.
 */
public class CommonJsNativeFragment extends PageBaseFragment implements IWXRenderListener, Handler.Callback, WXSDKInstance.NestedInstanceInterceptor {
    /**
     * Address of the current page, and its scheme decides which loader runs. It is reassigned when
     * a wxpage address is turned into http, when an offline result or fallback arrives, and when
     * the highest local version is picked.
     */
    public Uri mUri;
    /**
     * Taken from the bundleUrl input parameter. When it is present, geturl uses it as mUri in
     * place of startPage.
     */
    public String mBundleUrl;
    public static final String WXPAGE = "wxpage";
    /**
     * Created by loadWXfromLocal or loadWXfromService, and replaced on every remote load and every
     * local reload with isFold set. The lifecycle forwards check it for null before use.
     */
    protected WXSDKInstance mInstance;
    private BroadcastReceiver mReceiver;
    /**
     * Option map passed to every render call. It holds "inputParam", a fastjson copy of the start
     * parameters merged with the page URL query, and "bundleUrl", the full page address.
     */
    private HashMap mConfigMap = new HashMap();
    /**
     * Created in initUIAndData with this fragment as its callback. startHotRefresh posts to it, so
     * initUIAndData has to run before any remote load.
     */
    private Handler mWXHandler;
    private static final String TAG = "CommonJsNativeFragment";
    /**
     * handleMessage matches this value and does nothing with it.
     */
    private static final int INIT_SUCCESS = 0x11122233;
    private ViewGroup mContainer;
    /**
     * Screen density, set in onInitPage and set again on the default-address error path.
     */
    float dp;

    private ImageView gifimageView;
    private LinearLayout loadPage;
    /**
     * A non-empty value makes later loads update the usage of the pack rather than record a new
     * page entry. onDestroy passes it to recordOfflinePageOut.
     */
    private String hasRecordPageInOfflineId; //当前页面加载成功的离线包的streamId
    /**
     * Resolved in initUIAndData. Every new instance, its render container and mContainer are
     * painted with it.
     */
    private int viewGroupBackgroundColor = Color.WHITE;

    /**
     * Created in onCreateContentView and released in onDestroy. onVisible uses it without a null
     * check, so it must exist by then.
     */
    private RedPointerManager jsnRedPointManager;

    /**
     * Set from the observeScreenShot config key in loadGmuConfig. It decides whether the
     * screenshot listener is registered on visibility and removed on invisibility.
     */
    private Boolean observeScreenShot = false;

    private ScreenShotListenManager mScreenShotListenManager = null;

    //标识页面需要刷新
    private Boolean needrefresh = false;

    /**
     * Nothing in this class assigns it. onLoginSuccess only takes its go-back branch while it is
     * null.
     */
    private  String callbackUrl = null;

    //为true时返回键需连按两次退出程序
    private Boolean mCanNotBack = false;


    //为true时返回事件交由页面处理
    private Boolean mDisableBack = false;

    //头部按钮红点视图
    private BadgeRedView [] mRedPointView;

    //标识scheme参数回调是否已执行
    private Boolean schemeFlag = false;


    //标识加载动画是否已添加
    private Boolean AddploadFlag = false;

    /**
     * Holds the virtual domain last passed to loadOfflineResource. refreshForFlodingScreen and
     * reloadPage declare locals with the same name, so they do not read this field.
     */
    private String vHostUrl;

    //记录自定义头部左右按钮回调
    private JSCallback mLeft1ButtonCallback;
    /**
     * The header-button callbacks are invoked through handleButtonJsCallback when their button is
     * clicked. A null callback lets the click fall through to the base class handler.
     */
    private JSCallback mRight1ButtonCallback;
    private JSCallback mLeft2ButtonCallback;
    private JSCallback mRight2ButtonCallback;
    /**
     * Action strings for the header buttons, checked before the callbacks on each click. A null
     * value makes the click handler fall back to the view tag.
     */
    private String mCustomLeftButtonAction;
    private String mCustomRightButtonAction;
    private String mCustomLeftButtonAction2;
    private String mCustomRightButtonAction2;

    /**
     * Created by createErrorPage. It is destroyed and nulled both when the page reloads and in
     * onDestroy.
     */
    private ErrorViewWrapper errorViewWrapper;
    /**
     * The WebView that getErrorInfo writes its result into. It is nulled together with the
     * wrapper, and each use checks it for null first.
     */
    private WebView errorWebView;
    /**
     * Set in onViewCreated. Until it is true, registerMInstanceEvent does not send onViewAppear to
     * the instance.
     */
    private Boolean isDomCreated = false;
    /**
     * android 折叠屏切换
    **/
    private boolean mFlodingScreenFlag = false; // 是否通过折叠屏切换窗口大小，通过监听configuration 回调

    /**
     * Stays -1 until afterLoading stores the screen width. The foldable branch of
     * onConfigurationChanged compares against it, so screenWidthChange fires only when the width
     * really changed.
     */
    private int mLastScreenWidth = -1;  //记录上次设备的宽度

    /**
     * Sends the captured screenshot data to the page as the global event "onScreenShot". It is
     * registered in registerMInstanceEvent and unregistered in onInVisible, in both cases only
     * while observeScreenShot is true.
     */
    private final ScreenShotListenManager.DefaultOnScreenShotListener onScreenShotListener = new ScreenShotListenManager.DefaultOnScreenShotListener() {
        @Override
        public void onShotImageData(String screenShot) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("screenShot", screenShot);
            mInstance.fireGlobalEventCallback("onScreenShot", param);
        }
    };

    /**
     * Single entry point for a fold-driven redraw, called from onConfigurationChanged and from
     * onVisible.
     */
    private void flodingScreenWidthChange() {
        refreshForFlodingScreen();
    }

    /**
     * With the force-refresh setting on, it reloads the whole page and picks the loader the same
     * way onCreateContentView does. Otherwise it keeps the current instance and only asks it to
     * re-measure and re-layout.
     */
    private void refreshForFlodingScreen() {
        if (WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH) {
            processPageStartedAnimation();
            // A wxpage address is rewritten to http before the remote load, the same as in
            // onCreateContentView.
            if (WXPAGE.equals(mUri.getScheme())) {
                mUri = mUri.buildUpon().scheme("http").build();
                loadWXfromService(mUri.toString());
                startHotRefresh();
            } else if (!TextUtils.equals("http", mUri.getScheme()) && !TextUtils.equals("https", mUri.getScheme())) {
                // For a non-http address, one containing the virtual-host marker reloads through
                // the offline manager. Any other address reloads locally with isFold true, which
                // destroys the old instance first.
                if (mUri.toString().contains("vhost.light.com")) {
                    String startPage = mGmuConfig.getInputParams().optString("startPage");
                    String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(startPage);
                    loadOfflineResource(vHostUrl);
                } else {
                    loadWXfromLocal(true);
                }

            } else {
                loadWXfromService(mUri.toString());
                startHotRefresh();
            }
        } else {
            // The display metrics are reset before the layout is reloaded, so the new layout is
            // computed from the new screen size.
            mInstance.resetDeviceDisplayOfPage();
            mInstance.reloadPageLayout();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fullscreen flags change when an activity exists and no forced orientation came from the
        // JS API, or when the new orientation is not landscape. Landscape sets FLAG_FULLSCREEN and
        // portrait sets FLAG_FORCE_NOT_FULLSCREEN. A page forced to landscape keeps its flags when
        // it turns to landscape.
        if ((null != getActivity() && screenOrientationFromJSAPI == null) || newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    break;
                default:
                    break;
            }
        }
        // The rest applies only on foldable devices.
        if(GmuUtils.isFlodingScreen()) {
            // Video fullscreen also triggers a configuration change. The flag is cleared and the
            // method returns, so that change causes no redraw.
            if (WXSDKInstance.isVideoFullScreenForChangeOrientation) { //从全局标志中 判断是否是视频切换全屏触发的窗口大小变化
                WXSDKInstance.isVideoFullScreenForChangeOrientation = false;
                return;   //video全屏切换时也会触发configuration改变，需要清除变量，且不进入下面的处理
            }
            // The device counts as unfolded when the screen size class is LARGE, and the result is
            // stored in the SDK-wide static flag.
            boolean flag = ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_LARGE);
            WXSDKInstance.isFlodingScreenOpen = flag;
            // The redraw runs at once, and mFlodingScreenFlag is then set so onVisible redraws
            // again and clears the flag.
            flodingScreenWidthChange();
            mFlodingScreenFlag = true;
            // Without force refresh, the page is told the new design width as a string, "1500"
            // when open and "750" when closed.
            if (!WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH) {
                Map<String, Object> options = new HashMap<>();
                if (WXSDKInstance.isFlodingScreenOpen) {    //折叠屏打开
                   options.put("width", "1500");
                } else {                                    //折叠屏关闭
                    options.put("width", "750");
                }
                WXParams initParams = WXBridgeManager.getInstance().getInitParams();
                int width = WXViewUtils.getScreenWidth(getActivity());
                if (initParams != null) {
                    // Fires only when bridge init params exist and the width differs from the last
                    // one seen. For example, widths of 1080 then 2200 fire once, and a second 2200
                    // does not. The new width is stored either way.
                    if (mLastScreenWidth != width) {
                        mInstance.fireGlobalEventCallback("screenWidthChange", options);
                    }
                }
                mLastScreenWidth = width;
            }
        }
    }

    @Override
    protected void onInitPage() {
        // 获取系统分辨率
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Stored here for later layout work. The default-address error path reads it again.
        dp = metric.density;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The manager is initialised with the application before super.onCreate runs.
        JsNativeManager.getInstance().init(getActivity().getApplication());
        super.onCreate(savedInstanceState);
    }


    /**
     * Reads mInputParam into flags and a fastjson copy stored as "inputParam", picks mUri
     * (bundleUrl first, then startPage, then the built-in default address), merges the URL query
     * into the copy, and applies navigation bar overrides to mGmuConfig. Exceptions are printed
     * and not thrown.
     */
    public void geturl(){
        String url = null;
        String bundleUrl = null;
        if (null != mInputParam) {
            try {
                if (mInputParam.has("startPage")) {
                    url = mInputParam.getString("startPage");
                    // parseParam may set mDisableBack from the startPage query, but the input
                    // flags below overwrite it.
                    parseParam(url);
                }

                // A true landscape flag forces screenOrientationFromJSAPI, so every instance
                // created later gets setIsForceLandScape(true).
                if (mInputParam.has("landscape") && mInputParam.getBoolean("landscape")) {
                    screenOrientationFromJSAPI = "landscape_right";
                }

                if (mInputParam.has("bundleUrl")) {
                    bundleUrl = mInputParam.getString("bundleUrl");
                }
                // The value set here is replaced just below, whichever branch is taken.
                if (mInputParam.has("disableBack")) {
                    mDisableBack = mInputParam.optBoolean("disableBack");
                } else {
                    mDisableBack = false;
                }


                //是否需要禁止活动页从侧面右滑返回
                if (mInputParam.has("disableSwipeGestureBack")) {
                    // When disableSwipeGestureBack is present, either flag disables back. For
                    // example, disableBack false and disableSwipeGestureBack true give true.
                    mDisableBack = mInputParam.optBoolean("disableBack") || mInputParam.optBoolean("disableSwipeGestureBack");
                } else {
                    mDisableBack = mInputParam.optBoolean("disableBack");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // This runs in finally, so "inputParam" is stored even if reading a field threw. A
                // stocktype value is also copied under codeType.
                com.alibaba.fastjson.JSONObject config = JSON.parseObject(mInputParam.toString());
                if (config.containsKey("stocktype")) {
                    config.put("codeType", config.getString("stocktype"));
                }
                mConfigMap.put("inputParam", config);
            }
        }
        // A null url leaves any earlier mUri in place.
        if(url != null)
            mUri = Uri.parse(url);

        mBundleUrl = bundleUrl;
        // With neither address given, the built-in default address is used, and
        // onCreateContentView turns it into an error page.
        if (mUri == null && mBundleUrl == null) {
            //测试用的baseframework地址
            mUri = Uri.parse("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js");
        }

        // bundleUrl wins over startPage, and whichever is used is also written to the config map
        // as "bundleUrl".
        if (mBundleUrl != null) {
            mConfigMap.put("bundleUrl",mBundleUrl);
            mUri = Uri.parse(mBundleUrl);
        } else if (mUri != null){
            mConfigMap.put("bundleUrl", mUri.toString());
        }

        // The query of the chosen address is merged into "inputParam" before the navigation checks
        // read it. When mInputParam is null there is no "inputParam" entry, and the exceptions
        // that follow are caught, so no navigation overrides apply.
        parseUrl(mUri.toString());
        com.alibaba.fastjson.JSONObject input = (com.alibaba.fastjson.JSONObject) mConfigMap.get("inputParam");

        //处理JSAPI 动态隐藏头部
        try {
            // Precedence: navBarType alone decides if present. Otherwise headHidden or
            // statusBarOnly (from the input or from the GMU config's input params) hide the bar.
            // Otherwise navigationBarShow applies. A missing navigationbar object is created
            // before it is written.
            if (input.containsKey("navBarType")) {
                if (mGmuConfig.getNavigationBar() == null) {
                    JSONObject javaObject = new JSONObject();
                    mGmuConfig.setValue("navigationbar", javaObject);
                }
                int navBarType = input.getInteger("navBarType");
                mGmuConfig.getNavigationBar().put("navBarType", navBarType);
            } else if ((input.containsKey("headHidden") && input.getBoolean("headHidden")) || (input.containsKey("statusBarOnly") && input.getBoolean("statusBarOnly")) || (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("statusBarOnly") && mGmuConfig.getInputParams().getBoolean("statusBarOnly"))) {
                if (mGmuConfig.getNavigationBar() != null) {
                    mGmuConfig.getNavigationBar().put("show", false);
                    mGmuConfig.getNavigationBar().put("immersiveMode", false);
                } else {
                    JSONObject navJson = new JSONObject();
                    navJson.put("show", false);
                    navJson.put("immersiveMode", false);
                    mGmuConfig.setValue("navigationbar", navJson);
                }
            } else {
                if (input.containsKey("navigationBarShow")) {
                    if (mGmuConfig.getNavigationBar() == null) {
                        JSONObject javaObject = new JSONObject();
                        mGmuConfig.setValue("navigationbar", javaObject);
                    }
                    boolean navigationBarShow = input.getBoolean("navigationBarShow");
                    // Hiding through navigationBarShow false turns immersive mode on, unlike the
                    // headHidden path above.
                    if (navigationBarShow) {
                        mGmuConfig.getNavigationBar().put("show", true);
                    } else {
                        mGmuConfig.getNavigationBar().put("show", false);
                        mGmuConfig.getNavigationBar().put("immersiveMode", true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the text between the first '?' and the first '#' (or the end), splits it on '&' and
     * '=', URL-decodes the value and writes it into "inputParam", overwriting keys with the same
     * name. For example, "a.js?x=1&y=%20b&z#top" gives x="1", y=" b", z="". For "k=a=b", k gets
     * "a".
     */
    private void parseUrl(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }

        try {
            int paramStart = pageUrl.indexOf("?");
            final int paramEnd = pageUrl.contains("#") ? pageUrl.indexOf("#") : pageUrl.length();
            // If the '#' comes before the '?', or there is no '?', nothing is merged.
            if (paramStart >= 0 && paramEnd > paramStart) {
                String url_param = pageUrl.substring(paramStart + 1, paramEnd);
                com.alibaba.fastjson.JSONObject inputObject = (com.alibaba.fastjson.JSONObject) mConfigMap.get("inputParam");
                if (!TextUtils.isEmpty(url_param)) {
                    String[] params = url_param.split("&");
                    for (String param : params) {
                        String[] p = param.split("=");
                        if (p.length > 1) {
                            inputObject.put(p[0], URLDecoder.decode(p[1]));
                        } else {
                            //处理参数为空的情形
                            inputObject.put(p[0], "");
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyGmuConfigForTitleBar() {
        // The base class applies the GMU config first, then the input title, which may override
        // it.
        super.applyGmuConfigForTitleBar();
        boolean headerFlag = true;
        if (null != mInputParam) {
            String title = mInputParam.optString("title");
            // optString gives "" for a missing key, so the bundle argument title is tried in that
            // case too.
            if (title == null || title.isEmpty()) {
                Bundle bundle = getArguments();
                if (bundle != null && bundle.containsKey("bundle_key_gmu_title")) {
                    title = bundle.getString("bundle_key_gmu_title");
                }
            }

            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            String subTitle = mInputParam.optString("subtitle", "");
            // The custom search header is set up only when neither a title nor a subtitle was
            // supplied.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(subTitle)) {
                headerFlag = false;
            }
        }

        if(headerFlag){
            dealCustomTitleView(searchJsonObject);
        }
    }
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs in this order: foldable check, loading view, back flag, red points, geturl, soft
        // input mode, initUIAndData, loader choice, then afterLoading. The virtual-host branch
        // returns before afterLoading, because loadOfflineResource calls it from its own callback.
        View view = View.inflate(getActivity(), R.layout.activity_wxpage, null);

        /**
         * android 折叠屏特殊处理
         * 在页面组件创建的时候才能获取到正确窗口大小
         * 判断是否是大屏，并记录在SDK的全局变量中
         * **/
        if (GmuUtils.isFlodingScreen()) {
            String screenType = GmuUtils.getTelphoneScreenFromSys(HybridCore.getInstance().getContext());
            // A "large" screen counts as unfolded when the activity window is at least as wide as
            // the width WXViewUtils reports. With no activity it is assumed unfolded.
            if (screenType.equalsIgnoreCase("large")) {
                 if (null != getActivity()) {
                    int screenWidth_xun = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    WXSDKInstance.isFlodingScreenOpen = screenWidth_xun >= WXViewUtils.getScreenWidth() ? true : false ;
                } else {
                     WXSDKInstance.isFlodingScreenOpen = true;
                 }
            } else {
                WXSDKInstance.isFlodingScreenOpen = false;
            }
        }

        // The loading view goes up before any load starts, and each loader's finish path removes
        // it.
        processPageStartedAnimation();

        WXSDKEngine.setActivityNavBarSetter(new NavigatorAdapter());
        //false 代表可以返回 true 代表无法返回
        Boolean flag;
        // The fragment must have arguments here, since getBoolean is called on them directly.
        flag = getArguments().getBoolean("mCanNotBack");
        mCanNotBack = flag;
        // Four red-point slots, indexed by the add-button methods: 0 for right button 1, 1 for
        // right button 2, 2 for left button 1, 3 for left button 2.
        mRedPointView = new BadgeRedView[4];
        jsnRedPointManager = new RedPointerManager();

        jsnRedPointManager.register(getActivity(),getHeader(),mRedPointView);
        geturl();
        if (mGmuConfig.getConfig() != null) {
            // Only adjustResize, adjustPan and adjustNothing change the window's soft input mode.
            // Any other value leaves it as it is.
            if (mGmuConfig.getConfig().has("softInputMode")) {
                String softInputMode = mGmuConfig.getConfig().optString("softInputMode");
                if ("adjustResize".equals(softInputMode)) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else if ("adjustPan".equals(softInputMode)) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else if("adjustNothing".equals(softInputMode)) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        }

        if (mUri == null) {
            Toast.makeText(getActivity(), "the uri is empty!", Toast.LENGTH_SHORT).show();
            // With no address the fragment shows a toast and supplies no content view.
            return null;
        }
        // Sets mContainer, the background colour and mWXHandler, which the loaders below all need.
        initUIAndData(view);

        //默认测试地址直接显示错误页
        if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())) {
            processPageFinishedAnimation();
            dp = getResources().getDisplayMetrics().density;

            //打印错误统计点
            String errorUrl = mUri.toString();
            LogUtils.e("HSLight", "HLERROR-jsn-20010301,URL=" + errorUrl + "错误");
            View errorView = createErrorPage("20010301", "", "");
            if (null != mContainer) {
                if (null != errorView) {
                    mContainer.addView(errorView);
                }
                return view;
            }
        }
        /**
         * 依据uri的scheme确定网络请求还是本地加载，如果是网络请求依赖外部提供完整url
        **/
        if (WXPAGE.equals(mUri.getScheme())) { //如果是自定义wxpage协议，改变成http+weex文件相对路径的形式
            mUri = mUri.buildUpon().scheme("http").build();
            loadWXfromService(mUri.toString());
            startHotRefresh();
        } else if (TextUtils.equals("http", mUri.getScheme()) || TextUtils.equals("https", mUri.getScheme())) {
            loadWXfromService(mUri.toString());
            startHotRefresh();
        } else if (mUri.toString().contains("vhost.light.com")) {
            String startPage = mGmuConfig.getInputParams().optString("startPage");
            String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(startPage);
            loadOfflineResource(vHostUrl);
            return view;
        } else {
            // false keeps any existing instance. On first entry there is none, so a new one is
            // created.
            loadWXfromLocal(false);
        }

        afterLoading();
        return view;

    }

    //向native注入对象，用来响应错误页面的事件
    class MywebviewInterface {
        /**
         * Error details handed to the error page when it asks for them.
         */
        String gmuErrorCode;
        String sysErrorCode;
        String sysErrorMsg;
        public MywebviewInterface(String gmuErrorCode, String sysErrorCode, String sysErrorMsg) {
            this.gmuErrorCode = gmuErrorCode;
            this.sysErrorCode = sysErrorCode;
            this.sysErrorMsg = sysErrorMsg;
        }

        @JavascriptInterface
        public void reloadCurrentPage() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reloadPage();
                }
            });
        }

        @JavascriptInterface
        public void getErrorInfo(final String jsCallbackId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    JSONObject errorInfoJson = GmuUtils.getErrorInfoJSON(gmuErrorCode, sysErrorCode, sysErrorMsg);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (errorWebView != null)
                            errorWebView.evaluateJavascript("LightJSBridge.callbackFromNative" + "('" + jsCallbackId + "'," + errorInfoJson + ")", null);
                    } else {
                        if (errorWebView != null)
                            errorWebView.loadUrl("javascript:" + "LightJSBridge.callbackFromNative" + "('" + jsCallbackId + "'," + errorInfoJson + ")");
                    }
                }
            });
        }
    }

    public void reloadPage() {
        // Does nothing for the built-in default address. Otherwise it clears the container and any
        // error page, shows loading, and reloads through the offline manager if startPage has a
        // virtual domain. Without one, the current instance's bundle URL decides between local and
        // remote, so an instance must exist.
        if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())) {
            return;
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (errorViewWrapper != null) {
            errorViewWrapper.destroy();
            errorViewWrapper = null;
        }
        errorWebView = null;
        processPageStartedAnimation();
        String startPage = mInputParam.optString("startPage");
        String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(startPage);
        if (TextUtils.isEmpty(vHostUrl)) {
            if (!mInstance.getBundleUrl().startsWith("http://") && !mInstance.getBundleUrl().startsWith("https://")) {
                loadWXfromLocal(true);
            } else {
                loadWXfromService(mInstance.getBundleUrl());
            }
        } else {
            loadOfflineResource(vHostUrl);
        }
    }

    private void afterLoading() {
        // Order: tell the instance its activity was created, register the broadcast and
        // event-channel receivers and the app-state callback, then read the GMU config. Without
        // force refresh, it also stores the starting screen width for onConfigurationChanged to
        // compare against.
        if (mInstance != null) {
            mInstance.onActivityCreate();
        }
        registerBroadcastReceiver();
        registEventBroadCast();
        setAPPStateListener();
        loadGmuConfig();
        if (!WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH) {
            mLastScreenWidth = WXViewUtils.getScreenWidth();
        }
    }

    /**
     * 根据自定义配置开启屏幕截屏监听
    **/
    private void loadGmuConfig() {
        // Only sets the flag. The listener itself is registered later, in registerMInstanceEvent.
        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            observeScreenShot = mGmuConfig.getConfig().optBoolean("observeScreenShot", false);
        }
    }

    private void loadOfflineResource(final String vHostUrl) {
        // Nothing happens without an offline update manager, and the loading view stays up.
        // Otherwise the callback hides loading and acts on the result code, then, for a startPage
        // that is not a file, registers instance events for sync packs and runs afterLoading.
        if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
            this.vHostUrl = vHostUrl;
            GmuManager.getInstance().getOfflineUpdateManager().requestOfflineData(CommonJsNativeFragment.this, vHostUrl, new IOfflineUpdateManager.Callback() {
                @Override
                public void result(OfflineResultData resultData) {
                    processPageFinishedAnimation();
                    String startPage = mInputParam.optString("startPage");
                    String virtualDomain = GmuOfflinePackManager.getInstance().getVirtualDomain(startPage);
                    if (resultData.getErrorCode() == OfflineResultData.RESULT_SUCCESS) {
                        String offlinePath = resultData.getOfflineFileRootPath();
                        String offlineUrl = startPage.replace(virtualDomain, offlinePath);
                        //非file开头时补上file://前缀
                        if (!startPage.startsWith("file://")) {
                            offlineUrl = "file://" + offlineUrl;
                        }
                        mUri = Uri.parse(offlineUrl);
                        loadWXfromLocal(GmuUtils.isFlodingScreen());
                    } else if (resultData.getErrorCode() == OfflineResultData.RESULT_FALLBACK) {
                        String fallbackUrl = resultData.getFallbackPath();
                        if (startPage.startsWith("file://")) {
                            GmuStreamPathData streamPathData = GmuOfflinePackManager.getInstance().getStreamPathData(startPage);
                            virtualDomain = "file://" + AppConfig.QII_LOCAL_STREAM_PATH + streamPathData.getStreamId() + File.separator + streamPathData.getStreamVersion();
                        }
                        // The fallback path has to contain "/index.html", because everything
                        // before its last occurrence replaces the domain. For a file startPage,
                        // the replaced prefix is the local stream folder built from the stream id
                        // and version.
                        String offlineUrl = startPage.replace(virtualDomain, fallbackUrl.substring(0, fallbackUrl.lastIndexOf("/index.html")));
                        mUri = Uri.parse(offlineUrl);
                        loadWXfromService(offlineUrl);
                        startHotRefresh();
                    } else if (resultData.getErrorCode() == OfflineResultData.RESULT_FAIL) {
                        //离线失败，直接走本地
                        mUri = Uri.parse("");
                        loadWXfromLocal(false);
                    }

                    // For a file startPage the callback skips afterLoading.
                    if (!startPage.startsWith("file://")) {
                        if (GmuManager.getInstance().getOfflineUpdateManager().isSyncPack(vHostUrl)) {
                            registerMInstanceEvent();
                        }
                        afterLoading();
                    }
                }
            });
        }
    }

    /**
     * Passing true destroys the old instance so a fresh one is built. recordLocalOfflineUrl may
     * redirect to a remote fallback and stop this load. After resource checks, rendering waits for
     * the SDK init listener, which removes itself after its first call, and renderUI then runs.
     */
    private void loadWXfromLocal(boolean isFold) {

        if(isFold) {
            //destroy掉重新创建
            if (null != mInstance) {
                mInstance.destroy();
                mInstance = null;
            }
        }


        // false means a remote fallback load has already started in place of this one.
        if (!recordLocalOfflineUrl(mUri.toString())) {
            //返回，重新去加载离线包页面
            return;
        }

        if (mInstance == null) {
            // The render container is not added to mContainer here. onViewCreated adds the root
            // view once it exists.
            RenderContainer rootContainer = new RenderContainer(getActivity());
            mInstance = new WXSDKInstance(getActivity());
            mInstance.setRenderContainer(rootContainer);
            if(!TextUtils.isEmpty(screenOrientationFromJSAPI)) {
                mInstance.setIsForceLandScape(true);
            }

            rootContainer.setBackgroundColor(viewGroupBackgroundColor);
            mContainer.setBackgroundColor(viewGroupBackgroundColor);
            mInstance.setBackgroudColor(viewGroupBackgroundColor);
            mInstance.registerRenderListener(this);
            mInstance.setNestedInstanceInterceptor(this);
            mInstance.setTrackComponent(true);
            if (!WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH) {
                mInstance.setPageKeepRawCssStyles();
            }

        }

        // The code passed to onComplete is not read, so rendering is queued whatever the check
        // returns.
        resourceIntercept(new IInterceptListener() {
            @Override
            public void onComplete(int code, String msg) {
                // load bundle
                WXSDKManager.getInstance().setInitListener(new WXSDKManager.IInitListener() {
                    @Override
                    public void onInitSuccess() {
                        renderUI();
                        //销毁该监听器
                        WXSDKManager.getInstance().removeInitListener(this);
                    }
                });
            }
        });
    }

    /**
     * 记录加载的离线包
     **/
    private boolean recordLocalOfflineUrl(String pageUrl) {
        // For a local offline page, a missing page file with no safe-check requirement deletes the
        // package folder. If a valid fallback URL exists, the page reloads from the fallback, for
        // example "H/p/index.html" with relative path "app/a.js" giving "H/p/app/a.js", and the
        // method returns false. Otherwise usage is recorded and it returns true.
        if (GmuOfflinePackManager.getInstance().isLocalOfflinePack(pageUrl)) {
            GmuStreamPathData streamPathData = GmuStreamPathData.generateStreamPathData(pageUrl);
            String streamId = streamPathData.getStreamId();
            File rootDir = new File(streamPathData.getOfflinePath());
            File offlineFile = new File(rootDir, streamPathData.getStreamRelativeFilePath());
            if (!offlineFile.exists() && !GmuOfflinePackManager.getInstance().needOfflineCheckSafe(pageUrl)) { //离线包页面文件不存在时删除离线包文件夹
                LogUtils.d("HSLight", "加载离线包文件[" + offlineFile.getAbsolutePath() + "]失败，"
                        + "删除离线包文件夹" + rootDir.getAbsolutePath());
                GmuUtils.deleteFolder(rootDir.getAbsolutePath());

                // 读取app中离线包fallback url
                String fallbackUrl = GmuOfflinePackManager.getInstance().getOfflineFallbackPath(streamId);
                if(GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(fallbackUrl)) {
                    //跳转到fallback离线包页面
                    String pageFallbackUrl = fallbackUrl.substring(0, fallbackUrl.lastIndexOf("/")+1) + pageUrl.substring(pageUrl.indexOf(streamPathData.getStreamRelativeFilePath()));
                    LogUtils.d("HSLight", "使用fallback地址加载"+pageFallbackUrl);
                    mUri = Uri.parse(pageFallbackUrl);
                    GmuOfflinePackManager.getInstance().updateOfflineUsedUrl(streamId, fallbackUrl);
                    loadWXfromService(pageFallbackUrl);
                    return false;
                }
            } else {
                // The first page of a session records a page-in, and later pages only update the
                // used path.
                if (!TextUtils.isEmpty(hasRecordPageInOfflineId)) {
                    GmuOfflinePackManager.getInstance().updateOfflineUsedUrl(streamId, streamPathData.getOfflinePath());
                } else {
                    GmuOfflinePackManager.getInstance().recordOfflinePageIn(streamId, streamPathData.getOfflinePath());
                }
            }
            // Set even when the folder was deleted and no fallback was found, so onDestroy still
            // records the page-out.
            hasRecordPageInOfflineId = streamId;
        }
        return true;
    }

    private void recordFallbackOfflineUrl(String pageUrl) {
        // Does the same page-in or usage bookkeeping as the local path, but for remote fallback
        // addresses, using the fallback path data.
        if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(pageUrl)) {
            GmuStreamPathData streamPathData = GmuStreamPathData.generateStreamFallbackPathData(pageUrl);
            if (!TextUtils.isEmpty(hasRecordPageInOfflineId)) {
                GmuOfflinePackManager.getInstance().updateOfflineUsedUrl(streamPathData.getStreamId(), streamPathData.getOfflinePath());
            } else {
                GmuOfflinePackManager.getInstance().recordOfflinePageIn(streamPathData.getStreamId(), streamPathData.getOfflinePath());
            }
            hasRecordPageInOfflineId = streamPathData.getStreamId();
        }
    }


    /**
     * 获取本地js文件路径
     **/
    private String assembleFilePath(Uri uri) {
        // expected uri: file:///debug/xxx.js
        String expectedPath = "";
        if (uri != null && uri.getPath() != null) {
            expectedPath = uri.getPath().replaceFirst("/", "");
        }
        return expectedPath;
    }

    /**
     * 初始化页面UI以及数据
     * @param view
     */
    private void initUIAndData(View view) {
        // Background precedence: the page style backgroundColor, else the main config's content
        // backgroundColor (white when unset), else white. An input backgroundColor overrides all
        // of these: empty means white, and an unparsable value is printed and leaves the earlier
        // choice. Integer.MIN_VALUE marks an unset style colour.
        mContainer = (ViewGroup) view.findViewById(R.id.container);
        /**
         * container背景设置
         * 1.首先背景设置为系统/主框架背景色
         * 2.若有JSAPI传了Color，设置为Color
        **/
        if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
            viewGroupBackgroundColor = mGmuConfig.getStyleColor("backgroundColor");
        } else {
            GmuConfig mainConfig = GmuManager.getInstance().getMainGmuConfig();
            if(mainConfig != null){
                viewGroupBackgroundColor = mainConfig.getStyleColor("content", "backgroundColor");
                if (viewGroupBackgroundColor == Integer.MIN_VALUE) {
                    viewGroupBackgroundColor = Color.WHITE;
                }
            }
        }

        if ((null!= mInputParam)&&(mInputParam.has("backgroundColor"))) {
            try {
                if(TextUtils.isEmpty(mInputParam.getString("backgroundColor"))){
                    viewGroupBackgroundColor = Color.WHITE;
                }else {
                    viewGroupBackgroundColor = Color.parseColor(mInputParam.getString("backgroundColor"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The handler belongs to the main thread, since this runs during view creation.
        mWXHandler = new Handler(this);
    }

    /**
     * Always rebuilds: destroys the old instance, records fallback usage, puts a new render
     * container in place of the container's children, and configures the new instance like the
     * local path. It then sets the bundle URL and fetches the script.
     */
    private void loadWXfromService(final String url) {
        if(null != mInstance) {
            mInstance.destroy();
        }
        recordFallbackOfflineUrl(url);
        RenderContainer rootContainer = new RenderContainer(getActivity());
        mContainer.removeAllViews(); //防止重复添加 2次add的话，会在container里出现2个页面
        mContainer.addView(rootContainer);
        mInstance = new WXSDKInstance(getActivity());
        mInstance.setRenderContainer(rootContainer);
        if(!TextUtils.isEmpty(screenOrientationFromJSAPI)) {
            mInstance.setIsForceLandScape(true);
        }
        rootContainer.setBackgroundColor(viewGroupBackgroundColor);
        mContainer.setBackgroundColor(viewGroupBackgroundColor);
        mInstance.setBackgroudColor(viewGroupBackgroundColor);
        mInstance.registerRenderListener(this);
        mInstance.setNestedInstanceInterceptor(this);
        mInstance.setBundleUrl(url);
        mInstance.setTrackComponent(true);
        if (!WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH) {
            mInstance.setPageKeepRawCssStyles();
        }
        renderUIFromRemote(url);
    }

    private View createErrorPage(String gmuErrorCode, String sysErrorCode, String sysErrorMsg) {
        // The local jsnerror.html is used if present, else the wrapper gets a null path. The
        // bridge is exposed to the page as "callnativemethod". The returned WebView may be null,
        // and every caller checks it.
        String jsPath = AppConfig.QII_LOCAL_PATH + "jsnerror.html";
        if(!new File(jsPath).exists()) {
            jsPath = null;
        }
        errorViewWrapper = new ErrorViewWrapper(getActivity(), jsPath);
        errorWebView = errorViewWrapper.getErrorView();
        if (errorWebView != null) {
            //向native注入对象，用来响应错误页面的事件
            errorWebView.addJavascriptInterface(new MywebviewInterface(gmuErrorCode, sysErrorCode, sysErrorMsg), "callnativemethod");
        }

        return errorWebView;
    }

    private void startHotRefresh() {
        URL parsedURL = null;
        try {
            parsedURL = new URL(mUri.toString());
            String host = parsedURL.getHost();
            String wsUrl = "ws://" + host + ":8082";
            mWXHandler.obtainMessage(273, 0, 0, wsUrl).sendToTarget();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面初次启时启动动画
    **/
    private void processPageStartedAnimation() {
        // A string value "true" for disableShowLoading turns off every loading view for this page.
        if(null != mGmuConfig && null != mGmuConfig.getConfig() && mGmuConfig.getConfig().has("disableShowLoading")) {       //配置disableShowLoading时不显示加载动画
           if("true".equals(mGmuConfig.getConfig().optString("disableShowLoading"))) {
               return;
           }
        }
        // AddploadFlag stops a second loading view from being added until
        // processPageFinishedAnimation resets it. Nothing is added while the activity is
        // finishing.
        if((AddploadFlag==false)&&(getActivity() != null && !getActivity().isFinishing())) {
            AddploadFlag = true;
            // The preload_icon is looked up in the sandbox gmu/gmu_icon folder first, then in the
            // matching asset folder. If neither has it, the default spinner is used.
            if(mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("preload_icon")) {


                gifimageView = new ImageView(getActivity());
                String iconPath = GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" + mGmuConfig.getConfig().optString("preload_icon");
                File gifFile = new File(iconPath);
                if(!gifFile.exists()) {
                    String path = GmuUtils.constructAssetName("gmu/gmu_icon");
                    iconPath = "file:///android_asset/" + path +"/"+ mGmuConfig.getConfig().optString("preload_icon");
                    if(!GmuUtils.assetExists(path,mGmuConfig.getConfig().optString("preload_icon"))) {
                        //没有icon资源用默认的圈圈
                        processPageShowDefaultAnimation();
                        return;
                    }
                }
                // GIF icons load with a GIF resource type and data disk caching, and other images
                // load with the default strategy.
                if (iconPath.toLowerCase().endsWith(".gif")) {
                    HsImageStrategy hsImageStrategy = new HsImageStrategy();
                    hsImageStrategy.setResourceType(HsImageResourceType.GIF);
                    hsImageStrategy.setDiskCacheStrategy(DiskCacheStrategy.DATA);
                    ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, iconPath, gifimageView, hsImageStrategy);
                } else {
                    ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, iconPath, gifimageView);
                }

                try {
                    InputStream is;
                    if (iconPath.startsWith("file:///android_asset")) {
                        is = getActivity().getAssets().open(iconPath.replace("file:///android_asset/", ""));
                    } else {
                        is = new FileInputStream(iconPath);
                    }
                    FrameLayout.LayoutParams layoutParams;
                    // A GIF keeps its own size. A bitmap with either side of at least 50dp is
                    // scaled to 50dp wide, keeping its ratio. For example, at density 3 a 300x200
                    // bitmap becomes 150x100.
                    if (iconPath.toLowerCase().contains(".gif")) {
                        Movie movie = Movie.decodeStream(is); //将这个图片的输入流解码
                        layoutParams = new FrameLayout.LayoutParams(movie.width(), movie.height());
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        int wid = bitmap.getWidth();
                        int hight = bitmap.getHeight();
                        int needWidth = GmuUtils.dip2px(getActivity(), 50);
                        if (wid >= needWidth || hight >= needWidth) {
                            wid = needWidth;
                            hight = (int) (hight / (float) bitmap.getWidth() * wid);
                        }
                        layoutParams = new FrameLayout.LayoutParams(wid, hight);
                    }
                    layoutParams.gravity = Gravity.CENTER;
                    gifimageView.setLayoutParams(layoutParams);
                    loadPage = new LinearLayout(getActivity());
                    loadPage.setGravity(Gravity.CENTER);
                    loadPage.setOrientation(LinearLayout.VERTICAL);
                    loadPage.addView(gifimageView);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if ((getContainer() != null) && (loadPage != null)) {
                    getContainer().addViewToFullContent(loadPage);
                }
            } else {
                processPageShowDefaultAnimation();
            }
        }
    }

    /**
     * Shows the bundled loading GIF at 30dp square, for example 60x60 px at density 2.0, centred
     * in the full-content area. Failures are printed.
     */
    private void processPageShowDefaultAnimation() {
        try {

            //用默认icon替代
            loadPage = new LinearLayout(getActivity());
            loadPage.setGravity(Gravity.CENTER);
            loadPage.setOrientation(LinearLayout.VERTICAL);
            gifimageView = new ImageView(getActivity());

            HsImageStrategy hsImageStrategy = new HsImageStrategy();
            hsImageStrategy.setResourceType(HsImageResourceType.GIF);
            hsImageStrategy.setDiskCacheStrategy(DiskCacheStrategy.DATA);
            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, R.drawable.hljsn_loading, gifimageView, hsImageStrategy);

            int picsize = 30;
            FrameLayout.LayoutParams layoutParams;
            layoutParams = new FrameLayout.LayoutParams((int) (picsize * getResources().getDisplayMetrics().density), (int) (picsize * getResources().getDisplayMetrics().density));
            layoutParams.gravity = Gravity.CENTER;
            gifimageView.setLayoutParams(layoutParams);
            loadPage.addView(gifimageView);
            if ((getContainer() != null) && (loadPage != null)) {
                getContainer().addViewToFullContent(loadPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面加载结束时移除加载动画
    **/
    private void processPageFinishedAnimation() {
        // The flag is reset even when there is no view to remove, so the next start can show
        // loading again. loadPage keeps its reference after removal.
        AddploadFlag = false;
        try {
            if ((loadPage!=null) && (getContainer()!=null)) {
                getContainer().removeView(loadPage);
                if (loadPage!=null) {
                    gifimageView = null;
                }
                if (gifimageView != null) {
                    gifimageView = null;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    //页面销毁时记录离线包使用情况
    @Override
    public void onDestroy() {
        // Records the offline page-out, drops the app-state callback, tells the instance, nulls
        // mContainer, unregisters both receivers, and releases the red points and error page.
        // Later async paths that check mContainer for null therefore skip adding views.
        super.onDestroy();
        GmuOfflinePackManager.getInstance().recordOfflinePageOut(hasRecordPageInOfflineId);
        HybridCore.getInstance().removeAppStateCallBacks(mAppStateCallback);
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        mContainer = null;
        unregisterBroadcastReceiver();
        unregistEventBroadCast();
        if(jsnRedPointManager != null){
            jsnRedPointManager.unRegister();
            jsnRedPointManager = null;
        }
        if (errorViewWrapper != null) {
            errorViewWrapper.destroy();
            errorViewWrapper = null;
        }
        errorWebView = null;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so page modules can receive permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mInstance != null) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so page modules can receive activity results.
        super.onActivityResult(requestCode, resultCode, data);
        if(mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 275 reloads the current address remotely and 276 shows a toast. Returning false reports
        // every message as unhandled.
        switch (msg.what) {
            case INIT_SUCCESS:
                break;
            case 275:
                loadWXfromService(mUri.toString());
                break;
            case 276:
                Toast.makeText(getActivity(), "hot refresh connect error!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Marks the DOM as created so later visibility events reach the page. The root view is
        // attached only if it has no parent yet.
        isDomCreated = true;
        if (isPageVisible()) {
            mInstance.onViewAppear();
        }
        if (view.getParent() == null) {
            mContainer.addView(view);
        }
        mContainer.requestLayout();

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // mIsFirstSuccess stops onException from showing an error page from now on. The root's
        // background is made fully transparent so the container colour shows through.
        mIsFirstSuccess = true;
        mInstance.getRootView().getBackground().setAlpha(0);
        processPageFinishedAnimation();

        // The same local broadcast is sent at every load end, success or failure.
        Intent intent = new Intent();
        intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
        LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(intent);

        // Scheme results waiting since the app was opened from a scheme are delivered after the
        // first render.
        schemeCallback();
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        /**
         * 页面加载出现问题时，进行兜底显示
        **/
        processPageFinishedAnimation();

        Intent intent = new Intent();
        intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
        LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(intent);

        if("-2013".equals(errCode)) {
            return;
        }

        //打印错误统计点
        String errorUrl = instance.getBundleUrl();
        LogUtils.e("HSLight", "HLERROR-JSN-20010300,URL=" + errorUrl+",errCode ="+errCode+",msg="+msg);
        // A code with '|' is split: the part before it is the type, the part after is the code.
        // Type "1" shows a dialog and any other type a toast. For example, "1|500" gives a dialog
        // with codeType 1 and errCode 500. Other codes show error page 20010300 only before the
        // first success.
        if(!TextUtils.isEmpty(errCode) && errCode.contains("|")) {
            String [] strs = errCode.split("\\|");
            String errorCode = strs[1];
            String codeType = errCode.substring(0,errCode.indexOf("|"));
            if (TextUtils.equals("1",codeType))
            {
                String str = "codeType:" + codeType + "\n errCode:" + errorCode + "\n ErrorInfo:" + msg;
                degradeAlert(str);
            } else {
                Toast.makeText(getActivity(), "errCode:"+errCode+" "+"Render ERROR:" + msg, Toast.LENGTH_SHORT).show();
            }
        } else {

            if(!mIsFirstSuccess) {
                View view = createErrorPage("20010300", errCode, msg);
                if(mContainer != null && null != view){
                    mContainer.addView(view);
                }
            }
        }
    }

    private void degradeAlert(String msg) {
        // A plain dialog with an OK button and no action.
        new AlertDialog.Builder(getActivity())
                .setTitle("Downgrade success")
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInstance != null) {
            // Forwards the pause to the instance, if one exists.
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInstance != null) {
            // Forwards the stop to the instance, if one exists.
            mInstance.onActivityStop();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // A new watcher is created on each resume. When the keyboard closes, focus moves back
            // to the fragment view.
            SoftKeyboardStateWatcher skbsw = new SoftKeyboardStateWatcher(getActivity().getWindow().getDecorView(), getActivity());
            skbsw.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int i) {

                }

                @Override
                public void onSoftKeyboardClosed() {
                    if (null != getView()) {
                        getView().setFocusableInTouchMode(true);
                        getView().requestFocus();
                    }
                }
            });
        }

        //返回按钮处理:
        //1.禁止返回时,交由页面处理onBackClick事件
        //2.可以返回时,交由Activity处理
        //3.mCanNotBack时,页面超过2层需再按一次退出程序
        if(getActivity() != null) {
            ((PageBaseActivity) getActivity()).setBackButtonClickListener(new PageBaseActivity.IBackButtonClick() {
                @Override
                public void onClick() {
                    // A disabled back key only sends "onBackClick" to the page. Without an
                    // instance the code goes on to the normal handling.
                    if(mDisableBack && mInstance!=null) {
                        mInstance.fireGlobalEventCallback("onBackClick", null);
                        return;
                    }

                    if(!mCanNotBack) {
                        ((PageBaseActivity) getActivity()).onBackButtonClicked(getHeader().getBackBtn());
                    } else{
                        // With mCanNotBack set, nothing happens unless more than two pages are
                        // open. The first press shows a toast and opens a two-second window, and a
                        // second press inside it exits.
                        int pageCount = HybridCore.getInstance().getPageManager().getPageCount();
                        if(pageCount > 2) {
                            if (mBackKeyPressedTimes == 0) {
                                Toast.makeText(getActivity(), "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
                                mBackKeyPressedTimes = 1;
                                // A background thread resets the counter after 2000 ms. For
                                // example, presses at 0 s and 1.5 s exit, while presses at 0 s and
                                // 2.5 s show two toasts.
                                new Thread() {
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);// 停2秒
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } finally {
                                            mBackKeyPressedTimes = 0;
                                        }
                                    }
                                }.start();
                            } else {
                                //退出程序
                                if(null != AbstractPushManager.getInstance() && !AbstractPushManager.getInstance().isStop()){
                                    // A running push service is stopped first, and the handler
                                    // then polls until it reports stopped before the process
                                    // exits.
                                    AbstractPushManager.getInstance().stopPushService();
                                    mCheckPushStatusHandler.sendEmptyMessage(1);
                                }
                                else {
                                    HybridCore.getInstance().clearAllPages();
                                    System.exit(0);
                                }

                            }
                        }

                    }
                }
            });
        }

    }

    /**
     * Created on the thread that builds the fragment. dispatchMessage checks the push service on
     * every message: while it still runs, it re-posts itself after 200 ms; once stopped, it clears
     * all pages and exits.
     */
    Handler mCheckPushStatusHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(null != AbstractPushManager.getInstance() && !AbstractPushManager.getInstance().isStop()){
                sendEmptyMessageDelayed(1, 200);
            }
            else {
                HybridCore.getInstance().clearAllPages();
                System.exit(0);
            }
        }
    };


    @Override
    public void onVisible() {
        // Resumes the instance, and records the page id only when not preloaded (a preloaded page
        // sets needrefresh). It then shows red points, applies the header visibility saved in the
        // config, registers instance events, runs any pending fold redraw and delivers scheme
        // results.
        super.onVisible();
        if (null != mInstance) {
            mInstance.onActivityResume();
        }

        if(!isPreLoad()){
            AppConfig.setConfig("jsnPageId",mPageId);
        }else
        {
            needrefresh = true;
        }

        jsnRedPointManager.setViewAppear(true);
        jsnRedPointManager.showRedPointer();
        //动态改变更新头部UI
        if(mGmuConfig != null && mGmuConfig.getNavigationBar() != null && !isPreLoad() && isPage()) {
            try {
                // When navBarType is set, the header visibility and immersive mode are left alone
                // here.
                if(!mGmuConfig.getNavigationBar().has("navBarType")) {
                    if (mGmuConfig.getNavigationBar().has("show")) {
                        boolean show = mGmuConfig.getNavigationBar().getBoolean("show");
                        if (show) {
                            if (getHeader() != null) {
                                getHeader().setVisibility(View.VISIBLE);
                            }
                            ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
                        } else {
                            if (getHeader() != null) {
                                getHeader().setVisibility(View.GONE);
                            }
                            ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
                        }
                    }
                    if (mGmuConfig.getNavigationBar().has("immersiveMode")) {
                        ((PageBaseActivity) getActivity()).setImmersiveMode(mGmuConfig.getNavigationBar().getBoolean("immersiveMode"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        registerMInstanceEvent();

        if (mInstance != null && !isPreLoad()) {
            // Consumes the flag set by onConfigurationChanged, so a fold change made while the
            // page was hidden is redrawn when it shows.
            if (GmuUtils.isFlodingScreen() && mFlodingScreenFlag) { // 若为折叠屏，需要监听窗口变化触发重绘
                mFlodingScreenFlag = false;
                flodingScreenWidthChange();
            }
        }

        schemeCallback();

    }

    @Override
    public void onBackButtonClicked(View backtView) {
        super.onBackButtonClicked(backtView);
    }



    private void schemeCallback() {
        // Runs only when the "gmu" preferences hold a non-empty "fromscheme". After a one-second
        // delay, a stored url goes to every scheme callback and is then cleared. The scheme extras
        // go to them once per fragment, guarded by schemeFlag. The marker is removed only when a
        // callback list exists.
        if (getActivity() != null && !getActivity().isFinishing()) {
            final SharedPreferences sp = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
            if (!TextUtils.isEmpty(sp.getString("fromscheme", ""))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != SchemeUtils.getmCallBackList()) {
                            String resultUrl = HybridCore.getInstance().readMemoryConfig("url");
                            JSONObject json = AppConfig.getSchemeExtras();

                            if (!TextUtils.isEmpty(resultUrl)) {
                                int size = SchemeUtils.getmCallBackList().size();
                                for (int i = 0; i < size; i++) {
                                    SchemeUtils.getmCallBackList().get(i).onResult(resultUrl, null);
                                }
                                HybridCore.getInstance().writeMemoryConfig("url", "");
                            }

                            // onRenderSuccess and onVisible both call this, and schemeFlag makes
                            // sure only one of them delivers the extras.
                            if (json != null && !schemeFlag) {
                                schemeFlag = true;
                                int size = SchemeUtils.getmCallBackList().size();
                                for (int i = 0; i < size; i++) {
                                    SchemeUtils.getmCallBackList().get(i).onResult(resultUrl, json);
                                }
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            editor.remove("fromscheme");
                            editor.apply();
                        }
                    }
                }, 1000);
            }
        }
    }

    private void registerMInstanceEvent() {
        // Does nothing without an instance. onViewAppear is sent only after the DOM exists, when
        // not preloaded and when "action_stfs" is empty. A PageBaseActivity host also gets the tab
        // bar callback, through the IHybridPage cast.
        if (mInstance != null) {
            String act = AppConfig.getConfig("action_stfs");
            if (isDomCreated && !isPreLoad() && TextUtils.isEmpty(act)) {
                mInstance.onViewAppear();
            }
            if (getActivity() instanceof PageBaseActivity && !isPreLoad()) {
                ((IHybridPage) getActivity()).setTabBarCallback(mTabBarCallback);
            }
            if (observeScreenShot) {
                ScreenShotListenManager.getInstance().registerScreeShotListening(onScreenShotListener);
            }
        }
    }

    /**
     * Stays true after the first successful render, even across later reloads.
     */
    private boolean mIsFirstSuccess;

    /*
        从APP前台到切换到APP后台，或者从该Activity进入到其他Activity会调用onInvisible
    */
    @Override
    public void onInVisible() {
        super.onInVisible();

        if(getActivity() != null) {
            // Any keep-screen-on request is dropped when the page leaves the screen.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The value is read before it is cleared, so this call still uses it. It is cleared only
        // when the host activity implements the tab bar callback.
        String act = AppConfig.getConfig("action_stfs");   //fragment pause事件 清除global变量
        if (!TextUtils.isEmpty(act)) {
            if (getActivity() instanceof FragmentGroup.ITabBarCallback) {
                AppConfig.setConfig("action_stfs", "");
            }
        }


        if (mInstance != null && !isPreLoad()) {
            // onViewDisappear is skipped while "action_stfs" is set, unless the host is a
            // FragmentWrapperActivity.
            if (TextUtils.isEmpty(act) || getActivity() instanceof FragmentWrapperActivity) {
                mInstance.onViewDisappear();
            }

        }

        if(jsnRedPointManager != null){
            jsnRedPointManager.setViewAppear(false);
            jsnRedPointManager.hideRedPointer();
        }

        if (observeScreenShot) {
            ScreenShotListenManager.getInstance().unRegisterScreenShotListening(onScreenShotListener);
        }
    }

    /**
     * 注册登录登出广播及刷新页面的本地广播
     */
    private void registerBroadcastReceiver() {
        // One receiver is registered twice: with the activity for the login actions, and with the
        // local broadcast manager for the reload action. unregisterBroadcastReceiver removes both.
        mReceiver = new RefreshBroadcastReceiver();
        IntentFilter mFile;
        //登录登出需要刷新生命的事件
        mFile = new IntentFilter();
        mFile.addAction("ONLOGINOUT");
        mFile.addAction("ONLOGINSUCCESS");
        getActivity().registerReceiver(mReceiver, mFile);

        //刷新Fragment的事件
        mFile = new IntentFilter();
        mFile.addAction("js_framework_reload");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,mFile);
        return;
    }

    private void unregisterBroadcastReceiver() {
        // Both unregistrations use getActivity, so this expects the fragment to still have its
        // activity.
        if(null != mReceiver){
            getActivity().unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);

        }
        mReceiver = null;
        return;
    }

    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads are skipped when mUri is null, for a GMUActivity page in remote debug mode,
            // for the built-in default address, and for any virtual-host address. Otherwise
            // http(s) reloads remotely and anything else reloads locally with a fresh instance.
            if ("js_framework_reload".equals(intent.getAction()) ||
                    (WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH.equalsIgnoreCase(intent.getAction()))) {
                Log.d("hsjsn","RefreshBroadcastReceiver,action="+intent.getAction()+",pageid="+mPageId);
                if (mUri == null) {
                    //接收到广播时,当前Fragment已销毁，直接返回
                    return;
                }
                //关注RemoteDebug在Fragment页面刷新
                boolean flag = false;
                boolean flag_mPageId = false;
                if (WXEnvironment.sRemoteDebugMode && mPageId.contains("GMUActivity")) {
                    flag_mPageId = true;
                }

                if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())) {
                    flag = true;
                }

                if(mUri.toString().contains(".vhost.light.com"))
                {
                    return;
                }

                if(!flag && !flag_mPageId) {
                    if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
                        loadWXfromService(mUri.toString());
                    } else {
                        loadWXfromLocal(true);
                    }
                }

            } else if ("ONLOGINOUT".equals(intent.getAction())) {
                // Logout only marks the page for refresh, and only when
                // enableReloadPageForUserStatus is true.
                if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableReloadPageForUserStatus")) {
                    boolean enableReloadPageForUserStatus = mGmuConfig.getConfig().optBoolean("enableReloadPageForUserStatus");
                    if (enableReloadPageForUserStatus) {
                        needrefresh = true;
                    }
                }

            } else if ("ONLOGINSUCCESS".equals(intent.getAction())) {
                onLoginSuccess();

            }
        }
    }
    private void onLoginSuccess() {
        // Looks for the page to return to, scanning down from the second-from-top page for the
        // first Fragment, or an Activity other than the current one. For example, with four pages
        // it checks indices 2, 1 and 0. The fragment must have arguments.
        Bundle bundle = getArguments();
        int pageCount =HybridCore.getInstance().getPageManager().getPageCount();
        int index = pageCount - 2;
        Object backPage = null;
        while(index >= 0){
            Object page = HybridCore.getInstance().getPageManager().getPageAt(index);
            if(page instanceof Fragment
                    || (page instanceof Activity && page != HybridCore.getInstance().getPageManager().getCurrentActivity())
                    ) {
                backPage = page;
                break;
            }
            index--;
        }

        String targetGmuName = bundle.getString("targetGmuName");
        // With a target GMU, the target opens only when at most two pages are open, or four in
        // preview mode. This activity then finishes, and the page found above gets
        // "onLoginSuccess".
        if (!TextUtils.isEmpty(targetGmuName)) {
            String targetPageId = bundle.getString("targetPageId");
            Bundle targetArguments = bundle.getBundle("targetArguments");
            String targetExtraParams = bundle.getString("targetExtraParams");
            JSONObject targetExtraParamsJSON = null;
            if (!TextUtils.isEmpty(targetExtraParams)) {
                try {
                    // Unparsable extra parameters are replaced by an empty object, which still
                    // gets isFromLoginWebPage.
                    targetExtraParamsJSON = new JSONObject(targetExtraParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (targetExtraParamsJSON == null) {
                targetExtraParamsJSON = new JSONObject();
            }


            try {
                targetExtraParamsJSON.put("isFromLoginWebPage", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (GmuManager.getInstance().getPreviewStatus()) {          //预览模式下栈底多一层加载页面
                if(HybridCore.getInstance().getPageManager().getPageCount() <=4)
                    GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, targetExtraParamsJSON ,targetArguments );
            } else {
                if(HybridCore.getInstance().getPageManager().getPageCount() <=2)
                    GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, targetExtraParamsJSON ,targetArguments );
            }
            getActivity().finish();

            if(backPage != null){
                if(backPage instanceof Fragment){
                    if(backPage instanceof NavigationFragment) {
                        ((NavigationFragment)backPage).onMessage("onLoginSuccess", null);
                    } else if(((Fragment) backPage).getActivity() instanceof GMUActivity) {
                        ((GMUActivity)((Fragment) backPage).getActivity()).onMessage("onLoginSuccess", null);
                    }
                } else {
                    if(backPage instanceof GMUActivity) {
                        ((GMUActivity)backPage).onMessage("onLoginSuccess", null);
                    }
                }
            }

        } else if (callbackUrl == null && null != backPage) {
            // Without a target, preview mode or a previous page of this fragment type goes back
            // one page, and anything else finishes the activity.
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().getPageManager().back();
            } else if (backPage instanceof CommonJsNativeFragment){
                HybridCore.getInstance().getPageManager().back();
            } else {
                getActivity().finish();
            }
        }

    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance,NestedContainer container) {

    }

    @Override
    public void onRight1ButtonClicked(View view) {
        // Click order, shared by all four buttons: an action string (the custom one, else the view
        // tag) opens a GMU; otherwise a stored JS callback is invoked; otherwise the base class
        // handles the click.
        if (handleButtonAction(mCustomRightButtonAction == null ? (String) view.getTag() : mCustomRightButtonAction)) {
            return;
        }
        if (handleButtonJsCallback(mRight1ButtonCallback)) {
            return;
        }
        super.onRight1ButtonClicked(view);
    }

    @Override
    public void onRight2ButtonClicked(View view) {
        if (handleButtonAction(mCustomRightButtonAction2 == null ? (String) view.getTag() : mCustomRightButtonAction2)) {
            return;
        }
        if (handleButtonJsCallback(mRight2ButtonCallback)) {
            return;
        }
        super.onRight2ButtonClicked(view);
    }

    @Override
    public void onLeft1ButtonClicked(View view) {
        if (handleButtonAction(mCustomLeftButtonAction == null ? (String) view.getTag() : mCustomLeftButtonAction)) {
            return;
        }
        if (handleButtonJsCallback(mLeft1ButtonCallback)) {
            return;
        }
        super.onLeft1ButtonClicked(view);
    }

    @Override
    public void onLeft2ButtonClicked(View view) {
        if (handleButtonAction(mCustomLeftButtonAction2 == null ? (String) view.getTag() : mCustomLeftButtonAction2)) {
            return;
        }
        if (handleButtonJsCallback(mLeft2ButtonCallback)) {
            return;
        }
        super.onLeft2ButtonClicked(view);
    }

    private boolean handleButtonAction(String action) {
        if(!TextUtils.isEmpty(action)) {
            if(action.startsWith("http://") ||  action.startsWith("https://")) {
                if(action.contains(".js")){
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://jsnative?startPage="+action, null, null);
                } else {
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://web?startPage="+action, null, null);
                }
                return true;
            } else if(action.startsWith("gmu://")){
                GmuManager.getInstance().openGmu(getActivity(), action, null, null);
                return true;
            }
        }
        return false;
    }

    private boolean handleButtonJsCallback(JSCallback callback) {
        // Sends {"data":{"result":"success","status":"click"}} with invokeAndKeepAlive, so the
        // callback stays usable for later clicks. A non-null callback always counts as handled,
        // even if building the JSON failed.
        if (callback != null) {
            JSONObject returnObj = new JSONObject();
            JSONObject orgObj = new JSONObject();
            try {
                returnObj.put("result", "success");
                returnObj.put("status", "click");
                orgObj.put("data", returnObj);
                callback.invokeAndKeepAlive(JSON.parseObject(orgObj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 设置左侧第一个按钮，参数为空时隐藏该按钮
     */
    public void setLeftButtonCallback(com.alibaba.fastjson.JSONObject params, JSCallback callback) {
        // A null params hides left button 1 and clears its callback. An icon wins over a title.
        // http(s) icons load in the background, and other icons load "<icon>.png" from
        // gmu/gmu_icon in assets (when there is no GMU file path) or from the GMU file path. The
        // item is saved as navigationbar left_item, and neither icon nor title clears it.
        if (getHeader() == null) {
            return;
        }
        if (params != null == false) {
            getHeader().getLeftBtn1().setVisibility(View.INVISIBLE);
            getHeader().getLeftBtn1().setText(null);
            mLeft1ButtonCallback = null;
            getHeader().getLeftBtn1().setBackgroundDrawable(null);
        } else {
            try {
                //向GMUConfig里设置修改
                JSONObject jsonParams = new JSONObject(params.toJSONString());
                String icon = jsonParams.optString("icon");
                String text = jsonParams.optString("title");
                if (!TextUtils.isEmpty(icon)) {
                    mLeft1ButtonCallback = callback;
                    getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                    //设置icon
                    try {
                        //打开网络图片
                        if (icon.startsWith("http://") || icon.startsWith("https://")) {
                            // The image arrives later, but the config is written straight away.
                            requestImageFromService(icon,true);
                        } else {
                            //打开本地图片
                            InputStream inputStream;
                            if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
                                String assetName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                inputStream = getActivity().getApplicationContext().getAssets().open(String.format(assetName + "/%s.png", icon));
                            } else {
                                File file = new File(GmuManager.getInstance().getGmuFilePath() + "/" + String.format("gmu/gmu_icon" + "/%s.png", icon));
                                inputStream = new FileInputStream(file);
                            }
                            // load image as Drawable
                            Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
                            getHeader().getLeftBtn1().setBackgroundDrawable(drawable);
                        }
                        // An unreadable local icon throws IOException before this line, so the
                        // config is not updated in that case.
                        mGmuConfig.setStringValue("navigationbar", "left_item", jsonParams);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(!TextUtils.isEmpty(text)) {
                    mLeft1ButtonCallback = callback;
                    getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                    getHeader().getLeftBtn1().setText(text);
                    mGmuConfig.setStringValue("navigationbar", "left_item", jsonParams);
                } else {
                    getHeader().getLeftBtn1().setVisibility(View.INVISIBLE);
                    getHeader().getLeftBtn1().setText(null);
                    mLeft1ButtonCallback = null;
                    getHeader().getLeftBtn1().setBackgroundDrawable(null);
                    mGmuConfig.setStringValue("navigationbar", "left_item", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        getHeader().getLeftBtn1().requestLayout();
    }

    public void setRight2ButtonCallback(com.alibaba.fastjson.JSONObject params, JSCallback callback) {
        // Does the same as setLeftButtonCallback for right button 2. It saves the item under
        // right_item2 and loads remote icons with isLeft false.
        if (getHeader() == null) {
            return;
        }
        if (params != null == false) {
            getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
            getHeader().getRightBtn2().setText(null);
            mRight2ButtonCallback = null;
            getHeader().getRightBtn2().setBackgroundDrawable(null);
        } else {
            try {
                //向GMUConfig里设置修改
                JSONObject jsonParams = new JSONObject(params.toJSONString());
                String icon = jsonParams.optString("icon");
                String text = jsonParams.optString("title");
                if (!TextUtils.isEmpty(icon)) {
                    mRight2ButtonCallback = callback;
                    getHeader().getRightBtn2().setVisibility(View.VISIBLE);
                    //右侧第2个为图片的情况
                    try {
                        //打开网络图片
                        if (icon.startsWith("http://") || icon.startsWith("https://")) {
                            requestImageFromService(icon,false);
                        } else {
                            //打开本地图片
                            InputStream inputStream;
                            if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
                                String assetName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                inputStream = getActivity().getApplicationContext().getAssets().open(String.format(assetName + "/%s.png", icon));
                            } else {
                                File file = new File(GmuManager.getInstance().getGmuFilePath() + "/" + String.format("gmu/gmu_icon" + "/%s.png", icon));
                                inputStream = new FileInputStream(file);
                            }
                            // load image as Drawable
                            Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
                            getHeader().getRightBtn2().setBackgroundDrawable(drawable);
                        }
                        mGmuConfig.setStringValue("navigationbar", "right_item2", jsonParams);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if(!TextUtils.isEmpty(text)) {
                    mRight2ButtonCallback = callback;
                    getHeader().getRightBtn2().setVisibility(View.VISIBLE);
                    getHeader().getRightBtn2().setText(text);
                    mGmuConfig.setStringValue("navigationbar", "right_item2", jsonParams);
                } else {
                    getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
                    getHeader().getRightBtn2().setText(null);
                    mRight2ButtonCallback = null;
                    getHeader().getRightBtn2().setBackgroundDrawable(null);
                    mGmuConfig.setStringValue("navigationbar", "right_item2", null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getHeader().getRightBtn2().requestLayout();
    }

    public void addLeftButton(JSONObject item, String markTag, String title, Bitmap icon, String jsapiCallback, JSCallback callback) {
        // Does nothing when both title and icon are null.
        if (title == null && icon == null) {
            return;
        }
        if (getHeader() == null) {
            return;
        }
        // Only a GONE left button 1 counts as free. An INVISIBLE one, as left by
        // setLeftButtonCallback, sends the new button to slot 2, replacing whatever is there.
        if (getHeader().getLeftBtn1().getVisibility() == View.GONE) {
            mLeft1ButtonCallback = callback;
            getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
            mCustomLeftButtonAction = jsapiCallback;
            if (icon != null) {
                BitmapDrawable drawable = new BitmapDrawable(icon);
                getHeader().getLeftBtn1().setBackgroundDrawable(drawable);
                getHeader().getLeftBtn1().setText(null);
            } else if (title != null) {
                getHeader().getLeftBtn1().setText(title);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            }

            // With a markTag, a red point is shown in slot 2 and tagged. Without one, the red
            // point is removed and the action string is stored as the view tag, which the click
            // handler reads.
            if(!TextUtils.isEmpty(markTag)){
                jsnRedPointManager.showRedPointer(item,2);
                jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),2,markTag);
            }else{
                jsnRedPointManager.deleteRedPointer(2);
                getHeader().getLeftBtn1().setTag(jsapiCallback);
            }

            getHeader().getLeftBtn1().requestLayout();
        } else {
            mLeft2ButtonCallback = callback;
            getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
            mCustomLeftButtonAction2 = jsapiCallback;
            if (icon != null) {
                BitmapDrawable drawable = new BitmapDrawable(icon);
                getHeader().getLeftBtn2().setBackgroundDrawable(drawable);
                getHeader().getLeftBtn2().setText(null);
            } else if(title != null){
                getHeader().getLeftBtn2().setText(title);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                jsnRedPointManager.showRedPointer(item,3);
                jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"), 3,markTag);
            }else{
                jsnRedPointManager.deleteRedPointer(3);
                getHeader().getLeftBtn2().setTag(jsapiCallback);
            }
            getHeader().getLeftBtn2().requestLayout();
        }
    }

    public void removeLeftButton() {
        if (getHeader() == null) {
            return;
        }
        // The second left button is removed first. Left button 1 is removed only if it carries a
        // tag, a callback or a red-point tag, so a plain button 1 stays.
        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setText(null);
            getHeader().getLeftBtn2().setBackgroundDrawable(null);
            mLeft2ButtonCallback = null;
            getHeader().getLeftBtn2().requestLayout();
            jsnRedPointManager.deleteRedPointer(3);
        } else {

            String tagStr = (String) getHeader().getLeftBtn1().getTag();
            String redPagerStr = null;
            if(mRedPointView[2] != null){
                redPagerStr  = (String)mRedPointView[2].getTag(ResUtil.getID(getActivity(), "markTag"));
            }

            if (tagStr != null || mLeft1ButtonCallback != null || redPagerStr != null) {
                getHeader().getLeftBtn1().setVisibility(View.GONE);
                getHeader().getLeftBtn1().setText(null);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
                mLeft1ButtonCallback = null;
                getHeader().getLeftBtn1().requestLayout();
                jsnRedPointManager.deleteRedPointer(2);
            }
        }
    }

    public void addRightButton( JSONObject item, String markTag, String title, Bitmap icon, String jsapiCallback, JSCallback callback) {
        // Uses the same slot rule as addLeftButton: right button 1 if it is GONE, else right
        // button 2, with red-point slots 0 and 1. There is no check for a null title and icon
        // here.
        if (getHeader() == null) {
            return;
        }
        if (getHeader().getRightBtn1().getVisibility() == View.GONE) {
            mRight1ButtonCallback = callback;
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            mCustomRightButtonAction = jsapiCallback;
            if (icon != null) {
                BitmapDrawable drawable = new BitmapDrawable(icon);
                getHeader().getRightBtn1().setBackgroundDrawable(drawable);
                getHeader().getRightBtn1().setText(null);
            } else if(title != null){
                getHeader().getRightBtn1().setText(title);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                jsnRedPointManager.showRedPointer(item,0);
                jsnRedPointManager.setRedPointTag( ResUtil.getID(getActivity(),"markTag"),0,markTag);
            }else{
                jsnRedPointManager.deleteRedPointer(0);
                getHeader().getRightBtn1().setTag(jsapiCallback);
            }
            getHeader().getRightBtn1().requestLayout();
        } else {
            mRight2ButtonCallback = callback;
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);
            mCustomRightButtonAction2 = jsapiCallback;
            if (icon != null) {
                BitmapDrawable drawable = new BitmapDrawable(icon);
                getHeader().getRightBtn2().setBackgroundDrawable(drawable);
                getHeader().getRightBtn2().setText(null);
            } else if(title != null){
                getHeader().getRightBtn2().setText(title);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                jsnRedPointManager.showRedPointer(item,1);
                jsnRedPointManager.setRedPointTag( ResUtil.getID(getActivity(),"markTag"),1,markTag);
            }else{
                jsnRedPointManager.deleteRedPointer(1);
                getHeader().getRightBtn2().setTag(jsapiCallback);
            }
            getHeader().getRightBtn2().requestLayout();
        }
    }

    public void removeRightButton() {
        if (getHeader() == null) {
            return;
        }
        // Removes right button 2 if visible, else right button 1 if visible. The callback and red
        // point for that slot are cleared as well.
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn2().setText(null);
            getHeader().getRightBtn2().setBackgroundDrawable(null);
            mRight2ButtonCallback = null;
            getHeader().getRightBtn2().requestLayout();
            jsnRedPointManager.deleteRedPointer(1);
        } else {
            if (getHeader().getRightBtn1().getVisibility() == View.VISIBLE) {
                getHeader().getRightBtn1().setVisibility(View.GONE);
                getHeader().getRightBtn1().setText(null);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
                mRight1ButtonCallback = null;
                getHeader().getRightBtn1().requestLayout();
                jsnRedPointManager.deleteRedPointer(0);
            }
        }
    }

    // -----------------------------------------------------------------
    // 处理二维码扫描结果，扫到URL后根据URL中特殊字段分类处理
    // 1.dynamic/replace   动态替换文件功能
    // 2.debug             注册到可调试的页面
    // 3.http              扫描到http的url地址后，以jsnative页面打开
    private void handleScanUrl(String result) {
        // A path containing "dynamic/replace" starts an activity with the dynamic action and
        // category. A "_wx_devtool" query sets the remote debug proxy, reloads the engine and
        // reloads this page. An http(s) result without "_wx_debug" opens a jsnative GMU.
        if (result == null) return;
        //处理二维码跳转
        if (!TextUtils.isEmpty(result)) {
            Uri uri = Uri.parse(result);
            if (uri.getPath() != null && uri.getPath().contains("dynamic/replace")) {
                // dynamic replace file
                Intent intent = new Intent("weex.intent.action.dynamic", uri);
                intent.addCategory("weex.intent.category.dynamic");
                startActivity(intent);
            } else if (uri.isHierarchical() && uri.getQueryParameterNames().contains("_wx_devtool")) {
                //debug wx page
                WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
                WXEnvironment.sDebugServerConnectable = true;
                WXSDKEngine.reload(WXEnvironment.getApplication(), false);
                Toast.makeText(getActivity(), "devtool", Toast.LENGTH_SHORT).show();
                // reload
                if (mUri != null) {
                    if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
                        loadWXfromService(mUri.toString());
                    } else {
                        loadWXfromLocal(true);
                    }
                }
            } else if (!result.contains("_wx_debug") && (TextUtils.equals("http", uri.getScheme()) || TextUtils.equals("https", uri.getScheme()))) {
                // _wx_tpl is read from the current page's mUri, not from the scanned address, and
                // the scanned address is used only when it is missing.
                String url = mUri.getQueryParameter("_wx_tpl");
                if (TextUtils.isEmpty(url)) {
                    url = uri.toString();
                }
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                GmuManager.getInstance().openGmu(getActivity(), "gmu://jsnative?startPage=" + url);
            }
        }
    }

    /**
     * 打开扫一扫
     */
    public void scan() {

        /**
         * 通过反射获取扫一扫JSAPI插件
        **/
        String jsapi = "com.wellebex.scanninggmu.JSAPI.LightJSAPI";
        // The scanner plugin is created through ClassManager by class name. Its callback is set,
        // and then scan is called with an empty JSONObject.
        Object jsapiObj = ClassManager.newInstance(ClassManager.getClass(jsapi));

        /**
         * 设置插件回调，扫描结果在回调中处理
        **/
        ClassManager.invoke(jsapiObj, "setPluginCallback", new Object[]{new IPluginCallback() {
        // Only the single-argument JSONObject success overload does anything. Every other overload
        // is empty.
        @Override
        public void sendSuccessInfoJavascript(JSONArray jsonArray, boolean keepCallback) {
        }

        @Override
        public void sendSuccessInfoJavascript(JSONObject jsonObject, boolean keepCallback) {
        }

        @Override
        public void sendFailInfoJavascript(String errorCode, String errorMessage, boolean errorDes) {
        }

        @Override
        public void sendSuccessInfoJavascript(JSONObject json) {
            // A result string under "result" is passed to handleScanUrl, and a response without it
            // is ignored.
            if (json != null) {
                if (json.has("result")) {
                    try {
                        String result = json.getString("result");
                        handleScanUrl(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public String getBundleUrl() {
            // The plugin gets no bundle URL.
            return null;
        }

        @Override
        public void sendFailInfoJavascript(JSONObject jsonObj, String errorCode, String errorMessage) {
        }

        @Override
        public void sendFailInfoJavascript(JSONObject jsonObj, String errorCode, String errorMessage, boolean errorDes) {
        }

        @Override
        public void sendFailInfoJavascript(String error, String errorCode, String errcodeMsg, String dialogMsg, boolean errorDes) {

        }

        @Override
        public void sendSuccessInfoJavascript(JSONArray jsonArray) {
        }


        @Override
        public void sendFailInfoJavascript(String error, String errorCode, String errcodeMsg, String dialogMsg) {

        }

        @Override
        public void sendFailInfoJavascript(String errorCode, String errorMessage) {
        }

    }}, new Class[]{IPluginCallback.class});
        //打开扫描仪页面,这里不传递参数
        ClassManager.invoke(jsapiObj, "scan", new Object[]{new JSONObject()}, new Class[]{JSONObject.class});
    }


    /**
     * 立即发送请求获取图片（禁止在主线程请求）
     */
    public void requestImageFromService(final String imgUrl,final boolean isLeft) {
        // The download runs on a new thread, and the drawable is set on the UI thread. Any failure
        // is printed, including a fragment that has lost its activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageTool.getImageFromUrl(imgUrl);
                    final Drawable img =new BitmapDrawable(bitmap);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isLeft){
                                getHeader().getLeftBtn1().setBackgroundDrawable(img);
                            } else {
                                getHeader().getRightBtn2().setBackgroundDrawable(img);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Registered in afterLoading and removed in onDestroy.
     */
    private void setAPPStateListener(){
        //监听APP前后台切换
        HybridCore.getInstance().registerAppStateCallbacks(mAppStateCallback);
    }

    /**
     * Forwards app foreground and background changes to the page as "AppWillEnterForeground" and
     * "AppDidEnterBackground". It uses mInstance directly, so an instance must exist when the app
     * changes state.
     */
    private HybridCore.IAppStateCallback mAppStateCallback = new HybridCore.IAppStateCallback() {
        @Override
        public void onActivated() {
            mInstance.fireGlobalEventCallback("AppWillEnterForeground", null);
        }

        @Override
        public void onDeactivated() {
            mInstance.fireGlobalEventCallback("AppDidEnterBackground", null);
        }
    };

    /**
     * Holds 0 or 1. The timer thread in the back handler sets it back to 0.
     */
    private int mBackKeyPressedTimes = 0;



    public void refreshCurrenPage() {
        // Does nothing without an address or for the built-in default address. http(s) reloads
        // remotely, and anything else reloads locally with a fresh instance.
        if(mUri != null){
            if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())) {
                return;
            }
            if(TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
                loadWXfromService(mUri.toString());
            } else {
                loadWXfromLocal(true);
            }
        }
    }

    @Override
    public void refreshPage() {
        refreshCurrenPage();
    }


    /**
     * 解析startPage中的返回控制参数
     */
    private void parseParam(String url) {
        // Scans the text after the first '?' (the whole url if there is none) for word=word pairs.
        // Each match overwrites mDisableBack, so the last pair decides: true only when its key is
        // disableBack or disableSwipeGestureBack and its value is "true" in any case. For example,
        // "?disableBack=true&x=1" ends false.
        int index  = -1;
        int indexLength = -1;
        index = url.indexOf("?");
        indexLength = url.length();
        if (indexLength > index +1){
            String tmpUrl = url.substring(index +1);
            Pattern pattern = Pattern.compile("\\w+=\\w+");
            Matcher matcher = pattern.matcher(tmpUrl);
            if (matcher != null) {
                while (matcher.find()) {
                    String text = matcher.group(0);
                    if (!TextUtils.isEmpty(text)) {
                        String[] textlist = text.split("=");
                        mDisableBack = textlist != null && textlist.length > 1 && !TextUtils.isEmpty(textlist[1]) && "true".equalsIgnoreCase(textlist[1])
                                && ("disableBack".equals(textlist[0]) || "disableSwipeGestureBack".equals(textlist[0]));
                    }
                }
            }
        }
    }

    /**
     * Registered in onCreateContentView as the engine's navigation bar setter, and every method
     * returns false.
     */
    private static class NavigatorAdapter implements IActivityNavBarSetter {
        @Override
        public boolean push(String s) {
            return false;
        }

        @Override
        public boolean pop(String s) {
            return false;
        }

        @Override
        public boolean clearNavBarMoreItem(String s) {
            return false;
        }

        @Override
        public boolean clearNavBarLeftItem(String s) {
            return false;
        }

        @Override
        public boolean clearNavBarRightItem(String s) {
            return false;
        }

        @Override
        public boolean setNavBarTitle(String s) {
            return false;
        }

        @Override
        public boolean setNavBarLeftItem(String s) {
            return false;
        }

        @Override
        public boolean setNavBarRightItem(String s) {
            return false;
        }

        @Override
        public boolean setNavBarMoreItem(String s) {
            return false;
        }
    }

    // --------------search title-------------------
    //初始化自定义搜索头部
    public void initCustomSearchHeader(JSONObject params, ISearchHeaderCallBack iSearchHeaderCallBack) {

        // A new search view is built against the current header on each call.
        CustomSearchView customSearchView = new CustomSearchView();
        customSearchView.init(getActivity(), getHeader(), params, iSearchHeaderCallBack);
    }

    private void dealCustomTitleView(JSONObject params) {
        // A non-null params installs the search header with no callback, and a null params
        // restores the default title view. Both need a header.
        if (params!=null) {
            if(getHeader() != null){
                initCustomSearchHeader(params, null);
            }
        }else {
            if(getHeader() != null) {
                getHeader().recoverDefaultTitleView();
            }
        }
        return;
    }


    //注册eventBroadCast
    private void registEventBroadCast(){
        // Both event-channel actions arrive as local broadcasts on the HybridCore context.
        IntentFilter eventChannelFilter = new IntentFilter();
        eventChannelFilter.addAction("EVENTCHANNEL_EMIT");
        eventChannelFilter.addAction("EVENTCHANNEL_OFF");
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).registerReceiver(eventChannelReceiver,eventChannelFilter);
    }

    //解除eventBroadCast
    private void unregistEventBroadCast(){
        if (null != eventChannelReceiver) {
            // Nulling the receiver makes a second call a no-op.
            LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).unregisterReceiver(eventChannelReceiver);
            eventChannelReceiver = null;
        }
    }

    public BroadcastReceiver eventChannelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The event name and a JSON "result" string come from the intent extras and are passed
            // on with the action.
            String eventName = intent.getStringExtra("eventName");
            String eventBeans = intent.getStringExtra("result");
            dispatchEvents(intent.getAction(), eventName, eventBeans);
        }
    };

    /**
     * "result" must parse to an object holding "eventBeans", which EventChannelManager turns into
     * a list. Only beans whose scope equals this page's bundle URL are used, and mInstance must
     * exist for that comparison.
     */
    private void dispatchEvents(String action, String eventName, String eventBeans) {

        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONObject res = JSON.parseObject(eventBeans);
        String Json = res.getString("eventBeans");
        ArrayList<EventBean> list = EventChannelManager.getInstance().getListData(Json);
        ArrayList deleBean = new ArrayList();
        if ("EVENTCHANNEL_EMIT".equals(action)) {
            //1.发送emit事件，分发给对应的事件监听response事件,循环遍历EventBeans 分发
            com.alibaba.fastjson.JSONArray jsonArray= new com.alibaba.fastjson.JSONArray();
            // args is forwarded as a string, or null when absent.
            String args = res.get("args") == null? null : res.getString("args");
            for (EventBean bean:list) {
                if (bean.getScope().equals(mInstance.getBundleUrl())) {
                    com.alibaba.fastjson.JSONObject jsonItem = new com.alibaba.fastjson.JSONObject();
                    jsonItem.put("callbackId", bean.getCallBackId());
                    jsonItem.put("args", args);
                    jsonArray.add(jsonItem);
                }
            }
            // An emit with no beans in this scope sends nothing. Otherwise the page gets
            // "onEventchannelEmit" with eventName and one callbackId and args pair per bean.
            if (jsonArray.size() >0) {
                jsonObject.put("emits", jsonArray);
                jsonObject.put("eventName", eventName);
                Map mapObj = com.alibaba.fastjson.JSONObject.toJavaObject(jsonObject, Map.class);
                if (null != mInstance) {
                    mInstance.fireGlobalEventCallback("onEventchannelEmit", mapObj);
                }
            }

        }else if ("EVENTCHANNEL_OFF".equals(action)) {
            //2.发送off事件,循环遍历EventBeans  删除事件，并分发通知
            String callbackTag = res.getString("callbackId");
            for (EventBean bean : list) {
                if (bean.getScope().equals(mInstance.getBundleUrl())) {
                    if (TextUtils.isEmpty(callbackTag)) {
                        deleBean.add(bean);
                        continue;
                    } else {
                        if (callbackTag.equals(bean.getCallBackId())) {
                            deleBean.add(bean);
                            continue;
                        }
                    }
                }
            }
            if(deleBean.size()>0){
                list.removeAll(deleBean);
                EventChannelManager.getInstance().updateGlobalEventMap(eventName,list);
                jsonObject.put("offId",callbackTag);
                jsonObject.put("eventName",eventName);
                Map mapObj = com.alibaba.fastjson.JSONObject.toJavaObject(jsonObject, Map.class);
                if (null != mInstance) {
                    mInstance.fireGlobalEventCallback("onEventchannelOff", mapObj);
                }
            }

        }
    }


    private void resourceIntercept(IInterceptListener callBack) {
        // Non-file URLs, and file URLs that need no safe check, complete at once with code 0. A
        // file URL whose extension is html or js waits for the async safe load and passes on its
        // result. Any other file type is loaded without a listener and completes at once.
        String url = mUri.toString();
        LogUtils.d("HSLight", "JSN加载页面pageUrl==" + url);
        if(callBack == null) {
            return;
        }
        if(!url.startsWith("file://")) {
            callBack.onComplete(0, "");
        } else if(!GmuOfflinePackManager.getInstance().needOfflineCheckSafe(url)) {
            callBack.onComplete(0, "");
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);

            boolean needCheckSafe = "html".equalsIgnoreCase(extension) || "js".equalsIgnoreCase(extension);
            if(!needCheckSafe) {
                SafeResourceLoader.getInstance().loadSafeDataForURL(url, null);
                callBack.onComplete(0,"");
            } else {
                SafeResourceLoader.getInstance().loadSafeDataForCoreURLASync(url, new IInterceptListener() {
                    @Override
                    public void onComplete(int code, String msg) {
                        callBack.onComplete(code, msg);
                    }
                });
            }
        }
    }

    private void renderUI() {
        // Posted to the container so it runs on the main thread after the current frame work.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                String localJSPath = mUri.toString();
                int sepMark = localJSPath.indexOf("?");
                if (sepMark > 0) {
                    localJSPath = localJSPath.substring(0, sepMark);
                }
                sepMark = localJSPath.indexOf("#");
                if (sepMark > 0) {
                    localJSPath = localJSPath.substring(0, sepMark);
                }

                String filePath = "";
                if(localJSPath.contains("file://")) {
                    //js文件在内部存储的路径
                    filePath = assembleFilePath(mUri);
                } else {
                    try {
                        File localFile = new File(localJSPath);
                        if (localFile.exists()) {
                            filePath = localJSPath;
                        } else if (new File(GmuUtils.getSandBoxPathNoSlash() + "/www/" + localJSPath).exists() && GmuManager.getInstance().getPreviewStatus()) {
                            filePath = GmuUtils.getSandBoxPathNoSlash() + "/www/" + localJSPath;
                        } else {
                            filePath = GmuUtils.getSandBoxPathNoSlash() + "/data/" + localJSPath;
                            File dataFile = new File(filePath);
                            if (!dataFile.exists()) {
                                if (localJSPath.startsWith("stream/")) {
                                    filePath = localJSPath;
                                } else {
                                    filePath = "www/" + localJSPath;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The config keeps the full address, while the instance gets the resolved file
                // path.
                mConfigMap.put("bundleUrl", mUri.toString());
                mInstance.setBundleUrl(filePath);

                Intent intent = new Intent();
                intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
                LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(intent);

                String js = null;
                // Pages with an encryption config are decrypted by URL, and other pages are read
                // as a file or asset.
                if(!TextUtils.isEmpty(GmuOfflinePackManager.getInstance().getEncryptConfigByUrl(mUri.toString()))) {
                    js = GmuOfflinePackManager.getInstance().getDecryptContentByUrl(mUri.toString());     //加密的页面在此处解密js
                } else {
                    js = WXFileUtils.loadFileOrAsset(filePath, getActivity());
                }
                // Empty content shows error page 20010301 rather than rendering.
                if (TextUtils.isEmpty(js)) {
                    processPageFinishedAnimation();
                    LogUtils.e("HSLight", "HLERROR-JSN-20010301,解析出来的js内容为空,URL=" + filePath);
                    View errorView = createErrorPage("20010301", "", "");
                    if (null != mContainer && null != errorView) {
                        mContainer.addView(errorView);
                    }
                } else {
                    mInstance.render("CommonJsNativeFragment", js, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
                    // A foldable with force refresh on is re-laid out right after the render call.
                    if(WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH && GmuUtils.isFlodingScreen()) {
                        mInstance.setPageKeepRawCssStyles();
                        mInstance.resetDeviceDisplayOfPage();
                        mInstance.reloadPageLayout();
                    }
                }
            }
        });
    }


    private void renderUIFromRemote(final String url) {
        LogUtils.d("HSLight", "JSN加载远程页面:"+url);
        // Encrypted pages are decrypted by the offline manager, and plain pages are fetched over
        // HTTP. Either way the content is rendered, or for a fallback URL the highest local
        // version is tried before an error page.
        GmuOfflinePackManager.getInstance().getDecryptContent(url, new OnDecryptContentListener() {
            @Override
            public void onNotEncrypt() {
                WXHttpTask task = new WXHttpTask();
                task.url = url;
                task.requestListener = new WXRequestListener() {
                    @Override
                    public void onSuccess(WXHttpTask task) {
                        mConfigMap.put("bundleUrl", url);

                        try {
                            String content = new String(task.response.data, "utf-8");
                            // A fallback URL must answer with a JavaScript content type, and any
                            // other answer is treated like a failure with code 1000.
                            if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(task.url) && !validJSNString(task.response.responseContentType)) {
                                LogUtils.d("HSLight", "拦截到fallback报错------>" + task.url + ",errorCode=" + 1000 + "errMsg =" + "内部错误");
                                loadLocalMaxVersionFileOrShowErrorPage("20010300",String.valueOf(1000),"内部错误");
                            } else {
                                renderRemoteSuccess(content);
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(WXHttpTask task) {
                        processPageFinishedAnimation();
                        Intent intent = new Intent();
                        intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
                        LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(intent);
                        String errMsg = "";
                        String errorCode = "";
                        // With a response, its HTTP code is reported and the message stays empty.
                        // Without one, code "1000" and a fixed internal-error message are used.
                        if (task != null) {
                            if (task.response != null) {
                                errorCode = String.valueOf(task.response.code);
                            } else {
                                errorCode = "1000";
                                errMsg = "内部错误";
                            }
                        }
                        LogUtils.e("HSLight", "HLERROR-JSN-20010300,URL=" + task.url+",errCode ="+errorCode+",msg="+errMsg);
                        if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(task.url)) {
                            LogUtils.d("HSLight", "拦截到fallback报错------>" + task.url + ",errorCode=" + errorCode + "errMsg =" + errMsg);
                            loadLocalMaxVersionFileOrShowErrorPage("20010300",errorCode,errMsg);
                        } else {
                            View view = createErrorPage("20010300", errorCode, errMsg);
                            if (mContainer != null && view != null) {
                                mContainer.addView(view);
                            }
                        }
                    }
                };
                WXHttpManager.getInstance().sendRequest(task);
            }

            @Override
            public void onDecryptContent(String content) {
                mConfigMap.put("bundleUrl", url);
                // Empty decrypted content takes the same fallback or error path, with code 1000.
                if (TextUtils.isEmpty(content)) {
                    LogUtils.e("HSLight", "HLERROR-JSN-20010300,URL=" + url+",errCode =1000,msg=内部错误");
                    if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(url)) {
                        LogUtils.d("HSLight", "拦截到fallback报错------>" + url + ",errorCode=" + 1000 + "errMsg =" + "内部错误");
                        loadLocalMaxVersionFileOrShowErrorPage("20010300",String.valueOf(1000),"内部错误");
                    } else {
                        View view = createErrorPage("20010300", "1000", "内部错误");
                        if (mContainer != null && view != null) {
                            mContainer.addView(view);
                        }
                    }
                } else {
                    renderRemoteSuccess(content);
                }
            }
        });
    }

    private void renderRemoteSuccess(String js) {
        // Hides loading, sends the completion broadcast and renders. On any foldable it always
        // re-lays out, while renderUI does this only with force refresh on.
        processPageFinishedAnimation();

        Intent intent = new Intent();
        intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
        LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(intent);

        mInstance.render("CommonJsNativeFragment", js, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
        if(GmuUtils.isFlodingScreen()) {
            mInstance.setPageKeepRawCssStyles();
            mInstance.resetDeviceDisplayOfPage();
            mInstance.reloadPageLayout();
        }
    }

    private void loadLocalMaxVersionFileOrShowErrorPage(String gmuErrorCode, String sysErrorCode, String sysErrorMsg) {
        GmuStreamPathData streamPathData = GmuStreamPathData.generateStreamFallbackPathData(mUri.toString());
        String streamId = streamPathData.getStreamId();
        String fileUrl = GmuManager.getInstance().getOfflineUpdateManager().getLocalMaxVersionFilePath(streamId);
        if (!TextUtils.isEmpty(fileUrl)) {
            fileUrl = GmuUtils.appendUrl("file://" + fileUrl, streamPathData.getStreamRelativeFilePath());
            LogUtils.d("HSLight", "找到本地最大版本文件" + fileUrl);
            mUri = Uri.parse(fileUrl);
            loadWXfromLocal(true);
        } else {
            LogUtils.d("HSLight", "未找到本地最大版本，显示错误页");
            View view = createErrorPage(gmuErrorCode, sysErrorCode, sysErrorMsg);
            if (mContainer != null && view != null) {
                mContainer.addView(view);
            }
        }
    }

    private boolean validJSNString(String responseContentType) {
        // Valid only when the header contains "application/javascript". For example,
        // "application/javascript; charset=utf-8" passes, while "text/javascript" or an empty
        // header fails.
        if( TextUtils.isEmpty(responseContentType) || !responseContentType.contains("application/javascript") ) {
            return false;
        } else {
            return true;
        }
    }

    FragmentGroup.ITabBarCallback mTabBarCallback = new FragmentGroup.ITabBarCallback() {
        // Registered on the host in registerMInstanceEvent. The new index is sent as "index". A
        // switch made through the JS API clears its marker and only reports a jutting-button
        // click. A user switch reports that click and always sends "onTabBarChange". It always
        // returns false.
        @Override
        public boolean beforeTabChange(int newIndex, int type) {
            HashMap<String,Object> param = new HashMap<>();
            param.put("index",newIndex);
            if(mInstance != null) {
                if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabByJSAPI"))) {
                    AppConfig.setConfig("switchTabByJSAPI", "");
                    if(type == GmuKeys.KEY_JUTTINGBUTTON)
                        mInstance.fireGlobalEventCallback("onTabBarClick", param);
                } else {
                    if(type == GmuKeys.KEY_JUTTINGBUTTON)
                        mInstance.fireGlobalEventCallback("onTabBarClick", param);
                    mInstance.fireGlobalEventCallback("onTabBarChange", param);
                }
            }
            return false;
        }
        @Override
        public void afterTabChanged(FragmentGroup group) {

        }
    };
}
