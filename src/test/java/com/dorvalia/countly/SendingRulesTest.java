package com.dorvalia.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * The SDK's sending rules, with its own init options: the interval is at least 10 s; WIFE_ONLY sends only after a
 * connectivity change to Wi-Fi; an app-close record followed by another record of the same session is merged away;
 * rows stay until the server answers 200.
 */
@RunWith(RobolectricTestRunner.class)
public class SendingRulesTest {

    private static void network(Application app, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                subtype, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long rows(Application app) {
        try (SQLiteDatabase db = app.openOrCreateDatabase("Networks", 0, null)) {
            return DatabaseUtils.queryNumEntries(db, "countly_v1_r1");
        }
    }

    @Test
    public void intervalWifiOnlySessionMergeAndRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LogServer server = new LogServer()) {
            NetworksCountly nc = NetworksCountly.getInstance().init(app, "r1", NetworksCountly.SendingStrategyEnum.WIFE_ONLY,
                    3, null, true, "", server.url(), "");
            assertEquals(10, CountlyInfo.timeInterval);

            nc.onPause(app);       // merged away: the next record is of the same session
            nc.sendEvent("a");
            nc.onResume(app);      // back within 30 s: same session, nothing recorded
            nc.onPause(app);       // last of its session: kept
            assertEquals(3, rows(app));

            server.status = 500;
            Robolectric.buildService(NetworksCountlyService.class).create();
            network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
            assertNull(server.bodies.poll(7, TimeUnit.SECONDS)); // first run at 5 s: not on Wi-Fi

            network(app, ConnectivityManager.TYPE_WIFI, 0);
            String body = server.next();  // run at 15 s
            String[] records = body.split("&");
            assertEquals(body, 2, records.length);
            assertTrue(body, records[0].contains(",INCIDENT,a,") && records[1].contains(",RUNTIME,AppClose,"));
            assertEquals(2, rows(app));   // refused: kept

            server.status = 200;
            assertEquals(body, server.next()); // run at 25 s
            for (int i = 0; i < 50 && rows(app) > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, rows(app));
        }
    }
}
