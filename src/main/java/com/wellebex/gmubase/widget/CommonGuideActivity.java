/*
 * A full-screen onboarding screen that loads splash images from a folder under the sandbox path.
 * It picks one numbered set to suit the screen's aspect ratio and shows the set in a ViewPager
 * with a row of indicator dots. preProcessSplashFiles narrows the raw directory listing held in
 * preSplashImageFileNames, and onCreate then builds one image view per remaining name. Page
 * changes and dot taps keep currentIndex and the dot states in step. Tapping the last image, or
 * dragging left more than 100 pixels on it, calls startHomeActivity, which opens the next screen
 * once and finishes the activity.
 */
package com.wellebex.gmubase.widget;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.wellebex.gmubase.adapter.ViewPagerAdapter;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用版引导页
 */
public class CommonGuideActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {

    private ViewPager viewPager;
    private List<View> views;
    /**
     * Number of pages left after filtering; it stays 0 when the directory listing is null.
     */
    private int preSplashImageCount;
    /**
     * X position of the latest ACTION_DOWN, recorded in dispatchTouchEvent and read by onTouch to
     * measure a leftward drag.
     */
    private int lastX = 0;
    private ImageView[] dots;
    /**
     * Index of the selected dot, which setCurDot keeps equal to the pager position.
     */
    private int currentIndex;

    private String[] preSplashImageFileNames;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Working lists for preProcessSplashFiles. They are fields rather than locals, so they keep
     * their entries between calls; onCreate calls the method once.
     */
    private List<String> fixedSizeSplashImageFileNames = new ArrayList<>(0);
    private List<String> SplashImageFileNames = new ArrayList<>(0);
    private List<String> midSplashImageFileNames = new ArrayList<>(0);
    private List<String> nofixedSizeSplashImageFileNames = new ArrayList<>(0);

