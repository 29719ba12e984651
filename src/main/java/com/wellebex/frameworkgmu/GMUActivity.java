/*
 * Runs the main screen of a hybrid-page framework. It has a bottom tab bar built from the JSON
 * main-menu config, and each tab opens a framework page into one shared content container. It also
 * handles an optional left slide menu, a splash overlay, an ad page, push-driven jumps and server
 * notices. Startup goes onCreate, then onSetContentView (which may add the overlay), then
 * onInitPage/init, which builds the slide menu and the tabs; the first window focus preloads the
 * other tabs. A tab tap goes through beforeTabChange to GmuManager.openGmu and then
 * updateTabBarSelection. Per-tab state lives in arrays indexed by tab position and sized by
 * mMenusLength, and every page id is built as class name + "." + title + index.
 */
package com.wellebex.frameworkgmu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.animationimage.apng.ApngDrawable;
import com.wellebex.animationimage.apng.decode.ApngParser;
import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.Interface.IGMUGlobalJSBridge;
import com.wellebex.gmubase.Interface.IGMUGlobalJSCallback;
import com.wellebex.gmubase.Interface.ITabBarUpdateListener;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.crash.LightCrashManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.CachedStartActivityManager;
import com.wellebex.gmubase.manager.GmuKeys;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HLAppTabBarManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.utils.ConstraintSetUtils;
import com.wellebex.gmubase.utils.GMUAnimationUtil;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.JuttingTabBarButton;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.TabBarButton;
import com.wellebex.gmubase.widget.TabBarGroup;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab bar reports every check to beforeTabChange through FragmentGroup.ITabBarCallback. That
 * method returns false on every path, and the page opening and the selection redraw both happen
 * inside it.
 */
@SuppressWarnings("deprecation")
public class GMUActivity extends PageBaseActivity implements FragmentGroup.ITabBarCallback {

    /**
     * onActivityResult looks up a fragment under this tag and hands it the result before the
     * activity's own handling runs.
     */
    public static final String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";

    /**
     * Screen width in pixels, read in init. The tab width, the left touch zone, the slide-menu
     * width and the raised-button offsets are derived from it.
     */
    private int mScreenWidth;
    /**
     * Width of one tab slot, which is mScreenWidth divided by the tab count, e.g. 1080 / 5 = 216
     * px. Raised buttons are placed at multiples of it.
     */
    private int mButtonWidth;

    /**
     * One bundle per tab, indexed by tab position. It holds bundle_key_gmu_title, _icon,
     * _selected_icon, _type, _style, the URL and juttedPercent. parseMenuConfig rebuilds it and
     * setTabBarItem edits entries later.
     */
    public Bundle[] mGmuBundles = null;
    private Object mGmuObjects[] = null;

    /**
     * Badge view per tab, with the same indexing as mGmuBundles. It is reallocated empty on every
     * menu parse and filled lazily by MainPageBroadcastReceiver.
     */
    private BadgeRedView mRedPointView[];

    /**
     * Number of tabs actually built, capped at 5. Every per-tab loop runs to this value rather
     * than to the menu array length, so extra menu entries are ignored.
     */
    private int mMenusLength = 0;

    private TabBarGroup tabBar;
    private AlertDialog mNoticeDialog;

    private BroadcastReceiver myService;

    /**
     * Title color of the selected tab. It is replaced by the menu style's titleSelectedColor in
     * initMenuTab or by setTabBarStyle.
     */
    private int highLightColor = 0xFF838383;
    /**
     * Title color of unselected tabs. It is replaced by the menu style's titleColor or by
     * setTabBarStyle.
     */
    private int normalColor = 0xFFE81F1F;

    /**
     * Created on the activity's thread when the object is built. It runs tab rebuilds requested by
     * the update listener and re-enables the tabs 300 ms after a selection.
     */
    private Handler postDelayHandler = new Handler();

    protected PopupWindow tabbarPopupWindow;

    protected ListView tabbarPopupWindowListView;
    protected TabbarPopupWindowAdapter tabbarPopupWindowAdapter = null;
    /**
     * Popup width in dp. Each list row also uses this width.
     */
    private int TabbarPopupWindowWidthDP = 110;
    /**
     * Row height in dp for the popup list. The popup is shifted up by the row count times this
     * value.
     */
    private int TabbarPopupWindowItemWidthDP = 50;

    /**
     * Tab index saved when openGmu returned -12; -1 means none is pending.
     * onMessage("onLoginSuccess") checks that tab again and resets the value to -1.
     */
    private int switchTempIndex = -1;

    /**
     * Tab that is checked after each rebuild. It comes from AppConfig switchTabIndex when that
     * parses, falls back to 0 when out of range, and is moved off an event tab by parseMenuConfig.
     */
    private int defaultSelectedIndex = 0;

    /**
     * Last tab whose openGmu returned 0. Text recoloring and the external click-listener lookup
     * use it, so it does not move when an event tab or a failed open is tapped.
     */
    private int mCurrentIndex = 0;

    /**
     * Static, so a single callback is shared by every instance of this activity. It is told of
     * each tab change, and for event tabs it receives GmuKeys.KEY_JUTTINGBUTTON in place of the
     * view id.
     */
    private static FragmentGroup.ITabBarCallback mSubPageTabBarCallback;

    /**
     * Stays true until a notice request has gone out while opennotice was true. onResume and
     * mOnPageLoadingListener test it before calling notice.
     */
    private boolean isNeedNotice = true;
    // 广告逻辑是否已经执行
    private boolean isShowAdRun = false;
    /**
     * One-shot gate for the tab preload in onWindowFocusChanged. It is cleared after the preload,
     * or on the first focus after an ad page.
     */
    private boolean isFirstRun = true;
    /**
     * Set when showAdPage opens the ad. It blocks the tab preload and keeps the badge/slide
     * receiver registered through onStop.
     */
    private boolean hasAdPage = false;

    /**
     * True while the gmu.interceptAd bridge call is waiting for its answer. During that time
     * dismissOverlayView does nothing, so the splash stays up until the answer arrives.
     */
    private boolean hasInterceptAd = false;

    /**
     * Enables preloading of the non-default tabs. It is turned off by the config flag
     * disableJsnPreload or after the preload has run. While it is false, onResume applies
     * switchTabIndex itself.
     */
    private boolean mNeedPreLoad = true;

    /**
     * showAdPage sets this to false so notice skips its server request while the ad is up. The
     * notice call sites then restore it to true and leave isNeedNotice set, so a later resume
     * tries again.
     */
    private boolean opennotice = true;

    /**
     * Full-screen splash image laid over the content until the first page settles. It is null when
     * not configured or once removed.
     */
    private ImageView mOverlayView;

    private MainPageBroadcastReceiver mainPageBadgeBroadcastReceiver;

    /**
     * External tab-click listeners keyed by page id (class name + "." + title + index). The table
     * is created lazily by setTabBarClickListener.
     */
    private Hashtable<String, IGMUTabBarButtonClick> mTabBarClickListeners;

    /**
     * True between onResume and onPause. beforeTabChange opens pages only while it is true, and
     * tab-config updates rebuild at once only while it is true.
     */
    private Boolean isFront = true;

    /**
     * Raised buttons keyed by tab index. They sit in the base layout over the footer, while the
     * tab bar holds a blank ImageView in their slot. The map is set to null when there is only one
     * tab.
     */
    private HashMap<Integer, JuttingTabBarButton> mJuttingButton;

    /**
     * Message codes for mAnimationHandler: this one drives the closing slide, and the next one
     * drives the opening slide.
     */
    private static final int CLOSE_SLIDE_HANDLER_WHAT = 6102;

    private static final int SHOW_SLIDE_HANDLER_WHAT = 6101;

    @Override
    public void onCreate(Bundle dataBundle) {
        super.onCreate(dataBundle);

        // 主页关闭 Activity 的执行动画
        overridePendingTransition(0, 0);

        sendStratInfo2Server();
        // Push registration and the push action callback are set up only when a push manager
        // implementation is present.
        if (AbstractPushManager.getInstance() != null) {
            AbstractPushManager.getInstance().registerPush(new HLPushRegisterCallBack() {
				@Override
				public void onResult(String result) {
					LogUtils.d("gmuactivity","init push manager result:"+result);
				}
            });
            registerPushCallback();
        }
        // Registered on every creation so that later tab-config updates rebuild the bar. The first
        // build itself happens in init.
        registerTabUpdateListener();
        // When a hotfix manager exists, a patch query starts on each creation.
        if (GmuManager.getInstance().getHotfixManager() != null) {
            GmuManager.getInstance().getHotfixManager().queryAndPatch();
        }
    }

