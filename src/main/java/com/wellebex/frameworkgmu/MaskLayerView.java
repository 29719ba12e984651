package com.wellebex.frameworkgmu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 侧滑菜单打开时盖在内容区上的蒙版，吃掉落在内容区上的触屏事件（菜单的开关由 GMUActivity 的手势处理）
 */
public class MaskLayerView extends View {

    public MaskLayerView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
