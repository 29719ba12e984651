package com.dorvalia.countly;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-countly, as the SDK's enableAutoCountly turns it on (nothing in this program calls it): a resumed activity is
 * recorded as an opened page, a tap on a clickable view as an event named after the activity and the view's id (or
 * its text when it has no id), a paused activity as a closed page and an app close; a tap on nothing clickable records
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCountlyTest {

    private static List<JSONObject> events(Application app) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        try (SQLiteDatabase db = app.openOrCreateDatabase("Networks", 0, null);
             Cursor c = db.rawQuery("SELECT event FROM countly_v1_auto ORDER BY id", null)) {
            while (c.moveToNext()) {
                list.add(new JSONObject(c.getString(0)));
            }
        }
        return list;
    }

    private static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    @Test
    public void pagesClicksAndPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworksCountly.getInstance().init(app, "auto", null, 30, null, true, "", "", "").enableAutoCountly();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button ok = new Button(activity);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(v -> { });
        Button noId = new Button(activity);
        noId.setText("Later");
        noId.setOnClickListener(v -> { });
        layout.addView(ok, 200, 100);
        layout.addView(noId, 200, 100);
        activity.setContentView(layout);
        controller.start().resume().visible();

        int[] at = new int[2];
        ok.getLocationOnScreen(at);
        tap(activity, at[0] + 10, at[1] + 10);
        noId.getLocationOnScreen(at);
        tap(activity, at[0] + 10, at[1] + 10);
        tap(activity, at[0] + 300, at[1] + 300); // nothing clickable there
        controller.pause();

        List<JSONObject> events = events(app);
        assertEquals(events.toString(), 5, events.size());
        assertEquals("PAGE", events.get(0).getString("type"));
        assertEquals("Activity", events.get(0).getString("eventId"));
        assertEquals("0", events.get(0).getString("mode"));
        assertEquals("Activity_button1", events.get(1).getString("eventId"));
        JSONObject other = new JSONObject(events.get(1).getString("other"));
        assertEquals("button", other.getString("itemType"));
        assertEquals("OK", other.getString("text"));
        assertEquals("android:id/button1", other.getString("pagePath"));
        assertEquals("Later", events.get(2).getString("eventId"));
        assertEquals("PAGE", events.get(3).getString("type"));
        assertEquals("Activity", events.get(3).getString("eventId"));
        assertEquals("1", events.get(3).getString("mode"));
        assertEquals("RUNTIME", events.get(4).getString("type"));
        assertEquals("AppClose", events.get(4).getString("eventId"));
    }
}