    /**
     * Replaces preSplashImageFileNames with one ordered set chosen by screen shape. A set is
     * collected from index 0 upward and stops at the first missing number. Example: on a 1080x2340
     * screen the ratio is about 2.17, above 16/9 (about 1.78). From 1080_2160_0.png,
     * 1080_2160_1.png, 1080_2160_3.png and 750_1334_0.png, it keeps only the first two.
     */
    public void preProcessSplashFiles() {
        // 宽高都大于零且屏幕高宽比大于16:9时按长屏手机处理
        if (mScreenWidth > 0 && mScreenHeight > 0 && (double) mScreenHeight / mScreenWidth > 16.0 / 9.0) {
            if (preSplashImageFileNames != null && preSplashImageFileNames.length > 0) {
                // 从所有的引导页中选出更适合长屏手机的引导页
                for (int i = 0, count = preSplashImageFileNames.length; i < count; ++i) {
                    if (preSplashImageFileNames[i].startsWith("1080_2160_")) {
                        fixedSizeSplashImageFileNames.add(preSplashImageFileNames[i]);
                    }
                }
                // If prefixed files exist but none ends in _0.png, the result is an empty array
                // rather than null, and no fallback set is tried.
                if (fixedSizeSplashImageFileNames.size() > 0) {
                    // 按序号取连续的1080_2160_命名的引导页
                    for (int i = 0; fixedSizeSplashImageFileNames.contains("1080_2160_" + i + ".png"); ++i) {
                        SplashImageFileNames.add("1080_2160_" + i + ".png");
                    }
                    preSplashImageFileNames = SplashImageFileNames.toArray(new String[SplashImageFileNames.size()]);
                } else {
                    // On a long screen the fallback order is the 750_1334_ set, then plain 0.png,
                    // 1.png and so on, and finally null.
                    List attachList = Arrays.asList(preSplashImageFileNames);
                    // 没有长屏命名的引导页时，再查找750_1334_命名的引导页
                    for (int i = 0; attachList.contains("750_1334_" + i + ".png"); ++i) {
                        midSplashImageFileNames.add("750_1334_" + i + ".png");
                    }
                    if (midSplashImageFileNames.size() > 0) {
                        if (midSplashImageFileNames.size() > 0) {
                            preSplashImageFileNames = midSplashImageFileNames.toArray(new String[midSplashImageFileNames.size()]);
                        } else {
                            preSplashImageFileNames = null;
                        }
                    } else {
                        // 最后查找没有尺寸信息的命名
                        for (int i = 0; attachList.contains(i + ".png"); ++i) {
                            nofixedSizeSplashImageFileNames.add(i + ".png");
                        }
                        if (nofixedSizeSplashImageFileNames.size() > 0) {
                            preSplashImageFileNames = nofixedSizeSplashImageFileNames.toArray(new String[nofixedSizeSplashImageFileNames.size()]);
                        } else {
                            preSplashImageFileNames = null;
                        }
                    }
                }
            }
        } else {
            // Runs the same search with the preferred and fallback prefixes swapped. This branch
            // handles screens at or below 16:9, and also any case where a dimension is zero or
            // negative.
            if (preSplashImageFileNames != null && preSplashImageFileNames.length > 0) {
                // 选出750_1334_命名的引导页
                for (int i = 0, count = preSplashImageFileNames.length; i < count; ++i) {
                    if (preSplashImageFileNames[i].startsWith("750_1334_")) {
                        fixedSizeSplashImageFileNames.add(preSplashImageFileNames[i]);
                    }
                }
                if (fixedSizeSplashImageFileNames.size() > 0) {
                    // 按序号取连续的750_1334_命名的引导页
                    for (int i = 0; fixedSizeSplashImageFileNames.contains("750_1334_" + i + ".png"); ++i) {
                        SplashImageFileNames.add("750_1334_" + i + ".png");
                    }
                    preSplashImageFileNames = SplashImageFileNames.toArray(new String[SplashImageFileNames.size()]);
                } else {
                    List attachList = Arrays.asList(preSplashImageFileNames);
                    // 没有750_1334_命名的引导页时，再查找长屏命名的引导页
                    for (int i = 0; attachList.contains("1080_2160_" + i + ".png"); ++i) {
                        midSplashImageFileNames.add("1080_2160_" + i + ".png");
                    }
                    if (midSplashImageFileNames.size() > 0) {
                        if (midSplashImageFileNames.size() > 0) {
                            preSplashImageFileNames = midSplashImageFileNames.toArray(new String[midSplashImageFileNames.size()]);
                        } else {
                            preSplashImageFileNames = null;
                        }
                    } else {
                        // 最后查找没有尺寸信息的命名
                        for (int i = 0; attachList.contains(i + ".png"); ++i) {
                            nofixedSizeSplashImageFileNames.add(i + ".png");
                        }
                        if (nofixedSizeSplashImageFileNames.size() > 0) {
                            preSplashImageFileNames = nofixedSizeSplashImageFileNames.toArray(new String[nofixedSizeSplashImageFileNames.size()]);
                        } else {
                            preSplashImageFileNames = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化引导页
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges mode lets the images extend into the display cutout area; this cutout
            // setting only exists from API 28.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Pad横屏展示，其他设备竖屏展示
        if (!BaseTool.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);

        SystemBarSetting.setSystemBar(this, findViewById(android.R.id.content), 0);

        File preSplashFile = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/splash");
        // File.list returns null when the folder is missing or unreadable. The null passes through
        // preProcessSplashFiles unchanged and leaves preSplashImageCount at 0, giving an empty
        // pager.
        preSplashImageFileNames = preSplashFile.list();
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // 获取引导页文件列表之后，针对长屏手机做预筛选
        preProcessSplashFiles();

        if (preSplashImageFileNames != null) {
            preSplashImageCount = preSplashImageFileNames.length;
        }
        setContentView(ResUtil.getLayout(this, "activity_qii_other_guide_page"));

        views = new ArrayList<>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < preSplashImageCount; i++) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every page's bitmap is decoded here, before the pager is shown.
            image.setImageBitmap(ImageTool.getPreSplashImageFromDirPlus(this, preSplashImageFileNames[i]));
            views.add(image);
        }

        viewPager = (ViewPager) findViewById(ResUtil.getID(this, "CommonViewPagerVP"));
        // 最后一页点击进入主页
        if (views.size() >= 1) {
            // Only the last page gets a click listener, so a tap there leaves the guide, while
            // earlier pages only respond to swipes.
            views.get(views.size() - 1).setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    startHomeActivity();
                }
            });
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        // The touch listener returns false so the pager still scrolls; it only watches for a
        // leftward drag on the last page.
        viewPager.setOnTouchListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        initBottomDots();
    }

    /**
     * 初始化底部小圆点
     */
    private void initBottomDots() {
        LinearLayout pointLl = (LinearLayout) findViewById(ResUtil.getID(this, "CommonViewPagerLL"));

        // The slot past the page count stays null. With zero pages, dots[0] is that null slot,
        // which the check below guards against.
        dots = new ImageView[preSplashImageCount + 1];

        // 循环取得小点图片
        for (int i = 0; i < preSplashImageCount; i++) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(ResUtil.getLayout(this, "hlgb_presplash_point"), null);
            dots[i] = (ImageView) item.findViewById(ResUtil.getID(this, "point"));
            dots[i].setEnabled(true);// 都设为灰色
            dots[i].setOnClickListener(this);
            // The tag carries the page index that onClick reads back.
            dots[i].setTag(i);
            pointLl.addView(item);
        }
        currentIndex = 0;
        if (dots[currentIndex] != null) {
            dots[currentIndex].setEnabled(false);// 设置为选择
        }
    }

