/*
 * Serves as the abstract base activity for hybrid pages: on create, or on a new intent, it builds
 * a BaseLayout with a navigation header and a GMUBaseLayout content area. It reads a parcelled
 * GmuConfig and its inputParams from the intent, registers the page with the PageManager of
 * HybridCore, and styles the title bar, status bar, screen-capture flag and transitions from
 * layered configuration. Subclasses add their views in onSetContentView and finish setup in
 * onInitPage, both called near the end of init. Lifecycle callbacks report page open, resume,
 * pause and close to InformationCollection, and keep the shared AppConfig.appState flag in step
 * with foreground and background. The page is popped from the PageManager on finish and destroy,
 * while title buttons, hardware back, touch gestures and activity results go through the current
 * page or through listeners that callers install.
 */
package com.wellebex.gmubase.widget;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.wellebex.frameworkgmu.AssistiveTouch;
import com.wellebex.gmubase.adapter.GlobalLayoutForSoftInputDisplayedAdapter;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.CachedStartActivityManager;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.ScreenUtils;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IHybridPage so the PageManager can hold this activity like any other page; many
 * IHybridPage hooks are empty or return fixed values here and are meant to be overridden by
 * subclasses.
 */
public abstract class PageBaseActivity extends AppCompatActivity implements IHybridPage {
    /**
     * Root view set as the content view in init; it holds the header returned by getHeader and the
     * content container that receives mLayout. A new instance replaces it each time init runs.
     */
    private BaseLayout baseLayout;
    /**
     * Page content area, added to baseLayout's content with MATCH_PARENT in both directions;
     * subclasses put their views into its getContent() container in onSetContentView.
     */
    protected GMUBaseLayout mLayout;
    /**
     * Config of this page, unparcelled from the bundle_key_gmu_config extra; it stays null when
     * that extra is absent, and the main GMU config and built-in defaults are used instead.
     */
    protected GmuConfig mGmuConfig;
    /**
     * The inputParams object of mGmuConfig, which drives page id, title, animations and navigation
     * bar overrides. Only init and save2GmuConfig with the title key refresh it.
     */
    protected JSONObject mInputParam;
    /**
     * Key under which the page is pushed to the PageManager and reported to InformationCollection;
     * once init has run it is never empty.
     */
    protected String mPageId = null;
    /**
     * A subclass sets this before super.onCreate reaches its check to skip init entirely, which
     * leaves the page without layout, header or PageManager entry.
     */
    protected boolean interruptInit = false;
    /**
     * When true, a restore from saved state is passed to the app-kill reopen listener in onCreate.
     */
    protected boolean restartWhenError = true;
    /**
     * Passed to PageManager.pushPage; read from the bundle_key_need_cache extra, and true whenever
     * that extra or the whole extras bundle is missing.
     */
    protected boolean mIsCached = true;
    protected IActivityEvent mIActivityEvent = null;
    /**
     * Gets each touch event after the gesture detector and before normal view dispatch; a true
     * return consumes the event.
     */
    protected IDispatchTouchEvent childDispatchHandler = null;
    /**
     * Stays null until registerGestureChangeActivity is called, so horizontal fling handling is
     * opt-in per subclass.
     */
    protected GestureDetector mGestureDetector;
    /**
     * Search settings for the title bar; built once in applyGmuConfigForTitleBar and replaced or
     * cleared only through save2GmuConfig.
     */
    protected JSONObject searchJsonObject = null;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, truncated to int; resetTouchDown sets both
     * back to 0.
     */
    private int mLastTouchDownY = 0;
    private int mLastTouchDownX = 0;
    private GlobalLayoutForSoftInputDisplayedAdapter mSoftInputAdapter = null;
    /**
     * Count of activities started with a request code other than -1 whose results have not yet
     * arrived.
     */
    private int mStartedActivityCount;
    /**
     * Original GMU URL from the bundle_key_origin_gmu_url extra; stays empty when the extra is
     * missing.
     */
    private String mGmuUrl = "";
    /**
     * True from onStart or onResume until onStop or onDestroy; exposed through isStateEnable.
     */
    private boolean mStateEnable = false;
    /**
     * When set, onBackPressed calls it instead of the default back handling.
     */
    private IBackButtonClick mBackButtonClick = null;
    /**
     * Each of the four animation fields holds an anim resource id, 0 for the built-in slide, or
     * Integer.MIN_VALUE for no animation; setAnimStyle fills them, and pageIn and pageOut read
     * them.
     */
    private int animIn = 0;// 进入动画
    private int animOut = 0;// 退出动画
    private int prepage_animOut = 0;// 上一级页面退出动画
    private int nextpage_animIn = 0;// 下一级页面进入动画
    // 页面被系统回收后重建时置为true
    protected boolean isStartException = false;

    /**
     * Null before init, or when the intent carried no config.
     */
    public final GmuConfig getGMUConfig() {
        return mGmuConfig;
    }

    public final JSONObject getGMUInputParam() {
        return mInputParam;
    }

    public GMUBaseLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(GMUBaseLayout mLayout) {
        this.mLayout = mLayout;
    }

    /**
     * Called from init once the header, page id, styling and enter animation are set; the subclass
     * adds its views to the given container, which is mLayout's content area.
     */
    protected abstract void onSetContentView(Context context, ViewGroup layout);

    @Override
    public void refreshPage() {

    }

    /**
     * Called right after onSetContentView in init, before the soft input adapter is registered and
     * before the delayed analytics call is posted.
     */
    protected abstract void onInitPage();

    @Override
    public void prepareToClose() {

    }

    @Override
    public Object onMessage(String handlerID, Object param) {
        return null;
    }

    @Override
    public Map<String, String> outputParams() {
        return null;
    }

    @Override
    public boolean isEnableAnimation() {
        return true;
    }

    /**
     * 用于查询页面是否可用
     */
    @Override
    public boolean isPage() {
        return false;
    }

