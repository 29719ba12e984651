/*
 * Hosts a bottom tab bar built from the "tab" array of mGmuConfig and opens each tab's module into
 * the page content area when that tab is picked. onInitPage reads the menu styles, builds one
 * Bundle and one child view per tab entry, and then selects a start tab. A selection reaches
 * beforeTabChange, which either forwards "event" tabs to the static sub-page callback or opens the
 * module through GmuManager. updateTabBarSelection then repaints titles and icons. mGmuBundles,
 * mMenusLength and the tab bar's child order must stay index-aligned, because every method reaches
 * a tab by the same index. The overlay view and any pending "jumpto" target are handled when the
 * window gains focus.
 */
package com.wellebex.gmubase.widget;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.animationimage.apng.ApngDrawable;
import com.wellebex.animationimage.apng.decode.ApngParser;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GMUAnimationUtil;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ResUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部是 Tabbar 的 Activity 类。
 *
 * @see PageBaseActivity
 */
@Deprecated
public class TabbarActivity extends PageBaseActivity implements FragmentGroup.ITabBarCallback {

    /**
     * Tag that the fragment expecting forwarded activity results must be registered under;
     * onActivityResult looks it up by this tag.
     */
    public static final String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";

    /**
     * One Bundle per tab, in menu order, holding that tab's url, title, icons, type and cache
     * flag; built in onInitPage and read by every later method.
     */
    private Bundle[] mGmuBundles = null;
    private Object[] mGmuObjects = null;

    /**
     * Number of tabs from the config; zero until onInitPage finds a non-empty "tab" array, so the
     * loops elsewhere do nothing before that.
     */
    private int mMenusLength = 0;

    /**
     * Text color for the selected tab; replaced by menu.titleSelectedColor when the style sets it.
     */
    private int highLightColor =  0xff838383;

    /**
     * Text color for unselected tabs; replaced by menu.titleColor when the style sets it.
     */
    private int normalColor = 0xffe81f1f;

    /**
     * Runs the delayed re-enable of the tab buttons after each selection update.
     */
    private Handler postDelayHandler = new Handler();

    /**
     * sub fragment's tabbar callback obj,used for activity can send message to fragment
     */
    private static FragmentGroup.ITabBarCallback mSubPageTabBarCallback;
    /**
     * Full-size splash image laid over the page while the first tab loads; null when not requested
     * or once dismissed.
     */
    private View mOverlayView;

