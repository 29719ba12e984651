package com.wellebex.JSAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * JSAPI错误码及其标准描述
 */
public class JSErrors {

    public static final Map<String, String> ERROR_MAP = new HashMap<>();

    static {
        ERROR_MAP.put("10000", "不支持或未集成的API");
        ERROR_MAP.put("10001", "缺少必要的参数");
        ERROR_MAP.put("10002", "参数格式不正确");
        ERROR_MAP.put("10003", "没有找到符合条件的数据");
        ERROR_MAP.put("10004", "API内部错误");
        ERROR_MAP.put("10005", "无权限的API");
    }
}