    /**
     * Forces portrait for every activity except two classes matched by their fully qualified name,
     * which keep their own orientation. It is only called on phones, because onCreate forces
     * landscape on tablets.
     */
    public void setScreenOritention() {
        if ("com.wellebex.dialoggmu.dialog.CommonDialogActivity".equals(this.getActivity().getClass().getName()) || "com.wellebex.miniapp.LMAActivity".equals(this.getActivity().getClass().getName())) {
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the window create its decor view before the orientation request and before
        // super.onCreate.
        this.getWindow().getDecorView();
        // Orientation is requested before super.onCreate so the activity starts in the chosen one:
        // portrait on phones, with the exceptions in setScreenOritention, and landscape on
        // tablets.
        if (!BaseTool.isPad(this)) {
            //这个兼容方案暂时只针对手机端不处理pad端，同时pad端只支持横屏进入。
            setScreenOritention();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);
        // A subclass can set interruptInit in a field initializer, or before calling
        // super.onCreate, to skip all page setup below.
        if (interruptInit) {
            return;
        }
        init();
        //需要通知应用，不能直接继续活动
        if (savedInstanceState != null && restartWhenError) {
            isStartException = true;
            HybridCore.getInstance().getAppKillBySystemReopenListener().onAppKillBySystemReopen(this);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent whose extras carry isFromNotifacation set to true does not rerun setup; any
        // other new intent, including one without extras, replaces the current intent and reruns
        // init, which rebuilds the layout and pushes the page again.
        boolean needInit = true;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("isFromNotifacation")) {
                    needInit = !bundle.getBoolean("isFromNotifacation");
                }
            }
        }
        if (needInit) {
            // setIntent must come before init, because init reads its extras from getIntent().
            setIntent(intent);
            init();
        }
    }

    /**
     * Builds the whole page in a fixed order: views and button listeners, config from the intent,
     * page id and registration, title bar styling, screenshot flag, animations, then the subclass
     * hooks. Each call creates fresh layouts, so a rerun from onNewIntent discards the previous
     * views.
     */
    private void init() {
        baseLayout = new BaseLayout(this, null);
        // Listeners are attached before any config is read, so the header buttons work even when
        // the intent has no extras.
        setTitleButtonClickListener();
        setContentView(this.baseLayout);
        mLayout = new GMUBaseLayout(this);
        getmLayout().setActivity(this);
        getBaseLayout().getContent().addView(getmLayout(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //
        //状态栏设置
        View contentView = findViewById(android.R.id.content);
        // The system bar setup is applied to the android.R.id.content view with a transparent
        // color.
        SystemBarSetting.setSystemBar(this, contentView, Color.TRANSPARENT);

        // Clears the default text so only the background image shows on the back button.
        getHeader().getBackBtn().setText("");
        //默认背景资源
        int id = ResUtil.getDrawableId(PageBaseActivity.this, "hlgb_top_back");
        // getDrawableId returns 0 when no drawable has that name; the button then keeps its
        // default background.
        if (id != 0) {
            getHeader().getBackBtn().setBackgroundResource(id);
        }
        //默认配置
        GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
        //
        Intent intent = this.getIntent();
        // Without an intent the page stays unregistered, and the subclass hooks onSetContentView
        // and onInitPage are never called.
        if (intent == null) {
            return;
        }
        //
        Bundle bundle = intent.getExtras();
        // Sets the class loader used to unparcel the extras, so they can hold a GmuConfig.
        intent.setExtrasClassLoader(GmuConfig.class.getClassLoader());
        if (bundle != null) {
            if (bundle.containsKey("bundle_key_gmu_config")) {
                mGmuConfig = bundle.getParcelable("bundle_key_gmu_config");
                // A missing or null config leaves mInputParam as it was, null on a first run, so
                // later steps fall back to the main config and defaults.
                if (mGmuConfig != null) {
                    mInputParam = mGmuConfig.getByKey("inputParams");
                }
            }
            if (bundle.containsKey("bundle_key_origin_gmu_url")) {
                mGmuUrl = bundle.getString("bundle_key_origin_gmu_url");
            }
        }

        // The inputParams pageid is used unless it contains lightweb: pageid home gives mPageId
        // home, while pageid lightweb_1 falls through to a generated id.
        if (mInputParam != null && !mInputParam.optString("pageid").contains("lightweb"))
            setPageId(mInputParam.optString("pageid"));
        // The generated id is the class name followed by the value of ResUtil.generateId(). On a
        // second init run an id set earlier is kept unless the new inputParams supply one.
        if (mPageId == null || mPageId.isEmpty()) {
            setPageId(this.getClass().getName() + ResUtil.generateId());
        }

        // Caching stays on unless the extras carry bundle_key_need_cache explicitly set to false.
        Bundle pageInfoBundle = this.getIntent().getExtras();
        if (pageInfoBundle != null) {
            if (pageInfoBundle.containsKey("bundle_key_need_cache")) {
                mIsCached = pageInfoBundle.getBoolean("bundle_key_need_cache");
            } else {
                mIsCached = true;
            }
        } else {
            mIsCached = true;
        }
        // Registers this activity with the PageManager; finish, onDestroy and setCached(false) pop
        // it again.
        HybridCore.getInstance().getPageManager().pushPage(PageBaseActivity.this, mPageId, mIsCached);

        // A top_back icon found in the GMU icon directory replaces the resource default set above,
        // and its file name is recorded on the header.
        Drawable bgDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory("top_back"));
        if (bgDrawable != null) {
            getHeader().getBackBtn().setBackgroundDrawable(bgDrawable);
            getHeader().getBackBtn().setText(null);
            getHeader().backButtonDrawableFileName = "top_back";
        }

        //初始化
        applyGmuConfigForTitleBar();

        //当gmu.json文件中的disableScreenShots为true或者appsecurity.json文件中openScreenSecure为true时禁止截屏
        JSONObject mainConfig = mainGmuConfig != null ? mainGmuConfig.getConfig() : null;
        // Screenshots are blocked when the main GMU config sets disableScreenShots, or the
        // appsecurity config sets openScreenSecure; otherwise FLAG_SECURE is cleared, which also
        // removes a flag left by an earlier init run.
        JSONObject appSecurityConfig = GmuManager.getInstance().loadGmuConfig("appsecurity");
        JSONObject securityConfig = appSecurityConfig != null ? appSecurityConfig.optJSONObject("config") : null;
        boolean openScreenSecure = false;
        if (securityConfig != null) {
            if (securityConfig.has("openScreenSecure")) {// 添加了该字段 就需要有值 否则取默认值
                Object tempObj = securityConfig.opt("openScreenSecure");
                // Only a real JSON boolean counts; a string value such as "true" leaves
                // openScreenSecure false.
                if (tempObj instanceof Boolean) {
                    openScreenSecure = securityConfig.optBoolean("openScreenSecure", false);
                }
            } else {
                openScreenSecure = false;
            }
        }
        if ((mainConfig != null && mainConfig.optBoolean("disableScreenShots")) || openScreenSecure) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Animation fields must be set before pageIn reads them to pick the opening transition.
        setAnimStyle(mainConfig, mInputParam);
        pageIn();
        // The subclass hooks run after the title bar styling and page registration, so they can
        // read mGmuConfig, mInputParam and mPageId and override header styling.
        onSetContentView(this, getmLayout().getContent());
        onInitPage();
        // Registered after the subclass views exist; registerInputDisplayAdapter does nothing when
        // an adapter is already present.
        registerInputDisplayAdapter();
        // 埋点sdk页面跳转数据采集
        getmLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1000 ms later on the layout's handler; wrapper activities are skipped, and
                // any exception is printed rather than thrown on the UI thread.
                try {
                    if (!(getActivity() instanceof FragmentWrapperActivity) &&
                            !(getActivity() instanceof FullScreenFragmentWrapperActivity)) {
                        if (InformationCollection.getInstance() != null) {
                            InformationCollection.getInstance().openPage(mPageId, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

        // 辅助点初始化。
        JSONObject assistiveTouch = GmuManager.getInstance().loadGmuConfig("assistivetouch");
        // The assistive touch control is added to this page only when its config exists,
        // onlyShowInMainPage is false or absent, and this is the main process.
        if (assistiveTouch != null && assistiveTouch.optJSONObject("config") != null &&
                !assistiveTouch.optJSONObject("config").optBoolean("onlyShowInMainPage") && HybridCore.getInstance().isMainProcess()) {
            AssistiveTouch at = new AssistiveTouch(PageBaseActivity.this, getBaseLayout());
            at.init(assistiveTouch.optJSONObject("config"));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onStateNotSaved() {
        super.onStateNotSaved();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Maps the trim level to its constant name for the log line; a level not listed logs an
        // empty name.
        String message = "";
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                message = "TRIM_MEMORY_RUNNING_MODERATE";
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                message = "TRIM_MEMORY_RUNNING_LOW";
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                message = "TRIM_MEMORY_RUNNING_CRITICAL";
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                message = "TRIM_MEMORY_UI_HIDDEN";
                break;
            case TRIM_MEMORY_BACKGROUND:
                message = "TRIM_MEMORY_BACKGROUND";
                break;
            case TRIM_MEMORY_MODERATE:
                message = "TRIM_MEMORY_MODERATE";
                break;
            case TRIM_MEMORY_COMPLETE:
                message = "TRIM_MEMORY_COMPLETE";
                break;
        }
        LogUtils.d("Core", "==========Light Framework::Memory status=" + message + "==========");
    }

    /**
     * 初始化标题义所定义的点击事件
     */
    protected void setTitleButtonClickListener() {
        // Without HybridCore or its PageManager no title button listener is attached at all.
        if (HybridCore.getInstance() == null) return;
        final PageManager pageMng = HybridCore.getInstance().getPageManager();
        if (pageMng == null) return;
        //
        getHeader().getBackBtn().setOnClickListener(new View.OnClickListener() {
            // The click goes to whatever page the PageManager reports as current, which may be a
            // fragment page rather than this activity. The button is disabled for 300 ms to absorb
            // repeated taps.
            public void onClick(final View v) {
                //
                v.setEnabled(false);
                Object curPage = pageMng.getCurrentPage();
                if (curPage instanceof IHybridPage) {
                    ((IHybridPage) curPage).onBackButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
        //
        getHeader().getLeftBtn1().setOnClickListener(new View.OnClickListener() {
            // Same pattern as the back button: disabled for 300 ms, then dispatched to
            // onLeft1ButtonClicked of the current page.
            public void onClick(final View v) {
                //
                v.setEnabled(false);
                Object curPage = pageMng.getCurrentPage();
                if (curPage instanceof IHybridPage) {
                    ((IHybridPage) curPage).onLeft1ButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
        //
        getHeader().getLeftBtn2().setOnClickListener(new View.OnClickListener() {
            // Same pattern, dispatching to onLeft2ButtonClicked of the current page.
            public void onClick(final View v) {
                //
                v.setEnabled(false);
                Object curPage = pageMng.getCurrentPage();
                if (curPage instanceof IHybridPage) {
                    ((IHybridPage) curPage).onLeft2ButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
        //
        getHeader().getRightBtn1().setOnClickListener(new View.OnClickListener() {
            // Same pattern, dispatching to onRight1ButtonClicked of the current page.
            public void onClick(final View v) {
                //
                v.setEnabled(false);
                Object curPage = pageMng.getCurrentPage();
                if (curPage instanceof IHybridPage) {
                    ((IHybridPage) curPage).onRight1ButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
        //
        getHeader().getRightBtn2().setOnClickListener(new View.OnClickListener() {
            // Same pattern, dispatching to onRight2ButtonClicked of the current page.
            public void onClick(final View v) {
                //
                v.setEnabled(false);
                Object curPage = pageMng.getCurrentPage();
                if (curPage instanceof IHybridPage) {
                    ((IHybridPage) curPage).onRight2ButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
    }

    /**
     * 页面切换动画
     */
    public void pageIn() {
        // Picks the pair for the opening transition: the first value is this page's enter
        // animation, the second the previous page's exit. animIn 0 with prepage_animOut 0 gives
        // the default slide in right and slide out left, and animIn MIN_VALUE with prepage_animOut
        // MIN_VALUE passes 0 and 0 for no animation.
        if (animIn == 0 && prepage_animOut == 0) {
            overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_right"), ResUtil.getAnimId(this, "hlgb_slide_out_left"));
        } else if (animIn == 0 && prepage_animOut == Integer.MIN_VALUE) {
            overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_right"), 0);
        } else if (animIn == 0) {
            overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_right"), prepage_animOut);
        } else if (animIn != Integer.MIN_VALUE) {
            if (prepage_animOut == 0) {
                // With a custom enter animation and no prepage value, this page's own animOut is
                // passed as the exit animation.
                overridePendingTransition(animIn, animOut);
            } else if (prepage_animOut == Integer.MIN_VALUE) {
                overridePendingTransition(animIn, 0);
            } else {
                overridePendingTransition(animIn, prepage_animOut);
            }
        } else if (animIn == Integer.MIN_VALUE) {
            if (prepage_animOut == 0) {
                overridePendingTransition(0, animOut);
            } else if (prepage_animOut == Integer.MIN_VALUE) {
                overridePendingTransition(0, 0);
            } else {
                overridePendingTransition(0, prepage_animOut);
            }
        }
    }

    public void pageOut() {
        // Picks the closing transition: the first value animates the page being returned to
        // (nextpage_animIn), the second this page leaving (animOut). Both at 0 give slide in left
        // and slide out right; animOut MIN_VALUE matches no branch, so no override is made.
        if (animOut == 0 && nextpage_animIn == 0) {
            overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_left"), ResUtil.getAnimId(this, "hlgb_slide_out_right"));
        } else if (animOut == 0) {
            if (nextpage_animIn == Integer.MIN_VALUE) {
                overridePendingTransition(0, ResUtil.getAnimId(this, "hlgb_slide_out_right"));
            } else {
                overridePendingTransition(nextpage_animIn, ResUtil.getAnimId(this, "hlgb_slide_out_right"));
            }
        } else if (animOut != Integer.MIN_VALUE) {
            if (nextpage_animIn == 0) {
                // With a custom animOut and no nextpage value, this page's animIn is passed as the
                // enter animation.
                overridePendingTransition(animIn, animOut);
            } else if (nextpage_animIn == Integer.MIN_VALUE) {
                overridePendingTransition(0, animOut);
            } else {
                overridePendingTransition(nextpage_animIn, animOut);
            }
        }
    }

    @Override
    protected void onResume() {
        // Marked active before super.onResume, so code run during the resume already sees
        // isStateEnable as true.
        mStateEnable = true;
        super.onResume();
        ScreenUtils.isOpenGray(getActivity().getWindow().getDecorView());

        // 埋点sdk页面跳转数据采集
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity)) {
            if (InformationCollection.getInstance() != null) {
                InformationCollection.getInstance().onResume(this, mPageId);
            }
        }
        // Records page info only for pages with inputParams and a page id; the GMU name comes from
        // the origin URL, and pages of the GMU named main are not recorded.
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity)) {
            if (mInputParam != null) {
                if (!TextUtils.isEmpty(mPageId)) {
                    PageInfoItem pageInfoItem = new PageInfoItem();
                    pageInfoItem.setPageid(mPageId);
                    pageInfoItem.setUrl(mInputParam.optString("startPage"));
                    if (this.getIntent() != null) {
                        Bundle bundle = this.getIntent().getExtras();
                        if (bundle != null) {
                            String gmuUrl = bundle.getString("bundle_key_origin_gmu_url");
                            pageInfoItem.setGmuurl(gmuUrl);
                            if (!TextUtils.isEmpty(gmuUrl)) {
                                String gmuName = GmuManager.getInstance().getGmuName(gmuUrl);
                                pageInfoItem.setGmuname(gmuName);
                            }
                        }
                    }
                    // 主页不记录
                    if (!"main".equals(pageInfoItem.getGmuname())) {
                        HybridCore.getInstance().getPageManager().recordInfo(pageInfoItem);
                    }
                }
            }
        }
        //
        restoreBackButton();
        try {
            // onStop leaves appState at 0 when the app went to the background. The first page
            // resumed afterwards sets it to 1 and, when the current process matches the last
            // stored one, asks for a full offline package update.
            if (AppConfig.appState == 0) {
                AppConfig.appState = 1;
                //这里是切换应用才去处理
                if (!checkIsInAppToggle()) {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    // While the current page is the privacy fragment, matched by class name, the
                    // update is skipped; this return also skips storeLastProcessName at the end.
                    if (pageManager.getCurrentPage() != null && pageManager.getCurrentPage().getClass() != null
                            && "com.wellebex.privacygmu.PrivacyWebGmuFragment".equals(pageManager.getCurrentPage().getClass().getName())) {
                        return;
                    }

                    if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
                        LogUtils.d("OfflineUpdate", "获取新离线包信息！");
                        GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(getActivity());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("exception", e.getMessage());
        }
        // Stores the current process name, so the next return to the foreground can be compared in
        // checkIsInAppToggle.
        HybridCore.getInstance().storeLastProcessName();
    }

    /**
     * Shows the back button only while the PageManager reports a page to go back to; onResume
     * calls it each time because the stack may have changed while this page was hidden.
     */
    public void restoreBackButton() {
        //初始化返回按钮的显示或者不显示
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager != null) {
            boolean backBtnVisible = pageManager.canGoBack();
            getHeader().getBackBtn().setVisibility(backBtnVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window gains focus, this activity is handed to
            // CachedStartActivityManager.popCachedActivity.
            CachedStartActivityManager.getInstance().popCachedActivity(this);
        }
    }

    @Override
    protected void onPause() {
        // Analytics pause is reported before super.onPause; the soft keyboard is hidden afterwards
        // when an adapter is registered.
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity)) {
            if (InformationCollection.getInstance() != null) {
                InformationCollection.getInstance().onPause(this, mPageId);
            }
        }
        super.onPause();
        if (mSoftInputAdapter != null) {
            getSoftInputAdapter().hideSoftInputWindow();
        }
    }

    @Override
    public void finish() {
        // The page is popped right after super.finish, and then every framework or androidx
        // fragment page whose activity is this one, so no page of a finishing activity stays in
        // the stack.
        super.finish();
        HybridCore.getInstance().getPageManager().popPage(this);
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager == null) return;
        // 释放所有子Fragment
        for (int i = pageManager.getPageCount() - 1; i >= 0; --i) {
            Object obj = pageManager.getPageAt(i);
            if ((obj instanceof Fragment && obj instanceof IHybridPage && ((Fragment) obj).getActivity() == this) || (obj instanceof androidx.fragment.app.Fragment && obj instanceof IHybridPage && ((androidx.fragment.app.Fragment) obj).getActivity() == this)) {
                HybridCore.getInstance().getPageManager().popPage(obj);
            }
        }

        // Called right after super.finish, so the overridePendingTransition inside pageOut applies
        // to this close.
        pageOut();
        if (getmLayout() != null) {
            // Detaches the soft input listener and hides the keyboard, then drops the adapter;
            // onDestroy only detaches when the adapter is still set, which it is not after this.
            if (mSoftInputAdapter != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getBaseLayout().getViewTreeObserver().removeGlobalOnLayoutListener(mSoftInputAdapter);
                } else {
                    getBaseLayout().getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputAdapter);
                }
                if (mSoftInputAdapter != null) {
                    getSoftInputAdapter().hideSoftInputWindow();
                    mSoftInputAdapter = null;
                }
            }
        }
    }

    public BaseLayout getBaseLayout() {
        return baseLayout;
    }

    /**
     * This setter and the ones below are no-ops until init has created baseLayout.
     */
    public void setSystemBarTint(boolean enable) {
        if (baseLayout != null) {
            baseLayout.setSystemBarTint(enable);
        }

    }

    public void setImmersiveMode(boolean enable) {
        if (baseLayout != null) {
            baseLayout.setImmersiveMode(enable);
        }
    }

    public void setStatusBarHidden(boolean enable) {
        // Hiding sets FLAG_FULLSCREEN and immersive mode, and on API 28 and above lets content
        // extend into the short-edge display cutout; showing reverses all three.
        if (enable) {
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setImmersiveMode(true);
        } else {
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                getWindow().setAttributes(lp);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setImmersiveMode(false);
        }
    }


    public void setStausBarColor(int backgroundColor) {
        if (baseLayout != null) {
            baseLayout.setStausBarColor(backgroundColor);
        }
    }

    public void setStausBarTextColor(int color) {
        if (baseLayout != null) {
            baseLayout.setStausBarTextColor(color, this);
        }
    }

    /**
     * Throws NullPointerException if called before init has created baseLayout, for example when
     * interruptInit is true.
     */
    public NavBarLayout getHeader() {
        return baseLayout.getHeader();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Updates both the activity title and the header's title text.
        super.setTitle(title);
        getHeader().setTitle(title);
    }

    @Override
    public boolean isCached() {
        return mIsCached;
    }

    @Override
    public void setCached(boolean isCached) {
        // Caching on pushes this page again under mPageId; caching off pops it from the
        // PageManager.
        mIsCached = isCached;
        if (mIsCached) {
            HybridCore.getInstance().getPageManager().pushPage(PageBaseActivity.this, mPageId, isCached);
        } else {
            HybridCore.getInstance().getPageManager().popPage(this);
        }
    }

    @Override
    public String getPageId() {
        return mPageId;
    }

    @Override
    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // A listener set through setBackButtonClickListener fully replaces the default path, which
        // goes through onBackButtonClicked to the PageManager.
        if (this.mBackButtonClick != null) {
            this.mBackButtonClick.onClick();
        } else {
            onBackButtonClicked(getHeader().getBackBtn());
        }
    }

    @Override
    public void onBackButtonClicked(View view) {
        // Default back action: the PageManager's backButtonClick decides which page to close.
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager != null) {
            pageManager.backButtonClick();
        }
    }

    @Override
    public void onLeft1ButtonClicked(View view) {
        // Left button 1 acts like left button 2; its tag, set from the navbar config's action, is
        // opened as a GMU address.
        onLeft2ButtonClicked(view);
    }

    @Override
    public void onLeft2ButtonClicked(View view) {
        // A button without a tag does nothing.
        if (view.getTag() == null) return;
        String action = view.getTag().toString();
        GmuManager.getInstance().openGmu(getActivity(), action);
    }

    @Override
    public void onRight1ButtonClicked(View view) {
        onRight2ButtonClicked(view);
    }

    @Override
    public void onRight2ButtonClicked(View view) {
        //
        if (view.getTag() == null) return;
        //
        String action = view.getTag().toString();
        if (!TextUtils.isEmpty(action) && (action.startsWith("gmu://") || action.startsWith("http"))) {
            GmuManager.getInstance().openGmu(getActivity(), action);
        } else {
            try {
                JSONObject jsonAction = new JSONObject(action);
                final String typeID = jsonAction.optString("type");
                // Only the popMenus action type is handled; other types do nothing.
                if ("popMenus".equals(typeID)) {
                    String position = jsonAction.optString("position");
                    JSONObject style = null;
                    if (mGmuConfig != null) {
                        // Menu styling comes from the page config's popMenus style and is sent as
                        // an empty string when there is no config or no such style.
                        style = mGmuConfig.getStyle().optJSONObject("popMenus");
                    }
                    JSONArray items = jsonAction.optJSONArray("items");
                    //
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("position", position);
                    dataBundle.putString("style", style != null ? style.toString() : "");
                    dataBundle.putString("items", items != null ? items.toString() : "");
                    // Red point data comes from a second tag on the button, keyed by the
                    // tag_red_point resource id, and may be null.
                    dataBundle.putSparseParcelableArray("redPoints", (SparseParcelableArray) view.getTag(ResUtil.getID(this, "tag_red_point")));
                    // 通过反射创建MenuDialogFragment
                    try {
                        // The dialog is created by class name through reflection and shown with
                        // the framework FragmentManager; a reflection failure is printed and no
                        // menu appears.
                        Class clz = Class.forName("com.wellebex.gmubase.widget.MenuDialogFragment");
                        DialogFragment fragment = (DialogFragment) clz.newInstance();
                        if (fragment != null) {
                            fragment.setArguments(dataBundle);
                            fragment.show(getActivity().getFragmentManager(), "popMenus");
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public boolean isPreLoad() {
        // Preload is always reported, and the preload, tab bar callback and isPage setters below
        // are ignored.
        return true;
    }

    @Override
    public void setPreLoad(boolean isPreLoad) {

    }

    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {

    }

    @Override
    public void setIsPage(boolean isPage) {
    }

    @Override
    protected void onStart() {
        // Marks the page active again when it becomes visible, before onResume runs.
        mStateEnable = true;
        super.onStart();

        // 底部虚拟按键显示
        BaseTool.checkNavigationBarShow(this);
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop. appState records whether HybridCore reports the app in the
        // background (0) or not (1), and onResume reads it on the next return.
        mStateEnable = false;
        super.onStop();
        try {
            if (!HybridCore.getInstance().isIsAppBackground()) {
                AppConfig.appState = 1;
            } else {
                AppConfig.appState = 0;
            }

        } catch (Exception e) {
            LogUtils.e("exception", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        mStateEnable = false;
        super.onDestroy();
        // Pops the page again for the case where it is destroyed without finish, such as by the
        // system; the analytics close is sent last, and only for non-wrapper activities.
        HybridCore.getInstance().getPageManager().popPage(this);
        if (getmLayout() != null) {
            if (mSoftInputAdapter != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    getBaseLayout().getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputAdapter);
                } else {
                    getBaseLayout().getViewTreeObserver().removeGlobalOnLayoutListener(mSoftInputAdapter);
                }
                mSoftInputAdapter = null;
            }
        }

        // 埋点sdk页面跳转数据采集
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity)) {
            if (InformationCollection.getInstance() != null) {
                InformationCollection.getInstance().closePage(mPageId, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The registered IActivityEvent gets every result first, including those with request code
        // -1.
        if (mIActivityEvent != null) {
            mIActivityEvent.onActivityResult(requestCode, resultCode, data);
        }
        //
        if (requestCode != -1) {
            --mStartedActivityCount;
        }
    }

    public void setIActivityEvent(IActivityEvent activityEvent) {
        mIActivityEvent = activityEvent;
    }

    /**
     * 根据Gmu中自定义的属性，变更navigationbar样式
     *
     * navbar 和 navBarStyle的关系：
     * 1.当两个都相同设置时，以navBarStyle 上设置为准。
     * 2.当两个都不设置是，以系统默认值（导航栏显示：true，标题：无，左右按钮：无，背景色：红色，标题颜色：白色）为准
     *
     * @hide
     */
    public void applyGmuConfigForTitleBar() {
        // Resolves navigation bar style in layers: built-in defaults (red background, white title
        // and buttons, alpha 0xff, DST mode), then the main GMU config, then this page's config,
        // then the navBarStyle JSON string in inputParams. getStyleColor returns Integer.MIN_VALUE
        // for an unset color, which keeps the earlier layer's value.
        final GmuConfig mainConfig = GmuManager.getInstance().getMainGmuConfig();
        int backgroundColor = Color.RED;
        int titleColor = Color.WHITE;
        int buttonColor = Color.WHITE;
        int mAlpha = 0xff;
        PorterDuff.Mode buttonColorMode = PorterDuff.Mode.DST;
        String titleFontSizeStr = null;
        if (mainConfig != null) {
            backgroundColor = mainConfig.getStyleColor("navigationbar", "backgroundColor");
            if (backgroundColor == Integer.MIN_VALUE) backgroundColor = Color.RED;

            titleColor = mainConfig.getStyleColor("navigationbar", "titleColor");
            if (titleColor == Integer.MIN_VALUE) titleColor = Color.WHITE;

            buttonColor = mainConfig.getStyleColor("navigationbar", "buttonColor");
            if (buttonColor == Integer.MIN_VALUE) buttonColor = Color.WHITE;

            mAlpha = mainConfig.getStyleColor("navigationbar", "alpha");
            if (mAlpha == Integer.MIN_VALUE) mAlpha = 0xff;

            // Unlike the colors, button mode and title font size take whatever the lookup returns,
            // with no unset check, so the page config layer below replaces them whenever that
            // config exists.
            buttonColorMode = mainConfig.getMode("navigationbar", "buttonColorMode");

            titleFontSizeStr = mainConfig.getStyleValue("navigationbar", "titleFontSize");
        }
        if (mGmuConfig != null) {
            int color = mGmuConfig.getStyleColor("navigationbar", "backgroundColor");
            if (color != Integer.MIN_VALUE) backgroundColor = color;

            color = mGmuConfig.getStyleColor("navigationbar", "titleColor");
            if (color != Integer.MIN_VALUE) titleColor = color;

            color = mGmuConfig.getStyleColor("navigationbar", "buttonColor");
            if (color != Integer.MIN_VALUE) buttonColor = color;

            color = mGmuConfig.getStyleColor("navigationbar", "alpha");
            if (color != Integer.MIN_VALUE) mAlpha = color;

            buttonColorMode = mGmuConfig.getMode("navigationbar", "buttonColorMode");

            titleFontSizeStr = mGmuConfig.getStyleValue("navigationbar", "titleFontSize");
        }

        JSONObject navBarStyleParam = mInputParam;

        if (navBarStyleParam != null && navBarStyleParam.has("navBarStyle")) {
            try {
                // navBarStyle is read as a string, where an object value yields its JSON text, and
                // parsed here; a malformed string prints the error and skips every override in
                // this block.
                JSONObject navBarStyleJo = new JSONObject(mInputParam.optString("navBarStyle", ""));
                String colorStr = navBarStyleJo.optString("backgroundColor");
                // Only values starting with # are parsed, e.g. #3366FF; Color.parseColor throws on
                // bad input such as #GG0000, which keeps the previous color.
                if (!TextUtils.isEmpty(colorStr) && colorStr.startsWith("#")) {
                    int color = Integer.MIN_VALUE;
                    try {
                        color = Color.parseColor(colorStr);
                    } catch (Exception ex) {
                    }
                    if (color != Integer.MIN_VALUE) backgroundColor = color;
                }

                colorStr = navBarStyleJo.optString("titleColor");
                if (!TextUtils.isEmpty(colorStr) && colorStr.startsWith("#")) {
                    int color = Integer.MIN_VALUE;
                    try {
                        color = Color.parseColor(colorStr);
                    } catch (Exception ex) {
                    }
                    if (color != Integer.MIN_VALUE) titleColor = color;
                }

                String titleFontSizeStr1 = navBarStyleJo.optString("titleFontSize");
                if (!TextUtils.isEmpty(titleFontSizeStr1)) {
                    titleFontSizeStr = titleFontSizeStr1;
                }

                String backBtnImage = navBarStyleJo.optString("backButton");
                if (!TextUtils.isEmpty(backBtnImage)) {
                    // A back button image named here replaces the default top_back image, when the
                    // file is found in the GMU icon directory.
                    Drawable bgDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(backBtnImage));
                    if (bgDrawable != null) {
                        getHeader().getBackBtn().setBackgroundDrawable(bgDrawable);
                        getHeader().getBackBtn().setText(null);
                        getHeader().backButtonDrawableFileName = backBtnImage;
                    }
                }

                colorStr = navBarStyleJo.optString("buttonColor");
                if (!TextUtils.isEmpty(colorStr) && colorStr.startsWith("#")) {
                    int color = Integer.MIN_VALUE;
                    try {
                        color = Color.parseColor(colorStr);
                    } catch (Exception ex) {
                    }
                    if (color != Integer.MIN_VALUE) buttonColor = color;
                }

                String buttonColorModeStr = navBarStyleJo.optString("buttonColorMode");
                if (!TextUtils.isEmpty(buttonColorModeStr)) {
                    // A mode name not in AppConfig.BUTTON_MODE_MAP falls back to
                    // PorterDuff.Mode.DST.
                    PorterDuff.Mode mode = AppConfig.BUTTON_MODE_MAP.get(buttonColorModeStr);
                    buttonColorMode = (mode == null ? PorterDuff.Mode.DST : mode);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // The status bar starts out shown here; statusBarHidden in inputParams may hide it again
        // further down.
        setStatusBarHidden(false);
        getHeader().setBackgroundColor(backgroundColor);
        getHeader().setTitleColor(titleColor);
        // Title size defaults to 16; a value that fails to parse, such as 16sp, also gives 16.
        float titleSize = 16;
        if (!TextUtils.isEmpty(titleFontSizeStr)) {
            try {
                titleSize = Float.parseFloat(titleFontSizeStr);
            } catch (Exception ex) {
                ex.printStackTrace();
                titleSize = 16;
            }
        }
        getHeader().setTitleSize(titleSize);
        getHeader().setSecondTitleColor(titleColor);
        getHeader().setButtonColor(buttonColor, buttonColorMode);
        // Alpha is scaled from 0..255 to 0..1; for example 0x80 gives 128 / 255, about 0.50.
        getHeader().setAlpha(((float) mAlpha) / 0x00ff);
        int backgoundColor = 0x00;
        // The main config's standard backgroundColor colors the content layout, separate from the
        // navigation bar background.
        if (mainConfig != null) {
            backgoundColor = mainConfig.getStyleColor("standard", "backgroundColor");
            if (backgoundColor != Integer.MIN_VALUE) {
                getmLayout().setBackgroundColor(backgoundColor);
            }
        }

        if (mInputParam != null) {
            String title = mInputParam.optString("title");
            // An empty title in inputParams falls back to the bundle_key_gmu_title extra; a title
            // still empty leaves the header title as it was, while the subtitle is always set,
            // empty if missing.
            if (title == null || title.isEmpty()) {

                Bundle bundle = this.getIntent().getExtras();
                if (bundle != null && bundle.containsKey("bundle_key_gmu_title")) {
                    title = bundle.getString("bundle_key_gmu_title");
                }
            }
            if (!TextUtils.isEmpty(title))
                this.setTitle(title);

            String subtitle = mInputParam.optString("subtitle", "");
            getHeader().setSecondTitle(subtitle);
        }

        JSONObject mainNavbarSetting = null;
        if (mainConfig != null) {
            mainNavbarSetting = mainConfig.getNavigationBar();
        }
        JSONObject navbarSetting = null;
        if (mGmuConfig != null) {
            navbarSetting = mGmuConfig.getNavigationBar();
        }
        /* 根据页面的show字段决定是否隐藏标题栏，根据navBarType确定是否沉浸模式 */
        //如果getConfig()为空，取不到show字段。此时取不到导航栏是否显示信息，默认一直是显示的。
        int navBarType = -1;
        // navBarType comes from inputParams, else the page navbar config, else the main navbar
        // config; -1 means none set it, and the show and immersiveMode path below applies.
        if (mInputParam != null && mInputParam.has("navBarType")) {
            navBarType = mInputParam.optInt("navBarType", -1);
        } else if (navbarSetting != null && navbarSetting.has("navBarType")) {
            navBarType = navbarSetting.optInt("navBarType", -1);
        } else if (mainNavbarSetting != null && mainNavbarSetting.has("navBarType")) {
            navBarType = mainNavbarSetting.optInt("navBarType", -1);
        }
        // Types 0 to 2 share tint logic: disableSystemBarTint set to true in config gives a black
        // status bar, while false or a missing key colors it with the navigation bar background.
        // Below API 19 immersive mode is always turned on.
        if (navBarType == 0) {// 导航栏消失，使用沉浸模式
            getHeader().setVisibility(View.GONE);
            getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT > 18) {
                setImmersiveMode(true);
                boolean disableSystemBarTint = false;
                if (navbarSetting != null && navbarSetting.has("disableSystemBarTint")) {
                    disableSystemBarTint = !navbarSetting.optBoolean("disableSystemBarTint");
                } else if (mainNavbarSetting != null && mainNavbarSetting.has("disableSystemBarTint")) {
                    disableSystemBarTint = !mainNavbarSetting.optBoolean("disableSystemBarTint");
                } else {
                    disableSystemBarTint = true;
                }
                if (disableSystemBarTint) {
                    setStausBarColor(backgroundColor);
                } else {
                    setStausBarColor(Color.BLACK);
                }
            } else {
                setImmersiveMode(true);
            }
        } else if (navBarType == 1) {// 导航栏显示，非沉浸模式
            // Type 1 shows the header and its filler view and turns immersive mode off on API 19
            // and above.
            getHeader().setVisibility(View.VISIBLE);
            getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT > 18) {
                setImmersiveMode(false);
                boolean disableSystemBarTint = false;
                if (navbarSetting != null && navbarSetting.has("disableSystemBarTint")) {
                    disableSystemBarTint = !navbarSetting.optBoolean("disableSystemBarTint");
                } else if (mainNavbarSetting != null && mainNavbarSetting.has("disableSystemBarTint")) {
                    disableSystemBarTint = !mainNavbarSetting.optBoolean("disableSystemBarTint");
                } else {
                    disableSystemBarTint = true;
                }
                if (disableSystemBarTint) {
                    setStausBarColor(backgroundColor);
                } else {
                    setStausBarColor(Color.BLACK);
                }
            } else {
                setImmersiveMode(true);
            }
        } else if (navBarType == 2) {// 导航栏消失，非沉浸模式
            // Type 2 hides the header like type 0 but keeps immersive mode off on API 19 and
            // above.
            getHeader().setVisibility(View.GONE);
            getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT > 18) {
                setImmersiveMode(false);
                boolean disableSystemBarTint = false;
                if (navbarSetting != null && navbarSetting.has("disableSystemBarTint")) {
                    disableSystemBarTint = !navbarSetting.optBoolean("disableSystemBarTint");
                } else if (mainNavbarSetting != null && mainNavbarSetting.has("disableSystemBarTint")) {
                    disableSystemBarTint = !mainNavbarSetting.optBoolean("disableSystemBarTint");
                } else {
                    disableSystemBarTint = true;
                }
                if (disableSystemBarTint) {
                    setStausBarColor(backgroundColor);
                } else {
                    setStausBarColor(Color.BLACK);
                }
            } else {
                setImmersiveMode(true);
            }
        } else {
            // Without a navBarType, visibility follows show from the page navbar config, then the
            // main one, and defaults to visible.
            if (navbarSetting != null && navbarSetting.has("show")) {
                boolean show = navbarSetting.optBoolean("show");
                getHeader().setVisibility(show ? View.VISIBLE : View.GONE);
                getBaseLayout().getfillEmptyPostionView().setVisibility(show ? View.VISIBLE : View.GONE);
            } else if (mainNavbarSetting != null && mainNavbarSetting.has("show")) {
                boolean show = mainNavbarSetting.optBoolean("show");
                getHeader().setVisibility(show ? View.VISIBLE : View.GONE);
                getBaseLayout().getfillEmptyPostionView().setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                getHeader().setVisibility(View.VISIBLE);
                getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT > 18) {
                // Immersive mode follows the page navbar config, then the main navbar config, and
                // is off when neither sets it.
                if (navbarSetting != null && navbarSetting.has("immersiveMode")) {
                    setImmersiveMode(navbarSetting.optBoolean("immersiveMode"));
                } else if (mainConfig != null && mainConfig.getNavigationBar() != null && mainConfig.getNavigationBar().has("immersiveMode")) {
                    setImmersiveMode(mainConfig.getNavigationBar().optBoolean("immersiveMode"));
                } else {
                    setImmersiveMode(false);
                }
                boolean disableSystemBarTint = false;
                if (navbarSetting != null && navbarSetting.has("disableSystemBarTint")) {
                    disableSystemBarTint = !navbarSetting.optBoolean("disableSystemBarTint");
                } else if (mainNavbarSetting != null && mainNavbarSetting.has("disableSystemBarTint")) {
                    disableSystemBarTint = !mainNavbarSetting.optBoolean("disableSystemBarTint");
                } else {
                    // In this path a missing disableSystemBarTint gives a black status bar,
                    // whereas types 0 to 2 use the navigation bar color.
                    disableSystemBarTint = false;
                }
                if (disableSystemBarTint) {
                    setStausBarColor(backgroundColor);
                } else {
                    setStausBarColor(Color.BLACK);
                }
            } else {
                setImmersiveMode(true);
            }
        }
        // statusBarHidden 具备优先级，统一使用inputParam字段
        if (mInputParam != null && mInputParam.has("statusBarHidden")) {
            // statusBarHidden overrides every earlier status bar choice; org.json accepts a
            // boolean or the strings true and false, and any other value throws and is logged.
            try {
                boolean statusBarHidden = mInputParam.getBoolean("statusBarHidden");
                if (getActivity() instanceof PageBaseActivity) {
                    setStatusBarHidden(statusBarHidden);
                }
            } catch (JSONException e) {
                if (e.getMessage() != null) {
                    LogUtils.e("PageBaseFragment", e.getMessage());
                }
            }
        }
        /* 方案： 1. 取GMU的状态栏设置。   2. 自定义statusBarStyle字段 */
        String mainGmuNavBarStatusBarStyle = mainConfig != null ? mainConfig.getStyleValue(
                "navigationbar", "statusBarStyle") : "";
        // Status bar text color: a statusBarStyle of black or white in inputParams wins, then the
        // main config's statusBarStyle, and otherwise white.
        String statusBarStyle = mInputParam != null && mInputParam.has("statusBarStyle") ? mInputParam.optString(
                "statusBarStyle", "") : "";
        if ("black".equals(statusBarStyle)) {
            setStausBarTextColor(Color.BLACK);
        } else if ("white".equals(statusBarStyle)) {
            setStausBarTextColor(Color.WHITE);
        } else if ("black".equals(mainGmuNavBarStatusBarStyle)) {
            setStausBarTextColor(Color.BLACK);
        } else if ("white".equals(mainGmuNavBarStatusBarStyle)) {
            setStausBarTextColor(Color.WHITE);
        } else {
            setStausBarTextColor(Color.WHITE);
        }

        // The button items and search setup need this page's navbar config; without it the method
        // ends here.
        if (navbarSetting == null) {
            return;
        }
        JSONObject left_item = navbarSetting.optJSONObject("left_item");
        if (left_item != null) {
            Button button = getHeader().getLeftBtn1();
            String icon = left_item.optString("icon");
            // With no icon, a non-empty title turns the button into a visible text button; with
            // neither, the button's visibility is left as it was.
            if (TextUtils.isEmpty(icon)) {
                String title = left_item.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(title);
                }
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText("");
                try {
                    if (icon.startsWith("base64://")) {
                        Bitmap b = ImageTool.base64ToBitmap(icon.substring(9));
                        button.setBackgroundDrawable(new BitmapDrawable(b));
                        getHeader().leftButton1DrawableFileName = null;
                    } else {
                        InputStream is = getActivity().getApplicationContext().getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon));
                        button.setBackgroundDrawable(new BitmapDrawable(null, BitmapFactory.decodeStream(is)));
                        getHeader().leftButton1DrawableFileName = icon;
                    }
                } catch (IOException e) {
                    // An asset that cannot be opened hides the button again.
                    e.printStackTrace();
                    button.setVisibility(View.GONE);
                }
            }
            // The action string becomes the tag that the click handlers open; an absent action
            // gives an empty-string tag.
            button.setTag(left_item.optString("action"));
        }
        JSONObject right_item = navbarSetting.optJSONObject("right_item");
        // The right item follows the same rules as the left, but its tag goes through
        // onRight2ButtonClicked, so it may also be a JSON action such as popMenus.
        if (right_item != null) {
            Button button = getHeader().getRightBtn1();
            String icon = right_item.optString("icon");
            if (TextUtils.isEmpty(icon)) {
                String title = right_item.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(title);
                }
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText("");
                try {
                    if (icon.startsWith("base64://")) {
                        Bitmap b = ImageTool.base64ToBitmap(icon.substring(9));
                        button.setBackgroundDrawable(new BitmapDrawable(b));
                        getHeader().rightButton1DrawableFileName = null;
                    } else {
                        InputStream is = getActivity().getApplicationContext().getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon));
                        button.setBackgroundDrawable(new BitmapDrawable(null, BitmapFactory.decodeStream(is)));
                        getHeader().rightButton1DrawableFileName = icon;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    button.setVisibility(View.GONE);
                }
            }
            button.setTag(right_item.optString("action"));
        }
        // Search settings are built only once; later calls keep the existing object unless
        // save2GmuConfig replaces or clears it.
        if (searchJsonObject == null) {
            try {
                JSONObject title = navbarSetting.optJSONObject("title");
                if (title != null) {
                    String type = title.optString("type", "");
                    if (!TextUtils.isEmpty(type) && "search".equals(type)) {
                        searchJsonObject = title.optJSONObject("search");
                        if (searchJsonObject != null) {
                            if (mGmuConfig != null && mGmuConfig.getStyle() != null) {
                                JSONObject styleJSON = mGmuConfig.getStyle().optJSONObject("navigationbar");
                                if (styleJSON != null) {
                                    JSONObject searchStyleJSON = styleJSON.optJSONObject("search");
                                    // Each key of the navigationbar search style is copied into
                                    // the search object as a string, overwriting keys of the same
                                    // name; an exception here, including a missing search style,
                                    // is printed and leaves the object as merged so far.
                                    Iterator<String> iterator = searchStyleJSON.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        String value = searchStyleJSON.optString(key, "");
                                        searchJsonObject.put(key, value);
                                    }
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public LinearLayout getFooter() {
        // Depends on mLayout, so it is only usable after init.
        return mLayout.getFooter();
    }

    /**
     * Fling hooks for subclasses: return true to consume the fling. The base versions only log and
     * return false.
     */
    protected boolean startLeftActivity() {
        LogUtils.d(this.getClass().getName(), "startLeftActivity");
        return false;
    }

    protected boolean startRightActivity() {
        LogUtils.d(this.getClass().getName(), "startRightActivity");
        return false;
    }

    protected void registerGestureChangeActivity() {
        // A subclass must call this to turn on fling handling in dispatchTouchEvent.
        mGestureDetector = new GestureDetector(this, mGestureChangeActivityListener);
    }

    protected GestureDetector.OnGestureListener mGestureChangeActivityListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            LogUtils.d(getClass().getName(), "GestureDetector.OnGestureListener, MotionEvent is : " + e1.getAction());
            // Mostly vertical flings are ignored. A horizontal velocity above 1000 px/s calls
            // startLeftActivity and one below -1000 calls startRightActivity; for example vx 1500,
            // vy 200 goes left, while vx 800 does nothing.
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            }
            if (velocityX > 1000) {
                return startLeftActivity();
            } else if (velocityX < -1000) {
                return startRightActivity();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Order matters: an event the detector consumes never reaches the views and does not
        // update the touch-down position, and the child handler can likewise consume an event
        // before normal dispatch.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastTouchDownY = (int) event.getRawY();
            mLastTouchDownX = (int) event.getRawX();
        }
        if (childDispatchHandler != null && childDispatchHandler.onChildDispatchTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);

    }

    public int getLastTouchDownX() {
        return mLastTouchDownX;
    }

    public int getLastTouchDownY() {
        return mLastTouchDownY;
    }

    public void resetTouchDown() {
        mLastTouchDownX = 0;
        mLastTouchDownY = 0;
    }

    public boolean isStartedActivity() {
        // True while at least one counted activity result is still pending.
        return mStartedActivityCount != 0;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Calls with request code -1, such as those Activity.startActivity makes, are not counted.
        if (requestCode != -1) {
            ++mStartedActivityCount;
        }
    }

    /**
     * 设置页面动画，这里包含两个对象一个是主GMU的config配置，另一个是container中input对象的参数设置
     * 默认情况下没有参数设置的时候，动画和原来保持一致
     *
     * @param mainStyleObj 为主GMU的config配置
     * @param mInputParam  为来自上一个页面请求的参数
     */
    public void setAnimStyle(JSONObject mainStyleObj, JSONObject mInputParam) {
        // Does nothing when both are null, so the fields keep their earlier values, 0 at first,
        // meaning default slides. Input values replace the main config's only for keys actually
        // present.
        if (mainStyleObj == null && mInputParam == null) {
            return;
        }

        String anim_in = "";// 进入动画
        String anim_out = "";// 退出动画
        String nextpage_anim_in = "";// 下一级页面进入动画
        String prepage_anim_out = "";// 上一级页面退出动画
        if (mainStyleObj != null) {
            anim_in = mainStyleObj.optString("anim_in");// 进入动画
            anim_out = mainStyleObj.optString("anim_out");// 退出动画
            nextpage_anim_in = mainStyleObj.optString("nextpage_anim_in");// 下一级页面进入动画
            prepage_anim_out = mainStyleObj.optString("prepage_anim_out");// 上一级页面退出动画
        }

        if (mInputParam != null) {
            if (mInputParam.has("anim_in")) {
                anim_in = mInputParam.optString("anim_in");// 进入动画
            }
            if (mInputParam.has("anim_out")) {
                anim_out = mInputParam.optString("anim_out");// 退出动画
            }
            if (mInputParam.has("nextpage_anim_in")) {
                nextpage_anim_in = mInputParam.optString("nextpage_anim_in");// 下一级页面进入动画
            }
            if (mInputParam.has("prepage_anim_out")) {
                prepage_anim_out = mInputParam.optString("prepage_anim_out");// 上一级页面退出动画
            }
        }

        // The literal string null disables the animation with Integer.MIN_VALUE, an empty or
        // missing value selects the default slide with 0, and any other name is looked up as an
        // anim resource.
        if ("null".equals(anim_in)) {
            animIn = Integer.MIN_VALUE;// 进入动画
        } else if ("".equals(anim_in)) {
            animIn = 0;// 进入动画
        } else {
            animIn = ResUtil.getAnimId(this, anim_in);// 进入动画
        }

        if ("null".equals(anim_out)) {
            animOut = Integer.MIN_VALUE;// 退出动画
        } else if ("".equals(anim_out)) {
            animOut = 0;// 退出动画
        } else {
            animOut = ResUtil.getAnimId(this, anim_out);// 退出动画
        }

        if ("null".equals(nextpage_anim_in)) {
            nextpage_animIn = Integer.MIN_VALUE;// 下一级页面进入动画
        } else if ("".equals(nextpage_anim_in)) {
            nextpage_animIn = 0;// 下一级页面进入动画
        } else {
            nextpage_animIn = ResUtil.getAnimId(this, nextpage_anim_in);// 下一级页面进入动画
        }

        if ("null".equals(prepage_anim_out)) {
            prepage_animOut = Integer.MIN_VALUE;// 上一级页面退出动画
        } else if ("".equals(prepage_anim_out)) {
            prepage_animOut = 0;// 上一级页面退出动画
        } else {
            prepage_animOut = ResUtil.getAnimId(this, prepage_anim_out);// 上一级页面退出动画
        }
    }

    public GlobalLayoutForSoftInputDisplayedAdapter getSoftInputAdapter() {
        return mSoftInputAdapter;
    }

    public void registerInputDisplayAdapter() {
        // Created and attached at most once, to mLayout's view tree observer; finish and onDestroy
        // detach it and set it back to null.
        if (mSoftInputAdapter == null) {
            mSoftInputAdapter = new GlobalLayoutForSoftInputDisplayedAdapter(this);
            if (mLayout != null) {
                ViewTreeObserver observer = mLayout.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(getSoftInputAdapter());
            }
        }
    }

    /**
     * 保存信息到GMUConfig
     *
     * @param key
     * @param value
     */
    public void save2GmuConfig(String key, Object value) {
        // Nothing is stored when the key is null or there is no page config.
        if (key == null) {
            LogUtils.e("PageBaseActivity", key + " is null");
            return;
        }
        if (mGmuConfig == null) {
            LogUtils.e("PageBaseActivity", "mGmuConfig is null");
            return;
        }
        /*1.inputParams = title*/
        if (key.equals("title")) {
            // Only the title key refreshes mInputParam; the other keys change mGmuConfig alone,
            // and the title bar shows them only after applyGmuConfigForTitleBar runs again.
            mGmuConfig.setStringValue("inputParams", "title", value);
            mInputParam = mGmuConfig.getByKey("inputParams");/*更新输入参数*/
        } else if (key.equals("backgroundColor")) {
            // backgroundColor and alpha values are cast to String, so they must be Strings; keys
            // not listed here are ignored.
            mGmuConfig.setStringValue("style", "navigationbar", "backgroundColor", (String) value);
        } else if (key.equals("left_item")) {
            mGmuConfig.setStringValue("navigationbar", "left_item", value);
        } else if (key.equals("right_item")) {
            mGmuConfig.setStringValue("navigationbar", "right_item", value);
        } else if (key.equals("search")) {
            // search skips the config and replaces searchJsonObject directly; the value must be a
            // JSONObject or null.
            searchJsonObject = (JSONObject) value;
            if (value == null) {
                searchJsonObject = null;
            }
        } else if (key.equals("alpha")) {
            if (value != null) {
                mGmuConfig.setStringValue("style", "navigationbar", "alpha", (String) value);
            }
        } else if (key.equals("show")) {
            if (value != null) {
                mGmuConfig.setStringValue("navigationbar", "show", value);
            }
        } else if (key.equals("statusBarHidden")) {
            if (value != null) {
                mGmuConfig.setStringValue("inputParams", "statusBarHidden", value);
            }
        } else if (key.equals("navBarType")) {
            if (value != null) {
                mGmuConfig.setStringValue("inputParams", "navBarType", value);
            }
        } else if (key.equals("navBarStyle")) {
            if (value != null) {
                mGmuConfig.setStringValue("inputParams", "navBarStyle", value);
            }
        }

    }


    public String getGmuURL() {
        return mGmuUrl;
    }


    /**
     * Activity生命周期
     */
    public boolean isStateEnable() {
        // True between onStart or onResume and the next onStop or onDestroy.
        return mStateEnable;
    }

    // 退出按钮的监听
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }

        // Every key, back included, is passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    public void setBackButtonClickListener(IBackButtonClick iBackButtonClick) {
        this.mBackButtonClick = iBackButtonClick;
    }

    private boolean checkIsInAppToggle() {
        // Returns false when the current process name equals the one HybridCore stored on the last
        // resume, and true otherwise.
        String currentProcessName = GmuUtils.getCurrentProcessName(this);
        if (HybridCore.getInstance().getLastProcessName().equals(currentProcessName)) {
            // 应用内切换 仍然为当前应用
            return false;
        } else {
            // 应用间切换 切换应用为新的应用
            return true;
        }
    }

    public void setChildDispatchHandler(IDispatchTouchEvent dispatchTouchEvent) {
        this.childDispatchHandler = dispatchTouchEvent;
    }

    /**
     * Set through setBackButtonClickListener to take over the hardware back key.
     */
    public interface IBackButtonClick {
        void onClick();
    }

    /**
     * Receives every onActivityResult of this activity once registered with setIActivityEvent.
     */
    public interface IActivityEvent {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Installed with setChildDispatchHandler; a true return stops the event before normal view
     * dispatch.
     */
    public interface IDispatchTouchEvent {
        boolean onChildDispatchTouchEvent(MotionEvent event);
    }
}
