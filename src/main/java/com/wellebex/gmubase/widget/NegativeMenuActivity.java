/*
 * Shows a module page in the content area, with a footer bar below it that closes the screen. A
 * tap calls NegativeMenuManager.close(), while an upward swipe first slides the footer up and then
 * closes, finishing the activity directly if the manager reports nothing closed. The module URL
 * comes from the input parameters or, when absent, from the negativemenu module config, and is
 * opened into this activity's content container. A local broadcast named finish_wrapper_activity
 * also finishes the activity; its receiver is registered in onInitPage and onRestart and
 * unregistered in onStop, finish and onDestroy.
 */
package com.wellebex.gmubase.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.NegativeMenuManager;
import com.wellebex.gmubase.utils.ConstraintSetUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JOSNUtil;

import org.json.JSONObject;

public class NegativeMenuActivity extends PageBaseActivity {

    public static final String PAGE_ID = "negativeMenu.page";

    //上拉手势移动的阈值，小于该值时移动则关闭窗口
    private static final float CLOSE_PAGE_MOVE_THRESHOLD = -50;

    private String mCachePageid;

    /**
     * Guards animViewToClose so that repeated move events start the close animation only once; it
     * is never reset, so a second close animation cannot run in this instance.
     */
    private boolean closeAnimStart = false;

    @Override
    public void pageIn() {
        overridePendingTransition(R.anim.hlgb_translate_top_in, R.anim.hlgb_translate_bottom_out);
    }

    @Override
    public void pageOut() {

        overridePendingTransition(R.anim.hlgb_translate_bottom_in, R.anim.hlgb_translate_top_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContent();

        initFooter();
    }

    /**
     * The container id and page id written into mInputParam tell the opened module to render into
     * this activity's content view, and the bundle passes the cache, page and disableBack flags to
     * openGmu.
     */
    private void initContent() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_key_need_cache", true);
        bundle.putBoolean("bundle_key_is_page", true);
        bundle.putBoolean("disableBack", true);

        String url = mInputParam.optString("url");

        try {
            mInputParam.put("containerId", getmLayout().getContent().getId());
            mInputParam.put("pageid", "negativeMenu.page");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // An empty URL falls back to config.url of the negativemenu config; if that entry exists
        // but is empty, nothing is opened.
        if (TextUtils.isEmpty(url)) {
            JSONObject negativeMenuConfig = GmuManager.getInstance().loadGmuConfig("negativemenu");

            if (negativeMenuConfig != null) {

                JSONObject modelConfig = negativeMenuConfig.optJSONObject("config");
                if (modelConfig != null) {

                    url = JOSNUtil.optString(modelConfig, "url", "");
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                }
            }
        }


        GmuManager.getInstance().openGmu(this, url, mInputParam, bundle);
    }

    private void initFooter() {

        View footerView = View.inflate(this, R.layout.hlgb_negative_menu_bottom_bar, null);

        // The footer height is 86dp, converted to pixels by GmuUtils.dip2px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, GmuUtils.dip2px(this, 86));

        TextView bottomTextView = footerView.findViewById(R.id.negative_menu_bottom_tv);
        String bottomTitle = mInputParam.optString("bottomTitle", "");
        if(!TextUtils.isEmpty(bottomTitle)){
            bottomTextView.setText(bottomTitle);
        }
        else {
            bottomTextView.setText("回到主页");
        }

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //关闭负1屏
                NegativeMenuManager.close();
            }
        });

        // Returning true consumes every event, so the click listener runs only through
        // performClick on ACTION_UP. lastX and lastY are set on ACTION_DOWN and not updated on
        // moves, so distances are measured in raw pixels from the touch-down point. Example: going
        // down at y=800 and moving to y=740 with 10px of sideways drift gives yDistance -60, which
        // is mostly vertical and below -50, so the close animation starts.
        footerView.setOnTouchListener(new View.OnTouchListener() {

            float lastX;
            float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        final float xDistance = event.getRawX() - lastX;
                        final float yDistance = event.getRawY() - lastY;

                        if(Math.abs(yDistance) > Math.abs(xDistance) && yDistance < CLOSE_PAGE_MOVE_THRESHOLD){
                            animViewToClose();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        getmLayout().getFooter().addView(footerView, layoutParams);

        ConstraintSetUtils.setViewMarginBottom(getmLayout().getFooter(), GmuUtils.dip2px(this, -30));
        getmLayout().getFooter().setBackgroundResource(R.drawable.hlgb_shape_negative_menu_bottom_bg);

        getmLayout().getFooter().setVisibility(View.VISIBLE);

        ConstraintSetUtils.setViewMarginBottomToParent(getmLayout().getContent(), 0);
    }

    /**
     * Slides the footer 30dp up over 100ms and keeps it there because of fillAfter. When the
     * animation ends, closing goes through NegativeMenuManager, and finish() is called only if
     * that returns false.
     */
    private void animViewToClose(){
        if(closeAnimStart)
            return;

        closeAnimStart = true;

        TranslateAnimation hideAnim = new TranslateAnimation(0, 0, 0, GmuUtils.dip2px(this,-30));
        hideAnim.setDuration(100);
        hideAnim.setFillAfter(true);

        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!NegativeMenuManager.close()){
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        getmLayout().getFooter().startAnimation(hideAnim);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
    }

    //收到关闭广播时关闭负一屏
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();
        }
    };

    @Override
    protected void onInitPage() {
        // This registration pairs with the unregistration in onStop, and onRestart registers again
        // with the same filter.
        IntentFilter filter = new IntentFilter("finish_wrapper_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        // onStop unregisters the receiver but keeps the reference so onRestart can register it
        // again.
        super.onStop();
        //防止内存泄露
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }

        if(broadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(broadcastReceiver != null){
            IntentFilter filter = new IntentFilter("finish_wrapper_activity");
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void finish() {
        // finish can run before onStop and onDestroy; nulling the receiver here makes their later
        // cleanup skip it and stops any re-registration in onRestart.
        super.finish();
        //防止内存泄露
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }

        if(broadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //防止内存泄露
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }

        if(broadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