    /**
     * Tab index whose opening returned -12, kept so an "onLoginSuccess" message can select it
     * later; -1 means none pending.
     */
    private int switchTempIndex = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animation ids turns off the window transition for this activity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup baseLayout) {
        // The tab bar layout is inflated into the footer, so getTabBarGroup can find
        // R.id.framework_tab_bar only after this runs.
        View.inflate(this, R.layout.activity_gmu, getmLayout().getFooter());
        if (mInputParam!=null){
            // Only the presence of the key matters; its value is never read.
            if (mInputParam.has("splash_overlay_webview_till_load_finish")){
                mOverlayView = new ImageView(context);
                mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mOverlayView.setBackgroundDrawable(ResUtil.getDrawable(context,"splash_bg"));
                // Inserted as the first child of the base layout; dismissOverlayView removes it
                // again.
                getBaseLayout().addView(mOverlayView,0);
            }
        }

    }

    @Override
    protected void onInitPage() {
        // Registering this activity as the listener routes every tab selection through
        // beforeTabChange.
        TabBarGroup tabBarGroup = getTabBarGroup();
        tabBarGroup.setOnCheckedChangeListener(this);
        try {
            // A bad color string makes Color.parseColor throw; the catch keeps whatever colors
            // were already set.
            JSONObject style = mGmuConfig.getStyle();
            if (style != null && style.has("menu")) {

                String titleSelectedColor = style.optJSONObject("menu").optString("titleSelectedColor");
                if (!TextUtils.isEmpty(titleSelectedColor)) {
                    highLightColor = Color.parseColor(titleSelectedColor);
                }

                String titleColor = style.optJSONObject("menu").optString("titleColor");
                if (!TextUtils.isEmpty(titleColor)) {
                    normalColor = Color.parseColor(titleColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray menus = null;
        try {
            menus = mGmuConfig.getConfig().getJSONArray("tab");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no "tab" array or an empty one, no tabs, bundles or overlay timer are set up.
        if (menus == null || menus.length() == 0) {
        } else {
            this.mMenusLength = menus.length();

            // The icon width below is the screen width split evenly, for example 1080 px over 4
            // tabs gives 270 px per tab.
            tabBarGroup.setBackgroundColor(mGmuConfig.getStyleColor("menu", "backgroundColor"));
            //按底部菜单的个数计算图标的宽度
            int iconWidth = getResources().getDisplayMetrics().widthPixels / mMenusLength;
            mGmuBundles = new Bundle[menus.length()];
            mGmuObjects = new Object[menus.length()];
            // Each pass fills the tab's Bundle and adds one child view at the same index, keeping
            // bundles and child views aligned.
            for (int i = 0;i<mMenusLength;i++) {
                mGmuObjects[i] = null;
                JSONObject menuItem = menus.optJSONObject(i);
                // The Bundle comes from the module registered for the item's "action"; the loop
                // then adds the tab's title, icons, type and cache flag to it.
                mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(menuItem.optString("action"));
                mGmuBundles[i].putString("bundle_key_gmu_title",menuItem.optString("title"));
                mGmuBundles[i].putString("bundle_key_gmu_icon",menuItem.optString("icon"));
                mGmuBundles[i].putString("bundle_key_gmu_selected_icon",menuItem.optString("icon_sel"));
                mGmuBundles[i].putBoolean("bundle_key_need_cache", true);
                mGmuBundles[i].putString("bundle_key_type", menuItem.optString("type"));

                LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                childLayoutParam.weight = 1.0f;

                //如果按钮没有文字则只显示图标
                if(!menuItem.has("title")){
                    // An item without a "title" key becomes a bare ImageView, at least iconWidth
                    // tall, instead of a TabBarButton.
                    ImageView imageView = new ImageView(this);
                    imageView.setMinimumHeight(iconWidth);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setId(ResUtil.generateId());
                    imageView.setLayoutParams(childLayoutParam);
                    getTabBarGroup().addView(imageView,childLayoutParam);
                }else{
                    TabBarButton button = new TabBarButton(this);
                    button.getButtonText().setText(menuItem.optString("title"));

                    // Before any selection runs, only the first tab gets the highlight color.
                    if(i == 0) {
                        button.getButtonText().setTextColor(highLightColor);//设置字体高亮颜色
                    }else{
                        button.getButtonText().setTextColor(normalColor);//设置字体颜色
                    }
                    button.setId(ResUtil.generateId());

                    button.setWidth(iconWidth);
                    button.getButtonText().setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                    button.getButtonText().setEllipsize(TextUtils.TruncateAt.END);
                    button.setGravity(Gravity.CENTER);
                    button.setBackgroundColor(Color.TRANSPARENT);
                    button.setPadding(0, 0, 0, 0);
                    button.getButtonText().setSingleLine(true);
                    button.setLayoutParams(new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                    getTabBarGroup().addView(button, childLayoutParam);
                }

                // A transform animation is set only when the item has both a "type" and a
                // "transform".
                if(!TextUtils.isEmpty(menuItem.optString("type"))&&!TextUtils.isEmpty(menuItem.optString("transform"))){
                    getTabBarGroup().setButtonAnimation(i,GMUAnimationUtil.parse(menuItem.optString("transform")));
                }
            }
            //将菜单背景色设置到TabBarGroup上
            tabBarGroup.setBackgroundColor(mGmuConfig.getStyleColor("menu", "backgroundColor"));

            // The start tab defaults to 0 and stays 0 when selectIndex is missing, empty or not a
            // number.
            int index = 0;
            try {
                if (mInputParam != null) {
                    String selectIndex = mInputParam.optString("selectIndex", "");
                    if (!TextUtils.isEmpty(selectIndex)) {
                        index = Integer.parseInt(selectIndex);
                        // An out-of-range value falls back to the first tab, for example "7" with
                        // 4 tabs becomes 0.
                        if (index < 0 || index > (mMenusLength -1))
                            index = 0;

                        //选中的菜单带有type时，改为选中第一个不带type的菜单
                        if(!TextUtils.isEmpty(mGmuBundles[index].getString("bundle_key_type"))) {
                            // Picks the first tab without a type; if every tab has one, the index
                            // stays on the typed tab.
                            for (int i = 0; i < mMenusLength; i++) {
                                if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_type"))) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {

            }
            // Selecting the tab goes through beforeTabChange, which opens that tab's module.
            tabBarGroup.setChecked(index);

            if (menus.length() > 0) {
                JSONObject homePageMenu = null;
                try {
                    homePageMenu = menus.getJSONObject(0);
                    homePageMenu.optString("title", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mOverlayView != null){
                // If the first tab's page is a CommonWebFragment, the overlay stays for 3000 ms;
                // otherwise it is removed at once.
                if (HybridCore.getInstance().getPageManager().getPage(getClass().getName() + "." + mGmuBundles[0].getString("bundle_key_gmu_title")) instanceof CommonWebFragment ){
                    mOverlayView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissOverlayView();
                        }
                    },3000);
                }else{
                    dismissOverlayView();
                }
            }

        }

    }

    @Override
    public Object onMessage(String type , Object data) {
        // Finishes a tab switch held back by a -12 result from beforeTabChange, then clears the
        // pending index.
        if ("onLoginSuccess".equalsIgnoreCase(type)){
            if (switchTempIndex>=0){
                updateTabBarSelection(switchTempIndex);
                switchTempIndex = -1;
            }
        }
        return null;
    }

    private void dismissOverlayView() {
        getBaseLayout().removeView(mOverlayView);
        mOverlayView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Resolvable only after onSetContentView has inflated the footer layout.
     */
    public TabBarGroup getTabBarGroup(){
        return (TabBarGroup) findViewById(R.id.framework_tab_bar);
    }

    /**
     * 发送点击菜单的消息
     * @param menuIndex 菜单项索引（从0开始）
     */
    public void switchTab(int menuIndex){

        // Indexes outside 0 to child count minus 1 are ignored.
        if(menuIndex < getTabBarGroup().getChildCount() && menuIndex >=0){
            getTabBarGroup().setChecked(menuIndex);
        }
    }


    /**
     * Always returns false, so the tab bar itself does not change the check; the highlight only
     * moves through updateTabBarSelection when opening returns 0.
     */
    @Override
    public boolean beforeTabChange(int checkdId, int viewId) {

        int index = -1;
        // Maps the clicked view id back to a tab index by its position among the tab bar's
        // children.
        for (int i = 0,count = mMenusLength; i < count; i++) {
            if (getTabBarGroup().getChildAt(i).getId() == viewId) {
                index = i;
                break;
            }
        }

        // Stays -1 for event tabs and for ids with no matching tab, so neither case updates the
        // highlight.
        int resultCode = -1;
        if (index != -1) {
            String title = mGmuBundles[index].getString("bundle_key_gmu_title");
            // Page id is class name, title and index, for example "...TabbarActivity.Home0";
            // onDestroy rebuilds the same ids to drop the hidden pages.
            String pageId = getClass().getName() + "." + title+index;
            String url = mGmuBundles[index].getString("bundle_key_gmu_url");
            String type = mGmuBundles[index].getString("bundle_key_type");
            if (!TextUtils.isEmpty(type)) {
                // Event tabs open nothing here; the click goes to the callback set through
                // setTabBarCallback, with the tab index as the first argument.
                if ("event".equals(type)) {
                    if (mSubPageTabBarCallback != null) {
                        mSubPageTabBarCallback.beforeTabChange(index, viewId);
                    }
                }
            } else {

                // Clicking the tab that is already checked or selected does nothing.
                if (checkdId == viewId || getTabBarGroup().getChildAt(index).isSelected()) {
                    return false;
                }
                try {
                    JSONObject pageArg = new JSONObject();
                    //将页面容器的id传到fragement的参数中
                    pageArg.put("containerId", getmLayout().getContent().getId());
                    // The container id is the content area's id, so the opened module is placed in
                    // this activity's page region.
                    pageArg.put("pageid", pageId);
                    resultCode = GmuManager.getInstance().openGmu(getActivity(), url, pageArg , mGmuBundles[index]);
                    // A -12 result leaves the highlight unchanged and keeps the index for
                    // onMessage to apply after "onLoginSuccess".
                    if (resultCode==-12){
                        switchTempIndex  = index;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (resultCode == 0)
            updateTabBarSelection(index);
        return false;
    }

    @Override
    public void afterTabChanged(FragmentGroup container) {

    }

    @Override
    protected void onDestroy() {
        // Removes each tab's hidden page by the same title-plus-index id that beforeTabChange used
        // when opening it.
        if (mGmuBundles != null) {
            for (int i = 0; i < mGmuBundles.length; i++) {
                String title = mGmuBundles[i].getString("bundle_key_gmu_title");
                String pageId = getClass().getName() + "." + title+i;
                HybridCore.getInstance().getPageManager().removeHiddenPage(pageId);
            }
        }
        super.onDestroy();
    }

    /**
     * Repaints every tab for the given selected index, then blocks tab clicks for 300 ms.
     */
    private void updateTabBarSelection(int index) {
        TabBarGroup tabBar = getTabBarGroup();
        for (int i = 0; i < mMenusLength; i++) {
            View childView = tabBar.getChildAt(i);
            String text = mGmuBundles[i].getString("bundle_key_gmu_title");//获得menu的title
            String iconPath = "";
            // Stops at the first index without a child view, leaving later tabs and the click lock
            // untouched.
            if (childView == null) {
                return;
            }

            // Icon fallback for the selected tab: icon_sel, else icon, else "menu_<i>_sel"; for
            // example tab 2 with neither set uses "menu_2_sel". Unselected tabs use icon, else
            // "menu_<i>".
            if (i == index) {
                if(TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_selected_icon"))) {
                    if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
                        iconPath = "menu_" + i + "_sel";
                    } else {
                        iconPath = mGmuBundles[i].getString("bundle_key_gmu_icon");
                    }
                }else{
                    iconPath = mGmuBundles[i].getString("bundle_key_gmu_selected_icon");//获得menu的icon_sel
                }
            } else {
                if(TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
                    iconPath = "menu_" + i;
                }else{
                    iconPath = mGmuBundles[i].getString("bundle_key_gmu_icon");//获得menu的icon
                }
            }
            if (childView instanceof TabBarButton) {
                TabBarButton tab = (TabBarButton) childView;
                tab.getButtonText().setText(text);

                if (i == index) {
                    tab.getButtonText().setTextColor(highLightColor);//设置字体高亮颜色
                }else{
                    tab.getButtonText().setTextColor(normalColor);//设置字体颜色
                }

                ApngDrawable apngDrawable = null;
                Drawable drawable = null;
                // An APNG file is played once as an animation; any other file is loaded as a plain
                // drawable, and a null result leaves the old image.
                if (ApngParser.isApng(GmuManager.getInstance().getGMUIconDirectory(iconPath))) {
                    apngDrawable = ApngDrawable.fromFile(GmuManager.getInstance().getGMUIconDirectory(iconPath));
                    apngDrawable.setLoopLimit(1);
                } else {
                    drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(iconPath));
                }
                if (drawable != null) {
                    tab.getButtonImage().setImageDrawable(drawable);
                } else if (apngDrawable != null) {
                    tab.getButtonImage().setImageDrawable(apngDrawable);
                }
            }else if(childView instanceof ImageView){
                // Icon-only tabs always show their plain icon, selected or not, and show nothing
                // new when it is empty.
                iconPath = mGmuBundles[i].getString("bundle_key_gmu_icon");
                if (!TextUtils.isEmpty(iconPath)){
                    ApngDrawable apngDrawable = null;
                    Drawable drawable = null;
                    if (ApngParser.isApng(GmuManager.getInstance().getGMUIconDirectory(iconPath))) {
                        apngDrawable = ApngDrawable.fromFile(GmuManager.getInstance().getGMUIconDirectory(iconPath));
                        apngDrawable.setLoopLimit(1);
                    } else {
                        drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(iconPath));
                    }
                    if(drawable!=null){
                        // Bounds match the view's current size; before layout this is 0 by 0.
                        drawable.setBounds(0, 0, childView.getWidth(), childView.getHeight());
                        ((ImageView)childView).setImageDrawable(drawable);
                    }else if (apngDrawable != null){
                        apngDrawable.setBounds(0, 0, childView.getWidth(), childView.getHeight());
                        ((ImageView)childView).setImageDrawable(apngDrawable);
                    }
                }

            }

        }

        //短时间内禁止再次点击菜单
        for (int i = 0; i < mMenusLength; i++) {
            // Disabling every tab here, and re-enabling 300 ms later, keeps rapid taps from
            // starting overlapping module openings.
            View childView = tabBar.getChildAt(i);
            childView.setEnabled(false);
            childView.setClickable(false);

        }
        // The runnable uses the tab bar fetched at the start of this call.
        postDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(int i = 0;i<mMenusLength;i++){
                    View childView = tabBar.getChildAt(i);
                    childView.setEnabled(true);
                    childView.setClickable(true);
                }
            }
        },300);



    }

    /**
     * 如果activity 收到onActivityResult消息 则托管给fragment进行处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the tagged fragment, if any, before the activity's own handling.
        Fragment fragments = getFragmentManager().findFragmentByTag(FRAGMENT_ON_ACTIVITY_RESULT_TAG);
        if(fragments!=null){
            fragments.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the user to an action, or when it is null or empty, to the "jumpto" value saved in the
     * "gmu" preferences, which is cleared after use.
     */
    private void openJumpPage(String action){

        SharedPreferences preferences = getSharedPreferences("gmu", Context.MODE_PRIVATE);
        // A target equal to a tab's url selects that tab and returns early, before the overlay is
        // dismissed; any other target is opened as a separate module.
        if (TextUtils.isEmpty(action)) {
            if (preferences != null) {
                String jumpto = preferences.getString("jumpto", "");
                if (!TextUtils.isEmpty(jumpto)) {

                    for ( int i = 0;i<mMenusLength;i++) {

                        if (jumpto.equals(mGmuBundles[i].getString("bundle_key_gmu_url"))) {
                            preferences.edit().putString("jumpto", "").apply();
                            getTabBarGroup().setChecked(i);
                            return;
                        }

                    }
                    GmuManager.getInstance().openGmu(this, jumpto);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("jumpto", "");
                    editor.apply();
                }
            }
        } else {
            for ( int i = 0;i<mMenusLength;i++) {

                if (action.equals(mGmuBundles[i].getString("bundle_key_gmu_url"))) {
                    getTabBarGroup().setChecked(i);
                    return;
                }

            }
            GmuManager.getInstance().openGmu(this, action);
        }

        // Reached whenever no tab matched, including when jumpto was empty; the pref is cleared
        // and the overlay removed.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("jumpto", "");
        editor.apply();

        dismissOverlayView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, so a "jumpto" saved while the activity was in the
            // background is acted on when it returns.
            openJumpPage(null);
        }
    }


    /**
     * set tabbar callback obj,used for activity can send message to fragment
     * @param tabbarCallback
     */
    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback tabbarCallback) {
        // Stored in a static field, so the callback is shared by all instances and stays after
        // this activity is gone.
        mSubPageTabBarCallback = tabbarCallback;
    }

}
