/*
 * Runs a share flow over social channels that are switched on by gmu config files. setShareParams
 * stores the content and reads each channel's config into mAppIdConfigs, keyed by the widget's
 * display name. It then builds the ordered widget list mList and passes each widget its config.
 * showShareDialog shows mList in an ActionSheetDialog, and a tap goes through
 * OnSelectShareClickListener to startShare. startShare fills still-empty content from that
 * channel's inputParams and hands it to the widget, or for QQ to QQShareActivity by reflection.
 * The share overloads skip the dialog, pick one channel by a SHARE_VIA_* key and build a fresh
 * widget on each call. Everything runs on the one instance from getInstance, so content fields
 * left by one share are still there for later ones.
 */
package com.wellebex.share.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.DialogUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.plugin.ClassManager;
import com.wellebex.share.ShareFileUtils;
import com.wellebex.share.SystemShare;
import com.wellebex.share.consts.WidgetNameConstants;
import com.wellebex.share.dialog.ActionSheetDialog;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.CopyShareWidget;
import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.share.widget.IShareWidget;
import com.wellebex.share.widget.MoreShareWidget;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享管理类
 */

public class ShareManager {

    private final static String TAG = ShareManager.class.getSimpleName();
    /**
     * The SHARE_TYPE_* values are the share kinds held in mType and passed to the widgets. An
     * empty type becomes SHARE_TYPE_WEBPAGE in setShareParams and in share. Only a webpage share
     * fills title, content and url from config, and only a wxminiprogram share fills the mp
     * fields.
     */
    public static final String SHARE_TYPE_TEXT = "text";
    public static final String SHARE_TYPE_IMAGE = "image";
    public static final String SHARE_TYPE_WEBPAGE = "webpage";
    //文件
    public static final String SHARE_TYPE_FILE = "file";
    //小程序
    public static final String SHARE_TYPE_WXMINIPROGRAM = "wxminiprogram";

    /**
     * These keys are the channel argument that share() accepts. Each one selects a display-name
     * key of mAppIdConfigs: "weixin_timeline" selects the "朋友圈" config, "weixin" selects "微信", and
     * "system" selects "更多". Any other string ends in the wrong-channel toast and the failure
     * callback.
     */
    public static final String SHARE_VIA_TYPE_FRIENDS = "weixin_timeline";
    public static final String SHARE_VIA_TYPE_WEIXIN = "weixin";
    public static final String SHARE_VIA_TYPE_QQ = "qq";
    public static final String SHARE_VIA_TYPE_WEIBO = "weibo";
    public static final String SHARE_VIA_TYPE_DINGDING = "dingtalk";
    public static final String SHARE_VIA_TYPE_SYSTEM = "system";
    public static final String SHARE_VIA_TYPE_WECOM = "wecom";

    /**
     * This holds the content of the current share. startShare may fill an empty value from a
     * channel's inputParams, and the filled value then stays for every later tap and call.
     */
    private String mTitle;
    private String mUrl;
    private String mDesc;
    /**
     * The image source string set by the ten-argument setShareParams. It becomes mBitmap through
     * getImageBitmap only when a dialog item is tapped and mBitmap is still null.
     */
    private String imageUrl;
    private Bitmap mBitmap;
    //分享类型
    private String mType = "webpage";
    /**
     * The context is held weakly so the long-lived singleton does not keep a screen alive. Each
     * use calls get(), which returns null once the context has been collected, so a share started
     * after that has no context to work with.
     */
    private WeakReference<Context> mContext;
    //分享依赖于ActionSheetDialog
    private ActionSheetDialog mShareSheetDialog;
    /**
     * The widgets in dialog order. Each widget's getName() is also its key in mAppIdConfigs, and
     * positions in this list are the indexes that startShare receives from the dialog.
     */
    private ArrayList<IShareWidget> mList;
    private IShareCallBack iShareCallBack;
    //微信小程序appId
    private String mpId;
    //微信小程序页面路径
    private String mpPath;
    //微信小程序shareTicket
    private boolean mpShareTicket;
    //微信小程序类型
    private String mpType;
    //保存应用id
    private HashMap<String, GmuConfig> mAppIdConfigs;

    //全系统分享
    private SystemShare mSystemShare;


    /**
     * Returns the live list itself rather than a copy, so changes a caller makes to it alter what
     * showShareDialog and startShare use.
     */
    public ArrayList<IShareWidget> getList() {
        return mList;
    }

    /**
     * The single shared instance. Its fields carry state from one share to the next.
     */
    private static ShareManager mInstance = null;

    /**
     * Creates the instance lazily on first use. The method is synchronized, so two threads that
     * call it first at the same moment still get the same object. The lock does not cover the
     * instance's fields.
     */
    public static synchronized ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    /**
     * setShareParam
     *
     * @param context 上下文
     * @param title   标题
     * @param url     地址
     * @param desc    描述
     * @param image   图片
     * @param type    分享类型 小程序:"wxminiprogram",网页:"webpage"
     * @param mpId    小程序appid
     * @param mpPath  小程序页面路径
     * @param mpType  environment 小程序版本类型
     */
    public void setShareParams(Context context, String title, String url, String desc, String image, String type, String mpId, String mpPath, boolean mpShareTicket, String mpType) {
        // Stores the image source and the mini-program fields before delegating. The delegate
        // receives a null bitmap, so the image is loaded later from imageUrl when an item is
        // tapped, or in startShare from the channel's "image" asset.
        this.imageUrl = image;
        this.mpId = mpId;
        this.mpPath = mpPath;
        this.mpShareTicket = mpShareTicket;
        this.mpType = mpType;
        setShareParams(context, title, url, desc, null, type);
    }

    /**
     * setShareParam
     *
     * @param context 上下文
     * @param title   标题
     * @param url     地址
     * @param desc    描述
     * @param bm      图片
     */
    public void setShareParams(Context context, String title, String url, String desc, Bitmap bm) {
        // A webpage share with a ready bitmap. imageUrl and the mp fields keep whatever an earlier
        // call left in them.
        setShareParams(context, title, url, desc, bm, SHARE_TYPE_WEBPAGE);
    }

    /**
     * setShareParam
     *
     * @param context 上下文
     * @param title   标题
     * @param url     地址
     * @param desc    描述
     * @param bm      图片
     * @param type    分享类型 小程序:"wxminiprogram",网页:"webpage"
     */
    public void setShareParams(Context context, String title, String url, String desc, Bitmap bm, String type) {
        // Replaces the context and the content, then rebuilds mList and mAppIdConfigs from config,
        // and only then initializes the widgets. initShareWidget depends on that order. The
        // rebuild also drops any widget added earlier through addShareWidget.
        mContext = new WeakReference<>(context);
        this.mTitle = title;
        this.mUrl = url;
        this.mDesc = desc;
        this.mBitmap = bm;
        // A null or empty type becomes "webpage", so mType is never empty after this call.
        mType = TextUtils.isEmpty(type) ? SHARE_TYPE_WEBPAGE : type;
        initShareDialog();
        initShareWidget();
    }


