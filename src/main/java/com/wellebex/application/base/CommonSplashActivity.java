/*
 * Runs app start-up as the splash screen: onCreate prepares the window and layout, initialises the
 * hybrid framework and starts GmuManager.init with a callback. When that callback fires, the
 * privacy gate and the permission-tip gate are reported to splashHandler as messages 0 and 1. Once
 * both have arrived, the handler runs the optional security check and afterAgreement, which leads
 * to openHomePage. openHomePage records first-run state, starts live and offline update checks and
 * verifies the signature in release builds, then enterMainPage opens either the guide screen or
 * the main gmu page. Optional modules (splash listener, demgmu, app security, connection manager)
 * are found by reflection, and each is skipped when absent.
 */
package com.wellebex.application.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellebex.gmubase.Interface.ISplashListener;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.AppInitServices;
import com.wellebex.gmubase.manager.EventChannelManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.SignCheck;
import com.wellebex.gmubase.widget.CommonGuideActivity;
import com.wellebex.gmubase.widget.CommonSplashLayout;
import com.wellebex.gmubase.widget.SystemBarSetting;
import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核心闪屏页面，初始化需要在此页面处理
 *
 */
public class CommonSplashActivity extends AppCompatActivity implements ILiveUpdateCallback {
    private ImageView imageView;
    /**
     * Reset to 5 in onInitPage and pushed into the progress bar, which is then kept hidden.
     */
    private int mProgress = 5;
    private ProgressBar mProgressBar;
    private TextView mProgressTV;
    /**
     * When true, openHomePage clears the app_first_running config flag.
     */
    private boolean mFirstRun = false;

    /**
     * Dismissed and cleared in onDestroy after super.onDestroy.
     */
    private AlertDialog mAlertDialog;

    /**
     * Loaded from preferences under KEY_Guide_Has_Loading in enterMainPage; true means the guide
     * screen was already shown once.
     */
    private boolean hasLoading = false;
    private final String KEY_Guide_Has_Loading = "guide_has_loading";

