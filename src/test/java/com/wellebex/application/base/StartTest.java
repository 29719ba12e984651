package com.wellebex.application.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The launch: assets copied into the sandbox, first-run markers written, the main template opened; twice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstAndSecondLaunchOpenTheMainTemplate() {
        Intent home = AppStart.awaitStarted(AppStart.launch(AppStart.launcherIntent()));
        assertNotNull("the splash opened no page", home);
        assertEquals("com.wellebex.frameworkgmu.GMUActivity", home.getComponent().getClassName());
        GmuConfig config = home.getExtras().getParcelable("bundle_key_gmu_config");
        assertEquals("gmu://web?startPage=index.html", config.getMainMenus().optJSONObject(0).optString("action"));

        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "gmu/main.gmu").isFile());
        assertTrue(new File(files, "data/index.html").isFile());
        assertEquals("false", HybridCore.getInstance().readConfig("APP_IS_FIRST_RUNNING"));
        assertEquals("1.0.0", HybridCore.getInstance().readConfig("APP_VERSION"));
        assertEquals("false", HybridCore.getInstance().readConfig("FIRST_RUN_INIT"));

        // a later launch reads the markers, copies nothing and still reaches the home page
        new File(files, "data/index.html").delete();
        home = AppStart.awaitStarted(AppStart.launch(AppStart.launcherIntent()));
        assertNotNull("the second launch stalled", home);
        assertEquals("com.wellebex.frameworkgmu.GMUActivity", home.getComponent().getClassName());
        assertTrue("a later launch must not copy again", !new File(files, "data/index.html").exists());
    }
}
