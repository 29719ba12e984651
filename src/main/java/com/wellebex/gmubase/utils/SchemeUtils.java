package com.wellebex.gmubase.utils;

import com.wellebex.gmubase.Interface.ISchemeCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * scheme 唤起回调管理：页面收到 scheme 参数后依次通知列表中的回调
 */
public class SchemeUtils {

    private static final List<ISchemeCallBack> mCallBackList = new ArrayList<>();

    public static List<ISchemeCallBack> getmCallBackList() {
        return mCallBackList;
    }
}
