package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.network.GMULicenseManager;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.host.AppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Without a LIGHT_LICENSE (none is issued to this build) the platform requests stop at the licence: the token and app
 * config have no gateway to go to, the offline-list, pack and config-pack requests return for want of a bizAppId, the
 * version check and the notice get no answer from a gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class LicenceGateTest {

    @Test
    public void platformRequestsStopAtTheLicence() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        assertTrue(TextUtils.isEmpty(GMULicenseManager.getInstance().getLightId()));
        assertTrue(TextUtils.isEmpty(LightRequestHelper.getInstance().getLightId()));

        // token and app config: no gateway address without the licence
        JSONObject token = LightRequestHelper.getInstance().syncGetToken("");
        assertEquals("-1", token.getString("err_no"));
        assertEquals("url is null!", token.getString("err_info"));
        assertNull(LightRequestHelper.getInstance().syncGetConfig());

        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        OfflineUpdateManager offline = OfflineUpdateManager.getInstance();
        offline.fullPackUpdate(RuntimeEnvironment.getApplication());
        offline.configPackUpdate(home);
        offline.checkPkgUpdate(RuntimeEnvironment.getApplication(), Collections.singletonList("demo"), new IPkgUpdateCallback() {
            @Override
            public void onPkgSuccess(JSONArray array) {
                answers.add("pkg success " + array);
            }

            @Override
            public void onPkgFailure(JSONArray array) {
                answers.add("pkg failure " + array);
            }
        });
        GMUServiceHelper.getInstance().requestLightNotice(result -> answers.add("notice " + result));
        AppStart.callJsapi(web, "update.checkAppVersion", "{}");
        // the version check ends in its fail path: the page gets an empty answer, no version
        String check = AppStart.PageEngine.awaitCallbacks(web, 1).get(0);
        JSONObject answer = AppStart.answerOf(check);
        assertEquals("0", answer.getJSONObject("info").getString("error_code"));
        assertTrue(answer.optJSONObject("data") == null || answer.getJSONObject("data").length() == 0);
        AppStart.awaitStarted(home);
        // offline list, pack update and config pack never asked anything (no bizAppId); the notice got no answer
        assertEquals(Collections.singletonList("notice null"), answers);
    }
}
