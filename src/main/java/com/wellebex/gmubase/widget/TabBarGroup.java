package com.wellebex.gmubase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.HashMap;

/**
 * 底部 TabBar，按钮可设置点击动画。
 */
public class TabBarGroup extends FragmentGroup {

    private HashMap<Integer, Animation[][]> mButtonAnimations = new HashMap<Integer, Animation[][]>();
    private HashMap<Integer, Animation[]> mCurrentAnims = new HashMap<Integer, Animation[]>();

    public TabBarGroup(Context context) {
        super(context);
    }

    public TabBarGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置第 index 个按钮的动画，animations[0] 为第一种动画，animations[1] 为第二种动画，
     * 每次点击交替播放
     */
    public void setButtonAnimation(int index, Animation[][] animations) {
        mButtonAnimations.put(index, animations);
        mCurrentAnims.remove(index);
    }

    @Override
    protected void onTabClick(View tab) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            if (getTabView(getChildAt(i)) == tab) {
                performAnimation(i, tab);
                break;
            }
        }
        super.onTabClick(tab);
    }

    private void performAnimation(int index, View tab) {
        Animation[][] animations = mButtonAnimations.get(index);
        if (animations == null || animations.length <= 1) {
            return;
        }
        Animation[] current = mCurrentAnims.get(index);
        if (animations[0] == current) {
            current = animations[1];
        } else {
            current = animations[0];
        }
        mCurrentAnims.put(index, current);
        if (current == null || current.length == 0) {
            return;
        }
        AnimationSet set = new AnimationSet(false);
        set.setRepeatMode(0);
        set.setFillAfter(true);
        for (Animation animation : current) {
            set.addAnimation(animation);
        }
        View target = tab instanceof TabBarButton ? ((TabBarButton) tab).getButtonImage() : tab;
        target.startAnimation(set);
    }
}
