package com.dorvalia.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.gmubase.crash.LightCrashManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.host.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Crash capture from the app's start: the splash starts the crash service (GmuManager.initService ->
 * LightCrashManager.initServiceWithAppkey), which installs CrashHandler; an uncaught exception leaves a crash record
 * and its stack. Without the gateway config (no licence) nothing is uploaded and the home page's launch record stays;
 * once the config gives light_ubasKey/ubasserver, the next start's home page (GMUActivity -> resetServiceWithAppkey) uploads
 * the crash and the launch record to the log server and deletes them on HTTP 200 only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class CrashCaptureTest {

    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** What the next start's home page does (GMUActivity.onCreate -> sendStratInfo2Server); one home per run here. */
    private static void nextHome(Application app) {
        LightCrashManager.getInstance().resetServiceWithAppkey(app, "", "");
    }

    @Test
    public void crashRecordedThenUploadedOnNextHome() throws Exception {
        List<Throwable> system = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> system.add(e));
        Application app = RuntimeEnvironment.getApplication();
        AppStart.follow(AppStart.launch(AppStart.launcherIntent()));

        // no licence: no app key, no upload service; the launch record waits in "ubas"
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(!startedServices(app).contains(NetworksCountlyService.class.getName()));
        SharedPreferences ubas = app.getSharedPreferences("ubas", Context.MODE_PRIVATE);
        assertEquals("start", new JSONObject(ubas.getString("app_launchInfo", "{}")).getString("type"));

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker-1");
        worker.start();
        worker.join();
        assertEquals("boom", system.get(0).getMessage()); // handed on to the handler before it
        File[] infos = new File(app.getFilesDir(), "ubas/crashinfo").listFiles();
        assertEquals(1, infos.length);
        JSONObject info = new JSONObject(new String(Files.readAllBytes(infos[0].toPath()), "UTF-8"));
        assertEquals("crash", info.getString("type"));
        assertEquals("NATIVE_CRASH", info.getString("crashType"));
        assertEquals("worker-1", info.getString("crashSource"));
        assertEquals(ubas.getString("startTime", null), info.getString("startTime"));
        String time = info.getString("crashTime");
        assertEquals(infos[0].getName(), time + ".json");
        File log = new File(app.getFilesDir(), "ubas/crashlog/" + time + ".log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: boom"));

        try (LogServer server = new LogServer()) {
            // the gateway config arrives (LightRequestHelper stores crashgw as these two settings)
            SharedPreferencesManager.setPreferenceValue("light_ubasKey", "k12");
            SharedPreferencesManager.setPreferenceValue("ubasserver", server.url());

            server.status = 500; // refused: both records are kept
            nextHome(app);
            assertTrue(startedServices(app).contains(NetworksCountlyService.class.getName()));
            String crash = server.next();
            assertTrue(crash, crash.startsWith("value=C," + app.getPackageName() + ","));
            assertTrue(crash, crash.contains(",k12,2.1.3,") && crash.contains("IllegalStateException: boom"));
            assertTrue(crash, crash.contains("," + time + ",NATIVE_CRASH,") && crash.contains(",crash,worker-1"));
            assertTrue(server.next().contains(",start,"));
            Thread.sleep(300);
            assertTrue(infos[0].exists() && log.exists() && ubas.contains("app_launchInfo"));

            server.status = 200; // accepted: records deleted; an empty record (a crash while it was written) is dropped
            File empty = new File(infos[0].getParentFile(), "1.json");
            Files.write(empty.toPath(), new byte[0]);
            nextHome(app);
            server.next();
            server.next();
            for (int i = 0; i < 50 && (infos[0].exists() || ubas.contains("app_launchInfo")); i++) {
                Thread.sleep(100);
            }
            assertTrue(!infos[0].exists() && !log.exists() && !ubas.contains("app_launchInfo") && !empty.exists());
        }
    }
}