    /**
     * 配置分享小组件
     */
    private void initShareDialog() {
        // Both collections are new on each call, so a channel removed from config does not survive
        // a rebuild. mAppIdConfigs maps display names such as "QQ" or "朋友圈" to the GmuConfig whose
        // config and inputParams serve that channel.
        mList = new ArrayList<>();
        mAppIdConfigs = new HashMap<>();

        // Each lookup is null when that channel's gmu file does not exist. The order of the blocks
        // below sets the dialog order: 企微, QQ, 微信, 朋友圈, 微博, 钉钉, then 复制 and 更多.
        GmuConfig qqConfig = socialConfig("socialqq");

        GmuConfig wechatConfig = socialConfig("socialwechat");

        GmuConfig weiboConfig = socialConfig("socialweibo");

        GmuConfig dingtalkConfig = socialConfig("socialdingtalk");

        GmuConfig systemConfig = socialConfig("socialsystem");

        GmuConfig wecomConfig = socialConfig("socialwecom");

        if (wecomConfig != null) {
            JSONObject config = wecomConfig.getConfig();
            JSONObject inputParams = wecomConfig.getInputParams();
            // The config is stored under its name before the key checks below. share() can
            // therefore find this channel even when no dialog item was added for it.
            mAppIdConfigs.put("企微", wecomConfig);
            // The WeCom item needs all three of schema, corpId and agentId as non-empty strings.
            // If any one is missing or empty, no item is added.
            if (config != null && config.has("schema") && config.optString("schema").length() > 0 && config.has("corpId")
                    && config.optString("corpId").length() > 0 && config.has("agentId") && config.optString("agentId").length() > 0) {
                //存在判断应用是否安装的情况
                if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                    // When judgeAppIsInstalled is true, the item is added only if the client app
                    // is installed. When the flag is missing or false, the else branch adds the
                    // item without checking.
                    if (CheckClientUtil.isWecomInstall()) {//安装了企微应用
                        //反射获取分享控件[无强依赖]
                        Class<?> wecomShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
                        try {
                            // The widget class is looked up by name at runtime, so this module has
                            // no compile-time dependency on it. Any failure to build the widget is
                            // printed, and the channel simply gets no item. The constructor
                            // argument is the display name that later finds the config in
                            // mAppIdConfigs.
                            IShareWidget wecomShareWidget = (IShareWidget) wecomShareWidgetClazz.getConstructor(String.class).newInstance("企微");
                            mList.add(wecomShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Class<?> wecomShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
                    try {
                        // Same construction as above, with no install check.
                        IShareWidget wecomShareWidget = (IShareWidget) wecomShareWidgetClazz.getConstructor(String.class).newInstance("企微");
                        mList.add(wecomShareWidget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }


        //手动添加qq控件
        if (qqConfig != null) {
            JSONObject config = qqConfig.getConfig();
            JSONObject inputParams = qqConfig.getInputParams();
            // Stored under "QQ", the same literal the QQ widget receives as its name.
            // initShareWidget and startShare find the config through that name.
            mAppIdConfigs.put("QQ", qqConfig);
            // A QQ item needs a non-empty qq_appId.
            if (config != null && config.has("qq_appId") && config.optString("qq_appId").length() > 0) {
                //存在判断应用是否安装的情况
                if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isQQInstall()) {//安装了应用
                        //反射获取分享控件[无强依赖]
                        Class<?> qqShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                        try {
                            IShareWidget qqShareWidget = (IShareWidget) qqShareWidgetClazz.getConstructor(String.class).newInstance("QQ");
                            mList.add(qqShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Class<?> qqShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                    try {
                        IShareWidget qqShareWidget = (IShareWidget) qqShareWidgetClazz.getConstructor(String.class).newInstance("QQ");
                        mList.add(qqShareWidget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        //手动添加微信控件
        if (wechatConfig != null) {
            JSONObject config = wechatConfig.getConfig();
            mAppIdConfigs.put("微信", wechatConfig);
            // A non-empty wechat_appKey gates both WeChat items. Inside, the friend item is hidden
            // only when shareWeixinSession reads as "false". optString turns a JSON false into
            // "false" as well, so both forms hide the item. The timeline item follows the same
            // rule with shareWeixinFriend, and a missing key shows the item.
            if (config.has("wechat_appKey") && config.optString("wechat_appKey").length() > 0) {
                //取决是否配置了微信好友分享
                if (!config.has("shareWeixinSession") || (config.has("shareWeixinSession") && !"false".equals(config.optString("shareWeixinSession")))) {
                    //存在判断应用是否安装的情况
                    if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWxInstall()) {//安装了应用
                            //反射获取分享控件[无强依赖]
                            Class<?> wiXinShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                            try {
                                // This widget serves friend-to-friend WeChat shares under the name
                                // "微信".
                                IShareWidget wiXinShareWidget = (IShareWidget) wiXinShareWidgetClazz.getConstructor(String.class).newInstance("微信");
                                mList.add(wiXinShareWidget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Class<?> wiXinShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                        try {
                            IShareWidget wiXinShareWidget = (IShareWidget) wiXinShareWidgetClazz.getConstructor(String.class).newInstance("微信");
                            mList.add(wiXinShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                //取决是否配置了朋友圈分享
                if (!config.has("shareWeixinFriend") || (config.has("shareWeixinFriend") && !"false".equals(config.optString("shareWeixinFriend")))) {
                    // The timeline widget reuses the WeChat config under its own name. "朋友圈" is
                    // stored only when the timeline item is enabled, while "微信" was stored before
                    // the checks.
                    mAppIdConfigs.put("朋友圈", wechatConfig);
                    if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWxInstall()) {//安装了应用
                            //反射获取分享控件[无强依赖]
                            Class<?> friendsCircleShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                            try {
                                // The timeline widget is built under the name "朋友圈", matching the
                                // key stored just above.
                                IShareWidget friendsCircleShareWidget = (IShareWidget) friendsCircleShareWidgetClazz.getConstructor(String.class).newInstance("朋友圈");
                                mList.add(friendsCircleShareWidget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Class<?> friendsCircleShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                        try {
                            IShareWidget friendsCircleShareWidget = (IShareWidget) friendsCircleShareWidgetClazz.getConstructor(String.class).newInstance("朋友圈");
                            mList.add(friendsCircleShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        //手动添加weibo控件
        if (weiboConfig != null) {
            JSONObject config = weiboConfig.getConfig();
            mAppIdConfigs.put("微博", weiboConfig);
            // A Weibo item needs a non-empty weibo_appKey.
            if (config.has("weibo_appKey") && config.optString("weibo_appKey").length() > 0) {
                //存在判断应用是否安装的情况
                if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isWeiboInstall()) {//安装了应用
                        //反射获取分享控件[无强依赖]
                        Class<?> sinaWeiboShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                        try {
                            IShareWidget sinaWeiboShareWidget = (IShareWidget) sinaWeiboShareWidgetClazz.getConstructor(String.class).newInstance("微博");
                            mList.add(sinaWeiboShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Class<?> sinaWeiboShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                    try {
                        IShareWidget sinaWeiboShareWidget = (IShareWidget) sinaWeiboShareWidgetClazz.getConstructor(String.class).newInstance("微博");
                        mList.add(sinaWeiboShareWidget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        //手动添加dingtalk控件
        if (dingtalkConfig != null) {
            JSONObject config = dingtalkConfig.getConfig();
            mAppIdConfigs.put("钉钉", dingtalkConfig);
            // A DingTalk item needs a non-empty dingtalk_appKey.
            if (config.has("dingtalk_appKey") && config.optString("dingtalk_appKey").length() > 0) {
                //存在判断应用是否安装的情况
                if (config.has("judgeAppIsInstalled") && config.optBoolean("judgeAppIsInstalled")) {
                    // The DingTalk install check takes a context, read from mContext, which
                    // setShareParams set just before this method ran.
                    if (CheckClientUtil.isDingdingInstall(mContext.get())) {//安装了应用
                        //反射获取分享控件[无强依赖]
                        Class<?> dingDingShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                        try {
                            IShareWidget dingDingShareWidget = (IShareWidget) dingDingShareWidgetClazz.getConstructor(String.class).newInstance("钉钉");
                            mList.add(dingDingShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Class<?> dingDingShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                    try {
                        IShareWidget dingDingShareWidget = (IShareWidget) dingDingShareWidgetClazz.getConstructor(String.class).newInstance("钉钉");
                        mList.add(dingDingShareWidget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //手动添加system控件
        if (systemConfig != null) {
            JSONObject config = systemConfig.getConfig();
            // Both system entries share one config. share("system") looks it up under "更多".
            mAppIdConfigs.put("复制", systemConfig);
            mAppIdConfigs.put("更多", systemConfig);
            // "复制" appears only when showCopyUrl is true. "更多" appears when disableSystemShare is
            // absent, or present and false. That check's optBoolean defaults to true, so a present
            // value that is not a boolean hides the item. For example, {} shows it and
            // {"disableSystemShare":"no"} hides it.
            if (config != null) {
                //“复制”按钮
                if (config.has("showCopyUrl") && config.optBoolean("showCopyUrl", false)) {
                    mList.add(new CopyShareWidget("复制", WidgetNameConstants.COPY_ICON));
                }
                //"更多"按钮
                if (!config.has("disableSystemShare") || config.has("disableSystemShare") && !config.optBoolean("disableSystemShare", true)) {
                    //展示全系统分享浮标
                    mList.add(new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON));
                }
            }
        }


        // This branch falls back to one combined "share" gmu config. It runs only when none of the
        // five per-channel files exists; the system file does not count. Each channel gets a new
        // GmuConfig that holds only its key.
        if (qqConfig == null && wechatConfig == null && weiboConfig == null && dingtalkConfig == null && wecomConfig == null
                && socialConfig("share") != null) {
            JSONObject config = GmuManager.getInstance().parseGmuConfig("share", null, null).getConfig();
            // Missing config or inputParams objects become empty ones below, so the has() checks
            // simply fail instead of throwing.
            JSONObject inputParams = GmuManager.getInstance().parseGmuConfig("share", null, null).getInputParams();
            if (inputParams == null) {
                inputParams = new JSONObject();
            }
            if (config == null)
                config = new JSONObject();
            // In this block getString and getBoolean throw JSONException when a value has the
            // wrong type. The catch at the end then skips every step after the failing one,
            // including the items that would follow.
            try {
                // Both WeChat entries get separate configs built from the same key, one under "微信"
                // and one under "朋友圈". Both are stored before the session and timeline switches
                // are checked.
                if (config.has("wechat_appKey") && config.getString("wechat_appKey").length() > 0) {
                    JSONObject value = new JSONObject();
                    value.put("wechat_appKey", config.optString("wechat_appKey"));
                    GmuConfig gmuConfig = new GmuConfig(value);
                    mAppIdConfigs.put("微信", gmuConfig);

                    JSONObject pyqValue = new JSONObject();
                    pyqValue.put("wechat_appKey", config.optString("wechat_appKey"));
                    GmuConfig pyqConfig = new GmuConfig(pyqValue);
                    mAppIdConfigs.put("朋友圈", pyqConfig);
                    //取决是否配置了微信好友分享
                    if (!config.has("shareWeixinSession") || (config.has("shareWeixinSession") && !"false".equals(config.getString("shareWeixinSession")))) {
                        if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                            if (CheckClientUtil.isWxInstall()) {//安装了应用
                                //反射获取分享控件[无强依赖]
                                Class<?> wiXinShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                                try {
                                    IShareWidget wiXinShareWidget = (IShareWidget) wiXinShareWidgetClazz.getConstructor(String.class).newInstance("微信");
                                    mList.add(wiXinShareWidget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Class<?> wiXinShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                            try {
                                IShareWidget wiXinShareWidget = (IShareWidget) wiXinShareWidgetClazz.getConstructor(String.class).newInstance("微信");
                                mList.add(wiXinShareWidget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    //取决是否配置了朋友圈分享
                    if (!config.has("shareWeixinFriend") || (config.has("shareWeixinFriend") && !"false".equals(config.getString("shareWeixinFriend")))) {
                        if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                            if (CheckClientUtil.isWxInstall()) {//安装了应用
                                //反射获取分享控件[无强依赖]
                                Class<?> friendsCircleShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                                try {
                                    IShareWidget friendsCircleShareWidget = (IShareWidget) friendsCircleShareWidgetClazz.getConstructor(String.class).newInstance("朋友圈");
                                    mList.add(friendsCircleShareWidget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Class<?> friendsCircleShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                            try {
                                IShareWidget friendsCircleShareWidget = (IShareWidget) friendsCircleShareWidgetClazz.getConstructor(String.class).newInstance("朋友圈");
                                mList.add(friendsCircleShareWidget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // QQ uses the combined config's qq_appId. The install rule is the same as in the
                // per-channel block above.
                if (config.has("qq_appId") && config.getString("qq_appId").length() > 0) {
                    JSONObject value = new JSONObject();
                    value.put("qq_appId", config.optString("qq_appId"));
                    GmuConfig gmuConfig = new GmuConfig(value);
                    mAppIdConfigs.put("QQ", gmuConfig);
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isQQInstall()) {//安装了应用
                            //反射获取分享控件[无强依赖]
                            Class<?> qqShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                            try {
                                IShareWidget qqShareWidget = (IShareWidget) qqShareWidgetClazz.getConstructor(String.class).newInstance("QQ");
                                mList.add(qqShareWidget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Class<?> qqShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                        try {
                            IShareWidget qqShareWidget = (IShareWidget) qqShareWidgetClazz.getConstructor(String.class).newInstance("QQ");
                            mList.add(qqShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Weibo uses the combined config's weibo_appKey, with the same install rule.
                if (config.has("weibo_appKey") && config.getString("weibo_appKey").length() > 0) {
                    JSONObject value = new JSONObject();
                    value.put("weibo_appKey", config.optString("weibo_appKey"));
                    GmuConfig gmuConfig = new GmuConfig(value);
                    mAppIdConfigs.put("微博", gmuConfig);
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWeiboInstall()) {//安装了应用
                            //反射获取分享控件[无强依赖]
                            Class<?> sinaWeiboShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                            try {
                                IShareWidget sinaWeiboShareWidget = (IShareWidget) sinaWeiboShareWidgetClazz.getConstructor(String.class).newInstance("微博");
                                mList.add(sinaWeiboShareWidget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Class<?> sinaWeiboShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                        try {
                            IShareWidget sinaWeiboShareWidget = (IShareWidget) sinaWeiboShareWidgetClazz.getConstructor(String.class).newInstance("微博");
                            mList.add(sinaWeiboShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // DingTalk uses the combined config's dingtalk_appKey. Its install check again
                // reads the context from mContext.
                if (config.has("dingtalk_appKey") && config.getString("dingtalk_appKey").length() > 0) {
                    JSONObject value = new JSONObject();
                    value.put("dingtalk_appKey", config.optString("dingtalk_appKey"));
                    GmuConfig gmuConfig = new GmuConfig(value);
                    mAppIdConfigs.put("钉钉", gmuConfig);
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isDingdingInstall(mContext.get())) {//安装了应用
                            //反射获取分享控件[无强依赖]
                            Class<?> dingDingShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                            try {
                                IShareWidget dingDingShareWidget = (IShareWidget) dingDingShareWidgetClazz.getConstructor(String.class).newInstance("钉钉");
                                mList.add(dingDingShareWidget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Class<?> dingDingShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                        try {
                            IShareWidget dingDingShareWidget = (IShareWidget) dingDingShareWidgetClazz.getConstructor(String.class).newInstance("钉钉");
                            mList.add(dingDingShareWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Unlike the per-channel block, showCopyUrl here must be a real boolean, or a
                // JSONException ends the method before "更多" is considered.
                if (config.has("showCopyUrl") && config.getBoolean("showCopyUrl")) {
                    mList.add(new CopyShareWidget("复制", WidgetNameConstants.COPY_ICON));
                }
                // "更多" is shown when disableSystemShare is absent or false. A non-boolean value
                // throws here instead of hiding the item.
                if (!config.has("disableSystemShare") || (config.has("disableSystemShare") && !config.getBoolean("disableSystemShare"))) {
                    mList.add(new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON));
                }

                // For a webpage share, an empty title, content or url is filled from the combined
                // config's inputParams. For example, an empty mTitle with inputParams
                // {"title":"A"} becomes "A". Values that are already set are kept.
                if (SHARE_TYPE_WEBPAGE.equals(mType) && TextUtils.isEmpty(mTitle) && inputParams.has("title") && inputParams.getString("title").length() > 0) {
                    mTitle = inputParams.getString("title");
                }

                if (SHARE_TYPE_WEBPAGE.equals(mType) && TextUtils.isEmpty(mDesc) && inputParams.has("content") && inputParams.getString("content").length() > 0) {
                    mDesc = inputParams.getString("content");
                }

                if (SHARE_TYPE_WEBPAGE.equals(mType) && TextUtils.isEmpty(mUrl) && inputParams.has("url") && inputParams.getString("url").length() > 0) {
                    mUrl = inputParams.getString("url");
                }
                if (TextUtils.isEmpty(mType) && inputParams.has("type") && inputParams.getString("type").length() > 0) {
                    mType = inputParams.getString("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 分享渠道配置；没有该gmu文件时为null（GmuManager.parseGmuConfig 对不存在的gmu也给出空配置）
     */
    private static GmuConfig socialConfig(String name) {
        // loadGmuConfig only serves as the existence test here; the returned config always comes
        // from parseGmuConfig.
        return GmuManager.getInstance().loadGmuConfig(name) == null ? null : GmuManager.getInstance().parseGmuConfig(name, null, null);
    }

    /**
     * 初始化分享控件
     */
    private void initShareWidget() {
        // mList is null only when setShareParams has never run.
        if (mList == null) {
            return;
        }
        for (IShareWidget shareWidget : mList) {
            // A widget whose name has no key gets a null config. The widget "复制" finds the system
            // config.
            GmuConfig gmuConfig = mAppIdConfigs.get(shareWidget.getName());
            shareWidget.init(mContext.get(), gmuConfig == null ? null : gmuConfig.getConfig());
        }
    }

    /**
     * 添加分享方式
     *
     * @param iShareWidget
     */
    public void addShareWidget(IShareWidget iShareWidget) {
        // Does nothing when mList is null or empty. A widget can only be added after
        // setShareParams has built at least one item, and it is not passed through
        // initShareWidget.
        if (mList != null && mList.size() > 0) {

            // contains() uses equals(), so adding the same widget twice leaves one entry.
            if (mList.contains(iShareWidget)) {
                return;
            }

            // Both tests must hold for the new widget to go before the last entry: the last entry
            // must be a MoreShareWidget and must be named "更多". For example, [QQ, 微信, 更多] plus X
            // becomes [QQ, 微信, X, 更多], while [QQ, 微信] plus X becomes [QQ, 微信, X].
            boolean isLastMoreWidget = mList.get(mList.size() - 1) instanceof MoreShareWidget;

            boolean isLastMore = "更多".equals(mList.get(mList.size() - 1).getName());

            if (isLastMoreWidget && isLastMore) {
                IShareWidget lastWidget = mList.remove(mList.size() - 1);
                mList.add(iShareWidget);
                mList.add(lastWidget);
            } else {
                mList.add(iShareWidget);
            }
        }
    }

    /**
     * 显示分享项
     */
    public void showShareDialog() {
        if (mList == null) {
            return;
        }
        // An empty list shows nothing.
        if (mList.size() > 0) {
            // A new dialog is built on each call and the earlier reference is replaced. The
            // context must still be alive.
            mShareSheetDialog = new ActionSheetDialog(mContext.get());
            mShareSheetDialog.setTitle("分享到");
            for (IShareWidget widget : mList) {
                // Each item's position comes from indexOf, which returns the first entry equal to
                // the widget. The listener keeps that position for startShare.
                Objects.requireNonNull(mShareSheetDialog).addActionItem(mShareSheetDialog.new ActionItem(widget.getName(), widget.getIcon(), mList.indexOf(widget), new OnSelectShareClickListener(mList.indexOf(widget))));
            }
            mShareSheetDialog.show();
        }
    }


    public void setiShareCallBack(IShareCallBack shareCallBack) {
        this.iShareCallBack = shareCallBack;

    }

    /**
     * Returns null for a null or empty string. An http or https image is fetched on the calling
     * thread while a loading dialog covers the current activity.
     */
    public Bitmap getImageBitmap(String imageUrl) {
        Bitmap bm = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                DialogUtils.getInstance().showDialog(HybridCore.getInstance().getCurrentActivity());
                bm = ImageTool.getImageFromUrl(imageUrl);
                DialogUtils.getInstance().dismissDialog();
            } else if (imageUrl.startsWith("base64://")) {
                bm = ImageTool.base64ToBitmap(imageUrl.substring(7 + 2));
            } else {
                // Any other string is treated as an icon name and resolved from the gmu icon
                // folder by ImageTool.
                bm = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), imageUrl);
            }
        }
        return bm;
    }

    /**
     * 点击分享项时的监听
     */
    private class OnSelectShareClickListener implements View.OnClickListener {
        /**
         * The position in mList captured when the dialog was built.
         */
        private int index;

        public OnSelectShareClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // The sheet is closed first, before a possibly slow network image load and before the
            // share starts.
            shareDialogDismiss();

            if (mBitmap == null) {
                // The image is loaded only when no bitmap was given. The result is stored in the
                // field, so later taps reuse it.
                mBitmap = getImageBitmap(imageUrl);
            }

            startShare(index);
        }
    }

    /**
     * The tap path ends here, and callers may also invoke it directly with an index into mList.
     */
    public void startShare(int index) {
        if (mList == null) {
            return;
        }
        // An index at or past the end fails with a toast. For example, with 3 items, index 3
        // fails.
        if (mList.size() <= index) {
            MessageUtils.showToast(mContext.get(), "分享失败");
            return;
        }

        // Channel defaults fill only empty fields, and they write into the instance fields. The
        // filled values therefore persist for later taps on any channel.
        if(mAppIdConfigs!=null) {
            GmuConfig gmuConfig = mAppIdConfigs.get(mList.get(index).getName());
            if (gmuConfig != null) {
                JSONObject inputParams = gmuConfig.getInputParams();

                if(inputParams!=null) {
                    if (SHARE_TYPE_WEBPAGE.equals(mType) && TextUtils.isEmpty(mTitle) && inputParams.has("title") && inputParams.optString("title").length() > 0) {
                        mTitle = inputParams.optString("title");
                    }

                    if (SHARE_TYPE_WEBPAGE.equals(mType) && TextUtils.isEmpty(mDesc) && inputParams.has("content") && inputParams.optString("content").length() > 0) {
                        mDesc = inputParams.optString("content");
                    }

                    if (SHARE_TYPE_WEBPAGE.equals(mType) && TextUtils.isEmpty(mUrl) && inputParams.has("url") && inputParams.optString("url").length() > 0) {
                        mUrl = inputParams.optString("url");
                    }
                    if (TextUtils.isEmpty(mType) && inputParams.has("type") && inputParams.optString("type").length() > 0) {
                        mType = inputParams.optString("type");
                    }

                    // Used when there is no usable bitmap. For example, image "logo" opens
                    // logo.png in the asset folder that GmuUtils.constructAssetName builds from
                    // "gmu/gmu_icon". An IOException is printed and the bitmap stays as it was.
                    if ((mBitmap == null || mBitmap.isRecycled()) && inputParams.has("image") && inputParams.optString("image").length() > 0) {
                        try {
                            mBitmap = BitmapFactory.decodeStream(mContext.get().getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", inputParams.optString("image"))));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    // The mini-program fields are filled only when mType is wxminiprogram.
                    if (SHARE_TYPE_WXMINIPROGRAM.equals(mType) && TextUtils.isEmpty(mpId) && inputParams.has("mpId") && inputParams.optString("mpId").length() > 0) {
                        mpId = inputParams.optString("mpId");
                    }
                    if (SHARE_TYPE_WXMINIPROGRAM.equals(mType) && TextUtils.isEmpty(mpPath) && inputParams.has("mpPath") && inputParams.optString("mpPath").length() > 0) {
                        mpPath = inputParams.optString("mpPath");
                    }
                    // mpShareTicket can only be changed from false to the config value, never back
                    // from true.
                    if (SHARE_TYPE_WXMINIPROGRAM.equals(mType) && !mpShareTicket && inputParams.has("mpShareTicket")) {
                        mpShareTicket = inputParams.optBoolean("mpShareTicket");
                    }
                    if (SHARE_TYPE_WXMINIPROGRAM.equals(mType) && TextUtils.isEmpty(mpType) && inputParams.has("mpType") && inputParams.optString("mpType").length() > 0) {
                        mpType = inputParams.optString("mpType");
                    }
                }
            }
        }


        // The tapped widget is the one from mList, already initialized by initShareWidget.
        IShareWidget widget = mList.get(index);

        // Widgets built in this class with the literal "QQ" as their name take the QQShareActivity
        // route.
        if (widget.getName() == "QQ") {
            //利用反射对QQShareActivity进行调用
            Class<?> qqShareActivityClass = ClassManager.getClass("com.wellebex.sharegmu.activity.QQShareActivity");
            try {
                // The parameter list must match actionStart exactly, or lookup fails and the
                // exception is only printed. The mini-program fields are not passed on this route.
                Method qqShareActivityActionStart = qqShareActivityClass.getDeclaredMethod("actionStart",Context.class,String.class,String.class,String.class,Bitmap.class,String.class,IShareCallBack.class,IShareWidget.class);
                qqShareActivityActionStart.invoke(null,mContext.get(),mTitle, mUrl, mDesc, mBitmap,mType,iShareCallBack,widget);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Every other widget gets content, mp fields and the callback before share() is
            // called. share() relies on setParams having run first.
            mList.get(index).setParams(mContext.get(), mTitle, mUrl, mDesc, mBitmap, mType, mpId, mpPath, mpShareTicket, mpType);
            mList.get(index).setShareCallBack(iShareCallBack);
            mList.get(index).share();

        }

    }

    /**
     * 关闭分享列表
     */
    public void shareDialogDismiss() {
        // A no-op when no dialog was built or it is already closed.
        if (mShareSheetDialog != null && mShareSheetDialog.isShowing()) {
            mShareSheetDialog.dismiss();
        }
    }

    /**
     * This overload reuses the mp fields already stored on the instance.
     */
    public void share(String channel, Context context, String title, String url, String desc, Bitmap bm, String type) {
        share(channel, context, title, url, desc, bm, type, mpId, mpPath, mpShareTicket, mpType);
    }

    public void share(String channel, Context context, String title, String url, String desc, String image, String type,String mpId, String mpPath, boolean mpShareTicket, String mpType) {
        // The image is resolved before sharing, which may block on a network fetch behind the
        // loading dialog.
        Bitmap bm = getImageBitmap(image);
        share(channel,context,title, url, desc, bm, type, mpId,  mpPath,  mpShareTicket,  mpType);
    }

    /**
     * Picks one channel by key and builds a fresh widget for it, without the dialog. The caller's
     * content goes into local copies, so only the WeChat branch writes back into instance fields.
     */
    public void share(String channel,Context context, String title, String url, String desc, Bitmap bm, String type,String mpId, String mpPath, boolean mpShareTicket, String mpType) {
        // A null context or an empty channel ends at once with a toast and the failure callback.
        // Every failure path that fires shareFailed also clears the callback, so it fires at most
        // once until setiShareCallBack is called again.
        if (context == null || TextUtils.isEmpty(channel)) {
            MessageUtils.showToast(context, "内部错误，分享失败");
            if (null != iShareCallBack) {
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }
            return;
        }

        // The first direct share without setShareParams builds the configs from this context. This
        // also rebuilds mList.
        if(mAppIdConfigs==null) {
            mContext = new WeakReference<>(context);
            initShareDialog();
        }
        try {
            String title1 = title;
            String url1 = url;
            String desc1 = desc;
            Bitmap image1 = bm;
            String type1 = type;
            // A null or empty type means a webpage share.
            if (TextUtils.isEmpty(type)) {
                type1 = SHARE_TYPE_WEBPAGE;
            }
            IShareWidget iShareWidget = null;
            IShareWidget transportIShareWidget = null;
            GmuConfig gmuConfig = null;
            JSONObject config = null;
            JSONObject inputParams;
            if (mAppIdConfigs != null) {
                // Each branch runs only when the channel key matches and a config exists under
                // that display name.
                if (channel.equals(SHARE_VIA_TYPE_WECOM) && mAppIdConfigs.get("企微") != null) {
                    gmuConfig = mAppIdConfigs.get("企微");
                    config = gmuConfig.getConfig();
                    inputParams = gmuConfig.getInputParams();
                    if (inputParams != null) {
                        // A non-empty type in the config overrides the caller's type. For example,
                        // a caller's "webpage" with inputParams type "image" becomes "image", so
                        // the title, content and url fills are skipped.
                        if (inputParams.has("type") && !TextUtils.isEmpty(inputParams.optString("type"))) {
                            type1 = inputParams.optString("type");
                        }
                        // The fills test the caller's original argument and write only into the
                        // local copies.
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title) && !TextUtils.isEmpty(inputParams.optString("title"))) {
                            title1 = inputParams.optString("title");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc) && !TextUtils.isEmpty(inputParams.optString("content"))) {
                            desc1 = inputParams.optString("content");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url) && !TextUtils.isEmpty(inputParams.optString("url"))) {
                            url1 = inputParams.optString("url");
                        }
                        // The bitmap is replaced when it is missing or recycled and the config
                        // names an asset image.
                        if (image1 == null || image1.isRecycled()) {
                            try {
                                String imageName = inputParams.optString("image");
                                if (!TextUtils.isEmpty(imageName)) {
                                    image1 = BitmapFactory.decodeStream(context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", imageName)));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //存在判断应用是否安装的情况
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled") && !CheckClientUtil.isWecomInstall()) {
                        MessageUtils.showToast(context, "应用未安装!");
                        if (null != iShareCallBack) {
                            iShareCallBack.shareFailed();
                            iShareCallBack = null;
                        }
                        return;
                    }
                    //反射获取分享控件[无强依赖]
                    Class<?> wecomShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
                    try {
                        transportIShareWidget = (IShareWidget) wecomShareWidgetClazz.getConstructor(String.class).newInstance("企微");
                        iShareWidget = transportIShareWidget;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (channel.equals(SHARE_VIA_TYPE_DINGDING) && mAppIdConfigs.get("钉钉") != null) {
                    // Same steps for DingTalk. Its install check uses the passed context.
                    gmuConfig = mAppIdConfigs.get("钉钉");
                    config = gmuConfig.getConfig();
                    inputParams = gmuConfig.getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type") && !TextUtils.isEmpty(inputParams.optString("type"))) {
                            type1 = inputParams.optString("type");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title) && !TextUtils.isEmpty(inputParams.optString("title"))) {
                            title1 = inputParams.optString("title");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc) && !TextUtils.isEmpty(inputParams.optString("content"))) {
                            desc1 = inputParams.optString("content");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url) && !TextUtils.isEmpty(inputParams.optString("url"))) {
                            url1 = inputParams.optString("url");
                        }
                        if (image1 == null || image1.isRecycled()) {
                            try {
                                String imageName = inputParams.optString("image");
                                if (!TextUtils.isEmpty(imageName)) {
                                    image1 = BitmapFactory.decodeStream(context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", imageName)));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //存在判断应用是否安装的情况
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled") && !CheckClientUtil.isDingdingInstall(context)) {
                        MessageUtils.showToast(context, "应用未安装!");
                        if (null != iShareCallBack) {
                            iShareCallBack.shareFailed();
                            iShareCallBack = null;
                        }
                        return;
                    }
                    //反射获取分享控件[无强依赖]
                    Class<?> dingDingShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                    try {
                        transportIShareWidget = (IShareWidget) dingDingShareWidgetClazz.getConstructor(String.class).newInstance("钉钉");
                        iShareWidget = transportIShareWidget;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (channel.equals(SHARE_VIA_TYPE_FRIENDS) && mAppIdConfigs.get("朋友圈") != null) {
                    // The timeline channel uses the "朋友圈" config and the WeChat install check.
                    gmuConfig = mAppIdConfigs.get("朋友圈");
                    config = gmuConfig.getConfig();
                    inputParams = gmuConfig.getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type") && !TextUtils.isEmpty(inputParams.optString("type"))) {
                            type1 = inputParams.optString("type");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title) && !TextUtils.isEmpty(inputParams.optString("title"))) {
                            title1 = inputParams.optString("title");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc) && !TextUtils.isEmpty(inputParams.optString("content"))) {
                            desc1 = inputParams.optString("content");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url) && !TextUtils.isEmpty(inputParams.optString("url"))) {
                            url1 = inputParams.optString("url");
                        }
                        if (image1 == null || image1.isRecycled()) {
                            try {
                                String imageName = inputParams.optString("image");
                                if (!TextUtils.isEmpty(imageName)) {
                                    image1 = BitmapFactory.decodeStream(context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", imageName)));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //存在判断应用是否安装的情况
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled") && !CheckClientUtil.isWxInstall()) {
                        MessageUtils.showToast(context, "应用未安装!");
                        if (null != iShareCallBack) {
                            iShareCallBack.shareFailed();
                            iShareCallBack = null;
                        }
                        return;
                    }
                    //反射获取分享控件[无强依赖]
                    Class<?> friendsCircleShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                    try {
                        transportIShareWidget = (IShareWidget) friendsCircleShareWidgetClazz.getConstructor(String.class).newInstance("朋友圈");
                        iShareWidget = transportIShareWidget;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SHARE_VIA_TYPE_QQ.equals(channel) && mAppIdConfigs.get("QQ") != null) {
                    // The QQ channel uses the "QQ" config. The widget built here takes the
                    // reflection route below.
                    gmuConfig = mAppIdConfigs.get("QQ");
                    config = gmuConfig.getConfig();
                    inputParams = gmuConfig.getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type") && !TextUtils.isEmpty(inputParams.optString("type"))) {
                            type1 = inputParams.optString("type");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title) && !TextUtils.isEmpty(inputParams.optString("title"))) {
                            title1 = inputParams.optString("title");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc) && !TextUtils.isEmpty(inputParams.optString("content"))) {
                            desc1 = inputParams.optString("content");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url) && !TextUtils.isEmpty(inputParams.optString("url"))) {
                            url1 = inputParams.optString("url");
                        }
                        if (image1 == null || image1.isRecycled()) {
                            try {
                                String imageName = inputParams.optString("image");
                                if (!TextUtils.isEmpty(imageName)) {
                                    image1 = BitmapFactory.decodeStream(context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", imageName)));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //存在判断应用是否安装的情况
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled") && !CheckClientUtil.isQQInstall()) {
                        MessageUtils.showToast(context, "应用未安装!");
                        if (null != iShareCallBack) {
                            iShareCallBack.shareFailed();
                            iShareCallBack = null;
                        }
                        return;
                    }
                    //反射获取分享控件[无强依赖]
                    Class<?> qqShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                    try {
                        transportIShareWidget = (IShareWidget) qqShareWidgetClazz.getConstructor(String.class).newInstance("QQ");
                        iShareWidget = transportIShareWidget;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SHARE_VIA_TYPE_WEIBO.equals(channel) && mAppIdConfigs.get("微博") != null) {
                    // The Weibo channel uses the "微博" config.
                    gmuConfig = mAppIdConfigs.get("微博");
                    config = gmuConfig.getConfig();
                    inputParams = gmuConfig.getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type") && !TextUtils.isEmpty(inputParams.optString("type"))) {
                            type1 = inputParams.optString("type");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title) && !TextUtils.isEmpty(inputParams.optString("title"))) {
                            title1 = inputParams.optString("title");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc) && !TextUtils.isEmpty(inputParams.optString("content"))) {
                            desc1 = inputParams.optString("content");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url) && !TextUtils.isEmpty(inputParams.optString("url"))) {
                            url1 = inputParams.optString("url");
                        }
                        if (image1 == null || image1.isRecycled()) {
                            try {
                                String imageName = inputParams.optString("image");
                                if (!TextUtils.isEmpty(imageName)) {
                                    image1 = BitmapFactory.decodeStream(context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", imageName)));
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //存在判断应用是否安装的情况
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled") && !CheckClientUtil.isWeiboInstall()) {
                        MessageUtils.showToast(context, "应用未安装!");
                        if (null != iShareCallBack) {
                            iShareCallBack.shareFailed();
                            iShareCallBack = null;
                        }
                        return;
                    }
                    //反射获取分享控件[无强依赖]
                    Class<?> sinaWeiboShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                    try {
                        transportIShareWidget = (IShareWidget) sinaWeiboShareWidgetClazz.getConstructor(String.class).newInstance("微博");
                        iShareWidget = transportIShareWidget;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SHARE_VIA_TYPE_WEIXIN.equals(channel) && mAppIdConfigs.get("微信") != null) {
                    // The WeChat friend channel uses the "微信" config.
                    gmuConfig = mAppIdConfigs.get("微信");
                    config = gmuConfig.getConfig();
                    inputParams = gmuConfig.getInputParams();
                    if (inputParams != null) {
                        if (inputParams.has("type") && !TextUtils.isEmpty(inputParams.optString("type"))) {
                            type1 = inputParams.optString("type");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title) && !TextUtils.isEmpty(inputParams.optString("title"))) {
                            title1 = inputParams.optString("title");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc) && !TextUtils.isEmpty(inputParams.optString("content"))) {
                            desc1 = inputParams.optString("content");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url) && !TextUtils.isEmpty(inputParams.optString("url"))) {
                            url1 = inputParams.optString("url");
                        }
                        // Only this branch copies mini-program fields, and it writes into the
                        // instance fields, so they remain for later shares.
                        if (SHARE_TYPE_WXMINIPROGRAM.equals(type1) && TextUtils.isEmpty(mpId) && !TextUtils.isEmpty(inputParams.optString("mpId"))) {
                            mpId = inputParams.optString("mpId");
                        }
                        if (SHARE_TYPE_WXMINIPROGRAM.equals(type1) && TextUtils.isEmpty(mpPath) && !TextUtils.isEmpty(inputParams.optString("mpPath"))) {
                            mpPath = inputParams.optString("mpPath");
                        }
                        // optBoolean returns false for a missing key, so an absent mpShareTicket
                        // leaves the field false.
                        if (SHARE_TYPE_WXMINIPROGRAM.equals(type1) && !mpShareTicket) {
                            mpShareTicket = inputParams.optBoolean("mpShareTicket");
                        }
                        if (SHARE_TYPE_WXMINIPROGRAM.equals(type1) && TextUtils.isEmpty(mpType) && !TextUtils.isEmpty(inputParams.optString("mpType"))) {
                            mpType = inputParams.optString("mpType");
                        }
                        if (image1 == null || image1.isRecycled()) {
                            try {
                                String imageName = inputParams.optString("image");
                                if (!TextUtils.isEmpty(imageName)) {
                                    image1 = BitmapFactory.decodeStream(context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", imageName)));
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //存在判断应用是否安装的情况
                    if (config.has("judgeAppIsInstalled") && config.getBoolean("judgeAppIsInstalled") && !CheckClientUtil.isWxInstall()) {
                        MessageUtils.showToast(context, "应用未安装!");
                        if (null != iShareCallBack) {
                            iShareCallBack.shareFailed();
                            iShareCallBack = null;
                        }
                        return;
                    }
                    //反射获取分享控件[无强依赖]
                    Class<?> wiXinShareWidgetClazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                    try {
                        transportIShareWidget = (IShareWidget) wiXinShareWidgetClazz.getConstructor(String.class).newInstance("微信");
                        iShareWidget = transportIShareWidget;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SHARE_VIA_TYPE_SYSTEM.equals(channel)) {
                    // The system channel does not require a config. Without one, the caller's
                    // content is used as given.
                    if (mAppIdConfigs.containsKey("更多")) {
                        gmuConfig = mAppIdConfigs.get("更多");
                        config = gmuConfig.getConfig();
                        inputParams = gmuConfig.getInputParams();
                    } else {
                        inputParams = null;
                        config = null;
                    }
                    if (inputParams != null) {
                        if (inputParams.has("type") && !TextUtils.isEmpty(inputParams.optString("type"))) {
                            type1 = inputParams.optString("type");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title) && !TextUtils.isEmpty(inputParams.optString("title"))) {
                            title1 = inputParams.optString("title");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc) && !TextUtils.isEmpty(inputParams.optString("content"))) {
                            desc1 = inputParams.optString("content");
                        }
                        if (type1.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url) && !TextUtils.isEmpty(inputParams.optString("url"))) {
                            url1 = inputParams.optString("url");
                        }
                        if (image1 == null || image1.isRecycled()) {
                            try {
                                String imageName = inputParams.optString("image");
                                if (!TextUtils.isEmpty(imageName)) {
                                    image1 = BitmapFactory.decodeStream(context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", imageName)));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //存在列表为控制更多的参数
                    if (config != null && config.has("disableSystemShare") && config.getBoolean("disableSystemShare")) {
                        MessageUtils.showToast(context, "打开系统分享有误，原因:配置了disableSystemShare或使用分享文件");
                        return;
                    } else if (type1.equals(SHARE_TYPE_FILE)) {
                        if (TextUtils.isEmpty(url1)) {
                            url1 = inputParams.optString("url");
                        }
                        //判断是否网络路径或转换路径
                        if (TextUtils.isEmpty(url1) || !url1.startsWith("http")) {
                            // A light-resource path is converted to a real file path. When the
                            // lookup returns empty, the path is left unchanged.
                            if (LightResourcePathUtils.isLightResourcePath(url1)) {
                                //将特殊路径转换为普通路径
                                String searchGmuFileRealPath = LightResourcePathUtils.searchGmuFileRealPath(url1);
                                if (!TextUtils.isEmpty(searchGmuFileRealPath)) {
                                    url1 = searchGmuFileRealPath;
                                }
                            }
                            File shareFile = new File(url1);
                            if (shareFile.exists()) {
                                // The system chooser is built on the current activity with a URI
                                // from ShareFileUtils, rather than on the passed context.
                                mSystemShare = new SystemShare.Builder(HybridCore.getInstance().getCurrentActivity())
                                        .setShareFileUri(ShareFileUtils.getFileUri(HybridCore.getInstance().getCurrentActivity(), shareFile))
                                        .setTitle("分享到")
                                        .build();
                                mSystemShare.shareBySystem();
                                return;
                            } else {
                                MessageUtils.showToast(context, "打开系统分享有误，原因:文件不存在");
                                return;
                            }
                        } else {
                            MessageUtils.showToast(context, "打开系统分享有误，原因:暂不支持远程地址的文件");
                            return;
                        }
                    } else {
                        //展示全系统分享浮标
                        transportIShareWidget = new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON);
                        iShareWidget = transportIShareWidget;
                    }

                } else {
                    // Reached for an unknown channel key, or a known key whose config was never
                    // stored.
                    MessageUtils.showToast(context, "错误的分享渠道名");
                    if (null != iShareCallBack) {
                        iShareCallBack.shareFailed();
                        iShareCallBack = null;
                    }
                    return;
                }
            } else {
                return;
            }

            //初始化参数调用
            iShareWidget.init(context, config);

            // The widget has already received the config from init. The QQ widget built above
            // carries the literal name, so it takes the QQShareActivity route.
            if (iShareWidget.getName() == "QQ") {
                //利用反射对QQShareActivity进行调用
                Class<?> qqShareActivityClass = ClassManager.getClass("com.wellebex.sharegmu.activity.QQShareActivity");
                try {
                    Method qqShareActivityActionStart = qqShareActivityClass.getDeclaredMethod("actionStart",Context.class,String.class,String.class,String.class,Bitmap.class,String.class,IShareCallBack.class,IShareWidget.class);
                    qqShareActivityActionStart.invoke(null,context, title1, url1, desc1, image1,type1, iShareCallBack, iShareWidget);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The mp fields come from the instance and may have been filled by the WeChat
                // branch or by earlier calls.
                iShareWidget.setParams(context, title1, url1, desc1, image1, type1, mpId,  mpPath,  mpShareTicket,  mpType);
                iShareWidget.setShareCallBack(iShareCallBack);
                iShareWidget.share();
            }
        } catch (Exception e) {
            // Any exception lands here, including the one raised when reflection left iShareWidget
            // null. It ends with a toast and the failure callback.
            e.printStackTrace();
            MessageUtils.showToast(context, "内部错误，分享失败");
            if (null != iShareCallBack) {
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }
        }
    }
}
