package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.Interface.InitializerListener;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ServiceLoader;

/**
 * At start ServiceGmuInit (found through the InitializerListener services file) deletes the other versions of each
 * offline pack whose server version is present and complete; a pack whose current version is incomplete keeps all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class StaleVersionsTest {

    @Test
    public void staleVersionsCleanedAtStart() throws Exception {
        AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        File stream = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stream");
        // demo: server version 1.1.0 downloaded and complete, preset 1.0.0 now stale
        Sandbox.write("stream/demo/1.1.0/index.html", "<html>1.1.0</html>");
        Sandbox.write("stream/demo/1.1.0/__FOLDER_CHECK_1.1.0__.gmu", "");
        // its record holds an apostrophe and a caret, which the map's own separators must not cut
        OfflineLocalCacheUtils.updateOfflineWidgetCache("demo.vhost.light.com",
                "{\"isSync\":false,\"version\":\"1.1.0\",\"failbackUrl\":\"http://127.0.0.1/fallback/?title=Tom's+demo&v=2^1\"}");
        // news: server version 3.0 is incomplete (no marker), so 2.0 stays
        Sandbox.write("stream/news/2.0/index.html", "<html>2.0</html>");
        Sandbox.write("stream/news/3.0/index.html", "<html>3.0</html>");
        OfflineLocalCacheUtils.updateOfflineWidgetCache("news.vhost.light.com", "{\"isSync\":false,\"version\":\"3.0\"}");

        // the next start: the application's initializers, as AppInitServices loads them
        ServiceGmuInit init = null;
        for (InitializerListener listener : ServiceLoader.load(InitializerListener.class)) {
            if (listener instanceof ServiceGmuInit) {
                init = (ServiceGmuInit) listener;
            }
        }
        assertTrue(init != null && init.initOnApplicationCreate(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 200 && new File(stream, "demo/1.0.0").exists(); i++) {
            Thread.sleep(25);
        }
        assertFalse(new File(stream, "demo/1.0.0").exists());
        assertTrue(new File(stream, "demo/1.1.0/index.html").exists());
        assertEquals(2, new File(stream, "news").list().length);
    }
}
