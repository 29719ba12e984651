package com.wellebex.gmubase.manager;

/**
 * Every field is public static final and set from a literal, so each one is a compile-time
 * constant that Java copies into the classes that use it. After changing a value, every class that
 * uses it must be recompiled, or it keeps the old string. No constructor is declared, so the
 * default public one exists, but an instance has no members of its own to use.
 */
public class GmuKeys {
    public static final String GMU_FILE_NAME = "gmu";
    public static final String GLOBALJS_APPID = "appId";
    public static final String GLOBALJS_CALLBACKID = "callbackid";

    // 性能监控
    public static final String KEY_IS_START_PERFMONITOR = "is_start_perfmonitor"; // 是否启动性能监控。
    // 客户端模拟是否为小程序demo模式
    public static final String KEY_IS_MINIAPPP_ROGRAM_MODE = "isMiniAppMode";
    // GMU_NAME
    public static final String GMU_NAME_FILE = "file";
    public static final String GMU_NAME_SETTINGS = "settings";
    public static final String GMU_NAME_FEEDBACK = "feedback";
    public static final String GMU_NAME_SHARE = "share";
    public static final String GMU_NAME_SERVICE = "service";
    /**
     * The stored name is "localauth", not "lock", so a module name compared against this field
     * must be spelled that way.
     */
    public static final String GMU_NAME_LOCK = "localauth";
    public static final String GMU_NAME_FACE = "face";
    public static final String GMU_NAME_SECURITY = "security";
    public static final String GMU_NAME_OCR = "ocr";
    public static final String GMU_NAME_WEB_PAGE = "web";
    /**
     * Same string as JSON_KEY_MAIN further down, so a map keyed by one of them answers to the
     * other.
     */
    public static final String GMU_NAME_MAIN = "main";
    public static final String GMU_NAME_PUSH = "push";
    /**
     * The value "block_stocks" does not follow the field name, and BLOCK_LIST below holds
     * "block_rank". The two are separate exact strings.
     */
    public static final String GMU_NAME_BLOCK_DETAIL = "block_stocks";
    public static final String GMU_NAME_BLOCK_LIST = "block_rank";
    public static final String GMU_NAME_FUTURE_RANK = "futurerank";
    public static final String GMU_NAME_RANK = "stock_rank";
    // GMU_SERVICE
    public static final String GMU_SERVICE_ONLINE = "online";
    public static final String GMU_SERVICE_OFFLINE = "offline";
    /**
     * The value is the short form "gjsb". A service lookup by name must use this constant's value,
     * not the words in the field name.
     */
    public static final String GMU_SERVICE_GLOBALJS = "gjsb";
    public static final String GMU_SERVICE_HTTPADAPTER = "gmuhadp";
    public static final String GMU_SERVICE_LIVEUP = "liveup";
    public static final String GMU_SERVICE_HOTFIX = "hotfix";
    public static final String GMU_SERVICE_MINIAPP = "miniapp";
    public static final String GMU_SERVICE_MINIAPP_PREVIEW = "miniapp_preview";

    public static final String GMU_ASSETS_PATH = "assetspath";
    public static final String GMU_STORAGE = "storage";

    /**
     * Not every BUNDLE_KEY_ value starts with "bundle_key_". JUMP_TO, SCHEMEKEY, JUTTEDPERCENT,
     * HASTABBAR, PAGE_ID and GMU_MINIAPP_KEY use bare words, so filtering stored keys by that
     * prefix would miss them.
     */
    public static final String BUNDLE_KEY_JUMP_TO = "jumpto";
    public static final String BUNDLE_KEY_SCHEMEKEY = "urlSchemeKey";
    public static final String BUNDLE_KEY_STYLE = "bundle_key_style";
    public static final String BUNDLE_KEY_POP_HISTORY = "bundle_key_pop_history";
    public static final String BUNDLE_KEY_PRELOADPAGE = "bundle_key_preload";
    public static final String BUNDLE_KEY_START_PAGE = "bundle_key_start_page";
    public static final String BUNDLE_KEY_JUTTEDPERCENT = "juttedPercent";
    public static final String BUNDLE_KEY_HASTABBAR = "hastabbar";
    public static final String BUNDLE_KEY_TYPE = "bundle_key_type";
    public static final String BUNDLE_KEY_IS_PAGE = "bundle_key_is_page";

