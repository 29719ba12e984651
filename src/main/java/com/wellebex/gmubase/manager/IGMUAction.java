package com.wellebex.gmubase.manager;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 动作类模板（模板类不是 Activity/Fragment，如 slidemenu）：GmuManager 打开这类 gmu 时不展示页面，
 * 而是执行 {@link #execute(Context, JSONObject, Bundle)}
 */
public interface IGMUAction {

    /**
     * @param context 发起打开的上下文
     * @param object  gmu 的输入参数
     * @param bundle  gmu 的 bundle（含 bundle_key_gmu_config 等）
     */
    void execute(Context context, JSONObject object, Bundle bundle);
}
