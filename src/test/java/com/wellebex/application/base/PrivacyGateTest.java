package com.wellebex.application.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The privacy gate: asked while privacy.gmu names a page the user has not agreed to, in its version. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {

    @Test
    public void privacyIsAskedUntilAgreedAndAgainForANewVersion() throws Exception {
        Sandbox.launchSplash();
        PrivacyManager privacy = PrivacyManager.getInstance();
        assertFalse("no privacy.gmu, no gate", privacy.checkPrivacyShow());

        Sandbox.write("gmu/privacy.gmu", "{\"config\":{\"privacyUrl\":\"privacy.html\",\"version\":\"1\"}}");
        assertTrue(privacy.checkPrivacyShow());
        privacy.setPrivacyResult(true);
        assertFalse(privacy.checkPrivacyShow());

        Sandbox.write("gmu/privacy.gmu", "{\"config\":{\"privacyUrl\":\"privacy.html\",\"version\":\"2\"}}");
        assertTrue(privacy.checkPrivacyShow());
        // a config whose privacyUrl is blank never gates
        Sandbox.write("gmu/privacy.gmu", "{\"config\":{\"privacyUrl\":\" \",\"version\":\"2\"}}");
        assertFalse(privacy.checkPrivacyShow());
    }
}
