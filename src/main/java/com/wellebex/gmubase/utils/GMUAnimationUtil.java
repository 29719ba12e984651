package com.wellebex.gmubase.utils;

import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 tab 按钮的 transform 配置为按钮动画。
 * <p>
 * transform 为 JSON 对象，可包含：rotate（角度）、scale（缩放倍数）、translateX/translateY（像素）、
 * alpha（目标透明度）、duration（毫秒，默认300）。
 * 返回 Animation[2][]：[0] 为从原状态变换到目标状态的动画，[1] 为从目标状态恢复的动画，按钮点击时交替播放。
 */
public class GMUAnimationUtil {

    private static final String TAG = "GMUAnimationUtil";
    private static final long DEFAULT_DURATION = 300;

    public static Animation[][] parse(String transform) {
        if (TextUtils.isEmpty(transform)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(transform);
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse transform fail: " + transform);
            return null;
        }
        long duration = json.optLong("duration", DEFAULT_DURATION);
        List<Animation> forward = new ArrayList<>();
        List<Animation> backward = new ArrayList<>();

        if (json.has("rotate")) {
            float degrees = (float) json.optDouble("rotate", 0);
            forward.add(new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            backward.add(new RotateAnimation(degrees, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        if (json.has("scale")) {
            float scale = (float) json.optDouble("scale", 1);
            forward.add(new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            backward.add(new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        if (json.has("translateX") || json.has("translateY")) {
            float x = (float) json.optDouble("translateX", 0);
            float y = (float) json.optDouble("translateY", 0);
            forward.add(new TranslateAnimation(0, x, 0, y));
            backward.add(new TranslateAnimation(x, 0, y, 0));
        }
        if (json.has("alpha")) {
            float alpha = (float) json.optDouble("alpha", 1);
            forward.add(new AlphaAnimation(1, alpha));
            backward.add(new AlphaAnimation(alpha, 1));
        }
        if (forward.isEmpty()) {
            return null;
        }
        Animation[][] animations = new Animation[2][];
        animations[0] = toArray(forward, duration);
        animations[1] = toArray(backward, duration);
        return animations;
    }

    private static Animation[] toArray(List<Animation> list, long duration) {
        Animation[] array = new Animation[list.size()];
        for (int i = 0; i < array.length; i++) {
            Animation animation = list.get(i);
            animation.setDuration(duration);
            animation.setFillAfter(true);
            array[i] = animation;
        }
        return array;
    }
}