    public static final String BUNDLE_KEY_IS_IN_NAVIFRAGMENT = "bundle_key_in_navi";
    public static final String BUNDLE_KEY_NAVIFRAGMENT_PAGEID = "bundle_key_navi_pageid";
    public static final String BUNDLE_KEY_FRAGMENT_CLASS = "bundle_key_fragment_class";
    public static final String BUNDLE_KEY_GMU_CLASS = "bundle_key_gmu_class";
    public static final String BUNDLE_KEY_GMU_CONFIG = "bundle_key_gmu_config";
    public static final String BUNDLE_KEY_GUM_NAME = "bundle_key_gmu_name";
    public static final String BUNDLE_KEY_GMU_TITLE = "bundle_key_gmu_title";
    public static final String BUNDLE_KEY_GMU_SELECTED_ICON = "bundle_key_gmu_selected_icon";
    public static final String BUNDLE_KEY_GMU_ICON = "bundle_key_gmu_icon";
    public static final String BUNDLE_KEY_REQUEST_RESULT_CODE = "bundle_key_request_result_code";
    /**
     * The value puts "origin" before "gmu" ("bundle_key_origin_gmu_url"). It stays a different key
     * from BUNDLE_KEY_GMU_URL on the next line.
     */
    public static final String BUNDLE_KEY_GMU_ORIGIN_URL = "bundle_key_origin_gmu_url";
    public static final String BUNDLE_KEY_GMU_URL = "bundle_key_gmu_url";
    public static final String BUNDLE_KEY_NEED_CACHE = "bundle_key_need_cache";
    public static final String BUNDLE_KEY_GMU_INPUT_PARAMS = "bundle_key_gmu_input_params";
    /**
     * Same value "pageid" as JSON_KEY_PAGE_ID, so both names reach one entry.
     */
    public static final String BUNDLE_KEY_PAGE_ID = "pageid";
    public static final String BUNDLE_KEY_GMU_MINIAPP_KEY = "lma_key";


    public static final String JSON_KEY_ADJECTIVE = "adjective";
    public static final String JSON_KEY_SLIDEMENU = "slidemenu";
    public static final String JSON_KEY_BADGE_CONFIG = "badge_config";
    /**
     * The two openby values differ only by "mini". A prefix match on "openby" would catch both,
     * while an exact match keeps them apart.
     */
    public static final String JSON_KEY_OEPNBY_APP = "openbyapp";
    public static final String JSON_KEY_OEPNBY_MINIAPP = "openbyminiapp";
    public static final String JSON_KEY_NONGMUSTYLE = "nongmustyle";
    public static final String JSON_KEY_TEMPLATE = "template";
    public static final String JSON_KEY_STYLE = "style";
    public static final String JSON_KEY_POP_MENUS = "popMenus";
    public static final String JSON_KEY_INPUT_PARAMS = "inputParams";
    public static final String JSON_KEY_MINIAPP_SPLASHPAGE = "splashPage";
    /**
     * All five jump keys begin with "lmajump" and are separate exact keys. "lmajumpto" is also
     * different from the plain "jumpto" held by BUNDLE_KEY_JUMP_TO.
     */
    public static final String JSON_KEY_MINIAPP_JUMPTO = "lmajumpto";
    public static final String JSON_KEY_MINIAPP_JUMPTO_QUERY = "lmajumpquery";
    public static final String JSON_KEY_MINIAPP_JUMPTO_EXTRADATA = "lmajumpdata";
    public static final String JSON_KEY_MINIAPP_JUMPTO_REFERINFO = "lmajumpreferrerInfo";
    public static final String JSON_KEY_MINIAPP_JUMPTO_SCENE = "lmajumpscene";
    public static final String JSON_KEY_MINIAPP_FROMAPPID = "fromAppId";
    public static final String JSON_KEY_MINIAPP_FROM_PACKAGETYPE = "fromPackageType";
    public static final String JSON_KEY_MINIAPP_FROMPAGECOMPONENT = "fromPageComponent";
    public static final String JSON_KEY_CONTAINER_ID = "containerId";

