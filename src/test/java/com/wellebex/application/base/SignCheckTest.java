package com.wellebex.application.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.wellebex.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** In a release build, a SIGN_SHA1 that is not the app's signature stops the start. */
@RunWith(RobolectricTestRunner.class)
public class SignCheckTest {

    @Test
    public void aForeignSignatureShowsTheWarningAndOpensNoPage() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Bundle meta = new Bundle();
        meta.putString("SIGN_SHA1", "AA:BB:CC:DD:EE:FF:00:11:22:33:44:55:66:77:88:99:AA:BB:CC:DD");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData = meta;

        Activity splash = AppStart.launch(AppStart.launcherIntent());
        // wait for the warning, but never run the exit that is scheduled 3 s after it
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals("请在正规渠道上下载安装本应用!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
