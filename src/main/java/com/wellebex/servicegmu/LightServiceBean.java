package com.wellebex.servicegmu;

import java.util.List;

/**
 * 轻应用平台服务地址与接口路径
 */
public class LightServiceBean {

    /**
     * 默认网关地址：不内置任何平台地址，服务地址来自 LIGHT_LICENSE 与取配置接口
     * （缓存于 light_authgw_server / light_configgw_server / light_gwserver_map）。
     * 为空时拼出的地址不是合法url，请求在发出前即失败。
     */
    public static String DEFULT_SERVER = "";
    /** 默认文件服务(mediagw)地址，同上 */
    public static String DEFULT_FS_API_SERVER = "";

    /** 取token接口完整地址 */
    public static String TOKEN_SERVERURL = "";
    /** 取配置接口完整地址 */
    public static String CONFIG_URL = "";
    /** 请求中使用的应用版本号 */
    public static String APP_VERSION = "";
    /** H5域名白名单，null表示未配置（不限制） */
    public static List<String> H5_DOMAIN_WHITE_LIST = null;

    /** deploygw：查询全部离线包 */
    private static final String FUNCTION_APPPKG = "/apppkg/get_apppkg";
    /** deploygw：按h5AppId查询离线包 */
    private static final String FUNCTION_APPPKG_LIST = "/apppkg/get_apppkg_list";
    /** gmuconfgw：查询配置包 */
    private static final String FUNCTION_APPCONFIG = "/appconfig/get_appconfig";
    /** deploygw：查询应用新版本 */
    private static final String FUNCTION_VERSION = "/version/get_version";
    /** 公告所在网关 */
    private static final String SERVER_FLAG_FLOW_GW = "flowgw";
    /** 公告接口 */
    private static final String API_NOTICE_JSON = "/notice/notice.json";

    public static String getFuctionApppkg() {
        return FUNCTION_APPPKG;
    }

    public static String getFuctionApppkgList() {
        return FUNCTION_APPPKG_LIST;
    }

    public static String getFuctionAppconfig() {
        return FUNCTION_APPCONFIG;
    }

    public static String getFuctionVersion() {
        return FUNCTION_VERSION;
    }

    /** GMUServiceHelper 反射调用 */
    public static String getServerFlagFlowGw() {
        return SERVER_FLAG_FLOW_GW;
    }

    /** GMUServiceHelper 反射调用 */
    public static String getApiNoticeJson() {
        return API_NOTICE_JSON;
    }
}
