package com.wellebex.application.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The privacy gate: the start waits on the privacy page while privacy.gmu names one the user has not agreed to. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {

    @Test
    public void theStartWaitsForAgreementAndAsksAgainForANewVersion() throws Exception {
        Sandbox.launchSplash();
        PrivacyManager privacy = PrivacyManager.getInstance();
        assertFalse("no privacy.gmu, no gate", privacy.checkPrivacyShow());

        Sandbox.write("gmu/privacy.gmu", "{\"config\":{\"privacyUrl\":\"privacy.html\",\"version\":\"1\"}}");
        Activity splash = AppStart.launch(AppStart.launcherIntent());
        Intent page = AppStart.awaitStarted(splash);
        assertEquals("com.wellebex.privacygmu.PrivacyWebGmuFragment", page.getStringExtra("bundle_key_fragment_class"));
        assertNull("the home page must wait for the agreement", AppStart.awaitStarted(splash));

        // the privacy page answers "agreed" (result 110 to request 0)
        privacy.setPrivacyResult(true);
        shadowOf(splash).receiveResult(page, 110, null);
        assertEquals("com.wellebex.frameworkgmu.GMUActivity", AppStart.awaitStarted(splash).getComponent().getClassName());
        assertFalse(privacy.checkPrivacyShow());

        Sandbox.write("gmu/privacy.gmu", "{\"config\":{\"privacyUrl\":\"privacy.html\",\"version\":\"2\"}}");
        assertTrue("a new version asks again", privacy.checkPrivacyShow());
        // a config whose privacyUrl is blank never gates
        Sandbox.write("gmu/privacy.gmu", "{\"config\":{\"privacyUrl\":\" \",\"version\":\"2\"}}");
        assertFalse(privacy.checkPrivacyShow());
    }
}
