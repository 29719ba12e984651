/*
 * Turns Activity, Fragment and touch callbacks into page-open, page-close and click reports sent
 * through the NetworksCountly object handed to enable. enable must run first: it stores that
 * object and sets isAutoEnable, and until then every public hook returns at once. Page names are
 * each screen class's simple name, kept in the static sCurrentPageName and sLastPageName that the
 * Activity and Fragment paths both update, while isFragmentStart lets only one Fragment page be
 * open at a time. Touches go to a TouchHandle whose listener, on finger-up, builds a click report
 * from the touched view's resource names and text.
 */
package com.dorvalia.countly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance, created by AutoCountlyHolder on the first getInstance call; the enable flag
 * and reporter are static, so they apply to that instance as well.
 */
public class AutoCountly {
    private static final String TAG = "NetworksCountly";

    /**
     * Set only by a successful enable and never cleared in this class, so once on, every hook
     * keeps reporting.
     */
    private static boolean isAutoEnable = false;

    /**
     * Simple class name of the screen opened last; Fragment starts compare against it so that the
     * same page is not opened twice in a row.
     */
    static String sCurrentPageName = "";
    static String sLastPageName = "";

    private TouchHandle mTouchHandle ;

    private static NetworksCountly networksCountly ;

    private AutoCountly() {
        try{
            mTouchHandle = new TouchHandle() ;
            // Instance field initializers run before the constructor body, so myViewClickListener
            // is already built when it is registered here.
            mTouchHandle.registerViewClickListener(myViewClickListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void enable(Application application,NetworksCountly countly) {
        try{
            // Needs API level 15 or higher (SDK_INT greater than 14) and a non-null countly;
            // otherwise nothing is registered, isAutoEnable stays false and only a debug message
            // is logged.
            if (Build.VERSION.SDK_INT > 14 && countly!=null) {
                // Each call registers a new callbacks object, so calling enable twice registers
                // two of them.
                application.registerActivityLifecycleCallbacks(
                        new AutoCountlyActivityLifecycleCallbacks());
                isAutoEnable = true;
                networksCountly = countly;
            }else {
               if (countly== null){
                   DebugLog(TAG,"NetworksCountly is null !");
               }else {
                   DebugLog(TAG,"Build.VERSION.SDK_INT needs more than 14 !");
               }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Only ACTION_UP is handled, so a tap gives one report instead of one for each down, move and
     * up event.
     */
    TouchHandle.OnViewClickListener myViewClickListener = new TouchHandle.OnViewClickListener() {
        @Override
        public void onButtonTouch(MotionEvent event, View view) {

            try {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:

                        // viewId is the resource name from the view's own context; eventId is
                        // looked up through the hosting Activity from getActivity, which can be
                        // null.
                        String viewId = ViewUtils.getResourceName(view.getContext(), view.getId());
                        String eventId = ViewUtils.geResourceNameWithActivity(
                                getActivity(view),view.getId());
                        String ButtonName = getButtonName(view);
                        // A view with a click listener but an empty or null eventId falls back to
                        // its label, e.g. an id-less button showing "Buy" is sent with eventId
                        // "Buy"; a view without listeners keeps the empty id.
                        if (view.hasOnClickListeners() && TextUtils.isEmpty(eventId)) {
                            eventId = ButtonName;
                        }
                        String itemType ;
                        // EditText extends TextView, so it needs its own test; every other view,
                        // plain TextViews and layouts included, is reported as "button".
                        if (view instanceof EditText){
                            itemType = "text";
                        }else {
                            itemType = "button";
                        }
                        // itemId repeats eventId, pagePath holds the view's resource name, text
                        // holds the label from getButtonName, and trackType is 1 as in every page
                        // report here.
                        Map<String, Object> extraInfo = new HashMap<>();
                        extraInfo.put("itemType", itemType);
                        extraInfo.put("itemId", eventId);
                        extraInfo.put("pagePath",viewId);
                        extraInfo.put("text",ButtonName);
                        extraInfo.put("trackType", 1);
                        networksCountly
                                .sendEvent(eventId, extraInfo);
                        break;
                }
            } catch (Exception e) {

                // Any failure, including from the view lookups, is printed and swallowed so that
                // touch handling carries on.
                e.printStackTrace();
            }

        }
    };

    public static AutoCountly getInstance() {
        // Reading holder loads AutoCountlyHolder, which runs the private constructor once.
        return AutoCountlyHolder.holder;
    }

    protected static void DebugLog(String TAG,String msg) {
        // Messages are dropped unless CountlyInfo.isDebug is true.
        if (CountlyInfo.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public void onActivityResumed(Activity activity) {
        if (!isAutoEnable) {
            return;
        }
        try{
            // networksCountly hears about the resume before the page open is reported;
            // onActivityPaused runs the matching steps in the reverse order.
            networksCountly.onResume(activity);
            onActivityPageStart(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dispatchTouchEvent(Activity activity, MotionEvent ev) {
        if (!isAutoEnable) {
            return;
        }
        try{
            if (mTouchHandle != null) {
                // The touch goes to mTouchHandle, whose registered listener is
                // myViewClickListener.
                mTouchHandle.eventViewHit(activity, ev);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * activity start
     */
    private void onActivityPageStart(Activity activity) {
        if (!isAutoEnable) {
            return;
        }
        try{
            // Only the current name changes; sLastPageName moves on when the page ends. Unlike a
            // Fragment page, an Activity page is opened even when its name equals
            // sCurrentPageName.
            sCurrentPageName = activity.getClass().getSimpleName();
            String viewPager = activity.getClass().getSimpleName();
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("trackType", 1);
            networksCountly.openPage(viewPager, extraInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onActivityPaused(Activity activity) {
        if (!isAutoEnable) {
            return;
        }
        try{
            // The page close is reported before networksCountly.onPause, the reverse of
            // onActivityResumed.
            onActivityPageEnd(activity);
            networksCountly.onPause(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * activity end
     */
    private void onActivityPageEnd(Activity activity) {
        if (!isAutoEnable) {
            return;
        }
        try{
            // The closing page becomes the last page, while sCurrentPageName is left as it is; the
            // name sent is the Activity's simple class name, e.g. "MainActivity".
            sLastPageName = sCurrentPageName;
            String viewPager = activity.getClass().getSimpleName();
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("trackType", 1);
            networksCountly.closePage(viewPager, extraInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True between a Fragment page open and its close; one flag serves both Fragment types, so a
     * second visible Fragment cannot open a page until the first one ends.
     */
    private boolean isFragmentStart = false;

    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
        if (!isAutoEnable) {
            return;
        }
        // Changes while the Fragment is not resumed are ignored and left to onFragmentResume and
        // onFragmentPaused.
        if (!fragment.isResumed()) {
            return;
        }
        if (hidden) {
            onFragmentPageEnd(fragment);
        } else {
            onFragmentPageStart(fragment);
        }
    }

    public void setUserVisibleHint(Fragment fragment, boolean hidden) {
        if (!isAutoEnable) {
            return;
        }
        if (!fragment.isResumed()) {
            return;
        }
        // A true argument starts the page and false ends it, the reverse of
        // onFragmentHiddenChanged.
        if (hidden) {
            onFragmentPageStart(fragment);
        } else {
            onFragmentPageEnd(fragment);
        }
    }

    public void onFragmentResume(Fragment fragment) {
        if (!isAutoEnable) {
            return;
        }
        onFragmentPageStart(fragment);
    }

    public void onFragmentPaused(Fragment fragment) {
        if (!isAutoEnable) {
            return;
        }
        onFragmentPageEnd(fragment);

    }

    /**
     * Fragment start
     */
    public void onFragmentPageStart(Fragment fragmentView) {
        // Opens a page only if the Fragment is user-visible, not hidden, resumed, no Fragment page
        // is open and its class name differs from sCurrentPageName; failing any check returns
        // silently.
        if (!fragmentView.getUserVisibleHint()) {
            return;
        }
        if (fragmentView.isHidden()) {
            return;
        }
        if (!fragmentView.isResumed()) {
            return;
        }
        if (isFragmentStart) {
            return;
        }

        String viewPage = fragmentView.getClass().getSimpleName();


        // onFragmentPageEnd leaves sCurrentPageName unchanged, so a Fragment that ends and then
        // starts again is not reopened until something else, such as onActivityPageStart, changes
        // that name.
        if (sCurrentPageName.equals(viewPage)){
            return;
        }

        // Example: with sCurrentPageName "MainActivity" and HomeFragment starting, sLastPageName
        // becomes "MainActivity" and sCurrentPageName "HomeFragment".
        sLastPageName = sCurrentPageName;
        sCurrentPageName = viewPage;

        // Set before the report is sent; it holds off other Fragment starts until
        // onFragmentPageEnd clears it.
        isFragmentStart = true;
        try{
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("trackType", 1);

            networksCountly.openPage(viewPage, extraInfo);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fragment end
     */
    public void onFragmentPageEnd(Fragment fragmentView) {
        // Closes whichever Fragment page is open under the name in sCurrentPageName, which need
        // not be the class passed in; with no open Fragment page it does nothing.
        if (!isFragmentStart) {
            return;
        }
        try{
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("trackType", 1);
            networksCountly
                    .closePage(sCurrentPageName, extraInfo);
            // Cleared only after closePage returns; sLastPageName then equals sCurrentPageName
            // until the next start.
            isFragmentStart = false;
            sLastPageName = sCurrentPageName;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same rules as the androidx version, with a null check and every exception printed and
     * swallowed.
     */
    public void onFragmentHiddenChanged(android.app.Fragment fragment, boolean hidden) {
        if (!isAutoEnable) {
            return;
        }
        try{
            if (fragment == null) {
                return;
            }
            if (!fragment.isResumed()) {
                return;
            }
            if (hidden) {
                onFragmentPageEnd(fragment);
            } else {
                onFragmentPageStart(fragment);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setUserVisibleHint(android.app.Fragment fragment, boolean hidden) {
        if (!isAutoEnable) {
            return;
        }
        try{
            if (fragment == null) {
                return;
            }
            if (!fragment.isResumed()) {
                return;
            }
            if (hidden) {
                onFragmentPageStart(fragment);
            } else {
                onFragmentPageEnd(fragment);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onFragmentResume(android.app.Fragment fragment) {
        if (!isAutoEnable) {
            return;
        }
        onFragmentPageStart(fragment);
    }

    public void onFragmentPaused(android.app.Fragment fragment) {
        if (!isAutoEnable) {
            return;
        }
        onFragmentPageEnd(fragment);

    }

    /**
     * Fragment start
     */
    public void onFragmentPageStart(android.app.Fragment fragmentView) {
        // Same checks as the androidx onFragmentPageStart plus a null check; both versions share
        // isFragmentStart and the page names, so pages of the two Fragment types cannot be open at
        // the same time.
        try{
            if (fragmentView == null) {
                return;
            }
            if (!fragmentView.getUserVisibleHint()) {
                return;
            }
            if (fragmentView.isHidden()) {
                return;
            }
            if (!fragmentView.isResumed()) {
                return;
            }
            if (isFragmentStart) {
                return;
            }
            String viewPage = fragmentView.getClass().getSimpleName();


            if (sCurrentPageName.equals(viewPage)){
                return;
            }

            sLastPageName = sCurrentPageName;
            sCurrentPageName = viewPage;

            isFragmentStart = true;

            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("trackType", 1);
            networksCountly.openPage(viewPage, extraInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fragment end
     */
    public void onFragmentPageEnd(android.app.Fragment fragmentView) {
        try{
            // Shares isFragmentStart with the androidx version, so it also closes a page opened by
            // an androidx Fragment.
            if (!isFragmentStart) {
                return;
            }
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("trackType", 1);

            networksCountly.closePage(sCurrentPageName, extraInfo);
            isFragmentStart = false;
            sLastPageName = sCurrentPageName;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The JVM initializes this class, and so builds the instance, only when getInstance first
     * reads holder, and it runs that initialization once.
     */
    private static class AutoCountlyHolder {
        private static AutoCountly holder = new AutoCountly();
    }



    /**
     * Follows getBaseContext through the ContextWrapper chain until it reaches an Activity, so a
     * view built with a wrapping themed context still finds its Activity; the result is null when
     * the chain ends without one, as with an Application context.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * A TextView, Button and EditText included, gives its own text; any other non-group view gives
     * ""; a ViewGroup is searched depth-first in child order.
     */
    private static String getButtonName(View v) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            return tv.getText().toString();
        }

        if (!(v instanceof ViewGroup)) {
            return "";
        }

        ViewGroup parent = (ViewGroup) v;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // A direct TextView child returns at once even when its text is empty, so later
            // children are then never reached.
            if (child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }

            // Example: for a LinearLayout holding an ImageView and a FrameLayout that wraps a
            // TextView "OK", the ImageView is skipped and the recursion into the FrameLayout
            // returns "OK".
            if (child instanceof ViewGroup) {
                String text = getButtonName(child);
                // keep searching the remaining children when this group has no text
                if (!TextUtils.isEmpty(text)) {

                    return text;
                }
            }
        }

        return "";
    }

}
