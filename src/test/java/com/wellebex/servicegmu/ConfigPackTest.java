package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A downloaded config pack (gmucache/nonAging/2.0, listed in remote_config_map) is activated at the next start:
 * it replaces files/gmu, the shipped config is kept as nonAging 0.0.0, and the app's configs are reloaded from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class ConfigPackTest {

    @Test
    public void downloadedConfigPackActivatedAtNextStart() throws Exception {
        AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String shipped = read(new File(files, "gmu/main.gmu"));
        String config2 = shipped.replace("startPage=index.html", "startPage=config2.html");
        Sandbox.write("gmucache/nonAging/2.0/main.gmu", config2);
        Sandbox.write("data/config2.html", "<html><title>Config 2</title></html>");
        ConcurrentHashMap<String, String> remote = new ConcurrentHashMap<>();
        remote.put("nonAging", "{\"gmuConfVersion\":\"2.0\",\"confLifeTimeSwitch\":0,\"startTime\":\"\",\"endTime\":\"\"}");
        OfflineLocalCacheUtils.updateRemoteConfigMap(remote);

        // next start: a new process makes a new OfflineUpdateManager, which reads the maps kept on disk
        Field instance = OfflineUpdateManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppStart.awaitStarted(AppStart.launch(AppStart.launcherIntent()));

        assertEquals(config2, read(new File(files, "gmu/main.gmu")));
        assertEquals(shipped, read(new File(files, "gmucache/nonAging/0.0.0/main.gmu")));
        JSONObject used = new JSONObject(OfflineLocalCacheUtils.getLocalUsedConfigMap().get("usedConfig"));
        assertEquals("2.0", used.getString("gmuConfVersion"));
        // the app reloaded its configs from the new pack
        assertTrue(GmuManager.getInstance().loadGmuConfig("main").toString().contains("config2.html"));

        // a third start with nothing new keeps the active pack
        instance.set(null, null);
        AppStart.awaitStarted(AppStart.launch(AppStart.launcherIntent()));
        assertEquals(config2, read(new File(files, "gmu/main.gmu")));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
