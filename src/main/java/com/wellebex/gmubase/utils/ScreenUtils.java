package com.wellebex.gmubase.utils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 屏幕工具：屏幕尺寸、界面置灰
 */
public class ScreenUtils {

    private static final String KEY_SCREEN_GRAY = "isScreenGray";

    /**
     * 屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 让 view（通常为 DecorView）变灰
     */
    public static void openGray(View view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * 取消 view 的变灰
     */
    public static void closeGray(View view) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * 按持久化的置灰开关（gray.open/close 保存的 isScreenGray）设置 view 的置灰状态
     */
    public static void isOpenGray(final View view) {
        if (view == null || HybridCore.getInstance() == null || HybridCore.getInstance().getContext() == null) {
            return;
        }
        MultiProcessConfigHelper.readConfig(HybridCore.getInstance().getContext(), new MultiProcessConfigHelper.OnConfigReadListener() {
            @Override
            public void onConfigRead(String[] values) {
                final boolean gray = values != null && values.length > 0 && "true".equals(values[0]);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gray) {
                            openGray(view);
                        } else {
                            closeGray(view);
                        }
                    }
                });
            }
        }, KEY_SCREEN_GRAY);
    }
}
