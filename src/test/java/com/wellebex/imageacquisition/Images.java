package com.wellebex.imageacquisition;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.wellebex.gmubase.manager.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

/** Test inputs: image files made with Bitmap.compress (one colour, or split left/right), and LightResource files. */
public class Images {

    public static File write(File file, int width, int height, int left, int right, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** A file in the LightResource area: LightResource://name is AppConfig's commonFile/name. */
    public static File lightResource(String name) {
        return new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonFile/" + name);
    }

    /** The user allows the app storage and camera. */
    public static void grantStorage() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
    }

    /** How many callback scripts the page has had so far. */
    public static int callbacks(android.webkit.WebView web) {
        int n = 0;
        for (String script : new java.util.ArrayList<>(com.wellebex.host.AppStart.PageEngine.scriptsOf(web))) {
            n += script.startsWith("LightJSBridge.callbackFromNative(") ? 1 : 0;
        }
        return n;
    }

    /** True when the two colours differ by at most 40 in each channel (JPEG is lossy). */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 40 && Math.abs(Color.green(expected) - Color.green(actual)) <= 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40;
    }
}
