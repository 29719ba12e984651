package com.wellebex.application.base;

import static org.junit.Assert.assertEquals;

import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide screen shows once when the www package brings splash images. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void guideShowsOnceWhenSplashImagesExist() throws Exception {
        assertEquals("com.wellebex.frameworkgmu.GMUActivity", Sandbox.launchSplash());
        Sandbox.write("data/splash/0.png", "png");
        assertEquals("com.wellebex.gmubase.widget.CommonGuideActivity", Sandbox.launchSplash());
        assertEquals("com.wellebex.frameworkgmu.GMUActivity", Sandbox.launchSplash());
    }
}