    @Override public void onClick(View v) {
        // Unboxes the index stored in initBottomDots; this listener is attached only to dots.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置当前页面的小圆点
     */
    private void setCurDot(int positon) {
        // Skipping the current index matters: otherwise the same dot would be disabled and then
        // enabled again, leaving no dot marked as selected.
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    /**
     * 设置当前view
     */
    private void setCurView(int position) {
        // preSplashImageCount equals views.size(), so this is the same bound that setCurDot uses.
        if (position < 0 || position >= preSplashImageCount) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event goes to super first so the pager still receives it. The activity then notes
        // the down position and reports the event as consumed, whatever the children returned.
        super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 判断如果点击滑动的屏幕在向左滑动
                // ，并且当前图片位置是最后一张图片的话，就跳转到主页
                if (lastX - event.getX() > 100.0f && currentIndex == views.size() - 1) {
                    startHomeActivity();
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Set on the first call, so a tap plus a drag, or repeated move events, launch the next screen
     * only once.
     */
    boolean finished = false;
    /**
     * 进入主界面
     */
    public void startHomeActivity() {
        if (finished) {
            return;
        }
        finished = true;

        if (GmuManager.getInstance().getMainGmuConfig().getConfig() != null && GmuManager.getInstance().getMainGmuConfig().getConfig().has("firstPage")) {
            try {
                String pageName = GmuManager.getInstance().getMainGmuConfig().getConfig().getString("firstPage");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fromGuidePage", true);
                } catch (JSONException e) {
                    // If building the options fails, null is passed instead and the navigation
                    // still goes ahead.
                    jsonObject = null;
                    e.printStackTrace();
                }
                GmuManager.getInstance().openGmu(this, pageName, jsonObject, null);

                finish();
            } catch (JSONException e) {
                // If reading firstPage throws, the activity stays open while finished stays true,
                // so later taps and drags do nothing.
                e.printStackTrace();
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("splash_overlay_webview_till_load_finish", true);
                jsonObject.put("fromGuidePage", true);
            } catch (JSONException e) {
                jsonObject = null;
                e.printStackTrace();
            }
            GmuManager.getInstance().openGmu(this, "gmu://main", jsonObject, null);
            finish();
        }
    }

}