    /**
     * Rebuilds the tab bar when HLAppTabBarManager reports an update. The work is posted to
     * postDelayHandler so it runs on the activity's thread. If the activity is not in front,
     * isFinishUpdatedTab is cleared and onResume performs the rebuild instead. isFirstLoadTabbar
     * is raised first, so a selected APNG icon shows its last frame instead of replaying.
     */
    private void registerTabUpdateListener() {
        HLAppTabBarManager.getInstance().setUpdateListener(new ITabBarUpdateListener() {
            @Override
            public void onUpdate() {
                postDelayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFront) {
                            isFirstLoadTabbar = true;
                            initMenuTab();
                            isFinishUpdatedTab = true;
                        } else {
                            isFinishUpdatedTab = false;
                        }
                    }
                });
            }
        });
    }

    private void sendStratInfo2Server() {
        LightCrashManager.getInstance().resetServiceWithAppkey(getApplicationContext(), "", "");
    }

    /**
     * An intent whose extras carry isFromNotifacation = true leaves the current pages as they are.
     * Any other new intent, including one without extras, clears every page in the page manager
     * and runs init again, which rebuilds the slide menu and the tabs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean needCloseActivity = true;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("isFromNotifacation")) {
                needCloseActivity = !bundle.getBoolean("isFromNotifacation");
            }
        }
        if (needCloseActivity) {
            HybridCore.getInstance().getPageManager().clearAllPages();
            init();
        }
    }
    /**
     * Shared set-up called from onInitPage and onNewIntent. The screen width must be read before
     * initSlideMenu and initMenuTab, because the menu width, the edge zone and the tab widths come
     * from it. mGmuBundles must also exist before the overlay code reads tab 0.
     */
    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        // Left edge zone in which a drag may start the slide menu: width × (1 − WIDTH_SCALE),
        // roughly 216 px on a 1080 px screen.
        TOUCH_THRESHOLD_WIDTH = (int) (mScreenWidth * (1 - WIDTH_SCALE));
        initSlideMenu();
        initMenuTab();
        // Finds the first tab's page through its page id, which is class name + "." + title + "0".
        if (null != mOverlayView) {
            String pageKey = getClass().getName() + "." + mGmuBundles[0].getString("bundle_key_gmu_title")
                    + 0;
            Object fragment = HybridCore.getInstance().getPageManager().getPage(pageKey);
            // The first tab's page may stay in the loading state for a long time, so the ad check
            // and overlay removal wait 5 s. If mOnPageLoadingListener already ran showAd, the call
            // returns at once because isShowAdRun is set.
            if (null != fragment && fragment instanceof CommonWebFragment) {
                // 如果是Fragment，那么不一定在这儿立即返回，有可能长时间处于loading状态，现增加超时控制
                // 5秒为超时，没有显，则直接移除广告页面
                mOverlayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                        if (!hasAdPage) {
                            dismissOverlayView();
                        }
                    }
                }, 5000);
            } else {
                // The first page is not a web fragment, so the ad decision is made now. Without an
                // ad page, the overlay is removed at once unless the intercept call is still
                // pending.
                showAd();
                if (!hasAdPage) {
                    dismissOverlayView();
                }
            }
        }
        // Setting disableJsnPreload to true in the GMU config switches off the tab preload that
        // runs on the first window focus.
        if (null != mGmuConfig) {
            // 禁止框架预加在JS、CSS
            JSONObject configJson = mGmuConfig.getConfig();
            if (null != configJson) {
                if (configJson.has("disableJsnPreload")) {
                    if (configJson.optBoolean("disableJsnPreload")) {
                        mNeedPreLoad = false;
                    }
                }
            }
        }
        //初始化悬浮按钮
        initAssistiveTouch();
    }

    /**
     * True right after a build or rebuild. While it is set, updateTabBarSelection shows the last
     * frame of a selected APNG icon instead of playing it; the flag is then cleared, so later
     * selections play once.
     */
    private boolean isFirstLoadTabbar = true;
    /**
     * False when a tab update arrived while the activity was in the background; onResume then
     * rebuilds the bar and sets it back to true.
     */
    private boolean isFinishUpdatedTab = true;

    /**
     * Rebuilds the whole tab bar from the main-menu config. The menu is taken from
     * HLAppTabBarManager.JsApiTempConfig if set (it is consumed once), else from the JS-API cached
     * menu for the current config version, else from GmuManager. If any entry's action is a
     * mini-app URL, that app opens instead and this activity finishes. Otherwise: old raised
     * buttons are removed, style colors are read, the default index is resolved, the background is
     * set, parseMenuConfig builds the buttons and the default tab is checked.
     */
    private void initMenuTab() {
        JSONArray menus = GmuManager.getInstance().getMainMenus();
        if (menus != null) {
            JSONArray temp = HLAppTabBarManager.JsApiTempConfig;
            // Clearing the static field makes the temporary config one-shot; the next rebuild
            // falls back to the cache or the base menu.
            if (temp != null) {
                // 点击了恢复，优先使用临时的配置，然后将临时配置清空。
                HLAppTabBarManager.JsApiTempConfig = null;
            } else {
                // 读取当前配置版本对应的 jsapi 缓存菜单
                String content = SharedPreferencesManager
                        .getStringPreferenceSaveValue("local_uesd_config_map");
                // The cache key is "app-" followed by the gmuConfVersion of the stored
                // used-config, e.g. version X gives "app-X". When no used-config map is stored,
                // the key is "app-noPck-0.0.0".
                String gmuConfVersion = ""; // 默认空字符串
                if (TextUtils.isEmpty(content)) {
                    gmuConfVersion = "app-noPck-0.0.0";
                } else {
                    HashMap<String, String> localUsedMap = (HashMap<String, String>) HLAppTabBarManager
                            .transStringToMap(content);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(localUsedMap.get("usedConfig"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        gmuConfVersion = "app-" + jsonObject.optString("gmuConfVersion");
                    }
                }
                // The stored table maps a cache key to a JSON-array string. A missing or malformed
                // entry leaves temp null, and the base menu is used.
                HashMap<String, String> table = (HashMap<String, String>) HLAppTabBarManager
                        .transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue
                                ("jsapi_app_local_cached_config_map"));
                if (table != null) {
                    String jsonValue = table
                            .get(gmuConfVersion);
                    if (!TextUtils.isEmpty(jsonValue)) {
                        try {
                            temp = new JSONArray(jsonValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The chosen menu is written into mGmuConfig and then read back, so later reads of the
            // main menus see the override.
            if (temp != null) {
                mGmuConfig.setMainMenus(temp);
                menus = mGmuConfig.getMainMenus();
            }
            Bundle gmuBundle = new Bundle();
            String targetUrl = "";
            int length = menus == null ? 0 : menus.length();
            for (int i = 0; i < length; i++) {
                JSONObject menu = menus.optJSONObject(i);
                String tempUrl = menu.optString("action");
                if (tempUrl.contains("gmu://miniapp")) {
                    gmuBundle.putBoolean("isMiniAppMode", true);
                    // 取消恢复默认。
                    HLAppTabBarManager.JsApiTempConfig = null;
                    targetUrl = tempUrl;
                    break;
                }
            }
            // Mini-app mode opens the URL without animation, passing isMiniAppMode in the bundle,
            // and finishes this activity before any tab bar is built.
            if (!TextUtils.isEmpty(targetUrl)) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("animated", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GmuManager.getInstance().openGmu(this, targetUrl, jo, gmuBundle);
                finish();
                return;
            }
        }
        // Raised buttons are children of the base layout, not of the tab bar, so removeAllViews
        // below would leave them in place. They are detached here and the map is emptied.
        if (mJuttingButton != null && !mJuttingButton.isEmpty()) {
            for (Integer index : mJuttingButton.keySet()) {
                getmLayout().removeView(mJuttingButton.get(index));
            }
            mJuttingButton.clear();
        }
        tabBar = getTabBarGroup();
        tabBar.removeAllViews();
        // Every check on the tab bar, including the initial one at the end of this method, runs
        // through beforeTabChange.
        tabBar.setOnCheckedChangeListener(this);

        // Color.parseColor throws on a malformed value. The catch absorbs the error, and any later
        // setting in this block is then skipped.
        try {
            JSONObject staticConfig = mGmuConfig.getStyle();
            if (staticConfig != null && staticConfig.has("menu")) {
                String hightlightColor = staticConfig.optJSONObject("menu").optString(
                        "titleSelectedColor");
                if (!TextUtils.isEmpty(hightlightColor)) {
                    highLightColor = Color.parseColor(hightlightColor);
                }
                String nomarlColor = staticConfig.optJSONObject("menu").optString("titleColor");
                if (!TextUtils.isEmpty(nomarlColor)) {
                    normalColor = Color.parseColor(nomarlColor);
                }
                // When the menu style gives its own background, the separator line above the tab
                // bar is hidden; without one, the line is shown.
                if (!TextUtils.isEmpty(staticConfig.optJSONObject("menu").optString("background"))) {
                    getTabBarSepLine().setVisibility(View.GONE);
                } else {
                    getTabBarSepLine().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // switchTabIndex stores a tab index as text, and the string "null" marks it as cleared.
        // Text that does not parse is ignored, and the previous default stays.
        if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))
                && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
            try {
                defaultSelectedIndex = Integer.parseInt(AppConfig.getConfig("switchTabIndex"));
            } catch (Exception e) {
            }
        }
        // 初始化默认背景
        setTabBarBg(null);

        parseMenuConfig(menus);

        // Checking the default tab goes through beforeTabChange, which opens that tab's page and
        // redraws the selection.
        tabBar.setChecked(defaultSelectedIndex);
    }

    /**
     * Turns the menu array into per-tab bundles and views. Each entry adds one child to the tab
     * bar: a TabBarButton when it has a title, otherwise an ImageView. Jutting-style entries also
     * get a JuttingTabBarButton laid over the footer. A null or empty array changes nothing and
     * leaves the earlier arrays in place.
     */
    private void parseMenuConfig(JSONArray menus) {
        if (menus != null && menus.length() != 0) {
            mMenusLength = menus.length();
            // At most five tabs are built.
            if (mMenusLength > 5) {
                mMenusLength = 5;
            }
            // A saved default that lies beyond the last tab falls back to tab 0.
            if (defaultSelectedIndex > (mMenusLength - 1)) {
                defaultSelectedIndex = 0;
            }
            // 初始化红点的数量
            mRedPointView = new BadgeRedView[mMenusLength];
            // Equal share of the screen per tab, e.g. 1080 px / 4 tabs = 270 px each.
            mButtonWidth = mScreenWidth / mMenusLength;
            mGmuBundles = new Bundle[mMenusLength];
            mGmuObjects = new Object[mMenusLength];
            Resources res = getResources();
            float density = res.getDisplayMetrics().density;
            for (int i = 0; i < mMenusLength; i++) {
                mGmuObjects[i] = null;
                JSONObject jsonObject = menus.optJSONObject(i);
                // getGmuBundle builds the bundle, including bundle_key_gmu_url, from the entry's
                // action. The menu fields are then copied in under the bundle_key_* names that
                // updateTabBarSelection and beforeTabChange read.
                if (jsonObject != null) {
                    // action 字段为跳转action ,用来传递startPage参数
                    mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(
                            jsonObject.optString("action"));
                    mGmuBundles[i].putString("bundle_key_gmu_title", jsonObject.optString("title"));
                    mGmuBundles[i].putString("bundle_key_gmu_icon", jsonObject.optString("icon"));
                    mGmuBundles[i].putString("bundle_key_gmu_selected_icon", jsonObject.optString("icon_sel"));
                    // Every tab page is flagged for caching, so switching back to a tab reuses its
                    // page.
                    mGmuBundles[i].putBoolean("bundle_key_need_cache", true);
                    mGmuBundles[i].putString("bundle_key_type", jsonObject.optString("type"));
                    mGmuBundles[i].putString("bundle_key_style", jsonObject.optString("style"));

                    //判断是否隐藏tabbar,只有一个tab就隐藏
                    boolean hasTabBar = mMenusLength > 1;
                    // Pages get hastabbar = false when there is a single tab, which matches the
                    // footer being hidden further down.
                    mGmuBundles[i].putBoolean("hastabbar", hasTabBar);

                    // 设置LinearLayout 的布局
                    LinearLayout.LayoutParams menuButtonLayout = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    menuButtonLayout.weight = 1;
                    // 凸起按钮的TabBar
                    if ("jutting".equals(jsonObject.optString("style"))) {
                        // For a jutting tab, a blank ImageView keeps the slot in the tab bar so
                        // child indices and weights stay aligned. The visible raised button is a
                        // separate view, added to the base layout.
                        final ImageView image = new ImageView(this);
                        image.setMinimumWidth(mButtonWidth);
                        image.setMinimumHeight(mButtonWidth);
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        image.setId(ResUtil.generateId());
                        image.setLayoutParams(menuButtonLayout);
                        tabBar.addView(image, menuButtonLayout);


                        // A single tab gets no raised button.
                        if (mMenusLength != 1) {
                            if (mJuttingButton == null) {
                                mJuttingButton = new HashMap<>();
                            }
                            //凸起tab按钮的高度
                            int jucttingBtnHeight = (int) (46 * density);
                            //凸起tab按钮(自定义按钮)
                            JuttingTabBarButton jucttingBtn = new JuttingTabBarButton(this);
                            // Base height of a raised button is 46 dp, e.g. 138 px at density 3.
                            jucttingBtn.setMinimumHeight(jucttingBtnHeight);
                            // The tag holds the tab index that mJuttingButtonOnClick passes to the
                            // tab bar.
                            jucttingBtn.setTag(i);
                            if (!TextUtils.isEmpty(jsonObject.optString("title"))) {
                                jucttingBtn.getText().setText(jsonObject.optString("title"));
                                // The initial colors assume tab 0 is selected;
                                // updateTabBarSelection recolors after the first real check.
                                if (i == 0) {
                                    jucttingBtn.getText().setTextColor(highLightColor);
                                } else {
                                    jucttingBtn.getText().setTextColor(normalColor);
                                }
                                jucttingBtn.getText().setWidth(mButtonWidth);
                            } else {
                                jucttingBtn.getText().setVisibility(View.GONE);
                            }
                            //调整字体的高度
                            ViewGroup.LayoutParams tv_para = jucttingBtn.getText().getLayoutParams();
                            // The title row is fixed at 18 dp, which is the +18 in the height
                            // formulas below.
                            tv_para.height = (int) (18 * density);
                            jucttingBtn.getText().setLayoutParams(tv_para);

                            mJuttingButton.put(i, jucttingBtn);

                            //当前凸起tab的比例
                            double juttedPercent = 0.375;
                            // juttedPercent is the fraction of the raised button that sticks out
                            // above the bar. It is accepted only if numeric and between 0 and 0.5,
                            // otherwise 0.375 is used. It is stored in the bundle so
                            // updateTabBarSelection recomputes the same sizes.
                            if (jsonObject.has("juttedPercent") && jsonObject.opt("juttedPercent") instanceof Number) {
                                juttedPercent = jsonObject.optDouble("juttedPercent");
                                if (!(juttedPercent >= 0.0 && juttedPercent <= 0.5)) {
                                    //超出范围，按默认比例计算
                                    juttedPercent = 0.375;
                                }
                            }
                            mGmuBundles[i].putDouble("juttedPercent", juttedPercent);

                            //计算凸起位置动态margin，初始凸起图标宽高
                            RelativeLayout.LayoutParams img_para;
                            //设置凸起按钮的宽度
                            int jucttingBtnWidth = mButtonWidth;
                            //设置凸起按钮的相对坐标
                            int marginTop = (int) (7 * density);
                            //设置凸起按钮的高度
                            int layoutHeight;
                            int jucttingButtonHeight;
                            int imgHeightWidth;
                            // A "selected"-type tab other than tab 0 starts as the flat 46 dp
                            // button, because tab 0 is the one initially selected. Otherwise, with
                            // a title, the height is (32/(1−p) + 18) dp and the icon is 32/(1−p)
                            // dp square; p = 0.375 gives a 51.2 dp icon and a 69.2 dp button.
                            // Without a title, the button is a square of 57/(1−p) dp, 91.2 dp for
                            // p = 0.375, with no top margin.
                            if ("selected".equals(jsonObject.optString("type"))) {
                                //第一个tab,贴边处理
                                if (i != 0) {
                                    //凸起tab按钮的高度
                                    layoutHeight = jucttingBtnHeight;
                                    jucttingBtnWidth = mButtonWidth;
                                    marginTop = (int) (7 * density);
                                } else {
                                    if (jucttingBtn.getText().getVisibility() == View.VISIBLE) {
                                        layoutHeight = (int) ((32 / (1 - juttedPercent) + 18) * density);
                                        jucttingBtnWidth = mButtonWidth;
                                        imgHeightWidth = (int) (32 / (1 - juttedPercent) * density);
                                        img_para = (RelativeLayout.LayoutParams) jucttingBtn.getImage().getLayoutParams();
                                        img_para.width = imgHeightWidth;
                                        img_para.height = img_para.width;
                                        jucttingBtn.getImage().setLayoutParams(img_para);
                                    } else {
                                        //凸起tab按钮的高度
                                        layoutHeight = (int) (57 / (1 - juttedPercent) * density);
                                        jucttingBtnWidth = layoutHeight;
                                        marginTop = 0;
                                    }
                                }
                            } else {
                                if (jucttingBtn.getText().getVisibility() == View.VISIBLE) {
                                    layoutHeight = (int) ((32 / (1 - juttedPercent) + 18) * density);
                                    jucttingBtnWidth = mButtonWidth;
                                    imgHeightWidth = (int) (32 / (1 - juttedPercent) * density);
                                    img_para = (RelativeLayout.LayoutParams) jucttingBtn.getImage().getLayoutParams();
                                    img_para.width = imgHeightWidth;
                                    img_para.height = img_para.width;
                                    jucttingBtn.getImage().setLayoutParams(img_para);
                                } else {
                                    //凸起tab按钮的高度
                                    layoutHeight = (int) (57 / (1 - juttedPercent) * density);
                                    jucttingBtnWidth = layoutHeight;
                                    marginTop = 0;
                                }
                            }
                            jucttingButtonHeight = layoutHeight;
                            // Centers the button over its slot: the slot start minus half the
                            // extra width. For example, i = 2, a 216 px slot and a 273 px button
                            // give 432 − 28 = 404 px.
                            int marginLeft = i * mButtonWidth - (jucttingBtnWidth - mButtonWidth) / 2;

                            ConstraintLayout.LayoutParams jucttingBtnLayoutParam = new ConstraintLayout.LayoutParams(jucttingBtnWidth, jucttingButtonHeight);
                            jucttingBtn.setLayoutParams(jucttingBtnLayoutParam);
                            //添加到底部
                            getmLayout().addViewToBottomStart(jucttingBtn);
                            // The button sits at the bottom start of the base layout and is offset
                            // by the left and top margins. Integer.MIN_VALUE is passed for the
                            // other two margins.
                            ConstraintSetUtils.setViewMargin(jucttingBtn, marginLeft, Integer.MIN_VALUE, Integer.MIN_VALUE, marginTop);
                            //点击切换tab
                            jucttingBtn.setOnClickListener(mJuttingButtonOnClick);
                            // An event tab with a transform config gets the parsed animation on
                            // its raised button; for plain tabs, the tab bar stores the animation
                            // per slot instead.
                            if (!TextUtils.isEmpty(jsonObject.optString("type"))
                                    && "event".equals(jsonObject.optString("type"))
                                    && !TextUtils.isEmpty(jsonObject.optString("transform"))) {
                                String animJsonStr = jsonObject.optString("transform");
                                jucttingBtn.setButtonAnimation(GMUAnimationUtil.parse(animJsonStr));
                            }
                        }
                    } else {
                        // 需要在 Title 为空的时候设为 ImageView，因为 TabBarGroup 会使用 getChildAt 且 TabBarButton 是一个很“复杂”的 View
                        if (!jsonObject.has("title")) {
                            ImageView image = new ImageView(this);
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            image.setId(ResUtil.generateId());
                            image.setLayoutParams(menuButtonLayout);
                            tabBar.addView(image, menuButtonLayout);
                        } else {
                            // Titled tabs are 49 dp high and share the width through equal
                            // weights.
                            LinearLayout.LayoutParams skinMenuButtonLayout = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    GmuUtils.dip2px(this, 49f));
                            skinMenuButtonLayout.weight = 1;

                            TabBarButton skinButton = new TabBarButton(this);

                            skinButton.getButtonText().setText(jsonObject.optString("title"));
                            if (i == 0) {
                                skinButton.getButtonText().setTextColor(highLightColor);
                            } else {
                                skinButton.getButtonText().setTextColor(normalColor);
                            }
                            skinButton.setId(ResUtil.generateId());
                            skinButton.setWidth(mButtonWidth);
                            skinButton.getButtonText().setTypeface(Typeface.DEFAULT);
                            skinButton.getButtonText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            skinButton.getButtonText().setEllipsize(TextUtils.TruncateAt.END);
                            skinButton.setGravity(Gravity.CENTER);
                            skinButton.setBackgroundColor(Color.TRANSPARENT);
                            skinButton.setPadding(0, 0, 0, 0);
                            skinButton.getButtonText().setSingleLine(true);
                            skinButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            tabBar.addView(skinButton, skinMenuButtonLayout);
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("type"))
                                && "event".equals(jsonObject.optString("type"))
                                && !TextUtils.isEmpty(jsonObject.optString("transform"))) {
                            String animJsonStr = jsonObject.optString("transform");
                            tabBar.setButtonAnimation(i, GMUAnimationUtil.parse(animJsonStr));
                        }
                    }
                }
            }
            // With a single tab the whole footer is hidden and raised-button tracking is dropped.
            if (mMenusLength == 1) {
                getmLayout().getFooter().setVisibility(View.GONE);
                mJuttingButton = null;
            }
            //判断默认命中的TAB是否是非事件类型，如果当前命中事件类型，则查找下一个非事件类型并将其设置为默认TAB,如果不存在非事件类型则不做任何处理
            String type = mGmuBundles[defaultSelectedIndex].getString("bundle_key_type");
            if (TextUtils.isEmpty(type) || !"event".equals(type)) {
                return;
            }
            for (int i = 0; i < mMenusLength; i++) {
                type = mGmuBundles[i].getString("bundle_key_type");
                if (TextUtils.isEmpty(type)) {
                    defaultSelectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Raised buttons live outside the tab bar, so their clicks are forwarded by checking the tab
     * whose index is in the view's tag.
     */
    private View.OnClickListener mJuttingButtonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof Integer){
                int tag = (Integer)view.getTag();
                tabBar.setChecked(tag);
            }
        }
    } ;

    /**
     * 自定义按钮背景
     *
     * @param menuObject 菜单配置，为null时使用默认样式配置
     */
    private void setTabBarBg(final JSONObject menuObject) {
        // An image wins over a color: a loadable background image is used, cropped if needed, and
        // backgroundColor is applied only when no image loads. Integer.MIN_VALUE stands for "no
        // color configured". A footer without the background ImageView is left as it is.
        ImageView backgroundImage = (ImageView) getmLayout().getFooter()
                .findViewById(R.id.framework_tab_bar_bg);
        if (backgroundImage == null) {
            return;
        }
        String backgroundPath;
        Drawable backgroundDrawable;
        int backgroundColor = Integer.MIN_VALUE;
        if (menuObject != null) {
            backgroundPath = menuObject
                    .optString("background");
            backgroundDrawable = GmuUtils.getDrawable(
                    getActivity(),
                    GmuManager.getInstance().getGMUIconDirectory(
                            backgroundPath));
            backgroundColor = menuObject.optInt(
                    "backgroundColor",
                    backgroundColor);
        } else {
            backgroundPath = mGmuConfig.getStyleValue(
                    "menu",
                    "background");
            backgroundDrawable = GmuUtils.getDrawable(
                    getActivity(),
                    GmuManager.getInstance().getGMUIconDirectory(
                            backgroundPath));
            backgroundColor = mGmuConfig.getStyleColor(
                    "menu",
                    "backgroundColor");
        }

        if (backgroundDrawable != null) {
            try {
                Resources r = getResources();
                // The footer is treated as 57 dp tall, so the target aspect is screen width over
                // 57 dp, e.g. 1080 / 171 ≈ 6.3 at density 3.
                float px = (57 * r.getDisplayMetrics().density);
                double bgImgRatio = this.mScreenWidth / px;
                Bitmap srcBm = BitmapFactory.decodeFile(GmuManager.getInstance().getGMUIconDirectory(
                        backgroundPath));
                // Images wider than that aspect are center-cropped to it, and the image's own
                // ratio here is an integer quotient. A 2000×200 image gives 10 > 6.3, so x = (2000
                // − 200 × 6.32) / 2 ≈ 368 and the middle 1264 px are kept. Narrower images are
                // used whole.
                if (srcBm != null && bgImgRatio < (srcBm.getWidth() / srcBm.getHeight())) {
                    int width = srcBm.getWidth();
                    int height = srcBm.getHeight();
                    int x = (int) ((width - height * bgImgRatio) / 2);
                    int newWidth = srcBm.getWidth() - x * 2;
                    int newHeight = srcBm.getHeight();
                    Bitmap bm = Bitmap.createBitmap(srcBm, x, 0, newWidth, newHeight);
                    if (bm != null) {
                        backgroundImage.setImageBitmap(bm);
                    } else {
                        backgroundImage.setImageDrawable(backgroundDrawable);
                    }
                    srcBm.recycle();
                } else {
                    // 图片宽高比不大于控件宽高比时直接使用原图
                    backgroundImage.setImageDrawable(backgroundDrawable);
                }

            } catch (Exception e) {
                // Any failure while decoding or cropping falls back to the uncropped drawable.
                backgroundImage.setImageDrawable(backgroundDrawable);
                e.printStackTrace();
            }
        } else if (backgroundColor != Integer.MIN_VALUE) {
            backgroundImage.setImageDrawable(new ColorDrawable(backgroundColor));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Inflates the tab-bar layout into the footer. If the input params set
     * splash_overlay_webview_till_load_finish and the page did not come from the login web page,
     * it then lays a splash_bg image over the full content. The ad logic or the page-load listener
     * removes that overlay later.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(this, R.layout.activity_gmu, getmLayout().getFooter());

        if (this.mInputParam != null && this.mInputParam.optBoolean("splash_overlay_webview_till_load_finish", false)) {
            if (this.mInputParam.optBoolean("isFromLoginWebPage", false)) {
                return;
            }
            mOverlayView = new ImageView(context);
            mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mOverlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mOverlayView.setImageDrawable(ResUtil.getDrawable(context, "splash_bg"));
            showViews();
        }
    }

    @Override
    protected void onInitPage() {
        init();
    }

    /*
     * 广告
     */
    private void showAd() {
        // Runs at most once per activity because of isShowAdRun, and never when the activity was
        // opened from the guide page. If the JS bridge has gmu.interceptAd registered, that
        // handler decides on the main looper: intercept = true drops the ad and removes the splash
        // after 500 ms, otherwise the ad page opens. A null result only clears hasInterceptAd.
        // Without the handler, the ad page opens directly.
        if (null != mInputParam && !mInputParam.optBoolean("fromGuidePage") && !isShowAdRun) {
            isShowAdRun = true;

            IGMUGlobalJSBridge bridge = GmuManager.getInstance().getGMUGlobalJSBridge();
            if (bridge != null && bridge.isRegistered("gmu.interceptAd")) {
                hasInterceptAd = true;
                bridge.execute("gmu.interceptAd", null, false, new IGMUGlobalJSCallback() {
                    @Override
                    public void onResult(JSONObject resultJson) {
                        hasInterceptAd = false;
                        if (resultJson != null) {
                            final boolean isIntercept = resultJson.optBoolean("intercept");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isIntercept) {
                                        showAdPage();
                                    } else {
                                        delayDismissOverlayView();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                showAdPage();
            }
        }
    }

    /**
     * Opens the ad page only when the "ad" GMU config has a non-empty config.adUrl. It sets
     * hasAdPage, which skips the tab preload and the immediate overlay removal. It turns
     * opennotice off so the notice request waits, and removes the splash after 500 ms. A missing
     * "config" object throws JSONException, which is caught.
     */
    public void showAdPage() {
        try {
            JSONObject adResouce = GmuManager.getInstance().loadGmuConfig("ad");
            if (null != adResouce) {
                JSONObject adConfig = adResouce.getJSONObject("config");
                if (null != adConfig && !TextUtils.isEmpty(adConfig.optString("adUrl", ""))) {
                    hasAdPage = true;
                    Bundle params = new Bundle();
                    params.putString("pageid", "adWebGMUFragmentInstance");
                    GmuManager.getInstance().openGmu(this, "gmu://ad", null, params);
                    opennotice = false;
                    delayDismissOverlayView();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fraction of the screen width the open slide menu covers; the content slides right by that
     * much, e.g. 0.8 × 1080 = 864 px.
     */
    public float WIDTH_SCALE = 0.8f;

    /**
     * Parallax ratio of about 0.8 / 0.2 = 4: the menu scrolls one pixel for every four the content
     * moves. It is computed once at construction, so a later change to WIDTH_SCALE does not update
     * it.
     */
    private float STEP_SCALE = WIDTH_SCALE / (1 - WIDTH_SCALE);

    /**
     * 判断手势响应范围的阈值，单位：像素
     */
    public int THRESHOLD_WIDTH = 20;

    /**
     * 判断手势响应时间的阈值，单位：毫秒
     */
    public int THRESHOLD_TIME = 200;

    /**
     * 判断滑动开始的阈值，单位：像素
     */
    public int TOUCH_THRESHOLD_WIDTH = 100;

    /**
     * 动画的FPS
     */
    public int FPS = 60;

    /**
     * 每帧的间隔，单位:ms
     */
    public int FRAM_STEP = 1000 / FPS;

    /**
     * 动画时长，单位：ms
     */
    public int ANIM_DURATION = 300;

    /**
     * 每帧动画前进的步长
     */
    public int TRANS_STEP = ANIM_DURATION / FRAM_STEP;

    /**
     * 侧滑菜单视图
     */
    public SlideMenuLayout mSlideLayout = null;

    /**
     * 滑动菜单时，灰色蒙版
     */
    public MaskLayerView mDarkMask = null;

    /**
     * 菜单是否打开
     */
    private boolean mSlideOpened = false;

    /**
     * 攔截触屏事件标志
     */
    private boolean mDisableTouchShowing = false;

    /**
     * 初始化侧滑菜单
     */
    public void initSlideMenu() {
        // Builds the slide menu only when the slidemenu config has a url that is neither empty nor
        // a single space. The view is inserted at index 0, under the content, with width
        // WIDTH_SCALE × screen and height 0, so the constraints below (top under the status bar,
        // bottom at the parent) set its height. It starts scrolled by (1 − WIDTH_SCALE) × width,
        // about 216 px, and scrolls to 0 when fully open. The black mask starts at alpha 0 and is
        // attached only when sliding begins.
        if (null != mGmuConfig) {
            JSONObject menuObject = mGmuConfig.getByKey("slidemenu");
            if (null != menuObject
                    && !TextUtils.isEmpty(menuObject.optString("url"))
                    && !" ".equals(menuObject.optString("url"))) {
                // 初始化侧滑菜单
                mSlideLayout = new SlideMenuLayout(this);
                // The menu content starts non-touchable; touch passes between the menu and the
                // content as the menu opens and closes.
                mSlideLayout.setContentTouchAble(false);
                // 设置配置
                mSlideLayout.setConfig(menuObject);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        (int) (mScreenWidth * WIDTH_SCALE),
                        0);
                // 初始化显示状态
                mSlideLayout.scrollTo((int) ((1 - WIDTH_SCALE) * mScreenWidth), 0);
                // 添加到屏幕的最低层
                getBaseLayout().addView(mSlideLayout, 0, params);

                ConstraintSet baseLayoutSet = new ConstraintSet();
                baseLayoutSet.clone(getBaseLayout());

                baseLayoutSet.connect(mSlideLayout.getId(), ConstraintSet.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.START);
                baseLayoutSet.connect(mSlideLayout.getId(), ConstraintSet.TOP, getBaseLayout().getStatusbarContent().getId(), ConstraintSet.BOTTOM);
                baseLayoutSet.connect(mSlideLayout.getId(), ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM);

                baseLayoutSet.applyTo(getBaseLayout());

                // 添加侧滑菜单顶层的蒙版
                mDarkMask = new MaskLayerView(this);
                mDarkMask.setBackgroundColor(Color.BLACK);
                mDarkMask.setAlpha(0);
            }
        }
    }

    /**
     * Adds the floating button only when the assistivetouch config sets onlyShowInMainPage to
     * true.
     */
    public void initAssistiveTouch() {
        JSONObject assisiveTouch = GmuManager.getInstance().loadGmuConfig("assistivetouch");
        if (null != assisiveTouch && null != assisiveTouch.optJSONObject("config")
                && assisiveTouch.optJSONObject("config").optBoolean("onlyShowInMainPage")) {
            AssistiveTouch mALLAssistiveImg = new AssistiveTouch(this, getBaseLayout());
            mALLAssistiveImg.init(assisiveTouch.optJSONObject("config"));
        }
    }

    /**
     * After a successful login, checks again the tab whose open returned -12; goToLogin then lets
     * beforeTabChange pass its same-tab guard once. Returns null for every key.
     */
    @Override
    public Object onMessage(String key, Object value) {
        if ("onLoginSuccess".equalsIgnoreCase(key)) {
            if (switchTempIndex >= 0) {
                tabBar.setChecked(switchTempIndex);
                switchTempIndex = -1;
            }
        }
        return null;
    }

    /**
     * Does nothing while the intercept-ad bridge call is pending, so the splash stays until the
     * answer.
     */
    private void dismissOverlayView() {
        if (!hasInterceptAd) {
            hideViews();
            mOverlayView = null;
        }
    }

    /**
     * Steps in order: clear isLoginPage in the "gmu" preferences, rebuild the tabs if an update
     * arrived in the background, and register the badge/slide receiver again, since onStop may
     * have dropped it. Then it applies a pending switchTabIndex when preload is off
     * (onWindowFocusChanged handles it otherwise), and finally may request the notice.
     */
    protected void onResume() {
        super.onResume();
        isFront = true;
        if (null != getActivity()) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("gmu", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String ssoPush = sharedPreferences.getString("isLoginPage", "");
            if (!TextUtils.isEmpty(ssoPush)) {
                editor.remove("isLoginPage");
                editor.apply();
            }
        }

        if (!isFinishUpdatedTab) {
            isFirstLoadTabbar = true;
            initMenuTab();
            isFinishUpdatedTab = true;
        }

        registerMyReceiver();
        if (!mNeedPreLoad) {
            // 切换页面
            if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))
                    && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
                try {
                    switchTab(Integer.parseInt(AppConfig.getConfig("switchTabIndex")));
                    AppConfig.setConfig("switchTabIndex", "null");
                } catch (Exception e) {
                }
            }
        }

        // While a notice is still due, the current web page gets the loading and tab-bar status
        // listeners. If that page is still loading, the notice waits for mOnPageLoadingListener;
        // otherwise it is requested now. If showAdPage turned opennotice off, isNeedNotice stays
        // true so a later resume tries again.
        if (isNeedNotice) {
            Object currentObject = HybridCore.getInstance().getPageManager().getCurrentPage();
            if (currentObject instanceof CommonWebFragment) {
                CommonWebFragment fragment = (CommonWebFragment) currentObject;
                fragment.setPageLoadingListener(mOnPageLoadingListener);
                fragment.setTabBarStatusListener(mTabBarStatusListener);
                if (!fragment.isLoading() && isNeedNotice) {
                    notice();
                    if (opennotice == true) {
                        isNeedNotice = false;
                    } else {
                        opennotice = true;
                        isNeedNotice = true;
                    }
                }
            } else {
                if (isNeedNotice) {
                    notice();
                    if (opennotice == true) {
                        isNeedNotice = false;
                    } else {
                        opennotice = true;
                        isNeedNotice = true;
                    }
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    public void afterTabChanged(FragmentGroup group) {

    }

    public TabBarGroup getTabBarGroup() {
        return (TabBarGroup) findViewById(R.id.framework_tab_bar);
    }

    public View getTabBarSepLine() {
        return findViewById(R.id.framework_tab_bar_sep_line);
    }

    /**
     * Indices outside the tab bar's children are ignored. Forcing isFront true lets
     * beforeTabChange open the page even when called outside the resumed state.
     */
    public void switchTab(int index) {
        if (index < tabBar.getChildCount() && index >= 0) {
            isFront = true;
            tabBar.setChecked(index);
        }
    }

    /**
     * Shows a list popup above a tab. The popup, list and adapter are built on the first call and
     * reused, so later calls only replace the data. The window is focusable and outside-touchable
     * with a background drawable set, so a touch outside closes it.
     */
    public void showTabbarPopupWindow(View anchorView, int position) {
        if (tabbarPopupWindowListView == null) {
            tabbarPopupWindowListView = new ListView(this);
            tabbarPopupWindowListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tabbarPopupWindowListView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
            tabbarPopupWindowListView.setDividerHeight(1);
            GradientDrawable listBackground = new GradientDrawable();
            listBackground.setStroke(2, Color.parseColor("#cccccc"));
            listBackground.setCornerRadius(8f);
            listBackground.setColor(Color.parseColor("#ffffff"));
            tabbarPopupWindowListView.setBackgroundDrawable(listBackground);
            ArrayList<String> datalist = new ArrayList<String>();
            tabbarPopupWindowAdapter = new TabbarPopupWindowAdapter(datalist);
            tabbarPopupWindowListView.setAdapter(tabbarPopupWindowAdapter);
            tabbarPopupWindow = new PopupWindow(tabbarPopupWindowListView,
                    GmuUtils.dip2px(this, TabbarPopupWindowWidthDP), ViewGroup.LayoutParams.WRAP_CONTENT);
            tabbarPopupWindow.setFocusable(true);
            tabbarPopupWindow.setOutsideTouchable(true);
            tabbarPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            tabbarPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
                    String item = (String) tabbarPopupWindowAdapter.getItem(itemPosition);
                    Toast.makeText(GMUActivity.this, item, Toast.LENGTH_SHORT).show();
                    if (tabbarPopupWindow.isShowing()) {
                        tabbarPopupWindow.dismiss();
                        String selectedItem = (String) tabbarPopupWindowAdapter.getItem(itemPosition);
                        GmuManager.getInstance().openGmu(GMUActivity.this, "gmu://web?startPage=http://www.baidu.com");
                    }
                }
            });
        }
        // Positions 0, 1 and 2 each get a new empty list; any other position keeps the data from
        // the previous call.
        if (position == 0) {
            ArrayList<String> datalist = new ArrayList<String>();
            tabbarPopupWindowAdapter.setDatalist(datalist);
        } else if (position == 1) {
            ArrayList<String> datalist = new ArrayList<String>();
            tabbarPopupWindowAdapter.setDatalist(datalist);
        } else if (position == 2) {
            ArrayList<String> datalist = new ArrayList<String>();
            tabbarPopupWindowAdapter.setDatalist(datalist);
        }
        tabbarPopupWindowAdapter.notifyDataSetChanged();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Horizontal placement when the 110 dp popup is wider than the anchor. The first tab
        // shifts right 6 dp. The last tab shifts left by the overflow plus 6 dp, e.g. a 330 px
        // popup over a 216 px tab at density 3 moves left 114 + 18 = 132 px. Middle tabs are
        // centered, and a wide anchor is centered too.
        if (anchorView.getWidth() < GmuUtils.dip2px(this, TabbarPopupWindowWidthDP)) {
            int overflowWidth = GmuUtils.dip2px(this, TabbarPopupWindowWidthDP) - anchorView.getWidth();
            if (position == 0 && mMenusLength >= 2) {
                // 第一个tab，弹窗向右对齐
                location[0] += GmuUtils.dip2px(this, 6f);
            } else if (mMenusLength >= 2 && position == mMenusLength - 1) {
                // 最后一个tab，弹窗向左对齐
                location[0] = location[0] - overflowWidth - GmuUtils.dip2px(this, 6f);
            } else {
                int tabWidth = tabBar.getChildAt(position).getWidth();
                location[0] -= (GmuUtils.dip2px(this, TabbarPopupWindowWidthDP) - tabWidth) / 2;
            }
        } else {
            int tabWidth = tabBar.getChildAt(position).getWidth();
            location[0] += (tabWidth - GmuUtils.dip2px(this, TabbarPopupWindowWidthDP)) / 2;
        }
        // Shown only once the anchor is attached to a window. The popup is raised above the anchor
        // by the row count × 50 dp, plus 10 dp.
        if (anchorView.getWindowToken() != null) {
            tabbarPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0],
                    location[1] - GmuUtils.dip2px(this, tabbarPopupWindowAdapter.getCount() * TabbarPopupWindowItemWidthDP)
                            - GmuUtils.dip2px(this, 10f));
        }
    }

    /**
     * Handles every tab check. It finds the position whose view id, or the first child's id for a
     * FrameLayout wrapper, equals curId. It then runs the raised-button animations, notifies the
     * sub-page callback and, for non-event tabs, opens the page into the content container with
     * the tab's bundle and page id. The selection visuals change only when openGmu returns 0.
     * Last, the external click listener runs if the id changed.
     */
    @Override
    public boolean beforeTabChange(int oldId, int curId) {
        String urlContent;
        String objId;
        int position = -1;
        int startResutl = -1;
        // With no match, position stays −1 and all of the opening logic is skipped.
        for (int i = 0; i < mMenusLength; i++) {
            View tempView = tabBar.getChildAt(i);
            int tempViewId = -1;
            if (tempView instanceof FrameLayout) {
                tempViewId = ((FrameLayout) tempView).getChildAt(0).getId();
            } else {
                tempViewId = tempView.getId();
            }
            if (tempViewId == curId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            urlContent = mGmuBundles[position].getString("bundle_key_gmu_title");
            objId = getClass().getName() + "." + urlContent
                    + position;

            String type = mGmuBundles[position].getString("bundle_key_type");

            String url = mGmuBundles[position].getString("bundle_key_gmu_url");
            //触发凸起按钮动画
            if (mJuttingButton != null) {
                // The tapped raised button plays its animation; every other raised button gets
                // performAnimation(false).
                for (Map.Entry<Integer, JuttingTabBarButton> juttingTabBarButton : mJuttingButton.entrySet()) {
                    if (juttingTabBarButton.getKey() != position) {
                        juttingTabBarButton.getValue().performAnimation(false);
                    } else {
                        juttingTabBarButton.getValue().performAnimation();
                    }
                }
            }
            // Event tabs open no page; the sub-page callback receives KEY_JUTTINGBUTTON as the id
            // so it can react to the tap.
            if (!TextUtils.isEmpty(type) && "event".equals(type)) {
                if (mSubPageTabBarCallback != null) {
                    mSubPageTabBarCallback.beforeTabChange(position, GmuKeys.KEY_JUTTINGBUTTON);
                }
            } else {
                if (mSubPageTabBarCallback != null) {
                    mSubPageTabBarCallback.beforeTabChange(position, curId);
                }
                // Tapping the already selected tab again does nothing, unless goToLogin is set. In
                // that case the flag is cleared and the page is opened once more, which is the
                // post-login retry.
                if (oldId == curId
                        && tabBar.getChildAt(position).isSelected()) {
                    // 增加登录后保持当前tab不切换
                    if (goToLogin) {
                        goToLogin = false;
                    } else {
                        return false;
                    }

                }
                if (isFront) {
                    // 使用GMU框架进行跳转
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("containerId", getmLayout().getContent().getId());
                        jsonObject.put("pageid", objId);
                        startResutl = GmuManager.getInstance().openGmu(getActivity(), url, jsonObject,
                                mGmuBundles[position]);
                        // A result of −12 saves the tab in switchTempIndex and sets goToLogin, so
                        // onMessage("onLoginSuccess") can check it again.
                        if (startResutl == -12) {
                            switchTempIndex = position;
                            goToLogin = true;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        if (startResutl == 0) {
            mCurrentIndex = position;
            updateTabBarSelection(position);
        }

        // 提供给外部调用的Tabbar点击callback(提供给监听native切换回调使用)
        if (mTabBarClickListeners == null || curId == oldId) {
            return false;
        }
        // The listener is looked up for mCurrentIndex, the last tab opened with result 0, which
        // need not be the tab just tapped.
        urlContent = mGmuBundles[mCurrentIndex].getString("bundle_key_gmu_title");
        objId = getClass().getName() + "." + urlContent
                + mCurrentIndex;
        IGMUTabBarButtonClick clickListener = mTabBarClickListeners.get(objId);
        if (clickListener != null) {
            clickListener.onTabBarClick(mCurrentIndex);
        }

        return false;
    }

    /**
     * Redraws every tab for the given index. Icon choice for the selected tab is the selected
     * icon, else the normal icon, else the name menu_<i>_sel; unselected tabs use the icon or
     * menu_<i>. It also sets title colors, resizes raised buttons and sends an analytics event for
     * the selected tab. Afterwards every tab is disabled for 300 ms so repeated taps are dropped.
     */
    private void updateTabBarSelection(int curIndex) {
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        boolean isSelected = false;
        for (int i = 0; i < mMenusLength; i++) {
            View tempView = tabBar.getChildAt(i);
            String tempTitle = mGmuBundles[i].getString("bundle_key_gmu_title");
            String itemUrl = mGmuBundles[i].getString("bundle_key_gmu_url");
            String type = mGmuBundles[i].getString("bundle_key_type");
            String style = mGmuBundles[i].getString("bundle_key_style");
            String imgSrc = null;
            if (i == curIndex) {
                isSelected = true;
                if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_selected_icon"))) {
                    if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
                        imgSrc = "menu_" + i + "_sel";
                    } else {
                        imgSrc = mGmuBundles[i].getString("bundle_key_gmu_icon");
                    }
                } else {
                    // 优先使用配置的选中图标
                    imgSrc = mGmuBundles[i].getString("bundle_key_gmu_selected_icon");
                }
                try {
                    InformationCollection instance = InformationCollection
                            .getInstance();
                    if (instance != null) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("position", "menu_tab_" + i);
                        if (itemUrl != null && itemUrl.startsWith("http")) {
                            hashMap.put("startpage", itemUrl);
                            InformationCollection.getInstance().sendEvent(
                                    "enter_web_external", hashMap);
                        } else {
                            URI hostUrl = URI.create(itemUrl);
                            String host = hostUrl.getAuthority();
                            String fragment = hostUrl.getFragment();
                            if (fragment == null
                                    || TextUtils.isEmpty(fragment)) {
                                InformationCollection.getInstance().sendEvent(
                                        "enter_" + host, hashMap);
                            } else {
                                InformationCollection.getInstance().sendEvent(
                                        "enter_" + host + "_" + fragment,
                                        hashMap);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isSelected = false;
                if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
                    imgSrc = "menu_" + i;
                } else {
                    imgSrc = mGmuBundles[i].getString("bundle_key_gmu_icon");
                }
            }

            // Wrapped tabs are FrameLayouts whose first child is the real button.
            if (tempView instanceof FrameLayout) {
                tempView = ((FrameLayout) tempView).getChildAt(0);
            }
            Drawable imgDrawable = null;
            ApngDrawable apngDrawable = null;
            if (tempView instanceof TabBarButton) {
                TabBarButton skinButton = (TabBarButton) tempView;
                skinButton.getButtonText().setText(tempTitle);
                if (i == curIndex) {
                    skinButton.getButtonText().setTextColor(highLightColor);
                } else {
                    skinButton.getButtonText().setTextColor(normalColor);
                }

                // Paths under the local transfer directory are used as they are, while other names
                // are resolved in the GMU icon directory. A selected APNG shows its last frame on
                // the first draw after a rebuild, and on later selections plays once (loop limit
                // 1).
                if (imgSrc.startsWith(AppConfig.QII__LOCAL_FILEPATH_TRANSFER)) {
                    // 外部配置的继续使用外部配置
                    if (isSelected && isFirstLoadTabbar && ApngParser.isApng(imgSrc)) {
                        imgDrawable = ApngDrawable.fromFile(imgSrc).getLastFrameDrawable();
                    } else if (isSelected && !isFirstLoadTabbar && ApngParser.isApng(imgSrc)) {
                        apngDrawable = ApngDrawable.fromFile(imgSrc);
                        apngDrawable.setLoopLimit(1);
                    } else {
                        imgDrawable = GmuUtils.getDrawable(getActivity(), imgSrc);
                    }
                } else {
                    if (isSelected && isFirstLoadTabbar && ApngParser.isApng(GmuManager.getInstance().getGMUIconDirectory(imgSrc))) {
                        imgDrawable = ApngDrawable.fromFile(GmuManager.getInstance().getGMUIconDirectory(imgSrc)).getLastFrameDrawable();
                    } else if (isSelected && !isFirstLoadTabbar && ApngParser.isApng(GmuManager.getInstance().getGMUIconDirectory(imgSrc))) {
                        apngDrawable = ApngDrawable.fromFile(GmuManager.getInstance().getGMUIconDirectory(imgSrc));
                        apngDrawable.setLoopLimit(1);
                    } else {
                        imgDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(imgSrc));
                    }
                }
                if (imgDrawable != null) {
                    skinButton.getButtonImage().setVisibility(View.VISIBLE);
                    skinButton.getButtonImage().setImageDrawable(imgDrawable);
                } else if (apngDrawable != null) {
                    skinButton.getButtonImage().setVisibility(View.VISIBLE);
                    skinButton.getButtonImage().setImageDrawable(apngDrawable);
                } else {
                    // When no drawable loads, the icon is hidden and only the title shows.
                    skinButton.hideImage();
                }
            } else if (tempView instanceof ImageView) {
                // Event tabs always show their normal icon, never a selected one.
                if ("event".equals(type)) {
                    imgSrc = TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon")) ? "menu_" + i
                            : mGmuBundles[i].getString("bundle_key_gmu_icon");
                }
                if ("jutting".equals(style)) {
                    if (!TextUtils.isEmpty(imgSrc)) {
                        if (isSelected && isFirstLoadTabbar && ApngParser.isApng(GmuManager.getInstance().getGMUIconDirectory(imgSrc))) {
                            imgDrawable = ApngDrawable.fromFile(GmuManager.getInstance().getGMUIconDirectory(imgSrc)).getLastFrameDrawable();
                        } else if (isSelected && !isFirstLoadTabbar && ApngParser.isApng(GmuManager.getInstance().getGMUIconDirectory(imgSrc))) {
                            apngDrawable = ApngDrawable.fromFile(GmuManager.getInstance().getGMUIconDirectory(imgSrc));
                            apngDrawable.setLoopLimit(1);
                        } else {
                            imgDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(imgSrc));
                        }
                        // The icon goes on the raised button with bounds of one tab width square.
                        if (imgDrawable != null && mJuttingButton != null && mJuttingButton.get(i) != null) {
                            imgDrawable.setBounds(0, 0, mButtonWidth, mButtonWidth);
                            mJuttingButton.get(i).setImageDrawable(imgDrawable);
                        } else if (apngDrawable != null && mJuttingButton != null && mJuttingButton.get(i) != null) {
                            //动画里面的图片的宽高调整
                            apngDrawable.setBounds(0, 0, mButtonWidth, mButtonWidth);
                            mJuttingButton.get(i).setImageDrawable(apngDrawable);
                        }
                        if (imgDrawable != null || apngDrawable != null) {
                            if (mJuttingButton != null && mJuttingButton.get(i) != null && !TextUtils.isEmpty(imgSrc)) {
                                // The placeholder in the tab bar gets a transparent drawable, so
                                // only the raised button shows the icon.
                                ColorDrawable drawable = new ColorDrawable(0);
                                ((ImageView) tempView).setImageDrawable(drawable);

                                // Same read and range check of juttedPercent as in
                                // parseMenuConfig, so the sizes match the initial layout.
                                double juttedPercent = 0.375;
                                if (null != mGmuBundles[i].get("juttedPercent") && mGmuBundles[i].get("juttedPercent") instanceof Number) {
                                    juttedPercent = mGmuBundles[i].getDouble("juttedPercent");
                                    if (!(juttedPercent >= 0.0 && juttedPercent <= 0.5)) {
                                        //超出范围，按默认比例计算
                                        juttedPercent = 0.375;
                                    }
                                }
                                JuttingTabBarButton jucttingTabBtn = mJuttingButton.get(i);

                                //设置凸起按钮的宽度
                                int jucttingTabBtnWidth = mButtonWidth;
                                //设置凸起按钮的高度
                                int jucttingTabBtnHeight;
                                //设置凸起按钮的相对坐标
                                int marginTitleTop;
                                RelativeLayout.LayoutParams img_para;
                                // For the selected tab, only a "selected"-type button is resized,
                                // growing to the floating size with the same formulas as
                                // parseMenuConfig. Other types keep their size and only change
                                // title color.
                                if (i == curIndex) {
                                    //设置title字体颜色
                                    jucttingTabBtn.getText().setTextColor(highLightColor);
                                    //漂浮样式
                                    if ("selected".equals(type)) {
                                        if (jucttingTabBtn.getText().getVisibility() == View.VISIBLE) {
                                            jucttingTabBtnHeight = (int) ((32 / (1 - juttedPercent) + 18) * density);
                                            jucttingTabBtnWidth = mButtonWidth;
                                            // marginTitleTop first holds the icon size 32/(1−p) dp
                                            // for the image params, and is then reset to the 7 dp
                                            // top margin.
                                            marginTitleTop = (int) (32 / (1 - juttedPercent) * density);
                                            img_para = (RelativeLayout.LayoutParams) jucttingTabBtn.getImage().getLayoutParams();
                                            img_para.width = marginTitleTop;
                                            img_para.height = img_para.width;
                                            jucttingTabBtn.getImage().setLayoutParams(img_para);
                                            marginTitleTop = (int) (7 * density);
                                        } else {
                                            jucttingTabBtnHeight = (int) (57 / (1 - juttedPercent) * density);
                                            jucttingTabBtnWidth = jucttingTabBtnHeight;
                                            marginTitleTop = 0;
                                        }
                                        //当前元素的margin left 值
                                        int marginLeft = i * mButtonWidth - (jucttingTabBtnWidth - mButtonWidth) / 2;
                                        //设置按钮的宽和高
                                        ViewGroup.LayoutParams params1 = jucttingTabBtn.getLayoutParams();
                                        params1.width = jucttingTabBtnWidth;
                                        params1.height = jucttingTabBtnHeight;
                                        jucttingTabBtn.setLayoutParams(params1);
                                        ConstraintSetUtils.setViewMargin(jucttingTabBtn, marginLeft, Integer.MIN_VALUE, Integer.MIN_VALUE, marginTitleTop);
                                    }
                                } else {
                                    //设置title字体颜色
                                    jucttingTabBtn.getText().setTextColor(normalColor);
                                    //漂浮样式
                                    if ("selected".equals(type)) {
                                        // An unselected "selected"-type tab shrinks back to the
                                        // flat 46 dp button with a full-size image and a 7 dp top
                                        // margin. Other types keep their fixed floating size.
                                        jucttingTabBtnWidth = mButtonWidth;
                                        jucttingTabBtnHeight = (int) (46 * density);
                                        marginTitleTop = (int) (7 * density);

                                        //设置图片大小
                                        img_para = (RelativeLayout.LayoutParams) jucttingTabBtn.getImage().getLayoutParams();
                                        img_para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                        img_para.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                        jucttingTabBtn.getImage().setLayoutParams(img_para);
                                    } else {
                                        if (jucttingTabBtn.getText().getVisibility() == View.VISIBLE) {
                                            jucttingTabBtnHeight = (int) ((32 / (1 - juttedPercent) + 18) * density);
                                            jucttingTabBtnWidth = mButtonWidth;
                                            marginTitleTop = (int) (32 / (1 - juttedPercent) * density);
                                            img_para = (RelativeLayout.LayoutParams) jucttingTabBtn.getImage().getLayoutParams();
                                            img_para.width = marginTitleTop;
                                            img_para.height = img_para.width;
                                            jucttingTabBtn.getImage().setLayoutParams(img_para);
                                            marginTitleTop = (int) (7 * density);
                                        } else {
                                            jucttingTabBtnHeight = (int) (57 / (1 - juttedPercent) * density);
                                            jucttingTabBtnWidth = jucttingTabBtnHeight;
                                            marginTitleTop = 0;
                                        }
                                    }
                                    //当前元素的margin left 值
                                    int marginLeft = i * mButtonWidth - (jucttingTabBtnWidth - mButtonWidth) / 2;
                                    //设置按钮的宽和高
                                    ViewGroup.LayoutParams params1 = jucttingTabBtn.getLayoutParams();
                                    params1.width = jucttingTabBtnWidth;
                                    params1.height = jucttingTabBtnHeight;
                                    jucttingTabBtn.setLayoutParams(params1);
                                    ConstraintSetUtils.setViewMargin(jucttingTabBtn, marginLeft, Integer.MIN_VALUE, Integer.MIN_VALUE, marginTitleTop);
                                }
                            }
                        }
                    }
                } else {
                    // For a plain icon tab, the drawable bounds match the view's current size.
                    // When nothing loads, the slot is set GONE.
                    if (!TextUtils.isEmpty(imgSrc)) {
                        if (isSelected && isFirstLoadTabbar && ApngParser.isApng(GmuManager.getInstance().getGMUIconDirectory(imgSrc))) {
                            imgDrawable = ApngDrawable.fromFile(GmuManager.getInstance().getGMUIconDirectory(imgSrc)).getLastFrameDrawable();
                        } else if (isSelected && !isFirstLoadTabbar && ApngParser.isApng(GmuManager.getInstance().getGMUIconDirectory(imgSrc))) {
                            apngDrawable = ApngDrawable.fromFile(GmuManager.getInstance().getGMUIconDirectory(imgSrc));
                            apngDrawable.setLoopLimit(1);
                        } else {
                            imgDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(imgSrc));
                        }
                        if (imgDrawable != null) {
                            tempView.setVisibility(View.VISIBLE);
                            imgDrawable.setBounds(0, 0, tempView.getWidth(), tempView.getHeight());
                            ((ImageView) tempView).setImageDrawable(imgDrawable);
                        } else if (apngDrawable != null) {
                            tempView.setVisibility(View.VISIBLE);
                            //动画里面的图片的宽高调整
                            apngDrawable.setBounds(0, 0, tempView.getWidth(), tempView.getHeight());
                            ((ImageView) tempView).setImageDrawable(apngDrawable);
                        } else {
                            ((ImageView) tempView).setVisibility(View.GONE);
                        }
                    }
                }
            }

        }

        // Cleared after the first redraw, so later selections play APNG icons.
        isFirstLoadTabbar = false;

        for (int index = 0; index < mMenusLength; index++) {
            // 300ms 内禁止再次点击 tab
            View view = tabBar.getChildAt(index);
            if (view != null) {
                view.setEnabled(false);
                view.setClickable(false);
            }
        }

        postDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < GMUActivity.this.mMenusLength; index++) {
                    View view = GMUActivity.this.tabBar.getChildAt(index);
                    if (view != null) {
                        view.setEnabled(true);
                        view.setClickable(true);
                    }
                }
            }
        }, 300);
    }

    /**
     * Set together with switchTempIndex when an open returns −12. It lets one check of the same
     * tab pass the guard in beforeTabChange.
     */
    private boolean goToLogin = false;

    /**
     * The fragment registered under FRAGMENT_ON_ACTIVITY_RESULT_TAG gets the result first, and
     * then the normal activity dispatch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_ON_ACTIVITY_RESULT_TAG);
        if(fragment != null){
            fragment.onActivityResult(requestCode,resultCode,intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 注册推送回调
     */
    private void registerPushCallback() {
        // When a push action arrives, navigation happens only for push type 1 or while the app is
        // in the foreground. The extra whose key is the AppConfig value push_extra is parsed as
        // JSON, and its url is opened unless it is empty or starts with http. Parse errors are
        // printed and ignored, and onResult does nothing.
        if (AbstractPushManager.getInstance() != null) {
            AbstractPushManager.getInstance().setReceivePushCallBack(new HLPushReceiveCallBack() {

                @Override
                public void onResult(String result, Bundle bundle) {

                }

                @Override
                public void onAction(String action, Bundle bundle) {
                    //透传模式或App在前台时处理跳转
					if (AbstractPushManager.getType() == 1 || !HybridCore.getInstance().isIsAppBackground()) {
                        // 如果跳转路径为h5，则不处理
                        if (bundle != null && bundle.getString(AppConfig.getConfig("push_extra")) != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(bundle.getString(AppConfig.getConfig("push_extra")));
                                String jumpUrl = jsonObject.optString("url");
                                if (!TextUtils.isEmpty(jumpUrl) && !jumpUrl.startsWith("http")) {
                                    openJumpPage(jumpUrl);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Called with no URL, it takes the "jumpto" value stored in the "gmu" preferences and clears
     * it; onWindowFocusChanged picks up a pending jump this way. A URL is cached for later while
     * the app is in the background, and opened at once otherwise.
     */
    private void openJumpPage(String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("gmu", 0);
            if (sharedPreferences != null) {
                jumpUrl = sharedPreferences.getString("jumpto", "");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("jumpto", "");
                editor.apply();
            }
        }
        if (!TextUtils.isEmpty(jumpUrl)) {
            if (HybridCore.getInstance().isIsAppBackground()) {
                CachedStartActivityManager.getInstance().addPushOpenParams(jumpUrl,null,null);
            } else {
                GmuManager.getInstance().openGmu(this, jumpUrl);
            }
        }
    }

    /**
     * 窗口获得焦点后预加载其他TAB页面
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Every focus gain applies a pending switchTabIndex and takes any stored jump target; the
        // first qualifying focus also preloads tabs.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!hasAdPage && isFirstRun && mNeedPreLoad) {
                // 预加载其他tab页面
                for (int index = 0; index < mMenusLength; index++) {
                    if (index == defaultSelectedIndex) {
                        continue;
                    }
                    String url = mGmuBundles[index]
                            .getString("bundle_key_gmu_url");
                    // 轻应用不预加载
                    if (url.contains("gmu://lightweb")) {
                        continue;
                    }
                    String urlContent = mGmuBundles[index]
                            .getString("bundle_key_gmu_title");
                    String objId = getClass().getName() + "."
                            + urlContent + index;
                    String type = mGmuBundles[index].getString("bundle_key_type");
                    if (TextUtils.isEmpty(url) || (!TextUtils.isEmpty(type) && "event".equals(type))) {
                        continue;
                    }

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pageid", objId);
                        jsonObject.put("containerId", getmLayout().getContent().getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle(mGmuBundles[index]);
                    bundle.putBoolean("bundle_key_need_cache", true);
                    GmuManager.getInstance().preLoadGmuPage(this, url,
                            jsonObject, bundle);

                }

                // 预加载结束后，把预加载的Fragment都隐藏起来
                for (int index = 0; index < mMenusLength; index++) {
                    if (index == defaultSelectedIndex) {
                        continue;
                    }
                    String urlContent = mGmuBundles[index]
                            .getString("bundle_key_gmu_title");
                    String url = mGmuBundles[index]
                            .getString("bundle_key_gmu_url");
                    String type = mGmuBundles[index].getString("bundle_key_type");
                    if (TextUtils.isEmpty(url) || (!TextUtils.isEmpty(type) && "event".equals(type))) {
                        continue;
                    }
                    String objId = getClass().getName() + "."
                            + urlContent + index;
                    Object page = HybridCore.getInstance().getPageManager()
                            .getPage(objId);
                    // Each preloaded page found in the page manager is hidden in its own
                    // transaction. executePendingTransactions applies it at once, and
                    // commitAllowingStateLoss does not throw if state was already saved.
                    if (page != null) {
                        Fragment fragment = (Fragment) page;
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager
                                .beginTransaction();
                        ft.hide(fragment);
                        ft.commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }
                }
                isFirstRun = false;
                mNeedPreLoad = false;
            } else if (hasAdPage) {
                // After an ad page the preload is given up for good, since isFirstRun is cleared
                // here.
                hasAdPage = false;
                isFirstRun = false;
            }

            // 切换页面
            if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))
                    && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
                // A pending switchTabIndex is applied and then reset to the string "null"; a value
                // that does not parse is ignored.
                try {
                    switchTab(Integer.parseInt(AppConfig.getConfig("switchTabIndex")));
                    AppConfig.setConfig("switchTabIndex", "null");
                } catch (Exception e) {
                }
            }

            // Takes any stored jumpto target and opens it.
            openJumpPage(null);
        }
    }

    /**
     * 注册角标及侧滑菜单广播
     */
    private void registerMyReceiver() {
        // Unregistering before registering keeps a single registration even though onResume runs
        // many times. A new receiver object is made only after onStop, finish or onDestroy cleared
        // the old one.
        if (mainPageBadgeBroadcastReceiver == null) {
            mainPageBadgeBroadcastReceiver = new MainPageBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellebex.add_tabbarBadge");
        filter.addAction("com.wellebex.remove_tabbarBadge");
        filter.addAction("com.wellebex.openSlideMenu");
        filter.addAction("com.wellebex.closeSlideMenu");
        filter.addAction("com.wellebex.SlideMenu");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        localBroadcastManager.unregisterReceiver(mainPageBadgeBroadcastReceiver);
        localBroadcastManager.registerReceiver(mainPageBadgeBroadcastReceiver, filter);

    }

    /**
     * Frame loop for opening and closing the slide menu. curretStep grows by TRANS_STEP = 300 / 16
     * = 18 per frame, so about 17 frames (0, 18 … 288) run before the final snap at 306. Each
     * frame removes pending messages of its kind and reschedules at the next 16 ms boundary of the
     * wall clock. One counter is shared by both directions and reset to 0 when a loop ends.
     */
    private Handler mAnimationHandler = new Handler() {
        int curretStep = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == SHOW_SLIDE_HANDLER_WHAT) {
                removeMessages(SHOW_SLIDE_HANDLER_WHAT);
                if (curretStep <= ANIM_DURATION) {
                    float scale = mInterpolator.getInterpolation((float) curretStep
                            / (float) ANIM_DURATION);
                    // Content offset eases from its start, −transX, to the open width. For
                    // example, with transX = −400 and an open width of 864, scale 0.5 gives 400 +
                    // 464 × 0.5 = 632 px.
                    float tempTransX = -transX + (WIDTH_SCALE * mScreenWidth - (-transX)) * scale;
                    getBaseLayout().scrollContentTo(-tempTransX, 0);
                    if (mSlideLayout != null) {
                        // Menu scroll goes from (1 − WIDTH_SCALE) × width + transX / STEP_SCALE at
                        // scale 0, which matches the drag position (e.g. 216 − 100 = 116), to 0 at
                        // scale 1.
                        mSlideLayout.scrollTo((int) ((-(1 - WIDTH_SCALE) * mScreenWidth + -transX
                                / STEP_SCALE) * (scale - 1)), 0);
                    }
                    if (mDarkMask != null) {
                        // Mask alpha eases from lastAlpha to 0.5.
                        mDarkMask.setAlpha(lastAlpha + (0.5f - lastAlpha) * scale);
                    }
                    curretStep += TRANS_STEP;
                    long ticks = System.currentTimeMillis();
                    sendEmptyMessageDelayed(SHOW_SLIDE_HANDLER_WHAT, FRAM_STEP
                            - (ticks % FRAM_STEP));
                } else {
                    getBaseLayout().scrollContentTo(-(WIDTH_SCALE * mScreenWidth), 0);
                    if (mSlideLayout != null) {
                        mSlideLayout.scrollTo(0, 0);
                    }
                    if (mDarkMask != null) {
                        mDarkMask.setAlpha(0.5f);
                    }
                    curretStep = 0;
                }
            } else if (msg != null && msg.what == CLOSE_SLIDE_HANDLER_WHAT) {
                removeMessages(CLOSE_SLIDE_HANDLER_WHAT);
                if (curretStep <= ANIM_DURATION) {
                    float scale = mInterpolator.getInterpolation((float) curretStep
                            / (float) ANIM_DURATION);
                    // deltaX > 0 means the close follows a rightward drag that did not open the
                    // menu, so the content returns from −deltaX to 0. Otherwise the menu was open
                    // and dragged left, so the content returns from −(open width + deltaX), e.g.
                    // −(864 − 200) = −664.
                    if (deltaX > 0) {
                        float tempTransX = -deltaX * (1 - scale);
                        getBaseLayout().scrollContentTo(tempTransX, 0);
                        if (mSlideLayout != null) {
                            mSlideLayout.scrollTo(
                                    (int) ((1 - WIDTH_SCALE) * mScreenWidth + tempTransX
                                            / STEP_SCALE), 0);
                        }
                        if (mDarkMask != null) {
                            mDarkMask.setAlpha(lastAlpha - lastAlpha * scale);
                        }
                    } else {
                        float tempTransX = -(WIDTH_SCALE * mScreenWidth + deltaX) * (1 - scale);
                        getBaseLayout().scrollContentTo(tempTransX, 0);
                        if (mSlideLayout != null) {
                            mSlideLayout.scrollTo(
                                    (int) ((1 - WIDTH_SCALE) * mScreenWidth + tempTransX
                                            / STEP_SCALE), 0);
                        }
                        if (mDarkMask != null) {
                            mDarkMask.setAlpha(lastAlpha - lastAlpha * scale);
                        }
                    }
                    curretStep += TRANS_STEP;
                    long ticks = System.currentTimeMillis();
                    sendEmptyMessageDelayed(CLOSE_SLIDE_HANDLER_WHAT, FRAM_STEP
                            - (ticks % FRAM_STEP));
                } else {
                    // Final state: content at 0 and the menu back at its hidden offset. The mask
                    // is removed, and touch goes back to the content and header and away from the
                    // menu.
                    getBaseLayout().scrollContentTo(0, 0);
                    if (mSlideLayout != null) {
                        mSlideLayout.scrollTo((int) (mScreenWidth * (1 - WIDTH_SCALE)), 0);
                    }
                    if (mDisableTouchShowing && mDarkMask != null) {
                        mDarkMask.setAlpha(0);
                        getBaseLayout().getContainer().removeView(mDarkMask);
                        mDisableTouchShowing = false;
                    }
                    if (!getmLayout().getContentTouchAble()) {
                        getmLayout().setContentTouchAble(true);
                        if (getHeader() != null) {
                            getHeader().setContentTouchAble(true);
                        }
                        if (mSlideLayout != null) {
                            mSlideLayout.setContentTouchAble(false);
                        }
                    }
                    curretStep = 0;
                }
            }
        }
    };

    /**
     * Touch-down point; drag distances are measured from here.
     */
    private float lastX = 0.0f;

    private float moveX = 0.0f;

    private float lastY = 0.0f;

    private float moveY = 0.0f;

    /**
     * Horizontal drag since touch-down. While sliding it is clamped to between 0 and the open
     * width, and the close animation uses it to know where it starts.
     */
    private float deltaX = 0.0f;

    /**
     * Content container scrollX, read on moves, at touch-up and before broadcast-driven
     * animations. It is negative while the content is pushed right.
     */
    private float transX = 0.0f;

    /**
     * Mask alpha when an animation starts.
     */
    private float lastAlpha = 0.0f;

    private DecelerateInterpolator mInterpolator = new DecelerateInterpolator();

    /**
     * Time of the last handled touch event. A non-UP event that arrives within FRAM_STEP of it
     * skips the slide handling and is only passed on.
     */
    private long lastTime = 0;

    /**
     * Touch-down time, used for the 200 ms quick-release test.
     */
    private long downTime = 0;

    /**
     * True once an opening drag has started; cleared at touch-up.
     */
    private boolean inSliding = false;

    /**
     * Reads slide-menu gestures before any child view sees the event, and always passes the event
     * on to the normal dispatch. Without a slide menu nothing is inspected.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mSlideLayout != null) {
            if (event.getAction() != MotionEvent.ACTION_UP
                    && (System.currentTimeMillis() - lastTime < FRAM_STEP)) {
                /*
                 * From System we received too much events. Just drop it.
                 */
                return super.dispatchTouchEvent(event);
            }
            lastTime = System.currentTimeMillis();

            // DOWN records the start point and time. MOVE is handled only when the touch began in
            // the left edge zone (x < TOUCH_THRESHOLD_WIDTH) or the menu is open. UP decides
            // whether to open or close.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                lastX = event.getX();
                lastY = event.getY();
                deltaX = 0.0f;
                moveX = 0.0f;
                downTime = System.currentTimeMillis();
            } else if ((event.getAction() == MotionEvent.ACTION_MOVE)
                    && (lastX < TOUCH_THRESHOLD_WIDTH || mSlideOpened)) {
                /*
                 * 注意：
                 * onTouchEvent方法触发时X轴取值为 相对触发控件坐标:
                 * event.getX() % mScreenWidth，实际使用时应该使用Y轴相对偏移
                 * dispatchTouchEvent方法中X轴取值为系统当前时间轴绝对坐标:
                 * event.getX() < mScreenWidth有时触发不到
                 * 解决方案：使用Y轴偏移，屏蔽掉X轴大幅偏移事件
                 * 对于“左右晃动”这种特殊操作，我们不能得到优雅的配合体验，不做支持
                 */
                moveY = event.getY();
                /*
                 * 当X轴小于阈值进入响应范围且Y轴偏移较大时不做处理
                 */
                if (!inSliding && !mSlideOpened
                        && ((moveY - lastY > THRESHOLD_WIDTH * 2) || (moveY - lastY < -THRESHOLD_WIDTH * 2))) {
                    // The limit is 2 × THRESHOLD_WIDTH = 40 px of vertical travel before any slide
                    // has started.
                    return super.dispatchTouchEvent(event);
                }
                moveX = event.getX();
                deltaX = moveX - lastX;

                // transX is read before this event's scroll is applied, so the mask alpha set
                // below trails the content by one event.
                transX = getBaseLayout().getContainer().getScrollX();
                if (inSliding) {
                    // While sliding, the drag is clamped to between 0 and WIDTH_SCALE × width, and
                    // touch moves from the content and header to the menu.
                    deltaX = deltaX > WIDTH_SCALE * mScreenWidth ? WIDTH_SCALE
                            * mScreenWidth : deltaX;
                    deltaX = deltaX < 0 ? 0 : deltaX;
                    if (getmLayout().getContentTouchAble()) {
                        getmLayout().setContentTouchAble(false);
                        if (getHeader() != null) {
                            getHeader().setContentTouchAble(false);
                        }
                        if (mSlideLayout != null) {
                            mSlideLayout.setContentTouchAble(true);
                        }
                    }
                }

                // An opening drag starts after 20 px to the right. If the drag comes back to
                // exactly 0, the mask is removed and touch goes back to the content.
                if (deltaX >= THRESHOLD_WIDTH || inSliding) {
                    if (deltaX == 0 && mDisableTouchShowing && mDarkMask != null) {
                        getBaseLayout().getContainer().removeView(mDarkMask);
                        mDisableTouchShowing = false;
                        if (!getmLayout().getContentTouchAble()) {
                            getmLayout().setContentTouchAble(true);
                            if (getHeader() != null) {
                                getHeader().setContentTouchAble(true);
                            }
                            if (mSlideLayout != null) {
                                mSlideLayout.setContentTouchAble(false);
                            }
                        }
                    }
                    if (!mSlideOpened) {
                        inSliding = true;
                        if (!mDisableTouchShowing) {
                            mDisableTouchShowing = true;
                            if (mDarkMask != null) {
                                getBaseLayout().getContainer().addViewToFullContent(mDarkMask);
                            }
                        }
                        getBaseLayout().scrollContentTo(-deltaX, 0);
                        if (mSlideLayout != null) {
                            // The content follows the finger while the menu moves a quarter as
                            // far; deltaX = 400 gives a menu scroll of 216 − 100 = 116.
                            mSlideLayout.scrollTo((int) ((1 - WIDTH_SCALE) * mScreenWidth + (deltaX
                                    * (-1) / STEP_SCALE)), 0);
                        }
                        if (mDarkMask != null) {
                            mDarkMask.setAlpha(-transX / (WIDTH_SCALE * mScreenWidth) * 0.5f);
                        }
                    }
                } else if (deltaX <= -THRESHOLD_WIDTH && mSlideOpened) {
                    // Closing drag on an open menu: the content offset is the open width plus
                    // deltaX (which is negative), stopping at 0 once the drag passes the full
                    // width.
                    if ((-WIDTH_SCALE * mScreenWidth) - deltaX > 0) {
                        getBaseLayout().scrollContentTo(0, 0);
                        if (mSlideLayout != null) {
                            mSlideLayout.scrollTo((int) ((1 - WIDTH_SCALE) * mScreenWidth), 0);
                        }
                    } else {
                        // For example, with an open width of 864 and deltaX = −200, the content
                        // scrolls to −664 and the menu to 50.
                        getBaseLayout().scrollContentTo(-WIDTH_SCALE * mScreenWidth - deltaX, 0);
                        if (mSlideLayout != null) {
                            mSlideLayout.scrollTo((int) ((-deltaX / STEP_SCALE)), 0);
                        }
                    }
                    if (mDarkMask != null) {
                        mDarkMask.setAlpha(-transX / (WIDTH_SCALE * mScreenWidth) * 0.5f);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On touch-up, a rightward drag (at least 20 px, or already sliding) opens the
                // menu if released within 200 ms or with the content past half the screen;
                // otherwise it closes.
                transX = getBaseLayout().getContainer().getScrollX();
                if (mDarkMask != null) {
                    lastAlpha = mDarkMask.getAlpha();
                }
                long upTime = System.currentTimeMillis();
                if (deltaX > 0) {
                    if ((inSliding || deltaX >= THRESHOLD_WIDTH) && transX < (WIDTH_SCALE * mScreenWidth)) {
                        if (upTime - downTime < THRESHOLD_TIME) {
                            showSlideAnimation();
                        } else if (-transX >= (mScreenWidth / 2)) {
                            showSlideAnimation();
                        } else {
                            closeSlideAnimation();
                        }
                    }
                } else {
                    // With the menu open, a release to the right of the menu edge (x > WIDTH_SCALE
                    // × width) closes it. A leftward drag of at least 20 px closes on a quick
                    // release; otherwise the half-screen rule decides.
                    if (mSlideOpened && event.getX() > WIDTH_SCALE * mScreenWidth) {
                        closeSlideAnimation();
                    } else if (deltaX <= -THRESHOLD_WIDTH && transX < 0) {
                        if (upTime - downTime < THRESHOLD_TIME) {
                            closeSlideAnimation();
                        } else if (-transX >= (mScreenWidth / 2)) {
                            showSlideAnimation();
                        } else {
                            closeSlideAnimation();
                        }
                    } else if (deltaX > THRESHOLD_WIDTH || deltaX <= -THRESHOLD_WIDTH) {
                        // The remaining case, a leftward drag of at least 20 px with the content
                        // not pushed right, only marks the menu closed.
                        mSlideOpened = false;
                    }
                }
                inSliding = false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Does nothing without a slide menu. It marks the menu open before animating, moves touch from
     * the content and header to the menu, and attaches the mask once, with mDisableTouchShowing
     * guarding against a second add. Callers set transX and lastAlpha first so the animation
     * starts from the current position.
     */
    public void showSlideAnimation() {
        if (mSlideLayout == null) {
            return;
        }
        mSlideOpened = true;
        if (getmLayout().getContentTouchAble()) {
            getmLayout().setContentTouchAble(false);
            if (getHeader() != null) {
                getHeader().setContentTouchAble(false);
            }
            if (mSlideLayout != null) {
                mSlideLayout.setContentTouchAble(true);
            }
        }
        if (!mDisableTouchShowing) {
            mDisableTouchShowing = true;
            if (mDarkMask != null) {
                getBaseLayout().getContainer().addViewToFullContent(mDarkMask);
            }
        }
        mAnimationHandler.sendEmptyMessage(SHOW_SLIDE_HANDLER_WHAT);
    }

    /**
     * Marks the menu closed at once; the mask removal and the touch restore happen when the frame
     * loop ends.
     */
    public void closeSlideAnimation() {
        if (mSlideLayout == null) {
            return;
        }
        mSlideOpened = false;
        mAnimationHandler.sendEmptyMessage(CLOSE_SLIDE_HANDLER_WHAT);
    }

    /**
     * Acts only when the footer's shown state differs from the request, and isShown also depends
     * on the ancestors' visibility. Showing slides the footer up from its own height over 500 ms
     * and makes it visible at the end. Hiding sets it GONE as the slide starts. Returns true on
     * every path.
     */
    public boolean showTabBar(boolean isShow, boolean animated) {
        if (getmLayout().getFooter().isShown() != isShow) {
            if (isShow) {
                if (animated) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(500);

                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getFooter().setVisibility(View.VISIBLE);
                        }
                    });
                    getFooter().startAnimation(translateAnimation);
                } else {
                    getFooter().setVisibility(View.VISIBLE);
                }
            } else {
                if (animated) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    translateAnimation.setDuration(500);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            getFooter().setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    getFooter().startAnimation(translateAnimation);
                } else {
                    getFooter().setVisibility(View.GONE);
                }
            }
        }
        return true;
    }

    /**
     * A null argument keeps the current value. New colors are stored for later redraws and applied
     * now only to TabBarButton titles, with mCurrentIndex getting the highlight. Raised-button
     * titles pick them up at the next updateTabBarSelection. Returns true.
     */
    public boolean setTabBarStyle(Integer textColor, Integer textHighLightColor, Integer backgroundColor) {
        TabBarGroup group = getTabBarGroup();
        if (backgroundColor != null) {
            group.setBackgroundColor(backgroundColor.intValue());
        }
        if (textHighLightColor != null) {
            highLightColor = textHighLightColor.intValue();
        }
        if (textColor != null) {
            normalColor = textColor.intValue();
        }
        for (int i = 0; i < mMenusLength; i++) {
            View view = group.getChildAt(i);
            if (view != null) {
                if (view instanceof FrameLayout) {
                    view = ((FrameLayout) view).getChildAt(0);
                }
                if (view instanceof TabBarButton) {
                    TabBarButton tabButton = (TabBarButton) view;
                    if (i == mCurrentIndex) {
                        tabButton.getButtonText().setTextColor(highLightColor);
                    } else {
                        tabButton.getButtonText().setTextColor(normalColor);
                    }
                }
            }
        }
        return true;
    }

    /**
     * With no tab bar or only one tab, returns true and changes nothing. Otherwise a background
     * task saves http(s) icons under lightweb/icon/ in the local transfer directory as
     * lwmenu_icon<index> and lwmenu_icon_sel<index>, and stores the returned paths; other
     * non-empty values are stored as given. On completion the title is set (null becomes empty)
     * and every tab is redrawn. An out-of-range index is ignored, and the method always returns
     * true.
     */
    public boolean setTabBarItem(int index, String title, final String icon,
                                 final String selectedIcon) {
        if (tabBar == null || mGmuBundles == null || mGmuBundles.length <= 1) {
            return true;// 该情况没有tabbar
        }
        if (index > -1 && index < mGmuBundles.length) {
            new AsyncTask<Object, Integer, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    File lightwebDir = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER
                            + "lightweb/");
                    if (!lightwebDir.exists()) {
                        lightwebDir.mkdir();
                    }
                    // index是第几个item
                    if (!TextUtils.isEmpty(icon) && (icon.startsWith("http://") || icon.startsWith("https://"))) {
                        String imageName = "lwmenu_icon" + index;
                        String iconPath = ImageTool.saveImageToStorage(icon,
                                AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/icon/", imageName);

                        mGmuBundles[index].putString("bundle_key_gmu_icon", iconPath);
                    } else if (!TextUtils.isEmpty(icon)) {
                        mGmuBundles[index].putString("bundle_key_gmu_icon", icon);
                    }

                    if (!TextUtils.isEmpty(selectedIcon) && (selectedIcon.startsWith("http://")
                            || selectedIcon.startsWith("https://"))) {
                        String imageName = "lwmenu_icon_sel" + index;
                        String selectedIconPath = ImageTool.saveImageToStorage(selectedIcon,
                                AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/icon/",
                                imageName);
                        mGmuBundles[index].putString("bundle_key_gmu_selected_icon", selectedIconPath);
                    } else if (!TextUtils.isEmpty(selectedIcon)) {
                        mGmuBundles[index].putString("bundle_key_gmu_selected_icon", selectedIcon);
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if (title == null) {
                        mGmuBundles[index].putString("bundle_key_gmu_title", "");
                    } else {
                        mGmuBundles[index].putString("bundle_key_gmu_title", title);
                    }

                    updateTabBarSelection(mCurrentIndex);

                }
            }.execute();
        }
        return true;
    }

    /**
     * Replaces the static callback, so the change applies to every instance.
     */
    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {
        mSubPageTabBarCallback = callback;
    }

    /**
     * Registers the listener under the page id that beforeTabChange builds (class name + "." +
     * title + index). An empty id or a null listener is ignored, and a repeated id replaces the
     * earlier listener.
     */
    public void setTabBarClickListener(String pageId, IGMUTabBarButtonClick listener) {
        if (mTabBarClickListeners == null) {
            mTabBarClickListeners = new Hashtable<String, IGMUTabBarButtonClick>();
        }
        if (mTabBarClickListeners != null & !TextUtils.isEmpty(pageId) & listener != null) {
            mTabBarClickListeners.put(pageId, listener);
        }
    }

    /**
     * Applies the given View visibility constant to every raised button; does nothing when there
     * are none.
     */
    public void showJuttingTab(int visibility) {
        if (mJuttingButton != null) {
            for (Integer index : mJuttingButton.keySet()) {
                mJuttingButton.get(index).setVisibility(visibility);
            }
        }
    }

    /**
     * Drops the badge/slide receiver as soon as finishing starts, so later broadcasts no longer
     * reach this activity.
     */
    @Override
    public void finish() {
        super.finish();

        if (null != myService) {
            unregisterReceiver(myService);
        }
        if (mainPageBadgeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainPageBadgeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    /**
     * The receiver is unregistered on leaving the screen, except while an ad page is up; onResume
     * then registers a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!hasAdPage && mainPageBadgeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    public static String getGMUName() {
        return "main";
    }

    /**
     * Attached to the current web page in onResume. When loading ends, the ad decision runs (at
     * most once) and the splash is removed after 500 ms. Then, if a notice is still due,
     * opennotice is forced true, so the request goes out even right after an ad page opened.
     */
    private OnPageLoadListener mOnPageLoadingListener = new OnPageLoadListener() {
        @Override
        public void onLoading(boolean loading) {
            if (!loading) {
                showAd();
                delayDismissOverlayView();

            }

            if (loading == false & isNeedNotice) {
                opennotice = true;
                notice();
                if (opennotice == true) {
                    isNeedNotice = false;
                } else {
                    opennotice = true;
                    isNeedNotice = true;
                }
            }

        }
    };

    /**
     * Web pages hide the tab bar with 0 and show it with 1. The call is ignored when there is only
     * one main menu, where the footer is already hidden, and for any other value.
     */
    private CommonWebFragment.TabBarStatusListener mTabBarStatusListener = new CommonWebFragment.TabBarStatusListener() {

        @Override
        public void setStatus(int status) {
            // 0 隐藏tabbar，1 显示tabbar
            if (status == 0) {
                if (GmuManager.getInstance().getMainMenus().length() > 1) {
                    tabBar.setVisibility(View.GONE);
                }
            } else if (status == 1) {
                if (GmuManager.getInstance().getMainMenus().length() > 1) {
                    tabBar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Asks the server for a notice while opennotice is true. A response with data picks the
     * dialog: mode "1" shows a light notice only once per id, remembered under the AppConfig key
     * firstShowNotice<id>. Other modes give the blocking maintenance dialog for notice_type 2 and
     * the light one otherwise. Missing fields are read as empty, and a JSON failure is logged.
     */
    private void notice() {
        if (opennotice) {
            GMUServiceHelper.getInstance().requestLightNotice(new GMUServiceHelper.Callback() {
                public void onResult(JSONObject result) {
                    if (result == null || !result.has("data") || result.isNull("data")) {
                        return;
                    }
                    try {
                        JSONObject item = result.getJSONObject("data");
                        String href = item.has("href") ? item.getString("href") : "";
                        String title = item.has("title") ? item.getString("title") : "";
                        String content = item.has("content") ? item.getString("content") : "";
                        String mode = item.has("mode") ? item.getString("mode") : "";
                        String id = item.has("id") ? item.getString("id") : "";
                        int notice_type = -1;
                        if (item.has("notice_type")) {
                            notice_type = item.optInt("notice_type", -1);
                        }
                        if ("1".equals(mode)) {
                            if (!"true".equals(AppConfig.getConfig("firstShowNotice" + id))) {
                                AppConfig.setConfig("firstShowNotice" + id, "true");
                                showLightNoticeDialog(title, content, href);
                            }
                        } else {
                            if (notice_type == 2) {
                                showMaintenanceNoticeDialog(title, content, href);
                            } else {
                                showLightNoticeDialog(title, content, href);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.i("GMUActivity", "notice(): parse notice data to json fail");
                    }
                }
            });
        }
    }

    public void showViews() {
        getBaseLayout().addViewToFullContent(mOverlayView);
    }

    /**
     * Removes the overlay only while it is still visible and the activity is not finishing;
     * otherwise the reference is kept.
     */
    public void hideViews() {
        if(!isFinishing() && mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE){
            getBaseLayout().removeView(mOverlayView);
            mOverlayView = null;
        }
    }

    /**
     * Removes the splash after 500 ms; nothing is scheduled when the overlay is gone or not
     * visible.
     */
    private void delayDismissOverlayView() {

        if (mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissOverlayView();
                }
            }, 500);

        }
    }

    /**
     * Posts to the main looper, so the network callback can call it. The dialog is built once and
     * kept in mNoticeDialog, which the maintenance dialog shares. Later calls show the stored
     * dialog again (dismissing it first if it is showing) without applying their own title,
     * message or link. "去看看" appears only for an http(s) href and opens it, while "关闭" only
     * closes.
     */
    private void showLightNoticeDialog(final String title, final String message, final String href) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mNoticeDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GMUActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    if (!TextUtils.isEmpty(href) && href.toLowerCase().startsWith("http")) {
                        builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GmuManager.getInstance().openGmu(GMUActivity.this, href);
                                mNoticeDialog.dismiss();
                            }
                        });

                    }
                    builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mNoticeDialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    if (!GMUActivity.this.isFinishing()) {
                        mNoticeDialog = builder.show();
                    }
                } else {
                    if (!GMUActivity.this.isFinishing() && mNoticeDialog.isShowing()) {
                        mNoticeDialog.dismiss();
                    }
                    if (!GMUActivity.this.isFinishing()) {
                        mNoticeDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Uses the same shared dialog field. Touches outside do not cancel it, and its positive button
     * opens the link without closing the dialog. A back key-up is passed to onBackPressed and
     * consumed.
     */
    private void showMaintenanceNoticeDialog(final String title, final String message, final String href) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mNoticeDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GMUActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    if (!TextUtils.isEmpty(href) && href.toLowerCase().startsWith("http")) {
                        builder.setPositiveButton("去看看", null);
                    }
                    if (!GMUActivity.this.isFinishing()) {
                        mNoticeDialog = builder.show();
                        mNoticeDialog.setCanceledOnTouchOutside(false);
                        mNoticeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GmuManager.getInstance().openGmu(GMUActivity.this, href);
                            }
                        });
                        mNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                    onBackPressed();
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                } else {
                    if (!GMUActivity.this.isFinishing()) {
                        mNoticeDialog.show();
                    }
                }
            }
        });
    }

    /**
     * @explain 注册消息广播，角标
     */
    public class MainPageBroadcastReceiver extends BroadcastReceiver {

        /**
         * Handles badge add/remove and slide-menu open/close/toggle. Badge intents carry tabIndex
         * (default 0) and bageValue, and event tabs never get badges. For the slide actions,
         * transX and lastAlpha are read first so the animation starts from the current position.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equalsIgnoreCase(
                    "com.wellebex.add_tabbarBadge")
                    || action.equalsIgnoreCase(
                    "com.wellebex.remove_tabbarBadge")) {//添加或者移除角标
                int currentTabIndex = intent.getIntExtra("tabIndex", 0);
                String badgeValue = intent.getStringExtra("bageValue");
                View childView = tabBar.getChildAt(currentTabIndex);
                String type = mGmuBundles[currentTabIndex].getString("bundle_key_type");
                //不添加事件类型按钮角标
                if ("event".equals(type)) {
                    return;
                }
                // For a wrapped tab, child 1 of the FrameLayout is an existing badge view that is
                // reused and styled.
                if (childView instanceof FrameLayout) {
                    BadgeRedView badgeRedView = (BadgeRedView) (((FrameLayout) childView).getChildAt(1));
                    if (action.equalsIgnoreCase(
                            "com.wellebex.add_tabbarBadge")) {
                        mRedPointView[currentTabIndex] = badgeRedView;
                        // With a value, the badge shows white size-9 text on a red pill. Without
                        // one it becomes a small dot whose "0" text has the same color as its
                        // background, so the digit does not show.
                        if (!TextUtils.isEmpty(badgeValue)) {
                            mRedPointView[currentTabIndex].setText(badgeValue);
                            mRedPointView[currentTabIndex].setTextColor(Color.parseColor("#ffffff"));
                            mRedPointView[currentTabIndex].setRedPointTextSize(9);
                            mRedPointView[currentTabIndex].setRedPointPadding(5, 1, 5, 1);
                            mRedPointView[currentTabIndex].setBackground(9, Color.parseColor("#d3321b"));
                        } else {
                            mRedPointView[currentTabIndex].setText("0");
                            mRedPointView[currentTabIndex].setRedPointTextSize(5);
                            mRedPointView[currentTabIndex].setTextColor(Color.parseColor("#d3321b"));
                            mRedPointView[currentTabIndex].setRedPointPadding(3, 1, 3, 1);
                            mRedPointView[currentTabIndex].setBackground(5, Color.parseColor("#d3321b"));
                        }
                        mRedPointView[currentTabIndex].setVisibility(View.VISIBLE);
                    } else if (action.equalsIgnoreCase(
                            "com.wellebex.remove_tabbarBadge")) {
                        if (mRedPointView[currentTabIndex] != null) {
                            mRedPointView[currentTabIndex].setVisibility(View.GONE);
                        }
                    }
                } else if (childView instanceof TabBarButton) {//不带凸起
                    TabBarButton tabBarButton = (TabBarButton) childView;

                    if (action.equalsIgnoreCase(
                            "com.wellebex.add_tabbarBadge")) {
                        // For a plain button, each add creates a new badge and attaches it to the
                        // button.
                        mRedPointView[currentTabIndex] = new BadgeRedView(getActivity());
                        Drawable drawable = tabBarButton.getButtonImage().getDrawable();
                        if (drawable != null) {
                            int iconWidth = 0;
                            // An APNG's intrinsic width is divided by density and rounded, so 150
                            // px at density 3 gives 50. The badge then sits top-center, shifted
                            // right by half the icon width plus 5.
                            if (drawable instanceof ApngDrawable) {
                                Resources res = getResources();
                                float density = res.getDisplayMetrics().density;
                                iconWidth = (int) (drawable.getIntrinsicWidth() / density + 0.5f);
                            } else {
                                iconWidth = drawable.getIntrinsicWidth();
                            }
                            mRedPointView[currentTabIndex].setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            mRedPointView[currentTabIndex].setBadgeMargin(iconWidth / 2 + 5, 0, 0, 0);
                        } else {
                            // Without an icon, placement depends on title length. More than 3
                            // characters puts the badge at the right edge. For 3, 2 or 1
                            // characters it is centered with a left margin of a quarter text width
                            // minus 5, plus 0 or plus 5; the bottom margin is a quarter of the
                            // text height.
                            TextPaint textPaint = tabBarButton.getButtonText().getPaint();
                            Rect rect = new Rect();
                            String text = tabBarButton.getButtonText().getText().toString();
                            textPaint.getTextBounds(text, 0, tabBarButton.getButtonText().getText().toString().length(), rect);
                            int textWidth = rect.width();
                            int textHeight = rect.height();
                            //根据TAB名字的长度设置角标位置
                            if (tabBarButton.getButtonText().getText().toString().length() > 3) {
                                mRedPointView[currentTabIndex].setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                mRedPointView[currentTabIndex].setBadgeMargin(0, 0, 0, textHeight / 4);
                            } else if (tabBarButton.getButtonText().getText().toString().length() == 3) {
                                mRedPointView[currentTabIndex].setBadgeGravity(Gravity.CENTER);
                                mRedPointView[currentTabIndex].setBadgeMargin(textWidth / 4 - 5, 0, 0, textHeight / 4);
                            } else if (tabBarButton.getButtonText().getText().toString().length() == 2) {
                                mRedPointView[currentTabIndex].setBadgeGravity(Gravity.CENTER);
                                mRedPointView[currentTabIndex].setBadgeMargin(textWidth / 4, 0, 0, textHeight / 4);
                            } else {
                                mRedPointView[currentTabIndex].setBadgeGravity(Gravity.CENTER);
                                mRedPointView[currentTabIndex].setBadgeMargin(textWidth / 4 + 5, 0, 0, textHeight / 4);
                            }
                        }
                        mRedPointView[currentTabIndex].setTargetView(tabBarButton);
                        if (!TextUtils.isEmpty(badgeValue)) {
                            mRedPointView[currentTabIndex].setText(badgeValue);
                            mRedPointView[currentTabIndex].setRedPointTextSize(9);
                            mRedPointView[currentTabIndex].setRedPointPadding(5, 1, 5, 1);
                            mRedPointView[currentTabIndex].setBackground(9, Color.parseColor("#d3321b"));
                            mRedPointView[currentTabIndex].setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            mRedPointView[currentTabIndex].setText("0");
                            mRedPointView[currentTabIndex].setRedPointTextSize(5);
                            mRedPointView[currentTabIndex].setTextColor(Color.parseColor("#d3321b"));
                            mRedPointView[currentTabIndex].setRedPointPadding(3, 1, 3, 1);
                            mRedPointView[currentTabIndex].setBackground(5, Color.parseColor("#d3321b"));
                        }
                        mRedPointView[currentTabIndex].setVisibility(View.VISIBLE);
                    } else if (action.equalsIgnoreCase(
                            "com.wellebex.remove_tabbarBadge")) {
                        if (mRedPointView[currentTabIndex] != null) {
                            mRedPointView[currentTabIndex].setVisibility(View.GONE);
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("com.wellebex.openSlideMenu")) {//打开侧滑菜单
                transX = getBaseLayout().getContainer().getScrollX();
                if (mDarkMask != null) {
                    lastAlpha = mDarkMask.getAlpha();
                }
                if (!mSlideOpened) {
                    showSlideAnimation();
                }
            } else if (action.equalsIgnoreCase("com.wellebex.closeSlideMenu")) {//关闭侧滑菜单
                transX = getBaseLayout().getContainer().getScrollX();
                if (mDarkMask != null) {
                    lastAlpha = mDarkMask.getAlpha();
                }
                if (mSlideOpened) {
                    closeSlideAnimation();
                }
            } else if (action.equalsIgnoreCase("com.wellebex.SlideMenu")) {//切换侧滑菜单开关
                transX = getBaseLayout().getContainer().getScrollX();
                if (mDarkMask != null) {
                    lastAlpha = mDarkMask.getAlpha();
                }
                if (mSlideOpened) {
                    closeSlideAnimation();
                } else {
                    showSlideAnimation();
                }
            }

        }

    }

    /**
     * Adapter over a plain string list for the tab popup. setDatalist only swaps the list, so the
     * caller must call notifyDataSetChanged.
     */
    private class TabbarPopupWindowAdapter extends BaseAdapter {

        private ArrayList<String> datalist;

        public void setDatalist(ArrayList<String> datalist) {
            this.datalist = datalist;
        }

        public TabbarPopupWindowAdapter(ArrayList<String> datalist) {
            this.datalist = datalist;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        /**
         * item selecter
         *
         * @return 按下与默认状态的背景
         */
        StateListDrawable createSelector() {
            // States are matched in the order they are added, so pressed+enabled must come before
            // enabled; the empty state set catches everything else.
            int pressedColor = Color.parseColor("#f2f2f2");
            int transparentColor = Color.parseColor("#00ffffff");
            StateListDrawable stateListDrawable = new StateListDrawable();
            ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
            ColorDrawable transparentDrawable = new ColorDrawable(transparentColor);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed,
                    android.R.attr.state_enabled}, pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                    transparentDrawable);
            stateListDrawable.addState(new int[]{}, transparentDrawable);
            return stateListDrawable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is built only for a new view: a 110 × 50 dp LinearLayout whose child 0 is a
            // centered single-line TextView. Recycled rows only get new text.
            if (convertView == null) {
                LinearLayout linearLayout = new LinearLayout(GMUActivity.this);
                convertView = linearLayout;
                linearLayout.setLayoutParams(new AbsListView.LayoutParams(GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowWidthDP),
                        GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowItemWidthDP)));
                TextView mTextView = new TextView(GMUActivity.this);
                // 单行显示
                mTextView.setSingleLine();
                mTextView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                mTextView.setGravity(Gravity.CENTER);
                params.topMargin = GmuUtils.dip2px(GMUActivity.this, 6f);
                params.bottomMargin = GmuUtils.dip2px(GMUActivity.this, 6f);
                params.leftMargin = GmuUtils.dip2px(GMUActivity.this, 4);
                params.rightMargin = GmuUtils.dip2px(GMUActivity.this, 4);
                mTextView.setLayoutParams(params);
                linearLayout.addView(mTextView);
            }
            TextView textView = (TextView) ((LinearLayout) convertView).getChildAt(0);
            textView.setText(datalist.get(position));
            convertView.setBackgroundDrawable(createSelector());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

}