    public static final String JSON_KEY_SOFT_INPUT_MODE = "softInputMode";
    public static final String JSON_KEY_NEXTPAGE_ANIM_IN = "nextpage_anim_in";
    public static final String JSON_KEY_PREPAGE_ANIM_OUT = "prepage_anim_out";
    public static final String JSON_KEY_ANIM_IN = "anim_in";
    public static final String JSON_KEY_ANIM_OUT = "anim_out";
    public static final String JSON_KEY_ANIM_TYPE = "anim_type";
    public static final String SWITCH_TAB_BY_JSAPI = "switchTabByJSAPI";
    /**
     * The value is the short form "action_stfs". Anything compared against this action must use
     * the exact string.
     */
    public static final String ACTION_SWITCHTAB_FROM_SUBPAGE = "action_stfs";

    public static final String JSON_KEY_DISABLEBACK = "disableBack"; // 禁用返回按钮
    public static final String JSON_KEY_DISABLEHTMLTITLE = "disableHTMLTitle"; // 禁用HTML标题
    // 导航栏配置参数
    public static final String JSON_KEY_FIRST_PAGE = "firstPage";
    public static final String JSON_KEY_NAV_BAR_STYLE = "navBarStyle";
    public static final String JSON_KEY_NAV_BAR_TYPE = "navBarType";
    public static final String JSON_KEY_NAVIGATION_BAR = "navigationbar";
    public static final String JSON_KEY_BACKGROUND = "background";
    public static final String JSON_KEY_TITLE_COLOR = "titleColor";
    public static final String JSON_KEY_TITLE_FONTSIZE = "titleFontSize";
    public static final String JSON_KEY_TITLE_BUTTON_COLOR_MODE = "buttonColorMode";
    public static final String JSON_KEY_TITLE_BUTTON_COLOR = "buttonColor";
    public static final String JSON_KEY_TITLE_SELECTED_COLOR = "titleSelectedColor";
    public static final String JSON_KEY_IMMERSIVEMODE = "immersiveMode";
    public static final String JSON_KEY_TABLE_CELL_BACKGROUND_COLOR = "tableCellBackgroundColor";
    /**
     * Same value "tableCellHighlightedColor" as JSON_KEY_SELECTED_BACKGROUND_COLOR, so a read
     * through either field gets the same entry.
     */
    public static final String JSON_KEY_TABLE_CELL_HIGHLIGHTED_COLOR = "tableCellHighlightedColor";

    // 页面配置
    public static final String JSON_KEY_SHOW = "show";// show backButton
    public static final String JSON_KEY_BACK_BUTTON = "backButton";
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_CENTER = "center";
    public static final String JSON_KEY_SUBTITLE = "subtitle";
    public static final String JSON_KEY_TRANSFORM = "transform";
    /**
     * "icon" is also the value of JSON_KEY_ICON and KEY_GMU_NAVIGATION_ICON. All three address the
     * same entry wherever they share one object.
     */
    public static final String JSON_KEY_NAVIGATION_ICON = "icon"; // 导航条icon
    /**
     * "right_item" is also held by KEY_GMU_NAVIGATION_RIGHT_ITEM1 and
     * KEY_GMU_NAVIGATION_RIGHT_ITEM.
     */
    public static final String JSON_KEY_NAVIGATION_RIGHT_ITEM = "right_item";// 导航条右按钮

    public static final String JSON_KEY_DISABLE_SYSTEMBARTINT = "disableSystemBarTint"; // 禁用状态栏类交互
    public static final String JSON_KEY_DISABLE_SWIPE_GESTUREBACK = "disableSwipeGestureBack"; // 禁用手势返回

    public static final String JSON_KEY_PAGE_ID = "pageid";
    public static final String JSON_KEY_PATH = "path";
    public static final String JSON_KEY_START_PAGE = "startPage";
    public static final String JSON_KEY_OBSERVE_SCREEN_SHOT = "observeScreenShot";
    public static final String JSON_KEY_ENABLE_INJECT_REMOTE_JS = "enableInjectRemoteScript";
    public static final String JSON_KEY_ENABLE_INJECT_HYBRID_JS = "injectHybridJs";
    public static final String JSON_KEY_ERROR_PAGE_URL = "errorPageUrl";
    public static final String JSON_KEY_TEXT_COLOR = "textColor";

