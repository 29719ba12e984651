package com.wellebex.host;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Test helpers: launch the splash and see which activity it opens; put a file into the app's sandbox. */
public class Sandbox {

    public static String launchSplash() {
        return AppStart.awaitStarted(AppStart.launch(AppStart.launcherIntent())).getComponent().getClassName();
    }

    public static void write(String path, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
