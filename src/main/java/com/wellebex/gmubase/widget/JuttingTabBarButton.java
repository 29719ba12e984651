/*
 * Tab bar button that stacks an icon above a single-line caption inside a RelativeLayout. Callers
 * supply two groups of animations: performAnimation alternates between them on each call, and
 * performAnimation(boolean) picks one directly. Both methods record the group they last chose in
 * mCurrentAnim, compare it by reference and play the group on the icon as one AnimationSet.
 * Because fill-after is set, the icon keeps the end state of the last group.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.ResUtil;

import java.util.HashMap;

public class JuttingTabBarButton extends RelativeLayout {

    private ImageView mImage;
    private TextView mText;

    public JuttingTabBarButton(Context context) {
        this(context, null);
    }

    public JuttingTabBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Ids are generated because the image's ABOVE rule refers to the caption by id.
        this.setId(ResUtil.generateId());

        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImage.setId(ResUtil.generateId());

        mText = new TextView(context);
        mText.setId(ResUtil.generateId());
        LayoutParams paramsText = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The caption spans the full width and sits on the bottom edge.
        paramsText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mText, paramsText);

        LayoutParams paramsImage =
                new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // The icon fills the space left above the caption and is centred horizontally.
        paramsImage.addRule(RelativeLayout.ABOVE, mText.getId());
        paramsImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mImage,  paramsImage);

        mText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // A dip unit keeps the caption at 12 density-independent pixels whatever the user's font
        // scale.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        mText.setEllipsize(TextUtils.TruncateAt.END);
        mText.setTypeface(Typeface.DEFAULT);
        mText.setSingleLine(true);
        mText.setPadding(0,0,0,0);
    }

    public void setImageDrawable(Drawable drawable) {
        // The call is ignored while the icon is not VISIBLE, so the drawable shown later stays
        // unchanged.
        if (mImage != null && mImage.getVisibility() == View.VISIBLE) {
            mImage.setImageDrawable(drawable);
        }
    }

    public void setText(String title) {
        // The call is ignored while the caption is not VISIBLE.
        if (mText != null && mText.getVisibility() == View.VISIBLE) {
            mText.setText(title);
        }
    }

    public ImageView getImage() {
        return mImage;
    }

    public TextView getText() {
        return mText;
    }

    private Animation[][] mAnimations;
    private HashMap<Integer, Animation[][]> mButtonAnimations = new HashMap<Integer, Animation[][]>();
    /**
     * Group last chosen by either performAnimation, compared by reference to decide which group
     * comes next.
     */
    private Animation[] mCurrentAnim;

    /**
     * 设置button的动画 animations[0] 为第一种动画，animations[1] 为第二种动画，
     * 每种动画可包含多个 Animation
     *
     * @param animations
     */
    public void setButtonAnimation(Animation[][] animations) {
        // The array is stored as given, and the perform methods act only when it holds at least
        // two groups.
        this.mAnimations = animations;
    }

    /**
     * 获得button的动画，具体请参照{@link #setButtonAnimation(Animation[][])}
     */
    public Animation[][] getButtonAnimation() {
        return mAnimations;
    }

    /**
     * 移除button的动画，具体请参照{@link #setButtonAnimation(Animation[][])}
     */
    public void removeButtonAnimation() {
        this.mAnimations = null;
    }

    /**
     * 播放button动画，如果用户设置了两种动画，将按照默认顺序播放，如第一次播放第一种动画，第二次播放第二种动画
     */
    public void performAnimation() {
        if (mAnimations != null && mAnimations.length > 1) {
            // Toggles groups by reference: the first call, or any call after the array is
            // replaced, plays group 0, so repeated calls play 0, 1, 0.
            if (mAnimations[0] == mCurrentAnim) {
                mCurrentAnim = mAnimations[1];
            } else if (mAnimations[1] == mCurrentAnim) {
                mCurrentAnim = mAnimations[0];
            } else {
                mCurrentAnim = mAnimations[0];
            }
            // A null group has still been recorded as current, so the next call moves to the other
            // group.
            if (mCurrentAnim == null) {
                return;
            }
            AnimationSet set = null;
            int length = mCurrentAnim.length;
            // false lets each child animation keep its own interpolator.
            set = new AnimationSet(false);
            set.setRepeatMode(0);
            // Fill-after keeps the icon at the group's end state until another group runs.
            set.setFillAfter(true);
            for (int i = 0; i < length; ++i) {
                set.addAnimation(mCurrentAnim[i]);
            }
            // An empty group plays nothing, but it still counts as current for the next toggle.
            if (set.getAnimations() == null || set.getAnimations().size() == 0) {
                return;
            }
            mImage.setAnimation(set);
            mImage.startAnimation(set);
        }
    }

    /**
     * 播放button动画
     *
     * @param up
     *            true:播放第一种动画 false:播放第二种动画
     */
    public void performAnimation(boolean up) {
        if (mAnimations != null && mAnimations.length > 1) {
            // true selects group 0 and false group 1; asking again for the group already current
            // returns without replaying it.
            if (up) {
                if (mAnimations[0] == mCurrentAnim) {
                    return;
                }
                mCurrentAnim = mAnimations[0];
            } else {
                if (mAnimations[1] == mCurrentAnim) {
                    return;
                }
                mCurrentAnim = mAnimations[1];
            }
            if (mCurrentAnim == null) {
                return;
            }
            AnimationSet set = null;
            int length = mCurrentAnim.length;
            set = new AnimationSet(false);
            set.setRepeatMode(0);
            set.setFillAfter(true);
            for (int i = 0; i < length; ++i) {
                set.addAnimation(mCurrentAnim[i]);
            }
            if (set.getAnimations() == null || set.getAnimations().size() == 0) {
                return;
            }
            // Attaches the set and starts it at once on the icon only, leaving the caption still.
            mImage.setAnimation(set);
            mImage.startAnimation(set);
        }
    }

}
