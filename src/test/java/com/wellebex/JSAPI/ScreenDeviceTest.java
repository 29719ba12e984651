package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static com.wellebex.host.AppStart.callJsapi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.WebView;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.host.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** screen.* (keep screen on, screenshot events) and device.* (battery, HTTP thread counts) called from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class ScreenDeviceTest {

    /** The device's media store, as far as a screenshot needs it: the newest image. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        static String newest;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, newest, newest.substring(newest.lastIndexOf('/') + 1), System.currentTimeMillis() / 1000});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    @Test
    public void screenAndDeviceCallsFromThePage() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());

        // screen.setKeepScreenOn: the flag on the showing activity's window, on and off; the parameter is required
        JSONObject on = answerOf(callJsapi(web, "screen.setKeepScreenOn", "{\"keepScreenOn\":true}"));
        assertEquals("0", on.getJSONObject("info").getString("error_code"));
        assertEquals("success", on.getJSONObject("data").getString("result"));
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        callJsapi(web, "screen.setKeepScreenOn", "{\"keepScreenOn\":false}");
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        JSONObject missing = answerOf(callJsapi(web, "screen.setKeepScreenOn", "{}"));
        assertEquals("10001", missing.getJSONObject("info").getString("error_code"));

        // screen.resetSupportScreenOrientation: the home page is a fragment page, which answers
        JSONObject reset = answerOf(callJsapi(web, "screen.resetSupportScreenOrientation", "{}"));
        assertEquals("0", reset.getJSONObject("info").getString("error_code"));

        // screen.onUserCaptureScreen: a new screenshot in the media store reaches the page (keepAlive); off stops it
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        callJsapi(web, "screen.onUserCaptureScreen", "{}");
        int before = AppStart.PageEngine.scriptsOf(web).size();
        MediaStoreProvider.newest = "/sdcard/Pictures/Screenshots/Screenshot_1.png";
        home.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        String shot = shadowOf(web).getLastEvaluatedJavascript();
        assertEquals(before + 1, AppStart.PageEngine.scriptsOf(web).size());
        assertTrue(shot, shot.startsWith("LightJSBridge.callbackFromNative('cb1',") && shot.endsWith(",true)"));
        // a new image that is no screenshot is not reported
        MediaStoreProvider.newest = "/sdcard/DCIM/Camera/IMG_2.jpg";
        home.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, AppStart.PageEngine.scriptsOf(web).size());
        callJsapi(web, "screen.offUserCaptureScreen", "{}");
        int off = AppStart.PageEngine.scriptsOf(web).size();
        MediaStoreProvider.newest = "/sdcard/Pictures/Screenshots/Screenshot_3.png";
        home.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(off, AppStart.PageEngine.scriptsOf(web).size());

        // device.getBatteryInfo: level and charging state from the system's battery broadcast
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        JSONObject info = answerOf(callJsapi(web, "device.getBatteryInfo", "{}")).getJSONObject("data");
        assertEquals(42, info.getInt("level"));
        assertTrue(info.getBoolean("isCharging"));

        // device.setThreadCount: positive counts are kept for the HTTP adapter; a wrong one is ignored
        JSONObject threads = answerOf(callJsapi(web, "device.setThreadCount", "{\"mainCount\":3,\"subCount\":\"many\"}"));
        assertEquals("0", threads.getJSONObject("info").getString("error_code"));
        assertEquals(3, SharedPreferencesManager.getIntegerPreferenceSaveValue("httpAdapterThread:main"));
        assertFalse(SharedPreferencesManager.containsKey("httpAdapterThread:sub"));
    }
}
