/*
 * Builds a page shell in code: a status-bar strip pinned to the top and, under it, a core
 * container holding an invisible spacer, a vertical content area whose top follows the spacer, and
 * a NavBarLayout header drawn over the spacer at the same 47dp height. Because the content hangs
 * off the spacer's bottom, changing the spacer's height slides the content up under the header.
 * setHeaderAlpha drives a fade of the header: it lowers the background alpha, hides titles, and
 * swaps icon buttons to "_alpha" asset images. It caches each button's first background so that
 * alpha 255 can put them back. The default header can be swapped for a custom view and restored.
 * Layout, attach, touch and scroll callbacks go to an optional AssistiveTouchListener instead of,
 * or after, the default handling.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.wellebex.frameworkgmu.AssistiveTouchListener;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.StatusBarUitl;

import java.io.IOException;
import java.io.InputStream;

public class BaseLayout extends BaseConstraintLayout {

    /**
     * Top child of this layout; its height comes from getStatusBarHeight() and its background from
     * setStausBarColor.
     */
    private final ImageView statusbar;
    /**
     * Fills the space from the status bar's bottom to the parent's bottom; its children are added
     * in the order spacer, content, header, which fixes their drawing order.
     */
    private final BaseConstraintLayout coreArea;
    /**
     * Transparent spacer that reserves the header's height; the content is constrained to its
     * bottom, so setHeaderAlpha resizes it to move the content.
     */
    private final ImageView fillEmptyPostionView;
    private final LinearLayout linearLayoutView;
    private final NavBarLayout header;

    /**
     * Stays null until setCustomHeader is called; recoverDefaultHear does not clear it.
     */
    private View customheader;
    /**
     * Cached pixel height; 0 or less means it has not been resolved yet.
     */
    private int mStatusBarHeight;

    /**
     * Last color passed to setStausBarColor, 0 until then; it is kept even if the status bar view
     * is absent.
     */
    private int stausBarColor;

    public int getStausBarColor() {
        return stausBarColor;
    }

    /**
     * Set true by setSystemBarTint(true), and false by setSystemBarTint(false) or
     * setStausBarColor.
     */
    private boolean mEnableSystembarHint = true;

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 状态栏
        statusbar = new ImageView(context);
        // ConstraintSet addresses views by id, so each generated child gets an id before the
        // constraints are built.
        statusbar.setId(ResUtil.generateId());
        // mStatusBarHeight is still 0 at this point, so this call performs the system dimension
        // lookup.
        mStatusBarHeight = getStatusBarHeight();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, mStatusBarHeight);
        statusbar.setLayoutParams(layoutParams);
        addView(statusbar);

        // 填充位置的view的高度
        int height = (int) (47 * getResources().getDisplayMetrics().density);

        coreArea = new BaseConstraintLayout(context);
        coreArea.setId(ResUtil.generateId());
        // A size of 0 means match constraints, so the real size comes from the four connections
        // made below.
        ConstraintLayout.LayoutParams coreAreaLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
        coreArea.setLayoutParams(coreAreaLayoutParams);
        addView(coreArea);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning first keeps the constraints of the already added children before new connections
        // are made.
        constraintSet.clone(this);
        constraintSet.connect(statusbar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(statusbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(statusbar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

        constraintSet.connect(coreArea.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        // The core area starts at the status bar's bottom; when the status bar is GONE,
        // ConstraintLayout collapses it, so the core area then starts at the top.
        constraintSet.connect(coreArea.getId(), ConstraintSet.TOP, statusbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(coreArea.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(coreArea.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);

        fillEmptyPostionView = new ImageView(context);
        fillEmptyPostionView.setId(ResUtil.generateId());
        // Alpha 0 makes the spacer take up space without being seen.
        fillEmptyPostionView.setAlpha(0f);
        coreArea.addView(fillEmptyPostionView, new ConstraintLayout.LayoutParams(0, height));

        linearLayoutView = new LinearLayout(context);
        linearLayoutView.setId(ResUtil.generateId());
        ConstraintLayout.LayoutParams contentLayoutParams = new ConstraintLayout.LayoutParams(
                0, 0);
        linearLayoutView.setLayoutParams(contentLayoutParams);
        linearLayoutView.setOrientation(LinearLayout.VERTICAL);
        coreArea.addView(linearLayoutView);

        // Added last, so it is drawn above the spacer and the content.
        header = new NavBarLayout(context);
        header.setId(ResUtil.generateId());
        coreArea.addView(header, new ConstraintLayout.LayoutParams(0, height));

        ConstraintSet set = new ConstraintSet();
        set.clone(coreArea);
        set.connect(fillEmptyPostionView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(fillEmptyPostionView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(fillEmptyPostionView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.connect(linearLayoutView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.connect(linearLayoutView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        // The content's top follows the spacer's bottom; both the spacer and the header are pinned
        // to the top with the same height, so at first the content starts right under the header.
        set.connect(linearLayoutView.getId(), ConstraintSet.TOP, fillEmptyPostionView.getId(), ConstraintSet.BOTTOM);
        set.connect(linearLayoutView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(header.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(header.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(header.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.applyTo(coreArea);
        // A clickable view consumes touches that no child handles, so they do not fall through to
        // views behind this layout.
        setClickable(true);
    }



    /**
     * 获取状态栏view
     */
    public final ImageView getStatusbarContent() {
        return statusbar;
    }

    /**
     * 获取Header组件
     *
     * @return
     */
    public final NavBarLayout getHeader() {
        return header;
    }

    /**
     * 获取内容区域
     */
    public final LinearLayout getContent() {
        return linearLayoutView;
    }

    /**
     * 获取状态栏底部填充的view(可以设置透明)
     */
    public final ImageView getfillEmptyPostionView() {
        return fillEmptyPostionView;
    }

    /**
     * 获取自定义的头部
     */
    public final View getCustomHeader() {
        return customheader;
    }

    /**
     * 获取核心区域容器(包含header和内容区域)
     */
    public final BaseConstraintLayout getContainer() {
        return coreArea;
    }

    /**
     * 自定义Header区域
     */
    public final void setCustomHeader(View header) {
        // Passing null makes the new view reuse the default header's layout params.
        setCustomHeader(header, null);
    }

    /**
     * 自定义Header区域，替换掉原header
     *
     * @param layoutParams 为null时沿用原header的布局参数，否则使用传入的布局参数
     */
    public final void setCustomHeader(View header, ConstraintLayout.LayoutParams layoutParams) {
        // Removes any earlier custom header so that only one is ever attached.
        if (this.customheader != null) {
            coreArea.removeView(this.customheader);
        }
        this.customheader = header;
        if (layoutParams == null) {
            if (this.header != null) {
                ViewGroup.LayoutParams headerlp = this.header.getLayoutParams();
                coreArea.removeView(this.header);
                // Reuses the header's params (full width via constraints, 47dp high) and inserts
                // the custom view at child index 1, after the spacer and before the content.
                coreArea.addView(this.customheader, 1, headerlp);
            }
        } else {
            if (this.header != null) {
                // Params are set on the view first because addView(view, index) uses the view's
                // own layout params.
                this.customheader.setLayoutParams(layoutParams);
                coreArea.removeView(this.header);
                coreArea.addView(this.customheader, 1);
            }
        }
        ConstraintSet set = new ConstraintSet();
        set.clone(coreArea);
        // View.NO_ID is -1; a real id is needed before the ConstraintSet can connect the view.
        if (this.customheader.getId() == -1) {
            this.customheader.setId(ResUtil.generateId());
        }
        // Pins the custom header left, top and right in the core area, the same way the default
        // header is placed.
        set.connect(this.customheader.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(this.customheader.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(this.customheader.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.applyTo(coreArea);
    }

    /**
     * 恢复到默认的Header
     */
    public void recoverDefaultHear() {
        // Does nothing unless a custom header was set; it puts the default header back at index 1
        // and leaves the customheader reference in place.
        if (this.header != null && this.customheader != null) {
            coreArea.removeView(this.customheader);
            coreArea.addView(this.header, 1);
        }
    }

    /**
     * @return 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Resolves the platform "status_bar_height" dimension once; if it is missing, the id is 0,
        // the height stays 0, and the lookup repeats on every call.
        if (mStatusBarHeight <= 0) {
            mStatusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return mStatusBarHeight;
    }


    /**
     * 设置状态栏颜色
     */
    public void setStausBarColor(int color) {
        // Colors only the local status-bar view, not the system window.
        this.stausBarColor = color;
        if (statusbar != null) {
            statusbar.setBackgroundColor(color);
            mEnableSystembarHint = false;
        }
    }


    public void setStausBarTextColor(int color, Activity activity) {
        // Acts on the activity's window through StatusBarUitl; this view itself is not changed.
        StatusBarUitl.setStatusTextColor(color, activity);
    }


    /**
     * 保存头部原始背景的drawable,透明渐变头部背景色时使用
     */
    private ColorDrawable  originalDrawable = null;
    /**
     * 渐变头部背景色时，文字按钮使用的背景颜色
     */
    public String buttonTextAlphaColor = null;
    /**
     * Backgrounds captured the first time each button is switched to its alpha image; null means
     * not captured, and restoreAllButtonAlpha puts non-null ones back.
     */
    private Drawable backButtonOriginalDrawable = null;
    private Drawable leftButton1OriginalDrawable = null;
    private Drawable leftButton2OriginalDrawable = null;
    private Drawable rightButton2OriginalDrawable = null;
    private Drawable rightButton1OriginalDrawable = null;
    /**
     * When non-empty, these names replace the default "<header drawable name>_alpha" asset name
     * for each button.
     */
    public String backButtonReplaceDrawableFileName = null;
    public String leftButton1ReplaceDrawableFileName = null;
    public String leftButton2ReplaceDrawableFileName = null;
    public String rightButton2ReplaceDrawableFileName = null;
    public String rightButton1ReplaceDrawableFileName = null;

    /**
     * Clears the cached backgrounds so the next fade captures fresh ones; called only after they
     * have been restored.
     */
    public void recoveryAllButtonOriginalDrawable() {
        this.backButtonOriginalDrawable = null;
        this.leftButton1OriginalDrawable = null;
        this.leftButton2OriginalDrawable = null;
        this.rightButton2OriginalDrawable = null;
        this.rightButton1OriginalDrawable = null;
    }
    /**
     * Clearing these makes later fades fall back to the default "_alpha" names.
     */
    public void recoveryAllButtonReplaceDrawableFileNames() {
        this.backButtonReplaceDrawableFileName = null;
        this.leftButton1ReplaceDrawableFileName = null;
        this.leftButton2ReplaceDrawableFileName = null;
        this.rightButton2ReplaceDrawableFileName = null;
        this.rightButton1ReplaceDrawableFileName = null;
    }
    
    
    /**
     * Mutable and shared by all instances: an alpha at or below it hides titles and swaps buttons
     * to their alpha look.
     */
    public static int CRITICALITYVALUE = 30;

    /**
     * 透明渐变头部，alpha为0~255的透明度值，buttonTextAlphaColor为头部背景颜色值如"#FFFFFF"
     */
    public void setHeaderAlpha(int alpha, String buttonTextAlphaColor, boolean needScroll) {
        // Out-of-range input is logged and handled as 255, which performs a full restore.
        if (alpha < 0 || alpha > 255) {
            LogUtils.d("baselayout", "setHeaderAlpha,alpha\u53c2\u6570\u4e0d\u5408\u6cd5");
            alpha = 255;
        }
        float height = 47 * getResources().getDisplayMetrics().density;

        // A non-null color replaces the saved background on every call; null keeps the first
        // background captured from the header.
        if (buttonTextAlphaColor != null) {
            originalDrawable = new ColorDrawable(Color.parseColor(buttonTextAlphaColor));
        }
        else {
            if (originalDrawable == null) {
                originalDrawable = (ColorDrawable)this.getHeader().getBackground();
            }
        }

        // Full opacity restores titles, buttons, background and spacer height; the button caches
        // are cleared only at the end, after they have been used.
        if (alpha == 255) {
            //透明度是255时，恢复
            recoveryAllTitleVisibility();
            restoreAllButtonAlpha("backButton");
            restoreAllButtonAlpha("leftButton1");
            restoreAllButtonAlpha("leftButton2");
            restoreAllButtonAlpha("rightButton2");
            restoreAllButtonAlpha("rightButton1");

            // The saved drawable may be the same instance whose alpha was lowered earlier, so its
            // alpha is set back to 255 after installing it.
            this.getHeader().setBackgroundDrawable(originalDrawable);
            this.getHeader().getBackground().setAlpha(alpha);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)this.getfillEmptyPostionView().getLayoutParams();
            // Resets the spacer to the full 47dp so the content sits below the header again.
            layoutParams.height = (int)height;
            this.getfillEmptyPostionView().setLayoutParams(layoutParams);
            this.getfillEmptyPostionView().requestLayout();
            
            recoveryAllButtonOriginalDrawable();
        } else {
            // With the threshold at 30, alpha 20 hides titles and swaps buttons, while alpha 100
            // only fades the background; swapped buttons stay swapped until alpha 255.
            if (alpha <= CRITICALITYVALUE) {
                setAllTitleInVisible();

                //透明度小于CRITICALITYVALUE时，替换按钮为带透明度的样式
                changeAllButtonAlpha("backButton");
                changeAllButtonAlpha("leftButton1");
                changeAllButtonAlpha("leftButton2");
                changeAllButtonAlpha("rightButton2");
                changeAllButtonAlpha("rightButton1");
            }

            // Fades whatever background the header currently has; the saved or passed color is
            // installed only by the 255 branch.
            this.getHeader().getBackground().setAlpha(alpha);
            if (needScroll) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)this.getfillEmptyPostionView().getLayoutParams();
                // The spacer shrinks linearly with alpha, e.g. 141f * 128 / 255 ≈ 70.8, truncated
                // to 70 px, so the content moves about halfway up under the header.
                layoutParams.height = (int)(height * alpha / 255f);

                // Keeps the height from going below 0; with alpha in 0..254 here, it only reaches
                // 0 at alpha 0.
                if (layoutParams.height <= 0) {
                    layoutParams.height = 0;
                }

                this.getfillEmptyPostionView().setLayoutParams(layoutParams);
                this.getfillEmptyPostionView().requestLayout();
            }
        }
    }


    public void setHeaderAlpha(int alpha, String buttonTextAlphaColor) {
        // Fades the header without moving the content.
        setHeaderAlpha(alpha, buttonTextAlphaColor, false);
    }

    /**
     * 恢复所有按钮的背景drawable或文字颜色
     */
    private void restoreAllButtonAlpha(String button) {
        // Maps one of five fixed names to a header button; callers pass only these names.
        Button bt = null;

        if ("backButton".equals(button)) {
            bt = this.getHeader().getBackBtn();
        } else if ("leftButton1".equals(button)) {
            bt = this.getHeader().getLeftBtn1();
        } else if ("leftButton2".equals(button)) {
            bt = this.getHeader().getLeftBtn2();
        } else if ("rightButton2".equals(button)) {
            bt = this.getHeader().getRightBtn2();
        } else if ("rightButton1".equals(button)) {
            bt = this.getHeader().getRightBtn1();
        }

        // Hidden buttons are skipped, and their cached background is left untouched.
        if (bt.getVisibility() != View.VISIBLE) {
            //不是显示状态的，不用处理
            return;
        }

        if (!TextUtils.isEmpty(bt.getText().toString())) {
            //文字按钮
            bt.setBackgroundColor(0);
        } else {
            //非文字按钮
            if ("backButton".equals(button)) {
                // Icon buttons get their cached background back only if changeAllButtonAlpha
                // captured one.
                if (backButtonOriginalDrawable != null) {
                    bt.setBackgroundDrawable(backButtonOriginalDrawable);
                }
            } else if ("leftButton1".equals(button)) {
                if (leftButton1OriginalDrawable != null) {
                    bt.setBackgroundDrawable(leftButton1OriginalDrawable);
                }
            } else if ("leftButton2".equals(button)) {
                if (leftButton2OriginalDrawable != null) {
                    bt.setBackgroundDrawable(leftButton2OriginalDrawable);
                }
            } else if ("rightButton2".equals(button)) {
                if (rightButton2OriginalDrawable != null) {
                    bt.setBackgroundDrawable(rightButton2OriginalDrawable);
                }
            } else if ("rightButton1".equals(button)) {
                if (rightButton1OriginalDrawable != null) {
                    bt.setBackgroundDrawable(rightButton1OriginalDrawable);
                }
            }
        }
    }

    /**
     * 带透明度的按钮
     */
    private void changeAllButtonAlpha(String button) {
        // Same name-to-button mapping as restoreAllButtonAlpha.
        Button bt = null;

        if ("backButton".equals(button)) {
            bt = this.getHeader().getBackBtn();
        } else if ("leftButton1".equals(button)) {
            bt = this.getHeader().getLeftBtn1();
        } else if ("leftButton2".equals(button)) {
            bt = this.getHeader().getLeftBtn2();
        } else if ("rightButton2".equals(button)) {
            bt = this.getHeader().getRightBtn2();
        } else if ("rightButton1".equals(button)) {
            bt = this.getHeader().getRightBtn1();
        }
        
        if (bt.getVisibility() != View.VISIBLE) {
            //不是显示状态的，不用处理
            return;
        }
        
        // Text buttons take the public buttonTextAlphaColor field if it is set, otherwise gray.
        if (!TextUtils.isEmpty(bt.getText().toString())) {
            //文字按钮
            if (!TextUtils.isEmpty(buttonTextAlphaColor)) {
                bt.setBackgroundColor(Color.parseColor(buttonTextAlphaColor));
            } else {
                bt.setBackgroundColor(Color.GRAY);
            }
        } else {
            //非文字按钮
            try {
                InputStream is = null;
                if ("backButton".equals(button)) {
                    // The original is captured only while the cache is null, so repeated low-alpha
                    // calls do not overwrite it with the alpha image already applied.
                    if (backButtonOriginalDrawable == null) {
                        backButtonOriginalDrawable = bt.getBackground();
                    }

                    // Uses the override name if set, otherwise appends "_alpha", e.g. "icon"
                    // becomes "icon_alpha", loaded as "<asset dir>/icon_alpha.png".
                    String alphaImageName = (backButtonReplaceDrawableFileName != null) ? backButtonReplaceDrawableFileName : null;
                    if (TextUtils.isEmpty(alphaImageName)) {
                        alphaImageName = this.header.backButtonDrawableFileName + "_alpha";
                    }

                    String assetName = String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", alphaImageName);
                    is = this.getContext().getAssets().open(assetName);
                } else if ("leftButton1".equals(button)) {
                    if (leftButton1OriginalDrawable == null) {
                        leftButton1OriginalDrawable = bt.getBackground();
                    }

                    String alphaImageName = (leftButton1ReplaceDrawableFileName != null) ? leftButton1ReplaceDrawableFileName : null;
                    if (TextUtils.isEmpty(alphaImageName)) {
                        alphaImageName = this.header.leftButton1DrawableFileName + "_alpha";
                    }

                    String assetName = String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", alphaImageName);
                    is = this.getContext().getAssets().open(assetName);
                } else if ("leftButton2".equals(button)) {
                    if (leftButton2OriginalDrawable == null) {
                        leftButton2OriginalDrawable = bt.getBackground();
                    }

                    String alphaImageName = (leftButton2ReplaceDrawableFileName != null) ? leftButton2ReplaceDrawableFileName : null;
                    if (TextUtils.isEmpty(alphaImageName)) {
                        alphaImageName = this.header.leftButton2DrawableFileName + "_alpha";
                    }

                    String assetName = String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", alphaImageName);
                    is = this.getContext().getAssets().open(assetName);
                } else if ("rightButton2".equals(button)) {
                    if (rightButton2OriginalDrawable == null) {
                        rightButton2OriginalDrawable = bt.getBackground();
                    }

                    String alphaImageName = (rightButton2ReplaceDrawableFileName != null) ? rightButton2ReplaceDrawableFileName : null;
                    if (TextUtils.isEmpty(alphaImageName)) {
                        alphaImageName = this.header.rightButton2DrawableFileName + "_alpha";
                    }

                    String assetName = String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", alphaImageName);
                    is = this.getContext().getAssets().open(assetName);
                } else if ("rightButton1".equals(button)) {
                    if (rightButton1OriginalDrawable == null) {
                        rightButton1OriginalDrawable = bt.getBackground();
                    }

                    String alphaImageName = (rightButton1ReplaceDrawableFileName != null) ? rightButton1ReplaceDrawableFileName : null;
                    if (TextUtils.isEmpty(alphaImageName)) {
                        alphaImageName = this.header.rightButton1DrawableFileName + "_alpha";
                    }

                    String assetName = String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", alphaImageName);
                    is = this.getContext().getAssets().open(assetName);
                }

                if (is != null) {
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    // The stream is closed once the bitmap is decoded, before the drawable is
                    // built.
                    is.close();
                    BitmapDrawable bd = new BitmapDrawable(null, bm);
                    bt.setBackgroundDrawable(bd);
                }
            } catch (IOException ex) {
                // On failure the button keeps its current background.
                ex.printStackTrace();
            }
        }
    }

    /**
     * 设置标题和自定义区域的标题为不显示
     */
    public void setAllTitleInVisible() {
        // INVISIBLE, not GONE, keeps the title's space so the other header items do not shift.
        TitleViewLayout titleView = this.getHeader().getTitleView();
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }

        View customTitle = this.getHeader().getCustomTitleView();
        if (customTitle != null) {
            customTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 恢复标题和自定义区域的标题为显示状态
     */
    public void recoveryAllTitleVisibility() {
        // Reverses setAllTitleInVisible; it is called at alpha 255.
        TitleViewLayout titleView = this.getHeader().getTitleView();
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }

        View customTitle = this.getHeader().getCustomTitleView();
        if (customTitle != null) {
            customTitle.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置是否是沉浸式
     *
     * @param value 是否是沉浸式
     */
    public void setImmersiveMode(boolean value) {
        // GONE removes the status bar's space, so the core area moves to the top of this layout.
        if (value) {

            if (statusbar != null)
                statusbar.setVisibility(View.GONE);
        } else {
            if (statusbar != null)
                statusbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置是否填充状态栏
     */
    public void setSystemBarTint(boolean value) {
        // INVISIBLE keeps the status bar's height, unlike setImmersiveMode's GONE, so the content
        // stays below an empty strip.
        if (value) {
            if (statusbar != null) {
                mEnableSystembarHint = true;
                statusbar.setVisibility(View.VISIBLE);
            }

        } else {
            if (statusbar != null) {
                mEnableSystembarHint = false;
                statusbar.setVisibility(View.INVISIBLE);
            }

        }
    }

    public void scrollContentTo(float x, float y) {
        // Scrolls the core area's children (spacer, content and header together) while the status
        // bar stays fixed; fractions are truncated toward zero.
        coreArea.scrollTo((int)x, (int)y);
    }

    // region 悬浮球相关

    private AssistiveTouchListener assistiveTouchListener;



    /**
     * Can be replaced at any time; passing null restores the default touch and scroll handling.
     */
    public void setAssistiveTouchListener(AssistiveTouchListener assistiveTouchListener) {
        this.assistiveTouchListener = assistiveTouchListener;
    }

    public void hiddenDragBall() {
        // Does nothing when no listener is set.
        if (assistiveTouchListener != null){
            assistiveTouchListener.hiddenDragBall();
        }
    }
    public void showDragBall() {
        if (assistiveTouchListener != null){
            assistiveTouchListener.showDragBall();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The super call runs first, so the listener sees children already laid out.
        super.onLayout(changed, l, t, r, b);
        if (assistiveTouchListener != null){
            assistiveTouchListener.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (assistiveTouchListener != null){
            assistiveTouchListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (assistiveTouchListener != null){
            assistiveTouchListener.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A set listener's result fully replaces the default interception; the super method is not
        // called.
        if (assistiveTouchListener != null){
            return assistiveTouchListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a listener set, the clickable default from the constructor is bypassed, and the
        // listener decides whether the event is consumed.
        if (assistiveTouchListener != null){
            return assistiveTouchListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Either the listener or the default runs here, never both.
        if (assistiveTouchListener != null){
            assistiveTouchListener.computeScroll();
        }else{
            super.computeScroll();
        }
    }
}