    public static final String JSON_KEY_PULL_REFRESH_NORMAL_TEXT = "pullRefreshNormalText";
    public static final String JSON_KEY_PULL_REFRESH_READY_TEXT = "pullRefreshReadyText";
    public static final String JSON_KEY_PULL_REFRESH_REFRESHING_TEXT = "pullRefreshRefreshingText";
    public static final String JSON_KEY_DISABLE_WEB_CACHE = "disableWebCache"; // 禁用Web缓存
    public static final String JSON_KEY_ASSISTIVETOUCH = "assistivetouch";// 浮标

    //首页tab按钮控制消息推送
    public static final String BC_OPEN_SLIDEMENU = "com.wellebex.openSlideMenu";
    public static final String BC_CLOSE_SLIDEMENU = "com.wellebex.closeSlideMenu";
    public static final String BC_SLIDEMENU = "com.wellebex.SlideMenu";
    public static final String BC_ADD_TABBAR_BADGE = "com.wellebex.add_tabbarBadge";
    public static final String BC_REMOVE_TABBAR_BADGE = "com.wellebex.remove_tabbarBadge";

    // 原生微应用专用参数
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_ITEMS = "items";
    public static final String JSON_KEY_STANDARD = "standard";
    public static final String JSON_KEY_BACKGROUND_COLOR = "backgroundColor";
    /**
     * Holds the same "backgroundColor" as JSON_KEY_BACKGROUND_COLOR on the line above, so either
     * name works for that key.
     */
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String JSON_KEY_SELECTED_BACKGROUND_COLOR = "tableCellHighlightedColor";
    public static final String JSON_KEY_STATUS_BAR_HIDDEN = "statusBarHidden";
    public static final String JSON_KEY_STATUS_BAR_STYLE = "statusBarStyle";
    public static final String JSON_KEY_SEPERATOR_LINE_COLOR = "seperatorLineColor";
    public static final String JSON_KEY_PROGRESS_BAR_COLOR = "progressBarColor";
    public static final String JSON_KEY_SHOW_PROGRESS_BAR = "showProgressBar";
    public static final String JSON_KEY_ENABLE_PULL_DOWN_REFRESH = "enablePulldownRefresh";
    public static final String JSON_KEY_ENABLE_PULL_DOWN_SECONDARY = "enablePullSecondary";
    public static final String JSON_KEY_ICON = "icon";
    /**
     * The selected-icon key is "icon_sel". It is a different value from
     * BUNDLE_KEY_GMU_SELECTED_ICON.
     */
    public static final String JSON_KEY_SELECTED_ICON = "icon_sel";
    /**
     * "type" is also the value of KEY_GMU_GESTURE_FUNCTION.
     */
    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_CONTENT = "content";
    public static final String JSON_KEY_VALUE = "value";
    public static final String JSON_KEY_TOP = "top";
    public static final String JSON_KEY_BOTTOM = "bottom";
    public static final String JSON_KEY_POSITION = "position";
    public static final String JSON_KEY_MAIN = "main";
    public static final String JSON_KEY_MENU = "menu";

    public static final String JSON_KEY_NG_LISTITEMHEIGHT = "listitemheight";
    public static final String JSON_KEY_NG_DIVIDERMARGINLEFT = "dividermarginleft";
    public static final String JSON_KEY_NG_DIVIDERMARGINRIGHT = "dividermarginright";
    public static final String JSON_KEY_NG_HEADERBARHEIGHT = "headerbarheight";
    public static final String JSON_KEY_RED_POINTS = "redPoints";
    public static final String JSON_KEY_INDEX = "index";
    public static final String JSON_KEY_ACTION = "action";
    /**
     * Its value is "gmutstmp_offline_version", which is not the plain "version" of
     * JSON_KEY_VERSION on the next line.
     */
    public static final String KEY_GMUTSTMP_OFFLINE_VERSION = "gmutstmp_offline_version";
    public static final String JSON_KEY_VERSION = "version";
    public static final String KEY_BUNDLE_URL = "bundleurl";

    public static final String KEY_LMA_SERVER_LIST = "lma_server_list";
    // 导航条配置
    public static final String KEY_GMU_NAVIGATION_TITLE_ITEM = "title_item";

