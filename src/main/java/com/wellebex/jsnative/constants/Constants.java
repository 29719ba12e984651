/*
 * Holds shared constants: two query keys used with Weex template URLs, four integer codes for
 * hot-refresh connect, disconnect, refresh and connect-error events, a default bundle URL, and
 * string keys for trend-line, K-line and net-value kinds.
 */
package com.wellebex.jsnative.constants;

public class Constants {
    public static final String WEEX_TPL_KEY = "_wx_tpl";
    public static final String WEEX_SAMPLES_KEY = "?weex-samples";
    /**
     * The four hot-refresh codes are the consecutive values 0x111 to 0x114, so each is distinct
     * and can be told apart in a switch.
     */
    public static final int HOT_REFRESH_CONNECT = 0x111;
    public static final int HOT_REFRESH_DISCONNECT = 0x112;
    public static final int HOT_REFRESH_REFRESH = 0x113;
    public static final int HOT_REFRESH_CONNECT_ERROR = 0x114;

    public static final String BUNDLE_URL = "http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js";
    public static final String TRENDLINE="TRENDLINE";//分时
    public static final String TRENDLINE5DAY="TRENDLINE5DAY";//五日分时

    /**
     * The value of each string key equals its own constant name, so a key read back from a string
     * compares equal to the constant.
     */
    public static final String KLINEDAY="KLINEDAY";
    public static final String KLINEWEEK="KLINEWEEK";
    public static final String KLINEMONTH="KLINEMONTH";

    public static final String KLINE1MIN="KLINE1MIN";//一分
    public static final String KLINE5MIN="KLINE5MIN";//五分
    public static final String KLINE15MIN="KLINE15MIN";//十五分
    public static final String KLINE30MIN="KLINE30MIN";//三十分
    public static final String KLINE60MIN="KLINE60MIN";//六十分

    public static final String NETVALUE="NETVALUE";


}