    //闪屏页生命周期监听
    private ISplashListener mSplashListener = null;
    /**
     * Held while GmuManager.init runs and cleared in onDestroy.
     */
    private GmuManager.InitFinishback initFinishback=null;
    /**
     * Mirrors window focus, so it is true only while the splash window has focus.
     */
    private boolean isshow = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isshow = true;
        } else {
            isshow = false;
        }
    }


    /**
     * The listener's beforeDestroy runs before super.onDestroy, and afterDestroy runs last, after
     * the dialog is dismissed.
     */
    @Override
    protected void onDestroy() {
        if (mSplashListener != null) {
            mSplashListener.beforeDestroy();
        }
        if(initFinishback!=null){
            initFinishback=null;
        }
        super.onDestroy();

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mSplashListener != null) {
            mSplashListener.afterDestroy();
        }
    }

    /**
     * Set by message 0, once the privacy step is finished or was not needed.
     */
    private boolean afterPrivacy;//显示隐私之后
    /**
     * Set by message 1, sent from the init callback.
     */
    private boolean afterPermissionTip;//权限处理之后
    /**
     * Messages 0 and 1 may arrive in either order, and the check runs after each one. Example: a
     * privacy dialog is shown, so 1 arrives first and nothing runs; when onActivityResult later
     * sends 0, both flags are true and start-up continues. The flags are never reset, so any
     * message received after both are set runs the two steps again.
     */
    Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                //隐私
                afterPrivacy = true;
                break;
                case 1:
                    afterPermissionTip = true;
                    break;
            }

            if (afterPrivacy && afterPermissionTip) {
                checkAppsecurity();//应用安全检测
                afterAgreement();//网络连接，下载配置等操作
            }
        }
    };

    public void openHomePage() {
        // The marker is written whenever the stored value is not "false" in any case, including
        // when it is missing. A read of "FALSE" leaves it untouched.
        String first = HybridCore.getInstance().readConfig("FIRST_RUN_INIT"); //Read
        if (!"false".equalsIgnoreCase(first)) {
            HybridCore.getInstance().writeConfig("FIRST_RUN_INIT", "false"); //Write
        }

        if (mFirstRun) {
            AppConfig.setConfig("app_first_running", "false");
        }

        JSONObject privacy= GmuManager.getInstance().loadGmuConfig("privacy");
        // Privacy counts as agreed when the user agreed or when no privacy gmu config exists.
        boolean privacyAgreed = PrivacyManager.getInstance().isPrivacyAgree() || privacy==null;
        AppInitServices.getInstance().invokeInitAfterPrivacy(privacyAgreed);

        // Exceptions from the update and signature path are printed rather than thrown, so the
        // splash does not crash here.
        try {
            onCheckPermissionSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onCheckPermissionSuccess() {
        GmuManager.initService();
        // The callback is registered before the version check, so this activity's
        // onLiveUpdateResult receives the outcome.
        if (null != GmuManager.getInstance().getLiveUpdateManager()) {
            GmuManager.getInstance().getLiveUpdateManager().setLiveUpdateCallback(this);
            GmuManager.getInstance().getLiveUpdateManager().checkLiveUpdateVersion(this);
        }
        if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
            // When a local config update is reported, offline gmu packages are reloaded before
            // configPackUpdate runs.
            if (GmuManager.getInstance().getOfflineUpdateManager().checkLocalConfigUpdate()) {
                GmuManager.getInstance().reloadOfflineGmu();
            }
            GmuManager.getInstance().getOfflineUpdateManager()
                    .configPackUpdate(this);
        }
        // The signature is checked only in non-debuggable builds. Missing SIGN_SHA1 metadata skips
        // the check; a mismatch shows a toast, then finishes and exits the process after 3000 ms.
        if (!BaseTool.isApkDebugable(this)) {
            final String sha1 = BaseTool.getApplicationMetaData(this,
                    "SIGN_SHA1", "string");
            SignCheck signCheck = new SignCheck(this, sha1);
            if (sha1 == null || signCheck.check()) {
                enterMainPage();
            } else {
                Toast.makeText(getApplicationContext(),
                        "请在正规渠道上下载安装本应用!", Toast.LENGTH_LONG).show();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        System.exit(0);

                    }
                }, 3000);
            }
        } else {
            enterMainPage();
        }
    }

    /**
     * The outcome depends on two inputs: whether data/splash in the sandbox holds 0.png or
     * 750_1334_0.png, and the stored guide flag.
     */
    public void enterMainPage() {
        try {
            File file = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/splash");
            boolean hasSplash = false;
            String[] list = file.list();
            if (list != null && list.length > 0) {
                List<String> result = Arrays.asList(list);
                if (result.contains("0.png") || result.contains("750_1334_0.png")) {
                    hasSplash = true;
                }
            }
            hasLoading = SharedPreferencesManager.getBooleanPreferenceSaveValue(KEY_Guide_Has_Loading);
            // Example: on the first launch with a splash image, hasLoading is false and hasSplash
            // is true, so the guide opens and the flag is stored. On the next launch hasLoading is
            // true, so the gmu page opens instead. With no splash image, the guide is never shown.
            if (hasLoading || !hasSplash) {
                //已经进入过启动页，进入gmu页面
                JSONObject property = new JSONObject();
                // The same property object goes to openGmu in both branches.
                property.put("splash_overlay_webview_till_load_finish", true);
                if (GmuManager.getInstance().getMainGmuConfig().getConfig() != null && GmuManager.getInstance().getMainGmuConfig().getConfig().has("firstPage")) {
                    try {
                        String url = GmuManager.getInstance().getMainGmuConfig().getConfig().getString("firstPage");
                        GmuManager.getInstance().openGmu(this, url, property, null);
                        finish();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    LogUtils.d("splash", "finish splash!");
                    GmuManager.getInstance().openGmu(this, "gmu://main", property, null);
                    //稍后关闭闪屏页
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }).start();
                }
            } else {
                //进入启动页
                SharedPreferencesManager.setPreferenceValue(KEY_Guide_Has_Loading, true);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CommonGuideActivity.class);
                startActivity(intent);
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts Back presses for backKeyPressOper; it only ever goes from 0 to 1.
     */
    private int count = 0;

    /**
     * Back is consumed here; every other key returns false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backKeyPressOper();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 返回键操作
     */
    private void backKeyPressOper() {
        if (count == 0) {
            GmuUtils.showToast(CommonSplashActivity.this,
                    ResUtil.getString(this, "back_key_press_clew")
            );
            count++;
        } else if (count == 1) {
            finish();
        }
    }

    /**
     * 通过写在核心中的特定类去检查是否实现了 ISplashListener 接口
     */
    private void checkSplashListenerClass() {
        try {
            Class cls = Class.forName("com.wellebex.splashlistener.MainClass");
            if (ISplashListener.class.isAssignableFrom(cls)) {
                mSplashListener = ISplashListener.class.cast(cls.newInstance());
            } else {
                LogUtils.d(CommonSplashActivity.class.getName(), "com.wellebex.splashlistener.MainClass hasn't implemented ISplashListener.");
            }
        } catch (ClassNotFoundException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: ClassNotFoundException");
        } catch (java.lang.InstantiationException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: InstantiationException.");
        } catch (IllegalAccessException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: IllegalAccessException.");
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener must be resolved before beforeCreate is called and before any window setup.
        checkSplashListenerClass();
        if (mSplashListener != null) {
            mSplashListener.beforeCreate();
        }
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        // From API 28, content is laid out into the display cutout on the short edges.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Phones are locked to portrait and tablets to landscape.
        if (!BaseTool.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        EventChannelManager.getInstance().clearGlobalData();
        super.onCreate(savedInstanceState);
        // When another activity of the task sits below this one, only a VIEW intent carrying data
        // continues start-up. Any other launch finishes at once, which leaves the running task's
        // screens in place.
        if (!this.isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (!Intent.ACTION_VIEW.equals(action)) {
                finish();
                return;
            }
            Uri uriData = mainIntent.getData();

            if ((uriData == null) || (uriData.toString() == null)) {
                finish();
                return;
            }
        }

        setContentView(new CommonSplashLayout(this));//加载自定义视图
        SystemBarSetting.setSystemBar(this, findViewById(android.R.id.content), 0);

        // If framework init fails, onCreate returns before onInitPage and GmuManager.init, so the
        // splash never advances.
        try {
            HybridCore.initHybridFramework(getApplicationContext());
        } catch (HybridCore.InstantiationException e1) {
            e1.printStackTrace();
            return;
        }

        onInitPage();//初始化页面控件
        GmuManager.getInstance().closeAndroidPDialog();
        //定义初始化回调 确认离线化Gmu包解压完全之后再进行下面的操作
        initFinishback = new GmuManager.InitFinishback() {

            @Override
            public void initResult(boolean success) {
                LogUtils.d("splash","stop copy assets!");
                GmuManager.initJSN(getApplication());
                // Message 0 is sent at once when no privacy prompt is needed or showPrivacy
                // returns false. Otherwise it arrives later through onActivityResult.
                if (!PrivacyManager.getInstance().checkPrivacyShow() || !PrivacyManager.getInstance().showPrivacy(CommonSplashActivity.this)) {
                    //如果已经同意隐私或者本地不存在隐私配置
                    splashHandler.sendEmptyMessage(0);
                }
                // The permission-tip gate is released unconditionally each time init completes.
                splashHandler.sendEmptyMessage(1);
                if (mSplashListener != null) {
                    mSplashListener.afterCreate();
                }
                GmuManager.getInstance().getGMUGlobalJSBridge();
                // demgmu is optional: its static getInstance and init(Context) are invoked by
                // reflection, and any failure is only logged.
                try {
                    Class<?> clazz = Class.forName("com.wellebex.demgmu.DemGmuManager");
                    Method methodGetInstance=clazz.getMethod("getInstance");
                    Object instance=methodGetInstance.invoke(null);
                    Method methodInit=clazz.getMethod("init",Context.class);
                    methodInit.invoke(instance,getApplicationContext());
                }catch (Exception e){
                    LogUtils.d("HSLight","not find demgmu");
                }
            }
        };
        GmuManager.getInstance().init(initFinishback);

        // Each launch extra is copied into a JSON object stored as scheme extras. Keys whose value
        // JSONObject rejects are skipped, and nothing is stored when the intent has no extras.
        Intent intent = getIntent();
        JSONObject object=new JSONObject();

        if(intent.getExtras()!=null) {
            for (String k : intent.getExtras().keySet()) {
                try {
                    if (Build.VERSION.SDK_INT >= 19) {
                        object.put(k, intent.getExtras().get(k));
                    }
                } catch (JSONException e) {

                }
            }
            AppConfig.setSchemeExtras(object);
        }
    }

    /**
     * Calls the static getInstance on the security module and then checkAppsecurity on the
     * returned object. Any exception, including a missing class, is swallowed.
     */
    public void checkAppsecurity() {
        //应用安全检测
        try {
            String realClass = "com.wellebex.appsecuritygmu.AppsecurityManager";
            Class clazz = Class.forName(realClass);
            if (clazz != null) {
                Method methodRealApi = clazz.getDeclaredMethod("getInstance");
                Object instanceImpl = methodRealApi.invoke(null);

                Class<?> clasz = instanceImpl.getClass();
                methodRealApi = clasz.getMethod("checkAppsecurity");
                methodRealApi.invoke(instanceImpl);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both branches reach openHomePage. With a network, checkNetwork opens the home page before
     * the connection manager is initialised.
     */
    private void afterAgreement() {
        if (NetworkManager.getInstance().isNetworkConnected()) {
            checkNetwork();
            instanceConnectManager();
        } else {
            openHomePage();
        }
    }

    /**
     * Looks up views by resource name, so it must run after setContentView with
     * CommonSplashLayout. The progress bar, progress text and version label are hidden.
     */
    protected void onInitPage() {
        mProgressTV = (TextView) (findViewById(ResUtil.getID(this, "splash_text3")));
        mProgressTV.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(ResUtil.getID(this, "qii_splash_bg_image"));
        mProgressBar = (ProgressBar) findViewById(ResUtil.getID(this, "progress"));
        mProgressBar.setVisibility(View.GONE);


        mProgress = 5;
        mProgressBar.setProgress(mProgress);

        mProgressTV.setText("程序正在进行初始化......");

        TextView mTextViewTemp = (TextView) findViewById(ResUtil.getID(this, "splash_version"));
        mTextViewTemp.setVisibility(View.GONE);
        if (mTextViewTemp != null) {
            mTextViewTemp.setText("当前版本:" + BaseTool.getAppVersionNumber(this));
        }
    }

    /**
     * Calls the static initConnectionManager with the application context and four empty strings.
     * Each reflection failure is logged by its type and start-up continues.
     */
    private void instanceConnectManager() {
        Class ConnectionManager = null;
        try {
            ConnectionManager = Class
                    .forName("com.wellebex.quotationbase.datacenter.ConnectionManager");
            Method methodInitConnectionManager = ConnectionManager
                    .getMethod("initConnectionManager", Context.class, String.class, String.class, String.class, String.class);
            methodInitConnectionManager.invoke(null, getApplicationContext(), "", "", "", "");
        } catch (ClassNotFoundException e1) {
            LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: ClassNotFoundException");
        } catch (NoSuchMethodException e1) {
            LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: NoSuchMethodException");
        } catch (IllegalAccessException e1) {

            LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: IllegalAccessException");
        } catch (InvocationTargetException e1) {

            LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: InvocationTargetException");
        }
    }

    /**
     * A full pack update is requested when an offline update manager exists, then the home page is
     * opened.
     */
    private void checkNetwork() {
        if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
            GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(this);
        }
        openHomePage();
    }

    /**
     * Reads gsm.version.baseband through reflection on SystemProperties. It returns "" on failure,
     * or "Android P" when the failure is an IllegalAccessException.
     */
    public String getBaseband_Ver() {
        String version = "";
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Object invoker = cl.newInstance();
            Method m = cl.getMethod("get", String.class, String.class);
            version = (String) m.invoke(invoker, "gsm.version.baseband", "");
        } catch (Exception e) {
            if (e instanceof IllegalAccessException) {
                version = "Android P";
            }
        }
        return version;
    }

    /**
     * On API 12 to 18 the View.GONE value is passed as the UI visibility. On API 19 and later, the
     * fixed flag value 3842 is set and the navigation bar is made translucent.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(3842);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Example: config_showNavigationBar true with qemu.hw.mainkeys "1" returns false, while "0"
     * forces true and any other value keeps the resource value. Without that resource, a nav bar
     * is assumed only when there is no permanent menu key.
     */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar",
                "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Returns null below API 19 or when any step of the reflective property read fails.
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                sNavBarOverride = null;
            }
        }
        return sNavBarOverride;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Request code 0 with a privacy result is handled here. Agree and disagree both release gate
     * 0, while exit-app finishes and kills this package's background processes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == PrivacyManager.PRIVACY_RESULT_AGREE || resultCode == PrivacyManager.PRIVACY_RESULT_DISAGREE) && requestCode == 0) {
            splashHandler.sendEmptyMessage(0);
        } else if (resultCode == PrivacyManager.PRIVACY_RESULT_EXITAPP && requestCode == 0) {
            finish();
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(getApplicationContext().getPackageName());
        }
    }

    @Override
    public boolean customLiveUpdateDialog(UpdateInfo info) {
        return false;
    }

    @Override
    public void onLiveUpdateResult(int errno) {

    }
}
