package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** User info: login stores it and tells the app, logout clears it. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void loginStoresTheUserAndLogoutClearsIt() throws Exception {
        HybridCore.initHybridFramework(RuntimeEnvironment.getApplication());
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HybridCore.getInstance().getPageManager().pushPage(page, "home", false);

        assertFalse(UserManager.userHasLogin());
        UserManager.userLogin("u1", "tk", "13800000000", "Li", "", "", new JSONObject("{\"vip\":1}"), false);
        assertTrue(UserManager.userHasLogin());
        assertEquals("u1", UserManager.getUid());
        assertEquals("tk", UserManager.getToken());
        assertEquals(1, UserManager.getExtraInfo().optInt("vip"));
        assertTrue(actions().contains("ONLOGINSUCCESS"));

        UserManager.userLogout();
        assertFalse(UserManager.userHasLogin());
        assertTrue(UserManager.getToken() == null || UserManager.getToken().isEmpty());
        assertTrue(actions().contains("ONLOGINOUT"));
    }

    private static List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