    /**
     * LEFT_ITEM1 holds "left_item", the same as KEY_GMU_NAVIGATION_LEFT_ITEM, with no digit. Only
     * the "2" variants carry a digit in their value, so left_item and left_item2 are the only two
     * distinct left keys.
     */
    public static final String KEY_GMU_NAVIGATION_LEFT_ITEM1 = "left_item";
    public static final String KEY_GMU_NAVIGATION_LEFT_ITEM2 = "left_item2";
    public static final String KEY_GMU_NAVIGATION_RIGHT_ITEM1 = "right_item";
    public static final String KEY_GMU_NAVIGATION_RIGHT_ITEM2 = "right_item2";
    /**
     * A third field holding "right_item", equal to RIGHT_ITEM1 above it and to
     * JSON_KEY_NAVIGATION_RIGHT_ITEM.
     */
    public static final String KEY_GMU_NAVIGATION_RIGHT_ITEM = "right_item";


    public static final String LIGHTVIEW_PREVIEW_ALERT = "lightview-preview-alert";
    public static final String JSON_KEY_ARGUMENTS = "args";
    public static final String JSON_KEY_CONFIG = "config";


    public static final String INTENT_KEY_FRAGMENT_CONTAINER_ID = "intent_key_fragment_container_id";

    /**
     * These two int codes are consecutive and distinct. They share no value with the other ints in
     * this class (-20121104, -2 and -3).
     */
    public static final int KEY_OPEN_SLIDEMENU = 6101;
    public static final int KEY_CLOSE_SLIDEMENU = 6102;

    // GMU
    public static final String KEY_GMU_NAVIGATION_ALPHA = "alpha";
    public static final String KEY_GMU_NAVIGATION_ICON = "icon";
    public static final String KEY_GMU_NAVIGATION_LEFT_ITEM = "left_item";
    public static final String KEY_GMU_NAVIGATION_TYPE_SEARCH = "search";
    /**
     * Same value "title" as JSON_KEY_TITLE.
     */
    public static final String KEY_GMU_NAVIGATION_TITLE = "title";

    /**
     * The only key here written in upper case with underscores. Because comparison is
     * case-sensitive, it has to be matched exactly as "GMU_JSON_OBJECT_PARAM".
     */
    public static final String KEY_GMU_OPENPARAMS = "GMU_JSON_OBJECT_PARAM";
    public static final String KEY_GMU_GESTURE_EXTRAS = "extras";
    public static final String KEY_GMU_GESTURE_SHOWCUSTOMBTN = "gescustombtn";
    /**
     * Same value "type" as JSON_KEY_TYPE. The four FUN_TYPE_ constants below are distinct plain
     * words ("set", "verify", "close", "update"), so an exact comparison tells them apart.
     */
    public static final String KEY_GMU_GESTURE_FUNCTION = "type";
    public static final String KEY_GMU_GESTURE_FUN_TYPE_SET = "set";
    public static final String KEY_GMU_GESTURE_FUN_TYPE_VERIFY = "verify";
    public static final String KEY_GMU_GESTURE_FUN_TYPE_CLOSE = "close";
    public static final String KEY_GMU_GESTURE_FUN_TYPE_UPDATE = "update";

    /**
     * 屏幕的真实的宽度
     */
    public static final String KEY_REALWIDTH = "realwidth";
    /**
     * 屏幕的真实的高度
     */
    public static final String KEY_REALHEIGHT = "realheight";

    public static final String MINI_SUFFIX = "gmuMiniSuffix";
    public static final String KEY_IS_SYNC = "issync";// 同步开关
    public static final String KEY_PUSH_EXTRA = "push_extra";

    public static final String KEY_FINISH_WRAPPER_AC = "finish_wrapper_activity";
    /**
     * The three int codes from here down are negative and distinct from one another. They also
     * differ from the positive 6101 and 6102 above.
     */
    public static final int KEY_JUTTINGBUTTON = -20121104;
    public static final int KEY_FORCE_LOCK_ORIENTATION = -2;
    public static final int KEY_FORCE_UNLOCK_ORIENTATION = -3;
    // 屏蔽调试器
    public static final String KEY_MONITOR_SHOULD_HIDDEN = "monitor_should_hidden";


    public static final String PROTOCOL_ARGUMENT_PREFIX = "?";
    public static final String PROTOCOL_SCHEMA = "gmu://";
}
