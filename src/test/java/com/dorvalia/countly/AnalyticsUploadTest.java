package com.dorvalia.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Analytics events: the gateway config arrives while the splash shows (light_ubasKey, ubasserver), the home page
 * (GMUActivity -> resetServiceWithAppkey) opens the Networks store and starts NetworksCountlyService; events from the
 * SDK's API and from a page's ubasjsbridge are stored, and the service posts them to the log server once the network
 * is known, deleting them on HTTP 200.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class AnalyticsUploadTest {

    private static long rows(Application app) {
        try (SQLiteDatabase db = app.openOrCreateDatabase("Networks", 0, null)) {
            return android.database.DatabaseUtils.queryNumEntries(db, "countly_v1_k12");
        }
    }

    @Test
    public void eventsStoredAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LogServer server = new LogServer()) {
            Activity splash = AppStart.launch(AppStart.launcherIntent());
            SharedPreferencesManager.setPreferenceValue("light_ubasKey", "k12");
            SharedPreferencesManager.setPreferenceValue("ubasserver", server.url());
            Activity home = AppStart.follow(splash);
            assertTrue(server.next().startsWith("value=C,")); // the launch record

            Intent start = null;
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(NetworksCountlyService.class.getName())) {
                    start = i;
                }
            }
            NetworksCountly nc = NetworksCountly.getInstance();
            nc.sendEvent("buy", Collections.singletonMap("sku", "a1"));
            nc.sendEvent(null); // no id: recorded with an empty one
            nc.openPage("p1");
            nc.closePage("p1");
            nc.sendUserInfo("u-1", "Ann", 30, CountlyInfo.FEMALE, null);
            server.config = "{\"buy_tag\":{\"type\":\"INCIDENT\",\"id\":\"E100\",\"other\":{\"sku\":\"goods\"}}}";
            nc.applyConfigUrl(server.url().replace("/logstorage/request/handleWithValid.hsn", "/tags"));
            Thread.sleep(500);
            nc.sendData("buy_tag", new JSONObject("{\"sku\":\"a2\",\"x\":\"y\"}"));
            nc.sendData("no_such_tag", new JSONObject("{\"sku\":\"a3\"}")); // not in the mapping: nothing
            WebView web = AppStart.findWebView(home.getWindow().getDecorView());
            nc.injectJsSdk2WebView(web);
            nc.enableCountlyWebView(web);
            PageEngine.callFromPage(web, "ubasjsbridge", "sendEvent", "http://shop.local/p.html", "hsbcb_1",
                    "{\"eventId\":\"tap\",\"other\":{\"btn\":\"ok\"}}");
            assertEquals(7, rows(app));

            // the system starts the service; sending waits for the first connectivity broadcast, then every 30 s
            Robolectric.buildService(NetworksCountlyService.class, start).create().startCommand(0, 1);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            String body = server.next();
            String[] records = body.split("&");
            assertEquals(body, 7, records.length);
            for (String record : records) {
                assertTrue(record, record.startsWith("value=B,k12,android," + app.getPackageName() + ",2.1.3,"));
            }
            assertTrue(body, records[0].contains(",INCIDENT,buy,0,,,,"));
            assertTrue(body, records[0].contains("{\"sku\":\"a1\"}"));
            assertTrue(body, records[1].contains(",INCIDENT,,0,"));
            String page = ",PAGE,p1,0," + app.getPackageName() + ",,,,0,,,";
            assertTrue(body, records[2].contains(page + "0,") && records[3].contains(page + "1,"));
            assertTrue(body, records[4].contains(",USERINFO,,0,,,u-1,f,30,Ann,"));
            assertTrue(body, records[5].contains(",INCIDENT,E100,") && records[5].contains("{\"goods\":\"a2\"}"));
            assertTrue(body, records[6].contains(",INCIDENT,tap,0,shop.local,,u-1,") && records[6].contains("{\"btn\":\"ok\"}"));
            for (int i = 0; i < 50 && rows(app) > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, rows(app));
        }
    }
}
